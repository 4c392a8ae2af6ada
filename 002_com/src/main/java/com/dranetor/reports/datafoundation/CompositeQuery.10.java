/*
 * Splits a report query into a tree of per-connection queries. Dependency wraps one join-tree node
 * and the table sets worked out for it. Its buildQuery turns the tables it needs into a QueryNode,
 * with the join tree trimmed to those tables and the links to the parent rowset attached; the node
 * is built once and cached. QueryNode objects form a parent/child tree, and most of their
 * operations recurse over it: finding tables, handing required fields up to the node that owns
 * their table, spreading query options, and deciding whether selection and grouping can be pushed
 * down to the node's connection. SortField pairs a field with a sort direction.
 */
package com.dranetor.reports.datafoundation;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFParameterizedTable;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFSQLExpressionField;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.ChildLookupOrder;
import com.dranetor.reports.queryengine.DatabaseInfoType;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.IParameterValue;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.QueryType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A query over data foundation tables that is split into a tree of query nodes,
 * each node holding the tables, join tree and fields of one query.
 */
public class CompositeQuery implements IDFQuery
{

    private Collection<IDFTable> tables;
    private QueryOptions queryOptions;
    private boolean isEmpty;
    private RangeInfoNode rangeInfo;
    private RangeInfoNode groupRangeInfo;


    /**
     * Pairs a field with its sort direction. QueryNode.addSortField makes one per call; the
     * no-argument constructor leaves the field null and ascending true.
     */
    static class SortField
    {
        protected IField field = null;
        protected boolean ascending = true;

        public SortField()
        {
        }

        public SortField(IField field, boolean ascending)
        {
            this.field = field;
            this.ascending = ascending;
        }

        public IField getField()
        {
            return this.field;
        }

        public void setField(IField field) throws QueryEngineException
        {
            this.field = field;
        }

        public boolean getAscending()
        {
            return this.ascending;
        }

        public void setAscending(boolean ascending)
        {
            this.ascending = ascending;
        }
    }


    /**
     * One node of a dependency graph built over a join tree; the id is the join id it was created
     * with. The TreeSet fields use natural ordering, so the tables put into them must be
     * Comparable to each other, and membership follows compareTo rather than identity. checkNeeded
     * fills internalTablesNeeded, isNeeded reports whether it is non-empty, and buildQuery turns
     * that set into a cached QueryNode.
     */
    static class Dependency
    {
        protected int id = 0;
        protected SortedSet<IDFTable> tablesSupplied = new TreeSet<IDFTable>();
        protected SortedSet<IDFTable> tablesAdded = new TreeSet<IDFTable>();
        protected SortedSet<IDFTable> externalTablesNeeded = new TreeSet<IDFTable>();

        protected SortedSet<IDFTable> internalTablesNeeded = new TreeSet<IDFTable>();
        protected SortedSet<IDFTable> alreadyLinkedTables = new TreeSet<IDFTable>();

        /**
         * The join subtree this dependency covers. buildQuery runs RemoveUselessJoinNodes on it
         * directly, so this tree is the one passed in, not a copy.
         */
        protected JoinNode theJoinTreeNode = null;
        /**
         * The join tree handed to the built QueryNode. It stays null when theJoinTreeNode is null,
         * and duplicateQEJoin may later replace it with a clone.
         */
        protected JoinNode qeJoinTree = null;

        //the query node associated with this dependency
        protected QueryNode queryNode = null;

        /**
         * Links to tables outside this dependency, collected by addExternalLinkTree and passed to
         * the QueryNode as its parent rowset links.
         */
        protected LinkNode externalLinkTree = null;
        /**
         * Passed to QueryNode.setParentJoinType in buildQuery. Left at unknown, it leaves the node
         * doing an outer join with its parent.
         */
        protected JoinType externalJoinType = JoinType.unknown;

        /**
         * Ids of dependencies this one depends on, appended by setDependantOn in call order and
         * with no check for duplicates.
         */
        protected List<Integer> depIdArray = new ArrayList<Integer>();
        protected boolean usingLinks;
        private CompositeQuery compositeQuery;

        Dependency(CompositeQuery compositeQuery, JoinNode joinTree, int joinID)
        {
            this.compositeQuery = compositeQuery;
            this.theJoinTreeNode = joinTree;
            this.id = joinID;
        }
        boolean getUsingLinks()
        {
            return this.usingLinks;
        }
        void setUsingLinks(boolean value)
        {
            this.usingLinks = value;
        }
        boolean isNeeded()
        {
            return !this.internalTablesNeeded.isEmpty();
        }
        JoinNode getJoinTreeNode()
        {
            return this.theJoinTreeNode;
        }
        int getNodeId()
        {
            return this.id;
        }
        SortedSet<IDFTable> getAlreadyLinkedTables()
        {
            return this.alreadyLinkedTables;
        }
        SortedSet<IDFTable> getInternalTablesNeeded()
        {
            return this.internalTablesNeeded;
        }
        SortedSet<IDFTable> getTablesSupplied()
        {
            return this.tablesSupplied;
        }
        SortedSet<IDFTable> getTablesAdded()
        {
            return this.tablesAdded;
        }
        SortedSet<IDFTable> getExternalTablesNeeded()
        {
            return this.externalTablesNeeded;
        }
        QueryNode getQueryNode()
        {
            return this.queryNode;
        }
        void setDependantOn( int index )
        {
            this.depIdArray.add( new Integer( index ) );
        }
        List<Integer> getDependantIdList()
        {
            return this.depIdArray;
        }

        //marks each added table that is among the needed tables as internally needed;
        //return true if any added table is needed, false otherwise
        boolean checkNeeded( SortedSet<IDFTable> neededTables )
        {
            IDFConnection connection;
            boolean addedTable = false;
            // For a tableRelationJoin node, an added table also counts as needed when it has the
            // same connection object (compared by reference) as any needed table.
            boolean checkConnectionFirst = false;
            JoinType curJoinType = JoinType.unknown;
            if ( this.theJoinTreeNode != null )
            {
                curJoinType = this.theJoinTreeNode.getJoinType();
            }
            if ( curJoinType ==  JoinType.tableRelationJoin )
            {
                checkConnectionFirst = true;
            }

            // Worked case: tablesAdded {A, B}, neededTables {B}, and A and B share connection c.
            // Under a tableRelationJoin both A and B go into internalTablesNeeded; under any other
            // join type only B does. The result is true in both cases.
            for ( Iterator i=this.tablesAdded.iterator(); i.hasNext(); )
            {
                boolean addTable = false;
                IDFTable curTable = (IDFTable)i.next();
                connection = curTable.getConnection();
                // The set lookup uses the set's ordering. The loop below then tries identity and,
                // when enabled, connection matches, and it stops as soon as addTable turns true.
                if (neededTables.contains( curTable ) )
                {
                    addTable = true;
                }
                for( Iterator neededTableIter = neededTables.iterator();
                        neededTableIter.hasNext() && !addTable ; )
                {
                    IDFTable neededTable = (IDFTable)neededTableIter.next();
                    if ( curTable == neededTable )
                    {
                        addTable = true;
                    }
                    if (checkConnectionFirst && connection != null )
                    {
                        if ( neededTable.getConnection() == connection )
                        {
                            addTable = true;
                        }
                    }
                }
                if ( addTable )
                {
                    if ( !this.internalTablesNeeded.contains(curTable) )
                    {
                        this.internalTablesNeeded.add( curTable );
                    }
                    // Set for every matching table, even one already recorded, so the result tells
                    // whether any added table matched, not whether the set grew.
                    addedTable = true;
                }
            }

            return addedTable;
        }

        QueryNode buildQuery() throws QueryEngineException
        {
            // Built once. Later calls return the same node, so changes made afterwards to
            // internalTablesNeeded, the external links or the join type do not reach it through
            // this method.
            if ( this.queryNode != null )
            {
                return this.queryNode;
            }

            QueryNode buildNode = new QueryNode(this.compositeQuery);
            //build the tables
            IDFTable tempTable = null;
            // Tables are added in the set's sorted order; QueryNode.addTable drops any repeats.
            for ( Iterator curTableIter=this.internalTablesNeeded.iterator();
                    curTableIter.hasNext(); )
            {
                tempTable = (IDFTable) curTableIter.next();
                // A null entry stops the build with error JRC00000737.
                if ( tempTable == null )
                {
                    CrystalAssert.ASSERT( false );
                    throw new QueryEngineException( "JRC00000737", "", QueryEngineResources.getFactory(),
                            "UnexpectedQueryEngineError" );
                }

                buildNode.addTable( tempTable );
            }

            // The node's connection is taken from the last table iterated, which is the highest
            // one in the set's ordering.
            buildNode.setConnection( tempTable.getConnection() );
            // Called only once the tables and the connection are in place on the node.
            buildNode.determineQueryType();

            //Build the QE join from a trimmed copy of the join tree.
            if ( this.theJoinTreeNode != null )
            {
                DependencyGraph qeGraph = new DependencyGraph( this.compositeQuery, false, false);
                // Runs on the original tree, before the copy is taken, so theJoinTreeNode itself
                // is trimmed too.
                JoinNode.RemoveUselessJoinNodes( this.theJoinTreeNode );
                JoinNode joinTreeClone = null;
                try
                {
                    // The graph below is built over the clone rather than over theJoinTreeNode
                    // itself. A clone failure raises JRC00000739.
                    joinTreeClone = (JoinNode)this.theJoinTreeNode.clone();
                }
                catch( CloneNotSupportedException ex )
                {
                    throw new QueryEngineException( "JRC00000739", "", QueryEngineResources.getFactory(),
                            "UnexpectedQueryEngineError" );
                }
                // Builds the graph over the cloned tree, marks and trims it to the tables this
                // dependency needs, then takes the join node of the dependency whose id
                // searchGraph returns as the tree for this query.
                qeGraph.buildDependencies( joinTreeClone );
                qeGraph.markNeeded( this.internalTablesNeeded );

                qeGraph.trim( this.internalTablesNeeded );
                int modifiedDep = qeGraph.searchGraph( this.internalTablesNeeded );
                Dependency newDep = qeGraph.getDependency( modifiedDep );

                // A search id with no dependency behind it raises JRC00000740.
                if ( newDep == null )
                {
                    throw new QueryEngineException( "JRC00000740", "", QueryEngineResources.getFactory(),
                            "UnexpectedQueryEngineError" );
                }
                this.qeJoinTree = newDep.theJoinTreeNode;
            }

            // Null when this dependency has no join tree.
            buildNode.setJoinTree( this.qeJoinTree );

            // The node keeps this reference. A later addExternalLinkTree builds a new AND root in
            // this dependency and does not update the node.
            buildNode.setParentRowsetLinks( this.externalLinkTree );
            buildNode.setParentJoinType( this.externalJoinType );
            this.queryNode = buildNode;
            return this.queryNode;
        }

        //A new link tree is combined with the existing external link tree by AND;
        //the existing tree becomes the from-subtree, the new one the to-subtree.
        void addExternalLinkTree( LinkNode linkTree ) throws QueryEngineException
        {
            LinkNode linkTreeClone = null;

            // A null linkTree leaves the clone null. With no existing tree the field stays null;
            // with one, an AND node with a null to-subtree is built.
            if ( linkTree != null )
            {
                try
                {
                    linkTreeClone = (LinkNode)linkTree.clone();
                }
                catch (CloneNotSupportedException ex)
                {
                    // Clone failure here surfaces as an unchecked exception, unlike the
                    // QueryEngineException thrown by the other clone sites in this class.
                    throw new UnsupportedOperationException( ex );
                }
            }

            // Worked case: calls with L1, L2 and L3 give AND(AND(L1', L2'), L3'), where each
            // primed tree is the clone of the one passed in.
            if ( this.externalLinkTree == null )
            {
                this.externalLinkTree = linkTreeClone;
            }
            else
            {
                LinkNode newLinkTree = new LinkNode();
                newLinkTree.setLinkOperator( LinkOperator.and );
                newLinkTree.setFromSubtree( this.externalLinkTree );
                newLinkTree.setToSubtree( linkTreeClone );
                this.externalLinkTree = newLinkTree;
            }
        }


        void setExternalJoinType( JoinType joinType )
        {
            this.externalJoinType = joinType;
        }

        JoinType getExternalJoinType()
        {
            return this.externalJoinType;
        }

        /**
         * Swaps qeJoinTree for a clone of itself. A QueryNode built earlier keeps the old object,
         * while this dependency holds the copy. Does nothing when there is no QE join; a clone
         * failure raises JRC00000741.
         */
        void duplicateQEJoin() throws QueryEngineException
        {
            if ( this.qeJoinTree == null )
            {
                return;
            }

            JoinNode cloneQETree = null;
            try
            {
                cloneQETree = (JoinNode)this.qeJoinTree.clone();
            }
            catch ( CloneNotSupportedException ex )
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException( "JRC00000741", "", QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError" );
            }
            this.qeJoinTree = cloneQETree;
        }

        void getLinkedTables(SortedSet<IDFTable> lookedUpTables)
        {
            getLinkedTables( lookedUpTables, this.theJoinTreeNode );
        }

        /**
         * Walks the join tree in preorder, adding each node's from table and then its to table,
         * before visiting the from subtree and then the to subtree. addDistinctTable is used so
         * that a table linked at several nodes is recorded once. A null node ends that branch.
         */
        private void getLinkedTables(SortedSet<IDFTable> lookedUpTables, JoinNode curJoinNode)
        {
            if (curJoinNode == null)
            {
                return;
            }

            IDFTable curTable = curJoinNode.getFromTable();
            if ( curTable != null )
            {
                DependencyGraph.addDistinctTable( lookedUpTables, curTable );
            }

            curTable = curJoinNode.getToTable();
            if ( curTable != null )
            {
                DependencyGraph.addDistinctTable( lookedUpTables, curTable );
            }

            JoinNode childJoinNode = curJoinNode.getFromSubtree();
            getLinkedTables( lookedUpTables, childJoinNode );
            childJoinNode = curJoinNode.getToSubtree();
            getLinkedTables( lookedUpTables, childJoinNode );
        }

    }


    /**
     * One query in the composite tree: its tables, one connection, the links and join type to its
     * parent, and the fields and options it runs with. Parent and child references are set
     * together by addChildNode.
     */
    static class QueryNode
    {
        /**
         * Order of insertion is kept; addTable blocks repeats.
         */
        private final List<IDFTable> tableList = new ArrayList<IDFTable>();
        private IDFConnection connection = null;

        /**
         * Defaults used until setChildLookupOrder or setParentJoinType change them.
         */
        private ChildLookupOrder childLookupOrder = ChildLookupOrder.allCombinations;
        private boolean doOuterJoinWithParent = true;

        private final List<QueryNode> childNodes = new ArrayList<QueryNode>();

        private LinkNode rowsetLinkTree = null;
        private final List<String> externalJoins = new ArrayList<String>();
        private QueryNode parentNode = null;

        /**
         * setParamInputValues replaces this with the caller's collection, and the collection is
         * stored as passed.
         */
        private Collection<IParameterValue> parameterValues = new ArrayList<IParameterValue>();
        /**
         * Filled by addRequiredField, populateFieldsForXLink and adjustRequiredFieldsForRangeInfo,
         * with contains checks so each field appears once.
         */
        private Collection<IField> requiredFields = new ArrayList<IField>();

        private Collection<SortField> sortFields = new ArrayList<SortField>();

        private Collection<IField> groupFields = new ArrayList<IField>();

        private Collection<IField> detailFields = new ArrayList<IField>();
        private RangeInfoNode rangeInfo;
        private RangeInfoNode groupRangeInfo;
        private JoinNode joinTree;

        private String commandtext;

        /**
         * Owned by the node and never replaced; setQueryOptions copies values into it.
         */
        private final QueryOptions queryOptions = new QueryOptions(null);

        private QueryType queryType = QueryType.unknown;
        private CompositeQuery compositeQuery;

        public QueryNode(CompositeQuery compositeQuery)
        {
            this.compositeQuery = compositeQuery;
        }


        IDFConnection getConnection()
        {
            return this.connection;
        }

        void setConnection( IDFConnection connection )
        {
            this.connection = connection;
        }


        Collection<IParameterValue> getParamInputValues()
        {
            return this.parameterValues;
        }

        void setParamInputValues( Collection<IParameterValue> paramInputVals )
        {
            this.parameterValues = paramInputVals;
        }


        void setRangeInfo( RangeInfoNode rangeNode )
        {
            this.rangeInfo = rangeNode;
        }


        RangeInfoNode getRangeInfo()
        {
            return this.rangeInfo;
        }


        void setGroupRangeInfo( RangeInfoNode rangeNode )
        {
            this.groupRangeInfo = rangeNode;
        }


        RangeInfoNode getGroupRangeInfo()
        {
            return this.groupRangeInfo;
        }


        public void setJoinTree( JoinNode joinTree )
        {
            this.joinTree = joinTree;
        }

        public JoinNode getJoinTree()
        {
            return this.joinTree;
        }


        List<IDFTable> getTables()
        {
            return this.tableList;
        }


        /**
         * Adds this node's tables and then those of every descendant, depth first; the caller's
         * set removes repeats.
         */
        void getAllTables(Set<IDFTable> allTables)
        {
            allTables.addAll(this.tableList);
            for (Iterator iter = this.childNodes.iterator(); iter.hasNext(); )
            {
                QueryNode childNode = (QueryNode)iter.next();
                childNode.getAllTables(allTables);
            }
        }

        boolean hasChildNode( QueryNode queryNode )
        {
            return this.childNodes.contains( queryNode );
        }

        /**
         * Checks direct children first, then searches each child's subtree; returns false for a
         * node with no children.
         */
        boolean hasDescendentNode( QueryNode queryNode )
        {
            if ( this.childNodes.contains( queryNode ) )
            {
                return true;
            }
            for ( Iterator i= this.childNodes.iterator(); i.hasNext(); )
            {
                QueryNode curChild = (QueryNode)i.next();
                if ( curChild.hasDescendentNode( queryNode ) )
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sets the parent back-link. The assert rejects adding the same child twice to this node,
         * but nothing removes the child from a previous parent.
         */
        void addChildNode( QueryNode childNode )
        {
            CrystalAssert.ASSERT( !hasChildNode( childNode ) );
            this.childNodes.add( childNode );
            childNode.setParentNode( this );
        }

        List<QueryNode> getChildNodes()
        {
            return this.childNodes;
        }



        void setParentRowsetLinks( LinkNode rowsetLinks )
        {
            this.rowsetLinkTree = rowsetLinks;
        }

        LinkNode getParentRowsetLinks()
        {
            return this.rowsetLinkTree;
        }


        /**
         * The configuration value is read on every call, trimmed, and compared with "1"; a missing
         * key falls back to "0". For example, " 1 " selects allAtOnce_BackwardCompatible for a
         * join type of value 64, while "0" or "true" selects allAtOnce. Every value other than 64
         * and 128 gives allCombinations.
         */
        void setChildLookupOrder( JoinType linkHintType )
        {
            final String regBackwardCompatible =
                "Javaserver-configuration.QueryEngine.AllAtOnce_BackwardCompatible";
            String stringFromConfig = Engine.getDefault().getConfigurationManager()
                    .getString( regBackwardCompatible, "0" );
            stringFromConfig = stringFromConfig.trim();
            boolean goBackBackward = stringFromConfig.equals( "1" );

            //join type values 64 and 128 select the all-at-once and one-at-a-time lookup orders
            switch( linkHintType.value() )
            {
            case 64:
                if ( !goBackBackward )
                {
                    this.childLookupOrder = ChildLookupOrder.allAtOnce;
                }
                else
                {
                    this.childLookupOrder = ChildLookupOrder.allAtOnce_BackwardCompatible;
                }
                break;
            case 128:
                this.childLookupOrder = ChildLookupOrder.oneAtATime;
                break;
            default:
                this.childLookupOrder = ChildLookupOrder.allCombinations;
                break;
            }
        }

        /**
         * Only a join type of value 1 turns off the outer join with the parent. Every other value,
         * including the unknown type a Dependency starts with, keeps it on.
         */
        void setParentJoinType( JoinType joinType )
        {
            switch( joinType.value() )
            {
            case 1:
                this.doOuterJoinWithParent = false;
                break;
            default:
                this.doOuterJoinWithParent = true;
            }
        }


        /**
         * Uses a linear contains check, so adding the same table twice leaves one entry.
         */
        void addTable( IDFTable newTable )
        {
            if ( !this.tableList.contains( newTable ) )
            {
                this.tableList.add( newTable );
            }
        }



        protected void populateParameterInfo() throws QueryEngineException
        {
            IDFTable curTable = null;
            for ( Iterator curTableIter=this.tableList.iterator(); curTableIter.hasNext(); )
            {
                curTable = (IDFTable)curTableIter.next();
                if ( curTable instanceof IDFParameterizedTable )
                {
                    for ( IDFParameter curParam : ((IDFParameterizedTable)curTable).getParameters() )
                    {
                        if ( curParam.getDirection().value() == 1 )
                        {
                        }
                    }
                }
            }

            //recursively populate parameter info.
            for( Iterator childNodeIter = this.childNodes.iterator();
                         childNodeIter.hasNext(); )
            {
                QueryNode curNode = (QueryNode)childNodeIter.next();
                curNode.populateParameterInfo();
            }
        }

        /**
         * Matches by fully qualified name, so a different table object with the same name counts
         * as contained. findQueryNodeForTable matches through List.contains instead.
         */
        private boolean containsTable(IDFTable targetTable)
        {
            for ( Iterator i = this.tableList.iterator(); i.hasNext(); )
            {
                IDFTable curTable = (IDFTable)i.next();
                if ( EqualsUtil.areEqual( curTable.getFullyQualifiedName(), targetTable.getFullyQualifiedName() ) )
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Collects this node, if it holds a table of the same name, and then every matching
         * descendant in preorder. A table present in several nodes yields several entries, and no
         * match yields an empty collection.
         */
        public Collection<QueryNode> findQueryNodesForTable(ITable targetTable)
        {
            Collection<QueryNode> queryNodes = new ArrayList<QueryNode>();

            if ( containsTable( targetTable ) )
            {
                queryNodes.add( this );
            }

            QueryNode curNode;
            for ( Iterator i = this.childNodes.iterator(); i.hasNext();  )
            {
                curNode = (QueryNode)i.next();
                queryNodes.addAll( curNode.findQueryNodesForTable( targetTable ) );
            }

            return queryNodes;
        }


        /**
         * Returns the first node in preorder whose table list contains the table, checking this
         * node before its children, or null if no node in the subtree has it.
         */
        public QueryNode findQueryNodeForTable(IDFTable targetTable)
        {
            if ( this.tableList.contains( targetTable ) )
            {
                return this;
            }
            for ( Iterator childNodeIter=this.childNodes.iterator();
                    childNodeIter.hasNext(); )
            {
                QueryNode childNode = (QueryNode)childNodeIter.next();
                QueryNode curNode = childNode.findQueryNodeForTable( targetTable);
                if ( curNode != null )
                {
                    return curNode;
                }
            }
            return null;
        }


        /**
         * Post-order: each child is fixed before its flag is read. When any child does not outer
         * join with its parent, this node switches itself to an inner join with its own parent.
         * Because each node checks its children only after they have been fixed, the change can
         * then be seen by this node's own parent.
         */
        public void fixXLinkJoinTypes()
        {
            for( Iterator childNodeIter=this.childNodes.iterator();
                    childNodeIter.hasNext(); )
            {
                QueryNode childNode = (QueryNode)childNodeIter.next();
                childNode.fixXLinkJoinTypes();
                if ( !childNode.getDoOuterJoinWithParent() )
                {
                    if ( getDoOuterJoinWithParent() )
                    {
                        setParentJoinType( JoinType.innerJoin );
                    }
                }

            }
        }

        public boolean getDoOuterJoinWithParent()
        {
            return this.doOuterJoinWithParent;
        }

        /**
         * Gathers the link fields this node must return: the from side of each child's parent
         * links, and both sides of its own parent links. Each field goes through addRequiredField,
         * which passes a field whose table is not here on to the parent. Children are handled
         * after this node.
         */
        public void populateFieldsForXLink() throws QueryEngineException
        {
            List<IField> outputFields = new ArrayList<IField>();

            for ( Iterator i=this.childNodes.iterator();
                    i.hasNext(); )
            {
                QueryNode curNode = (QueryNode)i.next();
                LinkNode childLink = curNode.getParentRowsetLinks();
                if ( childLink == null )
                {
                    continue;
                }
                LinkNode.AddFromFields( childLink, outputFields );
            }

            if ( this.rowsetLinkTree != null )
            {
                LinkNode.AddToFields( this.rowsetLinkTree, outputFields );
                LinkNode.AddFromFields( this.rowsetLinkTree, outputFields );
            }

            for ( Iterator i=outputFields.iterator(); i.hasNext();  )
            {
                IField curField = (IField)i.next();
                addRequiredField( curField );
            }

            for ( Iterator i=this.childNodes.iterator();
                    i.hasNext(); )
            {
                QueryNode curNode = (QueryNode)i.next();
                curNode.populateFieldsForXLink();
            }
        }

        /**
         * Worked case: a child node asked for a field of table T, which only its parent holds,
         * does not find T (compared by identity), so the parent adds the field and returns true.
         * If no ancestor holds T, the root returns false and nothing is added. A field with no
         * table resolved (a plain IField, or an SQL expression with no tables) is kept here.
         */
        public boolean addRequiredField( IField requiredField ) throws QueryEngineException
        {
            // Only this node's list is checked for the field; copies held by ancestors are not.
            if (this.requiredFields.contains( requiredField ) )
            {
                return true;
            }


            IDFTable targetTable = null;

            if ( requiredField instanceof IDFField )
            {
                targetTable = ((IDFField)requiredField).getTable();
            }
            else if ( requiredField instanceof IDFSQLExpressionField )
            {
                // An SQL expression field is placed by the first table it lists.
                List sqlFields = ( (IDFSQLExpressionField)requiredField ).getTables();
                if ( sqlFields.size() > 0 )
                {
                    targetTable = (IDFTable)sqlFields.get(0);
                }
            }


            if ( targetTable != null )
            {
                boolean tableLookup = false;

                for ( Iterator tableIter=this.tableList.iterator();
                        tableIter.hasNext(); )
                {
                    IDFTable curTable = (IDFTable)tableIter.next();
                    if ( targetTable == curTable )
                    {
                        tableLookup = true;
                        break;
                    }
                }

                if ( !tableLookup )
                {
                    if ( this.parentNode != null )
                    {
                        return this.parentNode.addRequiredField( requiredField );
                    }
                    else
                    {
                        return false;
                    }
                }
            }


            this.requiredFields.add( requiredField );
            return true;
        }


        /**
         * Appends to the sort list in call order, with no check for repeats.
         */
        public void addSortField(IField field, boolean ascending) throws QueryEngineException
        {
            SortField sortField = new SortField(field, ascending);
            this.sortFields.add(sortField);
        }

        public void addGroupField(IField field)
        {
            this.groupFields.add(field);
        }

        public void addDetailField(IField field)
        {
            this.detailFields.add(field);
        }

        /**
         * Sets the value of the first entry whose parameter equals param, then stops. Null entries
         * are skipped, and a parameter with no entry changes nothing.
         */
        public void setParameterInputValue(IParameter param, CrystalValue value) throws QueryEngineException
        {
            for (Iterator i = this.parameterValues.iterator(); i.hasNext(); )
            {
                IParameterValue parameterValue = (IParameterValue)i.next();
                if ( parameterValue == null )
                {
                    CrystalAssert.ASSERT(false);
                    continue;
                }
                IParameter currentParam = parameterValue.getParameter();
                if ( param == null )
                {
                    CrystalAssert.ASSERT(false);
                    continue;
                }
                if ( param.equals( currentParam ) )
                {
                    parameterValue.setValue( value );
                    break;
                }
            }
        }

        /**
         * True only for a node with exactly one table, and that table of the rowsetTable type.
         */
        public boolean usingRowsetTable()
        {
            if ( this.tableList.size() != 1 )
            {
                return false;
            }

            DFTableType firstTableType = this.tableList.get(0).getType();
            return ( firstTableType == DFTableType.rowsetTable );
        }

        /**
         * Builds a new Rowset over this node on every call.
         */
        public IRowset getRowsetFromTable() throws QueryEngineException
        {
            CrystalAssert.ASSERT( usingRowsetTable() );
            Rowset rowset = new Rowset(this);
            return rowset;
        }

        /**
         * Copies the caller's options but keeps this node's evaluateRangeInfoLocally and
         * asyncExecution, so the per-node value set by adjustRequiredFieldsForRangeInfo survives.
         * With null options nothing is copied, but the call still recurses into every child.
         */
        public void setQueryOptions(QueryOptions opts) throws QueryEngineException
        {
            if ( opts != null )
            {
                boolean doRangeInfo       = this.queryOptions.evaluateRangeInfoLocally;
                boolean setAsyncExecution = this.queryOptions.asyncExecution;
                this.queryOptions.setFrom( opts );
                this.queryOptions.evaluateRangeInfoLocally = doRangeInfo;
                this.queryOptions.asyncExecution = setAsyncExecution;
            }
            for ( Iterator i=this.childNodes.iterator();
                    i.hasNext(); )
            {
                QueryNode curNode = (QueryNode)i.next();
                curNode.setQueryOptions( opts );
            }
        }

        public QueryOptions getQueryOptions()
        {
            return this.queryOptions;
        }


        /**
         * A node with no range info can always push down. Otherwise the connection must support
         * pushing down selection and the node's tables must accept a pushed-down query. A missing
         * connection asserts and answers false.
         */
        protected boolean canPushDownRangeInfo()
        {
            if ( this.connection == null )
            {
                CrystalAssert.ASSERT( false );
                return false;
            }

            if ( this.rangeInfo == null )
            {
                return true;
            }

            if ( !CompositeQuery.isCapabilitySupported( this.connection, DatabaseInfoType.canPushDownSelection ) )
            {
                return false;
            }
            if ( supportsPushingDownQuery() == false )
            {
                return false;
            }

            return true;
        }

        /**
         * When the range info must be evaluated locally, every field it refers to is added to this
         * node's required fields so the rows carry them. Such fields are added directly rather
         * than through addRequiredField, so they stay in this node whichever table they belong to.
         * The decision is then made again for each child.
         */
        public void adjustRequiredFieldsForRangeInfo() throws QueryEngineException
        {
            boolean localEvaluation = !canPushDownRangeInfo();
            this.queryOptions.evaluateRangeInfoLocally = localEvaluation;
            if ( localEvaluation )
            {
                CrystalAssert.ASSERT( this.rangeInfo != null );
                List<IField> rangeInfoFields = new ArrayList<IField>();
                RangeInfoNode.GetRangeInfoFields( this.rangeInfo, rangeInfoFields, false );
                for ( Iterator i=rangeInfoFields.iterator(); i.hasNext();  )
                {
                    IField curField = (IField)i.next();
                    if ( this.requiredFields.contains( curField ) )
                    {
                        continue;
                    }
                    this.requiredFields.add( curField );
                }
            }
            for ( Iterator i=this.childNodes.iterator();
                    i.hasNext(); )
            {
                QueryNode curNode = (QueryNode)i.next();
                curNode.adjustRequiredFieldsForRangeInfo();
            }
        }

        //A single table can take a pushed-down query only if it is linkable
        //and its table type allows it.
        protected boolean supportsPushingDownQuery()
        {
            // Zero tables asserts and returns false, and more than one table returns true without
            // further checks. A single table must be linkable and have one of the accepted type
            // values; any type value not listed falls to the default branch and returns false.
            boolean doProcessing = false;
            if ( this.tableList.size() == 0 )
            {
                CrystalAssert.ASSERT( false );
                return false;
            }

            if ( this.tableList.size() > 1 )
            {
                return true;
            }
            else
            {
                IDFTable curTable = this.tableList.get(0);
                if ( !curTable.getIsLinkable() )
                {
                    return false;
                }
                switch( curTable.getType().value() )
                {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    doProcessing = true;
                    break;
                case 5:
                case 7:
                    doProcessing = false;
                    break;
                default:
                    assert( false );
                    doProcessing = false;
                }
            }

            return  doProcessing;
        }

        /**
         * Checks run in order: a connection must be present, the node must have no children, the
         * connection must support pushing down grouping, the range info must be pushable, and the
         * tables must accept a pushed-down query. For example, a leaf node with one linkable table
         * of an accepted type, no range info and a grouping-capable connection passes every check.
         */
        public boolean isValidGroupByQuery()
        {
            if ( this.connection == null )
            {
                CrystalAssert.ASSERT( false );
                return false;
            }

//Only a node without child query nodes can push down a group by query.
            if ( this.childNodes.size() != 0 )
            {
                return false;
            }

            if ( !CompositeQuery.isCapabilitySupported( this.connection, DatabaseInfoType.canPushDownGrouping ) )
            {
                return false;
            }

            if ( !canPushDownRangeInfo() )
            {
                return false;
            }

            if ( supportsPushingDownQuery() == false )
            {
                return false;
            }

            return true;
        }
    }

}
