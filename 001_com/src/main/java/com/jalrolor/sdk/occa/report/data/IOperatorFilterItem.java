/*
 * Extends a filter item with an operator string that can be read and written.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IOperatorFilterItem extends IFilterItem {

    String getOperator();

    void setOperator(String sOperator);

}
