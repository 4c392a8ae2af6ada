/*
 * Extends IRARowSet with accessors for what record processing needs from a provider: sort indexes,
 * a tree of totaller nodes with their summaries, a filter cursor, descriptive provider info and
 * the underlying row set. The nested types are the shapes those accessors return. Callers obtain a
 * provider's parts through its getters rather than building them.
 */
package com.torvevia.reports.dpom.recordprovider;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IRecordProvider extends IRARowSet
{
	/**
	 * Holds public, mutable fields. Apart from the three set in the constructor, each starts at
	 * the Java default of false, 0 or null.
	 */
	public static class RecordProviderInfo
	{
		public List<BatchInfo> batches;
		public Collection<Field> fields;
		public int rowCount;
		public int recordCount;
		public int groupCount;
		public boolean summaryEnabled;
		public boolean sortEnabled;
		public String reportName;
		public DateTimeValue timestamp;
		public boolean cacheEnabled;
		public boolean needsSort;
		public boolean filtered;
		/** Whether the batches of the provider hold different numbers of records. */
		public boolean variableSizedBatches;
		public boolean allRecordsSelected;
		public boolean inRecordOrder;
		public boolean sorted;
		public boolean empty;

		public RecordProviderInfo()
		{
			// Sorting and summaries start disabled and caching starts enabled. Every other flag
			// starts false.
			sortEnabled = false;
			summaryEnabled = false;
			cacheEnabled = true;
		}
	}

	/**
	 * A cursor over the provider's records: moveNext steps to the next record (false past the
	 * last), isSelected tells whether the current record passes the filter.
	 */
	public static interface IDataFilterProvider
	{

		public abstract boolean isSelected();

		public abstract boolean moveNext();
	}

	public static interface ISummaryFetchInfo
	{

		public abstract Collection<IAdvancedSummaryField> getSummaryFields();

		public abstract int getCount();
	}

	/**
	 * A node in a tree navigated with getChildCount and getChildNode. getLevel and getDepth
	 * describe the node's place in that tree.
	 */
	public static interface ITotallerNodeProvider
	{

		public abstract int getChildCount();

		public abstract int getLevel();

		public abstract ITotallerNodeProvider getChildNode(int i);

		/**
		 * Takes a fetch info produced by createFetchInfo from a collection of summary fields, so
		 * createFetchInfo is called first.
		 */
		public abstract Map<IAdvancedSummaryField, CrystalValue> fetchSummaries(ISummaryFetchInfo isummaryfetchinfo);

		public abstract ISummaryFetchInfo createFetchInfo(Collection<IAdvancedSummaryField> collection);

		public abstract CrystalValue getSummaryValue(IAdvancedSummaryField iadvancedsummaryfield);

		public abstract int getFirstRecord();

		public abstract int getLastRecord();

		public abstract int getGroupCount();

		public abstract int getGroupIndex(int i);

		public abstract int getSortKey(int i);

		public abstract int getTotalCount();

		public abstract boolean isComplete();

		public abstract boolean isEmpty();

		public abstract int getDepth();

		public abstract int getOffset();
	}

	/**
	 * Exposes a count of indexes and the index at a given position. reset is declared for
	 * returning the provider to its starting state.
	 */
	public static interface ISortIndexProvider
	{
		public abstract int getIndexCount();

		public abstract int getIndex(int fieldIndex);

		public abstract void reset();
	}

	/**
	 * A plain mutable record of one batch: its start index, its record count and an index array.
	 */
	public static class BatchInfo
	{
		public int startIndex;
		public int count;
		public int indexes[];
	}

	public abstract ISortIndexProvider getSortIndexProvider();

	/**
	 * Unlike the other accessors, this one can fail with a SaveLoadException.
	 */
	public abstract ITotallerNodeProvider getTotallerNodeProvider()
		throws SaveLoadException;

	public abstract IDataFilterProvider getDataFilterProvider();

	public abstract RecordProviderInfo getProviderInfo();

	public abstract IRowSet getRowSet();
}
