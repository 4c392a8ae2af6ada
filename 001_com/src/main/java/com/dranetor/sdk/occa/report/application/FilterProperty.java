/*
 * Holds a filter edit. setFilter records the filter type and filter, caches the filter's computed
 * text (or null when the filter is null), and sets the request status from FilterRequestFactory
 * for that type.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;

abstract class FilterProperty extends ParameterFieldRequestBase
{
    FilterType filterType = FilterType.record;
    String filterText = "";
    String label = "";
    IFilter filter = null;

    void setFilter(FilterType type, IFilter filter)
    {
        this.filterType = type;
        this.filter = filter;

        if (this.filter != null)
        {
            this.filterText = this.filter.computeText();
        }
        else
        {
            this.filterText = null;
        }

        this.status = FilterRequestFactory.getFilterRequestCode(filterType);
    }

}
