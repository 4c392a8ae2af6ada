package com.priterio.reportformulacomponent.formulafunctions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.RFCFormulaClient;

import java.util.ArrayList;
import java.util.List;

/**
 * A factory for ToText() and CStr() functions.
 *
 */
public class ToTextFunctionFactory
        implements FormulaFunctionFactory {
    // Prevent outside instantiation.
    private ToTextFunctionFactory() {
    }

    /**
     * @return an instance of this class as a singleton
     */
    public static ToTextFunctionFactory getInstance() {
        return (instance);
    }

    /**
     * Returns an instance of a function created by this factory
     *
     * @param index the function number
     * @return the function instance as a <CODE>FormulaFunctionDefinition</CODE> object
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index maps into the list filled by the static block below. An out-of-range index
        // throws IndexOutOfBoundsException.
        return functions.get(index);
    }


    /**
     * Returns the number of functions that this factory creates.
     *
     * @return the number of functions created by this factory
     */
    public int getNFunctionInstances() {
        // Currently 56: the 28 argument sets, registered once under each of two names.
        return functions.size();
    }

    private static ToTextFunctionFactory instance = new ToTextFunctionFactory();
    /**
     * The static block fills this list with ToText overloads at indexes 0 to 27, then CStr
     * overloads at 28 to 55, both in argumentSets order.
     */
    private static List<ToTextFunctions> functions = new ArrayList<ToTextFunctions>();

    /**
     * The list of permitted parameter types and counts for ToText() and CStr().
     */
    private static final FormulaFunctionArgumentDefinition[][]
      argumentSets = {
      // 0:
      {CommonArguments.strX},
      // 1:
      {CommonArguments.boolX},
      // 2:
      {CommonArguments.numX},
      // 3:
      {CommonArguments.numX, CommonArguments.numY},
      // 4:
      {CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ},
      // 5:
      {CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW},
      // 6:
      {CommonArguments.currX},
      // 7:
      {CommonArguments.currX, CommonArguments.numY},
      // 8:
      {CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ},
      // 9:
      {CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW},
      // 10:
      {CommonArguments.numX, CommonArguments.strY},
      // 11:
      {CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ},
      // 12:
      {CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW},
      // 13:
      {CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ},
      // 14:
      {CommonArguments.currX, CommonArguments.strY},
      // 15:
      {CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ},
      // 16:
      {CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW},
      // 17:
      {CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ},
      // 18:
      {CommonArguments.dateX},
      // 19:
      {CommonArguments.dateX, CommonArguments.strY},
      // 20:
      {CommonArguments.timeX},
      // 21:
      {CommonArguments.timeX, CommonArguments.strY},
      // 22:
      {CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ},
      // 23:
      {CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW},
      // 24:
      {CommonArguments.dateTimeX},
      // 25:
      {CommonArguments.dateTimeX, CommonArguments.strY},
      // 26:
      {CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ},
      // 27:
      {CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW}
    };

    static {
        // Both names share the same argument sets, so CStr accepts exactly what ToText accepts.
        // Adding a set gives each name one more overload and moves every CStr index up. With 28
        // sets, index 30 is CStr with set 2, a single number.
        for (FormulaFunctionArgumentDefinition[] arguments : argumentSets) {
            functions.add(new ToTextFunctions("ToText", //$NON-NLS-1$
                                              "totext", //$NON-NLS-1$
                                              arguments));
        }
        for (FormulaFunctionArgumentDefinition[] arguments : argumentSets) {
            functions.add(new ToTextFunctions("CStr", //$NON-NLS-1$
                                              "cstr", //$NON-NLS-1$
                                              arguments));
        }
    }

    /**
     * Implements the ToText() and CStr() functions for one argument list.
     */
    public static class ToTextFunctions extends FormulaFunctionBase {
        /**
         * Constructor belongs to ToTextFunctions class
         *
         * @param name name
         * @param key  key
         * @param args args
         */
        public ToTextFunctions(String name, String key,
                               FormulaFunctionArgumentDefinition[]
                                 args) {
            // The ToText and CStr copies differ only in name and key. The argument list selects
            // the overload.
            super(name, key, args);
        }

        /**
         * Method allowNullArguments belongs to ToTextFunctions class
         *
         * @return boolean
         */
        public boolean allowNullArguments() {
            // Null argument values are accepted for every overload, so the evaluator has to handle
            // them.
            return (true);
        }

        /**
         * Method validate belongs to ToTextFunctions class
         *
         * @param formulaValueReferences formulaValueReferences
         * @param formulaEnvironment     formulaEnvironment
         * @return FormulaValueType
         * @throws FormulaFunctionCallException FormulaFunctionCallException
         */
        public FormulaValueType validate(FormulaValueReference[]
                                              formulaValueReferences,
                                            FormulaEnvironment formulaEnvironment) throws
          FormulaFunctionCallException {
            // Every overload yields a string, and no argument values are checked here.
            return (FormulaValueType.string);
        }

        /**
         * @return false if the enclosing <code>FormulaClient</code> does not
         * provide a <code>FunctionEvaluator</code> for this function;
         * true otherwise
         */
        public boolean allowCompileTimeEvaluation(FormulaValueReference[]
                                                    formulaValueReferences,
                                                  FormulaEnvironment formulaEnvironment) {
            // The evaluator is looked up by the ToTextFunctions class, so one evaluator serves all
            // 56 ToText and CStr overloads.
            RFCFormulaClient rFCFormulaClient =
              (RFCFormulaClient)formulaEnvironment.getFormulaClient();
            FunctionEvaluator evaluator =
              rFCFormulaClient.getFunctionEvaluator(ToTextFunctions.class);
            // Compile-time folding is allowed only when the client supplies that evaluator.
            boolean isEvaluator = evaluator != null;
            return (isEvaluator);
        }

        /**
         * Method evaluate belongs to ToTextFunctions class
         *
         * @param formulaValueReferences formulaValueReferences
         * @param formulaEnvironment     formulaEnvironment
         * @return FormulaValue
         * @throws FormulaFunctionCallException FormulaFunctionCallException
         */
        public FormulaValue evaluate(FormulaValueReference[]
                                          formulaValueReferences,
                                        FormulaEnvironment formulaEnvironment) throws
          FormulaFunctionCallException {
            RFCFormulaClient rFCFormulaClient =
              (RFCFormulaClient)formulaEnvironment.getFormulaClient();
            FunctionEvaluator evaluator =
              rFCFormulaClient.getFunctionEvaluator(ToTextFunctions.class);

            // The evaluator receives this definition along with the argument values, so it can see
            // which name and argument list were matched.
            return (evaluator.evaluate(formulaValueReferences,
                                       formulaEnvironment, this));
        }

    }

}
