/*
 * Turns an OperandField at an index into text, or throws TotallerException.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.formulas.OperandField;

public interface TextFormatter {
   String formatText(OperandField item, int index) throws TotallerException;
}
