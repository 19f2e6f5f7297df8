package app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.challenge.ui.ChallengeRegistry;
import app.challenge.ui.ChallengeState;
import app.challenge.ui.StateProvider;

import com.alrovan.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientTextChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientWebChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.SDKToolbarLayout;
import com.alrovan.ipworks3ds.sdk.customization.ButtonCustomization;
import com.alrovan.ipworks3ds.sdk.customization.Customization;
import com.alrovan.ipworks3ds.sdk.customization.LabelCustomization;
import com.alrovan.ipworks3ds.sdk.customization.TextBoxCustomization;
import com.alrovan.ipworks3ds.sdk.customization.UiCustomization;

/**
 * The SDK's string literals and its UI helpers.
 * <p>
 * The literal methods take a literal and a number, in either order, and give back the literal
 * as it is: the text the code was written with stays as it stands in the code.
 */
public class StringDecoder {

    public static String decode(int key, String text) {
        return text;
    }

    public static String decode(String text, int key) {
        return text;
    }

    public static String decodeByKey(int key, String text) {
        return text;
    }

    public static String decodeFrom(String text, int key) {
        return text;
    }

    public static String decodeIndexed(int key, String text) {
        return text;
    }

    public static String decodeString(int key, String text) {
        return text;
    }

    public static String decodeString(String text, int key) {
        return text;
    }

    public static String decodeText(String text, int key) {
        return text;
    }

    public static String decodeWithKey(int key, String text) {
        return text;
    }

    /**
     * Parses a colour such as "#RRGGBB" or "#AARRGGBB"; null when there is none or it does not parse.
     */
    public static Integer parseColor(String color) {
        if (color == null || color.length() == 0) {
            return null;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Applies a customization's text colour, font and size to a view.
     */
    public static void applyText(String color, String fontName, int fontSize, TextView view) {
        Integer textColor = parseColor(color);
        if (textColor != null) {
            view.setTextColor(textColor);
        }
        if (fontName != null && fontName.length() > 0) {
            view.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        }
        if (fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
    }

    public static void applyHeadingCustomization(LabelCustomization customization, TextView view) {
        if (customization != null) {
            applyText(customization.getHeadingTextColor(), customization.getHeadingTextFontName(),
                    customization.getHeadingTextFontSize(), view);
        }
    }

    public static void applyLabelCustomization(LabelCustomization customization, TextView view, UiCustomization.LabelType type) {
        if (customization == null) {
            return;
        }
        applyCustomization(customization, view);
        Integer background = parseColor(customization.getBackgroundColor(type));
        if (background != null) {
            view.setBackgroundColor(background);
        }
    }

    public static void applyButtonCustomization(ButtonCustomization customization, Button button) {
        if (customization == null) {
            return;
        }
        applyCustomization(customization, button);
        Integer background = parseColor(customization.getBackgroundColor());
        if (background != null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(background);
            shape.setCornerRadius(customization.getCornerRadius());
            button.setBackground(shape);
        }
    }

    public static void applyTextBoxCustomization(TextBoxCustomization customization, EditText editText) {
        if (customization == null) {
            return;
        }
        applyCustomization(customization, editText);
        Integer border = parseColor(customization.getBorderColor());
        if (border != null || customization.getBorderWidth() > 0 || customization.getCornerRadius() > 0) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.WHITE);
            shape.setStroke(customization.getBorderWidth(), border == null ? Color.GRAY : border);
            shape.setCornerRadius(customization.getCornerRadius());
            editText.setBackground(shape);
        }
    }

    public static void applyCustomization(Customization customization, TextView view) {
        applyText(customization.getTextColor(), customization.getTextFontName(), customization.getTextFontSize(), view);
    }

    /**
     * Sets up the toolbar of a challenge screen whose layout the window has just been given:
     * its cancel button becomes the one the screen binds.
     */
    public static void applyToolbar(Window window, Intent intent) {
        SDKToolbarLayout toolbar = findToolbar(window.getDecorView());
        if (toolbar != null) {
            toolbar.makeCurrent();
        }
    }

    public static SDKToolbarLayout findToolbar(View view) {
        if (view instanceof SDKToolbarLayout) {
            return (SDKToolbarLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SDKToolbarLayout toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    /**
     * The intent that starts the screen for the current challenge's UI type.
     */
    public static Intent createChallengeIntent(AppCompatActivity activity) {
        Class<?> screen;
        ChallengeState state = StateProvider.getCurrentState();
        if (state == ChallengeState.SINGLE_SELECT) {
            screen = ClientSingleSelectorChallengeListener.class;
        } else if (state == ChallengeState.MULTI_SELECT) {
            screen = ClientMultiSelectChallengeListener.class;
        } else if (state == ChallengeState.OOB) {
            screen = ClientOutOfBandChallengeListener.class;
        } else if (state == ChallengeState.HTML) {
            screen = ClientWebChallengeListener.class;
        } else {
            screen = ClientTextChallengeListener.class;
        }
        return new Intent(activity, screen);
    }

    /**
     * A one-line description of an error: its message, or its type when it has none.
     */
    public static String describeError(Throwable error) {
        String message = error.getMessage();
        return message == null || message.length() == 0 ? error.getClass().getName() : message;
    }

    /**
     * Notes a touch that was dropped because another window covered the challenge screen.
     */
    public static void reportObscuredTouch() {
        ChallengeRegistry.instance.logMessage("Touch ignored: the challenge screen is obscured by another window.");
    }
}
