package com.jalrolor.sdk.occa.report.definition;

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

/** A container for a part bookmark ID. */

public class ReportPartBookmark
    implements IReportPartBookmark, IClone, IXMLSerializable
{

    /** Constructor.
     *  @param rpb a non-<code>null</code> source <code>ReportPartBookmark</code> from which member
     *         fields should be copied.*/
    public ReportPartBookmark(IReportPartBookmark rpb)
    {
        // The source must be non-null; a deep copy is made, so this bookmark gets its own clone of
        // the source's report part ID.
        rpb.copyTo(this, true);
    }

    /**
     * Default Constructor
     */
    public ReportPartBookmark()
    {
    }

    // Implementation of IClone
    /**
     * Clone; the report part ID is cloned as well when <code>deep</code> is true.
     */
    public Object clone(boolean deep)
    {
        // A fresh bookmark with a null URI and null ID is filled by copyTo, so clone and copyTo
        // stay in step when fields are added.
        ReportPartBookmark copy = new ReportPartBookmark();
        copyTo(copy, deep);
        return copy;
    }

    /**
     * Copy to a target.
     */
    public void copyTo(Object target, boolean deep)
    {
        // A null target fails fast instead of being skipped, so callers never mistake a no-op for
        // a copy.
        if (target == null)
        {
            throw new NullPointerException();
        }

        // check if the specified target is an instance of IReportPartBookmark
        if (target instanceof IReportPartBookmark)
        {
            IReportPartBookmark copy = (IReportPartBookmark) target;

            // The URI is a String, so sharing the reference is enough even for a deep copy.
            copy.setReportURI(this.m_ReportURI);

            if (deep)
            {
                // getReportPartID never returns null, so a bookmark whose ID was never set still
                // clones an empty ReportPartID rather than failing here.
                copy.setReportPartID((IReportPartID) getReportPartID().clone(deep));
            }
            else
            {
                // A shallow copy shares the same ID object, so later changes through either
                // bookmark show up in both.
                copy.setReportPartID(getReportPartID());
            }

        }
        else
        {
            // Any target that is not an IReportPartBookmark is rejected, even when it has matching
            // fields.
            throw new ClassCastException();
        }

    }

    // Implemenation of IXMLSerializable

    /**
     * Create an other object as a member
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map dynamicPropertyMap, boolean[] ignore)
    {
        // The factory builds the child object from the element's attributes; the result is
        // returned for every element, but only a "ReportPartID" element is kept as the ID.
        Object associatedMember = ClassFactory.createObject(attributes, context, ignore);

        // A null result leaves any existing ID unchanged instead of clearing it.
        if (elementName.equals("ReportPartID") && associatedMember != null)
        {
            this.m_ReportPartID = (IReportPartID) associatedMember;
        }

        return associatedMember;
    }


    /**
     * Called on the end of an element.
     */
    public void endElement(String elementName, Map dynamicPropertyMap)
    {
    }

    /**
     * Method getReportPartID
     */
    public IReportPartID getReportPartID()
    {
        // The ID is created lazily, so this getter never returns null and calling it can change
        // the object's state.
        if (this.m_ReportPartID == null)
        {
            this.m_ReportPartID = new ReportPartID();
        }

        return this.m_ReportPartID;
    }


    /**
     * Method getReportURI
     */
    public String getReportURI()
    {
        return this.m_ReportURI;
    }

    /**
     * Does the given object have the same content as this <code>ReportPartBookmark</code>?
     * @param o the object to compare with; may be <code>null</code>.
     * @return <code>true</code> if <code>o</code> is an <code>IReportPartBookmark</code> with the
     *         same report URI and report part ID content.
     */
    public boolean hasContent(Object o)
    {
        // Null and other types compare as unequal instead of throwing.
        if (o == null)
        {
            return false;
        }

        //check if the given object is an instance of IReportPartBookmark
        if (!(o instanceof IReportPartBookmark))
        {
            return false;
        }

        IReportPartBookmark toCompare = (IReportPartBookmark) o;

        // check report URI
        if (!CloneUtil.equalStrings(m_ReportURI, toCompare.getReportURI()))
        {
            return false;
        }

        //now check ReportPartID
        if (!CloneUtil.hasContent(getReportPartID(), toCompare.getReportPartID()))
        {
            return false;
        }

        return true;
    }

    /**
     * Called on the parsing of the text part of an XML element.
     */
    public void readElement(String elementName, String text, Attributes attributes, Map dynamicPropertyMap)
    {
        if (elementName.equals("ReportURI"))
        {
            // Only the ReportURI text is read here; the ReportPartID child arrives through
            // createMember instead.
            this.m_ReportURI = text;
        }
    }

    /**
     * Save to an XMLWriter.
     */
    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // The class name is turned into header attributes so that a reader can tell which class to
        // rebuild.
        xmlWriter.writeStartElement("PriteRio.ReportPartBookmark", XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.ReportPartBookmark");

    }

    /**
     * Save to an XMLWriter.
     */
    public void save(XMLWriter xmlWriter, String tagName, XMLSerializationContext context) throws IOException
    {
        // The "2" is passed as given to the writer along with the caller's tag name.
        xmlWriter.writeStartObjectElement(tagName, "2", this, context);
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(tagName);
    }

    /**
     * @see <code>save</code>
     */
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        // Writing reads the field directly, not through the lazy getter, so an ID that was never
        // set is handed to the writer as null.
        xmlWriter.writeTextElement("ReportURI", this.m_ReportURI, null);
        xmlWriter.writeObjectElement((IXMLSerializable) this.m_ReportPartID, "ReportPartID", context);
    }

    /**
     * Method setReportPartID
     */
    public void setReportPartID(IReportPartID reportPartID)
    {
        this.m_ReportPartID = reportPartID;
    }

    /**
     * Method setReportURI
     */
    public void setReportURI(String reportURI)
    {
        this.m_ReportURI = reportURI;
    }

    /**
     * Called on the start of an element.
     */
    public void startElement(String elementName, Map dynamicPropertyMap, Attributes attributes)
    {
    }

    /**
     * Both fields start as null; only m_ReportPartID is filled lazily by its getter.
     */
    private String m_ReportURI = null;
    private IReportPartID m_ReportPartID = null;
}
