/*
 * Holds a prefix, a suffix and an override flag for each of three clause groups named FROM, WHERE
 * and ORDER BY, and copies or persists them as one archive record. Saving registers the object
 * with a DependencyTracker in accept, then writes all nine fields under its tracker index; load
 * creates an instance and loadFields reads the same fields back in the same order. The object
 * refers to no other object, so it records no dependencies.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class SqlClauseOptions extends QueryBase implements Dependent
{
    public String fromPrefix = null;
    public String fromSuffix = null;
    public boolean overrideFrom = false;
    
    public String wherePrefix = null;
    public String whereSuffix = null;
    public boolean overrideWhere = false;
    
    public String orderByPrefix = null;
    public String orderBySuffix = null;
    public boolean overrideOrderBy = false;

    public SqlClauseOptions(QuerySession session)
    {
        super(session);
    }
    
    /**
     * Copies all nine fields, and a null source throws NullPointerException. The strings are
     * shared but immutable, so later changes to one object never show in the other.
     */
    public void copyFrom(SqlClauseOptions source)
    {
        fromPrefix = source.fromPrefix;
        fromSuffix = source.fromSuffix;
        overrideFrom = source.overrideFrom;
        wherePrefix = source.wherePrefix;
        whereSuffix = source.whereSuffix;
        overrideWhere = source.overrideWhere;
        orderByPrefix = source.orderByPrefix;
        orderBySuffix = source.orderBySuffix;
        overrideOrderBy = source.overrideOrderBy;
    }
    
    /**
     * Only registers this object; there is no referenced object to record as a dependency.
     */
    public void accept(Object visitor) 
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        ((DependencyTracker)visitor).register(this);
    }
    
    public synchronized void write(Object visitor)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        DependencyTracker tracker = (DependencyTracker)visitor;
        ITslvOutputRecordArchive writer = tracker.getOwner();
        final int SQLCLAUSEOPTIONS_VERSION = 2304;
        final int MIN_READ_VERSION = 4;
        // Field names and order written here must match loadFields exactly, since it reads them
        // back one by one.
        writer.startRecord(QueryConstants.queryOptionsKind, SQLCLAUSEOPTIONS_VERSION, 
            MIN_READ_VERSION, tracker.indexOf(this));
        writer.storeString("FromPrefix", fromPrefix);
        writer.storeString("FromSuffix", fromSuffix);
        writer.storeBoolean("OverrideFrom", overrideFrom);
        writer.storeString("WherePrefix", wherePrefix);
        writer.storeString("WhereSuffix", whereSuffix);
        writer.storeBoolean("OverrideWhere", overrideWhere);
        writer.storeString("OrderByPrefix", orderByPrefix);
        writer.storeString("OrderBySuffix", orderBySuffix);
        writer.storeBoolean("OverrideOrderBy", overrideOrderBy);
        writer.endRecord();
    }
    
    static SqlClauseOptions load(
        QuerySession session,
        LoadContext context, 
        ITslvInputRecordArchive reader)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        SqlClauseOptions options = new SqlClauseOptions(session);
        options.loadFields(context, reader);
        return options;
    }
    
    synchronized void loadFields(
        LoadContext context, 
        ITslvInputRecordArchive reader)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // Begin reading SqlClauseOptions fields
        context.addItem(this, reader.loadRecord(QueryConstants.queryOptionsKind).objectId);
        // The record id was registered with the context just before this, so other records can
        // resolve these options by index.
        fromPrefix = reader.loadString("FromPrefix");
        fromSuffix = reader.loadString("FromSuffix");
        overrideFrom = reader.loadBoolean("OverrideFrom");
        wherePrefix = reader.loadString("WherePrefix");
        whereSuffix = reader.loadString("WhereSuffix");
        overrideWhere = reader.loadBoolean("OverrideWhere");
        orderByPrefix = reader.loadString("OrderByPrefix");
        orderBySuffix = reader.loadString("OrderBySuffix");
        overrideOrderBy = reader.loadBoolean("OverrideOrderBy");
        // Skips any fields left in the record after the nine read above.
        reader.skipRestOfRecord();
        // End reading SqlClauseOptions fields
    }

    public boolean isComposite()
    {
        return false;
    }

    /**
     * Dependent's name for write.
     */
    public void serialize(Object visitor)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        write(visitor);
    }

    /**
     * The options keep no modified state (setModified ignores its flag), so they never report a
     * change.
     */
    public boolean isModified()
    {
        return false;
    }

    public void setModified(boolean modified)
    {
    }

}
