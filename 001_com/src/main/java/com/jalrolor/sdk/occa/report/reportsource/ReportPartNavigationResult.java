/*
 * Holds a page number, a section number and an optional drill-down node ID, and supports copying,
 * content comparison and an XML round trip. All copying goes through copyTo, which clone and the
 * copying constructor both use. hasContent compares the two numbers directly and the node through
 * CloneUtil.hasContent. The numbers are written as integer elements that readElement reads back,
 * and the node is written as a nested object that createMember rebuilds from its element
 * attributes.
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

public class ReportPartNavigationResult implements IReportPartNavigationResult, IClone, IXMLSerializable
{
    /**
     * Page and section numbers both default to 1 in each constructor, and the node defaults to
     * null.
     */
    private int pageNumber;
    private int sectionNumber;
    private ITotallerNodeID drillDownContext;
    private static final String reportPartNavigationResultTag = "PriteRio.ReportPartNavigationResult";
    private static final String pageNumberTag = "PageNumber";
    private static final String sectionNumberTag = "SectionNumber";
    private static final String drillDownContextTag = "DrillDownContext";
    
    /**
     * The fields are reset to their defaults and then overwritten by a deep copy from the
     * argument; a null argument throws NullPointerException.
     */
    public ReportPartNavigationResult(final IReportPartNavigationResult that) {
        this.pageNumber = 1;
        this.sectionNumber = 1;
        this.drillDownContext = null;
        that.copyTo((Object)this, true);
    }
    
    public ReportPartNavigationResult() {
        this.pageNumber = 1;
        this.sectionNumber = 1;
        this.drillDownContext = null;
    }
    
    @Override
    public Object clone(final boolean deep) {
        // A fresh default object receives the copy, so cloning a subclass instance through this
        // method yields a plain ReportPartNavigationResult.
        final ReportPartNavigationResult that = new ReportPartNavigationResult();
        this.copyTo(that, deep);
        return that;
    }
    
    @Override
    public void copyTo(final Object that, final boolean deep) {
        if (that == null) {
            throw new NullPointerException();
        }
        // The type check runs before any setter, so a rejected destination is left unchanged.
        if (!(that instanceof IReportPartNavigationResult)) {
            throw new ClassCastException();
        }
        final IReportPartNavigationResult destObj = (IReportPartNavigationResult)that;
        destObj.setPageNumber(this.pageNumber);
        destObj.setSectionNumber(this.sectionNumber);
        // A deep copy needs the node to implement IClone, or the cast throws ClassCastException. A
        // null node, or a shallow copy, shares the reference.
        if (this.drillDownContext != null && deep) {
            destObj.setDrillDownContext((ITotallerNodeID)((IClone)this.drillDownContext).clone(deep));
        }
        else {
            destObj.setDrillDownContext(this.drillDownContext);
        }
    }
    
    @Override
    public ITotallerNodeID getDrillDownContext() {
        return this.drillDownContext;
    }
    
    @Override
    public int getPageNumber() {
        return this.pageNumber;
    }
    
    @Override
    public int getSectionNumber() {
        return this.sectionNumber;
    }
    
    @Override
    public boolean hasContent(final Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof IReportPartNavigationResult)) {
            return false;
        }
        final IReportPartNavigationResult val = (IReportPartNavigationResult)other;
        if (this.pageNumber != val.getPageNumber()) {
            return false;
        }
        if (this.sectionNumber != val.getSectionNumber()) {
            return false;
        }
        // The numbers are compared first. For example, results on pages 2 and 3 return false
        // before the nodes are looked at.
        if (!CloneUtil.hasContent(this.drillDownContext, val.getDrillDownContext())) {
            return false;
        }
        return true;
    }
    
    @Override
    public void setDrillDownContext(final ITotallerNodeID newValue) {
        this.drillDownContext = newValue;
    }
    
    @Override
    public void setPageNumber(final int newValue) {
        this.pageNumber = newValue;
    }
    
    @Override
    public void setSectionNumber(final int newValue) {
        this.sectionNumber = newValue;
    }
    
    @Override
    public Object createMember(final String localName, final Attributes attrs, final XMLSerializationContext context, final Map nsmap, final boolean[] assigned) {
        // ClassFactory picks the concrete class from the element's attributes. The object is
        // returned in every case but kept only when the element is DrillDownContext.
        final Object value = ClassFactory.createObject(attrs, context, assigned);
        if (localName.equals("DrillDownContext")) {
            this.drillDownContext = (ITotallerNodeID)value;
        }
        return value;
    }
    
    @Override
    public void readElement(final String localName, final String data, final Attributes attrs, final Map nsmap) {
        // Text is parsed with XMLConverter.getInt. Other names, including DrillDownContext, are
        // not handled here.
        if (localName.equals("PageNumber")) {
            this.pageNumber = XMLConverter.getInt(data);
        }
        else if (localName.equals("SectionNumber")) {
            this.sectionNumber = XMLConverter.getInt(data);
        }
    }
    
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
        writer.writeStartElement("PriteRio.ReportPartNavigationResult",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ReportPartNavigationResult");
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
        // Page number, section number and node are written under the names that readElement and
        // createMember test for.
        writer.writeIntElement("PageNumber", this.pageNumber, null);
        writer.writeIntElement("SectionNumber", this.sectionNumber, null);
        // A non-null node must implement IXMLSerializable for this cast; a null node passes it.
        writer.writeObjectElement((IXMLSerializable)this.drillDownContext, "DrillDownContext", context);
    }
}
