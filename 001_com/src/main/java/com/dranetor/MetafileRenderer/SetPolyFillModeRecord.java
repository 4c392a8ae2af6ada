/*
 * Reads a fill mode as an unsigned 16-bit word and replays it through setFillRule, returning that
 * call's result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class SetPolyFillModeRecord extends WMFRecord
   {
   int fillMode;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.fillMode = this.readInt16u();
         return true;
         }
      catch (IOException ioexception)
         {
         // A short record fails validation rather than throwing.
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.setFillRule(this.fillMode);
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.fillMode);
      return stringbuffer.toString();
      }
   }
