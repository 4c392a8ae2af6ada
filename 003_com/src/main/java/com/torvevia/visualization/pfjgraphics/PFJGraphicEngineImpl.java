/*
 * Adapts the PFJ engine to the GraphicEngine contract. process builds a PFJEngine from the graphic
 * instance and hands rendering to it, and the overview variant funnels into the same path. Native
 * template import and export pass the stream to PFJEngine and close it in a finally block whenever
 * it is non-null. IO and font-load failures become VisualizationRuntimeException. Windowing and
 * legend queries answer false or null, and two sizing queries throw NotImplementedException.
 */
package com.torvevia.visualization.pfjgraphics;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.graphic.PublicGraphicDef;
import com.torvevia.visualization.graphicengine.GraphicEngine;
import com.torvevia.visualization.legend.IGraphicLegend;
import com.torvevia.visualization.pfjgraphics.rendering.common.ChartNotSupportedException;
import com.torvevia.visualization.pfjgraphics.rendering.converter.TTFLoadException;
import com.torvevia.visualization.rendering.RenderEngine;
import com.torvevia.visualization.window.WindowSize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PFJGraphicEngineImpl extends GraphicEngine {

    public PFJGraphicEngineImpl() {
        super();
    }

    @Override
    public RenderEngine process(GraphicInstance context, int outputType, int retrieveMap) {
        // The engine is created from the context before the output type is tested, so creation
        // still runs when output type 0 returns no RenderEngine.
        PFJEngine pfjEngine = PFJEngine.createPFJEngine(context);

        //TODO: We must be able to create the graphic without rendering.
        if (outputType == 0) {
            // Output type 0 yields null, so callers of process must handle a null RenderEngine.
            return null;
        }

        return pfjEngine.process(outputType, retrieveMap);
    }

    @Override
    public void importNativeTemplate(GraphicInstance graphicInstance, InputStream is) {
        try {
            // Reads the native template from the stream into the graphic instance.
            PFJEngine.import3tf(graphicInstance, is);
        }
        catch (IOException e) {
            // IO and TTF load failures both map to the same message key, with the cause kept for
            // diagnosis.
            throw new VisualizationRuntimeException("VIZ_00001_ERR_CHARPROVIDER_ERROR", e);
        }
        catch (TTFLoadException e) {
            throw new VisualizationRuntimeException("VIZ_00001_ERR_CHARPROVIDER_ERROR", e);
        }
        catch (ChartNotSupportedException e) {
            // unsupported charts are silently ignored
        }
        finally {
            // The stream is closed here on success, on a wrapped failure and on an ignored
            // unsupported chart; a failure while closing replaces any exception raised in the try
            // block.
            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (IOException e) {
                throw new VisualizationRuntimeException("VIZ_00001_ERR_CHARPROVIDER_ERROR", e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.torvevia.visualization.graphicengine.GraphicEngine#exportNativeTemplate(com.torvevia.visualization.GraphicInstance,
     * java.io.OutputStream)
     */
    @Override
    public void exportNativeTemplate(GraphicInstance graphicInstance, OutputStream os) {
        try {
            // Writes the graphic instance as a native template to the stream, which is closed
            // afterwards just as in the import.
            PFJEngine.export3tf(graphicInstance, os);
        }
        catch (IOException e) {
            throw new VisualizationRuntimeException("VIZ_00001_ERR_CHARPROVIDER_ERROR", e);
        }
        finally {
            try {
                if (os != null) {
                    os.close();
                }
            }
            catch (IOException e) {
                throw new VisualizationRuntimeException("VIZ_00001_ERR_CHARPROVIDER_ERROR", e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.torvevia.visualization.graphicengine.GraphicEngine#process(com.torvevia.visualization.GraphicInstance,
     * int, int, boolean)
     */
    @Override
    public RenderEngine process(GraphicInstance instance,
            int outputType,
            int retrieveMap,
            boolean isOverview) {
        // The isOverview flag is ignored, so overview requests render exactly like normal ones.
        return process(instance, outputType, retrieveMap);
    }

    /*
     * (non-Javadoc)
     * @see com.torvevia.visualization.graphicengine.GraphicEngine#supportsWindowing(com.torvevia.visualization.graphic.PublicGraphicDef)
     */
    @Override
    public boolean supportsWindowing(PublicGraphicDef publicGraphicDef) {
        // Windowing is reported as unsupported for every graphic definition, which matches the
        // null best window size below.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.torvevia.visualization.graphicengine.GraphicEngine#getDataWindowBestSize(com.torvevia.visualization.GraphicInstance)
     */
    @Override
    public WindowSize getDataWindowBestSize(GraphicInstance instance) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.torvevia.visualization.graphicengine.GraphicEngine#getLegend(com.torvevia.visualization.GraphicInstance,
     * int)
     */
    @Override
    public IGraphicLegend getLegend(GraphicInstance instance, int outputType) {
        // No legend is produced for any output type.
        return null;
    }

    /**
     * Nothing to initialise for this engine.
     */
    @Override
    public void initSettingsDependency(GraphicInstance instance) {
    }

    @Override
    public WindowSize getDataWindowBestSize(GraphicInstance instance, int[] axesLimit) {
        // Calling this sizing query fails at runtime.
        throw new NotImplementedException();
    }

    @Override
    public WindowSize getDataWindowMaximumSize(GraphicInstance instance) {
        throw new NotImplementedException();
    }
}
