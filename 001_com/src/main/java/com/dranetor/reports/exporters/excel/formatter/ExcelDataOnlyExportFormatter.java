/*
 * Exports report content as a data-only Excel worksheet, one modelled record at a time.
 * exportModeller walks each record's report view in a fixed order (report and page headers on the
 * first record, group headers outer to inner, details, group footers inner to outer, report and
 * page footers on the last record). exportArea and exportSection lay each section out into Excel
 * rows and columns, and exportObject hands each object to the text, field or graphics formatter.
 * When summaries are kept, detail cells and group summary cells are tracked in shared stacks and
 * maps. As each group closes, matching summary cells get a range formula over that group's detail
 * cells.
 */
package com.dranetor.reports.exporters.excel.formatter;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.formatter.rcm.ExcelRCMFieldObjectFormatter;
import com.dranetor.reports.exporters.excel.formatter.rcm.ExcelRCMGraphicsObjectFormatter;
import com.dranetor.reports.exporters.excel.formatter.rcm.ExcelRCMTextObjectFormatter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFFunctionEnums;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCell;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCellRange;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCellValue;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelFormula;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelRangeFormula;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorksheet;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorksheetProperties;
import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMDrawingObject;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMGraphicObject;
import com.dranetor.reports.recordcontentmodel.IRCMGridCell;
import com.dranetor.reports.recordcontentmodel.IRCMGridObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;
import com.dranetor.reports.recordcontentmodel.IRCMInPlaceSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.recordcontentmodel.IRCMObject;
import com.dranetor.reports.recordcontentmodel.IRCMOnDemandSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMPrinterInfo;
import com.dranetor.reports.recordcontentmodel.IRCMReportObject;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.recordcontentmodel.IRCMSubreportObject;
import com.dranetor.reports.recordcontentmodel.IRCMSummaryFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Overrides the base formatter's capability flags to get a cells-only, data-only single-sheet
 * layout, and adds record-by-record export with optional live summary formulas.
 */
public class ExcelDataOnlyExportFormatter extends ExcelExportFormatterBase
{

    
     
    /**
     * flushIfFull finishes the worksheet once its row count reaches this value. It does so only
     * when no summaries are tracked or no group is open, so tracked detail ranges are not cut off
     * from their summary cells.
     */
    private static final int ROW_FLUSH_THRESHOLD = 9600;

    /**
     * The three formatters are built with this formatter, the logger and the report locale, and
     * exportObject sends field, text and graphic objects to them.
     */
    private final ExcelRCMTextObjectFormatter textFormatter;
    private final ExcelRCMFieldObjectFormatter fieldFormatter;
    private final ExcelRCMGraphicsObjectFormatter graphicsFormatter;

    
    
    
    
    
    /**
     * exportArea sets this to the code of the area being exported, and exportObject and
     * pushSummaryCell read it to tell detail cells from group summary cells. Hidden or suppressed
     * areas leave it unchanged.
     */
    private AreaCode currentArea = null;
    
    /**
     * Number of currently open groups: exportModeller raises it once per opened header level and
     * lowers it once per closed footer level. It is the level stored with pending summary cells
     * and one of the flush conditions.
     */
    private int groupDepth = 0;
    
    /**
     * Records of the main report seen so far. nextRecordIndex pre-increments it, so the first
     * record has index 1 and triggers the page-area and report-header export.
     */
    private int mainRecordCount = 0;
    
    /**
     * Records of the current in-place subreport. exportObject resets it to 0 before each in-place
     * subreport is processed.
     */
    private int subreportRecordCount = 0;

    
    /**
     * True only while an in-place subreport is being processed. It selects the subreport record
     * counter, skips the page-area export and turns off summary tracking.
     */
    private boolean inSubreport = false;
    
    /**
     * Incremented for each exported group header and decremented before each exported footer.
     * formatRow uses it as the row outline level, so header and footer rows sit one level outside
     * their group's rows.
     */
    private int headerNestingLevel = 0;

    
    /**
     * Two-level index from summarized field name to field type to SummaryID, filled by
     * collectSummaryFieldsInSection and read by findSummaryId.
     */
    private final Map<String, Map<FieldDefinitionType, SummaryID>> summaryIdsByName = new HashMap<String, Map<FieldDefinitionType, SummaryID>>();

    
    /**
     * Every registered SummaryID. When it is empty, exportObject tracks no summary cells and
     * flushIfFull may flush at any group depth.
     */
    private final Set<SummaryID> summaryIds = new HashSet<SummaryID>();

    
    /**
     * Detail cells recorded per summarized field. CellSectionRangePair equality uses only the
     * record index, so within one field the set keeps only the first cell recorded for each
     * record.
     */
    private final Map<SummaryID, Set<CellSectionRangePair>> pendingCellRanges = new HashMap<SummaryID, Set<CellSectionRangePair>>();

    
    /**
     * Group summary cells waiting for a formula. applySummaryFormulas pops them from the top while
     * their level equals the current groupDepth.
     */
    private final Stack<SummaryCellInfo> pendingSummaryCells = new Stack<SummaryCellInfo>();

    
    /**
     * Per-level record counters. The constructor pushes the root counter 0, and each record, group
     * opening and group closing adjusts the top entries through incrementLevel, decrementLevel and
     * popLevel.
     */
    private final Stack<Integer> levelStack = new Stack<Integer>();

    
    /**
     * Row offset at which each open group's rows begin, pushed after each opened header level.
     * applySummaryFormulas pops one entry per closed level and reads the bottom entry as the
     * outermost open group's start.
     */
    private final Stack<Integer> groupStartRows = new Stack<Integer>();

    
    /**
     * True when the layout is vertical and column alignment is kept. allocateColumn then places
     * objects by their left edge against the column widths instead of using the layout's column
     * index.
     */
    private final boolean packHorizontally;

    
    /**
     * Returned through getFlag and set only through setExportAllRows.
     */
    private boolean exportAllRows = false;

    
    /**
     * Set through setPrinterInfo. When it is non-null, writeOutput applies its paper size and
     * orientation to every worksheet.
     */
    private IRCMPrinterInfo printerInfo;
    
    
    
    /**
     * Position and summary function of one group summary cell, together with the group depth at
     * which its formula must be placed.
     */
    private static final class SummaryCellInfo
    {
        
        private final SummaryID summaryId;

        
        private final BIFFFunctionEnums.BIFFVariableArgFunction function;

        
        /**
         * The groupDepth when the cell was exported, plus one for a group header. Either way it
         * equals the depth at the moment the group's footer closes.
         */
        private final int level;

        
        /**
         * pushSummaryCell fills this from getAbsoluteRow and the column from its parameter named
         * row, which carries the allocated Excel column.
         */
        private final int row;

        
        private final int column;

        
        public SummaryCellInfo(final SummaryID summaryId,
                               final BIFFFunctionEnums.BIFFVariableArgFunction function,
                               final int level,
                               final int row,
                               final int column)
        {
            this.summaryId = summaryId;
            this.function = function;
            this.level = level;
            this.row = row;
            this.column = column;
        }

        
        public int getRow()
        {
            return row;
        }

        
        public int getColumn()
        {
            return column;
        }

        
        public BIFFFunctionEnums.BIFFVariableArgFunction getFunction()
        {
            return function;
        }

        
        public int getLevel()
        {
            return level;
        }

        
        public SummaryID getSummaryId()
        {
            return summaryId;
        }
    }

    
    /**
     * Identifies a summarized field by name and field definition type. Two IDs built for the same
     * field are equal, so re-registering a field does not add a second entry to summaryIds.
     */
    private static final class SummaryID
    {
        
        private final FieldDefinitionType fieldType;

        
        private final String name;

        
        private final int hash;

        
        private SummaryID(final String name, final FieldDefinitionType fieldType)
        {
            this.name = name;
            this.fieldType = fieldType;
            // The hash is computed once from the name hash and the type code. For a name hash of
            // 10 and a type code of 2 it is 37 * (10 + 74) = 3108, and equal IDs always get equal
            // hashes.
            hash = 37 * (name.hashCode() + 37 * fieldType.getCode());
        }

        
        @Override
        public int hashCode()
        {
            return hash;
        }

        
        @Override
        public boolean equals(final Object other)
        {
            if (this == other)
            {
                return true;
            }

            if (!(other instanceof SummaryID))
            {
                return false;
            }

            final SummaryID summaryId = (SummaryID) other;
            return name.equals(summaryId.name) && fieldType.equals(summaryId.fieldType);
        }
    }

    
    /**
     * One recorded detail cell, tagged with the index of the record that produced it. Hashing and
     * equality use only that index, so the cell range plays no part in set membership.
     */
    private static final class CellSectionRangePair
    {
        
        public final ExcelCellRange range;

        
        private final int recordIndex;

        
        public CellSectionRangePair(final int recordIndex,
                                    final ExcelCellRange range)
        {
            this.range = range;
            this.recordIndex = recordIndex;
        }

        
        @Override
        public int hashCode()
        {
            return recordIndex;
        }

        
        @Override
        public boolean equals(final Object other)
        {
            if (this == other)
            {
                return true;
            }

            if (!(other instanceof CellSectionRangePair))
            {
                return false;
            }

            final CellSectionRangePair pair = (CellSectionRangePair) other;
            return recordIndex == pair.recordIndex;
        }
    }
    
    
    
    
    public ExcelDataOnlyExportFormatter(IReportInfoForExportJob reportInfo,
                                        ILoggerService logger,
                                        ExcelDataOnlyExportOptions options)
            throws IOException
    {
        super(reportInfo, options, logger);
        
        // Horizontal packing is used only for a vertical layout that keeps column alignment,
        // matching the condition allocateColumn tests.
        packHorizontally = !options.isHorizontalLayout() && options.isColumnAlignmentKept();
        
        // incrementLevel pops before pushing, so the root counter must exist before the first
        // record arrives.
        levelStack.push(0);
        
        Locale locale = reportInfo.getLocale(); 
         
        textFormatter = new ExcelRCMTextObjectFormatter(this, logger, locale);
        fieldFormatter = new ExcelRCMFieldObjectFormatter(this , logger, locale);
        graphicsFormatter = new ExcelRCMGraphicsObjectFormatter(this, logger, locale);
    }

    
    @Override
    protected ExcelDataOnlyExportOptions getOptions()
    {
        return (ExcelDataOnlyExportOptions)super.getOptions();
    }
    
    
    
    /**
     * Applies printer page setup to all sheets, then on the final, non-flushing write sets autofit
     * widths, before the base class writes the workbook.
     */
    @Override
    public void writeOutput(OutputStream oStream, boolean flush) throws InternalFormatterException, IOException
    {
        if (printerInfo != null)
        {
            boolean lPaperOrientation = printerInfo.getPageOrientation() == PageOrientationType.landscape;
            int lPaperSize = printerInfo.getPaperSize();
    
            // Page setup is skipped only when the paper size is 0 and the orientation is
            // landscape. Otherwise every sheet gets the paper size, scale 100, the orientation and
            // 600 by 600 resolution.
            if ((lPaperSize != 0) || !lPaperOrientation)
            {
                int nSheets = workbook.getWorksheetCount();
                for (int i=0; i<nSheets; i++)
                {
                    ExcelWorksheet sheet = workbook.getWorksheet(i);
                    sheet.setPageSetup((short)lPaperSize, (short)100, lPaperOrientation, (short)600, (short)600);
                }
            }
        }
        
         
        // Only the final write changes sheet properties. A partial flush leaves the default width
        // and autofit settings alone.
        if (flush == false)
        {
            if (getOptions().isColumnAlignmentKept())
            {
                for (int i = 0; i < workbook.getWorksheetCount(); i++)
                {
                    ExcelWorksheet sheet = workbook.getWorksheet(i);
                    ExcelWorksheetProperties properties = sheet.getProperties();
                    properties.setDefaultWidthInches(10.0);
                    properties.setAutoFitColumns(true);
                }
            }
        }
        
        super.writeOutput(oStream, flush);
     }
    
    @Override
    boolean supportsCellFormatting()
    {
        return getOptions().isFormattingExported();
    }

    @Override
    boolean supportsTextObjects()
    {
        return false;
    }

    @Override
    boolean supportsFieldObjects()
    {
        return false;
    }

    @Override
    boolean exportsCellBorders()
    {
        return false;
    }

    @Override
    boolean isDataOnly()
    {
        return true;
    }

    @Override
    boolean isCellsOnly()
    {
        return true;
    }

    @Override
    boolean usesSimpleLayout()
    {
        return getOptions().isGroupOutlineShown();
    }
    
    @Override
    boolean getFlag()
    {
        return exportAllRows;
    }
    
    public void setExportAllRows(boolean exportAllRows) {
    	this.exportAllRows = exportAllRows;
    }
    
    @Override
    boolean supportsMergedCells()
    {
        return false;
    }

    @Override
    boolean supportsBackgroundColours()
    {
        return false;
    }

    /**
     * Column widths are fixed for a vertical layout that does not keep column alignment, or
     * whenever the base class fixes them.
     */
    @Override
    boolean hasFixedColumnWidths()
    {
        ExcelDataOnlyExportOptions options = getOptions();
        return (!options.isColumnAlignmentKept() && !options.isHorizontalLayout()) || super.hasFixedColumnWidths();
    }

    @Override
    boolean supportsRowHeights()
    {
        return getOptions().isHorizontalLayout();
    }

    @Override
    boolean supportsGraphics()
    {
        return getOptions().areImagesExported();
    }

    @Override
    boolean usesPageAreaPerReport()
    {
        // exportModeller writes the page header only with the first record
        return true;
    }

    @Override
    boolean isFitPage()
    {
        return false;
    }

    @Override
    boolean isSplitBorders()
    {
        // Rows are banded by the tops of the objects only
        return false;
    }

    @Override
    boolean shouldMergeNarrowColumns()
    {
        return false;
    }

    @Override
    boolean isRowHeightAdjusted()
    {
        return supportsRowHeights();
    }

    @Override
    boolean isAutoFit()
    {
        // writeOutput autofits the columns when the column alignment is kept
        return getOptions().isColumnAlignmentKept();
    }

    @Override
    boolean isSingleSheet()
    {
        return true;
    }

    @Override
    boolean isPaperSizeAware()
    {
        return getOptions().isColumnAlignmentKept();
    }

    @Override
    boolean isPageAreaEnabled()
    {
        return getOptions().isPageHeaderFooterExported();
    }

    @Override
    boolean isWidthRounded()
    {
        return true;
    }

    @Override
    boolean isShowGridlines()
    {
        return getOptions().isShowGridLines();
    }

    
    
    

    /**
     * Starts a new worksheet and, if one already existed, finishes the previous sheet and drops
     * the summary tracking that referred to it.
     */
    @Override
    protected void createSheet() throws IOException
    {
        // Read before the base creates the new sheet, so this is the sheet being replaced. On the
        // very first call the early return means it is never used.
        final ExcelWorksheet sheet = getWorksheet();

        super.createSheet();

        // The previous sheet is only flushed once a second sheet exists.
        if (1 == workbook.getWorksheetCount())
        {
            return;
        }
        
        sheet.finish();

        // Clear the summary records
        if (getOptions().areSummariesKept())
        {
            pendingCellRanges.clear();
            pendingSummaryCells.clear();
            groupStartRows.clear();
        }
    }

    
    
    

    
    /**
     * Returns null when either the name or the type was never registered, which makes the callers
     * skip the field.
     */
    private SummaryID findSummaryId(final IRCMFieldDefinition definition)
    {
        final String name = definition.getName();
        final FieldDefinitionType fieldType = definition.getFieldDefinitionType();

        final Map<FieldDefinitionType, SummaryID> typeMap = summaryIdsByName.get(name);
        if (null == typeMap)
        {
            return null;
        }
        return typeMap.get(fieldType);
    }
    
    
    
    
    private int getCurrentRecordIndex()
    {
        return inSubreport
               ? subreportRecordCount
               : mainRecordCount;
    }

    
    
    
    /**
     * Pre-increments the counter chosen by inSubreport, so the first call after a reset returns 1.
     */
    private int nextRecordIndex()
    {
        return inSubreport
               ? ++subreportRecordCount
               : ++mainRecordCount;
    }
    
    
    
    
    /**
     * Runs once, on the first main-report record. It registers the summarized fields and then
     * sizes the columns from the area chosen in the options.
     */
    private void exportPageArea(final IRCMReportView reportView) throws CrystalException
    {
        // If summaries are kept, find the fields they summarize before any cells are exported.
        if (getOptions().areSummariesKept())
        {
            collectSummaryFields(reportView);
        }
    
        // Columns are laid out from the area chosen in the options.
        final IRCMAreaObject pageArea = getAreaFromView(reportView, getOptions().getColumnWidthArea()); 
        
        final RectangleOptions options = new RectangleOptions();
        options.expandGridCells = true;
        options.filterUnexportable = true;
        options.skipSuppressed = true;

        // For column sizing, grid cells count as separate rectangles, kinds that are never
        // exported are filtered out and suppressed objects are skipped.
        final RectangleCollector collector = this.new RectangleCollector(pageArea, options);
        computeColumnWidths(collector);

    }

    /**
     * Exports one modelled record. The record index is taken before modelling, so a result that is
     * not a report view still uses up an index. Any CrystalException is rethrown wrapped in an
     * InternalFormatterException.
     */
    public void exportModeller(final IRCMModeller modeller) throws ExportException, IOException
    {
        try
        {
            final int recordIndex = nextRecordIndex();
            IRCMObject modelledView= modeller.modelContent(false);
            if (!(modelledView instanceof IRCMReportView))
                return;
            IRCMReportView reportView = (IRCMReportView) modelledView;
 
            // Counts this record in the innermost open group. If the record opens new groups
            // below, decrementLevel moves this count into the new level.
            incrementLevel();

            // First record?
            if (recordIndex == 1)
            {
                if (!inSubreport)
                {
                    exportPageArea(reportView);
                }

                final IRCMAreaObject reportHeader = reportView.getReportHeader();
                if (null != reportHeader)
                {
                    exportArea(reportHeader);
                }

                // Export the page header if requested
                if (getOptions().isPageHeaderFooterExported())
                {
                    final IRCMAreaObject pageHeader = reportView.getPageHeader();
                    if (null != pageHeader)
                    {
                        exportArea(pageHeader);
                    }
                }
            }

            final int nGroups = reportView.getGroupCount();
            //Export the group headers outer to inner
            for (int i = 0; i < nGroups; i++)
            {
                final IRCMGroup group = reportView.getGroupN(i);
                final int closingLevel = group.getOpenLevelCount();
                final int openingLevel = group.getOpeningLevelCount();
                for (int l = closingLevel; l < closingLevel + openingLevel; l++)
                {
                    final IRCMAreaObject header = group.getHeaderArea(l);
                    if (null != header)
                    {
                        exportArea(header);
                        // Raised after exporting, so header rows use the outer outline level and
                        // the group's own rows use the deeper one.
                        headerNestingLevel++;
                    }
                    // Recorded after the header rows, so a group's rows start just below its
                    // header. applySummaryFormulas later uses this entry as the lower bound of the
                    // group's detail ranges.
                    groupStartRows.push(getRowOffset());
                    decrementLevel();
                    groupDepth++;
                }
            }

            //Export the details area.
            final IRCMAreaObject details = reportView.getDetails();
            if (null != details)
            {
                exportArea(details);
            }


            // Group footers are exported inner-most first.
            for (int i = nGroups - 1; i >= 0; i--)
            {
                final IRCMGroup group = reportView.getGroupN(i);

                // The loop starts from the innermost level open after this record's headers and
                // closes getClosingLevelCount levels. For example, 1 open, 1 opening and 2 closing
                // gives closingLevel 1 and openingLevel -1, so levels 1 and 0 are closed.
                final int closingLevel = group.getOpenLevelCount() + group.getOpeningLevelCount() - 1;
                final int openingLevel = closingLevel - group.getClosingLevelCount();

                for (int l = closingLevel; l > openingLevel; l--)
                {
                    final IRCMAreaObject footer = group.getFooterArea(l);
                    if (null != footer)
                    {
                        // Lowered before exporting, so footer rows share their header's outline
                        // level.
                        headerNestingLevel--;
                        exportArea(footer);
                    }
                    // Add up the number of levels to process off the stack
                    final int nLevels = popLevel();
                    // Called after the footer is exported and before groupDepth is lowered, so the
                    // footer's pending summary cells still match the current depth. nLevels is the
                    // number of records counted in the closing group.
                    applySummaryFormulas(nLevels, getRowOffset());
                    groupDepth--;
                }
            }

            // If last record export the report footer (and page footer).
            if (reportView.isLastRecord())
            {
                final IRCMAreaObject reportFooter = reportView.getReportFooter();
                if (null != reportFooter)
                {
                    exportArea(reportFooter);
                }

                // Export the page footer if requested
                if (getOptions().isPageHeaderFooterExported())
                {
                    final IRCMAreaObject pageFooter = reportView.getPageFooter();
                    if (null != pageFooter)
                    {
                        exportArea(pageFooter);
                    }
                }
            }

            // Flush rows if the threshold is exceeded.
            flushIfFull();
            return;

        }
        catch (final CrystalException e)
        {
            throw new InternalFormatterException("JRC00003699", e);
        }
    }
    
    
    
    /*
     * Collects the summary fields of visible group headers and footers whose summarized
     * field also appears in the details area.
     */
    private void collectSummaryFields(final IRCMReportView view) throws CrystalException
    {
        // Visible headers and footers at each group's opening levels are scanned, and each is
        // checked against the details area of the same view.
        final IRCMAreaObject details = view.getDetails();

        final int nGroups = view.getGroupCount();
        for (int i = 0; i < nGroups; i++)
        {
            final IRCMGroup group = view.getGroupN(i);

            final int closingLevel = group.getOpenLevelCount();
            final int openingLevel = group.getOpeningLevelCount();

            for (int l = closingLevel; l < closingLevel + openingLevel; l++)
            {
                final IRCMAreaObject header = group.getHeaderArea(l);
                if (null != header && !header.suppressed() && !header.hidden())
                {
                    collectSummaryFieldsInArea(details, header);
                }

                final IRCMAreaObject footer = group.getFooterArea(l);
                if (null != footer && !footer.suppressed() && !footer.hidden())
                {
                    collectSummaryFieldsInArea(details, footer);
                }
            }
        }
    }

    
    
    /**
     * Each contained object is treated as a section, and hidden or design-suppressed sections are
     * skipped.
     */
    private void collectSummaryFieldsInArea(final IRCMAreaObject details, final IRCMAreaObject area) throws CrystalException
    {
        for (int i = 0; i < area.getContainedObjectCount(); i++)
        {
            final IRCMSectionObject section = (IRCMSectionObject)area.getContainedObject(i);
            if (null != section && !isHiddenOrSuppressed(section))
            {
                collectSummaryFieldsInSection(details, section);
            }
        }
    }
    
    

    // Maps the summarized fields of a section's summary fields when they also appear in the details area.
    private void collectSummaryFieldsInSection(final IRCMAreaObject details, final IRCMSectionObject section) throws CrystalException
    {
        // Only visible summary fields that qualify under isSummaryField are registered, and only
        // when their summarized field is also shown in the details area.
        for (int i = 0; i < section.getContainedObjectCount(); i++)
        {
            final IRCMContentObject object = section.getContainedObject(i);
            if (null == object || false == (object instanceof IRCMFieldObject))
            {
                continue;
            }

            final IRCMFieldObject fieldObject = (IRCMFieldObject) object;
            if (!isHiddenOrSuppressed(fieldObject))
            {
                if (isSummaryField(fieldObject))
                {
                    final IRCMSummaryFieldDefinition fieldDefinition = ((IRCMSummaryFieldDefinition) fieldObject.getFieldDefinition());
                    final String fieldName = fieldDefinition.getSummarizedField().getName();
                    final FieldDefinitionType type = fieldDefinition.getSummarizedField().getFieldDefinitionType();

                    if (containsSummaryField(details, fieldName, type))
                    {
                        Map<FieldDefinitionType, SummaryID> typeMap = summaryIdsByName.get(fieldName);
                        if (null == typeMap)
                        {
                            typeMap = new HashMap<FieldDefinitionType, SummaryID>();
                            summaryIdsByName.put(fieldName, typeMap);
                        }

                        // A repeated field replaces the map entry with an equal ID, so summaryIds
                        // still holds one entry for it.
                        SummaryID summaryId = new SummaryID(fieldName, type);
                        typeMap.put(type, summaryId);
                        summaryIds.add(summaryId);
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Adds one record to the counter of the innermost open level.
     */
    private void incrementLevel()
    {
        levelStack.push(levelStack.pop() + 1);
    }
    


    /**
     * Opening a group: the record just counted leaves the parent level (minus one) and starts the
     * new level's count at 1. For example, [1] becomes [0, 1].
     */
    private void decrementLevel()
    {
        levelStack.push(levelStack.pop() - 1);
        levelStack.push(1);
    }
    
    
    
    /**
     * Closing a group: returns the closed level's record count and adds it to the parent. For
     * example, after two records in a group, [0, 2] becomes [2] and 2 is returned. With only the
     * root left, the root count is returned and removed.
     */
    private int popLevel()
    {
        int level = levelStack.pop();
        if (!levelStack.isEmpty())
        {
            final int parentLevel = levelStack.pop();
            levelStack.push(parentLevel + level);
        }
        return level;
    }

    // Checks whether the area contains a visible field with the given name and type.
    private boolean containsSummaryField(final IRCMAreaObject details, final String fieldName, final FieldDefinitionType type) throws CrystalException
    {
        for (int i = 0; i < details.getContainedObjectCount(); i++)
        {
            final IRCMSectionObject section = (IRCMSectionObject)details.getContainedObject(i);
            if (null == section || isHiddenOrSuppressed((IRCMContentObject) section))
            {
                continue;
            }

            for (int j = 0; j < section.getContainedObjectCount(); j++)
            {
                final IRCMContentObject object = section.getContainedObject(j);

                if (null == object || false == (object instanceof IRCMFieldObject))
                {
                    continue;
                }

                if (isHiddenOrSuppressed(object))
                {
                    continue;
                }

                final IRCMFieldDefinition fieldDef = ((IRCMFieldObject) object).getFieldDefinition();
                // A match needs both the same field definition type and the same name. Fields in
                // hidden or design-suppressed sections and hidden or suppressed fields never
                // match.
                if (fieldDef.getFieldDefinitionType() == type)
                {
                    if (fieldDef.getName().equals(fieldName))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }
   
    
    
    /**
     * Hidden or suppressed areas are skipped before currentArea is updated, so objects are only
     * ever tracked against an area that was actually exported.
     */
    private void exportArea(final IRCMAreaObject area) throws CrystalException, IOException
    {
        if (area.hidden() || area.suppressed())
            return;
        currentArea = area.getAreaCode();
        final int objectCount = area.getContainedObjectCount();
        // With overflow suppression on, a non-empty detail area exports only its last contained
        // object. With 3 sections, only index 2 is exported.
        final int firstObject =
                  getOptions().isOverflowSuppressed() && (0 < objectCount) && area.getAreaCode().isDetail() ?
                                          objectCount - 1 : 0;

        int iObject;
        for (iObject = firstObject; iObject < objectCount; iObject++)
        {
            final IRCMContentObject content = area.getContainedObject(iObject);
            if (content instanceof IRCMSectionObject)
                exportSection((IRCMSectionObject) content);
        }
    }
    
    
    //* Writes out a row of cells with the proper background color, formatting and cell contents.
    private void exportSection(final IRCMSectionObject section) throws CrystalException, IOException
    {

        if (!section.isVisible())
            return;

        // Only apply background colour if this is checked.
        final boolean applyBackground = getOptions().isFormattingExported();
        final boolean applyBorder = getOptions().isGroupOutlineShown();
        // The section format starts as a copy of the workbook default, so changing its fill does
        // not affect the default.
        final BIFFCellFormat sectionFormat = workbook.getDefaultFormat().clone();

        if (applyBackground)
        {
            final Color oldColor = workbook.getDefaultFormat().patternColor;
            final Color newColor = section.getDisplayedBackgroundColour();
            sectionFormat.patternColor = newColor;

            // A fill is used only when the section colour differs from the default's pattern
            // colour by reference and by RGB value. If both are null, or both are the same object,
            // the section gets no fill.
            if (newColor != oldColor && (oldColor == null || newColor == null || newColor.getRGB() != oldColor.getRGB()))
            {
                sectionFormat.pattern = BIFFEnums.FillPattern.PLAIN;
            } else
            {
                sectionFormat.pattern = BIFFEnums.FillPattern.NO_FILL;
            }
        }

        // get the row layout from the base class
        final RowLayout layout = buildRowLayout(section);
        final List<ObjectRectangleInfo> objectRects = layout.getObjects();
        final int nRows = layout.getRowCount();

        hasRoomForRows(nRows);

        // how many layout rows do we have?
        if (objectRects.size() > 0)
        {
            int lastLayoutRow = -1;
            // The left edge of the first rectangle is passed to allocateColumn as the indent that
            // objects are compared against.
            final int col = objectRects.get(0).getRect().getLeft();

            // loop thru the ranges
            for (final Iterator<ObjectRectangleInfo> objects = objectRects.iterator(); objects.hasNext();)
            {
                final ObjectRectangleInfo rectInfo = objects.next();
                final IRCMReportObject reportObject = findObject(section, rectInfo);
                final int layoutRow = rectInfo.getRowIndex();

                // are we into a new layout row
                if (layoutRow != lastLayoutRow)
                {
                    // A change of layout row ends the previous Excel row, except before the first
                    // row. Column reservations are then cleared so the new row starts with every
                    // column free.
                    if (lastLayoutRow != -1)
                    {
                        // Finish up the row
                        nextRow();
                    }
                    final int rowHeight = layout.getRowHeight(layoutRow);

                    // Start the next layout row
                    formatRow(getWorksheet(),
                              getRowOffset(),
                              sectionFormat,
                              rowHeight,
                              applyBackground,
                              applyBorder);

                    lastLayoutRow = layoutRow;

                    // reset the column trackers
                    Arrays.fill(gridData.fixed, false);
                }

                // Where do we put this object
                final int excelCol = allocateColumn(rectInfo, col);
                // When no column is left, the remaining objects of the section are dropped and the
                // current row is closed.
                if (excelCol < 0)
                {
                    break;
                }

                // Export the object
                exportObject(reportObject, 0, excelCol);
            }
            // Finish up the last row
            nextRow();
        } else if (section.getContainedObjectCount() > 0 || applyBackground)
        {
            if (applyBackground)
            {
                formatRow(getWorksheet(),
                          getRowOffset(),
                          sectionFormat,
                          -1,
                          applyBackground,
                          applyBorder);
            }

            // output set -- we're ready for the next one
            nextRow();
        }
    }
    
    
    
    /**
     * Applies the background format, the height and the outline level to one sheet row. A height
     * of -1 or 0 leaves the height untouched.
     */
    private void formatRow(final ExcelWorksheet sheet,
                           final int row,
                           final BIFFCellFormat blankCellFormat,
                           final int rowHeight,
                           final boolean setBackground,
                           final boolean setBorder)
    {
        // Allow for blank cells to be coloured.
        if (setBackground)
        {
            sheet.setRowFormat(row, blankCellFormat);
        }

        // Set row heights.
        if (rowHeight > 0)
        {
            sheet.setRowHidden(row, rowHeight);
        }

        //Set row outline levels
        if (setBorder)
        {
            // With a headerNestingLevel of 9, for example, the row gets outline level 7.
            sheet.setRowOutlineLevel(row, Math.min(headerNestingLevel, 7));  // outline levels are capped at 7
        }

    }
    
    
    /**
     * Picks the Excel column for an object in the current row, or -1 if none is left.
     */
    private int allocateColumn(ObjectRectangleInfo info, int nLeftIndent)
    {
        // With packing, the column comes from the object's left edge. Without it, the layout's
        // column index is used unchanged.
        if (packHorizontally == true)
        {
            
            int colIndex = -1;
            final TwipRect rect = info.getRect();
            int colTotal = 0;
            // The left edge is used to choose the column. An object goes in the first column
            // whose cumulative width boundary exceeds its left edge.
            final int left = rect.getLeft();
    
            // Figure out which column to place this in.
            // Test which column boundary contains the specified value.
            for (int i = 0; i < gridData.columnCount; i++)
            {
                // Columns are matched by running total. With widths 1000, 1500 and 2000, a left
                // edge of 1200 first falls below the total 2500, so it goes in column 1.
                colTotal += gridData.widths[i];
    
                if (left < colTotal)
                {
                    colIndex = i;
    
                    // An object whose left edge is not within minWidth of the section indent is
                    // moved past the last filled column of the current row, so objects in the same
                    // row keep their order.
                    if (!isWithinRange(rect.getLeft(), nLeftIndent, gridData.minWidth))
                    {
    
                        // look to see if nextIndex is greater than the current index
                        final int nextIndex = getWorksheet().getLastColumn(getRowOffset());
                        if (colIndex <= nextIndex)
                        {
                            // place the object after the last filled column
                            colIndex = nextIndex + 1;
                        }
                    }
    
                    break;
                }
            }
    
            // Moving past the last filled column can go beyond the reserved column flags, in which
            // case no column is given.
            if (colIndex >= gridData.fixed.length)
            {
                return -1;
            }
    
            // If we didn't find one, use the right-most column.      
            if (colIndex >= 0)
            {
                // The matched column is taken only if it is still free. Otherwise the search below
                // moves right to the next free column.
                if (!gridData.fixed[colIndex])
                {
                    gridData.fixed[colIndex] = true;
                    return colIndex;
                }
            } else
            {
                colIndex = gridData.columnCount;
            }
    
            // Column has something in it; look for the next empty column
            while (gridData.fixed[colIndex])
            {
                // Returns -1 when every column to the right is already taken in this row.
                if (++colIndex >= gridData.fixed.length)
                {
                    return -1;
                }
            }
    
            gridData.fixed[colIndex] = true;
            return colIndex;
        }
        else
        {
            return info.getColumnIndex();
        }
    }
    
    
    
    /**
     * Inclusive test that value lies within limit plus or minus range. With limit 500 and range
     * 100, the values 400 to 600 pass.
     */
    private boolean isWithinRange(final int value,
                                  final int limit,
                                  final int range)
    {
        return ((value >= (limit - range)) && (value <= (limit + range)));
    }
    
    
    
    private void flushIfFull() throws IOException
    {
        // While a group is open and summaries are tracked, rows are not flushed, because the
        // group's detail ranges must stay on the sheet until its formula is written.
        if (getWorksheet().getRowCount() >= ROW_FLUSH_THRESHOLD && (summaryIds.isEmpty() || groupDepth == 0))
        {
            flushWorksheet();
        }
    }

    
    
    
    private void flushWorksheet() throws IOException
    {
        getWorksheet().finish();
    }

    
    
    /**
     * Place the summary formulas in the specified row.
     * @param rowsInScope -The number of ranges a summary must cover to get a formula
     */
    private void applySummaryFormulas(final int rowsInScope, final int currentRow)
    {
        // Nothing to close: no group start row was recorded.
        if (groupStartRows.isEmpty())
        {
            return;
        }

        
         // Remove the summary rows that are no longer needed
        final int groupFirstRow = groupStartRows.get(0);
        // The bottom entry is the outermost open group's start row and prunes old ranges. The
        // popped top entry is this closing group's start row and bounds the ranges it sums.
        final int groupLastCol = groupStartRows.pop();

        for (SummaryID id : summaryIds)
        {
            final Set<CellSectionRangePair> cellRanges = pendingCellRanges.get(id);

            if (null == cellRanges)
            {
                continue;
            }

            for (Iterator<CellSectionRangePair> cells = cellRanges.iterator(); cells.hasNext();)
            {
                final CellSectionRangePair cellSectionPair = cells.next();
                // Ranges above the outermost open group's start row can no longer be summed by any
                // open group, so they are dropped. Empty sets are removed.
                if (cellSectionPair.range.getFirstRow() < groupFirstRow)
                {
                    cells.remove();
                }
            }
            if (cellRanges.isEmpty())
            {
                pendingCellRanges.remove(id);
            }
        }

        // Check for a summary fields in the scope of the group
        while ((!pendingSummaryCells.isEmpty()) && (pendingSummaryCells.peek().getLevel() == groupDepth))
        {
            // Only cells exported at the closing group's depth are taken. Cells with no recorded
            // ranges are discarded.
            final SummaryCellInfo summaryCellInfo = pendingSummaryCells.pop();
            final Set<CellSectionRangePair> cellRangePairs = pendingCellRanges.get(summaryCellInfo.getSummaryId());

            if (null == cellRangePairs)
            {
                continue;
            }

            final Set<CellSectionRangePair> unmodifiableSet = Collections.unmodifiableSet(cellRangePairs);

            // Determine range of cells to summarize.
            final List<ExcelCellRange> ranges = new ArrayList<ExcelCellRange>();
 
             for (CellSectionRangePair rangePair : unmodifiableSet)
            {
                // A range belongs to this group when it ends at or below the group's start row and
                // starts above the current row.
                if  (groupLastCol <= rangePair.range.getLastRow() &&
                    rangePair.range.getFirstRow() < currentRow)
                {
                    ranges.add(rangePair.range);
                }
            }
            
            // The formula is added only when the number of ranges equals the number of records
            // counted in the group. For example, with 3 records and one null detail value there
            // are 2 ranges, so no formula is added.
            if (ranges.size() != rowsInScope)
            {
                continue;
            }

            final List<ExcelCellRange> unmodifiableRanges = Collections.unmodifiableList(ranges);
            final ExcelFormula formula = new ExcelRangeFormula(summaryCellInfo.getFunction(), unmodifiableRanges);
            // Invalid formulas are skipped. A valid one is added as a formula cell at the stored
            // summary cell position.
            if (formula.isValid())
            {
                final ExcelCellValue cellValue = new ExcelCellValue(formula);
                final ExcelCell cell =
                        ExcelCell.create(ExcelCell.CellType.FormulaCell, getWorksheet(), cellValue);
                getWorksheet().addCell(summaryCellInfo.getRow(),
                                                       summaryCellInfo.getColumn(), cell,
                                                       false);
            }
        }
    }
    
    
    
    /**
     * Only database or formula fields evaluated as recurring can be summarized by a sheet formula.
     */
    private boolean isSummableDefinition(final IRCMFieldDefinition field)
    {
        return (FieldDefinitionType.DATABASE == field.getFieldDefinitionType() || FieldDefinitionType.FORMULA == field.getFieldDefinitionType())
                && EvaluationType.RECURRING == field.getEvaluationType();
    }
    
    
    
    /**
     * A field qualifies only if it is an area-pair, non-percentage summary of a summable field
     * whose operation and value type map to an Excel variable-argument function.
     */
    private boolean isSummaryField(IRCMFieldObject rcmFieldObject)
    {
        if (!(rcmFieldObject.getFieldDefinition() instanceof IRCMSummaryFieldDefinition))
        {
            return false;
        }

        IRCMSummaryFieldDefinition fieldDef = (IRCMSummaryFieldDefinition) rcmFieldObject.getFieldDefinition();

        return isSummableDefinition(fieldDef.getSummarizedField()) &&
               SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND == fieldDef.getSummaryKind() &&
               SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE == fieldDef.getSummaryType() && null != BIFFFunctionEnums.BIFFVariableArgFunction.fromSummaryOperation(fieldDef.getSummaryOperation(),
                                                                                                                              fieldDef.getSummarizedField()
                                                                                                                                      .getValueType());
    }
    
    
    
    
    /**
     * Save location of summarizee in pending cell ranges
     */
    private void recordSummaryCell(IRCMFieldObject rcmFieldObject, int col, int row)
    {
        // Detail cells are looked up by their own field definition, so only fields registered as
        // summarized are recorded.
        final SummaryID summaryId = findSummaryId(rcmFieldObject.getFieldDefinition());
        if (null == summaryId)
        {
            return;
        }

        // Ignore null fields when determining which cells have been
        // summarized.
        if (rcmFieldObject.isNullValue())
        {
            return;
        }

        Set<CellSectionRangePair> ranges = pendingCellRanges.get(summaryId);
        if (null == ranges)
        {
            ranges = new HashSet<CellSectionRangePair>();
            pendingCellRanges.put(summaryId, ranges);
        }

        // Tagged with the current record index. A second cell for the same field in the same
        // record is not added to the set.
        ranges.add(new CellSectionRangePair(getCurrentRecordIndex(), new ExcelCellRange(getAbsoluteRow(col), row)));
    }
    
    
    
    /**
     * Queues a group summary cell whose summarized field was registered, together with the Excel
     * function for its operation.
     */
    private void pushSummaryCell(IRCMFieldObject rcmFieldObject, int level, int col, int row)
    {
        final IRCMSummaryFieldDefinition summaryDef = (IRCMSummaryFieldDefinition) rcmFieldObject.getFieldDefinition();

        final SummaryID summaryId = findSummaryId(summaryDef.getSummarizedField());
        if (null == summaryId)
        {
            return;
        }

        // Group header summaries are matched one level deeper
        if (currentArea.isGroupHeader())
        {
            // Headers are exported before groupDepth is raised, so one is added to match the depth
            // at which the group's footer will be closed.
            level++;
        }
        
        final SummaryCellInfo data = new SummaryCellInfo(summaryId,
                                                         BIFFFunctionEnums.BIFFVariableArgFunction.fromSummaryOperation(summaryDef.getSummaryOperation(),
                                                                                   summaryDef.getSummarizedField()
                                                                                           .getValueType()),
                                                         level, getAbsoluteRow(col), row);
        pendingSummaryCells.push(data);
    }
    
    
    
    
    /**
     * Exports a report object (field, text, graphic, grid or subreport) into the current row.
     */
    private void exportObject(final IRCMReportObject reportObject, final int col, final int row) throws CrystalException, IOException
    {

        // Objects that are suppressed or suppressed as duplicates produce no cell, and their
        // summary cells are not tracked either.
        if (isSuppressed(reportObject))
        {
            return;
        }
        try
        {
            if (reportObject instanceof IRCMFieldObject)
            {
                final IRCMFieldObject fieldObject = (IRCMFieldObject) reportObject;

                // Only want to knowing about summary fields if summaries are meant to be retained.
                if (!summaryIds.isEmpty() && !inSubreport)
                {
                    // Summaries are tracked only in the main report and only once some field has
                    // been registered. Fields are formatted into the sheet either way.
                    if (currentArea.isDetail())
                    {
                        recordSummaryCell(fieldObject, col, row);
                    } else if (currentArea.isGroup() && isSummaryField(fieldObject))
                    {
                        pushSummaryCell(fieldObject, groupDepth, col, row);
                    }
                }
                fieldFormatter.formatFieldObject(fieldObject, col, row);
            } else if (reportObject instanceof IRCMTextObject)
            {
                textFormatter.formatTextObject((IRCMTextObject)reportObject, col, row);
            }
            else if (reportObject instanceof IRCMGraphicObject)
            {
               graphicsFormatter.formatGraphicObject((IRCMGraphicObject)reportObject, col, row);
            }
            else if (reportObject instanceof IRCMGridObject)
            {
                final boolean applyBackground = getOptions().isFormattingExported();
                final boolean applyBorder = getOptions().isGroupOutlineShown();
                final IRCMGridObject grid = (IRCMGridObject) reportObject;
                final int nRows = grid.getNRows();
                int nColumns = grid.getNColumns();
                // Grid columns beyond 256 are not exported.
                if (nColumns > 256)
                {
                    // Excel column limit
                    nColumns = 256;
                }

                // Set the base format for the blank cells.
                // The grid background colour is just a fill pattern.
                final BIFFCellFormat blankCellFormat = workbook.getDefaultFormat();
                final BIFFCellFormat format = blankCellFormat.clone();

                // A grid begins on a new row, and each of its rows takes its own sheet row.
                nextRow();

                for (int gridRowIndex = 0; gridRowIndex < nRows; ++gridRowIndex)
                {
                    final ExcelWorksheet sheet = getWorksheet();
                    final int rowIndex = getAbsoluteRow(col);
                    final int rowHeight = grid.getRowHeight(gridRowIndex);

                    formatRow(sheet,
                              rowIndex,
                              blankCellFormat,
                              rowHeight,
                              applyBackground,
                              applyBorder);
                    
                    for (int gridColumnIndex = 0; gridColumnIndex < nColumns; ++gridColumnIndex)
                    {
                        final IRCMGridCell cell = grid.getCell(gridRowIndex, gridColumnIndex);
                        int nColLocation = gridColumnIndex;

                        // Empty grid cells become blank cells carrying the grid background as a
                        // fill. The fill uses the same colour test as exportSection.
                        if (null == cell)
                        {
                            if (applyBackground)
                            {
                                format.patternColor = grid.getBackgroundColour(gridRowIndex, gridColumnIndex);

                                final Color oldColor = blankCellFormat.patternColor;
                                final Color newColor = format.patternColor;

                                if (newColor != oldColor && (oldColor == null || newColor == null || newColor.getRGB() != oldColor.getRGB()))
                                {
                                    format.pattern = BIFFEnums.FillPattern.PLAIN;
                                } else
                                {
                                    format.pattern = BIFFEnums.FillPattern.NO_FILL;
                                }
                            }

                            sheet.setRangeFormat(rowIndex, nColLocation,
                                                                   rowIndex, 
                                                                   nColLocation,
                                                                   format,
                                                                   true,
                                                                   ExcelCell.CellType.BlankCell);
                            // The grid hyperlink is placed on empty cells only when formatting is
                            // exported and the hyperlink is not empty.
                            if (applyBackground)
                            {
                                final String hyperlink = grid.getHyperlink();
                                if (hyperlink.length() > 0)
                                {
                                    sheet.setHyperlink(rowIndex,
                                                                         nColLocation,
                                                                         rowIndex,
                                                                         nColLocation,
                                                                         hyperlink);
                                }
                            }
                        } 
                        else
                        {
                            // Grid cells are exported at their grid column index, so a grid always
                            // starts in Excel column 0.
                            exportObject(cell, col, nColLocation);
                        }
                    }

                    nextRow();
                    // Large grids may flush between their rows, subject to the same group and
                    // summary condition as records.
                    flushIfFull();
                }

                nextRow();
            }
            else if (reportObject instanceof IRCMSubreportObject)
            {
                assert !inSubreport;

                // An on-demand subreport is exported as its text object at the same position.
                if (reportObject instanceof IRCMOnDemandSubreport)
                {
                    exportObject(((IRCMOnDemandSubreport) reportObject).getTextObject(), col, row);
                } else if (reportObject instanceof IRCMInPlaceSubreport)
                {
                    // An in-place subreport starts on a new row with its own record count starting
                    // from 0. The finally block restores inSubreport even if processing throws.
                    try
                    {
                        nextRow();

                        inSubreport = true;
                        subreportRecordCount = 0;

                        ((IRCMInPlaceSubreport) reportObject).processSubreport();
                    } finally
                    {
                        inSubreport = false;
                    }
                } else
                {
                    assert false;
                }

                nextRow();
            } else
            {
                assert false;
            }
        } catch (final WorksheetLocationNotEmptyException e)
        {
            assert false;
        }
    } // end exportObject
    
    
    
    /**
     * Used by the row layouts to decide which objects get a layout position. Null, non-exportable
     * kinds, hidden or design-suppressed objects and objects caught by the overflow test are all
     * left out.
     */
    private boolean isExportable(final IRCMReportObject reportObject)
    {
        return null!=reportObject && 
               isKindExportable(reportObject)    &&
               !isHiddenOrSuppressed(reportObject) &&
               !isOverflowingSection(reportObject);
    }
    
    
    /**
     * Drawing objects are never exported. Graphics are exported only when the images option is on.
     */
    private boolean isKindExportable(final IRCMReportObject reportObject)
    {
        if (reportObject instanceof IRCMDrawingObject)
            return false;

        if (reportObject instanceof IRCMGraphicObject)
            return getOptions().areImagesExported();

        return true;
    }
    
    
    
    private boolean isSuppressed(final IRCMReportObject reportObject)
    {
        return reportObject.suppressed() || reportObject.isDuplicateSuppressed();
    }
    
    
    private boolean isHiddenOrSuppressed(final IRCMContentObject content)
    {
        if ((content instanceof IRCMSectionObject) && ((IRCMSectionObject) content).hidden())
            return true;
        if ((content instanceof IRCMAreaObject) && ((IRCMAreaObject) content).hidden())
            return true;

        // Objects suppressed by design stay in the layout when a suppression formula exists,
        // because the formula may not suppress them for every record.
        return content.suppressedByDesign() && !content.hasSuppressionFormula();
    }
    
    
    private boolean isOverflowingSection(final IRCMReportObject reportObject)
    {
        final int MAX_OVERFLOW = 200; // twips

        IRCMSectionObject section =  reportObject.getSection() ;
        if (!getOptions().isOverflowSuppressed() ||     // not suppressing overflowing objects
            !section.getArea().getAreaCode().isDetail())   // not in details area
            return false;

        // Only in detail areas with overflow suppression: true when the section height minus the
        // object's bottom edge exceeds 200 twips. For a 1000-twip section and an object at y 500
        // with height 200, 1000 - 700 = 300, so it returns true.
        return section.getMinimumContentSize().getHeight()  - 
               (reportObject.getPosition().y + reportObject.getMinimumContentSize().getHeight()) >
                   MAX_OVERFLOW;
    }
    
    
    private IRCMReportObject findObject(final IRCMSectionObject section, final ObjectRectangleInfo rectInfo) throws CrystalException
    {
        final int objectIdx = rectInfo.getIndex();
        final int headerCount = section.getContainedObjectCount();

        // Rectangle indices number the contained objects first and then the container-level
        // objects, in the order RectangleCollector.collectSection adds them.
        if (objectIdx < headerCount)
        {
            return (IRCMReportObject) section.getContainedObject(objectIdx);
        } 
        else
        {
            return (IRCMReportObject) section.getContainerLevelObject(objectIdx - headerCount);
        }
    }
    
    
    private RowLayout buildRowLayout(final IRCMSectionObject section) throws CrystalException
    {
        final RectangleOptions options = new RectangleOptions();
        // Subreports get rectangles here, unlike in column sizing, so they can take a row
        // position.
        options.includeSubreports = true;
        final RectangleCollector collector = this.new RectangleCollector(options);
        collector.collectSection(section);

        final GridBuilder layoutSource = new GridBuilder(collector.getCollectedRectangles(), 100);
        layoutSource.assignRectangles(Orientation.Horizontal);

        // The horizontal layout maps each grid line to a row. The vertical layout assigns columns
        // in sorted rectangle order.
        return getOptions().isHorizontalLayout() ?
                            layoutHorizontally(section, layoutSource) : layoutRows(section, layoutSource);
    }
    
    
    private RowLayout layoutRows(final IRCMSectionObject section, final GridBuilder layoutSource) throws CrystalException
    {
        final RowLayout layout = new RowLayout();
        final List<ObjectRectangleInfo> rects = layoutSource.getSortedRectangles();
        final boolean calculateHeights = getOptions().isFormattingExported();
        final boolean combineOverflowingRows = getOptions().isColumnAlignmentKept();
        int rowOffset = 0;
        int colOffset = 0;
        int maxHeight = -1;

        for (Iterator<ObjectRectangleInfo> objects = rects.iterator(); objects.hasNext();)
        {
            final ObjectRectangleInfo rect = objects.next();

            final IRCMReportObject object = findObject(section, rect);
            if (null == object)
            {
                continue;
            }

            //Calculate max height
            if (calculateHeights)
            {
                // The height is taken before the exportable check, so objects that are not
                // exported can still raise the row height.
                maxHeight = Math.max(maxHeight, getObjectHeight(object, false));
            }

            //Add object (if relevant) to layout and update row/col location
            if (isExportable(object))
            {
                //End of row?                
                if (colOffset > (gridData.widths.length - 1))
                {

                    if (combineOverflowingRows)
                    {
                        break;
                    }

                    //Finish off old row
                    colOffset = 0;
                    rowOffset++;
                    layout.addRow(maxHeight);
                    maxHeight = -1;
                }
                rect.setRowIndex(rowOffset);
                rect.setColumnIndex(colOffset++);

                // add the rect
                layout.add(rect);
            }

        }

        // Add last row
        if (rects.size() > 0)
        {
            layout.addRow(maxHeight);
        }

        return layout;
    }
    
    
    /**
     * One layout row per horizontal grid line that has at least one exportable object. Each line
     * starts with all columns free.
     */
    private RowLayout layoutHorizontally(final IRCMSectionObject section, final GridBuilder layoutSource) throws CrystalException
    {
        final RowLayout layout = new RowLayout();
        final List<GridBuilder.GridLine> horizontalRows = layoutSource.getLines(Orientation.Horizontal);

        int rowOffset = 0;
        int maxHeight = -1;

        for (Iterator<GridBuilder.GridLine> horizontalRowsIter = horizontalRows.iterator(); horizontalRowsIter.hasNext();)
        {
            final GridBuilder.GridLine verticalColumn = horizontalRowsIter.next();
            Arrays.fill(gridData.fixed, false);

            boolean rowExportable = false;

            List<ObjectRectangleInfo> cols = verticalColumn.getRectangles();

            for (Iterator<ObjectRectangleInfo> objects = cols.iterator(); objects.hasNext();)
            {
                final ObjectRectangleInfo rect = objects.next();
                final IRCMReportObject object = findObject(section, rect);
                if (!isExportable(object))
                {
                    continue;
                }

                // added a row, even if no column is free it'll be
                // a blank row, which is okay.
                rowExportable = true;

                //Find col index from X position
                int colTotal = 0;
                int colIndex = 0;
                // Takes the first free column whose running width total exceeds the object's x
                // position. If none is found, the column stays 0 and nothing is reserved.
                for (int i = 0; i < gridData.widths.length; i++)
                {
                    colTotal += gridData.widths[i];
                    if (object.getPosition().x < colTotal)
                    {
                        if (!gridData.fixed[i])
                        {
                            //Column is empty, so put object here
                            colIndex = i;
                            gridData.fixed[i] = true; //reserve this column
                            break;
                        }
                    }
                }

                rect.setRowIndex(rowOffset);
                rect.setColumnIndex(colIndex);

                layout.add(rect);
                maxHeight = Math.max(maxHeight, getObjectHeight(object, true));
            }

            // Lines with no exportable object add no row.
            if (rowExportable)
            {
                ++rowOffset;
                layout.addRow(maxHeight);
                maxHeight = -1;
            }
        }

        return layout;
    }
    
    
    // Returns the row height an object needs, or -1 for none.
    private int getObjectHeight(final IRCMReportObject object, final boolean isLayoutHorizontally)
    {
        if (!isKindExportable(object))
        {
            return -1;
        }
        // A grid uses its first row's height in the vertical layout. In the horizontal layout,
        // grids and subreports give no height.
        if (object instanceof IRCMGridObject)
        {
            if (isLayoutHorizontally)
                return -1;

            final IRCMGridObject gridObject = (IRCMGridObject) object;
            if (gridObject.getNRows() > 0 && gridObject.getNColumns() > 0)
            {
                return positiveOrNone(gridObject.getRowHeight(0));
            } else
            {
                return -1;
            }
        } else if (object instanceof IRCMSubreportObject && isLayoutHorizontally)
        {
            return -1;
        } else
        {
            return positiveOrNone(object.getMinimumContentSize().getHeight());
        }
    }
    
    
    /**
     * Maps zero or negative heights to -1, the value that means no height is set.
     */
    private int positiveOrNone(int height)
    {
        return (height > 0) ? height : -1;
    }
    
    
    /**
     * Returns an AreaObject from a View based on the ReportArea passed in.
     *
     * @param view View containing the returned AreaObject
     * @param reportArea area to return
     *
     * @return the areaObject
     */
    private static IRCMAreaObject getAreaFromView(final IRCMReportView view, final IExportProperty.ReportArea reportArea) throws CrystalException
    {
        // Group numbers are 1-based and map to group index number - 1, at that group's level-0
        // header or footer. A null view or area gives null.
        if (null == view || null == reportArea)
            return null;

        switch (reportArea.getType())
        {
            case PAGE_HEADER:
                return view.getPageHeader();

            case PAGE_FOOTER:
                return view.getPageFooter();

            case REPORT_HEADER:
                return view.getReportHeader();

            case REPORT_FOOTER:
                return view.getReportFooter();

            case GROUP_HEADER:
                return view.getGroupN(reportArea.getGroupNumber() - 1).getHeaderArea(0);

            case GROUP_FOOTER:
                return view.getGroupN(reportArea.getGroupNumber() - 1).getFooterArea(0);

            case DETAIL:
                return view.getDetails();

            default:
                throw new IllegalArgumentException("Invalid ReportArea.Type");
        }
    }
    
    public void setPrinterInfo(IRCMPrinterInfo printerInfo) 
    {
    	this.printerInfo = printerInfo;
    }

    /**
     * Options for collecting object rectangles.
     */
    private static class RectangleOptions
    {
        /**
         * Collect each non-null grid cell as its own rectangle instead of one rectangle for the
         * whole grid.
         */
        boolean expandGridCells = false;

        /**
         * Skip kinds that isKindExportable rejects.
         */
        boolean filterUnexportable = false;

        /**
         * Skip objects whose suppressed flag is set.
         */
        boolean skipSuppressed = false;

        /**
         * Keep subreport objects. Grids are handled before this check, so it only affects
         * subreports.
         */
        boolean includeSubreports = false;
    }

    /**
     * Gathers object rectangles in collection order, with each section's objects shifted down by
     * the heights of the sections collected before it.
     */
    private class RectangleCollector implements RectangleProvider
    {
        private final List<ObjectRectangleInfo> rectangles = new ArrayList<ObjectRectangleInfo>();

        /**
         * Running height of the sections collected so far. Only cy grows, and cx never changes.
         */
        private TwipSize accumulatedSize = TwipSize.ZERO_SIZE;

        private final RectangleOptions options;

        private final IRCMAreaObject rootArea;

        private RectangleCollector(RectangleOptions options)
        {
            this(null, options);
        }

        private RectangleCollector(IRCMAreaObject rootArea, RectangleOptions options)
        {
            this.rootArea = rootArea;
            this.options = options;
        }

        /**
         * Collects the root area and returns the collected list. It requires the constructor that
         * takes an area.
         */
        @Override
        public List<ObjectRectangleInfo> getRectangles() throws CrystalException
        {

            if (rootArea == null)
                throw new IllegalStateException("Area not initialized");

            collectArea(rootArea);
            return getCollectedRectangles();
        }

        /**
         * Read-only view of the collected list, so callers cannot add rectangles out of order.
         */
        private List<ObjectRectangleInfo> getCollectedRectangles()
        {
            return Collections.unmodifiableList(rectangles);
        }
        
          private void collectArea(IRCMAreaObject area) throws CrystalException
        {
            if(area.hidden() || area.suppressed())
            {
                return;
            }
            
            for(int i=0; i<area.getContainedObjectCount() ;i++)
            {
                IRCMContentObject obj = area.getContainedObject(i);
                if(obj instanceof IRCMSectionObject)
                {
                    collectSection((IRCMSectionObject)obj);
                }
            }
        }

        /**
         * Contained objects are collected before container-level objects, which is the order
         * findObject assumes. Invisible sections add neither rectangles nor height.
         */
        private void collectSection(IRCMSectionObject section) throws CrystalException
        {
            if (!section.isVisible())
                return;

            for (int i=0; i<section.getContainedObjectCount(); i++)
            {
                IRCMReportObject object = (IRCMReportObject) section.getContainedObject(i);
                if (null != object)
                {
                    collectObject(object);
                }
            }

            for (int i=0; i<section.getContainerLevelObjectCount(); i++)
            {
                IRCMReportObject reportObject = (IRCMReportObject) section.getContainerLevelObject(i);
                if (null != reportObject)
                {
                    collectObject(reportObject);
                }
            }

            // Only positive heights move later sections down. For example, after a 300-twip
            // section, an object at y 50 in the next section is placed at y 350.
            int nHeight = section.getMinimumContentSize().getHeight();
            if (nHeight > 0)
                accumulatedSize = new TwipSize(accumulatedSize.cx, accumulatedSize.cy + nHeight);
        }

        private void collectObject(IRCMReportObject object)
        {
            if (options.skipSuppressed && object.suppressed())
                return;

            if (options.filterUnexportable && !isKindExportable(object))
                return;

            // Grids are handled before the subreport check and take grid-specific handling.
            if (object instanceof IRCMGridObject)
            {
                collectGrid((IRCMGridObject) object);
                return;
            }

            if (object instanceof IRCMSubreportObject && !options.includeSubreports)
                return;

            collectContent((IRCMContentObject) object);
        }

        private void collectGrid(IRCMGridObject grid)
        {
            if (options.expandGridCells)
            {
                for (int i=0; i<grid.getNRows(); i++)
                {
                    for (int j=0; j<grid.getNColumns(); j++)
                    {
                        IRCMGridCell cell = grid.getCell(i, j);
                        if (cell != null)
                            collectContent((IRCMContentObject) cell);
                    }
                }
            }
            else
            {
                collectContent((IRCMContentObject) grid);
            }
        }

        /**
         * The object's own position and minimum size, shifted by the accumulated section height.
         */
        private void collectContent(IRCMContentObject content)
        {
            addRectangle(new TwipRect(content.getPosition().addOffset(accumulatedSize), content.getMinimumContentSize()));
        }


        /**
         * The new rectangle's index is the list size before adding, so indices run 0, 1, 2 in
         * collection order.
         */
        private void addRectangle(TwipRect rectangle)
        {
            rectangles.add(new ObjectRectangleInfo(rectangles.size(), rectangle));
        }
    }
}
