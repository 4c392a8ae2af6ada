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
 * Implementation of the <b>Previous</b> and <b>PreviousValue</b> functions.
 */
public class PreviousFunction extends FormulaFunctionBase {
    /**
     * Holds the logger instance for logging.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.PreviousFunctions");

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
    public PreviousFunction(String m_aFunctionName, String internalName, FormulaFunctionArgumentDefinition[] a_aFormalArguments, FormulaInfo.Syntax syntax) {
        // Backs both Previous (Crystal syntax) and PreviousValue (Basic syntax). The factories
        // differ only in name and syntax.
        super(m_aFunctionName, internalName, a_aFormalArguments, false, syntax, true);
    }

    /**
     * Implemented here to return false, so this function is not evaluated at compile time.
     *
     * @return boolean (false)
     */
    public boolean allowCompileTimeEvaluation() {
        // The result depends on the resolver's state at evaluation time, so it cannot be computed
        // while compiling.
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
            // Only fields that keep previous values pass this check.
            if (!simpleField.hasPreviousValue()) {
                throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldHasNoPrevOrNextValue", 0);
            }
            // field type is allowed so return the correct type of the field
            return valueRef.getFormulaValueType();
        } else {
            // Anything other than a CellValue is refused, and index 0 ties the error to the field
            // argument.
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
        }
    }

    public FormulaValue evaluate(FormulaValueReference[] a_aFormal, FormulaEnvironment b_aContext) throws FormulaFunctionCallException {
        // Cast without a check, because the declared argument is a field argument. A different
        // reference would raise ClassCastException.
        OperandFieldReference argument = (OperandFieldReference) a_aFormal[0];
        // get the field the argument refers to
        OperandField valueRef = argument.getOperandField();
        try {
            // retrieve the correct value of the field using the RFCReportFormulaContext
            RFCReportFormulaContext resolver = (RFCReportFormulaContext) b_aContext.getFormulaContext();
            // Works only when the formula context is an RFCReportFormulaContext. Otherwise the cast throws
            // ClassCastException, which escapes the catch below.
            FormulaValue previousValue = (FormulaValue) resolver.getPrevValue(valueRef);
            // Checked first so the concatenation is skipped when debug output is off. A null value
            // prints as "null".
            if (logger.isDebugEnabled()) {
                logger.debug("The previous value of field " + valueRef.getFormulaForm() + " is: " + previousValue);
            }
            // Passed through as is, even when null. PreviousIsNull reports true for that same null
            // result.
            return previousValue;
        } catch (FormulaClientException e) {
            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("Could not get the previous value of field " + valueRef.getFormulaForm() + ": " + e);
            }
            // Logged at WARN, then rethrown wrapped, so callers still see the failure, attributed
            // to argument 0.
            throw new FormulaFunctionArgumentException(e, 0);
        }
    }
}
