/*
 * Holds the filter state for a group or record filter action on top of the item handler's add and
 * remove logic. Building the modify request, mapping a filter type to a status code and mapping it
 * to a request id are all handed to FilterRequestFactory. setFilter keeps the type, filter, cached
 * text and status in step.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;

abstract class GroupFilterRequestAction extends ItemHandler {

	FilterType filterType = FilterType.record;
	String filterText = null;
	String filterName = null;
	IFilter filter = null;
	boolean filterChanged = false;

	GroupFilterRequestAction() {
	}

	/**
	 * Request building, type codes and request ids are all delegated to FilterRequestFactory.
	 */
	static RequestBase buildRequest(RequestID id, String filterName, boolean filterChanged) {
		return FilterRequestFactory.createModifyFilterRequest(id, filterName, filterChanged);
	}

	static int toTypeCode(FilterType type) {
		return FilterRequestFactory.getFilterRequestCode(type);
	}

	static RequestID toRequestId(FilterType type) {
		return FilterRequestFactory.getModifyFilterRequestId(type);
	}

	/**
	 * The text is recomputed from the filter on every call and cleared for a null filter. status
	 * is re-derived from the type, so type and status cannot drift apart.
	 */
	void setFilter(FilterType type, IFilter filter) {
		filterType = type;
		this.filter = filter;
		if (this.filter != null) {
			filterText = this.filter.computeText();
		} else
			filterText = null;
		status = toTypeCode(filterType);
	}

}
