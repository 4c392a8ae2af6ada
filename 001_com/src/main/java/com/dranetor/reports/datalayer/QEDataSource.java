package com.dranetor.reports.datalayer;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFSort;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFParameterizedTable;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFRuntime;
import com.torvevia.reports.datamodel.IDFSQLExpressionField;
import com.torvevia.reports.datamodel.IDFSession;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.torvevia.reports.dpom.processingplan.CachedFormulaField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ProcessingStateChangeDetector;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfo;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfoBuilder;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.basicdataengine.BDPDataSourceFactory;
import com.dranetor.reports.basicdataengine.BDPException;
import com.dranetor.reports.basicdataengine.ConstantRecordBuilder;
import com.dranetor.reports.basicdataengine.IAdvancedBDPDataSource;
import com.dranetor.reports.basicdataengine.IBDPDataSource;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.filemanagement.BufferedRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.MultiplexedInputStream;
import com.dranetor.reports.common.filemanagement.NoCloseInputStream;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorageSeekableDataOutput;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.datafoundation.DFRuntime;
import com.dranetor.reports.datafoundation.DFSort;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.FieldExpression;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * QEDataSource builds, executes and accesses the query for a report. It uses the
 * DataFoundation runtime to build and execute the query and the BasicDataEngine to
 * provide data access to the records returned by the query.
 */
@SuppressWarnings("unchecked")
/*package*/class QEDataSource implements IAdvancedDLDataSource
{
	private static final Logger log = LogManager.getLogger("com.dranetor.reports.datalayer");

	/**
	 * One generation of query-building state. A state is complete only once both plan and runtime
	 * are set, and the rest is built lazily from them.
	 */
	private static class QueryState
	{
		private ProcessingPlan plan = null;
		private IDFRuntime dfRuntime = null;

		public QueryState()
		{
		}

		public boolean isIncomplete()
		{
			return plan == null || dfRuntime == null;
		}

		private void closeRuntime()
		{
			if(dfRuntime != null)
			{
				dfRuntime.dispose();
			}
		}

		/**
		 * Disposes the runtime and BDP source and resets every lazily built member, so the state
		 * can be rebuilt or dropped.
		 */
		public void clear()
		{
			closeRuntime();
			plan = null;
			if(tables != null)
			{
				tables.clear();
				tables = null;
			}
			if(fields != null)
			{
				fields.clear();
				fields = null;
			}
			if(parameters != null)
			{
				parameters.clear();
				parameters = null;
			}
			if(sortFields != null)
			{
				sortFields = null;
			}
			if(bdpDataSource != null)
			{
				bdpDataSource.reset();
				bdpDataSource = null;
			}
			query = null;
			refreshChecked = false;
			refreshResult = true;
		}

		public void setPlan(ProcessingPlan plan)
		{
			this.plan = plan;
		}

		public ProcessingPlan getPlan()
		{
			return plan;
		}

		private void setRuntime(IDFRuntime runtime)
		{
			dfRuntime = runtime;
		}

		public IDFRuntime getRuntime()
		{
			return dfRuntime;
		}

		public IDFQuery query = null;
		// Set while the state's rows are read, cleared once they are: a failed read leaves it set, and the rows the
		// data source still holds are then not this plan's.
		public boolean readFailed = false;
		public boolean refreshChecked = false;
		public boolean refreshResult = true;
		public Collection<IDFTable> tables = null;
		public List<IField> fields = null;
		public Collection<IDFParameter> parameters = null;
		public List<SortFieldInfo> sortFields = null;
		public IBDPDataSource bdpDataSource = null;
	}

	private static class RowSetWrapper implements IRowSet
	{
		private final IRowSet wrapped;

		private RowSetWrapper(IRowSet wrapped)
		{
			this.wrapped = wrapped;
		}

		public void close()
		{
			wrapped.dispose();
		}
		
		@Override
		public void dispose()
		{
			close();
		}

		@Override
		public int getRowCount()
		{
			return wrapped.getRowCount();
		}

		@Override
		public IRow getCurrentRow()
		{
			return new RowValueConverter(wrapped.getCurrentRow());
		}

		/** Not an IRowSet member: steps the wrapped row set forward (IRowSet.hasPrevious is its forward
		 *  step) and returns the row it lands on, or null past the last row. */
		public IRow getNextRow(IRow row)
		{
			return wrapped.hasPrevious() ? new RowValueConverter(wrapped.getCurrentRow()) : null;
		}

		@Override
		public int getRowIndex()
		{
			return wrapped.getRowIndex();
		}

		@Override
		public boolean isBeforeStart()
		{
			return wrapped.isBeforeStart();
		}

		@Override
		public boolean isAtEnd()
		{
			return wrapped.isAtEnd();
		}

		/** Not an IRowSet member: on a row, and that row is the first one. */
		public boolean isFirst()
		{
			return !wrapped.isBeforeStart() && !wrapped.isAtEnd() && wrapped.getRowIndex() == 0;
		}

		/** Not an IRowSet member: on a row, and that row is the last one. */
		public boolean isLast()
		{
			return !wrapped.isBeforeStart() && !wrapped.isAtEnd() && wrapped.getRowIndex() == wrapped.getRowCount() - 1;
		}

		@Override
		public boolean hasRows()
		{
			return wrapped.hasRows();
		}

		@Override
		public boolean hasPrevious()
		{
			return wrapped.hasPrevious();
		}

		@Override
		public IRow moveTo(IRow pRow)
		{
			return new RowValueConverter(wrapped.moveTo(pRow));
		}

		@Override
		public boolean isClosed()
		{
			return wrapped.isClosed();
		}

		@Override
		public void reset()
		{
			wrapped.reset();
		}
	}

	private static final class RowValueConverter implements IRow
	{
		private final IRow row;

		private RowValueConverter(IRow row)
		{
			this.row = row;
		}

		@Override
		public CrystalValue getValue(IField field) throws FieldFetchException
		{
			IField clientField = field;

			CrystalValue val = row.getValue(field);
			// Values whose type differs from the client field are converted only from dateTime to
			// date, time or string. Other mismatches pass through as they are.
			if (val != null && val.getValueType() != clientField.getValueType())
			{
				ValueType valueValueType = val.getValueType();
				ValueType clientValueType = clientField.getValueType();
				if (valueValueType == ValueType.dateTime)
				{
					DateTimeValue dateTimeValue = (DateTimeValue)val;

					if (clientValueType == ValueType.date)
					{
						val = dateTimeValue.getDateValue();
					}
					else if (clientValueType == ValueType.time)
					{
						val = dateTimeValue.getTimeValue();
					}
					else if (clientValueType == ValueType.string)
					{
						val = StringValue.fromString(Utils.formatDateTime(dateTimeValue));
					}
				}
			}
			return val;
		}
	}

	/**
	 * The ids key the three sub-streams in the multiplexed serialized form and must stay stable
	 * for saved data to load.
	 */
	private enum SourceKind
	{
		DataFoundation(0),
		BDP(1),
		Archive(2);

		private final Integer id;

		public static SourceKind[] values2()
		{
			return values().clone();
		}

		SourceKind(Integer id)
		{
			this.id = id;
		}

		public Integer getId()
		{
			return id;
		}
	}

	private int refCount = 0;
	private QueryState current = new QueryState();
	private QueryState previous = new QueryState();
	private final TempFileManager2 fileManager;
	private final WorkerProgress progress;

	QEDataSource(TempFileManager2 fileManager, WorkerProgress progress)
	{
		this.fileManager = fileManager;
		this.progress = progress;
	}

	@Override
	public boolean matches(Context context)
	{
		if (previous.bdpDataSource == null)
		{
			return false;
		}
		return previous.bdpDataSource.matches(context);
	}

	@Override
	public IRARowSet getRowSet(Context context) throws CrystalException
	{
		if (context == null)
		{
			throw new IllegalArgumentException();
		}
		if (previous.bdpDataSource == null)
		{
			throw new DataLayerException("JRC00002988", null,
					DataLayerResources.getFactory(),
					"NoBDPDS");
		}
		return previous.bdpDataSource.getRowSet(context);
	}

	@Override
	public IRow getRow(int index) throws CrystalException
	{
		if (previous.bdpDataSource == null)
		{
			throw new DataLayerException("JRC00002989", null,
					DataLayerResources.getFactory(),
					"NoBDPDS");
		}
		return previous.bdpDataSource.getRow(index);
	}

	@Override
	public int getRecordCount()
	{
		if (previous.bdpDataSource == null)
		{
			return 0;
		}
		return previous.bdpDataSource.getRowCount();
	}

	@Override
	public void initialize(ProcessingPlan plan, IDFRuntime dfRuntime)
	{
		if (plan == null || dfRuntime == null)
		{
			throw new IllegalArgumentException();
		}

		// Only the runtime of the replaced state is closed. Its BDP source may be shared with
		// previous, so it is left alone.
		if (current != null)
		{
			current.closeRuntime();
		}
		current = new QueryState();

		current.setPlan(plan);
		current.setRuntime(dfRuntime);

		// use old data source
		current.bdpDataSource = previous.bdpDataSource;
	}

	/**
	 * Until initialize() has supplied both plan and runtime, callers work on the previous state.
	 */
	private QueryState currentState()
	{
		return current.isIncomplete() ? previous : current;
	}

	private void validateState(QueryState queryState) throws DataLayerException
	{
		if (queryState.getRuntime() == null)
		{
			throw new DataLayerException("JRC00002990", null,
					DataLayerResources.getFactory(),
					"NoDataFoundation");
		}
		else if (queryState.getPlan()== null)
		{
			throw new DataLayerException("JRC00002991", null,
					DataLayerResources.getFactory(),
					"NoProcessingPlan");
		}
		else
		{
			final ContextDefinition zeroContext = queryState.getPlan().getContexts().get(0);
			if (zeroContext.getFormulaService() == null)
			{
				throw new DataLayerException("JRC00002992", null,
						DataLayerResources.getFactory(),
						"NoFormulaService");
			}
		}
	}

	private boolean tablesChanged() throws DataLayerException
	{
		// process current tables
		ensureTables(current);

		// process old tables
		for (IDFTable currentTable : current.tables)
		{
			// Try and fetch an old table with the same ID as the current one (the runtime keys tables by
			// their table name, DFRuntime:76)
			IDFTable prevTable = previous.getRuntime().getTable(((com.dranetor.reports.queryengine.ITable) currentTable).getTableName());

			if (prevTable == null)
			{
				// Table not in runtime
				return true;
			}
			// the current table differs from the corresponding table
			// in the previous runtime
			if (!EqualsUtil.areEqual(currentTable.getDefinition(), prevTable.getDefinition()))
			{
				return true;
			}
		}

		return false;
	}

	private boolean fieldChanged(IDFField currentField, IDFField prevField)
	{
		assert currentField != null && prevField != null;

		if( !EqualsUtil.areEqual(currentField.getValueType(), prevField.getValueType())
				|| !EqualsUtil.areEqual(currentField.getDescription(), prevField.getDescription())
				|| !EqualsUtil.areEqual(currentField.getFormulaValueType(), prevField.getFormulaValueType())
				|| !EqualsUtil.areEqual(currentField.getDisplayName(), prevField.getDisplayName())
				|| !EqualsUtil.areEqual(currentField.getFieldSize(), prevField.getFieldSize())
				|| !EqualsUtil.areEqual(currentField.getName(), prevField.getName())
				|| !EqualsUtil.areEqual(currentField.getTableAlias(), prevField.getTableAlias()))
		{
			return true;
		}

		return false;
	}

	private boolean sqlFieldChanged(IDFSQLExpressionField currentField, IDFSQLExpressionField prevField)
	{
		assert currentField != null && prevField != null;

		// Same expression text: the field changed only if its referenced table names differ. Table
		// definitions are checked separately by tablesChanged.
		if (EqualsUtil.areEqual(currentField.getSQLExpression(), prevField.getSQLExpression()))
		{
			if (currentField.getReferencedTables().size() != prevField.getReferencedTables().size())
			{
				return true;
			}

			Map<String, IDFTable> prevTables = new HashMap<String, IDFTable>();
			for (IDFTable prevTable : prevField.getReferencedTables())
			{
				prevTables.put(prevTable.getName(), prevTable);
			}

			for (IDFTable currentTable : currentField.getReferencedTables())
			{
				if (prevTables.get(currentTable.getName()) == null)
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private boolean fieldsChanged() throws DataLayerException
	{
		// process current fields
		ensureFields(current);

		// process old fields
		for(IField currentField : current.fields)
		{
			if (currentField instanceof IDFField)
			{
				IDFField currentDFField = (IDFField) currentField;
				// Field lookup is by display name, so a renamed field shows up as changed through
				// its name attributes.
				IDFField prevField = previous.getRuntime().getField(currentDFField.GetFullName());

				assert prevField != null;

				if (fieldChanged(currentDFField, prevField))
				{
					return true;
				}
			}
			else
			{
				assert currentField instanceof IDFSQLExpressionField;
				IDFSQLExpressionField prevSqlField = previous.getRuntime().getSQLExpressionField(currentField.getDisplayName());
				if (sqlFieldChanged((IDFSQLExpressionField)currentField, prevSqlField))
				{
					return true;
				}
			}
		}

		return false;
	}

	private boolean linkChanged(IDFFieldLink current, IDFFieldLink previous)
	{
		assert current != null && previous != null;

		if ((!fieldChanged(current.getLeftField(), previous.getLeftField()))
				&& (!fieldChanged(current.getRightField(), previous.getRightField()))
				&& EqualsUtil.areEqual(current.getLinkType(), previous.getLinkType()))
		{
			return false;
		}
		return true;
	}

	private boolean linksChanged(List<? extends IDFFieldLink> currentLinks, List<? extends IDFFieldLink> previousLinks)
	{
		assert currentLinks != null && previousLinks != null;

		// same number of links, so sort them and compare them
		if (currentLinks.size() != previousLinks.size())
		{
			return true;
		}

		Comparator<IDFFieldLink> comparator = new Comparator<IDFFieldLink>()
		{
			@Override
			public int compare(IDFFieldLink o1, IDFFieldLink o2)
			{
				IDFFieldLink l1 = o1;
				IDFFieldLink l2 = o2;

				int result = l1.getLeftField().getDisplayName().compareTo(l2.getLeftField().getDisplayName());
				if (result != 0)
				{
					return result;
				}
				return l1.getRightField().getDisplayName().compareTo(l2.getRightField().getDisplayName());
			}
		};

	// Links are ordered by left then right field display name. Links with equal name pairs
	// collapse in the TreeSet, so the two sets can end up smaller than the equal-size lists.
	SortedSet<IDFFieldLink> currentSorted = new TreeSet<IDFFieldLink>(comparator);
	currentSorted.addAll(currentLinks);

	SortedSet<IDFFieldLink> prevSorted = new TreeSet<IDFFieldLink>(comparator);
	prevSorted.addAll(previousLinks);

	// since we are using a SortedSet, The iterator is guaranteed to pass the elements in ascending order.
	Iterator<IDFFieldLink> prevSortedIter = prevSorted.iterator();
	Iterator<IDFFieldLink> currentSortedIter = currentSorted.iterator();

	// Walking both sorted sets in step compares links pairwise by position.
	while (currentSortedIter.hasNext())
	{
		IDFFieldLink currentLink = currentSortedIter.next();
		IDFFieldLink prevLink = prevSortedIter.next();

		if (linkChanged(currentLink, prevLink))
		{
			return true;
		}
	}
	return false;
}

	private boolean joinChanged(IDFTableJoin currentJoin, IDFTableJoin prevJoin)
	{
		assert currentJoin != null && prevJoin != null;

		if ((!EqualsUtil.areEqual(((com.dranetor.reports.queryengine.ITable) currentJoin.getLeftTable()).getTableName(), ((com.dranetor.reports.queryengine.ITable) prevJoin.getLeftTable()).getTableName()))
			|| (!EqualsUtil.areEqual(currentJoin.getJoinType(), prevJoin.getJoinType()))
			// The join's other setting beside its type is its enforce type (DFQuery passes it to the
			// query; ModifyTableJoinCommand changes the two together).
			|| (!EqualsUtil.areEqual(currentJoin.getEnforceType(), prevJoin.getEnforceType())))
		{
			return true;
		}

		if (linksChanged(currentJoin.getFieldLinks(), prevJoin.getFieldLinks()))
		{
			return true;
		}

		return false;
	}


	private boolean joinsChanged() throws DataLayerException
	{
		Comparator<IDFTableJoin> comparator = new Comparator<IDFTableJoin>()
		{
			@Override
			public int compare(IDFTableJoin j1, IDFTableJoin j2)
			{
				int result = ((com.dranetor.reports.queryengine.ITable) j1.getLeftTable()).getTableName().compareTo(((com.dranetor.reports.queryengine.ITable) j2.getLeftTable()).getTableName());
				if (result != 0)
				{
					return result;
				}
				return ((com.dranetor.reports.queryengine.ITable) j1.getRightTable()).getTableName().compareTo(((com.dranetor.reports.queryengine.ITable) j2.getRightTable()).getTableName());
			}
		};

		// Joins are keyed by left and right table names. Two joins between the same pair of tables
		// count as one entry.
		SortedSet<IDFTableJoin> previousJoins = new TreeSet<IDFTableJoin>(comparator);
		SortedSet<IDFTableJoin> currentJoins = new TreeSet<IDFTableJoin>(comparator);

		// process old and current tables
		ensureTables(current);
		ensureTables(previous);

 	// process old joins, adding them to the previousJoins set
 	for (IDFTableJoin prevJoin : previous.getRuntime().getTableJoins())
 	{
 		// see if the left or right join table is one of the tables we care about
 		for (IDFTable prevTable : previous.tables)
 		{
 			if (EqualsUtil.areEqual(((com.dranetor.reports.queryengine.ITable) prevJoin.getLeftTable()).getTableName(), ((com.dranetor.reports.queryengine.ITable) prevTable).getTableName()))
 			{
 				previousJoins.add(prevJoin);
 				break;
 			}
 			if (EqualsUtil.areEqual(((com.dranetor.reports.queryengine.ITable) prevJoin.getRightTable()).getTableName(), ((com.dranetor.reports.queryengine.ITable) prevTable).getTableName()))
 			{
 				previousJoins.add(prevJoin);
 				break;
 			}
 		}
 	}

 	// process current joins, adding them to the currentJoins set
 	for (IDFTableJoin currentJoin : current.getRuntime().getTableJoins())
 	{
 		// see if the left or right join table is one of the tables we care about
 		for (IDFTable currentTable : current.tables)
 		{
 			if (EqualsUtil.areEqual(((com.dranetor.reports.queryengine.ITable) currentJoin.getLeftTable()).getTableName(), ((com.dranetor.reports.queryengine.ITable) currentTable).getTableName()))
 			{
 				currentJoins.add(currentJoin);
 				break;
 			}
 			if (EqualsUtil.areEqual(((com.dranetor.reports.queryengine.ITable) currentJoin.getRightTable()).getTableName(), ((com.dranetor.reports.queryengine.ITable) currentTable).getTableName()))
 			{
 				currentJoins.add(currentJoin);
 				break;
 			}
 		}
 	}

	// After filtering, different counts mean a join was added or removed; otherwise sorted pairs
	// are compared one by one.
	if (previousJoins.size() != currentJoins.size())
	{
		return true;
	}

	Iterator<IDFTableJoin> prevJoinsIter = previousJoins.iterator();

	for (IDFTableJoin currentJoin : currentJoins)
	{
		IDFTableJoin prevJoin = prevJoinsIter.next();
		if (joinChanged(currentJoin, prevJoin))
		{
			return true;
		}
	}
	return false;
}

	private boolean propertyChanged(IDFProperty currentProperty, IDFProperty prevProperty)
	{
		assert currentProperty != null && prevProperty != null;

		if (!EqualsUtil.areEqual(currentProperty.getName(), prevProperty.getName()))
		{
			return true;
		}

		if (!EqualsUtil.areEqual(currentProperty.getDisplayName(), prevProperty.getDisplayName()))
		{
			return true;
		}

		if (!EqualsUtil.areEqual(currentProperty.getValueType(), prevProperty.getValueType()))
		{
			return true;
		}

		if (!EqualsUtil.areEqual(currentProperty.getDefaultValue(), prevProperty.getDefaultValue()))
		{
			return true;
		}

		if (!EqualsUtil.areEqual(currentProperty.getFlags(), prevProperty.getFlags()))
		{
			return true;
		}

		// A connection property has no category of its own; its description is the attribute that
		// the other property comparison (ConnectionDescriptor.propertyDiffers) checks here.
		if (!EqualsUtil.areEqual(currentProperty.getDescription(), prevProperty.getDescription()))
		{
			return true;
		}

		if (propertiesChanged(currentProperty.getChildren(), prevProperty.getChildren()))
		{
			return true;
		}

		// A secret value cannot be compared, so when either property is secret it counts as
		// unchanged once its other attributes match.
		if (currentProperty.isSecret() || prevProperty.isSecret())
		{
			return false;                   // it cannot be determined whether the two are the same pair.
		}
		if (!EqualsUtil.areEqual(currentProperty.getValue(), prevProperty.getValue()))
		{
			return true;
		}

		return false;
	}

	private boolean propertiesChanged(Collection<? extends IDFProperty> currentProperties, Collection<? extends IDFProperty> previousProperties)
	{
		assert currentProperties != null && previousProperties != null;

		if (currentProperties.size() != previousProperties.size())
		{
			return true;
		}

		Map<Object, IDFProperty> currentProps = new HashMap<Object, IDFProperty>();

		for (IDFProperty currentProp : currentProperties)
		{
			currentProps.put(currentProp.getName(), currentProp);
		}

		for (IDFProperty prevProp : previousProperties)
		{
			IDFProperty currentProp = currentProps.get(prevProp.getName());
			if (currentProp == null)
			{
				return true;
			}
			if (propertyChanged(currentProp, prevProp))
			{
				return true;
			}
		}
		return false;
	}

	private boolean connectionChanged(IDFConnection currentConnection, IDFConnection prevConnection)
	{
		assert currentConnection != null && prevConnection != null;
		if (!EqualsUtil.areEqual(currentConnection.getName(), prevConnection.getName()))
		{
			return true;
		}

		if (propertiesChanged(currentConnection.getProperties(), prevConnection.getProperties()))
		{
			return true;
		}


		return false;
	}

	private boolean connectionsChanged() throws DataLayerException
	{
		// process old and current tables
		ensureTables(current);
		ensureTables(previous);

		// Connections are collected by name from the tables in use, so several tables on one
		// connection contribute a single entry.
		Map<Object, IDFConnection> prevConnectionNames = new HashMap<Object, IDFConnection>();
		Map<Object, IDFConnection> currentConnectionNames = new HashMap<Object, IDFConnection>();

		for (IDFTable prevTable : previous.tables)
		{
			IDFConnection prevConnection = prevTable.getConnection();
			prevConnectionNames.put(prevConnection.getName(), prevConnection);
		}

		for (IDFTable currentTable : current.tables)
		{
			IDFConnection prevConnection = currentTable.getConnection();
			currentConnectionNames.put(prevConnection.getName(), prevConnection);
		}

		if (prevConnectionNames.size() != currentConnectionNames.size())
		{
			return true;
		}

		for (Map.Entry<Object, IDFConnection> currentEntry : currentConnectionNames.entrySet())
		{
			IDFConnection currentConnection = currentEntry.getValue();
			IDFConnection prevConnection = prevConnectionNames.get(currentEntry.getKey());

			if (prevConnection == null)
			{
				return true;
			}

			if (connectionChanged(currentConnection, prevConnection))
			{
				return true;
			}
		}

		return false;
	}


	/**
	 * Checks go from cheapest to broadest and stop at the first difference.
	 */
	private boolean structureChanged() throws DataLayerException
	{
		if (tablesChanged())
		{
			return true;
		}

		if (fieldsChanged())
		{
			return true;
		}
		if (joinsChanged())
		{
			return true;
		}
		if (connectionsChanged())
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean isOpen() throws DataLayerException
	{
		if (!current.refreshChecked)
		{
			current.refreshResult = checkRefreshNeeded();
			current.refreshChecked = true;
		}
		return current.refreshResult;
	}

	/**
	 * The result depends only on the current and previous states. isOpen caches it until the
	 * next initialize() replaces current.
	 */
	private boolean checkRefreshNeeded() throws DataLayerException
	{
		// nothing to build data (yet)
		if (current.isIncomplete())
		{
			return false;
		}

		if (previous.isIncomplete())
		{
			// no data yet
			return true;
		}

		if (previous.readFailed)
		{
			// the rows held are an earlier plan's
			return true;
		}

		// Any change in the plan options forces a refresh before the costlier structural
		// comparisons run.
		if (!current.getPlan().getOptions().equals(previous.getPlan().getOptions()))
		{
			return true;
		}

		try
		{
			// canProcess answers whether the plan needs the records read again (its body: fields the source
			// lacks or no saved records give true, "we recycled this before" false; first commit requiresRefresh).
			if (previous.bdpDataSource.canProcess(current.getPlan()))
			{
				return true;
			}
		}
		catch (BDPException e)
		{
			log.error("Failed to check if the processing plan requires a refresh");
			throw new DataLayerException("JRC00002994", null, e);
		}

		if (pushedSelectionChanged())
		{
			return true;
		}

		if (structureChanged())
		{
			return true;
		}

		return false;
	}

	/**
	 * The held records are those the previous plan's record selection kept of the rows its WHERE fetched. Only
	 * where that selection is all in the WHERE (pushedWhole) are they just the WHERE's rows; then a changed record
	 * selection (its text, a formula or a parameter value it uses) whose WHERE may select rows outside that one, as
	 * a wider or cleared filter does, needs rows they lack, and one within it (the same WHERE, a narrower bound) is
	 * answered from them. Otherwise, where a formula of the context changed since (the previous plan's WHERE, worked
	 * out now, reads it as it is now), and for a plan loaded with the saved data (its formulas are text only, so its
	 * WHERE is not known), a changed selection reads again.
	 */
	private boolean pushedSelectionChanged() throws DataLayerException
	{
		try
		{
			ProcessingStateChangeDetector detector = new ProcessingStateChangeDetector(previous.getPlan(), current.getPlan());
			for (ContextStateChange change : detector.detectChanges().getContextChanges())
			{
				if (change.isRecordSelectionChanged())
				{
					for (ContextDefinition contextDefinition : previous.getPlan().getContexts())
					{
						if (contextDefinition.getRecordSelectionFormula() instanceof CachedFormulaField)
						{
							return true;
						}
					}
					if (!detector.getFieldKeys(change.getStateId()).isEmpty())
					{
						return true;
					}
					FieldExpression held = rangeExpression(previous);
					return !pushedWhole(previous, held) || !holds(held, rangeExpression(current));
				}
			}
			return false;
		}
		catch (DataProcessingException e)
		{
			throw new DataLayerException("JRC00002994", null, e);
		}
	}

	/**
	 * The record selection of the state's plan that buildQuery pushes into the query.
	 */
	private FieldExpression rangeExpression(QueryState queryState) throws DataLayerException
	{
		return buildRangeExpression(queryState.getRuntime(), queryState.getPlan(), formulaService(queryState));
	}

	/**
	 * The formula service the state's record selection is read with.
	 */
	private FormulaService formulaService(QueryState queryState)
	{
		FormulaService FS = queryState.getPlan().getContexts().get(0).getFormulaService();

		// Some plans have no formula service in their first context, so the one from the
		// current plan is borrowed.
		if (FS == null)
		{
			FS = current.getPlan().getContexts().get(0).getFormulaService();
		}
		return FS;
	}

	/**
	 * Whether the state's record selection is all in its WHERE, so that the rows it kept are just those the WHERE
	 * fetched: one context, no group selection in force, and a record selection (or none) whose parse tree reads
	 * term for term as the WHERE (pushedAsIs); not so with a part evaluated locally (Year({d}) = 2025 beside
	 * {amount} > 10), a formula it compares, or a comparison the WHERE widens (a date-time's <=, a list).
	 */
	private boolean pushedWhole(QueryState queryState, FieldExpression where)
	{
		List<ContextDefinition> contexts = queryState.getPlan().getContexts();
		if (contexts.size() != 1)
		{
			return false;
		}
		for (Group group : contexts.get(0).getGroups())
		{
			if (group.getOptions().isAscending() && group.getOptions().getSecondaryFormula() != null)
			{
				return false;
			}
		}
		FormulaFieldBase selection = contexts.get(0).getRecordSelectionFormula();
		try
		{
			ExpressionNode parsed = selection == null ? null : formulaService(queryState).parse(selection, false);
			return pushedAsIs(parsed == null || parsed.isEmptyExpression() ? null : parsed, where);
		}
		catch (FormulaException | RuntimeException e)
		{
			// a node the field expressions have no type for (a function call, a list)
			return false;
		}
	}

	/**
	 * Whether the WHERE is the selection term for term: the same ANDs and ORs of the same parts, and in each comparison
	 * of a field with a value the same field and operator, the value (a number, Date(...), DateTime(...), a constant
	 * formula or a parameter) worked out into the WHERE; a date-time's F > V goes in as F >= V+1s, which fetches no
	 * row F > V drops. A range or list is not taken as is (a date-time range's end moves on to the next second);
	 * anything else must read the same.
	 */
	private static boolean pushedAsIs(FieldExpression selection, FieldExpression where)
	{
		if (selection instanceof FieldExpression.MultiOperator && where instanceof FieldExpression.MultiOperator
			&& selection.getType() == where.getType())
		{
			FieldExpression.MultiOperator s = (FieldExpression.MultiOperator) selection, w = (FieldExpression.MultiOperator) where;
			boolean same = s.getNSubexpressions() == w.getNSubexpressions();
			for (int i = 0; same && i < s.getNSubexpressions(); i++)
			{
				same = pushedAsIs(s.getSubexpression(i), w.getSubexpression(i));
			}
			return same;
		}
		if (selection instanceof FieldExpression.BinaryOperator && where instanceof FieldExpression.BinaryOperator
			&& ((FieldExpression.BinaryOperator) where).getRightSubexpression() instanceof FieldExpression.Value)
		{
			FormulaValue value = ((FieldExpression.Value) ((FieldExpression.BinaryOperator) where).getRightSubexpression()).getValue();
			return rangeText(((FieldExpression.BinaryOperator) selection).getLeftSubexpression())
					.equals(rangeText(((FieldExpression.BinaryOperator) where).getLeftSubexpression()))
				&& !(value instanceof RangeValue || value instanceof ArrayValue)
				&& (selection.getType() == where.getType() || selection.getType() == FieldExpression.Type.GREATER_THAN
					&& where.getType() == FieldExpression.Type.NOT_LESS_THAN && (value instanceof DateTimeValue || value instanceof TimeValue));
		}
		return rangeText(selection).equals(rangeText(where));
	}

	/**
	 * Whether the rows the held WHERE selects take in every row of the wanted one: none held back, the same
	 * WHERE, through the parts of an AND or an OR, or a comparison of a field with a value within the held one's
	 * on the same field ({amount} > 20 within {amount} > 10), the values of one kind (not a list or a range against
	 * a single value). Anything else is taken as not held.
	 */
	private static boolean holds(FieldExpression held, FieldExpression wanted)
	{
		if (held == null || rangeText(held).equals(rangeText(wanted)))
		{
			return true;
		}
		if (wanted == null)
		{
			return false;
		}
		// Within one part of a wanted AND, or within one part of a held OR.
		for (FieldExpression part : parts(wanted, FieldExpression.Type.AND))
		{
			if (holds(held, part))
			{
				return true;
			}
		}
		for (FieldExpression part : parts(held, FieldExpression.Type.OR))
		{
			if (holds(part, wanted))
			{
				return true;
			}
		}
		// Within every part of a held AND, or every part of a wanted OR within the held WHERE.
		if (!parts(held, FieldExpression.Type.AND).isEmpty())
		{
			for (FieldExpression part : parts(held, FieldExpression.Type.AND))
			{
				if (!holds(part, wanted))
				{
					return false;
				}
			}
			return true;
		}
		if (!parts(wanted, FieldExpression.Type.OR).isEmpty())
		{
			for (FieldExpression part : parts(wanted, FieldExpression.Type.OR))
			{
				if (!holds(held, part))
				{
					return false;
				}
			}
			return true;
		}
		if (!(held instanceof FieldExpression.BinaryOperator) || !(wanted instanceof FieldExpression.BinaryOperator))
		{
			return false;
		}
		FieldExpression.BinaryOperator h = (FieldExpression.BinaryOperator) held, w = (FieldExpression.BinaryOperator) wanted;
		if (!(h.getRightSubexpression() instanceof FieldExpression.Value) || !(w.getRightSubexpression() instanceof FieldExpression.Value)
			|| !rangeText(h.getLeftSubexpression()).equals(rangeText(w.getLeftSubexpression())))
		{
			return false;
		}
		FormulaValue bound = ((FieldExpression.Value) h.getRightSubexpression()).getValue();
		FormulaValue value = ((FieldExpression.Value) w.getRightSubexpression()).getValue();
		if (bound == null || value == null || bound instanceof StringValue || bound.getClass() != value.getClass())
		{
			return false;
		}
		int c = value.compareTo(bound, null);
		FieldExpression.Type heldType = held.getType(), wantedType = wanted.getType();
		boolean above = wantedType == FieldExpression.Type.GREATER_THAN || wantedType == FieldExpression.Type.NOT_LESS_THAN
			|| wantedType == FieldExpression.Type.EQUAL;
		boolean below = wantedType == FieldExpression.Type.LESS_THAN || wantedType == FieldExpression.Type.NOT_GREATER_THAN
			|| wantedType == FieldExpression.Type.EQUAL;
		return heldType == FieldExpression.Type.GREATER_THAN && above && (c > 0 || c == 0 && wantedType == FieldExpression.Type.GREATER_THAN)
			|| heldType == FieldExpression.Type.NOT_LESS_THAN && above && c >= 0
			|| heldType == FieldExpression.Type.LESS_THAN && below && (c < 0 || c == 0 && wantedType == FieldExpression.Type.LESS_THAN)
			|| heldType == FieldExpression.Type.NOT_GREATER_THAN && below && c <= 0;
	}

	/**
	 * The operands of an AND or OR expression of the given type; none for any other expression.
	 */
	private static List<FieldExpression> parts(FieldExpression fe, FieldExpression.Type type)
	{
		List<FieldExpression> parts = new ArrayList<FieldExpression>();
		if (fe instanceof FieldExpression.MultiOperator && fe.getType() == type)
		{
			for (int i = 0; i < ((FieldExpression.MultiOperator) fe).getNSubexpressions(); i++)
			{
				parts.add(((FieldExpression.MultiOperator) fe).getSubexpression(i));
			}
		}
		return parts;
	}

	/**
	 * The fields, values and operators of a field expression as text, to compare two of them.
	 */
	private static String rangeText(FieldExpression fe)
	{
		if (fe instanceof FieldExpression.Field)
		{
			return ((FieldExpression.Field) fe).getField().getFormulaForm();
		}
		if (fe instanceof FieldExpression.Value)
		{
			return String.valueOf(((FieldExpression.Value) fe).getValue());
		}
		StringBuilder text = new StringBuilder(fe == null ? "none" : fe.getType().toString()).append('(');
		if (fe instanceof FieldExpression.UnaryOperator)
		{
			text.append(rangeText(((FieldExpression.UnaryOperator) fe).getSubexpression()));
		}
		else if (fe instanceof FieldExpression.BinaryOperator)
		{
			text.append(rangeText(((FieldExpression.BinaryOperator) fe).getLeftSubexpression())).append(',')
				.append(rangeText(((FieldExpression.BinaryOperator) fe).getRightSubexpression()));
		}
		else if (fe instanceof FieldExpression.MultiOperator)
		{
			for (int i = 0; i < ((FieldExpression.MultiOperator) fe).getNSubexpressions(); i++)
			{
				text.append(rangeText(((FieldExpression.MultiOperator) fe).getSubexpression(i))).append(',');
			}
		}
		return text.append(')').toString();
	}

	private Collection executeQuery(QueryState queryState) throws DataLayerException,
			LogonFailureException
	{
		buildQuery(queryState);
		connectAll(queryState);
		return queryState.query.getSqlStrings();
	}

	@Override
	public Collection<String> getDatabaseNames() throws DataLayerException,
			LogonFailureException
	{
		QueryState queryState = currentState();
		validateState(queryState);

		Collection rowsets = executeQuery(queryState);
		if (rowsets.size() == 0)
		{
			rowsets = new ArrayList<String>();
			rowsets.add(DataLayerResources.getString(
					queryState.getPlan().getContexts().get(0).getProcessingOptions().getLocale(),
					"SQLReturnsNoRecords"));
		}
		return rowsets;
	}

	private void ensureBDPSource(QueryState queryState) throws DataLayerException
	{
		try
		{
		    if (queryState.bdpDataSource== null)
		    {
       		    queryState.bdpDataSource = BDPDataSourceFactory.createFromPlan(
       		    		queryState.getPlan(),
                        fileManager,
                        progress);
		    }
	    }
		catch (BDPException e)
		{
			throw new DataLayerException("JRC00002996", null, e);
		}
	}


	@Override
	public void open() throws DataLayerException
	{
		QueryState queryState = currentState();
		try
		{
			queryState.bdpDataSource.close();
		}
		catch (BDPException e)
		{
			throw new DataLayerException("JRC99999999", null,e);
		}

	}

	@Override
	public void attachRecordProvider(IRecordProvider recordProvider, GlobalFormulaState.Snapshot snapshot) throws DataLayerException
	{
		QueryState queryState = currentState();
		validateState(queryState);

		// A fresh BDP source is created for every attach, so any source inherited from the
		// previous state is disposed first.
		if (queryState.bdpDataSource != null)
		{
			queryState.bdpDataSource.reset();
			queryState.bdpDataSource = null;
		}
		try
		{
			ensureBDPSource(queryState);
			queryState.bdpDataSource.restore(queryState.getPlan(), recordProvider, snapshot);
		}
		catch (BDPException e)
		{
			throw new DataLayerException("JRC00002997", null, e);
		}

		// rotate datasources
		if (!current.isIncomplete())
		{
			previous.clear();
			previous = current;
			current = new QueryState();
		}
	}

	@Override
	public void refresh(ExecuteOptions options) throws DataLayerException,
			LogonFailureException
	{
		if (options == null)
		{
			throw new IllegalArgumentException();
		}
		QueryState queryState = currentState();
		validateState(queryState);

		if (options == ExecuteOptions.ForceRecycle)
		{
			// Recycling is refused when a refresh is due. If the refresh result was already
			// checked, isOpen returns the cached result.
			if (isOpen())
			{
				log.error("Attempted to recycle a QEDataSource, when a refresh was required");
				throw new DataLayerException("JRC00002998", null,
						DataLayerResources.getFactory(),
						"UnableToRecycle");
			}
		}
		ensureBDPSource(queryState);

		// rotate datasources
		if (!current.isIncomplete())
		{
			// clean up old data source
			if(previous != null)
			{
				previous.closeRuntime();
			}

			previous = current;
			current = new QueryState();
		}

		// queryState still points at the state that was rotated into previous, so the refresh or
		// process targets the now-published data.
		if (options == ExecuteOptions.ForceRefresh)
		{
			queryState.readFailed = true;
			refreshData(queryState);
			queryState.readFailed = false;
		}
		else
		{
			processPlan(queryState);
		}
	}

	private void processPlan(QueryState queryState) throws DataLayerException
	{
		// Processing needs a BDP source. execute() creates one before calling this method, so the
		// check guards other callers.
		if (queryState.bdpDataSource == null)
		{
			throw new DataLayerException("JRC00002999", null,
					DataLayerResources.getFactory(),
					"NoBDPDS");
		}
		try
		{
			queryState.bdpDataSource.open(queryState.getPlan());
		}
		catch (BDPException e)
		{
			throw new DataLayerException("JRC00003000", null, e);
		}
	}

	private void closeRowSet(IRowSet rowSet)
	{
		if (rowSet != null)
		{
			rowSet.dispose();
		}
	}

	/**
	 * Gets a Set of the keys to all date time fields in the processing plan.
	 */
	private Set getDateTimeFieldNames(QueryState queryState)  throws DFException
	{
		// With conversion off no field needs special handling, so an empty set is returned.
		ConvertDateTimeType convertDateTimes = queryState.getPlan().getOptions().getDateTimeConversion();

		if (convertDateTimes == ConvertDateTimeType.keepDateTimeType)
		{
			return Collections.emptySet();
		}

		assert convertDateTimes == ConvertDateTimeType.toStringType || convertDateTimes == ConvertDateTimeType.toDateType;

		Set results = new HashSet();
		for (DatabaseField dbField : queryState.getPlan().getDatabaseFields())
		{
			if (queryState.getRuntime().getField(dbField.getDisplayName()).getValueType()
					== ValueType.dateTime)
			{
				results.add(dbField.getFieldKey());
			}
		}
		for (SQLExpressionField sqlf :queryState.getPlan().getSQLExpressionFields())
		{
			if (queryState.getRuntime().getSQLExpressionField(sqlf.getDisplayName()).getValueType()
					== ValueType.dateTime)
			{
				results.add(sqlf.getFieldKey());
			}
		}

		return results;
	}

	/**
	 * Executes the query and loads its rows into the BDP data source.
	 */
	private void refreshData(QueryState queryState) throws DataLayerException, LogonFailureException
	{
		if (queryState.bdpDataSource == null)
		{
			throw new DataLayerException("JRC00003001", null,
					DataLayerResources.getFactory(),
					"NoBDPDS");
		}
		IRowSet rowSet = null;
		try
		{
			buildQuery(queryState);
			rowSet = queryState.query.getRowSet();
			// Rows are wrapped so dateTime values match each client field's declared type on
			// access.
			IRowSet wrappedRowSet = rowSet != null ? new RowSetWrapper(rowSet) : rowSet;
			queryState.bdpDataSource.initialize(queryState.getPlan(), wrappedRowSet, queryState.sortFields);
		}
		catch (BDPException e)
		{
			throw new DataLayerException("JRC00003002", null, e);
		}
		finally
		{
			// The unwrapped row set is closed in every case, including when loading fails.
			closeRowSet(rowSet);
		}
	}

	private void connectAll(QueryState queryState) throws DataLayerException, LogonFailureException
	{
		for (IDFConnection connection : queryState.query.getConnections())
		{
			if (!connection.isConnected())
			{
				connection.connect();
			}
		}
	}


	/**
	 * Builds a query in the given state object, using its processing plan and
	 * DataFoundation runtime, unless a query has already been built.
	 */
	private void buildQuery(QueryState queryState) throws DataLayerException
	{
		if (queryState.query != null)
		{
			// query already built
			return;
		}

		ProcessingPlan plan = queryState.getPlan();
		IDFRuntime runtime = queryState.getRuntime();

		if (log.isDebugEnabled()) log.debug("Building database query");

		if (runtime == null)
		{
			throw new DataLayerException("JRC00003012", null,
					DataLayerResources.getFactory(),
					"NoDataFoundation");
		}

		if (plan == null)
		{
			throw new DataLayerException("JRC00003013", null,
					DataLayerResources.getFactory(),
					"NoProcessingPlan");
		}

		// A query is built with options, filter and sort only when the plan needs database or SQL
		// expression fields. Otherwise an empty query is created.
		if (!plan.getDatabaseFields().isEmpty() || !plan.getSQLExpressionFields().isEmpty())
		{
			boolean selectDistinctRecords = true;
			// Distinct records are requested only when every context asks for them; one context
			// that does not turns it off for all.
			for (ContextDefinition cd : plan.getContexts())
			{
				if (!cd.getProcessingOptions().isExtendedProcessing())
				{
					selectDistinctRecords = false;
					break;
				}
			}

			HashMap<String, CrystalValue> optionsMap = new HashMap<String, CrystalValue>();
			optionsMap.put("selectDistinctRecords", BooleanValue.fromBoolean(selectDistinctRecords));
			optionsMap.put("useIndexForSpeed", BooleanValue.fromBoolean(plan.getOptions().isCacheEnabled()));
			optionsMap.put("caseSensitiveStringData", BooleanValue.fromBoolean(plan.getOptions().isDeferredProcessing()));
			optionsMap.put("maxRecordsToRead", NumberValue.fromLong(plan.getOptions().getMaxThreads()));
			optionsMap.put("asyncExecution", BooleanValue.fromBoolean(plan.getOptions().isStrictMode()));

			// build required fields
			List<IField> requiredFields = new ArrayList<IField>();

			for (IDatabaseField dbField : plan.getDatabaseFields())
			{
				IDFField qeField = runtime.getField(dbField.getDisplayName());
				if (qeField == null)
				{
					throw new DataLayerException("JRC00003014", null,
							DataLayerResources.getFactory(),
							"UnknownField", dbField.getDisplayName());
				}
				requiredFields.add(qeField);

				if (log.isDebugEnabled()) log.debug("Required DB field: " + dbField);
			}
			for (ISQLExpressionField sqlf : plan.getSQLExpressionFields())
			{
				// SQL expression fields are looked up by name here, but sort fields below are
				// looked up by display name.
				IDFSQLExpressionField qeField = runtime.getSQLExpressionField(sqlf.getName());
				if (qeField == null)
				{
					throw new DataLayerException("JRC00003015", null,
							DataLayerResources.getFactory(),
							"UnknownField", sqlf.getDisplayName());
				}
				requiredFields.add(qeField);

				if (log.isDebugEnabled()) log.debug("Required SQL Expression field: " + sqlf);
			}

			// figure out if we need to restrict the rows that we're getting
			FieldExpression fe = rangeExpression(queryState);

			// Sort fields must exist before the DFSort list below is built from them.
			buildSortFields(queryState);

			// build sort fields
			List<IDFSort> sortFields = new ArrayList<IDFSort>();
			for (SortFieldInfo fieldInfo : queryState.sortFields)
			{
				boolean ascending = fieldInfo.getSortDirection() == SortDirection.ascendingOrder;
				final IField field = fieldInfo.getField();
				IField qeField = null;

				if (field instanceof SQLExpressionField)
				{
					qeField = runtime.getSQLExpressionField(field.getDisplayName());
				}
				else
				{
					qeField = runtime.getField(field.getDisplayName());
				}

				if (qeField == null)
				{
					throw new DataLayerException("JRC00003021", null,
							DataLayerResources.getFactory(),
							"UnknownField", field.getDisplayName());
				}
				sortFields.add(new DFSort(qeField, ascending));
				if (log.isDebugEnabled()) log.debug("Sort field: " + qeField + ", sort ascending: " + ascending);
			}

			queryState.query = runtime.createQuery(requiredFields, sortFields, fe, optionsMap);
		}
		else
		{
			// no required fields: build an empty query
			if (log.isDebugEnabled()) log.debug("Failed to build database query: there are no required fields.");

			List<IField> requiredFields = Collections.emptyList();
			List<IDFSort> sortField = Collections.emptyList();
			Map<String, CrystalValue> optionsMap = Collections.emptyMap();

			queryState.query = queryState.getRuntime().createQuery(requiredFields, sortField,
					null, optionsMap);
		}
	}

	/**
	 * Combines the record and group selection formulas of every context into
	 * one field expression; returns null if a context has none.
	 */
	private FieldExpression buildRangeExpression(IDFRuntime runtime, ProcessingPlan plan, FormulaService FS) throws DataLayerException
	{
		if (log.isDebugEnabled())
		{
			log.debug("Building range info");
		}

		FieldExpression.Options teOptions = new FieldExpression.Options()
			{
				@Override
				public boolean accepts(OperandField field)
				{
					return (field instanceof IDatabaseField) || (field instanceof ISQLExpressionField);
				}
			};

		FieldExpression fe = null;
		// Per context: selection formula AND each enabled group selection formula. The contexts
		// are then ORed together.
		for ( ContextDefinition contextDefinition : plan.getContexts())
		{
			FormulaService contextService = contextDefinition.getFormulaService();
			FormulaContext formulaContext = new ContextAdapter(contextDefinition);
			if (contextService == null)
			{
				// in some cases, a FS is not provided for a cd
				contextService = FS;
			}
			FieldExpression fe1 = null;
			FormulaFieldBase selectExpr = contextDefinition.getRecordSelectionFormula();
			if (selectExpr != null)
			{
				fe1 = contextService.getFieldExpression(selectExpr, formulaContext, true, teOptions);
			}

			for(Group tdgMgrGroup : contextDefinition.getGroups())
			{
				GroupOptions gOpts = tdgMgrGroup.getOptions();
				// A group's selection formula (its named groups' conditions) restricts the rows only
				// when the group discards the others (isAscending); kept apart or together, they stay.
				if (gOpts.isAscending())
				{
					FormulaFieldBase selectExpression =
						gOpts.getSecondaryFormula();
					if (selectExpression != null)
					{
						fe1 = FieldExpression.AndExpression.and(fe1, contextService.getFieldExpression(
								selectExpression,
								formulaContext, true, teOptions));
					}
				}
			}

			// If any context has no restriction, the whole query must be unrestricted, so null is
			// returned at once.
			if (fe1 == null)
			{
				// no range info for any context
				return null;
			}

			fe = FieldExpression.OrExpression.or(fe, fe1);
		}

		return fe;
	}

	private RecordSortInfo buildSortInfo(IBDPDataSource bdpDataSource, ContextDefinition context)
	{
		return RecordSortInfoBuilder.buildSortInfo(context, ConstantRecordBuilder.buildRecord(context));
	}

	/**
	 * Merges the record sort orders of several contexts into a prefix tree. Each node counts how
	 * many contexts share the path up to it, and getSortFields picks the most shared prefix,
	 * extended as far as the tree goes.
	 */
	private class SortTree
	{
		private class SortNode
		{
			List<SortNode> children = new ArrayList<SortNode>();
			int count = 0;
			SortFieldInfo sortField = null;

			public SortNode()
			{
			};

			public SortNode(SortFieldInfo fieldInfo)
			{
				sortField = fieldInfo;
				count++;
			}
		}

		SortNode root = null;

		public SortTree()
		{
			root = new SortNode();
		}

		public void addSortFields(List<SortFieldInfo> sortFieldList)
		{
			if (sortFieldList == null || sortFieldList.size() == 0)
			{
				return;
			}

			// traversal node
			SortNode node = root;
			for (SortFieldInfo info : sortFieldList)
			{
				if (isSkippedSortField(info))
				{
					break;
				}

				// see if we find it
				boolean found = false;
				for (SortNode child : node.children)
				{
					// Matching uses SortFieldInfo.equals, so two contexts share a node only when
					// field and direction compare equal.
					if (child.sortField.equals(info))
					{
						child.count++;
						node = child;
						found = true;
						break;
					}
				}

				// if not found, add a new child node
				if (!found)
				{
					SortNode child = new SortNode(info);
					node.children.add(child);
					node = child;
				}
			}
		}

		// Returns the longest path below the node, deepest node first.
		private List longestPrefixPath(SortNode n)
		{
			if (n.children.size() == 0)
			{
				return new ArrayList();
			}
			List longest = null;
			List thisPath = null;

			for (SortNode child : n.children)
			{
				thisPath = longestPrefixPath(child);
				thisPath.add(child);
				if (longest == null || thisPath.size() > longest.size())
				{
					longest = thisPath;
				}
			}

			return longest;
		}

		/**
		 * Follows the children with the highest count below the given node. Where
		 * several children share the highest count, all of their paths are followed
		 * and only the longest ones are kept.
		 *
		 * @param node the node below which the paths start
		 * @return the paths below the node, each listing its nodes deepest first
		 */
		private List commonPaths(SortNode node)
		{
			SortNode highestChild = node;
			List<SortNode> highestChildren = new ArrayList<SortNode>();

			boolean hasChildren = false;

			for(SortNode child : node.children)
			{
				// The first child is compared against the node's own count. The root starts at 0,
				// and SortNode(info) starts a new child at 1.
				if (child.count > highestChild.count)
				{
					highestChild = child;
					highestChildren.clear();
					highestChildren.add(child);
					hasChildren = true;
				}
				else if (child.count == highestChild.count)
				{
					// Equal counts also move highestChild, so with one tie it is the last tied
					// child that is followed.
					highestChild = child;
					highestChildren.add(child);
					hasChildren = true;
				}
			}

			// all paths of the highest children are followed to the end;
			// only the longest of them are kept.
			if (highestChildren.size() > 1)
			{
				List childPaths = new ArrayList();
				for (SortNode cc : highestChildren)
				{
					List paths = commonPaths(cc);
					for (Object path : paths)
					{
						((List)path).add(cc);
						childPaths.add(path);
					}
				}

				List pathWrappers = new ArrayList();
				for (Object path : childPaths)
				{
					List thisPathList = (List)path;
					if (pathWrappers.size() == 0 || thisPathList.size() > ((List)pathWrappers.get(0)).size())
					{
						pathWrappers.clear();
						pathWrappers.add(thisPathList);
					}
					else if (thisPathList.size() == ((List)pathWrappers.get(0)).size())
					{
						pathWrappers.add(thisPathList);
					}
				}

				return pathWrappers;
			}
			else if (!hasChildren)
			{
				List results = new ArrayList();
				List nodeSet = new ArrayList();
				results.add(nodeSet);
				return results; // a single empty path
			}
			else
			{
				// A single highest child: follow only its subtree and append it to each returned
				// path, so every path stays deepest-first.
				List childrenAndMe = commonPaths(highestChild);
				for (Object o : childrenAndMe)
				{
					List thisPath = (List)o;
					thisPath.add(highestChild);
				}
				return childrenAndMe;
			}
		}

		public List<SortFieldInfo> getSortFields()
		{
			if (root.children.size() == 0)
			{
				return new ArrayList<SortFieldInfo>();
			}

			List<SortFieldInfo> prefixSortPath = null;

			List paths = commonPaths(root);
			for(Object o : paths)
			{
				List path = (List)o;

				// extend the common path by the longest path below its last node
				List paths2 = longestPrefixPath((SortNode)path.get(0));

				// Only a strictly longer combined path replaces the current choice, so among equal
				// lengths the first path found wins.
				if (prefixSortPath == null ||
						path.size() + paths2.size() > prefixSortPath.size())
				{
					prefixSortPath = new ArrayList<SortFieldInfo>(path.size() + paths2.size());
					// start from the end and add it.
					for (int i = path.size()-1; i >= 0; i--)
					{
						prefixSortPath.add(((SortNode)path.get(i)).sortField);
					}

					// the paths list the deepest node first, so add them in reverse
					for (int i = paths2.size()-1; i >= 0; i--)
					{
						prefixSortPath.add(((SortNode)paths2.get(i)).sortField);
					}
				}
			}
			return prefixSortPath;
		}
	}

	/**
	 * Sort fields are computed once per state; a non-null list means they are already built and
	 * are reused.
	 */
	private void buildSortFields(QueryState queryState) throws DataLayerException
	{
		if (queryState.sortFields != null)
		{
			return;
		}

		ensureBDPSource(queryState);

		ProcessingPlan plan = queryState.getPlan();

		// Get the sort fields from the first context.
		final ContextDefinition contextDef = plan.getContexts().get(0);

		// With one context its sort fields are used directly up to the first skipped entry.
		// Several contexts go through the SortTree to find a common prefix.
		if (plan.getContexts().size() == 1)
		{
			List<SortFieldInfo> tempList = new ArrayList<SortFieldInfo>();
			RecordSortInfo sortInfo = buildSortInfo(queryState.bdpDataSource, contextDef);
			for (SortFieldInfo field : sortInfo.getSortFields())
			{
				if (isSkippedSortField(field))
				{
					break;
				}
				tempList.add(field);
			}

			queryState.sortFields = Collections.unmodifiableList(tempList);
		}
		else
		{
			SortTree sortTree= new SortTree();
			// combine the sort fields of every context
			for (ContextDefinition cd : plan.getContexts())
			{
				RecordSortInfo contextSortInfo = buildSortInfo(queryState.bdpDataSource, cd);
				List<SortFieldInfo> sortFields = contextSortInfo.getSortFields();
				sortTree.addSortFields(sortFields);
			}
			List<SortFieldInfo> retrievedSortFields = sortTree.getSortFields();
			queryState.sortFields = Collections.unmodifiableList(retrievedSortFields);
		}
	}

	/**
	 * Clears the current and previous states and drops them, so they can be
	 * collected by the gc.
	 */
	@Override
	public void reset()
	{
		// Leaves current and previous null, so the instance cannot be used after reset.
		assert refCount == 0;
		if (current != null)
		{
			current.clear();
			current = null;
		}
		if (previous != null)
		{
			previous.clear();
			previous = null;
		}
	}

	/**
	 * Produces one multiplexed stream from three parts keyed by SourceKind id: foundation runtime,
	 * BDP data and the name archive.
	 */
	public InputStream serialize() throws SaveLoadException
	{
		RandomAccessStorage randomAccessStorage = null;
		InputStream archInput = null;
		MultiplexedInputStream complexStream = null;
		LinkedHashMap<Integer, InputStream> inputStreamMap = new LinkedHashMap<Integer, InputStream>(3);
		try
		{
			randomAccessStorage =
				new BufferedRandomAccessStorage(new TempRandomAccessStorage());
			writeState(randomAccessStorage);

			DFRuntime dfRuntime = (DFRuntime)previous.getRuntime();
			inputStreamMap.put(SourceKind.DataFoundation.getId(), dfRuntime.openStream());
			inputStreamMap.put(SourceKind.BDP.getId(), previous.bdpDataSource.getSavedStream());

			// The archive is read back from offset 0 of the storage that writeState filled.
			archInput = RandomAccessStorages.asInputStream(randomAccessStorage, 0L);
			inputStreamMap.put(SourceKind.Archive.getId(), archInput);
			complexStream = new MultiplexedInputStream(inputStreamMap);

			return complexStream;
		}
		catch(IOException e)
		{
			throw new SaveLoadException("JRC00003028", null, e);
		}
		finally
		{
			try
			{
				for (InputStream inputStream : inputStreamMap.values())
				{
					inputStream.close();
				}

				if (randomAccessStorage != null)
				{
					randomAccessStorage.close();
				}
			}
			catch(IOException e)
			{
				throw new SaveLoadException("JRC00003029", null, e);
			}
			inputStreamMap.clear();
		}
	}

	/**
	 * Stores only field, table and parameter names from the previous state. readArchive resolves
	 * them against the reloaded runtime, so the order written here must match the order read
	 * there.
	 */
	private void writeState(RandomAccessStorage ras) throws SaveLoadException
	{
		RandomAccessStorage tempRas = null;
		try
		{
			try
			{
				EncryptionInfo einfo = new EncryptionInfo();
				tempRas = new TempRandomAccessStorage();

				final int ROOT_TYPE = 3072;
				ITslvOutputRecordArchive archiveOs =
					StreamBuilder.createStorageRecordArchive(tempRas,
							ROOT_TYPE, einfo);

				// the actual archive part for this data source
				archiveOs.startRecord(5000, ROOT_TYPE, 4);

				// store the names of the fields used in the query, so they
				// can be looked up again when the data source is loaded.
				ensureFields(previous);
				archiveOs.storeInt32(previous.fields.size());
				for (IField field : previous.fields)
				{
					// the name the runtime keys the field under (readArchive looks it up by it)
					archiveOs.storeString(field instanceof IDFField ? ((IDFField)field).GetFullName() : field.getDisplayName());
				}

				// the same for the tables
				ensureTables(previous);
				archiveOs.storeInt32(previous.tables.size());
				for (IDFTable table : previous.tables)
				{
					archiveOs.storeString(((com.dranetor.reports.queryengine.ITable)table).getTableName());
				}

				Collection<IDFParameter> parameters = getParameters();
				archiveOs.storeInt32(parameters.size());
				for(IDFParameter prompt : parameters)
				{
					archiveOs.storeString(prompt.getName());
				}
				archiveOs.endRecord();

				// an empty record of type 5001
				archiveOs.startRecord(5001, ROOT_TYPE, 0);
				archiveOs.endRecord();

				// write the archive out of the temporary storage
				((TslvOutputRecordArchive) archiveOs).saveToStream(ras);
				archiveOs.close();
			}
			catch (IOException e)
			{
				throw new SaveLoadException("JRC00003030", null, e);
			}
			catch (DataLayerException e)
			{
				throw new SaveLoadException("JRC00003031", null, e);
			}
		}
		finally
		{
			try
			{
				if (tempRas != null)
				{
					tempRas.close();
				}
			}
			catch (IOException e)
			{
				throw new SaveLoadException("JRC00003032", null, e);
			}
		}
	}

	/**
	 * @return a new instance of a deserialized QEDataSource
	 * @throws SaveLoadException
	 */
	public static QEDataSource load(InputStream in, TempFileManager2 fileManager,
			WorkerProgress progress, IDFSession session) throws SaveLoadException
	{
		if (in == null)
		{
			throw new IllegalArgumentException();
		}
		QEDataSource qeds = new QEDataSource(fileManager, progress);
		qeds.readState(in, session);
		return qeds;
	}

	/**
	 * Order matters: the runtime is loaded first, because the archive names are resolved against
	 * it and the plan comes from the BDP source.
	 */
	private void readState(InputStream in, IDFSession session) throws SaveLoadException
	{
		InputStream inputStream = null;
		ITslvInputRecordArchive archive = null;
		Map<Integer, OutputStream> outputStreamMap =
	        new HashMap<Integer, OutputStream>(3);
		try
		{
			OutputStream runtimeOS = new TempOutputStream();
			outputStreamMap.put(SourceKind.DataFoundation.getId(), runtimeOS);

			OutputStream bdpOS = new TempOutputStream();
			outputStreamMap.put(SourceKind.BDP.getId(), bdpOS);

			OutputStream archOS = new TempOutputStream();
			outputStreamMap.put(SourceKind.Archive.getId(), archOS);

			MultiplexedInputStream.demultiplex(in, outputStreamMap);

			inputStream = ((TempOutputStream)runtimeOS).getInputStream();
			// NoCloseInputStream stops the loaders from closing the temp stream; it is closed
			// explicitly after each load.
			previous.setRuntime(DFRuntime.open(new NoCloseInputStream(inputStream), session));
			previous.getRuntime().addReference();
			inputStream.close();
			inputStream = null;

			inputStream = ((TempOutputStream)bdpOS).getInputStream();
			previous.bdpDataSource = BDPDataSourceFactory.createFromStream(new NoCloseInputStream(inputStream),
					fileManager, progress);
			previous.setPlan(previous.bdpDataSource.getProcessingPlan());
			inputStream.close();
			inputStream = null;

			inputStream = ((TempOutputStream)archOS).getInputStream();

			final int ROOT_TYPE = 3072;
			archive = (StreamBuilder.readRecordArchive(inputStream, ROOT_TYPE, ROOT_TYPE,
					new StreamBuilder.StreamOptions()));
			// The archive now owns inputStream and closes it with itself.
			inputStream = null;

			readArchive(archive);
		}
		catch(IOException e)
		{
			throw new SaveLoadException("JRC00003033", null, e);
		}
		finally
		{
			if (archive != null)
				archive.close();
			try
			{
				if (inputStream != null)
					inputStream.close();
				for (OutputStream os : outputStreamMap.values())
				{
					os.close();
				}
			}
			catch (IOException e)
			{
				log.error("Failed to close the temporary streams", e);
			}
		}
	}

	private void readArchive(ITslvInputRecordArchive archive) throws SaveLoadException
	{
		final int ROOT_TYPE = 3072;
		int fieldCount = 0, tableCount = 0, promptCount = 0;

		//////////////////////////////////////////////////////////////////
		// Fields
		//////////////////////////////////////////////////////////////////
		archive.loadNextRecord(5000, ROOT_TYPE, 5001);

		fieldCount = archive.loadInt32();
		previous.fields = new ArrayList<IField>(fieldCount);
		for (int i = 0; i < fieldCount; i++)
		{
			String fieldName = archive.loadString();
			IField field = previous.getRuntime().getField(fieldName);
			if (field == null) // a SQL expression field, written under the name the runtime keeps it by (writeState)
				field = previous.getRuntime().getSQLExpressionField(fieldName);
			assert field != null;
			previous.fields.add(field);
		}

		//////////////////////////////////////////////////////////////////
		// Tables
		//////////////////////////////////////////////////////////////////
		tableCount = archive.loadInt32();
		previous.tables = new ArrayList<IDFTable>(tableCount);
		for (int i = 0; i < tableCount; i++)
		{
			String tableName = archive.loadString();
			IDFTable table = previous.getRuntime().getTable(tableName);
			assert table != null;
			previous.tables.add(table);
		}
		// Parameters are resolved by name from the tables' connections and parameterized tables. A
		// later entry with the same name replaces an earlier one.
		Map<String, IDFParameter> allParams = new HashMap<String, IDFParameter>();

		// collect the parameters of the tables' connections and of
		// the parameterized tables.
		for (IDFTable table : previous.tables)
		{
			for (IDFParameter p : table.getConnection().getParameters())
			{
				allParams.put(p.getName(), p);
			}
			if (table instanceof IDFParameterizedTable)
			{
				IDFParameterizedTable pTable = (IDFParameterizedTable)table;
				for (IDFParameter param : pTable.getParameters())
				{
					allParams.put(param.getName(), param);
				}
			}
		}


		//////////////////////////////////////////////////////////////////
		// Parameters
		//////////////////////////////////////////////////////////////////
		promptCount = archive.loadInt32();
		previous.parameters = new ArrayList<IDFParameter>(promptCount);
		for (int i = 0; i < promptCount; i++)
		{
			String paramName = archive.loadString();
			assert allParams.containsKey(paramName);
			previous.parameters.add(allParams.get(paramName));

		}

		// Skipping the rest of the record lets a record carrying more data than this reader knows
		// still load.
		archive.skipRestOfRecord();

		//////////////////////////////////////////////////////////////////
		// Empty record of type 5001
		//////////////////////////////////////////////////////////////////
		archive.loadNextRecord(5001, ROOT_TYPE, 5001);
		archive.skipRestOfRecord();
	}

	@Override
	public Collection<? extends IDFTable> getTables() throws DataLayerException
	{
		QueryState queryState = currentState();
		ensureTables(queryState);
		return queryState.tables;
	}

	private void ensureTables(QueryState queryState) throws DataLayerException
	{
		if (queryState.tables == null)
		{
			validateState(queryState);
			buildQuery(queryState);
			queryState.tables = (Collection<IDFTable>) queryState.query.getTables();
		}
	}

	private void ensureFields(QueryState queryState) throws DataLayerException
	{
		if (queryState.fields == null)
		{
			buildQuery(queryState);
			queryState.fields = new ArrayList<IField>();
			queryState.fields.addAll(queryState.query.getFields());
		}
	}

	@Override
	public Collection<IDFParameter> getParameters() throws DataLayerException
	{
		QueryState queryState = currentState();

		if (queryState.parameters == null)
		{
			buildQuery(queryState);
			queryState.parameters = (Collection<IDFParameter>) queryState.query.getParameters();
		}
		return queryState.parameters;
	}

	@Override
	public void setParameterValue(IDFParameter param, CrystalValue value) throws DataLayerException
	{
		assert param != null;

		QueryState queryState = currentState();
		// Parameter values can only be set after a query has been built, for example through
		// getParameters.
		assert queryState.query != null;

		queryState.query.setParameterValue(param, value);
	}

	@Override
	public GroupPath getGroupPath(Context c) throws DataLayerException
	{
		if (previous.bdpDataSource == null)
		{
			throw new DataLayerException("JRC00003043", null,
					DataLayerResources.getFactory(),
					"NoBDPDS");
		}

		try
		{
			return previous.bdpDataSource.getGroupPath(c);
		}
		catch (BDPException ex)
		{
			throw new DataLayerException("JRC00003044", null, ex);
		}
	}

	@Override
	public IContextNode getContextNode(Context c) throws DataLayerException
	{
		if (previous.bdpDataSource == null)
		{
			throw new DataLayerException("JRC00003045", null,
					DataLayerResources.getFactory(),
					"NoBDPDS");
		}
		try
		{
			return previous.bdpDataSource.getContextNode(c);
		}
		catch (BDPException ex)
		{
			throw new DataLayerException("JRC00003046", null, ex);
		}
	}

	@Override
	public IHierarchyInfo getHierarchyInfo(Context c) throws DataLayerException
	{
		if (previous.bdpDataSource == null)
		{
			throw new DataLayerException("JRC00003047", null,
					DataLayerResources.getFactory(),
					"NoBDPDS");
		}
		try
		{
			return previous.bdpDataSource.getHierarchyInfo(c);
		}
		catch (BDPException ex)
		{
			throw new DataLayerException("JRC00003048", null, ex);
		}
	}

	@Override
	public GlobalFormulaState.Snapshot getFormulaSnapshot(int mark)
	{
		if (previous.bdpDataSource == null)
		{
			return null;
		}
		else
		{
			return previous.bdpDataSource.getSnapshot(mark);
		}
	}


	@Override
	public IDLDataStatus getStatus()
	{
		if (previous.bdpDataSource == null)
		{
			return new QEDataStatus();
		}
		else
		{
			return new QEDataStatus(previous.bdpDataSource.getStatus());
		}
	}

	/**
	 * Sorting by a formula field or in original order cannot be done by the database, so such
	 * entries end the sort prefix.
	 */
	private boolean isSkippedSortField(SortFieldInfo info)
	{
		return info.getSortDirection() == SortDirection.originalOrder
		|| (info.getField() instanceof IFormulaField);
	}

	private class ContextAdapter implements FormulaContext
	{
		private final ContextDefinition contextDef;

		ContextAdapter(ContextDefinition contextDefinition)
		{
			this.contextDef = contextDefinition;
		}

		@Override
		public FormulaValue getCurValue(OperandField field) throws FormulaClientException
		{
			if(!(field instanceof IField))
			{
				CrystalAssert.ASSERT(false, "The operand field " + field.getFormulaForm() + " is not an instance of IField.");
				return null;
			}

			if (field.getFormulaValueType() == FormulaValueType.unknown)
			{
				CrystalAssert.ASSERT(false, "The formula value type of the operand field " + field.getFormulaForm() + " is unknown.");
				return null;
			}

			IField f = (IField)field;
			FieldKey fieldKey = f.getFieldKey();

			ConstantValueField data = contextDef.getConstantField(fieldKey);
			CrystalValue val = data == null ? null : data.getConstantValue();
			// A constant that was not provided is passed to the formula as null, just like a
			// missing constant.
			if (val == SpecialCrystalValue.NOTPROVIDED)
			{
				return null;
			}
			else
			{
				return (FormulaValue)val;
			}
		}

		@Override
		public boolean isCurValueNull(OperandField field) throws FormulaClientException
		{
			if(!(field instanceof IField))
			{
				CrystalAssert.ASSERT(false, "The operand field " + field.getFormulaForm() + " is not an instance of IField.");
				return true;
			}
			FieldKey fieldKey = ((IField)field).getFieldKey();

			ConstantValueField data = contextDef.getConstantField(fieldKey);

			// assumes that field info is available for all context field formulas
			assert data != null;

			final CrystalValue result = data.getConstantValue();
			return ((result == null) || (result == SpecialCrystalValue.NOTPROVIDED));
		}

		@Override
		public FormulaState getGlobalFormulaState()
		{
			// Range formulas are evaluated without global formula state.
			return null;
		}

		@Override
		public DateTimeValue getDateTime()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public Locale getLocale()
		{
			return contextDef.getProcessingOptions().getLocale();
		}

		@Override
		public StringComparisonMethod getStringComparisonMethod()
		{
			return contextDef.getProcessingOptions().getComparisonMethod();
		}
	}

	/**
	 * Counts the users of this data source; it is reset when the last
	 * reference is removed.
	 */
	@Override
	public void close()
	{
		assert refCount >= 0;
		refCount++;
	}

	@Override
	public void release()
	{
		// Removing more references than were added is rejected. The last removal resets and drops
		// both states.
		if (refCount <= 0)
		{
			throw new IllegalStateException();
		}
		refCount--;
		if (refCount <= 0)
		{
			reset();
		}
	}

	@Override
	public boolean hasCachedData()
	{
		return refCount > 0;
	}

	/**
	 * Unlike reset, fresh empty states are installed, so the instance stays usable.
	 */
	@Override
	public void clearCache()
	{
		if (current != null)
		{
			current.clear();
		}
		current = new QueryState();

		if (previous != null)
		{
			previous.clear();
		}
		previous = new QueryState();
	}

	@Override
	public IRecordProvider getRecordProvider(int contextNumber) throws DataLayerException
	{
		if (previous.bdpDataSource == null)
		{
			throw new DataLayerException("JRC99999999", null,
					DataLayerResources.getFactory(),
					"NoBDPDS");
		}
		try
		{
			return ((IAdvancedBDPDataSource)previous.bdpDataSource).newRecordProvider(contextNumber);
		}
		catch (BDPException be)
		{
			throw new DataLayerException("JRC99999999", null, be);
		}
	}

	@Override
	public Collection<Field> getFields()
	{
		if (previous.bdpDataSource == null)
		{
			return null;
		}
		return ((IAdvancedBDPDataSource)previous.bdpDataSource).getFields();
	}
}
