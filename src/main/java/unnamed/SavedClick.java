package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * One beacon notification click. serialize() writes it as one JSON object; a set of clicks is the
 * objects written one after another, which parseAll reads back.
 */
public class SavedClick {
    private static final Gson gson = new Gson();

    @SerializedName("campaign_id")
    private int campaignId;
    @SerializedName("request_hash")
    private String requestHash;
    @SerializedName("click_type")
    private int clickType;
    @SerializedName("big_picture_button")
    private String bigPictureButton;
    @SerializedName("click_time")
    private String clickTime;

    /**
     * clickType: 0 web, 1 market, 2 SMS, 3 call; bigPictureButton is "B1", "B2" or null for the
     * notification itself; clickTime in DateFormats.formatter's form.
     */
    public SavedClick(int campaignId, String requestHash, int clickType, String bigPictureButton, String clickTime) {
        this.campaignId = campaignId;
        this.requestHash = requestHash;
        this.clickType = clickType;
        this.bigPictureButton = bigPictureButton;
        this.clickTime = clickTime;
    }

    public String serialize() {
        return gson.toJson(this);
    }

    /**
     * Null or "" gives an empty set. Anything that is not a run of click objects throws
     * IllegalArgumentException.
     */
    public static Set<SavedClick> parseAll(String serializedClicks) {
        Set<SavedClick> clicks = new HashSet<>();
        if (serializedClicks == null || serializedClicks.trim().isEmpty()) {
            return clicks;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(serializedClicks));
            reader.setLenient(true);
            while (reader.peek() != JsonToken.END_DOCUMENT) {
                if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                    throw new IllegalArgumentException("not a click: " + serializedClicks);
                }
                clicks.add(gson.fromJson(reader, SavedClick.class));
            }
        } catch (IOException | JsonParseException e) {
            throw new IllegalArgumentException(e);
        }
        return clicks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SavedClick)) {
            return false;
        }
        SavedClick other = (SavedClick) o;
        return campaignId == other.campaignId && clickType == other.clickType
                && Objects.equals(requestHash, other.requestHash)
                && Objects.equals(bigPictureButton, other.bigPictureButton)
                && Objects.equals(clickTime, other.clickTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(campaignId, requestHash, clickType, bigPictureButton, clickTime);
    }
}
