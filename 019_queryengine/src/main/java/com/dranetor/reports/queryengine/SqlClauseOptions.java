package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ArchiveReader;
import com.dranetor.reports.common.archive.ArchiveWriter;

/**
 * Holds optional text placed before and after the FROM, WHERE and ORDER BY clauses, plus a flag
 * per clause; it has no children, so isComposite is false.
 */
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
     * Copies references field by field; every field must be listed here, or a copy silently keeps
     * the old value.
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
    
    public void accept(Object visitor) 
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        ((DependencyTracker)visitor).register(this);
    }
    
    /**
     * Field order in the record must match loadFields exactly, since the reader reads by position
     * and name in the same sequence.
     */
    public synchronized void write(Object visitor)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        DependencyTracker tracker = (DependencyTracker)visitor;
        ArchiveWriter writer = tracker.getOwner();
        // The writer is given both the record version and the oldest reader version that can read
        // it.
        final int SQLCLAUSEOPTIONS_VERSION = 2304;
        final int MIN_READ_VERSION = 4;
        writer.startRecord(QueryConstants.SQL_CLAUSE_OPTIONS, SQLCLAUSEOPTIONS_VERSION, 
            MIN_READ_VERSION, tracker.indexOf(this));
        writer.writeString("FromPrefix", fromPrefix);
        writer.writeString("FromSuffix", fromSuffix);
        writer.writeBoolean("OverrideFrom", overrideFrom);
        writer.writeString("WherePrefix", wherePrefix);
        writer.writeString("WhereSuffix", whereSuffix);
        writer.writeBoolean("OverrideWhere", overrideWhere);
        writer.writeString("OrderByPrefix", orderByPrefix);
        writer.writeString("OrderBySuffix", orderBySuffix);
        writer.writeBoolean("OverrideOrderBy", overrideOrderBy);
        writer.endRecord();
    }
    
    static SqlClauseOptions load(
        QuerySession session,
        LoadContext context, 
        ArchiveReader reader)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        SqlClauseOptions options = new SqlClauseOptions(session);
        options.loadFields(context, reader);
        return options;
    }
    
    /**
     * Registers this object under its record's object id before reading fields, so later records
     * can look it up through the context.
     */
    synchronized void loadFields(
        LoadContext context, 
        ArchiveReader reader)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // Begin reading SqlClauseOptions fields
        context.addItem(this, reader.startRecord(QueryConstants.SQL_CLAUSE_OPTIONS).objectId);
        fromPrefix = reader.readString("FromPrefix");
        fromSuffix = reader.readString("FromSuffix");
        overrideFrom = reader.readBoolean("OverrideFrom");
        wherePrefix = reader.readString("WherePrefix");
        whereSuffix = reader.readString("WhereSuffix");
        overrideWhere = reader.readBoolean("OverrideWhere");
        orderByPrefix = reader.readString("OrderByPrefix");
        orderBySuffix = reader.readString("OrderBySuffix");
        overrideOrderBy = reader.readBoolean("OverrideOrderBy");
        reader.endRecord();
        // End reading SqlClauseOptions fields
    }

    public boolean isComposite()
    {
        return false;
    }

    public void setModified(boolean modified)
    {
    }

}
