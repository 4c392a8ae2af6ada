/*
 * Holds a report font's name, size, weight, charset, underline and strikethrough flags and a
 * FontStyle, and reads and writes them as XML child elements. The bold and italic flags and the
 * style are kept in step in both directions. setBold and setItalic recompute the style from the
 * flags. setFontStyle rewrites the flags and moves the weight across the 700 boundary. getBold and
 * getItalic answer from the style alone. copyTo and clone push every field through the target's
 * setters, ending with the style. The size is kept in XML as an integer scaled by 10000.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Font implements IFont, IClone, IXMLSerializable, IXMLSerializationOptions
{
    private String         fontName      = "Times New Roman";
    private float          size          = 10.0f;
    private boolean        bold          = false;
    private boolean        italic        = false;
    private boolean        underline     = false;
    private boolean        strikethrough = false;
    /**
     * applyFontStyle treats 700 and above as bold. It lifts lighter weights to 700 for bold styles
     * and resets 700 or more to 400 for non-bold ones.
     */
    private int            weight        = 400;
    private short          charset       = 0;

    /**
     * Normal matches the default of both bold and italic being false.
     */
    private FontStyle      fontStyle     = FontStyle.Normal;

    /**
     * Shared by readElement and saveContents, so the name written for the style is the one read
     * back.
     */
    private static final String fontStyleElement = "FonStyle";

    /**
     * Deep copy from source through its copyTo; a null source throws NullPointerException.
     */
    public Font(IFont source) {
        source.copyTo(this, true);
    }

    public Font() {
    }

    public Object clone(boolean deep) {
        Font copy = new Font();
        copyTo(copy, deep);
        return copy;
    }

    public void copyTo(Object destination, boolean deep) {
        // A null destination throws NullPointerException and a non-IFont throws
        // ClassCastException, both before any field is written.
        if (destination == null) {
            throw new NullPointerException();
        }
        if (!(destination instanceof IFont)) {
            throw new ClassCastException();
        }
        IFont target = (IFont) destination;
        // The style is set last, so on a Font target setFontStyle reapplies its rules: a source
        // with style Bold and weight 400 arrives with weight 700. The deep flag is not consulted
        // because every field is a primitive, a string or a shared constant.
        target.setBold(bold);
        target.setItalic(italic);
        target.setUnderline(underline);
        target.setStrikethrough(strikethrough);
        target.setWeight(weight);
        target.setName(fontName);
        target.setSize(size);
        target.setCharset(charset);
        target.setFontStyle(fontStyle);
    }

    /**
     * No field holds a nested serializable object, so there is nothing to create and null is
     * returned.
     */
    public Object createMember(String elementName, Attributes attribs, XMLSerializationContext xmlContext, Map readElements, boolean[] readAttributes) { return null; }

    public void endElement(String elementName, Map readElements) {    }

    /**
     * Read from the style, not the bold field: after setBold(true) then
     * setFontStyle(FontStyle.Unknown), the field is still true but this returns false.
     */
    public boolean getBold() {
        boolean result = false;
        if (fontStyle == FontStyle.Bold || fontStyle == FontStyle.BoldItalic) {
            result = true;
        }
        return result;
    }

    public boolean getItalic() {
        boolean result = false;
        if (fontStyle == FontStyle.Italic || fontStyle == FontStyle.BoldItalic) {
            result = true;
        }
        return result;
    }

    public String getName()
    {
        return fontName;
    }

    public float getSize()
    {
        return size;
    }

    public boolean getStrikethrough()
    {
        return strikethrough;
    }

    public boolean getUnderline()
    {
        return underline;
    }

    public int getWeight()
    {
        return weight;
    }

    /**
     * Compares every field against the other IFont's getters. This object's own bold and italic
     * fields are used, while a Font on the other side answers from its style. Sizes are compared
     * exactly as floats, and names through CloneUtil.equalStrings.
     */
    public boolean hasContent(Object value) {
        if (value == null) {
            return false;
        }
        if (!(value instanceof IFont)) {
            return false;
        }
        IFont other = (IFont) value;
        if (this.bold != other.getBold()) {
            return false;
        }
        if (this.italic != other.getItalic()) {
            return false;
        }
        if (this.underline != other.getUnderline()) {
            return false;
        }
        if (this.strikethrough != other.getStrikethrough()) {
            return false;
        }
        if (this.weight != other.getWeight()) {
            return false;
        }
        if (this.size != other.getSize()) {
            return false;
        }
        if (this.charset != other.getCharset()) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.fontName, other.getName())) {
            return false;
        }
        if (this.fontStyle != other.getFontStyle()) {
            return false;
        }
        return true;
    }

    /**
     * Each child element is applied as it arrives, so order matters. Bold and Italic go through
     * the setters and re-derive the style. The style element, written after Weight by
     * saveContents, goes through setFontStyle, so its weight rule runs last: a font saved as Bold
     * with weight 400 reads back with weight 700. Unlisted names such as Size.High are ignored.
     */
    public void readElement(String elementName, String contents, Attributes attribs, Map readElements)
    {
        if (elementName.equals("Name")) {
            this.fontName = contents;
        } else if (elementName.equals("Size.Low")) {
            // Reverses the scaling in saveContents: contents 105000 give 10.5f.
            this.size = XMLConverter.getInteger(contents).floatValue() / 10000.0f;
        } else if (elementName.equals("Bold")) {
            setBold(XMLConverter.getBooleanValue(contents));
        } else if (elementName.equals("Italic")) {
            setItalic(XMLConverter.getBooleanValue(contents));
        } else if (elementName.equals("Underline")) {
            this.underline = XMLConverter.getBooleanValue(contents);
        } else if (elementName.equals("Strikethrough")) {
            this.strikethrough = XMLConverter.getBooleanValue(contents);
        } else if (elementName.equals("Weight")) {
            this.weight = XMLConverter.getInt(contents);
        } else if (elementName.equals("Charset")) {
            this.charset = (short)XMLConverter.getInt(contents);
        } else if (elementName.equals(fontStyleElement)) {
            // A name FontStyle.from_string does not accept throws IndexOutOfBoundsException.
            setFontStyle(FontStyle.from_string(contents));
        }
    }

    /**
     * Writes the font as a standalone root element, with header attributes built from the runtime
     * class name, so a subclass records its own class.
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException {
        writer.writeStartElement("PriteRio.Font", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, xmlContext);
        writer.writeEndElement("PriteRio.Font");
    }

    /**
     * Writes the font as a named member element inside an enclosing object.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlContext) throws IOException {
        writer.writeStartObjectElement(elementName, "2", this, xmlContext);
        saveContents(writer, xmlContext);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException {
        writer.writeTextElement("Name", getName(), null);
        // Size is scaled by 10000 and truncated toward zero: 10.5f becomes 105000, and digits past
        // the fourth decimal are lost. Size.High is written as a constant 0.
        writer.writeIntElement("Size.Low", (int)(this.size * 10000.0f), null);
        writer.writeIntElement("Size.High", 0, null);
        writer.writeBooleanElement("Bold", this.bold, null);
        writer.writeBooleanElement("Italic", this.italic, null);
        writer.writeBooleanElement("Underline", this.underline, null);
        writer.writeBooleanElement("Strikethrough", this.strikethrough, null);
        writer.writeIntElement("Weight", this.weight, null);
        writer.writeIntElement("Charset", this.charset, null);
        writer.writeEnumElement(fontStyleElement, fontStyle, null);
    }

    /**
     * Changing either flag re-derives the style but leaves the weight untouched, unlike
     * setFontStyle.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        deriveFontStyle();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        deriveFontStyle();
    }

    private void deriveFontStyle() {
        // Maps the two flags onto one of four styles; Unknown is never produced here.
        if (this.bold && this.italic ) {
            this.fontStyle = FontStyle.BoldItalic;
        } else if (this.bold) {
            this.fontStyle = FontStyle.Bold;
        } else if (this.italic) {
            this.fontStyle = FontStyle.Italic;
        } else {
            this.fontStyle = FontStyle.Normal;
        }
    }

    public void setName(String name)
    {
        this.fontName = name;
    }

    public void setSize(float size)
    {
        this.size = size;
    }

    public void setStrikethrough(boolean strikethrough)
    {
        this.strikethrough = strikethrough;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    public boolean skipWritingIdenticalObject() {
        return true;
    }

    public void startElement(String elementName, Map readElements, Attributes attribs) {
    }

    public short getCharset()
    {
        return this.charset;
    }

    public void setCharset(short charset)
    {
        this.charset = charset;
    }

    public FontStyle getFontStyle()
    {
        return fontStyle;
    }

    /**
     * Call order matters. A weight set after this call is kept, while one set before it may be
     * replaced by 700 or 400.
     */
    public void setFontStyle(FontStyle fontStyle)
    {
        this.fontStyle = fontStyle;
        applyFontStyle();
    }

    // Keeps the bold/italic flags and the weight consistent with the current style.
    private void applyFontStyle() {
        // Bold styles raise any weight below 700 to 700 (400 becomes 700) and keep heavier ones.
        // Non-bold styles drop any weight of 700 or more to 400 (800 becomes 400) and keep lighter
        // ones. Unknown matches no branch, so flags and weight stay as they were.
        if (this.fontStyle == FontStyle.BoldItalic) {
            this.bold   = true;
            this.italic = true;
            this.weight = (this.weight < 700) ? 700 : this.weight;
        } else if (this.fontStyle == FontStyle.Bold) {
            this.bold   = true;
            this.italic = false;
            this.weight = (this.weight < 700) ? 700 : this.weight;
        } else if (this.fontStyle == FontStyle.Italic) {
            this.bold   = false;
            this.italic = true;
            this.weight = (this.weight >= 700) ? 400 : this.weight;
        } else if (this.fontStyle == FontStyle.Normal) {
            this.bold   = false;
            this.italic = false;
            this.weight = (this.weight >= 700) ? 400 : this.weight;
        }
    }
}
