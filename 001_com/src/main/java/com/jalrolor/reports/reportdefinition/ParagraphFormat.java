/*
 * Holds a paragraph's formatting as four optional groups: alignment, line spacing with its value,
 * the three indents, and reading order. Each group is marked present by one bit of mask at indices
 * 0 to 3, matching the *_INDEX constants. The package-private setters set a group's bit and store
 * its values; the has* methods test the bit, and the getters assert it before returning. merge
 * overlays another format's present groups onto this one, while retainCommon keeps only the groups
 * that both formats have with equal values. equals compares only the groups whose bits are set,
 * after requiring identical masks.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.ReadingOrderType;

import java.util.BitSet;

public class ParagraphFormat
{
   /**
    * Bit i marks group i as specified. A clear bit always pairs with default field values (null or
    * 0): fresh objects start that way, and clearIfDiffers resets the values whenever it clears a
    * bit.
    */
   private BitSet mask = new BitSet(4);
   private AlignmentType alignment;
   private LineSpacingType lineSpacing;
   private int lineSpacingValue = 0;
   private int leftIndent = 0;
   private int firstLineIndent = 0;
   private int rightIndent = 0;
   private ReadingOrderType readingOrder;
   private static final int ALIGNMENT_INDEX = 0;
   private static final int LINE_SPACING_INDEX = 1;
   private static final int INDENTS_INDEX = 2;
   private static final int READING_ORDER_INDEX = 3;
   private static final int FIELD_COUNT = 4;


   public ParagraphFormat()
   {
   }


   /**
    * Marks all four groups as specified, even when an enum argument is null. firstLineIndent comes
    * before leftIndent here, in the same order setIndents takes them.
    */
   public ParagraphFormat(AlignmentType alignment, LineSpacingType lineSpacing, int lineSpacingValue, int firstLineIndent, int leftIndent, int rightIndent, ReadingOrderType readingOrder)
   {
      this.setAlignment(alignment);
      this.setLineSpacing(lineSpacing, lineSpacingValue);
      this.setIndents(firstLineIndent, leftIndent, rightIndent);
      this.setReadingOrder(readingOrder);
   }


   @Override
   public boolean equals(Object other)
   {
      if(other == this)
      {
         return true;
      }
      else if(other == null || this.getClass() != other.getClass())
      {
         return false;
      }
      else
      {
         ParagraphFormat format = (ParagraphFormat)other;
         // The masks must match exactly, then each present group is compared field by field, with
         // enums compared by identity. For example, a format with only alignment set never equals
         // an empty format, because the masks already differ.
         return this.mask.equals(format.mask) && (!this.mask.get(0) || this.alignment == format.alignment) && (!this.mask.get(1) || this.lineSpacing == format.lineSpacing && this.lineSpacingValue == format.lineSpacingValue) && (!this.mask.get(2) || this.leftIndent == format.leftIndent && this.firstLineIndent == format.firstLineIndent && this.rightIndent == format.rightIndent) && (!this.mask.get(3) || this.readingOrder == format.readingOrder);
      }
   }


   @Override
   public int hashCode()
   {
      // Hashes every field regardless of the mask. This stays consistent with equals because
      // unspecified groups always hold null or 0, so equal formats hash the same.
      int hash = 59;
      hash = 97 * hash + this.mask.hashCode();
      hash = 97 * hash + (this.alignment == null?0:this.alignment.hashCode());
      hash = 97 * hash + (this.lineSpacing == null?0:this.lineSpacing.hashCode());
      hash = 97 * hash + this.lineSpacingValue;
      hash = 97 * hash + this.leftIndent;
      hash = 97 * hash + this.firstLineIndent;
      hash = 97 * hash + this.rightIndent;
      hash = 97 * hash + (this.readingOrder == null?0:this.readingOrder.hashCode());
      return hash;
   }


   public boolean hasAlignment()
   {
      return this.mask.get(0);
   }


   public AlignmentType getAlignment()
   {
      // Reading an unspecified group is a precondition failure reported through CrystalAssert.
      CrystalAssert.assertWithMessage(this.hasAlignment(), "Failed Assert: isAlignmentSpecified()");
      return this.alignment;
   }


   public boolean hasIndents()
   {
      return this.mask.get(2);
   }


   /**
    * All three indents share bit 2, so they are specified or absent together.
    */
   public int getFirstLineIndent()
   {
      CrystalAssert.assertWithMessage(this.hasIndents(), "Failed Assert: areIndentsSpecified ()");
      return this.firstLineIndent;
   }


   public int getLeftIndent()
   {
      CrystalAssert.assertWithMessage(this.hasIndents(), "Failed Assert: areIndentsSpecified()");
      return this.leftIndent;
   }


   public int getRightIndent()
   {
      CrystalAssert.assertWithMessage(this.hasIndents(), "Failed Assert: areIndentsSpecified ()");
      return this.rightIndent;
   }


   public boolean hasLineSpacing()
   {
      return this.mask.get(1);
   }


   public LineSpacingType getLineSpacing()
   {
      CrystalAssert.assertWithMessage(this.hasLineSpacing(), "Failed Assert: isLineSpacingSpecified ()");
      return this.lineSpacing;
   }


   /**
    * The value shares bit 1 with the spacing type.
    */
   public int getLineSpacingValue()
   {
      CrystalAssert.assertWithMessage(this.hasLineSpacing(), "Failed Assert: isLineSpacingSpecified ()");
      return this.lineSpacingValue;
   }


   public boolean hasReadingOrder()
   {
      return this.mask.get(3);
   }


   public ReadingOrderType getReadingOrder()
   {
      CrystalAssert.assertWithMessage(this.hasReadingOrder(), "Failed Assert: isReadingOrderSpecified()");
      return this.readingOrder;
   }


   /**
    * Each setter sets its bit before storing values. A null enum stored here still counts as
    * specified.
    */
   void setAlignment(AlignmentType alignment)
   {
      this.mask.set(0);
      this.alignment = alignment;
   }


   void setIndents(int firstLineIndent, int leftIndent, int rightIndent)
   {
      this.mask.set(2);
      this.firstLineIndent = firstLineIndent;
      this.leftIndent = leftIndent;
      this.rightIndent = rightIndent;
   }


   void setLineSpacing(LineSpacingType lineSpacing, int lineSpacingValue)
   {
      this.mask.set(1);
      this.lineSpacing = lineSpacing;
      this.lineSpacingValue = lineSpacingValue;
   }


   void setReadingOrder(ReadingOrderType readingOrder)
   {
      this.mask.set(3);
      this.readingOrder = readingOrder;
   }


   /**
    * Each group present in the argument replaces this format's group and marks it present; groups
    * absent from the argument are left unchanged. For example, if this has alignment and indents
    * and the argument has indents and reading order, the result has its own alignment plus the
    * argument's indents and reading order.
    */
   void merge(ParagraphFormat format)
   {
      if(format.mask.get(0))
      {
         // The getter's assertion holds here because the bit was tested just above.
         this.alignment = format.getAlignment();
         this.mask.set(0);
      }

      if(format.mask.get(1))
      {
         this.lineSpacing = format.getLineSpacing();
         this.lineSpacingValue = format.getLineSpacingValue();
         this.mask.set(1);
      }

      if(format.mask.get(2))
      {
         this.leftIndent = format.leftIndent;
         this.firstLineIndent = format.firstLineIndent;
         this.rightIndent = format.rightIndent;
         this.mask.set(2);
      }

      if(format.mask.get(3))
      {
         this.readingOrder = format.getReadingOrder();
         this.mask.set(3);
      }

   }


   /**
    * A group survives only if both formats have it with equal values; otherwise it is cleared. For
    * example, if both have line spacing of the same type but with values 12 and 14, line spacing
    * is cleared. A group this format lacks stays absent whatever the argument holds.
    */
   void retainCommon(ParagraphFormat format)
   {
      // BitSet.size() is the allocated capacity, usually more than four. Bits above 3 are never
      // set, so clearIfDiffers does nothing for those indices and never calls differsIn for them.
      for(int index = 0; index < this.mask.size(); ++index)
      {
         this.clearIfDiffers(index, format);
      }

   }


   private boolean differsIn(int index, ParagraphFormat format)
   {
      switch(index)
      {
      case 0:
         // Enums are compared by identity, as in equals.
         return this.alignment != format.alignment;
      case 1:
         return this.lineSpacing != format.lineSpacing || this.lineSpacingValue != format.lineSpacingValue;
      case 2:
         return this.firstLineIndent != format.firstLineIndent || this.leftIndent != format.leftIndent || this.rightIndent != format.rightIndent;
      case 3:
         return this.readingOrder != format.readingOrder;
      default:
         // Only indices 0 to 3 name groups.
         CrystalAssert.assertTrue(false);
         return false;
      }
   }


   private void clearIfDiffers(int index, ParagraphFormat format)
   {
      // A group is cleared when this format has it and the argument either lacks it or differs in
      // it.
      boolean clear = false;
      if(this.mask.get(index))
      {
         if(format.mask.get(index))
         {
            clear = this.differsIn(index, format);
         }
         else
         {
            clear = true;
         }
      }

      if(clear)
      {
         // Resetting the values to null or 0 keeps mask and fields in step, which hashCode relies
         // on.
         this.mask.set(index, false);
         switch(index)
         {
         case 0:
            this.alignment = null;
            break;
         case 1:
            this.lineSpacing = null;
            this.lineSpacingValue = 0;
            break;
         case 2:
            this.rightIndent = 0;
            this.leftIndent = 0;
            this.firstLineIndent = 0;
            break;
         case 3:
            this.readingOrder = null;
         }
      }

   }


   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder("ParagraphFormat:<mask=");
      // Every field is printed, including those of unspecified groups, which show their defaults.
      builder.append(CommandLogHelper.bitSetToString(this.mask));
      builder.append("><alignment=");
      builder.append(this.alignment);
      builder.append("><lineSpacing=");
      builder.append(this.lineSpacing);
      builder.append("><lineSpacingValue=");
      builder.append(this.lineSpacingValue);
      builder.append("><leftIndent=");
      builder.append(this.leftIndent);
      builder.append("><firstLineIndent=");
      builder.append(this.firstLineIndent);
      builder.append("><rightIndent=");
      builder.append(this.rightIndent);
      builder.append("><readingOrder=");
      builder.append(this.readingOrder);
      builder.append(">");
      return builder.toString();
   }
}
