package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFilterItem;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * AddItemCommand adds a filter item.
 */
class AddItemCommand extends FilterControllerBase
{
    /**
     * AddItemCommand constructor.
     * @see FilterRequestFactory#getFilterRequestCode
     * @see FilterRequestFactory#getModifyFilterRequestId
     * @see FilterControllerBase
     */
    AddItemCommand()
    {
        // The status and request id are derived from the filter type set by the base constructor.
        // setFilter re-derives them when the type changes.
        super();
        status = FilterRequestFactory.getFilterRequestCode(this.filterType);
        this.requestType = FilterRequestFactory.getModifyFilterRequestId(this.filterType);
    }

    /**
     * The do request carries the filter text after the change.
     * @see FilterRequestFactory#createModifyFilterRequest
     */
    @Override
    public RequestBase getDoRequest()
    {
        return FilterRequestFactory.createModifyFilterRequest(this.requestType, this.label, false);
    }

    /**
     * The undo request carries the filter text from before the change.
     * @see FilterRequestFactory#createModifyFilterRequest
     */
    @Override
    public RequestBase getUndoRequest()
    {
        return FilterRequestFactory.createModifyFilterRequest(this.requestType, this.filterText, false);
    }

    /**
     * Returns the filter item at the specified index.
     */
    @Override
    Object getObject(int index)
    {
        // Only null is checked. A controller that is not a DataDefController fails with
        // ClassCastException.
        if (this.controller == null)
            throw new NullPointerException();
        return ((DataDefController)this.controller).getFilterItem(
        this.filterType,
        index);
    }

    /**
     * Sets the filter item that correspond to the specified index.
     */
    @Override
    void setObject(int index, Object objectToSet)
    {
        // objectToSet is cast without a check. Any non-IFilterItem fails with ClassCastException.
        if (this.controller == null)
            throw new NullPointerException();
        ((DataDefController)this.controller).getFilterController(this.filterType).updateFilterItem(
        this.filterType,
        index,(IFilterItem)objectToSet);
    }

    /**
     * Override execute so as to recompute the label.
     */
    @Override
    public void execute() throws ReportSDKException
    {
        // The item is replaced first, then the label is recomputed from the filter as it stands
        // afterwards.
        super.execute();
        // Recompute the label from the current filter.
        this.label = this.filter.computeText();
    }

    /**
     * Sets new filter but also sets the status for the new filter type.
     * @param filterType
     * @param filter
     */
    @Override
    void setFilter(FilterType filterType, IFilter filter)
    {
        // The status and request id are recomputed after the base call so they follow the new
        // filter type.
        super.setFilter(filterType, filter);
        // Need to update the status variable
        this.status = FilterRequestFactory.getFilterRequestCode(this.filterType);
        this.requestType = FilterRequestFactory.getModifyFilterRequestId(this.filterType);
    }

}
