package com.dranetor.threedg.pfj.f.table;

/**
 * Supplies a caption string.
 */
public interface CaptionProvider
{
    /**
     * Returns the caption text; the contract here says nothing about null.
     */
    String getCaption();
}
