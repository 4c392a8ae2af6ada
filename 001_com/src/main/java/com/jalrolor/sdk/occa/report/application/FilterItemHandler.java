/*
 * Edits one filter item as a modifiable-value action. getValue and setValue reach the item through
 * the DataDefController for the current filterType. The forward request is a modify-filter request
 * built from filterName, and the undo request is built from filterText. prepare runs the parent's
 * preparation and then recomputes filterName from the filter. actionKind and requestId are derived
 * from filterType in the constructor and again in setFilter.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class FilterItemHandler extends FilterAction {
  FilterItemHandler() {
    // At construction filterType holds whatever the parent initialised it to. setFilter recomputes
    // both fields once a type is given.
    this.actionKind = FilterRequestFactory.getFilterCode(this.filterType);
    this.requestId = FilterRequestFactory.getFilterRequestId(this.filterType);
  }

  @Override
  public RequestBase getRequest() {
    return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.filterName, false);
  }

  @Override
  public RequestBase getUndoRequest() {
    return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.filterText, false);
  }

  @Override
  Object getValue(int position) {
    if (this.controller == null) {
      // A missing controller raises NullPointerException explicitly here, rather than failing
      // later inside the cast.
      throw new NullPointerException();
    } else {
      // This reads through DataDefController.getFilterItem, while setValue writes through that
      // type's filter controller.
      return ((DataDefController)this.controller).getFilterItem(this.filterType, position);
    }
  }

  @Override
  void setValue(int position, Object value) {
    if (this.controller == null) {
      throw new NullPointerException();
    } else {
      ((DataDefController)this.controller).getFilterController(this.filterType).setFilterItem(this.filterType, position, (IFilterItem)value);
    }
  }

  @Override
  public void prepare() throws ReportSDKException {
    super.prepare();
    // filterName is refreshed only after super.prepare. A request built before prepare carries
    // whatever filterName held earlier.
    this.filterName = this.filter.computeText();
  }

  @Override
  void setFilter(FilterType type, IFilter filter) {
    super.setFilter(type, filter);
    // Both derived fields must follow the new filterType, or requests would go out with the id of
    // the previous type.
    this.actionKind = FilterRequestFactory.getFilterCode(this.filterType);
    this.requestId = FilterRequestFactory.getFilterRequestId(this.filterType);
  }
}
