package unnamed;

/**
 * Server reply describing one notification. String getters return "" for missing fields, so
 * callers never get null and numeric fields parse to 0.
 */
public class PushMessage {
    @JsonName(name = "request_hash")
    private String requestHash;
    @JsonName(name = "campaign_id")
    private String campaignId;
    @JsonName(name = "notification_title")
    private String title;
    /**
     * Also carries the big picture URL when the category maps to big picture.
     */
    @JsonName(name = "notification_message")
    private String message;
    @JsonName(name = "notification_category")
    private String category;
    @JsonName(name = "notification_web_url")
    private String webUrl;
    @JsonName(name = "notification_type")
    private String type;
    @JsonName(name = "notification_icon_url")
    private String iconUrl;
    @JsonName(name = "notification_sms_number")
    private String smsNumber;
    @JsonName(name = "notification_sms_body")
    private String smsBody;
    @JsonName(name = "notification_call_number")
    private String callNumber;
    @JsonName(name = "notification_market_name")
    private String marketName;
    @JsonName(name = "notification_big_picture_button1_label")
    private String bigPictureButton1Label;
    @JsonName(name = "notification_big_picture_button1_action_type")
    private String button1ActionType;
    @JsonName(name = "notification_big_picture_button1_param")
    private String button1Param;
    @JsonName(name = "notification_big_picture_button2_label")
    private String button2Label;
    @JsonName(name = "notification_big_picture_button2_action_type")
    private String button2ActionType;
    @JsonName(name = "notification_big_picture_button2_param")
    private String button2Param;
    @JsonName(name = "browser_type")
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
     * Defaults to 1 when the value is missing or not a number. No trim is done, so " 2" also gives
     * 1.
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
