/*
 * Holds one query's SQL text, saved result set name, attribute bag, data definition, processing
 * options, tables and table joins. It copies itself shallowly or deeply onto any IQueryDefinition
 * and compares content with another one. It also reads and writes itself as XML. On reading, child
 * objects arrive through createMember and the SQL and SavedResultSet text through readElement. On
 * writing, both save overloads wrap the child elements that saveContents emits in a fixed order.
 * Tables and table joins are created lazily by their getters, so code that calls those getters,
 * hasContent included, can fill them with empty collections as a side effect.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * This class is used as data entity to hold the information for a
 * Query definition
 */
public class QueryDefinition implements IQueryDefinition
{
    public QueryDefinition()
    {
    }

    public QueryDefinition(IQueryDefinition r)
    {
        // Fills this new object with a deep copy of r through r's own copyTo; a null r throws
        // NullPointerException.
        r.copyTo((Object)this, true);
    }

    /**
     * Contains attributes specific to the query.
     */
    public PropertyBag getAttributes()
    {
        return m_Attributes;
    }

    public void setAttributes(PropertyBag a)
    {
        m_Attributes = a;
    }

    /**
     * The High-level query definition containing information
     * about the fields associated with the query.
     */
    public IDataDefinition getDataDefinition()
    {
        return m_DataDefinition;
    }

    public void setDataDefinition(IDataDefinition m)
    {
        m_DataDefinition = m;
    }

    /**
     * Contains options on how the Query should get processed.
     */
    public IQueryDefinitionOptions getQueryDefinitionOptions()
    {
        return m_QueryDefinitionOptions;
    }

    public void setQueryDefinitionOptions(IQueryDefinitionOptions o)
    {
        m_QueryDefinitionOptions = o;
    }

    /**
     * The name of a saved result set.
     */
    public String getSavedResultSet()
    {
        return m_SavedResultSet;
    }

    public void setSavedResultSet(String s)
    {
        m_SavedResultSet = s;
    }

    /**
     * The SQL of the query.
     */
    public String getSQL()
    {
        return m_SQL;
    }

    public void setSQL(String s)
    {
        m_SQL = s;
    }

    /**
     * A collection of the logical joins associated with
     * the query.
     */
    public TableJoins getTableJoins()
    {
    	// Creates an empty collection on first access, so this getter never returns null; copyTo
    	// and saveContents read the field directly and can still see null.
    	if ( m_TableJoins == null ) {
			m_TableJoins = new TableJoins();	    		
    	}
    	return m_TableJoins;
    }

    public void setTableJoins(TableJoins t)
    {
        m_TableJoins = t;
    }

    /**
     * A collection of the persistent (logical) tables
     * associated with the query.
     */
    public Tables getTables()
    {
    	// Same lazy creation as the table joins getter: a query that never had tables set gets an
    	// empty Tables here.
    	if ( m_Tables == null ) {
    		m_Tables = new Tables();
    	}
    	return m_Tables;
    }

    public void setTables(Tables t)
    {
        m_Tables = t;
    }

    // Implementation

    /**
     * @see IClone#clone(boolean)
     */
    public Object clone(boolean deep)
    {
        // Builds a blank instance and lets copyTo fill it, so clone and copyTo always agree on
        // what is copied.
        QueryDefinition retVal = new QueryDefinition();
        copyTo(retVal, deep);
        return (Object)retVal;
    }

    /**
     * @see IClone#copyTo(Object, boolean)
     */
    public void copyTo(Object target, boolean deep)
    {
        // The target may be any IQueryDefinition implementation; null throws NullPointerException
        // and any other type throws ClassCastException before anything is written.
        if (target == null)
        {
            throw new NullPointerException();
        }

        if (!(target instanceof IQueryDefinition))
        {
            throw new ClassCastException();
        }

        IQueryDefinition t = (IQueryDefinition)target;

        // Strings are immutable, so SQL and the saved result set name are shared by reference in
        // both shallow and deep copies.
        t.setSQL(m_SQL);

        t.setSavedResultSet(m_SavedResultSet);

        // Only a non-null member is cloned, and only when deep is true; otherwise the target
        // receives the same instance, or null, so a shallow copy shares its attribute bag with
        // this object.
        if ((m_Attributes != null) && deep)
        {
            t.setAttributes((PropertyBag)(m_Attributes).clone(deep));
        }
        else
        {
            t.setAttributes(m_Attributes);
        }

        if ((m_DataDefinition != null) && deep)
        {
            t.setDataDefinition((IDataDefinition)(m_DataDefinition).clone(deep));
        }
        else
        {
            t.setDataDefinition(m_DataDefinition);
        }

        if ((m_QueryDefinitionOptions != null) && deep)
        {
            t.setQueryDefinitionOptions((IQueryDefinitionOptions)(m_QueryDefinitionOptions).clone(deep));
        }
        else
        {
            t.setQueryDefinitionOptions (m_QueryDefinitionOptions);
        }

        // Reads the field rather than getTables, so an unset Tables stays null in the target
        // instead of being created during the copy.
        if ((m_Tables != null) && deep)
        {
            t.setTables((Tables)(m_Tables).clone(deep));
        }
        else
        {
            t.setTables(m_Tables);
        }

        if ((m_TableJoins != null) && deep)
        {
            t.setTableJoins((TableJoins)(m_TableJoins).clone(deep));
        }
        else
        {
            t.setTableJoins(m_TableJoins);
        }

    }

    /**
     * Every member starts null; only tables and table joins are ever created implicitly, by their
     * getters.
     */
    private Tables m_Tables = null;
    private TableJoins m_TableJoins = null;
    private IDataDefinition m_DataDefinition = null;
    private String m_SQL = null;
    private PropertyBag m_Attributes = null;
    private String m_SavedResultSet = null;
    private IQueryDefinitionOptions m_QueryDefinitionOptions = null;

    // Fields
    private final static String tagTables = "Tables";
    private final static String tagTableJoins = "TableJoins";
    private final static String tagDataDefinition = "DataDefinition";
    private final static String tagSQL = "SQL";
    private final static String tagAttributes = "Attributes";
    private final static String tagSavedResultSet = "SavedResultSet";
    /**
     * The element name for the options member is "Options", not the field name, and createMember
     * must match this exact string.
     */
    private final static String tagQueryDefinitionOptions = "Options";
    /**
     * Root element name, used only by the save overload that takes no tag.
     */
    private final static String tagQueryDefinition = "PriteRio.QueryDefinition";

    /**
     * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String tagName, Attributes attributes, XMLSerializationContext ctx, Map attribMap, boolean[] state)
    {
        // The object is built from the element's attributes before the tag is checked, and it is
        // returned even when no field matches the tag. SQL and SavedResultSet are text elements
        // and are handled by readElement instead.
        Object retVal = ClassFactory.createObject(attributes, ctx, state);

        // Tags are matched case-sensitively; if the created object is not the expected type, the
        // cast throws ClassCastException.
        if (tagName.equals(tagAttributes))
        {
            m_Attributes = (PropertyBag)retVal;
        }
        else if (tagName.equals(tagDataDefinition))
        {
            m_DataDefinition = (IDataDefinition)retVal;
        }
        else if (tagName.equals(tagTables))
        {
            m_Tables = (Tables)retVal;
        }
        else if (tagName.equals(tagTableJoins))
        {
            m_TableJoins = (TableJoins)retVal;
        }
        else if (tagName.equals(tagQueryDefinitionOptions))
        {
            m_QueryDefinitionOptions = (IQueryDefinitionOptions) retVal;
        }

        return retVal;
    }

    /**
     * @see IXMLSerializable#endElement(String, Map)
     */
    public void endElement(String tagName, Map attribMap)
    {
    }

    /**
     * @see IClone#hasContent(Object)
     */
    public boolean hasContent(Object target)
    {
        // A null target or one that is not an IQueryDefinition is never considered equal in
        // content.
        if(target == null)
        {
            return false;
        }
        else if(!(target instanceof IQueryDefinition))
        {
            return false;
        }

        IQueryDefinition targ = (IQueryDefinition)target;

        // Compares the scalar strings first, so a mismatch there returns before any nested member
        // is compared.
        if(!CloneUtil.equalStringsIgnoreCase(m_SQL, targ.getSQL()))
        {
            return false;
        }

        if(!CloneUtil.equalStringsIgnoreCase(m_SavedResultSet, targ.getSavedResultSet()))
        {
            return false;
        }

        if(!CloneUtil.hasContent(getAttributes(), targ.getAttributes()))
        {
            return false;
        }

        if(!CloneUtil.hasContent(getDataDefinition(), targ.getDataDefinition()))
        {
            return false;
        }

        if(!CloneUtil.hasContent(getQueryDefinitionOptions(), targ.getQueryDefinitionOptions()))
        {
            return false;
        }

        // Calling getTableJoins and getTables on both sides creates empty collections where none
        // existed, so comparing two queries with unset tables compares two new empty collections.
        if(!CloneUtil.hasContent(getTableJoins(), targ.getTableJoins()))
        {
            return false;
        }

        if(!CloneUtil.hasContent(getTables(), targ.getTables()))
        {
            return false;
        }

        return true;
    }

    /**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String tag, String value, Attributes attributes, Map attribMap)
    {
        // attributes are ignored in this class

        if (tag.equals(tagSQL))
        {
            // The text is stored exactly as read. Attributes are ignored, and any other tag is
            // silently dropped.
            m_SQL = value;
        }
        else if (tag.equals(tagSavedResultSet))
        {
            m_SavedResultSet = value;
        }
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        // The header attributes are derived from the runtime class name, so a subclass writes its
        // own class in the header but under the same root tag.
        Properties attributes;

        // Get header info
        attributes = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));

        // Start this element
        writer.writeStartElement(tagQueryDefinition, attributes);

        // Both save overloads share this body; they differ only in how the enclosing element is
        // opened.
        saveContents(writer, ctx);

        // Close this element
        writer.writeEndElement(tagQueryDefinition);
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     *
     */
    public void save(XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, ctx);

        saveContents(writer, ctx);

        writer.writeEndElement(tag);
    }

    /**
     * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        // Child elements are always written in this order. Unset collections are passed as null,
        // because the fields are read directly rather than through the lazy getters.
        writer.writeObjectElement(m_Tables, tagTables, ctx);
        writer.writeObjectElement(m_TableJoins, tagTableJoins, ctx);
        // The data definition and the options are cast to IXMLSerializable, which throws
        // ClassCastException if their implementation does not implement it.
        writer.writeObjectElement((IXMLSerializable)m_DataDefinition, tagDataDefinition, ctx);
        writer.writeTextElement(tagSQL, m_SQL, null);
        writer.writeObjectElement(m_Attributes, tagAttributes, ctx);
        writer.writeTextElement(tagSavedResultSet, m_SavedResultSet, null);
        writer.writeObjectElement((IXMLSerializable)m_QueryDefinitionOptions, tagQueryDefinitionOptions, ctx);
    }

    /**
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement(String tag, Map attribMap, Attributes attributes)
    {
    }

}
