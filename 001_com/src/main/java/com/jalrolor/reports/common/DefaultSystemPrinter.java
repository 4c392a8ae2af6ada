/*
 * Binds printing to the platform's default print service and stores itself in a record archive.
 * PrintJobPrinter does the printing and asks lookupPrintService for the service. save writes a
 * type 1 record with a settings flag, the common settings if flagged, then a type 2 closing
 * record; load reads that layout back, and loadLegacy reads an older layout.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

class DefaultSystemPrinter extends PrintJobPrinter {
	DefaultSystemPrinter() {
	}

	DefaultSystemPrinter(PrinterSettings settings) {
		super(settings);
	}

	@Override
	public boolean isDefaultPrinter() {
		return true;
	}

	@Override
	PrintService lookupPrintService() {
		PrintService service;
		// the default service lookup is serialized on the lookup class
		synchronized (PrintServiceLookup.class) {
			// Null when the platform has no default service, and createPrinterJob then returns no
			// job.
			service = PrintServiceLookup.lookupDefaultPrintService();
		}

		return service;
	}

	@Override
	public void save(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
		archive.startRecord(1, 1792, 1);
		boolean hasSettings = this.getSettings() != null;
		archive.writeBoolean(hasSettings);
		archive.endRecord();
		if (hasSettings) {
			this.writeCommonSettings(archive);
		}

		archive.startRecord(2, 1792, 0);
		archive.endRecord();
	}

	public static Printer load(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		DefaultSystemPrinter printer = new DefaultSystemPrinter();
		printer.readSettings(archive);
		return printer;
	}

	/**
	 * The flag is read from a record the caller has already opened, so this method only closes
	 * that record.
	 */
	private void readSettings(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		boolean hasSettings = archive.readBoolean();
		archive.endRecord();
		if (hasSettings) {
			this.readCommonSettings(archive);
		}

		archive.startRecord(2, 1792, 101);
		archive.endRecord();
	}

	public static Printer loadLegacy(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		DefaultSystemPrinter printer = new DefaultSystemPrinter();
		printer.readLegacyFields(archive);
		return printer;
	}

	private void readLegacyFields(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		boolean hasSettings = archive.readBoolean();
		// The three legacy strings are read only to move past them, and their values are dropped.
		archive.readString();
		archive.readString();
		archive.readString();
		archive.endRecord();
		if (hasSettings) {
			this.readCommonSettings(archive);
		}

		// The legacy trailer has type 4, the type NamedPrinter writes as its closing record.
		archive.startRecord(4, 1792, 101);
		archive.endRecord();
	}

	@Override
	public String getPrinterName() {
		return "";
	}

	@Override
	public String getDriverName() {
		return "";
	}

	@Override
	public String getPortName() {
		return "";
	}
}
