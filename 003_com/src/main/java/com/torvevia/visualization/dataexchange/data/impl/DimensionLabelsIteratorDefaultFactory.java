/*
 * Picks a label iterator for one dimension of one axis, based on the runtime type of that
 * dimension's Data. The three public overloads fill in defaults and all end in the six-argument
 * version. That version sends a null or full range to the private unframed builder. Any other
 * range is turned from inclusive lower and upper bounds into a start index and a count. Tree data
 * gets the maximum level, while other data gets the dimension-filter flag and its own type as the
 * default member type.
 */
package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIteratorFactory;
import com.torvevia.visualization.dataexchange.data.Data;
import com.torvevia.visualization.dataexchange.data.DataRange;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;

/**
 * Default Factory to have {@link IDimensionLabelsIterator} implementation.
 * <p>
 */
public class DimensionLabelsIteratorDefaultFactory implements IDimensionLabelsIteratorFactory 
{

 	/**
 	 * Used only for debug traces, each guarded by isDebugEnabled so the message strings are built
 	 * only when debug output is on.
 	 */
 	private static final ILogger LOGGER = LoggerManager.getLogger(DimensionLabelsIteratorDefaultFactory.class);
    
	/**
	 * Build a new DimensionLabelsIteratorDefaultFactory instance
	 */
	public DimensionLabelsIteratorDefaultFactory() 
	{
		super();
	}

	/**
	 * Returns a new instance of a {@link IDimensionLabelsIterator}.
	 * No range is applied.
	 * @param axisIndex
	 * @param dimIndex
	 * @param maxLevel -1 when no maxLevel is applied
	 * @param hasDimFilter boolean indicated if a dimensionFilter is applied. 
	 * @return an IDimensionLabelsIterator
	 */
	private IDimensionLabelsIterator newInstance(DatasetAdapter dataset, int axisIndex, int dimIndex, int maxLevel, boolean hasDimFilter) 
	{
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("DLIterator.newInstance, axis="+axisIndex+" dim="+dimIndex);
        }
		// lookup data
		Data data = dataset.getAxisList()[axisIndex].getDimensionLabelsList()[dimIndex].getData();
		// TreeNodeArray data ignores hasDimFilter and other data ignores maxLevel, so each flag
		// only matters for its own iterator kind.
		if (data instanceof TreeNodeArray){
			return new DimensionLabelsTreeIterator((TreeNodeArray)data, axisIndex, dimIndex,maxLevel);		
		}
		else{
			return new DimensionLabelsSimpleIterator( data, data.getType(), axisIndex, dimIndex, hasDimFilter );
		}
	}
	/**
	 * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIteratorFactory#newInstance(com.torvevia.visualization.dataexchange.data.DatasetAdapter, int, int, DataRange)
	 */
	public IDimensionLabelsIterator newInstance(DatasetAdapter dataset,	int axisIndex, int dimIndex, DataRange range) 
	{
		// A maxLevel of -1 means no level limit; the tree iterator turns it into
		// Integer.MAX_VALUE.
		return newInstance(dataset,axisIndex, dimIndex, range, -1); 
	}
	/**
	 * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIteratorFactory#newInstance(com.torvevia.visualization.dataexchange.data.DatasetAdapter, int, int, DataRange, int)
	 */
	public IDimensionLabelsIterator newInstance(DatasetAdapter dataset, int axisIndex, int dimIndex, DataRange range, int maxLevel) 
	{
		// Defaults to no dimension filter, so simple iterators without children do not merge equal
		// neighbouring labels.
		return newInstance (dataset, axisIndex, dimIndex, range, maxLevel, false);
	}
	
	/**
	 * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIteratorFactory#newInstance(com.torvevia.visualization.dataexchange.data.DatasetAdapter, int, int, DataRange, int, boolean)
	 */
	public IDimensionLabelsIterator newInstance(DatasetAdapter dataset, int axisIndex, int dimIndex, DataRange range, int maxLevel, boolean hasDimFilter) 
	{
		// Both null and FULL_RANGE mean the whole label array, with no framing.
		if (range == null || range.equals(DataRange.FULL_RANGE))
		{
			return newInstance(dataset, axisIndex, dimIndex, maxLevel, hasDimFilter);
		}
		else 
		{
			Data data = dataset.getAxisList()[axisIndex].getDimensionLabelsList()[dimIndex].getData();
	        if (LOGGER.isDebugEnabled())
	        {
	            LOGGER.debug("DLIterator.newInstance, axis="+axisIndex+" dim="+dimIndex+" "+range.toString());
	        }
			if (data instanceof TreeNodeArray){
				// DataRange bounds are inclusive, so the count is upper - lower + 1; for lower 2
				// and upper 5 this passes start 2 and range 4, which setLimits turns back into
				// indexes 2 to 5.
				return new DimensionLabelsTreeIterator((TreeNodeArray)data, range.getLower(), (range.getUpper() - range.getLower() +1), axisIndex, dimIndex, maxLevel);
			} else{
				return new DimensionLabelsSimpleIterator( data, range.getLower(),
                        (range.getUpper() - range.getLower() +1), data.getType(), axisIndex, dimIndex, hasDimFilter );
			}
		}
	}
}
