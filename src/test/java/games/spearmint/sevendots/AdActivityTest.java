package games.spearmint.sevendots;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;

public class AdActivityTest extends GameTest {
    @Test
    public void launcherStartsTheGame() {
        launch();
        assertSame(activity, GameActivity.getActivity());
        assertSame(activity.mFrameLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("general_notif"));
        assertNotNull(AdjustManager.getInstance());
    }
}
