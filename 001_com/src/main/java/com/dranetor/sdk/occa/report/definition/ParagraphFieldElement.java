/*
 * Extends the paragraph element with a data source string and a field format that is created
 * lazily. Both are added to copying, comparison, XML reading and XML writing after the base class
 * has dealt with kind, font color and spacing. getFieldKind works out the field kind from the data
 * source through FieldHelper instead of storing it. Setters pass changes to the inherited mixin as
 * IChange objects, while the XML callbacks and enumerateMembers write fields directly.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParagraphFieldElement extends ParagraphElement
        implements IParagraphFieldElement, IClone
{
    /**
     * Null until set; it is saved as a text entry and read by getFieldKind.
     */
    private String dataSource;
    /**
     * Null until getFieldFormat creates a default or something assigns one; saveContents writes
     * the raw field, which may be null.
     */
    private IFieldFormat fieldFormat;

    /**
     * Copy constructor: the implicit super() runs first and creates the mixin, then other
     * deep-copies itself into this element.
     */
    public ParagraphFieldElement(IParagraphFieldElement other)
    {
        other.copyTo(this, true);
    }

    public ParagraphFieldElement()
    {
        super();

        this.dataSource = null;
        this.fieldFormat = null;
    }

    /**
     * Overridden so that the copy keeps the field element type.
     */
    public Object clone(boolean deep)
    {
        ParagraphFieldElement copy = new ParagraphFieldElement();
        this.copyTo(copy, deep);
        return copy;
    }

    public void copyTo(Object dest, boolean deep)
    {
        // The base copy runs first and rejects null or non-paragraph destinations; a plain
        // ParagraphElement destination gets its base fields copied before the check below throws.
        super.copyTo(dest, deep);

        if (dest instanceof IParagraphFieldElement == false)
        {
            throw new ClassCastException();
        }

        IParagraphFieldElement destObject = (IParagraphFieldElement) dest;

        // dataSource
        destObject.setDataSource(this.dataSource);

        // fieldFormat
        if (this.fieldFormat != null && deep)
        {
            // On a deep copy, the destination's format is filled in place when CloneUtil allows
            // it, and getFieldFormat creates a default on dest if needed; otherwise a clone
            // replaces it.
            if (CloneUtil.canCopyTo(fieldFormat, destObject.getFieldFormat()))
            {
                this.fieldFormat.copyTo(destObject.getFieldFormat(), deep);
            }
            else
            {
                destObject.setFieldFormat((IFieldFormat) this.fieldFormat.clone(deep));
            }
        }
        else
        {
            // A shallow copy, or a null format here, passes the reference through setFieldFormat,
            // so a null source format clears the destination's format.
            destObject.setFieldFormat(this.fieldFormat);
        }
    }

    public Object createMember(String name, Attributes attributes,
                               XMLSerializationContext context, Map map,
                               boolean[] flags)
    {
        Object member = null;
        // Only FieldFormat entries are handled here; every other name, including FontColor, goes
        // to the base createMember.
        if (name.equals("FieldFormat"))
        {
            Object created = ClassFactory.createObject(attributes, context, flags);
            if (created != null)
            {
                this.fieldFormat = (IFieldFormat) created;
            }
            return created;
        }
        else
        {
            return super.createMember(name, attributes, context, map, flags);
        }
    }

    public void endElement(String string, Map map)
    {
    }

    public String getDataSource()
    {
        return this.dataSource;
    }

    public IFieldFormat getFieldFormat()
    {
        // Creates a default format on the first read and attaches it to the controller, so the
        // result is not null.
        if (fieldFormat == null)
        {
            fieldFormat = (new FieldFormat());
            controllableMixin.propagateController(this.fieldFormat);
        }
        return fieldFormat;
    }

    public boolean hasContent(Object object)
    {
        if (object == null)
        {
            return false;
        }
        if (object instanceof IParagraphFieldElement == false)
        {
            return false;
        }

        IParagraphFieldElement other = (IParagraphFieldElement) object;

        // The base check compares kind, spacing and font color; the field-specific checks run only
        // if it passes.
        if (!super.hasContent(other))
        {
            return false;
        }

        if (!CloneUtil.equalStrings(this.dataSource,
                other.getDataSource()))
        {
            return false;
        }
        // Both formats are read through getFieldFormat, so a missing format compares as a default
        // one and the call may create it.
        if (!CloneUtil.hasContent(this.getFieldFormat(),
                other.getFieldFormat()))
        {
            return false;
        }
        return true;
    }

    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        // The base parses Kind and CharacterSpacing; DataSource is the only value added here.
        super.readElement(name, value, attributes, map);
        if (name.equals("DataSource"))
        {
            this.dataSource = value;
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        String name = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("PriteRio.ParagraphFieldElement",
                XMLSerializationHelper.getHeaderAttributes(name));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ParagraphFieldElement");
    }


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
        // Base entries are written first, then DataSource and FieldFormat.
        super.saveContents(writer, context);
        writer.writeTextElement("DataSource", this.dataSource, null);
        writer.writeObjectElement( (IXMLSerializable) this.fieldFormat, "FieldFormat",
                context);
    }

    public void setDataSource(final String dataSource)
    {
        controllableMixin.makeChange(new IChange()
                {
                    public void run()
                    {
                        ParagraphFieldElement.this.dataSource = dataSource;
                    }
                });
    }

    public void setFieldFormat(final IFieldFormat fieldFormat)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                ParagraphFieldElement.this.fieldFormat = fieldFormat;
            }
        });
    }

    public void startElement(String name, Map map)
    {
    }

    /**
     * Worked out from the data source on every call with nothing cached, so changing the data
     * source changes the result.
     */
    public FieldKind getFieldKind()
    {
        return FieldHelper.guessFieldTypeByFormulaForm(dataSource);
    }

    /**
     * Visits the font color through the base first, then the field format, and replaces each with
     * the visitor's return value.
     */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        super.enumerateMembers(visitor);
        this.fieldFormat = visitor.visit(this.fieldFormat, true);
    }
}
