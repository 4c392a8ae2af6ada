/*
 * Adapts the saved data of a v12 report (a SavedData and its ReportDocument) to IRecordProvider,
 * so callers can read stored records, sort order, filter flags, group totals, bursting indexes and
 * batch buffers without recomputing them. The outer object is a seekable cursor over 0-based
 * record numbers, and Row reads field values at that cursor through a field-key-to-index map.
 * Inner classes expose the sort index, the filter, the group tree and the bursting indexes. The
 * group tree is served either by TotallerNodeProvider over SpilledNode or by V12TotallerAdapter
 * and V12TotallerNode over a SpilledTotaller addressed by GroupPath. The document is acquired by
 * the constructor and by each SortIndexProvider and released by close and
 * SortIndexProvider.dispose, so each of those must run exactly once.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.RowSetRuntimeException;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.ContextNodeBase;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.IGroupingConditionValue;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.torvevia.reports.dpom.processingplan.TriggeredAlertInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.ITotallerStatistics;
import com.dranetor.reports.totaller.ITranslateRecord;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;
import com.jalrolor.reports.crosstab.AlertRecord;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.ReportDocument;
import com.jalrolor.reports.crosstab.SummaryKey;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.storage.SortIndexException;
import com.jalrolor.reports.storage.layout.FieldLayout;
import com.jalrolor.reports.storage.saved.BurstingBatchIndex;
import com.jalrolor.reports.storage.saved.BurstingIndex;
import com.jalrolor.reports.storage.saved.SavedData;
import com.jalrolor.reports.storage.saved.SavedData.Batch;
import com.jalrolor.reports.storage.saved.SavedData.Layout;
import com.jalrolor.reports.totaller.SpilledNode;
import com.jalrolor.reports.totaller.Totaller;
import com.jalrolor.reports.totaller.grid.SpilledLevel;
import com.jalrolor.reports.totaller.grid.SpilledSubtotaller;
import com.jalrolor.reports.totaller.grid.SpilledTotaller;
import com.jalrolor.reports.totaller.group.TotallerGroup;
import com.jalrolor.reports.util.BurstingIndexException;
import com.jalrolor.reports.util.ValueFetchException;
import com.jalrolor.reports.util.debug.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class implements IRecordProvider, and is backed by the saved data of a v12 report.
 */
public final class V12RecordProvider implements IRecordProvider {
	/**
	 * Row holds no state of its own and reads the outer provider's curRecordNumber on every call,
	 * so one Row instance follows the cursor as next and seek move it.
	 */
	private final class Row implements IRow {

		/**
		 * Answers the physical record number field directly from SavedData. Every other field is
		 * resolved through getFieldN and read from the current record. If the stored value's type
		 * differs from the field's base type, it is converted to that type. A ValueFetchException
		 * is rethrown as FieldFetchException naming the field.
		 */
		public CrystalValue getValue(IField field) throws FieldFetchException {
			CrystalValue value;
			try {
				// This is an identity comparison against the shared special field object, so it is
				// checked before the map lookup, which would not find that field.
				if (field == SpecialDatabaseField.PhysicalRecordNumberField)
					return NumberValue.fromLong(savedData.physicalRecordNumber(curRecordNumber));
				int fieldIndex = getFieldN(field);
				value = savedData.fieldValue(curRecordNumber, fieldIndex);
			} catch (ValueFetchException e) {
				throw new FieldFetchException("JRC00003442", null, ReportConverterResources.getFactory(),
						"cannotFetchFieldValue", field.getFullName(), e); //$NON-NLS-1$
			}
			// A null value skips coercion and is returned as null.
			if (value != null && value.getValueType() != field.getBaseValueType())
				value = V12Primitives.coerceCrystalValueToValueType(value, field.getBaseValueType());
			return value;
		}

	}

	/**
	 * Maps positions in the saved sort order to absolute record numbers. The document is acquired
	 * in the constructor and released in dispose, so the document stays acquired while this
	 * provider is in use, independent of the outer provider's close.
	 */
	private final class SortIndexProvider implements IRecordProvider.ISortIndexProvider {
		public void dispose() {
			// The assert only guards against a double dispose when assertions are enabled; without
			// it, a second call would release the document twice.
			assert !disposed;
			disposed = true;
			doc.release();
		}

		/**
		 * recordNN is a 0-based position in sorted order and must be below size. A
		 * SortIndexException is rethrown as the unchecked FieldFetchException.
		 */
		public int getAbsoluteRecordNumber(int recordNN) {
			assert 0 <= recordNN && recordNN < size;
			try {
				return data.absoluteRecordNumber(recordNN);
			} catch (SortIndexException e) {
				throw new FieldFetchException("JRC00003443", null, ReportConverterResources.getFactory(),
						"cannotFetchSortIndex", e); //$NON-NLS-1$
			}
		}

		public int size() {
			return size;
		}

		private final SavedData data;

		/**
		 * Taken once from layout().nRecords at construction, so later changes to savedData are not
		 * reflected.
		 */
		private final int size;
		private boolean disposed;

		private SortIndexProvider() {
			data = savedData;
			size = savedData.layout().nRecords;
			doc.acquire();
		}

	}

	/**
	 * A forward cursor over filter flags that starts before the first row.
	 */
	private final class DataFilterProvider implements IRecordProvider.IDataFilterProvider {
		/**
		 * Advances and clamps at nRows, so repeated calls after the end keep returning false. For
		 * example, with nRows 2 the position goes -1→0 (true), 0→1 (true), 1→2 (false), then stays
		 * at 2 (false).
		 */
		public boolean next() {
			curRowN = curRowN < nRows ? curRowN + 1 : curRowN;
			return curRowN < nRows;
		}

		/**
		 * Reads the flag for the current row, so it is meant to be called only after next has
		 * returned true.
		 */
		public boolean isInFilter() {
			return savedData.isInFilter(curRowN);
		}

		private int curRowN;
		private final int nRows;

		private DataFilterProvider() {
			curRowN = -1;
			nRows = savedData.recordCount();
		}

	}

	/**
	 * Exposes one stored SpilledNode of the group tree. Child providers are created on each
	 * getNthChildNode call, not cached, and each child inherits this provider's reportName.
	 */
	private final class TotallerNodeProvider implements IRecordProvider.ITotallerNodeProvider {
		public int getNChildren() {
			return totallerNode.getNChildren();
		}

		public int getNRecords() {
			return totallerNode.getNRecords();
		}

		public ITotallerNodeProvider getNthChildNode(int index) {
			TotallerNodeProvider childProvider = new TotallerNodeProvider(totallerNode.childNode(index));
			childProvider.reportName = reportName;
			return childProvider;
		}

		/**
		 * The fetch info is tied to this node's group level; fetchSummarizedValues asserts the
		 * level matches, so a fetch info can be reused only for nodes on the same level.
		 */
		public ISummaryFetchInfo buildSummaryFetchInfo(Collection<IAdvancedSummaryField> summaryFields) {
			return new V12SummaryFetchInfo(getGroupLevel(), summaryFields);
		}

		/**
		 * Fetches every summary of the node in one call and lets the fetch info translate the v12
		 * summary keys back to the requested fields.
		 */
		public Map<IAdvancedSummaryField, CrystalValue> fetchSummarizedValues(ISummaryFetchInfo info) throws FieldFetchException {
			assert info.getLevel() == getGroupLevel();
			assert info instanceof V12SummaryFetchInfo;
			V12SummaryFetchInfo fetchInfo = (V12SummaryFetchInfo) info;
			try {
				return fetchInfo.mapValues(totallerNode.summaryValues());
			} catch (ValueFetchException e) {
				throw new FieldFetchException("JRC00003969", null, ReportConverterResources.getFactory(),
						"cannotFetchFieldValue", e); //$NON-NLS-1$
			}
		}

		/**
		 * Resolves one field to its summary-store slot with getFieldN, then asks the node for that
		 * summary's value. An unmapped field throws FieldFetchException from getFieldN before any
		 * store access.
		 */
		public CrystalValue fetchSummarizedValue(IAdvancedSummaryField summaryField) throws FieldFetchException {
			int fieldN = getFieldN(summaryField);
			SummaryValue summaryValue = (SummaryValue) savedData.summaryStore().fieldAt(fieldN);
			try {
				return totallerNode.summaryValueOf(summaryValue);
			} catch (ValueFetchException e) {
				throw new FieldFetchException("JRC00003444", null, ReportConverterResources.getFactory(),
						"cannotFetchFieldValue", summaryField.getFullName(), e); //$NON-NLS-1$
			}
		}

		public int getLevelInHierarchy() {
			return totallerNode.getLevelInHierarchy();
		}

		public int getNChildrenInHierarchy() {
			return totallerNode.getNChildrenInHierarchy();
		}

		public int getSortOrderRecordN() {
			return totallerNode.getSortOrderRecordN();
		}

		public int getNSortOrderRecordRanges() {
			return totallerNode.getNSortOrderRecordRanges();
		}

		public int getFirstRecordNumberInRange(int range) {
			return totallerNode.firstRecordNumberInRange(range);
		}

		public int getNRecordsInRange(int range) {
			return totallerNode.nRecordsInRange(range);
		}

		public int getGroupLevel() {
			return totallerNode.getGroupLevel();
		}

		public int getPrintTimeRecordN() {
			return totallerNode.printTimeRecordN(false);
		}

		public boolean isMergedGroup() {
			return totallerNode.isMergedGroup();
		}

		public boolean isOthersGroup() {
			return totallerNode.isOthersGroup();
		}

		private final SpilledNode totallerNode;
		/**
		 * Stays "Main" for the main report; getTotallerNodeProvider replaces it with the
		 * document's report name for other reports, and getNthChildNode copies it to every child.
		 */
		String reportName = "Main";

		private TotallerNodeProvider(SpilledNode totallerNode) {
			this.totallerNode = totallerNode;
		}

	}

	/**
	 * The nNth record number in a report is a 0-based index.  If the current record is the first record in a report, 
	 * its nNth record number is 0.
	 */
	private int curRecordNumber = -1;
	/**
	 * Set by close so the assert there can catch a second close when assertions are enabled.
	 */
	private boolean closed = false;
	private final ReportDocument doc;
	private final SavedData savedData;
	private final int nRecordsInSavedData;
	private static final Logger logger = Logger.getLogger(V12RecordProvider.class);
	/**
	 * Supplied by the caller. It maps field keys to indexes that serve both as record field
	 * indexes and as summary-store slots, depending on the caller.
	 */
	private final Map<FieldKey, Integer> fieldKeyToFieldIndexMap;
	private final RecordProviderInfo info;
	/**
	 * Maps v12 field definitions to their new counterparts. It is used when building field offsets
	 * and is passed on to V12TotallerAdapter.
	 */
	private final Map<BaseFieldDef, com.dranetor.reports.reportdefinition.FieldDefinition> oldFieldToNewField;

	/**
	 * Copies the saved layout into a RecordProviderInfo. Each database and formula field layout
	 * becomes a FieldOffsetItem, with each batch's compact offsets and each triggered alert
	 * converted along the way. The document is acquired only as the last step, so if any
	 * conversion above throws, nothing is left to release.
	 */
	public V12RecordProvider(ReportDocument doc, SavedData savedData, DateTimeValue dataDateTime, String dataTimeZoneString, int prefViewLocale, int databaseDataLocale,
			int calculatedDataLocale, Map<FieldKey, Integer> fieldKeyToFieldIndexMap, boolean forceRegeneration,
			Map<BaseFieldDef, com.dranetor.reports.reportdefinition.FieldDefinition> oldFieldToNewField) {
		this.doc = doc;
		this.savedData = savedData;
		this.fieldKeyToFieldIndexMap = fieldKeyToFieldIndexMap;
		nRecordsInSavedData = savedData.recordCount();
		Layout layout = savedData.layout();
		info = new RecordProviderInfo();
		// The layout stores the negative flag, so it is inverted here: notFiltered false means the
		// records are filtered.
		info.blRecordFiltered = !layout.notFiltered;
		info.blRecordSorted = savedData.isSorted();
		info.dataDateTime = dataDateTime;
		info.dataTimeZoneString = dataTimeZoneString;
		info.forceRegeneration = forceRegeneration;
		info.prefViewLocale = prefViewLocale;
		info.databaseDataLocale = databaseDataLocale;
		info.calculatedDataLocale = calculatedDataLocale;
		info.variableSizedBatches = layout.variableSizedBatches;
		info.dbRecordLength = layout.dbRecordLength;
		info.formulaRecordLength = layout.formulaRecordLength;
		info.dbFieldOffsets = new FieldOffsetItem[layout.dbFields.length];
		for (int i = 0; i < layout.dbFields.length; i++) {
			FieldLayout v12FieldLayout = layout.dbFields[i];
			// The value type comes from the v12 field, which describes how the bytes were stored,
			// rather than from the mapped new field.
			int dataType = v12FieldLayout.field().getValueType(); // the real value type
			// A v12 field with no entry in the map yields a FieldOffsetItem whose field is null;
			// its offset, size and type are still recorded.
			IField field = (IField) oldFieldToNewField.get(v12FieldLayout.field());
			FieldOffsetItem offsetItem = new FieldOffsetItem(field, v12FieldLayout.offset(), v12FieldLayout.size(), dataType);
			info.dbFieldOffsets[i] = offsetItem;
		}

		info.formulaFieldOffsets = new FieldOffsetItem[layout.formulaFields.length];
		for (int i = 0; i < layout.formulaFields.length; i++) {
			FieldLayout v12FieldLayout = layout.formulaFields[i];
			int dataType = v12FieldLayout.field().getValueType(); // the real value type
			IField field = (IField) oldFieldToNewField.get(v12FieldLayout.field());
			FieldOffsetItem offsetItem = new FieldOffsetItem(field, v12FieldLayout.offset(), v12FieldLayout.size(), dataType);
			info.formulaFieldOffsets[i] = offsetItem;
		}

		// Capacity matches the batch count, and batches are added in layout order, so the index in
		// batchInfos equals the v12 batch number.
		info.batchInfos = new ArrayList(layout.batches.size());
		for (Iterator<Batch> it = layout.batches.iterator(); it.hasNext();) {
			Batch v12Batch = (Batch) it.next();
			BatchInfo batchInfo = new BatchInfo();
			batchInfo.nRecords = v12Batch.nRecords;
			batchInfo.startingAbsoluteRecordNumber = v12Batch.startingAbsoluteRecordNumber;
			batchInfo.sortOrder = v12Batch.sortOrder;
			batchInfo.dbHasSpilledFields = v12Batch.dbHasSpilledFields;
			batchInfo.dbCompactItemSize = v12Batch.dbCompactItemSize;
			batchInfo.formulaHasSpilledFields = v12Batch.formulaHasSpilledFields;
			batchInfo.formulaCompactItemSize = v12Batch.formulaCompactItemSize;
			// When a batch has no compact offsets, the corresponding BatchInfo array is simply not
			// assigned.
			if (v12Batch.dbCompactOffsets != null) {
				batchInfo.dbCompactOffsets = new FieldOffsetItem[v12Batch.dbCompactOffsets.length];
				for (int i = 0; i < v12Batch.dbCompactOffsets.length; i++) {
					Batch.CompactOffset v12CompactOffset = (Batch.CompactOffset) v12Batch.dbCompactOffsets[i];
					// Compact offsets describe a position, size and value type within a batch
					// only, so they carry no field reference.
					FieldOffsetItem offsetItem = new FieldOffsetItem(null, v12CompactOffset.offset, v12CompactOffset.size, v12CompactOffset.valueType);
					batchInfo.dbCompactOffsets[i] = offsetItem;
				}
			}
			if (v12Batch.formulaCompactOffsets != null) {
				batchInfo.formulaCompactOffsets = new FieldOffsetItem[v12Batch.formulaCompactOffsets.length];
				for (int i = 0; i < v12Batch.formulaCompactOffsets.length; i++) {
					Batch.CompactOffset v12CompactOffset = (Batch.CompactOffset) v12Batch.formulaCompactOffsets[i];
					FieldOffsetItem offsetItem = new FieldOffsetItem(null, v12CompactOffset.offset, v12CompactOffset.size, v12CompactOffset.valueType);
					batchInfo.formulaCompactOffsets[i] = offsetItem;
				}
			}
			info.batchInfos.add(batchInfo);
		}

		info.triggeredAlertInfos = new ArrayList(layout.triggeredAlerts.size());
		AlertRecord alertRecord;
		// The loop body assigns alertRecord and the update clause then adds it, so each alert is
		// converted in iteration order right after it is read.
		for (Iterator it = layout.triggeredAlerts.iterator(); it.hasNext(); info.triggeredAlertInfos.add(new TriggeredAlertInfo(alertRecord.getId(), alertRecord
				.getName(), alertRecord.getValue())))
			alertRecord = (AlertRecord) it.next();

		// Paired with the release in close; the provider holds the document for its whole
		// lifetime.
		doc.acquire();
		this.oldFieldToNewField = oldFieldToNewField;
	}

	/**
	 * Shared lookup for Row, the summary fetchers and the bursting index. It throws
	 * FieldFetchException naming the field when the field's key is absent from the map, instead of
	 * returning a sentinel.
	 */
	private int getFieldN(IField field) throws FieldFetchException {
		Integer intObj = (Integer) fieldKeyToFieldIndexMap.get(field.getFieldKey());
		if (intObj == null)
			throw new FieldFetchException("JRC00003446", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", field
					.getFullName());
		return intObj.intValue();
	}

	public int getNRows() {
		return nRecordsInSavedData;
	}

	public IRow getRow() {
		return new Row();
	}

	/**
	 * A Row has no per-instance data, so an existing Row can be handed back unchanged; any other
	 * IRow implementation is replaced with a new Row.
	 */
	public IRow getRow(IRow row) {
		if (row instanceof Row)
			return row;
		else
			return getRow();
	}

	public int getRowN() {
		return curRecordNumber;
	}

	/**
	 * With 3 records the positions are: before first -1, first 0, last 2, after last 3.
	 */
	public boolean isAfterLast() {
		return curRecordNumber >= nRecordsInSavedData;
	}

	public boolean isBeforeFirst() {
		return curRecordNumber < 0;
	}

	public boolean isFirst() {
		// With no records, isLast compares against -1 and is true at the before-first position,
		// while isFirst is false.
		return curRecordNumber == 0; //curRecordNumber cannot be -1 when bFirst
	}

	public boolean isLast() {
		return curRecordNumber == nRecordsInSavedData - 1;
	}

	/**
	 * Once the cursor is after the last record it stays there and keeps returning false. With zero
	 * records, the first call moves from -1 to 0, which is already after last, so it returns
	 * false.
	 */
	public boolean next() {
		if (isAfterLast())
			return false;
		curRecordNumber++;
		return !isAfterLast();
	}

	public void seek(int nRecord) {
		// Both sentinel positions are accepted: -1 (before first) and nRecordsInSavedData (after
		// last). Anything outside that range raises RowSetRuntimeException.
		if (nRecord > nRecordsInSavedData || nRecord < -1)
			throw new RowSetRuntimeException("JRC00003445", null, ReportConverterResources.getFactory(), "InvalidRowN");
		curRecordNumber = nRecord;
	}

	public void close() {
		assert !closed;
		closed = true;
		// Releases the acquire made in the constructor.
		doc.release();
	}

	public void dispose() {
		// Delegates to close, so calling both dispose and close releases the document twice.
		close();
	}

	/**
	 * Resolves the requested summary fields to their v12 summary keys once, at construction, so
	 * each later fetchSummarizedValues call on a node at the same level needs only map lookups.
	 */
	class V12SummaryFetchInfo implements ISummaryFetchInfo {

		public int getLevel() {
			return level;
		}

		public Collection<IAdvancedSummaryField> getFields() {
			return cr13Fields;
		}

		/**
		 * The input is a map from summary key to CrystalValue. The output is a map from summary field to CrystalValue.
		 */
		public Map<IAdvancedSummaryField, CrystalValue> mapValues(Map<SummaryKey, CrystalValue> summaryMap) {
			// The result is keyed by object identity, so callers must look values up with the same
			// field instances they passed in. A key missing from summaryMap maps to null.
			Map<IAdvancedSummaryField, CrystalValue> result = new IdentityHashMap<IAdvancedSummaryField, CrystalValue>();
			for (Map.Entry<IAdvancedSummaryField, SummaryKey> entry : fieldMapping.entrySet()) {
				result.put(entry.getKey(), summaryMap.get(entry.getValue()));
			}
			return result;
		}

		private final Map<IAdvancedSummaryField, SummaryKey> fieldMapping = new HashMap<IAdvancedSummaryField, SummaryKey>();
		private final int level;
		private final Collection<IAdvancedSummaryField> cr13Fields;

		public V12SummaryFetchInfo(int level, Collection<IAdvancedSummaryField> cr13Fields) {
			this.level = level;
			this.cr13Fields = cr13Fields;
			for (IAdvancedSummaryField item : cr13Fields) {
				// Any field without a summary-store slot makes construction throw
				// FieldFetchException; two equal fields collapse into one entry of the HashMap.
				int fieldN = getFieldN(item);
				SummaryValue v12Field = (SummaryValue) savedData.summaryStore().fieldAt(fieldN);
				fieldMapping.put(item, v12Field);
			}
		}
	}

	/**
	 * One group node of the saved totaller, identified by its group level (taken from groupPath)
	 * and by nodeN, its index within that level. Sibling and child ranges, hierarchy info and
	 * summary values are computed lazily and cached on the instance. Navigation methods build new
	 * nodes through create or through the adapter.
	 */
	public static class V12TotallerNode extends ContextNodeBase implements ITotallerNode {

		static final ITotallerNode create(V12TotallerAdapter v12TotallerAdapter, Map<IField, BaseFieldDef> newFieldToOldField, SpilledTotaller spilledTotaller, int nodeN,
				GroupPath groupPath, String reportName) {
			return new V12TotallerNode(v12TotallerAdapter, newFieldToOldField, spilledTotaller, nodeN, groupPath, reportName);
		}

		/**
		 * groupPath must be assigned before the call to level, because getGroupLevel reads it. The
		 * node's subtotaller is wrapped in a new SpilledSubtotaller built from the level's own.
		 */
		public V12TotallerNode(V12TotallerAdapter v12TotallerAdapter, Map<IField, BaseFieldDef> newFieldToOldField, SpilledTotaller spilledTotaller, int nodeN,
				GroupPath groupPath, String name) {
			long flag = 0L;
			this.spilledTotaller = spilledTotaller;
			this.nodeN = nodeN;
			this.groupPath = groupPath;
			level = spilledTotaller.level(getGroupLevel());
			SpilledSubtotaller subtotaller = level.subtotallerAt(nodeN);
			spilledSubtotaller = new SpilledSubtotaller(subtotaller);
			this.v12TotallerAdapter = v12TotallerAdapter;
			this.newFieldToOldField = newFieldToOldField;
			reportName = name;
		}

		public CrystalValue getValue(IField field) throws FieldFetchException {
			throw new UnsupportedOperationException();
		}

		/**
		 * The root level has no name, so null is returned. A merged group is named through the
		 * subtotaller that subtotallerFor returns for its first print-time record. When group
		 * sorting is on, the sort-order record comes from the leftmost leaf below the node holding
		 * that record; otherwise it comes from the subtotaller itself.
		 */
		public FormulaValue fetchRawNodeNameValue() throws TotallerException {
			if (groupPath.getGroupLevel() == 0)
				return null;
			long flag = 0L;
			com.dranetor.reports.totaller.IFetchGroupName groupNameRetriever = v12TotallerAdapter.groupNameRetriever;
			IGroupOptions groupOptions = v12TotallerAdapter.totallerInfo.getGroupSubtotalInfo(
					groupPath.getGroupLevel()).getGroupOptions();
			boolean isOthers = spilledSubtotaller.isOthers();
			SpilledSubtotaller subtotaller;
			if (spilledSubtotaller.isMerged())
				subtotaller = spilledTotaller.level(groupPath.getGroupLevel()).subtotallerFor(spilledSubtotaller, spilledSubtotaller.printTimeRecordN());
			else
				subtotaller = spilledSubtotaller;
			int sortOrderRecordN;
			if (v12TotallerAdapter.totallerInfo.hasGroupSorting())
				sortOrderRecordN = leftmostSortOrderRecordN(spilledTotaller.nodeForRecord(groupPath.getGroupLevel(), subtotaller.printTimeRecordN()));
			else
				sortOrderRecordN = subtotaller.sortOrderRecordN();
			FormulaValue formulavalue = groupNameRetriever.fetchGroupName(subtotaller.printTimeRecordN(), sortOrderRecordN, groupOptions, isOthers);
			return formulavalue;
		}

		/**
		 * Descends through first children until reaching a node without children and returns that
		 * node's sort-order record number.
		 */
		private int leftmostSortOrderRecordN(SpilledNode node) throws TotallerException {
			long flag = 0L;
			int sortOrderRecordN;
			if (node.hasChildNodes())
				sortOrderRecordN = leftmostSortOrderRecordN(node.childNode(0));
			else
				sortOrderRecordN = node.getSortOrderRecordN();
			return sortOrderRecordN;
		}

		/**
		 * Built once on first use and cached. The four values come from this node's hierarchy
		 * methods, so a node outside a hierarchy reports level -1 and zero counts.
		 */
		public IHierarchyInfo getHierarchyInfo() throws TotallerException {
			long flag = 0L;
			if (hierarchyInfo == null) {
				hierarchyInfo = new V12HierarchyInfo();
				hierarchyInfo.level = getLevelInHierarchy();
				hierarchyInfo.nChildren = getNChildrenInHierarchy();
				hierarchyInfo.nDescendants = getNDescendantsInHierarchy();
				hierarchyInfo.nRows = getNRecordsInHierarchy();
			}
			return hierarchyInfo;
		}

		public IGroupingConditionValue getConditionFieldValue() throws TotallerException {
			throw new UnsupportedOperationException();
		}

		public boolean sharesConditionFieldValueRange(IGroupingConditionValue group) throws TotallerException {
			throw new UnsupportedOperationException();
		}

		/**
		 * For a merged group, the values are read through the subtotaller returned by
		 * subtotallerFor. Any exception is logged and null is returned, which callers treat as "no
		 * cached values".
		 */
		private Map<SummaryKey, CrystalValue> fetchAllSummarizedValues() throws TotallerException {
			Map summaryMap = null;
			try {
				SpilledSubtotaller subtotaller;
				if (spilledSubtotaller.isMerged()) {
					subtotaller = level.subtotallerFor(spilledSubtotaller, spilledSubtotaller.printTimeRecordN());
					summaryMap = spilledTotaller.summaries().valuesOf(subtotaller);
				} else {
					summaryMap = spilledTotaller.summaries().valuesOf(spilledSubtotaller);
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
			}
			return summaryMap;
		}

		public FormulaValue fetchGroupConditionValue() throws TotallerException {
			throw new UnsupportedOperationException();
		}

		public boolean hasChildren() {
			// True unless this node is on the deepest level; with 3 levels, nodes on level 2 have
			// no children.
			return getGroupLevel() + 1 < spilledTotaller.getNLevels();
		}

		public int getNChildren() {
			if (!bValidChildrenRange)
				getChildrenRange();
			return nChildren;
		}

		/**
		 * Child nodes are numbered consecutively from firstChildNodeN on the next level, so with
		 * firstChildNodeN 7, child 2 is node 9. Its group path extends this node's path with index
		 * 2. A new node is built on every call.
		 */
		public ITotallerNode getNthChildNode(int childNodeN) {
			long flag = 0L;
			if (childNodeN >= getNChildren())
				throw new IndexOutOfBoundsException();

			int lastValidChildNode = firstChildNodeN + childNodeN;
			GroupPath childGroupPath = groupPath.getChildGroupPath(childNodeN);
			ITotallerNode childNode = null;
			childNode = create(v12TotallerAdapter, newFieldToOldField, spilledTotaller, lastValidChildNode, childGroupPath, reportName);
			return childNode;
		}

		/**
		 * The record must lie inside this node's print-time span; with printTimeRecordN 10 and 5
		 * records, only 10 to 14 are accepted. The child is the first node on the next level
		 * containing that record, and its path index is its offset from firstChildNodeN. A node on
		 * the deepest level returns null.
		 */
		public ITotallerNode getChildNode(int recordN) {
			long flag = 0L;
			if (recordN < getPrintTimeRecordN() || recordN > (getPrintTimeRecordN() + getNRecords()) - 1)
				throw new IndexOutOfBoundsException();
			int groupLevel = getGroupLevel();
			ITotallerNode childNode = null;
			if (groupLevel + 1 < spilledTotaller.getNLevels()) {
				int nodeN = spilledTotaller.level(groupLevel + 1).firstNodeN(recordN);
				if (!bValidChildrenRange)
					getChildrenRange();
				GroupPath childGroupPath = groupPath.getChildGroupPath(nodeN - firstChildNodeN);
				childNode = create(v12TotallerAdapter, newFieldToOldField, spilledTotaller, nodeN, childGroupPath, reportName);
			}
			return childNode;
		}

		/**
		 * Siblings occupy the node numbers firstSiblingNodeN up to firstSiblingNodeN +
		 * nSiblingNodes - 1. On level 0 the range keeps its defaults (first 0, count 1), so the
		 * root never has a next sibling.
		 */
		public boolean hasNextSiblingNode() {
			if (!bValidSiblingRange)
				getSiblingRange();
			if (nodeN + 1 < firstSiblingNodeN + nSiblingNodes)
				return true;
			else
				return false;
		}

		public ITotallerNode getNextSiblingNode() {
			long flag = 0L;
			ITotallerNode nextSiblingNode = null;
			if (!bValidSiblingRange)
				getSiblingRange();
			if (nodeN + 1 < firstSiblingNodeN + nSiblingNodes) {
				GroupPath nextSiblingGroupPath = groupPath.getNextSiblingGroupPath();
				nextSiblingNode = create(v12TotallerAdapter, newFieldToOldField, spilledTotaller, nodeN + 1, nextSiblingGroupPath, reportName);
				// The new sibling receives this node's range so it does not have to compute it
				// again.
				if (bValidSiblingRange)
					((V12TotallerNode) nextSiblingNode).setSiblingRange(firstSiblingNodeN, nSiblingNodes);
			}
			return nextSiblingNode;
		}

		public ITotallerNode getPrevSiblingNode() {
			long flag = 0L;
			ITotallerNode prevSiblingNode = null;
			if (!bValidSiblingRange)
				getSiblingRange();
			if (nodeN > firstSiblingNodeN) {
				GroupPath prevSiblingGroupPath = groupPath.getPrevSiblingGroupPath();
				prevSiblingNode = create(v12TotallerAdapter, newFieldToOldField, spilledTotaller, nodeN - 1, prevSiblingGroupPath, reportName);
				if (bValidSiblingRange)
					((V12TotallerNode) prevSiblingNode).setSiblingRange(firstSiblingNodeN, nSiblingNodes);
			}
			return prevSiblingNode;
		}

		/**
		 * Stays within the sibling range when possible. Otherwise it looks up the node on the same
		 * level containing the first record after this node; with printTimeRecordN 10 and 5
		 * records, that is record 15. It returns null after the level's last node.
		 */
		public ITotallerNode getNextNode() throws TotallerException {
			long flag = 0L;
			ITotallerNode nextNode = null;
			if (!bValidSiblingRange)
				getSiblingRange();
			if (nodeN + 1 < firstSiblingNodeN + nSiblingNodes)
				nextNode = getNextSiblingNode();
			else {
				int groupLevel = getGroupLevel();
				if (nodeN + 1 < level.getNNodes()) {
					int recordN = getPrintTimeRecordN() + getNRecords();
					nextNode = v12TotallerAdapter.fetchTotallerNode(groupLevel, recordN);
				}
			}
			return nextNode;
		}

		/**
		 * Outside the sibling range, the previous node is the one containing the record just
		 * before this node's first print-time record. Node 0 of a level has no previous node.
		 */
		public ITotallerNode getPrevNode() throws TotallerException {
			long flag = 0L;
			ITotallerNode prevNode = null;
			if (!bValidSiblingRange)
				getSiblingRange();
			if (nodeN > firstSiblingNodeN)
				prevNode = getPrevSiblingNode();
			else if (nodeN > 0)
				prevNode = v12TotallerAdapter.fetchTotallerNode(getGroupLevel(), getPrintTimeRecordN() - 1);
			return prevNode;
		}

		/**
		 * Goes through the adapter's path lookup, which may return a cached node shared with other
		 * callers.
		 */
		public ITotallerNode getParentNode() throws TotallerException {
			long flag = 0L;
			ITotallerNode parentNode = null;
			if (getGroupLevel() > 0) {
				GroupPath parentPath = groupPath.getParentGroupPath();
				parentNode = v12TotallerAdapter.fetchTotallerNode(parentPath);
			}
			return parentNode;
		}

		public int getNRecords() {
			int nRecords = spilledSubtotaller.getNRecords();
			return nRecords;
		}

		public int getSortOrderRecordN() {
			long flag = 0L;
			if (spilledSubtotaller.isMerged()) {
				SpilledSubtotaller firstSubtotaller1 = level.subtotallerFor(spilledSubtotaller, spilledSubtotaller.printTimeRecordN());
				firstSubtotaller1.sortOrderRecordN();
			}
			int sortOrderRecordN = spilledSubtotaller.sortOrderRecordN();
			return sortOrderRecordN;
		}

		/**
		 * A merged group's sort-order records lie in several ranges, so the index is reduced by
		 * each range's size until it fits. For example, with ranges of 3 and 4 records, index 5
		 * skips range 0 (5−3=2) and yields range 1's first record plus 2. An index past all ranges
		 * throws TotallerException. Non-merged groups just add the index to their single
		 * sort-order record number.
		 */
		public int getSortOrderRecordNForIndex(int sortOrderRecordIndex) throws TotallerException {
			long flag = 0L;
			int sortOrderRecordN;
			if (isMergedGroup()) {
				int nRanges = getNSortOrderRecordRanges();
				for (int range = 0; range < nRanges; range++) {
					int nRecords = getNRecordsInRange(range);
					if (sortOrderRecordIndex < nRecords) {
						sortOrderRecordN = getFirstRecordNumberInRange(range) + sortOrderRecordIndex;
						return sortOrderRecordN;
					} else
						sortOrderRecordIndex -= nRecords;
				}
				throw new TotallerException("JRC00003625", "", TotallerResources.getFactory(), "Record number does not map to a valid subtotaller"); //$NON-NLS-1$
			} else {
				sortOrderRecordN = getSortOrderRecordN() + sortOrderRecordIndex;
				return sortOrderRecordN;
			}
		}

		public int getPrintTimeRecordN() {
			int printTimeRecordN = spilledSubtotaller.printTimeRecordN();
			return printTimeRecordN;
		}

		/**
		 * For a merged group, the first and last sort-order record numbers index subtotallers of
		 * this level, as the asserts check, and every subtotaller between them is one range. First
		 * 4 and last 6 give 3 ranges; a non-merged group always has 1.
		 */
		public int getNSortOrderRecordRanges() {
			long flag = 0L;
			int result = 1;
			if (spilledSubtotaller.isMerged()) {
				int firstSOR = spilledSubtotaller.sortOrderRecordN();
				int lastSOR = spilledSubtotaller.lastSortOrderRecordN();
				Assert.check(firstSOR < level.getNSubtotallers());
				Assert.check(lastSOR < level.getNSubtotallers());
				Assert.check(firstSOR <= lastSOR);
				result = (lastSOR - firstSOR) + 1;
			}
			return result;
		}

		/**
		 * Valid only for merged groups. Range r is the level's range subtotaller at firstSOR + r,
		 * and its sort-order record number is returned.
		 */
		public int getFirstRecordNumberInRange(int range) {
			long flag = 0L;
			Assert.check(spilledSubtotaller.isMerged());
			int firstSOR = spilledSubtotaller.sortOrderRecordN();
			int lastSOR = spilledSubtotaller.lastSortOrderRecordN();
			Assert.check(range <= lastSOR - firstSOR);
			SpilledSubtotaller rangeSubtotaller = level.rangeSubtotaller(firstSOR + range);
			int recordN = rangeSubtotaller.sortOrderRecordN();
			return recordN;
		}

		/**
		 * Same range-to-subtotaller mapping as getFirstRecordNumberInRange, but returns that
		 * subtotaller's record count.
		 */
		public int getNRecordsInRange(int range) {
			long flag = 0L;
			Assert.check(spilledSubtotaller.isMerged());
			int firstSOR = spilledSubtotaller.sortOrderRecordN();
			int lastSOR = spilledSubtotaller.lastSortOrderRecordN();
			Assert.check(range <= lastSOR - firstSOR);
			SpilledSubtotaller rangeSubtotaller = level.rangeSubtotaller(firstSOR + range);
			int nRecords = rangeSubtotaller.getNRecords();
			return nRecords;
		}

		public int getGroupLevel() {
			int groupLevel = groupPath.getGroupLevel();
			return groupLevel;
		}

		public GroupPath fetchGroupPath() {
			return groupPath;
		}

		public boolean isOthersGroup() {
			return spilledSubtotaller.isOthers();
		}

		public boolean isMergedGroup() {
			return spilledSubtotaller.isMerged();
		}

		public boolean inSuppressedOthersGroup() {
			return false;
		}

		/**
		 * Delegated summaries of a merged group return UNINITIALIZED without any lookup. Otherwise
		 * the field is translated to its v12 summary key and looked up in the per-node cache,
		 * which is filled by fetching all of the node's summaries on first use. When the cache is
		 * unavailable or lacks the key, the single value is read directly. Errors are logged and
		 * give null.
		 */
		public CrystalValue fetchSummarizedValue(IAdvancedSummaryField field) throws TotallerException {
			long flag = 0L;
			if (isMergedGroup() && field.getSummaryOperation() == SummaryOperation.delegated) {
				return SpecialCrystalValue.UNINITIALIZED;
			}

			// A field absent from newFieldToOldField gives a null key here.
			SummaryValue summaryValue = (SummaryValue) newFieldToOldField.get(field);

			if (summaryValueCache == null)
				summaryValueCache = fetchAllSummarizedValues();
			if (summaryValueCache != null) {
				CrystalValue result = (CrystalValue) summaryValueCache.get(summaryValue);
				if (result != null)
					return result;
			}
			CrystalValue value = null;
			try {
				if (spilledSubtotaller.isMerged()) {
					SpilledSubtotaller subtotaller1 = level.subtotallerFor(spilledSubtotaller, spilledSubtotaller.printTimeRecordN());
					value = spilledTotaller.summaries().valueOf(subtotaller1, summaryValue);
				} else {
					value = spilledTotaller.summaries().valueOf(spilledSubtotaller, summaryValue);
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
			}
			return value;
		}

		public boolean isGroupFinished() {
			return true;
		}

		/**
		 * A node without NodeInfo is outside any hierarchy and reports level -1; the other
		 * hierarchy counts fall back to 0 in the same case.
		 */
		public int getLevelInHierarchy() {
			long flag = 0L;
			int level1 = -1;
			SpilledLevel.NodeInfo info = level.nodeInfo(nodeN);
			if (info != null)
				level1 = info.getLevel();
			return level1;
		}

		public int getNChildrenInHierarchy() {
			long flag = 0L;
			int nChildren1 = 0;
			SpilledLevel.NodeInfo info = level.nodeInfo(nodeN);
			if (info != null)
				nChildren1 = info.getNChildren();
			return nChildren1;
		}

		public int getNDescendantsInHierarchy() {
			long flag = 0L;
			int nDescendants1 = 0;
			SpilledLevel.NodeInfo info = level.nodeInfo(nodeN);
			if (info != null)
				nDescendants1 = info.getNDescendants();
			return nDescendants1;
		}

		/**
		 * Adds the record counts of the nDescendants subtotallers that immediately follow nodeN on
		 * the same level to this node's own count. For example, node 4 with 2 descendants adds
		 * subtotallers 5 and 6. Nodes outside a hierarchy return only their own count.
		 */
		public int getNRecordsInHierarchy() {
			long flag = 0L;
			int nRecords = getNRecords();
			if (getLevelInHierarchy() >= 0) {
				int nDescendants1 = getNDescendantsInHierarchy();
				for (int childNodeN = 0; childNodeN < nDescendants1; childNodeN++) {
					SpilledSubtotaller childSubtotaller = level.subtotallerAt(nodeN + 1 + childNodeN);
					nRecords += childSubtotaller.getNRecords();
				}
			}
			return nRecords;
		}

		/**
		 * Intentionally empty; this node type logs nothing.
		 */
		public void logContents(String title, boolean logNodes, boolean logTrim) {
		}

		public int getSummaryOffset() {
			return spilledSubtotaller.lastSortOrderRecordN();
		}

		/**
		 * The flag is set before computing, and on the deepest level nothing is computed, so such
		 * nodes keep firstChildNodeN 0 and nChildren 0. Otherwise, the first child is the
		 * next-level node containing this node's first print-time record, and the count covers the
		 * nodes that span this node's records.
		 */
		private void getChildrenRange() {
			long flag = 0L;
			if (!bValidChildrenRange) {
				bValidChildrenRange = true;
				int groupLevel = groupPath.getGroupLevel();
				if (groupLevel + 1 < spilledTotaller.getNLevels()) {
					int printTimeRecordN = getPrintTimeRecordN();
					SpilledLevel childLevel = spilledTotaller.level(groupLevel + 1);
					firstChildNodeN = childLevel.firstNodeN(printTimeRecordN);
					nChildren = childLevel.countNodes(printTimeRecordN, getNRecords());
				}
			}
		}

		/**
		 * On level 0 nothing is computed and the initializer's defaults stay. Otherwise, the range
		 * is derived from the parent-level subtotaller holding this node's first print-time
		 * record, using that subtotaller's first record and record count.
		 */
		private void getSiblingRange() {
			long flag = 0L;
			if (!bValidSiblingRange) {
				bValidSiblingRange = true;
				int groupLevel = groupPath.getGroupLevel();
				if (groupLevel > 0) {
					SpilledLevel parentLevel = spilledTotaller.level(groupLevel - 1);
					SpilledSubtotaller parentSubtotaller = parentLevel.subtotallerForRecord(getPrintTimeRecordN());
					firstSiblingNodeN = parentLevel.firstNodeN(parentSubtotaller.printTimeRecordN());
					nSiblingNodes = parentLevel.countNodes(parentSubtotaller.printTimeRecordN(), parentSubtotaller.getNRecords());
				}
			}
		}

		/**
		 * Lets a neighbour copy its already computed range into a new node, which marks the range
		 * as valid without recomputation.
		 */
		private void setSiblingRange(int firstSiblingNode, int nSiblings) {
			bValidSiblingRange = true;
			firstSiblingNodeN = firstSiblingNode;
			nSiblingNodes = nSiblings;
		}

		/**
		 * Answered for the whole level, not per node.
		 */
		public boolean isLeafNode() {
			return level.isLeaf();
		}

		public int getFirstPrintTimeRecordN() throws CrystalException {
			int index = spilledSubtotaller.sortOrderRecordN();
			return index;
		}

		/**
		 * Package-visible and null until the first fetchSummarizedValue call fills it.
		 */
		Map<SummaryKey, CrystalValue> summaryValueCache;
		private final SpilledLevel level;
		private final V12TotallerAdapter v12TotallerAdapter;
		private final Map<IField, BaseFieldDef> newFieldToOldField;
		private final SpilledTotaller spilledTotaller;
		private final int nodeN;
		private final GroupPath groupPath;
		private final SpilledSubtotaller spilledSubtotaller;
		private boolean bValidSiblingRange;
		private int firstSiblingNodeN;
		private int nSiblingNodes;
		private boolean bValidChildrenRange;
		private int firstChildNodeN;
		private int nChildren;
		private V12HierarchyInfo hierarchyInfo;
		String reportName;
		private static long time = 0L;
		private static final boolean doTiming = false;

		{
			// The instance initializer runs before the constructor body. The default nSiblingNodes
			// of 1 makes a node that never computes its range count only itself.
			bValidSiblingRange = false;
			firstSiblingNodeN = 0;
			nSiblingNodes = 1;
			bValidChildrenRange = false;
			firstChildNodeN = 0;
			nChildren = 0;
			reportName = "Main";
			summaryValueCache = null;
		}
	}

	/**
	 * A read-only ITotaller over the saved spilled totaller: the methods that feed records,
	 * translate records or fetch by path and field throw UnsupportedOperationException. It also
	 * acts as the ITotallerNodeProvider for the root group by delegating to a TotallerNodeProvider
	 * that is created on first use.
	 */
	public class V12TotallerAdapter implements ITotaller, IRecordProvider.ITotallerNodeProvider {

		public boolean isGroupPathValid(GroupPath groupPath) {
			// A negative node number from nodeNFor means the path is not present in the saved
			// tree.
			return v12Totaller.nodeNFor(groupPath) >= 0;
		}

		public GroupPath getLastUpdatedGroupPath() {
			// Always the root path, since nothing updates this totaller.
			return GroupPath.ROOT_GROUP_PATH;
		}

		public TotallerInfo getTotallerInfo() {
			return totallerInfo;
		}

		public boolean hasValidTotallerInfo() {
			return true;
		}

		public IFetchGroupName getFetchGroupName() {
			return groupNameRetriever;
		}

		public void oneMoreRecord(IRow row) throws TotallerException {
			throw new UnsupportedOperationException();
		}

		public void noMoreRecords() throws TotallerException {
			throw new UnsupportedOperationException();
		}

		public void translateRecordN(int recordN, ITranslateRecord iTranslateRecord) throws TotallerException {
			throw new UnsupportedOperationException();
		}

		public CrystalValue fetchSummarizedValue(GroupPath groupPath, IAdvancedSummaryField summaryField) throws TotallerException {
			throw new UnsupportedOperationException();
		}

		public Summary fetchSummary(GroupPath groupPath, IAdvancedSummaryField summaryField) throws TotallerException {
			throw new UnsupportedOperationException();
		}

		public ITotallerNode fetchTotallerNode(int groupLevel, int recordN) throws TotallerException {
			return fetchTotallerNode(groupLevel, recordN, -1);
		}

		/**
		 * Returns null when there are no records. Levels 1 to groupLevel are walked; at each
		 * level, the node containing recordN is found and its index relative to prevNodeN (derived
		 * from the previous level's endNodeN) is recorded. For example, node 3 with prevNodeN 0,
		 * then node 12 with prevNodeN 10, gives path [3, 2]. When hierarchyLevel is 0 or more, the
		 * node climbs to its ancestor at that level and the last index is reduced by the distance
		 * climbed.
		 */
		public ITotallerNode fetchTotallerNode(int groupLevel, int recordN, int hierarchyLevel) throws TotallerException {
			if (getNTotalRecords() == 0)
				return null;
			int endNodeN = 0;
			int nodeN = 0;
			int prevNodeN = 0;
			int childIndexes[] = new int[groupLevel];
			SpilledLevel level = null;
			int levelN = 1;
			do {
				if (levelN > groupLevel)
					break;
				level = v12Totaller.level(levelN);
				prevNodeN = endNodeN != 0 ? level.firstNodeN(endNodeN) : 0;
				nodeN = level.firstNodeN(recordN);
				// A node before the start of its parent's range means the record is not under that
				// parent, so this is treated as out of bounds.
				if (nodeN < prevNodeN) {
					throw new IndexOutOfBoundsException();
				}
				childIndexes[levelN - 1] = nodeN - prevNodeN;
				endNodeN = level.endNodeN(nodeN);
				levelN++;
			} while (true);
			if (hierarchyLevel >= 0) {
				int topNodeN = nodeN;
				SpilledLevel lastLevel = v12Totaller.level(groupLevel);
				do {
					SpilledLevel.NodeInfo info = lastLevel.nodeInfo(nodeN);
					if (info == null || info.getLevel() <= hierarchyLevel)
						break;
					nodeN = info.getParentNodeN();
				} while (true);
				// For example, climbing from node 12 to node 9 lowers the last child index by 3,
				// since the ancestor sits 3 positions earlier among the same siblings.
				if (nodeN != topNodeN) {
					Assert.check(nodeN < topNodeN);
					childIndexes[(groupLevel - 1)] = childIndexes[(groupLevel - 1)] - (topNodeN - nodeN);
				}
			}
			// The indexes collected above are relative to the totaller's root, so they are
			// anchored with makeAbsoluteGroupPath.
			GroupPath groupPath = (new GroupPath(childIndexes)).makeAbsoluteGroupPath(v12Totaller.rootPath());
			return V12TotallerNode.create(this, newFieldToOldField, v12Totaller, nodeN, groupPath, reportName);
		}

		public ITotallerNode fetchTotallerNode(GroupPath path) throws TotallerException {
			if (getNTotalRecords() == 0)
				return null;
			int groupLevel = path.getGroupLevel();
			// One node is remembered per group level. Asking again for the same path returns that
			// same object, including its cached ranges and summary values.
			if (prevNode[groupLevel] != null && prevNode[groupLevel].fetchGroupPath().equals(path))
				return prevNode[groupLevel];
			int nodeN = v12Totaller.nodeNFor(path);
			ITotallerNode result = V12TotallerNode.create(this, newFieldToOldField, v12Totaller, nodeN, path, reportName);
			prevNode[groupLevel] = result;
			return result;
		}

		public GroupPath fetchGroupPath(int groupLevel, int recordN) throws TotallerException {
			return fetchGroupPath(groupLevel, recordN, -1);
		}

		/**
		 * Level 0 and an empty totaller both map to the root path. A TotallerException from the
		 * lookup is turned into a null result.
		 */
		public GroupPath fetchGroupPath(int groupLevel, int recordN, int hierarchyLevel) {
			try {
				if (groupLevel == 0 || getNTotalRecords() == 0)
					return GroupPath.ROOT_GROUP_PATH;
				return v12Totaller.groupPathFor(groupLevel, recordN, hierarchyLevel);
			} catch (TotallerException e) {
				return null;
			}
		}

		public int getNTotalRecords() throws TotallerException {
			return v12Totaller.getNTotalRecords();
		}

		public ITotallerStatistics getTotallerStatistics() throws TotallerException {
			throw new UnsupportedOperationException();
		}

		/**
		 * Releases the v12 totaller.
		 */
		public void cleanUp() {
			// Unlike dispose, this does not release the shared record provider acquired in the
			// constructor.
			v12Totaller.release();
		}

		/**
		 * Releases the v12 totaller and the shared record provider.
		 */
		public void dispose() {
			v12Totaller.release();
			// Balances the rp.acquire in the constructor.
			rp.release();
		}

		/**
		 * Each root-node method below first creates the TotallerNodeProvider for the root path if
		 * needed, so these methods can be called in any order.
		 */
		public ISummaryFetchInfo buildSummaryFetchInfo(Collection<IAdvancedSummaryField> summaryValues) {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.buildSummaryFetchInfo(summaryValues);
		}

		public CrystalValue fetchSummarizedValue(IAdvancedSummaryField summaryField) {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.fetchSummarizedValue(summaryField);
		}

		public Map<IAdvancedSummaryField, CrystalValue> fetchSummarizedValues(ISummaryFetchInfo info) {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.fetchSummarizedValues(info);
		}

		public int getFirstRecordNumberInRange(int range) {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getFirstRecordNumberInRange(range);
		}

		public int getGroupLevel() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getGroupLevel();
		}

		public int getLevelInHierarchy() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getLevelInHierarchy();
		}

		public int getNChildren() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getNChildren();
		}

		public int getNChildrenInHierarchy() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getNChildrenInHierarchy();
		}

		public int getNRecords() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getNRecords();
		}

		public int getNRecordsInRange(int range) {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getNRecordsInRange(range);
		}

		public int getNSortOrderRecordRanges() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getNSortOrderRecordRanges();
		}

		public ITotallerNodeProvider getNthChildNode(int index) {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getNthChildNode(index);
		}

		public int getPrintTimeRecordN() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getPrintTimeRecordN();
		}

		public int getSortOrderRecordN() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.getSortOrderRecordN();
		}

		public boolean isMergedGroup() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.isMergedGroup();
		}

		public boolean isOthersGroup() {
			if (totallerNodeProvider == null) {
				totallerNodeProvider = new TotallerNodeProvider(v12Totaller.nodeFor(GroupPath.ROOT_GROUP_PATH));
			}
			return totallerNodeProvider.isOthersGroup();
		}

		/**
		 * Acquired in the constructor and released only by dispose.
		 */
		final SharedObject<IRecordProvider> rp;
		private final SpilledTotaller v12Totaller;
		private final Map<IField, BaseFieldDef> newFieldToOldField;
		private final IFetchGroupName groupNameRetriever;
		private final TotallerInfo totallerInfo;
		private TotallerNodeProvider totallerNodeProvider = null;
		private String reportName = "Main";
		/**
		 * Holds one entry per group level for the path cache in fetchTotallerNode(GroupPath).
		 */
		private final ITotallerNode prevNode[];

		/**
		 * Builds newFieldToOldField by scanning every summary of every group level. Each summary
		 * with a new definition is registered under both the new FieldDefinition and its DPOM
		 * SummaryField, so lookups succeed with either object. Any exception during the scan is
		 * rethrown as UnsupportedOperationException. The shared record provider is acquired at the
		 * end.
		 */
		V12TotallerAdapter(Totaller v12Totaller, Map<BaseFieldDef, com.dranetor.reports.reportdefinition.FieldDefinition> oldFieldToNewField,
				IFetchGroupName groupNameRetriever, TotallerInfo totallerInfo, SharedObject<IRecordProvider> rp, String reportName,
				V12RecordProvider recordProvider) {
			this.v12Totaller = (SpilledTotaller) v12Totaller;
			this.reportName = reportName;
			newFieldToOldField = new HashMap<IField, BaseFieldDef>();
			try {
				for (int level = 0; level < v12Totaller.groups().getNLevels(); level++) {
					TotallerGroup totallerGroup = v12Totaller.groups().group(level);
					for (int field = 0; field < totallerGroup.getNFields(); field++) {
						SummaryKey old = totallerGroup.getSummary(field).getKey();
						com.dranetor.reports.reportdefinition.FieldDefinition newField = (com.dranetor.reports.reportdefinition.FieldDefinition) oldFieldToNewField
								.get(old);
						// Summaries without a new counterpart are left out, so looking them up
						// later yields null.
						if (newField != null) {
							SummaryField s13Field = ((SummaryFieldDefinition) newField).getDPOMObject();
							newFieldToOldField.put(newField, old);
							newFieldToOldField.put(s13Field, old);
						}
					}

				}

			} catch (Exception e) {
				throw new UnsupportedOperationException();
			}
			this.groupNameRetriever = groupNameRetriever;
			this.totallerInfo = totallerInfo;
			this.rp = rp;
			rp.acquire();
			prevNode = new ITotallerNode[v12Totaller.groups().getNLevels()];
		}
	}

	/**
	 * The two Object parameters are cast to IFetchGroupName and TotallerInfo, so other types fail
	 * with ClassCastException. Returns null when there are no records or no root node. The adapter
	 * is named "Main" for the main report and by the document's report name otherwise.
	 */
	public ITotaller getTotallerAdapter(Object groupNameTitleTextObject, Object totallerInfoObj, SharedObject<IRecordProvider> rp) {
		if (info.forceRegeneration)
			throw new IllegalStateException("Can't convert totaller if force regeneration"); //$NON-NLS-1$
		if (savedData.recordCount() == 0 || savedData.rootTotallerNode() == null)
			return null;
		else
			return new V12TotallerAdapter(savedData.spilledTotaller(), oldFieldToNewField, (IFetchGroupName) groupNameTitleTextObject, (TotallerInfo) totallerInfoObj,
					rp, (doc.isMainReport()) ? "Main" : doc.getReportName(), this);
	}

	public RecordProviderInfo getMetaInfo() {
		return info;
	}

	/**
	 * Each call creates a new provider that acquires the document, so each returned provider must
	 * be disposed.
	 */
	public ISortIndexProvider getSortIndexProvider() {
		if (info.forceRegeneration)
			throw new IllegalStateException("Can't convert sorting if force regeneration"); //$NON-NLS-1$
		else
			return new SortIndexProvider();
	}

	public ITotallerNodeProvider getTotallerNodeProvider() throws SaveLoadException {
		if (info.forceRegeneration)
			throw new IllegalStateException("Can't convert totaller if force regeneration"); //$NON-NLS-1$
		SpilledNode rootTotallerNode;
		// The assignment inside the condition runs only when there are records, so
		// rootTotallerNode is always set on the else branch.
		if (savedData.recordCount() == 0 || (rootTotallerNode = savedData.rootTotallerNode()) == null) {
			return null;
		} else {
			TotallerNodeProvider totallerNodeProvider = new TotallerNodeProvider(rootTotallerNode);
			if (!doc.isMainReport())
				totallerNodeProvider.reportName = doc.getReportName();
			return totallerNodeProvider;
		}
	}

	public IDataFilterProvider getDataFilterProvider() {
		if (info.forceRegeneration)
			throw new IllegalStateException("Can't convert filter if force regeneration"); //$NON-NLS-1$
		else
			return new DataFilterProvider();
	}

	/* (non-Javadoc)
	 * @see com.torvevia.reports.dpom.recordprovider.IRecordProvider#getFieldBurstingIndexProvider(com.torvevia.reports.datainterface.fields.IField)
	 */
	public IFieldBurstingIndexProvider getFieldBurstingIndexProvider(IField field) throws SaveLoadException {
		BurstingIndex oldIndex;

		// getFieldN throws for a field without an index. A null result means the saved data has no
		// bursting index for that field, and a BurstingIndexException is rethrown as
		// SaveLoadException.
		int fieldIndex = getFieldN(field);

		try {
			oldIndex = savedData.burstingIndex(fieldIndex);
		} catch (BurstingIndexException e) {
			throw new SaveLoadException("JRC00004862", null, ReportConverterResources.getFactory(), "cannotConvertBurstingIndex", e); //$NON-NLS-1$
		}

		if (oldIndex != null) {
			return new FieldBurstingIndexProvider(oldIndex);
		} else {
			return null;
		}
	}

	/**
	 * A two-level cursor: nextValue walks the distinct values, and nextBatchIndex walks the
	 * batches of the current value. The batch count and the current batch index are read lazily
	 * and cached until the cursor moves. Value getters require a valid value position, and batch
	 * getters also require a valid batch position; otherwise IllegalStateException is thrown.
	 */
	private class FieldBurstingIndexProvider implements IRecordProvider.IFieldBurstingIndexProvider {
		private int currentValueN = -1;
		private int currentBatchN = -1;
		//	use this to keep the number of batches
		private int currentNBatches = -1;
		//	keep the current batch index here
		private BurstingBatchIndex currentBatchIndex;

		/**
		 * Moving to another value clears the batch cursor and its cached data, so nextBatchIndex
		 * must be called before the batch getters. Past the last value it returns false and the
		 * position is left invalid.
		 */
		public boolean nextValue() {
			currentBatchN = -1;
			currentNBatches = -1;
			currentBatchIndex = null;
			currentValueN++;
			if (currentValueN >= getNValues())
				return false;
			else
				return true;
		}

		public CrystalValue getValue() {
			verifyCurrentValue();
			CrystalValue value;
			try {
				value = fieldBurstingIndex.valueAt(currentValueN);
			} catch (IOException e) {
				throw new FieldFetchException("JRC00004859", null, ReportConverterResources.getFactory(), "cannotConvertBurstingIndex", e); //$NON-NLS-1$
			}
			return value;
		}

		public int getNBatches() {
			verifyCurrentValue();
			// -1 marks that the count has not been read for the current value; IOException is
			// rethrown unchecked.
			if (currentNBatches == -1) {
				try {
					currentNBatches = fieldBurstingIndex.batchCount(currentValueN);
				} catch (IOException e) {
					throw new FieldFetchException("JRC00004860", null, ReportConverterResources.getFactory(), "cannotConvertBurstingIndex",
							e); //$NON-NLS-1$
				}
			}
			return currentNBatches;
		}

		/**
		 * Clears the cached count and batch index, so getNBatches reads the count again before
		 * deciding whether the new position is valid.
		 */
		public boolean nextBatchIndex() {
			currentNBatches = -1;
			currentBatchIndex = null;
			currentBatchN++;
			if (currentBatchN >= getNBatches())
				return false;
			else
				return true;
		}

		public int getBatchNumber() {
			getCurrentBatchIndex();
			return currentBatchIndex.batchNumber();
		}

		public boolean getIsSimpleRange() {
			getCurrentBatchIndex();
			return currentBatchIndex.isSimpleRange();
		}

		public int getSimpleRangeStart() {
			getCurrentBatchIndex();
			return currentBatchIndex.simpleRangeStart();
		}

		public int getSimpleRangeEnd() {
			getCurrentBatchIndex();
			return currentBatchIndex.simpleRangeEnd();
		}

		public byte[] getRangeVector() {
			getCurrentBatchIndex();
			return currentBatchIndex.rangeVector();
		}

		/**
		 * Validates both cursor levels, then loads the batch index only once per position.
		 */
		private void getCurrentBatchIndex() {
			verifyCurrentValue();
			if (currentBatchN < 0 || currentBatchN >= getNBatches())
				throw new IllegalStateException("The current batch index is invalid"); //$NON-NLS-1$

			if (currentBatchIndex == null) {
				try {
					currentBatchIndex = fieldBurstingIndex.batchIndex(currentValueN, currentBatchN);
				} catch (IOException e) {
					throw new FieldFetchException("JRC00004861", null, ReportConverterResources.getFactory(), "cannotConvertBurstingIndex",
							e); //$NON-NLS-1$
				}
			}
		}

		private void verifyCurrentValue() {
			if (currentValueN < 0 || currentValueN >= getNValues())
				throw new IllegalStateException("The current value is invalid."); //$NON-NLS-1$
		}

		private int getNValues() {
			// -1 marks the value count as not yet read; it is read once and kept for the
			// provider's lifetime.
			if (nValues == -1) {
				nValues = fieldBurstingIndex.valueCount();
			}
			return nValues;
		}

		public FieldBurstingIndexProvider(BurstingIndex fieldBurstingIndex) {
			nValues = -1;
			this.fieldBurstingIndex = fieldBurstingIndex;
		}

		private final BurstingIndex fieldBurstingIndex;
		private int nValues;

	}

	/* (non-Javadoc)
	 * @see com.torvevia.reports.dpom.recordprovider.IRecordProvider#grabBatchBuffer(int, boolean)
	 */
	public byte[] grabBatchBuffer(int nbatch, boolean bForceRead) {
		// Delegates directly to the saved data, passing the batch number and force-read flag
		// unchanged.
		return savedData.batchBuffer(nbatch, bForceRead);
	}

	/* (non-Javadoc)
	 * @see com.torvevia.reports.dpom.recordprovider.IRecordProvider#getReportStorage()
	 */
	public Object getReportStorage() {
		return doc.getStorage();
	}

	/**
	 * Walks records in stored order starting before the first. next keeps incrementing past the
	 * end but returns false from then on.
	 */
	private final class OriginalOrderGroupsViewProvider implements IRecordProvider.IOriginalOrderGroupsViewProvider {
		public boolean next() {
			curRecordN++;
			return curRecordN >= 0 && curRecordN < nRecordsInSavedData;
		}

		/**
		 * Reads the index of group groupN for the current record; a ValueFetchException is
		 * rethrown as FieldFetchException.
		 */
		public int getGroupIndex(int groupN) {
			try {
				return savedData.groupIndex(curRecordN, groupN);
			} catch (ValueFetchException e) {
				throw new FieldFetchException("JRC00005308", null, ReportConverterResources.getFactory(), "cannotFetchOriginalOrderGroupIndexes", e); //$NON-NLS-1$
			}
		}

		private int curRecordN;

		private OriginalOrderGroupsViewProvider() {
			curRecordN = -1;
		}

	}

	public IOriginalOrderGroupsViewProvider getOriginalOrderGroupsViewProvider() {
		if (info.forceRegeneration)
			throw new IllegalStateException("Can't convert original order grouping indexes if force regeneration"); //$NON-NLS-1$
		else
			return new OriginalOrderGroupsViewProvider();
	}

	/**
	 * Plain holder filled by V12TotallerNode.getHierarchyInfo. Its defaults (level -1, zero
	 * counts) match what a node outside any hierarchy reports.
	 */
	private static class V12HierarchyInfo implements IHierarchyInfo {

		public int getLevel() {
			return level;
		}

		public int getNChildren() {
			return nChildren;
		}

		public int getNDescendants() {
			return nDescendants;
		}

		public int getNRows() {
			return nRows;
		}

		int level;
		int nChildren;
		int nDescendants;

		V12HierarchyInfo() {
			level = -1;
			nChildren = 0;
			nDescendants = 0;
			nRows = 0;
		}

		int nRows;
	}

}
