/*
 * Changeable table: binds a connection under a name and creates fields. refresh returns a
 * ResyncChanges result and may throw LogonFailureException.
 */
package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.ResyncChanges;

public interface IDFMTable extends IDFTable {
    @Override
    IDFMConnection getConnection();

    void bindConnection(IDFMConnection connection, String name);

    IDFField createField(String name, String description, ValueType valueType, int length);

    ResyncChanges refresh() throws LogonFailureException;
}
