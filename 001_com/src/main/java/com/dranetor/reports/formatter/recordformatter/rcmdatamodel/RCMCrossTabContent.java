/*
 * Adapts a formatted cross-tab to the repeating grid model. The constructor takes the container's
 * only child as the cross-tab, builds its grid definition and records a label span from the first
 * cell's child count. The cross-tab's arrangement decides which direction repeats: columns for
 * horizontal, rows for vertical. The repeating direction advances by the label span and the other
 * by one. buildLabelMap places the cross-tab labels on top of the base map and pushes clashing
 * labels along the repeat direction.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridGroup;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectLabel;
import com.dranetor.reports.recordcontentmodel.IRCMGridObjectDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldGrid;

/**
 * Grid content of a cross-tab object.
 */
class RCMCrossTabContent extends RepeatingState {

	private FormattedCrossTabObject crossTabObject;

	private RCMCrossTabObjectDefinition gridDefinition;

	private int labelSpan;

	RCMCrossTabContent(RCMObjectContext context, FormattedGridObjectContainer object) {
		super(context, object);
		// The cast below takes child 0 as the whole cross-tab, so the container must hold exactly
		// one child.
		assert object.getChildCount() == 1;
		this.crossTabObject = (FormattedCrossTabObject)object.getChild(0);
		gridDefinition = new RCMCrossTabObjectDefinition(getCrossTabObject());
		if (this.crossTabObject.getCellCount() > 0) {
			// Example: if the first cell has 3 children, labelSpan is 3 and the repeating
			// direction steps by 3. With no cells the span is 0.
			this.labelSpan = this.crossTabObject.getCell(0).getChildCount();
		}
		else {
			this.labelSpan = 0;
		}
	}

	@Override
	FormattedGridObject getGridObject() {
		return this.crossTabObject;
	}

	@Override
	int getColumnStep() {
		// Only a horizontal arrangement uses the label span for columns; in every other case
		// columns advance by one.
		if (isColumnRepeating()) {
			return labelSpan;
		}
		return 1;
	}

	@Override
	int getRowStep() {
		if (isRowRepeating()) {
			return labelSpan;
		}
		return 1;
	}

	CrossTabObject getCrossTabObject() {
		return (CrossTabObject)getGridObject().getReportObject();
	}

	@Override
	boolean isColumnRepeating() {
		final FieldGrid.FieldGridArrangementType arrangement = getCrossTabObject().getArrangement();
		return FieldGrid.FieldGridArrangementType.HORIZONTAL == arrangement;
	}

	@Override
	boolean isRowRepeating() {
		final FieldGrid.FieldGridArrangementType arrangement = getCrossTabObject().getArrangement();
		return FieldGrid.FieldGridArrangementType.VERTICAL == arrangement;
	}

	/**
	 * Places each label in the map; where a cell is already taken, the labels are ordered by position
	 * and the later one moves on in the repeat direction.
	 */
	@Override
	void buildLabelMap() {
		super.buildLabelMap();
		int count = this.crossTabObject.getLabelCount();
		for (int i = 0; i < count; i++) {
			FormattedGridObjectLabel label = this.crossTabObject.getLabel(i);
			// As in the map built above, a label without content takes no cell.
			if (null == label.getObject()) {
				continue;
			}
			int r = toRowIndex(label.getStartX());
			int c = toColumnIndex(label.getStartY());
			// Example with repeating columns: a label at x=200 meets an existing label at x=100,
			// keeps its place in the queue and moves to c+1. A label at x=50 would take the cell
			// instead, and the displaced label would carry on to c+1. The loop stops at an empty
			// cell or when it finds the label itself.
			while (null != findLabel(r, c)) {
				FormattedGridObjectLabel existing = findLabel(r, c);
				// The map built above already holds the label in its cell.
				if (existing == label) {
					break;
				}
				// && binds tighter than ||, so each position test applies only under its own
				// arrangement.
				if (isColumnRepeating() && label.getPosition().x < existing.getPosition().x || isRowRepeating() && label.getPosition().y < existing.getPosition().y) {
					putLabel(r, c, label);
					label = existing;
				}
				if (isColumnRepeating()) {
					c++;
				}
				else {
					r++;
				}
			}
			putLabel(r, c, label);
		}
	}

	@Override
	FormattedGridGroup getRowGroup(int i) {
		return this.crossTabObject.getRow(i);
	}

	@Override
	FormattedGridGroup getColumnGroup(int i) {
		return this.crossTabObject.getColumn(i);
	}

	@Override
	public IRCMGridObjectDefinition getGridObjectDefinition() {
		return this.gridDefinition;
	}
}
