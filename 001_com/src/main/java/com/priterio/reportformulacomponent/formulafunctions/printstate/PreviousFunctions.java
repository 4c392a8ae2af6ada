/*
 * Implements a formula function that returns the value a field had at the previous evaluation
 * step, as kept by the report formula context. Validation accepts only an RFCFieldDefinition
 * argument that a formula references or that is marked special. It returns that field's own value
 * type as the result type. Compile-time evaluation is always refused, so evaluate reads the
 * previous value from the context each time it runs. A FormulaClientException from the context is
 * logged at warn level and rethrown as a FormulaFunctionArgumentException.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The function evaluation implementations for Previous().
 */
public class PreviousFunctions
        extends FormulaFunctionBase {
    /**
     * Logger named by the fully qualified class name string; the debug and warn messages below are
     * built only after a level check passes.
     */
    private static final org.apache.logging.log4j.Logger logger = LogManager.getLogger("com.priterio.reportformulacomponent.formulafunctions.printstate.PreviousFunctions");

    /**
     * Constructor belongs to PreviousFunctions class
     *
     * @param funcName funcName
     * @param funcKey  funcKey
     * @param argDefs  argDefs
     * @param syntax   syntax
     */
    public PreviousFunctions(String funcName, String funcKey,
                             FormulaFunctionArgumentDefinition[] argDefs, FormulaInfo.Syntax syntax) {
        super(funcName, funcKey, argDefs, false, syntax, true);
    }

    /**
     * Method allowCompileTimeEvaluation belongs to PreviousFunctions class
     *
     * @param formulaValueReferences formulaValueReferences
     * @param formulaEnvironment     formulaEnvironment
     * @return boolean
     */
    public boolean allowCompileTimeEvaluation(
            FormulaValueReference[] formulaValueReferences,
            FormulaEnvironment formulaEnvironment) {
        // Returning false keeps a call from being folded into a constant when the formula is
        // compiled, because the previous value exists only in the runtime context.
        return false;
    }

    /**
     * Method isFieldValue belongs to PreviousFunctions class
     *
     * @return boolean
     */
    public boolean isFieldValue() {
        return true;
    }

    /**
     * Method validate belongs to PreviousFunctions class
     *
     * @param formulaValueReferences formulaValueReferences
     * @param formulaEnvironment     formulaEnvironment
     * @return FormulaValueType
     * @throws FormulaFunctionCallException FormulaFunctionCallException
     */
    public FormulaValueType validate(FormulaValueReference[] formulaValueReferences, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException {
        // Assumes the first argument reference is an OperandFieldReference; any other kind throws
        // ClassCastException here, before the field checks run.
        OperandField argumentField = ((OperandFieldReference)
          formulaValueReferences[0]).getOperandField();
        boolean isArgRFCField = argumentField instanceof RFCFieldDefinition;
        if (isArgRFCField) {
            RFCFieldDefinition rFCFieldDefinition = (RFCFieldDefinition)
              argumentField;
            // A field passes only if a formula references it or it is special; a field that is
            // neither fails with FieldHasNoPrevOrNextValue, reported against argument 0.
            if ((!rFCFieldDefinition.isFormulaReferenced()) && (!
                                                             rFCFieldDefinition.
                                                           isSpecial())) {
                throw new FormulaFunctionArgumentException("RCIRFC00000024", "",
                  FormulaFunctionResources.getFactory(),
                  "FieldHasNoPrevOrNextValue",
                  0);
            }
        } else {
            // Any operand field that is not an RFCFieldDefinition is rejected with
            // FieldRequiredHere, again against argument 0.
            throw new FormulaFunctionArgumentException("RCIRFC00000025", "",
              FormulaFunctionResources.getFactory(),
              "FieldRequiredHere",
              0);
        }
        // The result type follows the argument, so PreviousValue on a number field is typed as a
        // number and on a string field as a string.
        return (argumentField.getFormulaValueType());
    }

    /**
     * Method evaluate belongs to PreviousFunctions class
     *
     * @param formulaValueReferences formulaValueReferences
     * @param formulaEnvironment     formulaEnvironment
     * @return FormulaValue
     * @throws FormulaFunctionCallException FormulaFunctionCallException
     */
    public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences, FormulaEnvironment formulaEnvironment)
            throws
            FormulaFunctionCallException {
        OperandField argumentField = ((OperandFieldReference)
          formulaValueReferences[0]).getOperandField();
        try {
        // The cast assumes the environment's formula context is an RFCReportFormulaContext, the
        // object that holds the previous-value state.
        RFCReportFormulaContext rFCReportFormulaContext =
          (RFCReportFormulaContext) formulaEnvironment.getFormulaContext();
            FormulaValue formulaValue = (FormulaValue) rFCReportFormulaContext.getPrevValue(
              argumentField);
            // The guard avoids building the concatenated message when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("The previous value of field " + argumentField.getFormulaForm() +
                                           " is: " +
                  formulaValue);
            }
            return (formulaValue);
        } catch (FormulaClientException formulaClientException) {
            if (logger.isEnabled(Level.WARN)) {
                logger.warn("Could not get the previous value of field " + argumentField.getFormulaForm() +
                                          ": " +
                  formulaClientException);
            }
            // The context failure is kept as the cause of the FormulaFunctionArgumentException, so
            // callers see a function error that still carries the original exception.
            throw new FormulaFunctionArgumentException("RCIRFC00000026", "",
                                       formulaClientException, 0);
        }
    }
}
