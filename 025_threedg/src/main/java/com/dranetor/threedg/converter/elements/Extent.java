/*
 * Plain record of a width, height, depth and count, all public int fields.
 */
package com.dranetor.threedg.converter.elements;

public class Extent
{
    public int width;
    public int height;
    public int count;
    public int depth;
}
