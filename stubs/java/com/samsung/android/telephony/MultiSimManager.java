/*
 * Stand-in for the phone maker's platform class com.samsung.android.telephony.MultiSimManager,
 * which reports the call state of each SIM slot. This host has a single SIM, so every slot
 * reports the call state of TelephonyManager's default line.
 */
package com.samsung.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;

public final class MultiSimManager {
    private MultiSimManager() {
    }

    public static int getCallState(int slotId) {
        Context context = ActivityThread.currentApplication();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState();
    }
}
