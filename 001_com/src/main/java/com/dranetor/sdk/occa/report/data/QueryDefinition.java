package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Plain query holder without change tracking: setters assign directly, and only the tables and
 * joins are created lazily by their getters.
 */
public class QueryDefinition implements IQueryDefinition
{
    private Tables tables = null;
    private TableJoins tableJoins = null;
    private IDataDefinition dataDefinition = null;
    private String sql = null;
    private PropertyBag attributes = null;
    private String savedResultSet = null;
    private IQueryDefinitionOptions queryDefinitionOptions = null;

    private static final String tablesTag = "Tables";
    private static final String tableJoinsTag = "TableJoins";
    private static final String dataDefinitionTag = "DataDefinition";
    private static final String sqlTag = "SQL";
    private static final String attributesTag = "Attributes";
    private static final String savedResultSetTag = "SavedResultSet";
    private static final String optionsTag = "Options";
    private static final String queryDefinitionTag = "PriteRio.QueryDefinition";

    /**
     * Constructor.
     */
    public QueryDefinition() { }

    /**
     * Construct an object as a copy another instance.
     *
     * @throws NullPointerException if the object to copy is null.
     */
    public QueryDefinition( IQueryDefinition copyFrom)
    {
        // Deep copy; a null source throws NullPointerException.
        copyFrom.copyTo( this, true);
    }


    /**
     * Get the attributes of this query definition.
     */
    public PropertyBag getAttributes()
    {
        return attributes;
    }
    /**
     * Set the attributes of this query definition.
     */
    public void setAttributes( PropertyBag val)
    {
        attributes = val;
    }
    /**
     * Get the data definition for this query result.
     */
    public IDataDefinition getDataDefinition()
    {
        return dataDefinition;
    }
    /**
     * Set the data definition for this query result.
     */
    public void setDataDefinition( IDataDefinition val)
    {
        dataDefinition = val;
    }
    /**
     * Get the options of this query definition.
     */
    public IQueryDefinitionOptions getQueryDefinitionOptions()
    {
        return queryDefinitionOptions;
    }
    /**
     * Set the options of this query definition.
     */
    public void setQueryDefinitionOptions( IQueryDefinitionOptions val)
    {
        queryDefinitionOptions = val;
    }
    /**
     * Get the saved result set.
     */
    public String getSavedResultSet()
    {
        return savedResultSet;
    }
    /**
     * Set the saved result set.
     */
    public void setSavedResultSet( String val)
    {
        savedResultSet = val;
    }
    /**
     * Get the SQL query.
     */
    public String getSQL()
    {
        return sql;
    }
    /**
     * Set the SQL query.
     */
    public void setSQL( String val)
    {
        sql = val;
    }
    /**
     * Get a collection of table joins used in this query definition.
     */
    public TableJoins getTableJoins()
    {
        // An empty joins collection is created on first read, so this getter never returns null.
        if( tableJoins == null) tableJoins = new TableJoins();
        return tableJoins;
    }
    /**
     * Set a collection of table joins used in this query definition.
     */
    public void setTableJoins( TableJoins val)
    {
        tableJoins = val;
    }
    /**
     * Get a collection of tables used in this query definition.
     */
    public Tables getTables()
    {

        // Same lazy creation as getTableJoins; getTables never returns null.
        if( tables == null) tables = new Tables();
        return tables;
    }
    /**
     * Set a collection of tables used in this query definition.
     */
    public void setTables( Tables val)
    {
        tables = val;
    }

    /**
     * Create and return a copy.
     *
     * @param doDeepCopy if true does a deep copy of contained objects.
     */
    public Object clone( boolean doDeepCopy)
    {
        QueryDefinition clone = new QueryDefinition();
        this.copyTo( clone, doDeepCopy);
        return clone;
    }

    /**
     * Copy this object to another object.
     *
     * @param other the object to copy to. Must be compatible with IQueryDefinition.
     * @param doDeepCopy if true does a deep copy of contained objects.
     *
     * @exception ClassCastException if the object passed is incompatble.
     */
    public void copyTo( Object other, boolean doDeepCopy)
    {
        // Null is rejected explicitly before the type check.
        if( other == null)
            throw new NullPointerException();
        else if( ! (other instanceof IQueryDefinition))
            throw new ClassCastException();

        IQueryDefinition otherObj = (IQueryDefinition)other;

        // Strings are immutable, so they are shared without a deep-copy branch.
        otherObj.setSQL( this.sql );
        otherObj.setSavedResultSet( this.savedResultSet );

        // With a shallow copy, or when the field is null, the target shares the same reference,
        // and null is copied as null.
        if( this.attributes != null && doDeepCopy)
            otherObj.setAttributes( (PropertyBag)(attributes.clone( doDeepCopy)) );
        else
            otherObj.setAttributes( this.attributes );

        if( this.dataDefinition != null && doDeepCopy)
            otherObj.setDataDefinition( (IDataDefinition)(dataDefinition.clone( doDeepCopy)) );
        else
            otherObj.setDataDefinition( this.dataDefinition );

        if( this.queryDefinitionOptions != null && doDeepCopy)
            otherObj.setQueryDefinitionOptions((IQueryDefinitionOptions)(
                queryDefinitionOptions.clone( doDeepCopy)));
        else
            otherObj.setQueryDefinitionOptions( this.queryDefinitionOptions );

        // Reads the field, not getTables, so a collection never created stays null in the copy.
        if( this.tables != null && doDeepCopy)
            otherObj.setTables((Tables)(tables.clone( doDeepCopy) ));
        else
            otherObj.setTables( this.tables );

        if( this.tableJoins != null && doDeepCopy)
            otherObj.setTableJoins((TableJoins )(tableJoins.clone( doDeepCopy)) );
        else
            otherObj.setTableJoins( this.tableJoins );
    }

    /**
     *Creates, initializes, and return the child object of this object.
     *
     * @see IXMLSerializable#createMember
     */
    public Object createMember(
        String name,
        Attributes attributes,
        XMLSerializationContext context,
        Map namespacePrefixMap,
        boolean[] alteredNamespacePrefix)
    {
        // The child is built before the name is checked; unrecognised names are still created and
        // returned but not stored.
        Object result =
            ClassFactory
                .createObject(attributes, context, alteredNamespacePrefix);

        // Each branch casts without a check, so a child of the wrong type throws
        // ClassCastException.
        if (name.equals(attributesTag))
        {
            this.attributes = (com.dranetor.sdk.occa.report.lib.PropertyBag) result;
        }
        else if (name.equals(dataDefinitionTag))
        {
            this.dataDefinition =
                (com.dranetor.sdk.occa.report.data.IDataDefinition) result;
        }
        else if (name.equals(tablesTag))
        {
            this.tables = (com.dranetor.sdk.occa.report.data.Tables) result;
        }
        else if (name.equals(tableJoinsTag))
        {
            this.tableJoins = (com.dranetor.sdk.occa.report.data.TableJoins) result;
        }
        else if (name.equals(optionsTag))
        {
            this.queryDefinitionOptions =
                (com.dranetor.sdk.occa.report.data.IQueryDefinitionOptions) result;
        }

        return result;
    }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#startElement */
    public void startElement(String name, Map namespacePrefixMap, Attributes attributes) { }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#endElement */
    public void endElement(String name, Map namespacePrefixMap) { }

    /** @see IClone#hasContent */
    public boolean hasContent( Object other)
    {
        if( other == null)
            return false;
        else if( ! (other instanceof IQueryDefinition))
            return false;

        IQueryDefinition otherObj = (IQueryDefinition)other;

        // SQL and saved result set compare case-insensitively, so text differing only in case
        // counts as equal.
        if( ! CloneUtil.equalStringsIgnoreCase( this.sql, otherObj.getSQL()))
            return false;

        if( ! CloneUtil.equalStringsIgnoreCase( this.savedResultSet,
            otherObj.getSavedResultSet()))
            return false;

        if( ! CloneUtil.hasContent( getAttributes(), otherObj.getAttributes()) )
            return false;

        if( ! CloneUtil.hasContent( getDataDefinition(),
            otherObj.getDataDefinition()))
            return false;

        if( ! CloneUtil.hasContent( getQueryDefinitionOptions(),
            otherObj.getQueryDefinitionOptions()))
            return false;

        // Goes through the getters, so a missing collection becomes empty on both sides and
        // compares equal to an empty one.
        if( ! CloneUtil.hasContent( getTableJoins(),
            otherObj.getTableJoins()))
            return false;

        if( ! CloneUtil.hasContent( getTables(),
            otherObj.getTables()))
            return false;

        return true;
    }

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
        // Only the two text elements are read here; object children arrive through createMember.
        if (name.equals(sqlTag))
            this.sql = value;
        else if (name.equals(savedResultSetTag))
            this.savedResultSet = value;
    }

    /** @see com.dranetor.xml.serialization.IXMLSerializable#save */
    public void save( XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement( queryDefinitionTag,
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName()) ));
        this.saveContents( writer, context);
        writer.writeEndElement( queryDefinitionTag);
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

    /** @see IXMLSerializable#saveContents(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext) */
    public void saveContents( XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // getTables Tables
        writer.writeObjectElement( tables, tablesTag, context);

        // getTableJoins TableJoins
        writer.writeObjectElement( tableJoins, tableJoinsTag, context);

        // getDataDefinition IDataDefinition
        writer.writeObjectElement( (IXMLSerializable)dataDefinition, dataDefinitionTag, context);

        // getSQL String
        writer.writeTextElement( sqlTag, sql, null);

        // getAttributes PropertyBag
        writer.writeObjectElement( attributes, attributesTag, context);

        // getSavedResultSet String
        writer.writeTextElement( savedResultSetTag, savedResultSet, null);

        // getQueryDefinitionOptions IQueryDefinitionOptions
        writer.writeObjectElement( (IXMLSerializable)queryDefinitionOptions, optionsTag, context);
    }
}
