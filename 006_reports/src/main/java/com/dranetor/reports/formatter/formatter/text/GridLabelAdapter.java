package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formatter.formatter.objectformatter.GridLabelFormatter;

import java.awt.Color;

/**
 * GridLabelAdapter wraps an IFCMGridLabel around a GridLabelFormatter and reroutes calls
 * to the appropriate properties.
 *
 */
class GridLabelAdapter extends AdapterBase implements IFCMGridLabel
{
    final GridLabelFormatter gridLabel;

    /**
     * Not assigned in this class; the offset context goes to the base class.
     */
    TwipPoint origin;

    /**
     * @param mainPanel the grid label formatter to wrap
     * @param gridContext logical position which the grid starts at on the page
     * @param logger to pass down the chain
     */
    public GridLabelAdapter(GridLabelFormatter mainPanel,
                                TwipPoint gridContext,
                                ILoggerService logger)
    {
        // offset the grid context by the label's coordinates
        super(mainPanel,
            new TwipPoint(
                // offset horizontaly
                mainPanel.getSize().x + gridContext.x,
                // offset vertically
                mainPanel.getSize().y + gridContext.y),
            logger);

        gridLabel = mainPanel;

    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMGridLabel#getBackgroundColour()
     * @return Color for the current object
     */
    public Color getBackgroundColour()
    {
        return gridLabel.getFillColor();
    }

    public int getStartColumnN()
    {
        // Start column comes from inner top and start row from inner left; the spans follow the
        // same pairing, so they must change together.
        return gridLabel.getInnerTop();
    }

    public int getStartRowN()
    {
        return gridLabel.getInnerLeft();
    }

    public int getRowSpan()
    {
        // Inclusive span: inner left 2 and inner right 4 give 3.
        return gridLabel.getInnerRight() - gridLabel.getInnerLeft() + 1;
    }

    public int getColumnSpan()
    {
        // Inclusive span: inner top 0 and inner bottom 0 give 1.
        return gridLabel.getInnerBottom() - gridLabel.getInnerTop() + 1;
    }

}
