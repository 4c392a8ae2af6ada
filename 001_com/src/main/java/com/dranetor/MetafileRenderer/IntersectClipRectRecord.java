/*
 * Intersects the clip with the record's rectangle at replay.
 */
package com.dranetor.MetafileRenderer;

class IntersectClipRectRecord extends RectBaseRecord
   {
   boolean validate(Metafile metafile)
      {
      if (!super.validate(metafile))
         return false;
      // Only the first such record seen while the frame is unset supplies the frame.
      if (metafile.getFrame() == null)
         metafile.setFrame(this.bounds);
      return true;
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.intersectClip(this.bounds);
      }
   }
