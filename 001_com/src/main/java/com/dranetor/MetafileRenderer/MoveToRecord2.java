/*
 * Reads one point with readPoint16Reversed and replays it by moving the device context to that
 * point; describe prints the point.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

class MoveToRecord2 extends WMFRecord
   {
   Point point;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.point = this.readPoint16Reversed();
         return true;
         }
      catch (IOException ioexception)
         {
         // A short record leaves point unset and reports failure rather than throwing.
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      devicecontext.moveTo(this.point);
      return true;
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.point);
      return stringbuffer.toString();
      }
   }
