/*
 * Writes a PDF annotation dictionary. It opens with /Type /Annot, lets the subclass write its own
 * entries through writeAnnotationBody, then adds /Rect, the /P page reference, an /AP normal
 * appearance reference and a /Border array, each only when it has been set.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

public abstract class PdfAnnotation extends PdfObject {
	protected PdfRectangle rect = null;
	protected PdfArray border = null;
	protected int borderStyle;
	protected boolean hasBorder;
	protected PdfXForm appearance = null;
	protected PdfPage page = null;
	/** Annotation flags, hidden state and target, as the subclasses set them. */
	protected int flags;
	protected boolean hidden;
	protected PdfObject target = null;

	/**
	 * Drops only the rectangle and border; the page, appearance and target references stay set.
	 */
	@Override
	public void release() {
		this.rect = null;
		this.border = null;
	}

	protected abstract void writeAnnotationBody(PdfPrintStream stream, PdfObject object)
	throws PdfException;

	@Override
	protected void writeContent(PdfPrintStream stream, PdfObject object)
	throws PdfException {
		stream.print("<<\n/Type /Annot\n");
		this.writeAnnotationBody(stream, object);
		if (null != this.rect) {
			stream.print("/Rect ");
			this.rect.writeContent(stream, object);
			stream.print("\n");
		}
		if (null != this.page) {
			stream.print("\n/P ");
			this.page.writeReference(stream);
		}
		if (null != this.appearance) {
			stream.print(" /AP<<");
			stream.print("/N ");
			this.appearance.writeReference(stream);
			stream.print(">>");
		}
		// Border entries are written only after setBorder, so hasBorder is true and border is
		// non-null; elements 0 to 2 are cast to Double, so the array must hold at least three
		// Double values.
		if (this.hasBorder && null != this.border) {
			stream.print("\n/Border ");
			stream.print(" [ ");
			stream.print(DoubleFormatter.format(((Double) this.border.get(0)).doubleValue()));
			stream.print(" ");
			stream.print(DoubleFormatter.format(((Double) this.border.get(1)).doubleValue()));
			stream.print(" ");
			stream.print(DoubleFormatter.format(((Double) this.border.get(2)).doubleValue()));
			stream.print(" ");
			// Style 1, which setBorder sets, appends an empty-gap dash array "[0]" as a fourth
			// element; any other style writes only the three numbers.
			if (this.borderStyle == 1) stream.print("[0]");
			stream.print(" ]");
		}
		stream.print("\n>>");
	}

	public PdfRectangle getRect() {
		return this.rect;
	}

	public void setRect(PdfRectangle rect) {
		this.rect = rect;
	}

	/**
	 * Also resets the style to 1, so a setBorderStyle call must come after setBorder to take
	 * effect.
	 */
	public void setBorder(PdfArray border) {
		this.border = border;
		this.borderStyle = 1;
		this.hasBorder = true;
	}

	public void setBorderStyle(int style) {
		// Values of 7 and above are ignored and the previous style is kept; negative values are
		// not rejected.
		if (style < 7) {
			this.borderStyle = style;
		}
	}

	public PdfArray getBorder() {
		return this.border;
	}

	public void setAppearance(PdfXForm appearance) {
		this.appearance = appearance;
	}

	public void setPage(PdfPage page) {
		this.page = page;
	}
}
