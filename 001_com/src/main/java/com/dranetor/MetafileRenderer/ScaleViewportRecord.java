/*
 * Scales the device extent by left/top and right/bottom as double ratios.
 */
package com.dranetor.MetafileRenderer;

class ScaleViewportRecord extends LongRectRecord
   {
   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.scaleDeviceExtent((double) this.left / this.top, (double) this.right / this.bottom);
      return true;
      }
   }
