package com.torvevia.visualization.rendering;

import com.torvevia.visualization.legend.IGraphicLegend;
import com.torvevia.visualization.map.IGraphicMap;

/**
 * What a graphic engine hands back for one processed graphic: renders it into the requested
 * output type, or natively onto a target, and holds the interactive data retrieved with it
 * (graphic map, legend).
 */
public abstract class RenderEngine {

    private final int outputType_;
    private IGraphicMap graphicMap_;
    private IGraphicLegend legend_;

    /**
     * @param outputType the output type (OutputType bits) render() produces
     * @param graphicMap the map of the graphic's regions, null if not retrieved yet
     * @param legend the legend of the graphic, null if not retrieved
     */
    protected RenderEngine(int outputType, IGraphicMap graphicMap, IGraphicLegend legend) {
        outputType_ = outputType;
        graphicMap_ = graphicMap;
        legend_ = legend;
    }

    /**
     * @return the graphic rendered in the output type
     */
    public abstract byte[] render();

    /**
     * Renders the graphic onto a native target (for example a Graphics2D).
     * @param graphObject the target
     * @param bSynchronous true to return only once rendering is done
     * @return true if the graphic was rendered
     */
    public abstract boolean nativeRender(Object graphObject, boolean bSynchronous);

    public int getOutputType() {
        return outputType_;
    }

    public IGraphicMap getGraphicMap() {
        return graphicMap_;
    }

    protected void setGraphicMap(IGraphicMap graphicMap) {
        graphicMap_ = graphicMap;
    }

    public IGraphicLegend getLegend() {
        return legend_;
    }
}
