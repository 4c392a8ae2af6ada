/*
 * Adapts a Metafile to the engine's MetafileRenderer interface: each render call is passed to the
 * Metafile's anisotropic renderer.
 */
package com.torvevia.reports.visualization;

import com.torvevia.visualization.pfjgraphics.rendering.common.metafile.MetafileRenderer;
import com.dranetor.MetafileRenderer.Metafile;

import java.awt.Graphics2D;
import java.awt.Rectangle;

class MetafileRendererAdapter implements MetafileRenderer
{
    private final Metafile metafile;

    public MetafileRendererAdapter(Metafile metafile) {
        this.metafile = metafile;
    }

    /**
     * The picture is drawn into rect using renderAnisotropically, as that method's name indicates.
     */
    public void render(Graphics2D g2d, Rectangle rect) {
        this.metafile.renderAnisotropically(g2d, rect);
    }
}
