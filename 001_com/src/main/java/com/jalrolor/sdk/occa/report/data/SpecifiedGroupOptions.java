/*
 * Group options in which groups are defined by a set of filters, together with a name and a
 * handling mode for values that match none of those filters. Fields pass between instances through
 * copyTo and are compared through hasContent. XML is read element by element through readElement
 * and createMember and written back through saveContents, with the GroupOptions part handled
 * first. The filter set is created lazily and stays null until the getter or XML reading supplies
 * one.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SpecifiedGroupOptions extends GroupOptions
    implements ISpecifiedGroupOptions, IClone
{

    /**
     * Creates a SpecifiedGroupOptions object based on a SpecifiedGroupOptions object.
     */
    public SpecifiedGroupOptions(final ISpecifiedGroupOptions specifiedGroupOptions)
    {
        // The source copies its fields into this new object with deep set to true, so its filters
        // are cloned rather than shared.
        specifiedGroupOptions.copyTo(this, true);
    }
    /**
     * Creates a SpecifiedGroupOptions object with default values.
     */
    public SpecifiedGroupOptions()
    {
    }

    public Object clone(final boolean deep)
    {
        SpecifiedGroupOptions clone =
            new SpecifiedGroupOptions();
        // Builds a default instance and overwrites its fields through copyTo. With deep set to
        // false, the copy shares this object's Filters instance.
        this.copyTo(clone, deep);
        return clone;
    }

    public void copyTo(final Object copy, final boolean deep)
    {
        super.copyTo(copy, deep);
        // The base fields have already been copied when this check throws.
        if (!(copy instanceof ISpecifiedGroupOptions))
        {
            throw new ClassCastException();
        }
        ISpecifiedGroupOptions other = (ISpecifiedGroupOptions) copy;
        other.setUnspecifiedValuesName(this.unspecifiedValuesName);
        // The type goes through the target's setter, which turns null into mergeValues.
        other.setUnspecifiedValuesType(this.unspecifiedValuesType);
        // Filters are cloned only for a deep copy of a non-null set. Otherwise the target gets the
        // same reference, or null when this object has no filters yet.
        if (this.specifiedValueFilters != null && deep)
        {
            other.setSpecifiedValueFilters(
                (Filters) this.specifiedValueFilters.clone(deep));
        }
        else
        {
            other.setSpecifiedValueFilters(this.specifiedValueFilters);
        }
    }

    public Object createMember(
        final String memberName,
        final Attributes attributes,
        final XMLSerializationContext context,
        final Map parentClassData,
        final boolean[] reuseObject)
    {
        Object returnValue = null;
        // The factory builds the child object from the element's attributes. Only a member named
        // SpecifiedValueFilters is kept as the filter set, and a non-Filters object under that
        // name would fail the cast. The object is returned for every member name, so the caller
        // still receives it.
        returnValue =
            ClassFactory.createObject(attributes, context, reuseObject);
        if (memberName.equals("SpecifiedValueFilters") && returnValue != null)
        {
            this.specifiedValueFilters = (Filters) returnValue;
        }
        return returnValue;
    }

    public void endElement(final String elementName, final Map context)
    {
    }

    public Filters getSpecifiedValueFilters()
    {
        // Creates an empty set on first access, so callers never get null and later calls return
        // the same object.
        if (this.specifiedValueFilters == null)
        {
            this.specifiedValueFilters = new Filters();
        }
        return this.specifiedValueFilters;
    }

    public String getUnspecifiedValuesName()
    {
        return this.unspecifiedValuesName;
    }

    public UnspecifiedValuesType getUnspecifiedValuesType()
    {
        return this.unspecifiedValuesType;
    }

    /**
     * Returns information about whether or not there is any content in this object.
     */
    public boolean hasContent(final Object obj)
    {
        // null contains nothing
        if (obj == null)
            return false;
        // compatible class?
        else if (!(obj instanceof ISpecifiedGroupOptions))
        {
            return false;
        }
        // The method checks that obj matches this object: the same base options, the same type
        // compared by reference, names equal as judged by CloneUtil.equalStrings, and matching
        // filters. Both filter sets are read through their getters, so this object, and an other
        // of this class, end up with a new empty set if they had none.
        ISpecifiedGroupOptions other = (ISpecifiedGroupOptions) obj;
        // super has content?
        if (!(super.hasContent(other)))
        {
            return false;
        }
        // equal UnspecifiedValuesType?
        else if (this.unspecifiedValuesType != other.getUnspecifiedValuesType())
        {
            return false;
        }
        // equal UnspecifiedValuesName?
        else if (
            !(
                CloneUtil.equalStrings(
                    this.unspecifiedValuesName,
                    other.getUnspecifiedValuesName())))
        {
            return false;
        }
        // equal SpecifiedValueFilters?
        else if (
            !(
                CloneUtil.hasContent(
                    getSpecifiedValueFilters(),
                    other.getSpecifiedValueFilters())))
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
        super.readElement(elementName, elementValue, attributes, context);
        if (elementName.equals("UnspecifiedValuesName"))
        {
            this.unspecifiedValuesName = elementValue;
        }
        else if (elementName.equals("UnspecifiedValuesType"))
        {
            this.unspecifiedValuesType =
                UnspecifiedValuesType.from_string(elementValue);
        }
    }

    public void save(final XMLWriter writer, final XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement(
            "PriteRio.SpecifiedGroupOptions",
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.SpecifiedGroupOptions");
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
        w.writeTextElement("UnspecifiedValuesName", this.unspecifiedValuesName, null);
        w.writeEnumElement("UnspecifiedValuesType", this.unspecifiedValuesType, null);
        // Writes the field itself rather than calling the getter, so saving does not create an
        // empty filter set where none existed.
        w.writeObjectElement(this.specifiedValueFilters, "SpecifiedValueFilters", c);
    }

    public void setSpecifiedValueFilters(final Filters value)
    {
        // Stores the given reference as it is, null included; a later call to the getter replaces
        // null with a new empty set.
        this.specifiedValueFilters = value;
    }

    public void setUnspecifiedValuesName(final String value)
    {
        this.unspecifiedValuesName = value;
    }

    public void setUnspecifiedValuesType(final UnspecifiedValuesType value)
    {
        if (value == null)
        {
            // Null falls back to mergeValues, the same value the field starts with, so this setter
            // never leaves the type null.
            this.unspecifiedValuesType = UnspecifiedValuesType.mergeValues;
        }
        else
        {
            this.unspecifiedValuesType = value;
        }
    }

    public void startElement(
        final String elementName,
        final Map context,
        final Attributes attributes)
    {
    }

    /**
     * current value of the UnspecifiedValuesName option
     */
    private String unspecifiedValuesName = null;

    /**
     * current value of the UnspecifiedValuesType option
     */
    private UnspecifiedValuesType unspecifiedValuesType =
        UnspecifiedValuesType.mergeValues;

    /**
     * current list of filters to create a group
     */
    private Filters specifiedValueFilters = null;

}
