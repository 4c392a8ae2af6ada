package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Drawing group record: one FDGG followed by one FIDCL entry per drawing sheet, in the order the
 * sheets were first added.
 */
final class EscherRecordHeader extends EscherRecord
{
   private final EscherStructs.FDGG                     drawingGroupRecord;
   /**
    * drawingSheets sets the write order, and shapeProperties indexes the same FIDCL objects by
    * drawing id. Both collections must change together.
    */
   private final List<EscherStructs.FIDCL>             drawingSheets;
   private final Map<Integer,EscherStructs.FIDCL>           shapeProperties;
   
   public EscherRecordHeader()
   {
      super((short) -4090);
      this.drawingGroupRecord = new EscherStructs.FDGG();
      this.drawingSheets = new ArrayList<EscherStructs.FIDCL>();
      this.shapeProperties = new TreeMap<Integer,EscherStructs.FIDCL>();
   }

   public void setDrawingId(int id)
   {
      this.drawingGroupRecord.maxShapeId = id;
   }
   
   
   /**
    * @param id The id of the drawing sheet
    * @param shapeCount Sets the number of shapes for a drawing sheet
    */
   public void setShapeProperty( int id, int shapeCount )
   {
      // check if drawing id
      Integer drawingId = new Integer(id);
      // A repeated id only overwrites the shape count, so one id never gets a second entry.
      EscherStructs.FIDCL existing = this.shapeProperties.get( drawingId );
      if (null != existing)
      {
         existing.maxSpid = shapeCount;
         return;
      }
      
      // This is a new ID
      EscherStructs.FIDCL entry = new EscherStructs.FIDCL();
      entry.dgid = id;
      entry.maxSpid = shapeCount;
      this.drawingSheets.add(entry);
      shapeProperties.put(drawingId,entry);


   }
   
   /**
    * Updates the properties of an existing drawing sheet
    * @param id The id of the drawing sheet to update
    * @param shapeCount The new shape count
    */
   public void updateShapeProperty( int id, int shapeCount )
   {
      Integer drawingId = new Integer(id);
      // Unknown ids are ignored here. Unlike setShapeProperty, no entry is created.
      EscherStructs.FIDCL entry = this.shapeProperties.get(drawingId);
      if (null == entry)
         return;
      if (entry.dgid != id)
         throw new IllegalStateException("FIDCL inconsistency");
      
      entry.maxSpid = shapeCount;
   }
   
   /**
    * Removes the properties of a drawing sheet
    * @param id The id of the sheet for which properties are removed
    */
   public void removeShape( int id )
   {
      Integer drawingId = new Integer(id);
      EscherStructs.FIDCL entry = this.shapeProperties.get(drawingId);
      if (null == entry)
         return;
      
      // Remove from both collections so the list size used for the written counts stays in step
      // with the map.
      this.drawingSheets.remove(entry);
      this.shapeProperties.remove(drawingId);
   }
   
   /**
    * @return Returns the total number of shapes on all sheets
    */
   public int totalShapeCount()
   {
      // Sum over all sheets, 0 when there are none.
      int result =0;
      
      for (Iterator<EscherStructs.FIDCL> iter = this.drawingSheets.iterator(); iter.hasNext();)
      {
         EscherStructs.FIDCL existing = iter.next();
         result += existing.maxSpid;
      }
      
      return result;
   }
   
   @Override
   public long getTotalSize()
   {
      return 8 + getBodySize();
   }
   
   @Override
   public long getBodySize()
   {
      // 16 bytes of FDGG plus 8 per sheet. For example, 3 sheets give 40, or 48 with the header.
      return 16 + 8*this.drawingSheets.size();
   }
   
   @Override
   public void write( IEndianWriter writer, boolean writeHeader ) throws IOException 
   {
      if (writeHeader)
         writeHeader(writer);
      
      
      // Counts are computed at write time. For example, 2 sheets with 5 and 3 shapes give
      // clusterCount 3, shapesSaved 9 and drawingsSaved 2.
      this.drawingGroupRecord.numIdClusters = this.drawingSheets.size()+1;
      
      this.drawingGroupRecord.numShapes = this.totalShapeCount()+1;
      this.drawingGroupRecord.numDrawings = this.drawingSheets.size();
      this.drawingGroupRecord.write( writer );
      
      for (Iterator<EscherStructs.FIDCL> iter = this.drawingSheets.iterator(); iter.hasNext();)
      {
         EscherStructs.FIDCL existing = iter.next();
         
         existing.write( writer );
      }
      
   }
   
}
