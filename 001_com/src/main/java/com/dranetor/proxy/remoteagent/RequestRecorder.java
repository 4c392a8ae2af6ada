package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes recorded text and bytes straight to a file stream; the XMLWriter over the same stream is
 * used here only for flushing.
 */
public class RequestRecorder implements ITextWriter
{
    public void close() throws IOException
    {
        if (m_stream != null)
            m_stream.close();
        // The stream reference is kept after closing; later writes are skipped.
        m_writer = null;
    }

    @Override
    protected void finalize() throws Throwable
    {
        close();
    }

    @Override
    public void writeNewLine() throws IOException
    {
        if (m_writer != null)
            m_writer.flush();
    }

    public void open(String fileName) throws IOException
    {
        m_outputPath = fileName;
        // Reopening closes any previous file first, so one recorder writes to one file at a time.
        if (m_stream != null)
            m_stream.close();
        m_stream = new FileOutputStream(m_outputPath);
        m_writer = new XMLWriter(m_stream, new SaveOption());
    }

    @Override
    public void writeText(String text) throws IOException
    {
        // We might not have an open file at this point .. do nothing in that case
        if (m_writer != null)
        {
            // Uses the platform default charset, so the bytes on disk depend on the JVM's locale
            // settings.
            if (text != null)
                m_stream.write(text.getBytes());
        }
    }

    @Override
    public void writeBytes(byte[] bytes) throws IOException
    {
        // Like writeText, do nothing when no file is open.
        if (m_writer != null && bytes != null)
        {
            m_stream.write(bytes);
        }
    }

    /*members*/
    private String                    m_outputPath = null;    // - path to log file
    private FileOutputStream          m_stream     = null;
    private XMLWriter                 m_writer     = null;
}
