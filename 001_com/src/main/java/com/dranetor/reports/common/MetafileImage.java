/*
 * Wraps the bytes of a vector metafile image, keeping a private copy and a Metafile parsed from
 * that copy when the object is built. The size in twips is also fixed then, either from the caller
 * or from the metafile frame and resolution. draw renders straight onto a caller's graphics.
 * renderImage rasterises into a BufferedImage, which it caches weakly together with the bounds and
 * background colour used, so repeat requests with the same arguments can reuse it. The raw bytes
 * leave only as copies through getMetafileData.
 */
package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.enums.ImageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class MetafileImage extends AbstractCrystalImage {
   private static final Logger LOG = LogManager.getLogger("com.dranetor.common");
   private Metafile metafile;
   private final byte[] data;
   private final TwipSize size;
   /**
    * Weak so the raster can be reclaimed under memory pressure; cachedBounds and cachedBgColor
    * record what it was drawn with.
    */
   private WeakReference<BufferedImage> cachedImage;
   private Rectangle cachedBounds;
   private Color cachedBgColor;
   private ImageFormat format;
   // white when the caller names no background
   private static final Color defaultBackgroundColor = Color.white;

   protected MetafileImage(ImageFormat format, byte[] data, int startOffset, ImageFormat[] requestableFormats) {
      this(format, data, startOffset, null, requestableFormats);
   }

   protected MetafileImage(ImageFormat format, byte[] data, int startOffset, TwipSize sizeOverride, ImageFormat[] requestableFormats) {
      super(requestableFormats);
      // Copies from startOffset to the end, so the stored array begins at the metafile; a
      // startOffset past the array length makes the length negative and throws.
      this.data = new byte[data.length - startOffset];
      System.arraycopy(data, startOffset, this.data, 0, this.data.length);
      // A parse failure leaves metafile null, and then computeSize gives a null size unless the
      // caller supplied one.
      this.metafile = loadMetafile(this.data, 0);
      this.format = format;
      if (sizeOverride != null) {
         this.size = sizeOverride;
      } else {
         this.size = computeSize(this.metafile);
      }

      this.cachedImage = null;
      this.cachedBounds = null;
   }

   @Override
   public boolean canFetchAsMetafile() {
      return true;
   }

   public boolean isWmf() {
      return ImageFormat.WMF == this.format;
   }

   public boolean isEmf() {
      return ImageFormat.EMF == this.format;
   }

   protected static Metafile loadMetafile(byte[] arr, int offset) {
      try {
         return new Metafile(arr, offset, arr.length - offset);
      } catch (IOException e) {
         LOG.error("Failed to load a metafile.  Metafile is set to null.", e);
         return null;
      }
   }

   /**
    * Converts the frame to twips at the metafile's resolution. It falls back to 96 per inch when
    * no resolution is reported or either axis is zero, which also avoids dividing by zero. A frame
    * 960 wide at 96 gives 960 * 1440 / 96 = 14400 twips, truncated by integer division.
    */
   private static TwipSize computeSize(Metafile mf) {
      Rectangle rect = mf == null ? null : mf.getFrame();
      if (rect == null) {
         return null;
      } else {
         int dpi_x = 96;
         int dpi_y = 96;
         Dimension res = mf.getResolution();
         if (res != null && res.width != 0 && res.height != 0) {
            dpi_x = res.width;
            dpi_y = res.height;
         }

         int width = rect.width * 1440 / dpi_x;
         int height = rect.height * 1440 / dpi_y;
         return new TwipSize(width, height);
      }
   }

   static boolean dumpEnabled = false;
   private static int dumpCounter = 0;

   /**
    * Writes the bytes from offset into a numbered file in the working directory; the counter
    * advances even when writing fails, and write errors are ignored.
    */
   protected static void dumpToFile(byte[] arr, int offset, String extension) {
      int len = arr.length - offset;
      String fileName = "Metafile" + dumpCounter++ + "." + extension;

      try (FileOutputStream fos = new FileOutputStream(fileName)) {
         fos.write(arr, offset, len);
      } catch (IOException e) {
      }
   }

   @Override
   public void draw(Graphics2D g, int x, int y, int width, int height, Color bgColor) {
      // Draws on a copy so the colour and rendering hint set here don't change the caller's
      // graphics.
      g = (Graphics2D)g.create();
      if (null != bgColor) {
         g.setColor(bgColor);
         g.fillRect(x, y, width, height);
         g.drawRect(x, y, width, height);
      }

      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      this.metafile.renderAnisotropically(g, new Rectangle(x, y, width, height));
      g.dispose();
   }

   @Override
   protected Image renderImage(Rectangle bounds, Color bgColor) {
      // The cache is used only when the bounds and background colour match and the image has not
      // been collected.
      if (null == bgColor) {
         bgColor = defaultBackgroundColor;
      }
      if (null != this.cachedImage) {
         Image image = this.cachedImage.get();
         if (null != image && this.cachedBounds.equals(bounds) && bgColor.equals(this.cachedBgColor)) {
            return image;
         }
      }

      // Null bounds fall back to the metafile frame, so the raster takes the frame's size.
      if (null == bounds) {
         bounds = this.metafile.getFrame();
      }

      int width = (int)bounds.getWidth();
      int height = (int)bounds.getHeight();
      BufferedImage image = new BufferedImage(width, height, 4);
      Graphics2D g = (Graphics2D)image.getGraphics();

      g.setColor(bgColor);
      g.fillRect(0, 0, width, height);
      g.drawRect(0, 0, width, height);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      this.metafile.renderAnisotropically(g, new Rectangle(width, height));
      g.dispose();
      // Records the arguments the raster was made with, for the cache test above.
      this.cachedBounds = bounds;
      this.cachedBgColor = bgColor;
      this.cachedImage = new WeakReference<>(image);
      return image;
   }

   @Override
   public TwipSize getSize() {
      return this.size;
   }

   @Override
   public Dimension getPixelSize() {
      // Null unless both a size and a resolution are known; each axis is converted with its own
      // resolution.
      Dimension pixel_size = null;
      Dimension res = this.getResolution();
      if (this.size != null && res != null) {
         int width = CrystalGraphicsUtil.TwipsToPixelsInt(res.width, this.size.cx);
         int height = CrystalGraphicsUtil.TwipsToPixelsInt(res.height, this.size.cy);
         pixel_size = new Dimension(width, height);
      }

      return pixel_size;
   }

   @Override
   public Dimension getResolution() {
      return this.metafile.getResolution();
   }

   @Override
   public Image getJavaAwtImage() {
      return null;
   }

   @Override
   public byte[] getMetafileData() {
      // Returns a copy, so callers can't change the stored bytes.
      return this.data.clone();
   }

   @Override
   public boolean isRasterImage() {
      return false;
   }
}
