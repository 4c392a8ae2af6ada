package com.dranetor.reports.common;

/**
 * A general failure of the report engine. The component ids, where given, name the place that
 * raised it (an error code and a module); they are kept with the exception. Wrapping another
 * exception keeps that exception's message.
 */
public class GeneralException extends CrystalException
{
    private String componentId1;
    private String componentId2;

    public GeneralException(CrystalResourcesFactory resources, String bundleKey)
    {
        super(resources, bundleKey);
    }

    public GeneralException(CrystalResourcesFactory resources, String bundleKey, Throwable cause)
    {
        super(resources, bundleKey, cause);
    }

    public GeneralException(CrystalResourcesFactory resources, String bundleKey, Object arguments)
    {
        super(resources, bundleKey, arguments);
    }

    public GeneralException(CrystalResourcesFactory resources, String bundleKey, Object arguments, Throwable cause)
    {
        super(resources, bundleKey, arguments, cause);
    }

    public GeneralException(CrystalException cause)
    {
        super(cause);
    }

    /**
     * Wraps an exception that carries no resource key: its own message becomes the message.
     */
    public GeneralException(Throwable cause)
    {
        super(null, cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName(), null, cause);
    }

    public GeneralException(String componentId1, CrystalException cause)
    {
        this(cause);
        this.componentId1 = componentId1;
    }

    public GeneralException(String componentId1, Throwable cause)
    {
        this(cause);
        this.componentId1 = componentId1;
    }

    public GeneralException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey)
    {
        this(resources, bundleKey);
        setComponentIds(componentId1, componentId2);
    }

    public GeneralException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Throwable cause)
    {
        this(resources, bundleKey, cause);
        setComponentIds(componentId1, componentId2);
    }

    public GeneralException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Object arguments)
    {
        this(resources, bundleKey, arguments);
        setComponentIds(componentId1, componentId2);
    }

    public GeneralException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Object arguments, Throwable cause)
    {
        this(resources, bundleKey, arguments, cause);
        setComponentIds(componentId1, componentId2);
    }

    public GeneralException(String componentId1, String componentId2, CrystalException cause)
    {
        this(cause);
        setComponentIds(componentId1, componentId2);
    }

    public GeneralException(String componentId1, String componentId2, Throwable cause)
    {
        this(cause);
        setComponentIds(componentId1, componentId2);
    }

    private void setComponentIds(String componentId1, String componentId2)
    {
        this.componentId1 = componentId1;
        this.componentId2 = componentId2;
    }
}
