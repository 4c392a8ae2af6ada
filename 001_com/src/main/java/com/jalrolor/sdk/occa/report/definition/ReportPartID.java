/*
 * Holds a report part's name and data context as two strings and moves them through copying,
 * comparison and XML. Cloning and the constructor that takes the interface both go through copyTo,
 * which writes both strings onto any IReportPartID. hasContent compares the same two strings. Both
 * save overloads wrap saveContents, which writes a Name and a DataContext element, and reading
 * relies on the serializer calling readElement once for each child element with its text.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportPartID implements IReportPartID, IClone, IXMLSerializable {

    /**
     * Delegates to the source's copyTo with the flag set to true, so a null source fails there
     * with NullPointerException.
     */
    public ReportPartID(IReportPartID ireportpartid) {
        ireportpartid.copyTo(this, true);
    }

    public ReportPartID() {
    }

    /**
     * Unlike the interface constructor, this one reads the two getters directly and rejects null
     * explicitly.
     */
    public ReportPartID(ReportPartID reportpartid) {
        if (reportpartid != null) {
            name = reportpartid.getName();
            dataContext = reportpartid.getDataContext();
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public Object clone(boolean flag) {
        // The flag is passed through, but copyTo copies the two string references either way.
        ReportPartID reportpartid = new ReportPartID();
        copyTo(reportpartid, flag);
        return reportpartid;
    }

    @Override
    public void copyTo(Object obj, boolean flag) {
        if (obj == null)
            throw new NullPointerException();
        // Any IReportPartID implementation is accepted as a target, not only this class.
        if (!(obj instanceof IReportPartID))
            throw new ClassCastException();
        IReportPartID ireportpartid = (IReportPartID) obj;
        ireportpartid.setName(name);
        ireportpartid.setDataContext(dataContext);
    }

    @Override
    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[]) {
        // This type has no nested objects, so no child element ever yields a member.
        return null;
    }

    @Override
    public void endElement(String s, Map map) {};

    @Override
    public String getDataContext() {
        return dataContext;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasContent(Object obj) {
        // True only when both name and data context match under CloneUtil.equalStrings; a null or
        // foreign-type argument gives false, not an exception.
        if (obj == null)
            return false;
        if (!(obj instanceof IReportPartID))
            return false;
        IReportPartID ireportpartid = (IReportPartID) obj;
        if (!CloneUtil.equalStrings(name, ireportpartid.getName()))

            return false;
        if (!CloneUtil.equalStrings(dataContext, ireportpartid.getDataContext()))
            return false;
        return true;
    }

    @Override
    public void readElement(String s, String s1, Attributes attributes, Map map) {
        // Element names are matched case-sensitively; any other element is ignored and leaves both
        // fields unchanged.
        if (s.equals("Name"))
            name = s1;
        else if (s.equals("DataContext"))
            dataContext = s1;
    }

    @Override
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        // Top-level form: a fixed root element whose header attributes come from the runtime class
        // name, so a subclass writes its own type there.
        xmlwriter.writeStartElement("PriteRio.ReportPartID", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.ReportPartID");
    }

    @Override
    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException {
        // Nested form: the caller chooses the element name, as ReportPartIDs does with
        // "ReportPartID".
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    @Override
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        xmlwriter.writeTextElement("Name", name, null);
        xmlwriter.writeTextElement("DataContext", dataContext, null);
    }

    @Override
    public void setDataContext(String s) {
        dataContext = s;
    }

    @Override
    public void setName(String s) {
        name = s;
    }

    @Override
    public void startElement(String s, Map map, Attributes attributes) {};

    /**
     * Both fields start as empty strings rather than null, so the getters on a new instance return
     * empty text.
     */
    private String name = new String();
    private String dataContext = new String();
}
