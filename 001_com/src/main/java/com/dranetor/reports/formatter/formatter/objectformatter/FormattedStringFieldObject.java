/*
 * Formats a field whose value is shown as a string and writes it to a record archive. The text is
 * fixed at construction, either passed in or resolved from the current row (display string, string
 * value, or a string first array element). createTextDefinition combines it with the string field
 * properties into a TextDefinition. prepare registers the font colour and field properties with
 * the EncapsulationInfo. encapsulate then writes a start record whose number depends on whether
 * the field is in a grid, followed by the line count, text, hyperlink, cut position, format
 * properties, rendered text records and an end record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.TextEncapsulationTags;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.priterio.sdk.enums.AlignmentType;

public class FormattedStringFieldObject extends com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject implements com.dranetor.reports.formatter.formatter.objectformatter.IFormattedFieldStringProperties
{
    /**
     * Resolved once at construction and may be null; createTextDefinition then returns null and
     * storeText writes an empty string.
     */
    private final String text;
    /**
     * Taken from the formatting context; its string properties supply paragraph and character
     * formatting and the max line count.
     */
    protected FieldProperties fieldProperties;
    /**
     * Registered in prepare when non-null and passed into the text definition.
     */
    protected final FontColourProperties fontColour;

    protected FormattedStringFieldObject(FormattedObjectState leftState, FormattedObjectState rightState, FieldObject object, FormattingContext.FormattingContextStyle context, String formatedText) {
        super(leftState, rightState, object, context);
        text = formatedText;
        fieldProperties = context.getFieldProperties();
        fontColour = context.getFontProperties();
    }

    /**
     * Resolves the text from the row before delegating, so currentRow must be non-null.
     */
    protected FormattedStringFieldObject(FormattedObjectState leftState, FormattedObjectState rightState, FieldObject object, IRow currentRow, FormattingContext.FormattingContextStyle context) {
        this(leftState, rightState, object, context, resolveText(object, currentRow, context));
    }

    /**
     * A display string wins when its formula has code or the string is non-empty; otherwise a
     * string value is used as is, an array uses its first element only when that is a string, and
     * any other value gives null. When the formula has code but the display string is null, the
     * result is null.
     */
    private static String resolveText(FieldObject object, IRow currentRow, FormattingContext.FormattingContextStyle context) {
        CrystalValue fieldValue = currentRow.getValue(object.getFieldDefinition());

        ReportObjectProperties props = context.getObjectProperties();
        String formula = props.getDisplayString();

        String text = null;
        FormulaFieldDefinition formulaDefn = props.getDisplayStringFormula();
        if ((formulaDefn != null && ! formulaDefn.getFormulaInfo().hasNoCode()) || 
             formula != null && formula.length() > 0) {
            text = formula;
        } else if (fieldValue instanceof StringValue) {
            text = ((StringValue) fieldValue).getString();
        } else if (fieldValue instanceof ArrayValue) {
            // use the first element of an array if it is a string
            ArrayValue array = (ArrayValue) fieldValue;
            if (array.getLength() > 0) {
                FormulaValue firstElement = array.get(0);
                if (firstElement instanceof StringValue) {
                    text = ((StringValue) firstElement).getString();
                }
            }
        }
        return text;
    }

    public String toString() {
        return "Formatted string field object (" + this.reportObject.getName() + ")";
    }

    protected TextDefinition createTextDefinition(IRow currentRow) {
        if (text == null) {
            return null;
        }

        StringFieldProperties sfsp = fieldProperties.getStringProperties();
        AlignmentType at = this.getAlignment();
        // Default alignment is treated as left for the paragraph format.
        if (at == AlignmentType.defaultAligned) {
            at = AlignmentType.left;
        }


        ParagraphFormat fmt = new ParagraphFormat(at,
        				                          sfsp.getLineSpacingType(),
        				                          sfsp.getLineSpacing(),
        				                          sfsp.getFirstLineIndent(),
        				                          sfsp.getLeftIndent(),
        				                          sfsp.getRightIndent(),
        				                          sfsp.getReadingOrderType());

        return TextDefinition.create(text,
                                                    fontColour,
                                                    sfsp.getCharacterSpacing(),
                                                    fmt,
                                                    null,
                                                    sfsp.getTextInterpretationType());
    }

    /**
     * The cast holds because both constructors accept only a FieldObject.
     */
    public FieldObject getFieldObject() {
        return (FieldObject) getReportObject();
    }

    /**
     * Registers what the index lookups in encapsulateFieldStyle expect; the field is registered
     * together with the value type of its definition.
     */
    public void prepare(EncapsulationInfo encapInfo) throws EncapsulationException {
        super.prepare(encapInfo);

        if (fontColour != null) {
            encapInfo.addFontColour(fontColour);
        }

        if (fieldProperties != null) {
            encapInfo.addField(fieldProperties,getFieldObject().getFieldDefinition().getValueType());

        }
    }


    /**
     * writingSE is true here, so the path taken opens record 49 (59 in a grid), writes the line
     * count and cut position, renders the text with TextRenderer and closes with the end record.
     */
    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive recordArchive) throws EncapsulationException, ArchiveException {
        // The record flags are 4 when blanks are ignored and 2 otherwise.
        int flags = encapInfo.isIgnoreBlanks() ? 4 : 2;
        if (encapInfo.isIgnoreBlanks()) {

        }
        boolean writingSE = true;
        startTextRecord(encapInfo, recordArchive, flags, writingSE);

        super.encapsulate(encapInfo, recordArchive);

        FormattedTextDefinition ft = this.getFormattedDefinition();

        // Text height at index 0, used as the cut count unless the text is cut below.
        int maxLn = getTextHeightAt(0);

        int paraCount = 0;
        if (writingSE) {
           recordArchive.storeInt16Compressed(1);
           // The value written equals cutAt, since 1 + cutAt - 1 = cutAt; a height of 12 writes
           // 12, and text cut below writes 0.
           int cutAt = isCutBelowText() ? 0 : maxLn;
           CrystalAssert.ASSERT(cutAt < Short.MAX_VALUE);
           recordArchive.storeInt16Compressed(1 + cutAt - 1); // ylineCount
        }
        else {
           encapsulateFieldStyle(encapInfo, recordArchive);
        }

        // Grid fields write row and column here as 16-bit values and again as 32-bit values after
        // the format properties.
        if (getFieldObject().isInGrid()) {
           encapsulateRowCol16( encapInfo,  recordArchive);
        }

        storeText( recordArchive);

        // The hyperlink is stored right after the text.
        String hyperLink = this.getHyperlink();
        recordArchive.storeString(hyperLink);


        // The trailing fields are the cut position and a paragraph count, which is always 0 here.
        if (writingSE) {
           int cutAt = 0;
           if (!isCutBelowText()) {
              // The position of the line at cutTop, or 0 when the text is cut below or there is no formatted
              // definition.
              cutAt = ft != null ? ft.getLinePosition(getCutTop(), false) : 0;
           }
           recordArchive.storeInt32Compressed(cutAt);

           recordArchive.storeInt8u(paraCount);
        }

        encapsulateFormatProperties( encapInfo,  recordArchive);


        if (getFieldObject().isInGrid()) {
           encapsulateRowCol32( encapInfo,  recordArchive);
        }

        recordArchive.endRecord();


        // Text records are rendered only when a formatted definition exists, with the same cut
        // count as the value written earlier.
        if (writingSE) {
            if (ft != null) {
               TextRenderer endRenderer = new TextRenderer(ft);

               int cutAt = isCutBelowText() ? 0 : maxLn;
               endRenderer.encapsulate(encapInfo, recordArchive, TextEncapsulationTags.DEFAULT_TAGS, cutTop, cutAt);
            }

            // the end record is always written
            encapsulateEndRecord( encapInfo,  recordArchive);
        }
    }

    /**
     * Closes the text with record 50, or record 60 with 1360 in place of the stream version for
     * grid fields, matching the start record chosen in startTextRecord.
     */
    private void encapsulateEndRecord(EncapsulationInfo encapInfo, ITslvOutputRecordArchive recordArchive) throws ArchiveException {
        final int RPM_RECORD_GROUP_TAG_IN_BOXES = 1360;
        if (!getFieldObject().isInGrid()) {
           recordArchive.startRecord(50, encapInfo.getStreamVersion(), 0);
         }
         else {
           recordArchive.startRecord(60, RPM_RECORD_GROUP_TAG_IN_BOXES, 0);
        }
        recordArchive.endRecord();

    }




    /**
     * Picks 49 or 48 by writingSE outside a grid and 59 or 58 inside one; grid records pass 1360
     * in place of the stream version.
     */
    private void startTextRecord( EncapsulationInfo encapInfo, ITslvOutputRecordArchive recordArchive, int flags, boolean writingSE) throws ArchiveException {
        int RPM_RECORD_GROUP_TAG_IN_BOXES = 1360;
        if (!getFieldObject().isInGrid()) {
           recordArchive.startRecord(writingSE ? 49 : 48, encapInfo.getStreamVersion(), flags);
        }
        else {
            recordArchive.startRecord(writingSE ? 59 : 58, RPM_RECORD_GROUP_TAG_IN_BOXES, flags);
        }
    }



    /**
     * Row and column come from the EncapsulationInfo's current row/column pair, not from this
     * object.
     */
    private void encapsulateRowCol16(EncapsulationInfo encapInfo, ITslvOutputRecordArchive recordArchive) throws ArchiveException {
        if (getFieldObject().isInGrid()) {
            RowColNumberPair rcnp = encapInfo.getRowColNumber( );

            recordArchive.storeInt16Compressed(rcnp.getRowNumber());
            recordArchive.storeInt16Compressed(rcnp.getColumnNumber());
        }
    }

    /**
     * Writes the same pair as encapsulateRowCol16, in 32-bit compressed form.
     */
    private void encapsulateRowCol32(EncapsulationInfo encapInfo, ITslvOutputRecordArchive recordArchive) throws ArchiveException {
        if (getFieldObject().isInGrid()) {
           RowColNumberPair rcnp = encapInfo.getRowColNumber( );
           recordArchive.storeInt32Compressed(rcnp.getRowNumber());
           recordArchive.storeInt32Compressed(rcnp.getColumnNumber());
        }
    }




    /**
     * Both indices must have been registered in prepare. The order is field, font
     * colour, string type, the constant 1, then the text.
     */
    protected void encapsulateFieldStyle(EncapsulationInfo encapInfo, ITslvOutputRecordArchive recordArchive) throws ArchiveException {
        int fieldPropertiesIndex = encapInfo.getFieldIndex(fieldProperties);
        CrystalAssert.ASSERT(fieldPropertiesIndex != -1, "Field properties not found in encapInfo");
        recordArchive.storeInt16Compressed(fieldPropertiesIndex);

        int fontColourIndex = encapInfo.getFontColourIndex(fontColour);
        CrystalAssert.ASSERT(fontColourIndex != -1, "Font colour not found in encapInfo");
        recordArchive.storeInt16Compressed(fontColourIndex);

        recordArchive.storeInt16u(getStringType()); //default

        recordArchive.storeInt8u(1);
        storeText(recordArchive);
    }

    /**
     * A null text is written as an empty string, so the record always has a string at this point.
     */
    protected void storeText(ITslvOutputRecordArchive recordArchive) throws ArchiveException {
       recordArchive.storeString(text==null?"":text);
    }

    /**
     * Subclasses can override the string type that encapsulateFieldStyle writes; this class writes
     * 1.
     */
    protected int getStringType() {
        return 1; //default
    }

    /**
     * Reads the max line count from the string properties; fieldProperties must be non-null.
     */
    public int getMaxLineCount() {
        return fieldProperties.getStringProperties().getMaxLines();
    }

    public StringFieldProperties getStringFormat() {
        return fieldProperties.getStringProperties();
    }

    /**
     * May be null when no text was resolved.
     */
    public String getResolvedText() {
        return text;
    }

    public FontColourProperties getFontInfo() {
        return fontColour;
    }
}
