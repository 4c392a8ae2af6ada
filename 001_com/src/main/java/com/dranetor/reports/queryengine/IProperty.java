package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFMProperty;
import com.dranetor.reports.common.QueryEngineException;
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
     * Sets the value of the property.
     * 
     * @param value value to be set
     */
    @Override
    void setValue(Object value);

    @Override
    Object getValue();

    /**
     * returns the properties object than contains the children of the current object.
     * 
     * @return child properties
     */
    IProperties getChildren();

}
