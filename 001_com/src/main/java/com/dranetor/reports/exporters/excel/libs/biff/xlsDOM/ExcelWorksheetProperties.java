package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.records.COLINFO;
import com.dranetor.reports.exporters.excel.libs.biff.records.HORIZONTALPAGEBREAKS;
import com.dranetor.reports.exporters.excel.libs.biff.records.PageMargins;
import com.dranetor.reports.exporters.excel.libs.biff.records.SETUP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Page-related settings for an Excel worksheet.
 */
public class ExcelWorksheetProperties {
    /** The parent worksheet object. */
    private final ExcelWorksheet worksheet;
    
    /** The default column width.
     */
    private short defaultWidth;
    
    /** Value reported as the height of rows not present in the sheet. */
    private short maxOutlineLevel = 255;
    
    /** Whether to print gridlines on the sheet.
     */
    private boolean printGridlines = true;
    
    /** Whether to automatically fit the sheet to the page.
     */
    private boolean autoFitColumns = false;

    /** Whether all data of the export goes into this single worksheet. */
    private boolean singleSheet = false;
    
    /** The sheet name.  That is the name displayed in the Excel tabs.*/
    private String sheetName;
    
    /** Page margin record for the sheet. */
    private final PageMargins margins = new PageMargins();
    
    /** Page orientation and printing properties. */
    private final SETUP setup = new SETUP();
    
    /** The list of row breaks in the worksheet. */
    private final HORIZONTALPAGEBREAKS rowBreaks = new HORIZONTALPAGEBREAKS();
    
    /** The pending added row breaks in the worksheet. */
    private final List<Integer> rowBreakList = new ArrayList<Integer>();
    
    /** The column widths set for the sheet.  Ignored while the default widths are in use.
     */
    private final short[] columnWidths = new short[256];
    
    /** Whether the table uses the default widths for the objects. */
    private boolean useDefaultWidths = true;
    
    /** The maximum number of row breaks in a worksheet.
     */
    private static final int maxRowBreaks = 1023;

    /** Create the worksheet properties object.
     * 
     * @param parent the parent worksheet.
     */
    ExcelWorksheetProperties(ExcelWorksheet parent) {
        worksheet = parent;

        // Set the default margins.  
        margins.setMargins(0.5, 0.5, 0.5, 0.5);
        
        // The default width is 8 scaled by the workbook zoom; for example, a zoom of 10 gives 80.
        defaultWidth = (short)(8.0F * worksheet.getWorkbook().getZoom());
        // Every column starts at the default width, so allColumnsDefault holds until a width is
        // changed.
        Arrays.fill(columnWidths, defaultWidth);
    }
    
    /** Get the default column width.
     * 
     * @return the default column width in the worksheet.
     */
    public short getDefaultWidth() {
        return defaultWidth;
    }

    /** Get the default column width divided by the workbook zoom.
     * 
     * @return the default column width in the worksheet divided by the workbook zoom. 
     */
    public double getDefaultWidthInches() {
        return (double)defaultWidth / worksheet.getWorkbook().getZoom();
    }

    /** Get the height reported for rows not present in the sheet.
     * 
     * @return the height reported for rows not present in the sheet.
     */
    public short getMaxOutlineLevel() {
        return maxOutlineLevel;
    }

    /** Get the default row height written in the DEFAULTROWHEIGHT record: the height reported for
     * rows not present in the sheet (see getMaxOutlineLevel).
     * 
     * @return the default row height of the sheet.
     */
    public short getDefaultRowHeight() {
        return maxOutlineLevel;
    }

    /** Get wheter to print gridlines.
     * 
     * @return whether to print gridlines.
     */
    public boolean isPrintGridlines() {
        return printGridlines;
    }

    /** Get whether to stretch the output to fit the page.
     * 
     * @return whether to stretch the output to fit the page.
     */
    public boolean isAutoFitColumns() {
        return autoFitColumns;
    }

    /** Get the sheet name.  That is the name displayed in the Excel tabs.
     * 
     * @return the sheet name.  Can be <code>null</code>.
     */
    public String getSheetName() {
        return sheetName;
    }

    /** Get the page margins of the worksheet.
     * 
     * @return the page margins of the worksheet.
     */
    public PageMargins getPageMargins() {
        return margins;
    }

    /** Get the width of a column in the worksheet.
     * 
     * @param column column index to be queried.
     * 
     * @return the width of the specified column.
     */
    public short getColumnWidth(int column) {
        // While default widths are on, this returns the default width for every column and ignores
        // the per-column array.
        return isDefaultWidthColumn(column) ? getDefaultWidth() : columnWidths[column]; 
    }

    /** Get the width of a column, scaled by the workbook.
     *          
     * @param column column index to be queried.
     * 
     * @return the scaled width of the specified column.
     */
    public double getColumnWidthInches(int column) {
        return worksheet.getWorkbook().toZoomed((int)getColumnWidth(column));
    }
    
    /** Set the default width in the worksheet.
     * 
     * @param widthInches the default column width in the worksheet, converted by the workbook zoom.
    */
    public void setDefaultWidthInches(double widthInches) {
        this.defaultWidth = (short)worksheet.getWorkbook().toScaled(widthInches);
    }
    
    /** Set the default width in the worksheet.
     * 
     * @param width the default column width in the worksheet.
    */
    public void setDefaultWidth(short width) {
        this.defaultWidth = width;
    }

    /**
     * @param i the height reported for rows not present in the sheet.
     */
    public void setMaxOutlineLevel(short i) {
        maxOutlineLevel = i;
    }

    /**
     * @param b sets whether to print gridlines.
     */
    public void setPrintGridlines(boolean b) {
        printGridlines = b;
    }

    /**
     * @param b sets whether all data of the export goes into this single worksheet.
     */
    public void setSingleSheet(boolean b) {
        singleSheet = b;
    }

    /**
     * @return whether all data of the export goes into this single worksheet.
     */
    public boolean isSingleSheet() {
        return singleSheet;
    }

    /**
     * @param b sets whether to stretch the sheet to the paper's printable area.
     */
    public void setAutoFitColumns(boolean b) {
        autoFitColumns = b;
    }

    /**
     * @param string sets the name of a worksheet.
     */
    public void setSheetName(String string) {
        sheetName = string;
    }
    
    /** Set the width of a column in the worksheet.
     * 
     * @param column column index to be set.
     * @param width the column width.
     */
    public void setColumnWidth(int column, short width) {
        // There is no bounds check; a column outside 0..255 throws ArrayIndexOutOfBoundsException.
        columnWidths[column] = width;
    }
    
    /**
     * @param column column index to be set.
     * @param widthInches width, converted by the workbook zoom.
     */
    public void setColumnWidthInches(int column, double widthInches) {
        setColumnWidth(column, (short)worksheet.getWorkbook().toScaled(widthInches));
    }

    /** Set whether the table uses the default widths for the columns.
     * 
     * @param f whether the table uses the default widths for the columns.
     */
    public void setUseDefaultWidths(boolean f) {
        useDefaultWidths = f;
    }

    /** Get a flag indicating whether the specified column uses the default column width of the sheet.
     * 
     * @param column column index to be queried.
     * 
     * @return whether the specified column uses the default column width of the sheet. 
     */
    private boolean isDefaultWidthColumn(int column) {
        // The column argument is not consulted; the result depends only on the sheet-wide flag.
        return useDefaultWidths;
    }

    /** Get a flag indicating whether all columns have the default width.
     * 
     * @return whether all columns have the default width.
     */
    private boolean allColumnsDefault() {
        // If the table has not modified the column widths, check them
        if (useDefaultWidths) {
            // When default widths are in use, the per-column array is never consulted.
            return true;
        }
        
        for (short colWidth : columnWidths) {
            // Widths are compared to the current default, so columns filled in the constructor
            // stop matching if the default is changed later.
            if (colWidth != defaultWidth) {
                return false;
            }
        }
        
        return true;
    }

    /** Set the page orientation and scale parameters.
     * 
     * @param paperSize the size of the output paper; see the definitions in {@link com.dranetor.reports.exporters.excel.libs.biff.records.SETUP}.
     * @param scale the default zoom level set for the worksheet; values outside <code>[0, 100]</code> become <code>100</code>.
     * @param draft flag whether to output worksheets as a draft.
     * @param verticalResolution printer vertical resolution.
     * @param horizontalResolution printer horizontal resolution.
     */
    public void setPageSetupParams(short paperSize, short scale, boolean draft, short verticalResolution, short horizontalResolution) {
        // Keep the scale within valid bounds.
        if (scale > 100 || scale < 0) {
            // An out-of-range scale falls back to 100 rather than being clamped to the nearest
            // bound.
            scale = 100;
            
        }
        setup.paperSize = paperSize;
        setup.scale = scale;
        
        // Transcribe whether the sheet should be printed as a draft.
        if (draft) {
            // Bit 2 of the SETUP options is cleared for draft output and set otherwise.
            setup.options &= (short)~2;
        } else {
            setup.options |= (short)2;
        }
        
        setup.verticalResolution = verticalResolution;
        setup.horizontalResolution = horizontalResolution;
    }
    
    /** Write the SETUP record to the workbook.
     */
    boolean writeSetup(IEndianWriter stream) throws IOException {
        return setup.write(stream);
    }
    
    /** Write the column width records.
     * 
     * @return whether the records were written.
     */
    boolean writeColumnInfo(IEndianWriter stream) throws IOException {
        // Check if any column is different.
        COLINFO colInfo = new COLINFO();
        if (allColumnsDefault()) {
            // Write out a single record for all columns.
            colInfo.firstCol = 0;
            // A single COLINFO record covers columns 0 through 255.
            colInfo.lastCol = (short)(256 - 1);
            colInfo.xfIndex = worksheet.getWorkbook().getDefaultXfIndex();
            // The width is in 1/256 units; for example, a zoom-adjusted width of 8 gives 2048.
            colInfo.width = (short)(256 * getDefaultWidthInches());
            return colInfo.write(stream);
        }
        // Write out the widths of all columns.
        
        // Initialize the external format for the column widths.
        colInfo.xfIndex = worksheet.getWorkbook().getDefaultXfIndex();
        
        for (short column = 0; column < 256; column++) {
            // Skip default columns.
            if (isDefaultWidthColumn(column)) {
                // With the current isDefaultWidthColumn this skip never happens here, because that
                // branch is reached only when useDefaultWidths is false.
                continue;
            }
            
            // Write the column width record
            colInfo.firstCol = column;
            colInfo.lastCol = (column);
            // The scaled width is converted to 1/256 units and truncated to a short.
            colInfo.width = (short)(getColumnWidthInches(column) * 256);
            if (!colInfo.write(stream)) {
                return false;
            }
        }
        
        return true;
    }

    /** Add a record to the rows cached as wrapping rows.
     * 
     * @param row row to cache as row break.
     */
    public void addRowBreak(int row) {
        rowBreakList.add(Integer.valueOf(row));
    }
    
    /** @return whether any row break was added to the sheet. */
    public boolean hasRowBreaks() {
        return !rowBreakList.isEmpty();
    }
    
    /** Get a flag indicating if the row break list has reached its maximum size.
     * 
     * @return if the row break list has reached its maximum size.
     */
    public boolean isRowBreaksFull() {
        // Only exact equality with 1023 is tested, so callers must check this before every add for
        // it to act as a limit.
        return rowBreakList.size() == maxRowBreaks;
    }
    
    /** Write the HORIZONTALPAGEBREAKS record with the row breaks.
     *
     * @return whether the record was written.
     */
    boolean writeRowBreaks(IEndianWriter stream) throws IOException {
        for (Integer rowBreak : rowBreakList) {
            // Each break is placed after its row, so break row r is written as r+1.
            int row = rowBreak.intValue() + 1;
        
            // Add the page break after the row.
            rowBreaks.addBreak(row, 1, 256);
        }
        
        return rowBreaks.write(stream);
    }

    /** Set the page margins for the sheet.
     * A <code>null</code> value leaves the margins unchanged.
     * 
     * @param marginsInTwips the margins for the worksheet.  The values are in twips.
     */
    public void setMargins(Margins marginsInTwips) {
        // Margins are given in twips and converted to inches for the PageMargins record.
        if (marginsInTwips != null) {
            margins.setMargins(
                Twip.TwipsToInches(marginsInTwips.getLeft()),
                Twip.TwipsToInches(marginsInTwips.getRight()),
                Twip.TwipsToInches(marginsInTwips.getTop()),
                Twip.TwipsToInches(marginsInTwips.getBottom()));
        }
    }
}
