/*
 * Declares a query definition as getter-setter pairs over its tables, table joins, data
 * definition, SQL text, attribute bag, saved result set string and options object. Extending
 * IClone and IXMLSerializable means implementations can be copied and written to or read from XML.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.IXMLSerializable;

public interface IQueryDefinition extends IClone, IXMLSerializable {
    Tables getTables();

    void setTables(Tables newTables);

    TableJoins getTableJoins();

    void setTableJoins(TableJoins newTableJoins);

    IDataDefinition getDataDefinition();

    void setDataDefinition(IDataDefinition newDataDefinition);

    String getSQL();

    void setSQL(String newSQL);

    PropertyBag getAttributes();

    void setAttributes(PropertyBag newAttributes);

    String getSavedResultSet();

    void setSavedResultSet(String labels);

    IQueryDefinitionOptions getQueryDefinitionOptions();

    void setQueryDefinitionOptions(IQueryDefinitionOptions newOptionObject);
}
