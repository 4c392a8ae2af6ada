package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.image.ImageUtils;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.Deflater;

/**
 * Blip store: image data is spooled to a temporary file as blips are added and copied into the
 * output on write(). Identical data, matched by checksum, is stored once and reference counted.
 */
final class BlipStore extends EscherContainerBase
{
   
   /**
    * Ids start at 1 and follow insertion order. blipList holds the same records in write order.
    */
   private final SortedMap<Integer,FbseRecord>           blipsById;
   
   /** 
    * Stores the IDs of the blip records with the checksum used for lookup.
    */
   private final SortedMap<BlipChecksumGenerator.BlipChecksum,Integer>         blipIdByChecksum; 
   
   /**  The list of blips */ 
   private final List<FbseRecord>                        blipList;
   
   /** Temporary file where images are stored */
   private final File                              tempFile; 

   /** Reader for the temporary file */
   private RandomAccessFile                        tempReader = null;
   
   /** Writer for the temporary file */
   private TrackingFileOutputStream                tempWriter = null;
   
   /** Bounds and offset passed to the metafile blip headers */
   private EscherStructs.RECT bounds;
   private EscherStructs.POINT offset;
   
   /** The helper class that will calculate checksums for images */
   private final BlipChecksumGenerator checksumGenerator;
   
   /** Compression flag */
   private final static boolean USE_COMPRESSION = true;
   
   /** Compression level for large blips */
   private final static int COMPRESS_LEVEL = 70;

   /**
    * 
    * @param tempDirectory Directory where temporary files are stored
    * @throws IOException If the temporary file cannot be created
    */
   public BlipStore( File tempDirectory ) throws IOException
   {
      super( (short) -4095);
      this.blipsById      = new TreeMap<Integer, FbseRecord>();
      this.blipIdByChecksum = new TreeMap<BlipChecksumGenerator.BlipChecksum, Integer>();
      this.blipList       = new ArrayList<FbseRecord>();
      
      // But we also need a temporary storage for the images
      tempFile = File.createTempFile("esc","doc", tempDirectory);
      
      this.checksumGenerator = new BlipChecksumGenerator();

   }
   
   public BlipStore( String tempDirectory ) throws IOException
   {
      this(new File(tempDirectory));
   }
   
   /**
    * Storage method for images
    * @param type The file format
    * @param data The data encoded in the specified format
    * @return The calculated id
    * @throws IOException If IO fails
    */
   public int addBlip( EscherEnums.MSOBLIPTYPE type, byte[] data ) throws IOException 
   {
      // A repeated image returns the existing id and only counts another reference, without
      // writing data again.
      BlipChecksumGenerator.BlipChecksum checksum = this.checksumGenerator.computeChecksum( data );
      
      // Check if file already exists in this sheet 
      FbseRecord entry = null;
      Integer existingId = this.blipIdByChecksum.get(checksum);
      if (null != existingId)
      {
         entry = this.blipsById.get(existingId);
         entry.incrementRefCount();
         return existingId.intValue();
      }

      int type2 = type.getValue();
      
      // Types 2 and 3 are deflated as EMF and WMF metafiles. Any other value besides 5 and 7 is
      // rejected.
      switch (type2)
      {
         case 2 :
            entry = this.createCompressedBlip(data,true);
            break;
         case 3 :
            entry = this.createCompressedBlip(data,false);
            break;
         case 5 :
            entry = this.createPngBlip(data);
            break;
         case 7 :
            entry = this.createUnspecifiedBlip(data);
            break;
         default:
            throw new IllegalArgumentException("Unsupported blip type");
      }
      entry.setChecksum(checksum);
      // The first reference is counted here, as for a duplicate above.
      entry.incrementRefCount();
      entry.getBlip().setData(checksum.getHash());
      
      // The id is the current count + 1, so the first blip gets 1. Ids stay dense because only
      // close() removes entries.
      Integer id = new Integer(blipsById.size()+1);
      blipsById.put(id,entry);
      blipList.add(entry);
      this.blipIdByChecksum.put(checksum,id);
      return id.intValue();
   }
   
   /**
    * Increments the usage count of a blip record
    * @param id The id of the blip to be checked
    * @return The resulting number of usages, or 0 if the blip record does not exist
    */
   public int getBlipRefCount( int id )
   {
      FbseRecord entry = this.blipsById.get(new Integer(id));
      if (null != entry)
         return entry.incrementRefCount();
      return 0;
   }
   
   /**
    * Enables to remove usage record from a blip
    * @param id The id of the blip which usage was already recorded
    * @return The remaining blip usages
    */
   public int getBlipUsage( int id )
   {
      FbseRecord entry = this.blipsById.get(new Integer(id));
      if (null != entry)
         return entry.decrementRefCount();
      return 0;
   }

   /**
    * Stores a DIB blip
    * @param data The blip data
    * @return The blip record
    */
   private FbseRecord createUnspecifiedBlip(byte[] data) throws IOException
   {
      // Images larger than 57343 bytes are re-encoded
      if (data.length > 57343)
         return createLargeBlip(data);
      else
         return createBlip( data, EscherEnums.MSOBLIPTYPE.DIB_TYPE, data.length );
   }
   
   private FbseRecord createPngBlip( byte[] data ) throws IOException
   {
      return createBlip( data, EscherEnums.MSOBLIPTYPE.JPEG_TYPE, data.length );
   }
   
   private FbseRecord createLargeBlip( byte[] data ) throws IOException
   {

      // tempWriter is null before open() and after prepareStorage(), so blips can only be added
      // between those two calls.
      if (null == this.tempWriter)
         throw new IllegalStateException("Blips should not be created after writing bstore. No output stream");
      
      FbseRecord entry = new FbseRecord(this);
      entry.setBlipType(EscherEnums.MSOBLIPTYPE.JPEG_TYPE);
      
      // The offset is taken before writing. The stream size is the re-encoded length, not
      // data.length.
      long oldSize = this.tempWriter.getBytesWritten();
      entry.getBlip().setStreamOffset(oldSize);
      
      // Re-encode the image into the temporary file
      ImageUtils.convertDIBtoJPEG(data,true,70,this.tempWriter);
      entry.getBlip().setStreamSize( this.tempWriter.getBytesWritten() - oldSize );
      
      return entry;
   }

   private FbseRecord createCompressedBlip(byte[] data, boolean isPainted) throws IOException
   {
      // The output buffer holds 1.2 times the input plus 12. For example, 1000 bytes get a
      // 1212-byte buffer.
      int size = (int)(1.2 * data.length + 12);
      Deflater compressor = new Deflater();
      byte[] buffer = new byte[size];
         
      compressor.setInput(data);
      compressor.finish();
      int compressedSize = compressor.deflate(buffer);
      compressor.end();
      // Zero output means the raw data is stored and flagged as uncompressed.
      boolean isCompressed = compressedSize != 0;
      
      // the deflate method did not compress the img
      if (compressedSize == 0)
      {
         buffer = data;
         compressedSize = data.length;
      }
      
      EscherEnums.MSOBLIPTYPE blipType = isPainted ? EscherEnums.MSOBLIPTYPE.EMF_TYPE : EscherEnums.MSOBLIPTYPE.WMF_TYPE;
      // The metafile header uses the bounds and offset from setBounds, so set them before adding
      // metafile blips.
      FbseRecord entry = createBlip( buffer, blipType, compressedSize);

      ((MetafileBlip)entry.getBlip()).setHeader(data.length, this.bounds,this.offset, compressedSize, isCompressed);
      
      return entry;
   }

   private FbseRecord createBlip( byte[] data, EscherEnums.MSOBLIPTYPE blipType, int size ) throws IOException
   {
      if (null == this.tempWriter)
         throw new IllegalStateException("Blips should not be created after writing bstore. No output stream");
      FbseRecord entry = new FbseRecord(this);
      entry.setBlipType(blipType);
      // The offset comes from the running byte count, so each blip starts where the previous write
      // ended.
      entry.getBlip().setStreamOffset(this.tempWriter.getBytesWritten());
      entry.getBlip().setStreamSize(size);
      this.tempWriter.write(data);
      
      return entry;
   }

   void writeBlipData( FbseRecord entry, IEndianWriter writer ) throws IOException 
   {
      // prepareStorage() must have switched the temporary file to reading.
      if (null == this.tempReader)
         throw new SyncFailedException("prepareTemporaryStorageForWriting() not called/unsuccessful");
      if (null == entry) 
         throw new IllegalArgumentException();
      
      EscherStreamRecord record = entry.getBlip();
      if (null == record)
         throw new IllegalArgumentException();
      
      // Copies at most 4096 bytes per read. For example, 10000 bytes are read as 4096, 4096 and
      // 1808. End of file stops the copy without error.
      this.tempReader.seek(record.getStreamOffset());
      byte[] buffer = new byte[4096];
      long bytesToRead = record.getStreamSize();
      int bytesRead;
      do {

         int bytesReadSize = bytesToRead > buffer.length
                    ? buffer.length 
                    : CommonUtils.longToInt(bytesToRead);
         
         bytesRead = tempReader.read(buffer,0,bytesReadSize);
         if (bytesRead <= 0)
            return;
         
         writer.writeBytes(buffer,0,bytesRead);
         
         bytesToRead -= bytesRead;
         
      } while (bytesToRead > 0);
   }

      
   /**
    * Computes the size of all blip records
    */
   @Override
   public long getBodySize()
   {
      int count = this.blipList.size();
      // An empty store takes no space, and write() also emits nothing.
      if (0 == count)
         return 0;    // empty containers are not saved
      
      long result = 0;
      FbseRecord entry = null;
      
      for (int i=0;i<count;i++)
      {
         entry = this.blipList.get(i);
         result += entry.getTotalSize();
      }
     
      return result;
   }
   
   public void prepareStorage() throws IOException
   {
      // A second call does nothing. After the first call, adding blips throws
      // IllegalStateException.
      if (null != this.tempReader)
         return;
      this.tempWriter.close();
      this.tempWriter = null;
      this.tempReader = new RandomAccessFile(this.tempFile,"r");
   }
   
   @Override
   public void write( IEndianWriter writer, boolean writeHeader )
          throws IOException 
   {
      // Prepare all blips for writing 
      this.prepareWrite();
      // Storage is switched to reading before the empty check, so even an empty store ends up
      // ready to read.
      this.prepareStorage();
      
      int count = this.blipList.size();
      if (0 == count)
         return;
      
      if (writeHeader)
         writeHeader(writer);
      
      FbseRecord entry = null;
      for (int i=0;i<count;i++)
      {
         entry = this.blipList.get(i);
         entry.write(writer, true);
      }      
   }

   
   /**
    * Opens a temporary file 
    */
   @Override
   public void open()
   {
      // On IO failure the exception is printed, and the store stays uninitialized with no writer.
      if (this.isInitialized())
         throw new UnsupportedOperationException("Container already initialized");
      
      try
      {
         this.tempFile.createNewFile();
         this.tempWriter = new TrackingFileOutputStream( this.tempFile );
      }
      catch( FileNotFoundException f )
      {
         f.printStackTrace();
         return;
      }
      catch( IOException e )
      {
         e.printStackTrace();
         return;
      }
      
      
      
      initialized = true;
   }
   
   @Override
   public void close()
   {
      // Closing errors are ignored so the file is still deleted and all blips are dropped.
      try 
      {
         if (null != this.tempReader)
            this.tempReader.close();
         if (null != this.tempWriter)
            this.tempWriter.close();
      }
      catch (IOException e)
      {
      }
      this.tempFile.delete();
      this.tempReader = null;
      this.tempWriter = null;
      
      this.blipsById.clear();
      this.blipIdByChecksum.clear();
      this.blipList.clear();

   }

   @Override
   public void prepareWrite()
   {
      // The header buffer carries the number of blips.
      header.instance = CommonUtils.intToShort(this.blipList.size());      
   }

   public void setBounds( EscherStructs.RECT bounds, EscherStructs.POINT offset )
   {
      // These bounds are used for metafile blips
      this.bounds = bounds;
      this.offset = offset;
   }

   
}
