package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Collection of totaller nodes
 * <p>
 * This is a ROM collection in the Crystal.Report.Data hierarchy. 
 * </p>
 * <p>
 * Not for direct use. Used to expose properties used to compute Crystal
 * Reports formula, that cannot be computed at run time, such as the Total
 * Records Count.
 * </p>
 */

public class TotallerNodes extends
    ReportSDKVector<ITotallerNode> implements
    IClone, IXMLSerializable
{
    // ----- Constructors

    /**
     * Copy constructor
     */
    public TotallerNodes(TotallerNodes obj)
    {
        // A deep copy of the source's nodes.
        obj.copyTo(this, true);
    }

    /**
     * Default Constructor
     */
    public TotallerNodes()
    {
    }

    // ----- public
    // IXMLSerializable
    /*
     * Read a Member that is an XML serialization.
     * @see com.dranetor.xml.serialization.IXMLSerializable#createMember
     * (java.lang.String, org.xml.sax.Attributes,
     * com.dranetor.xml.serialization.XMLSerializationContext,
     * java.util.Map, boolean[])
     */
    public Object createMember(String tagName, Attributes attrs,
                               XMLSerializationContext context,
                               Map memberTagsRead,
                               boolean[] rgfMemberUnderstood)
    {
        // The object is created for any child tag but stored only for "TotallerNode"; a null
        // result is skipped.
        Object ret = ClassFactory.createObject(attrs, context,
                                               rgfMemberUnderstood);
        if (tagName.equals("TotallerNode") && ret != null) { //$NON-NLS-1$
            this.add((ITotallerNode) ret);
        }
        return ret;
    }

    /**
     * define a ReadElement here.
     * 
     * @param tagName
     *            String
     * @param data
     *            String
     * @param attrs
     *            Attributes
     * @param memberTagsRead
     *            Map
     */
    public void readElement(String tagName, String data, Attributes attrs,
                            Map memberTagsRead)
    {
    }

    /**
     * Start an Element that is an XML serialization. Nothing is done here
     * for this collection.
     * 
     * @param tagName
     *            The name of the start tag
     */
    public void startElement(String tagName, Map memberTagsRead,
                             Attributes attrs)
    {

    }

    /**
     * End an Element that is an XML serialization. Nothing is done here for
     * this collection.
     * 
     * @param tagName
     *            The name of the start tag
     */
    public void endElement(String tagName, Map memberTagsRead)
    {

    }

    /**
     * Serialize using XMLSerialization
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws
        IOException
    {
        writer.writeStartElement("PriteRio.TotallerNodes",
                                 XMLSerializationHelper.getHeaderAttributes(
                                     XMLConverter.getXMLFromClassName(this.
            getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.TotallerNodes");
    }

    /**
     * Save this element as a member of a composition containing class
     * 
     * @param writer
     *            The writer to save into.
     * @param tagName
     *            The tag that surrounds this object in XML.
     * @param context
     *            The context of the serialization (namespace, etc).
     * @exception java.io.IOException
     *                In accordance with interface.
     */

    public void save(XMLWriter writer, String tagName,
                     XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(tagName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    /**
     * Save the contents of this element
     * 
     * @param writer
     *            XMLSerialization writer
     * @param context
     *            Context used to identify context of the serialization
     */
    public void saveContents(XMLWriter writer,
                             XMLSerializationContext context) throws IOException
    {
        int count = this.size();
        for (int i = 0; i < count; i++) {
            // This cast assumes each stored node is also IXMLSerializable. A null entry fails when
            // save is called on it.
            com.dranetor.xml.serialization.IXMLSerializable elem = (com.
                dranetor.xml.serialization.IXMLSerializable) this.get(i);
            elem.save(writer, "TotallerNode", context);
        }

    }

    /**
     * <p>
     * ROM Help Text:
     * </p>
     * <p>
     * This function gets the specified totaller node from the collection.
     * Returns the totaller node associated with the specified index.
     * </p>
     * 
     * @param nIndex
     *            the index of the TotallerNode from the collection
     * @return The TotallerNode stored at index nIndex is returned
     */
    public ITotallerNode getTotallerNode(int nIndex)
    {
        // An index outside 0 to size()-1 throws from the vector.
        return this.get(nIndex);
    }

}
