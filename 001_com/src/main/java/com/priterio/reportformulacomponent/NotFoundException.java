package com.priterio.reportformulacomponent;

/**
 * Thrown when the runtime is looking for certain things such as a specific field but cannot find it but expects it to be present.
 */
public class NotFoundException extends Exception
{
    /**
     * Used when the lookup simply fails and there is no underlying cause to carry.
     */
    public NotFoundException()
    {
    }

    /**
     * Wraps the lower-level failure so its cause stays attached to the stack trace.
     */
    public NotFoundException(Throwable e)
    {
        super(e);
    }
}
