/*
 * Wraps a formatted subreport object and exposes its nested page as modelled content. Both
 * getPageContents and layout create a fresh ModellerAdapter over the subreport's layout item list
 * with the current displayMode. The model returned to callers is therefore a different one from
 * the model laid out here. Layout places the object on its own line and lays out the nested root
 * cell into the same maps. It then grows the object by the nested offsets before extending columns
 * and computing its line range, so those steps see the enlarged size.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutItemList;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;

import java.util.SortedMap;

class SubreportObjectAdapter extends ReportObjectAdapter implements
        IFCMSubreportObject
{

    /**
     * Holds the same formatter the superclass keeps, under its concrete type so that subreport
     * content and definition can be reached without a cast.
     */
    final FormattedSubreportObject objectFormatter;

    public SubreportObjectAdapter(FormattedSubreportObject subreportObjFormatter,
            ScreenPoint displayMode,
            ILoggerService l)
    {
        super(subreportObjFormatter, displayMode, l);
        this.objectFormatter = subreportObjFormatter;
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: subreport object is being created");
        }
    }

    /**
     * Gets the contents of the nested subreport page
     *
     * @return An IFCMObjectContents with the page content
     */

    public IFCMObjectContents getPageContents()
    {
        // The subreport content must be a LayoutItemList or the cast fails. Before layout,
        // displayMode is the constructor position; after layout it is the laid-out location.
        ModellerAdapter a =
                ModellerAdapter.create((LayoutItemList) this.objectFormatter.getSubreportContent(),
                        this.displayMode,
                        null);
        return a.modelContents();
    }

    /**
     * Gets the name of the nested subreport
     *
     * @return The name of the subreport within the report
     */

    public String getSubreportName()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                    .reset()
                    .append("FCM: subreport object: name is ")
                    .append(this.objectFormatter.getSubreportDefinition().getName()));
        }
        return this.objectFormatter.getSubreportDefinition().getName();
    }

    /**
     * Returns the type of the object
     *
     * @return <B>FormattedObjectType.subreport</B>
     * @see IFCMReportObject#getObjectType
     */

    public FormattedObjectType getObjectType()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                    .reset()
                    .append("FCM: object type is ")
                    .append(FormattedObjectType.subreport));
        }
        return FormattedObjectType.subreport;
    }

    /**
     * @see IFCMReportObject#isClipped
     */

    public boolean isClipped()
    {
        // Always reported as clipped, whatever the clipping settings of the object format.
        return true;
    }

    /**
     * Lays out this object and the contents of the nested subreport page.
     */

    public IFCMLineContents layout(SortedMap lineMap,
            SortedMap columnMap,
            int gap,
            int xOffset,
            int yOffset)
    {

        super.layout(lineMap, columnMap, gap, xOffset, yOffset);

        ContentLine l = new ContentLine(this.location.y, this.getCellSize().cy);
        // The object always joins its own line, whether or not it has a background.
        l.addCell(this);
        this.placeLine(l, gap, false);

        IFCMObjectContents c;
        ModellerAdapter m =
                ModellerAdapter.create((LayoutItemList) this.objectFormatter.getSubreportContent(),
                        this.displayMode,
                        null);
        c = m.modelContents();

        // The root object info of the nested model must be a FormattedCell. It is laid out with
        // zero offsets into the shared line and column maps.
        FormattedCell ic = ((FormattedCell) c.getObjectInfo());

        ic = (FormattedCell) ic.layout(lineMap, columnMap, gap, 0, 0);

        // The nested offsets grow the cell. Its width becomes the object's size plus the
        // horizontal offset, and its height the current cell height plus the vertical offset. A
        // 2000 by 500 object whose contents report offsets 300 and 800 becomes 2300 by 1300.
        this.verticalOffset = ic.getVerticalOffset();
        this.cellSize = new TwipSize(this.getSize().cx + ic.getHorizontalOffset(),
                this.getCellSize().cy + this.verticalOffset);

        // The columns are extended only after the resize, so they cover the enlarged width.
        this.extendColumns(columnMap, gap);

        // The trailing-line check uses the enlarged height, so the band it tests lies below the
        // nested contents.
        if (this.newFlag
                && this.lines.subMap(new Integer(this.location.y
                        + this.getCellSize().cy), new Integer(this.location.y
                        + this.getCellSize().cy + gap)).size() == 0)
        {
            ContentLine e = new ContentLine(this.location.y + this.getCellSize().cy, 0);
            this.placeLine(e, gap, false);
        }

        // The gap is removed from the end of the range only when it is smaller than the height,
        // the same rule as for field objects.
        int i = 0;
        if (gap < this.getCellSize().cy)
        {
            i = gap;
        }
        this.lines = this.allLines.subMap(new Integer(this.location.y),
                new Integer(this.location.y + this.getCellSize().cy - i));

        return this;
    }

}
