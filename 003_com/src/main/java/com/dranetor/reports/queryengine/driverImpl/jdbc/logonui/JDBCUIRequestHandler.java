/*
 * Routes UI events from the JDBC logon dialog to handlers by control ID and returns UIProperty
 * updates for the dialog to apply, or null when an event needs no change. Radio-button events
 * switch between JDBC and JNDI modes by enabling one field group and showing one page. The
 * logon-page and JNDI-page events first copy the submitted uiProperties into the dialog's
 * connection info page, then rebuild their page content. The logon page path maps the driver class
 * to a logon style and parses server and database from the connection URL into JDBCLogonInfoPage
 * before sending its regenerated elements. The database dropdown opens a JDBC connection to list
 * catalogs, and the checkbox flips the trusted-connection flag and enables or disables the
 * credential fields.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.logonui.UIElementUpdater;
import com.torvevia.reports.jdbinterface.logonui.UIPageUpdater;
import com.torvevia.reports.jdbinterface.logonui.UIUpdater;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.jdbc.JDBCConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class JDBCUIRequestHandler {
    /**
     * These are the control IDs matched in HandleUIRequest, but the switch uses the literal
     * values, so changing a constant alone does not change routing.
     */
    public static final int jdbcConnectionRadioButtonID = 101;
    public static final int jndiConnectionRadioButtonID = 102;
    public static final int jdbcLogonInfoPageID = 200;
    public static final int databaseDropdownComboID = 201;
    public static final int trustedConnectionCheckBoxID = 202;
    public static final int jndiDataSourcesPageID = 300;
    /**
     * Maps an exact driver class name or identifier to a logon style; a key not in the map yields
     * null from get.
     */
    private static final Map<String, JDBCLogonStyle> driverLogonStyles;

    /**
     * The radio buttons and the checkbox react only to click or double-click, and the database
     * combo only to dropDown; any other message returns null. Page IDs 200 and 300 handle every
     * message, and an unknown ID throws IllegalArgumentException.
     */
    public List<UIProperty> HandleUIRequest(final int id, final UIMessage message, final JDBCLogonDialog logonDialog, final List<UIProperty> uiProperties) {
        List<UIProperty> propertyList = null;
        switch (id) {
            case 101: {
                if (message == UIMessage.buttonClick || message == UIMessage.doubleClick) {
                    propertyList = this.buildJDBCConnectionUpdates(logonDialog);
                    break;
                }
                break;
            }
            case 102: {
                if (message == UIMessage.buttonClick || message == UIMessage.doubleClick) {
                    propertyList = this.buildJNDIConnectionUpdates(logonDialog);
                    break;
                }
                break;
            }
            case 200: {
                propertyList = this.updateLogonInfoPage(logonDialog, uiProperties);
                break;
            }
            case 201: {
                if (message == UIMessage.dropDown) {
                    propertyList = this.fetchCatalogs(logonDialog, uiProperties);
                    break;
                }
                break;
            }
            case 202: {
                if (message == UIMessage.buttonClick || message == UIMessage.doubleClick) {
                    propertyList = this.toggleTrustedConnection(logonDialog);
                    break;
                }
                break;
            }
            case 300: {
                propertyList = this.updateJNDIDataSourcesPage(logonDialog, uiProperties);
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
        return propertyList;
    }

    private List<UIProperty> buildJDBCConnectionUpdates(final JDBCLogonDialog logonDialog) {
        List<UIProperty> uiUpdates = null;
        // Acts only when JDBC is not already selected, so a repeated click returns null instead of
        // resending the same updates; the selection changes before the updates are built.
        if (!logonDialog.GetConnectionInfoPage().isJDBCConnectionSelected()) {
            logonDialog.GetConnectionInfoPage().selectJDBCConnection();
            uiUpdates = new ArrayList<UIProperty>();
            // Enables the three JDBC fields, disables the four JNDI fields, shows the JDBC logon
            // page and hides the JNDI page.
            final UIProperty setEnabledConnectionURL = UIUpdater.buildSetEnabledProperty("Connection URL");
            uiUpdates.add(setEnabledConnectionURL);
            final UIProperty setEnabledDatabaseClassName = UIUpdater.buildSetEnabledProperty("Database Class Name");
            uiUpdates.add(setEnabledDatabaseClassName);
            final UIProperty setEnabledConnectionName = UIUpdater.buildSetEnabledProperty("Connection Name");
            uiUpdates.add(setEnabledConnectionName);
            final UIProperty setDisabledJNDIProviderURL = UIUpdater.buildSetDisabledProperty("JNDI Provider URL");
            uiUpdates.add(setDisabledJNDIProviderURL);
            final UIProperty setDisabledJNDIUserName = UIUpdater.buildSetDisabledProperty("JNDI User Name");
            uiUpdates.add(setDisabledJNDIUserName);
            final UIProperty setDisabledJNDIPassword = UIUpdater.buildSetDisabledProperty("JNDI Password");
            uiUpdates.add(setDisabledJNDIPassword);
            final UIProperty setDisabledInitialContext = UIUpdater.buildSetDisabledProperty("Initial Context");
            uiUpdates.add(setDisabledInitialContext);
            final UIProperty setVisibleJDBCLogonInfoPage = UIUpdater.buildSetVisibleProperty("JDBC Logon Information Page");
            uiUpdates.add(setVisibleJDBCLogonInfoPage);
            final UIProperty setInvisibleJNDIDataSourcesPage = UIUpdater.buildSetInvisibleProperty("JNDI Data Source Selection Page");
            uiUpdates.add(setInvisibleJNDIDataSourcesPage);
        }
        return uiUpdates;
    }

    private List<UIProperty> buildJNDIConnectionUpdates(final JDBCLogonDialog logonDialog) {
        List<UIProperty> uiUpdates = null;
        // This is the mirror image of buildJDBCConnectionUpdates: it returns null if JNDI is
        // already selected, and otherwise disables the JDBC fields, enables the JNDI fields and
        // swaps which page is visible.
        if (!logonDialog.GetConnectionInfoPage().isJNDIConnectionSelected()) {
            uiUpdates = new ArrayList<UIProperty>();
            logonDialog.GetConnectionInfoPage().selectJNDIConnection();
            final UIProperty setDisabledConnectionURL = UIUpdater.buildSetDisabledProperty("Connection URL");
            uiUpdates.add(setDisabledConnectionURL);
            final UIProperty setDisabledDatabaseClassName = UIUpdater.buildSetDisabledProperty("Database Class Name");
            uiUpdates.add(setDisabledDatabaseClassName);
            final UIProperty setDisabledConnectionName = UIUpdater.buildSetDisabledProperty("Connection Name");
            uiUpdates.add(setDisabledConnectionName);
            final UIProperty setEnabledJNDIProviderURL = UIUpdater.buildSetEnabledProperty("JNDI Provider URL");
            uiUpdates.add(setEnabledJNDIProviderURL);
            final UIProperty setEnabledJNDIUserName = UIUpdater.buildSetEnabledProperty("JNDI User Name");
            uiUpdates.add(setEnabledJNDIUserName);
            final UIProperty setEnabledJNDIPassword = UIUpdater.buildSetEnabledProperty("JNDI Password");
            uiUpdates.add(setEnabledJNDIPassword);
            final UIProperty setEnabledInitialContext = UIUpdater.buildSetEnabledProperty("Initial Context");
            uiUpdates.add(setEnabledInitialContext);
            final UIProperty setInvisibleJDBCLogonInfoPage = UIUpdater.buildSetInvisibleProperty("JDBC Logon Information Page");
            uiUpdates.add(setInvisibleJDBCLogonInfoPage);
            final UIProperty setVisibleJNDIDataSourcesPage = UIUpdater.buildSetVisibleProperty("JNDI Data Source Selection Page");
            uiUpdates.add(setVisibleJNDIDataSourcesPage);
        }
        return uiUpdates;
    }

    private List<UIProperty> fetchCatalogs(final JDBCLogonDialog logonDialog, final List<UIProperty> uiProperties) {
        final List<UIProperty> uiUpdates = new ArrayList<UIProperty>();
        // The current dialog values are copied into the connection info page first, so the URL and
        // driver class used are the ones just entered; the credentials come from the logon info
        // page.
        logonDialog.updateConnectionInfoPage(uiProperties);
        final JDBCConnectionInfoPage connectionInfo = logonDialog.GetConnectionInfoPage();
        final JDBCLogonInfoPage logonInfo = logonDialog.getJDBCLogonInfoPage();
        final String connectionURL = connectionInfo.getConnectionURL();
        final String databaseClassName = connectionInfo.getDatabaseClassname();
        final String userName = logonInfo.getUserID();
        final String password = logonInfo.getPassword();
        final ParameterInfo urlParam = new ParameterInfo("Connection URL", StringValue.fromString(connectionURL));
        final ParameterInfo classnameParam = new ParameterInfo("Database Class Name", StringValue.fromString(databaseClassName));
        final ParameterInfo userNameParam = new ParameterInfo("User ID", StringValue.fromString(userName));
        final ParameterInfo passwordParam = new ParameterInfo("Password", StringValue.fromString(password));
        final List<ParameterInfo> iLogonProperties = new ArrayList<ParameterInfo>();
        iLogonProperties.add(urlParam);
        iLogonProperties.add(classnameParam);
        iLogonProperties.add(userNameParam);
        iLogonProperties.add(passwordParam);
        // Opens a short-lived connection only to read catalog names; the finally block closes it
        // whether Open or GetCatalogs succeeds or throws.
        final JDBCConnection connection = new JDBCConnection();
        connection.SetLogonProperties(iLogonProperties);
        try {
            connection.Open();
            List<String> databaseItems = connection.GetCatalogs();
            // A null catalog list becomes an empty one, so a list update is still built and sent.
            if (databaseItems == null) {
                databaseItems = new ArrayList<String>();
            }
            final UIProperty updater = UIElementUpdater.buildUpdateListProperty("Database", databaseItems);
            uiUpdates.add(updater);
        }
        catch (DBException ex) {}
        finally {
            connection.Close();
        }
        // Returns one list update on success, or an empty list when opening the connection or
        // reading catalogs threw DBException.
        return uiUpdates;
    }

    private List<UIProperty> toggleTrustedConnection(final JDBCLogonDialog logonDialog) {
        final List<UIProperty> uiUpdates = new ArrayList<UIProperty>();
        final JDBCLogonInfoPage logonInfo = logonDialog.getJDBCLogonInfoPage();
        // The new state is the inverse of the stored flag, so each click flips it; the flag is
        // updated before the User ID and Password enable or disable updates are returned, which
        // keeps it in step with the read-only state getElements builds.
        final boolean checked = !logonInfo.isTrustedConnectionChecked();
        if (checked) {
            logonInfo.checkTrustedConnection();
            final UIProperty setDisabledUserID = UIUpdater.buildSetDisabledProperty("User ID");
            uiUpdates.add(setDisabledUserID);
            final UIProperty setDisabledPassword = UIUpdater.buildSetDisabledProperty("Password");
            uiUpdates.add(setDisabledPassword);
        }
        else {
            logonInfo.uncheckTrustedConection();
            final UIProperty setEnabledUserID = UIUpdater.buildSetEnabledProperty("User ID");
            uiUpdates.add(setEnabledUserID);
            final UIProperty setEnabledPassword = UIUpdater.buildSetEnabledProperty("Password");
            uiUpdates.add(setEnabledPassword);
        }
        return uiUpdates;
    }

    private List<UIProperty> updateLogonInfoPage(final JDBCLogonDialog logonDialog, final List<UIProperty> uiProperties) {
        final List<UIProperty> uiUpdates = new ArrayList<UIProperty>();
        // Applies the submitted values first, so the driver class and URL below reflect what the
        // user has just entered.
        logonDialog.updateConnectionInfoPage(uiProperties);
        final JDBCConnectionInfoPage connectionInfo = logonDialog.GetConnectionInfoPage();
        final String driverClass = connectionInfo.getDatabaseClassname();
        // Looks up by exact class name: for example, oracle.jdbc.OracleDriver gives oracle, and a
        // class that is not listed yields null.
        final JDBCLogonStyle logonStyle = JDBCUIRequestHandler.driverLogonStyles.get(driverClass);
        final JDBCLogonInfoPage logonInfo = logonDialog.getJDBCLogonInfoPage();
        logonInfo.setLogonStyle(logonStyle);
        final String connectionURL = logonDialog.GetConnectionInfoPage().getConnectionURL();
        // Server and database are parsed before getElements, so the rebuilt elements show the
        // values from the current URL.
        this.setServerFromConnectionURL(logonInfo, logonStyle, connectionURL);
        this.setDatabaseFromConnectionURL(logonInfo, logonStyle, connectionURL);
        final List<UIProperty> logonPageElements = logonInfo.getElements();
        // Sends the full element list as the logon page's new properties in a single update.
        final UIProperty pageUpdater = UIPageUpdater.buildNewPropertiesProperty("JDBC Logon Information Page", logonPageElements);
        uiUpdates.add(pageUpdater);
        return uiUpdates;
    }

    // Takes the server part out of the connection URL ('/' = 47, ':' = 58, ';' = 59, '@' = 64).
    private void setServerFromConnectionURL(final JDBCLogonInfoPage logonInfo, final JDBCLogonStyle logonStyle, final String connectionURL) {
        // Starts empty, so db2, styles without a branch, and URLs missing the expected delimiter
        // all set an empty server.
        String serverName = "";
        if (logonStyle == JDBCLogonStyle.msSQLServer) {
            final int lastSlash = connectionURL.lastIndexOf(47);
            if (lastSlash >= 0) {
                final int firstChar = lastSlash + 1;
                int endServerName = connectionURL.indexOf(58, firstChar);
                if (endServerName < 0) {
                    endServerName = connectionURL.indexOf(59, firstChar);
                }
                if (endServerName < 0) {
                    endServerName = connectionURL.length();
                }
                serverName = connectionURL.substring(firstChar, endServerName);
            }
        }
        else if (logonStyle == JDBCLogonStyle.oracle) {
            // For example, jdbc:oracle:thin:@dbhost:1521:ORCL leaves dbhost:1521:ORCL after the
            // first '@', which is cut at the first ':' to give dbhost.
            final int firstAt = connectionURL.indexOf(64);
            if (firstAt >= 0) {
                serverName = connectionURL.substring(firstAt + 1);
                final int firstColon = serverName.indexOf(58);
                if (firstColon >= 0) {
                    serverName = serverName.substring(0, firstColon);
                }
            }
        }
        else if (logonStyle == JDBCLogonStyle.mySQL) {
            final int doubleSlash = connectionURL.indexOf("//");
            if (doubleSlash >= 0) {
                serverName = connectionURL.substring(doubleSlash + 2);
                final int firstSlash = serverName.indexOf(47);
                if (firstSlash >= 0) {
                    serverName = serverName.substring(0, firstSlash);
                }
                final int firstColon2 = serverName.indexOf(58);
                if (firstColon2 >= 0) {
                    serverName = serverName.substring(0, firstColon2);
                }
            }
        }
        logonInfo.setServerEditBoxText(serverName);
    }

    private void setDatabaseFromConnectionURL(final JDBCLogonInfoPage logonInfo, final JDBCLogonStyle logonStyle, final String connectionURL) {
        if (logonStyle == JDBCLogonStyle.db2) {
            String databaseName = "";
            final int firstSlash = connectionURL.lastIndexOf(47);
            if (firstSlash >= 0) {
                databaseName = connectionURL.substring(firstSlash + 1);
                final int firstSemicolon = databaseName.indexOf(59);
                if (firstSemicolon >= 0) {
                    databaseName = databaseName.substring(0, firstSemicolon);
                }
            }
            logonInfo.clearDatabaseItems();
            logonInfo.addDatabaseItem(databaseName);
            logonInfo.setChosenDatabase(databaseName);
        }
        else {
            // Other styles start with no items and no chosen database; for SQL Server the dropdown
            // choices come from fetchCatalogs when the list is opened.
            logonInfo.clearDatabaseItems();
            logonInfo.setChosenDatabase("");
        }
    }

    private List<UIProperty> updateJNDIDataSourcesPage(final JDBCLogonDialog logonDialog, final List<UIProperty> uiProperties) {
        final List<UIProperty> uiUpdates = new ArrayList<UIProperty>();
        logonDialog.updateConnectionInfoPage(uiProperties);
        final JDBCConnectionInfoPage connectionInfo = logonDialog.GetConnectionInfoPage();
        // A null or empty value from the page falls back to configuration key
        // JDBC.JNDIConnectionFactory.
        String context = connectionInfo.getInitialContextFactory();
        if (context == null || context.length() == 0) {
            context = Engine.getDefault().getConfigurationManager().getString("JDBC.JNDIConnectionFactory", "");
        }
        final String URL = connectionInfo.getJNDIProviderURL();
        final String userName = connectionInfo.getJNDIUsername();
        final String password = connectionInfo.getJNDIPassword();
        final String factory = connectionInfo.getInitialContext();
        List dataSources = null;
        try {
            // Any exception is ignored and leaves dataSources null, which is then passed as is to
            // AddDataSources.
            dataSources = JNDIService.GetDataSources(context, URL, userName, password, factory);
        }
        catch (Exception ex) {}
        logonDialog.getJNDIDataSourcesPage().AddDataSources(dataSources);
        // Rebuilds the JNDI page from the dialog's data-source page after the lookup results have
        // been added.
        final UIProperty pageUpdater = UIPageUpdater.buildNewPropertiesProperty("JNDI Data Source Selection Page", logonDialog.getJNDIDataSourcesPage().GetElements());
        uiUpdates.add(pageUpdater);
        return uiUpdates;
    }

    static {
        (driverLogonStyles = new HashMap<String, JDBCLogonStyle>()).put("com.microsoft.jdbc.sqlserver.SQLServerDriver", JDBCLogonStyle.msSQLServer);
        // Several keys share one style, and the keys mix Java driver class names with other
        // identifiers; all are matched exactly, including case.
        JDBCUIRequestHandler.driverLogonStyles.put("CRMSS", JDBCLogonStyle.msSQLServer);
        JDBCUIRequestHandler.driverLogonStyles.put("oracle.jdbc.driver.OracleDriver", JDBCLogonStyle.oracle);
        JDBCUIRequestHandler.driverLogonStyles.put("oracle.jdbc.OracleDriver", JDBCLogonStyle.oracle);
        JDBCUIRequestHandler.driverLogonStyles.put("MSORCL32.DLL", JDBCLogonStyle.oracle);
        JDBCUIRequestHandler.driverLogonStyles.put("VSORAC32.DLL", JDBCLogonStyle.oracle);
        JDBCUIRequestHandler.driverLogonStyles.put("CRDB2", JDBCLogonStyle.db2);
        JDBCUIRequestHandler.driverLogonStyles.put("IVDB2", JDBCLogonStyle.db2);
        JDBCUIRequestHandler.driverLogonStyles.put("COM.ibm.db2.jdbc.app.DB2Driver", JDBCLogonStyle.db2);
        JDBCUIRequestHandler.driverLogonStyles.put("com.ibm.db2.jcc.DB2Driver", JDBCLogonStyle.db2);
        JDBCUIRequestHandler.driverLogonStyles.put("com.mysql.jdbc.Driver", JDBCLogonStyle.mySQL);
        JDBCUIRequestHandler.driverLogonStyles.put("org.gjt.mm.mysql.Driver", JDBCLogonStyle.mySQL);
    }
}
