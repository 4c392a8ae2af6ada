package com.dranetor.reports.common;

import java.io.IOException;

/**
 * Thrown when saving or loading a report fails. The component ids, where given, name the place
 * that raised the error; they are kept with the exception.
 */
public class SaveLoadException extends CrystalException
{
    private String componentId1;
    private String componentId2;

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
        this(wrapException);
        this.componentId1 = componentId1;
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey)
    {
        this(resources, bundleKey);
        setComponentIds(componentId1, componentId2);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Throwable wrapException)
    {
        this(resources, bundleKey, wrapException);
        setComponentIds(componentId1, componentId2);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Object arguments)
    {
        this(resources, bundleKey, arguments);
        setComponentIds(componentId1, componentId2);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Object arguments, Throwable wrapException)
    {
        this(resources, bundleKey, arguments, wrapException);
        setComponentIds(componentId1, componentId2);
    }

    public SaveLoadException(String componentId1, String componentId2, CrystalException wrapException)
    {
        this(wrapException);
        setComponentIds(componentId1, componentId2);
    }

    public SaveLoadException(String componentId1, String componentId2, IOException exception)
    {
        this(exception);
        setComponentIds(componentId1, componentId2);
    }

    private void setComponentIds(String componentId1, String componentId2)
    {
        this.componentId1 = componentId1;
        this.componentId2 = componentId2;
    }
}
