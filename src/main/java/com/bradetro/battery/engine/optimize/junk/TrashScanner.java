/*
 * Lists each file whose name ends in ".tmp" or ".log" (case-sensitive) under the entries of
 * external storage; every folder is accepted, so the walk reaches any depth.
 */
package com.bradetro.battery.engine.optimize.junk;

import android.content.Context;

import java.io.File;

/**
 * Each *.tmp and *.log file under external storage.
 */
public class TrashScanner extends FileJunkScanner {

    public TrashScanner(Context context, ScanListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean accept(File file) {
        return file.isDirectory() || file.getName().endsWith(".tmp") || file.getName().endsWith(".log");
    }
}
