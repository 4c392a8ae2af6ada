package com.dranetor.reports.exporters.page.txt;

import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPlainTextObject;

import java.io.IOException;

/**
 * The tab-separated text exporter (com.torvevia.priterio.exporter.paged.ttx): the pages, lines and settings of the
 * text exporter, but the texts of a line are written in their order with a tab between them instead of being placed
 * in columns.
 */
public class TTXExporter extends TextExporter
{
    protected static final String TTX_PROPERTIES_FILE = "ttx_properties.xml";

    public TTXExporter() throws ExportException, IOException
    {
        super(TTX_PROPERTIES_FILE);
    }

    /**
     * A tab goes before every text but the line's first; an empty first text therefore adds no column.
     */
    @Override
    protected void appendObjectText(ILMObject obj, StringBuilder lineText)
    {
        if (!(obj instanceof ILMPlainTextObject))
        {
            return;
        }
        if (lineText.length() > 0)
        {
            lineText.append('\t');
        }
        lineText.append(((ILMPlainTextObject) obj).getPlainText());
    }
}
