/*
 * Reads a 32-bit arc direction and replays it through setArcDirection, whose result becomes the
 * play result; describe prints the raw value.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class SetArcDirectionRecord extends EMFRecord
   {
   private int direction;

   boolean validate(Metafile metafile)
      {
      try
         {
         // The value is stored as read; play passes it on unchanged.
         this.direction = this.readInt32s();
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.setArcDirection(this.direction);
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.direction);
      return stringbuffer.toString();
      }
   }
