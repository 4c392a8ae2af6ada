package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;

/**
 * This is the base class of all PDF objects that can appear in a PDF file.
 * Only descendants are used to represent PDF objects.
 */
public abstract class PdfObject
{
    //The owner object of this object.
    private PdfDocumentManager documentManager = null;

   	/**
   	 * Zero means no object number has been assigned; isReferenced treats such an object as direct
   	 * unless forceIndirect is set.
   	 */
   	private int objectNumber = 0;

   	private short generation = 0;

    //Flag indicates if the object has been serialized
    private boolean serialized = false;

    private boolean forceIndirect = false;

    /**
     * Returns false by default; subclasses may override it.
     */
    public boolean isIndirect()
    {
        return false;
    }

    /**
     * Must be implemented by all derived classes.
     * This routine produces the textual representation for the PDF.
     */
    protected abstract void writeContent(PdfPrintStream stream,  PdfObject parent) throws PdfException;


    abstract void release();

    /**
     * Releases the object, as release does.
     */
    void dispose()
    {
        release();
    }

    /**
     * Returns false; stream objects override it.
     */
    public boolean isStream()
    {
        return false;
    }

    /**
     * Called right before the object is written; an object whose content is complete has
     * nothing to prepare.
     */
    void begin() throws PdfException
    {
    }

    /**
     * Called right after the object is written; an object that holds no open output has nothing
     * to close.
     */
    void end() throws PdfException
    {
    }


    int getObjectNumber() {
        return objectNumber;
    }

    short getGeneration() {
        return generation;
    }

    /**
     * Writes the reference to the object.
     */
    final void writeReference(PdfPrintStream stream) throws PdfException
    {
        // Emits a reference such as "12 0 R ", with a trailing space so the next token can follow
        // directly.
        stream.emit(objectNumber);
        stream.emit(" ");
        stream.emit(generation);
        stream.emit(" ");
        stream.emit("R");
        stream.emit(" ");

        // assert No Errors
        if (stream.hasError())
            throw new PdfObjectSerializationException("JRC00002770");  // Error in writing Object reference
    }

    /**
     * This method writes the definition of the object.
     */
    final void writeObject(PdfPrintStream stream) throws PdfException
    {
        // Write object identification
        stream.emit(objectNumber);
        // The header reads like "12 0 obj". The content and the "endobj" trailer follow it, and
        // the stream is flushed only once the whole object has been written.
        stream.emit(" ");
        stream.emit(generation);
        stream.emit(" ");
        stream.emit("obj\n");

        // assert No Errors
        if (stream.hasError())
        {
            throw new PdfObjectSerializationException("JRC00002771");  // Error in writing Object header
        }

        // Write object contents
        writeContent(stream, this);

        // Write object trailer
        stream.emit("\n");
        stream.emit("endobj\n");

        // stream may now be flushed.
        stream.flush();

        // Assert No Errors
        if (stream.hasError())
        {
            throw new PdfObjectSerializationException("JRC00002772");  // Error in writing Object trailer
        }
    }

    /**
     * Assigns the object number, the generation and the owner document.
     */
    protected void initialize(int objNum, short gen, PdfDocumentManager parent)
    {
        // A nonzero objNum makes isReferenced true from here on.
        objectNumber = objNum;
        generation = gen;
        documentManager = parent;
    }


    /**
     * If the object is referenced by other object
     */
    boolean isReferenced()
    {
        return (objectNumber != 0 || forceIndirect);
    }



    /**
     * the object is serialized or not
     */
    boolean isSerialized() {
        return serialized;
    }

    /**
     * the object is written or not, as isSerialized tells
     */
    boolean isWritten() {
        return isSerialized();
    }

    /**
     * Mark the object as serialized
     */
    void markSerialized() {
        serialized = true;
    }

    /**
     * Register the object to the interal flush list ( owner document)
     */
    protected void addToDocument(PdfObject obj)
    {
        // The document manager must be set by initialize first; otherwise this throws
        // NullPointerException.
        documentManager.addObject(obj);
    }

    /**
     * Get the encryption session running while writing this PDF.
     * @return the encryption session
     */
    protected PdfEncryptionSession getEncryptionSession() {
        // Same precondition: initialize must have supplied a document manager.
        assert null != documentManager;
        return documentManager.getEncryptionSession();
    }

    /**
     * This routine returns a text string describing the content of the PDF object.
     */
    String describe()
    {
        return "not implemented";
    }

    /**
     * Makes the object count as referenced even if its objectNumber = 0
     * @param fd
     */
    void setForceIndirect(boolean fd) {
        // Lets an object with object number 0 still count as referenced, which for example blocks
        // PdfMemoryStream.reset before serialization.
        this.forceIndirect = fd;
    }
}
