/*
 * Represents one named format setting: a value, plus an optional format formula definition whose
 * result can replace that value at format time. create maps a FormatPropertyType code to the
 * matching subclass, and copy duplicates a property with a copy of its formula bound to the new
 * property. evaluate fetches the formula's result through IFetchFieldValues, and through withValue
 * it returns a fresh property only when that result differs. FormatProperties uses that identity
 * change to detect which properties moved.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaContext;

import java.util.Set;

public abstract class FormatProperty {
   private final String name;
   private CrystalValue value;
   private FormatFormulaFieldDefinition formulaFieldDefinition;

   /**
    * Codes 0 to 4 give Boolean, Int, Double, Colour and String properties. UNKNOWN, any other code
    * and null give null.
    */
   static FormatProperty create(FormatPropertyType formatpropertytype, String s) {
      if (formatpropertytype == null) {
         return null;
      } else {
         switch (formatpropertytype.getCode()) {
            case 0:
               return new BooleanProperty(s);
            case 1:
               return new IntProperty(s);
            case 2:
               return new DoubleProperty(s);
            case 3:
               return new ColourProperty(s);
            case 4:
               return new StringProperty(s);
            default:
               return null;
         }
      }
   }

   FormatProperty(String s, CrystalValue crystalvalue, FormatFormulaFieldDefinition formatformulafielddefinition) {
      this.name = s;
      this.value = crystalvalue;
      // Goes through the setter so that a definition passed in is registered at once.
      this.setFormulaFieldDefinition(formatformulafielddefinition);
   }

   /**
    * The value reference is shared. The formula definition is copied and pointed at the new
    * property before it is attached, because attaching asserts that back-link.
    */
   public static FormatProperty copy(FormatProperty formatproperty) {
      if (formatproperty == null) {
         return null;
      } else {
         FormatProperty formatproperty1 = formatproperty.createEmpty();
         formatproperty1.value = formatproperty.value;
         FormatFormulaFieldDefinition formatformulafielddefinition = null;
         if (null != formatproperty.formulaFieldDefinition) {
            formatformulafielddefinition = FormatFormulaFieldDefinition.copyOf(formatproperty.formulaFieldDefinition);
            formatformulafielddefinition.setFormatProperty(formatproperty1, formatproperty.formulaFieldDefinition.getNameIndex());
         }

         formatproperty1.setFormulaFieldDefinition(formatformulafielddefinition);
         return formatproperty1;
      }
   }

   public String getName() {
      return this.name;
   }

   public abstract FormulaValueType getValueType();

   public CrystalValue getValue() {
      return this.value;
   }

   void setValue(CrystalValue crystalvalue) {
      this.value = crystalvalue;
   }

   public FormatFormulaFieldDefinition getFormulaFieldDefinition() {
      return this.formulaFieldDefinition;
   }

   void setFormulaFieldDefinition(FormatFormulaFieldDefinition formatformulafielddefinition) {
      // Setting a non-null definition registers it; setting null only clears the field.
      this.formulaFieldDefinition = formatformulafielddefinition;
      this.attachFormulaFieldDefinition(this.formulaFieldDefinition);
   }

   void attachFormulaFieldDefinition(FormatFormulaFieldDefinition formatformulafielddefinition) {
      this.attachFormulaFieldDefinition(formatformulafielddefinition, true);
   }

   final void attachFormulaFieldDefinition(FormatFormulaFieldDefinition formatformulafielddefinition, boolean flag) {
      assert null == formatformulafielddefinition || this == formatformulafielddefinition.getFormatProperty();

      // With the flag false the back-link is only checked and nothing is registered.
      if (flag && null != formatformulafielddefinition) {
         formatformulafielddefinition.register();
      }

   }

   public void collectDependencies(Set set, DependencyFieldSetOptions dependencyfieldsetoptions) {
      FieldDefinition.buildDependencyFieldSet(this.formulaFieldDefinition, set, dependencyfieldsetoptions);
   }

   public boolean hasFormula() {
      return !FormulaFieldDefinition.isNullOrInvalid(this.formulaFieldDefinition);
   }

   public FormulaValue evaluateFormula(FormatFormulaFieldDefinition formatformulafielddefinition, FormulaContext formulacontext) throws FormulaClientException {
      // The base version ignores both arguments and returns the stored value as a FormulaValue.
      return this.getFormulaValue();
   }

   public FormatProperty evaluate(IFetchFieldValues ifetchfieldvalues) throws FieldFetchException {
      if (!this.hasFormula()) {
         return this;
      } else {
         FormulaValue formulavalue = null;
         if (!FormulaFieldDefinition.isNullOrInvalid(this.formulaFieldDefinition)) {
            formulavalue = (FormulaValue)ifetchfieldvalues.fetchFieldValue(this.formulaFieldDefinition);
         }

         return this.withValue(formulavalue);
      }
   }

   // returns a new property only when the value differs from the current one
   protected FormatProperty withValue(FormulaValue formulavalue) {
      // A null fetched value keeps this property, together with its stored value.
      if (formulavalue != null && !formulavalue.equals(this.getFormulaValue())) {
         FormatProperty formatproperty = this.createEmpty();
         formatproperty.setFormulaValue(formulavalue);
         return formatproperty;
      } else {
         return this;
      }
   }

   abstract FormatProperty createEmpty();

   FormulaValue getFormulaValue() {
      // Throws ClassCastException if the stored value is not a FormulaValue.
      return (FormulaValue)this.getValue();
   }

   void setFormulaValue(FormulaValue formulavalue) {
      this.setValue(formulavalue);
   }

   public String toString() {
      return "FormatProperty [" + this.name + "=" + this.value + ", " + this.formulaFieldDefinition + ", ]";
   }
}
