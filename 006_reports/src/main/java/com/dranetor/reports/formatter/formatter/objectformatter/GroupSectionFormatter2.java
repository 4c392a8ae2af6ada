/*
 * Formats a group section either through the inherited path or, when the report uses column layout
 * for the current position, through a detail or group section child. Both paths first clear
 * complete and refresh the row layout. The column path builds params from the owner's fields with
 * splitting disabled, and picks the child type by the page layout's direction.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.OnOffFlag;
import com.dranetor.reports.reportdefinition.PageLayout;

public class GroupSectionFormatter2 extends LayoutAwareFormatter {
    public GroupSectionFormatter2(FormatterContext formatterContext, ObjectFormatParams objectFormatParams, int i) {
        // A PendingBreak is created only when the format context reports suppressed content;
        // otherwise null is passed.
        super(formatterContext, objectFormatParams, i, objectFormatParams.formatter.hasSuppressed() ? new PendingBreak(objectFormatParams.formatter) : null);
    }

    /**
     * Column layout needs the report option enabled and a detail left above 0. With the page flag
     * set, left- or right-aligned positions qualify; otherwise only right-aligned ones do.
     */
    private boolean usesColumnLayout(DataContext dataContext) {
        PageLayout pageLayout = getReportDefinition().getPageLayout();
        if (!getReportDefinition().getReportOptions().isColumnLayoutEnabled() || pageLayout.getDetailLeft() <= 0) {
            return false;
        }
        if (pageLayout.isFlagSet()) {
            return dataContext.isRightAligned() || dataContext.isLeftAligned();
        }
        return dataContext.isRightAligned();
    }

    @Override
    protected FormattedObject formatAtPosition(DataContext dataContext, LayoutOutcome layoutOutcome) throws FormatException {
        this.complete = false;
        updateRowLayout(dataContext);
        FormattedObject result;
        if (usesColumnLayout(dataContext)) {
            result = formatColumns(dataContext, layoutOutcome);
        } else {
            result = super.formatAtPosition(dataContext, layoutOutcome);
        }
        return result;
    }

    private FormattedObject formatColumns(DataContext dataContext, LayoutOutcome layoutOutcome) throws FormatException {
        boolean noPending = FormattedObjectKind.lookup(false) == null;
        // When lookup(false) is not null, the state falls back to this formatter's current state
        // instead of null.
        FormatState formatState = noPending ? this.owner.initialState : this.currentState;
        boolean isKeepTogether = this.owner.isKeepTogether() && noPending;
        ContainerLayout containerLayout = createContainerLayout(dataContext);
        // Children built here are never allowed to split, whatever the owner's own setting.
        boolean canSplit = false;
        PageLayout pageLayout = getReportDefinition().getPageLayout();
        ContainerFormatter2 sectionFormatter = null;
        ObjectFormatParams params = this.formatterContext.createParams(this.owner.formatter, computeOrigin(containerLayout), this.owner.target, this.owner.environment, this.owner.parent, formatState, containerLayout, isKeepTogether, canSplit, this.owner.pageContext, this.owner.sectionContext, this.owner.reportContext);
        // Direction off selects a DetailSectionFormatter; any other value selects a
        // GroupSectionFormatter.
        if (pageLayout.getDirection() == OnOffFlag.off) {
            sectionFormatter = new DetailSectionFormatter(this.formatterContext, params, pageLayout, this.styleSource);
        } else {
            sectionFormatter = new GroupSectionFormatter(this.formatterContext, params, pageLayout, this.styleSource);
        }
        return adoptChild(sectionFormatter, layoutOutcome);
    }
}
