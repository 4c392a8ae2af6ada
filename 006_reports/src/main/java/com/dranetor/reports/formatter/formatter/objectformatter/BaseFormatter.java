/*
 * Runs a formatter through its phases and keeps the cut positions that split its content. prepare
 * calls measure, stops there if that leaves the formatter done, and otherwise calls layout and
 * then finish, which builds lines before committing them. Cut positions go into two maps that stay
 * null until their first entry. updateCutPosition hands the pending map to a new ContainerLayout
 * that becomes the selected alternative. The static helpers size a composite around its children
 * and raise a height to the container height carried by a ContainerLayout state.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatException;

import java.util.HashMap;
import java.util.Map;

abstract class BaseFormatter extends BaseFormattedObject {

    protected final FormatterContext formatterContext;

    /**
     * Null until putCutPosition first runs; a second put with the same key replaces the earlier
     * state.
     */
    protected Map cutPositions = null;

    /**
     * Null until putPendingCutPosition first runs; a non-null map alone is enough for
     * updateCutPosition to build a new layout.
     */
    protected Map pendingCutPositions = null;

    abstract void buildLines() throws FormatException;

    abstract void layout() throws FormatException;

    abstract void commit() throws FormatException;

    abstract void measure() throws FormatException;

    BaseFormatter(ObjectFormatParams objectFormatParams, FormatterContext formatterContext) {
        super(objectFormatParams);
        this.formatterContext = formatterContext;
    }

    /**
     * done is checked right after measure, so a formatter that measure marks done skips layout,
     * line building and commit.
     */
    protected void prepare() throws FormatException {
        measure();
        if (this.done) {
            return;
        }
        layout();
        finish();
    }

    void finish() throws FormatException {
        buildLines();
        commit();
    }

    /**
     * The offset is the absolute position of owner.next, or 0 without one; e.g. next at 1000,
     * width 500 and i of 1600 give 600 > 500, so selectedAlt is replaced even with no pending
     * cuts.
     */
    void updateCutPosition(int i) {
        int offset = this.owner.next != null ? this.owner.next.getAbsolutePosition() : 0;
        if (i - offset > this.owner.getWidth() || null != this.pendingCutPositions) {
            this.selectedAlt = new ContainerLayout(current().getWidth(), this.owner.next, this.pendingCutPositions, current().getHeight(), new Boolean(false));
        }
    }

    void putPendingCutPosition(Object obj, FormatState formatState) {
        if (null == this.pendingCutPositions) {
            this.pendingCutPositions = new HashMap();
        }
        this.pendingCutPositions.put(obj, formatState);
    }

    void putCutPosition(Object obj, FormatState formatState) {
        if (null == this.cutPositions) {
            this.cutPositions = new HashMap();
        }
        this.cutPositions.put(obj, formatState);
    }

    /**
     * Negative inputs clamp to 0, then grow to the farthest child right and bottom; e.g. -5 and
     * 100 with a child ending at 300, 80 give 300 wide and 100 high, or 150 high if the state is a
     * ContainerLayout of height 150. setSize runs only when a value changed, and it can also
     * shrink the composite.
     */
    static void expandSizeToFit(CompositeFormatter compositeFormatter, int i, int i2) {
        int i3 = i < 0 ? 0 : i;
        int i4 = i2 < 0 ? 0 : i2;
        int childCount = compositeFormatter.getChildCount();
        for (int i5 = 0; i5 < childCount; i5++) {
            FormattedObject child = compositeFormatter.getChild(i5);
            CrystalAssert.check(null != child);
            Extent endBounds = compositeFormatter.getEndBounds(child);
            if (endBounds.getRight() > i3) {
                i3 = endBounds.getRight();
            }
            if (endBounds.getBottom() > i4) {
                i4 = endBounds.getBottom();
            }
        }
        int height = adjustForCut(i4, compositeFormatter.getFormatState());
        if (i3 != compositeFormatter.getWidth() || height != compositeFormatter.getHeight()) {
            compositeFormatter.setSize(new TwipSize(i3, height));
        }
    }

    static int adjustForCut(int i, FormatState formatState) {
        int result = i;
        if (formatState instanceof ContainerLayout) {
            result = Math.max(i, ((ContainerLayout) formatState).getContainerHeight());
        }
        return result;
    }

    int getCutPositionValue() {
        if (this.owner.next instanceof ContainerLayout) {
            return ((ContainerLayout) this.owner.next).getContainerHeight();
        }
        return this.owner.getHeight();
    }
}
