/*
 * Bundles a piece of text with its width, height, font and rotation angle, all set once in the
 * constructor.
 */
package com.dranetor.threedg.chart;

import java.awt.Font;

class TextStyle
{
  protected String text;
  protected int width, height, angle;
  protected Font font;

  public TextStyle( String text, int width, int height, Font font, int angle )
  {
    this.text = text;
    this.width = width;
    this.height = height;
    this.font = font;
    this.angle = angle;
  }
}
