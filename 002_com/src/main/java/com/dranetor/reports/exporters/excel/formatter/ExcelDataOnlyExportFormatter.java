package com.dranetor.reports.exporters.excel.formatter;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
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
import com.dranetor.reports.recordcontentmodel.IRCMBlobField;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ExcelDataOnlyExportFormatter extends ExcelExportFormatterBase
{
   /**
    * Pairs a detail cell's range with the record number that produced it. Equality and hash use
    * only the record number, so a HashSet of pairs keeps at most one cell per record, and a second
    * add for the same record is ignored. processGroupSummaryFields relies on this when it compares
    * the number of ranges it finds with the group's record count.
    */
   private static final class CellSectionRangePair
   {
      /**
       * Read directly by processGroupSummaryFields, which compares its top and bottom rows with
       * group start and end rows.
       */
      public final ExcelCellRange range;
      private final int recordNum;


      public CellSectionRangePair(int recordNum, ExcelCellRange range)
      {
         this.range = range;
         this.recordNum = recordNum;
      }


      public int hashCode()
      {
         return this.recordNum;
      }


      public boolean equals(Object obj)
      {
         if (this == obj) return true;
         if (! (obj instanceof CellSectionRangePair)) return false;

         CellSectionRangePair other = (CellSectionRangePair)obj;
         return recordNum == other.recordNum;
      }

   }

   /**
    * Identifies a summarized field by name together with definition type, so two fields that share
    * a name but differ in type are tracked separately.
    */
   private static final class SummaryID
   {
      private final String name;
      private final FieldDefinitionType type;
      private final int hash;


      private SummaryID(String fName, FieldDefinitionType fType)
      {
         this.name = fName;
         this.type = fType;
         // Computed once because both inputs are final: for a name whose hashCode is h and a type
         // whose value is v, the hash is 37*h + 1369*v.
         this.hash = 37 * (fName.hashCode() + 37 * fType.value());
      }


      public int hashCode()
      {
         return this.hash;
      }


      public boolean equals(Object obj)
      {
         if (this == obj) {
            return true;
         } else if ( !(obj instanceof SummaryID)) {
            return false;
         }
         SummaryID that = (SummaryID)obj;
         // Compares the same two inputs the hash is built from, keeping equals and hashCode
         // consistent for use as a map key and set member.
         return ( this.name.equals(that.name) && this.type.equals(that.type));
      }


   }

   /**
    * Records where a summary cell was written, which worksheet function should replace it, and the
    * group level whose closing writes that formula.
    */
   private static final class SummaryCellInfo
   {
      private final SummaryID id;
      private final BIFFFunctionEnums.BIFFVariableArgFunction op;
      private final int row;
      private final int col;
      private final int groupLevel;


      public SummaryCellInfo(SummaryID id, BIFFFunctionEnums.BIFFVariableArgFunction op, int groupLevel, int row, int col)
      {

         this.id = id;
         this.op = op;
         this.groupLevel = groupLevel;
         this.row = row;
         this.col = col;
      }


      public int getRow()
      {
         return this.row;
      }


      public int getColumn()
      {
         return this.col;
      }


      public BIFFFunctionEnums.BIFFVariableArgFunction getSummaryOperation()
      {
         return this.op;
      }


      public int getGroupLevel()
      {
         return this.groupLevel;
      }


      public SummaryID getSummaryID()
      {
         return this.id;
      }

   }

   /**
    * Each formatter is built with this formatter and the report locale; processReportObject routes
    * each object type to one of them.
    */
   private final ExcelRCMTextObjectFormatter textObjectFormatter;
   private final ExcelRCMFieldObjectFormatter fieldObjectFormatter;
   private final ExcelRCMGraphicsObjectFormatter graphicObjectFormatter;
   /**
    * Uncommitted row count at or above which commitIfNecessary commits the current worksheet.
    */
   private static final int WORKSHEET_COMMIT_ROW_INTERVAL = 9600;
   /**
    * Set by processArea for each visible area; processReportObject reads it to tell detail cells
    * from group or report summaries, and addSummary reads it to detect group headers.
    */
   private AreaCode curAreaCode = null;
   /**
    * Incremented for each group level opened and decremented after each level closed; it becomes
    * the level stored with a summary cell and blocks commits while non-zero and summaries are
    * tracked.
    */
   private int nOpenGroups = 0;
   /**
    * Main-report and subreport records are numbered separately; getRecordNumber and
    * incrementRecordNumber pick one by formattingSubreport.
    */
   private int recordNumberInMainReport = 0;
   private int recordNumberInSubreport = 0;
   private boolean formattingSubreport = false;
   /**
    * Changes only when a group header or footer area exists, and is written to rows only when
    * group outlines are shown.
    */
   private int curOutlineLevel = 0;
   /**
    * Maps field name to definition type to SummaryID. It is filled once from the first record and
    * queried by getSummaryID; a missing entry means the field is not summarized.
    */
   private final Map<String, Map<FieldDefinitionType, SummaryID>> summarizedFieldTable =
      new HashMap<String, Map<FieldDefinitionType, SummaryID>>();
   /**
    * Holds the same IDs as a set; while it is empty no cell locations are recorded and commits are
    * not held back for open groups.
    */
   private final Set<SummaryID> summarizedFields = new HashSet<SummaryID>();
   /**
    * For each summarized field, the detail cells written so far, at most one per record number.
    */
   private final Map<SummaryID, Set<CellSectionRangePair>> fieldCellLocations =
      new HashMap<SummaryID, Set<CellSectionRangePair>>();
   /**
    * Summary cells waiting for their group to close; the most recently pushed cells are popped
    * first, while their level equals nOpenGroups.
    */
   private final Stack<SummaryCellInfo> summaryCellLocations = new Stack<SummaryCellInfo>();
   /**
    * One record count per open group level; the bottom entry, pushed in the constructor, counts
    * every main-report record.
    */
   private final Stack<Integer> groupRecordCounts = new Stack<Integer>();
   /**
    * Worksheet row where each open group's body begins; the bottom entry is the row 0 pushed on
    * the first record.
    */
   private final Stack<Integer> groupStartRows = new Stack<Integer>();
   /**
    * True only when column alignment is on and relative object positioning is off; getColumnOffset
    * then calibrates columns instead of taking precomputed offsets.
    */
   private final boolean alignColumns;
   private boolean wrapTextInDataOnly = false;
   /**
    * Stays null until setPrinterInfo is called; finalizeExport skips page setup while it is null.
    */
   private IRCMPrinterInfo m_printerInfo;

   public ExcelDataOnlyExportFormatter(
         IReportInfoForExportJob reportInfo,
         ILoggerService logger,
         ExcelDataOnlyExportOptions options)
         throws IOException
   {
      super(reportInfo, options, logger);
      // Relative positioning wins over column alignment: with both options on, alignColumns is
      // false.
      this.alignColumns = options.isMaintainRelativeObjectPosition() ? false : options.isMaintainColumnAlignment();
      // Seeds the report-level count so the first incrementGroupRecordCount has an entry to pop.
      this.groupRecordCounts.push(0);

      final Locale loc = reportInfo.getReportLocale();
      this.textObjectFormatter = new ExcelRCMTextObjectFormatter(this, logger, loc);
      this.fieldObjectFormatter = new ExcelRCMFieldObjectFormatter(this, logger, loc);
      this.graphicObjectFormatter = new ExcelRCMGraphicsObjectFormatter(this, logger, loc);
   }


   protected ExcelDataOnlyExportOptions getFormatOptions()
   {
      return (ExcelDataOnlyExportOptions)super.getFormatOptions();
   }


   public void finalizeExport(OutputStream out, boolean commit)
         throws InternalFormatterException, IOException
   {
      // Page setup is applied to every worksheet only when printer info is known and either the
      // paper size is non-zero or the page is portrait; a landscape page with paper size 0 leaves
      // the sheets unchanged.
      if (this.m_printerInfo != null) {
         final boolean landscape = this.m_printerInfo.getPageOrientation() == PageOrientationType.landscape;
         final int paperSize = this.m_printerInfo.getPaperSize();
         if (paperSize != 0 || !landscape) {
            final int count = this.workbook.getWorksheetCount();
            for (int i = 0; i < count; ++i ) {
               this.workbook.getWorksheet(i).
                  doPageSetup((short) paperSize, (short) 100, landscape, (short) 600, (short) 600);
            }
         }
      }

      // Only on the non-commit path with column alignment on, every column of every sheet is
      // marked as default width, and that width is 10 characters.
      if ( ! commit && this.getFormatOptions().isMaintainColumnAlignment()) {
         // Give all columns a fixed default width
         for (int i = 0, n = workbook.getWorksheetCount(); i < n ; ++i ) {
            final ExcelWorksheet ws = workbook.getWorksheet(i);
            final ExcelWorksheetProperties props = ws.getWorksheetProperties();
            props.setDefaultColumnWidthChars(10);
            props.setAllColumnsAreDefaultWidth(true);
         }
      }
      // Called after the page and width changes, so they are already set on the worksheets when
      // the base export runs.
      super.finalizeExport(out, commit);
   }


   /**
    * Switches read by shared formatting code; several are constant for this layout and the others
    * pass through the export options.
    */
   boolean isNoFirstEmptyColumn()
   {
      return true;
   }


   boolean isShowGroupOutlines()
   {
      return this.getFormatOptions().isShowGroupOutlines();
   }


   boolean isExportRotation()
   {
      return false;
   }


   boolean isShowGridLines()
   {
      return true;
   }


   boolean isExportReadingOrder()
   {
      return false;
   }


   boolean isExportObjectFormatting()
   {
      return this.getFormatOptions().isExportObjectFormatting();
   }


   boolean isGridBothEdges()
   {
      return false;
   }


   boolean isUseWrapText()
   {
      // Returns what setUseWrapText last stored, false by default.
      return this.wrapTextInDataOnly;
   }


   public void setUseWrapText(boolean wrap)
   {
      this.wrapTextInDataOnly = wrap;
   }


   boolean isWidthRoundedOffToPixelBoundaries()
   {
      return false;
   }


   boolean isUseBorderLineStyle()
   {
      return false;
   }


   /**
    * Both alignment modes defer to the inherited rule; with neither option set, columns are always
    * treated as constant width.
    */
   boolean isUseConstantColumnWidth()
   {
      final ExcelDataOnlyExportOptions options = this.getFormatOptions();
      if (options.isMaintainColumnAlignment()) {
         return super.isUseConstantColumnWidth();
      } else if (options.isMaintainRelativeObjectPosition()) {
         return super.isUseConstantColumnWidth();
      }
      return true;
   }


   boolean isMaintainRelativeObjectPosition()
   {
      return this.getFormatOptions().isMaintainRelativeObjectPosition();
   }


   protected void createNewWorksheet()
         throws IOException
   {
      // Taken before the call because super.createNewWorksheet changes what getCurrentWorksheet
      // returns.
      final ExcelWorksheet oldSheet = this.getCurrentWorksheet();
      super.createNewWorksheet();

      if (1 == workbook.getWorksheetCount()) {
         // First worksheet: there is no previous sheet to commit
         return;
      } else {
         // The earlier sheet is committed because later rows go to the new sheet.
         oldSheet.commitSheet();
         // Summary state refers to rows of the sheet just left, so it is dropped; with
         // groupStartRows empty, processGroupSummaryFields returns at once for any group that was
         // open across the switch.
         if (this.getFormatOptions().isUseWorkSheetFunctionsForSummaries()) {
            this.fieldCellLocations.clear();
            this.summaryCellLocations.clear();
            this.groupStartRows.clear();
         }
      }
   }


   /**
    * Two-level lookup by name and then type; null when either level has no entry, which callers
    * read as not summarized.
    */
   private SummaryID getSummaryID(IRCMFieldDefinition fd)
   {
      final String name = fd.getName();
      final FieldDefinitionType nameType = fd.getFieldDefinitionType();
      final Map<FieldDefinitionType, SummaryID> nameMap = this.summarizedFieldTable.get(name);
      if (null == nameMap) {
         return null;
      } else {
         return nameMap.get(nameType);
      }
   }


   private int getRecordNumber()
   {
      // Chooses the subreport counter while a subreport is being formatted, so cell locations are
      // keyed by the current report's record number.
      return (this.formattingSubreport
            ? this.recordNumberInSubreport
            : this.recordNumberInMainReport);
   }


   /**
    * Pre-increments and returns the new value, so the first record of a report or subreport is
    * number 1.
    */
   private int incrementRecordNumber()
   {
      int ret;
      if (this.formattingSubreport) {
         ++this.recordNumberInSubreport;
         ret = this.recordNumberInSubreport;
      } else {
         ++this.recordNumberInMainReport;
         ret = this.recordNumberInMainReport;
      }
      return ret;
   }


   /**
    * Runs once, on the first main-report record; summary collection happens before column sizing,
    * and only when worksheet functions are enabled.
    */
   private void initializeRecordFormatting(IRCMReportView rv)
         throws CrystalException
   {

      if (this.getFormatOptions().isUseWorkSheetFunctionsForSummaries()) {
         this.collectGroupSummaryInformation(rv);
      }

      // Initialize the page column/row dimension tables
      final IRCMAreaObject area = getAreaObject(rv, getFormatOptions().getColumnWidthBasedOnArea());
      // Column widths come from the area chosen in the options; grid cells count individually, and
      // unexported or suppressed objects do not affect widths.
      final RectangleBuilderOptions options = new RectangleBuilderOptions();
      options.recurseGrids = true;
      options.ignoreUnprocessedObjects = true;
      options.ignoreInvisibleObjects = true;
      initializeExcelColumnInfoIfNecessary(new RectangleBuilder(area, options));
   }


   public void formatRecord(IRCMModeller modeller)
         throws ExportException, IOException
   {
      try {
         // The number is taken before the content check, so a record with no report view still
         // uses up a number.
         final int recordNumber = this.incrementRecordNumber();

         //  Go model the content for this record.
         final IRCMObject content = modeller.modelContent(false);

         // ignore records without a report view
         if (!(content instanceof IRCMReportView)) {
            return;
         }
         final IRCMReportView rv = (IRCMReportView)content;

         // Group record counts describe the main report only, so subreport records are left out.
         if ( ! this.formattingSubreport) {
            incrementGroupRecordCount();
         }

         // The first record of the main report, or of a subreport while one is formatted, writes
         // the report header; only the main report initializes columns and summaries.
         if (recordNumber == 1) {
            if ( ! this.formattingSubreport) {
               this.initializeRecordFormatting(rv);
            }

            //  Process the Report Header.  Just add it to the table.
            final IRCMAreaObject reportHeader = rv.getReportHeader();
            if (reportHeader != null) {
               this.processArea(reportHeader);
            }

            //  Process the Page Header.  Just add it to the table.
            if (this.getFormatOptions().isExportPageHeaderAndFooter()) {
               final IRCMAreaObject pageHeader = rv.getPageHeader();
               if (pageHeader != null) {
                  this.processArea(pageHeader);
               }
            }

            // The pushed row 0 acts as the start row of the whole report, so the last-record
            // summary pass has an entry to pop and get(0) always returns the outermost start row.
            if (getFormatOptions().isUseWorkSheetFunctionsForSummaries() && ! this.formattingSubreport ) {
               this.groupStartRows.empty();
               // Faking the first group level isn't elegant, but it simplifies everything below
               this.groupStartRows.push(0);
            }
         }

         // Group headers are walked from outer to inner groups, so outer groups open before inner
         // ones.
         final int nGroups = rv.getGroupCount();

         //  Go process the group headers that we need to.
         for (int i = 0; i < nGroups; ++i) {
            final IRCMGroup grpn = rv.getGroupN(i);

            // Levels opening with this record run from the open count up to open plus opening; for
            // example, open 1 and opening 2 give levels 1 and 2.
            int firstLevel = grpn.getOpenLevelCount();
            int lastLevel = firstLevel + grpn.getOpeningLevelCount();

            for (int j = firstLevel; j < lastLevel; ++j) {
               final IRCMAreaObject grpHeader = grpn.getHeaderArea(j);
               if (grpHeader != null) {
                  this.processArea(grpHeader);
                  // The outline level rises only when a header area exists, while group stacks
                  // advance for every opened level.
                  ++curOutlineLevel;
               }
               // The start row is recorded after the header rows, so a group's formula range
               // begins below its header; it is pushed together with a new record count and the
               // open-group counter.
               groupStartRows.push(getCurrentWorksheetRow());
               openGroupRecordCount();
               ++nOpenGroups;
            }
         }

         // Go process the details section
         final IRCMAreaObject detailsArea = rv.getDetails();
         if (detailsArea != null) {
            this.processArea(detailsArea);
         }

         //  Go process the group footers that we need to.  Remember to reverse
         //  the order for proper footer processing.
         for (int i = nGroups - 1; i >= 0; --i) {
            // Footers are walked from the last group back to the first, so inner groups close
            // before outer ones.
            final IRCMGroup grpn = rv.getGroupN(i);

            // Example: open 1, opening 2 and closing 3 give lastLevel 2 and firstLevel -1, so j
            // runs 2, 1, 0 and closes three levels innermost first.
            final int lastLevel =
               grpn.getOpenLevelCount() + grpn.getOpeningLevelCount() - 1;

            final int firstLevel = lastLevel - grpn.getClosingLevelCount();

            for (int j = lastLevel; j > firstLevel; --j) {
               final IRCMAreaObject grpFooter = grpn.getFooterArea(j);
               if (grpFooter != null) {
                  // Lowered before writing, so the footer rows sit at the level of the enclosing
                  // group.
                  --curOutlineLevel;
                  this.processArea(grpFooter);
               }
               // Runs after the footer, so the footer's summary cells are already recorded, and
               // before nOpenGroups drops, so it still equals the level stored with those cells.
               this.processGroupSummaryFields(this.closeGroupRecordCount(), this.getCurrentWorksheetRow());
               --nOpenGroups;
            }
         }

         // On the last record, the report footer's summaries are resolved against the report-level
         // count.
         if (rv.isLastRecord()) {
            //  Process the Report Footer.
            final IRCMAreaObject reportFooter = rv.getReportFooter();
            if (reportFooter != null) {
               this.processArea(reportFooter);
            }

            if (!this.formattingSubreport) {
               // Pops the report-level entry, returning the total main-report record count; with
               // no groups open, summaries written in the report footer at level 0 are resolved.
               this.processGroupSummaryFields(this.closeGroupRecordCount(), this.getCurrentWorksheetRow());
            }

            //  Process the Page Footer
            if (this.getFormatOptions().isExportPageHeaderAndFooter()) {
               final IRCMAreaObject pageFooter = rv.getPageFooter();
               if (pageFooter != null) {
                  this.processArea(pageFooter);
               }
            }
         }

         // Checked once per record, so commits fall between records.
         this.commitIfNecessary();

      } catch (CrystalException e) {
         // Checked model errors are rethrown as the formatter's internal exception with a fixed
         // message key.
         throw new InternalFormatterException("JRC00003699", e);
      }
   }


   /**
    * Looks only at levels opening with the given record, which on the first record are all group
    * levels, and skips suppressed or hidden headers and footers.
    */
   private void collectGroupSummaryInformation(IRCMReportView rv)
         throws CrystalException
   {
      final IRCMAreaObject details = rv.getDetails();

      final int nGroups = rv.getGroupCount();

      // Gather the group footers and headers...
      for (int i = 0; i < nGroups; ++i) {
         final IRCMGroup grp = rv.getGroupN(i);

         final int firstLevel = grp.getOpenLevelCount();
         final int lastLevel = firstLevel + grp.getOpeningLevelCount();

         for (int j = firstLevel; j < lastLevel; ++j) {
            final IRCMAreaObject header = grp.getHeaderArea(j);
            if ((null != header) && ! header.suppressed() && ! header.hidden()) {
               this.collectAreaSummaryInformation(details, header);
            }

            final IRCMAreaObject footer = grp.getFooterArea(j);
            if ((null != footer) && ! footer.suppressed() && ! footer.hidden()) {
               this.collectAreaSummaryInformation(details, footer);
            }
         }
      }
   }


   /**
    * Each contained object is cast to a section; sections hidden or suppressed by design with no
    * formula are skipped.
    */
   private void collectAreaSummaryInformation(IRCMAreaObject details, IRCMAreaObject area)
         throws CrystalException
   {

      for (int i = 0, n = area.getContainedObjectCount(); i < n; ++i) {
         final IRCMSectionObject sect = (IRCMSectionObject)area.getContainedObject(i);
         if ((null != sect) && ! this.isUnconditionallySuppressed(sect)) {
            this.collectSectionSummaryInformation(details, sect);
         }
      }
   }


   private void collectSectionSummaryInformation(IRCMAreaObject details, IRCMSectionObject sect)
         throws CrystalException
   {

      for (int i = 0, n = sect.getContainedObjectCount(); i < n; ++i) {
         final IRCMContentObject object = sect.getContainedObject(i);
         if (null != object) {
            if (object instanceof IRCMFieldObject) {

               final IRCMFieldObject fo = (IRCMFieldObject)object;
               // Only fields that pass isSummary and are not unconditionally suppressed can
               // register a summarized field.
               if ((! this.isUnconditionallySuppressed(fo)) && this.isSummary(fo)) {
                  final IRCMSummaryFieldDefinition sfd = (IRCMSummaryFieldDefinition)fo.getFieldDefinition();

                  final String fdName = sfd.getSummarizedField().getName();
                  final FieldDefinitionType fdType = sfd.getSummarizedField().getFieldDefinitionType();

                  if (this.areaPossiblyContainsFieldInstance(details, fdName, fdType)) {
                     /*
                      * A group summary must summarize a detail area field.
                      */
                     Map<FieldDefinitionType, SummaryID> nameMap = this.summarizedFieldTable.get(fdName);
                     if (null == nameMap) {
                        nameMap = new HashMap<FieldDefinitionType, SummaryID>();
                        this.summarizedFieldTable.put(fdName, nameMap);
                     }
                     // A repeated name and type builds an equal ID, so the map entry is replaced
                     // and the set keeps one copy.
                     final SummaryID id = new SummaryID(fdName, fdType);
                     nameMap.put(fdType, id);

                     this.summarizedFields.add(id);
                  }
               }
            }
         }
      }
   }


   /**
    * Adds one to the innermost open level only; closeGroupRecordCount later folds that count into
    * its parent.
    */
   private void incrementGroupRecordCount()
   {
      final int curCount = this.groupRecordCounts.pop();
      this.groupRecordCounts.push(curCount + 1);
   }


   /**
    * The current record was already counted in the parent, so it moves to the new level: a parent
    * at 4 becomes 3 and the new level starts at 1.
    */
   private void openGroupRecordCount()
   {
      int curCount = this.groupRecordCounts.pop();
      this.groupRecordCounts.push(curCount - 1);
      this.groupRecordCounts.push(1);
   }


   /**
    * Folds the closing level into its parent and returns it: with counts 3 and 2 on the stack, 2
    * is returned and the parent becomes 5; with one entry left, it is returned and the stack
    * becomes empty.
    */
   private int closeGroupRecordCount()
   {
      final int curCount = this.groupRecordCounts.pop();
      if (! this.groupRecordCounts.isEmpty()) {
         int prevCount = this.groupRecordCounts.pop();
         this.groupRecordCounts.push(prevCount + curCount);
      }
      return curCount;
   }


   /**
    * "Possibly" because formula-based suppression is not evaluated here; only direct field objects
    * in sections are matched, by both type and name, and grid cells are not searched.
    */
   private boolean areaPossiblyContainsFieldInstance(
      IRCMAreaObject area,
      String fdName,
      FieldDefinitionType fdType)
      throws CrystalException
   {

      for (int i = 0, n = area.getContainedObjectCount(); i < n; ++i) {
         final IRCMSectionObject section = (IRCMSectionObject)area.getContainedObject(i);
         if ((null != section) && ! isUnconditionallySuppressed(section)) {
            for (int j = 0, m = section.getContainedObjectCount(); j < m; ++j) {
               IRCMContentObject contObj = section.getContainedObject(j);
               if ((null != contObj) &&
                  contObj instanceof IRCMFieldObject &&
                  ! isUnconditionallySuppressed(contObj)) {
                  IRCMFieldObject fieldObj = (IRCMFieldObject)contObj;
                  IRCMFieldDefinition fieldDef = fieldObj.getFieldDefinition();
                  if ((fieldDef.getFieldDefinitionType() == fdType) &&
                     fieldDef.getName().equals(fdName)) {
                     // If any area has the field in it, then that's -possibly- enough
                     return true;
                  }
               } // if a field object
            } // for objects within section
         } // if the section not null and not supressed
      } // for all sections

      return false;
   }


   private void processArea(IRCMAreaObject area)
      throws CrystalException, IOException
   {

      // Hidden or suppressed areas write nothing and leave curAreaCode at the previous area's
      // code.
      if (!area.hidden() && !area.suppressed()) {
         curAreaCode = area.getAreaCode();

         int start = 0;
         int end = area.getContainedObjectCount();

         // With simplified page headers only the last contained object is processed: an area with
         // 3 sections writes only index 2.
         if ( getFormatOptions().isSimplifyPageHeaders() &&
              end > 0 &&
              area.getAreaCode().isPageHeader() ) {
            start = end - 1;
         }

         for (int i = start; i < end; i++) {
            // Format the contained objects...
            final IRCMContentObject object = area.getContainedObject(i);
            // Only section objects produce rows; other contained objects are ignored.
            if (object instanceof IRCMSectionObject) {
               this.processSection((IRCMSectionObject)object);
            }
         }
      }
   }


   private void processSection(IRCMSectionObject section)
         throws CrystalException, IOException
   {
      // Invisible sections produce no rows at all.
      if ( ! section.isVisible() ) {
         return ;
      }

      final boolean formatRows = this.getFormatOptions().isExportObjectFormatting();
      final boolean showoutline = this.getFormatOptions().isShowGroupOutlines();

      // A clone, so the fill changes below never alter the workbook's default format.
      final BIFFCellFormat fmt = this.workbook.getDefaultCellFormat().clone();

      // Set the background colour per section.
      if (formatRows) {
         final Color def = this.workbook.getDefaultCellFormat().clrForeground;
         final Color sec = section.getDisplayedBackgroundColour();

         // Only fill when the colour really differs from the default one.
         fmt.clrForeground = sec;

         // A fill is used only when the colours differ as objects and by RGB: default null with a
         // white section gives a plain fill, while two distinct objects with the same RGB give no
         // fill.
         if (sec != def &&
               (def == null || sec == null || sec.getRGB() != def.getRGB())) {
            fmt.fillPattern = BIFFEnums.FillPattern.FP_Plain;
         } else {
            fmt.fillPattern = BIFFEnums.FillPattern.FP_NoFill;
         }
      }

      final ObjectLocations ol = this.getObjectLocations(section);
      final List<ObjectRectangleInfo> objects = ol.getObjectList();

      // Room for every row the layout produced is reserved before any row is written.
      this.ensureWorksheetCapacity(ol.getNumRows());
      if (objects.size() > 0) {
         // The top of the first object is the line getColumnOffset compares other objects against.
         final int firstRowOffset =
            objects.get(0).getObjectRect().getTop();

         int lastRow = -1; // no row started yet
         for (final ObjectRectangleInfo rectInfo: objects) {
            final IRCMReportObject obj = this.getReportObject(section, rectInfo);

            final int rowOffset = rectInfo.getRowOffset();
            // A new output row starts whenever the row offset changes; the first row is not
            // advanced because the current row is still unused.
            if (rowOffset != lastRow) {
               if (lastRow != -1) {
                  this.incrementWorksheetRow();
               } // else do nothing, on first row, don't increase rows.

               lastRow = rowOffset;
               this.setRowAttributes(this.getCurrentWorksheet(), this.getCurrentWorksheetRow(),
                     fmt, ol.getRowHeight(rowOffset), formatRows, showoutline);

               // Column allocation is per output row, so it is reset each time a row starts.
               Arrays.fill(this.excelColumnInfo.allocated, false);
            }

            final int columnOffset = this.getColumnOffset(rectInfo, firstRowOffset);
            // A negative offset means no free column is left, and every later object in this
            // section is dropped.
            if (columnOffset < 0) {
               break;
            }
            // Row offset 0 means the current worksheet row, which the loop advances itself.
            this.processReportObject(obj, 0 /* row offset */, columnOffset);
         }
         // Moves past the section's last row so the next section starts on a fresh row.
         this.incrementWorksheetRow();
      } else if (
            (section.getContainedObjectCount() + section.getContainerLevelObjectCount() > 0)
            || formatRows) {
         // Could only be empty rectangle(s) so we might have recorded some formatting info
         // but since no objects, no data. We push the row or rows out anyway
         if (formatRows) {
            // Height -1 leaves the row height unchanged while the fill and outline are still
            // applied.
            this.setRowAttributes(this.getCurrentWorksheet(), this.getCurrentWorksheetRow(),
                  fmt, -1, formatRows, showoutline);
         }
         // The row is still consumed, so sections that contain only unplaced objects, or any
         // section while formatting is on, keep their place; empty sections with formatting off
         // write no row.
         this.incrementWorksheetRow();
      } 
   }


   private void setRowAttributes(ExcelWorksheet ws, int row,
                                 BIFFCellFormat fillFormat, int rowHeight,
                                 boolean formatRows, boolean showOutline)
   {

      // The row format is applied only with object formatting on.
      if (formatRows) {
         ws.formatRow(row, fillFormat);
      }
      // Non-positive heights, which normalizeHeight turns into -1, leave the default height.
      if (rowHeight > 0) {
         ws.setRowHeightInTwips(row, rowHeight);
      }
      if (showOutline) {
         // Capped at 7, the deepest outline level a worksheet row supports.
         ws.setRowOutlineLevel(row, Math.min(this.curOutlineLevel, 7));
      }
   }


   private int getColumnOffset(ObjectRectangleInfo rectInfo, int firstRowOffset)
   {

      // Finds the first calibrated column whose right edge lies beyond the object's left edge.
      if (this.alignColumns) {
         // Find the calibrated column that contains the object's left edge
         int columnOffset = -1;
         int columnPos = 0;
         final TwipRect rect = rectInfo.getObjectRect();
         final int leftPos = rect.getLeft();
         // Example: widths 1000, 1500, 2000 and a left edge of 1200: the running total 1000 is not
         // past 1200, 2500 is, so column 1 is chosen.
         for (int i = 0; i < excelColumnInfo.nCalibrated; ++i) {
            columnPos += excelColumnInfo.widths[i];
            if (leftPos >= columnPos) {
               // keep looking to past last column
               continue;
            } 
            columnOffset = i;
            // An object whose top is not within actualDeltaUsed twips of the first object's top
            // goes right of the last used cell in the current row, so it does not overwrite that
            // row's cells.
            if ( ! isAround(rect.getTop(), firstRowOffset, excelColumnInfo.actualDeltaUsed)) {
               // Not in the same line, so make sure don't leave an empty column
               final int maxUsedCol = getCurrentWorksheet().getMaximumColumnIndex(this.getCurrentWorksheetRow());
               if (columnOffset <= maxUsedCol) { 
                  // Wrap it
                  columnOffset = maxUsedCol + 1;
               }
            }
            break;
         }
         
         
         // An offset beyond the allocation array means the object lies past the page width and is
         // dropped.
         if ( columnOffset >= excelColumnInfo.allocated.length) {
            // Width extends past the page
            return -1;
         } else if (columnOffset < 0) {
            // We go in beyond last position in last row
            columnOffset = excelColumnInfo.nCalibrated;
         } else {
            // We've found a position but is it free?
            if ( ! excelColumnInfo.allocated[columnOffset] ) {
               // yes it is, so use it
               excelColumnInfo.allocated[columnOffset] = true;
               return columnOffset;
            }
            // We're on a column that is already allocated, so shove off until we find one
         }
         

         // The column is already taken, so take the next free one
         while (excelColumnInfo.allocated[columnOffset]) {
            if (++columnOffset >= excelColumnInfo.allocated.length) {
               // No more free columns; whatever lies beyond is discarded
               return -1;
            }
         }
         excelColumnInfo.allocated[columnOffset] = true;
         return columnOffset;
      } else {
         // Without alignment, the offset assigned by the placement routine is used as it is.
         return rectInfo.getColumnOffset();
      }
   }

   private boolean isAround(int x, int y, int around) {
      // Inclusive on both ends: x 95 and y 100 with around 5 gives true, x 94 gives false.
      return x >= (y-around) && x <= (y+around);
   }

   // Only commit aggressively if we're not summarizing
   // If we have to create summary functions across groups
   // we have to keep the original data handy
   private void commitIfNecessary()
         throws IOException
   {
      // While summaries are tracked and a group is open, rows stay uncommitted so the group's
      // summary cells can still be replaced when it closes.
      if ((this.getCurrentWorksheet().getRowCountSinceCommit() >= WORKSHEET_COMMIT_ROW_INTERVAL) &&
            (this.summarizedFields.isEmpty() || (this.nOpenGroups == 0))) {
         this.commit();
      }
   }


   private void commit()
         throws IOException
   {
      // Commits the rows written so far on the current worksheet.
      this.getCurrentWorksheet().commitSheet();
   }


   private void processGroupSummaryFields(
         final int recordSpan,
         final int currentRowOffset)
   {
      // Empty after a worksheet change, so groups open across the switch get no formulas.
      if (this.groupStartRows.isEmpty()) {
         return;
      }

      // get(0) reads the bottom of the stack, the outermost start row, before the current group's
      // row is popped.
      final int parentGroupStartRow = this.groupStartRows.get(0);
      final int currentGroupStartRow = this.groupStartRows.pop();
      final int currentGroupEndRow = currentRowOffset;

      // Drop field cells that lie before the outermost group start
      for (SummaryID id : this.summarizedFields) {
         final Set<CellSectionRangePair> s0 = this.fieldCellLocations.get(id);
         if ((null != s0)) {
            final Iterator<CellSectionRangePair> iter = s0.iterator();
            while (iter.hasNext()) {
               final CellSectionRangePair p = iter.next();
               // Field cells ending above the outermost start row can never fall in any open
               // group's range, so they are dropped; keys left with no cells are removed.
               if (p.range.getBottom() < parentGroupStartRow) {
                  iter.remove();
               }
            }
            if (s0.isEmpty()) {
               this.fieldCellLocations.remove(id);
            }
         }
      }

      // Write out summaries for the closing/closed group(s)      
      while ( ! this.summaryCellLocations.isEmpty() && 
            this.summaryCellLocations.peek().getGroupLevel() == this.nOpenGroups) {
         SummaryCellInfo ci = this.summaryCellLocations.pop();
         SummaryID summaryId = ci.getSummaryID();
         
         final Set<CellSectionRangePair> s0 = this.fieldCellLocations.get(summaryId);
         if (null == s0) {
            // No field cells recorded for the summarized field
            continue;
         }
         final Set<CellSectionRangePair> s = Collections.unmodifiableSet(s0);
         final List<ExcelCellRange> rangeList = new ArrayList<ExcelCellRange>();
         for (CellSectionRangePair p0 : s) {
            // Include only cells between the current group's start row and end row
            if ((currentGroupStartRow <= p0.range.getTop() ) && (p0.range.getBottom() < currentGroupEndRow)) {                         
               this.addExcelCellRange(rangeList, p0.range);
            }
         } // for
         // Skip the formula unless there is one cell per record of the group
         if (rangeList.size() != recordSpan) {
            continue;
         }
         final List<ExcelCellRange> emt = Collections.unmodifiableList(rangeList);
         
         final ExcelFormula formula = this.createExcelFormula(ci.getSummaryOperation(), emt);
         if (!formula.isValidFormula()) {
            continue;
         }

         final ExcelCellValue cellValue = new ExcelCellValue(formula);
         final ExcelCell cell = ExcelCell.CreateExcelCell(
               ExcelCell.CellType.FormulaCell, getCurrentWorksheet(), cellValue);
         // Replaces the cell already written at the summary's position with the formula cell.
         this.getCurrentWorksheet().substituteCellRecord(ci.getRow(), ci.getColumn(), cell, false);
      }
   }


   /**
    * Builds a formula applying the summary function to the collected ranges.
    */
   protected ExcelFormula createExcelFormula(final BIFFFunctionEnums.BIFFVariableArgFunction op, final Collection<ExcelCellRange> rl)
   {
      return new ExcelRangeFormula(op, rl);
   }

   /**
    * Adds each range to the list as it is.
    */
   protected void addExcelCellRange(List<ExcelCellRange> emt, ExcelCellRange range)
   {
      emt.add(range);
   }

   private boolean isSummarizableField(final IRCMFieldDefinition fd)
   {
      // Only database or formula fields that are evaluated for each record can have their cells
      // summed by a worksheet formula.
      return (
            (FieldDefinitionType.database == fd.getFieldDefinitionType() ||
             FieldDefinitionType.formula == fd.getFieldDefinitionType())
            && (EvaluationType.recurring == fd.getEvaluationType()));
   }


   private boolean isSummary(IRCMFieldObject fo)
   {
      if ( ! (fo.getFieldDefinition() instanceof IRCMSummaryFieldDefinition)) {
         return false;
      }
      final IRCMSummaryFieldDefinition sfd = (IRCMSummaryFieldDefinition)fo.getFieldDefinition();

      // A summary qualifies when its field is summarizable, it is an area-pair summary, it is not
      // a percentage, and its operation maps to a worksheet function for that value type.
      return (
         this.isSummarizableField(sfd.getSummarizedField())
            && (SummaryFieldDefinition.SummaryKind.areaPair == sfd.getSummaryKind())
            && (SummaryFieldDefinitionBase.SummaryType.notPercentage == sfd.getSummaryType())
            && (null != BIFFFunctionEnums.BIFFVariableArgFunction.fromSummaryOperation(
                  sfd.getSummaryOperation(), sfd.getSummarizedField().getValueType())));
   }


   private void addSummaryField(IRCMFieldObject fo, int row, int col)
   {
      // Fields not registered on the first record are not tracked.
      final SummaryID id = this.getSummaryID(fo.getFieldDefinition());
      if (null == id) {
         return;
      }
      // Null values write no cell location, so a group containing one fails the count check and
      // keeps its formatted summary.
      if ( fo.isNullValue() ) {
         return;
      }
      Set<CellSectionRangePair> s = this.fieldCellLocations.get(id);
      if ( null == s ) {
         s = new HashSet<CellSectionRangePair>();
         this.fieldCellLocations.put(id, s);
      }

      // The row is converted to an absolute worksheet row, and the record number makes a second
      // cell from the same record a duplicate.
      s.add(new CellSectionRangePair(
            this.getRecordNumber(),
            new ExcelCellRange(this.getAbsoluteRowIndex(row), col)));
   }


   private void addSummary(IRCMFieldObject fo0, int groupLevel, int row, int col)
   {

      final IRCMSummaryFieldDefinition sfd = (IRCMSummaryFieldDefinition)fo0.getFieldDefinition();

      // The summary is tracked only if the field it summarizes was registered.
      final SummaryID id = this.getSummaryID(sfd.getSummarizedField());
      if (null == id) {
         return;
      }

      // A summary in a group header belongs to the group it opens
      if (this.curAreaCode.isGroupHeader()) {
         ++groupLevel;
      }

      final SummaryCellInfo ci = new SummaryCellInfo(
            id,
            BIFFFunctionEnums.BIFFVariableArgFunction.fromSummaryOperation(sfd.getSummaryOperation(), sfd.getSummarizedField().getValueType()),
            groupLevel,
            this.getAbsoluteRowIndex(row),
            col);

      this.summaryCellLocations.push(ci);
   }

   /**
    * Barcodes become text only when images are not exported.
    */
   private boolean shouldProcessBarcodeAsText(IRCMBlobField field) {
      if (getFormatOptions().isExportImages()) {
         return false;
      }
      return field.isBarcode();
   }

   private void processReportObject(IRCMReportObject obj, int row, int col)
         throws CrystalException, IOException
   {
      // Objects suppressed at the moment of writing, including duplicate suppression, produce no
      // cell.
      if (skipFormatting(obj)) {
         return ;
      }

      try {
         if (obj instanceof IRCMFieldObject) {

            final IRCMFieldObject fo = (IRCMFieldObject)obj;
            // Summary tracking happens only in the main report and only when some field is
            // summarized.
            if ((! this.summarizedFields.isEmpty()) && !this.formattingSubreport) {
               if (this.curAreaCode.isDetailArea()) {

                  this.addSummaryField(fo, row, col);
               } else if (
                  (this.curAreaCode.isGroupArea() || this.curAreaCode.isReportArea())
                     && this.isSummary(fo)) {
                  // nOpenGroups is the level at which processGroupSummaryFields will look for this
                  // cell.
                  this.addSummary(fo, this.nOpenGroups, row, col);
               }
            }

            // The value is formatted in every case; a tracked summary is only replaced later by a
            // formula.
            this.fieldObjectFormatter.formatObject(fo, row, col);

         } else if (obj instanceof IRCMTextObject) {

            this.textObjectFormatter.formatObject((IRCMTextObject)obj, row, col);

         } else if (obj instanceof IRCMBlobField && shouldProcessBarcodeAsText((IRCMBlobField) obj)) {

            this.textObjectFormatter.formatObject((IRCMBlobField)obj, row, col);

         } else if (obj instanceof IRCMGraphicObject) {

            this.graphicObjectFormatter.formatObject((IRCMGraphicObject)obj, row, col);

         } else if (obj instanceof IRCMGridObject) {

            final boolean formatRows = this.getFormatOptions().isExportObjectFormatting();
            final boolean showoutline = this.getFormatOptions().isShowGroupOutlines();
            final IRCMGridObject grid = (IRCMGridObject)obj;
            final int nRows = grid.getNRows();
            // Grid columns beyond the sheet's column limit are dropped.
            final int nCols = Math.min(grid.getNColumns(), this.getMaxColsPerSheet());

            final BIFFCellFormat defFmt = this.workbook.getDefaultCellFormat();
            final BIFFCellFormat fmt = defFmt.clone();

            // The grid starts on a fresh row and, after the loop, leaves another row behind it.
            this.incrementWorksheetRow();
            for (int i = 0; i < nRows; ++i) {
               final ExcelWorksheet ws = this.getCurrentWorksheet();
               // Recomputed each iteration because the current worksheet row advances after each
               // grid row.
               final int rowIdx = this.getAbsoluteRowIndex(row);

               // Rows take the default format; fmt is used only for blank cells.
               this.setRowAttributes(ws, rowIdx, defFmt, formatRows ? grid.getRowHeight(i) : -1, formatRows, showoutline);
               for (int j = 0; j < nCols; ++j) {
                  final IRCMGridCell cell = grid.getCell(i, j);
                  if (null == cell) {
                     /*
                      * The cell is blank: format it with its own background
                      * colour, but don't write an actual value to it.
                      */

                     if (formatRows) {
                        // fmt is reused across blank cells, so both its colour and fill pattern
                        // are reset for each cell.
                        fmt.clrForeground = grid.getBackgroundColour(i, j);

                        // Only fill when the colour really differs from the default one.
                        if (fmt.clrForeground != defFmt.clrForeground &&
                              ((fmt.clrForeground == null || defFmt.clrForeground == null) ||
                                    fmt.clrForeground.getRGB() != defFmt.clrForeground.getRGB())) {
                           fmt.fillPattern = BIFFEnums.FillPattern.FP_Plain;
                        } else {
                           fmt.fillPattern = BIFFEnums.FillPattern.FP_NoFill;
                        }
                     }

                     // Blank cells get formatting and a blank cell record but no value.
                     ws.formatCellRange(
                        rowIdx,
                        j,
                        rowIdx,
                        j,
                        fmt,
                        true,
                        ExcelCell.CellType.BlankCell);

                     // The grid's hyperlink is also applied to blank cells when formatting is on.
                     if (formatRows && grid.getHyperlink().length() > 0) {
                        ws.hyperlinkCells(rowIdx, j, rowIdx, j, grid.getHyperlink());
                     }

                  } else {
                     // Cells are processed like any report object, at the grid row and column j.
                     this.processReportObject(cell, row, j);
                  }
               } // for(j)

               this.incrementWorksheetRow();
               // A commit check per grid row keeps large grids from piling up uncommitted rows.
               this.commitIfNecessary();

            } // for(i)

            this.incrementWorksheetRow();

         } else if (obj instanceof IRCMSubreportObject) {
            // Subreports are not expected inside a subreport.
            assert ! this.formattingSubreport;
            if (obj instanceof IRCMOnDemandSubreport) {
               IRCMOnDemandSubreport ods = (IRCMOnDemandSubreport)obj;
               final IRCMReportObject textObj = ods.getTextObject();
               // An on-demand subreport writes only its text object, at the same cell.
               this.processReportObject(textObj, row, col);
            } else if (obj instanceof IRCMInPlaceSubreport) {
               try {
                  // Any formatRecord call made while processSubreport runs uses the subreport
                  // counter, restarted so its first record writes the subreport's headers.
                  this.incrementWorksheetRow();
                  this.formattingSubreport = true;
                  this.recordNumberInSubreport = 0;
                  (((IRCMInPlaceSubreport)obj)).processSubreport();
               } finally {
                  // Reset in finally so an exception does not leave later records in subreport
                  // mode.
                  this.formattingSubreport = false;
               }
               // A row is consumed after the subreport's rows so the next content starts on a
               // fresh row.
               this.incrementWorksheetRow();
            } else {
               assert false;
            }
         } else {
            assert false;
         }

      } catch (WorksheetLocationNotEmptyException e) {
         assert false;
      }
   }


   private boolean shouldProcessReportObject(IRCMReportObject obj)
   {
      // Decides whether an object gets a place in the layout at all: it must be non-null,
      // exported, not unconditionally suppressed and not chopped.
      return (
            (obj != null) &&
            this.isReportObjectProcessed(obj) &&
            !this.isUnconditionallySuppressed(obj) &&
            !this.isReportObjectChopped(obj));
   }


   private boolean isReportObjectProcessed(IRCMReportObject obj)
   {
      // Drawing objects are never exported; barcodes go as text when images are off, and other
      // graphics only when images are exported.
      if (obj instanceof IRCMDrawingObject) {
         return false;
      } else if (obj instanceof IRCMBlobField && shouldProcessBarcodeAsText((IRCMBlobField) obj)) {
         return true;
      } else if (obj instanceof IRCMGraphicObject) {
         return this.getFormatOptions().isExportImages();
      }
      return true;
   }


   // return whether the object is suppressed and so is not formatted at all.
   private boolean skipFormatting(IRCMReportObject obj)
   {
      // Unlike isUnconditionallySuppressed, this reads the object's current suppression, including
      // duplicate suppression, when it is written.
      return obj.suppressed()
            || obj.isDuplicateSuppressed();
   }


   private boolean isUnconditionallySuppressed(IRCMContentObject obj)
   {
      // Hidden sections and areas always count as suppressed; otherwise only design suppression
      // with no suppression formula does.
      if (obj instanceof IRCMSectionObject && ((IRCMSectionObject)obj).hidden()) {
         return true;
      } else if (obj instanceof IRCMAreaObject && ((IRCMAreaObject)obj).hidden()) {
         return true;
      }
      return obj.suppressedByDesign() && ! obj.hasSuppressionFormula();
   }

   private boolean isReportObjectChopped(IRCMReportObject obj)
   {
      // Fixed gap in twips between an object's bottom and its section's bottom.
      final int thresholdTwipsForChoppedText = 200;

      final IRCMSectionObject section = obj.getSection();

      // With simplified page headers, objects in page headers that end more than 200 twips above
      // the section bottom are left out: section height 1000 and an object at y 300 with height
      // 400 leave a gap of 300, so it is chopped.
      return getFormatOptions().isSimplifyPageHeaders()
        && section.getArea().getAreaCode().isPageHeader()
        && section.getMinimumContentSize().getHeight() - (obj.getPosition().y + obj.getMinimumContentSize().getHeight()) > thresholdTwipsForChoppedText;
   }


   private IRCMReportObject getReportObject(IRCMSectionObject section, ObjectRectangleInfo info)
      throws CrystalException
   {

      // IDs follow the order RectangleBuilder visits objects, contained objects first and then
      // container-level ones, so an ID below the contained count indexes the first list and the
      // rest index the second.
      int id = info.getObjectID();
      final int ns = section.getContainedObjectCount();

      if (id < ns) {
         return (IRCMReportObject)section.getContainedObject(id);
      } else {
         return (IRCMReportObject)section.getContainerLevelObject(id - ns);
      }
   }


   private ObjectLocations getObjectLocations(IRCMSectionObject section)
         throws CrystalException
   {

      RectangleBuilderOptions options = new RectangleBuilderOptions();
      // Subreports get a rectangle here, so they take a cell in the layout.
      options.placeholderForSubreports = true;

      final RectangleBuilder builder = new RectangleBuilder(options);
      builder.getObjectRectanglesFromSection(section);
      final ExcelGridBuilder gridBuilder = new ExcelGridBuilder(builder.getObjectRectangleList(), 100);
      // Objects are snapped to horizontal grid lines before either placement routine reads them.
      gridBuilder.snapObjectsToGridLines(GridAlignment.Horizontal);

      // Relative positioning places objects by grid line and x position; otherwise they are placed
      // one after another in processing order.
      return getFormatOptions().isMaintainRelativeObjectPosition()
            ? this.makeObjectLocationsByRelativePosition(section, gridBuilder)
            : this.makeObjectLocationsInProcessingOrder(section, gridBuilder);
   }


   private ObjectLocations makeObjectLocationsInProcessingOrder(IRCMSectionObject section, ExcelGridBuilder gridBuilder)
         throws CrystalException
   {

      final ObjectLocations locations = new ObjectLocations();
      final List<ObjectRectangleInfo> rectInfoList = gridBuilder.getObjectListInProcessingOrder();
      final boolean formatRows = getFormatOptions().isExportObjectFormatting();
      // With column alignment on, objects past the last column are dropped instead of wrapped to a
      // new row.
      final boolean useWidestRowHeight = getFormatOptions().isMaintainColumnAlignment();

      int rowOffset = 0;
      int columnOffset = 0;
      int rowHeight = -1;

      for (final ObjectRectangleInfo rectInfo : rectInfoList) {

         final IRCMReportObject obj = this.getReportObject(section, rectInfo);

         if (obj == null) {
            continue;
         }

         if (formatRows) {
            // The row height grows to the tallest object seen, since getRowHeight gives -1 for
            // objects that are not exported.
            rowHeight = Math.max(rowHeight, getRowHeight(obj, false));
         }

         if (this.shouldProcessReportObject(obj)) {
            // Example: with 3 column widths and 5 processed objects, in wrapping mode they fill
            // row 0 columns 0 to 2 and row 1 columns 0 to 1.
            if (columnOffset > (excelColumnInfo.widths.length - 1)) {
               if (useWidestRowHeight) {
                  // Out of columns, so bail
                  break;
               }
               columnOffset = 0;
               rowOffset++;
               // Closes the finished row's height before starting the next row.
               locations.addRowHeight(rowHeight);
               rowHeight = -1;
            }

            rectInfo.setRowOffset(rowOffset);
            rectInfo.setColumnOffset(columnOffset++);

            locations.addObject(rectInfo);
         }
      }  // for rect : list

      // The last row's height is added whenever there were rectangles, even when none was
      // processed.
      if ( rectInfoList.size() > 0 ) {
         locations.addRowHeight(rowHeight);
      }
      return locations;
   }


   private ObjectLocations makeObjectLocationsByRelativePosition(IRCMSectionObject section, ExcelGridBuilder gridBuilder)
         throws CrystalException
   {

      final ObjectLocations locations = new ObjectLocations();
      int rowOffset = 0;
      int rowHeight = -1;

      for (final ExcelGridBuilder.GridLine row : gridBuilder.getGridLinesList(GridAlignment.Horizontal)) {

         // Each grid line is one output row, so column allocation is reset per line.
         Arrays.fill(excelColumnInfo.allocated, false);

         boolean gotRow = false;

         for (final ObjectRectangleInfo rectInfo : row.getObjectRectangleList()) {
            final IRCMReportObject obj = this.getReportObject(section, rectInfo);
            if ( ! this.shouldProcessReportObject(obj)) {
               continue;
            }
            int columnOffset = 0;
            int runningLength = 0;
            // Takes the first free column whose right edge lies beyond the object's x: widths 1000
            // and 1500 with x 1200 give column 1 if it is free; if no column qualifies the offset
            // stays 0.
            for (int i = 0; i < excelColumnInfo.widths.length; i++) {
               runningLength += excelColumnInfo.widths[i];
               if (obj.getPosition().x < runningLength && ! excelColumnInfo.allocated[i]) {
                  columnOffset = i;
                  excelColumnInfo.allocated[columnOffset] = true;
                  break;
               }
            }
            rectInfo.setRowOffset(rowOffset);
            rectInfo.setColumnOffset(columnOffset);
            locations.addObject(rectInfo);
            // Relative heights ignore grids and subreports, which report -1 in this mode.
            rowHeight = Math.max(rowHeight, getRowHeight(obj, true));
            gotRow = true;
         }

         // Lines with no processed object produce no row and no height entry.
         if (gotRow) {
            rowOffset++;
            locations.addRowHeight(rowHeight);
            rowHeight = -1;
         }
      }  //  for row : gridBuilder.getGridLinesList(..)

      return locations;
   }


   private int getRowHeight(IRCMReportObject obj, boolean relative)
   {

      // Unexported objects never set a row height.
      if ( ! this.isReportObjectProcessed(obj)) {
         return -1;
      }

      final int height;
      if (obj instanceof IRCMGridObject) {
         if (relative) {
            height = -1;
         } else {
            IRCMGridObject grid = (IRCMGridObject)obj;
            // In processing order a grid's row uses its first row height; an empty grid gives no
            // height.
            if (grid.getNRows() > 0 && grid.getNColumns() > 0) {
               height = grid.getRowHeight(0);
            } else {
               height = -1;
            }
         }
      } else if (obj instanceof IRCMSubreportObject) {
         height = relative ? -1 : obj.getMinimumContentSize().getHeight();
      } else {
         height = obj.getMinimumContentSize().getHeight();
      }

      return this.normalizeHeight(height);
   }


   private int normalizeHeight(int height)
   {
      // Zero and negative heights become -1, the value setRowAttributes treats as "leave
      // unchanged".
      return height > 0 ? height : -1;
   }

   private static IRCMAreaObject getAreaObject(IRCMReportView rv, IExportProperty.ReportArea area)
         throws CrystalException
   {
      // A null view or area choice yields null.
      if ((rv == null) || (area == null)) {
         return null;
      }
      switch (area.getType()) {
         case PAGE_HEADER:
            return rv.getPageHeader();
         case PAGE_FOOTER:
            return rv.getPageFooter();
         case REPORT_HEADER:
            return rv.getReportHeader();
         case REPORT_FOOTER:
            return rv.getReportFooter();
         case GROUP_HEADER:
            // Group numbers in the option start at 1 and map to the group's outermost header or
            // footer, level 0.
            return rv.getGroupN(area.getGroupNumber() - 1).getHeaderArea(0);
         case GROUP_FOOTER:
            return rv.getGroupN(area.getGroupNumber() - 1).getFooterArea(0);
         case DETAIL:
            return rv.getDetails();
         default:
            // Any other area type is rejected with an illegal-argument exception.
            throw new CrystalIllegalArgumentException("JRC00005016", "Invalid ReportArea.Type");
      }
   }

   public void setPrinterInfo(IRCMPrinterInfo printerInfo)
   {
      // Stored for finalizeExport; until this is called, page setup is skipped.
      this.m_printerInfo = printerInfo;
   }

   /**
    * All flags start off; initializeRecordFormatting and getObjectLocations each turn on only the
    * ones they need.
    */
   private static class RectangleBuilderOptions
   {
      boolean recurseGrids = false;
      boolean ignoreUnprocessedObjects = false;
      boolean ignoreInvisibleObjects = false;
      boolean placeholderForSubreports = false;
   }

   /**
    * Collects a rectangle per object of an area or section in visiting order, stacking successive
    * sections vertically with a running offset.
    */
   private class RectangleBuilder implements RectangleProvider
   {
      private final List<ObjectRectangleInfo> objectRectangleList = new ArrayList<ObjectRectangleInfo>();
      /**
       * Accumulated height of the sections already visited, added to each later object's position.
       */
      private TwipSize offset = TwipSize.ZERO_SIZE;
      private final IRCMAreaObject area;
      private final RectangleBuilderOptions options;

      private RectangleBuilder(RectangleBuilderOptions options)
      {
         this(null, options);
      }

      private RectangleBuilder(IRCMAreaObject area, RectangleBuilderOptions options)
      {
         this.area = area;
         this.options = options;
      }

      public List<ObjectRectangleInfo> getObjectRectangles() throws CrystalException
      {
         // Only the two-argument constructor sets an area, so a builder made for a single section
         // cannot use this method.
         if (area == null)
         {
            throw new IllegalStateException("Area not initialized");
         }
         getObjectRectanglesFromArea(area);
         return getObjectRectangleList();
      }

      private List<ObjectRectangleInfo> getObjectRectangleList()
      {
         // A read-only view over the list the builder keeps filling.
         return Collections.unmodifiableList(objectRectangleList);
      }

      private void getObjectRectanglesFromArea(IRCMAreaObject area) throws CrystalException
      {
         if ((!area.hidden()) && !area.suppressed())
         {
            // Only section objects of a visible, unsuppressed area produce rectangles.
            for (int i = 0, n = area.getContainedObjectCount(); i < n; ++i)
            {
               // Only section objects are considered
               final IRCMContentObject col = area.getContainedObject(i);
               if (col instanceof IRCMSectionObject)
               {
                  getObjectRectanglesFromSection((IRCMSectionObject)col);
               }
            }
         }
      }

      private void getObjectRectanglesFromSection(IRCMSectionObject section) throws CrystalException
      {
         if (!section.isVisible())
         {
            return;
         }

         // Contained objects are visited before container-level objects, the order getReportObject
         // relies on to map IDs back.
         for (int i = 0, n = section.getContainedObjectCount(); i < n; ++i)
         {
            final IRCMReportObject rpo = (IRCMReportObject) section.getContainedObject(i);
            if (null != rpo)
            {
               getObjectRectanglesFromReportObject(rpo);
            }
         }
         for (int i = 0, n = section.getContainerLevelObjectCount(); i < n; ++i)
         {
            final IRCMReportObject rpo = (IRCMReportObject)section.getContainerLevelObject(i);
            if (null != rpo)
            {
               getObjectRectanglesFromReportObject(rpo);
            }
         }

         int height = section.getMinimumContentSize().getHeight();
         // The offset grows after the section's objects are added, so the next section's objects
         // start below this one.
         if (height > 0)
         {
            offset = new TwipSize(offset.cx, offset.cy + height);
         }
      }

      private void getObjectRectanglesFromReportObject(IRCMReportObject object)
      {
         // Objects suppressed at this moment are skipped only when the option asks for it.
         if (options.ignoreInvisibleObjects &&
               object.suppressed())
         {
            return;
         }

         if (options.ignoreUnprocessedObjects && !isReportObjectProcessed(object))
         {
            return;
         }

         if (object instanceof IRCMGridObject)
         {
            getObjectRectanglesFromGrid((IRCMGridObject) object);
         }
         // Subreports only get a rectangle when a placeholder is requested
         else if (object instanceof IRCMSubreportObject)
         {
            // Without the placeholder option, subreports get no rectangle.
            if (!options.placeholderForSubreports)
            {
               return;
            } else {
               addObjectRectangle(object);
            }
         } else {
            addObjectRectangle(object);
         }
      }

      private void getObjectRectanglesFromGrid(IRCMGridObject grid)
      {
         // Recursion gives each non-null grid cell its own rectangle; otherwise the grid is one
         // rectangle.
         if (options.recurseGrids)
         {
            for (int r = 0; r < grid.getNRows(); r++)
            {
               for (int c = 0; c < grid.getNColumns(); c++)
               {
                  IRCMGridCell cell = grid.getCell(r,c);
                  if (cell != null) {
                     addObjectRectangle(cell);
                  }
               }
            }
         } else {
            addObjectRectangle(grid);
         }
      }

      private void addObjectRectangle(IRCMContentObject obj)
      {
         // The position is shifted down by the running offset: a section of height 500 followed by
         // an object at y 100 gives a top of 600.
         addObjectRectangle(new TwipRect(obj.getPosition().addOffset(offset), obj.getMinimumContentSize()));
      }

      private void addObjectRectangle(TwipRect tr)
      {
         // The ID is the rectangle's index in the list, assigned in insertion order.
         objectRectangleList.add(new ObjectRectangleInfo(objectRectangleList.size(), tr));
      }

   }
}
