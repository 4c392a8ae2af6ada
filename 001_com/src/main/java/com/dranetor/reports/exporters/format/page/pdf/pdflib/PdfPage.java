package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.awt.Color;

/**
 * A single page of the PDF document.
 */
public class PdfPage extends PdfPageNode
{
    private PdfDictionary pageDict;
    private PdfContext contents;

    private PdfGraphics extras;

    //For grahpics
    private PdfContentStreamBase  commands;
    private PdfArray  annotations;

    /**
     * The page starts with one content context and a content-graphics writer over it. The
     * annotation array and the graphics wrapper are created only on first use.
     */
    PdfPage( PdfPageTreeNode parentNode, PdfRectangle userBox, PdfRectangle mediaBox, PdfResources pdfRes, TwipSize pageSize )
    {
        super(parentNode, userBox, mediaBox, pdfRes);
        pageDict     =  new PdfDictionary();
        contents     =  new PdfContext(this);
        annotations  =  null;
        extras      =  null;
        commands = new PdfContentGraphics( contents, null);
        this.pageSize = pageSize;
        // getMediaBoxSize reads the page box without a null check, so it must exist from
        // construction on.
        assert  null != getMediaBox();
    }


    public static final int MAX_OBJECTS = 10000;
    private TwipSize pageSize;


    public static final int CAP_BUTT =         0;
    public static final int CAP_ROUND =        1;
    public static final int CAP_SQUARE =       2;
    public static final int JOIN_MITER =       3;
    public static final int JOIN_ROUND =       4;
    public static final int JOIN_BEVEL =       5;

    public static final int MODE_NONE  =       0;
    public static final int MODE_FILL  =       1;
    public static final int RENDER_CLIP =      6;

    @Override
    void release()
    {
        // Releases or resets each part, then nulls it. After this, any drawing call fails because
        // commands is null.
        if( null != contents ) {
            contents.release();
        }
        contents = null;

        if( null != commands ) {
            commands.reset();
        }
        commands = null;

        if( null != pageDict ) {
            pageDict.release();
        }
        pageDict = null;

        extras = null;
        super.release();
    }

    /**
     * Every writer comes from the root of the command chain. Once the page is serialized, drawing
     * calls throw instead of adding content that would never be written.
     */
    private final PdfContentStreamBase getCommands()
    {
        if (isSerialized())
            throw new RuntimeException(("The PDF has been serialized already"));

        return commands.getCurrent();
    }


    private final PdfContentGraphics getContentWriter()
    {
        if (isSerialized())
            throw new RuntimeException(("The PDF has been serialized already"));

        return (PdfContentGraphics)commands.getCurrent();
    }


    private final PdfTextObject getTextWriter() {
        if (isSerialized())
            throw new RuntimeException(("The PDF has been serialized already"));

        // The cast throws ClassCastException unless the current root is a PdfTextObject.
        return (PdfTextObject)commands.getCurrent();
    }

    /**
     * Add a new content
     */
    void addContent(PdfStream contentStream) throws PdfException
    {
        // Content streams can only be added before serialization; the page writes them all through
        // the single /Contents entry.
        if (isSerialized())
            throw new RuntimeException(("The PDF has been serialized already"));

        contents.pushStream(contentStream);
    }


    /**
     * Get all content streams
     */
    PdfStream[] getContentStreams()
    {
        if (isSerialized())
            throw new RuntimeException(("The PDF has been serialized already"));

        return contents.getStreams();
    }

    /**
     * Get the type of the node
     */
    @Override
    int getNodeType()
    {
        return 0;
    }


    @Override
    protected void writeContent(PdfPrintStream ps, PdfObject parent) throws PdfException
    {
        // Parent and resources are required; if either is missing it throws NullPointerException
        // before any output.
        assert !isSerialized();
        if ( null == this.parent || null == resources ) {
            throw new NullPointerException();
        }

        // The dictionary is filled only at write time, so changes to the media box, crop box or
        // annotations up to this point are included.
        pageDict.put("/Type",   "/Page" );

        pageDict.putWrapped("/Parent", this.parent );
        pageDict.putWrapped("/Resources",    resources);

        if( null != mediaBox ) {
            pageDict.putWrapped("/MediaBox",    mediaBox );
        }

            // CropBox is written only when it differs from the media box, because PDF already
            // defaults the crop box to the media box.
            if ( cropBox!= null && !cropBox.equals(mediaBox)) {
             pageDict.putWrapped("/CropBox", cropBox );
            }

        pageDict.putChecked("/Contents",   contents);

        if( null != annotations ) {
            pageDict.putWrapped("/Annots", annotations );
        }

        pageDict.writeContent(ps, parent );
    }

    /**
     * Gets the page logical size of the pdf page in twips.
     *
     * @return pageSize in twips.
     */
    public TwipSize getPageSize() {
        return pageSize;
    }

    /**Gets the width and height of the page box*/
    public double[] getMediaBoxSize() {
        assert !isSerialized();
        PdfRectangle mb = getMediaBox();
        double[] size=  new double[2];
        // Returns {width, height}; index 0 is the width even though the height is filled first.
        size[1] = mb.getHeight();
        size[0] = mb.getWidth();
        return size;
    }

    /**
     * Add a new annotation.
     */
    public void addAnnotation(PdfAnnotation  annot)
    {
        assert !isSerialized();

        // The array exists only after the first annotation, so pages without annotations get no
        // /Annots entry and register nothing.
        if (null == annotations )
        {
            annotations = new PdfArray();
        }
        // Stored as a reference, so each annotation needs its own object number.
        annotations.addReference(annot);
    }

    public void registerAnnotations(PdfDocumentManager catalog)
    {
        // Hands the annotation array to the document so it becomes an object of its own; a page
        // without annotations registers nothing.
        if(null != annotations)
        {
            catalog.addObject(annotations);
        }
    }


    public final void closePath()
    {
        assert !isSerialized();
        getContentWriter().saveState();
    }

    public final void fillPath()
    {
        assert !isSerialized();
        getContentWriter().restoreState();
    }

    public final void strokePath()
    {
        assert !isSerialized();
        getContentWriter().beginText();
    }

    public final void flushText()
    {
        assert !isSerialized();
        getTextWriter().endText();
    }

    /**
     * Sets the line caps style.
     * @param penStyle   The new cap style.
     */
    public final void setLineCap(int penStyle)
    {
        assert !isSerialized();
        getCommands().setLineCap(penStyle);
    }

    /**
     * Sets the line joins style
     *
     * @param joinStyle  The new join style.
     */
    public final void setLineJoin(int joinStyle)
    {
        assert !isSerialized();
        getCommands().setLineJoin(joinStyle);
    }

    /**
     * Sets the miter limit to the specified allowable variance.
     * @param limit  The new miter limit.
     */
    public final void setMiterLimit(double limit)
    {
        assert !isSerialized();
        getCommands().setMiterLimit(limit);
    }

    /**
     * Sets a new fill color. It sets the current RGB color to the values specified.
     * @param red    Red component of filling color.
     * @param green  Green component of filling color.
     * @param blue   Blue component of filling color.
     */
    public final void setFillRgb(int red, int green, int blue)
    {
        assert !isSerialized();
        getCommands().setFillRgb(red, green, blue);
    }

    public final void setFillColor(Color co)
    {
        assert !isSerialized();
        getCommands().setStrokeColor(co);
    }

    /**
     * Sets the fill pattern for future fill operations.
     */
    public final void setFillPattern(PdfPattern pattern)
    {
        assert !isSerialized();
        // The pattern is added to the page resources before the content stream uses it by name.
        resources.addPattern( pattern );
        getCommands().setPattern(pattern);
    }

    /**
     * Establishes a dash pattern for stroke operations.
     *
     * @param dashes  The array of dash lengths.
     * @param offset  The offset of dash pattern on the stroke.
     */
    public final void setDashPattern(int[] dashes, int offset)
    {
        assert !isSerialized();
        getCommands().setDashPattern(dashes, offset);
    }

    /**
     * Sets a new stroke color. It sets the current RGB color to the values specified.
     * @param red    Red component of new stroke color.
     * @param green  Green component of new stroke color.
     * @param blue   Blue component of new stroke color.
     */
    public final void setStrokeRgb(int red, int green, int blue)
    {
        assert !isSerialized();
        getCommands().setStrokeRgb(red, green, blue);
    }

    public final void setStrokeColor(Color co)
    {
        assert !isSerialized();
        getCommands().setFillColor(co);
    }

    public final void appendObject(Object obj)
    {
        assert !isSerialized();

        getCommands().writeOperand(obj);
    }


    public final void setLineWidth(double r)
    {
        assert !isSerialized();
        getCommands().setLineWidth(r);
    }

    /**
     * This routine adds a text comment to the stream.
     * It is only written when debugging is enabled.
     */
    public final void appendText(String text)
    {
        // Comments reach the content stream only while debug comments are enabled. Otherwise the call
        // does nothing, even on a serialized page.
        if (DebugFlags.commentsEnabled()) {
            assert !isSerialized();
            getCommands().writeComment(text);
        }
    }

    public final void setTextRectangle(double a, double b, double c, double d, double e, double f)
    {
        assert !isSerialized();
        getContentWriter().concatMatrix(a, b, c, d, e, f);
    }

    public final void moveTo(double x0Pt, double y0Pt)
    {
        assert !isSerialized();
        getContentWriter().translate(x0Pt, y0Pt);
    }

    public final void lineTo(double y0Pt)
    {
        assert !isSerialized();
        getContentWriter().unsupportedDouble(y0Pt);
    }

    public final void horizontalLineTo(double x0Pt)
    {
        assert !isSerialized();
        getContentWriter().rotate(x0Pt);
    }

    public final void appendQuadCurve(double x1Pt, double y1Pt)
    {
        assert !isSerialized();
        getContentWriter().moveTo(x1Pt, y1Pt);
    }

    public final void appendSegment(double x1Pt, double y1Pt)
    {
        assert !isSerialized();
        getContentWriter().lineTo(x1Pt, y1Pt);
    }

    public final void appendBeginSubpath()
    {
        assert !isSerialized();
        getContentWriter().closePath();
    }

    public final void appendEndSubpath()
    {
        assert !isSerialized();
        getContentWriter().endPath();
    }
    /**
     * Appends a rectangle to the current path.
     *
     * @param x0Pt    The X coordinate of the rectangle.
     * @param y0Pt    The Y coordinate of the rectangle.
     * @param widthPt  The width of the rectangle.
     * @param heightPt  The height of the rectangle.
     */
    public final void appendRectangle(double x0Pt, double y0Pt, double widthPt, double heightPt)
    {
        assert !isSerialized();
        getContentWriter().rect(x0Pt, y0Pt, widthPt, heightPt);
    }

    public final void appendSaveState()
    {
        assert !isSerialized();
        getContentWriter().clip();
    }

    public final void appendRestoreState()
    {
        assert !isSerialized();
        getContentWriter().evenOddClip();
    }

    public final void appendClipPath()
    {
        assert !isSerialized();
        getContentWriter().evenOddClipEnd();
    }

    public final void appendEndClip()
    {
        assert !isSerialized();
        getContentWriter().clipEnd();
    }

    public final void appendRectClip(double x1Pt, double y1Pt, double x2Pt, double y2Pt)
    {
        assert !isSerialized();
        getContentWriter().rectClip(x1Pt, y1Pt, x2Pt, y2Pt);
    }

    public final void appendCurve6(double x1Pt, double y1Pt, double x2Pt, double y2Pt, double x3Pt, double y3Pt)
    {
        assert !isSerialized();
        getContentWriter().curveTo(x1Pt, y1Pt, x2Pt, y2Pt, x3Pt, y3Pt);
    }

    public final void appendNewPath()
    {
        assert !isSerialized();
        getContentWriter().fillEvenOdd();
    }

    public final void appendStroke()
    {
        assert !isSerialized();
        getContentWriter().fill();
    }

    public final void appendFill()
    {
        assert !isSerialized();
        getContentWriter().closeFillStrokeEvenOdd();
    }

    public final void appendFillStroke()
    {
        assert !isSerialized();
        getContentWriter().closeFillStroke();
    }

    public final void appendClose()
    {
        assert !isSerialized();
        getContentWriter().stroke();
    }

    public final void appendClip()
    {
        assert !isSerialized();
        getContentWriter().closeStroke();
    }

    //------------------------------------------------------------------------
    // Text operations
    //------------------------------------------------------------------------
    public final void setTextLeading(double r)
    {
        assert !isSerialized();
        getTextWriter().setWordSpacing(r);
    }

    public final void setTextRise(double r)
    {
        assert !isSerialized();
        getTextWriter().setCharSpacing(r);
    }

    public final void moveTextCursor(double x0Pt, double y0Pt)
    {
        assert !isSerialized();
        getTextWriter().moveTo(x0Pt, y0Pt);
    }

    public final void nextTextLine(double dxPt, double dyPt)
    {
        assert !isSerialized();
        getTextWriter().moveBy(dxPt, dyPt);
    }

    public final void setTextMatrix(double a, double b, double c, double d, double e, double f)
    {
        assert !isSerialized();
        getTextWriter().setTextMatrix(a, b, c, d, e, f);
    }

    public final void setTextRectangleLinear(double a, double b, double c, double d)
    {
        assert !isSerialized();
        getTextWriter().setLinearTransform(a, b, c, d);
    }

    public final double[] getTextMatrix()
    {
        assert !isSerialized();
        return getTextWriter().getStartMatrix();
    }

    public final void beginText()
    {
        assert !isSerialized();
        getTextWriter().nextLine();
    }

    public final void setTextRender(int mode)
    {
        assert !isSerialized();
        getTextWriter().setRenderMode(mode);
    }

    public final void showText(String text)
    {
        assert !isSerialized();
        getTextWriter().showText(text);
    }

    public final void showTextSpaced(String text, int[] space)
    {
        assert !isSerialized();
        getTextWriter().showTextKerned(text, space);
    }

    public final void setCharSpacing(double spacing)
    {
        assert !isSerialized();
        getTextWriter().setLeading(spacing);
    }

    public final void setFont(PdfFont font, double scale)
    {
        assert !isSerialized();
        // The font goes into the page resources before the text writer selects it.
        resources.addFont(font);
        getTextWriter().setFont(font, scale);
    }

    public final void appendDefaultColor()
    {
        assert !isSerialized();
        getCommands().useDeviceRgbStroke();
    }


    public final void appendDefaultState()
    {
        assert !isSerialized();
        getCommands().useDeviceRgbFill();
    }


    //---------------------------------------------------------
    // Operators by name: each writes the PDF operator its name says
    //----------------------------------------------------------

    /** Begins a text object (BT). */
    public final void beginTextObject()
    {
        assert !isSerialized();
        getContentWriter().beginText();
    }

    /** Ends the open text object (ET). */
    public final void endTextObject()
    {
        assert !isSerialized();
        getTextWriter().endText();
    }

    /** Ends the open text object (ET). */
    public final void endText()
    {
        endTextObject();
    }

    /** Begins a new subpath at the given point (m). */
    public final void appendMove(double xPt, double yPt)
    {
        assert !isSerialized();
        getContentWriter().moveTo(xPt, yPt);
    }

    /**
     * Appends a quadratic segment ending at the given point (v); with no separate control point
     * given, the control points are the current point and the end point, so the segment is
     * straight.
     */
    public final void appendQuadratic(double xPt, double yPt)
    {
        assert !isSerialized();
        getContentWriter().curveToV(xPt, yPt, xPt, yPt);
    }

    /** Appends a cubic Bezier curve (c). */
    public final void appendCurve(double x1Pt, double y1Pt, double x2Pt, double y2Pt, double x3Pt, double y3Pt)
    {
        assert !isSerialized();
        getContentWriter().curveTo(x1Pt, y1Pt, x2Pt, y2Pt, x3Pt, y3Pt);
    }

    /** Ends the path without filling or stroking it (n). */
    public final void endPath()
    {
        assert !isSerialized();
        getContentWriter().endPath();
    }

    /** Intersects the clip with the path by the non-zero winding rule and ends the path (W n). */
    public final void clipNonZero()
    {
        assert !isSerialized();
        getContentWriter().clipEnd();
    }

    /** Intersects the clip with the path by the even-odd rule and ends the path (W* n). */
    public final void clipEvenOdd()
    {
        assert !isSerialized();
        getContentWriter().evenOddClipEnd();
    }

    /** Fills the path by the non-zero winding rule (f). */
    public final void fillOp()
    {
        assert !isSerialized();
        getContentWriter().fill();
    }

    /** Fills the path by the even-odd rule (f*). */
    public final void fillEvenOdd()
    {
        assert !isSerialized();
        getContentWriter().fillEvenOdd();
    }

    /** Fills, then strokes the path (B). */
    public final void fillAndStroke()
    {
        assert !isSerialized();
        getContentWriter().fillStroke();
    }

    /** Strokes the path (S). */
    public final void stroke()
    {
        assert !isSerialized();
        getContentWriter().stroke();
    }

    /** Sets the text rendering mode (Tr). */
    public final void setTextRenderingMode(int mode)
    {
        assert !isSerialized();
        getTextWriter().setRenderMode(mode);
    }

    /** Moves to the start of the next line, offset by the given amounts (Td). */
    public final void moveTextPosition(double dxPt, double dyPt)
    {
        assert !isSerialized();
        getTextWriter().moveBy(dxPt, dyPt);
    }

    /** Shows the text with the given glyph position adjustments (TJ). */
    public final void showTextWithAdjustments(String text, int[] adjustments)
    {
        assert !isSerialized();
        getTextWriter().showTextKerned(text, adjustments);
    }

    /** Sets the word spacing (Tw). */
    public final void setWordSpacing(double spacing)
    {
        assert !isSerialized();
        getTextWriter().setWordSpacing(spacing);
    }

    /**
     * The size of one user-space unit in points. The page writes no /UserUnit entry, so a unit is
     * the default 1/72 inch.
     */
    public final double getUserUnit()
    {
        return 1.0;
    }

    /** The width and height of the page box, in points. */
    public final double[] getPageDimensions()
    {
        return getMediaBoxSize();
    }

    /** Sets the character spacing (Tc). */
    public final void setCharacterSpacing(double spacing)
    {
        assert !isSerialized();
        getTextWriter().setCharSpacing(spacing);
    }

    //---------------------------------------------------------
    // Utilities
    //----------------------------------------------------------

    public final void drawImage(PdfXImage xobj )
    {
        assert !isSerialized();

        // The image is registered in the page resources before the draw operator that names it is
        // written.
        resources.addXObject(xobj);

        getContentWriter().drawXObject( xobj );
    }

    /**
     * Returns the graphics wrapper of this page, creating it on first use.
     */
    public final PdfGraphics getExtras()
    {
        // Created on first use and reused afterwards, so every caller shares one wrapper per page.
        if (null == extras)
            extras = new PdfGraphics( this );

        return extras;
    }

    //----------------------------------------------------------------
    // PageNode interface
    //----------------------------------------------------------------
    @Override
    protected int getPageTypeCode()
    {
        // A page is a leaf of the page tree: it reports no children and counts as exactly one
        // leaf.
        return 0;
    }

    @Override
    protected int getChildCount()
    {
        return 0;
    }

    @Override
    protected int getLeafCount()
    {
        return 1;
    }

    /**
     * A page counts as one page of the page tree.
     */
    @Override
    protected int getPageCount()
    {
        return getLeafCount();
    }
}
