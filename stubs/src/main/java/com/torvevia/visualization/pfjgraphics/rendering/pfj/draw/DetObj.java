/*
 * Stand-in for the PFJ renderer's DetObj (outside code no registry serves): one drawn object of a
 * chart, with its bounds, which joins its container when made.
 */
package com.torvevia.visualization.pfjgraphics.rendering.pfj.draw;

import com.torvevia.visualization.pfjgraphics.rendering.pfj.VC;
import com.torvevia.visualization.pfjgraphics.rendering.pfj.properties.IdentObj;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public abstract class DetObj {

    protected final IdentObj identParent;
    protected final IBlackBox blackBox;
    protected final Rectangle rect;

    protected DetObj(IDrawContainer drawContainer, IdentObj identParent, IBlackBox blackBox, Rectangle rect) {
        this.identParent = identParent;
        this.blackBox = blackBox;
        this.rect = rect;
        if (drawContainer != null) {
            drawContainer.add(this);
        }
    }

    public IdentObj getIdentParent() {
        return identParent;
    }

    public Rectangle getBounds() {
        return rect == null ? null : new Rectangle(rect);
    }

    /** Marks the object as selected. */
    public abstract void hilite(Graphics2D g, VC vc);

    /** Paints the object. */
    public abstract void paintIt(Graphics2D g, VC vc);
}
