/*
 * Turns previously saved logon parameters into a JDBC/JNDI logon dialog description, a list of
 * UIProperty values, and later applies the user's edits back to the same page objects.
 * fetchLogonUI first runs fillInFieldsAndSetActivePage, which looks up ParameterInfo entries by
 * exact name, chooses JNDI or JDBC mode, copies the values it finds into the three page objects
 * and decides which tab opens first. Only after that are the pages asked for their UI properties,
 * so the output reflects the filled values. The page objects and initialActivePage are instance
 * state shared by the fetch and update calls.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.connection.LogonProperty;
import com.torvevia.reports.jdbinterface.logonui.UIPropertyUtilities;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one instance of each page for the object's lifetime, so values written during a fetch and
 * state applied by the update methods accumulate in the same page objects.
 */
class JDBCLogonDialog
{
    /**
     * Sent to the UI as the value of the PropInfo_DialogCaption property, which is always the
     * first entry of the list fetchLogonUI returns.
     */
    private String dialogCaption = "JDBC (JNDI)";
    private JDBCConnectionInfoPage connectionInfoPage =
        new JDBCConnectionInfoPage();
    private JDBCLogonInfoPage jdbcLogonInfoPage = new JDBCLogonInfoPage();
    private JNDIDataSourcesPage jndiDataSourcesPage = new JNDIDataSourcesPage();

    /**
     * Tab indices stored in initialActivePage; index 0 is the default tab, so no active-page
     * property is emitted for it.
     */
    private static final int connectionInfoPageNumber = 0;
    private static final int jdbcLogonInfoPageNumber = 1;

    /**
     * Holds the outcome of the most recent fill; fillInFieldsAndSetActivePage resets it first, so
     * a previous fetch never carries over.
     */
    private int initialActivePage = connectionInfoPageNumber;

    public JDBCConnectionInfoPage GetConnectionInfoPage()
    {
        return connectionInfoPage;
    }

    public JDBCLogonInfoPage getJDBCLogonInfoPage()
    {
        return jdbcLogonInfoPage;
    }

    public JNDIDataSourcesPage getJNDIDataSourcesPage()
    {
        return jndiDataSourcesPage;
    }

    /**
     * Output order is caption, connection page, logon page, data sources page, then optionally the
     * active-page entry. With a null list, every page keeps its current state, JDBC mode is not
     * selected, and the result has exactly four entries.
     */
    public List<UIProperty> fetchLogonUI(List<ParameterInfo> existingLogonProperties)
    {
        List<UIProperty> logonUI = new ArrayList<UIProperty>();
        UIProperty dialogCaptionProperty = UIProperty
            .newProperty("PropInfo_DialogCaption").setValue(
                StringValue.fromString(dialogCaption));
        logonUI.add(dialogCaptionProperty);

        // Must run before the getUIProperty calls below, otherwise the pages would report their
        // state without the existing logon values.
        fillInFieldsAndSetActivePage(existingLogonProperties);

        logonUI.add(connectionInfoPage.getUIProperty());
        logonUI.add(jdbcLogonInfoPage.getUIProperty());
        logonUI.add(jndiDataSourcesPage.getUIProperty());

        // True only in JDBC mode with both Connection URL and Database Class Name present, where
        // it opens the logon tab (index 1); in JNDI mode the value stays 0 and nothing is added.
        if (initialActivePage != 0)
            logonUI.add(buildActivePageProperty());

        return logonUI;
    }

    private void fillInFieldsAndSetActivePage(List<ParameterInfo> logonProperties)
    {
        // Reset before the null check, so a null list also yields the connection-info tab.
        initialActivePage = connectionInfoPageNumber;
        if (logonProperties == null)
            return;

        boolean valueOfUseJDBC = false;
        boolean valueOfUseJDBCDSN = false;
        boolean valueOfUseJNDI = false;

        // Precedence: a true Use JDBC skips the other two lookups, and Use JNDI is read only when
        // neither JDBC flag is true. For example, Use JDBC true together with Use JNDI true gives
        // JDBC mode, because Use JNDI is never read. Absent or non-boolean flags count as false.
        ParameterInfo useJDBC = findLogonProperty(logonProperties, "Use JDBC");
        if (useJDBC != null)
            valueOfUseJDBC = getBooleanFromLogonProperty(useJDBC, false);

        if (!valueOfUseJDBC)
        {
            ParameterInfo useJDBCDSN =
                findLogonProperty(logonProperties, "Use JDBC DSN");
            if (useJDBCDSN != null)
                valueOfUseJDBCDSN = getBooleanFromLogonProperty(useJDBCDSN, false);
        }

        if (!valueOfUseJDBC && !valueOfUseJDBCDSN)
        {
            ParameterInfo useJNDI = findLogonProperty(logonProperties, "Use JNDI");
            if (useJNDI != null)
                valueOfUseJNDI = getBooleanFromLogonProperty(useJNDI, false);
        }

        // JNDI mode hides the JDBC logon tab and shows the data sources tab. All JNDI values
        // except the data source name go to the connection-info page, and initialActivePage stays
        // at the connection-info tab.
        if (valueOfUseJNDI)
        {
            connectionInfoPage.selectJNDIConnection();
            jdbcLogonInfoPage.setVisibility(false);
            jndiDataSourcesPage.SetVisibility(true);

            loadAndSetInitialContextFactory(logonProperties);
            fillInJNDIProviderURL(logonProperties);
            fillInJNDIUsername(logonProperties);
            fillInInitialContext(logonProperties);
            loadAndSetSelectedDataSource(logonProperties);
        }
        else
        {
            // Every case other than a true Use JNDI lands here, including a true Use JDBC DSN and
            // the case where no flag is present.
            connectionInfoPage.selectJDBCConnection();
            jdbcLogonInfoPage.setVisibility(true);
            jndiDataSourcesPage.SetVisibility(false);

            // Filled means the property is present, not that its value is a non-empty string. A
            // Connection URL whose value is not a StringValue still counts, and the page receives
            // an empty string.
            boolean connectionURLFilled = fillInConnectionURL(logonProperties);
            boolean databaseClassnameFilled =
                fillInDatabaseClassname(logonProperties);
            fillInUserID(logonProperties);
            fillInDatabase(logonProperties);
            fillInTrustedConnection(logonProperties);

            // open on the logon page only when the connection info is complete
            if (connectionURLFilled && databaseClassnameFilled)
                initialActivePage = jdbcLogonInfoPageNumber;
            else
                initialActivePage = connectionInfoPageNumber;
        }

    }

    /**
     * Returns the first entry whose m_Name equals the name exactly, with case mattering, and skips
     * null entries. A null list or no match returns null, while a null name throws
     * IllegalArgumentException.
     */
    private ParameterInfo findLogonProperty(List<ParameterInfo> logonProperties,
        String name)
    {
        if (name == null)
            throw new IllegalArgumentException();

        ParameterInfo propertyFound = null;
        if (logonProperties != null)
        {
            for (ParameterInfo logonProperty : logonProperties)
            {
                if (logonProperty == null)
                    continue;
                if (name.equals(logonProperty.m_Name))
                {
                    propertyFound = logonProperty;
                    break;
                }
            }
        }
        return propertyFound;
    }

    private boolean fillInConnectionURL(List<ParameterInfo> logonProperties)
    {
        boolean isFilled = false;
        ParameterInfo connectionURL =
            findLogonProperty(logonProperties, "Connection URL");
        if (connectionURL != null)
        {
            String connectionURLString =
                getStringFromLogonProperty(connectionURL, "");
            connectionInfoPage.setConnectionURL(connectionURLString);
            isFilled = true;
        }
        return isFilled;
    }

    private boolean fillInDatabaseClassname(List<ParameterInfo> logonProperties)
    {
        boolean isFilled = false;
        ParameterInfo databaseClassname =
            findLogonProperty(logonProperties, "Database Class Name");
        if (databaseClassname != null)
        {
            String databaseClassnameString =
                getStringFromLogonProperty(databaseClassname, "");
            connectionInfoPage.setDatabaseClassname(databaseClassnameString);
            isFilled = true;
        }
        return isFilled;
    }

    /**
     * Like the fill methods, this reports presence of the property and passes an empty string to
     * the page when the value is not a StringValue.
     */
    private boolean loadAndSetInitialContextFactory(
        List<ParameterInfo> logonProperties)
    {
        boolean isSet = false;
        ParameterInfo initialContextFactory =
            findLogonProperty(logonProperties, "Initial Context Factory");
        if (initialContextFactory != null)
        {
            String initialContextFactoryString =
                getStringFromLogonProperty(initialContextFactory, "");
            connectionInfoPage
                .setInitialContextFactory(initialContextFactoryString);
            isSet = true;
        }
        return isSet;
    }

    private boolean fillInJNDIProviderURL(List<ParameterInfo> logonProperties)
    {
        boolean isFilled = false;
        ParameterInfo providerURL =
            findLogonProperty(logonProperties, "JNDI Provider URL");
        if (providerURL != null)
        {
            String providerURLString =
                getStringFromLogonProperty(providerURL, "");
            connectionInfoPage.setJNDIProviderURL(providerURLString);
            isFilled = true;
        }
        return isFilled;
    }

    private boolean fillInJNDIUsername(List<ParameterInfo> logonProperties)
    {
        boolean isFilled = false;
        ParameterInfo username =
            findLogonProperty(logonProperties, "JNDI User Name");
        if (username != null)
        {
            String usernameString = getStringFromLogonProperty(username, "");
            connectionInfoPage.setJNDIUsername(usernameString);
            isFilled = true;
        }
        return isFilled;
    }

    private boolean fillInInitialContext(List<ParameterInfo> logonProperties)
    {
        boolean isFilled = false;
        ParameterInfo initialContext =
            findLogonProperty(logonProperties, "Initial Context");
        if (initialContext != null)
        {
            String initialContextString =
                getStringFromLogonProperty(initialContext, "");
            connectionInfoPage.setInitialContext(initialContextString);
            isFilled = true;
        }
        return isFilled;
    }

    /**
     * The data source name goes to the JNDI data sources page rather than the connection-info
     * page, unlike the other JNDI values.
     */
    private boolean loadAndSetSelectedDataSource(List<ParameterInfo> logonProperties)
    {
        boolean isSet = false;
        ParameterInfo selectedDataSource =
            findLogonProperty(logonProperties, "JNDI Data Source Name");
        if (selectedDataSource != null)
        {
            String selectedDataSourceString =
                getStringFromLogonProperty(selectedDataSource, "");
            jndiDataSourcesPage.SetSelectedDataSource(selectedDataSourceString);
            isSet = true;
        }
        return isSet;
    }

    private boolean fillInUserID(List<ParameterInfo> logonProperties)
    {
        boolean isFilled = false;
        // Tries each alias in array order and stops at the first one present in the list, so an
        // earlier alias wins over a later one that is also present. An empty alias array leaves
        // userID null, and nothing is set.
        String[] userIDPseudonyms = LogonProperty.UserIdPseudonyms;
        ParameterInfo userID = null;
        int i = 0;
        while ((i < userIDPseudonyms.length) && (userID == null))
        {
            userID =
                findLogonProperty(logonProperties, userIDPseudonyms[i]);
            ++i;
        }

        if (userID != null)
        {
            String userIDString = getStringFromLogonProperty(userID, "");
            jdbcLogonInfoPage.setUserID(userIDString);
            isFilled = true;
        }
        return isFilled;
    }

    private boolean fillInDatabase(List<ParameterInfo> logonProperties)
    {
        boolean isFilled = false;
        // Uses the same first-alias-wins search as fillInUserID, applied to the database-name
        // aliases.
        String[] databasePseudonyms = LogonProperty.DatabaseNamePseudonyms;
        ParameterInfo database = null;
        int i = 0;
        while ((i < databasePseudonyms.length) && (database == null))
        {
            database =
                findLogonProperty(logonProperties, databasePseudonyms[i]);
            ++i;
        }

        if (database != null)
        {
            String databaseString = getStringFromLogonProperty(database, "");
            jdbcLogonInfoPage.setChosenDatabase(databaseString);
            isFilled = true;
        }
        return isFilled;
    }

    private boolean fillInTrustedConnection(List<ParameterInfo> logonProperties)
    {
        boolean isFilled = false;
        // Present but non-boolean values fall back to false, so the box is explicitly unchecked
        // rather than left unchanged.
        ParameterInfo trustedConnection =
            findLogonProperty(logonProperties, "Trusted_Connection");
        if (trustedConnection != null)
        {
            boolean trustedConnectionBoolean =
                getBooleanFromLogonProperty(trustedConnection, false);
            if (trustedConnectionBoolean)
                jdbcLogonInfoPage.checkTrustedConnection();
            else
                jdbcLogonInfoPage.uncheckTrustedConection();
            isFilled = true;
        }
        return isFilled;
    }

    /**
     * Yields defaultValue whenever currentValue is not a BooleanValue, including when it is null,
     * since instanceof is false for null. Only a missing ParameterInfo itself throws.
     */
    private boolean getBooleanFromLogonProperty(ParameterInfo logonProperty,
        boolean defaultValue)
    {
        if (logonProperty == null)
            throw new IllegalArgumentException();

        boolean value = defaultValue;
        CrystalValue crystalValue = logonProperty.currentValue;
        if (crystalValue instanceof BooleanValue)
        {
            BooleanValue booleanValue = (BooleanValue) crystalValue;
            value = booleanValue.getBoolean();
        }
        return value;
    }

    /**
     * Mirrors getBooleanFromLogonProperty for StringValue. Every caller passes an empty string as
     * the default, so a non-string value becomes an empty string.
     */
    private String getStringFromLogonProperty(ParameterInfo logonProperty,
        String defaultString)
    {
        if (logonProperty == null)
            throw new IllegalArgumentException();

        String value = defaultString;
        CrystalValue crystalValue = logonProperty.currentValue;
        if (crystalValue instanceof StringValue)
        {
            StringValue stringValue = (StringValue) crystalValue;
            value = stringValue.getString();
        }
        return value;
    }

    /**
     * Wraps the tab index chosen by the last fill; fetchLogonUI calls it only when that index is
     * not 0.
     */
    private UIProperty buildActivePageProperty()
    {
        return UIProperty.newInitialActivePage(initialActivePage);
    }

    /**
     * Finds the connection-info page in the edited UI state by its display name, then hands the
     * children of its PropInfo_TabProperties child to the page object. The state is expected to
     * have the shape produced by the page's getUIProperty.
     */
    public void updateConnectionInfoPage(List<UIProperty> updatedState)
    {
        UIProperty page =
            UIPropertyUtilities.findProperty(updatedState,
                "JDBC/JNDI Connection Information Page", false);
        UIProperty pageProperties =
            page.findChildProperty("PropInfo_TabProperties");
        List<UIProperty> pageElements = pageProperties.getChildProperties();
        connectionInfoPage.updateState(pageElements);
    }

    /**
     * Applies the edited state to the JDBC logon tab the same way, looking the page up by the name
     * JDBC Logon Information Page.
     */
    public void updateJDBCLogonInfoPage(List<UIProperty> updatedState)
    {
        UIProperty page =
            UIPropertyUtilities.findProperty(updatedState,
                "JDBC Logon Information Page", false);
        UIProperty pageProperties =
            page.findChildProperty("PropInfo_TabProperties");
        List<UIProperty> pageElements = pageProperties.getChildProperties();
        jdbcLogonInfoPage.updateState(pageElements);
    }

}
