package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines a mutable data object for managing joins between database fields. This
 *  object holds information about the join expression used between two tables.
 * <br> <!-- header end -->
 */
public interface ITableJoin extends IClone
{

    // properties

    /**
     * Gets the name of the source table of the join. This must be the name of one
     * of the tables in the QueryDefinition and it must be different from the one
     * specified by the TargetTableAlias.
     */
    public String getSourceTableAlias();

    /**
     * Sets the name of the source table of the join. This must be the name of one
     * of the tables in the QueryDefinition and it must be different from the one
     * specified by the TargetTableAlias.
     */
    public void setSourceTableAlias(String value);

    /**
     * Gets the name of the target table of the join. This must be the name of one
     * of the tables in the QueryDefinition and it must be different from the one
     * specified by the SourceTableAlias.
     */
    public String getTargetTableAlias();

    /**
     * Sets the name of the target table of the join. This must be the name of one
     * of the tables in the QueryDefinition and it must be different from the one
     * specified by the SourceTableAlias.
     */
    public void setTargetTableAlias(String value);

    /**
     * Gets a list of field joins that are used to connect tables together.
     */
    public FieldLinks getFieldLinks();

    /**
     * Sets a list of field joins that are used to connect tables together.
     */
    public void setFieldLinks(FieldLinks value);

    /**
     * Gets the logical operator used to define how the FieldLinks object is configured.
     */
    public TableJoinOperator getJoinOperator();

    /**
     * Sets the logical operator used to define how the FieldLinks object is configured.
     */
    public void setJoinOperator(TableJoinOperator value);

    /**
     * Gets whether or not tables must necessarily be joined together. This property
     * must be set to True if the tables share the same alias (refer to the Qualified
     * property of the Table object for more information about aliases).
     */
    public TableJoinEnforced getEnforceJoin();

    /**
     * Sets whether or not tables must necessarily be joined together. This property
     * must be set to True if the tables share the same alias (refer to the Qualified
     * property of the Table object for more information about aliases).
     */
    public void setEnforceJoin(TableJoinEnforced value);
}
