/*
 * Provides a non-cancelable spinner dialog with an optional logo layout and a minimum on-screen
 * time. configure has to run before the dialog is first shown, because onCreate reads
 * customLayout, whiteBoxEnabled and logoName to choose and fill its layout. show records when the
 * dialog appeared, and dismiss waits until minimumDisplayMillis has passed since that time. When
 * displayEnabled is false, show and dismiss both do nothing.
 */
package app.challenge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvarex.R;

import app.StringDecoder;

public class LoadingDialog extends ProgressDialog {

    public Activity hostActivity;
    /**
     * Zero means dismiss does not wait; the value is set through setMinDisplaySeconds.
     */
    public int minimumDisplayMillis = 0;
    /**
     * Wall-clock milliseconds at the last show, reset to 0 on dismiss.
     */
    public long shownAtMillis;
    /**
     * Stops a second show from displaying the dialog again before dismiss clears this flag.
     */
    public boolean showing = false;
    /**
     * When false, onCreate clears the window's dim flag.
     */
    public boolean dimBackground = true;
    public boolean customLayout = false;
    public boolean whiteBoxEnabled = false;
    public boolean displayEnabled = true;
    public String logoName = null;

    public LoadingDialog(Activity context) {
        super(context);
        hostActivity = context;
        setCancelable(false);
        setProgressStyle(STYLE_SPINNER);
        setIndeterminate(true);
    }

    public void configure(boolean displayEnabled, boolean whiteBoxEnabled, String logoName) {
        if(!Boolean.parseBoolean("")) {
            this.displayEnabled = displayEnabled;
            this.whiteBoxEnabled = whiteBoxEnabled;
            this.logoName = logoName;
        }
        this.customLayout = true;
    }

    public void setMinDisplaySeconds(int minDisplaySeconds) {
        // Applied only when the registry config has cachingEnabled set, and otherwise the previous
        // value stays. For example, 3 seconds becomes 3000 ms.
        if (ChallengeRegistry.instance.config.cachingEnabled) this.minimumDisplayMillis = minDisplaySeconds * 1000;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        if (!dimBackground){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The custom layout puts a logo inside a box, and the box background is made fully
        // transparent unless whiteBoxEnabled is set.
        if (customLayout){
            setContentView(R.layout.nsoftware_prograss_bar_areq);
            ConstraintLayout consLayout = getWindow().findViewById(R.id.white_box);
            if(!whiteBoxEnabled) consLayout.setBackgroundColor(Color.argb(0,0,0,0));

            int resId = 0;
            // The drawable name is a fixed prefix plus the lowercased logoName, looked up in the
            // app's package. getIdentifier returns 0 when nothing matches.
            if (logoName != null && !Boolean.parseBoolean("")) {
                resId = ChallengeRegistry.instance.context.getResources().getIdentifier(
                        StringDecoder.decode(1749, "") + logoName.toLowerCase(),
                        StringDecoder.decode(6, ""),
                        ChallengeRegistry.instance.context.getPackageName());
            }
            ImageView logo = (ImageView) getWindow().findViewById(R.id.ds_logo);
            // If no logo is found, the view is removed from the box instead of being left empty.
            if (resId > 0) {
                logo.setImageResource(resId);
            } else {
                consLayout.removeView(logo);
            }
        }
        else{
            setContentView(R.layout.nsoftware_prograss_bar_creq);
        }

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tinting happens only when the chosen layout has a progressBar view.
        if (progressBar != null) {
            int color;
            Integer challengeProgressBarColor = StringDecoder.parseColor(
                    ChallengeRegistry.instance.config.tertiaryValue);

            if (challengeProgressBarColor != null) {
                // Use the configured progress bar color when one is set
                color = challengeProgressBarColor;
            } else {
                // Otherwise fall back to the theme's primary color, which the intent may override
                TypedValue typedValue = new TypedValue();
                TypedArray a = hostActivity.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary});
                // Falls back to 0 when the attribute is not set.
                color = a.getColor(0, 0);
                a.recycle();

                Intent intent = hostActivity.getIntent();
                if (intent != null) {
                    // An intent extra, when present, overrides the theme color.
                    color = intent.getIntExtra(StringDecoder.decode(3, ""), color);
                }
            }

            // API 21 and later tint through a color state list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
            }
            else{
                // For SDK versions less than 21
                progressBar.setIndeterminate(true);
                Drawable drawable = progressBar.getIndeterminateDrawable();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void show() {
        if (displayEnabled && !showing){
            showing = true;
            shownAtMillis = 0 + System.currentTimeMillis();
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // With display disabled, the dialog was never shown, and dismiss returns without touching
        // it.
        if (!displayEnabled){
            return;
        }
        showing = false;

        if (minimumDisplayMillis > 0){
            // Keep the dialog visible for at least the minimum display time
            try {
                // Polls every 200 ms on the calling thread. With a 3000 ms minimum and a dismiss
                // 1000 ms after show, it waits about 2000 ms more. An interrupt ends the wait
                // early, and the dialog is still dismissed.
                while ((0 + System.currentTimeMillis()) - shownAtMillis < minimumDisplayMillis){
                    Thread.sleep(200);
                }
            } catch (InterruptedException ignored) { }
        }
        shownAtMillis = 0;
        super.dismiss();
    }
}
