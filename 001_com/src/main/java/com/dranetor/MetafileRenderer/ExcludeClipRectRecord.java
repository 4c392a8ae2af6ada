/*
 * Removes the record's rectangle from the clip region, returning the context's result.
 */
package com.dranetor.MetafileRenderer;

class ExcludeClipRectRecord extends RectBaseRecord
   {
   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.subtractClip(this.bounds);
      }
   }
