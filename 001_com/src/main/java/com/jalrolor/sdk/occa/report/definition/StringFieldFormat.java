/*
 * Holds the text layout settings of a string field (character spacing, a maximum line count, a
 * text format, a reading order, an optional indent-and-spacing object and optional condition
 * formulas) and moves them between objects and XML. copyTo is the single copy path: clone and the
 * copy constructor both go through it, and the deep flag decides whether the two nested objects
 * are cloned or shared. Loading runs through createMember for the nested objects and readElement
 * for the plain values. Saving runs through saveContents, wrapped by either save overload. The two
 * nested getters create empty objects on first use, and hasContent and saveContents take this into
 * account.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class StringFieldFormat implements IStringFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{
    /**
     * Null until it is set, loaded or first read through getIndentAndSpacingFormat, which creates
     * a default instance in its place.
     */
    private IIndentAndSpacingFormat indentAndSpacingFormat = null;
    private int characterSpacing = 0;
    private int maxNumberOfLines = 0;
    private TextFormat textFormat = TextFormat.standardText;
    private ReadingOrder readingOrder = ReadingOrder.leftToRight;
    /**
     * Null until it is set, loaded or first read through getConditionFormulas;
     * peekConditionFormulas returns it without creating one.
     */
    private StringFieldFormatConditionFormulas conditionFormulas = null;

    /**
     * Copy constructor: the copy is deep, so the new object shares no nested formatting objects
     * with the source.
     */
    public StringFieldFormat(IStringFieldFormat stringFieldFormat)
    {
        stringFieldFormat.copyTo(this, true);
    }

    public StringFieldFormat()
    {
    }

    @Override
    public Object clone(boolean deep)
    {
        // Creates a blank instance and lets copyTo fill it, so clone and copyTo always copy the
        // same fields.
        IStringFieldFormat copy = new StringFieldFormat();
        copyTo(copy, deep);
        return copy;
    }

    @Override
    public void copyTo(Object destination, boolean deep)
    {
        if (destination == null)
        {
            throw new NullPointerException();
        }

        if (!(destination instanceof IStringFieldFormat))
        {
            throw new ClassCastException();
        }

        // The destination's setters apply their own checks: spacing and line count throw
        // IllegalArgumentException when negative, and a null text format throws
        // NullPointerException.
        IStringFieldFormat destFormat = (IStringFieldFormat)destination;
        destFormat.setCharacterSpacing(characterSpacing);
        destFormat.setMaxNumberOfLines(maxNumberOfLines);
        destFormat.setTextFormat(textFormat);
        destFormat.setReadingOrder(readingOrder);

        // Only a deep copy of a non-null object clones it; a shallow copy hands over the same
        // reference, and a null is copied as null, so the destination's getter later creates its
        // own default.
        if ((indentAndSpacingFormat != null) && deep)
        {
            destFormat.setIndentAndSpacingFormat(
                    (IIndentAndSpacingFormat)indentAndSpacingFormat.clone(deep));
        }
        else
        {
            destFormat.setIndentAndSpacingFormat(indentAndSpacingFormat);
        }

        // Same rule as the indent-and-spacing object: a deep copy clones, a shallow copy shares
        // the instance, and null is copied as null.
        if ((conditionFormulas != null) && deep)
        {
            destFormat.setConditionFormulas((StringFieldFormatConditionFormulas)conditionFormulas.clone(deep));
        }
        else
        {
            destFormat.setConditionFormulas(conditionFormulas);
        }
    }

    @Override
    public Object createMember(String name, Attributes attrs, XMLSerializationContext serializationContext, Map fixups, boolean[] pinfo)
    {
        // ClassFactory builds the child from the element's attributes, and the element name then
        // decides which field receives it; any other name leaves both fields untouched, but the
        // object is still returned.
        Object member = ClassFactory.createObject(attrs, serializationContext, pinfo);

        if (name.equals("IndentAndSpacingFormat") && (member != null))
        {
            indentAndSpacingFormat = (IIndentAndSpacingFormat)member;
        }

        if (name.equals("ConditionFormulas") && (member != null))
        {
            conditionFormulas = (StringFieldFormatConditionFormulas)member;
        }

        return member;
    }

    @Override
    public void endElement(String name, Map fixups)
    {
    }

    @Override
    public int getCharacterSpacing()
    {
        return characterSpacing;
    }

    @Override
    public boolean getEnableWordWrap()
    {
        // Word wrap is not stored: this getter returns false, setEnableWordWrap ignores its
        // argument, and saveContents writes a constant false.
        return false;
    }

    @Override
    public IIndentAndSpacingFormat getIndentAndSpacingFormat()
    {
        // Because of this lazy creation the getter never returns null, but calling it changes the
        // object's state, so a comparison in hasContent can create the object here.
        if (indentAndSpacingFormat == null)
        {
            indentAndSpacingFormat = new IndentAndSpacingFormat();
        }
        return indentAndSpacingFormat;
    }

    @Override
    public int getMaxNumberOfLines()
    {
        return maxNumberOfLines;
    }

    @Override
    public TextFormat getTextFormat()
    {
        return textFormat;
    }

    @Override
    public ReadingOrder getReadingOrder()
    {
        return readingOrder;
    }

    @Override
    public boolean hasContent(Object obj)
    {
        // null is ok.
        if (obj == null)
        {
            return false;
        }

        // cast has to be to an interface.
        if (!(obj instanceof IStringFieldFormat))
        {
            return false;
        }

        IStringFieldFormat stringFieldFormat = (IStringFieldFormat)obj;

        // Each check returns false at the first difference, and true is reached only when every
        // value and nested object matches.
        if (characterSpacing != stringFieldFormat.getCharacterSpacing())
        {
            return false;
        }

        if (maxNumberOfLines != stringFieldFormat.getMaxNumberOfLines())
        {
            return false;
        }

        if (textFormat != stringFieldFormat.getTextFormat())
        {
            return false;
        }

        if (readingOrder != stringFieldFormat.getReadingOrder())
        {
            return false;
        }

        // Both sides go through the getters, so a missing indent-and-spacing object on either side
        // is replaced by a new default before CloneUtil.hasContent compares them.
        if (!CloneUtil.hasContent(getIndentAndSpacingFormat(), stringFieldFormat.getIndentAndSpacingFormat()))
        {
            return false;
        }

        // try to cast to StringFieldFormat so we can compare
        // the peek- rather than get- conditional formulas.
        // the difference is only important if the other stringFieldFormat
        // has "auto" conditional formulas.
        StringFieldFormatConditionFormulas formulas = null;
        if (stringFieldFormat instanceof StringFieldFormat)
        {
            formulas = ((StringFieldFormat)stringFieldFormat).peekConditionFormulas();
        }
        else
        {
            formulas = stringFieldFormat.getConditionFormulas();
        }
        // On this side the raw field is passed, so a null here is compared as null rather than as
        // a newly created empty map.
        if (!CloneUtil.hasContent(conditionFormulas, formulas))
        {
            return false;
        }

        return true;
    }

    /**
     * Used to avoid triggering the "auto" for the conditional formulas
     * when comparing.
     */
    StringFieldFormatConditionFormulas peekConditionFormulas()
    {
        return conditionFormulas;
    }

    @Override
    public void readElement(String name, String value, Attributes attrs, Map fixups)
    {
        // Each known element name sets one field directly, without the setters' checks. Unknown
        // names are ignored, and so is the EnableWordWrap element that saveContents writes.
        if (name.equals("CharacterSpacing"))
        {
            characterSpacing = XMLConverter.getInt(value);
        }
        else if (name.equals("MaxNumberOfLines"))
        {
            maxNumberOfLines = XMLConverter.getInt(value);
        }
        else if (name.equals("TextFormat"))
        {
            textFormat = TextFormat.from_string(value);
        }
        else if (name.equals("ReadingOrder"))
        {
            readingOrder = ReadingOrder.from_string(value);
        }
    }

    @Override
    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // Header element
        writer.writeStartElement("PriteRio.StringFieldFormat", 
            XMLSerializationHelper.getHeaderAttributes (XMLConverter.getXMLFromClassName(
                this.getClass().getName())));

        saveContents(writer, serializationContext);

        // Header end element
        writer.writeEndElement("PriteRio.StringFieldFormat");

    } // end, save method

    @Override
    public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext) throws IOException
    {
        // Save element header
        writer.writeStartObjectElement(elementName, "2", this, serializationContext);

        saveContents( writer, serializationContext );

        // Save element footer
        writer.writeEndElement( elementName );
    }

    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // Elements go out in a fixed order: word wrap, spacing, line count, indent-and-spacing
        // object, text format, reading order, then condition formulas.
        writer.writeBooleanElement("EnableWordWrap", false, null);
        writer.writeIntElement("CharacterSpacing", characterSpacing, null);
        writer.writeIntElement("MaxNumberOfLines", maxNumberOfLines, null);
        // The raw field is passed rather than the lazy getter, so saving does not create a default
        // indent-and-spacing object.
        writer.writeObjectElement((IXMLSerializable)indentAndSpacingFormat, "IndentAndSpacingFormat", serializationContext);
        writer.writeEnumElement("TextFormat", textFormat, null);
        writer.writeEnumElement("ReadingOrder", readingOrder, null);

        // only serialize if we have something.
        StringFieldFormatConditionFormulas condFormulas = conditionFormulas;
        // An empty formula map is written the same way as a missing one. For example, a map
        // created only by calling getConditionFormulas has count() 0 and is replaced by null
        // before writing.
        if (condFormulas != null)
        {
            if (conditionFormulas.count() <= 0)
            {
                condFormulas = null;
            }
        }

        writer.writeObjectElement(condFormulas, "ConditionFormulas", serializationContext);

    } // end, saveContents method

    @Override
    public void setCharacterSpacing(int characterSpacing)
    {
        // Only negative values are rejected; zero is accepted and is also the initial value.
        if (characterSpacing < 0)
        {
            throw new IllegalArgumentException();
        }
        this.characterSpacing = characterSpacing;
    }

    @Override
    public void setEnableWordWrap(boolean enableWordWrap)
    {
    }

    @Override
    public void setIndentAndSpacingFormat(IIndentAndSpacingFormat indentAndSpacingFormat)
    {
        this.indentAndSpacingFormat = indentAndSpacingFormat;
    }

    @Override
    public void setMaxNumberOfLines(int maxNumberOfLines)
    {
        // Only negative values are rejected; zero is accepted and is also the initial value.
        if (maxNumberOfLines < 0)
        {
            throw new IllegalArgumentException();
        }
        this.maxNumberOfLines = maxNumberOfLines;
    }

    @Override
    public void setTextFormat(TextFormat textFormat)
    {
        // Null is rejected, so textFormat keeps a value; setReadingOrder below has no such check.
        if (textFormat == null)
        {
            throw new NullPointerException();
        }
        this.textFormat = textFormat;
    }

    @Override
    public void startElement(String name, Map fixups, Attributes attrs)
    {
    }

    @Override
    public void setReadingOrder(ReadingOrder readingOrder)
    {
        this.readingOrder = readingOrder;
    }

    @Override
    public boolean skipWritingIdenticalObject()
    {
        // Reports true for this serialization option, whatever the object's state.
        return true;
    }

    @Override
    public StringFieldFormatConditionFormulas getConditionFormulas()
    {
        // Lazily creates an empty map so callers can add formulas without a null check;
        // saveContents still leaves it out while it stays empty.
        if (conditionFormulas == null)
        {
            conditionFormulas = new StringFieldFormatConditionFormulas();
        }
        return conditionFormulas;

    }

    @Override
    public void setConditionFormulas(StringFieldFormatConditionFormulas o)
    {
        // Accepts null, and then the next getConditionFormulas call creates a fresh empty map.
        conditionFormulas = o;
    }

}
