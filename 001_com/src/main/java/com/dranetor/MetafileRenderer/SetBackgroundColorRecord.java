/*
 * Reads a background colour with readColor and replays it through setBackgroundColor, returning
 * that call's result; describe prints the colour.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Color;
import java.io.IOException;

class SetBackgroundColorRecord extends EMFRecord
   {
   private Color color;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.color = this.readColor();
         return true;
         }
      catch (IOException ioexception)
         {
         // A short record reports failure and leaves color unset.
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.setBackgroundColor(this.color);
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.color);
      return stringbuffer.toString();
      }
   }
