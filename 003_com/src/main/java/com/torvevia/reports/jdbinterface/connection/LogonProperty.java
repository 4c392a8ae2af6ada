/*
 * Groups the alternative names that stand for the same logon setting. Each array collects the
 * spellings of one setting, such as user id or password, so any of them can be matched to that
 * setting.
 */
package com.torvevia.reports.jdbinterface.connection;

public final class LogonProperty
{
    /**
     * Private, so no instance can be created; the class only holds the static name lists.
     */
    private LogonProperty()
    {
    }
    
    /**
     * Spellings that differ only in case are listed separately, as with Server and server. The
     * arrays are public and can be changed, so any code can edit their entries.
     */
    public static final String[] ServerPseudonyms = {"Connection URL", "JNDI Provider URL"};
    public static final String[] ServerNamePseudonyms = {"Dictionary Location","PreQEServerName", "dsn", "FDSN", "FILEDSN", "data source", "Data Source", "server", "Server", "Repository Object Name","Database Name"};
    public static final String[] DatabaseNamePseudonyms = {"PreQEDatabaseName", "DBQ", "database", "Database", "Location", "DB", "Database Name", "Database name", "Initial Catalog"};


    public static final String[] UserIdPseudonyms = {"User ID", "UserId", "User Id", "UID", "User", "UserName", "Username"};
    public static final String[] PASSWORD_PSEUDONYMS = {"Password", "password"};
    public static final String[] DatabaseDLLPseudonyms = {"Database DLL", "DatabaseDll"};
    public static final String[] JDBCConnStringPseudonyms = {"JDBC CONNECTION STRING","JDBC Connection String"};
}
