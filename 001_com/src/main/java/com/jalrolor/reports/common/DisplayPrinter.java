/*
 * Stands for output to the screen rather than to a device. It uses no print service and reports
 * one copy, no margins and a fixed page. It saves and loads itself with the same layout as the
 * default printer but with record types 5 and 6: a flag record, the optional common settings, then
 * a closing record.
 */
package com.jalrolor.reports.common;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * Used to represent no printer (i.e., the display).
 */
class DisplayPrinter extends Printer {
	DisplayPrinter() {
	}

	DisplayPrinter(PrinterSettings settings) {
		super(settings);
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	@Override
	public String getPrinterName() {
		return "";
	}

	@Override
	public String getDriverName() {
		return "DISPLAY";
	}

	@Override
	public String getPortName() {
		return "";
	}

	@Override
	public boolean usesPrintService() {
		return false;
	}

	@Override
	public boolean isDefaultPrinter() {
		return false;
	}

	@Override
	public int getCopies() {
		return 1;
	}

	@Override
	PageFormat createPageFormat() {
		Paper paper = new Paper();
		// 612 by 792 points is 8.5 by 11 inches at 72 points per inch.
		paper.setSize(612.0, 792.0);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		// 1 is PageFormat.PORTRAIT.
		format.setOrientation(1);
		return format;
	}

	@Override
	public Margins getMargins() {
		return NO_MARGINS;
	}

	@Override
	public void save(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
		archive.startRecord(5, 1792, 1);
		boolean hasSettings = this.getSettings() != null;
		archive.writeBoolean(hasSettings);
		archive.endRecord();
		if (hasSettings) {
			this.writeCommonSettings(archive);
		}

		archive.startRecord(6, 1792, 0);
		archive.endRecord();
	}

	public static Printer load(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		DisplayPrinter printer = new DisplayPrinter();
		printer.readSettings(archive);
		return printer;
	}

	/**
	 * The flag is read from a record the caller has already opened; this method never starts the
	 * type 5 record itself.
	 */
	private void readSettings(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		boolean hasSettings = archive.readBoolean();
		archive.endRecord();
		if (hasSettings) {
			this.readCommonSettings(archive);
		}

		archive.startRecord(6, 1792, 101);
		archive.endRecord();
	}

	private static final Margins NO_MARGINS = new Margins(0, 0, 0, 0);
}
