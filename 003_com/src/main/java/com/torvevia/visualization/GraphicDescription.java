package com.torvevia.visualization;

import com.torvevia.visualization.graphic.GraphicDef;
import com.torvevia.visualization.graphic.PublicGraphicDef;

/**
 * Public description of one graphic a provider offers: a public graphic definition with the
 * output types the engine exposes for it.
 */
public class GraphicDescription {

    private final PublicGraphicDef publicGraphic_;
    private final int availableOutputTypes_;

    /**
     * @param publicGraphic the public graphic described
     * @param availableOutputTypes the output types (OutputType bits) offered for it
     */
    public GraphicDescription(PublicGraphicDef publicGraphic, int availableOutputTypes) {
        publicGraphic_ = publicGraphic;
        availableOutputTypes_ = availableOutputTypes;
    }

    /**
     * @return the public graphic id, "provider id/public graphic id"
     */
    public String getId() {
        return publicGraphic_.getId();
    }

    public String getName() {
        return publicGraphic_.getName();
    }

    public String getDescription() {
        return publicGraphic_.getDescription();
    }

    public String getCategory() {
        return publicGraphic_.getCategory();
    }

    public PublicGraphicDef getPublicGraphic() {
        return publicGraphic_;
    }

    public GraphicDef getGraphicDef() {
        return publicGraphic_.getGraphicDef();
    }

    public ProviderDescription getProvider() {
        return publicGraphic_.getGraphicDef().getProviderDescription();
    }

    public int getAvailableOutputTypes() {
        return availableOutputTypes_;
    }

    public String toString() {
        return getId();
    }
}
