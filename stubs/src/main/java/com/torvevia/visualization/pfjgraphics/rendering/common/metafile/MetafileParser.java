// Stand-in for the visualization engine's metafile parser contract (com.torvevia.visualization engine, not held in the tree).
package com.torvevia.visualization.pfjgraphics.rendering.common.metafile;

import java.io.IOException;

/**
 * Turns the bytes of a metafile picture into something the engine can draw.
 */
public interface MetafileParser {

    MetafileRenderer parse(byte[] bytes) throws IOException;
}
