/*
 * Formats a detail section inside a page layout that may give it left and right bounds and a fixed
 * top height. For each data position, formatAtPosition builds params from the owner's fields and a
 * fresh container layout. It wraps them in a NonHeaderFormatter when the layout's flag is set, or
 * a HeightLimitedContainer otherwise, and adopts that child. isWithinLimit narrows which positions
 * the inherited check accepts, using the same flag. computeObjectTop places a row below a given
 * top by the tallest of its area children.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.PageLayout;

class DetailSectionFormatter extends LayoutAwareFormatter {

    /**
     * Supplies detail left, right, top and bottom, and the flag that picks both the child type and
     * the position rule.
     */
    private final PageLayout pageLayout;

    public DetailSectionFormatter(FormatterContext formatterContext, ObjectFormatParams objectFormatParams, PageLayout pageLayout, PendingBreak pendingBreak) throws FormatException {
        super(formatterContext, objectFormatParams, pageLayout.getDetailBottom(), pendingBreak);
        this.pageLayout = pageLayout;
        // A detail top above 0 counts as a fixed height; e.g. a top of 2000 with a params height
        // of 1500 throws, while a top of 0 never does.
        if (hasFixedHeight() && pageLayout.getDetailTop() > objectFormatParams.getHeight()) {
            throw new FormatException(FormatterResources.getFactory(), "detailHeightTooLarge");
        }
    }

    private boolean hasFixedHeight() {
        return this.pageLayout.getDetailTop() > 0;
    }

    @Override
    protected FormattedObject formatAtPosition(DataContext dataContext, LayoutOutcome layoutOutcome) throws FormatException {
        this.complete = false;
        updateRowLayout(dataContext);
        // When lookup(false) returns null, the child starts from the owner's initial state and may
        // keep together; otherwise it gets a null state and keep-together is forced off.
        boolean noPending = FormattedObjectKind.lookup(false) == null;
        FormatState formatState = noPending ? this.owner.initialState : null;
        boolean isKeepTogether = this.owner.isKeepTogether() && noPending;
        ContainerLayout containerLayout = createContainerLayout(dataContext);
        ColumnarSectionFormatter columnarSectionFormatter = null;
        ObjectFormatParams params = this.formatterContext.createParams(this.owner.formatter, computeOrigin(containerLayout), this.owner.target, this.owner.environment, this.owner.parent, formatState, containerLayout, isKeepTogether, this.owner.canSplit, this.owner.pageContext, this.owner.sectionContext, this.owner.reportContext);
        if (this.pageLayout.isFlagSet()) {
            columnarSectionFormatter = new NonHeaderFormatter(this.formatterContext, params, this.pageLayout.getDetailLeft(), this.pageLayout.getDetailRight(), this.styleSource);
        } else {
            columnarSectionFormatter = new HeightLimitedContainer(this.formatterContext, params, this.pageLayout.getDetailLeft(), this.pageLayout.getDetailRight(), this.pageLayout.getDetailTop());
        }
        return adoptChild(columnarSectionFormatter, layoutOutcome);
    }

    @Override
    protected boolean isWithinLimit(DataContext dataContext) throws FormatException {
        if (!super.isWithinLimit(dataContext)) {
            return false;
        }
        // With the flag set, only positions away from the top and bottom pass, and such an edge
        // position is asserted not to be a header; without the flag, only right-aligned positions
        // pass.
        if (this.pageLayout.isFlagSet()) {
            if (dataContext.isAtBottom() || dataContext.isAtTop()) {
                Assertions.check(!dataContext.getFormat().isHeader(), "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
                return false;
            }
            return true;
        }
        return dataContext.isRightAligned();
    }

    /**
     * formattedObject is cast to FormattedRowObject unconditionally, so it must be one. Without a
     * data position at index i2, the object's own height is added to i. Otherwise each area child
     * contributes its height, or its section index when its first section has a group path that
     * requires a separate row, and the largest is added; e.g. i of 1000 with areas of 200 and 350
     * gives 1350.
     */
    @Override
    protected int computeObjectTop(int i, FormattedObject formattedObject, int i2) {
        int maxHeight = 0;
        DataContext rowPosition = findDataContextAt(i2, this.rowContainer.getChildCount());
        FormattedRowObject formattedRowObject = (FormattedRowObject) formattedObject;
        if (null != rowPosition) {
            int childCount = formattedRowObject.getChildCount();
            for (int i3 = 0; i3 < childCount; i3++) {
                FormattedObject child = formattedRowObject.getChild(i3);
                if (!(child instanceof FormattedAreaObject)) {
                    // A child that is not an area stops the loop after the assertion, keeping the
                    // maximum found so far.
                    Assertions.check(false);
                    break;
                }
                FormattedAreaObject formattedAreaObject = (FormattedAreaObject) child;
                DataContext areaPosition = formattedAreaObject.getDataPosition(true);
                Assertions.check(areaPosition.isRightAligned() || areaPosition.isLeftAligned());
                GroupPath groupPath = ((FormatSection) formattedAreaObject.getChild(0)).getGroupPath();
                int height;
                if (null != groupPath && requiresSeparateRow(areaPosition, rowPosition, groupPath)) {
                    height = formattedAreaObject.getSectionIndex();
                } else {
                    height = formattedAreaObject.getHeight();
                }
                maxHeight = Math.max(height, maxHeight);
            }
        } else {
            maxHeight = formattedObject.getHeight();
        }
        return i + maxHeight;
    }
}
