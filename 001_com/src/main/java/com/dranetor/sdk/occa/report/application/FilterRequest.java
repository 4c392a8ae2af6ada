/*
 * Base for filter requests that holds the filter type, its computed text and the filter object.
 * Its static helpers delegate request building, code lookup and request-ID lookup to
 * FilterRequestFactory, and setFilter keeps status in step with the filter type.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;

abstract class FilterRequest extends ObjectUpdateRequest
{
  FilterType filterType;
  String filterText;
  String filterKey;
  IFilter filter;
  boolean filterSet;
  FilterRequest()
  {
    // Defaults to a record filter with null text and no filter object.
    filterType = FilterType.record;
    filterText = null;
    filterKey = null;
    filter = null;
    filterSet = false;
  }
  static RequestBase buildRequest(RequestID id, String text, boolean doAdd)
  {
    return FilterRequestFactory.createModifyFilterRequest(id, text, doAdd);
  }
  static int toFilterCode(FilterType filterType)
  {
    return FilterRequestFactory.getFilterRequestCode(filterType);
  }
  static RequestID toRequestId(FilterType filterType)
  {
    return FilterRequestFactory.getModifyFilterRequestId(filterType);
  }
  /**
   * Same rules as FilteredRequest.setFilter: a null filter clears the text, and status always
   * follows the filter type.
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
    status = toFilterCode(this.filterType);
  }
}
