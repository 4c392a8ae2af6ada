/*
 * Writes raw text and byte data to one file at a time. open creates the file stream and an
 * XMLWriter over it, writeText and writeBytes write straight to the stream, and newLine only
 * flushes the XMLWriter. Writes made before open or after close are dropped without error, since
 * both write methods first check that the XMLWriter exists.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.xml.serialization.SaveOption;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.FileOutputStream;
import java.io.IOException;

public class RequestRecorder
  implements ITextWriter
{
  private String _outputPath = null;
  private FileOutputStream _outputStream = null;
  private XMLWriter _xmlWriter = null;
  
  public RequestRecorder() {}
  
  public void close()
    throws IOException
  {
    // Only the XMLWriter reference is cleared; the stream field keeps the closed stream, and a
    // second close calls close on it again.
    if (_outputStream != null) _outputStream.close();
    _xmlWriter = null;
  }
  
  protected void finalize()
    throws Throwable
  {
    close();
  }
  
  @Override
  public void newLine()
    throws IOException
  {
    if (_xmlWriter != null) _xmlWriter.flush();
  }
  
  public void open(String outputPath)
    throws IOException
  {
    _outputPath = outputPath;
    
    // Opening again closes the previous stream first, so only one file is held open;
    // FileOutputStream creates the new file or truncates an existing one.
    if (_outputStream != null) _outputStream.close();
    _outputStream = new FileOutputStream(_outputPath);
    _xmlWriter = new XMLWriter(_outputStream, new SaveOption());
  }
  
  @Override
  public void writeText(String text)
    throws IOException
  {
    // getBytes uses the platform default charset, so the bytes written depend on where the code
    // runs.
    if ((_xmlWriter != null) && (text != null))
      _outputStream.write(text.getBytes());
  }
  
  @Override
  public void writeBytes(byte[] bytes)
    throws IOException
  {
    if ((_xmlWriter != null) && (bytes != null)) {
      _outputStream.write(bytes);
    }
  }
}
