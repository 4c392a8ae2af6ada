package com.dranetor.reports.formulas;

/**
 * Interface to deal with fields that are only allowed to be NULL if the context is a particular way.
 *
 */
public interface NullVerifierContext extends FormulaContext
{
    /**
     * Determines whether the context is such that the field should be treated as NonNull.
     *
     * @param fieldName the field to verify.
     * @return true if the field should be treated as being non NULL.
     */
    public boolean treatNullAsNonNull(OperandField fieldName);
}
