package com.bradetro.battery.engine.optimize.data;

/**
 * One junk rule: a path, relative to external storage, where an app leaves junk.
 */
public class OptimizeItem {
    private final String path;

    public OptimizeItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
