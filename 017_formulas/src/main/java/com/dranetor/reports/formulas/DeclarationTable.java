/*
 * Maps declaration names to their variable nodes in a HashMap.
 */
package com.dranetor.reports.formulas;

import java.util.HashMap;
import java.util.Map;

class DeclarationTable
{
  Map declarations;
  
  DeclarationTable() {
    this.declarations = new HashMap();
  }
  
  /**
   * Returns the declaration previously stored under the key, or null if there was none, as
   * HashMap.put does.
   */
  VariableNode addDeclaration(final String key, final VariableNode variableNode) {
    return (VariableNode)this.declarations.put(key, variableNode);
  }
  
  VariableNode getDeclaration(final String key) {
    return (VariableNode)this.declarations.get(key);
  }
}
