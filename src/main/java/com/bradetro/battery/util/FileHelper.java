package com.bradetro.battery.util;

import java.io.File;

public class FileHelper {
    /**
     * Makes the parent folders of path and removes an old file there, so that a copy writes afresh.
     */
    public static void prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        file.delete();
    }
}
