package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.Data;

import java.util.Properties;

/**
 * Implementation of {@link IDimensionLabelsIterator} for label dimension data.
 * <p>
 */
public class DimensionLabelsSimpleIterator extends DimensionLabelsBaseIterator
{

    private boolean hasDimFilter_;
    // The simple object array 
    private Object oArray_[];
    // The properties coming from the current simple (Data)
    private Properties properties_[];
    // The current (Data)
    private Data data_;
    // Defualt Data Type for all dimension members.
    private DataType defaultDataType_;


	/**
	 *  Instantiates a new iterator from a simple (Data).
	 *  @param aData the given simple data.
	 *  @param membersDefaultDataType The Default Data Type for all dimension members.
	 *  @param iAxisIndex The axis index containing the dimension.
	 *  @param iDimIndex The dimension index containing the members.
	 */
	public DimensionLabelsSimpleIterator(Data aData, DataType membersDefaultDataType, int iAxisIndex, int iDimIndex)
	{
	    this(aData, membersDefaultDataType, iAxisIndex, iDimIndex, false );
	}
    
    /**
     *  Instantiates a new iterator from a simple (Data).
     *  @param aData the given simple data.
     *  @param membersDefaultDataType The Default Data Type for all dimension members.
     *  @param iAxisIndex The axis index containing the dimension.
     *  @param iDimIndex The dimension index containing the members.
     *  @param hasDimFilter true if a dimension filter is applied.
     */
    public DimensionLabelsSimpleIterator(Data aData, DataType membersDefaultDataType, int iAxisIndex, int iDimIndex, boolean hasDimFilter)
    {
        this(aData, -1, -1, membersDefaultDataType, iAxisIndex, iDimIndex, hasDimFilter );
    }

	
	
	/**
	 *  Instantiates a new iterator from a simple (Data).
	 *  @param aData the given simple data.
	 *  @param iStartIndex the start index of the simple object array from which new iterator will start.
	 *  @param iRange the range from the first index the object array.
	 *  @param membersDefaultDataType The Default Data Type for all dimension members.
	 *  @param iAxisIndex The axis index containing the dimension.
	 *  @param iDimIndex The dimension index containing the members.
	 */
	public DimensionLabelsSimpleIterator(Data aData, int iStartIndex, int iRange, DataType membersDefaultDataType, int iAxisIndex, int iDimIndex)
	{
	    this(aData, iStartIndex, iRange, membersDefaultDataType, iAxisIndex, iDimIndex, false);
	}

    /**
     *  Instantiates a new iterator from a simple (Data).
     *  @param aData the given simple data.
     *  @param iStartIndex the start index of the simple object array from which new iterator will start.
     *  @param iRange the range from the first index the object array.
     *  @param membersDefaultDataType The Default Data Type for all dimension members.
     *  @param iAxisIndex The axis index containing the dimension.
     *  @param iDimIndex The dimension index containing the members.
     *  @param hasDimFilter true if a dimension filter is applied.
     */
    public DimensionLabelsSimpleIterator(Data aData, int iStartIndex, int iRange, DataType membersDefaultDataType, int iAxisIndex, int iDimIndex, boolean hasDimFilter)
    {
        super();

        if (aData == null)
        {
            throw new VisualizationRuntimeException("VIZ_00017_ERR_CANNOT_INSTANTIATE_I");           
        }
        axisIndex_ = iAxisIndex;
        dimensionIndex_ = iDimIndex;
        this.defaultDataType_ = membersDefaultDataType;
        this.data_ = aData;
        // The casts require the Data to hold an Object array and, when properties are present, a
        // Properties array; other shapes throw ClassCastException.
        this.oArray_ = (Object[]) aData.getValues();
        this.properties_ = (Properties[]) aData.getProperties();
        hasDimFilter_ = hasDimFilter; 
        // The full length is passed as the last valid index, so an empty array gives -1 and
        // hasNext is false at once.
        this.setLimits(iStartIndex, iRange, oArray_.length-1);
        reset();
        // Set after reset because the frame limits are only known after setLimits.
        this.lastIndex_ = upperIndexLimit_;
    }


	/**
	 * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#next()
	 */
	public IMember next()
	{
		if (!hasNext() )
		{
            throw new VisualizationRuntimeException("VIZ_00018_ERR_CANNOT_MOVE_NEXT_LAB");
		}

		// create Member from current dimension member
		SimpleMemberImpl aMember = new SimpleMemberImpl(oArray_[currentIndex_], this.defaultDataType_, (this.properties_ != null) ? this.properties_[currentIndex_] : null, this);
		aMember.setStartIndex(currentIndex_);
		
        currentIndex_++;

        // Runs of equal adjacent values become one member only when there is a child level or a
        // dimension filter. Otherwise every entry is its own member.
        if ((childIterator_ != null) || hasDimFilter_)
        {
            // while the current dim members equals previous, skip to next dim members
            while (hasNext() && oArray_[currentIndex_].equals(aMember.getValue()))
            {
                currentIndex_++;
            }
        }
        // compute how many indexes mapped to that member
        if (hasNext()) 
            aMember.setIndexRange(currentIndex_ - aMember.getStartIndex());
        else
            aMember.setIndexRange(upperIndexLimit_ + 1 - aMember.getStartIndex());
                
        currentMember_ = aMember;
        return aMember;
    }

	/** 
	 * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#createFramedIterator(int, int)
	 */
	public IDimensionLabelsIterator createFramedIterator(int iStartIndex, int iRange)
	{
		DimensionLabelsSimpleIterator newIter = new DimensionLabelsSimpleIterator(this.data_, iStartIndex, iRange, this.defaultDataType_, axisIndex_, dimensionIndex_, hasDimFilter_ );
		if (childIterator_ != null)
		{
			// The child is attached before the parent, because attaching a child trims lastIndex_
			// for this frame.
			newIter.setChildDimensionLabels(childIterator_);
		}
		newIter.setParentDimensionLabelsIterator(parentIterator_);
		
		return newIter;
	}

	/**
	 * @param iterator IDimensionLabelsIterator
	 */
	public void setChildDimensionLabels(DimensionLabelsBaseIterator iterator) 
	{
		childIterator_ = iterator;
		if (iterator != null && lastIndex_ >= 0) 
		{
			// reset last index to last occurence of current member
			Object lastValue = oArray_[lastIndex_];
			while (((lastIndex_ - lowerIndexLimit_) > 1) && lastValue.equals(oArray_[lastIndex_ - 1])) 
			{
				lastIndex_--;
			}
		}
	}
}
