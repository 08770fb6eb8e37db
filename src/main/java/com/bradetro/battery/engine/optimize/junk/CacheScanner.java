/*
 * Takes one root per junk rule, the rule's path resolved under external storage. Each root that
 * exists becomes one selected item whose size covers everything below it. With no rules published
 * yet, or an empty map, the scan has no roots and ends without reporting progress.
 */
package com.bradetro.battery.engine.optimize.junk;

import android.content.Context;
import android.os.Environment;

import com.bradetro.battery.engine.optimize.data.OptimizeDataLoader;
import com.bradetro.battery.engine.optimize.data.OptimizeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The paths of the junk rules that OptimizeDataLoader holds: each one that exists under external
 * storage is one item.
 */
public class CacheScanner extends FileJunkScanner {

    public CacheScanner(Context context, ScanListener listener) {
        super(context, listener);
    }

    @Override
    protected File[] getRoots() {
        // Stays null until the loader has posted its rules; nothing here waits for them.
        Map<String, List<OptimizeItem>> rules = OptimizeDataLoader.getInstance().getDataLiveData().getValue();
        if (rules == null) {
            return null;
        }
        List<File> roots = new ArrayList<>();
        for (List<OptimizeItem> items : rules.values()) {
            for (OptimizeItem item : items) {
                roots.add(new File(Environment.getExternalStorageDirectory(), item.getPath()));
            }
        }
        return roots.toArray(new File[0]);
    }

    @Override
    protected void scanRoot(File root) {
        // Every rule's path goes to the listener, whether or not it exists.
        listener.onFileScanned(root.getPath());
        if (root.exists()) {
            // A folder is added whole, and sizeOf sums the lengths of the files below it.
            addJunk(root, 2);
        }
    }
}
