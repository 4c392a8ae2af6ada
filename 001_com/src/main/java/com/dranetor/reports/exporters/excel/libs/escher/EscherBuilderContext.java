package com.dranetor.reports.exporters.excel.libs.escher;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides information and resources to all drawings which belong to a sheet
 * Maintains a list of drawings and also, maps the drawing index to id. 
 */

abstract class EscherBuilderContext
{
   /** The parent record */
   private DrawingFileContainer document;
   
   /** Set of drawings which belong to this container */
   private final List<EscherDrawingBuilder> drawingSheets;
   
   /** Provides the id's of each added shape */
   private final ShapeIdAllocator shapeIdAllocator;
   
   /** Global counter for each drawn shape */
   private int shapeCounter = 0;
   

   /** The file where data is stored for this builder context */
   private final File outputFile ;

   /**
    * Inits a shape builder context
    * @param outputFile
    */
   public EscherBuilderContext( File outputFile )
   {
      this.drawingSheets = new ArrayList<EscherDrawingBuilder>();
      this.shapeIdAllocator = new ShapeIdAllocator();
      this.outputFile = outputFile;
   }
  
   protected int nextCounter()
   {
      // Pre-increment: the first call returns 1, and getCounter returns 0 before any call.
      return ++this.shapeCounter;
   }
   
   protected int getCounter()
   {
      return this.shapeCounter;
   }

   
   
   /*-= Escher builder context implementation abstract API =-*/
   
   
   protected int allocateId( int drawingIndex )
   {
      // Ids are allocated separately for each drawing index.
      return this.shapeIdAllocator.nextId(drawingIndex);
   }
   
   protected int getIdCount( int drawingIndex )
   {
      return this.shapeIdAllocator.getIdCount(drawingIndex);
   }
   
   /**
    * @return the index of the drawing being built: the number of drawing sheets registered so far
    */
   int getDrawingIndex()
   {
      return this.drawingSheets.size();
   }

   /**
    * @return the id of the drawing being built; drawings are numbered by their index
    */
   int getDrawingId()
   {
      return getDrawingIndex();
   }

   /**
    * @param drawingId the drawing id
    * @return a new shape id on the drawing
    */
   int allocateShapeId( int drawingId )
   {
      return allocateId(drawingId);
   }

   /**
    * @param drawingId the drawing id
    * @return the id of the drawing's patriarch shape: the drawing's base id (count 0)
    */
   int getPatriarchShapeId( int drawingId )
   {
      return this.shapeIdAllocator.baseId(drawingId);
   }

   File getOutputFile()
   {
      return this.outputFile;
   }
   
   DrawingFileContainer getDocument()
   {
      return this.document;
   }
   
   protected void addDrawingSheet( EscherDrawingBuilder drawing )
   {
      this.drawingSheets.add(drawing);
   }
  
   public int getDrawingSheetCount()
   {
      return this.drawingSheets.size();
   }
   
   public EscherDrawingBuilder getDrawingSheet( int index )
   {
      return this.drawingSheets.get(index);
   }
   
   public int getTotalSize()
   {
      int result = 0;
      for (Iterator<EscherDrawingBuilder> iter = this.drawingSheets.iterator(); iter.hasNext();)
         result += iter.next().getSize();
      return result;
   }
   
   public void setOption( short opid, int value )
   {
     // Needs initDocument first, since the document is null before that.
     this.document.getPropertyTable().addProperty( opid, value );
   }

   /**
    * Creates a new document and initializes it
    *
    */
   protected void initDocument() throws IOException
   {
      // Only one document per context at a time. dispose() clears it, allowing a new one.
      if (null != this.document)
         throw new UnsupportedOperationException("Document already initialized");
     
      this.document = new DrawingFileContainer(this.outputFile);
      
      document.open();
      
      // Default properties
      EscherPropertyTable opt = document.getPropertyTable();
      // Default properties added to every new document before any drawing.
      opt.addProperty( (short) 959 ,       32776L );
      opt.addProperty( (short) 191 ,       32776L );
      // Colors are stored as 24-bit RGB with alpha masked off. Black gives 0x000000 and white
      // gives 0xFFFFFF.
      opt.addProperty( (short) 448 , Color.black.getRGB() & 0xFFFFFF);
      opt.addProperty( (short) 385 , Color.white.getRGB() & 0xFFFFFF);
      
   }
   
   protected void dispose()
   {
      // Sheets are disposed before the document is closed. Without a document nothing happens.
      if (this.document == null)
         return; 

      EscherDrawingBuilder sheet = null;
      for (Iterator<EscherDrawingBuilder> iter = this.drawingSheets.iterator(); iter.hasNext();)
      {
         sheet = iter.next();
         sheet.dispose();
      }
      this.drawingSheets.clear();
      
      document.close();
      document = null;
   }
 
   public abstract void writeDocument() throws IOException;
   
   public abstract void finishDocument();
   
   public abstract EscherDrawingBuilder createDrawingSheet();
   
   /**
    * Prepares blips and properties for write time
    */
   protected void finishDrawing()
   {
      // When all sheets are empty, nothing is prepared.
      if (0 == getTotalSize())
         return;
      
      // The document is prepared and the drawing id set before the sheets flush their shapes.
      this.document.prepareWrite();
      this.document.getOptionsAtom().setDrawingId( this.shapeIdAllocator.currentId() );
      
      EscherDrawingBuilder sheet = null;
      for (Iterator<EscherDrawingBuilder> iter = this.drawingSheets.iterator(); iter.hasNext();)
      {
         sheet = iter.next();
         sheet.flushShapes();
      }   
      
   }

   
    /**
     * Delegates image storage to the document blip store
     * @param type Supported blip type
     * @param data The image content
     * @return The image index
     * @throws IOException IO errors
     */
    protected int addBlip( EscherEnums.MSOBLIPTYPE type, byte[] data ) throws IOException 
    {
      // Needs initDocument first. The same data returns the same index.
      return this.document.getBlipStore().addBlip(  type, data ); 
    }


 }
