package com.alrovan.ipworks3ds.sdk.customization;

/**
 * Customization of the challenge screen text entry box.
 */
public class TextBoxCustomization extends Customization {
    private int borderWidth;
    private String borderColor;
    private int cornerRadius;

    /**
     * @param borderWidth the border width
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * @return the border width, or 0 if not set
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * @param hexColorCode the border colour, as a hex colour code
     */
    public void setBorderColor(String hexColorCode) {
        this.borderColor = hexColorCode;
    }

    /**
     * @return the border colour, or null if not set
     */
    public String getBorderColor() {
        return borderColor;
    }

    /**
     * @param cornerRadius the corner radius
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * @return the corner radius, or 0 if not set
     */
    public int getCornerRadius() {
        return cornerRadius;
    }
}
