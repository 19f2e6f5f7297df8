package com.alrovan.ipworks3ds.sdk.customization;

/**
 * Base of the UI element customizations: text colour, font name and font size.
 */
public class Customization {
    private String textColor;
    private String textFontName;
    private int textFontSize;

    /**
     * @param hexColorCode the text colour, as a hex colour code such as "#RRGGBB"
     */
    public void setTextColor(String hexColorCode) {
        this.textColor = hexColorCode;
    }

    /**
     * @return the text colour, or null if not set
     */
    public String getTextColor() {
        return textColor;
    }

    /**
     * @param fontName the text font name
     */
    public void setTextFontName(String fontName) {
        this.textFontName = fontName;
    }

    /**
     * @return the text font name, or null if not set
     */
    public String getTextFontName() {
        return textFontName;
    }

    /**
     * @param fontSize the text font size; 0 leaves the default
     */
    public void setTextFontSize(int fontSize) {
        this.textFontSize = fontSize;
    }

    /**
     * @return the text font size, or 0 if not set
     */
    public int getTextFontSize() {
        return textFontSize;
    }
}
