/*
 * Stand-in for the PFJ renderer's Detectiv (outside code no registry serves): the drawn objects of
 * one chart, in drawing order, and the painter they paint through.
 */
package com.torvevia.visualization.pfjgraphics.rendering.pfj.draw;

import com.torvevia.visualization.pfjgraphics.rendering.pfj.VC;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class Detectiv implements IDrawContainer, IBlackBox {

    private final List<DetObj> objects_ = new ArrayList<DetObj>();

    public void add(DetObj obj) {
        objects_.add(obj);
    }

    public List<DetObj> getObjects() {
        return objects_;
    }

    /** Paints every object in the order it was added. */
    public void paint(Graphics2D g, VC vc) {
        for (DetObj obj : objects_) {
            obj.paintIt(g, vc);
        }
    }

    public void paintLine(Graphics2D g, Point from, Point to, BasicStroke stroke) {
        if (stroke != null) {
            g.setStroke(stroke);
        }
        g.drawLine(from.x, from.y, to.x, to.y);
    }
}
