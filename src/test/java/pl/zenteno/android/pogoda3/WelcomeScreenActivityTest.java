/*
 * Covers the welcome screen's first launch and a later one. Setup shows a four-page pager and
 * starts RodoActivity first. The start button stores prefs_was_welcomescreen_shown, starts
 * MainActivity and finishes the welcome screen. A second launch, with the flag already set, goes
 * on to MainActivity and finishes at once.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.zenteno.android.rodo.RodoActivity;
import stubservers.StubServer;

/** The welcome screen, its start button, and later launches. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenActivityTest {

    @Test
    public void startButtonStoresTheFlagAndOpensTheMainScreen() {
        // Started first because MainActivity, built from the returned intent below, is set up
        // inside this test.
        StubServer.ensureStarted();
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        assertEquals(4, ((ViewPager) welcome.findViewById(R.id.pager)).getAdapter().getCount());
        // On first setup RodoActivity is started before the start button is pressed.
        assertEquals(RodoActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        welcome.findViewById(R.id.btn_start).performClick();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(welcome)
                .getBoolean("prefs_was_welcomescreen_shown", false));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Building MainActivity from the captured intent checks that it sets up with its forecast
        // pager.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.forecastPagerId) != null);

        ActivityController<WelcomeScreenActivity> again = Robolectric.buildActivity(WelcomeScreenActivity.class).setup();
        List<String> started = new ArrayList<>();
        // Drains every activity the second launch started, since MainActivity need not be the
        // first of them.
        for (Intent i; (i = shadowOf(again.get()).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MainActivity.class.getName()));
        assertTrue(again.get().isFinishing());
    }
}
