/*
 * Holds four collections (tables, table links, table joins and rowsets) and moves them through
 * three paths: copying, XML reading and XML writing. Each getter creates an empty collection when
 * its field is null, so callers of the getters never see null. The copy constructor, clone and
 * copyTo share one routine that, for each field, either clones it or hands over the same
 * reference. createMember fills fields while reading XML. saveContents writes the raw fields in a
 * fixed order, so a collection that was never touched reaches the writer as null.
 */
package com.jalrolor.sdk.occa.report.data;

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

public class DataSet implements IDataSet, IClone, IXMLSerializable
{

    /**
     * Each of these stays null until a getter, a setter or createMember assigns it; a null here is
     * written out as null by saveContents.
     */
    private Tables tables = null;
    private TableLinks tableLinks = null;
    private TableJoins tableJoins = null;
    private Rowsets rowsets = null;

    public DataSet(IDataSet other)
    {
        // Always a deep copy; when other is a DataSet, its copyTo assigns each collection through
        // this object's setters.
        other.copyTo(this, true);
    }

    public DataSet()
    {
    }

    public Object clone(boolean deep)
    {
        // A fresh DataSet has all four fields null, so every field it ends up with comes from
        // copyTo.
        DataSet copy = new DataSet();
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * Copies this object's data to an existing object.
     * @param dst Object this object's data is to be copied to.
     * @param deep Should a deep copy be made of the data.
     */
    public void copyTo(Object dst, boolean deep)
    {
        // Checked explicitly so a null destination fails before any field is touched.
        if (dst == null)
        {
            throw new NullPointerException();
        }

        // A destination of the wrong type is rejected here, before anything is written, so it is
        // never left partly overwritten.
        if (!(dst instanceof IDataSet))
        {
            throw new ClassCastException();
        }

        IDataSet dataset = (IDataSet)dst;

        // A clone is made only when deep is true and the field is non-null. Otherwise the
        // reference is shared, so after a shallow copy both objects hold the same Tables instance
        // and a change through one shows in the other. A null field is passed on as null and
        // clears the destination's field.
        if (this.tables != null && deep)
        {
            dataset.setTables((Tables)this.tables.clone(deep));
        }
        else
        {
            dataset.setTables(this.tables);
        }

        if (this.tableLinks != null && deep)
        {
            dataset.setTableLinks((TableLinks)this.tableLinks.clone(deep));
        }
        else
        {
            dataset.setTableLinks(this.tableLinks);
        }

        if (this.tableJoins != null && deep)
        {
            dataset.setTableJoins((TableJoins)this.tableJoins.clone(deep));
        }
        else
        {
            dataset.setTableJoins(this.tableJoins);
        }

        if (this.rowsets != null && deep)
        {
            dataset.setRowsets((Rowsets)this.rowsets.clone(deep));
        }
        else
        {
            dataset.setRowsets(this.rowsets);
        }
    }

    public Object createMember(String qName, Attributes attrs,
            XMLSerializationContext context, java.util.Map unknown, boolean[] dataRead)
    {
        // An object is created for every child element, whatever its name. A name not matched
        // below leaves all fields unchanged, but the object is still returned.
        Object obj = ClassFactory.createObject(attrs, context, dataRead);

        if (qName.equals("Tables"))
        {
            // A null result never clears a field that was already set.
            if (obj != null)
            {
                this.tables = (Tables)obj;
            }
        }
        else if (qName.equals("TableLinks"))
        {
            if (obj != null)
            {
                this.tableLinks = (TableLinks)obj;
            }
        }
        else if (qName.equals("TableJoins"))
        {
            if (obj != null)
            {
                this.tableJoins = (TableJoins)obj;
            }
        }
        else if (qName.equals("Rowsets"))
        {
            if (obj != null)
            {
                this.rowsets = (Rowsets)obj;
            }
        }
        return obj;
    }

    public void endElement(String qName, java.util.Map unknown)
    {
    }

    /** 
     * @return Returns the rowsets.
     * @see com.jalrolor.sdk.occa.report.data.IDataSet#getRowsets()
     */
    public Rowsets getRowsets()
    {
        // Lazily creates an empty collection so this getter never returns null; the new instance
        // is kept, so later calls return the same object.
        if (this.rowsets == null)
        {
            this.rowsets = new Rowsets();
        }

        return this.rowsets;
    }

    /** 
     * @return Returns the tableLinks.
     * @see com.jalrolor.sdk.occa.report.data.IDataSet#getTableLinks()
     */
    public TableLinks getTableLinks()
    {

        if (this.tableLinks == null)
        {
            this.tableLinks = new TableLinks();
        }

        return this.tableLinks;
    }

    /** 
     * @return Returns the tableJoins.
     * @see com.jalrolor.sdk.occa.report.data.IDataSet#getTableJoins()
     */
    public TableJoins getTableJoins()
    {
        if (this.tableJoins == null)
        {
            this.tableJoins = new TableJoins();
        }

        return this.tableJoins;
    }

    /** 
     * @return Returns the tables.
     * @see com.jalrolor.sdk.occa.report.data.IDataSet#getTables()
     */
    public Tables getTables()
    {
        if (this.tables == null)
        {
            this.tables = new Tables();
        }
        return this.tables;
    }

    /*
     * @see com.jalrolor.sdk.occa.report.lib.IClone#hasContent(java.lang.Object)
     */
    public boolean hasContent(Object other)
    {
        // Null or an object of another type never has the same content.
        if (other == null)
        {
            return false;
        }

        if (!(other instanceof IDataSet))
        {
            return false;
        }

        IDataSet otherds = (IDataSet)other;

        // The check stops at the first collection that differs. Going through the getters creates
        // empty collections on this instance as a side effect.
        if (!CloneUtil.hasContent(this.getTables(), otherds.getTables()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getTableLinks(), otherds.getTableLinks()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getTableJoins(), otherds.getTableJoins()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getRowsets(), otherds.getRowsets()))
        {
            return false;
        }

        return true;
    }

    public void readElement(String qName, String buffer, Attributes attrs,
            java.util.Map unknown)
    {
    }

    /*
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter,
     *      com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        // Writes a root element whose header attributes come from the runtime class name, so a
        // subclass is saved under its own class name.
        writer.writeStartElement("PriteRio.DataSet",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter
                        .getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.DataSet");
    }

    /*
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter,
     *      java.lang.String,
     *      com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context)
            throws IOException
    {
        // Writes the same contents as a named child element instead of a root.
        writer.writeStartObjectElement(name,
                "2", this,
                context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /*
     * @see com.jalrolor.xml.serialization.IXMLSerializable#saveContents(com.jalrolor.xml.serialization.XMLWriter,
     *      com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        // Uses the fields rather than the getters, so a collection that was never created is
        // handed to the writer as null.
        writer.writeObjectElement(this.tables, "Tables", context);
        writer.writeObjectElement(this.tableLinks, "TableLinks", context);
        writer.writeObjectElement(this.tableJoins, "TableJoins", context);
        writer.writeObjectElement(this.rowsets, "Rowsets", context);
    }

    /**
     * @param rowsets The rowsets to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataSet#setRowsets(Rowsets)
     */
    public void setRowsets(Rowsets rowsets)
    {
        // Stores the reference as given, with no copy. A null is accepted, and the getter later
        // replaces it with an empty collection.
        this.rowsets = rowsets;
    }

    /**
     * @param tableLinks The tableLinks to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataSet#setTableLinks(TableLinks)
     */
    public void setTableLinks(TableLinks tableLinks)
    {
        this.tableLinks = tableLinks;
    }

    /**
     * @param tableJoins The tableJoins to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataSet#setTableJoins(TableJoins)
     */
    public void setTableJoins(TableJoins tableJoins)
    {
        this.tableJoins = tableJoins;
    }

    /**
     * @param tables The tables to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataSet#setTables(Tables)
     */
    public void setTables(Tables tables)
    {
        this.tables = tables;
    }

    public void startElement(String qName, java.util.Map unknown, Attributes attrs)
    {
    }

}
