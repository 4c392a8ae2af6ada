package com.torvevia.reports.jdbinterface.connection;

import com.dranetor.reports.common.value.CrystalValue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * This is an advanced version of the IConnectionMetadata interface, it allows
 * a driver to support SQL creation and pushdown.
 */
public interface IConnectionMetadataAdvanced extends IConnectionMetadata
{
    /**
     * Returns a map describing the present connection's capabilities,
     * keyed by ConnectionProperty.
     */
    public Map <ConnectionProperty, CrystalValue> GetConnectionCapabilities();

    /**
     * Returns java.lang.reflect.Method handles, so callers must invoke them reflectively on a
     * suitable target object.
     */
    List<Method> GetServerSQLInformation();
}
