/*
 * Keeps a report font's name, size, style flags, weight and charset, and reads and writes them as
 * XML elements. The bold and italic flags, fontStyle and weight are kept in step: setBold and
 * setItalic rebuild fontStyle from the two flags, and setFontStyle sets the flags back from the
 * style while moving weight across the 700 boundary. Every public setter wraps its assignment in
 * an IChange passed to the shared ControllableMixin, while readElement assigns most fields
 * directly. copyTo pushes values through the target's setters, and clone and the copy constructor
 * build on it.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Font implements IFont, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{

    /**
     * Sets the defaults and then has the source copy itself in through this object's setters; the
     * controllable field already exists here because field initializers run before the constructor
     * body.
     */
    public Font(IFont font)
    {
        fontName = "Times New Roman";
        size = 10F;
        bold = false;
        italic = false;
        underline = false;
        strikethrough = false;
        weight = 400;
        charset = 0;
        fontStyle = FontStyle.Normal;
        font.copyTo(this, true);
    }

    public Font()
    {
        fontName = "Times New Roman";
        size = 10F;
        bold = false;
        italic = false;
        underline = false;
        strikethrough = false;
        weight = 400;
        charset = 0;
        fontStyle = FontStyle.Normal;
    }

    /**
     * copyTo ignores the flag, so deep and shallow clones come out the same.
     */
    public Object clone(boolean flag)
    {
        Font font = new Font();
        copyTo(font, flag);
        return font;
    }

    /**
     * Throws NullPointerException for null and ClassCastException for a non-IFont target before
     * writing anything. setFontStyle runs last so the style settles the target's flags and weight:
     * copying a Bold font of weight 700 into a default one, setBold(true) already lifts weight to
     * 700, setWeight keeps it, and setFontStyle(Bold) leaves bold true, italic false and weight
     * 700.
     */
    public void copyTo(Object obj, boolean flag)
    {
        if(obj == null)
            throw new NullPointerException();
        if(!(obj instanceof IFont))
        {
            throw new ClassCastException();
        } else
        {
            IFont font = (IFont)obj;
            font.setBold(bold);
            font.setItalic(italic);
            font.setUnderline(underline);
            font.setStrikethrough(strikethrough);
            font.setWeight(weight);
            font.setName(fontName);
            font.setSize(size);
            font.setCharset(charset);
            font.setFontStyle(fontStyle);
            return;
        }
    }

    /**
     * All of a font's data arrives as text elements through readElement, so no child object is
     * ever created.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean aflag[])
    {
        return null;
    }

    public void endElement(String s, Map map)
    {
    }

    /**
     * Reads fontStyle, not the bold field: true only for Bold and BoldItalic, and false for
     * Unknown whatever the field holds. getItalic works the same way for Italic and BoldItalic.
     */
    public boolean getBold()
    {
        if(fontStyle != FontStyle.Bold && fontStyle != FontStyle.BoldItalic)
            return false;
        else
            return true;
    }

    public boolean getItalic()
    {
        if(fontStyle != FontStyle.Italic && fontStyle != FontStyle.BoldItalic)
            return false;
        else
            return true;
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
     * Value comparison: false for null or a non-IFont, otherwise true only when all nine
     * attributes match. Bold goes through getBold on both sides while italic uses this object's
     * field, and names are compared with CloneUtil.equalStrings.
     */
    public boolean hasContent(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof IFont))
        {
            return false;
        } else
        {
            IFont font = (IFont)obj;
            if(getBold() != font.getBold())
                return false;
            if(italic != font.getItalic())
                return false;
            if(underline != font.getUnderline())
                return false;
            if(strikethrough != font.getStrikethrough())
                return false;
            if(weight != font.getWeight())
                return false;
            if(size != font.getSize())
                return false;
            if(charset != font.getCharset())
                return false;
            if(!CloneUtil.equalStrings(fontName, font.getName()))
                return false;
            return fontStyle == font.getFontStyle();
        }
    }

    /**
     * Bold and Italic go through their setters so fontStyle and weight follow; the rest are
     * assigned straight to the fields. In the order saveContents writes them, Weight then
     * overwrites any weight those setters derived, and FonStyle re-applies the style last.
     * Size.High and unrecognized names are ignored.
     */
    public void readElement(String elementName, String value, Attributes attributes, Map referencables)
    {
        if(elementName.equals("Name"))
            fontName = value;
        else
        // Size is serialized scaled by 10000.
        if(elementName.equals("Size.Low"))
            size = XMLConverter.getInteger(value).floatValue() / 10000F;
        else
        if(elementName.equals("Bold"))
            setBold(XMLConverter.getBooleanValue(value));
        else
        if(elementName.equals("Italic"))
            setItalic(XMLConverter.getBooleanValue(value));
        else
        if(elementName.equals("Underline"))
            underline = XMLConverter.getBooleanValue(value);
        else
        if(elementName.equals("Strikethrough"))
            strikethrough = XMLConverter.getBooleanValue(value);
        else
        if(elementName.equals("Weight"))
            weight = XMLConverter.getInt(value);
        else
        if(elementName.equals("Charset"))
            charset = (short)XMLConverter.getInt(value);
        else
        if(elementName.equals("FonStyle"))
            setFontStyle(FontStyle.from_string(value));
    }

    /**
     * Writes a standalone document rooted at PriteRio.Font.
     */
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException
    {
        xmlwriter.writeStartElement("PriteRio.Font", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.Font");
    }

    public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext xmlserializationcontext) throws IOException
    {
        xmlwriter.writeStartObjectElement(elementName, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(elementName);
    }

    /**
     * Bold and Italic are written from the fields rather than from getBold and getItalic, and
     * FonStyle comes last so readElement applies it after the flags and weight.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException
    {
        xmlwriter.writeTextElement("Name", getName(), null);
        // Truncates toward zero after scaling: 10.5 becomes 105000 and is read back as 10.5;
        // Size.High is always written as 0.
        xmlwriter.writeIntElement("Size.Low", (int)(size * 10000F), null);
        xmlwriter.writeIntElement("Size.High", 0, null);
        xmlwriter.writeBooleanElement("Bold", bold, null);
        xmlwriter.writeBooleanElement("Italic", italic, null);
        xmlwriter.writeBooleanElement("Underline", underline, null);
        xmlwriter.writeBooleanElement("Strikethrough", strikethrough, null);
        xmlwriter.writeIntElement("Weight", weight, null);
        xmlwriter.writeIntElement("Charset", charset, null);
        xmlwriter.writeEnumElement("FonStyle", fontStyle, null);
    }

    /**
     * Runs inside the IChange given to the mixin; updateStyleFromFlags then recomputes fontStyle
     * and weight. With italic false and weight 400, setBold(true) yields style Bold and weight
     * 700; setItalic works the same way for the italic flag.
     */
    public void setBold(final boolean bold)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.bold = bold;
                updateStyleFromFlags();
            }
        }
);
    }

    public void setItalic(final boolean italic)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.italic = italic;
                updateStyleFromFlags();
            }
        }
);
    }

    /**
     * Maps the two flags onto one of four styles, never Unknown, and applyFlagsFromStyle then
     * keeps the flags but moves weight to match the chosen style.
     */
    private void updateStyleFromFlags()
    {
        if(bold && italic)
            fontStyle = FontStyle.BoldItalic;
        else
        if(bold)
            fontStyle = FontStyle.Bold;
        else
        if(italic)
            fontStyle = FontStyle.Italic;
        else
            fontStyle = FontStyle.Normal;
        applyFlagsFromStyle();
    }

    public void setName(final String name)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.fontName = name;
            }
        }
);
    }

    public void setSize(final float size)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.size = size;
            }
        }
);
    }

    public void setStrikethrough(final boolean strikethrough)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.strikethrough = strikethrough;
            }
        }
);
    }

    public void setUnderline(final boolean underline)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.underline = underline;
            }
        }
);
    }

    /**
     * Sets the bold field from the 700 threshold but leaves fontStyle, and so getBold, unchanged:
     * setWeight(800) on a Normal font makes the field true while getBold stays false.
     */
    public void setWeight(final int weight)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.weight = weight;
                bold = Font.this.weight >= 700;
            }
        }
);
    }

    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public void startElement(String s, Map map, Attributes attributes)
    {
    }

    public short getCharset()
    {
        return charset;
    }

    public void setCharset(final short charset)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.charset = charset;
            }
        }
);
    }

    public FontStyle getFontStyle()
    {
        return fontStyle;
    }

    public void setFontStyle(final FontStyle fontStyle)
    {
        controllable.makeChange(new IChange() {

            public void run()
            {
                Font.this.fontStyle = fontStyle;
                applyFlagsFromStyle();
            }
        }
);
    }

    /**
     * Bold styles lift weight to at least 700 and keep heavier values (900 stays 900); Italic and
     * Normal drop 700 or more to 400 and keep lighter ones (300 stays 300). Unknown matches no
     * branch, so flags and weight stay as they were.
     */
    private void applyFlagsFromStyle()
    {
        if(fontStyle == FontStyle.BoldItalic)
        {
            bold = true;
            italic = true;
            weight = weight >= 700 ? weight : 700;
        } else
        if(fontStyle == FontStyle.Bold)
        {
            bold = true;
            italic = false;
            weight = weight >= 700 ? weight : 700;
        } else
        if(fontStyle == FontStyle.Italic)
        {
            bold = false;
            italic = true;
            weight = weight >= 700 ? 400 : weight;
        } else
        if(fontStyle == FontStyle.Normal)
        {
            bold = false;
            italic = false;
            weight = weight >= 700 ? 400 : weight;
        }
    }

    public ControllableMixin getControllableMixin()
    {
        return controllable;
    }

    public void doControllerModification(Object obj)
    {
        assert isDirectlyControllable();
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }

    /**
     * A font holds no member objects, so there is nothing to visit.
     */
    public void enumerateMembers(IMemberVisitor imembervisitor)
    {
    }

    /**
     * Each setter passes its field assignment to this mixin as an IChange instead of writing the
     * field itself.
     */
    private final ControllableMixin controllable = new ControllableMixin(this);
    private String fontName;
    private float size;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikethrough;
    /**
     * 400 is the non-bold default; 700 or more counts as bold in setWeight and
     * applyFlagsFromStyle.
     */
    private int weight;
    /**
     * readElement narrows the parsed int to short.
     */
    private short charset;
    private FontStyle fontStyle;
    private static final String fontStyleTag = "FonStyle";



}
