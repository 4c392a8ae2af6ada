/*
 * Writes one PDF text object's operators into a content stream and tracks enough text state to
 * skip operators that would change nothing. Each operator method builds its bytes in the print
 * stream taken from the shared context, then hands that stream to append; leading, spacing, font
 * and text-matrix values are cached in fields and compared before writing. Generic write calls are
 * forwarded unchanged to the parent content. endText closes the object and detaches the writer
 * from its parent, after which any forwarded write throws IllegalStateException.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.logging.ILoggerService;

import java.awt.Color;

class PdfTextWriter extends PdfContentBase {   
        
    static PdfTextWriter create (PdfContentContext cStrmCtx, PdfContentBase parent, ILoggerService il)
    {
        return new PdfTextWriter( cStrmCtx, parent, il);
    }

    private PdfTextWriter(PdfContentContext cStrmCtx, PdfContentBase parent, ILoggerService il)
    {
        super( cStrmCtx, parent);
        
        // With no font selected, the first setFont call always writes Tf, whatever size it is
        // given.
        font = null;
        fontSize = -1.0;
    }
    
    @Override
    void writeInt(int value)
    {
        
        // parent is null only after endText, so this and the matching checks below reject writes
        // to a text object that has already been closed.
        if (null == this.parent)
            throw new IllegalStateException();

        this.parent.writeInt(value);
    }

    @Override
    void writeIndex(int value)
    {
        if (null == this.parent)
            throw new IllegalStateException();

        this.parent.writeIndex(value);
    }
    
    @Override
    void writeDouble(double value)              
    {
        if (null == this.parent)
            throw new IllegalStateException();

        this.parent.writeDouble(value);
    }       
           
    @Override
    void writeColor(Color color )
    {
        if (null == this.parent )
            throw new IllegalStateException();
            
        this.parent.writeColor(color);
    }
    
    @Override
    void writeRgb(int red, int green, int blue)
    {
        if (null == this.parent )
            throw new IllegalStateException();
            
        this.parent.writeRgb(red, green, blue);
    }
    
    @Override
    void writePattern(PdfPattern pattern)
    {
        if (null == this.parent )
            throw new IllegalStateException();
            
        this.parent.writePattern(pattern);
    }
    
    @Override
    void writeIntTriple(int value1, int value2, int value3)
    {
        if (null == this.parent )
            throw new IllegalStateException();
            
        this.parent.writeIntTriple(value1, value2, value3);
    }
   
    @Override
    void writeStrokeColor(Color color )
    {
        if (null == this.parent )
            throw new IllegalStateException();
            
        this.parent.writeStrokeColor(color);
    }
    
    @Override
    void writeObject(Object object)
    {
        if (null == this.parent )
            throw new IllegalStateException();
            
        this.parent.writeObject(object);
    }                   
    
    @Override
    void writeNumber(double value)
    {
        if (null == this.parent )
            throw new IllegalStateException();
            
        this.parent.writeNumber(value);
    }
    
    @Override
    void writeIntArray(int[] value, int size )
    {
        if (null == this.parent )
            throw new IllegalStateException();
            
        this.parent.writeIntArray(value, size);
    }

    /** 
     * The list of contants values for PDF text operations
     */
    static final private String endTextOperator         = "ET\n";
    /**
     * Operators that take operands start with a space so they follow the last formatted number; T*
     * and ET take none and are written bare.
     */
    static final private String tlOperator              = " TL\n";
    static final private String twOperator              = " Tw\n";
    static final private String tcOperator              = " Tc\n";
    static final private String tdOperator              = " Td\n";
    static final private String tmOperator              = " Tm\n";
    static final private String nextLineOperator        = "T*\n";
    static final private String trOperator              = " Tr\n";
    /**
     * Starts with '>' because it also closes the hex string that showHexText opens with '<'.
     */
    static final private String tjOperator              = ">Tj\n";
    static final private char   hexDigits[]             = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    
    /**
     * EndText ends the current text object.
     */
    void endText()
    {       
        // The order matters: parent.current is cleared while parent is still set, and only then is
        // parent dropped.
        PdfPrintStream pps = context.getPrintStream();
        pps.writeString(endTextOperator);
        append(pps);        
        parent.current = null;
        parent = null;  
        finish();
    }    
    
    /**
     * Set the distance between lines
     */
    void setLeading(double value)
    {
        // leading starts at 0.0, so setLeading(0.0) on a fresh writer writes nothing;
        // setLeading(12) writes 12 followed by TL once, and repeating it writes nothing.
        if (value == this.leading)
            return;
        
        PdfPrintStream pps = context.getPrintStream();
        pps.writeString(DoubleFormatter.format(value));
        pps.writeString(tlOperator);
        append(pps);
        
        this.leading = value;
    }
    
    /**
     * Set the word spacing
     */
    void setWordSpacing(double value)
    {
        if (value == this.wordSpacing)
            return;
        
        PdfPrintStream pps = context.getPrintStream();
        pps.writeString(DoubleFormatter.format(value));
        pps.writeString(twOperator);      
        append(pps);
        
        this.wordSpacing = value;
    }
        
    /**
     * Set the character spacing
     */
    void setCharSpacing(double value)
    {
        if (value == this.charSpacing)
            return;
        
        PdfPrintStream pps = context.getPrintStream();
        pps.writeString(DoubleFormatter.format(value));
        pps.writeString(tcOperator);
        append(pps);
        
        this.charSpacing = value;
    }
    
    /**
     * Move to the absolute position x, y
     */
    void moveTo(double x, double y) 
    {
        // Turns an absolute target into a Td offset from the tracked translation; from (100, 700),
        // moveTo(150, 690) becomes moveBy(50, -10).
        moveBy(x - textMatrix[4], y -textMatrix[5]);
    }
    
    /**
     * Move by the relative position x, y
     */
    void moveBy(double dx, double dy) 
    {
        if ((dx == 0.0) && (dy == 0.0)) {
            return;
        }
        
        if ((dx != 0.0) || (dy != 0.0)) { 
            PdfPrintStream pps = context.getPrintStream();
            pps.writeString(DoubleFormatter.format(dx));
            pps.writeChar(' ');
            pps.writeString(DoubleFormatter.format(dy));
            pps.writeString(tdOperator);
            append(pps);
            
            // Adding the offsets to entries 4 and 5 keeps the tracked position in step, so the
            // next moveTo subtracts from the right base.
            textMatrix[4] += dx;
            textMatrix[5] += dy;
        }
    }
    
    /**
     * setMatrix4 is equivalent to calling setTextMatrix (m0, m1, m2, m3, m4, m5)
     * with m4 and m5 set to the current x and y values respectively.
     */
    void setMatrix4(double m0, double m1, double m2, double m3) 
    {
        setTextMatrix(m0, m1, m2, m3, textMatrix[4], textMatrix[5]);
    }
    
    /**
     * setTextMatrix sets the matrix that defines the transformation between
     * text space and default user space.
     * 
     *  | m0 m1 0 |
     *  | m2 m3 0 |
     *  | m4 m5 1 |
     */
    void setTextMatrix( double m0, double m1, double m2, double m3,
                        double m4, double m5 ) 
    {
        // A call with all six values equal to the tracked matrix writes nothing; otherwise the
        // cache is updated and all six values are written before Tm.
        if (    (m0 == textMatrix[0]) && (m1 == textMatrix[1])
            &&  (m2 == textMatrix[2]) && (m3 == textMatrix[3])
            &&  (m4 == textMatrix[4]) && (m5 == textMatrix[5]) ) {
            return;
        }
        
        textMatrix[0] = m0;
        textMatrix[1] = m1;
        textMatrix[2] = m2;
        textMatrix[3] = m3;
        textMatrix[4] = m4; 
        textMatrix[5] = m5;
        
        PdfPrintStream pps = context.getPrintStream();
        pps.writeString(DoubleFormatter.format(m0));
        pps.writeChar(' ');
        pps.writeString(DoubleFormatter.format(m1));
        pps.writeChar(' ');
        pps.writeString(DoubleFormatter.format(m2));
        pps.writeChar(' ');
        pps.writeString(DoubleFormatter.format(m3));
        pps.writeChar(' ');
        pps.writeString(DoubleFormatter.format(m4));
        pps.writeChar(' ');
        pps.writeString(DoubleFormatter.format(m5));
        pps.writeString(tmOperator);
        append(pps);
    }  
    
    /**
     * Move to the start of the next line, offset from the start of the current
     * line by (0, leading ).
     */
    void nextLine() 
    {
        // With zero leading, T* would not move the line, so nothing is written. Otherwise the
        // tracked translation drops by leading times the c and d entries; with an identity matrix,
        // leading 12 and position (100, 700), it becomes (100, 688).
        if (this.leading != 0.0) {
            double c = textMatrix[2];
            double d = textMatrix[3];

            PdfPrintStream pps = context.getPrintStream();
            pps.writeString(nextLineOperator);
            append(pps);
                
            textMatrix[4] -= ( this.leading * c);
            textMatrix[5] -= ( this.leading * d);       
        }
    }
    
    /**
     * Set the text rendering mode
     */
    void setRenderMode(int mode) 
    {
        // Only the eight text rendering modes 0 to 7 are accepted. The mode is not cached, so
        // every call writes Tr.
        if ((mode < 0) || (mode > 7)) {
            throw new IllegalArgumentException();
        }
        PdfPrintStream pps = context.getPrintStream();
        pps.writeInt(mode);
        pps.writeString(trOperator);
        append(pps);
    }
    
    /**
     * Show a text string
     */
    void showText(String string) 
    {
        if (null == string) return ;
               
        // Type0 fonts take the hex-string path, which writes each mapped char as four hex digits.
        if (this.font instanceof PdfType0Font)
        {
            this.showHexText(string);
            return;
        }
        
        PdfPrintStream pps = context.getPrintStream();
        
        int len = string.length();
        int maxstr = 200;
        // The string is split into chunks of 200 chars, each mapped and written as its own literal
        // with Tj. A length of 450 gives chunks 0–200, 200–400 and 400–450. An exact multiple such
        // as 400, or an empty string, ends with an empty chunk and writes "()Tj".
        int parts = (len / maxstr) + 1;
        
        for (int i = 0; i < parts; i++) {
            pps.write('(');
              
            String substr = string.substring(i * maxstr, Math.min((i + 1) * maxstr, len));
              
            // font is dereferenced here, so setFont must be called before showText with a non-null
            // string.
            pps.writeLiteral(this.font.mapStringWithLogger(substr, this.getLogger()));
                     
            pps.write(')');
            pps.write('T');
            pps.write('j');
            pps.write('\n');
        }
        append(pps);                 
    }
    
    private void showHexText(String text)
    {
        if (null == text) return ;
        
        PdfPrintStream pps = context.getPrintStream();
        
        int len = text.length();
        int maxstr = 50;
        // Chunks here are 50 chars; as in showText, a length that is an exact multiple of 50 adds
        // a final empty "<>Tj".
        int parts = (len / maxstr) + 1;
        
        for (int i = 0; i < parts; i++) 
        {
            pps.writeChar('<');
            
            String substr = text.substring(i * maxstr, Math.min((i + 1) * maxstr, len));
            
            String strOut = this.font.mapStringWithLogger(substr, this.getLogger());
            
            int strLength = strOut.length();
            
            for (int j = 0; j < strLength; j++)
            {
                char ch = strOut.charAt(j);
                
                // Each mapped char is split into four nibbles from the high bits down, so char
                // 0x00e9 becomes "00e9".
                pps.writeChar(hexDigits[(ch >> 12) & 0x0F]);
                pps.writeChar(hexDigits[(ch >> 8) & 0x0F]);
                pps.writeChar(hexDigits[(ch >> 4) & 0x0F]);
                pps.writeChar(hexDigits[ch & 0x0F]);
            }
            
            pps.writeString(tjOperator);
        }
        append(pps);
        return;             
    }
    
    /**
     * This matrix is never assigned in the class, so it stays the identity unless a subclass or
     * caller changes it.
     */
    private double[] baseMatrix = {1.0, 0.0, 0.0, 1.0, 0.0, 0.0};

    /**
     * Returns a fresh six-element array, so callers can work on the values without touching
     * baseMatrix.
     */
    double[] copyBaseMatrix()
    {
        double[] c = new double[6];

        c[0] = baseMatrix[0];
        c[1] = baseMatrix[1];
        c[2] = baseMatrix[2];
        c[3] = baseMatrix[3];
        c[4] = baseMatrix[4];
        c[5] = baseMatrix[5];
        return c;
    }
    
    void setSkewedRotation(boolean skewed, int rotation)
    {
        
        double[] baseMat = this.copyBaseMatrix();

        double m0 = 1.0;
        double m1 = 0.0;

        double m2 = 0.0;
        double m3 = 1.0;
        double skewness = 0;
               
        if (skewed){
            skewness = 1.0 / 3.0;
        }

        // phi equals minus rotation degrees in radians, taken modulo a full turn; rotation 90
        // gives phi = 1.5π, so cos is 0 and sin is -1.
        double phi = (2.0 - ( ((double)rotation) / 180.0)) * Math.PI;
        double costheta = Math.cos(phi);
        double sintheta = Math.sin(phi);
        
        // The skew adds a third of sin to m0 and a third of cos to m1. For rotation 0 with skew,
        // the result is about (1, 1/3, 0, 1); for rotation 90 without skew, it is (0, 1, -1, 0).
        m0 = costheta + (skewness * sintheta);
        m1 = -sintheta + (skewness * costheta);
        m2 = sintheta;
        m3 = costheta;
        
        // Multiplies the rotation and skew entries by the 2×2 part of the base matrix. With the
        // identity base, mat00, mat10, mat01 and mat11 are just m0, m1, m2 and m3.
        double mat00 = m0 * baseMat[0] + m2 * baseMat[2];
        double mat01 = m0 * baseMat[1] + m2 * baseMat[3];
        double mat10 = m1 * baseMat[0] + m3 * baseMat[2];
        double mat11 = m1 * baseMat[1] + m3 * baseMat[3];
     
        // setMatrix4 keeps the current translation, so rotating does not move the text position.
        setMatrix4(mat00, mat10, mat01, mat11);
    }
    
    /**
    * The following commands are writen only if they change since
    * the last one
    */
    final private static String tfOperator = " Tf\n";
    /**
     * Mirrors the last matrix written by Tm or changed by Td and T*. Entries 4 and 5 hold the
     * current position that moveTo measures from.
     */
    private double[] textMatrix = {1.0, 0.0, 0.0, 1.0, 0.0, 0.0};
    /**
     * The currently selected font, or null.
     */
    private PdfFont font;
    private double fontSize;
    /**
     * These zero defaults match the PDF initial values for leading and spacing, so a first call
     * with 0.0 writes nothing.
     */
    private double leading = 0.0;
    private double charSpacing = 0.0;
    private double wordSpacing = 0.0;
    
    void setFont(PdfFont newFont, double newSize)
    {
        // A null font is rejected before the cache check, so a null font can never be stored.
        if (null == newFont)
            throw new IllegalStateException();

        // The cache compares the font by reference, so an equal but distinct font object still
        // writes Tf.
        if (font == newFont && fontSize == newSize) return;
        
        PdfPrintStream pps = context.getPrintStream();
        // Writes the font's resource name, then the size, then Tf; the fields are updated only
        // after the operator has been appended.
        pps.writeString(newFont.getResourceName().toString());
        pps.writeChar(' ');
        pps.writeString(DoubleFormatter.format(newSize));
        pps.writeString(tfOperator);
        append(pps);
                
        font = newFont;
        fontSize = newSize;
    }    
}
