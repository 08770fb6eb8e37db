/*
 * Turns each broadcast into a tracked click event and, for one action, changes the junk scan mode.
 * createIntent builds an explicit intent aimed at this receiver and adds no extra of its own.
 */
package com.bradetro.battery.engine.notification.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradetro.battery.activity.BlueBatteryApplication;
import com.bradetro.battery.engine.optimize.junk.OptimizeManager;
import com.bradetro.battery.engine.statistics.StatisticsTracker;

/**
 * Receives the clicks on the notification's buttons: "key_intent_action" 1 boost, 2 save,
 * 3 clean, 4 cool down.
 */
public class PowerNotificationBroadcastReceiver extends BroadcastReceiver {

    public static Intent createIntent() {
        return new Intent(BlueBatteryApplication.getAppContext(), PowerNotificationBroadcastReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so the event becomes "f000_notibar_click_0".
        int action = intent.getIntExtra("key_intent_action", 0);
        //上报通知栏点击
        StatisticsTracker.track("f000_notibar_click_" + action);
        // Only action 3 changes state here, setting OptimizeManager's scan mode to 1; the other
        // actions are only tracked.
        if (action == 3) {
            OptimizeManager.getInstance().setScanMode(1);
        }
    }
}
