/*
 * Models the JNDI data-source selection page: visibility, a list of data-source names and a
 * selected name, rendered as UIProperty trees. getUIProperty builds the page shell tagged with the
 * JNDI page handler ID, so activating the page routes back to JDBCUIRequestHandler, which fills
 * the list and asks GetElements for the contents. Labels are loaded once for the class using the
 * default locale and shared by every instance.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class JNDIDataSourcesPage {

    public static final String propertyName = "JNDI Data Source Selection Page";

    public static final String dataSourcesPropertyName = "JNDI Data Source Name";

    /**
     * Static and shared by all instances; these stay empty until the first instance is
     * constructed.
     */
    private static String pageLabel = "";
    private static String pageDescription = "";
    private static String dataSourcesLabel = "";
    private static boolean haveLocalizedStringsBeenLoaded = false;

    private boolean isVisible;
    private List<String> dataSourceList;
    private String selectedDataSource;

    public JNDIDataSourcesPage() {
        isVisible = true;
        dataSourceList = new ArrayList<String>();
        selectedDataSource = null;

        LoadLocalizedStringsIfNeeded();
    }


    /**
     * The flag is set after the first load, so a later change of the default locale does not
     * reload the labels.
     */
    private void LoadLocalizedStringsIfNeeded() {
        if (!haveLocalizedStringsBeenLoaded) {
            // get the default locale
            Locale locale = Locale.getDefault();

            // load the localized strings
            pageLabel = DatabaseConnectorResources.loadString(locale, "JNDIDataSourceSelectionPageLabel");
            pageDescription = DatabaseConnectorResources.loadString(locale, "JNDIDataSourceSelectionPageDescription");
            dataSourcesLabel = DatabaseConnectorResources.loadString(locale, "JNDIDataSourcesLabel");

            haveLocalizedStringsBeenLoaded = true;
        }
    }


    public void SetVisibility(boolean visible) {
        isVisible = visible;
    }

    public boolean GetVisibility() {
        return isVisible;
    }


    /**
     * Rejects null; duplicate names are accepted.
     */
    public void AddDataSource(String dataSourceName) {
        if (dataSourceName == null)  throw new IllegalArgumentException();
        dataSourceList.add(dataSourceName);
    }


    /**
     * A null list is a no-op. A null entry throws after the earlier entries are already added, so
     * ["a", null] leaves "a" in the list.
     */
    public void AddDataSources(List<String> dataSources) {
        if (dataSources == null)  return;

        for (String dataSource : dataSources) {
            if (dataSource == null)  throw new IllegalArgumentException();
            dataSourceList.add(dataSource);
        }
    }


    public void ClearDataSources() {
        dataSourceList.clear();
    }


    /**
     * An empty name is accepted here, but GetElements then sets no value.
     */
    public void SetSelectedDataSource(String selectedDataSourceName) {
        if (selectedDataSourceName == null)  throw new IllegalArgumentException();

        selectedDataSource = selectedDataSourceName;
    }


    /**
     * The "PropInfo_TabProperties" child is left empty; the list box comes separately from
     * GetElements when the page is activated.
     */
    public UIProperty getUIProperty() {
        UIProperty page = UIProperty.newProperty( propertyName ).setLabel( pageLabel ).setDescription( pageDescription );

        UIProperty pageIdentifier = UIProperty.newProperty( "PropInfo_Tab" ).setValue( BooleanValue.fromBoolean(isVisible) );
        page.addChildProperty( pageIdentifier );

        UIProperty pageUIRequestHandler = UIProperty.newUIRequestHandler( JDBCUIRequestHandler.jndiDataSourcesPageID );
        page.addChildProperty( pageUIRequestHandler );

        UIProperty pageElementsProperty = UIProperty.newProperty( "PropInfo_TabProperties" );

        page.addChildProperty(pageElementsProperty);


        return page;
    }


    /**
     * Returns one list box holding every name, with a value set only when the selection is
     * non-empty and found in the list. Example: list ["jdbc/A", "jdbc/B"] with "jdbc/B" selected
     * sets that value; with "jdbc/C" selected, no value is set.
     */
    public List<UIProperty> GetElements() {
        List<UIProperty> elements = new ArrayList<UIProperty>();

        UIProperty listBox = UIProperty.newProperty( dataSourcesPropertyName).setLabel( dataSourcesLabel );

        UIProperty listItems = UIProperty.newListItems(dataSourceList);
        listBox.addChildProperty(listItems);

        if (selectedDataSource != null && selectedDataSource.length() > 0) {
            for (String dataSource : dataSourceList) {
                if (dataSource.equals(selectedDataSource)) {
                    listBox.setValue( StringValue.fromString( selectedDataSource ) );
                }
            }
        }

        elements.add(listBox);
        return elements;
    }


}
