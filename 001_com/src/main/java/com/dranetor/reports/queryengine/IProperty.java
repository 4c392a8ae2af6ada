package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFMProperty;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.IProperties;

/**
 * A property that may have child properties.
 */
public interface IProperty extends IDFMProperty, IQEBase {

    @Override
    String getName();

    @Override
    String getDescription();

    void setDescription(String propDesc);

    /**
     * The flags are an int bit set.
     */
    int getFlags();

    /**
     * Setting flags can fail with a query engine exception.
     */
    void setFlags(int flags) throws QueryEngineException;

    /**
     * The name shown to the user; the plain name when none was set.
     */
    String getLocalizedName();

    /**
     * The attribute bits the driver gave the property (Property.SECRET and the like).
     */
    int getAttributes();

    ValueType getDataType();

    void setDataType(ValueType dataType);

    /**
     * A property of type pointer holds an object instead of a value.
     */
    Object getPointer();

    void setPointer(Object pointer);

    /**
     * returns the properties object than contains the children of the current object.
     * 
     * @return child properties
     */
    IProperties getChildren();

}
