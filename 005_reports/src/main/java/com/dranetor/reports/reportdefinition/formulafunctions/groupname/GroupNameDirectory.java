/*
 * Provides two GroupName formula functions that turn a group field into the field holding its
 * group name, found through the ReportFormulaClient. One form takes only the field and looks up
 * condition index 0. The other form also takes a condition string, turns it into an index with
 * GroupDefinition2.findConditionIndex for the field's value type, and reports a bad or disallowed
 * string as an argument error. Both forms share one static field argument, so the static
 * initializer sets it before either function is created.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.groupname;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public class GroupNameDirectory implements FunctionGroup
{
    /**
     * Field argument shared by both GroupName forms, declared to accept any field.
     */
    private static final FormulaFunctionArgumentDefinition conditionFieldArgument;
    private static FunctionGroup instance;
    private static FormulaFunctionDefinition[] functions;
    
    private GroupNameDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return GroupNameDirectory.instance;
    }
    
    public int getFunctionCount() {
        return GroupNameDirectory.functions.length;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        return GroupNameDirectory.functions[ index ];
    }
    
    static {
        // This must run first. The nested classes read this field in their own static setup, which
        // the constructor calls below trigger. If it were still unset at that point, their
        // argument lists would hold null.
        conditionFieldArgument = new CommonArguments( "condFld", FormulaValueTypeReference.anyField );
        GroupNameDirectory.instance = new GroupNameDirectory();
        // Both definitions carry the name GroupName and differ only in their argument lists. The
        // form with the condition string is listed first.
        GroupNameDirectory.functions = new FormulaFunctionDefinition[] { new GroupNameConditionFunction(), new GroupNameFunction() };
    }
    
    private static class GroupNameFunction extends FieldFormulaFunctionBase
    {
        private static final FormulaFunctionArgumentDefinition[] arguments;
        
        public GroupNameFunction() {
            super( "GroupName", "groupname", GroupNameFunction.arguments );
        }
        
        /**
         * The argument is cast to OperandFieldReference and CellValue without a check. Another kind
         * of argument fails with ClassCastException.
         */
        public OperandField evaluateField( final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment ) throws FormulaFunctionCallException {
            // Always passes condition index 0, where the two-argument form passes the index it
            // computes from the string.
            return ( ( ReportFormulaClient )formulaEnvironment.getFormulaClient() ).lookupField( ( CellValue )( ( OperandFieldReference )array[ 0 ] ).getOperandField(), 0 );
        }
        
        static {
            arguments = new FormulaFunctionArgumentDefinition[] { GroupNameDirectory.conditionFieldArgument };
        }
    }
    
    private static class GroupNameConditionFunction extends FieldFormulaFunctionBase
    {
        private static final FormulaFunctionArgumentDefinition conditionArgument;
        private static final FormulaFunctionArgumentDefinition[] arguments;
        
        public GroupNameConditionFunction() {
            super( "GroupName", "groupname", GroupNameConditionFunction.arguments );
        }
        
        public OperandField evaluateField( final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment ) throws FormulaFunctionCallException {
            final ReportFormulaClient reportFormulaClient = ( ReportFormulaClient )formulaEnvironment.getFormulaClient();
            // Argument 0 is the group field. Argument 1's value is taken straight as a
            // StringValue, which matches its declared string type.
            final CellValue cv = ( CellValue )( ( OperandFieldReference )array[ 0 ] ).getOperandField();
            final String string = ( ( StringValue )array[ 1 ].getFormulaValue() ).getString();
            // Branches on the numeric code of the field's value type. Only codes 8, 9, 10 and 15
            // accept a condition string.
            switch ( cv.getFormulaValueType().value() ) {
                case 8:
                case 9:
                case 10:
                case 15: {
                    int conditionIndex;
                    try {
                        // Maps the text to an index among the conditions allowed for this value
                        // type. Text that does not match throws IllegalArgumentException.
                        conditionIndex = GroupDefinition2.findConditionIndex( string, cv.getFormulaValueType().toValueType() );
                    }
                    catch ( IllegalArgumentException ex ) {
                        // Rethrown as an error on argument index 1, so the message points at the
                        // condition string rather than the field.
                        throw new FormulaFunctionArgumentException( FormulaFunctionResources.getFactory(), "InvalidGroupingConditionString", 1 );
                    }
                    // Same lookup as the one-argument form, with the computed index in place of 0.
                    return reportFormulaClient.lookupField( cv, conditionIndex );
                }
                default: {
                    // Any other value type cannot take a condition at all, so every string fails
                    // here, again reported on argument index 1.
                    throw new FormulaFunctionArgumentException( FormulaFunctionResources.getFactory(), "GroupingConditionStringNotAllowed", 1 );
                }
            }
        }
        
        static {
            conditionArgument = new CommonArguments( "cond", FormulaValueTypeReference.stringValue, "\"\"" );
            // The field comes first and the condition second, matching indexes 0 and 1 as read in
            // evaluateField.
            arguments = new FormulaFunctionArgumentDefinition[] { GroupNameDirectory.conditionFieldArgument, GroupNameConditionFunction.conditionArgument };
        }
    }
}
