/*
 * Builds the printable form of a string-valued report field from one print record and writes it
 * into a record archive. The constructor picks the text to show, resolves the field format and
 * evaluates the font colour once. createTextBlock later turns that text into paragraphs using the
 * format's alignment, spacing and indents. Encapsulation runs in two passes over a shared
 * EncapsulationInfo: encapsulate2 registers the font colour and field format, then encapsulate
 * writes a header record with layout data, the object name and optional field sizes, followed by a
 * border block and a trailer record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.formatting.Alignment;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.border.BorderWriter;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationFlags;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.DisplayTextSettings;
import com.dranetor.reports.reportdefinition.FieldFormat;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormulaField;
import com.dranetor.reports.reportdefinition.IntPair;
import com.dranetor.reports.reportdefinition.ObjectProperties;
import com.dranetor.reports.reportdefinition.ParagraphFormatSource;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.PrintRecord;

public class FormattedStringFieldObject extends FormattedTextObject
{
    /**
     * The text shown by this object. May be null when there is nothing to show.
     */
    private final String text;
    /**
     * Resolved for the record in the constructor; its extra settings supply the paragraph layout,
     * the text top margin and getFieldDefinition, and encapsulate2 registers it so writeProperties
     * can look up its index.
     */
    private FieldFormat fieldFormat;
    /**
     * Evaluated once per record from the field's font colour formula; used as the only style of
     * the laid-out text and registered with the encapsulation context by encapsulate2.
     */
    private final ObjectProperties fontColor;

    /**
     * Create a <code>FormattedStringFieldObject</code>.
     * @param fmtState Information about the context where this object is being formatted.
     * @param parentFmtState Parent object for this object.
     * @param field The field to be used in this object.
     * @param records The record whose values are used.
     */
    protected FormattedStringFieldObject(FormatState fmtState, FormatState parentFmtState, FieldInsertFactory field, PrintRecord records) throws FormatException
    {
        super(fmtState, parentFmtState, field, records);
        try
        {
            Value value = records.getValue(field.getFieldDefinition());
            DisplayTextSettings objectProperties = this.getObjectProperties();

            String textToDisplay = objectProperties.getDisplayText();

            FormulaField formulaFieldObject = objectProperties.getTextFormula();
            // Display settings win over the record's value: a text formula that has code, or a
            // non-empty display text, makes text the display text. With a formula present but a
            // null display text, text stays null. Example: empty display text, no formula and a
            // StringValue "abc" give "abc".
            if((formulaFieldObject != null && !formulaFieldObject.getFormulaInfo().hasNoCode()) || (textToDisplay != null && textToDisplay.length() > 0))
            {
                this.text = textToDisplay;
            }
            else if (value instanceof StringValue)
            {
                this.text = ((StringValue)value).getString();
            }
            else if (value instanceof ArrayValue)
            {
                // Only the first element of an array value is shown, and only when it is a string;
                // an empty array or a non-string first element leaves text null. Example: an array
                // holding "x" then "y" shows "x".
                ArrayValue av = (ArrayValue)value;
                String stringToSet = null;
                if(av.getLength() > 0)
                {
                	FormulaValue firstItem = av.get(0);
                	if(firstItem instanceof StringValue)
                	{
                		stringToSet = ((StringValue)firstItem).getString();
                	}
                }
				this.text = stringToSet;
			}
			else
			{
                // Any other value, including a null value, leaves no text, so createTextBlock
                // returns null.
                this.text = null;
			}
            
            this.fieldFormat = field.getFormula().resolveFor(records);

            this.fontColor = field.getFontColorFormula().evaluate(records);
        }
        catch (ChangeException ce)
        {
            // A ChangeException from the value lookup or from either formula is logged and
            // rethrown wrapped, so callers only handle FormatException.
            ExceptionLogger.log(ce);
			throw new FormatException(ce);
        }
    }

    /**
     * Return a <code>String</code> representation of the formatting of this object.
     */
    public String toString()
    {
        return "Formatted string field object (" + reportObject.getDescription() + ")";
    }

    /**
     * Builds the paragraphs for the text of this object, or returns null when there is no text.
     */
    protected ParagraphList createTextBlock(PrintRecord records) throws FormatException
    {
        // With no text there is nothing to lay out, and the caller gets null rather than an empty
        // list.
        if (this.text == null)
        {
            return null;
        }

        Alignment alignment;
        FieldProperties fieldProperties;

        fieldProperties = this.fieldFormat.getExtraSettings();

        alignment = this.objectProperties.getHorizontalAlignment();
        // DEFAULT gives layout no concrete side, so it falls back to LEFT; other alignments pass
        // through unchanged.
        if (alignment == Alignment.DEFAULT)
        {
            alignment = Alignment.LEFT;
        }

        ParagraphFormatSource pfs = new ParagraphFormatSource(alignment, fieldProperties.getLineSpacingType(), fieldProperties.getLineSpacing(),
                fieldProperties.getLeftIndent(), fieldProperties.getRightIndent(), fieldProperties.getFirstLineIndent(), fieldProperties.getReadingOrder());

        return ParagraphList.create(this.text, this.fontColor, 0, pfs, null, fieldProperties.getLayoutOptions());
    }


    /**
     * Assumes the report object is a FieldInsertFactory; the cast throws ClassCastException for
     * any other type.
     */
    private FieldInsertFactory getField()
    {
        return (FieldInsertFactory)this.getReportObject();
    }


    /**
     * This method is used to pass this object, and any subobjects that may exist, to the encapsulation context that
     * is passed in.
     * @param encapContext Encapsulation context that needs to know about this object's data.
     * @throws EncapsulationException if there is a problem encapsulating the object.
     */
    public void encapsulate2(EncapsulationInfo encapContext)
            throws EncapsulationException
    {
        // The index lookups in writeProperties expect these entries to have been added here first;
        // a null font colour or field format is simply not registered.
        super.encapsulate2(encapContext);
        if(fontColor != null)
        {
            encapContext.addFontColour(fontColor);
        }

        if (this.fieldFormat != null)
        {
            encapContext.addField(this.fieldFormat, getField().getFieldDefinition().getValueType());
        }
    }


    public void encapsulate(EncapsulationInfo encapContext, ITslvOutputRecordArchive writer)
            throws EncapsulationException, ArchiveException
    {
        boolean eof = true;
        // The header flags are 4 when the context has extended flags and 2 otherwise; they go
        // straight into the header record.
        int flags = 2;
        if (encapContext.hasExtendedFlags())
        {
            flags = 4;
        }
        encapContext.hasExtendedFlags();

        writeHeader(encapContext, writer, flags, eof);

        // The archive is written sequentially, so the superclass data must come right after the
        // header and before this object's fields; reordering these calls changes the record
        // layout.
        super.encapsulate(encapContext, writer);
        TextLayout textList;
        int firstLineNum;
        textList = this.getTextLayout();
        firstLineNum = this.getYOffset(0);

        if (eof)
        {
            writer.storeInt16s(0x01);
            // Bottom is 0 when the object is cut below its text, otherwise the y offset of the
            // first line. The assertion keeps it under 0x7FFF because it is stored as a signed
            // 16-bit value.
            int bottom = this.isCutBelowText() ? 0 : firstLineNum;
            Assertions.check(bottom < 0x7FFF);
            writer.storeInt16s(bottom + 0x01 - 1);
        }
        else
        {
            this.writeProperties(encapContext, writer);
        }

        // Fields inside a section container or holding an embedded container get their size here
        // as two signed 16-bit values taken from the context.
        if ((this.getField().isInSectionContainer() || this.getField().hasEmbeddedContainer()) && eof)
        {
            this.writeFieldSize(encapContext, writer);
        }
        writeBaseData(writer);

        // name of the object
        writer.storeString(this.getObjectName());
        if (eof)
        {
            // Stores the layout position of the first line, or 0 when the object is cut below its
            // text or has no layout, followed by a zero byte.
            int linePosition = 0;
            if(!this.isCutBelowText() && textList != null)
            {
                linePosition = textList.getLinePosition(this.getFirstLine(), false);
            }
            writer.storeInt32(linePosition);
            writer.storeInt8u(0);
        }

        writeAdditionalData(encapContext, writer);

        // Section-container fields also get the size as two 32-bit values, so they carry it twice
        // at two widths.
        if (this.getField().isInSectionContainer())
        {
            this.writeFieldSizeData(encapContext, writer);
        }

        // Closes the header record; the border and the trailer go into records of their own.
        writer.endRecord();
        // write object body - trailer
        if (eof)
        {
            if (textList != null)
            {
                BorderWriter paraListBorder = new BorderWriter(textList);
                // Uses the same bottom rule as the header, so the border data matches the value
                // stored there.
                int bottom = this.isCutBelowText() ? 0 : firstLineNum;
                paraListBorder.write(encapContext, writer, EncapsulationFlags.STANDARD,
                        this.firstLine, bottom);
            }
            this.writeTrailer(encapContext, writer);
        }
    }


    private void writeTrailer(EncapsulationInfo encapContext, ITslvOutputRecordArchive writer)
    throws ArchiveException
    {
        int containerIndex = 1360;

        // Plain fields end with record type 50 tagged with the stream version; container fields
        // end with type 60 and the fixed containerIndex, mirroring the choice made in writeHeader.
        if (!this.getField().isInSectionContainer() && !this.getField().hasEmbeddedContainer())
        {
            writer.startRecord(50, encapContext.getStreamVersion(), 0x00);
        }
        else
        {
            writer.startRecord(60, containerIndex, 0x00);
        }
        writer.endRecord();
    }


    private void writeHeader(EncapsulationInfo encapContext, ITslvOutputRecordArchive writer, int flags, boolean eof)
    throws ArchiveException
    {
        int maWORD2 = 1360;

        // Plain fields open with marker 0x31, or 0x30 when eof is false, tagged with the stream
        // version; container fields use 0x3B or 0x3A with the fixed maWORD2 value. The flags pass
        // through unchanged.
        if (!this.getField().isInSectionContainer() && !this.getField().hasEmbeddedContainer())
        {
            int marker = eof ? 0x31 : 0x30;
            writer.startRecord(marker, encapContext.getStreamVersion(), flags);
        }
        else
        {
            int marker = eof ? 0x3B : 0x3A;
            writer.startRecord(marker, maWORD2, flags);
        }
    }


    private void writeFieldSize(EncapsulationInfo encapContext,
            ITslvOutputRecordArchive writer)
    throws ArchiveException
    {
        if (this.getField().isInSectionContainer() || this.getField().hasEmbeddedContainer())
        {
            IntPair size = encapContext.getFieldSize();
            writer.storeInt16s(size.getFirst());
            writer.storeInt16s(size.getSecond());
        }
    }


    private void writeFieldSizeData(EncapsulationInfo encapContext, ITslvOutputRecordArchive writer)
    throws ArchiveException
    {
        if (this.getField().isInSectionContainer())
        {
            IntPair size = encapContext.getFieldSize();
            writer.storeInt32(size.getFirst());
            writer.storeInt32(size.getSecond());
        }
    }



    /**
     * Writes the properties specific to this object type.
     */
    protected void writeProperties(EncapsulationInfo encapContext, ITslvOutputRecordArchive writer)
            throws EncapsulationException, ArchiveException
    {
        // Both indices come from the entries added by encapsulate2; -1 means the object was never
        // registered and trips the assertion. Each index is stored as a signed 16-bit value.
        int fmtSymbol = encapContext.getFieldIndex(this.fieldFormat);
        Assertions.checkWithMessage(fmtSymbol != -1, "Field properties not found in encapInfo");
        writer.storeInt16s(fmtSymbol);
        int fontClrSymbol  = encapContext.getFontColourIndex(this.fontColor);
        Assertions.checkWithMessage(fontClrSymbol != -1, "Font colour not found in encapInfo");
        writer.storeInt16s(fontClrSymbol);
        // The type code comes before a constant byte 0x01 and the text; subclasses can override
        // getTypeCode to change only the code.
        writer.storeInt16u(this.getTypeCode());
        writer.storeInt8u(0x01);
        this.writeText(writer);
    }


    protected void writeText(ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException
    {
        // Null text is stored as an empty string, so the stored record always holds a string.
        writer.storeString(this.text == null ? "" : this.text);
    }


    protected int getTypeCode()
    {
        return 0x01;
    }

    int getTextTop()
    {
        return this.fieldFormat.getExtraSettings().getTopMargin();
    }

    public FieldProperties getFieldDefinition()
    {
        return this.fieldFormat.getExtraSettings();
    }

    public String getText()
    {
        return this.text;
    }

    public ObjectProperties getFontColor()
    {
        return this.fontColor;
    }
}
