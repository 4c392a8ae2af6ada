package com.dranetor.reports.dataengine.dfadapter;

import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMProperty;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * Reads and writes a DataConnectionProperty on a connection's logon properties, under the
 * property's name (DataConnectionProperty.toString). Those names are the ones the query engine
 * connection looks its logon values up by (LogonProperty: "Database DLL", "PreQEServerName",
 * "database", "User ID", "Password", ...).
 */
final class ConnectionPropertyAccessor
{
    private final IDFMConnection connection;

    ConnectionPropertyAccessor(IDFMConnection connection)
    {
        this.connection = connection;
    }

    /**
     * The property's value, or its object value when it holds no CrystalValue (a Java result set
     * or XML data set object); null when the connection has no such property.
     */
    Object getProperty(DataConnectionProperty property)
    {
        final IDFMProperty logonProperty = connection.getProperty(property.toString());
        if (logonProperty == null)
        {
            return null;
        }
        final CrystalValue value = logonProperty.getValue();
        return value != null ? value : logonProperty.getObjectValue();
    }

    /**
     * Adds the property or replaces the one of the same name: a CrystalValue with its own value
     * type, any other object as an object property.
     */
    void setProperty(DataConnectionProperty property, Object value)
    {
        if (value instanceof CrystalValue)
        {
            final CrystalValue crystalValue = (CrystalValue)value;
            connection.addProperty(property.toString(), crystalValue, crystalValue.getValueType());
        }
        else
        {
            connection.addProperty(property.toString(), value);
        }
    }
}
