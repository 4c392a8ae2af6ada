package com.torvevia.visualization.dataexchange.data;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIteratorFactory;
import com.torvevia.visualization.dataexchange.data.generated.XMLAnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLDimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLGroupingDimensionAdapter;
import com.torvevia.visualization.dataexchange.data.graph.IAxisTree;
import com.torvevia.visualization.dataexchange.data.graph.impl.AxisTreeBuilder;
import com.torvevia.visualization.dataexchange.data.graph.impl.DimDataBuilder;
import com.torvevia.visualization.dataexchange.data.impl.DimensionLabelsIteratorDefaultFactory;

import java.util.Iterator;

/**
 * Holds the dimension labels and grouping dimensions of one dataset axis, converts to and from its
 * XML delegate, and builds the chain of label iterators used to walk the axis, outermost dimension
 * first.
 */
public class AnalysisAxisAdapter implements IXMLDelegator {
	/** Logger for this class */
	private static final ILogger LOGGER = LoggerManager
			.getLogger(AnalysisAxisAdapter.class.getName());

	private DimensionLabelsAdapter[] labels_;
	private GroupingDimensionAdapter[] groupingAdapters_;
	private IDimensionLabelsIteratorFactory dimensionLabelsIteratorFactory_;
	/**
	 * Set to true only by setIteratorFactory and never cleared, so passing null there still marks
	 * the axis as custom.
	 */
	private boolean isCustomIteratorImpl_;

	// AxisTree
	private transient IAxisTree axisTree_;

	/**
	 * Keeps the caller's arrays, not copies; later changes to them are seen here.
	 */
	public AnalysisAxisAdapter(DimensionLabelsAdapter[] labels, GroupingDimensionAdapter[] groupingAdapters) {
		labels_ = labels;
		groupingAdapters_ = groupingAdapters;
	}
	
	/**
	 * Arrays are sized from the XML list sizes and filled in list order, so index i matches the
	 * i-th XML entry.
	 */
	public AnalysisAxisAdapter( XMLAnalysisAxisAdapter adapter, SerializationHelper sh ) {
		// process dimension labels
		labels_ = new DimensionLabelsAdapter[adapter.m_list_dimensionLabelsList.size()];
		
		groupingAdapters_ = new GroupingDimensionAdapter[adapter.m_list_groupingDimensionList.size()];
		
		
		Iterator iter = adapter.m_list_dimensionLabelsList.iterator();
		int i = 0;
		while(iter.hasNext()) {
			// Each element is cast; a list entry of another type throws ClassCastException.
			DimensionLabelsAdapter labelsAdapter = new DimensionLabelsAdapter((XMLDimensionLabelsAdapter)iter.next(), sh);
			labels_[i++] = labelsAdapter;
		}
		
		// process groupingAdapaptors
		iter = adapter.m_list_groupingDimensionList.iterator();
		// The counter is reset because the same index variable is reused for the second array.
		i = 0;
		while(iter.hasNext()) {
			GroupingDimensionAdapter groupingAdapter = new GroupingDimensionAdapter((XMLGroupingDimensionAdapter)iter.next(), sh);
			groupingAdapters_[i++] = groupingAdapter;
		}
	}

	
	
	public DimensionLabelsAdapter[] getDimensionLabelsList() {
		return labels_;
	}
	
	
	/**
	 * Get the reference on the groupingDimensionnAdapter List
	 */
	public GroupingDimensionAdapter[] getGroupingDimensionList() {
		return groupingAdapters_;
	}

	/**
	 * Define the IDimensionalLabelIterator implementation used to get the labels
	 * @param iteratorFactory
	 */
	public void setIteratorFactory(IDimensionLabelsIteratorFactory iteratorFactory) {
		dimensionLabelsIteratorFactory_ = iteratorFactory;
		// The flag makes isFilled report -1 and makes the consistency and padding checks skip or
		// refuse this axis.
		isCustomIteratorImpl_ = true;
	}
	
	/**
	 * Ask weather the DimensionLabelsIterator implementation is custom or default
	 * @return true if a custom implementation of the DimensionLabelsIterator is used
	 * @see setIteratorFactory
	 */
	public boolean isCustomIteratorImpl() {
		return isCustomIteratorImpl_;
	}
	
	/**
	 * Get the dimensionLabelsIteratorFactory_ already set (can be null)
	 * @return currently set dimensionLabelsIteratorFactory_ (can be null)
	 */
	public IDimensionLabelsIteratorFactory getIteratorFactory() {
		return dimensionLabelsIteratorFactory_;
	}
	
	
	/**
	 * Ask weather all the dimension labels are set (non null)
	 * @return -1 if all dimension labels are set else return the first index of dimensionLabel that is not set<br>
	 * (if iterator implementation is custom a call to this method returns -1)
	 */
	public int isFilled() {
		// With a custom factory the labels are produced on demand, so empty label data is not a
		// gap.
		if (isCustomIteratorImpl()) {
			return -1;
		}
		
		for (int i = 0 ; i < labels_.length ; i++) {
			// Throws NullPointerException if an array slot itself is null; only missing data in a
			// present slot is reported.
			if (labels_[i].getData() == null) {
				LOGGER.warn("No Data for Dimensions:" + labels_[i].getUid());
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Get the appropriate DimensionLabelsIterator for rank-th Dimension labels<br>
	 * (with root iterator being 0 up to depth Iterator labels_.length-1)
	 * @param dataset associated dataset
	 * @param iAxis the iAxis-th axis of the dataset (0-based)
	 * @param rank the Iterator that will be returned is the rank-th Iterator (0-based)
	 * @param dataRange if a valid range (minMeasure >=0 and maxMeasure >= minMeasure) it is used instead of the whole range
	 * defined by the underlying data.
	 * @return the appropriate DimensionLabelsIterator, or null if rank matches no iterator
	 */
	public IDimensionLabelsIterator getDimensionLabelsIterator(DatasetAdapter dataset, int iAxis, int rank, DataRange dataRange) {
		// -1 for maxDepth and maxLevel means no depth limit and no level filter.
		return getDimensionLabelsIterator(dataset, iAxis, rank, dataRange, -1, -1);
	}
	
	/** Returns getDimensionLabelsIterator(dataset, iAxis, rank, dataRange, maxDepth, -1); */
	public IDimensionLabelsIterator getDimensionLabelsIterator(DatasetAdapter dataset, int iAxis, int rank, DataRange dataRange, int maxDepth) {
		return getDimensionLabelsIterator(dataset, iAxis, rank, dataRange, maxDepth, -1);
	}
	
	/**
	 * Get the appropriate DimensionLabelsIterator for rank-th Dimension labels<br>
	 * (with root iterator being 0 up to depth Iterator labels_.length-1)
	 * @param dataset associated dataset
	 * @param iAxis the iAxis-th axis of the dataset (0-based)
	 * @param rank the Iterator that will be returned is the rank-th Iterator (0-based)
	 * @param dataRange if a valid range (minMeasure >=0 and maxMeasure >= minMeasure) it is used instead of the whole range
	 * defined by the underlying data.
	 * @param maxDepth maxDepth of the dimension labels iterator. All dimensions labels iterator under maxDepth are filtered to only
	 * one top member. Fot example, with 3 levels and a maxDepth of 1 the labels layout for the iteration will be:<br>
	 * level 0: All<br>
	 * level 1: product 0<br>
	 * level 2: product 0 are iterate<br>
	 * it works the same for a 2 levels layout with a level 1 maxDepth: product 0 will be iterated.
	 * @param maxLevel max level to be iterated for the maxDepth dimension. Applies only to the maxDepth dimension when it is
	 * the last iterated one
	 * @return the appropriate DimensionLabelsIterator, or null if rank matches no iterator
	 */
	public IDimensionLabelsIterator getDimensionLabelsIterator(DatasetAdapter dataset, int iAxis, int rank, DataRange dataRange, int maxDepth, int maxLevel) {
		IDimensionLabelsIterator ret = null;
		IDimensionLabelsIteratorFactory factory = dimensionLabelsIteratorFactory_;
		if (factory == null) {
			// A fresh default factory is made on each call when none was set.
			factory = new DimensionLabelsIteratorDefaultFactory();
		}
		
		IDimensionLabelsIterator rootDimensionLabelsIterator;
		int depth = 0;
		// no dimension filter if only one dimension 
		boolean dimensionFilter = (maxDepth == depth) && (labels_.length > 1);
		// level filter only if the root is the last iterated dimension
		int level = (maxDepth == depth && labels_.length > 0) ? maxLevel : -1;
		// The root iterator is always built, even when labels_ is empty, so a rank of 0 never
		// returns null.
		rootDimensionLabelsIterator = factory.newInstance(dataset, iAxis, depth, dataRange, level, dimensionFilter);
		rootDimensionLabelsIterator.setParentDimensionLabelsIterator(null);
		
		IDimensionLabelsIterator previousIter = rootDimensionLabelsIterator;
		if (rank == depth) {
			ret = rootDimensionLabelsIterator;
		}
		
		// For example, 3 label arrays and maxDepth 1 give min(2, 3) = 2 iterators, depths 0 and 1.
		int nbOfIterator = labels_.length;
		if (maxDepth >= 0) {
			nbOfIterator = Math.min(maxDepth + 1, nbOfIterator);
		}
		
		for(depth = 1; depth < nbOfIterator; depth ++) {
			// The deepest dimension is never dimension-filtered, since nothing lies below it.
			dimensionFilter = (maxDepth == depth) && (depth < labels_.length - 1);
			// we filter only one level at a time
			level = (maxDepth == depth && depth == nbOfIterator - 1) ? maxLevel : -1;
			IDimensionLabelsIterator dimLabelsIterator = factory.newInstance(dataset, iAxis, depth, dataRange, level, dimensionFilter);
			// Each iterator links to the one above it, so the chain runs from the root down to the
			// rank asked for.
			dimLabelsIterator.setParentDimensionLabelsIterator(previousIter);
			previousIter = dimLabelsIterator;
			
			if (rank == depth) {
				ret = dimLabelsIterator;
			}
		}
		// Null when rank is negative or not below the number of iterators built.
		return ret;
	}
	
	/**
	 * Set the axis tree and push the data builder inside the dimension labels 
	 * @param axisTree
	 * @param dataBuilder
	 */
	public void setAxisTree(IAxisTree axisTree, DimDataBuilder dataBuilder) {
		// A tree set here takes the place of the one getAxisTree would otherwise build.
		axisTree_ = axisTree;
		
		// propagate data builder down to dimension labels
		for (int i = 0 ; i < labels_.length ; i++) {
			labels_[i].setTreeToDataBuilder(dataBuilder);
		}
	}
	
	/**
	 * Get the axis tree Object, building it from this axis if none was set
	 * @return the axisTree previously set or built
	 */
	public IAxisTree getAxisTree() {
		if (axisTree_ == null) {
			// Built lazily on first use; the field is transient, so after Java serialization it is
			// rebuilt from this axis.
			AxisTreeBuilder axisTreeBuilder = new AxisTreeBuilder(this);
			axisTree_ = axisTreeBuilder.getAxisTree();
			
		}
		
		return axisTree_;
	}

	public Object getXMLDelegate() {
		XMLAnalysisAxisAdapter xmlAxis = new XMLAnalysisAxisAdapter();
		// Writes labels and grouping dimensions in array order, mirroring the XML constructor's
		// reading order.
		for (int i=0; i< labels_.length; ++i) {
			xmlAxis.m_list_dimensionLabelsList.add((XMLDimensionLabelsAdapter)labels_[i].getXMLDelegate());
		}
		for (int i=0; i< groupingAdapters_.length; ++i){
			xmlAxis.m_list_groupingDimensionList.add((XMLGroupingDimensionAdapter)groupingAdapters_[i].getXMLDelegate());
		}
		return xmlAxis;
	}

}
