package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterValues;

import java.util.List;

/**
 * Bundles the report definition, view context and parameter values of one view.
 */
public interface IReportViewInfo
{
    IReportDefinition getReportDefinition();
    ViewContext getViewContext();
    List<ParameterValues> getParameterValues();

    /**
     * How the view fetches its records (LineAndBoxFormatter2 falls back to the section bounds of a
     * line or box when its records are prefetched). No view prefetches: records are read as they
     * are formatted.
     */
    default FetchSettings getFetchSettings()
    {
        return new FetchSettings(false);
    }

    /**
     * The view's options, which EncapsulatedPageArchive hands to its encapsulation info. No view
     * stores any, so a view's options are enabled.
     */
    default ViewOptions getViewOptions()
    {
        return new ViewOptions(true);
    }

}
