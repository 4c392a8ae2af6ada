package com.dranetor.reports.sdk;

import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.IXMLDataSet;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.sql.ResultSet;
import java.util.Collection;

/**
 * A utility class used to manage the database tables for the current ReportDocument or SubreportDocument.
 */
public class DatabaseController
{
    private com.dranetor.sdk.occa.report.application.DatabaseController controller = null;   
    private IDatabase database;
    
    /**
     * The database is passed separately instead of being read from the controller, so getDatabase
     * returns whatever the caller supplied at construction.
     */
    DatabaseController(com.dranetor.sdk.occa.report.application.DatabaseController databaseController, IDatabase database)
    {
        this.controller = databaseController;
        this.database = database;
    }
    
    
    /**
     * Returns the database object that keeps track of the tables
     * and their locations.
     */
    public IDatabase
	getDatabase()
	{
		return database;
	}

    /**
     * Replaces the table location on a report.
     *
     * @param table <code>ITable</code> representing a single database table
     * to be replaced.
     *
     * @param newTable <code>ITable</code> containing the new location.
     *
     */
    
    public void
    setTableLocation(ITable table, ITable newTable)
	  throws ReportSDKException
    {
      // All table and data source calls delegate directly; any ReportSDKException from the
      // underlying controller propagates unchanged to the caller.
      controller.setTableLocation(table, newTable);
    }

    /**
     * Performs a table location change.
     *
     * @param oldTable the table to be replaced.
     *
     * @param newTable the table containing the new location.
     *
     */
    public void
    setTableLocationEx(Object oldTable, Object newTable)
    	throws ReportSDKException
    {
	  // Takes plain Objects, so no type checking happens here; the underlying controller decides
	  // what it accepts.
	  controller.setTableLocationEx(oldTable, newTable);
    }

    /**
     * Sets the given result set as the data source for the named table.
     *
     * @param resultSet a java.sql.ResultSet
     */
     public void
     setDataSource(ResultSet resultSet, String name, String alias)
		throws ReportSDKException
     {
		// The name and alias are passed through unchecked, so a null or unmatched table name is
		// handled entirely by the underlying controller.
		controller.setDataSource(resultSet, name, alias);
     }

	 /**
	 * Sets the given XML data set as the data source for the named table.
     */
     public void
	 setDataSource(IXMLDataSet xmlDataSet, String cacheTableName, String pictureExtension)
      throws ReportSDKException
	 {
		controller.setDataSource(xmlDataSet, cacheTableName, pictureExtension);
     }
	 

	/**
     * Sets the data source location for this database table from a collection of JAVA objects.
     *
     * @param objects <code>Collection</code> a java.util.collection
     * @param objectType <code>Class</code> type of object in the collection
     * @param cacheTableName <code>String</code> sought table name
     */
     public void
     setDataSource(Collection objects, Class objectType, String cacheTableName, String pictureExtension)
      throws ReportSDKException
     {
		// The objectType argument describes the elements of the collection; no check here confirms
		// that the elements actually match it.
		controller.setDataSource(objects, objectType, cacheTableName, pictureExtension);
     }
	
    /**
     * Logs on to the servers included in the report.
     * @param userName <code>String</code> containing userName
     * @param password <code>String</code> containing password
     */
     public void
     logon(String userName, String password)
		throws ReportSDKException
     {
     	// Credentials are forwarded as given and are not stored by this wrapper.
     	controller.logon(userName, password);
     }
}
