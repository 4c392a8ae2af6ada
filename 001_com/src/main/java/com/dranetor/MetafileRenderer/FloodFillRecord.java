/*
 * Reads a point, a colour and a mode as 32-bit fields, and on replay passes all four to the device
 * context's brush state.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Paint;
import java.io.IOException;

class FloodFillRecord extends EMFRecord
   {
   int x;
   int y;
   Paint color;
   int mode;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.x = this.readInt32s();
         this.y = this.readInt32s();
         this.color = this.readColor();
         this.mode = this.readInt32s();
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      // The point's x and y take the first two arguments of setBrushState, where the indirect
      // brush record passes -1 and its style.
      devicecontext.setBrushState(this.x, this.y, this.getPaint(devicecontext), this.mode);
      return true;
      }

   /**
    * Overridable source of the replayed paint; here it is the colour as read.
    */
   Paint getPaint(DeviceContext devicecontext)
      {
      return this.color;
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.x).append(", ");
      stringbuffer.append(this.y).append(", ");
      stringbuffer.append(this.color).append(", ");
      stringbuffer.append(this.mode);
      return stringbuffer.toString();
      }
   }
