/*
 * Replays the point read by PointBaseRecord as the device context's origin.
 */
package com.dranetor.MetafileRenderer;

class SetOriginRecord extends PointBaseRecord
   {
   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.setOrigin(this.point);
      return true;
      }
   }
