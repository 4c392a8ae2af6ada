/*
 * Writes a media clip dictionary that points at a file specification object by indirect reference,
 * with a fixed content type and a temporary-access permission entry. Nothing is written unless a
 * data file is set, the clip is enabled and it is not suppressed.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * Sound/Movie resource
 */
public class PdfMediaClip extends PdfObject
{
    protected String mediaName;
    protected PdfFileSpec dataFile;
    protected int enabled;
    private int suppressed = 0;

    int getSuppressed() {
        return suppressed;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setDataFile(PdfFileSpec dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    void release() {
        dataFile = null;
    }

    @Override
    protected void writeContent(PdfPrintStream ps, PdfObject parent) throws PdfException
    {
        // Any nonzero enabled value counts as on, and without a data file there would be no object
        // for the /D reference.
        if ((null == dataFile) || (0 == enabled) || (0 != suppressed)) {
            return;
        }
        ps.emit("<</Type /MediaClip\n");
        if (null != mediaName) {
            ps.emit("/N ");
            ps.emit(mediaName);
            ps.emit("\n");
        }
        ps.emit("/CT(application/x-shockwave-flash)\n");
        ps.emit("/P<</TF");
        ps.emit("(TEMPACCESS)");
        ps.emit(">>");
        ps.emit("/D ");
        dataFile.writeReference(ps);
        ps.emit("/S /MCD\n");
        ps.emit(">>\n");
    }
}
