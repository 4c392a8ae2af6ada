package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

/**
 * Action that points to a URI.
 */

public class UriAction extends PdfAction
{

//                      the uri assigned to the action

     private String uri;


//                      empty constructor

        public UriAction() throws PdfExportError
        {
                super();
        }


        //                      writes the entries

        void writeEntries(PdfWriter outputStream) throws PdfExportError
        {
                putObject("/S", "/URI");

                //              escape characters that are special in PDF literal strings
                String escapedUri = null == uri ? null
                        : uri.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");

                // A null uri is written as the literal text null inside the parentheses.
                putObject("/URI", "(" + escapedUri + ")");

                // The entries from this class are put before the superclass writes its own.
                super.writeEntries(outputStream);
        }


        public String getUri()
        {
            return uri;
        }


        public void setUri(String uri)
        {
            this.uri = uri;
        }
}
