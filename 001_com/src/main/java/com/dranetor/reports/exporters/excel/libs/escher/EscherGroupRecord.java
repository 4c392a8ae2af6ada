/*
 * Group shape record of fixed size: an 8-byte header plus a 16-byte FSPGR body, 24 bytes in all,
 * with header version 1.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

final class EscherGroupRecord extends EscherRecord
{
   private final EscherStructs.FSPGR shapeGroupRecord;
   
   public EscherGroupRecord()
   {
      super((short) -4087);
      this.shapeGroupRecord = new EscherStructs.FSPGR();
      super.header.version = 1;
   }

   @Override
   public long getTotalSize()
   {
      return 8 + getBodySize();
   }
   
   @Override
   public long getBodySize()
   {
      return 16;
   }
   
   @Override
   public void write( IEndianWriter writer, boolean writeHeader ) throws IOException 
   {
      
      if (writeHeader)
         writeHeader(writer);
      
      this.shapeGroupRecord.write( writer );
      
   }

}
