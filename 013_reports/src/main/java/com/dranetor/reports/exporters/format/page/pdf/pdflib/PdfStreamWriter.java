/*
 * Implements PdfStream by passing every call to a PdfAnnotation held in the writer field, which
 * starts as null and so must be assigned by a subclass before use. Output, flush, close and length
 * calls are refused with ObjectAlreadySerializedError once the object is serialized, while the put
 * methods forward without that check.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectAlreadySerializedError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import java.io.OutputStream;

public abstract class PdfStreamWriter extends PdfObject implements PdfStream {

	protected PdfAnnotation writer = null;

	public PdfStreamWriter() throws PdfExportError {
	}

	void writeContents(PdfWriter writer) throws PdfExportError {
		// this.writer is the delegate; the parameter of the same name is the output it serializes
		// to.
		this.writer.writeContents(writer);
	}

	/**
	 * Releases the delegate and drops it, so later delegating calls throw NullPointerException.
	 */
	void release() {
		if (null != writer) {
			writer.release();
		}
		writer = null;
	}

	/* For the stream to be open, it must not yet be serialized */
	public OutputStream getOutputStream() throws PdfExportError {
		if (isSerialized()) {
			throw new ObjectAlreadySerializedError();
		}
		return writer.getOutputStream();
	}

	public void flush() throws PdfExportError {
		if (isSerialized()) {
			throw new ObjectAlreadySerializedError();
		}
		writer.flush();
	}

	public void close() throws PdfExportError {
		if (isSerialized()) {
			throw new ObjectAlreadySerializedError();
		}
		writer.close();
	}

	public long getLength() throws PdfExportError {
		if (isSerialized()) {
			throw new ObjectAlreadySerializedError();
		}
		return writer.getLength();
	}

	/**
	 * No serialization check here, unlike the four stream methods above.
	 */
	public void putString(String key, String value) throws PdfExportError {
		writer.putString(key, value);
	}

	public void putInt(String key, int value) throws PdfExportError {
		writer.putInt(key, value);
	}

	public void putDouble(String key, double value) throws PdfExportError {
		writer.putDouble(key, value);
	}

	public void putLong(String key, long value) throws PdfExportError {
		writer.putLong(key, value);
	}

	public void putValue(String key, PdfObject value) throws PdfExportError {
		writer.putValue(key, value);
	}

	public void putChecked(String key, PdfObject value) throws PdfExportError {
		writer.putChecked(key, value);
	}
}
