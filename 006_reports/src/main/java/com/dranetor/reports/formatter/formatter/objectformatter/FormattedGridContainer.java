/*
 * Wraps one or more grid formatters, held as ContainerFormatter children, as a single formatted
 * object. The first child stands for the whole container: content, name, description, shrink and
 * content checks go to it, with empty or default answers when there are no children. Vertical cuts
 * apply one offset to every grid so they break at the same height. Horizontal splits drop the
 * grids right of the split point and return a ContainerLayout keyed by the grid content.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.ReportGridBase;

import java.util.HashMap;
import java.util.Map;

public class FormattedGridContainer extends CompositeFormatter implements FormattedObjectKind
{
    /**
     * Set only through setFormatDefinition and returned unchanged; stays null until that is
     * called.
     */
    private AdornmentProperties formatDefinition = null;

    public FormattedGridContainer(FormatState FormatState, FormatState FormatState2) {
        super(FormatState, FormatState2);
    }

    /**
     * Returns null rather than throwing when there are no children, and every delegating method
     * checks for that null.
     */
    private ContainerFormatter firstGrid()
    {
        if (this.getChildCount() == 0) {
            return null;
        }
        return (ContainerFormatter)this.getChild(0);
    }

    @Override
    public Object getContent() {
        ContainerFormatter containerFormatter = this.firstGrid();
        if (containerFormatter != null) {
            return containerFormatter.getContent();
        }
        return null;
    }

    @Override
    public String getObjectName() {
        // Assumes the first grid's content is a ConnectionTarget; an empty container yields an
        // empty name.
        ConnectionTarget obj = (ConnectionTarget)this.getContent();
        if (obj != null) {
            return obj.getName();
        }
        return "";
    }

    @Override
    public String getDescription() {
        ContainerFormatter containerFormatter = this.firstGrid();
        if (containerFormatter != null) {
            return containerFormatter.getDescription();
        }
        return "";
    }

    @Override
    protected boolean canShrink() {
        ContainerFormatter containerFormatter = this.firstGrid();
        if (containerFormatter != null) {
            return containerFormatter.canShrink();
        }
        return super.canShrink();
    }

    @Override
    protected boolean hasContent() {
        ContainerFormatter containerFormatter = this.firstGrid();
        return containerFormatter != null && containerFormatter.hasContent();
    }

    public void setFormatDefinition(AdornmentProperties formatDefinition) {
        this.formatDefinition = formatDefinition;
    }

    @Override
    public AdornmentProperties getFormatDefinition() {
        return this.formatDefinition;
    }

    @Override
    protected void prepareFormat(EncapsulationInfo EncapsulationInfo) throws EncapsulationException {
    }

    @Override
    public void encapsulate(EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive ITslvOutputRecordArchive) throws ArchiveException, EncapsulationException
    {
        // Seeds the encapsulation context with this container's state only if no outer object set
        // one, so a state set further out is kept.
        if (encapsulationContext.getCurrentState() == null) {
            encapsulationContext.setCurrentState(this.getFormatState());
        }
        super.encapsulate(encapsulationContext, ITslvOutputRecordArchive);
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public FormatState cut(int n, boolean b, FormatState FormatState) throws FormatException
    {
        Assertions.check(n < this.getFullSize().getHeight(), "Cut position should be less than original full height");
        ReportGridBase reportGridBase = (ReportGridBase)this.getContent();
        // Converts the absolute cut position into one relative to this container; a cut at or
        // before the start leaves nothing on this page.
        n -= this.getStart().getAbsolutePosition();
        if (n <= 0) {
            return null;
        }
        FormatState FormatState2 = null;
        ContainerFormatter containerFormatter = this.firstGrid();
        if (containerFormatter != null) {
            n -= 20;
            // Each grid is cut at the shared offset minus its own y position inside the container,
            // so grids at different heights break at the same line.
            FormatState2 = containerFormatter.cut(n - this.getPosition((FormattedObject)containerFormatter).y, b);
            if (FormatState2 == null) {
                return null;
            }
            // The container takes the first grid's new height, then adjustContainerSize resizes it
            // for the grid definition, and the height-changed flag is cleared after this explicit
            // resize.
            this.setCurrentHeight(containerFormatter.getHeight());
            GridObjectFormatter.adjustContainerSize(this, reportGridBase, false);
            this.heightChanged = false;
            for (int childCount = this.getChildCount(), i = 1; i < childCount; ++i) {
                ContainerFormatter containerFormatter2 = (ContainerFormatter)this.getChild(i);
                FormatState FormatState3 = containerFormatter2.cut(n - this.getPosition((FormattedObject)containerFormatter2).y, b);
                // Every later grid must report the same cut position as the first one; a mismatch
                // trips the assertion.
                Assertions.checkWithMessage(FormatState3.getPosition() == FormatState2.getPosition(), "All grids in the container should be cut to the same height");
            }
            // The returned state records the container's adjusted height, and a ContainerLayout
            // passed in by the caller gets the same height as its container height.
            FormatState2.setPosition(this.getHeight());
            if (FormatState instanceof ContainerLayout) {
                ((ContainerLayout)FormatState).setContainerHeight(FormatState2.getPosition());
            }
        }
        return FormatState2;
    }

    @Override
    public FormatState splitAt(int n) throws FormatException
    {
        // Horizontal split: a point at or left of the first grid gives an edge state, a point at
        // or past the last grid's right edge or past the right edge of its last column gives null,
        // meaning nothing needs splitting.
        Assertions.check(n < this.getFullSize().getWidth(), "Cut position should be less than original full width");
        if (n <= 0) {
            return this.createEdgeAt(n);
        }
        ContainerFormatter firstGrid = this.firstGrid();
        if (firstGrid == null) {
            return null;
        }
        if (n <= this.getPosition((FormattedObject)firstGrid).x) {
            return this.createEdgeAt(n);
        }
        ContainerFormatter containerFormatter = (ContainerFormatter)this.getChild(this.getChildCount() - 1);
        if (n >= this.getPosition((FormattedObject)containerFormatter).x + containerFormatter.getWidth()) {
            return null;
        }
        NestedObjectContainer nestedObjectContainer = containerFormatter.getColumn(containerFormatter.getColumnCount() - 1);
        if (n >= this.getPosition((FormattedObject)containerFormatter).x + nestedObjectContainer.getOffset().x + nestedObjectContainer.getWidth()) {
            return null;
        }
        final ContainerFormatter gridAtPosition = this.gridAtPosition(n);
        final FormatState splitAt = gridAtPosition.splitAt(n - this.getPosition((FormattedObject)gridAtPosition).x);
        // Removes every child after the grid that holds the split, walking back from the end;
        // index 0 is never removed because reaching it trips the assertion.
        int i = this.getChildCount() - 1;
        while (i >= 0) {
            final FormattedObject child = this.getChild(i);
            if (child == gridAtPosition) {
                break;
            }
            Assertions.checkWithMessage(i != 0, "Cannot remove the first grid in the container");
            this.removeChild(i);
            --i;
        }
        // Width becomes the split offset, and the flag is cleared because this resize is intended.
        this.setCurrentWidth(n);
        this.widthChanged = false;
        final Map<Object, FormatState> hashMap = new HashMap<Object, FormatState>(1);
        hashMap.put(this.getContent(), splitAt);
        // The returned layout maps this container's content to the split grid's state, so the next
        // page continues from that grid's remainder.
        return new ContainerLayout(this.getWidth() + this.getLeftOffset(), null, hashMap, this.getHeight(), new Boolean(false));
    }

    /**
     * Picks the grid that n falls in by finding the first child, from index 1, whose x is at or
     * past n and taking the one before it. Example: grids at x 0, 4000 and 8000 with n = 5000 stop
     * at index 2 and return index 1; with n = 9000 none matches and the last grid is returned. An
     * n exactly equal to a grid's x returns the grid before it.
     */
    private ContainerFormatter gridAtPosition(final int n) {
        ContainerFormatter containerFormatter = null;
        final int childCount = this.getChildCount();
        if (childCount == 1) {
            return (ContainerFormatter)this.getChild(0);
        }
        for (int i = 1; i < childCount; ++i) {
            if (this.getPosition(this.getChild(i)).x >= n) {
                containerFormatter = (ContainerFormatter)this.getChild(i - 1);
                break;
            }
        }
        if (containerFormatter == null) {
            containerFormatter = (ContainerFormatter)this.getChild(childCount - 1);
        }
        return containerFormatter;
    }

    @Override
    public String toString() {
        return "Formatted Grid Object Container";
    }
}
