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
 * Stream that caches cross-tab grid values in a spilled value grid manager built from the report definition. gridModified is
 * set whenever the cached contents change.
 */
class CrossTabGridStream extends ReportStream {
	private static final String streamName = "CrossTabGridStream";
	static final int UNSET_INDEX = -1;

	public CrossTabGridStream(ReportDocument reportDocument) {
		super(reportDocument);
		this.spilledValueGridManager = TotallerFactory.createReadOnlySpilledValueGridManager(reportDocument.getReportDefinition());
	}

	void setTotaller(ITotaller totaller) {
		this.spilledValueGridManager.setTotaller(totaller);
	}

	@Override
	public void reset() {
		super.reset();
		this.gridModified = true;
	}

	@Override
	protected String getGridStreamName() {
		return "CrossTabGridStream";
	}

	/**
	 * DataEngineException and TotallerException are both rewrapped as FieldFetchException.
	 */
	IGridFieldValues getCrossTabFieldValues(AbstractDataSource dataProvider, CrossTabObject ctObj, int recNo) throws FieldFetchException {
		IGridFieldValues fieldValues = null;

		try {
			ObjectInstanceRegistry gridCache = this.getGridCache();
			AnalysisObjectLoader key = gridCache.createCrossTabContext(dataProvider, ctObj, recNo);
			fieldValues = this.spilledValueGridManager.get(key);
			return fieldValues;
		} catch (DataEngineException e) {
			throw new FieldFetchException(e);
		} catch (TotallerException e) {
			throw new FieldFetchException(e);
		}
	}

	Collection getTotallerValues(AbstractDataSource dataContextManager) throws FieldFetchException {
		try {
			return this.spilledValueGridManager.getKeys(dataContextManager);
		} catch (TotallerException e) {
			throw new FieldFetchException(e);
		}
	}

	/**
	 * On a cache miss the values are built with a position relative to ctManager.getNestingLevel(). Only a
	 * non-null result goes into the totaller, but the stream holder is handed the result even when
	 * it is null. The cast requires the instance to be a CrossTabInstance.
	 */
	public IGridFieldValues getOrCreateFieldValues(DataContext manager, int position, CrossTabObject ctObj, IDataProcessor processor) throws DataEngineException {
		IGridFieldValues gridFieldValues = null;

		try {
			ObjectInstanceRegistry gridCache = this.getGridCache();
			ObjectInstance dataStream = gridCache.buildInstance(manager, ctObj);
			AnalysisObjectLoader key = dataStream.getState();
			gridFieldValues = this.spilledValueGridManager.get(key);
			if (gridFieldValues == null) {
				AbstractDataSource ctManager = manager.getDataEngine();
				gridFieldValues = ctManager.getCrossTabValuesBasic(position - ctManager.getNestingLevel(), ctObj, processor);
				if (gridFieldValues != null) {
					this.spilledValueGridManager.put(key, gridFieldValues, -1, -1);
				}

				CrossTabInstance holder = (CrossTabInstance)dataStream;
				holder.setFieldValues(gridFieldValues);
				this.gridModified = true;
			}

			return gridFieldValues;
		} catch (TotallerException ex) {
			throw new DataEngineException(ex);
		}
	}

	@Override
	protected void loadGrids() throws TotallerException {
		super.loadGrids();
		// Raises savedDataVersion to at least 2816, passes the new value to the grid manager and marks the stream
		// as changed; larger values are left as they are.
		if (this.savedDataVersion < 2816) {
			this.savedDataVersion = 2816;
			this.spilledValueGridManager.discard(this.savedDataVersion);
			this.gridModified = true;
		}

	}
}
