package games.spearmint.sevendots;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * The game's base activity: its content is one frame that the game and the ads share, and
 * run() posts work to the UI thread.
 */
public abstract class BaseGameActivity extends Activity {
    protected FrameLayout mFrameLayout;
    /**
     * Bound to the main looper, so run() reaches the UI thread from any caller thread, including
     * threads with no looper of their own.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is in place once super.onCreate returns, so subclasses can add the game and ad
        // views to it.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public void run(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void run(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * The GL thread belongs to the native engine, which is not part of this build, so the work
     * goes to the UI thread.
     */
    public void runOnGLThread(Runnable runnable) {
        run(runnable);
    }
}
