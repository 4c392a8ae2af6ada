/*
 * Holds the options of a prompting request: an all flag, a flag for including on-demand
 * subreports, a report name and a nested report state. clone and the interface constructor both go
 * through copyTo, which writes into the destination only through IPromptingRequestInfo setters.
 * Writing passes through one of the two save forms into saveContents. Reading fills the simple
 * values in readElement and builds the nested state in createMember, while startElement and
 * endElement do nothing.
 */
package com.jalrolor.sdk.occa.report.reportsource;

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

public class PromptingRequestInfo implements IPromptingRequestInfo, IClone, IXMLSerializable {
    private boolean all = false;
    private boolean includeOndemandSubreport = false;
    /**
     * Null until it is set or read from a ReportName element.
     */
    private String reportName = null;
    /**
     * During reading, only createMember assigns this field; readElement never does.
     */
    private IReportStateInfo reportStateInfo = null;
    private static final String promptingRequestInfoTag = "PriteRio.PromptingRequestInfo";
    private static final String allTag = "All";
    private static final String includeOndemandSubreportTag = "IncludeOndemandSubreport";
    private static final String reportNameTag = "ReportName";
    private static final String reportStateInfoTag = "ReportStateInfo";

    /**
     * Deep-copies from any implementation by calling copyTo on the argument, so a null argument
     * throws NullPointerException.
     */
    public PromptingRequestInfo(final IPromptingRequestInfo that) {
        that.copyTo((Object)this, true);
    }
    
    public PromptingRequestInfo() {
    }
    
    @Override
    public Object clone(final boolean deep) {
        // A fresh default object receives the copy, so cloning a subclass instance through this
        // method yields a plain PromptingRequestInfo.
        final PromptingRequestInfo that = new PromptingRequestInfo();
        this.copyTo((Object)that, deep);
        return that;
    }
    
    /**
     * The all flag, the subreport flag, the report name and the report state are copied; with
     * deep set, a cloneable report state is cloned.
     */
    @Override
    public void copyTo(final Object that, final boolean deep) {
        if (that == null) {
            throw new NullPointerException();
        }
        // Both checks run before any setter, so a rejected destination is left unchanged.
        if (!(that instanceof IPromptingRequestInfo)) {
            throw new ClassCastException();
        }
        final IPromptingRequestInfo destObj = (IPromptingRequestInfo)that;
        destObj.setAll(this.all);
        destObj.setIncludeOndemandSubreport(this.includeOndemandSubreport);
        destObj.setReportName(this.reportName);
        // Without deep, or when the state does not implement IClone, the destination shares the
        // same state instance as this object.
        if (deep && this.reportStateInfo instanceof IClone) {
            destObj.setReportStateInfo((IReportStateInfo)((IClone)this.reportStateInfo).clone(deep));
        }
        else {
            destObj.setReportStateInfo(this.reportStateInfo);
        }
    }
    
    @Override
    public boolean getAll() {
        return this.all;
    }
    
    @Override
    public boolean getIncludeOndemandSubreport() {
        return this.includeOndemandSubreport;
    }
    
    @Override
    public String getReportName() {
        return this.reportName;
    }
    
    @Override
    public IReportStateInfo getReportStateInfo() {
        return this.reportStateInfo;
    }
    
    @Override
    public boolean hasContent(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IPromptingRequestInfo)) {
            return false;
        }
        final IPromptingRequestInfo val = (IPromptingRequestInfo)obj;
        // Only the two flags and the report name are compared. The report state is not consulted,
        // so two objects that differ only in state still return true.
        if (this.all != val.getAll()) {
            return false;
        }
        if (this.includeOndemandSubreport != val.getIncludeOndemandSubreport()) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.reportName, val.getReportName())) {
            return false;
        }
        return true;
    }
    
    @Override
    public void setAll(final boolean newValue) {
        this.all = newValue;
    }
    
    @Override
    public void setIncludeOndemandSubreport(final boolean newValue) {
        this.includeOndemandSubreport = newValue;
    }
    
    @Override
    public void setReportName(final String newValue) {
        this.reportName = newValue;
    }
    
    @Override
    public void setReportStateInfo(final IReportStateInfo newValue) {
        this.reportStateInfo = newValue;
    }
    
    @Override
    public Object createMember(final String localName, final Attributes attrs, final XMLSerializationContext context, final Map nsmap, final boolean[] assigned) {
        // ClassFactory picks the concrete class from the element's attributes. The object is
        // returned to the caller in every case, but it is kept in a field only when the element is
        // ReportStateInfo.
        final Object value = ClassFactory.createObject(attrs, context, assigned);
        if (localName.equals("ReportStateInfo")) {
            this.reportStateInfo = (IReportStateInfo)value;
        }
        return value;
    }
    
    /**
     * Reads back the "All", "ReportName" and "IncludeOndemandSubreport" elements written by
     * saveContents.
     */
    @Override
    public void readElement(final String localName, final String data, final Attributes attrs, final Map nsmap) {
        if (localName.equals("ReportName")) {
            this.reportName = data;
        }
        else if (localName.equals("IncludeOndemandSubreport")) {
            this.includeOndemandSubreport = XMLConverter.getBooleanValue(data);
        }
        else if (localName.equals("All")) {
            this.all = XMLConverter.getBooleanValue(data);
        }
    }
    
    /**
     * No per-element setup is needed, because all values are taken in createMember and
     * readElement.
     */
    @Override
    public void startElement(final String localName, final Map nsmap, final Attributes attrs) {
    }
    
    @Override
    public void endElement(final String localName, final Map nsmap) {
    }
    
    @Override
    public void save(final XMLWriter writer, final XMLSerializationContext context) throws IOException {
        // In the top-level form, the root element carries header attributes derived from the
        // runtime class name.
        writer.writeStartElement("PriteRio.PromptingRequestInfo",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.PromptingRequestInfo");
    }
    
    @Override
    public void save(final XMLWriter writer, final String member, final XMLSerializationContext context) throws IOException {
        // In the member form, the element takes the caller's member name in place of the fixed
        // root name.
        writer.writeStartObjectElement(member, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(member);
    }
    
    @Override
    public void saveContents(final XMLWriter writer, final XMLSerializationContext context) throws IOException {
        // The element names written here are the ones readElement and createMember test for when
        // reading back.
        writer.writeBooleanElement("All", this.all, null);
        writer.writeBooleanElement("IncludeOndemandSubreport", this.includeOndemandSubreport, null);
        writer.writeTextElement("ReportName", this.reportName, null);
        // The state must implement IXMLSerializable for this cast, or a ClassCastException is
        // thrown here; a null state passes the cast.
        writer.writeObjectElement((IXMLSerializable)this.reportStateInfo, "ReportStateInfo", context);
    }
}
