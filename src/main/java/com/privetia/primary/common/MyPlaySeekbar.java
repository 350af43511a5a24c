package com.privetia.primary.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The players' progress bar. The players only set its maximum and progress (in ms) and show or
 * hide it.
 */
public class MyPlaySeekbar extends SeekBar {

	/**
	 * Only the constructor that layout inflation uses is provided.
	 */
	public MyPlaySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
