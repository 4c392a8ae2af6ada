package com.dranetor.reports.formulas;

/**
 * An {@link OperandField} that represents a data request.
 */
public interface DataRequest extends OperandField {
}
