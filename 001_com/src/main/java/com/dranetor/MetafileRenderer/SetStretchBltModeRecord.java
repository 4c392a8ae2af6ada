/*
 * Reads a stretch mode as an unsigned 16-bit word and replays it through setStretchMode, returning
 * its result; describe prints the number.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class SetStretchBltModeRecord extends WMFRecord
   {
   int mode;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.mode = this.readInt16u();
         return true;
         }
      catch (IOException ioexception)
         {
         // Returning false here marks the record as failing validation.
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.setStretchMode(this.mode);
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.mode);
      return stringbuffer.toString();
      }
   }
