/*
 * Checks the Unity plugin's device helpers on a launched game activity by changing Robolectric
 * shadows of the display, telephony service and content view, then comparing each helper's result.
 */
package games.spearmint.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;

import games.spearmint.sevendots.GameTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadow.api.Shadow;

public class PluginTest extends GameTest {
    @Test
    @Config(qualifiers = "hdpi")
    public void heightInPixelsScalesDpByDensity() {
        // hdpi is 1.5 density, so 10 dp gives 15 px.
        assertEquals(15f, Plugin.getHeightInPixels(launch(), 10), 0);
    }

    @Test
    public void countryComesFromSimThenNetworkThenLocale() {
        launch();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimCountryIso("fr");
        telephony.setNetworkCountryIso("de");
        assertEquals("FR", Plugin.getUserCountryCode(activity));
        // A three-letter SIM code is not used, so the network code "de" gives "DE".
        telephony.setSimCountryIso("fra");
        assertEquals("DE", Plugin.getUserCountryCode(activity));
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // On a CDMA phone the network code is skipped and the locale is used, which the test
        // expects to be US.
        assertEquals("US", Plugin.getUserCountryCode(activity));

        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service at all, the helper answers "UNKNOWN".
        assertEquals("UNKNOWN", Plugin.getUserCountryCode(activity));
    }

    @Test
    public void hapticFeedbackIsVirtualKeyForOneElseKeyboardTap() {
        launch();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Plugin.performHapticFeedback(activity, 1);
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(content).lastHapticFeedbackPerformed());
        Plugin.performHapticFeedback(activity, 2);
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(content).lastHapticFeedbackPerformed());
    }

    @Test
    public void topNonSafeAreaIsThreePercentOfTallScreens() {
        launch();
        Display display = activity.getWindowManager().getDefaultDisplay();
        ShadowDisplay shadow = shadowOf(display);
        shadow.setRealWidth(1080);
        shadow.setRealHeight(2280);
        // At 2280 px tall, 3% is 68.4, truncated to 68. The same answer for 2280x1080 shows that
        // the longer side counts, and 1920x1080 (16:9) gives 0.
        assertEquals(68, Plugin.getTopNonSafeArea(activity));
        shadow.setRealWidth(2280);
        shadow.setRealHeight(1080);
        assertEquals(68, Plugin.getTopNonSafeArea(activity));
        shadow.setRealWidth(1080);
        shadow.setRealHeight(1920);
        assertEquals(0, Plugin.getTopNonSafeArea(activity));
    }
}
