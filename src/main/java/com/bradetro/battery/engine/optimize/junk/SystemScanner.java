/*
 * Builds one root per entry of Android/data under external storage: that entry's "cache"
 * subfolder. A cache folder becomes one selected item only when the walk finds at least one file
 * inside it.
 */
package com.bradetro.battery.engine.optimize.junk;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Each app's cache folder under external storage (Android/data/package/cache) that holds a file.
 */
public class SystemScanner extends FileJunkScanner {

    public SystemScanner(Context context, ScanListener listener) {
        super(context, listener);
    }

    @Override
    protected File[] getRoots() {
        File[] apps = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
        if (apps == null) {
            return null;
        }
        File[] caches = new File[apps.length];
        for (int i = 0; i < apps.length; i++) {
            caches[i] = new File(apps[i], "cache");
        }
        return caches;
    }

    @Override
    protected void scanRoot(File root) {
        // A missing cache folder is neither a directory nor a file, so walk returns an empty list
        // and the folder is skipped. Each file the walk meets is also reported to the listener.
        if (!walk(root).isEmpty()) {
            addJunk(root, 2);
        }
    }
}
