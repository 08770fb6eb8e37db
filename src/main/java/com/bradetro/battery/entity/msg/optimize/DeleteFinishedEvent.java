package com.bradetro.battery.entity.msg.optimize;

/**
 * An event holding one int type, fixed when it is created.
 */
public class DeleteFinishedEvent {
    private final int type;

    public DeleteFinishedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
