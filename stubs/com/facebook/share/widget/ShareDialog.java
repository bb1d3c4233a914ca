/* Stand-in for the Facebook SDK (not served here whole): it records what is logged or shared. See the README. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    /** The content of the last dialog shown. */
    public static SharePhotoContent shown = null;

    public static void show(Activity activity, SharePhotoContent content) {
        // Records only; the Facebook SDK opens a share dialog.
        shown = content;
    }
}
