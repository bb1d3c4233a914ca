/*
 * Static, stateless helpers for an Android Activity: converting dp to pixels, picking a country
 * code, firing a haptic tap, and estimating a top inset on tall screens.
 */
package games.spearmint.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Locale;

public class Plugin
{
	public static float getHeightInPixels (Activity activity, float dpSize)
	{
		return TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, dpSize, activity.getResources ().getDisplayMetrics ());
	}
	
	public static String getUserCountryCode (Activity activity)
	{
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService (Context.TELEPHONY_SERVICE);
			String countryCode = telephonyManager.getSimCountryIso ();

			// The SIM country is preferred, but only a two-character code counts; Locale.US
			// upper-casing keeps the result independent of the device language.
			if (countryCode != null && countryCode.length () == 2)
			{
				return countryCode.toUpperCase (Locale.US);
			}

			// On CDMA phones the network country is not consulted, so control falls to the
			// configuration locale.
			if (telephonyManager.getPhoneType () != TelephonyManager.PHONE_TYPE_CDMA)
			{
				countryCode = telephonyManager.getNetworkCountryIso ();

				if (countryCode != null && countryCode.length () == 2)
				{
					return countryCode.toUpperCase (Locale.US);
				}
			}
			
			// The locale fallback returns getCountry() unchanged, which can be an empty string
			// rather than UNKNOWN.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				return activity.getResources ().getConfiguration ().getLocales ().get (0).getCountry ();
			}
			else
			{
				return activity.getResources ().getConfiguration ().locale.getCountry ();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
		// Reached only when a lookup above throws.
		return "UNKNOWN";
	}
	
	public static void performHapticFeedback (Activity activity, int hapticFeedback)
	{
		// Any value other than 1 keeps the keyboard-tap constant.
		int feedbackConstant = HapticFeedbackConstants.KEYBOARD_TAP;
		
		switch (hapticFeedback)
		{
			case 1: 
			
				feedbackConstant = HapticFeedbackConstants.VIRTUAL_KEY;
				break;
			
		}
		
		// This needs a content view already set, because feedback goes through its first child.
		View contentView = ((ViewGroup) activity.findViewById (android.R.id.content)).getChildAt (0);
		contentView.performHapticFeedback (feedbackConstant);
	}
	
	public static int getTopNonSafeArea (Activity activity)
	{
		Display display = ((WindowManager) activity.getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay ();
		Point point = new Point ();
		display.getRealSize (point);
		
		float width, height;
		
		// Use the longer side as height, whatever the orientation
		
		if (point.y > point.x)
		{
			height = point.y;
			width = point.x;
		}
		else
		{
			width = point.y;
			height = point.x;
		}
		
		float ratio = height / width;
		
		// For example, 1080x2160 gives a ratio of 2.0, so it returns (int)(2160*0.03) = 64;
		// 1080x1920 gives 1.78 and returns 0.
		if (ratio >= 1.98f)
		{
			return (int) (height * 0.03f);
		}
		
		return 0;
	}
	
}
