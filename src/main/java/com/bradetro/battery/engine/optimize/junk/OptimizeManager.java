/*
 * Runs junk scans and deletions over a chosen set of JunkScanner objects. setScanMode picks the
 * set (1: cache, apk and trash scanners; 2: the system scanner; 101: the WechatScanner), creating
 * each scanner once and reusing it. It then stops any running scan and starts a ScanTask on a copy
 * of the list. Scanners report through one of two listeners that forward progress and throttled
 * path updates to EventBus. deleteSelectedJunk runs a DeleteTask the same way, and neither task
 * starts while the other runs. The remaining getters sum sizes and counts over the current list,
 * and the group and list methods act only on a WechatScanner in it.
 */
package com.bradetro.battery.engine.optimize.junk;

import android.content.Context;
import android.os.AsyncTask;

import com.bradetro.battery.activity.BlueBatteryApplication;
import com.bradetro.battery.activity.wxclean.WxCleanPathEvent;
import com.bradetro.battery.activity.wxclean.WxCleanProgressEvent;
import com.bradetro.battery.entity.model.optimize.JunkInfo;
import com.bradetro.battery.entity.msg.optimize.DeleteFinishedEvent;
import com.bradetro.battery.entity.msg.optimize.ScanPathEvent;
import com.bradetro.battery.entity.msg.optimize.ScanProgressEvent;
import com.bradetro.battery.engine.optimize.db.OptimizeDbHelper;
import com.bradetro.battery.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class OptimizeManager {
    private Context appContext;
    /**
     * Cleared and refilled by setScanMode; both tasks iterate a copy, while the getters below read
     * this live list.
     */
    private List<JunkScanner> scanners = Collections.synchronizedList(new ArrayList<JunkScanner>());
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static OptimizeManager instance;
    private ScanTask scanTask;
    private int scanMode;
    private DeleteTask deleteTask;
    private OptimizeDbHelper junkDbHelper;
    //垃圾扫描细分
    private CacheScanner cacheScanner;
    private ApkScanner apkScanner;
    private SystemScanner systemScanner;
    private TrashScanner trashScanner;
    /**
     * Shared by both listeners: a path event is posted only when at least 50 ms have passed since
     * the last one from either listener. For example, files reported at 0, 20 and 60 ms post
     * events at 0 and 60 ms only.
     */
    private long lastCallbackTime;
    //处理微信扫描的listener
    private JunkScanner.ScanListener wechatListener = new JunkScanner.ScanListener() {
        @Override
        public void onProgress(int progress) {
            // The progress value is dropped; this event carries none.
            EventBus.getDefault().post(new WxCleanProgressEvent());
        }

        @Override
        public void onFileScanned(String path) {
            if (System.currentTimeMillis() - lastCallbackTime >= 50) {
                lastCallbackTime = System.currentTimeMillis();
                EventBus.getDefault().post(new WxCleanPathEvent(path, getTotalJunkSize()));
            }
        }
    };
    private JunkScanner.ScanListener scanListener = new JunkScanner.ScanListener() {
        @Override
        public void onProgress(int progress) {
            // Unlike the listener above, this one passes the progress value on.
            EventBus.getDefault().post(new ScanProgressEvent(progress));
        }

        @Override
        public void onFileScanned(String path) {
            if (System.currentTimeMillis() - lastCallbackTime >= 50) {
                lastCallbackTime = System.currentTimeMillis();
                EventBus.getDefault().post(new ScanPathEvent(path, getTotalJunkSize()));
            }
        }
    };
    //微信扫描细分
    private WechatScanner wechatScanner;

    private OptimizeManager(Context appContext) {
        this.appContext = appContext;
    }

    public static OptimizeManager getInstance() {
        if (instance == null) {
            synchronized (OptimizeManager.class) {
                if (instance == null) {
                    instance = new OptimizeManager(BlueBatteryApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized with startScanTask and stopScan, so a mode change and the task start cannot
     * interleave.
     */
    public synchronized void setScanMode(int scanMode) {
        this.scanMode = scanMode;
        // After stopScan cancels the running task, getScanStatus reports 3, not 1, so
        // startScanTask below is not blocked by it.
        if (getScanStatus() == 1) {
            stopScan();
        }
        // Any mode other than 1, 2 and 101 keeps the previous scanner list, and startScanTask
        // still runs over it.
        if (this.scanMode == 1) {
            if (junkDbHelper == null) {
                junkDbHelper = new OptimizeDbHelper(appContext);
            }

            if (cacheScanner == null) {
                cacheScanner = new CacheScanner(appContext, scanListener);
            }

            if (apkScanner == null) {
                apkScanner = new ApkScanner(appContext, scanListener);
            }

            if (trashScanner == null) {
                trashScanner = new TrashScanner(appContext, scanListener);
            }
            // Clearing first means the list holds only this mode's scanners, in the order cache,
            // apk, trash.
            scanners.clear();
            scanners.add(cacheScanner);
            scanners.add(apkScanner);
            scanners.add(trashScanner);

        } else if (this.scanMode == 2) {
            if (systemScanner == null) {
                systemScanner = new SystemScanner(appContext, scanListener);
            }
            scanners.clear();
            scanners.add(systemScanner);

        } else if (this.scanMode == 101) {
            if (wechatScanner == null) {
                wechatScanner = new WechatScanner(appContext, wechatListener);
            }
            scanners.clear();
            scanners.add(wechatScanner);
        }

        // Does nothing while a delete is running, even though the scanner list has already been
        // changed.
        startScanTask();
    }

    /**
     * Does nothing while a scan or a delete is running. Each start gets its own cached thread
     * pool and a copy of the scanner list, which setScanMode may refill meanwhile.
     */
    private synchronized void startScanTask() {
        LogUtils.log("Optimize", "startScan: OptimizeManager");
        if (getScanStatus() == 1 || getDeleteStatus() == 1) {
            return;
        }

        LogUtils.log("Optimize", "startScan: RealStart");
        scanTask = new ScanTask();
        scanTask.executeOnExecutor(Executors.newCachedThreadPool(), new ArrayList<>(scanners));
    }

    public synchronized void stopScan() {
        LogUtils.log("Optimize", "stopScan: OptimizeManager");
        // Stops every current scanner's lifecycle, even when no task is running.
        for (JunkScanner scanner : scanners) {
            scanner.stopLifecycle();
        }
        //stopThread
        if (getScanStatus() == 1) {
            for (JunkScanner scanner : scanners) {
                // Marks every scanner for a rescan, so the next ScanTask does not skip it.
                scanner.setForceScan(true);
            }
            // cancel(true) may interrupt the worker; doInBackground also checks isCancelled before
            // each scanner and stops the loop.
            scanTask.cancel(true);
        }
    }

    /**
     * 0 means no task or pending, 1 running, 2 finished, 3 cancelled. Cancellation is checked
     * first because a cancelled task also ends in FINISHED and would otherwise read as 2.
     */
    public int getScanStatus() {
        if (scanTask == null) {
            return 0;
        } else if (scanTask.isCancelled()) {
            return 3;
        } else if (scanTask.getStatus() == AsyncTask.Status.FINISHED) {
            return 2;
        } else if (scanTask.getStatus() == AsyncTask.Status.RUNNING) {
            return 1;
        } else {
            return 0;
        }
    }

    public synchronized void deleteSelectedJunk() {
        LogUtils.log("Optimize", "deleteJunk: OptimizeManager");
        // Starts only when neither a delete nor a scan is running; otherwise the call is ignored.
        if (getDeleteStatus() != 1 && getScanStatus() != 1) {
            deleteTask = new DeleteTask();
            deleteTask.executeOnExecutor(Executors.newCachedThreadPool(), new ArrayList<>(scanners));
        }
    }

    public int getDeleteStatus() {
        if (deleteTask == null) {
            return 0;
        } else if (deleteTask.isCancelled()) {
            return 3;
        } else if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
            return 2;
        } else if (deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Builds a new list holding every current scanner's entries, in scanner order.
     */
    public List<JunkInfo> getAllJunk() {
        List<JunkInfo> junkInfoList = new ArrayList<>();
        for (JunkScanner scanner : scanners) {
            junkInfoList.addAll(scanner.getJunkList());
        }
        return junkInfoList;
    }

    /**
     * Each junk list is locked while iterated, since a synchronized list only locks single calls.
     * The same applies in the selection counters below. The scanner list is locked too, as the scan
     * threads call this while setScanMode may refill it.
     */
    public long getTotalJunkSize() {
        long totalSize = 0;
        synchronized (scanners) {
            for (JunkScanner scanner : scanners) {
                synchronized (scanner.getJunkList()) {
                    for (JunkInfo info : scanner.getJunkList()) {
                        totalSize += info.getSize();
                    }
                }
            }
        }
        return totalSize;
    }

    /**
     * Adds the first and second groups of each WechatScanner in the list; a null group counts as
     * 0, and the result is 0 when no WechatScanner is present.
     */
    public long getFirstTwoGroupsSize() {
        long totalSize = 0;
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                totalSize += wechatScanner.getFirstGroup() == null ? 0 : wechatScanner.getFirstGroup().getSize();
                totalSize += wechatScanner.getSecondGroup() == null ? 0 : wechatScanner.getSecondGroup().getSize();
            }
        }
        return totalSize;
    }

    /**
     * Assigns rather than adds, so only the last WechatScanner in the list counts; in mode 101 the
     * list holds exactly one. The result is 0 when there is none or its group is null.
     */
    public long getFirstGroupSize() {
        long size = 0;
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                size = wechatScanner.getFirstGroup() == null ? 0 : wechatScanner.getFirstGroup().getSize();
            }

        }
        return size;
    }

    public long getSecondGroupSize() {
        long size = 0;
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                size = wechatScanner.getSecondGroup() == null ? 0 : wechatScanner.getSecondGroup().getSize();
            }

        }
        return size;
    }

    public long getThirdGroupSize() {
        long size = 0;
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                size = wechatScanner.getThirdGroup() == null ? 0 : wechatScanner.getThirdGroup().getSize();
            }

        }
        return size;
    }

    /**
     * Returns the group of the first WechatScanner found, or null when there is none or the group
     * itself is null.
     */
    public JunkInfo getThirdGroupItem() {

        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                return wechatScanner.getThirdGroup();
            }

        }
        return null;
    }

    public long getFourthGroupSize() {
        long size = 0;
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                size = wechatScanner.getFourthGroup() == null ? 0 : wechatScanner.getFourthGroup().getSize();
            }

        }
        return size;
    }

    public JunkInfo getFourthGroupItem() {

        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                return wechatScanner.getFourthGroup();
            }

        }
        return null;
    }

    public long getFifthGroupSize() {
        long size = 0;
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                size = wechatScanner.getFifthGroup() == null ? 0 : wechatScanner.getFifthGroup().getSize();
            }

        }
        return size;
    }

    public JunkInfo getFifthGroupItem() {

        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                return wechatScanner.getFifthGroup();
            }

        }
        return null;
    }

    public long getSixthGroupSize() {
        long size = 0;
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                size = wechatScanner.getSixthGroup() == null ? 0 : wechatScanner.getSixthGroup().getSize();
            }

        }
        return size;
    }

    public JunkInfo getSixthGroupItem() {

        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                return wechatScanner.getSixthGroup();
            }

        }
        return null;
    }

    /**
     * Only a WechatScanner receives the options, so they take effect only after setScanMode(101);
     * other scanners ignore them.
     */
    public void setCleanOptions(boolean h5Option, boolean emojiOption, List<String> garbageList, List<String> imageList, List<String> videoList, List<String> voiceList) {
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                wechatScanner.setCleanOptions(h5Option, emojiOption, garbageList, imageList, videoList, voiceList);
            }

        }
    }

    /**
     * Like setCleanOptions, this reaches only a WechatScanner in the current list.
     */
    public void setWhitelist(List<String> whitelist) {
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                wechatScanner.setWhitelist(whitelist);
            }

        }
    }

    public void setBlacklist(List<String> blacklist) {
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                wechatScanner.setBlacklist(blacklist);
            }

        }
    }

    public void setIgnoreList(List<String> ignoreList) {
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                wechatScanner.setIgnoreList(ignoreList);
            }

        }
    }

    public void setExcludeList(List<String> excludeList) {
        for (JunkScanner scanner : scanners) {
            if (scanner instanceof WechatScanner) {
                WechatScanner wechatScanner = ((WechatScanner) scanner);
                wechatScanner.setExcludeList(excludeList);
            }

        }
    }

    /**
     * An entry counts only when getSelected() returns 2; every other value is left out.
     */
    public long getSelectedSize() {
        long selectedSize = 0;
        for (JunkScanner scanner : scanners) {
            synchronized (scanner.getJunkList()) {
                for (JunkInfo info : scanner.getJunkList()) {
                    if (info.getSelected() == 2) {
                        selectedSize += info.getSize();
                    }
                }
            }
        }
        return selectedSize;
    }

    public int getSelectedCount() {
        int selectedCount = 0;
        for (JunkScanner scanner : scanners) {
            synchronized (scanner.getJunkList()) {
                for (JunkInfo info : scanner.getJunkList()) {
                    if (info.getSelected() == 2) {
                        selectedCount++;
                    }
                }
            }
        }
        return selectedCount;
    }

    /**
     * Iterates the copy passed by startScanTask, so setScanMode can refill the live list while
     * this runs.
     */
    private class ScanTask extends AsyncTask<List<JunkScanner>, Void, Void> {
        private long lastScanTime;

        @SafeVarargs
        protected final Void doInBackground(List<JunkScanner>... params) {
            LogUtils.log("Optimize", "doInBackground: OptimizeManager_Scan");
            for (JunkScanner scanner : params[0]) {
                if (isCancelled()) {
                    break;
                }
                // Outside mode 2, a scanner is skipped when less than an hour has passed since
                // lastScanTime and its forceScan flag is off.
                if (scanMode != 2) {// 清理缓存超过1小时应重新扫描
                    if (System.currentTimeMillis() - lastScanTime < 60 * 60 * 1000) {//小于1小时
                        if (!scanner.isForceScan()) {
                            continue;
                        }
                    }
                }
                // Clears old results and the force flag before starting, so results from the
                // previous scan are not counted twice.
                scanner.getJunkList().clear();
                scanner.setForceScan(false);
                scanner.startLifecycle();
            }
            if (scanMode == 1) {
                lastScanTime = System.currentTimeMillis();
            }
            // Posted once after the loop, also when cancellation ends it early.
            EventBus.getDefault().post(new ScanProgressEvent(0));
            return null;
        }
    }

    private class DeleteTask extends AsyncTask<List<JunkScanner>, Void, Void> {
        @SafeVarargs
        @Override
        protected final Void doInBackground(List<JunkScanner>... params) {
            LogUtils.log("Optimize", "doInBackground: OptimizeManager_Delete");
            for (JunkScanner scanner : params[0]) {
                // Each scanner's trashList is emptied before its deleteJunk runs;
                // DeleteFinishedEvent follows only after every scanner is done.
                scanner.getTrashList().clear();
                scanner.deleteJunk();
            }

            EventBus.getDefault().post(new DeleteFinishedEvent(0));
            return null;
        }
    }
}
