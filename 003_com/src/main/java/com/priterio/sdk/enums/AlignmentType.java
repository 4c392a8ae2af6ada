/*
 * Lists six text alignments with int codes 0 through 5, converting both ways through intValue and
 * fromInt, and maps the paragraph alignment of a Swing attribute set onto these constants.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public enum AlignmentType implements EnumValueProvider
{
   /**
    * 0
    */
   defaultAligned(0),
   /**
    * 1
    */
   left(1),
   /**
    * 2
    */
   centred(2),
   /**
    * 3
    */
   right(3),
   /**
    * 4
    */
   justified(4),
   /**
    * 5
    */
   decimal(5);

   private final int value;
   AlignmentType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static AlignmentType fromInt(int nValue)
   {
      return EnumHelper.getValue(AlignmentType.class, nValue);
   }

   public static AlignmentType fromStyleConstants(AttributeSet attrSet)
   {
      // Stays defaultAligned when the Swing alignment matches none of the four cases below, so
      // decimal is never produced by this method.
      AlignmentType type = AlignmentType.defaultAligned;

      // StyleConstants.getAlignment reads the alignment attribute of the set; for example
      // ALIGN_CENTER yields centred, whose code is 2.
      switch (StyleConstants.getAlignment(attrSet))
      {
         case StyleConstants.ALIGN_LEFT:
            type = AlignmentType.left;
            break;
         case StyleConstants.ALIGN_CENTER:
            type = AlignmentType.centred;
            break;
         case StyleConstants.ALIGN_RIGHT:
            type = AlignmentType.right;
            break;
         case StyleConstants.ALIGN_JUSTIFIED:
            type = AlignmentType.justified;
            break;
      }
      return type;
   }
}
