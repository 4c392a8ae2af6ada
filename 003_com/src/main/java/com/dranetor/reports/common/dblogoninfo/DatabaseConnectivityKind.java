package com.dranetor.reports.common.dblogoninfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One way to reach a database: the connectivity (network layer) a driver uses, the driver that
 * serves it and, where the driver serves several database kinds, the database and its family.
 * A driver that serves one connectivity only is its own connectivity.
 */
public class DatabaseConnectivityKind
{
    /**
     * Drivers that are not written in Java and that no bridge of their own serves.
     */
    private static final List<String> LEGACY_DRIVERS = Collections.unmodifiableList(Arrays.asList(new String[] {
        "crdb_dsl.dll", "crdb_bics.dll", "crdb_pquery.dll", "crdb_query.dll", "crdb_universe.dll",
        "crdb_olap.dll", "crdb_dictionary.dll", "crdb_businessview.dll", "crdb_p2sdb2.dll",
        "crdb_bwmdx.dll", "crdb_bwquery.dll", "crdb_infoset.dll", "crdb_ods.dll", "crdb_opensql.dll",
        "crdb_psenterprise.dll",
        "crdb_p2bbtrv.dll", "crdb_p2bbde.dll", "crdb_p2bxbse.dll", "crdb_p2bact3.dll",
        "crdb_p2sacl.dll", "crdb_p2sexsrm.dll", "crdb_p2sexsrp.dll", "crdb_p2srepl.dll",
        "crdb_p2strack.dll", "crdb_p2strack5.dll", "crdb_p2smapi.dll", "crdb_p2smapilegacy.dll",
        "crdb_p2sevta.dll", "crdb_p2sevtc.dll", "crdb_p2smsiis.dll", "crdb_p2swblg.dll",
        "crdb_p2ssyb10.dll", "crdb_p2soutlk.dll", "crdb_P2sifmx.dll"
    }));

    private final String connectivity;
    private final String driverName;
    private final String database;
    private final String family;

    public DatabaseConnectivityKind(String connectivity, String driverName, String database, String family)
    {
        this.connectivity = connectivity;
        this.driverName = driverName;
        this.database = database;
        this.family = family;
    }

    /**
     * @return the kind of a driver that serves one connectivity only: the driver itself
     */
    public static DatabaseConnectivityKind getConnectivityKind(String driverName)
    {
        return new DatabaseConnectivityKind(driverName, driverName, null, null);
    }

    /**
     * @return the names of the legacy drivers
     */
    public static List<String> getLegacyDriverList()
    {
        return LEGACY_DRIVERS;
    }

    public String getConnectivity()
    {
        return connectivity;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public String getDatabase()
    {
        return database;
    }

    public String getFamily()
    {
        return family;
    }
}
