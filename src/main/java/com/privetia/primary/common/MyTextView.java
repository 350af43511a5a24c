/*
 * Text view that spreads its characters apart. setText stores the raw text, and applySpacing then
 * shows a copy with a narrowed non-breaking space between each pair of characters. getText returns
 * the raw text, not the spaced copy.
 */
package com.privetia.primary.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	private CharSequence text;
	private float spacing ;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = 5f;
		// Reapplies the spacing with 5f to any text the super constructor already passed through
		// setText while spacing was still 0.
		applySpacing();
	}

	private void applySpacing() {
		if (text == null)
			return;

		StringBuilder textBuilder = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			textBuilder.append(text.charAt(i));
			i++;
			if (i < text.length()) {
				// Add non-breaking space.
				textBuilder.append("\u00A0");
			}
		}

		SpannableString finalText = new SpannableString(
				textBuilder.toString());
		int textLength = textBuilder.toString().length();
		if (textLength > 1) {
			for (i = 1; i < textBuilder.toString().length(); i += 2) {
				finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		super.setText(finalText, BufferType.SPANNABLE);
	}

	public float getSpacing() {
		return this.spacing;
	}

	@Override
	public CharSequence getText() {
		return this.text;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
		applySpacing();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		this.text = text;
		applySpacing();
	}
}
