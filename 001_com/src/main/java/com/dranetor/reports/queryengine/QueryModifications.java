/*
 * Wraps one SQLModifications object holding a prefix, a suffix and an override flag for each of
 * the FROM, WHERE and ORDER BY clauses, and persists those nine values. The SQLModifications
 * instance is created in the constructor and never replaced, so getSqlModifications hands out the
 * live object and copyFrom overwrites its values rather than the reference. save only registers
 * this object with the save state; load writes the QUERY_MODIFICATIONS record, and the static load
 * with loadFrom reads it back under the same keys and in the same order.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.querydefinition.SQLModifications;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;

/**
 * SQL Query Modifications
 */ 
public class QueryModifications extends QEBase implements IQEPersist
{
	/**
	 * Final and owned by this object, so anyone who changes the object returned by
	 * getSqlModifications changes what load writes.
	 */
	private final SQLModifications sqlModifications;

	/**
	 * 
	 * @param session
	 */
	public QueryModifications(Session session)
	{
		super (session);
		sqlModifications = new SQLModifications();
	}
	
	public SQLModifications getSqlModifications()
	{
		return sqlModifications;
	}
	
	/**
	 * copy all
	 * @param obj
	 */
	public void copyFrom(QueryModifications obj)
	{
		// Copies values only; this object keeps its own SQLModifications, so later edits to obj's
		// values do not reach it.
		sqlModifications.fromPrefix = obj.sqlModifications.fromPrefix;
		sqlModifications.fromSuffix = obj.sqlModifications.fromSuffix;
		sqlModifications.overrideFrom = obj.sqlModifications.overrideFrom;
	
		sqlModifications.wherePrefix = obj.sqlModifications.wherePrefix;
		sqlModifications.whereSuffix = obj.sqlModifications.whereSuffix;
		sqlModifications.overrideWhere = obj.sqlModifications.overrideWhere;
	
		sqlModifications.orderByPrefix = obj.sqlModifications.orderByPrefix; 
		sqlModifications.orderBySuffix = obj.sqlModifications.orderBySuffix;
		sqlModifications.overrideOrderBy = obj.sqlModifications.overrideOrderBy;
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
		// Uses the same two numeric arguments that QueryInfo and QueryOptions pass when starting
		// their records.
		archive.startRecord(QEFileFormat.QUERY_MODIFICATIONS, 2304, 4,
				saveState.getId(this));
		
		// These keys must match the ones loadFrom reads, one for one; renaming a key on only one
		// side breaks reading saved data.
		archive.storeString("FromPrefix", sqlModifications.fromPrefix);
		archive.storeString("FromSuffix", sqlModifications.fromSuffix);
		archive.storeBoolean("OverrideFrom", sqlModifications.overrideFrom);

		archive.storeString("WherePrefix", sqlModifications.wherePrefix);
		archive.storeString("WhereSuffix", sqlModifications.whereSuffix);
		archive.storeBoolean("OverrideWhere", sqlModifications.overrideWhere);

		archive.storeString("OrderByPrefix", sqlModifications.orderByPrefix);
		archive.storeString("OrderBySuffix", sqlModifications.orderBySuffix);
		archive.storeBoolean("OverrideOrderBy", sqlModifications.overrideOrderBy);

		archive.endRecord();
	}

	/**
	 * Creates query modifications from a load state.
	 * @param session
	 * @param loadState
	 * @param archive
	 * @return
	 * @throws SaveLoadException
	 * @throws ArchiveException
	 */
	static QueryModifications load(Session session, LoadState loadState, IInputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
		QueryModifications qModif = new QueryModifications(session);
		qModif.loadFrom(loadState, archive);
		return qModif;
	}

	synchronized void loadFrom(LoadState loadState, IInputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
		// Registers this object under the objectId from the record header before any of the nine
		// values is read.
		loadState.register(this, archive.loadRecord(QEFileFormat.QUERY_MODIFICATIONS).objectId);

		sqlModifications.fromPrefix = archive.loadString("FromPrefix");
		sqlModifications.fromSuffix = archive.loadString("FromSuffix");
		sqlModifications.overrideFrom = archive.loadBoolean("OverrideFrom");

		sqlModifications.wherePrefix = archive.loadString("WherePrefix");
		sqlModifications.whereSuffix = archive.loadString("WhereSuffix");
		sqlModifications.overrideWhere = archive.loadBoolean("OverrideWhere");

		sqlModifications.orderByPrefix = archive.loadString("OrderByPrefix");
		sqlModifications.orderBySuffix = archive.loadString("OrderBySuffix");
		sqlModifications.overrideOrderBy = archive.loadBoolean("OverrideOrderBy");
		
		archive.skipRestOfRecord();
	}

	//
	// Dirty bit stuff
	//

	@Override
	public boolean isDirty()
	{
		// Always reports clean, and setDirty ignores its argument.
		return false;
	}

	@Override
	public void setDirty(boolean isDirty)
	{
	}
}
