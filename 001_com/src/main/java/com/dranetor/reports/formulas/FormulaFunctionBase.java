/*
 * Default behaviour for formula functions that take the environment, plus static helpers that ask
 * any FormulaFunction the same questions. Each helper uses the function's own answer when it
 * implements AdvancedFormulaFunction, and a fixed default otherwise. Functions that isImpure
 * reports are refused compile-time evaluation and use in custom functions before any override is
 * asked.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

public abstract class FormulaFunctionBase extends FormulaFunctionDefinitionBase implements AdvancedFormulaFunction {
   public FormulaFunctionBase(String identifier, String name, FormulaFunctionArgumentDefinition[] arguments) {
      this(identifier, name, arguments, false);
   }

   public FormulaFunctionBase(String identifier, String name, FormulaFunctionArgumentDefinition[] arguments, boolean overridable) {
      this(identifier, name, arguments, overridable, (FormulaInfo.Syntax)null);
   }

   public FormulaFunctionBase(String identifier, String name, FormulaFunctionArgumentDefinition[] arguments, boolean overridable, FormulaInfo.Syntax functionSyntax) {
      this(identifier, name, arguments, overridable, functionSyntax, false);
   }

   public FormulaFunctionBase(String identifier, String name, FormulaFunctionArgumentDefinition[] arguments, boolean overridable, FormulaInfo.Syntax functionSyntax, boolean forceHidden) {
      super(identifier, name, arguments, overridable, functionSyntax, forceHidden);
   }

   public boolean allowCompileTimeEvaluation(FormulaValueReference[] args, FormulaEnvironment env) {
      return true;
   }

   /**
    * Follows allowCompileTimeEvaluation, so a subclass that overrides only that method changes
    * both answers.
    */
   public boolean allowInCustomFunctions(FormulaValueReference[] args, FormulaEnvironment env) {
      return this.allowCompileTimeEvaluation(args, env);
   }

   /**
    * Subclasses reject null arguments unless they override this, whereas the static helper lets a
    * plain FormulaFunction accept them.
    */
   public boolean allowNullArguments() {
      return false;
   }

   public boolean isFieldValue() {
      return false;
   }

   public boolean isVariableValue() {
      return false;
   }

   public static boolean allowNullArguments(FormulaFunction function) {
      return function instanceof AdvancedFormulaFunction ? ((AdvancedFormulaFunction)function).allowNullArguments() : true;
   }

   public static boolean allowCompileTimeEvaluation(FormulaFunction function, FormulaValueReference[] args, FormulaEnvironment env) {
      if (isImpure(function)) {
         return false;
      } else {
         return function instanceof AdvancedFormulaFunction ? ((AdvancedFormulaFunction)function).allowCompileTimeEvaluation(args, env) : true;
      }
   }

   public static boolean allowInCustomFunctions(FormulaFunction function, FormulaValueReference[] args, FormulaEnvironment env) {
      if (isImpure(function)) {
         return false;
      } else {
         return function instanceof AdvancedFormulaFunction ? ((AdvancedFormulaFunction)function).allowInCustomFunctions(args, env) : true;
      }
   }

   /**
    * Plain functions are never reported as field or variable values.
    */
   public static boolean isFieldValue(FormulaFunction function) {
      return function instanceof AdvancedFormulaFunction ? ((AdvancedFormulaFunction)function).isFieldValue() : false;
   }

   public static boolean isVariableValue(FormulaFunction function) {
      return function instanceof AdvancedFormulaFunction ? ((AdvancedFormulaFunction)function).isVariableValue() : false;
   }

   /**
    * Final, so subclasses cannot use the argument-only form; callers go through the static
    * evaluate, which hands AdvancedFormulaFunction instances the environment.
    */
   public final FormulaValue evaluate(FormulaValueReference[] args) throws FormulaFunctionCallException {
      return evaluateUnsupported();
   }

   public static FormulaValue evaluate(FormulaFunction function, FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException {
      return function instanceof AdvancedFormulaFunction ? ((AdvancedFormulaFunction)function).evaluate(args, env) : function.evaluate(args);
   }

   /**
    * Declared to return a value so callers can write return evaluateUnsupported(), but it always
    * throws IllegalStateException.
    */
   static FormulaValue evaluateUnsupported() {
      throw new IllegalStateException("Programming Error - The Simplifier shoud never call this method.");
   }
}
