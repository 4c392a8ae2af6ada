/*
 * Base for commands that change a grid's properties, with undo done by restoring a full snapshot
 * of the grid. The constructor rejects a null grid. setup validates, records the grid's state
 * flag, and writes the grid to a stream along with its position. execute runs the subclass's
 * applyGridChange, then refreshes the definition and marks the document modified. undo reloads the
 * stream into the same grid object. It keeps the grid's current locked state and reapplies the
 * saved position, so setup must run before undo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

import java.io.InputStream;

/**
 * Abstract base class of Grid properties change commands. Subclassed to
 * actually modify grid properties.
 * 
 */
public abstract class ChangeGridObjectCommand extends AggregatableChangeObjectCommand {
	/**
	 * Snapshot written in setup and read back by undo; it stays null until setup has run.
	 */
	InputStream savedArchive;

	/**
	 * Set while the archive is written and reapplied to the grid during undo.
	 */
	TwipPoint savedPoint;

	/**
	 * State flag recorded from the grid in setup.
	 */
	boolean previousFlag;

	ChangeGridObjectCommand(ReportDocument reportDoc, String commandName, CrossTabObject grid, boolean isTransactional) {
		super(reportDoc, commandName, grid, isTransactional);
		validateGridObject(grid);
	}

	protected abstract void applyGridChange();

	/**
	 * A grid change needs a grid to change: a missing grid is rejected.
	 */
	private static void validateGridObject(CrossTabObject grid) {
		if (grid == null) {
			throw new IllegalArgumentException();
		}
	}

	protected static class Validator {
		public static void validateGroupIndex(CrossTabObject o, int groupIndex, boolean isRowGroup) {
			// The range check is delegated to the grid's isValidIndex; a failing index is passed
			// into the error's message arguments.
			if (!(o.isValidIndex(groupIndex, isRowGroup))) {
				Object[] args0 = { new Integer(groupIndex) };
				throw new GeneralException("JRC00000948", "", ReportDefinitionResources.getFactory(), "InvalidGridGroupIndex",
						args0);
			}
		}

		public static void validateSummaryIndex(CrossTabObject o, int columnIndex) {
			// Accepts 0 through getSummaryCount()-1. For example, with 3 summaries, 2 passes while
			// 3 and -1 throw.
			if (!(o.getSummaryCount() > columnIndex && columnIndex >= 0)) {
				Object[] args0 = { new Integer(columnIndex) };
				throw new GeneralException("JRC00000949", "", ReportDefinitionResources.getFactory(), "InvalidGridSummaryIndex",
						args0);
			}
		}
	}

	/** Nothing to prepare */
	@Override
	protected void prepare() {
	}

	@Override
	protected final void setup() {
		// Validation runs before anything is captured, so an invalid command leaves no snapshot
		// behind.
		validate();
		final GridObject grid = (GridObject) getTargetObject();
		previousFlag = grid.getStateFlag();

		this.savedArchive = StoreHelper.toStream(new StoreHelper.StoreDelegate() {
			@Override
            public void writeTo(IOutputArchive archive) throws SaveLoadException {
				grid.saveToArchive(archive);
				// The position is taken inside writeTo, so it is recorded during the same pass
				// that saves the grid.
				savedPoint = grid.getPosition();
			}

			@Override
            public CrystalRuntimeException createError() {
				String[] args = { getDescription() };
				return new CrystalRuntimeException("JRC00000943", "", ReportDefinitionResources.getFactory(), "ReportModificationError3",
						args);
			}
		});
	}

	@Override
	protected final void execute() {
		// The subclass change runs first; the refresh and the modified flag then reflect it.
		applyGridChange();
		// Grid's properties may have changed
		getReportDefinition().refresh();
		getReportDefinition().getReportDocument().setModified(true);
	}

	@Override
	public final void undo() {
		RestoreHelper.RestoreDelegate<CrossTabObject> delegate = new RestoreHelper.RestoreDelegate<CrossTabObject>() {
			@Override
            public CrossTabObject readFrom(IInputArchive archive) throws SaveLoadException {
				// The stored short is read and ignored; the locked state of the current grid is kept
				archive.loadInt16u();
				
				// The archive is loaded into the existing target object, not into a new grid, so
				// existing references to it still see the restored state.
				CrossTabObject grid = (CrossTabObject) getTargetObject();
				
				//save, then restore the locked state of the grid
				short previousLockedState = grid.getLockedState();				
				grid.loadFrom(archive, (IReportObjectContainer) getTargetObject().getSection());
				// Writing the field directly after loadFrom puts back the locked state the grid
				// had before the load.
				grid.lockedState = previousLockedState;
				
				grid.setPosition(savedPoint);
				getReportDefinition().refresh();
                getReportDefinition().getReportDocument().setModified(true);
				return grid;
			}

			@Override
            public CrystalRuntimeException createRestoreError()

			{
				String[] args = { getDescription() };
				return new CrystalRuntimeException("JRC00000946", "", ReportDefinitionResources.getFactory(), "ReportModificationError3",
						args);
			}
		};
		// restoreFromStream drives the delegate above and uses savedArchive as its input.
		RestoreHelper.restoreFromStream(savedArchive, delegate);		
	}
}
