package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ThumbnailCallback;
import com.dranetor.reports.reportdefinition.ReportDocument;

/**
 * Discard saved data. This command is not undoable.
 * 
 */
public class DiscardSavedDataCommand extends DataEngineCommand {

	/**
	 * Passed to resetState. The constructor always overwrites this default.
	 */
	private boolean discardSaved = true;
	
	/**
	 * Constructor.
	 * 
	 * @param doc
	 *            The report definition
	 */
	public DiscardSavedDataCommand(ReportDocument doc, boolean discardSaved) {
		super(doc, "DiscardSavedDataCommand");
		this.discardSaved = discardSaved;
	}

	/**
	 * Discard saved report data and notify listeners through a report property.
	 */
	@Override
	public void execute() throws ReportCommandException {

		final ReportDocument reportDef = this.reportDefinition;
		// Retrieve the data source manager for this report
		final DataSourceManager dataMgr = (DataSourceManager) reportDef
				.getDataStorage();
		// Data sources are reset before the saved state is reset.
		dataMgr.resetDataSources(true);
		dataMgr.resetState(discardSaved);
		// Discard the thumbnail as it reflected the discarded data.
		ThumbnailCallback thCallback = reportDef.getThumbnailCallback(); 
		if (thCallback != null) thCallback.setThumbnail(null);
		// Set last, so listeners are notified only after both resets and the thumbnail clear.
		this.reportDefinition.setProperty(ObjectKey.SAVED_DATA_DISCARDED,
				new ReportDefinitionHolder(this.reportDefinition));
	}
	/**
	 * Overriding because undo is not supported
	 */
	@Override
	public boolean isUndoable() {
		return false;
	}

}
