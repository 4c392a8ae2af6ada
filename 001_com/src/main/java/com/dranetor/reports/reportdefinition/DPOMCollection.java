/*
 * Collects the processing-plan objects of one report context: fields of five kinds, groups by
 * level, record and group sorts keyed by their field, and the record selection, group selection
 * and report formulas. populate copies them out of a ContextDefinition in a fixed order: fields
 * first, then groups, then sorts, then the three formulas. Each field goes through addField to the
 * map for its subtype. Every add rejects a duplicate key with a DataProcessingException and does
 * not undo earlier adds, so a failing populate keeps whatever it added before the failure.
 * findField maps a FieldDefinition back to the stored Field, and equals compares two collections
 * part by part.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.collections.GlobalOrderedFieldValueMap;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.dranetor.reports.common.EqualsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DPOMCollection {
	/**
	 * Keyed by display name; a second field with the same display name is rejected by
	 * addDatabaseField.
	 */
	private Map<String, DatabaseField> databaseFields;
	/**
	 * Holds the same database fields as databaseFields, in the order they were added.
	 * getDatabaseFields returns this list itself rather than a copy, and removeDatabaseField must
	 * update both structures together.
	 */
	private List databaseFieldList;
	private Map<String, SQLExpressionField> sqlExpressionFields;
	/**
	 * A LinkedHashMap keeps insertion order, so getFormulaFields lists formulas in the order they
	 * were added; the HashMap-backed getters give no defined order.
	 */
	private Map<String, FormulaFieldBase> formulaFields;
	private Map<String, SummaryField> summaryFields;

	/**
	 * Index is group level minus one. Levels that were skipped hold null placeholders, so the size
	 * can exceed the number of real groups.
	 */
	private List<Group> groups;
	/**
	 * Keyed by the sort's field, so each field can be record-sorted at most once; group sorts
	 * below follow the same rule.
	 */
	private Map<Field, Sort> recordSorts;
	private Map<Field, Sort> groupSorts;
	/**
	 * Unlike the other field maps, constants are keyed by FieldKey, which findField also uses to
	 * look them up.
	 */
	private Map<FieldKey, ConstantValueField> constantFields;
	private FormulaFieldBase recordSelectionFormula;
	private FormulaFieldBase groupSelectionFormula;
	private FormulaFieldBase reportFormula;

	/**
	 * Starts empty with all three formulas null; populate or the add methods fill it.
	 */
	public DPOMCollection() {
		databaseFields = new HashMap<>();

		databaseFieldList = new ArrayList();
		sqlExpressionFields = new HashMap<>();
		formulaFields = new LinkedHashMap<>();
		summaryFields = new HashMap<>();
		groups = new ArrayList<>();
		recordSorts = new GlobalOrderedFieldValueMap<>();
		groupSorts = new GlobalOrderedFieldValueMap<>();
		constantFields = new HashMap<>();
		recordSelectionFormula = null;
		groupSelectionFormula = null;
		reportFormula = null;
	}

	public DPOMCollection(ContextDefinition contextdefinition) throws DataProcessingException {
		// Runs the no-argument constructor first so every map and list exists before populate
		// writes into them.
		this();
		populate(contextdefinition);
	}

	public void populate(ContextDefinition contextdefinition) throws DataProcessingException {

		addFields(contextdefinition.getDatabaseFields());
		addFields(contextdefinition.getSqlExpressionFields());
		addFields(contextdefinition.getFormulaFields());
		addFields(contextdefinition.getSummaryFields());
		addFields(contextdefinition.getConstantFields());

		addGroups(contextdefinition.getGroups());
		addRecordSorts(contextdefinition.getRecordSorts());
		addGroupSorts(contextdefinition.getGroupSorts());
		// A loaded context holds cached copies (CachedFormulaField) of its formulas; a null formula
		// is stored as null.
		setRecordSelectionFormula(contextdefinition.getRecordSelectionFormula());
		setGroupSelectionFormula(contextdefinition.getGroupSelectionFormula());
		setReportFormula(contextdefinition.getReportFormula());

	}

	public void setRecordSelectionFormula(FormulaFieldBase formulafield) {
		recordSelectionFormula = formulafield;
	}

	public void setReportFormula(FormulaFieldBase formulafield) {
		reportFormula = formulafield;
	}

	public FormulaFieldBase getReportFormula() {
		return reportFormula;
	}

	public FormulaFieldBase getRecordSelectionFormula() {
		return recordSelectionFormula;
	}

	public void setGroupSelectionFormula(FormulaFieldBase formulafield) {
		groupSelectionFormula = formulafield;
	}

	public FormulaFieldBase getGroupSelectionFormula() {
		return groupSelectionFormula;
	}

	public void addRecordSort(Sort sort) throws DataProcessingException {
		Field field = sort.getField();
		// Rejects a second sort on the same field with DataProcessingException; the existing entry
		// stays unchanged.
		if (recordSorts.containsKey(field)) {
			throw new DataProcessingException("JRC00003221", null, ReportDefinitionResources.getFactory(),
					"DuplicateRecordSort", field);
		} else {
			recordSorts.put(field, sort);
			return;
		}
	}

	public List<Sort> getRecordSorts() {
		// Returns a new list, so callers cannot change the stored sorts through it; the order is
		// whatever GlobalOrderedFieldValueMap gives.
		return new ArrayList<>(recordSorts.values());
	}

	public void addGroupSort(Sort sort) throws DataProcessingException {
		Field field = sort.getField();
		if (groupSorts.containsKey(field)) {
			throw new DataProcessingException("JRC00003222", null, ReportDefinitionResources.getFactory(),
					"DuplicateGroupSort", field);
		} else {
			groupSorts.put(field, sort);
			return;
		}
	}

	public List<Sort> getGroupSorts() {
		return new ArrayList<>(groupSorts.values());
	}

	private void ensureGroupCapacity(int i) {
		// Pads with nulls until the list holds i slots. Example: with an empty list and i = 3, it
		// adds three nulls, so slot 2 can then take a level-3 group.
		if (groups.size() < i) {
			for (int j = groups.size(); j < i; j++) {
				groups.add(null);
			}
		}
	}

	/**
	 * Level n goes in slot n-1. Example: adding level 3 first gives [null, null, g3], and adding
	 * level 1 later fills slot 0. A level of 0 or less leads to groups.get on a negative index,
	 * which throws IndexOutOfBoundsException.
	 */
	public void addGroup(Group group) throws DataProcessingException {
		int i = group.getLevel();
		int j = i - 1;
		ensureGroupCapacity(i);
		// A non-null slot means this level is already taken, so the add is refused instead of
		// replacing the existing group.
		if (groups.get(j) != null) {
			throw new DataProcessingException("JRC00003223", null, ReportDefinitionResources.getFactory(),
					"GroupAlreadyExists", i);
		} else {
			groups.set(j, group);
			return;
		}
	}

	public Group getGroup(int i) throws DataProcessingException {
		Group group = null;
		int j = i - 1;
		// A level outside 1..size fails with one error code; a level inside the range whose slot
		// is still a null placeholder fails with the second code below.
		if (j >= groups.size() || j < 0) {
			throw new DataProcessingException("JRC00003224", null, ReportDefinitionResources.getFactory(),
					"GroupNotExistError", i);
		}
		group = (groups.get(j));
		if (group == null) {
			throw new DataProcessingException("JRC00003225", null, ReportDefinitionResources.getFactory(),
					"GroupNotExistError", i);
		} else {
			return group;
		}
	}

	public List<Group> getGroups() {
		// Returns the live list, null placeholders included, so callers must skip nulls and must
		// not change it unless they mean to change this collection.
		return groups;
	}

	private void addDatabaseField(DatabaseField databasefield) throws DataProcessingException {
		if (databaseFields.containsKey(databasefield.getDisplayName())) {
			throw new DataProcessingException("JRC00003226", null, ReportDefinitionResources.getFactory(),
					"DatabaseFieldNameIsDuplicate", databasefield.getDisplayName());
		} else {
			// Adds to both the map and the ordered list, so lookups and getDatabaseFields stay
			// consistent.
			databaseFields.put(databasefield.getDisplayName(), databasefield);

			databaseFieldList.add(databasefield);

			return;
		}
	}

	private void removeDatabaseField(DatabaseField databasefield) {
		databaseFields.remove(databasefield.getDisplayName());
		// List removal matches by equals, while the map removal matches by display name.
		databaseFieldList.remove(databasefield);
	}

	private void addSqlExpressionField(SQLExpressionField sqlexpressionfield) throws DataProcessingException {
		if (sqlExpressionFields.containsKey(sqlexpressionfield.getDisplayName())) {
			throw new DataProcessingException("JRC00003227", null, ReportDefinitionResources.getFactory(),
					"SQLExpressionFieldNameIsDuplicate", sqlexpressionfield.getDisplayName());
		} else {
			sqlExpressionFields.put(sqlexpressionfield.getDisplayName(), sqlexpressionfield);
			return;
		}
	}

	private void removeSqlExpressionField(SQLExpressionField sqlexpressionfield) {
		sqlExpressionFields.remove(sqlexpressionfield.getDisplayName());
	}

	private void addConstantField(ConstantValueField constantvaluefield) throws DataProcessingException {
		if (constantFields.containsKey(constantvaluefield.getFieldKey())) {
			throw new DataProcessingException("JRC00003228", null, ReportDefinitionResources.getFactory(),
					"ConstantValueFieldNameIsDuplicate", constantvaluefield.getFieldKey());
		} else {
			constantFields.put(constantvaluefield.getFieldKey(), constantvaluefield);
			return;
		}
	}

	private void removeConstantField(ConstantValueField constantvaluefield) {
		constantFields.remove(constantvaluefield.getFieldKey());
	}

	private void addFormulaField(FormulaFieldBase formulafield) throws DataProcessingException {
		if (formulaFields.containsKey(formulafield.getDisplayName())) {
			throw new DataProcessingException("JRC00003229", null, ReportDefinitionResources.getFactory(),
					"FormulaFieldNameIsDuplicate", formulafield.getDisplayName());
		} else {
			formulaFields.put(formulafield.getDisplayName(), formulafield);
			return;
		}
	}

	private void removeFormulaField(FormulaFieldBase formulafield) {
		formulaFields.remove(formulafield.getDisplayName());
	}

	private void addSummaryField(SummaryField summaryfield) throws DataProcessingException {
		if (summaryFields.containsKey(summaryfield.getDisplayName())) {
			throw new DataProcessingException("JRC00003230", null, ReportDefinitionResources.getFactory(),
					"SummaryFieldNameIsDuplicate", summaryfield.getDisplayName());
		} else {
			summaryFields.put(summaryfield.getDisplayName(), summaryfield);
			return;
		}
	}

	private void removeSummaryField(SummaryField summaryfield) {
		summaryFields.remove(summaryfield.getDisplayName());
	}

	public List<DatabaseField> getDatabaseFields() {
		return databaseFieldList;
	}

	public List<SQLExpressionField> getSqlExpressionFields() {
		return new ArrayList<>(sqlExpressionFields.values());
	}

	public List<FormulaFieldBase> getFormulaFields() {
		return new ArrayList<>(formulaFields.values());
	}

	public List<SummaryField> getSummaryFields() {
		return new ArrayList<>(summaryFields.values());
	}

	public List<ConstantValueField> getConstantFields() {
		return new ArrayList<>(constantFields.values());
	}

	/**
	 * Null is refused with IllegalArgumentException before any dispatch. The instanceof checks run
	 * in the order shown and the first match wins.
	 */
	public void addField(Field field) throws DataProcessingException {
		if (field == null) {
			throw new IllegalArgumentException();
		}
		// A field's subtype picks its map; fields of other types are rejected. A loaded context's
		// formulas are cached copies (CachedFormulaField) and go to the formula map too.
		if (field instanceof DatabaseField) {
			addDatabaseField((DatabaseField) field);
		} else if (field instanceof FormulaFieldBase) {
			addFormulaField((FormulaFieldBase) field);
		} else if (field instanceof SummaryField) {
			addSummaryField((SummaryField) field);
		} else if (field instanceof ConstantValueField) {
			addConstantField((ConstantValueField) field);
		} else if (field instanceof SQLExpressionField) {
			addSqlExpressionField((SQLExpressionField) field);
		} else {
			throw new DataProcessingException("JRC00003231", null, ReportDefinitionResources.getFactory(),
					"FieldIsNotSupportedType", field.getDisplayName());
		}
	}

	/**
	 * Uses the same type order as addField. Removing a field that is not stored does nothing,
	 * since the remove helpers never check for presence.
	 */
	public void removeField(Field field) throws DataProcessingException {
		if (field == null) {
			throw new IllegalArgumentException();
		}
		if (field instanceof DatabaseField) {
			removeDatabaseField((DatabaseField) field);
		} else if (field instanceof FormulaFieldBase) {
			removeFormulaField((FormulaFieldBase) field);
		} else if (field instanceof SummaryField) {
			removeSummaryField((SummaryField) field);
		} else if (field instanceof ConstantValueField) {
			removeConstantField((ConstantValueField) field);
		} else if (field instanceof SQLExpressionField) {
			removeSqlExpressionField((SQLExpressionField) field);
		} else {
			throw new DataProcessingException("JRC00003232", null, ReportDefinitionResources.getFactory(),
					"FieldIsNotSupportedType", field.getDisplayName());
		}
	}

	/**
	 * Returns null when the matching map has no entry. Database and formula fields are looked up
	 * by display name, summaries by the key described below, and constants by field key.
	 */
	public Field findField(FieldDefinition fielddefinition) throws DataProcessingException {
		if (fielddefinition == null) {
			throw new IllegalArgumentException();
		}

		String s = fielddefinition.getDisplayName();
		if (fielddefinition.isDatabaseField()) {
			return databaseFields.get(s);
		}
		if (fielddefinition.isFormulaField()) {
			return formulaFields.get(s);
		}
		if (fielddefinition.isSummary()) {
			// Summaries are kept under their processing field's name (see createSummaryField).
			return summaryFields.get(fielddefinition instanceof SummaryFieldDefinition
					? ((SummaryFieldDefinition) fielddefinition).getDescription() : s);
		}
		// This branch covers definitions that are neither constant nor parameter-and-aggregate: a
		// SQL expression is looked up by display name, and any other kind throws. Constant
		// definitions, and parameter definitions that are also aggregate, fall through to the
		// constant lookup by field key.
		if (!fielddefinition.isConstant()
				&& (!fielddefinition.isParameterField() || !fielddefinition.isAggregate())) {
			if (fielddefinition.isSqlExpressionField()) {
				return sqlExpressionFields.get(s);
			} else {
				throw new DataProcessingException("JRC00003233", null, ReportDefinitionResources.getFactory(),
						"FieldIsNotSupportedType", s);
			}
		}
		return constantFields.get(fielddefinition.getFieldKey());
	}

	private void addFields(List<? extends Field> list) throws DataProcessingException {
		// Stops at the first duplicate; fields already added from the list stay in the collection.
		for (Field field : list) {
			addField(field);
		}
	}

	private void addGroups(List<Group> list) throws DataProcessingException {
		for (Group group : list) {
			addGroup(group);
		}
	}

	private void addRecordSorts(List<Sort> list) throws DataProcessingException {
		for (Sort sort : list) {
			addRecordSort(sort);
		}
	}

	private void addGroupSorts(List<Sort> list) throws DataProcessingException {
		for (Sort sort : list) {
			addGroupSort(sort);
		}
	}

	/**
	 * The report formula is reset here, like the two selection formulas.
	 */
	public void clear() {
		// Empties every structure in place, so the same instance can be populated again
		// afterwards.
		databaseFields.clear();
		databaseFieldList.clear();
		sqlExpressionFields.clear();
		formulaFields.clear();
		summaryFields.clear();
		groups.clear();
		recordSorts.clear();
		groupSorts.clear();
		constantFields.clear();
		recordSelectionFormula = null;
		groupSelectionFormula = null;
		reportFormula = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires exactly the same class, so a subclass instance never equals a DPOMCollection.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}

		DPOMCollection dpomcollection = (DPOMCollection) obj;
		// Compares the five field lists with EqualsUtil.containsAll, then groups, both sort lists
		// and the three formulas with EqualsUtil.areEqual.
		return ((EqualsUtil.containsAll(getDatabaseFields(), dpomcollection.getDatabaseFields()))
				&& (EqualsUtil.containsAll(getSqlExpressionFields(), dpomcollection.getSqlExpressionFields()))
				&& (EqualsUtil.containsAll(getFormulaFields(), dpomcollection.getFormulaFields()))
				&& (EqualsUtil.containsAll(getSummaryFields(), dpomcollection.getSummaryFields()))
				&& (EqualsUtil.containsAll(getConstantFields(), dpomcollection.getConstantFields()))
				&& (EqualsUtil.areEqual(getGroups(), dpomcollection.getGroups()))
				&& (EqualsUtil.areEqual(getGroupSorts(), dpomcollection.getGroupSorts()))
				&& (EqualsUtil.areEqual(getRecordSorts(), dpomcollection.getRecordSorts()))
				&& (EqualsUtil.areEqual(getRecordSelectionFormula(), dpomcollection.getRecordSelectionFormula()))
				&& (EqualsUtil.areEqual(getGroupSelectionFormula(), dpomcollection.getGroupSelectionFormula()))
				&& (EqualsUtil.areEqual(getReportFormula(), dpomcollection.getReportFormula())));
	}

}
