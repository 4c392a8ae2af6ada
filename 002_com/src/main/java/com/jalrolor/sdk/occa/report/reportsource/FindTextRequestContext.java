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

/**
 * Abstract encapsulation of a request context to ask an interface object to display data starting from a given position, or applying a search
 * to find specific text within the underlying data.<br>
 */
public class FindTextRequestContext extends PageRequestContext implements IFindTextRequestContext, IClone, IXMLSerializable {
    /**
     * Default Constructor<br>.
     */
    public FindTextRequestContext() {
    }

    /**
     * Constructs an instance of <code>FindTextRequestContext</code> using the given object.<br>
     *
     * @param original The object to copy the contents of. This object must be an instanceof <code>IFindTextRequestContext</code>.<br>
     */
    public FindTextRequestContext(IFindTextRequestContext original) {
        ((IClone)original).copyTo(this, true);
    }

    /**
     * Constructs an instance of <code>FindTextRequestContext</code> using the given object.<br>
     *
     * @param original The object to copy the contents of. This object must be an instanceof <code>PageRequestContext</code>.<br>
     */
    public FindTextRequestContext(PageRequestContext original) {
        super(original);
    }

    /**
     * Constructs an instance of <code>FindTextRequestContext</code> using the given object.<br>
     *
     * @param original The object to copy the contents of. This object must be an instanceof <code>RequestContext</code>.<br>
     */
    public FindTextRequestContext(RequestContext original) {
        // Only the RequestContext part is copied. Text stays null and the direction stays forward.
        super(original);
    }

    /**
     * Creates a new <code>FindTextRequestContext</code> object and copies the contents of this instance into it.<br>
     *
     * @param deepCopy Whether to make a deep copy.<br>
     * @return <code>Object</code> that was created.<br>
     */
    public Object clone(boolean deepCopy) {
        FindTextRequestContext target = new FindTextRequestContext();
        this.copyTo(target, deepCopy);
        return target;
    }

    /**
     * Copies the contents of this <code>FindTextRequestContext</code> into the given object.<br>
     *
     * @param target   The object to copy into. This object must be an instance of <code>IFindTextRequestContext</code>.<br>
     * @param deepCopy Whether to make a deep copy of the new object.<br>
     */
    public void copyTo(Object target, boolean deepCopy) {
        if (target == null) {
            throw new NullPointerException();
        }

        // Base fields are copied before the type check, so a wrong target can be partly written
        // first.
        super.copyTo(target, deepCopy);

        if (!(target instanceof IFindTextRequestContext)) {
            throw new java.lang.ClassCastException();
        }

        IFindTextRequestContext ddTarget = (IFindTextRequestContext)target;

        // The string reference is shared. The direction goes through setSearchDirection, which
        // rejects null with IllegalArgumentException.
        ddTarget.setText(m_Text);
        ddTarget.setSearchDirection(m_SearchDirection);
    }

    /**
     * Gets the <code>SearchMode</code> (i.e. Forward or Backward) for this <code>FindTextRequestContext</code>.<br>
     *
     * @return <code>SearchMode</code>.<br>
     */
    public SearchMode getSearchDirection() {
        return m_SearchDirection;
    }

    /**
     * Gets the desired text that will be found within the report.<br>
     *
     * @return The desired text that will be found within the report.<br>
     */
    public String getText() {
        return m_Text;
    }

    /**
     * Determines whether the contents of this <code>IFindTextRequestContext</code> and the given object are equal.<br>
     *
     * @param objectToCompare The object whose contents needs to be compared with that of this object. This object must be an instance of
     *                        <code>IFindTextRequestContext</code>.<br>
     * @return <code>boolean</code> indicating whether the contents are equal.<br>
     */
    public boolean hasContent(Object objectToCompare) {
        if (objectToCompare == null) {
            return false;
        }

        if (!(objectToCompare instanceof IFindTextRequestContext)) {
            return false;
        }

        IFindTextRequestContext rhs = (IFindTextRequestContext)objectToCompare;
        if (!super.hasContent(rhs)) {
            return false;
        }

        // Reference comparison is used for SearchMode, which holds when from_string returns shared
        // constant instances.
        if (this.m_SearchDirection != rhs.getSearchDirection()) {
            return false;
        }

        // Text matching ignores case, so "Total" and "TOTAL" count as equal content.
        if (!CloneUtil.equalStringsIgnoreCase(this.m_Text, rhs.getText())) {
            return false;
        }

        return true;
    }

    /**
     * Sets the <code>SearchMode</code> (i.e. forward or backward) for this <code>IFindTextRequestContext</code>.<br>
     *
     * @param searchDirection A <code>SearchMode</code>.<br>
     * @throws IllegalArgumentException if the passed value is a null object.
     */
    public void setSearchDirection(SearchMode searchDirection) {
        // Null is refused so that saveContents can always call toString on the direction.
        if (searchDirection == null) {
            throw new IllegalArgumentException();
        }
        m_SearchDirection = searchDirection;
    }

    /**
     * Sets the desired text that will be found within the report.<br>
     *
     * @param text The desired text that will be found within the report.<br>
     */
    public void setText(String text) {
        m_Text = text;
    }

    /**
     * internal use only. Creates the XML portion of this object's member(s).<br>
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

        if (type.equals("PageRequestContext")) {
            m_PageRequestContext = (PageRequestContext)objectValue;
        }

        return objectValue;
    }

    /**
     * internal use only. This method is used for constructing this object from an XML string.<br>
     *
     * @param name     Name of the tag.<br>
     * @param content  Content of the tag.<br>
     * @param attr     Any attributes specified with the tag.<br>
     * @param children The unserialized children of this object.<br>
     */
    public void readElement(String name, String content, Attributes attr, Map children) {
        super.readElement(name, content, attr, children);

        if (name.equals(XML_TAG_Text)) {
            // The raw element content is stored without trimming or conversion.
            m_Text = content;
        }
        else if (name.equals(XML_TAG_SearchDirection)) {
            // The direction is set directly, bypassing the null check in setSearchDirection.
            m_SearchDirection = SearchMode.from_string(content);
        }
    }

    /**
     * internal use only. This method is used for constructing this object from an XML string.<br>
     *
     * @param name     Name of the tag.<br>
     * @param children The unserialized children of this object.<br>
     */
    public void endElement(String name, Map children) {
        // if this is a Derived class member then we need to merge with the Derived
        //
        if (name != null && (name.length() == 0 || name.equals("PageRequestContext"))) {
            if (m_PageRequestContext != null) {
                m_PageRequestContext.copyTo(this, false);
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
    * internal use only
    */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);

        writer.writeTextElement(XML_TAG_Text, m_Text, null);
        // This throws NullPointerException if readElement stored a null direction from
        // unrecognised content.
        writer.writeTextElement(XML_TAG_SearchDirection, m_SearchDirection.toString(), null);
    }

    private String m_Text = null;

    /**
     * Forward is the default direction for a new or partly read object.
     */
    private SearchMode m_SearchDirection = SearchMode.forward;

    private PageRequestContext m_PageRequestContext = null; // derived class

    //XML tag names.
    private static final java.lang.String XML_TAG = "PriteRio.FindTextRequestContext";
    private static final java.lang.String XML_TAG_Text = "Text";
    private static final java.lang.String XML_TAG_SearchDirection = "SearchDirection";
}
