/*
 * Names a field to sort by and records whether the order is descending.
 */
package com.jalrolor.reports.queryengine;

public interface ISortField extends IQEBase
{
    IField getField();
    void setField(IField field) throws QueryEngineException;

    boolean isDescending();
    void setDescending(boolean descending);
}
