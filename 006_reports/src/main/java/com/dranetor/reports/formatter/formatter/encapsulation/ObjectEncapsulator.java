/*
 * Serializes one report object into an output record archive. encapsulate picks a writer method
 * from the object's runtime type. Each writer opens a record, writes the shared position, size and
 * margins through encapsulateCommon, then its own type-specific values, and ends the record. A
 * formatted text object also needs its formatted counterpart from the encapsulation context, and
 * that counterpart's content is written between a header record and an empty closing record. The
 * order of the store calls inside each method fixes the layout of the record, so reordering them
 * changes what gets written.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.reportdefinition.ElementList;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.ObjectFormatInfo;
import com.dranetor.reports.reportdefinition.TextInsertFactory;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.GroupedElementList;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.SummaryFieldRef;
import com.dranetor.reports.reportdefinition.LinkedObject;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.PictureObject;
import com.dranetor.reports.reportdefinition.FormatOptions;
import com.dranetor.reports.reportdefinition.TextObject2;

import org.apache.log4j.Logger;

/**
 * Holds no instance state: every method is static and writes only through the archive writer
 * passed in by the caller.
 */
class ObjectEncapsulator {
    /**
     * Used only by encapsulateCommon, to log a margin conversion failure before it is rethrown.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");

    /**
     * The instanceof checks run top to bottom, so an object that matches more than one listed type
     * is handled by the first branch it matches.
     */
    static void encapsulate(ConnectionTarget object, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        if (object instanceof TextObject2) {
            encapsulateText((TextObject2)object, encapsulationContext, writer);
        } else if (object instanceof TextInsertFactory) {
            encapsulateFieldObject((TextInsertFactory)object, encapsulationContext, writer);
        } else if (object instanceof BoxObject) {
            encapsulateBox((BoxObject)object, encapsulationContext, writer);
        } else if (object instanceof LinkedObject) {
            encapsulateBorderedObject((LinkedObject)object, encapsulationContext, writer);
        } else if (object instanceof SummaryFieldRef) {
            encapsulateLine((SummaryFieldRef)object, encapsulationContext, writer);
        } else if (object instanceof FieldInsertFactory) {
            encapsulateChart((FieldInsertFactory)object, encapsulationContext, writer);
        } else if (object instanceof LineObject) {
            encapsulateShape((LineObject)object, encapsulationContext, writer);
        } else if (object instanceof PictureObject) {
            encapsulatePicture((PictureObject)object, encapsulationContext, writer);
        } else if (object instanceof Section) {
            encapsulateSubreport((Section)object, encapsulationContext, writer);
        } else if (object instanceof ReportGridBase) {
            encapsulateFieldSection((ReportGridBase)object, encapsulationContext, writer);
        } else if (object instanceof GroupSection) {
            encapsulateOleObject((GroupSection)object, encapsulationContext, writer);
        } else {
            // Any type not listed above is rejected before anything is written to the archive.
            throw new IllegalArgumentException("Failed to makeEncapsulater");
        }

    }

    /**
     * Every type-specific writer calls this right after startRecord, so its fields lead each
     * record: top, clamped width, height, clamped left, then the margins.
     */
    private static void encapsulateCommon(ConnectionTarget object, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        int width = object.getWidth();

        // A negative width is stored as 0, and its magnitude is instead taken off the left edge
        // below.
        if (width < 0) {
            width = 0;
        }
        writer.storeInt32(object.getTop());
        writer.storeInt32(width);

        // A negative width shifts the left edge.
        int left = object.getLeft();

        // For example, left 500 with width -200 stores width 0 and left 300; left 100 with width
        // -300 gives -200, which the next check raises to 0.
        if (object.getWidth() < 0)
            left = left + object.getWidth();

        if (left < 0) {
            left = 0;
        }
        // Height is stored as returned, without clamping, and it comes before left in the record.
        writer.storeInt32(object.getHeight());
        writer.storeInt32(left);
        // A ReportException from reading the margin info is logged and rethrown as
        // EncapsulationException, so callers only handle the two declared exception types.
        try {
            Margins margins = Margins.from(object.getMarginInfo());
            margins.write(writer);
        } catch (ReportException _ex) {
            logger.error(_ex);
            throw new EncapsulationException(_ex);
        }
    }

    private static void encapsulateText(TextObject2 textObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        // Both branches pass this fixed value to every startRecord call. Most other writers take
        // the stream version from the context instead.
        int viewingPercent = 1360;
        // An unformatted text object produces a single record and needs no formatted object from
        // the context.
        if (textObject.isUnformatted()) {
            writer.startRecord(27, viewingPercent, 2);
            encapsulateCommon(textObject, encapsulationContext, writer);
            writer.storeString("");
            writer.write(textObject.getName());
            writer.endRecord();
        } else {
            ReportObjectFormatter formattedReportObject = encapsulationContext.getFormattedReportObject(textObject);
            // A formatted text object must already have its formatted counterpart registered in
            // the context. Without it, nothing is written and the method fails with the resource
            // key shown.
            if (formattedReportObject == null) {
                throw new EncapsulationException(FormatterResources.getFactory(), "FormattedTextObjectMissing");
            }
            Assertions.checkWithMessage(formattedReportObject instanceof FormattedTextObject, "formattedReportObject not an instance of FormattedTextObject");
            FormattedTextObject formattedTextObject = (FormattedTextObject)formattedReportObject;
            writer.startRecord(28, viewingPercent, 2);
            encapsulateCommon(textObject, encapsulationContext, writer);
            writer.storeString("");
            writer.write(textObject.getName());
            writer.endRecord();
            // The formatted content goes after the header record has been closed and before the
            // closing record. Moving this call would put the content outside that pair.
            formattedTextObject.encapsulateContent(encapsulationContext, writer);
            // The closing record carries no fields; it only marks where this object's content
            // ends.
            writer.startRecord(29, viewingPercent, 0);
            writer.endRecord();
        }
    }

    private static void encapsulateFieldObject(TextInsertFactory fieldObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(41, encapsulationContext.getStreamVersion(), 2);
        encapsulateCommon(fieldObject, encapsulationContext, writer);
        // Writes the field's display name, then an empty string, then the object's own name.
        writer.storeString(fieldObject.getField().getDisplayName());
        writer.storeString("");
        writer.storeString(fieldObject.getName());
        writer.endRecord();
    }

    private static void encapsulateBox(BoxObject boxObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(44, encapsulationContext.getStreamVersion(), 2);
        encapsulateCommon(boxObject, encapsulationContext, writer);
        // Only bit 1 is used. It is set when the box flag is on.
        int flag = 0;
        if (boxObject.isBoxFlagSet()) {
            flag |= 1;
        }
        writer.storeInt32(flag);
        writer.storeString(boxObject.getName());
        writer.endRecord();
    }

    private static void encapsulateLine(SummaryFieldRef lineObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(78, encapsulationContext.getStreamVersion(), 2);
        encapsulateCommon(lineObject, encapsulationContext, writer);
        byte flag = 0;
        // Maps the style value to a single bit: 0→4, 1→1, 2→2, 3→8. Any other value leaves the
        // flag at 0.
        switch (lineObject.getStyle().getValue()) {
            case 0: {
                flag |= 4;
                break;
            }
            case 1: {
                flag |= 1;
                break;
            }
            case 2: {
                flag |= 2;
                break;
            }
            case 3: {
                flag |= 8;
                break;
            }
        }
        // The byte is widened to a 32-bit value, so bits above 8 are always zero.
        writer.storeInt32(flag);
        writer.storeString("");
        writer.storeString(lineObject.getName());
        writer.endRecord();
    }

    private static void encapsulateBorderedObject(LinkedObject borderedObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(40, encapsulationContext.getStreamVersion(), 2);
        encapsulateCommon(borderedObject, encapsulationContext, writer);
        byte flag = 0;
        // Uses the same style-to-bit mapping as encapsulateLine.
        switch (borderedObject.getStyle().getValue()) {
            case 0: {
                flag |= 4;
                break;
            }
            case 1: {
                flag |= 1;
                break;
            }
            case 2: {
                flag |= 2;
                break;
            }
            case 3: {
                flag |= 8;
                break;
            }
        }
        writer.storeInt32(flag);
        writer.storeString("");
        writer.storeString(borderedObject.getName());
        writer.endRecord();
    }

    private static void encapsulateChart(FieldInsertFactory chartObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(26, encapsulationContext.getStreamVersion(), 2);
        encapsulateCommon(chartObject, encapsulationContext, writer);
        FieldDefinition2 categoryField = chartObject.getField();
        writer.storeString(categoryField.getFormulaName());
        writer.storeEnum(categoryField.getValueType().getCode());
        // Starts from the flags the object reports for its field and adds 64 when a condition
        // formula is present. For example, field flags 3 with a condition formula store 67.
        int flags = chartObject.getFieldFlags(categoryField);
        if (chartObject.getFormatOptions().getConditionFormula() != null) {
            flags |= 64;
        }

        writer.storeInt32(flags);
        writer.write(chartObject.getLabel());
        writer.storeString(chartObject.getName());
        // Only summary fields append the trailing summary data. For any other field the record
        // ends after the name.
        if (categoryField.isSummaryField()) {
            SummaryField2 summaryField = (SummaryField2)categoryField;
            // The flags variable is reused here: the summary kind value, plus 16 when a secondary
            // field exists. For example, kind value 2 with a secondary field stores 18.
            flags = summaryField.getSummaryKind().getValue();
            if (summaryField.getSecondaryField() != null) {
                flags |= 16;
            }
            writer.storeInt32(flags);

            // Only AREA_PAIR summaries write the operation, the index and the summarized field
            // details. Other kinds stop after the kind flags.
            if (summaryField.getSummaryKind() == SummaryField2.SummaryKind.AREA_PAIR) {
                writer.storeEnum(summaryField.getOperation().getValue());
                writer.writeValue(summaryField.getIndex());
                FieldDefinition2 dataValueField = summaryField.getSummarizedField();
                writer.storeString(dataValueField.getFormulaName());
                writer.writeFlags(chartObject.getFieldFlags(dataValueField));
                // An index follows the summarized field only when that field is itself a summary.
                if (dataValueField.isSummaryField()) {
                    writer.writeValue(((SummaryField2)dataValueField).getIndex());
                }
                FieldDefinition2 dataValueFieldSecondary = summaryField.getSecondaryField();
                // When there is no secondary field, nothing more is written, which agrees with bit
                // 16 being clear in the kind flags above.
                if (dataValueFieldSecondary != null) {
                    writer.storeString(dataValueFieldSecondary.getFormulaName());
                    writer.writeFlags(chartObject.getFieldFlags(dataValueFieldSecondary));
                    if (dataValueFieldSecondary.isSummaryField()) {
                        writer.writeValue(((SummaryField2)dataValueFieldSecondary).getIndex());
                    }
                }
            }

        }
        writer.endRecord();
    }

    private static void encapsulateShape(LineObject lineObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(43, encapsulationContext.getStreamVersion(), 2);
        encapsulateCommon(lineObject, encapsulationContext, writer);
        // Only bit 1 is used. It is set when the line flag is on.
        int flag = 0;
        if (lineObject.isLineFlagSet()) {
            flag |= 1;
        }
        writer.storeInt32(flag);
        writer.storeString(lineObject.getName());
        writer.endRecord();
    }

    private static void encapsulatePicture(PictureObject pictureObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(45, encapsulationContext.getStreamVersion(), 2);
        encapsulateCommon(pictureObject, encapsulationContext, writer);
        // Writes an empty string, then the object's name through write rather than storeString.
        writer.storeString("");
        writer.write(pictureObject.getName());
        writer.endRecord();
    }

    private static void encapsulateSubreport(Section subreportObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(42, encapsulationContext.getStreamVersion(), 2);
        encapsulateCommon(subreportObject, encapsulationContext, writer);
        // The linked subreport's name comes first, before the empty string and the section's own
        // name.
        writer.write(subreportObject.getSubreport().getName());
        writer.storeString("");
        writer.storeString(subreportObject.getName());
        writer.endRecord();
    }

    private static void encapsulateFieldSection(ReportGridBase fieldsSection, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        // Passes a fixed value to startRecord instead of the context's stream version.
        writer.startRecord(38, 1360, 2);
        encapsulateCommon(fieldsSection, encapsulationContext, writer);
        ElementList summaryFields = fieldsSection.getElementList();
        ObjectFormatInfo objectFormatInfo = summaryFields.getFormatInfo();
        // Builds the flag bits: 1 for the primary option, 2 for the secondary option, 4 always,
        // and 8 when the section option is enabled.
        byte flag = 0;
        if (objectFormatInfo.isPrimaryOption()) {
            flag = (byte)(flag | 1);
        }
        if (objectFormatInfo.isSecondaryOption()) {
            flag = (byte)(flag | 2);
        }
        flag = (byte)(flag | 4);
        if (fieldsSection.isOptionEnabled()) {
            flag = (byte)(flag | 8);
        }
        // The cast relies on isGrouped being true only when the element list is a
        // GroupedElementList.
        if (fieldsSection.isGrouped()) {
            GroupedElementList fGS = (GroupedElementList)summaryFields;
            if (fGS.getMode().getValue() == 1) {
                // 22 sets bits 2, 4 and 16 together. For example, with only the primary option
                // set, grouped mode 1 gives 1|4|22 = 23, while the ungrouped case gives 5.
                flag = (byte)(flag | 22);
            }
        }

        writer.storeInt32(flag);
        writer.write(objectFormatInfo.getFormatText());
        // The row count is written before the column count, and both calls pass true.
        writer.writeValue(summaryFields.getRowCount(true));
        writer.writeValue(summaryFields.getColumnCount(true));
        writer.storeString("");
        writer.write(fieldsSection.getName());
        writer.endRecord();
    }

    private static void encapsulateOleObject(GroupSection oleObject, EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException {
        writer.startRecord(84, 1360, 2);
        encapsulateCommon(oleObject, encapsulationContext, writer);
        FormatOptions options = oleObject.getFormatOptions();
        // If the object has no format options, an empty string is written in place of the
        // description.
        writer.write(options == null ? "" : options.getDescription());
        writer.write(oleObject.getName());
        writer.endRecord();
    }
}
