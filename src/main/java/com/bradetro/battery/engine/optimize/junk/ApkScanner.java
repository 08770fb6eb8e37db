/*
 * Lists each file whose name ends in ".apk" (case-sensitive) under the entries of external
 * storage; every folder is accepted, so the walk goes to any depth.
 */
package com.bradetro.battery.engine.optimize.junk;

import android.content.Context;

import java.io.File;

/**
 * Each *.apk file under external storage.
 */
public class ApkScanner extends FileJunkScanner {

    public ApkScanner(Context context, ScanListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean accept(File file) {
        return file.isDirectory() || file.getName().endsWith(".apk");
    }
}
