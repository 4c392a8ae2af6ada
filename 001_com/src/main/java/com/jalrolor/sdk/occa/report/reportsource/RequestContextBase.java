/*
 * Keeps two pieces of request state, a report state info and a client capability property bag, and
 * carries them through copying, comparison and XML. The copy constructor and copyTo move both
 * values into another context, and hasContent compares them through CloneUtil. saveContents writes
 * them as ReportStateInfo and ClientCapability elements, and createMember stores them again as the
 * parser meets those elements.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class RequestContextBase implements IRequestContextBase, IClone, IXMLSerializable {
    private IReportStateInfo reportStateInfo;
    private PropertyBag clientCapability;
    private static final String REPORT_STATE_INFO_TAG = "ReportStateInfo";
    private static final String CLIENT_CAPABILITY_TAG = "ClientCapability";

    public RequestContextBase() {
        this.reportStateInfo = null;
        this.clientCapability = null;
    }

    /**
     * Builds a new ReportStateInfo and a new PropertyBag from the source's values instead of
     * taking its references. A null source, or a null member in it, leaves the matching field
     * null.
     */
    public RequestContextBase(RequestContextBase requestContextBase) {
        this.reportStateInfo = null;
        this.clientCapability = null;
        if (requestContextBase != null) {
            if (requestContextBase.getReportStateInfo() != null) {
                this.reportStateInfo = new ReportStateInfo(requestContextBase.getReportStateInfo());
            }
            if (requestContextBase.getClientCapability() != null) {
                this.clientCapability = new PropertyBag(requestContextBase.getClientCapability());
            }
        }
    }

    @Override
    public Object clone(boolean deep) {
        return null;
    }

    /**
     * The target must be a non-null IRequestContextBase; otherwise NullPointerException or
     * ClassCastException is thrown. A shallow copy hands the target the same two references, nulls
     * included. A deep copy passes clones made with clone(deep) and sets a member only where this
     * object's value is non-null.
     */
    @Override
    public void copyTo(Object clone, boolean deep) {
        IRequestContextBase target;
        if (clone == null) {
            throw new NullPointerException();
        }
        if (clone instanceof IRequestContextBase) {
            target = (IRequestContextBase) clone;
        } else {
            throw new ClassCastException();
        }
        if (deep) {
            if (this.reportStateInfo != null) {
                target.setReportStateInfo((IReportStateInfo) this.reportStateInfo.clone(deep));
            }
            if (this.clientCapability != null) {
                target.setClientCapability((PropertyBag) this.clientCapability.clone(deep));
                return;
            }
            return;
        }
        target.setReportStateInfo(this.reportStateInfo);
        target.setClientCapability(this.clientCapability);
    }

    @Override
    public IReportStateInfo getReportStateInfo() {
        return this.reportStateInfo;
    }

    /**
     * True only for another IRequestContextBase whose report state info and client capability both
     * pass CloneUtil.hasContent against this object's. A null target or another type gives false.
     */
    @Override
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof IRequestContextBase)) {
            return false;
        }
        IRequestContextBase toOther = (IRequestContextBase) other;
        if (!CloneUtil.hasContent(this.reportStateInfo, toOther.getReportStateInfo())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.clientCapability, toOther.getClientCapability())) {
            return false;
        }
        return true;
    }

    @Override
    public void setReportStateInfo(IReportStateInfo reportStateInfo) {
        this.reportStateInfo = reportStateInfo;
    }

    @Override
    public void setClientCapability(PropertyBag clientCapability) {
        this.clientCapability = clientCapability;
    }

    @Override
    public PropertyBag getClientCapability() {
        return this.clientCapability;
    }

    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
    }

    /**
     * Writes only the two child elements, with no enclosing element of its own, and the type
     * argument is not read.
     */
    @Override
    public void save(XMLWriter writer, String type, XMLSerializationContext context) throws IOException {
        saveContents(writer, context);
    }

    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The state info is written through its IXMLSerializable view, so a non-null value must
        // implement that interface or this cast fails.
        writer.writeObjectElement((IXMLSerializable) this.reportStateInfo, REPORT_STATE_INFO_TAG, context);
        writer.writeObjectElement(this.clientCapability, CLIENT_CAPABILITY_TAG, context);
    }

    /**
     * ClassFactory first turns every child element into an object built from its attributes. Only
     * the ReportStateInfo and ClientCapability names store that object here; any other name still
     * returns it without keeping it.
     */
    @Override
    public Object createMember(String elementType, Attributes attrs, XMLSerializationContext context, Map attributeList, boolean[] handled) {
        Object obj = ClassFactory.createObject(attrs, context, handled);
        if (elementType.equals("ReportStateInfo")) {
            this.reportStateInfo = (IReportStateInfo) obj;
        } else if (elementType.equals(CLIENT_CAPABILITY_TAG)) {
            this.clientCapability = (PropertyBag) obj;
        }
        return obj;
    }

    @Override
    public void startElement(String elementType, Map attributeList, Attributes attrs) {
    }

    @Override
    public void readElement(String elementType, String elementValue, Attributes attrs, Map attributeList) {
    }

    @Override
    public void endElement(String elementType, Map attributeList) {
    }
}
