/*
 * Subtracts the record's rectangle from the clip and returns the context's result.
 */
package com.dranetor.MetafileRenderer;

class ExcludeClipRectEmfRecord extends RectBaseRecord
   {
   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.subtractClip(this.bounds);
      }
   }
