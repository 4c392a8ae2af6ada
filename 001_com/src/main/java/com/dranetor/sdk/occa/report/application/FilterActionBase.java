/*
 * Shared state for filter actions: the filter type, the filter, the text computed from it when
 * setFilter runs, and a separate current text. Until setFilter is called the type is record and
 * both texts are empty.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;

abstract class FilterActionBase extends FilterRequestAction
{
  FilterType filterType;
  String filterText;
  String currentText;
  IFilter filter;
  boolean modified;

  FilterActionBase()
  {
    this.filterType = FilterType.record;
    this.filterText = "";
    this.currentText = "";
    this.filter = null;
    this.modified = false;
  }

  void setFilter(FilterType filterType, IFilter filter)
  {
    this.filterType = filterType;
    this.filter = filter;
    // A null filter leaves filterText null, not empty.
    if (this.filter != null)
    {
      this.filterText = this.filter.computeText();
    }
    else
    {
      this.filterText = null;
    }
    // The status follows the filter type; subclasses re-derive their request id after this call.
    this.status = FilterRequestFactory.getFilterRequestCode(this.filterType);
  }
}
