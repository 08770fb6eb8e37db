/*
 * Shows and cancels one ongoing status-bar notification, id 1001 on channel "1000", whose custom
 * layout has four buttons that each broadcast an intent tagged with an action number from 1 to 4.
 * refreshNotification decides whether to show it. When the first-enter state is 1 it always shows.
 * Otherwise the stored user config decides: 0 defers to the A/B flag, 2 shows, and any other value
 * only logs. applyAbTestConfig and saveUserConfig write those inputs to PowerSettingsStore, so
 * they take effect on the next refreshNotification.
 */
package com.bradetro.battery.engine.notification.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.bradetro.battery.activity.BlueBatteryApplication;
import com.bradetro.battery.engine.db.PowerSettingsStore;
import com.bradetro.battery.engine.statistics.StatisticsTracker;
import com.bradetro.battery.entity.model.ABTestResponse;
import com.bradetro.battery.util.LogUtils;
import com.tool.powercleanx.R;

public class PowerNotificationManager {
    /**
     * Created eagerly, so every caller shares this one instance and its notificationShown flag.
     */
    private static final PowerNotificationManager instance = new PowerNotificationManager();
    /**
     * Set to true at the end of showNotification and to false by cancelNotification; it follows
     * only calls made through this class, not the system's own notification state.
     */
    private boolean notificationShown = false;

    public static PowerNotificationManager getInstance() {
        return instance;
    }

    //获取AB测试开关
    public boolean isAbTestOn() {
        return PowerSettingsStore.getInstance().isNotificationAbOn();
    }

    //获取用户配置状态
    public int getUserConfig() {
        return PowerSettingsStore.getInstance().getNotificationUserConfig();
    }


    public void applyAbTestConfig(ABTestResponse.Datas.Infos855.Cfgs cfgs) {
        // Only the exact string "1" turns the flag on; any other value, including null, stores
        // false.
        PowerSettingsStore.getInstance().setNotificationAbOn("1".equals(cfgs.getSwitch()));

    }

    public void saveUserConfig(boolean isSwitch) {
        // Stores 2 for on and 1 for off; refreshNotification defers to the A/B flag only for 0, so
        // once anything is saved the A/B flag no longer decides.
        PowerSettingsStore.getInstance().setNotificationUserConfig(isSwitch ? 2 : 1);
    }

    public void refreshNotification() {
        //先判断第一次的状态
        if (PowerSettingsStore.getInstance().getFirstEnterState() == 1) {
            showNotification();
            LogUtils.log("PowerNotificationManager", "用户首次进入开启");
        } else {
            int userConfig = getInstance().getUserConfig();
            switch (userConfig) {
                case 0:
                    if (PowerNotificationManager.getInstance().isAbTestOn()) {
                        showNotification();
                        LogUtils.log("PowerNotificationManager", "Ab配置开启");
                    } else
                        LogUtils.log("PowerNotificationManager", "Ab配置关闭");
                    break;
                case 2:
                    showNotification();
                    LogUtils.log("PowerNotificationManager", "用户配置开启");
                    break;
                // 1, or any value other than 0 and 2, posts nothing and does not cancel a
                // notification already shown.
                default:
                    LogUtils.log("PowerNotificationManager", "用户配置关闭");
                    break;
            }
        }

    }

    public void showNotification() {
        //先取消通知栏
        cancelNotification();
        Context appContext = BlueBatteryApplication.getAppContext();
        // The channel id must equal the one created for Android O and later below, or the
        // notification is not shown there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "1000");
        builder.setOngoing(true);//设置不可移除
        builder.setAutoCancel(false);//设置点击不消失
        builder.setVibrate(new long[]{});//设置震动
        builder.setSmallIcon(R.mipmap.ic_launcher);//设置标题栏的图标
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        //渲染RemoteView
        Intent boostIntent = PowerNotificationBroadcastReceiver.createIntent();
        // The receiver tells the buttons apart by this extra: boost 1, save battery 2, clean 3,
        // cool down 4.
        boostIntent.putExtra("key_intent_action", 1);

        Intent saveIntent = PowerNotificationBroadcastReceiver.createIntent();
        saveIntent.putExtra("key_intent_action", 2);

        Intent cleanIntent = PowerNotificationBroadcastReceiver.createIntent();
        cleanIntent.putExtra("key_intent_action", 3);

        Intent coolDownIntent = PowerNotificationBroadcastReceiver.createIntent();
        coolDownIntent.putExtra("key_intent_action", 4);

        RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.remote_view_notification_clean);


        // Each button needs its own request code (0x11, 0x22, 0x33, 0x44) because the four intents
        // differ only in extras; with one shared code, FLAG_UPDATE_CURRENT would reuse a single
        // PendingIntent, and every button would send the last action written.
        PendingIntent pendingBoost = PendingIntent.getBroadcast(appContext, 0x11, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_boost, pendingBoost);

        PendingIntent pendingSave = PendingIntent.getBroadcast(appContext, 0x22, saveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_save_battery, pendingSave);

        PendingIntent pendingClean = PendingIntent.getBroadcast(appContext, 0x33, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_clean, pendingClean);

        PendingIntent pendingCoolDown = PendingIntent.getBroadcast(appContext, 0x44, coolDownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_cool_down, pendingCoolDown);

        builder.setContent(rv);

        Notification notification = builder.build();
        //渠道id和渠道名称（创建渠道）
        // From Android O a notification is dropped unless its channel exists, so channel "1000"
        // (the same id as the builder's) is created before notify. Creating it again on later
        // calls does not change the importance or vibration already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("1000", "PowerCleanerX_Short", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);//禁止震动
            channel.setVibrationPattern(new long[]{0});//设置震动
            if (manager != null) {
                manager.createNotificationChannel(channel);
                manager.notify(1001, notification);
            }
        } else {
            NotificationManagerCompat.from(appContext).notify(1001, notification);
        }
        notificationShown = true;
        //上报通知栏显示
        StatisticsTracker.track("f000_notibar_show");
    }

    //取消notification
    public void cancelNotification() {
        Context appContext = BlueBatteryApplication.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Uses the same id 1001 that showNotification posts with, so it removes that
                // notification.
                manager.cancel(1001);
            }

        } else {
            NotificationManagerCompat.from(appContext).cancel(1001);

        }
        notificationShown = false;
    }

    //判断Notification是否开启
    public boolean isShowing() {
        // Reports the flag kept by showNotification and cancelNotification, not a query to the
        // system.
        return notificationShown;
    }


}
