// Stand-in for the Caladbolg colour picker's colour helpers (no registry serves Caladbolg).
package com.caladbolg.utils;

public final class ColorUtils {

    private ColorUtils() {
    }

    /** The colour rgb (its alpha byte ignored) with the given alpha, 0-255. */
    public static int argb(int rgb, int alpha) {
        return ((alpha & 0xFF) << 24) | (rgb & 0x00FFFFFF);
    }

    /** The colour as 8 lowercase hex digits, alpha first, without '#': 0x80FF0000 gives "80ff0000". */
    public static String colorCode(int argb) {
        String hex = Integer.toHexString(argb);
        StringBuilder sb = new StringBuilder(8);
        for (int i = hex.length(); i < 8; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }
}
