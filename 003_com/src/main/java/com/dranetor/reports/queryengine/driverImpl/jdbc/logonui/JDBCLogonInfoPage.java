/*
 * Holds the state of the JDBC logon page in the connection dialog and turns it into UIProperty
 * trees for display. Callers set the field values: JDBCUIRequestHandler sets the style, server and
 * database from the connection URL, and the trusted-connection checkbox toggles its flag.
 * getUIProperty builds the page shell, and getElements builds the field list for the current logon
 * style. The display labels are static, loaded from localized resources on first construction and
 * shared by all instances. The trusted-connection flag feeds back into the elements: in the SQL
 * Server and Oracle layouts it makes user ID and password read-only.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.dranetor.reports.common.dblogoninfo.UIControlType;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIPropertyOptions;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class JDBCLogonInfoPage {
    /**
     * These property names are UI keys, but the builders below and JDBCUIRequestHandler repeat the
     * same literals, so changing a constant here alone does not rename the UI element.
     */
    public static final String propertyName = "JDBC Logon Information Page";
    public static final String serverPropertyName = "Server";
    public static final String userIDPropertyName = "User ID";
    public static final String passwordPropertyName = "Password";
    public static final String databasePropertyName = "Database";
    public static final String trustedConnectionPropertyName = "Trusted_Connection";
    /**
     * Localized labels are static, so every page shares them; they start as empty strings from the
     * static initializer and loadLabels replaces them.
     */
    private static String pageLabel;
    private static String pageDescription;
    private static String serverLabel;
    private static String userIDLabel;
    private static String passwordLabel;
    private static String databaseLabel;
    private static String trustedConnectionLabel;
    private static String oracleServiceLabel;
    private static String oracleUserIDLabel;
    private static String oraclePasswordLabel;
    private static String oracleOSAuthLabel;
    private static String db2UserIDLabel;
    private static String db2PasswordLabel;
    private static String db2DatabaseLabel;
    private static String mySQLServerLabel;
    private static String mySQLUserIDLabel;
    private static String mySQLPasswordLabel;
    /**
     * Guards loadLabels so the resources are read once per class load rather than once per
     * instance.
     */
    private static boolean labelsLoaded;
    private boolean visible = true;
    /**
     * Chooses which field set getElements returns; it starts as mySQL and is reset from the driver
     * class on each logon page refresh.
     */
    private JDBCLogonStyle logonStyle;
    private String serverName;
    private String userID;
    private String password;
    /**
     * Holds the choices for the database dropdown; for DB2 it holds the single name parsed from
     * the URL, and for other styles the handler clears it.
     */
    private List<String> databaseItems;
    private String chosenDatabase;
    private boolean trustedConnectionChecked;

    /**
     * Starts with empty values and the MySQL layout; the default user ID is read last and
     * overwrites the empty userID set above.
     */
    public JDBCLogonInfoPage() {
        this.logonStyle = JDBCLogonStyle.mySQL;
        this.serverName = "";
        this.userID = "";
        this.password = "";
        this.databaseItems = new ArrayList<String>();
        this.chosenDatabase = "";
        this.trustedConnectionChecked = false;
        this.loadLabels();
        this.loadDefaultUserID();
    }

    private void loadLabels() {
        if (!labelsLoaded) {
            // Uses the JVM default locale at the moment of the first construction; a later locale
            // change does not reload the labels, because labelsLoaded is already true.
            final Locale currentLocale = Locale.getDefault();
            pageLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCLogonInfoPageLabel");
            pageDescription = DatabaseConnectorResources.loadString(currentLocale, "JDBCLogonInfoPageDescription");
            // The generic server, user, password, database and trusted-connection labels come from
            // SQL Server resource keys and are used only by the SQL Server layout.
            serverLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCMSSQLServerServerLabel");
            userIDLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCMSSQLServerUserIDLabel");
            passwordLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCMSSQLServerPasswordLabel");
            databaseLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCMSSQLServerDatabaseLabel");
            trustedConnectionLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCMSSQLServerTrustedConnectionLabel");
            oracleServiceLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCOracleServiceLabel");
            oracleUserIDLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCOracleUserIDLabel");
            oraclePasswordLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCOraclePasswordLabel");
            oracleOSAuthLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCOracleOSAuthenticationLabel");
            db2UserIDLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCDB2UserIDLabel");
            db2PasswordLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCDB2PasswordLabel");
            db2DatabaseLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCDB2DatabaseLabel");
            mySQLServerLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCMySQLServerLabel");
            mySQLUserIDLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCMySQLUserIDLabel");
            mySQLPasswordLabel = DatabaseConnectorResources.loadString(currentLocale, "JDBCMySQLPasswordLabel");
            labelsLoaded = true;
        }
    }

    private void loadDefaultUserID() {
        // Pre-fills the user ID from configuration key JDBC.JDBCUserName, with an empty string
        // passed as the default.
        this.userID = Engine.getDefault().getConfigurationManager().getString("JDBC.JDBCUserName", "");
    }

    public void setVisibility(final boolean newVisible) {
        this.visible = newVisible;
    }

    public boolean getVisibility() {
        return this.visible;
    }

    public void setLogonStyle(final JDBCLogonStyle style) {
        this.logonStyle = style;
    }

    public JDBCLogonStyle getLogonStyle() {
        return this.logonStyle;
    }

    /**
     * The handler's URL parsing supplies this value; the server element built from it is always
     * read-only.
     */
    public void setServerEditBoxText(final String server) {
        this.serverName = server;
    }

    public void setUserID(final String user) {
        this.userID = user;
    }

    public String getUserID() {
        return this.userID;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Rejects null so that buildDatabaseProperty can wrap every item as a StringValue; duplicates
     * are kept and order is preserved.
     */
    public void addDatabaseItem(final String item) {
        if (item == null) {
            throw new IllegalArgumentException();
        }
        this.databaseItems.add(item);
    }

    public void clearDatabaseItems() {
        this.databaseItems.clear();
    }

    /**
     * Null becomes an empty string so the Database element's value is never null.
     */
    public void setChosenDatabase(String database) {
        if (database == null) {
            database = "";
        }
        this.chosenDatabase = database;
    }

    public void checkTrustedConnection() {
        this.trustedConnectionChecked = true;
    }

    public void uncheckTrustedConection() {
        this.trustedConnectionChecked = false;
    }

    public boolean isTrustedConnectionChecked() {
        return this.trustedConnectionChecked;
    }

    /**
     * Builds only the page container, without fields: a PropInfo_Tab child carrying the visibility
     * flag, plus request handler 200, which JDBCUIRequestHandler routes to updateLogonInfoPage to
     * fill in the fields.
     */
    public UIProperty getUIProperty() {
        final UIProperty pageProperty = UIProperty.newProperty("JDBC Logon Information Page").setLabel(JDBCLogonInfoPage.pageLabel).setDescription(JDBCLogonInfoPage.pageDescription);
        final UIProperty tabProperty = UIProperty.newProperty("PropInfo_Tab").setValue(BooleanValue.fromBoolean(this.visible));
        pageProperty.addChildProperty(tabProperty);
        final UIProperty requestHandler = UIProperty.newUIRequestHandler(200);
        pageProperty.addChildProperty(requestHandler);
        return pageProperty;
    }

    /**
     * Dispatches on logonStyle; the default branch builds the MySQL layout, so mySQL and any style
     * without its own case get server, user ID and password only.
     */
    public List<UIProperty> getElements() {
        switch (this.logonStyle) {
            case msSQLServer: {
                return this.buildSQLServerElements();
            }
            case oracle: {
                return this.buildOracleElements();
            }
            case db2: {
                return this.buildDB2Elements();
            }
            default: {
                return this.buildMySQLElements();
            }
        }
    }

    /**
     * SQL Server layout: server, user ID, password, database dropdown and trusted-connection
     * checkbox. When the flag is set, user ID and password are built read-only, matching the
     * disable updates that toggleTrustedConnection sends.
     */
    private List<UIProperty> buildSQLServerElements() {
        final List elements = new ArrayList();
        final boolean editable = !this.trustedConnectionChecked;
        elements.add(this.buildServerProperty(JDBCLogonInfoPage.serverLabel));
        elements.add(this.buildUserIDProperty(JDBCLogonInfoPage.userIDLabel, editable));
        elements.add(this.buildPasswordProperty(JDBCLogonInfoPage.passwordLabel, editable));
        // Passing true leaves the database dropdown editable here, unlike in the DB2 layout.
        elements.add(this.buildDatabaseProperty(JDBCLogonInfoPage.databaseLabel, true));
        elements.add(this.buildTrustedConnectionProperty(JDBCLogonInfoPage.trustedConnectionLabel));
        return elements;
    }

    /**
     * The Oracle layout reuses the trusted-connection flag and property for OS authentication, has
     * no database field, and labels the server element as the service.
     */
    private List<UIProperty> buildOracleElements() {
        final List elements = new ArrayList();
        final boolean editable = !this.trustedConnectionChecked;
        elements.add(this.buildServerProperty(JDBCLogonInfoPage.oracleServiceLabel));
        elements.add(this.buildUserIDProperty(JDBCLogonInfoPage.oracleUserIDLabel, editable));
        elements.add(this.buildPasswordProperty(JDBCLogonInfoPage.oraclePasswordLabel, editable));
        elements.add(this.buildTrustedConnectionProperty(JDBCLogonInfoPage.oracleOSAuthLabel));
        return elements;
    }

    /**
     * The DB2 layout has no server or trusted-connection element; user ID and password are always
     * editable, and the database is read-only because it is parsed from the URL.
     */
    private List<UIProperty> buildDB2Elements() {
        final List elements = new ArrayList();
        elements.add(this.buildUserIDProperty(JDBCLogonInfoPage.db2UserIDLabel, true));
        elements.add(this.buildPasswordProperty(JDBCLogonInfoPage.db2PasswordLabel, true));
        elements.add(this.buildDatabaseProperty(JDBCLogonInfoPage.db2DatabaseLabel, false));
        return elements;
    }

    private List<UIProperty> buildMySQLElements() {
        final List elements = new ArrayList();
        elements.add(this.buildServerProperty(JDBCLogonInfoPage.mySQLServerLabel));
        elements.add(this.buildUserIDProperty(JDBCLogonInfoPage.mySQLUserIDLabel, true));
        elements.add(this.buildPasswordProperty(JDBCLogonInfoPage.mySQLPasswordLabel, true));
        return elements;
    }

    /**
     * The value mirrors serverName and is read-only in every layout, so the user cannot edit it on
     * this page.
     */
    private UIProperty buildServerProperty(final String label) {
        final UIProperty serverProperty = UIProperty.newProperty("Server").setLabel(label).setValue(StringValue.fromString(this.serverName)).setOptions(UIPropertyOptions.readOnlyValue);
        final UIProperty controlType = UIProperty.newUIControlType(UIControlType.editBox);
        serverProperty.addChildProperty(controlType);
        return serverProperty;
    }

    private UIProperty buildUserIDProperty(final String label, final boolean editable) {
        final UIProperty userIDProperty = UIProperty.newProperty("User ID").setLabel(label).setValue(StringValue.fromString(this.userID));
        if (!editable) {
            userIDProperty.setOptions(UIPropertyOptions.readOnlyValue);
        }
        final UIProperty controlType = UIProperty.newUIControlType(UIControlType.editBox);
        userIDProperty.addChildProperty(controlType);
        return userIDProperty;
    }

    private UIProperty buildPasswordProperty(final String label, final boolean editable) {
        final UIProperty passwordProperty = UIProperty.newProperty("Password").setLabel(label).setValue(StringValue.fromString(this.password));
        if (!editable) {
            // The read-only case uses a numeric options value instead of
            // UIPropertyOptions.password.
            passwordProperty.setOptions(new UIPropertyOptions(9));
        }
        else {
            passwordProperty.setOptions(UIPropertyOptions.password);
        }
        final UIProperty controlType = UIProperty.newUIControlType(UIControlType.editBox);
        passwordProperty.addChildProperty(controlType);
        return passwordProperty;
    }

    /**
     * Builds a dropdown combo whose current value is chosenDatabase and whose choices are
     * databaseItems, attached as a PropInfo_ListValues array child; when ownerByDefault is false,
     * as in DB2, the value is read-only.
     */
    private UIProperty buildDatabaseProperty(final String label, final boolean ownerByDefault) {
        final UIProperty databaseProperty = UIProperty.newProperty("Database").setLabel(label).setValue(StringValue.fromString(this.chosenDatabase));
        final List itemValues = new ArrayList();
        // Each item becomes one StringValue in list order; for example, items [sales, hr] give an
        // array of two strings in that order.
        for (final String item : this.databaseItems) {
            final StringValue itemValue = StringValue.fromString(item);
            itemValues.add(itemValue);
        }
        final ArrayValue listValue = ArrayValue.fromList(itemValues);
        final UIProperty listProperty = UIProperty.newProperty("PropInfo_ListValues").setValue(listValue);
        databaseProperty.addChildProperty(listProperty);
        if (!ownerByDefault) {
            databaseProperty.setOptions(UIPropertyOptions.readOnlyValue);
        }
        final UIProperty controlType = UIProperty.newUIControlType(UIControlType.dropdownCombo);
        databaseProperty.addChildProperty(controlType);
        final UIProperty requestHandler = UIProperty.newUIRequestHandler(101);
        databaseProperty.addChildProperty(requestHandler);
        return databaseProperty;
    }

    private UIProperty buildTrustedConnectionProperty(final String label) {
        final UIProperty trustedConnectionProperty = UIProperty.newProperty("Trusted_Connection").setLabel(label).setValue(BooleanValue.fromBoolean(this.trustedConnectionChecked));
        final UIProperty controlTypeProperty = UIProperty.newUIControlType(UIControlType.checkBox);
        trustedConnectionProperty.addChildProperty(controlTypeProperty);
        // Handler 202 is the ID that JDBCUIRequestHandler maps to toggleTrustedConnection on click
        // or double-click.
        final UIProperty requestHandler = UIProperty.newUIRequestHandler(202);
        trustedConnectionProperty.addChildProperty(requestHandler);
        return trustedConnectionProperty;
    }

    static {
        // Labels start as empty strings and labelsLoaded as false, so the first constructor call
        // loads the real text.
        JDBCLogonInfoPage.pageLabel = "";
        JDBCLogonInfoPage.pageDescription = "";
        JDBCLogonInfoPage.serverLabel = "";
        JDBCLogonInfoPage.userIDLabel = "";
        JDBCLogonInfoPage.passwordLabel = "";
        JDBCLogonInfoPage.databaseLabel = "";
        JDBCLogonInfoPage.trustedConnectionLabel = "";
        JDBCLogonInfoPage.oracleServiceLabel = "";
        JDBCLogonInfoPage.oracleUserIDLabel = "";
        JDBCLogonInfoPage.oraclePasswordLabel = "";
        JDBCLogonInfoPage.oracleOSAuthLabel = "";
        JDBCLogonInfoPage.db2UserIDLabel = "";
        JDBCLogonInfoPage.db2PasswordLabel = "";
        JDBCLogonInfoPage.db2DatabaseLabel = "";
        JDBCLogonInfoPage.mySQLServerLabel = "";
        JDBCLogonInfoPage.mySQLUserIDLabel = "";
        JDBCLogonInfoPage.mySQLPasswordLabel = "";
        JDBCLogonInfoPage.labelsLoaded = false;
    }
}
