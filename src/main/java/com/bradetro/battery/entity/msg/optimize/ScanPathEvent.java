package com.bradetro.battery.entity.msg.optimize;

/**
 * An event holding a path and a total size, both fixed when it is created; it has the same shape
 * as WxCleanPathEvent.
 */
public class ScanPathEvent {
    private final String path;
    private final long totalSize;

    public ScanPathEvent(String path, long totalSize) {
        this.path = path;
        this.totalSize = totalSize;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
