/*
 * A catalog entry of table type that wraps one ITable and uses the inherited connectionExplorer to
 * fetch the table's fields and browse its rows and field values. getFields fills the table's field
 * list from the explorer when that list is null or empty and stores the result on the table, so
 * later calls and isFieldInTable read the stored list. Cloning, content comparison and XML saving
 * defer to CatalogItem before handling the table. On load the table arrives through createMember,
 * not readElement.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class TableItem extends CatalogItem implements IClone, IXMLSerializable
{
    /**
     * The wrapped table. It stays null until the constructor, setTable, copyTo or XML loading sets
     * it. getFields, the browse methods and isFieldInTable read its fields, so they need it to be
     * non-null.
     */
    private ITable table = null;

    /**
     * Leaves the table null. clone uses this constructor and then fills the table through copyTo.
     */
    public TableItem()
    {
        this.type = CatalogType.table;
    }

    public TableItem( ITable t )
    {
        this.type = CatalogType.table;
        this.table = t;

    }

    public ITable getTableInstance()
    {
        // return clone of the ITable.
        if ( this.table != null)
        {
            // Returns a deep clone rather than the held reference, unlike getTable, which hands
            // out the same instance this item keeps.
            return (ITable)this.table.clone( true /*deep*/ );
        }
        else
        {
            return null;
        }
    }

    public Fields<IField> getFields() throws ReportSDKException
    {
        // The assert only fires when assertions are enabled. Otherwise the check below returns
        // null instead.
        assert ( this.connectionExplorer != null ) : "The Connection Explorer should not be null!";

        if ( this.connectionExplorer == null )
        {
            return null;
        }

        // if the table doesn't have its fields then ask the connection explorer for them.
        if ( this.table.getDataFields() == null ||
             this.table.getDataFields().size() == 0 )
        {
            // The fetched list is stored on the held table itself, so anyone holding that instance
            // through getTable also sees the fields.
            this.table.setDataFields( this.connectionExplorer.getTableFields( this.table ) );
        }

        return this.table.getDataFields();
    }

    public Records browseTableValues( int maxRows ) throws ReportSDKException
    {
        assert ( this.connectionExplorer != null ) : "The Connection Explorer should not be null!";

        if ( this.connectionExplorer == null )
        {
            return null;
        }

        return this.connectionExplorer.browseTableValues( this.table, maxRows );
    }

    public Values browseFieldValues(IField field, int maxRows) throws ReportSDKException
    {
        assert ( this.connectionExplorer != null ) : "The Connection Explorer should not be null!";

        if ( this.connectionExplorer == null )
        {
            return null;
        }
        // isFieldInTable reads the table's current list without calling getFields. A table whose
        // fields were never fetched therefore rejects every field here with
        // IllegalArgumentException.
        if (!this.isFieldInTable(field))
        {
            throw new IllegalArgumentException();
        }
        return this.connectionExplorer.browseFieldValues( this.table, field, maxRows );
    }

    /**
     * This helper method checks that the <code>column</code> is defined in this table
     * @param column the field to look for
     */
    private boolean isFieldInTable(IField column)
    {
        Fields<IField> dataFields = this.table.getDataFields();
        // A null or empty field list means no field can match.
        if (null == dataFields || dataFields.size()==0)
        {
            return false;
        }

        for (int i = 0; i < dataFields.size(); ++i)
        {
            // do not use item==column, or even overridden equals() method:
            // hasContent() is checked in both directions instead.
            if (!dataFields.getField(i).hasContent((column)))
            {
                continue;
            }
            // Each field's hasContent must accept the other. The first field that passes in both
            // directions ends the search with true.
            if (!column.hasContent(dataFields.getField(i)))
            {
                continue;
            }
            return true;

        }

        return false;
    }

    public ITable getTable()
    {
        return this.table;
    }

    public void setTable(ITable table)
    {
        this.table = table;
    }

    public Object clone (boolean deep)
    {
        TableItem clone = new TableItem();
        this.copyTo(clone, deep);
        return clone;
    }

    /**
     * Used by clone. The target must be a non-null TableItem; CatalogItem's part is copied first.
     */
    public void copyTo (Object rhs, boolean deep)
    {
        super.copyTo(rhs,deep);
        if (rhs == null)
        {
            throw new NullPointerException();
        }
        if (rhs instanceof TableItem == false)
        {
            throw new ClassCastException();
        }

        TableItem clone = (TableItem) rhs;

        if (deep)
        {
                // A deep copy either copies into the target's existing table in place, when
                // CloneUtil.canCopyTo allows it, or replaces that table with a fresh deep clone,
                // or null if this item has no table.
                if (CloneUtil.canCopyTo( getTable(), clone.getTable())) {
                        getTable().copyTo(clone.getTable(), deep);
                }
                else {
                    clone.setTable(getTable() == null ? null : (ITable) getTable().clone(deep));
                    }
        }
        else //shallow
        {
            // A shallow copy makes both items share the same ITable reference.
            clone.setTable( getTable());
        }
    }

    /**
     * Content matches only for another TableItem whose CatalogItem content matches and whose table
     * CloneUtil.hasContent accepts.
     */
    public boolean hasContent (Object rhs)
    {
        if (rhs == null)
            {
            return false;
            }
        if (rhs instanceof TableItem == false)
            {
            return false;
            }

        TableItem other = (TableItem)rhs;
        if (!super.hasContent(rhs))
            {
            return false;
            }

        if( !CloneUtil.hasContent( this.getTable(), other.getTable() ) )
        {
            return false;
        }

        return true;
    }
    
    //
    // IXMLSerializable
    //

    private final static String typeName = "PriteRio.TableItem";
    /**
     * Element name under which saveContents writes the table and createMember recognises it.
     */
    private final static String elementName = "Table";

    public Object createMember(String name, Attributes sax_attributes, XMLSerializationContext context, Map h, boolean[] b)
    {
        // The object comes from CatalogItem's createMember. Only a Table element is kept as this
        // item's table, and the object is returned in every case.
        Object object = super.createMember(name, sax_attributes, context, h, b);

        if (name.equals(TableItem.elementName))
        {
            this.table = (ITable) object;
        }
        return object;
    }

    public void endElement(String element_name, Map h) {
    }

    public void startElement(String element_name, Map h, Attributes sax_attributes) {
    }

    public void readElement(String element_name, String element_value, Attributes sax_attributes, Map h) {
        super.readElement(element_name, element_value, sax_attributes, h );

        // table is set in the createMember callback
    }

    public void save (XMLWriter xml_writer, XMLSerializationContext context) throws IOException
    {
        // The top-level form writes a root element named typeName, with header attributes derived
        // from the runtime class name.
        xml_writer.writeStartElement( TableItem.typeName, XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
        saveContents( xml_writer, context );
        xml_writer.writeEndElement( TableItem.typeName );
    }

    public void save (XMLWriter xml_writer, String element_name, XMLSerializationContext context) throws IOException
    {
        // The nested form writes under the element name the caller supplies, so a parent decides
        // the tag.
        xml_writer.writeStartObjectElement( element_name, "2", this, context );
        saveContents( xml_writer, context );
        xml_writer.writeEndElement( element_name );
    }

    public void saveContents (XMLWriter xml_writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents( xml_writer, context );
        // The table is cast to IXMLSerializable, so any ITable stored here must also implement
        // that interface for saving to succeed.
        xml_writer.writeObjectElement((IXMLSerializable) this.table, TableItem.elementName, context );
    }
}
