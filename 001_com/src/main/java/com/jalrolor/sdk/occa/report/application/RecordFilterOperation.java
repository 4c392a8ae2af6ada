/*
 * Modify command for a filter of the type held in filterType, which is record by default. The
 * request carries filterText and the undo request carries filterName, both built by
 * FilterRequestFactory with false as the last argument. The constructor and setFilter derive type
 * and requestId from filterType, and perform recomputes filterText from the filter once the
 * superclass has run.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class RecordFilterOperation extends FilterOperationBase
{
	RecordFilterOperation()
	{
		// With the default filterType of record, this sets the record filter code and request id;
		// setFilter updates both when another filter type is given.
		this.type = FilterRequestFactory.getFilterCode(this.filterType);
		this.requestId = FilterRequestFactory.getFilterRequestId(this.filterType);
	}

	@Override
	public RequestBase createRequest()
	{
		return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.filterText, false);
	}

	@Override
	public RequestBase createUndoRequest()
	{
		return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.filterName, false);
	}

	@Override
	Object getObject(int position)
	{
		// A missing controller raises NullPointerException here, while a controller of another
		// type fails at the cast with ClassCastException.
		if(this.controller == null)
		{
			throw new NullPointerException();
		}

		return((DataDefController)this.controller).getFilterItem(this.filterType, position);
	}

	@Override
	void setObject(int position, Object value)
	{
		if(this.controller == null)
		{
			throw new NullPointerException();
		}

		((DataDefController)this.controller).getFilterController(this.filterType).setFilterItem(this.filterType,
			position,
			(IFilterItem)value);
	}

	@Override
	public void perform() throws ReportSDKException
	{
		// The text is recomputed after super.perform, so filter must be non-null by then, or
		// computeText throws NullPointerException.
		super.perform();

		// set the filter text from the modified filter
		this.filterText = this.filter.computeText();
	}

	// updates the type and request id from the type of the filter
	@Override
	void setFilter(FilterType type, IFilter filter)
	{
		// The base call stores the type, the filter and its text; requestId is derived only in
		// this override.
		super.setFilter(type, filter);

		// update type and requestId for this action.
		this.type = FilterRequestFactory.getFilterCode(this.filterType);
		this.requestId = FilterRequestFactory.getFilterRequestId(this.filterType);
	}
}
