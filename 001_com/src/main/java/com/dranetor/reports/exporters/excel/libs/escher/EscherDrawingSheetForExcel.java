/*
 * Builds one worksheet's drawing and serializes it as BIFF records. getShapeIndex creates each
 * shape with the next id from a per-sheet counter and registers it. It then turns the bits of an
 * ExcelShapeParameters layer mask into an anchor, drawing properties, a picture reference and
 * text. writeRecords later emits, in order, the drawing and group headers with group shape 0, the
 * other group shapes, every child shape, and finally the shape id table. Each shape becomes an
 * MSODRAWING record built in a shared scratch buffer, followed by an OBJ record from writeShape.
 */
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

public final class EscherDrawingSheetForExcel extends EscherDrawingBuilder
{
   /**
    * Source of shape ids. The first shape created gets 1 and each later one the next value. Being
    * private, it is changed only by getShapeIndex, so ids are never reused within one instance.
    */
   private long nextShapeId = 1;
   /**
    * Owning document. Picture data is added through it and its blip store.
    */
   private final EscherDocumentForExcel document;
   /**
    * Scratch buffer shared by all the write methods. Each one resets it first and copies its bytes
    * out before the next use, so these writes must not be interleaved.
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
       // Red goes to the low byte and blue to the third byte. For example, Color(0x12, 0x34, 0x56)
       // becomes 0x563412, and the mask keeps the top byte zero.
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
      // 512 bytes is only the starting capacity; the stream grows for larger shapes.
      buffer = new ByteArrayOutputStream(512);
      bufferWriter = new EndianWriter(buffer);
   }

   /* (non-Javadoc)
    * @see com.dranetor.reports.exporters.excel.libs.escher.EscherContainer#reset()
    */
   @Override
   public void resetState()
   {
      resetContent();
   }

   /* (non-Javadoc)
    * @see com.dranetor.reports.exporters.excel.libs.escher.EscherContainer#finish()
    */
   @Override
   public void prepareShapes()
   {
      finishContent();
   }
   
   /**
    * This method is for writing this drawing group into stream.
    * 
    * @param writer BIFF Stream writer
    */
   @Override
   public void writeRecords(IEndianWriter writer) throws IOException
   {
      // An empty drawing writes no records at all, not even the selection trailer.
      if(0 == this.getSize())
         return;

      // Called once before any part is serialized, so every write below sees the container in its
      // prepared state.
      this.getContainer().prepareWrite();

      this.writeDrawingGroup(writer);


      int shapeCount = this.getContainer().getRootGroup().getGroupShapeCount();
      for(int i = 1; i < shapeCount; ++ i) // shape[0] was used in writeDrawingGroup
      {
         this.writeShapeRecord(this.getContainer().getRootGroup().getGroupShape(i), writer);
      }
      
      // Child shapes follow all group shapes, each as its own MSODRAWING plus OBJ pair.
      int n = this.getContainer().getRootGroup().getShapeCount();
      for(int i = 0; i < n; ++ i)
      {
         PatriarchContainer shape = this.getContainer().getRootGroup().getShape(i);
         this.writeShapeRecord(shape, writer);
      }

      // The selection record is written only after every shape.
      this.writeDrawingTrailer(writer);
   }
   
   
   @Override
   public void writeShape(PatriarchContainer shape, IEndianWriter writer) throws IOException
   {
      if(null == shape)
         throw new IllegalArgumentException();

      // The OBJ body is a list of components: the shape component first, any extra options its
      // type needs, and an end record last.
      List list = new ArrayList();
      ExcelShapeRecords.ShapeComponent shapeNode = new ExcelShapeRecords.ShapeComponent();
      list.add(shapeNode);
      shapeNode.shapeFlags = 24593;

      // object id taken from the shape id
      // The OBJ id has 16 bits: the low half of the shape id (the sheet numbers its shapes from 1).
      shapeNode.shapeId = (short) shape.getShapeId();

      // map the shape type to the object type
      switch(shape.getShapeType().getValue()) 
      {
         // Types 1 and 2 share object type 0x0002, and types 0 and 75 also add option components.
         // Any type not listed here fails with IllegalArgumentException before anything reaches
         // the writer.
         case 0:
            shapeNode.shapeType = 0x0000;
            list.add(new ExcelShapeRecords.ShapeOption((short) 6));
            break;

         case 1:
         case 2:
            shapeNode.shapeType = 0x0002;
            break;

         case 3:
            shapeNode.shapeType = 0x0003;
            break;

         case 75:
            shapeNode.shapeType = 0x0008;
            list.add(new ExcelShapeRecords.ShapeOption((short) 7, (short) -1));
            list.add(new ExcelShapeRecords.ShapeOption((short) 8, (short) 1));
            break;

         case 20:
            shapeNode.shapeType = 0x0001;
            break;

         case 202:
            shapeNode.shapeType = 0x0006;
            break;

         case 19:
            shapeNode.shapeType = 0x0004;
            break;

         default:
            throw new IllegalArgumentException("Unsupported shape type");
      }

      // ending record
      list.add(new ExcelShapeRecords.EndRecord());

      // compute size
      int sz_total = 0;
      // The total is summed over the full list before writing, because the OBJ header carries it
      // ahead of the components.
      for(Iterator it = list.iterator(); it.hasNext();)
      {
         ExcelShapeRecords.RecordComponent node = (ExcelShapeRecords.RecordComponent) it.next();
         sz_total += 4/*sz for record hdr*/ + node.recordType;
      }

      // write header
      writer.writeInt(BIFFRecordType.OBJ.getTypeCode());
      writer.writeInt(sz_total);

      // write records
      for(Iterator it = list.iterator(); it.hasNext();)
      {
         ExcelShapeRecords.RecordComponent node = (ExcelShapeRecords.RecordComponent) it.next();
         node.writeHeader(writer);
      }

      list.clear();
   }

   /**
    * This method is for new shape on drawing.   
    */
   @Override
   public int getShapeIndex(MSOShapeType shapeType, Object oExtra)
   {
      // Only types 1, 2, 3, 20, 75 and 202 can be created here. Types 0 and 19, which writeShape
      // can map, are rejected with UnsupportedOperationException.
      switch(shapeType.getValue())
      {
         case 1:
         case 2:
         case 3:
         case 20:
         case 75:
         case 202:
         {
            PatriarchContainer shape = super.createShape(shapeType);
         
            // The id is assigned before registration, so the registered shape already carries it.
            // This same id is the return value.
            shape.setShapeId((int) this.nextShapeId ++); 
            super.registerShape(shape);
            
            // Without ExcelShapeParameters the shape keeps only its id and type, with no anchor,
            // no properties and no client data atom.
            if(null != oExtra && oExtra instanceof ExcelShapeParameters)
            {
               ExcelShapeParameters shapeParams = (ExcelShapeParameters) oExtra;

               // Client Anchor data
               if((shapeParams.layerId & 1) != 0)
               {
                  // Set by layerId bit 1. The anchor takes the eight position values in two
                  // halves, and updateClientAnchor can later move it only if this block ran.
                  ClientAnchorForExcel clientAnchor = new ClientAnchorForExcel();
                  clientAnchor.setStart(shapeParams.flags, shapeParams.leftAnchor, shapeParams.top, shapeParams.rightAnchor);
                  clientAnchor.setEnd(shapeParams.bottom, shapeParams.topAnchor, shapeParams.right, shapeParams.bottomAnchor);
                  // Anchors of MOVE_ONLY_TYPE shapes are marked with version 2.
                  if(MSOShapeType.MOVE_ONLY_TYPE == shapeType)
                     clientAnchor.setVersion((short) 2);

                  shape.setExtraRecord(clientAnchor);
               }
               
               // Every property block below adds to this one table, in the order line, shadow,
               // picture, text, fill, selected by layerId bits 2, 8, 0x10, 0x20 and 4.
               EscherPropertyTable opt = shape.getClientData();
               
               // Setup Line color and style
               if((shapeParams.layerId & 2) != 0)
               {
                  opt.addProperty((short) 448, toOfficeColor(shapeParams.fillColor));

                  // textId is used as a width in twips. A value of zero or less skips the width
                  // property entirely.
                  int offset = shapeParams.textId;
                  if(offset > 0)
                  {
                     // minimal widths for the line styles 1 and 4
                     switch(shapeParams.shapeIndex)
                     {
                        // Example: shapeIndex 4 with textId 25 is raised to 70 before conversion
                        // to EMUs. With shapeIndex 1 anything under 40 becomes 40, and other
                        // shapeIndex values keep their width.
                        case 1:
                           if(offset < 40)
                              offset = 40;
                           break;
                        case 4:
                           if(offset < 70)
                              offset = 70;
                           break;
                     }
                     opt.addProperty((short) 459, Twip.TwipsToEMUs(offset));
                  }

                  opt.addProperty((short) 511, 524296L);
                  opt.addProperty((short) 447, 1114128L);
                  opt.addProperty((short) 383, 1L);

                  // A zero zOrder or shapeIndex is left out of the table rather than written as
                  // zero.
                  if(shapeParams.zOrder != 0)
                  {
                     opt.addProperty((short) 462, shapeParams.zOrder);
                  }

                  if(shapeParams.shapeIndex != 0)
                  {
                     opt.addProperty((short) 461, shapeParams.shapeIndex);
                  }
               }
               
               // Setup shadow
               if((shapeParams.layerId & 8) != 0)
               {
                  opt.addProperty((short) 513, toOfficeColor(shapeParams.shadowColor));
                  opt.addProperty((short) 385, toOfficeColor(java.awt.Color.white));
                  opt.addProperty((short) 703, 524288L);
                  // blipIndex and cropFlags go through the same twips-to-EMU conversion as the
                  // line width.
                  opt.addProperty((short) 517, Twip.TwipsToEMUs(shapeParams.blipIndex));
                  opt.addProperty((short) 518, Twip.TwipsToEMUs(shapeParams.cropFlags));
                  opt.addProperty((short) 575, 131074L);
               }
               

               // Setup picture data
               if ((shapeParams.layerId & 0x10) != 0
                   && null != shapeParams.blipData)
               {
                  // This block needs both the 0x10 flag and non-null blipData. A null blipData
                  // skips the picture with no error.
                  try
                  {
                     // For WMF and EMF the blip store's bounds are set from this shape's anchor
                     // rectangle and offset before the data is added. Other blip types leave the
                     // bounds untouched.
                     if(shapeParams.blipType == EscherEnums.MSOBLIPTYPE.WMF_TYPE || shapeParams.blipType == EscherEnums.MSOBLIPTYPE.EMF_TYPE)
                     {
                        this.document.getDocument().getBlipStore().setBounds(shapeParams.anchorRect, shapeParams.offset);
                     }
                     int pictureId = this.document.addBlip(shapeParams.blipType, shapeParams.blipData);
                     
                     // The property refers to the id that addBlip returned. On IOException the
                     // trace is printed, no picture property is added, and shape creation still
                     // succeeds.
                     opt.addReferencedProperty((short) 260, pictureId);
                  }
                  catch (IOException e1)
                  {
                     e1.printStackTrace();
                  }

               }
               

               
               // Setup Text data
               if((shapeParams.layerId & 0x20) != 0)
               {
                  // A null text gives no text property, but the 959 property and the shape name
                  // are still set.
                  byte[] textEncoded = encodeText(shapeParams.text);
                  if(null != textEncoded)
                     opt.addProperty((short) 898, textEncoded);

                  opt.addProperty((short) 959, 524296L);

                  shape.setShapeName(shapeParams.name);
               }
               
               // Setup fill color
               if((shapeParams.layerId & 4) != 0)
               {
                  opt.addProperty((short) 447, 1114128L);
                  opt.addProperty((short) 385, toOfficeColor(shapeParams.lineColor));
               }

               // Making sure, that client data is written
               shape.setExtraAtom(new EscherClientData());
            }
            
            // This id is the key that updateClientAnchor passes to findShape.
            return shape.getShapeId();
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
      PatriarchContainer shape = this.findShape(shapeId);
      EscherSerializableRecord clientAnchor = shape.getExtraRecord();
      // A shape created without layerId bit 1 has no ClientAnchorForExcel, so it ends in the
      // IllegalArgumentException below.
      if (clientAnchor instanceof ClientAnchorForExcel)
      {
         ClientAnchorForExcel ca4E = (ClientAnchorForExcel)clientAnchor;
         // Both halves of the anchor are overwritten in place; the shape's properties and other
         // records stay as they are.
         ca4E.setStart(shapeParams.flags, shapeParams.leftAnchor, shapeParams.top, shapeParams.rightAnchor);
         ca4E.setEnd(shapeParams.bottom, shapeParams.topAnchor, shapeParams.right, shapeParams.bottomAnchor);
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
      // 0, in that order. The group's FSPGR is written by group shape 0 (the patriarch), as the
      // container lengths count it.
      buffer.reset();

      this.getContainer().writeHeader(bufferWriter);
      this.getContainer().getDrawingGroupRecord().write(bufferWriter, true);
      this.getContainer().getRootGroup().writeHeader(bufferWriter);
      
      PatriarchContainer shape = this.getContainer().getRootGroup().getGroupShape(0);
      shape.write(bufferWriter, true);
      
      byte[] rgb = buffer.toByteArray();
      // The whole header block becomes one MSODRAWING record, followed by the OBJ record for group
      // shape 0.
      BIFFRecordBase.writeRecord(writer, BIFFRecordType.MSODRAWING, rgb, 0, rgb.length);
      
      rgb = null;
      this.writeShape(shape, writer);
   }

   protected void writeDrawingRecord(DrawingContainer drawingGroup, IEndianWriter writer) throws IOException
   {
      throw new UnsupportedOperationException("not implemented");
   }

   /**
    * @param writer
    * @throws IOException
    */
   protected void writeShapeRecord(PatriarchContainer shape, IEndianWriter writer) throws IOException
   {
      if(null == shape)
         throw new IllegalArgumentException("shape is NULL");

      // Resetting first makes sure only this shape's bytes go into its MSODRAWING record.
      buffer.reset();
      shape.write(bufferWriter, true);

      byte[] rgb = buffer.toByteArray();
      BIFFRecordBase.writeRecord(writer, BIFFRecordType.MSODRAWING, rgb, 0, rgb.length);

      rgb = null;
      // The OBJ record for a shape always directly follows its MSODRAWING record.
      this.writeShape(shape, writer);
   }

   /**
    * @param writer
    * @throws IOException
    */
   protected void writeDrawingTrailer(IEndianWriter writer) throws IOException
   {
      buffer.reset();
      // The shape id table is written with its own record header into the scratch buffer.
      this.getShapeIdTable().write(bufferWriter, true);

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
      // Returns null for null text, and also when a write fails, so the caller then adds no text
      // property.
      if(null == text)
         return null;

      // The capacity covers the 40-byte header, a 4-byte length, and two bytes for each char plus
      // a terminator. For "Hi" that is 40 + 4 + 6 = 50, and the length field written next holds
      // only the last part, 6.
      int buffer_length = defaultHeader.length + 4 + 2 * (text.length() + 1);
      ByteArrayOutputStream stream = new ByteArrayOutputStream(buffer_length);
      IEndianWriter buffWriter = new EndianWriter(stream);

      try
      {
         // prepare text-header
         buffWriter.writeBytes(defaultHeader);

         // Add the content length.
         buffWriter.writeIntAsFourBytes(2 * (text.length() + 1));

         // Add the wide (unicode) data.
         for(int i = 0; i < text.length(); ++ i)
         {
            // Each UTF-16 char is passed on its own, so a supplementary character takes two units,
            // as text.length() already counts.
            buffWriter.writeInt((text.charAt(i)));
         }

         // Add the terminator.
         buffWriter.writeInt(0);
      }
      catch (IOException ex)
      {
         return null;
      }

      return stream.toByteArray();
   }
}
