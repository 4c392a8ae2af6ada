/*
 * Reads an ellipse's bounding rectangle and replays it as a fill followed by an outline.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;
import java.io.IOException;

class EllipseRecord extends WMFRecord
   {
   private Rectangle bounds;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.bounds = this.readRectangleReversed16Ext(true);
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      // Filling first lets the outline drawn next sit on top of the interior.
      devicecontext.fillEllipse(this.bounds);
      devicecontext.drawEllipse(this.bounds);
      return true;
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.bounds);
      return stringbuffer.toString();
      }
   }
