/*
 * Holds optional paragraph formatting in four property groups (alignment, line spacing, indents,
 * reading order), each with a bit recording whether it was specified. Setters set the bit together
 * with the values, and getters assert that the bit is set. equals compares the flags first and
 * then only the values of specified groups. mergeFrom overlays another source's specified groups,
 * and clearDifferingFields narrows this source to the groups the other also specifies with equal
 * values.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.Alignment;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.formatting.ReadingOrder;

import java.util.BitSet;

public class ParagraphFormatSource {
   /**
    * Bits 0 to 3 mark alignment, line spacing, indents and reading order as specified.
    */
   private BitSet specifiedFlags;
   private Alignment alignment;
   private LineSpacingType lineSpacingType;
   private int lineSpacing;
   private int rightIndent;
   private int leftIndent;
   private int firstLineIndent;
   private ReadingOrder readingOrder;
   private static final int ALIGNMENT_FLAG = 0;
   private static final int LINE_SPACING_FLAG = 1;
   private static final int INDENTS_FLAG = 2;
   private static final int READING_ORDER_FLAG = 3;
   private static final int FLAG_COUNT = 4;

   /**
    * Nothing is specified; numbers start at zero and object values at null.
    */
   public ParagraphFormatSource() {
      this.specifiedFlags = new BitSet(4);
      this.lineSpacing = 0;
      this.rightIndent = 0;
      this.leftIndent = 0;
      this.firstLineIndent = 0;
   }

   /**
    * All four setters run, so every flag ends up set even when an object argument is null.
    */
   public ParagraphFormatSource(Alignment alignment, LineSpacingType lineSpacingType, int lineSpacing, int leftIndent, int rightIndent, int firstLineIndent, ReadingOrder readingOrder) {
      this.specifiedFlags = new BitSet(4);
      this.lineSpacing = 0;
      this.rightIndent = 0;
      this.leftIndent = 0;
      this.firstLineIndent = 0;
      this.setAlignment(alignment);
      this.setLineSpacing(lineSpacingType, lineSpacing);
      this.setIndents(leftIndent, rightIndent, firstLineIndent);
      this.setReadingOrder(readingOrder);
   }

   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other == null || this.getClass() != other.getClass()) {
         return false;
      } else {
         ParagraphFormatSource that = (ParagraphFormatSource)other;
         // Values of unspecified groups are not compared; within a specified group, object values
         // are compared by reference.
         return this.specifiedFlags.equals(that.specifiedFlags) && (!this.specifiedFlags.get(0) || this.alignment == that.alignment) && (!this.specifiedFlags.get(1) || this.lineSpacingType == that.lineSpacingType && this.lineSpacing == that.lineSpacing) && (!this.specifiedFlags.get(2) || this.rightIndent == that.rightIndent && this.leftIndent == that.leftIndent && this.firstLineIndent == that.firstLineIndent) && (!this.specifiedFlags.get(3) || this.readingOrder == that.readingOrder);
      }
   }

   public int hashCode() {
      // Folds the flag set and every field in with multiplier 97, starting from 59; null objects
      // contribute 0.
      return 97 * (97 * (97 * (97 * (97 * (97 * (97 * (97 * 59 + this.specifiedFlags.hashCode()) + (this.alignment == null ? 0 : this.alignment.hashCode())) + (this.lineSpacingType == null ? 0 : this.lineSpacingType.hashCode())) + this.lineSpacing) + this.rightIndent) + this.leftIndent) + this.firstLineIndent) + (this.readingOrder == null ? 0 : this.readingOrder.hashCode());
   }

   public boolean isAlignmentSpecified() {
      return this.specifiedFlags.get(0);
   }

   public Alignment getAlignment() {
      // Reading an unspecified group fails the assertion, so callers check the matching
      // is...Specified method first; every getter below follows this rule.
      CrystalAssert.check(this.isAlignmentSpecified(), "Failed Assert: isAlignmentSpecified()");
      return this.alignment;
   }

   public boolean areIndentsSpecified() {
      return this.specifiedFlags.get(2);
   }

   public int getLeftIndent() {
      CrystalAssert.check(this.areIndentsSpecified(), "Failed Assert: areIndentsSpecified ()");
      return this.leftIndent;
   }

   public int getRightIndent() {
      CrystalAssert.check(this.areIndentsSpecified(), "Failed Assert: areIndentsSpecified()");
      return this.rightIndent;
   }

   public int getFirstLineIndent() {
      CrystalAssert.check(this.areIndentsSpecified(), "Failed Assert: areIndentsSpecified ()");
      return this.firstLineIndent;
   }

   public boolean isLineSpacingSpecified() {
      return this.specifiedFlags.get(1);
   }

   public LineSpacingType getLineSpacingType() {
      CrystalAssert.check(this.isLineSpacingSpecified(), "Failed Assert: isLineSpacingSpecified ()");
      return this.lineSpacingType;
   }

   public int getLineSpacing() {
      CrystalAssert.check(this.isLineSpacingSpecified(), "Failed Assert: isLineSpacingSpecified ()");
      return this.lineSpacing;
   }

   public boolean isReadingOrderSpecified() {
      return this.specifiedFlags.get(3);
   }

   public ReadingOrder getReadingOrder() {
      CrystalAssert.check(this.isReadingOrderSpecified(), "Failed Assert: isReadingOrderSpecified()");
      return this.readingOrder;
   }

   void setAlignment(Alignment alignment) {
      this.specifiedFlags.set(0);
      this.alignment = alignment;
   }

   /**
    * Left, right and first-line indents share one flag and are always set together.
    */
   void setIndents(int leftIndent, int rightIndent, int firstLineIndent) {
      this.specifiedFlags.set(2);
      this.leftIndent = leftIndent;
      this.rightIndent = rightIndent;
      this.firstLineIndent = firstLineIndent;
   }

   void setLineSpacing(LineSpacingType lineSpacingType, int lineSpacing) {
      this.specifiedFlags.set(1);
      this.lineSpacingType = lineSpacingType;
      this.lineSpacing = lineSpacing;
   }

   void setReadingOrder(ReadingOrder readingOrder) {
      this.specifiedFlags.set(3);
      this.readingOrder = readingOrder;
   }

   /**
    * Copies each group that other specifies, overwriting this source's values, and leaves groups
    * other does not specify untouched. Example: this has alignment and indents, other has only
    * line spacing, so afterwards all three are specified.
    */
   void mergeFrom(ParagraphFormatSource other) {
      if (other.specifiedFlags.get(0)) {
         this.alignment = other.getAlignment();
         this.specifiedFlags.set(0);
      }

      if (other.specifiedFlags.get(1)) {
         this.lineSpacingType = other.getLineSpacingType();
         this.lineSpacing = other.getLineSpacing();
         this.specifiedFlags.set(1);
      }

      if (other.specifiedFlags.get(2)) {
         this.rightIndent = other.rightIndent;
         this.leftIndent = other.leftIndent;
         this.firstLineIndent = other.firstLineIndent;
         this.specifiedFlags.set(2);
      }

      if (other.specifiedFlags.get(3)) {
         this.readingOrder = other.getReadingOrder();
         this.specifiedFlags.set(3);
      }

   }

   void clearDifferingFields(ParagraphFormatSource other) {
      // BitSet.size() is the set's capacity in bits, at least 4, not the four flags; positions
      // past 3 are never set, so clearIfDiffers does nothing for them.
      for(int flag = 0; flag < this.specifiedFlags.size(); ++flag) {
         this.clearIfDiffers(flag, other);
      }

   }

   /**
    * Compares the values of one group without looking at its flag; any other flag number fails the
    * assertion.
    */
   private boolean differsAt(int flag, ParagraphFormatSource other) {
      switch (flag) {
         case 0:
            return this.alignment != other.alignment;
         case 1:
            return this.lineSpacingType != other.lineSpacingType || this.lineSpacing != other.lineSpacing;
         case 2:
            return this.leftIndent != other.leftIndent || this.rightIndent != other.rightIndent || this.firstLineIndent != other.firstLineIndent;
         case 3:
            return this.readingOrder != other.readingOrder;
         default:
            CrystalAssert.check(false);
            return false;
      }
   }

   // Drops a specified property group unless the other source specifies it with the same values.
   private void clearIfDiffers(int flag, ParagraphFormatSource other) {
      boolean differs = false;
      if (this.specifiedFlags.get(flag)) {
         if (other.specifiedFlags.get(flag)) {
            differs = this.differsAt(flag, other);
         } else {
            differs = true;
         }
      }

      // Example: if this specifies alignment and other does not, alignment is cleared; if both
      // specify the same line spacing, it stays. Cleared groups are reset to null or zero, keeping
      // unspecified values at their defaults.
      if (differs) {
         this.specifiedFlags.set(flag, false);
         switch (flag) {
            case 0:
               this.alignment = null;
               break;
            case 1:
               this.lineSpacingType = null;
               this.lineSpacing = 0;
               break;
            case 2:
               this.firstLineIndent = 0;
               this.rightIndent = 0;
               this.leftIndent = 0;
               break;
            case 3:
               this.readingOrder = null;
         }
      }

   }
}
