package com.alrovan.ipworks3ds.sdk.customization;

/**
 * Customization of a challenge screen button.
 */
public class ButtonCustomization extends Customization {
    private String backgroundColor;
    private int cornerRadius;

    /**
     * @param hexColorCode the background colour, as a hex colour code
     */
    public void setBackgroundColor(String hexColorCode) {
        this.backgroundColor = hexColorCode;
    }

    /**
     * @return the background colour, or null if not set
     */
    public String getBackgroundColor() {
        return backgroundColor;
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
