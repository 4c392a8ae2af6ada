/*
 * Reads a pattern brush whose bitmap, when present, replaces the plain colour of the parent brush
 * record at replay.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;

import java.awt.Paint;
import java.io.IOException;

class DIBCreatePatternBrushRecord extends CreateBrushIndirectRecord
   {
   private DeviceIndependentBitmap bitmap;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.style = this.readInt16u();
         int i = this.readInt16u();
         // A second word of 1 only flags the metafile as using something unimplemented; parsing
         // carries on.
         if (i == 1)
            metafile.markUnimplemented();
         this.bitmap = this.readBitmap(-1, -1);
         // A successfully read bitmap overrides the style read above with 0.
         if (this.bitmap != null)
            this.style = 0;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      // Reached only when every read succeeded.
      this.checkBitmap(this.bitmap, metafile);
      return true;
      }

   Paint getPaint(DeviceContext devicecontext)
      {
      if (this.bitmap == null)
         return this.color;
      return devicecontext.createBitmapPaint(this.bitmap);
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.style).append(", ");
      stringbuffer.append(this.bitmap);
      return stringbuffer.toString();
      }
   }
