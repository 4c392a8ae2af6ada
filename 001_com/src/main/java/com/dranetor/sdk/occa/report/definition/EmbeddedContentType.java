/*
 * Type-safe enumeration of report embedded-content kinds with two fixed instances, none and HTML.
 * It maps between those instances, their int codes and their names.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * Defines the possible values for the type of report embedded content
 */
final class EmbeddedContentType
{

   /**
    * No content
    */
   public static final int _none = 0;

   /**
    * HTML Content
    */
   public static final int _HTML = 1;

   /**
    * No content
    */
   public static final EmbeddedContentType none
      = new EmbeddedContentType( _none );

   /**
    * HTML Content
    */
   public static final EmbeddedContentType HTML
      = new EmbeddedContentType( _HTML );

   /** Private Constructor */
   private EmbeddedContentType( int enumListValue )
   {
      this.value = enumListValue;
   }

   private final int value;

   /**
    * Maps 0 to none and 1 to HTML. Any other code throws IndexOutOfBoundsException.
    */
   public final static EmbeddedContentType from_int( int enumListValue )
   {
      switch( enumListValue )
      {
         case 0 : return none;
         case 1 : return HTML;
         default : throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Matching is exact and case-sensitive against None and HTML. Any other text throws
    * IndexOutOfBoundsException, and a null argument throws NullPointerException.
    */
   public final static EmbeddedContentType from_string( String enumListValue )
   {
      if( enumListValue.equals( noneName ) )
      {
         return none;
      }
      else if( enumListValue.equals( HTMLName ) )
      {
         return HTML;
      }
      else
      {
         throw new IndexOutOfBoundsException();
      }
   }

   public String toString()
   {
      // Only the two constants exist, since the constructor is private, so the null default is
      // never reached by them.
      switch( value )
      {
         case _none : return noneName;
         case _HTML : return HTMLName;
         default : return null;
      }
   }

   public int value()
   {
      return value;
   }

   private static final String noneName="None";

   private static final String HTMLName="HTML";

}
