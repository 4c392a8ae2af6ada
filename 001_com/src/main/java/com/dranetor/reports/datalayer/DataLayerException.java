package com.dranetor.reports.datalayer;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * All exceptions thrown by the DataLayer.
 */
public class DataLayerException extends CrystalException
{
    /**
     * Constructor
     *
     * @param rcicType
     * @param localizedMsg
     * @param factory
     * @param resourceKey
     * @param args
     */
    public DataLayerException(String rcicType, String localizedMsg, CrystalResourcesFactory factory, String resourceKey, Object args)
    {
        // Every constructor passes its arguments unchanged to CrystalException. Here args is a
        // single object, not an array.
        super(rcicType, localizedMsg, factory, resourceKey, args);
    }

    /**
     * Constructor
     *
     * @param assembledMessage
     * @param localizedMsg
     * @param crystalException
     */
    public DataLayerException(String assembledMessage, String localizedMsg, CrystalException crystalException)
    {
        // Wraps an existing CrystalException together with an already assembled message.
        super(assembledMessage, localizedMsg, crystalException);
    }

    /**
     * Constructor
     *
     * @param rcicType
     * @param localizedMsg
     * @param factory
     * @param resourceKey
     * @param args
     * @param t
     */
    public DataLayerException(String rcicType, String localizedMsg, CrystalResourcesFactory factory, String resourceKey, final Object args, Throwable t)
    {
        // Same as the five-argument form with args, but also passes the underlying Throwable on.
        super(rcicType, localizedMsg, factory, resourceKey, args, t);
    }

    /**
     * Constructor
     *
     * @param rcicType
     * @param localizedMsg
     * @param factory
     * @param resourceKey
     * @param t
     */
    public DataLayerException(String rcicType, String localizedMsg, CrystalResourcesFactory factory, String resourceKey, Throwable t)
    {
        // Variant without args that still passes the underlying Throwable on.
        super(rcicType, localizedMsg, factory, resourceKey, t);
    }

    /**
     * Constructor
     *
     * @param rcicType
     * @param localizedMsg
     * @param factory
     * @param resourceKey
     */
    public DataLayerException(String rcicType, String localizedMsg, CrystalResourcesFactory factory, String resourceKey)
    {
        // Minimal form, with no args and no underlying Throwable.
        super(rcicType, localizedMsg, factory, resourceKey);
    }
}
