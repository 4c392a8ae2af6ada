/*
 * Parses a bitmap file header and checks its signature and its two reserved words, which must be
 * zero. It keeps the size of the bitmap data that follows for getDataSize.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class BMPFileHeaderRecord extends BMPRecord
   {
   private int dibSize;

   public int getDataSize()
      {
      return this.dibSize;
      }

   boolean validate(Metafile metafile)
      {
      try
         {
         int i = this.readInt16u();
         // 19778 is the "BM" file signature
         if (i != 19778)
            return false;
         // The size field counts the whole file, so the 14 header bytes are subtracted; a size of
         // 1078 gives 1064.
         this.dibSize = this.readInt32s() - 14;
         int reserved1 = this.readInt16u();
         int reserved2 = this.readInt16u();
         if (reserved1 != 0 || reserved2 != 0)
            return false;
         this.readInt32s();
         return true;
         }
      catch (IOException ioexception)
         {
         return false;
         }
      }

   public boolean play(DeviceContext devicecontext, int i)
      {
      return true;
      }
   }
