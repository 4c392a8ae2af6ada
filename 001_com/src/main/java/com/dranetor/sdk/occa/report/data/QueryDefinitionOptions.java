package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/** Encapsulates the options of a query definition. */
public class QueryDefinitionOptions implements IQueryDefinitionOptions, IClone, IXMLSerializable
{
    /**
     * Both options default to false, which is the state a fresh instance and an element-less XML
     * load share.
     */
    private boolean enableSelectDistinctRecords = false;
    private boolean enableAsyncQuery = false;

    private static final String asyncQueryTag = "EnableAsyncQuery";
    private static final String selectDistinctRecordsTag = "EnableSelectDistinctRecords";
    private static final String queryDefinitionOptionsTag = "PriteRio.QueryDefinitionOptions";

    /**
     * Constructor.
     */
    public QueryDefinitionOptions() { }

    /**
     * Construct an object as a copy another instance.
     *
     * @throws NullPointerException if the object to copy is null.
     */
    public QueryDefinitionOptions( IQueryDefinitionOptions copyFrom)
    {
        copyFrom.copyTo( this, true);
    }


    /**
     * Get a property indicating if the query should be executed asynchronously.
     */
    public boolean getEnableAsyncQuery()
    {
        return enableAsyncQuery;
    }

    /**
     * Set a property indicating if the query should be executed asynchronously.
     */
    public void setEnableAsyncQuery( boolean val)
    {
        enableAsyncQuery = val;
    }

    /**
     * Get a property indicating if SelectDistinct  records is to be enabled.
     */
    public boolean getEnableSelectDistinctRecords()
    {
        return enableSelectDistinctRecords;
    }

    /**
     * Set a property indicating if SelectDistinct  records is to be enabled.
     */
    public void setEnableSelectDistinctRecords( boolean val)
    {
        enableSelectDistinctRecords = val;
    }

    /**
     * Create and return a copy.
     *
     * @param doDeepCopy if true does a deep copy of contained objects.
     */
    public Object clone( boolean doDeepCopy)
    {
        QueryDefinitionOptions clone = new QueryDefinitionOptions();
        this.copyTo( clone, doDeepCopy);
        return clone;
    }

    /**
     * Copy this object to another object.
     *
     * @param other the object to copy to. Must be compatible with IQueryDefinitionOptions.
     * @param doDeepCopy if true does a deep copy of contained objects.
     *
     * @exception ClassCastException if the object passed is incompatble.
     */
    public void copyTo( Object other, boolean doDeepCopy)
    {
        // Checks only the type; a null target fails this test and throws ClassCastException, not
        // NullPointerException.
        if( ! (other instanceof IQueryDefinitionOptions))
            throw new ClassCastException();

        IQueryDefinitionOptions otherObj = (IQueryDefinitionOptions)other;

        // Only two booleans, so deep and shallow copies are identical and doDeepCopy is not
        // consulted.
        otherObj.setEnableAsyncQuery( this.enableAsyncQuery );
        otherObj.setEnableSelectDistinctRecords( this.enableSelectDistinctRecords );
    }

    /** @see IClone#hasContent */
    public boolean hasContent( Object other)
    {
        // Equal content means both flags match; null or another type is never equal.
        if( other == null)
            return false;
        else if( ! (other instanceof IQueryDefinitionOptions))
            return false;

        IQueryDefinitionOptions otherObj = (IQueryDefinitionOptions)other;

        if( this.enableAsyncQuery != otherObj.getEnableAsyncQuery())
            return false;

        if( this.enableSelectDistinctRecords
            != otherObj.getEnableSelectDistinctRecords())
            return false;

        return true;
    }
    /** @see com.dranetor.xml.serialization.IXMLSerializable#startElement */
    public void startElement(
        String name,
        Map namespacePrefixMap,
        Attributes attributes) { }

    /**
     * This object has no child objects.
     */
    public Object createMember(
        String name,
        Attributes attributes,
        XMLSerializationContext context,
        Map namespacePrefixMap,
        boolean[] alteredNamespacePrefix)
    {
        // No children: null tells the deserializer nothing is created for nested elements.
        return null;
    }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#endElement */
    public void endElement(String name, Map namespacePrefixMap) { }

    /**
     * Read entity from Xml stream.
     *
     * @see IXMLSerializable#readElement
     */
    public void readElement(
        String name,
        String value,
        Attributes attributes,
        Map namespacePrefixMap)
    {
        // Element names match the ones saveContents writes, so a saved object loads back with the
        // same flags; unknown names are ignored.
        if (name.equals(asyncQueryTag))
            this.enableAsyncQuery = XMLConverter.getBooleanValue( value);
        else if (name.equals(selectDistinctRecordsTag))
            this.enableSelectDistinctRecords = XMLConverter.getBooleanValue( value);
    }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#save */
    public void save( XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement(queryDefinitionOptionsTag,
            XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName()) ));
        this.saveContents( writer, context);
        writer.writeEndElement( queryDefinitionOptionsTag);
    }

    /**
     * @see IXMLSerializable
     */
    public void save(XMLWriter writer, String tag,
        XMLSerializationContext resultReporter) throws IOException
    {
        writer.writeStartObjectElement( tag, "2", this, resultReporter);
        saveContents( writer, resultReporter);
        writer.writeEndElement( tag);
    }

    /**
     * @see IXMLSerializable
     */
    public void saveContents( XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // getEnableAsyncQuery : boolean
        writer.writeBooleanElement( asyncQueryTag,
            enableAsyncQuery, null);

        // getEnableSelectDistinctRecords : boolean
        writer.writeBooleanElement( selectDistinctRecordsTag,
            enableSelectDistinctRecords, null);
    }
}
