/*
 * Groups the tables of one join node into a single query block. absorbTables moves right-side
 * tables into the pending set when they appear in a given table set or, for untyped joins, share a
 * connection with one. buildQueryBlock then turns the pending tables into a QueryBlock. The join
 * tree is resolved through a DependencyGraph, and the block takes the accumulated link node and
 * the builder's join type. addLinkNode combines every link added to the builder with AND, and
 * collectTables walks the join tree to gather every table it names.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class JoinBlockBuilder extends QEBase
  {
  //
  //  Table reference lists..
  //
  protected          int            joinIndex             = 0;
  protected          SortedSet      leftSideTables        = new TreeSet();
  protected          SortedSet      rightSideTables       = new TreeSet();
  protected          SortedSet      innerTables           = new TreeSet();
  /**
   * Tables chosen for this builder's block, filled by absorbTables and read in sorted order by
   * buildQueryBlock. The sets use natural ordering, so every table added must be comparable with
   * the others.
   */
  protected          SortedSet      pendingTables         = new TreeSet();
  protected          SortedSet      outerTables           = new TreeSet();
  //
  //  Join objects / links..
  //
  protected          IJoinNode      joinNode              = null;
  /**
   * The join node of the group that DependencyGraph picks in buildQueryBlock; it stays null when
   * joinNode is null.
   */
  protected          IJoinNode      resolvedJoinNode      = null;
  //  (produced by buildQueryBlock())
  protected          QueryBlock     block                 = null;
  protected          ILinkNode      linkNode              = null;
  /**
   * Set through setJoinType and used only for the block's match-required flag; absorbTables reads
   * the join node's own type instead.
   */
  protected          JoinType       joinType              = JoinType.none;
  /**
   * Boxed int values appended by addIndex, kept in call order with duplicates.
   */
  protected          List     indexes               = new ArrayList();
  protected boolean joinFlag;

  JoinBlockBuilder (Session serverSession, IJoinNode node, int index)
    {
    super(serverSession);
    joinNode  = node;
    joinIndex = index;
    }

  boolean isJoinFlag()
    {
    return joinFlag;
    }

  void setJoinFlag(boolean joinFlag)
    {
    this.joinFlag = joinFlag;
    }

  boolean hasPendingTables ()
    {
    return (pendingTables.isEmpty() == false);
    }

  IJoinNode getJoinNode ()
    {
    return joinNode;
    }

  int getJoinIndex ()
    {
    return joinIndex;
    }

  SortedSet getOuterTables ()
    {
    return outerTables;
    }

  SortedSet getPendingTables ()
    {
    return pendingTables;
    }

  SortedSet getLeftSideTables ()
    {
    return leftSideTables;
    }

  SortedSet getRightSideTables ()
    {
    return rightSideTables;
    }

  SortedSet getInnerTables ()
    {
    return innerTables;
    }

  QueryBlock getBlock ()
    {
    return block;
    }

  void addIndex (int index)
    {
    indexes.add(new Integer(index));
    }

  List getIndexes ()
    {
    return indexes;
    }

  /**
   * Returns true when at least one right-side table is moved to the pending set. Example:
   * rightSideTables {A, B}, tables {C}, no join node, and C holds the same connection object as B.
   * Then B is added to pendingTables, A is not unless its connection is also shared, and the
   * result is true.
   */
  boolean absorbTables (SortedSet tables)
    {
    boolean absorbed        = false;
    boolean sameConnections = false;
    // This local hides the joinType field: connection sharing counts as a match only when the join
    // node is absent or reports none.
    JoinType joinType    = JoinType.none;
    if (joinNode != null)
      {
      joinType = joinNode.getJoinType();
      }
    if (joinType == JoinType.none)
      {
      sameConnections = true;
      }

    for (Iterator i1 = rightSideTables.iterator() ; i1.hasNext() ; )
      {
      ITable table1       = (ITable) i1.next();
      boolean found       = false;
      IConnection connection = table1.getConnection();
      Iterator    i2         = tables.iterator();

      if (tables.contains(table1) == true)
        {
        found = true;
        }

      // The loop stops at the first match; for each table it checks identity and, when sharing is
      // allowed, the very same connection object.
      while ((i2.hasNext() == true) && (found == false))
        {
        ITable table2 = (ITable) i2.next();

        //  Is it in there?
        if (table1 == table2)
          {
          found = true;
        }

        //  Tables sharing the same connection also match
        if ((sameConnections == true) &&
            (connection      != null)    )
          {
          IConnection connection2 = table2.getConnection();
          if (connection2 == connection)
            {
            found = true;
            }
          }
        }

      if (found == true)
        {
        if (pendingTables.contains(table1) == false)
          {
          pendingTables.add(table1);
          }
        absorbed = true;
        }
      }
    return( absorbed );
    }

  /**
   * The first block built is cached, so later calls return it unchanged even if pending tables
   * were absorbed since.
   */
  QueryBlock buildQueryBlock()
    throws QueryEngineException
    {
    if (block != null)
      {
      return block;
      }
    QueryBlock     newBlock     = new QueryBlock(session);
    Iterator       i;

    //  Walk through the list of pending tables..
    ITable table = null;
    for (i = pendingTables.iterator() ; i.hasNext() ; )
      {
      table = (ITable) i.next();
      if (table == null)
        {
        CrystalAssert.ASSERT(false);
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
      newBlock.addTable(table);
      }
    //  Persist the connection object of the last table..
    if (table.getConnection() instanceof Connection)
      {
      // The block's connection is taken from the last table in sorted order; the other tables'
      // connections are not compared with it.
      Connection connection = (Connection) table.getConnection();

      newBlock.setConnection(connection);
      }
    else
      {
      CrystalAssert.ASSERT(false);
      throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }

    // This runs after the tables are added, because determineQueryType reads the block's table
    // list.
    newBlock.determineQueryType();

    if (joinNode != null)
      {
      //save our simplified join tree..
      DependencyGraph fs = new DependencyGraph(session, false);
      JoinNode.simplifyLinks(joinNode);

      //  Copy joins and walk down the tree..
      IJoinNode joinNodeCopy = null;
      try
        {
        joinNodeCopy = (IJoinNode) joinNode.clone();
        }
      catch (CloneNotSupportedException cns)
        {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

      // The graph works on the clone, which is taken after simplifyLinks has run on joinNode; the
      // best group's joinNode becomes resolvedJoinNode.
      fs.buildGroups(joinNodeCopy);
      fs.processTables(pendingTables);
      fs.expandGroup(pendingTables);
      int            foundIndex = fs.findBestGroup(pendingTables);
      JoinBlockBuilder jb         = fs.getGroup(foundIndex);
      if (jb == null)
        {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

      resolvedJoinNode = jb.joinNode;
      }

    //  Attach the collection of joins (if any..)
    newBlock.setJoinNode(resolvedJoinNode);

    //  Attach the linking fields...
    newBlock.setLinkNode(linkNode);

    //  If the join type is outer then set the matchRequired flag false
    //  in the query block that will represent this table.
    newBlock.setMatchRequired(joinType);

    //  Save our work..
    block = newBlock;
    return block;
    }

  /**
   * The first link is kept as is, and each later one wraps the current link as the left side of a
   * new AND node. Adding L1, L2, L3 gives AND(AND(L1, L2), L3).
   */
  void addLinkNode (ILinkNode node)
    {
    if (linkNode == null)
      {
      linkNode = node;
      }
      else
      {
      //  Combine the existing link with the new one
      ILinkNode subLinkNode = session.getLinkNode();
      subLinkNode.setOperator(LinkOperator.AND);
      subLinkNode.setLeftNode(linkNode);
      subLinkNode.setRightNode(node);
      linkNode = subLinkNode;
      }
    }

  void setJoinType (JoinType joinType)
    {
    this.joinType = joinType;
    }

  JoinType getJoinType ()
    {
    return joinType;
    }

  /**
   * Nothing happens before buildQueryBlock has resolved a join node. Only the builder's reference
   * is replaced; the block built earlier keeps the node it was given.
   */
  void refreshJoinNode()
    throws QueryEngineException
    {
    if (resolvedJoinNode != null)
      {
      IJoinNode joinNodeCopy = null;
      try
        {
        joinNodeCopy = (IJoinNode) resolvedJoinNode.clone();
        }
      catch (CloneNotSupportedException cns)
        {
        CrystalAssert.ASSERT(false);
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
      resolvedJoinNode = joinNodeCopy;
      }
    }

  void collectTables(SortedSet collectSet)
    {
    collectTablesFromNode(collectSet, joinNode);
    }

  /**
   * Pre-order walk: left table, right table, then the left and right subtrees, ending at null
   * nodes.
   */
  private void collectTablesFromNode(SortedSet collectSet, IJoinNode node)
    {
    if (node == null) return;
    ITable t = node.getLeftTable();
    if (t != null) DependencyGraph.addTable(collectSet, t);
    t = node.getRightTable();
    if (t != null) DependencyGraph.addTable(collectSet, t);
    collectTablesFromNode(collectSet, node.getLeftNode());
    collectTablesFromNode(collectSet, node.getRightNode());
    }
  }
