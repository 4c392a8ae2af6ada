/*
 * Writes a name as a 2-byte charset value, a 4-byte byte count, then the characters and a
 * terminating zero. Null or empty text yields no record, and both the size methods and write
 * follow that rule.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Record holding a zero-terminated text
 */
final class EscherNameRecord extends EscherRecord
{
   private String text;
   private final short charset;
   
   public EscherNameRecord()
   {
      super((short) -3806);
      super.header.version = 0x0003;
      this.charset = CommonUtils.intToShort(0xC38D );
      
      super.header.instance = 1;
   }
   
   public void setText( String text )
   {
      this.text = text;
   }
   
   public String getText()
   {
      return this.text;
   }
   


   @Override
   public long getTotalSize()
   {
      if (null == text || 0 == text.length())
         return 0;
      return 8 + getBodySize();
   }
   
   @Override
   public long getBodySize()
   {
      if (null == text || 0 == text.length())
         return 0;
      // Counts 2 bytes per character plus the terminator, and 6 for the charset and length fields:
      // text "ab" gives 6 + 3*2 = 12, or 20 with the header.
      return 6 + (text.length()+1)*2;
   }
   
   @Override
   public void write( IEndianWriter writer, boolean writeHeader ) throws IOException 
   {
      if (null == this.text || 0 == this.text.length())
         return;
      
      if (writeHeader)
         writeHeader(writer);

      
      writer.writeShort(this.charset);
      int charCount = this.text.length();
      // The length field includes the terminator, matching the (length+1)*2 used in getBodySize.
      writer.writeIntAsFourBytes((charCount+1)*2);
      for (int i=0;i<charCount;i++)
         writer.writeInt(this.text.charAt(i));
      
      writer.writeInt(0); // zero-terminated
      
      
   }
   
   
   
    
}
