/*
 * Sets the device extent from the bounds parsed by its base record.
 */
package com.dranetor.MetafileRenderer;

class SetDeviceExtentRecord extends BoundsRecord
   {
   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.setDeviceExtent(this.bounds);
      return true;
      }
   }
