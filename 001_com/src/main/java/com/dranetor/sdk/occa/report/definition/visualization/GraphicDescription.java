package com.dranetor.sdk.occa.report.definition.visualization;

/**
 * Thin wrapper over a CVOM graphic description, as ProviderDescription is over a provider's.
 */
public class GraphicDescription
{
    private com.torvevia.visualization.GraphicDescription description;

    public GraphicDescription(com.torvevia.visualization.GraphicDescription cvomDesc)
    {
        description = cvomDesc;
    }

    /**
     * @return the public graphic id, "provider id/public graphic id"
     */
    public String getId()
    {
        return description.getId();
    }
}
