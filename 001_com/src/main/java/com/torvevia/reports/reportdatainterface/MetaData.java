package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.formatter.datarecordformatter.DataRecordFormatterUtils;
import com.dranetor.reports.formatter.datarecordformatter.FieldDefinitionDataField;
import com.dranetor.reports.formatter.datarecordformatter.IDataField;
import com.dranetor.reports.formatter.datarecordformatter.ReportObjectDataField;
import com.dranetor.reports.formatter.datarecordformatter.SpecialDataField;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The concrete implementation of the meta data that describes fields.
 *
 */
class MetaData implements IMetaData
{
    /**
     * Comparator used to sort the list of collected data fields.
     */
    static class FieldComparator implements Comparator<IDataField>
    {
        /**
         * Compares two IDataField objects, and returns a value less than zero or greater than zero
         * if field1 sorts before or after field2, respectively.
         * This method throws an IllegalArgumentException if two fields test to be equal.
         *
         * @param field1 - the first field to compare.
         * @param field2 - the second field to compare.
         * @return a value less than zero or greater than zero if field1 sorts before or after field2, respectively
         * @throws IllegalArgumentException - if the two fields sort identically.
         */
        @Override
        public int compare(IDataField field1, IDataField field2)
        {
            //first compare the group levels
            int groupLevel1 = field1.getGroupLevel();
            // The checks run in a fixed priority order: group level, category, formatting, level,
            // owner name, field name, then definition.
            int groupLevel2 = field2.getGroupLevel();
            if (groupLevel1 != groupLevel2)
            {
                return (groupLevel1 > groupLevel2 ? 1 : -1);
            }

            //next, compare the column category
            int comparison = field1.getKindName().compareTo(field2.getKindName());
            if (comparison != 0)
            {
                return comparison;
            }

            //next, compare the formatting
            boolean isFormatted1 = field1.isFormatted();
            boolean isFormatted2 = field2.isFormatted();
            if (isFormatted1 != isFormatted2)
            {
                // Unformatted fields sort before formatted ones, so an unformatted field takes the
                // bare name before its formatted twin takes an _F name.
                return (isFormatted1 == true ? 1 : -1);
            }

            //next, compare the levels
            int jit1 = field1.getDataSourceKind();
            int jit2 = field2.getDataSourceKind();
            if (jit1 != jit2)
            {
                return (jit1 > jit2 ? 1 : -1);
            }

            //next, compare the owner names. if it's not null for both of
            //the objects then that string comparison will be valid. otherwise
            //both must be null.
            ReportObject reportObject1 = field1.getReportObject();
            ReportObject reportObject2 = field2.getReportObject();
            if (reportObject1 != null && reportObject2 != null)
            {
                comparison = reportObject1.getName().compareTo(reportObject2.getName());
                if (comparison != 0)
                {
                    return comparison;
                }
            } else if (reportObject1 != reportObject2)
            {
                // When exactly one field has a report object the order is undefined, so the sort
                // is aborted here instead.
                throw new IllegalArgumentException("Programming error, should be none is null or both are null!");
            }

            //next, compare the names
            comparison = field1.getName().compareTo(field2.getName());
            if (comparison != 0)
            {
                return comparison;
            }

            //if both fields have field definitions, compare those
            FieldDefinition fieldDef1 = field1.getFieldDefinition();
            FieldDefinition fieldDef2 = field2.getFieldDefinition();
            if (fieldDef1 != null && fieldDef2 != null)
            {
                //we have two field definitions. if they are different, they are definitely different
                if (fieldDef1.getFieldDefinitionType() != fieldDef2.getFieldDefinitionType())
                {
                    // Such pairs are ordered by the text of their field definition types.
                    return String.valueOf(fieldDef1.getFieldDefinitionType()).compareTo(
                            String.valueOf(fieldDef2.getFieldDefinitionType()));
                }

                //we test for summaries only.
                if (fieldDef1 instanceof SummaryFieldDefinition &&
                        fieldDef2 instanceof SummaryFieldDefinition)
                {
                    // Summaries that match by isEquivalentTo count as equal and fall through to the
                    // exception below.
                    if (((SummaryFieldDefinition) fieldDef1).isEquivalentTo((SummaryFieldDefinition) fieldDef2) == true)
                    {
                        comparison = 0;
                    } else
                    {
                        comparison = Integer.compare(System.identityHashCode(fieldDef1),
                                System.identityHashCode(fieldDef2));
                    }
                }
            }

            //if the fields compare identically, then something is wrong.
            if (comparison == 0)
            {
                // Equal fields are rejected because column naming and selection indices depend on
                // a strict, repeatable order; Collections.sort passes this exception on.
                throw new IllegalArgumentException("Programming error, two data fields should be different at this stage!");
            }
            return comparison;
        }
    }


    /**
     * This class is used to get the entire list of data fields that should be returned to the caller.
     */
    static class FieldCollector
    {
        /**
         * Constructs the field collector.
         *
         * @param reportDefinition - the report definition.
         * @param options          - the options.
         */
        FieldCollector(IReportDefinition reportDefinition, SessionOptions options)
        {
            this.reportDefinition = reportDefinition;
            this.options = options;
            // Fields are collected and sorted during construction, so getDataFields always returns
            // the finished sorted list.
            collectFields();
        }

        /**
         * Returns the data fields.
         *
         * @return the data fields.
         */
        List<IDataField> getDataFields()
        {
            return dataFields;
        }

        /**
         * Adds the ReportObjectDataField instances of the section's report objects to the data fields.
         *
         * @param section             - the section whose report objects are added.
         * @param includeFormatFields - true if format fields should be included.
         */
        private void addReportObjectFields(Section section, boolean includeFormatFields)
        {
            //add in the report object fields
            for (ReportObject ro : section.getReportObjects())
            {
                // A null return means the object gives no field for this mode, so it is skipped.
                ReportObjectDataField rodf = ReportObjectDataField.create(ro, includeFormatFields);
                if (rodf != null)
                {
                    dataFields.add(rodf);
                }
            }
        }

        /**
         * Returns the group level of the specified area.
         *
         * @param area - the area whose group level we want.
         * @return the group level of the area.
         */
        static int getAreaGroupLevel(Area area)
        {
            if (area.isGroup())
            {
                // These branches give a group level of one plus the group index; any other area is
                // level 0.
                return area.getGroupLevel() + 1;
            } else if (area.isDetail())
            {
                return area.getReport().getGroupCount() + 1;
            } else
            {
                return 0;
            }
        }

        private void addAreaFields(Area area)
        {
            //if the area is inside a group that is outside of the range of the lowest
            //group level requested, then no fields in that area will be reachable by the
            //caller. so, we can just bail immediately.
            int areaLevel = getAreaGroupLevel(area);
            // For example, with lowestGroupLevel 1, an area at level 2 adds no fields at all.
            if (areaLevel > options.lowestGroupLevel)
            {
                return;
            }

            //skip the area if visibility is respected and the area is hidden
            if (options.respectSectionAreaVisibility &&
                    DataRecordFormatterUtils.isAreaHidden(area, reportDefinition, options.getDrilldownGroupLevel()))
            {
                return;
            }

            //iterate over sections in area
            for (Section section : area.getSections())
            {
                if (options.respectSectionAreaVisibility &&
                        DataRecordFormatterUtils.isSectionHidden(section))
                {
                    continue;
                }

                //add normal fields
                addReportObjectFields(section, false);

                //add in any format fields
                addReportObjectFields(section, true);
            }
        }

        /**
         * Collects all the fields defined in the report definition into the sorted list of data fields.
         */
        private void collectFields()
        {
            //start with the special data fields
            dataFields.add(SpecialDataField.groupLevel);
            // These special fields are always present, whatever the options, so the metadata is
            // never empty.
            dataFields.add(SpecialDataField.printRecordNumber);
            dataFields.add(SpecialDataField.tickCount);
            dataFields.add(SpecialDataField.groupPath);
            dataFields.add(SpecialDataField.recordNumber);

            //iterate over groups and details
            for (AreaPair aareapair : reportDefinition.getAreaPairs())
            {
                addAreaFields(aareapair.getPrimaryArea());
                // The second area of a pair is skipped when isMultiPage() is true, so it is never scanned
                // twice.
                if (!aareapair.isMultiPage())
                {
                    addAreaFields(aareapair.getSecondaryArea());
                }
            }

            // Field definitions come last, so the duplicate check in addFieldDefinitions sees
            // every field added from the areas.
            if (options.includeFieldDefinitions)
            {
                addFieldDefinitions();
            }

            //sort the field list
            Collections.sort(dataFields, new FieldComparator());
        }

        /**
         * The special variable field types whose definitions are added from the field manager.
         */
        private static final Set<SpecialVarFieldType> printedSpecialVarTypes = new HashSet<SpecialVarFieldType>();


        static
        {
            // Special variables are added only when their type is in this set, not by the containsField test
            // used for the other kinds.
            printedSpecialVarTypes.add(SpecialVarFieldType.printDate);
            printedSpecialVarTypes.add(SpecialVarFieldType.printTime);
            printedSpecialVarTypes.add(SpecialVarFieldType.modificationDate);
            printedSpecialVarTypes.add(SpecialVarFieldType.modificationTime);
            printedSpecialVarTypes.add(SpecialVarFieldType.dataDate);
            printedSpecialVarTypes.add(SpecialVarFieldType.dataTime);
            printedSpecialVarTypes.add(SpecialVarFieldType.recordNumber);
            printedSpecialVarTypes.add(SpecialVarFieldType.pageNumber);
            printedSpecialVarTypes.add(SpecialVarFieldType.groupNumber);
            printedSpecialVarTypes.add(SpecialVarFieldType.totalPageCount);
            printedSpecialVarTypes.add(SpecialVarFieldType.reportTitle);
            printedSpecialVarTypes.add(SpecialVarFieldType.reportComments);
            printedSpecialVarTypes.add(SpecialVarFieldType.recordSelection);
            printedSpecialVarTypes.add(SpecialVarFieldType.groupSelection);
            printedSpecialVarTypes.add(SpecialVarFieldType.filename);
            printedSpecialVarTypes.add(SpecialVarFieldType.fileAuthor);
            printedSpecialVarTypes.add(SpecialVarFieldType.fileCreationDate);
            printedSpecialVarTypes.add(SpecialVarFieldType.pageNofM);
            printedSpecialVarTypes.add(SpecialVarFieldType.hPageNumber);
            printedSpecialVarTypes.add(SpecialVarFieldType.currentCEUserName);
            printedSpecialVarTypes.add(SpecialVarFieldType.currentCEUserID);
            printedSpecialVarTypes.add(SpecialVarFieldType.currentCEUserTimeZone);
            printedSpecialVarTypes.add(SpecialVarFieldType.printTimeZone);
            printedSpecialVarTypes.add(SpecialVarFieldType.dataTimeZone);
            printedSpecialVarTypes.add(SpecialVarFieldType.contentLocale);
            printedSpecialVarTypes.add(SpecialVarFieldType.selectionLocale);
        }

        /**
         * Adds data fields for the field definitions of the report that are not yet covered
         * by the collected data fields.
         */
        private void addFieldDefinitions()
        {
            //get the field manager
            IFieldManager fieldManager = reportDefinition.getFieldManager();

            //put all the fields that match the conditions into our cache
            Set canidateFieldDefinitionSet = new HashSet();
            // Every other definition kind is added only when reportDefinition.containsField accepts it.
            int nDatabaseFields = fieldManager.getFieldCount();
            for (int i = 0; i < nDatabaseFields; i++)
            {
                DatabaseFieldDefinition fld = fieldManager.getDatabaseFieldAt(i);
                if (reportDefinition.containsField(fld) == true)
                {
                    canidateFieldDefinitionSet.add(fld);
                }
            }
            int nSQLExpressionFields = fieldManager.getSQLExpressionFieldCount();
            for (int i = 0; i < nSQLExpressionFields; i++)
            {
                SQLExpressionFieldDefinition fld = fieldManager.getSQLExpressionFieldAt(i);
                if (reportDefinition.containsField(fld) == true)
                {
                    canidateFieldDefinitionSet.add(fld);
                }
            }
            int nSummaryFields = fieldManager.getSummaryFieldCount();
            for (int i = 0; i < nSummaryFields; i++)
            {
                SummaryFieldDefinition fld = fieldManager.getSummaryFieldAt(i);
                if (reportDefinition.containsField(fld) == true)
                {
                    canidateFieldDefinitionSet.add(fld);
                }
            }
            for (FieldDefinition fld : fieldManager.getRunningTotalFields())
            {
                if (reportDefinition.containsField(fld) == true)
                {
                    canidateFieldDefinitionSet.add(fld);
                }
            }
            // These named locals set the two options passed to both the count and the getter, so
            // both iterate the same list.
            boolean indexNone = false;
            boolean includeInvisibleFields = true;
            int nFormulaFields = fieldManager.countFormulaFields(indexNone, includeInvisibleFields);
            for (int i = 0; i < nFormulaFields; i++)
            {
                FormulaFieldDefinition fld = fieldManager.getFormulaFieldAt(i, indexNone, includeInvisibleFields);
                if (reportDefinition.containsField(fld) == true)
                {
                    canidateFieldDefinitionSet.add(fld);
                }
            }
            int nParameterFields = fieldManager.getParameterFieldCount();
            for (int i = 0; i < nParameterFields; i++)
            {
                ParameterFieldDefinition fld = fieldManager.getParameterFieldAt(i);
                if (reportDefinition.containsField(fld) == true)
                {
                    canidateFieldDefinitionSet.add(fld);
                }
            }
            int nSpecialVarFields = fieldManager.getSpecialVarFieldCount();
            for (int i = 0; i < nSpecialVarFields; i++)
            {
                SpecialVarFieldDefinition fld = fieldManager.getSpecialVarFieldAt(i);
                if (printedSpecialVarTypes.contains(fld.getSpecialVarFieldType()) == true)
                {
                    canidateFieldDefinitionSet.add(fld);
                }
            }

            //add the field definitions provided by the report definition helper
            canidateFieldDefinitionSet.addAll(ReportDefinitionHelper.getFieldDefinitions(reportDefinition));

            //build set of already added field definitions, to avoid duplicates
            Set addedFieldDefs = new HashSet();
            for (IDataField dataField : dataFields)
            {
                FieldDefinition fieldDef = dataField.getFieldDefinition();
                if (fieldDef != null)
                {
                    addedFieldDefs.add(fieldDef);
                }
            }

            for (Object aCanidateFieldDefinitionSet : canidateFieldDefinitionSet)
            {
                FieldDefinition fieldDef = (FieldDefinition) aCanidateFieldDefinitionSet;

                //strip out duplicate field defs here
                if (addedFieldDefs.contains(fieldDef))
                {
                    continue;
                }

                //formula based field definitions are only added if one of the checks below applies
                if (fieldDef instanceof FormulaFieldDefinitionBase)
                {
                    FormulaFieldDefinitionBase formulaField = (FormulaFieldDefinitionBase) fieldDef;
                    boolean shouldEvaluate = false;

                    // A formula is added if isSummaryFormulaType() is true, or if isStandardFormula() is true and either its
                    // evaluation time is one of the two listed types or isPure() is true.
                    if (formulaField.isSummaryFormulaType())
                    {
                        shouldEvaluate = true;
                    } else if (formulaField.isStandardFormula())
                    {
                        EvaluationType evalTime = formulaField.getEvaluationType();
                        if (evalTime == EvaluationType.RECURRING ||
                                evalTime == EvaluationType.PRINT_TIME)
                        {
                            shouldEvaluate = true;
                        }
                        else if (formulaField.isPure())
                        {
                            shouldEvaluate = true;
                        }
                    }
                    if (shouldEvaluate == false)
                    {
                        continue;
                    }
                }

                // A null result means no field is made for this definition at the requested level.
                FieldDefinitionDataField fieldDefField = FieldDefinitionDataField.create(fieldDef, options.lowestGroupLevel);
                if (fieldDefField != null)
                {
                    dataFields.add(fieldDefField);
                }
            }
        }

        /**
         * The options passed in.
         */
        private final SessionOptions options;

        /**
         * The report definition.
         */
        private final IReportDefinition reportDefinition;

        /**
         * The list of data fields.
         */
        private List<IDataField> dataFields = new ArrayList<IDataField>();
    }

    /**
     * A helper class used by MetaData to build the list of columns based on the
     * records returned from the FieldCollector.getDataFields() method.
     */
    static class ColumnCollector
    {
        /**
         * Construct a new instance of the column collector.
         *
         * @param reportDefinition - the report definition.
         * @param options          - the options.
         */
        ColumnCollector(IReportDefinition reportDefinition, SessionOptions options)
        {
            columns = new ArrayList<IDataColumn>();
            columnFactory = new DataColumn.ColumnFactory();
            buildColumns(reportDefinition, options);
        }

        /**
         * Returns a list of IDataColumns.
         *
         * @return a list of IDataColumns.
         */
        List<IDataColumn> getColumns()
        {
            return columns;
        }

        /**
         * Builds the list of data columns.
         *
         * @param reportDefinition - the report definition.
         * @param options          - the options.
         */
        private void buildColumns(IReportDefinition reportDefinition, SessionOptions options)
        {
            //get all the field definitions.
            FieldCollector collector = new FieldCollector(reportDefinition, options);
            List fields = collector.getDataFields();

            //wrap each field in a column wrapper
            int nFields = fields.size();
            for (int i = 0; i < nFields; i++)
            {
                IDataField field = (IDataField) fields.get(i);
                IDataColumn dataColumn = columnFactory.createColumn(field);
                // createColumn never returns null, so this check always passes.
                if (dataColumn != null)
                {
                    columns.add(dataColumn);
                }
            }
        }

        /**
         * The list of columns.
         */
        private List<IDataColumn> columns;

        /**
         * Creates unique column names for the fields.
         */
        private DataColumn.ColumnFactory columnFactory;
    }


    /**
     * Creates a complete set of column definitions for the requested report document.
     *
     * @param reportDocument - the report document.
     * @param options        - the session options.
     * @return a complete set of column definitions for the requested report document.
     */
    static MetaData create(ReportDocument reportDocument, SessionOptions options)
    {
        return new MetaData(reportDocument, options);
    }

    /**
     * Constructs the meta data for the report document.
     *
     * @param reportDocument - the report document.
     * @param options        - the session options.
     */
    private MetaData(ReportDocument reportDocument, SessionOptions options)
    {
        // Levels 0 to lowestGroupLevel inclusive are counted, so lowestGroupLevel 2 gives 3.
        this.groupLevelCount = 1 + options.lowestGroupLevel;
        this.lastModificationDateTime = reportDocument.getSavedDateTime();
        // Column indices are positions in the sorted field list, and ReportResultSet's selections
        // index into it.
        this.columns = (new ColumnCollector(reportDocument.getReportDefinition(), options)).getColumns();
    }

    /**
     * Returns the last modification date time of the backing report document.
     *
     * @return the last modification date time of the backing report document.
     */
    @Override
    public DateTimeValue getLastModificationDateTime()
    {
        return lastModificationDateTime;
    }

    /**
     * Returns the nth data column.
     *
     * @param index - the index.
     * @return the nth data column.
     */
    @Override
    public IDataColumn getNthDataColumn(int index)
    {
        return columns.get(index);
    }

    /**
     * Returns the number of data columns.
     *
     * @return the number of data columns.
     */
    @Override
    public int getNDataColumns()
    {
        return columns.size();
    }

    /**
     * Returns the number of group levels, one more than the lowest group level requested.
     *
     * @return the number of group levels.
     */
    @Override
    public int getNGroupLevels()
    {
        return groupLevelCount;
    }

    /**
     * Get the IDataField for the specified column
     *
     * @param index - the column index
     * @return specified IDataField;
     */
    public IDataField getDataField(int index)
    {
        // The cast holds because every column in the list is made by ColumnFactory.
        return ((DataColumn) columns.get(index)).getDataField();
    }

    /**
     * The list of columns.
     */
    private final List<IDataColumn> columns;

    /**
     * The number of group levels.
     */
    private final int groupLevelCount;

    /**
     * The last modification date time of the backing report document.
     */
    private DateTimeValue lastModificationDateTime = null;
}
