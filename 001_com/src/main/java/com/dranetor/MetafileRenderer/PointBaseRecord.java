/*
 * Shared parser for records holding one 32-bit point; subclasses such as SetOriginRecord and
 * SetPenLocationRecord supply play and use the point field.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

class PointBaseRecord extends EMFRecord
   {
   Point point;

   boolean validate(Metafile metafile)
      {
      try
         {
         this.point = this.readPoint32();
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
      stringbuffer.append(this.point);
      return stringbuffer.toString();
      }
   }
