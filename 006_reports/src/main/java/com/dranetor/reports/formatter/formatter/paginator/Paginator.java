/*
 * Holds a report definition together with a data mode, a formatter context and a format context.
 * The constructor substitutes a default for each of the last three when given null. Callers look
 * up or build grid totallers through the formatter context and read the report's group path from
 * the data mode. A null report definition is rejected with NullPointerException before any field
 * except finished is assigned.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.DataBoundFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatterContext;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.totaller.Totaller;

import org.apache.log4j.Logger;

public class Paginator {
	protected final static Logger log;
	
	protected final IReportDefinition reportDefinition;
	protected DataMode dataSource;
	protected FormatterContext formatter;
	protected final FormatContext formatterFactory;
	protected boolean finished;
	
	protected Paginator(IReportDefinition reportDefinition, DataMode dataSourceMode,
			FormatterContext formatterContext, FormatContext formatContext)
				throws FormatException {
		this.finished = false;
		if (reportDefinition == null) {
			throw new NullPointerException();
		}
		this.reportDefinition = reportDefinition;
		// A null mode falls back to DataMode.DEFAULT, so the constructor leaves dataSource
		// non-null for getReportContext.
		dataSource = (dataSourceMode == null)
		? DataMode.DEFAULT
		: dataSourceMode;
		formatter = (formatterContext == null)
		? DataBoundFormatter.create(reportDefinition, dataSourceMode)
		: formatterContext;
		formatterFactory =(formatContext == null)
		? new ReportFormatter(reportDefinition)
		: formatContext;
	}
	
	public Totaller findGrid(GroupPath griDefinitionId) throws DataEngineException
	{
		// Both grid methods report a null formatter as a DataEngineException keyed
		// UnexpectedFormattingError rather than a NullPointerException.
		if (formatter == null)
		{
			throw new DataEngineException (FormatterResources.getFactory(), "UnexpectedFormattingError");
		}
		return formatter.findGrid (griDefinitionId);	
	}

	public Totaller buildGrid(int pageNumber, int gridNumber, int gridDimension) throws DataEngineException {
		if (formatter == null) {
			throw new DataEngineException (FormatterResources.getFactory(), "UnexpectedFormattingError");
		}
		return formatter.buildGrid(pageNumber, gridNumber, gridDimension);
	}

	public com.dranetor.reports.common.GroupPath getReportContext() {
		return dataSource.getValue();
	}
	
	static {
		// The shared logger is created once, when the class is loaded, under the package name.
		log = Logger.getLogger("com.dranetor.reports.formatter.formatter.paginator");
	}
}
