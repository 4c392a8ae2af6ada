/*
 * Public record of a label's position, size, text, font name and alignment.
 */
package com.dranetor.threedg.converter.elements;

public class LabelInfo
{
    public int x;
    public int y;
    public int width;
    public int height;
    public String text;
    public String fontName;
    public int align;
}
