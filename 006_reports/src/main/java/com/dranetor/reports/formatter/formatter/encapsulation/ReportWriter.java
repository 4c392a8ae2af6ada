/*
 * Writes one page's formatted elements, and the report definitions they refer to, as tagged
 * records on an ITslvOutputRecordArchive. Callers add elements and then call writeReport.
 * writeReport first has every element prepare against a shared EncapsulationState. It then writes
 * the names, definitions, report objects, totallers and sections that the state returns, then line
 * objects, box objects and all elements. After that come subreport frames grouped by report
 * definition, with one image block for the main report and one per group. The state passes through
 * every element and encapsulator and supplies record ids, offsets and library indexes.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.Picture;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.PageSetup;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicObjectFormatter;
import com.jalrolor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SubreportDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.ReportDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ElementDefinition;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.jalrolor.reports.reportdefinition.ReportObjectProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Writes one page's encapsulated report as a sequence of tagged records through the ITslvOutputRecordArchive.
 * Each record is opened with beginRecord(tag, page or record id, level) and closed with
 * endRecord(), so every begin must be matched by exactly one end.
 */
public class ReportWriter
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");
    protected int pageNumber = 0;
    protected IReportDefinition reportDocument = null;
    protected ITslvOutputRecordArchive writer = null;
    protected List elements = new ArrayList();
    /**
     * This one state object is shared by prepare, every encapsulate call and the frame and image
     * loops, so its offset, top-level flag and collected sets carry over from one step to the
     * next.
     */
    protected EncapsulationState state = null;
    private boolean inBlock = false;
    private boolean hasImages = false;
    /**
     * These are cached Class objects for the line and box formatter types. class$ fills each one
     * on its first use in writeLineObjects or writeBoxObjects.
     */
    static Class class$com$dranetor$reports$formatter$formatter$objectformatter$FormattedLineObject;
    static Class class$com$dranetor$reports$formatter$formatter$objectformatter$FormattedBoxObject;

    public ReportWriter(IReportDefinition reporDocument, ITslvOutputRecordArchive writer)
    {
        this.reportDocument = reporDocument;
        this.writer = writer;
        // The page number is read once here. It is the record id for every top-level record, while
        // frame and image records use state.getRecordId() instead.
        this.pageNumber = writer.getPageNumber();
        this.state = new EncapsulationState(this.pageNumber);
    }

    public void addElement(EncapsulationElement element)
    {
        // Null elements are dropped. Otherwise insertion order is kept, and both prepareObjects
        // and writeObjects visit elements in that order.
        if (element != null) {
            this.elements.add(element);
        }
    }

    /**
     * Version, revision, isFlagged and getOffset only feed the document layout record. They are
     * overridable hooks, and with these defaults the compatibility byte is 0 and the width is
     * never widened.
     */
    public int getVersion()
    {
        return 1;
    }

    public int getRevision()
    {
        return 1;
    }

    public boolean isFlagged()
    {
        return false;
    }

    public int getOffset()
    {
        return 0;
    }

    public void writeReport()
        throws EncapsulationException
    {
        try {
            // With no elements, nothing at all is written, not even header or end records.
            if (this.elements.isEmpty()) {
                return;
            }
            // Preparation must come before the header, because the header reads sets and lists
            // from the state after every element has had its prepare call.
            prepareObjects();
            writeHeader();
            // The report record holds three int32 values: a constant 0, the main report's library
            // index from the state, and its report number.
            writeRecord(3, this.pageNumber, 1);

            this.writer.storeInt32(0);
            int libraryIndex = this.state.getLibraryIndex(this.reportDocument);
            this.writer.storeInt32(libraryIndex);

            int mainReportNum = this.reportDocument.getReportNumber();
            this.writer.storeInt32(mainReportNum);

            endRecord();
            writeReportObjects(this.reportDocument);
            writeTotallers();
            writeSections(this.reportDocument);
            writeDocumentLayout(this.reportDocument);

            // Lines go before boxes and both go before the general element pass. Each type is
            // searched in top-level objects and in the direct children of containers.
            writeLineObjects(this.elements);
            writeBoxObjects(this.elements);
            writeObjects();

            // Records 10 and 4 are written empty, each as a begin immediately followed by its end.
            writeRecord(10, this.pageNumber, 0);
            endRecord();
            writeRecord(4, this.pageNumber, 0);
            endRecord();

            writeFrames();
            writeImageBlocks();

            // Tag 0 with no payload ends the page's stream.
            writeRecord(0, this.pageNumber, 0);
            endRecord();
        } catch (ArchiveException se) {
            // Only archive failures are logged and wrapped here. EncapsulationException raised by
            // the steps above propagates unchanged.
            logger.error(se);
            throw new EncapsulationException(se);
        }
    }

    protected void writeRecord(int recordTag, int pageNum, int level)
        throws ArchiveException
    {
        // The level argument is passed through to the archive as given; callers use 0 for bracket
        // records and higher values for records carrying data.
        this.writer.startRecord(recordTag, pageNum, level);
    }

    protected void endRecord() throws ArchiveException {
        this.writer.endRecord();
    }

    protected void writeObjects()
        throws EncapsulationException, ArchiveException
    {
        for (Iterator iter = this.elements.iterator(); iter.hasNext(); ) {
            EncapsulationElement obj = (EncapsulationElement)iter.next();
            CrystalAssert.assertTrue(obj != null);
            // Every element writes itself with the shared state.
            obj.encapsulate(this.state, this.writer);
        }
    }

    protected void prepareObjects() throws EncapsulationException {
        for (Iterator iter = this.elements.iterator(); iter.hasNext(); ) {
            EncapsulationElement obj = (EncapsulationElement)iter.next();
            CrystalAssert.assertTrue(obj != null);
            obj.prepare(this.state);
        }
    }

    /**
     * Records 1 and 2 bracket the header. Inside it come format flags, summary, names, then
     * definitions in a fixed order: groups, fields, texts, graphics, subreports, and finally
     * element definitions.
     */
    protected void writeHeader() throws EncapsulationException, ArchiveException {
        writeRecord(1, this.pageNumber, 0);
        endRecord();
        writeFormatFlags();
        writeSummary();

        writeNames();
        writeGroups();
        writeFields();
        writeTexts();
        writeGraphics();
        writeSubreports();
        writeAllElements();

        writeRecord(2, this.pageNumber, 0);
        endRecord();
    }

    protected void writeFormatFlags() throws EncapsulationException, ArchiveException {
        writeRecord(82, this.pageNumber, 1);
        int flags = 0;
        // The condition is constant, so the stored flag byte is always 1.
        if (true)
        {
            flags |= 1;
        }
        this.writer.storeInt8u(flags);

        int cropEnd = 100;
        // Zoom type 0 stores -1 and zoom type 1 stores -2. Any other zoom type keeps the default
        // of 100.
        switch (this.reportDocument.getDisplaySettings().getZoomType()) {
        case 0:
            cropEnd = -1;
            break;
        case 1:
            cropEnd = -2;
        }
        this.writer.storeInt16s(cropEnd);
        endRecord();
    }

    protected void writeSummary() throws EncapsulationException, ArchiveException {
        writeRecord(81, this.pageNumber, 2);
        PageSetup pageSetup = this.reportDocument.getPageSetup();
        String jobAuthor = pageSetup.getJobAuthor();
        String jobTitle = pageSetup.getJobTitle();
        String comment = "";

        // Paper kind maps to 1 for predefined, 2 for custom, and 0 for anything else, including
        // null.
        int paperSize = toEnumCode(pageSetup);

        int leftMargin = pageSetup.getLeftMargin();
        int rightMargin = pageSetup.getRightMargin();
        int topMargin = pageSetup.getTopMargin();

        // Field order in the record is title, author, an always-empty comment, paper code, then
        // left, right and top margins.
        this.writer.storeString(jobTitle);
        this.writer.storeString(jobAuthor);
        this.writer.storeString(comment);
        this.writer.storeInt16s(paperSize);
        this.writer.storeInt16s(leftMargin);
        this.writer.storeInt16s(rightMargin);
        this.writer.storeInt16s(topMargin);
        endRecord();
    }

    private static int toEnumCode(PageSetup ps) {
        com.dranetor.reports.common.page.PaperKind kind = ps.getPaperKind();
        int paperSize;
        if (kind == com.dranetor.reports.common.page.PaperKind.predefined) {
            paperSize = 1;
        } else {
            if (kind == com.dranetor.reports.common.page.PaperKind.custom) {
                paperSize = 2;
            } else
                paperSize = 0;
        }
        return paperSize;
    }

    protected void writeNames() throws EncapsulationException, ArchiveException {
        List names = this.state.getNames();
        CrystalAssert.assertTrue(names != null);
        for (Iterator iter = names.iterator(); iter.hasNext(); ) {
            String name = (String)iter.next();
            // Every name must be non-empty. Each one gets its own tag 93 record.
            CrystalAssert.assertTrue((name != null) && (name.length() > 0));
            writeRecord(93, this.pageNumber, 1);
            this.writer.storeString(name);
            endRecord();
        }
    }

    /**
     * This and the next four writers share one pattern: fetch a set from the state, assert that it
     * and each entry are non-null, and hand each entry to DefinitionEncapsulator in the set's
     * iteration order.
     */
    protected void writeGroups() throws EncapsulationException, ArchiveException {
        Set groups = this.state.getGroups();
        CrystalAssert.assertTrue(groups != null);
        for (Iterator iter = groups.iterator(); iter.hasNext(); ) {
            ReportObjectProperties group = (ReportObjectProperties)iter.next();
            CrystalAssert.assertTrue(group != null);
            DefinitionEncapsulator.encapsulate(group, this.state, this.writer);
        }
    }

    protected void writeFields() throws EncapsulationException, ArchiveException {
        Set fields = this.state.getFields();
        CrystalAssert.assertTrue(fields != null);
        for (Iterator iter = fields.iterator(); iter.hasNext(); ) {
            FontColourProperties field = (FontColourProperties)iter.next();
            CrystalAssert.assertTrue(field != null);
            DefinitionEncapsulator.encapsulate(field, this.state, this.writer);
        }
    }

    protected void writeTexts() throws EncapsulationException, ArchiveException {
        Set texts = this.state.getTexts();
        CrystalAssert.assertTrue(texts != null);
        for (Iterator iter = texts.iterator(); iter.hasNext(); ) {
            FieldProperties text = (FieldProperties)iter.next();
            CrystalAssert.assertTrue(text != null);
            DefinitionEncapsulator.encapsulate(text, this.state, this.writer);
        }
    }

    protected void writeGraphics() throws EncapsulationException, ArchiveException {
        Set graphics = this.state.getGraphics();
        CrystalAssert.assertTrue(graphics != null);
        for (Iterator iter = graphics.iterator(); iter.hasNext(); ) {
            AdornmentProperties graphic = (AdornmentProperties)iter.next();
            CrystalAssert.assertTrue(graphic != null);
            DefinitionEncapsulator.encapsulate(graphic, this.state, this.writer);
        }
    }

    protected void writeSubreports() throws EncapsulationException, ArchiveException {
        Set subreport = this.state.getSubreports();
        CrystalAssert.assertTrue(subreport != null);
        for (Iterator iter = subreport.iterator(); iter.hasNext(); ) {
            SubreportDefinition subreportObj = (SubreportDefinition)iter.next();
            CrystalAssert.assertTrue(subreportObj != null);
            DefinitionEncapsulator.encapsulate(subreportObj, this.state, this.writer);
        }
    }

    protected void writeAllElements()
        throws EncapsulationException, ArchiveException
    {
        // This walks the state's elementDefinitions list by index, so definitions are written in
        // list order.
        for (int ii = 0; ii < this.state.elementDefinitions.size(); ii++)
            DefinitionEncapsulator.encapsulate((ElementDefinition)this.state.elementDefinitions.get(ii), this.state, this.writer);
    }

    protected void writeDocumentLayout(IReportDefinition propDoc)
        throws EncapsulationException, ArchiveException
    {
        try
        {
            writeRecord(9, this.pageNumber, 2);

            TwipSize psize = propDoc.getPageSize();
            Margins margins = propDoc.getMargins();

            // The printable area is the page size minus both margins on each axis. For example, a
            // 12240 by 15840 page with 720 margins gives 10800 by 14400.
            TwipSize areaSize = new TwipSize(psize.getWidth() - (margins.getLeft() + margins.getRight()), psize.getHeight() - (margins.getTop() + margins.getBottom()));

            int pageWidth = areaSize.getWidth();

            // With the default getOffset of 0 and 720 margins this is -1440, so the width stays
            // 10800. An override returning 13000 would give 11560, which widens the stored size.
            int offset = getOffset() - (margins.getLeft() + margins.getRight());

            if (offset > pageWidth) {
                pageWidth = offset;
            }

            TwipSize size = new TwipSize(pageWidth, areaSize.getHeight());
            // The possibly widened size goes first. The unwidened area size is written again at
            // the end of the record.
            size.store(this.writer);

            this.writer.storeInt32(margins.getLeft());
            this.writer.storeInt32(margins.getTop());
            this.writer.storeInt32(margins.getRight());
            this.writer.storeInt32(margins.getBottom());

            this.writer.storeInt32(getVersion());
            this.writer.storeInt32(getRevision());

            // If isFlagged is true, bit 2 is set. Bit 1 is added only when version equals
            // revision, so the value is at most 3.
            int compat = 0;
            if (isFlagged()) {
                if (getVersion() == getRevision()) {
                    compat |= 1;
                }

                compat |= 2;
            }

            int revision = 0;
            int unused = 0;
            CrystalAssert.assertTrue(compat <= 255, "Failed Assert: flags is not of type int8u");
            this.writer.storeInt8u(compat);
            // The state's item count, taken after every element has been prepared, is written just
            // before the closing area size.
            this.writer.storeInt32(this.state.getItemCount());

            areaSize.store(this.writer);
            endRecord();
        }
        catch (ReportException re)
        {
            logger.error(re);
            throw new EncapsulationException(re);
        }
    }

    protected void writeReportObjects(IReportDefinition doc)
        throws EncapsulationException, ArchiveException
    {
        // Records 7 and 8 bracket the report objects of the given definition. The same method
        // serves the main report and each frame group.
        writeRecord(7, this.pageNumber, 0);
        endRecord();

        Set reportObject_list = this.state.getReportObjects(doc);

        if (reportObject_list == null)
        {
            CrystalAssert.assertTrue(false, "reportObjects == null");
            return;
        }

        for (Iterator iter = reportObject_list.iterator(); iter.hasNext(); ) {
            ReportObject obj = (ReportObject)iter.next();
            CrystalAssert.assertTrue(obj != null);
            // ReportObjectEncapsulator writes each report object the state holds for this
            // definition, in set order.
            ReportObjectEncapsulator.encapsulate(obj, this.state, this.writer);
        }

        writeRecord(8, this.pageNumber, 0);
        endRecord();
    }

    protected void writeTotallers()
        throws EncapsulationException, ArchiveException
    {
        // Records 74 and 75 bracket the totaller nodes collected in the state. Each node writes
        // itself.
        writeRecord(74, this.pageNumber, 0);
        endRecord();

        Set totallerNodes = this.state.getTotallerNodes();

        if (totallerNodes == null)
        {
            CrystalAssert.assertTrue(false, "totallerNodeIDs == null");
            return;
        }

        for (Iterator iter = totallerNodes.iterator(); iter.hasNext(); ) {
            TotallerNode totallerNode = (TotallerNode)iter.next();
            CrystalAssert.assertTrue(totallerNode != null);
            totallerNode.encapsulate(this.state, this.writer);
        }

        writeRecord(75, this.pageNumber, 0);
        endRecord();
    }

    protected void writeSections(IReportDefinition propDoc)
        throws EncapsulationException, ArchiveException
    {
        // Records 89 and 90 bracket the sections the state holds for the given definition.
        writeRecord(89, this.pageNumber, 0);
        endRecord();

        Set sections = this.state.getSections(propDoc);

        if (sections == null) {
            CrystalAssert.assertTrue(false, "sections == null");
            return;
        }

        for (Iterator iter = sections.iterator(); iter.hasNext(); ) {
            Section section = (Section)iter.next();
            CrystalAssert.assertTrue(section != null);
            SectionEncapsulator.encapsulate(section, this.state, this.writer);
        }

        writeRecord(90, this.pageNumber, 0);
        endRecord();
    }

    private void writeLineObjects(List pageObjects)
        throws EncapsulationException, ArchiveException
    {
        writeObjectsOf(pageObjects, class$com$dranetor$reports$formatter$formatter$objectformatter$FormattedLineObject == null ? (class$com$dranetor$reports$formatter$formatter$objectformatter$FormattedLineObject = class$("com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject")) : class$com$dranetor$reports$formatter$formatter$objectformatter$FormattedLineObject);
    }

    private void writeBoxObjects(List pageObjects)
        throws EncapsulationException, ArchiveException
    {
        writeObjectsOf(pageObjects, class$com$dranetor$reports$formatter$formatter$objectformatter$FormattedBoxObject == null ? (class$com$dranetor$reports$formatter$formatter$objectformatter$FormattedBoxObject = class$("com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject")) : class$com$dranetor$reports$formatter$formatter$objectformatter$FormattedBoxObject);
    }

    /**
     * A top-level object of the requested type is written directly. A container's direct children
     * of that type are written with the offset shifted, and deeper nesting is not searched. All
     * other objects are skipped here.
     */
    private void writeObjectsOf(List pageObjects, Class objectType)
        throws EncapsulationException, ArchiveException
    {
        Iterator iter = pageObjects.iterator();
        while (iter.hasNext()) {
            FormattedObject obj = (FormattedObject)iter.next();
            if (objectType.isInstance(obj)) {
                obj.encapsulate(this.state, this.writer);
            }
            else if ((obj instanceof FormattedContainer))
            {
                FormattedContainer container = (FormattedContainer)obj;
                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    FormattedObject containedObj = container.getChild(i);
                    if (objectType.isInstance(containedObj)) {
                        // shift the offset by the child's position in its container while it is written
                        TwipSize originalOffset = this.state.getOffset();
                        TwipPoint fmtState = container.getChildOffset(containedObj);
                        // A zero child offset leaves the state untouched. Otherwise, for example,
                        // a state offset of (100,200) and a child at (50,0) give (150,200) for the
                        // write.
                        if ((fmtState.x != 0) || (fmtState.y != 0)) {
                            this.state.setOffset(new TwipSize(originalOffset.cx + fmtState.x,
                                originalOffset.cy + fmtState.y));
                        }
                        try
                        {
                            containedObj.encapsulate(this.state, this.writer);
                        }
                        finally {
                            // The offset is restored even if the write throws, so later objects
                            // never inherit a child's shift.
                            this.state.setOffset(originalOffset);
                        }
                    }
                }
            }
        }
    }

    protected void writeFrames()
        throws EncapsulationException, ArchiveException
    {
        // Frames are written with the state marked as not top level. The flag is set back to true
        // after the loop.
        this.state.setTopLevel(false);
        IReportDefinition previousDocument = null;
        int frameNumber = 1;

        List list = this.state.getFrames();
        int listCount = list.size();

        for (int i = 0; i < listCount; i++) {
            FormattedSubreportObject frame = (FormattedSubreportObject)list
                .get(i);

            IReportDefinition doc = frame.getDefinition()
                .getReportDocument();

            // Groups form on runs of consecutive frames that share the same definition instance.
            // For frames from A, A, B the output is: group 1 with A's report objects and frames 0
            // and 1, record 6, then group 2 with B's report objects and frame 2.
            if (doc != previousDocument) {
                if (previousDocument != null) {
                    writeRecord(6, this.state.getRecordId(), 0);
                    endRecord();
                }

                previousDocument = doc;
                // The group opener carries the running group number (1, 2, ...), the definition's
                // library index and its report number, in the same layout as the main report
                // record.
                this.writer.startRecord(5, this.state.getRecordId(), 1);
                this.writer.storeInt32(frameNumber++);

                int libIndex = this.state.getLibraryIndex(previousDocument);
                this.writer.storeInt32(libIndex);

                int mainReportNum = previousDocument.getReportNumber();
                this.writer.storeInt32(mainReportNum);

                endRecord();

                writeReportObjects(previousDocument);
            }

            writeFrame(frame, i);
        }

        // The last group is closed here, because the loop only closes a group when the next one
        // starts.
        if (previousDocument != null) {
            this.writer.startRecord(6, this.state.getRecordId(), 0);
            this.writer.endRecord();
        }

        this.state.setTopLevel(true);
    }

    private void writeFrame(FormattedSubreportObject frame, int i)
        throws EncapsulationException, ArchiveException
    {
        // Frame records 11 and 12 bracket a frame. Record 11 stores the frame's position in the
        // whole frames list, not its position within its group.
        this.writer.startRecord(11, this.state.getRecordId(), 1);

        this.writer.storeInt32(i);
        this.writer.endRecord();

        FormattedObject msg = frame.getContent();

        // A frame with no content writes only its bracket records. Otherwise the content is
        // wrapped in a one-item list so that its lines, then its boxes, then the content itself
        // are written.
        if (msg != null) {
            List pageObjects = new ArrayList();
            pageObjects.add(msg);
            writeLineObjects(pageObjects);
            writeBoxObjects(pageObjects);
            msg.encapsulate(this.state, this.writer);
        }

        this.writer.startRecord(12, this.state.getRecordId(), 0);

        this.writer.endRecord();
    }

    protected void writeImageBlocks()
        throws EncapsulationException, ArchiveException
    {
        int blockIdx = 0;

        // Block 0 always belongs to the main report. Further blocks follow the same
        // consecutive-definition rule as writeFrames, so frames from A, A, B give blocks 1 and 2.
        writeImageBlock(this.reportDocument, blockIdx);

        ReportDefinition previousDocument = null;
        List list = this.state.getFrames();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            FormattedSubreportObject frame = (FormattedSubreportObject)iter.next();

            ReportDefinition doc = frame.getDefinition()
                .getReportDocument();

            if (doc != previousDocument) {
                previousDocument = doc;
                blockIdx++;
                writeImageBlock(doc, blockIdx);
            }
        }
    }

    private void writeImageBlock(IReportDefinition doc, int blockIdx)
        throws EncapsulationException, ArchiveException
    {
        // When debug logging is on, the log line shows the block index and how many image
        // formatters the state holds for this definition.
        List imageFormatters = this.state.getImageFormatters(doc);

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("Storing image block ").append(blockIdx).append("(")
                .append(imageFormatters.size())
                .append(" images)").toString());
        }

        // Records 70 and 71 bracket a block. Record 70 stores only the block index.
        this.writer.startRecord(70, this.state.getRecordId(), 1);

        this.writer.storeInt32(blockIdx);
        this.writer.endRecord();

        int imageCount = imageFormatters.size();
        for (int i = 0; i < imageCount; i++) {
            GraphicObjectFormatter formatter = (GraphicObjectFormatter)imageFormatters.get(i);

            TwipSize imageSize = formatter.getImageSize();

            // Images with zero width or height are skipped, but the index still counts every
            // formatter. With sizes good, empty, good, references 0 and 2 are written.
            if ((imageSize.getWidth() == 0) || (imageSize.getHeight() == 0))
            {
                continue;
            }

            this.hasImages = true;
            writeImageRef(formatter, i);
        }

        this.writer.startRecord(71, this.state.getRecordId(), 0);
        this.writer.endRecord();
    }

    private void writeImageData(GraphicObjectFormatter formatter, int index)
        throws EncapsulationException, ArchiveException
    {
        // The record always holds the index. The raw data block follows only when the formatter
        // returns data, otherwise the record ends after the index.
        this.writer.startRecord(106, this.state.getRecordId(), 4);
        this.writer.storeInt32(index);

        byte[] content = formatter.getImageData();
        if (null != content) {
            this.writer.storeBlock(content);
        }

        this.writer.endRecord();
    }

    private void writeImageBytes(GraphicObjectFormatter formatter, int index)
        throws EncapsulationException, ArchiveException
    {
        this.writer.startRecord(72, this.state.getRecordId(), 4);
        this.writer.storeInt32(index);

        byte[] content = null;
        Picture image = formatter.getPicture();
        // The picture's own bytes are preferred. The formatter's source bytes are the fallback
        // when there is no picture or it returns no bytes.
        if (null != image) {
            content = image.getBytes();
        }

        if (null == content)
        {
            content = formatter.getSourceBytes();
        }

        if (null != content) {
            this.writer.storeBlock(content);
        }

        this.writer.endRecord();
    }

    private void writeImageRef(GraphicObjectFormatter formatter, int index)
        throws EncapsulationException, ArchiveException
    {
        // An image reference record holds the index and, when a picture exists and encodes to
        // non-null bytes, the encoded picture as a block.
        this.writer.startRecord(77, this.state.getRecordId(), 4);
        this.writer.storeInt32(index);

        byte[] imageLocation = null;
        Object data = null;
        Picture image = formatter.getPicture();
        if (null != image) {
            imageLocation = image.encode(null, null);
        }

        if (null != imageLocation)
        {
            this.writer.storeBlock(imageLocation);
        }

        this.writer.endRecord();
    }

    private void writeImageThumbnail(GraphicObjectFormatter formatter, int index)
        throws EncapsulationException, ArchiveException
    {
        this.writer.startRecord(73, this.state.getRecordId(), 4);
        this.writer.storeInt32(index);

        byte[] content = null;
        Picture image = formatter.getPicture();
        if (null != image) {
            // The thumbnail is the picture re-encoded with a quality argument of 75. The record
            // ends after the index if there is no picture or the encoding returns null.
            content = image.encodeWithQuality(null, 75);
        }

        if (null != content) {
            this.writer.storeBlock(content);
        }

        this.writer.endRecord();
    }

    // resolves the classes cached in the static Class fields above
    static Class class$(String x0)
    {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
            // A missing class becomes NoClassDefFoundError, an Error, so the callers that cache
            // the result need not declare a checked exception.
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
