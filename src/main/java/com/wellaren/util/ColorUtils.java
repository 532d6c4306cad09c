/*
 * Picks black or white text by weighted channel brightness.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    /** White or black, whichever reads better on the given background colour. */
    public static int getContrastColor(int color) {
        // For #FFEB3B, (0.299*255 + 0.587*235 + 0.114*59)/255 is about 0.87, so black; exactly 0.5
        // still gives white.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
