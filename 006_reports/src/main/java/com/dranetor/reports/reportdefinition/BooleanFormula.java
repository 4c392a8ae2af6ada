/*
 * Holds a formula field whose value is a BooleanValue and exposes it as a plain boolean. Every
 * constructor leads to the four-argument one, which wraps the initial flag with
 * BooleanValue.fromBoolean. The shorter forms default to false and null attributes.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

public class BooleanFormula extends FormulaField {
   BooleanFormula(String var1) {
      this(var1, false, null, null);
   }

   BooleanFormula(String var1, boolean var2) {
      this(var1, var2, null, null);
   }

   BooleanFormula(String var1, boolean var2, FormulaAttribute var3, FormulaAttribute var4) {
      super(var1, BooleanValue.fromBoolean(var2), var3, var4);
   }

   public FormulaValueType getValueType() {
      return FormulaValueType.bool;
   }

   public boolean getBoolean() {
      BooleanValue var1 = (BooleanValue)this.getValue();
      // A field that holds no value reads as false instead of failing.
      return var1 == null ? false : var1.getBoolean();
   }

   void setValue(boolean var1) {
      this.setValue(BooleanValue.fromBoolean(var1));
   }

   public BooleanFormula evaluate(ChangeContext var1) throws ChangeException {
      return (BooleanFormula)this.withEvaluatedFormulas(var1);
   }

   /**
    * The empty copy keeps only the name, so its value starts as false.
    */
   FormulaField createEmpty() {
      return new BooleanFormula(this.getName());
   }
}
