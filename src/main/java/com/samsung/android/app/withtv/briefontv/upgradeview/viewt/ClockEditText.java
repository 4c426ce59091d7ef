/*
 * An EditText whose touch handling alternates. A gesture ending in lift or cancel drops focus and
 * sets a flag. The next touch event is then swallowed and clears the text selection. Long presses
 * do nothing.
 */
package com.samsung.android.app.withtv.briefontv.upgradeview.viewt;

import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.secutil.Log;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClockEditText extends EditText {


    private final String TAG = "ClockEditText";
    private boolean isEditTextFocused = false;

    public ClockEditText(Context context) {
        super(context);
    }

    public ClockEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.secD(TAG, "onTouchEvent: event.getAction() = " + event.getAction() + ",,isEditTextFocused = " + isEditTextFocused);

        // One event is swallowed per flag: after a gesture ends, the next event, usually the next
        // ACTION_DOWN, clears the flag and returns false without reaching the superclass.
        if (isEditTextFocused) {
            isEditTextFocused = false;
            Selection.removeSelection(getText());

        } else {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                clearFocus();
                isEditTextFocused = true;
            }
            return  super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean performLongClick() {
        return false;
    }

    /**
     * Lets outside code cancel a pending swallow so the next touch goes straight to the
     * superclass.
     */
    public void clearEditTextFocused(){
        isEditTextFocused = false;
    }

    public boolean getEditTextFocused() {
        return this.isEditTextFocused;
    }

}
