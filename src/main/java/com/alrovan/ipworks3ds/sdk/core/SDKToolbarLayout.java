package com.alrovan.ipworks3ds.sdk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The toolbar of the challenge screens, holding the cancel button.
 */
public class SDKToolbarLayout extends LinearLayout {
    private static WeakReference<View> currentCancelButton = new WeakReference<View>(null);
    private final TextView cancelButton;

    public SDKToolbarLayout(Context context) {
        this(context, null);
    }

    public SDKToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

        cancelButton = new TextView(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setClickable(true);
        addView(cancelButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        makeCurrent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        makeCurrent();
    }

    /**
     * Makes this toolbar's cancel button the one getCancelButton() returns.
     */
    public final void makeCurrent() {
        currentCancelButton = new WeakReference<View>(cancelButton);
    }

    /**
     * @return the cancel button of the toolbar most recently created, attached or made current, or null if there is none
     */
    public static View getCancelButton() {
        return currentCancelButton.get();
    }
}
