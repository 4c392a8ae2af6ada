/*
 * Reads a 32-bit mapping mode and replays it through setMapMode, passing back that call's result;
 * describe prints the number.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class SetMapModeRecord extends EMFRecord
   {
   private int mode;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.mode = this.readInt32s();
         return true;
         }
      catch (IOException ioexception)
         {
         // A short record fails validation instead of throwing.
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.setMapMode(this.mode);
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.mode);
      return stringbuffer.toString();
      }
   }
