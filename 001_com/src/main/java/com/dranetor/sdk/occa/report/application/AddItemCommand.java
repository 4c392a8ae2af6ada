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
     * @see FilterTypeMapper#getAction
     * @see FilterTypeMapper#getRequestId
     * @see FilterControllerBase
     */
    AddItemCommand()
    {
        // The status and request id are derived from the filter type set by the base constructor.
        // setFilter re-derives them when the type changes.
        super();
        status = FilterTypeMapper.getAction(this.filterType);
        this.requestId = FilterTypeMapper.getRequestId(this.filterType);
    }

    /**
     * Override the default value request definition.
     * @see FilterTypeMapper#createRequest
     */
    @Override
    public RequestBase createValueRequest()
    {
        return FilterTypeMapper.createRequest(this.requestId, this.label, false);
    }

    /**
     * Override the default text request definition.
     * @see FilterTypeMapper#createRequest
     */
    @Override
    public RequestBase createTextRequest()
    {
        return FilterTypeMapper.createRequest(this.requestId, this.filterText, false);
    }

    /**
     * Returns the filter item at the specified index.
     */
    @Override
    Object getIndexedItem(int index)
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
    void setIndexedItem(int index, Object objectToSet)
    {
        // objectToSet is cast without a check. Any non-IFilterItem fails with ClassCastException.
        if (this.controller == null)
            throw new NullPointerException();
        ((DataDefController)this.controller).getFilterController(this.filterType).setFilterItem(
        this.filterType,
        index,(IFilterItem)objectToSet);
    }

    /**
     * Override refresh so as to recompute the label.
     */
    @Override
    public void refresh() throws ReportSDKException
    {
        // The base refresh runs first, then the label is recomputed from the filter as it stands
        // afterwards.
        super.refresh();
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
        this.status = FilterTypeMapper.getAction(this.filterType);
        this.requestId = FilterTypeMapper.getRequestId(this.filterType);
    }

}
