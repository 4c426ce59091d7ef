/*
 * Stand-in for the TV messaging SDK's error: why a call to the TV failed.
 */
package com.samsung.multiscreen;

public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error: " + message;
    }
}
