/*
 * Writes a single report object to the output archive as records whose layout depends on the
 * object's runtime type. encapsulate tests the types in a fixed order and hands the object to one
 * private writer. Each writer opens a record with startRecord, writes the shared bounds block
 * through writeObjectBounds, adds its type-specific fields and closes with endRecord. Apart from
 * the logger nothing is kept between calls, so each record's fields must come between its
 * startRecord and its endRecord.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatObject;
import com.dranetor.reports.formatter.formatter.objectformatter.TextObjectFormatter;
import com.dranetor.reports.reportdefinition.BlobFieldDefinition;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabLayout;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.PictureObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject;

import org.apache.log4j.Logger;

/**
 * Holds only static members; callers use encapsulate and the other methods are its helpers.
 */
class ObjectEncapsulator
{
    private static final Logger logger;
    
    /**
     * The types are tested in the written order and the first match wins, so an object that is an
     * instance of several of them goes to the earliest branch. An object matching none of them
     * throws IllegalArgumentException before any record is started.
     */
    static void encapsulate(final ReportObject2 reportObject2, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        if (reportObject2 instanceof TextObject) {
            encapsulateTextObject((TextObject)reportObject2, formatterContext, reportEventListener);
        }
        else if (reportObject2 instanceof BlobFieldDefinition) {
            encapsulateLabelObject((BlobFieldDefinition)reportObject2, formatterContext, reportEventListener);
        }
        else if (reportObject2 instanceof BoxElement) {
            encapsulateLineObject((BoxElement)reportObject2, formatterContext, reportEventListener);
        }
        else if (reportObject2 instanceof GraphObject) {
            encapsulateBorderObject((GraphObject)reportObject2, formatterContext, reportEventListener);
        }
        else if (reportObject2 instanceof LayoutElement) {
            encapsulateFieldObject((LayoutElement)reportObject2, formatterContext, reportEventListener);
        }
        else if (reportObject2 instanceof LineObject) {
            encapsulateBoxObject((LineObject)reportObject2, formatterContext, reportEventListener);
        }
        else if (reportObject2 instanceof PictureObject) {
            encapsulateSubreportObject((PictureObject)reportObject2, formatterContext, reportEventListener);
        }
        else if (reportObject2 instanceof SubreportObject) {
            encapsulateChartObject((SubreportObject)reportObject2, formatterContext, reportEventListener);
        }
        else {
            if (!(reportObject2 instanceof GridSection)) {
                throw new IllegalArgumentException("Failed to makeEncapsulater");
            }
            encapsulateGridObject((GridSection)reportObject2, formatterContext, reportEventListener);
        }
    }
    
    // Negative tops are clamped to zero and the height is shortened by the clipped part.
    private static void writeObjectBounds(final ReportObject2 reportObject2, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        // The stored order is left, top, width, height, then the margins built from the anchor, so
        // width comes before height.
        int top = reportObject2.getTop();
        if (top < 0) {
            top = 0;
        }
        reportEventListener.storeInt32(reportObject2.getLeft());
        reportEventListener.storeInt32(top);
        final int sizeHeight = reportObject2.getSizeHeight();
        // Example: a top of -30 with size height 100 stores top 0 and height 70; a top of -150
        // gives -50, which the next check raises to 0.
        int height = reportObject2.getTop() >= 0 ? sizeHeight : sizeHeight + reportObject2.getTop();
        if (height < 0) {
            height = 0;
        }
        reportEventListener.storeInt32(reportObject2.getWidth());
        reportEventListener.storeInt32(height);
        // A ReportException from building or writing the margins is logged and rethrown as
        // EncapsulationException.
        try {
            Margins.from(reportObject2.getAnchor()).writeTo(reportEventListener);
        }
        catch (ReportException ex) {
            ObjectEncapsulator.logger.error((Object)ex);
            throw new EncapsulationException(ex);
        }
    }
    
    /**
     * Has two layouts. With an active layout the object gets one record 27 with bounds and type
     * name. Otherwise record 28 carries the same fields, the formatter appends its encoded
     * characters and an empty record 29 follows. Both layouts use the literal 1360 as the record
     * id instead of the context's format id.
     */
    private static void encapsulateTextObject(final TextObject textObject, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        final int objectType = 1360;
        if (textObject.hasActiveLayout()) {
            reportEventListener.startRecord(27, objectType, 2);
            writeObjectBounds(textObject, formatterContext, reportEventListener);
            reportEventListener.storeString("");
            reportEventListener.write(textObject.getTypeName());
            reportEventListener.endRecord();
        }
        else {
            // The formatted counterpart must already be registered in the context; a missing entry
            // throws EncapsulationException before any record is started.
            final FormatObject reportObjectFormat = formatterContext.getReportObjectFormat(textObject);
            if (reportObjectFormat == null) {
                throw new EncapsulationException(FormatterResources.getFactory(), "FormattedTextObjectMissing");
            }
            CrystalAssert.check(reportObjectFormat instanceof TextObjectFormatter, "formattedReportObject not an instance of FormattedTextObject");
            final TextObjectFormatter textObjectFormatter = (TextObjectFormatter)reportObjectFormat;
            reportEventListener.startRecord(28, objectType, 2);
            writeObjectBounds(textObject, formatterContext, reportEventListener);
            reportEventListener.storeString("");
            reportEventListener.write(textObject.getTypeName());
            reportEventListener.endRecord();
            // Runs after record 28 is ended, so the character data sits between records 28 and 29.
            textObjectFormatter.encodeCharacters(formatterContext, reportEventListener);
            reportEventListener.startRecord(29, objectType, 0);
            reportEventListener.endRecord();
        }
    }
    
    /**
     * Record 41 uses the context's format id, and every string in it, the type name included, goes
     * through storeString.
     */
    private static void encapsulateLabelObject(final BlobFieldDefinition blobFieldDefinition, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        reportEventListener.startRecord(41, formatterContext.getFormatId(), 2);
        writeObjectBounds(blobFieldDefinition, formatterContext, reportEventListener);
        reportEventListener.storeString(blobFieldDefinition.getFieldDefinition().getText());
        reportEventListener.storeString("");
        reportEventListener.storeString(blobFieldDefinition.getTypeName());
        reportEventListener.endRecord();
    }
    
    private static void encapsulateLineObject(final BoxElement boxElement, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        reportEventListener.startRecord(44, formatterContext.getFormatId(), 2);
        writeObjectBounds(boxElement, formatterContext, reportEventListener);
        // Only bit 0x1 is ever set here, and only when getLineBorder returns true.
        int flags = 0;
        if (boxElement.getLineBorder()) {
            flags |= 0x1;
        }
        reportEventListener.storeInt8u(flags);
        reportEventListener.storeString(boxElement.getTypeName());
        reportEventListener.endRecord();
    }
    
    private static void encapsulateBorderObject(final GraphObject graphObject, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        reportEventListener.startRecord(40, formatterContext.getFormatId(), 2);
        writeObjectBounds(graphObject, formatterContext, reportEventListener);
        byte flags = 0;
        // Style values 0 to 3 each set one distinct bit (0 gives 0x4, 1 gives 0x1, 2 gives 0x2, 3
        // gives 0x8); any other value leaves the byte at 0.
        switch (graphObject.getStyle().getValue()) {
            case 0: {
                flags |= 0x4;
                break;
            }
            case 1: {
                flags |= 0x1;
                break;
            }
            case 2: {
                flags |= 0x2;
                break;
            }
            case 3: {
                flags |= 0x8;
                break;
            }
        }
        reportEventListener.storeInt8u(flags);
        reportEventListener.storeString("");
        reportEventListener.write(graphObject.getTypeName());
        reportEventListener.endRecord();
    }
    
    /**
     * Record 26 holds the bounds, the field's resolved name, its value-type code as an unsigned
     * 16-bit value, a flag byte, an empty string and the type name. Summary details follow only
     * when the field is a summary field.
     */
    private static void encapsulateFieldObject(final LayoutElement layoutElement, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        reportEventListener.startRecord(26, formatterContext.getFormatId(), 2);
        writeObjectBounds(layoutElement, formatterContext, reportEventListener);
        final CellValue fieldDefinition = layoutElement.getFieldDefinition();
        reportEventListener.storeString(fieldDefinition.getResolvedName());
        reportEventListener.storeInt16u(fieldDefinition.getValueTypeCopy().getCode());
        // The layout element gives the flags for this field, and 0x40 is added when the formatting
        // has a condition; for example a base of 0x03 with a condition stores 0x43.
        int flags = layoutElement.getFlags(fieldDefinition);
        if (layoutElement.getFormatting().getCondition() != null) {
            flags |= 0x40;
        }
        reportEventListener.storeInt8u(flags);
        reportEventListener.storeString("");
        reportEventListener.write(layoutElement.getTypeName());
        if (fieldDefinition.isSummaryField()) {
            // Summary fields are treated as ReportObject here; a summary field of any other class
            // would throw ClassCastException.
            final ReportObject reportObject = (ReportObject)fieldDefinition;
            // The kind byte is the summary kind value with 0x10 added when a secondary field
            // exists; a kind value of 2 with a secondary field stores 0x12.
            int kindFlags = reportObject.getSummaryKind().getValue();
            if (reportObject.getSecondaryField() != null) {
                kindFlags |= 0x10;
            }
            reportEventListener.storeInt8u(kindFlags);
            // Only compound summaries carry the operation, the index and the summarized and
            // secondary fields. Each referenced field stores its name and its flags, plus its own
            // summary index when it is itself a summary.
            if (reportObject.getSummaryKind() == ReportObject.SummaryKind.COMPOUND) {
                reportEventListener.storeInt16u(reportObject.getSummaryOperation().getValue());
                reportEventListener.storeInt32(reportObject.getSummaryIndex());
                final CellValue summarizedField = reportObject.getSummarizedField();
                reportEventListener.storeString(summarizedField.getResolvedName());
                reportEventListener.storeInt8u(layoutElement.getFlags(summarizedField));
                if (summarizedField.isSummaryField()) {
                    reportEventListener.storeInt32(((ReportObject)summarizedField).getSummaryIndex());
                }
                final CellValue secondaryField = reportObject.getSecondaryField();
                if (secondaryField != null) {
                    reportEventListener.storeString(secondaryField.getResolvedName());
                    reportEventListener.storeInt8u(layoutElement.getFlags(secondaryField));
                    if (secondaryField.isSummaryField()) {
                        reportEventListener.storeInt32(((ReportObject)secondaryField).getSummaryIndex());
                    }
                }
            }
        }
        reportEventListener.endRecord();
    }
    
    /**
     * Record 43 sets bit 0x1 for a horizontal line style. The type name goes through write rather
     * than storeString, with no empty string before it.
     */
    private static void encapsulateBoxObject(final LineObject lineObject, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        reportEventListener.startRecord(43, formatterContext.getFormatId(), 2);
        writeObjectBounds(lineObject, formatterContext, reportEventListener);
        int flags = 0;
        if (lineObject.isLineStyleHorizontal()) {
            flags |= 0x1;
        }
        reportEventListener.storeInt8u(flags);
        reportEventListener.write(lineObject.getTypeName());
        reportEventListener.endRecord();
    }
    
    /**
     * Record 45 holds the bounds, an empty string and the type name, with no other object-specific
     * data.
     */
    private static void encapsulateSubreportObject(final PictureObject pictureObject, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        reportEventListener.startRecord(45, formatterContext.getFormatId(), 2);
        writeObjectBounds(pictureObject, formatterContext, reportEventListener);
        reportEventListener.storeString("");
        reportEventListener.storeString(pictureObject.getTypeName());
        reportEventListener.endRecord();
    }
    
    /**
     * Record 42 starts with the subreport definition's name, then an empty string and the type
     * name, both names going through write.
     */
    private static void encapsulateChartObject(final SubreportObject subreportObject, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        reportEventListener.startRecord(42, formatterContext.getFormatId(), 2);
        writeObjectBounds(subreportObject, formatterContext, reportEventListener);
        reportEventListener.write(subreportObject.getSubreportObjectDefinition().getName());
        reportEventListener.storeString("");
        reportEventListener.write(subreportObject.getTypeName());
        reportEventListener.endRecord();
    }
    
    /**
     * Only CrossTabObject instances are written; any other GridSection throws
     * IllegalArgumentException without starting a record.
     */
    private static void encapsulateGridObject(final GridSection gridSection, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        if (gridSection instanceof CrossTabObject) {
            writeGridBody(gridSection, formatterContext, reportEventListener);
            return;
        }
        throw new IllegalArgumentException("Failed to encapsulate GridObject");
    }
    
    private static void writeGridBody(final GridSection gridSection, final FormatterContext formatterContext, final ITslvOutputRecordArchive reportEventListener) throws EncapsulationException, ArchiveException {
        // Like text objects, this record uses the literal 1360 instead of the context's format id.
        reportEventListener.startRecord(38, 1360, 2);
        writeObjectBounds(gridSection, formatterContext, reportEventListener);
        final CrossTabBase grid = gridSection.getGrid();
        final CrossTabDefinition definition = grid.getDefinition();
        // Bits 0x1 and 0x2 come from the definition's visibility and 0x4 is always set. 0x8 marks
        // an OLAP object, and 0x10 marks a grid object whose cross-tab style value is 1. Example:
        // visible state only, OLAP, other style gives 0x1|0x4|0x8 = 0x0D.
        byte baseFlags = 0;
        if (definition.isVisibleState()) {
            baseFlags |= 0x1;
        }
        if (definition.isVisibleFlag()) {
            baseFlags |= 0x2;
        }
        byte flags = (byte)(baseFlags | 0x4);
        if (gridSection.isOlapObject()) {
            flags |= 0x8;
        }
        // The cast to CrossTabLayout runs only when isGridObject is true, because &&
        // short-circuits.
        if (gridSection.isGridObject() && ((CrossTabLayout)grid).getCrossTabStyle().getValue() == 1) {
            flags |= 0x10;
        }
        reportEventListener.storeInt8u(flags);
        reportEventListener.write(definition.getBackgroundColor());
        reportEventListener.storeInt32(grid.countRows(true));
        reportEventListener.storeInt32(grid.countColumns(true));
        reportEventListener.storeString("");
        reportEventListener.write(gridSection.getTypeName());
        reportEventListener.endRecord();
    }
    
    static {
        // Uses the same category as ReportEncapsulator's logger, so both classes log under one
        // name.
        logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");
    }
}
