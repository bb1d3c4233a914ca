/* Stand-in for the Facebook SDK (not served here whole): it records what is logged or shared. See the README. */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view";
}
