/*
 * Converts lengths between twips and screen pixels at 1440 twips per inch. The screen resolution
 * comes from the AWT toolkit. On Mac OS X, or when the toolkit throws, it falls back to 96 dpi.
 */
package com.dranetor.reports.common;

import java.awt.Toolkit;

public class CrystalGraphicsUtil {
   private static final int DEFAULT_RESOLUTION = 96;

   public static int GetDefaultScreenResolution() {
      return 96;
   }

   public static int GetScreenResolution() {
      String osName = System.getProperty("os.name");
      if (osName.toLowerCase().startsWith("mac os x")) {
         return GetDefaultScreenResolution();
      } else {
         Toolkit toolkit = Toolkit.getDefaultToolkit();
         int resolution = GetDefaultScreenResolution();

         try {
            // A toolkit failure, such as one in a headless environment, is swallowed, so the 96
            // dpi default set just above stays in effect.
            resolution = toolkit.getScreenResolution();
         } catch (Exception e) {
         }

         return resolution;
      }
   }

   public static int TwipsToPixelsInt(long twips) {
      return TwipsToPixelsInt(GetScreenResolution(), twips);
   }

   public static int TwipsToPixelsInt(int resolution, long twips) {
      float twipsPerInch = 1440.0F;
      // Rounds up, so any nonzero length shows at least one pixel. For example, 100 twips at 96
      // dpi is 100 * 96 / 1440 = 6.67, which gives 7.
      return (int)Math.ceil((float)twips * (float)resolution / twipsPerInch);
   }

   public static int PixelsToTwipsInt(int pixels) {
      return PixelsToTwipsInt(GetScreenResolution(), pixels);
   }

   public static int PixelsToTwipsInt(int resolution, int pixels) {
      float twipsPerInch = 1440.0F;
      // Truncates toward zero instead of rounding. For example, at 96 dpi each pixel is 1440 / 96
      // = 15 twips, so 7 pixels give 105.
      return (int)(twipsPerInch / (float)resolution * (float)pixels);
   }
}
