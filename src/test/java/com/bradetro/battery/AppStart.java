package com.bradetro.battery;

import android.app.NotificationManager;
import android.content.Context;

import com.bradetro.battery.activity.BlueBatteryApplication;
import com.bradetro.battery.engine.optimize.data.OptimizeDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric creates BlueBatteryApplication from the manifest, and this prints
 * what its start did. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = BlueBatteryApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notification 1001 posted: " + (shadowOf(manager).getNotification(1001) != null));
        Await.until(() -> OptimizeDataLoader.getInstance().getDataLiveData().getValue() != null);
        System.out.println("optimize data packages: " + OptimizeDataLoader.getInstance().getDataLiveData().getValue().size());
    }
}
