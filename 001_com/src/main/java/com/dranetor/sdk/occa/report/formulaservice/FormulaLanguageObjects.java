/*
 * Holds an ordered list of formula language objects and moves it to and from XML. On saving,
 * saveContents writes every element as a child tagged FormulaLanguageObject. On loading,
 * createMember rebuilds each such child through the class factory and appends it, so the list
 * keeps the order in which the children appear. readElement ignores text values, since the list
 * carries no scalar fields of its own.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/** 
 *
 * This class is used to hold a list of formula language objects
 **/

public class FormulaLanguageObjects extends ReportSDKVector<IFormulaLanguageObject> implements IClone, IXMLSerializable
{
    // constructors

    public FormulaLanguageObjects(FormulaLanguageObjects value) { value.copyTo(this,true); }

    public FormulaLanguageObjects() {}

    /**
     * Delegates to the vector's get, so index 0 is the first object appended while loading.
     */
    public IFormulaLanguageObject getFormulaLanguageObject(int nIndex) {
        return this.get(nIndex);
    }

    //Interface methods from IXMLSerializable for the FormulaLanguageObjects Class
    public void readElement(String elem, String value, Attributes attributes, Map mapVisitedReferences)
    {
    }

    public void startElement(String elem, Map mapVisitedReferences, Attributes attributes)
    {
    }

    public void endElement(String elem, Map mapVisitedReferences)
    {
    }

    public Object createMember(String elem, Attributes attributes, XMLSerializationContext ctx, Map mapVisitedReferences, boolean[] b)
    {
        Object obj = com.dranetor.xml.serialization.ClassFactory.createObject(attributes, ctx, b);
        // The factory object is returned to the caller for any tag, but it joins the list only
        // when it is non-null and its tag is FormulaLanguageObject.
        if(elem.equals("FormulaLanguageObject"))
        {
            if(obj != null)
                this.add((IFormulaLanguageObject)obj);

        }
        return obj;
    }

    public void saveContents(XMLWriter writer,XMLSerializationContext ctx) throws IOException
    {
        int size = this.size();
        for(int i = 0; i < size; i++)
        {
            // Every element must implement IXMLSerializable, or this cast throws
            // ClassCastException; an empty list writes no children at all.
            writer.writeObjectElement((IXMLSerializable)this.get(i), "FormulaLanguageObject", ctx);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        String key = XMLConverter.getXMLFromClassName(this.getClass().getName());
        java.util.Properties atts = com.dranetor.client.helper.XMLSerializationHelper.getHeaderAttributes(key);
        writer.writeStartElement(key, atts);
        saveContents(writer, ctx);
        writer.writeEndElement(key);
    }

    public void save(XMLWriter writer, String elem, XMLSerializationContext ctx) throws IOException
    {
        writer.writeStartObjectElement(elem, "2", this, ctx);
        saveContents(writer,ctx);
        writer.writeEndElement(elem);
    }

}
