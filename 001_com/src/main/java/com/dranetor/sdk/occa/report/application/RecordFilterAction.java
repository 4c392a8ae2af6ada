package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class RecordFilterAction extends FilterActionBase
{
  /**
   * Redo sends the text computed after the last execute; undo sends the text captured when the
   * filter was set.
   */
  @Override
  public RequestBase getDoRequest()
  {
    return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.currentText, false);
  }

  @Override
  public RequestBase getUndoRequest()
  {
    return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.filterText, false);
  }

  @Override
  Object getItem(int itemIndex)
  {
    if (this.controller != null)
    {
      return ((DataDefController)this.controller).getFilterItem(this.filterType, itemIndex);
    }
    else
    {
      // A missing controller fails here rather than at the cast below.
      throw new NullPointerException();
    }
  }

  @Override
  int swapItems(int from, int to)
  {
    if (this.controller != null)
    {
      return ((DataDefController)this.controller).getFilterController(this.filterType)
                                                                          .relocateFilterItem(this.filterType, from, to);
    }
    else
    {
      throw new NullPointerException();
    }
  }

  /**
   * Recomputes the status and the request id, the same way setFilter does, so they follow the
   * current filter type.
   */
  void refreshState()
  {
    this.status = FilterRequestFactory.getFilterRequestCode(this.filterType);
    this.requestId = FilterRequestFactory.getModifyFilterRequestId(this.filterType);
  }

  @Override
  public void execute()
    throws ReportSDKException
  {
    super.execute();
    // The text is captured only after super.execute has applied the change, so it reflects the new
    // filter state.
    this.currentText = this.filter.computeText();
  }

  @Override
  void setFilter(FilterType filterType, IFilter filter)
  {
    super.setFilter(filterType, filter);
    // The base already set the status; the request id must be refreshed too because getDoRequest
    // and getUndoRequest use it.
    this.requestId = FilterRequestFactory.getModifyFilterRequestId(this.filterType);
  }
}
