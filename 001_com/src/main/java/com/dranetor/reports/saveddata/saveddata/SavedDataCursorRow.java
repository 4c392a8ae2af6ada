package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IConstantValueField;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataResources;

/**
 * A row that fetches data for the saved data cursor.
 */
class SavedDataCursorRow implements IRow
{
    /**
     * The dataview used to read formulas.
     */
    private final DataView dataView;

    /**
     * The saved data that provides values for database and SQL expression fields.
     */
    private final SavedData savedData;

    // Whether null values are replaced by the type's default value,
    // taken from the Context Processing Options.
    private final boolean defaultDbNulls;
    /**
     * Same null-defaulting rule as defaultDbNulls, but for formula and constant fields.
     */
    private final boolean defaultFormulaNulls;

    /**
     * Was the database row populated for the current row index?
     */
    private boolean dbRowLoaded = false;

    /**
     * Was the formula row populated for the current row index?
     */
    private boolean formulaRowLoaded = false;

    /**
     * The row read from the saved data for database fields.
     */
    private IRow dataRow;

    /**
     * The row read from the data view for formula fields.
     */
    private IRow formulaRow;

    /**
     * This value is used for rowIndex to indicate that the cursor is unititialized.
     */
    protected static final int NO_INDEX = -1;

    /**
     * This value indicates that the row (record) number is unititialized.
     */
    protected static final int NO_ROW_NUMBER = -1;

    /**
     * The index of the current row.  If this is
     * unititialized, the value is NO_INDEX.
     */
    private int rowIndex = NO_INDEX;

    /**
     * The total number of rows in the saved data.
     */
    private final int rowCount;

    /**
     * Constructs a new SavedDataCursorRow object.
     *
     * @param dataView the dataview used to read formulas.
     */
    SavedDataCursorRow(DataView dataView, Context context, SavedData savedData)
    {

        this.dataView = dataView;

        this.savedData = savedData;

        // The row count is taken once here. Records added to the saved data later fall outside the
        // valid range.
        this.rowCount = savedData.getRecordCount();

        // Default handling for Database and Formula nulls, stored in the Context Processing Options.
        // The defaults are applied in getValue.
        ContextProcessingOptions ctxOpts = dataView.getContextDefinition().getProcessingOptions();

        // The options are read only at construction, so later changes to the context options do
        // not apply to this row.
        this.defaultDbNulls = ctxOpts.isIgnoreCase();
        this.defaultFormulaNulls = ctxOpts.isGrouped();
    }

    /**
     * Sets the active row for the cursor.  Fetching column values will be relative to this
     * row.  If row is a value outside of 0 and getRowCount() - 1 inclusive, the row
     * is not valid.
     *
     * @param row the row to make active.
     */
    void setRowIndex(int row)
    {

        // Moving to a new index only marks both rows stale. They are reloaded lazily in getValue,
        // and only the kind of field asked for is loaded.
        if (rowIndex == row)
            return;  // nothing to do

        rowIndex = row;
        dbRowLoaded = false;
        formulaRowLoaded = false;
    }

    /**
     * Returns the total number of rows in the cursor.
     *
     * @return the total number of rows in the cursor.
     */
    int getRowCount()
    {
        return rowCount;
    }

    /**
     * Returns the current row index for the cursor.
     *
     * @return the current row index for the cursor.
     */
    int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * Fetches the value for the field in the current row.
     *
     * @param field the field to fetch the value from.
     * @return the value of the field in the current row.
     */
    public CrystalValue getValue(IField field)
    {

        // The row index must lie in 0 to rowCount - 1. This includes NO_INDEX before the first
        // moveNext.
        if (!isValidRow())
            throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "InvalidRowsetCursor");

        CrystalValue v = null;

        try
        {
            if (field instanceof IDatabaseField || field instanceof ISQLExpressionField)
            {
                if (!dbRowLoaded)
                {
                    // The previous data row is handed back, presumably so it can be reused.
                    dataRow = savedData.getRow(dataRow, rowIndex);
                    dbRowLoaded = true;
                }

                v = dataRow.getValue(field);

                // Defaulting happens only when the option is on and the fetched value is null.
                if (defaultDbNulls && v == null)
                    v = CrystalValue.GetDefaultValueForType(field.getBaseValueType());
            }
            else if (field instanceof IFormulaField || field instanceof IConstantValueField)
            {
                if (!formulaRowLoaded)
                {
                    formulaRow = dataView.getFormulaRow(rowIndex);
                    formulaRowLoaded = true;
                }

                v = formulaRow.getValue(field);

                if (defaultFormulaNulls && v == null)
                    v = CrystalValue.GetDefaultValueForType(field.getBaseValueType());
            }
            else
            {
                // Only database, SQL expression, formula and constant fields can be fetched.
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "InvalidFieldDefinitionType", field.getName());
            }

        }
        catch (CrystalException e)
        {
            // Any CrystalException from either source reaches the caller as a FieldFetchException.
            throw new FieldFetchException("JRC99999999", null, e);
        }

        return v;
    }

    /**
     * Advance to the next row. Returns true if the row is valid
     */
    boolean moveNext()
    {
        // From NO_INDEX (-1) the first call moves to row 0. Past the end the index still advances
        // and false is returned.
        setRowIndex(rowIndex + 1);
        return isValidRow();
    }

    /**
     * True is current row is valid.
     */
    private boolean isValidRow()
    {
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    /**
     * Returns the data view.
     */
    DataView getDataView()
    {
        return this.dataView;
    }
}
