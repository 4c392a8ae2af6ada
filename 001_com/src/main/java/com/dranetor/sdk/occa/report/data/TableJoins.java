package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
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
 * Holds a vector of TableJoin objects.
 */
public class TableJoins
    extends ReportSDKVector<ITableJoin>
    implements IXMLSerializable,
               IClone
{
    /**
     *	Constructor. Deep-copies the given joins into this collection.
     *
     */
    public TableJoins( TableJoins tjs )
    {
        tjs.copyTo( this, true );
    }

    /*
     * c'tor
     */
    public TableJoins()
    {
    }

    //
    //  Callback methods for IXMLSerializable
    //

    public Object createMember(String element_name, Attributes sax_attributes, XMLSerializationContext context, Map h, boolean[] b)
    {
        // Only TableJoin elements with a created object are added, in document order.
        Object serializable_result = ClassFactory.createObject( sax_attributes, context, b );

        if (element_name.equals("TableJoin"))
        {
            if (serializable_result != null)
            {
                // This goes through the add override below, so with a controller attached the
                // position follows join matching.
                this.add( (ITableJoin) serializable_result );
            }
        }
        return serializable_result;
    }

    public void endElement(String element_name, Map h) {
    }

    public void readElement(String element_name, String element_value, Attributes sax_attributes, Map h) {
    }

    public void save (XMLWriter xml_writer, XMLSerializationContext context) throws IOException
    {
        xml_writer.writeStartElement( "PriteRio.TableJoins", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( getClass().getName() ) ) );
        saveContents( xml_writer, context );
        xml_writer.writeEndElement( "PriteRio.TableJoins" );
    }

    public void save (XMLWriter xml_writer, String element_name, XMLSerializationContext context) throws IOException
    {
        xml_writer.writeStartObjectElement( element_name, "2", this, context );
        saveContents( xml_writer, context );
        xml_writer.writeEndElement( element_name );
    }

    public void saveContents (XMLWriter xml_writer, XMLSerializationContext context) throws IOException
    {
        // Each element must implement IXMLSerializable or this cast fails.
        for (int i = 0; i < this.size(); i++)
        {
            ((IXMLSerializable) this.get(i)).save( xml_writer, "TableJoin", context );
        }
    }

    public void startElement (String element_name, Map h,Attributes sax_attributes)
    {
    }
    
    /**
    * Looks for a TableJoin that connects two tables, matching the aliases case-insensitively.
    *
    * @param fromTableAlias The alias of source table for joins searched
    * @param toTableAlias The alias of target table for joins searched
    * @param useReverseJoins Set to true to also accept a join whose source and target tables are swapped
    * @return Index of a join connecting the two tables (<code>-1</code> - not found, or either alias is null)
    */
    public int find(String fromTableAlias, String toTableAlias, boolean useReverseJoins)
    {
        // Null elements and joins with a null alias are skipped; the first match in index order
        // wins.
        if (fromTableAlias == null || toTableAlias == null )
        {
            return -1;
        }
        int numberOfJoins = this.size();
        int index = 0;
        for( index = 0; index < numberOfJoins; index++ )
        {
            ITableJoin join = this.get( index );
            if (join != null)
            {
                String sourceTableAlias = join.getSourceTableAlias();
                String targetTableAlias = join.getTargetTableAlias();
                if (null == sourceTableAlias || null == targetTableAlias)
                {
                    continue;
                }
                if (sourceTableAlias.equalsIgnoreCase( fromTableAlias ) &&
                    targetTableAlias.equalsIgnoreCase( toTableAlias ) )
                {
                    return index;
                }
                else if (useReverseJoins)
                {
                    // With useReverseJoins, A to B also matches a stored join from B to A.
                    if (sourceTableAlias.equalsIgnoreCase( toTableAlias ) &&
                        targetTableAlias.equalsIgnoreCase( fromTableAlias ) )
                    {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A null join is rejected before any controller is asked.
     */
    public void add( int index, ITableJoin join )
    {
        if( join == null )
        {
            throw new NullPointerException();
        }
        
        // With a controller the index argument is ignored: the join goes before an existing join
        // between the same two tables, else last.
        if( ControllableHelper.hasEnabledController(this) ) {
            // with a controller the requested index is ignored.
            int idx = find( join.getSourceTableAlias(), join.getTargetTableAlias(), true );
            if( idx != -1 )
                // a join between the same two tables exists: insert at its position.
                super.add( idx, join );
            else
                // just add the join to the collection
                super.add( this.size(), join );
        } else
            // we don't have controller hooked - use new index
            super.add( index, join );
    }
    
    protected void doControllerAdd( int index, ITableJoin join ) throws ReportSDKException
    {
        IEROMControllerInterface eromCtrlIntf = (IEROMControllerInterface)m_controllableMixin.getControllerInterface();
        
        eromCtrlIntf.getDatabaseController().addTableJoin( join );
    }
    
    protected void doControllerRemove( int index ) throws ReportSDKException
    {
        IEROMControllerInterface eromCtrlIntf = (IEROMControllerInterface)m_controllableMixin.getControllerInterface();
        
        // Looks the join up by index, so this must run before the element is removed from the
        // vector.
        eromCtrlIntf.getDatabaseController().removeTableJoin( this.get( index ) );
    }
    
    public boolean isDirectlyControllable()
    {
        return true;
    }
    
    
    public ITableJoin getTableJoin( int idx )
    {
        return this.get( idx ); 
    }
}
