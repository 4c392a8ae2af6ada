/*
 * Defines the four paragraph alignments as fixed instances compared by identity, and maps each one
 * to an AlignmentMode for a given writing direction.
 */
package com.torvevia.priterio.paragrapher;

/**
 * A logical paragraph alignment: an alignment relative to the writing
 * direction rather than to a specific horizontal side, such as left.
 */
public class PLogicalParagraphAlignment
{
   public static final PLogicalParagraphAlignment leading = new PLogicalParagraphAlignment(0);
   public static final PLogicalParagraphAlignment centred = new PLogicalParagraphAlignment(1);
   public static final PLogicalParagraphAlignment trailing = new PLogicalParagraphAlignment(2);
   public static final PLogicalParagraphAlignment justified = new PLogicalParagraphAlignment(3);

   private int value;

   private PLogicalParagraphAlignment(int value)
   {
       this.value = value;
   }

   /**
    * Centred and justified ignore direction. Trailing gives END in right-to-left and START
    * otherwise, while leading gives the reverse: START in right-to-left and END otherwise.
    */
   AlignmentMode toLineAlignment(boolean rightToLeft)
   {
       if (this == centred)
       {
           return AlignmentMode.CENTER;
       }
       else if (this == trailing)
       {
           return rightToLeft ? AlignmentMode.END : AlignmentMode.START;
       }
       else if (this == justified)
       {
           return AlignmentMode.STRETCH;
       }
       else
       {
           return rightToLeft ? AlignmentMode.START : AlignmentMode.END;
       }
   }
}
