/*
 * Holds the state of a JDBC logon page and turns it into the UIProperty trees that the report
 * engine's logon UI shows. That state is the server, user ID, password, database list, chosen
 * database, trusted-connection flag, visibility and logon style. The constructor fills class-wide
 * localized labels once and seeds the user ID from configuration. Callers set state through the
 * setters, then call getUIProperty for the page container and getElements for the controls
 * matching the current logon style. Both snapshot the field values when called, so state must be
 * set before building. updateState writes user ID and password back from the elements the UI
 * returns.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.dranetor.reports.common.dblogoninfo.UIControlType;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIPropertyOptions;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Package-private, so it is built and driven only by classes in this package.
 */
class JDBCLogonInfoPage
{
    /**
     * Name given to the page container that getUIProperty returns.
     */
    public static final String propertyName = "JDBC Logon Information Page";
    
    // Standard property names
    public static final String serverPropertyName = "Server";
    /**
     * The user ID and password names are also the keys that updatePageElementValue matches
     * incoming elements on, so renaming them changes which returned values are applied.
     */
    public static final String userIDPropertyName = "User ID";
    public static final String passwordPropertyName = "Password";
    public static final String databasePropertyName = "Database";
    /**
     * Used for the checkbox element on both the SQL Server and Oracle pages, where Oracle labels
     * it as OS authentication.
     */
    public static final String trustedConnectionPropertyName = "Trusted_Connection";

    // Page Label and Description
    private static String pageLabel = "";
    /**
     * Static and empty until the first constructor loads resources, so every instance shares the
     * same localized text.
     */
    private static String pageDescription = "";

    // Standard element labels for Microsoft SQL Server
    private static String msSQLServerServerLabel = "";
    private static String msSQLServerUserIDLabel = "";
    private static String msSQLServerPasswordLabel = "";
    private static String msSQLServerDatabaseLabel = "";
    private static String msSQLServerTrustedConnectionLabel = "";
    
    // Standard element labels for Oracle Server
    private static String oracleServiceLabel = "";
    private static String oracleUserIDLabel = "";
    private static String oraclePasswordLabel = "";
    private static String oracleOSAuthenticationLabel = "";
    
    // Standard element labels for IBM DB2
    private static String db2UserIDLabel = "";
    private static String db2PasswordLabel = "";
    private static String db2DatabaseLabel = "";
    
    // Standard element labels for MySQL
    private static String mySQLServerLabel = "";
    private static String mySQLUserIDLabel = "";
    private static String mySQLPasswordLabel = "";
    
    /**
     * Class-wide guard that keeps label loading to one pass for all instances.
     */
    private static boolean haveLocalizedStringsBeenLoaded = false;
    
    private boolean isVisible = true;
    /**
     * Until setLogonStyle is called, getElements builds the MySQL layout.
     */
    private JDBCLogonStyle currentLogonStyle = JDBCLogonStyle.mySQL;
    
    // elements of page
    private String serverEditBoxText = "";
    private String userIDEditBoxText = "";
    private String passwordEditBoxText = "";
    /**
     * Kept in insertion order, and duplicates are allowed, so the dropdown lists items exactly as
     * they were added.
     */
    private List<String> databaseList = new ArrayList<String>();
    /**
     * Never null, because setChosenDatabase turns null into an empty string.
     */
    private String chosenDatabase = "";
    private boolean isTrustedConnectionChecked = false;

    
    public JDBCLogonInfoPage()
    {
        // Labels must be loaded before any builder reads them; the user ID default comes after and
        // replaces the field's empty initial value.
        loadLocalizedStringsIfNeeded();
        loadDefaultValuesForTextBoxes();
    }

    
    private void loadLocalizedStringsIfNeeded()
    {
        if (haveLocalizedStringsBeenLoaded == false)
        {
            // Labels use the default locale in effect at first construction; a later locale change
            // does not reload them.
            Locale locale = Locale.getDefault();

            // Page Label and Description
            pageLabel = DatabaseConnectorResources.loadString(locale, "JDBCLogonInfoPageLabel");
            pageDescription = DatabaseConnectorResources.loadString(locale, "JDBCLogonInfoPageDescription");

            // Standard element labels for Microsoft SQL Server
            msSQLServerServerLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerServerLabel");
            msSQLServerUserIDLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerUserIDLabel");
            msSQLServerPasswordLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerPasswordLabel");
            msSQLServerDatabaseLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerDatabaseLabel");
            msSQLServerTrustedConnectionLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerTrustedConnectionLabel");

            // Standard element labels for Oracle Server
            oracleServiceLabel = DatabaseConnectorResources.loadString(locale, "JDBCOracleServiceLabel");
            oracleUserIDLabel = DatabaseConnectorResources.loadString(locale, "JDBCOracleUserIDLabel");
            oraclePasswordLabel = DatabaseConnectorResources.loadString(locale, "JDBCOraclePasswordLabel");
            oracleOSAuthenticationLabel = DatabaseConnectorResources.loadString(locale, "JDBCOracleOSAuthenticationLabel");

            // Standard element labels for IBM DB2
            db2UserIDLabel = DatabaseConnectorResources.loadString(locale, "JDBCDB2UserIDLabel");
            db2PasswordLabel = DatabaseConnectorResources.loadString(locale, "JDBCDB2PasswordLabel");
            db2DatabaseLabel = DatabaseConnectorResources.loadString(locale, "JDBCDB2DatabaseLabel");

            // Standard element labels for MySQL
            mySQLServerLabel = DatabaseConnectorResources.loadString(locale, "JDBCMySQLServerLabel");
            mySQLUserIDLabel = DatabaseConnectorResources.loadString(locale, "JDBCMySQLUserIDLabel");
            mySQLPasswordLabel = DatabaseConnectorResources.loadString(locale, "JDBCMySQLPasswordLabel");

            // Set only after every load returns, so if loadString throws partway, the flag stays
            // false and the next constructor retries.
            haveLocalizedStringsBeenLoaded = true;
        }
    }
    
    private void loadDefaultValuesForTextBoxes()
    {
        // Construction therefore needs the default Engine and its configuration manager to be
        // available.
        CrystalConfiguration conf = Engine.getDefault().getConfigurationManager();
        // An unset key yields an empty user ID; the password gets no configured default.
        userIDEditBoxText = conf.getString("Javaserver-configuration.JDBC.JDBCUserName", "");
    }
    
    
    /**
     * Set the page's visibility value. Booleans are used in this context as Crystal engine requires visibility
     * of a page to be a BooleanValue.
     */
    public void setVisibility(boolean visibility)
    {
        // Emitted as the BooleanValue of the PropInfo_Tab child in getUIProperty.
        isVisible = visibility;
    }
    
    
    /**
     * Get the page's visibility boolean (returns true if page is visible).
     */
    public boolean getVisibility()
    {
        return isVisible;
    }
    
    
    /**
     * Set current logon style.
     */
    public void setLogonStyle(JDBCLogonStyle logonStyle)
    {
        // Picks the builder in getElements; a null style makes the switch there throw
        // NullPointerException.
        currentLogonStyle = logonStyle;
    }
    
    
    /**
     * Get current logon style.
     */
    public JDBCLogonStyle getLogonStyle()
    {
        return currentLogonStyle;
    }
    
    
    public void setServerEditBoxText(String serverName)
    {
        // The Server element is always built read-only and updateState ignores it, so this setter
        // is the only way its text changes.
        serverEditBoxText = serverName;
    }
    
    
    public void setUserID(String userID)
    {
        // Overrides the configured default user ID loaded by the constructor.
        userIDEditBoxText = userID;
    }
    
    
    public String getUserID()
    {
        return userIDEditBoxText;
    }
    
    
    public String getPassword()
    {
        // Starts empty and changes only through updateState when a Password element comes back.
        return passwordEditBoxText;
    }
    
    
    public void addDatabaseItem(String item)
    {
        // Rejecting null keeps every item convertible by StringValue.fromString when the database
        // element is built.
        if (item == null)
        {
            throw new IllegalArgumentException();
        }
        databaseList.add(item);
    }
    
    
    public void clearDatabaseItems()
    {
        databaseList.clear();
    }
    
    
    public void setChosenDatabase(String databaseName)
    {
        if (databaseName == null)
        {
           // Normalizes null so the Database element always carries a string value.
           databaseName = ""; 
        }
        
        chosenDatabase = databaseName;
    }
    
    
    public void checkTrustedConnection()
    {
        // On the SQL Server and Oracle pages this makes the user ID and password elements
        // non-editable.
        isTrustedConnectionChecked = true;
    }
    
    
    public void uncheckTrustedConection()
    {
        // Restores editable user ID and password elements on the SQL Server and Oracle pages.
        isTrustedConnectionChecked = false;
    }
    
    
    public boolean isTrustedConnectionChecked()
    {
        return isTrustedConnectionChecked;
    }
    
    
    /**
     * Returns a UIProperty that represents this JDBCLogonInfoPage.
     */
    public UIProperty getUIProperty()
    {
        // Create logon info page
        UIProperty page = UIProperty.newProperty(JDBCLogonInfoPage.propertyName)
                                    .setLabel(pageLabel)
                                    .setDescription(pageDescription);
        
        // Carries the page visibility as a BooleanValue, in the form the engine expects.
        UIProperty pageIdentifier = UIProperty.newProperty("PropInfo_Tab")
                                              .setValue(BooleanValue.fromBoolean(isVisible));
        page.addChildProperty(pageIdentifier);
        
        // The page, the database element and the trusted-connection element use the distinct
        // handler IDs 200, 201 and 202, so a request handler can tell which of them raised a
        // request.
        UIProperty pageUIRequestHandler = UIProperty.newUIRequestHandler(200);
        page.addChildProperty(pageUIRequestHandler);
        
        // Added with no children; the controls themselves come from getElements, not from this
        // tree.
        UIProperty pageElementsProperty = UIProperty.newProperty("PropInfo_TabProperties");
        page.addChildProperty(pageElementsProperty);
        
        // A new tree is built on each call, so later state changes need another call to be
        // reflected.
        return page;
    }
    
    
    /**
     * Returns a list of UIProperties that represent the elements on this page.
     * The returned list is built based on the current logon style used by the page.
     */
    public List<UIProperty> getElements()
    {
        List<UIProperty> elements = null;
        
        // Chooses the layout, for example oracle gives server, user ID, password and trusted
        // connection, without a database element.
        switch (this.currentLogonStyle)
        {
            case msSQLServer :
                elements = getElementsForMSSQLServer();
                break;
                
            case oracle :
                elements = getElementsForOracle();
                break;
                
            case db2 :
                elements = getElementsForDB2();
                break;
                
            // Covers both mySQL and unknown, so an unrecognized configured style still gets the
            // MySQL layout.
            default :
                elements = getElementsForMySQL();
                break;
        }
        
        return elements;
    }
    
    
    private List<UIProperty> getElementsForMSSQLServer()
    {
        List<UIProperty> elements = new ArrayList<UIProperty>();
        
        // When trusted connection is checked, ENABLED is false and the user ID and password
        // elements are built non-editable.
        final boolean ENABLED = !isTrustedConnectionChecked;

        // Order is server, user ID, password, database, trusted connection; the UI receives the
        // elements in this order.
        elements.add(buildServerElement(msSQLServerServerLabel));
        elements.add(buildUserIDElement(msSQLServerUserIDLabel, ENABLED));
        elements.add(buildPasswordElement(msSQLServerPasswordLabel, ENABLED));
        // The database dropdown stays editable on SQL Server regardless of the trusted-connection
        // flag.
        elements.add(buildDatabaseElement(msSQLServerDatabaseLabel, true));
        elements.add(buildTrustedConnectionElement(msSQLServerTrustedConnectionLabel));
        
        return elements;
    }
    
    
    private List<UIProperty> getElementsForOracle()
    {
        List<UIProperty> elements = new ArrayList<UIProperty>();
        
        final boolean ENABLED = !isTrustedConnectionChecked;

        // Oracle uses the Server property slot but labels it as the service.
        elements.add(buildServerElement(oracleServiceLabel));
        elements.add(buildUserIDElement(oracleUserIDLabel, ENABLED));
        elements.add(buildPasswordElement(oraclePasswordLabel, ENABLED));
        // The checkbox reuses the trusted-connection property, labelled for OS authentication.
        elements.add(buildTrustedConnectionElement(oracleOSAuthenticationLabel));
        
        return elements;
    }
    
    
    private List<UIProperty> getElementsForDB2()
    {
        List<UIProperty> elements = new ArrayList<UIProperty>();
        
        // DB2 has no server element and no trusted-connection checkbox, and its database element
        // is always read-only.
        final boolean ENABLED = true;
        final boolean DISABLED = false;
        
        elements.add(buildUserIDElement(db2UserIDLabel, ENABLED));
        elements.add(buildPasswordElement(db2PasswordLabel, ENABLED));
        elements.add(buildDatabaseElement(db2DatabaseLabel, DISABLED));
        
        return elements;
    }
    
    
    private List<UIProperty> getElementsForMySQL()
    {
        List<UIProperty> elements = new ArrayList<UIProperty>();
        
        // MySQL shows only server, user ID and password, all with fixed enablement.
        final boolean ENABLED = true;
        
        elements.add(buildServerElement(mySQLServerLabel));
        elements.add(buildUserIDElement(mySQLUserIDLabel, ENABLED));
        elements.add(buildPasswordElement(mySQLPasswordLabel, ENABLED));
        
        return elements;
    }
    
    
    /**
     * Build the Server UI element.
     *  
     * @param label Localized label to use on the server element.
     */
    private UIProperty buildServerElement(String label)
    {
        // Marked read-only for every logon style, so the server text is shown but not typed into.
        UIProperty element = UIProperty.newProperty(JDBCLogonInfoPage.serverPropertyName)
                                       .setLabel(label)
                                       .setValue(StringValue.fromString(serverEditBoxText))
                                       .setOptions(UIPropertyOptions.readOnlyValue);
        
        // The child control-type property tells the UI to render this element as an edit box.
        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);
        
        return element;
    }
    
    
    /**
     * Build the User ID UI element.
     * 
     * @param label Localized label to use on the user ID element.
     * @param isEnabled false makes the value read-only.
     */
    private UIProperty buildUserIDElement(String label, boolean isEnabled)
    {
        UIProperty element = UIProperty.newProperty(JDBCLogonInfoPage.userIDPropertyName)
                                       .setLabel(label)
                                       .setValue(StringValue.fromString(userIDEditBoxText));
        
        // The enabled path sets no options, leaving the element's default options in place.
        if (!isEnabled)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);            
        }
        
        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);
        
        return element;
    }
    
    
    /**
     * Build the Password UI element.
     * 
     * @param label Localized label to use on the password element.
     * @param isEnabled false makes the value read-only.
     */
    private UIProperty buildPasswordElement(String label, boolean isEnabled)
    {
        UIProperty element = UIProperty.newProperty(JDBCLogonInfoPage.passwordPropertyName)
                                        .setLabel(label)
                                        .setValue(StringValue.fromString(passwordEditBoxText));
        
        if (!isEnabled)
        {
            // A disabled password uses this numeric options value instead of the password option.
            UIPropertyOptions elementOptions = new UIPropertyOptions(9);
            element.setOptions(elementOptions);
        }
        else
        {
            // An enabled password uses the password option.
            element.setOptions(UIPropertyOptions.password);
        }
        
        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);
        
        return element;
    }
    

    /**
     * Build the Database UI element.
     * 
     * @param label Localized label to use on the database element.
     * @param isEnabled false makes the value read-only.
     */
    private UIProperty buildDatabaseElement(String label, boolean isEnabled)
    {
        UIProperty element = UIProperty.newProperty(JDBCLogonInfoPage.databasePropertyName)
                                       .setLabel(label)
                                       .setValue(StringValue.fromString(chosenDatabase));
        
        // Copies the list in order into FormulaValues, because ArrayValue.fromList takes
        // FormulaValues.
        List<FormulaValue> databaseFormulaValues = new ArrayList<FormulaValue>();
        for (String databaseListItem : databaseList) {
            databaseFormulaValues.add(StringValue.fromString(databaseListItem));
        }
        
        // The PropInfo_ListValues child supplies the dropdown entries, while the element's own
        // value is the chosen database.
        UIProperty listValues = UIProperty.newProperty("PropInfo_ListValues")
                                          .setValue(ArrayValue.fromList(databaseFormulaValues));
        element.addChildProperty(listValues);
        
        // When disabled, the value is marked read-only but the list of entries is still sent.
        if (!isEnabled)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);
        }

        UIProperty comboBox = UIProperty.newUIControlType(UIControlType.dropdownCombo);
        element.addChildProperty(comboBox);
        
        UIProperty uiRequestHandler = UIProperty.newUIRequestHandler(201);
        element.addChildProperty(uiRequestHandler);

        return element;
    }

    
    /**
     * Build the Trusted Connection UI element.
     * 
     * @param label Localized label to use on the trusted connection element.
     */
    private UIProperty buildTrustedConnectionElement(String label)
    {
        UIProperty element = UIProperty.newProperty(JDBCLogonInfoPage.trustedConnectionPropertyName)
                                       .setLabel(label)
                                       .setValue(BooleanValue.fromBoolean(isTrustedConnectionChecked));

        UIProperty checkBox = UIProperty.newUIControlType(UIControlType.checkBox);
        element.addChildProperty(checkBox);
        
        UIProperty uiRequestHandler = UIProperty.newUIRequestHandler(202);
        element.addChildProperty(uiRequestHandler);

        return element;
    }
    
    
    /**
     * Update the state of the page's GUI elements based on values
     * from the specified input page elements.
     *  
     * @param pageElements New names and values to apply to page elements.
     */
    public void updateState(List<UIProperty> pageElements)
    {
        // Applied in list order, so if two elements share a name the last one wins; a null list
        // throws NullPointerException.
        for (UIProperty pageElement : pageElements)
        {
            updatePageElementValue(pageElement);
        }
    }
    
    
    private void updatePageElementValue(UIProperty pageElement)
    {
        String elementName = pageElement.getName();
        CrystalValue elementValue = pageElement.getValue();
        
        String elementValueString = "";
        // A null value leaves the string empty, so a matching element with no value clears the
        // stored field.
        if (elementValue != null && elementValue.toString() != null)
        {
            elementValueString = elementValue.toString();
            // Strip the "s(...)" wrapper around string values
            if (elementValueString.startsWith("s(") && elementValueString.endsWith(")"))
            {
                // For example, "s(scott)" has length 8, and substring(2, 7) yields "scott".
                elementValueString = elementValueString.substring(2,
                                                                  elementValueString.length() - 1);
            }
        }
        
        // Only user ID and password are written back; Server, Database and Trusted_Connection
        // values from the UI are ignored here.
        if (elementName.equals(userIDPropertyName))
        {
            userIDEditBoxText = elementValueString;
        }
        else if (elementName.equals(passwordPropertyName))
        {
            passwordEditBoxText = elementValueString;
        }
        
    }
    

}
