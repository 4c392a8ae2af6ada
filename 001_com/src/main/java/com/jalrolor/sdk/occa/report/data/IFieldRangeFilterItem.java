/*
 * Declares a filter item built from a range field, a selection operation, a collection of values
 * and an inclusive flag, each readable and writable.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IFieldRangeFilterItem extends IFilterItem {

    boolean getInclusive();

    SelectionOperation getOperation();

    IField getRangeField();

    Values getValues();

    void setInclusive(boolean inclusive);

    void setOperation(SelectionOperation operation);

    void setRangeField(IField iField);

    void setValues(Values values);

}
