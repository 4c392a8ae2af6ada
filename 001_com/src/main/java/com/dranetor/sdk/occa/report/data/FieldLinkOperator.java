/*
 * Typesafe enumeration of the operators that can join two linked fields. Each constant is a shared
 * instance that holds a distinct power-of-two code. from_int and from_string find the shared
 * instance by code or by name, toString gives the name back and value gives the code. FieldLink
 * uses equalLink as its default and reads operators from XML through from_string.
 */
package com.dranetor.sdk.occa.report.data;

public final class FieldLinkOperator {

   /**
    * Each code is a distinct single bit from 1 to 2048; for example lessThanLink is 16. No two
    * operators share a bit.
    */
   public static final int _equalLink = 4;
   public static final int _notEqualLink = 8;
   public static final int _lessThanLink = 16;
   public static final int _lessOrEqualLink = 32;
   public static final int _greaterThanLink = 64;
   public static final int _greaterOrEqualLink = 128;
   public static final int _andLink = 1;
   public static final int _orLink = 2;
   public static final int _plusLink = 256;
   public static final int _minusLink = 512;
   public static final int _multiplyLink = 1024;
   public static final int _divideLink = 2048;

   public static final FieldLinkOperator equalLink = new FieldLinkOperator(_equalLink);
   public static final FieldLinkOperator greaterThanLink = new FieldLinkOperator(_greaterThanLink);
   public static final FieldLinkOperator lessThanLink = new FieldLinkOperator(_lessThanLink);
   public static final FieldLinkOperator greaterOrEqualLink = new FieldLinkOperator(_greaterOrEqualLink);
   public static final FieldLinkOperator lessOrEqualLink = new FieldLinkOperator(_lessOrEqualLink);
   public static final FieldLinkOperator notEqualLink = new FieldLinkOperator(_notEqualLink);
   public static final FieldLinkOperator andLink = new FieldLinkOperator(_andLink);
   public static final FieldLinkOperator orLink = new FieldLinkOperator(_orLink);
   public static final FieldLinkOperator plusLink = new FieldLinkOperator(_plusLink);
   public static final FieldLinkOperator minusLink = new FieldLinkOperator(_minusLink);
   public static final FieldLinkOperator multiplyLink = new FieldLinkOperator(_multiplyLink);
   public static final FieldLinkOperator divideLink = new FieldLinkOperator(_divideLink);

   /**
    * The initial 4 is always overwritten by the constructor.
    */
   private int value = 4;

   /**
    * Private, so the twelve constants are the only instances; FieldLink.hasContent relies on this
    * when it compares operators with !=.
    */
   private FieldLinkOperator(int i)
   {
     value = i;
   }

   /**
    * Accepts only the twelve exact codes. A combined value such as 12, which is 4 and 8 together,
    * matches no case and throws IndexOutOfBoundsException.
    */
   public static final FieldLinkOperator from_int(int i)
   {
      switch (i) {
     case _equalLink:
         return equalLink;
     case _notEqualLink:
         return notEqualLink;
     case _lessThanLink:
         return lessThanLink;
     case _lessOrEqualLink:
         return lessOrEqualLink;
     case _greaterThanLink:
         return greaterThanLink;
     case _greaterOrEqualLink:
         return greaterOrEqualLink;
     case _andLink:
         return andLink;
     case _orLink:
         return orLink;
     case _plusLink:
         return plusLink;
     case _minusLink:
         return minusLink;
     case _multiplyLink:
         return multiplyLink;
     case _divideLink:
          return divideLink;
      }
      throw new IndexOutOfBoundsException();
   }

   /**
    * Case-sensitive, using the names toString returns, so a round trip yields the same instance;
    * for example "GreaterOrEqual" gives greaterOrEqualLink. A null str throws
    * NullPointerException, and an unknown name throws IndexOutOfBoundsException.
    */
   public static final FieldLinkOperator from_string(String str) {
      if (str.equals("Equal"))
          return equalLink;
      if (str.equals("GreaterThan"))
          return greaterThanLink;
      if (str.equals("LessThan"))
          return lessThanLink;
      if (str.equals("GreaterOrEqual"))
          return greaterOrEqualLink;
      if (str.equals("LessOrEqual"))
          return lessOrEqualLink;
      if (str.equals("NotEqual"))
          return notEqualLink;
      if (str.equals("And"))
          return andLink;
      if (str.equals("Or"))
          return orLink;
      if (str.equals("Plus"))
          return plusLink;
      if (str.equals("Minus"))
          return minusLink;
      if (str.equals("Multiply"))
          return multiplyLink;
       if (str.equals("Divide"))
          return divideLink;

      throw new IndexOutOfBoundsException();
   }

   /**
    * Falls back to an empty string, where FieldKind falls back to null; no constant reaches the
    * fallback.
    */
   public String toString() {
      switch (value) {
     case _equalLink:
         return "Equal";
     case _notEqualLink:
         return "NotEqual";
     case _lessThanLink:
         return "LessThan";
     case _lessOrEqualLink:
         return "LessOrEqual";
     case _greaterThanLink:
         return "GreaterThan";
     case _greaterOrEqualLink:
         return "GreaterOrEqual";
     case _andLink:
         return "And";
     case _orLink:
         return "Or";
     case _plusLink:
         return "Plus";
     case _minusLink:
         return "Minus";
     case _multiplyLink:
         return "Multiply";
     case _divideLink:
         return "Divide";
      }
      return "";
   }

   public int value()
   {
     return value;
   }
}
