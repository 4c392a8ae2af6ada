/*
 * Describes one render format by answering the capability queries of RenderFormat with fixed
 * values: it needs resources and a plugin, is neither text-based nor native, has no chart map, and
 * supports in-memory, streaming and asynchronous output.
 */
package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.RenderFormat;

public class SVGRenderFormat extends RenderFormat {
    /**
     * Set only by the constructor and returned unchanged by getOutputType, with no range check on
     * the value passed in.
     */
    private int outputType_;

    public SVGRenderFormat(final int outputType) {
        outputType_ = outputType;
    }

    @Override
    public int getOutputType() {
        return outputType_;
    }

    @Override
    public boolean needsInputParameters() {
        return false;
    }

    @Override
    public boolean needsResources() {
        return true;
    }

    @Override
    public boolean needsPlugin() {
        return true;
    }

    @Override
    public boolean isTextBased() {
        return false;
    }

    @Override
    public boolean isNative() {
        return false;
    }

    @Override
    public boolean hasChartMap() {
        return false;
    }

    @Override
    public boolean supportsInMemory() {
        return true;
    }

    @Override
    public boolean supportsStreaming() {
        return true;
    }

    @Override
    public boolean supportsAsynchronousMode() {
        return true;
    }
}
