package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A block of tables that are queried together through one connection, with child blocks below it.
 */
class QueryPlan extends QEBase
{

    /**
     * Tables keep insertion order and addTable keeps them distinct by equals. When there is
     * exactly one table, several methods treat index 0 as that single table.
     */
    private final List<ITable> tables = new ArrayList<ITable>();
    private Connection connection = null;
    /**
     * Set by setLookupOrder and handed to the rowset hierarchy in createRowset.
     */
    private ChildLookupOrder childLookupOrder = ChildLookupOrder.allCombinations;
    /**
     * Stays true unless setInnerJoin receives a join type whose value is 1. createRowset passes it
     * to setChildLookupEnabled.
     */
    private boolean i_innerJoin = true;
    /**
     * Assigned once in the constructor and never reassigned in this class. It holds this block's
     * own fields, sort fields, parameter values, ranges, options and query type; each child has
     * its own.
     */
    private QueryInfo i_queryInfo = null;
    /**
     * The child plans, in the order addChild adds them.
     */
    private final List<QueryPlan> children = new ArrayList<QueryPlan>();
    private ILinkNode linkNode = null;
    /**
     * Rendered by decorateSql as one EXTERNAL JOIN clause, in insertion order, joined by AND.
     */
    private final List<String> i_externalJoins = new ArrayList<String>();
    /**
     * Set by the parent's addChild and null for the root. addSelectField stops climbing where this
     * is null.
     */
    private QueryPlan parent = null;


    public QueryPlan(Session session)
    {
        super(session);
        i_queryInfo = new QueryInfo(session);
    }


    Connection getConnection()
    {
        return connection;
    }

    void setConnection(Connection connection)
    {
        this.connection = connection;
    }


    List<ITable> getTables()
    {
        return tables;
    }

    /**
     * Collect the tables for this query node and for all of its children.
     * 
     * @param set The set in which to put the tables.
     */
    void collectTables(Set<ITable> set)
    {
        // This block's tables are added before the children's, and the Set drops tables shared
        // between blocks.
        set.addAll(tables);
        for (QueryPlan child : (List<QueryPlan>) (List) children)
        {
            child.collectTables(set);
        }
    }

    boolean hasChild(QueryPlan queryPlan)
    {
        return children.contains(queryPlan);
    }

    /**
     * Searches depth first, checking the direct children before descending, so a direct child is
     * found without recursion.
     */
    boolean hasDescendant(QueryPlan queryPlan)
    {
        // Check each of our children
        if (children.contains(queryPlan))
            return true;

        // Pass the request on to each of our children.
        for (QueryPlan child : (List<QueryPlan>) (List) children)
        {
            if (child.hasDescendant(queryPlan))
                return true;
        }
        return false;
    }


    void addChild(QueryPlan queryPlan)
    {
        // A plan must not be added twice. The parent link is set right after, so addSelectField
        // can later forward fields upward.
        CrystalAssert.ASSERT(!hasChild(queryPlan));
        ((List) children).add(queryPlan);

        // Ensure queryBlock maintains a reference to its parent.
        queryPlan.setParent(this);
    }

    List<QueryPlan> getChildren()
    {
        return children;
    }

    void setLinkNode(ILinkNode linkNode)
    {
        this.linkNode = linkNode;
    }

    ILinkNode getLinkNode()
    {
        return linkNode;
    }

    /**
     * Only join type values 64 and 128 change the order. Any other value resets it to allCombinations, so
     * each call overwrites the previous choice.
     */
    void setLookupOrder(JoinType joinType)
    {
        switch (joinType.value())
        {
            case 64:
                childLookupOrder = ChildLookupOrder.notIn;
                break;
            case 128:
                childLookupOrder = ChildLookupOrder.exists;
                break;
            default:
                childLookupOrder = ChildLookupOrder.allCombinations;
                break;
        }
    }

    /**
     * Only join type value 1 turns inner join off; every other value sets it back to true.
     */
    void setInnerJoin(JoinType joinType)
    {
        switch (joinType.value())
        {
            case 1:
                i_innerJoin = false;
                break;
            default:
                i_innerJoin = true;
                break;
        }
    }

    void addTable(ITable table)
    {
        // Membership is tested with equals, so a repeated add is ignored and the order reflects
        // the first insertion.
        if (!tables.contains(table))
            tables.add(table);
    }

    /**
     * Add parameter values for the matching parameters of the tables in this block and in this block's children.
     */
    protected void addParameterValues() throws QueryEngineException
    {
        // Only input parameters (direction code 1) are copied, each with the parameter's
        // current value. Values are appended without looking for an existing entry for the same
        // parameter, unlike setParameterValue.
        CrystalAssert.ASSERT(i_queryInfo != null);
        Collection c = i_queryInfo.getParameterValues();
        for (ITable table : tables)
        {
            for (IParameter p : table.getParameters())
            {
                if (p.getDirection().getCode() == 1)
                {
                    IParameterValue pv = session.getParameterValue();
                    pv.setParameter(p);
                    pv.setValue(p.getCurrentValue());
                    c.add(pv);
                }
            }
        }

        // Recurse down to the children QueryBlocks...
        for (QueryPlan child : (List<QueryPlan>) (List) children)
            child.addParameterValues();
    }

    /**
     * This method determines if a table equivalent to the parameter is already in the tables field. Two tables are
     * equivalent if their ids are equal.
     * 
     * @param table The table to find in this <code>QueryPlan</code>.
     * @return <code>true</code> if an equivalent table is found.
     */
    private boolean containsEquivalentTable(ITable table)
    {
        // Compares ids with EqualsUtil. Two distinct ITable objects with equal ids match here, but
        // not in findNodeForTable, which uses tables.contains.
        for (ITable t : tables)
            if (EqualsUtil.areEqual(t.getIdentifier(), table.getIdentifier()))
                return true;
        return false;
    }

    /**
     * Look for the specified table in all query nodes. If <i>table </i> is in
     * the contained nodes, return a <code>Collection</code> of the
     * <code>QueryPlan</code>. Otherwise return an empty <code>Collection</code>.
     * 
     * @param table The table for which you are searching.
     * @return The nodes that contain the specified table.
     */
    public Collection<QueryPlan> findNodesForTable(ITable table)
    {

        // Pre-order: this block first, then each child's results. A table held by several blocks
        // therefore yields every one of them, and an empty collection when none holds it.
        Collection col = new ArrayList<QueryPlan>();
        if (containsEquivalentTable(table))
            col.add(this);

        // Search our children for the table.
        for (QueryPlan child : (List<QueryPlan>) (List) children)
            col.addAll(child.findNodesForTable(table));

        return col;
    }

    /**
     * Check for a table in this node and iterate down to its leaf children.
     * 
     * @param table the table to check for.
     * @return the QueryBlock containing table.
     */
    public QueryPlan findNodeForTable(ITable table)
    {

        // Check each of our tables.
        if (tables.contains(table))
            return this;

        // recursively check down to the leaf QueryPlans.
        for (QueryPlan child : (List<QueryPlan>) (List) children)
        {
            // The first child subtree holding the table wins, and later siblings are not searched.
            // Returns null if no block in this subtree has it.
            QueryPlan qb = child.findNodeForTable(table);
            if (qb != null)
                return qb;
        }

        // no local or child QueryBlock has this table.
        return null;
    }

    public void propagateInnerJoins()
    {
        CrystalAssert.ASSERT(i_queryInfo != null);
        // Check each of the children
        for (QueryPlan qb : (List<QueryPlan>) (List) children)
        {
            // Children are processed before this node reads their flag, so the check sees each
            // child's final value.
            qb.propagateInnerJoins();
            if (!qb.isInnerJoin() && isInnerJoin())
            {
                setInnerJoin(JoinType.innerJoin);
            }
        }
    }

    public boolean isInnerJoin()
    {
        return this.i_innerJoin;
    }

    /**
     * Fill in the link fields for this node and all of its children.
     */
    public void collectLinkFields() throws QueryEngineException
    {
        // The parent side gets the from fields of each child's link node, and this block's own
        // link node contributes both its to and from fields. Each field then goes through
        // addSelectField, whose boolean result is ignored here. Children are processed only after
        // this node's fields are applied.
        CrystalAssert.ASSERT(i_queryInfo != null);
        List list = new ArrayList();
        // Collect the fields used in the link nodes for the QueryBlock's
        // children.
        for (QueryPlan qb : (List<QueryPlan>) (List) children)
        {
            ILinkNode ln = qb.getLinkNode();
            if (ln == null)
                continue;

            LinkNode.collectFromFields(ln, list);
        }

        // Now get the local fields.
        if (linkNode != null)
        {
            LinkNode.collectToFields(linkNode, list);
            LinkNode.collectFromFields(linkNode, list);
        }

        // Apply these to the local node.
        for (Object anAList : list)
            addSelectField((IField) anAList);

        // Recurse down to the children QueryBlocks...
        for (QueryPlan child : (List<QueryPlan>) (List) children)
            child.collectLinkFields();
    }

    /**
     * Add a field that should be selected from the database. If the field's table is not in this node, the field
     * is passed on to the parent.
     * 
     * @param field The field to select as part of the query.
     * @return <code>false</code> if no node took the field.
     * @throws QueryEngineException
     */
    public boolean addSelectField(IField field) throws QueryEngineException
    {
        // The duplicate check covers this block's fields only. A field held by an ancestor is
        // still forwarded and checked there.
        Collection s = i_queryInfo.getAllFields();

        // If we already have this field, no reason to add it again
        if (s.contains(field))
            return true;

        // The table comes from a database field, or from the first table of an expression field.
        // For any other kind of field, or an expression with no tables, table stays null and the
        // field is added here without a table check.
        ITable table = null;

        /*
         * gets the table associated with the field to find out whether this table exists in any of the tables
         * associated with this query plan.
         */
        if (field instanceof IDatabaseField)
        {
            table = ((IDatabaseField) field).getTable();
        }
        else if (field instanceof IExpressionField)
        {
            IExpressionField exprField = (IExpressionField) field;
            List f = exprField.getTables();
            if (f.size() > 0)
                table = (ITable) f.get(0);
        }

        if (table != null)
        {
            boolean found = false;
            for (Object o : tables)
            {
                // Identity comparison, unlike addTable (equals) and containsEquivalentTable (id).
                if (table == o)
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                // Climbs toward the root. The result is false only when no ancestor holds the
                // table and the field is added nowhere.
                if (this.parent != null)
                {
                    return this.parent.addSelectField(field);
                }
                else
                    return false;
            }
        }

        // Reached when the field's table is in this block or could not be determined.
        s.add(field);
        return true;
    }

    /**
     * Add a field that should be sorted in the query, and whether it should be sorted ascending or descending.
     * 
     * @param field The field to sort.
     * @param isAsc <code>true</code> if sorted in ascending order.
     * @throws QueryEngineException
     */
    public void addSortField(IField field, boolean isAsc) throws QueryEngineException
    {
        ISortField sf = new SortField(session);
        sf.setField(field);
        sf.setAscending(isAsc);
        // Sort fields are appended in call order with no duplicate check.
        i_queryInfo.getSortFields().add(sf);
    }

    /**
     * Add a field to the auxiliary fields of the query.
     * 
     * @param field An auxiliary field to calculate.
     */
    public void addGroupField(IField field)
    {
        i_queryInfo.getSelectFields().add(field);
    }

    /**
     * Add a field to the lookup fields of the query.
     * 
     * @param field A lookup field to calculate.
     */
    public void addDisplayField(IField field)
    {
        i_queryInfo.getReferencedFields().add(field);
    }

    /**
     * Set a parameter value. This operates like a Dictionary, if the parameter does not exist, it is added.
     * 
     * @param parameter The parameter to set a value for.
     * @param value The value to set in the parameter.
     */
    public void setParameterValue(IParameter parameter, CrystalValue value) throws QueryEngineException
    {
        // The first value whose parameter equals the given one is updated in place. If none
        // matches, a new value is appended.
        Collection coll = i_queryInfo.getParameterValues();
        for (Object o : coll)
        {
            IParameterValue pv = (IParameterValue) o;
            if (pv == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            IParameter p = pv.getParameter();
            if (parameter == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            if (parameter.equals(p))
            {
                pv.setValue(value);
                return;
            }
        }

        // Not there, so add it.
        IParameterValue pv = session.getParameterValue();
        pv.setParameter(parameter);
        pv.setValue(value);
        coll.add(pv);
    }

    /**
     * Set the start range node for the query.
     * 
     * @param ri The range information for this query node.
     */
    public void setRangeInfo(IRangeInfoNode ri)
    {
        i_queryInfo.setRangeNode(ri);
    }

    /**
     * Get the start range node if there is one.
     * 
     * @return The start range.
     */
    public IRangeInfoNode getRangeInfo()
    {
        return i_queryInfo.getRangeNode();
    }

    /**
     * Set the end range node for the query.
     * 
     * @param ri The range information for this query node.
     */
    public void setRangeNode(IRangeInfoNode ri)
    {
        i_queryInfo.setSecondRangeNode(ri);
    }

    /**
     * Set the join node to go with this query.
     *
     * @param jn The join node for this join query plan.
     */
    public void setJoinNode(IJoinNode jn)
    {
        i_queryInfo.setJoinTree(jn);
    }

    public IJoinNode getJoinNode()
    {
        return i_queryInfo.getJoinTree();
    }

    /**
     * Determine if this is a single direct table. If so, then this can return the rowset directly from the table.
     * 
     * @return true if the DirectTable method is available
     */
    public boolean isSingleDirectTable()
    {
        // Exactly one table, of type DFTableType.ROWSET_TABLE (a command or rowset table). Zero or
        // several tables return false.
        if (this.tables.size() != 1)
            return false;
        ITable table = (tables.get(0));
        return table.getTableType() == DFTableType.ROWSET_TABLE;
    }

    /**
     * Return the single direct table's Rowset, created with the query's parameter values.
     * 
     * @return The direct table's Rowset.
     */
    public IRowset getDirectRowset() throws QueryEngineException
    {
        // Callers must check isSingleDirectTable first. The parameter collection passed on is null
        // only if the query info is absent.
        CrystalAssert.ASSERT(isSingleDirectTable());
        // Return the rowset
        ITable table = tables.get(0);
        Collection c = null;
        if (i_queryInfo != null)
            c = i_queryInfo.getParameterValues();
        return table.query(c);
    }

    /**
     * Set options on this query node and its children. The current group-by-all and suppress-warnings settings are
     * kept.
     * 
     * @param opts The options to use.
     */
    public void applyOptions(QueryOptions opts) throws QueryEngineException
    {

        if (opts != null)
        {
            // copyFrom overwrites every option, so these two are saved and restored. groupByAll is
            // computed by applyRangeInfo, not taken from the caller's options.
            boolean groupsByAll = i_queryInfo.getOptions().groupByAll;
            boolean suppressWarnings = i_queryInfo.getOptions().suppressWarnings;
            i_queryInfo.getOptions().copyFrom(opts);
            i_queryInfo.getOptions().groupByAll = groupsByAll;
            i_queryInfo.getOptions().suppressWarnings = suppressWarnings;
        }

        // Pass the options down to the children.
        for (QueryPlan child : (List<QueryPlan>) (List) children)
            child.applyOptions(opts);
    }

    public QueryOptions getOptions()
    {
        return i_queryInfo.getOptions();
    }

    /**
     * @return <code>true</code> if it is OK for the DBMS to perform the range operations as part of the query
     *         returned by this query request.
     */
    protected boolean canUseRangeInfo()
    {
        // With no start range there is nothing to push down, so the answer is true. Otherwise the
        // connection must support range info in general, the table check must pass, and each
        // feature the range actually uses (records, percent) must be supported. Features the range
        // does not use are never queried.
        CrystalAssert.ASSERT(i_queryInfo != null && connection != null);
        if (i_queryInfo == null || connection == null)
            return false;
        IRangeInfoNode rin = i_queryInfo.getRangeNode();
        if (rin == null)
            return true;
        boolean rangeInfoSupported = connection.getBooleanInfo(DatabaseInfoType.rangeInfo);
        if (!rangeInfoSupported)
            return false;

        if (!canQueryInDatabase())
            return false;

        // The connection must support each range feature that is used.
        boolean rangeInfoRecordUseRecordsSupported = false;
        boolean rangeInfoPercentUseSupported = false;
        RangeInfoFeatures rf = RangeInfoNode.getFeatures(rin);

        if (rf.active)
        {
            rangeInfoRecordUseRecordsSupported = connection.getBooleanInfo(DatabaseInfoType.rangeInfoRecords);
            if (!rangeInfoRecordUseRecordsSupported)
                return false;
        }
        if (rf.ascending)
        {
            rangeInfoPercentUseSupported = connection.getBooleanInfo(DatabaseInfoType.rangeInfoPercent);
            if (!rangeInfoPercentUseSupported)
                return false;
        }

        return true;
    }

    /**
     * Set the group-by-all option when the range information cannot be used by the DBMS, and in that case add the
     * fields of the start range to the selected fields. This is applied to the children as well.
     */
    public void applyRangeInfo() throws QueryEngineException
    {
        // groupByAll is true exactly when the DBMS cannot handle the range info. In that case the
        // start range's fields are added to the selected fields.
        boolean groupsByAll = !canUseRangeInfo();
        i_queryInfo.getOptions().groupByAll = groupsByAll;

        if (groupsByAll)
        {
            CrystalAssert.ASSERT(i_queryInfo.getSelectFields().isEmpty());

            IRangeInfoNode tempStartRange = i_queryInfo.getRangeNode();
            CrystalAssert.ASSERT(tempStartRange != null);
            // Gather the list of fields needed.
            List allFields = new ArrayList();
            RangeInfoNode.collectFields(tempStartRange, allFields, false);

            // Add them to the collection of fields.
            Collection fields = i_queryInfo.getAllFields();
            // Fields are added straight to the collection, not through addSelectField, so they are
            // never forwarded to the parent.
            for (Object allField : allFields)
            {
                IField field = (IField) allField;
                if (!fields.contains(field))
                    fields.add(field);
            }
        }

        // Recurse down to the children QueryBlocks...
        for (QueryPlan child : (List<QueryPlan>) (List) children)
            child.applyRangeInfo();
    }

    /**
     * Check the tables to see if the tables can safely be queried in the database server's full SQL engine.
     * 
     * @return <code>true</code> if the tables can safely be queried in the database server's full SQL engine.
     */
    protected boolean canQueryInDatabase()
    {

        // Going to query zero tables?
        if (tables.size() == 0)
        {
            CrystalAssert.ASSERT(false);
            return false;
        }

        // Only a single query type to check for?
        if (tables.size() > 1)
            return true;

        // More than one table has already returned true, whatever the types. A single table must
        // be read-only and of type value 1–4 or 6. Values 5 and 7 give false, and any other value
        // trips a Java assert (active only with -ea) and gives false.
        ITable table = (tables.get(0));
        if (table.isUpdatable())
            return false;
        switch (table.getTableType().getCode())
        {

            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                return true;

            case 5:
            case 7:
                return false;

            default:
                assert false;
                return false;
        }

    }

    /**
     * Return true if this node has no children and may perform the sql query using the DBMS's full SQL engine.
     * 
     * @return <code>false</code> if this node cannot fully use the DBMS's SQL engine.
     */
    public boolean canUseSimpleQuery()
    {

        // We need a connection to determine what the SQLEngine can do.
        if (connection == null)
        {
            CrystalAssert.ASSERT(false);
            return false;
        }

        // Simple queries don't have children.
        if (children.size() != 0)
            return false;

        // Does our connection support the SQL capability.
        if (!connection.getBooleanInfo(DatabaseInfoType.canShowSqlQuery))
            return false;

        // Can we handle the RangeInfo?
        if (!canUseRangeInfo())
            return false;

        // canUseRangeInfo reaches canQueryInDatabase only when a start range exists, so this call
        // covers blocks without one.
        if (!canQueryInDatabase())
            return false;
        return true;
    }

    /**
     * Determine which QueryType to use. This will be based upon the number of tables, the type of the single table
     * and its command text.
     */
    public void determineQueryType()
    {
        QueryType queryType = QueryType.COMPOSITE_QUERY;

        // Evaluated before the zero-table check, so for an empty block its assert fires first.
        boolean isDbmsQueryable = canQueryInDatabase();

        // Going to query zero tables?
        if (tables.size() == 0)
        {
            CrystalAssert.ASSERT(false);
            queryType = QueryType.COMPOSITE_QUERY;
        }

        // Determine the query type for the tables
        else if (tables.size() == 1)
        {
            ITable table = (tables.get(0));
            switch (table.getTableType().getCode())
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    // These types give CONSTRUCTED_COMMAND when the table is read-only and
                    // OPEN_TABLE otherwise.
                    queryType = isDbmsQueryable ? QueryType.CONSTRUCTED_COMMAND : QueryType.OPEN_TABLE;
                    break;
                case 5:
                    queryType = QueryType.STORED_PROCEDURE;
                    break;
                case 7:
                    String correlation = table.getCommandText();
                    // An empty or null command text gives CUSTOM_COMMAND; otherwise the result
                    // is ATTACH_TO_ROWSET.
                    queryType = (correlation == null || correlation.length() == 0) ? QueryType.CUSTOM_COMMAND
                            : QueryType.ATTACH_TO_ROWSET;
                    break;
                default:
                    assert false;
                    queryType = QueryType.COMPOSITE_QUERY;
                    break;
            }
        }

        // Multiple tables.
        else
        {
            // canQueryInDatabase returns true for more than one table, so multi-table blocks
            // always get CONSTRUCTED_COMMAND.
            assert isDbmsQueryable;
            queryType = QueryType.CONSTRUCTED_COMMAND;
        }

        if (i_queryInfo != null)
            i_queryInfo.setQueryType(queryType);
    }

    public QueryType getQueryType()
    {
        return i_queryInfo == null ? QueryType.COMPOSITE_QUERY : i_queryInfo.getQueryType();
    }

    /**
     * Decorate the SQL of this query block with the server name and the external joins.
     * 
     * @param sql The SQL to decorate.
     * @param isChild <code>true</code> if this block is a child block.
     * @return A new string containing the decorated SQL, or an empty string if there is no connection or SQL.
     * @exception QueryEngineException When the SQL can't be generated.
     */
    private String decorateSql(String sql, boolean isChild) throws QueryEngineException
    {

        // Returns "" when there is no connection or the SQL is null. Example: with joins
        // ["A.x=B.x", "C.y=D.y"], a block that is a child or has children gives "srv\nSQL\n
        // EXTERNAL JOIN A.x=B.x AND C.y=D.y\n". A lone root block gives "SQL\n" followed by the
        // join line.
        if (connection == null || sql == null)
            return ("");

        // get the server
        String srvStr = connection.getServerName();

        // create the externalJoin string
        String ejString = "";
        if (i_externalJoins.size() > 0)
        {
            ejString = " EXTERNAL JOIN ";
            boolean first = true;
            for (String join : i_externalJoins)
            {
                if (!first)
                    ejString += " AND ";
                ejString += join;
                first = false;
            }
        }

        // Get rid of the initial leading cr + lf's
        while (sql.startsWith("\r") || sql.startsWith("\n"))
            sql = sql.substring(1);
        // Get rid of the trailing cr + lf's
        while (sql.endsWith("\r") || sql.endsWith("\n"))
            sql = sql.substring(0, sql.length() - 1);
        // SQL made only of line breaks returns "", without the server name or the joins.
        if (sql.length() == 0)
            return (sql);

        String decoratedSql = "";
        // The server name is put in front when there are several blocks.
        if (children.size() > 0 || isChild)
        {
            decoratedSql += srvStr;
            decoratedSql += '\n';
        }

        decoratedSql += sql;
        decoratedSql += '\n';

        if (ejString.length() > 0)
        {
            decoratedSql += ejString;
            decoratedSql += '\n';
        }

        return decoratedSql;
    }

    /**
     * Collect the sql strings of this query block and then of its children, one string per block.
     * 
     * @param filterImpossible passed on to the connection when the command is built
     * @param masterSql The list to collect the sql.
     * @param decorate True if extra info like server names and EXTERNAL JOINs are to be included
     * @param isChild True if this block is a child block
     */
    void collectSql(boolean filterImpossible, List<String> masterSql, boolean decorate, boolean isChild)
            throws QueryEngineException
    {
        // Each block adds exactly one entry, possibly empty, in pre-order: this block, then its
        // children. Entry i therefore matches the i-th block of that walk, and children are always
        // marked as child blocks.
        if (isSingleDirectTable())
        {
            CrystalAssert.ASSERT(tables.size() == 1);
            // grab the _table
            ITable myTable = tables.get(0);
            CrystalAssert.ASSERT(myTable != null);
            // A single direct table contributes its command text, or "" if that is null,
            // instead of a built command.
            String singleDirectTableSql = myTable.getCommandText();
            if (singleDirectTableSql == null)
                singleDirectTableSql = "";
            if (decorate)
                masterSql.add(decorateSql(singleDirectTableSql, isChild));
            else
                masterSql.add(singleDirectTableSql);
        }
        else
        {
            if (connection == null || i_queryInfo == null)
            {
                throw new QueryEngineException("JRC00000796", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }

            // Get any sql strings
            String sql = null;
            // create the sql using the current Connection...
            Object o = connection.buildCommand(i_queryInfo, filterImpossible);
            // A command that is not a String is treated as empty SQL.
            if (o instanceof String)
                sql = (String) o;

            if (sql == null)
                sql = "";

            if (decorate)
                masterSql.add(decorateSql(sql, isChild));
            else
                masterSql.add(sql);
        }

        // Now walk down the children.
        for (QueryPlan child : (List<QueryPlan>) (List) children)
            child.collectSql(filterImpossible, masterSql, decorate, true);
    }

    // Convenience wrapper
    void collectSql(boolean filterImpossible, List<String> masterSql, boolean decorate) throws QueryEngineException
    {
        // The root is not a child, so its server name appears only when it has children.
        this.collectSql(filterImpossible, masterSql, decorate, false);
    }

    /**
     * Create an IRowset for this QueryPlan and all of its children.
     * 
     * @return An IRowset for this node.
     */
    IRowset createRowset() throws QueryEngineException
    {

        // A single direct table takes its rowset from the table; any other block builds a Rowset
        // over its connection and query info.
        IRowset baseRowset = null;

        if (isSingleDirectTable())
        {
            baseRowset = getDirectRowset();
        }
        else
        {
            if (connection == null || i_queryInfo == null)
            {
                throw new QueryEngineException("JRC00000797", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");
            }

            baseRowset = new Rowset(session, connection, i_queryInfo);
        }

        if (baseRowset instanceof IRowsetHierarchy)
        {
            IRowsetHierarchy rowsetHierarchy = (IRowsetHierarchy) baseRowset;
            // Lookup settings are applied before any child rowset is attached.
            rowsetHierarchy.setLookupOrder(this.childLookupOrder);
            rowsetHierarchy.setLazy(this.i_innerJoin);
        }

        // Child rowsets can only be added to a rowset hierarchy.
        for (QueryPlan qb : (List<QueryPlan>) (List) children)
        {

            // Have the child create its rowset.
            IRowset cr = qb.createRowset();
            CrystalAssert.ASSERT(cr != null);

            ILinkNode ln = qb.getLinkNode();
            // Add it to the rowset.
            if (baseRowset instanceof IRowsetHierarchy)
            {
                ((IRowsetHierarchy) baseRowset).link(cr, ln);
            }
            else
            {
                // Reached only when this block has children and its rowset is not a hierarchy.
                throw new RowsetException("JRC00000798", "", QueryEngineResources.getFactory(),
                        "ChildRowsetsNotSupported");
            }
        }

        return baseRowset;
    }

    /**
     * Add a join condition to this query node. Additional join conditions are joined by AND operators.
     * 
     * @param externalJoinCondition The join condition SQL text that is to be added to this query node.
     */
    void addExternalJoin(String externalJoinCondition)
    {
        // No duplicate check; conditions appear in the AND chain in the order they were added.
        i_externalJoins.add(externalJoinCondition);
    }

    List<String> getExternalJoins()
    {
        return i_externalJoins;
    }

    void setParent(QueryPlan parent)
    {
        this.parent = parent;
    }

}
