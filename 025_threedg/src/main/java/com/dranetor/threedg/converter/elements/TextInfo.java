/*
 * Public record of a text item's position, size, text, font name and alignment.
 */
package com.dranetor.threedg.converter.elements;

public class TextInfo
{
    public int x;
    public int y;
    public int height;
    public int width;
    public String text;
    public String fontName;
    public int align;
}
