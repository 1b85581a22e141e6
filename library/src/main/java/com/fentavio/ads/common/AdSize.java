/*
 * Holds an ad slot's width, height and a type label, with two shared presets; the pixel getters
 * run the stored width or height through Utils.convertDpToPixel and truncate the result to int.
 */
package com.fentavio.ads.common;

import android.app.Activity;

import com.fentavio.ads.util.Utils;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "smart_banner");
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int width;
    private final int height;
    private final String type;

    public AdSize(int width, int height, String relativeType) {
        this.width = width;
        this.height = height;
        type = relativeType;
    }

    /**
     * Two-argument sizes, BANNER among them, get the type label "unknown".
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
        type = "unknown";
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Activity activity) {
        return (int) Utils.convertDpToPixel(width);
    }

    public int getHeightInPixels(Activity activity) {
        return (int) Utils.convertDpToPixel(height);
    }
}
