/*
 * Stand-in for the TV messaging SDK's Message: data that a client sent on a channel under an
 * event name.
 */
package com.samsung.multiscreen;

public class Message {
    private final String event;
    private final Object data;

    Message(String event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return event + ": " + data;
    }
}
