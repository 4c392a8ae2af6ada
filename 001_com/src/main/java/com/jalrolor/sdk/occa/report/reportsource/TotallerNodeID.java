/*
 * Identifies one node in a group tree by a group name, a group name path and a group path object.
 * clone and the copy constructor both go through copyTo, and hasContent compares the three values.
 * saveContents writes them as GroupNamePath, GroupName and GroupPath elements. When they are read
 * back, readElement restores the two strings from element text, and createMember builds and stores
 * the group path object.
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
    private IGroupPath groupPath = null;
    private String groupName = null;
    private String groupNamePath = null;
    private static final String TOTALLER_NODE_ID_CONTEXT_TAG = "PriteRio.TotallerNodeID";
    private static final String GROUP_PATH_TAG = "GroupPath";
    private static final String GROUP_NAME_TAG = "GroupName";
    private static final String GROUP_NAME_PATH_TAG = "GroupNamePath";

    /**
     * Has the source copy itself into this object with deep set to true, so the source must
     * implement IClone. A null source throws NullPointerException.
     */
    public TotallerNodeID(ITotallerNodeID tnid) {
        ((IClone) tnid).copyTo(this, true);
    }

    public TotallerNodeID() {
    }

    @Override // com.jalrolor.sdk.occa.report.lib.IClone
    public Object clone(boolean deep) {
        TotallerNodeID src = new TotallerNodeID();
        copyTo(src, deep);
        return src;
    }

    /**
     * The two strings are passed along directly. The group path is cloned only when deep is true
     * and the path is non-null. A shallow copy shares the same group path object, and a null path
     * is copied as null either way.
     */
    @Override // com.jalrolor.sdk.occa.report.lib.IClone
    public void copyTo(Object clone, boolean deep) {
        ITotallerNodeID target;
        if (clone == null) {
            throw new NullPointerException();
        }
        if (clone instanceof ITotallerNodeID) {
            target = (ITotallerNodeID) clone;
        } else {
            throw new ClassCastException();
        }
        target.setGroupName(this.groupName);
        target.setGroupNamePath(this.groupNamePath);
        if (this.groupPath != null && deep) {
            target.setGroupPath((IGroupPath) this.groupPath.clone(deep));
        } else {
            target.setGroupPath(this.groupPath);
        }
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerNodeID
    public String getGroupName() {
        return this.groupName;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerNodeID
    public String getGroupNamePath() {
        return this.groupNamePath;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerNodeID
    public IGroupPath getGroupPath() {
        return this.groupPath;
    }

    /**
     * Strings are compared with CloneUtil.equalStrings and the group path with
     * CloneUtil.hasContent. Any mismatch, a null target, or a target that isn't an ITotallerNodeID
     * gives false.
     */
    @Override // com.jalrolor.sdk.occa.report.lib.IClone
    public boolean hasContent(Object target) {
        if (target == null) {
            return false;
        }
        if (!(target instanceof ITotallerNodeID)) {
            return false;
        }
        ITotallerNodeID that = (ITotallerNodeID) target;
        if (!CloneUtil.equalStrings(this.groupName, that.getGroupName())) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.groupNamePath, that.getGroupNamePath())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.groupPath, that.getGroupPath())) {
            return false;
        }
        return true;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerNodeID
    public void setGroupName(String s) {
        this.groupName = s;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerNodeID
    public void setGroupNamePath(String s) {
        this.groupNamePath = s;
    }

    @Override // com.jalrolor.sdk.occa.report.reportsource.ITotallerNodeID
    public void setGroupPath(IGroupPath igp) {
        this.groupPath = igp;
    }

    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void save(XMLWriter xw, XMLSerializationContext ctx) throws IOException {
        // Standalone form: a fixed element carrying header attributes built from the runtime class
        // name wraps the contents.
        xw.writeStartElement(TOTALLER_NODE_ID_CONTEXT_TAG, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xw, ctx);
        xw.writeEndElement(TOTALLER_NODE_ID_CONTEXT_TAG);
    }

    /**
     * Child form, where the enclosing object chooses the element name, as SubreportRequestContext
     * does with TotallerNodeID.
     */
    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void save(XMLWriter xw, String tagName, XMLSerializationContext ctx) throws IOException {
        xw.writeStartObjectElement(tagName, "2", this, ctx);
        saveContents(xw, ctx);
        xw.writeEndElement(tagName);
    }

    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void saveContents(XMLWriter xw, XMLSerializationContext ctx) throws IOException {
        xw.writeTextElement(GROUP_NAME_PATH_TAG, this.groupNamePath, null);
        xw.writeTextElement(GROUP_NAME_TAG, this.groupName, null);
        // The group path is written through its IXMLSerializable view, so a non-null path must
        // implement that interface or the cast fails.
        xw.writeObjectElement((IXMLSerializable) this.groupPath, GROUP_PATH_TAG, ctx);
    }

    /**
     * ClassFactory builds an object from the attributes of every child element, but only the
     * GroupPath name stores it here.
     */
    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public Object createMember(String elementType, Attributes attrs, XMLSerializationContext ctx, Map attributeList, boolean[] match) {
        Object obj = ClassFactory.createObject(attrs, ctx, match);
        if (elementType.equals(GROUP_PATH_TAG)) {
            this.groupPath = (IGroupPath) obj;
        }
        return obj;
    }

    /**
     * Element text is stored as given for the two names; any other element is ignored here.
     */
    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void readElement(String elementType, String elementValue, Attributes attrs, Map attributeList) {
        if (elementType.equals(GROUP_NAME_TAG)) {
            this.groupName = elementValue;
        } else if (elementType.equals(GROUP_NAME_PATH_TAG)) {
            this.groupNamePath = elementValue;
        }
    }

    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void startElement(String elementType, Map attributeList, Attributes attrs) {
    }

    @Override // com.jalrolor.xml.serialization.IXMLSerializable
    public void endElement(String elementType, Map attributeList) {
    }
}
