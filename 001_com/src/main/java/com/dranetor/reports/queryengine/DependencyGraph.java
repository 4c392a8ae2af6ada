package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Contains the logic for analyzing a join tree, possibly determining a join lookup order.
 */
public class DependencyGraph extends QEBase
{
   /**
    * If true, orphan tables are not propagated and join sides are left unresolved.
    */
   protected boolean deferred = false;

   /**
    * If true, join nodes are grouped into query blocks and join sides are walked.
    */
   protected boolean strict = false;

   /**
    * List of objects that define the join lookup order.
    */
   protected List<JoinGroup> dependencies = new ArrayList<JoinGroup>();

   /**
    * Maps each table of a built query block to the corresponding query plan.
    */
   protected Map<ITable, QueryPlan> nodeByTable = new HashMap<ITable, QueryPlan>();

   /**
    * Identifier for next JoinGroup.
    */
   protected int nextId = 0;

   protected static final boolean DEBUG = false;

   /**
    * If true, linked join nodes are always grouped together in strict mode.
    */
   private final boolean skipLinkCheck;

   /**
    * Construct a new dependency graph
    */
   public DependencyGraph(Session session, boolean strict, boolean skipLinkCheck)
   {
      super(session);
      this.strict = strict;
      this.skipLinkCheck = skipLinkCheck;
   }

   /**
    * Generate dependencies for the given join tree.
    * @param joinNode The root node of the join tree
    * @see #dependencies
    */
   void addJoinNodes(IJoinNode joinNode) throws QueryEngineException
   {
      // There are no join nodes in this partition
      if (joinNode == null)
      {
         // A null root is an error, not an empty graph, so callers must only call this for a
         // partition that has join nodes.
         throw new QueryEngineException(
            "JRC00000714",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }

      // joinGroupNode is the latest node of the group still open; linkConnection is the connection
      // that group uses, shared with canMerge through a ConnectionHolder.
      IJoinNode joinGroupNode = null;
      IConnection linkConnection = null;

      // Assemble the list of nodes in the join tree
      List descendants = new ArrayList();
      JoinNode.collectJoinNodes(joinNode,descendants);
      for (Iterator i = descendants.iterator(); i.hasNext();)
      {
         IJoinNode node = (IJoinNode)i.next();

         // The holder lets canMerge both read the open group's connection and replace it; the new
         // value is copied back right after the call.
         ConnectionHolder holder = new ConnectionHolder();
         holder.connection = linkConnection;
         // A false result means the node extends the open group, which is then represented by this
         // newer node. Outside strict mode canMerge always returns true, so every node closes the
         // previous group.
         boolean canMerge = canMerge(node,joinGroupNode,holder);
         linkConnection = holder.connection;
         if (!canMerge)
         {
            joinGroupNode = node; // Extend the current join group.
            continue;
         }

         // Add remaining join group
         if (joinGroupNode != null)
         {
            // The open group is registered before this node is handled, so findDependencyForNode
            // below can already see it. The connection is reset so the next group does not inherit
            // it.
            addJoinDependency(joinGroupNode);
            joinGroupNode = null;
            linkConnection = null;
         }

         // Simple dependency?
         ITable from = null;
         if (node.getLeftOperandType() == JoinOperandType.table)
         {
            from = node.getLeftTable();
         }
         ITable to = null;
         if (node.getRightOperandType() == JoinOperandType.table)
         {
            to = node.getRightTable();
         }
         // A from-side table becomes a single-table group, unless the to-side child already
         // belongs to a registered group; then the node stays open instead.
         if (from != null)
         {
            // See if right child is already in dependency graph
            boolean foundWithChild = false;
            IJoinNode child = node.getRightNode();
            if (child != null && findDependencyForNode(child) != null)
            {
               foundWithChild = true;
            }
            if (foundWithChild)
            {
               joinGroupNode = node;
            }
            else
            {
               this.addTableDependency(from);
               linkConnection = null;
            }
         }
         // Any node with a to-side table or to-side child stays open. A node with only a from-side
         // table therefore produces just a table group.
         if (to != null)
         {
            joinGroupNode = node;
         }
         else if (node.getRightNode() != null)
         {
            joinGroupNode = node;
         }
      }

      // Add remaining join
      if (joinGroupNode != null)
      {
         // The loop can end with a group still open.
         addJoinDependency(joinGroupNode);
      }
   }

   /**
    * Let each join group absorb those of the given tables that belong to it.
    * @param tables  Tables to be added
    */
   private void propagateTables(SortedSet<ITable> tables) throws QueryEngineException
   {
      // With no tables there is nothing for any group to absorb.
      if (tables.isEmpty())
         return;

      // For each join group to which we might want to add the tables
      for (Iterator i = dependencies.iterator(); i.hasNext();)
      {
         JoinGroup group = (JoinGroup)i.next();

         if (group == null)
         {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException(
               "JRC00000715",
               "",
               QueryEngineResources.getFactory(),
               "UnexpectedQueryEngineError");
         }

         // Every group is offered the same set, in list order.
         group.absorbMatchingTables(tables);
      }

   }

   /**
    * Add a list of orphan tables to the join groups and, unless deferred or strict,
    * propagate them from the best matching dependency.
    */
   void linkTables(SortedSet<ITable> tables) throws QueryEngineException
   {
      if (tables.isEmpty())
         return;

      // Add the tables to any join groups to which they belong
      this.propagateTables(tables);

      // Tables are attached from a best-matching group only when neither deferred nor strict; in
      // those modes the absorption above is all that happens.
      if (!deferred && !strict)
      {
         // Find the smallest dependency whose left tables contain all of the tables.
         int dependencyId = findBestDependency(tables);
         // findBestDependency returns -1 when no group's left tables contain every given table. It
         // cannot return 0 for an empty set here, because an empty set returned earlier.
         if (dependencyId < 0)
         {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException(
               "JRC00000716",
               "",
               QueryEngineResources.getFactory(),
               "CannotBuildQuery");
         }

         // The value from findBestDependency is a group's getDepth(), and getDependency uses it as
         // a position in dependencies.
         JoinGroup dependency = this.getDependency(dependencyId);
         if (dependency == null)
         {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException(
               "JRC00000717",
               "",
               QueryEngineResources.getFactory(),
               "CannotBuildQuery");
         }

         // Attach the set of orphan tables to the join tree.
         propagateJoin(dependency, tables);
      }

   }

   /**
    * Build a query plan for the join tree identified by this dependency graph.
    * @param masterPlan the master query plan
    * @param tables query tables to join
    */
   QueryPlan buildJoin(QueryPlan masterPlan, SortedSet tables) throws QueryEngineException
   {
      // Link expressions are pruned and join sides assigned before any query block is built from
      // the join nodes.
      assignTables(tables);

      // Construct query nodes for each join grouping...
      for (Iterator i = dependencies.iterator(); i.hasNext();)
      {
         JoinGroup group = (JoinGroup)i.next();
         if (group == null)
         {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException(
               "JRC00000718",
               "",
               QueryEngineResources.getFactory(),
               "UnexpectedQueryEngineError");
         }
         // A group none of whose tables were marked joined contributes no query block.
         if (!group.hasJoinedTables())
         {
            // No joined tables for this join grouping
            continue;
         }

         // In strict mode the group's join node is cloned before resolveDependency builds the
         // block from it.
         if (strict)
         {
            group.cloneJoinNode();
         }

         // resolveDependency first builds, or reuses, the block of the group this one is linked
         // to, and attaches this block under it.
         ResolveResult result = resolveDependency(group);
         CrystalAssert.ASSERT(result.plan != null);
         // When no master plan is passed in, the first block built becomes the master.
         if (masterPlan == null)
         {
            masterPlan = result.plan;
         }
         else if (result.merged || masterPlan.hasChild(result.plan))
         {
            // Full and right outer joins can't be used here
            JoinType joinType = group.getJoinType();
            if (joinType != null
               && (joinType == JoinType.fullOuterJoin || joinType == JoinType.rightOuterJoin))
            {
               throw new QueryEngineException(
                  "JRC00000719",
                  "",
                  QueryEngineResources.getFactory(),
                  "InvalidJoinType");
            }
         }
         else
         {
            // An unlinked block becomes a direct child of the master plan.
            masterPlan.addChild(result.plan);
         }

      }

      return masterPlan;
   }

   /**
    * Build or fetch the query block of the given dependency and attach it to its parent's block.
    * @param dependency target join group
    * @return resolution, if successfully incorporated into the plan
    */
   ResolveResult resolveDependency(JoinGroup dependency) throws QueryEngineException
   {
      ResolveResult result = new ResolveResult();

      if (dependency == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000720",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }

      // A group reached both directly and as another group's parent is built only once.
      result.plan = dependency.getQueryBlock();
      if (result.plan != null)
      {
         // The query block has already been built
         return result;
      }

      // Not already in the query, so add the query block.
      result.plan = dependency.buildQueryBlock();
      if (result.plan == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000721",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }
      // Record the tables associated with this plan
      for (Iterator i = result.plan.getTables().iterator(); i.hasNext();)
      {
         ITable table = (ITable)i.next();
         ((Map)nodeByTable).put(table, result.plan);
      }
      // Positions hold the ids of groups this one was linked to in addJoinDependency. Only one
      // such link can be turned into a parent block.
      List positions = dependency.getPositions();
      if (positions.size() > 1)
      {
         // Only one parent dependency is supported
         throw new QueryEngineException(
            "JRC00000722",
            "",
            QueryEngineResources.getFactory(),
            "IllegalManyToOneLink");
      }
      if (!positions.isEmpty())
      {
         // Positions only ever name groups registered before this one, so the recursion always
         // moves to older groups and ends.
         ResolveResult childResult = resolveDependency(getDependency(((Integer)positions.get(0)).intValue()));
         if (childResult.plan != null)
         {
            // The block becomes a child of its parent's block, which takes the lookup order from
            // this group's join type. merged tells buildJoin not to add the block to the master
            // again.
            childResult.plan.addChild(result.plan);
            childResult.plan.setLookupOrder(dependency.getJoinType());
            result.merged = true;
         }
      }
      return result;
   }

   /**
    * Do these two groups of tables overlap?
    * @param tables1 the first set of tables
    * @param tables2 the second set of tables
    * @param require if true, require all tables to overlap
    */
   boolean hasOverlap(
                     SortedSet<ITable> tables1,
                     SortedSet<ITable> tables2,
                     boolean require)
   {
      // With require, the result is true only if every table of tables2 is in tables1. Without it,
      // the result is true at the first match. An empty tables2 gives false either way. Example:
      // tables1 {A,B}, tables2 {B,C} gives true without require and false with it.
      boolean allFound = false;
      for (Iterator i = tables2.iterator(); i.hasNext();)
      {
         ITable table2 = (ITable)i.next();
         boolean found = tables1.contains(table2);
         if (!found && require)
         {
            // table not found
            return false;
         }
         if (found && !require)
         {
            // we found a match
            return true;
         }
         allFound = found;
      }
      return allFound;
   }

   /**
    * Add link tables of the enforced child joins of the given join node.
    * @param joinNode the join node from which to gather link tables
    * @param tables1 list of from side tables
    * @param tables2 list of to side tables
    */
   void collectLinkTables(IJoinNode joinNode,
                          SortedSet<ITable> tables1,
                          SortedSet<ITable> tables2)
      throws QueryEngineException
   {
      if (joinNode == null)
      {
         return;
      }
      // Children are read through JoinNode's own iteration, so the node must be a JoinNode.
      JoinNode node = (JoinNode)joinNode;
      // walk through the child nodes
      for ( JoinNode child = (JoinNode)node.findRootJoinNode();
            child != null;
            child = (JoinNode)node.findRootJoinNodeCore())
      {
         // Only child joins enforced on at least one side contribute tables.
         TableJoinEnforcedType enforced = child.getEnforcedType();
         if (enforced == TableJoinEnforcedType.LEFT)
         {
            continue;
         }
         LinkNode linkNode = (LinkNode)child.getLink();
         if (linkNode == null)
         {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException(
               "JRC00000723",
               "",
               QueryEngineResources.getFactory(),
               "UnexpectedQueryEngineError");
         }
         // When enforced on the from side: if any to-side table of the link is already in either
         // set, the link's from-side tables are added. Both branches add only to tables2.
         if (enforced == TableJoinEnforcedType.INNER
            || enforced == TableJoinEnforcedType.RIGHT)
         {
            // Accumulate tables
            TreeSet tables = new TreeSet();
            addToTables(linkNode,tables);
            if (hasOverlap(tables2,tables,false)
               || hasOverlap(tables1,tables,false))
            {
               addFromTables(linkNode,tables2);
            }
         }
         // This is the mirror case. From-side tables already present pull in the to-side tables.
         if (enforced == TableJoinEnforcedType.INNER
            || enforced == TableJoinEnforcedType.FULL)
         {
            // Accumulate tables
            TreeSet tables = new TreeSet();
            addFromTables(linkNode,tables);
            if (hasOverlap(tables2,tables,false)
               || hasOverlap(tables1,tables,false))
            {
               addToTables(linkNode,tables2);
            }
         }
      }
   }

   /**
    * Decide whether the join node must start a new join group instead of extending the current one.
    * @param joinNode1 the join node to test for a join group
    * @param joinNode2 the accumulated join nodes for a join group
    * @param connectionHolder table connection object
    * @return true if the join node starts a new group
    */
   boolean canMerge(IJoinNode joinNode1, IJoinNode joinNode2, ConnectionHolder connectionHolder)
      throws QueryEngineException
   {
      // Nodes are only grouped together in strict mode
      if (!strict)
      {
         return true;
      }
      if (joinNode1 == null)
      {
         CrystalAssert.ASSERT(false);
         return true;
      }
      ILinkNode linkNode = joinNode1.getLink();
      // A node without a link cannot extend a group.
      if (linkNode == null)
      {
         return true;
      }
      // With skipLinkCheck every linked node extends the open group, and the connection checks
      // below are skipped.
      if (skipLinkCheck)
      {
         return false;
      }
      JoinType joinType = joinNode1.getJoinType();
      // Join types with these values always start a new group; table relation joins always extend.
      switch (joinType.value())
      {
      case 64:
      case 128:
      case 256:
         return true;
      default:
         if (joinType == JoinType.tableRelationJoin)
         {
            return false;
         }
      }
      TreeSet rightTables = new TreeSet();
      TreeSet nodeTables = new TreeSet();
      TreeSet commonTables = new TreeSet();
      // nodeTables receives the node's tables that are not yet left tables of any group. Only that
      // set is used by the checks below.
      computeTableSets(rightTables,
                       nodeTables,
                       commonTables,
                       (JoinNode)joinNode1);
      // Collect tables used by this link
      TreeSet linkTables = new TreeSet();
      LinkNode.addFromTables(linkNode, linkTables);
      LinkNode.addToTables(linkNode, linkTables);
      boolean canCombine = false;
      // Remove tables that are candidates of existing join groups
      for ( Iterator i = dependencies.iterator();
            i.hasNext();)
      {
         JoinGroup group = (JoinGroup)i.next();
         for ( Iterator j = group.getCandidateTables().iterator();
               j.hasNext();)
         {
            linkTables.remove((ITable)j.next());
         }
      }
      IConnection connection = null;
      Iterator itorTables = nodeTables.iterator();
      // A non-joinable table among them forces a new group. A null table forces one as well.
      while (itorTables.hasNext() && !canCombine)
      {
         ITable table = (ITable)itorTables.next();
         if (table == null)
         {
            CrystalAssert.ASSERT(false);
            return true;
         }
         if (!table.isSelectable())
         {
            canCombine = true;
            break;
         }
      }
      itorTables = nodeTables.iterator();
      // Tables on different connections, or a connection other than the open group's, force a new
      // group. Example: tables on connections c1, c1, c2 set canCombine at the third table.
      while (itorTables.hasNext() && !canCombine)
      {
         IConnection tableConnection = ((ITable)itorTables.next()).getConnection();
         if (connection != null && connection != tableConnection)
         {
            // Tables from different connections
            canCombine = true;
         }
         else
         {
            connection = tableConnection;
         }
         // Different connection than the current join group?
         if (!canCombine
            && connectionHolder.connection != null
            && connection != connectionHolder.connection)
         {
            canCombine = true;
         }
      }
      // Branching only matters when there is an open group to extend.
      if (!canCombine && joinNode2 != null)
      {
         // Count the child links that join node tables with other tables
         IJoinNode linkNode2 = null;
         int branchCount = 0;
         Boolean mixed = false;
         for (   linkNode2 = ((JoinNode)joinNode1).findRootJoinNode();
              linkNode2 != null;
              linkNode2 = ((JoinNode)joinNode1).findRootJoinNodeCore())
         {
            ILinkNode link2 = linkNode2.getLink();
            TreeSet fromTables = new TreeSet();
            addFromTables(link2, fromTables);
            addToTables(link2,fromTables);
            boolean anyMatch = false;
            boolean canMix = false;
            itorTables = nodeTables.iterator();
            while (itorTables.hasNext())
            {
               ITable table = (ITable)itorTables.next();
               if (fromTables.contains(table))
               {
                  anyMatch = true;
                  fromTables.remove(table);
               }
            }
            // A child link counts as a branch when it touches at least one of the node's tables
            // and at least one other table.
            if (anyMatch && fromTables.size() > 0)
            {
               canMix = true;
            }
            if (anyMatch && canMix)
            {
               branchCount++;
               if (linkNode2.getJoinType() != JoinType.innerJoin)
               {
                  mixed = true;
               }
            }
         }
         // A branch count above one implies nodeTables was not empty, so connection was assigned
         // above. Several branches are only kept together when all are inner joins and the
         // connection supports nested joins.
         if (branchCount > 1)
         {
            if (mixed || !((Connection)connection)
               .getBooleanInfo(DatabaseInfoType.supportsNestedJoins))
            {
               canCombine = true;
            }
         }
      }
      // Set the connection this join group will use.
      connectionHolder.connection = connection;
      return canCombine;
   }

   /**
    * Find the dependency whose candidate tables contain the given table.
    * @param targetTable the table to search for
    */
   JoinGroup findDependencyForTable(ITable targetTable)
   {
      if (targetTable == null)
      {
         CrystalAssert.ASSERT(false);
         return null;
      }
      // The first group in list order whose candidate tables hold the table wins. A null entry is
      // skipped.
      for (Iterator i = dependencies.iterator(); i.hasNext();)
      {
         JoinGroup candidate = (JoinGroup)i.next();
         if (candidate == null)
         {
            CrystalAssert.ASSERT(false);
            continue;
         }
         // See if this dependency has our table.
         if (candidate.getCandidateTables().contains(targetTable))
         {
            return candidate;
         }
      }
      return null;
   }

   /**
    * Find the dependency whose join node is the given node or equivalent to it.
    * @param targetNode the join node to search for
    */
   JoinGroup findDependencyForNode(IJoinNode targetNode)
   {
      if (targetNode == null)
      {
         CrystalAssert.ASSERT(false);
         return null;
      }
      // The first group in list order whose join node is equivalent to the node wins, so a clone
      // of a group's node still finds that group. A null entry ends the search with null.
      for (Iterator i = dependencies.iterator(); i.hasNext();)
      {
         JoinGroup candidate = (JoinGroup)i.next();
         if (candidate == null)
         {
            CrystalAssert.ASSERT(false);
            return null;
         }
         // See if this dependency has our node.
         IJoinNode node = candidate.getJoinNode();
         if (node != null
            && node.isEquivalent(targetNode))
         {
            return candidate;
         }
      }
      return null;
   }

   /**
    * Add the left and right side of a link to the given list.
    * @param linkExpression the link expression to gather tables
    * @param tables table set to receive all tables from the link
    */
   void addLinkTables(ILinkNode linkExpression, SortedSet<ITable> tables)
      throws QueryEngineException
   {
      // A missing link adds nothing.
      if (linkExpression == null)
         return;
      ITable table;
      for (table = linkExpression.getTable(SideOfNode.bothSides);
           table != null;
           table = linkExpression.getTableOnSide(SideOfNode.bothSides))
      {
         addTable(tables, table);
      }
   }

   /**
    * Compute the table sets for the given join node.
    * @param rightTables receives link tables of ungrouped child nodes that are not candidates
    * @param candidateTables receives node tables that are not left tables of any join group
    * @param leftTables receives all tables of the join node
    * @param joinNode join node to analyze
    */
   void computeTableSets(SortedSet<ITable> rightTables,
                         SortedSet<ITable> candidateTables,
                         SortedSet<ITable> leftTables,
                         JoinNode joinNode)
      throws QueryEngineException
   {
      // Compile set of node tables
      joinNode.collectTables(SideOfNode.bothSides,leftTables);

      // Collect the left tables of all join groups
      TreeSet joinedTables = new TreeSet();
      for (   Iterator i = dependencies.iterator();
              i.hasNext();)
      {
         JoinGroup group = (JoinGroup)i.next();
         if (group == null)
         {
            CrystalAssert.ASSERT(false);
            throw new QueryEngineException(
               "JRC00000724",
               "",
               QueryEngineResources.getFactory(),
               "UnexpectedQueryEngineError");
         }
         for (   Iterator j = group.getLeftTables().iterator();
                 j.hasNext();)
         {
            // joinedTables is the union of every registered group's left tables.
            addTable(joinedTables, (ITable)j.next());
         }
      }

      // Node tables not yet used by a join group are candidates
      for (   Iterator i = leftTables.iterator();
              i.hasNext();)
      {
         ITable table = (ITable)i.next();
         // Example: with node tables {A,B,C} and a group with left tables {A}, the candidates are
         // {B,C}.
         if (!joinedTables.contains(table))
            addTable(candidateTables, table);
      }

      // Accumulate link tables of child nodes without a dependency
      SortedSet unusedTables = new TreeSet();
      for (   JoinNode node = (JoinNode)joinNode.findRootJoinNode();
              node != null;
              node = (JoinNode)joinNode.findRootJoinNodeCore())
      {
         TreeSet nodeTables = new TreeSet();

         node.collectTables(SideOfNode.bothSides, nodeTables);

         // An empty table set gets id 0 from findBestDependency, so a child with no tables only
         // adds link tables while no group exists yet.
         int dependencyId = findBestDependency(nodeTables);
         JoinGroup dependency = null;
         if (dependencyId >= 0)
         {
            dependency = this.getDependency(dependencyId);
         }
         if (dependency == null)
         {
            addLinkTables(node.getLink(), unusedTables);
         }
      }
      // Link tables that aren't candidates go to the right side
      for (   Iterator i = unusedTables.iterator();
         i.hasNext();)
      {
         ITable table = (ITable)i.next();

         // Example: with candidates {B,C} and unused link tables {A,D}, the right tables are
         // {A,D}.
         if (!candidateTables.contains(table))
            addTable(rightTables, table);
      }

   }

   /**
    * Collect the set of common tables for two table lists.
    * @param tables1 table list 1
    * @param tables2 table list 2
    * @param shared record for shared tables
    * @return true if shared tables exist
    */
   boolean collectCommon(SortedSet<ITable> tables1, SortedSet<ITable> tables2, SortedSet<ITable> shared)
   {
      // Tables already in shared before the call also make the result true.
      for (Iterator i = tables1.iterator(); i.hasNext();)
      {
         ITable table = (ITable)i.next();
         if (tables2.contains(table))
         {
            addTable(shared, table);
         }
      }
      return (shared.size() > 0);
   }

   /**
    * Determine how many members from tables2 appear in tables1.
    * If tables2 is not unique, results will be incorrect.
    * @param tables1 table list 1
    * @param tables2 table list 2
    */
   int countCommon(SortedSet<ITable> tables1, SortedSet<ITable> tables2)
   {
      // The count is between 0 and tables2.size(), because a sorted set holds each table once.
      // Example: tables1 {A,B,C}, tables2 {B,D} gives 1.
      int count = 0;
      for (Iterator i = tables2.iterator(); i.hasNext();)
      {
         ITable table = (ITable)i.next();
         if (tables1.contains(table))
         {
            count++;
         }
      }
      return count;
   }

   /**
    * Mark the given dependency, and propagate pending tables as necessary.
    * @param dependency the dependency element
    * @param absorbed if the group is absorbed
    */
   public void markDependency(JoinGroup dependency, boolean absorbed)
   {
      if (dependency == null)
         return;

      // Mark dependency
      dependency.setAbsorbed(absorbed);

      // Only an absorbed group hands pending tables on.
      if (!absorbed)
         return;

      // The pending set is seeded once, from the right and candidate tables, when it is still
      // empty.
      if (dependency.pendingTables.size() == 0)
      {
         // Start with the right and candidate tables
         dependency.getPendingTables().addAll(dependency.getRightTables());
         dependency.getPendingTables().addAll(dependency.getCandidateTables());
      }

      // Pass the pending tables on to another dependency
      boolean found = false;
      for (Iterator i = dependencies.iterator(); i.hasNext() && !found;)
      {
         JoinGroup parent = (JoinGroup)i.next();
         CrystalAssert.ASSERT(parent != null);

         if (parent == null || dependency.equals(parent))
            continue;

         // Does another dependency share exactly one pending table?
         if (parent.pendingTables.size() > 0
            && countCommon(dependency.pendingTables, parent.pendingTables) == 1)
         {
            parent.getPendingTables().addAll(dependency.getPendingTables());
            dependency.getPendingTables().clear();
            markDependency(parent, true);
            found = true;
         }
      }

   }

   /**
    * Split a link expression among link tables that join two left tables and the others.
    * @param linkNode the link node to collect tables
    * @param linkTables1 tables of links joining two left tables
    * @param linkTables2 tables of the other links
    * @param collisions number of collisions found
    * @param leftTables the left tables
    */
   protected void splitLinkTables(ILinkNode linkNode,
                                  SortedSet<ITable> linkTables1,
                                  SortedSet<ITable> linkTables2,
                                  int collisions,
                                  SortedSet<ITable> leftTables)
      throws QueryEngineException
   {
      // An AND node is split into its two sides; any other operator is treated as a single link.
      if (linkNode.getOperator() == LinkOperator.and)
      {
         splitLinkTables(
                        linkNode.getLeftNode(),
                        linkTables1,
                        linkTables2,
                        collisions,
                        leftTables);
         splitLinkTables(
                        linkNode.getRightNode(),
                        linkTables1,
                        linkTables2,
                        collisions,
                        leftTables);
      }
      else
      {
         // Collect tables on both sides of the link
         TreeSet linkTables = new TreeSet();
         addLinkTables(linkNode,linkTables);

         // A link whose tables include exactly two left tables joins two left tables. Example:
         // with left tables {A,B}, A=B goes to linkTables1 and A=C goes to linkTables2.
         if (countCommon(linkTables, leftTables) == 2)
         {
            collisions++;
            linkTables1.addAll(linkTables);
         }
         else
         {
            linkTables2.addAll(linkTables);
         }
      }
   }

   /**
    * Collect the tables of the dependency's links that do not join two of the given left tables.
    * @param dependency the current dependency set
    * @param leftTables set of current left tables used in dependency
    * @param extraTables additional tables used in link expression
    */
   void collectUnjoined(JoinGroup dependency,
                        SortedSet leftTables,
                        SortedSet extraTables)
      throws QueryEngineException
   {
      if (dependency == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000725",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }
      int maxCollisions = 0;
      int collisions = 0;
      SortedSet linkTables2 = new TreeSet();
      TreeSet linkTables1 = new TreeSet();
      IJoinNode joinNode = dependency.getJoinNode();
      if (joinNode == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000726",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }
      ILinkNode linkNode = joinNode.getLink();
      // A join node without a link adds no extra tables.
      if (linkNode == null)
      {
         CrystalAssert.ASSERT(false);
         return;
      }
      splitLinkTables(
                     linkNode,
                     linkTables1,
                     linkTables2,
                     collisions,
                     leftTables);
      if (collisions < maxCollisions && collisions > 0)
      {
         linkTables2.removeAll(linkTables1);
         extraTables.addAll(linkTables2);
      }
   }

   /**
    * See if all the tables are already pending in some dependency.
    */
   boolean isCovered(SortedSet<ITable> tables)
   {
      JoinGroup firstElement = null;
      for (   Iterator i = dependencies.iterator();
              i.hasNext();)
      {
         firstElement = (JoinGroup)i.next();
         SortedSet<ITable> pendingTables = firstElement.getPendingTables();
         if (pendingTables == null || pendingTables.size() <= 0)
            continue;

         // The result is true when some non-empty pending set holds every table. An empty table
         // set is covered as soon as any group has pending tables.
         if (countCommon(pendingTables, tables) == tables.size())
         {
            // We've found a match
            return true;
         }
      }

      return false;
   }

   /**
    * Link these tables to the correct join group and remember candidates.
    * @param dependency dependency element to enhance
    * @param tables set of tables to propagate
    */
   public void propagateJoin(JoinGroup dependency,
                             SortedSet tables)
      throws QueryEngineException
   {
      if (dependency == null)
         return;

      SortedSet leftTables = dependency.getLeftTables();
      // A group sharing no left table with the set is left untouched.
      if (countCommon(leftTables,tables) == 0)
         return;

      // Mark the left tables that appear in the given set as joined.
      boolean mark = false;
      for (   Iterator i = leftTables.iterator();
              i.hasNext();)
      {
         ITable table = (ITable)i.next();

         if (tables.contains(table))
         {
            addTable(dependency.getJoinedTables(), table);
            // markDependency runs once, right after the first shared left table is recorded as
            // joined.
            if (!mark)
            {
               mark = true;
               // Mark the dependency
               markDependency(dependency,true);
            }
         }
      }

      // Anything left?
      SortedSet candidates = dependency.getCandidateTables();
      // Propagation stops when the set equals the candidate tables exactly: same size, and every
      // candidate is in the set.
      if ( candidates.size() == tables.size()
           && countCommon(candidates,tables) == candidates.size())
      {
         return;
      }

      // Extend propagation set with additional candidates
      TreeSet tables2 = new TreeSet();
      // Copy first table list
      for (   Iterator i = tables.iterator();
              i.hasNext();)
      {
         addTable(tables2,(ITable)i.next());
      }

      SortedSet rightTables = dependency.getRightTables();
      SortedSet unjoined = new TreeSet();
      // Unjoined tables are only looked for when the group has more than one right table.
      if (rightTables.size() > 1)
      {
         try
         {
            // A failure here is asserted but not propagated; unjoined then keeps whatever was
            // collected.
            collectUnjoined(dependency, tables, unjoined);
         }
         catch (Exception ignore)
         {
            CrystalAssert.ASSERT(false);
         }
      }

      // Right tables join the propagation set only when no group already has all the tables
      // pending.
      if (!isCovered(tables))
      {
         // Add right tables that aren't unjoined
         for (   Iterator i = rightTables.iterator();
                 i.hasNext();)
         {
            ITable table = (ITable)i.next();
            if (!unjoined.contains(table))
            {
               addTable(tables2,table);
            }
         }
      }

      // For each of the parents of this dependency
      for (   Iterator i =dependency.getPositions().iterator();
              i.hasNext();)
      {
         JoinGroup child = getDependency(((Integer)i.next()).intValue());
         if (child != null)
         {
            // Are any of the tables found as left tables?
            SortedSet leftTables2 = child.getLeftTables();
            TreeSet newTables = new TreeSet();
            // Only the tables also among the linked group's left tables move on, to the best group
            // for that overlap. newTables is non-empty here, so findBestDependency gets a real
            // set, and a -1 result gives a null group.
            if (collectCommon(tables2, leftTables2, newTables))
            {
               JoinGroup newDependency
                   = getDependency(findBestDependency(newTables));
               if (newDependency != null)
               {
                  propagateJoin(newDependency, newTables);
               }
            }
         }
      }
   }

   /**
    * Add a join group for the given join node and link it to the existing groups.
    */
   void addJoinDependency(IJoinNode joinNode) throws QueryEngineException
   {
      if (joinNode == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000727",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }
      // Ids come from nextId, which increments once per group created.
      JoinGroup dependency = new JoinGroup(session,joinNode,nextId);
      nextId++;
      SortedSet rightTables = dependency.getRightTables();
      SortedSet candidateTables = dependency.getCandidateTables();
      SortedSet leftTables = dependency.getLeftTables();

      // Compute table sets
      computeTableSets(
                      rightTables,
                      candidateTables,
                      leftTables,
                      (JoinNode)joinNode);

      // Greedy cover: repeatedly link to the group whose left tables hold the most remaining right
      // tables, then remove them. Example: right {A,B,C} with G0 left {A,B} and G1 left {C} links
      // G0 first, then G1. That gives two positions, which resolveDependency later rejects.
      if (dependencies.size() > 0)
      {
         TreeSet tables = new TreeSet();
         // Copy first table list
         for (   Iterator i = rightTables.iterator();
                 i.hasNext();)
         {
            addTable(tables,(ITable)i.next());
         }
         boolean found = true;
         // Each pass either removes at least one table or finds no group, so the loop ends.
         while (tables.size() > 0 && found)
         {
            found = false;
            JoinGroup largest = null;
            int largestCount = 0;
            int largestDistance = 0;
            for (   Iterator i =dependencies.iterator();
                    i.hasNext();)
            {
               JoinGroup child = (JoinGroup)i.next();
               if (child == null)
               {
                  CrystalAssert.ASSERT(false);
                  throw new QueryEngineException(
                     "JRC00000728",
                     "",
                     QueryEngineResources.getFactory(),
                     "UnexpectedQueryEngineError");
               }
               // How many of the tables are left tables of this group?
               int count = 0;
               SortedSet leftTables2 = child.getLeftTables();
               for (   Iterator j = leftTables2.iterator();
                       j.hasNext();)
               {
                  ITable table = (ITable)j.next();
                  if (tables.contains(table))
                  {
                     count++;
                  }
               }
               if (count > largestCount)
               {
                  // The group with the most matching tables wins
                  largest = child;
                  largestCount = count;
                  if (strict)
                  {
                     largestDistance = leftTables2.size();
                  }
                  else
                  {
                     largestDistance = countCommon(leftTables, leftTables2);
                  }
               }
               else if (count > 0 && count == largestCount)
               {
                  // On a tie, strict mode prefers the group with fewer left tables. Otherwise the
                  // group sharing more left tables with the new group wins, and the earlier group
                  // stays when still tied.
                  if (strict)
                  {
                     // Choose smallest in strict mode
                     if (leftTables2.size() < largestDistance)
                     {
                        largest = child;
                        largestCount = count;
                        largestDistance = leftTables2.size();
                     }
                  }
                  else
                  {
                     // Otherwise choose the group sharing most left tables
                     int newDistance
                         = countCommon(leftTables, leftTables2);
                     if (newDistance > largestDistance)
                     {
                        largest = child;
                        largestCount = count;
                        largestDistance = newDistance;
                     }
                  }
               }
            }

            if (largest != null)
            {
               dependency.addPosition(largest.getDepth());
               // Remove the group's left tables from the tables we're looking for.
               for (   Iterator j = largest.getLeftTables().iterator();
                       j.hasNext();)
               {
                  ITable table = (ITable)j.next();
                  if (tables.remove(table))
                  {
                     found = true;
                  }
               }

            }
         }

      }

      // In strict mode, every group after the first must have right tables to link through.
      if (dependencies.size() > 0 && strict)
      {
         if (dependency.getRightTables().size() == 0)
         {
            throw new QueryEngineException(
               "JRC00000729",
               "",
               QueryEngineResources.getFactory(),
               "IllegalManyToOneLink");
         }
      }

      // Register the dependency
      ((List)dependencies).add(dependency);
   }

   /**
    * Add a table to the given list.  We "add" only if the table
    * is not already in the list.
    * @param tables the set in which to add the table
    * @param table the table to add
    */
   static boolean addTable(SortedSet<ITable> tables, ITable table)
   {
      if (table == null)
      {
         CrystalAssert.ASSERT(false);
         return false;
      }
      // Presence is checked by reference identity. The sorted set's own ordering still decides
      // whether an equal but distinct table is stored.
      Iterator i = tables.iterator();
      while (i.hasNext())
      {
         ITable existingTable = (ITable)i.next();
         if (existingTable == table)
         {
            return false;
         }
      }
      tables.add(table);
      return true;
   }

   /**
    * Add the left side "from" tables.
    * @param linkNode the link expression to collect from side tables
    * @param tables list to receive all left side tables
    */
   void addFromTables(ILinkNode linkNode, SortedSet<ITable> tables)
      throws QueryEngineException
   {
      if (linkNode == null)
         return;
      ITable table;
      for (table = linkNode.getTable(SideOfNode.fromSide);
           table != null;
           table = linkNode.getTableOnSide(SideOfNode.fromSide))
      {
         addTable(tables, table);
      }
   }

   /**
    * Add the right side "to" tables.
    * @param linkNode the link expression to collect to side tables
    * @param tables list to receive all right side tables
    */
   void addToTables(ILinkNode linkNode, SortedSet<ITable> tables)
      throws QueryEngineException
   {
      if (linkNode == null)
         return;
      ITable table;
      for (table = linkNode.getTable(SideOfNode.toSide);
           table != null;
           table = linkNode.getTableOnSide(SideOfNode.toSide))
      {
         addTable(tables, table);
      }
   }

   /**
    * Find the dependency whose leftTables are most similar to those in the supplied table set.
    * @param tables the join tree tables being considered
    * @return the best match for the supplied table set
    * @see #dependencies
    */
   int findBestDependency(SortedSet<ITable> tables)
   {
      // An empty set returns 0, the first group's position, without checking any group.
      if (tables.isEmpty())
      {
         return 0;
      }

      int leastDistance = 0;
      int dependencyId = -1;
      for (Iterator i = dependencies.iterator(); i.hasNext();)
      {
         JoinGroup candidate = (JoinGroup)i.next();
         if (candidate == null)
         {
            CrystalAssert.ASSERT(false);
            return -1;
         }
         // See if this dependency has all our tables.
         SortedSet candidateTables = candidate.getLeftTables();
         Iterator j = tables.iterator();
         boolean containsAll = true;
         while (j.hasNext() && containsAll)
         {
            containsAll
                = candidateTables.contains((ITable)j.next());
         }
         if (containsAll)
         {
            // Distance is the number of extra left tables. Example: for {A}, a group with {A,B,C}
            // scores 2 and one with {A,B} scores 1, so the second wins. On equal distance the
            // earlier group stays.
            int newDistance = candidateTables.size() - tables.size();
            if (newDistance < leastDistance || dependencyId == -1)
            {
               leastDistance = newDistance;
               dependencyId = candidate.getDepth();
            }
         }
      }

      return dependencyId;
   }

   /**
    * Add a join group holding a single table.
    * @param table table to append to join dependencies
    * @see #dependencies
    */
   void addTableDependency(ITable table) throws QueryEngineException
   {
      JoinGroup dependency = new JoinGroup(session,null,nextId);
      nextId++;
      // Set candidate and left tables
      SortedSet candidateTables = dependency.getCandidateTables();
      SortedSet leftTables = dependency.getLeftTables();
      candidateTables.add(table);
      leftTables.add(table);
      // In strict mode, a single-table group added after another group throws when its right-table
      // set is empty.
      if (dependencies.size() > 0 && strict)
      {
         if (dependency.getRightTables().size() == 0)
         {
            throw new QueryEngineException(
               "JRC00000730",
               "",
               QueryEngineResources.getFactory(),
               "InvalidJoinTreeNode");
         }
      }
      // Register the dependency
      ((List)dependencies).add(dependency);
   }

   /**
    * Recursively process the links of the join node with the dependency group owning each node.
    * @param group the dependency element to which we are assigning
    * @param node the join node containing tables/links from groups
    * @param tables set of tables that must be absorbed in links
    */
   void assignNode(JoinGroup group, IJoinNode node, SortedSet tables)
     throws QueryEngineException
   {
      if (node == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000731",
            "",
            QueryEngineResources.getFactory(),
            "InvalidJoinTreeNode");
      }

      // A node belonging to a registered group is processed with that group; otherwise it inherits
      // the caller's group.
      JoinGroup nested = this.findDependencyForNode(node);
      if (nested == null)
      {
         // Assume the current dependency
         nested = group;
      }

      ILinkNode link = node.getLink();
      if (link != null)
      {
         // Links are processed deferred, so OR and single links are cleared unless their field
         // tables belong to groups.
         processLink(nested, link, tables, true);
      }

      // Process from and to sides
      IJoinNode joinChild = node.getLeftNode();
      if (joinChild != null)
      {
         assignNode(nested, joinChild, tables);
      }

      joinChild = node.getRightNode();
      if (joinChild != null)
      {
         assignNode(nested, joinChild, tables);
      }

   }

   /**
    * Assign intermediate tables to the dependency group for its block.
    * @param tables the list of intermediate tables to assign
    */
   void assignTables(SortedSet<ITable> tables) throws QueryEngineException
   {
      // The walk starts at the group containing all tables with the fewest extra left tables.
      int dependencyId = findBestDependency(tables);
      JoinGroup dependency = getDependency(dependencyId);
      if (dependency == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000732",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }
      // Walk the join nodes
      IJoinNode joinNode = dependency.getJoinNode();
      if (joinNode != null)
      {
         assignNode(dependency, joinNode, tables);
      }
      if (strict)
      {
         dependency.cloneJoinNode();
      }
      // The join node is read again because cloneJoinNode may replace it.
      assignSides(dependency.getJoinNode(), tables);
   }

   /**
    * Assign nodes to both sides of this join node.
    * In strict mode each side is walked; otherwise, unless deferred, each side is resolved.
    * @param joinNode the joinNode deep in the tree that is being analyzed
    * @param tables orphan tables from intermediate query block nodes
    */
   void assignSides(IJoinNode joinNode,
                    SortedSet<ITable> tables)
      throws QueryEngineException
   {
      if (joinNode == null)
         return;
      IJoinNode leftNode = null;
      leftNode = joinNode.getLeftNode();
      // The from side is walked even when it has no child node, because walkSide then resolves the
      // parent's from table. The to side is walked only when it has a child.
      if (strict)
      {
         walkSide(joinNode, leftNode, SideOfNode.fromSide, tables);
      }
      else if (!deferred)
      {
         // In neither mode, each side is resolved even when its child is null, so a bare table
         // side can still be dropped.
         resolveSide(joinNode, leftNode, SideOfNode.fromSide, tables);
      }
      IJoinNode rightNode = null;
      rightNode = joinNode.getRightNode();
      if (strict)
      {
         if (rightNode != null)
            walkSide(joinNode, rightNode, SideOfNode.toSide, tables);
      }
      else if (!deferred)
      {
         resolveSide(joinNode, rightNode, SideOfNode.toSide, tables);
      }
   }

   /**
    * Process a link expression, removing the links that are resolved elsewhere.
    * @param joinDependency the joinDependency for this link
    * @param linkNode the link expression to process
    * @param tables orphan tables from intermediate query block nodes
    * @param defer whether to defer processing of the link
    */
   void processLink(JoinGroup joinDependency,
                    ILinkNode linkNode,
                    SortedSet tables,
                    boolean defer)
      throws QueryEngineException
   {
      if (linkNode == null)
         return;
      LinkOperator operator = linkNode.getOperator();
      if (operator == LinkOperator.or)
      {
         // The link is cleared whenever foundOuter differs from defer. When deferred, it survives
         // only if both field tables belong to groups. When not deferred, it survives only if
         // neither belongs to a group other than joinDependency.
         boolean foundOuter = checkLinkFields(joinDependency, linkNode,true,defer);
         if ((!defer && foundOuter)
            || (!foundOuter && defer))
         {
            // Remove the expressions...
            linkNode.setFromOperand(null);
            linkNode.setToOperand(null);
            linkNode.setOperator(LinkOperator.unknown);
         }
      }
      else if (operator == LinkOperator.and)
      {
         // Recurse...
         ILinkNode leftNode = linkNode.getLeftNode();
         if (leftNode != null)
            processLink(joinDependency, leftNode, tables, defer);

         ILinkNode rightNode = linkNode.getRightNode();
         if (rightNode != null)
            processLink(joinDependency, rightNode, tables, defer);
      }
      else
      {
         boolean canChange = false;
         boolean foundOuter = checkLinkFields(joinDependency, linkNode, false, defer);
         if (!strict)
         {
            // Outside strict mode, a link that touches a table not joined in any group is also
            // cleared.
            canChange = hasExternalField(joinDependency, linkNode, tables);
         }
         if ((!defer && foundOuter)
            || (!foundOuter && defer)
            || canChange)
         {
            // Remove the expressions...
            linkNode.setFromOperand(null);
            linkNode.setToOperand(null);
            linkNode.setOperator(LinkOperator.unknown);
         }
      }
   }

   /**
    * See if the link uses a table that is not joined in any join group.
    * @param joinDependency the join dependency.
    * @param linkNode the link node
    * @param tables the known tables in the join tree
    */
   boolean hasExternalField(
                           JoinGroup joinDependency,
                           ILinkNode linkNode,
                           SortedSet tables)
      throws QueryEngineException
   {
      if (joinDependency == null || linkNode == null)
      {
         CrystalAssert.ASSERT(false);
         return false;
      }
      LinkOperator operator = linkNode.getOperator();
      if (operator == LinkOperator.unknown)
      {
         // An already cleared link counts as external.
         return true;
      }
      if ( operator == LinkOperator.or
         || operator == LinkOperator.and)
      {
         return false;
      }
      // Collect the joined tables of all join groups
      TreeSet allCandidateTables = new TreeSet();
      for (   Iterator i = dependencies.iterator();
              i.hasNext();)
      {
         JoinGroup group= (JoinGroup)i.next();
         if (group == null)
            continue;
         allCandidateTables.addAll(group.getJoinedTables());
      }

      // Collect tables used by this link
      TreeSet linkTables = new TreeSet();
      LinkNode.addFromTables(linkNode, linkTables);
      LinkNode.addToTables(linkNode, linkTables);
      for ( Iterator j = linkTables.iterator();
            j.hasNext();)
      {
         ITable table = (ITable)j.next();

         // Check for external table
         if (!allCandidateTables.contains(table))
            return true;
      }

      return false;
   }

   /**
    * Resolve a side for the current join node.
    * @param parentNode parent join node where the sides are being assigned
    * @param leafNode leaf node currently being checked
    * @param side the node side currently being assigned
    * @param tables orphan tables from intermediate levels
    */
   void resolveSide(IJoinNode parentNode,
                    IJoinNode leafNode,
                    SideOfNode side,
                    SortedSet<ITable> tables)
      throws QueryEngineException
   {
      CrystalAssert.ASSERT(!strict);
      CrystalAssert.ASSERT(!deferred);

      boolean conjoined = false;
      ITable orphanTable = null;
      // Without a child node the side holds a table. It is dropped, together with the link, when
      // the table's group has no joined tables.
      if (leafNode == null)
      {
         if (side == SideOfNode.fromSide)
         {
            orphanTable = parentNode.getLeftTable();
         }
         else
         {
            orphanTable = parentNode.getRightTable();
         }

         if (orphanTable != null)
         {
            JoinGroup dependency  = findDependencyForTable(orphanTable);
            if (dependency == null)
            {
               // A table side must belong to some group.
               CrystalAssert.ASSERT(false);
               throw new QueryEngineException(
                  "JRC00000733",
                  "",
                  QueryEngineResources.getFactory(),
                  "UnexpectedQueryEngineError");
            }
            // Drop the side and the link if the table's dependency has no joined tables
            if (dependency.getJoinedTables().isEmpty())
            {
               // Dropping the from side moves the to table into it, so either way the to side ends
               // empty.
               if (side == SideOfNode.fromSide)
                  parentNode.setLeftTable(parentNode.getRightTable());
               parentNode.setRightTable(null);
               parentNode.setLink(null);
            }
         }
         return;
      }

      // Retrieve dependency for the current node
      JoinGroup nodeDependency = findDependencyForNode(leafNode);
      if (nodeDependency == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000734",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }
      // A node whose group has joined tables is kept. Those tables are added to the caller's set
      // before its own sides are assigned.
      conjoined = !nodeDependency.getJoinedTables().isEmpty();
      if (conjoined)
      {
         for (   Iterator i = nodeDependency.getJoinedTables().iterator();
                 i.hasNext();)
         {
            ITable table = (ITable)i.next();

            if (!tables.contains(table))
               tables.add(table);
         }
         if (strict)
         {
            nodeDependency.cloneJoinNode();
            // The join node may have changed
            leafNode = nodeDependency.getJoinNode();
         }

         assignSides(leafNode, tables);
      }
      else
      {
         // Otherwise, choose a child node or table of the leaf node instead
         IJoinNode fromChild = leafNode.getLeftNode();
         ITable fromTable = leafNode.getLeftTable();
         IJoinNode toChild = leafNode.getRightNode();
         ITable toTable = leafNode.getRightTable();
         IJoinNode child2 = null;
         ITable table2 = null;
         // With two child nodes, the from child is chosen if its group's left tables hold any of
         // the tables; otherwise the to child is chosen.
         if ( fromChild != null && toChild != null)
         {
            nodeDependency = findDependencyForNode(fromChild);
            if (nodeDependency == null)
            {
               CrystalAssert.ASSERT(false);
               throw new QueryEngineException(
                  "JRC00000735",
                  "",
                  QueryEngineResources.getFactory(),
                  "UnexpectedQueryEngineError");
            }
            SortedSet leftTables = nodeDependency.getLeftTables();

            // Use the from child if it has one of the tables
            for (   Iterator i = tables.iterator();
                    i.hasNext() && (child2 == null);)
            {
               ITable candidate = (ITable)i.next();
               if (leftTables.contains(candidate))
               {
                  child2 = fromChild;
               }
            }
            if (child2 == null)
               child2 = toChild;

         }
         else if (fromTable != null)
         {
            // A from table whose group has no joined tables gives way to the to side's node or
            // table.
            nodeDependency = findDependencyForTable(fromTable);
            // Use the conjoined table node
            if (!nodeDependency.getJoinedTables().isEmpty())
               table2 = fromTable;
            else
            {
               // Swap sides
               child2 = toChild;
               table2 = toTable;
            }
         }
         else if (toTable != null)
         {
            nodeDependency = findDependencyForTable(toTable);
            // Use the conjoined table node
            if (!nodeDependency.getJoinedTables().isEmpty())
               table2 = toTable;
            else
            {
               // Swap sides
               child2 = fromChild;
               table2 = fromTable;
            }
         }
         // Assign the chosen node to the to or from side as appropriate.
         if (side == SideOfNode.fromSide)
         {
            parentNode.setLeftNode(child2);
            if (child2 == null)
               parentNode.setLeftTable(table2);
         }
         else
         {
            CrystalAssert.ASSERT(side == SideOfNode.toSide);
            parentNode.setRightNode(child2);
            if (child2 == null)
               parentNode.setRightTable(table2);
         }

         // Try again
         resolveSide(parentNode, child2, side, tables);
      }
   }

   /**
    * Walk the join node side down to the next dependency and detach it from the parent group.
    * @param parentNode parent join node where the sides are being assigned
    * @param leafNode leaf node currently being checked
    * @param side the node side currently being assigned
    * @param tables orphan tables from intermediate levels
    */
   void walkSide(IJoinNode parentNode,
                 IJoinNode leafNode,
                 SideOfNode side,
                 SortedSet<ITable> tables)
      throws QueryEngineException
   {
      // Descent takes the from child first, else the to child, until a node belonging to a group
      // is reached.
      CrystalAssert.ASSERT(strict);
      // Retrieve dependency for the parent node
      JoinGroup parentDependency = findDependencyForNode(parentNode);
      if (parentDependency == null)
      {
         CrystalAssert.ASSERT(false);
         throw new QueryEngineException(
            "JRC00000736",
            "",
            QueryEngineResources.getFactory(),
            "UnexpectedQueryEngineError");
      }
      // Walk down until a node with a dependency is found
      JoinGroup leafDependency = null;
      IJoinNode previousNode = parentNode;
      IJoinNode nextNode = leafNode;
      while (leafDependency == null
             && nextNode != null)
      {
         leafDependency = findDependencyForNode(nextNode);
         if (leafDependency == null)
         {
            ILinkNode test = previousNode.getLink();
            JoinType nodeType = previousNode.getJoinType();

            TreeSet linkTables = new TreeSet();
            LinkNode.addFromTables(test, linkTables);
            LinkNode.addToTables(test, linkTables);
            int branched = 0;
            for (   Iterator i = linkTables.iterator();
                    i.hasNext() && branched == 0;)
            {
               ITable branchTable = (ITable)i.next();

               JoinGroup tableDependency
                  = findDependencyForTable(branchTable);
               // A link touching a table from another group is copied into the parent group with
               // its join type, then processed without deferring.
               if (tableDependency != parentDependency)
               {
                  // Connected table from another group
                  branched++;
                  parentDependency.addLinkNode(test);
                  parentDependency.setJoinType(nodeType);
               }
            }
            if (branched != 0)
            {
               processLink(parentDependency, test, tables, false);
            }

            previousNode = nextNode;
            nextNode = previousNode.getLeftNode();
            if (nextNode == null)
               nextNode = previousNode.getRightNode();
         }
      }
      // With no child node, the parent's from table decides the leaf group, unless it is the
      // parent's own group.
      if (leafNode == null)
      {
         leafDependency = findDependencyForTable(parentNode.getLeftTable());
         if (leafDependency == parentDependency)
            leafDependency = null;
      }
      if (leafDependency == null
         && nextNode == null
         && previousNode != null)
      {
         leafDependency = findDependencyForTable(previousNode.getLeftTable());
         // When the walk runs off the bottom, the last node's from table counts only if its group
         // holds a single left table.
         if (leafDependency != null
            && leafDependency.getLeftTables().size() > 1)
         {
            leafDependency = null;
         }
      }
      if (leafDependency == null)
         return;
      CrystalAssert.ASSERT(previousNode != null);
      // The leaf is detached from the parent's tree: its node loses the from child, any to table
      // moves to the from side, and its link moves into the parent group.
      previousNode.setLeftNode(null);
      ITable orphanTable = previousNode.getRightTable();
      if (orphanTable != null)
      {
         // Move the to side table to the from side
         previousNode.setLeftTable(orphanTable);
         previousNode.setRightTable(null);
      }
      // Move the link into the parent dependency
      parentDependency.addLinkNode(previousNode.getLink());
      parentDependency.setJoinType(previousNode.getJoinType());
      previousNode.setLink(null);
      boolean connected = true;
      if (connected)
      {
         if (strict)
         {
            leafDependency.cloneJoinNode();
            nextNode = leafDependency.getJoinNode();
         }
         // The leaf group's right tables are offered to every group before its own sides are
         // assigned with them.
         propagateTables(leafDependency.getRightTables());
         assignSides(nextNode, leafDependency.getRightTables());
      }
   }

   /**
    * Get the dependency indexed by the given index id.
    * @param dependencyId index of the desired dependency
    * @return the desired dependency
    * @see #dependencies
    */
   JoinGroup getDependency(int dependencyId)
   {
      // Out-of-range ids, including -1 from findBestDependency, give null.
      if (dependencyId < 0 || dependencyId >= dependencies.size())
         return null;

      return dependencies.get(dependencyId);
   }

   /**
    * Check whether the tables of the link fields belong to dependencies other than the given group.
    * @param joinGroup the current dependency node to which the link expression belongs
    * @param linkExpression the link expression to check
    * @param binding whether or not to bind the link fields
    * @param both whether the link fields must both be found
    */
   boolean checkLinkFields(
                           JoinGroup joinGroup,
                           ILinkNode linkExpression,
                           boolean binding,
                           boolean both)
   {
      // True when fields are found on that side.
      boolean backFound = false;
      boolean frontFound = false;

      LinkOperator operator = linkExpression.getOperator();
      if (operator == LinkOperator.or
          || operator == LinkOperator.and)
      {
         return false;
      }
      else
      {
         // Check the front and back fields
         if (linkExpression.getLeftOperandType() == LinkOperandType.field)
         {
            // Only a field operand can mark its side as found; with both set, a non-field operand
            // makes the result false.
            IDatabaseField fld = linkExpression.getLeftField();

            if (fld == null)
               return false;
            FieldKind kind = fld.getFieldKind();
            ITable table;
            if (kind == FieldKind.database)
            {
               table = fld.getTable();
            }
            else if (kind == FieldKind.expression)
            {
               CrystalAssert.ASSERT(kind == FieldKind.expression);
               // An expression field is judged by the first table in its table list only.
               table = ((IExpressionField)fld).getTables().get(0);
            }
            else
            {
               CrystalAssert.ASSERT(false);
               return false;
            }

            CrystalAssert.ASSERT(table != null);

            JoinGroup dependency = findDependencyForTable(table);
            // A side counts when its table belongs to a group other than joinGroup; with both set,
            // joinGroup itself also counts.
            if (dependency != null && (dependency!=joinGroup || both))
               frontFound = true;
         }

         if (linkExpression.getRightOperandType() == LinkOperandType.field)
         {
            IDatabaseField fld = linkExpression.getRightField();

            if (fld == null)
               return false;
            FieldKind kind = fld.getFieldKind();
            ITable table;
            if (kind == FieldKind.database)
            {
               table = fld.getTable();
            }
            else if (kind == FieldKind.expression)
            {
               CrystalAssert.ASSERT(kind == FieldKind.expression);
               table = ((IExpressionField)fld).getTables().get(0);
            }
            else
            {
               CrystalAssert.ASSERT(false);
               return false;
            }

            CrystalAssert.ASSERT(table != null);
            JoinGroup dependency = findDependencyForTable(table);
            if (dependency != null && (dependency!=joinGroup || both))
               backFound = true;
         }
      }

      // Return link status
      if (both)
         return frontFound && backFound;
      else
         return frontFound || backFound;
   }

   /**
    * Figure out if this node had a child with joined tables.
    * @param parentNode the node to check
    * @return if any child has joined tables
    */
   boolean hasJoinedChild(JoinGroup parentNode)
   {
      boolean joined = false;
      // Positions only name older groups, so this depth-first search ends. It returns true as soon
      // as any reachable group has joined tables.
      for (   Iterator i = parentNode.getPositions().iterator();
              i.hasNext() && !joined;)
      {
         int childId = ((Integer)i.next()).intValue();
         JoinGroup childNode = this.getDependency(childId);
         if (childNode != null)
         {
            if (!childNode.getJoinedTables().isEmpty())
            {
                joined = true;
            }
            else
            {
               joined = hasJoinedChild(childNode);
            }
         }
         else
         {
            CrystalAssert.ASSERT(false);
         }
      }
      return joined;
   }

   /**
    * Collect the join group path to the given dependency.
    * @param dependency the dependency at which the path starts
    * @param path list of indexes that make up the path
    */
   void collectPath(JoinGroup dependency,
                    List path)
   {
      if (dependency == null)
      {
         CrystalAssert.ASSERT(false);
         return;
      }
      // The path starts with this group's id, then follows the common ancestor of all its
      // positions.
      path.add(new Integer(dependency.getDepth()));
      List parents = dependency.getPositions();
      int parentId = -1;
      for (   Iterator i = parents.iterator();
              i.hasNext();)
      {
         int childId = ((Integer)i.next()).intValue();
         if (parentId < 0)
            parentId = childId;
         else
            parentId = mergeAncestors(parentId, childId);
      }
      if (parentId >= 0)
      {
         // Add to the path
         path.add(new Integer(parentId));
         // Continue walk
         collectPath(getDependency(parentId),path);
      }

   }

   /**
    * Find the common ancestor of two dependencies.
    * @param dependencyId1 first dependency id
    * @param dependencyId2 second dependency id
    */
   int mergeAncestors(int dependencyId1, int dependencyId2)
   {
      // Negative ids give -1 without a lookup.
      if (dependencyId1 < 0 || dependencyId2 < 0)
      {
         CrystalAssert.ASSERT(false);
         return -1;
      }
      JoinGroup dependency1 = getDependency(dependencyId1);
      JoinGroup dependency2 = getDependency(dependencyId2);
      return commonAncestor(dependency1,dependency2);
   }

   /**
    * Find the first common entry of the paths of the given join dependencies.
    * @param dependency1 first dependency
    * @param dependency2 second dependency
    */
   int commonAncestor(JoinGroup dependency1, JoinGroup dependency2)
   {
      int retval = -1;
      if (dependency1 == null || dependency2 == null)
         return retval;
      List path1 = new ArrayList();
      collectPath(dependency1,path1);
      List path2 = new ArrayList();
      collectPath(dependency2,path2);
      // The result is the first id in path1's order that also appears in path2, or -1. Example:
      // paths 3,1,0 and 2,0 give 0.
      for (   Iterator i = path1.iterator();
              i.hasNext() && retval < 0;)
      {
         Integer i1 = (Integer)i.next();
         for (   Iterator j = path2.iterator();
                 j.hasNext() && retval < 0;)
         {
            Integer j2 = (Integer)j.next();
            if (j2.intValue() == i1.intValue())
               retval = j2;
         }
      }
      return retval;
   }
}
