package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfFileIOException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfUnexpectedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An implementation of an output stream which preserves the written
 * contents in a temporary file, so that page contents need not be held
 * in main memory.
 *
 * The temporary file used by this stream object is registered to be deleted on exit from
 * the Java VM.
 */
abstract class TempFileStream extends PdfStream
{
   /**
    * Used only to read the file length on close; writing goes through a separate output stream on
    * the same file.
    */
   private RandomAccessFile randomAccessFile;
   private File tempFile;
   private long length;

  //
  // Constructors
  //-------------------------------------------------------------------------
  /**
   * Default Constructor. Create a temporary file and direct the output
   * stream into it.
   *
   * @throws PdfException if a temporary file cannot be created.
   */
  public TempFileStream() throws PdfException
  {
    try
    {
      // Create a temporary file
      tempFile = File.createTempFile("pds", "tmp");
      // If release never runs, the file is still removed when the VM exits.
      tempFile.deleteOnExit();
      randomAccessFile = new RandomAccessFile(tempFile, "rw");
      // Setup the outputstream
      setOutputStream(new FileOutputStream(tempFile));
    }
    catch(IOException e)
    {
      // Can't open a temp file then bail
      throw new PdfFileIOException("JRC00002699", "", e);
    }
  }

  //
  // Overrides of PdfStream functions
  //-------------------------------------------------------------------------
  /*
   * The length of the temporary file contents, recorded when the
   * output is closed.
   */
  @Override
  public long getLength()
  {
    // Zero until finishOutput has run.
    return length;
  }

  @Override
  public OutputStream openOutputStream()
  {
    OutputStream stream = getOutputStream();

    assert stream != null;

    return stream;
  }

  /**
   * Record the length of the temporary file and close it.
   */
  @Override
  protected void finishOutput()
    throws PdfException
  {
    try
    {
      // Snap down the length
      length = randomAccessFile.length();
      // Close the file, but hold onto the name
      randomAccessFile.close();
    }
    catch(IOException e)
    {
      // Can't close a temp file then bail
      throw new PdfUnexpectedException("JRC00002700", "", e);
    }
  }

  /**
   * Install the body of the stream from the temporary file, encrypting it
   * if the context has an encryption session.
   *
   * @param stream an abstract stream onto which the entry is to be written.
   * @param context a context object for dereferencing purposes.
   * @throws PdfException on I/O errors.
   */
  @Override
  protected void writeContent(PdfPrintStream stream, PdfObject context)
    throws PdfException
  {
    try
    {
      PdfEncryptionSession encryption = context.getEncryptionSession();
      if(null != encryption)
      {
        // The whole file is read into memory so it can be encrypted in one pass, which limits it
        // to int size; reads are repeated until the array is filled.
        byte[] contents = new byte[(int)tempFile.length()];
        InputStream inputStream = new FileInputStream(tempFile);
        try
        {
          inputStream.readNBytes(contents, 0, contents.length);
        }
        finally
        {
          inputStream.close();
        }
        // Run the encryption function on the contents
        contents = encryption.encrypt(contents, context.getObjectNumber(), context.getGeneration());
        // Install into the stream
        stream.write(contents);
        stream.flush();
      }
      else
      {
        long filePos = 0;
        long copied = getLength();
        // Reopen the input stream
        InputStream inputStream = new FileInputStream(tempFile);
        // Without encryption the file is copied in 2048-byte chunks so it never has to be held in
        // memory all at once.
        byte buffer[] = new byte[2048];
        int count = 0;
        try
        {
          while(-1 != (count = inputStream.read(buffer)))
          {
            // Write the contents
            stream.write(buffer, 0, count);
            // Count the length(s)
            filePos += count;
          }
        }
        finally
        {
          // Close the temporary file
          inputStream.close();
        }

        // The bytes copied must match the length recorded at close; any difference means the file
        // changed after closing.
        if(filePos != copied)
        {
          throw new IllegalStateException();
        }

        stream.flush();
      }
    }
    catch(IOException e)
    {
      // Can't read a temp file then bail
      throw new PdfFileIOException("JRC00002702", "", e);
    }
  }

  //
  // Overrides of PdfStream functions
  //-------------------------------------------------------------------------
  /**
   * Blow out the temporary file. Force the file closed and off the
   * disk.
   */
  @Override
  void release()
  {
    try
    {
      if(null != randomAccessFile)
      {
        randomAccessFile.close();
        randomAccessFile = null;
      }
    }
    catch(Exception e) {}
    if(null != tempFile)
    {
      tempFile.delete();
    }
    tempFile = null;

    // The base class is released only after the file is closed and deleted.
    super.release();
  }

  //
  // Overrides of Object and PdfStreamSink functions
  //-------------------------------------------------------------------------
  @Override
  public void finalize()
  {
    // Blow out the temporary file
    release();
  }

  @Override
  public void discard()
  {
    try
    {
      if(null != randomAccessFile)
      {
        randomAccessFile.close();
        randomAccessFile = null;
      }
    }
    catch(Exception e) {}
    if(null != tempFile)
    {
      tempFile.delete();
    }
    // Unlike release, discard does not release the base class; it only clears the output stream.
    tempFile = null;

    // Nix the output stream
    setOutputStream(null);
  }
}
