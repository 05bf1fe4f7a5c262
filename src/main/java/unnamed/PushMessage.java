/*
 * Holds the push response that MobeaconService.fetchPushMessage returns, with Gson filling each
 * field from its JSON key. All values arrive as strings. Every getter except getBrowserType turns
 * a missing value into an empty string, so NotificationSender can trim and parse them without null
 * checks. getBrowserType parses its value and falls back to 1.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PushMessage {
    @SerializedName("request_hash")
    private String requestHash;
    /**
     * NotificationSender parses this to an int and uses it as the notification id.
     */
    @SerializedName("campaign_id")
    private String campaignId;
    @SerializedName("notification_title")
    private String title;
    /**
     * This is the content text of every layout and, for big picture, also the image URL.
     */
    @SerializedName("notification_message")
    private String message;
    /**
     * Selects the layout through NotificationSender's category mapping: 4 or 5 give big text, 6 or
     * 7 big picture, 0 none, and other values simple.
     */
    @SerializedName("notification_category")
    private String category;
    @SerializedName("notification_web_url")
    private String webUrl;
    /**
     * Tap action code: 0 web, 1 market, 2 SMS, 3 call; other values give no tap intent.
     */
    @SerializedName("notification_type")
    private String type;
    @SerializedName("notification_icon_url")
    private String iconUrl;
    @SerializedName("notification_sms_number")
    private String smsNumber;
    @SerializedName("notification_sms_body")
    private String smsBody;
    @SerializedName("notification_call_number")
    private String callNumber;
    @SerializedName("notification_market_name")
    private String marketName;
    @SerializedName("notification_big_picture_button1_label")
    private String bigPictureButton1Label;
    /**
     * Button action codes use the same 0 to 3 scheme. For SMS, the parameter joins number and body
     * with "#%#".
     */
    @SerializedName("notification_big_picture_button1_action_type")
    private String button1ActionType;
    @SerializedName("notification_big_picture_button1_param")
    private String button1Param;
    @SerializedName("notification_big_picture_button2_label")
    private String button2Label;
    @SerializedName("notification_big_picture_button2_action_type")
    private String button2ActionType;
    @SerializedName("notification_big_picture_button2_param")
    private String button2Param;
    @SerializedName("browser_type")
    private String browserType;

    public String getRequestHash() {
        return (requestHash == null) ? "" : requestHash;
    }

    public String getCampaignId() {
        return (campaignId == null) ? "" : campaignId;
    }

    public String getTitle() {
        return (title == null) ? "" : title;
    }

    public String getMessage() {
        return (message == null) ? "" : message;
    }

    public String getCategory() {
        return (category == null) ? "" : category;
    }

    public String getWebUrl() {
        return (webUrl == null) ? "" : webUrl;
    }

    public String getType() {
        return (type == null) ? "" : type;
    }

    public String getIconUrl() {
        return (iconUrl == null) ? "" : iconUrl;
    }

    public String getSmsNumber() {
        return (smsNumber == null) ? "" : smsNumber;
    }

    public String getSmsBody() {
        return (smsBody == null) ? "" : smsBody;
    }

    public String getCallNumber() {
        return (callNumber == null) ? "" : callNumber;
    }

    public String getMarketName() {
        return (marketName == null) ? "" : marketName;
    }

    public String getBigPictureButton1Label() {
        return (bigPictureButton1Label == null) ? "" : bigPictureButton1Label;
    }

    public String getButton1ActionType() {
        return (button1ActionType == null) ? "" : button1ActionType;
    }

    public String getButton1Param() {
        return (button1Param == null) ? "" : button1Param;
    }

    public String getButton2Label() {
        return (button2Label == null) ? "" : button2Label;
    }

    public String getButton2ActionType() {
        return (button2ActionType == null) ? "" : button2ActionType;
    }

    public String getButton2Param() {
        return (button2Param == null) ? "" : button2Param;
    }

    /**
     * Returns the parsed value, or 1 when the field is missing or not an integer. No trim is
     * applied, so "2" gives 2 but " 2" gives 1.
     */
    public Integer getBrowserType() {
        if (browserType == null) {
            return 1;
        }

        try {
            return Integer.parseInt(browserType);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
