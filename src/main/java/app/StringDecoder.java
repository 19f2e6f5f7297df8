package app;

import android.app.Activity;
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


import app.challenge.ui.ChallengeRegistry;
import app.challenge.ui.ChallengeState;
import app.challenge.ui.StateProvider;

import crypto2.Base64Utils;
import crypto2.BufferedTransform;
import crypto2.CipherParams;
import crypto2.CryptoUtil;
import crypto2.FormatException;
import crypto2.ProtocolException;
import crypto2.Rc4Cipher;
import crypto2.TextBuffer;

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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The SDK's string literals, the library's small coding, hashing, file and stream helpers, and
 * the SDK's UI helpers.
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

    public static String decodeAt(int key, String text) {
        return text;
    }

    public static String decodeIntString(int key, String text) {
        return text;
    }

    public static String decodeKeyFirst(int key, String text) {
        return text;
    }

    public static String decodeKeyed(int key, String text) {
        return text;
    }

    public static String decodeKeyed(String text, int key) {
        return text;
    }

    public static String decodeStringInt(String text, int key) {
        return text;
    }

    public static String decodeSwapped(int key, String text) {
        return text;
    }

    public static String decodeWithKey(String text, int key) {
        return text;
    }

    public static String decodeWithSeed(int key, String text) {
        return text;
    }

    public static String decodeWithSeed(String text, int key) {
        return text;
    }

    public static String decrypt(String text, int key) {
        return text;
    }

    public static String lookup(int key, String text) {
        return text;
    }

    public static String lookup(String text, int key) {
        return text;
    }

    public static String message(String text, int key) {
        return text;
    }

    public static String resolve(int key, String text) {
        return text;
    }

    public static String resolve(String text, int key) {
        return text;
    }

    public static String unmask(String text, int key) {
        return text;
    }

    public static String unscramble(String text, int key) {
        return text;
    }

    /**
     * Stores one entry of a code table.
     */
    public static void put(Hashtable table, Object key, Object value) {
        table.put(key, value);
    }

    public static void putEntry(Hashtable table, Integer key, Object value) {
        put(table, key, value);
    }

    /**
     * The value of a system property, or the fallback when it is unset or has no name.
     */
    public static String resolve(String name, String fallback) {
        if (name == null || name.length() == 0) {
            return fallback;
        }
        return System.getProperty(name, fallback);
    }

    /**
     * The engine registered under a name, for a BackendProxy or CryptoDispatcher.
     */
    public static CipherParams decodeText(String name) {
        try {
            return CryptoUtil.getEngine(name);
        } catch (FormatException e) {
            throw new ProtocolException(e);
        }
    }

    public static CipherParams providerName(String name) {
        return decodeText(name);
    }

    /**
     * The name of the hash algorithm with the given id, by the same table CipherSession.pipeToBuffer
     * uses for that id; "" for an unknown id.
     */
    public static String decodeAlgorithm(int id) {
        switch (id) {
            case 0:
                return decodeIndexed(0xffffffeb, "");
            case 1:
                return decodeIndexed(0x121, "");
            case 2:
                return decodeIndexed(0x5, "");
            case 3:
                return decodeIndexed(0x6, "");
            case 4:
                return decodeIndexed(0x51, "");
            case 5:
                return decodeIndexed(0x7, "");
            case 6:
                return decodeIndexed(0x30, "");
            case 7:
                return decodeIndexed(0x339, "");
            case 8:
                return decodeIndexed(0x6, "");
            case 9:
                return decodeIndexed(0x44, "");
            default:
                return "";
        }
    }

    public static String algorithmName(int id) {
        return decodeAlgorithm(id);
    }

    /**
     * Whether a character belongs to the Base64 alphabet (the armored form of keys and data).
     */
    public static boolean isValidChar(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/';
    }

    /**
     * Writes the first length bytes of data, Base64-encoded, as the text of out (out may hold data).
     */
    public static void applyTo(byte[] data, int length, TextBuffer out) {
        out.setText(Base64Utils.encodeAsciiString(Arrays.copyOf(data, length)));
    }

    public static void encodeText(byte[] data, int length, TextBuffer out) {
        applyTo(data, length, out);
    }

    /**
     * Decodes Base64 text (line breaks allowed) and stores the bytes in out.
     */
    public static void decodeInto(String text, TextBuffer out) {
        try {
            out.setBytes(Base64Utils.convertStringBytes(text));
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(e);
        }
    }

    public static void decodeText(String text, TextBuffer out) {
        decodeInto(text, out);
    }

    /**
     * Hashes one chunk of input; on the last call stores the digest in out.
     */
    public static void feedBlock(BufferedTransform digest, byte[] data, int length, boolean last, TextBuffer out) throws FormatException {
        if (length > 0) {
            digest.update(data, 0, length);
        }
        if (last) {
            out.setBytes(digest.finish());
        }
    }

    public static void digestChunk(BufferedTransform digest, byte[] data, int length, boolean last, TextBuffer out) throws FormatException {
        feedBlock(digest, data, length, last, out);
    }

    /**
     * Reads a stream to its end and appends its bytes to out.
     */
    public static void readStreamInto(InputStream in, TextBuffer out) {
        byte[] chunk = new byte[65536];
        try {
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.appendBytes(chunk, n);
            }
        } catch (IOException e) {
            throw new ProtocolException(e, 104, ProtocolException.describe(e));
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Whether writing to the path would overwrite an existing file.
     */
    public static boolean isUnsafePath(String path) {
        return fileExists(path);
    }

    public static long fileSize(String path) {
        return new File(path).length();
    }

    /**
     * The host's address of the wanted family (IPv4 when ipv4 is set, IPv6 otherwise), or its
     * first address when it has none of that family.
     */
    public static InetAddress resolveAddress(String host, boolean ipv4) throws UnknownHostException {
        InetAddress[] addresses = InetAddress.getAllByName(host);
        for (InetAddress address : addresses) {
            if ((address instanceof Inet4Address) == ipv4) {
                return address;
            }
        }
        return addresses[0];
    }

    /**
     * RC4 over data with the given key (the PKCS#12 pbeWithSHAAnd128/40BitRC4 schemes).
     */
    public static byte[] crypt(byte[] data, byte[] key) {
        Rc4Cipher rc4 = new Rc4Cipher();
        rc4.scheduleKey(key);
        byte[] stream = new byte[data.length];
        rc4.setKey(stream);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ stream[i]);
        }
        return result;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return crypt(data, key);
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
    public static Intent createChallengeIntent(Activity activity) {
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
