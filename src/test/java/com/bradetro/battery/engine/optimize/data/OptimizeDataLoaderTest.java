/*
 * Robolectric tests of OptimizeDataLoader on a new instance, separate from the app's shared one. A
 * first load copies the bundled database and publishes its rules grouped by package. A later call
 * keeps the published map without copying again. A file that cannot be read publishes an empty
 * map. setUp lets the app's own load finish and then deletes the copied file, so each test starts
 * with no database on disk.
 */
package com.bradetro.battery.engine.optimize.data;

import android.arch.lifecycle.MutableLiveData;

import com.bradetro.battery.Await;
import com.bradetro.battery.engine.optimize.db.OptimizeDbSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OptimizeDataLoaderTest {
    /**
     * Its own instance, so its LiveData starts empty, unlike the shared one that the app's start
     * has already filled.
     */
    private final OptimizeDataLoader loader = new OptimizeDataLoader();
    private File dbFile;

    @Before
    public void setUp() throws Exception {
        // The app's start may still be loading into the shared loader. Each getDataLiveData call
        // before the posted value arrives may start another load, so it is called once.
        MutableLiveData<Map<String, List<OptimizeItem>>> appData = OptimizeDataLoader.getInstance().getDataLiveData();
        Await.until(() -> appData.getValue() != null);
        dbFile = new File(new OptimizeDbSource().getDbFilePath());
        dbFile.delete();
    }

    private Map<String, List<OptimizeItem>> load() throws Exception {
        MutableLiveData<Map<String, List<OptimizeItem>>> data = loader.getDataLiveData();
        Await.until(() -> data.getValue() != null);
        return data.getValue();
    }

    private static List<String> paths(List<OptimizeItem> items) {
        List<String> paths = new ArrayList<>();
        for (OptimizeItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    @Test
    public void copiesTheBundledFileAndPublishesItsRulesOnce() throws Exception {
        Map<String, List<OptimizeItem>> data = load();
        assertTrue(dbFile.isFile());
        // The bundled file holds two packages, and each package keeps its rows in the table's
        // order.
        assertEquals(2, data.size());
        assertEquals(Arrays.asList("ExampleBrowser/cache", "ExampleBrowser/thumbnails"), paths(data.get("com.example.browser")));
        assertEquals(Collections.singletonList("ExampleGame/logs"), paths(data.get("com.example.game")));

        dbFile.delete();
        // Called again after the value has been published. The sleep gives any new load time to
        // show, yet the same map comes back and no file is written.
        loader.getDataLiveData();
        Thread.sleep(200);
        assertSame(data, load());
        assertFalse(dbFile.exists());
    }

    @Test
    public void unreadableFilePublishesAnEmptyMap() throws Exception {
        // Records the bundled version so that the loader sees no copy due and opens the file
        // written below as it is.
        new OptimizeDbSource().shouldRecopy();
        dbFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(dbFile);
        // Bytes that are not an SQLite database.
        out.write("not a database".getBytes());
        out.close();
        // An unreadable file still publishes a value, an empty map, rather than leaving it null.
        assertTrue(load().isEmpty());
    }
}
