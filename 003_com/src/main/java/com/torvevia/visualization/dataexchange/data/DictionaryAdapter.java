package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLDictionaryAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLGraphDataInfoAdapter;

import java.util.Iterator;

/**
 * Holds the list of graph data info adapters and converts it to and from its XML form.
 */
public class DictionaryAdapter implements IXMLDelegator {
    public DictionaryAdapter(GraphDataInfoAdapter[] holderList) {
        // The array is stored as given, not copied; null is not rejected here but makes
        // getXMLDelegate throw.
        graphDataInfoList_ = holderList;
    }
    
    /**
     * Construct the serializable object from the XML data binded object 
     * @param adapter the XML object to convert
     * @param sh the Helper to store version
     */
    public DictionaryAdapter(XMLDictionaryAdapter adapter,SerializationHelper sh) {
        Iterator iter = null;
        
        iter = adapter.m_list_graphDataInfoAdapter.iterator();
        // Sized from the list first; entries keep the XML order.
        graphDataInfoList_ = new GraphDataInfoAdapter[adapter.m_list_graphDataInfoAdapter.size()];
        int i = 0;
        while (iter.hasNext()) {
        	graphDataInfoList_[i++] = new GraphDataInfoAdapter((XMLGraphDataInfoAdapter)iter.next(),sh);
        }
    }
    
	/**
	 * Get the delegated object for the serialization. This must be an DataBinding object
	 */
	public Object getXMLDelegate() {
        XMLDictionaryAdapter xda = new XMLDictionaryAdapter();
        
        for (int i = 0; i < graphDataInfoList_.length; i++) {
        	// Written in array order so reading back with the XML constructor gives the same
        	// order.
        	xda.m_list_graphDataInfoAdapter.add(graphDataInfoList_[i].getXMLDelegate());
        }        

        return xda;
	}    
    
    
    /**
     * Returns the internal array, so changes to it also change this dictionary.
     */
    public GraphDataInfoAdapter[] getgraphDataInfoList() {
        return graphDataInfoList_;
    }
    
    public void setGraphDataInfoList(GraphDataInfoAdapter[] graphDataInfoList) {
        graphDataInfoList_ = graphDataInfoList;
    }    

    private GraphDataInfoAdapter[] graphDataInfoList_;
}
