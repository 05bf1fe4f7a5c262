/*
 * Reads PushMessage through the Gson from JsonModule and checks the fallback values its getters
 * return.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** PushMessage's defaults, which NotificationSender relies on: missing texts read "", the browser type 1 unless a plain number. */
public class PushMessageTest {
    private final Gson gson = new JsonModule().provideGson();

    @Test
    public void missingFieldsReadEmptyAndTheBrowserTypeFallsBackToOne() {
        PushMessage empty = gson.fromJson("{}", PushMessage.class);
        // The concatenation is "" only if each of the four getters returns "", since a null would
        // add "null".
        assertEquals("", empty.getTitle() + empty.getType() + empty.getCampaignId() + empty.getButton2Param());
        assertEquals(Integer.valueOf(1), empty.getBrowserType());
        // A leading space makes the value not a plain number, so it falls back to 1.
        assertEquals(Integer.valueOf(1), gson.fromJson("{browser_type: ' 2'}", PushMessage.class).getBrowserType());
        assertEquals(Integer.valueOf(2), gson.fromJson("{browser_type: '2'}", PushMessage.class).getBrowserType());
    }
}
