package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.dranetor.reports.common.dblogoninfo.UIControlType;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIPropertyOptions;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.util.List;
import java.util.Locale;

/**
 *  This class represents the JDBC/JNDI Connection Information page associated to
 *  the logon box.
 */

class JDBCConnectionInfoPage
{

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String propertyName = "JDBC/JNDI Connection Information Page";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String jdbcConnectionPropertyName = "Use JDBC";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String connectionURLPropertyName = "Connection URL";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String databaseClassnamePropertyName = "Database Class Name";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String connectionNamePropertyName = "Connection Name";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String jndiConnectionPropertyName = "Use JNDI";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String jndiProviderURLPropertyName = "JNDI Provider URL";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String jndiUsernamePropertyName = "JNDI User Name";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String jndiPasswordPropertyName = "JNDI Password";

    /**
     *  This property name should be translated any time it appears as part of a user interface or end-user documentation.
     */
    public static final String initialContextPropertyName = "Initial Context";


    /**
     *  These are the localized labels used for the page's description and elements.
     */
    private static String pageLabel = "";
    private static String pageDescription = "";
    private static String jdbcConnectionLabel = "";
    private static String connectionURLLabel = "";
    private static String databaseClassnameLabel = "";
    private static String connectionNameLabel = "";
    private static String jndiConnectionLabel = "";
    private static String jndiProviderURLLabel = "";
    private static String jndiUsernameLabel = "";
    private static String jndiPasswordLabel = "";
    private static String initialContextLabel = "";
    private static boolean haveLocalizedStringsBeenLoaded = false;


    /**
     *  These are the current state variables of the elements on this dialog page.
     */
    private boolean isVisible = true;
    /**
     * Exactly one of the two selection flags is true at any time. The page starts with JDBC
     * selected, and only the two select methods change the flags, always together.
     */
    private boolean isJDBCConnectionSelected = true;
    private boolean isJNDIConnectionSelected = false;
    private String connectionURLEditBoxText = "";
    private String databaseClassnameEditBoxText = "";
    private String connectionNameEditBoxText = "";
    private String jndiProviderURLEditBoxText = "";
    private String jndiUsernameEditBoxText = "";
    private String jndiPasswordEditBoxText = "";
    private String initialContextEditBoxText = "";
    private String initialContextFactory = "";


    /**
     *  Constructs the page. It also loads the page's default values if necessary.
     */
    public JDBCConnectionInfoPage()
    {
        // Labels are shared by all pages and loaded at most once, while the edit box defaults are
        // read from the configuration again for every new page.
        loadLocalizedStringsIfNeeded();
        loadDefaultValuesForTextBoxes();
    }


    /**
     *  This function loads the labels used on this page with the localized
     *  values from its string bundle. It is all or nothing, loading them all
     *  once regardless of which ones are actually used.
     */
    private void loadLocalizedStringsIfNeeded()
    {
        // The labels are static and loaded only once for the whole class, using the default locale
        // current when the first page is constructed. Pages created after a locale change still
        // show the first set of labels.
        if (haveLocalizedStringsBeenLoaded == false)
        {
            Locale locale = Locale.getDefault();
            pageLabel = DatabaseConnectorResources.loadString(locale, "JDBCConnectionInfoPageLabel");
            pageDescription = DatabaseConnectorResources.loadString(locale, "JDBCConnectionInfoPageDescription");
            jdbcConnectionLabel = DatabaseConnectorResources.loadString(locale, "JDBCConnectionLabel");
            connectionURLLabel = DatabaseConnectorResources.loadString(locale, "JDBCConnectionURLLabel");
            databaseClassnameLabel = DatabaseConnectorResources.loadString(locale, "JDBCDatabaseClassnameLabel");
            connectionNameLabel = DatabaseConnectorResources.loadString(locale, "JDBCConnectionNameLabel");
            jndiConnectionLabel = DatabaseConnectorResources.loadString(locale, "JNDIConnectionLabel");
            jndiProviderURLLabel = DatabaseConnectorResources.loadString(locale, "JNDIProviderURLLabel");
            jndiUsernameLabel = DatabaseConnectorResources.loadString(locale, "JNDIUsernameLabel");
            jndiPasswordLabel = DatabaseConnectorResources.loadString(locale, "JNDIPasswordLabel");
            initialContextLabel = DatabaseConnectorResources.loadString(locale, "JNDIInitialContextLabel");

            haveLocalizedStringsBeenLoaded = true;
        }
    }


    /**
     *  This function loads the default values of the edit boxes on this page from the
     *  configuration. The password edit box is not loaded.
     */
    private void loadDefaultValuesForTextBoxes()
    {
        // Each missing key falls back to "". Neither the connection name nor the password has a
        // key here, so both start as "" on every new page.
        CrystalConfiguration conf = Engine.getDefault().getConfigurationManager();

        connectionURLEditBoxText = conf.getString("Javaserver-configuration.JDBC.JDBCURL", "");
        databaseClassnameEditBoxText = conf.getString("Javaserver-configuration.JDBC.JDBCClassName", "");
        jndiProviderURLEditBoxText = conf.getString("Javaserver-configuration.JDBC.JNDIURL", "");
        jndiUsernameEditBoxText = conf.getString("Javaserver-configuration.JDBC.JNDIUserName", "");
        initialContextEditBoxText = conf.getString("Javaserver-configuration.JDBC.JNDIInitContext", "");
        // This value has no element of its own in buildPageElementsProperty, so it can only come
        // from the configuration or setInitialContextFactory, never from the logon box.
        initialContextFactory = conf.getString("Javaserver-configuration.JDBC.JNDIConnectionFactory", "");
    }


    /**
     *  This function sets and gets whether or not this page will be visible in
     *  the logon box.
     */
    public void setVisibility(boolean visibility)
    {
        isVisible = visibility;
    }

    /**
     * Visibility only affects the "PropInfo_Tab" value in getUIProperty. It does not stop the page
     * elements from being built.
     */
    public boolean getVisibility()
    {
        return isVisible;
    }


    /**
     *  These functions set and get whether or not the JDBC connection will be selected.
     *  NOTE: Setting either selection will also automatically set the other as not selected.
     */
    public void selectJDBCConnection()
    {
        // Both flags are assigned here so the two radio buttons can never both report as selected.
        isJDBCConnectionSelected = true;
        isJNDIConnectionSelected = false;
    }

    public boolean isJDBCConnectionSelected()
    {
        return isJDBCConnectionSelected;
    }


    /**
     *  These functions set and get whether or not the JNDI connection will be selected.
     *  NOTE: Setting either selection will also automatically set the other as not selected.
     */
    public void selectJNDIConnection()
    {
        isJDBCConnectionSelected = false;
        isJNDIConnectionSelected = true;
    }

    public boolean isJNDIConnectionSelected()
    {
        return isJNDIConnectionSelected;
    }


    /**
     *  These functions set and get whatever is typed in/shown in the page's connection
     *  URL edit box--basically the connection URL.
     */
    public void setConnectionURL(String connectionURL)
    {
        // No null check is made. A null here reaches StringValue.fromString when the page is
        // built.
        connectionURLEditBoxText = connectionURL;
    }

    public String getConnectionURL()
    {
        return connectionURLEditBoxText;
    }


    /**
     *  These functions set and get whatever is typed in/shown in the page's database
     *  classname edit box--basically the database classname.
     */
    public void setDatabaseClassname(String databaseClassname)
    {
        databaseClassnameEditBoxText = databaseClassname;
    }

    public String getDatabaseClassname()
    {
        return databaseClassnameEditBoxText;
    }


    /**
     *  These functions set and get the page's initial context factory.
     */
    public void setInitialContextFactory(String initialContextFactory)
    {
        // The initial context factory is never shown in or read back from the logon box, unlike
        // the other text values.
        this.initialContextFactory = initialContextFactory;
    }

    public String getInitialContextFactory()
    {
        return initialContextFactory;
    }


    /**
     *  These functions set and get whatever is typed in/shown in the page's JNDI
     *  Provider URL edit box--basically the JNDI Provider URL.
     */
    public void setJNDIProviderURL(String providerURL)
    {
        jndiProviderURLEditBoxText = providerURL;
    }

    public String getJNDIProviderURL()
    {
        return jndiProviderURLEditBoxText;
    }


    /**
     *  These functions set and get whatever is typed in/shown in the page's JNDI
     *  username edit box--basically the JNDI username.
     */
    public void setJNDIUsername(String username)
    {
        jndiUsernameEditBoxText = username;
    }

    public String getJNDIUsername()
    {
        return jndiUsernameEditBoxText;
    }


    /**
     *  This function gets whatever is typed in/shown in the page's JNDI password edit box.
     */
    public String getJNDIPassword()
    {
        // The password has no setter and is not read from the configuration. It only changes when
        // updateState receives an element named jndiPasswordPropertyName.
        return jndiPasswordEditBoxText;
    }


    /**
     *  These functions set and get whatever is typed in/shown in the page's inital
     *  context edit box.
     */
    public void setInitialContext(String initialContext)
    {
        initialContextEditBoxText = initialContext;
    }

    public String getInitialContext()
    {
        return initialContextEditBoxText;
    }


    /**
     *  This function returns a UIProperty object that describes all elements of this dialog page
     *  for use in the logon box.
     */
    public UIProperty getUIProperty()
    {
        // The page's property name is the untranslated constant, while the label and description
        // shown to the user are the localized strings.
        UIProperty connectionInfoPage = UIProperty.newProperty(propertyName)
                                                  .setLabel(pageLabel)
                                                  .setDescription(pageDescription);

        // The visibility flag travels as the value of this "PropInfo_Tab" child rather than as an
        // option on the page property itself.
        UIProperty pageIdentifierProperty = UIProperty.newProperty("PropInfo_Tab")
                                                      .setValue(BooleanValue.fromBoolean(isVisible));
        connectionInfoPage.addChildProperty(pageIdentifierProperty);

        UIProperty pageElementsProperty = buildPageElementsProperty();
        connectionInfoPage.addChildProperty(pageElementsProperty);

        return connectionInfoPage;
    }


    /**
     *  This function is a helper function for getUIProperty(). It builds the page of elements themselves.
     *  It is basically a bunch of nested UIProperty objects in a hierarchical structure.
     */
    private UIProperty buildPageElementsProperty()
    {
        // The children are added in a fixed order: the JDBC radio button and its three fields,
        // then the JNDI radio button and its four fields.
        UIProperty pageElementsProperty = UIProperty.newProperty("PropInfo_TabProperties");

        pageElementsProperty.addChildProperty(buildJDBCConnectionElement());
        pageElementsProperty.addChildProperty(buildConnectionURLElement());
        pageElementsProperty.addChildProperty(buildDatabaseClassnameElement());
        pageElementsProperty.addChildProperty(buildConnectionNameElement());
        pageElementsProperty.addChildProperty(buildJNDIConnectionElement());
        pageElementsProperty.addChildProperty(buildJNDIProviderURLElement());
        pageElementsProperty.addChildProperty(buildJNDIUsernameElement());
        pageElementsProperty.addChildProperty(buildJNDIPasswordElement());
        pageElementsProperty.addChildProperty(buildInitialContextElement());

        return pageElementsProperty;
    }


    /**
     *  This function and the following build functions are all helper functions for getUIProperty().
     *  There is one function for each top-level element on this page.
     */
    private UIProperty buildJDBCConnectionElement()
    {
        UIProperty element = UIProperty.newProperty(jdbcConnectionPropertyName)
                                       .setLabel(jdbcConnectionLabel)
                                       .setValue(BooleanValue.fromBoolean(isJDBCConnectionSelected));

        UIProperty radioButtonProperty = UIProperty.newUIControlType(UIControlType.radioButton);
        element.addChildProperty(radioButtonProperty);

        // The JDBC radio button carries request handler 101, while the JNDI one uses 102, so the
        // two buttons carry different handler ids.
        UIProperty uiRequestHandler = UIProperty.newUIRequestHandler(101);
        element.addChildProperty(uiRequestHandler);

        return element;
    }


    private UIProperty buildConnectionURLElement()
    {
        UIProperty element = UIProperty.newProperty(connectionURLPropertyName)
                                       .setLabel(connectionURLLabel)
                                       .setValue(StringValue.fromString(connectionURLEditBoxText));

        // The read-only state is taken from the selection at build time, so getUIProperty must be
        // called again after a selection change for the editable fields to follow it.
        if (isJDBCConnectionSelected == false)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);
        }

        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);

        return element;
    }


    private UIProperty buildDatabaseClassnameElement()
    {
        UIProperty element = UIProperty.newProperty(databaseClassnamePropertyName)
                                       .setLabel(databaseClassnameLabel)
                                       .setValue(StringValue.fromString(databaseClassnameEditBoxText));

        if (isJDBCConnectionSelected == false)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);
        }

        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);

        return element;
    }


    private UIProperty buildConnectionNameElement()
    {
        UIProperty element = UIProperty.newProperty(connectionNamePropertyName)
                                       .setLabel(connectionNameLabel)
                                       .setValue(StringValue.fromString(connectionNameEditBoxText));

        if (isJDBCConnectionSelected == false)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);
        }

        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);

        return element;
    }


    private UIProperty buildJNDIConnectionElement()
    {
        UIProperty element = UIProperty.newProperty(jndiConnectionPropertyName)
                                       .setLabel(jndiConnectionLabel)
                                       .setValue(BooleanValue.fromBoolean(isJNDIConnectionSelected));

        UIProperty radioButtonProperty = UIProperty.newUIControlType(UIControlType.radioButton);
        element.addChildProperty(radioButtonProperty);

        UIProperty uiRequestHandler = UIProperty.newUIRequestHandler(102);
        element.addChildProperty(uiRequestHandler);

        return element;
    }


    private UIProperty buildJNDIProviderURLElement()
    {
        UIProperty element = UIProperty.newProperty(jndiProviderURLPropertyName)
                                       .setLabel(jndiProviderURLLabel)
                                       .setValue(StringValue.fromString(jndiProviderURLEditBoxText));

        if (isJNDIConnectionSelected == false)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);
        }

        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);

        return element;
    }


    private UIProperty buildJNDIUsernameElement()
    {
        UIProperty element = UIProperty.newProperty(jndiUsernamePropertyName)
                                       .setLabel(jndiUsernameLabel)
                                       .setValue(StringValue.fromString(jndiUsernameEditBoxText));

        if (isJNDIConnectionSelected == false)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);
        }

        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);

        return element;
    }


    private UIProperty buildJNDIPasswordElement()
    {
        UIProperty element = UIProperty.newProperty(jndiPasswordPropertyName)
                                       .setLabel(jndiPasswordLabel)
                                       .setValue(StringValue.fromString(jndiPasswordEditBoxText))
                                       .setOptions(UIPropertyOptions.password);

        // This also applies when the password option has already been set above. In that case
        // setOptions is called a second time on the same element.
        if (isJNDIConnectionSelected == false)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);
        }

        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);

        return element;
    }


    private UIProperty buildInitialContextElement()
    {
        UIProperty element = UIProperty.newProperty(initialContextPropertyName)
                                       .setLabel(initialContextLabel)
                                       .setValue(StringValue.fromString(initialContextEditBoxText));

        if (isJNDIConnectionSelected == false)
        {
            element.setOptions(UIPropertyOptions.readOnlyValue);
        }

        UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);
        element.addChildProperty(editBox);

        return element;
    }


    /**
     *  This function is for updating this page's internal values based on any changes done to it by the user in
     *  the logon box. It goes through each UIProperty in the given list and grabs its current value based on
     *  what was typed in.
     */
    public void updateState(List<UIProperty> pageElements)
    {
        // The list must not be null. If a name appears more than once, the last element with that
        // name wins.
        for (UIProperty pageElement : pageElements)
        {
            updatePageElementValue(pageElement);
        }
    }


    /**
     *  This function is a helper function for updateState(). It matches the element's name
     *  and stores the element's value in the field for that element.
     */
    private void updatePageElementValue(UIProperty pageElement)
    {
        String elementName = pageElement.getName();
        CrystalValue elementValue = pageElement.getValue();
        // A missing value, or one whose toString() is null, is stored as "" and so clears the
        // matching field rather than leaving it unchanged.
        String elementValueString = "";

        if (elementValue != null && elementValue.toString() != null)
        {
            elementValueString = elementValue.toString();

            // This gets rid of the strange "s(" and ")" output that can show up in the value string from time to time.
            if (elementValueString.startsWith("s(") && elementValueString.endsWith(")"))
            {
                // Drops the two-character prefix and the closing parenthesis, so "s(jdbc:abc)"
                // (length 11) becomes substring(2, 10) = "jdbc:abc", and "s()" becomes "".
                elementValueString = elementValueString.substring(2, elementValueString.length() - 1);
            }
        }

        // Matching uses the untranslated property names, so the names given to
        // UIProperty.newProperty in the build functions must stay equal to these constants. The
        // elementName must not be null, because equals is called on it. The two radio button
        // elements and any unknown names fall through and are ignored, so updateState never
        // changes which connection type is selected.
        if (elementName.equals(connectionURLPropertyName))
        {
            connectionURLEditBoxText = elementValueString;
        }
        else
        if (elementName.equals(databaseClassnamePropertyName))
        {
            databaseClassnameEditBoxText = elementValueString;
        }
        else
        if (elementName.equals(connectionNamePropertyName))
        {
            connectionNameEditBoxText = elementValueString;
        }
        else
        if (elementName.equals(jndiProviderURLPropertyName))
        {
            jndiProviderURLEditBoxText = elementValueString;
        }
        else
        if (elementName.equals(jndiUsernamePropertyName))
        {
            jndiUsernameEditBoxText = elementValueString;
        }
        else
        if (elementName.equals(jndiPasswordPropertyName))
        {
            jndiPasswordEditBoxText = elementValueString;
        }
        else
        if (elementName.equals(initialContextPropertyName))
        {
            initialContextEditBoxText = elementValueString;
        }
    }

}
