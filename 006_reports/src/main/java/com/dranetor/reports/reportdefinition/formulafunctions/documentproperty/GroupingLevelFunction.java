package com.dranetor.reports.reportdefinition.formulafunctions.documentproperty;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.AbstractFormulaFunction;
import com.dranetor.reports.formulas.FieldReference;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

import org.apache.log4j.Logger;

/**
 * Implements the GroupingLevel() function.
 */
public class GroupingLevelFunction extends AbstractFormulaFunction
{

    /**
     * Logger for this class.
     */
    private final static Logger m_log =
        Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.documentproperty.GroupingLevelFunctions.java");

    /**
     * Constructor.
     *
     * @param name The name of this function.
     * @param identifier The identifier used to identify this function (does not include parentheses.)
     * @param args The arguments to this function.
     */
    public GroupingLevelFunction(String name, String identifier,
        FormulaFunctionArgumentDefinition[] args)
    {
        // The arguments array is kept by the superclass as given, so one array can be shared by
        // several definitions.
        super(name, identifier, args);
    }

    /**
     * @return true The GroupingLevel() function is volatile.
     */
    public boolean isVolatile()
    {
        // Volatile, because the result depends on the current group layout and not on the argument
        // alone.
        return true;
    }

    /**
     * @return false Cannot be called from Basic syntax.
     */
    public boolean supportsBasicSyntax()
    {
        // The function is offered to Crystal syntax formulas only.
        return false;
    }

    /**
     * @return false Cannot be called from a CR9 formula.
     */
    public boolean isCr9Compatible()
    {
        // Kept out of formulas that must stay CR9 compatible.
        return false;
    }

    /**
     * @return false Cannot be called from a BDE formula.
     */
    public boolean isBdeCompatible()
    {
        // Kept out of BDE formulas.
        return false;
    }

    /**
     * This function will always return a number.
     * 
     * @param functionArguments The arguments passed to the function.
     * @return the number type.
     */
    public FormulaValueType getReturnType(FormulaValueReference[] functionArguments,
        FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        // Always a number, whatever the argument, so types can be checked without evaluating.
        return FormulaValueType.number;
    }

    /**
     * Evaluates the GroupingLevel() function. This function will determine the group formed by the specified field
     * and its position in the collection of groups.
     *
     * @param functionArguments The arguments to the function.
     * @return The 1-based level of the group, or 0 if no group is formed by this field.
     */
    public FormulaValue evaluate(FormulaValueReference[] functionArguments,
        FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        // Get the field.
        OperandField of = ((FieldReference)functionArguments[0]).getField();

        // The argument must be a field definition.
        if (!(of instanceof FieldDefinition2))
        {
            // Argument index 0 marks the first argument as the one in error.
            throw new FormulaFunctionArgumentException(
                FormulaFunctionResources.getFactory(),
                "FieldRequiredHere", 0);
        }
        // From here on the field is known to be a FieldDefinition2, which is what group condition
        // fields are compared against.
        FieldDefinition2 fd = (FieldDefinition2)of;

        // Get the formula client from the formula environment.
        ReportFormulaClient client =
            (ReportFormulaClient)environment.getFormulaClient();

        // The field collection of the report lists the groups in order, outermost first, which is
        // the order the level counts.
        FieldCollection groupDefinitions = client.getFieldCollection();
        // With no groups the loop does not run and the result is 0.
        int groupCount = groupDefinitions.getGroupCount();
        // The first matching group wins, so a field that forms several groups reports its
        // outermost level.
        for (int i = 0; i < groupCount; i++)
        {
            // Get the current group definition and check to see if it forms our field.
            AreaPair.GroupAreaPair groupArea = groupDefinitions.getGroupAreaPair(i);
            // A missing group pair breaks the invariant that every index below groupCount has a
            // pair; the next line would otherwise fail with a null dereference.
            CrystalAssert.check(groupArea != null,
                "The group area pair is null.");
            // Compares identity, not equality, so only the same definition object matches.
            // Example: a match at i = 2 returns level 3.
            if (fd == groupArea.getGroupDefinition().getConditionField())
            {
                // Group level is always 1-based.
                return NumberValue.fromLong(i + 1);
            }
        }
        // Not in a group.
        return NumberValue.fromLong(0);
    }
}
