package app.challenge.ui;

import app.StringDecoder;

import com.alrovan.ipworks3ds.sdk.ConfigParameters;

import java.util.List;
import java.util.Map;

/**
 * Flags, groups and values read from the SDK configuration parameters.
 */
public class ConfigSettings {
    //-- options
    public boolean cachingEnabled;
    public boolean verbose;
    public boolean secureMode;
    public boolean retryOnError;
    public boolean followRedirects;
    public String primaryValue;
    public String secondaryValue;
    public String tertiaryValue;
    public List<String> optionGroupNames;
    public List<String> relatedGroupNames;
    public List<String> defaultGroupNames;
    public List<String> extraGroupNames;
    public Map<String, String> optionGroup;
    public Map<String, String> extraOptions;

    /**
     * Reads the settings from the given configuration parameters.
     *
     * @param parameters the SDK configuration parameters
     */
    public ConfigSettings(ConfigParameters parameters) {
        cachingEnabled = parseBoolean(parameters.getParamValue(null, StringDecoder.decode(35, "")), false);
        verbose = parseBoolean(parameters.getParamValue(null, StringDecoder.decode(73, "")), false);
        secureMode = parseBoolean(parameters.getParamValue(null, StringDecoder.decode(194, "")), true);
        retryOnError = parseBoolean(parameters.getParamValue(null, StringDecoder.decode(4, "")), false);
        followRedirects = parseBoolean(parameters.getParamValue(null, StringDecoder.decode(6, "")), true);
        optionGroupNames = parameters.getParamNamesInGroup(StringDecoder.decode(-65, ""));
        optionGroup = parameters.getGroup(StringDecoder.decode(70, ""));
        extraOptions = parameters.getGroup(StringDecoder.decode(30, ""));
        relatedGroupNames = parameters.getParamNamesInGroup(StringDecoder.decode(19, ""));
        defaultGroupNames = parameters.getParamNamesInGroup(StringDecoder.decode(4, ""));
        extraGroupNames = parameters.getParamNamesInGroup(StringDecoder.decode(56, ""));
        primaryValue = parameters.getParamValue(null, StringDecoder.decode(6, ""));
        secondaryValue = parameters.getParamValue(null, StringDecoder.decode(5, ""));
        tertiaryValue = parameters.getParamValue(null, StringDecoder.decode(21, ""));
        parameters.getParamValue(null, StringDecoder.decode(4, ""));
    }

    /**
     * Parses a flag value, ignoring case and surrounding whitespace.
     *
     * @param str   text to parse
     * @param deflt value to return if the text is empty or not recognised
     * @return the parsed flag, or the default
     */
    public final boolean parseBoolean(String str, boolean deflt) {
        if (str == null || str.length() == 0) {
            return deflt;
        }
        str = str.toLowerCase().trim();
        if (str.equals(StringDecoder.decode("", 99)) ||
                str.equals("") ||
                str.equals(StringDecoder.decode("", 23))
                ) {
            return true;
        } else if (str.equals(StringDecoder.decode("", 90)) ||
                str.equals("") ||
                str.equals(StringDecoder.decode("", 173))
                ) {
            return false;
        }
        return deflt;
    }

}
