/*
 * Fixed set of two condition-formula types for string field formats, each carrying an int code (0
 * and 1) and a name used in XML. from_int and from_string turn a code or a name back into the
 * shared instance, and toString gives the name, so from_string(x.toString()) returns x itself.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class StringFieldFormatConditionFormulaType extends ConditionFormulaType
{
   /**
    * Private, so textFormat and readingOrder are the only instances and can be compared with ==.
    */
   private StringFieldFormatConditionFormulaType(int code)
   {
      m_code = code;
   }

   public static final int _textFormat  = 0;
   public static final int _readingOrder = 1;

   public static final StringFieldFormatConditionFormulaType textFormat =
         new StringFieldFormatConditionFormulaType( _textFormat );
   public static final StringFieldFormatConditionFormulaType readingOrder =
         new StringFieldFormatConditionFormulaType( _readingOrder );

   /**
    * Codes other than 0 and 1 throw IndexOutOfBoundsException; for example, from_int(1) returns
    * readingOrder.
    */
   public static final StringFieldFormatConditionFormulaType from_int( int n )
   {
      switch ( n )
      {
         case _textFormat:
            return textFormat;
         case _readingOrder:
            return readingOrder;

         default:
            throw new IndexOutOfBoundsException();
      }
   }
   public final int value()
   {
      return m_code;
   }
   /**
    * Names must match exactly, case included; anything else, such as "textformat", throws
    * IllegalArgumentException, and a null name throws NullPointerException.
    */
   public final static StringFieldFormatConditionFormulaType from_string(String name)
   {
      if (name.equals("TextFormat"))
         return textFormat;
      if (name.equals("ReadingOrder"))
         return readingOrder;
      throw new IllegalArgumentException();
   }
   public String toString()
   {
      switch (m_code)
      {
         case _textFormat:
            return "TextFormat";
         case _readingOrder:
            return "ReadingOrder";
      }
      return null;
   }
   private int m_code = 0;
}
