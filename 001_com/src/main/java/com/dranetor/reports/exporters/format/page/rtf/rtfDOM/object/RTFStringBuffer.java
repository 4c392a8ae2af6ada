/*
 * Collects RTF text in memory, and when an append runs out of memory it moves all text gathered so
 * far into a temp file and keeps appending there. writeTo copies whichever store is active into
 * another writer. The pendingSpace flag puts exactly one space between a control word and the text
 * after it; braces need no space. groupDepth counts the open groups.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFEncoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class RTFStringBuffer implements IRTFWriter
{
  private StringBuilder buffer;
  private static final int defaultBufferSize = 1024;
  private static final String openBrace = "{";
  private static final String closeBrace = "}";
  private static final String space = " ";
  /**
   * Set after a control word and taken up by the next text write. Any brace clears it.
   */
  private boolean pendingSpace = false;
  /**
   * Defaults to the JVM temp folder. It can change only before the first spill, because setTempDir
   * ignores the call once a temp writer exists.
   */
  private String tempDir;
  private File tempFile = null;
  private Writer tempWriter = null;
  private final String name; // for debugging

  public RTFStringBuffer(String bufferName)
  {
    this(bufferName, defaultBufferSize);
  }
  
  public RTFStringBuffer(String bufferName, int bufferSize)
  {
    buffer = new StringBuilder(bufferSize);
    name = bufferName;
    tempDir = System.getProperty("java.io.tmpdir");
  }

  public void setTempDir(String dir)
  {
    if (null == tempWriter)
    {
      tempDir = dir;
    }
  }

  public void setLogger(ILoggerService logger)
  {
    this.logger = logger;
  }
  
  /**
   * Deletes any temp file and empties the buffer. After a spill the buffer is null, so call reset
   * rather than only clear before writing again.
   */
  public void clear()
  {
    if (null != tempWriter)
    {
      try
      {
        tempWriter.close();
      }
      catch (IOException e)
      {
        // just ignore if we couldn't close it
      }
      tempFile.delete();
      tempWriter = null;
      tempFile = null;
    }
    if (null != buffer)
    {
      buffer.delete(0, buffer.length());
    }
  }
  
  public void reset()
  {
    clear();
    if (null == buffer)
    {
      buffer = new StringBuilder(defaultBufferSize);
    }
  }
  
  public StringBuilder getBuffer()
  {
    return buffer;
  }

  /**
   * A null buffer means the text lives in the temp file. Closing flushes it, the file is copied in
   * 1024-char chunks, and the file is then reopened in append mode so later writes continue it.
   */
  public void writeTo(IRTFWriter stream)
  throws IOException
  {
    // either string buffer or file will be in use
    if (null == buffer)
    {
      // flush then read from tempfile
      tempWriter.close();
      Reader tempReader = new BufferedReader(new FileReader(tempFile));
      char[] tempArray = new char[defaultBufferSize];
      int bytesRead = 0;
      try
      {
        while ((bytesRead = tempReader.read(tempArray)) > 0)
        {
          stream.writeChars(tempArray, 0, bytesRead);
        }
      }
      finally
      {
        tempReader.close();
        tempWriter = new BufferedWriter(new FileWriter(tempFile, true));
      }
    }
    else
    {
      // A live buffer together with a temp writer means the two stores disagree, so the call
      // refuses rather than write partial text.
      if (null != tempWriter)
      {
        throw new UnsupportedOperationException("Inconsistent state of RTFStringBuffer");
      }
      // just write out the buffer
      stream.writeText(buffer.toString());
    }
  }
  
  @Override
  public String toString()
  {
    // Throws so that content is read only through writeTo or getBuffer, never as a String of the
    // whole buffer.
    throw new UnsupportedOperationException("buffer name = " + name + " : Don't call toString() on RTFStringBuffer");
  }

  // IRTFWriter
  
  private int groupDepth = 0;
  
  @Override
  public void openGroup()
  throws IOException
  {
    appendToBuffer(openBrace);
    pendingSpace = false;
    ++groupDepth;
  }
  
  @Override
  public void openGroupWithText(String controlText)
  throws IOException
  {
    appendToBuffer(openBrace);
    pendingSpace = false;
    appendToBuffer(controlText);
    ++groupDepth;
  }
  
  /**
   * Example: "\sp" writes "{\sp", and the next text write adds a space first, giving "{\sp text".
   */
  @Override
  public void openGroupWithControlWord(String controlText)
  throws IOException
  {
    openGroupWithText(controlText);
    pendingSpace = true;
  }
  
  @Override
  public void closeGroup()
  throws IOException
  {
    appendToBuffer(closeBrace);
    pendingSpace = false;
    --groupDepth;
  }

  /**
   * Example: after opening "\sn", closeGroupWithText("name") gives "{\sn name}". No space is added
   * when nothing is pending.
   */
  @Override
  public void closeGroupWithText(String controlText)
  throws IOException
  {
    if (pendingSpace)
    {
      appendToBuffer(space);
    }
    appendToBuffer(controlText);
    appendToBuffer(closeBrace);
    --groupDepth;
    pendingSpace = false;
  }
  
  @Override
  public void closeGroupWithControlWord(String controlText)
  throws IOException
  {
    closeGroupWithText(controlText);
  }
  
  @Override
  public int getGroupDepth()
  {
    return groupDepth;
  }
  
  /**
   * No space goes before the control word itself. The flag is set before appending, so a word
   * ending in a brace clears it again.
   */
  @Override
  public void writeControlWord(String controlText)
  throws IOException
  {
    pendingSpace = true;
    appendToBuffer(controlText);
  }
  
  @Override
  public void writeText(String text)
  throws IOException
  {
    if (pendingSpace)
    {
      appendToBuffer(space);
      pendingSpace = false;
    }
    appendToBuffer(text);
  }

  @Override
  public void writeChars(char[] text, int begin, int length)
  throws IOException
  {
    if (pendingSpace)
    {
      appendToBuffer(space);
      pendingSpace = false;
    }
    appendToBuffer(new String(text, begin, length));
  }
  
  private final RTFEncoder encoder = new RTFEncoder();

  @Override
  public void writeEscaped(String text, boolean isMultiByte, boolean useAltSymbolCode)
  throws IOException
  {
    if (pendingSpace)
    {
      appendToBuffer(space);
      pendingSpace = false;
    }
    appendToBuffer(encoder.encode(text, isMultiByte, useAltSymbolCode));
  }
  
  /**
   * Raw output: it neither adds nor clears a pending space.
   */
  @Override
  public void write(String text)
  throws IOException
  {
    appendToBuffer(text);
  }

  // Helper

  private ILoggerService logger;
  
  /**
   * Always returns true. Brace tracking of pendingSpace applies only in memory mode, not once
   * output goes to the temp file.
   */
  private boolean appendToBuffer(String value)
  throws IOException
  {
    try
    {
      if (null != tempWriter)
      {
        tempWriter.write(value);
      }
      else
      {
        // Growing the capacity first is where running out of memory is most likely, and that is
        // handled below by spilling to disk.
        int length = buffer.length() + value.length();
        buffer.ensureCapacity(length);
        buffer.append(value);
        if (value.length() > 0)
        {
          // Now lets check to see if we need pending space.
          char lastChar = value.charAt(value.length() - 1);
          
          // if we've just added a brace, then there can't be a pending space any more.
          if ('{' == lastChar || '}' == lastChar)
          {
            pendingSpace = false;
          }
        }
      }
    }
    catch (OutOfMemoryError error)
    {
      // If we just caught an Out Of memory Error, then we write to the temp file.
      try
      {
        // Running out of memory while already writing to the file cannot be solved by spilling
        // again, so the error is passed on.
        if (null != tempWriter)
        {
          // this shouldn't happen
          if (null != logger)
          {
            logger.logThrowable("Programming error in RTFStringBuffer::writeToInternalStringBuffer()", new UnsupportedOperationException());
          }
          throw error;
        }
        // After the earlier text is on disk, the value whose append failed is written to the file,
        // so the text keeps its order.
        spillToTempFile();
        tempWriter.write(value);
      }
      catch (IOException e)
      {
        if (null != logger)
        {
          logger.logThrowable("Error while createTempFileBasedIO():", e);
        }
        throw error;
      }
    }
    return true;
  }
  
  /**
   * Creates a file in tempDir and copies the buffer into it. If the copy fails, the file is closed
   * and deleted and the buffer is kept. Only on success is the buffer set to null, which switches
   * every later append and writeTo to file mode.
   */
  private void spillToTempFile()
  throws IOException
  {
    if (null == tempDir)
    {
      throw new UnsupportedOperationException("Temp folder was not set for RTFStringBuffer");
    }
  
    tempFile = File.createTempFile("rtfStrBfr", "", new File(tempDir));
    tempWriter = new BufferedWriter(new FileWriter(tempFile));
    try
    {
      tempWriter.write(buffer.toString());
    }
    catch (IOException e)
    {
      try
      {
        tempWriter.close();
      }
      catch (IOException ignored)
      {
        // just ignore if we couldn't close it
      }
      tempWriter = null;
      tempFile.delete();
      tempFile = null;
      throw e;
    }
    buffer = null;
    System.gc();
  }
}
