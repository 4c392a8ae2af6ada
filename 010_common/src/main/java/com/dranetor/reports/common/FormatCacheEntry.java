/*
 * Groups the FontSpec variants that share one font name, family class and pitch. findOrCreate
 * scans the entries linearly for a spec whose matches accepts the size, style flags and internal
 * key. When none matches, it builds a new FontSpec that refers back to this entry and appends it,
 * so a later identical request returns that same instance.
 */
package com.dranetor.reports.common;

import java.util.ArrayList;

final class FormatCacheEntry
{

   private String name;
   private FontSpec.FontFamilyClass firstKind;
   private FontSpec.FontPitch secondKind;
   /**
    * Holds FontSpec objects in creation order, so findExisting returns the earliest spec that
    * matches.
    */
   private ArrayList entries = new ArrayList();


   FormatCacheEntry( String name, FontSpec.FontFamilyClass firstKind, FontSpec.FontPitch secondKind )
   {
      this.name = name;
      this.firstKind = firstKind;
      this.secondKind = secondKind;
   }

   String getName()
   {
      return this.name;
   }

   FontSpec.FontFamilyClass getFirstKind()
   {
      return this.firstKind;
   }

   FontSpec.FontPitch getSecondKind()
   {
      return this.secondKind;
   }

   boolean matchesName( String name )
   {
      // Case is ignored, so "Arial" matches "ARIAL", and a null argument gives false.
      return (this.name.equalsIgnoreCase( name ) );
   }

   FontSpec findOrCreate( int size, boolean bold, boolean italic, boolean underline,
      int internalKey )
   {
      FontSpec spec = findExisting( size, bold, italic, underline, internalKey );
      if( spec == null )
         spec = createEntry( size, bold, italic, underline, internalKey );
      return spec;
   }

   private FontSpec findExisting( int size, boolean bold, boolean italic,
      boolean underline, int internalKey )
   {
      for( int i = 0; i < this.entries.size(); i++ )
      {
         FontSpec entry = (FontSpec) this.entries.get( i );
         if( entry.matches( size, bold, italic, underline, internalKey ) )
         {
            return entry;
         }
      }
      return null;
   }

   private FontSpec createEntry( int size, boolean bold, boolean italic, boolean underline,
      int internalKey )
   {
      FontSpec spec = new FontSpec( this, size, bold, italic, underline, internalKey );
      if( spec != null )
      {
         this.entries.add( spec );
      }
      return spec;
   }

}
