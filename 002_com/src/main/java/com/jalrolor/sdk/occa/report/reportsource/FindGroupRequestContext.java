package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Request context for finding a group, identified by its <code>IGroupPath</code>, within the report.<br>
 */
public class FindGroupRequestContext extends RequestContext implements IFindGroupRequestContext, IClone, IXMLSerializable {
    /**
     * Default Constructor<br>.
     */
    public FindGroupRequestContext() {
    }

    /**
     * Constructs an instance of <code>FindGroupRequestContext</code> using the given object.<br>
     *
     * @param original The object to copy the contents of. This object must be an instanceof <code>IFindGroupRequestContext</code>.<br>
     */
    public FindGroupRequestContext(IFindGroupRequestContext original) {
        ((IClone)original).copyTo(this, true);
    }

    /**
     * Constructs an instance of <code>FindGroupRequestContext</code> using the given object.<br>
     *
     * @param original The object to copy the contents of. This object must be an instanceof <code>RequestContext</code>.<br>
     */
    public FindGroupRequestContext(RequestContext original) {
        // Only the RequestContext fields are copied; the group path stays null.
        super(original);
    }

    /**
     * Creates a new <code>FindGroupRequestContext</code> object and copies the contents of this instance into it.<br>
     *
     * @param deepCopy Whether to make a deep copy.<br>
     * @return <code>Object</code> that was created.<br>
     */
    public Object clone(boolean deepCopy) {
        FindGroupRequestContext target = new FindGroupRequestContext();
        this.copyTo(target, deepCopy);
        return target;
    }

    /**
     * Copies the contents of this <code>FindGroupRequestContext</code> into the given object.<br>
     *
     * @param target   The object to copy into. This object must be an instance of <code>IFindGroupRequestContext</code>.<br>
     * @param deepCopy Whether to make a deep copy of the new object.<br>
     */
    public void copyTo(Object target, boolean deepCopy) {
        if (target == null) {
            throw new NullPointerException();
        }

        // The base copy runs before the type check, so a wrong target type can be partly updated
        // before the exception.
        super.copyTo(target, deepCopy);

        if (!(target instanceof IFindGroupRequestContext)) {
            throw new java.lang.ClassCastException();
        }

        IFindGroupRequestContext ddTarget = (IFindGroupRequestContext)target;

        // A deep copy clones the group path; otherwise the reference is shared.
        if ((m_GroupPath != null) && deepCopy) {
            // A null group path falls to the else branch and clears the target's path, even on a
            // deep copy.
            ddTarget.setGroupPath((IGroupPath)m_GroupPath.clone(deepCopy));
        }
        else {
            ddTarget.setGroupPath(m_GroupPath);
        }
    }

    /**
     * Gets the value of the <code>GroupPath</code> of this <code>FindGroupRequestContext</code>.<br>
     *
     * @return The <code>IGroupPath</code> representing the groups within the report.<br>
     */
    public IGroupPath getGroupPath() {
        return m_GroupPath;
    }

    /**
     * Determines whether the contents of this <code>IFindGroupRequestContext</code> and the given object are equal.<br>
     *
     * @param objectToCompare The object whose contents needs to be compared with that of this object. This object must be an instance of
     *                        <code>IFindGroupRequestContext</code>.<br>
     * @return <code>boolean</code> indicating whether the contents are equal.<br>
     */
    public boolean hasContent(Object objectToCompare) {
        if (objectToCompare == null) {
            return false;
        }

        if (!(objectToCompare instanceof IFindGroupRequestContext)) {
            return false;
        }

        IFindGroupRequestContext rhs = (IFindGroupRequestContext)objectToCompare;
        if (!super.hasContent(rhs)) {
            return false;
        }

        // The comparison is delegated to CloneUtil so that a null path on either side is handled
        // there rather than dereferenced here.
        if (!CloneUtil.hasContent(this.m_GroupPath, rhs.getGroupPath())) {
            return false;
        }

        return true;
    }

    /**
     * Sets the <code>GroupPath</code> for this <code>FindGroupRequestContext</code>.<br>
     *
     * @param groupPath The <code>IGroupPath</code> representing the groups within the report.<br>
     */
    public void setGroupPath(IGroupPath groupPath) {
        m_GroupPath = groupPath;
    }

    /**
     * Creates the XML portion of this objects member(s).<br>
     *
     * @param type     The type of member to create.<br>
     * @param attr     Any attributes specified with the type.<br>
     * @param context  Reference to the current XMLSerializationContext.<br>
     * @param children The unserialized children of this object.<br>
     * @param pVector  A boolean array of size 1.<br>
     * @return <code>Object</code> instance.<br>
     */
    public Object createMember(String type, Attributes attr, XMLSerializationContext context, Map children, boolean[] pVector) {
        Object objectValue = super.createMember(type, attr, context, children, pVector);

        // The base class creates the object. A GroupPath element sets the path, and a nested
        // RequestContext is kept for the merge in endElement.
        if (type.equals(XML_TAG_GroupPath)) {
            m_GroupPath = (IGroupPath)objectValue;
        }
        else if (type.equals("RequestContext")) {
            m_RequestContext = (RequestContext)objectValue;
        }
        return objectValue;
    }

    /**
     * DO NOT CALL!  Internal use only.<br>
     * This method is used for constructing this object from an XML string.<br>
     *
     * @param name     Name of the tag.<br>
     * @param content  Content of the tag.<br>
     * @param attr     Any attributes specified with the tag.<br>
     * @param children The unserialized children of this object.<br>
     */
    public void readElement(String name, String content, Attributes attr, Map children) {
        // There is no simple-valued tag of its own, so reading is entirely the base class's.
        super.readElement(name, content, attr, children);
    }

    /**
     * DO NOT CALL!  Internal use only.<br>
     * This method is used for constructing this object from an XML string.<br>
     *
     * @param name     Name of the tag.<br>
     * @param children The unserialized children of this object.<br>
     */
    public void endElement(String name, Map children) {
        // if this is a Derived class member then we need to merge with the Derived
        //
        if (name != null && name.length() == 0) {
            // Only when the empty-name end of this element is reached is the captured base part
            // merged in.
            if (m_RequestContext != null) {
                // A shallow copy from the parsed base object into this object.
                m_RequestContext.copyTo(this, false);
            }
        }
    }

    /**
     * Saves this object to an XMLWriter.<br>
     *
     * @param writer  The XMLWriter to which to save the object.<br>
     * @param context The XMLSerializationContext.<br>
     * @throws IOException if unable to write.<br>
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String xmlTag = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(XML_TAG, XMLSerializationHelper.getHeaderAttributes(xmlTag));
        saveContents(writer, context);
        writer.writeEndElement(XML_TAG);
    }

    /**
     * Saves this object to an XMLWriter.<br>
     *
     * @param writer  The XMLWriter to which to save the object.<br>
     * @param name    The name of the object being saved. Corresponds to the XML tag for this object.<br>
     * @param context The XMLSerializationContext.<br>
     * @throws IOException if unable to write.<br>
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /*
    * Internal use only.
    */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        // The cast throws ClassCastException if the path object is not IXMLSerializable.
        writer.writeObjectElement((IXMLSerializable)m_GroupPath, XML_TAG_GroupPath, context);
    }

    private IGroupPath m_GroupPath = null;

    private RequestContext m_RequestContext = null; // derived class

    //XML tag names.
    private static final java.lang.String XML_TAG = "PriteRio.FindGroupRequestContext";
    private static final java.lang.String XML_TAG_GroupPath = "GroupPath";
}
