/*
 * Holds a report's groups as an ordered vector that accepts only IGroup items. The two add
 * overloads enforce that check. createMember adds each Group element read from XML through add,
 * and saveContents writes every item back as a Group element in order, so saving and reloading
 * keeps the sequence.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Groups extends ReportSDKVector implements IClone, IXMLSerializable
{
    public Groups(final Groups groups) {
        groups.copyTo(this, true);
    }
    
    public Groups() {
    }
    
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        final Object object = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        // Only Group children are added; the created object is returned for any element name.
        if (s.equals("Group") && object != null) {
            this.add(object);
        }
        return object;
    }
    
    public void endElement(final String s, final Map map) {
    }
    
    public IGroup getGroup(final int n) {
        // The cast holds for items added through the add overloads below.
        return (IGroup)this.get(n);
    }
    
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
    }
    
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.Groups", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.Groups");
    }
    
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        final int size = this.size();
        for (int i = 0; i < size; ++i) {
            ((IXMLSerializable)this.getGroup(i)).save(xmlWriter, "Group", xmlSerializationContext);
        }
    }
    
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    public boolean add(final Object o) {
        // Null throws NullPointerException and a non-IGroup throws ClassCastException, both before
        // the vector changes.
        if (o == null) {
            throw new NullPointerException();
        }
        if (!(o instanceof IGroup)) {
            throw new ClassCastException();
        }
        return super.add(o);
    }
    
    public void add(final int n, final Object o) {
        // Same checks as add(Object), for inserts at a given index.
        if (o == null) {
            throw new NullPointerException();
        }
        if (!(o instanceof IGroup)) {
            throw new ClassCastException();
        }
        super.add(n, o);
    }
}
