package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;

/** sets a filter and filter type
 *
 *
 **/

abstract class FilterAction
        extends AddRemoveObjectAction
{
    /** the type of filter to set
     **/

    FilterType       filterType       = FilterType.record;

    /** the text computed from the filter
     **/

    String         filterText       = null;

    /**
     * The label and enabled flag are not read within this class.
     */
    String         filterLabel      = null;

    IFilter         filter           = null;
    boolean         filterEnabled    = false;

    /* ---------------------------------------------------------------------------
     * Methods
     * --------------------------------------------------------------------------
     */
    /** returns the created filter request.
     *
     * Delegates to FilterRequestFactory.
     **/

    static RequestBase buildRequest(RequestID id, String filter, boolean enabled)
    {
        // The request is built by FilterRequestFactory, which receives the filter text rather
        // than the IFilter.
        return FilterRequestFactory.createModifyFilterRequest(id, filter, enabled);
    }

    /** gets the action type for a filter type.
     *
     * Delegates to FilterRequestFactory.
     **/
    static int getFilterCode(FilterType ft)
    {
        return FilterRequestFactory.getFilterCode(ft);
    }

    /** gets the request ID for a filter type.
     *
     * Delegates to FilterRequestFactory.
     **/
    static RequestID getFilterRequestID(FilterType ft)
    {
        return FilterRequestFactory.getFilterRequestId(ft);
    }

    /** sets the filter and the type of the current action.
     *
     * This method sets the internally stored filter property and computes the filter
     *  text from that filter.
     **/

   void setFilter(FilterType filterType, IFilter filter)
    {
        // The type code is recomputed from filterType on every call, so type follows the filter
        // kind.
        this.filterType = filterType;
        this.filter = filter;
        // The text is computed once here. Later edits to the filter object show up only after
        // another setFilter call, and a null filter clears the text.
        if (this.filter != null)
            filterText = this.filter.computeText();
        else
            filterText = null;
        this.type  = getFilterCode(this.filterType);
    }
}
