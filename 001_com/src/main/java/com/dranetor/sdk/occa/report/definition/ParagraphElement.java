/*
 * Models one piece of a paragraph: a kind, a font color and a character spacing, which can be
 * copied into another element, read from XML and written back to XML. Reading uses callbacks:
 * createMember builds the nested FontColor object from its attributes, and readElement parses the
 * Kind and CharacterSpacing text values. Writing goes through saveContents, which both save
 * overloads wrap. The setters pass each change to the shared ControllableMixin as an IChange,
 * while the XML callbacks and enumerateMembers assign fields directly. The font color stays null
 * until getFontColor creates a default or something assigns one.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Base class for the field and text elements in this package; they extend copyTo, readElement and
 * saveContents by calling the super version before handling their own members.
 */
public class ParagraphElement implements IParagraphElement, IClone, IXMLSerializable, IControllable
{
    /**
     * Null until getFontColor creates a default, or until a setter, copyTo or an XML FontColor
     * entry assigns one.
     */
    private IFontColor fontColor;
    private ParagraphElementKind kind;
    protected int characterSpacing;
    /**
     * Protected so subclass setters and lazy getters use the same mixin, and the same controller,
     * as this class.
     */
    protected final ControllableMixin controllableMixin;

    /**
     * Always builds a plain ParagraphElement, so each subclass overrides clone to keep its own
     * type.
     */
    public Object clone(boolean deep)
    {
        ParagraphElement copy = new ParagraphElement();
        this.copyTo(copy, deep);
        return copy;
    }

    public void copyTo(Object dest, boolean deep)
    {
        if (dest == null)
        {
            // A null destination fails before any field is touched.
            throw new NullPointerException();
        }
        if (dest instanceof IParagraphElement == false)
        {
            throw new ClassCastException();
        }

        // The cast needs dest to be a ParagraphElement or a subclass; the subclasses' copyTo
        // passes their own destination up through here.
        ParagraphElement destObject = (ParagraphElement) dest;

        // kind
        destObject.setKind(this.kind);

        // fontColor
        if (this.fontColor != null && deep)
        {
            // On a deep copy, the destination's existing font color is filled in place when
            // CloneUtil allows it, otherwise a clone replaces it; calling getFontColor on dest
            // creates a default there if it had none.
            if (CloneUtil.canCopyTo(fontColor, destObject.getFontColor()))
            {
                this.fontColor.copyTo(destObject.getFontColor(), deep);
            }
            else
            {
                destObject.setFontColor((IFontColor) this.fontColor.clone(deep));
            }
        }
        else
        {
            // A shallow copy, or a null source, shares the reference as is, assigning the field
            // directly instead of going through setFontColor.
            destObject.fontColor = this.fontColor;
        }

        // characterSpacing
        destObject.setCharacterSpacing(this.characterSpacing);
    }

    /**
     * Called for each nested object entry while reading XML; the object is built from the
     * attributes whatever the name is, but only a FontColor entry is stored, and a null result
     * leaves the current value.
     */
    public Object createMember(String name, Attributes attributes,
                               XMLSerializationContext context, Map map,
                               boolean[] flags)
    {
        Object object = ClassFactory.createObject(attributes, context, flags);
        if (name.equals("FontColor"))
        {
            if (object != null)
            {
                this.fontColor = (IFontColor) object;
            }
        }
        return object;
    }

    public void endElement(String string, Map map)
    {
    }

    /**
     * Starts with the invalid kind, no font color and zero spacing; the mixin is created with this
     * element as its owner.
     */
    public ParagraphElement()
    {
        this.fontColor = null;
        this.kind = ParagraphElementKind.invalid; //0

        this.characterSpacing = 0;

        this.controllableMixin = new ControllableMixin(this);
    }

    /**
     * Creates a default font color on the first call, so the result is not null and a plain read
     * can change this object's state; the new object is attached to this element's controller
     * through propagateController.
     */
    public IFontColor getFontColor()
    {
        if (fontColor == null)
        {
            fontColor = (new FontColor());
            IFont font = this.fontColor.getIFont();

            font.setBold(false);
            font.setWeight(700);
            float size = (float) 10.0;
            font.setSize(size);

            controllableMixin.propagateController(fontColor);
        }
        return fontColor;
    }

    public ParagraphElementKind getKind()
    {
        return kind;
    }

    /**
     * Compares kind values, font colors and, for paragraph elements, character spacing.
     */
    public boolean hasContent(Object object)
    {
        if (object == null)
        {
            return false;
        }
        if (object instanceof IParagraphElement == false)
        {
            return false;
        }

        IParagraphElement other = (IParagraphElement) object;

        // Kinds are compared by their int codes, so the text kind (code 2) matches only another
        // text kind.
        if (this.kind.value() != other.getKind().value())
        {
            return false;
        }

        // Spacing is only checked when the other object is a ParagraphElement; other
        // IParagraphElement implementations skip this test.
        if (other instanceof ParagraphElement
                && this.characterSpacing != ((ParagraphElement) other).getCharacterSpacing())
        {
            return false;
        }

        // Both sides are read through getFontColor, so a missing font color compares as the
        // default one, and the comparison may create that default on either object.
        if (!CloneUtil.hasContent(this.getFontColor(),
                other.getFontColor()))
        {
            return false;
        }

        return true;
    }

    /**
     * Receives simple text values by element name and ignores names it does not know; a Kind
     * string that from_string does not accept throws IndexOutOfBoundsException.
     */
    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        if (name.equals("Kind"))
        {
            this.kind = ParagraphElementKind.from_string(value);
        }
        else if (name.equals("CharacterSpacing"))
        {
            this.characterSpacing = XMLConverter.getInt(value);
        }
    }

    /**
     * Top-level form: writes a fixed root element whose header attributes come from the runtime
     * class name, then the shared contents.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        String name = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("PriteRio.ParagraphElement",
                XMLSerializationHelper.getHeaderAttributes(name));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ParagraphElement");
    }


    /**
     * Nested form, used when this element is written as a member of another object under the given
     * key.
     */
    public void save(XMLWriter writer, String key, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartObjectElement(key, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(key);
    }


    public void saveContents(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        // Writes the raw fontColor field, which may be null if getFontColor was never called.
        writer.writeEnumElement("Kind", this.kind, null);
        writer.writeObjectElement( (IXMLSerializable) this.fontColor, "FontColor",
                context);
        writer.writeIntElement("CharacterSpacing", this.characterSpacing, null);
    }

    public void setFontColor(final IFontColor fontColor)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                ParagraphElement.this.fontColor = fontColor;
            }
        });
    }

    /**
     * A null kind is rejected before the mixin sees any change, so the kind field stays non-null.
     */
    public void setKind(final ParagraphElementKind kind)
    {
        if (kind == null)
        {
            throw new IllegalArgumentException();
        }
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                ParagraphElement.this.kind = kind;
            }
        });
    }

    public void startElement(String string, Map map, Attributes attributes)
    {
    }

    public ControllableMixin getControllableMixin()
    {
        return controllableMixin;
    }

    /**
     * With assertions enabled this throws AssertionError, because isDirectlyControllable returns
     * false; without assertions it does nothing.
     */
    public void doControllerModification(Object controller)
    {
        assert isDirectlyControllable();
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }

    /**
     * Lets a visitor inspect and replace the font color; the field takes whatever visit returns,
     * without going through the mixin.
     */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        this.fontColor = visitor.visit(this.fontColor, true);
    }

    public int getCharacterSpacing()
    {
        return this.characterSpacing;
    }

    /**
     * There is no range check, so negative values are stored and saved as given.
     */
    public void setCharacterSpacing(final int _characterSpacing)
    {
		controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
	            ParagraphElement.this.characterSpacing = _characterSpacing;
			}
		});
    }
}
