/*
 * Picks the remote-agent request ID and the numeric request code for changing one kind of filter,
 * and builds the ModifyFilterRequest that carries the new filter text.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyFilterRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.FilterType;

class FilterRequestFactory {

  /**
   * Sets the ID, the append flag and the filter text on a new request without checking any of
   * them, so a null filterText goes into the request unchanged.
   */
  static RequestBase createModifyFilterRequest(RequestID requestId, String filterText, boolean append) {
    ModifyFilterRequest req = new ModifyFilterRequest();
    req.setID(requestId);
    req.setAppend(append);
    req.setFilterText(filterText);
    return req;
  }

  /**
   * FilterType values 0 to 3 select the group, record, view-time selection formula and saved-data
   * requests, and any other value throws IllegalArgumentException.
   */
  static RequestID getModifyFilterRequestId(FilterType type) {
    switch (type.value()) {
    case 0:
      return RequestID.modifyGroupFilterRequest;
    case 1:
      return RequestID.modifyRecordFilterRequest;
    case 2:
      return RequestID.modifyViewTimeSelectionFormulaRequest;
    case 3:
      return RequestID.modifySavedDataFilterRequest;
    default:
      throw new IllegalArgumentException();
    }

  }

  // group filters map to code 5, all other filter types to code 4
  static int getFilterRequestCode(FilterType type) {
    switch (type.value()) {
    case 0:
      return 5;
    case 1:
    case 2:
    case 3:
      return 4;
    default:
      throw new IllegalArgumentException();
    }

  }
}
