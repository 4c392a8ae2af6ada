/*
 * Keeps a report object's font and colour as named entries in the AttributeBase property store,
 * each with an optional formula, and caches a LogicalFont derived from them. Setters for
 * font-defining properties drop the cache when the value changes. getFont rebuilds the cache
 * lazily through the FontManager, and setFont runs the other way, spreading a font back into the
 * properties. State is persisted in two layouts, resolveFrom/populate and writeBinary/readBinary,
 * each writing colour, font and six property formulas in a fixed order. buildHighlightFormulas
 * turns a list of highlighting items into colour and style formulas.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaException;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Font and colour properties of a report object, each of which may also be
 * driven by a formula.
 */

public class ObjectProperties extends AttributeBase
{
    public static final String FONT_NAME = "fontName";
    public static final String SIZE = "size";
    public static final String STYLE = "style";
    public static final String WEIGHT = "weight";
    public static final String POSTURE = "posture";
    public static final String UNDERLINE = "underline";
    public static final String STRIKE_OUT = "strikeOut";
    public static final String COLOUR = "colour";
    /**
     * Style is a bit set in which bit 1 means bold and bit 2 italic, so 3 is both; normalizeStyle
     * and setFont rely on this encoding.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_BOLD_ITALIC = 3;
    private static final double POSTURE_REGULAR = TextAttribute.POSTURE_REGULAR.doubleValue();
    private static final double POSTURE_OBLIQUE = TextAttribute.POSTURE_OBLIQUE.doubleValue();
    /**
     * The default colour is pure green darkened twice through Color.darker.
     */
    private static final Color DEFAULT_COLOUR = Color.green.darker().darker();
    /**
     * The FontManager builds LogicalFont instances from these properties and saves and loads them
     * in both archive layouts.
     */
    private FontManager options;
    /**
     * Cached font; null means getFont must rebuild it from the current properties.
     */
    private LogicalFont font;
    public static final HashSet PROPERTY_NAMES;
    private final String elseSeparator = " else\n";
    private final String defaultAttributeTerminator = "DefaultAttribute;";

    static
    {
        // Weight and posture are kept as properties but are not in this set, and getPropertyType
        // reports them as NONE.
        PROPERTY_NAMES = new HashSet();
        PROPERTY_NAMES.add("fontName");
        PROPERTY_NAMES.add("size");
        PROPERTY_NAMES.add("style");
        PROPERTY_NAMES.add("underline");
        PROPERTY_NAMES.add("strikeOut");
        PROPERTY_NAMES.add("colour");
    }

    public ObjectProperties(FontManager reportoptions)
    {
        this(reportoptions, true);
    }

    public ObjectProperties(FontManager reportoptions, boolean flag)
    {
        options = reportoptions;
        // When true, the defaults are Verdana, size 200 (stored as 10.0), style 0, underline on,
        // strike-out off and DEFAULT_COLOUR; false skips them.
        if(flag)
        {
            setFontName("Verdana");
            setSize(200);
            setStyle(0);
            setUnderline(true);
            setStrikeOut(false);
            setColour(DEFAULT_COLOUR);
        }
    }

    final Set getPropertyNames()
    {
        return PROPERTY_NAMES;
    }

    public ObjectProperties(FontManager reportoptions, LogicalFont reportcontext, Color color)
    {
        options = reportoptions;
        setFont(reportcontext);
        // A null font leaves the properties unset by setFont, so these defaults fill them, here
        // with style 2 (italic). The colour argument must be non-null because setColour rejects
        // null.
        if(font == null)
        {
            setFontName("Verdana");
            setSize(200);
            setStyle(2);
            setUnderline(true);
            setStrikeOut(false);
        }
        setColour(color);
    }

    public ObjectProperties(ObjectProperties objectproperties)
    {
        copyFrom(objectproperties);
        options = objectproperties.options;
        // The font cache is shared by reference with the source, so both copies start from the
        // same LogicalFont object.
        font = objectproperties.font;
    }

    /**
     * Weight, posture and any unknown name map to NONE.
     */
    public PropertyKind getPropertyType(String s)
    {
        if(s.equals("fontName"))
        {
            return PropertyKind.STRING;
        }
        if(s.equals("style"))
        {
            return PropertyKind.FONT_STYLE;
        }
        if(s.equals("size"))
        {
            return PropertyKind.NUMBER;
        }
        if(s.equals("underline") || s.equals("strikeOut"))
        {
            return PropertyKind.BOOLEAN;
        }
        if(s.equals("colour"))
        {
            return PropertyKind.COLOUR;
        } else
        {
            return PropertyKind.NONE;
        }
    }

    boolean updateFont(FontDesc fontformat)
    {
        // The FontManager is given the current font alongside the description. Only a different
        // returned object, compared by reference, is adopted and reported as a change.
        LogicalFont reportcontext = options.getLogicalFont(fontformat, font);
        if(reportcontext != font)
        {
            setFont(reportcontext);
            return true;
        } else
        {
            return false;
        }
    }

    boolean applyChanges(Collection collection, ReportDocument2 reportdocument2, ConnectionTarget changecontext)
    {
        // Font sync runs only when the superclass reports that changes were applied, and the
        // method returns that same result.
        boolean flag = super.applyChanges(collection, reportdocument2, changecontext);
        if(flag)
        {
            boolean flag1 = false;
            if(font == null)
            {
                flag1 = true;
            } else
            {
                FontDesc fontformat = font.toFontDesc();
                // Any mismatch between the cached font's description and the properties triggers a
                // rebuild; the face name is compared by reference.
                boolean flag2 = fontformat.faceName != getFontName() || fontformat.size != getSize() || fontformat.getFontStyle().value() != getStyle() || fontformat.weight != getWeight() || fontformat.isUnderline() != getUnderline() || fontformat.isStrikeout() != getStrikeOut();
                if(flag2)
                {
                    // Italic is requested when posture is at or above the oblique value, the same
                    // rule getFont uses.
                    font = options.getLogicalFont(getFontName(), LogicalFont.Family.ANY, LogicalFont.Pitch.DEFAULT, getSize(), getPosture() >= POSTURE_OBLIQUE, getUnderline(), getStrikeOut(), getWeight());
                }
            }
        }
        return flag;
    }

    public FontManager getReportOptions()
    {
        return options;
    }

    public LogicalFont getFont()
    {
        if(font != null)
        {
            return font;
        } else
        {
            // Builds the font from the current properties and caches it until a setter changes a
            // font-defining property. Example: style 1 set through setStyle gives weight 700, so
            // the built font is bold.
            font = options.getLogicalFont(getFontName(), LogicalFont.Family.ANY, LogicalFont.Pitch.DEFAULT, getSize(), getPosture() >= POSTURE_OBLIQUE, getUnderline(), getStrikeOut(), getWeight());
            return font;
        }
    }

    void setFont(LogicalFont reportcontext)
    {
        font = reportcontext;
        if(font != null)
        {
            // Style bits are derived from the font: a weight above 400 sets bold and italic sets
            // bit 2, so a weight-700 italic font gives style 3.
            int i = 0;
            if(font.getWeight() > 400)
            {
                i |= 1;
            }
            if(font.isItalic())
            {
                i |= 2;
            }
            // Properties are written directly rather than through the setters, so the font just
            // assigned is not cleared and normalizeStyle does not run.
            setStringProperty("fontName", font.getFaceName());
            // Size is stored divided by 20, so a font size of 200 is kept as 10.0.
            setDoubleProperty("size",(double)font.getSize() / 20D);
            setIntProperty("style", i);
            setIntProperty("weight", font.getWeight());
            setDoubleProperty("posture", font.isItalic() ? POSTURE_OBLIQUE : POSTURE_REGULAR);
            setBooleanProperty("underline", font.isUnderline());
            setBooleanProperty("strikeOut", font.isStruckOut());
        }
    }

    public String getFontName()
    {
        return getString2("fontName");
    }

    void setFontName(String s)
    {
        // Changing the face name drops the cached font so that getFont rebuilds it; setting the
        // same name keeps it.
        if(!getFontName().equals(s))
        {
            font = null;
        }
        setStringProperty("fontName", s);
    }

    public int getStyle()
    {
        return getInt2("style");
    }

    void setStyle(int i)
    {
        if(i != getStyle())
        {
            font = null;
        }
        setIntProperty("style", i);
        // Weight and posture are re-derived from the new style bits, and their setters drop the
        // cache if either one changes.
        normalizeStyle();
    }

    public int getWeight()
    {
        return getInt2("weight");
    }

    private void setWeight(int i)
    {
        if(i != getWeight())
        {
            font = null;
        }
        setIntProperty("weight", i);
    }

    private double getPosture()
    {
        return getDouble2("posture");
    }

    private void setPosture(double d)
    {
        if(d != getPosture())
        {
            font = null;
        }
        setDoubleProperty("posture", d);
    }

    public int getSize()
    {
        // Reverses the divide-by-20 storage and truncates: a stored 10.0 gives 200, and 10.04
        // gives 200 because 200.8 is truncated.
        return (int)(getDouble2("size") * 20D);
    }

    void setSize(int i)
    {
        if(i != getSize())
        {
            font = null;
        }
        setDoubleProperty("size",(double)i / 20D);
    }

    public boolean getUnderline()
    {
        return getBoolean2("underline");
    }

    void setUnderline(boolean flag)
    {
        if(flag != getUnderline())
        {
            font = null;
        }
        setBooleanProperty("underline", flag);
    }

    public boolean getStrikeOut()
    {
        return getBoolean2("strikeOut");
    }

    void setStrikeOut(boolean flag)
    {
        if(flag != getStrikeOut())
        {
            font = null;
        }
        setBooleanProperty("strikeOut", flag);
    }

    public Color getColour()
    {
        return getColor("colour");
    }

    void setColour(Color color)
    {
        if(color == null)
        {
            throw new IllegalArgumentException("Colour: null");
        } else
        {
            setColorProperty("colour", color);
            return;
        }
    }

    public FormulaAttribute getFontNameFormula()
    {
        return getFormula("fontName");
    }

    void setFontNameFormula(FormulaAttribute formulaattribute)
    {
        setFormula("fontName", formulaattribute);
    }

    public FormulaAttribute getStyleFormula()
    {
        return getFormula("style");
    }

    void setStyleFormula(FormulaAttribute formulaattribute)
    {
        setFormula("style", formulaattribute);
    }

    public FormulaAttribute getSizeFormula()
    {
        return getFormula("size");
    }

    void setSizeFormula(FormulaAttribute formulaattribute)
    {
        setFormula("size", formulaattribute);
    }

    public FormulaAttribute getUnderlineFormula()
    {
        return getFormula("underline");
    }

    void setUnderlineFormula(FormulaAttribute formulaattribute)
    {
        setFormula("underline", formulaattribute);
    }

    public FormulaAttribute getStrikeOutFormula()
    {
        return getFormula("strikeOut");
    }

    void setStrikeOutFormula(FormulaAttribute formulaattribute)
    {
        setFormula("strikeOut", formulaattribute);
    }

    public FormulaAttribute getColourFormula()
    {
        return getFormula("colour");
    }

    void setColourFormula(FormulaAttribute formulaattribute)
    {
        setFormula("colour", formulaattribute);
    }

    public ObjectProperties applyOverrides(PrintRecord printrecord)
        throws ChangeException
    {
        // withOverrides may return this object or a different one. Only a different one whose
        // style was overridden is normalised, so that its weight and posture follow the new style
        // bits.
        ObjectProperties objectproperties = (ObjectProperties)withOverrides(printrecord);
        if(objectproperties != this && isPropertyNew("style"))
        {
            objectproperties.normalizeStyle();
        }
        return objectproperties;
    }

    private void normalizeStyle()
    {
        // Example: style 1 gives weight 700 and regular posture; style 2 gives weight 400 and
        // oblique posture.
        int i = getStyle();
        boolean flag = (i & 1) != 0;
        boolean flag1 = (i & 2) != 0;
        setWeight(flag ? 700 : 400);
        setPosture(flag1 ? POSTURE_OBLIQUE : POSTURE_REGULAR);
    }

    AttributeBase newInstance(boolean flag)
    {
        return new ObjectProperties(options, flag);
    }

    void copyStateFrom(AttributeBase attributebase)
    {
        ObjectProperties objectproperties = (ObjectProperties)attributebase;
        int i = 0;
        // Bit 1 of the defaults vector marks a colour that differs from the other object's,
        // including when exactly one of the two is null. Bit 2 marks a different font.
        if (getColour() == null ^ objectproperties.getColour() == null || getColour() != null && !getColour().equals(objectproperties.getColour()))
        {
            i |= 1;
        }
        if(!getFont().equals(objectproperties.getFont()))
        {
            i |= 2;
        }
        setDefaultsVector(i);
    }

    void resolveFrom(ITslvOutputRecordArchive xmlwriter)
        throws ReportException, ArchiveException
    {
        // The order is colour, font, then the formulas for colour, size, strike-out, underline,
        // style and font name; populate reads in exactly this order.
        xmlwriter.storeColour(getColour());
        options.save(xmlwriter, getFont());
        BoxElement.writeParent(xmlwriter, getColourFormula());
        BoxElement.writeParent(xmlwriter, getSizeFormula());
        BoxElement.writeParent(xmlwriter, getStrikeOutFormula());
        BoxElement.writeParent(xmlwriter, getUnderlineFormula());
        BoxElement.writeParent(xmlwriter, getStyleFormula());
        BoxElement.writeParent(xmlwriter, getFontNameFormula());
    }

    void populate(ITslvInputRecordArchive reportdatareader, FieldInsertFactory fieldinsertfactory)
        throws ReportException, ArchiveException
    {
        CrystalAssert.assertTrue(fieldinsertfactory != null);
        setColour(reportdatareader.loadColour());
        // Loading the font through setFont overwrites the font-defining properties with values
        // taken from the loaded font.
        setFont(options.load(reportdatareader));
        Object obj = null;
        setColourFormula((FormulaAttribute)BoxElement.readParent(reportdatareader, fieldinsertfactory, null));
        setSizeFormula((FormulaAttribute)BoxElement.readParent(reportdatareader, fieldinsertfactory, null));
        setStrikeOutFormula((FormulaAttribute)BoxElement.readParent(reportdatareader, fieldinsertfactory, null));
        setUnderlineFormula((FormulaAttribute)BoxElement.readParent(reportdatareader, fieldinsertfactory, null));
        setStyleFormula((FormulaAttribute)BoxElement.readParent(reportdatareader, fieldinsertfactory, null));
        setFontNameFormula((FormulaAttribute)BoxElement.readParent(reportdatareader, fieldinsertfactory, null));
    }

    void writeBinary(ITslvOutputRecordArchive binarywriter, ReportDocument2 reportdocument2)
        throws ReportException, ArchiveException
    {
        // Record 257 wraps a nested record 256 that holds only the colour, followed by the six
        // formulas in the same order as resolveFrom. The font is saved after 257 closes, and an
        // empty record 258 ends the block.
        binarywriter.startRecord(257, 1792, 1);
        binarywriter.startRecord(256, 1792, 1);
        binarywriter.storeColour(getColour());
        binarywriter.endRecord();
        AttributeCodec attributecodec = (AttributeCodec)reportdocument2.getDefinitionRoot();
        attributecodec.writeFormula(getColourFormula(), binarywriter);
        attributecodec.writeFormula(getSizeFormula(), binarywriter);
        attributecodec.writeFormula(getStrikeOutFormula(), binarywriter);
        attributecodec.writeFormula(getUnderlineFormula(), binarywriter);
        attributecodec.writeFormula(getStyleFormula(), binarywriter);
        attributecodec.writeFormula(getFontNameFormula(), binarywriter);
        binarywriter.endRecord();
        options.save(binarywriter, getFont());
        binarywriter.startRecord(258, 1792, 0);
        binarywriter.endRecord();
    }

    static ObjectProperties fromBinary(ITslvInputRecordArchive binaryreader, ReportDocument2 reportdocument2)
        throws ReportException, ArchiveException
    {
        // The object is built with defaults, which readBinary then overwrites.
        ObjectProperties objectproperties = new ObjectProperties(reportdocument2.getReportLog());
        objectproperties.readBinary(binaryreader, reportdocument2);
        return objectproperties;
    }

    void readBinary(ITslvInputRecordArchive binaryreader, ReportDocument2 reportdocument2)
        throws ReportException, ArchiveException
    {
        binaryreader.loadRecord(257, 1792, 101);
        binaryreader.loadRecord(256, 1792, 101);
        setColour(binaryreader.loadColour());
        binaryreader.skipRestOfRecord();
        AttributeCodec attributecodec = (AttributeCodec)reportdocument2.getDefinitionRoot();
        Object obj = null;
        FormulaAttribute formulaattribute = (FormulaAttribute)attributecodec.readFormula(binaryreader);
        setColourFormula(formulaattribute);
        if(formulaattribute != null)
        {
            // Each loaded formula is tagged with the property it drives.
            formulaattribute.setFormulaText(ReportObjectProperty.Colour);
        }
        // The five formulas after colour are read only while record 257 still has bytes. A record
        // holding just the colour formula therefore loads without calling their setters.
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            FormulaAttribute formulaattribute1 = (FormulaAttribute)attributecodec.readFormula(binaryreader);
            setSizeFormula(formulaattribute1);
            if(formulaattribute1 != null)
            {
                formulaattribute1.setFormulaText(ReportObjectProperty.Size);
            }
            formulaattribute1 = (FormulaAttribute)attributecodec.readFormula(binaryreader);
            setStrikeOutFormula(formulaattribute1);
            if(formulaattribute1 != null)
            {
                formulaattribute1.setFormulaText(ReportObjectProperty.StrikeOut);
            }
            formulaattribute1 = (FormulaAttribute)attributecodec.readFormula(binaryreader);
            setUnderlineFormula(formulaattribute1);
            if(formulaattribute1 != null)
            {
                formulaattribute1.setFormulaText(ReportObjectProperty.Underline);
            }
            formulaattribute1 = (FormulaAttribute)attributecodec.readFormula(binaryreader);
            setStyleFormula(formulaattribute1);
            if(formulaattribute1 != null)
            {
                formulaattribute1.setFormulaText(ReportObjectProperty.Style);
            }
            formulaattribute1 = (FormulaAttribute)attributecodec.readFormula(binaryreader);
            setFontNameFormula(formulaattribute1);
            if(formulaattribute1 != null)
            {
                formulaattribute1.setFormulaText(ReportObjectProperty.FontName);
            }
        }
        // Skipping the rest of 257 puts the reader on the font data saved after it.
        binaryreader.skipRestOfRecord();
        setFont(options.load(binaryreader));
        binaryreader.loadRecord(258, 1792, 101);
        binaryreader.skipRestOfRecord();
    }

    public int getFontFlags()
    {
        // Bit 2 is italic, 4 underline and 8 strike-out; bold is not reported. Example: italic
        // with underline gives 6.
        int i = 0;
        if((getStyle() & 2) != 0)
        {
            i |= 2;
        }
        if(getUnderline())
        {
            i |= 4;
        }
        if(getStrikeOut())
        {
            i |= 8;
        }
        return i;
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
        {
            return true;
        }
        if(obj != null && getClass() == obj.getClass())
        {
            ObjectProperties objectproperties = (ObjectProperties)obj;
            // Compares the defaults vector, colour and font, and getFont may build and cache the
            // font for either object. hashCode mixes the same three values, so equal objects hash
            // alike.
            if(getDefaultsVector() != objectproperties.getDefaultsVector())
            {
                return false;
            }
            if(!getColour().equals(objectproperties.getColour()))
            {
                return false;
            } else
            {
                return getFont().equals(objectproperties.getFont());
            }
        } else
        {
            return false;
        }
    }

    public int hashCode()
    {
        return 37 * (37 * (37 * 17 + getDefaultsVector()) + getFont().hashCode()) + getColour().hashCode();
    }

    //FontColourProperties
    public String toString()
    {
        return (new StringBuffer("FontColourProperties [")).append("font=").append(getFont().getFont().toString()).append(", ").append("colour=").append(getColour().toString()).append(", ").append("defaultsVector=").append(Integer.toHexString(getDefaultsVector())).append("]").toString();
    }

    public int getKind()
    {
        return 1;
    }

    public byte getTypeCode()
    {
        return 16;
    }

    public long getLowerBound()
    {
        return 0L;
    }

    public long getStyleValue()
    {
        return (long)getStyle();
    }

    public long getDefaultWeight()
    {
        // Matches the non-bold weight that normalizeStyle sets.
        return 400L;
    }

    public short getRotation()
    {
        // Returns 90 whenever bit 1 of the defaults vector is set, which is the bit copyStateFrom
        // sets for differing colours.
        if((getDefaultsVector() & 1) == 1)
        {
            return 90;
        } else
        {
            return 0;
        }
    }

    public int getHashKey()
    {
        return hashCode();
    }

    public void buildHighlightFormulas(FieldInsertFactory fieldinsertfactory, List list, FormulaEnvironment formulaenvironment)
        throws FormulaException
    {
        // Both highlight formulas are cleared first, so an empty list, or one whose items have no
        // condition, leaves them null.
        clearFormulas();
        String s = "";
        String s1 = "";
        for(int i = 0; i < list.size(); i++)
        {
            String s2 = null;
            Object obj = null;
            HighlightingItem highlightingitem = (HighlightingItem)list.get(i);
            String s3 = describeCondition(highlightingitem);
            // Items without a condition description add to neither chain.
            if(s3 == null)
            {
                continue;
            }
            s2 = (new StringBuffer("if ")).append(s3).append(" then ").toString();
            String s4 = highlightingitem.getForegroundColorText();
            if(s4 != null)
            {
                // Items with foreground colour text extend the colour chain. Items with a font
                // style code other than 0 extend the style chain independently.
                s = (new StringBuffer(String.valueOf(s))).append(s2).append(s4).append(" else\n").toString();
            }
            String s5 = fontStyleName(highlightingitem.getHighlightKind());
            if(s5 != null)
            {
                s1 = (new StringBuffer(String.valueOf(s1))).append(s2).append(s5).append(" else\n").toString();
            }
        }

        if(s.length() > 0)
        {
            // The chain is closed with DefaultAttribute. For two colour items this gives "if c1
            // then A else", a newline, "if c2 then B else", a newline, then "DefaultAttribute;".
            FormulaAttribute formulaattribute = createFormula(fieldinsertfactory, (new StringBuffer(String.valueOf(s))).append("DefaultAttribute;").toString(), FormulaAttribute.ValueKind.colour, ReportObjectProperty.Colour, formulaenvironment);
            setHighlightFormula("colour", formulaattribute);
            formulaattribute.setText(fieldinsertfactory.newFormatSettings().getReportRoot().getTextByName());
        }
        if(s1.length() > 0)
        {
            FormulaAttribute formulaattribute1 = createFormula(fieldinsertfactory, (new StringBuffer(String.valueOf(s1))).append("DefaultAttribute;").toString(), FormulaAttribute.ValueKind.fontStyle, ReportObjectProperty.Style, formulaenvironment);
            setHighlightFormula("style", formulaattribute1);
            formulaattribute1.setText(fieldinsertfactory.newFormatSettings().getReportRoot().getTextByName());
        }
    }

    private void clearFormulas()
    {
        setHighlightFormula("colour", (FormulaAttribute)null);
        setHighlightFormula("style", (FormulaAttribute)null);
    }

    private String fontStyleName(HighlightingFontStyle highlightingfontstyle)
    {
        switch(highlightingfontstyle.getCode())
        {
        case 0: // '\0'
            // Code 0 means no style change, so the item adds nothing to the style chain.
            return null;

        case 1: // '\001'
            return "crRegular";

        case 2: // '\002'
            return "crItalic";

        case 3: // '\003'
            return "crBold";

        case 4: // '\004'
            return "crBoldItalic";
        }
        // Any code outside 0 to 4 fails the assertion; after it, null is returned and the caller
        // treats the item like code 0.
        CrystalAssert.assertTrue(false, "Unexpected HighlightingFontStyle");
        return null;
    }
}
