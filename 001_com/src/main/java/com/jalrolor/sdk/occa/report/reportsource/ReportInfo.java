/*
 * Describes a report by its page width and height plus a nested report state, and supports
 * copying, content comparison and an XML round trip. copyTo is the single copying path, used by
 * both clone and the copying constructor. hasContent compares all three members, the state through
 * CloneUtil.hasContent. The page sizes are written and read as integer elements, and the state is
 * written as a nested object that createMember rebuilds from its element attributes.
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

public class ReportInfo implements IReportInfo, IClone, IXMLSerializable
{
    /**
     * Both sizes start at 0 in each constructor before any copy takes place.
     */
    private int pageWidth;
    private int pageHeight;
    private IReportStateInfo reportStateInfo;
    private static final String reportInfoTag = "PriteRio.ReportInfo";
    private static final String pageWidthTag = "PageWidth";
    private static final String pageHeightTag = "PageHeight";
    private static final String reportStateInfoTag = "ReportStateInfo";
    
    /**
     * The fields are reset to their defaults and then overwritten by a deep copy from the
     * argument; a null argument throws NullPointerException.
     */
    public ReportInfo(final IReportInfo that) {
        this.pageWidth = 0;
        this.pageHeight = 0;
        this.reportStateInfo = null;
        that.copyTo((Object)this, true);
    }
    
    public ReportInfo() {
        this.pageWidth = 0;
        this.pageHeight = 0;
        this.reportStateInfo = null;
    }
    
    @Override
    public Object clone(final boolean deep) {
        // A fresh default object receives the copy, so cloning a subclass instance through this
        // method yields a plain ReportInfo.
        final ReportInfo that = new ReportInfo();
        this.copyTo(that, deep);
        return that;
    }
    
    @Override
    public void copyTo(final Object that, final boolean deep) {
        if (that == null) {
            throw new NullPointerException();
        }
        // The type check runs before any setter, so a rejected destination is left unchanged.
        if (!(that instanceof IReportInfo)) {
            throw new ClassCastException();
        }
        final IReportInfo destObj = (IReportInfo)that;
        destObj.setPageWidth(this.pageWidth);
        destObj.setPageHeight(this.pageHeight);
        // A deep copy clones the state through its own clone method. A null state, or a shallow
        // copy, passes the reference itself, so both objects then share one state.
        if (this.reportStateInfo != null && deep) {
            destObj.setReportStateInfo((IReportStateInfo)this.reportStateInfo.clone(deep));
        }
        else {
            destObj.setReportStateInfo(this.reportStateInfo);
        }
    }
    
    @Override
    public int getPageHeight() {
        return this.pageHeight;
    }
    
    @Override
    public int getPageWidth() {
        return this.pageWidth;
    }
    
    @Override
    public IReportStateInfo getReportStateInfo() {
        return this.reportStateInfo;
    }
    
    @Override
    public boolean hasContent(final Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof IReportInfo)) {
            return false;
        }
        final IReportInfo val = (IReportInfo)other;
        if (this.pageWidth != val.getPageWidth()) {
            return false;
        }
        if (this.pageHeight != val.getPageHeight()) {
            return false;
        }
        // The states are compared through CloneUtil.hasContent. For example, two 612 by 792
        // reports still return false if that helper judges their states different.
        if (!CloneUtil.hasContent(this.reportStateInfo, val.getReportStateInfo())) {
            return false;
        }
        return true;
    }
    
    @Override
    public void setPageHeight(final int newValue) {
        this.pageHeight = newValue;
    }
    
    @Override
    public void setPageWidth(final int newValue) {
        this.pageWidth = newValue;
    }
    
    @Override
    public void setReportStateInfo(final IReportStateInfo newValue) {
        this.reportStateInfo = newValue;
    }
    
    @Override
    public Object createMember(final String localName, final Attributes attrs, final XMLSerializationContext context, final Map nsmap, final boolean[] assigned) {
        // ClassFactory picks the concrete class from the element's attributes. The object is
        // returned in every case but kept only when the element is ReportStateInfo.
        final Object value = ClassFactory.createObject(attrs, context, assigned);
        if (localName.equals("ReportStateInfo")) {
            this.reportStateInfo = (IReportStateInfo)value;
        }
        return value;
    }
    
    @Override
    public void readElement(final String localName, final String data, final Attributes attrs, final Map nsmap) {
        // Unrecognised names are ignored. The state never arrives here, because it is an object
        // element handled by createMember.
        if (localName.equals("PageWidth")) {
            this.pageWidth = XMLConverter.getInt(data);
        }
        else if (localName.equals("PageHeight")) {
            this.pageHeight = XMLConverter.getInt(data);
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
        writer.writeStartElement("PriteRio.ReportInfo",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ReportInfo");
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
        // Width, height and state are written under the names that readElement and createMember
        // test for.
        writer.writeIntElement("PageWidth", this.pageWidth, null);
        writer.writeIntElement("PageHeight", this.pageHeight, null);
        // The state must implement IXMLSerializable for this cast; a null state passes it.
        writer.writeObjectElement((IXMLSerializable)this.reportStateInfo, "ReportStateInfo", context);
    }
}
