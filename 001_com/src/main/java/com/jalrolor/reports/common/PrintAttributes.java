package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

/**
 * Adds the PrinterSettings as print attributes
 */
final class PrintAttributes {

	/**
	 * Builds a print request attribute set from the given printer settings. Each bit of the flags tells whether the
	 * matching value is set. A custom media size is used only when both paper length and paper width are set.
	 */
	static PrintRequestAttributeSet buildAttributeSet(int flags, int orientation, int paperSize, int paperLength,
			int paperWidth, int color, int duplex, int printQuality, int xResolution, int yResolution) {
		HashPrintRequestAttributeSet

				attributes = new HashPrintRequestAttributeSet();
		if ((flags & 1) != 0) {
			addOrientation(attributes, orientation);
		}

		boolean hasPaperSize = (flags & 2) != 0;
		boolean hasPaperLength = (flags & 4) != 0;
		boolean hasPaperWidth = (flags & 8) != 0;
		// A custom size needs both length and width; with only one of them the paper size code is
		// used if set.
		if (hasPaperLength && hasPaperWidth) {
			addCustomMediaSize(attributes, paperLength, paperWidth);
		} else if (hasPaperSize) {
			addMediaSize(attributes, paperSize);
		}

		if ((flags & 2048) != 0) {
			addChromaticity(attributes, color);
		}

		if ((flags & 4096) != 0) {
			addSides(attributes, duplex);
		}

		boolean hasPrintQuality = (flags & 1024) != 0;
		boolean hasYResolution = (flags & 8192) != 0;
		// Resolution and quality handlers add nothing, so these bits currently yield no
		// attributes.
		if (hasYResolution) {
			if (hasPrintQuality) {
				addPlaceholderPair(attributes, xResolution, yResolution);
			} else {
				addPlaceholder(attributes, yResolution);
			}
		} else if (hasPrintQuality) {
			addPlaceholderSingle(attributes, printQuality);
		}

		return attributes;
	}

	private static void addOrientation(PrintRequestAttributeSet attributes, int orientation) {

		// Only 1 portrait and 2 landscape are known; other values add nothing after the assertion.
		switch (orientation) {
		case 1:
			attributes.add(OrientationRequested.PORTRAIT);
			break;
		case 2:
			attributes.add(OrientationRequested.LANDSCAPE);
			break;
		default:
			CrystalAssert.assertTrue(false, "Printer orientation type is unknown");
		}

	}

	private static void addMediaSize(PrintRequestAttributeSet attributes, int paperSize) {

		// Known codes: 1 letter, 5 legal, 9 A4, 11 A5; any other code adds no media.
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
			CrystalAssert.assertTrue(false, "Paper size type is unknown");
		}

	}

	/**
	 * Adds the standard media size closest to the given custom size, both values in tenths of the unit 1000
	 * (MediaSize.INCH).
	 */
	private static void addCustomMediaSize(PrintRequestAttributeSet attributes, int height, int width) {
		// Width and height are divided by 10 with 1000 as the unit, e.g. 2159 by 2794 becomes
		// 215.9 by 279.4 and finds letter.
		attributes.add(MediaSize.findMedia((float)(width / 10.0), (float)(height / 10.0), 1000));
	}

	private static void addChromaticity(PrintRequestAttributeSet attributes, int color) {

		// 1 monochrome, 2 color; other values add nothing.
		switch (color) {
		case 1:
			attributes.add(Chromaticity.MONOCHROME);
			break;
		case 2:
			attributes.add(Chromaticity.COLOR);
			break;
		default:
			CrystalAssert.assertTrue(false, "Chromaticity type is unknown");
		}

	}

	private static void addSides(PrintRequestAttributeSet attributes, int duplex) {

		// 1 one-sided, 2 long-edge, 3 short-edge duplex.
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
			CrystalAssert.assertTrue(false, "Page side setting is unknown");
		}

	}

	private static void addPlaceholderPair(PrintRequestAttributeSet attributes, int xResolution, int yResolution) {
	}

	private static void addPlaceholder(PrintRequestAttributeSet attributes, int yResolution) {
	}

	private static void addPlaceholderSingle(PrintRequestAttributeSet attributes, int printQuality) {
	}

	/**
	 * The prescribed method for printing with print attributes (javax.print).
	 *
	 * @param attrs  <code>null</code> implies you have no attributes requests and will enforce defaults where reasonable.
	 */
	static void print(Printable printable, PrintRequestAttributeSet attrs, PrintJobPrinter printer)
			throws PrinterException {
		//validate request
		PrintAttributes.validateAttributes(attrs);
		PrinterSettings settings = printer.getSettings();
		// Printer settings form the base; the caller's remaining attributes are added on top and
		// override matching categories.
		PrintRequestAttributeSet

				requestSet = settings == null ? new HashPrintRequestAttributeSet() : settings.toRequestAttributes();
		if (attrs != null) {
			requestSet.addAll(attrs);
		}

		// Unless a printable area is given, the whole paper is used: points / 72 gives inches, in
		// units of 25400 (MediaPrintableArea.INCH).
		if (!requestSet.containsKey(MediaPrintableArea.class)) {
			// default to an imageable area covering the whole paper
			PageFormat pageFormat = printer.getPageFormat();
			if (pageFormat == null) {
				throw new PrinterException("Print service for the printer cannot be found");
			}
			Paper paper = pageFormat.getPaper();
			requestSet.add(new MediaPrintableArea(0.0F, 0.0F, (float)(paper.getWidth() / 72.0D),
					(float)(paper.getHeight() / 72.0D), 25400));
		}

		// Can return null when the print service is missing, which is reported as a printer error.
		PrinterJob job = printer.createPrinterJob();
		if (job == null) {
			throw new PrinterException("Print service for the printer cannot be found");
		}
		job.setPrintable(printable);
		job.print(requestSet);
	}

	/**
	 * Removes every attribute whose category is not copies, destination, page ranges, sheet collation or job name.
	 */
	private static void validateAttributes(PrintRequestAttributeSet attrs) throws PrinterException {
		if (attrs == null) {
			// we have no reason to filter a null set
			return;
		}
		final Attribute[] attrValues = attrs.toArray();
		// Iterates a copy of the set, so removing from it during the loop is allowed.
		for (int i = 0; i < attrValues.length; i++) {
			Class category = attrValues[i].getCategory();
			if (category == Copies.class || category == Destination.class || category == PageRanges.class
					|| category == SheetCollate.class || category == JobName.class) {
				// Don't touch these. We want to use them.
			} else {
				attrs.remove(category);
			}
		}
	}
}
