package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines an immutable data object for managing a database table.
 * <br> <!-- header end -->
 */
public interface ITable extends IClone
{

    // properties

    /**
     * Gets the alias that is assigned to the table within the report definition.
     */
    public String getAlias();

    /**
     * Sets the alias that is assigned to the table within the report definition.
     */
    public void setAlias(String value);

    /**
     * Gets the connection information of the object. The connection information defines
     * the attributes necessary to properly connect to either an Enterprise datasource
     * or an OLEDB using ADO.
     */
    public IConnectionInfo getConnectionInfo();

    /**
     * Sets the connection information of the object. The connection information defines
     * the attributes necessary to properly connect to either an Enterprise datasource
     * or an OLEDB using ADO.
     */
    public void setConnectionInfo(IConnectionInfo value);

    /**
     * Gets a set of all the fields contained in the table. There is no guarantee that
     * the order of the fields in the collection is the same as the order of the fields
     * in the original table.
     */
    public Fields<IField> getDataFields();

    /**
     * Sets a set of all the fields contained in the table. There is no guarantee that
     * the order of the fields in the collection is the same as the order of the fields
     * in the original table.
     */
    public void setDataFields(Fields<IField> value);

    /**
     * Gets the description of the table.
     */
    public String getDescription();

    /**
     * Sets the description of the table.
     */
    public void setDescription(String value);

    /**
     * Gets the name of the table. Sometimes, there may be a difference between the
     * Name and the QualifiedName.
     */
    public String getName();

    /**
     * Sets the name of the table. Sometimes, there may be a difference between the
     * Name and the QualifiedName.
     */
    public void setName(String value);

    /**
     * Gets the qualified name of the table. Sometimes, there may be a difference between
     * the Name and the QualifiedName.
     */
    public String getQualifiedName();

    /**
     * Sets the qualified name of the table. Sometimes, there may be a difference between
     * the Name and the QualifiedName.
     */
    public void setQualifiedName(String value);

    /**
     * Sets the database associated with this table. If the database property is not set, it will be
     * automatically derived from the tables source IDataSourceConnection.
     * @param value connection - full database connection info
     */
    public void setConnection(IConnection value);

    /**
     * Returns the indexes of this table. This is the index information extracted from  
     * the database
     * @return Table's Indexes collection
     */
    public Indexes getIndexes();

    /**
     * Gets the database associated with this table. This is a far more powerful entity than just its connection info string.
     * This object has all the necessary information to connect to the database so we can provide the advanced server-level functionality.
     * You can set this object if required by creating a Connection object and adding a DatabaseConnection to it.    
     */
    public IConnection getConnection();

    /**
     * Sets the indexes collection.
     * @param value Indexes collection.
     */
    public void setIndexes(Indexes value);
}
