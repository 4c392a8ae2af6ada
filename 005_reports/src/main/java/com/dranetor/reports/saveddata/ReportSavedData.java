/*
 * Wraps a saved-data source and a DataViewIndex built over the source's storage, and answers the
 * SavedDataController calls through them. Instances come only from the two static load methods.
 * Each builds the index from the source storage, the saved-data manager options and a cursor
 * created with true, then fills it either from field batches or from an archive entry. After that,
 * every interface method delegates to the index, except getRecords, which reads the source's
 * tables, and withState, which uses neither. update reads a new entry and then calls refresh.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.saveddata.spill.DataViewIndex;

public class ReportSavedData implements SavedDataController
{
	/* / / / / / / / / / / / / / / / / / / / / / / /
	Data Members
	/ / / / / / / / / / / / / / / / / / / / / / */
	private final SavedDataSource source;
	/**
	 * Assigned by load straight after the private constructor runs, so every public method expects
	 * it to be set.
	 */
	private DataViewIndex controller;

	/* / / / / / / / / / / / / / / / / / / / / / /
	Constructors and Factory Methods
	/ / / / / / / / / / / / / / / / / / / / / / */

	private ReportSavedData(SavedDataSource source)
	{
		this.source = source;
	}

	/**
	 * Builds the index from the report's links, then passes the field list and the three flags
	 * unchanged to loadBatches. Exceptions from either step reach the caller as they are.
	 */
	public static ReportSavedData load( ReportDefinition document, SavedDataSource source,
		java.util.List fields, boolean dirty, boolean pageAlign, boolean spotlight) throws SavedDataException
	{
		ReportDocument2 links = document.getLinks();

		ReportSavedData controller = new ReportSavedData(source);
		
		controller.controller = new DataViewIndex(controller.source.getStorage(), links.getSavedDataManager().getOptions(),source.createCursor(true));
		controller.controller.loadBatches(fields, dirty, pageAlign, spotlight);

		return controller;
	}

	/**
	 * Builds the index the same way as the other load. It then fills the index from the archive
	 * entry, using the encryption info, the definition's data source and the report context. A
	 * ReportException from the read becomes a SavedDataException with the key
	 * FailedToLoadSavedData, and ReadException passes through.
	 */
	public static ReportSavedData load( ReportDocument2 links, ITslvInputRecordArchive in, EncryptionInfo encoder, SavedDataSource source,
				boolean dirty, boolean pageAlign )  throws SavedDataException, ReadException
	{
		ReportSavedData controller = new ReportSavedData(source);
		controller.controller = new DataViewIndex(controller.source.getStorage(), links.getSavedDataManager().getOptions(),source.createCursor(true));
		

		try
		{
			ReportDefinition document = links.getReportDefinition();
			controller.controller.loadFromEntry(in, encoder, document.getDataSource(), links.getReportContext(), dirty, pageAlign );
		}
		catch (ReportException e)
		{
			throw new SavedDataException(SavedDataResources.getFactory(), "FailedToLoadSavedData", e);
		}
		
		return controller;
	}

	/**
	 * Refresh runs only after a successful read, because a wrapped ReportException leaves the
	 * method before reaching it.
	 */
	public void update( ReportDocument2 links, ITslvInputRecordArchive in )  throws SavedDataException, ReadException
	{
		try
		{
				controller.readFromEntry(in, links.getReportContext() );
		}
		catch (ReportException e)
		{
			throw new SavedDataException(SavedDataResources.getFactory(), "FailedToLoadSavedData", e);
		}
		refresh();
	}

	/* / / / / / / / / / / / / / / / / / / / / / /
	Interface Methods
	/ / / / / / / / / / / / / / / / / / / / / / */

	public int getFieldCount()
	{
		// Returns the index's filtered record count; getSummaryCount returns its unfiltered record
		// count.
		return controller.getFilteredRecordCount();
	}

	public int getSummaryCount()
	{
		return controller.getRecordCount();
	}

	public boolean hasData()
	{
		return controller.hasData();
	}

	/** Exposes the underlying tables. */
	public java.util.List getRecords()
	{
		return source.getTables();
	}

	/**
	 * Key and position go straight to the index, with no range check here.
	 */
	public FieldKey loadRecord(FieldKey id, int record) throws SavedDataException
	{
		return controller.getRecord(id, record);
	}

	public void store(int positionAtRecord, java.util.List forFields, java.util.List forSummaries) throws SavedDataException
	{
		controller.fillSortValues(positionAtRecord, forFields, forSummaries);
	}

	/**
	 * Unlike the three-argument form, this uses the index's filtered fill and forwards
	 * semiIncremental.
	 */
	public void store(int positionAtRecord, java.util.List forFields, java.util.List forSummaries, boolean semiIncremental) throws SavedDataException
	{
		controller.fillSortValuesFiltered(positionAtRecord, forFields, forSummaries, semiIncremental);
	}

	/**
	 * The level is passed unchanged to the index's record visibility test.
	 */
	public boolean containsGroup(int level)
	{
		return controller.isRecordVisible(level);
	}
	public void store(java.util.List forFields, java.util.List forSummaries) throws SavedDataException
	{
		controller.setSortFields(forFields, forSummaries);
	}
	public void refresh()
	{
		controller.reset();
	}
	
	/**
	 * Returns the argument as given. The parameter name hides the field, so the index is not
	 * involved.
	 */
	public SavedDataState withState(SavedDataState controller)
	{
		return controller;
	}

	/**
	 * Answered by the index's completion flag, not by any state object.
	 */
	public boolean hasChanges()
	{
		return controller.isComplete();
	}

	public void setFlags(boolean ordered, boolean pairCount)
	{
		controller.setOptions(ordered, pairCount);
	}
}
