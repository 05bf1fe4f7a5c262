/*
 * Declares the injection entry points that AppComponent implements, one overload per target class;
 * callers pass the object whose fields should be filled. InjectorHolder hands out an instance of
 * this type.
 */
package unnamed;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.mobeacon.ActivityMobeacon;
import pl.zenteno.android.mobeacon.BeaconNotificationActivity;
import pl.zenteno.android.smartpush.SmartJobService;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import pl.zenteno.android.smartpush.SmartPush;

public interface AppInjector {
    void inject(MainActivity mainActivity);
    void inject(ActivityMobeacon activityMobeacon);
    void inject(BeaconNotificationActivity activity);
    void inject(SmartJobService smartJobService);
    void inject(SmartNotificationActionActivity smartNotificationActionActivity);
    void inject(SmartPush smartPush);
    void inject(BeaconApplication beaconApplication);
}
