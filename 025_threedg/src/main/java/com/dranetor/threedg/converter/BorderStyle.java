/*
 * Describes a border by visibility, width, style, color, shadow and line style, set either field
 * by field after the no-argument constructor or all at once by the six-argument one.
 */
package com.dranetor.threedg.converter;

class BorderStyle
{

    BorderStyle()
    {
    }

    /**
     * Arguments map in order to visible, width, style, color, shadow and lineStyle.
     */
    BorderStyle(boolean flag, int width, int style, int color, int shadow, int field_5_lineStyle)
    {
        visible = flag;
        this.width = width;
        this.style = style;
        this.color = color;
        this.shadow = shadow;
        lineStyle = field_5_lineStyle;
    }

    boolean visible;
    int width;
    
    int style;
    int color;
    
    int shadow;
    
    int lineStyle;
    
    public static final int STYLE_SOLID = 1;
    public static final int STYLE_DASHED = 2;
    public static final int STYLE_DOTTED = 3;
    
    /**
     * Shared mutable instance that starts invisible; its style value 2 equals STYLE_DASHED, and
     * changes to its fields reach every reader.
     */
    static BorderStyle DEFAULT_STYLE = 
        new BorderStyle(
            false, 
            15,  
            2, 
            65535, 
            65535, 
            0);
}
