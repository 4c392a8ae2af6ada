package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.LogonFailureException;

import java.util.Collection;
import java.util.List;

public interface IDFConnection {
    String getName();

    String getType();

    String getServerName();

    String getUserId();

    String getPassword();

    String getDatabaseName();

    /**
     * The file name of the database driver the connection goes through (e.g. "crdb_pquery.dll");
     * DFConnectionType.lookupConnectionTypeByDll tells its kind from it.
     */
    String getDatabaseDriverName();

    /**
     * How far the data of this connection follows the viewing locale.
     */
    DataSourceLanguageLevel getDataSourceLanguageLevel();

    Collection<? extends IDFProperty> getProperties();

    IDFProperty getProperty(String name);

    Collection<? extends IDFProperty> getConnectionProperties();

    IDFProperty getConnectionProperty(String name);

    /**
     * The path picks the catalog level to list. The options choose which object kinds come back.
     * The refresh flag asks for a fresh result rather than a cached one.
     */
    List<IDFCatalogItem> browse(String[] path, boolean refresh, DFBrowseDBOptions options) throws DFException;

    /**
     * Logon problems are reported apart from other connection errors, so callers can ask for
     * credentials again.
     */
    void connect() throws DFException, LogonFailureException;

    void disconnect() throws DFException;

    /**
     * Checks the open connection against its database; DFAdapter.connectTableByAlias asks for it
     * after opening a connection when prompting is allowed.
     */
    void verify() throws DFException;

    boolean isConnected() throws DFException;

    Collection<? extends IDFParameter> getParameters();

    void clearCache();

    void close();

    boolean isValid();
}
