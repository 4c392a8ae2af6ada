package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;

abstract class FilteredRequest extends ParameterFieldRequestBase
{
  FilterType filterType;
  String filterText;
  String label;
  IFilter filter;
  FilteredRequest()
  {
    filterType = FilterType.record;
    filterText = "";
    label = "";
    filter = null;
  }
  /**
   * A null filter leaves filterText null rather than the empty string set in the constructor.
   * The status always follows the filter type, even when the filter is null.
   */
  void setFilter(FilterType filterType, IFilter filter)
  {
    this.filterType = filterType;
    this.filter = filter;
    if( this.filter != null ) {
      filterText = this.filter.computeText();
    } else {
      filterText = null;
    }
    status = FilterRequestFactory.getFilterRequestCode(this.filterType);
  }
}
