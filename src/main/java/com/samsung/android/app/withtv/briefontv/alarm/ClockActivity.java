package com.samsung.android.app.withtv.briefontv.alarm;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Base of the alarm screens. cleanupResouces() releases the views of the current content, so the
 * layout that is set next replaces them.
 */
public class ClockActivity extends Activity {

    /**
     * Call before setting the next layout, so the old views are unbound before they are dropped.
     */
    protected void cleanupResouces() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null) {
            unbindViews(content);
            // Removed only after unbinding, while the tree can still be walked.
            content.removeAllViews();
        }
    }

    // Detaches the drawables of a view tree so the old views hold no callbacks into the window.
    private void unbindViews(View view) {
        Drawable d = view.getBackground();
        if (d != null) {
            // Without this the drawable keeps a reference back to the old view.
            d.setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses through the whole tree, so the depth is that of the layout.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindViews(group.getChildAt(i));
            }
        }
    }
}
