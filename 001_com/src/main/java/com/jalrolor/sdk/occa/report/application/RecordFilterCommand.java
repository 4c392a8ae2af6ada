/*
 * Insert/remove command for single items of one filter type, whose requests carry the resulting
 * filter text rather than the item. The constructor and setFilter derive the action kind and
 * request IDs from filterType, and after setFilter the add and remove IDs are the same value.
 * prepare performs the item change through InsertRemoveCommand and then recomputes newText from
 * the filter. getRequest therefore sends the edited text, and getUndoRequest sends the text that
 * setFilter captured.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class RecordFilterCommand
  extends FilterCommand
{
  RecordFilterCommand()
  {
    this.addMode = true;
    this.actionKind = getRequestType(this.filterType);
    // Only the add ID is set here; the remove ID keeps the base default until setFilter runs.
    this.addRequestId = getRequestId(this.filterType);
  }
  
  @Override
  public RequestBase getRequest()
  {
    // addMode chooses the ID, while the forward request always carries newText and the undo
    // request always carries currentText.
    return createFilterRequest(this.addMode ? this.addRequestId : this.removeRequestId, this.newText, false);
  }
  
  @Override
  public RequestBase getUndoRequest()
  {
    return createFilterRequest(this.addMode ? this.removeRequestId : this.addRequestId, this.currentText, false);
  }
  
  @Override
  Object getItem(int position)
    throws ReportSDKException
  {
    // A missing controller, or one that is not a DataDefController, raises a ReportSDKException
    // with this code and an empty message.
    if ((this.controller == null) || (!(this.controller instanceof DataDefController))) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    DataDefController dataDefController = (DataDefController)this.controller;
    return dataDefController.getGroupFilterController().getFilterItem(this.filterType, position);
  }
  
  @Override
  int insertItemAt(int position, Object newItem)
    throws ReportSDKException
  {
    // Items that are not IFilterItem, null included, are rejected before the controller is
    // checked.
    if (!(newItem instanceof IFilterItem)) {
      throw new IllegalArgumentException();
    }
    if ((this.controller == null) || (!(this.controller instanceof DataDefController))) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    DataDefController dataDefController = (DataDefController)this.controller;
    return dataDefController.getRecordFilterController().insertFilterItem(this.filterType, position, (IFilterItem)newItem);
  }
  
  @Override
  void deleteAt(int position)
    throws ReportSDKException
  {
    if ((this.controller == null) || (!(this.controller instanceof DataDefController))) {
      ReportSDKException.throwReportSDKException(-2147215357, "");
    }
    DataDefController dataDefController = (DataDefController)this.controller;
    dataDefController.getRecordFilterController().removeFilterItemAt(this.filterType, position);
  }
  
  @Override
  public void prepare()
    throws ReportSDKException
  {
    super.prepare();
    // Computed after super.prepare, so the text is read from the filter once the item change has
    // run. This step needs a non-null filter from setFilter.
    this.newText = this.filter.computeText();
  }
  
  @Override
  void setFilter(FilterType type, IFilter filter)
  {
    super.setFilter(type, filter);
    // The add ID and the remove ID become the same request ID for the new type.
    this.removeRequestId = getRequestId(this.filterType);
    this.addRequestId = this.removeRequestId;
    this.actionKind = getRequestType(this.filterType);
  }
}
