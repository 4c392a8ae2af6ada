package com.dranetor.reports.common;

public abstract class CrystalImage {
   /**
    * The format probes run in this order and the first match wins. EMF and WMF are probed at
    * offset 0. Anything unrecognized goes to BitmapImage.fromData.
    */
   public static ICrystalImage createImage(byte[] data) {
      if (RasterImage.isBitmapData(data)) {
         return RasterImage.fromBytes(data);
      } else if (ClipboardImageParser.isRecognized(data)) {
         return ClipboardImageParser.parse(data);
      } else if (EmfImage.isEmf(data, 0)) {
         return EmfImage.create(data, 0);
      } else if (WmfImage.isWmf(data, 0)) {
         return WmfImage.createFromBytes(data, 0);
      } else {
         return BitmapImage.fromData(data);
      }
   }
}
