/*
 * Writes one worksheet substream into the workbook writer. The writer field is swapped for a
 * temporary buffer while GUTS through DIMENSIONS are produced, including the records from
 * writePrintSetup, which writes through that field; it is then restored so that INDEX, whose block
 * offsets depend on the buffered size, can be written ahead of the buffer. The buffer is copied
 * out, followed by the row data that ExcelSheetStream keeps in its own file, then WINDOW2, merged
 * ranges, hyperlinks, trailing records and EOF. A step that fails makes write return false.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordBase;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.records.BOF;
import com.dranetor.reports.exporters.excel.libs.biff.records.DEFAULTROWHEIGHT;
import com.dranetor.reports.exporters.excel.libs.biff.records.DEFCOLWIDTH;
import com.dranetor.reports.exporters.excel.libs.biff.records.GUTS;
import com.dranetor.reports.exporters.excel.libs.biff.records.WINDOW2;
import com.dranetor.reports.exporters.excel.libs.biff.records.WSBOOL;

import java.io.IOException;
import java.io.InputStream;

final class ExcelWorksheetWriter {
	private final ExcelWorksheet worksheet;
	private IEndianWriter writer;
	private final ExcelWorksheet.ExcelWorksheetContext worksheetContext;

	/**
	 * @param worksheet ExcelWorksheet
	 * @param worksheetContext ExcelWorksheet.ExcelWorksheetContext
	 * @param writer IEndianWriter
	 * @pre none
	 * @post $none
	 */
	ExcelWorksheetWriter(
		ExcelWorksheet worksheet,
		ExcelWorksheet.ExcelWorksheetContext worksheetContext,
		IEndianWriter writer) {
		this.worksheet = worksheet;
		this.writer = writer;
		this.worksheetContext = worksheetContext;
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	boolean write() throws IOException {
		ExcelSheetStream data = worksheetContext.getSheetStream();
		ExcelWorksheetProperties props = worksheet.getProperties();

		// Recorded before BOF, so the workbook's BOUNDSHEET record points at the start of this
		// substream.
		worksheetContext.setStreamPosition(writer.getPosition());
		BOF bof = new BOF();
		bof.streamType = BIFFEnums.StreamType.Worksheet;
		if (!bof.write(writer)) {
			return false;
		}

		// the records up to DIMENSIONS are buffered so that INDEX can be
		// written ahead of them
		TempOutputStream data_os = new TempOutputStream();
		IEndianWriter data_writer = new EndianWriter(data_os);
		InputStream is = null;
		try {
		IEndianWriter real_writer = writer;
		// Helpers such as writePrintSetup write through this field, so from here until the restore
		// everything lands in the buffer.
		writer = data_writer;

		GUTS guts = new GUTS();
		// One more than the deepest outline level, e.g. a maximum level of 2 gives 3.
		guts.rowOutlineLevels = (short) (worksheet.getMaxOutlineLevel() + 1);
		if (!guts.write(writer)) {
			return false;
		}

		DEFAULTROWHEIGHT defaultRowHeight = new DEFAULTROWHEIGHT();
		defaultRowHeight.height = props.getZoom();
		defaultRowHeight.options = 1;
		if (!defaultRowHeight.write(writer)) {
			return false;
		}

		WSBOOL wsbool = new WSBOOL();
		if (!wsbool.write(writer)) {
			return false;
		}

		if (!writePrintSetup()) {
			return false;
		}

		DEFCOLWIDTH defColWidth = new DEFCOLWIDTH();
		// Adding 0.5 before the truncating cast rounds to the nearest whole width, e.g. 8.6
		// becomes 9 while 8.4 becomes 8.
		defColWidth.width = (short) (props.getDefaultColumnWidth() + 0.5);
		if (!defColWidth.write(writer)) {
			return false;
		}

		if (!props.writeColumnInfo(writer)) {
			return false;
		}

		if (!data.writeDimensions(writer)) {
			return false;
		}

		// Must be restored before INDEX and before the pump, whose sink also reads this field.
		writer = real_writer;

		// The buffered size lets INDEX turn block offsets into stream offsets: with INDEX at
		// position 1000, a 4-byte header, 20 bytes of record body and 300 buffered bytes, the row
		// data starts at 1000 + 4 + 20 + 300 = 1324, which is added to each block offset.
		if (!data.writeIndex(writer, data_os.size())) {
			return false;
		}

		is = data_os.getInputStream();
		final DataPump.Source source = DataPump.createSource(is);
		final DataPump.Sink sink = new DataPump.Sink() {
			public void write(byte[] b, int len) throws IOException {
				writer.writeBytes(b, 0, len);
			}
		};

		DataPump.pump(source, sink);
		} finally {
			if (is != null) {
				is.close();
			}
			// Runs on every exit from the block, including the early false returns, so the buffer
			// is always closed.
			data_writer.detach();
			data_os.close();
		}

		// Finishes the sheet stream if it is still open and appends its file, so the rows land
		// right after the buffered records, where INDEX expects them.
		if (!data.copySheetData(writer)) {
			return false;
		}

		if (!writeWindow()) {
			return false;
		}

		if (!data.writeMergeCells(writer)) {
			return false;
		}

		if (!data.writeHyperlinks(writer)) {
			return false;
		}

		worksheetContext.getTrailingRecords().write(writer);

		if (!BIFFRecordBase.writeRecord(writer, BIFFRecordType.EOF, null, 0, 0)) {
			return false;
		}

		return true;
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	private boolean writeWindow() throws IOException {
		ExcelWorksheetProperties props = worksheet.getProperties();
		WINDOW2 window = new WINDOW2();
		// Bit 0x2 adds gridlines and bit 0x1 shows formulas, on top of the fixed base options.
		window.options = 0x634;
		if (props.isShowGridlines()) {
			window.options |= 0x2;
		}
		if (props.isShowFormulas()) {
			window.options |= 0x1;
		}

		if (!window.write(writer)) {
			return false;
		}

		return true;
	}

	/**
	 * @return boolean
	 * @throws IOException
	 * @pre none
	 * @post $none
	 */
	private boolean writePrintSetup() throws IOException {
		ExcelWorksheetProperties props = worksheet.getProperties();

		props.writeRowBreaks(writer);

		if (!props.getPageMargins().write(writer)) {
			return false;
		}

		if (!props.writePageSetup(writer)) {
			return false;
		}

		return true;
	}
}
