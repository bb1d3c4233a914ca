/*
 * Checks the sharing and tracking calls of the social layer on a launched game. It reads the
 * started chooser intent, the photo recorded by ShareDialog, and the events recorded for Facebook
 * and for Answers. trackEvent posts its work with a 1000 ms delay, so those tests advance the
 * looper across that boundary.
 */
package games.spearmint.sevendots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SocialActivityTest extends GameTest {
    @Test
    public void shareAppOpensAChooserOverPlainText() {
        launch();
        activity.shareApp();
        idle();
        // The plain-text share is wrapped in a chooser titled "Share", not started directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out this awesome word game!"));
    }

    @Test
    public void screenshotIsSharedThroughTheFileProvider() throws Exception {
        launch();
        // With no screenshot.png in the files directory, nothing is shared.
        activity.shareOnFacebook();
        idle();
        assertNull(ShareDialog.shown);

        // Writes a 12 by 7 PNG where shareOnFacebook looks for it; the shared photo must decode to
        // the same size.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "screenshot.png"))) {
            Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.shareOnFacebook();
        idle();
        assertEquals(1, ShareDialog.shown.getPhotos().size());
        SharePhoto photo = ShareDialog.shown.getPhotos().get(0);
        assertEquals(12, photo.getBitmap().getWidth());
        assertEquals(7, photo.getBitmap().getHeight());
    }

    @Test
    public void trackEventCopiesTypedParametersAfterASecond() {
        launch();
        activity.trackEvent("level_end", "{\"word\":\"DOTS\",\"level\":4,\"time\":2.5,\"hinted\":true,\"solved\":false,"
                + "\"big\":12345678901,\"list\":[1],\"none\":null}");
        // Nothing is logged at 999 ms; everything is logged at 1000 ms.
        idleFor(999);
        assertTrue(AppEventsLogger.logged.isEmpty());
        idleFor(1);

        Bundle params = AppEventsLogger.logged.get(0).second;
        assertEquals("level_end", AppEventsLogger.logged.get(0).first);
        assertEquals("DOTS", params.getString("word"));
        assertEquals(4, params.getInt("level"));
        assertEquals(2.5, params.getDouble("time"), 0);
        assertTrue(params.getBoolean("hinted"));
        assertFalse(params.getBoolean("solved", true));
        // The number too large for an int, the array and the null are dropped, leaving five
        // parameters. Booleans stay booleans for Facebook.
        assertEquals(5, params.size());

        CustomEvent answers = Answers.getInstance().logged.get(0);
        assertEquals("level_end", answers.name);
        Map<String, Object> expected = new HashMap<>();
        expected.put("word", "DOTS");
        expected.put("level", 4);
        expected.put("time", 2.5);
        // For Answers, the booleans become 1 and 0.
        expected.put("hinted", 1);
        expected.put("solved", 0);
        assertEquals(expected, answers.attributes);
    }

    @Test
    public void trackEventWithoutParametersLogsTheBareEventAndBadJsonNothing() {
        launch();
        // Null and empty parameters both log the bare event, with a null Bundle and empty Answers
        // attributes. Malformed JSON logs to neither, so each log holds two events.
        activity.trackEvent("start", null);
        activity.trackEvent("again", "");
        activity.trackEvent("broken", "{level:");
        idleFor(1000);
        assertEquals(2, AppEventsLogger.logged.size());
        assertEquals("again", AppEventsLogger.logged.get(1).first);
        assertNull(AppEventsLogger.logged.get(1).second);
        assertEquals(2, Answers.getInstance().logged.size());
        assertTrue(Answers.getInstance().logged.get(0).attributes.isEmpty());
    }

    @Test
    public void contentViewIsLoggedToFacebook() {
        launch();
        // Logged at once, without a looper step.
        activity.trackContentViewOnFB();
        assertEquals("fb_mobile_content_view", AppEventsLogger.logged.get(0).first);
    }
}
