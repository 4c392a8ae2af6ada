package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Defaults for a built-in function, on the environment-aware FormulaFunctionBase: it may be
 * evaluated at compile time and does not accept null
 * arguments. Subclasses override these where that does not hold.
 */
public abstract class BaseFormulaFunction extends FormulaFunctionBase {
   public BaseFormulaFunction(String identifier, String name, FormulaFunctionArgumentDefinition[] definitions) {
      // The shorter constructors default flag and secondaryFlag to false and kind to null.
      this(identifier, name, definitions, false, null);
   }

   public BaseFormulaFunction(String identifier, String name, FormulaFunctionArgumentDefinition[] definitions, boolean flag) {
      this(identifier, name, definitions, flag, null);
   }

   public BaseFormulaFunction(String identifier, String name, FormulaFunctionArgumentDefinition[] definitions, boolean flag, FormulaInfo.Syntax kind) {
      this(identifier, name, definitions, flag, kind, false);
   }

   public BaseFormulaFunction(String identifier, String name, FormulaFunctionArgumentDefinition[] definitions, boolean flag, FormulaInfo.Syntax kind, boolean secondaryFlag) {
      super(identifier, name, definitions, flag, kind, secondaryFlag);
   }

   public boolean allowCompileTimeEvaluation() {
      return true;
   }

   public boolean allowNullArguments() {
      return false;
   }

   public boolean isFieldValue() {
      return false;
   }

   public boolean isVariableValue() {
      return false;
   }

   public abstract FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException;
}
