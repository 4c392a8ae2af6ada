/*
 * Pairs an integer color value with an optional IFont and an optional set of font-color condition
 * formulas, and serializes them as XML. The font and formulas are created lazily. getIFont,
 * getFont and getConditionFormulas store a default when the field is null, while
 * peekConditionFormulas and saveContents read the fields without creating anything. On reading,
 * createMember installs the nested font and formulas objects and readElement takes the Color
 * value. copyTo either shares or clones the nested objects, depending on the deep flag.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.ColorConverter;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FontColor implements IFontColor, IClone, IXMLSerializable, IXMLSerializationOptions
{
    /**
     * Stays null until set, read from XML or first requested through getIFont or getFont.
     */
    private IFont             font              = null;
    /**
     * Raw color as an int, converted to and from java.awt.Color by ColorConverter.
     */
    private int               colorValue        = 0;
    private FontColorConditionFormulas conditionFormulas = null;

    public static final int NO_COLOR = -1;


    /**
     * Deep copy from source; a null source throws NullPointerException.
     */
    public FontColor(IFontColor source)
    {
        source.copyTo(this, true);
    }

    public FontColor()
    {
    }

    public Object clone(boolean deep)
    {
        FontColor copy = new FontColor();
        copyTo(copy, deep);
        return copy;
    }

    public void copyTo(Object destination, boolean deep)
    {
        if (destination == null)
            throw new NullPointerException();
        if (!(destination instanceof IFontColor))
            throw new ClassCastException();
        IFontColor target = (IFontColor)destination;
        // With deep true the font and formulas are cloned. Otherwise the target receives the same
        // instances, so later edits through either object show in both.
        target.setColorValue(colorValue);
        IFont fontCopy = null;
        if (font != null && deep)
            fontCopy = (IFont)font.clone(deep);
        else
            fontCopy = font;
        target.setIFont(fontCopy);
        FontColorConditionFormulas formulasCopy = null;
        if (conditionFormulas != null && deep)
            formulasCopy = (FontColorConditionFormulas)conditionFormulas.clone(deep);
        else
            formulasCopy = conditionFormulas;
        target.setConditionFormulas(formulasCopy);
    }

    /**
     * A Font or ConditionFormulas child is built by ClassFactory from its attributes, stored in
     * the matching field and returned to the caller. Any other name returns null and changes
     * nothing.
     */
    public Object createMember(String elementName, Attributes attribs, XMLSerializationContext xmlContext, Map readElements, boolean[] readAttributes) {
        Object retValue = null;

        if ( elementName.equals( "Font" ) ) {
            retValue = ClassFactory.createObject( attribs, xmlContext, readAttributes );
            if ( retValue != null ) {
                font = (IFont) retValue;
            }
        } else if ( elementName.equals( "ConditionFormulas" ) ) {
            retValue = ClassFactory.createObject( attribs, xmlContext, readAttributes );
            if ( retValue != null ) {
                conditionFormulas = (FontColorConditionFormulas) retValue;
            }
        }

        return retValue;
    }

    public void endElement(String elementName, Map elementNames) {
    }

    public Color getColor()
    {
        return ColorConverter.toColor(colorValue);
    }

    /**
     * Creates and stores an empty formulas object on first call, so even a read-only caller leaves
     * the field non-null.
     */
    public FontColorConditionFormulas getConditionFormulas()
    {
        if (conditionFormulas == null)
            conditionFormulas = new FontColorConditionFormulas();
        return conditionFormulas;
    }

    /**
     * Stores a default Font first when none is set, then converts the IFont through FontConverter.
     */
    public java.awt.Font getFont() throws ReportSDKException
    {
        if (font == null)
            font = new Font();
        return FontConverter.toAwtFont(font);
    }

    /**
     * getIFont is called on both objects, which stores a default Font on either side that had
     * none. Only a FontColor can be peeked; other IFontColor implementations are asked through
     * getConditionFormulas.
     */
    public boolean hasContent(Object value)
    {
        if (value == null)
            return false;
        if (!(value instanceof IFontColor))
            return false;
        IFontColor other = (IFontColor)value;
        if (!CloneUtil.hasContent(getIFont(), other.getIFont()))
            return false;
        if (colorValue != other.getColorValue())
            return false;
        FontColorConditionFormulas otherConditionFormulas = null; // the other's FontColorConditionFormulas
        // avoid creating empty formulas on the other object
        if (other instanceof FontColor)
            otherConditionFormulas = ((FontColor)other).peekConditionFormulas();
        else
            otherConditionFormulas = other.getConditionFormulas();
        if (!CloneUtil.hasContent(conditionFormulas, otherConditionFormulas))
            return false;
        return true;
    }

    /**
     * Package-private read of the field that skips the lazy creation in getConditionFormulas, so
     * it may return null.
     */
    FontColorConditionFormulas peekConditionFormulas()
    {
        return conditionFormulas;
    }

    public IFont getIFont()
    {
        if (font == null)
            font = new Font();
        return font;
    }

    public void readElement(String elementName, String contents, Attributes attribs, Map xmlHeader) {
        if ( elementName.equals( "Color" ) ) {
            colorValue = XMLConverter.getInt( contents );
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException {
        writer.writeStartElement("PriteRio.FontColor", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents( writer, xmlContext );
        writer.writeEndElement("PriteRio.FontColor");
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException {
        writer.writeStartObjectElement( elementName, "2", this, xmlContext );
        saveContents( writer, xmlContext );
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException {
        writer.writeIntElement("Color", colorValue, null);
        writer.writeObjectElement((IXMLSerializable)font, "Font", xmlContext);
        // An absent or empty formulas map is passed to the writer as null, the same as having no
        // formulas.
        writer.writeObjectElement((conditionFormulas != null && conditionFormulas.count() > 0) ? conditionFormulas : null, "ConditionFormulas", xmlContext);
    }


    /**
     * Null throws IllegalArgumentException; otherwise only the int form of the color is kept.
     */
    public void setColor(Color color)
    {
        if (color == null)
            throw new IllegalArgumentException();
        colorValue = ColorConverter.fromColor(color);
    }

    public void setConditionFormulas(FontColorConditionFormulas formulas)
    {
        conditionFormulas = formulas;
    }

    /**
     * Null throws IllegalArgumentException; otherwise the field is replaced by an IFont converted
     * from the AWT font.
     */
    public void setFont(java.awt.Font awtFont)
    {
        if (awtFont == null)
            throw new IllegalArgumentException();
        font = FontConverter.toIFont(awtFont);
    }

    public void setIFont(IFont font)
    {
        this.font = font;
    }

    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public void startElement(String elementName, Map xmlHeader, Attributes attribs) {
    }

    public int getColorValue()
    {
        return colorValue;
    }

    public void setColorValue(int value)
    {
        colorValue = value;
    }
}
