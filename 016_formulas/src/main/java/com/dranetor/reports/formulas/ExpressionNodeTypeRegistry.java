/*
 * Maps node type names to ExpressionNodeType values in a HashMap; register replaces and returns
 * any previous type for the name, lookup returns null for unknown names, and getNames is the map's
 * live key view.
 */
package com.dranetor.reports.formulas;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ExpressionNodeTypeRegistry
{

    Map types;

    ExpressionNodeTypeRegistry()
    {
        types = new HashMap();
    }

    ExpressionNodeType register(String name, ExpressionNodeType type)
    {
        return (ExpressionNodeType)types.put(name, type);
    }

    ExpressionNodeType lookup(String name)
    {
        return (ExpressionNodeType)types.get(name);
    }

    Set getNames()
    {
        return types.keySet();
    }

    int size()
    {
        return types.size();
    }
}
