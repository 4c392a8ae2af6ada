/*
 * Maps integer style codes 0 to 9 onto ten shared ReportStyle instances, so known styles can be
 * compared by reference and their number read back with getCode. fromCode still accepts codes
 * outside that range, after an assertion, and gives each such call a new instance.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ReportStyle
{
   public static final int STYLE_CODE_0 = 0;
   public static final int STYLE_CODE_1 = 1;
   public static final int STYLE_CODE_2 = 2;
   public static final int STYLE_CODE_3 = 3;
   public static final int STYLE_CODE_4 = 4;
   public static final int STYLE_CODE_5 = 5;
   public static final int STYLE_CODE_6 = 6;
   public static final int STYLE_CODE_7 = 7;
   public static final int STYLE_CODE_8 = 8;
   public static final int STYLE_CODE_9 = 9;
   

   public static final ReportStyle STYLE_0 = new ReportStyle(STYLE_CODE_0);
   public static final ReportStyle STYLE_1 = new ReportStyle(STYLE_CODE_1);
   public static final ReportStyle STYLE_2 = new ReportStyle(STYLE_CODE_2);
   public static final ReportStyle STYLE_3 = new ReportStyle(STYLE_CODE_3);
   public static final ReportStyle STYLE_4 = new ReportStyle(STYLE_CODE_4);
   public static final ReportStyle STYLE_5 = new ReportStyle(STYLE_CODE_5);
   public static final ReportStyle STYLE_6 = new ReportStyle(STYLE_CODE_6);
   public static final ReportStyle STYLE_7 = new ReportStyle(STYLE_CODE_7);
   public static final ReportStyle STYLE_8 = new ReportStyle(STYLE_CODE_8);
   public static final ReportStyle STYLE_9 = new ReportStyle(STYLE_CODE_9);
   
   
   /** Will always map a code into a style */
   public static final ReportStyle fromCode( int code )
   {
      switch(code)
      {
         case STYLE_CODE_0:
            return STYLE_0;
            
         case STYLE_CODE_1:
            return STYLE_1;
            
         case STYLE_CODE_2:
            return STYLE_2;

         case STYLE_CODE_3:
            return STYLE_3;
            
         case STYLE_CODE_4:
            return STYLE_4;
            
         case STYLE_CODE_5:
            return STYLE_5;
            
         case STYLE_CODE_6:
            return STYLE_6;

         case STYLE_CODE_7:
            return STYLE_7;
            
         case STYLE_CODE_8:
            return STYLE_8;

         case STYLE_CODE_9:
            return STYLE_9;
            
         default:
            CrystalAssert.assertTrue(false);
            break;
      }
      
      // unknown code: create a style for it
      return new ReportStyle(code);
   }


   /** Returns the style code. */
   public int getCode()
   {
      return code;
   }

   //
   // private stuff
   //
   private ReportStyle(int newcode)
   {
      code = newcode;
   }
   
   /**
    * The initializer runs before the constructor body, which always overwrites it with the code
    * passed in.
    */
   private int 
      code = STYLE_CODE_0;
}
