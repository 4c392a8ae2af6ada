/*
 * Writes PDF content-stream graphics operators and caches the graphics state it has written
 * (colours, pattern, line width, cap, join, miter limit, dash) so a call that would repeat the
 * current value writes nothing. Each operator is printed on the context's print stream and then
 * handed to emit. The pathOpen flag tracks path construction: moveTo, lineTo, rect, curveTo,
 * curveToV, clip and evenOddClip leave it set, painting and ending operators clear it, and the
 * state setters throw IllegalStateException while it is set. saveState links a copied state object
 * as child, with this as its parent; restoreState, called on that child, writes Q and unlinks it.
 * beginText links a text object as child in the same way.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Color;

class PdfContentGraphics extends PdfContentStreamBase {
	/**
	 * Null means no colour is cached, either before the first call or after setPattern or reset,
	 * so the next colour call always writes its operator.
	 */
	protected Color fillColor;
	protected PdfPattern pattern;
	protected Color strokeColor;
	private int[] dashArray;
	private int dashPhase;
	private int lineCap;
	private int lineJoin;
	private double miterLimit;
	private double lineWidth;
	private boolean pathOpen;
	private static final String dashOpen = "[";
	private static final String dashClose = " ] ";
	private static final String dashEmptyOp = "] 0 d\n";
	private static final String dashOp = " d\n";
	private static final String lineCapOp = " J\n";
	private static final String lineJoinOp = " j\n";
	private static final String miterLimitOp = " M\n";
	private static final String fillColorOp = " sc\n";
	private static final String patternColorSpaceOp = "/Pattern cs\n";
	private static final String fillPatternOp = " scn\n";
	private static final String strokeColorOp = " SC\n";
	private static final String lineWidthOp = " w\n";
	private static final String beginTextOp = "BT\n";
	private static final String saveStateOp = "q\n";
	private static final String restoreStateOp = "Q\n";
	private static final String concatMatrixOp = " cm\n";
	private static final String moveToOp = " m\n";
	private static final String lineToOp = " l\n";
	private static final String closePathOp = "h\n";
	private static final String endPathOp = "n\n";
	private static final String rectOp = " re\n";
	private static final String clipOp = "W\n";
	private static final String evenOddClipOp = "W*\n";
	private static final String evenOddClipEndOp = "W* n\n";
	private static final String clipEndOp = "W n\n";
	private static final String rectClipOp = " re W n\n";
	private static final String curveToOp = " c\n";
	private static final String fillEvenOddOp = "f*\n";
	private static final String fillOp = "f\n";
	private static final String closeFillStrokeEvenOddOp = "b*\n";
	private static final String closeFillStrokeOp = "b\n";
	private static final String strokeOp = "S\n";
	private static final String closeStrokeOp = "s\n";
	private static final String xObjectOp = " Do\n";

	/**
	 * Wraps the private copy constructor; used by saveState.
	 */
	private static PdfContentGraphics copy(PdfContentGraphics source) {
		return new PdfContentGraphics(source);
	}

	/**
	 * The starting values match PDF's initial graphics state: width 1, cap 0, join 0, miter limit
	 * 10 and a solid dash. Colours start as null, so the first colour call always writes.
	 */
	PdfContentGraphics(PdfContext context, PdfContentStreamBase base) {
		super(context, base);
		this.pathOpen = false;
		this.fillColor = null;
		this.strokeColor = null;
		this.dashArray = null;
		this.dashPhase = 0;
		this.lineWidth = 1.0;
		this.lineJoin = 0;
		this.lineCap = 0;
		this.miterLimit = 10.0;
	}

	/**
	 * Used by saveState so the child starts with the same cached values as the state being saved;
	 * the dash array is copied, so setDashPattern overwriting it in place leaves the parent intact.
	 */
	private PdfContentGraphics(PdfContentGraphics other) {
		super(other);
		this.fillColor = other.fillColor;
		this.strokeColor = other.strokeColor;
		this.pattern = other.pattern;
		this.pathOpen = other.pathOpen;
		this.dashArray = other.dashArray == null ? null : other.dashArray.clone();
		this.dashPhase = other.dashPhase;
		this.lineWidth = other.lineWidth;
		this.lineJoin = other.lineJoin;
		this.lineCap = other.lineCap;
		this.miterLimit = other.miterLimit;
	}

	@Override
	void reset() {
		this.fillColor = null;
		this.strokeColor = null;
		super.reset();
	}

	@Override
	void setLineCap(int cap) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// Only the three PDF cap styles 0, 1 and 2 are accepted.
		if (cap < 0 || cap > 2) {
			throw new IllegalStateException();
		}
		if (this.lineCap == cap) {
			return;
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.printInt(cap);
		stream.print(" J\n");
		this.emit(stream);
		// The cache is updated only after the operator has been emitted, so a failure while
		// writing leaves the old value cached.
		this.lineCap = cap;
	}

	@Override
	void setLineJoin(int join) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		if (join < 0 || join > 2) {
			throw new IllegalStateException();
		}
		if (this.lineJoin == join) {
			return;
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.printInt(join);
		stream.print(" j\n");
		this.emit(stream);
		this.lineJoin = join;
	}

	@Override
	void setMiterLimit(double limit) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// Limits below 1.0 are rejected; any larger value is written exactly as given.
		if (limit < 1.0) {
			throw new IllegalStateException();
		}
		if (this.miterLimit == limit) {
			return;
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(limit));
		stream.print(" M\n");
		this.emit(stream);
		this.miterLimit = limit;
	}

	@Override
	void setFillColor(Color color) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// A null colour is ignored and changes nothing.
		if (null == color) {
			return;
		}
		// Color.equals also compares alpha, so a colour with the same RGB but a different alpha is
		// written again; alpha itself is never output.
		if (null != this.fillColor && color.equals(this.fillColor)) {
			return;
		}
		int red = color.getRed();
		int blue = color.getBlue();
		int green = color.getGreen();
		if (red > 255 || red < 0 || blue > 255 || blue < 0 || green > 255 || green < 0) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		// Each component is scaled to 0..1, e.g. red 128 gives 128/255, about 0.502, and 255 gives
		// 1.0.
		stream.print(DoubleFormatter.format(red / 255.0));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(green / 255.0));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(blue / 255.0));
		// rg leaves a Pattern colour space selected by setPattern; sc would need a pattern name there.
		stream.print(null != this.pattern ? " rg\n" : " sc\n");
		this.emit(stream);
		// Clearing the pattern records that the RGB colour, not the pattern, is now the fill.
		this.pattern = null;
		this.fillColor = color;
	}

	@Override
	void setFillRgb(int red, int green, int blue) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		if (red > 255 || green > 255 || blue > 255) {
			throw new IllegalStateException();
		}
		if (red < 0 || green < 0 || blue < 0) {
			throw new IllegalStateException();
		}
		// The cache is compared component by component, so a setFillColor with the same RGB values
		// is skipped here.
		if (null != this.fillColor && this.fillColor.getRed() == red && this.fillColor.getBlue() == blue && this.fillColor.getGreen() == green) {
			return;
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(red / 255.0));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(green / 255.0));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(blue / 255.0));
		// rg leaves a Pattern colour space selected by setPattern; sc would need a pattern name there.
		stream.print(null != this.pattern ? " rg\n" : " sc\n");
		this.emit(stream);
		this.pattern = null;
		this.fillColor = new Color(red, green, blue);
	}

	@Override
	void setPattern(PdfPattern newPattern) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		// The operator is written when a colour is cached or the pattern object differs. After any
		// colour call, selecting the same pattern again therefore still rewrites it. newPattern
		// must be non-null whenever this branch runs.
		if (null != this.fillColor || newPattern != this.pattern) {
			stream.print("/Pattern cs\n");
			stream.print(newPattern.getName().getValue());
			stream.print(" scn\n");
			this.emit(stream);
			this.fillColor = null;
			this.pattern = newPattern;
		}
	}

	@Override
	void setStrokeColor(Color color) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		if (null == color) {
			return;
		}
		if (null != this.strokeColor && color.equals(this.strokeColor)) {
			return;
		}
		int red = color.getRed();
		int blue = color.getBlue();
		int green = color.getGreen();
		if (red > 255 || red < 0 || blue > 255 || blue < 0 || green > 255 || green < 0) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(red / 255.0));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(green / 255.0));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(blue / 255.0));
		stream.print(" SC\n");
		this.emit(stream);
		this.strokeColor = color;
	}

	@Override
	void setStrokeRgb(int red, int green, int blue) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		if (red > 255 || green > 255 || blue > 255) {
			throw new IllegalStateException();
		}
		if (red < 0 || green < 0 || blue < 0) {
			throw new IllegalStateException();
		}
		// Unlike setFillRgb there is no cache check, so the operator is always written.
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(red / 255.0));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(green / 255.0));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(blue / 255.0));
		stream.print(" SC\n");
		this.emit(stream);
		this.strokeColor = new Color(red, green, blue);
	}

	@Override
	void writeOperand(Object value) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		assert (false);
	}

	@Override
	void setLineWidth(double width) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// Exact double comparison; no range check is made on the width.
		if (this.lineWidth == width) {
			return;
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(width));
		stream.print(" w\n");
		this.emit(stream);
		this.lineWidth = width;
	}

	void beginText() {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// The text object is linked as child before BT is written.
		this.child = PdfTextObject.create(this.context, this, this.getLogger());
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("BT\n");
		this.emit(stream);
	}

	void saveState() {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// The copy starts with this object's cached values. After q those values are still in
		// effect in PDF, so the child can skip operators that would repeat them.
		PdfContentGraphics saved = PdfContentGraphics.copy(this);
		assert (null != saved);
		saved.parent = this;
		this.child = saved;
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("q\n");
		this.emit(stream);
	}

	void restoreState() {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// Only a state created by saveState has a parent, so calling this on the outermost state
		// throws.
		if (this.parent == null) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("Q\n");
		this.emit(stream);
		// Both links are cleared so the parent no longer routes to this object. reset then drops
		// its colour caches.
		this.parent.child = null;
		this.parent = null;
		this.reset();
	}

	void concatMatrix(double a, double b, double c, double d, double e, double f) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// Skip the identity matrix
		if (Math.abs(a - 1.0) * 10000.0 < 1.0 && Math.abs(b) * 10000.0 < 1.0 && Math.abs(c) * 10000.0 < 1.0 && Math.abs(d - 1.0) * 10000.0 < 1.0 && Math.abs(e) * 10000.0 < 1.0 && Math.abs(f) * 10000.0 < 1.0) {
			return;
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(a));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(b));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(c));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(d));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(e));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(f));
		stream.print(" cm\n");
		this.emit(stream);
	}

	void translate(double x, double y) {
		this.concatMatrix(1.0, 0.0, 0.0, 1.0, x, y);
	}

	void unsupportedDouble(double value) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		assert (false);
	}

	void rotate(double degrees) {
		if (degrees == 0.0) {
			return;
		}
		// Degrees are converted to radians. For 90 degrees, cos is about 6e-17 and sin is 1,
		// giving the matrix 0 1 -1 0 0 0. For 360 degrees the result is close enough to identity
		// that concatMatrix skips it.
		double radians = 3.141592653589793 * degrees / 180.0;
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		this.concatMatrix(cos, sin, -sin, cos, 0.0, 0.0);
	}

	void moveTo(double x, double y) {
		// Path-building calls do not check pathOpen; they start the path or extend it.
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(x));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y));
		stream.print(" m\n");
		this.emit(stream);
		this.pathOpen = true;
	}

	void lineTo(double x, double y) {
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(x));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y));
		stream.print(" l\n");
		this.emit(stream);
		this.pathOpen = true;
	}

	/**
	 * Clears pathOpen, so calling fill or stroke right after this throws; closeStroke and
	 * closeFillStroke close and paint in a single step.
	 */
	void closePath() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("h\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void endPath() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("n\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void rect(double x, double y, double width, double height) {
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(x));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(width));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(height));
		stream.print(" re\n");
		this.emit(stream);
		this.pathOpen = true;
	}

	void clip() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		// W only marks the path for clipping, so pathOpen stays set and a painting or end-path
		// call must follow; clipEnd and evenOddClipEnd write the clip and the end in one step.
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("W\n");
		this.emit(stream);
		this.pathOpen = true;
	}

	void evenOddClip() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("W*\n");
		this.emit(stream);
		this.pathOpen = true;
	}

	void evenOddClipEnd() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("W* n\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void clipEnd() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("W n\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void rectClip(double x, double y, double width, double height) {
		// Writes the rectangle, the clip and the end-path together, so pathOpen is neither checked
		// nor changed.
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(x));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(width));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(height));
		stream.printChar(' ');
		stream.print(" re W n\n");
		this.emit(stream);
	}

	void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(x1));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y1));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(x2));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y2));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(x3));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y3));
		stream.print(" c\n");
		this.emit(stream);
		this.pathOpen = true;
	}

	/**
	 * Appends a Bezier curve whose first control point is the current point (the v operator).
	 */
	void curveToV(double x2, double y2, double x3, double y3) {
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print(DoubleFormatter.format(x2));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y2));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(x3));
		stream.printChar(' ');
		stream.print(DoubleFormatter.format(y3));
		stream.print(" v\n");
		this.emit(stream);
		this.pathOpen = true;
	}

	/**
	 * Fills the path by the non-zero winding rule, then strokes it (the B operator).
	 */
	void fillStroke() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("B\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void fillEvenOdd() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("f*\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void fill() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("f\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void closeFillStrokeEvenOdd() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("b*\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void closeFillStroke() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("b\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void stroke() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("S\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void closeStroke() {
		if (!this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("s\n");
		this.emit(stream);
		this.pathOpen = false;
	}

	void drawXObject(PdfXImage image) {
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		PdfName name = image.getName();
		PdfPrintStream stream = this.context.getPrintStream();
		// Unlike setPattern, which uses getValue, the name is written here through toString.
		stream.print(name.toString());
		stream.print(" Do\n");
		this.emit(stream);
	}

	@Override
	public void setDashPattern(int[] dashes, int phase) {
		int index;
		if (this.pathOpen) {
			throw new IllegalStateException();
		}
		// When both the new and cached patterns are null, the call returns even if the phase
		// differs.
		if (null == dashes && null == this.dashArray) {
			return;
		}
		// With the same phase, nothing is written if the same array object or an array with equal
		// contents is passed. For example, cached [3, 2] phase 0 and a new array [3, 2] phase 0 is
		// skipped, while [3, 2] with phase 1 writes "[ 3 2 ] 1 d".
		if (phase == this.dashPhase) {
			if (dashes == this.dashArray) {
				return;
			}
			boolean changed = false;
			if (this.dashArray == null || dashes == null) {
				changed = true;
			} else {
				if (dashes.length == this.dashArray.length) {
					for (index = 0; index < dashes.length; ++index) {
						changed = changed || dashes[index] != this.dashArray[index];
					}
				} else {
					changed = true;
				}
			}
			if (!changed) {
				return;
			}
		}
		PdfPrintStream stream = this.context.getPrintStream();
		stream.print("[");
		// A null pattern writes "[] 0 d", a solid line, and ignores the phase argument.
		if (null != dashes) {
			for (index = 0; index < dashes.length; ++index) {
				stream.print(" " + dashes[index]);
			}
			stream.print(" ] " + phase + " d\n");
		} else {
			stream.print("] 0 d\n");
		}
		this.emit(stream);
		// Values are copied into this object's own array, reallocating only when the length
		// changes, so later changes to the caller's array do not alter the cache.
		if (null != dashes) {
			if (null == this.dashArray || this.dashArray.length != dashes.length) {
				this.dashArray = new int[dashes.length];
			}
			for (index = 0; index < this.dashArray.length; ++index) {
				this.dashArray[index] = dashes[index];
			}
		} else {
			this.dashArray = null;
		}
		// The given phase is cached even for a null pattern, although 0 was written.
		this.dashPhase = phase;
	}
}
