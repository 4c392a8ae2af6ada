package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.BinaryValue;

/**
 * Supplies the values of dynamic graphic instances from outside the report, ahead of the report's
 * own saved values (for example the images of a converted older report).
 */
public interface IDynamicInstanceValueProvider
{
    /**
     * The value stored under the given key, or null when this provider has none for it.
     */
    BinaryValue fetchBinaryValue(String key);

    /**
     * Releases what the provider holds; it is not used afterwards.
     */
    void dispose();
}
