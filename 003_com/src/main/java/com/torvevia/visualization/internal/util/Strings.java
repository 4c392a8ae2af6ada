package com.torvevia.visualization.internal.util;

/**
 * String helpers of the visualization engine.
 */
public final class Strings {
    private Strings() {
    }

    /**
     * Returns null for null or the empty string, else the string itself.
     */
    public static String nullForEmpty(String s) {
        return s == null || s.length() == 0 ? null : s;
    }

    /**
     * Joins the parts in order; a null part is written as "null".
     */
    public static String concatenate(String[] parts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
