/*
 * Declares a cloneable database holding tables, table links and table joins, each readable and
 * writable.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IDatabase extends IClone {

    TableLinks getTableLinks();

    TableJoins getTableJoins();

    Tables getTables();

    void setTableLinks(TableLinks tableLinks);

    void setTableJoins(TableJoins tableJoins);

    void setTables(Tables tables);

}
