package com.dranetor.reports.queryengine.driverImpl.javabean.logonui;

import com.dranetor.reports.common.dblogoninfo.UIControlType;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.util.Locale;

/**
 * The JavaBeanConnectionInfoPage class contains all of the data fields and methods required to display the connection
 * data for JavaBeans. This class manages the creation and maintenance of the data fields, as well as the data produced
 * from them.
 *
 */
public class JavaBeanConnectionInfoPage
{


    /**
     * Name of the top-level page property; the dialog lists this page under that name.
     */
    public static final String propertyName = "JavaBean Connection Information Page";



    /**
     * The javabeanClassName property contains the java bean classes to show in a dropdown.
     */
    public static final String javabeanClassName = "Java Bean Classes";

    /**
     * Shared by all instances and filled once per process by loadLocalizedStringsIfNeeded, so they
     * stay empty until the first instance is constructed.
     */
    private static String pageLabel = "";
    private static String pageDescription = "";
    private boolean isVisible = true;
    private static boolean haveLocalizedStringsBeenLoaded = false;
    private static String  javabeanClassNameLabel = "";
	/**
	 * Never assigned after this, so the dropdown always starts with an empty value until the list
	 * is filled on request.
	 */
	private String javabeanClassNameDropdownCombo = "";
	

    /**
     * Creates a new JavaBeanConnectionInfoPage class.
     *
     */
    public JavaBeanConnectionInfoPage()
    {
        // Labels must be loaded before getUIProperty reads them.
        loadLocalizedStringsIfNeeded();
        loadDefaultValuesForTextBoxes();
    }

    /**
     *
     * This page has no edit boxes that need default display values.
     *
     */
    private void loadDefaultValuesForTextBoxes()
    {
    }


    /**
     * This method loads the localized text for this class.
     *
     */
    private void loadLocalizedStringsIfNeeded()
    {
        // Strings are resolved only once, with the default locale at first construction. Changing
        // the default locale later does not change the labels.
        if(!haveLocalizedStringsBeenLoaded)
        {
            Locale locale = Locale.getDefault();
            pageLabel =  DatabaseConnectorResources.loadString(locale, "JavaBeanConnectionInfoPageLabel");
            pageDescription = DatabaseConnectorResources.loadString(locale, "JDBCConnectionInfoPageDescription");
            javabeanClassNameLabel  = DatabaseConnectorResources.loadString(locale, "javabeanClassNameLabel");
            haveLocalizedStringsBeenLoaded = true;
        }
    }


    /**
     * Retrieves the UIProperty for this dialog.
     *
     * @return The constructed UIProperty.
     */
    public UIProperty getUIProperty()
    {
        // Builds a new tree on each call, so callers may change the result without affecting later
        // calls.
        UIProperty connectionInfoPage = UIProperty.newProperty(propertyName)
                                    .setLabel(pageLabel)
                                    .setDescription(pageDescription);

        // add all the parent-level tag properties
        UIProperty pageIdentifierProperty = UIProperty.newProperty("PropInfo_Tab").setValue(BooleanValue.fromBoolean(isVisible));
        // Child order is the tab marker first, then the page elements.
        connectionInfoPage.addChildProperty(pageIdentifierProperty);
        UIProperty pageElementsProperty = buildPageElementsProperty();
        connectionInfoPage.addChildProperty(pageElementsProperty);

        return connectionInfoPage;
    }



    /**
     *
     * Builds up all of the elements that make up the page elements tag of the JavaBean Connection Info tab UIProperty.
     *
     * @return The constructed page elements property.
     */
    private UIProperty buildPageElementsProperty()
    {
        UIProperty pageElementsProperty = UIProperty.newProperty("PropInfo_TabProperties");
        pageElementsProperty.addChildProperty(buildJavabeanClassName());
        
	return pageElementsProperty;
    }

    private UIProperty buildJavabeanClassName()
    {
        // The element value is the current dropdown text, which is empty here.
        UIProperty element = UIProperty.newProperty(javabeanClassName)
                                        .setLabel(javabeanClassNameLabel)
                                        .setValue(StringValue.fromString(javabeanClassNameDropdownCombo));
        UIProperty dropdownCombo = UIProperty.newUIControlType(UIControlType.dropdownCombo);
        element.addChildProperty(dropdownCombo);
        // This ID is what routes dropdown events for this element to
        // JavaBeanUIRequestHandler.HandleClassesDropdown. It must match the case handled there.
        UIProperty uiRequestHandler = UIProperty.newUIRequestHandler(JavaBeanUIRequestHandler.classesDropdownComboID);
        element.addChildProperty(uiRequestHandler);
        return element;
    }

}
