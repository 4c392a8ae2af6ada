package com.torvevia.priterio.paragrapher;

import java.awt.Color;

/**
 * This class represents a tab within a paragraph.
 */
public final class PTabElement extends PParagraphElement
{
    /**
     * Carries only a font and colour, with no text of its own.
     */
    public PTabElement(PFont font, Color colour)
    {
        super(font, colour);
    }
}
