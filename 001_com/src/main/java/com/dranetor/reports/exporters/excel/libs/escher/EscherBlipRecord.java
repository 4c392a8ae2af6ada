/*
 * Base for raster blip records: keeps a 16-byte checksum in a raster header and writes that header
 * followed by the stream body. Sizes come from the stream size, so a blip with no stored stream
 * takes no space and writes nothing.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

abstract class EscherBlipRecord extends EscherStreamRecord 
{
   protected final EscherStructs.RASTER_BLIP_HEADER rasterHeader;
   

   
   public EscherBlipRecord(FbseRecord parent, short instance)
   {
      super(parent,instance);
      this.rasterHeader = new EscherStructs.RASTER_BLIP_HEADER();
   }
   
   @Override
   public void setData( byte[] data )
   {
      // Exactly the first 16 bytes are copied into the header checksum, so shorter arrays are
      // rejected and longer ones are cut off.
      if (data.length < 16)
         throw new IllegalArgumentException("invalid checksum");
      System.arraycopy(data,0,this.rasterHeader.checksum,0,16);
   }
   
   @Override
   public long getTotalSize()
   {
      long dataSize = getBodySize();
      if (0 == dataSize)
         return 0;
      return 8 + dataSize;
   }
   
   @Override
   public long getBodySize()
   {
      long streamSize = getStreamSize();
      if (0 == streamSize)
         return 0;

      // The body is 17 raster header bytes plus the stream bytes: a 100-byte stream gives 117, or
      // 125 in total with the 8-byte record header.
      return 17 + streamSize;
   }
   
   @Override
   public void write( IEndianWriter writer, boolean writeHeader )
         throws IOException 
   {
      if (0 == getStreamSize())
         return;
      if (writeHeader)
         writeHeader(writer);
      
      this.rasterHeader.compression = -1;
      this.rasterHeader.write( writer );
      writeBody(writer);
   }
   
}
