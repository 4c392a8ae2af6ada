/*
 * Enumerates seven mapping kinds as shared instances, each with an int code from 0 to 6; fromCode
 * turns a code into its instance and getCode gives it back, so fromCode(k.getCode()) returns k
 * itself for each of the seven.
 */
package com.jalrolor.sdk.occa.report.application;

/**
 * Mapping kinds.
*/
final class MappingKind
{

   public final static int CODE_NONE    = 0;
   public final static int CODE_RECORD  = 1;
   public final static int CODE_GROUP   = 2;
   public final static int CODE_SECTION = 3;
   public final static int CODE_DETAIL  = 4;
   public final static int CODE_SUMMARY = 5;
   public final static int CODE_CHART   = 6;

   public final static MappingKind NONE    = new MappingKind(CODE_NONE);
   public final static MappingKind RECORD  = new MappingKind(CODE_RECORD);
   public final static MappingKind GROUP   = new MappingKind(CODE_GROUP);
   public final static MappingKind SECTION = new MappingKind(CODE_SECTION);
   public final static MappingKind DETAIL  = new MappingKind(CODE_DETAIL);
   public final static MappingKind SUMMARY = new MappingKind(CODE_SUMMARY);
   public final static MappingKind CHART   = new MappingKind(CODE_CHART);

   /**
    * Private constructor.
    * 
    * @param code
    *          Code.
    */
   private MappingKind(int code)
   {
      this.code = code;
   }

   /**
    * Gets the mapping kind for a code.
    * 
    * @param code
    *          Mapping kind code.
    * @return Mapping kind.
    */
   public final static MappingKind fromCode(int code)
   {

      // For example, fromCode(4) returns DETAIL, while fromCode(7) or fromCode(-1) reaches the
      // default branch.
      MappingKind objectKind;

      // All unlisted codes throw IndexOutOfBoundsException.
      switch (code)
      {

         
         case MappingKind.CODE_NONE :
            objectKind = NONE;
            break;

         case MappingKind.CODE_RECORD :
            objectKind = RECORD;
            break;

         case MappingKind.CODE_GROUP :
            objectKind = GROUP;
            break;

         case MappingKind.CODE_SECTION :
            objectKind = SECTION;
            break;

         case MappingKind.CODE_CHART :
            objectKind = CHART;
            break;

         case MappingKind.CODE_DETAIL:
            objectKind  = DETAIL;
            break;

         case MappingKind.CODE_SUMMARY :
            objectKind = SUMMARY;
            break;
         default :
            throw new IndexOutOfBoundsException();
      }

      return objectKind;
   }

   /**
    * Gets mapping kind code.
    * 
    * @return Code.
    */
   public final int getCode()
   {
      return code;
   }

   /**
    * The CODE_NONE initializer runs before the constructor body, which then overwrites it with the
    * given code.
    */
   private int code = MappingKind.CODE_NONE;
}
