package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.dataexchange.callbacks.IDimensionLabelsIterator;
import com.torvevia.visualization.dataexchange.callbacks.IMember;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.InvalidDataTypeException;
import com.torvevia.visualization.formatting.IDateFormatter;
import com.torvevia.visualization.formatting.IFormatter;
import com.torvevia.visualization.formatting.INumericFormatter;

import java.util.Date;
import java.util.Properties;

/**
 * This class is an implementation of the IMember interface, representing a simple set of members
 * (no parent/children relationship)
 *
 */
public class SimpleMemberImpl implements IMember
{
    //An Object that holds the actual value
    private final Object value_;

    //The data type
    private final DataType dataType_;

    //An optional Properties object that holds extra info on this member
    private final Properties properties_;

    //Holds the dimension iterator used by this member.
    private final IDimensionLabelsIterator dimIterator_;

    //Start index of the range framed by this member
    private int startIndex_;

    //The array size requested to be unfolded within this member
    private int indexRange_;

    //The child iterator for this member
    private IDimensionLabelsIterator memberChildIterator_;

    /**
     * startIndex_ and indexRange_ start at 0 until the setters are called.
     */
    public SimpleMemberImpl(Object value,
                            DataType dataType,
                            Properties props,
                            IDimensionLabelsIterator dimIterator)
    {
        this.value_ = value;
        this.dataType_ = dataType;
        this.properties_ = props;
        this.dimIterator_ = dimIterator;
    }

    public Object getValue()
    {
        return value_;
    }

    /**
        Returns the value's data type.

        @return value's data type
    */
    public DataType getDataType()
    {
        return dataType_;
    }

    /**
     *
     * @return always 0 (no notion of depth in a simple member)
     */
    public int getLevel()
    {
        return 0;
    }

    public int getDimensionIndex()
    {
        return dimIterator_.getDimensionIndex();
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
     *
     * @return true if the dimension iterator has no child dimension iterator
     */
    public boolean isLeaf()
    {
        // A member is a leaf when no dimension is stacked beneath its own.
        return dimIterator_.getChildDimensionLabelsIterator() == null;
    }

    /**
     * The framed child iterator is created once from the start and range current at that moment
     * and then cached. Changing the start or range afterwards has no effect on it.
     */
    public IDimensionLabelsIterator getNextStackedDimensionIterator()
    {
        if( memberChildIterator_ == null
            && ( dimIterator_.getChildDimensionLabelsIterator() != null))
        {
            // This cast assumes that the child iterator is a DimensionLabelsBaseIterator.
            memberChildIterator_ =
                ((DimensionLabelsBaseIterator)dimIterator_
                    .getChildDimensionLabelsIterator()).createFramedIterator( startIndex_, indexRange_);
        }
        return memberChildIterator_;
    }

    /**
     *
     * @return always null (no notion of parent in a simple member)
     */
    public IMember getParentMember()
    {
        return null;
    }

    public Properties getProperties()
    {
        return properties_;
    }

    public void setIndexRange(int indexRange)
    {
        indexRange_ = indexRange;
    }

    public void setStartIndex(int startIndex)
    {
        startIndex_ = startIndex;
    }

    /**
     * Get a formatted value. Note that if the underlying data is a Date,
     * then this function returns a formated Date according to the type of formatter used.
     * @param formatter to use
     * @return a formatted String date if data is a Date otherwise a formatted Number
     */
    public String getFormattedValue(IFormatter formatter)
    {
        // The formatter has to match the data type. For DOUBLE it must be numeric, for DATE it
        // must be a date formatter, and STRING and UNKNOWN cannot be formatted.
        if( dataType_.equals( DataType.DOUBLE)
            && !(formatter instanceof INumericFormatter))
        {
            throw new InvalidDataTypeException("VIZ_00023_ERR_FORMATTER_REQUIRED_S");
        }
        if( dataType_.equals( DataType.DATE)
            && !(formatter instanceof IDateFormatter))
        {
            throw new InvalidDataTypeException("VIZ_00024_ERR_FORMATTER_REQUIRED_S");
        }
        if( dataType_.equals( DataType.STRING) || dataType_.equals( DataType.UNKNOWN))
        {
            throw new InvalidDataTypeException("VIZ_00025_ERR_THIS_MEMBER_TYPE_DOE");
        }
        // Locks on the formatter to keep its format/out pair together for this member.
        synchronized( formatter)
        {
            if( formatter instanceof INumericFormatter)
            {
                ((INumericFormatter)formatter).format(((Double)value_).doubleValue());
            }
            else if( formatter instanceof IDateFormatter)
            {
                ((IDateFormatter)formatter).format((Date)value_);
            }
            return formatter.out();
        }
    }

    public Object getArrayValueImpl()
    {
        return getValue();
    }
}
