/*
 * Declares the operations of a page view. It moves between pages by number or relative position
 * and shows a group or a text search result. It runs a record search by formula and applies
 * selection formulas. It also handles printing, refresh, reset and shutdown. Feature switches turn
 * hyperlinks, interactive sort and report tooltips on or off. Both setSelectionFormula and refresh
 * return a boolean result, and getLastSearchString and getLastSearchFormula give back the most
 * recent search inputs.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.ReportGroup;

public interface PageView
{

    public abstract String getViewID();

    public abstract void setZoomFactor(int zoomFactor);

    public abstract int getCurPageN();

    public abstract void showFirstPage(boolean force);

    public abstract void showLastPage(boolean force);

    public abstract void showPrevPage();

    public abstract void showNextPage();

    public abstract void showPage(int pageN);

    public abstract void pageUp();

    public abstract void pageDown();

    public abstract void showGroup(ReportGroup reportGroup);

    public abstract void showTextSearch(String searchText);

    public abstract void showRecordSearch(String searchFormula);

    public abstract String getLastSearchString();

    public abstract String getLastSearchFormula();

    public abstract boolean setSelectionFormula(String formulas[]);

    public abstract void printReport();

    public abstract void setCanDrillDown(boolean canDrillDown);

    public abstract boolean refresh(boolean reload);

    public abstract void interact();

    public abstract void reset();

    public abstract void shutDown();

    public abstract void setEnableHyperlink(boolean enable);

    public abstract void setEnableInteractiveSort(boolean enable);

    public abstract void setShowReportTooltips(boolean show);
}
