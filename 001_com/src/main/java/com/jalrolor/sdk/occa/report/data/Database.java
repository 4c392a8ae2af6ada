/*
 * Holds three collections (tables, table links and table joins) with the same lazy-getter, copy
 * and XML handling as the other data containers. While reading, createMember assigns each
 * recognised child through its setter. saveContents reads through the getters, so saving always
 * writes all three elements and fills any null field with an empty collection. copyTo handles
 * links, then joins, then tables; each is cloned only for a deep copy of a non-null value, and
 * otherwise the reference is shared.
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

public class Database implements IXMLSerializable, IDatabase, IClone
{
    private Tables tables = null;
    private TableLinks tableLinks = null;
    private TableJoins tableJoins = null;

    /**
     * @param other Database which is to be copied to this instance.
     */
    public Database(IDatabase other)
    {
        // Always a deep copy of other into this new, empty instance.
        other.copyTo(this, true);
    }

    /**
     * Database instance which describes the database element in a report document.
     */
    public Database()
    {
    }

    public Object clone(boolean deep)
    {
        // Starts from an instance whose fields are all null and lets copyTo decide, field by
        // field, whether to clone or share.
        Database copy = new Database();
        this.copyTo(copy, deep);
        return copy;
    }

    /*
     * @see com.jalrolor.sdk.occa.report.lib.IClone#copyTo(java.lang.Object,
     *      boolean)
     */
    public void copyTo(Object dst, boolean deep)
    {

        // Both checks run before any setter is called, so a bad destination is left unchanged.
        if (dst == null)
        {
            throw new NullPointerException();
        }

        if (!(dst instanceof IDatabase))
        {
            throw new ClassCastException();
        }

        IDatabase database = (IDatabase)dst;

        // Shallow copies, and null fields, are assigned as they are, so a shallow copy shares the
        // same collection objects with this instance.
        if (this.tableLinks != null && deep)
        {
            database.setTableLinks((TableLinks)this.tableLinks.clone(deep));
        }
        else
        {
            database.setTableLinks(this.tableLinks);
        }

        if (this.tableJoins != null && deep)
        {
            database.setTableJoins((TableJoins)this.tableJoins.clone(deep));
        }
        else
        {
            database.setTableJoins(this.tableJoins);
        }

        if (this.tables != null && deep)
        {
            database.setTables((Tables)this.tables.clone(deep));
        }
        else
        {
            database.setTables(this.tables);
        }
    }

    /*
     * @see com.jalrolor.xml.serialization.IXMLSerializable#createMember(java.lang.String,
     *      org.xml.sax.Attributes,
     *      com.jalrolor.xml.serialization.XMLSerializationContext,
     *      java.util.Map, boolean[])
     */
    public Object createMember(String qName, Attributes attrs,
            XMLSerializationContext context, java.util.Map unknown, boolean[] dataRead)
    {

        // Created for every child element. An unrecognised name or a null result leaves the fields
        // as they were.
        Object obj = ClassFactory.createObject(attrs, context, dataRead);

        if (qName
                .equals("Tables"))
        {
            if (obj != null)
            {
                // Assigns through the setter rather than the field, so a subclass that overrides
                // the setter also sees values read from XML.
                this.setTables((Tables)obj);
            }
        }

        else if (qName
                .equals("TableLinks"))
        {
            if (obj != null)
            {
                this.setTableLinks((TableLinks)obj);
            }
        }
        else if (qName
                .equals("TableJoins"))
        {
            if (obj != null)
            {
                this.setTableJoins((TableJoins)obj);
            }
        }
        return obj;
    }

    public void endElement(String qName, java.util.Map unknown)
    {
    }

    /** 
     * @return Returns the tableLinks.
     * @see com.jalrolor.sdk.occa.report.data.IDatabase#getTableLinks()
     */
    public TableLinks getTableLinks()
    {

        // Lazily creates and keeps an empty collection; never returns null.
        if (this.tableLinks == null)
        {
            this.tableLinks = new TableLinks();
        }

        return tableLinks;
    }

    /** 
     * @return Returns the tableJoins.
     * @see com.jalrolor.sdk.occa.report.data.IDatabase#getTableJoins()
     */
    public TableJoins getTableJoins()
    {
        if (tableJoins == null)
        {
            tableJoins = new TableJoins();
        }

        return this.tableJoins;
    }

    /** 
     * @return Returns the tables.
     * @see com.jalrolor.sdk.occa.report.data.IDatabase#getTables()
     */
    public Tables getTables()
    {
        if (tables == null)
        {
            tables = new Tables();
        }
        return tables;
    }

    /*
     * @see com.jalrolor.sdk.occa.report.lib.IClone#hasContent(java.lang.Object)
     */
    public boolean hasContent(Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (!(other instanceof IDatabase))
        {
            return false;
        }

        // Compares tables, then links, then joins, and returns false at the first mismatch. The
        // getters create any missing collection on this instance.
        IDatabase ocountdb = (IDatabase)other;

        if (!CloneUtil.hasContent(this.getTables(), ocountdb.getTables()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getTableLinks(), ocountdb.getTableLinks()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getTableJoins(), ocountdb.getTableJoins()))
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
        // Root form: the element's header attributes come from the runtime class name.
        writer.writeStartElement("PriteRio.Database",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter
                        .getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.Database");
    }

    /*
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter,
     *      java.lang.String,
     *      com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context)
            throws IOException
    {
        // Embedded form, written under the name the caller supplies.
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
        // Reading through the getters means none of these is ever null, and saving has the side
        // effect of storing empty collections into fields that were null.
        writer.writeObjectElement(this.getTables(), "Tables", context);
        writer.writeObjectElement(this.getTableLinks(), "TableLinks", context);
        writer.writeObjectElement(this.getTableJoins(), "TableJoins", context);
    }

    /**
     * @param tableLinks The tableLinks to set.
     * @see com.jalrolor.sdk.occa.report.data.IDatabase#setTableLinks(TableLinks)
     */
    public void setTableLinks(TableLinks tableLinks)
    {
        // Stores the given reference without copying. A null here is replaced by an empty
        // collection on the next get or save.
        this.tableLinks = tableLinks;
    }

    /**
     * @param tableJoins The tableJoins to set.
     * @see com.jalrolor.sdk.occa.report.data.IDatabase#setTableJoins(TableJoins)
     */
    public void setTableJoins(TableJoins tableJoins)
    {
        this.tableJoins = tableJoins;
    }

    /**
     * @param tables The tables to set.
     * @see com.jalrolor.sdk.occa.report.data.IDatabase#setTables(Tables)
     */
    public void setTables(Tables tables)
    {
        this.tables = tables;
    }

    public void startElement(String qName, java.util.Map unknown, Attributes attrs)
    {

    }

}
