/*
 * Shared base for request contexts: it keeps the report state info and the client capability
 * property bag, and supplies the copy, comparison and XML handling that RequestContext extends.
 * RequestContext calls super.copyTo, super.hasContent, super.createMember and super.saveContents
 * before dealing with its own fields, so the base fields are handled first in each case. Reading
 * plain text elements is left to the derived class, because readElement here does nothing.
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

abstract public class RequestContextBase implements IRequestContextBase, IClone, IXMLSerializable {


// Data Members
    private IReportStateInfo m_ReportStateInfo = null;
    private PropertyBag m_ClientCapability = null;

// XML tag names
    private static final String XML_TAG_REPORTSTATEINFO = "ReportStateInfo";
    private static final String XML_TAG_CLIENTCAPABILITY = "ClientCapability";

    public RequestContextBase() {}
    /** Copy Constructor make a copy of the newContents.  */
    public RequestContextBase(final RequestContextBase newContents) {
        if (newContents != null) {
            if (newContents.getReportStateInfo() != null) {
                // Copies are built with the ReportStateInfo and PropertyBag copy constructors
                // rather than by sharing the source's objects.
                m_ReportStateInfo = new ReportStateInfo(newContents.getReportStateInfo());
            }
            if (newContents.getClientCapability() != null) {
                m_ClientCapability = new PropertyBag(newContents.getClientCapability());
            }
        }
    }

// Clone
    public Object clone(boolean deep) {
        return null;
    }

    public void copyTo(Object cloneObject, boolean deep) {
        if (cloneObject == null) {
            throw new NullPointerException();
        }
        // The target may be any IRequestContextBase, so derived classes can reuse this method to
        // fill the shared fields of their own copies.
        if (!(cloneObject instanceof IRequestContextBase)) {
            throw new ClassCastException();
        }
        IRequestContextBase clone = (IRequestContextBase)(cloneObject);
        // A deep copy clones each non-null field, while a shallow copy hands the target the same
        // two references.
        if (deep) {
            if (m_ReportStateInfo != null) {
                IReportStateInfo retObj = (IReportStateInfo)(m_ReportStateInfo.clone(deep));
                clone.setReportStateInfo(retObj);
            }
            if (m_ClientCapability != null) {
                PropertyBag retObj = (PropertyBag)(m_ClientCapability.clone(deep));
                clone.setClientCapability(retObj);
            }
        } else {
            clone.setReportStateInfo(m_ReportStateInfo);
            clone.setClientCapability(m_ClientCapability);
        }
    }

// IRequestContextBase
    public IReportStateInfo getReportStateInfo() {
        return m_ReportStateInfo;
    }

// Public methods
    public boolean hasContent(final Object cloneObject) {
        if (cloneObject == null) {
            return false;
        }
        // A null argument, or anything that is not an IRequestContextBase, never matches.
        // Otherwise both fields must pass CloneUtil.hasContent, with the report state checked
        // first.
        if (!(cloneObject instanceof IRequestContextBase)) {
            return false;
        }
        final IRequestContextBase clone = (IRequestContextBase)(cloneObject);
        if (!(CloneUtil.hasContent(m_ReportStateInfo, clone.getReportStateInfo()))) {
            return false;
        }
        if (!(CloneUtil.hasContent(m_ClientCapability, clone.getClientCapability()))) {
            return false;
        }
        return true;
    }


    public void setReportStateInfo(IReportStateInfo newContent) {
        this.m_ReportStateInfo = newContent;
    }
    public void setClientCapability(PropertyBag newContent) {
        this.m_ClientCapability = newContent;
    }
    public PropertyBag getClientCapability() {
        return m_ClientCapability;
    }

    //============================================================
    //  XML Support
    //===========================================================
    // IXMLSerializable
    public void startElement(String tag, Map nameSpaces, Attributes attrs) {}

    public Object createMember(String tag, Attributes attrs, XMLSerializationContext context, Map nameSpaces, boolean[] skip) {
        Object obj = null;
        // ClassFactory creates the object from the element's attributes for any tag. It is
        // returned even when the tag names neither base field, so a derived class can keep it
        // under its own tag.
        obj = ClassFactory.createObject(attrs, context, skip);
        if (tag.equals(XML_TAG_REPORTSTATEINFO)) {
            m_ReportStateInfo = (IReportStateInfo)(obj);
        } else if (tag.equals(XML_TAG_CLIENTCAPABILITY)) {
            m_ClientCapability = (PropertyBag)(obj);
        }
        return obj;
    }

    public void readElement(String fieldName, String value, Attributes attrs, Map nameSpaces) {
        // Don't know which field or if any is satisfied in this object. Will be completed in the derived classes.
    }

    public void endElement(String fieldName, Map nameSpaces) {}

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
    }
    public void save(XMLWriter writer, String fieldName, XMLSerializationContext context) throws IOException {
        // Writes only the field elements, with no enclosing element of its own.
        saveContents(writer,context);
    }
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The report state is written before the client capability, each under its own tag name.
        writer.writeObjectElement((IXMLSerializable)(this.m_ReportStateInfo), XML_TAG_REPORTSTATEINFO, context);
        writer.writeObjectElement(this.m_ClientCapability, XML_TAG_CLIENTCAPABILITY, context);
    }
} //end of class RequestContextBase
