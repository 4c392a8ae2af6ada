/*
 * Writes the text-object part of a PDF content stream: text state (Tf, Tc, Tw, TL, Tr),
 * positioning (Td, Tm, T*) and show operators (Tj, TJ, hex Tj). Each write goes to the context's
 * top print stream and is followed by checkStream. Cached copies of the font, size, spacings,
 * leading and text matrix let setters skip the write when the value is unchanged, so the cache
 * must always match what was last written. Graphics-state calls are passed on to the enclosing
 * stream in previous. endText detaches it, and after that every forwarded call throws
 * IllegalStateException. A font must be set before any show call, because mapping goes through it.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.common.logging.ILoggerService;

import java.awt.Color;

class PdfTextObject extends PdfContentStreamBase {

   /**
    * Holds a b c d e f as last written. Td and T* moves are also added into e and f, so moveTo can
    * turn absolute positions into relative ones.
    */
   private double[] textMatrix;
   /**
    * Identity matrix that getStartMatrix copies as the base for setRotationAndSkew.
    */
   private double[] startMatrix;
   private PdfFont font;
   private double fontSize;
   private double leading;
   private double charSpacing;
   private double wordSpacing;
   private static final String END_TEXT_OP = "ET\n";
   private static final String SET_LEADING_OP = " TL\n";
   private static final String SET_WORD_SPACING_OP = " Tw\n";
   private static final String SET_CHAR_SPACING_OP = " Tc\n";
   private static final String MOVE_TEXT_OP = " Td\n";
   private static final String SET_TEXT_MATRIX_OP = " Tm\n";
   private static final String NEXT_LINE_OP = "T*\n";
   private static final String SET_RENDER_MODE_OP = " Tr\n";
   private static final String SHOW_TEXT_OP = ">Tj\n";


   static PdfTextObject create(PdfContext context, PdfContentStreamBase previous, ILoggerService logger) {
      return new PdfTextObject(context, previous, logger);
   }

   private PdfTextObject(PdfContext context, PdfContentStreamBase previous, ILoggerService logger) {
      super(context, previous);
      // Both matrices start as identity, and leading and spacings start at 0, the PDF defaults, so
      // setting any of them to 0 first writes nothing.
      this.textMatrix = new double[]{1.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D};
      this.startMatrix = new double[]{1.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D};
      this.leading = 0.0D;
      this.charSpacing = 0.0D;
      this.wordSpacing = 0.0D;
      this.font = null;
      // A null font and size -1 make the first setFont always write Tf.
      this.fontSize = -1.0D;
   }

   @Override
   void setLineCap(int lineCap) {
      // Graphics state belongs to the enclosing stream. Once endText has cleared previous, this
      // and the other forwarding methods throw instead of writing.
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setLineCap(lineCap);
      }
   }

   @Override
   void setLineJoin(int lineJoin) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setLineJoin(lineJoin);
      }
   }

   @Override
   void setMiterLimit(double miterLimit) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setMiterLimit(miterLimit);
      }
   }

   @Override
   void setStrokeColor(Color color) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setStrokeColor(color);
      }
   }

   @Override
   void setFillRgb(int red, int green, int blue) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setFillRgb(red, green, blue);
      }
   }

   @Override
   void setPattern(PdfPattern pattern) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setPattern(pattern);
      }
   }

   @Override
   void setStrokeRgb(int red, int green, int blue) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setStrokeRgb(red, green, blue);
      }
   }

   @Override
   void setFillColor(Color color) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setFillColor(color);
      }
   }

   @Override
   void writeOperand(Object operand) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.writeOperand(operand);
      }
   }

   @Override
   void setLineWidth(double lineWidth) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setLineWidth(lineWidth);
      }
   }

   @Override
   void setDashPattern(int[] dashes, int phase) {
      if(null == this.previous) {
         throw new IllegalStateException();
      } else {
         this.previous.setDashPattern(dashes, phase);
      }
   }

   void endText() {
      PdfPrintStream stream = this.context.getTopPrintStream();
      stream.writeText("ET\n");
      this.checkStream(stream);
      // Clears the parent's child link and this object's previous link, so later forwarded calls
      // throw; reset then runs on the detached object.
      this.previous.child = null;
      this.previous = null;
      this.reset();
   }

   void setLeading(double newLeading) {
      // Uses exact double comparison: leading 12 set twice writes TL once.
      if(newLeading != this.leading) {
         PdfPrintStream stream = this.context.getTopPrintStream();
         stream.writeText(DoubleFormatter.format(newLeading));
         stream.writeText(" TL\n");
         this.checkStream(stream);
         this.leading = newLeading;
      }
   }

   void setWordSpacing(double newWordSpacing) {
      if(newWordSpacing != this.wordSpacing) {
         PdfPrintStream stream = this.context.getTopPrintStream();
         stream.writeText(DoubleFormatter.format(newWordSpacing));
         stream.writeText(" Tw\n");
         this.checkStream(stream);
         this.wordSpacing = newWordSpacing;
      }
   }

   void setCharSpacing(double newCharSpacing) {
      if(newCharSpacing != this.charSpacing) {
         PdfPrintStream stream = this.context.getTopPrintStream();
         stream.writeText(DoubleFormatter.format(newCharSpacing));
         stream.writeText(" Tc\n");
         this.checkStream(stream);
         this.charSpacing = newCharSpacing;
      }
   }

   void moveTo(double x, double y) {
      // Turns an absolute target into a displacement from the cached e and f: at (10, 20),
      // moveTo(15, 20) calls moveBy(5, 0).
      this.moveBy(x - this.textMatrix[4], y - this.textMatrix[5]);
   }

   void moveBy(double dx, double dy) {
      // A zero displacement writes nothing; otherwise Td is written and e and f advance by dx and
      // dy.
      if(dx != 0.0D || dy != 0.0D) {
         if(dx != 0.0D || dy != 0.0D) {
            PdfPrintStream stream = this.context.getTopPrintStream();
            stream.writeText(DoubleFormatter.format(dx));
            stream.writeChar(' ');
            stream.writeText(DoubleFormatter.format(dy));
            stream.writeText(" Td\n");
            this.checkStream(stream);
            this.textMatrix[4] += dx;
            this.textMatrix[5] += dy;
         }
      }
   }

   void setLinearTransform(double a, double b, double c, double d) {
      // Keeps the current translation and replaces only the 2x2 part.
      this.setTextMatrix(a, b, c, d, this.textMatrix[4], this.textMatrix[5]);
   }

   void setTextMatrix(double a, double b, double c, double d, double e, double f) {
      // Tm is written only when some component differs, and the cache is updated before writing so
      // it matches the emitted matrix.
      if(a != this.textMatrix[0] || b != this.textMatrix[1] || c != this.textMatrix[2] || d != this.textMatrix[3] || e != this.textMatrix[4] || f != this.textMatrix[5]) {
         this.textMatrix[0] = a;
         this.textMatrix[1] = b;
         this.textMatrix[2] = c;
         this.textMatrix[3] = d;
         this.textMatrix[4] = e;
         this.textMatrix[5] = f;
         PdfPrintStream stream = this.context.getTopPrintStream();
         stream.writeText(DoubleFormatter.format(a));
         stream.writeChar(' ');
         stream.writeText(DoubleFormatter.format(b));
         stream.writeChar(' ');
         stream.writeText(DoubleFormatter.format(c));
         stream.writeChar(' ');
         stream.writeText(DoubleFormatter.format(d));
         stream.writeChar(' ');
         stream.writeText(DoubleFormatter.format(e));
         stream.writeChar(' ');
         stream.writeText(DoubleFormatter.format(f));
         stream.writeText(" Tm\n");
         this.checkStream(stream);
      }
   }

   void nextLine() {
      // With zero leading no T* is written. Otherwise e and f move back by (c, d) times the
      // leading; with an identity matrix and leading 12, f drops by 12.
      if(this.leading != 0.0D) {
         double c = this.textMatrix[2];
         double d = this.textMatrix[3];
         PdfPrintStream stream = this.context.getTopPrintStream();
         stream.writeText("T*\n");
         this.checkStream(stream);
         this.textMatrix[4] -= c * this.leading;
         this.textMatrix[5] -= d * this.leading;
      }
   }

   void setRenderMode(int mode) {
      // The mode is not cached, so a valid value 0 to 7 is written on every call.
      if(mode < 0 || mode > 7) {
         throw new IllegalArgumentException();
      }

      PdfPrintStream stream = this.context.getTopPrintStream();
      stream.writeInt(mode);
      stream.writeText(" Tr\n");
      this.checkStream(stream);
   }

   void showText(String text) {
      if(null != text) {
         // Type0 fonts take the hex path, which has its own chunking.
         if(this.font instanceof PdfType0Font) {
            this.showHexText(text);
         } else {
            PdfPrintStream stream = this.context.getTopPrintStream();
            int chunkSize = 200;
            int length = text.length();
            // Splits the text into 200-character chunks, each shown by its own Tj: 450 characters
            // give chunks 0-200, 200-400 and 400-450. Because the count is length/200 + 1, a
            // length that is a multiple of 200, including empty text, ends with an empty chunk.
            int chunkCount = length / chunkSize + 1;

            for(int chunk = 0; chunk < chunkCount; ++chunk) {
               // As ASCII bytes this writes '(' before the mapped chunk and ')Tj' plus a newline
               // after it.
               stream.write(40);
               String part = text.substring(chunk * chunkSize, Math.min((chunk + 1) * chunkSize, length));
               stream.writeEscaped(this.font.mapStringWithLogger(part, this.getLogger()));
               stream.write(41);
               stream.write(84);
               stream.write(106);
               stream.write(10);
            }

            this.checkStream(stream);
         }
      }
   }

   void showTextKerned(String text, int[] adjustments) {
      // Adjustments are indexed by position in the original text, one per character.
      assert text.length() == adjustments.length;

      if(null != text) {
         // For Type0 fonts the adjustments are not written; the text is shown as plain hex.
         if(this.font instanceof PdfType0Font) {
            this.showHexText(text);
         } else {
            PdfPrintStream stream = this.context.getTopPrintStream();
            int chunkSize = 200;
            int length = text.length();
            int chunkCount = length / chunkSize + 1;

            for(int chunk = 0; chunk < chunkCount; ++chunk) {
               // Each chunk becomes one array written as '[' ... ']TJ' plus a newline.
               stream.write(91);
               String part = text.substring(chunk * chunkSize, Math.min((chunk + 1) * chunkSize, length));
               part = this.font.mapStringWithLogger(part, this.getLogger());
               int partLength = part.length();

               // Each mapped character gets its own string, followed by its adjustment when
               // nonzero. This relies on mapping keeping the chunk length, so chunk*200+index
               // stays aligned: "AV" with {0, 80} gives [(A)(V)80]TJ.
               for(int index = 0; index < partLength; ++index) {
                  stream.write(40);
                  stream.writeEscaped(part.substring(index, index + 1));
                  stream.write(41);
                  if(adjustments[chunk * chunkSize + index] != 0) {
                     stream.writeText(Integer.toString(adjustments[chunk * chunkSize + index]));
                  }
               }

               stream.write(93);
               stream.write(84);
               stream.write(74);
               stream.write(10);
            }

            this.checkStream(stream);
         }
      }
   }

   // Writes each mapped character as four hex digits, for fonts with two-byte codes.
   private void showHexText(String text) {
      if(null != text) {
         PdfPrintStream stream = this.context.getTopPrintStream();
         // Uses chunks of 50 characters, each its own Tj; 'A' (0x0041) is written as 0041.
         int chunkSize = 50;
         int length = text.length();
         int chunkCount = length / chunkSize + 1;

         for(int chunk = 0; chunk < chunkCount; ++chunk) {
            stream.writeChar('<');
            String part = text.substring(chunk * chunkSize, Math.min((chunk + 1) * chunkSize, length));
            part = this.font.mapStringWithLogger(part, this.getLogger());
            int partLength = part.length();

            for(int index = 0; index < partLength; ++index) {
               char ch = part.charAt(index);
               stream.writeChar(HEX_DIGITS[ch >> 12 & 15]);
               stream.writeChar(HEX_DIGITS[ch >> 8 & 15]);
               stream.writeChar(HEX_DIGITS[ch >> 4 & 15]);
               stream.writeChar(HEX_DIGITS[ch & 15]);
            }

            stream.writeText(">Tj\n");
         }

         this.checkStream(stream);
      }
   }

   private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
   private static final String SET_FONT_OP = " Tf\n";


   /**
    * Returns a copy, so callers can change the result without touching startMatrix.
    */
   double[] getStartMatrix() {
      double[] copy = new double[6];
      copy[0] = this.startMatrix[0];
      copy[1] = this.startMatrix[1];
      copy[2] = this.startMatrix[2];
      copy[3] = this.startMatrix[3];
      copy[4] = this.startMatrix[4];
      copy[5] = this.startMatrix[5];
      return copy;
   }

   void setRotationAndSkew(boolean skewed, int angle) {
      double[] start = this.getStartMatrix();
      double scaleX = 1.0D;
      double shearY = 0.0D;
      double skew = 0.0D;
      double scaleY = 1.0D;
      if(skewed) {
         // A skew of 1/3 adds a third of rotC and rotD into the first row, slanting the text.
         skew = 0.3333333333333333D;
      }

      // (2 - angle/180)·π is 2π minus the angle in radians, so cos stays the same and sin changes
      // sign. The resulting a, b, c, d are cos, sin, -sin, cos of the given angle, the PDF form of
      // a counterclockwise rotation; at 90 degrees that is about 0, 1, -1, 0.
      double radians = (2.0D - (double)angle / 180.0D) * 3.141592653589793D;
      double cos = Math.cos(radians);
      double sin = Math.sin(radians);
      double rotA = cos;
      double rotB = -sin;
      double rotC = sin;
      double rotD = cos;
      double skewedA = rotA + skew * rotC;
      double skewedB = rotB + skew * rotD;
      double startA = start[0];
      double startB = start[1];
      double startC = start[2];
      double startD = start[3];
      // Multiplies the skewed rotation by the 2x2 part of the start matrix and keeps e and f. With
      // an identity start, angle 0 and skew, the result is about 1, 1/3, 0, 1.
      this.setLinearTransform(skewedA * startA + rotC * startC, skewedB * startA + rotD * startC, skewedA * startB + rotC * startD, skewedB * startB + rotD * startD);
   }

   void setFont(PdfFont newFont, double newFontSize) {
      if(null == newFont) {
         throw new IllegalStateException();
      } else {
         // Compares the font by identity and the size exactly; an equal pair writes nothing.
         if(this.font != newFont || this.fontSize != newFontSize) {
            PdfPrintStream stream = this.context.getTopPrintStream();
            stream.writeText(newFont.getResourceName().toString());
            stream.writeChar(' ');
            stream.writeText(DoubleFormatter.format(newFontSize));
            stream.writeText(" Tf\n");
            this.checkStream(stream);
            this.font = newFont;
            this.fontSize = newFontSize;
         }

      }
   }
}
