/*
 * Builds a fresh attribute set per call and keeps no state of its own. createAttributeSet checks
 * each settings group against its bit in dmFields and maps the device-mode value to a standard
 * javax.print attribute. A group whose bit is clear, or whose values cannot be mapped, adds
 * nothing, so the result may be empty.
 */
package com.jalrolor.reports.common;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.Sides;

/**
 * Turns the device-mode style printer settings of PrinterSettings into Java print request
 * attributes. Only the settings whose flag is set in dmFields are carried over.
 */
public final class PickListData {

    // device-mode field flags, the same values as the flags of PrinterSettings
    private static final int DM_ORIENTATION = 0x1;
    private static final int DM_PAPERSIZE = 0x2;
    private static final int DM_PAPERLENGTH = 0x4;
    private static final int DM_PAPERWIDTH = 0x8;
    private static final int DM_PRINTQUALITY = 0x400;
    private static final int DM_COLOR = 0x800;
    private static final int DM_DUPLEX = 0x1000;
    private static final int DM_YRESOLUTION = 0x2000;
    private static final int DM_FORMNAME = 0x10000;

    // device-mode values of orientation, color and duplex
    private static final int ORIENTATION_LANDSCAPE = 2;
    private static final int COLOR_COLOR = 2;
    private static final int DUPLEX_VERTICAL = 2;
    private static final int DUPLEX_HORIZONTAL = 3;

    // device-mode quality values; positive values are a resolution in dots per inch
    private static final int QUALITY_DRAFT = -1;
    private static final int QUALITY_LOW = -2;
    private static final int QUALITY_MEDIUM = -3;
    private static final int QUALITY_HIGH = -4;

    /**
     * Only the static entry point is meant to be used, so instances are never created.
     */
    private PickListData() {
    }

    public static PrintRequestAttributeSet createAttributeSet(int dmFields, int orientation, int paperCode,
            int heightMmTenths, int widthMmTenths, int chromaticity, int duplex, int quality,
            int xResolution, int yResolution) {
        PrintRequestAttributeSet set = new HashPrintRequestAttributeSet();

        if ((dmFields & DM_ORIENTATION) != 0) {
            // Any orientation value other than 2, including 0 or 1, is treated as portrait.
            set.add(orientation == ORIENTATION_LANDSCAPE
                    ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
        }

        // Any one of the four paper bits is enough. Both dimensions must be positive, because the
        // lookup needs a real size.
        int sizeFlags = DM_PAPERSIZE | DM_PAPERLENGTH
                | DM_PAPERWIDTH | DM_FORMNAME;
        if ((dmFields & sizeFlags) != 0 && widthMmTenths > 0 && heightMmTenths > 0) {
            // Dimensions arrive in tenths of a millimetre, so 2100 by 2970 becomes 210 by 297 mm.
            // findMedia returns the closest standard size name, or null when it finds none, in
            // which case no media is added.
            MediaSizeName media = MediaSize.findMedia(widthMmTenths / 10f, heightMmTenths / 10f, MediaSize.MM);
            if (media != null) {
                set.add(media);
            }
        }

        if ((dmFields & DM_COLOR) != 0) {
            // As with orientation, every value other than 2 falls back to monochrome.
            set.add(chromaticity == COLOR_COLOR
                    ? Chromaticity.COLOR : Chromaticity.MONOCHROME);
        }

        if ((dmFields & DM_DUPLEX) != 0) {
            switch (duplex) {
                case DUPLEX_VERTICAL:
                    set.add(Sides.TWO_SIDED_LONG_EDGE);
                    break;
                case DUPLEX_HORIZONTAL:
                    set.add(Sides.TWO_SIDED_SHORT_EDGE);
                    break;
                // Unrecognised duplex values, such as 1 or 0, request one-sided printing.
                default:
                    set.add(Sides.ONE_SIDED);
                    break;
            }
        }

        // An explicit resolution takes precedence, so when this bit is set the quality value is
        // ignored even if its flag is also set.
        if ((dmFields & DM_YRESOLUTION) != 0) {
            if (xResolution > 0 && yResolution > 0) {
                set.add(new PrinterResolution(xResolution, yResolution, PrinterResolution.DPI));
            }
        } else if ((dmFields & DM_PRINTQUALITY) != 0) {
            // A positive quality is a resolution used on both axes: 600 gives 600 by 600 DPI.
            // Zero, or a negative value below -4, adds nothing.
            if (quality > 0) {
                set.add(new PrinterResolution(quality, quality, PrinterResolution.DPI));
            } else if (quality == QUALITY_DRAFT || quality == QUALITY_LOW) {
                set.add(PrintQuality.DRAFT);
            } else if (quality == QUALITY_MEDIUM) {
                set.add(PrintQuality.NORMAL);
            } else if (quality == QUALITY_HIGH) {
                set.add(PrintQuality.HIGH);
            }
        }
        return set;
    }
}
