/*
 * Reads a rounded rectangle and replays it as a fill followed by an outline, using the same bounds
 * and corner size.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;

class RoundRectRecord extends WMFRecord
   {
   Rectangle bounds;
   Dimension corner;

   boolean validate(Metafile metafile)
      {
      try
         {
         // The corner size comes before the rectangle in the record, so the two reads must keep
         // this order.
         this.corner = this.readDimension16Reversed();
         this.bounds = this.readRectangleReversed16();
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.fillRoundRect(this.bounds, this.corner);
      devicecontext.drawRoundRect(this.bounds, this.corner);
      return true;
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.bounds).append(", ");
      stringbuffer.append(this.corner);
      return stringbuffer.toString();
      }
   }
