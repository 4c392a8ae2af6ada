/*
 * Describes one render format through fixed answers to the RenderFormat capability queries:
 * resources and a plugin are needed, output is not text-based or native, there is no chart map,
 * and in-memory, streaming and asynchronous output are all supported.
 */
package com.torvevia.visualization.rendering.formats;

import com.torvevia.visualization.rendering.RenderFormat;

public class XAMLRenderFormat extends RenderFormat {
    /**
     * Holds the constructor argument as given and hands it back from getOutputType.
     */
    private int outputType_;

    public XAMLRenderFormat(final int outputType) {
        outputType_ = outputType;
    }

    public int getOutputType() {
        return outputType_;
    }

    public boolean needsInputParameters() {
        return false;
    }

    public boolean needsResources() {
        return true;
    }

    public boolean needsPlugin() {
        return true;
    }

    public boolean isTextBased() {
        return false;
    }

    public boolean isNative() {
        return false;
    }

    public boolean hasChartMap() {
        return false;
    }

    public boolean supportsInMemory() {
        return true;
    }

    public boolean supportsStreaming() {
        return true;
    }

    public boolean supportsAsynchronousMode() {
        return true;
    }
}
