package com.torvevia.priterio.viewer.applet;

import com.dranetor.Utilities.ColorUtil;

import java.awt.Graphics;

import javax.swing.JComponent;

/* <javadoc>
 *
 * A thin, variable height separator for use in a toolbar.
 */
class ToolbarSeparator extends JComponent
{


    // Default constructor.
    public ToolbarSeparator()
    {
    } //ToolbarSeparator


    /**
     * Draws a two-pixel etched line: a shadow column at x=0 and a highlight column at x=1. Each
     * spans the full height. The -1 keeps the end point on the last row inside the component.
     */
    public void paintComponent(Graphics graphics)
    {
        int componentHeight = getSize().height;


        graphics.setColor(ColorUtil.getControlShadowColor());
        graphics.drawLine(0, 0, 0, componentHeight-1);

        graphics.setColor(ColorUtil.getControlLtHighlightColor());
        graphics.drawLine(1, 0, 1, componentHeight-1);
    } //paintComponent
} //ToolbarSeparator
