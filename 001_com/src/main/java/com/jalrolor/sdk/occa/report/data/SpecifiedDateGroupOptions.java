/*
 * Group options that add a date period to the specified-value grouping settings inherited from
 * SpecifiedGroupOptions. Copying, comparing, reading XML and writing XML each run the base class
 * step first and then handle the one extra dateCondition field, which starts as daily.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SpecifiedDateGroupOptions extends SpecifiedGroupOptions
    implements ISpecifiedGroupOptions, IDateGroupOptions, IClone
{

    /**
     * Creates a DateGroupOptions object based on a SpecifiedGroupOptions object.
     */
    public SpecifiedDateGroupOptions(final ISpecifiedGroupOptions specifiedGroupOptions)
    {
        // Field initializers have already set dateCondition to daily by the time this runs. A
        // plain SpecifiedGroupOptions source therefore leaves it daily, while a date-aware source
        // overwrites it through its own copyTo.
        specifiedGroupOptions.copyTo(this, true);
    }
    /**
     * Creates a DateGroupOptions object with default values.
     */
    public SpecifiedDateGroupOptions()
    {
    }

    /**
     * Starts from a default instance and lets copyTo fill every field, including dateCondition.
     */
    public Object clone(final boolean deep)
    {
        SpecifiedDateGroupOptions clone =
            new SpecifiedDateGroupOptions();
        this.copyTo(clone, deep);
        return clone;
    }

    public void copyTo(final Object copy, final boolean deep)
    {
        // The base fields are copied before this type check, so a target that is only an
        // ISpecifiedGroupOptions receives them first and then gets the ClassCastException.
        super.copyTo(copy, deep);
        if (!(copy instanceof IDateGroupOptions))
        {
            throw new ClassCastException();
        }
        ((IDateGroupOptions) copy).setDateCondition(this.dateCondition);
    }

    public void endElement(final String elementName, final Map context)
    {
    }

    /**
     * Returns information about whether or not there is any content in this object.
     */
    public boolean hasContent(final Object obj)
    {
        // null contains nothing
        if (obj == null)
            return false;
        // super has content?
        if (!(super.hasContent(obj)))
        {
            return false;
        }
        // compatible class?
        else if (!(obj instanceof IDateGroupOptions))
        {
            return false;
        }
        // The method returns true only when obj passes the base comparison and holds the same date
        // condition, compared by reference with !=.
        IDateGroupOptions other = (IDateGroupOptions) obj;
        // equal date condition?
        if (this.dateCondition != other.getDateCondition())
        {
            return false;
        }
        return true;
    }

    public void readElement(
        final String elementName,
        final String elementValue,
        final Attributes attributes,
        final Map context)
    {
        // The base class handles its own elements first, and a DateCondition element then sets the
        // period from its text.
        super.readElement(elementName, elementValue, attributes, context);
        if (elementName.equals("DateCondition"))
        {
            this.dateCondition = DateCondition.from_string(elementValue);
        }
    }

    public void save(final XMLWriter writer, final XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement(
            "PriteRio.SpecifiedDateGroupOptions",
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName())));
        // Writes the base fields and then the DateCondition element, inside the wrapper element.
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.SpecifiedDateGroupOptions");
    }

    public void save(
        final XMLWriter writer,
        final String tagName,
        final XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tagName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    public void saveContents(
        final XMLWriter w,
        final XMLSerializationContext c)
        throws IOException
    {
        super.saveContents(w, c);
        // The date condition is written after all base content. The default value and the
        // null-rejecting setter give toString a non-null object here.
        w.writeTextElement(
            "DateCondition", this.dateCondition.toString(), null);
    }

    public void startElement(
        final String elementName,
        final Map context,
        final Attributes attributes)
    {
    }

    /**
     * The dateCondition of the IDateGroupOptions.
     */
    private DateCondition dateCondition = DateCondition.daily;

    /**
     * Returns the time period for grouping.
     */
    public DateCondition getDateCondition()
    {
        return this.dateCondition;
    }

    /**
     * Sets the time period for grouping.
     * <b>Note</b>: The <i>value</i> parameter must not be <code>null</code>, or an {@link IllegalArgumentException}
     *  will be thrown.
     * @see IllegalArgumentException
     */
    public void setDateCondition(final DateCondition value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException();
        }
        this.dateCondition = value;
    }

}
