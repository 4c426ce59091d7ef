/*
 * Stand-in for the phone maker's media sharing framework class com.samsung.android.allshare.ERROR,
 * which no package registry serves. The framework's result codes; this host reports none.
 */
package com.samsung.android.allshare;

public enum ERROR {
}
