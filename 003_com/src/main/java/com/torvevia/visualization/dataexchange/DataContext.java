package com.torvevia.visualization.dataexchange;

import com.torvevia.visualization.common.internal.HashCodeHelper;

import java.util.Arrays;

/**
 * A data filter is a set of measure and dimension values that identifies a set
 * of data in a Data set.
 */
public class DataContext
{

	/**
	 * will be null if filter is raw data (== all)
	 */
	private final MeasureValuesContext[] measureValuesContexts_;
	
	/**
	 * will be null if filter is raw data (== all)
	 */
	private final DimensionLabelsContext[] dimensionLabelsContexts_;

	/**
	 * may be null if not set
	 */
	private final int[] axisIndexes_;

	/**
	 * @param mvf
	 *            (Optional) Array of MeasureValues filters. At least one
	 *            DLFilter or one MVFilter must be specified.
	 * @param dlf
	 *            (Optional) Array of DimensionLabels fillters. At least one
	 *            DLFilter or one MVFilter must be specified.
	 * @param aIdx
	 *            (Optional) Array of axis index. This parameter allows to
	 *            identify (in case of a cube with more than two axis) the axis
	 *            from which the Data are coming. It must be a ordered array, so
	 *            the first axis in aIdx (i.e. index 0) is the axis used to
	 *            fetch the Data corresponding to dlf[0].
	 */
	public DataContext(MeasureValuesContext[] mvf, DimensionLabelsContext[] dlf, int[] aIdx)
	{
		// The arrays are stored as given, not copied, so a caller that later changes an element
		// changes this context and its hash code.
		measureValuesContexts_ = mvf;
		dimensionLabelsContexts_ = dlf;
		axisIndexes_ = aIdx;
	}
	
	/**
	 * Builds a context without axis indexes.
	 * @param mvf
	 * @param dlf
	 */
	public DataContext(MeasureValuesContext[] mvf, DimensionLabelsContext[] dlf) {
		this(mvf, dlf, null);
	}
	
	/**
	 * @return MeasureValuesFilters
	 */
	public MeasureValuesContext[] getMeasureValuesContexts()
	{
		return measureValuesContexts_;
	}

	/**
	 * @return DimensionLabelsFilters
	 */
	public DimensionLabelsContext[] getDimensionLabelsContexts()
	{
		return dimensionLabelsContexts_;
	}

	/**
	 * @return axisIndexes
	 */
	public int[] getAxisIndexes()
	{
		return axisIndexes_;
	}

	/**
	 * Overridden equals method
	 */
	public boolean equals(Object oThat)
	{
		if (this == oThat)
			return true;
		
		if (!(oThat instanceof DataContext))
		{
			return false;
		}
		DataContext that = (DataContext) oThat;
		
		// Arrays are compared element by element, so two contexts built from distinct but equal
		// arrays are equal; a null array equals only another null array, never an empty one.
		if(measureValuesContexts_ != null) {
			if(that.measureValuesContexts_ == null)
				return false;
			if(measureValuesContexts_.length != that.measureValuesContexts_.length)
				return false;
			
			for(int i = 0; i < measureValuesContexts_.length; i++) {
				// A null element in this array throws NullPointerException here, while a null
				// element in the other array just yields false.
				if(!measureValuesContexts_[i].equals(that.measureValuesContexts_[i]))
					return false;
			}
			
		}
		else if(that.measureValuesContexts_ != null)
			return false;
		
		if(dimensionLabelsContexts_ != null) {
			if(that.dimensionLabelsContexts_ == null)
				return false;
			if(dimensionLabelsContexts_.length != that.dimensionLabelsContexts_.length)
				return false;
			
			for(int i = 0; i < dimensionLabelsContexts_.length; i++) {
				if(!dimensionLabelsContexts_[i].equals(that.dimensionLabelsContexts_[i]))
					return false;
			}
		}
		else if(that.dimensionLabelsContexts_ != null)
			return false;	
		
		if(axisIndexes_ != null) {
			if(that.axisIndexes_ == null)
				return false;
			if(axisIndexes_.length != that.axisIndexes_.length)
				return false;
			
			for(int i = 0; i < axisIndexes_.length; i++) {
				if(axisIndexes_[i] != that.axisIndexes_[i])
					return false;
			}
		}
		else if(that.axisIndexes_ != null)
			return false;		
		
		return true;
	}	

	/**
	 * Overridden hashCode method
	 */
	public int hashCode() {
    	// Every field compared in equals feeds the hash, so equal contexts hash alike as long as
    	// HashCodeHelper hashes arrays by content.
    	int result = 23;
    	result = HashCodeHelper.hash(result, measureValuesContexts_);
    	result = HashCodeHelper.hash(result, dimensionLabelsContexts_);
    	result = HashCodeHelper.hash(result, axisIndexes_);
		return result;
    }
	
	/**
	 * Overridden toString method
	 */
	public String toString() {
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("DataFilters[");
		
		// The dimension filters print before the measure filters, the reverse of the constructor's
		// argument order.
		if(dimensionLabelsContexts_ == null)
			buffer.append("DLFilters_ = ").append("null");
		else
			buffer.append("DLFilters_ = ").append(Arrays.asList(dimensionLabelsContexts_).toString());
		
		if(measureValuesContexts_ == null)
			buffer.append(" MVFilters_ = ").append("null");
		else
			buffer.append(" MVFilters_ = ").append(Arrays.asList(measureValuesContexts_).toString());
		
		buffer.append(" aIdx_ = ");
		if(axisIndexes_ == null)
			buffer.append("null");
		else {
			buffer.append("(");
			// Axis indexes print comma separated in parentheses, for example {0, 2} gives "(0,2)".
			for(int i = 0; i < axisIndexes_.length; i++) {
				if(i > 0)
					buffer.append(",");
				buffer.append(axisIndexes_[i]);
			}
			buffer.append(")");			
		}
		
		buffer.append("]");
		
		return buffer.toString();
	}	
	
    /**
     * get the XID as a combination of the XIDs of MV and DL contexts.
     * the MV contexts XID is simply a combination of the value and the measure values' XID
     * @return the XID
     */
	public int getXID() {
				// Unlike hashCode, this uses only each measure context's value and MeasureValues,
				// so contexts differing only in max value, range or calculations get the same XID;
				// axis indexes are left out too.
				int result = 23;
		    	result = HashCodeHelper.hash(result, getDimensionLabelsContexts());
		    	MeasureValuesContext[] mvc = getMeasureValuesContexts();
		    	// A null measure array adds nothing, so it yields the same XID as an empty one.
		    	if (mvc != null) {
			    	for(int j = 0; j < mvc.length; j++) {
			    		// A null element in the measure array throws NullPointerException here.
			    		result = HashCodeHelper.hash(result, mvc[j].getValue());
			    		result = HashCodeHelper.hash(result, mvc[j].getMeasureValues());
			    	}
		    	}
				return result;
	}
}
