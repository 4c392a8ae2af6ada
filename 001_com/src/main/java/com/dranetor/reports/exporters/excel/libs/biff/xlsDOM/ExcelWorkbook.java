package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.POIFSWriterEvent;
import org.apache.poi.poifs.filesystem.POIFSWriterListener;
import com.dranetor.jakarta.rpoifs.RandomAccessPOIFileSystem;
import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.RandomAccessStorageSeekableDataOutput;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.SeekableDataOutput;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.font.BIFFFont;
import com.dranetor.reports.exporters.excel.libs.biff.font.BIFFFontTable;
import com.dranetor.reports.exporters.excel.libs.biff.misc.BIFFCellProperties;
import com.dranetor.reports.exporters.excel.libs.biff.misc.BIFFCellPropertyTable;
import com.dranetor.reports.exporters.excel.libs.biff.misc.BIFFColorTable;
import com.dranetor.reports.exporters.excel.libs.biff.misc.BIFFFormatStringTable;
import com.dranetor.reports.exporters.excel.libs.biff.misc.STYLETable;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFStringTable;
import com.dranetor.reports.exporters.excel.libs.biff.sst.IBIFFString;
import com.dranetor.reports.exporters.excel.libs.escher.EscherDocumentForExcel;
import com.dranetor.reports.exporters.excel.libs.escher.EscherDrawingSheetForExcel;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExcelWorkbook
{
	private final BIFFCellFormat defaultFormat;
	private final BIFFColorTable colorTable = new BIFFColorTable();
	private final BIFFStringTable stringTable = new BIFFStringTable();
	private final STYLETable styleTable = new STYLETable();
	private final BIFFFormatStringTable formatStringTable = new BIFFFormatStringTable();
	private final BIFFFontTable fontTable = new BIFFFontTable(colorTable);
	private final BIFFCellPropertyTable cellPropertyTable = new BIFFCellPropertyTable(colorTable);
	private final EscherDocumentForExcel escherDocument;
	private final DocumentSummaryInfo summaryInfo = new DocumentSummaryInfo();
	private final List<ExcelWorksheet> worksheets = new ArrayList<ExcelWorksheet>();
	private final File directory;
	private static final String filePrefix = "xlx";
	
	/** 
	 * Default zoom level
	 */
	private int zoom = 105;
	
	/**
	 * Instances of this class expose the ExcelWorkbook's tables to other 
	 * classes of the same package.
	 */
	final class TableAccess
	{
		private TableAccess() {} // default constructor
		BIFFColorTable getColorTable() { return colorTable; }
		BIFFFontTable getFontTable() { return fontTable; }
		BIFFStringTable getStringTable() { return stringTable; }
		BIFFCellPropertyTable getCellPropertyTable() { return cellPropertyTable; }
		BIFFFormatStringTable getFormatStringTable() { return formatStringTable; }
		STYLETable getStyleTable() { return styleTable; }
		EscherDocumentForExcel getEscherDocument() { return escherDocument; }
		File getDirectory() { return directory; }
	}
	
	
	public ExcelWorkbook(String tempDir) throws IOException
	{
		this(tempDir, new BIFFCellFormat());
	}
	
	private ExcelWorkbook(String tempDir, BIFFCellFormat defaultFormat) throws IOException
	{
		// A unique temp file name is reserved first, then the file is swapped for a directory of
		// the same name, so concurrent workbooks never share a directory.
		this.directory = File.createTempFile(filePrefix, "", new File(tempDir));
		if (! (directory.delete() && directory.mkdir()))  throw new IOException();
		// Every later temp file (sheets, drawings, the workbook stream) is created in this
		// directory, so it must be a writable directory before anything else is built.
		if (! (directory.exists() && directory.isDirectory() && directory.canWrite())) throw new IOException();
		
		this.defaultFormat = defaultFormat;
		// The drawing document takes the directory, so it has to be created after the directory
		// exists.
		this.escherDocument = new EscherDocumentForExcel(directory);
		this.escherDocument.initialize();
	}
	
	/**
	 * Adds a new worksheet to this workbook
	 * @param name the name of the worksheet. May be null
	 * @return the new worksheet can be used to write data to
	 * @throws IOException if the worksheet object cannot be created
	 */
    public ExcelWorksheet addWorksheet(String name) throws IOException
    {	final int sheetNumber = worksheets.size()+1;
    	if (null == name) name = "Worksheet"+sheetNumber;
    	// Each worksheet gets its own drawing sheet from the shared drawing document.
    	final EscherDrawingSheetForExcel draw = (EscherDrawingSheetForExcel)escherDocument.createDrawingSheet();
    	final ExcelWorksheet ws = new ExcelWorksheet(this, name, directory.getPath() + File.separator + "sheet" + sheetNumber, draw);
    	ws.setPageSetup((short)0, (short)100, true, (short)600, (short)600);
    	worksheets.add(ws);
    	return ws;
    }
    
    /**
     * @return the current number of worksheets
     */
    public int getWorksheetCount()
    {
    	return worksheets.size();
    }
    
    /**
     * Returns the worksheet at index i 
     * @param i an index in the range [0, getWorksheetCount()-1] 
     * @return the worksheet at index i.
     */
    public ExcelWorksheet getWorksheet(int i)
    {
    	return worksheets.get(i);
    }
    
    /**
     * returns the drawing area of THIS workbook
     * @return the drawing document of this workbook
     */
    public EscherDocumentForExcel getEscherDocument()
    {
    	return this.escherDocument;
    }
    
    /**
     * Finishes this workbook. It is not possible to add new worksheets
     * after calling this method.
     *
     */
    public void finish() throws IOException
    {
    	try {
			// Every worksheet is flushed before the drawing document is finished.
			for(ExcelWorksheet ws : worksheets) ws.flush();
			escherDocument.finish();
		}
		finally {
			// The temp directory and its contents are removed even when flushing fails, so a
			// workbook cannot be used once finish has run.
			CommonUtils.deleteContents(directory, true);
			directory.delete();
		}
    }
    
    /**
     * @return Returns the zoom.
     */
    public int getZoom()
    {
        return zoom;
    }
    
    /**
     * @param zoom The zoom to set.
     */
    public void setZoom(int zoom)
    {
        this.zoom = zoom;
    }
	
	/**
	 * converts a zoomed value to a not-zoomed value
	 * @param x a value from the pictured (zoomed) workbook
	 * @return the value from the raw workbook
	 */
	public double toZoomed( int x ){ return x / (double) zoom; }
	
	/**
	 * converts a not-zoomed value to a zoomed value
	 * @param x a value from the raw workbook
	 * @return the value multiplied by the zoom
	 */
	public int toScaled(double x) { return (int) (x*zoom); }
	
	/**
	 * All the following counting functions are for the worksheet-level
	 */


	short getFontIndex(BIFFFont f)
	{
    	return this.fontTable.getOrAddIndex(f);
    }
	
	short findCellFormatIndex(BIFFCellFormat format)
	{
    	// This returns a value from the font table, not from the cell property table.
    	return this.fontTable.addCellFont(format);
    }
	
	short getColorIndex(Color c)
	{
    	return this.colorTable.addColor(c);
    }

	int getStringIndex(IBIFFString s)
	{
    	return this.stringTable.addString(s);
    }
    
	short getCellPropertiesIndex(BIFFCellProperties celle)
	{
    	return this.cellPropertyTable.getOrAddIndex(celle);
    }
	
	/**
	 * @param format the format of a cell
	 * @return the XF index of the format, registered on first use
	 */
	short getCellFormatIndex(BIFFCellFormat format)
	{
		return registerCellFormat(format);
	}
	
	short registerCellFormat(BIFFCellFormat format)
	{
        // The format's font is resolved first because the cell property record stores a font
        // index, not the font itself.
        short font = findCellFormatIndex(format);
        return this.cellPropertyTable.addCellProperties(
	            format.topLeftBorderColor,
	            font,format.leftBorderStyle,
	            format.rightBorderStyle, format.locked,
	            format.horizontalAlignment, format.verticalAlignment,
	            format.wrapText, format.rotation,
	            format.topBorderStyle, format.indent,
	            format.shrinkToFit, format.mergeCells,
	            format.readingOrder, format.diagonalBorderStyle,
	            format.bottomBorderStyle, format.hidden,
	            format.patternColor, format.pattern,
	            format.patternBackgroundColor, format.bottomRightBorderColor,
	            format.formatIndex);
	}
	
	/**
	 * Applies the cell properties at the given index to the cell format
	 * @param index the index of the cell properties to apply
	 * @param format the cell format to assign the properties to
	 * @param flags the specified bits determine which groups of properties are applied
	 * @return false if there are no cell properties at the index or their font is missing
	 */
	public boolean applyCellProperties( short index, BIFFCellFormat format, short flags ) {
		// Each bit of flags picks one group of properties; groups whose bit is clear keep their
		// current values in format.
		BIFFCellProperties prop = cellPropertyTable.getProperties(index);
		
		if (null == prop) return false;
		// Bit 0x1 covers the left and right border styles.
		if (0 != (flags & 0x1)) {
			format.leftBorderStyle = prop.getLeftBorderStyle();
			format.rightBorderStyle = prop.getRightBorderStyle();
		}
        // Bit 0x2 covers the top, bottom and diagonal border styles.
        if (0 != (flags & 0x2)) {
            	format.topBorderStyle = prop.getTopBorderStyle();
            	format.bottomBorderStyle = prop.getBottomBorderStyle();
            	format.diagonalBorderStyle = prop.getDiagonalBorderStyle();
        }
        if (0 != (flags & 0x4))
        	format.bottomRightBorderColor = prop.bottomBorderColor;
        if (0 != (flags & 0x8))
        	format.topLeftBorderColor = prop.topBorderColor;
        // Bit 0x10 covers the fill pattern and both of its colors.
        if (0 != (flags & 0x10)) {
        	format.pattern = prop.getFillPattern();
    		format.patternColor = prop.fontColor;
    		format.patternBackgroundColor = prop.backgroundColor;
    	}
		if (0 != (flags & 0x20)) {
			format.locked = prop.isLocked();
			format.hidden = prop.isHidden();
		}
        // Bit 0x40 copies the font. Groups applied before the font lookup stay changed even when
        // it returns false.
        if (0 != (flags & 0x40)) {
            BIFFFont font = fontTable.getFont(prop.getFontIndex());
            if (null == font) return false;
            format.fontName = font.getFontName();
            // Font heights are stored in twips, so 240 twips becomes 12 points.
            format.fontSize = (float) Twip.TwipsToPoints(font.getHeight());
            format.fontColor = colorTable.getColor(font.getColorIndex());
            format.bold = font.isBold();
            format.italic = font.isItalic();
            format.strikeout = font.isStrikeout();
            format.superscript = font.getSuperscript();
            format.subscript = font.getSubscript();
            // Any underline style other than NONE counts as underlined.
            format.underlined = font.getUnderlineStyle() != BIFFEnums.UnderLineStyle.NONE;
            // Outline and shadow are always reset, since the font record does not provide them
            // here.
            format.outline = false;
            format.shadow = false;
        }
        // Bit 0x80 covers alignment, wrapping and rotation; bit 0x100 covers indent,
        // shrink-to-fit, merge and reading order.
        if (0 != (flags & 0x80)) {
            format.horizontalAlignment = prop.getHorizontalAlignment();
            format.verticalAlignment = prop.getVerticalAlignment();
            format.wrapText = prop.isWrapText();
            format.rotation = prop.getRotation();
        }
        if (0 != (flags & 0x100)) {
            format.indent = prop.getIndent();
            format.shrinkToFit = prop.isShrinkToFit();
            format.mergeCells = prop.isMergeCells();
            format.readingOrder = prop.getReadingOrder();
        }
        return true;
	}
	
	/**
	 * The access functions which follow are package private
	 */
	 
	BIFFFont getFont(short index)
	{
		return fontTable.getFont(index);
	}
	
	Color getColor(short index)
	{
		return colorTable.getColor(index);
	}
	
	IBIFFString getString(int index)
	{
		return stringTable.getStringAt(index);
	}
	
	BIFFCellProperties getCellProperties(short index)
	{
		return cellPropertyTable.getProperties(index);
	}
    
    int getPaletteIndex( Color c ) {
        return colorTable.findIndex(c);
    }
    
    int indexOfCellProperties( BIFFCellProperties celle ) {
        return cellPropertyTable.findIndex(celle);
    }
    

    
	/**
	 * The following section provides the API to register the formatting
	 * of a new cell and to retrieve the internal index of a cell's format.
	 */
    
    /**
     * provides the default format property index. This is the index which is
     * always applied to empty cells
     * @return the default format property index
     */
    public short getDefaultXfIndex()
    {
    	return this.cellPropertyTable.getDefaultIndex();
    }
    
    /**
     * @return the default format of this workbook
     */
    public BIFFCellFormat getDefaultFormat()
    {
        return defaultFormat;
    }
    
    /**
     * sets the cell format-members to the default values
     * @param format the target to fill with the default values
     */
    public void copyDefaultsTo(BIFFCellFormat format)
    {	if (null == format) return;
    	BIFFCellProperties celle = cellPropertyTable.getDefaultProperties();
    	
    	format.topLeftBorderColor = celle.topBorderColor;
    	format.leftBorderStyle = celle.getLeftBorderStyle();
    	format.rightBorderStyle = celle.getRightBorderStyle();
    	format.topBorderStyle = celle.getTopBorderStyle();
    	format.bottomRightBorderColor = celle.bottomBorderColor;
    	format.pattern = celle.getFillPattern();
    	format.patternColor = celle.fontColor;
    	format.patternBackgroundColor = celle.backgroundColor;
    	format.locked = celle.isLocked();
    	format.hidden = celle.isHidden();
    	
        // Unlike applyCellProperties, this does not check for a missing font, so a default font
        // index with no entry fails here.
        BIFFFont font = fontTable.getFont(celle.getFontIndex());
        
        format.fontName = font.getFontName();
        format.fontSize = (float)Twip.TwipsToPoints(font.getHeight());
        format.fontColor = colorTable.getColor(font.getColorIndex());
        format.bold = font.isBold();
        format.italic = font.isItalic();
        format.strikeout = font.isStrikeout();
        format.superscript = font.getSuperscript();
        format.subscript = font.getSubscript();
        format.underlined = font.getUnderlineStyle() != BIFFEnums.UnderLineStyle.NONE;
        format.shadow = false;
        format.outline = false;
        
        format.horizontalAlignment = celle.getHorizontalAlignment();
        format.wrapText = celle.isWrapText();
        format.verticalAlignment = celle.getVerticalAlignment();
        format.rotation = celle.getRotation();
        
        format.indent = celle.getIndent();
        format.mergeCells = celle.isMergeCells();
        format.shrinkToFit = celle.isShrinkToFit();
        format.readingOrder = celle.getReadingOrder();
        format.diagonalBorderStyle = celle.getDiagonalBorderStyle();
        format.bottomBorderStyle = celle.getBottomBorderStyle();
    }
    
    /**
     * Gets a registered format string by string.
     * @param formatString the format string to resolve to it's callback ID
     * @return the index of the given format string
     */
    public short getFormatStringIndex(String formatString)
    {
    	return this.formatStringTable.getFormatIndex(formatString);
    }
    
    /**
     * adds a new cell properties record to the property table.
     * @param format the cell format to be added as a new property
     * @return the index of the added property
     */
    public short addProperty(BIFFCellFormat format)
    {
    	return registerCellFormat(format);
    }
    
    /**
     * provides the font index for a given format.
     * @param format the format of the ExcelCell to resolve the font for
     * @return the font index for the given format
     */
    public short resolveCellFormat(BIFFCellFormat format)
    {
    	return findCellFormatIndex(format);
    }
	
	
	/**
	 * Here the workbook is finally written to the output stream
	 * @param javaOutput the output stream
	 * @return true if successful and false otherwise
	 */
	public boolean writeTo(OutputStream javaOutput) throws IOException
	{
		// The BIFF stream is first written to temp storage in the workbook directory, because its
		// length must be known before the compound-file entry is created.
		TempRandomAccessStorage tempStorage = new TempRandomAccessStorage("XLbook_", "", directory, true);
		SeekableDataOutput output = new RandomAccessStorageSeekableDataOutput(tempStorage);
		try
		{
			WorkbookWriter writer = new WorkbookWriter(this, new TableAccess(), new EndianWriter(output));
			boolean result = writer.writeWorkbook();
	
			// The stream is read back from offset 0 and its available byte count is used as the
			// entry size.
			InputStream input = RandomAccessStorages.asInputStream(tempStorage, 0L, false);
			StreamWriterListener poiFileListener = new StreamWriterListener(input);
			RandomAccessPOIFileSystem fileSystem = new RandomAccessPOIFileSystem();
			// The listener pumps the stored bytes into the entry while the file system writes, so
			// input must remain open until after the output is written.
			DocumentEntry poiFile = fileSystem.createDocument("Workbook", input.available(), poiFileListener);
			// The document summary information is written next to the Workbook entry.
			summaryInfo.save(poiFile.getParent());
			fileSystem.writeFilesystem(javaOutput);
			// Errors during pumping are caught inside the callback, so they are thrown again here
			// once writing finishes.
			poiFileListener.throwIfError();
			javaOutput.flush();
			input.close();
			return result;
		}
		finally
		{
			// Only the temp output is closed on failure; input is closed only when writing
			// succeeds.
			output.close();
		}
	}

	/**
	 * Holds any IOException thrown inside the POIFS callback, because the callback cannot throw
	 * it, so the caller can throw it later.
	 */
	private static class StreamWriterListener implements POIFSWriterListener
	{
		private final InputStream input;
		private IOException error = null;

		StreamWriterListener(InputStream input) { this.input = input; }
		
		@Override
		public void processPOIFSWriterEvent(POIFSWriterEvent event)
		{
			assert error == null : "an IOException has occured but throwIfError() was not called";
			try { DataPump.pump(input, event.getStream(), event.getLimit()); }
			catch(java.io.IOException e) { error = e; } 
		}
		
		void throwIfError() throws IOException
		{
			if (null == error) return;
			// The stored error is cleared even while it is being thrown, so each error is reported
			// once.
			try { throw error; }
			finally { error = null; }
		}
	}

	// The four summary methods take the report's summary title, subject, author and comments (see
	// ExcelExportFormatterBase.applyWorkbookSettings) and set them in the document summary.
	public boolean hasProperty(String key) {
		// A report without this summary value writes no property.
		return null != key && summaryInfo.setTitle(key);
	}

	public boolean addSummaryProperty(String key) {	
		// A report without this summary value writes no property.
		return null != key && summaryInfo.setAuthor(key);
	}

	public boolean removeProperty(String key) {
		// A report without this summary value writes no property.
		return null != key && summaryInfo.setSubject(key);
	}

	public boolean isPropertySet(String key) {	
		// A report without this summary value writes no property.
		return null != key && summaryInfo.setComments(key);
	}
}
