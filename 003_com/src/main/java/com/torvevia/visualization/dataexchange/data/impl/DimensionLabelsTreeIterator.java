package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;

/**
 * Implementation of {@link IDimensionLabelsIterator} for labels dimension data coming from a TreeNode array.
 * <p>
 */
public class DimensionLabelsTreeIterator extends DimensionLabelsBaseIterator
{
    private static final ILogger LOGGER = LoggerManager.getLogger(DimensionLabelsTreeIterator.class);
    // The TreeNode array 
    private TreeNode[] treeNodes_;
    // The current (Data)
    private TreeNodeArray data_;

    // Max level index allowed 
    private int maxLevel_ = -1;

	/**
	 * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#hasNext()
	 */
	public boolean hasNext()
	{
	    // keep the currentIndex untouched while walking
        int localIndex = currentIndex_;
        // Steps over nodes deeper than maxLevel_ without moving currentIndex_, so it is safe to
        // call repeatedly.
        while (localIndex <= lastIndex_  && treeNodes_[localIndex].getLevel() > maxLevel_ )
        {
        	localIndex++;
        }
        return (localIndex <= lastIndex_);
	}

	/**
	 *  Instantiates a new iterator from a TreeNode array
	 *  @param data the given TreeNode array
	 *  @param iAxisIndex The axis index containing the dimension
	 *  @param iDimIndex the dimension index containing the members
	 */
	public DimensionLabelsTreeIterator(TreeNodeArray data, int iAxisIndex, int iDimIndex)
	{
	    this(data, -1, -1, iAxisIndex, iDimIndex,-1);
	}
	
	/**
	 *  Instantiates a new iterator from a TreeNode array
	 *  @param data the given TreeNode array
	 *  @param iAxisIndex The axis index containing the dimension
	 *  @param iDimIndex the dimension index containing the members
	 *  @param maxLevelIncluded the deepest level returned, -1 for no limit
	 */
	public DimensionLabelsTreeIterator(TreeNodeArray data, int iAxisIndex, int iDimIndex, int maxLevelIncluded)
	{
	    this(data, -1, -1, iAxisIndex, iDimIndex, maxLevelIncluded);
	}
	
	/**
	 *  Instantiates a new iterator from a TreeNode array
	 *  @param data the given TreeNode array
	 *  @param iStartIndex the start index of the TreeNode array from which new iterator will start
	 * @param iRange the range of nodes from the first index
	 * @param iAxisIndex The axis index containing the dimension
	 * @param iDimIndex the dimension index containing the members
	 */
	public DimensionLabelsTreeIterator(TreeNodeArray data, int iStartIndex, int iRange, int iAxisIndex, int iDimIndex){
		this(data, iStartIndex, iRange, iAxisIndex, iDimIndex,-1);
	}
	
   
	/**
	 *  Instantiates a new iterator from a TreeNode array
	 *  @param data the given TreeNode array
	 *  @param iStartIndex the start index of the TreeNode array from which new iterator will start
	 * @param iRange the range of nodes from the first index
	 * @param iAxisIndex The axis index containing the dimension
	 * @param iDimIndex the dimension index containing the members
	 * @param maxLevelIncluded the deepest level returned, -1 for no limit
	 */
	public DimensionLabelsTreeIterator(TreeNodeArray data, int iStartIndex, int iRange, int iAxisIndex, int iDimIndex, int maxLevelIncluded)
	{
		super();
		if (data == null){
			throw new VisualizationRuntimeException("VIZ_00017_ERR_CANNOT_INSTANTIATE_I");			
		}

        this.axisIndex_ = iAxisIndex;
        // -1 becomes Integer.MAX_VALUE, so no level check ever excludes a node.
        this.maxLevel_ = maxLevelIncluded == -1 ? java.lang.Integer.MAX_VALUE : maxLevelIncluded;
        this.dimensionIndex_ = iDimIndex;
        this.data_ = data;
        this.treeNodes_ = (TreeNode[])data.getValues();
        // The last array index is used as the full length, giving -1 for an empty array.
        setLimits(iStartIndex, iRange, treeNodes_.length - 1);
        // put iterator in the start position
        reset();
        this.lastIndex_ = upperIndexLimit_;

        // reset last index to last index of current item.
        while (((lastIndex_ - lowerIndexLimit_) > 1) && treeNodes_[lastIndex_].equals(treeNodes_[lastIndex_ - 1])){
            lastIndex_--;
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Created DimTreeIter : "+this.toString());
        }
	}

	/**
	 * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#next()
	 */
	public IMember next()
	{
		if (!hasNext() ){
            throw new VisualizationRuntimeException("VIZ_00018_ERR_CANNOT_MOVE_NEXT_LAB");
		}

		// create Member from current dimension member
		TreeMemberImpl aMember = new TreeMemberImpl (treeNodes_[currentIndex_],this);
		aMember.setStartIndex(currentIndex_);
		aMember.setValuated(true);
		currentIndex_++;
		// while the current dim members equals previous or is too deep, skip to next dim members
		while (hasNext() && (treeNodes_[currentIndex_].equals(aMember.getTreeNode()) || (treeNodes_[currentIndex_].getLevel() > maxLevel_ ))) {
			currentIndex_++;
		}

		// compute how many indexes mapped to that member
		if (currentIndex_ <= lastIndex_)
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

		// maxLevel_ is already resolved here, so an unlimited iterator passes Integer.MAX_VALUE
		// rather than -1.
		DimensionLabelsTreeIterator newIter = new DimensionLabelsTreeIterator(data_, iStartIndex, iRange, axisIndex_, dimensionIndex_, maxLevel_);
        // Unlike the simple iterator, this assigns the child even when it is null; no trimming
        // happens in this class.
        newIter.setChildDimensionLabels(childIterator_);
        newIter.setParentDimensionLabelsIterator(parentIterator_);
		return newIter;
	}

	/**
	 * @param iterator IDimensionLabelsIterator
	 */
	public void setChildDimensionLabels(DimensionLabelsBaseIterator iterator) {
		childIterator_ = iterator;
	}

  /**
   * @return String
   */
  public String toString()
  {
     StringBuffer buffer = new StringBuffer();

     buffer.append("DimensionLabelsTreeIterator[");
     
     buffer.append(" childIterator_ = ").append( childIterator_ );
     buffer.append(" currentIndex_ = ").append( currentIndex_ );
     buffer.append(" currentMember_ = ").append( currentMember_ );
     buffer.append(" dimensionDefaultDataType_ = ").append( dimensionDefaultDataType_ );
     buffer.append(" dimensionIndex_ = ").append( dimensionIndex_ );
     buffer.append(" maxLevelIndex_ = ").append( maxLevel_ );
     buffer.append(" parentIterator_ = ").append( parentIterator_ );
     buffer.append(" lastIndex_ = ").append( lastIndex_ );
     buffer.append(" lowerIndexLimit_ = ").append( lowerIndexLimit_ );
     buffer.append(" upperIndexLimit_ = ").append( upperIndexLimit_ );
     
     buffer.append("]");
     
     return buffer.toString();
  }

}
