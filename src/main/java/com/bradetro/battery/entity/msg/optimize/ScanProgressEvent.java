package com.bradetro.battery.entity.msg.optimize;

/**
 * An event holding one int progress value, fixed when it is created.
 */
public class ScanProgressEvent {
    private final int progress;

    public ScanProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
