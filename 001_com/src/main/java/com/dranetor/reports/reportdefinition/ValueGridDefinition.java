package com.dranetor.reports.reportdefinition;

import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.definition.ClientInfoHolder;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.formatting.FormatHelper;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper.ValueGridDimension;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper.VisualizationDimensionMapRecord;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper.VisualizationMapRecord;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper.VisualizationMeasureMapRecord;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * An abstract representation of the 3 types of value grid
 * (detail, group, and crosstab).
 */
public abstract class ValueGridDefinition implements IDependeeChangedListener
{
    protected ReportDefinitionModel definition;

    /**
     * The index of the area pair associated with this value grid; 0 when there is none.
     */
    protected int pairIndex = 0;

    /**
     * Each value grid owns its own mapper, so uids from nextKey are unique only within this grid.
     */
    protected VisualizationDataMapper mapper = VisualizationDataMapper.create();

    public enum GridDimensionGroupingType
    {
        ON_CHANGE_OF_CONDITION_FIELD,
        FOR_EACH_RECORD,
        FOR_ALL_RECORDS;
        
        public static GridDimensionGroupingType[] getAll()
        {
        	// values() already returns a fresh array; the clone adds a second copy so callers
        	// can't alter a shared one.
        	return GridDimensionGroupingType.values().clone();
        }
    }

    /**
     * Unknown codes assert and return null, so callers must handle a null result. The casts need
     * in_rptDef to be a ReportDefinitionModel.
     */
    public static ValueGridDefinition create(ValueGridType in_valueGridType,
                                             IReportDefinition in_rptDef)
    {
        ValueGridDefinition vgDef = null;
        switch (in_valueGridType.getCode())
        {
            case ValueGridType.DETAIL_CODE:
                vgDef = new DetailValueGridDefinition((ReportDefinitionModel)
                                                      in_rptDef);
                break;
            case ValueGridType.GROUP_CODE:
                vgDef = new GroupValueGridDefinition((ReportDefinitionModel)
                                                     in_rptDef);
                break;
            case ValueGridType.CROSS_TAB_CODE:
                vgDef = new CrossTabValueGridDefinition((ReportDefinitionModel)
                                                        in_rptDef);
                break;
            default:
                CrystalAssert.ASSERT(false,"Not Implemented");
        }
        return vgDef;
    }

    public abstract ValueGridType getType();

    /**
     * Subclasses should make exactly one of the three is... methods true; the checks run for-each,
     * then for-all, then condition field.
     */
    public GridDimensionGroupingType getGroupingType()
    {
        if (isForEachRecord())
        {
            return GridDimensionGroupingType.FOR_EACH_RECORD;
        }
        else if (isForAllRecords())
        {
            return GridDimensionGroupingType.FOR_ALL_RECORDS;
        }
        else
        {
            // With only the defaults overridden, this falls through to the condition-field case.
            assert (isOnChangeOfConditionField());
            return GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD;
        }
    }

    public boolean isForEachRecord()
    {
        return false;
    }

    public boolean isForAllRecords()
    {
        return false;
    }

    public boolean isOnChangeOfConditionField()
    {
        return true;
    }

    public abstract boolean isCrossTabCapable();
    public abstract boolean isGroupBased();

    /**
     * Sets the group level(s) of this grid from the given index; a grid that keeps no group
     * levels of its own ignores it.
     * @param groupLevel the index the grid's group levels are derived from
     */
    void setGroupLevel(int groupLevel)
    {
    }

    /**
     * Determine if a Value Grid should be considered a Standard Value Grid. A grid with none of
     * the customizations a subclass checks for is standard.
     * @return true if the grid is standard.
     */
    public boolean isStandard()
    {
        return true;
    }

    /**
     * @return whether the grid holds everything it needs to be evaluated: by default, whether it
     *         is enabled (all its group and summary fields are defined).
     */
    public boolean isComplete()
    {
        return isEnabled();
    }

    /**
     * @return whether this is a simple detail grid (one grouping or per-record calculation, one
     *         summary); only a detail grid can be one.
     */
    public boolean isSimpleDetail()
    {
        return false;
    }

    /**
     * Resolves the references read by load into objects of the report, once the report is
     * loaded; a grid that holds no such references does nothing.
     */
    void resolveReferences()
    {
    }

    /**
     * @return the areaPair's index associated with this value grid.
     */
    public int getPairIndex()
    {
        return pairIndex;
    }

    void reset()
    {

    }

    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Sets the dimension for this grid; does nothing by default.
     * @param in_dimension
     */
    void setDimension(int in_dimension)
    {
    }

    // Constructor
    ValueGridDefinition(ReportDefinitionModel in_document)
    {
        definition = in_document;
    }

    /**
     * @return the Locale.
     */
    public Locale getLocale()
    {
        return getDefinition().getLocale();
    }

    /**
     * @return the associated definition.
     */
    ReportDefinitionModel getDefinition()
    {
        return definition;
    }

    /**
     * Clears the object's state; does nothing by default.
     */
    void clearState()
    {
    }

    /**
     * Sets the associated AreaPair object of this value grid. The pair index is its grouping level
     * (0 the report pair, group index + 1 a group pair), not its place in the document's pair list,
     * which holds the page pair first.
     * @param in_areaPair the associated AreaPair
     */
    void setAreaPair(AreaPair in_areaPair)
    {
        pairIndex = (in_areaPair == null)? 0: in_areaPair.getNestingLevel();
    }

    /**
     * Returns true if this value grid uses or may use a formula.
     * @return true if this value grid uses or may use a formula
     */
    public boolean hasFormulaDependency()
    {
        // When dependency checking is skipped in the report options, this always reports no
        // formula dependency.
        if (definition.getReportOptions().isDependencyCheckSkipped())
            return false;

        Set<FieldDefinition> fields;
        fields = new HashSet<FieldDefinition>();
        DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        // Only formula and summary fields are gathered, recursing into formulas, so formulas
        // nested in summaries or group options are found.
        options.recurseIntoFormulas = true;
        options.includeDatabaseFields = false;
        options.includeIf = false;
        options.includeInternal = true;
        options.includeDo = false;
        options.includeTry = true;

        int summaryCount = getSummaryCount();
        for (int i = 0; i < summaryCount; i++)
        {
            SummaryFieldDefinition field = getSummaryField(i);
            FieldDefinition.addDependencies(field,fields,options);
        }
        int groupCount = getGroupOptionsCount();
        for (int i = 0; i < groupCount; i++)
        {
            GroupOptions groupOptions = (GroupOptions) getGroupOptions(i);
            groupOptions.collectDependencies(fields,options);
        }
               
        for (FieldDefinition refField: fields)
        {
            // A formula field with no text does not count as a dependency.
            if ((refField instanceof FormulaFieldDefinition)
                && ((FormulaFieldDefinition) refField).hasFormulaText())
                return true;
        }
        return false;
    }
    
    public VisualizationDataMapper.VisualizationMeasureMapRecord addMeasureRecord(String in_displayName,
                                                                                  VisualizationDataMapper.ValueGridMeasure in_value,
                                                                                  int in_index, String in_formulaForm)
    {
    	// The uid is a decimal string one above the largest existing key, e.g. "3" when keys "0"
    	// to "2" exist.
    	String uid = mapper.nextKey();
    	
        ClientInfoHolder holder = new ClientInfoHolder(uid, "", "");
        // Both large doubles are passed as they stand to MeasureValues.
        MeasureValues measureValues = new MeasureValues(in_formulaForm, holder,
                                                        FormatHelper.UNDEFINED_FORMAT,
                                                        true, 1.7E308,
                                                        1.7E308);
        mapper.addMeasureRecord(uid, in_displayName, measureValues, in_index, in_value);
        
        return getMeasureRecord(uid);
    }

    public VisualizationDataMapper.VisualizationDimensionMapRecord addDimensionRecord(String in_displayName,
                                                                                      GridDimensionGroupingType in_type,
                                                                                      int in_index,
                                                                                      String in_formulaForm)
    {
        boolean onChangeOfConditionField = in_type 
        				== GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD;
        // Condition-field dimensions allow only index 0 or 1 (0 becomes COLUMN, 1 becomes ROW);
        // other grouping types ignore in_index.
        if (onChangeOfConditionField && ((in_index < 0) || (in_index > 1)))
            throw new IllegalArgumentException("options index can only be 0 or 1");
        
        String uid = mapper.nextKey();
        
        ClientInfoHolder holder = new ClientInfoHolder(uid, "", "");
        DimensionLabels dimensionLabels = new DimensionLabels(in_formulaForm,
                                                              holder, null,
                                                              DataType.STRING,
                                                              DataStructure.SIMPLE);
        // Condition fields map their index to a dimension;
        // all other grouping types default to Column.
        ValueGridDimension dimension = onChangeOfConditionField ?
                	ValueGridDimension.of(in_index) : ValueGridDimension.COLUMN;

        // Non-condition dimensions are stored with index -1, so getDimensionNameByIndex(-1) may
        // find any one of them.
        int index = onChangeOfConditionField ? in_index : -1;

        mapper.addDimensionRecord(uid, in_displayName, dimensionLabels, index,
                                  dimension, in_type);
        
        return getDimensionRecord(uid);
    }
    
    public abstract FieldDefinition getField(int index);

    abstract void save(IOutputArchive writer)
        throws SaveLoadException, ArchiveException;

    public abstract void load(IInputArchive reader)
        throws SaveLoadException, ArchiveException;

    public abstract int getFieldCount();
    
    abstract void collectDependencies(Set<FieldDefinition> fieldSet, 
                                  DependencyFieldSetOptions fieldSetOptions);
    public abstract int getSummaryCount();

    public abstract SummaryFieldDefinition getSummaryField(int index);

    public abstract IGroupOptions getGroupOptions(int index);
    
    public abstract int getGroupOptionsCount();

    public List<VisualizationDimensionMapRecord> getDimensionRecords()
    {
    	return mapper.getDimensionRecords();
    }

    public List<VisualizationMeasureMapRecord> getMeasureRecords()
    {
    	return mapper.getMeasureRecords();
    }
        
    /**
     * Returns null both when the uid is unknown and when it names a measure record.
     */
    public VisualizationDimensionMapRecord getDimensionRecord(String in_uid)
    {
    	VisualizationMapRecord vmMapRecord = mapper.getRecord(in_uid);
    	
    	return vmMapRecord instanceof VisualizationDimensionMapRecord ? 
    			((VisualizationDimensionMapRecord) vmMapRecord) : null;
    }

    public VisualizationMeasureMapRecord getMeasureRecord(String in_uid)
    {
    	VisualizationMapRecord vmMapRecord = mapper.getRecord(in_uid);
    	
    	return vmMapRecord instanceof VisualizationMeasureMapRecord ? 
    			((VisualizationMeasureMapRecord) vmMapRecord) : null;
    }

    public VisualizationDimensionMapRecord findDimensionRecord(String in_formulaForm, 
    		int in_dimensionContainerTypeValue)
    {
        for (VisualizationDimensionMapRecord dimensionRecord : mapper.getDimensionRecords())
        {
            // Labels are compared by content, so an equal String matches as well as the same instance.
            if (Objects.equals(dimensionRecord.getLabel(), in_formulaForm) && 
                    dimensionRecord.getSubIndex() == in_dimensionContainerTypeValue)
            {
                return dimensionRecord;
            }
        }
        return null;
    }

    public VisualizationDimensionMapRecord findDimensionRecordByContainer(DataContainer in_dataContainer)
    {
        ClientInfoHolder holder = in_dataContainer.getClientInfoHolder();
        String uid = holder.getUid();

        return getDimensionRecord(uid);
    }

    public VisualizationMeasureMapRecord getMeasureRecordByContainer(DataContainer in_dataContainer)
    {
        ClientInfoHolder holder = in_dataContainer.getClientInfoHolder();
        String uid = holder.getUid();

        return getMeasureRecord(uid);
    }

    /**
     * Gets the condition field index
     * @param in_formulaForm
     * @return the condition field index or -1 if not a condition field
     */
    public int getConditionFieldIndex(String in_formulaForm)
    {
    	VisualizationDimensionMapRecord dimensionRecord;
    	
        dimensionRecord = findDimensionRecord(in_formulaForm, 0);
        
        // Only condition-field records with subIndex 0 count; everything else gives -1.
        return (dimensionRecord != null) && (dimensionRecord.getGroupingType() == 
        	GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD) ? 
        			dimensionRecord.getIndex() : -1;
    }
    
    /**
     * Gets the condition field index
     * @return the condition field index or -1 if not a condition field
     */
    public int getConditionFieldIndexByContainer(DataContainer in_dataContainer)
    {
    	VisualizationDimensionMapRecord dimensionRecord;
    	
        dimensionRecord = findDimensionRecordByContainer(in_dataContainer);
        
        return (dimensionRecord != null) &&  (dimensionRecord.getGroupingType() == 
        	GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD) ? 
        		dimensionRecord.getIndex() : -1;
    }

    /**
     * Gets the label of the dimension record with the given index.
     * @param in_index the condition field index in the current model.
     * @return the dimension label, or null if there is none
     */
    public String getDimensionNameByIndex(int in_index)
    {
        // Records come from a HashMap, so if several share the index, which one is returned is not
        // defined.
        for (VisualizationDimensionMapRecord dimensionRecord : mapper.getDimensionRecords())
        {
            if (dimensionRecord.getIndex() == in_index)
            {
                return dimensionRecord.getLabel();
            }
        }
        return null;
    }

    public VisualizationDataMapper getMapper()
    {
    	return mapper;
    }

    abstract int getAreaCount();

    abstract void writeRecord(ITslvOutputRecordArchive recordArchive, 
    		ReportDefinitionModel reportDefinition) throws SaveLoadException, ArchiveException;
}
