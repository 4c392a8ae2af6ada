/*
 * Public class with a no-argument constructor and empty static method.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib.adobe;

public class PdfPreserveMe
{
    public PdfPreserveMe()
    {
        super();
    }
    
    public static void doNothing()
    {
        
    }

}
