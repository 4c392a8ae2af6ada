/*
 * Represents a printer identified by name, driver and port. It finds its print service by turning
 * the name into a UNC path and comparing that path with each service's PrinterName attribute. The
 * three strings follow the settings flag in the type 3 record, and load reads them back in the
 * same order after building the instance through the private constructor. PrintJobPrinter does the
 * printing and calls lookupPrintService when it needs the service.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.standard.PrinterName;

class NamedPrinter extends PrintJobPrinter {
	private String printerName;
	private String driverName;
	private String portName;

	private NamedPrinter() {
	}

	NamedPrinter(String printerName, String driverName, String portName, PrinterSettings settings) {
		super(settings);
		this.printerName = printerName;
		this.driverName = driverName;
		this.portName = portName;
	}

	@Override
	public boolean isDefaultPrinter() {
		return false;
	}

	public String toUncPath() {
		// A name already shaped like \\srv\q is returned unchanged.
		if (this.printerName.matches("\\\\\\\\.+\\\\.+")) {
			return this.printerName;
		} else {
			StringBuilder builder = new StringBuilder("\\\\");
			// Splits on a word with a space on each side, or on a space, an opening parenthesis
			// and one more character. For "Q1 on SRV" the parts are "Q1" and "SRV", which gives
			// \\SRV\Q1.
			String[] parts = this.printerName.split(" \\w+ | \\(.");
			if (parts.length < 2) {
				// A name with no such separator, such as "Q1", yields one part and therefore no
				// path.
				return null;
			} else {
				builder.append(parts[1]);
				builder.append("\\");
				builder.append(parts[0]);
				return builder.toString();
			}
		}
	}

	@Override
	PrintService lookupPrintService() {
		String uncPath = this.toUncPath();
		// Without a path no service can match, so the scan is skipped and null is returned.
		if (uncPath != null && uncPath.length() != 0) {
			PrintService[] services = PrinterJob.lookupPrintServices();

			for (int index = 0; index < services.length; ++index) {
				PrintService service = services[index];
				PrintServiceAttribute attribute = service.getAttribute(PrinterName.class);
				// Services lacking a PrinterName attribute are skipped, and the first
				// case-insensitive match wins.
				if (attribute != null && uncPath.equalsIgnoreCase(((PrinterName)attribute).getValue())) {
					return service;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	@Override
	public void save(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
		archive.startRecord(3, 1792, 2);
		boolean hasSettings = this.getSettings() != null;
		archive.writeBoolean(hasSettings);
		// Driver, printer and port are written in this order, and readSettings must read them back
		// in the same order.
		archive.writeString(this.driverName);
		archive.writeString(this.printerName);
		archive.writeString(this.portName);
		archive.endRecord();
		if (hasSettings) {
			this.writeCommonSettings(archive);
		}

		archive.startRecord(4, 1792, 0);
		archive.endRecord();
	}

	public static Printer load(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		NamedPrinter printer = new NamedPrinter();
		printer.readSettings(archive);
		return printer;
	}

	private void readSettings(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
		boolean hasSettings = archive.readBoolean();
		this.driverName = archive.readString();
		String name = archive.readString();
		this.portName = archive.readString();
		this.printerName = name;
		archive.endRecord();
		if (hasSettings) {
			this.readCommonSettings(archive);
		}

		archive.startRecord(4, 1792, 101);
		archive.endRecord();
	}

	@Override
	public String getPrinterName() {
		CrystalAssert.assertTrue(this.printerName != null);
		return this.printerName;
	}

	@Override
	public String getDriverName() {
		return this.driverName;
	}

	@Override
	public String getPortName() {
		return this.portName;
	}
}
