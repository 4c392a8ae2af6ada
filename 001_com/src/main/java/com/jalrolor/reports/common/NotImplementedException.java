package com.jalrolor.reports.common;

/**
 * Thrown by operations that the object does not implement.
 */
public class NotImplementedException extends CrystalException
{
    public NotImplementedException()
    {
        super(CommonResources.getFactory(), "FeatureNotImplemented");
    }
}
