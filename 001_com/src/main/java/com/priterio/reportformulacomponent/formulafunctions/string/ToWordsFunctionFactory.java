package com.priterio.reportformulacomponent.formulafunctions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.RFCFormulaClient;

/**
 * A factory for ToWords() function which takes currency, floating point, or
 * integral number and returns the value as a string.
 * <p>
 */
public class ToWordsFunctionFactory
        implements FormulaFunctionFactory {
    // Prevent outside instantiation.
    private ToWordsFunctionFactory() {
    }

    /**
     * @return the instantiation of this factory class as a singleton.
     */
    public static ToWordsFunctionFactory getInstance() {
        return (ToWordsFunctionFactory.instance);
    }

    /**
     * @param index the function number
     * @return the function instance as a <CODE>FormulaFunctionDefinition</CODE>
     *         object
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Indexes 0, 1 and 2 map to the one-, two- and three-argument overloads. Any other index
        // throws ArrayIndexOutOfBoundsException.
        return functions[index];
    }


    /**
     * @return the number of functions that this factory creates
     */
    public int getNFunctionInstances() {
        return functions.length;
    }

    private static ToWordsFunctionFactory instance = new ToWordsFunctionFactory();

    /**
     * The optional third argument is a number selecting the output form. Validation accepts only
     * 0, 1 and 2.
     */
    private static final FormulaFunctionArgumentDefinition
      formTypeArgument = new CommonArguments("formtype",
                                             FormulaValueTypeReference.numberValue);

    /**
     * The lists of permitted parameter types for a ToWords() function.
     */
    private static final FormulaFunctionArgumentDefinition[][]
      argumentSets =
      {
      {CommonArguments.currX},
      {CommonArguments.currX, CommonArguments.nPlaces},
      {CommonArguments.currX, CommonArguments.nPlaces, formTypeArgument}
    };

    // The collection of functions created by this factory.
    private static FormulaFunctionDefinition[] functions =
    {
    new ToWordsFunctions(argumentSets[0]),
    new ToWordsFunctions(argumentSets[1]),
    new ToWordsFunctions(argumentSets[2])
    };

    /**
     * Implements the ToWords function given specific arguments.  Validates
     * the arguments and returns the "string" value type.
     */
    public static class ToWordsFunctions
            extends FormulaFunctionBase {
        /**
         * Upper bound for the decimal places argument. Values from 0 to 10 inclusive are valid.
         */
        static final int MAX_DECIMAL_PLACES = 10;

        /**
         * Constructor belongs to ToWordsFunctions class
         *
         * @param args args
         */
        public ToWordsFunctions(FormulaFunctionArgumentDefinition[]
                                  args) {
            // All three overloads share the ToWords name and key and differ only in their argument
            // lists.
            super("ToWords", "towords", args); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /**
         * Method validate belongs to ToWordsFunctions class
         *
         * @param references      references
         * @param formulaEnvirons formulaEnvirons
         * @return FormulaValueType
         * @throws FormulaFunctionCallException FormulaFunctionCallException
         */
        public FormulaValueType validate(FormulaValueReference[]
                                              references, FormulaEnvironment formulaEnvirons) throws
          FormulaFunctionCallException {
            FormulaInfo formulaInfo = formulaEnvirons.getFormulaInfo();
            // This is recorded before any argument check, so the formula is marked as depending on
            // ToWords even if validation then throws.
            formulaInfo.dependsOnToWordsFunction(true);
            if (references.length >= 2) {
                // Only a value already known at validation, such as a literal, can be
                // range-checked. Otherwise the value is null and the check is skipped.
                if (references[1].getFormulaValue() != null) {
                    int nPlaces =
                      ((NumberValue)references[1].getFormulaValue()).getInt();
                    // For example 2 passes, while 11 or -1 is rejected. The trailing 1 is the
                    // position of the decimal places argument.
                    if (nPlaces > MAX_DECIMAL_PLACES || nPlaces < 0) {
                        throw new FormulaFunctionArgumentException("RCIRFC00000027",
                                                   "",
                          FormulaResources.getResourcesFactory(),
                          "NDecimalPlacesOutofRange",
                                                       1);
                    }
                }
            }
            // The form type is checked only in the three-argument overload.
            if (references.length == 3) {
                // check to make sure we know this form
                if (references[2].getFormulaValue() != null) {
                    int outputType =
                      ((NumberValue)references[2].getFormulaValue()).getInt();
                    // Form types 0, 1 and 2 are accepted, while 3 or -1 is rejected. The trailing
                    // 2 is the position of the form type argument.
                    if (outputType > 2 || outputType < 0) {
                        throw new FormulaFunctionArgumentException("RCIRFC00000028",
                                                   "",
                          FormulaResources.getResourcesFactory(),
                          "InvalidFormType",
                                                       2);
                    }
                }
            }
            return (FormulaValueType.string);
        }

        /**
         * Method allowCompileTimeEvaluation belongs to ToWordsFunctions
         * class
         *
         * @param references  references
         * @param formulaEnvs formulaEnvs
         * @return true if a function evaluator is provided.
         */
        public boolean allowCompileTimeEvaluation(FormulaValueReference[]
                                                    references,
                                                  FormulaEnvironment formulaEnvs) {
            RFCFormulaClient rFCFormulaClient =
              (RFCFormulaClient)formulaEnvs.getFormulaClient();
            // As with ToText, compile-time evaluation is allowed only when the client registers an
            // evaluator for ToWordsFunctions.
            FunctionEvaluator evaluator =
              rFCFormulaClient.getFunctionEvaluator(ToWordsFunctions.class);
            return (evaluator != null);
        }

        /**
         * Method evaluate belongs to ToWordsFunctions class
         *
         * @param references references
         * @param formulaEnv formulaEnv
         * @return FormulaValue
         * @throws FormulaFunctionCallException FormulaFunctionCallException
         */
        public FormulaValue evaluate(FormulaValueReference[]
                                          references, FormulaEnvironment formulaEnv) throws
          FormulaFunctionCallException {
            RFCFormulaClient rFCFormulaClient =
              (RFCFormulaClient)formulaEnv.getFormulaClient();
            FunctionEvaluator evaluator =
              rFCFormulaClient.getFunctionEvaluator(ToWordsFunctions.class);
            // All three overloads share one evaluator, which receives this definition along with
            // the argument values.
            FormulaValue value = evaluator.evaluate(references,
              formulaEnv, this);
            return (value);
        }

    }


}
