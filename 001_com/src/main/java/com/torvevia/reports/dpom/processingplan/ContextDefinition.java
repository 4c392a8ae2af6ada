/*
 * Holds one report context's processing plan: its database, SQL expression, formula, summary and
 * constant fields, its groups, its group and record sorts, and three optional formulas. The
 * constructor copies each input list through the init methods, which reject duplicate names or
 * sort fields, and then validates the result. When given a base definition it reuses that
 * definition's collections wherever they hold the very same objects. save writes a fixed sequence
 * of count-prefixed sections and loadContents reads them back in that order, with writeField and
 * readField turning field references into list indexes and back. The class also creates Context
 * objects for levels or group paths, and defines equality and a cached hash over its contents.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.collections.GlobalOrderedFieldValueMap;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formulas.FormulaService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Summary fields, groups and sorts are saved and loaded with this definition passed in. writeField
 * and readField are the methods here that turn a field into an index into this definition's lists
 * and back.
 */
public final class ContextDefinition implements IFieldSerializer {

	/**
	 * Stored as given and archived first in the header record. It takes part in equals and
	 * hashCode, but nothing in this class interprets its value.
	 */
	private int						contextLevel;

	/**
	 * Keeps the caller's order. writeField stores positions in this list, so the order must be the
	 * same when the definition is saved and when it is loaded.
	 */
	private List<DatabaseField>			databaseFields;
	/**
	 * Keyed by getDisplayName, not getName, so two tables with the same column name do not
	 * collide.
	 */
	private Map<String, DatabaseField>	databaseFieldsByName;

	/**
	 * Keyed by getName. Duplicate names are rejected when the map is built.
	 */
	private List<SQLExpressionField>			sqlExpressionFields;
	private Map<String, SQLExpressionField>	sqlExpressionFieldsByName;

	/**
	 * Keyed by getName. The list order is also the order that collectSummaryFields returns.
	 */
	private List<SummaryField>			summaryFields;
	private Map<String, SummaryField>	summaryFieldsByName;

	/**
	 * Keyed by getName. This list does not hold the three formula slots below, which writeField
	 * refers to by formula type instead of by position.
	 */
	private List<FormulaFieldBase>			formulaFields;
	private Map<String, FormulaFieldBase>	formulaFieldsByName;

	/**
	 * Group at level n sits at index n-1. validateGroupLevels enforces levels 1, 2, 3 and so on,
	 * in list order.
	 */
	private List<Group>							groups;

	private List<Sort>							groupSorts;
	/**
	 * Allows one sort per field. initGroupSorts builds it, then wraps it as unmodifiable.
	 */
	private Map<Field, Sort>					groupSortsByField;

	private List<Sort>							recordSorts;
	/**
	 * Built the same way as groupSortsByField, but separately, so the same field can have both a
	 * group sort and a record sort.
	 */
	private Map<Field, Sort>					recordSortsByField;

	/**
	 * Each of these three may be null. save stores a presence flag for each and writes only the
	 * ones that are present.
	 */
	private FormulaFieldBase recordSelectionFormula;
	private FormulaFieldBase groupSelectionFormula;
	private FormulaFieldBase reportFormula;

	private List<ConstantValueField>	constantFields;
	/**
	 * Created when the field is declared, because initConstantFields adds to it without creating
	 * it. This also holds for the archive constructor. When two constants share a key, the later
	 * one replaces the earlier one here, while the list keeps both.
	 */
	private Map<FieldKey, ConstantValueField>	constantFieldsByKey	= new LinkedHashMap<FieldKey, ConstantValueField>();

	/**
	 * Must not be null. validate throws when it is missing, both after construction and after
	 * load.
	 */
	private ContextProcessingOptions	processingOptions;
	/**
	 * True when this context was built from another one (the base definition of the constructor,
	 * which ContextPlanner passes for a shared, rebuilt or cloned context). Not archived.
	 */
	private boolean related;
	/**
	 * After construction it must not be null, and every FormulaField must use this same instance.
	 * After load it stays null, because it is not archived and validate(true) allows that.
	 */
	private FormulaService	formulaService;
	/**
	 * Not archived, so a loaded definition returns null from getDataReceiverFactories.
	 */
	private DataReceiverFactoryCollection	dataReceiverFactories;

	private static final int	UNKNOWN_INDEX	= -1;
	/**
	 * The value 0 means the hash has not been computed yet. A definition whose real hash is 0
	 * therefore recomputes it on every call.
	 */
	private int hashCodeCache = 0;
	/**
	 * Built on the first call to getFieldsByName and not archived. It holds summary fields only.
	 */
	private Map<String, IField> fieldsByName;

	// region Initialization

	public ContextDefinition(final int contextLevel, final List<DatabaseField> theDatabaseFields,
			final List<SQLExpressionField> theSqlExpressionFields, final List<SummaryField> theSummaryFields,
			final List<FormulaFieldBase> theFormulaFields, final List<ConstantValueField> theConstantFields,
			final List<Group> theGroups, final List<Sort> theGroupSorts, final List<Sort> theRecordSorts,
			final FormulaFieldBase recordSelectionFormula, final FormulaFieldBase groupSelectionFormula,
			final FormulaFieldBase reportFormula, final FormulaService formulaService,
			final ContextProcessingOptions processingOptions,
			final DataReceiverFactoryCollection dataReceiverFactories, final ContextDefinition baseDefinition)
			throws DataProcessingException {
		this.contextLevel = contextLevel;
		// Each init method copies its list and builds the matching lookup map, throwing
		// DataProcessingException on a duplicate name or sort field. A null list becomes an empty
		// one. These calls must run before validate, which reads the lists.
		this.initDatabaseFields(theDatabaseFields);
		this.initSqlExpressionFields(theSqlExpressionFields);
		this.initFormulaFields(theFormulaFields);
		this.initSummaryFields(theSummaryFields);
		this.initConstantFields(theConstantFields);
		this.initGroups(theGroups);
		this.initGroupSorts(theGroupSorts);
		this.initRecordSorts(theRecordSorts);
		this.recordSelectionFormula = recordSelectionFormula;
		this.groupSelectionFormula = groupSelectionFormula;
		this.reportFormula = reportFormula;
		this.formulaService = formulaService;
		this.processingOptions = processingOptions;
		this.dataReceiverFactories = dataReceiverFactories;
		// The value false demands a formula service. Validation runs on this definition's own
		// copies, before inheritFrom can swap in the base's collections.
		this.validate(false);
		this.related = baseDefinition != null;
		if (baseDefinition != null) {
			// Replaces this definition's collections with the base's identical ones, so related
			// definitions share collection objects instead of keeping duplicate copies.
			this.inheritFrom(baseDefinition);
		}
	}

	// compares element identity, not equality
	private <T> boolean sameListElements(final List<T> first, final List<T> second) {
		// A null on either side returns false, so pickList keeps the first list.
		if (first != null && second != null) {
			final int count = first.size();
			if (count != second.size()) {
				return false;
			}
			for (int i = 0; i < count; i++) {
				// Compares by reference. For example, [a, b] matches another [a, b] that holds the
				// same two objects, but not a list of equal copies.
				if (first.get(i) != second.get(i)) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	private <T> List<T> pickList(final List<T> first, final List<T> second) {
		// Returns the second list, the base definition's, only when every element is the same
		// object. Otherwise this definition keeps its own copy.
		return sameListElements(first, second) ? second : first;
	}

	// compares value identity, not equality
	private <K, V> boolean sameMapEntries(final Map<K, V> first, final Map<K, V> second) {
		// As in sameListElements, a null map on either side returns false and the first map is
		// kept.
		if (first != null && second != null) {
			if (first.size() != second.size()) {
				return false;
			}
			for (final K key : first.keySet()) {
				// containsKey is checked separately because a missing key and a key mapped to null
				// would both give null from get.
				if (!second.containsKey(key)) {
					return false;
				}
				// Keys are matched through the second map's own lookup, while values are compared
				// by reference.
				if (first.get(key) != second.get(key)) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	private <K, V> Map<K, V> pickMap(final Map<K, V> first, final Map<K, V> second) {
		return sameMapEntries(first, second) ? second : first;
	}

	// shares the other definition's collections wherever they hold the very same elements
	private void inheritFrom(final ContextDefinition other) {
		// The assert only runs when assertions are enabled. The constructor calls this method only
		// with a non-null base.
		assert other != null;
		// Each collection is picked on its own, so a definition can share some collections with
		// the base and keep its own copies of others. Groups have no lookup map, so only their
		// list is picked.
		this.databaseFields = pickList(this.databaseFields, other.databaseFields);
		this.databaseFieldsByName = pickMap(this.databaseFieldsByName, other.databaseFieldsByName);
		this.sqlExpressionFields = pickList(this.sqlExpressionFields, other.sqlExpressionFields);
		this.sqlExpressionFieldsByName = pickMap(this.sqlExpressionFieldsByName, other.sqlExpressionFieldsByName);
		
		this.summaryFields = pickList(this.summaryFields, other.summaryFields);
		this.summaryFieldsByName = pickMap(this.summaryFieldsByName, other.summaryFieldsByName);
		this.formulaFields = pickList(this.formulaFields, other.formulaFields);
		this.formulaFieldsByName = pickMap(this.formulaFieldsByName, other.formulaFieldsByName);

		this.groups = pickList(this.groups, other.groups);
		this.groupSorts = pickList(this.groupSorts, other.groupSorts);
		this.groupSortsByField = pickMap(this.groupSortsByField, other.groupSortsByField);

		this.recordSorts = pickList(this.recordSorts, other.recordSorts);
		this.recordSortsByField = pickMap(this.recordSortsByField, other.recordSortsByField);

		this.constantFields = pickList(this.constantFields, other.constantFields);
		this.constantFieldsByKey = pickMap(this.constantFieldsByKey, other.constantFieldsByKey);
	}

	private void initConstantFields(final List<ConstantValueField> theConstantFields) {
		// With a null input the list becomes empty and the declared map stays empty.
		if (theConstantFields == null) {
			this.constantFields = Collections.emptyList();
		} else {
			this.constantFields = new ArrayList<ConstantValueField>(theConstantFields.size());
			for (final ConstantValueField field : theConstantFields) {
				this.constantFields.add(field);
				// Duplicate keys are not rejected. For example, two constants with key k leave two
				// entries in the list, and getConstantField(k) returns the second one.
				this.constantFieldsByKey.put(field.getFieldKey(), field);
			}
		}
	}

	private void initGroups(final List<Group> theGroups) {
		if (null == theGroups) {
			this.groups = Collections.emptyList();
		} else {
			// Copied and then wrapped. Levels are not checked here; validateGroupLevels does that
			// when validate runs.
			this.groups = new ArrayList<Group>(theGroups);
			this.groups = Collections.unmodifiableList(this.groups);
		}
	}

	private void initDatabaseFields(final List<DatabaseField> theDatabaseFields) throws DataProcessingException {
		if (theDatabaseFields == null) {
			this.databaseFieldsByName = Collections.emptyMap();
			this.databaseFields = Collections.emptyList();
		} else {
			this.databaseFieldsByName = new HashMap<String, DatabaseField>(theDatabaseFields.size());
			for (final DatabaseField field : theDatabaseFields) {
				// The base name (alias and column); getName answers the bare column, shared by two tables.
				final String fieldName = field.getDisplayName();
				// The first repeated display name aborts construction or load. The map built so
				// far is discarded with the failed object.
				if (this.databaseFieldsByName.containsKey(fieldName)) {
					throw new DataProcessingException("JRC00003324", null, DataProcessingResources.getFactory(),
							"DuplicateDatabaseFieldName");
				}
				this.databaseFieldsByName.put(fieldName, field);
			}
			// The map is wrapped only after it is filled, because the wrapper cannot accept the
			// puts above.
			this.databaseFieldsByName = Collections.unmodifiableMap(this.databaseFieldsByName);
			// The list is a copy, so later changes to the caller's list do not show up here.
			this.databaseFields = Collections.unmodifiableList(new ArrayList<DatabaseField>(theDatabaseFields));
		}
	}

	private void initSqlExpressionFields(final List<SQLExpressionField> theSqlExpressionFields) throws DataProcessingException {
		if (theSqlExpressionFields == null) {
			this.sqlExpressionFieldsByName = Collections.emptyMap();
			this.sqlExpressionFields = Collections.emptyList();
		} else {
			this.sqlExpressionFieldsByName = new HashMap<String, SQLExpressionField>(theSqlExpressionFields.size());
			for (final SQLExpressionField field : theSqlExpressionFields) {
				// The lookup key is getName, unlike database fields, which use the display name.
				final String fieldName = field.getName();
				if (this.sqlExpressionFieldsByName.containsKey(fieldName)) {
					throw new DataProcessingException("JRC00003325", null, DataProcessingResources.getFactory(),
							"DuplicateSQLExpressionFieldName");
				}
				this.sqlExpressionFieldsByName.put(fieldName, field);
			}
			this.sqlExpressionFieldsByName = Collections.unmodifiableMap(this.sqlExpressionFieldsByName);
			this.sqlExpressionFields = Collections.unmodifiableList(new ArrayList<SQLExpressionField>(theSqlExpressionFields));
		}
	}

	private void initFormulaFields(final List<FormulaFieldBase> theFormulaFields) throws DataProcessingException {
		if (theFormulaFields == null) {
			this.formulaFieldsByName = Collections.emptyMap();
			this.formulaFields = Collections.emptyList();
		} else {
			this.formulaFieldsByName = new HashMap<String, FormulaFieldBase>(theFormulaFields.size());
			for (final FormulaFieldBase field : theFormulaFields) {
				// Any FormulaFieldBase kind can be stored here. After load, every entry is a
				// CachedFormulaField.
				final String fieldName = field.getName();
				if (this.formulaFieldsByName.containsKey(fieldName)) {
					throw new DataProcessingException("JRC00003326", null, DataProcessingResources.getFactory(),
							"DuplicateFormulaFieldName");
				}
				this.formulaFieldsByName.put(fieldName, field);
			}
			this.formulaFieldsByName = Collections.unmodifiableMap(this.formulaFieldsByName);
			this.formulaFields = Collections.unmodifiableList(new ArrayList<FormulaFieldBase>(theFormulaFields));
		}
	}

	private void initSummaryFields(final List<SummaryField> theSummaryFields) throws DataProcessingException {
		if (theSummaryFields == null) {
			this.summaryFieldsByName = Collections.emptyMap();
			this.summaryFields = Collections.emptyList();
		} else {
			this.summaryFieldsByName = new HashMap<String, SummaryField>(theSummaryFields.size());
			for (final SummaryField field : theSummaryFields) {
				// Summary names share no namespace with formula names, so the same name may appear
				// in both maps.
				final String fieldName = field.getName();
				if (this.summaryFieldsByName.containsKey(fieldName)) {
					throw new DataProcessingException("JRC00003327", null, DataProcessingResources.getFactory(),
							"DuplicateSummaryFieldName");
				}
				this.summaryFieldsByName.put(fieldName, field);
			}
			this.summaryFieldsByName = Collections.unmodifiableMap(this.summaryFieldsByName);
			this.summaryFields = Collections.unmodifiableList(new ArrayList<SummaryField>(theSummaryFields));
		}
	}

	private void initRecordSorts(final List<Sort> theRecordSorts) throws DataProcessingException {
		if (theRecordSorts == null) {
			this.recordSortsByField = Collections.emptyMap();
			this.recordSorts = Collections.emptyList();
		} else {
			// The map is sized to the input count. Its contents are frozen by the unmodifiable
			// wrapper below.
			this.recordSortsByField = new GlobalOrderedFieldValueMap<Field, Sort>(theRecordSorts.size());
			for (final Sort recordSort : theRecordSorts) {
				final Field field = recordSort.getField();
				// Duplicates are decided by how the map compares Field keys. Two distinct Sort
				// objects on equal fields therefore fail.
				if (this.recordSortsByField.containsKey(field)) {
					throw new DataProcessingException("JRC00003328", null, DataProcessingResources.getFactory(),
							"CannotHaveMultipleRecordSortsOnSameField");
				}
				this.recordSortsByField.put(field, recordSort);
			}
			this.recordSortsByField = Collections.unmodifiableMap(this.recordSortsByField);
			this.recordSorts = Collections.unmodifiableList(new ArrayList<Sort>(theRecordSorts));
		}
	}

	private void initGroupSorts(final List<Sort> theGroupSorts) throws DataProcessingException {
		if (theGroupSorts == null) {
			this.groupSortsByField = Collections.emptyMap();
			this.groupSorts = Collections.emptyList();
		} else {
			this.groupSortsByField = new GlobalOrderedFieldValueMap<Field, Sort>(theGroupSorts.size());
			for (final Sort groupSort : theGroupSorts) {
				final Field field = groupSort.getField();
				// The same rule as for record sorts, but checked within the group sort list only.
				if (this.groupSortsByField.containsKey(field)) {
					throw new DataProcessingException("JRC00003329", null, DataProcessingResources.getFactory(),
							"CannotHaveMultipleGroupSortsOnSameField");
				}
				this.groupSortsByField.put(field, groupSort);
			}
			this.groupSortsByField = Collections.unmodifiableMap(this.groupSortsByField);
			this.groupSorts = Collections.unmodifiableList(new ArrayList<Sort>(theGroupSorts));
		}
	}

	// endregion

	private ContextDefinition() {
		// used when loading from archive
	}

	// region Validation

	private void validate(final boolean allowNullFormulaService) throws DataProcessingException {
		// The value true is passed only by loadContents, because a loaded definition has no
		// formula service.
		if (!allowNullFormulaService && this.formulaService == null) {
			throw new DataProcessingException("JRC00003330", null, DataProcessingResources.getFactory(),
					"InvalidFormulaService");
		}
		if (this.processingOptions == null) {
			throw new DataProcessingException("JRC00003331", null, DataProcessingResources.getFactory(),
					"InvalidContextOptions");
		}
		// Group levels are checked first, then formula services, then each constant's own
		// validate. The first failure stops the rest.
		this.validateGroupLevels();
		this.validateFormulas();
		this.initializeConstants();
	}

	private void initializeConstants() throws DataProcessingException {
		// Calls each constant's validate and nothing else. Its rules live in ConstantValueField.
		for (final ConstantValueField cvf : this.constantFields) {
			cvf.validate();
		}
	}

	private void validateGroupLevels() throws DataProcessingException {
		// For example, levels 1, 2, 3 pass. Levels 1, 3 fail on the second group, where 2 was
		// expected. An empty group list passes.
		int expectedLevel = 1;
		for (final Group group : this.groups) {
			if (group.getLevel() != expectedLevel) {
				throw new DataProcessingException("JRC00003333", null, DataProcessingResources.getFactory(),
						"UnexpectedGroupLevel");
			}
			++expectedLevel;
		}
	}

	private void validateFormulas() throws DataProcessingException {
		// The report formula is not passed through this check.
		if (this.recordSelectionFormula != null) {
			this.validateFormulaService(this.recordSelectionFormula);
		}
		if (this.groupSelectionFormula != null) {
			this.validateFormulaService(this.groupSelectionFormula);
		}
		for (final FormulaFieldBase field : this.formulaFields) {
			this.validateFormulaService(field);
		}
	}

	private void validateFormulaService(final FormulaFieldBase field) throws DataProcessingException {
		// Only FormulaField instances are compared, and by reference to this definition's service.
		// Other FormulaFieldBase kinds pass unchecked.
		if (field instanceof FormulaField
				&& field.getFormulaInfo().getFormulaService() != this.formulaService) {
			throw new DataProcessingException("JRC00003334", null, DataProcessingResources.getFactory(),
					"InvalidFormulaService");
		}
	}

	// endregion

	public ContextProcessingOptions getProcessingOptions() {
		return this.processingOptions;
	}

	public int getContextLevel() {
		return this.contextLevel;
	}

	public boolean isRelated() {
		return this.related;
	}

	public Group getGroup(final int groupIndex) {
		// Group indexes start at 1. For example, with 2 groups getGroup(2) returns the list's
		// second element, while 0, a negative index or 3 returns null.
		if (groupIndex <= 0 || groupIndex > this.groups.size()) {
			return null;
		}
		return this.groups.get(groupIndex - 1);
	}

	public FormulaFieldBase getRecordSelectionFormula() {
		return this.recordSelectionFormula;
	}

	public FormulaFieldBase getGroupSelectionFormula() {
		return this.groupSelectionFormula;
	}

	public FormulaFieldBase getReportFormula() {
		return this.reportFormula;
	}

	public List<DatabaseField> getDatabaseFields() {
		return this.databaseFields;
	}

	public List<SQLExpressionField> getSqlExpressionFields() {
		return this.sqlExpressionFields;
	}

	public List<FormulaFieldBase> getFormulaFields() {
		return this.formulaFields;
	}

	public List<SummaryField> getSummaryFields() {
		return this.summaryFields;
	}

	public List<Group> getGroups() {
		return this.groups;
	}

	/**
	 * The report level (0) plus one level per group.
	 */
	public int getLevelCount() {
		// For example, a definition with 3 groups has 4 levels.
		return this.groups.size() + 1;
	}

	public List<Sort> getGroupSorts() {
		return this.groupSorts;
	}

	public List<Sort> getRecordSorts() {
		return this.recordSorts;
	}

	public List<ConstantValueField> getConstantFields() {
		return this.constantFields;
	}

	public ConstantValueField getConstantField(final FieldKey fieldKey) {
		// When two constants share a key, this returns the one added last.
		return this.constantFieldsByKey.get(fieldKey);
	}

	/**
	 * The most granular context: no group path, no conditions and no levels, which Context.isTerminal
	 * treats as the detail (record) level.
	 */
	public Context getMostGranularContext() {
		return Context.newAtLevels(this, -1, -1);
	}

	public Context getRootContext() {
		// Uses the root group path, so the context's level is that path's level rather than a
		// section code.
		return Context.newForGroupPath(this, GroupPath.ROOT_GROUP_PATH);
	}

	/**
	 * Only the upper bound of sectionCode is checked here. For example, with 3 groups a
	 * sectionCode of 4 throws, while 3 or any smaller value is passed through to Context.newAtLevels.
	 */
	public Context getContext(final int sectionCode, final int startingGroupLevel) {
		if (sectionCode > this.groups.size()) {
			throw new IllegalArgumentException("Invalid group level specified");
		}
		return Context.newAtLevels(this, sectionCode, startingGroupLevel);
	}

	/**
	 * Checks the same upper bound as the two-argument form, then passes the override on to
	 * Context.newWithLevels.
	 */
	public Context getContext(final int sectionCode, final int startingGroupLevel, final int groupLevelOverride) {
		if (sectionCode > this.groups.size()) {
			throw new IllegalArgumentException("Invalid group level specified");
		}
		return Context.newWithLevels(this, sectionCode, startingGroupLevel, groupLevelOverride);
	}

	public Context getContext(final GroupPath groupPath) {
		// For example, with 2 groups a path at level 3 throws. A null groupPath fails here with
		// NullPointerException.
		if (groupPath.getGroupLevel() > this.groups.size()) {
			throw new IllegalArgumentException("Invalid group path specified");
		}
		return Context.newForGroupPath(this, groupPath);
	}

	public FormulaService getFormulaService() {
		return this.formulaService;
	}

	public DatabaseField getDatabaseField(final String fieldName) {
		// Expects the display name, which initDatabaseFields used as the key. A bare column name
		// finds nothing unless it happens to equal a display name.
		return this.databaseFieldsByName.get(fieldName);
	}

	public SQLExpressionField getSqlExpressionField(final String fieldName) {
		return this.sqlExpressionFieldsByName.get(fieldName);
	}

	public FormulaFieldBase getFormulaField(final String fieldName) {
		return this.formulaFieldsByName.get(fieldName);
	}

	public SummaryField getSummaryField(final String fieldName) {
		return this.summaryFieldsByName.get(fieldName);
	}

	/**
	 * Package-private lookup by field. Returns null when the field has no record sort.
	 */
	Sort getRecordSort(final Field field) {
		return this.recordSortsByField.get(field);
	}

	Sort getGroupSort(final Field field) {
		return this.groupSortsByField.get(field);
	}

	public void collectSummaryFields(final int groupLevel, final List<SummaryField> coll) {
		// Appends to the caller's list without clearing it, in definition order, keeping only
		// fields whose level matches exactly.
		for (final SummaryField summaryField : this.summaryFields) {
			if (summaryField.getGroupLevel() == groupLevel) {
				coll.add(summaryField);
			}
		}
	}

	public void save(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		// The header record stores the context level and the three presence flags. loadContents
		// reads them back from the record with the same id.
		archive.startRecord(5, 3072, 4);
		archive.storeInt32(this.contextLevel);
		archive.storeBoolean(null != this.recordSelectionFormula);
		archive.storeBoolean(null != this.groupSelectionFormula);
		archive.storeBoolean(null != this.reportFormula);
		archive.endRecord();
		// The processing options write their own records between the header and the field
		// sections.
		this.processingOptions.saveToArchive(archive);

		// This order must match loadContents exactly, because each load step expects the next
		// record id in sequence.
		this.saveDatabaseFields(archive);
		this.saveSqlExpressionFields(archive);
		this.saveFormulaFields(archive);
		this.saveSummaryFields(archive);
		// Constant fields are written before groups and sorts, which may reference them by index
		// through writeField.
		this.saveConstantFields(archive);
		this.saveGroups(archive);
		this.saveGroupSorts(archive);
		this.saveRecordSorts(archive);
		try {
			// Each formula is converted to its cached form before it is written, so on load it
			// comes back as a CachedFormulaField.
			if (null != this.recordSelectionFormula) {
				this.recordSelectionFormula.toCachedField().saveRecord(archive);
			}
			if (null != this.groupSelectionFormula) {
				this.groupSelectionFormula.toCachedField().saveRecord(archive);
			}
			if (null != this.reportFormula) {
				this.reportFormula.toCachedField().saveRecord(archive);
			}
		} catch (DataProcessingException e) {
			// A conversion failure is rethrown as SaveLoadException, so save reports a single
			// exception type.
			throw new SaveLoadException("JRC00003335", null, e);
		}

		// The closing record carries no data. loadContents checks for it after reading the
		// formulas.
		archive.startRecord(6, 3072, 0);
		archive.endRecord();
	}

	private void saveDatabaseFields(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		// A count record, then one record per field, then an end record. The loader sizes its loop
		// from the count.
		archive.startRecord(8, 3072, 4);
		archive.storeInt32(this.databaseFields.size());
		archive.endRecord();

		for (final DatabaseField field : this.databaseFields) {
			field.saveRecord(archive);
		}

		archive.startRecord(9, 3072, 0);
		archive.endRecord();
	}

	private void saveSqlExpressionFields(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		archive.startRecord(11, 3072, 4);
		archive.storeInt32(this.sqlExpressionFields.size());
		archive.endRecord();

		for (final SQLExpressionField field : this.sqlExpressionFields) {
			field.saveRecord(archive);
		}

		archive.startRecord(12, 3072, 0);
		archive.endRecord();
	}

	private void saveFormulaFields(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		archive.startRecord(17, 3072, 4);
		archive.storeInt32(this.formulaFields.size());
		archive.endRecord();

		for (final FormulaFieldBase formulaField : this.formulaFields) {
            // Conversion can throw DataProcessingException, so it is wrapped per field. The fields
            // saved before a failure are already in the archive.
            CachedFormulaField cachedFormulaField;
			try {
				cachedFormulaField = formulaField.toCachedField();
			} catch (DataProcessingException e) {
				throw new SaveLoadException("JRC00003336", null, e);
			}
			cachedFormulaField.saveRecord(archive);
		}

		archive.startRecord(18, 3072, 0);
		archive.endRecord();
	}

	private void saveSummaryFields(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		archive.startRecord(14, 3072, 4);
		archive.storeInt32(this.summaryFields.size());
		archive.endRecord();

		for (final SummaryField field : this.summaryFields) {
			// Unlike the field sections above, summary fields are passed this definition, so their
			// references to other fields can go through writeField.
			field.save(archive, this);
		}

		archive.startRecord(15, 3072, 0);
		archive.endRecord();
	}

	private void saveGroups(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		archive.startRecord(20, 3072, 4);
		archive.storeInt32(this.groups.size());
		archive.endRecord();

		for (final Group group : this.groups) {
			// Groups are also passed this definition. Because groups are saved after all field
			// lists, the fields they reference are already archived.
			group.save(archive, this);
		}

		archive.startRecord(21, 3072, 0);
		archive.endRecord();
	}

	private void saveGroupSorts(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		archive.startRecord(26, 3072, 4);
		archive.storeInt32(this.groupSorts.size());
		archive.endRecord();

		for (final Sort sort : this.groupSorts) {
			sort.save(archive, this);
		}

		archive.startRecord(27, 3072, 0);
		archive.endRecord();
	}

	private void saveRecordSorts(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		archive.startRecord(28, 3072, 4);
		archive.storeInt32(this.recordSorts.size());
		archive.endRecord();

		for (final Sort sort : this.recordSorts) {
			sort.save(archive, this);
		}

		archive.startRecord(29, 3072, 0);
		archive.endRecord();
	}

	private void saveConstantFields(final ITslvOutputRecordArchive archive) throws SaveLoadException {
		archive.startRecord(42, 3072, 4);
		archive.storeInt32(this.constantFields.size());
		archive.endRecord();

		for (final ConstantValueField field : this.constantFields) {
			// Constants write themselves without this definition, so they cannot refer to other
			// fields by index.
			field.saveRecord(archive);
		}

		archive.startRecord(43, 3072, 0);
		archive.endRecord();
	}

	/**
	 * Writes a field as an index into this definition's own lists plus its definition type, so
	 * readField gives back the same instance only when it runs against a definition
	 * loaded with the same list order. A null field writes -1 and no type. A non-null field that
	 * is in none of the lists throws instead of writing -1, because -1 would be read back as null.
	 */
	public void writeField(final Field field, final ITslvOutputRecordArchive archive) throws SaveLoadException {
		int index = -1;
		FieldDefinitionType definitionType = FieldDefinitionType.UNKNOWN;

		if (null != field) {
			if (field instanceof DatabaseField) {
				// indexOf compares with equals, so a field equal to an element finds that
				// element's position even when it is a different object.
				index = this.databaseFields.indexOf(field);
				definitionType = FieldDefinitionType.DATABASE;
			} else if (field instanceof FormulaFieldBase) {
				// Formula types 1, 2 and 23 are stored as the type OR 0x8000 instead of a list
				// index; 1 becomes 0x8001, 2 becomes 0x8002 and 23 becomes 0x8017. readField maps
				// these back to the record and group selection formulas and the report formula (the
				// saved data selection formula, which the context planner puts in that slot).
				int ft = ((FormulaFieldBase) field).getFormulaType().getId();
				// selection formulas are referenced by their formula type, flagged with 0x8000
				switch (ft) {
				case 1:
				case FormulaType.groupSelectionFormulaId:
				case FormulaType.savedDataSelectionFormulaId:
					// The flagged value is never -1, so no membership check is made for these
					// three formula types.
					index = (ft | 0x8000);
					break;
				default:
					// An ordinary formula that is missing from formulaFields gets -1 here and
					// fails the check below.
					index = this.formulaFields.indexOf(field);
					break;
				}
				definitionType = FieldDefinitionType.FORMULA;
			} else if (field instanceof SummaryField) {
				index = this.summaryFields.indexOf(field);
				definitionType = FieldDefinitionType.SUMMARY;
			} else if (field instanceof SQLExpressionField) {
				index = this.sqlExpressionFields.indexOf(field);
				definitionType = FieldDefinitionType.SQL_EXPRESSION;
			} else if (field instanceof ConstantValueField) {
				index = this.constantFields.indexOf(field);
				// A constant writes its own definition type. readField sends both codes 3 and 5 to
				// the constant list.
				definitionType = ((ConstantValueField) field).getDefinitionType();
			}

			// A field of any other class also keeps -1 and throws here.
			if (index == -1) {
				throw new SaveLoadException("JRC00003337", null, DataProcessingResources.getFactory(), "UnknownFieldType");
			}
		}

		// The type is written only for a non-null field, which matches readField reading a type
		// only when the index is not -1.
		archive.storeInt32(index);
		if (index != -1) {
			archive.storeEnum(definitionType.getCode());
		}
	}

	public static ContextDefinition load(final ITslvInputRecordArchive archive) throws SaveLoadException {
		// The private constructor leaves the formula service and receiver factories null and
		// related false. loadContents fills in the rest.
		ContextDefinition ctxDef = new ContextDefinition();
		ctxDef.loadContents(archive);

		return ctxDef;
	}

	private void loadContents(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(5, 3072, 6);
		// Only the level is kept in the definition. The three flags tell the end of this method
		// which formulas follow the sort sections.
		this.contextLevel = archive.loadInt32();
		boolean recordSelectionFormulaPresent = archive.loadBoolean();
		boolean groupSelectionFormulaPresent = archive.loadBoolean();
		boolean reportFormulaPresent = archive.loadBoolean();

		// Skips whatever the header record holds beyond the values read above.
		archive.skipRestOfRecord();

		this.processingOptions = ContextProcessingOptions.load(archive);

		// Field lists load before summaries, groups and sorts, which resolve references into them
		// through readField.
		this.loadDatabaseFields(archive);
		this.loadSqlExpressionFields(archive);
		this.loadFormulaFields(archive);
		this.loadSummaryFields(archive);
		this.loadConstantFields(archive);
		this.loadGroups(archive);
		this.loadGroupSorts(archive);
		this.loadRecordSorts(archive);
		// Set explicitly so each slot is null unless its flag says a formula follows.
		this.recordSelectionFormula = null;
		if (recordSelectionFormulaPresent) {
			this.recordSelectionFormula = CachedFormulaField.load(archive);
		}

		this.groupSelectionFormula = null;
		if (groupSelectionFormulaPresent) {
			this.groupSelectionFormula = CachedFormulaField.load(archive);
		}

		this.reportFormula = null;
		if (reportFormulaPresent) {
			this.reportFormula = CachedFormulaField.load(archive);
		}

		archive.loadNextRecord(6, 3072, 6);
		archive.skipRestOfRecord();
		try {
			// Validation runs only after everything is loaded, with a null formula service
			// allowed. A failure surfaces as SaveLoadException.
			this.validate(true);
		} catch (final DataProcessingException ex) {
			throw new SaveLoadException("JRC00003338", null, ex);
		}
	}

	private void loadDatabaseFields(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(8, 3072, 6);

		// The count is read before the loop, and the list is presized to it.
		final int count = archive.loadInt32();

		archive.skipRestOfRecord();

		final List<DatabaseField> coll = new ArrayList<DatabaseField>(count);

		for (int i = 0; i < count; i++) {
			coll.add(DatabaseField.load(archive));
		}

		archive.loadNextRecord(9, 3072, 6);
		archive.skipRestOfRecord();

		try {
			// Running the same init as the constructor means an archive with duplicate display
			// names fails to load, wrapped as SaveLoadException.
			this.initDatabaseFields(coll);
		} catch (final DataProcessingException e) {
			throw new SaveLoadException("JRC00003339", null, e);
		}
	}

	private void loadSqlExpressionFields(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(11, 3072, 6);

		final int count = archive.loadInt32();

		archive.skipRestOfRecord();

		final List<SQLExpressionField> coll = new ArrayList<SQLExpressionField>(count);

		for (int i = 0; i < count; i++) {
			coll.add(SQLExpressionField.load(archive));
		}

		archive.loadNextRecord(12, 3072, 6);
		archive.skipRestOfRecord();

		try {
			this.initSqlExpressionFields(coll);
		} catch (final DataProcessingException e) {
			throw new SaveLoadException("JRC00003340", null, e);
		}
	}

	private void loadFormulaFields(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(17, 3072, 6);

		final int count = archive.loadInt32();

		archive.skipRestOfRecord();

		final List<FormulaFieldBase> coll = new ArrayList<FormulaFieldBase>(count);

		for (int i = 0; i < count; i++) {
			// Every loaded formula field is a CachedFormulaField, whatever kind it was when it was
			// saved.
			coll.add(CachedFormulaField.load(archive));
		}

		archive.loadNextRecord(18, 3072, 6);
		archive.skipRestOfRecord();

		try {
			this.initFormulaFields(coll);
		} catch (final DataProcessingException e) {
			throw new SaveLoadException("JRC00003341", null, e);
		}
	}

	private void loadSummaryFields(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(14, 3072, 6);

		final int count = archive.loadInt32();

		archive.skipRestOfRecord();

		final List<SummaryField> coll = new ArrayList<SummaryField>(count);

		for (int i = 0; i < count; i++) {
			// Summary fields, groups and sorts are loaded with this definition passed in, and they
			// are loaded after the database, SQL expression and formula fields. They may resolve
			// field references through readField, so the lists they refer to must already
			// be filled.
			coll.add(SummaryField.load(archive, this));
		}

		archive.loadNextRecord(15, 3072, 6);
		archive.skipRestOfRecord();

		try {
			this.initSummaryFields(coll);
		} catch (final DataProcessingException e) {
			throw new SaveLoadException("JRC00003342", null, e);
		}
	}

	private void loadGroups(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(20, 3072, 6);

		final int count = archive.loadInt32();

		archive.skipRestOfRecord();

		final List<Group> coll = new ArrayList<Group>(count);

		for (int i = 0; i < count; i++) {
			// Each group is loaded with this definition, so its field references resolve against
			// the lists loaded above.
			coll.add(Group.load(archive, this));
		}

		archive.loadNextRecord(21, 3072, 6);
		archive.skipRestOfRecord();

		// initGroups declares no exception, so no wrapping is needed. Group levels are checked
		// later, in validate(true).
		this.initGroups(coll);
	}

	private void loadGroupSorts(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(26, 3072, 6);

		final int count = archive.loadInt32();

		archive.skipRestOfRecord();

		final List<Sort> coll = new ArrayList<Sort>(count);

		for (int i = 0; i < count; i++) {
			// Group sorts load after groups, with this definition for resolving their fields.
			coll.add(Sort.load(archive, this));
		}

		archive.loadNextRecord(27, 3072, 6);
		archive.skipRestOfRecord();

		try {
			this.initGroupSorts(coll);
		} catch (final DataProcessingException e) {
			throw new SaveLoadException("JRC00003343", null, e);
		}
	}

	private void loadRecordSorts(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(28, 3072, 6);

		final int count = archive.loadInt32();

		archive.skipRestOfRecord();

		final List<Sort> coll = new ArrayList<Sort>(count);

		for (int i = 0; i < count; i++) {
			// Record sorts load last among the sorts, matching the order in save.
			coll.add(Sort.load(archive, this));
		}

		archive.loadNextRecord(29, 3072, 6);
		archive.skipRestOfRecord();

		try {
			this.initRecordSorts(coll);
		} catch (final DataProcessingException e) {
			throw new SaveLoadException("JRC00003344", null, e);
		}
	}

	private void loadConstantFields(final ITslvInputRecordArchive archive) throws SaveLoadException {
		archive.loadNextRecord(42, 3072, 6);

		final int count = archive.loadInt32();

		archive.skipRestOfRecord();

		// Unlike the other lists, this one is not presized. The result is the same.
		final List<ConstantValueField> coll = new ArrayList<ConstantValueField>();

		for (int i = 0; i < count; i++) {
			coll.add(ConstantValueField.load(archive));
		}

		archive.loadNextRecord(43, 3072, 6);
		archive.skipRestOfRecord();

		// No exception is possible here. Duplicate keys collapse silently in constantFieldsByKey.
		this.initConstantFields(coll);
	}

	/**
	 * Reads back what writeField stored: -1 means null, otherwise an index followed by a
	 * definition type. A selection-formula reference carries the formula type with 0x8000 set, so
	 * pos & 0x7fff recovers it; for example 0x8002 maps back to the group selection formula.
	 */
	public Field readField(final ITslvInputRecordArchive archive) throws SaveLoadException {
		Field field = null;

		final int pos = archive.loadInt32();
		// Matches writeField's null marker. No type follows in this case.
		if (pos == -1) {
			field = null;
		} else {
			// Only the type's code is switched on, so a code that matches no case throws below.
			FieldDefinitionType definitionType = FieldDefinitionType.fromCode(archive.loadEnum());
			switch (definitionType.getCode()) {
			case 0:
				// An index outside the list throws IndexOutOfBoundsException from List.get, not
				// SaveLoadException.
				field = this.databaseFields.get(pos);
				break;
			case 10:
				field = this.sqlExpressionFields.get(pos);
				break;
			case 2:
				field = this.summaryFields.get(pos);
				break;
			case 1:
				// The flag bit separates a formula slot reference from a position in
				// formulaFields. For example, a plain 5 reads formulaFields.get(5).
				if ((pos & 0x8000) != 0) {
					switch (pos & 0x7fff) {
					case 1:
						field = this.getRecordSelectionFormula();
						break;
					case FormulaType.groupSelectionFormulaId:
						field = this.getGroupSelectionFormula();
						break;
					case FormulaType.savedDataSelectionFormulaId:
						field = this.getReportFormula();
						break;
					// A flagged value naming any other formula type leaves the field null.
					default:
						break;
					}
				} else {
					field = this.formulaFields.get(pos);
				}
				break;
			case 3:
				// Codes 3 and 5 both read the constant list, because constants write their own
				// definition type in writeField.
				field = this.constantFields.get(pos);
				break;
			case 5:
				field = this.constantFields.get(pos);
				break;
			default:
				throw new SaveLoadException("JRC00003345", null, DataProcessingResources.getFactory(), "InvalidFieldIndex");
			}
		}

		return field;
	}


	@Override
	public int hashCode() {
		// Computed once and reused. The hash takes no account of formulaService,
		// dataReceiverFactories, related or fieldsByName.
		if (hashCodeCache == 0) {
			int v = 1;
			v = 31 * v + EqualsUtil.getHashCode(contextLevel);
			// Field lookups contribute their map values. Groups, sorts and the three formulas
			// contribute directly.
			v = 31 * v + EqualsUtil.getHashCode(databaseFieldsByName.values());
			v = 31 * v + EqualsUtil.getHashCode(sqlExpressionFieldsByName.values());

			v = 31 * v + EqualsUtil.getHashCode(summaryFieldsByName.values());
			v = 31 * v + EqualsUtil.getHashCode(formulaFieldsByName.values());

			v = 31 * v + EqualsUtil.getHashCode(groups);
			v = 31 * v + EqualsUtil.getHashCode(groupSorts);
			v = 31 * v + EqualsUtil.getHashCode(recordSorts);

			v = 31 * v + EqualsUtil.getHashCode(recordSelectionFormula);
			v = 31 * v + EqualsUtil.getHashCode(groupSelectionFormula);
			v = 31 * v + EqualsUtil.getHashCode(reportFormula);

			v = 31 * v + EqualsUtil.getHashCode(constantFieldsByKey.values());

			v = 31 * v + EqualsUtil.getHashCode(processingOptions);

			hashCodeCache = v;
		}

		return hashCodeCache;
	}


	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}

		// The comparison is by exact class, so a subclass instance never equals a
		// ContextDefinition.
		if ((o == null) || (o.getClass() != getClass())) {
			return false;
		}

		final ContextDefinition other = (ContextDefinition) o;
		// Database, SQL expression, summary and constant fields are compared with
		// EqualsUtil.containsAll; everything else uses areEqual. Any part added here must also be
		// added to hashCode so that equal definitions hash alike.
		return EqualsUtil.areEqual(this.contextLevel, other.contextLevel)
				 && EqualsUtil.containsAll(this.databaseFieldsByName.values(),
							other.databaseFieldsByName.values())
				 && EqualsUtil.containsAll(this.sqlExpressionFieldsByName.values(),
							other.sqlExpressionFieldsByName.values())
				 && EqualsUtil.containsAll(this.summaryFieldsByName.values(),
							other.summaryFieldsByName.values())
				 && EqualsUtil.areEqual(this.formulaFieldsByName.values(),
							other.formulaFieldsByName.values())
				 && EqualsUtil.areEqual(this.groups, other.groups)
				 && EqualsUtil.areEqual(this.groupSorts, other.groupSorts)
				 && EqualsUtil.areEqual(this.recordSorts, other.recordSorts)
				 && EqualsUtil.areEqual(this.recordSelectionFormula, other.recordSelectionFormula)
				 && EqualsUtil.areEqual(this.groupSelectionFormula, other.groupSelectionFormula)
				 && EqualsUtil.areEqual(this.reportFormula, other.reportFormula)
				 && EqualsUtil.containsAll(this.constantFieldsByKey.values(), other.constantFieldsByKey.values())
				 && EqualsUtil.areEqual(this.processingOptions, other.processingOptions);
	}

	public DataReceiverFactoryCollection getDataReceiverFactories() {
		// Returns null for a definition created by load.
		return dataReceiverFactories;
	}
    
	// summary fields keyed by field name, built on first use
	public Map<String, IField> getFieldsByName() {
		// Built once from the summary list and then reused. It cannot hold duplicate names,
		// because initSummaryFields already rejected them.
		if (fieldsByName == null)
		{
			fieldsByName = new HashMap<String, IField>(getSummaryFields().size());
			for (Iterator<SummaryField> iter = getSummaryFields().iterator() ; iter.hasNext() ;) {
				ISummaryField field = iter.next();
				// Each field is stored under getName, the same key as summaryFieldsByName.
				fieldsByName.put(((IField)field).getName(), ((IField)field));
			}
		}
		return fieldsByName;
	}

}
