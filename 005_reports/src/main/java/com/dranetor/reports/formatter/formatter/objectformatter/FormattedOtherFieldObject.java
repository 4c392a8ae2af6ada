/*
 * Formats one report field's value into text for a page, then either paints it with Java2D or
 * writes it as a record into an output archive. The constructor reads the value and the per-key
 * properties. prepare(FormatterContext) registers the font colour and field properties so that
 * writeEncapInfo can later look up their indexes. prepare(FieldKey, ...) builds the ValueFormatter
 * once, then works out the text indent and, for shadowed fields, the leftOffset/contentWidth pair
 * that paint and encapsulate use to narrow the box. Text is measured with TextLayout objects kept
 * behind weak references, on the instance or in a static cache that all instances share, so any of
 * them may be rebuilt when needed.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BitUtil;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.RenderingHintGuard;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.BooleanOptions;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.GridPosition;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ValueFormatter;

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

/**
 * Formats an other field object for a particular page.
 */
public class FormattedOtherFieldObject extends FormatObject
{
    /**
     * Properties after transforming the object's formula for this field key; computeFlags,
     * shouldShowValue, paint and prepare read its border or shadow numeric settings.
     */
    private final FieldProperties fieldProperties;
    /**
     * Font and colour copied for this key's style; it sets the font of every TextLayout built here
     * and is the second key of the shared layout cache.
     */
    private final FontColourProperties fontColour;
    private final ValueType valueType;
    /**
     * Value read through the field key; when it is null, ensureTextInfo never builds textInfo and
     * every text getter falls back to empty text or null layouts.
     */
    private final CrystalValue value;

    /**
     * Built lazily and only once by ensureTextInfo; holds the affixes, the main text and the
     * aligned and alternate forms that every layout and stream write draws from.
     */
    private ValueFormatter textInfo;
    
    /**
     * Weak references let the garbage collector drop these measuring objects; each getter rebuilds
     * its object when the reference is null or cleared.
     */
    private WeakReference renderContextRef = null;
    private WeakReference layoutRef = null;
    private WeakReference prefixLayoutRef = null;
    private WeakReference bodyLayoutRef = null;
    
    /**
     * Shared by all instances: maps a text string (held weakly) to a HashMap from font colour to
     * TextLayout, so equal affixes are laid out once.
     */
    private static WeakHashMap layoutCache = new WeakHashMap();    
    
    /**
     * Drawn instead of the value when a numeric field may not be clipped and does not fit; paint
     * grows it five characters at a time and keeps the longer string for later paints.
     */
    private String overflowMarker = "########################################";
    
    /**
     * Set by layoutText for shadowed fields: leftOffset is where the first drawn piece starts, and
     * contentWidth is where the last one ends, in points.
     */
    private float leftOffset = 0;
    private float contentWidth = 0;
    
    
    /**
     * Reads everything that depends on the field key up front, so the key is not needed again
     * after construction.
     */
    FormattedOtherFieldObject(FormatState2 nextState, FormatState2 parentState, LayoutElement fieldObject, FieldKey key) throws FormatterException
    {
        super(nextState, parentState, fieldObject, key);
        try
        {
            this.valueType = fieldObject.getFieldDefinition().getValueType();
            this.value = key.readValue(fieldObject.getFieldDefinition());
            this.fieldProperties = fieldObject.getFormula().transformed(key);
            this.fontColour = fieldObject.getFontColour().copyForStyle(key);
        }
        catch (FormatException ex)
        {
            // A FormatException is logged here and then rethrown wrapped, so callers only have to
            // handle FormatterException.
            ExceptionLogger.logError(ex);
            throw new FormatterException(ex);
        }
    }
    
    public String toString()
    {
        return "Formatted other field object (" + reportObject.getObjectName() + ")";
    }
    
    /**
     * Creates the textInfo containing details of how the field is to be
     * printed - the prefix of the field etc.
     *  
     * @throws FormatterException
     */
    private void ensureTextInfo(boolean useOneCurrencySymbolPerPage) throws FormatterException
    {
        // The null check makes this run only once per object, so the currency-symbol flag from the
        // first prepare call fixes the formatter and later flags are ignored.
        if (textInfo == null && this.value != null)
        {
            //Here we create the format info object. This contains 
            //the prefix, the main text and postfix of the field when it is drawn. 
            //This is based on the Value, the data definition of the field and the Formatting Properties (ObjectFormat)
            
            Locale locale = ((ReportDefinition) getFieldObject().getReportContext()).getLocale();
            textInfo = ValueFormatter.createFormatter(
                            value, 
                            valueType,
                            fieldProperties,
                            this.objectFormat,
                            locale, 
                            useOneCurrencySymbolPerPage); 
        }
    }
    
    /**
     * The report object is always the layout element passed to the constructor, so this cast
     * succeeds.
     */
    public LayoutElement getFieldObject()
    {
        return (LayoutElement) getReportObject();
    }
    
    /**
     * Must run before encapsulate: writeEncapInfo asserts that both the font colour and the field
     * properties have indexes, and they only get them through these registrations.
     */
    public void prepare(FormatterContext formatterContext)
      throws EncapsulationException
    {
        super.prepare(formatterContext);
        
        if (fontColour != null)
        {
            formatterContext.registerFontColour(fontColour);
        }        
        
        if (this.fieldProperties != null)
        {
            formatterContext.registerField(this.fieldProperties, getFieldObject().getFieldDefinition().getValueType());
        }
    }

    /**
     * Writes out the object to the data stream.
     * For other fields, we just write out the listener data which will help the
     * viewer (or any other client) format the field.
     */
    public void encapsulate(FormatterContext format, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException
    {
        // Size and indent are saved so that the shadow narrowing below is only temporary. The
        // restore at the end puts the laid-out geometry back for later paint or split calls.
        TwipSize savedSize = getSize();
        float savedIndent = this.indent;
        
        if (hasShadow())
        {
            // The box is narrowed to the span between leftOffset and contentWidth. For example,
            // leftOffset 20 and contentWidth 55 points give 35 points, converted to twips.
            setSize(new TwipSize(DimensionUtil.pointsToTwips(contentWidth - leftOffset), savedSize.getHeight()));
            indent = leftOffset;
        }
        
        // very long text is always written as text only
        boolean textTooLong = textInfo != null && textInfo.getText() != null && textInfo.getText().length() > 65000 ? true :  false;
        // Flag value 2 is used only for on-screen output of text up to 65000 characters.
        // Exporting, or text longer than that, selects 4.
        int encapFlags = !format.isExporting() && !textTooLong ? 2 : 4;

    
        // Opens the object record. Everything written from here until endObject belongs to this
        // object, in this fixed order.
        writeFlags(format, listener, encapFlags);
        super.encapsulate(format, listener);

        writeEncapInfo(format, listener);

        // Only grid containers carry the row and column written by writeSecondaryInfo, matching
        // the different record type chosen in writeFlags.
        if(getFieldObject().isGridContainer())
        {
            writeSecondaryInfo(format, listener);
        }

        writeAdditionalInfo(listener);

        listener.storeString(getFormatText());
        encodeContent(format, listener);
        listener.endObject();
        
        // Undoes the temporary narrowing made at the start of this method.
        if (hasShadow())
        {
            setSize(savedSize);
            indent = savedIndent;
        }
    }
    
    
    /**
     * Grid containers open a record of type 58 with the constant flags 1360, and other fields open
     * type 48 tagged with the context's format id; both pass on the encapsulation flags.
     */
    private void writeFlags(FormatterContext format, ITslvOutputRecordArchive listener, int encapFlags) throws ArchiveException
    {
        int binaryFlags1 = 1360;

        if(getFieldObject().isGridContainer())
        {
            listener.beginObject(58, binaryFlags1, encapFlags);
        }
        else
        {
            listener.beginObject(48, format.getFormatId(), encapFlags);
        }
    }


    /**
     * Writes the grid position taken from the context as two 32-bit integers, row first and then
     * column.
     */
    private void writeSecondaryInfo(FormatterContext format, ITslvOutputRecordArchive listener) throws ArchiveException
    {       
        if(getFieldObject().isGridContainer())
        {
            GridPosition gridPosition = format.getPageSize();
            listener.storeInt32(gridPosition.getRow());
            listener.storeInt32(gridPosition.getColumn());           
        }
    }

    public FieldProperties getFieldProperties()
    {
        return fieldProperties;
    }
    
    /**
     * Writes two binary indexes into the dataStream.
     * One is the index of the field properties in the field list of the
     * dataStream that will apply for this other field.
     * The second is the index of the fontColour in the fontColour list.
     * @param format
     * @param listener
     * @throws EncapsulationException
     * @throws ArchiveException
     */
    private void writeEncapInfo(FormatterContext format, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException
    {
        // Looks up the indexes given out when prepare(FormatterContext) registered these objects.
        // The assertion fails if that registration was skipped, for example when the font colour
        // was null.
        int fproIndex = format.indexOfField(this.fieldProperties);
        Assertions.checkWithMessage(fproIndex != -1, "Field properties not found in encapInfo");            
        listener.storeInt32(fproIndex);
        
        int colorIndex = format.indexOfFontColour(this.fontColour);
        Assertions.checkWithMessage(colorIndex != -1, "Font colour not found in encapInfo");
        listener.storeInt32(colorIndex);
        
        
        // A fixed 16-bit value of 1 comes before the flag byte.
        listener.storeInt16s(1);
        
        //compute the 8 bits flag and store it in the encapInfo as a byte
        int flag = computeFlags(format);
        // The flag byte is written before the strings it controls, so a reader knows from it
        // whether the ten affix strings follow.
        listener.storeInt8u(flag);
        
        // Bit 2 is set only when textInfo exists and has a right inner affix, so
        // writeFormatStrings never runs with a null textInfo.
        if (BitUtil.hasFlag(flag, 2))
        {
            //write the optional format strings
            writeFormatStrings(listener);
        }
        
        writeFormattedText(listener);
    }


    /**
     * Writes ten strings in a fixed order: the four alternate affixes, then the four normal
     * affixes, then two empty strings as trailing padding.
     */
    private void writeFormatStrings(ITslvOutputRecordArchive listener) throws ArchiveException
    {
        //the flag bit is only set when textInfo != null
        //write the format Info into the dataStream 
        String emptyText = "";
        listener.storeString(this.textInfo.getLeftAltInnerAffix());
        listener.storeString(this.textInfo.getLeftAltOuterAffix());
        listener.storeString(this.textInfo.getRightAltInnerAffix());
        listener.storeString(this.textInfo.getRightAltOuterAffix());
        listener.storeString(this.textInfo.getLeftInnerAffix());
        listener.storeString(this.textInfo.getLeftOuterAffix());
        listener.storeString(this.textInfo.getRightInnerAffix());
        listener.storeString(this.textInfo.getRightOuterAffix());
        listener.storeString(emptyText);
        listener.storeString(emptyText);
    }


    /**
     * Builds the byte written by writeEncapInfo. 1 means a left inner affix, 2 a right inner
     * affix, 4 a numeric or currency base type, 8 exporting with a value, and 0x10 a numeric field
     * that may not be clipped. For example, a currency field with a left inner affix whose shadow
     * properties forbid clipping, not exporting, gives 1|4|0x10 = 0x15.
     */
    private int computeFlags(FormatterContext format)
    {               
        int flag = 0x0;
        
        //textinfo bits - set when the prefix and suffix strings are present
        if (this.textInfo != null)
        {   
                  
            if (this.textInfo.getLeftInnerAffix() != null)
            {
                flag |= 1;
            }
            if (this.textInfo.getRightInnerAffix() != null)
            {
                flag |= 2;
            }
            
        }
        
        //numeric flag
        boolean isNumeric = false;
        // Currency counts as numeric but takes its clipping setting from the shadow properties
        // rather than the border properties.
        boolean isShadow = false;
        
        // Uses the base value type, while paint and prepare(FieldKey, ...) classify by
        // getValueType().
        ValueType vtype = ((LayoutElement) this.getReportObject()).getFieldDefinition().getBaseValueType();
        
        if (vtype == ValueType.INT8S
                || vtype == ValueType.INT8U 
                || vtype == ValueType.INT16S 
                || vtype == ValueType.INT16U
                || vtype == ValueType.INT32S
                || vtype == ValueType.INT32U
                || vtype == ValueType.NUMBER)
        {
            isNumeric = true;
        }        
        else if (vtype == ValueType.CURRENCY)
        {
            isNumeric = true;
            isShadow = true;
        }  
        
        
        //this is the flag bit 0x4 for number fields
        if (isNumeric)
            flag |= 4;
        
        //set when exporting a field that has a value
        if (format.isExporting() && this.getValue() != null)   
            flag |= 0x8;
        
        // Truncation is allowed by default, so a numeric field with no properties, or no border or
        // shadow settings, never gets bit 0x10.
        if(isNumeric)
        {
            boolean allowTruncation = true;
            FieldProperties fieldProperties = this.getFieldProperties();
            if(fieldProperties != null)
            {
                NumericFieldProperties symbolTurncationProperty = null;
                if (isShadow)
                {
                    symbolTurncationProperty = fieldProperties.getShadow();
                }
                else
                {
                    symbolTurncationProperty = fieldProperties.getBorder();
                }
                
                if (symbolTurncationProperty != null)
                    allowTruncation = symbolTurncationProperty.isAllowFieldClipping();                
                
            }
            
            //set when the numeric field must not be truncated
            if(!allowTruncation)
                flag |= 0x10;
        }
        
        return flag;
       
    }
    
    
    /**
     * Uses the same classification as computeFlags but returns the clipping setting itself. A
     * non-numeric field returns false; a numeric one returns true unless its border or shadow
     * properties forbid clipping.
     */
    public boolean shouldShowValue()
    {        
        boolean isNumeric = false;
        boolean isShadow = false;
        boolean allowTruncation = false;
        
        ValueType vtype = ((LayoutElement) this.getReportObject()).getFieldDefinition().getBaseValueType();        
        if (vtype == ValueType.INT8S
                || vtype == ValueType.INT8U 
                || vtype == ValueType.INT16S 
                || vtype == ValueType.INT16U
                || vtype == ValueType.INT32S
                || vtype == ValueType.INT32U
                || vtype == ValueType.NUMBER)
        {
            isNumeric = true;
        }        
        else if (vtype == ValueType.CURRENCY)
        {
            isNumeric = true;
            isShadow = true;
        }  
        
        if(isNumeric)
        {
            allowTruncation = true;
            FieldProperties fieldProperties = this.getFieldProperties();
            if(fieldProperties != null)
            {
                NumericFieldProperties symbolTurncationProperty = null;
                if (isShadow)
                {
                    symbolTurncationProperty = fieldProperties.getShadow();
                }
                else
                {
                    symbolTurncationProperty = fieldProperties.getBorder();
                }
                
                if (symbolTurncationProperty != null)
                    allowTruncation = symbolTurncationProperty.isAllowFieldClipping();
            }
        }
        
        return allowTruncation;
    }
    
    /**
     * Text with all its affixes, or empty text; paint and layoutText use its length to decide
     * whether there is anything to draw.
     */
    private String getTextContent()
    {         
        if (this.textInfo == null)
        {
            return "";  
        }
        return this.textInfo.getAffixedText();
    }

    /**
     * Writes the formatted text into the stream.
     * @param listener
     * @throws EncapsulationException
     * @throws ArchiveException
     */
    private void writeFormattedText(ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException
    {
        // Writes the main text without affixes, or an empty string when there is no textInfo.
        listener.storeString(getFormattedText());
    }
    /**
     * @return true if the the valueType is a simple type 
     */
    public boolean isSimpleValueType()
    {
        // Value type indexes 0-7 and 16-18 count as simple; computeAlignOffset uses the same set
        // to default to alignment 3.
        switch(valueType.getIndex())
        {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 5 :    
            case 6 :    
            case 7 :
            case 16 :    
            case 17 :    
            case 18 :    
                return true;          
            default :
                return false;
        }
    }
    /**
     * @return the value CrystalValue
     */
    public CrystalValue getValue()
    {
        return this.value;
    }
    
    public void paint(Graphics2D g2d, VisibilityState visibilityState) throws FormatterException
    {
        // Each guard records the current hint and sets antialiasing and fractional metrics on;
        // both are restored near the end of the method.
        RenderingHintGuard oldGraphicsHint = new RenderingHintGuard(g2d, RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        RenderingHintGuard oldFractionalMetricsHint = new RenderingHintGuard(g2d, RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        int rotation = objectFormat.getRotation();
        // Width and height are taken before any rotation and swapped below when the text is
        // rotated.
        double width = DimensionUtil.twipsToPoints(getSize().getWidth());   //unrotated width
        double height = DimensionUtil.twipsToPoints(getSize().getHeight());  //unrotated height
        
        // For shadowed fields the base class paints into the narrowed box, shifted right by
        // leftOffset. The transform and size are put back before the text is drawn at the full box
        // size.
        if (this.hasShadow())
        {
            TwipSize savedSize = getSize();
            setSize(new TwipSize(DimensionUtil.pointsToTwips(contentWidth - leftOffset), savedSize.getHeight()));
            
            AffineTransform at = g2d.getTransform();
            g2d.translate(leftOffset, 0);
            super.paint(g2d, visibilityState);
            g2d.setTransform(at);
            
            setSize(savedSize);
        }
        else
        {
            super.paint(g2d, visibilityState);
        }
        
        // Stays null without rotation, so the transform is only restored when it was changed.
        AffineTransform oldTransform = null;
        if (rotation != 0)
        {   
            // rotated text: width and height are swapped
            width = DimensionUtil.twipsToPoints( getSize().getHeight() );
            height = DimensionUtil.twipsToPoints( getSize().getWidth() );

            oldTransform = g2d.getTransform();            
            
            if ( rotation == 90 )
            {
                // The origin moves so that the text, after turning by -rotation degrees, still
                // lies inside the box. At 90 it moves down by the swapped width; at 270 it moves
                // right by the swapped height.
                g2d.translate( 0, width );
            }
            else if ( rotation == 270 )
            {
                g2d.translate( height, 0 );
            }
            
            g2d.rotate( Math.toRadians( -rotation ) );
        }        
        
        
        String textContent = getTextContent();
        
        // A continuation piece draws no text, so text split over pages is drawn only once.
        if (!isContinuation() && textContent.length() != 0)
        {
            Font font = fontColour.getFont().toAwtFont();
            FontRenderContext frc = g2d.getFontRenderContext();

            // roomLeft is the full box width in points. mainAreaWidth subtracts the advances of
            // the outer left and right affixes, leaving the space for the body text.
            float roomLeft = (float)DimensionUtil.twipsToPoints(getSize().cx);
            
            float mainAreaWidth = roomLeft;
            TextLayout prefixLayout = getHeadingLayout();
            if (prefixLayout != null)
            {
                mainAreaWidth -= prefixLayout.getAdvance();
            }
            TextLayout suffixLayout = getTrailingLayout();
            if (suffixLayout != null)
            {
                mainAreaWidth -= suffixLayout.getAdvance();
            }
            
            TextLayout layout = getBodyLayout();
            // The body is compared by visible advance, which ignores trailing spaces. For example,
            // box 100 with outer affixes 10 and 6 leaves 84 for the body.
            if (mainAreaWidth < layout.getVisibleAdvance())
            {
                //font is too big to fit.  Check if we need to notify user.
                ValueType valType = getFieldObject().getFieldDefinition().getValueType();
                // Number types use the border properties and currency uses the shadow properties,
                // matching the choice in computeFlags.
                FieldProperties fieldProps = fieldProperties;
                NumericFieldProperties numProps = null;
                if (valType.isNumberType())
                {
                    numProps = fieldProps.getBorder();
                }
                else if (valType == ValueType.CURRENCY)
                {
                    numProps = fieldProps.getShadow();
                }

                if ((numProps != null) && !numProps.isAllowFieldClipping())
                {
                    // fill the field with the overflow marker
                    layout = new TextLayout(overflowMarker, font, frc);
                    // Adds five characters at a time until the marker is at least as wide as the
                    // whole box, so the field reads as all marker characters rather than a clipped
                    // number.
                    while (layout.getVisibleAdvance() < roomLeft)
                    {
                        overflowMarker += "#####";
                        layout = new TextLayout(overflowMarker, font, frc);
                    }
                }
            }
            // The original clip is saved so that the finally block can restore it even if drawing
            // throws.
            Shape oldClip = g2d.getClip();
            try
            {
                // The first clip limits all drawing to the box. The inner affixes are drawn
                // against it before the tighter clip is applied.
                g2d.clipRect(0, 0, (int) width, (int) height);
                TextLayout charLayout = getPrefixLayout();
                if (charLayout != null)
                {
                    // The left inner affix is right-aligned against the end of the left outer
                    // affix. With an outer advance of 10 and an inner advance of 4, it is drawn
                    // from x = 6.
                    charLayout.draw(g2d, (prefixLayout != null ? prefixLayout.getAdvance() : 0.0f) - charLayout.getAdvance(), charLayout.getAscent());
                }
                charLayout = getSuffixLayout();
                if (charLayout != null)
                {
                    // The right inner affix starts where the right outer affix begins, at width
                    // minus that affix's advance, truncated to whole points.
                    charLayout.draw(g2d, (int) (width - (suffixLayout != null ? suffixLayout.getAdvance() : 0.0f)), charLayout.getAscent());
                }
                //need to position the CharLayout
                double min = 0.0;
                // The body's clip runs from the end of the left outer affix to the start of the
                // right outer affix. For example, 10 and 100 - 6 give a clip from x 10 that is 84
                // wide.
                if (prefixLayout != null)
                {
                    min = prefixLayout.getVisibleAdvance();
                }
                double max = (width);
                if (suffixLayout != null)
                {
                    max -= suffixLayout.getAdvance();
                }
                g2d.clipRect((int) Math.floor(min), 0, (int) Math.ceil(max - min), (int) height);
                // indent, worked out in prepare(FieldKey, ...), already includes the alignment
                // offset and the left outer affix width, so the body lands in its aligned spot.
                layout.draw(g2d, indent, layout.getAscent());
            }
            finally
            {
                g2d.setClip(oldClip);
            } 
        }
        
        // The hints and the rotation transform are restored only on normal completion; an
        // exception thrown above skips this.
        oldGraphicsHint.restore();
        oldFractionalMetricsHint.restore();
        if (oldTransform != null)
        {
            g2d.setTransform(oldTransform);
        }
    }

    /**
     * Decides whether this object shows the currency symbol, builds textInfo, and then works out
     * the indent that paint uses for the body text.
     */
    public void prepare(FieldKey currentKey, boolean hasCrossTabParent, List currencySymbolList) throws com.dranetor.reports.formatter.formatter.FormatterException
    {
        super.prepare(currentKey,hasCrossTabParent,currencySymbolList);
        
        boolean onlyOneCurrencySymbol = false;
        
        ValueType vType = ((LayoutElement) this.getReportObject()).getFieldDefinition().getValueType(); 
        NumericFieldProperties numericProps = null;
        
        if (vType.isNumberType())
        {
            numericProps = this.fieldProperties.getBorder();
        }
        else if (vType == ValueType.CURRENCY)
        {
            numericProps = this.fieldProperties.getShadow();   
        }
        // currencySymbolList is shared by the caller. Only the call that first adds this report
        // object gets true, so later objects on the list format without the symbol.
        if (numericProps != null) {
            if (numericProps.isUseOneCurrencySymbolPerPage())
            {
                if (!currencySymbolList.contains( this.reportObject))
                {
                    onlyOneCurrencySymbol = true;
                    currencySymbolList.add(this.reportObject);
                }
            }
        }
        
        ensureTextInfo(onlyOneCurrencySymbol);
        
        // Without rotation the text runs along the box width (cx); when rotated it runs along the
        // height (cy).
        float mainWidth = objectFormat.getRotation() == 0 ? (float) DimensionUtil.twipsToPointsExact(getSize().cx)
                                        : DimensionUtil.twipsToPointsExact(getSize().cy);
        float prefixWidth = 0.0f;
        float suffixWidth = 0.0f;
        TextLayout layout = null;
        layout = getHeadingLayout();
        if (layout != null)
        {
            prefixWidth += layout.getAdvance();
        }
        
        layout = getTrailingLayout();
        if (layout != null)
        {
            suffixWidth = layout.getAdvance();
        }

        // totalWidth is the space left for the body. For example, main 100, heading 10 and
        // trailing 6 give 84.
        float totalWidth = mainWidth - prefixWidth - suffixWidth;
        if (getFormattedText().length() > 0)
        {
            // With right alignment and a 30-point alternate text, the offset is 84 - 30 = 54.
            // Adding the heading width 10 makes 64, and then the difference between the left
            // alternate outer and inner affix widths is added.
            indent = computeAlignOffset(totalWidth);
            if (hasShadow()) 
            {
                // Shadowed fields measure their drawn span here, using the full width and the bare
                // alignment offset, before the heading width is added to indent.
                layoutText(DimensionUtil.twipsToPointsExact(getSize().cx), indent);
            }
            indent += prefixWidth;
            indent += getMinWidth() - getSpacingWidth();
        }
    }
    
    /**
     * The main text without affixes. prepare tests its length, and writeFormattedText writes it to
     * the stream.
     */
    private String getFormattedText()
    {
        if (textInfo != null)
        {
            return textInfo.getText();
        }
        else
        {
            return "";  
        }
    }

    public FontColourProperties getFontColour()
    {
        return this.fontColour;
    }

    /**
     * The aligned form of the text, used to build the paragraph layout that splitAt measures.
     */
    public String getDisplayText2()
    {
        if (this.textInfo == null)
        {
            return "";
        }
        else
        {
            return this.textInfo.getAlignedText();
        }
    }
    
    /**
     * Lays out the aligned text as paragraphs at the report object's width. splitAt compares its
     * length with the cut position.
     */
    public LayoutBox createLayoutBox()
    {
        ParagraphList text = ParagraphList.create(this.getDisplayText2(), this.getFontColour(), 0, null, this.getFieldObject().getReportContext());
        ParagraphLayouter layout = new ParagraphLayouter(text);
        layout.layoutText(((ReportObject2) getReportObject()).getWidth(), 0, this.getObjectFormat());
        return layout.getLayout();
    }

    /**
     * True only when the top anchor is an OffsetAnchor marked as the last piece, which is how
     * splitAt marks a field that has already been cut.
     */
    private boolean isContinuation()
    {
        boolean continuation = false;
        if (topBorder instanceof OffsetAnchor)
        {
            continuation = ((OffsetAnchor) topBorder).isLast;
        }
        return continuation;
    }

    public FormatState2 splitAt(int cutPosition, boolean onlyContent)
            throws FormatterException
    {
        // The cut may not be below the displayed height.
        Assertions.checkWithMessage(cutPosition <= getDisplayedSize().getHeight(), "Failed Assert: cutPosition <= getFullSize().getHeight()");
        FormatState2 result = null;
        result = super.splitAt(cutPosition, onlyContent);
        // An already continued field, or a cut at or below the full text length, gets a final
        // OffsetAnchor in place of the base result, so nothing further is carried to the next
        // piece.
        if (isContinuation())
        {
            result = new OffsetAnchor(cutPosition, topBorder, true);
        }
        else if (cutPosition >= createLayoutBox().getLength())
        {
            result = new OffsetAnchor(cutPosition, topBorder, true);
        }
        return result;
    }

    /**
     * Uses an identity transform with antialiasing and fractional metrics, so widths measured in
     * prepare do not depend on the device being painted.
     */
    private FontRenderContext getFontRenderContext()
    {
        FontRenderContext frc = null;
        if (null != renderContextRef)
        {
            frc = (FontRenderContext) renderContextRef.get();
        }
        if (null == frc)
        {
            frc = new FontRenderContext(new AffineTransform(), true, true);
            renderContextRef = new WeakReference(frc);
        }
        return frc;
    }

    /**
     * Layout of the full affixed text; layoutText uses its ascent as the span of rotated text.
     */
    private TextLayout getTextLayout()
    {
        TextLayout layout = null;
        if (null != layoutRef)
        {
            layout = (TextLayout) layoutRef.get();
        }

        if (layout == null)
        {
            String text = getTextContent();
            layout = createStyledTextLayout(getFontRenderContext(), fontColour, text);
            layoutRef = new WeakReference(layout);
        }

        return layout;
    }

    /**
     * Returns null for null or empty text, because TextLayout rejects zero-length strings; callers
     * treat null as a zero-width piece.
     */
    private TextLayout createTextLayout(FontRenderContext frc, String text)
    {
        if ((null != frc) && (null != text))
        {
            if (text.length() > 0)
            {
                return createStyledTextLayout(frc, fontColour, text);
            }
        }

        return null;
    }

    /**
     * Layout of the outer text, which paint measures and draws as the body.
     */
    private TextLayout getBodyLayout()
    {
        TextLayout layout = null;
        if (null != bodyLayoutRef)
        {
            layout = (TextLayout) bodyLayoutRef.get();
        }

        if (layout == null)
        {
            String text;
            if (this.textInfo != null)
            {
                text = this.textInfo.getOuterText();
            }
            else
            {
                text = "";
            }
            
            layout = createTextLayout(getFontRenderContext(), text);
            bodyLayoutRef = new WeakReference(layout);
        }

        return layout;
    }

    /**
     * Layout of the alternate text, cached in prefixLayoutRef; layoutText adds its visible advance
     * to the content span.
     */
    private TextLayout getCharLayout()
    {
        TextLayout layout = null;
        if (null != prefixLayoutRef)
        {
            layout = (TextLayout) prefixLayoutRef.get();
        }

        if (layout == null)
        {
            String text;
            if (this.textInfo != null)
            {
                text = this.textInfo.getAltText();
            }
            else
            {
                text = "";
            }
            layout = createTextLayout(getFontRenderContext(), text);
            prefixLayoutRef = new WeakReference(layout);
        }

        return layout;
    }

    /**
     * Returns a layout shared between instances for equal text and the same font colour key.
     * Locking the static map keeps concurrent instances from creating duplicate inner maps.
     */
    private synchronized TextLayout getOrCreateLayout(String text)
    {
        if ((null == text) || (text.length() == 0))
        {
            return null;
        }

        synchronized (layoutCache)
        {
            // The WeakHashMap holds the text key weakly, so an entry can disappear once no one
            // else refers to that string, and the layout is then built again.
            HashMap text2LayoutMap = (HashMap) layoutCache.get(text);
            if (text2LayoutMap == null)
            {
                text2LayoutMap = new HashMap();
                layoutCache.put(text, text2LayoutMap);
            }

            TextLayout layout = null;
            layout = (TextLayout) text2LayoutMap.get(fontColour);

            if (layout != null)
            {
                return layout;
            }

            layout = createTextLayout(getFontRenderContext(), text);
            text2LayoutMap.put(fontColour, layout);

            return layout;
        }
    }

    /**
     * Left inner affix; paint draws it just before the end of the left outer affix.
     */
    private TextLayout getPrefixLayout()
    {
        if (this.textInfo != null)
        {
            return getOrCreateLayout(this.textInfo.getLeftInnerAffix());
        }
        else
        {
            return null;
        }
    }

    /**
     * Left outer affix, whose advance is taken off the body width and added to the indent.
     */
    private TextLayout getHeadingLayout()
    {
        if (this.textInfo != null)
        {
            return getOrCreateLayout(this.textInfo.getLeftOuterAffix());
        }
        else
        {
            return null;
        }
    }

    /**
     * Right inner affix, drawn at the start of the right outer affix.
     */
    private TextLayout getSuffixLayout()
    {
        if (this.textInfo != null)
        {
            return getOrCreateLayout(this.textInfo.getRightInnerAffix());
        }
        else
        {
            return null;
        }
    }

    /**
     * Right outer affix, whose advance is taken off the room for the body.
     */
    private TextLayout getTrailingLayout()
    {
        if (this.textInfo != null)
        {
            return getOrCreateLayout(this.textInfo.getRightOuterAffix());
        }
        else
        {
            return null;
        }
    }

    /**
     * Advance of the left alternate outer affix, added to the indent in prepare; 0 when it is
     * missing or empty.
     */
    private float getMinWidth()
    {
        if (this.textInfo == null) { return 0.0f; }
        String sign = this.textInfo.getLeftAltOuterAffix();
        TextLayout signLayout = getOrCreateLayout(sign);
        if (signLayout != null) { return signLayout.getAdvance(); }
        return 0.0f;
    }

    /**
     * Advance of the left alternate inner affix, subtracted from the indent in prepare; 0 when it
     * is missing or empty.
     */
    private float getSpacingWidth()
    {
        if (this.textInfo == null) { return 0.0f; }
        String sign = this.textInfo.getLeftAltInnerAffix();
        TextLayout signLayout = getOrCreateLayout(sign);
        if (signLayout != null) { return signLayout.getAdvance(); }
        return 0.0f;
    }

    /**
     * Offset of the body within totalWidth. Alignment 2 centres the alternate text and alignment 3
     * pushes it to the right edge. Any other value gives 0. For a width of 84 and text 30 wide, 2
     * gives 27 and 3 gives 54.
     */
    private float computeAlignOffset(float totalWidth)
    {
        float alignOffset = 0.0f;
        int horizontalAlignment = this.objectFormat.getHorizontalAlignment().getValue();
        // Alignment 0 means no explicit choice. Value type indexes 0-7 and 16-18 then become 3,
        // and 8-10 and 15 become 1, which falls to the zero-offset default below.
        if (horizontalAlignment == 0)
        {
            // default alignment depends on the value type
            switch (getFieldObject().getFieldDefinition().getValueType().getIndex())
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
                    horizontalAlignment = 3;    
                    break;
                case 8:
                case 9:
                case 10:
                case 15:
                    horizontalAlignment = 1;
                    break;
                default:
                    break;
            }
        }

        switch (horizontalAlignment)
        {
            case 2 : 
            {
                if (this.textInfo != null)
                {
                    String mainString = this.textInfo.getAltText();
                    alignOffset = (totalWidth - (float)(fontColour.getFont().toAwtFont().getStringBounds(mainString, getFontRenderContext()).getWidth())) / 2.0f;
                }
                break;
            }
            case 3 : 
            {
                if (this.textInfo != null)
                {
                    String mainString = this.textInfo.getAltText();
                    alignOffset = totalWidth - (float)(fontColour.getFont().toAwtFont().getStringBounds(mainString, getFontRenderContext()).getWidth());
                }
                break;
            }
            default :
            {
                break;
            }
        }
        return alignOffset;
    }

    /**
     * Sets leftOffset and contentWidth for shadowed fields. Both stay 0 when there is no text.
     */
    private void layoutText(float totalWidth, float indent)
    {
        leftOffset = 0;
        contentWidth = 0;
        
        String fieldText = getTextContent();
        if (fieldText.length() > 0)
        {
            if (objectFormat.getRotation() != 0)
            {
                // Rotated text keeps leftOffset 0 and spans the layout's ascent, limited to the
                // available width.
                contentWidth = Math.min(getTextLayout().getAscent(), totalWidth);
            }
            else
            {
                // leftOffset records where the first present piece starts. Without a heading, with
                // indent 20, alternate text 30 and trailing 5, leftOffset is 20 and contentWidth
                // is 55.
                boolean isOffsetSet = false;
                
                TextLayout layout = null;
                layout = getHeadingLayout();
                if (layout != null)
                {
                    isOffsetSet = true;
                    leftOffset = contentWidth;
                    contentWidth += layout.getAdvance();
                }
                // A positive indent counts as space before the alternate text, while a negative
                // one is ignored.
                if (indent > 0)
                {
                    contentWidth += indent;
                }
                layout = getCharLayout();
                if (layout != null)
                {
                    if (!isOffsetSet)
                    {
                        isOffsetSet = true;
                        leftOffset = contentWidth;
                    }
                    contentWidth += layout.getVisibleAdvance();
                }
                layout = getTrailingLayout();
                if (layout != null)
                {
                    if (!isOffsetSet)
                    {
                        isOffsetSet = true;
                        leftOffset = contentWidth;
                    }
                    contentWidth += layout.getAdvance();
                }
                leftOffset = Math.max(leftOffset, 0);
                // The span is clamped to the width that was passed in, so the narrowed box never
                // grows past the field.
                contentWidth = Math.min(contentWidth, totalWidth);
            }
        }
    }
    
    
    /**
     * Maps underline to a low one-pixel line and strikethrough to on; the foreground colour also
     * travels in the layout, so drawing it uses the field colour.
     */
    private TextLayout createStyledTextLayout(FontRenderContext frc, FontColourProperties fontColour, String text)
    {
        // Builds a layout carrying the font, colour, underline and strikethrough of the given font colour
                
        fontColour.getFont().toAwtFont();
        
        Map styleMap = new HashMap();
        styleMap.put(TextAttribute.FONT, fontColour.getFont().toAwtFont());
        styleMap.put(TextAttribute.FOREGROUND,fontColour.getColour());
        
        if(fontColour.getFont().isUnderline())
        {
            styleMap.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        }
        if(fontColour.getFont().isStrikethrough())
        {	
            styleMap.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }
        
        return new TextLayout(text, styleMap, frc);
    }

    /**
     * Searches the fully affixed text. Without textInfo nothing is found.
     */
    public boolean containsText(Stack searchParams, BooleanOptions findOptions, String searchText)
    {
        boolean isFound = false;
        if ( this.textInfo != null)
        {
            String targetText = this.textInfo.getAffixedText();
            // No-break spaces become plain spaces, so a search typed with ordinary spaces matches
            // formatted numbers that use U+00A0 as a separator.
            targetText = targetText.replace('\u00A0', ' ');
    
            isFound = ParagraphList.searchText(searchParams, findOptions, searchText, targetText);
        }        
        return isFound;
    }
}
