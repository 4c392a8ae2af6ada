package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.HashSet;

/**
 * Formatting information that stores a font, colour and size.
 */
public class FontColourProperties extends FormatProperties<FontColourPropertiesEnum> implements IFontInfo
{
    // constants for fonts
    public static final int normalStyle = 0;
    /**
     * Styles are a bit mask: bit 1 is bold and bit 2 is italic, so boldItalicStyle is 1 | 2 = 3.
     */
    public static final int boldStyle = 1;
    public static final int italicStyle = 2;
    public static final int boldItalicStyle = 3;
    // constants for TextAttribute.POSTURE_*
    private static final double regularPosture = TextAttribute.POSTURE_REGULAR.doubleValue();
    private static final double obliquePosture = TextAttribute.POSTURE_OBLIQUE.doubleValue();
    /**
     * Used as the colour when the defaulting constructor sets defaults.
     */
    private static final java.awt.Color defaultColour = java.awt.Color.green.darker().darker();
    // keep a reference to the font manager
    private FontManager fontManager;
    // cache the logical font
    private LogicalFont font;


    public static FontColourProperties fromHashSet(FontManager fontManager, HashSet<FormattingAttribute> formattingAttributes)
    {
    	return new FontColourProperties(fontManager, true);
    }
    /**
     * Construct object with default settings.
     */
    public FontColourProperties(FontManager fontManager)
    {
        this(fontManager, true);
    }

    /**
     * Construct object that defaults all parameters if <code>setDefaults</code> is
     * <code>true</code>, otherwise leaves them unset.
     */
    public FontColourProperties(FontManager fontManager, boolean setDefaults)
    {
    	super(FontColourPropertiesEnum.class);
        this.fontManager = fontManager;
        if (setDefaults)
        {
            setFontName("Verdana");
            // Sizes passed in are twips and stored in points, so 200 is stored as 10.0.
            setFontSize(200);
            // setting the style also synchronises the weight and posture
            setFontStyle(normalStyle);
            setFontUnderline(true);
            setFontStrikeOut(false);
            setColour(defaultColour);
        }
    }

    /**
     * Construct object with given values.
     */
    public FontColourProperties(FontManager fontManager, LogicalFont font, java.awt.Color colour)
    {
        super(FontColourPropertiesEnum.class);
        this.fontManager = fontManager;
        // A non-null font overwrites every font property from the font itself. A null font leaves
        // them for the block below to fill.
        setFont(font);
        // if font is null just set default style params
        if (this.font == null)
        {
            setFontName("Verdana");
            setFontSize(200);
            setFontStyle(normalStyle);
            setFontUnderline(true);
            setFontStrikeOut(false);
        }
        // Throws IllegalArgumentException when colour is null, so a null colour always fails
        // construction.
        setColour(colour);
    }

    /**
     * Copy constructor.
     */
    public FontColourProperties(FontColourProperties other)
    {
    	super(FontColourPropertiesEnum.class);
        this.copyFrom(other);
        this.fontManager = other.fontManager;
        // The cached LogicalFont is shared with other, not rebuilt, and is assigned only after
        // copyFrom has run.
        this.font = other.font;
    }

    @Override
    public FormatPropertyType getPropertyValueType(FontColourPropertiesEnum property)
    {
        return property.getType();
    }

    /**
     * Resolves a font from the given FontDesc and the current font.
     * @param desc the FontDesc
     * @return true if a fresh font was resolved and the current font changed
     */
    boolean resolveFont(FontDesc desc)
    {
        // The check is by identity. The font changes only when the manager hands back a different
        // instance than the cached one.
        LogicalFont resolvedFont = fontManager.getLogicalFont(desc, this.font);
        if (resolvedFont != this.font)
        {
            setFont(resolvedFont);
            return true;
        }
        return false;
    }

    /**
     * Updates all the properties from a Collection of FormattingAttributes.
     *
     * @param attrColl Collection of FormattingAttribute
     * @param context ReportDefinitionModel
     * @param obj ReportObject
     * @return true if anything changed
     */
    @Override
    boolean applyAttributes(Collection attrColl, ReportDefinitionModel context, ReportObject obj)
    {

        boolean modified = super.applyAttributes(attrColl, context, obj);
        // Runs even when nothing changed, so weight and posture always follow the style value
        // here.
        syncStyleFlags();

        if (modified)
        {
            // regenerate the cached font if it no longer matches the properties
            boolean reset = false;
            // With no cached font, reset stays false and the cache stays null. getFont then builds
            // the font on the next call.
            if (font != null)
            {
                FontDesc desc = font.toFontDesc();
                reset |= !desc.faceName.equals(getFontName());
                reset |= (desc.size != getFontSize());
                reset |= (desc.getFontStyle().value() != getFontStyle());
                reset |= (desc.weight != getFontWeight());
                reset |= (desc.isUnderline() != getFontUnderline());
                reset |= (desc.isStrikeout() != getFontStrikeOut());
            }

            if (reset)
            {
                // A posture at or above oblique counts as italic.
                font = fontManager.getLogicalFont(getFontName(),
                                                   LogicalFont.Family.ANY,
                                                   LogicalFont.Pitch.DEFAULT,
                                                   getFontSize(),
                                                   getFontPosture() >= obliquePosture,
                                                   getFontUnderline(),
                                                   getFontStrikeOut(),
                                                   getFontWeight());
            }
        }

        return modified;
    }

    /**
     * Get the font manager.
     */
    public FontManager getFontManager()
    {
        return fontManager;
    }

    /**
     * Get the font.
     */
    @Override
    public LogicalFont getFont()
    {
        if (font != null)
        {
            return font;
        }

        // Built lazily and cached. Any setter whose value changes clears the cache, so the next
        // call rebuilds it.
        font = fontManager.getLogicalFont(getFontName(),
                                           LogicalFont.Family.ANY,
                                           LogicalFont.Pitch.DEFAULT,
                                           getFontSize(),
                                           getFontPosture() >= obliquePosture,
                                           getFontUnderline(),
                                           getFontStrikeOut(),
                                           getFontWeight());
        return font;
    }

    /**
     * Set the font.
     */
    public void setFont(LogicalFont font)
    {
        this.font = font;
        if (this.font != null)
        {
            // reconstruct font style from weight and posture
            int style = 0;
            // A weight above 400 counts as bold. For example, weight 700 with italic gives style 1
            // | 2 = 3.
            if (this.font.getWeight() > 400) style |= 1;
            if (this.font.isItalic()) style |= 2;
            // These write the stored values directly instead of using the setters, so the font
            // just assigned is not cleared again.
            setString(FontColourPropertiesEnum.fontName, this.font.getFaceName());
            // Font sizes are twips, and the property holds points: 240 twips is stored as 12.0.
            setDouble(FontColourPropertiesEnum.size, (double) this.font.getSize() / 20);
            setInt(FontColourPropertiesEnum.style, style);
            setInt(FontColourPropertiesEnum.weight, this.font.getWeight());
            setDouble(FontColourPropertiesEnum.posture, this.font.isItalic() ? obliquePosture : regularPosture);
            setBoolean(FontColourPropertiesEnum.underline, this.font.isUnderline());
            setBoolean(FontColourPropertiesEnum.strikeOut, this.font.isStruckOut());
        }
    }

    /**
     * Return the font's name.
     *
     * @see FontDesc#faceName
     */
    @Override
    public String getFontName()
    {
        return getStringValue(FontColourPropertiesEnum.fontName);
    }

    /**
     * Set the font's name.
     *
     * @see FontDesc#faceName
     */
    public void setFontName(String name)
    {
        // only update the font if the new name is different
        if (!this.getFontName().equals(name)) this.font = null;
        setString(FontColourPropertiesEnum.fontName, name);
    }

    /**
     * Return the font style.
     *
     * @see #getFontBold
     * @see #getFontItalic
     * @see #normalStyle
     * @see #boldStyle
     * @see #italicStyle
     * @see #boldItalicStyle
     */
    public int getFontStyle()
    {
        return getIntValue(FontColourPropertiesEnum.style);
    }

    /**
     * Set the font style.
     *
     * @see #setFontBold
     * @see #setFontItalic
     * @see #normalStyle
     * @see #boldStyle
     * @see #italicStyle
     * @see #boldItalicStyle
     */
    public void setFontStyle(int style)
    {
        // only update the font if the new style is different
        if (style != this.getFontStyle()) font = null;
        setInt(FontColourPropertiesEnum.style, style);
        // Keeps weight and posture in step with the new style. This can clear the cached font even
        // when the style was unchanged.
        syncStyleFlags();
    }

    /**
     * Returns the the font weight.
     *
     * @see FontDesc#weight
     */
    @Override
    public int getFontWeight()
    {
        return getIntValue(FontColourPropertiesEnum.weight);
    }

    /**
     * Set the font weight.
     *
     * @see FontDesc#weight
     */
    private void setFontWeight(int weight)
    {
        // only update the font if the new weight is different
        if (weight != getFontWeight()) this.font = null;
        setInt(FontColourPropertiesEnum.weight, weight);
    }

    /**
     * Return the font's italic posture
     *
     * @see TextAttribute#POSTURE
     * @see TextAttribute#POSTURE_REGULAR
     * @see TextAttribute#POSTURE_OBLIQUE
     */
    private double getFontPosture()
    {
        return getDoubleValue(FontColourPropertiesEnum.posture);
    }

    /**
     * Set FontPosture - updates cached Font if new value differs.
     * @see TextAttribute#POSTURE
     * @see TextAttribute#POSTURE_REGULAR
     * @see TextAttribute#POSTURE_OBLIQUE
     */
    private void setFontPosture(double posture)
    {
        // only update the font if the new posture is different
        if (posture != getFontPosture()) this.font = null;
        setDouble(FontColourPropertiesEnum.posture, posture);
    }

    /**
     * Return the font size in logical twips.
     */
    @Override
    public int getFontSize()
    {
        // Points are converted back to twips and truncated: 10.5 gives 210, and 10.52 gives 210 as
        // well.
        return (int) (getDoubleValue(FontColourPropertiesEnum.size) * 20);
    }

    /**
     * Set the font size in logical twips.
     */
    public void setFontSize(int size)
    {
        // only update the font if the new size is different
        if (size != getFontSize()) this.font = null;
        // Stored in points, for example 200 twips is stored as 10.0.
        setDouble(FontColourPropertiesEnum.size, (double) size / 20);
    }

    /**
     * Return a flag that indicates whether the font is italic.
     */
    @Override
    public boolean getFontItalic()
    {
        // Italic is bit 2 of the style.
        return ((getFontStyle() & 2) != 0);
    }

    /**
     * Set a flag that indicates whether the font is italic.
     */
    public void setFontItalic(boolean italic)
    {
        // Goes through setFontStyle so the cache is cleared and weight and posture are
        // resynchronised.
        if (italic)
            setFontStyle(getFontStyle() | 2);
        else
            setFontStyle(getFontStyle() & ~2);
    }

    /**
     * Return a flag that indicates whether the font is bold.
     */
    @Override
    public boolean getFontBold()
    {
        // Bold is bit 1 of the style.
        return ((getFontStyle() & 1) != 0);
    }

    /**
     * Set a flag that indicates whether the font is bold.
     */
    public void setFontBold(boolean bold)
    {
        // Changes only the bold bit. The italic bit is left as it is.
        if (bold)
            setFontStyle(getFontStyle() | 1);
        else
            setFontStyle(getFontStyle() & ~1);
    }

    /**
     * Return a flag that indicates whether the font is underlined.
     *
     * @see FontDesc#isUnderline
     */
    @Override
    public boolean getFontUnderline()
    {
        return getBooleanValue(FontColourPropertiesEnum.underline);
    }

    /**
     * Set a flag that indicates whether the font is underlined.
     *
     * @see FontDesc#isUnderline
     */
    public void setFontUnderline(boolean underline)
    {
        // only update the font if the new underline is different
        if (underline != getFontUnderline()) this.font = null;
        setBoolean(FontColourPropertiesEnum.underline, underline);
    }

    /**
     * Return a flag that indicates whether the font is struck out.
     *
     * @see FontDesc#isStrikeout
     */
    @Override
    public boolean getFontStrikeOut()
    {
        return getBooleanValue(FontColourPropertiesEnum.strikeOut);
    }

    /**
     * Set a flag that indicates whether the font is struck out.
     *
     * @see FontDesc#isStrikeout
     */
    public void setFontStrikeOut(boolean strikeOut)
    {
        // only update the font if the new strikeOut is different
        if (strikeOut != getFontStrikeOut()) this.font = null;
        setBoolean(FontColourPropertiesEnum.strikeOut, strikeOut);
    }

    /**
     * Get the Color.
     */
    @Override
    public java.awt.Color getColour()
    {
        return getColourValue(FontColourPropertiesEnum.colour);
    }

    /**
     * Set the Color. The colour must not be <code>null</code>.
     */
    public void setColour(java.awt.Color colour)
    {
        // passing in a null colour is extremely bad,
        // make sure you don't do it
        if (colour == null)
            throw new IllegalArgumentException("Colour: null");

        setColour(FontColourPropertiesEnum.colour, colour);
    }

    /**
     * Get the formula for the FontName
     *
     */
    public FormatFormulaFieldDefinition getFontNameFormula()
    {
        return (getFormulaDefinition(FontColourPropertiesEnum.fontName));
    }

    /**
     * Set the formula for the FontName
     *
     */
    public void setFontNameFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(FontColourPropertiesEnum.fontName, formula);
    }

    /**
     * Get the formula for the FontStyle
     *
     */
    public FormatFormulaFieldDefinition getFontStyleFormula()
    {
        return (getFormulaDefinition(FontColourPropertiesEnum.style));
    }

    /**
     * Set the formula for the FontStyle
     *
     */
    public void setFontStyleFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(FontColourPropertiesEnum.style, formula);
    }

    /**
    * Get the formula for the FontSize
    *
    */
    public FormatFormulaFieldDefinition getFontSizeFormula()
    {
        return (getFormulaDefinition(FontColourPropertiesEnum.size));
    }

    /**
     * Set the formula for the FontSize
     *
     */
    public void setFontSizeFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(FontColourPropertiesEnum.size, formula);
    }

    /**
     * Get the formula for the FontUnderline
     *
     */
    public FormatFormulaFieldDefinition getFontUnderlineFormula()
    {
        return (getFormulaDefinition(FontColourPropertiesEnum.underline));
    }

    /**
     * Set the formula for the FontUnderline
     *
     */
    public void setFontUnderlineFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(FontColourPropertiesEnum.underline, formula);
    }

    /**
     * Get the formula for the FontStrikeOut
     *
     */
    public FormatFormulaFieldDefinition getFontStrikeOutFormula()
    {
        return (getFormulaDefinition(FontColourPropertiesEnum.strikeOut));
    }

    /**
     * Set the formula for the FontStrikeOut
     *
     */
    public void setFontStrikeOutFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(FontColourPropertiesEnum.strikeOut, formula);
    }

    /**
     * Get the formula for the Color
     *
     */
    public FormatFormulaFieldDefinition getColourFormula()
    {
        return (getFormulaDefinition(FontColourPropertiesEnum.colour));
    }

    /**
     * Set the formula for the Color
     *
     */
    public void setColourFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(FontColourPropertiesEnum.colour, formula);
    }

    /**
     * Returns this object if it has no row-dependent properties, otherwise
     * returns a copy of this object with any row-dependent properties
     * converted to static properties, having values based on the given
     * data row.
     *
     * @return FontColourProperties
     */
    public FontColourProperties getCurrentFontColourProperties(IRow row) throws FieldFetchException
    {
        // get the current copy of generic FormattingProperties object
        FontColourProperties current = (FontColourProperties) getCurrentFormatProperties(row);
        // if this is not me and the "style" property is row-dependent
        if ((current != this) && isRowDependent(FontColourPropertiesEnum.style))
        {
            // synchronise the fontStyle flags for bold/italic etc. with the weight/posture.
            current.syncStyleFlags();
        }
        return (current);
    }

    /**
     * Sets the weight and posture according to the style property value.
     */
    private void syncStyleFlags()
    {
        int style = getFontStyle();
        boolean bold = (style & 1) != 0;
        boolean italic = (style & 2) != 0;
        // Bold forces weight 700, and posture is always set from the italic bit.
        if (bold)
            setFontWeight(700);
        else
        {
            // leave a default (zero) weight alone, otherwise make it normal
            if (getFontWeight() != 0) // not default
                setFontWeight(400);
        }
        setFontPosture(italic ? obliquePosture : regularPosture);
    }

    /**
     * Create a (default) copy of this object.
     */
    @Override
    FontColourProperties createCopy(boolean setDefaults)
    {
        return new FontColourProperties(fontManager, setDefaults);
    }

    /**
     * Sets the defaults vector flags for the colour and font
     * that differ from those of <code>src</code>.
     */
    @Override
    void copyStateFrom(FormatProperties src)
    {
        // Bit 1 is set when the colours differ and bit 2 when the fonts differ. getFont may build
        // and cache a font on either object.
        FontColourProperties fcp = (FontColourProperties)src;
        int flags = 0;
        if ((getColour() == null) != (fcp.getColour() == null)
            || ((getColour() != null) && !getColour().equals(fcp.getColour())))
            flags |= 1;
        if (!getFont().equals(fcp.getFont()))
            flags |= 2;
        setDefaultsVector(flags);
    }

    /**
     * Saves the colour, the logical font and the formulas to the archive.
     */
    @Override
    void saveToArchive(IOutputArchive arch) throws SaveLoadException
    {

        // The order is colour, font, then formulas for colour, size, strike-out, underline, style
        // and name. loadFromArchive reads in exactly this order.
        arch.storeColour(getColour());
        fontManager.save(arch, this.getFont());
        FormulaFieldDefinition.saveFormula(arch, getColourFormula());
        FormulaFieldDefinition.saveFormula(arch, getFontSizeFormula());
        FormulaFieldDefinition.saveFormula(arch, getFontStrikeOutFormula());
        FormulaFieldDefinition.saveFormula(arch, getFontUnderlineFormula());
        FormulaFieldDefinition.saveFormula(arch, getFontStyleFormula());
        FormulaFieldDefinition.saveFormula(arch, getFontNameFormula());

    }

    /**
    * Loads the colour, the logical font and the formulas from the
    * IArchive
    *
    * @param ifm the field manager used to load the formulas
    *
    * @see FontManager
    */
    @Override
    void loadFromArchive(IInputArchive arch, IFieldManager ifm) throws SaveLoadException
    {
        assert ifm != null;

        setColour(arch.loadColour());
        // setFont overwrites all font properties from the loaded font, unless it is null.
        this.setFont(fontManager.load(arch));

        setColourFormula(
            (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
                arch,
                ifm,
                null));
        setFontSizeFormula(
            (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
                arch,
                ifm,
                null));
        setFontStrikeOutFormula(
            (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
                arch,
                ifm,
                null));
        setFontUnderlineFormula(
            (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
                arch,
                ifm,
                null));
        setFontStyleFormula(
            (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
                arch,
                ifm,
                null));
        setFontNameFormula(
            (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(
                arch,
                ifm,
                null));

    }

    /**
     * Saves the colour, formulas and font as TSLV records.
     */
    void saveRecords(ITslvOutputRecordArchive arch, ReportDefinitionModel ac) throws SaveLoadException
    {
        // Record 8857 encloses record 8856, which holds the colour, plus the six formulas. The
        // font follows outside it, and an empty 8858 record ends the block. loadRecords depends on
        // this nesting.
        arch.startRecord(8857, 3072, 1);

        arch.startRecord(8856, 3072, 1);

        // Save colour information
        arch.storeColour(this.getColour());

        arch.endRecord();

        // Save formulas
        FieldManagerBase fieldArchive = (FieldManagerBase)ac.getFieldManager();
        fieldArchive.saveFormula(getColourFormula(), arch);
        fieldArchive.saveFormula(getFontSizeFormula(), arch);
        fieldArchive.saveFormula(getFontStrikeOutFormula(), arch);
        fieldArchive.saveFormula(getFontUnderlineFormula(), arch);
        fieldArchive.saveFormula(getFontStyleFormula(), arch);
        fieldArchive.saveFormula(getFontNameFormula(), arch);

        arch.endRecord();

        // Save font information
        fontManager.save(arch, this.getFont());

        arch.startRecord(8858, 3072, 0);

        arch.endRecord();
    }

    static FontColourProperties readProperties(ITslvInputRecordArchive iar, ReportDefinitionModel ac)
        throws SaveLoadException
    {
        FontColourProperties fcp = new FontColourProperties(ac.getFontManager());

        fcp.loadRecords(iar, ac);

        return fcp;
    }

    void loadRecords(ITslvInputRecordArchive iar, ReportDefinitionModel ac) throws SaveLoadException
    {
        iar.loadNextRecord(8857, 3072, 8001);
        iar.loadNextRecord(8856, 3072, 8001);

        setColour(iar.loadColour());
        // Skips any data left in the colour record after the colour.
        iar.skipRestOfRecord();

        // Load the colour formula; the remaining formulas are only read
        // if the record holds more data.
        FieldManagerBase fieldArchive = (FieldManagerBase)ac.getFieldManager();

        FormatFormulaFieldDefinition colourFormula =
            fieldArchive.loadFormula(iar);
        setFormulaDefinition(FontColourPropertiesEnum.colour, colourFormula);

        // When no bytes remain, the other five formulas are left unchanged.
        if (iar.getNBytesLeftInRecord() > 0)
        {
            setFontSizeFormula(fieldArchive.loadFormula(iar));
            setFontStrikeOutFormula(fieldArchive.loadFormula(iar));
            setFontUnderlineFormula(fieldArchive.loadFormula(iar));
            setFontStyleFormula(fieldArchive.loadFormula(iar));
            setFontNameFormula(fieldArchive.loadFormula(iar));
        }

        iar.skipRestOfRecord();

        // The font is read after the enclosing record, matching where saveRecords writes it.
        setFont(fontManager.load(iar));

        // Read ending delimiter
        iar.loadNextRecord(8858, 3072, 8001);

        iar.skipRestOfRecord();
    }


    /**
     * Italic maps to 2, underline to 4 and strike-out to 8, and bold is not included. For example,
     * italic with underline gives 6.
     */
    public int calcEffects()
    {
        int effects = 0;
        int style = getFontStyle();
        if ((style & 2) != 0)
            effects |= 2;
        if (getFontUnderline()) effects |= 4;
        if (getFontStrikeOut()) effects |= 8;
        return effects;
    }

    /**
     * Compare objects of this class.  <i>Two FontColourProperties objects
     * compare equal if they have equal Colour and LogicalFont, and also
     * bear equal defaultsVector attributes.</i>
     *
     * @param object to compare with
     *
     * @return true if the two objects are equal
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == this)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        FontColourProperties fcp = (FontColourProperties)object;
        // Compares the defaults vector, the colour and the font, the same three values hashCode
        // uses. getFont may build and cache a font on either object.
        if (getDefaultsVector() != fcp.getDefaultsVector())
            return false;
        if (!getColour().equals(fcp.getColour())) 
        	return false;
        if (!getFont().equals(fcp.getFont())) 
        	return false;

        return true;
    }

    /**
     * Returns the hash code for this object
     *
     * @return the hash code for this object based on the defaults vector,
     * the logical font and the colour
     */
    @Override
    public int hashCode()
    {
        int hash = 17;
        // Hash over the defaults vector, the font and the colour, so objects that are equal hash
        // alike.
        hash = 37 * hash + getDefaultsVector();
        hash = 37 * hash + getFont().hashCode();
        hash = 37 * hash + getColour().hashCode();
        return hash;
    }

    /**
     * Return a <code>String</code> representation of this object.
     */
    @Override
    public String toString()
    {
        return "FontColourProperties [font=" +
            getFont().getFont().toString() + ", colour=" +
            getColour().toString() + ", defaultsVector=" +
            Integer.toHexString(getDefaultsVector()) + "]";
    }

    /**
     * Get the character set. Always '1' - ANSI_CHARSET.
     */
    @Override
    public int getCharSet()
    {
        return 1;
    }

    /**
     * Get the pitch and family. Always '0x10' - FF_ROMAN.
     */
    @Override
    public byte getPitchAndFamily()
    {
        return 16;
    }

    /**
     * Get the font type. Always '0'.
     */
    @Override
    public long getFontType()
    {
        return 0L;
    }

    /**
     * Get the effects, which are the font style flags.
     */
    @Override
    public long getEffects()
    {
        // Returns the raw style bits, for example 3 for bold italic, unlike the values from
        // calcEffects.
        return (long)getFontStyle();
    }

    /**
     * Get the weight. Always '400' (normal).
     */
    public long getWeight()
    {
        return 400L;
    }

    /**
     * Get the glyph rotation - 0 or 90 degrees.
     * The default value of this property is '0'.
     */
    @Override
    public short getGlyphRotation()
    {
        // Bit 1 of the defaults vector selects 90 degrees, and any other value gives 0.
        return (short) (
            (getDefaultsVector() & 1) == 1
                ? 90
                : 0);
    }

    // Objects with equal properties have equal hash codes and
    // therefore share the same font ID.
    public int getFontID()
    {
    	return hashCode();
    }

}
