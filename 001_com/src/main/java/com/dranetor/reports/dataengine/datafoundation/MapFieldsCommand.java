/*
 * Applies a FieldMapping to the report's data foundation and then discards the main document's
 * saved data. Under the definition's lock, execute applies the mapping, saves changes, then
 * registers and runs a DiscardSavedDataCommand, and it unlocks in a finally block. getMappedFields
 * returns the list that applyFieldMapping produced.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DiscardSavedDataCommand;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMapping;

import java.util.List;

public class MapFieldsCommand extends ReportCommand
{

	
	private FieldMapping mapping;

	
	private List<String> mappedFields;

	
	/**
	 * Set only after applyFieldMapping returns, so a failed mapping leaves getMappedFields
	 * throwing IllegalStateException.
	 */
	private boolean mapped;

	
	private static final String COMMAND_NAME = "MapFieldsCommand";

	
	public static Command create(ReportDocument reportdocument, FieldMapping fieldmapping)
	{
		return new MapFieldsCommand(reportdocument, fieldmapping);
	}

	
	private MapFieldsCommand(ReportDocument reportdocument, FieldMapping fieldmapping)
	{
		super(reportdocument, "MapFieldsCommand");
		mappedFields = null;
		mapped = false;
		mapping = fieldmapping;
	}

	
	@Override
	protected void execute()
	{
		IReportDefinition ireportdefinition = getReportDefinition();
		ireportdefinition.lock();
		try
		{
		IReportDataFoundation ireportdatafoundation = ireportdefinition.getDataFoundation();
		try
		{
			mappedFields = ireportdatafoundation.applyFieldMapping(mapping);
			mapped = true;
		}
		catch(CrystalException exception)
		{
			// Rewrapped as JRC99999999. The finally still unlocks, and neither saveChanges nor the
			// discard runs.
			throw new GeneralException("JRC99999999", "", exception);
		}
		ireportdefinition.saveChanges();
		// Saved data no longer matches the remapped fields, so discard it
		ReportDocument reportdocument = getReportDocument().getMainDocument();
		DiscardSavedDataCommand discardsaveddatacommand = (DiscardSavedDataCommand)DiscardSavedDataCommand.create(reportdocument, true);
		// Registered on the main document, not on this command's own document, before being
		// executed directly here.
		reportdocument.addCommand(discardsaveddatacommand);
		discardsaveddatacommand.execute();
		}
		finally
		{
			ireportdefinition.unlock();
		}
	}

	
	public List<String> getMappedFields()
	{
		if(!mapped)
			throw new IllegalStateException();
		else
			return mappedFields;
	}

}
