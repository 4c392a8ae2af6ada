/*
 * A HashSet of node types copied from a given set, plus an exclusive flag that is fixed at
 * construction.
 */
package com.dranetor.reports.formulas;

import java.util.HashSet;
import java.util.Set;

class ExpressionNodeTypeSet extends HashSet<ExpressionNodeType> {

  ExpressionNodeTypeSet(Set<ExpressionNodeType> set, boolean exclusive) {
    this.addAll(set);
    this.exclusive = exclusive;
  }

  final boolean exclusive;
}
