package com.torvevia.priterio.viewer.applet;

/**
 * Sentinel zoom values. Positive zoom values mean percent magnification, so these must stay
 * negative and distinct from each other.
 */
public class ZoomFactor
{
    /**
     * A magnification type of <code>zoomToWholePage</code> instructs the
     * viewer to make the currently viewed page fill the viewer window.
     */
    public static final int zoomToWholePage = -1;

    /**
     * A magnification type of <code>zoomToPageWidth</code> instructs the
     * viewer to make the currently viewed page's width fill the viewer
     * window's width.
     */
    public static final int zoomToPageWidth = -2;
}
