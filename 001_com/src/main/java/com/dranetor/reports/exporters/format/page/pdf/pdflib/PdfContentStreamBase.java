/*
 * Base for content-stream writers that form a chain of nested writers: each holds a parent link
 * toward the root, a link to the previous writer and a child link to the active nested writer, so
 * getRoot climbs parents and getCurrent descends children. Operators go to the context's top print
 * stream, and each write is followed by checkStream, which turns a stream error into an
 * IllegalStateException.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.logging.ILoggerService;

import java.awt.Color;

abstract class PdfContentStreamBase {

	protected PdfContentStreamBase parent;
	protected PdfContentStreamBase previous;
	/**
	 * The nested writer that is active inside this one (a saved graphics state or an open text
	 * object), or null.
	 */
	protected PdfContentStreamBase child;
	protected PdfContext context;
	protected boolean dirty;

	// [0] [1] 0
	// [2] [3] 0
	// [4] [5] 1
	protected double matrix[];

	private ILoggerService logger;

	ILoggerService getLogger() {
		return logger;
	}

	static final int KIND_ROOT = 0;
	static final int KIND_TEXT = 1;
	static final int KIND_PATH = 2;
	static final int KIND_SHADING = 3;
	static final int KIND_IMAGE = 4;
	static final int KIND_FORM = 5;
	static final int KIND_OBJECT = 6;

	static final int MAX_DEPTH = 10000;

	/**
	 * Clears the parent chain recursively from this writer up to the root before dropping the
	 * links; the child link is left as it was.
	 */
	void reset() {

		previous = null;
		if (parent != null) {
			parent.reset();
		}
		parent = null;

		context = null;
		matrix = null;
	}

	protected PdfContentStreamBase(PdfContentStreamBase source) {

		parent = source.parent;
		previous = source.previous;
		context = source.context;
		dirty = source.dirty;
		// A new array is made so the copy and its source can change their matrices independently.
		matrix = new double[6];
		matrix[0] = source.matrix[0];
		matrix[1] = source.matrix[1];
		matrix[2] = source.matrix[2];
		matrix[3] = source.matrix[3];
		matrix[4] = source.matrix[4];
		matrix[5] = source.matrix[5];
	}

	PdfContentStreamBase(PdfContext context, PdfContentStreamBase previous) {

		this.context = context;
		this.dirty = false;
		this.previous = previous;
		this.parent = null;
		// All six entries start at zero, not at the identity matrix.
		this.matrix = new double[6];
		matrix[0] = 0.0;
		matrix[1] = 0.0;
		matrix[2] = 0.0;
		matrix[3] = 0.0;
		matrix[4] = 0.0;
		matrix[5] = 0.0;
	}

	final PdfContentStreamBase getRoot() {

		// The root is the writer with no parent; each step recurses once per nesting level.
		if (parent == null) {
			return this;
		}
		return (parent.getRoot());
	}

	/**
	 * This follows child links to the innermost active writer, the one that receives the next
	 * operator.
	 */
	final PdfContentStreamBase getCurrent() {

		if (child == null) {
			return this;
		}
		return (child.getCurrent());
	}

	/**
	 * Hands an operator just written to the print stream on; a stream error surfaces here.
	 */
	final void emit(PdfPrintStream s) {

		checkStream(s);
	}

	final void writeComment(String s) {

		PdfPrintStream stream = context.getTopPrintStream();
		stream.writeString("% ");
		stream.writeString(s + "\n");
		checkStream(stream);
	}

	private static final String DEVICE_RGB_STROKE_OP = "/DeviceRGB CS\n";
	private static final String DEVICE_RGB_FILL_OP = "/DeviceRGB cs\n";

	final void useDeviceRgbStroke() {

		PdfPrintStream stream = context.getTopPrintStream();
		stream.writeString(DEVICE_RGB_STROKE_OP);
		checkStream(stream);
	}

	final void useDeviceRgbFill() {

		PdfPrintStream stream = context.getTopPrintStream();
		stream.writeString(DEVICE_RGB_FILL_OP);
		checkStream(stream);

	}

	abstract void setLineCap(int cap);

	abstract void setLineJoin(int join);

	abstract void setMiterLimit(double miterLimit);

	abstract void setStrokeColor(Color color);

	abstract void setFillRgb(int red, int green, int blue);

	abstract void setPattern(PdfPattern pattern);

	abstract void setFillColor(Color color);

	abstract void setStrokeRgb(int red, int green, int blue);

	abstract void writeOperand(Object operand);

	abstract void setLineWidth(double value);

	abstract void setDashPattern(int pattern[], int amount);

	protected final void checkStream(PdfPrintStream s)
			throws IllegalStateException {

		// Only the stream's error flag is checked, so a failed write surfaces after the operator
		// has been attempted.
		if (s.hasError()) {
			throw new IllegalStateException();
		}
	}
}
