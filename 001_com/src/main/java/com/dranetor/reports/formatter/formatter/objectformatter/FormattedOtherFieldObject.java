/*
 * Turns one non-text report field value into formatted text, measures and paints it, and writes it
 * as an archive record. The constructor takes the live row value when the definition is resolved,
 * or a fixed sample of the value type otherwise, so the designer can size the box. format
 * registers the field object, formats the value once through FormattedFieldValue and sizes the
 * object from the measured prefix, value and suffix; applyOffset can replace a page number value
 * and redo that layout. prepare must register the font and field properties before encapsulate
 * writes their indexes, and renderForeground lazily builds a paint element from the same formatted
 * parts.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.priterio.paragrapher.PFieldAlignment;
import com.torvevia.priterio.paragrapher.PFont;
import com.torvevia.priterio.paragrapher.PFormattedNonStringField;
import com.torvevia.priterio.paragrapher.PTextElement;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Twips;
import com.dranetor.reports.common.BitVector;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.lang.ref.WeakReference;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Most text getters below return an empty string or zero while formattedValue is null, which holds
 * before formatting and also when the value is missing or special.
 */
public class FormattedOtherFieldObject extends FormattedReportObject
    implements IFormattedFieldStringProperties
{
    /**
     * Taken from the formatting context, not from the field object; prepare registers both this
     * and the font-colour properties, and storeFieldInfo writes their archive indexes.
     */
    private final FieldProperties fieldProperties;
    private final FontColourProperties fontColourProperties;
    /**
     * Read once from the field definition at construction; sample choice, grid truncation,
     * formatting and alignment all use it.
     */
    private final ValueType valueType;
    /** raw field value */
    private CrystalValue value;

    /** the formatted value that we paint */
    private FormattedFieldValue formattedValue;

    /** Use the FontRenderContext so we can create persistent TextLayouts */
    private FontRenderContext fontRenderContext;

    // keep these around so we do not have to recreate them constantly
    private WeakReference<TextLayout> cachedLayout = null;
    private WeakReference<TextLayout> cachedValueLayout = null;
    /**
     * Shared by every instance: keyed first by affix text, then by font-colour properties. The
     * WeakHashMap keys let an entry vanish once its text string is no longer referenced elsewhere;
     * getCachedLayoutFor synchronizes all access.
     */
    private static final Map<String, Map<FontColourProperties, TextLayout>> layoutCache =
        new WeakHashMap<String, Map<FontColourProperties, TextLayout>>();

    /**
     * Set by computeTextExtents, in points: textStartOffset is where the first laid-out part
     * begins, textExtent where the last one ends.
     */
    private double textStartOffset = 0;
    private double textExtent = 0;

    /**
     * Sample values used when the definition is unresolved; the four numbers grow in size so wider
     * number types get wider boxes. They are static instances shared by every object.
     */
    private static final NumberValue sampleNumberLarge = NumberValue.fromDouble(5555555.555555556);
    private static final NumberValue sampleNumberMedium = NumberValue.fromDouble(5555555.0);
    private static final NumberValue sampleNumberSmall = NumberValue.fromDouble(5555.0);
    private static final NumberValue sampleNumberTiny = NumberValue.fromDouble(55.0);
    private static final BooleanValue sampleBoolean = BooleanValue.fromBoolean(true);
    private static final DateValue sampleDate = DateValue.fromYMD(9999, 12, 31);
    private static final TimeValue sampleTime = TimeValue.fromHMS(13, 23, 45.0);
    private static final DateTimeValue sampleDateTime = DateTimeValue.fromDateAndTimeValues(sampleDate, sampleTime);
    private static final StringValue sampleString = StringValue.fromString("XXXXXXXXXX");

    /**
     * Paint element built on the first paint that has text, then reused on later paints.
     */
    private PFormattedNonStringField formattedNumericElement;

    /**
     * objDef must carry a field definition; currentDataRow is only read when that definition is
     * resolved, so in the designer the row is not consulted at all.
     */
    FormattedOtherFieldObject(final FormattedObjectState parentState,
                                 final FormattedObjectState adjacentState, final FieldObject objDef,
                                 final IRow currentDataRow,
                                 final FormattingContext.FormattingContextStyle fmtCont)
    {
        super (parentState, adjacentState, objDef, fmtCont);

        this.valueType = objDef.getFieldDefinition().getValueType();
        if (objDef.isDefinitionResolved()) // live data
        {
            // The row value may be special, meaning no data; updateFormattedValue then never
            // formats it and the field shows empty text.
            this.value = currentDataRow.getValue(objDef.getFieldDefinition());
        }
        else
        {
            this.value = sampleValueFor(this.valueType);
        }

        this.fieldProperties = fmtCont.getFieldProperties();
        this.fontColourProperties = fmtCont.getFontProperties();

        // Get the font render context
        this.fontRenderContext = objDef.getReportDefinition().getFontRenderContext();
    }

    /**
     * Generate a sample value the kind of value we're going to have,
     * so that when we generate the formatted value in the designer,
     * we know what size to make our box.
     */
    private static CrystalValue sampleValueFor(ValueType valueType)
    {
        // Value codes map in pairs onto the four sample numbers, smallest first; the other listed
        // codes pick the boolean, date, time, string and date-time samples, and any other code
        // falls back to the ten-character string sample.
        switch (valueType.value())
        {
            case 0:
            case 1:
                return sampleNumberTiny;
            case 2:
            case 3:
                return sampleNumberSmall;
            case 4:
            case 5:
                return sampleNumberMedium;
            case 6:
            case 7:
                return sampleNumberLarge;
            case 8:
                return sampleBoolean;
            case 9:
                return sampleDate;
            case 10:
                return sampleTime;
            case 11:
                return sampleString;
            case 15:
                return sampleDateTime;
            default:
                return sampleString;
        }

    }

    public ValueType getValueType()
    {
        return valueType;
    }

    @Override
    public String toString()
    {
        return "Formatted other field object (" + getFieldObject().getName() + ")";
    }

    /**
     * Passes Float.MAX_VALUE, which truncateStringValue treats as no width limit, so grid strings
     * are not shortened here. Because updateFormattedValue returns at once when a formatted value
     * already exists, this only formats a value not yet formatted.
     */
    void refreshFormattedValue()
    {
        updateFormattedValue(addedToList, Float.MAX_VALUE);
    }

    /**
     * Builds formattedValue at most once per value; applyOffset clears it to force a new pass.
     * maxStringWidth is in points and only limits string values inside a grid.
     */
    private void updateFormattedValue(boolean addedToList, float maxStringWidth)
    {
        // NB: We don't want to reformat if we have a special value, i.e. no data.
        if ((formattedValue == null) && (value != null) && !(value instanceof SpecialCrystalValue))
        {
            // get the objects's Locale
            Locale locale = getFieldObject().getReportDefinition().getLocale();
            CrystalValue valueToBeFormatted = null;

            // If we are a string in a grid we might need to truncate the value
            FieldObject fieldObject = getFieldObject();
            if(fieldObject.isInGrid())
            {
                if(fieldObject.getFieldDefinition().isSummary() )
                {
                    FieldDefinition fieldDefinition = fieldObject.getFieldDefinition();
                    // A grid grouping definition wraps another definition; it is unwrapped so the
                    // summary operation of the wrapped summary can be read.
                    if(fieldDefinition instanceof GridGroupingFieldDefinition )
                    {
                        fieldDefinition = ((GridGroupingFieldDefinition)fieldDefinition).getWrapped();
                    }
                    if(fieldDefinition instanceof SummaryFieldDefinitionBase )
                    {
                        SummaryOperation summaryOperation = ((SummaryFieldDefinitionBase)fieldDefinition).getOperation();
                        // this operation gets no formatted value, so return early
                        if( SummaryOperation.PLACE_HOLDER == summaryOperation )
                        {
                            // Leaving formattedValue null means every later call repeats this
                            // check instead of formatting.
                            this.formattedValue = null;
                            return;
                        }
                    }
                }

                if (valueType == ValueType.string)
                {
                    StringValue strValue = (StringValue) value;
                    // Here maxStringWidth comes from updateLayoutSize in points; from
                    // refreshFormattedValue it is Float.MAX_VALUE and the string stays whole.
                    valueToBeFormatted = this.truncateStringValue(strValue, maxStringWidth);
                }
            }

            // Outside a grid, or for non-string types, the raw value is formatted as it is.
            if(null == valueToBeFormatted)
            {
                valueToBeFormatted = value;
            }

            // addedToList passes along whether format has just appended this field object to the
            // report object list.
            this.formattedValue = FormattedFieldValue.create(valueToBeFormatted, valueType, fieldProperties, getReportObjectProperties(),
                                                       locale, addedToList);
        }
    }

    /**
     * We want the string text shortened if we go past our width.
     * Used for strings only.
     * @param strValue to truncate if necessary
     * @return truncated if needed, else returning original strValue
     */
    private StringValue truncateStringValue(StringValue strValue, float maxStringWidth)
    {
        // now check whether the string is wider than the object
        String string = strValue.getString();
        // Cannot truncate single character strings, and do not truncate
        // if we do not have a max string width available
        if(string.length() >= 2 && maxStringWidth != Float.MAX_VALUE )
        {
            // Measures with the field's own font and the report's render context, the same pair
            // truncateString uses, so both widths are on one scale.
            FontColourProperties fcp = fontColourProperties;
            PFont pFont = TextFormatter.toPFont(fcp);
            Font drawFont = pFont.getFont(null);

            float stringWidth = (float) drawFont.getStringBounds(string, fontRenderContext).getWidth();
            float objectWidth = maxStringWidth;
            // Only a strictly wider string is cut. Example: a 120-point string in an 80-point cell
            // goes to truncateString, while an 80-point string in the same cell is returned
            // unchanged.
            if( stringWidth > objectWidth )
            {
                // truncated strings
                string = truncateString(string, objectWidth);
                return StringValue.fromString(string);
            }
            // string did not need to be truncated
            else
            {
                return strValue;
            }
        }
        //no need to check the string
        else
        {
            return strValue;
        }
    }

    /**
     * Returns the longest prefix (at least one character) narrower than the given width.
     */
    private String truncateString(String inputString, float objectWidth)
    {
        // Starts at length minus one because the caller has already found the full string too
        // wide. Example: for a five-character string it measures the first 4, then 3, then 2
        // characters and returns the first prefix strictly narrower than objectWidth; if none is,
        // the first character alone is returned even if it still overflows.
        char[] charArray = inputString.toCharArray();
        Font drawFont = TextFormatter.toPFont(fontColourProperties).getFont(null);
        for (int i = charArray.length - 1; i > 1; i--)
        {

            // Each step measures the prefix again from index 0, so the work grows with the number
            // of characters dropped.
            double stringDub = drawFont.getStringBounds(charArray, 0, i, fontRenderContext).getWidth();
            float newWidth = (float) stringDub;

            if (newWidth < objectWidth)
            {
                return new String(charArray, 0, i);
            }

        }
        return new String(charArray, 0, 1);
    }

    public FieldObject getFieldObject()
    {
        // The constructor passes a FieldObject to the superclass as the report object, which this
        // cast relies on.
        return (FieldObject) this.getReportObject();
    }

    @Override
    public void prepare(EncapsulationInfo encapsulationInfo) throws EncapsulationException
    {
        // storeFieldInfo later asserts that both registered properties are found in
        // encapsulationInfo, so prepare must run on the same info before encapsulate. Null
        // properties are not registered.
        super.prepare(encapsulationInfo);
        if(this.fontColourProperties != null)
        {
            encapsulationInfo.addFontColour(this.fontColourProperties);
        }
        //record the field so we'll know about it
        if (this.fieldProperties != null)
        {
            // Records the field under its definition's value type so storeFieldInfo can find its
            // index later.
            encapsulationInfo.addField(this.fieldProperties, getFieldObject().getFieldDefinition().getValueType());
        }
    }

    @Override
    public void encapsulate(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive archive)
        throws EncapsulationException, ArchiveException
    {
        // very long text changes the omission flag of the record
        boolean willSpillToCruft = false;
        if (this.formattedValue != null && this.formattedValue.getText() != null
                && this.formattedValue.getText().length() > 65000)
        {
            willSpillToCruft = true;
        }

        // warnIfOmitted is 2 only when blanks are not ignored and the text is no longer than 65000
        // characters; otherwise it stays 4.
        int warnIfOmitted = 4;
        if (!encapsulationInfo.isIgnoreBlanks() && !willSpillToCruft)
        {
            warnIfOmitted = 2;
        }
        // The store calls below define the record layout in this order: header, base object data,
        // field info, grid row and column as 16-bit values, text, hyperlink, format properties,
        // then the same row and column as 32-bit values; moving a call shifts every later value in
        // the record.
        startFieldRecord(encapsulationInfo, archive, warnIfOmitted);
        super.encapsulate(encapsulationInfo, archive);
        storeFieldInfo(encapsulationInfo, archive);
        if (getFieldObject().isInGrid())
        {
            storeRowColumn16(encapsulationInfo, archive);
        }
        storeText(archive);
        archive.storeString(this.getHyperlink());

        this.encapsulateFormatProperties(encapsulationInfo, archive);

        if (getFieldObject().isInGrid())
        {
            storeRowColumn32(encapsulationInfo, archive);
        }
        archive.endRecord();

    }

    private void startFieldRecord(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive archive,
                                  int warnIfOmitted)
        throws ArchiveException
    {
        int tempSpec = 0x550;
        // Grid fields use a fixed record type and spec value; other fields take their spec from
        // encapsulationInfo.getKind(). Both pass the same warnIfOmitted.
        if (!getFieldObject().isInGrid())
        {
            archive.startRecord(0x30, encapsulationInfo.getKind(), warnIfOmitted);
        }
        else
        {
            archive.startRecord(0x3a, tempSpec, warnIfOmitted);
        }
    }

    private void storeRowColumn16(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive archive)
        throws ArchiveException
    {
        // Writes nothing outside a grid; encapsulate already checks the same condition before
        // calling.
        if (getFieldObject().isInGrid())
        {
            RowColNumberPair rcn = encapsulationInfo.getRowColNumber();
            archive.storeInt16Compressed(rcn.getRowNumber());
            archive.storeInt16Compressed(rcn.getColumnNumber());
        }
    }

    private void storeRowColumn32(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive archive)
        throws ArchiveException
    {
        if (getFieldObject().isInGrid())
        {
            // Writes the same row and column pair as storeRowColumn16, but as compressed 32-bit
            // integers near the end of the record.
            RowColNumberPair rcn = encapsulationInfo.getRowColNumber();
            archive.storeInt32Compressed(rcn.getRowNumber());
            archive.storeInt32Compressed(rcn.getColumnNumber());
        }
    }

    /**
     * Retrieve the field properties object
     * @return the field properties object, if any, will return null if absent
     */
    public FieldProperties getFieldProperties()
    {
        return this.fieldProperties;
    }

    /** True when the field holds a number (currency included). */
    public boolean isNumberField()
    {
        return this.valueType != null && this.valueType.isNumeric();
    }

    /** The number format of the field's properties. */
    public com.dranetor.reports.reportdefinition.INumericFormat getNumericFormat()
    {
        // Dereferences fieldProperties without a null check, so this and the other format getters
        // require a formatting context that supplied field properties.
        return this.fieldProperties.getNumericFormat();
    }

    public com.dranetor.reports.reportdefinition.IBooleanFormat getBooleanFormat()
    {
        return this.fieldProperties.getBooleanFormat();
    }

    public com.dranetor.reports.reportdefinition.IDateFormat getDateFormat()
    {
        return this.fieldProperties.getDateFormat();
    }

    public com.dranetor.reports.reportdefinition.ITimeFormat getTimeFormat()
    {
        return this.fieldProperties.getTimeFormat();
    }

    public com.dranetor.reports.reportdefinition.IDateTimeFormat getDateTimeFormat()
    {
        return this.fieldProperties.getDateTimeFormat();
    }

    private void storeFieldInfo(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive archive)
        throws ArchiveException
    {
        // Both indexes come from prepare's registration; -1 means prepare did not see these
        // properties.
        int fieldIndex = encapsulationInfo.getFieldIndex(this.fieldProperties);
        CrystalAssert.ASSERT(fieldIndex != -1, "Field properties not found in encapInfo");

        archive.storeInt16Compressed(fieldIndex);

        int fontIndex = encapsulationInfo.getFontColourIndex(this.fontColourProperties);
        CrystalAssert.ASSERT(fontIndex != -1, "Font colour not found in encapInfo");

        archive.storeInt16Compressed(fontIndex);
        archive.storeInt16u(1);

        // The flags byte is written before the affix strings, so the flag that tells whether they
        // follow comes first in the record.
        int flags = computeFlags(encapsulationInfo);
        archive.storeInt8u(flags);

        // store extra text lines: a number's (bit 2, 0x04), as the page reader takes them
        if (BitVector.isBitSet(flags, 2))
        {
            storeTextLines(archive);
        }

        // store main text.
        storePrimaryText(archive);
    }

    private void storeTextLines(ITslvOutputRecordArchive archive) throws ArchiveException
    {
        // Writes exactly ten strings: floating negative and positive prefixes, floating negative
        // and positive suffixes, the four matching fixed parts in the same order, then two empty
        // strings; with no formatted value all ten are empty.
        String nullText = "";
        archive.storeString((formattedValue == null) ? nullText :
                            formattedValue.getFloatingLeadingNegPrefix());
        archive.storeString((formattedValue == null) ? nullText :
                            formattedValue.getFloatingLeadingPrefix());
        archive.storeString((formattedValue == null) ? nullText :
                            formattedValue.getFloatingTrailingNegSuffix());
        archive.storeString((formattedValue == null) ? nullText :
                            formattedValue.getFloatingTrailingSuffix());
        archive.storeString((formattedValue == null) ? nullText :
                            formattedValue.getFixedLeadingNegPrefix());
        archive.storeString((formattedValue == null) ? nullText :
                            formattedValue.getFixedLeadingPrefix());
        archive.storeString((formattedValue == null) ? nullText :
                            formattedValue.getFixedTrailingNegSuffix());
        archive.storeString((formattedValue == null) ? nullText :
                            formattedValue.getFixedTrailingSuffix());
        archive.storeString(nullText);
        archive.storeString(nullText);
    }

    private int computeFlags(EncapsulationInfo encapsulationInfo)
    {
        // Bits: 1 when a fixed leading negative prefix exists, 2 for a fixed trailing negative
        // suffix, 4 for the eight integer, number and currency types, 8 when blanks are ignored
        // and the value is neither null nor special, 0x10 for a numeric field whose properties
        // disallow field clipping. Example: a currency field with both negative parts, clipping
        // off and blanks kept gives 1|2|4|0x10 = 0x17.
        int flags = 0;
        if (formattedValue != null)
        {

            if (formattedValue.getFixedLeadingNegPrefix() != null)
            {
                flags |= 1;
            }
            if (formattedValue.getFixedTrailingNegSuffix() != null)
            {
                flags |= 2;
            }

        }

        // compute if we are numeric or not.
        boolean isNum = false;
        boolean isCurrency = false;
        FieldObject fieldObject = this.getFieldObject();
        // Reads the type from the field definition again, not from the valueType field stored by
        // the constructor.
        ValueType fieldVType = fieldObject.getFieldDefinition().getValueType();

        if (fieldVType == ValueType.int8s || fieldVType == ValueType.int8u
            || fieldVType == ValueType.int16s
            || fieldVType == ValueType.int16u
            || fieldVType == ValueType.int32s
            || fieldVType == ValueType.int32u
            || fieldVType == ValueType.number || fieldVType == ValueType.currency)
        {
            isNum = true;
            flags |= 4;

            if (fieldVType == ValueType.currency)
            {
                isCurrency = true;
            }
        }

        if (encapsulationInfo.isIgnoreBlanks() && null != this.getNonSpecialValue())
        {
            flags |= 8;
        }

        // store the number thing
        if (isNum)
        {
            // get default.
            boolean useLocSettings = true;
            FieldProperties fp = this.getFieldProperties();
            if (fp != null)
            {
                NumericFieldProperties nfp = null;
                // Currency fields read currency properties, other numeric fields the numeric ones;
                // when the field properties or these sub-properties are missing, useLocSettings
                // stays true and bit 0x10 stays clear.
                if (isCurrency)
                {
                    nfp = fp.getCurrencyFieldProperties();
                }
                else
                {
                    nfp = fp.getNumericProperties();
                }
                if (nfp != null)
                {
                    useLocSettings = nfp.getAllowFieldClipping();
                }
            }

            // don't set this flag if we wanna use localization.
            if (!useLocSettings)
            {
                flags |= 0x10;
            }

        }

        return flags;
    }

    /**
     * identifies whether the value uses the localization numeric default
     * @return flag
     */
    public boolean usesNumericDefault()
    {
        // Repeats the lookup of computeFlags, so it returns true exactly when computeFlags leaves
        // bit 0x10 clear: for any non-numeric type, for missing properties, or for properties that
        // allow field clipping.
        boolean isNum = false;
        boolean isCurrency = false;
        boolean useLocSettings = true;
        FieldObject fieldObject = this.getFieldObject();
        ValueType fieldVType = fieldObject.getFieldDefinition().getValueType();

        if (fieldVType == ValueType.int8s || fieldVType == ValueType.int8u
            || fieldVType == ValueType.int16s
            || fieldVType == ValueType.int16u
            || fieldVType == ValueType.int32s
            || fieldVType == ValueType.int32u
            || fieldVType == ValueType.number || fieldVType == ValueType.currency)
        {
            isNum = true;

            if (fieldVType == ValueType.currency)
            {
                isCurrency = true;
            }
        }
        if (isNum)
        {
            // get default.
            FieldProperties fp = this.getFieldProperties();
            if (fp != null)
            {
                NumericFieldProperties nfp = null;
                if (isCurrency)
                {
                    nfp = fp.getCurrencyFieldProperties();
                }
                else
                {
                    nfp = fp.getNumericProperties();
                }
                if (nfp != null)
                {
                    useLocSettings = nfp.getAllowFieldClipping();
                }
            }
        }
        return useLocSettings;
    }

    /**
     * get the formatted text to display
     * @return the formatted text, empty if no formatting done yet
     */
    public String getDisplayText()
    {
        if (this.formattedValue == null)
        {
            return "";
        }
        else
        {
            // Uses getFormattedText, while getPrimaryText and getMainText use getText; the two are
            // separate FormattedFieldValue accessors.
            return formattedValue.getFormattedText();
        }
    }

    private void storePrimaryText(ITslvOutputRecordArchive archive) throws ArchiveException
    {
        // Writes the same text getPrimaryText returns, an empty string when there is no formatted
        // value.
        archive.storeString(getPrimaryText());
    }

    /**
     * check if the value type is numeric
     * @return true if numeric
     */
    public boolean isNumericType()
    {
        // Unlike isNumberField, this does not guard against a null value type.
        return valueType.isNumeric();
    }

    /**
     * Returns the raw field value, special values included.
     */
    public CrystalValue getCrystalValue()
    {
        return value;
    }

    /**
     * Returns null both for a missing value and for a special one, so callers treat no data as one
     * case; computeFlags uses it for bit 8.
     */
    public CrystalValue getNonSpecialValue()
    {
        if( value == null )
        {
            return null;
        }
        else if ( value instanceof SpecialCrystalValue )
        {
            return null;
        }
        else
        {
            return value;
        }
    }

    @Override
    protected void renderForeground(Graphics2D g2d)
    {
        // A continuation piece of a split object, or an empty display text, paints nothing; a
        // non-empty display text also guarantees formattedValue is non-null for
        // buildNumericElements.
        if(isContinuation() || getDisplayText().length() == 0)
            return;

        if( formattedNumericElement == null )
        {
            buildNumericElements();
        }

        int printDirection = getReportObjectProperties().getRotation();
        // The saved transform is restored at the end, so the translation and rotation set below do
        // not leak into later painting.
        AffineTransform tMat = g2d.getTransform();
        if(getTopState() != null)
        {
            // Shifts drawing up by the top state's offset, converted from twips to points.
            int offset = getTopState().getOffset();
            g2d.translate( Twip.TwipsToPoints(0), Twip.TwipsToPoints(-offset) );
        }
        // The draw width is the object's width when unrotated and its height otherwise, since
        // rotated text runs along the height.
        Twips drawYOffset = TextRenderer.setupTransform(g2d, getSize().getWidth(), getSize().getHeight(), printDirection);
        formattedNumericElement.draw( g2d, drawYOffset, 0, 0,
                printDirection == 0 ? getSize().getWidth()
                        : getSize().getHeight());
        g2d.setTransform(tMat);
    }

    /**
     * Utility to help us find font to display a given string reasonably.
     *
     * @param str  Will add font if necessary for this string.
     * @param pFont Original pfont properties.
     * @return PFont - original properties, or new font, sized and styled like original.
     */
    private PFont findFallbackFont( final String str, PFont pFont )
    {
        // canDisplayUpTo returns -1 when the font can show every character of the checked text,
        // and the original font is kept. Otherwise a font name is chosen for that text from the
        // field's font name, pitch and family, and built with the field's character set.
        String checked = DrawString.checkForSymbols(str, pFont.getFont(null));
        if( -1 == pFont.getFont(null).canDisplayUpTo( checked ) )
        {
            return pFont;
        }
        else
        {
            // we need a different font to display the string
            String fontName = PFont.getBestFontName( checked,
                    this.fontColourProperties.getFontName(),
                    this.fontColourProperties.getFont().getPitch().getValue(),
                    this.fontColourProperties.getFont().getFamily().getValue() );

            pFont = new PFont(fontName, pFont,
                    this.fontColourProperties.getFont().getPitch().getValue(),
                    this.fontColourProperties.getFont().getFamily().getValue(),
                    this.fontColourProperties.getCharSet());
        }
        return pFont;
    }

    /**
     * build the sub pieces of a numeric field value.
     * Called lazily when the field is first painted.
     */
    private void buildNumericElements()
    {
        // Default alignment becomes right for numeric types and left otherwise; any alignment
        // other than centred or right maps to left. The main element holds getText, and
        // setNumericAttributes gets the eight affix parts in fixed-leading, floating-leading,
        // floating-trailing, fixed-trailing order, each as negative then positive variant.
        AlignmentType alignment = this.getAlignment();
        if( alignment == AlignmentType.defaultAligned )
        {
            alignment = this.isNumericType() ? AlignmentType.right : AlignmentType.left;
        }
        PFieldAlignment pFieldAlignment;
        switch( alignment )
        {
            case centred:
                pFieldAlignment = PFieldAlignment.centred;
                break;
            case right:
                pFieldAlignment = PFieldAlignment.right;
                break;
            default:
                pFieldAlignment = PFieldAlignment.left;
        }

        PFont pFont = TextFormatter.toPFont( this.fontColourProperties );

        // create the element we need to paint.
        this.formattedNumericElement = new PFormattedNonStringField( createTextElement(
                formattedValue.getText(), pFont ),
            pFieldAlignment, this.usesNumericDefault(), isNumericType());

        // set up the parts of it.
        this.formattedNumericElement.setNumericAttributes(
            createTextElement( this.formattedValue.getFixedLeadingNegPrefix(), pFont),
            createTextElement( this.formattedValue.getFixedLeadingPrefix(), pFont),
            false,
            createTextElement( formattedValue.getFloatingLeadingNegPrefix(), pFont),
            createTextElement( formattedValue.getFloatingLeadingPrefix(), pFont),
            createTextElement( formattedValue.getFloatingTrailingNegSuffix(), pFont),
            createTextElement( formattedValue.getFloatingTrailingSuffix(), pFont),
            createTextElement( formattedValue.getFixedTrailingNegSuffix(), pFont),
            createTextElement(formattedValue.getFixedTrailingSuffix(), pFont),
            false );
    }

    /**
     * Each part gets its own fallback check, so an affix with a symbol the field font lacks can
     * use another font than the value text; all parts share the field's colour.
     */
    private PTextElement createTextElement(String text, PFont pFont)
    {
        // if the string needs another font to display it, get one.
        PFont pf = findFallbackFont(text, pFont);

        return new PTextElement(
                text,
                pf,
                this.fontColourProperties.getColour(),
                0,
                true);
    }

    @Override
    double getExtraWidth()
    {
        // Returns the start offset from the last computeTextExtents, in points: zero until format
        // has run or whenever a prefix is present.
        return textStartOffset;
    }

    // used so when we modify the row after init with variable, we won't try
    // to add ourselves to the reportObjects list again.
    private boolean addedToList = false;

    private void updateLayoutSize()
    {
        // The wrap width is the object's width, or its height when rotated, converted from twips
        // to whole points; it is also the grid truncation width.
        float wrapXTwips = (getReportObjectProperties().getRotation() == 0) ? (float)Twip
            .TwipsToPointsInt(this.reportObject.getWidth())
            : (float)Twip
            .TwipsToPointsInt(this.reportObject.getHeight());

        this.updateFormattedValue(addedToList, wrapXTwips);

        // The object width shrinks to the measured text only when there is primary text and
        // isTightHorizontalAdornment holds. Example, assuming the value measures 40 pt both ways:
        // width 100 pt, a 10 pt prefix and a 5 pt suffix give alignOffset(85) = 45 for right
        // alignment, extents 0 to 100, width 100 pt. Without the prefix, alignOffset(95) = 55,
        // extents 55 to 100, width 45 pt.
        if ( getPrimaryText().length() > 0
                && isTightHorizontalAdornment())
        {
            // alignment offset of the value text, leaving room for the adornments
            double fieldWidth = alignOffset(wrapXTwips - this.getTotalAdvance());
            // measure the text extents with that offset
            computeTextExtents(Twip.TwipsToPointsInt(this.reportObject.getWidth()), fieldWidth);

            setWidthOnly(Twip.PointsToTwips(textExtent - textStartOffset));
        }
    }

    /**
     * Sums the advances of the positive fixed leading and trailing parts; an empty part has no
     * layout and adds 0. Example: a 12.5 pt prefix and no suffix give 12.5.
     */
    private float getTotalAdvance()
    {
        // Get the advance of any adornments. If there are none then we get null
        // and they count for 0 in our calculation.
        float calculatedAdvance = 0f;
        TextLayout prefixLayout = getPrefixLayout();
        if (prefixLayout != null)
        {
            calculatedAdvance += prefixLayout.getAdvance();
        }
        //And the same for the suffix adornment.
        float suffixAdvance = 0f;
        TextLayout suffixLayout = getSuffixLayout();
        if (suffixLayout != null)
        {
            suffixAdvance = suffixLayout.getAdvance();
        }
        calculatedAdvance += (suffixAdvance);
        return calculatedAdvance;
    }

    @Override
    public void format(IRow rowDef, boolean inRepeatedGroupHeader,
                        List<ReportObject> reportObjects, TwipSize contSize)
        throws GeneralException
    {
        // super.format runs first; the field object is then appended to reportObjects only if
        // absent, and addedToList records whether this call appended it for the formatting
        // updateLayoutSize triggers.
        super.format(rowDef, inRepeatedGroupHeader, reportObjects, contSize);

        // Reset on every call so a field object added by an earlier format is not reported as
        // newly added.
        addedToList = false;

        if (!reportObjects.contains(getFieldObject()))
        {
            addedToList = true;
            reportObjects.add(getFieldObject());
        }

        updateLayoutSize();

    }

    /**
     * Only page number fields with a formatted value react. With littleEndian set and the
     * suppress-if-no-horizontal-pages option on, the formatted value is cleared so the field shows
     * nothing; that option is read from numeric properties without a null check. A lineNumber of 1
     * keeps the existing text.
     */
    @Override
    void applyOffset(int lineNumber, boolean littleEndian)
    {
        // must have a valid value
        if (formattedValue == null)
        {
            return;
        }
        // A lineNumber of 1 without littleEndian leaves the field as it is, before even checking
        // the field kind.
        if (lineNumber == 1 && !littleEndian)
        {
            return;
        }
        if (!FieldObject.isPageNumberField(getFieldObject()))
        {
            return;
        }
        if (littleEndian && this.fieldProperties.getNumericProperties().getSuppressIfNoHorizontalPages())
        {
            this.formattedValue = null;
            return;
        }

        if (lineNumber == 1)
        {
            // no need to update the formatted value, it won't change.
            return;
        }

        // Example: lineNumber 3 replaces the value with the number 3; clearing formattedValue lets
        // updateFormattedValue run again, and clearing both layout references stops old text from
        // being measured.
        this.value = NumberValue.fromLong(lineNumber);

        // need to format now!
        formattedValue = null;
        cachedLayout = null;
        cachedValueLayout = null;
        updateLayoutSize();
    }

    private String getPrimaryText()
    {
        if (formattedValue != null)
        {
            return formattedValue.getText();
        }
        else
        {
            return "";
        }
    }

    public FontColourProperties getFontInfo()
    {
        return fontColourProperties;
    }

    /**
     * Returns the padded text, the same one getWholeFormattedStringValue returns and
     * getFormattedDefinition lays out.
     */
    public String getSecondaryText()
    {
        if (formattedValue == null)
        {
            return "";
        }
        else
        {
            return formattedValue.getPaddedText();
        }
    }

    protected FormattedFieldValue getFormattedValue()
    {
        return this.formattedValue;
    }

    /**
     * Returns the fixed leading negative prefix length, the same figure as getLeadingLength.
     */
    public int getLeadingCount()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getFixedLeadingNegPrefixLength();
        }
    }

    /**
     * Returns the fixed trailing negative suffix length, the same figure as getTrailingLength.
     */
    public int getTrailingCount()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getFixedTrailingNegSuffixLength();
        }

    }

    /**
     * Returns the floating leading negative prefix length, the same figure as getPrefixLength.
     */
    public int getGroupCount()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getFloatingLeadingNegPrefixLength();
        }

    }

    /**
     * Returns the floating trailing negative suffix length, the same figure as getSuffixLength.
     */
    public int getDecimalCount()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getFloatingTrailingNegSuffixLength();
        }
    }

    /**
     * Returns the value text length, the same figure as getValueLength.
     */
    public int getDigitCount()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getTextLength();
        }
    }

    /**
     * The character counts of the shown parts of the value, in display order: floating prefix,
     * value text, floating suffix, fixed leading and fixed trailing part (the parts getDisplayText
     * joins; the lightmodel field object sums them to estimate the width).
     */
    public int getPrefixLength()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getFloatingLeadingNegPrefixLength();
        }
    }

    public int getValueLength()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getTextLength();
        }
    }

    public int getSuffixLength()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getFloatingTrailingNegSuffixLength();
        }
    }

    public int getLeadingLength()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getFixedLeadingNegPrefixLength();
        }
    }

    public int getTrailingLength()
    {
        if (this.formattedValue == null)
        {
            return 0;
        }
        else
        {
            return this.formattedValue.getFixedTrailingNegSuffixLength();
        }
    }

    /**
     * The whole value with every affix, a missing one padded with spaces as wide as its
     * placeholder, so positive and negative values line up.
     */
    public String getWholeFormattedStringValue()
    {
        if (this.formattedValue == null)
        {
            return "";
        }
        else
        {
            return this.formattedValue.getPaddedText();
        }
    }

    /**
     * The size the field object is given in the report definition (its design size, not the
     * formatted size).
     */
    public TwipSize getFieldSize()
    {
        return getFieldObject().getSize();
    }

    /**
     * Same text as getDisplayText: the formatter's getFormattedText.
     */
    public String getRawText()
    {
        if (this.formattedValue == null)
        {
            return "";
        }
        else
        {
            return this.formattedValue.getFormattedText();
        }
    }

    /**
     * Returns the fixed leading negative prefix, optionally left-padded with spaces to the length
     * of the positive placeholder. Example: a one-character negative prefix and a three-character
     * placeholder give two spaces and then the prefix; a prefix at least as long as the
     * placeholder is returned unchanged and never cut.
     */
    public String getPaddedPrefix(boolean padWithSpacesFromPlaceholder)
    {
        if (this.formattedValue == null)
        {
            return "";
        }
        else
        {
            String prefixText = this.formattedValue.getFixedLeadingNegPrefix();
            if(padWithSpacesFromPlaceholder)
            {
                // if the placeholder text is longer, then we'll have to pad.
                int placeholderChars = this.formattedValue.getFixedLeadingPrefix().length();
                int prefixChars = prefixText.length();
                if(placeholderChars > prefixChars )
                {
                    // A gap of one is filled by the loop, a larger gap by the builder; both end
                    // with placeholderChars characters.
                    if( placeholderChars > prefixChars + 1 )
                    {
                        StringBuilder padded = new StringBuilder();
                        int diff = placeholderChars - prefixChars;
                        for(int i=0; i < diff; i++ )
                            padded.append(' ');
                        padded.append(prefixText);
                        prefixText = padded.toString();
                    }
                    else
                    {
                        for (;prefixChars < placeholderChars; prefixChars++ )
                            prefixText = ' ' + prefixText;
                    }
                }
            }
            return prefixText;
        }
    }

    /**
     * get the inner prefix, left-padded with spaces to the length of its placeholder
     * @param padStrings whether to pad the string
     * @return the text to paint
     */
    public String getPaddedInnerPrefix(boolean padStrings)
    {
        if (this.formattedValue == null)
        {
            return "";
        }
        else
        {
            // The same rule for the floating leading parts: the negative variant is left-padded to
            // the positive one's length.
            String returnText = this.formattedValue.getFloatingLeadingNegPrefix();
            if(padStrings)
            {
                int placeholderChars = this.formattedValue.getFloatingLeadingPrefix().length();
                int prefixChars = returnText.length();
                if(placeholderChars > prefixChars )
                {
                    if( placeholderChars > prefixChars + 1 )
                    {
                        StringBuilder padded = new StringBuilder();
                        int diff = placeholderChars - prefixChars;
                        for( int i=0; i < diff; i++ )
                            padded.append(' ');
                        padded.append(returnText);
                        returnText = padded.toString();
                    }
                    else
                    {
                        for(; prefixChars < placeholderChars; prefixChars++ )
                            returnText = ' ' + returnText;
                    }
                }
            }
            return returnText;
        }
    }

    /**
     * The value text alone, without affixes; buildNumericElements paints this as the main element.
     */
    public String getMainText()
    {
        if (this.formattedValue == null)
        {
            return "";
        }
        else
        {
            return this.formattedValue.getText();
        }
    }

    public String getPaddedInnerSuffix(boolean padWithStringFromPlaceholder)
    {
        if (this.formattedValue == null)
        {
            return "";
        }
        else
        {
            // Suffixes are padded on the right instead. Example: a negative suffix "-" and a
            // four-character placeholder give "-" and three spaces.
            String returnSuffix = this.formattedValue.getFloatingTrailingNegSuffix();
            if(padWithStringFromPlaceholder)
            {
                int placeholderChars = formattedValue.getFloatingTrailingSuffix().length();
                int suffixChars = returnSuffix.length();
                if( placeholderChars > suffixChars)
                {
                    // The builder fills a gap of three or more, the loop a gap of one or two; both
                    // end with placeholderChars characters.
                    if( placeholderChars > suffixChars + 2 )
                    {
                        StringBuilder sb = new StringBuilder(returnSuffix);
                        int diff = placeholderChars - suffixChars;
                        for( int i=0; i < diff; i++ )
                            sb.append(' ');
                        returnSuffix = sb.toString();
                    }
                    else
                    {
                        for( ; suffixChars < placeholderChars; suffixChars++ )
                            returnSuffix = returnSuffix + ' ';
                    }
                }
            }
            return returnSuffix;
        }
    }

    public String getPaddedSuffix(boolean padWithStringFromPlaceholder)
    {
        if (this.formattedValue == null)
        {
            return "";
        }
        else
        {
            // The same right-padding for the fixed trailing negative suffix against the positive
            // fixed trailing suffix.
            String suffixText = this.formattedValue.getFixedTrailingNegSuffix();
            if(padWithStringFromPlaceholder)
            {
                int placeholderChars = formattedValue.getFixedTrailingSuffix().length();
                int suffixChars = suffixText.length();
                if( placeholderChars > suffixChars )
                {
                    if( placeholderChars > suffixChars + 2)
                    {
                        StringBuilder sb = new StringBuilder(suffixText);
                        int diff = placeholderChars - suffixChars;
                        for( int i=0; i < diff; i++ )
                            sb.append(' ');
                        suffixText = sb.toString();
                    }
                    else
                    {
                        for( ;suffixChars < placeholderChars; suffixChars++ )
                            suffixText = suffixText + " ";
                    }
                }
            }
            return suffixText;
        }
    }

    /**
     * The laid-out text, under the name the text renderers use (as in
     * AbstractFormattedTextualObject).
     */
    public FormattedTextDefinition getTextDefinition()
    {
        return getFormattedDefinition();
    }

    /** Formats the secondary text as a single-line text definition. */
    public FormattedTextDefinition getFormattedDefinition()
    {
        // Builds and formats a new text definition on every call from the padded secondary text,
        // with the string properties' character spacing and interpretation type, and fits it to
        // the field object's width and height. createState calls it for each unrotated cut that is
        // not a continuation, so each such cut runs a full text format.
        TextDefinition tDef = TextDefinition.create(this.getSecondaryText(), this.getFontInfo(),
                                               fieldProperties.getStringProperties().getCharacterSpacing(), null,
                                               this.getFieldObject().getDefinition(),
                                               fieldProperties.getStringProperties().getTextInterpretationType());

        IReportDefinition reportDef = this.getFieldObject().getReportDefinition();
        WorkerProgress progressIndicator = reportDef.getReportDocument().getWorkerProgress();
        TextFormatter txtForm = new TextFormatter(tDef, reportDef.getFontRenderContext(), progressIndicator);

        ReportObject rObj = (ReportObject) this.getReportObject();
        txtForm.format(rObj.getWidth(), rObj.getHeight(), 0, this.getReportObjectProperties());
        return txtForm.getFormattedText();
    }

    /** detects whether this object is a continuation of an earlier split. */
    private boolean isContinuation()
    {
        // True only when the top state is a SubreportState whose isLast flag is set;
        // renderForeground then skips painting and createState hands back such a state again.
        boolean isContinuation = false;
        if (this.getTopState() instanceof SubreportState)
        {
            SubreportState sProps = (SubreportState) this.getTopState();
            isContinuation = sProps.isLast;
        }
        return isContinuation;

    }

    @Override
    public FormattedObjectState createState(int cutPosition, boolean isSpecial) throws CutOnGridAdornmentException
    {
        // The cut must lie within the natural height. A continuation, or an unrotated object cut
        // at or below its laid-out text height, gets a SubreportState flagged true in place of the
        // state super.createState built; otherwise that state is returned.
        CrystalAssert.ASSERT(cutPosition <= this.getNaturalSize().getHeight(), "Failed Assert: cutPosition <= getFullSize().getHeight()");
        FormattedObjectState lastBit = super.createState(cutPosition, isSpecial);
        //if continuation, then leave.
        if (isContinuation())
        {
            lastBit = new SubreportState(cutPosition, this.getTopState(),
                                         true);

        }
        // the cut is past the end of the formatted contents
        else if(this.getReportObjectProperties().getRotation() == 0 && cutPosition >= this.getFormattedDefinition().getTotalHeight())

        {
            lastBit = new SubreportState(cutPosition, this.getTopState(),
                                         true);
        }
        return lastBit;
    }

    /**
     * Rebuilds the display-text layout when the weak reference was never set or its layout was
     * collected; an empty display text yields null, so computeTextExtents only calls this with
     * text present.
     */
    private TextLayout getCachedLayout()
    {
        TextLayout layout = null;

        if (null != cachedLayout)
        {
            layout = cachedLayout.get();
        }

        if (layout == null)
        {
            layout = createTextLayout(getDisplayText());
            cachedLayout = new WeakReference<TextLayout>(layout);
        }

        return layout;
    }

    /**
     * The same lazy rebuild for the value text alone; with no formatted value or empty text the
     * layout is null, which computeTextExtents skips.
     */
    private TextLayout getCachedValueLayout()
    {
        TextLayout layout = null;

        if (cachedValueLayout != null)
        {
            layout = cachedValueLayout.get();
        }

        if (layout == null)
        {
            String text = "";
            if (formattedValue != null)
            {
                text = this.formattedValue.getText();
            }
            layout = createTextLayout(text);
            cachedValueLayout = new WeakReference<TextLayout>(layout);
        }

        return layout;
    }

    /**
     * Null or empty text returns null without touching the shared cache. The outer lock covers
     * only finding or adding the per-text map; the inner lock on that map covers finding or
     * creating the layout, so objects with the same text and equal font-colour keys share one
     * layout.
     */
    private TextLayout getCachedLayoutFor(String text)
    {
        if (text == null || text.length() == 0)
        {
            return null;
        }

        Map<FontColourProperties, TextLayout> layoutMap;
        TextLayout layout = null;

        synchronized (layoutCache)
        {
            layoutMap = layoutCache.get(text);
            if (layoutMap == null)
            {
                layoutMap = new HashMap<FontColourProperties, TextLayout>();
                layoutCache.put(text, layoutMap);
            }
        }

        synchronized (layoutMap)
        {
            layout = layoutMap.get(fontColourProperties);
            if (layout == null)
            {
                layout = createTextLayout(text);
                layoutMap.put(fontColourProperties, layout);
            }
        }

        return layout;
    }

    /**
     * Measures the positive fixed leading prefix, the placeholder, for both signs of the value, so
     * the measured width does not change with the sign.
     */
    private TextLayout getPrefixLayout()
    {
        if (formattedValue != null)
        {
            String prefixText = formattedValue.getFixedLeadingPrefix();
            return getCachedLayoutFor(prefixText);
        }
        return null;
    }

    private TextLayout getSuffixLayout()
    {
        if (formattedValue != null)
        {
            String suffixText = formattedValue.getFixedTrailingSuffix();
            return getCachedLayoutFor(suffixText);
        }
        return null;
    }

    /**
     * Retrieve the alignment offset. I.e. the offset that will be applied in addition to
     * the advance of any adornments to get the starting position of the textLayout.
     * @param objectWidth This is usually the size of the object but it might change so pass it in.
     * @return The alignment offset, 0 for left aligned strings.
     */
    private float alignOffset(float objectWidth)
    {
        // Default alignment becomes right for numeric types and left for codes 8, 9, 10 and 15,
        // which sampleValueFor maps to the boolean, date, time and date-time samples; other types
        // keep the default, which the switch treats as left. Example: objectWidth 100 pt and 40 pt
        // value text give 60 for right and 30 for centred; text wider than the object gives a
        // negative offset.
        float offset = 0f;
        AlignmentType alignment = getReportObjectProperties().getHorAlignment();

        // default alignment depends on the value type
        if (alignment == AlignmentType.defaultAligned)
        {
            // Get the value type of the field
            FieldObject fo = getFieldObject();
            ValueType vt = fo.getFieldDefinition().getValueType();

            if (vt.isNumeric())
            {
                //numbers always right default unless explicitly set otherwise
                alignment = AlignmentType.right;
            }
            else
            {
                switch (vt.value())
                {
                    case 8:
                    case 9:
                    case 10:
                    case 15:
                        alignment = AlignmentType.left;
                    default:
                        // do nothing.
                }
            }
        }
        switch (alignment)
        {
            case centred:
            {
                if (formattedValue != null)
                {
                    String text = formattedValue.getText();
                    Font drawFont = TextFormatter.toPFont(fontColourProperties).getFont(null);
                    double stringWidth = drawFont.getStringBounds(text, fontRenderContext).getWidth();
                    offset = (objectWidth - (float)stringWidth) / 2f;
                }
                break;
            }
            case right:
            {
                if (formattedValue != null)
                {
                    String text = formattedValue.getText();
                    Font drawFont = TextFormatter.toPFont(fontColourProperties).getFont(null);
                    double stringWidth = drawFont.getStringBounds(text, fontRenderContext).getWidth();
                    offset = objectWidth - (float)stringWidth;
                }
                break;
            }
            default:
                // left aligned, nothing to change
        }
        return offset;
    }

    /**
     * Widths are in points. Unrotated, parts are laid end to end: prefix advance, the alignment
     * hint if positive, the value's visible advance, then the suffix advance; textStartOffset is
     * the running extent where the first present part begins. Rotated, the extent is the display
     * layout's ascent capped at width and the start stays 0.
     */
    private void computeTextExtents(double width, double hintWidth)
    {
        textStartOffset = 0;
        textExtent = 0;

        if (getDisplayText().length() > 0)
        {
            if (getReportObjectProperties().getRotation() != 0)
            {
                textExtent = Math.min(getCachedLayout().getAscent(), width);
            }
            else
            {
                boolean hasText = false;
                // See what we have and then calculate the extent.
                // start with the prefix
                TextLayout layout = getPrefixLayout();

                if (layout != null)
                {
                    hasText = true;
                    textStartOffset = textExtent;
                    textExtent += layout.getAdvance();
                }

                // add the alignment offset, if any
                if (hintWidth > 0)
                {
                    textExtent += hintWidth;
                }

                layout = getCachedValueLayout();
                if (layout != null)
                {
                    if (!hasText)
                    {
                        hasText = true;
                        textStartOffset = textExtent;
                    }
                    textExtent += layout.getVisibleAdvance();
                }

                layout = getSuffixLayout();
                if (layout != null)
                {
                    if (!hasText)
                    {
                        hasText = true;
                        textStartOffset = textExtent;
                    }
                    textExtent += layout.getAdvance();
                }

                // Keeping the start non-negative and the extent capped at width means their
                // difference, used as the new width, never exceeds width.
                textStartOffset = Math.max(textStartOffset, 0);
                textExtent = Math.min(textExtent, width);

            }

        }
    }

    /**
     * Applies the field font and colour, plus underline and strike-through from the PFont; for
     * fonts that rotate CJK glyphs, per-character attributes cover the whole string. The layout
     * uses the report's render context, like the other measurements in this class.
     */
    private TextLayout createTextLayout(String text)
    {
        if (text == null || text.length() == 0)
        {
            return null;
        }

        AttributedString as = new AttributedString(text);

        PFont pFont = TextFormatter.toPFont(fontColourProperties);
        Font drawFont = pFont.getFont(null);
        as.addAttribute(TextAttribute.FONT, drawFont);

        as.addAttribute(TextAttribute.FOREGROUND, this.fontColourProperties.getColour());

        if (pFont.isUnderlined())
        {
            as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        }
        if (pFont.isStruckOut())
        {
            as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }
        if (pFont.rotateCJKGlyphs())
        {
            // the string can have a mixture of CJK and other glyphs
            DrawString.addCharacterAttributes(as, text, 0, text.length(),
                                              drawFont, 0.0f, true,
                                              fontRenderContext);
        }
        return new TextLayout(as.getIterator(), this.fontRenderContext);
    }

    @Override
    public boolean containsText(Stack<Integer> found, FindTextOptions options, String searchFor)
    {
        // Without a formatted value nothing can match.
        if(this.formattedValue!=null)
        {
            // Replace non breaking spaces with spaces.
            // Search the text that was actually used in the formatting,
            // so the search will match the displayed text.
            String fullText = formattedValue.getFormattedText().replace('\u00A0', ' ');
            return AbstractFormattedTextualObject.findInText(found, options, searchFor, fullText);
        }
        else
        {
            return false;
        }
    }

    public NumericFieldProperties getNumericProperties()
    {
        // These property getters dereference fieldProperties without a null check and return the
        // matching sub-properties it holds.
        return (fieldProperties).getNumericProperties();
    }

    public BooleanFieldProperties getBooleanProperties()
    {
        return (fieldProperties).getBooleanProperties();
    }

    public NumericFieldProperties getCurrencyProperties()
    {
        return (fieldProperties).getCurrencyFieldProperties();
    }

    public TimeFieldProperties getTimeProperties()
    {
        return fieldProperties.getTimeProperties();
    }

    public DateFieldProperties getDateProperties()
    {
        return fieldProperties.getDateProperties();
    }

    public DateTimeFieldProperties getDateTimeProperties()
    {
        return fieldProperties.getDateTimeProperties();
    }

    public StringFieldProperties getStringFormat()
    {
        return this.fieldProperties.getStringProperties();
    }
}
