package com.bradetro.battery.engine.optimize.junk;

import android.content.Context;
import android.os.Environment;

import com.bradetro.battery.entity.model.optimize.JunkInfo;
import com.bradetro.battery.junk.lifecycle.JunkScanLifecycle;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The walk and the delete that all scanners share. A scan takes its roots one after the other and
 * reports its progress in percent after each; the walk ends once the lifecycle is stopped.
 */
public abstract class FileJunkScanner extends JunkScanner {

    public FileJunkScanner(Context context, ScanListener listener) {
        super(context, listener);
    }

    /**
     * The files or folders that this scan takes, one progress step each: by default the entries of
     * external storage.
     */
    protected File[] getRoots() {
        return Environment.getExternalStorageDirectory().listFiles();
    }

    /**
     * By default the files under root that accept takes are junk, each one selected.
     */
    protected void scanRoot(File root) {
        for (File file : walk(root)) {
            addJunk(file, 2);
        }
    }

    /**
     * A folder that this refuses is not walked, a file that it refuses is not listed.
     */
    protected boolean accept(File file) {
        return true;
    }

    @Override
    public void onScanStart() {
        File[] roots = getRoots();
        for (int i = 0; roots != null && i < roots.length && !isStopped(); i++) {
            scanRoot(roots[i]);
            listener.onProgress((i + 1) * 100 / roots.length);
        }
    }

    /**
     * Every file under file (or file itself) that accept takes. Each file checked goes to the
     * listener.
     */
    protected List<File> walk(File file) {
        List<File> found = new ArrayList<>();
        walk(file, found);
        return found;
    }

    private void walk(File file, List<File> found) {
        if (isStopped()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && accept(file)) {
                for (File child : children) {
                    walk(child, found);
                }
            }
        } else if (file.isFile()) {
            listener.onFileScanned(file.getPath());
            if (accept(file)) {
                found.add(file);
            }
        }
    }

    protected boolean isStopped() {
        JunkScanLifecycle lifecycle = getLifecycle();
        return lifecycle == null || !lifecycle.isRunning();
    }

    protected JunkInfo addJunk(File file, int selected) {
        JunkInfo info = new JunkInfo(file.getPath(), sizeOf(file), selected);
        junkList.add(info);
        return info;
    }

    private static long sizeOf(File file) {
        long size = file.length();
        File[] children = file.listFiles();
        if (children != null) {
            size = 0;
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes each selected item, file or folder, and moves it from junkList to trashList.
     */
    @Override
    public void deleteJunk() {
        synchronized (junkList) {
            Iterator<JunkInfo> iterator = junkList.iterator();
            while (iterator.hasNext()) {
                JunkInfo info = iterator.next();
                if (info.getSelected() == 2 && delete(new File(info.getPath()))) {
                    iterator.remove();
                    trashList.add(info);
                }
            }
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
