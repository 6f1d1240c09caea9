package com.ixbero.xiuyixiu.kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel that the listeners beside it name. No screen uses a wheel, so it draws nothing.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
