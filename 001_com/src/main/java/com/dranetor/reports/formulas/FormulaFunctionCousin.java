/*
 * Lets a function with trailing optional arguments be called with fewer arguments by publishing
 * trimmed copies of it. createOverloads returns the function itself, followed by one cousin per
 * optional argument, each listing one argument less. A cousin answers name, syntax and capability
 * questions from the wrapped function. Before validating or evaluating, it pads the caller's
 * values with the defaults of the missing optional arguments and passes the full list on.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

public class FormulaFunctionCousin implements AdvancedFormulaFunction, FormulaFunctionContainer, FormulaLanguageFunctionObject {
   /**
    * The full-length function to which every call is forwarded.
    */
   protected final FormulaFunction wrapped;
   private final FormulaFunctionArgumentDefinition[] trimmedArguments;
   private final FormulaValueTypeReference[] trimmedArgumentTypes;

   /**
    * Keeps the first length argument definitions and types of fun; length must not exceed its
    * argument count.
    */
   private FormulaFunctionCousin(FormulaFunction fun, int length) {
      this.wrapped = fun;
      this.trimmedArguments = new FormulaFunctionArgumentDefinition[length];
      System.arraycopy(fun.getArguments(), 0, this.trimmedArguments, 0, length);
      this.trimmedArgumentTypes = new FormulaValueTypeReference[length];
      System.arraycopy(FormulaFunctionDefinitionBase.getArgumentTypes(fun), 0, this.trimmedArgumentTypes, 0, length);
   }

   /**
    * Picks the subclass for external functions, so the copy still implements ExternalFunction and
    * keeps its library name.
    */
   private static FormulaFunction trimmedCopy(FormulaFunction fun, int length) {
      return fun instanceof ExternalFunction ? new FormulaFunctionCousin.ExternalFunctionCousin((ExternalFunction)fun, length) : new FormulaFunctionCousin(fun, length);
   }

   /**
    * Example: four arguments with the last two optional give three entries: the original with four
    * arguments, a cousin with three and a cousin with two. Index 0 is the original object, not a
    * copy.
    */
   public static FormulaFunction[] createOverloads(FormulaFunction fun) {
      FormulaFunctionArgumentDefinition[] args = fun.getArguments();
      int optAt = countOptionalArguments(args);
      FormulaFunction[] overloads = new FormulaFunction[optAt + 1];
      overloads[0] = fun;

      for(int i = 1; i <= optAt; ++i) {
         overloads[i] = trimmedCopy(fun, args.length - i);
      }

      return overloads;
   }

   /**
    * Counts only the unbroken run of optional arguments at the end. For required, optional,
    * required, optional the count is 1, because the loop stops at the third argument; an empty
    * array gives 0.
    */
   static int countOptionalArguments(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
      int count = 0;

      for(int i = argumentDefinitions.length - 1; i >= 0 && argumentDefinitions[i] instanceof FormulaFunctionOptionalArgumentDefinition; --i) {
         ++count;
      }

      return count;
   }

   public FormulaFunctionArgumentDefinition[] getArguments() {
      return this.trimmedArguments;
   }

   public FormulaValueTypeReference[] getArgumentTypes() {
      return this.trimmedArgumentTypes;
   }

   public String getName() {
      return FormulaFunctionDefinitionBase.getName(this.wrapped);
   }

   public String getIdentifier() {
      return this.wrapped.getIdentifier();
   }

   public FormulaInfo.Syntax getSyntax() {
      return FormulaFunctionDefinitionBase.getSyntax(this.wrapped);
   }

   public boolean isOverridable() {
      return FormulaFunctionDefinitionBase.isOverridable(this.wrapped);
   }

   public boolean allowCompileTimeEvaluation(FormulaValueReference[] args, FormulaEnvironment env) {
      return FormulaFunctionBase.allowCompileTimeEvaluation(this.wrapped, args, env);
   }

   public boolean allowInCustomFunctions(FormulaValueReference[] args, FormulaEnvironment env) {
      return FormulaFunctionBase.allowInCustomFunctions(this.wrapped, args, env);
   }

   public boolean allowNullArguments() {
      return FormulaFunctionBase.allowNullArguments(this.wrapped);
   }

   public boolean isFieldValue() {
      return FormulaFunctionBase.isFieldValue(this.wrapped);
   }

   public boolean isVariableValue() {
      return FormulaFunctionBase.isVariableValue(this.wrapped);
   }

   /**
    * This method and validateArgumentValues fill defaults without an environment; only evaluate
    * passes one.
    */
   public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException {
      args = this.withDefaults(args, (FormulaEnvironment)null);
      return FormulaFunctionDefinitionBase.validate(this.wrapped, args, env);
   }

   public final FormulaValueType getReturnType() {
      return this.wrapped.getReturnType();
   }

   public final void validateArgumentValues(FormulaValueReference[] values) throws FormulaFunctionCallException {
      values = this.withDefaults(values, (FormulaEnvironment)null);
      this.wrapped.validateArgumentValues(values);
   }

   public FormulaValue evaluate(FormulaValueReference[] values, FormulaEnvironment env) throws FormulaFunctionCallException {
      values = this.withDefaults(values, env);
      return FormulaFunctionBase.evaluate(this.wrapped, values, env);
   }

   /**
    * As in FormulaFunctionBase, the argument-only form always throws; evaluation goes through the
    * method that takes the environment.
    */
   public final FormulaValue evaluate(FormulaValueReference[] args) throws FormulaFunctionCallException {
      return FormulaFunctionBase.evaluateUnsupported();
   }

   /**
    * Syntaxes and argument objects come from the wrapped function unchanged, not from the trimmed
    * list.
    */
   public FormulaInfo.Syntax[] getSyntaxes() {
      return FormulaFunctionDefinitionBase.getSyntaxes(this.wrapped);
   }

   public FormulaInfo.Syntax[] getVisibleSyntaxes() {
      return FormulaFunctionDefinitionBase.getVisibleSyntaxes(this.wrapped);
   }

   public FormulaLanguageFunctionArgumentObject[] getArgumentObjects() {
      return FormulaFunctionDefinitionBase.getArgumentObjects(this.wrapped);
   }

   public FormulaFunction getFunction() {
      return this.wrapped;
   }

   // Fills the trailing optional arguments with their default values.
   private FormulaValueReference[] withDefaults(FormulaValueReference[] values, FormulaEnvironment env) {
      // Example: for a cousin of length 2 over a four-argument function, two values are copied to
      // indexes 0 and 1, and indexes 2 and 3 get each optional argument's default for env. values
      // must not be longer than the wrapped argument list, and every position filled here must
      // hold an optional definition, which the trailing count in createOverloads ensures.
      FormulaFunctionArgumentDefinition[] args = this.wrapped.getArguments();
      FormulaValueReference[] filled = new FormulaValueReference[args.length];
      System.arraycopy(values, 0, filled, 0, values.length);

      for(int i = values.length; i < args.length; ++i) {
         FormulaFunctionOptionalArgumentDefinition optional = (FormulaFunctionOptionalArgumentDefinition)args[i];
         filled[i] = optional.getDefaultValue(env);
      }

      return filled;
   }

   /**
    * Formats this cousin rather than the wrapped function.
    */
   public String toString() {
      return FormulaFunctionDefinitionBase.toString(this);
   }

   private static class ExternalFunctionCousin extends FormulaFunctionCousin implements ExternalFunction {
      private ExternalFunctionCousin(ExternalFunction fun, int length) {
         super(fun, length);
      }

      public String getLibraryName() {
         return ((ExternalFunction)this.wrapped).getLibraryName();
      }
   }
}
