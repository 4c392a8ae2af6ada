/*
 * Identifies a totaller node by a group name, a group name path and a group path object. copyTo
 * fills any ITotallerNodeID target and backs both clone and the interface constructor, while
 * hasContent compares the two strings and the path. For XML, readElement fills the two strings
 * from text, createMember builds and keeps the group path, and saveContents writes GroupNamePath,
 * GroupName and GroupPath in that order.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class TotallerNodeID implements ITotallerNodeID, IClone, IXMLSerializable {
// Data Members
    private IGroupPath m_GroupPath = null;
    private String m_GroupName = null;
    private String m_GroupNamePath = null;

// XML tag names
    private static final String XML_TAG = "PriteRio.TotallerNodeID";
    private static final String XML_TAG_GroupPath = "GroupPath";
    private static final String XML_TAG_GroupName = "GroupName";
    private static final String XML_TAG_GroupNamePath = "GroupNamePath";

    /**
     * Deep-copies an ITotallerNodeID that also implements IClone by letting the source fill this
     * object; a null argument throws NullPointerException.
     */
    public TotallerNodeID(ITotallerNodeID  value) {
        IClone iclone = (IClone)(value);
        iclone.copyTo(this, true);
    }

    public TotallerNodeID() {

    }

// Clone
    public Object clone(boolean deep) {
        // A new object is filled by copyTo, so both copying paths follow one rule.
        TotallerNodeID retVal = new TotallerNodeID();
        copyTo(retVal, deep);
        return retVal;
    }

    public void copyTo(Object cloneObject, boolean deep) {
        if (cloneObject == null) {
            throw new NullPointerException();
        }
        if (!(cloneObject instanceof ITotallerNodeID)) {
            throw new ClassCastException();
        }
        ITotallerNodeID clone = (ITotallerNodeID)(cloneObject);
        // The two strings are shared in both deep and shallow copies, since strings are immutable.
        clone.setGroupName(m_GroupName);
        clone.setGroupNamePath(m_GroupNamePath);
        // Only a deep copy with a non-null path clones the group path. Otherwise the target gets
        // the same reference or null, so a shallow copy shares the path with this object.
        if(m_GroupPath != null && deep) {
            IGroupPath retObj = (IGroupPath)this.m_GroupPath.clone(deep);
            clone.setGroupPath(retObj);
        } else {
            clone.setGroupPath(this.m_GroupPath);
        }

    }

// ITotallerNodeID
    public String getGroupName() {

        return m_GroupName;
    }
    public String getGroupNamePath() {

        return m_GroupNamePath;
    }
    public IGroupPath getGroupPath() {

        return m_GroupPath;
    }

// Public methods
    public boolean hasContent(Object cloneObject) {
        if (cloneObject == null) {
            return false;
        }
        if (!(cloneObject instanceof ITotallerNodeID)) {
            return false;
        }
        ITotallerNodeID clone = (ITotallerNodeID)(cloneObject);

        // The strings are compared first with CloneUtil.equalStrings, then the path with
        // CloneUtil.hasContent; the first failing check returns false.
        if (!(CloneUtil.equalStrings(m_GroupName, clone.getGroupName()))) {
            return false;
        }
        if (!(CloneUtil.equalStrings(m_GroupNamePath, clone.getGroupNamePath()))) {
            return false;
        }
        if(!(CloneUtil.hasContent(m_GroupPath,clone.getGroupPath()))){
            return false;
        }
        return true;
    }


    public void setGroupName(String newContent) {

        this.m_GroupName = newContent;
    }
    public void setGroupNamePath(String newContent) {

        this.m_GroupNamePath = newContent;
    }
    public void setGroupPath(IGroupPath newContent) {
        this.m_GroupPath = newContent;
    }

    //============================================================
    //  XML Support
    //===========================================================
    public void startElement(String fieldName, Map nameSpaces, Attributes attrs) {}

    public Object createMember(String fieldName, Attributes attrs, XMLSerializationContext context, Map nameSpaces, boolean[] skip) {
        // Every nested element is created from its attributes and returned, but only a GroupPath
        // tag is stored here.
        Object obj = ClassFactory.createObject(attrs, context, skip);
        if (fieldName.equals(XML_TAG_GroupPath)) {
            m_GroupPath = (IGroupPath)(obj);
        }
        return obj;
    }

    public void readElement(String fieldName, String value, Attributes attrs, Map nameSpaces) {
        // Only the two string tags are read; other tags are ignored.
        if (fieldName.equals(XML_TAG_GroupName)) {
            this.m_GroupName = value;
        } else if (fieldName.equals(XML_TAG_GroupNamePath)) {
            this.m_GroupNamePath = value;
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
        writer.writeStartObjectElement(fieldName,"2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(fieldName);
    }
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // The two strings are written before the group path; readElement and createMember handle
        // each tag on its own, so reading does not depend on this order.
        writer.writeTextElement(this.XML_TAG_GroupNamePath, this.m_GroupNamePath, null);
        writer.writeTextElement(this.XML_TAG_GroupName, this.m_GroupName, null);
        writer.writeObjectElement((IXMLSerializable)(this.m_GroupPath), this.XML_TAG_GroupPath, context);
    }
} //end of class TotallerNodeID
