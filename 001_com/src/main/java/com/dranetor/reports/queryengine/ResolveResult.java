package com.dranetor.reports.queryengine;

/**
 * What DependencyGraph.resolveDependency gives back for one join group: the plan that holds its
 * tables, and whether that plan was merged into the plan of a group it depends on.
 */
class ResolveResult
{
    QueryPlan plan = null;
    boolean merged = false;
}
