package games.spearmint.sevendots;

/**
 * The launcher activity.
 */
public class PlatformActivity extends AdActivity {
}
