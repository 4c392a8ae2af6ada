/*
 * Represents a member of a tree-structured dimension by pairing a TreeNode with the dimension
 * labels iterator it belongs to. Value, type, level and properties are read from the node, while
 * the start index, index range and valuated flag are set from outside.
 * getNextStackedDimensionIterator builds a child iterator framed to this member's start index and
 * range only once, so those two must be set before its first call. Equality and hash code depend
 * only on the node.
 */
package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.InvalidDataTypeException;
import com.torvevia.visualization.formatting.IDateFormatter;
import com.torvevia.visualization.formatting.IFormatter;
import com.torvevia.visualization.formatting.INumericFormatter;

import java.util.Date;
import java.util.Properties;

public class TreeMemberImpl implements IMember
{
    private final TreeNode treeNode_;
    private final IDimensionLabelsIterator dimIterator_;

    private int startIndex_;
    private int indexRange_;
    /**
     * Only read and written through isValuated and setValuated.
     */
    private boolean isValuated_;

    // child iterator for this member
    private IDimensionLabelsIterator memberChildIterator_;
    private TreeMemberImpl parentMember_;
    private TreeMemberImpl[] childMembers_;

    /**
     * A start index of -1, with a range of 0, marks that no range has been assigned yet.
     */
    protected TreeMemberImpl(TreeNode treeNode,
                         IDimensionLabelsIterator dimIterator)
    {
        treeNode_ = treeNode;
        dimIterator_ = dimIterator;
        isValuated_ = false;
        indexRange_ = 0;
        startIndex_ = -1;
    }

    public Object getValue()
    {
        return treeNode_.getValue();
    }

    /**
     * Always null; formatted text comes from the overload that takes a formatter.
     */
    public String getFormattedValue()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.torvevia.visualization.dataexchange.callbacks.IMember#getDataType()
     */
    public DataType getDataType()
    {
        return treeNode_.getType();
    }

    public boolean isLeaf()
    {
        // A member is a leaf only when its node is a leaf and its dimension has no child dimension
        // iterator below it.
        return treeNode_.isLeaf() && dimIterator_.getChildDimensionLabelsIterator() == null;
    }

    public boolean isValuated()
    {
        return isValuated_;
    }

    /**
     * Built on the first call from the node's parent and the same dimension iterator, then cached.
     * The new member starts with index -1 and range 0 and is not valuated, whatever this member
     * holds.
     */
    public IMember getParentMember()
    {
        if( parentMember_ == null)
        {
            parentMember_ = new TreeMemberImpl( treeNode_.getParent(), dimIterator_);
        }
    return parentMember_;
    }

    public IMember[] getChildMembers()
    {
        if( childMembers_ == null)
        {
            // TODO Members: Add child members
        }
        return childMembers_;
    }

    public int getDimensionIndex()
    {
        return dimIterator_.getDimensionIndex();
    }

    public int getLevel()
    {
        return treeNode_.getLevel();
    }

    public int getStartIndex()
    {
        return startIndex_;
    }

    public int getIndexRange()
    {
        return indexRange_;
    }

    /**
     * Built on the first call from the current start index and range, then cached, so later
     * setStartIndex or setIndexRange calls do not change it. Returns null when the dimension has
     * no child iterator. The child iterator must be a DimensionLabelsBaseIterator, or the cast
     * throws ClassCastException.
     */
    public IDimensionLabelsIterator getNextStackedDimensionIterator()
    {
        if( memberChildIterator_ == null
            && ( dimIterator_.getChildDimensionLabelsIterator() != null))
        {
            memberChildIterator_ =
                 ((DimensionLabelsBaseIterator)dimIterator_
                     .getChildDimensionLabelsIterator())
                         .createFramedIterator( startIndex_, indexRange_);
        }
        return memberChildIterator_;
    }

    public Properties getProperties()
    {
    	return treeNode_.getProperties();
    }

    public void setIndexRange( int indexRange)
    {
        indexRange_ = indexRange;
    }

    public void setValuated( boolean isValuated)
    {
        isValuated_ = isValuated;
    }

    public void setStartIndex( int startIndex)
    {
        startIndex_ = startIndex;
    }

    TreeNode getTreeNode()
    {
        return treeNode_;
    }

    /**
     * Two members are equal when their nodes are equal, whatever their start index, range,
     * iterator or valuated flag.
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat)
            return true;
        if (!(oThat instanceof TreeMemberImpl))
            return false;
        return this.treeNode_.equals(((TreeMemberImpl)oThat).treeNode_);
    }
    /**
     * Hashes only the node, starting from 23, so it agrees with equals.
     */
    public int hashCode()
    {
        int result = 23;
        result = HashCodeHelper.hash(result, treeNode_);
        return result;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
            buffer.append( "TreeMemberImpl[");
            buffer.append( "indexRange = " + this.indexRange_);
            buffer.append( " startIndex = " + this.startIndex_);
            buffer.append( " treeNode = " + this.treeNode_);
            buffer.append( "]");
        return buffer.toString();
    }

    /* (non-Javadoc)
     * @see com.torvevia.visualization.dataexchange.callbacks.IMember#getFormattedValue(com.torvevia.visualization.formatting.IFormatter)
     */
    public String getFormattedValue(IFormatter formatter)
    {
        // The checks run in order: DOUBLE needs a numeric formatter, DATE needs a date formatter,
        // and STRING or UNKNOWN are rejected. Any other type passes, and a formatter of neither
        // kind then returns out() without a format call.
        if( treeNode_.getType().equals( DataType.DOUBLE)
            && !(formatter instanceof INumericFormatter))
        {
            throw new InvalidDataTypeException("VIZ_00023_ERR_FORMATTER_REQUIRED_S");
        }
        if( treeNode_.getType().equals( DataType.DATE)
            && !(formatter instanceof IDateFormatter))
        {
            throw new InvalidDataTypeException("VIZ_00024_ERR_FORMATTER_REQUIRED_S");
        }
        if( treeNode_.getType().equals( DataType.STRING) || treeNode_.getType().equals( DataType.UNKNOWN))
        {
            throw new InvalidDataTypeException("VIZ_00025_ERR_THIS_MEMBER_TYPE_DOE");
        }
        // Locks on the formatter to keep its format/out pair together for this member.
        synchronized( formatter)
        {
            if( formatter instanceof INumericFormatter)
            {
                ((INumericFormatter)formatter).format(((Double)treeNode_.getValue()).doubleValue());
            }
            else if( formatter instanceof IDateFormatter)
            {
                ((IDateFormatter)formatter).format((Date)treeNode_.getValue());
            }
            return formatter.out();
        }
    }

    /**
     * Returns the node itself, whereas getValue returns the node's value.
     */
    public Object getArrayValueImpl()
    {
        return treeNode_;
    }
}
