/*
 * Keeps the field definitions of one report definition: database, formula, custom function,
 * special variable, summary, group name, parameter, running total and SQL expression fields, each
 * in its own ordered list. Lookups find fields by position, by name with a type prefix such as
 * '@', '?', '#' or '%', or through the few hash indexes. The create and get methods for summary,
 * group name and special variable fields return an existing equal field when there is one, so the
 * lists hold no duplicates. Loading runs in two steps: readHeader reads the counts and pads each
 * list with null placeholders, then readFields fills those slots in the same order that
 * writeHeader and writeFields store them.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.formulas.FormulaService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract class DefinitionOwner implements IFieldManager
{
	/**
	 * The logger category is a fixed string and is not derived from this class's name.
	 */
	private static final Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");
	
	/**
	 * Replaced by readHeader during loading, so it can differ from the model passed to the
	 * constructor.
	 */
	protected ReportDefinitionModel reportDefinition = null;
	protected List<DatabaseFieldDefinition> databaseFields = new ArrayList<DatabaseFieldDefinition>();
	protected List<FormulaFieldDefinition> formulaFields = new ArrayList<FormulaFieldDefinition>();
	protected List<CustomFunctionFieldDefinition> customFunctionFields = new ArrayList<CustomFunctionFieldDefinition>();
	protected List<SpecialVarFieldDefinition> specialVarFields = new ArrayList<SpecialVarFieldDefinition>();
	protected List<SummaryFieldDefinition> summaryFields = new ArrayList<SummaryFieldDefinition>();
	protected List<GroupNameFieldDefinition> groupNameFields = new ArrayList<GroupNameFieldDefinition>();
	protected List<ParameterFieldDefinition> parameterFields = new ArrayList<ParameterFieldDefinition>();
	protected List<RunningTotalFieldDefinition> runningTotalFields = new ArrayList<RunningTotalFieldDefinition>();
	protected List<SQLExpressionFieldDefinition> sqlExpressionFields = new ArrayList<SQLExpressionFieldDefinition>();
	protected List<DSParameterFormulaDefinition> dsParameterFormulas = new ArrayList<DSParameterFormulaDefinition>();
	/**
	 * Null until buildFormulaIndex runs; while null, getFormulaFieldByName falls back to a linear
	 * scan of formulaFields.
	 */
	protected Map<String, FormulaFieldDefinition> formulaFieldIndex = null;
	/**
	 * Keyed by lower-cased qualified name and filled only while readFields loads database fields,
	 * so fields added in other ways are found only by the display-name scan in
	 * getDatabaseFieldByKey.
	 */
	protected Map<String, DatabaseFieldDefinition> databaseFieldIndex = new HashMap<String, DatabaseFieldDefinition>();
	protected Map<SpecialVarFieldType, SpecialVarFieldDefinition> specialVarFieldIndex = new HashMap<SpecialVarFieldType, SpecialVarFieldDefinition>();
	/**
	 * Not interpreted here; it is read in readHeader and written back unchanged in writeHeader.
	 */
	protected boolean storedFlag = false;
	protected boolean fieldsBound = false;
	/**
	 * Number of special variable records in the archive, taken from the header; readFields loads
	 * exactly this many before creating defaults for the rest.
	 */
	protected int specialVarRecordCount = 0;
	/**
	 * Next candidate parameter number for allocateId; raised by reserveId and wrapped to 0 once it
	 * leaves the range 0 to 65534.
	 */
	private int nextId = 0;
	
	/**
	 * Starting bound with true unbinds nothing, because only false walks the lists.
	 */
	DefinitionOwner(ReportDefinitionModel reportDefinition) {
		this.reportDefinition = reportDefinition;
		setFieldsBound(true);
	}
	
	@Override
	public IReportDefinition getReportDefinition() {
		return reportDefinition;
	}
	
	/**
	 * Hands out the next free number from nextId, skipping any number already used as a parameter
	 * number. For example, with nextId at 65535 it wraps to 0; if parameter 0 exists the loop
	 * moves on and returns 1, leaving nextId at 2.
	 */
	int allocateId() {
		int id = 0;
		if (nextId < 0 || nextId >= 65535)
			nextId = 0;
		id = nextId ++;
		while (getParameterFieldByNumber(id) != null) {
			if (nextId < 0 || nextId >= 65535)
				nextId = 0;
			id = nextId ++;
		}
		return id;
	}
	
	/**
	 * Only raises nextId, never lowers it: with nextId 3, reserveId(5) sets it to 6, while
	 * reserveId(1) leaves it at 3.
	 */
	void reserveId(int id) {
		if (nextId < id + 1)
			nextId = id + 1;
	}
	
	protected IReportDataFoundation getDataFoundation() {
		return reportDefinition.getDataFoundation();
	}
	
	/**
	 * IFieldManager Members
	 */
	@Override
	public int getFieldCount() {
		return databaseFields.size();
	}

	@Override
	public DatabaseFieldDefinition getDatabaseFieldAt(int index) {
		return databaseFields.get(index);
	}

	@Override
	public int indexOfDatabaseField(DatabaseFieldDefinition field) {
		return databaseFields.indexOf(field);
	}

	/**
	 * The name must be non-null because it is lower-cased before the index lookup.
	 */
	@Override
	public DatabaseFieldDefinition getDatabaseFieldByKey(String fullyQualifiedName) {

		// A hit in the index wins; a miss falls through to a case-insensitive match on display
		// name, which also covers fields added after loading.
		if (databaseFieldIndex != null) {
			DatabaseFieldDefinition field = databaseFieldIndex.get(fullyQualifiedName.toLowerCase());
			if (field != null) {
				return field;
			}
		}

		for (DatabaseFieldDefinition field : databaseFields) {
			if (fullyQualifiedName.equalsIgnoreCase(field.getDisplayName()))
				return field;
		}
		return null;
	}

	@Override
	public List<FormulaFieldDefinitionBase> getFormulaFieldBases() {
		final List<FormulaFieldDefinitionBase> result = new ArrayList<FormulaFieldDefinitionBase>();
		result.addAll(customFunctionFields);
		result.addAll(formulaFields);
		result.addAll(dsParameterFormulas);
		result.add(reportDefinition.getRecordSelectionFormula());
		result.add(reportDefinition.getGroupSelectionFormula());
		result.add(reportDefinition.getRecordSearchFormula());
		result.add(reportDefinition.getSavedDataSelectionFormula());
		result.add(reportDefinition.getGroupSearchFormula());
		result.add(reportDefinition.getViewTimeRecordSelectionFormula());
		return result;
	}
	
	/**
	 * Returns a new list holding only visible formulas, so hidden ones are left out.
	 */
	@Override
	public List<FormulaFieldDefinition> getFormulaFields() {
		List<FormulaFieldDefinition> result = new ArrayList<FormulaFieldDefinition>();
		for (FormulaFieldDefinition field : formulaFields) {
			if (field.isVisible()) {
				result.add(field);
			}
		}
		return result;
	}

	public int getFormulaFieldCount2() {
		return countFormulaFields(true, false);
	}

	@Override
	public int countFormulaFields(boolean countRuntimeFields, boolean includeHiddenFormulas) {
		if (!countRuntimeFields) {
			return formulaFields.size();
		}
		else {
			int count = 0;
			for (FormulaFieldDefinition field : formulaFields) {
				if (field.isVisible() || (includeHiddenFormulas && field.isHidden())) {
					++count;
				}
			}
			return count;
		}
	}

	public FormulaFieldDefinition getFormulaField(int arrayIndex) {
		return getFormulaFieldAt(arrayIndex, true, false);
	}

	@Override
	public FormulaFieldDefinition getFormulaFieldAt(int index, boolean countRuntimeFormulas, boolean includeHiddenFormulas) {
		// Minus one is the "no formula" index.
		if (index == -1) {
			return null;
		}
		
		// flagged numbers refer to the report-level formulas
		if (!countRuntimeFormulas && (index & 0x8000) != 0) {
			// The low 15 bits choose the report-level formula: 0x8002 gives 2, which is the group
			// selection formula, and an unknown code such as 0x8005 gives null. The flag is only
			// honoured when countRuntimeFormulas is false.
			switch (index & 0x7fff) {
				case 1:
					return reportDefinition.getRecordSelectionFormula();
				case 2:
					return reportDefinition.getGroupSelectionFormula();
				case 3:
					return reportDefinition.getRecordSearchFormula();
				case 4:
					return reportDefinition.getGroupSearchFormula();
				case 10:
					return reportDefinition.getViewTimeRecordSelectionFormula();
				case 23:
					return reportDefinition.getSavedDataSelectionFormula();
				default:
					return null;
			}
		}
		// Bounds the index by the raw list size even in runtime mode, where the walk below counts
		// only visible (and optionally hidden) entries.
		if (index >= formulaFields.size()) {
			return null;
		}
		if (!countRuntimeFormulas) {
			return formulaFields.get(index);
		}
		
		
		// Runtime index counts only matching formulas: with [visible A, invisible B, visible C],
		// index 1 gives C.
		int currentIndex = 0;
		for (FormulaFieldDefinition field : formulaFields) {
			if (field.isVisible() || (includeHiddenFormulas && field.isHidden())) {
				if (currentIndex == index) {
					return field;
				}
				++currentIndex;
			}
		}
		return null;
	}

	/**
	 * Snapshot index keyed by lower-cased display name; formulas added later through
	 * addFormulaField are not in it until it is rebuilt. When two names differ only in case, the
	 * later one in list order wins. Every slot must hold a field, so it belongs after readFields
	 * has replaced the null placeholders.
	 */
	void buildFormulaIndex() {
		int size = formulaFields.size();
		formulaFieldIndex = new HashMap<String, FormulaFieldDefinition>(size);
		for (int i = 0; i < size; i++) {
			FormulaFieldDefinition field = formulaFields.get(i);
			formulaFieldIndex.put(field.getDisplayName().toLowerCase(), field);
		}
	}

	void clearFormulaIndex() {
		formulaFieldIndex = null;
	}
	
	@Override
	public FormulaFieldDefinition getFormulaFieldByName(String formulaName) {
		// Callers pass the bare name; display names carry '@', so "Total" matches "@Total" in
		// either lookup path.
		formulaName = '@' + formulaName;
		if (formulaFieldIndex != null) {
			// When the index exists a miss returns null without scanning the list.
			return formulaFieldIndex.get(formulaName.toLowerCase());
		}
		else {
			for (FormulaFieldDefinition field : formulaFields) {
				if (formulaName.equalsIgnoreCase(field.getDisplayName())) {
					return field;
				}
			}
		}
		return null;
	}

	void addFormulaField(FormulaFieldDefinition field) {
		formulaFields.add(field);
	}
	
	//throws ReportModificationException if name is invalid, a duplicate or collides with a
	//Formula Language name or an existing non-local variable name
	void validateCustomFunctionName(String ffName) throws ReportModificationException {
		
		// Checks run in this order and the first failure throws, so an ill-formed name is reported
		// as invalid even if it would also be a duplicate.
		if (!FormulaService.isValidFormulaLanguageName(ffName)) {
			//ff name is not a valid Formula language name
			throw new ReportModificationException("JRC00001132", "", ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsInvalid", ffName);  //$NON-NLS-1$//$NON-NLS-2$ 
		}
		
		// Duplicate test is case-insensitive, by way of getCustomFunctionFieldByName.
		if (getCustomFunctionFieldByName(ffName) != null )
		{
			// ff name is a duplicate
			throw new ReportModificationException("JRC00001133", "", ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsDuplicate", ffName); //$NON-NLS-1$//$NON-NLS-2$
		}

		ReportDocument report = getReportDefinition().getReportDocument();
		
		if (report.getFormulaEnvironment().isDefinedFormulaLanguageName(ffName) ) {
			//ff name is a defined Formula Language name
			throw new ReportModificationException("JRC00001134", "", ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsAlreadyDefined", ffName); //$NON-NLS-1$//$NON-NLS-2$
		}


		if (report.getNonLocalVariables().hasVariable(ffName) )
		{
			//ff name is a non-local variable
			throw new ReportModificationException("JRC00001135", "", ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsANonLocalVariableName", ffName); //$NON-NLS-1$//$NON-NLS-2$
		}

	}
	
	void addCustomFunctionField( CustomFunctionFieldDefinition field ) {
		this.customFunctionFields.add( field );
	}

	@Override
	public CustomFunctionFieldDefinition getCustomFunctionFieldByName(String customFunctionNameName) {
		if (customFunctionNameName == null) {
			return null;
		}
		for (CustomFunctionFieldDefinition field : customFunctionFields) {
			if (customFunctionNameName.equalsIgnoreCase(field.getName()))
				return field;
		}
		return null;
	}
	
	/**
	 * Returns the live list, so a caller that changes it changes this owner's custom functions.
	 */
	@Override
	public List<CustomFunctionFieldDefinition> getCustomFunctionFields() {
		List<CustomFunctionFieldDefinition> result = customFunctionFields;
		return result;
	}
	
	@Override
	public int getGroupCount() {
		// Returns the number of summary fields.
		return summaryFields.size();
	}

	@Override
	public SummaryFieldDefinition getSummaryFieldAt(int index) {
		// An empty list yields null; any other out-of-range index throws from the list.
		if (getGroupCount() == 0) {
			return null;
		}
		return summaryFields.get(index);
	}
	
	/**
	 * Counts only summaries whose area pair is a group area pair; a null area pair or any other
	 * kind is skipped.
	 */
	public int countGroupSummaryFields() {
		final int count = summaryFields.size();
		int summaryCount = 0;
		for (int index = 0; index < count; ++index) {
			final SummaryFieldDefinition field = summaryFields.get(index);
			final AreaPair areaPair = field.getAreaPair();
			if (areaPair != null && (areaPair instanceof AreaPair.GroupAreaPair)) {
				summaryCount++; 
			}
		}
		return summaryCount;
	}

	@Override
	public List<RunningTotalFieldDefinition> getRunningTotalFields() {
		// Read-only view of the live list: later additions show through it, but callers cannot add
		// or remove.
		List<RunningTotalFieldDefinition> result = Collections.unmodifiableList(runningTotalFields);
		return result;
	}

	@Override
	public int getCustomFunctionFieldCount() {
		return runningTotalFields.size();
	}

	@Override
	public RunningTotalFieldDefinition getRunningTotalFieldAt(int index) {
		// The guard uses getCustomFunctionFieldCount, which returns the running total list size,
		// so an empty list gives null and a non-empty one indexes directly.
		if (getCustomFunctionFieldCount() == 0) {
			return null;
		}
		return runningTotalFields.get(index);
	}

	@Override
	public RunningTotalFieldDefinition getRunningTotalFieldByName(String runningTotalName) {
		// Display names of running totals carry '#', so the bare name is prefixed before the
		// case-insensitive compare.
		runningTotalName = '#' + runningTotalName;
		for (RunningTotalFieldDefinition field : runningTotalFields) {
			if (runningTotalName.equalsIgnoreCase(field.getDisplayName())) {
				return field;
			}
		}
		return null;
	}

	@Override
	public int getRunningTotalFieldCount() {
		return groupNameFields.size();
	}

	@Override
	public GroupNameFieldDefinition getGroupNameFieldAt(int index) {
		// The guard uses getRunningTotalFieldCount, which returns the group name list size.
		if (getRunningTotalFieldCount() == 0) {
			return null;
		}
		return groupNameFields.get(index);
	}
	
	@Override
	public GroupNameFieldDefinition getGroupNameFieldByType(GroupType groupType, int groupNumber) {
		// First field matching both the group index and the group type wins.
		for (GroupNameFieldDefinition field : groupNameFields) {
			if (field.getGroupIndex() == groupNumber && field.getGroupType() == groupType) {
				return field;
			}
		}
		return null;
	}

	@Override
	public List<ParameterFieldDefinition> getParameterFields() {
		// Read-only view of the list held in parameterFields at call time; reorderParameterFields
		// swaps in a new list, so a view taken before that keeps showing the old order.
		List<ParameterFieldDefinition> result = Collections.unmodifiableList(parameterFields);
		return result;
	}

	@Override
	public int getFormulaFieldCount() {
		return parameterFields.size();
	}

	@Override
	public ParameterFieldDefinition getParameterFieldAt(int index) {
		// The guard uses getFormulaFieldCount, which returns the parameter list size.
		if (getFormulaFieldCount() == 0) {
			return null;
		}
		return parameterFields.get(index);
	}
	
	@Override
	public int getParameterFieldCount() {
		// Counts only parameters that the report definition reports as containing, so it can be
		// smaller than the list size.
		int count = 0;
		for (ParameterFieldDefinition field : parameterFields) {
			if (reportDefinition.containsField(field)) {
				++count;
			}
		}
		return count;
	}
	
	/**
	 * The id is a position among contained parameters, not a parameter number: with [A contained,
	 * B not, C contained], id 1 returns C.
	 */
	@Override
	public ParameterFieldDefinition getParameterFieldById(int id) {
		int currentIndex = 0;
		for (ParameterFieldDefinition field : parameterFields) {
			if (reportDefinition.containsField(field)) {
				if (currentIndex == id) {
					return field;
				}
				++currentIndex;
			}
		}
		return null;
	}
	
	/**
	 * Matches the short name without a prefix, unlike getParameterFieldByName, which adds '?' and
	 * matches the display name.
	 */
	@Override
	public ParameterFieldDefinition findParameterFieldByName(String name) {
		for (ParameterFieldDefinition field : parameterFields) {		
			if (name.equalsIgnoreCase(field.getShortName())) {		
				return field;
				}
		}
		return null;
	}	
	
	@Override
	public ParameterFieldDefinition getParameterFieldByName(String parameterFieldName) {
		parameterFieldName = '?' + parameterFieldName;
		for (ParameterFieldDefinition field : parameterFields) {
			if (parameterFieldName.equalsIgnoreCase(field.getDisplayName())) {
				return field;
			}
		}
		return null;
	}
	
	/**
	 * Null entries are skipped, so this can run while load placeholders are still in the list;
	 * allocateId relies on it to find numbers in use.
	 */
	@Override
	public ParameterFieldDefinition getParameterFieldByNumber(int parameterNumber) {
		for (ParameterFieldDefinition field : parameterFields) {
			if ((field != null ) && (parameterNumber == field.getParameterNumber())) {		
				return field;
			}
		}
		return null;
	}	


	@Override
	public int getSQLExpressionFieldCount()
	{
		// Counts data source parameter formulas by type among formulaFields, not from the
		// dsParameterFormulas list.
		int nDSParameterFormulas = 0;
		for( FormulaFieldDefinition it : formulaFields )
		{
			if( it instanceof DSParameterFormulaDefinition )
			{
				++nDSParameterFormulas;
			}
		}

		return nDSParameterFormulas;
	}

	/**
	 * Walks formulaFields the same way as getSQLExpressionFieldCount, so the two agree on which
	 * entry is at each index.
	 */
	@Override
	public DSParameterFormulaDefinition getDSParameterFormulaAt(int index)
	{
		int currentIndex = 0;
		for( FormulaFieldDefinition it : formulaFields )
		{
			if( it instanceof DSParameterFormulaDefinition )
			{
				if( currentIndex == index )
				{
					return (DSParameterFormulaDefinition)it;
				}
				++currentIndex;
			}
		}
		return null;
	}
	
	@Override
	public int getReportObjectCount() {
		return sqlExpressionFields.size();
	}

	@Override
	public SQLExpressionFieldDefinition getSQLExpressionFieldAt(int index) {
		// The guard uses getReportObjectCount, which returns the SQL expression list size.
		if (getReportObjectCount() == 0) {
			return null;
		}
		return sqlExpressionFields.get(index);
	}

	@Override
	public SQLExpressionFieldDefinition getSQLExpressionFieldByName(String sqlFieldName) {
		// SQL expression display names carry '%', which is added before the case-insensitive
		// compare.
		sqlFieldName = '%' + sqlFieldName;
		for (SQLExpressionFieldDefinition field : sqlExpressionFields) {
			if (sqlFieldName.equalsIgnoreCase(field.getDisplayName())) {
				return field;
			}
		}
		return null;
	}

	@Override
	public FieldDefinition getFieldById(FieldID id) {
		if (id == null)
			return null;
		// The id resolves itself against this manager, so each kind of id picks its own lookup.
		return id.resolve(this);
	}

	@Override
	public FieldDefinition getFieldByName(String id) {
		return null;
	}
	
	private SummaryFieldDefinition findEquivalentSummaryField(SummaryFieldDefinition field) {
		for (SummaryFieldDefinition existing : summaryFields) {
			if (existing.isEquivalentTo(field)) {
				return existing;
			}
		}
		return null;
	}

	/**
	 * Builds a throwaway summary from the id in one of three scopes (group area pair, cross-tab or
	 * value grid) only to compare it. The result is the stored equivalent summary, or null when
	 * none exists; the probe itself is never added.
	 */
	@Override
	public SummaryFieldDefinition getSummaryField(SummaryFieldID fieldId) {
		SummaryFieldDefinition field = null;
		FieldDefinition summarizedField = getFieldById(fieldId.getSummarizedFieldID()); 
		SummaryOperation summaryOperation = fieldId.getSummaryOperation(); 
		FieldDefinition condition = getFieldById(fieldId.getSecondSummarizedFieldID());
		int condition2 = fieldId.getSummaryOperationParameter();
		int secondarySortField = fieldId.getSecondGroupLevelForPercentage();
		if (fieldId.isGroupSummary()) {
			final AreaPairCode areaPairCode = fieldId.getAreaPairCode();
			// The area pair comes from the report by the kind and group index encoded in the id.
			AreaPair areaPair = reportDefinition.getAreaPair(areaPairCode.getKind(), areaPairCode.getGroupIndex());
			field = new SummaryFieldDefinition(this, areaPair, summarizedField, summaryOperation, condition, condition2, fieldId.getHierarchicalSummaryType(), secondarySortField, fieldId.getPercentageSummaryType());
		}
		else if (fieldId.isCrossTabSummary()) {
			int romeObjectId = fieldId.getCrossTabID();
			CrossTabObject crossTabObject = null;
			final int sectionCount = reportDefinition.getSectionCount();
	        // Scans sections in order and takes the first cross-tab whose id matches; if none
	        // matches, crossTabObject stays null.
	        for (int sectionIterator = 0; sectionIterator < sectionCount; ++sectionIterator) {
	            CrossTabObject current = reportDefinition.getCrossTabObject(sectionIterator);
	            assert(current != null);
				if (current.getCrossTabId() == romeObjectId) {
					crossTabObject = current;
					break;
				}
			}
			
			field = new SummaryFieldDefinition(this, crossTabObject, summarizedField, summaryOperation, condition, condition2, fieldId.getPercentageSummaryType(), secondarySortField);
		}
		else if (fieldId.isValueGridSummary()) {
			// The value grid is found by the report object's name and taken from either a
			// visualization or a map object.
			Object graphObject = reportDefinition.getReportObject(fieldId.getValueGridObjectName());
			assert(graphObject != null && graphObject instanceof ReportObject);
			ReportObject reportObject = (ReportObject)graphObject;
			DetailValueGridDefinition gridDefinition = null;
			if (reportObject instanceof VisualizationObject) {
				VisualizationObject vizObject = (VisualizationObject) reportObject;
				final ValueGridDefinition iGrid = vizObject.getValueGridDefinition();
				assert(iGrid instanceof DetailValueGridDefinition);
				gridDefinition = (DetailValueGridDefinition)iGrid;
			}
			else if (reportObject instanceof MapObject) {
				MapObject mapObject = (MapObject) reportObject;
				final ValueGridDefinition iGrid = mapObject.getValueGridDefinition();
				assert(iGrid instanceof DetailValueGridDefinition);
				gridDefinition = (DetailValueGridDefinition)iGrid;
			}
			else {
				assert(false);
			}
			field = new SummaryFieldDefinition(this, gridDefinition, summarizedField, summaryOperation, condition, condition2, secondarySortField, fieldId.getPercentageSummaryType());
		}
		
		return findEquivalentSummaryField(field);
	}

	@Override
	public SummaryFieldDefinition createSummaryField(SummaryOperation summaryOperation, boolean summaryOptions, int condition, FieldDefinition summarizedField, FieldDefinition conditionField, AreaPair areaPair, AreaPair condFieldAreaPair) {
		// Section index of the condition field's area pair is used only for group area pairs; any
		// other pair or null leaves 0.
		int condFieldSectionIndex = 0;
		if ( condFieldAreaPair != null && condFieldAreaPair instanceof AreaPair.GroupAreaPair)
		{
			AreaPair.GroupAreaPair gap = (  AreaPair.GroupAreaPair )condFieldAreaPair;
			condFieldSectionIndex = gap.getSectionIndex();
		}

		
		// summaryOptions true selects OTHER_PERCENTAGE_TYPE, false selects NOT_PERCENTAGE_TYPE,
		// and no hierarchy is set.
		SummaryFieldDefinition newField = new SummaryFieldDefinition(this, areaPair, summarizedField, summaryOperation, conditionField, condition, HierarchicalSummaryType.NO_HIERARCHY, condFieldSectionIndex, summaryOptions ? SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE);
		// Adding only when no equivalent exists keeps each summary unique, and callers get the
		// shared instance back.
		SummaryFieldDefinition existingField = findEquivalentSummaryField(newField);
		if (existingField == null) {
			summaryFields.add(newField);
			return newField;
		}
		return existingField;
	}

	@Override
	public SummaryFieldDefinition createHierarchicalSummaryField(AreaPair areaPair, FieldDefinition onField, SummaryOperation summaryOperation, FieldDefinition withField, int condition, HierarchicalSummaryType hierarchyType, int hierarchySectionIndex, boolean summaryOptions) {
		// Same as createSummaryField but with the caller's hierarchy type and section index.
		SummaryFieldDefinition newField = new SummaryFieldDefinition(
				this, areaPair, onField, summaryOperation, withField, 
				condition, hierarchyType, hierarchySectionIndex, 
				summaryOptions ? SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE
			);
		SummaryFieldDefinition existingField = findEquivalentSummaryField(newField);
		if (existingField == null) {
			summaryFields.add(newField);
			return newField;
		}
		return existingField;
	}

	@Override
	public SummaryFieldDefinition createCrossTabSummaryField(CrossTabObject crossTabObject,
			FieldDefinition condFld, SummaryOperation sumOp, FieldDefinition summarizedFld,
			int cond, SummaryFieldDefinitionBase.SummaryType sumType, int secondarySortOrder) {
		// Cross-tab summaries share the same equivalence test and the same list as group
		// summaries.
		SummaryFieldDefinition newField = new SummaryFieldDefinition(
				this, crossTabObject, condFld, sumOp, summarizedFld, cond, sumType, secondarySortOrder);
		SummaryFieldDefinition existingField = findEquivalentSummaryField(newField);
		if (existingField == null) {
			summaryFields.add(newField);
			return newField;
		}
		return existingField;
	}

	@Override
	public SummaryFieldDefinition addSummaryField(SummaryFieldDefinition newField) {
		SummaryFieldDefinition existingField = findEquivalentSummaryField(newField);
		if (existingField == null) {
			summaryFields.add(newField);
			return newField;
		}
		return existingField; 
	}
	
	@Override
	public GroupNameFieldDefinition getGroupNameField(int groupNumber) { 

		// Probe for the section-type group at this number; it is only stored when no field for the
		// same group exists.
		GroupNameFieldDefinition field = new GroupNameFieldDefinition(this, GroupType.SECTION_TYPE, groupNumber);

		for (GroupNameFieldDefinition gf : groupNameFields) {
			//return existing field for group field  [groupNumber, GroupType.SECTION_TYPE]
			if (gf.isSameGroup(field)) {
				return gf;
			}
		}

		//return the new field
		groupNameFields.add(field);
		return field;
	}

	boolean isFieldsBound() {
		return fieldsBound;
	}

	/**
	 * Setting true only records the flag; false also unbinds every field in the eight lists walked
	 * below, which leave out the SQL expression and data source parameter formula lists.
	 */
	void setFieldsBound(boolean doBind) {
		fieldsBound = doBind;
		if (!fieldsBound) {
			for (FieldDefinition field : databaseFields)
				field.unbind();
			for (FieldDefinition field : formulaFields)
				field.unbind();
			for (FieldDefinition field : customFunctionFields)
				field.unbind();
			for (FieldDefinition field : specialVarFields)
				field.unbind();
			for (FieldDefinition field : summaryFields)
				field.unbind();
			for (FieldDefinition field : groupNameFields)
				field.unbind();
			for (FieldDefinition field : parameterFields)
				field.unbind();
			for (FieldDefinition field : runningTotalFields)
				field.unbind();
		}
	}

	@Override
	public SpecialVarFieldDefinition getSpecialVarField(SpecialVarFieldType specialVarType) { 
		// Get-or-create: a new field goes into both the list and the index, which keeps them in
		// step.
		SpecialVarFieldDefinition field = getSpecialVarFieldOfType(specialVarType);
		if (field == null) {
			field = new SpecialVarFieldDefinition(this, specialVarType);
			specialVarFields.add(field);
			specialVarFieldIndex.put(specialVarType, field);
		}
		return field;
	}

	/**
	 * Compares the formula form exactly, case included, unlike the other name lookups.
	 */
	@Override
	public SpecialVarFieldDefinition getSpecialVarFieldByName(String fullyQualifiedName) {
		int count = specialVarFields.size();
		for (int i = 0; i < count; i++) {
			SpecialVarFieldDefinition specialVarField = specialVarFields.get(i); 
			if (specialVarField.getFormulaForm().compareTo(fullyQualifiedName) == 0)
				return specialVarField;
		}
		return null;
	}
	
	@Override
	public SpecialVarFieldDefinition getSpecialVarFieldOfType(SpecialVarFieldType specialVarType) {
		return specialVarFieldIndex.get(specialVarType);
	}

	@Override
	public int getSpecialVarFieldCount() {
		return 21;
	}

	@Override
	public int getSummaryFieldCount() {
		// Returns the special variable list size.
		return specialVarFields.size();
	}

	@Override
	public SpecialVarFieldDefinition getSpecialVarFieldAt(int arrayIndex) {
		return specialVarFields.get(arrayIndex);
	}

	/****************************************************************
	 * Persistence Operations
	 ****************************************************************/

	void writeHeader(ITslvOutputRecordArchive archive, ReportDefinitionModel report) 
		throws SaveLoadException, ArchiveException {
		
		// Header record; the numbers given here must match those readHeader expects in
		// loadNextRecord.
		archive.startRecord(8050, 3072, 1);
		
		//our stored flag
		archive.storeBoolean(storedFlag);
		
		int fieldCount = databaseFields.size();
		int formulaCount = formulaFields.size();
		int specialVarCount = 0;
		//count only persisted special variable fields
		for (SpecialVarFieldDefinition field : specialVarFields) {
			// Same filter as writeFields, so the stored count equals the number of special
			// variable records written.
			if (field.getSpecialVarFieldType().value() <= 17)
				++specialVarCount;
		}
		int groupCount = summaryFields.size();
		int groupNameCount = groupNameFields.size();
		int parameterCount = parameterFields.size();
		int runningTotalCount = runningTotalFields.size();
		int reportObjectCount = sqlExpressionFields.size();
		int customFunctionCount = customFunctionFields.size();
		
		// Counts are written as unsigned 16-bit values in the order readHeader reads them back;
		// custom function count goes last because the reader treats it as optional.
		archive.storeInt16u(fieldCount);
		archive.storeInt16u(formulaCount);
		archive.storeInt16u(specialVarCount);
		archive.storeInt16u(groupCount);
		archive.storeInt16u(groupNameCount);
		archive.storeInt16u(parameterCount);
		archive.storeInt16u(runningTotalCount);
		archive.storeInt16u(reportObjectCount);
		archive.storeInt16u(customFunctionCount);
		
		archive.endRecord();
	}

	void readHeader(ITslvInputRecordArchive archive, ReportDefinitionModel report) 
		throws SaveLoadException, ArchiveException {
		// Also sets reportDefinition, so the owner is attached to the model being loaded before
		// any field is read.
		archive.loadNextRecord(8050, 3072, 8001);
		reportDefinition = report;
		storedFlag = archive.loadBoolean();
		int fieldCount = archive.loadInt16u();
		int formulaCount = archive.loadInt16u();
		// Kept in a field because readFields needs the record count, while the special variable
		// list is padded to a fixed 33 slots.
		specialVarRecordCount = archive.loadInt16u();
		int groupCount = archive.loadInt16u();
		int groupNameCount = archive.loadInt16u();
		int parameterCount = archive.loadInt16u();
		int runningTotalCount = archive.loadInt16u();
		int reportObjectCount = archive.loadInt16u();
	
		//the custom function count is only present if the record has bytes left
		int customFunctionCount = 0;
		// A header written without the custom function count leaves no bytes here, and the count
		// stays 0.
		if (archive.getNBytesLeftInRecord() > 0)
			customFunctionCount = archive.loadInt16u();
					
		// Skipping the rest lets a longer header record still load.
		archive.skipRestOfRecord();
			
		//pad all lists with null placeholders
		Utils.padList(databaseFields, fieldCount);
		// Padding sets each list's size, which readFields then reads back as its counts, so
		// readHeader must run first.
		Utils.padList(formulaFields, formulaCount);
		Utils.padList(specialVarFields, 33);
		Utils.padList(summaryFields, groupCount);
		Utils.padList(groupNameFields, groupNameCount);
		Utils.padList(parameterFields, parameterCount);
		Utils.padList(runningTotalFields, runningTotalCount);
		Utils.padList(sqlExpressionFields, reportObjectCount);
		Utils.padList(customFunctionFields, customFunctionCount);
		
		// Any stored SQL expression field marks the report as using a missing feature.
		if (reportObjectCount > 0) {
			this.reportDefinition.getReportDocument().setMissingFeature(MissingFeatureType.sqlExpressionField, true);
		}
	}

	/**
	 * The order of the list groups here is the archive format and must match readFields exactly.
	 */
	void writeFields(ITslvOutputRecordArchive archive)
		throws SaveLoadException, ArchiveException {

		for (DatabaseFieldDefinition field : databaseFields)
			field.writeRecord(archive);

		for (FormulaFieldDefinition field : formulaFields)
			field.writeRecord(archive);

		// Special variables with a type value above 17 are not written; writeHeader counts by the
		// same test.
		for (SpecialVarFieldDefinition field : specialVarFields)
			//only write persisted fields
			if (field.getSpecialVarFieldType().value() <= 17)
				field.writeRecord(archive);

		for (SummaryFieldDefinition field : summaryFields)
			field.writeRecord(archive);

		for (GroupNameFieldDefinition field : groupNameFields)
			field.writeRecord(archive);

		for (ParameterFieldDefinition field : parameterFields)
			field.writeRecord(archive);

		for (RunningTotalFieldDefinition field : runningTotalFields)
			field.writeRecord(archive);

		for (SQLExpressionFieldDefinition field : sqlExpressionFields)
			field.writeRecord(archive);

		for (CustomFunctionFieldDefinition field : customFunctionFields)
			field.writeRecord(archive);
	}

	/**
	 * Every loop reads a fixed number of records in the writeFields order and overwrites the null
	 * placeholders; formulas and other fields that name others add to unresolvedReferences for
	 * later resolution.
	 */
	void readFields(ITslvInputRecordArchive archive, List<FieldDefinitionReference> unresolvedReferences)
		throws SaveLoadException, ArchiveException {
			
		// Counts come from the padded list sizes set by readHeader, so for special variables this
		// is 33 rather than the record count.
		int fieldCount = databaseFields.size();
		int formulaCount = formulaFields.size();
		int specialVarCount = specialVarFields.size();
		int groupCount = summaryFields.size();
		int groupNameCount = groupNameFields.size();
		int parameterCount = parameterFields.size();
		int runningTotalCount = runningTotalFields.size();
		int reportObjectCount = sqlExpressionFields.size();
		int customFunctionCount = customFunctionFields.size();

		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading database field definitions. Total: " + fieldCount);
		for (int i = 0; i < fieldCount; i++) {
			DatabaseFieldDefinition field = DatabaseFieldDefinition.load(archive, this);
			databaseFields.set(i, field);
			String insensitiveFieldName = field.getQualifiedName().toLowerCase();
			// Only the first field for each lower-cased qualified name enters the index; later
			// duplicates are found only by position.
			if (databaseFieldIndex.get(insensitiveFieldName) == null ) {
				databaseFieldIndex.put(insensitiveFieldName, field );
			}
		}

		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading formula field definitions. Total: " + formulaCount);
		for (int i = 0; i < formulaCount; i++) {
			FormulaFieldDefinition field = FormulaFieldDefinition.load(archive, this, unresolvedReferences);
			formulaFields.set(i, field);
		}
		
		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading special variable field definitions. Total: " + specialVarCount);
		// Records fill slots 0 upward, whatever their type, and each is indexed by its type.
		for (int i = 0; i < specialVarRecordCount; i++) {
			SpecialVarFieldDefinition field = SpecialVarFieldDefinition.load(archive, this);
			specialVarFields.set(i, field);
			specialVarFieldIndex.put(field.getSpecialVarFieldType(), field);
			if( logger.isDebugEnabled() )
				logger.debug("Loaded: " + field);
		}

		//fill the slots that were not loaded
		for (int i = 0; i < 33; i++) {
			// Each of the 33 types that was not loaded gets a default field. It goes into slot i
			// when that slot is still empty, otherwise into the first empty slot: if loaded
			// records took slots 0 to 4 and type 2 was not among them, its default lands at the
			// first null slot.
			SpecialVarFieldType varType = SpecialVarFieldType.fromFieldIndex(i);
			if (specialVarFieldIndex.get(varType) == null) {				
				SpecialVarFieldDefinition field = new SpecialVarFieldDefinition(this, varType);
				specialVarFields.set(specialVarFields.get(i) == null ? i : specialVarFields.indexOf(null), field);
				specialVarFieldIndex.put(varType, field);
			}
		}

		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading summary field definitions. Total: " + groupCount);
		for (int i = 0; i < groupCount; i++) {
			SummaryFieldDefinition field = SummaryFieldDefinition.load(archive, this, unresolvedReferences, false);
			summaryFields.set(i, field);
		}

		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading group name field definitions. Total: " + groupNameCount);
		for (int i = 0; i < groupNameCount; i++) {	
			GroupNameFieldDefinition field = GroupNameFieldDefinition.load(archive, this);
			groupNameFields.set(i, field);
			if( logger.isDebugEnabled() ) 
				logger.debug("Loaded: " + field);
		}

		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading parameter field definitions. Total: " + parameterCount);
		for (int i = 0; i < parameterCount; i++) {
			ParameterFieldDefinition field = ParameterFieldDefinition.load(archive, this, unresolvedReferences);
			parameterFields.set(i, field);
		}

		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading running total field definitions. Total: " + runningTotalCount);
		for (int i = 0; i < runningTotalCount; i++) {
			RunningTotalFieldDefinition field = RunningTotalFieldDefinition.load(archive, this, unresolvedReferences);
			runningTotalFields.set(i, field);
		}

		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading sql expression field definitions. Total: " + reportObjectCount);
		for (int i = 0; i < reportObjectCount; i++) {	
			SQLExpressionFieldDefinition field = SQLExpressionFieldDefinition.load(archive, this, unresolvedReferences);
			sqlExpressionFields.set(i, field);
		}
				
		if( logger.isDebugEnabled() ) 
			logger.debug("# Loading custom function field definitions. Total: " + customFunctionCount);
		for (int i = 0; i < customFunctionCount; i++) {
			CustomFunctionFieldDefinition field = CustomFunctionFieldDefinition.load(archive, this, unresolvedReferences);
			customFunctionFields.set(i, field);
		}
	}
	
	boolean hasFlaggedFormulaField() {
		boolean result = false;
		// Walks visible formulas by runtime index; getFormulaField rescans the list on each call,
		// and the first contained, flagged formula ends the loop.
		int count = getFormulaFieldCount2();
		for (int i = 0; i < count; i++) {	
			FormulaFieldDefinition field = getFormulaField(i);
			if (reportDefinition.containsField(field) && field.isFlagged()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds the parameter list in the order of the given ids, matched by name. Each parameter's
	 * name must appear exactly once among the ids: a missing name gives a null position, which
	 * throws when unboxed in set.
	 */
	void reorderParameterFields(List<ParameterFieldID> parameterOrderingIds) {
		final int len = parameterFields.size();
		assert(parameterOrderingIds != null && parameterOrderingIds.size() == len);
		final Map<String, Integer> fieldToorderMap = new HashMap<String, Integer>();
		int orderPos = 0;
		for (ParameterFieldID pid : parameterOrderingIds) {
			fieldToorderMap.put(pid.getName(), orderPos++);
		}
		assert(fieldToorderMap.size() == len);
		
		// Pre-filled with nulls so set can place fields at any position in any order.
		List<ParameterFieldDefinition> reorderedFields = new ArrayList<ParameterFieldDefinition>(len);
		for( int i =0; i < len; i++) {
			reorderedFields.add(null);
		}		
		for (ParameterFieldDefinition field : parameterFields) {
			final Integer pos = fieldToorderMap.get(field.getName());
			reorderedFields.set(pos, field);
		}
		// Replaces the list instead of changing it in place, so views from getParameterFields
		// taken earlier keep the old list.
		parameterFields = reorderedFields;
	}
		
	
	
	@Override
	public FieldDefinition findFieldByTableAndColumn(String fieldDisplayName, String tableAliasName ) {
		FormulaFieldDefinition fieldDef;
		String strippedFieldName;

		// "{@Customer Name}" becomes "Customer Name", which getFormulaFieldByName then prefixes
		// with '@' again.
		strippedFieldName = stripFieldPrefix( fieldDisplayName );

		// First look the field up by its name
		fieldDef = getFormulaFieldByName(strippedFieldName);
		// No formula of that name means no match at all, even before the alias is checked.
		if (fieldDef == null) {
			return null;
		}

		// Accept the name match if its table alias matches as well
		if( fieldDef.getTableAlias().equals( tableAliasName) ) {
			return fieldDef;
		}

		// If that did not match we will hunt for the correct one
		for (FormulaFieldDefinition formulaField : formulaFields) {
			// Fallback compares the plain name, not the display name, and needs an exact,
			// case-sensitive alias match.
			if( strippedFieldName.equalsIgnoreCase( formulaField.getName() ) ) {
				if( formulaField.getTableAlias().equals( tableAliasName ) ) {
					// Found the record Field.
					return formulaField;
				}
			}
		}

		return null;
	}

	// Strip off the braces and the prefixed identifier.
	//ie: {@Customer Name} -> Customer Name
	String stripFieldPrefix(String str) {
		// Removes the first character after any braces, whatever it is, so input without braces
		// loses its first character as well.
		str = stripBraces( str );
		return str.substring(1);
	}

	String stripBraces(String str) {
		// Braces are stripped only when both are present and something lies between them; "{x}"
		// becomes "x", while "{}" is returned as it is.
		if (str.length() > 2 && str.charAt(0) == '{'
				&& str.charAt(str.length() - 1) == '}') {
			return str.substring(1, str.length() - 1);
		}
		return str;
	}

}
