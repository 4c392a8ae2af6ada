package com.torvevia.reports.jdbinterface.common;

/**
 * What one side of a link node holds: a field, a literal value, a link subtree, nothing (a null
 * operand), or not yet set.
 */
public enum LinkOperandType
{
    undefined,
    field,
    literal,
    subtree,
    linkNull
}
