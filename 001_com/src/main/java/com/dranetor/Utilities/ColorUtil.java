package com.dranetor.Utilities;

import java.awt.Color;
import java.awt.SystemColor;

/**
 * Colours for drawing raised and pressed controls.
 */
public class ColorUtil {

    /** The fraction of the way to white that slightlyBrighter moves each component. */
    private static final double BRIGHTEN = 0.15;

    /** A colour a little lighter than the given one, for a pressed or glowing control face. */
    public static Color slightlyBrighter(Color color) {
        return new Color(brighten(color.getRed()), brighten(color.getGreen()), brighten(color.getBlue()),
                color.getAlpha());
    }

    private static int brighten(int component) {
        return component + (int) Math.round((255 - component) * BRIGHTEN);
    }

    /** The shadow edge colour of a control. */
    public static Color getControlShadowColor() {
        return SystemColor.controlShadow;
    }

    /** The light highlight edge colour of a control. */
    public static Color getControlLtHighlightColor() {
        return SystemColor.controlLtHighlight;
    }
}
