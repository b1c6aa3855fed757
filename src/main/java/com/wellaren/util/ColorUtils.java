package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** -1 for a dark colour, 1 for a light one, by its perceived brightness. */
    public static int getLightness(int color) {
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness < 128 ? -1 : 1;
    }

    /** The colour that reads on the given one: white on a dark colour, else black. */
    public static int getContrastColor(int color) {
        return getLightness(color) == -1 ? Color.WHITE : Color.BLACK;
    }
}
