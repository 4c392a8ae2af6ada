package com.dranetor.reports.valuegrid;

import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.VisualizationDefinition;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Visualization ValueGridStore that persists highlighting items of a
 * VisualizationDefinition in a ValueGrid.
 * Highlighting items are stored as the integer indexes into the list of highlighting items
 * of the visualization definition; -1 is written for an unknown item.
 */
public class VisualizationValueGridStore extends ValueGridStore {
	List<ChartHighlightingItem> highlightingItems;
	/**
	 * Maps each item to its position in highlightingItems. That position is what gets stored.
	 */
	Map<ChartHighlightingItem,Integer> itemIndices = new HashMap<ChartHighlightingItem,Integer>();

	/**
	 * Creates a VisualizationValueGridStore as a ValueGridStore for a specific
	 * VisualizationDefinition.
	 * @param vizDef visualization definition for which this valuegrid store if used.
	 */
	public VisualizationValueGridStore(VisualizationDefinition vizDef) {
		highlightingItems = vizDef.getHighlightingItems();
		int i = 0;
		for (ChartHighlightingItem hi : highlightingItems) {
			// Keys use the item's equals and hashCode. If two items are equal, the later position
			// is kept.
			itemIndices.put(hi, i++);
		}
	}

	@Override
	protected Object readCellAttribute(DataRandomAccessStorage raf) throws IOException {
		return readHighlightingItem(raf);
	}

	@Override
	protected Object readAxisAttribute(DataRandomAccessStorage raf, int attributeIndex, boolean isRow) throws IOException {
		return readHighlightingItem(raf);
	}

	private Object readHighlightingItem(DataRandomAccessStorage raf) throws IOException {
		int hiIndex = raf.readInt();
		// Any index outside the list, including the -1 written for unknown items, loads as
		// SpecialCrystalValue.NULL when assertions are off.
		if (hiIndex >= 0 && hiIndex < highlightingItems.size()) {
			return highlightingItems.get(hiIndex);
		} else {
			assert(false);
			return SpecialCrystalValue.NULL;
		}
	}

	@Override
	protected void writeCellAttribute(DataRandomAccessStorage raf, Object o) throws IOException {
		writeHighlightingItem(raf, o);
	}

	@Override
	protected void writeAxisAttribute(DataRandomAccessStorage raf, Object o, int attributeIndex, boolean isRow)	throws IOException {
		writeHighlightingItem(raf, o);
	}

	private void writeHighlightingItem(DataRandomAccessStorage raf, Object o) throws IOException {
		if (o instanceof ChartHighlightingItem) {
			Integer index = itemIndices.get(o);
			if (index != null) {
				raf.writeInt(index);
				return;
			}
		}
		// Reached for non-items and for items not in the definition's list. Writing -1 keeps the
		// stream aligned.
		assert(false);
		raf.writeInt(-1);
	}
}
