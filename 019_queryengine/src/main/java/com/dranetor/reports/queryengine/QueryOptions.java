/*
 * Holds a query's option flags, a sort level and a lazily created SqlClauseOptions collation. Only
 * the case-sensitivity flag and the collation pass through the record archive: readFrom loads them
 * and registers this object with the load context under the record's id, and serialize writes them
 * in the same order. accept registers this object with a DependencyTracker, which serialize then
 * uses for the output archive and this object's record index.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class QueryOptions extends QueryBase implements Dependent
{

    /**
     * Reading follows the written order, the CaseSensitive boolean and then the collation, after
     * which any remaining fields in the record are skipped.
     */
    synchronized void readFrom(LoadContext loadcontext, ITslvInputRecordArchive reader)
        throws ReportException, ArchiveException, QueryEngineException
    {
        loadcontext.addItem(this, reader.loadRecord(QueryConstants.queryOptionsKind).objectId);
        caseSensitive = reader.loadBoolean("CaseSensitive");
        collation = SqlClauseOptions.load(session, loadcontext, reader);
        reader.skipRestOfRecord();
    }

    /**
     * Always reports unmodified, and setModified ignores its argument.
     */
    public boolean isModified()
    {
        return false;
    }

    public void setModified(boolean flag)
    {
    }

    public void accept(Object obj) throws ReportException, ArchiveException, QueryEngineException
    {
        DependencyTracker dependencytracker = (DependencyTracker)obj;
        dependencytracker.register(this);
    }

    public synchronized void serialize(Object obj) throws ReportException, ArchiveException, QueryEngineException
    {
        DependencyTracker dependencytracker = (DependencyTracker)obj;
        ITslvOutputRecordArchive writer = dependencytracker.getOwner();
        writer.startRecord(QueryConstants.queryOptionsKind, 2304, 4, dependencytracker.indexOf(this));
        writer.storeBoolean("CaseSensitive", caseSensitive);
        // Makes sure the collation exists before it is written
        getCollation();
        collation.write(dependencytracker);
        writer.endRecord();
    }

    /**
     * Indexes, null conversion and verify on refresh start on; the other flags start off, the sort
     * level at 0, and the collation is created on first use.
     */
    public QueryOptions(QuerySession querysession)
    {
        super(querysession);
        caseSensitive = false;
        useIndexes = true;
        selectDistinct = false;
        convertNullValues = true;
        groupOnServer = false;
        convertDateTime = false;
        asyncQuery = false;
        collation = null;
        verifyOnRefresh = true;
        saveData = false;
        sortLevel = 0;
    }

    /**
     * Every field is copied, but an already created collation is shared by reference, so changes
     * made through getCollation on either object show in both.
     */
    public void copyFrom(QueryOptions queryoptions)
    {
        caseSensitive = queryoptions.caseSensitive;
        useIndexes = queryoptions.useIndexes;
        selectDistinct = queryoptions.selectDistinct;
        convertNullValues = queryoptions.convertNullValues;
        groupOnServer = queryoptions.groupOnServer;
        convertDateTime = queryoptions.convertDateTime;
        asyncQuery = queryoptions.asyncQuery;
        collation = queryoptions.collation;
        verifyOnRefresh = queryoptions.verifyOnRefresh;
        sortLevel = queryoptions.sortLevel;
        saveData = queryoptions.saveData;
    }

    public SqlClauseOptions getCollation()
    {
        if(collation == null)
            collation = new SqlClauseOptions(session);
        return collation;
    }

    public void setCollation(SqlClauseOptions sqlclauseoptions)
    {
        collation = sqlclauseoptions;
    }

    public boolean caseSensitive;

    public boolean useIndexes;

    public boolean selectDistinct;

    public boolean convertNullValues;

    public boolean groupOnServer;

    public boolean convertDateTime;

    public boolean asyncQuery;

    protected SqlClauseOptions collation;

    public boolean verifyOnRefresh;

    public boolean saveData;

    public int sortLevel;
}
