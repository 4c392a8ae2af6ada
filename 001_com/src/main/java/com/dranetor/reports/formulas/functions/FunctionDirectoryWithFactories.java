/*
 * Flattens the function definitions from factories supplied by a subclass into one array. The
 * order follows the factories, then each factory's indexes. For example, factories with two and
 * three instances give five entries, the first factory's first.
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDirectoryBase;

import java.util.ArrayList;
import java.util.List;

public abstract class FunctionDirectoryWithFactories extends FormulaFunctionDirectoryBase {
   public abstract FormulaFunctionFactory[] getFunctionFactoryList();

   @Override
   public FormulaFunctionDefinition[] getFunctions() {
      List list = new ArrayList();
      FormulaFunctionFactory[] factories = this.getFunctionFactoryList();
      // A null factory list yields null rather than an empty array, so callers must handle both.
      if(factories == null) {
         return null;
      } else {
         for(int i = 0; i < factories.length; ++i) {
            FormulaFunctionFactory factory = factories[i];
            int count = factory.getNFunctionInstances();

            for(int index = 0; index < count; ++index) {
               list.add(factory.getFunctionInstance(index));
            }
         }

         return (FormulaFunctionDefinition[])list.toArray(new FormulaFunctionDefinition[0]);
      }
   }
}
