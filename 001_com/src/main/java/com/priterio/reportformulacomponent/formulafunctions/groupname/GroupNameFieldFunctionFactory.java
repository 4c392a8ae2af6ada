/*
 * Resolves a group-name field for a report field through two overloads of one formula function,
 * both named GroupName. The one-argument form takes only the field and always asks for condition
 * index 0. The two-argument form also takes a condition string, turns it into an index with
 * RFCGroupOptionsHelper and accepts it only for certain field types. Both end in groupNameField,
 * which asks the environment's formula client for the matching field and turns a NotFoundException
 * into a FormulaFunctionCallException.
 */
package com.priterio.reportformulacomponent.formulafunctions.groupname;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.NotFoundException;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.reportformulacomponent.RFCGroupOptionsHelper;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

public class GroupNameFieldFunctionFactory implements FormulaFunctionFactory
{
    private static class GroupNameDefaultFieldFunction extends FieldFormulaFunctionBase
    {
        /**
         * Reuses the outer conditionFieldArgument, so this overload has exactly one argument, the
         * field.
         */
        private static final FormulaFunctionArgumentDefinition[] arguments = {conditionFieldArgument};

        public GroupNameDefaultFieldFunction()
        {
            super("GroupName", "groupname", arguments);
        }

        public OperandField evaluateField(FormulaValueReference[] fieldValues, FormulaEnvironment fe) throws FormulaFunctionCallException
        {
            // Argument 0 must be a field reference whose operand is an RFCFieldDefinition;
            // anything else fails the casts with ClassCastException.
            RFCFieldDefinition field = (RFCFieldDefinition)((OperandFieldReference)fieldValues[0]).getOperandField();
            return groupNameField(fe, field, 0);
        }
    }

    private static class GroupNameFieldFunction extends FieldFormulaFunctionBase
    {
        /**
         * cond carries a default, so a call that leaves it out still runs through the type check
         * below.
         */
        private static final FormulaFunctionArgumentDefinition conditionStringArgument = new CommonArguments("cond", FormulaValueTypeReference.stringValue , "\"\"");
        private static final FormulaFunctionArgumentDefinition[] arguments =
        {
            conditionFieldArgument,
            conditionStringArgument,
        };

        public GroupNameFieldFunction()
        {
            super("GroupName", "groupname", arguments);
        }

        public OperandField evaluateField(FormulaValueReference[] fieldValues, FormulaEnvironment fe) throws FormulaFunctionCallException
        {
            RFCFieldDefinition field = (RFCFieldDefinition)((OperandFieldReference)fieldValues[0]).getOperandField();
            String cond = ((StringValue)fieldValues[1].getFormulaValue()).getString();

            int condIndex = 0;
            // Only the type codes 8, 9, 10 and 15 accept a condition string. Any other type throws
            // GroupingConditionStringNotAllowed whatever cond holds, reported against argument 1,
            // the position of cond.
            switch (field.getFormulaValueType().value())
            {
                case 8:
                case 9:
                case 10:
                case 15:
                {
                    try
                    {
                        // The helper maps cond to an index for the field's value type. For
                        // example, a type-8 field with a string the helper rejects raises
                        // IllegalArgumentException, which is reported as
                        // InvalidGroupingConditionString against argument 1.
                        condIndex = RFCGroupOptionsHelper.getConditionIndex(cond, field.getFormulaValueType().toValueType());
                    }
                    catch(IllegalArgumentException e)
                    {
                        throw new FormulaFunctionArgumentException("RCIRFC00000010",
                                                                   "",
                                                                   FormulaFunctionResources.getFactory(),
                                                                   "InvalidGroupingConditionString", 1);
                    }
                    break;
                }

                default:
                {
                    throw new FormulaFunctionArgumentException("RCIRFC00000011",
                                                               "",
                                                               FormulaFunctionResources.getFactory(),
                                                               "GroupingConditionStringNotAllowed", 1);
                }
            }

            // For an accepted type, the helper's index replaces the fixed 0 that the one-argument
            // form uses.
            return groupNameField(fe, field, condIndex);
        }
    }

    /**
     * This must stay declared before definitions. Building the function objects copies it into
     * their argument arrays, and a later declaration would leave it null at that moment.
     */
    private static final FormulaFunctionArgumentDefinition conditionFieldArgument = new CommonArguments("condFld", FormulaValueTypeReference.anyField);
    private static FormulaFunctionFactory instance = (FormulaFunctionFactory)new GroupNameFieldFunctionFactory();
    /**
     * Index 0 is the two-argument form and index 1 the one-argument form; getFunctionInstance does
     * no bounds check.
     */
    private static FormulaFunctionDefinition[] definitions =
    {
        new GroupNameFieldFunction(),
        new GroupNameDefaultFieldFunction(),
    };

    private GroupNameFieldFunctionFactory()
    {
    }

    public static FormulaFunctionFactory instance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return definitions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return definitions[index];
    }
    /**
     * Shared by both overloads. The cast assumes the environment's client is an RFCFormulaClient,
     * and only NotFoundException is translated, into NoGroupMatchesField.
     */
    static final OperandField groupNameField(FormulaEnvironment fe, RFCFieldDefinition field, int condIndex) throws FormulaFunctionCallException
    {
        try
        {
            RFCFormulaClient client = (RFCFormulaClient)fe.getFormulaClient();
            return client.getGroupNameField(field, condIndex);
        }
        catch(NotFoundException e)
        {
            throw new FormulaFunctionCallException("RCIRFC00000009",
                                                   "",
                                                   FormulaFunctionResources.getFactory(),
                                                   "NoGroupMatchesField");
        }
    }
}
