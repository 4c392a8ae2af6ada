package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents summary base
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface ISummaryFieldBase extends com.dranetor.sdk.occa.report.data.IField
{
    // properties

    /**
     * Gets the summary and running total operation
     */
    public SummaryOperation getOperation();

    /**
     * Sets the summary and running total operation
     */
    public void setOperation(SummaryOperation value);

    /**
     * Gets the summarized field
     */
    public IField getSummarizedField();

    /**
     * Sets the summarized field
     */
    public void setSummarizedField(IField value);

    /**
     * Returns an optional parameter for the summary or running total operations.
     * The value of the parameter depends on the operation:
     * NthMostFrequent: The number of values to display
     * NthTopOrBottomN: The number of values to display
     * ConditionalPercentileSummary : The 1 based percentile number to report on.
     * DrillDownGroupPercent: Number of decimal places to display in percentage
     * PercentileSummary : The 1 based percentile number to report on
     * Others: 0
     */
    public int getOperationParameter();

    /**
     * Sets an optional parameter for the summary or running total operations.
     * The value of the parameter depends on the operation:
     * NthMostFrequent: The number of values to display
     * NthTopOrBottomN: The number of values to display
     * ConditionalPercentileSummary : The 1 based percentile number to report on.
     * DrillDownGroupPercent: Number of decimal places to display in percentage
     * PercentileSummary : The 1 based percentile number to report on
     * Others: 0
     */
    public void setOperationParameter(int parameter);

    /**
     * [This property is not applicable to the majority of interfaces and is present
     * only for compatibility with existing products or standards] Returns an optional
     * field for the summary or running total operations. The field must be valid depending
     * on the operation. The field is null for other operations. The list of valid
     * fields are:
     * AllMatchSummary:  Conditional field, must be boolean
     * CorrelationSummary: Any numeric field
     * ConditionalSumSummary: Conditional field, must be boolean
     * ConditionalAverageSummary: Conditional field, must be boolean
     * ConditionalVarianceSummary: Conditional field, must be boolean
     * ConditionalStandardDeviation: Conditional field, must be boolean
     * ConditionalPercentileSummary: Conditional field, must be boolean
     * ConditionalPopulationStandardDeviation: Conditional field, must be boolean
     * ConditionalPopulationVarianceSummary: Conditional field, must be boolean
     * Others: null.
     */
    public IField getSecondarySummarizedField();

    /**
     * Sets an optional field for the summary or running total operations. The field must be valid depending
     * on the operation. The field is null for other operations. The list of valid
     * fields are:
     * AllMatchSummary:  Conditional field, must be boolean
     * CorrelationSummary: Any numeric field
     * ConditionalSumSummary: Conditional field, must be boolean
     * ConditionalAverageSummary: Conditional field, must be boolean
     * ConditionalVarianceSummary: Conditional field, must be boolean
     * ConditionalStandardDeviation: Conditional field, must be boolean
     * ConditionalPercentileSummary: Conditional field, must be boolean
     * ConditionalPopulationStandardDeviation: Conditional field, must be boolean
     * ConditionalPopulationVarianceSummary: Conditional field, must be boolean
     * Others: null.
     */
    public void setSecondarySummarizedField(IField field);

}
