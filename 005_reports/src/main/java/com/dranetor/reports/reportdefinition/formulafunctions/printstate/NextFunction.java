package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of the <b>Next</b> and <b>NextValue</b> functions.
 */
public class NextFunction extends FormulaFunctionBase {
    /**
     * Holds the logger instance for logging.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.NextFunctions");

    /**
     * The constructor.
     *
     * @param m_aFunctionName The name of the function that does not have to be unique.
     * @param internalName The internal name of the function that must be unique. That is used
     * to look up the locale specific name of the function, if any. All functions have an
     * English name which, by default, is the same as the internal name.
     * @param a_aFormalArguments The formal arguments to this function.
     * @param syntax The formula syntax this function belongs to.
     */
    public NextFunction(String m_aFunctionName, String internalName, FormulaFunctionArgumentDefinition[] a_aFormalArguments, FormulaInfo.Syntax syntax) {
        // Shared by Next in Crystal syntax and NextValue in Basic syntax. Only the names and
        // syntax passed in differ.
        super(m_aFunctionName, internalName, a_aFormalArguments, false, syntax, true);
    }

    /**
     * Implemented here to return false, so this function is not evaluated at compile time.
     *
     * @return boolean (false)
     */
    public boolean allowCompileTimeEvaluation() {
        // The value comes from the RFCReportFormulaContext while the report is evaluated, so there is
        // nothing to fold at compile time.
        return false;
    }

    /**
     * Overridden to return true to mark this function as yielding a field value.
     *
     * @return boolean (true)
     */
    public boolean isFieldValue() {
        return true;
    }

    /**
     * This function requires a reference to a field as its argument
     * so we check the type of the argument here
     *
     * @param a_aFormal    The operands that make up the parameters to the function call.
     * @param b_aContext   The formula compilation context.
     * @return          The class representing the type of this function's result.
     * @throws FormulaFunctionCallException Thrown if the call to the function is made in the
     * wrong way.
     */
    public FormulaValueType validate(FormulaValueReference[] a_aFormal, FormulaEnvironment b_aContext) throws FormulaFunctionCallException {
        // pull out the argument (which is actually stored in the first element of the array)
        OperandFieldReference argument = (OperandFieldReference) a_aFormal[0];
        // get the field the argument refers to
        OperandField valueRef = argument.getOperandField();
        // check that the field reference is allowed to be used here
        if (valueRef instanceof CellValue) {
            CellValue simpleField = (CellValue) valueRef;
            // Accepts only a field that supports next values. Fields that do not are rejected
            // at compile time.
            if (!simpleField.hasNextValue()) {
                throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldHasNoPrevOrNextValue", 0);
            }
            // field type is allowed so return the correct type of the field
            return valueRef.getFormulaValueType();
        } else {
            // Operand fields that are not CellValue instances are rejected, and 0 points the error
            // at the only argument.
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
        }
    }

    /**
     * Expects the single field argument declared by the factory, so element 0 is cast to
     * OperandFieldReference without a check.
     */
    public FormulaValue evaluate(FormulaValueReference[] a_aFormal, FormulaEnvironment b_aContext) throws FormulaFunctionCallException {
        // pull out the argument field reference
        OperandFieldReference argument = (OperandFieldReference) a_aFormal[0];
        // get the field the argument refers to
        OperandField valueRef = argument.getOperandField();
        try {
            // retrieve the correct value of the field using the RFCReportFormulaContext
            RFCReportFormulaContext resolver = (RFCReportFormulaContext) b_aContext.getFormulaContext();
            // The formula context must be an RFCReportFormulaContext. Any other context throws
            // ClassCastException, which the catch below does not intercept.
            FormulaValue nextValue = (FormulaValue) resolver.getNextValue(valueRef);
            // The guard skips building the message string when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("The next value of field " + valueRef.getFormulaForm() + " is: " + nextValue);
            }
            // Returned unchanged, null included. NextIsNull tests the same resolver call for null.
            return nextValue;
        } catch (FormulaClientException e) {
            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("Could not get the next value of field " + valueRef.getFormulaForm() + ": " + e);
            }
            // The failure is logged here and still rethrown, wrapped with argument index 0, so the
            // caller sees it as an argument error.
            throw new FormulaFunctionArgumentException(e, 0);
        }
    }
}
