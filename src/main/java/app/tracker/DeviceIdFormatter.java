/*
 * Static helpers that read device state: whether location services are on, whether the screen
 * counts as large, and sizing a dialog to a height in dp capped by the screen.
 */
package app.tracker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/** Device and screen helpers. */
public class DeviceIdFormatter {

    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(Context context) {
        // From Android 9 the location manager answers directly. Older versions read the secure
        // location mode, and a missing value counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager != null && manager.isLocationEnabled();
        }
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean isTablet(Context context) {
        // The size bits of screenLayout rise with screen size, so both large and extra-large
        // screens count.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Sets the dialog's height to heightDp, at most the screen height. */
    public static void applyDialogHeight(Dialog dialog, Context context, int heightDp) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 500 dp at density 2.0 is 1000 px. That stays as it is on a 1920 px screen but
        // is cut to 900 px on a 900 px screen.
        int height = Math.min((int) (heightDp * metrics.density), metrics.heightPixels);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
    }
}
