package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.querydefinition.SQLModifications;
import com.dranetor.reports.common.A.B;
import com.dranetor.reports.common.A.O;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * 
 * This class extends QEBase and implements IQEPersist. It holds the SQL
 * modifications (FROM, WHERE and ORDER BY prefixes, suffixes and overrides)
 * and stores/retrieves them. Also see the SQLModifications class.
 *  
 */
public class QueryModifications extends QEBase implements IQEPersist
{
    /**
     * Final, so callers who hold the object returned by getSQLModifications keep seeing later
     * copyFrom and load updates.
     */
    private final SQLModifications sqlModifications = new SQLModifications();

    public QueryModifications(Session session)
    {
        super(session);
    }
    
    /**
     * Return the SQLModifications object
     * @return SQLModifications held by this object
     */
    public SQLModifications getSQLModifications()
    {
    	return sqlModifications;
    }

    /**
     * Copy the contents of the given QueryModifications into this
     * QueryModifications.
     * 
     * @param qm QueryModifications to copy from
     */
    public void copyFrom(QueryModifications qm)
    {
        // All nine values are copied field by field into this instance's own object, so the two
        // never share an SQLModifications.
        sqlModifications.fromPrefix = qm.sqlModifications.fromPrefix;
        sqlModifications.fromSuffix = qm.sqlModifications.fromSuffix;
        sqlModifications.overrideFrom = qm.sqlModifications.overrideFrom;
        sqlModifications.wherePrefix = qm.sqlModifications.wherePrefix;
        sqlModifications.whereSuffix = qm.sqlModifications.whereSuffix;
        sqlModifications.overrideWhere = qm.sqlModifications.overrideWhere;
        sqlModifications.orderByPrefix = qm.sqlModifications.orderByPrefix;
        sqlModifications.orderBySuffix = qm.sqlModifications.orderBySuffix;
        sqlModifications.overrideOrderBy = qm.sqlModifications.overrideOrderBy;
    }

    ////// IQEPersist interface

    public void prepareToSave(Object saveStateObj) throws SaveLoadException, ArchiveException,
            QueryEngineException
    {
        SaveState saveState = (SaveState) saveStateObj;

        // register object and call prepareToSave on all of its objects
        saveState.prepareObject(this);
    }

    public synchronized void saveObject(Object saveStateObj) throws SaveLoadException,
            ArchiveException, QueryEngineException
    {
        SaveState saveState = (SaveState) saveStateObj;
        O archive = saveState.getArchive();

        // create the object record
        archive.A(QEFileFormat.RecordType_QueryModifications, 2304,
                4, saveState.getSaveIdForObject(this));

        // save the values
        archive.A("FromPrefix", sqlModifications.fromPrefix);
        archive.A("FromSuffix", sqlModifications.fromSuffix);
        archive.A("OverrideFrom", sqlModifications.overrideFrom);
        archive.A("WherePrefix", sqlModifications.wherePrefix);
        archive.A("WhereSuffix", sqlModifications.whereSuffix);
        archive.A("OverrideWhere", sqlModifications.overrideWhere);
        archive.A("OrderByPrefix", sqlModifications.orderByPrefix);
        archive.A("OrderBySuffix", sqlModifications.orderBySuffix);
        archive.A("OverrideOrderBy", sqlModifications.overrideOrderBy);

        archive.A();
    }

    static QueryModifications Load(Session session, LoadState loadState, B archive)
            throws SaveLoadException, ArchiveException
    {
        // create the object to reconstruct
        QueryModifications queryModifications = new QueryModifications(session);
        // now read its basic information
        queryModifications.load(loadState, archive);
        return queryModifications;
    }

    synchronized void load(LoadState loadState, B archive) throws SaveLoadException,
            ArchiveException
    {
        // get the records info
        loadState.registerObject(this, archive.A(QEFileFormat.RecordType_QueryModifications).B);

        // Each clause is read as two strings followed by a boolean override, mirroring the write
        // order in saveObject.
        sqlModifications.fromPrefix = archive.E("FromPrefix");
        sqlModifications.fromSuffix = archive.E("FromSuffix");
        sqlModifications.overrideFrom = archive.K("OverrideFrom");
        sqlModifications.wherePrefix = archive.E("WherePrefix");
        sqlModifications.whereSuffix = archive.E("WhereSuffix");
        sqlModifications.overrideWhere = archive.K("OverrideWhere");
        sqlModifications.orderByPrefix = archive.E("OrderByPrefix");
        sqlModifications.orderBySuffix = archive.E("OrderBySuffix");
        sqlModifications.overrideOrderBy = archive.K("OverrideOrderBy");

        // Closes the record, matching archive.A() at the end of saveObject.
        archive.A();
    }

    public boolean getIsOffline()
    {
        return false;
    }

    public void setIsOffline(boolean newVal)
    {
    }
}
