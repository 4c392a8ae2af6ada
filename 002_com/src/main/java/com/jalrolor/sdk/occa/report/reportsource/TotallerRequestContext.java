/*
 * Carries a totaller request on top of the inherited RequestContext fields: a starting child
 * number, how many levels below a root group path to go, a list of maximum node counts and that
 * root group path. Cloning goes through copyTo, which the ITotallerRequestContext constructor and
 * clone both use, and which copies the base fields first. For XML, saveContents writes the base
 * contents and then the four totaller fields. On reading, readElement and createMember fill those
 * fields by tag, and a nested RequestContext member is held until endElement copies it onto this
 * object.
 */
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
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The TotallerRequestContext holds the context inforamtion used by the totaller
 * engine to totals or get the counts for different groups in a report.
 */
public class TotallerRequestContext extends RequestContext implements
        ITotallerRequestContext, IClone, IXMLSerializable {
    /**
     * Copied, compared and serialized as a plain int; zero until set.
     */
    private int m_StartingChildNumber = 0;

    /**
     * Copied, compared and serialized as a plain int; zero until set.
     */
    private int m_NumberLevelsPastRoot = 0;

    /**
     * Raw list of maximum node counts. Only its first element is ever written to XML, and reading
     * rebuilds it as a one-element list.
     */
    private ArrayList m_MaxNodeCounts = null;

    /**
     * Root of the group path the totals are taken from; cloned only on a deep copy of a non-null
     * value.
     */
    private IGroupPath m_RootGroupPath = null;

    /**
     * Holds a base context created during deserialization until endElement copies it onto this
     * object; it takes no part in cloning, comparison or saving.
     */
    private RequestContext m_RequestContext = null;

    //
    // XML Tags used in serialization.
    //

    private static final String XML_TAG = "PriteRio.TotallerRequestContext";

    /**
     * Element names for the totaller fields, matched by readElement and createMember and written
     * by saveContents.
     */
    private static final String XML_TAG_StartingChildNumber = "StartingChildNumber";

    private static final String XML_TAG_NumberLevelsPastRoot = "NumberLevelsPastRoot";

    private static final String XML_TAG_MaxNodeCounts = "MaxNodeCounts";

    private static final String XML_TAG_RootGroupPath = "RootGroupPath";

    /**
     * Create a copy of the RequestContext passed in as an TotallerRequestContext
     */
    public TotallerRequestContext(final ITotallerRequestContext clonee) {
        ((IClone) clonee).copyTo(this, true);
    }

    /**
     * Constructor.
     */
    public TotallerRequestContext() {
    }

    /**
     * Create a TotallerRequestContext from another Request Context
     */
    public TotallerRequestContext(RequestContext clonee) {
        // Only the inherited fields come from clonee; the four totaller fields keep their defaults
        // of 0, 0, null and null.
        super(clonee);
    }

    /**
     * IClone interface member function
     */
    public Object clone(boolean deepCopy) {
        // Starts from default values so that every field the result ends up with comes from
        // copyTo.
        TotallerRequestContext result = new TotallerRequestContext();
        this.copyTo(result, deepCopy);

        return result;
    }

    /**
     * IClone interface member function
     */
    public void copyTo(Object dest, boolean deepCopy) {
        if (dest == null) {
            throw new NullPointerException();
        }

        // The base fields are copied before the type check, so a dest that is a RequestContext but
        // not an ITotallerRequestContext is partly filled before the ClassCastException.
        super.copyTo(dest, deepCopy);

        if (!(dest instanceof ITotallerRequestContext)) {
            throw new java.lang.ClassCastException();
        }

        ITotallerRequestContext tgtContext = (ITotallerRequestContext) dest;

        tgtContext.setStartingChildNumber(m_StartingChildNumber);
        tgtContext.setNumberLevelsPastRoot(m_NumberLevelsPastRoot);

        // ArrayList.clone copies the list but not its elements, so even a deep copy shares the
        // count objects; a null list or a shallow copy passes the same reference.
        if (m_MaxNodeCounts != null && deepCopy) {
            tgtContext.setMaxNodeCounts((ArrayList) m_MaxNodeCounts.clone());
        } else {
            tgtContext.setMaxNodeCounts(m_MaxNodeCounts);
        }

        if (m_RootGroupPath != null && deepCopy) {
            // The group path is cloned with the same deepCopy flag; a null path or a shallow copy
            // shares the reference.
            tgtContext.setRootGroupPath((IGroupPath) m_RootGroupPath.clone(deepCopy));
        } else {
            tgtContext.setRootGroupPath(m_RootGroupPath);
        }
    }

    /**
     * ITotallerRequestContext interface member function
     */
    public ArrayList getMaxNodeCounts() {
        return m_MaxNodeCounts;
    }

    /**
     * ITotallerRequestContext interface member function
     */
    public int getNumberLevelsPastRoot() {
        return m_NumberLevelsPastRoot;
    }

    /**
     * ITotallerRequestContext interface member function
     */
    public IGroupPath getRootGroupPath() {
        return m_RootGroupPath;
    }

    /**
     * ITotallerRequestContext interface member function
     */
    public int getStartingChildNumber() {
        return m_StartingChildNumber;
    }

    /**
     * IClone interface member function
     */
    public boolean hasContent(Object Obj) {
        if (Obj == null) {
            return false;
        }

        if (!(Obj instanceof ITotallerRequestContext)) {
            return false;
        }

        ITotallerRequestContext other = (ITotallerRequestContext) Obj;

        // Base fields are compared first; the totaller fields are checked only if they match.
        if (!super.hasContent(Obj)) {
            return false;
        }

        //
        // Content of this object is held in 4 members. Validate each member's
        // content one at a time to detect differences.
        //
        if (this.m_StartingChildNumber != other.getStartingChildNumber())
            return false;
        if (this.m_NumberLevelsPastRoot != other.getNumberLevelsPastRoot())
            return false;
        // The counts list is compared with equalObjects, while the group path below is compared by
        // content through CloneUtil.hasContent.
        if (CloneUtil.equalObjects(
				          m_MaxNodeCounts,
				          other.getMaxNodeCounts()) == false)
            return false;
        if (CloneUtil.hasContent(m_RootGroupPath, other.getRootGroupPath()) == false)
            return false;

        return true;
    }

    /**
     * ITotallerRequestContext interface member function.
     */
    public void setMaxNodeCounts(ArrayList maxNodeCounts) {
        m_MaxNodeCounts = maxNodeCounts;
    }

    /**
     * ITotallerRequestContext interface member function.
     */
    public void setNumberLevelsPastRoot(int numberLevelsPastRoot) {
        m_NumberLevelsPastRoot = numberLevelsPastRoot;
    }

    /**
     * ITotallerRequestContext interface member function.
     */
    public void setRootGroupPath(IGroupPath rootGroupPath) {
        m_RootGroupPath = rootGroupPath;
    }

    /**
     * ITotallerRequestContext interface member function.
     */
    public void setStartingChildNumber(int startingChildNumber) {
        m_StartingChildNumber = startingChildNumber;
    }

    /**
     * IXMLSerializable interface member function.
     */
    public Object createMember(String klass, Attributes attributes,
            XMLSerializationContext context, Map elements, boolean[] delayKnown) {

        // The base class creates the member first; this method only keeps a reference to it when
        // the tag names one of its own fields.
        Object member = super.createMember(klass, attributes, context, elements, delayKnown);

        if (klass.equals(XML_TAG_MaxNodeCounts)) {
            m_MaxNodeCounts = (ArrayList) member;
        } else if (klass.equals(XML_TAG_RootGroupPath)) {
            m_RootGroupPath = (IGroupPath) member;
        } else if (klass.equals("RequestContext")) {
            // A nested base context is stored here rather than applied, and is copied onto this
            // object later in endElement.
            m_RequestContext = (RequestContext) member;
        }

        return member;
    }

    /**
     * IXMLSerializable interface member function.
     */
    public void readElement(String tag, String content, Attributes attributes, Map elements) {
        // Base tags are handled first; an unknown tag falls through both without effect.
        super.readElement(tag, content, attributes, elements);

        if (tag.equals(XML_TAG_StartingChildNumber)) {
            m_StartingChildNumber = XMLConverter.getInt(content);
        } else if (tag.equals(XML_TAG_NumberLevelsPastRoot)) {
            m_NumberLevelsPastRoot = XMLConverter.getInt(content);
        } else if (tag.equals(XML_TAG_MaxNodeCounts)) {
            // The variant read here becomes the only element of a new list. If it is null, the
            // earlier list, or null, is kept.
            Object maxCounts = XMLSerializationHelper.getVariantObject(content, attributes);
            if (maxCounts != null) {
                m_MaxNodeCounts = new ArrayList();
                m_MaxNodeCounts.add(maxCounts);
            }
        }
    }

    /**
     * IXMLSerializable interface member function.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Writes a self-describing element under XML_TAG with header attributes built from the
        // runtime class name, so a subclass records its own class.
        writer.writeStartElement(XML_TAG,
                XMLSerializationHelper.getHeaderAttributes(XMLConverter
                        .getXMLFromClassName(getClass().getName())));

        saveContents(writer, context);

        writer.writeEndElement(XML_TAG);
    }

    /**
     * IXMLSerializable interface member function.
     */
    public void save(XMLWriter writer, String klass, XMLSerializationContext context)
            throws java.io.IOException {
        // The element name comes from the caller, which lets this object be saved as a named
        // member of a parent.
        writer.writeStartObjectElement(klass, "2", this, context);

        saveContents(writer, context);

        writer.writeEndElement(klass);
    }

    /**
     * IXMLSerializable interface member function.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Base contents go first, then the totaller fields in a fixed order, and readElement and
        // createMember match each one by tag.
        super.saveContents(writer, context);

        writer.writeIntElement(XML_TAG_StartingChildNumber, m_StartingChildNumber, null);
        writer.writeIntElement(XML_TAG_NumberLevelsPastRoot, m_NumberLevelsPastRoot, null);
        // Only element 0 of the counts list is written, which matches readElement rebuilding a
        // one-element list.
        XMLSerializationHelper.writeVariantObject(writer, XML_TAG_MaxNodeCounts, m_MaxNodeCounts
                .get(0), context);
        // The group path is cast to IXMLSerializable, so whatever implementation is stored there
        // must also be serializable.
        writer.writeObjectElement((IXMLSerializable) m_RootGroupPath, XML_TAG_RootGroupPath,
                context);
    }

    /**
     * Callback from the parser when an end element tag is reached
     * @param name
     * @param elements
     */
    public void endElement(String name, Map elements) {

        // Copy the base RequestContext values read from the XML into this object

        if (name != null && name.length() == 0) {
            // Only set if createMember saw a "RequestContext" member. The copy is shallow, so it
            // shares that context's referenced objects.
            if (m_RequestContext != null) {
                m_RequestContext.copyTo(this, false);
            }
        }
    }
}
