package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Holds tables, their joins and connections, each with a getter and a setter.
 */
public interface IDatabase extends IClone
{

    TableJoins getTableJoins();

    /**
     * @return Tables list of tables for this database object
     */
    Tables getTables();
    void setTableJoins( TableJoins joins );

    /**
     * @param tables Sets the list of tables for this database object
    */
    void setTables( Tables tables );

    /**
     * @return <code>Connections</code> The list of connections for this database object
     */
    Connections getConnections();

    /**
     * @param connections The list of connection objects associated with this database object
     */
    void setConnections( Connections connections );

}
