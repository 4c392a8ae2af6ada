package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.io.OutputStream;

/**
 * A PDF object whose contents are held in a PdfStream.
 */
abstract class PdfStreamObject extends PdfObject implements PdfStreamSink
{
  /**
   * Stays null until a subclass supplies a stream; most methods here use it without a null check.
   */
  PdfStream stream = null;
  /**
   * Zero means the length is not yet recorded; finish sets it.
   */
  long length = 0;

  public PdfStreamObject()
  {
  }

  //
  // Overrides of PdfObject functions
  //-------------------------------------------------------------------------
  /**
   * Write the stream contents.
   */
   @Override
   protected void writeContent(PdfPrintStream stream, PdfObject context) 
        throws PdfException
  {
   // The stream is cleaned up right after writing, so the object cannot be written a second time.
   this.stream.writeContent(stream, context);
   // Release it
   this.stream.release();
  }

   //
   // Overrides of PdfObject functions
   //--------------------------------------------------------------------------
   /**
    * Clean up opaque objects.
    */
   @Override
   void release()
   {
      if (null != stream)
      {
         stream.release();
      }
      // Cleared even if it was already null, so release can be called more than once.
      stream = null;
   }

  //
  // Overrides of PdfStreamSink functions
  //-------------------------------------------------------------------------
  // general
  /**
   * Retrieve the output stream to write into the stream.
   */
  @Override
  public OutputStream openOutputStream()
  {
    // Writing, finishing and flushing are allowed only before the object has been written out.
    if(isWritten())
    {
      throw new IllegalStateException();
    }
    return stream.openOutputStream();
  }

  /**
   * Finish up a stream object and record its length.
   */
  @Override
  public void finish() throws PdfException
  {
    if(isWritten())
    {
      throw new IllegalStateException();
    }
    stream.complete();
    // Cached so getLength can answer without asking the stream again.
    length = stream.getLength();
  }

  /**
   * Flush the stream.
   */
  @Override
  public void flush() throws PdfException
  {
    if(isWritten())
    {
      throw new IllegalStateException();
    }
    stream.flush();
  }

  /**
   * Throw out object and free up any resources consumed.
   */
  @Override
  public void discard()
  {
    // Discarding is allowed only after the object has been written.
    if(!isWritten())
    {
      throw new IllegalStateException();
    }
    stream.dispose();
    stream = null;
  }

  /**
   * Retrieve the length of the stream contents.
   */
  @Override
  public long getLength()
  {
    if(isWritten())
    {
      throw new IllegalStateException();
    }
    // Length is known, return it.
    if(0 != length)
    {
      return length;
    }
    return stream.getLength();
  }

  /**
   * Set a property on the stream. No checking is done on validity
   * of property.
   */
  @Override
  public void put(String key, String value)
  {
    stream.put(key, value);
  }

  /**
   * Set a property on the stream. No checking is done on validity
   * of property.
   */
  @Override
  public void put(String key, int value)
  {
    stream.put(key, value);
  }

  /**
   * Set a property on the stream. No checking is done on validity
   * of property.
   */
  @Override
  public void put(String key, double value)
  {
    stream.put(key, value);
  }

  /**
   * Set a property on the stream. No checking is done on validity
   * of property.
   */
  @Override
  public void put(String key, long value)
  {
    stream.put(key, value);
  }

  /**
   * Set a property on the stream. No checking is done on validity
   * of property.
   */
  @Override
  public void put(String key, PdfObject value)
  {
    stream.put(key, value);
  }

  /**
   * Set an object property on the stream. No checking is done on
   * validity of property.
   */
  @Override
  public void putObject(String key, PdfObject value)
  {
    stream.putObject(key, value);
  }
}
