/*
 * Keeps charts that are built from a cross-tab in step with that cross-tab. Each cross-tab caches
 * its list of attached charts, and getCrossTabCharts fills that list on first use by scanning the
 * charts the controller returns. The add, update and remove helpers edit the list, and the add and
 * update paths then call syncCrossTabChart so the chart definition matches the cross-tab
 * definition. updateSummaryCharts pushes a summary added or removed at one index into each
 * attached chart, and validateChartMove checks that a chart's cross-tab sits in the header or
 * footer area of the target section.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabChartDefinition;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

final class CrossTabChartUtil
{
    private CrossTabChartUtil()
    {
    }

    /**
     * If charts have same name, we replace the chart in the crosstab.
     */
    static void updateCrossTabChart(IChartObject chart, ReportDefController reportController)
    {
        // The definition is cast to CrossTabChartDefinition without a check, so callers must pass
        // a cross-tab chart. The cross-tab is looked up by the name stored in that definition.
        String crosstabName = ((CrossTabChartDefinition) chart.getChartDefinition()).getCrossTabName();
        IReportObject reportObject = reportController.findObjectByName(crosstabName);
        CrossTabObject crosstab = (CrossTabObject) reportObject;
        ReportObjects crosstabCharts = getCrossTabCharts(crosstab, reportController);
        for (int i = 0; i < crosstabCharts.size(); i++)
        {
            String name1 = chart.getName();
            String name2 = crosstabCharts.getReportObject(i).getName();
            // Names match case-insensitively and only the first match is replaced. When nothing
            // matches, the list stays as it is but the chart is still synced.
            if (name1.equalsIgnoreCase(name2))
            {
                crosstabCharts.set(i, chart);
                break;
            }
        }
        syncCrossTabChart(chart, true, reportController);
    }

    static void removeCrossTabChart(IChartObject chart, ReportDefController reportController)
    {
        // Charts of any other type leave every list untouched.
        if (chart.getChartDefinition().getChartType() == ChartType.crossTab)
        {
            String crosstabName = ((CrossTabChartDefinition) chart.getChartDefinition()).getCrossTabName();
            IReportObject reportObject = reportController.findObjectByName(crosstabName);
            CrossTabObject crosstab = (CrossTabObject) reportObject;
            ReportObjects crosstabCharts = getCrossTabCharts(crosstab, reportController);
            crosstabCharts.remove(chart);
        }
    }

    static void addCrossTabChart(IChartObject chart, ReportDefController reportController)
    {
        String crosstabName = ((CrossTabChartDefinition) chart.getChartDefinition()).getCrossTabName();
        IReportObject reportObject = reportController.findObjectByName(crosstabName);
        // An unknown cross-tab name makes this a no-op. Otherwise the chart is appended without a
        // duplicate check and synced in place.
        if (reportObject != null)
        {
            CrossTabObject crosstab = (CrossTabObject) reportObject;
            ReportObjects crosstabCharts = getCrossTabCharts(crosstab, reportController);
            crosstabCharts.add(chart);
            syncCrossTabChart(chart, true, reportController);
        }
    }

    static void validateChartMove(IChartObject chart, ISection target, ReportDefController reportController, Locale locale) throws ReportDefControllerException
    {
        if (!(chart.getChartDefinition() instanceof CrossTabChartDefinition))
        {
            ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal", locale));
        }
        int sectionIndex = reportController.getReportSectionController().getSectionOrdinal(target);
        // A section the section controller cannot place (ordinal -1), or a detail section, is
        // rejected before any cross-tab lookup.
        if (sectionIndex == -1 || target.getKind() == AreaSectionKind.detail)
        {
            ReportDefControllerException.throwReportDefControllerException(-2147215357, SDKResourceManager.getString("Error_Internal", locale));
        }
        // find crosstab
        IArea headerArea = ReportAreaUtil.getHeaderArea(reportController.getReportDefinition(), sectionIndex);
        IArea footerArea = ReportAreaUtil.getFooterArea(reportController.getReportDefinition(), sectionIndex);
        String crossTabName = ((CrossTabChartDefinition) chart.getChartDefinition()).getCrossTabName();
        IReportObject crosstab = ReportAreaUtil.findReportObject(headerArea, crossTabName);
        // The header area is searched first, so a same-named object there wins over one in the
        // footer area.
        if (crosstab == null)
        {
            crosstab = ReportAreaUtil.findReportObject(footerArea, crossTabName);
        }
        // Finding an object with that name is not enough: it must be of crosstab kind, otherwise
        // the move fails with the Error_MoveCrossTabChartFailed message.
        if (crosstab == null || crosstab.getKind() != ReportObjectKind.crosstab)
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213277, SDKResourceManager.getString("Error_MoveCrossTabChartFailed", locale));
        }
    }

    static void syncCrossTabChart(IChartObject chart, boolean redefine, ReportDefController reportController)
    {
        if (chart.getChartDefinition().getChartType() != ChartType.crossTab)
        {
            return;
        }
        IChartObject updated = chart;
        // With redefine true, the given chart's definition is synced in place and nothing is sent.
        // With false, a clone(true) is synced and then applied through the report object
        // controller as a modification of the original chart.
        if (!redefine)
        {
            updated = (IChartObject) chart.clone(true);
        }
        if (!(updated.getChartDefinition() instanceof CrossTabChartDefinition))
        {
            return;
        }
        CrossTabChartDefinition actual = (CrossTabChartDefinition) updated.getChartDefinition();
        String name = actual.getCrossTabName();
        IReportObject reportObject = reportController.getReportDefinition().findObjectByName(name);
        // If no object exists under the stored cross-tab name, the chart is left unchanged.
        if (reportObject == null)
        {
            return;
        }
        ICrossTabObject crosstab = (ICrossTabObject) reportObject;
        actual.syncWithCrossTab(crosstab.getCrossTabDefinition());
        if (!redefine)
        {
            try
            {
                reportController.getReportObjectController().modify(chart, updated);
            }
            catch (ReportSDKException ex)
            {
                // errors while syncing are ignored
            }
        }
    }

    static void updateSummaryCharts(ICrossTabObject crossTab, int summaryIndex, boolean add, ReportDefController reportController) throws ReportSDKException
    {
        ReportObjects charts = getCrossTabCharts((CrossTabObject) crossTab, reportController);
        for (int i = 0; i < charts.size(); i++)
        {
            IChartObject old = (IChartObject) charts.getReportObject(i);
            // Each chart is cloned so that updateSummary changes only the clone and
            // modifyReportObject receives both the old and the new version.
            IChartObject chart = (IChartObject) old.clone(true);
            if ((chart.getChartDefinition() instanceof CrossTabChartDefinition))
            {
                boolean needAMod = ((CrossTabChartDefinition) chart.getChartDefinition()).updateSummary(summaryIndex, add);
                // Only charts whose updateSummary returns true are modified, each with false as
                // the last argument.
                if (needAMod)
                {
                    reportController.getReportObjectController().modifyReportObject(old, chart, false);
                }
            }
        }
    }


    static ReportObjects getCrossTabCharts(CrossTabObject crosstab, ReportDefController reportController)
    {
        // A non-null cached list is returned as is, even when empty, so the scan below runs only
        // while the cache is null.
        ReportObjects crosstabCharts = crosstab.getCrossTabCharts();
        if (crosstabCharts != null)
        {
            return crosstabCharts;
        }
        else
        {
            crosstabCharts = new ReportObjects();
            try
            {
                ReportObjects charts = reportController.getObjectsOfKind(ReportObjectKind.chart);
                for (int i = 0; i < charts.size(); i++)
                {
                    IChartObject chart = (IChartObject) charts.getReportObject(i);
                    // check if cross-tab
                    if (chart.getChartDefinition().getChartType() == ChartType.crossTab)
                    {
                        if (!(chart.getChartDefinition() instanceof CrossTabChartDefinition))
                        {
                            continue;
                        }
                        CrossTabChartDefinition ctCdef = (CrossTabChartDefinition) chart.getChartDefinition();
                        // check if associated to current cross-tab
                        if (crosstab.getName().equalsIgnoreCase(ctCdef.getCrossTabName()))
                        {
                            crosstabCharts.add(chart);
                        }
                    }
                }
            }
            finally
            {
                // The list is stored in finally, so if the scan throws, the charts gathered so far
                // are cached and later calls return that partial list without rescanning.
                crosstab.setCrossTabCharts(crosstabCharts);
            }
            return crosstabCharts;
        }
    }
}
