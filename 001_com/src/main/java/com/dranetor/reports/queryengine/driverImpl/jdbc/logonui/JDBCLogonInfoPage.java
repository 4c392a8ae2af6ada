package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import com.dranetor.reports.common.dblogoninfo.UIControlType;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIPropertyOptions;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Represents the information displayed in the JDBC logon information
 * page of the JDBC logon UI.<P>
 *  
 * JDBCLogonInfoPage is a mutable object which can be used to set
 * the information on the page. getUIProperty generates the UIProperty
 * for the page itself and getElements generates the UIProperty objects
 * of the page's elements for the current logon style.
 */
class JDBCLogonInfoPage
{
	/**The property name in the corresponding UIProperty hierarchy.*/
	public static final String propertyName = "JDBC Logon Information Page"; //$NON-NLS-1$
	
	//The following are the possible property names in the corresponding UIProperty 
	//hierarchy that particular element of the Logon Info Page.
	public static final String serverPropertyName= "Server"; //$NON-NLS-1$
	public static final String userIDPropertyName = "User ID"; //$NON-NLS-1$
	public static final String passwordPropertyName = "Password"; //$NON-NLS-1$
	public static final String databasePropertyName = "Database"; //$NON-NLS-1$
	public static final String trustedConnectionPropertyName = "Trusted_Connection"; //$NON-NLS-1$
	
	//localized labels, loaded once using the default locale.
	private static String pageLabel = ""; //$NON-NLS-1$
	private static String pageDescription=""; //$NON-NLS-1$
	private static String msSQLServerServerLabel = ""; //$NON-NLS-1$
	private static String msSQLServerUserIDLabel= ""; //$NON-NLS-1$
	private static String msSQLServerPasswordLabel= ""; //$NON-NLS-1$
	private static String msSQLServerDatabaseLabel= ""; //$NON-NLS-1$
	private static String msSQLServerTrustedConnectionLabel=""; //$NON-NLS-1$
	private static String oracleServiceLabel = ""; //$NON-NLS-1$
	private static String oracleUserIDLabel= ""; //$NON-NLS-1$
	private static String oraclePasswordLabel= ""; //$NON-NLS-1$
	private static String oracleOSAuthenticationLabel=""; //$NON-NLS-1$
	private static String db2UserIDLabel= ""; //$NON-NLS-1$
 	private static String db2PasswordLabel= ""; //$NON-NLS-1$
	private static String db2DatabaseLabel= ""; //$NON-NLS-1$
    private static String mySQLServerLabel = ""; //$NON-NLS-1$
    private static String mySQLUserIDLabel= ""; //$NON-NLS-1$
    private static String mySQLPasswordLabel = ""; //$NON-NLS-1$
    
	/**Flags whether the labels have been loaded.*/
	private static boolean labelsLoaded = false;
	
	
	
	/**Stores whether the JDBC logon information page is visible.*/
	private boolean visible = true;
	//Store the values to be loaded into the corresponding UIProperty hierarchy
	private JDBCLogonStyle logonStyle = JDBCLogonStyle.mySQL;
	/**
	 * Defaults are empty strings so that every element can wrap a non-null value before any setter
	 * runs.
	 */
	private String serverName = ""; //$NON-NLS-1$
	private String userID = ""; //$NON-NLS-1$
	private String password = ""; //$NON-NLS-1$
	/**
	 * The list persists across getElements calls and grows with each addDatabaseItem call.
	 */
	private List<String> databaseItems = new ArrayList<>();
	private String chosenDatabase = ""; //$NON-NLS-1$
	/**
	 * This starts unchecked, so the MS SQL Server and Oracle credentials start out writable.
	 */
	private boolean trustedConnection = false;
    
	/**
	 * Creates a new JDBCLogonInfoPage.
	 *
	 */
	public JDBCLogonInfoPage() {
		//load the localized strings if necessary.
		this.loadLabels();
		//load the user ID if present.
		this.loadUserID();
	}
	
	
	/**Loads the localized labels if necessary.*/
	private void loadLabels() {
		// The labels are static and loaded only once per JVM, with the default locale at the first
		// construction. A later change to the default locale does not reload them.
		if ( !labelsLoaded) {
			//load all the strings.
			Locale locale = Locale.getDefault();
			pageLabel = DatabaseConnectorResources.loadString(locale, "JDBCLogonInfoPageLabel"); //$NON-NLS-1$
			pageDescription = DatabaseConnectorResources.loadString(locale, "JDBCLogonInfoPageDescription"); //$NON-NLS-1$
			msSQLServerServerLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerServerLabel"); //$NON-NLS-1$
			msSQLServerUserIDLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerUserIDLabel"); //$NON-NLS-1$
			msSQLServerPasswordLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerPasswordLabel"); //$NON-NLS-1$
			msSQLServerDatabaseLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerDatabaseLabel"); //$NON-NLS-1$
			msSQLServerTrustedConnectionLabel = DatabaseConnectorResources.loadString(locale, "JDBCMSSQLServerTrustedConnectionLabel"); //$NON-NLS-1$
			oracleServiceLabel = DatabaseConnectorResources.loadString(locale, "JDBCOracleServiceLabel"); //$NON-NLS-1$
			oracleUserIDLabel = DatabaseConnectorResources.loadString(locale, "JDBCOracleUserIDLabel"); //$NON-NLS-1$
			oraclePasswordLabel = DatabaseConnectorResources.loadString(locale, "JDBCOraclePasswordLabel"); //$NON-NLS-1$
			oracleOSAuthenticationLabel =DatabaseConnectorResources.loadString(locale, "JDBCOracleOSAuthenticationLabel"); //$NON-NLS-1$
			db2UserIDLabel = DatabaseConnectorResources.loadString(locale, "JDBCDB2UserIDLabel"); //$NON-NLS-1$
			db2PasswordLabel =DatabaseConnectorResources.loadString(locale, "JDBCDB2PasswordLabel"); //$NON-NLS-1$
			db2DatabaseLabel =DatabaseConnectorResources.loadString(locale, "JDBCDB2DatabaseLabel"); //$NON-NLS-1$
            mySQLServerLabel = DatabaseConnectorResources.loadString(locale, "JDBCMySQLServerLabel"); //$NON-NLS-1$
            mySQLUserIDLabel =DatabaseConnectorResources.loadString(locale, "JDBCMySQLUserIDLabel"); //$NON-NLS-1$
            mySQLPasswordLabel =DatabaseConnectorResources.loadString(locale, "JDBCMySQLPasswordLabel"); //$NON-NLS-1$
			//set the labelsLoaded flag so we don't load them again.
			labelsLoaded = true;
		}
	}
	
	
	/**
	 * Loads the user ID from the configuration.
	 */	
	private void loadUserID(){
		// The configuration manager is cast to CrystalConfiguration, so any other implementation
		// throws ClassCastException here. A missing JDBC.JDBCUserName key yields an empty user ID.
		CrystalConfiguration config = (CrystalConfiguration)Engine.getDefault().getConfigurationManager();
		// This runs in the constructor, so it replaces the field's initial value. A later
		// setUserID call still overrides it.
		userID = config.getString("JDBC.JDBCUserName", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Sets whether the information page is visible.
	 * @param visible true to show the page.
	 */
	public void setVisibility( boolean visible ) {
		// This only affects the PropInfo_Tab value produced by getUIProperty. getElements ignores
		// it.
		this.visible = visible;
	}
	
	/**
	 * @return true if the JDBC logon information page is visible, false otherwise.
	 */
	public boolean getVisibility() {
		return this.visible;
	}

	/**
	 * Sets the style of the JDBC logon UI.
	 * @param logonStyle the logon style to set.
	 */
	public void setLogonStyle(JDBCLogonStyle logonStyle) {
		// A change takes effect on the next getElements call. Lists already returned are not
		// updated.
		this.logonStyle = logonStyle;
	}
	
	/**
	 * @return the style of the JDBC logon UI.
	 */
	public JDBCLogonStyle getLogonStyle() {
		return this.logonStyle;
	}
	
	/**
	 * Sets the information to be displayed in the server edit box.
	 * @param text the text to set as the server edit box's text.
	 */
	public void setServerEditBoxText(String text) {
		// Unlike setChosenDatabase, a null is stored as is and later passed to
		// StringValue.fromString.
		this.serverName = text;
	}
	
	/**
	 * Sets the UserID of the JDBC logon UI.
	 * @param text the text for the userID edit box.
	 */
	public void setUserID(String text) {
		// This overrides the user ID read from configuration in the constructor.
		this.userID = text;
	}
	
	/** 
	 * Returns the user ID.
	 */
	public String getUserID() {
		// This returns the configured user ID until setUserID replaces it.
		return this.userID;
	}

	/**
	 * @return the password.
	 */
	public String getPassword() {
		 // The password starts as an empty string and is what createPasswordProperty wraps.
		 return this.password;
	}

	/**
	 * Add database items to be displayed in the databases drop down of the JDBC logon UI.
     *
	 * @param databaseItem the database item to add to the logon UI.
	 */
	public void addDatabaseItem(String databaseItem) {
        // A null item is rejected here so that createDatabaseProperty never wraps a null string.
        if (databaseItem == null) {
            //databaseItem cannot be null
            throw new IllegalArgumentException();
        }
		// Items keep insertion order and duplicates are kept. Only clearDatabaseItems removes
		// them.
		this.databaseItems.add(databaseItem);
	}
	
    /**
     * Removes all database items from the databases drop down.
     */
    public void clearDatabaseItems()
    {
        // This only empties the dropdown list. The chosen database text is left unchanged.
        this.databaseItems.clear();
    }
    
	/**
	 * Sets the text in the Database combo box.
	 * @param database the database to set.
	 */
	public void setChosenDatabase(String database) {
        //a null database is stored as an empty string
        if ( database == null )
        {
            // Mapping null to an empty string keeps chosenDatabase non-null for
            // createDatabaseProperty.
            database = ""; //$NON-NLS-1$
        }
		this.chosenDatabase = database;
	}
	
	
	/** Checks the trusted connection checkbox. */
	public void checkTrustedConnection() {
		// In the MS SQL Server and Oracle layouts this makes the user ID and password read only.
		// DB2 and MySQL ignore it.
		this.trustedConnection = true;
	}
	
    /** Unchecks trusted connection */
    public void uncheckTrustedConection(){
        // This restores writable user ID and password in the MS SQL Server and Oracle layouts on
        // the next getElements call.
        this.trustedConnection = false;
    }
    
	/** 
	 * Returns whether the trusted connection option is checked	 
	 */
	public boolean isTrustedConnectionChecked() {
		// This flag is also used as the writability switch for the MS SQL Server and Oracle
		// credentials.
		return this.trustedConnection;
	}	
	
    /**
	 * Generate the UIProperty object corresponding to
	 * this JDBCLogonInfoPage object
	 */
	public UIProperty getUIProperty() {
		//create the property that will hold the entire tree
		UIProperty propertyTree = UIProperty.newProperty(propertyName).setLabel(pageLabel).setDescription(pageDescription);
		//set the visibility of the page
        propertyTree.addChildProperty(UIProperty.newProperty("PropInfo_Tab").setValue(BooleanValue.fromBoolean(
				                      this.visible)));
		//add the request handler of the page
        propertyTree.addChildProperty(UIProperty.newUIRequestHandler(200));
		// The page property holds only its visibility flag and request handler. The field elements
		// come separately from getElements.
		return propertyTree;
	}
	
	/** 
	 * Depending on the object's server type returns a list of the server 
	 * elements for the Logon Info page. 
	 */
	public List<UIProperty> getElements() {
		// This null is always replaced, because the switch has a default branch.
		List<UIProperty> uiPropertyList = null;
		//load the elements for the particular logon type
		switch ( logonStyle ) {
		case oracle:
			uiPropertyList = this.oracleElements();
			break;
		case db2:
			uiPropertyList = this.db2Elements();
			break;
		case msSQLServer:
			uiPropertyList = this.msSQLServerElements();
			break;
		case mySQL:
        // Any non-null style not listed above falls through to the MySQL layout. A null logonStyle
        // makes this switch throw NullPointerException and never reaches default.
        default: //by default to use the MySQL style
            uiPropertyList = this.mySQLElements();
		}
		// A new list and new properties are built on every call, so callers may modify the result.
		return uiPropertyList;
	}
	
	/**
	 * Returns a list of UIProperty objects corresponding to the
	 * various elements of the MS Sql Server logon page
	 * @return List a list of UIProperty objects that correspond to the elements
	 *         of the MS Sql Server logon page
	 */
	private List<UIProperty> msSQLServerElements() {
		//create the list for holding the elements
		List<UIProperty> uiPropertyList = new ArrayList<>();	
        //the user ID and password are only writable without a trusted connection
		boolean writable = !this.trustedConnection;
		// The list holds the elements in the order they are added here, and getElements returns
		// that order.
		UIProperty element = null;
        // This is passed as createDatabaseProperty's isWritable argument, so true keeps the
        // database combo editable.
        boolean isDatabaseElement = true;
		//create the elements
		element = this.createServerProperty(msSQLServerServerLabel);
		uiPropertyList.add(element);
		// The MS SQL Server user ID and password follow the trusted connection flag, but the
		// server and database do not.
		element = this.createUserIDProperty(msSQLServerUserIDLabel,writable);
		uiPropertyList.add(element);
		element = this.createPasswordProperty(msSQLServerPasswordLabel,writable);
		uiPropertyList.add(element);
		element = this.createDatabaseProperty(msSQLServerDatabaseLabel,isDatabaseElement);
		uiPropertyList.add(element);
		// The checkbox value is the current trustedConnection flag, the same flag that decided
		// writability above.
		element = this.createTrustedConnectionProperty(msSQLServerTrustedConnectionLabel);
		uiPropertyList.add(element);
		return uiPropertyList;
	}
	
	/**
	 * Returns a list of UIProperty objects corresponding to the
	 * various elements of the Oracle logon page
	 * @return List a list of UIProperty objects that correspond to the elements.
	 *         of the Oracle logon page
	 */
	private List<UIProperty> oracleElements() {
		//create the list for holding the elements
		List<UIProperty> uiPropertyList = new ArrayList<>();
		//the user ID and password are only writable without OS authentication
		boolean writable = !this.trustedConnection;
		// The Oracle layout has no database element. The trusted connection checkbox carries the
		// OS authentication label.
		UIProperty element = null;
		//create the elements
		element = this.createServerProperty(oracleServiceLabel);
		uiPropertyList.add(element);
		element = this.createUserIDProperty(oracleUserIDLabel, writable);
		uiPropertyList.add(element);
		element = this.createPasswordProperty(oraclePasswordLabel,writable);
		uiPropertyList.add(element);
		element = this.createTrustedConnectionProperty(oracleOSAuthenticationLabel);
		uiPropertyList.add(element);
		
		return uiPropertyList;	
    }

	
	
	/**
	 * Returns a list of UIProperty objects corresponding to the
	 * various elements of the DB2 logon page
	 * @return List a list of UIProperty objects that correspond to the elements.
	 *         of the DB2 logon page
	 */
	private List<UIProperty> db2Elements() {
		//create the list for holding the elements
		List<UIProperty> uiPropertyList = new ArrayList<>();
		//the user ID and password are always writable, the database is read only
		boolean writable = true;
		// The database element is built with isWritable false here, so the DB2 database is read
		// only. In the MS SQL Server layout the same flag is true.
		boolean isDatabaseElement = false;
		UIProperty element = null;
		//create the elements
		element = this.createUserIDProperty(db2UserIDLabel, writable);
		uiPropertyList.add(element);
		element = this.createPasswordProperty(db2PasswordLabel,writable);
		uiPropertyList.add(element);
		element = this.createDatabaseProperty(db2DatabaseLabel,isDatabaseElement);
		uiPropertyList.add(element);
		return uiPropertyList;	
	}
	
    /**
    * Returns a list of UIProperty objects corresponding to the
    * various elements of the MySQL logon page
    * @return List a list of UIProperty objects that correspond to the elements
    *         of the MySQL logon page
    */
    private List<UIProperty> mySQLElements() {
        //create the list for holding the elements
        List<UIProperty> uiPropertyList = new ArrayList<>();
        //the user ID and password are always writable
        boolean writable = true;
        // The MySQL layout ignores trustedConnection and has no database or checkbox element.
        UIProperty element = null;
        //create the elements
        element = this.createServerProperty(mySQLServerLabel);
        uiPropertyList.add(element);
        element = this.createUserIDProperty(mySQLUserIDLabel, writable);
        uiPropertyList.add(element);
        element = this.createPasswordProperty(mySQLPasswordLabel,writable);
        uiPropertyList.add(element);        
        return uiPropertyList;    
    }	
    
	/*
	 * Used by getElements to create the server property to be included in the 
	 * list of logon info page elements 
	 * @param label the label for the server property.
	 * @return UIProperty the server property to be added to the list.
	 */
	private UIProperty createServerProperty(String label) {
		//create the server property to be added
		//name is "Server"
		UIProperty serverProperty = UIProperty.newProperty(serverPropertyName).setLabel(label).setValue(StringValue.fromString(this.serverName));
		//the server is shown read only
		serverProperty.setOptions(UIPropertyOptions.readOnlyValue);
		//it's control type is an Edit Box
		serverProperty.addChildProperty(UIProperty.newUIControlType(UIControlType.editBox));
		// The server property is always read only, for every logon style.
		return serverProperty;
	}

	/*
	 * Used by getElements to create the userID property to be included in the 
	 * list of logon info page elements.
	 * @param label the label for the user id property.
	 * @param isWritable if true sets to value to writable.
	 * @return UIProperty the userID property to be added to the list.
	 */

	 private UIProperty createUserIDProperty(String label, boolean isWritable) {
	 	//create the user name property to be added
		//name is "User ID"
	  	UIProperty userIDProperty = UIProperty.newProperty(userIDPropertyName).setLabel(label).setValue(StringValue.fromString(this.userID));
		//set it to read only if it is not writable
		if (!isWritable) { 
			userIDProperty.setOptions(UIPropertyOptions.readOnlyValue);
		}
		//it's control type is an Edit Box
		userIDProperty.addChildProperty(UIProperty.newUIControlType(UIControlType.editBox));
		// The user ID is writable unless the caller passes false, because no options are set in
		// that case.
		return userIDProperty;
	 }
	
	/*
	 * Used by getElements to create the password property to be included in the 
	 * list of logon info page elements. 
	 * @param label the label for the password property.
	 * @param isWritable if true sets to value to writable.
	 * @return UIProperty the password property to be added to the list.
	  */
	private UIProperty createPasswordProperty(String label, boolean isWritable) {
		//create the password property to be added
  		//name is "Password"
		UIProperty passwordProperty = UIProperty.newProperty(passwordPropertyName).setLabel(label).setValue(StringValue.fromString(this.password));
		//set it to a password based text box, read only if it is not writable
		if ( !isWritable ) {
			// The read-only branch uses its own options value, different from the writable branch
			// below. Keep the two branches paired when changing either.
			passwordProperty.setOptions(new UIPropertyOptions(9));   
		} else { 
			// A writable password always gets the password options, whatever the logon style.
			passwordProperty.setOptions(UIPropertyOptions.password);     
		}
		//it's control type is an Edit Box
		passwordProperty.addChildProperty(UIProperty.newUIControlType(UIControlType.editBox));
		// Every password property gets options set on one branch or the other, unlike the user ID
		// property.
		return passwordProperty;
	}
	
	/*
	 * Used by getElements to create the database combo box property to be added to the list.
	 * @param label the label for the database property.
	 * @param isWritable if true sets to value to writable.
	 * @return UIProperty the database property to be added to the list.
	  */

	 private UIProperty createDatabaseProperty(String label, boolean isWritable) {
	 	//create the database property to be added
		//name is "Database"
	  	UIProperty databaseProperty = UIProperty.newProperty(databasePropertyName).setLabel(label).setValue(StringValue.fromString(chosenDatabase));
		//add the list elements to the list box
		List<StringValue> listValues = new ArrayList<>();
		// The items are copied into StringValues when the property is built. Items added
		// afterwards only appear in properties generated later.
		Iterator<String> itemIterator = this.databaseItems.iterator();
		while (itemIterator.hasNext()) {
			listValues.add(StringValue.fromString(itemIterator.next()));	
		}
        // The list values child is added even when databaseItems is empty, as an empty array.
        databaseProperty.addChildProperty(UIProperty.newProperty("PropInfo_ListValues").
        		setValue(ArrayValue.fromList(listValues)));
		//set it to read only if it is not writable
		if ( !isWritable ) {
			// Only the value is made read only. The list values and request handler are still
			// attached.
			databaseProperty.setOptions(UIPropertyOptions.readOnlyValue);
		}
		//it's control type is a dropdown combo box
		databaseProperty.addChildProperty(UIProperty.newUIControlType(UIControlType.dropdownCombo));
        //add the request handler of the database list
        databaseProperty.addChildProperty(UIProperty.newUIRequestHandler(101));
		// The database property carries the chosen value, the list values, the control type and
		// the request handler as children.
		return databaseProperty;
	 }

	/*
	 * Used by getElements to create the trusted connection property to be added to the list.
	 * @param label the label for the trusted connection property.
	 * @return UIProperty the trusted connection property to be added to the list.
	  */
	
	 private UIProperty createTrustedConnectionProperty(String label) {
	 	//create the trusted connection property
		//name is "Trusted_Connection"
	  	UIProperty trustedConnectionProperty = UIProperty.newProperty(trustedConnectionPropertyName).setLabel(label).setValue(BooleanValue.fromBoolean(this.trustedConnection));
		//it's control type is a check box
		trustedConnectionProperty.addChildProperty(UIProperty.newUIControlType(UIControlType.checkBox));
        //add the request handler of the trusted connection check box
        trustedConnectionProperty.addChildProperty(UIProperty.newUIRequestHandler(202));
		// The property carries its own value, control type and request handler, so callers need no
		// further setup.
		return trustedConnectionProperty;
	}

}
