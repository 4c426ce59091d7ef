/*
 * Stand-in for the TV messaging SDK's result callback: every network call of the stand-in SDK
 * answers through one, on the main thread.
 */
package com.samsung.multiscreen;

public interface Result<T> {
    void onSuccess(T result);

    void onError(Error error);
}
