/*
 * Plain RelativeLayout that holds the popup's content and keeps the service that created it, which
 * also serves as its context.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import android.widget.RelativeLayout;

public class HeadUpNotificationView extends RelativeLayout {

    HeadUpNotificationService mHeadUpNotificationService;

    public HeadUpNotificationView(HeadUpNotificationService context) {
        super(context);
        mHeadUpNotificationService = context;
    }

}
