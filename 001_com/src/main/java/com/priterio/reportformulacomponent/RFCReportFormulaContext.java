package com.priterio.reportformulacomponent;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.NullVerifierContext;
import com.dranetor.reports.formulas.OperandField;

/**
 * Provides all the services the Formula Runtime needs that require information
 * about the currently executing formula.
 */

public interface RFCReportFormulaContext extends FormulaContext, NullVerifierContext 
{

    /**
     * Value of the field in the previous record. Check hasPrevValue first, because on the first
     * record there is none.
     */
    public abstract CrystalValue getPrevValue(OperandField field) throws FormulaClientException;
    /**
     * Value of the field in the next record. Check hasNextValue first, because on the last record
     * there is none.
     */
    public abstract CrystalValue getNextValue(OperandField field) throws FormulaClientException;
    public abstract boolean      hasPrevValue();
    public abstract boolean      hasNextValue();
}
