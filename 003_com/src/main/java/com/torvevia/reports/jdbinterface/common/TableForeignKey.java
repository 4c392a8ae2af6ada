package com.torvevia.reports.jdbinterface.common;

/**
 * This class contains information about a Foreign Key for a table.
 * This is a relational concept linking 2 rows of data together.
 *
 */
public class TableForeignKey
{
    /**
     * Name of the foreign key (ie, field on child row with FOREIGN KEY constraint)
     */
    public String foreignKeyName;

    /**
     * Name of the primary key (ie, field on parent row with PRIMARY KEY constraint)
     */
    public String primaryKeyName;

    /**
     * Qualified name of the table holding the foreign key (the child table)
     */
    public String foreignKeyTableName;

    /**
     * Qualified name of the table holding the primary key (the parent table)
     */
    public String primaryKeyTableName;

    /**
     * Names of the fields of the foreign key, in key order
     */
    public String[] foreignKeyFieldNames;

    /**
     * Names of the primary key fields the foreign key fields refer to, in the same order
     */
    public String[] primaryKeyFieldNames;

    /**
     * Default join type for link
     */
    public JoinType joinType;

    /**
     * Default link type
     */
    public LinkOperator linkType;
}
