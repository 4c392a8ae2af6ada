/*
 * Checked exception for invalid arguments that passes each constructor's arguments unchanged to
 * the superclass, which takes a resource factory, a message key, an optional message argument and
 * an optional cause.
 */
package com.dranetor.reports.common;

public class InvalidArgumentError extends CrystalException
{
    /**
     * With no arguments, the message comes from the common resource factory under the key
     * "InvalidArgumentError", with no argument and no cause.
     */
    public InvalidArgumentError()
    {
        this(CommonResources.getFactory(), "InvalidArgumentError");
    }

    public InvalidArgumentError(CrystalResourcesFactory factory, String key)
    {
        super(factory, key);
    }

    public InvalidArgumentError(CrystalResourcesFactory factory, String key, Throwable throwable)
    {
        super(factory, key, throwable);
    }

    public InvalidArgumentError(CrystalResourcesFactory factory, String key, Object obj)
    {
        super(factory, key, obj);
    }

    public InvalidArgumentError(CrystalResourcesFactory factory, String key, Object obj, Throwable throwable)
    {
        super(factory, key, obj, throwable);
    }

    public InvalidArgumentError(CrystalException ex)
    {
        super(ex);
    }

}
