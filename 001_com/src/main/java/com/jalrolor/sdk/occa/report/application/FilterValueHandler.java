/*
 * Moves a filter item within a filter. computeFilterValue asks the filter controller for the
 * current filterType to move an item from first to second and returns its answer, and
 * getFilterValue reads an item by position. Forward requests are modify-filter requests built from
 * filterName, and undo requests are built from filterText. prepare refreshes filterName after the
 * parent's preparation. actionKind and requestId are derived from filterType by setFilter and by
 * initFilterFields.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class FilterValueHandler extends FilterValueBase {
  FilterValueHandler() {
  }

  @Override
  public RequestBase getRequest() {
    return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.filterName, false);
  }

  @Override
  public RequestBase getUndoRequest() {
    return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.filterText, false);
  }

  void applyIndexes(int first, int second) {
  }

  @Override
  Object getFilterValue(int position) {
    // A missing controller raises NullPointerException explicitly rather than failing in the cast.
    if (this.controller == null) {
      throw new NullPointerException();
    } else {
      return ((DataDefController)this.controller).getFilterItem(this.filterType, position);
    }
  }

  @Override
  int computeFilterValue(int first, int second) {
    if (this.controller == null) {
      throw new NullPointerException();
    } else {
      // The controller's moveFilterItem result is returned unchanged.
      return ((DataDefController)this.controller).getFilterController(this.filterType).moveFilterItem(this.filterType, first, second);
    }
  }

  void initFilterFields() {
    // These are the same two assignments setFilter performs, but they use the filterType already
    // held.
    this.actionKind = FilterRequestFactory.getFilterCode(this.filterType);
    this.requestId = FilterRequestFactory.getFilterRequestId(this.filterType);
  }

  @Override
  public void prepare() throws ReportSDKException {
    super.prepare();
    // Recomputing filterName after super.prepare means the forward request reflects the filter as
    // it is at this point.
    this.filterName = this.filter.computeText();
  }

  @Override
  void setFilter(FilterType type, IFilter filter) {
    super.setFilter(type, filter);
    // Recomputed so the request id matches the filter type just set.
    this.actionKind = FilterRequestFactory.getFilterCode(this.filterType);
    this.requestId = FilterRequestFactory.getFilterRequestId(this.filterType);
  }
}
