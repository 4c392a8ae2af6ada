/*
 * Reads a saved-state number and replays it by passing it to popState.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class RestoreDCRecord extends WMFRecord
   {
   private int saved;

   boolean validate(Metafile metafile)
      {
      try
         {
         // Read as signed 16 bits, so a stored 0xFFFF arrives as -1 rather than 65535.
         this.saved = this.readInt16s();
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.popState(this.saved);
      return true;
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.saved);
      return stringbuffer.toString();
      }
   }
