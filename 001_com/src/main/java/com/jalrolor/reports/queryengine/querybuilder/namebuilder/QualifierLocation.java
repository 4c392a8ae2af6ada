package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 *  This enumeration represents where the qualifier goes (if there is one.)
 */

public final class QualifierLocation
{
   // Codes
   public static final int UNKNOWN_CODE      = 0;
   public static final int NO_QUALIFIER_CODE = 1;
   public static final int AT_START_CODE     = 2;
   public static final int AT_END_CODE       = 3;
   
   // Values
   public static final QualifierLocation UNKNOWN      = new QualifierLocation ( UNKNOWN_CODE      );
   public static final QualifierLocation NO_QUALIFIER = new QualifierLocation ( NO_QUALIFIER_CODE );
   /**
    * SybaseNameBuilder writes qualifiers before the table name for both AT_START and AT_END.
    */
   public static final QualifierLocation AT_START     = new QualifierLocation ( AT_START_CODE     );
   public static final QualifierLocation AT_END       = new QualifierLocation ( AT_END_CODE       );
   
   /**
    * Not final, but only the constructor assigns it after the UNKNOWN_CODE default.
    */
   private int code = UNKNOWN_CODE;
   
   //
   // PRIVATE CONSTRUCTOR
   //
   
   private QualifierLocation (int code)
   {
      super();
      this.code = code;
   }
   
   //
   // PUBLIC METHODS
   //
   
   /**
    *   Look up an enum instance by its code.
    *
    *   @param code  which enum value to return
    *   
    *   @return      the enum value with the given code
    */
   
   public static final QualifierLocation fromCode (int code)
   {
      switch ( code )
      {
         case UNKNOWN_CODE:
            return UNKNOWN;
         
         case NO_QUALIFIER_CODE:
            return NO_QUALIFIER;
         
         case AT_START_CODE:
            return AT_START;
         
         case AT_END_CODE:
            return AT_END;
         
         // An unlisted code trips the assertion; if execution continues, a new instance with that
         // code is returned, distinct from the four constants.
         default:
            CrystalAssert.assertTrue ( false );
            return new QualifierLocation ( code );
      }
   }
   
   
   /**
    *   Return the code for this enum value.
    *   
    *   @return   code for this enum value
    */
   
   public int getCode()
   {
      return this.code;
   }

   
   //
   // DEBUGGING METHODS
   //
   
   @Override
   public String toString()
   {
      switch ( this.code )
      {
         case UNKNOWN_CODE:
            return "unknown";
         
         case NO_QUALIFIER_CODE:
            return "noQualifier";
         
         case AT_START_CODE:
            return "qualifierAtStart";
         
         case AT_END_CODE:
            return "qualifierAtEnd";
         
         // Unlike fromCode, an unlisted code gives an empty string without asserting.
         default:
            return "";
      }
   }
}
