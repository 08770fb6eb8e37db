/*
 * Stores the application context in a static field first, then refreshes the power notification,
 * marks first entry as over with state 2, and asks the junk-rules loader for its LiveData so that
 * the rules start loading early.
 */
package com.bradetro.battery.activity;

import android.app.Application;
import android.content.Context;

import com.bradetro.battery.engine.db.PowerSettingsStore;
import com.bradetro.battery.engine.notification.engine.PowerNotificationManager;
import com.bradetro.battery.engine.optimize.data.OptimizeDataLoader;

/**
 * The app's start: keeps the application context for the engine and sets it going.
 */
public class BlueBatteryApplication extends Application {
    /**
     * Null until onCreate runs.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the calls below, since PowerSettingsStore reaches its preferences
        // through getAppContext.
        appContext = getApplicationContext();
        PowerNotificationManager.getInstance().refreshNotification();
        //首次进入结束
        PowerSettingsStore.getInstance().setFirstEnterState(2);
        //预加载垃圾规则
        OptimizeDataLoader.getInstance().getDataLiveData();
    }
}
