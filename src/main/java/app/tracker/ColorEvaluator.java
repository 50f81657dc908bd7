/*
 * Blends two packed ARGB colors for Android property animations. Each color channel is decoded
 * with a 2.2 gamma curve to near-linear light, mixed there and encoded back, while alpha is mixed
 * as it is. One shared instance is exposed through getInstance.
 */
package app.tracker;

import android.animation.TypeEvaluator;

public class ColorEvaluator implements TypeEvaluator {

    private static final ColorEvaluator INSTANCE = new ColorEvaluator();

    @Override
    public Object evaluate(final float fraction, final Object startValue, final Object endValue) {
        // The animator must pass boxed Integer colors; any other type fails the cast with
        // ClassCastException.
        return interpolate(fraction, (Integer) startValue, (Integer) endValue);
    }

    public Integer interpolate(final float fraction, final Integer startValue, final Integer endValue) {
        int startInt = startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((startInt >>  8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow(((startInt      ) & 0xff) / 255.0f, 2.2);

        int endInt = endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((endInt >>  8) & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow(((endInt      ) & 0xff) / 255.0f, 2.2);

        // interpolate
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a *= 255.0f;
        // Worked example: halfway from 0xFF000000 to 0xFFFFFFFF the linear red is 0.5, and
        // 0.5^(1/2.2)*255 ≈ 186, so the result is 0xFFBABABA rather than the plain midpoint
        // 0xFF808080.
        r = ((float) Math.pow(r, 1.0 / 2.2)) * 255.0f;
        g = ((float) Math.pow(g, 1.0 / 2.2)) * 255.0f;
        b = ((float) Math.pow(b, 1.0 / 2.2)) * 255.0f;

        // An alpha of 255 shifted left by 24 sets the sign bit, which is the normal packed form of
        // an opaque color.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }

    public static ColorEvaluator getInstance() {
        return INSTANCE;
    }
}
