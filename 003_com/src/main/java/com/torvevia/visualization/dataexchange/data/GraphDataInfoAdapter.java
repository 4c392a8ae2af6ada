package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataIndex;
import com.torvevia.visualization.dataexchange.data.generated.XMLGraphDataInfoAdapter;

import java.util.Iterator;

/**
* This class is an adapter to provide label and group informations for a graph.
*/
public class GraphDataInfoAdapter implements IXMLDelegator
{
	/**
	 * One entry per data point; may be null when the no-argument constructor is used.
	 */
	protected DataIndex[] dataIndexList;
	
	public GraphDataInfoAdapter()
	{			
	}
	
	/**
	 * Constructor
	 */
	public GraphDataInfoAdapter( DataIndex[] dataIndexList ) 
	{
		this.dataIndexList = dataIndexList;
	}

    /**
     * Entries keep the order of the serialized list, so index positions survive a round trip.
     */
    public GraphDataInfoAdapter( final XMLGraphDataInfoAdapter obj, final SerializationHelper sh )
    {
        this.dataIndexList = new DataIndex[ obj.m_list_dataIndex.size() ];
        Iterator iter = obj.m_list_dataIndex.iterator();
        int i = 0;
        while ( iter.hasNext() )
        {
            final XMLDataIndex xmlIndex = (XMLDataIndex)iter.next(); 
            this.dataIndexList[ i++ ] = new DataIndex( xmlIndex, sh );
        }        
    }
		
	/**
	 * get the info list for the graph data
	 *
	 * @return DataIndex[] An array where each element describes some information about one point of data
	 */
	public DataIndex[] getDataIndexList()
	{
		return this.dataIndexList;
	}
	/**
	 * set the list of infos for the data
	 * @param list the info list for the group of data
	 */
	public void setDataIndexList(DataIndex[] list)
	{
		this.dataIndexList = list;
	}

    public Object getXMLDelegate()
    {
        final XMLGraphDataInfoAdapter xmlAdapter = new XMLGraphDataInfoAdapter();
        // Throws NullPointerException if the list was never set, and also if any entry is null.
        for ( int i = 0; i < dataIndexList.length; i++ )
            xmlAdapter.m_list_dataIndex.add( dataIndexList[ i ].getXMLDelegate() );
        return xmlAdapter;
    }
}
