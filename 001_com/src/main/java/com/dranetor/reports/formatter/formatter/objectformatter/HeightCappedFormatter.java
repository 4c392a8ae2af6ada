package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;

/**
 * Modifies the basic nested formatter, so that it's results are constrained
 * to a maximum height.
 */
class HeightCappedFormatter extends FormattedRowFormatter
{
    /**
     * Zero or a negative value means no cap.
     */
    private int maxHeight = 0;

    /**
     * Simple constructor to just call its superclass
     */
    public HeightCappedFormatter (IObjectFormatter parent, ObjectFormattingOptions formattingOptions,
        int fixedWidth, int horizontalGap, int maxHeight)
    {
        // The last superclass argument is passed as null here.
        super(parent, formattingOptions, fixedWidth, horizontalGap, null);
        this.maxHeight = maxHeight;
    }

    /**
     * Besides the checks of the superclass, the position must be the first in its section.
     */
    @Override
    protected boolean isPositionAllowed (DataPosition currentDataPosition)
    {
        if (!super.isPositionAllowed(currentDataPosition))
        {
            return false;
        }

        // Only the first position in a section may start a formatting pass here.
        if (currentDataPosition.isFirstInDetails())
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
    protected ObjectFormatterBase createChildFormatter (IObjectFormatter parent, ObjectFormattingOptions formattingOptions,
        DataPosition dataPosition) throws GeneralException
    {
        // With a cap, each child is built as a ConstrainedHeightFormatter and forced to exactly
        // maxHeight.
        if (hasMaxHeight()) 
        {
            return new ConstrainedHeightFormatter(parent, formattingOptions, dataPosition, maxHeight);
            
        } else {
            return super.createChildFormatter(parent, formattingOptions, dataPosition);
        }
    }

    /**
     * Limits the size of the superclass to the max height, if one is set.
     */
    @Override
    protected TwipSize getMaxSize ()
    {
        // With a cap of 1440, a superclass size of 3000 by 6000 becomes 3000 by 1440. Smaller
        // heights are returned unchanged.
        TwipSize size = super.getMaxSize();
        if (hasMaxHeight())
        {
            if (size.getHeight() > maxHeight)
            {
                size = new TwipSize(size.getWidth(), maxHeight);
            }
        }
        return size;
    }
    
    /**
     * Determines if a max height has been set for this area.
     */
    private boolean hasMaxHeight()
    {
        // A cap applies only for values above zero.
        return (maxHeight > 0);
    }
}
