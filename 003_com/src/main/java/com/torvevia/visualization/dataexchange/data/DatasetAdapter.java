package com.torvevia.visualization.dataexchange.data;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.dataexchange.data.generated.XMLAnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLDatasetAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLMeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLSubDatasetAdapter;

import java.util.Iterator;

/**
 * Holds the axes, measure groups and sub-datasets of one dataset and converts them to and from
 * their XML form.
 */
public class DatasetAdapter implements IXMLDelegator {
    
    private static final ILogger LOGGER = LoggerManager.getLogger(DatasetAdapter.class.getName());
    
	public DatasetAdapter(){
        // Empty arrays rather than null so the getters, getCardinality and getXMLDelegate work on
        // a new instance.
        axes_ = new AnalysisAxisAdapter[0];
        valueGroups_ = new MeasureValuesGroupAdapter[0];
        subDatasets_= new DatasetAdapter[0];
	}
	
    /**
     * The arrays are stored as given, not copied, and null is not rejected.
     */
    public DatasetAdapter(AnalysisAxisAdapter[] axes, MeasureValuesGroupAdapter[] valueGroups, DatasetAdapter[] subDatasets) {
        axes_ = axes;
        valueGroups_ = valueGroups;
        subDatasets_ = subDatasets;
    }
    
    /**
     * Construct the serializable object from the XML data binded object 
     * @param xmlDataset the XML object to convert
     * @param sh the Version Helper containing the serialized version
     */
    public DatasetAdapter(XMLDatasetAdapter xmlDataset, SerializationHelper sh) {
        // Sets the empty arrays and isFlat_ false before the lists from the XML replace them.
        this();
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("Deserializing DatasetAdapter (current version:"+sh.getCurrentVersion() +") from stream (serialized version:"+ sh.getSerializedVersion() + ")");
        }
        Iterator iter = null;
        int i = 0;
        
        // the subdataset of this dataset
        iter = xmlDataset.m_list_subDatasetListAdapter.iterator();
        // Sized as SubDatasetAdapter[], so storing any other DatasetAdapter into this array later
        // throws ArrayStoreException.
        subDatasets_ = new SubDatasetAdapter[xmlDataset.m_list_subDatasetListAdapter.size()];
        i = 0;
        while (iter.hasNext()) {
            SubDatasetAdapter sds = new SubDatasetAdapter((XMLSubDatasetAdapter) iter.next(),sh);
            // Each sub-dataset is linked back to this dataset while it is still being built; the
            // axes and groups are not read yet at this point.
            sds.setDependentDataset(this);
            subDatasets_[i++] = sds;
        }

        // the axis
        iter = xmlDataset.m_list_analysisAxisListAdapter.iterator();
        // Axis order follows the XML list, which is what the axis index in getLabelsIterator
        // points into.
        axes_ = new AnalysisAxisAdapter[xmlDataset.m_list_analysisAxisListAdapter.size()];
        i = 0;
        while (iter.hasNext()) {
            AnalysisAxisAdapter ax = new AnalysisAxisAdapter((XMLAnalysisAxisAdapter) iter.next(),sh);
            axes_[i++] = ax;
        }

        // the measure group
        iter = xmlDataset.m_list_measureValuesGroupListAdapter.iterator();
        valueGroups_ = new MeasureValuesGroupAdapter[xmlDataset.m_list_measureValuesGroupListAdapter.size()];
        i = 0;
        while (iter.hasNext()) {
            MeasureValuesGroupAdapter mvg = new MeasureValuesGroupAdapter((XMLMeasureValuesGroupAdapter) iter.next(),sh);
            valueGroups_[i++] = mvg;
        }
        
        
    }    
    
    public AnalysisAxisAdapter[] getAxisList() {
        return axes_;
    }
    
    public MeasureValuesGroupAdapter[] getValueGroupList() {
        return valueGroups_;
    }

    public DatasetAdapter[] getSubDatasets() {
        return subDatasets_;
    }
    
    /**
     * The count of axes only; sub-datasets and measure groups do not count.
     */
    public int getCardinality(){
      return axes_.length;
    }
    
    public void setAxisList(AnalysisAxisAdapter[] axes){
        axes_ = axes;
    }
    
    public void setSubDatasets(DatasetAdapter[] subDatasets){
        subDatasets_ = subDatasets;
    }
    
    public void setValueGroups(MeasureValuesGroupAdapter[] valueGroups){
        valueGroups_ = valueGroups;
    }
    
	/**
	 * Get the delegated object for the serialization. This must be an DataBinding object
	 */
	public Object getXMLDelegate() {
		XMLDatasetAdapter xmlDataset = new XMLDatasetAdapter();
		// Sub-datasets come first, then axes, then groups, the same order the XML constructor
		// reads them.
		for (int i = 0; i < subDatasets_.length; i++) {
			xmlDataset.m_list_subDatasetListAdapter.add(subDatasets_[i].getXMLDelegate());
		}
		for (int i = 0; i < axes_.length; i++) {
			xmlDataset.m_list_analysisAxisListAdapter.add(axes_[i].getXMLDelegate());
		}
		for (int i = 0; i < valueGroups_.length; i++) {
			xmlDataset.m_list_measureValuesGroupListAdapter.add(valueGroups_[i].getXMLDelegate());
		}		
		return xmlDataset;
	}   
    
    /**
     * Get a DimensionLabelsIterator on all the labels in this dataset.
     * @param axis the axis
     * @param dimensionLabelsIndex the dimension labels. Zero-based.
     * @param dataRange the range of this DimensionLabels object to iterate on.
     * @param maxDepth the maximum depth
     * @return a new <code>IDimensionLabelsIterator</code>
     */
    public IDimensionLabelsIterator getLabelsIterator(int axis, int dimensionLabelsIndex, DataRange dataRange, int maxDepth) {
        return getLabelsIterator(axis, dimensionLabelsIndex, dataRange,maxDepth,ALL_LABELS_MODE);
    }
    
    
    /**
     * Get a DimensionLabelsIterator on all the labels in this dataset.
     * @param axis the axis
     * @param dimensionLabelsIndex the dimension labels. Zero-based.
     * @param dataRange the range of this DimensionLabels object to iterate on.
     * @param maxDepth the maximum depth
     * @param maxLevels the maximum count of total levels of the dimension labels (-1 if all labels)
     * @return a new <code>IDimensionLabelsIterator</code>
     */
    public IDimensionLabelsIterator getLabelsIterator(int axis, int dimensionLabelsIndex, DataRange dataRange, int maxDepth, int maxLevels) {
        // No range checks: an axis index outside the array throws ArrayIndexOutOfBoundsException.
        return axes_[axis].getDimensionLabelsIterator(this,axis,dimensionLabelsIndex,dataRange,maxDepth,maxLevels);
    }
    
    /**
     * Get a DimensionLabelsIterator on all the labels in this dataset.
     * @param axis the axis
     * @param dimensionLabelsIndex the dimension labels. Zero-based.
     * @param dataRange the range of this DimensionLabels object to iterate on.
     * @return a new <code>IDimensionLabelsIterator</code>
     */
    public IDimensionLabelsIterator getLabelsIterator(int axis, int dimensionLabelsIndex, DataRange dataRange) {
        // Passes ALL_LABELS_MODE as maxDepth, so the five-argument overload gets no depth and no
        // level limit.
        return getLabelsIterator(axis, dimensionLabelsIndex, dataRange,ALL_LABELS_MODE);
    }
    
    
    /**
     * Get a DimensionLabelsIterator with no data range.
     * @param axis the axis
     * @param dimensionLabelsIndex the dimension labels. Zero-based.
     * @return a new <code>IDimensionLabelsIterator</code>
     */
    public IDimensionLabelsIterator getLabelsIterator(int axis, int dimensionLabelsIndex) {
        // The cast picks the three-argument overload; null stands for no data range.
        return getLabelsIterator(axis, dimensionLabelsIndex, (DataRange) null);
    }

    /**
     * Get the value grid for a certain set of measures
     * @param measureGroupIndex set of measures Zero-based.
     * @param measureValuesIndex measure index Zero-based.
     * @return the <code>IValuesGrid</code> of the measure values
     */
    public IValuesGrid getValuesGrid(int measureGroupIndex, int measureValuesIndex) {
        // Both indexes are zero-based and unchecked, so bad values throw
        // ArrayIndexOutOfBoundsException.
        return valueGroups_[measureGroupIndex].getMeasureValuesList()[measureValuesIndex].getGridCallback();
    }
    
    public boolean isFlat(){
        return isFlat_;
    }
    
    public void setFlat(boolean bValue){
        isFlat_=bValue;
    }

    private AnalysisAxisAdapter[] axes_;

    private MeasureValuesGroupAdapter[] valueGroups_;

    private DatasetAdapter[] subDatasets_;

    /**
     * Not read from or written to XML, so it is false after any round trip.
     */
    private boolean isFlat_;
    
    /**
     * Used as both the maxDepth and the maxLevels value for no limit.
     */
    public static final int ALL_LABELS_MODE = -1;

}
