/*
 * Wraps a fixed number as a formula function that declares no arguments, always type-checks as a
 * number and returns the same stored value on every evaluation.
 */
package com.dranetor.reports.formulas.builtins;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;

public class ConstantNumberFunction extends BaseFormulaFunction
{
   /**
    * The constructor's double is converted once, so evaluate hands back this same instance on
    * every call instead of building a new value.
    */
   private NumberValue value;

   public ConstantNumberFunction(String name, String description, double value)
   {
      this(name, description, value, false, null);
   }

   public ConstantNumberFunction(String name, String description, double value, boolean isConstant)
   {
      this(name, description, value, isConstant, null);
   }

   public ConstantNumberFunction(String name, String description, double value, boolean isConstant, FormulaInfo.Syntax formulaKind)
   {
      super(name,
         description,
         FormulaFunctionArguments.noArguments,
         isConstant,
         formulaKind,
            isConstant && (formulaKind != null));
      this.value = NumberValue.fromDouble(value);
   }

   public FormulaValueType validate(FormulaValueReference arguments[],
                                    FormulaEnvironment formulaEnvFrame)
                                       throws FormulaFunctionCallException
   {
      // The arguments are never inspected, because the declared argument list is empty and the
      // result type cannot depend on them.
      return FormulaValueType.number;
   }

   public FormulaValue evaluate(FormulaValueReference arguments[],
                                FormulaEnvironment formulaEnvFrame)
                                   throws FormulaFunctionCallException
   {
      return value;
   }
}
