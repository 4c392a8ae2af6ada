package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.NotImplementedError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import java.awt.Color;
import java.util.ArrayList;

/**
 * Graphics state of a PDF content stream. Tracks the colours, line
 * parameters, dash pattern and whether a path is open, and writes the
 * matching operators. Saved states are pooled copies of this state.
 */
public class PdfGraphics extends PdfGraphicsState {
    /** The colour last set with the sc operator */
    protected Color strokeColor;

    /** The colour last set with the SC operator */
    protected Color fillColor;

    /** true if a path is currently being constructed, false otherwise */
    private boolean pathOpen;
    
    /** An array of STROKE and SPACE lengths for dashes */
    private int[] dashArray;
    /** The initial displacement into the dash array */
    private int dashPhase;

    /* ***************
     *  Line Params *
     *************** */
    
    /** The line width in use */
    private double lineWidth;
    /** The type of line join in use */
    private int lineJoin;
    /** The type of line cap in use */
    private int lineCap;
    /** The miter limit in use */
    private double miterLimit;

    /** A pool of extra state objects, to avoid allocation/gc */
    private static ThreadLocal statePool = new ThreadLocal() {
        // Each thread keeps its own pool, so states released on one thread are never handed out on
        // another and the list needs no locking.
        protected Object initialValue() {
            return new ArrayList(10);
        }
    };

    /**
     * Returns a copy of the given state, reusing a pooled instance when
     * one is available.
     */
    static PdfGraphics obtain(PdfGraphics source) {
        // Takes from the end of the list so removal does not shift the remaining entries; an empty
        // pool falls back to a fresh copy.
        ArrayList pool = (ArrayList) statePool.get();
        int len = pool.size();
        PdfGraphics retval = null;
        if (0 == len) {
            retval = new PdfGraphics(source);
        } else {
            retval = (PdfGraphics)
                     pool.remove(len - 1);
            // A pooled instance still holds whatever clearReferences left, so every field must be
            // overwritten here or stale values leak into the new state.
            retval.copyFrom(source);
        }
        return retval;
    }

    /** Creates a state with default line parameters and no colours set. */
    PdfGraphics(PdfDocument doc, PdfGraphicsState parent) {
        super(doc, parent);

        // pathOpen starts false so that state-changing operators are accepted before the first
        // path operator.
        this.pathOpen = false;
        this.strokeColor = null;
        this.fillColor = null;
        this.dashArray = null;
        this.dashPhase = 0;
        // These values match the PDF defaults (width 1, miter join, butt cap, miter limit 10), so
        // the redundancy checks below skip writes that would only restate a default.
        this.lineWidth = 1;
        /* Miter is the default */
        this.lineJoin = 0;
        /* Butt end the default */
        this.lineCap = 0; /* default cap style */
        this.miterLimit = 10;
    }

    /** Copy constructor used by the static "obtain" method. */
    private PdfGraphics(PdfGraphics st) {
        super(st);

        this.strokeColor = st.strokeColor;
        this.fillColor   = st.fillColor;

        this.pathOpen    = st.pathOpen;
        // The dash array is duplicated, since setDashPattern overwrites the cached array in place
        // when the length matches.
        this.dashArray   = st.dashArray == null ? null : st.dashArray.clone();
        this.dashPhase   = st.dashPhase;
        this.lineWidth   = st.lineWidth;
        this.lineJoin    = st.lineJoin;
        this.lineCap     = st.lineCap;
        this.miterLimit  = st.miterLimit;
    }

    /* ***********************
     *  Instance management *
     *********************** */

    /**
     * Re-initialises a pooled instance from the given state.
     */
    private void copyFrom(PdfGraphics st) {
        // Must stay in step with the copy constructor; a field added there but not here would
        // carry a stale value through the pool.
        super.copyStateFrom(st);

        this.strokeColor = st.strokeColor;
        this.fillColor   = st.fillColor;

        this.pathOpen    = st.pathOpen;
        this.dashArray   = st.dashArray == null ? null : st.dashArray.clone();
        this.dashPhase   = st.dashPhase;
        this.lineWidth   = st.lineWidth;
        this.lineJoin    = st.lineJoin;
        this.lineCap     = st.lineCap;
        this.miterLimit  = st.miterLimit;
    }

    /**
     * Releases the references held by this instance and returns it to the pool.
     */
    void clearReferences() {
        // Colours are nulled so a pooled instance does not keep them reachable; the numeric fields
        // are left and copyFrom overwrites them on reuse.
        this.strokeColor = null;
        this.fillColor  = null;

        /* Release references in the base class */
        super.clearReferences();

        /* Return this instance to the pool for future reuse */
        ArrayList pool = (ArrayList) statePool.get();
        // After this call the instance belongs to the pool and may be handed out again by obtain,
        // so the caller must not keep using it.
        pool.add(this);
    }

    /**
     * Sets the line cap style (J operator).
     **/
    void setIntParam(int intparam) throws PdfExportError {
        // State operators are rejected while a path is being built, since the content stream may
        // not change graphics state between path construction and painting.
        if (pathOpen)
            throw new ProgrammerError();

        if (intparam < 0 || intparam > 2)
            throw new ProgrammerError();

        /* Avoid a redundant set */
        if (this.lineCap == intparam)
            return;

        PdfWriter out = document.getWriter();
        out.writeInt(intparam); /* 0=butt,1=roundcap,2=projection */
        out.write(" J\n");
        this.writeToStream(out);

        lineCap = intparam;
    }

    /**
     * Sets the line join style (j operator).
     **/
    void setLineJoin(int intparam) throws PdfExportError {
        if (this.pathOpen)
            throw new ProgrammerError();

        if (intparam < 0 || intparam > 2)
            throw new ProgrammerError();

        /* Avoid a redundant set */
        if (lineJoin == intparam) {
            return;
        }

        PdfWriter out = document.getWriter();
        out.writeInt(intparam); /* 0=miter,1=roundjoin,2=beveljoin */
        out.write(" j\n");
        this.writeToStream(out);

        lineJoin = intparam;
    }

    /**
     * Sets the miter limit (M operator); values below 1 are rejected.
     **/
    void setLineWidth(double fparam) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        // A limit below 1 is rejected; values of 1 or more are written as given.
        if (fparam < 1)
            throw new ProgrammerError();

        /* Avoid a redundant set */
        if (this.miterLimit == fparam)
            return;

        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format(fparam));
        out.write(" M\n");
        this.writeToStream(out);

        this.miterLimit = fparam;
    }

    /* ************
     * Color ops
     ************ */

    /**
     * Sets the RGB colour written with the sc operator. A null colour is ignored.
     **/
    void setStrokeColor(Color c) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        if (null == c)
            return;

        /* Avoid a redundant set */
        if (strokeColor != null && c.equals(strokeColor))
            return;

        int red = c.getRed();
        int blue = c.getBlue();
        int green = c.getGreen();
        if (red > 255 || red < 0 || blue > 255 || blue < 0 || green > 255 || green < 0)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        // Components map to the 0..1 range: 255 gives 1, 128 gives about 0.502, 0 gives 0.
        out.write(PdfNumberFormat.format((double) red / 255.0d));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format((double) green / 255.0d));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format((double) blue / 255.0d));
        out.write(" sc\n");
        this.writeToStream(out);

        strokeColor = c;
    }

    /**
     * Sets the RGB colour written with the sc operator from 0-255 components.
     **/
    void setRgbStroke(int red, int green, int blue) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        if (red > 255 || green > 255 || blue > 255)
            throw new ProgrammerError();

        if (red < 0 || green < 0 || blue < 0)
            throw new ProgrammerError();

        /* Avoid a redundant set */
        if (strokeColor != null && strokeColor.getRed() == red &&
            strokeColor.getBlue() == blue && strokeColor.getGreen() == green)
            return;

        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format((double) red / 255.0d));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format((double) green / 255.0d));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format((double) blue / 255.0d));
        out.write(" sc\n");
        this.writeToStream(out);

        strokeColor = new Color(red, green, blue);
    }

    /**
     * Not implemented.
     **/
    void writeObject(Object colorObject) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        throw new NotImplementedError();
    }

    /**
     * Sets the RGB colour written with the SC operator. A null colour is ignored.
     **/
    void setFillColor(Color c) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        if (null == c)
            return;

        /* Avoid a redundant set */
        if (fillColor != null && c.equals(fillColor))
            return;

        int red = c.getRed();
        int blue = c.getBlue();
        int green = c.getGreen();
        if (red > 255 || red < 0 || blue > 255 || blue < 0 || green > 255 || green < 0)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format((double) red / 255.0d));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format((double) green / 255.0d));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format((double) blue / 255.0d));
        out.write(" SC\n");
        this.writeToStream(out);

        fillColor = c;
    }

    /**
     * Sets the RGB colour written with the SC operator from 0-255 components.
     **/
    void setRgbFill(int red, int green, int blue) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        if (red > 255 || green > 255 || blue > 255)
            throw new ProgrammerError();

        if (red < 0 || green < 0 || blue < 0)
            throw new ProgrammerError();

        // Unlike setRgbStroke there is no redundancy check here, so every call writes the operator
        // even when the colour is unchanged.
        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format((double) red / 255.0d));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format((double) green / 255.0d));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format((double) blue / 255.0d));
        out.write(" SC\n");
        this.writeToStream(out);

        fillColor = new Color(red, green, blue);
    }

    /**
     * Not implemented.
     **/
    void writeValue(Object colorObject) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        throw new NotImplementedError();
    }

    /**
     * Sets the line width (w operator).
     **/
    void setMiterLimit(double p) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        /* Avoid a redundant set */
        if (this.lineWidth == p)
            return;

        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format(p));
        out.write(" w\n");
        this.writeToStream(out);

        this.lineWidth = p;
    }

    /**
     * Begins a text object (BT operator); the new text state becomes the
     * child of this state.
     */
    void stroke() throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        // The new text object replaces this state's child; whatever child was linked before is no
        // longer referenced from here.
        parent = PdfTextObject.obtain(document, this);

        PdfWriter out = document.getWriter();
        out.write("BT\n");
        this.writeToStream(out);
    }

    /**
     * Saves the graphics state (q operator) by pushing a pooled copy of
     * this state as its child.
     */
    void fillPath() throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        // The child starts as a copy of this state so its cached values match what the q operator
        // saves.
        PdfGraphics child = PdfGraphics.obtain(this);
        if (null == child)
            throw new ProgrammerError();

        // The child links back through outer and this state links forward through parent; endPath
        // relies on both links to detach.
        child.outer = this;
        this.parent = child;

        PdfWriter out = document.getWriter();
        out.write("q\n");
        this.writeToStream(out);
    }

    /**
     * Restores the graphics state (Q operator), detaches this state from
     * its outer state and returns it to the pool.
     */
    void endPath() throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        // Only a state pushed by fillPath has an outer, so Q on the root state is rejected to keep
        // q and Q balanced.
        if (this.outer == null)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("Q\n");
        this.writeToStream(out);

        // The outer state is detached before pooling, because clearReferences makes this instance
        // reusable and the outer state must not keep pointing at it.
        this.outer.parent = null; /* detach ourselves */
        this.outer = null;
        this.clearReferences();
    }

    /**
     * Concatenates the given matrix to the current transformation matrix
     * (cm operator). An identity matrix writes nothing.
     */
    void curveTo(double x, double y, double x1, double y1, double x2, double y2) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        /* Skip the identity matrix, compared to 4 decimal places */
        if (Math.abs(x - 1.0d) * 10000.0d < 1.0d && Math.abs(y) * 10000.0d < 1.0d
                && Math.abs(x1) * 10000.0d < 1.0d && Math.abs(y1 - 1.0d) * 10000.0d < 1.0d
                && Math.abs(x2) * 10000.0d < 1.0d && Math.abs(y2) * 10000.0d < 1.0d)
            return;

        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format(x));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(y));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(x1));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(y1));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(x2));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(y2));
        out.write(" cm\n");
        this.writeToStream(out);
    }

    /**
     * Translates the current transformation matrix.
     */
    void moveTo(double px, double py) throws PdfExportError {
        curveTo(1.0, 0.0, 0.0, 1.0, px, py);
    }

    /**
     * Not implemented.
     **/
    void setFlatness(double p) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        throw new NotImplementedError();
    }

    /**
     * Rotates the current transformation matrix by the given angle in degrees.
     **/
    void setDashPhase(double fparam) throws PdfExportError {
        // Zero degrees is skipped; other multiples of 360 still produce a cos/sin matrix that the
        // identity check in curveTo may drop.
        if (fparam == 0)
            return;

        /* convert degrees to radians */
        double rad = Math.PI * fparam / 180.0;
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        curveTo(cos, sin, -sin, cos, 0.0, 0.0);
    }

    /**
     * Begins a new subpath at the given point (m operator).
     */
    void lineTo(double x, double y) throws PdfExportError {
        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format(x));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(y));
        out.write(" m\n");
        this.writeToStream(out);

        // Any path construction operator leaves the path open, so state operators are refused
        // until a painting or ending operator closes it.
        pathOpen = true;
    }

    /**
     * Appends a straight line segment to the given point (l operator).
     */
    void setTextPosition(double x, double y) throws PdfExportError {
        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format(x));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(y));
        out.write(" l\n");
        this.writeToStream(out);

        pathOpen = true;
    }

    /** Closes the current subpath (h operator). */
    void fillAndStroke() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("h\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /**
     * Ends the current path without filling or stroking it (n operator).
     **/
    void closePath() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("n\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /**
     * Adds another rectangle to the current path.
     */
    void appendRectangle(double x, double y, double width, double height) throws PdfExportError {
        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format(x));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(y));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(width));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(height));
        out.write(" re\n");
        this.writeToStream(out);

        pathOpen = true;
    }

    /**
     * Marks the current path as a clipping path using the nonzero winding
     * rule (W operator); the path stays open.
     **/
    void clip() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("W\n");
        this.writeToStream(out);

        // W does not end the path; a painting or n operator must still follow, so pathOpen remains
        // true.
        pathOpen = true;
    }

    /** Marks the current path as a clipping path using the even-odd rule (W*); the path stays open. */
    void beginText() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("W*\n");
        this.writeToStream(out);

        pathOpen = true;
    }

    /** Clips to the current path using the even-odd rule and ends the path. */
    void endText() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("W* n\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /** Clips to the current path using the nonzero winding rule and ends the path. */
    void saveState() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("W n\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /** Clips to the given rectangle in a single statement. */
    void setTextMatrixParts(double x, double y, double width, double height) throws PdfExportError {
        // Writes the rectangle and ends the path in one statement, so pathOpen is neither checked
        // nor changed.
        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format(x));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(y));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(width));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(height));
        out.writeChar(' ');
        out.write(" re W n\n");
        this.writeToStream(out);
    }

    /**
     * Appends a cubic Bezier curve segment (c operator).
     */
    void concatMatrix(double X1, double Y1, double X2, double Y2, double X3, double Y3) throws PdfExportError {
        PdfWriter out = document.getWriter();
        out.write(PdfNumberFormat.format(X1));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(Y1));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(X2));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(Y2));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(X3));
        out.writeChar(' ');
        out.write(PdfNumberFormat.format(Y3));
        out.write(" c\n");
        this.writeToStream(out);

        pathOpen = true;
    }

    /** Fills the current path using the even-odd rule (f*). */
    void restoreState() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("f*\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /** Fills the current path using the nonzero winding rule (f). */
    void setCharSpacing() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("f\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /** Closes, fills (even-odd rule) and strokes the current path (b*). */
    void setWordSpacing() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("b*\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /** Closes, fills (nonzero winding rule) and strokes the current path (b). */
    void setLeading() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("b\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /** Strokes the current path (S). */
    void setFont() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("S\n");
        this.writeToStream(out);

        pathOpen = false;
    }

    /** Closes and strokes the current path (s). */
    void showText() throws PdfExportError {
        if (!pathOpen)
            throw new ProgrammerError();

        PdfWriter out = document.getWriter();
        out.write("s\n");
        this.writeToStream(out);

        pathOpen = false;
    }
    
    /** Paints the given XObject by its resource name (Do operator). */
    void drawImage(PdfIndirectObject image) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        PdfName namedImage = image.getResourceName();

        PdfWriter out = document.getWriter();
        out.write(namedImage.getName());
        out.write(" Do\n");
        this.writeToStream(out);
    }
    
    /**
     * Sets the dash pattern (d operator). A null pattern selects a solid
     * line. Nothing is written when the phase is unchanged and the pattern
     * holds the same values as the current one.
     * 
     * @param pattern the dash and gap lengths, or null for a solid line
     * @param phase the initial offset into the pattern series
     */
    public void setDashPattern(int[] pattern, int phase) throws PdfExportError {
        if (pathOpen)
            throw new ProgrammerError();

        boolean unequal = false;

        if ( null == pattern && null == dashArray) {
            /* Filter out redundant null sets */
            return;            
        }
        
        // With an unchanged phase, a new pattern is still skipped when it holds the same values as
        // the cached one.
        if( phase == dashPhase ) {
            
            // This also catches the case where both arrays are null and only the phase matched.
            if( pattern == dashArray ) {
                /* Filter out redundant sets */
                return;
            }
            
            /* Scan the array for an accurate comparison */
            if( null != dashArray && null != pattern && pattern.length == dashArray.length  ) {
                for( int i = 0; i < pattern.length; i++) {
                    unequal |= pattern[i] != dashArray[i];
                }
            } else {
                // Different lengths, or exactly one side null, always count as a change.
                unequal = true;
            }
            
            /* Filter out redundant sets */
            if ( !unequal ) {
                return;
            }

        }

        
        /* Render the operator */
        PdfWriter out = document.getWriter();
        out.write("[");
        if ( null != pattern ) {
            for( int i = 0; i < pattern.length; i++)
                out.write(" " + pattern[i]);

            out.write(" ] " + phase + " d\n");
        } else {
            // A null pattern writes an empty array with phase 0, which is a solid line, whatever
            // phase was passed.
            out.write("] 0 d\n");

        }
        this.writeToStream(out);

        /* Cache the new values */
        if ( null != pattern ) {
            if( null == this.dashArray || this.dashArray.length != pattern.length) {
                // The cached array is reused when the length matches, so later changes to the
                // caller's array do not alter the cache.
                this.dashArray = new int[pattern.length];
            }
            for( int i = 0; i < this.dashArray.length; i++) {
                this.dashArray[i] = pattern[i];
            }
        } else {
            this.dashArray = null;
        }

        /* Cache the new phase value */
        this.dashPhase = phase;
    }
}
