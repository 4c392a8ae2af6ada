/*
 * Kinds of TableNode: a Qualifier that groups other entries, or a Table.
 */
package com.torvevia.reports.jdbinterface.connection;

public enum TableNodeType
{Qualifier
,Table
}
