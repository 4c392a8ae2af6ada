/*
 * Defines a formula function with no arguments that returns one special field of the report's data
 * source. The field is the SpecialFieldType fixed at construction. The function works only when
 * the formula client is a ReportFormulaClient.
 */
package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.SpecialFieldType;
import com.dranetor.reports.reportdefinition.ReportDefinition;

public class DefaultAttributeFunction extends FieldFormulaFunctionBase
{
    private SpecialFieldType fieldType;
    
    public DefaultAttributeFunction( final String name, final String s, final SpecialFieldType fieldType ) {
        // Because of noArguments, the result depends only on fieldType and the current
        // environment.
        super( name, s, CommonArguments.noArguments );
        this.fieldType = fieldType;
    }
    
    public OperandField evaluateField( final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment ) throws FormulaFunctionCallException {
        // Any other client has no report options to reach, so the call fails with
        // NoDefaultAttribute before any cast.
        if ( !( formulaEnvironment.getFormulaClient() instanceof ReportFormulaClient ) ) {
            throw new FormulaFunctionCallException( FormulaFunctionResources.getFactory(), "NoDefaultAttribute" );
        }
        // Goes from the client's options, taken as a ReportDefinition, to its data source, and
        // returns that source's special field for fieldType.
        return ( ( ReportDefinition )( ( ReportFormulaClient )formulaEnvironment.getFormulaClient() ).getOptions() ).getDataSource().getSpecialField( this.fieldType );
    }
}
