/*
 * Replays its extent as the view extent, and while the metafile is not rendering sets the frame
 * from it.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;

class SetWindowExtentRecord extends ExtentRecord
   {
   boolean read(Metafile metafile)
      {
      if (!super.read(metafile))
         return false;
      if (!metafile.isRendering())
         metafile.setFrame(new Rectangle(0, 0, (int) Math.abs(this.extent.x), (int) Math.abs(this.extent.y)));
      return true;
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.setViewExtent(this.extent);
      return true;
      }
   }
