package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * This is the top level mutable object that represents the mDefinition of a query for
 * Crystal Reports. The properties of this object mirror the java report definition
 * file structures that are saved in the report/query definitions.
 * <p>
 * Tell-tale:
 * This is a top level object for other mutable objects. Using the object model compatibility encoder, saving the
 * properties of this object and children of this object is enough for tell tale of
 * the immutable version so that any portion of the definition that they have not used can
 * be compared and verified back against immutable object.
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */

public interface IQueryDefinition extends IClone, IXMLSerializable
{

    // properties

    /**
     * Gets the tables referenced by the query definition.
     */
    public Tables getTables();

    /**
     * Sets the tables referenced by the query definition.
     */
    public void setTables(Tables value);

    /**
     * Gets the table joins defined to combine data from multiple tables.
     */
    public TableJoins getTableJoins();

    /**
     * Sets the table joins defined to combine data from multiple tables.
     */
    public void setTableJoins(TableJoins value);

    /**
     * Gets the data definition associated with the query definition.
     */
    public IDataDefinition getDataDefinition();

    /**
     * Sets the data definition associated with the query definition.
     */
    public void setDataDefinition(IDataDefinition value);

    /**
     * Gets the query text if the query definition was defined using a SQL select statement.
     */
    public String getSQL();

    /**
     * Sets the query text if the query definition was defined using a SQL select statement.
     */
    public void setSQL(String value);

    /**
     * Gets the custom attributes for the query definition as a property bag (array).
     */
    public PropertyBag getAttributes();

    /**
     * Sets the custom attributes for the query definition as a property bag (array).
     */
    public void setAttributes(PropertyBag value);

    /**
     * Gets an XML stream containing a saved result set. The root element containing
     *  all the data must be a VisualReport element. You can load data from a previously
     *  saved result set and use it as a data set for the report.
     */
    public String getSavedResultSet();

    /**
     * Sets an XML stream containing a saved result set. The root element containing all
     *  the data must be a VisualReport element. You can load data from a previously
     *  saved result set and use it as a data set for the report.
     */
    public void setSavedResultSet(String value);

    /**
     * Gets the query definition specific options such as SelectDistinctRecords.
     */
    public IQueryDefinitionOptions getQueryDefinitionOptions();

    /**
     * Sets the query definition specific options such as SelectDistinctRecords.
     */
    public void setQueryDefinitionOptions(IQueryDefinitionOptions value);
}
