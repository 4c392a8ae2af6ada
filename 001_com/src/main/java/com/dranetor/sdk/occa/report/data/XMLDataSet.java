package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * XMLDataSet is an implementation of <code>IXMLDataSet</code> interface.
 *
 */

public class XMLDataSet implements IXMLDataSet, IXMLSerializable
{
    /**
     * Both the data part and the schema part stay null until they are set or loaded.
     */
    public XMLDataSet()
    {
    }

    /**
     * The arrays are stored as references, not copies.
     */
    public XMLDataSet(IByteArray xmlData, IByteArray xmlSchema)
    {
        m_XMLData = xmlData;
        m_Schema = xmlSchema;
    }

    /**
     * Sets the XML data part of the dataset.
     * @param xmlData byte array of xml data
     */
    public void setXMLData(IByteArray xmlData)
    {
        // The reference is stored as given; null is accepted.
        m_XMLData = xmlData;
    }

    /**
     * Gets the XML data part of the dataset.
     * @return byte array of xml data
     */
    public IByteArray getXMLData()
    {
        return m_XMLData;
    }

    /**
     * Sets the Schema part of the dataset.
     * @param xmlSchema byte array of xml schema
     */
    public void setXMLSchema(IByteArray xmlSchema)
    {
        m_Schema = xmlSchema;
    }

    /**
     * Gets the XML Schema part of the dataset.
     * @return byte array of xml schema
     */
    public IByteArray getXMLSchema()
    {
        return m_Schema;
    }

    /**
     * Creates and populates members of this class from the supplied SAX data.
     * This method is called by <code>ClassFactory</code> cause this class implements
     * <code>IXMLSerializable</code> interface.
     *
     * @param name holds the element (member) name
     * @param attributes holds the attributes associated with this element
     * @param context contextual information of this XML load process
     * @param options  holds collection of key Value pair (options)
     * @param isElementEmpty a bool array holding whether the element is empty.
     * @return the newly created object
     * @see IXMLSerializable#createMember(String, Attributes,  XMLSerializationContext, Map, boolean[])
     */
    public Object createMember
        (String name,
         Attributes attributes,
         XMLSerializationContext context,
         Map options,
         boolean[] isElementEmpty)
    {
        // create Object using ClassFactory to process sub tags
        Object x = ClassFactory.createObject(attributes, context, isElementEmpty);

        // Other child elements are created and returned but not kept.
        if (name.equals(XMLDATA_TAG))
        {
            // The cast requires the loaded object to be an IByteArray, otherwise
            // ClassCastException is thrown.
            m_XMLData = (IByteArray) x;
        }
        else if (name.equals(XMLSCHEMA_TAG))
        {
            m_Schema = (IByteArray) x;
        }
        // The object is returned so the factory can go on populating it from the nested XML.
        return x;
    }
    /**
     * This method is called when ending processing of this class</br>
     * This method is called by <code>ClassFactory</code> cause this class implement
     * <code>IXMLSerializable</code> interface.
     *
     * @param name holds the name of the element (member) being ended
     * @param options  holds collection of key Value pair (options)
     * @see IXMLSerializable#endElement(String, Map)
     */
    public void endElement
        (String name,
         Map options)
    {
        // no special processing required at the end of this member
    }
    /**
     * This method is called when processing this class. </br>
     * This method is called by <code>ClassFactory</code> cause this class implement
     * <code>IXMLSerializable</code> interface.
     *
     * @param name holds the name of the element (member) being processed
     * @param data a data value associated with this element
     * @param attributes holds the attributes associated with this element
     * @param options  holds collection of key Value pair (options)
     * @see IXMLSerializable#readElement(String, String,  Attributes, Map)
     */
    public void readElement
        (String name,
         String data,
         Attributes attributes,
         Map options)
    {
        // we do not use these attributes at the moment
    }

    /**
    * This method is called when saving only this class to XML.  Note we always save as PriteRio.XMLDataSet
     * This method is called by <code>ClassFactory</code> cause this class
    * implemented IXMLSerializable interface.
    *
    * @param  writer a <code>XMLWriter</code>
     * @param context a <code>XMLSerializationContext</code>  holding contextual information of this XML save process
    * @exception IOException if IO error occurs
    * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
    */
    public void save(XMLWriter writer, XMLSerializationContext context)
             throws IOException
    {
        // call our own save method to save this object to a stream
        String tag = "PriteRio.XMLDataSet";

        // write the tag
        writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        // callback to save class members (with a local name we know)
        saveContents(writer, context);

        // write out the end tag for this class
        writer.writeEndElement(tag);
    }

    /**
     * This method is called when saving this class. named object.
     * This method is called by <code>ClassFactory</code> cause this class
     * implemented IXMLSerializable interface.
     *
     * @param  writer a <code>XMLWriter</code>
     * @param name the element name to save under
     * @param context a <code>XMLSerializationContext</code>  holding contextual information of this XML save process
     * @exception IOException if IO error occurs
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context)
        throws IOException
    {
        // The contents are the same as in save(writer, context). Only the outer element name
        // differs: here the caller chooses it, while the other form always writes
        // PriteRio.XMLDataSet.
        writer.writeStartObjectElement(name, "2", this, context);

        // callback to save class members (with a local name we know)
        saveContents(writer, context);

        // write out the end tag for this class
        writer.writeEndElement(name);
    }

    /**
    * This method is called when saving only the members (i.e. no top-level element and info).
     * This method is called by <code>ClassFactory</code> cause this class
    * implemented IXMLSerializable interface.
    *
    * @param writer a <code>XMLWriter</code>
     * @param context a <code>XMLSerializationContext</code>  holding contextual information of this XML save process
    * @exception IOException if IO error occurs
    * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
    */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        //write out our XMLData element
        writer.writeObjectElement((IXMLSerializable) m_XMLData, XMLDATA_TAG, context);

        // Write out Schema element
        writer.writeObjectElement((IXMLSerializable) m_Schema, XMLSCHEMA_TAG, context);
    }

     /**
     * This method is called when starting processing of this class.
     * This method is called by <code>ClassFactory</code> cause this class implements
     * <code>IXMLSerializable</code> interface.
     *
     * @param name  holds the name of this class.
     * @param options  holds collection of key Value pair (options)
     * @param attributes holds the attributes associated with this element
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement
        (String name,
         Map options,
         Attributes attributes)
    {
        // nothing to do
    }

    /**
     * saveContents casts both parts to IXMLSerializable, so an IByteArray set here must also
     * implement that interface or saving throws ClassCastException.
     */
    private IByteArray m_XMLData = null;
    private IByteArray m_Schema = null;

    // Member element tags
    private static final String XMLDATA_TAG = "XMLData";
    /**
     * These tags are shared by saveContents and createMember. Renaming one stops that part from
     * loading out of previously saved XML.
     */
    private static final String XMLSCHEMA_TAG = "XMLSchema";
}
