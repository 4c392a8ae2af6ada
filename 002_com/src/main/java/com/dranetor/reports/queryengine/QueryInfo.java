package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.A.B;
import com.dranetor.reports.common.A.O;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.queryengine.collections.Fields;
import com.dranetor.reports.queryengine.collections.Links;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.SortFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * QueryInfo objects describe queries.
 * </p>
 */
public class QueryInfo extends QEBase implements IQueryInfo, IQEPersist, Cloneable
{

    /**
     * <code>queryType</code> is the kind of query to be produced by this
     * QueryInfo.
     */
    private QueryType queryType = QueryType.compositeQuery;

    /**
     * <code>queryOptions</code> controls how this query is to be executed.
     * The options are initially set to their default and the client must
     * modify them to the desired values.
     */
    QueryOptions queryOptions = new QueryOptions(this.session);

    /**
     * <code>commandText</code> is the command text associated with this
     * query.
     */
    private String commandText = null;

    /**
     * <code>requiredFields</code> is a collection of all the fields needed to
     * produce the results of this query.
     */
    ICollectionBase<IField> requiredFields = null;

    /**
     * <code>sortFields</code> is the list of sort fields and their
     * directions.
     */
    private ICollectionBase<ISortField> sortFields = null;

    /**
     * <code>groupFields</code> is the list of group path fields for grouping.
     */
    private Fields<IField> groupFields = null;

    /**
     * <code>detailFields</code> is the list of detail fields in the current
     * section.
     */
    private Fields<IField> detailFields = null;

    /**
     * <code>parameterValues</code> is the list of parameter fields
     * associated with this query and their current parameter values.
     */
    private ParameterValues parameterValues = null;

    /**
     * <code>rangeInfo</code> controls the selection range for the query.
     */
    private RangeInfoNode rangeInfo = null;

    /**
     * Selection range applied at group level, kept apart from rangeInfo. It is null until set,
     * cloned and saved alongside rangeInfo, and its fields are gathered by GetQueryFields just
     * like those of rangeInfo.
     */
    private RangeInfoNode groupRangeInfo = null;

    /**
     * <code>joinInfo</code> controls the links of the query. It is
     * essentially the FROM clause of a SQL command.
     */
    private IJoinNode joinInfo = null;

    /**
     * <code>links</code> is the list of links between the tables.
     */
    private ICollectionBase<ILink> links = null;

    /**
     * <code>QELogger</code> Logger for this class.
     */
    private static final Logger QELogger = Logger
            .getLogger("com.dranetor.reports.queryengine.QueryInfo");

    /**
     * Create a QueryInfo object with the given Session.
     * 
     * @param session
     */
    public QueryInfo(Session session)
    {
        // The collections stay null until their getters first run. Code inside this class that
        // reads the fields directly, such as saveObject, must therefore not assume they exist.
        super(session);
    }

    /**
     * Make a copy of this object
     * 
     * @see java.lang.Object#clone()
     */
    public synchronized Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies fields by reference. Every mutable member below is therefore
        // replaced in the copy, so edits to the copy never reach this instance.
        QueryInfo copy = (QueryInfo) super.clone();

        // super.clone() shares the query options, so give the copy its own
        copy.queryOptions = new QueryOptions(session);
        // setFrom copies the option values into the fresh object, so the copy begins with the same
        // settings.
        copy.queryOptions.setFrom(queryOptions);


        // clone the objects
        if (requiredFields != null)
        {
            // A null collection stays null in the copy, keeping the same lazy creation as the
            // original.
            copy.requiredFields = (ICollectionBase<IField>)requiredFields .clone();
        }
        if (sortFields != null)
        {
            copy.sortFields = (ICollectionBase<ISortField>)sortFields.clone();
        }
        if (groupFields != null)
        {
            copy.groupFields = (Fields<IField>)groupFields.clone();
        }
        if (detailFields != null)
        {
            copy.detailFields = (Fields<IField>)detailFields.clone();
        }
        if (parameterValues != null)
        {
            copy.parameterValues = (ParameterValues)parameterValues.clone();
        }
        if (rangeInfo != null)
        {
            // A null range tree stays null. Cloning only a non-null node keeps the copy from
            // sharing the tree with this instance.
            copy.rangeInfo = (RangeInfoNode)rangeInfo.clone();
        }
        if (groupRangeInfo != null)
        {
            copy.groupRangeInfo = (RangeInfoNode)groupRangeInfo.clone();
        }
        if (joinInfo != null)
        {
            // The join tree is cloned as well. Sharing it would let a change to either query's
            // joins alter the other's.
            copy.joinInfo = (IJoinNode)joinInfo.clone();
        }
        if (links != null)
        {
            copy.links = (ICollectionBase<ILink>)links.clone();
        }
        return copy;
    }

    /**
     * <p>
     * This getter is used by the client to get and modify the collection of
     * fields required for this query. It is initially empty, and client must
     * add fields to the collection.
     * 
     * @return Collection of IField - a collection of fields.
     * @throws QueryEngineException
     */
    public synchronized Collection<IField> getRequiredFields() throws QueryEngineException
    {
        // This lazy creation is why the getter never returns null. Callers add to the returned
        // collection directly, so it must be the live field and not a copy.
        if (requiredFields == null)
        {
            requiredFields = new Fields<IField>(true);
        }
        return requiredFields;
    }

    /**
     * <p>
     * This getter is used by the client to get and modify the collection of sort
     * fields. It is initially empty, and client must add sort fields to the
     * collection.
     * 
     * @return Collection - a collection of ISortFields.
     * @throws QueryEngineException
     */
    public synchronized Collection<ISortField> getSortFields() throws QueryEngineException
    {
        // Sort fields use a session-bound collection, unlike the plain Fields collections used for
        // the other field lists.
        if (sortFields == null)
        {
            sortFields = new SortFields(session);
        }
        return sortFields;
    }

    /**
     * <p>
     * This getter is used by the client to get and modify the collection of
     * group fields. It is initially empty, and client must add group fields to
     * the collection.
     * 
     * @return Collection - a collection of IFields.
     */
    public synchronized Collection<IField> getGroupFields()
    {
        if (groupFields == null)
        {
            groupFields = new Fields<IField>(true);
        }
        return groupFields;
    }

    /**
     * <p>
     * This getter is used by the client to get and modify the collection of
     * detail fields. It is initially empty, and client must add fields to the
     * collection.
     * 
     * @return a collection of IField.
     */
    public synchronized Collection<IField> getDetailFields()
    {
        if (detailFields == null)
        {
            detailFields = new Fields<IField>(true);
        }
        return detailFields;
    }

    /**
     * <p>
     * This getter is used by the client to get and modify the collection of
     * parameter and parameter values. It is initially empty, and client must
     * add parameters and values to the collection.
     * 
     * @return a collection of ParameterValues.
     */
    public synchronized Collection<IParameterValue> getParameterInputValues()
    {
        // Created on first access. The load method calls this getter first so that parameterValues
        // is non-null before values are added.
        if (parameterValues == null)
        {
            parameterValues = new ParameterValues();
        }
        return parameterValues;
    }

    /**
     * <p>
     * This getter is used by the client to get and modify the root range info
     * node. This node is initially null, and the client must populate it in
     * order to set the select conditions for the query.
     * </p>
     * 
     * @return RangeInfoNode.
     */
    public synchronized RangeInfoNode getRangeInfo()
    {
        return rangeInfo;
    }

    /**
     * May be set to null, which means no record selection. Readers such as GetRangeInfoFields
     * receive the null as it is.
     */
    public synchronized void setRangeInfo(RangeInfoNode rangeInfoNode)
    {
        rangeInfo = rangeInfoNode;
    }

    
    /**
     * <p>
     * This getter is used by the client to get and modify the root group range info
     * node. This node is initially null, and the client must populate it in
     * order to set the select conditions for the query.
     * </p>
     * 
     * @return RangeInfoNode.
     */
    public synchronized RangeInfoNode getGroupRangeInfo()
    {
        return groupRangeInfo;
    }

    /**
     * Replaces the whole group range tree. The old tree is not copied and no other field changes.
     */
    public synchronized void setGroupRangeInfo(RangeInfoNode rangeInfoNode)
    {
        groupRangeInfo = rangeInfoNode;
    }
    
    /**
     * <p>
     * This getter is used by the client to get and modify the root join node.
     * This node is initially null, and the client must populate it in order to
     * define joins for the query.
     * </p>
     * 
     * @return JoinNode.
     */
    public synchronized IJoinNode getJoinInfo()
    {
        return joinInfo;
    }

    /**
     * The join tree is not written by saveObject, which asserts it is null. Set it only on queries
     * that are executed and never saved.
     */
    public synchronized void setJoinInfo(IJoinNode joinNode)
    {
        joinInfo = joinNode;
    }

    /**
     * <p>
     * This getter is used by the client to get and modify the links for this
     * query. It is initially empty, and client must add links to the collection.
     * 
     * @return a collection of ILinks.
     * @throws QueryEngineException
     */
    public synchronized ICollectionBase<ILink> getLinks() throws QueryEngineException
    {
        // Links are created lazily like the field collections. The load method calls this before
        // adding to links.
        if (links == null)
        {
            links = new Links();
        }
        return links;
    }

    /**
     * <p>
     * This method returns a list of all tables used by this QueryInfo and its
     * sub queries.
     * 
     * @return list of tables.
     * @throws QueryEngineException
     */
    public synchronized List<ITable> calculateUsedTables() throws QueryEngineException
    {
        // The build is run in a mode that differs from openRowset's only in its second argument.
        // The graph exists only to gather tables, and no rowset is opened.
        CompositeQueryInfo usedTables = new CompositeQueryInfo(session);
        usedTables.build(this, true, false);
        QueryNode rootNode = usedTables.getRootQueryNode();
        // A HashSet removes a table that is reached by more than one sub-query, so the order of
        // the returned list is not defined.
        Set<ITable> tables = new HashSet<ITable>();
        rootNode.getAllTables(tables);
        return new ArrayList<ITable>(tables);
    }

    /**
     * <p>
     * This method returns the rowset that would result from running the full
     * query.
     * 
     * @return IRowset
     * @throws QueryEngineException
     */
    public synchronized IRowset openRowset() throws QueryEngineException
    {
        if (QELogger.isInfoEnabled())
        {
            QELogger.info("QueryInfo openRowset:");
        }
        // Build this IQueryInfo into a composite query graph.
        // Convert IQueryInfo to QueryNode graph
        CompositeQueryInfo builtTables = new CompositeQueryInfo(session);
        // Building the graph can produce no queries at all, for example when nothing is required.
        // That case is checked on the next step.
        builtTables.build(this, false, false);

        // if there are no queries, then bail
        if (builtTables.isEmpty())
        {
            throw new QueryEngineException("JRC00000795", "", QueryEngineResources
                    .getFactory(), "QueryDoesNotProduceRowset");
        }

        // get the rowset for the composite query
        IRowset rowset = builtTables.getRootQueryNode().buildRowset();
        // buildRowset is expected never to return null for a non-empty graph.
        CrystalAssert.ASSERT(rowset != null);

        // If we need to wrap this with a CompositeRowset, do it now
        IRowset resultRowset = rowset;
        if (queryOptions.createCompositeRowset)
        {
            // is a composite rowset needed? a composite rowset is necessary if
            // there is more than one rowset. otherwise, the rowset returned
            // will suffice.
            if (!rowset.getChildRowsets().isEmpty())
            {
                resultRowset = new CompositeRowset(session, rowset,
                        queryOptions.caseSensitiveStringData);
            }
        }

        // make rowset look like its just been opened
        resultRowset.beforeFirst();
        return resultRowset;
    }

    /**
     * <p>
     * This method returns an array SQL commands that together perform the same
     * operation as openRowset.
     * 
     * @param forDisplay - Are commands going to be displayed to the user or not?
     * @return String[]
     * @throws QueryEngineException
     */
    public synchronized String[] buildCommands(boolean forDisplay) throws QueryEngineException
    {
        // Convert IQueryInfo to QueryNode graph
        CompositeQueryInfo builtTables = new CompositeQueryInfo(session);
        // The legacy show-SQL setting switches SQL-92 syntax off. The same flag is used both for
        // the build and for producing the commands, so the two always agree.
        boolean useSql92Syntax = !Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.CONFIG_USE_LEGACY_SHOW_SQL);
        builtTables.build(this, false, useSql92Syntax);

        List<String> commands = new ArrayList<String>();
        // An empty graph yields an empty array here rather than the exception that openRowset
        // throws.
        if (!builtTables.isEmpty())
        {
            builtTables.getRootQueryNode().buildCommands(forDisplay, commands, useSql92Syntax);
        }

        return commands.toArray(new String[0]);
    }

    /**
     * <p>
     * This getter is used by the client to get the input query options. The
     * client receives the options object of this query and may modify it.
     * 
     * @return QueryOptions.
     */
    public QueryOptions getQueryOptions()
    {
        return queryOptions;
    }

    /**
     * @return QueryType
     */
    public QueryType getQueryType()
    {
        return queryType;
    }

    /**
     * 
     * @param queryTypeToSet
     */
    public void setQueryType(QueryType queryTypeToSet)
    {
        queryType = queryTypeToSet;
    }

    /**
     * Does the query have group by?
     * 
     * @return true if it does have group by<br>
     *         false if it does not have group by
     */
    public boolean isGroupByQuery()
    {
        // This calls the getter, so it creates an empty group-field collection as a side effect
        // when none exists yet.
        return !getGroupFields().isEmpty();
    }


    // /////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // static methods for use in multiple classes
    //
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * <p>
     * Fill a list with all of the IField objects used by the query information
     * requiredFields, sortFields, groupFields, rangeInfo, groupRangeInfo and,
     * if requested, detailFields and parameterValues.
     * 
     * @param queryInfo IQueryInfo to get all fields of.
     * @param includeDetails - include the detail fields?
     * @param includeParameters - include the parameter fields?
     * @throws QueryEngineException
     */
    static List<IField> GetQueryFields(IQueryInfo queryInfo, boolean includeDetails,
            boolean includeParameters) throws QueryEngineException
    {
        // The list keeps first-seen order and holds no duplicates. Null entries are skipped, and
        // contains() makes each add linear in the list size.
        List<IField> list = new ArrayList<IField>();

        // required fields
        Iterator<IField> requiredFields = queryInfo.getRequiredFields().iterator();
        while (requiredFields.hasNext())
        {
            IField o = requiredFields.next();
            if (o != null)
            {
                if (!list.contains(o))
                {
                    list.add(o);
                }
            }
        }

        // sort fields
        Iterator<ISortField> sortFields = queryInfo.getSortFields().iterator();
        // A null sort field trips the assertion. A sort field whose own field is null is skipped
        // without any assertion.
        while (sortFields.hasNext())
        {
            ISortField o = (ISortField) sortFields.next();
            if (o != null)
            {
                IField field = o.getField();
                if (field != null)
                {
                    if (!list.contains(field))
                    {
                        list.add(field);
                    }
                }
            }
            else
            {
                CrystalAssert.ASSERT(false);
            }
        }

        // group fields
        Iterator<IField> groupFields = queryInfo.getGroupFields().iterator();
        while (groupFields.hasNext())
        {
            IField o = groupFields.next();
            if (o != null)
            {
                if (!list.contains(o))
                {
                    list.add(o);
                }
            }
        }

        // range info and group range info
        RangeInfoNode.GetRangeInfoFields(queryInfo.getRangeInfo(),list,includeParameters);
        RangeInfoNode.GetRangeInfoFields(queryInfo.getGroupRangeInfo(), list, includeParameters);        

        // if requested, include the detail fields
        if (includeDetails)
        {
            Iterator<IField> detailFields = queryInfo.getDetailFields().iterator();
            while (detailFields.hasNext())
            {
                IField o = detailFields.next();
                if (o != null)
                {
                    if (!list.contains(o))
                    {
                        list.add(o);
                    }
                }
            }
        }

        // if requested, include the parameter fields
        if (includeParameters)
        {
            Iterator<IParameterValue> parameterValues = queryInfo.getParameterInputValues()
                    .iterator();
            while (parameterValues.hasNext())
            {
                IParameterValue o = parameterValues.next();
                if (o != null)
                {
                    IParameter parameter = o.getParameter();
                    if (parameter != null)
                    {
                        // The parameter itself, taken from the value, is added. This lets
                        // prepareToSave persist it as a field.
                        if (!list.contains(parameter)) // Make sure the
                                                        // parameter is listed.
                        {
                            list.add(parameter);
                        }
                    }
                }
                else
                {
                    CrystalAssert.ASSERT(false);
                }
            }
        }
        return list;
    }

    /**
     * Given a QueryInfo, get the list of tables that this query needs.
     * 
     * @param queryInfo IQueryInfo to get the tables from.
     * @param includeJoins should the tables of the join info be included?
     * @return list populated with all needed tables.
     * @throws QueryEngineException
     */
    public static List<ITable> GetQueryTables(IQueryInfo queryInfo,
        boolean includeJoins) throws QueryEngineException
    {
        // A new list is returned on every call. A null queryInfo gives an empty list and not an
        // exception.
        ArrayList<ITable> fieldTables = new ArrayList<ITable>();
        
        if (queryInfo == null)
        {
            return fieldTables;
        }

        // Detail fields are included but parameters are not, so parameter tables are reached only
        // through range conditions when those are walked with parameters.
        Iterator<IField> theFields = GetQueryFields(queryInfo, true,
                false).iterator();
        while (theFields.hasNext())
        {
            IField field = theFields.next();
            if (field == null)
            {
                CrystalAssert.ASSERT(false);
            }
            else
            {
                // Add tables for this specific field.
                QueryInfo.AddTablesForField(field, fieldTables);
            }
        }

        // include links in tables.
        if (includeJoins)
        {
            // add all join tables to the collection
            IJoinNode joinInfo = queryInfo.getJoinInfo();
            if (joinInfo != null)
            {
            	((JoinNode) joinInfo).addTables(SideOfNode.bothSides, fieldTables);
            }
        }
        
        return fieldTables;
    }

    /**
     * General utility function that adds the tables used by a field, based on
     * the kind of the field.
     * 
     * @param fieldToAdd IField to add table of to list
     * @param tables
     */
    static void AddTablesForField(IField fieldToAdd, List<ITable> tables)
    {
        // call the appropriate version based on its type
        if (fieldToAdd == null)
        {
            return;
        }

        // The field kind's numeric value selects how tables are found. Every branch adds a table
        // only when it is not already in the list.
        switch (fieldToAdd.getFieldKind().value())
        {
            case 1: // database field
                // add the table to the list, if needed
                ITable table = ((IDatabaseField) fieldToAdd).getTable();
                if (table != null)
                {
                    if (!tables.contains(table))
                    {
                        tables.add(table);
                    }
                }
                break;
            case 2: // expression field
                {
                    // grab the list of tables
                    Iterator<ITable> iter = ((IExpressionField) fieldToAdd).getTables().iterator();
                    while (iter.hasNext())
                    {
                        // add the table to the list, if needed
                        ITable t = (ITable) iter.next();
                        if (t != null)
                        {
                            if (!tables.contains(t))
                            {
                                tables.add(t);
                            }
                        }
                    }
                }
                break;
            case 3: // summary field
                // If a summary field, get all tables used by the
                // summarized field.
                IField summarizedField = ((ISummaryField) fieldToAdd).getSummarizedField();
                if (summarizedField != null)
                {
                    // Recursion follows chains of summaries down to a base field. A summary whose
                    // summarized field is null contributes no tables.
                    AddTablesForField(summarizedField, tables);
                }
                break;
            case 4: // parameter field
                // grab the table from the parameter, and add it
                // to the list if necessary.
                ITable parameterTable = ((IParameter) fieldToAdd).getTable();
                if (parameterTable != null)
                {
                    if (!tables.contains(parameterTable))
                    {
                        tables.add(parameterTable);
                    }
                }
                break;
            default:
                // An unknown kind adds nothing. When assertions are off, the field is silently
                // ignored.
                CrystalAssert.ASSERT(false);
                break;
        }
    }

    /**
     * This returns commandText
     * 
     * @return String the command
     */
    String getCommandText()
    {
        return commandText;
    }

    /**
     * This sets commandText.
     * 
     * @param value the command text.
     */
    void setCommandText(String value)
    {
        commandText = value;
    }

    ////// IQEPersist interface

    public void prepareToSave(Object saveStateObj) throws SaveLoadException, ArchiveException,
            QueryEngineException
    {
        SaveState saveState = (SaveState) saveStateObj;
        List<IQEPersist> saveList = new ArrayList<IQEPersist>();

        // save all fields, including parameter fields
        // and the fields used by the range info
        Iterator<IField> fields = QueryInfo.GetQueryFields(this, true, true).iterator();
        while (fields.hasNext())
        {
            saveList.add((IQEPersist) fields.next());
        }

        // save all links
        if (links != null)
        {
            Iterator<ILink> linkIter = links.iterator();
            while (linkIter.hasNext())
            {
                saveList.add((IQEPersist) linkIter.next());
            }
        }

        // register object and call prepareToSave on all of its objects
        saveState.addQueryInfoToSave(this);
        saveState.prepareObject(this, saveList);
    }

    /**
     * This assumes prepareToSave ran first, so that every referenced object already has a save ID.
     */
    public synchronized void saveObject(Object saveStateObj) throws SaveLoadException,
            ArchiveException, QueryEngineException
    {
        SaveState saveState = (SaveState) saveStateObj;
        O archive = saveState.getArchive();

        // create the QueryInfo object record
        archive.A(QEFileFormat.RecordType_QueryInfo, 2304, 4,
                saveState.getSaveIdForObject(this));

        List<IQEPersist> list = new ArrayList<IQEPersist>();

        // add and save the required fields
        Iterator<IField> iter = this.requiredFields.iterator();
        while (iter.hasNext())
        {
            list.add((IQEPersist) iter.next());
        }
        // Fields are stored by ID only, since they are saved as their own records. Sort fields and
        // parameter values are stored inline.
        QEFileFormat.StoreCollectionObjectsByID(list, saveState,
                QEFileFormat.CollectionType_RequiredFields, "Field");

        // add and save the sort fields
        list.clear();
        Iterator<ISortField> iter2 = this.sortFields.iterator();
        while (iter2.hasNext())
        {
            list.add((IQEPersist) iter2.next());
        }
        QEFileFormat.StoreCollectionObjects(list, saveState,
                QEFileFormat.CollectionType_SortFields, false);

        // add and save the group fields
        list.clear();
        Iterator<IField> iter3 = this.groupFields.iterator();
        while (iter3.hasNext())
        {
            list.add((IQEPersist) iter3.next());
        }
        QEFileFormat.StoreCollectionObjectsByID(list, saveState,
                QEFileFormat.CollectionType_GroupFields, "Field");

        // add and save the detail fields
        list.clear();
        Iterator<IField> iter4 = this.detailFields.iterator();
        while (iter4.hasNext())
        {
            list.add((IQEPersist) iter4.next());
        }
        QEFileFormat.StoreCollectionObjectsByID(list, saveState,
                QEFileFormat.CollectionType_DetailFields, "Field");

        // add and save the parameter values for this query
        List<IQEPersist> list2 = new ArrayList<IQEPersist>();
        Iterator<IParameterValue> iter5 = this.parameterValues.iterator();
        while (iter5.hasNext())
        {
            list2.add((IQEPersist) iter5.next());
        }
        QEFileFormat.StoreCollectionObjects(list2, saveState,
                QEFileFormat.CollectionType_ParameterValues, false);

        // save range info and group range info nodes
        RangeInfoNode.StoreRangeInfoNode(this.rangeInfo, saveState, 
        		QEFileFormat.RecordType_RangeInfo);
        RangeInfoNode.StoreRangeInfoNode(this.groupRangeInfo, saveState, 
        		QEFileFormat.RecordType_GroupRangeInfo);

        // the join info node is not saved here
        CrystalAssert.ASSERT(joinInfo == null);
        
        // save the links for this query
        List<IQEPersist> list3 = new ArrayList<IQEPersist>();
        // Links are checked for null, unlike the field collections, and an empty ID list is
        // written when there are none.
        if (this.links != null)
        {
            Iterator<ILink> iter6 = this.links.iterator();
            while (iter6.hasNext())
            {
                list3.add((IQEPersist) iter6.next());
            }
        }
        QEFileFormat.StoreCollectionObjectsByID(list3, saveState,
                QEFileFormat.CollectionType_Links, "Link");

        // save query options
        archive.A("SelectDistinctRecords", queryOptions.selectDistinctRecords);
        queryOptions.saveObject(saveState);

        // Closes the QueryInfo record opened at the start of this method.
        archive.A();
    }

    static QueryInfo Load(Session session, LoadState loadState, B archive)
            throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // create the object to reconstruct
        QueryInfo queryInfo = new QueryInfo(session);
        // now read its basic information
        queryInfo.load(loadState, archive);
        return queryInfo;
    }

    /**
     * Records must be read in the exact order saveObject writes them: required, sort, group,
     * detail, parameters, range, group range, links, options.
     */
    synchronized void load(LoadState loadState, B archive) throws SaveLoadException,
            ArchiveException, QueryEngineException
    {
        // get the records info
        loadState.registerObject(this, archive.A(QEFileFormat.RecordType_QueryInfo).B);

        IField field;

        // required fields
        this.getRequiredFields();
        List<IQEPersist> list = new ArrayList<IQEPersist>();
        QEFileFormat.LoadCollectionOfObjectIDs(list, loadState, archive,
                QEFileFormat.CollectionType_RequiredFields, "Field");
        Iterator<IQEPersist> iter1 = list.iterator();
        while (iter1.hasNext())
        {
            field = (IField) iter1.next();
            this.requiredFields.add(field);
        }

        // sort fields
        this.getSortFields();
        // The count opens the sort-field collection and archive.B() closes it. The inline records
        // are read in between.
        int numSortFields = archive.B(QEFileFormat.CollectionType_SortFields);
        for (int i = 0; i < numSortFields; i++)
        {
            SortField sortField = SortField.Load(session, loadState, archive);
            this.sortFields.add(sortField);
        }
        archive.B();

        // group fields
        this.getGroupFields();
        List<IQEPersist> list1 = new ArrayList<IQEPersist>();
        QEFileFormat.LoadCollectionOfObjectIDs(list1, loadState, archive,
                QEFileFormat.CollectionType_GroupFields, "Field");
        Iterator<IQEPersist> iter2 = list1.iterator();
        while (iter2.hasNext())
        {
            field = (IField) iter2.next();
            this.groupFields.add(field);
        }

        // detail fields
        this.getDetailFields();
        List<IQEPersist> list2 = new ArrayList<IQEPersist>();
        QEFileFormat.LoadCollectionOfObjectIDs(list2, loadState, archive,
                QEFileFormat.CollectionType_DetailFields, "Field");
        Iterator<IQEPersist> iter3 = list2.iterator();
        while (iter3.hasNext())
        {
            field = (IField) iter3.next();
            this.detailFields.add(field);
        }

        // parameter values for this query
        this.getParameterInputValues();
        int numParameterValues = archive.B(QEFileFormat.CollectionType_ParameterValues);
        for (int i = 0; i < numParameterValues; i++)
        {
            ParameterValue value = ParameterValue.load(session, loadState, archive);
            this.parameterValues.add(value);
        }
        archive.B();

        // Range info node
        this.rangeInfo = RangeInfoNode.LoadRangeInfoNode(session, loadState, archive,
                QEFileFormat.RecordType_RangeInfo);
        
        // Group Range Info
        this.groupRangeInfo = RangeInfoNode.LoadRangeInfoNode(session, loadState, archive,
                QEFileFormat.RecordType_GroupRangeInfo);

        //Load the links
        this.getLinks();
        List<IQEPersist> list3 = new ArrayList<IQEPersist>();
        QEFileFormat.LoadCollectionOfObjectIDs(list3, loadState, archive,
                QEFileFormat.CollectionType_Links, "Link");
        Iterator<IQEPersist> iter4 = list3.iterator();
        while (iter4.hasNext())
        {
            ILink link = (ILink) iter4.next();
            this.links.add(link);
        }

        // load query options
        queryOptions.selectDistinctRecords = archive.K("SelectDistinctRecords");
        queryOptions.load(loadState, archive);

        // Closes the QueryInfo record, matching archive.A() in saveObject.
        archive.A();
    }

    /**
     * Always false. setIsOffline ignores its argument, so this value never changes.
     */
    public boolean getIsOffline()
    {
        return false;
    }

    public void setIsOffline(boolean newVal)
    {
    }
}
