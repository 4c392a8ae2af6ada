package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonUtils;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordBase;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a sheet's drawing as BIFF records: MSODRAWING for the Escher data, each followed by its
 * OBJ record, then one MSODRAWINGSELECTION trailer.
 */
public final class EscherDrawingSheetForExcel extends EscherContainer
{
   /**
    * Shape ids start at 1 and grow by one per added shape; they are never reused on this sheet.
    */
   private long nextShapeId = 1;
   private final EscherDocumentForExcel document;
   /**
    * Shared scratch buffer for building each MSODRAWING payload; every writer resets it before
    * use, so the writes must not overlap.
    */
   private final ByteArrayOutputStream buffer;
   private final IEndianWriter bufferWriter;
   
   /**
    * Converts a java.awt.Color to an Office color (BGR).
    * @param value java.awt.Color value.
    * @return Office color value.
    */
   private int toOfficeColor(java.awt.Color value)
   {
       int int_val = 0;
       // Packs the colour as red in the low byte, green next and blue above it; for example, red
       // 0x12, green 0x34 and blue 0x56 give 0x563412.
       int_val = ( (value.getRed() | (value.getGreen() << 8)) | (value.getBlue() << 16));
       return int_val & 0x00FFFFFF;
   }
   
   /**
    * Constructor.
    * 
    * @param document
    */
   public EscherDrawingSheetForExcel(EscherDocumentForExcel document)
   {
      super(document);
      this.document = document;
      buffer = new ByteArrayOutputStream(512);
      bufferWriter = new EndianWriter(buffer);
   }

   /* (non-Javadoc)
    * @see com.dranetor.reports.exporters.excel.libs.escher.EscherContainer#reset()
    */
   @Override
   public void reset()
   {
      super.resetContent();
   }

   /* (non-Javadoc)
    * @see com.dranetor.reports.exporters.excel.libs.escher.EscherContainer#finish()
    */
   @Override
   public void finish()
   {
      super.finishContent();
   }
   
   /**
    * This method is for writing this drawing group into stream.
    * 
    * @param writer BIFF Stream writer
    */
   @Override
   public void writeDrawing(IEndianWriter writer) throws IOException
   {
      // An empty sheet writes nothing at all, not even the trailer.
      if(0 == this.getSize())
         return;

      // Prepare runs before any header is written, so the container sizes written later are final.
      this.getDrawingContainer().prepare();

      this.writeDrawingGroup(writer);


      // Order matters: group shapes come first, then the plain shapes, then the trailer.
      int shapeCount = this.getDrawingContainer().getGroupContainer().getGroupShapeCount();
      for(int i = 1; i < shapeCount; ++ i) // shape[0] was used in writeDrawingGroup
      {
         this.writeShapeRecord(this.getDrawingContainer().getGroupContainer().getGroupShape(i), writer);
      }
      
      int n = this.getDrawingContainer().getGroupContainer().getShapeCount();
      for(int i = 0; i < n; ++ i)
      {
         EscherShape shape = this.getDrawingContainer().getGroupContainer().getShape(i);
         this.writeShape(shape, writer);
      }

      this.writeDrawingTrailer(writer);
   }
   
   
   /**
    * Emits the BIFF OBJ record that pairs with a shape's Escher data; the object id is the Escher
    * shape id.
    */
   @Override
   public void writeShape(EscherShape shape, IEndianWriter writer) throws IOException
   {
      if(null == shape)
         throw new IllegalArgumentException();

      List list = new ArrayList();
      ExcelShapeRecords.ShapeRecord shapeNode = new ExcelShapeRecords.ShapeRecord();
      // The OBJ record's length is the sum of each sub-record's 4-byte header plus its size, so
      // every component must report its size correctly.
      shapeNode.flags = 24593;

      // object id taken from the shape id
      shapeNode.objectId = CommonUtils.toInt(shape.getShapeRecord().getShapeId());

      // map the shape type to the object type
      switch(shape.getShapeType().getValue()) 
      {
         case 0:
            shapeNode.objectType = 0x0000;
            list.add(new ExcelShapeRecords.ShapeOption((short) 6));
            break;

         case 1:
         case 2:
            shapeNode.objectType = 0x0002;
            break;

         case 3:
            shapeNode.objectType = 0x0003;
            break;

         case 75:
            shapeNode.objectType = 0x0008;
            list.add(new ExcelShapeRecords.ShapeOption((short) 7, (short) -1));
            list.add(new ExcelShapeRecords.ShapeOption((short) 8, (short) 1));
            break;

         case 20:
            shapeNode.objectType = 0x0001;
            break;

         case 202:
            shapeNode.objectType = 0x0006;
            break;

         case 19:
            shapeNode.objectType = 0x0004;
            break;

         default:
            // Shape types without a mapping here throw, even when addShape accepted them.
            throw new IllegalArgumentException("Unsupported shape type");
      }

      // ending record
      list.add(new ExcelShapeRecords.EndRecord());

      // compute size
      int sz_total = 0;
      for(Iterator it = list.iterator(); it.hasNext();)
      {
         ExcelShapeRecords.RecordComponent node = (ExcelShapeRecords.RecordComponent) it.next();
         sz_total += 4/*sz for record hdr*/ + node.size;
      }

      // write header
      writer.writeShort(BIFFRecordType.OBJ.getCode());
      // The length is written as a 16-bit short, so sub-records totalling more than 65535 bytes
      // would not fit.
      writer.writeShort(sz_total);

      // write records
      for(Iterator it = list.iterator(); it.hasNext();)
      {
         ExcelShapeRecords.RecordComponent node = (ExcelShapeRecords.RecordComponent) it.next();
         node.write(writer);
      }

      list.clear();
   }

   /**
    * This method is for new shape on drawing.   
    */
   @Override
   public int addShape(MSOShapeType shapeType, Object oExtra)
   {
      // Only these shape types can be created here; any other throws
      // UnsupportedOperationException.
      switch(shapeType.getValue())
      {
         case 1:
         case 2:
         case 3:
         case 20:
         case 75:
         case 202:
         {
            EscherShape shape = super.createShape(shapeType);
         
            // The id is taken before registration so the shape is registered with its final id.
            shape.setShapeId(this.nextShapeId ++); 
            super.registerShape(shape);
            
            // Without an ExcelShapeParameters object the shape gets no anchor, options or client
            // data.
            if(null != oExtra && oExtra instanceof ExcelShapeParameters)
            {
               ExcelShapeParameters shapeParams = (ExcelShapeParameters) oExtra;

               // Client Anchor data
               if((shapeParams.flags & 1) != 0)
               {
                  ClientAnchorForExcel clientAnchor = new ClientAnchorForExcel();
                  clientAnchor.setStart(shapeParams.startColumn, shapeParams.startColumnOffset, shapeParams.startRow, shapeParams.startRowOffset);
                  clientAnchor.setEnd(shapeParams.endColumn, shapeParams.endColumnOffset, shapeParams.endRow, shapeParams.endRowOffset);
                  // MOVE_ONLY_TYPE shapes get anchor flag 2; all others keep the anchor's default
                  // flags.
                  if(MSOShapeType.MOVE_ONLY_TYPE == shapeType)
                     clientAnchor.setFlags((short) 2);

                  shape.setClientAnchor(clientAnchor);
               }
               
               EscherOptRecord opt = shape.getOptRecord();
               
               // Setup Line color and style
               if((shapeParams.flags & 2) != 0)
               {
                  opt.setProperty((short) 448, toOfficeColor(shapeParams.lineColor));

                  int offset = shapeParams.lineWidth;
                  // A width of zero or less writes no width property at all, and the line styles
                  // below do not raise it.
                  if(offset > 0)
                  {
                     // minimal widths for the line styles 1 and 4
                     switch(shapeParams.lineStyle)
                     {
                        // Style 1 is raised to at least 40 twips and style 4 to at least 70 twips
                        // before the conversion to EMUs.
                        case 1:
                           if(offset < 40)
                              offset = 40;
                           break;
                        case 4:
                           if(offset < 70)
                              offset = 70;
                           break;
                     }
                     opt.setProperty((short) 459, Twip.TwipsToEMUs(offset));
                  }

                  opt.setProperty((short) 511, 524296L);
                  opt.setProperty((short) 447, 1114128L);
                  opt.setProperty((short) 383, 1L);

                  if(shapeParams.lineDashing != 0)
                  {
                     opt.setProperty((short) 462, shapeParams.lineDashing);
                  }

                  if(shapeParams.lineStyle != 0)
                  {
                     opt.setProperty((short) 461, shapeParams.lineStyle);
                  }
               }
               
               // Setup shadow
               if((shapeParams.flags & 8) != 0)
               {
                  opt.setProperty((short) 513, toOfficeColor(shapeParams.shadowColor));
                  opt.setProperty((short) 385, toOfficeColor(java.awt.Color.white));
                  opt.setProperty((short) 703, 524288L);
                  opt.setProperty((short) 517, Twip.TwipsToEMUs(shapeParams.shadowOffsetX));
                  opt.setProperty((short) 518, Twip.TwipsToEMUs(shapeParams.shadowOffsetY));
                  opt.setProperty((short) 575, 131074L);
               }
               

               // Setup picture data
               if ((shapeParams.flags & 0x10) != 0
                   && null != shapeParams.pictureData)
               {
                  // A failure to store the picture is only printed; the shape is still created
                  // without a blip reference.
                  try
                  {
                     // Metafile blips must set the metafile size on the blip store before addBlip
                     // runs.
                     if(shapeParams.blipType == EscherEnums.MSOBLIPTYPE.WMF_TYPE || shapeParams.blipType == EscherEnums.MSOBLIPTYPE.EMF_TYPE)
                     {
                        this.document.getDrawingGroup().getBlipStore().setMetafileSize(shapeParams.metafileWidth, shapeParams.metafileHeight);
                     }
                     int pictureId = this.document.addBlip(this, shapeParams.blipType, shapeParams.pictureData);
                     
                     opt.setBlipProperty((short) 260, pictureId);
                  }
                  catch (IOException e1)
                  {
                     e1.printStackTrace();
                  }

               }
               

               
               // Setup Text data
               if((shapeParams.flags & 0x20) != 0)
               {
                  // A null text leaves out the text property, but the text record is still
                  // attached.
                  byte[] textEncoded = encodeText(shapeParams.text);
                  if(null != textEncoded)
                     opt.setComplexProperty((short) 898, textEncoded);

                  opt.setProperty((short) 959, 524296L);

                  shape.setTextRecord(shapeParams.textRecord);
               }
               
               // Setup fill color
               if((shapeParams.flags & 4) != 0)
               {
                  // Property 447 is written here too, so with the line flag also set, both writes
                  // store the same value.
                  opt.setProperty((short) 447, 1114128L);
                  opt.setProperty((short) 385, toOfficeColor(shapeParams.fillColor));
               }

               // Making sure, that client data is written
               shape.setClientData(new EscherClientData());
            }
            
            return shape.getId();
         }

         default:
            throw new UnsupportedOperationException("The specified shape type is not supported by this version");
      }
   }
   
   /**
    * Moves the client anchor of an existing shape.
    */
   public void updateClientAnchor(int shapeId, ExcelShapeParameters shapeParams)
   {
      // Throws if the shape has no ClientAnchorForExcel, for example when it was added without the
      // anchor flag.
      EscherShape shape = this.findShape(shapeId);
      EscherAnchor clientAnchor = shape.getClientAnchor();
      if (clientAnchor instanceof ClientAnchorForExcel)
      {
         ClientAnchorForExcel ca4E = (ClientAnchorForExcel)clientAnchor;
         ca4E.setStart(shapeParams.startColumn, shapeParams.startColumnOffset, shapeParams.startRow, shapeParams.startRowOffset);
         ca4E.setEnd(shapeParams.endColumn, shapeParams.endColumnOffset, shapeParams.endRow, shapeParams.endRowOffset);
      }
      else
      {
         throw new IllegalArgumentException("clientAnchor is not an instanceof ClientAnchorForExcel");
      }
   }
   
   /**
    * @param writer
    * @throws IOException
    */
   protected void writeDrawingGroup(IEndianWriter writer) throws IOException
   {
      if(this.getSize() == 0)
         return;
      
      // The first MSODRAWING record holds the drawing and group container headers plus group shape
      // 0, in that order.
      buffer.reset();

      this.getDrawingContainer().writeHeader(bufferWriter);
      this.getDrawingContainer().getDrawingRecord().write(bufferWriter, true);
      this.getDrawingContainer().getGroupContainer().writeHeader(bufferWriter);
      this.getDrawingContainer().getGroupContainer().getGroupRecord().write(bufferWriter, true);
      
      EscherShape shape = this.getDrawingContainer().getGroupContainer().getGroupShape(0);
      shape.write(bufferWriter, true);
      
      byte[] rgb = buffer.toByteArray();
      BIFFRecordBase.writeRecord(writer, BIFFRecordType.MSODRAWING, rgb, 0, rgb.length);
      
      rgb = null;
      // Group shape 0's OBJ record is written right after the MSODRAWING record, which is why
      // writeDrawing starts its loop at index 1.
      this.writeShape(shape, writer);
   }

   protected void writeDrawingRecord(EscherDrawingGroup drawingGroup, IEndianWriter writer) throws IOException
   {
      throw new UnsupportedOperationException("not implemented");
   }

   /**
    * @param writer
    * @throws IOException
    */
   protected void writeShapeRecord(EscherShape shape, IEndianWriter writer) throws IOException
   {
      if(null == shape)
         throw new IllegalArgumentException("shape is NULL");

      // Each shape gets its own MSODRAWING record, immediately followed by its OBJ record.
      buffer.reset();
      shape.write(bufferWriter, true);

      byte[] rgb = buffer.toByteArray();
      BIFFRecordBase.writeRecord(writer, BIFFRecordType.MSODRAWING, rgb, 0, rgb.length);

      rgb = null;
      this.writeShape(shape, writer);
   }

   /**
    * @param writer
    * @throws IOException
    */
   protected void writeDrawingTrailer(IEndianWriter writer) throws IOException
   {
      buffer.reset();
      this.getTrailerRecord().write(bufferWriter, true);

      byte[] rgb = buffer.toByteArray();
      BIFFRecordBase.writeRecord(writer, BIFFRecordType.MSODRAWINGSELECTION, rgb, 0, rgb.length);
   }
   
   /**
    * Default text header.
    */
   protected static final byte[] defaultHeader = new byte[] {
      (byte) 208, (byte) 201, (byte) 234, (byte) 121, (byte) 249, (byte) 186,
      (byte) 206, (byte) 17, (byte) 140, (byte) 130, (byte) 0, (byte) 170,
      (byte) 0, (byte) 75, (byte) 169, (byte) 11, (byte) 2, (byte) 0,
      (byte) 0, (byte) 0, (byte) 3, (byte) 0, (byte) 0, (byte) 0,
      (byte) 224, (byte) 201, (byte) 234, (byte) 121, (byte) 249, (byte) 186,
      (byte) 206, (byte) 17, (byte) 140, (byte) 130, (byte) 0, (byte) 170,
      (byte) 0, (byte) 75, (byte) 169, (byte) 11};

   /**
    * Encodes a string as a property value used within office drawings.
    * 
    * @param text Text to encode
    * @return Encoded text
    */
   protected byte[] encodeText(String text)
   {
      if(null == text)
         return null;

      // The length is the header, a 4-byte length field and UTF-16 code units plus a terminator;
      // for the text "ab" that is 40 + 4 + 6 = 50.
      int buffer_length = defaultHeader.length + 4 + 2 * (text.length() + 1);
      ByteArrayOutputStream stream = new ByteArrayOutputStream(buffer_length);
      IEndianWriter buffWriter = new EndianWriter(stream);

      try
      {
         // prepare text-header
         buffWriter.writeBytes(defaultHeader);

         // Add the content length.
         buffWriter.writeInt(2 * (text.length() + 1));

         // Add the wide (unicode) data.
         for(int i = 0; i < text.length(); ++ i)
         {
            // Writes each UTF-16 code unit as is, so a surrogate pair takes two units and
            // text.length() counts both.
            buffWriter.writeShort((text.charAt(i)));
         }

         // Add the terminator.
         buffWriter.writeShort(0);
      }
      catch (IOException ex)
      {
         // A write failure gives null, which callers treat like missing text.
         return null;
      }

      byte[] data = stream.toByteArray();
      return data;
   }
}
