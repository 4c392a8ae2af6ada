/*
 * Formats a string field. The constructor takes the text from a string value, or from the first
 * element of an array value, and looks up the field format and font colour in the layout element.
 * createParagraphs turns that text into a paragraph list for layout. For output,
 * addEncapsulationInfo registers the font colour and field format. encapsulate then writes the
 * object record, grid position, format data, name and contents, followed by the rich-text data
 * from the layout runs and a closing record. writeFullRecord looks up the offsets of the
 * registered values, so registration has to come before writing.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FontColor;
import com.dranetor.reports.reportdefinition.TextFormatProperties;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.LineProperties;
import com.dranetor.reports.reportdefinition.GridPosition;

/**
 * Formatted string field object.
 */
public class FormattedStringObject extends FormattedTextObject
{
    /**
     * Null when the field value is neither a string nor an array whose first element is a string;
     * in that case createParagraphs returns null and writeText writes an empty string.
     */
    private final String text;
    private com.dranetor.reports.reportdefinition.FieldFormat fieldProperties;
    private final FontColor fontColor;

    protected FormattedStringObject(FormatState2 formatState, FormatState2 formatStateFromParent, LayoutElement lay, FieldKey formatField) throws FormatterException
    {
        super(formatState, formatStateFromParent, lay, formatField);
        try
        {
            Value valueObject = formatField.getValue(lay.getField());
            if (valueObject instanceof StringValue)
                text = ((StringValue) valueObject).getString();
            else if (valueObject instanceof ArrayValue)
            {
                ArrayValue arrayValue = (ArrayValue) valueObject;
                String stringVal = null;
                // An empty array, or one whose first element is not a string, leaves the text
                // null; for an array of three strings only the first one is used.
                if (arrayValue.getLength() > 0)
                {
                    FormulaValue arrayElem = arrayValue.get(0);
                    if (arrayElem instanceof StringValue)
                        stringVal = ((StringValue) arrayElem).getString();
                }
                text = stringVal;
            }
            else
                text = null;
            // get the field text formats
            fieldProperties = lay.getFieldFormats().getFieldFormat(formatField);
            // get the font colour
            fontColor = lay.getFontColors().getFontColor(formatField);
        }
        catch (FormatException e)
        {
            // The format error is reported before it is wrapped, so it is recorded even if a
            // caller later catches the FormatterException.
            ErrorReporter.report(e);
            throw new FormatterException(e);
        }
    }

    public String toString()
    {
        return "Formatted string field object (" + fieldObject.getName() + ")";
    }

    protected ParagraphList createParagraphs(FieldKey formatField) throws FormatterException
    {
        if (text != null)
        {
            // fieldProperties is read without a null check, so a non-null text relies on the
            // layout element having supplied a field format.
            TextFormatProperties fTextFormat = fieldProperties.getTextFormat();

            // retrieve horizontal alignment from the object format
            com.dranetor.reports.common.text.HorizontalAlignment cAlign = objectFormat.getHorizontalAlignment();
            if (cAlign == com.dranetor.reports.common.text.HorizontalAlignment.DEFAULT)
            {
                // the default alignment is written as left alignment
                cAlign = com.dranetor.reports.common.text.HorizontalAlignment.LEFT;

            }
            // create the complete property list
            LineProperties lineProperties =
                new LineProperties(cAlign,
                    fTextFormat.getFirstLineIndent(),
                    fTextFormat.getLeftIndent(),
                    fTextFormat.getRightIndent(),
                    fTextFormat.getLineSpacing(),
                    fTextFormat.getLineSpacingType(),
                    fTextFormat.getTextDirection());

            return ParagraphList.create(text, fontColor, 0, lineProperties, null);
        }
        else
        {
            return null;
        }
    }

    private LayoutElement getLayoutElement()
    {
        return (LayoutElement) getReportObject();
    }

    public void addEncapsulationInfo(com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo encapInfo) throws com.dranetor.reports.formatter.formatter.encapsulation.FormatEncapsulationException
    {
        super.addEncapsulationInfo(encapInfo);
        // Only non-null values are registered; writeFullRecord later looks up both offsets and
        // asserts that each one was found.
        if (fontColor != null)
            encapInfo.addFontColor(fontColor);
        if (fieldProperties != null)
            encapInfo.addField(fieldProperties, getLayoutElement().getField().getValueType());
    }

    public void encapsulate(
        com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo encapInfo,
        com.dranetor.reports.common.encapsulation.EncapsulationWriter out) throws com.dranetor.reports.formatter.formatter.encapsulation.FormatEncapsulationException, com.dranetor.reports.common.encapsulation.EncapsulationException
    {
        final int segmentLevel;
        boolean isRequiresSegments;

        if (encapInfo.requiresSegments())
        {
            // Segmented output uses level 4 and other output uses level 2; the level is used only
            // in the record header.
            segmentLevel = 4;
        }
        else
        {
            segmentLevel = 2;
        }

        isRequiresSegments = encapInfo.requiresSegments();

        // this object is always written as a dynamic type
        isRequiresSegments |= true;
        // Because of the OR with true, dynamicTypeRequired is true whatever requiresSegments
        // returns; it selects the 49 or 59 record code in writeRecordHeader and the offset-based
        // fields written below.
        boolean dynamicTypeRequired = isRequiresSegments;

        writeRecordHeader(encapInfo, out, segmentLevel, dynamicTypeRequired);

        super.encapsulate(encapInfo, out);

        LayoutRunList layoutRunList = getLayoutRuns();

        if (dynamicTypeRequired)
        {
            // Embedded objects write a text offset of 0 and others write getTextOffset; the offset
            // is written as a signed 16-bit short, so it is checked to be below 32767.
            out.writeShort(1);
            int offset = isEmbedded() ? 0 : getTextOffset();
            com.jalrolor.reports.common.asserts.CrystalAssert.check(offset < 32767);

            out.writeShort(offset);
        }
        else
        {
            // complete record
            writeFullRecord(encapInfo, out);
        }

        // extra data for the grid position
        if (getLayoutElement().isInGrid())
        {
            writeGridPosition(encapInfo, out);
        }

        writeFormatData(out);
        out.writeString(getObjectName());

        if (dynamicTypeRequired)
        {
            int offset;
            // This second offset is the start of this object's run in the layout run list, or 0
            // when the object is embedded or has no layout runs.
            if ((!isEmbedded()) && (layoutRunList != null))
            {
                offset = layoutRunList.getOffset(getRunIndex(), false);
            }
            else
            {
                offset = 0;
            }

            out.writeInt(offset); // text offset
            out.writeByte(0);
        }

        encapsulateContents(encapInfo, out);

        // The main record is closed before the rich-text data, which RtfWriter writes with the
        // same text offset as above; an empty record with code 50 and the info's type code then
        // ends the sequence.
        out.endRecord();
        if (dynamicTypeRequired)
        {
            if (layoutRunList != null)
            {
                com.dranetor.reports.formatter.formatter.rtf.RtfWriter rtfOut = new com.dranetor.reports.formatter.formatter.rtf.RtfWriter(layoutRunList);
                int offset = isEmbedded() ? 0 : getTextOffset();
                rtfOut.write(encapInfo, out, com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationKind.TEXT, contentFormat, offset);
            }

            out.startRecord(50, encapInfo.getTypeCode(), 0);
            out.endRecord();
        }
    }

    private
        void writeRecordHeader(
            com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo encapInfo,
            com.dranetor.reports.common.encapsulation.EncapsulationWriter out,
            int segmentLevel,
            boolean isRequiresSegments) throws com.dranetor.reports.common.encapsulation.EncapsulationException
    {
        // Objects in a grid use this fixed type code instead of the info's type code, together
        // with the 58 or 59 record codes.
        int typeCode = 1360;

        if (!getLayoutElement().isInGrid())
        {
            out.startRecord(isRequiresSegments ? 49 : 48, encapInfo.getTypeCode(), segmentLevel);
        }
        else
        {
            out.startRecord(isRequiresSegments ? 59 : 58, typeCode, segmentLevel);
        }
    }

    private
        void writeGridPosition(
            com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo encapInfo,
            com.dranetor.reports.common.encapsulation.EncapsulationWriter out) throws com.dranetor.reports.common.encapsulation.EncapsulationException
    {
        // this data holds the grid position of this field...
        if (getLayoutElement().isInGrid())
        {
            // Row and column come from the encapsulation info, not from this object's own grid
            // indices, and are written as two shorts.
            GridPosition grid = encapInfo.getGridPosition();
            out.writeShort(grid.getRow());
            out.writeShort(grid.getColumn());
        }
    }

    protected void writeFullRecord(
        com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo encapInfo,
        com.dranetor.reports.common.encapsulation.EncapsulationWriter out) throws com.dranetor.reports.formatter.formatter.encapsulation.FormatEncapsulationException, com.dranetor.reports.common.encapsulation.EncapsulationException
    {
        // Both offsets come from tables filled by addEncapsulationInfo, and -1 means the value was
        // never registered there.
        int ofsFormat = encapInfo.getFieldFormatOffset(fieldProperties);
        com.jalrolor.reports.common.asserts.CrystalAssert.check(ofsFormat != -1, "Field properties not found in encapInfo");
        out.writeShort(ofsFormat);
        int ofsFontColor = encapInfo.getFontColorOffset(fontColor);
        com.jalrolor.reports.common.asserts.CrystalAssert.check(ofsFontColor != -1, "Font colour not found in encapInfo");
        out.writeShort(ofsFontColor);
        out.writeFlags(getFlag());
        out.writeByte(1);
        writeText(out);
    }

    /**
     * Writes out the text for this object.
     * @param out the stream to write to
     */
    protected void writeText(com.dranetor.reports.common.encapsulation.EncapsulationWriter out) throws com.dranetor.reports.formatter.formatter.encapsulation.FormatEncapsulationException, com.dranetor.reports.common.encapsulation.EncapsulationException
    {
        out.writeString(text == null ? "" : text);
    }

    /**
     * Subclasses can override this to write a different flag value in writeFullRecord.
     */
    protected int getFlag()
    {
        return 1;
    }

    int getTextRotation()
    {
        // Needs fieldProperties to be set, because it is read without a null check.
        return fieldProperties.getTextFormat().getTextRotation();
    }

}
