package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;

import java.util.List;

/**
 * Provide information about the recorded data required for totals and number formatting.
 *
 */

public interface IRecordProvider
{

	interface IDataFilterProvider
	{
		/**
		 * Returns whether or not the current record resulted
		 * in the filtering of records.
		 */
		boolean isFiltered();

		/**
		 * Returns whether or not the current record has been accepted.
		 */
		boolean isAccepted();

	}

	interface ISortIndexProvider
	{
		int getIndexCount();

		int getIndex(int i);

		void reset();
	}

	/**
	 * Tree of totalling nodes. getChildNode goes down by node index, and getParentIndex links back
	 * up.
	 */
	interface ITotallerNodeProvider
	{
		int getNodeCount();

		int getNodeIndex();

		ITotallerNodeProvider getChildNode(int nodeindex);

		CrystalValue getSummaryValue(SummaryFieldDefinitionBase smmry);

		int getLevel();

		int getStartIndex();

		int getEndIndex();

		int getCountAt(int i);

		int getValueAt(int i);

		int getTotalCount();

		boolean isNewNode();

		boolean hasChildren();

		int getChildCount();

		int getParentIndex();
	}

	interface IValueGridProvider
	{
		IValueGrid getValueGrid(int nodeindex, ReportObject obj);

	}

	/**
	 * getValueForPath and getPath each have an overload that takes an extra absolute flag.
	 */
	interface IValueGrid
	{

		int getRowCount();

		int getColumnCount();

		int getLevelCount();

		Object getValueForPath(GroupPath path);

		Object getValue(GroupPath path);

		Object getValueForPath(GroupPath path, boolean enforceabsolute);

		Object getValueAt(int row, int column, int level);

		int getLevelIndex(GroupPath path);

		int getRowIndex(GroupPath path);

		GroupPath getPathAt(int i);

		GroupPath getPath(int l);

		GroupPath getPath(int irow, boolean isabsolute);

	}

	/**
	 * Plain mutable holder. hasNew defaults to false and enabled to true. The other fields take
	 * Java defaults, so batches starts out null.
	 */
	static class RecordProviderInfo
	{
		public boolean	hasDetail;

		public boolean	flag;

		// The record date
		public DateTimeValue dateValue;

		public String		text;

		public int			charCount;

		public int			intCount;

		public int			index;

		// If there are new fields or not
		public boolean		hasNew = false;

		public List<BatchInfo> batches;

		public boolean	enabled = true;

	}

	/**
	 * One batch given by start and count plus explicit indexes. Nothing here ties the length of
	 * indexes to count.
	 */
	static class BatchInfo
	{
		public int	start;

		public int	count;

		public int[]	indexes;
	}

	boolean hasRecords();

	void setRecordIndex(int i);

	/**
	 * Returns the value of a field.
	 * @param field The field to fetch the current row value for.
	 * @throws FieldFetchException May be thrown in case of a field fetching error.
	 */
	CrystalValue getFieldValue(FieldDefinition field) throws FieldFetchException;

	RecordProviderInfo getRecordProviderInfo();

	ISortIndexProvider getSortIndexProvider();

	ITotallerNodeProvider getTotallerNodeProvider();

	IDataFilterProvider getDataFilterProvider();

	IRecordProvider getParentProvider();

	IValueGridProvider getValueGridProvider();
}
