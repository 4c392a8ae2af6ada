package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;

/**
 * A variance of the ColumnFormatter that limits the height of its detail children to
 * within a specified height.
 */
class HeightCappedColumnFormatter extends ColumnFormatter
{
    /**
     * Zero or a negative value means no cap.
     */
    final private int maxHeight;

    /**
     * Standard constructor as with other working formatters
     */
    public HeightCappedColumnFormatter (final IObjectFormatter parent, final ObjectFormattingOptions formattingOptions,
                                        final int fixedWidth, final int maxHeight) throws GeneralException
    {
        super(parent, formattingOptions, fixedWidth);
        this.maxHeight = maxHeight;
    }

    /**
     * Besides the checks of the superclass, the position must be the first in its section.
     */
    @Override
    protected boolean isPositionAllowed (final DataPosition startPosition)
    {
        if (!super.isPositionAllowed(startPosition))
        {
            return false;
        }

        // Only the first position in a section may start a formatting pass here.
        if (startPosition.isFirstInDetails())
        {
            return true;
        }
        return false;
    }

    /**
     * If a max height for each area needs to be constrained, the child formatter will point to
     * the new class that implements the functionality. Otherwise super method is called
     */
    @Override
    protected ObjectFormatterBase createChildFormatter (final IObjectFormatter FormattedObject, final ObjectFormattingOptions formattingOptions,
                                      final DataPosition startPosition) throws GeneralException
    {
        // With a cap, every child is formatted at exactly maxHeight by ConstrainedHeightFormatter.
        if (hasMaxHeight())
        {
            return new ConstrainedHeightFormatter(FormattedObject, formattingOptions, startPosition, maxHeight);

        }
        else
        {
            return super.createChildFormatter(FormattedObject, formattingOptions, startPosition);
        }
    }

    /**
     * Limits the size of the superclass to the max height, if one is set.
     */
    @Override
    protected TwipSize getMaxSize ()
    {
        // A superclass size of 2000 by 5000 with a cap of 1440 becomes 2000 by 1440. Heights
        // already within the cap are returned unchanged.
        TwipSize size = super.getMaxSize();
        if (hasMaxHeight())
        {
            if (size.getHeight() > maxHeight)
            {
                // A new size is built rather than altering the one the superclass returned.
                size = new TwipSize(size.getWidth(), maxHeight);
            }
        }
        return size;
    }

    /**
     * Determines if a max height has been set for this area.
     */
    private boolean hasMaxHeight ()
    {
        // A cap applies only for values above zero.
        return maxHeight > 0;
    }
}
