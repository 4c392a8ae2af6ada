/*
 * Records, for one table alias, the field mapping infos and the replacement target table, and
 * copies, compares and serialises that record. Values come from the constructors, the setters or,
 * when reading XML, readElement for the alias and createMember for the two object members;
 * saveContents writes the same three element names back. Unlike Table, the XML root name follows
 * the runtime class.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Details on how to map a TableField to a replacement table.
 */
public class TableChangeFeedback implements ITableChangeFeedback, IXMLSerializable
{
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    public TableChangeFeedback()
    {
    }

    /**
     * Stores the given references as they are; neither the mapping infos nor the target table is
     * copied.
     */
    public TableChangeFeedback( String tableAlias,
                                FieldMappingInfos fieldMappingInfos,
                                ITable targetTable )
    {
        this.tableAlias = tableAlias;
        this.fieldMappingInfos = fieldMappingInfos;
        this.targetTable = targetTable;
    }

    TableChangeFeedback(ITableChangeFeedback tableChangeFeedback)
    {
        // Fills this object through the source's own copyTo with deep copying; for a
        // TableChangeFeedback source that clones its non-null mapping infos and target table.
        tableChangeFeedback.copyTo(this,true);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public methods
    public String getTableAlias()
    {
        return this.tableAlias;
    }

    public void setTableAlias(String tableAlias)
    {
        this.tableAlias = tableAlias;
    }

    public ITable getTargetTable()
    {
        return this.targetTable;
    }

    public void setTargetTable( ITable table )
    {
        this.targetTable = table;
    }

    public FieldMappingInfos getFieldMappingInfos()
    {
        return this.fieldMappingInfos;
    }

    public void setFieldMappingInfos( FieldMappingInfos fmi )
    {
        this.fieldMappingInfos = fmi;
    }

    public Object clone(boolean doClone)
    {
        TableChangeFeedback newTableChangeFeedbacks = new TableChangeFeedback();
        this.copyTo(newTableChangeFeedbacks, doClone);
        return newTableChangeFeedbacks;
    }

    /**
     * Requires a concrete TableChangeFeedback target, not just the interface: null throws
     * NullPointerException and anything else ClassCastException. A deep copy clones non-null
     * mapping infos and target table; a shallow copy or a null member shares the reference, and
     * the alias is assigned directly either way.
     */
    public void copyTo(Object obj, boolean doClone)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }
        if (!(obj instanceof TableChangeFeedback))
        {
            throw new ClassCastException();
        }

        TableChangeFeedback target = (TableChangeFeedback)obj;

        target.setTableAlias(this.tableAlias);

        if( this.fieldMappingInfos != null && doClone )
        {
            target.setFieldMappingInfos( (FieldMappingInfos) this.fieldMappingInfos.clone(doClone) );
        }
        else
        {
            target.setFieldMappingInfos( this.fieldMappingInfos );
        }

        if( this.targetTable != null && doClone )
        {
            // When the target table is a Table, this runs Table.clone and so Table.copyTo with the
            // same depth.
            target.setTargetTable( (ITable) this.targetTable.clone(doClone) );
        }
        else
        {
            target.setTargetTable( this.targetTable );
        }
    }

    public Object createMember(String str, Attributes attributes,
                                XMLSerializationContext xmlSerializationContext,
                                Map map, boolean[] nma)
    {
        Object o = ClassFactory.createObject(attributes,
                                             xmlSerializationContext, nma);
        // Only these two element names are stored; the created object is returned for every
        // element.
        if(str.equals(TARGET_TABLE_ELEMENT))
        {
            this.targetTable = (ITable)o;
        }
        else if( str.equals( FIELD_MAPPING_INFOS_ELEMENT ))
        {
            this.fieldMappingInfos = (FieldMappingInfos)o;
        }
        return o;
    }

    public void readElement(String elementName, String text, Attributes attributes, Map map)
    {
        // The alias arrives as element text, while the other two members come through
        // createMember.
        if (elementName.equals(TABLE_ALIAS_ELEMENT))
        {
            this.tableAlias = text;
        }
    }

    public void endElement(String str, Map map)
    {
    }

    public void startElement(String str, java.util.Map map, Attributes attributes)
    {
    }

    /**
     * Used both when reading and in saveContents, so reading and writing stay matched through
     * these three strings.
     */
    private final String TABLE_ALIAS_ELEMENT = "TableAlias";
    private final String FIELD_MAPPING_INFOS_ELEMENT = "FieldMappingInfos";
    private final String TARGET_TABLE_ELEMENT = "TargetTable";

    public void save( XMLWriter xw, XMLSerializationContext xmlSerializationContext )
        throws IOException
    {
        String root = XMLConverter.getXMLFromClassName(getClass().getName());
        // The root name is derived from the runtime class, so a subclass writes a different root
        // element.
        xw.writeStartElement(root, XMLSerializationHelper.getHeaderAttributes(root));
        saveContents(xw,xmlSerializationContext);
        xw.writeEndElement(root);
    }

    public void save( XMLWriter xw, String name,
                               XMLSerializationContext xmlSerializationContext )
        throws IOException
    {
		xw.writeStartObjectElement(name, "2", this, xmlSerializationContext);
		saveContents( xw, xmlSerializationContext );
		xw.writeEndElement(name);
    }

    public void saveContents( XMLWriter xw, XMLSerializationContext xmlSerializationContext )
        throws IOException
    {
        xw.writeTextElement( TABLE_ALIAS_ELEMENT, this.tableAlias, null );
        xw.writeObjectElement( fieldMappingInfos, FIELD_MAPPING_INFOS_ELEMENT, xmlSerializationContext );
        // The cast requires a non-null target table to implement IXMLSerializable, as Table does.
        xw.writeObjectElement( (IXMLSerializable)targetTable, TARGET_TABLE_ELEMENT, xmlSerializationContext );
    }

    /**
     * Compares the alias case-sensitively, unlike Table.hasContent, which ignores case for
     * aliases; mapping infos and target table are compared by content through
     * CloneUtil.hasContent. Null or any object that is not a TableChangeFeedback gives false.
     */
    public boolean hasContent(Object obj)
    {
        boolean fRet = false;

        if( obj == null )
        {
            return (fRet);
        }

        if(!( obj instanceof TableChangeFeedback ) )
        {
            return (fRet);
        }

        TableChangeFeedback ofi  = (TableChangeFeedback) obj;

        if( CloneUtil.equalStrings( this.getTableAlias(), ofi.getTableAlias()) &&
            CloneUtil.hasContent( this.getFieldMappingInfos(), ofi.getFieldMappingInfos()) &&
            CloneUtil.hasContent( this.getTargetTable(), ofi.getTargetTable() ) )
        {
            fRet = true;
        }
        return (fRet);
    }

    ////////////////////////////////////////////////////////////////////////////
    private String tableAlias = "";
    /**
     * Starts null until set; copyTo shares a null target table instead of cloning it.
     */
    private ITable targetTable = null;

	private FieldMappingInfos fieldMappingInfos = null;
}
