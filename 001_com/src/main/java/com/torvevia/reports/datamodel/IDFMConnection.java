package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Collection;
import java.util.List;

/**
 * Changeable connection. It adds ways to create parameters and properties and to set parameter
 * values.
 */
public interface IDFMConnection extends IDFConnection {
    IDFParameter createParameter(String name, String description, ValueType valueType, int length, boolean nullable, boolean optional, boolean discrete, DFParameterDirection direction, List<CrystalValue> defaultValues);

    /**
     * The create methods and add methods are separate. Judging by the names, add also attaches the
     * property to the connection.
     */
    IDFMProperty createProperty(String name, CrystalValue value, ValueType valueType);

    IDFMProperty createProperty(String name, Object value);

    @Override
    Collection<? extends IDFMProperty> getProperties();

    @Override
    IDFMProperty getProperty(String name);

    IDFMProperty addProperty(String name, CrystalValue value, ValueType valueType);

    IDFMProperty addProperty(String name, Object value);

    /** Adds a property to getConnectionProperties, or replaces the one of the same name. */
    IDFMProperty addConnectionProperty(String name, CrystalValue value, ValueType valueType);

    /** Adds the object property, or replaces the one of the same name. */
    IDFMProperty setPointerProperty(String name, Object value);

    @Override
    Collection<? extends IDFMProperty> getConnectionProperties();

    void setParameterValue(IDFParameter parameter, CrystalValue value);
}
