/*
 * A report object of kind olapGrid that adds no fields of its own. Copying, comparison, XML
 * writing and XML reading all defer to ReportObject; this class fixes the kind, checks the type of
 * the object it copies to or compares with, and chooses its own top-level element name. Both
 * constructors set the kind before anything else.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class OlapGridObject extends ReportObject implements IOlapGridObject, IClone
{
    public OlapGridObject() {
        this.setKind(ReportObjectKind.olapGrid);
    }

    /**
     * Sets the kind, then lets the source copy its state in with deep copying on.
     */
    public OlapGridObject(final IOlapGridObject iOlapGridObject) {
        this.setKind(ReportObjectKind.olapGrid);
        iOlapGridObject.copyTo(this, true);
    }

    public Object clone(final boolean b) {
        final OlapGridObject olapGridObject = new OlapGridObject();
        this.copyTo(olapGridObject, b);
        return olapGridObject;
    }

    /**
     * The base copy runs before the type check, so by the time ClassCastException is thrown for a
     * target that is not an IOlapGridObject, that copy has already been applied.
     */
    @Override
    public void copyTo(final Object o, final boolean b) {
        super.copyTo(o, b);
        if (!(o instanceof IOlapGridObject)) {
            throw new ClassCastException();
        }
    }

    /**
     * Writes a top-level element named for this class, with header attributes taken from the
     * runtime class name.
     */
    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.OlapGridObject", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.OlapGridObject");
    }

    @Override
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }

    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        super.saveContents(xmlWriter, xmlSerializationContext);
    }

    /**
     * True only when o is an IOlapGridObject and the ReportObject comparison passes; null or
     * another type gives false.
     */
    @Override
    public boolean hasContent(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IOlapGridObject)) {
            return false;
        }
        return super.hasContent((IOlapGridObject)o);
    }

    @Override
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
        super.readElement(s, s2, attributes, map);
    }

    @Override
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        return super.createMember(s, attributes, xmlSerializationContext, map, array);
    }

    /**
     * These empty overrides replace ReportObject's versions, so no work is done when an element
     * starts or ends.
     */
    @Override
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }

    @Override
    public void endElement(final String s, final Map map) {
    }
}
