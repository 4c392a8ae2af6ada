package com.dranetor.reports.exporters.format.page.pdf.pdflib;

/**
 * Export options that switch parts of the PDF output off. By default nothing is switched off:
 * fonts and contents are compressed, Asian text support is on, and font subset files are deleted
 * once embedded unless the debug flags keep them.
 */
final class PdfOptions
{
    private static volatile boolean compressionDisabled = false;
    private static volatile boolean asianSupportDisabled = false;

    private PdfOptions()
    {
    }

    static boolean isCompressionDisabled()
    {
        return compressionDisabled;
    }

    static boolean GetDisableAsianSupport()
    {
        return asianSupportDisabled;
    }

    static boolean GetDontDeleteFontSubsetFiles()
    {
        return DebugFlags.keepFontSubsetFilesEnabled();
    }
}
