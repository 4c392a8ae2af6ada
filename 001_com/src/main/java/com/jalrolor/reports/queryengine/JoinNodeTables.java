package com.jalrolor.reports.queryengine;

import java.util.SortedSet;
import java.util.TreeSet;

//
//  Class: JoinNodeTables
//
//  Associates an IJoinNode object with a sorted set of the tables
//  on that Join object's left side.
//
class JoinNodeTables
  {
  protected SortedSet    tables   = new TreeSet();
  protected IJoinNode joinNode = null;

  //
  //  JoinNodeTables --
  //    Constructor.
  //
  JoinNodeTables(IJoinNode joinNode)
    {
    // The node must be a JoinNode, because its left-side tables are gathered through a cast. Any
    // other IJoinNode throws ClassCastException.
    this.joinNode = joinNode;
    ((JoinNode) joinNode).collectTablesOnSide(SideOfNode.LEFT, tables);
    }


  IJoinNode getJoinNode()
    {
    return(joinNode);
    }

  SortedSet getTables()
    {
    return(tables);
    }

  boolean containsTable(ITable t)
    {
    return(tables.contains(t));
    }
  }
