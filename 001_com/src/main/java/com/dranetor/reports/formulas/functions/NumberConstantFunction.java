/*
 * Zero-argument function that always yields one fixed number. The number is converted from a
 * double once at construction and validates as the number type. The shorter constructors default
 * the flag to false and the syntax to null.
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;

public class NumberConstantFunction extends FormulaFunctionBase {
   private NumberValue numberValue;

   public NumberConstantFunction(String identifier, String name, double value) {
      this(identifier, name, value, false, null);
   }

   public NumberConstantFunction(String identifier, String name, double value, boolean flag) {
      this(identifier, name, value, flag, null);
   }

   public NumberConstantFunction(String identifier, String name, double value, boolean flag, FormulaInfo.Syntax syntax) {
      // The last argument is true only when the flag is set and a syntax is given. For example,
      // flag true with a null syntax passes false.
      super(identifier, name, CommonArguments.noArguments, flag, syntax, flag && syntax != null);
      this.numberValue = NumberValue.fromDouble(value);
   }

   @Override
   public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
   }

   @Override
   public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      // The same NumberValue instance is returned on every call, whatever the references are.
      return this.numberValue;
   }

   /**
    * Reads the number back from the stored NumberValue, not from the original double.
    */
   public double getDoubleValue() {
      return this.numberValue.getDouble();
   }
}
