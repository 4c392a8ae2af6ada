/*
 * Query made by IDFRuntime.createQuery. It takes parameter values and lists the query's fields,
 * tables and connections, and it yields a row set and SQL text, either of which may need a logon.
 */
package com.torvevia.reports.datamodel;

import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.Collection;

public interface IDFQuery {
    Collection<? extends IDFParameter> getParameters();

    void setParameterValue(IDFParameter parameter, CrystalValue value);

    Collection<IDFConnection> getConnections();

    /**
     * May throw LogonFailureException when the rows cannot be read without a logon.
     */
    IRowSet getRowSet() throws LogonFailureException;

    /** The SQL statements the query sends. It may need a logon first. */
    Collection<String> getSqlStrings() throws LogonFailureException;

    Collection<? extends IField> getFields();

    Collection<? extends IDFTable> getTables();
}
