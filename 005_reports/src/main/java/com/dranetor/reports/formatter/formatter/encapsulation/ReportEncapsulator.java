/*
 * Writes a whole report to the output archive as a fixed sequence of records, built from the
 * Encapsulatable nodes added through addEncapsulater. writeReport first lets every node prepare
 * against one shared FormatterContext. Only then does it write the context's tables as a preamble.
 * Then come the main report's objects, totallers, sections, page setup, line and box objects, the
 * nodes themselves, formatted subreports and image blocks. Later stages read what the context
 * holds after preparation, so the order in writeReport must be kept.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.BoundsInfo;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.OutputSettings;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.ChartObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ChecksummedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutItemList;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BorderSettings;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SectionFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Public and non-final, with protected steps and overridable style hooks, so a subclass can change
 * parts of the output.
 */
public class ReportEncapsulator
{
    private static final Logger logger;
    /**
     * Read from the writer once in the constructor. It is the id of every record started through
     * writeHeader except the subreport block close.
     */
    protected int pageHeight;
    protected ReportDefinition report;
    protected ITslvOutputRecordArchive writer;
    /**
     * Nodes are kept in the order added, and prepare, encapsulate and the line and box passes all
     * walk them in that order.
     */
    protected List encapsulaters;
    /**
     * Shared by every stage. Its lookups (formula names, property keys, report objects, sections,
     * formatted subreports and owned images) supply the content of the preamble and the later
     * blocks.
     */
    protected FormatterContext context;
    private boolean isOpen;
    private boolean imageBlockOpen;
    
    /**
     * The defaults are set first and then overwritten. The context is built with the writer's page
     * height, so the writer must report that height before construction.
     */
    public ReportEncapsulator(final ReportDefinition report, final ITslvOutputRecordArchive writer) {
        this.pageHeight = 0;
        this.report = null;
        this.writer = null;
        this.encapsulaters = new ArrayList();
        this.context = null;
        this.isOpen = false;
        this.imageBlockOpen = false;
        this.report = report;
        this.writer = writer;
        this.pageHeight = writer.getPageHeight();
        this.context = new FormatterContext(this.pageHeight);
    }
    
    /**
     * Null nodes are dropped here, which is why the later loops only assert that each node is
     * non-null.
     */
    public void addEncapsulater(final Encapsulatable encapsulatable) {
        if (encapsulatable != null) {
            this.encapsulaters.add(encapsulatable);
        }
    }
    
    /**
     * These hooks feed the page setup block. By default both styles are 1, there is no border, and
     * the maximum width of 0 never widens the printable width.
     */
    public int getBorderStyle() {
        return 1;
    }
    
    public int getFillStyle() {
        return 1;
    }
    
    public boolean hasBorder() {
        return false;
    }
    
    public int getMaxWidth() {
        return 0;
    }
    
    /**
     * Writes nothing at all when no node was added. An ArchiveException from any stage is logged
     * and wrapped in EncapsulationException, while an EncapsulationException passes straight
     * through.
     */
    public void writeReport() throws EncapsulationException {
        try {
            if (this.encapsulaters.isEmpty()) {
                return;
            }
            // prepareAll must run first so that the context holds the names and keys that the
            // preamble and object blocks read.
            this.prepareAll();
            this.writePreamble();
            // Record 3 (version 1) carries a zero, the number of objects the context holds as
            // owned by the main report, and the report's object count.
            this.writeHeader(3, this.pageHeight, 1);
            this.writer.storeInt32(0);
            final int ownedCount = this.context.countObjectsOwnedBy(this.report);
            this.writer.storeInt32(ownedCount);
            final int objectCount = this.report.getObjectCount();
            this.writer.storeInt32(objectCount);
            this.writeEnd();
            this.writeReportObjects(this.report);
            this.writeTotallers();
            this.writeSections(this.report);
            this.writePageSetupBlock(this.report);
            // Line objects, then box objects, get their own passes ahead of encapsulateAll. Each
            // pass covers the top-level nodes and the items one level inside layout item lists.
            this.writeLineObjects(this.encapsulaters);
            this.writeBoxObjects(this.encapsulaters);
            this.encapsulateAll();
            // Records 10 and 4 are written empty, as markers between the node data and the
            // subreport blocks.
            this.writeHeader(10, this.pageHeight, 0);
            this.writeEnd();
            this.writeHeader(4, this.pageHeight, 0);
            this.writeEnd();
            this.writeFormattedSections();
            this.writeImageBlocks();
            // Record 0 is the last record written.
            this.writeHeader(0, this.pageHeight, 0);
            this.writeEnd();
        }
        catch (ArchiveException ex) {
            ReportEncapsulator.logger.error((Object)ex);
            throw new EncapsulationException(ex);
        }
    }
    
    protected void writeHeader(final int type, final int id, final int version) throws ArchiveException {
        this.writer.startRecord(type, id, version);
    }
    
    protected void writeEnd() throws ArchiveException {
        this.writer.endRecord();
    }
    
    /**
     * Hands the writer to each node in insertion order, after all the preceding blocks have been
     * written.
     */
    protected void encapsulateAll() throws EncapsulationException, ArchiveException {
        for (final Encapsulatable encapsulatable : (List<Encapsulatable>) this.encapsulaters) {
            CrystalAssert.check(encapsulatable != null);
            encapsulatable.encapsulate(this.context, this.writer);
        }
    }
    
    /**
     * Only gives each node the context; nothing is written to the archive here.
     */
    protected void prepareAll() throws EncapsulationException {
        for (final Encapsulatable encapsulatable : (List<Encapsulatable>) this.encapsulaters) {
            CrystalAssert.check(encapsulatable != null);
            encapsulatable.prepare(this.context);
        }
    }
    
    /**
     * Empty records 1 and 2 bracket the preamble, and the tables between them are written in this
     * fixed order from the prepared context.
     */
    protected void writePreamble() throws EncapsulationException, ArchiveException {
        this.writeHeader(1, this.pageHeight, 0);
        this.writeEnd();
        this.writePageSetup();
        this.writeDocumentInfo();
        this.writeStrings();
        this.writeParameterFields();
        this.writeGroupFields();
        this.writeSummaryFields();
        this.writeSpecialFields();
        this.writeTextFields();
        this.writeReportLinks();
        this.writeHeader(2, this.pageHeight, 0);
        this.writeEnd();
    }
    
    protected void writePageSetup() throws EncapsulationException, ArchiveException {
        this.writeHeader(82, this.pageHeight, 1);
        // flagSet is a constant, so the flag byte is always 0x1.
        final boolean flagSet = true;
        int flags = 0;
        if (flagSet) {
            flags |= 0x1;
        }
        this.writer.storeInt8u(flags);
        // A print filter value of 0 stores -1, a value of 1 stores -2, and any other value keeps
        // 100, stored as a signed 16-bit number.
        int filterValue = 100;
        switch (this.report.getPrintFilter().getValue()) {
            case 0: {
                filterValue = -1;
                break;
            }
            case 1: {
                filterValue = -2;
                break;
            }
        }
        this.writer.storeInt16s(filterValue);
        this.writeEnd();
    }
    
    protected void writeDocumentInfo() throws EncapsulationException, ArchiveException {
        this.writeHeader(81, this.pageHeight, 2);
        final OutputSettings outputSettings = this.report.getOutputSettings();
        final String printerName = outputSettings.getPrinterName();
        final String driverName = outputSettings.getDriverName();
        final String s = "";
        final int paperSize = outputSettings.getPaperSize().getValue();
        final int orientation = outputSettings.getOrientation();
        final int paperSource = outputSettings.getPaperSource();
        final int printQuality = outputSettings.getPrintQuality();
        // The driver name is stored before the printer name even though the printer name is read
        // first, then an empty string and four signed 16-bit values.
        this.writer.storeString(driverName);
        this.writer.storeString(printerName);
        this.writer.storeString(s);
        this.writer.storeInt16s(paperSize);
        this.writer.storeInt16s(orientation);
        this.writer.storeInt16s(paperSource);
        this.writer.storeInt16s(printQuality);
        this.writeEnd();
    }
    
    protected void writeStrings() throws EncapsulationException, ArchiveException {
        // Each formula name gets its own record 93 (version 1), and every name must be non-empty.
        final List formulaNames = this.context.getFormulaNames();
        CrystalAssert.check(formulaNames != null);
        for (final String s : (List<String>) formulaNames) {
            CrystalAssert.check(s != null && s.length() > 0);
            this.writeHeader(93, this.pageHeight, 1);
            this.writer.storeString(s);
            this.writeEnd();
        }
    }
    
    /**
     * This and the next three table writers each emit one entry per key the context returns, in
     * the set's iteration order, through a static writer in ReportEncapsulation.
     */
    protected void writeParameterFields() throws EncapsulationException, ArchiveException {
        final Set reportObjectPropKeys = this.context.getReportObjectPropKeys();
        CrystalAssert.check(reportObjectPropKeys != null);
        for (final ReportObjectProperties reportObjectProperties : (Set<ReportObjectProperties>) reportObjectPropKeys) {
            CrystalAssert.check(reportObjectProperties != null);
            ReportEncapsulation.writeFormulaField(reportObjectProperties, this.context, this.writer);
        }
    }
    
    protected void writeGroupFields() throws EncapsulationException, ArchiveException {
        final Set fontColourKeys = this.context.getFontColourKeys();
        CrystalAssert.check(fontColourKeys != null);
        for (final FontColourProperties fontColourProperties : (Set<FontColourProperties>) fontColourKeys) {
            CrystalAssert.check(fontColourProperties != null);
            ReportEncapsulation.writeFieldFormat(fontColourProperties, this.context, this.writer);
        }
    }
    
    protected void writeSummaryFields() throws EncapsulationException, ArchiveException {
        final Set fieldKeys = this.context.getFieldKeys();
        CrystalAssert.check(fieldKeys != null);
        for (final FieldProperties fieldProperties : (Set<FieldProperties>) fieldKeys) {
            CrystalAssert.check(fieldProperties != null);
            ReportEncapsulation.writeReport(fieldProperties, this.context, this.writer);
        }
    }
    
    protected void writeSpecialFields() throws EncapsulationException, ArchiveException {
        final Set adornmentKeys = this.context.getAdornmentKeys();
        CrystalAssert.check(adornmentKeys != null);
        for (final AdornmentProperties adornmentProperties : (Set<AdornmentProperties>) adornmentKeys) {
            CrystalAssert.check(adornmentProperties != null);
            ReportEncapsulation.writeGroup(adornmentProperties, this.context, this.writer);
        }
    }
    
    protected void writeTextFields() throws EncapsulationException, ArchiveException {
        final Set sectionPropKeys = this.context.getSectionPropKeys();
        CrystalAssert.check(sectionPropKeys != null);
        for (final SectionFormat sectionFormat : (Set<SectionFormat>) sectionPropKeys) {
            CrystalAssert.check(sectionFormat != null);
            ReportEncapsulation.writeTextValue(sectionFormat, this.context, this.writer);
        }
    }
    
    protected void writeReportLinks() throws EncapsulationException, ArchiveException {
        // Walks sharedElements by index. Each element must be a BorderSettings, or the cast throws
        // ClassCastException.
        for (int i = 0; i < this.context.sharedElements.size(); ++i) {
            ReportEncapsulation.writeSummary((BorderSettings)this.context.sharedElements.get(i), this.context, this.writer);
        }
    }
    
    protected void writePageSetupBlock(final ReportDefinition reportDefinition) throws EncapsulationException, ArchiveException {
        try {
            this.writeHeader(9, this.pageHeight, 2);
            final TwipSize pageSize = reportDefinition.getPageSize();
            final Margins printer = reportDefinition.getPrinter();
            // The printable size is the page size minus the printer margins: a 12240 by 15840 page
            // with 720 on every side gives 10800 by 14400.
            final TwipSize size = new TwipSize(pageSize.getWidth() - (printer.getLeft() + printer.getRight()), pageSize.getHeight() - (printer.getTop() + printer.getBottom()));
            final int printableWidth = size.getWidth();
            // The hook width minus the horizontal margins replaces the printable width only when
            // it is larger. With the default getMaxWidth of 0 it comes to 0 - 1440 in the example
            // above, so the printable width is kept.
            final int maxWidth = this.getMaxWidth() - (printer.getLeft() + printer.getRight());
            int width = printableWidth;
            if (maxWidth > printableWidth) {
                width = maxWidth;
            }
            new TwipSize(width, size.getHeight()).writeTo(this.writer);
            this.writer.storeInt32(printer.getLeft());
            this.writer.storeInt32(printer.getTop());
            this.writer.storeInt32(printer.getRight());
            this.writer.storeInt32(printer.getBottom());
            this.writer.storeInt32(this.getBorderStyle());
            this.writer.storeInt32(this.getFillStyle());
            // 0x2 marks a border, and 0x1 is added when the border and fill styles match. With the
            // default hooks hasBorder is false and the byte is 0; a subclass returning true with
            // both styles at 1 gives 0x3.
            int flags = 0;
            if (this.hasBorder()) {
                if (this.getBorderStyle() == this.getFillStyle()) {
                    flags |= 0x1;
                }
                flags |= 0x2;
            }
            int reservedFlags = 0;
            int reservedCount = 0;
            CrystalAssert.check(flags <= 255, "Failed Assert: flags is not of type int8u");
            this.writer.storeInt8u(flags);
            this.writer.storeInt32(this.context.countFormattedSubreports());
            // The unwidened printable size is stored again after the subreport count, even when
            // the width written above was widened.
            size.store(this.writer);
            this.writeEnd();
        }
        catch (ReportException ex) {
            ReportEncapsulator.logger.error((Object)ex);
            throw new EncapsulationException(ex);
        }
    }
    
    /**
     * Empty records 7 and 8 bracket the objects of the given definition. writeFormattedSections
     * also calls this once for each subreport block.
     */
    protected void writeReportObjects(final ReportDefinition reportDefinition) throws EncapsulationException, ArchiveException {
        this.writeHeader(7, this.pageHeight, 0);
        this.writeEnd();
        final Set reportObjectKeysOf = this.context.getReportObjectKeysOf(reportDefinition);
        if (reportObjectKeysOf != null) {
            for (final ReportObject2 reportObject2 : (Set<ReportObject2>) reportObjectKeysOf) {
                CrystalAssert.check(reportObject2 != null);
                ObjectEncapsulator.encapsulate(reportObject2, this.context, this.writer);
            }
        }
        else {
            // A missing object set fails the assertion and returns before record 8 is written.
            CrystalAssert.check(false, "reportObjects == null");
            return;
        }
        this.writeHeader(8, this.pageHeight, 0);
        this.writeEnd();
    }
    
    protected void writeTotallers() throws EncapsulationException, ArchiveException {
        // Records 74 and 75 bracket the context's group path keys, and each key writes itself.
        this.writeHeader(74, this.pageHeight, 0);
        this.writeEnd();
        final Set groupPathKeys = this.context.getGroupPathKeys();
        if (groupPathKeys != null) {
            for (final EncapsulatedValue encapsulatedValue : (Set<EncapsulatedValue>) groupPathKeys) {
                CrystalAssert.check(encapsulatedValue != null);
                encapsulatedValue.encapsulate(this.context, this.writer);
            }
        }
        else {
            CrystalAssert.check(false, "totallerNodeIDs == null");
            return;
        }
        this.writeHeader(75, this.pageHeight, 0);
        this.writeEnd();
    }
    
    protected void writeSections(final ReportDefinition reportDefinition) throws EncapsulationException, ArchiveException {
        // Records 89 and 90 bracket the sections of the given definition, each written by
        // SectionEncapsulator.
        this.writeHeader(89, this.pageHeight, 0);
        this.writeEnd();
        final Set sectionKeysOf = this.context.getSectionKeysOf(reportDefinition);
        if (sectionKeysOf != null) {
            for (final ObjectSource objectSource : (Set<ObjectSource>) sectionKeysOf) {
                CrystalAssert.check(objectSource != null);
                SectionEncapsulator.encapsulateSection(objectSource, this.context, this.writer);
            }
        }
        else {
            CrystalAssert.check(false, "sections == null");
            return;
        }
        this.writeHeader(90, this.pageHeight, 0);
        this.writeEnd();
    }
    
    private void writeLineObjects(final List list) throws EncapsulationException, ArchiveException {
        this.encapsulateMatching(list, FormattedLineObject.class);
    }
    
    private void writeBoxObjects(final List list) throws EncapsulationException, ArchiveException {
        this.encapsulateMatching(list, FormattedBoxObject.class);
    }
    
    // Encapsulates the nodes of the given class, including those nested one level inside layout item lists.
    private void encapsulateMatching(final List list, final Class cls) throws EncapsulationException, ArchiveException {
        for (final FormatNode formatNode : (List<FormatNode>) list) {
            if (cls.isInstance(formatNode)) {
                formatNode.encapsulate(this.context, this.writer);
            }
            else {
                if (!(formatNode instanceof LayoutItemList)) {
                    continue;
                }
                final LayoutItemList itemList = (LayoutItemList)formatNode;
                // Items inside a list are only tested against the class, so lists nested deeper
                // than one level are not searched.
                for (int count = itemList.getCount(), i = 0; i < count; ++i) {
                    final FormatNode item = itemList.getItem(i);
                    if (cls.isInstance(item)) {
                        // The context's output format is shifted by the item's span while the item
                        // writes, and the finally block restores it even if encapsulate throws.
                        // Example: a format of (1000, 500) with a span of (200, 0) gives (1200,
                        // 500) for that item.
                        final TwipSize outputFormat = this.context.getOutputFormat();
                        final ScreenPoint span = itemList.getSpan(item);
                        if (span.x != 0 || span.y != 0) {
                            this.context.setOutputFormat(new TwipSize(outputFormat.cx + span.x, outputFormat.cy + span.y));
                        }
                        try {
                            item.encapsulate(this.context, this.writer);
                        }
                        finally {
                            this.context.setOutputFormat(outputFormat);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Groups the formatted subreports into blocks by report definition, comparing references. Each
     * change closes the previous block with record 6 and opens record 5 holding the next block
     * number (from 1), the owned and total object counts, then that definition's report objects.
     * Subreports A, A, B give block 1 with sections 0 and 1 and block 2 with section 2. A, B, A
     * give three blocks, because only neighbours are compared.
     */
    protected void writeFormattedSections() throws EncapsulationException, ArchiveException {
        // Empty fields are not kept while the subreports are written, and the setting is set back
        // to true at the end.
        this.context.setKeepEmptyFields(false);
        ReportDefinition reportDefinition = null;
        int blockNumber = 1;
        final List formattedSubreports = this.context.getFormattedSubreports();
        for (int size = formattedSubreports.size(), i = 0; i < size; ++i) {
            final FormattedSubreportObject subreportObject = (FormattedSubreportObject)formattedSubreports.get(i);
            final ReportDefinition currentDefinition = subreportObject.getSubreportDefinition().getReportDefinition();
            if (currentDefinition != reportDefinition) {
                if (reportDefinition != null) {
                    this.writeHeader(6, this.context.getFormatId(), 0);
                    this.writeEnd();
                }
                reportDefinition = currentDefinition;
                this.writer.startRecord(5, this.context.getFormatId(), 1);
                this.writer.storeInt32(blockNumber++);
                final int ownedCount = this.context.countObjectsOwnedBy(reportDefinition);
                this.writer.storeInt32(ownedCount);
                final int objectCount = reportDefinition.getObjectCount();
                this.writer.storeInt32(objectCount);
                this.writeEnd();
                this.writeReportObjects(reportDefinition);
            }
            // The index passed is the position in the whole subreport list, not within its block.
            this.writeSectionObject(subreportObject, i);
        }
        // Closes the last block; with no subreports, no block records are written at all.
        if (reportDefinition != null) {
            this.writer.startRecord(6, this.context.getFormatId(), 0);
            this.writer.endRecord();
        }
        this.context.setKeepEmptyFields(true);
    }
    
    /**
     * Records 11 (with the index) and 12 bracket the subreport's content. When content exists, its
     * line and box objects are written first and then the content node itself; null content leaves
     * just the two markers.
     */
    private void writeSectionObject(final FormattedSubreportObject formattedSubreportObject, final int index) throws EncapsulationException, ArchiveException {
        this.writer.startRecord(11, this.context.getFormatId(), 1);
        this.writer.storeInt32(index);
        this.writer.endRecord();
        final FormatNode subreportContent = formattedSubreportObject.getSubreportContent();
        if (subreportContent != null) {
            final List<FormatNode> list = new ArrayList<FormatNode>();
            list.add(subreportContent);
            this.writeLineObjects(list);
            this.writeBoxObjects(list);
            subreportContent.encapsulate(this.context, this.writer);
        }
        this.writer.startRecord(12, this.context.getFormatId(), 0);
        this.writer.endRecord();
    }
    
    /**
     * Block 0 is always the main report. Each subreport definition then takes the next number
     * under the same neighbour-change rule as writeFormattedSections, so the numbers match the
     * subreport blocks written there.
     */
    protected void writeImageBlocks() throws EncapsulationException, ArchiveException {
        int blockNumber = 0;
        this.writeImageBlock(this.report, blockNumber);
        ReportDefinition reportDefinition = null;
        final Iterator<FormattedSubreportObject> iterator = this.context.getFormattedSubreports().iterator();
        while (iterator.hasNext()) {
            final ReportDefinition currentDefinition = iterator.next().getSubreportDefinition().getReportDefinition();
            if (currentDefinition != reportDefinition) {
                reportDefinition = currentDefinition;
                ++blockNumber;
                this.writeImageBlock(reportDefinition, blockNumber);
            }
        }
    }
    
    private void writeImageBlock(final ReportDefinition reportDefinition, final int i) throws EncapsulationException, ArchiveException {
        // The images are the objects the context holds as owned by this definition, and each must
        // be a ChecksummedObject.
        final List objectsOwnedBy = this.context.getObjectsOwnedBy(reportDefinition);
        if (ReportEncapsulator.logger.isDebugEnabled()) {
            ReportEncapsulator.logger.debug((Object)("Storing image block " + i + "(" + objectsOwnedBy.size() + " images)"));
        }
        int reserved = 0;
        this.writer.startRecord(70, this.context.getFormatId(), 1);
        this.writer.storeInt32(i);
        this.writer.endRecord();
        // Records 70 (with the block number) and 71 bracket the pictures. An image with zero width
        // or height is skipped, and the id is its position in the owned list, so ids can have
        // gaps: when image 1 is empty, images 0 and 2 are written.
        for (int size = objectsOwnedBy.size(), j = 0; j < size; ++j) {
            final ChecksummedObject checksummedObject = (ChecksummedObject)objectsOwnedBy.get(j);
            final TwipSize imageSize = checksummedObject.getSize();
            if (imageSize.getWidth() != 0) {
                if (imageSize.getHeight() != 0) {
                    int pictureFlags = 0;
                    this.imageBlockOpen = true;
                    this.writePictureBlock(checksummedObject, j);
                }
            }
        }
        this.writer.startRecord(71, this.context.getFormatId(), 0);
        this.writer.endRecord();
    }
    
    /**
     * Record 106 (version 4) holds the id followed by the checksum source bytes, or only the id
     * when there are none.
     */
    private void writeImageBytes(final ChecksummedObject checksummedObject, final int id) throws EncapsulationException, ArchiveException {
        this.writer.startRecord(106, this.context.getFormatId(), 4);
        this.writer.storeInt32(id);
        final byte[] checksumSource = checksummedObject.getChecksumSource();
        if (checksumSource != null) {
            this.writer.write(checksumSource);
        }
        this.writer.endRecord();
    }
    
    /**
     * Chart objects supply their content as the bytes. Any other object uses its bounds info bytes
     * when the bounds info has a source, and otherwise its own content. A null result leaves
     * record 72 holding just the id.
     */
    private void writePictureBlock(final ChecksummedObject checksummedObject, final int id) throws EncapsulationException, ArchiveException {
        this.writer.startRecord(72, this.context.getFormatId(), 4);
        this.writer.storeInt32(id);
        byte[] imageBytes = null;
        if (checksummedObject instanceof ChartObject) {
            imageBytes = ((ChartObject)checksummedObject).getContent();
        }
        else {
            final BoundsInfo boundsInfo = checksummedObject.getBoundsInfo();
            if (boundsInfo != null && boundsInfo.getSource() != null) {
                imageBytes = boundsInfo.getBytes();
            }
            else {
                imageBytes = checksummedObject.getContent();
            }
        }
        if (imageBytes != null) {
            this.writer.write(imageBytes);
        }
        this.writer.endRecord();
    }
    
    static {
        // Uses the same category as ObjectEncapsulator's logger.
        logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");
    }
}
