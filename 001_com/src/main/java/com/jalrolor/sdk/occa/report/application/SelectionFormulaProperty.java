/*
 * Tracks a change to a filter formula on a DataDefController and takes its type code and request
 * ID from the filter type. The forward request sends the computed filter text, and the undo
 * request sends the stored filter text.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * This action class keeps track of modify SelectionFormula request.
 *  
 */
class SelectionFormulaProperty extends FilterCommandState {

    /**
     * Creates a modify filter formula request to send to the server. 
     */
    @Override
    public RequestBase createRequest()
    {
        // The forward request sends displayName, which perform sets from the filter's computed
        // text once the base perform has run.
        return FilterRequestFactory.createModifyFilterRequest(requestId, displayName, false);
    }

    /**
     * Creates an undo filter formula request to send to the server.
     */
    @Override
    public RequestBase createUndoRequest()
    {
        // Undo sends filterText rather than the computed displayName.
        return FilterRequestFactory.createModifyFilterRequest(requestId, filterText, false);
    }

    void resetSelection(int oldPosition, int newPosition) {}

    @Override
    Object getItem(int index) {
        // The controller is cast without a type check, so any controller other than a
        // DataDefController fails with ClassCastException.
        if( controller == null ) {
            throw new NullPointerException();
        }
        return ((DataDefController)controller).getFilterItem(filterType,index);
    }

    @Override
    int moveItem(int oldPosition, int newPosition) {
        if( controller == null ) {
            throw new NullPointerException();
        }
        return  ((DataDefController)controller).getFilterController(filterType).moveFilterItem( filterType, oldPosition, newPosition);
    }

    void refreshKeys() {
        type = FilterRequestFactory.getFilterCode(filterType);
        requestId = FilterRequestFactory.getFilterRequestId(filterType);
    }

    @Override
    public void perform() throws ReportSDKException {
        super.perform();
        displayName = filter.computeText();
    }
    
    
    @Override
    void setFilter(FilterType filterKind, IFilter filter) {    
      super.setFilter(filterKind, filter);
      // type and requestId are recomputed after the base call so that they follow the new filter
      // type; refreshKeys does the same for the current filterType.
      type = FilterRequestFactory.getFilterCode(filterType);
      requestId = FilterRequestFactory.getFilterRequestId(filterType);
    }

}
