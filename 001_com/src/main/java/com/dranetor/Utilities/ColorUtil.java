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

    /** A colour a little darker than the given one, for a shadow drawn beside a face of that colour. */
    public static Color slightlyDarker(Color color) {
        return new Color(darken(color.getRed()), darken(color.getGreen()), darken(color.getBlue()),
                color.getAlpha());
    }

    private static int darken(int component) {
        return component - (int) Math.round(component * BRIGHTEN);
    }

    /** The face colour of a control, for a window background. */
    public static Color getControlColor() {
        return SystemColor.control;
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
