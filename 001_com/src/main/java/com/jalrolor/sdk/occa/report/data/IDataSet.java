/*
 * Declares a cloneable data set holding rowsets, tables, table links and table joins, each with a
 * getter and a setter.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IDataSet extends IClone {

    Rowsets getRowsets();

    TableLinks getTableLinks();

    TableJoins getTableJoins();

    Tables getTables();

    void setRowsets(Rowsets rowsets);

    void setTableLinks(TableLinks tableLinks);

    void setTableJoins(TableJoins tableJoins);

    void setTables(Tables tables);

}
