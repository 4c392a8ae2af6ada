package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLClientInfoAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLData;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataRange;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataRangeList;
import com.torvevia.visualization.dataexchange.data.generated.XMLGroupingDimensionAdapter;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class GroupingDimensionAdapter implements IXMLDelegator
{
	private ClientInfoAdapter clientInfoAdapter;
	private GroupingDimensionAdapter[] groupingDimensionAdapterList;

	/**
	 * vector of DataRange arrays, one array per dimension index
	 */
	private Vector dimensionsDataRangeLists = new Vector<>();
	
	/**
	 By default no DataRange for grouping
	 */
	private Vector groupingDataRangeLists = new Vector<>();
	private Data data;

    public GroupingDimensionAdapter( final GroupingDimensionAdapter[] gda, final ClientInfoAdapter cia )
    {
        this.clientInfoAdapter = cia;
        this.groupingDimensionAdapterList = gda;
    }

    /**
     * Rebuilds nested groupings recursively, then the dimension and grouping range lists, then
     * optional string label data.
     */
    public GroupingDimensionAdapter( final XMLGroupingDimensionAdapter obj, final SerializationHelper sh )
    {
        this.clientInfoAdapter = new ClientInfoAdapter(  obj.m_clientInfoAdapter, sh );
        this.groupingDimensionAdapterList = new GroupingDimensionAdapter[ obj.m_list_groupingDimensionList.size() ];
        Iterator iter = obj.m_list_groupingDimensionList.iterator();
        int i = 0;
        while ( iter.hasNext() )
        {
            this.groupingDimensionAdapterList[ i++ ] = new GroupingDimensionAdapter( (XMLGroupingDimensionAdapter)iter.next(), sh ); 
        }
        iter = obj.m_list_dimensionRangeLists.iterator();
        // Both range vectors start empty for a new instance, so the inserted positions 0, 1, 2 map
        // onto the serialized list order.
        this.fillRanges( iter, this.dimensionsDataRangeLists );
        iter = obj.m_list_groupingRangeLists.iterator();
        this.fillRanges( iter, this.groupingDataRangeLists );

        if ( obj.m_values != null )
        {
            // only string labels (data type 0) are allowed for groupings
            if ( obj.m_values.m_dataType.value() != 0 )
                throw new SerializationException( "VIZ_00002_ERR_DESERIALIZATION_ERROR", new StringBuffer().append( "Invalid datatype for grouping dimensions:" ).append( obj.m_values.m_dataType ).toString() );
            this.data = new StringLabelData( obj.m_values, sh );
        }
    }

    /**
     * Each serialized range list becomes one DataRange array appended to the vector in input
     * order; an empty inner list gives a zero-length array.
     */
    private void fillRanges( final Iterator iter, Vector vector )
    {
        int i = 0;
        while ( iter.hasNext() )
        {
            XMLDataRangeList xmlDataRangeList = (XMLDataRangeList)iter.next();
            DataRange[] newDataRangeList = new DataRange[ xmlDataRangeList.m_list_dataRangeList.size() ];
            Iterator rangeIterator = xmlDataRangeList.m_list_dataRangeList.iterator();
            int j = 0;
            while ( rangeIterator.hasNext() )
            {
                XMLDataRange xmlRange = (XMLDataRange)rangeIterator.next();
                newDataRangeList[ j++ ] = new DataRange( xmlRange.m_a_lower, xmlRange.m_a_upper );
            }
            vector.add( i++, newDataRangeList );
        }
    }

	/**
	* This function returns the information associated to the client.
	* @return the information associated to the client
	*/
	public ClientInfoAdapter getClientInfoAdapter(  )
	{
		return clientInfoAdapter;		
	}
	/**
	* This function returns inner groups structurated in the group by.
	* @return the list of inner groups of this group.
	*/
	public GroupingDimensionAdapter[] getGroupingDimensionAdapterList()
	{
		return groupingDimensionAdapterList;
	}

	/**
	* Set depending on the grouping the dimension DataRange.
	* For each grouping (only defined for Date and Numeric). For String groupings
	* indexes always correspond to each label.
	* iDimensionIndex is the dimension index in the dimension collection of the graph
	* @param dataRangeList the list of dimension DataRange for this grouping and dimension
	*/
	public void setDimensionDataRangeListAt( int iDimensionIndex, DataRange[] dataRangeList )
	{
		// Vector.add(index, element) inserts and shifts later entries instead of replacing.
		// Indexes must be set in increasing order from 0; an index above the current size throws
		// ArrayIndexOutOfBoundsException.
		dimensionsDataRangeLists.add( iDimensionIndex, dataRangeList );
	}

	/**
	* returns dimension DataRange list given a dimension index.
	* For each grouping (only defined for Date and Numeric). For String groupings
	* indexes always correspond to each label. The dimension should be a dimension (Numeric or Date)
	* iDimensionIndex is the dimension index in the dimension collection of the graph
	* @param iDimensionIndex the dimension index of the grouping
	*/    
	public DataRange[] getDimensionDataRangeListAt( int iDimensionIndex )
	{
		// Throws ArrayIndexOutOfBoundsException for an index that was never set.
		return (DataRange[])dimensionsDataRangeLists.get( iDimensionIndex );
	}
	
	/**
	* Set depending on the grouping the grouping DataRange.
	* For each grouping (only defined for Date and Numeric).
	* pay attention that the first index orders the different grouping dimension (if several dimensions in the grouping).
	* The second index corresponds to the DataRange if Dimension is Numeric or Date. The index represents the label 
	* for String dimensions (useless)
	* It is available only if the grouping is Numeric or Date.
	* iGroupingIndex is the grouping index in the grouping list of the graph
	* @param iGroupingIndex the grouping index
	* @param dataRangeList the DataRange for every dimension of the grouping depending on type of grouping
	*/
	public void setGroupingDataRangeListAt( int iGroupingIndex, DataRange[] dataRangeList )
	{
        // Insertion semantics as for setDimensionDataRangeListAt: setting index 0 twice shifts the
        // first array to index 1.
        groupingDataRangeLists.add( iGroupingIndex, dataRangeList );
	}

	/**
	* Returns grouping DataRange list depending on the grouping.
	* For each grouping (only defined for Date and Numeric).
	* pay attention that the first index orders the different grouping dimension (if several dimensions in the grouping).
	* The second index corresponds to the DataRange if Dimension is Numeric or Date. The index represents the label 
	* for String dimensions (useless)) It is available only if the grouping is Numeric or Date.
	* @param iGroupingIndex is the grouping index.
	*/	
	public DataRange[] getGroupingDataRangeListAt( int iGroupingIndex )
	{
		return (DataRange[])groupingDataRangeLists.get( iGroupingIndex );
	}

	
	/**
	* Returns the data which has been given to the group definition.
	* @return the data which has been given to the group definition. 
	*/
	public Data getData()
	{
		return data;
	}
	/**
	* set the data for the grouping.
	* @param data the data for the grouping.
	*/
	public void setData( Data data )
	{
		this.data = data;
	}
	
	/**
	 * Writes one XMLDataRangeList per vector slot in slot order; the reading constructor relies on
	 * this order.
	 */
	private void fillXMLRange( final Vector vector, final ArrayList xmlList  )
    {
        for ( int j = 0; j < vector.size(); j++ )
        {
            final DataRange[] aDataRange = (DataRange[])vector.get( j );
            final XMLDataRangeList xmlDataRangeList = new XMLDataRangeList();
            for ( int i = 0; i < aDataRange.length; i++ )
            {
                XMLDataRange xmlDataRange = new XMLDataRange();
                xmlDataRange.m_a_lower = aDataRange[ i ].getLower();
                xmlDataRange.m_a_upper = aDataRange[ i ].getUpper();
                xmlDataRangeList.m_list_dataRangeList.add( xmlDataRange );
            }
            xmlList.add( xmlDataRangeList );
        }        
	    
    }
	
    public Object getXMLDelegate()
    {
        final XMLGroupingDimensionAdapter xmlGrouping = new XMLGroupingDimensionAdapter();
        fillXMLRange( this.groupingDataRangeLists,  xmlGrouping.m_list_groupingRangeLists );
        fillXMLRange( this.dimensionsDataRangeLists,  xmlGrouping.m_list_dimensionRangeLists );
        
        // Requires a non-null list of nested groupings and a non-null client info adapter; an
        // empty array is fine.
        for ( int i = 0; i < this.groupingDimensionAdapterList.length; i++ )
            xmlGrouping.m_list_groupingDimensionList.add( (XMLGroupingDimensionAdapter)this.groupingDimensionAdapterList[ i ].getXMLDelegate() );
            
        xmlGrouping.m_clientInfoAdapter = (XMLClientInfoAdapter)this.clientInfoAdapter.getXMLDelegate();
        if ( this.data != null )
            xmlGrouping.m_values   = (XMLData)this.data.getXMLDelegate();
                                                
    return xmlGrouping;
    }
}
