/*
 * Extends the base request context with a page number and two flags that allow an incomplete page
 * or an incomplete page count, and keeps these in step through copying, comparison and XML. Copies
 * run through copyTo, where the base class copies its part first and the three page fields are
 * then set through the destination's interface setters; clone and the interface constructor both
 * go through it. When writing, saveContents emits the base content and then the page elements.
 * When reading, readElement and createMember fill fields as elements arrive, and endElement can
 * then lay a nested RequestContext over this object.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PageRequestContext extends RequestContext implements 
IPageRequestContext, IClone, IXMLSerializable {
    /**
     * Defaults to 1, and the no-argument and bare RequestContext constructors leave it at that
     * value.
     */
    private int pageNumber = 1;
    private boolean allowIncompletePage = false;
    private boolean allowIncompletePageCount = false;
    /**
     * Holds the nested RequestContext that createMember reads, kept only so endElement can copy it
     * onto this object; save never writes it.
     */
    private RequestContext requestContext = null;
    private static final String pageRequestContextTag = "PriteRio.PageRequestContext";
    private static final String pageNumberTag = "PageNumber";
    private static final String allowIncompletePageTag = "AllowIncompletePage";
    private static final String allowIncompletePageCountTag = "AllowIncompletePageCount";
    protected static final String pageRequestContextName = "PageRequestContext";

    /**
     * Deep-copies from any implementation through its copyTo. The argument must also implement
     * IClone or the cast throws ClassCastException, and a null argument throws
     * NullPointerException.
     */
    public PageRequestContext(final IPageRequestContext that) {
        ((IClone)that).copyTo((Object)this, true);
    }
    
    public PageRequestContext() {
    }
    
    /**
     * As the most specific overload, this is the one chosen for a PageRequestContext argument. The
     * null check guards only this class's own fields; on null they keep their defaults.
     */
    public PageRequestContext(final PageRequestContext that) {
        super(that);
        if (that != null) {
            this.pageNumber = that.getPageNumber();
            this.allowIncompletePage = that.IsAllowIncompletePage();
            this.allowIncompletePageCount = that.IsAllowIncompletePageCount();
        }
    }

    /**
     * Copies only the base part, so the page number stays 1 and both flags stay false.
     */
    public PageRequestContext(final RequestContext context) {
        super(context);
    }
    
    @Override
    public Object clone(final boolean deep) {
        final PageRequestContext that = new PageRequestContext();
        this.copyTo(that, deep);
        return that;
    }
    
    @Override
    public void copyTo(final Object that, final boolean deep) {
        if (that == null) {
            throw new NullPointerException();
        }
        // The base class copies before this class checks the destination type. A destination that
        // is not an IPageRequestContext may therefore already hold base values when the
        // ClassCastException is thrown.
        super.copyTo(that, deep);
        if (!(that instanceof IPageRequestContext)) {
            throw new ClassCastException();
        }
        final IPageRequestContext destObj = (IPageRequestContext)that;
        destObj.setPageNumber(this.pageNumber);
        destObj.setAllowIncompletePage(this.allowIncompletePage);
        destObj.setAllowIncompletePageCount(this.allowIncompletePageCount);
    }
    
    @Override
    public int getPageNumber() {
        return this.pageNumber;
    }
    
    @Override
    public boolean hasContent(final Object obj1) {
        if (obj1 == null) {
            return false;
        }
        if (!(obj1 instanceof IPageRequestContext)) {
            return false;
        }
        final IPageRequestContext val = (IPageRequestContext)obj1;
        // Base fields are compared first. For example, two contexts that match there but hold page
        // numbers 3 and 4 return false at the page number check.
        if (!super.hasContent(val)) {
            return false;
        }
        if (this.pageNumber != val.getPageNumber()) {
            return false;
        }
        if (this.allowIncompletePage != val.IsAllowIncompletePage()) {
            return false;
        }
        if (this.allowIncompletePageCount != val.IsAllowIncompletePageCount()) {
            return false;
        }
        return true;
    }
    
    @Override
    public void setPageNumber(final int newValue) {
        this.pageNumber = newValue;
    }
    
    @Override
    public void setAllowIncompletePage(final boolean newValue) {
        this.allowIncompletePage = newValue;
    }
    
    @Override
    public boolean IsAllowIncompletePage() {
        return this.allowIncompletePage;
    }
    
    @Override
    public void setAllowIncompletePageCount(final boolean newValue) {
        this.allowIncompletePageCount = newValue;
    }
    
    @Override
    public boolean IsAllowIncompletePageCount() {
        return this.allowIncompletePageCount;
    }
    
    @Override
    public Object createMember(final String localName, final Attributes attrs, final XMLSerializationContext context, final Map nsmap, final boolean[] assigned) {
        // The superclass builds the nested object; when the element is named RequestContext, it is
        // also kept here for endElement.
        final Object value = super.createMember(localName, attrs, context, nsmap, assigned);
        if (localName.equals("RequestContext")) {
            this.requestContext = (RequestContext)value;
        }
        return value;
    }
    
    @Override
    public void readElement(final String localName, final String data, final Attributes attrs, final Map nsmap) {
        // The superclass handles its own elements first. The three page elements are parsed here,
        // and a name that matches none of them is left to the superclass alone.
        super.readElement(localName, data, attrs, nsmap);
        if (localName.equals("PageNumber")) {
            this.pageNumber = XMLConverter.getInt(data);
        }
        else if (localName.equals("AllowIncompletePage")) {
            this.allowIncompletePage = XMLConverter.getBooleanValue(data);
        }
        else if (localName.equals("AllowIncompletePageCount")) {
            this.allowIncompletePageCount = XMLConverter.getBooleanValue(data);
        }
    }
    
    @Override
    public void save(final XMLWriter writer, final XMLSerializationContext context) throws IOException {
        // In the top-level form, the root element carries header attributes derived from the
        // runtime class name, so a subclass is written under its own class.
        writer.writeStartElement("PriteRio.PageRequestContext",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.PageRequestContext");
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
        // The element names written here must match those tested in readElement, or a round trip
        // will not restore the page values.
        super.saveContents(writer, context);
        writer.writeIntElement("PageNumber", this.pageNumber, null);
        writer.writeBooleanElement("AllowIncompletePage", this.allowIncompletePage, null);
        writer.writeBooleanElement("AllowIncompletePageCount", this.allowIncompletePageCount, null);
    }
    
    @Override
    public void endElement(final String memberName, final Map nsmap) {
        // Acts only for an empty member name and only after a nested RequestContext was read. That
        // context's copyTo is then given this object with deep false, so its values go over
        // whatever the base elements had set.
        if (memberName != null && memberName.length() == 0 && this.requestContext != null) {
            this.requestContext.copyTo(this, false);
        }
    }
}
