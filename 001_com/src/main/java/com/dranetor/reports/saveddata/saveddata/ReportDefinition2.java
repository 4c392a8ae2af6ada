package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfo;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Base class for sorting records by a list of sort fields. The two
 * subclasses IndexSorter and PositionSorter
 * implement sorting by either of the two styles.
 */
abstract class ReportDefinition2 {

	/**
	 * Source of the data and formula rows; shared by both sorters through fetchRowValues.
	 */
	private final DataView.RowAccess rowAccess;

	/**
	 * Collator from the view's context, passed to every comparator built by createComparator.
	 */
	private final Comparator collator;

	protected List<SortFieldInfo> sortFields;
	/**
	 * Parallel to sortFields: comparators.get(i) compares the values of sortFields.get(i).
	 */
	protected List<ConditionCrystalValueComparator> comparators;
	//  Sort field values of the two rows being compared
	protected CrystalValue[] leftValues;
	protected CrystalValue[] rightValues;
	//  Whether any sort field is a data field or a formula field
	protected boolean hasDataFields = false;
	protected boolean hasFormulaFields = false;

	static PositionSorter createPositionSorter(DataView view, List sortFields)
	{
		return new PositionSorter(view, sortFields);
	}

	static IndexSorter createIndexSorter(DataView view, RecordStore store, RecordSortInfo sortInfo)
	{
		return new IndexSorter(view, store, sortInfo);
	}

	private ReportDefinition2(DataView view)
	{
		this.rowAccess = view.getRowAccess();
		this.collator = view.getContext().getCollatorSource().getCollator();
	}

	/**
	 * Drops the compared value arrays. PositionSorter allocates them again in its own reset.
	 */
	void reset()
	{
		leftValues = null;
		rightValues = null;
	}

	//  Fill the values from the given row into the passed array
	protected void fetchRowValues(int recordIndex, int rowIndex, CrystalValue[] values)
	{
		// values[i] receives the value of sortFields.get(i), so the array must match the list one
		// to one.
		assert values != null && values.length == sortFields.size();

		IRow dataRow;
		IRow formulaRow;
		try {
			// Each row is fetched only if some sort field needs it. A row left null is never read,
			// because no field of its kind is in the list.
			dataRow = hasDataFields ? rowAccess.getDataRow(recordIndex, rowIndex) : null;
			formulaRow = hasFormulaFields ? rowAccess.getFormulaRow(recordIndex, rowIndex) : null;
		}
		catch (SavedDataException sde) {
			throw new FieldFetchException("JRC99999999", null, sde);
		}

		int i = 0;
		for (SortFieldInfo sortField : sortFields) {
			Field field = sortField.getField();
			// Formula fields are read from the formula row, all other fields from the data row.
			IRow row = field instanceof IFormulaField ? formulaRow : dataRow;
			values[i++] = row.getValue(field);  //  may be null
		}
	}

	//  Compare the left values with the right values
	protected int compareValues()
	{
		int sortedFieldCount = sortFields.size();
		for (int i = 0; i < sortedFieldCount; i++) {
			CrystalValue lv = (CrystalValue )leftValues[i];
			CrystalValue rv = (CrystalValue )rightValues[i];
			//  Nulls sort first in ascending order and last in descending order.
			if (lv != rv) {
				SortFieldInfo sortField = (SortFieldInfo )sortFields.get(i);
				// Swapping reverses both the null checks and the comparator result. For example,
				// with descending order, lv null and rv 5 become lv 5 and rv null, so the result
				// is 1 and the null sorts last.
				if (sortField.getDirection() == SortDirection.descendingOrder) {
					//  interchange comparison of nulls
					CrystalValue sv = lv;
					lv = rv;
					rv = sv;
				}
				if (lv == null) {
					return -1;
				}
				else if (rv == null) {
					return 1;
				}
				assert lv.getClass() == rv.getClass();

				ConditionCrystalValueComparator cvComparator = (ConditionCrystalValueComparator)comparators.get(i);
				int c = cvComparator.compare(lv, rv);
				if (c != 0) {
					return c;
				}
				// For a specified-order formula, the i++ here plus the loop's i++ skip the
				// following sort field. That field is compared only when the value equals
				// separateValues.
				if (sortField.isFormulaSort()) {
					assert ((FormulaFieldBase )sortField.getField()).getFormulaType() == FormulaType.specifiedOrderFormula;
					//  Unless the value stands for separately grouped unspecified values,
					//  skip the next sort field.
					if (cvComparator.compare(lv, NumberValue.fromLong(UnspecifiedValuesType.separateValues.intValue())) != 0) {
						i++;
					}
				}
			}
		}
		return 0;
	}

	protected ConditionCrystalValueComparator createComparator(SortFieldInfo sif)
	{
		return new ConditionCrystalValueComparator(collator, sif.getSortOrder());
	}

	/**
	 * An IndexSorter sorts the rows of a record store by the sort fields of a
	 * RecordSortInfo and applies the resulting order of indexes to the store.
	 */
	static class IndexSorter extends ReportDefinition2
	{
		private final RecordStore records;
		private final RecordSortInfo sortInfo;
		private final int recordCount;

		private CrystalValue[][] valueTable;

		private IndexSorter(DataView view, RecordStore records, RecordSortInfo sortInfo)
		{
			super(view);
			this.records = records;
			this.sortInfo = sortInfo;
			this.recordCount = records.getRecordCount();
			collectSortFields();
		}

		/**
		 * Leaves the store untouched when there are fewer than two records or no sort fields were
		 * collected.
		 */
		void sortIndexes() throws FieldFetchException, SavedDataException
		{
			if (recordCount < 2) {
				return;                 //  nothing to do.
			}
			if (sortFields == null) {
				return;      //  not really sorting
			}

			//  Begin by fetching the values of all sorted fields into a table, so that an
			//  actual comparator can access them afterwards.
			fetchAllValues();

			// The store must not have an order applied yet.
			assert records.getSortedIndexes() == null;

			//  Sort the row indexes
			Integer[] physicalRecords = new Integer[recordCount];
			for (int i = 0; i < recordCount; i++) {
				physicalRecords[i] = i;
			}

			// Ties are broken by index in IndexComparator, so equal rows keep their physical
			// order.
			Arrays.sort(physicalRecords, new IndexComparator());

			// sortedIndexes[k] is the physical row index that comes k-th in sort order.
			int sortedIndexes[] = new int[recordCount];
			for (int i = 0; i < recordCount; i++) {
				sortedIndexes[i] = physicalRecords[i];
			}

			records.applyOrder(sortedIndexes);
		}

		//  Collect the sort fields that are not in original order and can be sorted.
		//  Note that it's possible that there will not be any such fields.
		private void collectSortFields()
		{
			// With no sort fields, sortFields stays null and sortIndexes returns early. If every
			// field is skipped, the list is empty and every comparison falls through to the index
			// tie-break.
			int count = sortInfo.getSortFields().size();
			if (count == 0) {
				return; //  nothing to do
			}
			sortFields = new ArrayList<>(count);
			comparators = new ArrayList<>(count);
			for (SortFieldInfo sf : sortInfo.getSortFields()) {
				if (sf.getDirection() != SortDirection.originalOrder && !sf.getField().isUnsortable()) {
					sortFields.add(sf);

					Field field = sf.getField();
					if (field instanceof IFormulaField) {
						hasFormulaFields = true;
					}
					else {
						hasDataFields = true;
					}

					ConditionCrystalValueComparator cvc = createComparator(sf);
					comparators.add(cvc);
				}
			}
		}

		//  Fill the value table with the sort field values of every row.
		private void fetchAllValues() throws FieldFetchException, SavedDataException
		{
			// Every row is fetched under the same record number; only the row index varies, from 0
			// to recordCount - 1.
			int recordIndex = records.getFirstRecordNumber();

			valueTable = new CrystalValue[recordCount][sortFields.size()];
			for (int i = 0; i < recordCount; i++) {
				fetchRowValues(recordIndex, i, valueTable[i]);
			}
		}

		//  This is the comparator subclass for sorting the values into order.
		private class IndexComparator implements Comparator<Integer> {

			@Override
			public int compare(Integer a, Integer b)
			{
				//  Point the compared values at the table rows of the two indexes
				leftValues = valueTable[a.intValue()];
				rightValues = valueTable[b.intValue()];
				int c = compareValues();
				if (c == 0) {
					//  break ties by index comparison
					c = a.intValue() - b.intValue();
				}
				return c;
			}
		}  //  end Class IndexComparator

	}  //  end Class IndexSorter

	/**
	 * This implementation is used for keeping track of sorted positions.
	 * Positions are put into a sorted set as pairs of record and row numbers.
	 */
	static class PositionSorter extends ReportDefinition2
	{
		/**
		 * The TreeSet treats positions whose sort values compare as 0 as the same element.
		 */
		private SortedSet<RecordPosition> positions;
		private RecordPosition lastPosition;

		private PositionSorter(DataView view, List<Field> sortFields)
		{
			super(view);
			initFields(sortFields);
			positions = new TreeSet<>(new PositionComparator());
		}

		//  Add a new position into the set.  Return false if value is not unique
		boolean addPosition(int recordIndex, int rowIndex)
		{
			RecordPosition pfo = new RecordPosition(recordIndex, rowIndex);
			// contains uses PositionComparator, so any position whose sort values equal those of a
			// stored position is rejected, even if the record and row differ.
			if (positions.contains(pfo)) {
				return false;
			}
			return positions.add(pfo);
		}

		//  Return the sorted set of positions.
		SortedSet<RecordPosition> getPositions()
		{
			return positions;
		}

		//  Retrieve a pair for the purposes of comparison.
		private void loadPair(RecordPosition p1, RecordPosition p2)
		{
			//  The left values are fetched only when the left position changed;
			//  the right values are fetched every time.
			if (lastPosition == null || lastPosition.recordNumber != p1.recordNumber || lastPosition.rowNumber != p1.rowNumber) {
				fetchRowValues(p1.recordNumber, p1.rowNumber, leftValues);
				lastPosition = p1;
			}

			fetchRowValues(p2.recordNumber, p2.rowNumber, rightValues);
		}

		//  Create the sort fields of the given fields in ascending order,
		//  together with their comparators and the value arrays.
		private void initFields(List<Field> recordedFields)
		{
			int count = recordedFields.size();
			if (count == 0) {
				return; //  nothing to do
			}
			sortFields = new ArrayList<>(count);
			comparators = new ArrayList<>(count);
			for (Field field : recordedFields) {
				if (!field.isUnsortable()) {
					if (field instanceof IFormulaField) {
						hasFormulaFields = true;
					}
					else {
						hasDataFields = true;
					}

					// Every usable field sorts ascending, so nulls come first.
					SortFieldInfo sf = new SortFieldInfo(field, SortDirection.ascendingOrder);
					sortFields.add(sf);

					ConditionCrystalValueComparator cvc = createComparator(sf);
					comparators.add(cvc);
				}
			}
			// Sized by sortFields, which leaves out the unsortable fields.
			leftValues = new CrystalValue[sortFields.size()];
			rightValues = new CrystalValue[sortFields.size()];
		}

		@Override
		void reset()
		{
			super.reset();
			if (sortFields != null) {
				leftValues = new CrystalValue[sortFields.size()];
				rightValues = new CrystalValue[sortFields.size()];
			}
			lastPosition = null;
			// Empties the set so the sorter can collect a new group of positions.
			positions.clear();
		}

		//  This is the comparator subclass for sorting the values into order.
		private class PositionComparator implements Comparator<RecordPosition> {

			@Override
			public int compare(RecordPosition p1, RecordPosition p2)
			{
				loadPair(p1, p2);
				return compareValues();
			}
		}  //  end class PositionComparator
	}  //  end class PositionSorter
}
