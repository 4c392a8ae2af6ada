/*
 * Changeable SQL expression field; validate can fail with a query engine error or a logon failure.
 */
package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;

public interface IDFMSQLExpressionField extends IDFSQLExpressionField {
    void setText(String text);

    void validate() throws QueryEngineException, LogonFailureException;
}
