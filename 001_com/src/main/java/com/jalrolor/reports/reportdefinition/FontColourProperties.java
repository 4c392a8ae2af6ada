/*
 * Holds the font and colour formatting of a report object as named, typed values kept by
 * FormatProperties, and keeps a cached LogicalFont in step with them. Each setter stores a value
 * and drops the cached font when the value changes. getFont rebuilds the font from the values
 * through the FontManager, and setFont goes the other way, writing a font's attributes back into
 * the values. The style's bold and italic bits drive the weight and posture values through
 * syncWeightAndPostureWithStyle. Each property can also carry a formula. Colour, font and six
 * formulas are saved and loaded through a plain archive and a record-based TSLV archive, and each
 * reader expects its writer's order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.FontDesc;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FontColourProperties extends FormatProperties
{
    /**
     * Keys into the base class's typed value store; posture has a key but is left out of
     * PropertyNameSet and of getPropertyValueType.
     */
    public static final String fontNameProperty = "fontName";
    public static final String sizeProperty = "size";
    public static final String styleProperty = "style";
    public static final String weightProperty = "weight";
    public static final String postureProperty = "posture";
    public static final String underlineProperty = "underline";
    public static final String strikeOutProperty = "strikeOut";
    public static final String colourProperty = "colour";
    /**
     * Style values are bit sets: bit 0x1 is bold and bit 0x2 is italic, so boldItalicStyle 3 holds
     * both bits.
     */
    public static final int normalStyle = 0;
    public static final int boldStyle = 1;
    public static final int italicStyle = 2;
    public static final int boldItalicStyle = 3;
    /**
     * Posture values come from TextAttribute; when a font is built, a posture at or above
     * obliquePosture counts as italic.
     */
    private static final double regularPosture = TextAttribute.POSTURE_REGULAR.doubleValue();
    private static final double obliquePosture = TextAttribute.POSTURE_OBLIQUE.doubleValue();
    private static final Color defaultColour;
    /**
     * Builds, resolves, reads and writes LogicalFont objects; copies made by the copy constructor
     * share the same manager.
     */
    private FontManager fontManager;
    /**
     * Font derived from the values; null means it is stale or not yet built, and getFont rebuilds
     * it on demand. Each setter below nulls it only when the new value differs from the stored
     * one.
     */
    private LogicalFont font;
    /**
     * Names returned by getPropertyNames, filled in the static block.
     */
    public static final Set<String> PropertyNameSet;
    
    @Override
    final Set<String> getPropertyNames() {
        return PropertyNameSet;
    }
    
    public FontColourProperties(final FontManager fontManager) {
        this(fontManager, true);
    }
    
    /**
     * b chooses whether the defaults are applied; with false nothing is set here. Size 200 is
     * stored as 10.0 because setFontSize divides by 20.
     */
    public FontColourProperties(final FontManager fontManager, final boolean b) {
        this.fontManager = fontManager;
        if (b) {
            this.setFontName("Verdana");
            this.setFontSize(200);
            this.setFontStyle(0);
            this.setFontUnderline(true);
            this.setFontStrikeOut(false);
            this.setColour(FontColourProperties.defaultColour);
        }
    }
    
    /**
     * Values come from the given font when there is one; otherwise the same defaults as above are
     * applied, but with italic style 2. The colour is set in both cases and must not be null, or
     * setColour throws.
     */
    public FontColourProperties(final FontManager fontManager, final LogicalFont font, final Color colour) {
        this.fontManager = fontManager;
        this.setFont(font);
        if (this.font == null) {
            this.setFontName("Verdana");
            this.setFontSize(200);
            this.setFontStyle(2);
            this.setFontUnderline(true);
            this.setFontStrikeOut(false);
        }
        this.setColour(colour);
    }
    
    /**
     * After copyFrom copies the base values, the manager and the cached font reference are shared
     * rather than rebuilt, so the copy needs no new font.
     */
    public FontColourProperties(final FontColourProperties fontColourProperties) {
        this.copyFrom(fontColourProperties);
        this.fontManager = fontColourProperties.fontManager;
        this.font = fontColourProperties.font;
    }
    
    /**
     * Maps a property key to its value kind. Style and weight are integers, and size is a double
     * because it is stored divided by 20. Any other key, posture included, yields UNKNOWN.
     */
    @Override
    public FormatPropertyType getPropertyValueType(final String s) {
        if (s.equals("fontName")) {
            return FormatPropertyType.STRING;
        }
        if (s.equals("style")) {
            return FormatPropertyType.INTEGER;
        }
        if (s.equals("size")) {
            return FormatPropertyType.DOUBLE;
        }
        if (s.equals("underline") || s.equals("strikeOut")) {
            return FormatPropertyType.BOOLEAN;
        }
        if (s.equals("colour")) {
            return FormatPropertyType.COLOUR;
        }
        if (s.equals("weight")) {
            return FormatPropertyType.INTEGER;
        }
        return FormatPropertyType.UNKNOWN;
    }
    
    /**
     * Asks the manager to resolve a description against the current font. Only when it returns a
     * different object (an identity test) are the values rewritten from it through setFont, and
     * true reports that change.
     */
    boolean updateFont(final FontDesc fontDesc) {
        final LogicalFont logicalFont = this.fontManager.resolveLogicalFont(fontDesc, this.font);
        if (logicalFont != this.font) {
            this.setFont(logicalFont);
            return true;
        }
        return false;
    }
    
    @Override
    boolean applyAttributes(final Collection collection, final ReportDefinition archiveContext, final ReportObject reportObject) {
        // The sync runs whatever super returns, so weight and posture follow a style the
        // attributes may have changed; that sync can itself null the cached font. The comparison
        // below runs only when the base reports a change and a font is still cached.
        final boolean b = super.applyAttributes(collection, archiveContext, reportObject);
        this.syncWeightAndPostureWithStyle();
        if (b) {
            if (this.font != null) {
                // rebuild the cached font when the formatted values no longer match it
                final FontDesc fontDesc = this.font.toFontDesc();
                final boolean changed = (fontDesc.faceName != this.getFontName() || fontDesc.size != this.getFontSize() || fontDesc.getFontStyle().value() != this.getFontStyle() || fontDesc.weight != this.getFontWeight() || fontDesc.isUnderline() != this.getFontUnderline() || fontDesc.isStrikeout() != this.getFontStrikeOut());
                if (changed) {
                    // Italic is passed as a boolean derived from the posture value.
                    this.font = this.fontManager.createLogicalFont(this.getFontName(), LogicalFont.Family.ANY, LogicalFont.Pitch.DEFAULT, this.getFontSize(), this.getFontPosture() >= FontColourProperties.obliquePosture, this.getFontUnderline(), this.getFontStrikeOut(), this.getFontWeight());
                }
            }
        }
        return b;
    }
    
    public FontManager getFontManager() {
        return this.fontManager;
    }
    
    /**
     * Returns the cached font, or builds one from the current name, size, posture, underline,
     * strike-out and weight with any family and default pitch. The new font stays cached until a
     * setter changes a value.
     */
    public LogicalFont getFont() {
        if (this.font != null) {
            return this.font;
        }
        return this.font = this.fontManager.createLogicalFont(this.getFontName(), LogicalFont.Family.ANY, LogicalFont.Pitch.DEFAULT, this.getFontSize(), this.getFontPosture() >= FontColourProperties.obliquePosture, this.getFontUnderline(), this.getFontStrikeOut(), this.getFontWeight());
    }
    
    /**
     * Works in the opposite direction to getFont. The font's attributes are written straight into
     * the value store, bypassing the setters, so the font just cached is not cleared. Style is
     * derived: weight 700 and italic give 0x1|0x2 = 3; weight 400 and upright give 0. Size is
     * divided by 20, so 240 becomes 12.0. A null font clears only the cache and leaves the values.
     */
    public void setFont(final LogicalFont font) {
        this.font = font;
        if (this.font != null) {
            int n = 0;
            if (this.font.getWeight() > 400) {
                n |= 0x1;
            }
            if (this.font.isItalic()) {
                n |= 0x2;
            }
            this.setStringValue("fontName", this.font.getFaceName());
            this.setDoubleValue("size", this.font.getSize() / 20.0);
            this.setIntValue("style", n);
            this.setIntValue("weight", this.font.getWeight());
            this.setDoubleValue("posture", this.font.isItalic() ? FontColourProperties.obliquePosture : FontColourProperties.regularPosture);
            this.setBooleanValue("underline", this.font.isUnderline());
            this.setBooleanValue("strikeOut", this.font.isStrikeOut());
        }
    }
    
    public String getFontName() {
        return this.getStringValue("fontName");
    }
    
    /**
     * Each setter compares before writing, so setting the same value again keeps the cached font.
     */
    void setFontName(final String s) {
        if (!this.getFontName().equals(s)) {
            this.font = null;
        }
        this.setStringValue("fontName", s);
    }
    
    public int getFontStyle() {
        return this.getIntValue("style");
    }
    
    /**
     * Once the style is stored, weight and posture are recomputed from its bits, so style 1 sets
     * weight 700.
     */
    void setFontStyle(final int n) {
        if (n != this.getFontStyle()) {
            this.font = null;
        }
        this.setIntValue("style", n);
        this.syncWeightAndPostureWithStyle();
    }
    
    public int getFontWeight() {
        return this.getIntValue("weight");
    }
    
    private void setFontWeight(final int n) {
        if (n != this.getFontWeight()) {
            this.font = null;
        }
        this.setIntValue("weight", n);
    }
    
    private double getFontPosture() {
        return this.getDoubleValue("posture");
    }
    
    private void setFontPosture(final double n) {
        if (n != this.getFontPosture()) {
            this.font = null;
        }
        this.setDoubleValue("posture", n);
    }
    
    /**
     * Scales the stored size back up by 20 and truncates: 10.0 gives 200, and 10.03 gives 200.6,
     * truncated to 200.
     */
    public int getFontSize() {
        return (int)(this.getDoubleValue("size") * 20.0);
    }
    
    void setFontSize(final int n) {
        if (n != this.getFontSize()) {
            this.font = null;
        }
        // setFontSize(200) stores 10.0. The comparison above uses the scaled-back value, so a
        // change lost to truncation does not clear the cache.
        this.setDoubleValue("size", n / 20.0);
    }
    
    public boolean getFontUnderline() {
        return this.getBooleanValue("underline");
    }
    
    void setFontUnderline(final boolean b) {
        if (b != this.getFontUnderline()) {
            this.font = null;
        }
        this.setBooleanValue("underline", b);
    }
    
    public boolean getFontStrikeOut() {
        return this.getBooleanValue("strikeOut");
    }
    
    void setFontStrikeOut(final boolean b) {
        if (b != this.getFontStrikeOut()) {
            this.font = null;
        }
        this.setBooleanValue("strikeOut", b);
    }
    
    /**
     * A copy of these properties with the named colour set.
     */
    FontColourProperties withValue(final String name, final Color colour) {
        // The receiver is unchanged; the copy shares its font manager and cached font through the
        // copy constructor.
        final FontColourProperties copy = new FontColourProperties(this);
        copy.setColourValue(name, colour);
        return copy;
    }

    public Color getColour() {
        return this.getColourValue("colour");
    }
    
    /**
     * A null colour is rejected with IllegalArgumentException, and this also holds during load and
     * TSLV reading.
     */
    public void setColour(final Color colour) {
        if (colour == null) {
            throw new IllegalArgumentException("Colour: null");
        }
        this.setColourValue("colour", colour);
    }
    
    /**
     * Each property key can carry a formula in the base class. Weight and posture have no formula
     * accessors and follow the style instead.
     */
    public FormatFormulaFieldDefinition getFontNameFormula() {
        return this.getFormulaFieldDefinition("fontName");
    }
    
    void setFontNameFormula(final FormatFormulaFieldDefinition formulaFieldDefinition) {
        this.setFormulaFieldDefinition("fontName", formulaFieldDefinition);
    }
    
    public FormatFormulaFieldDefinition getFontStyleFormula() {
        return this.getFormulaFieldDefinition("style");
    }
    
    void setFontStyleFormula(final FormatFormulaFieldDefinition formulaFieldDefinition) {
        this.setFormulaFieldDefinition("style", formulaFieldDefinition);
    }
    
    public FormatFormulaFieldDefinition getFontSizeFormula() {
        return this.getFormulaFieldDefinition("size");
    }
    
    void setFontSizeFormula(final FormatFormulaFieldDefinition formulaFieldDefinition) {
        this.setFormulaFieldDefinition("size", formulaFieldDefinition);
    }
    
    public FormatFormulaFieldDefinition getFontUnderlineFormula() {
        return this.getFormulaFieldDefinition("underline");
    }
    
    void setFontUnderlineFormula(final FormatFormulaFieldDefinition formulaFieldDefinition) {
        this.setFormulaFieldDefinition("underline", formulaFieldDefinition);
    }
    
    public FormatFormulaFieldDefinition getFontStrikeOutFormula() {
        return this.getFormulaFieldDefinition("strikeOut");
    }
    
    void setFontStrikeOutFormula(final FormatFormulaFieldDefinition formulaFieldDefinition) {
        this.setFormulaFieldDefinition("strikeOut", formulaFieldDefinition);
    }
    
    public FormatFormulaFieldDefinition getColourFormula() {
        return this.getFormulaFieldDefinition("colour");
    }
    
    void setColourFormula(final FormatFormulaFieldDefinition formulaFieldDefinition) {
        this.setFormulaFieldDefinition("colour", formulaFieldDefinition);
    }
    
    /**
     * Asks the base for the values in effect for the fetched field values. When that yields a
     * separate instance and the style comes from a formula, the evaluated style may differ, so
     * weight and posture are recomputed on the result. When the base returns this object, nothing
     * is recomputed.
     */
    public FontColourProperties getCurrentFontColourProperties(final IFetchFieldValues fetchFieldValues) throws FieldFetchException {
        final FontColourProperties fontColourProperties = (FontColourProperties)this.getCurrentFormatProperties(fetchFieldValues);
        if (fontColourProperties != this && this.isFormulaProperty("style")) {
            fontColourProperties.syncWeightAndPostureWithStyle();
        }
        return fontColourProperties;
    }
    
    // keeps weight and posture in step with the bold and italic bits of the style
    private void syncWeightAndPostureWithStyle() {
        final int fontStyle = this.getFontStyle();
        final boolean b = (fontStyle & 0x1) != 0x0;
        final boolean b2 = (fontStyle & 0x2) != 0x0;
        if (b) {
            this.setFontWeight(700);
        }
        else if (this.getFontWeight() != 0) {
            this.setFontWeight(400);
        }
        this.setFontPosture(b2 ? FontColourProperties.obliquePosture : FontColourProperties.regularPosture);
    }
    
    @Override
    FormatProperties newInstance(final boolean b) {
        return new FontColourProperties(this.fontManager, b);
    }
    
    @Override
    void copyStateFrom(final FormatProperties formatProperties) {
        final FontColourProperties fontColourProperties = (FontColourProperties)formatProperties;
        int n = 0;
        if ((this.getColour() == null) != (fontColourProperties.getColour() == null) || (this.getColour() != null && !this.getColour().equals(fontColourProperties.getColour()))) {
            n |= 0x1;
        }
        if (!this.getFont().equals(fontColourProperties.getFont())) {
            n |= 0x2;
        }
        this.setDefaultsVector(n);
    }
    
    @Override
    void save(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        outputArchive.writeColor(this.getColour());
        this.fontManager.writeFont(outputArchive, this.getFont());
        FormulaFieldDefinition.writeDefinition(outputArchive, this.getColourFormula());
        FormulaFieldDefinition.writeDefinition(outputArchive, this.getFontSizeFormula());
        FormulaFieldDefinition.writeDefinition(outputArchive, this.getFontStrikeOutFormula());
        FormulaFieldDefinition.writeDefinition(outputArchive, this.getFontUnderlineFormula());
        FormulaFieldDefinition.writeDefinition(outputArchive, this.getFontStyleFormula());
        FormulaFieldDefinition.writeDefinition(outputArchive, this.getFontNameFormula());
    }
    
    @Override
    void load(final IInputArchive inputArchive, final IFieldManager fieldManager) throws SaveLoadException, ArchiveException {
        assert fieldManager != null;
        this.setColour(inputArchive.readColor());
        this.setFont(this.fontManager.readFont(inputArchive));
        this.setColourFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, null));
        this.setFontSizeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, null));
        this.setFontStrikeOutFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, null));
        this.setFontUnderlineFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, null));
        this.setFontStyleFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, null));
        this.setFontNameFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, null));
    }
    
    /**
     * Record 257 wraps a record 256 holding the colour, followed by the six formulas in save's
     * order. The font is written after 257 closes, then an empty record 258. readTslvFields
     * expects exactly this layout. The field manager is cast to FieldDefinitionArchiver.
     */
    void writeTslv(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinition archiveContext) throws SaveLoadException, ArchiveException {
        tslvOutputRecordArchive.startRecord(257, 1792, 1);
        tslvOutputRecordArchive.startRecord(256, 1792, 1);
        tslvOutputRecordArchive.writeColor(this.getColour());
        tslvOutputRecordArchive.endRecord();
        final FieldDefinitionArchiver fieldDefinitionArchiver = (FieldDefinitionArchiver)archiveContext.getFieldManager();
        fieldDefinitionArchiver.saveFieldDefinition(this.getColourFormula(), tslvOutputRecordArchive);
        fieldDefinitionArchiver.saveFieldDefinition(this.getFontSizeFormula(), tslvOutputRecordArchive);
        fieldDefinitionArchiver.saveFieldDefinition(this.getFontStrikeOutFormula(), tslvOutputRecordArchive);
        fieldDefinitionArchiver.saveFieldDefinition(this.getFontUnderlineFormula(), tslvOutputRecordArchive);
        fieldDefinitionArchiver.saveFieldDefinition(this.getFontStyleFormula(), tslvOutputRecordArchive);
        fieldDefinitionArchiver.saveFieldDefinition(this.getFontNameFormula(), tslvOutputRecordArchive);
        tslvOutputRecordArchive.endRecord();
        this.fontManager.writeFont(tslvOutputRecordArchive, this.getFont());
        tslvOutputRecordArchive.startRecord(258, 1792, 0);
        tslvOutputRecordArchive.endRecord();
    }
    
    static FontColourProperties readTslv(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition archiveContext) throws SaveLoadException, ArchiveException {
        // Starts from a default-valued instance, so anything the record lacks keeps the defaults.
        final FontColourProperties fontColourProperties = new FontColourProperties(archiveContext.getFontManager());
        fontColourProperties.readTslvFields(tslvInputRecordArchive, archiveContext);
        return fontColourProperties;
    }
    
    void readTslvFields(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition archiveContext) throws SaveLoadException, ArchiveException {
        tslvInputRecordArchive.startRecord(257, 1792, 101);
        tslvInputRecordArchive.startRecord(256, 1792, 101);
        this.setColour(tslvInputRecordArchive.readColor());
        tslvInputRecordArchive.endRecord();
        final FieldDefinitionArchiver fieldDefinitionArchiver = (FieldDefinitionArchiver)archiveContext.getFieldManager();
        this.setFormulaFieldDefinition("colour", (FormatFormulaFieldDefinition)fieldDefinitionArchiver.readField(tslvInputRecordArchive));
        // Only the colour formula is required. If the record ends after it, the other five
        // formulas are not read and keep their current values.
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.setFontSizeFormula((FormatFormulaFieldDefinition)fieldDefinitionArchiver.readField(tslvInputRecordArchive));
            this.setFontStrikeOutFormula((FormatFormulaFieldDefinition)fieldDefinitionArchiver.readField(tslvInputRecordArchive));
            this.setFontUnderlineFormula((FormatFormulaFieldDefinition)fieldDefinitionArchiver.readField(tslvInputRecordArchive));
            this.setFontStyleFormula((FormatFormulaFieldDefinition)fieldDefinitionArchiver.readField(tslvInputRecordArchive));
            this.setFontNameFormula((FormatFormulaFieldDefinition)fieldDefinitionArchiver.readField(tslvInputRecordArchive));
        }
        tslvInputRecordArchive.endRecord();
        // The font is read after the outer record closes, matching writeTslv. setFont then
        // overwrites the name, size, style, weight, posture, underline and strike-out values.
        this.setFont(this.fontManager.readFont(tslvInputRecordArchive));
        tslvInputRecordArchive.startRecord(258, 1792, 101);
        tslvInputRecordArchive.endRecord();
    }
    
    /**
     * Builds flags: 0x2 for the italic style bit, 0x4 for underline and 0x8 for strike-out; the
     * bold bit is not carried. Style 3 with underline gives 0x2|0x4 = 6.
     */
    public int calcEffects() {
        int n = 0;
        if ((this.getFontStyle() & 0x2) != 0x0) {
            n |= 0x2;
        }
        if (this.getFontUnderline()) {
            n |= 0x4;
        }
        if (this.getFontStrikeOut()) {
            n |= 0x8;
        }
        return n;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final FontColourProperties fontColourProperties = (FontColourProperties)o;
        if (this.getDefaultsVector() != fontColourProperties.getDefaultsVector()) {
            return false;
        }
        if (!this.getColour().equals(fontColourProperties.getColour())) {
            return false;
        }
        final LogicalFont font = this.getFont();
        final LogicalFont font2 = fontColourProperties.getFont();
        return font.equals(font2);
    }
    
    @Override
    public int hashCode() {
        int n = 17;
        final int n2 = 37 * n + this.getDefaultsVector();
        n = 37 * n2 + this.getFont().hashCode();
        n = 37 * n + this.getColour().hashCode();
        return n;
    }
    
    @Override
    public String toString() {
        return "FontColourProperties [font=" + this.getFont().toString() + ", " + "colour=" + this.getColour().toString() + ", " + "defaultsVector=" + Integer.toHexString(this.getDefaultsVector()) + "]";
    }
    
    /**
     * Returns a fixed character set of 1; getFontType and getWeight below are also fixed at 0 and
     * 400, whatever the values.
     */
    public int getCharSet() {
        return 1;
    }
    
    /**
     * ORs the cached font's pitch and family values. It reads the field directly, so with no
     * cached font it returns 16 without building one.
     */
    public byte getPitchAndFamily() {
        if (this.font != null) {
            return (byte)(this.font.getPitch().getValue() | this.font.getFamily().getValue());
        }
        return 16;
    }
    
    public long getFontType() {
        return 0L;
    }
    
    /**
     * Returns the raw style bits, so bold is included here, unlike in calcEffects.
     */
    public long getEffects() {
        return this.getFontStyle();
    }
    
    public long getWeight() {
        return 400L;
    }
    
    /**
     * Returns 90 when bit 0x1 of the defaults vector is set, which copyStateFrom sets when the
     * colours differ, and 0 otherwise.
     */
    public short getGlyphRotation() {
        if ((this.getDefaultsVector() & 0x1) == 0x1) {
            return 90;
        }
        return 0;
    }
    
    /**
     * Derived from hashCode, so equal properties share an id, and unequal ones can collide.
     */
    public int getFontID() {
        return this.hashCode();
    }
    
    static {
        // Green darkened twice through Color.darker.
        defaultColour = Color.green.darker().darker();
        (PropertyNameSet = new HashSet<>()).add("fontName");
        FontColourProperties.PropertyNameSet.add("size");
        FontColourProperties.PropertyNameSet.add("style");
        FontColourProperties.PropertyNameSet.add("underline");
        FontColourProperties.PropertyNameSet.add("strikeOut");
        FontColourProperties.PropertyNameSet.add("colour");
        FontColourProperties.PropertyNameSet.add("weight");
    }
}
