/*
 * Turns the backend's JSON reply text into the app's model objects, one method per reply type.
 * Every method returns null for a null reply, and all but parseWechatPayOrder also return null
 * when the text is not a JSON object, because the model is created only after parsing succeeds.
 * Fields read through optInt and optString become 0 or the empty string when missing. Any
 * exception is printed and the object built so far is returned.
 */
package app.api;

import android.content.Context;

import app.model.ApiResult;
import app.model.OrderList;
import app.model.PayOrder;
import app.model.PriceItem;
import app.model.ScoreRecord;
import app.model.SessionRecord;
import app.model.TransferInfo;
import app.update.UpdateInfo;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
    private Context context;

    public ResponseParser(Context ctx) {
        context = ctx;
    }

    /**
     * rspcode is stored as count, rspmsg as label and TIntegarl as the total.
     */
    public ScoreRecord parseScoreRecord(final String result) {
        if (result == null)
            return null;

        ScoreRecord response = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            response = new ScoreRecord();

            response.setCount(jsonObject.optInt("rspcode"));
            response.setLabel(jsonObject.optString("rspmsg"));
            response.setTotal(jsonObject.optInt("TIntegarl"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public ApiResult parseApiResult(String result) {
        if (result == null)
            return null;

        ApiResult dataResult = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            dataResult = new ApiResult();

            dataResult.setCode(jsonObject.optInt("rspcode"));
            dataResult.setMessage(jsonObject.optString("rspmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataResult;
    }

    /**
     * Maps rspcode to payType, rspmsg to prepayId, payinfo to nonceStr and out_trade_no to sign.
     */
    public PayOrder parsePayOrder(String result) {
        if (result == null)
            return null;

        PayOrder payOrder = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            payOrder = new PayOrder();

            payOrder.setPayType(jsonObject.optInt("rspcode"));
            payOrder.setPrepayId(jsonObject.optString("rspmsg"));
            payOrder.setNonceStr(jsonObject.optString("payinfo"));
            payOrder.setSign(jsonObject.optString("out_trade_no"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payOrder;
    }

    public PayOrder parseWechatPayOrder(String result) {
        if (result == null)
            return null;

        // Created before the try block, so any non-null reply yields a PayOrder, even when parsing
        // stops part way.
        PayOrder payOrder = new PayOrder();

        try {
            PayReq req = new PayReq();

            JSONObject json = new JSONObject(result);
            // The PayReq is filled only when the reply has no retcode key; otherwise an empty
            // PayReq is still attached. getString throws on any missing key, which ends the try
            // block before the order gets its PayReq, sign or code.
            if (!json.has("retcode")) {
                req.appId = "YOUR_WECHAT_APP_ID";
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package1");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
            }

            payOrder.setPayReq(req);
            // This read uses getString, so a reply without out_trade_no leaves payType and
            // prepayId unset.
            payOrder.setSign(json.getString("out_trade_no"));

            payOrder.setPayType(json.optInt("rspcode"));
            payOrder.setPrepayId(json.optString("rspmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return payOrder;
    }

    public OrderList parseOrderList(String result) {
        if (result == null)
            return null;

        OrderList orderList = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            orderList = new OrderList();

            orderList.setCode(jsonObject.optInt("rspcode"));
            orderList.setMessage(jsonObject.optString("rspmsg"));

            // The list and the four extra counts are read only for rspcode 1; any other code
            // returns just the code and message.
            if (orderList.getCode() == 1) {
                // optJSONArray gives null when list is absent, and the length call then throws
                // into the catch, leaving only code and message. Example: list
                // [{"price":100,"sale":9.9}] yields one item with quantity 100 and price 9.9.
                JSONArray JsonArray = jsonObject.optJSONArray("list");
                ArrayList<PriceItem> itemList = new ArrayList<>();

                for (int n = 0; n < JsonArray.length(); n++) {
                    PriceItem item = new PriceItem();

                    JSONObject jo = JsonArray.getJSONObject(n);
                    // getInt and getDouble throw on a missing or non-numeric value, which stops
                    // the loop before setItems, so no items are kept.
                    item.setQuantity(jo.getInt("price"));
                    item.setPrice(jo.getDouble("sale"));

                    itemList.add(item);
                }

                orderList.setItems(itemList);

                // alipay, cardpay, wechatpay and liyupay are stored in page, pageSize, total and
                // pageCount in that order.
                orderList.setPage(jsonObject.optInt("alipay"));
                orderList.setPageSize(jsonObject.optInt("cardpay"));
                orderList.setTotal(jsonObject.optInt("wechatpay"));
                orderList.setPageCount(jsonObject.optInt("liyupay"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderList;
    }

    public SessionRecord parseSessionRecord(String result) {
        if (result == null)
            return null;

        SessionRecord sessionRecord = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            sessionRecord = new SessionRecord();

            sessionRecord.setCode(jsonObject.optInt("rspcode"));
            sessionRecord.setMessage(jsonObject.optString("rspmsg"));
            // The total comes from UIntegarl here, whereas parseScoreRecord reads TIntegarl.
            sessionRecord.setTotal(jsonObject.optInt("UIntegarl"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sessionRecord;
    }

    public TransferInfo parseTransferInfo(String result) {
        if (result == null)
            return null;

        TransferInfo info = null;

        try {
            JSONObject jo = new JSONObject(result);

            info = new TransferInfo();
            info.setCode(jo.optInt("rspcode"));
            info.setMessage(jo.optString("rspmsg"));

            // User id and coin count are read only on rspcode 1, so any other code returns just
            // code and message.
            if (info.getCode() == 1) {
                info.setUserId(jo.optString("UID"));
                info.setCoinCount(jo.optInt("UIntegarl"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public UpdateInfo parseUpdateInfo(String result) {
        if (result == null)
            return null;

        UpdateInfo response = null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            response = new UpdateInfo();

            // Every read here uses an opt method, so any JSON object yields a complete UpdateInfo
            // with missing fields as 0 or the empty string.
            response.setCode(jsonObject.optInt("rspcode"));
            response.setMessage(jsonObject.optString("rspmsg"));
            response.setDescription(jsonObject.optString("description"));
            response.setDownloadUrl(jsonObject.optString("download_url"));
            response.setNumber(jsonObject.optInt("number"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

}
