package com.dranetor.reports.common;

import java.io.IOException;

/**
 * Thrown when saving or loading a report fails. The component ids, where given, name the place
 * that raised the error; they are kept with the exception.
 */
public class SaveLoadException extends ReportException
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

    /**
     * When the IOException has a null or empty message, its class name is used instead, so the
     * "IOError" text is never blank.
     */
    public SaveLoadException(IOException exception)
    {
        super(CommonResources.getFactory(), "IOError", exception.getMessage() != null && exception.getMessage().length() != 0 ? exception.getMessage() : exception.getClass().getName(), exception);
    }

    public SaveLoadException(String componentId1, CrystalException wrapException)
    {
        super(componentId1, null, wrapException);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey)
    {
        super(componentId1, componentId2, resources, bundleKey);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Throwable wrapException)
    {
        super(componentId1, componentId2, resources, bundleKey, wrapException);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Object arguments)
    {
        super(componentId1, componentId2, resources, bundleKey, arguments);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Object arguments, Throwable wrapException)
    {
        super(componentId1, componentId2, resources, bundleKey, arguments, wrapException);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalException wrapException)
    {
        super(componentId1, componentId2, wrapException);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalRuntimeException wrapException)
    {
        super(componentId1, componentId2, wrapException);
    }

    public SaveLoadException(String componentId1, String componentId2, IOException exception)
    {
        super(componentId1, componentId2, CommonResources.getFactory(), "IOError", exception.getMessage() != null && exception.getMessage().length() != 0 ? exception.getMessage() : exception.getClass().getName(), exception);
    }
}
