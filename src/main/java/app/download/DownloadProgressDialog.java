/*
 * Wraps a non-cancelable dialog holding a horizontal progress bar, a size label, a percent label
 * and a message line. The constructor picks the font from a stored preference and inflates the
 * layout through the context cast to Activity, so it must be given an Activity. setMax should run
 * before updateProgress, which derives both labels from the stored maximum and closes the dialog
 * once progress equals it.
 */
package app.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privetia.primary.R;

import java.text.DecimalFormat;

/**
 * 显示下载过程中的进度条
 */
public class DownloadProgressDialog {
	private Dialog dialog;
	private ProgressBar progressBar;
	private TextView sizeText;
	private TextView percentText;
	private TextView messageText;
	private Context context;
	private Typeface typeface;
	private int maxValue;

	public DownloadProgressDialog(Context context, boolean nightMode) {
		this.context = context;

		// Style 1 loads a bundled font; any other value leaves null, which keeps the default
		// typeface.
		int iFontStyle = PrefsHelper.getFontType(context);
		switch (iFontStyle) {
		case 1:
			typeface = Typeface.createFromAsset(this.context.getAssets(), "font/stkaiti.ttf");
			break;
		default:
			typeface = null;
			break;
		}

		buildView(nightMode);
	}

	private void buildView(boolean nightMode) {
		LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
		View view = inflater.inflate(R.layout.progress_custom_dialog, null);
		dialog = new Dialog(context, R.style.Theme_dialog);

		sizeText = (TextView) view.findViewById(R.id.privetia_size_text);
		percentText = (TextView) view.findViewById(R.id.privetia_percent_text);
		messageText = (TextView) view.findViewById(R.id.message_view);

		// 进度条
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar_horizontal);
		
		View bkgLayout = view.findViewById(R.id.bkg_layout);
		
		// nightMode selects the red background, otherwise yellow.
		bkgLayout.setBackgroundColor(nightMode ? context.getResources().getColor(R.color.red) : context.getResources().getColor(R.color.yellow));

		messageText.setTypeface(typeface);
		sizeText.setTypeface(typeface);
		percentText.setTypeface(typeface);

		// 设置收尾
		dialog.setContentView(view);
		dialog.setCancelable(false);
	}

	public void dismiss() {
		dialog.cancel();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void setMax(int max) {
		maxValue = max;
		progressBar.setMax(max);
	}

	public void updateProgress(int progress) {
		// While the maximum is still 0, updateProgress(0) takes this branch and only closes the
		// dialog.
		if (progress == maxValue) {
			dismiss();
		} else {
			progressBar.setProgress(progress);

			DecimalFormat df = new DecimalFormat("0.0");
			// Example: 1572864 of 3145728 bytes shows "1.5/3.0M" and "50%".
			String current = df.format(progress / 1024.00f / 1024.00f);
			String max = df.format(maxValue / 1024.00f / 1024.00f) + "M";
			String currentMax = current + "/" + max;
			sizeText.setText(currentMax);
			
			int percent = (int) ((float) progress / maxValue * 100f) ;
			String percentStr = percent + "%";
			percentText.setText(percentStr);
		}
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	public void show() {
		dialog.show();
	}
}
