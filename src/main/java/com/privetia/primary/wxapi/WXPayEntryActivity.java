/*
 * Runs a recharge screen: it loads a price list, lets the user pick an amount and pay with Alipay
 * or WeChat Pay, then confirms the payment with the server and shows the new coin balance. Network
 * and payment SDK calls run on worker threads and report back through numeric codes sent to one
 * Handler, which updates the views on the main thread. Shared fields link the steps:
 * rechargeConfig feeds both the grid and the coin formula, selectedIndex and selectedAmount carry
 * the user's choice, and prepayOrder supplies the sign sent when confirming. WeChat results come
 * back through onResp after handleIntent is called in onCreate or onNewIntent, while Alipay
 * results arrive as a Handler message.
 */
package com.privetia.primary.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiClient;
import app.model.OrderList;
import app.model.PayOrder;
import app.model.PriceItem;
import app.model.ScoreRecord;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;

import com.alipay.sdk.app.PayTask;
import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;
import com.privetia.primary.common.MyGridView;
import com.privetia.primary.more.LoginActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pay.PayResult;

import java.util.ArrayList;
import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler{
	
	private LinearLayout userInfoLayout;
	private TextView loginButton;

	private ScrollView contentScroll;

	private TextView coinCountView;
	
	/**
	 * Selected method on this screen: 0 picks Alipay and 1 picks WeChat Pay. The recharge button
	 * maps these to startPayment arguments 1 and 2.
	 */
	private int payType;
	/**
	 * Channel code sent with the confirmation: "01" for Alipay, switched to "02" just before a
	 * WeChat request is sent. The retry path reuses it, and it is saved if confirmation finally
	 * fails.
	 */
	private String payChannel = "01";
	private ImageView wechatRadio;
	private ImageView alipayRadio;
	private RelativeLayout wechatLayout;
	private RelativeLayout alipayLayout;
	
	private OrderList rechargeConfig;
	private ApiClient payApi;
	
	private MyGridView priceGrid;
	/**
	 * -1 means no price is chosen, and the recharge button refuses to start a payment in that
	 * state.
	 */
	private int selectedIndex = -1;
	private TextView selectedPriceView;
	/**
	 * Set by startPayment from the chosen item's quantity, then reused by confirmation, retry and
	 * the saved-on-failure values.
	 */
	private int selectedAmount;
	
	/**
	 * Order returned by the server; its sign is what confirmPayment submits, so it must be set
	 * before any confirmation runs.
	 */
	private PayOrder prepayOrder;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI wxApi;
	/**
	 * Counts failed confirmations; handler code 19 retries only while it stays below two.
	 */
	private int retryCount;
	
	private  
	void confirmPayment(final String payChannel, final String sign, final int realAmount, final int score, final boolean isRetry){
		showProgressMessage("充值中，请稍候...");

		this.payChannel = payChannel;
		new Thread(new Runnable() {
			public void run() {
				ScoreRecord record = payApi.submitPayment(payChannel, sign, realAmount, score);
				if(record == null || record.getCount() != 1){
					Message msg = handler.obtainMessage(19);
					msg.sendToTarget();
				}
				else{
					Message msg = handler.obtainMessage(21);
					msg.obj = record;
					msg.sendToTarget();
					
					// On success the amount and sign saved by an earlier failed confirmation are
					// cleared.
					PrefsHelper.saveAmount(context, 0);
					PrefsHelper.saveSign(context, null);
				}
			}
		}).start();
	}
	/**
	 * Asks the server for an Alipay order on channel "01". A pay type of 1 in the reply means a
	 * usable order (code 11). Otherwise the prepay id text is passed with code 10 and only shown
	 * as a toast.
	 */
	private void createPrepayOrder(final int amount){
		showProgressMessage("连接中，请稍候...");
		
		new Thread(new Runnable() {
			public void run() {
				// This local variable shadows the field; the field is set later, when the handler
				// processes code 11.
				PayOrder prepayOrder = payApi.createPayOrder("01", amount);
				Message msg;
				if(prepayOrder == null){
					msg = handler.obtainMessage(-1);
				}
				else{
					if(prepayOrder.getPayType() == 1){
						msg = handler.obtainMessage(11, prepayOrder);
					}
					else{
						msg = handler.obtainMessage(10, prepayOrder.getPrepayId());
					}
				}
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Loads the price list into rechargeConfig on a worker thread. Server code 1 posts code 0 to
	 * build the grid; any other reply, or a null result, posts code 1 with a message to show.
	 */
	private void loadRechargeConfig(){
		showProgressMessage("请求中，请稍候...");
		
		new Thread(new Runnable() {
			public void run() {
				rechargeConfig = payApi.getPriceList();
				Message msg;
				if(rechargeConfig == null){
					msg = handler.obtainMessage(1, "连接超时");
				}
				else{
					if(rechargeConfig.getCode() == 1){
						handler.sendEmptyMessage(0);
						return;
					}
					else{
						msg = handler.obtainMessage(1, rechargeConfig.getMessage());
					}
				}
				
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * WeChat counterpart of createPrepayOrder. It writes the field directly, so the handler's code
	 * 30 can read prepayOrder.getPayReq() without a message payload.
	 */
	private void fetchPrepayOrder(final int amount){
		showProgressMessage("连接中，请稍候...");
		
		new Thread(new Runnable() {
			public void run() {
				prepayOrder = payApi.createWechatPrepay(amount);
				if(prepayOrder == null){
					handler.sendEmptyMessage(-1);
				}
				else{
					if(prepayOrder.getPayType() == 1){
						handler.sendEmptyMessage(30);
					}
					else{
						handler.obtainMessage(31, prepayOrder.getPrepayId()).sendToTarget();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Only values 0 and 1 change the icons; any other payType leaves them as they are.
	 */
	private void updatePayTypeIcons(){
		if(payType == 0){
			alipayRadio.setImageResource(R.drawable.radio_gou_sel);
			wechatRadio.setImageResource(R.drawable.radio_gou);
		}
		else if(payType == 1){
			alipayRadio.setImageResource(R.drawable.radio_gou);
			wechatRadio.setImageResource(R.drawable.radio_gou_sel);
		}
	}
	
	private void showCoinCount(int count){
		coinCountView.setText(count + "");
	}
	
	//付款方式: 1=支付宝, 2=微信支付
	private void startPayment(int payType){
		// Reads the amount from the current selection. Callers check selectedIndex != -1 first,
		// because -1 would fail in get().
		selectedAmount = rechargeConfig.getItems().get(selectedIndex).getQuantity();

		if(payType == 1){
			createPrepayOrder(selectedAmount);
		}
		if(payType == 2){
			//微信支付
			fetchPrepayOrder(selectedAmount);
		}
	}
	
	/**
	 * Maps an exact rate to a badge: 1.1 gives discount_10, 1.25 gives discount_25, and so on. 1.0
	 * and any unlisted rate return -1, for which the adapter shows the generic discount_iocn
	 * badge.
	 */
	public int getRateIconRes(double rate){
		if(rate == 1){
			return -1;
		}
		else if(rate == 1.1){
			return R.drawable.discount_10;
		}
		else if(rate == 1.2){
			return R.drawable.discount_20;
		}
		else if(rate == 1.3){
			return R.drawable.discount_30;
		}
		else if(rate == 1.4){
			return R.drawable.discount_40;
		}
		else if(rate == 1.5){
			return R.drawable.discount_50;
		}
		else if(rate == 1.6){
			return R.drawable.discount_60;
		}
		else if(rate == 1.7){
			return R.drawable.discount_70;
		}
		else if(rate == 1.8){
			return R.drawable.discount_80;
		}
		else if(rate == 1.9){
			return R.drawable.discount_90;
		}
		else if(rate == 2.0){
			return R.drawable.discount_100;
		}
		else if(rate == 1.25){
			return R.drawable.discount_25;
		}
		return -1;
	}

	private static final int SDK_PAY_FLAG = 100;
	/**
	 * Created on the main thread, so every case below runs there and may touch views, even when
	 * posted from worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dismissProgress();
				showCoinCount(getBalance());
				
				if(rechargeConfig != null){
					if(rechargeConfig.getItems() != null){
						// An empty list is replaced by one item with quantity 1 and price 1, so
						// the grid and the coin formula always have an entry.
						if(rechargeConfig.getItems().size() == 0){
							PriceItem item = new PriceItem();
							item.setQuantity(1);
							item.setPrice(1);
							ArrayList<PriceItem> list = new ArrayList<PriceItem>();
							list.add(item);
							rechargeConfig.setItems(list);
						}
					}
				}

				// With more than one item, the second-to-last is preselected: five items give
				// index 3. With a single item nothing is preselected here.
				if(rechargeConfig.getItems().size() > 1){
					int index = rechargeConfig.getItems().size() - 2;
					selectedIndex = index;
					selectedPriceView.setText(rechargeConfig.getItems().get(selectedIndex).getQuantity() + " 元");
				}
				
				PriceAdapter adapter = new PriceAdapter();
				priceGrid.setAdapter(adapter);
				
				// The content stays hidden from onCreate until this point, so a failed load leaves
				// only the error toast.
				contentScroll.setVisibility(View.VISIBLE);
				
				break;
			case 1:
				dismissProgress();
				if(msg.obj != null){
					showToast(msg.obj.toString());
				}
				break;
			case 30:
				dismissProgress();
				// Set before sending, because onResp and the retry path read the channel after
				// WeChat returns.
				payChannel = "02";
				wxApi.sendReq(prepayOrder.getPayReq());
				break;
			case 31:
				dismissProgress();
				if(msg.obj != null){
					showToast(msg.obj.toString());
				}
				break;
			case 10:
				dismissProgress();
				if(msg.obj != null){
					showToast(msg.obj.toString());
				}
				break;
			case 11:
				dismissProgress();
				if(msg.obj != null){
					prepayOrder = (PayOrder)msg.obj;
					// The order string handed to the Alipay SDK is obtained by passing the order's
					// nonceStr through AppUtils.decryptHex.
					String prepayId = AppUtils.decryptHex(prepayOrder.getNonceStr());
					payWithAlipay(prepayId);
				}
				break;
			case 21:
				dismissProgress();
				if(msg.obj != null){
					ScoreRecord record = (ScoreRecord)msg.obj;
					showCoinCount(record.getTotal());
					PrefsHelper.setCoinCount(context, record.getTotal());
				}
				showToast("充值成功");
				break;
			case 19:
				// retryCount starts at 0: the first failure makes it 1 and submits once more; the
				// second makes it 2 and stores sign, amount and channel in preferences instead.
				retryCount++;
				if(retryCount < 2){
					confirmPayment(payChannel, prepayOrder.getSign(), selectedAmount, calcCoinsForAmount(selectedAmount), true);
				}
				else{
					dismissProgress();
					
					//付款已完成，但未调用成功
					PrefsHelper.saveSign(context, prepayOrder.getSign());
					PrefsHelper.saveAmount(context, selectedAmount);
					PrefsHelper.savePayChannel(context, payChannel);
				}
				break;
			case -1:
				dismissProgress();
				showToast("连接超时");
				break;
			case 23:
				dismissProgress();
				// Shows the stored count, which the refresh thread has updated only if its query
				// succeeded; otherwise the previous value stays.
				showCoinCount(PrefsHelper.getCoinCount(context));
				break;
			case SDK_PAY_FLAG:
				dismissProgress();
				
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.parse();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The channel is fixed to "01" here because this case only follows
					// payWithAlipay.
					confirmPayment("01", prepayOrder.getSign(), selectedAmount, calcCoinsForAmount(selectedAmount), false);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(WXPayEntryActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Takes the price of the last item whose quantity is at or below the amount, reading items in
	 * list order, or the first item's price if the amount is below all of them. Each item's price
	 * field is used as a multiplier here.
	 */
	public int calcCoinsForAmount(int amount) {
		double rate = 1;
		// Example with quantities 10, 50, 100 at prices 1.0, 1.1, 1.2 and amount 60: rate becomes
		// 1.0, then 1.1, then 100 > 60 keeps 1.1, giving (int)(60 × 1.1 × 50) = 3300.
		for (int i = 0; i < rechargeConfig.getItems().size(); i++) {
			PriceItem item = rechargeConfig.getItems().get(i);
			if(amount < item.getQuantity()){
				if(i != 0){
					rate = rechargeConfig.getItems().get(i - 1).getPrice();
				}
				else{
					rate = item.getPrice();
				}
				break;
			}
			if(amount >= item.getQuantity()){
				rate = item.getPrice();
			}
		}
		
		return (int)(amount * rate * 50);
	}

	/**
	 * PayTask.payV2 blocks until the user finishes, so it runs on its own thread; the result map
	 * is posted as SDK_PAY_FLAG for parsing on the main thread.
	 */
	public void payWithAlipay(final String orderInfo){
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WXPayEntryActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.payType_alipay_layout:
			payType = 0;
			updatePayTypeIcons();
			break;
		case R.id.payType_wechat_layout:
			payType = 1;
			updatePayTypeIcons();
			break;
		case R.id.btnLogin://登录
			openActivity(new Bundle(), LoginActivity.class, false);
			break;
		case R.id.btnRecharge:
			// Both branches check selectedIndex; the WeChat branch first checks that the WeChat
			// app is installed.
			if(payType == 0){
				//支付宝
				if(selectedIndex == -1){
					showToast("请点击选择充值金额");
					return;
				}
				startPayment(1);
			}
			else if(payType == 1){
				//微信支付
				if(!wxApi.isWXAppInstalled()){
					showToast("请先安装微信");
					return;
				}
				
				if(selectedIndex == -1){
					showToast("请点击选择充值金额");
					return;
				}
				
				startPayment(2);
			}
			
			else{
				return;
			}
			
			break;
		case R.id.btnRefresh://刷新
			showCancelableProgress("刷新中，请稍候...", true);
			// The query updates the stored coin count only when it returns exactly one record, but
			// code 23 is always sent so the progress dialog closes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ScoreRecord record = payApi.queryAccount();
					if(record != null && record.getCount() == 1){
						PrefsHelper.setCoinCount(context, record.getTotal());
					}
					handler.sendEmptyMessage(23);
				}
			}).start();
			break;
		case R.id.btnPrivacy:
			// The dialog's accept callback does nothing; the dialog is used only to show the
			// WeChat number and its guide text.
			new PrivacyDialog(context){
				@Override
				public void onAccept(Dialog dialog) {
				}
			}.showCopyAndOpenWeChat(getResources().getString(R.string.wechat_number), getResources().getString(R.string.wechat_guide_hint));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recharge);
		setupTitleBar("获取学币");
		
		loginButton = (TextView)findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(this);
		userInfoLayout = (LinearLayout)findViewById(R.id.loginedLayout);

		alipayRadio = (ImageView)findViewById(R.id.btnAlipay);
		wechatRadio = (ImageView)findViewById(R.id.btnWechat);
		// Alipay is the default, so a tap on recharge without choosing a method still pays.
		payType = 0;
		updatePayTypeIcons();
		
		Bundle extras = getIntent().getExtras();

		TextView tipText = (TextView)findViewById(R.id.pointsTip);
		TextView tipValueText = (TextView)findViewById(R.id.pointsTipValue);
		TextView dayPointsText = (TextView)findViewById(R.id.byPoints);
		// Tip text comes only from launch extras; without extras the whole tip row is hidden.
		if(extras != null){
			
			tipText.setText(extras.getString(AppConfig.keyPointsTip));
			tipValueText.setText(extras.getString(AppConfig.keyPointsTipValue));
		}
		else{
			findViewById(R.id.pointsTipLayout).setVisibility(View.GONE);
		}
		
		priceGrid = (MyGridView)findViewById(R.id.priceGrid);
		priceGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		priceGrid.setSelector(new ColorDrawable(0));
		selectedPriceView = (TextView)findViewById(R.id.selectedPrice);

		String supportWechat = PrefsHelper.getSupportWechat(context);
		TextView supportWechatText = (TextView)findViewById(R.id.btnPrivacy);
		supportWechatText.setText(supportWechat);
		
		priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item that was tapped becomes the selection. The loop restyles every child so
				// that only this one shows the selected radio and background; getView applies the
				// same rule when rows are rebuilt.
				selectedIndex = position;
				selectedPriceView.setText(rechargeConfig.getItems().get(position).getQuantity() + " 元");
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					ImageView radio = (ImageView)v.findViewById(R.id.pointRadio);
					if (position == i ) {
						radio.setImageResource(R.drawable.radio_gou_sel);
						v.setBackgroundResource(R.drawable.btn_price_select);
					} else {
						radio.setImageResource(R.drawable.radio_gou);
						v.setBackgroundResource(R.drawable.btn_price_normal);
					}
				}
			}
		});

		//实例化支付API接口
		payApi = ApiClient.getInstance(this);

		alipayLayout = (RelativeLayout)findViewById(R.id.payType_alipay_layout);
		wechatLayout = (RelativeLayout)findViewById(R.id.payType_wechat_layout);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		
		contentScroll = (ScrollView)findViewById(R.id.contentScroll);
		// Hidden until handler code 0 has filled the grid.
		contentScroll.setVisibility(View.INVISIBLE);

		TextView refreshText = (TextView)findViewById(R.id.btnRefresh);
		refreshText.setOnClickListener(this);
		refreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		refreshText.getPaint().setAntiAlias(true);
		
		TextView btnPrivacy = (TextView)findViewById(R.id.btnPrivacy);
		btnPrivacy.setOnClickListener(this);
		btnPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnPrivacy.getPaint().setAntiAlias(true);
		
        coinCountView = (TextView)findViewById(R.id.scoreValue);

		TextView scoreLabel = (TextView)findViewById(R.id.scoreText);
		TextView amountHint = (TextView)findViewById(R.id.accountText);
		TextView pointsTip = (TextView)findViewById(R.id.pointsTip);
		TextView pointsTipValue = (TextView)findViewById(R.id.pointsTipValue);
		TextView btnRecharge = (TextView)findViewById(R.id.btnRecharge);
		TextView dayLabel = (TextView)findViewById(R.id.day);
		TextView money = (TextView)findViewById(R.id.money);
		TextView selectedPriceView = (TextView)findViewById(R.id.selectedPrice);
		TextView wxAccount = (TextView)findViewById(R.id.wechatAccount);
		TextView wxHint = (TextView)findViewById(R.id.wechatGuideHint);
		scoreLabel.setTypeface(typeface);
		amountHint.setTypeface(typeface);
        pointsTip.setTypeface(typeface);
        pointsTipValue.setTypeface(typeface);
        coinCountView.setTypeface(typeface);
        dayPointsText.setTypeface(typeface);
        dayLabel.setTypeface(typeface);
        money.setTypeface(typeface);
        selectedPriceView.setTypeface(typeface);
        wxAccount.setTypeface(typeface);
        wxHint.setTypeface(typeface);
        btnRecharge.setTypeface(typeface);

        btnRecharge.setOnClickListener(this);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		// Passes the launch intent to the WeChat SDK, which calls onReq or onResp if the intent
		// carries a WeChat message.
		wxApi.handleIntent(getIntent(), this);
		
		showLoadingProgress();
		loadRechargeConfig();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current, and handleIntent routes a WeChat pay result sent to
		// this running instance into onResp.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled. errCode 0 triggers confirmation on channel "02" with the
		// order and amount chosen before the request; every other code only shows a toast.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			String msg = "";
			if(resp.errCode == 0){
				showProgressMessage("充值中，请稍候...");
				confirmPayment("02", prepayOrder.getSign(), selectedAmount, calcCoinsForAmount(selectedAmount), false);
			}
			else{
				msg = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消支付" : "支付失败";
				Toast.makeText(WXPayEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Caches a row's views in its tag so a recycled row skips findViewById.
	 */
	static class PriceViewHolder{
		TextView priceView;
		TextView bonusView;
		TextView coinsView;
		ImageView checkIcon;
		ImageView rateIcon;
	}
	/**
	 * Builds one grid cell per item in rechargeConfig; it reports zero cells while the config or
	 * its list is null.
	 */
	class PriceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(rechargeConfig != null){
				if(rechargeConfig.getItems() != null){
					return rechargeConfig.getItems().size();
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PriceViewHolder holder = null;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.price_item, parent, false);
				holder = new PriceViewHolder();
				holder.priceView = (TextView)convertView.findViewById(R.id.priceText);
				holder.bonusView = (TextView)convertView.findViewById(R.id.bonusText);
				holder.coinsView = (TextView)convertView.findViewById(R.id.coinCountText);
				holder.checkIcon = (ImageView)convertView.findViewById(R.id.pointRadio);
				holder.rateIcon = (ImageView)convertView.findViewById(R.id.discountText);
				
				holder.priceView.setTypeface(typeface);
				holder.bonusView.setTypeface(typeface);
				holder.coinsView.setTypeface(typeface);
				
				convertView.setTag(holder);
			}
			else{
				holder = (PriceViewHolder)convertView.getTag();
			}
			
			PriceItem item = rechargeConfig.getItems().get(position);
			holder.priceView.setText(item.getQuantity() + "元");
			
			// Example with quantity 10 and price 1.2: origin 500, total 600, bonus 100, shown as
			// "10元", "+100" and "600学币". The bonus text is left empty when the price is 1.
			final int origin = item.getQuantity() * 50;
			final double rate = item.getPrice();
			final int total = (int)(item.getQuantity() * rate * 50);
			final int bonus = total - origin;
			if(bonus == 0){
				holder.bonusView.setText("");
			}
			else{
				holder.bonusView.setText("+" + bonus);
			}
			holder.coinsView.setText(total + "学币");
			
			// The badge is reset to hidden first because recycled rows may still show one from an
			// earlier item.
			holder.rateIcon.setVisibility(View.INVISIBLE);
			if(item.getPrice() > 1){
				holder.rateIcon.setVisibility(View.VISIBLE);
				
				int resId = getRateIconRes(item.getPrice());
				
				if(resId == -1){
					holder.rateIcon.setImageResource(R.drawable.discount_iocn);
				}
				else{
					holder.rateIcon.setImageResource(resId);
				}
			}
			
			// Defaults are applied before the selection check, so a recycled row never keeps an
			// old selected style.
			holder.checkIcon.setImageResource(R.drawable.radio_gou);
			convertView.setBackgroundResource(R.drawable.btn_price_normal);
			if(position == selectedIndex){
				holder.checkIcon.setImageResource(R.drawable.radio_gou_sel);
				convertView.setBackgroundResource(R.drawable.btn_price_select);
			}
			
			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A non-null user id counts as logged in; only then is the account block and balance shown
		// in place of the login button.
		if(PrefsHelper.getUserId(context) != null){//已登录
			userInfoLayout.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);

			showCoinCount(getBalance());
		}
		else{//未登录
			userInfoLayout.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			
		}
	}
}
