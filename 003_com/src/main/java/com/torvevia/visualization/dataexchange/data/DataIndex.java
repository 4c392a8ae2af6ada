package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataContainerIndex;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataIndex;

import java.util.Iterator;

/**
 * The unique index of a data container in an analysis axis.
 * 
 */

public class DataIndex implements IXMLDelegator {

    /**
     * The array is stored as given, not copied, so later changes by the caller show through this
     * index and through getXMLDelegate.
     */
    public DataIndex(int datasetIndex, String dataContainerUID,
            DataContainerIndex[] dataContainerIndexList) {
        datasetIndex_ = datasetIndex;
        dataContainerUID_ = dataContainerUID;
        dataContainerIndexList_ = dataContainerIndexList;
    }
    
    /**
     * Construct the serializable object from the XML data binded object 
     * @param adapter the XML object to convert
     * @param sh the Helper to store version
     */
    public DataIndex(XMLDataIndex adapter,SerializationHelper sh) {
        Iterator iter = null;
        
        // The array is sized from the list before iterating, so the list must not change while it
        // is read or the slots and the count will not match.
        dataContainerIndexList_ = new DataContainerIndex[adapter.m_list_dci.size()];
        iter = adapter.m_list_dci.iterator();
        int i = 0;
        while (iter.hasNext()) {
            XMLDataContainerIndex xmlDci = (XMLDataContainerIndex) iter.next();
            // Each entry keeps the order of the XML list, which is the order of the analysis axes:
            // entry 0 belongs to axis 0.
            dataContainerIndexList_[i++] = new DataContainerIndex(xmlDci.m_a_x,xmlDci.m_a_y,xmlDci.m_a_z);
        }
        datasetIndex_ = adapter.m_a_datasetIndex;
        dataContainerUID_ = adapter.m_a_dataContainerUID;
    }

    /**
     * Returns the internal array itself, so writes into it change this index.
     */
    public DataContainerIndex[] getDataContainerIndexList() {
        return dataContainerIndexList_;
    }

    public String getDataContainerUID() {
        return dataContainerUID_;
    }

    public int getDatasetIndex() {
        return datasetIndex_;
    }
    
    
	/**
	 * Get the delegated object for the serialization. This must be an DataBinding object
	 */
	public Object getXMLDelegate() {
		// Entries are written in array order, so a round trip through the XML constructor keeps
		// the axis order.
		XMLDataIndex xmlDataIndex = new XMLDataIndex();
		
		// A null list makes this throw; the array-based constructor does not reject null.
		for (int i = 0; i < dataContainerIndexList_.length; i++) {
			XMLDataContainerIndex anIndex = new XMLDataContainerIndex();
			anIndex.m_a_x = dataContainerIndexList_[i].getX();
			anIndex.m_a_y = dataContainerIndexList_[i].getY();
			anIndex.m_a_z = dataContainerIndexList_[i].getZ();
			xmlDataIndex.m_list_dci.add(anIndex);
		}
		xmlDataIndex.m_a_dataContainerUID = dataContainerUID_;
		xmlDataIndex.m_a_datasetIndex = datasetIndex_;
		return xmlDataIndex;
	}    

    /**
     * The index of the dataset on which this Data Container Index is used
     */
    private final int datasetIndex_;

    /**
     * The unique ID of the Data Container associated with this index
     */
    private final String dataContainerUID_;

    /**
     * The index in the various <code>AnalysisAxis</code>.
     * The first element corresponds to the index in <code>AnalysisAxis[0]</code>, the second
     * element to the index in <code>AnalysisAxis[1]</code>, and so on.
     */
    private final DataContainerIndex[] dataContainerIndexList_;
}
