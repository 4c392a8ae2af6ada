package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.data.generated.XMLDimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.graph.impl.DimDataBuilder;
import com.torvevia.visualization.dataexchange.data.impl.DoubleLabelData;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;
import com.torvevia.visualization.dataexchange.data.impl.TreeNodeArray;

/**
* Adapter corresponding to a dimension. It returns a representation of a dimension
* label. Data can be external to the adapter (in the IDimensionLabelsCallback object)
* or internal to the object (in the {@link com.torvevia.visualization.dataexchange.data.Data Data} object)
*/
public class DimensionLabelsAdapter extends DataContainerAdapter 
{
    /**
     * Not serialized; set by the package-private setTreeToDataBuilder and used only to build data
     * lazily in getData.
     */
    private transient DimDataBuilder dimDataBuilder_;
    
     /**
	 * Creates a new instance of DimensionLabelsAdapter
	 * 
	 * @param cia the client info adapter that allows for external data
	 * manipulation
	 * @param uid the serial internal unique id ( internal identifier to 
	 * retreive the dimension labels on the client-side )
	 * @param defaultTitle the default title to display 
	 */
	public DimensionLabelsAdapter( final ClientInfoAdapter cia, final String uid, final String defaultTitle )
	{
		this.clientInfoAdapter_ = cia;
        this.serialId_ = uid;		
		this.title_ = defaultTitle;
	}

    /**
     * Deserializes the common container fields first, then rebuilds the label data; with no values
     * element the data stays null.
     */
    public DimensionLabelsAdapter( final XMLDimensionLabelsAdapter obj, final SerializationHelper sh )
    {
        super.fromXMLDelegate( obj, sh );
        if ( obj.m_values != null )
        {
            // data structure 1 is a tree; otherwise the data type selects string (0) or double (1) labels
            if ( obj.m_values.m_dataStructure != null && obj.m_values.m_dataStructure.value() == 1 )
                this.data_ = new TreeNodeArray( obj.m_values, sh );
            else
                switch ( obj.m_values.m_dataType.value() )
                {
                    case 0:
                        this.data_ = new StringLabelData( obj.m_values, sh );
                        break;
                    case 1:
                        this.data_ = new DoubleLabelData( obj.m_values, sh );
                        break;
                    default:
                        // Any data type other than 0 or 1 on a non-tree structure aborts
                        // deserialization rather than leaving the data null.
                        throw new SerializationException( "VIZ_00002_ERR_DESERIALIZATION_ERROR", new StringBuffer().append( "Unknown values datatype:" ).append( obj.m_values.m_dataType ).toString() );
                }
        }
    }
    
	/**
	 * @see com.torvevia.visualization.dataexchange.data.DataContainerAdapter#setData(Data)
	 */
	public void setData( final Data data )
	{
	     // Only simple structures must have cardinality 1; tree data of any cardinality is
	     // accepted, and null clears the data.
	     if ( data!=null && data.getCardinality()!=1 && data.getStructure()==DataStructure.SIMPLE)
           throw new InvalidDataTypeException( "VIZ_00082_ERR_IMPROPER_CARDINALITY", new Object[] { new Integer(data.getCardinality()) } );
		
	     this.data_ = data;
	}
	
	/**
	 * Returns the data which has been set on the adapter
	 * 
	 * @return the data which has been set on the adapter
	 */
	public Data getData()
	{
	    // Data set directly always wins; the builder is asked only while no data exists, and its
	    // result is cached so it runs at most once.
	    if ( this.data_ == null && this.dimDataBuilder_ != null )
	        this.data_ = dimDataBuilder_.getData( this );
		return this.data_;
	}
	
	void setTreeToDataBuilder( final DimDataBuilder dataBuilder )
	{
	    this.dimDataBuilder_ = dataBuilder;
	}

    public Object getXMLDelegate()
    {
        final XMLDimensionLabelsAdapter xmlDimAdapter = new XMLDimensionLabelsAdapter();
        // The label data is not written here; only the fields handled by toXMLDelegate are
        // serialized.
        super.toXMLDelegate( xmlDimAdapter );
        return xmlDimAdapter;
    }
}
