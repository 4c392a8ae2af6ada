/*
 * Base for filter-editing commands. It holds the filter type, the filter object and the filter
 * text before and after an edit, and it maps a filter type to request codes and IDs through
 * FilterRequestFactory. setFilter captures the current text and the action kind in one step.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;

abstract class FilterCommand
  extends InsertRemoveCommand
{
  FilterType filterType = FilterType.record;
  String currentText = null;
  String newText = null;
  IFilter filter = null;
  boolean filterEnabled = false;
  
  static int getRequestType(FilterType type)
  {
    return FilterRequestFactory.getFilterCode(type);
  }
  
  static RequestID getRequestId(FilterType type)
  {
    return FilterRequestFactory.getFilterRequestId(type);
  }
  
  static RequestBase createFilterRequest(RequestID id, String text, boolean flag)
  {
    return FilterRequestFactory.createModifyFilterRequest(id, text, flag);
  }
  
  void setFilter(FilterType type, IFilter filter)
  {
    this.filterType = type;
    this.filter = filter;
    // A null filter clears currentText instead of computing it from the filter.
    if (this.filter != null) {
      this.currentText = this.filter.computeText();
    } else {
      this.currentText = null;
    }
    this.actionKind = getRequestType(this.filterType);
  }
}
