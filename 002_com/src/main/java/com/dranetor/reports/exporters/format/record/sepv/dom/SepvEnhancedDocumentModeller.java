/*
 * Turns each record of a report content model into one or more separated-values lines.
 * formatRecord asks the modeller for a report view, and modelRecord walks its areas in report
 * order: report header, page header, group headers, details, group footers, report footer, page
 * footer. processArea walks each area's sections. processSection picks out the field and text
 * objects and puts them in column order. processObject prints each one through SepvObjectModeller
 * onto the shared print stream. The dataEmittedForRecord flag tracks whether the current line
 * holds data and so when a line must end. Call initialize before formatRecord and teminate at the
 * end, and call the setters before initialize.
 */
package com.dranetor.reports.exporters.format.record.sepv.dom;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.record.sepv.dom.fieldordering.AbstractFieldOrderingAlgorithm;
import com.dranetor.reports.exporters.format.record.sepv.dom.fieldordering.Crystal45FieldOrderingAlgorithm;
import com.dranetor.reports.exportinterface2.IObjectFilter;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMBlobField;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMCurrencyField;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeField;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;
import com.dranetor.reports.recordcontentmodel.IRCMInPlaceSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMObject;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;
import com.dranetor.reports.recordcontentmodel.IRCMSubreportObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.TextObject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the records of a report content model as a separated values stream.
 */


public class SepvEnhancedDocumentModeller
{
    /**
     * Development switches; the constructor asserts that each of them is false.
     */
    final static boolean log = false;
    final static boolean timeRun = false;
    final static boolean progressMonitor = false;

    private static final boolean processSubreports = false;

    /**
     * Counts the report views that formatRecord has passed to modelRecord; startTime is taken
     * once, at the first of them.
     */
    private long recordCount;
    private long startTime;
    private boolean timingStarted;
    
    /**
     * A single static ordering algorithm shared by every instance; the constructor copies it into
     * fieldOrderingMethod.
     */
    private static final AbstractFieldOrderingAlgorithm fieldOrderingAlgorithm = new Crystal45FieldOrderingAlgorithm();
    
    /**
     * Scratch list that processSection clears and refills for each section. It holds that
     * section's textual objects in section order, so a reordering array can index into it.
     */
    private final List<IRCMContentObject> sectionTextualObjectsList;

    private SepvObjectModeller objectModeller;
    private SEPVPrintStream printStream = null;
    /**
     * True until the first modelRecord call ends; it gates the one-time isolated report and page
     * headers and the column header row.
     */
    private boolean firstRecord = true;
    private boolean formattingSubreport = false;
    
    /**
     * Allocated with one false entry per group, once the group count of the first record is known.
     */
    private boolean[] seenGroupAreas = null;

    // one reordering array per section of each area, kept across records to avoid recomputing them
    private int[][] reportHeaderReorderingArrays = (int[][])null;
    private int[][] reportFooterReorderingArrays = (int[][])null;
    private int[][] pageHeaderReorderingArrays = (int[][])null;
    private int[][] pageFooterReorderingArrays = (int[][])null;
    private int[][] detailsReorderingArrays = (int[][])null;

    // first index is group number, second is section number, third is object number
    private int[][][] groupHeaderReorderingArrays = (int[][][])null;
    /**
     * Filled lazily with groupCount slots by modelRecord or createColumnHeaders, and reused for
     * every later record.
     */
    private int[][][] groupFooterReorderingArrays = (int[][][])null;
    

    /**
     * Sets comma-separated, double-quote-delimited UTF8 output with no newline filtering, no
     * isolated sections and no excluded sections.
     */
    public SepvEnhancedDocumentModeller()
    {
        sectionTextualObjectsList = new ArrayList<IRCMContentObject>(10);

        // just make sure that some critical settings are off in release mode
        CrystalAssert.ASSERT(!log, "Sepv: Warning - log must be false for release");
        CrystalAssert.ASSERT(!timeRun, "Sepv: Warning - timeRun must be false for release");
        CrystalAssert.ASSERT(!progressMonitor, "Sepv: Warning - progressMonitor must be false for release");

        
        // These defaults only take effect in initialize, so a setter called after the constructor
        // but before initialize overrides them.
        filterNewlines = false;
        fieldOrderingMethod = fieldOrderingAlgorithm;
        fieldDelimiter = "\"";
        fieldSeparator = ",";
        characterEncoding = "UTF8";
        isolateReportSections = false;
        isolateGroupSections = false;
        excludeGroupSections = false;
        excludeReportSections = false; 
    }    
    
    /**
     * Wraps the caller's stream in a buffered separated-values print stream and optionally writes
     * a UTF-8 byte order mark. It also creates the object modeller that formatRecord depends on.
     */
    public void initialize(OutputStream stream) throws IOException
    {
        // The delimiter, separator and encoding are read once here, so setters called after
        // initialize do not change this stream.
        printStream = new SEPV14PrintStream(new BufferedOutputStream(stream), fieldDelimiter, fieldSeparator, false, characterEncoding);
        
        // If we want to write a byte order mark for a UTF-8 file, output it here before we start writing anything!
        if ("UTF8".equalsIgnoreCase(characterEncoding) || "UTF-8".equalsIgnoreCase(characterEncoding))
        {
            if(isIncludeUTF8BOM())
            {
                // The UTF-8 byte order mark is written straight to the raw stream while the
                // buffered wrapper is still empty, so it comes before every byte of exported data.
                byte[] utf8BOM = new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF };
                stream.write(utf8BOM);
            } 
        }
        
        // formatRecord cannot print values until this modeller exists, which is why initialize
        // must come first.
        objectModeller = new SepvObjectModeller(filterNewlines, false);
    }
    
    /**
     * Flushes buffered output and ignores success. printStream stays null until initialize runs,
     * so this must follow initialize.
     */
    public void teminate(boolean success)
    {
        printStream.flush();
    }
    
    /**
     * Models one record. Only IRCMReportView results are written, and any other content object is
     * skipped without output.
     */
    public void formatRecord(IRCMModeller modeller) throws IOException, ExportException
    {
       
        try
        {
            // The timing start and the record count are updated only when the result is a report
            // view.
            IRCMObject ircmObject = modeller.modelContent(true);
            if (ircmObject instanceof IRCMReportView)
            {
                if (!timingStarted)
                {
                    startTime = System.currentTimeMillis();
                    timingStarted = true;
                }
                ++recordCount;
                modelRecord((IRCMReportView)ircmObject);
                if (((IRCMReportView)ircmObject).isLastRecord())
                {
                    long endTime = System.currentTimeMillis();
                }
            }
        }
        catch (CrystalException exception)
        {
            // Content-model failures reach the caller as an InternalFormatterException that
            // carries this message code, with the cause attached.
            throw new InternalFormatterException("JRC00003698", exception);
        }
    }

    /**
     * Writes one line of object names instead of values, walking the areas in the same order
     * modelRecord uses so that names line up with data columns. The doReport and doPages flags
     * drop areas that are printed on lines of their own.
     */
    private void createColumnHeaders(IRCMReportView reportView, boolean doReport, boolean doPages)throws CrystalException, IOException
    {
        IRCMAreaObject areaObject = null;
        if (doReport && !getExcludeReportSections())
        {
            areaObject = reportView.getReportHeader();
            reportHeaderReorderingArrays = processArea(reportHeaderReorderingArrays, areaObject, false, true);
        }
        if (doPages && !getExcludePageSections())
        {
            areaObject = reportView.getPageHeader();
            pageHeaderReorderingArrays = processArea(pageHeaderReorderingArrays, areaObject, false, true);
        }
        int groupCount = reportView.getGroupCount();
        if (!getExcludeGroupSections())
        {
            // Asserts that group sections are not isolated, because this header row covers only
            // one clause level per group.
            CrystalAssert.ASSERT(!isolateGroupSections, "SeparateGroupAreas must be false to generate column headers based on object names");    // this asserts that we'll only use 1 clause level when separate groups is false
            if (null == this.groupHeaderReorderingArrays || null == this.groupFooterReorderingArrays)
            {                
                this.groupHeaderReorderingArrays = new int[groupCount][][];
                this.groupFooterReorderingArrays = new int[groupCount][][];
                for (int i = 0; i < groupCount; i++)
                {
                    this.groupHeaderReorderingArrays[i] = (int[][])null;
                    this.groupFooterReorderingArrays[i] = (int[][])null;
                }
            }
            
            for (int i = 0; i < groupCount; i++)
            {
                IRCMGroup group = reportView.getGroupN(i);
                // calculate group header based on 0 index
                areaObject = group.getHeaderArea(0);
                this.groupHeaderReorderingArrays[i] = processArea(this.groupHeaderReorderingArrays[i], areaObject, false, true);
            }
        }

        areaObject = reportView.getDetails();
        this.detailsReorderingArrays = processArea(this.detailsReorderingArrays, areaObject, false, true); 

        if (!getExcludeGroupSections())
        {
            for (int i = groupCount - 1; i >= 0; --i)
            {
                IRCMGroup group = reportView.getGroupN(i);
                // Uses the innermost open clause. For example, 2 open levels and 1 opening level
                // give footer index 2.
                int footerIndex = group.getOpenLevelCount() + group.getOpeningLevelCount() - 1;
                areaObject = group.getFooterArea(footerIndex);
                this.groupFooterReorderingArrays[i] = processArea(this.groupFooterReorderingArrays[i], areaObject, false, true);
            }
        }
        if (doReport && !getExcludeReportSections())
        {
            areaObject = reportView.getReportFooter();
            this.reportFooterReorderingArrays = processArea(this.reportFooterReorderingArrays, areaObject, false, true);
        }
        if (doPages && !getExcludePageSections())
        {
            areaObject = reportView.getPageFooter();
            this.pageFooterReorderingArrays = processArea(this.pageFooterReorderingArrays, areaObject, false, true);
        }
        // Ends the header line so that the first data row starts on a new line.
        if (dataEmittedForRecord)
        {
            dataEmittedForRecord = false;
            printStream.println();
        }

    }

    /**
     * Writes one record. When nothing is isolated, every area's sections are flattened onto a
     * single line, so each row repeats the current header and footer values. Isolated sections are
     * printed on lines of their own before or after that row.
     */
    private void modelRecord(IRCMReportView reportView) throws CrystalException, IOException
    {
        // Headers are only ever considered on the first record.
        boolean doHeader = firstRecord && getGenerateColumnHeaders();
        
        IRCMAreaObject areaObject = null;
        if (firstRecord)
        {
            // isolated report and page headers are emitted once, on lines of their own
            if (getIsolateReportSections() && !getExcludeReportSections())
            {                
                areaObject = reportView.getReportHeader();
                this.reportHeaderReorderingArrays = processArea(this.reportHeaderReorderingArrays, areaObject, isolateReportSections, false);
                if (dataEmittedForRecord)
                {
                    // processArea was called with emitFirst set, and that ends the line after
                    // every section, so the flag should already be false here. The println only
                    // runs if that assumption fails.
                    CrystalAssert.ASSERT(!dataEmittedForRecord); // shouldn't get here
                    dataEmittedForRecord = false;
                    printStream.println();
                }
            }
            if (getIsolatePageSections() && !getExcludePageSections())
            {
                areaObject = reportView.getPageHeader();
                
                this.pageHeaderReorderingArrays = processArea(this.pageHeaderReorderingArrays, areaObject, getIsolatePageSections(), false);
                if (dataEmittedForRecord)
                {
                    CrystalAssert.ASSERT(!dataEmittedForRecord);    // shouldn't get here
                    dataEmittedForRecord = false;
                    printStream.println();
                }
            }
        }

        // The group count of the current record drives the loops below, but the cached arrays are
        // sized from the first record's count.
        int groupCount = reportView.getGroupCount();
        if (!getExcludeGroupSections())
        {
            // This allocation happens at most once, so reordering arrays computed for earlier
            // records keep being reused.
            if (null == this.groupHeaderReorderingArrays || null == this.groupFooterReorderingArrays)
            {
                this.groupHeaderReorderingArrays = new int[groupCount][][];
                this.groupFooterReorderingArrays = new int[groupCount][][];
                for (int i = 0; i < groupCount; i++)
                {
                    this.groupHeaderReorderingArrays[i] = (int[][])null;
                    this.groupFooterReorderingArrays[i] = (int[][])null;
                }
            }

            if (null == this.seenGroupAreas)
            {
                this.seenGroupAreas = new boolean[groupCount];
                for (int i = 0; i < this.seenGroupAreas.length; i++ )
                    this.seenGroupAreas[i] = false;
            }
        }


        // In isolated group mode, the header of each newly opening level is printed on its own
        // lines before the data row.
        if (!getExcludeGroupSections() && getIsolateGroupSections())
        {
            for (int i = 0; i < groupCount; i++)
            {
                IRCMGroup group = reportView.getGroupN(i);

                // need to get all the headers for all newly opening clauses                
                int openLevelCount = group.getOpenLevelCount();
                int openingLevelCount = group.getOpeningLevelCount();

                // Loops over the levels that open with this record. For example, open 1 and
                // opening 2 visit levels 1 and 2.
                for (int level = openLevelCount; level < openLevelCount + openingLevelCount; ++level)
                {
                    areaObject = group.getHeaderArea(level);

                    // emitFirst is true, so processArea ends the line after each section and
                    // leaves dataEmittedForRecord false, which the assert checks.
                    this.groupHeaderReorderingArrays[i] = processArea(this.groupHeaderReorderingArrays[i], areaObject, true, false);
                    CrystalAssert.ASSERT(!dataEmittedForRecord);
                }
                
                // Set for each group visited, marking that a column header row should come before
                // the next data row.
                this.columnHeaderRowRequired = true;    // a column header row is needed before the next data row
            }
        }
            
        
        // The header row leaves out report and page areas when those are isolated, because they
        // already sit on lines of their own.
        if (doHeader && columnHeaderRowRequired)
        {
            createColumnHeaders(reportView, !isolateReportSections, !getIsolatePageSections());
            columnHeaderRowRequired = false;
        }
        
        if (!getIsolateReportSections() && !getExcludeReportSections())
        {
            areaObject = reportView.getReportHeader();
            // emitFirst and generate are both false, so the report header's values join the
            // current data line.
            this.reportHeaderReorderingArrays = processArea(this.reportHeaderReorderingArrays, areaObject, false, false);
        }
        if (!getIsolatePageSections() && !getExcludePageSections())
        {
            areaObject = reportView.getPageHeader();
            this.pageHeaderReorderingArrays = processArea(this.pageHeaderReorderingArrays, areaObject, false, false);
        }

        // if we're separating GroupAreas, we've already done the group headers, no need to redo them
        if (!getIsolateGroupSections() && !getExcludeGroupSections())
        {
            for (int i = 0; i < groupCount; i++)
            {
                IRCMGroup group = reportView.getGroupN(i);

                // header of the innermost open clause
                int clause = group.getOpenLevelCount() + group.getOpeningLevelCount() - 1;
                areaObject = group.getHeaderArea(clause);

                // All levels of one group share this cached slot, so a reordering array computed
                // for one clause level is reused for the others.
                this.groupHeaderReorderingArrays[i] = processArea(this.groupHeaderReorderingArrays[i], areaObject, false, false);
            }
        }
        areaObject = reportView.getDetails();
        // The details values follow the headers on the same line.
        this.detailsReorderingArrays = processArea(this.detailsReorderingArrays, areaObject, false, false);

        // if we're separating GroupAreas, we'll wait and do the group areas below at the end
        if (!getIsolateGroupSections() && !getExcludeGroupSections())
        {
            // Footers run from the innermost group outward, mirroring the header order.
            for (int i = groupCount - 1; i >= 0; --i)
            {
                IRCMGroup group = reportView.getGroupN(i);
                int footerIndex = group.getOpenLevelCount() + group.getOpeningLevelCount() - 1;
                areaObject = group.getFooterArea(footerIndex);
                // Uses the same innermost-clause index as the headers above.
                this.groupFooterReorderingArrays[i] = processArea(this.groupFooterReorderingArrays[i], areaObject, false, false);
            }
        }

        if (!getIsolateReportSections() && !getExcludeReportSections())
        {
            areaObject = reportView.getReportFooter();
            this.reportFooterReorderingArrays = processArea(this.reportFooterReorderingArrays, areaObject, false, false);
        }
       
        if (!getIsolatePageSections() && !getExcludePageSections())
        {
            areaObject = reportView.getPageFooter();
            this.pageFooterReorderingArrays = processArea(this.pageFooterReorderingArrays, areaObject, false, false);
        }

        // if we're separating GroupAreas, just close all existing group areas from the bottom up at the end of the record
        if (getIsolateGroupSections() && !getExcludeGroupSections())
        {
            // Ends the data row first, so that the group footers below start on fresh lines.
            if (dataEmittedForRecord)
            {
                printStream.println();
                dataEmittedForRecord = false;
            }
            for (int i = groupCount - 1; i >= 0; --i)
            {
                IRCMGroup group = reportView.getGroupN(i);
                // gets the lowest level group number that needs to be output
                int footerIndex = group.getOpenLevelCount() + group.getOpeningLevelCount() - 1;
                // loop over the closing levels, and close the groups
                for(int j = footerIndex, closeIndex = footerIndex - group.getClosingLevelCount(); j > closeIndex; --j)
                {
                    // Closes levels from the innermost one down. For example, footerIndex 2 with
                    // closingLevelCount 2 visits levels 2 and 1.
                    areaObject = group.getFooterArea(j);
                    this.groupFooterReorderingArrays[i] = processArea(this.groupFooterReorderingArrays[i], areaObject, true, false);
                }
            }
        }
                

        // Isolated report and page footers are printed once, after the last record's data row has
        // been ended.
        if (reportView.isLastRecord())
        {
            if (getIsolateReportSections() && !getExcludeReportSections())
            {
                if (dataEmittedForRecord)
                {
                    dataEmittedForRecord = false;
                    printStream.println();
                }
                areaObject = reportView.getReportFooter();
                this.reportFooterReorderingArrays = processArea(this.reportFooterReorderingArrays, areaObject, true, false);
            }
            if (getIsolatePageSections() && !getExcludePageSections())
            {
                if (dataEmittedForRecord)
                {
                    dataEmittedForRecord = false;
                    printStream.println();
                }
                areaObject = reportView.getPageFooter();
                this.pageFooterReorderingArrays = processArea(this.pageFooterReorderingArrays, areaObject, true, false);
            }
        }

        // Ends the record's line only when something was written to it, so a record that printed
        // nothing adds no blank line.
        if (dataEmittedForRecord)
        {
            dataEmittedForRecord = false;
            printStream.println();
        }
        firstRecord = false;
    }
    
    /**
     * Prints every visible section of an area and returns the area's reordering arrays, allocating
     * them on first use. A null or hidden area returns the array unchanged, which may still be
     * null. With emitFirst set, each section that printed data ends its own line; with generate
     * set, object names are printed instead of values.
     */
    private int[][] processArea(int[][] reorderingArray, IRCMAreaObject areaObject, boolean emitFirst, boolean generate) throws CrystalException, IOException
    {
        if (null == areaObject || areaObject.hidden())
        {
            return reorderingArray;
        }
        int objectCount = areaObject.getContainedObjectCount();

        // The array has one slot per contained object, and slots that do not belong to a section
        // stay null.
        if (null == reorderingArray)
        {
            reorderingArray = new int[objectCount][];
            for(int i = 0; i < objectCount; i++)
            {
                reorderingArray[i] = null;
            }
        }
        // for each object in this area
        for (int i = 0; i < objectCount; i++)
        {
            IRCMContentObject containedObject = areaObject.getContainedObject(i);
            if (containedObject instanceof IRCMSectionObject)
            {
                IRCMSectionObject section = (IRCMSectionObject)containedObject;
                if (!section.hidden())
                {
                    if (!areaObject.hidden())
                    {
                        // Slot i matches contained object i, so the same section reuses its column
                        // order on later records.
                        int[] returnedReorderingArray = processSection(reorderingArray[i], section, generate);
                        // Only an empty slot is filled, so the first computed ordering for a
                        // position is kept from then on.
                        if(null == reorderingArray[i])
                        {
                            reorderingArray[i] = returnedReorderingArray;
                        }
                        // In isolated mode each section is printed as its own line.
                        if(emitFirst && dataEmittedForRecord)
                        {
                            printStream.println();
                            dataEmittedForRecord = false;
                        }
                    }
                }
            }
        }
        return reorderingArray;
    }

    /**
     * orderingCounter counts how many reordering arrays were computed, and requestCount counts
     * processSection calls.
     */
    private int orderingCounter = 0;
    private int requestCount = 0;

    
    /**
     * Chooses which objects become columns, both for report-definition visitors and for
     * content-model sections.
     */
    private static class TextualObjectFilter implements IObjectFilter 
    {
        /**
         * Allows both FieldObject and TextObject types and excludes all others.
         */
        public boolean include(ReportObject obj) 
        {            
            // Used by visitors through getFormatContentFilter.
            return ((obj instanceof FieldObject) || (obj instanceof TextObject));
        }

        /**
         * Include the object in our list if it is a field or text object.
         */
        private boolean includeRCMObject(IRCMContentObject obj) 
        {
            // blob fields are only included when they are barcodes
            if (obj instanceof IRCMBlobField)
            {
                return ((IRCMBlobField)obj).isBarcode();
                
            }
            
            // Field objects and text objects are the only other types accepted.
            return (obj instanceof IRCMFieldObject || obj instanceof IRCMTextObject);
        }
    }

    /**
     * Our filter for formatting types.  Allows all FieldObject and TextObject
     * types through and filters out everything else.
     * @return the format content filter
     */
    public IObjectFilter getFormatContentFilter() 
    {
        // Returns the single static filter instance shared by all modellers.
        return formatContentFilter;
    }

    /*
     * Visitor filter for formating types
     */
    private static final TextualObjectFilter formatContentFilter = new TextualObjectFilter();

    /**
     * Prints one section's textual objects in column order and returns its reordering array. The
     * array is computed on the first call and then reused, which assumes the section has the same
     * textual objects in the same order on every record.
     */
    private int[] processSection(int[] reorderingArray, IRCMSectionObject section, boolean generate) throws CrystalException, IOException
    {
        ++requestCount;        
        
        int containedObjectCount = section.getContainedObjectCount();
        // clear the section text objects list
        sectionTextualObjectsList.clear();
        // Keeps the objects in section order, so a reordering index refers to the same object on
        // each record.
        for (int i = 0; i < containedObjectCount; i++) 
        {
            IRCMContentObject containedObject = section.getContainedObject(i);
            
            if (formatContentFilter.includeRCMObject(containedObject))
            {                
                sectionTextualObjectsList.add(containedObject);
            }
        }
        // An array is computed only when none is cached, or when the cached one is empty, using
        // the section's minimum content size.
        if (null == reorderingArray || reorderingArray.length == 0)
        { 
            reorderingArray = fieldOrderingMethod.determineReorderingArray(this.sectionTextualObjectsList, section.getMinimumContentSize());
            orderingCounter++;
        }

        // we'll reuse the same ArrayList for each section, but a new array instance for the section contents.
        List textualObjects = sectionTextualObjectsList;

        // check if no objects need to be printed out
        if (null == reorderingArray || 0 == reorderingArray.length || 0 == textualObjects.size()) 
        {
            // Nothing is printed when the ordering or the textual list is empty, and the array is
            // still returned so it can be cached.
            return reorderingArray;
        }
        
        // check to see if we should process this section
        boolean shouldProcessSection = false;
        // getRespectConditionalSuppression returns true, so a section is processed when it is not
        // suppressed or when it has a suppression formula.
        if (getRespectConditionalSuppression())
        {
            shouldProcessSection = !section.suppressed() || section.hasSuppressionFormula(); // if not suppressed or has a suppression formula, process
        }
        else
        {
            shouldProcessSection = !section.suppressedByDesign();
        }
        
        
        // process each fieldObject
        for (int i = 0; i < textualObjects.size(); i++) 
        {                 
            // reorderingArray maps output position to list index. For example, with list [A, B, C]
            // and array {2, 0, 1}, the columns come out as C, A, B.
            IRCMContentObject newContentObject = (IRCMContentObject) textualObjects.get(reorderingArray[i]);
            CrystalAssert.ASSERT(newContentObject != null, "Sepv: How did we get a null object reference?");
            if (null != newContentObject && shouldProcessSection)
            {
                // A section suppressed by a formula still prints empty fields, one per object, so
                // the column count stays the same from row to row.
                this.processObject(newContentObject, i, generate, section.suppressed() && section.hasSuppressionFormula());
            }
        }    
        return reorderingArray;
    }
    
    /**
     * Prints one object as a field, or as an empty placeholder field, and sets
     * dataEmittedForRecord when something went onto the line. The position argument is not read.
     */
    private void processObject(IRCMObject content, int position, boolean generateHeaders, boolean checkSuppressed) throws CrystalException, IOException 
    {
        // only content objects are processed; objects of unhandled types emit nothing

        if (!(content instanceof IRCMContentObject)) 
        {
            return;
        }

        IRCMContentObject contentObject = (IRCMContentObject) content;

        // With conditional suppression respected, visibility follows suppressed() rather than
        // suppressedByDesign().
        boolean visible;
        if (getRespectConditionalSuppression())
        {
        	visible = !contentObject.suppressed();
        }
        else
        {
        	visible = !contentObject.suppressedByDesign();
        }

        boolean dataEmitted = false;
        if (!visible)
        {
            // A hidden object that has a suppression formula prints an empty field to keep its
            // column. A hidden object without a formula prints nothing, so it has no column at
            // all.
            if (contentObject.hasSuppressionFormula())
            {
                dataEmittedForRecord = true;
                printStream.printField(null);
            }
        }
        else
        {
            if (checkSuppressed)
            {
                // the section is conditionally suppressed: print an empty
                // delimited column so the column order is kept.
                dataEmittedForRecord = true;
                printStream.printField(null);
            }
            else
            {
                // Assumed true here, and cleared below for the branches that print nothing.
                dataEmitted = true;
                
                // In header mode the object name is printed as a delimited field in place of its
                // value.
                if(generateHeaders )
                {
                    String columnName = contentObject.getObjectName();
                    printStream.printDelimitedField(columnName);
                }
                // print the objects of different types
                else if (contentObject instanceof IRCMNumberField) 
                {
                    // The checks run in this fixed order, and the first matching field type
                    // decides how the value is formatted.
                    objectModeller.processNumericField(printStream, (IRCMNumberField) contentObject);
                } 
                else if (contentObject instanceof IRCMCurrencyField) 
                {
                    objectModeller.processCurrencyField(printStream, (IRCMCurrencyField) contentObject);
                } 
                else if (contentObject instanceof IRCMDateField) 
                {
                    objectModeller.processDateField(printStream, (IRCMDateField) contentObject);
                } 
                else if (contentObject instanceof IRCMTimeField) 
                {
                    objectModeller.processTimeField(printStream, (IRCMTimeField) contentObject);
                } 
                else if (contentObject instanceof IRCMDateTimeField) 
                {
                    objectModeller.processDateTimeField(printStream, (IRCMDateTimeField) contentObject);
                } 
                else if (contentObject instanceof IRCMInPlaceSubreport) 
                {
                    // Subreport objects lead to the empty method below, so nothing is printed for
                    // them, yet dataEmitted stays true.
                    processInPlaceSubreportObject((IRCMInPlaceSubreport) contentObject);
                } 
                else if (contentObject instanceof IRCMBooleanField) 
                {
                    objectModeller.processBooleanFieldObject(printStream, (IRCMBooleanField) contentObject);
                } 
                else if (contentObject instanceof IRCMStringField) 
                {
                    objectModeller.processStringFieldObject(printStream, (IRCMStringField) contentObject);
                } 
                else if (contentObject instanceof IRCMTextObject) 
                {
                    IRCMTextObject textObject = (IRCMTextObject) contentObject;
                    
                    // unsupported text objects are left out of the output
                    if (!textObject.isUnsupportedObject())
                        objectModeller.processTextObject(printStream, textObject);
                    else {
                        // otherwise, no value was output so set this to false.
                        dataEmitted = false;
                    }
                } 
                else if (contentObject instanceof IRCMBlobField) 
                {
                    // barcodes are printed as their text, other blobs as null
                    IRCMBlobField blobObject = (IRCMBlobField) contentObject;
                    // A barcode prints its barcode text; any other blob prints a null value.
                    if (!blobObject.isBarcode())                                        
                        objectModeller.processNullObject(printStream);
                    else
                        objectModeller.processStringObject(printStream, blobObject.getBarcodeText());
                }
                else 
                {
                    // Objects of unmatched types print nothing and leave the line state unchanged.
                    dataEmitted = false;
                }

                // Only set to true here; the flag is cleared by whoever ends the line.
                if (dataEmitted)
                    dataEmittedForRecord = true;
            }    
        }
    }        
         

    // subreports are not exported
    private void processInPlaceSubreportObject(IRCMSubreportObject ircmWithSubreport) throws CrystalException, IOException
    {
    }
    
    /**
     * Output settings, assigned in the constructor and the setters and read by initialize and the
     * getters below.
     */
    private String fieldDelimiter;
    private String fieldSeparator;
    private boolean filterNewlines;
    private AbstractFieldOrderingAlgorithm fieldOrderingMethod;
    private String characterEncoding;
    private boolean isolateReportSections;
    private boolean isolateGroupSections;
    private boolean excludeGroupSections;
    private boolean excludeReportSections;
    private boolean includeUTF8BOM;
    
    private boolean getIsolateGroupSections()
    {
        return isolateGroupSections;
    }

    /**
     * Fixed at false with no setter, so doHeader in modelRecord is false for every record.
     */
    private boolean getGenerateColumnHeaders()
    {
        return false;
    }

    private boolean getExcludeGroupSections()
    {
        return excludeGroupSections;
    }

    /**
     * Page sections are excluded under the same flag as report sections.
     */
    private boolean getExcludePageSections()
    {
        return excludeReportSections;
    }
    
    private boolean getExcludeReportSections()
    {
        return excludeReportSections;
    }

    /**
     * Page sections are isolated under the same flag as report sections.
     */
    private boolean getIsolatePageSections()
    {
        return isolateReportSections;
    }

    private boolean getIsolateReportSections()
    {
        return isolateReportSections;
    }

    /**
     * Fixed at true, so both suppression checks follow conditional suppression.
     */
    private boolean getRespectConditionalSuppression()
    {
        return true;
    }

    private boolean isIncludeUTF8BOM()
    {
        return includeUTF8BOM;
    }

    /**
     * @param fieldDelimiter The fieldDelimiter to set.
     */
    public void setFieldDelimiter(String fieldDelimiter)
    {
        // Read only by initialize, so it must be set before initialize runs.
        this.fieldDelimiter = fieldDelimiter;
    }
    
    /**
     * @param fieldSeparator The fieldSeparator to set.
     */
    public void setFieldSeparator(String fieldSeparator)
    {
        // Read only by initialize, so it must be set before initialize runs.
        this.fieldSeparator = fieldSeparator;
    }

    private boolean columnHeaderRowRequired;
    private boolean dataEmittedForRecord;

    /**
     * @param characterEncoding The characterEncoding to set.
     */
    public void setCharacterEncoding(String characterEncoding)
    {
        // Read by initialize both for the print stream and for the byte order mark check, which
        // accepts UTF8 or UTF-8 in any case.
        this.characterEncoding = characterEncoding;
    }

    /**
     * Emits the report and page sections on lines of their own.
     */
    public void setIsolateReportSections() {
        // One-way switch with no way to turn it back off.
        this.isolateReportSections = true;
    }

    public void setSeparateGroupSections() {
        // Turns on isolated group sections: opening headers and closing footers go on lines of
        // their own, and the per-record group values are left off the data row.
        this.isolateGroupSections = true;
    }

    /**
     * This method will exclude all group items from the output.
     */
    public void setExcludeGroupSections() {
        // One-way switch; once set, modelRecord never allocates or processes group arrays.
        this.excludeGroupSections = true;
    }
    
    public void setExcludeReportSections() {
        // Also excludes page sections, because getExcludePageSections reads this same flag.
        this.excludeReportSections = true;
    }
    
    public void setIncludeUTF8BOM(boolean includeInResults) 
    {
        // Has an effect only when the encoding is UTF8 or UTF-8 and the value is set before
        // initialize.
        this.includeUTF8BOM = includeInResults;
    }
}
