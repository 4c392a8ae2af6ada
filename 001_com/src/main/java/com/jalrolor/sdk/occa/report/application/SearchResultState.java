/*
 * Holds the progress of a rowset search: the request, the current index and the current rowset.
 * The RowsetController given at construction drives it, advance asking that controller's findNext
 * to move on, while createCursor wraps this state in a SearchResultCursor.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RowsetRequest;
import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class SearchResultState
{
	private RowsetController rowsetController;
	private RowsetRequest rowsetRequest;
	private int index;
	private IRowset rowset;
	SearchResultState(final RowsetController m_rowsetController) {
		this.rowsetController = null;
		this.rowsetRequest = null;
		this.index = 0;
		this.rowset = null;
		this.rowsetController = m_rowsetController;
	}
	SearchResultCursor createCursor() {
		return new SearchResultCursor(this);
	}
	/**
	 * Returns whatever findNext returns for this state.
	 */
	boolean advance() throws ReportSDKException {
		return this.rowsetController.findNext(this);
	}
	RowsetRequest getRequest() {
		return this.rowsetRequest;
	}
	int getIndex() {
		return this.index;
	}
	IRowset getRowset() {
		return this.rowset;
	}
	void setRequest(final RowsetRequest m_rowsetRequest) {
		this.rowsetRequest = m_rowsetRequest;
	}
	void setIndex(final int m_index) {
		this.index = m_index;
	}
	void setRowset(final IRowset m_rowset) {
		this.rowset = m_rowset;
	}
}
