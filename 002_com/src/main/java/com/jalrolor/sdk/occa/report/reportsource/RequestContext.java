/*
 * Holds the state of a report request: besides the report state info and client capability kept by
 * RequestContextBase, it carries an optional subreport context and totaller node ID. Copies are
 * made by the constructors, clone and copyTo. copyTo fills the base part first through
 * super.copyTo and then sets the two own fields. XML reading goes through createMember, which lets
 * the base class build each child object once and then claims it by tag. Writing goes through
 * save, which wraps saveContents, so the base elements come before SubreportContext and
 * TotallerNodeID.
 */
package com.jalrolor.sdk.occa.report.reportsource;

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

public class RequestContext extends RequestContextBase
        implements IRequestContext, IClone, IXMLSerializable {

// Data Members
    private ISubreportRequestContext m_SubreportRequestContext = null;
    private ITotallerNodeID m_TotallerNodeID = null;

// XML tag names
    private static final String XML_TAG = "PriteRio.RequestContext";
    private static final String XML_TAG_SubreportRequestContext = "SubreportContext";
    private static final String XML_TAG_TotallerNodeID = "TotallerNodeID";
    protected static final String XML_TAG_RequestContext = "RequestContext";

    /**
     * Builds a deep copy of any IRequestContext by having the source write itself into this
     * object. The source must also implement IClone, and a null source throws NullPointerException
     * at the copyTo call.
     */
    public RequestContext(IRequestContext value) {
        IClone iclone = (IClone)(value);
        iclone.copyTo(this, true);
    }

    public RequestContext() {
        super();
    }

    /** Copy Constructor make a copy of the newContents.  */
    public RequestContext(final RequestContext newContents) {
        // The base copy constructor copies the report state and client capability; a null source
        // leaves every field null.
        super(newContents);
        if (newContents != null) {
            ISubreportRequestContext src = newContents.getSubreportRequestContext();
            if (src != null) {
                // Each child is deep-cloned, so the new context shares no nested objects with the
                // source.
                m_SubreportRequestContext = (ISubreportRequestContext)(((IClone)(src)).clone(true));
            }
            ITotallerNodeID item = newContents.getTotallerNodeID();
            if (item != null) {
                m_TotallerNodeID = (ITotallerNodeID)(((IClone)(item)).clone(true));
            }
        }
    }

// Clone
    public Object clone(boolean deep) {
        // A fresh object is filled by copyTo, so clone and copyTo follow one copying rule.
        RequestContext retVal = new RequestContext();
        copyTo(retVal, deep);
        return retVal;
    }

    public void copyTo(Object cloneObject, boolean deep) {
        if (cloneObject == null) {
            throw new NullPointerException();
        }
        // The base part is copied first, and that call already rejects a target that is not an
        // IRequestContextBase.
        super.copyTo(cloneObject, deep);
        if (!(cloneObject instanceof IRequestContext)) {
            throw new ClassCastException();
        }
        IRequestContext clone = (IRequestContext)(cloneObject);
        // A deep copy gets its own subreport context. A shallow copy, or a null field, hands the
        // target the same reference or null, so the target never keeps an older value.
        if (m_SubreportRequestContext != null && deep) {
            IClone iclone = (IClone)(m_SubreportRequestContext);
            ISubreportRequestContext retObj = (ISubreportRequestContext)(iclone.clone(deep));
            clone.setSubreportRequestContext(retObj);
        } else {
            clone.setSubreportRequestContext(m_SubreportRequestContext);
        }

        if (m_TotallerNodeID != null && deep) {
            IClone iclone = (IClone)(m_TotallerNodeID);
            ITotallerNodeID retObj = (ITotallerNodeID)(iclone.clone(deep));
            clone.setTotallerNodeID(retObj);
        } else {
            clone.setTotallerNodeID(m_TotallerNodeID);
        }
    }

// IRequestContext
    public ISubreportRequestContext getSubreportRequestContext() {

        return m_SubreportRequestContext;
    }
    public ITotallerNodeID getTotallerNodeID() {

        return m_TotallerNodeID;
    }

// Public methods
    public boolean hasContent(final Object cloneObject) {
        // Two contexts match only if the base fields and both own fields pass
        // CloneUtil.hasContent; a null or non-IRequestContext argument yields false.
        if (cloneObject == null) {
            return false;
        }
        if (!(cloneObject instanceof IRequestContext)) {
            return false;
        }
        final IRequestContext clone = (IRequestContext)(cloneObject);
        if (!super.hasContent(clone)) {
            return false;
        }
        if (!(CloneUtil.hasContent(m_SubreportRequestContext, clone.getSubreportRequestContext()))) {
            return false;
        }
        if (!(CloneUtil.hasContent(m_TotallerNodeID, clone.getTotallerNodeID()))) {
            return false;
        }
        return true;
    }


    public void setSubreportRequestContext(ISubreportRequestContext newContent) {

        this.m_SubreportRequestContext = newContent;
    }
    public void setTotallerNodeID(ITotallerNodeID newContent) {

        this.m_TotallerNodeID = newContent;
    }

    //============================================================
    //  XML Support
    //===========================================================
    // IXMLSerializable
    public Object createMember(String tag, Attributes attrs, XMLSerializationContext context, Map nameSpaces, boolean[] skip) {
        Object obj = null;
        // The base call creates the object from the element's attributes and stores it if the tag
        // is one of its own fields. This method then stores the same object under its own tags, so
        // each child is built once, whichever level owns it.
        obj = super.createMember(tag, attrs, context, nameSpaces, skip);
        if (tag.equals(XML_TAG_SubreportRequestContext)) {
            m_SubreportRequestContext = (ISubreportRequestContext)(obj);
        } else if (tag.equals(XML_TAG_TotallerNodeID)) {
            m_TotallerNodeID = (ITotallerNodeID)(obj);
        }
        return obj;
    }

    public void readElement(String fieldName, String value, Attributes attrs, Map nameSpaces) {
        // try to set the data in the base class
        super.readElement(fieldName, value, attrs, nameSpaces);
    }
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The root tag carries header attributes derived from the runtime class name, so a
        // subclass is written under its own class name.
        writer.writeStartElement(XML_TAG, XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName(this.getClass().getName())));
                saveContents(writer, context);
        writer.writeEndElement(XML_TAG);
    }
    public void save(XMLWriter writer, String fieldName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(fieldName,"2", this, context);
            saveContents(writer, context);
        writer.writeEndElement(fieldName);
    }
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Base elements are written before the subreport context and node ID, which fixes the
        // element order in the output.
        super.saveContents(writer,context);
        writer.writeObjectElement((IXMLSerializable)(this.m_SubreportRequestContext), XML_TAG_SubreportRequestContext, context);
        writer.writeObjectElement((IXMLSerializable)(this.m_TotallerNodeID), XML_TAG_TotallerNodeID, context);
    }
} //end of class RequestContext
