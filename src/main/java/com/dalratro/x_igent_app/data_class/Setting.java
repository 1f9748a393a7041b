/*
 * Describes one row in the settings list: a type code from the SETTING_ constants plus a title and
 * a subtitle text. The type is a plain int, so nothing keeps it inside 0 to 9.
 */
package com.dalratro.x_igent_app.data_class;

/**
 * Information for showing a setting item to the user
 */
public class Setting {

    /**
     * The codes run from 0 to 9 in one contiguous block. Existing codes keep their values only if
     * new types are added from 10 upward.
     */
    public static final int SETTING_PANIC_BUTTON = 0;
    public static final int SETTING_GPS = 1;
    public static final int SETTING_PASSWORD = 2;
    public static final int SETTING_NAME = 3;
    public static final int SETTING_PHONE = 4;
    public static final int SETTING_GENDER = 5;
    public static final int SETTING_BIRTH_DATE = 6;
    public static final int SETTING_FEEDBACK = 7;
    public static final int SETTING_ABOUT = 8;
    public static final int SETTING_LOGOUT = 9;

    private int settingType;
    private String title;
    private String subTitle;

    /**
     * All three values are stored as given, null strings included.
     */
    public Setting(int settingType, String title, String subTitle) {
        this.settingType = settingType;
        this.title = title;
        this.subTitle = subTitle;
    }

    public int getSettingType() {
        return settingType;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }


}
