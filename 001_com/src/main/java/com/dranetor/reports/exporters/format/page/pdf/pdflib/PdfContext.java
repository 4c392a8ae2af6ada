package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * This is the class representation of a context in
 * pdf format.
 */
class PdfContext extends PdfObject implements PdfContentContext
{

    /**
     * This defines the page which owns this context.
     */
    private PdfPage page;

    /**
     * This is an collection of references
     * to streams associated with the context.
     */
    private PdfArray streams;

    /**
     * Constructor. The context belongs to the given page.
     */
    public PdfContext(PdfPage page)
    {
	this.streams = new PdfArray(1);
	this.page = page;
    }

    double[] getPageMatrix() {
	return(this.page.getMediaBoxSize());
    }

    /**
     * This returns the number of streams.
     */
    int getStreamCount()
    {
	return(this.streams.size());
    }

    /**
     * This returns the depth of the context. It is always zero.
     */
    int getDepth()
    {
	return(0);
    }

    /**
     * This completes the current top stream, if any, and adds the
     * given stream to the context.
     */
    void pushStream(PdfStream stream)
        throws PdfException
    {
	// A null stream is ignored.
	if (null == stream) {
	    return;
	}

	PdfStream s;

	// The current top stream is completed before the new stream is added on top.
	if (this.streams.size() > 0) {
	    s = (PdfStream)this.streams.get(this.streams.size()-1);
	    s.complete();
	}

	if (!this.streams.addReference(stream)) {
	    throw new IllegalStateException();
	}
    }

    /**
     * This returns the top printstream.
     */
    PdfPrintStream getTopPrintStream() {
	// Writes always go to the most recently pushed stream, and calling this before any push
	// throws.
	if (this.streams.size() == 0) {
	    throw new IllegalStateException();
	}
	Object o = this.streams.get(this.streams.size()-1);
	PdfPrintStream ps = null;
	if (null == o || !(o instanceof PdfStream)) {
	    throw new IllegalStateException();
	}
	return(((PdfStream)o).getPrintStream());
    }

    /**
     * This returns the print stream that content operators are written to: the top stream.
     */
    @Override
    public PdfPrintStream getPrintStream() {
	return(getTopPrintStream());
    }

    /**
     * This returns the print stream that content operators are written to, as getPrintStream does.
     */
    @Override
    public PdfPrintStream getStream() {
	return(getTopPrintStream());
    }

    /**
     * This adds a font to the list of fonts for the page.
     */
    void addFont(PdfFont font) {
	PdfResources resources;

	resources = this.page.getResources();
	assert null != resources;

	resources.addFont(font);
    }

    /**
     * This adds an image to the list of images for the page.
     */
    void addImage(PdfXImage image) {
	PdfResources resources;

	resources = this.page.getResources();
	assert null != resources;
	resources.addImage(image);
    }

    /**
     * Overridden to write the streams of the context.
     */
    @Override
    protected void writeContent(PdfPrintStream s, PdfObject source) throws
	PdfException {
	// Write the streams
	this.streams.writeContent(s, source);
    }

    PdfStream[] getStreams() {
	int count = this.streams.size();
	PdfStream[] array = new PdfStream[count];
	Object o;
	for (int i=0;i<count;++i) {
	    o = this.streams.get(i);
	    // Every entry has to be a PdfStream, or this throws.
	    if (null == o || !(o instanceof PdfStream)) {
		throw new ClassCastException();
	    }
	    array[i] = (PdfStream)o;
	}

	return(array);
    }

    /**
     * This method is to be called when the object is no longer used.
     */
    @Override
    void release()
    {
	// A second call finds streams null and only clears the page again.
	if (null != this.streams) {
	    this.streams.release();
	}

	this.streams = null;
	this.page = null;
    }
}
