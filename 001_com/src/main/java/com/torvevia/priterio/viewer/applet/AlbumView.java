/*
 * Declares the operations of a tabbed report view. They cover page navigation, drill-down into
 * groups, charts, maps and subreports, sort changes and zoom. They also cover the width and
 * visibility of the group tree, refresh, printing, export and text search. Background jobs are
 * managed through jobsAreActive and stopJobs, and shutDown ends the view. Pages and tabs are
 * addressed by integer numbers through getCurPageN, getLastPageN, showPage and getCurTabN.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.ReportGroup;
import com.torvevia.priterio.viewer.core.SortSpecification;
import com.torvevia.priterio.viewer.core.SubreportID;

public interface AlbumView
{

    public abstract void showAppletInfo();

    public abstract void drillDownOnChart(int i, int j, int k);

    public abstract void drillDownOnMap(int i, int j, int k);

    public abstract void drillDown(ReportGroup reportGroup);

    public abstract void drillDownOnSubreport(SubreportID subreportID);

    public abstract void changeSort(SortSpecification sortSpecification);

    public abstract int getCurTabN();

    public abstract void closeCurTab();

    /**
     * Separate getters return the default group width and the current one, and setGroupWidth
     * changes the current width.
     */
    public abstract int getDefaultGroupWidth();

    public abstract int getGroupWidth();

    public abstract void setGroupWidth(int width);

    /**
     * Takes two separate flags, so the group tree can be enabled and shown independently.
     */
    public abstract void changeGroupTree(boolean enabled, boolean visible);

    public abstract void setZoomFactor(int zoomFactor);

    public abstract void refresh(boolean reload);

    public abstract void interact();

    public abstract void shutDown();

    public abstract void activatePreviewTab();

    public abstract void refreshAllPages();

    public abstract boolean isLastPageNKnown();

    public abstract void printReport();

    public abstract boolean canExport();

    public abstract void exportView();

    public abstract int getCurPageN();

    public abstract int getLastPageN();

    public abstract void showFirstPage();

    public abstract void showLastPage();

    public abstract void showPrevPage();

    public abstract void showNextPage();

    public abstract void showPage(int pageN);

    public abstract void showGroup(ReportGroup reportGroup);

    public abstract void showTextSearch(String searchText);

    public abstract String getLastSearchString();

    public abstract void fetchMissingNodes(ReportGroup reportGroup);

    public abstract boolean jobsAreActive();

    public abstract void stopJobs();
}
