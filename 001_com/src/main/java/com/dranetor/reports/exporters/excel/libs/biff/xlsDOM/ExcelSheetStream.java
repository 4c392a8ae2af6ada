package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.filemanagement.BufferedRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.FileRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorageSeekableDataOutput;
import com.dranetor.reports.common.filemanagement.SeekableDataOutput;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.records.DIMENSIONS;
import com.dranetor.reports.exporters.excel.libs.biff.records.HLINK;
import com.dranetor.reports.exporters.excel.libs.biff.records.INDEX;
import com.dranetor.reports.exporters.excel.libs.biff.records.MERGECELLS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class was designed for sequential writing of the rows contained in the
 * spreadsheet to disk.
 */
class ExcelSheetStream {
	// This must be a sorted map, so the order corresponds to the correct order
	// of the rows.
	private final SortedMap<Integer, ExcelWorksheetRow> rows = new TreeMap<Integer, ExcelWorksheetRow>();

	/**
	 * Rows are collected in the map and spilled to a temporary file in row blocks. A row that has
	 * been flushed can no longer be read or changed.
	 */
	private SeekableDataOutput output;
	private File file;
	private IEndianWriter writer;
	private boolean closed = false;
	/**
	 * -1 means nothing has been flushed yet. getRow and isCellEmpty throw for any row at or below
	 * this value.
	 */
	private int lastFlushedRow = -1;
	private int maxRow = 0;
	/**
	 * This field is never assigned here, so INDEX and DIMENSIONS always start at row 0.
	 */
	private int firstRow = 0;
	private short maxColumn = 0;
	private final RowBlockWriter rowBlockWriter = new RowBlockWriter();
	private final List<Long> blockOffsets = new ArrayList<Long>();
	private final MergeCellWriter mergeCells = new MergeCellWriter();
	private final List<HLINK> hyperlinks = new ArrayList<HLINK>();

	ExcelSheetStream(ExcelWorksheet sheet, String fileName) throws IOException {
		file = new File(fileName);

		output = new RandomAccessStorageSeekableDataOutput(
				new BufferedRandomAccessStorage(new FileRandomAccessStorage(
						file, "rw")));

		writer = new EndianWriter(output);
	}

	/**
	 * @pre none
	 * @post $none
	 * @throws IOException
	 */
	void close() throws IOException {
		finishWriting();
		// The file is deleted here, so close must come after copySheetData has read it.
		file.delete();
	}

	/**
	 * @pre none
	 */
	int getRowCount() {
		return rows.size();
	}

	/**
	 * @pre none
	 */
	int getLastRowPlusOne() {
		// maxRow only grows and survives flushes. With no rows it is 0, so this returns 1.
		return maxRow + 1;
	}

	/**
	 * @param rowNumber
	 *            int
	 * @param heightInPixels
	 *            int
	 * @pre none
	 * @post $none
	 */
	void setRowHeight(int rowNumber, int heightInPixels) {
		getOrCreateRow(rowNumber).setHeight(heightInPixels);
	}

	/**
	 * @param rowNumber
	 *            int
	 * @pre none
	 * @post $none
	 */
	int getRowHeight(int rowNumber) {
		ExcelWorksheetRow row = getRow(rowNumber);
		return null == row ? 0 : row.getHeight();
	}

	/**
	 * @param rowNumber
	 *            int
	 * @pre none
	 * @return ExcelWorksheetRow
	 */
	ExcelWorksheetRow getRow(int rowNumber) {
		if (rowNumber <= lastFlushedRow) {
			throw new IndexOutOfBoundsException();
		}

		return (ExcelWorksheetRow) rows.get(rowNumber);
	}

	/**
	 * @param rowNumber
	 *            int
	 * @pre none
	 * @return ExcelWorksheetRow
	 */
	ExcelWorksheetRow getOrCreateRow(final int rowNumber) {
		ExcelWorksheetRow row = getRow(rowNumber);

		if (null == row) {
			row = new ExcelWorksheetRow(rowNumber);
			rows.put(rowNumber, row);

			if (maxRow < rowNumber) {
				maxRow = rowNumber;
			}
		}

		return row;
	}

	boolean isCellEmpty(int row, int cell) {
		assert row >= 0 && row < 65536
				&& cell >= 0 && cell < 256;

		if (row <= lastFlushedRow) {
			throw new IndexOutOfBoundsException();
		}

		ExcelWorksheetRow r = (ExcelWorksheetRow) rows.get(row);
		return null == r || null == r.getCell(cell);
	}

	/**
	 * @param row
	 *            int
	 * @return boolean
	 * @pre none
	 * @post $none
	 */
	boolean isRowFlushed(int row) {
		if (row < 0) {
			throw new IndexOutOfBoundsException();
		}

		return (row <= lastFlushedRow);
	}

	/**
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @pre none
	 * @return ExcelCell
	 */
	ExcelCell getCell(int row, int column) {
		assert row >= 0 && row < 65536
				&& column >= 0 && column < 256;

		ExcelWorksheetRow r = getRow(row);
		return null == r ? null : r.getCell(column);
	}

	/**
	 * @param sheet
	 *            ExcelWorksheet
	 * @param startRow
	 *            int
	 * @param startCol
	 *            int
	 * @param endRow
	 *            int
	 * @param endCol
	 *            int
	 * @pre none
	 * @return boolean
	 * @throws WorksheetLocationNotEmptyException
	 */
	boolean mergeCells(ExcelWorksheet sheet, int startRow, int startCol,
			int endRow, int endCol) throws WorksheetLocationNotEmptyException {
		// The first and third arguments bound the columns and the second and fourth bound the
		// rows. Each pair is ordered with min and max, so the argument order within a pair does
		// not matter.
		int firstCol = Math.min(startRow, endRow);
		int lastCol = Math.max(startRow, endRow);
		int firstRow = Math.min(startCol, endCol);
		int lastRow = Math.max(startCol, endCol);

		assert firstCol >= 0 && firstCol < 256 && lastCol >= 0 && lastCol < 256
				&& firstRow > lastFlushedRow && firstRow < 65536
				&& lastRow > lastFlushedRow && lastRow < 65536;

		// The top-left cell keeps its content. If it is null, no format is copied to the other
		// cells.
		ExcelCell mergingCell = getCell(firstRow, firstCol);

		for (int r = firstRow; r <= lastRow; r++) {
			// On the first row the loop starts after the top-left cell.
			for (int c = (r == firstRow) ? firstCol + 1 : firstCol; c <= lastCol; c++) {
				ExcelCell cell = getCell(r, c);

				if (null != cell) {
					// Any non-blank cell aborts the merge with false. Blank cells created earlier
					// in the loop are kept.
					if (cell.getCellType() != ExcelCell.CellType.BlankCell) {
						return false;
					}
				} else {
					// this creates the cell
					sheet.addCell(r, c, ExcelCell.CellType.BlankCell, null, null);
					cell = getCell(r, c);
				}

				if (null != mergingCell) {
					cell.setXfIndex(mergingCell.getXfIndex());
				}
			}
		}

		// Arguments are passed as row, column, last column, last row, each narrowed to short.
		mergeCells.addMergeRange((short) firstRow, (short) firstCol,
				(short) lastCol, (short) lastRow);

		return true;
	}

	/**
	 * @param startRow
	 *            int
	 * @param startCol
	 *            int
	 * @param endRow
	 *            int
	 * @param endCol
	 *            int
	 * @param hyperlink
	 *            String
	 * @pre none
	 * @return boolean
	 */
	boolean addHyperlink(int startCol, int startRow, int endCol, int endRow,
			String hyperlink) {
		// A null or empty URL is rejected, and nothing is stored.
		if (null == hyperlink || 0 == hyperlink.length()) {
			return false;
		}

		HLINK link = new HLINK();
		link.firstRow = (short) startRow;
		link.lastRow = (short) endRow;
		link.firstColumn = (short) startCol;
		link.lastColumn = (short) endCol;
		link.url = hyperlink;

		hyperlinks.add(link);

		return true;
	}

	/**
	 * @pre none
	 */
	void finishWriting() throws IOException {
		if (closed) {
			return; // Guard against multiple closings.
		}

		// Forcing writes out the last, partly filled block.
		writeRows(true);

		writer.detach();

		output.close();

		writer = null;
		output = null;

		closed = true;
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	boolean flushRows() throws IOException {
		return writeRows(false);
	}

	/**
	 * @pre none
	 * @return boolean
	 * @throws IOException
	 */
	boolean writeRows(boolean forceBlock) throws IOException {
		for (ExcelWorksheetRow row : rows.values()) {
			final short thisRowMaxColumn = row.getMaxColumn();

			// Is this row the widest one so far?
			if (thisRowMaxColumn > maxColumn) {
				maxColumn = thisRowMaxColumn;
			}

			// addRow returns false when the block is full. The block is then written, its offset
			// recorded, and the row starts a new block.
			if (!rowBlockWriter.addRow(row)) {
				rowBlockWriter.write(writer);
				blockOffsets.add(rowBlockWriter.getOffset());
				rowBlockWriter.reset();
				rowBlockWriter.addRow(row);
			}
		}

		// Without forcing, a partial block stays pending for the next call even though the map is
		// cleared.
		if (forceBlock && rowBlockWriter.getRowCount() > 0) {
			rowBlockWriter.write(writer);
			blockOffsets.add(rowBlockWriter.getOffset());
			rowBlockWriter.reset();
		}

		if (!rows.isEmpty()) {
			// The highest buffered row counts as flushed even if it is still in the pending block.
			lastFlushedRow = rows.lastKey();
		}
		clearRows();

		return true;
	}

	/**
	 * @pre none
	 * @post $none
	 */
	private void clearRows() {
		rows.clear();
	}

	/**
	 * @param writer
	 *            IEndianWriter
	 * @param indexOffsetFromFile
	 *            long
	 * @return boolean
	 * @throws IOException
	 * @pre none
	 * @post $none
	 */
	boolean writeIndex(final IEndianWriter writer, long indexOffsetFromFile)
			throws IOException {
		INDEX r = new INDEX();
		r.firstRow = firstRow;
		r.lastRowPlusOne = maxRow + 1;
		r.reserved = 0;

		for (final Long offset : blockOffsets) {
			r.addBlockOffset(offset.intValue());
		}

		// the row blocks follow this record (4-byte header) and the records
		// buffered before the sheet data
		int DBCELL_offset = (int) writer.getPosition() + 4 + r.getSize() + (int) indexOffsetFromFile;

		for (int i = 0; i < r.getBlockOffsetCount(); i++) {
			r.setBlockOffset(i, r.getBlockOffset(i) + DBCELL_offset);
		}

		return r.write(writer);
	}

	/**
	 * @param writer
	 *            IEndianWriter
	 * @return boolean
	 * @throws IOException
	 * @pre none
	 * @post $none
	 */
	boolean writeDimensions(IEndianWriter writer) throws IOException {
		DIMENSIONS r = new DIMENSIONS();
		r.firstColumn = 0;
		// maxColumn only reflects rows that have already passed through writeRows.
		r.lastColumnPlusOne = (short) (maxColumn + 1);
		r.firstRow = firstRow;
		r.lastRowPlusOne = maxRow + 1;
		return r.write(writer);
	}

	/**
	 * @param writer
	 *            IEndianWriter
	 * @return boolean
	 * @throws IOException
	 * @pre none
	 * @post $none
	 */
	boolean copySheetData(IEndianWriter writer) throws IOException {
		// Finishing first writes the final block, so the file holds all row data before it is
		// copied.
		if (!closed) {
			finishWriting();
		}

		final InputStream is = new FileInputStream(file);
		final DataPump.Source source = DataPump.createSource(is);
		final DataPump.Sink sink = new DataPump.Sink() {
			public void write(byte[] b, int len) throws IOException {
				writer.writeBytes(b, 0, len);
			}
		};

		try {
			DataPump.pump(source, sink);
		} finally {
			is.close();
		}

		return true;
	}

	/**
	 * @param writer
	 *            IEndianWriter
	 * @return boolean
	 * @throws IOException
	 * @pre none
	 * @post $none
	 */
	boolean writeMergeCells(IEndianWriter writer) throws IOException {
		return mergeCells.writeMergeRecords(writer);
	}

	/**
	 * @param writer
	 *            IEndianWriter
	 * @return boolean
	 * @throws IOException
	 */
	boolean writeHyperlinks(IEndianWriter writer) throws IOException {
		for (final HLINK hyperlink : hyperlinks) {
			if (!hyperlink.write(writer)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Packs merge ranges into MERGECELLS records and opens a new record when the current one is
	 * full. With no merges, no record is written.
	 */
	class MergeCellWriter {
		final List<MERGECELLS> mergeRecords = new ArrayList<MERGECELLS>();
		int currentRecordIndex = 0;

		void addMergeRange(short firstRow, short firstCol, short lastCol,
				short lastRow) {
			if (mergeRecords.isEmpty()) {
				mergeRecords.add(new MERGECELLS());
			}

			if (mergeRecords.get(currentRecordIndex).isFull()) {
				currentRecordIndex++;
				mergeRecords.add(new MERGECELLS());
			}

			mergeRecords.get(currentRecordIndex).addMergeRecord(firstRow,
					firstCol, lastCol, lastRow);
		}

		/**
		 * @pre none
		 * @return boolean
		 * @throws IOException
		 */
		boolean writeMergeRecords(final IEndianWriter writer)
				throws IOException {
			for (final MERGECELLS mergeRecord : mergeRecords) {
				if (!mergeRecord.write(writer)) {
					return false;
				}
			}

			return true;
		}
	}
}
