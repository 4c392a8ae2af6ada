/*
 * Exception for failures while saving or loading archived data; Printer.load, for one, throws it
 * for an unknown record type. Each constructor only forwards to the matching CrystalException
 * constructor. A resource factory and bundle key name the message, optionally with arguments and a
 * wrapped cause. Some constructors also put a root cause id and debug string in front.
 */
package com.jalrolor.reports.common;

import java.io.IOException;

public class SaveLoadException extends CrystalException
{
    public SaveLoadException(CrystalResourcesFactory resources, String bundleKey)
    {
        super(resources, bundleKey);
    }


    public SaveLoadException(CrystalResourcesFactory resources, String bundleKey, Throwable wrapException)
    {
        super(resources, bundleKey, wrapException);
    }


    public SaveLoadException(CrystalResourcesFactory resources, String bundleKey, Object arguments)
    {
        super(resources, bundleKey, arguments);
    }


    public SaveLoadException(CrystalResourcesFactory resources, String bundleKey, Object arguments, Throwable wrapException)
    {
        super(resources, bundleKey, arguments, wrapException);
    }


    public SaveLoadException(CrystalException wrapException)
    {
        super(wrapException);
    }


    public SaveLoadException(IOException exception)
    {
        // Always uses the common key IOError with one argument: the IOException's message, or its
        // class name when the message is null or empty. So new IOException() gives
        // java.io.IOException as the argument, and the IOException is kept as the wrapped cause.
        super(CommonResources.getFactory(), "IOError", exception.getMessage() != null && exception.getMessage().length() != 0 ? exception.getMessage() : exception.getClass().getName(), exception);
    }


    public SaveLoadException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey)
    {
        super(rootCauseID, debugString, resources, bundleKey);
    }


    public SaveLoadException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey, Throwable wrapException)
    {
        super(rootCauseID, debugString, resources, bundleKey, wrapException);
    }


    public SaveLoadException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey, Object arguments)
    {
        super(rootCauseID, debugString, resources, bundleKey, arguments);
    }


    public SaveLoadException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey, Object arguments, Throwable wrapException)
    {
        super(rootCauseID, debugString, resources, bundleKey, arguments, wrapException);
    }


    public SaveLoadException(String rootCauseID, String debugString, CrystalException wrapException)
    {
        super(rootCauseID, debugString, wrapException);
    }
}
