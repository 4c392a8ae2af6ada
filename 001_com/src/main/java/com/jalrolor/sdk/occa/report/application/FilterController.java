package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;

abstract class FilterController extends AbstractModifyCommand
{
    /**
     * A null filter clears filterText to null, not to the empty string the field starts with.
     */
    void setFilter(final FilterType filterType, final IFilter filter) {
        this.filterType = filterType;
        this.filter = filter;
        if (this.filter != null) {
            this.filterText = this.filter.computeText();
        }
        else {
            this.filterText = null;
        }
        this.type = FilterRequestFactory.getFilterCode(filterType);
    }
    
    FilterType filterType = FilterType.record;
    String filterText = "";
    String filterLabel = "";
    IFilter filter = null;
}
