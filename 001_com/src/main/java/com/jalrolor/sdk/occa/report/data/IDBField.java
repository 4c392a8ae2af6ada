/*
 * Extends a field with writable heading text and a readable and writable table alias.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IDBField extends IField {

    String getHeadingText();

    String getTableAlias();

    void setHeadingText(String sHeadingText);

    void setTableAlias(String sTableAlias);

}
