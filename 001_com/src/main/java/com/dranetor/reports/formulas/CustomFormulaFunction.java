/*
 * Adapts a compiled custom function definition so it can be called like any other formula
 * function. The constructor reads the definition node, name, return type and argument metadata
 * from the definition's FormulaInfo once, and the getters return those fields. Real evaluation
 * goes through the two-argument evaluate, which runs the definition node's body with the argument
 * variables and the call's references. Compile-time evaluation and sameness checks both work from
 * the definition node rather than from the name.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Locale;

final class CustomFormulaFunction implements AdvancedFormulaFunction, FormulaLanguageFunctionObject {
   final FormulaInfo formulaInfo;
   final CustomFunctionDefinitionNode definitionNode;
   private final String name;
   private final String identifier;
   private final FormulaValueType returnType;
   private final FormulaFunctionArgumentDefinition[] argumentDefinitions;
   private final FormulaValueTypeReference[] argumentTypes;
   private final FormulaVariable[] argumentVariables;

   /**
    * All of these end in the IllegalArgumentException, because instanceof is false for null: a
    * null definition, a null FormulaInfo, or an expression that isn't a
    * CustomFunctionDefinitionNode.
    */
   CustomFormulaFunction(CustomFunctionDefinition definition) {
      super();
      this.formulaInfo = definition == null ? null : definition.getFormulaInfo();
      ExpressionNode node = this.formulaInfo == null ? null : this.formulaInfo.getExpression();
      if (!(node instanceof CustomFunctionDefinitionNode)) {
         throw new IllegalArgumentException("A successfully compiled CustomFunctionDefinition must be supplied");
      } else {
         this.definitionNode = (CustomFunctionDefinitionNode)node;
         this.name = definition.getFormulaForm();
         // Lower-casing with the parser locale means names that differ only in case, such as
         // MyTotal and MYTOTAL, both give the identifier mytotal.
         this.identifier = this.name.toLowerCase(FormulaParser.LOCALE);
         this.returnType = this.formulaInfo.getFormulaValueType();
         this.argumentDefinitions = this.definitionNode.argumentDefinitions();
         // Argument types are derived once here, and getArgumentTypes returns this same array.
         this.argumentTypes = FormulaFunctionDefinitionBase.toArgumentTypes(this.argumentDefinitions);
         this.argumentVariables = this.definitionNode.argumentVariables();
      }
   }

   @Override
   public String getIdentifier() {
      return this.identifier;
   }

   @Override
   public FormulaFunctionArgumentDefinition[] getArguments() {
      return this.argumentDefinitions;
   }

   @Override
   public FormulaValueType getReturnType() {
      return this.returnType;
   }

   /**
    * Accepts any argument values, so no checks happen before evaluation.
    */
   @Override
   public void validateArgumentValues(FormulaValueReference[] references) throws FormulaFunctionCallException {
   }

   @Override
   public FormulaValue evaluate(FormulaValueReference[] references) throws FormulaFunctionCallException {
      // This overload has no environment, so it reports the call as unsupported. Callers need the
      // two-argument evaluate.
      return FormulaFunctionBase.evaluateUnsupported();
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public boolean allowCompileTimeEvaluation(FormulaValueReference[] references, FormulaEnvironment environment) {
      FormulaInfo definitionInfo = this.definitionNode.definition.getFormulaInfo();
      // Code that didn't compile is never allowed at compile time. With an empty function list the
      // loop is skipped and the result is true.
      if (!definitionInfo.hasValidCode()) {
         return false;
      } else {
         FormulaFunctionDefinition[] functions = definitionInfo.getFunctions().toArray(new FormulaFunctionDefinition[0]);
         int i = 0;

         // Every function called by the custom function must allow compile-time evaluation.
         while(i < functions.length) {
            FormulaFunctionDefinition function = functions[i];
            check: {
               // Entries that aren't FormulaFunction instances are skipped, and break check only
               // moves on to the next index. The first FormulaFunction that refuses ends the
               // method with false.
               if(functions[i] instanceof FormulaFunction) {
                  if (FormulaFunctionBase.allowCompileTimeEvaluation((FormulaFunction)function, references, environment)) {
                     break check;
                  }
                  return false;
               }
            }

            ++i;
         }

         return true;
      }
   }

   @Override
   public boolean allowInCustomFunctions(FormulaValueReference[] references, FormulaEnvironment environment) {
      return true;
   }

   @Override
   public boolean allowNullArguments() {
      return false;
   }

   @Override
   public boolean isFieldValue() {
      return false;
   }

   @Override
   public boolean isVariableValue() {
      return false;
   }

   @Override
   public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      return this.getReturnType();
   }

   @Override
   public FormulaValueTypeReference[] getArgumentTypes() {
      return this.argumentTypes;
   }

   @Override
   public FormulaInfo.Syntax getSyntax() {
      return null;
   }

   @Override
   public boolean isOverridable() {
      return false;
   }

   @Override
   public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      // This is checked on every call, so a definition without valid code fails with
      // IllegalStateException naming the identifier instead of running.
      if (!this.formulaInfo.hasValidCode()) {
         throw new IllegalStateException("The custom function needs to be successfully compiled first: " + this.getIdentifier());
      } else {
         try {
            return this.formulaInfo.evaluateWithVariables(this.definitionNode.getBody(), environment.getFormulaContext(), this.argumentVariables, references);
         } catch (FormulaException e) {
            // Formula errors raised by the body come out as FormulaFunctionCallException, with the
            // original exception kept as the cause.
            throw new FormulaFunctionCallException("JRC00000398", "", e);
         }
      }
   }

   @Override
   public FormulaInfo.Syntax[] getVisibleSyntaxes() {
      return this.getSyntaxes();
   }

   /**
    * The identity check short-circuits. Otherwise the other definition is resolved to its custom
    * function, and anything without one is never the same. Two distinct objects whose definition
    * nodes hold matching expressions count as the same function.
    */
   public boolean isSameFunction(FormulaFunctionDefinition definition) {
      if (definition == this) {
         return true;
      } else {
         CustomFormulaFunction other = FormulaFunctionDefinitionBase.getCustomFunctionExecutable(definition);
         if (other == null) {
            return false;
         } else {
            return ExpressionNode.isSameExpression(this.definitionNode, other.definitionNode);
         }
      }
   }

   public String getLocalizedDescription(Locale locale) {
      return "";
   }

   @Override
   public FormulaInfo.Syntax[] getSyntaxes() {
      // Custom functions are offered in every syntax, and getVisibleSyntaxes returns this same
      // array.
      return FormulaInfo.Syntax.allSyntaxesArray;
   }

   @Override
   public FormulaLanguageFunctionArgumentObject[] getArgumentObjects() {
      // A new array is built on each call, with one wrapper per argument definition in declaration
      // order. Zero arguments give an empty array.
      int length = this.argumentDefinitions.length;
      FormulaLanguageFunctionArgumentObject[] objects = new FormulaLanguageFunctionArgumentObject[length];

      for(int i = 0; i < length; ++i) {
         objects[i] = FunctionArgumentObjectWrapper.wrap(this.argumentDefinitions[i]);
      }

      return objects;
   }
}
