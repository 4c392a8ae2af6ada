package com.torvevia.priterio.paragrapher;

import java.awt.Color;

/**
 * This is the common base of classes used to represent a contiguous paragraph unit of free-flowing text or a tab.
 */
public class PParagraphElement
{
    /**
     * Set once at construction and shared by all subclasses.
     */
    protected final PFont font;
    protected final Color colour;

    public PParagraphElement(PFont font, Color colour)
    {
        this.font = font;
        this.colour = colour;
    }

    /**
     * @return the font
     */
    public PFont getFont()
    {
        return font;
    }

    /**
     * @return the colour
     */
    public Color getColour()
    {
        return colour;
    }
}
