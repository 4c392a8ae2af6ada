package com.dranetor.reports.exporters.excel.libs.escher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileOutputStream class that adds file pointer information
 */
final class TrackingFileOutputStream extends FileOutputStream
{
   /** Number of bytes written */
   private long bytesWritten;
   
   /* (non-Javadoc)
    * @see java.io.FileOutputStream#FileOutputStream(java.io.File)
    */
   public TrackingFileOutputStream( File file ) throws FileNotFoundException
   {
      super( file );
      this.bytesWritten = 0;
   }

   /* (non-Javadoc)
    * @see java.io.FileOutputStream#FileOutputStream(java.io.File, boolean)
    */
   public TrackingFileOutputStream( File file, boolean update ) throws FileNotFoundException
   {
      super( file, update );
      // In append mode the counter starts at the existing length, keeping offsets absolute. For
      // example, after a 500-byte file the next write is at 500.
      if (update)
      {
         // When the file exists attempt to increase the file pointer
         if (file.exists() && file.canRead())
            this.bytesWritten += file.length();
      }
   }
   
   /** 
    * Opens an output file
    */
   public TrackingFileOutputStream( String file ) throws FileNotFoundException
   {
      super( file );
      this.bytesWritten = 0;
   }

   /** 
    * Opens an output file
    */
   public TrackingFileOutputStream( String file, boolean update ) throws FileNotFoundException
   {
      super( file, update );

      if (update)
      {
         // When the file exists attempt to increase the file pointer
         File file2 = new File(file);
         if (file2.exists() && file2.canRead())
            this.bytesWritten += file2.length();
      }
   }

   /**
    * This is the file offset of the next write, provided the stream started at an empty file or
    * counted the existing length.
    */
   public long getBytesWritten()
   {
      return this.bytesWritten;
   }
   
   /**
    * Simply passes on arguments and updates the bytes written counter
    */
   @Override
   public void write( byte[] data, int srcPos, int length) throws IOException
   {
      // Counted only after super.write returns, so a failed write is not counted.
      super.write(data,srcPos,length);
      this.bytesWritten += length;
   }

   /**
    * Simply passes on argument and updates the bytesWritten counter
    */
   @Override
   public void write( byte[] data ) throws IOException
   {
      // FileOutputStream.write(byte[]) does not route through the three-argument overload, so
      // bytes are counted once.
      super.write(data);
      this.bytesWritten += data.length;
   }

   /**
    * Simply passes on argument and updates the bytesWritten counter
    */
   @Override
   public void write( int b ) throws IOException
   {
      super.write(b);
      this.bytesWritten++;
   }


}
