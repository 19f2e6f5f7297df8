package com.alrovan.ipworks3ds.sdk.customization;

import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;

import java.util.EnumMap;
import java.util.Map;

/**
 * Customization of the challenge screens: labels, buttons, text box, background and information zone icon.
 */
public class UiCustomization {

    /**
     * The challenge screen buttons.
     */
    public enum ButtonType {
        SUBMIT,
        CONTINUE,
        NEXT,
        CANCEL,
        RESEND
    }

    /**
     * The challenge screen labels whose background colour can be set.
     */
    public enum LabelType {
        INFO_TEXT,
        INFO_LABEL,
        SELECTION_LIST,
        WHITELIST,
        WHY_INFO,
        WHY_INFO_TEXT,
        EXPANDABLE_INFO,
        EXPANDABLE_INFO_TEXT
    }

    private LabelCustomization labelCustomization;
    private TextBoxCustomization textBoxCustomization;
    private final Map<ButtonType, ButtonCustomization> buttonCustomizations =
            new EnumMap<ButtonType, ButtonCustomization>(ButtonType.class);
    private String background;
    /**
     * Position of the information zone icon: 1 left, 0 right, any other value no icon.
     */
    private int informationZoneIconPosition;

    /**
     * @param labelCustomization the label customization
     */
    public void setLabelCustomization(LabelCustomization labelCustomization) {
        this.labelCustomization = labelCustomization;
    }

    /**
     * @return the label customization; a default one if none was set
     */
    public LabelCustomization getLabelCustomization() {
        if (labelCustomization == null)
            labelCustomization = new LabelCustomization();
        return labelCustomization;
    }

    /**
     * @param textBoxCustomization the text box customization
     */
    public void setTextBoxCustomization(TextBoxCustomization textBoxCustomization) {
        this.textBoxCustomization = textBoxCustomization;
    }

    /**
     * @return the text box customization; a default one if none was set
     */
    public TextBoxCustomization getTextBoxCustomization() {
        if (textBoxCustomization == null)
            textBoxCustomization = new TextBoxCustomization();
        return textBoxCustomization;
    }

    /**
     * @param buttonCustomization the button customization; null clears it
     * @param buttonType          the button it applies to
     * @throws InvalidInputException if buttonType is null
     */
    public void setButtonCustomization(ButtonCustomization buttonCustomization, ButtonType buttonType) throws InvalidInputException {
        if (buttonType == null)
            throw new InvalidInputException("buttonType");
        if (buttonCustomization == null) {
            buttonCustomizations.remove(buttonType);
        } else {
            buttonCustomizations.put(buttonType, buttonCustomization);
        }
    }

    /**
     * @param buttonType the button
     * @return the customization of that button; a default one if none was set
     */
    public ButtonCustomization getButtonCustomization(ButtonType buttonType) {
        ButtonCustomization customization = buttonType == null ? null : buttonCustomizations.get(buttonType);
        return customization == null ? new ButtonCustomization() : customization;
    }

    /**
     * @param hexColorCode the background colour of the challenge screens, as a hex colour code
     */
    public void setBackground(String hexColorCode) {
        this.background = hexColorCode;
    }

    /**
     * @return the background colour of the challenge screens, or null if not set
     */
    public String getBackground() {
        return background;
    }

    /**
     * @param position 1 for the left side, 0 for the right side, any other value for no icon
     */
    public void setInformationZoneIconPosition(int position) {
        this.informationZoneIconPosition = position;
    }

    /**
     * @return the position of the information zone icon
     */
    public int getInformationZoneIconPosition() {
        return informationZoneIconPosition;
    }
}
