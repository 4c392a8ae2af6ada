package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;

/**
 * Everything about how to handle this query
 */
public class QueryOptions extends QEBase implements IQEPersist
{
	public boolean caseSensitive;
	public boolean trimStrings;
	public boolean selectDistinctRecords;
	public boolean useOuterJoins;
	public boolean cacheResults;
	public boolean keepDuplicates;
	public boolean lazyLoad;
	protected QueryModifications modifications;
	public boolean wrapRowset;		// wrap rowset with RowsetDecorator
	public boolean hasOrdering;
	public int maxRows;
	// Set by the query plan: group by every selected field; suppressWarnings is handed on to the
	// root node; useRobustPlan asks SQL Server for a robust plan. All start off.
	public boolean groupByAll;
	public boolean suppressWarnings;
	public boolean useRobustPlan;
	/** Whether a rowset filters the rows it reads by its range; on by default. */
	public boolean useRangeFilter;

	/**
	 * Constructor.
	 * @param session
	 */
	public QueryOptions(Session session)
	{
		super (session);
		// Defaults: trimStrings, useOuterJoins, wrapRowset and useRangeFilter on, everything else off, maxRows 0,
		// and no modifications until requested.
		caseSensitive = false;
		trimStrings = true;
		selectDistinctRecords = false;
		useOuterJoins = true;
		cacheResults = false;
		keepDuplicates = false;
		lazyLoad = false;
		modifications = null;
		wrapRowset = true;
		hasOrdering = false;
		maxRows = 0;
		useRangeFilter = true;
	}
	
	/**
	 * copy from a QueryOptions object
	 * @param obj
	 */
	public void copyFrom(QueryOptions obj)
	{
		caseSensitive = obj.caseSensitive;
		trimStrings = obj.trimStrings;
		selectDistinctRecords = obj.selectDistinctRecords;
		useOuterJoins = obj.useOuterJoins;
		cacheResults = obj.cacheResults;
		keepDuplicates = obj.keepDuplicates;
		lazyLoad = obj.lazyLoad;
		// The modifications object is shared by reference, not copied, so changes through either
		// QueryOptions show in both.
		modifications = obj.modifications; 
		wrapRowset = obj.wrapRowset;
		maxRows = obj.maxRows;
		hasOrdering = obj.hasOrdering;
		groupByAll = obj.groupByAll;
		suppressWarnings = obj.suppressWarnings;
		useRobustPlan = obj.useRobustPlan;
		useRangeFilter = obj.useRangeFilter;
	}
	
	/**
	 * Returns the query modifications, creating them on first use.
	 * @return
	 */
	public QueryModifications getModifications()
	{
		if (modifications == null)
		{
			modifications = new QueryModifications(session);
		}
		return modifications;
	}

	public void setModifications(QueryModifications  queryModifications)
	{
		this.modifications = queryModifications;
	}
	
	//
	// Persistence
	//	
	@Override
	public void save(Object saveStateObj) throws SaveLoadException, ArchiveException,
			QueryEngineException
	{
		SaveState saveState = (SaveState) saveStateObj;
		saveState.addObject(this);
	}

	public synchronized void load(Object saveStateObj) throws SaveLoadException, ArchiveException,
			QueryEngineException
	{
		SaveState saveState = (SaveState) saveStateObj;
		IOutputRecordArchive archive = saveState.getArchive();
		archive.startRecord(QEFileFormat.QUERY_OPTIONS, 2304, 4,
				saveState.getId(this));

		// Only CaseSensitive and the modifications are written here; selectDistinctRecords is
		// written by QueryInfo, and the other flags are not persisted.
		archive.storeBoolean("CaseSensitive", caseSensitive);
		// Ensures a modifications record is always written, which loadFrom always expects to read.
		getModifications();
		modifications.load(saveState);

		archive.endRecord();
	}

	/**
	 * Only the flat members here, because QueryInfo also reads the rest at that point
	 * @param loadState
	 * @param archive
	 * @throws SaveLoadException
	 * @throws ArchiveException
	 */
	synchronized void loadFrom(LoadState loadState, IInputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
		loadState.register(this, archive.loadRecord(QEFileFormat.QUERY_OPTIONS).objectId);

		caseSensitive = archive.loadBoolean("CaseSensitive");

		// The modifications record is read from inside this record, matching store. Flags not in
		// the archive keep their constructor defaults.
		modifications = QueryModifications.load(session, loadState, archive);
		
		
		archive.skipRestOfRecord();	
	}

	//
	// Dirty bit stuff
	//
	@Override
	public boolean isDirty()
	{
		return false;
	}

	@Override
	public void setDirty(boolean isDirty)
	{
	}

}
