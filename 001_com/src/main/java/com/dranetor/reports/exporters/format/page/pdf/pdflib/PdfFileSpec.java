/*
 * Writes a PDF file specification dictionary. The file name appears under both /F and /UF, and an
 * embedded file stream is referenced under /EF. A name with a URL host but no embedded stream gets
 * /FS/URL. Nothing at all is written when neither a name nor a stream is set.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.net.URL;

public class PdfFileSpec extends PdfObject
{
    protected PdfString fileName = null;
    protected PdfStream embeddedFile = null;

    /**
     * A null name leaves any earlier name in place, and an empty name is stored as a single space.
     */
    public void setFileName(String fileName)
    {
        if (fileName == null)
        {
            return;
        }
        else
        {
            if (this.fileName == null)
            {
                this.fileName = new PdfString(fileName);
            }
            else
            {
                this.fileName.setValue(fileName);
            }

            if (fileName.length() == 0)
            {
                this.fileName.setValue(" ");
            }

        }
    }

    /**
     * A null stream is ignored and the previous stream is kept.
     */
    public void setEmbeddedFile(PdfStream stream)
    {
        if (null != stream)
        {
            this.embeddedFile = stream;
        }
    }

    @Override
    void release()
    {
        this.fileName = null;
        this.embeddedFile = null;
    }

    @Override
    protected void writeContent(PdfPrintStream p, PdfObject inDoc)
        throws PdfException
    {
        if (this.fileName != null || this.embeddedFile != null)
        {
            p.print("<</Type /Filespec\n");
            if (this.fileName != null)
            {
                p.print("/F ");
                this.fileName.writeContent(p, inDoc);
                p.print("/UF ");
                this.fileName.writeContent(p, inDoc);
            }

            if (this.embeddedFile != null)
            {
                p.print("/EF<<");
                p.print("/F ");
                this.embeddedFile.writeReference(p);
                p.print(">>");
            }
            else
            {
                // a file name with a host part is marked as a URL file system
                try
                {
                    URL url = new URL(this.fileName.getValue());
                    if (url.getHost().length() > 0)
                    {
                        p.print("/FS/URL");
                    }
                }
                catch (Exception ignored)
                {
                }
            }

            p.print(">>");
        }
    }
}
