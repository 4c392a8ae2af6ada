package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * The exception thrown by the Data Interface objects.
 */
public class DataInterfaceException extends CrystalException {

    /**
     * Construct with only the resources factory and key.
     */
    public DataInterfaceException(CrystalResourcesFactory factory, String key) {
        // The key names a message in the factory's resources. DataInterfaceResources.getFactory
        // supplies this package's factory.
        super(factory, key);
    }

    /**
     * Add a cause.
     */
    public DataInterfaceException(CrystalResourcesFactory factory, String key, Throwable cause) {
        super(factory, key, cause);
    }

    /**
     * Add a message argument.
     */
    public DataInterfaceException(CrystalResourcesFactory factory, String key, Object arg) {
        super(factory, key, arg);
    }

    /**
     * Add a message argument and a cause.
     */
    public DataInterfaceException(CrystalResourcesFactory factory, String key, Object arg, Throwable cause) {
        super(factory, key, arg, cause);
    }

    /**
     * Construct from another <code>CrystalException</code>.
     */
    public DataInterfaceException(CrystalException cause) {
        // Rewraps an existing CrystalException as this type, keeping it as the cause.
        super(cause);
    }

}
