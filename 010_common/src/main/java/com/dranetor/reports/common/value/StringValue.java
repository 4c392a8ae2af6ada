/*
 * Abstract string value whose text comes only from getString; length, character, substring,
 * equality and hashing all delegate to it. fromString returns null for a null string and otherwise
 * wraps it in the private immutable SimpleStringValue.
 */
package com.dranetor.reports.common.value;

import java.util.Comparator;

public abstract class StringValue extends FormulaValue
{
   abstract public String getString();

   public int getLength()
   {
      return this.getString().length();
   }

   public char getCharAt(int index)
   {
      return this.getString().charAt(index);
   }

   public String getSubstring(int begin, int end)
   {
      return this.getString().substring(begin, end);
   }

   /**
    * Shared empty-text instance; it equals any SimpleStringValue holding an empty string, since
    * equality compares text.
    */
   public static final StringValue empty = new SimpleStringValue("");

   public final ValueType getValueType()
   {
      return ValueType.string;
   }

   public FormulaValue coerceToString()
   {
      return this;
   }

   /**
    * Exact class comparison means two subclasses holding the same text are never equal.
    */
   public boolean equals(Object other)
   {
      return other != null && other.getClass() == this.getClass() &&
            this.getString().equals(((StringValue)other).getString());
   }

   /**
    * Ordering belongs entirely to the supplied comparator, so case or locale rules come from the
    * caller.
    */
   public int compareTo(Object other, Comparator comparator)
   {
      return comparator.compare(this.getString(), ((StringValue)other).getString());
   }

   public int hashCode()
   {
      return this.getString().hashCode();
   }

   public String toString()
   {
      return "s(" + this.getString() + ")";
   }

   public static StringValue fromString(String string)
   {
      if (string == null)
      {
         return null;
      }
      return new SimpleStringValue(string);
   }


   private static final class SimpleStringValue extends StringValue
   {
      private SimpleStringValue(String string)
      {
         if (string == null)
         {
            throw new NullPointerException("The string cannot be null.");
         }
         this.string = string;
      }

      public String getString()
      {
         return this.string;
      }

      private final String string;
   }
}
