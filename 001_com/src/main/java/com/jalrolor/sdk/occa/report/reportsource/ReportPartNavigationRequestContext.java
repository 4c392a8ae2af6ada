/*
 * Extends the base request context with the ID of a report part. copyTo lets the base class copy
 * first and then passes the part ID on, cloning it when deep; clone and the interface constructor
 * reuse copyTo. The getter creates a default ReportPartID on first access, and hasContent relies
 * on this for both objects. When reading, the part ID arrives through createMember, and
 * readElement adds nothing to the base handling.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.definition.IReportPartID;
import com.jalrolor.sdk.occa.report.definition.ReportPartID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportPartNavigationRequestContext extends RequestContextBase implements 
IReportPartNavigationRequestContext, IClone, IXMLSerializable {
    /**
     * Null until it is set, read, or first requested through getReportPart. save and copyTo use
     * the field directly, so they can still see null.
     */
    private IReportPartID reportPart = null;
    private static final String reportPartNavigationRequestContextTag = "PriteRio.ReportPartNavigationRequestContext";
    private static final String reportPartIdTag = "ReportPartID";
    
    /**
     * Deep-copies from any implementation. The argument must also implement IClone or the cast
     * throws ClassCastException.
     */
    public ReportPartNavigationRequestContext(final IReportPartNavigationRequestContext that) {
        ((IClone)that).copyTo((Object)this, true);
    }
    
    public ReportPartNavigationRequestContext() {
    }
    
    /**
     * Copies only the base part, so the report part stays null.
     */
    public ReportPartNavigationRequestContext(final RequestContextBase that) {
        super(that);
    }
    
    @Override
    public Object clone(final boolean deep) {
        final ReportPartNavigationRequestContext that = new ReportPartNavigationRequestContext();
        this.copyTo((Object)that, deep);
        return that;
    }
    
    @Override
    public void copyTo(final Object that, final boolean deep) {
        if (that == null) {
            throw new NullPointerException();
        }
        // The base class copies before the type check, so a destination of the wrong type may
        // already hold base values when ClassCastException is thrown.
        super.copyTo(that, deep);
        if (!(that instanceof IReportPartNavigationRequestContext)) {
            throw new ClassCastException();
        }
        final IReportPartNavigationRequestContext destObj = (IReportPartNavigationRequestContext)that;
        // A null part stays null even on a deep copy, and a shallow copy shares the same part
        // instance.
        if (this.reportPart != null && deep) {
            destObj.setReportPart((IReportPartID)this.reportPart.clone(deep));
        }
        else {
            destObj.setReportPart(this.reportPart);
        }
    }
    
    @Override
    public IReportPartID getReportPart() {
        // Creates a default part ID on first call and keeps it, so this getter never returns null
        // and later saves write the created part.
        if (this.reportPart == null) {
            this.reportPart = new ReportPartID();
        }
        return this.reportPart;
    }
    
    @Override
    public boolean hasContent(final Object obj1) {
        if (obj1 == null) {
            return false;
        }
        if (!(obj1 instanceof IReportPartNavigationRequestContext)) {
            return false;
        }
        final IReportPartNavigationRequestContext val = (IReportPartNavigationRequestContext)obj1;
        if (!super.hasContent(val)) {
            return false;
        }
        // Calling the getters here creates a default part on this object if it had none, and also
        // on the other object when it is this class. Comparing can therefore change both objects,
        // and an unset part is compared as a fresh ReportPartID.
        if (!CloneUtil.hasContent(this.getReportPart(), val.getReportPart())) {
            return false;
        }
        return true;
    }
    
    @Override
    public void setReportPart(final IReportPartID newValue) {
        this.reportPart = newValue;
    }
    
    @Override
    public Object createMember(final String localName, final Attributes attrs, final XMLSerializationContext context, final Map nsmap, final boolean[] assigned) {
        // The superclass builds the nested object; it is kept as the report part only when the
        // element is named ReportPartID.
        final Object value = super.createMember(localName, attrs, context, nsmap, assigned);
        if (localName.equals("ReportPartID")) {
            this.reportPart = (IReportPartID)value;
        }
        return value;
    }
    
    @Override
    public void readElement(final String localName, final String data, final Attributes attrs, final Map nsmap) {
        super.readElement(localName, data, attrs, nsmap);
    }
    
    @Override
    public void save(final XMLWriter writer, final XMLSerializationContext context) throws IOException {
        // In the top-level form, the root element carries header attributes derived from the
        // runtime class name.
        writer.writeStartElement("PriteRio.ReportPartNavigationRequestContext",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.ReportPartNavigationRequestContext");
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
        super.saveContents(writer, context);
        // Writes the field rather than calling the getter, so a part never set or requested
        // reaches the writer as null. A non-null part must implement IXMLSerializable for this
        // cast.
        writer.writeObjectElement((IXMLSerializable)this.reportPart, "ReportPartID", context);
    }
}
