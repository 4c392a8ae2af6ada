/*
 * Grid processor fed by lists of fields. The constructor hands the lists to initFields after the
 * superclass constructor has run. Both startGrid and restoreParentPosition call refreshAfterMove
 * after the inherited behaviour, so a subclass updates its field state each time the grid starts
 * or the parent position is restored. flattenFieldLists gives subclasses one list of fields with
 * duplicates removed.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class FieldListGridDataProcessor extends GridDataProcessor {
	FieldListGridDataProcessor(DataEngineContext session, GlobalFormulaState.Snapshot stateManager,
			boolean isSubreportPrimary, IGridDataProcessorKey key,
			List fieldLists, DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo,
			DataProcessor2.DataProcessorInitialInfo processorInfo,
			DataProcessor2 parentProcessor) throws DataEngineException {
		super(session, stateManager, isSubreportPrimary, key, totalPageCountCacheInfo,
				processorInfo, parentProcessor);
		this.initFields(fieldLists);
	}

	protected abstract void initFields(List fieldLists) throws DataEngineException;

	@Override
	void startGrid(SummaryState gridSummaryState,
			DataPosition gridStartPosition, int initialDataContextPositionIndex,
			int maxIndex) throws DataEngineException {
		super.startGrid(gridSummaryState, gridStartPosition,
				initialDataContextPositionIndex, maxIndex);
		this.refreshAfterMove();
	}

	@Override
	protected void restoreParentPosition() throws DataEngineException {
		super.restoreParentPosition();
		this.refreshAfterMove();
	}

	protected abstract void refreshAfterMove();

	/**
	 * Each element of innerFieldLists must be a List of FieldDefinition. The first occurrence of
	 * each field is kept, in order, with duplicates found by equals; for example, [[A, B], [B, C]]
	 * gives [A, B, C].
	 */
	protected List flattenFieldLists(List innerFieldLists) {
		List fields = new ArrayList();

		Iterator listIterator = innerFieldLists.iterator();
		while (listIterator.hasNext()) {
			for (FieldDefinition field : (List<FieldDefinition>) listIterator.next()) {
				if (!fields.contains(field)) {
					fields.add(field);
				}
			}
		}

		return fields;
	}
}
