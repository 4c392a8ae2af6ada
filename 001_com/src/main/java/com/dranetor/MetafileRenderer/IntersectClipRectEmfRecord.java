/*
 * Intersects the clip with the record's rectangle and returns the context's result.
 */
package com.dranetor.MetafileRenderer;

class IntersectClipRectEmfRecord extends RectBaseRecord
   {
   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.intersectClip(this.bounds);
      }
   }
