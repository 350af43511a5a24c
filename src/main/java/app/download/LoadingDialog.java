/*
 * Shows a cancelable, centered loading dialog built from a fixed style and layout by the static
 * create factory, which also records the new instance in a static field. setMessage fills the text
 * view if the layout has one and returns the dialog for chaining. On any focus change, gaining or
 * losing, the image view's background is started as a frame animation, but only once create has
 * run at least once.
 */
package app.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.primary.R;

public class LoadingDialog extends Dialog {
	/**
	 * The static field holds the most recently created dialog. setMessage and focus handling act
	 * on this instance.
	 */
	private static LoadingDialog lastCreated;

	private Context context = null;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog create(Context context) {
		lastCreated = new LoadingDialog(context, R.style.dialog_style1);
		lastCreated.setContentView(R.layout.dialog_request);
		lastCreated.getWindow().getAttributes().gravity = Gravity.CENTER;
		lastCreated.setCancelable(true);
		return lastCreated;
	}

	public LoadingDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.request_text_id);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (lastCreated == null) {
			return;
		}

		// The image view's background must be an AnimationDrawable, or the cast throws.
		ImageView imageView = (ImageView) findViewById(R.id.image_id);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

}
