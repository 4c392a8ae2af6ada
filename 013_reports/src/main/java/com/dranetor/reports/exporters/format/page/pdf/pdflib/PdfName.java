package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectSerializationError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;

/**
 * Pdf name object. The stored name always starts with "/" and never
 * contains a space.
 */

public class PdfName extends PdfObject {

    /**
     * The name associated with this pdf object, used to reference it in
     * the body of the pdf document.
     */
    private String name;

    /**
     * Creates a name object without a name; setName must be called before use.
     */
    public PdfName()
            throws PdfExportError {
        super();
    }

    /**
     * Creates a name object with the given name.
     * @param name An initial name for this resource
     */
    public PdfName(String name)
            throws PdfExportError {
        super();

        // A null name or one with a space makes construction fail instead of leaving an unnamed
        // object.
        if (!setName(name))
            throw new ProgrammerError();
    }

    void clearName() {
        this.name = null;
    }

    /**
     * Releases the name held by this object.
     */
    public void release() {
        clearName();
    }

    /**
     * A name is never an indirect object.
     * @return false
     */
    public boolean isIndirect() {
        return false;
    }


    /**
     * Set the name of the pdf object. A leading "/" is added when missing.
     *
     * @param pdfName name of the pdf object.
     * @return false if the name is null or contains a space
     */
    public boolean setName(String pdfName) {

        if (null == pdfName)
            return false;

        /* Disallow names with embedded spaces */
        if (-1 != pdfName.indexOf(" "))
            return false;

        this.name = pdfName;
        // "Font1" becomes "/Font1", while "/Font1" is kept unchanged, so the result never has a
        // doubled slash.
        if (!this.name.startsWith("/"))
            this.name = "/" + this.name;

        return true;
    }

    /**
     * Return the name of the pdf object. This is used
     * to reference this object in the pdf document.
     * @return name of the pdf object.
     */
    public String getName() {
        return this.name;
    }

    public String toString() {
        return this.name;
    }

    void writeTo(PdfWriter out)
            throws PdfExportError {
        // Write failures are reported through the writer's error flag, which is checked once the
        // name has been written.
        out.write(name);
        if (out.hasError())
            throw new ObjectSerializationError();
    }
}
