// Stand-in for the visualization engine's metafile renderer contract (com.torvevia.visualization engine, not held in the tree).
package com.torvevia.visualization.pfjgraphics.rendering.common.metafile;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A parsed metafile that draws itself into a rectangle.
 */
public interface MetafileRenderer {

    void render(Graphics2D g2d, Rectangle rect);
}
