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
    return this.helper.buildFilterRequest(this.filterIndex, this.currentText, false);
  }

  @Override
  public RequestBase getUndoRequest()
  {
    return this.helper.buildFilterRequest(this.filterIndex, this.filterText, false);
  }

  @Override
  Object getFilterItem(int itemIndex)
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
  int getItemIndex(int groupIndex, int filterIndex)
  {
    if (this.controller != null)
    {
      return ((DataDefController)this.controller).getFilterControllerFor(this.filterType)
                                                                          .findItemIndex(this.filterType, groupIndex, filterIndex);
    }
    else
    {
      throw new NullPointerException();
    }
  }

  /**
   * Recomputes both indexes from the helper, the same way setFilter does, so they follow the
   * current filter type.
   */
  void refreshState()
  {
    this.index = this.helper.indexOf(this.filterType);
    this.filterIndex = this.helper.filterIndexOf(this.filterType);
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
    // The base already set index; filterIndex must be refreshed too because getDoRequest and
    // getUndoRequest use it.
    this.index = this.helper.indexOf(this.filterType);
    this.filterIndex = this.helper.filterIndexOf(this.filterType);
  }
}
