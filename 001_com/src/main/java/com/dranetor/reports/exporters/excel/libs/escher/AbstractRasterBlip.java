/*
 * Serves as the base for raster picture records. Each body is a 17-byte header, made of a 16-byte
 * checksum and one compression byte, followed by content that a subclass supplies through
 * getContentSize and writeContent. The size methods and write all depend on getContentSize, so a
 * record with no content measures zero bytes and writes nothing, not even its record header.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

abstract class AbstractRasterBlip extends EscherRecord
{
   /**
    * Created zeroed. setChecksum fills its checksum and write overwrites its compression byte.
    */
   protected final EscherStructs.RASTER_BLIP_HEADER rasterHeader = new EscherStructs.RASTER_BLIP_HEADER();

   /**
    * @param recordId
    */
   public AbstractRasterBlip(EscherContext context, short recordId)
   {
      super(context, recordId);
   }  

   /* (non-Javadoc)
    * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#setChecksum(byte[])
    */
   @Override
   public void setChecksum(byte[] checksum)
   {
      // Arrays longer than 16 bytes are accepted and only their first 16 bytes are copied. Shorter
      // ones are rejected before any byte changes.
      if(checksum.length < 16)
         throw new IllegalArgumentException("invalid checksum");

      System.arraycopy(checksum, 0, this.rasterHeader.checksum, 0, 16);
   }

   /* (non-Javadoc)
    * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getRecordSize()
    */
   @Override
   public long getRecordSize()
   {
      long dataSize = this.getDataSize();
      if(0 == dataSize)
         return 0;

      // Example: 100 content bytes give a data size of 117 and, with the 8-byte record header, a
      // record size of 125.
      return dataSize + EscherStructs.MSOFBH.SIZE;
   }

   /* (non-Javadoc)
    * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getDataSize()
    */
   @Override
   public long getDataSize()
   {
      long content = this.getContentSize();

      if(0 == content)
         return 0;

      return EscherStructs.RASTER_BLIP_HEADER.SIZE + content;
   }

   /* (non-Javadoc)
    * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#write(com.dranetor.reports.common.io.IEndianWriter, boolean)
    */
   @Override
   public void write(IEndianWriter writer, boolean header) throws IOException
   {
      if(0 == this.getContentSize())
         return;

      // When header is false the caller emits the record header itself, and only the 17-byte
      // header and the content are written here.
      if(header)
         this.writeHeader(writer);

      // The compression byte is set to 0xFF on every write, so any value set earlier is replaced
      // before output.
      rasterHeader.compression = (byte)0xFF;
      rasterHeader.write(writer);

      this.writeContent(writer);
   }
}
