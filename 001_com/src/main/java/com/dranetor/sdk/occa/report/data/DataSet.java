/*
 * Holds a report's tables, table joins and rowsets, each created empty by its getter on first use.
 * copyTo, clone and the copy constructor copy the three members, sharing references when shallow
 * and cloning each non-null member when deep. createMember stores members read from XML, and save
 * and saveContents write them back in the same three elements. Setters assign directly and no
 * controller is involved.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DataSet implements IDataSet, IClone, IXMLSerializable
{
    /**
     * Collection of table objects that represent the tables in the database
     * Instance of {@link Tables}
     *  {@link IDataSet#getTables()} 
     */
    private Tables tables = null;

    /**
     * Collection of links between the tables
     * Instance of {@link TableJoins}
     * {@link IDataSet#getTableJoins()}
     */
    private TableJoins tableJoins = null;

    /**
     * Rowsets
     * Instance of {@link Rowsets}
     * {@link IDataSet#getRowsets()   }  
     */
    private Rowsets rowsets = null;

    /**
     * DataSet copy constructor
     * @param srcDS IDataSet obj to be copied
     */
    public DataSet(IDataSet srcDS)
    {
        // Always a deep copy, done by the source's copyTo writing into this empty object.
        srcDS.copyTo(this,true);
    }
   
    public DataSet() 
    {

    }
   
    /**
     * The clone starts empty and is filled by copyTo. With deep false it shares the tables, joins
     * and rowsets objects with this one.
     */
    public Object clone(boolean deep)
    {
        DataSet dataSet= new DataSet();
        copyTo(dataSet, deep);
        return dataSet;
    }
    
    public void copyTo(Object obj, boolean deep)
    {
        if (obj == null)
            throw new NullPointerException();
        if (!(obj instanceof IDataSet)) 
            throw new ClassCastException();
            
        IDataSet ds= (IDataSet)obj;    
        // When deep, a non-null member is always replaced with a fresh clone rather than copied
        // into dest's existing object. When shallow, or when the source member is null, the
        // reference is assigned as is, so a null source member clears dest's.
        if (this.tables != null && deep)
            ds.setTables((Tables)this.tables.clone(deep));
        else
            ds.setTables(this.tables);
        if (this.tableJoins != null && deep)
            ds.setTableJoins((TableJoins)this.tableJoins.clone(deep));
        else
            ds.setTableJoins(this.tableJoins);
        if (this.rowsets != null && deep)
            ds.setRowsets((Rowsets)this.rowsets.clone(deep));
        else
            ds.setRowsets(this.rowsets);
    }
   
    /**
     * Create the internal sub object members when the XML parser sees the XML tag.
     * Implements {@link IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])}        
     */
    public Object createMember(String str,
                               Attributes attributes,
                               XMLSerializationContext serializationContext,
                               Map elements,
                               boolean[] aboolean)
    {
        // The object is built from the attributes before the tag is checked. A field is replaced
        // only for a matching tag with a non-null result, and every branch returns the object
        // whether or not it was stored.
        Object object = ClassFactory.createObject(attributes, serializationContext, aboolean);
        if(str.equals("Tables"))
        {
            if(object != null)
                this.tables = (Tables)object;
            return object;
        }
        else if(str.equals("TableJoins"))
        {
            if(object != null)
                this.tableJoins = (TableJoins)object;
            return object;
        }
        else if(str.equals("Rowsets"))
        {
            if(object != null)
                this.rowsets = (Rowsets)object;
            return object;
        }
        else
        {
            return object;
        }
    }

    public void endElement(String localName, Map elements)
    {
        // no-op
    }

    public Rowsets getRowsets()
    {
        // Created empty on first access and never left null afterwards; no controller is involved
        // for these members.
        if(this.rowsets == null)
            this.rowsets = new Rowsets();
        return this.rowsets;
    }

    public TableJoins getTableJoins()
    {
        if(this.tableJoins == null)
            this.tableJoins = new TableJoins();
        return this.tableJoins;
    }

    public Tables getTables()
    {
        if(this.tables == null)
            this.tables = new Tables();
        return this.tables;
    }

    public boolean hasContent(Object obj)
    {
        if (obj == null)
            return false;
           
        if (!(obj instanceof IDataSet) )
            return false;
           
        IDataSet dest= (IDataSet) obj;
        // Runs the getters on both objects, so missing members are created empty on each before
        // CloneUtil.hasContent compares them; the first mismatch returns false.
        if (!CloneUtil.hasContent(getTables(), dest.getTables()))
            return false;
        if (!CloneUtil.hasContent(getTableJoins(), dest.getTableJoins()))
            return false;
        if (!CloneUtil.hasContent(getRowsets(), dest.getRowsets()))
            return false;
           
        return true;
    }

    /**
     * Implements {@link IXMLSerializable#readElement(String, String, Attributes, Map)}        
     */
    public void readElement(String rootElement, String currentElement, Attributes attributes, Map elements)
    {
        //Do Nothing
    }

    /**
     * Persist the DataSet object to XML
     * Implements {@link IXMLSerializable#save(XMLWriter, XMLSerializationContext)}
     */
    public void save(XMLWriter xMLWriter, XMLSerializationContext serializationContext) throws IOException
    {
        // Writes a root element with header attributes from this class's XML name and then the
        // members; the element-name save shares saveContents.
        xMLWriter.writeStartElement("PriteRio.DataSet", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xMLWriter, serializationContext);
        xMLWriter.writeEndElement("PriteRio.DataSet");
    }

    public void save(XMLWriter xMLWriter, String elementName, XMLSerializationContext context) throws IOException
    {
        xMLWriter.writeStartObjectElement(elementName, "2", this, context);
        saveContents(xMLWriter, context);
        xMLWriter.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter xMLWriter, XMLSerializationContext serializationContext)
        throws IOException
    {
        // Fields are read directly, so a member never fetched or read is handed to the writer as
        // null; the three element names match those createMember recognizes.
        xMLWriter.writeObjectElement((IXMLSerializable)this.tables, "Tables", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)this.tableJoins, "TableJoins", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)this.rowsets, "Rowsets", serializationContext);
    }

    public void setRowsets(Rowsets rowsets)
    {
        this.rowsets = rowsets;
    }

    public void setTableJoins(TableJoins tableJoins)
    {
        this.tableJoins = tableJoins;
    }

    public void setTables(Tables tables)
    {
        this.tables = tables;
    }

    public void startElement(String rootElement, Map elements, Attributes attributes)
    {
        //Do Nothing
    }
}
