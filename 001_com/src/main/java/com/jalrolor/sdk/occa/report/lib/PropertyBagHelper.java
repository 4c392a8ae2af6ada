/*
 * Holds only public string constants and no methods, grouped by name prefix into
 * connection-information keys, prompt properties, metadata keys and a few others.
 */
package com.jalrolor.sdk.occa.report.lib;

public final class PropertyBagHelper
{
    /**
     * Values are used verbatim, including spaces and case, as in "Database DLL"; a HashMap lookup,
     * such as one in PropertyBag, matches them only exactly.
     */
    public static final String CONNINFO_DATABASE_DLL = "Database DLL";
    public static final String CONNINFO_SSO_ENABLED = "SSO Enabled";
    public static final String CONNINFO_SERVER_TYPE = "Server Type";
    public static final String CONNINFO_SERVER_NAME = "Server Name";
    public static final String CONNINFO_DATABASE_NAME = "Database Name";
    public static final String CONNINFO_CONNECTION_STRING = "Connection String";
    public static final String CONNINFO_URI = "URI";
    public static final String CONNINFO_CRQE_DATABASETYPE = "QE_DatabaseType";
    public static final String CONNINFO_CRQE_SERVERDESCRIPTION = "QE_ServerDescription";
    public static final String CONNINFO_CRQE_SQLDB = "QE_SQLDB";
    public static final String CONNINFO_CRQE_LOGONPROPERTIES = "QE_LogonProperties";
    public static final String CONNINFO_CRQE_DATABASENAME = "QE_DatabaseName";

    /**
     * These are compile-time constants, so callers compile the values in; changing one requires
     * recompiling the code that uses it.
     */
    public static final String CONNINFO_JDBC_DATABASECLASSNAME = "Database Class Name";
    public static final String CONNINFO_JDBC_CONNECTION_URL = "Connection URL";
    public static final String CONNINFO_DATASOURCE_TYPE = "Data Source Type";
    public static final String PROMPTPROPERTY_INCLUDEONDEMANDSUBREPORT = "IncludeOndemandSubreport";
    public static final String PROMPTPROPERTY_REPORTNAME = "ReportName";
    public static final String PROMPTPROPERTY_ALL = "All";
    public static final String PROMPTPROPERTY_INCLUDEMETADATASUBCONNECTIONS = "IncludeMetaDataSubConnections";
    public static final String PROMPTPROPERTY_INCLUDEOLAPCONNECTIONS = "IncludeOlapConnections";
    public static final String TEXTOBJECT = "TextObject";
    public static final String GRAPHICS2D_OBJECT = "Graphics2DObject";
    public static final String FIRST_BASELINE = "FirstBaseLine";

    public static final String JNDI_OPTIONALNAME = "JNDI Datasource Name";
    public static final String CONNINFO_CRQE_PROPERTIES = "QE_QEProperties";

    /**
     * Renaming a constant breaks its callers, while changing its value breaks any data already
     * stored under the old string.
     */
    public static final String META_DATA_DB_FIELD_ATTRIBUTES = "MetaDataDataDBFieldDataType";
    public static final String META_DATA_TABLE_IS_LINKABLE = "Table_IsLinkable";
}
