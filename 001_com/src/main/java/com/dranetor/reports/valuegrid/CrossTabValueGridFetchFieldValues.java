package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

/**
 * Extends {@link ValueGridFetchFieldValues} in order to fetch summary and group names values.
 *
 */
public class CrossTabValueGridFetchFieldValues extends ValueGridFetchFieldValues
{
    /**
     * Constructor
     */
    public CrossTabValueGridFetchFieldValues(
        IValueGrid valueGrid, int row, int column,
        GridObject gridObject,
        IHandleDataRequest dataRequestHandler)
    {
        super(valueGrid,row, column,gridObject, dataRequestHandler);
    }

    
    /**
     * Extended to fetch cross-tab summary values and group name values
     */
    @Override
    public CrystalValue getValue(IField field) throws FieldFetchException
    {
        // Summary and group-name fields are served from the value grid; all other fields go to the
        // base class.
        if ( field instanceof SummaryFieldDefinition) {
            return getSummaryValue(field);
        } else if ( field instanceof GroupNameFieldDefinition ) {
            return getGroupNameFieldValue(field);
        } else {
            return super.getValue(field);
        }
    }

    /**
     * Loads a cross-tab summary value from a value grid
     * @return {@link CrystalValue}
     * @throws FieldFetchException
     */
    private CrystalValue getSummaryValue(IField field)
        throws FieldFetchException
    {
        // The cell value index is the position of the summary in the grid definition.
        if ( ((SummaryFieldDefinition)field).getCrossTabObject() != null ) {
            CrystalAssert.ASSERT(currentRow != -1 || currentCol != -1);
            // Throws IllegalStateException if the field is not one of the grid's summaries.
            int summaryCellIndex = calcCrossTabSummaryCellIndex(field);
            CrystalValue summaryValue =
                (CrystalValue)valueGrid.fetchCellValue(
                    currentRow,
                    currentCol,
                    summaryCellIndex);
            return replaceSpecialValue(summaryValue, field);
        } else {
            // A normal summary field is fetched from the data request handler.
            return dataRequestHandler.getValue(field);
        }
    }

    /**
     * Formulas that read a group name get the group condition value, while getValue returns the
     * formatting value instead.
     */
    @Override
    public FormulaValue getCurValue(OperandField operandField)
        throws FormulaClientException
    {
        if ( operandField instanceof GroupNameFieldDefinition ) {
            return (FormulaValue)getGroupNameValue( (GroupNameFieldDefinition)operandField);
        } else {
            return super.getCurValue(operandField);
        }
    }

    /**
     * Gets group name value 
     * @return {@link CrystalValue}
     */
    private CrystalValue getGroupNameValue(GroupNameFieldDefinition groupNameFieldDef)
    {
        int nLevel = groupNameFieldDef.getGroupNum();
        // Axis value 2 means rows and 1 means columns; any other axis falls back to the data
        // request handler.
        if ( groupNameFieldDef.getGroupType().getValue() == 2 ) {
            GroupPath groupPath = valueGrid.getRowGroupPath(currentRow);
            return getGroupPathValue(groupPath, nLevel, true);
        } else if ( groupNameFieldDef.getGroupType().getValue() == 1 ) {
            GroupPath groupPath = valueGrid.getColumnGroupPath(currentCol);
            return getGroupPathValue(groupPath, nLevel, false);
        } else {
            return dataRequestHandler.getValue(groupNameFieldDef);
        }
    }

    /**
     * Gets the group condition value for a level of the group path
     * @return {@link CrystalValue}
     */
    private CrystalValue getGroupPathValue(
        GroupPath groupPath,
        int nLevel, boolean isRowValues)
    {
        GroupPath levelGrpPath;
        try {
            // The level is zero-based, so one is added to get a path prefix of that depth; for
            // example, level 0 uses the first group level.
            levelGrpPath = groupPath.getLevelGroupPath(nLevel+1); 
        } catch ( IllegalStateException e ) {
            // An out-of-range level yields null when assertions are disabled.
            assert false;
            return null;
        }
        return getGroupConditionValue(gridObject.getGroupAt(levelGrpPath.getGroupLevel(), isRowValues),
                isRowValues ? currentRow : currentCol);
    }

    /**
     * Gets a group name field value
     * @return {@link CrystalValue}
     * @throws FieldFetchException
     */
    private CrystalValue getGroupNameFieldValue(IField field)
        throws FieldFetchException
    {
        GroupNameFieldDefinition groupFieldDef = (GroupNameFieldDefinition)field;
        int nLevel = groupFieldDef.getGroupNum();
        if ( groupFieldDef.getGroupType().getValue() == 2 ) {
            GroupPath groupPath = valueGrid.getRowGroupPath(currentRow);
            return getGroupFormattingValue(groupPath, nLevel, true);
        } else if ( groupFieldDef.getGroupType().getValue() == 1 ) {
            GroupPath groupPath = valueGrid.getColumnGroupPath(currentCol);
            return getGroupFormattingValue(groupPath, nLevel, false);
        } else {
            return dataRequestHandler.getValue(field);
        }
    }

    /**
     * Gets a formatting value for a cross tab group
     * @return {@link CrystalValue}
     */
    private CrystalValue getGroupFormattingValue(
        GroupPath groupPath,
        int nLevel,
        boolean isRowValues)
    {
        try {
            GroupPath levelGrpPath = groupPath.getLevelGroupPath(nLevel+1);
            
            return getGroupValueForFormatting(
                    gridObject.getGroupAt(levelGrpPath.getGroupLevel(), isRowValues),
                    isRowValues ? currentRow : currentCol);
        } catch ( IllegalStateException e ) {
            assert false;
            return null;
        }
    }
    
    /**
     * Returns actual index within value grid based on cell summary field definition
     * @return int
     */
    public int calcCrossTabSummaryCellIndex(IField field) {
        CrossTabDefinition crossTabSummaries = (CrossTabDefinition) gridObject.getGridDefinition();
        int summaryCount = crossTabSummaries.getSummaryCount();
        for ( int i = 0; i < summaryCount; ++i ) {
            if ( crossTabSummaries.getSummaryField(i) == field ) {
                return i;
            }
        }
        throw new IllegalStateException("Programming error, unexpected internal error!"); 
    }
}
