/*
 * Image filter that passes pixels on unchanged in mode 0. In modes 1 and 2 it swaps the image's
 * width and height and rewrites each incoming block with rows and columns exchanged. setDimensions
 * must arrive before setPixels, since the stored size sets the size of each destination buffer.
 */
package com.dranetor.threedg.pfj.shapes;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

public class ImageRotationFilter extends ImageFilter
{
  private int mode;
  private int width;
  private int height;

  public ImageRotationFilter(Color transparent)
  {
    this(0);
  }

  /**
   * Any rotate value other than 1 or 2 becomes mode 0.
   */
  public ImageRotationFilter(int rotate) {
    if ((rotate == 1) || (rotate == 2))
      this.mode = rotate;
    else
      this.mode = 0;
  }

  public void setDimensions(int d1, int d2)
  {
    this.width = d1;
    this.height = d2;
    if ((this.mode == 1) || (this.mode == 2))
      this.consumer.setDimensions(d2, d1);
    else
      this.consumer.setDimensions(d1, d2);
  }

  /**
   * Clears the 2 and 4 bits, ImageConsumer's TOPDOWNLEFTRIGHT and COMPLETESCANLINES, and passes
   * the other hints through.
   */
  public void setHints(int h)
  {
    // rotated pixels no longer arrive top-down, left-right in complete scanlines
    this.consumer.setHints(h & 0xFFFFFFF9);
  }

  /**
   * Arguments follow ImageFilter.setPixels (x, y, w, h, model, pixels, off, scansize). In mode 1,
   * with scansize equal to w and w 3, h 2, the source's top-right pixel (c 1, d 1) lands at
   * destination index 0. The block is then delivered at (y, x) with w and h swapped.
   */
  public void setPixels(int d1, int d2, int d3, int d4, ColorModel colorModel, int[] pix, int i1, int i2)
  {
    int[] destPix = new int[this.width * this.height];
    switch (this.mode)
    {
    case 1:
      for (int c = 1; c <= d4; c++) {
        for (int d = 1; d <= d3; d++)
          destPix[(c + d * d4 - d4 - 1)] = pix[(i1 + c * i2 - d)];
      }
      this.consumer.setPixels(d2, d1, d4, d3, colorModel, destPix, 0, d4); break;
    case 2:
      for (int c = 1; c <= d4; c++) {
        for (int d = 1; d <= d3; d++)
          destPix[(i2 - d)] = pix[(i1 + c * i2 - d)];
      }
      // Mode 2 places the block's x at height - y - 1, counting from the far edge of the source
      // height.
      int d = this.height - d2 - 1;
      this.consumer.setPixels(d, d1, d4, d3, colorModel, destPix, 0, d4); break;
    default:
      this.consumer.setPixels(d2, d1, d4, d3, colorModel, pix, 0, d4);
    }
  }

  public void setPixels(int d1, int d2, int d3, int d4, ColorModel colorModel, byte[] pix, int i1, int i2)
  {
    byte[] destPix = new byte[this.width * this.height];
    switch (this.mode)
    {
    case 1:
      for (int c = 1; c <= d4; c++) {
        for (int d = 1; d <= d3; d++)
          destPix[(c + d * d4 - d4 - 1)] = pix[(i1 + c * i2 - d)];
      }
      this.consumer.setPixels(d2, d1, d4, d3, colorModel, destPix, 0, d4); break;
    case 2:
      for (int c = 1; c <= d4; c++) {
        for (int d = 1; d <= d3; d++)
          destPix[(i2 - d)] = pix[(i1 + c * i2 - d)];
      }
      int d = this.height - d2 - 1;
      this.consumer.setPixels(d, d1, d4, d3, colorModel, destPix, 0, d4); break;
    default:
      this.consumer.setPixels(d2, d1, d4, d3, colorModel, pix, 0, d4);
    }
  }
}
