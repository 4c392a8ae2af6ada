/*
 * Keeps one query definition (its field collections, sort fields, parameter values, two range
 * nodes, a join tree, links, a query type, a name and a QueryOptions) and turns it into tables, a
 * rowset or SQL text. Most collections start null and are created empty on first access through
 * their getters, which is why loadFrom calls each getter before filling it. getTables, getRowset
 * and getSqlStrings each build a new QueryBuilder plan from this definition and read results from
 * its root node. The static collectFields and collectTables work on any IQueryInfo and gather
 * distinct fields and tables without building a plan. Persistence is split: save registers this
 * object and its field and link dependencies, load writes the record, and loadFrom reads it back
 * in the same section order.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.queryengine.collections.Fields;
import com.dranetor.reports.queryengine.collections.Links;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.SortFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the standard query definition.
 */
public class QueryInfo extends QEBase implements IQueryInfo, IQEPersist, Cloneable {
    /**
     * Starts as COMPOSITE_QUERY, and neither load nor loadFrom writes or reads it, so a query
     * rebuilt by the static load always has this default.
     */
    private QueryType              queryType      = QueryType.COMPOSITE_QUERY;
    QueryOptions                   options        = new QueryOptions(session);
    /**
     * Not persisted by load or loadFrom, and shared by reference with a clone.
     */
    private String                 name           = null;
    ICollectionBase<IField>        fields         = null;
    private ICollectionBase<ISortField> sortFields     = null;
    /**
     * Holds the select fields returned by getSelectFields; they are persisted under GROUP_FIELDS.
     */
    private Fields<IField>         groupFields    = null;
    /**
     * Holds the referenced fields returned by getReferencedFields; they are persisted under
     * REQUIRED_FIELDS.
     */
    private Fields<IField>         hiddenFields   = null;
    private ParameterValues        parameterValues = null;
    /**
     * Returned by getRangeNode and persisted under RANGE_INFO; endRange pairs with
     * getSecondRangeNode and GROUP_RANGE_INFO, and either may be null.
     */
    private IRangeInfoNode         startRange     = null;
    private IRangeInfoNode        endRange       = null;
    /**
     * Not registered by save or written by load, so loadFrom never restores it.
     */
    private IJoinNode              joinNode       = null;
    private ICollectionBase<ILink> links          = null;

    private final static Logger    logger         = LogManager.getLogger( "com.dranetor.reports.queryengine" );


    /**
     * Constructor
     * @param session 
     */
    public QueryInfo(Session session)
    {
        super(session);

    }


    /**
     * Clone.
     */
    @Override
    public synchronized Object clone() throws CloneNotSupportedException
    {
        // super.clone copies every field by reference, so each mutable member is replaced below;
        // queryType and name stay shared references, and QueryType exposes no setter while Strings
        // are immutable.
        QueryInfo rhs = (QueryInfo) super.clone();
        // The clone gets its own QueryOptions so changing a flag on one does not change the other,
        // but copyFrom copies the modifications reference, so both still share one
        // QueryModifications.
        rhs.options = new QueryOptions(session);
        rhs.options.copyFrom(options);
        
        // Collections still null here stay null in the clone and are created later by the clone's
        // own getters.
        if (fields != null)
            rhs.fields = (ICollectionBase<IField>)fields.clone();
        if (sortFields != null)
            rhs.sortFields = (ICollectionBase<ISortField> )sortFields.clone();
        if (groupFields != null)
            rhs.groupFields = groupFields.clone();
        if (hiddenFields != null)
            rhs.hiddenFields = hiddenFields.clone();
        if (parameterValues != null)
            rhs.parameterValues = (ParameterValues)parameterValues.clone();
        if (startRange != null)
            rhs.startRange = (IRangeInfoNode)startRange.clone();
        if (endRange != null)
            rhs.endRange = (IRangeInfoNode)endRange.clone();
        if (joinNode != null)
            rhs.joinNode = (IJoinNode)joinNode.clone();
        if (links != null)
            rhs.links = (ICollectionBase<ILink>)links.clone();
        return rhs;
    }

    @Override
    public synchronized Collection<IField> getAllFields() throws QueryEngineException
    {
        // Lazy creation means the getter never returns null, and it returns the live member, so
        // adding to the result changes this query, which is how loadFrom fills it.
        if (fields == null)
            fields = new Fields<IField>(true);
        return fields;
    }


    @Override
    public synchronized Collection<ISortField> getSortFields() throws QueryEngineException
    {
        if (sortFields == null)
            sortFields = new SortFields(session);
        return sortFields;
    }

    
    @Override
    public synchronized Collection<IField> getSelectFields()
    {
        // Same lazy pattern as getAllFields; the object handed out is groupFields itself.
        if (groupFields == null)
            groupFields = new Fields<IField>(true);
        return groupFields;
    }

    
    @Override
    public synchronized Collection<IField> getReferencedFields()
    {
        if (hiddenFields == null)
            hiddenFields = new Fields<IField>(true);
        return hiddenFields;
    }

    
    @Override
    public synchronized Collection<IParameterValue> getParameterValues()
    {
        if (parameterValues == null)
            parameterValues = new ParameterValues();
        return parameterValues;
    }

    
    @Override
    public synchronized IRangeInfoNode getRangeNode()
    {
        // Unlike the collections, the range nodes and join tree are never created on demand and
        // may come back null.
        return startRange;
    }

    
    @Override
    public synchronized void setRangeNode(IRangeInfoNode rangeNode)
    {
        startRange = rangeNode;
    }

    
    @Override
    public synchronized IRangeInfoNode getSecondRangeNode()
    {
        return endRange;
    }

    
    @Override
    public synchronized void setSecondRangeNode(IRangeInfoNode rangeNode)
    {
        endRange = rangeNode;
    }

    
    @Override
    public synchronized IJoinNode getJoinTree()
    {
        return joinNode;
    }

    
    @Override
    public synchronized void setJoinTree(IJoinNode joinNode)
    {
        this.joinNode = joinNode;
    }

    
    @Override
    public synchronized ICollectionBase<ILink> getLinks() throws QueryEngineException
    {
        if (links == null)
            links = new Links();
        return links;
    }

    
    @Override
    public synchronized List<ITable> getTables() throws QueryEngineException
    {
        // A fresh plan is built on every call and nothing is cached, so the result always follows
        // the current definition.
        QueryBuilder builder = new QueryBuilder(session);
        builder.buildQueryWithLinks(this, true, false);
        QueryPlan treeNode = builder.getRootNode();

        // The HashSet drops tables reached through several plan nodes, so the list has no
        // duplicates but its order follows HashSet iteration rather than the query.
        HashSet<ITable> tableSet = new HashSet<ITable>();
        treeNode.collectTables(tableSet);
        return new ArrayList<ITable>(tableSet);
    }

    
    @Override
    public synchronized IRowset getRowset() throws QueryEngineException
    {
        if (logger.isInfoEnabled()) {
            logger.info("QueryInfo openRowset:");
        }

        QueryBuilder builder = new QueryBuilder(session);
        builder.buildQueryWithLinks(this, false, false);

        // A definition that yields no root plan node cannot give a rowset, so this fails with
        // QueryEngineException instead of returning null.
        if (builder.hasNoRoot())
            throw new QueryEngineException("JRC00000795", "", QueryEngineResources.getFactory(), "QueryDoesNotProduceRowset");
        IRowset nativeRowset = builder.getRootNode().createRowset();
        CrystalAssert.ASSERT(nativeRowset != null);
        IRowset wrappedRowset = nativeRowset;
        if (options.wrapRowset && !nativeRowset.getChildRowsets().isEmpty()) {
            // only wrap if asked for and if the rowset has child rowsets
            wrappedRowset = new HierarchicalRowset(session, nativeRowset, true);
        }
        wrappedRowset.close();

        return wrappedRowset;
    }

    
    @Override
    public synchronized String[] getSqlStrings(boolean formatted) throws QueryEngineException
    {
       
        QueryBuilder builder = new QueryBuilder(session);
        boolean newWay = true;
        // Any non-null value of this setting, whatever its text, selects the legacy path; the same
        // choice is passed to buildQuery and to collectSql so both agree.
        if (Engine.getDefault().getConfigurationManager().getString("UseLegacyShowSQL") != null) newWay = false;
        builder.buildQueryWithLinks(this, false, newWay);
  
        List<String> list = new ArrayList<String>();
        // With no root plan node the list stays empty and a zero-length array is returned, unlike
        // getRowset, which throws in that case.
        if (! builder.hasNoRoot())
        	builder.getRootNode().collectSql(formatted, list, newWay);
        
        
        return list.toArray(new String[0]);
    }

    
    @Override
    public QueryOptions getOptions()
    {
        return options;
    }
    

    /**
     * Fetches type of query.
     */
    public QueryType getQueryType()
    {
        return queryType;
    }

    /**
     * Sets type of query.
     * 
     * @param qt
     *            New query type - one of the constants in QueryType class.
     */
    public void setQueryType(QueryType qt)
    {
        queryType = qt;
    }

    /**
     * Whether any select fields are defined.
     */
    public boolean hasFields()
    {
        // Looks only at the select fields (groupFields), not getAllFields, and calling it creates
        // an empty select-field collection if none existed.
        return !getSelectFields().isEmpty();
    }

 
    /**
     * Collects the distinct fields used by the query.
     * @param qInfo
     * @param withReferencedFields
     * @param withParameterReferences
     * @return
     * @throws QueryEngineException
     */
    static List<IField> collectFields(IQueryInfo qInfo, boolean withReferencedFields, boolean withParameterReferences)
            throws QueryEngineException
    {
        // Fields are gathered in a fixed order (all fields, the fields behind sort fields, select
        // fields, fields of both range nodes, then optionally referenced fields and parameters),
        // keeping only the first occurrence by List.contains, which compares with equals. Example:
        // if field F is in all fields and also behind a sort field, it appears once, at its place
        // among all fields. The contains check makes the cost grow with the square of the field
        // count.
        List<IField> collectedFields = new ArrayList<IField>();
        for (IField field : qInfo.getAllFields())
        {
            if (field != null && !collectedFields.contains(field))
                collectedFields.add(field);
        }
        for (ISortField field : qInfo.getSortFields())
        {
            // A null sort field has no field to read, so it is skipped after the assertion.
            if (field == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            IField sortedField = field.getField();
            if (sortedField != null && !collectedFields.contains(sortedField))
                collectedFields.add(sortedField);
        }
        for (IField refField : qInfo.getSelectFields())        // select fields
        {
            if (refField != null && !collectedFields.contains(refField))
                collectedFields.add(refField);
        }
        // Both range nodes are passed as returned, even when null, with the same
        // withParameterReferences flag, so range fields join the list before any referenced
        // fields.
        RangeInfoNode.collectFields(qInfo.getRangeNode(), collectedFields, withParameterReferences);
        RangeInfoNode.collectFields(qInfo.getSecondRangeNode(), collectedFields, withParameterReferences);
        if (withReferencedFields)
        {
            for (IField refField : qInfo.getReferencedFields())
            {
                if (refField != null && !collectedFields.contains(refField))
                    collectedFields.add(refField);
            }
        }
        if (withParameterReferences)
        {
            // Parameters are added to the field list, so IParameter must be an IField; a value
            // whose parameter is null adds nothing.
            for (IParameterValue paramValue : qInfo.getParameterValues())
            {
                if (paramValue == null)
                {
                    CrystalAssert.ASSERT(false);
                    continue;
                }
                IParameter param = paramValue.getParameter();
                if (param != null && !collectedFields.contains(param))
                    collectedFields.add(param);
            }
        }
        return collectedFields;
    }

    public static List<ITable> collectTables(IQueryInfo qInfo, boolean withJoinTree) throws QueryEngineException
    {
        // A null query gives an empty, mutable list rather than an exception.
        ArrayList<ITable> collectedTables = new ArrayList<ITable>();
        if (qInfo == null)
            return collectedTables;

        // Referenced fields are included but parameter references are not; each field's tables go
        // through addTablesOfField, which skips tables already in the list.
        for (IField field : QueryInfo.collectFields(qInfo, true, false))
        {
            if (field == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            addTablesOfField(field, collectedTables);
        }

        if (withJoinTree)
        {
            IJoinNode jNode = qInfo.getJoinTree();
            // The join tree is cast to JoinNode, so it must be that class; its tables from both
            // sides are appended after the field tables.
            if (jNode != null)
                ((JoinNode) jNode).collectTables(SideOfNode.bothSides, collectedTables);
        }

        return collectedTables;
    }

    /**
     * Returns the tables of a field.
     * Helper for collectTables above.
     * 
     * @param field
     * @param tables
     */
    static void addTablesOfField(IField field, List<ITable> tables)
    {
        if (field == null)
            return;
        // Summary fields recurse into the field they summarize, so a summary of a summary of a
        // database field adds that database field's table. Any other kind triggers the assertion
        // and adds nothing.
        switch (field.getFieldKind().value())
        {
        case 1: // database field
        {
            ITable table = ((IDatabaseField) field).getTable();
            if (table != null && !tables.contains(table))
                tables.add(table);
        }
            break;
        case 2: // expression field
        {
            for (ITable table : ((IExpressionField) field).getTables())
            {
                if (table != null && !tables.contains(table))
                    tables.add(table);
            }
        }
            break;
        case 4: // parameter
        {
            ITable table = ((IParameter) field).getTable();
            if (table != null && !tables.contains(table))
                tables.add(table);
        }
            break;
        case 3: // summary field
        {
            IField summarizedField = ((ISummaryField) field).getSummarizedField();
            if (summarizedField != null)
                addTablesOfField(summarizedField, tables);
        }
            break;
        default:
            CrystalAssert.ASSERT(false);
        }
    }

    /**
     * Returns the name of the query, if it has one.
     */
    String getName()
    {
        return name;
    }

    /**
     * Sets the name of the query.
     */
    void setName(String name)
    {
        this.name = name;
    }

    // IQEPersist

    @Override
    public void save(Object saveStateObj) throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // Registers this object, then as its dependencies every field from collectFields with
        // referenced fields and parameters, plus each link. Each one must implement IQEPersist or
        // the cast throws ClassCastException, and the join tree is not registered.
        SaveState saveState = (SaveState) saveStateObj;
        List<IQEPersist> persistAll = new ArrayList<IQEPersist>();
        for (IField field : collectFields(this, true, true))
            persistAll.add((IQEPersist) field);      // all fields, including sort fields

        if (links != null)
        {
            for (ILink link : links)
                persistAll.add((IQEPersist) link);
        }
        saveState.addObject(this);
        saveState.addDependencies(this, persistAll);
    }

    /**
     * Writes this query as a QUERY_INFO record to the save state's output archive, in the order
     * loadFrom reads: fields, sort fields, select fields, referenced fields, parameter values,
     * both range nodes, links, SelectDistinctRecords, then the options record. Each collection
     * member is iterated directly, so every one must already exist, for example through its
     * getter, or a NullPointerException follows.
     */
    public synchronized void load(Object saveStateObj) throws SaveLoadException, ArchiveException, QueryEngineException
    {
        SaveState saveState = (SaveState) saveStateObj;
        IOutputRecordArchive archive = saveState.getArchive();
        archive.startRecord(QEFileFormat.QUERY_INFO, 2304, 4, saveState.getId(this));

        List<IQEPersist> fieldsForSaving = new ArrayList<IQEPersist>();
        for (IField fld : fields)
            fieldsForSaving.add((IQEPersist) fld);

        // Field sections go through saveIdCollection, while sort fields and parameter values go
        // through saveCollection, which is why loadFrom rebuilds those two inline with
        // loadSortField and loadParameterValue.
        QEFileFormat.saveIdCollection(fieldsForSaving, saveState, QEFileFormat.FIELDS, "Field");
        // The working list is reused, so it is cleared after each section to keep items out of the
        // next one.
        fieldsForSaving.clear();

        for (ISortField sf : sortFields)
            fieldsForSaving.add((IQEPersist) sf);

        QEFileFormat.saveCollection(fieldsForSaving, saveState, QEFileFormat.SORT_FIELDS, false);
        fieldsForSaving.clear();

        for (IField fld : groupFields)
            fieldsForSaving.add((IQEPersist) fld);

        QEFileFormat.saveIdCollection(fieldsForSaving, saveState, QEFileFormat.GROUP_FIELDS, "Field");
        fieldsForSaving.clear();

        for (IField fld : hiddenFields)
        {
            fieldsForSaving.add((IQEPersist) fld);
        }

        QEFileFormat.saveIdCollection(fieldsForSaving, saveState, QEFileFormat.REQUIRED_FIELDS, "Field");

        List<IQEPersist> valuesForSaving = new ArrayList<IQEPersist>();
        for (IParameterValue pv : (Iterable<IParameterValue>) parameterValues)
        {
            valuesForSaving.add((IQEPersist) pv);
        }

        QEFileFormat.saveCollection(valuesForSaving, saveState, QEFileFormat.PARAMETER_VALUES, false);

        RangeInfoNode.saveNullable(startRange, saveState, QEFileFormat.RANGE_INFO);
        RangeInfoNode.saveNullable(endRange, saveState, QEFileFormat.GROUP_RANGE_INFO);
        // Only a null join tree is expected when writing, matching loadFrom, which never reads
        // one.
        CrystalAssert.ASSERT(joinNode== null); // the join tree is not saved
        List<IQEPersist> linksForSaving = new ArrayList<IQEPersist>();
        for (ILink lk : links)
        {
            linksForSaving.add((IQEPersist) lk);
        }

        QEFileFormat.saveIdCollection(linksForSaving, saveState, QEFileFormat.LINKS, "Link");

        // SelectDistinctRecords is stored in this record, not by options.load, which writes only
        // CaseSensitive and the modifications; loadFrom reads it at the same point.
        archive.storeBoolean("SelectDistinctRecords", options.selectDistinctRecords);
        // options.load starts its own QUERY_OPTIONS record, so it must run before endRecord closes
        // this one; loadFrom reads it at the matching position.
        options.load(saveState);
        archive.endRecord();
    }

    /**
     * A fresh QueryInfo is filled, so loadFrom's additions start from empty collections.
     */
    static QueryInfo load(Session session, LoadState loadState, IInputRecordArchive archive) throws SaveLoadException, ArchiveException,
            QueryEngineException
    {
        QueryInfo qInfo = new QueryInfo(session);
        qInfo.loadFrom(loadState, archive);
        return qInfo;
    }

    /**
     * Reconstructs a query info object from a load state.
     * 
     * @param loadState
     * @param archive
     * @throws SaveLoadException
     * @throws ArchiveException
     * @throws QueryEngineException
     */
    synchronized void loadFrom(LoadState loadState, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // Reads the QUERY_INFO record header and registers this object under its stored objectId
        // before any section is read.
        loadState.register(this, archive.loadRecord(QEFileFormat.QUERY_INFO).objectId);

        // Called only to make sure the fields collection exists, since the loop below adds to the
        // member directly.
        getAllFields();  
        List<IQEPersist> fieldsForSaving = new ArrayList<IQEPersist>();

        QEFileFormat.loadIdCollection(fieldsForSaving, loadState, archive, QEFileFormat.FIELDS, "Field");

        for (IQEPersist fld : fieldsForSaving)
        {
            fields.add((IField) fld);
        }
        
        getSortFields(); 
        // Sort fields come back as full records: loadCollection gives the count, each is rebuilt
        // by SortField.loadSortField, and skipRestOfCollection follows the loop; parameter values
        // below use the same pattern.
        int count = archive.loadCollection(QEFileFormat.SORT_FIELDS);

        for (int i = 0; i < count; i++)
        {
            SortField sfld =  SortField.loadSortField(session, loadState, archive);
            sortFields.add(sfld);
        }
        archive.skipRestOfCollection();
        getSelectFields();
        fieldsForSaving.clear();

        QEFileFormat.loadIdCollection(fieldsForSaving, loadState, archive, QEFileFormat.GROUP_FIELDS, "Field");

        for (IQEPersist fld : fieldsForSaving)
        {
            groupFields.add((IField) fld);
        }
        getReferencedFields();
        fieldsForSaving.clear();

        QEFileFormat.loadIdCollection(fieldsForSaving, loadState, archive, QEFileFormat.REQUIRED_FIELDS, "Field");

        for (IQEPersist fld : fieldsForSaving)
        {
            hiddenFields.add((IField) fld);
        }

        getParameterValues(); 
        count = archive.loadCollection(QEFileFormat.PARAMETER_VALUES);

        for (int i = 0; i < count; i++)
        {
            ParameterValue pv = ParameterValue.loadParameterValue(session, loadState, archive);
            parameterValues.add(pv);
        }
        archive.skipRestOfCollection();

        // Each range node is replaced outright with what was loaded, possibly null.
        startRange = RangeInfoNode.loadNullable(session, loadState, archive, QEFileFormat.RANGE_INFO);
        endRange = RangeInfoNode.loadNullable(session, loadState, archive, QEFileFormat.GROUP_RANGE_INFO);

        getLinks(); 
        List<IQEPersist> linksForSaving = new ArrayList<IQEPersist>();

        QEFileFormat.loadIdCollection(linksForSaving, loadState, archive, QEFileFormat.LINKS, "Link");

        for (IQEPersist ln : linksForSaving)
        {
            links.add((ILink) ln);
        }

        // Read here because load writes it in this record just before the options record.
        options.selectDistinctRecords = archive.loadBoolean("SelectDistinctRecords");
        options.loadFrom(loadState, archive);

        archive.skipRestOfRecord();
    }

    // Dirty bit
    
    @Override
    public boolean isDirty()
    {
        // Always reports clean, and setDirty ignores its argument, so no change is tracked for
        // this object.
        return false;
    }

    
    @Override
    public void setDirty(boolean isDirty)
    {
    }

}
