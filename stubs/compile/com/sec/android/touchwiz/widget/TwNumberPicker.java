/*
 * Compile-only stand-in for the phone maker's number picker widget, which plain Android lacks.
 * Only the listener type that AlarmDetail names is here; no class file is made from it, so
 * Utils.USE_TWTIMEPICKER stays false on this host.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TwNumberPicker extends FrameLayout {

    /** Told when the picker's flip animation has ended. */
    public interface FlipAnimationEndListener {
        void onFlipAnimationEnd();
    }

    public TwNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
