package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.datarecordformatter.IDataField;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

import java.util.HashSet;
import java.util.Set;

/**
 * The concrete implementation of a data column.
 *
 */
class DataColumn implements IDataColumn
{
    /**
     * This class is a wrapper around a Set, and is used to track a list of column names.
     * This list is used to determine during column creation whether or not a particular
     * column name has already been registered. This enables the DataColumn.ColumnFactory
     * to create unique names for columns that might otherwise be identical.
     */
    static class ColumnNameRegistry
    {
        /**
         * The list of column names registered.
         */
        private Set<String> names;


        /**
         * Construct a new instance of a collection of column names.
         */
        ColumnNameRegistry()
        {
            // One registry belongs to one factory, so names are unique only among the columns that
            // factory creates.
            names = new HashSet<String>();
        }

        /**
         * Returns true if the specified column has already been registered.
         *
         * @param columnName - the name of the column.
         * @return true if the specified column has already been registered.
         */
        boolean contains(String columnName)
        {
            return names.contains(columnName);
        }

        /**
         * Adds a column name to the list of registered column names. Registering a name
         * that is already registered fails an assertion.
         *
         * @param columnName - the column name.
         */
        void register(String columnName)
        {
            // The assertion holds because createColumn registers only names that contains has just
            // reported as missing.
            CrystalAssert.ASSERT(names.add(columnName));
        }
    }

    /**
     * Helper class to handle creating unique names for columns.
     */
    static class ColumnFactory
    {
        /**
         * Create a new instance of a column factory.
         *
         */
        ColumnFactory()
        {
            this.registry = new ColumnNameRegistry();
        }

        /**
         * Builds a column name from the original name. Formatted values get the suffix "_F",
         * followed by the number unless it is 1. Unformatted values keep the original name for
         * number 1, and get the suffix "_I" followed by the number otherwise.
         *
         * @param fieldName - the field name to use as the original name.
         * @param number - the suffix to use as the unique number of the name.
         * @param isFormatted - if true, this is a formatted value.
         * @return the name built for the particular field used on this column.
         */
        static String buildUniqueName(String fieldName, int number, boolean isFormatted)
        {
            // For a field named "Amt": formatted names run Amt_F, Amt_F2, Amt_F3, and unformatted
            // names run Amt, Amt_I2, Amt_I3.
            if (isFormatted)
            {
                fieldName += "_F";
                if (number != 1)
                {
                    fieldName += number;
                }
            } else
            {
                if (number != 1)
                {
                    fieldName += "_I" + number;
                }
            }
            return fieldName;
        }


        /**
         * Creates, names, and records a column object. Numbers are tried from 1 upwards until
         * a name is found that has not been registered yet.
         *
         * @param field - the data field that is contained in this column.
         * @return the column object.
         */
        IDataColumn createColumn(IDataField field)
        {
            String fieldName = field.getName();
            boolean isFormatted = field.isFormatted();
            // The loop ends at the first free number; each clash with an earlier name moves on to
            // the next.
            for (int i = 1; ; i++)
            {
                String name = buildUniqueName(fieldName, i, isFormatted);
                if (registry.contains(name) == false)
                {
                    // The name is registered before the column is returned, so a later field with
                    // the same base name gets the next number.
                    registry.register(name);
                    // Column names depend on the order fields are passed in, so MetaData's sort
                    // order decides which field keeps the bare name.
                    return new DataColumn(field, name);
                }
            }
        }

        /**
         * The column name registry, which we use to test whether column names are unique or not.
         */
        ColumnNameRegistry registry;
    }

    /**
     * Construct a new data column, given a data field and a unique name. The unique name is used
     * as the column name. Data columns are immutable once constructed.
     *
     * @param dataField - the field that this column is based on.
     * @param columnName - the unique name of the column.
     */
    private DataColumn(IDataField dataField, String columnName)
    {
        this.dataField = dataField;
        this.columnName = columnName;
    }

    /**
     * Returns the column name.
     *
     * @return the column name.
     */
    @Override
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * Gets the crystal data type of the column.
     *
     * @return the crystal data type of the column.
     */
    @Override
    public ValueType getCrystalDataType()
    {
        // The JDBC type below is derived from this value, so the two always agree.
        return dataField.getValueType();
    }

    /**
     * Gets the JDBC data type of the column.
     *
     * @return the JDBC data type of the column.
     */
    @Override
    public int getJDBCDataType()
    {
        return ReportDataInterfaceUtils.CrystalDataTypeToJDBCDataType(getCrystalDataType());
    }

    /**
     * Returns true if this column contains Crystal constant field values.
     *
     * @return true if this column contains Crystal constant field values.
     */
    @Override
    public boolean isConst()
    {
        return dataField.isGlobal();
    }

    /**
     * Returns true if this column contains Crystal Special Variable field values.
     *
     * @return true if this column contains Crystal Special Variable field values.
     */
    @Override
    public boolean isSpecialVar()
    {
        // A null definition is not an instance of any type, so unbound fields report false for all
        // three kind checks.
        if (dataField.getFieldDefinition() instanceof SpecialVarFieldDefinition)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns true if this column contains the result for a running total.
     *
     * @return true if this column contains the result for a running total.
     */
    @Override
    public boolean isTotalVar()
    {
        if (dataField.getFieldDefinition() instanceof RunningTotalFieldDefinition)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns true if this column contains the result for a summary.
     *
     * @return true if this column contains the result for a summary.
     */
    @Override
    public boolean isSummaryVar()
    {
        if (dataField.getFieldDefinition() instanceof SummaryFieldDefinition)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns the group level of the column.
     *
     * @return the group level of the column.
     */
    @Override
    public int getGroupLevel()
    {
        return dataField.getGroupLevel();
    }

    /**
     * Returns true if the column contains a formatted value.
     *
     * @return true if the column contains a formatted value.
     */
    @Override
    public boolean isFormattedValue()
    {
        return dataField.isFormatted();
    }

    /**
     * Returns the report object's name, or an empty string if not bound to a report object.
     *
     * @return the report object's name.
     */
    @Override
    public String getReportObjectName()
    {
        // This returns an empty string, never null, when the field has no report object.
        ReportObject ro = dataField.getReportObject();
        if (ro != null)
        {
            return ro.getName();
        } else
        {
            return StringUtil.EMPTY_STRING;
        }
    }

    /**
     * Returns the field's name (in formula form), or an empty string if not bound to a field.
     *
     * @return the field's name.
     */
    @Override
    public String getFieldName()
    {
        FieldDefinition fieldDef = dataField.getFieldDefinition();
        if (fieldDef != null)
        {
            return fieldDef.getFormulaForm();
        } else
        {
            return StringUtil.EMPTY_STRING;
        }
    }

    /**
     * Returns the category of the column.
     *
     * @return the category of the column.
     */
    @Override
    public String getColumnCategory()
    {
        return dataField.getKindName();
    }

    /**
     * Gets the data field reference for this column.
     *
     * @return the data field reference for this column.
     */
    IDataField getDataField()
    {
        return dataField;
    }

    /**
     * The data field for this column.
     */
    private final IDataField dataField;

    /**
     * The name of the column.
     */
    private final String columnName;
}
