/*
 * Wraps one PFJEngine and Detectiv pair for a single output type. The constructor takes the pixel
 * and twip sizes from the engine once. render produces bytes, nativeRender draws onto a caller's
 * Graphics2D, and the graphic map is built on first request and then stored.
 */
package com.torvevia.visualization.pfjgraphics;

import com.torvevia.visualization.map.IGraphicMap;
import com.torvevia.visualization.pfjgraphics.rendering.pfj.draw.Detectiv;
import com.torvevia.visualization.rendering.RenderEngine;

import java.awt.Graphics2D;

/**
 * extends a render engine for cubize/pfj
 * 
 */
public class PFJRenderEngine extends RenderEngine {

    public PFJRenderEngine(PFJEngine engine, Detectiv d, int outputType) {
        super(outputType, null, null);
        pfjEngine = engine;
        detectiv = d;
        this.outputType = outputType;
        // Sizes are captured once here; later size changes on the engine are not seen by this
        // renderer.
        width = pfjEngine.getWidthDC();
        height = pfjEngine.getHeidthDC();
        twipwidth = pfjEngine.getWidthTwips();
        twipheight = pfjEngine.getHeightTwips();
    }

    @Override
    public byte[] render() {
        return pfjEngine.render(detectiv, width, height, twipwidth, twipheight,
                outputType);
    }

    @Override
    public boolean nativeRender(Object graphObject, boolean bSynchronous) {
        // The object must be a Graphics2D or the cast fails; bSynchronous is ignored and true is
        // returned.
        pfjEngine.render(detectiv, (Graphics2D) graphObject);
        return true;
    }

    @Override
    public IGraphicMap getGraphicMap() {
        IGraphicMap map = super.getGraphicMap();
        // The map is generated from the twip sizes only while the inherited getter yields null,
        // then stored with setGraphicMap.
        if (map == null) {
            map = pfjEngine.generateGraphicMap(detectiv, twipwidth, twipheight);
            setGraphicMap(map);
        }
        return map;
    }

    private PFJEngine pfjEngine;
    private Detectiv detectiv;
    private int outputType;
    private int width;
    private int height;
    private int twipwidth;
    private int twipheight;
}
