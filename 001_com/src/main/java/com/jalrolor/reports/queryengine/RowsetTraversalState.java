package com.jalrolor.reports.queryengine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//
//  RowsetTraversalState
//
//  Keeps track of the state of a traversal of a rowset tree.
//
class RowsetTraversalState
  {
  //  Rowsets in this tree
  List rowsetList      = new ArrayList();

  //  Pending rowsets
  List pendingRowsets       = new ArrayList();

  //  Completed rowsets
  List completedRowsets     = new ArrayList();

  //  Child lookup order
  ChildLookupOrder lookupOrder = ChildLookupOrder.DEFAULT;

  //  Mechanism for iteration
  int              currentIndex        = 0;
  boolean          finished            = false;

  //  Set of rowsets already visited
  Set visitedRowsets = new HashSet();

  int getRowsetCount() {return rowsetList.size();}
  int getPendingCount() {return pendingRowsets.size();}
  int getCompletedCount() {return completedRowsets.size();}

  /**
   * Sets the index to -1 rather than the initial 0 and clears the visited set. All three rowset
   * lists are left untouched.
   */
  void reset()
    {
    currentIndex = -1;
    finished     = false;
    visitedRowsets.clear();
    }

  /**
   * Visits are tracked with a HashSet, so rowsets are compared by their equals and hashCode.
   */
  boolean hasVisited(IRowset rowset)
    {
    return(visitedRowsets.contains(rowset));
    }
  }
