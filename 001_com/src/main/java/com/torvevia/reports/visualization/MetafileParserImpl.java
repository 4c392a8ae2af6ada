/*
 * Parses raw metafile bytes into a Metafile object and wraps it in an adapter, so the
 * visualization engine can draw it through its own MetafileRenderer interface.
 */
package com.torvevia.reports.visualization;

import com.torvevia.visualization.pfjgraphics.rendering.common.metafile.MetafileParser;
import com.torvevia.visualization.pfjgraphics.rendering.common.metafile.MetafileRenderer;
import com.dranetor.MetafileRenderer.Metafile;

import java.io.IOException;

class MetafileParserImpl implements MetafileParser
{
    public MetafileRenderer parse(final byte[] bytes) throws IOException {
        // The Metafile constructor reads the bytes, so any IOException it raises is passed on to
        // the caller.
        final Metafile metafile = new Metafile(bytes);
        return new MetafileRendererAdapter(metafile);
    }
}
