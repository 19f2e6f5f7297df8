package com.alrovan.ipworks3ds.sdk.customization;

import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;

import java.util.EnumMap;
import java.util.Map;

/**
 * Customization of the challenge screen labels: heading text and per-label background colours.
 */
public class LabelCustomization extends Customization {
    private String headingTextColor;
    private String headingTextFontName;
    private int headingTextFontSize;
    private final Map<UiCustomization.LabelType, String> backgroundColors =
            new EnumMap<UiCustomization.LabelType, String>(UiCustomization.LabelType.class);

    /**
     * @param hexColorCode the heading text colour, as a hex colour code
     */
    public void setHeadingTextColor(String hexColorCode) {
        this.headingTextColor = hexColorCode;
    }

    /**
     * @return the heading text colour, or null if not set
     */
    public String getHeadingTextColor() {
        return headingTextColor;
    }

    /**
     * @param fontName the heading text font name
     */
    public void setHeadingTextFontName(String fontName) {
        this.headingTextFontName = fontName;
    }

    /**
     * @return the heading text font name, or null if not set
     */
    public String getHeadingTextFontName() {
        return headingTextFontName;
    }

    /**
     * @param fontSize the heading text font size; 0 leaves the default
     */
    public void setHeadingTextFontSize(int fontSize) {
        this.headingTextFontSize = fontSize;
    }

    /**
     * @return the heading text font size, or 0 if not set
     */
    public int getHeadingTextFontSize() {
        return headingTextFontSize;
    }

    /**
     * @param labelType    the label
     * @param hexColorCode the background colour of that label, as a hex colour code; null clears it
     * @throws InvalidInputException if labelType is null
     */
    public void setBackgroundColor(UiCustomization.LabelType labelType, String hexColorCode) throws InvalidInputException {
        if (labelType == null)
            throw new InvalidInputException("labelType");
        if (hexColorCode == null) {
            backgroundColors.remove(labelType);
        } else {
            backgroundColors.put(labelType, hexColorCode);
        }
    }

    /**
     * @param labelType the label
     * @return the background colour of that label, or null if not set
     */
    public String getBackgroundColor(UiCustomization.LabelType labelType) {
        return labelType == null ? null : backgroundColors.get(labelType);
    }
}
