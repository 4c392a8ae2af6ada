package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfMemoryIOException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfUnexpectedException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for PDF stream objects. Subclasses supply the body through writeData, and the
 * dictionary holds the stream's keys. /Length is always recomputed from getLength() at write time.
 */
public abstract class PdfStream extends PdfObject implements PdfWritable
{
  protected StringBuffer buffer = new StringBuffer();
  private static final String LENGTH_KEY = "/Length";
  protected PdfDictionary dictionary = new PdfDictionary();
  private OutputStream outputStream = null;
  private PdfPrintStream printStream = null;

  @Override
  public boolean equals(Object object)
  {
    return super.equals(object);
  }

  @Override
  public boolean isStream() {
    return true;
  }

  public void putString(String key, String value) {
    this.dictionary.putString(key, value);
  }

  public void putInt(String key, int value) {
    this.dictionary.put(key, new Integer(value));
  }

  public void putDouble(String key, double value) {
    this.dictionary.put(key, new Double(value));
  }

  public void putLong(String key, long value) {
    this.dictionary.put(key, new Long(value));
  }

  /**
   * Stores the value under the key: an object as a reference, anything else as it is.
   */
  public void put(String key, Object value) {
    if (value instanceof PdfObject) {
      putReference(key, (PdfObject) value);
    } else {
      this.dictionary.put(key, value);
    }
  }

  public void putObject(String key, PdfObject pdfObject) {
    this.dictionary.putObject(key, pdfObject);
  }

  public void putReference(String key, PdfObject pdfObject) {
    this.dictionary.putReference(key, pdfObject);
  }

  @Override
  protected void writeContent(PdfPrintStream out, PdfObject context) throws PdfException
  {
    // Streams must be indirect objects in PDF. An indirect stream must be its own context, and a
    // direct one may only be written inside an indirect context.
    if (isReferenced()) {
      CrystalAssert.ASSERT(this == context);
    }
    if (!(context.isReferenced())) {
      throw new IllegalStateException();
    }
    // Any earlier /Length value is overwritten here, so the length reflects the data at
    // serialization time.
    putLong("/Length", getLength());
    this.dictionary.writeContent(out, context);
    out.print("\n");
    out.print("stream\n");
    // PrintStream swallows IOExceptions, so errors are polled after the header is written and
    // again after the data.
    if (out.checkError())
    {
      throw new PdfObjectSerializationException("JRC00002859");
    }

    writeData(out, context);
    out.print("\nendstream");
    // Flushing before the second check makes buffered write failures show up in checkError().
    out.flush();
    if (out.checkError())
    {
      throw new PdfObjectSerializationException("JRC00002860");
    }
  }

  protected abstract void writeData(PdfPrintStream out, PdfObject context) throws PdfException;

  void writeLengthEntry(PdfPrintStream out, PdfObject context) throws PdfException
  {
    this.buffer.append("\n/Length " + this.dictionary.getLengthString());
    out.print(this.buffer.toString());
  }

  void writeDictionaryEntries(PdfPrintStream out, PdfObject context) throws PdfException
  {
    out.print(this.dictionary.getEntries());
  }

  /**
   * Releases the dictionary and the output, as dispose does.
   */
  @Override
  void release()
  {
    dispose();
  }

  @Override
  void dispose()
  {
    if (null != this.dictionary)
    {
      this.dictionary.dispose();
    }
    this.dictionary = null;
    this.outputStream = null;
    if (null != this.printStream)
    {
      this.printStream.close();
    }
    this.printStream = null;
  }

  /**
   * Flushes the content written so far, so the whole data is in place before the object is
   * written.
   */
  @Override
  void begin() throws PdfException
  {
    complete();
  }

  /**
   * Completes the data: what the print stream holds is flushed, the output writes its own ending
   * (finishOutput) and endStream ends the stream. Called again, it finds nothing left to write.
   */
  void complete() throws PdfException
  {
    if (null != this.printStream)
    {
      this.printStream.flush();
    }
    finishOutput();
    endStream();
  }

  /**
   * Writes the ending of an encoding output, such as the rest of a compressed stream; a plain
   * output has none.
   */
  protected void finishOutput() throws PdfException
  {
  }

  /**
   * Ends the stream once its data is complete: the output is flushed.
   */
  protected void endStream() throws PdfException
  {
    try
    {
      OutputStream out = getOutputStream();
      if (null != out)
      {
        out.flush();
      }
    }
    catch (IOException e)
    {
      throw new PdfMemoryIOException("JRC00002861","", e);
    }
  }

  /**
   * Throws the stream data away and frees what it holds.
   */
  public void discard()
  {
    dispose();
  }

  /**
   * Clears what was collected for the /Length entry.
   */
  void reset()
  {
    this.buffer.setLength(0);
  }

  /**
   * The length of the stream data in bytes.
   */
  public abstract long getLength();

  /**
   * The stream the data is written to: the output stream set by the subclass.
   */
  protected OutputStream openOutputStream()
  {
    return getOutputStream();
  }

  public PdfPrintStream getPrintStream()
  {
    if (null == this.printStream)
    {
      this.printStream = new PdfPrintStream(openOutputStream());
    }
    return this.printStream;
  }

  public final void flush()
    throws PdfException
  {
    // The print stream is flushed first so its buffered bytes reach the output stream before the
    // onFlush hook and the underlying flush.
    try
    {
      if (null != this.printStream)
      {
        this.printStream.flush();
      }
      onFlush();
      OutputStream out = getOutputStream();
      if (null != out)
      {
        out.flush();
      }
    }
    catch (IOException e)
    {
      throw new PdfMemoryIOException("JRC00002861","", e);
    }
  }

  protected void onFlush()
    throws PdfException
  {
  }

  public final void close()
    throws PdfException
  {
    try
    {
      flush();
      OutputStream out = getOutputStream();
      if (null != out)
      {
        out.close();
      }
      onClose();
    }
    catch (IOException e)
    {
      throw new PdfUnexpectedException("JRC00002862","", e);
    }
    // These fields are cleared only when no exception was thrown, so after a failed close the
    // streams stay set.
    this.printStream = null;

    setOutputStream((OutputStream)null);
  }

  protected void onClose()
    throws PdfException
  {
  }

  protected OutputStream getOutputStream()
  {
    return this.outputStream;
  }

  protected void setOutputStream(OutputStream outputStream1)
  {
    this.outputStream = outputStream1;
  }

  /**
   * Sets the stream the data is written to, as setOutputStream does.
   */
  protected void setOutput(OutputStream outputStream1)
  {
    setOutputStream(outputStream1);
  }

  /**
   * The stream the data is written to.
   */
  protected OutputStream getTargetStream()
  {
    return this.outputStream;
  }
}
