/*
 * Builds a command that inserts a line object running from a start section to an end section of a
 * report. The static factories check the arguments and the section order, returning null when they
 * are rejected. The constructor passes everything to the StyledReportObject superclass under the
 * command name "InsertLineObjectCommand". findTarget later builds the LineObject from that
 * inherited state, and getOffset moves the vertical offset when the line spans sections.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.awt.Color;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.Location;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.BorderStyle;
import com.dranetor.reports.common.formatting.TextOrientation;

public class InsertLineCommand
	extends com
		.dranetor
		.reports
		.reportdefinition
		.StyledReportObject {
	/**
	 * Fills in the default orientation and border style, black, and not suppressed.
	 */
	public static ReportCommand3 createInsertLine(
		ReportDocument reportDocument,
		com.jalrolor.reports.reportdefinition.Section startFmt,
		Location startLocation,
		com.jalrolor.reports.reportdefinition.Section endFmt,
		TwipPoint format,
		String name) {
		return createStyledInsertLine(
			reportDocument,
			startFmt,
			startLocation,
			endFmt,
			format,
			name,
			TextOrientation.DEFAULT,
			BorderStyle.DEFAULT,
			Color.BLACK,
			false);
	}

	public static ReportCommand3 createStyledInsertLine(
		ReportDocument reportDocument,
		com.jalrolor.reports.reportdefinition.Section startFmt,
		Location startLocation,
		com.jalrolor.reports.reportdefinition.Section endFmt,
		TwipPoint format,
		String name,
		TextOrientation layoutStyle,
		BorderStyle borderLoc,
		Color backgroundColor,
		boolean suppressed) {
		CrystalAssert.check(
			((startFmt != null)
				&& (startLocation != null)
				&& endFmt != null
				&& format != null));
		CrystalAssert.check(
			((layoutStyle != null)
				&& (borderLoc != null)
				&& (backgroundColor != null)));

		// Any null argument makes the factory return null, so callers must be ready for a null
		// command.
		if ((startFmt == null)
			|| (startLocation == null)
			|| (endFmt == null)
			|| (format == null)
			|| (layoutStyle == null)
			|| (borderLoc == null)
			|| (backgroundColor == null)) {
			return null;
		}

		com.jalrolor.reports.reportdefinition.ReportDefinition rd = reportDocument.getReportDefinition();
		// Sections are ordered by their index in the report definition; for example, start index 3
		// with end index 1 gives null rather than a command.
		int startIndex = rd.indexOfArea(startFmt);
		int endIndex = rd.indexOfArea(endFmt);
		CrystalAssert.check(endIndex >= startIndex);
		return startIndex > endIndex
			? null
			: new InsertLineCommand(
				reportDocument,
				startFmt,
				startLocation,
				endFmt,
				format,
				name,
				layoutStyle,
				borderLoc,
				backgroundColor,
				suppressed);
	}

	InsertLineCommand(
		ReportDocument reportDocument,
		com.jalrolor.reports.reportdefinition.Section startFmt,
		Location startLocation,
		com.jalrolor.reports.reportdefinition.Section endFmt,
		TwipPoint format,
		String name,
		TextOrientation layoutStyle,
		BorderStyle borderLoc,
		Color backgroundColor,
		boolean suppressed) {
		super(
			reportDocument,
			"InsertLineObjectCommand",
			startFmt,
			startLocation,
			endFmt,
			format,
			name,
			layoutStyle,
			borderLoc,
			backgroundColor,
			suppressed);
	}

	protected com.jalrolor.reports.reportdefinition.ReportObject findTarget()
		throws CrystalException {
		// Sections are looked up again from the stored indexes when the target is built, not kept
		// from creation.
		com.jalrolor.reports.reportdefinition.Section startFmt = getSectionAt(startIndex);
		com.jalrolor.reports.reportdefinition.Section endFmt = getSectionAt(formatIndex);

		return new LineObject(
			startFmt,
			nameSource.copy(),
			endFmt,
			layoutStyle,
			borderStyle,
			fillStyle.copy(),
			backgroundColor,
			hideBorder);
	}

	protected int getOffset(
		com.jalrolor.reports.reportdefinition.ReportObject object,
		Location afterLocation) {
		int offset = super.getOffset(object, afterLocation);

		CrystalAssert.check(object != null, "object expected");
		// A line spanning sections ends below the given location
		if (formatIndex != startIndex) {
			// This branch runs only when the line ends in a different section; the cast throws
			// ClassCastException for any object that is not a LineObject.
			LineObject obj = (LineObject)object;
			// The superclass offset is replaced: with afterLocation.y of 200 and height 15, a
			// top-edge line gives 215, any other line gives 201.
			if (obj.usesTopEdge()) {
				offset = afterLocation.y + obj.getHeight();
			} else {
				offset = afterLocation.y + 1;
			}
		}

		return offset;
	}
}
