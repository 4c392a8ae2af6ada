/*
 * Reads a brush as style, colour and hatch, and on replay hands them to the device context's brush
 * state with -1 as the first argument.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Paint;
import java.io.IOException;

class CreateBrushIndirectRecord extends WMFRecord
   {
   int style;
   Paint color;
   int hatch;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.style = this.readInt16u();
         this.color = this.readColor();
         this.hatch = this.readInt16u();
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.setBrushState(-1, this.style, this.getPaint(devicecontext), this.hatch);
      return true;
      }

   /**
    * Hook for the paint passed at replay; the pattern-brush subclass returns a bitmap paint
    * instead.
    */
   Paint getPaint(DeviceContext devicecontext)
      {
      return this.color;
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.style).append(", ");
      stringbuffer.append(this.color).append(", ");
      stringbuffer.append(this.hatch);
      return stringbuffer.toString();
      }
   }
