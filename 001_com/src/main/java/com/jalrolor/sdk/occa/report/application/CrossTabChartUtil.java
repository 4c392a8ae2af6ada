/*
 * Keeps charts built on a cross-tab in step with that cross-tab. Each CrossTabObject caches the
 * list of charts whose CrossTabChartDefinition names it, compared ignoring case, and
 * crossTabChartsOf builds that list on first use. The add, remove and replace helpers edit the
 * cached list, and syncChart copies the cross-tab's current definition into a chart.
 * updateSummaryCharts and moveCharts apply a cross-tab edit to every chart in the list.
 * checkChartMove validates a chart move before it is made, and the cache on the cross-tab object
 * is the only state these static helpers share.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.definition.Area;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.definition.ChartType;
import com.jalrolor.sdk.occa.report.definition.CrossTabChartDefinition;
import com.jalrolor.sdk.occa.report.definition.CrossTabObject;
import com.jalrolor.sdk.occa.report.definition.IArea;
import com.jalrolor.sdk.occa.report.definition.IChartObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.IReportDefinition;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.Section;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.lib.ReportDefControllerException;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

final class CrossTabChartUtil
{
    private CrossTabChartUtil() {
    }

    /**
     * The chart must carry a CrossTabChartDefinition because its definition is cast without a
     * check. When the named cross-tab does not exist, a throwaway empty list makes the loop do
     * nothing.
     */
    static void replaceChart(final IChartObject chartObject, final ReportDefController reportDefController) {
        final CrossTabObject crossTabObject = (CrossTabObject)reportDefController.findObjectByName(((CrossTabChartDefinition)chartObject.getChartDefinition()).getCrossTabName());
        final ReportObjects crossTabCharts = crossTabObject == null ? new ReportObjects() : crossTabChartsOf(crossTabObject, reportDefController);
        for (int i = 0; i < crossTabCharts.size(); ++i) {
            // Matching is by name ignoring case, because the cached entry can be a different
            // instance from the caller's chart; only the first match is replaced.
            if (chartObject.getName().equalsIgnoreCase(crossTabCharts.getReportObject(i).getName())) {
                crossTabCharts.set(i, chartObject);
                break;
            }
        }
        // Runs even when no entry was replaced; syncChart itself returns early when the cross-tab
        // cannot be found.
        syncChart(chartObject, true, reportDefController);
    }

    /**
     * Re-syncs every cached chart in place; on the first call for this cross-tab, crossTabChartsOf
     * builds the cache from the report's charts.
     */
    static void refreshCharts(final CrossTabObject crossTabObject, final ReportDefController reportDefController) {
        final ReportObjects crossTabCharts = crossTabChartsOf(crossTabObject, reportDefController);
        for (int i = 0; i < crossTabCharts.size(); ++i) {
            syncChart((IChartObject)crossTabCharts.getReportObject(i), true, reportDefController);
        }
    }

    /**
     * Unlike the other helpers, this one scans all charts through the report object controller
     * instead of the cache, and passes flag to refreshChart for each cross-tab chart that names
     * crossTabName.
     */
    static void updateChartsNamed(final String crossTabName, final ReportObjectController reportObjectController, final boolean flag) throws ReportSDKException {
        final ReportObjects reportObjectsByKind = reportObjectController.getReportObjectsByKind(ReportObjectKind.chart);
        for (int i = 0; i < reportObjectsByKind.size(); ++i) {
            final IChartObject chartObject = (IChartObject)reportObjectsByKind.getReportObject(i);
            // The chart type is tested first, so the cast to CrossTabChartDefinition runs only for
            // cross-tab charts.
            if (chartObject.getChartDefinition().getChartType() == ChartType.crossTab && ((CrossTabChartDefinition)chartObject.getChartDefinition()).getCrossTabName().equalsIgnoreCase(crossTabName)) {
                reportObjectController.refreshChart(chartObject, flag);
            }
        }
    }

    /**
     * Charts that are not cross-tab charts, and charts whose cross-tab no longer exists, are
     * ignored. If no cache exists yet, it is built first and the chart is then removed from it.
     */
    static void removeChart(final IChartObject chartObject, final ReportDefController reportDefController) {
        if (chartObject.getChartDefinition().getChartType() == ChartType.crossTab) {
            final CrossTabObject crossTabObject = (CrossTabObject)reportDefController.findObjectByName(((CrossTabChartDefinition)chartObject.getChartDefinition()).getCrossTabName());
            if (crossTabObject != null) {
                final ReportObjects crossTabCharts = crossTabChartsOf(crossTabObject, reportDefController);
                crossTabCharts.remove(chartObject);
            }
        }
    }

    /**
     * Does nothing when the named cross-tab is missing; otherwise the chart is appended to the
     * cached list and synced in place.
     */
    static void addChart(final IChartObject o, final ReportDefController reportDefController) {
        final CrossTabObject crossTabObject = (CrossTabObject)reportDefController.findObjectByName(((CrossTabChartDefinition)o.getChartDefinition()).getCrossTabName());
        if (crossTabObject != null) {
            final ReportObjects crossTabCharts = crossTabChartsOf(crossTabObject, reportDefController);
            crossTabCharts.add(o);
            syncChart(o, true, reportDefController);
        }
    }

    /**
     * Passes only when the chart has a CrossTabChartDefinition, the target section lies outside
     * the detail area at a known level, and an object of crosstab kind with the chart's cross-tab
     * name lies in the header or footer area of that same level. Each other case goes to
     * throwReportDefControllerException. For example, a target section at group level 2 is checked
     * against group header and footer 1.
     */
    static void checkChartMove(final IChartObject chartObject, final ISection section, final ReportDefController reportDefController, final Locale locale) throws ReportDefControllerException {
        if (!(chartObject.getChartDefinition() instanceof CrossTabChartDefinition)) {
            ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal", locale));
        }
        final int areaLevel = reportDefController.getReportSectionController().getAreaLevel(section);
        if (areaLevel == -1 || section.getKind() == AreaSectionKind.detail) {
            ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal", locale));
        }
        final IArea headerAreaAt = headerAreaAt(reportDefController.getReportDefinition(), areaLevel);
        final IArea footerAreaAt = footerAreaAt(reportDefController.getReportDefinition(), areaLevel);
        final String crossTabName = ((CrossTabChartDefinition)chartObject.getChartDefinition()).getCrossTabName();
        // The header area is searched first, and the footer area only when the header has no
        // object with that name.
        IReportObject reportObject = findReportObject(headerAreaAt, crossTabName);
        if (reportObject == null) {
            reportObject = findReportObject(footerAreaAt, crossTabName);
        }
        // An object that has the cross-tab's name but a kind other than crosstab also fails the
        // move.
        if (reportObject == null || reportObject.getKind() != ReportObjectKind.crosstab) {
            ReportDefControllerException.throwReportDefControllerException(-2147213277, SDKResourceManager.getString("Error_MoveCrossTabChartFailed", locale));
        }
    }

    // Level 0 is the report area, -1 the page area, anything else a group.
    private static IArea headerAreaAt(final IReportDefinition reportDefinition, final int level) {
        if (level == 0) {
            return reportDefinition.getReportHeaderArea();
        }
        if (level == -1) {
            return reportDefinition.getPageHeaderArea();
        }
        // Group levels start at 1, so level 3 maps to getGroupHeaderArea(2).
        return reportDefinition.getGroupHeaderArea(level - 1);
    }

    /**
     * Uses the same level mapping as headerAreaAt but returns footer areas: 0 is the report
     * footer, -1 the page footer, and n is getGroupFooterArea(n - 1).
     */
    static IArea footerAreaAt(final IReportDefinition reportDefinition, final int level) {
        if (level == 0) {
            return reportDefinition.getReportFooterArea();
        }
        if (level == -1) {
            return reportDefinition.getPageFooterArea();
        }
        return reportDefinition.getGroupFooterArea(level - 1);
    }

    /**
     * Returns the first object whose name matches ignoring case, searching the sections in order;
     * a null area or a null name gives null.
     */
    private static IReportObject findReportObject(final IArea area, final String s) {
        if (area != null && s != null) {
            final Sections sections = area.getSections();
            for (int size = sections.size(), i = 0; i < size; ++i) {
                final ISection section = sections.getSection(i);
                final ReportObjects reportObjects = section.getReportObjects();
                for (final IReportObject reportObject : (Iterable<IReportObject>)reportObjects) {
                    if (s.equalsIgnoreCase(reportObject.getName())) {
                        return reportObject;
                    }
                }
            }
            return null;
        }
        return null;
    }

    // When not in place, a clone is synchronized and then written back through the controller.
    static void syncChart(final IChartObject chartObject, final boolean inPlace, final ReportDefController reportDefController) {
        // Charts that are not cross-tab charts are left alone in both modes.
        if (chartObject.getChartDefinition().getChartType() != ChartType.crossTab) {
            return;
        }
        IChartObject targetChart;
        if (!inPlace) {
            // A deep clone (clone(true)) is edited so the live chart stays as it was until modify
            // replaces it.
            targetChart = (IChartObject)chartObject.clone(true);
        }
        else {
            targetChart = chartObject;
        }
        if (!(targetChart.getChartDefinition() instanceof CrossTabChartDefinition)) {
            return;
        }
        final CrossTabChartDefinition crossTabChartDefinition = (CrossTabChartDefinition)targetChart.getChartDefinition();
        final String crossTabName = crossTabChartDefinition.getCrossTabName();
        // A cross-tab that no longer exists leaves the chart as it was.
        final ICrossTabObject crossTabObject = (ICrossTabObject)reportDefController.getReportDefinition().findObjectByName(crossTabName);
        if (crossTabObject == null) {
            return;
        }
        crossTabChartDefinition.syncWithCrossTab(crossTabObject.getCrossTabDefinition());
        if (!inPlace) {
            try {
                // When modify throws a ReportSDKException, it is ignored and the method returns
                // normally.
                reportDefController.getReportObjectController().modify(chartObject, targetChart);
            }
            catch (ReportSDKException ex) {}
        }
    }

    /**
     * Each cached chart is cloned, and updateSummary decides whether the summary change affects
     * that clone. Only when it returns true is the chart replaced through modifyObject, so charts
     * that are not affected cause no modification.
     */
    static void updateSummaryCharts(final ICrossTabObject crossTabObject, final int summaryIndex, final boolean summaryFlag, final ReportDefController reportDefController) throws ReportSDKException {
        final ReportObjects crossTabCharts = crossTabChartsOf((CrossTabObject)crossTabObject, reportDefController);
        for (int i = 0; i < crossTabCharts.size(); ++i) {
            final IChartObject chartObject = (IChartObject)crossTabCharts.getReportObject(i);
            final IChartObject updatedChart = (IChartObject)chartObject.clone(true);
            if (updatedChart.getChartDefinition() instanceof CrossTabChartDefinition) {
                if (((CrossTabChartDefinition)updatedChart.getChartDefinition()).updateSummary(summaryIndex, summaryFlag)) {
                    reportDefController.getReportObjectController().modifyObject(chartObject, updatedChart, false);
                }
            }
        }
    }

    // Moves the charts of a cross-tab along with it; charts outside the cross-tab's section are stacked in a free section after the target.
    static void moveCharts(final ICrossTabObject crossTabObject, final ISection section, final ReportDefController reportDefController) throws ReportSDKException {
        final ISection sourceSection = reportDefController.getReportDefinition().findSectionByName(crossTabObject.getSectionName());
        final IArea sourceArea = reportDefController.getReportObjectController().getArea(sourceSection);
        final IArea targetArea = reportDefController.getReportObjectController().getArea(section);
        final IReportDefinition reportDefinition = reportDefController.getReportDefinition();
        final int sourceAreaIndex = reportDefinition.getAreas().indexOf(sourceArea);
        final int targetAreaIndex = reportDefinition.getAreas().indexOf(targetArea);
        // This is the index at the same distance from the end of the area list as the target; for
        // 6 areas and a target at index 1 it is 4.
        final int mirroredIndex = reportDefinition.getAreas().size() - targetAreaIndex - 1;
        // Nothing moves when the cross-tab's area is the target area or the area at the mirrored
        // index.
        if (sourceAreaIndex != targetAreaIndex && sourceAreaIndex != mirroredIndex) {
            ISection chartSection = null;
            boolean sectionPending = false;
            // The Area array passed here is a one-element buffer whose contents this method never
            // reads.
            final int sectionIndex = reportDefController.getSectionIndex(section, new Area[1]);
            // The section right after the target is reused only when it exists and holds no
            // objects.
            if (sectionIndex + 1 < targetArea.getSections().size() && targetArea.getSections().getSection(sectionIndex + 1).getReportObjects().size() == 0) {
                chartSection = targetArea.getSections().getSection(sectionIndex + 1);
            }
            // The new section is only built here and added later, when the first chart needs it,
            // so no empty section appears when every chart shares the cross-tab's section.
            if (chartSection == null) {
                chartSection = new Section();
                chartSection.setName(reportDefController.createSectionName(targetArea));
                chartSection.setKind(targetArea.getKind());
                chartSection.setHeight(ReportDefController.DEFAULT_SECTION_HEIGHT);
                sectionPending = true;
            }
            final ReportObjects crossTabCharts = crossTabChartsOf((CrossTabObject)crossTabObject, reportDefController);
            int top = ReportDefController.OBJECT_SPACING;
            for (int i = 0; i < crossTabCharts.size(); ++i) {
                final IChartObject chartObject = (IChartObject)crossTabCharts.getReportObject(i);
                // Charts in the cross-tab's own section move to the target section and keep their
                // top and left.
                if (chartObject.getSectionName().equalsIgnoreCase(sourceSection.getName())) {
                    reportDefController.getReportObjectController().move(chartObject, section, chartObject.getTop(), chartObject.getLeft());
                }
                else {
                    if (sectionPending) {
                        reportDefController.getReportSectionController().add(chartSection, targetArea, sectionIndex + 1);
                        // The section is looked up again by name after it is added, so the later
                        // moves go to the section as the controller finds it.
                        chartSection = reportDefController.findSectionByName(chartSection.getName());
                        sectionPending = false;
                    }
                    reportDefController.getReportObjectController().move(chartObject, chartSection, top, ReportDefController.DEFAULT_OBJECT_LEFT);
                    // Charts are stacked downward with spacing S = OBJECT_SPACING: the first sits
                    // at S, and a second one after a chart of height h1 sits at 2S + h1.
                    top += chartObject.getHeight() + ReportDefController.OBJECT_SPACING;
                }
            }
        }
    }

    // Returns the cached charts of a cross-tab, collecting and caching them on first use.
    private static ReportObjects crossTabChartsOf(final CrossTabObject crossTabObject, final ReportDefController reportDefController) {
        ReportObjects crossTabCharts = crossTabObject.getCrossTabCharts();
        // An empty cached list is also returned as it is, so a cross-tab with no charts is not
        // scanned again.
        if (crossTabCharts != null) {
            return crossTabCharts;
        }
        crossTabCharts = new ReportObjects();
        try {
            final ReportObjects charts = reportDefController.getObjectsByKind(ReportObjectKind.chart);
            for (int i = 0; i < charts.size(); ++i) {
                final IChartObject chartObject = (IChartObject)charts.getReportObject(i);
                if (chartObject.getChartDefinition().getChartType() == ChartType.crossTab && chartObject.getChartDefinition() instanceof CrossTabChartDefinition) {
                    final CrossTabChartDefinition crossTabChartDefinition = (CrossTabChartDefinition)chartObject.getChartDefinition();
                    if (crossTabObject.getName().equalsIgnoreCase(crossTabChartDefinition.getCrossTabName())) {
                        crossTabCharts.add(chartObject);
                    }
                }
            }
        }
        catch (ReportSDKException ex) {
            // On failure the charts gathered so far are returned, and the finally block caches
            // that partial list too.
            return crossTabCharts;
        }
        finally {
            // Runs on both the normal path and the error path, so a scan happens at most once for
            // each cross-tab object.
            crossTabObject.setCrossTabCharts(crossTabCharts);
        }
        return crossTabCharts;
    }
}
