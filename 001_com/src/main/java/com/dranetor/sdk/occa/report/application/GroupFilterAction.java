package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFilterItem;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Adds (or, in remove mode, removes) one item of a filter. The do request carries the filter text
 * after the change and the undo request the text from before it, both as modify-filter requests
 * for the filter's type.
 */
class GroupFilterAction extends GroupFilterRequestAction
{
  // The filter text before the change, taken when the filter is set.
  private String oldText = null;

  GroupFilterAction()
  {
  }

  @Override
  public RequestBase getDoRequest()
  {
    return buildRequest(toRequestId(this.filterType), this.filterText, false);
  }

  @Override
  public RequestBase getUndoRequest()
  {
    return buildRequest(toRequestId(this.filterType), this.oldText, false);
  }

  @Override
  Object getObjectAt(int fiIndex)
    throws ReportSDKException
  {
    return getFilterController().getFilterItem(this.filterType, fiIndex);
  }

  @Override
  int insertObjectAt(int index, Object filterItem)
    throws ReportSDKException
  {
    if (!(filterItem instanceof IFilterItem))
    {
      // The argument type is checked before the controller.
      throw new IllegalArgumentException();
    }
    return getFilterController().insertClonedItem(this.filterType, index, (IFilterItem)filterItem);
  }

  @Override
  void removeAt(int index)
    throws ReportSDKException
  {
    getFilterController().removeFilterItem(this.filterType, index);
  }

  @Override
  public void redo()
    throws ReportSDKException
  {
    super.redo();
    // The new text is read after the change is applied.
    this.filterText = this.filter.computeText();
  }

  @Override
  void setFilter(FilterType filterType, IFilter filter)
  {
    super.setFilter(filterType, filter);
    this.oldText = this.filterText;
  }

  private FilterController getFilterController()
    throws ReportSDKException
  {
    if (this.controller == null || !(this.controller instanceof DataDefController))
    {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    return ((DataDefController)this.controller).getFilterController(this.filterType);
  }
}
