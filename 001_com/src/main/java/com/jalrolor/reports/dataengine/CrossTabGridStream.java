package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totaller90.TotallerFactory;

import java.util.Collection;

/**
 * Stream that caches cross-tab grid values in a totaller built from the report definition. for_ is
 * set whenever the cached contents change.
 */
class CrossTabGridStream extends ah {
	private static final String streamName = "CrossTabGridStream";
	static final int UNSET_INDEX = -1;

	public CrossTabGridStream(ReportDocument reportDocument) {
		super(reportDocument);
		this.if_ = TotallerFactory.a(reportDocument.getReportDefinition());
	}

	void setTotaller(ITotaller totaller) {
		this.if_.a(totaller);
	}

	@Override
	public void try_() {
		super.try_();
		this.for_ = true;
	}

	@Override
	protected String for_() {
		return "CrossTabGridStream";
	}

	/**
	 * DataEngineException and TotallerException are both rewrapped as FieldFetchException.
	 */
	IGridFieldValues getCrossTabFieldValues(o dataProvider, CrossTabObject ctObj, int recNo) throws FieldFetchException {
		IGridFieldValues fieldValues = null;

		try {
			n gridCache = this.do_();
			ab key = gridCache.a(dataProvider, ctObj, recNo);
			fieldValues = this.if_.a(key);
			return fieldValues;
		} catch (DataEngineException e) {
			throw new FieldFetchException(e);
		} catch (TotallerException e) {
			throw new FieldFetchException(e);
		}
	}

	Collection getTotallerValues(o dataContextManager) throws FieldFetchException {
		try {
			return this.if_.a(dataContextManager);
		} catch (TotallerException e) {
			throw new FieldFetchException(e);
		}
	}

	/**
	 * On a cache miss the values are built with a position relative to ctManager.n4(). Only a
	 * non-null result goes into the totaller, but the stream holder is handed the result even when
	 * it is null. The cast requires the stream to be an e.
	 */
	public IGridFieldValues getOrCreateFieldValues(DataContext manager, int position, CrossTabObject ctObj, IDataProcessor processor) throws DataEngineException {
		IGridFieldValues gridFieldValues = null;

		try {
			n gridCache = this.do_();
			DataStream dataStream = gridCache.if_(manager, ctObj);
			ab key = dataStream.getKey();
			gridFieldValues = this.if_.a(key);
			if (gridFieldValues == null) {
				o ctManager = manager.byte_();
				gridFieldValues = ctManager.a(position - ctManager.n4(), ctObj, processor);
				if (gridFieldValues != null) {
					this.if_.a(key, gridFieldValues, -1, -1);
				}

				e holder = (e)dataStream;
				holder.a(gridFieldValues);
				this.for_ = true;
			}

			return gridFieldValues;
		} catch (TotallerException ex) {
			throw new DataEngineException(ex);
		}
	}

	@Override
	protected void new_() throws TotallerException {
		super.new_();
		// Raises else_ to at least 2816, passes the new value to the totaller and marks the stream
		// as changed; larger values are left as they are.
		if (this.else_ < 2816) {
			this.else_ = 2816;
			this.if_.if_(this.else_);
			this.for_ = true;
		}

	}
}
