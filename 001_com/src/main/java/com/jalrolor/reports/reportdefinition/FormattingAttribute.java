/*
 * Describes one format setting as an immutable value: a name, an optional value, optional formula
 * info and a flag saying that a null value still counts as set. FormatProperties applies these
 * attributes to its properties, compares them with its properties and builds them from its
 * properties. equals and hashCode cover all four fields, so attributes behave predictably in hash
 * sets.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;

import java.util.Objects;

public class FormattingAttribute {
   public final String name;
   public final CrystalValue value;
   /**
    * Lets hasValue report true for a null value, so applying such an attribute passes null on to
    * setPropertyValue.
    */
   public final boolean treatNullValueAsValid;
   public final FormulaDescription formulaInfo;

   public FormattingAttribute(String s, CrystalValue crystalvalue, FormulaDescription formuladescription, boolean flag) {
      this.name = s;
      this.value = crystalvalue;
      this.formulaInfo = formuladescription;
      this.treatNullValueAsValid = flag;
   }

   public FormattingAttribute(String s, CrystalValue crystalvalue, FormulaDescription formuladescription) {
      this.name = s;
      this.value = crystalvalue;
      this.formulaInfo = formuladescription;
      this.treatNullValueAsValid = false;
   }

   public FormattingAttribute(String s, CrystalValue crystalvalue) {
      this.name = s;
      this.value = crystalvalue;
      this.formulaInfo = null;
      this.treatNullValueAsValid = false;
   }

   public FormattingAttribute(String s, CrystalValue crystalvalue, boolean flag) {
      this.name = s;
      this.value = crystalvalue;
      this.formulaInfo = null;
      this.treatNullValueAsValid = flag;
   }

   /**
    * A formula-only attribute: hasValue is false, so applying it touches just the formula.
    */
   public FormattingAttribute(String s, FormulaDescription formuladescription) {
      this.name = s;
      this.value = null;
      this.formulaInfo = formuladescription;
      this.treatNullValueAsValid = false;
   }

   public String toString() {
      StringBuilder stringbuilder = new StringBuilder("FormattingAttribute:");
      stringbuilder.append("<attributeName=" + this.name + ">");
      stringbuilder.append("<value=" + this.value + ">");
      stringbuilder.append("<treatNullValueAsValid=" + this.treatNullValueAsValid + ">");
      stringbuilder.append("<formatFormulaInfo=" + this.formulaInfo + ">");
      return stringbuilder.toString();
   }

   public String getName() {
      return this.name;
   }

   public CrystalValue getValue() {
      return this.value;
   }

   public FormulaDescription getFormulaInfo() {
      return this.formulaInfo;
   }

   /**
    * Example: a null value with the flag false gives false; the same null value with the flag true
    * gives true.
    */
   public boolean hasValue() {
      return this.treatNullValueAsValid || this.value != null;
   }

   public boolean hasFormulaInfo() {
      return this.formulaInfo != null;
   }

   public boolean isNullValueValid() {
      return false;
   }

   /**
    * Name, flag, value and formula are all compared; a null value or formula matches only another
    * null, so equal attributes hash alike.
    */
   public boolean equals(Object object) {
      // Comparing classes rather than using instanceof keeps a subclass instance from equalling a
      // base instance.
      if (object == null || !this.getClass().equals(object.getClass())) {
         return false;
      } else if (this == object) {
         return true;
      } else {
         FormattingAttribute formattingattribute = (FormattingAttribute)object;
         if (!this.name.equals(formattingattribute.name)) {
            return false;
         } else if (this.treatNullValueAsValid != formattingattribute.treatNullValueAsValid) {
            return false;
         } else if (!Objects.equals(this.value, formattingattribute.value)) {
            return false;
         } else if (!Objects.equals(this.formulaInfo, formattingattribute.formulaInfo)) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Mixes the same four fields that equals compares, using the usual 17/37 scheme.
    */
   public int hashCode() {
      int hash = 17;
      hash = 37 * hash + (this.name == null ? 0 : this.name.hashCode());
      hash = 37 * hash + (this.treatNullValueAsValid ? 1 : 0);
      hash = 37 * hash + (this.value == null ? 0 : this.value.hashCode());
      hash = 37 * hash + (this.formulaInfo == null ? 0 : this.formulaInfo.hashCode());
      return hash;
   }
}
