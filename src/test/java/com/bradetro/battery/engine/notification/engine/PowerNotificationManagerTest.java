/*
 * Robolectric tests of the power notification that the app's start posts. They check that
 * notification 1001 is ongoing on channel "1000" with four buttons, and that cancelling removes
 * it. They check how refreshNotification weighs the first-entry state, the user's config and the
 * A/B switch, and that each button's click reaches the receiver. Each check cancels first and sets
 * the state it needs. Events are collected through an Object subscriber, which only the button
 * test registers.
 */
package com.bradetro.battery.engine.notification.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bradetro.battery.Await;
import com.bradetro.battery.activity.BlueBatteryApplication;
import com.bradetro.battery.engine.db.PowerSettingsStore;
import com.bradetro.battery.entity.model.ABTestResponse;
import com.bradetro.battery.entity.msg.optimize.ScanProgressEvent;
import com.tool.powercleanx.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerNotificationManagerTest {
    private final PowerNotificationManager manager = PowerNotificationManager.getInstance();
    private final PowerSettingsStore store = PowerSettingsStore.getInstance();
    /**
     * Filled on whatever thread posts an event and read by Await's polling loop, so the list must
     * allow reads during writes.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * Subscribing for Object receives every event posted on the default bus, whatever its type.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private Context context() {
        return BlueBatteryApplication.getAppContext();
    }

    private Notification posted() {
        NotificationManager notificationManager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // 1001 is the id the notification is posted under; the result is null once it has been
        // cancelled.
        return shadowOf(notificationManager).getNotification(1001);
    }

    private View buttons() {
        // Inflates the notification's RemoteViews into a throwaway parent so that its buttons can
        // be found and clicked.
        return posted().contentView.apply(context(), new FrameLayout(context()));
    }

    @Test
    public void firstStartPostsOngoingNotificationAndCancelRemovesIt() {
        Notification notification = posted();
        assertNotNull(notification);
        assertEquals("1000", notification.getChannelId());
        // An ongoing notification cannot be swiped away by the user.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View view = buttons();
        for (int id : new int[]{R.id.iv_boost, R.id.iv_save_battery, R.id.iv_clean, R.id.iv_cool_down}) {
            assertNotNull(view.findViewById(id));
        }
        assertTrue(manager.isShowing());

        manager.cancelNotification();
        assertNull(posted());
        assertFalse(manager.isShowing());
    }

    private void check(int userConfig, boolean abOn, boolean shown) {
        // Starts each case with nothing shown, since a shown notification stays in place under
        // config 1.
        manager.cancelNotification();
        store.setNotificationUserConfig(userConfig);
        ABTestResponse.Datas.Infos855.Cfgs cfgs = new ABTestResponse.Datas.Infos855.Cfgs();
        // "1" turns the A/B flag on in these checks and "true" leaves it off, as the isAbTestOn
        // assertion after the checks confirms.
        cfgs.setSwitch(abOn ? "1" : "true");
        manager.applyAbTestConfig(cfgs);
        manager.refreshNotification();
        assertEquals("config " + userConfig + ", A/B " + abOn, shown, posted() != null);
        assertEquals(shown, manager.isShowing());
    }

    @Test
    public void refreshFollowsFirstEntryThenUserConfigThenAbSwitch() {
        // The app's start has already ended first entry, so the user config and the A/B switch
        // decide below.
        assertEquals(2, store.getFirstEnterState());
        // Config 2 shows the notification even with A/B off, config 1 hides it even with A/B on,
        // and config 0 follows the switch.
        check(2, false, true);
        check(1, true, false);
        check(0, true, true);
        check(0, false, false);
        assertFalse(manager.isAbTestOn());

        manager.saveUserConfig(true);
        // saveUserConfig(true) stores 2 and saveUserConfig(false) stores 1, matching the store's
        // config values.
        assertEquals(2, manager.getUserConfig());
        manager.refreshNotification();
        assertNotNull(posted());
        // A config of 1 leaves a shown notification as it is.
        manager.saveUserConfig(false);
        assertEquals(1, manager.getUserConfig());
        manager.refreshNotification();
        assertNotNull(posted());

        manager.cancelNotification();
        // With config 1 and A/B off, only the first-entry state 1 can bring the notification back,
        // so first entry outranks both.
        store.setFirstEnterState(1);
        manager.refreshNotification();
        assertNotNull(posted());
    }

    @Test
    public void eachButtonReachesTheReceiverAndCleanStartsAScan() throws Exception {
        EventBus.getDefault().register(this);
        View view = buttons();
        int[] ids = {R.id.iv_boost, R.id.iv_save_battery, R.id.iv_clean, R.id.iv_cool_down};
        for (int i = 0; i < ids.length; i++) {
            // Cleared for each button so that the first logged event belongs to this click.
            ShadowLog.clear();
            view.findViewById(ids[i]).performClick();
            // The click's broadcast reaches the receiver only after the main looper runs, which
            // Await drives.
            Await.until(() -> !ShadowLog.getLogsForTag("StatisticsTracker").isEmpty());
            // i + 1 maps boost, save, clean and cool down to actions 1 to 4, the extra values the
            // receiver reads.
            assertEquals("f000_notibar_click_" + (i + 1), ShadowLog.getLogsForTag("StatisticsTracker").get(0).msg);
        }
        // The clean button's scan ends with a ScanProgressEvent of 0.
        Await.until(() -> {
            for (Object event : events) {
                // Other event types and non-zero progress values are passed over.
                if (event instanceof ScanProgressEvent && ((ScanProgressEvent) event).getProgress() == 0) {
                    return true;
                }
            }
            return false;
        });
    }
}
