package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

/**
 * A block of the RTF document header (document info, document properties) that writes itself and
 * names its keywords.
 */
public interface RTFDocumentPart extends RTFWritable
{
    String getKeywords();
}
