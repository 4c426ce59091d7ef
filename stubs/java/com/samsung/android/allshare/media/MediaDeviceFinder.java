/*
 * Stand-in for the phone maker's media sharing framework class com.samsung.android.allshare.media.MediaDeviceFinder,
 * which no package registry serves. The media service's device finder.
 */
package com.samsung.android.allshare.media;

import com.samsung.android.allshare.DeviceFinder;

public class MediaDeviceFinder extends DeviceFinder {
}
