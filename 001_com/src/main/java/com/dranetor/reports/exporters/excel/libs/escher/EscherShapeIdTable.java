/*
 * Shape-id table record that keeps the current shape id and a layout id in an FDGSL structure.
 * When written, it is followed by the layout id again.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

final class EscherShapeIdTable extends EscherRecord
{
   private final EscherStructs.FDGSL shapeLayout;
   
   public EscherShapeIdTable()
   {
      super((short) -3815);
      this.shapeLayout = new EscherStructs.FDGSL();
      this.shapeLayout.spid = 0; 
   }
   
   /**
    * Records a shape registered on the drawing as its current shape.
    * @param shapeId the shape id
    */
   public void addShapeId( int shapeId )
   {
      // Each call overwrites spidCur, so only the last added shape id is kept.
      this.shapeLayout.spidCur = shapeId;
   }

   public void setLayoutId( int layoutId )
   {
      this.shapeLayout.cidcl = 0x01;
      // This also sets cidcl to 1; until it is called, spid stays at the 0 set by the constructor.
      this.shapeLayout.spid = layoutId;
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
      
      this.shapeLayout.write( writer );
      writer.writeIntAsFourBytes(this.shapeLayout.spid);
   }

}
