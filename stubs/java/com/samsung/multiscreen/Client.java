/*
 * Stand-in for the TV messaging SDK's Client: one end of a channel (the phone or the TV app),
 * known by the id the TV gave it.
 */
package com.samsung.multiscreen;

public class Client {
    private final String id;

    Client(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
