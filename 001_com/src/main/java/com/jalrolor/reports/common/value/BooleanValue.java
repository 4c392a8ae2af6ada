/*
 * Represents a boolean formula value with two shared plain instances, TRUE and FALSE, which the
 * factories and loaders return. Only fromBoolean with a non-empty ancestor list creates a new
 * hierarchical instance. Values are stored as a single boolean, coerce to the number or currency
 * one and zero constants, and parse or print the words True and False.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.DataInput;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BooleanValue extends FormulaValue implements Comparable {
   public static final BooleanValue FALSE = new BooleanValue(false);
   public static final BooleanValue TRUE = new BooleanValue(true);
   private final boolean value;
   private static final String trueText = "True";
   private static final String falseText = "False";

   private BooleanValue(boolean value) {
      this.value = value;
   }

   public static BooleanValue fromBoolean(boolean value) {
      return value ? TRUE : FALSE;
   }

   /**
    * A null or empty ancestor list yields the plain shared instance.
    */
   public static BooleanValue fromBoolean(boolean value, List<FormulaValue> ancestors) {
      return ancestors != null && !ancestors.isEmpty() ? new BooleanValue.HierarchicalBooleanValue(value, ancestors) : fromBoolean(value);
   }

   public boolean getBoolean() {
      return this.value;
   }

   @Override
   public void store(ValueType type, ExtendedDataOutput output) throws IOException {
      assert type == this.getValueType();

      output.writeBoolean(this.value);
   }

   @Override
   public void storeToArchive(ValueType type, IOutputArchive archive) throws ArchiveException {
      assert type == this.getValueType();

      archive.writeBoolean(this.value);
   }

   /**
    * Loaders return the shared instances, so loaded values never carry ancestors.
    */
   public static BooleanValue Load(DataInput input) throws IOException {
      return fromBoolean(input.readBoolean());
   }

   public static BooleanValue LoadFromArchive(IInputArchive archive) throws ArchiveException {
      return fromBoolean(archive.readBoolean());
   }

   public static int GetMaxEncodedSize() {
      return 1;
   }

   /**
    * The archive size is given as 2, one more than the 1-byte stream size.
    */
   @Override
   public int getEncodedSizeForArchive(ValueType type) {
      assert type == this.getValueType();

      return 2;
   }

   @Override
   public int getEncodedSize(ValueType type) {
      assert type == this.getValueType();

      return GetMaxEncodedSize();
   }

   @Override
   public ValueType getValueType() {
      return ValueType.booleanType;
   }

   @Override
   public FormulaValue coerceToNumber() {
      return this.value ? NumberValue.one : NumberValue.zero;
   }

   @Override
   public FormulaValue coerceToCurrency() {
      return this.value ? CurrencyValue.one : CurrencyValue.zero;
   }

   @Override
   public FormulaValue coerceToBoolean() {
      return this;
   }

   @Override
   public int hashCode() {
      // Uses the same constants as java.lang.Boolean.hashCode.
      return this.value ? 1231 : 1237;
   }

   /**
    * Requires exactly the same class, so a hierarchical value never equals a plain one with the
    * same boolean, while two hierarchical values compare by their booleans alone.
    */
   @Override
   public boolean equals(Object other) {
      if (other != null && other.getClass() == this.getClass()) {
         return (this.compareTo(other)) == 0;
      } else {
         return false;
      }
   }

   @Override
   public int compareTo(Object other, Comparator comparator) {
      return this.compareTo(other);
   }

   /**
    * Throws ClassCastException when other is not a BooleanValue.
    */
   @Override
   public int compareTo(Object other) {
      return compareBooleans(this.value, ((BooleanValue)other).value);
   }

   @Override
   public String toString() {
      return this.value ? "b(true)" : "b(false)";
   }

   public String toValueString(Locale locale) {
      return this.getBoolean() ? "True" : "False";
   }

   /**
    * Ignores the locale and matches True or False case-insensitively; any other text, such as yes,
    * returns null rather than throwing.
    */
   public static CrystalValue fromFormattedString(Locale locale, String text) {
      if (text == null) {
         return null;
      } else if (text.equalsIgnoreCase("True")) {
         return TRUE;
      } else {
         return text.equalsIgnoreCase("False") ? FALSE : null;
      }
   }

   @Override
   public String toValueString() {
      return this.getBoolean() ? "True" : "False";
   }

   /**
    * Null gives the default, and any non-boolean value raises IllegalArgumentException.
    */
   public static boolean getAsBoolean(CrystalValue value, boolean defaultValue) {
      if (value == null) {
         return defaultValue;
      } else if (value instanceof BooleanValue) {
         return ((BooleanValue)value).getBoolean();
      } else {
         throw new IllegalArgumentException();
      }
   }

   private static final class HierarchicalBooleanValue extends BooleanValue implements FormulaValue.IHierarchical {
      private final List<FormulaValue> elements;

      private HierarchicalBooleanValue(boolean value, List<FormulaValue> ancestors) {
         super(value);
         this.elements = validateAncestors(ancestors);
      }

      @Override
      public final List<FormulaValue> getAncestors() {
         return this.elements;
      }

      /**
       * Drops the ancestors and returns the plain shared instance with the same boolean.
       */
      @Override
      public BooleanValue getParent() {
         return fromBoolean(this.getBoolean());
      }
   }
}
