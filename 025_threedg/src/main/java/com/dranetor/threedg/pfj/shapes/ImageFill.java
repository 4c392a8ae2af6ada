/*
 * Paints an image into an area, either tiled (mode 0) or stretched (any other mode), and reads the
 * source with one of four orientation codes. applyStyle copies the three settings and the image
 * from another ImageFill, and equals compares the same four. The image field is transient, so a
 * deserialized instance holds a null image.
 */
package com.dranetor.threedg.pfj.shapes;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class ImageFill extends ImageMaskRenderer
{
  public static final int MODE_TILE = 0;
  public static final int MODE_STRETCH = 1;
  public static final int ORIENTATION_0 = 0;
  public static final int ORIENTATION_90 = 1;
  public static final int ORIENTATION_180 = 2;
  public static final int ORIENTATION_270 = 3;
  public static final int ALIGN_START = 0;
  public static final int ALIGN_CENTER = 1;
  public static final int ALIGN_END = 2;
  public static final int ALIGN_FILL = 3;
  private int tileMode;
  private int orientation;
  private int alignment;
  private transient Image image;

  public ImageFill()
  {
    this.tileMode = 0;

    this.orientation = 0;

    this.alignment = 0;

    this.image = null;
  }

  public ImageFill(Image image, int mode, int orientation, int align) {
    this.tileMode = mode;
    this.orientation = orientation;
    this.alignment = align;
    this.image = image;
  }

  /**
   * The argument must be an ImageFill; any other FillObject fails the cast with a
   * ClassCastException.
   */
  public void applyStyle(FillObject fs)
  {
    this.tileMode = ((ImageFill)fs).tileMode;
    this.orientation = ((ImageFill)fs).orientation;
    this.alignment = ((ImageFill)fs).alignment;
    this.image = ((ImageFill)fs).image;
  }

  public boolean equals(Object obj)
  {
    boolean result;
    if ((obj instanceof ImageFill))
    {
      ImageFill fs = (ImageFill)obj;
      result = (this.tileMode == fs.tileMode) && (this.orientation == fs.orientation) && (this.alignment == fs.alignment);

      // Two null images count as equal, and a null image against a non-null one as unequal;
      // otherwise the images' own equals decides.
      if (result)
      {
        if (((this.image == null ? 1 : 0) != (fs.image == null ? 1 : 0))) result = false;

        if ((this.image != null) && (fs.image != null))
        {
          if (!this.image.equals(fs.image)) result = false;
        }
      }
    }
    else result = false;

    return result;
  }

  protected void renderContent(Graphics g, Component component, int x, int y, int width, int height)
  {
    boolean result = false;

    // Nothing is drawn when waitForImage reports false.
    if (!waitForImage(component, this.image)) {
      return;
    }
    int iheight = this.image.getHeight(null);
    int iwidth = this.image.getWidth(null);

    // Tiles start at 0,0 and step by the image size until width and height are covered, so the
    // last column or row may run past them; for width 100 and an image 30 wide, the columns start
    // at 0, 30, 60 and 90.
    if (this.tileMode == 0) {
      for (int m = 0; m < width; m += iwidth)
      {
        int n = 0;

        while (n < height) {
          // drawImage may report the image as not yet complete, so retry a bounded number of times
          boolean painted = false;
          for (int r = 0; (!painted) && (r < 10000); r++)
          {
            // Orientation 1 reads the source with its y axis reversed, 2 with its x axis reversed,
            // and 3 with both reversed.
            if (this.orientation == 0) result = g.drawImage(this.image, m, n, iwidth, iheight, null);
            else if (this.orientation == 1) result = g.drawImage(this.image, m, n, m + iwidth, n + iheight, 0, iheight, iwidth, 0, null);
            else if (this.orientation == 2) result = g.drawImage(this.image, m, n, m + iwidth, n + iheight, iwidth, 0, 0, iheight, null);
            else if (this.orientation == 3) {
              result = g.drawImage(this.image, m, n, m + iwidth, n + iheight, iwidth, iheight, 0, 0, null);
            }

            if (result) {
              n += iheight;
              painted = true;
            }
          }
        }
      }

    }
    else
    {
      // Stretch mode scales the image to x, y, width, height and repeats the draw until drawImage
      // returns true.
      boolean painted = false;
      do
      {
        if (this.orientation == 0) painted = g.drawImage(this.image, x, y, width, height, null);
        else if (this.orientation == 1) painted = g.drawImage(this.image, x, y, x + width, y + height, y, y + iheight, x + iwidth, x, null);
        else if (this.orientation == 2) painted = g.drawImage(this.image, x, y, x + width, y + height, iwidth, 0, 0, iheight, null);
        else if (this.orientation == 3) {
          painted = g.drawImage(this.image, x, y, x + width, y + height, x + iwidth, y + iheight, x, y, null);
        }
      }
      while (!painted);
    }
  }
}
