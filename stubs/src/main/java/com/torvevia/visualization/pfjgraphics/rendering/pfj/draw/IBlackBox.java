/*
 * Stand-in for the PFJ renderer's IBlackBox (outside code no registry serves): the device-side
 * painter the drawn objects paint through.
 */
package com.torvevia.visualization.pfjgraphics.rendering.pfj.draw;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;

public interface IBlackBox {

    void paintLine(Graphics2D g, Point from, Point to, BasicStroke stroke);
}
