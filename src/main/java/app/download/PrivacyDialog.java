/*
 * Builds and shows several themed dialogs on one Context: a text dialog, an exit prompt, a
 * copy-and-launch dialog, a GIF dialog, a grid dialog, a simple dialog and a welcome dialog. Each
 * show method creates a new Dialog and stores it in the shared dialog field, and button handlers
 * read that field when clicked, so they always act on the latest dialog. Subclasses supply
 * onAccept, which positive buttons call with that dialog. HTML text with anchors goes through
 * buildLinkedText, whose handlers start activities or the market app by href key. styleViews
 * applies the night-mode colors and the chosen font.
 */
package app.download;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.primary.R;
import com.privetia.primary.common.MyGridView;
import com.privetia.primary.more.YinsishengmingActivity;
import com.zidingyi.view.GifView;

import java.util.Calendar;

public abstract class PrivacyDialog {
	private Context context;
	/**
	 * Null until a show method runs, so dismissDialog and confirm need a prior show call; each
	 * later show call replaces it.
	 */
	private Dialog dialog;
	/**
	 * May be null; every use checks it first.
	 */
	private DismissListener listener;
	/**
	 * Null means the platform default font, which setTypeface accepts.
	 */
	private Typeface typeface;

	/**
	 * Read from preferences on each call, so a mode change takes effect the next time a dialog is
	 * styled.
	 */
	public boolean isNightMode(){
		return PrefsHelper.isNightMode(context);
	}

	public PrivacyDialog(Context context){
		this.context = context;
		// The font is read once here, so a later preference change needs a new instance; font 0,
		// or any value other than 1, leaves the field null.
		int font = PrefsHelper.getFontType(context);
		switch (font){
			case 0:{
				typeface = null;
				break;
			}

			case 1:{
				typeface = Typeface.createFromAsset(this.context.getAssets(), "font/stkaiti.ttf");
				break;
			}
		}
	}
	
	/**
	 * Parses the HTML and swaps each anchor's URLSpan for a click handler plus a link-colored span
	 * over the same range. Without the swap, LinkMovementMethod would try to open the href as a
	 * real URL. For example, '<a href='good'>x</a>' yields the text "x", and tapping it makes the
	 * handler see "good".
	 */
	private CharSequence buildLinkedText(String text){
		Spanned span = Html.fromHtml(text);
		SpannableStringBuilder sb = new SpannableStringBuilder(span);
		int len = span.length();
		URLSpan [] urlSpan = sb.getSpans(0, len, URLSpan.class);
		for(URLSpan span1 : urlSpan){
			attachLinkHandler(sb, span1);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.dialog_link));
			sb.setSpan(colorSpan, sb.getSpanStart(span1), sb.getSpanEnd(span1), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			// Removed last because the two lines above still read its start and end, which return
			// -1 once it is gone.
			sb.removeSpan(span1);
		}
		return sb;
	}
	
	/**
	 * Places a ClickableSpan over the link using the link's start, end and flags. The original
	 * URLSpan is removed afterwards: a tap calls only the first ClickableSpan at that place.
	 */
	private void attachLinkHandler(SpannableStringBuilder sb, final URLSpan span) {
		// These must be read while the URLSpan is still attached; after removal they are -1 and
		// setSpan would throw.
		int start = sb.getSpanStart(span);
		int end   = sb.getSpanEnd(span);
		int flags = sb.getSpanFlags(span);

		ClickableSpan clicker = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The raw href key from the HTML. Each key is tested on its own, and a key that
				// matches none of the branches does nothing.
				String uri = span.getURL();
				// The three document keys open the same activity; only the title string and raw
				// resource id in the extras differ.
				if(uri.equals("xieyi")){
					Bundle bundle = new Bundle(); 
					bundle.putString(AppConfig.keyUnitName, "用户协议");
					bundle.putInt(AppConfig.keyExplainRawId, R.raw.yonghu_xieyi);
					Intent intent = new Intent();
					intent.setClass(context, YinsishengmingActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				
				if(uri.equals("yinsi")){
					Bundle bundle = new Bundle(); 
					bundle.putString(AppConfig.keyUnitName, "隐私政策");
					bundle.putInt(AppConfig.keyExplainRawId, R.raw.yinsi_shengming);
					Intent intent = new Intent();
					intent.setClass(context, YinsishengmingActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				
				if(uri.equals("yinsi_ertong")){
					Bundle bundle = new Bundle(); 
					bundle.putString(AppConfig.keyUnitName, "儿童隐私政策");
					bundle.putInt(AppConfig.keyExplainRawId, R.raw.yinsi_shengming_ertong);
					Intent intent = new Intent();
					intent.setClass(context, YinsishengmingActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

				// Both keys open this app's own market details page, built from the package name.
				if(uri.equals("good") || uri.equals("bad")){
					//打开应用市场评价
					PrefsHelper.setRated(context, false);
					Uri marketUri = Uri.parse("market://details?id="+ context.getPackageName());
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
					// Starting an activity from a Context that is not an Activity requires a new
					// task.
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(marketIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, "无法启动应用市场 !", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// Reusing the link's own flags keeps the clickable range growing or not at its edges the
		// same way the link did.
		sb.setSpan(clicker, start, end, flags);
	}
	
	/**
	 * Looks up shared ids in whatever layout was inflated, and skips any id that returns null
	 * there, so one method can style every dialog layout. Colors and backgrounds follow the
	 * night-mode setting, while the typeface is applied in both modes.
	 */
	private void styleViews(View view){
		View root = view.findViewById(R.id.dialog_content_layout);
		View line = view.findViewById(R.id.commondialog_bottom_layout);
		TextView msg = (TextView)view.findViewById(R.id.commondialog_tipmsg);
		Button positiveBtn = (Button)view.findViewById(R.id.commondialog_ok);
		Button negativeBtn = (Button)view.findViewById(R.id.commondialog_cancel);
		ImageView iv = (ImageView)view.findViewById(R.id.commondialog_row_line);
		if(isNightMode()){
			if(root != null)
				root.setBackgroundResource(R.drawable.dialog_bg_night);
			if(msg != null)
				msg.setTextColor(context.getResources().getColor(R.color.dialog_msg_night));
			if(line != null)
				line.setBackgroundColor(context.getResources().getColor(R.color.dialog_line_night_common));
			if(positiveBtn != null)
				positiveBtn.setBackgroundResource(R.drawable.dialog_button_night);
			if(negativeBtn != null)
				negativeBtn.setBackgroundResource(R.drawable.dialog_button_night);
			if(iv != null)
				iv.setBackgroundColor(context.getResources().getColor(R.color.dialog_tip_night_icon));
		}
		else{
			if(root != null)
				root.setBackgroundResource(R.drawable.dialog_bg_day);
			if(msg != null)
				msg.setTextColor(context.getResources().getColor(R.color.dialog_msg_day));
			if(line != null)
				line.setBackgroundColor(context.getResources().getColor(R.color.dialog_line_day));
			if(positiveBtn != null)
				positiveBtn.setBackgroundResource(R.drawable.dialog_button_day);
			if(negativeBtn != null)
				negativeBtn.setBackgroundResource(R.drawable.dialog_button_day);
			if(iv != null)
				iv.setBackgroundColor(context.getResources().getColor(R.color.dialog_tip_day_icon));
		}
		
		// Applies to the message and both buttons, whichever theme branch ran.
		if(msg != null)
			msg.setTypeface(typeface);
		if(positiveBtn != null)
			positiveBtn.setTypeface(typeface);
		if(negativeBtn != null)
			negativeBtn.setTypeface(typeface);
	}
	
	public void dismissDialog(){
		dialog.cancel();
	}
	
	/**
	 * Closes first, then tells the listener, if one is set; the negative button of
	 * showCustomDialog calls this.
	 */
	public void confirm(){
		dismissDialog();
		
		if(listener!=null)
			listener.onClose();
	}
	
	/**
	 * Positive buttons call this with the current dialog. showCustomDialog leaves the dialog open
	 * when it calls this, while the other callers cancel it first.
	 */
	public abstract void onAccept(Dialog dialog);

	public interface DismissListener {
		public void onClose();
	}
	
	public void setListener(DismissListener listener){
		this.listener = listener;
	}
	
	/**
	 * Delegates with clickable set to true.
	 */
	public void showTextDialog(String title, String message, String positiveLabel, String negativeLabel, boolean centered){
		showCustomDialog(title, message, positiveLabel, negativeLabel, centered, true);
	}
	
	public void showCustomDialog(String title, String message, String positiveLabel, String negativeLabel, boolean centered, boolean clickable){
		dialog = new Dialog(context, R.style.CommonDialog);
		
		LayoutInflater layoutInflater =
				dialog.getLayoutInflater();

		View view = layoutInflater.inflate(R.layout.dialog_text, null);
		TextView tv = (TextView)view.findViewById(R.id.commondialog_tipmsg);
		// centered true gives CENTER, false gives LEFT.
		tv.setGravity(centered ? Gravity.CENTER : Gravity.LEFT);
		tv.setText(message);
		//修改主题
		styleViews(view);
		
		Button button = (Button)view.findViewById(R.id.commondialog_ok);
		button.setText(positiveLabel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is still showing here; the subclass decides whether to close it.
				onAccept(dialog);
			}
		});
		
		final Button button1 = (Button)view.findViewById(R.id.commondialog_cancel);
		button1.setText(negativeLabel);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		dialog.setContentView(view);
    	// Back or an outside tap cancels without calling confirm, so the listener isn't told.
    	dialog.setCancelable(true);
		dialog.show();
	}

	public void showExitDialog(){
		dialog = new Dialog(context, R.style.CommonDialog);
		LayoutInflater inflater = dialog.getLayoutInflater();

		View view = inflater.inflate(R.layout.dialog_exit, null);

		Button leftButton = (Button)view.findViewById(R.id.commondialog_cancel);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button rightButton = (Button)view.findViewById(R.id.commondialog_ok);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelled before onAccept, so the subclass receives a dialog that is already
				// closing.
				dialog.cancel();
				onAccept(dialog);
			}
		});

		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, so this is a rough day index; March 5 gives 2*30+5 = 65.
		int dateIndex = month * 30 + day;
		int delta = dateIndex - PrefsHelper.getPromptDay(context);
		// 距上次提示超过20天才显示评价提示
		if(PrefsHelper.getPromptCount(context) > 0 && PrefsHelper.isPromptDue(context) && (delta > 20 || delta < -20)){
			TextView message = (TextView)view.findViewById(R.id.commondialog_tipmsg);
			message.setText(buildLinkedText("如果您对我们的产品感到满意，期待您的<a  href='good'>五星好评</a>；如果您在使用中觉得产品有某些不足，期待您在评论区给我们<a  style=\"color:#337FE5;\" href='bad'>提出意见</a>。"));
			// Needed for the ClickableSpans to receive taps at all.
			message.setMovementMethod(LinkMovementMethod.getInstance());
			message.setGravity(Gravity.LEFT);
			// Saving today's index makes the next prompt wait for another gap of more than 20.
			PrefsHelper.setPromptDay(context, dateIndex);
			rightButton.setText("直接退出");
			View layout = view.findViewById(R.id.commondialog_top_title);
			layout.setVisibility(View.VISIBLE);
		}

		// Runs after the text is set; setTextColor leaves the link ranges in their own span color.
		styleViews(view);

		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void showCopyAndOpenWeChat(String message, String detail){
		dialog = new Dialog(this.context, R.style.CommonDialog);

		LayoutInflater layoutInflater =
				dialog.getLayoutInflater();

		View view = layoutInflater.inflate(R.layout.dialog_wechat, null);
		TextView tv = (TextView)view.findViewById(R.id.commondialog_tipmsg);
		tv.setText(message);
		tv = (TextView)view.findViewById(R.id.commondialog_tipmsg02);
		tv.setText(detail);
		// Read once and used for both the visible text and the copied clip, so the two always
		// match.
		final String content = PrefsHelper.getSupportWechat(context);
		tv = (TextView)view.findViewById(R.id.weixin_tv);
		tv.setText(content);

		Button button = (Button)view.findViewById(R.id.commondialog_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed before the copy, so a failure below still leaves the dialog dismissed.
				dialog.cancel();
				try {
					ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("Label",content);
					cm.setPrimaryClip(clipData);
					Toast.makeText(context, "复制成功",Toast.LENGTH_SHORT).show();
					// If the package is not installed, this is null and the call on it throws. The
					// catch then ends the handler with no message, after the copy and toast have
					// already happened.
					Intent action = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
					// Only the component is taken from the launch intent; it is put on a fresh
					// MAIN/LAUNCHER intent with a new-task flag.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);   //设置过滤条件类目
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   //设置过滤条件标记
					ComponentName target = action.getComponent();
					intent.setComponent(target);
					context.startActivity(intent);
				}
				catch (Exception e){

				}
			}
		});

		button = (Button)view.findViewById(R.id.commondialog_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		styleViews(view);

		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	public void showGifDialog(String name, String positiveLabel){
		dialog = new Dialog(context, R.style.CommonDialog);
		
		LayoutInflater layoutInflater =
				dialog.getLayoutInflater();

		View view = layoutInflater.inflate(R.layout.dialog_gif, null);
		
		GifView gifView = (GifView)view.findViewById(R.id.gif1);
		// The cover image is attached before loading starts.
		gifView.setCoverIv((ImageView) view.findViewById(R.id.gif1_cover));
		try {
			// The URL is the server base, a fixed path, the name and ".gif"; the name is also
			// passed on its own. A load failure is only printed, and the dialog still shows.
			gifView.loadGif(AppConfig.serverUrl + "/sample_xxyw/anim_normal/" + name + ".gif",name);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Button button = (Button)view.findViewById(R.id.commondialog_ok);
		button.setText(positiveLabel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				onAccept(dialog);
			}
		});
		
		styleViews(view);

		dialog.setContentView(view);
    	dialog.setCancelable(true);
		dialog.show();
	}
	
	public void showGridDialog(String positiveLabel){
		dialog = new Dialog(context, R.style.CommonDialog);
		
		LayoutInflater layoutInflater =
				dialog.getLayoutInflater();

		View view = layoutInflater.inflate(R.layout.dialog_grid, null);
		Button button = (Button)view.findViewById(R.id.commondialog_ok);
		button.setText(positiveLabel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		MyGridView gridView = (MyGridView)view.findViewById(R.id.dialog_ketangbang_gridview);
		// The adapter is built from this dialog's Context and fills the grid before the dialog is
		// shown.
		AppListAdapter adapter = new AppListAdapter(context);
		gridView.setAdapter(adapter);
		
		styleViews(view);

		dialog.setContentView(view);
    	dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Its single button only closes the dialog and never calls onAccept.
	 */
	public void showSimpleDialog(String message, String positiveLabel){
		dialog = new Dialog(this.context, R.style.CommonDialog);

		LayoutInflater layoutInflater =
				dialog.getLayoutInflater();

		View view = layoutInflater.inflate(R.layout.dialog_simple, null);
		TextView tv = (TextView)view.findViewById(R.id.commondialog_tipmsg);
		tv.setText(message);

		Button button = (Button)view.findViewById(R.id.commondialog_ok);
		button.setText(positiveLabel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		styleViews(view);

		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Does not run styleViews, so night mode and the typeface are not applied. The text color
	 * comes from the explicit color set below.
	 */
	public void showCenteredDialog(String message, String positiveLabel){
		dialog = new Dialog(context, R.style.CommonDialog);
		
		LayoutInflater layoutInflater =
				dialog.getLayoutInflater();

		View view = layoutInflater.inflate(R.layout.dialog_simple, null);
		TextView textView = (TextView)view.findViewById(R.id.commondialog_tipmsg);
		textView.setText(message);
		textView.setTextColor(context.getResources().getColor(R.color.dialog_msg_centered));
		textView.setGravity(Gravity.CENTER);
		Button button = (Button)view.findViewById(R.id.commondialog_ok);
		button.setText(positiveLabel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setContentView(view);
    	dialog.setCancelable(true);
		dialog.show();
	}
	
	public void showWelcomeDialog(){
		dialog = new Dialog(context, R.style.CommonDialog);
		
		LayoutInflater layoutInflater =
				dialog.getLayoutInflater();

		View view = layoutInflater.inflate(R.layout.dialog_welcome, null);
		TextView tv = (TextView)view.findViewById(R.id.commondialog_tipmsg);
		// The hrefs yinsi, xieyi and yinsi_ertong match the keys handled in attachLinkHandler.
		tv.setText(buildLinkedText("欢迎您使用 [小学语文课堂]！<br>"
				+ "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，我们依据最新法律法规要求，通过<a  href='yinsi'>《隐私政策》</a>、<a  style=\"color:#337FE5;\" href='xieyi'>《用户协议》</a>和<a  style=\"color:#337FE5;\" href='yinsi_ertong'>《儿童隐私政策》</a>向您明确信息收集、使用规则，并经您确认同意。"));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		Button button = (Button)view.findViewById(R.id.commondialog_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notifies the listener but leaves the dialog showing; closing it is up to the
				// listener.
				if(listener!=null)
					listener.onClose();
			}
		});
		
		button = (Button)view.findViewById(R.id.commondialog_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				onAccept(dialog);
			}
		});
		
		styleViews(view);
		
		dialog.setContentView(view);
    	// Back and outside taps can't close it, so only the two button handlers can end this
    	// dialog.
    	dialog.setCancelable(false);
		dialog.show();
	}
}
