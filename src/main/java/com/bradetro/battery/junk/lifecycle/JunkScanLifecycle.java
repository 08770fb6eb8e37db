package com.bradetro.battery.junk.lifecycle;

/**
 * The life of one scan. A scanner's walk goes on only while it runs.
 */
public class JunkScanLifecycle {
    private volatile boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
