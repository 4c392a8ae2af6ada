/*
 * Builds report-engine runtime failures by passing every argument on to CrystalRuntimeException,
 * with null standing for the root-cause id and debug string where a constructor takes none.
 * Constructors that wrap a plain Throwable have no resource key of their own, so they use the
 * cause's text as the key, with no factory and no arguments.
 */
package com.dranetor.reports.common;

/**
 * A general failure of the report engine. The component ids, where given, name the place that
 * raised it (an error code and a module); they are kept with the exception. Wrapping another
 * exception keeps that exception's message.
 */
public class GeneralException extends CrystalRuntimeException
{
    public GeneralException(CrystalResourcesFactory resources, String bundleKey)
    {
        super(null, null, resources, bundleKey);
    }

    public GeneralException(CrystalResourcesFactory resources, String bundleKey, Throwable cause)
    {
        super(null, null, resources, bundleKey, cause);
    }

    public GeneralException(CrystalResourcesFactory resources, String bundleKey, Object arguments)
    {
        super(null, null, resources, bundleKey, arguments);
    }

    public GeneralException(CrystalResourcesFactory resources, String bundleKey, Object arguments, Throwable cause)
    {
        super(null, null, resources, bundleKey, arguments, cause);
    }

    public GeneralException(CrystalException cause)
    {
        // A CrystalException cause goes to the super constructor that takes it directly, with no
        // key derivation.
        super(null, null, cause);
    }

    /**
     * Wraps an exception that carries no resource key: its own message becomes the message.
     */
    public GeneralException(Throwable cause)
    {
        // Uses the cause's message, or its class name when the message is null; for example, a
        // message-less NullPointerException yields "java.lang.NullPointerException". A null cause
        // throws NullPointerException here.
        super(null, null, null, cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName(), null, cause);
    }

    public GeneralException(String rootCauseID, CrystalException cause)
    {
        super(rootCauseID, null, cause);
    }

    public GeneralException(String rootCauseID, Throwable cause)
    {
        // The parameter's static type is Throwable, so this always reaches the Throwable overload
        // below, even when the cause is a CrystalException at run time.
        this(rootCauseID, null, cause);
    }

    public GeneralException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey)
    {
        super(rootCauseID, debugString, resources, bundleKey);
    }

    public GeneralException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey, Throwable cause)
    {
        super(rootCauseID, debugString, resources, bundleKey, cause);
    }

    public GeneralException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey, Object arguments)
    {
        super(rootCauseID, debugString, resources, bundleKey, arguments);
    }

    public GeneralException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey, Object arguments, Throwable cause)
    {
        super(rootCauseID, debugString, resources, bundleKey, arguments, cause);
    }

    public GeneralException(String rootCauseID, String debugString, CrystalException cause)
    {
        super(rootCauseID, debugString, cause);
    }

    public GeneralException(String rootCauseID, String debugString, Throwable cause)
    {
        // Derives the key the same way as the single-argument Throwable constructor, but keeps the
        // given root-cause id and debug string.
        super(rootCauseID, debugString, null, cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName(), null, cause);
    }
}
