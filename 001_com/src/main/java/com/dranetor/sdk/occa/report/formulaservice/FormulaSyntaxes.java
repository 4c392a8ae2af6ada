/*
 * Holds an ordered list of formula syntax values and moves it to and from XML. saveContents writes
 * each entry as an enum element tagged Syntax. On loading, a Syntax entry is appended either from
 * its text through readElement or as an object built by the class factory in createMember. The
 * copy constructor fills the new list through rhs.copyTo with a deep copy.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.data.FormulaSyntax;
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
 * This class is used to hold a list of formula syntaxes
 **/

public class FormulaSyntaxes extends ReportSDKVector<FormulaSyntax> implements IClone, IXMLSerializable
{
    public FormulaSyntaxes(FormulaSyntaxes rhs)
    {
        // A null rhs throws NullPointerException here.
        rhs.copyTo(this,true);
    }

    public FormulaSyntaxes(){}

    public FormulaSyntax getSyntax(int index)
    {
        return get(index);
    }
    
    //Interface methods from IXMLSerializable for the FormulaSyntaxes Class
    public void readElement(String elem, String value, Attributes attributes, Map mapVisitedReferences)
    {
        // Each Syntax text element appends one entry, so repeated Syntax elements keep their
        // document order; other tags are ignored.
        if(elem.equals("Syntax"))
        {
            this.add(FormulaSyntax.from_string(value));
        }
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
        if(elem.equals("Syntax"))
        {
            // A null factory result adds nothing, but the object is returned for every tag.
            if(obj != null)
                add((FormulaSyntax)obj);
        }
        return obj;
    }

    public void saveContents(XMLWriter writer,XMLSerializationContext ctx) throws IOException
    {
        int size = this.size();
        for(int i = 0; i < size; i++)
        {
            // One element is written per entry, in list order; an empty list writes no Syntax
            // elements.
            writer.writeEnumElement("Syntax", this.get(i), null);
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
