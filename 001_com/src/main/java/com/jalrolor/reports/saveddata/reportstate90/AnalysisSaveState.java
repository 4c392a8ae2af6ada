/*
 * Snapshots an analysis object, such as a chart, so later edits to it can be detected and so the
 * snapshot can be archived. The snapshot holds the object's section area pair and level, its value
 * grid type, a copy of the chart highlighting items and a value grid save state. create captures a
 * live object through init, and readFrom rebuilds an instance by resolving archived indexes
 * against the report definition. isChanged compares layout, highlighting and the first group
 * field, and isGridChanged adds the grid state's full comparison. writeTo and readState must keep
 * the same order: header record 80, then the grid state's own records, then an empty record 81.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.ChartHighlightingItem;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartType;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridType;

import java.util.ArrayList;
import java.util.List;

class AnalysisSaveState {
	private AnalysisObject analysisObject = null;
	private AreaPair sectionAreaPair = null;
	private ValueGridSaveState gridState;
	private int areaPairSize = 0;
	private boolean hasSummaries = false;
	private ValueGridType gridType = ValueGridType.DETAIL;
	private boolean isStackedChart = false;
	/**
	 * Raw list of ChartHighlightingItem. init fills it with a shallow copy of the chart's list, so
	 * later additions to or removals from the chart's list can still be detected by
	 * highlightingEquals.
	 */
	ArrayList highlightingItems = new ArrayList();

	private AnalysisSaveState() {
	}

	static AnalysisSaveState create(AnalysisObject analysisObject) {
		AnalysisSaveState ss = new AnalysisSaveState();
		ss.init(analysisObject);
		return ss;
	}

	/**
	 * Compares the stored object's current state against the snapshot, and returns false when no
	 * object was captured. The section's area pair is compared by identity, so an equal but
	 * different AreaPair instance counts as a change. A changed level or grid type, a differing
	 * highlighting list on a chart, or a changed first group field reported by the grid state also
	 * count as changes.
	 */
	boolean isChanged(AnalysisObject analysisObject, List fieldsToHint) {
		if (this.analysisObject == null) {
			return false;
		}

		AreaPair currentAreaPair = this.analysisObject.getSection().getAreaPair();
		if ((sectionAreaPair != currentAreaPair)
				|| (areaPairSize != currentAreaPair.getLevel())
				|| (gridType != this.analysisObject.getValueGridType())) {
			return true;
		}

		if (((this.analysisObject instanceof ChartObject))
				&& (!highlightingEquals(((ChartObject) this.analysisObject)
						.getChartDefinition().getStyle().getHighlightingItems()))) {
			return true;
		}

		ValueGridDefinition grid = this.analysisObject.getValueGridDefinition();

		return gridState.isGroupFieldChanged(grid, fieldsToHint);
	}

	/**
	 * Calls isChanged first, so any layout, highlighting or first-group-field change already
	 * returns true. Otherwise it defers to the grid state's full per-group and per-summary
	 * comparison.
	 */
	boolean isGridChanged(AnalysisObject analysisObject, List fieldsToHint) {
		if (this.analysisObject == null) {
			return false;
		}

		if (isChanged(analysisObject, fieldsToHint)) {
			return true;
		}

		ValueGridDefinition grid = this.analysisObject.getValueGridDefinition();

		if (gridState.isGridChanged(grid, fieldsToHint)) {
			return true;
		}

		return false;
	}

	boolean hasSummaries() {
		return hasSummaries;
	}

	AnalysisObject getAnalysisObject() {
		return analysisObject;
	}

	ValueGridSaveState getValueGridState() {
		return gridState;
	}

	/**
	 * Compares item by item with equals, in order. Lists holding the same items in a different
	 * order differ: for example, [A, B] against [B, A] fails at index 0.
	 */
	private boolean highlightingEquals(ArrayList rhsList) {
		if (highlightingItems.size() != rhsList.size()) {
			return false;
		}
		int len = highlightingItems.size();
		for (int i = 0; i < len; i++) {
			ChartHighlightingItem mine = (ChartHighlightingItem) highlightingItems
					.get(i);
			ChartHighlightingItem rhs = (ChartHighlightingItem) rhsList.get(i);
			if (!mine.equals(rhs)) {
				return false;
			}
		}

		return true;
	}

	private void setHighlightingItems(ArrayList otherHighlightingItems) {
		highlightingItems = ((ArrayList) otherHighlightingItems.clone());
	}

	/**
	 * The grid state must be created before hasSummaries is derived from it, because that flag
	 * comes from the grid state's hasDateGroup.
	 */
	private void init(AnalysisObject ao) {
		analysisObject = ao;
		sectionAreaPair = analysisObject.getSection().getAreaPair();
		areaPairSize = sectionAreaPair.getLevel();
		gridType = analysisObject.getValueGridType();
		ValueGridDefinition vgd = analysisObject.getValueGridDefinition();
		ChartObject cobj;
		if ((analysisObject instanceof ChartObject)) {
			cobj = (ChartObject) analysisObject;
			setHighlightingItems(cobj.getChartDefinition().getStyle().getHighlightingItems());
			isStackedChart = isStackedChart(cobj);
		}
		gridState = ValueGridSaveState.create(vgd);
		hasSummaries = gridState.hasDateGroup();
	}

	/**
	 * True for minor types 0 and 2 unless the subtype code is 14. For example, minor type 2 with
	 * subtype 3 gives true, and minor type 0 with subtype 14 gives false.
	 */
	private boolean isStackedChart(ChartObject chartObject) {
		ChartType type = chartObject.getChartStyle().getChartType();
		return ((type.minorType == 0) || (type.minorType == 2)) && (type.subtypeCode != 14);
	}

	protected void writeTo(ITslvOutputRecordArchive writer,
			IReportDefinition definition) throws SaveLoadException {
		// The field order here must match readState: level, summaries flag, grid type, section
		// index, the object's position within its section, area index, archived grid type code,
		// then the highlighting items.
		writer.startRecord(80, 1793, 4);

		writer.storeInt32(areaPairSize);

		writer.storeBoolean(hasSummaries);

		writer.storeInt16(gridType.getValue());

		int sectionIndex = definition.getSectionIndex(analysisObject.getSection());

		writer.storeInt32(sectionIndex);

		int analysisObjectIndex = analysisObject.getSection().indexOfObject(
				analysisObject);

		writer.storeInt32(analysisObjectIndex);

		int serverIndex = definition.getAreaIndex(sectionAreaPair);

		writer.storeInt32(serverIndex);

		// archived code of the grid state's type
		int type = 0;
		// Maps grid type values 1, 0, 2 and 3 to codes 3, 4, 5 and 6, and any other value stores
		// 0. For example, a value of 2 is stored as 5. readState reads this code and discards it.
		switch (gridState.getGridType().getValue()) {
		case 1:
			type = 3;
			break;
		case 0:
			type = 4;
			break;

		case 2:
			type = 5;
			break;
		case 3:
			type = 6;
		}

		writer.storeInt16(type);

		// The items sit inside record 80 as a 16-bit count followed by each item's own record.
		// readState detects them by checking the remaining record length.
		int numItems = highlightingItems.size();
		writer.storeInt16(numItems);
		for (int i = 0; i < numItems; i++) {
			((ChartHighlightingItem) highlightingItems.get(i))
					.writeRecord(writer, definition);
		}

		writer.endRecord();

		// The grid state's records go between the close of record 80 and the empty marker record
		// 81, and readState expects them there.
		gridState.writeTo(writer, definition);

		writer.startRecord(81, 1793, 0);

		writer.endRecord();
	}

	protected static AnalysisSaveState readFrom(ITslvInputRecordArchive reader,
			IReportDefinition definition) throws SaveLoadException {
		AnalysisSaveState saveState = new AnalysisSaveState();

		saveState.readState(reader, definition);

		return saveState;
	}

	/**
	 * Indexes are resolved against the given definition, so it must already contain the sections,
	 * objects and area pairs that existed when the state was written.
	 */
	private void readState(ITslvInputRecordArchive reader,
			IReportDefinition definition) throws SaveLoadException {
		reader.startRecord(80, 1793, 2);

		areaPairSize = reader.loadInt32();

		hasSummaries = reader.loadBoolean();

		gridType = ValueGridType.fromValue(reader.loadInt16());

		int sectionIndex = reader.loadInt32();

		int areaIndex = reader.loadInt32();
		// The second stored index is the object's position within its section, written by writeTo
		// as analysisObjectIndex. The assert checks that this position resolves to an analysis
		// object.
		ReportObject ro = definition.getSection(sectionIndex).getObject(areaIndex);
		CrystalAssert
				.ASSERT((ro instanceof AnalysisObject),
						"The report object is not an instance of an AnalysisObject.");
		analysisObject = ((AnalysisObject) ro);
		if ((analysisObject instanceof ChartObject)) {
			isStackedChart = isStackedChart((ChartObject) analysisObject);
		}

		int serverIndex = reader.loadInt32();
		sectionAreaPair = definition.getAreaPair(serverIndex);

		// Skips the archived grid type code. The gridType loaded earlier is what selects how the
		// grid state is loaded.
		reader.loadInt16();

		// highlighting items are only present while the record has data left
		if (reader.getRemainingRecordLength() > 0) {
			int numItems = reader.loadInt16();
			highlightingItems.clear();
			for (int i = 0; i < numItems; i++) {
				ChartHighlightingItem item = ChartHighlightingItem
						.fromArchive(reader, definition);
				// An archived item with no field receives the grid's first summary field. The cast
				// requires a DetailValueGridDefinition; any other grid type throws a
				// ClassCastException.
				if (item.getField() == null) {
					DetailValueGridDefinition dvgd = (DetailValueGridDefinition) analysisObject
							.getValueGridDefinition();
					item.setField(dvgd.getSummaryField(0));
				}
				highlightingItems.add(item);
			}

		}

		reader.endRecord();

		ValueGridDefinition vgd = analysisObject.getValueGridDefinition();
		// The grid state is read only after record 80 is closed, with gridType choosing its
		// concrete form.
		gridState = ValueGridSaveState.loadFrom(reader, definition, gridType, vgd);

		reader.startRecord(81, 1793, 2);

		reader.endRecord();
	}
}
