package com.bradetro.battery.engine.statistics;

import com.bradetro.battery.util.LogUtils;

/**
 * Stand-in for the statistics service, which is not rebuilt here: an event is only logged.
 */
public class StatisticsTracker {
    public static void track(String event) {
        LogUtils.log("StatisticsTracker", event);
    }
}
