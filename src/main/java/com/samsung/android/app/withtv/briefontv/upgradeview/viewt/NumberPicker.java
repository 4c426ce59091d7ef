package com.samsung.android.app.withtv.briefontv.upgradeview.viewt;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.samsung.android.app.withtv.R;

/**
 * One field of the TimePicker: an increment button, a ClockEditText and a decrement button. Steps
 * wrap at the ends of the range, and holding a button repeats them. Typed text is taken when the
 * field loses focus if it is in range; otherwise the current value is shown again.
 */
public class NumberPicker extends LinearLayout {

    public interface Formatter {
        String format(int value);
    }

    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        public String format(int value) {
            // For example, 7 shows as "07".
            return String.format("%02d", value);
        }
    };

    public static final Formatter DIGIT_FORMATTER = new Formatter() {
        public String format(int value) {
            return String.format("%d", value);
        }
    };

    private static final long REPEAT_DELAY = 300;
    /**
     * The floor for the shrinking repeat delay.
     */
    private static final long MIN_REPEAT_DELAY = 50;

    private final ClockEditText mText;
    private Formatter mFormatter = DIGIT_FORMATTER;
    private int mStart;
    private int mEnd;
    private int mCurrent;
    private boolean mClicking;
    private boolean mTimeShift;
    private boolean mSpeedVariable;
    private View mRepeatButton;
    private long mRepeatDelay;

    // Steps again while the long-pressed button is held; with a variable speed each step comes
    // sooner than the last.
    private final Runnable mRepeater = new Runnable() {
        public void run() {
            // Releasing the button ends the loop and forgets the button.
            if (mRepeatButton == null || !mRepeatButton.isPressed()) {
                mRepeatButton = null;
                return;
            }
            step(mRepeatButton.getId() == R.id.increment ? 1 : -1);
            if (mSpeedVariable) {
                // With integer math the delays run 300, 225, 168, 126, 94, 70, 52, then stay at
                // 50.
                mRepeatDelay = Math.max(MIN_REPEAT_DELAY, mRepeatDelay * 3 / 4);
            }
            postDelayed(this, mRepeatDelay);
        }
    };

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
        mText = (ClockEditText) findViewById(R.id.timepicker_input);

        OnClickListener stepCL = new OnClickListener() {
            public void onClick(View v) {
                step(v.getId() == R.id.increment ? 1 : -1);
            }
        };
        OnLongClickListener repeatLCL = new OnLongClickListener() {
            public boolean onLongClick(View v) {
                mRepeatButton = v;
                mRepeatDelay = REPEAT_DELAY;
                post(mRepeater);
                // Returning true keeps the click listener from also stepping when the press ends.
                return true;
            }
        };
        for (int id : new int[] { R.id.increment, R.id.decrement }) {
            findViewById(id).setOnClickListener(stepCL);
            findViewById(id).setOnLongClickListener(repeatLCL);
        }
        mText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Empty or non-numeric text yields mCurrent; a number outside mStart..mEnd is
                    // replaced by the current value.
                    int typed = getCurrent2();
                    setCurrent(typed < mStart || typed > mEnd ? mCurrent : typed);
                }
            }
        });
    }

    private void step(int direction) {
        // Steps from what the field shows, so an unconfirmed typed number is the base.
        int old = getCurrent2();
        int next = old + direction;
        // Wraps at the ends; on 1..12, 12 + 1 gives 1 and 1 - 1 gives 12.
        if (next > mEnd) {
            next = mStart;
        } else if (next < mStart) {
            next = mEnd;
        }
        // On a 12-hour dial (1..12, or 0..11) the half of the day turns between 11 and 12 (or 0).
        int turn = (mStart == 0) ? 0 : 12;
        // Only for a span of 11. On 1..12 the turn is 11↔12, on 0..11 it is 11↔0; a 0..59 field
        // never shifts.
        mTimeShift = (mEnd - mStart == 11) && ((old == 11 && next == turn) || (old == turn && next == 11));
        // The flags are set only around setCurrent, so the text watchers fired by setText see
        // them; they are false at all other times.
        mClicking = true;
        setCurrent(next);
        mClicking = false;
        mTimeShift = false;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
    }

    /**
     * Neither the order nor the current value is checked against the range.
     */
    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public void setCurrent(int current) {
        mCurrent = current;
        // setText fires the watchers added through addTextChangedListener.
        mText.setText(mFormatter.format(current));
    }

    /** The value shown in the field: the typed number, or the current value when none is typed. */
    public int getCurrent2() {
        try {
            // Surrounding spaces are ignored; " 07" reads as 7.
            return Integer.parseInt(mText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return mCurrent;
        }
    }

    public ClockEditText getNumberEditText() {
        return mText;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mText.addTextChangedListener(watcher);
    }

    public void addImeOptions(int options) {
        mText.setImeOptions(mText.getImeOptions() | options);
    }

    public void setSpeedVariable(boolean speedVariable) {
        mSpeedVariable = speedVariable;
    }

    /** True while a change made by the increment or decrement button is being reported. */
    public boolean isClicking() {
        return mClicking;
    }

    /** True while a step that crossed the 11/12 turn of a 12-hour dial is being reported. */
    public boolean isTimeShift() {
        return mTimeShift;
    }

    public boolean isFocusedOnEdit() {
        return mText.isFocused();
    }

    public void requestFocusOnEdit() {
        mText.requestFocus();
    }

    public void clearFocusOnEdit() {
        if (mText.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Clearing focus fires the focus listener, which commits or reverts the typed value.
            imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
            mText.clearFocus();
        }
    }
}
