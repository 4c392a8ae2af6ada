package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;

abstract class FilterOperationBase extends AbstractModifyCommand
{
	// where the filter belongs to
	FilterType filterType = FilterType.record;

	// the textual form of the filter
	String filterText = "";
	String filterName = "";

	// The modified filter
	IFilter filter = null;

	/**
	 * A null filter sets filterText to null rather than the empty default; type is always
	 * recomputed from the filter type.
	 */
	void setFilter(FilterType type, IFilter filter)
	{
		this.filterType = type;
		this.filter = filter;
		if(this.filter != null)
		{
			this.filterText = this.filter.computeText();
		}
		else
		{
			this.filterText = null;
		}

		this.type = FilterRequestFactory.getFilterCode(this.filterType);
	}
}
