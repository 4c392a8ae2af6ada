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
 * PdfStream whose data is spooled to a temporary file, which keeps large content out of memory.
 */
abstract class PdfTempFileStream extends PdfStream
{
  //
  // ========================================================================
  // Construction
  // ========================================================================
  //

  public PdfTempFileStream() throws PdfException
  {
    try
    {
      // Create the temp file and delete on exit

      tempFile = File.createTempFile("pds", "tmp");
      // deleteOnExit is a fallback. reset and release delete the file earlier.
      tempFile.deleteOnExit();

      // Create the random access reader

      raf = new RandomAccessFile(tempFile, "rw");

      // Set the common output stream

      setOutputStream(new FileOutputStream(tempFile));
    }
    catch (IOException e)
    {
      throw new PdfFileIOException("JRC00002699","",e);
    }
  }

  //
  // ========================================================================
  // PdfStream
  // ========================================================================
  //

  public long getLength()
  {
    return length;
  }

  public OutputStream getOutputStream()
  {
    OutputStream stream = getTargetStream();
    assert null != stream;
    return stream;
  }

  //
  // ========================================================================
  // Protected overrides
  // ========================================================================
  //

  @Override
  protected void finishOutput() throws PdfException
  {
    try
    {
      // The length must be read before the close, because raf cannot be queried once it is closed.
      length = raf.length();

      // Close the reference to the data

      raf.close();
    }
    catch (IOException e)
    {
      throw new PdfUnexpectedException("JRC00002700","",e);
    }
  }


  @Override
  protected void writeData(PdfPrintStream p_stream, PdfObject p_refObject)
      throws PdfException
  {
    try
    {
      // Check if there is an encryption session

      PdfEncryptionSession encSession =
          p_refObject.getEncryptionSession();

      // With an encryption session, the whole file is loaded into one array, so the file size is
      // limited to int range and memory.
      if (null != encSession)
      {
        // Create a buffer to hold all the data

        byte[] bytes = new byte [ (int)tempFile.length() ];

        // Read in the data

        InputStream tempStream = new FileInputStream(tempFile);
        // A single read call may return fewer bytes than requested, so reads repeat until the
        // buffer is filled.
        try
        {
          tempStream.readNBytes(bytes, 0, bytes.length);
        }
        finally
        {
          tempStream.close();
        }

        // Encrypt the data

        bytes = encSession.encrypt( bytes,
            p_refObject.getObjectNumber(),
            p_refObject.getGeneration() );

        // Write the encrypted data

        p_stream.write(bytes);
        p_stream.flush();
      }
      else
      {
        long fileLen = getLength();
        InputStream tempStream = new FileInputStream(tempFile);

        // Without encryption, the data is copied in 2 KB chunks. A byte count that differs from
        // the recorded length throws, which catches a file changed after finish.
        byte buffer[] = new byte [2048];
        int bytesRead = 0;
        long totalBytesRead = 0;


        try
        {
          while (-1 != (bytesRead = tempStream.read(buffer)))
          {
            p_stream.write(buffer, 0, bytesRead);
            totalBytesRead += bytesRead;
          }
        }
        finally
        {
          tempStream.close();
        }

        if (totalBytesRead != fileLen)
          throw new IllegalStateException();

        p_stream.flush();
      }
    }
    catch (IOException e)
    {
      throw new PdfFileIOException("JRC00002702","",e);
    }
  }

  //
  // ========================================================================
  // Public implementation
  // ========================================================================
  //

  @Override
  void reset()
  {
    closeRaf();

    if (null != tempFile)
      tempFile.delete();

    tempFile = null;

    super.reset();
  }

  @Override
  public void finalize()
  {
    // A non-deterministic finalize method.  Attempting to free what we can

    reset();
  }

  public void release()
  {
    closeRaf();

    if (null != tempFile)
      tempFile.delete();

    tempFile = null;

    // Unlike reset, release keeps the base-class state and only detaches the output stream.
    setOutputStream((OutputStream) null);
  }

  //
  // ========================================================================
  // Private implementation
  // ========================================================================
  //

  private void closeRaf()
  {
    if (null != raf)
    {
      try
      {
        raf.close();
      }
      catch (IOException e)
      {
        // Nothing more can be freed here
      }
    }
    raf = null;
  }

  private RandomAccessFile raf;
  private File tempFile;

  private long length;

}
