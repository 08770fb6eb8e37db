/*
 * A singleton that reads and writes three values in the private "power_settings"
 * SharedPreferences: an A/B notification flag (default false), the user's notification choice
 * (default 0) and the first-entry state (default 1). Each call reaches the preferences through
 * BlueBatteryApplication.getAppContext, so none of them works before the application's onCreate
 * has set that context. Writes use apply, so the new value is readable at once and reaches disk
 * later.
 */
package com.bradetro.battery.engine.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradetro.battery.activity.BlueBatteryApplication;

/**
 * The notification settings, kept in the app's SharedPreferences.
 */
public class PowerSettingsStore {
    private static final PowerSettingsStore instance = new PowerSettingsStore();
    private static final String KEY_NOTIFICATION_AB_ON = "notification_ab_on";
    private static final String KEY_NOTIFICATION_USER_CONFIG = "notification_user_config";
    private static final String KEY_FIRST_ENTER_STATE = "first_enter_state";

    public static PowerSettingsStore getInstance() {
        return instance;
    }

    /**
     * Looked up on each call rather than kept in a field.
     */
    private SharedPreferences getPreferences() {
        return BlueBatteryApplication.getAppContext().getSharedPreferences("power_settings", Context.MODE_PRIVATE);
    }

    public boolean isNotificationAbOn() {
        return getPreferences().getBoolean(KEY_NOTIFICATION_AB_ON, false);
    }

    public void setNotificationAbOn(boolean on) {
        getPreferences().edit().putBoolean(KEY_NOTIFICATION_AB_ON, on).apply();
    }

    //0 未设置, 1 关闭, 2 开启
    public int getNotificationUserConfig() {
        return getPreferences().getInt(KEY_NOTIFICATION_USER_CONFIG, 0);
    }

    public void setNotificationUserConfig(int config) {
        getPreferences().edit().putInt(KEY_NOTIFICATION_USER_CONFIG, config).apply();
    }

    //1 首次进入
    public int getFirstEnterState() {
        // The default of 1 makes a fresh install read as a first entry until another state is
        // stored; the app's start stores 2.
        return getPreferences().getInt(KEY_FIRST_ENTER_STATE, 1);
    }

    public void setFirstEnterState(int state) {
        getPreferences().edit().putInt(KEY_FIRST_ENTER_STATE, state).apply();
    }
}
