/*
 * Implements the formula function Join, which concatenates the strings of an array, as two
 * overloads: the array alone, or the array plus a delimiter. A singleton factory serves both from
 * a fixed array built in its static initializer. evaluate reads the array, picks the delimiter and
 * builds the result in a single pass.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class JoinFactory implements FormulaFunctionFactory {
   private static JoinFactory instance = new JoinFactory();
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.strArrayList}, {CommonArguments.strArrayList, CommonArguments.delimiter}};
   private static final FormulaFunctionDefinition[] functions;
   private static final int nInstances;

   private JoinFactory() {
   }

   public static JoinFactory getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int i) {
      return functions[i];
   }

   public int getNFunctionInstances() {
      return nInstances;
   }

   static {
      // Index 0 is the form without a delimiter and index 1 the form with one. Any other index
      // makes getFunctionInstance throw ArrayIndexOutOfBoundsException.
      functions = new FormulaFunctionDefinition[]{new JoinFunction(argumentDefinitions[0]), new JoinFunction(argumentDefinitions[1])};
      nInstances = functions.length;
   }

   private static class JoinFunction extends FormulaFunctionBase {
      public JoinFunction(FormulaFunctionArgumentDefinition[] arguments) {
         super("Join", "join", arguments);
      }

      /**
       * Reports a string result for every call without looking at the arguments.
       */
      public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.validate(arguments, environment);
         ArrayValue values = (ArrayValue)arguments[0].getFormulaValue();
         FormulaValue[] valueArray = values.getArray();
         // Without a second argument, elements are separated by a single space.
         String delimiter = " ";
         if (arguments.length == 2) {
            StringValue delimStrV = (StringValue)arguments[1].getFormulaValue();
            delimiter = delimStrV.getString();
         }

         // An empty array returns the shared empty string without building anything.
         if (valueArray.length == 0) {
            return StringValue.empty;
         } else {
            StringBuilder sb = new StringBuilder();
            // This flag is set after the first appended element, so the delimiter goes only
            // between appended elements, never before the first or after the last.
            boolean addedDelim = false;

            for(int i = 0; i < valueArray.length; ++i) {
               // Null elements are skipped along with their delimiter, and every other element is
               // cast to StringValue. For example, ["a", null, "b"] with "," gives "a,b", and an
               // array holding only nulls gives an empty string.
               if (valueArray[i] != null) {
                  if (addedDelim) {
                     sb.append(delimiter);
                  }

                  sb.append(((StringValue)valueArray[i]).getString());
                  addedDelim = true;
               }
            }

            return StringValue.fromString(sb.toString());
         }
      }
   }
}
