package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Direction of a query parameter. The codes are the ones saved with a parameter and named in
 * EnumValueToNameMaps: 0 unknown, 1 input, 2 output, 3 input/output, 4 return value, 5 return
 * column.
 */
public final class ParameterDirection
{
   public static final int unknownCode      = 0;
   public static final int inputCode        = 1;
   public static final int outputCode       = 2;
   public static final int inputOutputCode  = 3;
   public static final int returnValueCode  = 4;
   public static final int returnColumnCode = 5;

   public static final ParameterDirection unknown      = new ParameterDirection(unknownCode);
   public static final ParameterDirection input        = new ParameterDirection(inputCode);
   public static final ParameterDirection output       = new ParameterDirection(outputCode);
   public static final ParameterDirection inputOutput  = new ParameterDirection(inputOutputCode);
   public static final ParameterDirection returnValue  = new ParameterDirection(returnValueCode);
   public static final ParameterDirection returnColumn = new ParameterDirection(returnColumnCode);

   /**
    * The direction a new parameter starts with until its driver says otherwise.
    */
   public static final ParameterDirection defaultDirection = input;

   private final int code;

   private ParameterDirection(int code)
   {
      this.code = code;
   }

   /**
    * Returns the constant for a saved code. An unlisted code trips the assertion; if execution
    * continues, a new instance with that code is returned, distinct from the constants.
    */
   public static ParameterDirection fromCode(int code)
   {
      switch (code)
      {
         case unknownCode:
            return unknown;
         case inputCode:
            return input;
         case outputCode:
            return output;
         case inputOutputCode:
            return inputOutput;
         case returnValueCode:
            return returnValue;
         case returnColumnCode:
            return returnColumn;
         default:
            CrystalAssert.assertTrue(false);
            return new ParameterDirection(code);
      }
   }

   public int getCode()
   {
      return this.code;
   }
}
