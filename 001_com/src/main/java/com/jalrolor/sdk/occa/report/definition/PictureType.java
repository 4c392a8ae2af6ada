/*
 * Lists the supported picture formats as eight shared constants with int values 0 through 7, each
 * tied to one display name. from_int and from_string map an int or a name back to the matching
 * constant, and toString maps a constant to its name, so passing toString output to from_string
 * returns the same constant. Anything outside those eight values or names raises
 * IndexOutOfBoundsException.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class PictureType
{
   static final public int _unknown = 0;
   static final public int _bitmap = 1;
   static final public int _dib = 2;
   static final public int _emf = 3;
   static final public int _wmf = 4;
   static final public int _jpg = 5;
   static final public int _gif = 6;
   static final public int _png = 7;

   static final public PictureType unknown = new PictureType( _unknown );
   static final public PictureType bitmap = new PictureType( _bitmap );
   static final public PictureType dib = new PictureType( _dib );
   static final public PictureType emf = new PictureType( _emf );
   static final public PictureType wmf = new PictureType( _wmf );
   static final public PictureType jpg = new PictureType( _jpg );
   static final public PictureType gif = new PictureType( _gif );
   static final public PictureType png = new PictureType( _png );

   static final private String unknownName = "Unknown";
   static final private String bitmapName = "Bitmap";
   static final private String dibName = "DIB";
   static final private String emfName = "EMF";
   static final private String wmfName = "WMF";
   static final private String gifName = "GIF";
   static final private String jpgName = "JPG";
   static final private String pngName = "PNG";

   private int value = _unknown;


   /**
    * Creates a new instance with value 0 that prints as Unknown but is a different object from the
    * unknown constant.
    */
   public PictureType()
   {
   }


   private PictureType( int _value )
   {
      value = _value;
   }


   /**
    * Value 5 returns jpg and 6 returns gif, following the int constants rather than the order in
    * which the name strings are declared.
    */
   static public final PictureType from_int( int _value )
   {
      switch (_value) {
         case 0:
            return unknown;
         case 1:
            return bitmap;
         case 2:
            return dib;
         case 3:
            return emf;
         case 4:
            return wmf;
         case 5:
            return jpg;
         case 6:
            return gif;
         case 7:
            return png;
         default:
            throw new IndexOutOfBoundsException();
      }
   }


   static public final PictureType from_string( String _value )
   {
      // Matching is exact and case-sensitive; for example "Jpg" fails while "JPG" returns jpg. A
      // null argument throws NullPointerException.
      if (_value.equals( unknownName ))
      {
         return unknown;
      }
      else if (_value.equals( bitmapName ))
      {
         return bitmap;
      }
      else if (_value.equals( dibName ))
      {
         return dib;
      }
      else if (_value.equals( emfName ))
      {
         return emf;
      }
      else if (_value.equals( wmfName ))
      {
         return wmf;
      }
      else if (_value.equals( gifName ))
      {
         return gif;
      }
      else if (_value.equals( jpgName ))
      {
         return jpg;
      }
      else if (_value.equals( pngName ))
      {
         return png;
      }
      else
      {
         throw new IndexOutOfBoundsException();
      }
   }


   public String toString()
   {
      switch (value) {
         case _unknown:
            return unknownName;
         case _bitmap:
            return bitmapName;
         case _dib:
            return dibName;
         case _emf:
            return emfName;
         case _wmf:
            return wmfName;
         case _jpg:
            return jpgName;
         case _gif:
            return gifName;
         case _png:
            return pngName;
         // No constructor here sets a value outside 0 to 7, so every instance made by this class
         // gets a name above.
         default:
            return null;
      }
   }


   public int value()
   {
      return value;
   }
}
