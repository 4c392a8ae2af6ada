/*
 * Keeps an ordered list of report part IDs and writes it as repeated ReportPartID elements.
 * Inserts go through the overridden add methods, which reject null and anything that is not an
 * IReportPartID. On reading, createMember lets ClassFactory build each child and keeps it only
 * when the element is named ReportPartID. Lookups work by index or by exact name, and
 * completeDataContext stamps one data context onto every entry.
 */
package com.jalrolor.sdk.occa.report.definition;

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

public class ReportPartIDs extends ReportSDKVector implements IClone, IXMLSerializable {

    /**
     * Copies through the source's copyTo with deep copy requested; a null source throws
     * NullPointerException.
     */
    public ReportPartIDs(ReportPartIDs reportpartids) {
        reportpartids.copyTo(this, true);
    }

    public ReportPartIDs() {};

    /**
     * Each entry is cast to the concrete ReportPartID here, so an entry of another IReportPartID
     * type throws ClassCastException; an empty list is left as it is.
     */
    public void completeDataContext(String s) {
        for (int i = 0; i < size(); i++) {
            ReportPartID reportpartid = (ReportPartID) super.get(i);
            reportpartid.setDataContext(s);
        }
    }

    @Override
    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[]) {
        // The object is built before the element name is checked, so it is returned to the
        // serializer for any name, but only ReportPartID children join the list.
        Object obj = ClassFactory.createObject(attributes, xmlserializationcontext, aflag);
        if (s.equals("ReportPartID")) {
            if (obj != null)
                add(obj);
        }
        return obj;
    }

    @Override
    public void endElement(String s, Map map) {};

    public IReportPartID getReportPartID(int i) {
        return (IReportPartID) super.get(i);
    }

    public ReportPartID getReportPartID(String s) {
        // Same lookup with no data context.
        return getReportPartID(s, null);
    }

    // Only the name is matched; the data context argument has no effect on the lookup.
    public ReportPartID getReportPartID(String s, String s1) {
        // A null name is treated as empty, so it finds only an entry whose name is the empty
        // string, such as a freshly built ReportPartID. With entries "A" and "B", looking up "B"
        // returns the second one, and the first match wins if names repeat.
        if (s == null)
            s = "";
        if (s1 == null) {
            String s2 = "";
        }
        int i = size();
        for (int j = 0; j < i; j++) {
            ReportPartID reportpartid = (ReportPartID) super.get(j);
            if (s.compareTo(reportpartid.getName()) == 0)
                return reportpartid;
        }
        // A name that is not found is reported as IndexOutOfBoundsException, never as null.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void readElement(String s, String s1, Attributes attributes, Map map) {}

    @Override
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeStartElement("PriteRio.ReportPartIDs", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.ReportPartIDs");
    }

    @Override
    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    @Override
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        // Each entry is cast to IXMLSerializable before saving, which add does not check, and each
        // is written as a nested ReportPartID element.
        int i = size();
        for (int j = 0; j < i; j++) {
            IReportPartID ireportpartid = getReportPartID(j);
            ((IXMLSerializable) ireportpartid).save(xmlwriter, "ReportPartID", xmlserializationcontext);
        }
    }

    @Override
    public void startElement(String s, Map map, Attributes attributes) {};

    @Override
    public boolean add(Object obj) {
        // Same checks as the indexed add: null gives NullPointerException and a non-IReportPartID
        // gives ClassCastException.
        if (obj == null)
            throw new NullPointerException();
        if (!(obj instanceof IReportPartID))
            throw new ClassCastException();
        return super.add(obj);
    }

    @Override
    public void add(int i, Object obj) {
        if (obj == null)
            throw new NullPointerException();
        if (!(obj instanceof IReportPartID))
            throw new ClassCastException();
        else
            super.add(i, obj);
    }

}
