/*
 * Turns printing options, chosen by a bitmask, into a Java print attribute set and runs a
 * PrinterJob for a Printable. createAttributes maps each flagged integer code to a standard
 * attribute. print cuts the given set down to copies, destination, page ranges, collation and job
 * name, lays it over the BasePrinter's stored settings, adds a full-page printable area from the
 * page format when none is present, and prints. Attribute classes are looked up by name once and
 * then cached in the static fields.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;

final class PrintDispatcher {
    /**
     * Filled by loadClass the first time print or removeUnsupportedAttributes needs it, then
     * reused.
     */
    static Class mediaPrintableAreaClass;
    static Class copiesClass;
    static Class destinationClass;
    static Class pageRangesClass;
    static Class sheetCollateClass;
    static Class jobNameClass;

    static PrintRequestAttributeSet createAttributes(int flags, int orientation, int paperSize, int paperLength, int paperWidth,
                                                     int color, int duplex, int printQuality, int finishings, int jobPriority) {
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        // Bit 1 requests orientation; a value reaches its setter only when its bit is set, and
        // other values are ignored.
        if ((flags & 1) != 0) {
            setOrientation(attributes, orientation);
        }

        boolean hasPaperSize = (flags & 2) != 0;
        boolean hasPaperLength = (flags & 4) != 0;
        boolean hasPaperWidth = (flags & 8) != 0;
        // Custom length and width (bits 4 and 8) must both be present, and then they win over a
        // standard paper code (bit 2); with only one of them set, the paper code is used if its
        // bit is set.
        if (hasPaperLength && hasPaperWidth) {
            setCustomPaperSize(attributes, paperLength, paperWidth);
        } else if (hasPaperSize) {
            setPaperSize(attributes, paperSize);
        }

        if ((flags & 2048) != 0) {
            setChromaticity(attributes, color);
        }

        if ((flags & 4096) != 0) {
            setSides(attributes, duplex);
        }

        boolean hasPrintQuality = (flags & 1024) != 0;
        boolean hasJobPriority = (flags & 8192) != 0;
        // Bits 1024 and 8192 share one branch: with both set, setFinishingOptions is called; 8192
        // alone calls setJobPriority, and 1024 alone calls setPrintQualityOption.
        if (hasJobPriority) {
            if (hasPrintQuality) {
                setFinishingOptions(attributes, finishings, jobPriority);
            } else {
                setJobPriority(attributes, jobPriority);
            }
        } else if (hasPrintQuality) {
            setPrintQualityOption(attributes, printQuality);
        }

        return attributes;
    }

    private static void setOrientation(PrintRequestAttributeSet attributes, int orientation) {
        // Code 1 is portrait and 2 is landscape; any other code adds no attribute here and goes to
        // Assert.
        switch (orientation) {
            case 1:
                attributes.add(OrientationRequested.PORTRAIT);
                break;
            case 2:
                attributes.add(OrientationRequested.LANDSCAPE);
                break;
            default:
                Assert.assertTrue(false, "Printer orientation type is unknown");
        }

    }

    private static void setPaperSize(PrintRequestAttributeSet attributes, int paperSize) {
        // Supported codes are 1 letter, 5 legal, 9 A4 and 11 A5; others add nothing.
        switch (paperSize) {
            case 1:
                attributes.add(MediaSizeName.NA_LETTER);
                break;
            case 5:
                attributes.add(MediaSizeName.NA_LEGAL);
                break;
            case 9:
                attributes.add(MediaSizeName.ISO_A4);
                break;
            case 11:
                attributes.add(MediaSizeName.ISO_A5);
                break;
            default:
                Assert.assertTrue(false, "Paper size type is unknown");
        }

    }

    // Length and width are given in tenths of a millimetre.
    private static void setCustomPaperSize(PrintRequestAttributeSet attributes, int paperLength, int paperWidth) {
        // findMedia takes width before length, and 1000 is the millimetre unit; for example, width
        // 2100 and length 2970 become 210 × 297 mm, and the nearest known media size is added.
        attributes.add(MediaSize.findMedia((float) ((double) paperWidth / 10.0), (float) ((double) paperLength / 10.0), 1000));
    }

    private static void setChromaticity(PrintRequestAttributeSet attributes, int color) {
        // Code 1 is monochrome and 2 is colour.
        switch (color) {
            case 1:
                attributes.add(Chromaticity.MONOCHROME);
                break;
            case 2:
                attributes.add(Chromaticity.COLOR);
                break;
            default:
                Assert.assertTrue(false, "Chromaticity type is unknown");
        }

    }

    private static void setSides(PrintRequestAttributeSet attributes, int duplex) {
        // Code 1 is one-sided, 2 is long-edge duplex and 3 is short-edge duplex.
        switch (duplex) {
            case 1:
                attributes.add(Sides.ONE_SIDED);
                break;
            case 2:
                attributes.add(Sides.TWO_SIDED_LONG_EDGE);
                break;
            case 3:
                attributes.add(Sides.TWO_SIDED_SHORT_EDGE);
                break;
            default:
                Assert.assertTrue(false, "Page side setting is unknown");
        }

    }

    private static void setFinishingOptions(PrintRequestAttributeSet attributes, int finishings, int jobPriority) {
    }

    private static void setJobPriority(PrintRequestAttributeSet attributes, int jobPriority) {
    }

    private static void setPrintQualityOption(PrintRequestAttributeSet attributes, int printQuality) {
    }

    static void print(Printable printable, PrintRequestAttributeSet attributes, BasePrinter basePrinter) throws PrinterException {
        // Runs before the merge and changes the caller's set in place, so passed-in attributes
        // keep only the five job-level categories; orientation, media and the rest come from the
        // stored settings.
        removeUnsupportedAttributes(attributes);
        PrintSettings settings = basePrinter.getPrintSettings();
        PrintRequestAttributeSet attributeSet;
        if (settings == null) {
            attributeSet = new HashPrintRequestAttributeSet();
        } else {
            attributeSet = settings.toAttributeSet();
        }

        if (attributes != null) {
            // The caller's remaining attributes are added last, so they replace stored settings of
            // the same category.
            attributeSet.addAll(attributes);
        }

        if (!attributeSet.containsKey(mediaPrintableAreaClass == null ? (mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea")) : mediaPrintableAreaClass)) {
            Paper paper = basePrinter.getPageFormat().getPaper();
            // Paper sizes are in 1/72 inch, so dividing by 72 with the inch unit 25400 turns 612 ×
            // 792 into 8.5 × 11 inches, starting at the origin.
            attributeSet.add(new MediaPrintableArea(0.0F, 0.0F, (float) (paper.getWidth() / 72.0D), (float) (paper.getHeight() / 72.0D), 25400));
        }

        PrinterJob printerJob = basePrinter.createPrinterJob();
        printerJob.setPrintable(printable);
        printerJob.print(attributeSet);
    }

    // Keeps only the copies, destination, page ranges, collation and job name attributes.
    private static void removeUnsupportedAttributes(PrintRequestAttributeSet attributes) throws PrinterException {
        if (attributes != null) {
            // Loops over a snapshot array, so removing categories from the set during the loop
            // does not disturb the iteration.
            Attribute[] attributeArray = attributes.toArray();

            for (int index = 0; index < attributeArray.length; ++index) {
                Class category = attributeArray[index].getCategory();
                if (category != (copiesClass == null ? (copiesClass = loadClass("javax.print.attribute.standard.Copies")) : copiesClass) && category != (destinationClass == null ? (destinationClass = loadClass("javax.print.attribute.standard.Destination")) : destinationClass) && category != (pageRangesClass == null ? (pageRangesClass = loadClass("javax.print.attribute.standard.PageRanges")) : pageRangesClass) && category != (sheetCollateClass == null ? (sheetCollateClass = loadClass("javax.print.attribute.standard.SheetCollate")) : sheetCollateClass) && category != (jobNameClass == null ? (jobNameClass = loadClass("javax.print.attribute.standard.JobName")) : jobNameClass)) {
                    attributes.remove(category);
                }
            }

        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // A missing class is rethrown as NoClassDefFoundError, an Error, so callers need not
            // declare it.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
