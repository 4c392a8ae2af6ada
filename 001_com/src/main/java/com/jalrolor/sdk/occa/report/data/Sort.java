/*
 * Pairs a field with a sort direction and supports copying, content comparison, and reading and
 * writing XML. Direction starts as ascending, and setDirection turns null back into ascending; the
 * sort field may be null. copyTo writes into any ISort, not only Sort, and the copy constructor
 * and clone both use it. On reading, the field comes from createMember and the direction from
 * readElement, matching the element names that saveContents writes.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Sort implements ISort, IClone, IXMLSerializable
{
    private IField       sortField        = null;
    private SortDirection direction       = SortDirection.ascendingOrder;

    /**
     * Deep copies the given sort into this new instance through the source's copyTo.
     */
    public Sort(ISort sort)
    {
        sort.copyTo(this, true);
    }

    public Sort()
    {
    }

    /**
     * Copies into a fresh instance, so a null sort field stays null and the direction starts from
     * ascending.
     */
    public Object clone(boolean deepcopy)
    {
        Sort newsort = new Sort();
        this.copyTo(newsort, deepcopy);
        return newsort;
    }

    /**
     * Rejects a null target with NullPointerException and a non-ISort target with
     * ClassCastException before writing anything. The direction goes through the target's setter,
     * then the field is cloned for a deep copy or shared otherwise; a null field is passed on as
     * null either way.
     */
    public void copyTo(Object newobject, boolean deepcopy)
    {
        if (newobject == null)
        {
            throw new NullPointerException();
        }
        if (!(newobject instanceof ISort))
        {
            throw new ClassCastException();
        }
        ISort copysort = (ISort) newobject;
        copysort.setDirection(this.direction);
        if ((this.sortField != null) && deepcopy)
        {
            copysort.setSortField((IField) this.sortField.clone(deepcopy));
        }
        else
        {
            copysort.setSortField(this.sortField);
        }
    }

    /**
     * Assigns the created object only for SortField and returns it for the caller to populate;
     * other elements leave the sort unchanged.
     */
    public Object createMember(String element, Attributes attribs, XMLSerializationContext context, Map idReference, boolean[] newObj)
    {
        Object newobject = ClassFactory.createObject(attribs, context, newObj);
        if (element.equals("SortField") && newobject != null)
        {
            this.sortField = (IField) newobject;
        }
        return newobject;
    }

    public void endElement(String element, Map idReference)
    {
    }

    public SortDirection getDirection()
    {
        return this.direction;
    }

    public IField getSortField()
    {
        return this.sortField;
    }

    /**
     * True only for a non-null ISort whose field has the same content by CloneUtil.hasContent and
     * whose direction is the same instance.
     */
    public boolean hasContent(Object fromobject)
    {
        if (fromobject == null)
        {
            return false;
        }
        if ((fromobject instanceof ISort) == false)
        {
            return false;
        }
        ISort tocompare = (ISort) fromobject;
        if (!CloneUtil.hasContent((Object) this.sortField, (Object) tocompare.getSortField()))
        {
            return false;
        }
        if (this.direction != tocompare.getDirection())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Reads only the direction as text; SortField arrives as a nested object through createMember.
     */
    public void readElement(String element, String data, Attributes attribs, Map idReference)
    {
        if (element.equals("Direction"))
        {
            this.direction = SortDirection.from_string(data);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        String version = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("PriteRio.Sort", XMLSerializationHelper.getHeaderAttributes(version));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.Sort");
    }

    public void save(XMLWriter writer, String objectname, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(objectname, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(objectname);
    }

    /**
     * The element names here must match those checked in createMember and readElement for a saved
     * sort to read back.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeObjectElement((IXMLSerializable) this.sortField, "SortField", context);
        writer.writeEnumElement("Direction", this.direction, null);
    }

    /**
     * Null falls back to ascending, the value the field starts with, so this setter never stores
     * null.
     */
    public void setDirection(SortDirection val)
    {
        if (val == null)
        {
            this.direction = SortDirection.ascendingOrder;
        }
        else
        {
            this.direction = val;
        }
    }

    public void setSortField(IField val)
    {
        this.sortField = val;
    }

    public void startElement(String element, Map idReference, Attributes attribs)
    {
    }
}
