/*
 * An immutable event that carries a path and a total size for a WeChat scan; both are fixed when
 * it is created.
 */
package com.bradetro.battery.activity.wxclean;

public class WxCleanPathEvent {
    private final String path;
    private final long totalSize;

    public WxCleanPathEvent(String path, long totalSize) {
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
