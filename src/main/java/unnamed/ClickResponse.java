/*
 * Gson data holder for one server push. Gson fills the private fields by reflection from the JSON
 * keys named in @SerializedName, and the class has only getters, so values change only through
 * deserialization. Numbers are boxed Integers, so a missing key stays null instead of 0, and
 * unboxing one into an int throws NullPointerException. Fields come in a notification_ group and a
 * shortcut_ group. SmartJobService turns the push into a shortcut whenever shortcutName is
 * non-null, and into a notification otherwise.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One smart push (a notification or, with a shortcut name, a home-screen shortcut); also the reply
 * to a beacon click report. Getters return null for fields the reply omits.
 */
public class ClickResponse {
    @SerializedName("campaign_id")
    private Integer campaignId;
    @SerializedName("notification_title")
    private String title;
    @SerializedName("notification_text")
    private String text;
    @SerializedName("browser_type")
    private Integer browserType;
    @SerializedName("notification_type")
    private Integer clickType;
    /**
     * Stored as messageType, although the key is notification_category.
     */
    @SerializedName("notification_category")
    private Integer messageType;
    @SerializedName("notification_icon_url")
    private String largeIconUrl;
    /**
     * Target values, one field per kind of target: web address, store name, SMS number and body,
     * and phone number.
     */
    @SerializedName("notification_web_url")
    private String webUrl;
    @SerializedName("notification_market_name")
    private String marketName;
    @SerializedName("notification_sms_number")
    private String smsNumber;
    @SerializedName("notification_sms_body")
    private String smsBody;
    @SerializedName("notification_call_number")
    private String callNumber;
    /**
     * Two optional big-picture buttons, each with a label, an action type and its parameter. A
     * button whose keys are absent has null in all three.
     */
    @SerializedName("notification_big_picture_button1_label")
    private String action1Text;
    @SerializedName("notification_big_picture_button1_action_type")
    private Integer action1Type;
    @SerializedName("notification_big_picture_button1_param")
    private String action1Value;
    @SerializedName("notification_big_picture_button2_label")
    private String action2Text;
    @SerializedName("notification_big_picture_button2_action_type")
    private Integer action2Type;
    @SerializedName("notification_big_picture_button2_param")
    private String action2Value;
    /**
     * Shortcut fields repeat the notification target fields under the shortcut_ prefix, and the
     * shortcut click handler reads its extras with that same prefix.
     */
    @SerializedName("shortcut_type")
    private Integer shortcutType;
    /**
     * A non-null value here is what routes the push to a shortcut instead of a notification.
     */
    @SerializedName("shortcut_name")
    private String shortcutName;
    @SerializedName("shortcut_icon_url")
    private String shortcutIconUrl;
    @SerializedName("shortcut_web_url")
    private String shortcutWebUrl;
    @SerializedName("shortcut_market_name")
    private String shortcutMarketName;
    @SerializedName("shortcut_sms_number")
    private String shortcutSmsNumber;
    @SerializedName("shortcut_sms_body")
    private String shortcutSmsBody;
    @SerializedName("shortcut_call_number")
    private String shortcutCallNumber;

    public Integer getCampaignId() {
        return campaignId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Integer getBrowserType() {
        return browserType;
    }

    /**
     * Boxed: check for null before using it as an int, for example in a switch.
     */
    public Integer getClickType() {
        return clickType;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getAction1Text() {
        return action1Text;
    }

    public Integer getAction1Type() {
        return action1Type;
    }

    public String getAction1Value() {
        return action1Value;
    }

    public String getAction2Text() {
        return action2Text;
    }

    public Integer getAction2Type() {
        return action2Type;
    }

    public String getAction2Value() {
        return action2Value;
    }

    public Integer getShortcutType() {
        return shortcutType;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public String getShortcutIconUrl() {
        return shortcutIconUrl;
    }

    public String getShortcutWebUrl() {
        return shortcutWebUrl;
    }

    public String getShortcutMarketName() {
        return shortcutMarketName;
    }

    public String getShortcutSmsNumber() {
        return shortcutSmsNumber;
    }

    public String getShortcutSmsBody() {
        return shortcutSmsBody;
    }

    public String getShortcutCallNumber() {
        return shortcutCallNumber;
    }

    @Override
    public String toString() {
        // Only five fields go into this text; URLs, numbers and button data are left out.
        // SmartJobService logs the full JSON instead.
        return "ClickResponse{campaignId=" + campaignId + ", title='" + title + "', messageType=" + messageType
                + ", clickType=" + clickType + ", shortcutName='" + shortcutName + "'}";
    }
}
