/*
 * Type-safe enumeration of graphic resource kinds (font, palette, texture), used to tag each
 * GraphicResource. Only the three shared constants exist, each with an int code from 0 to 2.
 */
package com.torvevia.visualization.graphic.resource;

public final class GraphicResourceType {

    public static final int I_FONT     = 0; 
    public static final int I_PALETTE  = 1; 
    public static final int I_TEXTURE  = 2; 

    /**
     * Indexed by value_ in toString, so the order must match the I_ codes.
     */
    private static final String[] SVALUES = { "FONT", "PALETTE", "TEXTURE" };

    public static final GraphicResourceType FONT    =new GraphicResourceType(I_FONT);
    public static final GraphicResourceType PALETTE =new GraphicResourceType(I_PALETTE);
    public static final GraphicResourceType TEXTURE =new GraphicResourceType(I_TEXTURE);
    
    private final int value_;

    private GraphicResourceType(int value) {
        value_ = value;
    }

    public int value() {
        return value_;
    }
    
    public String toString() {
        return SVALUES[value_];
    }

}
