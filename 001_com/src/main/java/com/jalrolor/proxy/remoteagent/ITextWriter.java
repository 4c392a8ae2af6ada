/*
 * Declares an output sink for line breaks, text and raw bytes, and each of these writes may throw
 * IOException.
 */
package com.jalrolor.proxy.remoteagent;

import java.io.IOException;

public abstract interface ITextWriter
{
  public abstract void newLine()
    throws IOException;
  
  public abstract void writeText(String data)
    throws IOException;
  
  public abstract void writeBytes(byte[] data)
    throws IOException;
}
