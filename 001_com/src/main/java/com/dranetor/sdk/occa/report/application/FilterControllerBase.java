/*
 * Base for filter actions. It stores the filter, its type and its computed text, and it derives
 * the request status from the filter type through FilterRequestFactory. The fields start as a
 * record filter with empty text.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;

abstract class FilterControllerBase extends IndexedRequestAction {
    FilterType filterType = FilterType.record;
    String filterText = "";
    String label = "";
    IFilter filter = null;

    void setFilter( FilterType filterType, IFilter filter ) {
        this.filterType = filterType;
        this.filter = filter;
        // A null filter sets the text to null, not back to the empty initial value.
        this.filterText = ( this.filter != null ) ? this.filter.computeText() : null;
        this.status = FilterRequestFactory.getFilterRequestCode( filterType );
        return;
    }

}
