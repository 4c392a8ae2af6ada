/*
 * Routes logon-dialog events, keyed by a numeric handler ID, to handlers that change the shared
 * JDBCLogonDialog state and return UIProperty updates for the UI to apply. HandleUIRequest picks
 * the handler. The click handlers compare the dialog's stored state with the values in
 * currentLogonUI before toggling JDBC versus JNDI elements or the trusted-connection fields.
 * Page-activation handlers first copy currentLogonUI into the dialog, then fill the page: a logon
 * style from the driver class name, server text and database items parsed from the connection URL,
 * or JNDI data-source names. The dropdown handler opens a JDBCConnection to list catalogs, and a
 * null result means no update.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.logonui.UIElementUpdater;
import com.torvevia.reports.jdbinterface.logonui.UIPageUpdater;
import com.torvevia.reports.jdbinterface.logonui.UIPropertyUtilities;
import com.torvevia.reports.jdbinterface.logonui.UIUpdater;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.jdbc.JDBCConnection;
import com.dranetor.reports.queryengine.driverImpl.jdbc.JDBCGenricConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Has no instance fields; all per-dialog state lives in the JDBCLogonDialog passed to each call,
 * and the only static state is the read-only style table.
 */
class JDBCUIRequestHandler {

    /** Logger */
    private static final Logger logger = Logger.getLogger(JDBCUIRequestHandler.class);

    /**
     * Handler IDs matched by HandleUIRequest; jndiDataSourcesPageID is also attached to the JNDI
     * page in JNDIDataSourcesPage.getUIProperty, so that page's events come back here.
     */
    public static final int jdbcConnectionRadioButtonID = 101;
    public static final int jndiConnectionRadioButtonID = 102;

    public static final int jdbcLogonInfoPageID = 200;
    public static final int databaseDropdownComboID = 201;  // Database combo box on the JDBCLogonDialog
    public static final int trustedConnectionCheckBoxID = 202;  // Trusted Connection check box on the JDBCLogonDialog

    public static final int jndiDataSourcesPageID = 300;

    /**
     * Keys are matched exactly after trimming, so spellings that differ only in case, such as the
     * two DB2 package names, need their own entries.
     */
    private static final Map<String, JDBCLogonStyle> dbClassnameToLogonStyle;


    static {
        // Filled once at class initialization and afterwards only read, by
        // HandleJDBCLogonInfoPageActive.
        dbClassnameToLogonStyle = new HashMap<String, JDBCLogonStyle>();
        dbClassnameToLogonStyle.put("com.microsoft.jdbc.sqlserver.SQLServerDriver", JDBCLogonStyle.msSQLServer);
        dbClassnameToLogonStyle.put("com.microsoft.sqlserver.jdbc.SQLServerDriver", JDBCLogonStyle.msSQLServer);
        dbClassnameToLogonStyle.put("CRMSS", JDBCLogonStyle.msSQLServer);
        dbClassnameToLogonStyle.put("oracle.jdbc.driver.OracleDriver", JDBCLogonStyle.oracle);
        dbClassnameToLogonStyle.put("oracle.jdbc.OracleDriver", JDBCLogonStyle.oracle);
        dbClassnameToLogonStyle.put("MSORCL32.DLL", JDBCLogonStyle.oracle);
        dbClassnameToLogonStyle.put("VSORAC32.DLL", JDBCLogonStyle.oracle);
        dbClassnameToLogonStyle.put("CRDB2", JDBCLogonStyle.db2);
        dbClassnameToLogonStyle.put("IVDB2", JDBCLogonStyle.db2);
        dbClassnameToLogonStyle.put("COM.ibm.db2.jdbc.app.DB2Driver", JDBCLogonStyle.db2);
        dbClassnameToLogonStyle.put("com.ibm.db2.jcc.DB2Driver", JDBCLogonStyle.db2);
        dbClassnameToLogonStyle.put("com.mysql.jdbc.Driver", JDBCLogonStyle.mySQL);
        dbClassnameToLogonStyle.put("org.gjt.mm.mysql.Driver", JDBCLogonStyle.mySQL);
    }


    /**
     * Returns null when the message type does not match the handler (for example a non-click
     * message on a radio button) or when the handler finds nothing to change. The two page IDs
     * respond to any message, and an unknown handlerID throws IllegalArgumentException.
     */
    public List<UIProperty> HandleUIRequest(int handlerID, UIMessage uiMessage, JDBCLogonDialog previousLogonUI, List<UIProperty> currentLogonUI) {
        List<UIProperty> uiUpdates = null;

        switch (handlerID) {
        case jdbcConnectionRadioButtonID:
            if (uiMessage == UIMessage.buttonClick || uiMessage == UIMessage.doubleClick) {
                uiUpdates = HandleJDBCConnectionClicked(previousLogonUI, currentLogonUI);
            }
            break;

        case jndiConnectionRadioButtonID:
            if (uiMessage == UIMessage.buttonClick || uiMessage == UIMessage.doubleClick) {
                uiUpdates = HandleJNDIConnectionClicked(previousLogonUI, currentLogonUI);
            }
            break;

        case jdbcLogonInfoPageID:
            uiUpdates = HandleJDBCLogonInfoPageActive(previousLogonUI, currentLogonUI);
            break;

        case databaseDropdownComboID:
            // Only a dropDown message opens a database connection; other messages on the combo
            // leave uiUpdates null.
            if (uiMessage == UIMessage.dropDown)
                uiUpdates = HandleDatabaseDropdown(previousLogonUI, currentLogonUI);
            break;

        case trustedConnectionCheckBoxID:
            if (uiMessage == UIMessage.buttonClick || uiMessage == UIMessage.doubleClick) {
                uiUpdates = HandleTrustedConnectionClicked(previousLogonUI, currentLogonUI);
            }
            break;

        case jndiDataSourcesPageID:
            uiUpdates = HandleJNDIDataSourcesPageActive(previousLogonUI, currentLogonUI);
            break;

        default:
            throw new IllegalArgumentException();
        }


        return uiUpdates;
    } 


    /**
     * Acts only when the dialog does not yet record JDBC as selected and "Use JDBC" is true; a
     * missing property counts as true. Example: JNDI previously selected, property absent, so the
     * dialog switches and nine updates are returned (three enables, four disables, two visibility
     * changes); a second click finds JDBC already selected and returns null.
     */
    private List<UIProperty> HandleJDBCConnectionClicked(JDBCLogonDialog previousLogonUI, List<UIProperty> currentLogonUI) {
        List<UIProperty> uiUpdates = null;
        boolean isJDBCConnectionSelected = previousLogonUI.GetConnectionInfoPage().isJDBCConnectionSelected();

        UIProperty useJDBCProp = UIPropertyUtilities.findProperty(currentLogonUI, "Use JDBC", true);
        boolean useJDBC = true;
        if (useJDBCProp != null) {
            // Assumes the property holds a BooleanValue; any other value type makes the cast throw
            // ClassCastException.
            useJDBC = ((BooleanValue)useJDBCProp.getValue()).getBoolean();
        }

        if (!isJDBCConnectionSelected && useJDBC) {
            // Recording the selection here makes a repeated click return null instead of resending
            // the same updates.
            previousLogonUI.GetConnectionInfoPage().selectJDBCConnection();

            uiUpdates = new ArrayList<UIProperty>();

            // enable the JDBC connection elements and disable the JNDI ones
            uiUpdates.add(UIUpdater.buildSetEnabledProperty("Connection URL"));
            uiUpdates.add(UIUpdater.buildSetEnabledProperty("Database Class Name"));
            uiUpdates.add(UIUpdater.buildSetEnabledProperty("Connection Name"));

            uiUpdates.add(UIUpdater.buildSetDisabledProperty("JNDI Provider URL"));
            uiUpdates.add(UIUpdater.buildSetDisabledProperty("JNDI User Name"));
            uiUpdates.add(UIUpdater.buildSetDisabledProperty("JNDI Password"));
            uiUpdates.add(UIUpdater.buildSetDisabledProperty("Initial Context"));

            uiUpdates.add(UIUpdater.buildSetVisibleProperty("JDBC Logon Information Page"));
            uiUpdates.add(UIUpdater.buildSetInvisibleProperty(JNDIDataSourcesPage.propertyName));
        }

        return uiUpdates;
    }

    /**
     * Mirror of the JDBC handler, except a missing "Use JNDI" counts as false, so without that
     * property set to true nothing switches and null is returned.
     */
    private List<UIProperty> HandleJNDIConnectionClicked(JDBCLogonDialog previousLogonUI, List<UIProperty> currentLogonUI) {
        List<UIProperty> uiUpdates = null;
        boolean isJNDIConnectionSelected = previousLogonUI.GetConnectionInfoPage().isJNDIConnectionSelected();

        UIProperty useJNDIProp = UIPropertyUtilities.findProperty(currentLogonUI, "Use JNDI", true);
        boolean useJNDI = false;
        if (useJNDIProp != null) {
            useJNDI = ((BooleanValue)useJNDIProp.getValue()).getBoolean();
        }

        if (!isJNDIConnectionSelected && useJNDI) {
            uiUpdates = new ArrayList<UIProperty>();

            previousLogonUI.GetConnectionInfoPage().selectJNDIConnection();

            // disable the JDBC connection elements and enable the JNDI ones
            uiUpdates.add(UIUpdater.buildSetDisabledProperty("Connection URL"));
            uiUpdates.add(UIUpdater.buildSetDisabledProperty("Database Class Name"));
            uiUpdates.add(UIUpdater.buildSetDisabledProperty("Connection Name"));

            uiUpdates.add(UIUpdater.buildSetEnabledProperty("JNDI Provider URL"));
            uiUpdates.add(UIUpdater.buildSetEnabledProperty("JNDI User Name"));
            uiUpdates.add(UIUpdater.buildSetEnabledProperty("JNDI Password"));
            uiUpdates.add(UIUpdater.buildSetEnabledProperty("Initial Context"));

            uiUpdates.add(UIUpdater.buildSetInvisibleProperty("JDBC Logon Information Page"));
            uiUpdates.add(UIUpdater.buildSetVisibleProperty(JNDIDataSourcesPage.propertyName));
        }

        return uiUpdates;
    }

    /**
     * Syncs both pages from currentLogonUI, builds the four logon parameters from them, opens a
     * connection and sends its catalogs as the "Database" list. On DBException the error is logged
     * and an empty list, not null, is returned.
     */
    private List<UIProperty> HandleDatabaseDropdown(JDBCLogonDialog previousLogonUI, List<UIProperty> currentLogonUI) {
        List<UIProperty> uiUpdates = new ArrayList<UIProperty>();

        previousLogonUI.updateConnectionInfoPage(currentLogonUI);
        previousLogonUI.updateJDBCLogonInfoPage(currentLogonUI);
        // A second reference to the same dialog object, so the page reads below see the values
        // just synced.
        JDBCLogonDialog updatedLogonUI = previousLogonUI;


        JDBCConnectionInfoPage connectionInfoPage = updatedLogonUI.GetConnectionInfoPage();
        JDBCLogonInfoPage logonInfoPage = updatedLogonUI.getJDBCLogonInfoPage();

        String connectionURL = connectionInfoPage.getConnectionURL();
        String databaseClassname = connectionInfoPage.getDatabaseClassname();
        String userID = logonInfoPage.getUserID();
        String password = logonInfoPage.getPassword();

        ParameterInfo connectionURLParameter = new ParameterInfo("Connection URL", StringValue.fromString(connectionURL));
        ParameterInfo databaseClassnameParameter = new ParameterInfo("Database Class Name", StringValue.fromString(databaseClassname));
        ParameterInfo userIDParameter = new ParameterInfo("User ID", StringValue.fromString(userID));
        ParameterInfo passwordParameter = new ParameterInfo("Password", StringValue.fromString(password));

        List<ParameterInfo> logonProperties = new ArrayList<ParameterInfo>();
        logonProperties.add(connectionURLParameter);
        logonProperties.add(databaseClassnameParameter);
        logonProperties.add(userIDParameter);
        logonProperties.add(passwordParameter);

        JDBCConnection connection = new JDBCConnection();
        connection.SetLogonProperties(logonProperties);

        try {
            connection.Open();

            // A null catalog list becomes empty so the "Database" list is still sent, cleared,
            // rather than skipped.
            List<String> catalogs = connection.GetCatalogs();
            if (catalogs == null) {
                catalogs = new ArrayList<String>();
            }

            UIProperty uiUpdate = UIElementUpdater.buildUpdateListProperty("Database", catalogs);
            uiUpdates.add(uiUpdate);

        } catch (DBException dbException) {
            // The failure is not rethrown; the caller only sees that no list update came back.
            logger.error(dbException.getLocalizedMessage(), dbException);
        } finally {
            // Runs whether Open succeeded or threw.
            connection.Close();
        }

        return uiUpdates;
    }

    /**
     * isTrustedConnectionNowChecked is the inverse of the stored state, so each click toggles. The
     * box becomes checked only when it was unchecked and "Trusted_Connection" is true; every other
     * case unchecks it and re-enables the credentials. Example: stored unchecked and property
     * true, so User ID and Password are disabled; stored checked, so the else branch runs whatever
     * the property says. Two updates are always returned.
     */
    private List<UIProperty> HandleTrustedConnectionClicked(JDBCLogonDialog previousLogonUI, List<UIProperty> currentLogonUI) {
        List<UIProperty> uiUpdates = new ArrayList<UIProperty>();

        JDBCLogonInfoPage jdbcLogonInfoPage = previousLogonUI.getJDBCLogonInfoPage();
        boolean isTrustedConnectionNowChecked = !jdbcLogonInfoPage.isTrustedConnectionChecked();

        UIProperty isTrustedProp = UIPropertyUtilities.findProperty(currentLogonUI, "Trusted_Connection", true);
        boolean isTrustedConnection = false;
        if (isTrustedProp != null) {
            isTrustedConnection = ((BooleanValue)isTrustedProp.getValue()).getBoolean();
        }


        if (isTrustedConnectionNowChecked && isTrustedConnection) {
            jdbcLogonInfoPage.checkTrustedConnection();

            uiUpdates.add(UIUpdater.buildSetDisabledProperty("User ID"));
            uiUpdates.add(UIUpdater.buildSetDisabledProperty("Password"));

        } else {
            jdbcLogonInfoPage.uncheckTrustedConection();

            uiUpdates.add(UIUpdater.buildSetEnabledProperty("User ID"));
            uiUpdates.add(UIUpdater.buildSetEnabledProperty("Password"));
        }

        return uiUpdates;
    }

    /**
     * Syncs the connection page, picks a logon style, fills the server text and database items
     * from the URL, then returns a single property that replaces the logon page's elements. The
     * style stays null when neither table knows the driver; the server text is then empty and the
     * database items are cleared.
     */
    private List<UIProperty> HandleJDBCLogonInfoPageActive(JDBCLogonDialog previousLogonUI, List<UIProperty> currentLogonUI) {
        List<UIProperty> uiUpdates = new ArrayList<UIProperty>();

        previousLogonUI.updateConnectionInfoPage(currentLogonUI);
        JDBCLogonDialog updatedLogonUI = previousLogonUI;



        String databaseClassname = updatedLogonUI.GetConnectionInfoPage().getDatabaseClassname();

        // A null class name is looked up as the empty string, which has no entry, so it falls
        // through to the generic table.
        JDBCLogonStyle logonStyle = dbClassnameToLogonStyle.get( (databaseClassname == null ? "" : databaseClassname.trim()) );
        if (logonStyle == null)
            // logonStyle wasn't found in our dbClassnameToLogonStyle we need to check the Generictable
            logonStyle = JDBCGenricConfig.getJDBCLogonStyleByDriverClassName(databaseClassname);
        
        
        JDBCLogonInfoPage jdbcLogonInfoPage = updatedLogonUI.getJDBCLogonInfoPage();
        // The style, server text and database items must all be set before getElements runs below,
        // since that call renders the page from them.
        jdbcLogonInfoPage.setLogonStyle(logonStyle);


        // For the SQL Server, Oracle, MySQL and DB2 styles the helpers below read this URL, so it
        // must be non-null for those styles.
        String connectionURL = updatedLogonUI.GetConnectionInfoPage().getConnectionURL();

        // Fill in server edit box from Connection URL
        FillInServerEditBox(jdbcLogonInfoPage, logonStyle, connectionURL);

        // Add database items to database ComboBox
        AddDatabaseItems(jdbcLogonInfoPage, logonStyle, connectionURL);


        List<UIProperty> newUIElements = jdbcLogonInfoPage.getElements();
        UIProperty uiUpdate = UIPageUpdater.buildNewPropertiesProperty("JDBC Logon Information Page", newUIElements);
        uiUpdates.add(uiUpdate);

        return uiUpdates;
    }

    /**
     * Takes the host part of the connection URL for three styles; every other style, including db2
     * and null, gets an empty server box.
     */
    private void FillInServerEditBox(JDBCLogonInfoPage jdbcLogonInfoPage, JDBCLogonStyle logonStyle, String connectionURL) {
        String serverEditBoxText = "";

        if (logonStyle == JDBCLogonStyle.msSQLServer) {

            int indexOfSlash = connectionURL.lastIndexOf('/');
            if (indexOfSlash >= 0) {
                int indexBegin = indexOfSlash + 1;
                int indexEnd = connectionURL.indexOf(':', indexBegin);
                // The end of the server name is the first ':' after it, else the first ';', else
                // the end of the URL.
                if (indexEnd < 0)  indexEnd = connectionURL.indexOf(';', indexBegin);
                if (indexEnd < 0)  indexEnd = connectionURL.length();

                serverEditBoxText = connectionURL.substring(indexBegin, indexEnd);
            }

        } else if (logonStyle == JDBCLogonStyle.oracle) {
            // <server> is everything after the first '@'
            int index = connectionURL.indexOf('@');
            // Example: "jdbc:oracle:thin:@dbhost:1521:ORCL" gives "dbhost:1521:ORCL" after the
            // '@', cut to "dbhost" at the ':'. Without an '@' the box stays empty.
            if (index >= 0) {
                serverEditBoxText = connectionURL.substring(index + 1);

                // Remove everything after ':' from the end of the serverEditBoxText
                int indexOfColon = serverEditBoxText.indexOf(':');
                if (indexOfColon >= 0) {
                    serverEditBoxText = serverEditBoxText.substring(0, indexOfColon);
                }
            }
        } else if (logonStyle == JDBCLogonStyle.mySQL) {
            int indexOfDoubleSlash = connectionURL.indexOf("//");
            if (indexOfDoubleSlash >= 0) {
                serverEditBoxText = connectionURL.substring(indexOfDoubleSlash + 2);

                // Remove everything after '/' from the end of the serverEditBoxText
                int indexOfSlash = serverEditBoxText.indexOf('/');
                if (indexOfSlash >= 0) {
                    serverEditBoxText = serverEditBoxText.substring(0, indexOfSlash);
                }

                // Remove everything after ':' from the end of the serverEditBoxText
                int indexOfColon = serverEditBoxText.indexOf(':');
                if (indexOfColon >= 0) {
                    serverEditBoxText = serverEditBoxText.substring(0, indexOfColon);
                }
            }
        }


        jdbcLogonInfoPage.setServerEditBoxText(serverEditBoxText);
    }

    /**
     * Only DB2 gets a preset database, taken from the URL; every other style starts with an empty
     * combo and an empty choice.
     */
    private void AddDatabaseItems(JDBCLogonInfoPage jdbcLogonInfoPage, JDBCLogonStyle logonStyle, String connectionURL) {

        if (logonStyle == JDBCLogonStyle.db2) {
            String databaseName = "";

            int indexOfLastSlash = connectionURL.lastIndexOf('/');
            if (indexOfLastSlash >= 0) {
                databaseName = connectionURL.substring(indexOfLastSlash + 1);
                
                int indexEnd = databaseName.indexOf(';');
                if (indexEnd >= 0) {
                    // We have a ';' after the database name
                    databaseName = databaseName.substring(0, indexEnd);
                }
            }

            // Clearing first keeps repeated page activations from piling up items.
            jdbcLogonInfoPage.clearDatabaseItems();
            jdbcLogonInfoPage.addDatabaseItem(databaseName);
            jdbcLogonInfoPage.setChosenDatabase(databaseName);

        } else {
            jdbcLogonInfoPage.clearDatabaseItems();
            jdbcLogonInfoPage.setChosenDatabase("");
        }

    }


    /**
     * Syncs the connection page, looks up data-source names through JNDI, adds them to the page
     * and returns a property that replaces the page's elements. Any exception from the lookup is
     * dropped, and because AddDataSources ignores null the page keeps whatever list it already
     * had.
     */
    private List<UIProperty> HandleJNDIDataSourcesPageActive(JDBCLogonDialog previousLogonUI, List<UIProperty> currentLogonUI) {
        List<UIProperty> uiUpdates = new ArrayList<UIProperty>();

        previousLogonUI.updateConnectionInfoPage(currentLogonUI);
        JDBCLogonDialog updatedLogonUI = previousLogonUI;


        JDBCConnectionInfoPage connectionInfoPage = updatedLogonUI.GetConnectionInfoPage();

        // retrieve all of the JNDI connection properties
        String initialContextFactory = connectionInfoPage.getInitialContextFactory();
        String providerURL           = connectionInfoPage.getJNDIProviderURL();
        String username              = connectionInfoPage.getJNDIUsername();
        String password              = connectionInfoPage.getJNDIPassword();
        String initialContext        = connectionInfoPage.getInitialContext();

        List<String> dataSources = null;

        try {
            // Get the List of DataSources for this JNDI connection
            dataSources = JNDIService.GetDataSources(initialContextFactory, providerURL, username, password, initialContext);
        } catch (Exception namingException) {
            // We got an exception looking up the List of DataSources
            // We ignore this exception and keep going.  The user will have to type in the DataSourceName by hand
            dataSources = null;
        }


        // AddDataSources throws IllegalArgumentException on a null entry, and that exception is
        // not caught here.
        updatedLogonUI.getJNDIDataSourcesPage().AddDataSources(dataSources);
        


        List<UIProperty> newUIElements = updatedLogonUI.getJNDIDataSourcesPage().GetElements();
        // Uses the same page name that the click handlers show and hide, so the rebuild applies to
        // that page.
        UIProperty uiUpdate = UIPageUpdater.buildNewPropertiesProperty(JNDIDataSourcesPage.propertyName, newUIElements);
        uiUpdates.add(uiUpdate);

        return uiUpdates;
    }

}
