/*
 * Stand-in for the PFJ renderer's VC (outside code no registry serves): the view context that maps
 * the renderer's virtual coordinates onto the device.
 */
package com.torvevia.visualization.pfjgraphics.rendering.pfj;

import java.awt.Point;

public class VC {

    private final double scaleX_;
    private final double scaleY_;

    /**
     * @param scaleX device units per virtual unit, horizontally
     * @param scaleY device units per virtual unit, vertically
     */
    public VC(double scaleX, double scaleY) {
        scaleX_ = scaleX;
        scaleY_ = scaleY;
    }

    public Point virtToDest(Point p) {
        return new Point((int) Math.round(p.x * scaleX_), (int) Math.round(p.y * scaleY_));
    }
}
