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
     * Default join type for link
     */
    public JoinType joinType;

    /**
     * Default link type
     */
    public LinkOperator linkType;
}
