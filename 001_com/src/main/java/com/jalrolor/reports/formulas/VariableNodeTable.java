/*
 * Maps names to VariableNode objects, and addVariable replaces and returns any node under the same
 * name. ControlFlowParser passes lowercased names.
 */
package com.jalrolor.reports.formulas;

import java.util.HashMap;
import java.util.Map;

class VariableNodeTable
{
    Map variables;

    VariableNodeTable()
    {
        variables = new HashMap();
    }

    VariableNode addVariable(String s, VariableNode node)
    {
        return (VariableNode)variables.put(s, node);
    }

    VariableNode getVariable(String s)
    {
        return (VariableNode)variables.get(s);
    }
}
