/*
 * Stand-in for the phone maker's platform class com.samsung.android.writingbuddy.WritingBuddyImpl,
 * the handwriting board attached to a view, which plain Android lacks. This host has no
 * handwriting input: the board keeps its view, template and listeners, and no text is ever written
 * on it.
 */
package com.samsung.android.writingbuddy;

import android.view.View;

public class WritingBuddyImpl {

    /** Gives the text the board shows when it opens. */
    public interface OnTextUpdateListener {
        CharSequence onTextUpdated(CharSequence text);
    }

    /** Receives the text written on the board. */
    public interface OnTextWritingListener {
        void onTextReceived(CharSequence text);
    }

    private final View mView;
    private int mTemplate;
    private OnTextUpdateListener mUpdateListener;
    private OnTextWritingListener mWritingListener;

    public WritingBuddyImpl(View view) {
        mView = view;
    }

    public void setBoardTemplate(int template) {
        mTemplate = template;
    }

    public void setOnTextUpdateListener(OnTextUpdateListener listener) {
        mUpdateListener = listener;
    }

    public void setOnTextWritingListener(OnTextWritingListener listener) {
        mWritingListener = listener;
    }
}
