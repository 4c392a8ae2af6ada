package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Color;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.BadGraphicStateError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.NotImplementedError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PageDrawingError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

/**
 * 
 *      base class of all graphics state classes
 *      This class is required to operate on all derived stream
 *      classes without resorting to run-type type inquiry and
 *      casts.  Each class overrides applicable functions;
 *      inapplicable calls throw an exception.
 * 
 */

public abstract class PdfGraphicsState
{

    /**
     * The parent chain ends at the root state, which is the one with a null parent; getRoot and
     * clearReferences both walk it recursively, so a cycle here would recurse without end.
     */
    protected PdfGraphicsState parent;
    /**
     * Only stored, copied and cleared in this class; clearReferences drops it but never clears the
     * outer state itself.
     */
    protected PdfGraphicsState outer;

        //                      document to which this state belongs.

    protected PdfDocument document;

        //                      TRUE if this state is temporarily
        //                      suspended.

    protected boolean paused;


        //                      transformation matrix


    protected double [] matrix;

        //                      kinds of graphics state

    static final int    NONE    =  0;       //  initial state
    /**
     * Kind codes for the derived states; NONE marks the initial state.
     */
    static final int    STROKE  =  1;
    static final int    FILL    =  2;
    static final int    CLIP    =  3;
    static final int    TEXT    =  4;
    static final int    IMAGE   =  5;
    static final int    SHADING =  6;

    /**
     * Not read anywhere in this class.
     */
    static final int    LIMIT   =  10000;



        //                      releases the references held by this state
        //                      and, recursively, by its parent.

        void clearReferences()
        {
                outer  = null;
                // The parent is cleared before its own link is dropped, so the whole chain up to
                // the root loses its document and matrix.
                if (this.parent!=null)
                {
                        parent.clearReferences();
                }
                parent = null;
                document = null;
                matrix = null;
        }


        //                      copy constructor


        protected PdfGraphicsState(PdfGraphicsState rhs)
        {

                // Parent, outer and document are shared with rhs, not duplicated, so both states
                // go on pointing at the same objects.
                this.parent = rhs.parent;
                this.outer = rhs.outer;
                this.document = rhs.document;
                this.paused = rhs.paused;
                // The matrix gets a fresh array so later changes to one state's matrix do not show
                // in the other; rhs.matrix must hold at least six entries.
                this.matrix = new double[6];
                this.matrix[0] = rhs.matrix[0];
                this.matrix[1] = rhs.matrix[1];
                this.matrix[2] = rhs.matrix[2];
                this.matrix[3] = rhs.matrix[3];
                this.matrix[4] = rhs.matrix[4];
                this.matrix[5] = rhs.matrix[5];
        }


        //                      assignment operator


        protected void copyStateFrom(PdfGraphicsState rhs)
        {

                // Assignment counterpart of the copy constructor, with the same sharing of parent,
                // outer and document.
                this.parent = rhs.parent;
                this.outer = rhs.outer;
                this.document = rhs.document;
                this.paused = rhs.paused;

                // A new array replaces the old one rather than overwriting it, so any other holder
                // of the previous array keeps its values.
                this.matrix = new double[6];
                this.matrix[0] = rhs.matrix[0];
                this.matrix[1] = rhs.matrix[1];
                this.matrix[2] = rhs.matrix[2];
                this.matrix[3] = rhs.matrix[3];
                this.matrix[4] = rhs.matrix[4];
                this.matrix[5] = rhs.matrix[5];

                return;
        }

        
        
        //                      constructor for root item

        private PdfGraphicsState()
        {
        }
        
        /**
         * Root constructor: no parent, not paused, and an all-zero six-entry matrix.
         */
        PdfGraphicsState(PdfDocument document, PdfGraphicsState outerState)
        {

            this.matrix = new double[6];
            this.document = document;
            this.paused = false;
            this.outer = outerState;
            this.parent = null;

            this.matrix[0] = 0;
            this.matrix[1] = 0;
            this.matrix[2] = 0;
            this.matrix[3] = 0;
            this.matrix[4] = 0;
            this.matrix[5] = 0;

            return;
        }

        /**
         * Resets this object to the same condition the root constructor produces, dropping any
         * parent link it had.
         */
        protected void initState (PdfDocument document, PdfGraphicsState outerState)
        {
            
            this.matrix = new double[6];
            this.document = document;
            this.paused = false;
            this.outer = outerState;
            this.parent = null;
            
            this.matrix[0] = 0;
            this.matrix[1] = 0;
            this.matrix[2] = 0;
            this.matrix[3] = 0;
            this.matrix[4] = 0;
            this.matrix[5] = 0;
            
            return;
        }


        //                      function to obtain the root
        //                      primary class

        final PdfGraphicsState getRoot() {
                // Recursive walk; the depth equals the length of the parent chain.
                if (parent == null)
                        return this;
                else
                        return parent.getRoot();
        }



        //                      write a comment to the stream


        void writeComment(String comment) throws PdfExportError
        {
                // Each write gets a new writer from the document, and writeToStream then checks
                // that writer before anything is emitted; a comment containing a newline would
                // begin a new line of content.
                PdfWriter  writer = document.createWriter();
                writer.write("% ");
                writer.write(comment+"\n");
                writeToStream(writer);
        }



        //                      pause the state

        void pause()
        {
                paused = true;
        }



        //                      resume the state

        void resume()
        {
                paused = false;
        }



        //                      set the stroking colorspace to rgb

        void setRgbStrokeSpace() throws PdfExportError
        {
                // Uppercase CS selects the stroking colour space, lowercase cs the fill space;
                // both use DeviceRGB.
                PdfWriter  writer = document.createWriter();
                writer.write("/DeviceRGB CS\n");
                writeToStream(writer);
        }



        //                      set the fill colorspace to rgb

        void setRgbFillSpace() throws PdfExportError
        {
                PdfWriter  writer = document.createWriter();
                writer.write("/DeviceRGB cs\n");
                writeToStream(writer);
        }



        //                      Set an integer parameter in the PDF file.

        void setIntParam(int code) throws PdfExportError
        {
            // The attribute setters below throw NotImplementedError, while the drawing operators
            // further on throw BadGraphicStateError, so callers can tell an unsupported setting
            // from an operator used in the wrong state.
            throw new NotImplementedError();
        } 




        //                      Set an line join parameter

        void setLineJoin(int lineJoin) throws PdfExportError
        {
                throw new NotImplementedError();
        }


        //                      Set the line width

        void setLineWidth(double lineWidth) throws PdfExportError
        {
                throw new NotImplementedError();
        }



        //                      set the stroke colour in the PDF file.

        void setStrokeColor(Color color) throws PdfExportError
        {
                throw new NotImplementedError();
        }



        //                      set the stroke colour in the PDF file
        //                      using r, g, and b values.

        void setRgbStroke(int r, int g, int b) throws PdfExportError
        {
            throw new NotImplementedError();
        }
        
        
        
        //                      writes an object to the content stream.
        //                      derived classes override this for the
        //                      objects they support; the base class
        //                      throws an exception.

        void writeObject(Object thisObj) throws PdfExportError
        {
                throw new NotImplementedError();
        }




        //                      set the fill colour in the PDF file.

        void setFillColor(Color color) throws PdfExportError
        {
                throw new NotImplementedError();
        }



        //                      fill the path with color using r, g, and b values.

        void setRgbFill(int r, int g, int b) throws PdfExportError
        {
                throw new NotImplementedError();
        }

        
        
        //                      This function is called to pass parameters and writer
        //                      things out through the pdf stream.

        void writeValue(Object value) throws PdfExportError
        {
                throw new NotImplementedError();
        }



        //                      set the miter limit

        void setMiterLimit(double miterLimit) throws PdfExportError
        {
                throw new NotImplementedError();
        }




        //                      write the stroke operator

        void stroke() throws PdfExportError
        {
            // Each path, text and image operator throws unless a derived state overrides it, so
            // calling one in a state of the wrong kind fails at once.
            throw new BadGraphicStateError();
        } 




        //                      write the fill operator

        void fillPath() throws PdfExportError
        {
            throw new BadGraphicStateError();
        }




        //                      write the endpath operator

        void endPath() throws PdfExportError
        {
            throw new BadGraphicStateError();
        }




        //                      write the Bezier curve operator in the path.

        void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                      write the moveto operator

        void moveTo(double x, double y) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                      write the flatness operator

        void setFlatness(double flatness) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                      write the dash operator

        void setDashPhase(double phase) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }


        
        //                              draw a line from the previous point
        //                              to the specified endpoint

        void lineTo(double x, double y) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                      moves to the the specified location and activates
        //                      text state.

        void setTextPosition(double x, double y) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                      fills and strokes the defined path.

        void fillAndStroke() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                              writes a closepath command
        //                              which connects first and last
        //                              points on user path.

        void closePath() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                              appends a rectangle to the path.

        void appendRectangle(double originX, double originY, double width, double height) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }



        //                              sets the clip to the current path
        //                              when the current path is ended.

        void clip() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }



        //                                              function to write the begintext
        //                                              command to the PDF file.

        void beginText() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }



        //                                              function to write the endtext
        //                                              command to the PDF file.

        void endText() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }



        //                              write the save command

        void saveState() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }



        //                              set the positions of the text matrix

        void setTextMatrixParts(double a, double b, double c, double d) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }



        //                              write the pdf concat() operator

        void concatMatrix(double m11, double m12, double m21, double m22, double x, double y) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }


        //                              write the restore command

        void restoreState() throws PdfExportError
        {
                throw new BadGraphicStateError();
        } 




        //                              Set the character spacing

        void setCharSpacing() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }



        //                              Set the word spacing.

        void setWordSpacing() throws PdfExportError
        {
                throw new BadGraphicStateError();
        } 




        //                              Set the line leading for text drawing

        void setLeading() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }  




        //                              Set the font and size for text drawing.

        void setFont() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }  




        //                              Draw text at the specified location in text space.

        void showText() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }  




        //                              Skip to the start of the next line.

        void nextLine() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }   




        //                              Set the text rise for offset text

        void setTextRise(double rise) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }   




        //                              Set the horizontal text scale for text drawing.  Value indicates
        //                              scale factor.

        void setHorizontalScale(double scale) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                              Moves the current text output point by the specified values

        void setTextOffset(double x, double y) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                              move both the start and text positions in text space

        void moveTextCursor(double x, double y) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                              set the text matrix

        void setTextMatrix(double m0,double m1,double m2,double m3,double m4,double m5) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                              draw an arc of the ellipse from the parameters.

        void drawEllipseArc(double startAngle, double endAngle, double x, double y) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                      creates the derived class matrix from the passed parameters.

        void transform(double a, double b, double c, double d, double e, double f) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                      fill with a bezier arc of the ellipse.

        void drawBezierArc(double startAngle, double sweepAngle, double x, double y) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                      returns the current point defined by a path.

        double [] getCurrentPoint() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }  




        //                      start drawing an image

        void beginImage() throws PdfExportError
        {
                throw new BadGraphicStateError();
        }




        //                              sets next resource index to next index by passed value

        void setResourceIndex(int index) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }            




        //                              write the resource name alias to the content stream

        void setResourceName(String name) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }           




        //                              Set all stroke and fill opacity to the same value.

        void setOpacity(double value) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }       




        //                                      Draws glyphs to document.

        void drawGlyphs(PdfFontFace face, double metricSize) throws PdfExportError
        {
                throw new BadGraphicStateError();
        }                




        //                      draw image into PDF.

        void drawImage(PdfImage image)  throws PdfExportError
        {
                throw new BadGraphicStateError();
        }                




        //                              fails if the writer has already been closed

        protected void writeToStream(PdfWriter outputStream) throws  PdfExportError
        {
                
                // Only the closed check happens here; derived classes that override this are
                // expected to do the actual output.
                if (outputStream.isClosed())
                {
                    throw new PageDrawingError();   
                }

            return;

        }


        /**
         * Public, unlike the other operators, yet it throws in the same way unless overridden.
         */
        public void setDashPattern(int[] dashes, int length) throws PdfExportError
        {
            throw new BadGraphicStateError();
        }

}
