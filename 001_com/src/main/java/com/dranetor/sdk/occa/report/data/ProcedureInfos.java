/*
 * Holds an ordered list of IProcedureInfo items and reads and writes it as XML. On load,
 * createMember builds an object for each child element through ClassFactory and appends it only
 * when the element is named "ProcedureInfo". On save, saveContents writes every item under that
 * same tag in list order, so the tag constant links both directions. The copy constructor calls
 * copyTo on the source with deep copy enabled.
 */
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
 * This class contains a list of IProcedureInfo objects.
 *
 * @see IProcedureInfo
 */
public class ProcedureInfos extends ReportSDKVector<IProcedureInfo> implements IClone, IXMLSerializable
{
    /**
     * Shared by createMember and saveContents, so changing it alters both what is written and
     * which elements are accepted on read.
     */
    private final String procedureInfoTag = "ProcedureInfo";

    /**
     * Used for cloning.
     */
    public ProcedureInfos(ProcedureInfos other)
    {
        // other must not be null; its copyTo writes the copy into this new list.
        other.copyTo(this, true);
    }

    /**
     * Constructor.
     */
    public ProcedureInfos()
    {
        super();
    }

    /**
     * @see com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes,
     *      com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
     */
    @SuppressWarnings("unchecked")
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map namespacePrefixMap, boolean[] alteredNamespacePrefix)
    {
        // An object is created whatever the element name, but it is appended only when the name
        // matches the tag and the result is not null; otherwise it is returned without being
        // added.
        Object result = ClassFactory.createObject(attributes, context, alteredNamespacePrefix);

        if (name.equals(procedureInfoTag))
        {
            if (result != null)
                add((IProcedureInfo) result);
        }

        return result;
    }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes) */
    public void startElement(String name, Map namespacePrefixMap, Attributes attributes) { }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map) */
    public void endElement(String name, Map namespacePrefixMap) { }

    /**
     * Return the value at the specified position.
     *
     * @param index Index of value to return.
     *
     * @return The value at the specified position.
     *
     * @see IProcedureInfo
     */
    public IProcedureInfo getProcedureInfo(int index)
    {
        // Delegates to the inherited get, so index rules are those of ReportSDKVector.
        return get(index);
    }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map) */
    public void readElement(String name, String value, Attributes attributes, Map namespacePrefixMap)  { }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext) */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The tag comes from the runtime class name and serves as element name, header source and
        // end tag, so the start and end tags always match.
        String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement( tag, XMLSerializationHelper.getHeaderAttributes(tag) );
        this.saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext) */
    public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(tag);
    }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#saveContents(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext) */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The count is read once before the loop; for example three items produce three
        // "ProcedureInfo" elements, for indexes 0, 1 and 2.
        int i = 0;
        int count = size();

        while (i < count)
        {
            // Each item must also implement IXMLSerializable, or this cast throws
            // ClassCastException partway through writing.
            IXMLSerializable obj = (IXMLSerializable)(get(i));
            obj.save(writer, procedureInfoTag, context);
            i++;
        }
    }
}
