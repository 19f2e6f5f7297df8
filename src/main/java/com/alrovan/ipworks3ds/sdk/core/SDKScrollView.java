/*
 * Passes all four standard constructors through to ScrollView. Touch filtering is then overridden:
 * an event flagged FLAG_WINDOW_IS_OBSCURED is reported through StringDecoder.reportObscuredTouch
 * and rejected. Every other event goes to ScrollView's own filter.
 */
package com.alrovan.ipworks3ds.sdk.core;

import app.StringDecoder;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

/**
 * A ScrollView that drops touches while its window is obscured
 **/
public class SDKScrollView extends ScrollView {
	public SDKScrollView(Context context) {
		super(context);
	}

	public SDKScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SDKScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This constructor form exists only from API 21.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public SDKScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onFilterTouchEventForSecurity(MotionEvent event) {
		// Tests the single obscured bit in the event flags, so other flags on the event do not
		// affect the check.
		if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == MotionEvent.FLAG_WINDOW_IS_OBSCURED) {
			StringDecoder.reportObscuredTouch();
			// Returning false makes the view discard the event instead of dispatching it.
			return false;
		} else {
			return super.onFilterTouchEventForSecurity(event);
		}
	}
}
