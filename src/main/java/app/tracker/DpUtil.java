/*
 * Converts dp to pixels with the display density read once at construction, and turns any drawable
 * into a bitmap.
 */
package app.tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DpUtil {
    private final float density;

    public DpUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public float dpToPx(float dp) {
        return dp * density;
    }

    public Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable's own bitmap object is returned, so the caller shares it with the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1 and fall back to 24 dp, for example 72 px at
        // density 3. The setBounds call below also changes the drawable's bounds for its other
        // users.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) dpToPx(24);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) dpToPx(24);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
