/*
 * Reads a combine mode and replays it by merging the current path into the clip, then discarding
 * the path.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class SelectClipPathRecord extends EMFRecord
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
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      // The path is combined before abortPath clears it, so these two calls keep this order.
      devicecontext.combineClipPath(this.mode);
      devicecontext.abortPath();
      return true;
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.mode);
      return stringbuffer.toString();
      }
   }
