package com.dranetor.reports.common;

public abstract class CrystalImage {
   /**
    * The format probes run in this order and the first match wins. EMF and WMF are probed at
    * offset 0. Anything unrecognized goes to JavaImage.fromBytes.
    */
   public static ICrystalImage createImage(byte[] data) {
      if (BitmapImage.isBitmap(data)) {
         return BitmapImage.fromBytes(data);
      } else if (ClipboardImageParser.isRecognized(data)) {
         return ClipboardImageParser.parse(data);
      } else if (EMFImage.isEmf(data, 0)) {
         return EMFImage.create(data, 0);
      } else if (WMFImage.isWmf(data, 0)) {
         return WMFImage.create(data, 0);
      } else {
         return JavaImage.fromBytes(data);
      }
   }
}
