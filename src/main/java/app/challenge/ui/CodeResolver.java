/*
 * Resolves a name to one code or to a list of codes. The constructor keeps two maps from the
 * settings. Each resolve call tries its map first, then the built-in defaults keyed by the
 * upper-cased name, and throws SDKRuntimeException when both give nothing. Single codes come from
 * the override map as given. List values in the fallback map are split into items. Every found
 * code is wrapped in a CodeResult.
 */
package app.challenge.ui;

import app.StringDecoder;
import app.license.CodeResult;
import app.license.SslException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves codes by name from configured maps, falling back to built-in defaults.
 */
public final class CodeResolver {
    // Default list
    public static Map<String, String> defaultCodes = Collections.unmodifiableMap(createDefaultCodes());
    /**
     * Both default maps are built once when the class loads and wrapped so they cannot be changed
     * through these fields.
     */
    public static Map<String, List<String>> defaultCodeLists = Collections.unmodifiableMap(createDefaultCodeLists());
    // Code override map
    public Map<String, String> overrideMap;
    public Map<String, String> fallbackMap;

    /**
     * Keeps references to the config's two maps rather than copies, so later changes to them show
     * up in lookups; either may be null, which just skips that source.
     */
    public CodeResolver(final ConfigSettings config) {
        this.overrideMap = config.optionGroup;
        this.fallbackMap = config.extraOptions;
    }

    public static Map<String, String> createDefaultCodes() {
        Map<String, String> codes = new HashMap<>();
        // Integer.parseInt("0") yields 0, so the map is always created and filled; the same test
        // decides the other branches in these builders.
        if (Integer.parseInt("0") != 0) {
            codes = null;
        } else {
            codes.put(StringDecoder.decode(6, ""), StringDecoder.decode(6, ""));
        }
        codes.put(StringDecoder.decode(-40, ""), StringDecoder.decode(861, ""));
        if (Integer.parseInt("0") == 0) {
            codes.put(StringDecoder.decode(76, ""), StringDecoder.decode(43, ""));
        }
        codes.put(StringDecoder.decode(119, ""), StringDecoder.decode(-5, ""));
        return codes;
    }

    public static Map<String, List<String>> createDefaultCodeLists() {
        Map<String, List<String>> codeLists = new HashMap<>();
        if (Integer.parseInt("0") != 0) {
            codeLists = null;
        } else {
            codeLists.put(StringDecoder.decode(6, ""),
                Arrays.asList(StringDecoder.decode(160, ""),
                    StringDecoder.decode(4, ""),
                    StringDecoder.decode(-7, "")));
        }
        codeLists.put(StringDecoder.decode(3, ""),
            Arrays.asList(new String[]{StringDecoder.decode(166, "")}));
        if (Integer.parseInt("0") == 0) {
            codeLists.put(StringDecoder.decode(41, ""),
                Arrays.asList(new String[]{StringDecoder.decode(4, "")}));
        }
        codeLists.put(StringDecoder.decode(194, ""),
            Arrays.asList(new String[]{StringDecoder.decode(71, "")}));
        return codeLists;
    }

    /**
     * Resolve a single code
     *
     * @param label Code name
     * @return CodeResult
     * @throws SslException declared only; a missing code raises SDKRuntimeException
     */
    public CodeResult resolveCode(final String label) throws SslException {
        String predefinedCodes;
        // A null override map, an absent entry and an empty entry all count as no override.
        if (overrideMap != null) {
            predefinedCodes = overrideMap.get(label);
        } else {
            predefinedCodes = null;
        }

        if (predefinedCodes == null || predefinedCodes.length() == 0) {
            if (label == null || label.length() == 0) {
                predefinedCodes = null;
            } else {
                // Only default lookups upper-case the label; a null or empty label has no default
                // and ends in the exception below.
                predefinedCodes = defaultCodes.get(label.toUpperCase());
            }
        }

        if (predefinedCodes == null || predefinedCodes.length() == 0) {
            throw new SDKRuntimeException(StringDecoder.decodeText("", 6));
        }
        return new CodeResult(99, predefinedCodes, "", "");
    }

    /**
     * Resolve a code list
     *
     * @param codeName Code name
     * @return Code List
     * @throws SslException declared only; a missing list raises SDKRuntimeException
     */
    public List<CodeResult> resolveCodeList(final String codeName) throws SslException {
        List<String> allCodes = null;

        if (fallbackMap != null) {
            final String extraOptions = fallbackMap.get(codeName);
            if (extraOptions != null && extraOptions.length() > 0) {
                // The separator is decoded on each call and passed to String.split, so it is read
                // as a regular expression.
                String itemSeparator = "";
                if (Integer.parseInt("0") == 0) {
                    itemSeparator = StringDecoder.decodeText(itemSeparator, 45);
                }
                allCodes = new ArrayList<>();
                final String[] items;
                if (Integer.parseInt("0") != 0) {
                    allCodes = null;
                    items = null;
                } else {
                    // If split returns only the whole value, no separator was present, and even a
                    // single valid code is rejected with an exception. Otherwise each piece is
                    // trimmed and blank pieces are dropped, so three pieces with one blank give
                    // two codes.
                    items = extraOptions.split(itemSeparator);
                }
                // parsing failure detection logic
                if (!(items.length == 1 && items[0].equals(extraOptions))) {
                    for (final String item : items) {
                        final String trimmed = item.trim();
                        if (trimmed.length() > 0) {
                            allCodes.add(trimmed);

                        }
                    }
                } else {
                    throw new SDKRuntimeException(StringDecoder.decodeText("", 2295));
                }
            }
        }

        // A fallback value made only of separators and blanks leaves an empty list, which falls
        // through to the defaults like a missing entry.
        List<String> codeList = allCodes;
        if (codeList == null || codeList.size() == 0) {

            if (codeName == null || codeName.length() == 0) {
                codeList = null;
            } else {
                codeList = defaultCodeLists.get(codeName.toUpperCase());
            }
        }

        // A null or empty name, or one with no default list, reaches this exception.
        if (codeList == null || codeList.size() == 0) {
            throw new SDKRuntimeException(StringDecoder.decodeText("", 4));
        }
        // Each code becomes its own CodeResult in list order; the returned list is new, so
        // changing it leaves the maps untouched.
        final List<CodeResult> optionList = new ArrayList<>();
        for (final String code : codeList) {
            optionList.add(new CodeResult(99, code, "", ""));
        }
        return optionList;
    }
}
