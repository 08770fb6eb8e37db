/*
 * Base for scanners that collect entries into junkList and, separately, trashList, and report
 * progress through a ScanListener. OptimizeManager's scan task calls startLifecycle. That method
 * creates and starts a new JunkScanLifecycle and then calls the subclass's onScanStart.
 * stopLifecycle stops and drops it, and does nothing when none exists. forceScan is set by the
 * manager when a scan is stopped and cleared when a scan starts.
 */
package com.bradetro.battery.engine.optimize.junk;

import android.content.Context;

import com.bradetro.battery.junk.lifecycle.JunkScanLifecycle;
import com.bradetro.battery.entity.model.optimize.JunkInfo;
import com.bradetro.battery.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class JunkScanner {
    /**
     * Returned as is by getJunkList; a synchronized list locks only single calls, so code that
     * iterates it must hold its lock.
     */
    protected final List<JunkInfo> junkList = Collections.synchronizedList(new ArrayList<JunkInfo>());
    protected final List<JunkInfo> trashList = Collections.synchronizedList(new ArrayList<JunkInfo>());
    protected Context context;
    private JunkScanLifecycle lifecycle;
    protected ScanListener listener;
    protected boolean forceScan;

    public JunkScanner(Context context, ScanListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public abstract void deleteJunk();

    public abstract void onScanStart();

    /**
     * Runs on the scan task's background thread; the lifecycle exists before onScanStart, so
     * subclasses can reach it through getLifecycle.
     */
    void startLifecycle() {
        lifecycle = new JunkScanLifecycle();
        lifecycle.start();
        LogUtils.log("Optimize", "垃圾清理生命周期开始");
        onScanStart();
    }

    public List<JunkInfo> getJunkList() {
        return junkList;
    }

    public List<JunkInfo> getTrashList() {
        return trashList;
    }

    public void setForceScan(boolean forceScan) {
        this.forceScan = forceScan;
    }

    public void stopLifecycle() {
        if (lifecycle != null) {
            lifecycle.stop();
            lifecycle = null;
            LogUtils.log("Optimize", "垃圾清理生命周期结束");

        }
    }

    public boolean isForceScan() {
        return forceScan;
    }

    public JunkScanLifecycle getLifecycle() {
        return lifecycle;
    }

    public interface ScanListener {
        void onProgress(int progress);

        void onFileScanned(String path);
    }
}
