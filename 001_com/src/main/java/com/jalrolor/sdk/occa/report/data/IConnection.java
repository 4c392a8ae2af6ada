/*
 * Declares a cloneable connection holding a name, a location, tables with their links and joins,
 * and a flag recording whether the tables were fetched. Each of these has a getter and a setter.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IConnection extends IClone {

    String getLocation();

    String getName();

    TableLinks getTableLinks();

    TableJoins getTableJoins();

    Tables getTables();

    boolean getTablesFetched();

    void setLocation(String sLocation);

    void setName(String sName);

    void setTableLinks(TableLinks tableLinks);

    void setTableJoins(TableJoins tableJoins);

    void setTables(Tables tables);

    void setTablesFetched(boolean tablesFetched);

}
