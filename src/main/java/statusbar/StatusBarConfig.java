/*
 * Sets up one activity's status bar through a builder: with wraps the activity, darkFont records
 * the choice, and init applies it.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

/**
 * Status bar look of a screen: white, with dark icons when asked.
 */
public class StatusBarConfig {

    private final Activity activity;
    private boolean darkFont;

    private StatusBarConfig(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarConfig with(Activity activity) {
        return new StatusBarConfig(activity);
    }

    public StatusBarConfig darkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public void init() {
        // Before API 23 (Android 6.0) init does nothing, because the light-status-bar flag starts
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark icons go on a white bar and light icons on a black bar, so the icons stay
            // readable either way.
            activity.getWindow().setStatusBarColor(darkFont ? Color.WHITE : Color.BLACK);
            View decor = activity.getWindow().getDecorView();
            // The other visibility flags are kept; only the light-status-bar bit is set or
            // cleared.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
