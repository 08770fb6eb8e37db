/*
 * Exercises the singleton OptimizeManager against real files written under external storage, in
 * scan modes 1, 2 and 101. Each test writes files, starts a scan with setScanMode, and waits for
 * the scan to finish. It then checks the listed junk paths, the sizes and the selection against
 * the file sizes it wrote. Results arrive as EventBus events that the test collects; a progress
 * hook lets a test call stopScan, setScanMode or deleteSelectedJunk in the middle of a running
 * scan.
 */
package com.bradetro.battery.engine.optimize.junk;

import android.os.Environment;

import com.bradetro.battery.Await;
import com.bradetro.battery.engine.optimize.data.OptimizeDataLoader;
import com.bradetro.battery.entity.model.optimize.JunkInfo;
import com.bradetro.battery.entity.msg.optimize.DeleteFinishedEvent;
import com.bradetro.battery.entity.msg.optimize.ScanPathEvent;
import com.bradetro.battery.entity.msg.optimize.ScanProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OptimizeManagerTest {
    /**
     * Paths relative to the storage root that a mode 1 scan must list after writeMode1Files;
     * Download/keep.txt is written too but must not appear.
     */
    private static final List<String> MODE_1_JUNK = Arrays.asList("ExampleBrowser/cache", "ExampleGame/logs", "Download/app.apk", "temp/x.tmp", "y.log");
    /**
     * One shared instance serves every test, so the scan state it holds carries over from one test
     * to the next.
     */
    private final OptimizeManager manager = OptimizeManager.getInstance();
    /**
     * A copy-on-write list, so the Await predicates can stream it while the subscriber is still
     * appending events.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * When set, it runs on each ScanProgressEvent above 0, which lets a test act while a scan is
     * still running.
     */
    private Runnable onProgress;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
        if (event instanceof ScanProgressEvent && ((ScanProgressEvent) event).getProgress() > 0 && onProgress != null) {
            onProgress.run();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registering and scanning wait until the loader's LiveData holds a value.
        Await.until(() -> OptimizeDataLoader.getInstance().getDataLiveData().getValue() != null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Writes size zero bytes after creating any missing parent folders, so the file's length
     * equals size; the size assertions depend on this.
     */
    private void write(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    /**
     * True if any collected event is an instance of type, including a subclass.
     */
    private boolean received(Class<?> type) {
        return events.stream().anyMatch(type::isInstance);
    }

    /**
     * Waits for the ScanProgressEvent of 0 that ends every scan.
     */
    private void scan(int mode) throws Exception {
        events.clear();
        manager.setScanMode(mode);
        // Waits until the scan status leaves 1 as well as for the 0 progress event.
        Await.until(() -> events.stream().anyMatch(e -> e instanceof ScanProgressEvent && ((ScanProgressEvent) e).getProgress() == 0)
                && manager.getScanStatus() != 1);
    }

    private Set<String> junkPaths() {
        Set<String> paths = new HashSet<>();
        for (JunkInfo info : manager.getAllJunk()) {
            // Cuts off the root path and its separator, so root/y.log becomes y.log and the result
            // can be compared with MODE_1_JUNK.
            paths.add(info.getPath().substring(root.getPath().length() + 1));
        }
        return paths;
    }

    private void writeMode1Files() throws Exception {
        write("ExampleBrowser/cache/a.dat", 10);
        write("ExampleGame/logs/b.dat", 5);
        write("Download/app.apk", 100);
        write("Download/keep.txt", 50);
        write("temp/x.tmp", 7);
        write("y.log", 3);
    }

    @Test
    public void mode1FindsRulePathsApksAndTrash() throws Exception {
        writeMode1Files();
        Thread.sleep(60); // path events come at most once per 50 ms, across scans
        scan(1);
        // The tests expect status 2 after a scan completes.
        assertEquals(2, manager.getScanStatus());
        assertEquals(new HashSet<>(MODE_1_JUNK), junkPaths());
        // 125 = 10 + 5 + 100 + 7 + 3, the five junk files; the 50 bytes of keep.txt are not
        // counted.
        assertEquals(125, manager.getTotalJunkSize());
        assertEquals(125, manager.getSelectedSize());
        // All five listed items start out selected, so the selected size equals the total.
        assertEquals(5, manager.getSelectedCount());
        assertTrue(received(ScanPathEvent.class));
        Object last = events.get(events.size() - 1);
        // The 0 progress event must be the last one posted, coming after the 100 checked below.
        assertEquals(0, ((ScanProgressEvent) last).getProgress());
        assertTrue(events.stream().anyMatch(e -> e instanceof ScanProgressEvent && ((ScanProgressEvent) e).getProgress() == 100));
    }

    @Test
    public void mode2FindsAppCacheFoldersThatHoldAFile() throws Exception {
        write("Android/data/com.a/cache/sub/c.dat", 20);
        new File(root, "Android/data/com.b/cache").mkdirs();
        write("Android/data/com.c/files/f.dat", 9);
        write("Download/app.apk", 100);
        scan(2);
        // Only com.a is listed: com.b's cache folder is empty, com.c has no cache folder, and the
        // apk is not junk in mode 2.
        assertEquals(new HashSet<>(Arrays.asList("Android/data/com.a/cache")), junkPaths());
        assertEquals(20, manager.getTotalJunkSize());
    }

    @Test
    public void stopScanCancelsAndLeavesTheWalk() throws Exception {
        writeMode1Files();
        write("ExampleBrowser/thumbnails/t.dat", 1);
        // stopScan runs on the first progress event above 0; after it the test expects status 3
        // instead of 2.
        onProgress = manager::stopScan;
        scan(1);
        assertEquals(3, manager.getScanStatus());
        // Stopped after the first of the three rule paths: nothing further is listed.
        assertTrue(junkPaths().toString(), junkPaths().size() <= 1);
    }

    @Test
    public void switchingModeDuringAScanEndsTheOldScanAndScansTheNewMode() throws Exception {
        writeMode1Files();
        write("Android/data/com.a/cache/c.dat", 20);
        onProgress = () -> {
            // Cleared first, so the new mode 1 scan is not switched again by its own progress
            // events.
            onProgress = null;
            manager.setScanMode(1);
        };
        events.clear();
        manager.setScanMode(2);
        // Both the cancelled scan and the new one end with a ScanProgressEvent of 0.
        Await.until(() -> events.stream().filter(e -> e instanceof ScanProgressEvent && ((ScanProgressEvent) e).getProgress() == 0).count() == 2
                && manager.getScanStatus() == 2);
        // The result matches mode 1 alone: the app cache from the cancelled mode 2 scan is not
        // listed.
        assertEquals(new HashSet<>(MODE_1_JUNK), junkPaths());
    }

    @Test
    public void deleteRemovesSelectedJunkOnlyAndIsIgnoredDuringAScan() throws Exception {
        writeMode1Files();
        // deleteSelectedJunk runs while the scan is in progress; the checks below expect that call
        // to do nothing.
        onProgress = manager::deleteSelectedJunk;
        scan(1);
        onProgress = null;
        assertFalse(received(DeleteFinishedEvent.class));
        for (String path : MODE_1_JUNK) {
            assertTrue(path, new File(root, path).exists());
        }

        manager.deleteSelectedJunk();
        Await.until(() -> received(DeleteFinishedEvent.class) && manager.getDeleteStatus() == 2);
        // The last event must be the DeleteFinishedEvent, and it must have type 0.
        assertEquals(0, ((DeleteFinishedEvent) events.get(events.size() - 1)).getType());
        for (String path : MODE_1_JUNK) {
            assertFalse(path, new File(root, path).exists());
        }
        assertTrue(new File(root, "Download/keep.txt").exists());
        assertTrue(manager.getAllJunk().isEmpty());
    }

    @Test
    public void wechatScanGroupsFilesByOptionsAndLists() throws Exception {
        // Each entry is a path under tencent/MicroMsg and a size in bytes.
        String[][] files = {{"cache/g.dat", "10"}, {"cache/white.dat", "5"}, {"files/ad_x.dat", "4"}, {"wxcache/h.dat", "6"},
                {"image2/i.jpg", "20"}, {"image2/.nomedia", "1"}, {"image2/thumb/t.jpg", "8"}, {"video/v.mp4", "30"},
                {"voice2/a.amr", "3"}, {"emoji/e.gif", "2"}, {"other/o.dat", "9"}};
        for (String[] file : files) {
            write("tencent/MicroMsg/" + file[0], Integer.parseInt(file[1]));
        }
        // The first mode 101 scan runs before any options or lists are set; only the second scan
        // is checked.
        scan(101);
        manager.setCleanOptions(true, true, Arrays.asList("cache"), Arrays.asList("image2"), Arrays.asList("video"), Arrays.asList("voice2"));
        manager.setWhitelist(Arrays.asList("white"));
        manager.setBlacklist(Arrays.asList("ad_"));
        manager.setIgnoreList(Arrays.asList("thumb"));
        manager.setExcludeList(Arrays.asList(".nomedia"));
        scan(101);
        // 14 = cache/g.dat 10 + files/ad_x.dat 4; white.dat's 5 bytes are left out because it
        // matches the whitelist.
        assertEquals(14, manager.getFirstGroupSize());
        assertEquals(6, manager.getSecondGroupSize());
        assertEquals(20, manager.getFirstTwoGroupsSize());
        // Only i.jpg's 20 bytes count: the thumb folder is on the ignore list and .nomedia on the
        // exclude list.
        assertEquals(20, manager.getThirdGroupSize());
        JunkInfo images = manager.getThirdGroupItem();
        assertEquals(1, images.getChildren().size());
        assertTrue(images.getChildren().get(0).getPath().endsWith("image2/i.jpg"));
        assertEquals(30, manager.getFourthGroupItem().getSize());
        assertEquals(3, manager.getFifthGroupItem().getSize());
        assertEquals(2, manager.getSixthGroupItem().getSize());
        // 75 = 14 + 6 + 20 + 30 + 3 + 2; other/o.dat's 9 bytes are in no group.
        assertEquals(75, manager.getTotalJunkSize());
        assertEquals(3, manager.getSelectedCount());

        manager.deleteSelectedJunk();
        Await.until(() -> received(DeleteFinishedEvent.class) && manager.getDeleteStatus() == 2);
        for (String[] file : files) {
            // Only the three files of the first two groups may be deleted; every other file must
            // survive.
            boolean deleted = file[0].equals("cache/g.dat") || file[0].equals("files/ad_x.dat") || file[0].equals("wxcache/h.dat");
            assertEquals(file[0], deleted, !new File(root, "tencent/MicroMsg/" + file[0]).exists());
        }

        manager.setCleanOptions(false, false, Arrays.asList("cache"), Arrays.asList("image2"), Arrays.asList("video"), Arrays.asList("voice2"));
        // h.dat is written again so that the second group only drops to 0 because of the changed
        // options.
        write("tencent/MicroMsg/wxcache/h.dat", 6);
        scan(101);
        assertEquals(0, manager.getSecondGroupSize());
        // With both flags off, the second group size is 0 and the sixth item is null, while the
        // fifth item remains.
        assertNull(manager.getSixthGroupItem());
        assertNotNull(manager.getFifthGroupItem());
    }
}
