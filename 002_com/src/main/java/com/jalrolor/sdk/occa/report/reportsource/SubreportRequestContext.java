/*
 * Describes a position inside a subreport: its name, a page number, x and y offsets, and an
 * optional totaller node ID. Copies go through copyTo, which sets every field on any
 * ISubreportRequestContext target, and hasContent compares the same fields. When reading XML,
 * readElement parses the four simple values from text and createMember builds and keeps the nested
 * node ID. save writes them back through saveContents in the order XOffset, YOffset, PageNumber,
 * SubreportName, TotallerNodeID.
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

public class SubreportRequestContext  implements ISubreportRequestContext, IClone, IXMLSerializable {
// Data Members
    private String m_SubreportName = null;
    /**
     * A new context starts on page 1, with both offsets at 0.
     */
    private int m_PageNumber = 1;
    private int m_XOffset = 0;
    private int m_YOffset = 0;
    private ITotallerNodeID m_TotallerNodeID = null;

// XML tag names
    private static final String XML_TAG = "PriteRio.SubreportRequestContext";
    private static final String XML_TAG_SubreportName = "SubreportName";
    private static final String XML_TAG_PageNumber = "PageNumber";
    private static final String XML_TAG_XOffset = "XOffset";
    private static final String XML_TAG_YOffset = "YOffset";
    private static final String XML_TAG_TotallerNodeID = "TotallerNodeID";

    /**
     * Deep-copies any ISubreportRequestContext that also implements IClone; a null argument throws
     * NullPointerException at the copyTo call.
     */
    public SubreportRequestContext(ISubreportRequestContext value) {
        IClone iclone = (IClone)(value);
        iclone.copyTo(this, true);
    }

    public SubreportRequestContext() {
    }


// Clone
    public Object clone(boolean deep) {
        // The copy is filled by copyTo, so clone and copyTo share one rule for every field.
        SubreportRequestContext retVal = new SubreportRequestContext();
        copyTo(retVal, deep);
        return retVal;
    }

    public void copyTo(Object cloneObject, boolean deep) {
        if (cloneObject == null) {
            throw new NullPointerException();
        }
        if (!(cloneObject instanceof ISubreportRequestContext)) {
            throw new ClassCastException();
        }
        ISubreportRequestContext clone = (ISubreportRequestContext)(cloneObject);
        // The name and the three numbers are set directly; strings are immutable, so sharing the
        // name is enough.
        clone.setSubreportName(m_SubreportName);
        clone.setPageNumber(m_PageNumber);
        clone.setXOffset(m_XOffset);
        clone.setYOffset(m_YOffset);
        // The node ID is cloned even for a shallow copy, with deep passed on. With deep false, the
        // target gets a new TotallerNodeID that shares only its group path, and a null node ID
        // clears the target's.
        if (m_TotallerNodeID != null) {
            IClone iclone = (IClone)(m_TotallerNodeID);
            ITotallerNodeID retObj = (ITotallerNodeID)(iclone.clone(deep));
            clone.setTotallerNodeID(retObj);
        } else {
            clone.setTotallerNodeID(null);
        }
    }

// ISubreportRequestContext
    public int getPageNumber() {

        return m_PageNumber;
    }
    public String getSubreportName() {

        return m_SubreportName;
    }
    public ITotallerNodeID getTotallerNodeID() {

        return m_TotallerNodeID;
    }
    public int getXOffset() {

        return m_XOffset;
    }
    public int getYOffset() {

        return m_YOffset;
    }

// Public methods
    public boolean hasContent(Object cloneObject) {
        if (cloneObject == null) {
            return false;
        }
        if (!(cloneObject instanceof ISubreportRequestContext)) {
            return false;
        }
        ISubreportRequestContext clone = (ISubreportRequestContext)(cloneObject);
        // The cheap integer checks come first: two contexts on page 3 with x offsets of 10 and 12
        // differ at once, without the names being compared.
        if (this.m_XOffset != clone.getXOffset()) {
            return false;
        }
        if (this.m_YOffset != clone.getYOffset()) {
            return false;
        }
        if (this.m_PageNumber != clone.getPageNumber()) {
            return false;
        }
        // Names match when both are null or when CloneUtil.equalStrings accepts them; a null on
        // one side only is a mismatch.
        if (m_SubreportName == null) {
            if (clone.getSubreportName() != null) {
                return false;
            }
        } else {
            if (!CloneUtil.equalStrings(m_SubreportName, clone.getSubreportName())) {
                return false;
            }
        }
        if (m_TotallerNodeID == null) {
            if (clone.getTotallerNodeID() != null) {
                return false;
            }
        } else {
            // A non-null node ID hands the comparison to its own hasContent, which also rejects a
            // null or non-ITotallerNodeID argument.
            if (!(((IClone)(m_TotallerNodeID)).hasContent(clone.getTotallerNodeID()))) {
                return false;
            }
        }
        return true;
    }

    public void setPageNumber(int newContent) {

        this.m_PageNumber = newContent;
    }
    public void setSubreportName(String newContent) {

        this.m_SubreportName = newContent;
    }
    public void setTotallerNodeID(ITotallerNodeID newContent) {

        this.m_TotallerNodeID = newContent;
    }
    public void setXOffset(int newContent) {

        this.m_XOffset = newContent;
    }
    public void setYOffset(int newContent) {

        this.m_YOffset = newContent;
    }

    //============================================================
    //  XML Support
    //===========================================================
    public void startElement(String fieldName, Map nameSpaces, Attributes attrs) {}
    public Object createMember(String fieldName, Attributes attrs, XMLSerializationContext context, Map nameSpaces, boolean[] skip) {
        // Any nested element is built through ClassFactory from its attributes and returned, but
        // only the TotallerNodeID tag stores it in this object.
        Object obj = ClassFactory.createObject(attrs, context, skip);
        if (fieldName.equals(XML_TAG_TotallerNodeID)) {
            m_TotallerNodeID = (ITotallerNodeID)(obj);
        }
        return obj;
    }
    /**
     * Tag names are matched exactly and unknown tags are ignored; the three numeric fields are
     * parsed from text with XMLConverter.getInt.
     */
    public void readElement(String fieldName, String value, Attributes attrs, Map nameSpaces) {
        if (fieldName.equals(XML_TAG_XOffset)) {
            this.m_XOffset = XMLConverter.getInt(value);
        } else if (fieldName.equals(XML_TAG_YOffset)) {
            this.m_YOffset = XMLConverter.getInt(value);
        } else if (fieldName.equals(XML_TAG_PageNumber)) {
            this.m_PageNumber=XMLConverter.getInt(value);
        } else if (fieldName.equals(XML_TAG_SubreportName)) {
            this.m_SubreportName = value;
        }
    }

    public void endElement(String fieldName, Map nameSpaces) {}
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The header attributes come from the runtime class name, so a subclass is written under
        // its own class name.
        writer.writeStartElement(XML_TAG, XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement(XML_TAG);
    }
    public void save(XMLWriter writer, String fieldName, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(fieldName,"2",this,context);
        saveContents(writer, context);
        writer.writeEndElement(fieldName);
    }
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The order of these calls is the order of the elements in the saved XML; readElement
        // handles each tag on its own, so it does not depend on that order.
        writer.writeIntElement(XML_TAG_XOffset, this.m_XOffset, null);
        writer.writeIntElement(XML_TAG_YOffset, this.m_YOffset, null);
        writer.writeIntElement(XML_TAG_PageNumber, this.m_PageNumber, null);
        writer.writeTextElement(XML_TAG_SubreportName, this.m_SubreportName, null);
        writer.writeObjectElement((IXMLSerializable)(this.m_TotallerNodeID), XML_TAG_TotallerNodeID, context);
    }
} //end of class SubreportRequestContext
