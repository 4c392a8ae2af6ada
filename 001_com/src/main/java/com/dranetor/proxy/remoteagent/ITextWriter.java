package com.dranetor.proxy.remoteagent;

import java.io.IOException;

/**
 * Interface to send data through TextWriter
 */
public interface ITextWriter
{
    /**
     * Writes a line break through the text writer.
     */
    void writeNewLine() throws IOException;
    void writeText(String data) throws IOException;
    /**
     * Writes raw bytes, not text.
     */
    void writeBytes(byte[] data) throws IOException;
}
