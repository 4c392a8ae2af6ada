package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.common.DataType;

import java.util.ArrayList;

/**
 * Base implementation of {@link IDimensionLabelsIterator}
 * <p>
 */
public abstract class DimensionLabelsBaseIterator implements IDimensionLabelsIterator
{

    /**
     * Build a new DimensionLabelsBaseIterator
     */
    public DimensionLabelsBaseIterator()
    {
        super();
    }
    
    /**
     * The current parent Iterator
     */
    protected DimensionLabelsBaseIterator parentIterator_ = null;
    
    /**
     * The current child Iterator
     */
    protected DimensionLabelsBaseIterator childIterator_ = null;
    
    /**
     * Axis Index
     */
    protected int axisIndex_;

    /**
     * Dimension Index
     */
    protected int dimensionIndex_;

    /**
     * Defualt Data Type for all dimension members.
     */
    protected DataType dimensionDefaultDataType_;
    
    /**
     * The current index in the array.
     */

    protected int currentIndex_ = 0;

    /**
     * maximum possible value for {@link #currentIndex_}.
     */
    protected int lastIndex_ = -1;
    
    /**
     * minimum possible value for {@link #currentIndex_}.
     */
    protected int lowerIndexLimit_ = 0;
    
   /**
     * upper limit of the frame applied to the iterator.
     */
    protected int upperIndexLimit_ = -1;


    /**
     * Sets the limits to be applied to the iterator.
     * <p> A value of -1 for the start index or the range means no limit.
     */
    protected void setLimits(int startIndex, int range, int fullLength) 
    {
        // Only a start index other than -1 moves the lower limit; otherwise it keeps its default
        // of 0.
        if (startIndex != -1) 
        {
            lowerIndexLimit_ = startIndex;
        }
        // The upper limit is inclusive: start 4 with range 3 gives 4 + 3 - 1 = 6. A range given
        // without a start index is ignored and the full length is used instead.
        if (range != -1 && startIndex!= -1) 
        {
            upperIndexLimit_ = startIndex + range - 1;
        }
        else 
        {
            upperIndexLimit_ = fullLength;
        }
    }



    /**
     * Returns the next IMember.
     * @return the next IMember.
     */
    public abstract IMember next();

 
	 /**
	   * Returns true if the iteration has more elements. 
	   * (In other words, returns true if next() would return an 
	   * element rather than throwing an exception.)
	   *
	   * @return true if the iterator has more elements.
	   */
    public boolean hasNext()
    {
        // lastIndex_ is inclusive, so an iterator over indexes 0 to 2 has a next element while
        // currentIndex_ is 0, 1 or 2.
        return (currentIndex_ <= lastIndex_);
    }
 

    /**
     * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#getChildDimensionLabelsIterator()
     */
    public final IDimensionLabelsIterator getChildDimensionLabelsIterator() 
    {
        return childIterator_;
    }
     
    /**
     * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#getParentDimensionLabelsIterator()
     */
    public final IDimensionLabelsIterator getParentDimensionLabelsIterator()
    {
        return parentIterator_;
    }

    /**
     * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#setParentDimensionLabelsIterator(IDimensionLabelsIterator)
     */
    public final void setParentDimensionLabelsIterator(IDimensionLabelsIterator aIterator)
    {
        // The cast means any parent must be a DimensionLabelsBaseIterator, or a ClassCastException
        // follows.
        this.parentIterator_ = (DimensionLabelsBaseIterator)aIterator;

        // Linking is two-way: the new parent records this iterator as its child, which may also
        // trim the parent's last index.
        if (aIterator != null)
        {
            ((DimensionLabelsBaseIterator)aIterator).setChildDimensionLabels(this);
        }
    }

    /**
     * Set the {@link DimensionLabelsBaseIterator} in the lower level.
     * @param aIterator IDimensionLabelsIterator the childIterator_ to set.
     */
    public abstract void setChildDimensionLabels(DimensionLabelsBaseIterator aIterator);

    /**
     * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#reset()
     */
    public void reset() 
    {
        currentMember_ = null;
        // Rewinds to the lower frame limit, not to 0, so a framed iterator restarts inside its
        // frame.
        currentIndex_ = lowerIndexLimit_;
    }
    

    /**
     * @return the currentindex_
     */
    final int currentIndex() 
    {
        return currentIndex_;
    }

    /**
     * Returns the index of the current <strong>finest</strong> label (that is, the first un-stacked).
     * @return a int.
     */
    public final int getAbsoluteIndex() 
    {
        // Descends through stacked and child iterators so the index comes from the deepest level.
        if ((currentMember_ != null) && (currentMember_.getNextStackedDimensionIterator() != null))
        {
            return currentMember_.getNextStackedDimensionIterator().getAbsoluteIndex();
        }
        else if (childIterator_ != null)
        {
            return childIterator_.getAbsoluteIndex();
        }
        else
        {
            // currentIndex_ has already been moved past the last returned member, so one is
            // subtracted; before any next() call this is clamped to 0.
            return (currentIndex_ < 1)?0:currentIndex_-1;
        }
    }

    /**
     * @return the dimensionIndex_
     */
    public final int getDimensionIndex() 
    {
        return dimensionIndex_;
    }

    /**
     * @return the axisIndex_
     */
    public final int getAxisIndex() 
    {
        return axisIndex_;
    }


    // Current dimension member IMember (if any)
    protected IMember currentMember_;

    public abstract IDimensionLabelsIterator createFramedIterator(int startIndex, int range);

    /**
     * Returns the next "leaf" level {@link IMember} (plus all its parent IMembers) and save it into the result set.
     * @return an IMember array.
     */
    public IMember[] nextLeaf() 
    {
    	ArrayList memberList = new ArrayList();
        nextLeaf(memberList);
        return (IMember[]) memberList.toArray(new IMember[memberList.size()]);
    }

    private boolean next_;
    private IMember previousMember_;

    /**
     * Adds the next leaf member, followed by its parent members, to the given list.
     * @param memberList the list receiving the members.
     */
    void nextLeaf(ArrayList memberList) 
    {
		// The flag set below defers the advance to the following call, after a childless member
		// has been returned once.
		if (next_){
			currentMember_ = next();
			next_ = false;
		}
        if (getChildDimensionLabelsIterator() != null) 
        {
            if (currentMember_ != null)
            {
	            // While the stacked iterator of the current member still has leaves, each call
	            // returns one of those leaves followed by this member.
	            if (currentMember_.getNextStackedDimensionIterator().hasLeaves() )
	            {
	                previousMember_  = currentMember_;
	                ((DimensionLabelsBaseIterator)(currentMember_.getNextStackedDimensionIterator())).nextLeaf(memberList);
	                memberList.add(currentMember_);
	            }
	            else if (previousMember_ != currentMember_)
	            {
					memberList.add(currentMember_);
					next_ = true;
	            }
	            else if (hasNext())
	            {
	                currentMember_ = next();
	                nextLeaf(memberList);
	            }
            }
            else 
            {
                currentMember_ = next();
                nextLeaf(memberList);
            }
        }
        else if (hasNext()) 
        {
            // At the lowest level every leaf call returns just one member; with nothing left, the
            // list stays empty.
            memberList.add(next());
        }
    }

    /**
     * @see com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator#hasLeaves()
     */
    public boolean hasLeaves() 
    {
        if (getChildDimensionLabelsIterator()== null) 
        {
            return hasNext();
        }
        else
        {
            if (currentMember_ == null)
		    {
		        return hasNext();
		    }
		    else
		    {
		        // There are still leaves while this level has members or the current member's
		        // stacked iterator is not exhausted.
		        return hasNext() || currentMember_.getNextStackedDimensionIterator().hasLeaves();
		    }
        }
    }

}
