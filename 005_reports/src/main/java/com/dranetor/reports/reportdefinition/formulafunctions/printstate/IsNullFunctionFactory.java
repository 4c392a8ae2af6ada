package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

import org.apache.log4j.Logger;

/**
 * This is the factory for getting the <b>PreviousIsNull</b> and 
 * the <b>NextIsNull</b> functions.
 */
public class IsNullFunctionFactory implements FormulaFunctionFactory {
    /**
     * Holds the logger instance for logging.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.IsNullFunctionFactory");
    /**
     * Returned for index 0 by getFunction.
     */
    public static FormulaFunction previousIsNull = new IsNullFunctionFactory.PreviousIsNullFunction();
    public static FormulaFunction nextIsNull = new IsNullFunctionFactory.NextIsNullFunction();
    private static FormulaFunctionFactory instance = new IsNullFunctionFactory();

    private IsNullFunctionFactory() {
    }

    /**
     * Gets the instance of this factory.
     *
     * @return FormulaFunctionFactory
     */
    public static FormulaFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Gets the function at the specified index.
     *
     * @param index The index of the function to get.
     *
     * @return FormulaFunctionDefinition
     *
     * @exception IndexOutOfBoundsException if index is out of bounds.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Indexes 0 and 1 map to the two functions. Unlike the single-function factories, any
        // other index throws IndexOutOfBoundsException.
        switch (index) {
            case 0:
                return previousIsNull;
            case 1:
                return nextIsNull;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Gets the number of functions in this factory.
     *
     * @return int
     */
    public int getNFunctionInstances() {
        // Must match the cases in getFunction. Raising it without adding a case makes the new
        // index throw.
        return 2;
    }

    /**
     * The privately implemented <b>PreviousIsNull</b> function.
     */
    private static class PreviousIsNullFunction extends NullCheckFunction {
        /**
         * Private, yet callable from the enclosing factory, because nested classes share private
         * access within one top-level class.
         */
        private PreviousIsNullFunction() {
            super("PreviousIsNull", "previousisnull");
        }

        /**
         * Returns true exactly when the resolver gives null for the previous value. The result
         * type is always bool, as validate declares.
         */
        public FormulaValue evaluate(FormulaValueReference[] a_aFormal, FormulaEnvironment b_aContext) throws FormulaFunctionCallException {
            // pull out the argument field reference
            OperandFieldReference argument = (OperandFieldReference) a_aFormal[0];
            // get the field the argument refers to
            OperandField valueRef = argument.getOperandField();
            try {
                // retrieve the correct value of the field using the RFCReportFormulaContext
                RFCReportFormulaContext context = (RFCReportFormulaContext) b_aContext.getFormulaContext();
                // Requires an RFCReportFormulaContext context. Any other context throws ClassCastException,
                // which passes the catch.
                FormulaValue previousValue = (FormulaValue) context.getPrevValue(valueRef);
                if (IsNullFunctionFactory.logger.isDebugEnabled()) {
                    IsNullFunctionFactory.logger.debug("The previous value of field " + valueRef.getFormulaForm() + " is: " + previousValue);
                }
                return BooleanValue.fromBoolean(previousValue == null);
            } catch (FormulaClientException e) {
                // Wrapped with argument index 0 and rethrown. Unlike PreviousFunction, nothing is
                // logged at WARN.
                throw new FormulaFunctionArgumentException(e, 0);
            }
        }
    }

    /**
     * The privately implemented <b>NextIsNull</b> function.
     */
    private static class NextIsNullFunction extends NullCheckFunction {
        private NextIsNullFunction() {
            super("NextIsNull", "nextisnull");
        }

        /**
         * Same as PreviousIsNull but asks the resolver for the next value, returning true only
         * when that value is null.
         */
        public FormulaValue evaluate(FormulaValueReference[] a_aFormal, FormulaEnvironment b_aContext) throws FormulaFunctionCallException {
            // pull out the argument field reference
            OperandFieldReference argument = (OperandFieldReference) a_aFormal[0];
            // get the field the argument refers to
            OperandField valueRef = argument.getOperandField();
            try {
                // retrieve the correct value of the field using the RFCReportFormulaContext
                RFCReportFormulaContext context = (RFCReportFormulaContext) b_aContext.getFormulaContext();
                FormulaValue nextValue = (FormulaValue) context.getNextValue(valueRef);
                if (IsNullFunctionFactory.logger.isDebugEnabled()) {
                    IsNullFunctionFactory.logger.debug("The next value of field " + valueRef.getFormulaForm() + " is: " + nextValue);
                }
                return BooleanValue.fromBoolean(nextValue == null);
            } catch (FormulaClientException e) {
                // Rethrown without a warning log, blaming argument 0.
                throw new FormulaFunctionArgumentException(e, 0);
            }
        }
    }

    /**
     * Common base of the <b>PreviousIsNull</b> and <b>NextIsNull</b> functions.
     */
    private abstract static class NullCheckFunction extends FormulaFunctionBase {
        /**
         * Shared by both subclasses. It is initialized along with NullCheckFunction, which happens
         * before any subclass is constructed, so the super call never sees null.
         */
        private static final FormulaFunctionArgumentDefinition[] arguments = {CommonArguments.fieldArgument};

        private NullCheckFunction(String m_aFunctionName, String internalName) {
            // Uses the shorter base constructor, unlike NextFunction and PreviousFunction, which
            // pass the syntax and two flags.
            super(m_aFunctionName, internalName, arguments);
        }

        public boolean allowCompileTimeEvaluation() {
            // The value depends on the resolver at evaluation time, so compile-time folding is not
            // possible.
            return false;
        }

        public FormulaValueType validate(FormulaValueReference[] a_aFormal, FormulaEnvironment b_aContext) throws FormulaFunctionCallException {
            // pull out the argument (which is actually stored in the first element of the array)
            OperandFieldReference argument = (OperandFieldReference) a_aFormal[0];
            // get the field the argument refers to
            OperandField valueRef = argument.getOperandField();
            // check that the field reference is allowed to be used here
            if (valueRef instanceof CellValue) {
                CellValue simpleField = (CellValue) valueRef;
                // Each function accepts only a field that supports its own direction.
                if (this instanceof PreviousIsNullFunction ? !simpleField.hasPreviousValue() : !simpleField.hasNextValue()) {
                    throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldHasNoPrevOrNextValue", 0);
                }
                // the result of a null check is a boolean
                return FormulaValueType.bool;
            } else {
                // Fields that are not CellValue instances are refused at argument 0.
                throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
            }
        }
    }
}
