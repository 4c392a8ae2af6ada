package com.dranetor.reports.exporters.xml.formatter;

import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the XML export text to the export's output stream in UTF-8, the encoding the document
 * declares, and escapes values for element text and attributes.
 */
public class XmlExportHelper
{
    private Writer writer;

    public XmlExportHelper(OutputStream os)
    {
        this.writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
    }

    public void write(String text) throws IOException
    {
        writer.write(text);
    }

    public void flush() throws IOException
    {
        writer.flush();
    }

    /**
     * Ends the writing. With saveData the buffered text goes out first; without it, it is dropped.
     * The stream stays open: it belongs to the caller.
     */
    public void close(boolean saveData) throws IOException
    {
        if (saveData)
            writer.flush();
        writer = null;
    }

    /**
     * The text of a simple content, or an empty string where there is none.
     */
    public String getContentText(IRCMSimpleTextContent content)
    {
        if (null == content || null == content.getValueString())
            return "";
        return content.getValueString();
    }

    /**
     * Escapes the characters that may not stand as they are in element text.
     */
    public String escape(String text)
    {
        return escape(text, false);
    }

    /**
     * Escapes the characters that may not stand as they are in element text or attribute values.
     */
    public String escapeXml(String text)
    {
        return escape(text, true);
    }

    private static String escape(String text, boolean quotes)
    {
        if (null == text)
            return "";
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append(quotes ? "&quot;" : "\"");
                    break;
                case '\'':
                    out.append(quotes ? "&apos;" : "'");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
