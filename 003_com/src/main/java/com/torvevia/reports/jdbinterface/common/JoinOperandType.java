package com.torvevia.reports.jdbinterface.common;

/**
 * What one side of a join node holds: a table, a join subtree, nothing (a null operand), or not
 * yet set.
 */
public enum JoinOperandType
{
    undefined,
    table,
    joinSubtree,
    joinNull
}
