/*
 * A node in a tree of tables: child starts the list of entries under it, and sibling links to the
 * next entry at the same level.
 */
package com.torvevia.reports.jdbinterface.connection;

public class TableNode
{
    // Child is the list of qualifiers/table
    // Sibling is the next
    public TableNode child = null;
    public TableNode sibling = null;
    
    public String name = null;
    public String qualifiedName;
    public String[] qualifiers = null;

    public TableNodeType nodeType = null;

    public Object nodeObj = null;

    public TableNode() { }

    /**
     * nodeType stays null until one of these setters runs, so both getters return false for a
     * fresh node.
     */
    public void setIsQualifier() { nodeType = TableNodeType.Qualifier; }
    public void setIsTable()     { nodeType = TableNodeType.Table; }

    public boolean getIsQualifier() { return nodeType == TableNodeType.Qualifier; }
    public boolean getIsTable()     { return nodeType == TableNodeType.Table; }
    
}
