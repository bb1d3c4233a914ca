/*
 * Adds sharing and analytics actions to the game activity: a plain-text app recommendation, a
 * Facebook photo share of a saved screenshot, and custom event tracking. Each public method wraps
 * its work in a Runnable handed to the inherited run method. trackEvent also passes 1000 as a
 * second argument. trackEvent turns an optional JSON string of parameters into attributes and
 * sends the same event to both Facebook app events and Answers.
 */
package games.spearmint.sevendots;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocialActivity extends BaseGameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void shareApp() {
        run(new Runnable() {
            @Override
            public void run() {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this awesome word game! Seven Dots on the App Store! This game is so much fun! https://link.example/share");
                shareIntent.setType("text/plain");
                // The chooser shows the list of target apps on every call.
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });
    }

    public void shareOnFacebook() {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    // The screenshot is read from the app's internal files directory, so something
                    // else must have written it there before this is called.
                    File file = new File(getFilesDir().getAbsolutePath() + "/" + "screenshot.png");

                    if (!file.exists()) {
                        // A missing screenshot ends the share silently, with no dialog or error.
                        return;
                    }

                    // The authority must match a FileProvider declared for this package with the
                    // ".fileprovider" suffix; otherwise getUriForFile throws, and the catch below
                    // prints the error.
                    Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
                    Bitmap image;
                    // try-with-resources closes the stream once decoding finishes. decodeStream
                    // returns null if the file is not a decodable image.
                    try (InputStream stream = getContentResolver().openInputStream(imageUri)) {
                        image = BitmapFactory.decodeStream(stream);
                    }

                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(image)
                            .build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    ShareDialog.show(SocialActivity.this, content);
                } catch (Exception e) {
                    // Any failure in reading, decoding or showing the dialog is only printed, so
                    // the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    public void trackEvent(final String event, final String parameters) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(SocialActivity.this);
                    CustomEvent customEvent = new CustomEvent(event);
                    // A null or empty parameter string logs the bare event to both services.
                    if (TextUtils.isEmpty(parameters)) {
                        logger.logEvent(event);
                        Answers.getInstance().logCustom(customEvent);
                        return;
                    }
                    JSONObject json = new JSONObject(parameters);
                    Iterator<String> iterator = json.keys();
                    Bundle params = new Bundle();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Values are dispatched on their runtime class. For
                        // {"level":3,"mode":"hard","ratio":1.5,"won":true}, level is an Integer,
                        // mode a String, ratio a Double and won a Boolean. Long numbers, nested
                        // objects, arrays and JSONObject.NULL match no branch and are dropped from
                        // both services.
                        Class type = json.get(key).getClass();
                        if (type == String.class) {
                            customEvent.putCustomAttribute(key, json.getString(key));
                            params.putString(key, json.getString(key));
                        } else if (type == Integer.class) {
                            customEvent.putCustomAttribute(key, json.getInt(key));
                            params.putInt(key, json.getInt(key));
                        } else if (type == Double.class) {
                            customEvent.putCustomAttribute(key, json.getDouble(key));
                            params.putDouble(key, json.getDouble(key));
                        } else if (type == Boolean.class) {
                            // Answers custom attributes take only strings and numbers, so booleans
                            // are sent as 1 or 0. The Bundle keeps the real boolean.
                            customEvent.putCustomAttribute(key, json.getBoolean(key) ? 1 : 0);
                            params.putBoolean(key, json.getBoolean(key));
                        }
                    }

                    logger.logEvent(event, params);
                    Answers.getInstance().logCustom(customEvent);
                } catch (JSONException e) {
                    // Malformed JSON stops the method before either logEvent or logCustom runs, so
                    // the event is lost for both services.
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
}
