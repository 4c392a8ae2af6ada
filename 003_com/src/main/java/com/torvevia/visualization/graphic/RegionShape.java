/*
 * Defines a fixed set of region shapes as shared instances, each holding an int code that also
 * picks its debug name. parse maps a short keyword to one of these instances. POLYGON and POLYGONE
 * are two distinct instances that share the code 1, so compare shapes with value() rather than by
 * reference.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

/**
 * Handle the shapes of the (geometrical) regions of the chart.
 */

public final class RegionShape {

    public static final int I_RECTANGLE = 0;

    public static final int I_POLYGON = 1;

    public static final int I_POLYGONE = 1;

    public static final int I_SECTOR = 2;

    public static final int I_RING = 3;

    public static final int I_CIRCLE = 4;

    /**
     * Human readable forms of the enumerated types (for debugging)
     */
    private static final String[] SVALUES = { "RECTANGLE", "POLYGON", "SECTOR",
            "RING", "CIRCLE" };

    public static final RegionShape RECTANGLE = new RegionShape(I_RECTANGLE);

    public static final RegionShape POLYGON = new RegionShape(I_POLYGON);

    public static final RegionShape POLYGONE = new RegionShape(I_POLYGON);

    public static final RegionShape SECTOR = new RegionShape(I_SECTOR);

    public static final RegionShape RING = new RegionShape(I_RING);

    public static final RegionShape CIRCLE = new RegionShape(I_CIRCLE);

    private final int value_;

    private RegionShape(final int value) {
        super();
        value_ = value;
        return;
    }

    public int value() {
        return value_;
    }

    public String toString() {
        return SVALUES[value_];
    }

    /**
     * Matching is exact and case-sensitive, so "Rect" is rejected. A null argument matches no
     * keyword and reaches the exception.
     */
    public static RegionShape parse(final String typeToParse) {
        if ("rect".equals(typeToParse)) {
            return RECTANGLE;
        }
        if ("poly".equals(typeToParse)) {
            return POLYGON;
        }
        if ("sect".equals(typeToParse)) {
            return SECTOR;
        }
        if ("ring".equals(typeToParse)) {
            return RING;
        }
        if ("circle".equals(typeToParse)) {
            return CIRCLE;
        }
        throw new VisualizationRuntimeException(
                "VIZ_00045_ERR_ERROR__REGIONSHAPE__",
                // Arguments: RegionShape
                new Object[] { typeToParse });
    }

}
