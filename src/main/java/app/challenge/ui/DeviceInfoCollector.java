/*
 * Builds a flat list of ConfigEntry key/value records describing the device, the app and their
 * settings, for callers that pass in a Context and optional Warning objects. collectDeviceInfo
 * checks the context, builds the lower-cased filter list from the config once, runs
 * addDeviceDetails and then appends one entry per warning. addDeviceDetails queries the display,
 * Bluetooth, telephony, Wi-Fi, build constants, system and secure settings, location and the
 * package manager, and hands every value to a typed add helper. Each add helper funnels into
 * addEntry, which swaps in a placeholder value when the key matches a filter or the value is null
 * or empty. Keys and fallback texts all come from StringDecoder, and entries appear in the list in
 * the order the calls are made.
 */
package app.challenge.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.StringDecoder;
import app.license.ConfigEntry;

import com.alrovan.ipworks3ds.sdk.Warning;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * A class that is responsible for collecting device info.
 */
public class DeviceInfoCollector {

    /**
     * Required by every query; collectDeviceInfo rejects a null context before any collection
     * starts, but addDeviceDetails and the other add methods read it without a check.
     */
    public Context context;
    /**
     * Read only when the filter list is first built; if it is null then, no filtering applies for
     * that call and the build is tried again on the next call.
     */
    public ConfigSettings config;
    /**
     * Reported unchanged as one of the app entries, so an empty or null name becomes the
     * placeholder value through addEntry.
     */
    public String appName = "";
    public String appVersion = "";
    /**
     * Keys whose lower-cased form is in this list get a placeholder value instead of the real one.
     * It is built once and then kept, so later changes to config.relatedGroupNames are not seen; a
     * list assigned directly must already be lower-case because isFiltered lowers only the key.
     */
    public ArrayList<String> lowerCaseFilters;

    /**
     * Initializes a new instance of the DeviceInfoCollector class.
     * It receives an application context to get access to the app environment.
     * @param context The application context
     * @param config The object containing all the config data
     * @param appName The name of the app
     * @param appVersion The version of the app
     */   
    public DeviceInfoCollector(Context context, ConfigSettings config, String appName, String appVersion) {
        // The constructor only stores the arguments; no query runs until collectDeviceInfo or
        // addDeviceDetails is called.
        this.context = context;
        this.config = config;
        this.appName = appName;
        this.appVersion = appVersion;
    }

    /**
     * Uses the app context to query information about the device.
     * Returns the device info as a list of ConfigEntry objects.
     * The given warnings are appended as entries carrying their IDs.
     * @return The device data as a list of ConfigEntry objects.
     */
    public List<ConfigEntry> collectDeviceInfo(List<Warning> warnings) {
        // Checked here because addDeviceDetails dereferences the context on its first line and
        // would otherwise fail with a NullPointerException instead of InvalidInputException.
        if (context == null)
            throw new InvalidInputException(StringDecoder.decodeByKey(43, ""));

        // A new list per call, so entries from earlier calls are never mixed in.
        List<ConfigEntry> entries = new ArrayList<ConfigEntry>();

        // The filter list is built before addDeviceDetails runs, because addEntry consults
        // isFiltered for every checked value and would otherwise filter nothing.
        if ((lowerCaseFilters == null)
                     && (config != null)) {
            lowerCaseFilters = new ArrayList<String>();
            // A duplicate group name simply adds a duplicate entry; isFiltered only tests
            // membership, so duplicates change nothing.
            for (String filter : config.relatedGroupNames)
                lowerCaseFilters.add(filter.toLowerCase());
        }

        // Device entries always come first in the list; the warning entries are appended after
        // them.
        addDeviceDetails(entries);

        // A null warnings list is treated the same as an empty one.
        if (warnings != null) {
            for (Warning warning : warnings) {
                // Warning entries are built directly rather than through addEntry, so they are
                // never filtered or given a placeholder value and carry a null value with the
                // fixed codes 2 and 3.
                ConfigEntry warnEntry = new ConfigEntry(warning.getID(), null, 2, 3);
                entries.add(warnEntry);
            }
        }

        return entries;
    }

    /**
     * Retrieves the IP address of the device.
     * @param useIPv4 true to return IPv4 address, false to return IPv6 address
     * @return A string representation of the IP address
     */
    public static String getIpAddress(boolean useIPv4) {
        // Any exception while listing interfaces or addresses is swallowed and the method falls
        // through to the empty-string result.
        try {
            // Interfaces and their addresses are walked in the order the platform returns them,
            // and the first non-loopback address of the requested family wins.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            // Addresses of the other family are skipped and the search goes on, so
                            // a device with only IPv6 addresses yields the empty string when IPv4
                            // is requested.
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example "fe80::1a2b%wlan0" has its suffix after the percent
                                // sign removed and becomes "FE80::1A2B"; an address without a
                                // percent sign is only upper-cased.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { }
        // Reached when no matching address exists or an exception occurred, so callers cannot tell
        // the two cases apart.
        return "";
    }

    /**
     * Loads a class via reflection, calls one of its static methods with the context
     * and returns the string result of a method on the returned object.
     * @param context The app context.
     * @return The reflected string value, or null if it could not be read.
     */
    public static String getReflectedValue(Context context) {
        try {
            // Class.forName throws when the class is absent, which lands in the catch block and
            // returns null.
            Class<?> c = Class.forName(StringDecoder.decode("", 6));
            if (c == null)
                return null;

            // The method is looked up with a single Context parameter and invoked with a null
            // receiver, so it must be a public static method taking exactly a Context.
            Method m = c.getMethod(StringDecoder.decode("", -18), new Class[] { Context.class });
            Object instance = m.invoke(null, context);
            if (instance == null)
                return null;

            Class<?> clazz = instance.getClass();
            // getDeclaredMethod looks only at methods declared on the runtime class of the
            // returned object, not inherited ones; a lookup failure, an access failure or a
            // non-String result all end in the catch block.
            Method getter = clazz.getDeclaredMethod(StringDecoder.decode("", -54 - -21));
            return (String)getter.invoke(instance);

        } catch (Exception ex) { }
        // Null tells addDeviceDetails to record an unavailable entry instead of a value.
        return null;
    }

    /**
     * Returns true only when the permission is granted to this process; API 23 and above use
     * checkSelfPermission, older versions check the current pid and uid explicitly.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads a flag from the secure settings, falling back to the system settings.
     * @param context The app context.
     * @return True if the flag is set, else false
     */
    public static boolean isSecureOrSystemFlagSet(Context context) {
        // Stays 0, and so reports false, when neither settings table holds the value.
        int enabled = 0;
        try {
            // The two-argument getInt has no default and throws SettingNotFoundException when the
            // key is absent, which is what triggers the fallback below.
            enabled = Settings.Secure.getInt(context.getContentResolver(), StringDecoder.decode("", 466 / 120));
        } catch (Settings.SettingNotFoundException e) {
            StringDecoder.decode("", 2655);
            try {
                // The system-table lookup passes 0 as the default, so a missing key there reads as
                // false instead of throwing; other exceptions are swallowed with the same result.
                enabled = Settings.System.getInt(context.getContentResolver(), StringDecoder.decode("", 36 + 79), 0);
            } catch (Exception ex) { }
        }
        // Any non-zero stored value counts as set, not only 1.
        return enabled != 0;
    }

    /**
     * Gets the name of the Android OS version code.
     * @return The name of the OS version code.
     */
    public static String getVersionCodeName() {
        // Returned unchanged when no VERSION_CODES constant equals the running SDK level, for
        // example on a preview build newer than the constants.
        String version = StringDecoder.decode("", 1101 / 241);
        // getFields returns only public fields, including any inherited ones.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            try {
                // Static fields ignore the object argument; fields that are not int-compatible
                // throw and are skipped by the continue.
                fieldValue = field.getInt(Build.VERSION_CODES.class);
            } catch (Exception ex) {
                continue;
            }

            // The loop does not stop at a match, so if several constants share the SDK value the
            // one met last in reflection order is returned.
            if (fieldValue == Build.VERSION.SDK_INT)
                version = fieldName;
        }
        return version;
    }

    /**
     * Gets the string representation of a secure field setting.
     * @param context The app context.
     * @param key The setting id.
     * @return The string value of the setting.
     */
    public static String getSecureSetting(Context context, String key) {
        // Returns whatever Settings.Secure holds for the key, null when it is absent; addString
        // then turns null into the placeholder value.
        return Settings.Secure.getString(context.getContentResolver(), key);
    }

    /**
     * Gets the boolean representation of a system setting.
     * @param context The app context.
     * @param key The setting id.
     * @return The boolean value of the setting.
     */
    public static boolean getSystemSettingBoolean(Context context, String key) {
        // A missing key reads as 0 and therefore false, and any non-zero value is true.
        int value = Settings.System.getInt(context.getContentResolver(), key, 0);
        return value != 0;
    }

    /**
     * Gets the integer representation of a system setting.
     * @param context The app context.
     * @param key The setting id.
     * @return The int value of the setting.
     */
    public static int getSystemSettingInt(Context context, String key) {
        // A missing key reads as 0, indistinguishable from a stored 0.
        return Settings.System.getInt(context.getContentResolver(), key, 0);
    }

    /**
     * Gets the float representation of a system setting.
     * @param context The app context.
     * @param key The setting id.
     * @return The float value of the setting.
     */
    public static float getSystemSettingFloat(Context context, String key) {
        // A missing key reads as 0.0, indistinguishable from a stored zero.
        return Settings.System.getFloat(context.getContentResolver(), key, 0);
    }

    /**
     * Gets the string representation of a system setting.
     * @param context The app context.
     * @param key The setting id.
     * @return The string value of the setting.
     */
    public static String getSystemSettingString(Context context, String key) {
        // Null when the key is absent; addString turns that into the placeholder value.
        return Settings.System.getString(context.getContentResolver(), key);
    }

    /**
     * Converts the given list of string values into a single delimited string.
     * @param items The string list.
     * @return A single string containing the list values, or null for a null or empty list.
     */
    public static String joinList(List<String> items) {
        // Null is returned for a null or empty list, and addStringList passes that on to addEntry,
        // which records the placeholder instead.
        String result = null;

        if ((items != null)
                && (items.size() != 0)) {

            result = "";

            for (String item : items) {
                // A null or empty item is replaced with a fixed StringDecoder value so every list
                // element still contributes text.
                if (item == null || item.length() == 0)
                    item = StringDecoder.decode("", 183);
                // The separator step is skipped until the accumulated text is longer than one
                // character.
                if (result.length() > 1)
                    result = result + "";
                result = result + "" + item + "";
            }

            result = result + "";
        }
        return result;
    }

    /**
     * Collects all the device info.
     * @param entries The list of ConfigEntry objects that will contain the collected info.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final void addDeviceDetails(List<ConfigEntry> entries) {

        // If no WindowManager is returned, metrics keeps its default zero fields and the display
        // entries below report zeros rather than failing.
        WindowManager windowManager = (WindowManager) context.getSystemService(StringDecoder.decodeByKey(4, ""));
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);

        PackageManager packageManager = context.getPackageManager();

        // The Bluetooth manager is only requested when the permission check passes, so without it
        // every Bluetooth entry below is reported as unavailable.
        BluetoothManager btManager = null;
        if (hasPermission(context, StringDecoder.decodeByKey(29 * 31, "")))
            btManager = (BluetoothManager) context.getSystemService(StringDecoder.decodeByKey(172, ""));

        // The adapter can also be null on hardware without Bluetooth, which takes the same
        // unavailable paths.
        BluetoothAdapter bluetoothAdapter = btManager == null ? null : btManager.getAdapter();

        // The fourth argument 0 is neither 1 nor 2, so addEntry stores this value without the
        // filter and emptiness checks.
        addString(entries, StringDecoder.decodeByKey(8, ""), StringDecoder.decodeByKey(-53, ""), 0);

        addString(entries, StringDecoder.decodeByKey(3, ""), StringDecoder.decodeByKey(163, ""));
        addString(entries, StringDecoder.decodeByKey(3, ""), Build.MODEL);
        addString(entries, StringDecoder.decodeByKey(205, ""), DeviceInfoCollector.getVersionCodeName());
        addString(entries, StringDecoder.decodeByKey(-30, ""), Build.VERSION.RELEASE);
        // Language and country are joined with a hyphen, for example "en" and "US" give "en-US";
        // an empty country gives "en-".
        addString(entries, StringDecoder.decodeByKey(94, ""), Locale.getDefault().getLanguage() + '-' + Locale.getDefault().getCountry());
        addString(entries, StringDecoder.decodeByKey(1, ""), TimeZone.getDefault().getDisplayName());

        // A null result from the reflective lookup is recorded as an unavailable entry rather than
        // an empty value.
        String reflectedValue = DeviceInfoCollector.getReflectedValue(context);
        if (reflectedValue == null)
            addUnavailable(entries, StringDecoder.decodeByKey(441, ""), StringDecoder.decodeByKey(140, ""));
        else
            addString(entries, StringDecoder.decodeByKey(3, ""), reflectedValue);

        // Width and height are concatenated into one string entry.
        addString(entries, StringDecoder.decodeByKey(3, ""), metrics.widthPixels + "" + metrics.heightPixels);

        // The adapter name is only read when an adapter was obtained above; otherwise a fixed
        // unavailable entry takes its place.
        if (bluetoothAdapter != null) {
            String str = bluetoothAdapter.getName();
            addString(entries, StringDecoder.decodeByKey(82, ""), str);
        } else
            addUnavailable(entries, StringDecoder.decodeByKey(3717, ""), StringDecoder.decodeByKey(148, ""));

        // Only the IPv4 lookup is reported here; an empty result turns into the placeholder value
        // inside addEntry.
        addString(entries, StringDecoder.decodeByKey(-86, ""), getIpAddress(true));
        addUnavailable(entries, StringDecoder.decodeByKey(425, ""), StringDecoder.decodeByKey(162, ""));
        addUnavailable(entries, StringDecoder.decodeByKey(5, ""), StringDecoder.decodeByKey(31, ""));

        addString(entries, StringDecoder.decodeByKey(105, ""), context.getPackageName());
        addString(entries, StringDecoder.decodeByKey(45, ""), appName);
        addString(entries, StringDecoder.decodeByKey(3363, ""), appVersion);

        TelephonyManager telephonyManager = null;
        // The telephony section below needs both this manager and the permission checked next; if
        // either is missing it falls to the else branch.
        telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decodeByKey(117, ""));

        if ((telephonyManager != null)
                && (hasPermission(context, StringDecoder.decodeByKey(89, "")))) {

            int phoneType = telephonyManager.getPhoneType();

            boolean isGsm = phoneType == TelephonyManager.PHONE_TYPE_GSM;

            // From API 29 these four identifiers are reported as unavailable without calling the
            // TelephonyManager getters; only older versions read them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                addUnavailable(entries, StringDecoder.decodeByKey(-19, ""), StringDecoder.decodeByKey(3, ""));
                addUnavailable(entries, StringDecoder.decodeByKey(95, ""), StringDecoder.decodeByKey(2537, ""));
                addUnavailable(entries, StringDecoder.decodeByKey(72, ""), StringDecoder.decodeByKey(1, ""));
                addUnavailable(entries, StringDecoder.decodeByKey(4, ""), StringDecoder.decodeByKey(3, ""));
            } else {
                addString(entries, StringDecoder.decodeByKey(-40, ""), telephonyManager.getDeviceId());
                addString(entries, StringDecoder.decodeByKey(4, ""), telephonyManager.getSubscriberId());
                addString(entries, StringDecoder.decodeByKey(159, ""), telephonyManager.getDeviceSoftwareVersion());
                addString(entries, StringDecoder.decodeByKey(30, ""), telephonyManager.getSimSerialNumber());
            }

            // GID level 1 is read only for GSM phones; other phone types get an unavailable entry.
            if (isGsm)
                addString(entries, StringDecoder.decodeByKey(-32, ""), telephonyManager.getGroupIdLevel1());
            else
                addUnavailable(entries, StringDecoder.decodeByKey(649, ""), StringDecoder.decodeByKey(4, ""));

            // Before API 29, an empty or null line number is replaced by the subscriber ID; from
            // API 29 the line number is reported as read, empty or not.
            String phoneNumber = telephonyManager.getLine1Number();
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    && ((phoneNumber == null)
                    || (phoneNumber.length() == 0)))
                phoneNumber = telephonyManager.getSubscriberId();
            addString(entries, StringDecoder.decodeByKey(2193, ""), phoneNumber);

            addString(entries, StringDecoder.decodeByKey(5, ""), telephonyManager.getMmsUAProfUrl());
            addString(entries, StringDecoder.decodeByKey(1173, ""), telephonyManager.getMmsUserAgent());
            addString(entries, StringDecoder.decodeByKey(77, ""), telephonyManager.getNetworkCountryIso());

            addString(entries, StringDecoder.decodeByKey(69, ""), telephonyManager.getNetworkOperator());
            addString(entries, StringDecoder.decodeByKey(-4, ""), telephonyManager.getNetworkOperatorName());
            addInt(entries, StringDecoder.decodeByKey(97, ""), telephonyManager.getNetworkType());

            // The phone count getter exists from API 23, so older versions record an unavailable
            // entry instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                addInt(entries, StringDecoder.decodeByKey(174, ""), telephonyManager.getPhoneCount());
            else
                addUnavailable(entries, StringDecoder.decodeByKey(525, ""), StringDecoder.decodeByKey(3249, ""));

            addInt(entries, StringDecoder.decodeByKey(133, ""), phoneType);

            addString(entries, StringDecoder.decodeByKey(6, ""), telephonyManager.getSimCountryIso());
            addString(entries, StringDecoder.decodeByKey(55, ""), telephonyManager.getSimOperator());
            addString(entries, StringDecoder.decodeByKey(225, ""), telephonyManager.getSimOperatorName());

            addInt(entries, StringDecoder.decodeByKey(13, ""), telephonyManager.getSimState());
            addString(entries, StringDecoder.decodeByKey(6, ""), telephonyManager.getVoiceMailAlphaTag());
            addString(entries, StringDecoder.decodeByKey(40, ""), telephonyManager.getVoiceMailNumber());
            addBoolean(entries, StringDecoder.decodeByKey(3, ""), telephonyManager.hasIccCard());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                addBoolean(entries, StringDecoder.decodeByKey(2745, ""), telephonyManager.isHearingAidCompatibilitySupported());
            else
                addUnavailable(entries, StringDecoder.decodeByKey(1197, ""), StringDecoder.decodeByKey(525, ""));

            addBoolean(entries, StringDecoder.decodeByKey(4, ""), telephonyManager.isNetworkRoaming());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                addBoolean(entries, StringDecoder.decodeByKey(-46, ""), telephonyManager.isSmsCapable());
            else
                addUnavailable(entries, StringDecoder.decodeByKey(693, ""), StringDecoder.decodeByKey(61, ""));

            // TTY support is read from TelecomManager on API 28 and above, from TelephonyManager
            // on API 23 to 27, and reported unavailable below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(StringDecoder.decodeByKey(5, ""));
                if (telecomManager == null) {
                    addUnavailable(entries, StringDecoder.decodeByKey(-51, ""), StringDecoder.decodeByKey(3, ""));
                } else
                    addBoolean(entries, StringDecoder.decodeByKey(-75, ""), telecomManager.isTtySupported());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                addBoolean(entries, StringDecoder.decodeByKey(70, ""), telephonyManager.isTtyModeSupported());
            else
                addUnavailable(entries, StringDecoder.decodeByKey(663, ""), StringDecoder.decodeByKey(19, ""));

            // isVoiceCapable is read only from API 22; older versions record an unavailable entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                addBoolean(entries, StringDecoder.decodeByKey(1767, ""), telephonyManager.isVoiceCapable());
            else
                addUnavailable(entries, StringDecoder.decodeByKey(146, ""), StringDecoder.decodeByKey(21, ""));

            // isWorldPhone is read only from API 23; older versions record an unavailable entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                addBoolean(entries, StringDecoder.decodeByKey(-11, ""), telephonyManager.isWorldPhone());
            else
                addUnavailable(entries, StringDecoder.decodeByKey(79, ""), StringDecoder.decodeByKey(-94, ""));
        } else {

            //Missing TelephonyManager or permission
            String na = telephonyManager == null ? StringDecoder.decodeByKey(93, "") : StringDecoder.decodeByKey(279, "");

            // This branch adds 27 unavailable entries, the same number the telephony branch above
            // adds, so the entry count does not depend on telephony access; na records whether the
            // manager or the permission was missing.
            addUnavailable(entries, StringDecoder.decodeByKey(113, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(18, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(99, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(26, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(275, ""), na);

            addUnavailable(entries, StringDecoder.decodeByKey(1521, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(825, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(-65, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(115, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(214, ""), na);

            addUnavailable(entries, StringDecoder.decodeByKey(735, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(-18, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(2257, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(5, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(133, ""), na);

            addUnavailable(entries, StringDecoder.decodeByKey(93, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(140, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(5, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(175, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(137, ""), na);

            addUnavailable(entries, StringDecoder.decodeByKey(27, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(142, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(3, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(6, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(473, ""), na);

            addUnavailable(entries, StringDecoder.decodeByKey(6, ""), na);
            addUnavailable(entries, StringDecoder.decodeByKey(-24, ""), na);
        }

        // The Wi-Fi manager is taken from the application context, and connection info is read
        // only when the manager exists and the permission check passes.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decodeByKey(60 - -13, ""));
        WifiInfo wifiInfo = null;
        if ((wifiManager != null)
                && (hasPermission(context, StringDecoder.decodeByKey(6, "")))) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        // When connection info was read, four Wi-Fi identifiers are reported; otherwise four
        // unavailable entries keep the same count.
        if (wifiInfo != null) {
            addString(entries, StringDecoder.decodeByKey(22, ""), wifiInfo.getMacAddress().toUpperCase());
            addString(entries, StringDecoder.decodeByKey(6, ""), wifiInfo.getBSSID());
            addString(entries, StringDecoder.decodeByKey(5, ""), wifiInfo.getSSID());
            addInt(entries, StringDecoder.decodeByKey(6, ""), wifiInfo.getNetworkId());
        } else {
            addUnavailable(entries, StringDecoder.decodeByKey(1551, ""), StringDecoder.decodeByKey(3, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(425, ""), StringDecoder.decodeByKey(45, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(47, ""), StringDecoder.decodeByKey(5, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(273, ""), StringDecoder.decodeByKey(143, ""));
        }

        // These capability getters need API 21; because the check also requires wifiInfo,
        // wifiManager is known to be non-null inside this block.
        if ((wifiInfo != null)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            addBoolean(entries, StringDecoder.decodeByKey(6, ""), wifiManager.is5GHzBandSupported());
            addBoolean(entries, StringDecoder.decodeByKey(144, ""), wifiManager.isDeviceToApRttSupported());
            addBoolean(entries, StringDecoder.decodeByKey(1121, ""), wifiManager.isEnhancedPowerReportingSupported());
            addBoolean(entries, StringDecoder.decodeByKey(-48, ""), wifiManager.isP2pSupported());
            addBoolean(entries, StringDecoder.decodeByKey(-20, ""), wifiManager.isPreferredNetworkOffloadSupported());
            addBoolean(entries, StringDecoder.decodeByKey(-55, ""), wifiManager.isScanAlwaysAvailable());
            addBoolean(entries, StringDecoder.decodeByKey(285, ""), wifiManager.isTdlsSupported());
        } else {
            addUnavailable(entries, StringDecoder.decodeByKey(6, ""), StringDecoder.decodeByKey(775, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(451, ""), StringDecoder.decodeByKey(265, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(4, ""), StringDecoder.decodeByKey(-47, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(35, ""), StringDecoder.decodeByKey(-74, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(315, ""), StringDecoder.decodeByKey(-43, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(2379, ""), StringDecoder.decodeByKey(689, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(83, ""), StringDecoder.decodeByKey(4, ""));
        }

        // With an adapter, its address, the bonded device addresses and the enabled flag are
        // reported; otherwise three unavailable entries take their place.
        if (bluetoothAdapter != null) {
            addString(entries, StringDecoder.decodeByKey(4, ""), bluetoothAdapter.getAddress());
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

            List<String> result = new ArrayList<String>();
            for (BluetoothDevice bt : devices)
                result.add(bt.getAddress());
            // The bonded addresses become one list entry through joinList, and an empty bonded set
            // becomes the placeholder value inside addEntry.
            addStringList(entries, StringDecoder.decodeByKey(112, ""), result);

            addBoolean(entries, StringDecoder.decodeByKey(180, ""), bluetoothAdapter.isEnabled());
        } else {
            addUnavailable(entries, StringDecoder.decodeByKey(-7, ""), StringDecoder.decodeByKey(369, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(1763, ""), StringDecoder.decodeByKey(-19, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(4, ""), StringDecoder.decodeByKey(150, ""));
        }

        // The Build constants below are fixed for the running image and need no permission, so
        // they are always reported.
        addString(entries, StringDecoder.decodeByKey(112, ""), Build.BOARD);

        addString(entries, StringDecoder.decodeByKey(5, ""), Build.BOOTLOADER);
        addString(entries, StringDecoder.decodeByKey(2915, ""), Build.BRAND);
        addString(entries, StringDecoder.decodeByKey(91, ""), Build.DEVICE);
        addString(entries, StringDecoder.decodeByKey(437, ""), Build.DISPLAY);
        addString(entries, StringDecoder.decodeByKey(2067, ""), Build.FINGERPRINT);

        addString(entries, StringDecoder.decodeByKey(2835, ""), Build.HARDWARE);
        addString(entries, StringDecoder.decodeByKey(172, ""), Build.ID);
        addString(entries, StringDecoder.decodeByKey(2, ""), Build.MANUFACTURER);
        addString(entries, StringDecoder.decodeByKey(825, ""), Build.PRODUCT);

        addString(entries, StringDecoder.decodeByKey(3, ""), Build.getRadioVersion());
        addString(entries, StringDecoder.decodeByKey(41, ""), Build.SERIAL);
        // The supported ABI arrays exist from API 21; this branch is taken when the version is
        // lower or when no Wi-Fi info was read above.
        if ((wifiInfo == null)
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            addUnavailable(entries, StringDecoder.decodeByKey(-58, ""), StringDecoder.decodeByKey(-90, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(1323, ""), StringDecoder.decodeByKey(777, ""));
        } else {
            // Arrays.toString gives a bracketed, comma-separated form such as "[armeabi-v7a,
            // armeabi]".
            addString(entries, StringDecoder.decodeByKey(4, ""), Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
            addString(entries, StringDecoder.decodeByKey(1265, ""), Arrays.toString(Build.SUPPORTED_64_BIT_ABIS));
        }

        addString(entries, StringDecoder.decodeByKey(-6, ""), Build.TAGS);
        addFloat(entries, StringDecoder.decodeByKey(1197, ""), Build.TIME);
        addString(entries, StringDecoder.decodeByKey(177, ""), Build.TYPE);
        addString(entries, StringDecoder.decodeByKey(32, ""), Build.USER);
        addString(entries, StringDecoder.decodeByKey(4, ""), Build.VERSION.CODENAME);
        addString(entries, StringDecoder.decodeByKey(67, ""), Build.VERSION.INCREMENTAL);

        // The preview SDK level and security patch fields exist from API 23, so older versions get
        // four unavailable entries instead of these four values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            addInt(entries, StringDecoder.decodeByKey(6, ""), Build.VERSION.PREVIEW_SDK_INT);
            addString(entries, StringDecoder.decodeByKey(611, ""), Build.VERSION.SECURITY_PATCH);
            addString(entries, StringDecoder.decodeByKey(6, ""), getSystemSettingString(context, StringDecoder.decodeByKey(1953, "")));
            addBoolean(entries, StringDecoder.decodeByKey(68, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(2279, "")));
        } else {
            addUnavailable(entries, StringDecoder.decodeByKey(112, ""), StringDecoder.decodeByKey(4, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(273, ""), StringDecoder.decodeByKey(819, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(172, ""), StringDecoder.decodeByKey(3, ""));
            addUnavailable(entries, StringDecoder.decodeByKey(-19, ""), StringDecoder.decodeByKey(735, ""));
        }
        // The numeric SDK level is reported on every version, alongside the version code name
        // added near the top.
        addInt(entries, StringDecoder.decodeByKey(11, ""), Build.VERSION.SDK_INT);
        addBoolean(entries, StringDecoder.decodeByKey(-44, ""), DeviceInfoCollector.isSecureOrSystemFlagSet(context));
        addString(entries, StringDecoder.decodeByKey(6, ""), getSecureSetting(context, StringDecoder.decodeByKey(3, "")));
        // From API 26 this secure setting is reported as unavailable without being read; older
        // versions read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            addUnavailable(entries, StringDecoder.decodeByKey(205, ""), StringDecoder.decodeByKey(715, ""));
        else
            addString(entries, StringDecoder.decodeByKey(81, ""), getSecureSetting(context, StringDecoder.decodeByKey(6, "")));
        addString(entries, StringDecoder.decodeByKey(6, ""), getSecureSetting(context, StringDecoder.decodeByKey(6, "")));
        addString(entries, StringDecoder.decodeByKey(6, ""), getSecureSetting(context, StringDecoder.decodeByKey(4, "")));
        addString(entries, StringDecoder.decodeByKey(143, ""), getSecureSetting(context, StringDecoder.decodeByKey(-100, "")));
        addString(entries, StringDecoder.decodeByKey(4, ""), getSecureSetting(context, StringDecoder.decodeByKey(12, "")));
        addString(entries, StringDecoder.decodeByKey(36, ""), getSecureSetting(context, StringDecoder.decodeByKey(-22, "")));
        addString(entries, StringDecoder.decodeByKey(6, ""), getSecureSetting(context, StringDecoder.decodeByKey(-61, "")));
        addString(entries, StringDecoder.decodeByKey(477, ""), getSecureSetting(context, StringDecoder.decodeByKey(125, "")));
        addString(entries, StringDecoder.decodeByKey(64, ""), getSecureSetting(context, StringDecoder.decodeByKey(68, "")));
        addString(entries, StringDecoder.decodeByKey(66, ""), getSecureSetting(context, StringDecoder.decodeByKey(94, "")));
        // These three helpers append location, a secure integer setting and a reflected secure
        // setting, in that order, between the secure and system settings entries.
        addLocationState(entries);
        addSecureSettingValue(entries);
        addSecureFieldValue(entries);
        addString(entries, StringDecoder.decodeByKey(6, ""), getSecureSetting(context, StringDecoder.decodeByKey(5, "")));
        addString(entries, StringDecoder.decodeByKey(675, ""), getSecureSetting(context, StringDecoder.decodeByKey(40, "")));
        addString(entries, StringDecoder.decodeByKey(35, ""), getSecureSetting(context, StringDecoder.decodeByKey(6, "")));
        addString(entries, StringDecoder.decodeByKey(3233, ""), getSecureSetting(context, StringDecoder.decodeByKey(3, "")));
        // The system settings below go through helpers that supply defaults of 0, false or 0.0 for
        // missing keys, so only the string readers can yield null and the placeholder.
        addBoolean(entries, StringDecoder.decodeByKey(3717, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(5, "")));
        addString(entries, StringDecoder.decodeByKey(135, ""), getSystemSettingString(context, StringDecoder.decodeByKey(111, "")));
        addBoolean(entries, StringDecoder.decodeByKey(9, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(99, "")));
        addFloat(entries, StringDecoder.decodeByKey(135, ""), getSystemSettingFloat(context, StringDecoder.decodeByKey(58, "")));
        addBoolean(entries, StringDecoder.decodeByKey(6, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(-6, "")));
        addBoolean(entries, StringDecoder.decodeByKey(4, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(297, "")));
        addBoolean(entries, StringDecoder.decodeByKey(5, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(2115, "")));
        addString(entries, StringDecoder.decodeByKey(78, ""), getSystemSettingString(context, StringDecoder.decodeByKey(1305, "")));
        addString(entries, StringDecoder.decodeByKey(4, ""), getSystemSettingString(context, StringDecoder.decodeByKey(6, "")));
        addInt(entries, StringDecoder.decodeByKey(4, ""), getSystemSettingInt(context, StringDecoder.decodeByKey(102, "")));
        addFloat(entries, StringDecoder.decodeByKey(6, ""), getSystemSettingFloat(context, StringDecoder.decodeByKey(627, "")));
        addBoolean(entries, StringDecoder.decodeByKey(3, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(135, "")));
        addString(entries, StringDecoder.decodeByKey(181, ""), getSystemSettingString(context, StringDecoder.decodeByKey(-55, "")));
        addBoolean(entries, StringDecoder.decodeByKey(95, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(2805, "")));
        addBoolean(entries, StringDecoder.decodeByKey(6, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(3, "")));
        addBoolean(entries, StringDecoder.decodeByKey(1007, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(8, "")));
        addBoolean(entries, StringDecoder.decodeByKey(39, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(6, "")));
        addInt(entries, StringDecoder.decodeByKey(5, ""), getSystemSettingInt(context, StringDecoder.decodeByKey(14, "")));
        addString(entries, StringDecoder.decodeByKey(6, ""), getSystemSettingString(context, StringDecoder.decodeByKey(44, "")));
        addBoolean(entries, StringDecoder.decodeByKey(1305, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(-95, "")));
        addString(entries, StringDecoder.decodeByKey(63, ""), getSystemSettingString(context, StringDecoder.decodeByKey(33, "")));
        addFloat(entries, StringDecoder.decodeByKey(24, ""), getSystemSettingFloat(context, StringDecoder.decodeByKey(35, "")));
        addBoolean(entries, StringDecoder.decodeByKey(649, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(6, "")));
        addString(entries, StringDecoder.decodeByKey(109, ""), getSystemSettingString(context, StringDecoder.decodeByKey(153, "")));
        addString(entries, StringDecoder.decodeByKey(218, ""), getSystemSettingString(context, StringDecoder.decodeByKey(164, "")));
        addString(entries, StringDecoder.decodeByKey(201, ""), getSystemSettingString(context, StringDecoder.decodeByKey(5, "")));
        addString(entries, StringDecoder.decodeByKey(2279, ""), getSystemSettingString(context, StringDecoder.decodeByKey(4, "")));
        addInt(entries, StringDecoder.decodeByKey(-62, ""), getSystemSettingInt(context, StringDecoder.decodeByKey(6, "")));
        addBoolean(entries, StringDecoder.decodeByKey(3, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(3, "")));
        addInt(entries, StringDecoder.decodeByKey(165, ""), getSystemSettingInt(context, StringDecoder.decodeByKey(213, "")));
        addBoolean(entries, StringDecoder.decodeByKey(475, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(3, "")));
        addBoolean(entries, StringDecoder.decodeByKey(5, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(1855, "")));
        addBoolean(entries, StringDecoder.decodeByKey(-58, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(-31, "")));
        addBoolean(entries, StringDecoder.decodeByKey(-1, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(-107, "")));
        addBoolean(entries, StringDecoder.decodeByKey(34, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(-43, "")));
        addString(entries, StringDecoder.decodeByKey(124, ""), getSystemSettingString(context, StringDecoder.decodeByKey(124, "")));
        addString(entries, StringDecoder.decodeByKey(2491, ""), getSystemSettingString(context, StringDecoder.decodeByKey(3, "")));
        addBoolean(entries, StringDecoder.decodeByKey(4, ""), getSystemSettingBoolean(context, StringDecoder.decodeByKey(245, "")));

        // isSafeMode reports whether the device booted in safe mode, which is read directly from
        // the package manager.
        addBoolean(entries, StringDecoder.decodeByKey(55, ""), packageManager.isSafeMode());
        // Flags of 0 request the basic application records; only each package name is kept for the
        // joined list entry.
        List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
        List<String> packages = new ArrayList<String>();
        if (list != null) {
            for (ApplicationInfo ai : list)
                packages.add(ai.packageName);
        }
        addStringList(entries, StringDecoder.decodeByKey(1833, ""), packages);

        // The installer package name can be null, for example for apps installed outside an app
        // store, and then becomes the placeholder.
        addString(entries, StringDecoder.decodeByKey(18, ""), packageManager.getInstallerPackageName(context.getPackageName()));
        FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
        // Only the number of system features and shared libraries is reported, with a null array
        // counted as 0.
        addInt(entries, StringDecoder.decodeByKey(60, ""), features == null ? 0 : features.length);
        String[] sharedLibraryNames = packageManager.getSystemSharedLibraryNames();
        addInt(entries, StringDecoder.decodeByKey(289, ""), sharedLibraryNames == null ? 0 : sharedLibraryNames.length);

        addString(entries, StringDecoder.decodeByKey(851, ""), Environment.getExternalStorageState());
        // The number of locales the runtime supports is reported, not their names.
        addInt(entries, StringDecoder.decodeByKey(2255, ""), Locale.getAvailableLocales().length);
        addFloat(entries, StringDecoder.decodeByKey(4, ""), metrics.density);
        addInt(entries, StringDecoder.decodeByKey(6, ""), metrics.densityDpi);
        addFloat(entries, StringDecoder.decodeByKey(4, ""), metrics.scaledDensity);
        addFloat(entries, StringDecoder.decodeByKey(141, ""), metrics.xdpi);
        addFloat(entries, StringDecoder.decodeByKey(3717, ""), metrics.ydpi);
        // Total bytes are measured on the root system directory, not on user storage;
        // getTotalBytes needs API 18.
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        addFloat(entries, StringDecoder.decodeByKey(-40, ""), stat.getTotalBytes());
    }

    /**
     * Floats, booleans and ints are turned into text with String.valueOf, so they are never empty
     * and only the filter check can replace them.
     */
    public final void addFloat(List<ConfigEntry> entries, String key, float value) {
        addEntry(entries, key, String.valueOf(value), false, 1);
    }

    /**
     * The only helper that marks its entry as a list, which makes addEntry store type code 1
     * instead of 2.
     */
    public final void addStringList(List<ConfigEntry> entries, String key, List<String> value) {
        addEntry(entries, key, DeviceInfoCollector.joinList(value), true, 1);
    }

    public final void addBoolean(List<ConfigEntry> entries, String key, boolean value) {
        addEntry(entries, key, String.valueOf(value), false, 1);
    }

    public final void addInt(List<ConfigEntry> entries, String key, int value) {
        addEntry(entries, key, String.valueOf(value), false, 1);
    }

    /**
     * Strings go through the full checks, so a null or empty value becomes the placeholder and a
     * filtered key hides the value.
     */
    public final void addString(List<ConfigEntry> entries, String key, String value) {
        addEntry(entries, key, value, false, 1);
    }

    /**
     * Lets a caller pick the asIsValue code; any code other than 1 skips the filter and emptiness
     * checks in addEntry.
     */
    public final void addString(List<ConfigEntry> entries, String key, String value, int asIsValue) {
        addEntry(entries, key, value, false, asIsValue);
    }

    // asIsValue 1: the value is checked against the filters and for emptiness, 2: the value is stored unchecked
    public final void addEntry(List<ConfigEntry> entries, String key, String value, boolean isList, int asIsValue) {
        // The filter check comes before the emptiness check, so a filtered key always gets the
        // filtered placeholder whether or not its value was empty.
        if ((asIsValue == 1)
                && (isFiltered(key))) {
            ConfigEntry filteredEntry = new ConfigEntry(key, StringDecoder.decode("", 145), 2, 2);
            entries.add(filteredEntry);
            return;
        }

        if (asIsValue == 1) {
            if ((value == null)
                    || (value.length() == 0)) {
                // The recursive call uses asIsValue 2, which skips both checks, so it cannot
                // recurse again and stores the placeholder directly.
                addEntry(entries, key, StringDecoder.decode("", -27), false, 2);
                return;
            }
        }

        // List entries get type code 1 and all others 2; the asIsValue code is stored as given, so
        // checked values keep 1 and unavailable values keep 2.
        ConfigEntry entry = new ConfigEntry(key, value, isList ? 1 : 2, asIsValue);
        entries.add(entry);
    }

    /**
     * Fallback texts are stored as given, bypassing the filters, so even filtered keys show the
     * unavailable text when the value could not be read.
     */
    public final void addUnavailable(List<ConfigEntry> entries, String key, String value) {
        addEntry(entries, key, value, false, 2);
    }

    /**
     * Emits exactly one location entry: unavailable below API 19, the enabled flag as "true" or
     * "false" from API 28, and the numeric location mode setting in between.
     */
    public final void addLocationState(List<ConfigEntry> entries) {
        String strLocMode = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below API 19 the entry is added with asIsValue 2, so it is never filtered.
            addEntry(entries, StringDecoder.decode("", 6), StringDecoder.decode("", 555), false, 2);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManager locManager = (LocationManager) context.getSystemService(StringDecoder.decode("", 502 / 105));
                // If no LocationManager is returned, strLocMode stays null and addEntry records
                // the placeholder.
                if (locManager != null) {
                    strLocMode = String.valueOf(locManager.isLocationEnabled());
                }
            } else {
                try {
                    // The two-argument getInt throws when the setting is missing, which leaves
                    // strLocMode null and produces the placeholder below.
                    int mode = Settings.Secure.getInt(context.getContentResolver(), StringDecoder.decode("", 30 - -34));
                    strLocMode = String.valueOf(mode);
                } catch (Settings.SettingNotFoundException ex) {
                    strLocMode = null;
                }
            }

            // The value goes through the filter and emptiness checks because it comes from the
            // device.
            addEntry(entries, StringDecoder.decode("", 22), strLocMode, false, 1);
        }
    }

    /**
     * Adds one entry: on API 21 and above the integer value of a secure setting as text, otherwise
     * a fixed unavailable value.
     */
    public final void addSecureSettingValue(List<ConfigEntry> entries) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String str = null;
            try {
                // A missing setting throws SettingNotFoundException, leaving str null so addEntry
                // records the placeholder.
                str = String.valueOf(Settings.Secure.getInt(context.getContentResolver(), StringDecoder.decodeByKey(33 * 33, "")));
            } catch (Settings.SettingNotFoundException ex) { }

            addEntry(entries, StringDecoder.decodeByKey(6, ""), str, false, 1);
        } else {
            addEntry(entries, StringDecoder.decodeByKey(-45, ""), StringDecoder.decodeByKey(104, ""), false, 2);
        }
    }

    /**
     * Up to API 23, reads the name of a secure setting from a public static field of
     * Settings.Secure by reflection, then reads that setting's value.
     */
    public final void addSecureFieldValue(List<ConfigEntry> entries) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                Field field = Settings.Secure.class.getField(StringDecoder.decode("", 135));
                String indx = (String)field.get(null);
                String result = Settings.Secure.getString(context.getContentResolver(), indx);
                // The return keeps the unavailable entry below from also being added after a
                // successful read.
                addEntry(entries, StringDecoder.decode("", 82), result, false, 1);
                return;
            } catch (Exception ex) { }
        }

        // Reached on every version above API 23 and after any reflective failure, so exactly one
        // entry is added either way.
        addEntry(entries, StringDecoder.decode("", 611), StringDecoder.decode("", 4), false, 2);
    }

    /**
     * Matching is case-insensitive and on the whole key; a filter that is only part of a key does
     * not match.
     */
    public final boolean isFiltered(String value) {
        // With no filter list, as when config was null or addDeviceDetails is called on its own,
        // nothing is filtered.
        if (lowerCaseFilters == null) {
            return false;
        } else {
            return lowerCaseFilters.contains(value.toLowerCase());
        }
    }
}
