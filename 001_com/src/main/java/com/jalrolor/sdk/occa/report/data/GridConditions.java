/*
 * Keeps an ordered list of grid conditions on top of ReportSDKVectorInternal, and both add paths
 * reject nulls and elements that aren't IGridCondition. Reading XML adds one element per
 * GridCondition child through createMember. Saving writes every element back as a GridCondition
 * child in list order, so the order survives a save and reload.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVectorInternal;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 *<p>Provides an interface used to access/manipulate the Grid Condition collection.
 */

public class GridConditions extends ReportSDKVectorInternal 
    implements IClone, IXMLSerializable
{

    /**
     * Fills this empty list through toCopy.copyTo with deep cloning requested.
     */
    public GridConditions(GridConditions toCopy)
    {
        toCopy.copyTo(this, true);
    }

    public GridConditions() {}

    public void endElement(String s, Map map) {}
    
    public void startElement(String s, Map map, Attributes attributes) {}
    
    public void readElement(String s, String s1, Attributes attributes,
                            Map map) {}
    
    public Object createMember(String name, Attributes attributes,
                               XMLSerializationContext xmlserializationcontext,
                               Map map, boolean[] aflag) {
        Object obj = ClassFactory.createObject(attributes,
                                               xmlserializationcontext, aflag);
        // Only GridCondition children are kept; any other name, or a null result from
        // ClassFactory, is returned without being added.
        if (name.equals("GridCondition")) {
            if (obj != null) {
                // Goes through add(Object) below, so an object that is not an IGridCondition
                // raises ClassCastException while reading.
                add(obj);
            }
        }
        return obj;
    }
    
    public void save(XMLWriter xmlwriter,
                     XMLSerializationContext xmlserializationcontext)
        throws IOException 
    {
        xmlwriter.writeStartElement(
                               "PriteRio.GridConditions",
                           XMLSerializationHelper.getHeaderAttributes(
                               XMLConverter.getXMLFromClassName(getClass()
                                       .getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.GridConditions");
    }

    public void save(XMLWriter xmlwriter, String s,
                     XMLSerializationContext xmlserializationcontext)
        throws IOException 
    {
        xmlwriter.writeStartObjectElement(s, "2", this,
                xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    public void saveContents(XMLWriter xmlwriter,
                             XMLSerializationContext xmlserializationcontext)
        throws IOException 
    {
        int i = size();
        // Each element is cast to IXMLSerializable and saved under the GridCondition name. The add
        // checks guarantee only IGridCondition, so an element that isn't IXMLSerializable fails
        // here with ClassCastException.
        for (int j = 0; j < i; j++) {
            ((IXMLSerializable) getCondition(j)).save(xmlwriter,
                                        "GridCondition",
                                        xmlserializationcontext);
        }
    }

    /**
     * Applies the same checks as add(Object), so inserting at an index can't bypass the type rule.
     * A null raises NullPointerException and a wrong type raises ClassCastException before the
     * list changes.
     */
    public void add(int i, Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        if (!(obj instanceof IGridCondition)) {
            throw new ClassCastException();
        }
        super.add(i, obj);
    }

    public boolean add(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        if (!(obj instanceof IGridCondition)) {
            throw new ClassCastException();
        }
        return super.add(obj);
    }

    /**
     *Returns the <CODE>IGridCondition</CODE> object at the specified position in this list.
     *@return The <CODE>IGridCondition</CODE> object at the specified position in this list
     *@param index - index of the object to return.
     *@see com.jalrolor.sdk.occa.report.data.IGridCondition
     */
    public IGridCondition getCondition(int index) {
        // For elements that entered through the two add overrides, this cast cannot fail.
        return (IGridCondition) get(index);
    }
}
