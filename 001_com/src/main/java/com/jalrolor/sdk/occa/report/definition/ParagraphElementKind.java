/*
 * Defines a fixed set of four element kinds, each a single shared instance with an int code. A
 * kind converts from its int code or its name and back to its name, and the names round-trip
 * through XML.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ParagraphElementKind
{
   private int code = 0;
   public static final int _invalid = 0;
   public static final int _field = 1;
   public static final int _text = 2;
   public static final int _tab = 3;
   public static final ParagraphElementKind invalid;
   public static final ParagraphElementKind field;
   public static final ParagraphElementKind text;
   public static final ParagraphElementKind tab;

   /**
    * The constructor is private, so only the four static instances exist and kinds can be compared
    * by identity as well as by value().
    */
   private ParagraphElementKind(int i)
   {
      this.code = i;
   }

   /**
    * Codes outside 0 to 3, for example 4 or -1, throw IndexOutOfBoundsException.
    */
   public static final ParagraphElementKind from_int(int i)
   {
      switch (i) {
         case 0:
            return invalid;
         case 1:
            return field;
         case 2:
            return text;
         case 3:
            return tab;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Accepts exactly the names that toString returns, so a saved Kind reads back to the same
    * instance. Any other name throws IndexOutOfBoundsException, and a null name throws
    * NullPointerException from equals.
    */
   public static final ParagraphElementKind from_string(String name)
   {
      if (name.equals("Invalid")) {
         return invalid;
      } else if (name.equals("Field")) {
         return field;
      } else if (name.equals("Text")) {
         return text;
      } else if (name.equals("Tab")) {
         return tab;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public String toString()
   {
      switch (this.code) {
         case 0:
            return "Invalid";
         case 1:
            return "Field";
         case 2:
            return "Text";
         case 3:
            return "Tab";
         default:
            return null;
      }
   }

   public int value()
   {
      return this.code;
   }

   static {
      invalid = new ParagraphElementKind(0);
      field = new ParagraphElementKind(1);
      text = new ParagraphElementKind(2);
      tab = new ParagraphElementKind(3);
   }
}
