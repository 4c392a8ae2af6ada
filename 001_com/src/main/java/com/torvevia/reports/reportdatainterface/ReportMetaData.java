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
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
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

/***
 * Implementation of IMetaData
 */
class ReportMetaData implements IMetaData
{
    static ReportMetaData create(ReportDocument cReportDoc, SessionOptions options)
    {
        return new ReportMetaData(cReportDoc, options);
    }

    /*** Constructor */
    private ReportMetaData(ReportDocument cReportDoc, SessionOptions options)
    {
        // Levels run from 0 to lowestGroupLevel inclusive, so a lowestGroupLevel of 2 gives 3
        // levels (0, 1 and 2), matching the numbering used by groupLevelOf.
        _nGroupLevels = options.lowestGroupLevel + 1;
        // Captured once at construction; later calls return this same value.
        _cLastModificationDateTime = cReportDoc.getCurrentDateTime();
        // Columns are computed once here; the metadata does not change after construction.
        _dataColumns = (new DataColumnCollector(cReportDoc.getEngine(), options)).getColumns();
    }
    
    /***
     * @return the last modification date/time for this report.
     */
    public DateTimeValue getLastModificationDateTime()
    { 
        return _cLastModificationDateTime;
    }
    
    /***
     * @return the nth DataColumn from this report's MetaData.
     */
    public IDataColumn getNthDataColumn(int i)
    {
        // i must lie in 0 to getNDataColumns() - 1, otherwise the list throws
        // IndexOutOfBoundsException.
        return _dataColumns.get(i);
    }
    
    /**
     * @return the nth IDataField from this report's MetaData.
     */
    public IDataField getDataField(int i)
    {
        // Relies on every column being a BaseTotaller; any other IDataColumn makes this cast throw
        // ClassCastException.
        return ((BaseTotaller) _dataColumns.get(i)).getDataField();
    }

    /***
     * @return the number of DataColumns for this report.
     */
    public int getNDataColumns()
    {
        return _dataColumns.size();
    }
    
    /***
     * @return the number of group levels for this report.
     */
    public int getNGroupLevels()
    {
        return _nGroupLevels;
    }

    /*** Collated column metadata. */
    private final List<IDataColumn> _dataColumns;
    /*** Number of group levels for this report. */
    private final int _nGroupLevels;
    /*** Last modification date/time for this report. */
    private DateTimeValue _cLastModificationDateTime = null;

    static class DataFieldCollector
    {
        /*** Constructor */
        DataFieldCollector(IReportDefinition cReportDef, SessionOptions options)
        {
            super();

            _cReportDef = cReportDef;
            _cOptions = options;
            
            // we must populate the set of special variables that should be included
            specialVarTypes.add(SpecialVarFieldType.printDate);
            // The set is static and shared by all collectors; adding the same types again on each
            // construction leaves it unchanged.
            specialVarTypes.add(SpecialVarFieldType.printTime);
            specialVarTypes.add(SpecialVarFieldType.modificationDate);
            specialVarTypes.add(SpecialVarFieldType.modificationTime);
            specialVarTypes.add(SpecialVarFieldType.dataDate);
            specialVarTypes.add(SpecialVarFieldType.dataTime);
            specialVarTypes.add(SpecialVarFieldType.recordNumber);
            specialVarTypes.add(SpecialVarFieldType.pageNumber);
            specialVarTypes.add(SpecialVarFieldType.groupNumber);
            specialVarTypes.add(SpecialVarFieldType.totalPageCount);
            specialVarTypes.add(SpecialVarFieldType.reportTitle);
            specialVarTypes.add(SpecialVarFieldType.reportComments);
            specialVarTypes.add(SpecialVarFieldType.recordSelection);
            specialVarTypes.add(SpecialVarFieldType.groupSelection);
            specialVarTypes.add(SpecialVarFieldType.filename);
            specialVarTypes.add(SpecialVarFieldType.fileAuthor);
            specialVarTypes.add(SpecialVarFieldType.fileCreationDate);
            specialVarTypes.add(SpecialVarFieldType.pageNofM);
            specialVarTypes.add(SpecialVarFieldType.hPageNumber);
            specialVarTypes.add(SpecialVarFieldType.currentCEUserName);
            specialVarTypes.add(SpecialVarFieldType.currentCEUserID);
            specialVarTypes.add(SpecialVarFieldType.currentCEUserTimeZone);
            specialVarTypes.add(SpecialVarFieldType.printTimeZone);
            specialVarTypes.add(SpecialVarFieldType.dataTimeZone);

            specialVarTypes.add(SpecialVarFieldType.contentLocale);
            specialVarTypes.add(SpecialVarFieldType.selectionLocale);

            // Must run last: it reads the report definition, the options and the special variable
            // set assigned above.
            collectFields();
        }

        List<IDataField> getDataFields()
        {
            return _dataFields;
        }

        /***
         * Add the data column metadata for a single section, at a single page level 
         */
        private void addSectionFields(Section cSection, boolean bHLocation)
        {
            List<ReportObject> sectionObjects = cSection.getReportObjects();

            for (ReportObject reportObject : sectionObjects)
            {
                ReportObjectDataField dataField = ReportObjectDataField.create(reportObject, bHLocation);
                if (dataField != null)
                    _dataFields.add(dataField);
            }
        }

        /***
         * Return the specific group level for an area
         */
        static int groupLevelOf(Area area)
        {
            // first check if the area is a group header/footer
            if (area.isGroupArea())
            {
                int nGroup = area.getGroupNumber();
                // Group numbers are shifted up by one so that level 0 stays free for areas that
                // are neither group nor detail; group 0 becomes level 1.
                return nGroup + 1;
            }
            else if (area.isDetailArea())
            {
                int nDetailLevel = area.getDetailSettings().getDetailLevel();
                return nDetailLevel + 1;
            }
            // Areas that are neither group nor detail are level 0 and are therefore never skipped
            // by the group level check.
            return 0;
        }

        /***
         * Add the data column metadata for a single area, at a single page level of location 
         */
        private void addAreaFields(Area cArea)
        {
            // Skip this area if the group level that it represents is more detailed than we care
            // about
            if (groupLevelOf(cArea) > _cOptions.lowestGroupLevel)
            {
                // A lowestGroupLevel of 1 keeps areas of level 0 and 1 and skips group 1 (level 2)
                // and any detail area of level 2 or more.
                return;
            }

            // Visibility is checked only when the options ask for it; otherwise hidden areas and
            // sections are collected too.
            if (_cOptions.respectSectionAreaVisibility && DataRecordFormatterUtils.isAreaHidden(cArea, _cReportDef, _cOptions.getDrilldownGroupLevel()))
            {
                return;
            }

            for (Section section : cArea.getSections())
            {
                if (_cOptions.respectSectionAreaVisibility && DataRecordFormatterUtils.isSectionHidden(section))
                {
                    continue;
                }
                // Each section is scanned once for each value of the location flag, so one report
                // object can yield two data fields.
                boolean forHiddenBecausePageLevel = false;
                addSectionFields(section, forHiddenBecausePageLevel);
                boolean dH = true;
                addSectionFields(section, dH);
            }
        }

        /*** Compile all data fields and sort them. */
        private void collectFields()
        {
            // add fields to always export
            _dataFields.add(SpecialDataField.GROUP_LEVEL);
            _dataFields.add(SpecialDataField.PRINT_RECORD_NUMBER);
            _dataFields.add(SpecialDataField.TICK_COUNT);
            _dataFields.add(SpecialDataField.GROUP_PATH);
            // These fixed fields are added first, but the final sort, not insertion order, decides
            // their position.
            _dataFields.add(SpecialDataField.RECORD_NUMBER);

            // collect the fields in the primary and secondary area of each area pair
            for (AreaPair areaPair : _cReportDef.getAreaPairs())
            {
                addAreaFields(areaPair.getPrimaryArea());

                // For a multi-page pair only the primary area is collected.
                if (!areaPair.isMultiPage())
                {
                    addAreaFields(areaPair.getSecondaryArea());
                }
            }

            // Field definitions must be added after the area fields, because
            // addFieldDefinitionFields skips definitions already held by a collected data field.
            if (_cOptions.includeFieldDefinitions)
            {
                addFieldDefinitionFields();
            }

            // finally, sort the fields
            Collections.sort(_dataFields, new DataFieldComparator());

        }

        /*** A list of collected data fields. */
        private List<IDataField> _dataFields = new ArrayList<IDataField>();

        /*** Report definition */
        private final IReportDefinition _cReportDef;

        /*** The set of special variables that should be included as fields */
        private static final Set<SpecialVarFieldType> specialVarTypes = new HashSet<SpecialVarFieldType>();

        /***
         * Gets all the field defs and makes up column metadata for them
         */
        private void addFieldDefinitionFields()
        {
            IFieldManager pFieldManager = _cReportDef.getFieldManager();
            // A set, so a definition found both by the loops below and by the helper is added
            // once; its iteration order does not matter because the fields are sorted at the end.
            Set<FieldDefinition> fields = new HashSet<FieldDefinition>();

            // get all the different field definition types
            {
                int size = pFieldManager.getNDatabaseFields();
                for (int n = 0; n < size; n++)
                {
                    DatabaseFieldDefinition databaseField = pFieldManager.getDatabaseField(n);
                    if (_cReportDef.isFieldUsed(databaseField))
                    {
                        fields.add(databaseField);
                    }
                }

                size = pFieldManager.getNSQLExpressionFields();
                for (int n = 0; n < size; n++)
                {
                    SQLExpressionFieldDefinition sqlExpressionField = pFieldManager.getSQLExpressionField(n);
                    if (_cReportDef.isFieldUsed(sqlExpressionField))
                    {
                        fields.add(sqlExpressionField);
                    }
                }

                size = pFieldManager.getNSummaryFields();
                for (int n = 0; n < size; n++)
                {
                    SummaryFieldDefinition summaryField = pFieldManager.getSummaryField(n);
                    if (_cReportDef.isFieldUsed(summaryField))
                    {
                        fields.add(summaryField);
                    }
                }

                List<RunningTotalFieldDefinition> runningTotals = pFieldManager.getRunningTotalFields();
                for (RunningTotalFieldDefinition runningTotal : runningTotals)
                {
                    if (_cReportDef.isFieldUsed(runningTotal))
                    {
                        fields.add(runningTotal);
                    }
                }

                // The same flag values must be passed to getNFormulaFields and getFormulaField, or
                // the count and the indexes refer to different lists.
                size = pFieldManager.getNFormulaFields(false, true);
                for (int n = 0; n < size; n++)
                {
                    FormulaFieldDefinition formulaField = pFieldManager.getFormulaField(n, false, true);
                    if (_cReportDef.isFieldUsed(formulaField))
                    {
                        fields.add(formulaField);
                    }
                }

                size = pFieldManager.getNParameterFields();
                for (int n = 0; n < size; n++)
                {
                    ParameterFieldDefinition parameterField = pFieldManager.getParameterField(n);
                    if (_cReportDef.isFieldUsed(parameterField))
                    {
                        fields.add(parameterField);
                    }
                }

                SpecialVarFieldType specialVarType;
                size = pFieldManager.getNSpecialVarFields();
                for (int n = 0; n < size; n++)
                {
                    SpecialVarFieldDefinition specialVar = pFieldManager.getSpecialVarField(n);
                    specialVarType = specialVar.getSpecialVarType();
                    // Special variables are filtered by type only, not by isFieldUsed like the
                    // other kinds.
                    if (specialVarTypes.contains(specialVarType))
                    {
                        fields.add(specialVar);
                    }
                }
            }

            // add the field definitions collected by the report definition helper
            fields.addAll(ReportDefinitionHelper.collectReferencedFields(_cReportDef));

            // collect a set of previously collected field defs
            // to avoid collecting the same field def multiple times
            Set<FieldDefinition> collectedFieldDefs = new HashSet<FieldDefinition>();
            // Built from the fields collected so far, so only the fixed special fields and the
            // area fields are checked against.
            for (IDataField dataField : _dataFields)
            {
                FieldDefinition fd = dataField.getFieldDefinition();
                if (fd != null)
                    collectedFieldDefs.add(fd);
            }

            // add columns for each field definitions
            for (FieldDefinition fd : fields)
            {
                // bailout if we've already seen this field def
                if (collectedFieldDefs.contains(fd))
                    continue;

                // Non-formula definitions are always collected; formulas start as excluded and are
                // enabled only by the cases below.
                boolean getField = true;

                // if we have a formula, we need to make sure to bring in the correct set of fields
                EvaluationType evaltype;
                if (fd instanceof FormulaFieldDefinitionBase)
                {
                    getField = false;
                    FormulaFieldDefinitionBase formula = (FormulaFieldDefinitionBase) fd;
                    // A formula that is neither a summary formula nor a standard formula is never
                    // collected.
                    if (formula.isSummaryFormulaType())
                    {
                        getField = true;
                    } 
                    else if (formula.isStandardFormula())
                    {
                        evaltype = formula.getEvaluationType();
    
                        // formulas with these evaluation types are always collected
                        if (evaltype == EvaluationType.forEveryRecord || evaltype == EvaluationType.whenCondition)
                        {
                            getField = true;
                        }
                        else
                        {
                            // for other formulas collect only if they are pure-type
                            if (formula.isPure())
                            {
                                getField = true;
                            }
                        }
                    }
                }

                if (getField)
                {
                    // Create may return null, in which case the definition produces no field.
                    FieldDefinitionDataField dataField = FieldDefinitionDataField.create(fd, _cOptions.lowestGroupLevel);
                    if (dataField != null)
                        _dataFields.add(dataField);
                }
            }
        }

        private final SessionOptions _cOptions;
    }

    /***
     * Collects and stores all the columns from the reportdefinition before exporting begins. 
     */
    static class DataColumnCollector
    {
        /***
         * Constructor
         */
        DataColumnCollector(IReportDefinition cReportDef, SessionOptions options)
        {
            super();
            // All columns are built in the constructor, so getColumns always returns a finished
            // list.
            collectColumns(cReportDef, options);
        }

        /**
         * Returns the collector's own list, not a copy.
         */
        List<IDataColumn> getColumns() { return _columns; }

        /***
         * Collects all the columns from the reportdefinition in the order of the sorted data fields
         */
        private void collectColumns(IReportDefinition cReportDef, SessionOptions options)
        {
            // get the data fields that must be converted to data columns
            DataFieldCollector fieldCollector = new DataFieldCollector(cReportDef, options);
            List<IDataField> dataFields = fieldCollector.getDataFields();

            // Fields that cannot be converted are dropped, so a column index need not match the
            // index of its field in the sorted list.
            int nMax = dataFields.size();
            for (int n = 0; n < nMax; n++)
            {
                IDataField pDataField = dataFields.get(n);
                // data fields that cannot be converted to a data column are skipped
                IDataColumn dataColumn = converter.createColumn(pDataField);

                if (dataColumn != null)
                    _columns.add(dataColumn);
            }
        }

        private List<IDataColumn> _columns = new ArrayList<IDataColumn>();
        // A single instance can convert many fields.
        private BaseTotaller.ColumnFactory converter = new BaseTotaller.ColumnFactory();
    }

    static class DataFieldComparator implements Comparator<IDataField>
    {
        public int compare(IDataField o1, IDataField o2)
        {
            int source1 = o1.getKind();
            int source2 = o2.getKind();
            // Sort keys in order: kind, source name, unformatted before formatted, level, object
            // name, field name, then field definition.
            if (source1 != source2) { return (source1 > source2) ? 1 : -1; }
            
            int name = o1.getSourceName().compareTo(o2.getSourceName());
            if (name != 0) { return name; }

            boolean formatted1 = o1.isFormatted();
            boolean formatted2 = o2.isFormatted();
            if (formatted1 != formatted2)
                return formatted1 ? 1 : -1;

            int level1 = o1.getLevel();
            int level2 = o2.getLevel();
            if (level1 != level2) { return (level1 > level2) ? 1 : -1; }

            // Reused for each of the remaining comparison steps; a non-zero value at any step
            // decides the order.
            int byDefaultOrder = 0;
            
            // both ReportObjects non-null or null -- ready to compare
            ReportObject object1 = o1.getReportObject();
            ReportObject object2 = o2.getReportObject();
            if (object1 != null && object2 != null)
            {
                byDefaultOrder = object1.getObjectName().compareTo(object2.getObjectName());
                if (byDefaultOrder != 0)
                    return byDefaultOrder;
            }
            // if statement is here to catch cases were both ReportObjects are null
            // if one was null and the other not we have a problem
            else if (object1 != object2)
            {
                // If only one of the two fields has a report object, this throws and aborts the
                // sort, so every field of the same kind, name, formatting and level must agree on
                // having a report object.
                throw new IllegalArgumentException("Programming error, should be none is null or both are null!");
            }

            byDefaultOrder = o1.getName().compareTo(o2.getName());
            if (byDefaultOrder != 0)
                return byDefaultOrder;
            
            // field def should not be null at this stage
            FieldDefinition fd1 = o1.getFieldDefinition();
            FieldDefinition fd2 = o2.getFieldDefinition();
            if (fd1 != null && fd2 != null)
            {
                // Only summary definitions of the same type get a further comparison; any other
                // pair of same-typed definitions keeps 0 and reaches the exception below.
                if (fd1.getFieldDefinitionType() != fd2.getFieldDefinitionType())
                {
                    byDefaultOrder = String.valueOf(fd1.getFieldDefinitionType()).compareTo(String.valueOf(fd2.getFieldDefinitionType()));
                }
                else if (fd1 instanceof SummaryFieldDefinition && fd2 instanceof SummaryFieldDefinition)
                {
                    // compare summary field definitions
                    SummaryFieldDefinition sfd1 = (SummaryFieldDefinition) fd1;
                    SummaryFieldDefinition sfd2 = (SummaryFieldDefinition) fd2;

                    // just move on if they are different,
                    // what we really want here is just a consistent
                    // but arbitrary way of ordering the summary field definitions
                    if (sfd1.isEquivalentTo(sfd2))
                        byDefaultOrder = 0;
                    else
                        byDefaultOrder = Integer.compare(System.identityHashCode(sfd1), System.identityHashCode(sfd2));
                }
            }

            if (byDefaultOrder != 0)
                return byDefaultOrder;

            // Two fields that tie on every key above end here, which makes Collections.sort throw
            // and so stops the whole metadata from being built; the collectors must never yield
            // two such fields.
            throw new IllegalArgumentException("Programming error, two data fields should be different at this stage!");
        }
    }
}
