/*
 * Section formatter whose output can be capped at a fixed height; a limit of zero or less means no
 * cap and plain section behaviour.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;

class HeightLimitedContainer extends ColumnarSectionFormatter
{
    private int heightLimit = 0;

    public HeightLimitedContainer(FormatterContext FormatterContext, ObjectFormatParams ObjectFormatParams, int n, int n2, int heightLimit) {
        super(FormatterContext, ObjectFormatParams, n, n2, null);
        this.heightLimit = heightLimit;
    }

    /**
     * Adds a second test to the parent check: a data context that is not right aligned is out of
     * limit even if the parent accepts it.
     */
    @Override
    protected boolean isWithinLimit(DataContext DataContext) throws FormatException {
        if (!super.isWithinLimit(DataContext)) {
            return false;
        }
        if (!DataContext.isRightAligned()) {
            return false;
        }
        return true;
    }

    @Override
    protected PagingSectionFormatter createFormattedObject(FormatterContext formatterContext, ObjectFormatParams objectFormatParams, DataContext dataContext) throws FormatException {
        // With a limit in force each object is built as an UnpagedFormatter bounded by that height
        // instead of the parent's paging formatter.
        if (this.hasHeightLimit()) {
            return new UnpagedFormatter(formatterContext, objectFormatParams, dataContext, this.heightLimit);
        }
        return super.createFormattedObject(formatterContext, objectFormatParams, dataContext);
    }

    @Override
    protected TwipSize getMaxSize() {
        TwipSize size = super.getMaxSize();
        // Only lowers the height, never raises it: a parent maximum of 5000 with a limit of 3000
        // gives 3000, while a parent maximum of 2000 stays 2000.
        if (this.hasHeightLimit() && size.getHeight() > this.heightLimit) {
            size = new TwipSize(size.getWidth(), this.heightLimit);
        }
        return size;
    }

    private boolean hasHeightLimit() {
        return this.heightLimit > 0;
    }
}
