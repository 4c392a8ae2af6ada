/*
 * Writes a BIFF workbook stream in three passes that must run in this order: the globals
 * substream, then the worksheet substreams, then a second copy of the BOUNDSHEET records written
 * over the first. The globals pass writes the BOUNDSHEET records before any sheet exists so their
 * space is reserved, and remembers where they begin; each sheet records its own start position
 * while it is written, and the final pass seeks back and writes the records again with those
 * positions. A step that fails returns false and the later steps are skipped.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordBase;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.records.BOF;
import com.dranetor.reports.exporters.excel.libs.biff.records.BOUNDSHEET;
import com.dranetor.reports.exporters.excel.libs.biff.records.WINDOW1;

import java.io.IOException;
import java.util.Arrays;

final class ExcelWorkbookWriter {
	private final ExcelWorkbook workbook;
	private final IEndianWriter writer;
	private final ExcelWorkbook.ExcelWorkbookRecords workbookRecords;
	/**
	 * Writer position of the first BOUNDSHEET record, set during the globals pass and used as the
	 * seek target of the final pass; it stays 0 when the workbook has no sheets.
	 */
	private long boundSheetOffsetPos;

	/**
	 * @param workbook ExcelWorkbook
	 * @param workbookRecords ExcelWorkbook.ExcelWorkbookRecords
	 * @param writer IEndianWriter
	 * @pre none
	 * @post $none
	 */
	ExcelWorkbookWriter(
		ExcelWorkbook workbook,
		ExcelWorkbook.ExcelWorkbookRecords workbookRecords,
		IEndianWriter writer) {
		this.workbook = workbook;
		this.writer = writer;
		this.workbookRecords = workbookRecords;
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	boolean write() throws IOException {
		if (!writeGlobals()) {
			return false;
		}
		if (!writeSheets()) {
			return false;
		}
		// Must come last, because the stream positions it writes are only known after writeSheets
		// has run.
		return writeBoundSheetOffsets();
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	private boolean writeSheets() throws IOException {
		int numsheets = workbook.getWorksheetCount();
		for (int i = 0; i < numsheets; i++) {
			if (!workbook.getWorksheet(i).write(writer)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	private boolean writeGlobals() throws IOException {
		// Two-byte payload shared by the WINDOWPROTECT, DATEMODE and BOOKBOOL records below, each
		// written with all bits clear.
		byte[] bytes2 = new byte[2];
		Arrays.fill(bytes2, (byte) 0);

		BOF bof = new BOF();
		bof.streamType = BIFFEnums.StreamType.WorkbookGlobals;
		if (!bof.write(writer)) {
			return false;
		}

		if (!BIFFRecordBase.writeRecord(
			writer,
			BIFFRecordType.WINDOWPROTECT,
			bytes2,
			0,
			bytes2.length)) {
			return false;
		}

		WINDOW1 window1 = new WINDOW1();
		// The results are cast to short, so these sizes must convert to values below 32768.
		window1.width = (short) Twip.InchesToTwipsInt(10.00);
		window1.height = (short) Twip.InchesToTwipsInt(6.00);
		window1.options = 56;
		window1.tabRatio = 500;
		if (!window1.write(writer)) {
			return false;
		}

		if (!BIFFRecordBase.writeRecord(
			writer,
			BIFFRecordType.DATEMODE,
			bytes2,
			0,
			bytes2.length)) {
			return false;
		}

		if (!BIFFRecordBase.writeRecord(
			writer,
			BIFFRecordType.BOOKBOOL,
			bytes2,
			0,
			bytes2.length)) {
			return false;
		}

		if (!workbookRecords.getFonts().write(writer)) {
			return false;
		}
		if (!workbookRecords.getFormats().write(writer)) {
			return false;
		}
		if (!workbookRecords.getXfs().write(writer)) {
			return false;
		}
		if (!workbookRecords.getStyles().write(writer)) {
			return false;
		}
		if (!workbookRecords.getPalette().write(writer)) {
			return false;
		}
		// Placed after the palette and before the names and shared strings, so the reserved
		// BOUNDSHEET space sits inside the globals substream, ahead of every sheet.
		if (!writeBoundSheetPlaceholders()) {
			return false;
		}

		workbookRecords.getNames().write(writer);

		if (!workbookRecords.getSharedStrings().write(writer)) {
			return false;
		}

		if (!BIFFRecordBase.writeRecord(writer, BIFFRecordType.EOF, null, 0, 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the BOUNDSHEET records once and remembers where they start, so
	 * they can be written again when the sheet positions are known.
	 *
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	private boolean writeBoundSheetPlaceholders() throws IOException {
		int numsheets = workbook.getWorksheetCount();
		// With no sheets nothing is reserved; the final pass then seeks to 0 and its loop writes
		// no records.
		if (numsheets == 0) {
			return true;
		}
		boundSheetOffsetPos = writer.getPosition();
		return writeBoundSheets();
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	private boolean writeBoundSheetOffsets() throws IOException {
		// Overwrites the placeholders in place, so each record must come out the same size as on
		// the first pass; the names are read from the same sheet properties both times.
		writer.seek(boundSheetOffsetPos);
		return writeBoundSheets();
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException */
	private boolean writeBoundSheets() throws IOException {
		int numsheets = workbook.getWorksheetCount();
		// One record object is reused for all sheets; only the name and stream position are set
		// per sheet.
		BOUNDSHEET boundSheet = new BOUNDSHEET();
		boundSheet.sheetType = BIFFEnums.SheetType.Worksheet;
		boundSheet.options = 0;
		for (int i = 0; i < numsheets; i++) {
			ExcelWorksheet sheet = workbook.getWorksheet(i);
			boundSheet.setSheetName(sheet.getProperties().getHeader());
			// On the placeholder pass the sheets have not been written yet, so only the second
			// pass carries real positions; the int cast limits them to 32-bit offsets.
			boundSheet.streamPosition = (int) sheet.getStreamPosition();
			if (!boundSheet.write(writer)) {
				return false;
			}
		}

		return true;
	}
}
