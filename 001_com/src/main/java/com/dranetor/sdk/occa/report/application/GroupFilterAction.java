package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFilterItem;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Group filter action addressed by group path; preferCurrent decides which index redo uses and
 * which undo uses.
 */
class GroupFilterAction extends GroupFilterRequestAction
{
  GroupFilterAction()
  {
    this.preferCurrent = true;
    // Both indexes are looked up from groupPath as it stands at construction; setFilter recomputes
    // them.
    this.index = lookupIndex(this.groupPath);
    this.currentIndex = lookupAltIndex(this.groupPath);
  }

  @Override
  public RequestBase getDoRequest()
  {
    // Redo and undo pick opposite indexes, so toggling preferCurrent swaps them.
    return buildRequest(this.preferCurrent ? this.currentIndex : this.previousIndex, this.newText, false);
  }

  @Override
  public RequestBase getUndoRequest()
  {
    return buildRequest(this.preferCurrent ? this.previousIndex : this.currentIndex, this.oldText, false);
  }

  @Override
  Object getGroupFilterItem(int fiIndex)
    throws ReportSDKException
  {
    if (this.controller == null || !(this.controller instanceof DataDefController))
    {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    return((DataDefController)this.controller).getGroupFilterController().getFilterItem(this.groupPath, fiIndex);
  }

  @Override
  int addRecordFilterItem(int index, Object filterItem)
    throws ReportSDKException
  {
    if (!(filterItem instanceof IFilterItem))
    {
      // The argument type is checked before the controller.
      throw new IllegalArgumentException();
    }
    else if (this.controller == null || !(this.controller instanceof DataDefController))
    {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    // Items are added through the record filter controller, keyed by the group path.
    return((DataDefController)this.controller).getRecordFilterController().addFilterItem(this.groupPath, index, (IFilterItem)filterItem);
  }

  @Override
  public void execute()
    throws ReportSDKException
  {
    super.execute();
    // The new text is read after super.execute applies the change.
    this.newText = this.filter.computeText();
  }

  @Override
  void removeRecordFilterItem(int index)
    throws ReportSDKException
  {
    if (this.controller == null || !(this.controller instanceof DataDefController))
    {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    ((DataDefController)this.controller).getRecordFilterController().removeFilterItem(this.groupPath, index);
  }

  @Override
  void setFilter(FilterType filterType, IFilter filter)
  {
    super.setFilter(filterType, filter);
    // After setFilter, current and previous start out equal.
    this.currentIndex = this.previousIndex = lookupAltIndex(this.groupPath);
    this.index = lookupIndex(this.groupPath);
  }
}
