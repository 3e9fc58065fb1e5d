/*
 * ProgressBar forced to the horizontal style attribute and to indeterminate mode in its XML
 * constructor.
 */
package com.valletia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平的不确定进度条
 */
public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(true);
	}
}
