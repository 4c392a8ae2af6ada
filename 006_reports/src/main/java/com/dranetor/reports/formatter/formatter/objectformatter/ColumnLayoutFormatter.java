/*
 * Stacks formatted objects in one column area and tracks the height they use, so that later
 * objects are offered only the space that remains. formatObjects creates the AreaFormatter grid on
 * its first call and makes it the current container, then hands over to the inherited loop. That
 * loop's add and header-removal hooks keep usedSpace up to date, and computeMaxSize reads it.
 * finishContainer first places flowing items from the top and sets aside fixed-height or
 * data-flagged ones. placeBottomUp then stacks those against the bottom, and the grid is resized
 * to the larger of its own bounds and the placed span.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formatter.formatter.FormatException;

import java.util.ArrayList;

public class ColumnLayoutFormatter extends ContainerFormatter2
{

    /**
     * Created on the first formatObjects call and reused on later calls; finishContainer and the
     * placement methods read it, so it must be set before they run.
     */
    protected AreaFormatter columnGrid = null;
    /**
     * Vertical spacing inserted between children, used both when counting usedSpace and when
     * placing items top-down.
     */
    protected final int gap;
    /**
     * Running total of child heights plus gaps; zero means nothing has been counted yet.
     */
    protected int usedSpace = 0;

    public ColumnLayoutFormatter(FormatterContext formattercontext, ObjectFormatParams objectformatparams, int i)
    {
        super(formattercontext, objectformatparams);
        gap = i;
    }

    protected TwipSize computeMaxSize()
    {
        // With nothing counted, the full parameter size is offered unchanged.
        if(usedSpace == 0)
            return super.params.getSize();
        // The remaining height is clamped at zero; for example, a height of 1440 with 1500 used
        // gives the full width by 0.
        int i = super.params.getHeight() - usedSpace;
        if(i < 0)
            i = 0;
        return new TwipSize(super.params.getWidth(), i);
    }

    protected void onObjectAdded(FormattedObject formattedobject)
    {
        usedSpace += formattedobject.getSize().getHeight();
        // Going over the maximum height is allowed only for objects whose data-engine flag is
        // true.
        Assertions.check(usedSpace <= super.params.getHeight() || formattedobject.getDataEngine(true).booleanValue(), "Vertical space used is greater than the maximum that is given");
        // One gap is reserved only when the current container already reports at least one child
        // at this point.
        if(currentContainer.getChildCount() > 0)
            usedSpace += gap;
    }

    protected void onRepeatedHeaderRemoved(FormattedObject formattedobject)
    {
        // Mirrors onObjectAdded: it returns the header's height and, while children remain, one
        // gap.
        usedSpace -= formattedobject.getSize().getHeight();
        Assertions.check(usedSpace <= super.params.getHeight() || formattedobject.getDataEngine(true).booleanValue(), "Vertical space used is greater than the maximum that is given");
        if(currentContainer.getChildCount() > 0)
            usedSpace -= gap;
    }

    protected void formatObjects()
        throws FormatException
    {
        if(columnGrid == null)
            columnGrid = new AreaFormatter(super.params.previous, super.params.next, gap);
        // Must be set before the inherited loop runs so that the added objects go into the column
        // grid.
        currentContainer = columnGrid;
        super.formatObjects();
    }

    protected void applyVerticalBreak()
        throws FormatException
    {
        super.applyVerticalBreak();
        // The container is flagged as full only after the inherited break has been applied.
        containerFull = true;
    }

    protected void finishContainer()
        throws FormatException
    {
        TwipSize size = columnGrid.getBounds();
        int i = size.getWidth();
        int j = size.getHeight();
        boolean flag = columnGrid.isFixedHeight();
        // The span starts with no deferred items, an offset of 0, a length of the grid height and
        // an extent of the grid width; a fixed-height grid marks the span bounded, so every item
        // is placed top-down.
        ItemSpan itemspan = new ItemSpan(null, flag, 0, j, i);
        // Order matters: placeTopDown fills the deferred list and the top offset that
        // placeBottomUp checks its bottom stack against.
        placeTopDown(itemspan);
        placeBottomUp(itemspan);
        int k = itemspan.length;
        i = itemspan.extent;
        if(i < size.getWidth())
            i = size.getWidth();
        if(k < size.getHeight())
            k = size.getHeight();
        // When a following area exists, the column is stretched to the full parameter height; for
        // example, 900 becomes 1440.
        if(super.params.next != null && k < super.params.getHeight())
            k = super.params.getHeight();
        if(i != size.getWidth() || k != size.getHeight())
            columnGrid.setSize(new TwipSize(i, k));
    }

    /**
     * Places deferred items upward from the span's bottom and returns their summed height, or 0
     * when none were deferred. For example, with a length of 1440 and deferred heights 200 then
     * 300, the second item goes to y=1140 and the first to y=940.
     */
    protected int placeBottomUp(ItemSpan itemspan)
    {
        int i = 0;
        if(itemspan.items != null)
        {
            // Bottom-anchored items line up with at least the full parameter height.
            int j = super.params.getHeight();
            if(itemspan.length < j)
                itemspan.length = j;
            int k = itemspan.items.size();
            for(int l = 0; l < k; l++)
            {
                FormattedObject formattedobject = (FormattedObject)itemspan.items.get(l);
                i += formattedobject.getBounds().getHeight();
            }

            // The span grows if the top-placed content and the deferred items together would
            // overlap.
            if(itemspan.length < itemspan.offset + i)
                itemspan.length = itemspan.offset + i;
            int i1 = 0;
            for(int j1 = itemspan.items.size(); j1 > 0; j1--)
            {
                FormattedObject formattedobject1 = (FormattedObject)itemspan.items.get(j1 - 1);
                Assertions.check(formattedobject1 != null);
                TwipSize size = formattedobject1.getBounds();
                i1 += size.getHeight();
                Assertions.check(i1 <= itemspan.length, "Failed Assert: currentPositionFromBottom <= positionInfo.columnHeight");
                TwipPoint dimensionpair = new TwipPoint(0, itemspan.length - i1);
                columnGrid.placeObject(formattedobject1, dimensionpair);
                if(itemspan.extent < size.getWidth())
                    itemspan.extent = size.getWidth();
            }

            Assertions.check(itemspan.offset + i1 <= itemspan.length, "Failed Assert: positionInfo.currentPositionFromTop + currentPositionFromBottom <= positionInfo.columnHeight");
            return i;
        } else
        {
            return i;
        }
    }

    /**
     * Clears the deferred list, then visits every child in index order.
     */
    protected void placeTopDown(ItemSpan itemspan)
    {
        itemspan.items = null;
        int i = columnGrid.getChildCount();
        for(int j = 0; j < i; j++)
            placeItem(itemspan, j);

    }

    protected void placeItem(ItemSpan itemspan, int i)
    {
        FormattedObject formattedobject = columnGrid.getChild(i);
        Assertions.check(formattedobject != null);
        // Drawing objects get no position from this pass.
        if(formattedobject instanceof DrawingObjectFormatter)
            return;
        // A bounded span places everything top-down; otherwise only objects that are neither
        // fixed-height nor data-flagged are placed here, and the rest are deferred to
        // placeBottomUp.
        if(itemspan.bounded || !formattedobject.isFixedHeight() && !formattedobject.getDataEngineOrDefault(true).booleanValue())
        {
            TwipPoint dimensionpair = new TwipPoint(0, itemspan.offset);
            columnGrid.placeObject(formattedobject, dimensionpair);
            itemspan.offset = advanceOffset(itemspan.offset, formattedobject, i);
            // The gap is added only if it still fits; otherwise the offset is pinned to the
            // parameter height. For example, an offset of 1400, a gap of 60 and a height of 1440
            // give 1440.
            if(itemspan.offset + gap <= super.params.getHeight())
                itemspan.offset += gap;
            else
                itemspan.offset += super.params.getHeight() - itemspan.offset;
            if(itemspan.length < itemspan.offset)
                itemspan.length = itemspan.offset;
            if(itemspan.extent < formattedobject.getAdvanceX())
                itemspan.extent = formattedobject.getAdvanceX();
        } else
        {
            if(itemspan.items == null)
                itemspan.items = new ArrayList();
            itemspan.items.add(formattedobject);
        }
    }

    protected int advanceOffset(int i, FormattedObject formattedobject, int j)
    {
        // The next top offset is the current offset plus the object's vertical advance.
        return i + formattedobject.getAdvanceY();
    }

    protected boolean tryAddObject(FormattedObject formattedobject, LayoutOutcome layoutoutcome)
        throws FormatException
    {
        boolean flag = super.tryAddObject(formattedobject, layoutoutcome);
        // A rejected object clears pendingSize.
        if(!flag)
            pendingSize = null;
        return flag;
    }
}
