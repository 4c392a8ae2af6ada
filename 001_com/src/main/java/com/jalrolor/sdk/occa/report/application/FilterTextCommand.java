/*
 * Replaces the whole text of one filter type. getRequest sends newText and getUndoRequest sends
 * currentText, each in a modify-filter request with the flag false. The constructor and setFilter
 * keep actionKind and requestId matched to filterType. setFilterAt fills both texts from the old
 * and new values that the base class records.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.Filter;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class FilterTextCommand
  extends FilterBaseCommand
{
  FilterTextCommand()
  {
    this.actionKind = FilterRequestFactory.getFilterCode(this.filterType);
    this.requestId = FilterRequestFactory.getFilterRequestId(this.filterType);
  }
  
  @Override
  public RequestBase getRequest()
  {
    return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.newText, false);
  }
  
  @Override
  public RequestBase getUndoRequest()
  {
    return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.currentText, false);
  }
  
  @Override
  Object getValue(int index)
  {
    // The controller must be set before a value is read or written; otherwise a
    // NullPointerException is thrown.
    if (this.controller == null) {
      throw new NullPointerException();
    }
    // The index argument is ignored, and the filter is chosen by filterType alone.
    DataDefController dataDefController = (DataDefController)this.controller;
    return dataDefController.getFilter(this.filterType);
  }
  
  @Override
  void setValue(int index, Object value)
  {
    if (this.controller == null) {
      throw new NullPointerException();
    }
    // Anything that is not an IFilter, null included, raises ClassCastException.
    if ((value instanceof IFilter))
    {
      DataDefController dataDefController = (DataDefController)this.controller;
      FilterController filterController = dataDefController.getFilterController(this.filterType);
      filterController.setFilter(this.filterType, (IFilter)value);
    }
    else
    {
      throw new ClassCastException();
    }
  }
  
  @Override
  void setFilter(FilterType type, IFilter filter)
  {
    super.setFilter(type, filter);
    // Recomputed after super.setFilter so that a changed type also changes the request code and
    // ID.
    this.actionKind = FilterRequestFactory.getFilterCode(this.filterType);
    this.requestId = FilterRequestFactory.getFilterRequestId(this.filterType);
  }
  
  void setFilterAt(int index, IFilter filter)
    throws ReportSDKException
  {
    super.setIndexAndValue(index, filter);
    // Each text is replaced only when its value is present, so a null value keeps the earlier
    // text.
    if (this.newValue != null) {
      this.newText = ((Filter)this.newValue).computeText();
    }
    if (this.oldValue != null) {
      this.currentText = ((Filter)this.oldValue).computeText();
    }
  }
}
