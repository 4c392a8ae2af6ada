/*
 * Splits a field name such as "Orders, Level 2 (long)" into a base name, a level and a short or
 * long name mode, and rebuilds the text form from those parts. applyFieldName runs parse and then
 * format on a database field's name, and looks the result up through the codec under the field's
 * owner.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

class LevelledFieldName
{
   final String name;
   final int level;
   final FieldNameMode nameMode;


   LevelledFieldName( String name, int level, FieldNameMode mode)
   {
      this.name = name;
      this.level = level;
      this.nameMode = mode;
   }


   
   /**
    * Trace for "Orders, Level 2 (long)": the comma is at 6, so the name is "Orders". " (long)" is
    * found at 15, so the mode is long and the text is cut to "Orders, Level 2", which gives level
    * 2. With no comma the name stays "".
    */
   static LevelledFieldName parse( String fieldName)
   {
      final String s = fieldName;
      String name = "";
      FieldNameMode mode = FieldNameMode.SHORT_NAME_MODE;
      
      int textStart = s.indexOf(",") ;
      if (textStart > -1)
      {
         name = s.substring(0, textStart);
         
         // The search starts at the comma, so " (long)" is only looked for after the name.
         int i = s.indexOf( " (long)", textStart);
         if (i >= 0)
         {
            mode = FieldNameMode.LONG_NAME_MODE;
            fieldName = s.substring(0, i);
         }
      }
      
      // the level is the last character of the name
      int level = Integer.parseInt( fieldName.substring( fieldName.length() - 1));
      
      return new LevelledFieldName( name, level, mode);
   }


   /**
    * A negative level returns the bare name. Otherwise it appends ", Level n" and, for the long
    * mode only, " (long)".
    */
   static String format( LevelledFieldName name)
   {
      final String pseudo = name.name;
      
      if (name.level >= 0)
      {
         String mode = "";
         
         final String levelStr = String.valueOf( name.level);
         
         final String result = pseudo + ", Level " + levelStr;
         
         return result + (name.nameMode == FieldNameMode.LONG_NAME_MODE ? " (long)" : mode);
      }
      else
      {
         return pseudo;
      }
   }


   /**
    * The codec sees the rebuilt canonical form, not the stored name.
    */
   static DatabaseField applyFieldName( AttributeCodec dbCodec, DatabaseField field)
      throws ReportDefinitionException
   {
      CrystalAssert.check( field != null);
      
      final LevelledFieldName source = parse( field.getFieldName());
      
      final String fieldName = format( source);
      
      CrystalAssert.check( dbCodec != null);
      
      return dbCodec.findField( fieldName, field.getOwner());
   }
   
   
   static final class FieldNameMode
   {
      static final int SHORT_NAME_CODE = 0;
      static final int LONG_NAME_CODE = 1;

      static final FieldNameMode SHORT_NAME_MODE = new FieldNameMode( SHORT_NAME_CODE);
      static final FieldNameMode LONG_NAME_MODE = new FieldNameMode( LONG_NAME_CODE);
     
      private final int code;
      
      
      private FieldNameMode( int code)
      {
         this.code = code;
      }
      
      
      /**
       * An unknown code fails the assertion and then gets a new, unshared instance.
       */
      static FieldNameMode forCode( int code)
      {
         switch (code)
         {
            case 0:
               return SHORT_NAME_MODE;
            case 1:
               return LONG_NAME_MODE;
            default:
               CrystalAssert.check( false);
               return new FieldNameMode( code);
         }
      }


      /**
       * Accepts only 0 and 1.
       */
      public static boolean isValidCode( int code)
      {
         return code >= SHORT_NAME_CODE && code <= LONG_NAME_CODE;
      }

      public int getCode()
      {
         return this.code;
      }

      public String toString()
      {
         switch (this.code)
         {
            case 0:
               return "shortFieldName";
            case 1:
               return "longFieldName";
            default:
               return "?";
         }
      }
   }
}
