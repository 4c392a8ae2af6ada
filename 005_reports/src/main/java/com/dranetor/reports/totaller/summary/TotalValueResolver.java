package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formulas.EvaluableFormula;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaResolveException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ConditionalFormula;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaResolver;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.GroupNameField;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ValueAccessor;
import com.dranetor.reports.totaller.TotallerResources;

/**
 * The FormulaResolver used to calculate values for group totals. Resolves GroupNameField
 * to the calculated value. For DatasourceFieldValues, resolves to the value associated
 * with a representive record for the relevant group.
 * 
 * @exclude
 */
class TotalValueResolver extends ValueAccessor implements FormulaResolver
{
    /**
     * Construct a TotalValueResolver for the specified cell of computed values, and an
     * "outermost" level in each dimension (i.e. the true GH levels). At least one of the
     * levels should not be -1
     */
    TotalValueResolver(CrosstabGrid computedCells, int firstLevel, int secondLevel)
    {
        // -1 marks a dimension with no level, and findGroupField and resolveGroupName skip such a
        // dimension. At least one level must be real or nothing resolves against the grid.
        CrystalAssert.check(firstLevel != -1 || secondLevel != -1);
        CrystalAssert.check(computedCells != null);
        this.source = computedCells;
        this.firstLevel = firstLevel;
        this.secondLevel = secondLevel;
    }

    /**
     * Reassign the level (i.e. to identify the cells to be drawn Could be optimized but
     * not likely to matter.
     * 
     * @param firstLevel The y-level (top-level) of cells in the first dimension (e.g.
     * columns)
     * @param secondLevel the y-level of cells in the second dimension (rows)
     */
    void setLevels(int firstLevel, int secondLevel)
    {
        // Unlike the constructor, this does not check that one level stays set. Callers must keep
        // at least one level other than -1.
        this.firstLevel = firstLevel;
        this.secondLevel = secondLevel;
    }

    /**
     * Resolves the calculated value of the specified field. This may be the result of an
     * operator stored in the source cell set with a group other than the outermost level
     * of the printed matrix, which needs to be summarized.
     * 
     * @param field the field to obtain a value for
     * @return the Value result for the field
     */
    public Value readValue(CellValue field) throws FormatException
    {
        //this method can resolve GroupNameField, FormulaValue, SpecialFields, and
        // Databse Field Value
        // anything else we just pass on to the formulaHost.
        Value result = null;

        // Branch order matters because a field matching more than one type takes the first branch.
        // GroupNameField wins over EvaluableFormula, which wins over ReportObject and
        // DatabaseFieldDefinition. A null field yields null.
        if (field == null)
        {
            //return nothing for null values
        }
        else if (field instanceof GroupNameField)
        {
            // reutrns the summary field 
            result = resolveSummary(field);
        }
        else if (field instanceof EvaluableFormula)
        {
            // returns the formula values, really should consider moving this logic to
            // the formula itself.
            result = resolveFormula(field);
        }
        else if (field instanceof ReportObject)
        {
            //resolves special fields
            result = resolveSpecialField(field);
        }
        else if (field instanceof DatabaseFieldDefinition)
        {
            // return the field value
            result = resolveGroupName(field);
        }
        else
        {
            // defer to default
            result = source.getFormulaHost().readValue(field);
        }
        return result;
    }

    /**
     * Resolve a value for a summary field.
     */
    private Value resolveSummary(CellValue field) throws FormatException
    {
        Value result = null;
        GroupNameField nameField = (GroupNameField) field;
        // Only the low 8 bits of the group number are used, so level lies in 0..255.
        // getGroupFieldValue then looks for the node whose column is level + 1.
        int level = nameField.getGroupNumber() & 0xFF;
        // Operand kind 2 reads the column group at firstLevel and kind 1 the row group at
        // secondLevel. Any other kind goes to the formula host.
        if (nameField.getOperandKind().getCode() == 2)
        {
            FieldEntryList group = (FieldEntryList) source.getColumn(firstLevel, false);
            result = getGroupFieldValue(group, level);
        }
        else if (nameField.getOperandKind().getCode() == 1)
        {
            SectionNode group = (SectionNode) source.getRow(secondLevel, false);
            result = getGroupFieldValue(group, level);
        }
        else
        {
            result = source.getFormulaHost().readValue(field);
        }
        return result;
    }

    /**
     * Resolves the calculated value for any field operators that may be included in a
     * group name. This can be a formula stored in a normal cell value set that contains
     * sub-totaling can be a formula that is not a sub-group header, and should return a
     * value relevant to the current totalling context.the current inner-most group.
     */
    private Value resolveFormula(CellValue field) throws FormatException
    {
        Value result = null;
        // Conditional formulas skip the group lookup and are always evaluated or deferred below.
        if (!(field instanceof ConditionalFormula))
        {
            // find any relevant group
            GroupNodeBase group = findGroupField(field);
            if (group != null)
            {
                // A matching group returns its sum, or null when the group is skipped, and the
                // formula is not evaluated.
                return groupValue(group);
            }
        }

        // Every EvaluableFormula reaching this point must also be a FormulaUtil, or the cast
        // throws ClassCastException.
        FormulaUtil formulaField = (FormulaUtil) field;
        if (formulaField.isConstant() || formulaField.usesGroupNumberFlag()
            || formulaField.usesRecordNumberFlag())
        {
            // Resolve formulas with constant or special field. Calculates the field
            // using moved value
            try
            {
                // Evaluating with this resolver makes each operand come back through getCurValue
                // and readValue. Operands therefore resolve against the current levels rather than
                // through the formula host.
                result = ((EvaluableFormula) field).evaluate(this);
            }
            catch (FormulaClientException fe)
            {
                // Wrapped so that callers of readValue only see FormatException.
                throw new FormatException(fe);
            }
        }
        else
        {
            // defers it to the formula host.
            result = source.getFormulaHost().readValue(field);
        }

        return result;

    }

    /**
     * Resolve the value for any of the special groupnames fields.
     */
    private Value resolveSpecialField(CellValue field) throws FormatException
    {
        // check to see if it is actually a special field
        if (((ReportObject) field).getBinding() != null)
        {
            // get the value at the current levels
            CrystalAssert.check(firstLevel != -1 || secondLevel != -1);
            // A bound ReportObject takes its value from the grid cell at both current levels, and
            // -1 is passed through for an unused dimension.
            return source.getValue(field, firstLevel, secondLevel);
        }

        return source.getFormulaHost().readValue(field);

    }

    /**
     * Resolves the value for any database field within the group. This is ambiguous
     * since there may be multiple instances of the same field within a group. If so,
     * just return the first instance it finds.
     */
    private Value resolveGroupName(CellValue field) throws FormatException
    {
        Value result = null;
        // The total checks are exclusive. Once the column at firstLevel is a total (column 0), the
        // row is never examined. A field of any type other than 11 then resolves to null without
        // consulting the formula host.
        if (firstLevel != -1 && (((GroupNodeBase) source.getColumn(firstLevel, false))
            .getColumn() == 0))
        {
            if (field.getValueTypeCopy().getTypeId() == 11)
            {
                result = StringValue.fromString("Total");
            }
        }
        else if (secondLevel != -1
            && (((GroupNodeBase) source.getRow(secondLevel, false)).getColumn() == 0))
        {
            if (field.getValueTypeCopy().getTypeId() == 11)
            {
                result = StringValue.fromString("Total");
            }
        }
        else
        {
            GroupNodeBase group = findGroupField(field);
            if (group != null)
            {
                result = groupValue(group);
            }
            else
            {
                //  idea here is that if we cant resolve it, the formulahost does.
                result = source.getFormulaHost().readValue(field);
            }
        }
        return result;
    }

    // given the name of the group (1..n), follow the list
    // to find a match, then return the group value
    private Value getGroupFieldValue(GroupNodeBase group, int level)
        throws FormatException
    {
        // Column 0 marks a total node, which has no group value of its own.
        if (group.getColumn() == 0)
        {
            //  this is a total
            return StringValue.fromString("Total");
        }
        // Nodes hold 1-based column numbers, so the zero-based level n matches column n + 1. For
        // example, level 0 finds column 1.
        while (group != null && group.getColumn() != level + 1)
        {
            group = (GroupNodeBase) group.next();
        }
        if (group == null)
        {
            // Running off the end of the list means there is no node at that depth. This is
            // reported as an error rather than returning null.
            throw new FormatException(TotallerResources.getFactory(),
                "Failed to getGroupFieldValue");
        }
        return source.getGroupValue(group);

    }

    /**
     * Find the group whose name matches 'field'. In cases where the current row or
     * column is changing at the same time, it is possible that the matching group is at
     * the secondary level. We assume that the group name is unique, and return the first
     * matching group found.
     * 
     * @exclude
     */
    private GroupNodeBase findGroupField(CellValue field)
    {
        GroupNodeBase result = null;
        // Columns are searched before rows, so when both hold a match the column group is
        // returned.
        if (firstLevel != -1)
        {
            GroupNodeBase group = (GroupNodeBase) source.getColumn(firstLevel, false);
            result = findMatchingGroup(group, field);
        }

        if (result == null && secondLevel != -1)
        {
            GroupNodeBase group = (GroupNodeBase) source.getRow(secondLevel, false);
            result = findMatchingGroup(group, field);
        }
        return result;
    }

    private GroupNodeBase findMatchingGroup(GroupNodeBase group, CellValue field)
    {
        GroupNodeBase result = null;
        // Stops at the first match, so later nodes with the same name are never reached.
        while (result == null && group != null)
        {
            if (field == group.getStyle(source.getReportContext()).getIndex()
                .getTypeCode())
            {
                result = group;
            }
            group = (GroupNodeBase) group.next();
        }
        return result;
    }

    /**
     * Return the total value for the specified group, or null for a skipped group.
     */
    private Value groupValue(GroupNodeBase group)
    {
        // Skipped groups yield null rather than their sum.
        if (!group.isSkipped())
        {
            return group.getSum();
        }
        // skipped group
        return null;
    }

    /**
     * @return the value for field as resolved by readValue, or null if field is not a
     * CellValue or its value type is unknown.
     */
    public FormulaValue getCurValue(OperandField field) throws FormulaResolveException
    {

        if (field instanceof CellValue)
        {
            // Operands of unknown type, and operands that are not a CellValue, both yield null
            // after a failed Assert.
            if (field.getFormulaValueType() == FormulaValueType.unknown)
            {
                CrystalAssert.check(false);
                return null;
            }
            else
            {
                try
                {
                    return (FormulaValue) readValue((CellValue) field);
                }
                catch (FormatException e)
                {
                    // Wrapped so the formula evaluator receives its own exception type.
                    throw new FormulaResolveException(e);
                }
            }
        }
        CrystalAssert.check(false);
        return null;
    }

    public FormulaValue getPriorValue(OperandField field) throws FormulaResolveException
    {
        // Always null, because this resolver provides no prior or default values to formulas.
        return null;
    }

    public FormulaValue getDefaultValue(OperandField field) throws FormulaResolveException
    {
        return null;
    }

    public FormulaState getGlobalFormulaState()
    {
        // With no formula context, formulas get no global state and no date-time.
        if (source.getFormulaContext() == null)
        {
            return null;
        }
        return source.getFormulaContext().getGlobalFormulaState();
    }

    public DateTimeValue getDateTime()
    {
        if (source.getFormulaContext() == null)
        {
            return null;
        }
        return source.getFormulaContext().getDateTime();
    }

    private CrosstabGrid source; // Grid of computed values

    /**
     * firstLevel and secondLevel are -1 when that dimension has no level.
     */
    private int firstLevel; // Y-level in the computed values grid

    private int secondLevel;

}
