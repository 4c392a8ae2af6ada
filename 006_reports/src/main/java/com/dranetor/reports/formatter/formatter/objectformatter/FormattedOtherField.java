/*
 * Lays out, paints and serializes one formatted value field of a report. The constructor resolves
 * the value (or a type-dependent sample value when the field is unresolved), the format settings
 * and the font colour properties. prepareFormat then calls layoutText, which builds the
 * ValueFormatter text parts lazily and derives spacing, textOffset and textExtent; paint and
 * encapsulate read that shared state afterwards. TextLayouts are held through per-instance weak
 * references and a static weak-keyed cache shared by every instance, keyed by text and then by
 * font colour properties. setLayoutHint can drop the text parts or swap the value for a page count
 * and lay the text out again.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Units;
import com.dranetor.reports.common.BitFlags;
import com.dranetor.reports.common.RenderingHintScope;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.SearchOptions;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.reportdefinition.FormatSettings;
import com.dranetor.reports.reportdefinition.OutputTypeFieldProperties;
import com.jalrolor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.ExtraSettings;
import com.dranetor.reports.reportdefinition.IntPair;
import com.dranetor.reports.reportdefinition.PositionedReportObject;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class FormattedOtherField extends ReportObjectFormatter
{

    /**
     * Format settings resolved from the change context. Their index is written by
     * writeEncapHeader, and they supply the numeric, secondary, suppression and other property
     * sections read elsewhere in this class.
     */
    private final FormatSettings fieldDefinition;

    /**
     * Resolved font colour properties. They give every TextLayout its font, colour, underline and
     * strikethrough, and they are the inner key of layoutCache.
     */
    private final FontColourProperties textFormat;

    /**
     * Value type captured at construction; it selects the sample value, is passed to
     * ValueFormatter.create and decides isNumeric.
     */
    private final ValueType valueType;

    /**
     * Value being formatted: the resolved value, a sample from defaultValueFor, or a page count
     * set by setLayoutHint.
     */
    private Value fieldValue;

    /**
     * Built only by refreshTextParts and only while null, so assigning null forces a rebuild on
     * the next layoutText. While it is null, most getters return an empty string or 0.
     */
    private ValueFormatter textParts;

    /**
     * Held weakly so the context can be collected and recreated on demand by getFontRenderContext.
     */
    private WeakReference renderContextRef = null;

    /**
     * Weakly held layout of the main text; rebuilt by getFullLayout once collected.
     */
    private WeakReference fullLayoutRef = null;

    /**
     * Weakly held layout of the aligned text, measured by computeBounds.
     */
    private WeakReference gotoLayoutRef = null;

    /**
     * Weakly held layout of the paint text that paint draws.
     */
    private WeakReference nullLayoutRef = null;

    /**
     * Static and shared: the keys are text strings and each value is a HashMap from font colour
     * properties to TextLayout. Each level is locked separately in getCachedLayout.
     */
    private static WeakHashMap layoutCache = new WeakHashMap();

    /**
     * Fill drawn when a value that may not be clipped does not fit. paint lengthens it by five
     * marks at a time, and because this is an instance field the longer fill persists for later
     * paints.
     */
    private String hashFill = "########################################";

    /**
     * Start, in points, of the adorned text area computed by computeBounds. paint translates by it
     * and encapsulate writes it as spacing.
     */
    private float textOffset = 0.0f;

    /**
     * End, in points, of the adorned text area; the narrowed width used by paint and encapsulate
     * is textExtent minus textOffset.
     */
    private float textExtent = 0.0f;

    /**
     * These constants are the fixed sample values that defaultValueFor returns, so unresolved
     * fields of the same type are measured with the same content.
     */
    private static final NumberValue bigNumberValue = NumberValue.fromDouble(5.555555555555556E06);

    private static final NumberValue largeNumberValue = NumberValue.fromDouble(5555555.0D);

    private static final NumberValue thousandsValue = NumberValue.fromDouble(5555.0D);

    private static final NumberValue fiftyFiveValue = NumberValue.fromDouble(55.0D);

    private static final BooleanValue trueValue = BooleanValue.fromBoolean(true);

    private static final DateValue maxDateValue = DateValue.fromYMD(9999, 12, 31);

    private static final TimeValue sampleTimeValue = TimeValue.fromHMS(13, 23, 45.0D);

    /**
     * Combines the sample date and sample time into the date-time sample.
     */
    private static final DateTimeValue sampleDateTimeValue = DateTimeValue.fromDateAndTimeValues(maxDateValue, sampleTimeValue);

    private static final StringValue placeholderValue = StringValue.fromString("XXXXXXXXXX");

    /**
     * True only when the latest prepareFormat added reportObject to the list. It is passed as the
     * shrink flag when the text parts are built.
     */
    private boolean addedToList = false;

    /**
     * Resolves everything the field needs up front. A ChangeException from any step is logged and
     * rethrown as a FormatException, so an instance exists only when all final fields were
     * assigned.
     */
    FormattedOtherField(FormatState firstState, FormatState secondState, FieldInsertFactory field, ChangeContext cct)
        throws FormatException
    {
        super(firstState, secondState, field, cct);
        try
        {
            // The type comes from the field definition whether or not the field is resolved, so an
            // unresolved field still gets a sample value of a matching kind.
            valueType = field.getFieldDefinition().getValueType();
            if (field.isFieldResolved())
                fieldValue = cct.resolveValue(field.getFieldDefinition());
            else
                fieldValue = defaultValueFor(valueType);
            fieldDefinition = field.getFormula().resolve(cct);
            textFormat = field.getFontColourProperties().resolveColour(cct);
        }
        catch (ChangeException e)
        {
            ExceptionLogger.log(e);
            throw new FormatException(e);
        }
    }


    // Sample value used to lay out a field whose value is not known yet.
    private Value defaultValueFor(ValueType valueTypeA)
    {
        // Maps each type index to a sample value; for example, index 3 yields thousandsValue. Any
        // index not listed here, such as 12, falls through to placeholderValue.
        switch (valueTypeA.getTypeIndex())
        {
            case 0:
            case 1:
                return fiftyFiveValue;

            case 2:
            case 3:
                return thousandsValue;

            case 4:
            case 5:
                return largeNumberValue;

            case 6:
            case 7:
                return bigNumberValue;

            case 8:
                return trueValue;

            case 9:
                return maxDateValue;

            case 10:
                return sampleTimeValue;

            case 11:
                return placeholderValue;

            case 15:
                return sampleDateTimeValue;
        }
        return placeholderValue;
    }

    public ValueType getValueType()
    {
        return valueType;
    }


    public String toString()
    {
        return "Formatted other field object (" + reportObject.getName() + ")";
    }


    /**
     * Does nothing once textParts exists or while fieldValue is null. Otherwise it formats the
     * value with the report definition's locale, the object properties and the shrink flag.
     */
    private void refreshTextParts(boolean shrink)
        throws FormatException
    {
        if (textParts == null && fieldValue != null)
        {
            IReportDefinition fieldsCollection = (IReportDefinition)getFieldObject().getReport();
            Locale locale = fieldsCollection.getLocale();
            textParts = ValueFormatter.create(fieldValue, valueType, fieldDefinition, objectProperties, locale, shrink);
        }
    }


    public FieldInsertFactory getFieldObject()
    {
        return (FieldInsertFactory)getReportObject();
    }


    /**
     * Registers the font colour and format settings so writeEncapHeader can later find their
     * indices. Both lookups there assert the index is not -1, so this must run before encapsulate.
     */
    public void registerFields(EncapsulationInfo eci)
        throws EncapsulationException
    {
        super.registerFields(eci);
        if (textFormat != null)
            eci.register(textFormat);
        if (fieldDefinition != null)
            eci.register(fieldDefinition, getFieldObject().getFieldDefinition().getValueType());
    }


    /**
     * When the field has adornment, width and spacing are temporarily replaced by the computed
     * text area, so super.encapsulate writes the narrowed box. Both are restored after the record
     * ends.
     */
    public void encapsulate(EncapsulationInfo context, ITslvOutputRecordArchive oc)
        throws EncapsulationException, ArchiveException
    {
        int width = getWidth();
        float savedSpacing = spacing;
        if (hasAdornment())
        {
            setWidth(Units.toTwips(textExtent - textOffset));
            spacing = textOffset;
        }
        // Formatted text longer than 65000 characters selects header variant 4 even when not
        // printing. For example, a 100-character text gets variant 2 when not printing and 4 when
        // printing.
        boolean useNewFields = textParts != null && textParts.getFormattedText() != null && textParts.getFormattedText().length() > 65000;
        writeFieldHeader(context, oc, !context.isPrinting() && !useNewFields ? 2 : 4);
        super.encapsulate(context, oc);
        writeEncapHeader(context, oc);
        // The write order is fixed: header, base data, indices and flags with text, bounds,
        // attributes, name, format settings, 16-bit bounds, then end of record.
        if (getFieldObject().isInSectionContainer() || getFieldObject().hasEmbeddedContainer())
            writeBounds(context, oc);
        writeObjectAttributes(oc);
        oc.storeString(getObjectName());
        encapsulateFormatSettings(context, oc);
        if (getFieldObject().isInSectionContainer())
            writeBoundsInt(context, oc);
        oc.endRecord();
        if (hasAdornment())
        {
            setWidth(width);
            spacing = savedSpacing;
        }
    }


    /**
     * Objects in or holding a section container start a record with fixed type and field
     * arguments. Other objects write a plain header with the record length taken from the context.
     */
    private void writeFieldHeader(EncapsulationInfo context, ITslvOutputRecordArchive oc, int extendedBBox)
        throws ArchiveException
    {
        int newFields = 1360;
        if (getFieldObject().isInSectionContainer() || getFieldObject().hasEmbeddedContainer())
            oc.startRecord(58, newFields, extendedBBox);
        else
            oc.writeRecordHeader(48, context.getRecordLength(), extendedBBox);
    }


    /**
     * Writes the context position as two 32-bit integers, first then second.
     */
    private void writeBounds(EncapsulationInfo context, ITslvOutputRecordArchive oc)
        throws ArchiveException
    {
        if (getFieldObject().isInSectionContainer() || getFieldObject().hasEmbeddedContainer())
        {
            IntPair position = context.getPosition();
            oc.storeInt32(position.getFirst());
            oc.storeInt32(position.getSecond());
        }
    }


    /**
     * Writes the context position again as two signed 16-bit integers, but only for objects inside
     * a section container.
     */
    private void writeBoundsInt(EncapsulationInfo context, ITslvOutputRecordArchive oc)
        throws ArchiveException
    {
        if (getFieldObject().isInSectionContainer())
        {
            IntPair position = context.getPosition();
            oc.storeInt16s(position.getFirst());
            oc.storeInt16s(position.getSecond());
        }
    }


    public FormatSettings getFieldDefinitionRef()
    {
        return fieldDefinition;
    }


    /**
     * Writes the format settings index, the font index, a constant 1 and the 16-bit flags from
     * computeFlags. The eight text part strings follow only when flag 2 is set, and the visible
     * text is always written last.
     */
    private void writeEncapHeader(EncapsulationInfo context, ITslvOutputRecordArchive oc)
        throws EncapsulationException, ArchiveException
    {
        int index = context.getFieldIndex(fieldDefinition);
        CrystalAssert.assertTrue(index != -1, "Field properties not found in encapInfo");
        oc.storeInt32(index);
        index = context.indexOfFont(textFormat);
        CrystalAssert.assertTrue(index != -1, "Font colour not found in encapInfo");
        oc.storeInt32(index);
        oc.storeInt32(1);
        int flags = computeFlags(context);
        oc.storeInt16u(flags);
        if (BitFlags.isSet(flags, 2))
            writeTextParts(oc);
        writeVisibleText(oc);
    }


    /**
     * Writes eight strings in the order prefix, prefix slot, suffix, suffix slot, leading symbol,
     * its slot, trailing symbol, its slot, then two empty strings. When textParts is null, an
     * empty string is written for each of the eight.
     */
    private void writeTextParts(ITslvOutputRecordArchive oc)
        throws ArchiveException
    {
        String s = "";
        oc.storeString(textParts == null ? s : textParts.getPrefix());
        oc.storeString(textParts == null ? s : textParts.getPrefixSlot());
        oc.storeString(textParts == null ? s : textParts.getSuffix());
        oc.storeString(textParts == null ? s : textParts.getSuffixSlot());
        oc.storeString(textParts == null ? s : textParts.getLeadingSymbol());
        oc.storeString(textParts == null ? s : textParts.getLeadingSymbolSlot());
        oc.storeString(textParts == null ? s : textParts.getTrailingSymbol());
        oc.storeString(textParts == null ? s : textParts.getTrailingSymbolSlot());
        oc.storeString(s);
        oc.storeString(s);
    }


    /**
     * Builds a bit mask: 1 for a leading symbol, 2 for a trailing symbol, 4 for an integer, NUMBER
     * or CURRENCY base type, 8 when printing with a value, and 0x10 when such a numeric format
     * forbids clipping. For example, a CURRENCY field whose secondary format forbids clipping,
     * with no symbols and not printing, gives 4 | 0x10 = 0x14.
     */
    private int computeFlags(EncapsulationInfo context)
    {
        int flags = 0;
        if (textParts != null)
        {
            if (textParts.getLeadingSymbol() != null)
                flags |= 1;
            if (textParts.getTrailingSymbol() != null)
                flags |= 2;
        }
        boolean currencyField = false;
        boolean hasSecondary = false;
        ValueType valueType = ((FieldInsertFactory)getReportObject()).getFieldDefinition().getBaseValueType();
        if (valueType == ValueType.INT8S || valueType == ValueType.INT8U || valueType == ValueType.INT16S || valueType == ValueType.INT16U || valueType == ValueType.INT32S || valueType == ValueType.INT32U || valueType == ValueType.NUMBER || valueType == ValueType.CURRENCY)
        {
            flags |= 4;
            currencyField = true;
            if (valueType == ValueType.CURRENCY)
                hasSecondary = true;
        }
        if (context.isPrinting() && getFieldValue() != null)
            flags |= 8;
        if (currencyField)
        {
            boolean allowClip = true;
            FormatSettings formatting = getFieldDefinitionRef();
            // With no format settings or no numeric properties, clipping counts as allowed and
            // 0x10 stays clear.
            if (formatting != null)
            {
                NumericFieldProperties fieldProps = null;
                if (hasSecondary)
                    fieldProps = formatting.getSecondaryFormat();
                else
                    fieldProps = formatting.getFormatData();
                if (fieldProps != null)
                    allowClip = fieldProps.getAllowFieldClipping();
            }
            if (!allowClip)
                flags |= 0x10;
        }
        return flags;
    }


    /**
     * Uses the same type test as computeFlags but returns the clipping permission. The result is
     * false for non-numeric types, and true for numeric types unless their format properties
     * forbid clipping; CURRENCY reads the secondary format.
     */
    public boolean usesExtendedLayout()
    {
        boolean currencyField = false;
        boolean hasSecondary = false;
        boolean allowClip = false;
        ValueType valueType = ((FieldInsertFactory)getReportObject()).getFieldDefinition().getBaseValueType();
        if (valueType == ValueType.INT8S || valueType == ValueType.INT8U || valueType == ValueType.INT16S || valueType == ValueType.INT16U || valueType == ValueType.INT32S || valueType == ValueType.INT32U || valueType == ValueType.NUMBER || valueType == ValueType.CURRENCY)
        {
            currencyField = true;
            if (valueType == ValueType.CURRENCY)
                hasSecondary = true;
        }
        if (currencyField)
        {
            allowClip = true;
            FormatSettings formatting = getFieldDefinitionRef();
            if (formatting != null)
            {
                NumericFieldProperties fieldProps = null;
                if (hasSecondary)
                    fieldProps = formatting.getSecondaryFormat();
                else
                    fieldProps = formatting.getFormatData();
                if (fieldProps != null)
                    allowClip = fieldProps.getAllowFieldClipping();
            }
        }
        return allowClip;
    }


    /**
     * Display text of the formatted value; paint skips drawing when it is empty.
     */
    public String getMainText()
    {
        return textParts == null ? "" : textParts.getDisplayText();
    }


    private void writeVisibleText(ITslvOutputRecordArchive oc)
        throws EncapsulationException, ArchiveException
    {
        oc.storeString(getVisibleText());
    }


    /**
     * Indices 0 to 7 and 16 to 18 count as numeric. This is the same set that
     * computeAlignmentOffset right-aligns by default, though this method reads the type captured
     * at construction.
     */
    public boolean isNumeric()
    {
        switch (valueType.getTypeIndex())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 16:
            case 17:
            case 18:
                return true;
        }
        return false;
    }


    public Value getFieldValue()
    {
        return fieldValue;
    }


    /**
     * Paints the base object first, then the formatted text inside the field box. Rendering hints,
     * clip and transform are put back before returning.
     */
    public void paint(Graphics2D g2d, PrintState as)
        throws FormatException
    {
        // Both scopes switch on text antialiasing and fractional metrics for this paint only; they
        // are restored near the end.
        RenderingHintScope rhs1 = new RenderingHintScope(g2d, RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        RenderingHintScope rhs2 = new RenderingHintScope(g2d, RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        int rotation = objectProperties.getRotation();
        double width = Units.toPoints(getWidth());
        double height = Units.toPoints(getHeight());
        // With adornment, the base object is painted at the narrowed width and shifted right by
        // textOffset. The transform and width are restored straight after.
        if (hasAdornment())
        {
            int w = getWidth();
            setWidth(Units.toTwips(textExtent - textOffset));
            AffineTransform oldAt = g2d.getTransform();
            g2d.translate(textOffset, 0.0D);
            super.paint(g2d, as);
            g2d.setTransform(oldAt);
            setWidth(w);
        } else
        {
            super.paint(g2d, as);
        }
        AffineTransform oldAt = null;
        // Rotation swaps width and height and translates so the rotated text stays in view. 90
        // moves down by the new width and 270 moves right by the new height; other nonzero angles
        // rotate without translating.
        if (rotation != 0)
        {
            double tmp = width;
            width = height;
            height = tmp;
            oldAt = g2d.getTransform();
            if (rotation == 90)
                g2d.translate(0.0D, width);
            else
            if (rotation == 270)
                g2d.translate(height, 0.0D);
            g2d.rotate(Math.toRadians(-rotation));
        }
        String mainText = getMainText();
        // Nothing is drawn when the next state is a keep-together FlaggedLayout or when the main
        // text is empty.
        if (!isGotoPending() && mainText.length() != 0)
        {
            Font font = textFormat.getFont().getFont();
            FontRenderContext frc = g2d.getFontRenderContext();
            // The space for the value is the field width in points minus the advances of the
            // leading and trailing symbol slots.
            float realWidth = (float)Units.toPoints(getWidth());
            float availableWidth = realWidth;
            TextLayout tl1 = getElseLayout();
            if (tl1 != null)
                availableWidth -= tl1.getAdvance();
            TextLayout tl2 = getIfLayout();
            if (tl2 != null)
                availableWidth -= tl2.getAdvance();
            TextLayout layout = getNullLayout();
            // Number types read the format data and CURRENCY reads the secondary format; other
            // types keep the normal layout even when it overflows. Starting from 40 marks, the
            // fill grows by five until its visible advance reaches the full field width.
            if (availableWidth < layout.getVisibleAdvance())
            {
                ValueType vt = getFieldObject().getFieldDefinition().getValueType();
                NumericFieldProperties fieldFormat = null;
                if (vt.isNumberType())
                    fieldFormat = fieldDefinition.getFormatData();
                else
                if (vt == ValueType.CURRENCY)
                    fieldFormat = fieldDefinition.getSecondaryFormat();
                // The value does not fit and may not be clipped: show '#' marks across the field instead.
                if (fieldFormat != null && !fieldFormat.getAllowFieldClipping())
                {
                    for (layout = new TextLayout(hashFill, font, frc); layout.getVisibleAdvance() < realWidth; layout = new TextLayout(hashFill, font, frc))
                        hashFill += "#####";

                }
            }
            Shape ct = g2d.getClip();
            try
            {
                // First clip to the whole field so the symbols cannot draw outside it.
                g2d.clipRect(0, 0, (int)Math.ceil(width), (int)Math.ceil(height));
                TextLayout tl3 = getCaseLayout();
                // The leading symbol is right-aligned inside the leading slot by drawing it at the
                // slot advance minus its own advance.
                if (tl3 != null)
                    tl3.draw(g2d, (float)(tl1.getAdvance() - tl3.getAdvance()), tl3.getAscent());
                TextLayout tl4 = getCharLayout();
                // The trailing symbol starts where the trailing slot begins, at the field width
                // minus the slot advance.
                if (tl4 != null)
                    tl4.draw(g2d, (int)(width - tl2.getAdvance()), tl4.getAscent());
                double clipX1 = 0.0D;
                if (tl1 != null)
                    clipX1 = tl1.getVisibleAdvance();
                double clipX2 = width;
                if (tl2 != null)
                    clipX2 -= tl2.getAdvance();
                // A second clip confines the value to the area between the two slots. The value is
                // drawn at x = spacing with its baseline at its ascent.
                g2d.clipRect((int)Math.floor(clipX1), 0, (int)Math.ceil(clipX2 - clipX1), (int)height);
                layout.draw(g2d, spacing, layout.getAscent());
            }
            finally
            {
                // Runs even when drawing throws, so the caller's clip is never left narrowed.
                g2d.setClip(ct);
            }
        }
        rhs1.restore();
        rhs2.restore();
        if (oldAt != null)
            g2d.setTransform(oldAt);
    }


    /**
     * Builds the text parts if needed and derives spacing, the x position of the value. For
     * example, width 100, leading slot 10, trailing slot 8 and right-aligned text 50 give
     * stringAmount 82 and offset 32. Adding the slot gives 42, and a prefix slot of 6 against a
     * prefix of 4 adds 2 for a spacing of 44.
     */
    private void layoutText()
        throws FormatException
    {
        refreshTextParts(addedToList);
        // Rotated fields measure along their height, since the text then runs vertically.
        float amount = objectProperties.getRotation() == 0 ? (float)Units.toPointsF(getWidth()) : Units.toPointsF(getHeight());
        float elseExtra = 0.0F;
        float ifExtra = 0.0F;
        TextLayout tl1 = getElseLayout();
        if (tl1 != null)
            elseExtra += tl1.getAdvance();
        TextLayout tl2 = getIfLayout();
        if (tl2 != null)
            ifExtra = tl2.getAdvance();
        float stringAmount = amount - elseExtra - ifExtra;
        if (getVisibleText().length() > 0)
        {
            spacing = computeAlignmentOffset(stringAmount);
            // computeBounds receives the alignment offset before the slot and prefix shifts are
            // added.
            if (hasAdornment())
                computeBounds((float)Units.toPointsF(getWidth()), spacing);
            spacing += elseExtra;
            spacing += getVoidAdvance() - getTextAdvance();
        }
    }


    /**
     * Resets addedToList on each pass and sets it only when reportObject was not yet in the list,
     * adding it. That flag reaches ValueFormatter only if textParts is still null when layoutText
     * runs.
     */
    public void prepareFormat(ChangeContext cct, boolean fExtended, List al, TwipSize amount)
        throws FormatException
    {
        super.prepareFormat(cct, fExtended, al, amount);
        addedToList = false;
        ValueType vt = getFieldObject().getFieldDefinition().getValueType();
        if (vt.isNumberType())
            fieldDefinition.getFormatData();
        else
        if (vt == ValueType.CURRENCY)
            fieldDefinition.getSecondaryFormat();
        if (!al.contains(reportObject))
        {
            addedToList = true;
            al.add(reportObject);
        }
        layoutText();
    }


    /**
     * Returns early without text parts, for one page unless the one-page rule is disabled, and for
     * non-currency fields. For example, pageCount 3 with the rule enabled replaces the value with
     * 3 and rebuilds the text. With the rule disabled and the format set to suppress when there
     * are no horizontal pages, textParts is dropped, so the visible text becomes empty.
     */
    void setLayoutHint(int pageCount, boolean disableEnsureOnePage)
    {
        if (textParts == null)
            return;
        if (pageCount == 1 && !disableEnsureOnePage)
            return;
        if (!FieldInsertFactory.isCurrencyField((FieldInsertFactory)this.reportObject))
            return;
        if (disableEnsureOnePage && fieldDefinition.getFormatData().getSuppressIfNoHorizontalPages())
        {
            textParts = null;
        } else
        {
            if (pageCount == 1)
                return;
            fieldValue = NumberValue.fromLong(pageCount);
            try
            {
                // textParts must be cleared first, because refreshTextParts does not rebuild
                // existing parts.
                textParts = null;
                layoutText();
            }
            catch (FormatException e) { }
        }
    }


    /**
     * Formatted text written by encapsulate and tested by layoutText; empty without text parts.
     */
    private String getVisibleText()
    {
        return textParts != null ? textParts.getFormattedText() : "";
    }


    public FontColourProperties getTextFormatRef()
    {
        return textFormat;
    }


    public String getSecondaryText()
    {
        return textParts == null ? "" : textParts.getSecondaryText();
    }


    public int getLineCount()
    {
        return textParts == null ? 0 : textParts.getLineCount();
    }


    public int getWidthLimit()
    {
        return textParts == null ? 0 : textParts.getWidthLimit();
    }


    public int getLeftPadding()
    {
        return textParts == null ? 0 : textParts.getLeftPadding();
    }


    public int getFlags()
    {
        return textParts == null ? 0 : textParts.getFlags();
    }


    public int getLineSpacing()
    {
        return textParts == null ? 0 : textParts.getLineSpacing();
    }


    public String getRawText()
    {
        return textParts == null ? "" : textParts.getDisplayText();
    }


    // Optionally pads the text on the left with spaces up to the length of its slot.
    public String getLeadingPaddedA(boolean paddAbsent)
    {
        if (textParts == null)
            return "";
        String ltxt = textParts.getLeadingSymbol();
        if (paddAbsent)
        {
            int diff = textParts.getLeadingSymbolSlot().length() - ltxt.length();
            if (diff > 0)
                if (diff > 1)
                {
                    StringBuffer sb = new StringBuffer();
                    int limit = diff;
                    for (int i = 0; i < limit; i++)
                        sb.append(' ');

                    sb.append(ltxt);
                    ltxt = sb.toString();
                } else
                {
                    int target = diff + ltxt.length();
                    do
                        ltxt = ' ' + ltxt;
                    while (ltxt.length() < target);
                }
        }
        return ltxt;
    }


    /**
     * Same left padding as getLeadingPaddedA, applied to the prefix and its slot.
     */
    public String getLeadingPaddedB(boolean paddAbsent)
    {
        if (textParts == null)
            return "";
        String rtxt = textParts.getPrefix();
        if (paddAbsent)
        {
            int diff = textParts.getPrefixSlot().length() - rtxt.length();
            if (diff > 0)
                if (diff > 1)
                {
                    StringBuffer sb = new StringBuffer();
                    int limit = diff;
                    for (int i = 0; i < limit; i++)
                        sb.append(' ');

                    sb.append(rtxt);
                    rtxt = sb.toString();
                } else
                {
                    int target = diff + rtxt.length();
                    do
                        rtxt = ' ' + rtxt;
                    while (rtxt.length() < target);
                }
        }
        return rtxt;
    }


    public String getFormatPattern()
    {
        return textParts == null ? "" : textParts.getFormattedText();
    }


    // Optionally pads the text on the right with spaces up to the length of its slot.
    public String getTrailingPaddedA(boolean paddAbsent)
    {
        if (textParts == null)
            return "";
        String ltxt = textParts.getSuffix();
        if (paddAbsent)
        {
            int diff = textParts.getSuffixSlot().length() - ltxt.length();
            if (diff > 0)
                if (diff > 2)
                {
                    StringBuffer sb = new StringBuffer(ltxt);
                    int limit = diff;
                    for (int i = 0; i < limit; i++)
                        sb.append(' ');

                    ltxt = sb.toString();
                } else
                {
                    int target = diff + ltxt.length();
                    do
                        ltxt += ' ';
                    while (ltxt.length() < target);
                }
        }
        return ltxt;
    }


    /**
     * Same right padding as getTrailingPaddedA, applied to the trailing symbol and its slot.
     */
    public String getTrailingPaddedB(boolean paddAbsent)
    {
        if (textParts == null)
            return "";
        String rtxt = textParts.getTrailingSymbol();
        if (paddAbsent)
        {
            int diff = textParts.getTrailingSymbolSlot().length() - rtxt.length();
            if (diff > 0)
                if (diff > 2)
                {
                    StringBuffer sb = new StringBuffer(rtxt);
                    int limit = diff;
                    for (int i = 0; i < limit; i++)
                        sb.append(' ');

                    rtxt = sb.toString();
                } else
                {
                    int target = diff + rtxt.length();
                    do
                        rtxt += ' ';
                    while (rtxt.length() < target);
                }
        }
        return rtxt;
    }


    /**
     * Parses the secondary text into a paragraph definition with this field's font and extra font
     * settings. It lays the paragraph out from the object's x position across the layout width;
     * splitAt compares the result's length with the cut.
     */
    public ParagraphLayoutResult buildLayout()
    {
        TextDefinition params = TextDefinition.parseOrCreate(getSecondaryText(), getTextFormatRef(), 0, null, getFieldObject().getReport(), fieldDefinition.getExtraSettings().getFontSettings());
        ParagraphLayouter layouter = new ParagraphLayouter(params);
        layouter.layout(((PositionedReportObject)getReportObject()).getPositionX(), 0, getLayoutWidth());
        return layouter.build();
    }


    /**
     * True only when the next state is a FlaggedLayout whose keepTogether is set.
     */
    private boolean isGotoPending()
    {
        boolean kt = false;
        if (getNextState() instanceof FlaggedLayout)
            kt = ((FlaggedLayout)getNextState()).keepTogether;
        return kt;
    }



    /**
     * The base split always runs. A new keep-together FlaggedLayout replaces its result when one
     * is already pending or when the cut reaches the laid-out length; for example, a cut at 400
     * with length 300 keeps the field together. buildLayout runs only when nothing is pending.
     */
    public FormatState splitAt(int cutPosition, boolean preferAfter)
        throws FormatException
    {
        CrystalAssert.assertTrue(cutPosition <= getFullSize().getHeight(), "Failed Assert: cutPosition <= getFullSize().getHeight()");
        FormatState state1 = super.splitAt(cutPosition, preferAfter);
        FormatState finalState = null;
        if (isGotoPending())
            finalState = new FlaggedLayout(cutPosition, getNextState(), true);
        else
        if (cutPosition >= buildLayout().getLength())
            finalState = new FlaggedLayout(cutPosition, getNextState(), true);
        else
            finalState = state1;
        return finalState;
    }



    /**
     * Identity transform with antialiasing and fractional metrics. Layouts built here use this
     * context rather than the one of the Graphics2D being painted.
     */
    private FontRenderContext getFontRenderContext()
    {
        FontRenderContext frc = null;
        if (null != renderContextRef)
            frc = (FontRenderContext)renderContextRef.get();
        if (null == frc)
        {
            frc = new FontRenderContext(new AffineTransform(), true, true);
            renderContextRef = new WeakReference(frc);
        }
        return frc;
    }


    /**
     * Main-text layout; computeBounds uses its ascent for rotated fields.
     */
    private TextLayout getFullLayout()
    {
        TextLayout tl1 = null;
        if (null != fullLayoutRef)
            tl1 = (TextLayout)fullLayoutRef.get();
        if (tl1 == null)
        {
            String text = getMainText();
            tl1 = createStyledLayout(getFontRenderContext(), textFormat, text);
            fullLayoutRef = new WeakReference(tl1);
        }
        return tl1;
    }


    /**
     * Returns null for a missing context or for null or empty text, since TextLayout does not
     * accept an empty string.
     */
    private TextLayout createLayout(FontRenderContext frc, String text)
    {
        return null != frc && null != text && text.length() > 0 ? createStyledLayout(frc, textFormat, text) : null;
    }


    /**
     * Layout of the paint text, the one paint draws. An empty paint text yields null, which is
     * stored and rebuilt on the next call.
     */
    private TextLayout getNullLayout()
    {
        TextLayout textLayout = null;
        if (nullLayoutRef != null)
            textLayout = (TextLayout)nullLayoutRef.get();
        if (textLayout == null)
        {
            String nullText = "";
            if (textParts != null)
                nullText = textParts.getPaintText();
            textLayout = createLayout(getFontRenderContext(), nullText);
            nullLayoutRef = new WeakReference(textLayout);
        }
        return textLayout;
    }


    /**
     * Layout of the aligned text; computeBounds adds its visible advance to the text extent.
     */
    private TextLayout getGotoLayout()
    {
        TextLayout tl1 = null;
        if (gotoLayoutRef != null)
            tl1 = (TextLayout)gotoLayoutRef.get();
        if (tl1 == null)
        {
            String text = "";
            if (textParts != null)
                text = textParts.getAlignedText();
            tl1 = createLayout(getFontRenderContext(), text);
            gotoLayoutRef = new WeakReference(tl1);
        }
        return tl1;
    }


    // Layouts are shared across instances, keyed by text and then by font colour properties.
    private TextLayout getCachedLayout(String text)
    {
        if (text == null || text.length() == 0)
            return null;
        Object cachedEntry = null;
        synchronized (layoutCache)
        {
            cachedEntry = layoutCache.get(text);
            if (cachedEntry == null)
            {
                cachedEntry = new HashMap();
                layoutCache.put(text, cachedEntry);
            }
        }
        HashMap map = (HashMap)cachedEntry;
        Object tl1 = null;
        synchronized (map)
        {
            tl1 = map.get(textFormat);
            if (tl1 == null)
            {
                tl1 = createLayout(getFontRenderContext(), text);
                map.put(textFormat, tl1);
            }
        }
        return (TextLayout)tl1;
    }


    /**
     * Leading symbol layout; paint draws it right-aligned within the leading slot.
     */
    private TextLayout getCaseLayout()
    {
        TextLayout tl1 = null;
        if (textParts != null)
            tl1 = getCachedLayout(textParts.getLeadingSymbol());
        return tl1;
    }


    /**
     * Leading slot layout; its advance reserves space on the left in layoutText, paint and
     * computeBounds.
     */
    private TextLayout getElseLayout()
    {
        TextLayout tl1 = null;
        if (textParts != null)
            tl1 = getCachedLayout(textParts.getLeadingSymbolSlot());
        return tl1;
    }


    /**
     * Trailing symbol layout; paint draws it where the trailing slot begins.
     */
    private TextLayout getCharLayout()
    {
        TextLayout tl1 = null;
        if (textParts != null)
            tl1 = getCachedLayout(textParts.getTrailingSymbol());
        return tl1;
    }


    /**
     * Trailing slot layout; its advance reserves space on the right.
     */
    private TextLayout getIfLayout()
    {
        TextLayout tl1 = null;
        if (textParts != null)
            tl1 = getCachedLayout(textParts.getTrailingSymbolSlot());
        return tl1;
    }


    /**
     * Advance of the prefix slot, or 0 without one. layoutText adds this minus the prefix advance,
     * moving the value past the unused part of the slot.
     */
    private float getVoidAdvance()
    {
        float words = 0.0F;
        if (textParts != null)
        {
            TextLayout tl1 = getCachedLayout(textParts.getPrefixSlot());
            if (tl1 != null)
                words = tl1.getAdvance();
        }
        return words;
    }


    /**
     * Advance of the prefix itself, or 0 when absent.
     */
    private float getTextAdvance()
    {
        float words = 0.0F;
        if (textParts != null)
        {
            TextLayout tl1 = getCachedLayout(textParts.getPrefix());
            if (tl1 != null)
                words = tl1.getAdvance();
        }
        return words;
    }


    /**
     * Alignment 0 is first resolved from the type: numeric indices become 3, and 8, 9, 10 and 15
     * become 1. 2 centers and 3 right-aligns the aligned text in stringAmount; every other value
     * gives offset 0. For example, stringAmount 82 and text 50 give 16 centered and 32
     * right-aligned, and text wider than the space gives a negative offset.
     */
    private float computeAlignmentOffset(float stringAmount)
    {
        float offset = 0.0F;
        int after = objectProperties.getHorizontalAlignment().getValue();
        // Default alignment: numbers to the right, booleans, dates and times to the left.
        if (after == 0)
            switch (getFieldObject().getFieldDefinition().getValueType().getTypeIndex())
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 16:
                case 17:
                case 18:
                    after = 3;
                    break;

                case 8:
                case 9:
                case 10:
                case 15:
                    after = 1;
                    break;
            }
        switch (after)
        {
            default:
                break;

            case 2:
                if (textParts != null)
                {
                    String text = textParts.getAlignedText();
                    // Width is measured from the plain font alone, without the underline or colour
                    // attributes used for drawing.
                    double textWidth = textFormat.getFont().getFont().getStringBounds(text, getFontRenderContext()).getWidth();
                    offset = (stringAmount - (float)textWidth) / 2.0F;
                }
                break;

            case 3:
                if (textParts != null)
                {
                    String text = textParts.getAlignedText();
                    double textWidth = textFormat.getFont().getFont().getStringBounds(text, getFontRenderContext()).getWidth();
                    offset = stringAmount - (float)textWidth;
                }
                break;
        }
        return offset;
    }


    /**
     * Computes the adorned area from left to right. With no leading slot, fieldOffset 20, aligned
     * text 50 and a trailing slot of 8 in w = 100, offset is 20 and extent 78. With a leading slot
     * of 10, offset is 0 and extent 88. Empty main text leaves both at 0.
     */
    private void computeBounds(float w, float fieldOffset)
    {
        textOffset = 0.0F;
        textExtent = 0.0F;
        if (getMainText().length() > 0)
            if (objectProperties.getRotation() != 0)
            {
                // Rotated text uses only the ascent, capped at w, with offset 0.
                textExtent = Math.min(getFullLayout().getAscent(), w);
            } else
            {
                boolean extentValid = false;
                TextLayout ete = getElseLayout();
                if (ete != null)
                {
                    extentValid = true;
                    textOffset = textExtent;
                    textExtent += ete.getAdvance();
                }
                if (fieldOffset > 0.0F)
                    textExtent += fieldOffset;
                TextLayout gto = getGotoLayout();
                if (gto != null)
                {
                    if (!extentValid)
                    {
                        extentValid = true;
                        textOffset = textExtent;
                    }
                    textExtent += gto.getVisibleAdvance();
                }
                TextLayout ifl = getIfLayout();
                if (ifl != null)
                {
                    if (!extentValid)
                    {
                        extentValid = true;
                        textOffset = textExtent;
                    }
                    textExtent += ifl.getAdvance();
                }
                // Clamped so the area starts at or after 0 and never ends beyond the given width.
                textOffset = Math.max(textOffset, 0.0F);
                textExtent = Math.min(textExtent, w);
            }
    }


    /**
     * Styles the text with the format's font and foreground colour, plus a low one-pixel underline
     * or strikethrough when the font asks for them.
     */
    private TextLayout createStyledLayout(FontRenderContext frc, FontColourProperties format, String text)
    {
        format.getFont().getFont();
        Map attribs = new HashMap();
        attribs.put(TextAttribute.FONT, format.getFont().getFont());
        attribs.put(TextAttribute.FOREGROUND, format.getForegroundColour());
        if (format.getFont().isUnderline())
            attribs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        if (format.getFont().isStruckOut())
            attribs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        return new TextLayout(text, attribs, frc);
    }


    /**
     * Non-breaking spaces are turned into plain spaces before searching, so a query typed with
     * ordinary spaces still matches. The result is false without text parts.
     */
    public boolean searchText(Stack anchorIdList, SearchOptions sip, String anchorID)
    {
        return textParts != null ? FormattedTextObject.searchInText(anchorIdList, sip, anchorID, textParts.getDisplayText().replace('\u00a0', ' ')) : false;
    }


    /**
     * These accessors each return one section of the resolved format settings without change.
     */
    public NumericFieldProperties getFormulaFormat()
    {
        return fieldDefinition.getFormatData();
    }


    public OutputTypeFieldProperties getBorderDefinition()
    {
        return fieldDefinition.getBorderSettings();
    }


    public NumericFieldProperties getAltFormat()
    {
        return fieldDefinition.getSecondaryFormat();
    }


    public TimeFieldProperties getLayoutDefinition()
    {
        return fieldDefinition.getParagraphSettings();
    }


    public DateFieldProperties getHyperlinkDefinition()
    {
        return fieldDefinition.getHyperlinkSettings();
    }


    public DateTimeFieldProperties getSuppressionDefinition()
    {
        return fieldDefinition.getSuppressionSettings();
    }


    public ExtraSettings getCommonProperties()
    {
        return fieldDefinition.getExtraSettings();
    }


    /**
     * Same value as getFieldValue, including any page count set by setLayoutHint.
     */
    public Value getCurrentValue()
    {
        return fieldValue;
    }



}
