package com.jalrolor.reports.queryengine;

/**
 * This interface describes virtual fields (ISummaryField) that are
 * used with QueryInfo to express summarized fields
 *
 */
public interface ISummaryField extends IField
{
    /**
     * This field stands for the result of the operation applied to getSummarizedField.
     */
    SummaryOperation getOperation();
    void setOperation(SummaryOperation sumOp) throws QueryEngineException;

    IField getSummarizedField();
    void setSummarizedField(IField field) throws QueryEngineException;
}
