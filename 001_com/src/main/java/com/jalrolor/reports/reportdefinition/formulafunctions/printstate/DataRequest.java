/*
 * Adds no members of its own; it groups the OperandField types used as context requests.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.formulas.OperandField;

public interface DataRequest extends OperandField {

}
