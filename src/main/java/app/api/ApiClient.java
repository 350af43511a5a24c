/*
 * Sends the app's requests to its backend and turns the replies into model objects. One shared
 * instance, created on first use, keeps the context it was first given and a ResponseParser built
 * from it. Every request method starts from buildCommonParams, adds its own form fields, posts
 * them with HttpClient.post to a fixed endpoint and passes the reply text to the matching
 * ResponseParser method. A null reply gives a null result, since each parser returns null for null
 * input.
 */
package app.api;

import android.content.Context;

import app.download.AppUtils;
import app.download.PrefsHelper;
import app.model.ApiResult;
import app.model.OrderList;
import app.model.PayOrder;
import app.model.ScoreRecord;
import app.model.SessionRecord;
import app.model.TransferInfo;
import app.update.UpdateInfo;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {
    private static ApiClient instance;

    private Context context;
    private ResponseParser responseParser;

    private ApiClient(Context ctx) {
        context = ctx;

        responseParser = new ResponseParser(ctx);
    }

    /**
     * Only the first call's context is kept; contexts passed on later calls are ignored because
     * the existing instance is returned as is.
     */
    public static ApiClient getInstance(Context ctx) {
        if (instance == null)
            instance = new ApiClient(ctx);

        return instance;
    }

    /**
     * Reports a payment: channel, order number, amount and score go out as strings, e.g. price 100
     * becomes "100", with the stored user id as UID, and the reply is read as a ScoreRecord.
     */
    public ScoreRecord submitPayment(final String channel, final String payNo, final int price, final int score) {
        ScoreRecord scoreRecord = null;

        Map<String, String> params = buildCommonParams();
        params.put("Uchannel", channel);
        params.put("UAmt", "" + price);
        params.put("UpayNo", payNo);
        params.put("UIntegarl", "" + score);
        params.put("UID", PrefsHelper.getUserId(context));
        String result = HttpClient.post("http://cms.example:8080/cms/App005Action.action", params);

        scoreRecord = responseParser.parseScoreRecord(result);

        return scoreRecord;
    }

    // 公共参数
    // 应用版本VID
    // SDkVersion SID
    // 手机型号PID
    // 渠道标识AID
    // 设备号UDID
    public Map<String, String> buildCommonParams() {
        // A new map is built on each call, so the fields one request adds never appear in another
        // request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("VID", "" + AppUtils.getVersionCode(context));
        params.put("SID", "" + AppUtils.getSdkVersion());
        params.put("PID", AppUtils.getDeviceModel());
        // AID is the same fixed value on every request; the other four fields come from the device
        // and the installed app.
        params.put("AID", "5");
        params.put("UDID", AppUtils.getOrCreateDeviceId(context));

        return params;
    }

    /**
     * Sends only the stored user id and reads the reply the same way as a payment reply, as a
     * ScoreRecord.
     */
    public ScoreRecord queryAccount() {
        ScoreRecord scoreRecord = null;

        Map<String, String> params = buildCommonParams();
        params.put("UID", PrefsHelper.getUserId(context));
        String result = HttpClient.post("http://cms.example:8080/cms/App013Action.action", params);

        scoreRecord = responseParser.parseScoreRecord(result);

        return scoreRecord;
    }

    /**
     * The code is sent as text, e.g. code 3 as CodeNum "3", and the reply is read as UpdateInfo.
     */
    public UpdateInfo queryCodeStatus(int code) {
        UpdateInfo updateInfo = null;

        Map<String, String> params = buildCommonParams();
        params.put("CodeNum", code + "");
        params.put("UID", PrefsHelper.getUserId(context));
        String result = HttpClient.post("http://cms.example:8080/cms/App012Action.action", params);

        updateInfo = responseParser.parseUpdateInfo(result);

        return updateInfo;
    }

    /**
     * UID here is the given account rather than the stored user id; the TransferInfo carries a
     * user id and coin count only when rspcode is 1.
     */
    public TransferInfo login(final String account, final String password) {
        TransferInfo transferInfo = null;

        Map<String, String> params = buildCommonParams();
        params.put("UID", account);
        params.put("UPWD", password);
        String result = HttpClient.post("http://cms.example:8080/cms/App002Action.action", params);

        transferInfo = responseParser.parseTransferInfo(result);

        return transferInfo;
    }

    //	参数	类型	说明
//	UID	String	用户
//	UPWD1	String	原密码
//	UPWD2	String	新密码
    public ApiResult changePassword(final String oldPassword, final String newPassword) {
        ApiResult dataResult = null;

        //修改密码接口
        Map<String, String> params = buildCommonParams();

        String userId = PrefsHelper.getUserId(context);
        params.put("UID", userId);
        params.put("UPWD1", oldPassword);
        params.put("UPWD2", newPassword);

        String result = HttpClient.post("http://cms.example:8080/cms/App004Action.action", params);

        if (result != null) {
            dataResult = responseParser.parseApiResult(result);
        }

        return dataResult;
    }

    /**
     * mechine goes out as MType and amount as UAmt, with Mid fixed at "1"; parsePayOrder fills the
     * order from rspcode, rspmsg, payinfo and out_trade_no.
     */
    public PayOrder createPayOrder(final String mechine, final int amount) {
        PayOrder payOrder = null;

        Map<String, String> params = buildCommonParams();

        params.put("MType", mechine);
        params.put("UAmt", "" + amount);
        params.put("UID", PrefsHelper.getUserId(context));
        params.put("Mid", "1");

        String result = HttpClient.post("http://cms.example:8080/cms/App007Action.action", params);

        if (result != null) {
            payOrder = responseParser.parsePayOrder(result);
        }

        return payOrder;
    }

    /**
     * Same fields as createPayOrder but with MType fixed at "02" and a different endpoint; the
     * reply is parsed into a PayOrder that also carries a PayReq for the WeChat SDK.
     */
    public PayOrder createWechatPrepay(final int amount) {
        PayOrder payOrder = null;

        Map<String, String> params = buildCommonParams();

        params.put("MType", "02");
        params.put("UAmt", "" + amount);
        params.put("UID", PrefsHelper.getUserId(context));
        params.put("Mid", "1");

        String result = HttpClient.post("http://cms.example:8080/cms/App010Action.action", params);

        if (result != null) {
            payOrder = responseParser.parseWechatPayOrder(result);
        }

        return payOrder;
    }

    /**
     * Uchannel and UIntegarl are both sent as "0"; items and the extra counts are filled only when
     * rspcode is 1.
     */
    public OrderList getPriceList() {
        OrderList orderList = null;

        Map<String, String> params = buildCommonParams();

        params.put("Uchannel", "0");
        params.put("UIntegarl", "0");
        params.put("UID", PrefsHelper.getUserId(context));

        String result = HttpClient.post("http://cms.example:8080/cms/App008Action.action", params);

        orderList = responseParser.parseOrderList(result);

        return orderList;
    }

    public SessionRecord getIntegral() {
        SessionRecord sessionRecord = null;

        Map<String, String> params = buildCommonParams();

        params.put("UID", PrefsHelper.getUserId(context));

        String result = HttpClient.post("http://cms.example:8080/cms/App009Action.action", params);

        sessionRecord = responseParser.parseSessionRecord(result);

        return sessionRecord;
    }

    /**
     * As in login, UID is the given account, and the reply keeps only rspcode and rspmsg.
     */
    public ApiResult register(final String account, final String password) {
        ApiResult registerResult = null;

        Map<String, String> params = buildCommonParams();

        params.put("UID", account);
        params.put("UPWD", password);

        String result = HttpClient.post("http://cms.example:8080/cms/App001Action.action", params);

        if (result != null) {
            registerResult = responseParser.parseApiResult(result);
        }

        return registerResult;
    }

    /**
     * The argument is sent as UIntegarl while Uchannel is fixed at "1"; e.g. redeemIntegral(50)
     * sends UIntegarl "50".
     */
    public ScoreRecord redeemIntegral(final int channel) {
        ScoreRecord scoreRecord = null;

        Map<String, String> params = buildCommonParams();

        params.put("UIntegarl", "" + channel);
        params.put("Uchannel", "1");
        params.put("UID", PrefsHelper.getUserId(context));

        String result = HttpClient.post("http://cms.example:8080/cms/App006Action.action", params);

        scoreRecord = responseParser.parseScoreRecord(result);

        return scoreRecord;
    }

    /**
     * Posts to a different host from the other calls and sends no UID; pageId and count go out as
     * PageId and DCount, e.g. count 3 as "3".
     */
    public ApiResult reportPageAccess(final String pageId, final int count) {
        ApiResult pageReport = null;

        Map<String, String> params = buildCommonParams();

        params.put("PageId", "" + pageId);
        params.put("DCount", "" + count);

        String result = HttpClient.post("http://stats.example/appman/app/reportStat/addPageAccStatHist", params);

        pageReport = responseParser.parseApiResult(result);

        return pageReport;
    }
}
