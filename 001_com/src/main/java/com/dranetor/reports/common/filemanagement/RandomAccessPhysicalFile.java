/*
 * Opens a file for random access and hands out streams that read and write through the same file
 * descriptor, so they share one file pointer. Reading starts with a seek to offset zero, so
 * callers see the whole file. Writing continues at the current pointer behind a buffer, which must
 * be flushed before the pointer counts the bytes. The nested streams override finalize with an
 * empty body, so collecting one does not close the shared descriptor.
 */
package com.dranetor.reports.common.filemanagement;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile which hands out input/output streams sharing its file descriptor.
 */
public class RandomAccessPhysicalFile extends RandomAccessFile implements SeekableDataOutput
{

   public RandomAccessPhysicalFile(File file, String mode) throws FileNotFoundException
   {
      super(file, mode);
   }

   public RandomAccessPhysicalFile(String name, String mode) throws FileNotFoundException
   {
      super(name, mode);
   }



   @Override
   public InputStream openInputStream() throws IOException
   {
      // Moves the shared pointer, so a later write on this file also lands at offset 0 unless it
      // seeks first.
      seek(0);

      ReadStream is = new ReadStream(getFD());

      return is;
   }

   public OutputStream openOutputStream() throws IOException
   {
      WriteStream os = new WriteStream(getFD());

      BufferedOutputStream buf = new BufferedOutputStream(os);

      return buf;
   }




   private class ReadStream extends FileInputStream
   {
      public ReadStream(FileDescriptor fd)
      {
         super(fd);
      }

      protected void finalize()
      {
         // Do not close underlying file descriptor when stream is GC'd.
      }
   }

   private class WriteStream extends FileOutputStream
   {
      public WriteStream(FileDescriptor fd)
      {
         super(fd);
      }

      protected void finalize()
      {
         // do not close underlying file descriptor when stream is GC'd
      }
   }

}
