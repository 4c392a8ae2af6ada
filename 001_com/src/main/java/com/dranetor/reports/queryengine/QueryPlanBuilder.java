/*
 * Builds a query plan tree from an IQueryInfo and answers lookups against that tree.
 * buildQueryDetailed first splits the query's tables into join groups, turns each group into a
 * join tree and merges it into rootNode. It then distributes select, display, sort and group
 * fields and parameter values to the plan nodes that own them. It can optionally turn links
 * between nodes into external joins and parameter ranges, and finally places range filters and
 * options. The lookup methods (getNodeForField, getNodeForRange and the rest) walk rootNode; they
 * return null or an empty collection until a plan has been built.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfoValue;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Holds a single plan in rootNode that buildQueryDetailed fills in and the lookup methods read;
 * the lookups behave as if the plan were empty until a build has run.
 */
class QueryPlanBuilder extends QEBase
{
    /**
     * Root of the built plan, or null when no plan has been built or the query had no tables;
     * every node lookup starts from here.
     */
    protected QueryPlan rootNode;


    /**
     * The plan starts empty; it is only filled by buildQuery or buildQueryDetailed.
     */
    public QueryPlanBuilder(Session session)
    {
        super(session);

        this.rootNode = null;
    }



    /**
     * Builds the plan without converting links into sub-report links.
     */
    void buildQuery(IQueryInfo queryInfo, boolean allowPromotableFields)
       throws QueryEngineException
    {
        buildQueryDetailed(queryInfo, allowPromotableFields, false);
    }

    /**
     * Builds the plan in a fixed order: join trees, then select, display, sort and group fields,
     * then parameter values, optional link conversion, ranges and options. Later steps look fields
     * up through getNodeForField, so they depend on the join trees built first. When the query has
     * no tables it returns at once, and rootNode is left unchanged.
     */
    void buildQueryDetailed(IQueryInfo queryInfo, boolean allowPromotableFields, boolean convertLinksToSubReportLinks)
       throws QueryEngineException
    {
        if (queryInfo == null) throw new NullPointerException();

        // Collects the query's tables. An empty result ends the build early, with no plan created.
        List aliases = QueryInfo.collectTables(queryInfo, false);
        if (aliases.isEmpty())
            return;

        Collection links = queryInfo.getLinks();
        // Group fields come from getSelectFields; their presence is checked against the finished
        // plan further down.
        boolean haveAuxFields = !queryInfo.getSelectFields().isEmpty();

        JoinGraph joins = new JoinGraph(this.session);
        // Registers every link between the collected tables so that findGroup can split them into
        // connected groups.
        joins.addJoins(links, aliases);

        // Working set of tables not yet placed in a join group; each pass of the loop below
        // removes the tables of one group, and the loop ends when none are left.
        SortedSet tmpSet = new TreeSet();
        tmpSet.addAll(aliases);

        while (!tmpSet.isEmpty())
        {
            // Asks for the next group among the remaining tables; a null result means the
            // remaining tables cannot be grouped, which is treated as an internal error.
            JoinCandidate entry = joins.findGroup(tmpSet);
            if (entry == null)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000656", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            IJoinNode root        = entry.getJoinNode();
            SortedSet rootTables = entry.getTables();

            if (rootTables == null)
            {
                CrystalAssert.ASSERT(false);
                throw new QueryEngineException("JRC00000657", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            SortedSet aliasSubset = new TreeSet();

            // Only the group's tables that are still unplaced are moved into aliasSubset, so a
            // table is never assigned to two groups.
            Iterator iter = rootTables.iterator();
            while (iter.hasNext())
            {
                ITable xAlias = (ITable)iter.next();
                if (tmpSet.contains(xAlias))
                {
                    tmpSet.remove(xAlias);
                    aliasSubset.add(xAlias);
                }
            }

            IJoinNode newRoot = null;

            if (root != null) // the table is connected to other tables
            {
                // we start with all tables from rootTables with groupNode = root and then
                // create the optimal root node but including all the link tables; if the
                // optimal root node contains new links tables, then we recompute that node
                // until it does not contain any new tables (such table can be also a table
                // already in the optimal root node)

                int recreate = 1;
                // oldCount records the subset size before each pass; the for-update re-reads it,
                // so each pass compares against the size left by the previous one.
                long oldCount = aliasSubset.size();
                for (; recreate != 0; oldCount = ((long)aliasSubset.size()))
                {
                    recreate = 0;

                    newRoot = null;

                    IJoinNode rootCopy = null;
                    // Each pass builds its dependency graph from a fresh clone of root rather than
                    // from root itself.
                    try
                    {
                        rootCopy = (IJoinNode)root.clone();
                    }
                    catch (CloneNotSupportedException ex)
                    {
                        throw new QueryEngineException("JRC00000658", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    }

                    DependencyGraph graph = new DependencyGraph(this.session, false, false);
                    graph.addJoinNodes(rootCopy);
                    graph.linkTables(aliasSubset);
                    graph.assignTables(aliasSubset);
                    // Picks the best dependency for the current subset. A null group means no
                    // usable join arrangement exists, and the build fails.
                    JoinGroup group = graph.getDependency(graph.findBestDependency(aliasSubset));
                    if (group == null)
                    {
                        throw new QueryEngineException("JRC00000659", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                    }

                    TreeSet linkSet = new TreeSet();
                    group.collectTables(linkSet);

                    // Collects the link tables the chosen group needs. If this grows aliasSubset,
                    // recreate is set and the pass repeats with the larger subset. For example, a
                    // subset of 2 tables that gains a third link table runs once more with 3, and
                    // stops when a pass adds nothing.
                    graph.collectLinkTables(root, linkSet, aliasSubset);

                    if (aliasSubset.size() != oldCount)
                    {
                        recreate = 1;
                    }



                    newRoot = group.getJoinNode();



                    // Only the final, stable pass finishes newRoot: either its leaf subtrees are
                    // collapsed, or a single-table node is made.
                    if (recreate == 0)
                    {
                        if (newRoot != null)
                        {
                            JoinNode.collapseLeafSubtrees(newRoot);
                        }
                        else // no join node (no joins)
                        {
                            // With no join node the group should hold exactly one table; that
                            // table becomes the left table of a new session join node.
                            SortedSet joinedTables = group.getJoinedTables();
                            CrystalAssert.ASSERT(joinedTables.size() == 1);
                            if (!joinedTables.isEmpty())
                            {
                                ITable xAlias = (ITable)joinedTables.first();
                                if (xAlias == null)
                                {
                                    CrystalAssert.ASSERT(false);
                                    throw new QueryEngineException("JRC00000660", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                                }
                                newRoot = this.session.getJoinNode();
                                newRoot.setLeftTable(xAlias);
                            }
                        }
                    }
                }
            }
            // For a table with no links (root is null), newRoot is still null when this point is
            // reached; resolveJoinNode below receives it as null.
            CrystalAssert.ASSERT(newRoot != null);
            JoinGraph joinGraph = new JoinGraph(this.session);
            // Copies aliasSubset into a new sorted set while rejecting null tables, so
            // resolveJoinNode gets its own set.
            SortedSet sortedAliases = new TreeSet();

            Iterator aliasIterator = aliasSubset.iterator();
            while (aliasIterator.hasNext())
            {
                ITable xAlias = (ITable)aliasIterator.next();
                if (xAlias == null)
                {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00000661", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                sortedAliases.add(xAlias);
            }
            // Resolves the group's join tree against the query links. A null result only trips the
            // assertion, and the group is then skipped rather than merged.
            newRoot = joinGraph.resolveJoinNode(links, sortedAliases, newRoot);
            if (newRoot == null)
            {
                CrystalAssert.ASSERT(false);
            }
            
            if (newRoot != null)
            {
                // The second graph is built with a true flag and the caller's
                // allowPromotableFields, unlike the search graph above, which uses false for both.
                DependencyGraph dependencyGraph = new DependencyGraph(this.session, true, allowPromotableFields);
                dependencyGraph.addJoinNodes(newRoot);
                dependencyGraph.linkTables(aliasSubset);

                // Passes in the plan built so far, so each connected group is combined into
                // rootNode instead of replacing it.
                this.rootNode = dependencyGraph.buildJoin(this.rootNode, aliasSubset);
            }
        }
        // Empties the local table list collected at the start; it is not used after this point.
        aliases.clear();

      
        // a query with group fields must be usable as a simple query
        if (haveAuxFields && !this.rootNode.canUseSimpleQuery())
        {
            throw new QueryEngineException("JRC00000662", "", QueryEngineResources.getFactory(), "InvalidGroupByQuery");
        }
      
        // Set up parameter values for the query
        this.rootNode.addParameterValues();
      
        // add the fields we really need to evaluate to our select list
        Collection fields = queryInfo.getAllFields();
        // Holds memo and blob fields of constructed-command nodes so they can be added in a second
        // loop after all other fields.
        List summaryFields = new ArrayList();
        Iterator iterator = fields.iterator();
        while (iterator.hasNext())
        {
            IField field = (IField)iterator.next();
            if (field == null)
            {
                CrystalAssert.ASSERT(false);
            }
            else
            {
                // Finds each field's owning node by its kind. A missing field or node only trips
                // an assertion, and the field is skipped.
                QueryPlan node = this.getNodeForField(field);
                if (node == null)
                {
                    CrystalAssert.ASSERT(false);
                }
                else
                {
                    ValueType vt = field.getValueType();
                    // memo and blob fields are added after all other fields for this query type
                    if ((node.getQueryType() == QueryType.CONSTRUCTED_COMMAND) && ((vt == ValueType.memo) || (vt == ValueType.blob)))
                    {
                        summaryFields.add(field);
                    }
                    else
                    {
                        node.addSelectField(field);
                    }
                }
            }
        }
        // Second pass: adds the deferred memo and blob fields, so on those nodes they come after
        // every other select field.
        iterator = summaryFields.iterator();
        while (iterator.hasNext())
        {
            IField field = (IField)iterator.next();
            if (field == null)
            {
                CrystalAssert.ASSERT(false);
            }
            else
            {
                QueryPlan node = this.getNodeForField(field);
                if (node == null)
                {
                    CrystalAssert.ASSERT(false);
                }
                else
                {
                    node.addSelectField(field);
                }
            }
        }

        // Runs after all select fields are in place, and before inner joins are propagated.
        this.rootNode.collectLinkFields();

        this.rootNode.propagateInnerJoins();

        // Referenced fields become display fields on whichever node owns them.
        iterator = queryInfo.getReferencedFields().iterator();
        while (iterator.hasNext())
        {
            IField field = (IField)iterator.next();
            if (field == null)
            {
                CrystalAssert.ASSERT(false);
            }
            else
            {
                QueryPlan node = this.getNodeForField(field);
                if (node == null)
                {
                    CrystalAssert.ASSERT(false);
                }
                else
                {
                    node.addDisplayField(field);
                }
            }
        }

        iterator = queryInfo.getSortFields().iterator();
        while (iterator.hasNext())
        {
            ISortField sortField = (ISortField)iterator.next();
            if (sortField == null)
            {
                CrystalAssert.ASSERT(false);
            }
            else
            {
                // A sort field's ascending flag is inverted to get the descending argument that
                // addSortField expects.
                boolean descending = !sortField.isAscending();
                IField field = sortField.getField();
                if (field == null)
                {
                    CrystalAssert.ASSERT(false);
                }
                else
                {
                    QueryPlan node = this.getNodeForField(field);
                    if (node == null)
                    {
                        CrystalAssert.ASSERT(false);
                    }
                    else
                    {
                        node.addSortField(field, descending);
                    }
                }
            }
        }

        // The query's select fields are added as group fields of their owning nodes, the same
        // fields that set haveAuxFields above.
        iterator = queryInfo.getSelectFields().iterator();
        while (iterator.hasNext())
        {
            IField field = (IField)iterator.next();
            if (field == null)
            {
                CrystalAssert.ASSERT(false);
            }
            else
            {
                QueryPlan node = this.getNodeForField(field);
                if (node == null)
                {
                    CrystalAssert.ASSERT(false);
                }
                else
                {
                    node.addGroupField(field);
                }
            }
        }
      
        // Add the parameter values from our query information
        // structure.
        iterator = queryInfo.getParameterValues().iterator();
        while (iterator.hasNext())
        {
            IParameterValue paramValue = (IParameterValue)iterator.next();
            if (paramValue == null)
            {
                CrystalAssert.ASSERT(false);
            }
            else
            {
                IParameter parameter = paramValue.getParameter();
                if (parameter == null)
                {
                    CrystalAssert.ASSERT(false);
                }
                else
                {
                    CrystalValue value = paramValue.getValue();

                    // A parameter can live in several nodes, so its value is set on every node
                    // whose table matches the parameter's table.
                    Collection nodes = getNodesForField(parameter);
                    if (nodes.isEmpty())
                    {
                        // With assertions disabled, an unused parameter still has its value stored
                        // on the root node.
                        assert false : "Why do we have a parameter that nothing is using?";
                        this.rootNode.setParameterValue(parameter, value);
                    }
                    else
                    {
                        Iterator nodeIterator = nodes.iterator();
                        while (nodeIterator.hasNext())
                        {
                            QueryPlan node = (QueryPlan)nodeIterator.next();
                            node.setParameterValue(parameter, value);
                        }
                    }
                }
            }
        }

        
        // add links as sub-report links
        if (convertLinksToSubReportLinks)
        {
            // Each link that spans two different plan nodes becomes an external join formula on
            // the ancestor node, plus a parameter range on the descendant node.
            for (Iterator linkIterator = links.iterator(); linkIterator.hasNext(); )
            {
                ILink link = (ILink)linkIterator.next();
                IDatabaseField leftField = link.getLeftField();
                IDatabaseField rightField = link.getRightField();
                LinkOperator linkOperator = link.getOperator();
                
                QueryPlan leftNode = this.getNodeForField(leftField);
                QueryPlan rightNode = this.getNodeForField(rightField);
                // Links whose fields resolve to no node, or to the same node, need no cross-node
                // handling and are skipped.
                if ((leftNode == null) || (rightNode == null) || (leftNode == rightNode))
                {
                    continue;
                }
                
                QueryPlan node1 = null;
                QueryPlan node2 = null;
                IDatabaseField node1LinkField = null;
                IDatabaseField node2LinkField = null;
                boolean reverseOperatorDirection = false;
                // node1 is always the ancestor and node2 the descendant. When the link's right
                // side is the ancestor, reverseOperatorDirection flips ordered operators so the
                // relation still reads from node1's field.
                if (leftNode.hasDescendant(rightNode))
                {
                    node1 = leftNode;
                    node2 = rightNode;
                    node1LinkField = leftField;
                    node2LinkField = rightField;
                }
                else if (rightNode.hasDescendant(leftNode))
                {
                    reverseOperatorDirection = true;
                    node1 = rightNode;
                    node2 = leftNode;
                    node1LinkField = rightField;
                    node2LinkField = leftField;
                }
                else
                {
                    // Two nodes where neither is an ancestor of the other cannot be linked this
                    // way; the link is skipped after the assertion.
                    CrystalAssert.ASSERT(false);
                    continue;
                }

                String node1LinkName = node1LinkField.getFullName();
                String node2LinkName = node2LinkField.getFullName();

                // the server name of each node's connection qualifies the link parameter
                String node1DSN = "";
                // A node without a connection contributes an empty server part to the parameter
                // reference.
                String node2DSN = "";
                Connection node2Connection = node2.getConnection();
                if (node2Connection != null)
                {
                    node2DSN = node2Connection.getServerName();
                }
                Connection node1Connection = node1.getConnection();
                if (node1Connection != null)
                {
                    node1DSN = node1Connection.getServerName();
                }

                // The formula has the form node1Field, operator, then {?server: node2Field}. For
                // example, an equal link gives N1={?S2: N2}. With a reversed less-than link, the
                // right field becomes node1, so the operator is written as > to keep the original
                // meaning.
                String formulaString = node1LinkName;
                switch (linkOperator.value())
                {
                    case 4: // equal
                        formulaString += "=";
                        break;
                    case 8: // not equal
                        formulaString += "!=";
                        break;
                    case 16: // less than
                        if (reverseOperatorDirection)
                            formulaString += ">";
                        else
                            formulaString += "<";
                        break;
                    case 32: // not greater than
                        if (reverseOperatorDirection)
                            formulaString += ">=";
                        else
                            formulaString += "<=";
                        break;   
                    case 64: // greater than
                        if (reverseOperatorDirection)
                            formulaString += "<";
                        else
                            formulaString += ">";
                        break;  
                    case 128: // not less than
                        if (reverseOperatorDirection)
                            formulaString += "<=";
                        else
                            formulaString += ">=";
                        break;            
                    // Operators outside the listed values append nothing, so the formula joins the
                    // field name directly to the parameter reference.
                    default:
                        break;
                }       
                
                formulaString += "{?" + node2DSN + ": " + node2LinkName + "}";
                node1.addExternalJoin(formulaString);

                // A copy of node2's current range is kept so it can be restored if node2 cannot
                // use the extended range.
                IRangeInfoNode oldRangeInfo = node2.getRangeInfo();
                IRangeInfoNode oldNode2RangeInfo = null;
                if (oldRangeInfo != null)
                {
                    oldNode2RangeInfo = RangeInfoNode.copyTree(oldRangeInfo);
                }

                // add a range on node2 that compares its link field with a parameter
                // standing for the link field of node1
                ParameterInfo linkParameterInfo = new ParameterInfo();
                // The parameter name uses the same "server: field" form that the external join
                // puts between "{?" and "}". Each side of the link therefore sees the other side's
                // field as a parameter named after its server and full name.
                linkParameterInfo.m_Name = node1DSN + ": " + node1LinkName;
                // The link parameter takes its type, kind, precision and size from node1's link
                // field, so it matches the value it stands for.
                linkParameterInfo.dataType = node1LinkField.getValueType();
                linkParameterInfo.m_Attributes = node1LinkField.getPrecision();
                linkParameterInfo.fieldKind = node1LinkField.getFieldKind();
                linkParameterInfo.m_Precision = node1LinkField.getPrecision();
                linkParameterInfo.fieldSize = node1LinkField.getFieldInfo().fieldSize;
                IRangeInfoNode newRangeInfo = this.session.getRangeInfoNode();
                RangeOperator newRangeOperator = RangeOperator.equal;
                // The range is written from node2's side, so ordered operators are mirrored. For
                // example, a not-reversed less-than link (node1 < node2) becomes greaterThan on
                // node2's field (node2 > node1).
                switch (linkOperator.value())
                {
                    case 4:
                        newRangeOperator = RangeOperator.equal;
                        break;
                    case 8:
                        newRangeOperator = RangeOperator.notEqual;
                        break;
                    case 16:
                        if (reverseOperatorDirection)
                            newRangeOperator = RangeOperator.lessThan;
                        else
                            newRangeOperator = RangeOperator.greaterThan;
                        break;
                    case 32:
                        if (reverseOperatorDirection)
                            newRangeOperator = RangeOperator.notGreaterThan;
                        else
                            newRangeOperator = RangeOperator.notLessThan;
                        break;
                    case 64:
                        if (reverseOperatorDirection)
                            newRangeOperator = RangeOperator.greaterThan;
                        else
                            newRangeOperator = RangeOperator.lessThan;
                        break;
                    case 128:
                        if (reverseOperatorDirection)
                            newRangeOperator = RangeOperator.notLessThan;
                        else
                            newRangeOperator = RangeOperator.notGreaterThan;
                        break;
                    default:
                        break;
                }
                ParameterInfoValue newParameterInfoValue = ParameterInfoValue.fromParameterValue(linkParameterInfo);
                newRangeInfo.setField(node2LinkField);
                newRangeInfo.setValue(newParameterInfoValue);
                newRangeInfo.setNodeType(RangeNodeType.fieldRange);
                newRangeInfo.setOperator(newRangeOperator);
                // With no existing range the new range becomes node2's whole range; otherwise it
                // is added as a child of the existing range.
                if (oldRangeInfo == null)
                {
                    node2.setRangeInfo(newRangeInfo);
                }
                else
                {
                    oldRangeInfo.addChild(newRangeInfo);
                }
                
                // if node2 can't use this range, restore its old range and
                // add the link as an external join on node2 as well
                if (!node2.canUseRangeInfo())
                {
                    // Puts back the copied original range (possibly null), which drops the link
                    // range added above.
                    node2.setRangeInfo(oldNode2RangeInfo);
                    
                    // The fallback formula restates the link from node2's side. It starts with
                    // node2's field, uses mirrored ordered operators, and references node1's
                    // server and field as the parameter.
                    formulaString = node2LinkName;
                    switch (linkOperator.value())
                    {
                        case 4:
                            formulaString += "=";  
                            break;
                        case 8:
                            formulaString += "!=";
                            break;
                        case 16:
                            if (reverseOperatorDirection)
                                formulaString += "<";
                            else
                                formulaString += ">";
                            break;
                        case 32:
                            if (reverseOperatorDirection)
                                formulaString += "<=";
                            else
                                formulaString += ">=";
                            break;
                        case 64:
                            if (reverseOperatorDirection)
                                formulaString += ">";
                            else
                                formulaString += "<";
                            break;
                        case 128:
                            if (reverseOperatorDirection)
                                formulaString += ">=";
                            else
                                formulaString += "<=";
                            break;            
                        default:
                            break;
                    }       
                    formulaString += "{?" + node1DSN + ": " + node1LinkName + "}";
                    node2.addExternalJoin(formulaString);
                }
            }
        }

        //****************************************************************
        // apply range info
        //****************************************************************
        
        // first get the start range, set it on the right nodes
        IRangeInfoNode startRangeInfo = queryInfo.getRangeNode();
        // The first range is copied whole onto a single node when all its fields belong to one
        // node.
        if (startRangeInfo != null)
        {
            QueryPlan startNode = this.getNodeForRange(startRangeInfo);
            // if the range can be set on a single node, than fine
            if (startNode != null)
            {
                startNode.setRangeInfo(RangeInfoNode.copyTree(startRangeInfo));
            }
            // otherwise, for an AND node, set each child range on its own node
            else if (startRangeInfo.getNodeType() == RangeNodeType.and)
            {
                // For an AND range spread over several nodes, each child that fits a single node
                // is copied onto that node, or added as a child of its existing range. Children
                // that span nodes are dropped.
                for (IRangeInfoNode rangeNode : startRangeInfo.getChildren())
                {
                    CrystalAssert.ASSERT(rangeNode != null);
                    QueryPlan node = this.getNodeForRange(rangeNode);
                    if (node != null)
                    {
                        IRangeInfoNode newRangeInfo = RangeInfoNode.copyTree(rangeNode);
                        IRangeInfoNode oldRangeInfo = node.getRangeInfo();
                        if (oldRangeInfo == null)
                        {
                            node.setRangeInfo(newRangeInfo);
                        }
                        else 
                        {
                            oldRangeInfo.addChild(newRangeInfo);
                        }
                    }
                }
            }
            // otherwise do nothing
        }
        
        // Applies the placed ranges after all link ranges and first-range pieces are set, and
        // before the second range is attached.
        this.rootNode.applyRangeInfo();

        // and at the end the other range node
        IRangeInfoNode endRangeNode = queryInfo.getSecondRangeNode();
        if (endRangeNode != null)
        {
            // Unlike the first range, the second range is never split; if its fields span nodes,
            // or any field has no node, the build fails.
            QueryPlan endNode = this.getNodeForRange(endRangeNode);
            if (endNode == null)
            {
                // throw new exception since we can't set the range on more than one node
                throw new QueryEngineException("JRC00000663", "", QueryEngineResources.getFactory(), "RangeInfoUsesFieldsFromMultipleQueries");
            }
            endNode.setRangeNode(RangeInfoNode.copyTree(endRangeNode));
        }
      
        QueryOptions queryOptions = queryInfo.getOptions();
        // Options are applied through the root node. The suppressWarnings flag is then copied onto
        // the root node's own options.
        this.rootNode.applyOptions(queryOptions);
        this.rootNode.getOptions().suppressWarnings = queryOptions.suppressWarnings;  // pass the warning setting on to the root node
    }

    QueryPlan getRootNode()
    {
        return this.rootNode;
    }

    /**
     * True until a build has produced at least one join group.
     */
    boolean isPlanEmpty()
    {
        return this.rootNode == null;
    }
    
    /**
     * False for an empty plan or a root without children.
     */
    boolean hasChildNodes()
    {
        if (this.rootNode == null) return false;

        Collection children = this.rootNode.getChildren();
        return !children.isEmpty();
    }
    

    /**
     * Look for the query node with the specified connection.
     * 
     * @param connection the connection to look for
     * 
     * @param start the node to start from, or null for the root node
     */
    QueryPlan findNodeByConnection(IConnection connection, QueryPlan start)
    {
        
        // Depth-first search in pre-order. Connections are compared by reference, and the first
        // match found wins.
        if (this.rootNode == null)
        {
            return null;
        }
        
        if (start == null)
        {
            start = this.rootNode;
        }
        
        if (start.getConnection() == connection)
        {
            return start;
        }
        
        Iterator iterator = start.getChildren().iterator();
        while (iterator.hasNext())
        {
            QueryPlan child = (QueryPlan)iterator.next();
            if (child == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            
            // Searches each child subtree in turn and returns the first non-null match; null
            // children only trip an assertion.
            QueryPlan node = this.findNodeByConnection(connection, child);
            if (node != null)
            {
                return node;
            }
            
        }
        
        // Couldn't find a match
        return null;
        
    }


    /**
     * Find all the nodes that contain the specified table.
     * 
     * @param table the table to look for
     */
    Collection<QueryPlan> getNodesForTable(ITable table)
    {
        // An empty plan yields an empty list instead of null, so callers can iterate without
        // checking.
        if (this.rootNode == null)
        {
            return Collections.emptyList();
        }
        return  this.rootNode.findNodesForTable(table);
    }


    /**
     * Return the query plan node that contains the specified table.
     * 
     * @param table the table to look for
     */
    QueryPlan getNodeForTable(ITable table)
    {
        // Returns null for an empty plan; otherwise the root node decides which node holds the
        // table.
        if(this.rootNode == null)
        {
            return null;
        }
        return this.rootNode.findNodeForTable(table);
    }


    /* Find all of the nodes the have the specified field.  Most
     * fields will only find one node, but parameters can be in multiple
     * nodes.
     */
    Collection<QueryPlan> getNodesForField(IField field)
    {
        // A null field yields an empty collection, so a caller's isEmpty check covers it.
        if (field == null)
        {
            return Collections.emptyList();
        }
        
        // Process the field based on what kind it is
        FieldKind fieldKind = field.getFieldKind();
        assert fieldKind == FieldKind.parameter;
        
        // Only parameters are handled. Any other kind, or a parameter without a table, falls
        // through to an empty result.
        switch (fieldKind.value())
        {
            case 4: // parameter
                {
                    // Parameters may need to be added into more than
                    // one node.
                    ITable table = ((IParameter)field).getTable();
                    if (table == null)
                    {
                        break;
                    }
                    return this.getNodesForTable(table);
                }
        
            default:
                assert false;
                break;
        }
       
        return Collections.emptyList();
    }
    
    /**
     * Resolves a single owning node by field kind. Database fields and parameters go through their
     * table, formulas through their connection, and summaries recurse into the summarized field.
     * Null or unknown kinds give null.
     */
    QueryPlan getNodeForField(IField field)
    {
        
        if (field == null)
        {
            return null;
        }
        
        // Process the field based on what kind it is
        switch (field.getFieldKind().value())
        {
        
        case 2: // formula
            {
                // Starts the connection search at the root node.
                return this.findNodeByConnection(((IExpressionField)field).getConnection(), null);
            }

        case 1: // database
            {
                IDatabaseField dbField = (IDatabaseField)field;
                ITable table = dbField.getTable();
                return this.getNodeForTable(table);
            }
        
        case 4: // parameter
            {
                ITable table = ((IParameter) field).getTable();
                return this.getNodeForTable(table);
            }

        case 3: // summary
            {
                ISummaryField summaryField = (ISummaryField) field;
                IField summarizedField = summaryField.getSummarizedField();
                
                // A chain of summaries recurses until it reaches a non-summary field.
                return this.getNodeForField(summarizedField);
            }

        default:
            CrystalAssert.ASSERT(false);
        
        } // switch

        return null;
    }


    /**
     * Return the single query plan node that owns all the fields used by
     * the specified range, or null if there is no such node.
     * 
     * @param rangeNode the range to look at
     */
    QueryPlan getNodeForRange(IRangeInfoNode rangeNode)
    {
        // A null range, or a range with no fields, yields null, which callers treat as not
        // placeable on one node.
        if (rangeNode == null)
        {
            return null;
        }

        List rangeFields = new ArrayList();
        RangeInfoNode.collectFields(rangeNode, rangeFields, false);
        if (rangeFields.size() == 0)
        {
            return null;
        }

        // Returns a node only when every field maps to the same node. For example, fields a and b
        // both in node X give X; if b is in node Y, or a has no node, the result is null.
        QueryPlan foundNode = null;
        Iterator iterator = rangeFields.iterator();
        while (iterator.hasNext())
        {
            IField field = (IField)iterator.next();
            QueryPlan node = this.getNodeForField(field);
            if (node == null)
            {
                return null;
            }
            if (foundNode == null)
            {
                foundNode = node;
                continue;
            }
            if (foundNode != node)
            {
                return null;
            }
        }
        return foundNode;
    }
}
