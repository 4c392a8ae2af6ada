/*
 * Signals a configuration failure under its own exception type; each constructor hands its
 * arguments unchanged to the matching CrystalException constructor and adds nothing.
 * Engine.configure declares it, and Engine.getConfigurationManager catches it, logs a warning and
 * falls back to an empty ConfigurationManager.
 */
package com.dranetor.reports.common.engine.config;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class CrystalConfigException extends CrystalException
{

    public CrystalConfigException(CrystalResourcesFactory resources, String keyPrefix)
    {
        super(resources, keyPrefix);
    }

    public CrystalConfigException(CrystalResourcesFactory resources, String keyPrefix,
            Throwable causedByRootException)
    {
        super(resources, keyPrefix, causedByRootException);
    }

    public CrystalConfigException(CrystalResourcesFactory resources, String keyPrefix,
            Object dynamicStringData)
    {
        super(resources, keyPrefix, dynamicStringData);
    }

    public CrystalConfigException(CrystalResourcesFactory resources, String keyPrefix,
            Object dynamicStringData, Throwable causedByRootException)
    {
        super(resources, keyPrefix, dynamicStringData, causedByRootException);
    }

    /**
     * The two constructors taking a root cause id and a debug string pass them first, ahead of the
     * resources and key prefix.
     */
    public CrystalConfigException(String rootCauseID, String debugString,
            CrystalResourcesFactory resources, String keyPrefix)
    {
        super(rootCauseID, debugString, resources, keyPrefix);
    }

    public CrystalConfigException(String rootCauseID, String debugString,
            CrystalResourcesFactory resources, String keyPrefix, Throwable causedByRootException)
    {
        super(rootCauseID, debugString, resources, keyPrefix, causedByRootException);
    }

    /**
     * Builds from an existing CrystalException, which lets configuration code rethrow one under
     * this type.
     */
    public CrystalConfigException(CrystalException ce)
    {
        super(ce);
    }

}
