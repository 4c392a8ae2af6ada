/*
 * Shared parser for records holding one 32-bit rectangle, used by the clip records; subclasses add
 * play while this class supplies validate and describe.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;
import java.io.IOException;

class RectBaseRecord extends EMFRecord
   {
   Rectangle bounds;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.bounds = this.readRectangle32();
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public String describe()
      {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(this.bounds);
      return stringbuffer.toString();
      }
   }
