package com.dranetor.sdk.occa.report.data;

/**
 * Defines a mutable data object for managing a filter item for which a single operator is applied.
 * <br> <!-- header end -->
 */
public interface IOperatorFilterItem extends IFilterItem
{

    // properties

    /**
     * Gets the operator to use. This must be one of the OperatorFilterItemOperator values.
     */
    public String getOperator();

    /**
     * Sets the operator to use. This must be one of the OperatorFilterItemOperator values.
     */
    public void setOperator(String value);
}
