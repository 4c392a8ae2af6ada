/*
 * Reads one 32-bit word split into a flag and an index and replays them through setStateFromSlot,
 * returning its result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class SkippedRecordBase extends EMFRecord
   {
   private boolean flag;
   private int index;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.index = this.readInt32s();
         // the high bit is a flag, the remaining bits the index
         this.flag = (this.index & -2147483648) != 0;
         // A word of -2147483643 gives flag true and index 5; a word of 5 gives flag false and
         // index 5.
         this.index &= 2147483647;
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      return devicecontext.setStateFromSlot(this.flag, this.index);
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.flag).append(", ");
      stringbuffer.append(this.index);
      return stringbuffer.toString();
      }
   }
