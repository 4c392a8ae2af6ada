/*
 * Formats report objects against one record cursor and exposes that cursor's state to the
 * formatters it creates. formatObjectWith dispatches on the object's runtime type to a section,
 * subreport, graph, cross-tab or plain-object formatter. Subreports and alternate processing modes
 * get new instances that wrap cursors derived from this one. Most queries delegate to the cursor
 * and turn a DataEngineException into a logged FormatterException.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.LookupTable;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataEngineContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataProcessor;
import com.dranetor.reports.dataengine.PageBreak;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.dataengine.RecordCursor2;
import com.dranetor.reports.dataengine.RowSource;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldFormat;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.ValueAccessor;
import com.dranetor.reports.totaller.CellFormat;

public class ReportObjectFormatter extends ValueAccessor implements FormatContext
{
	final protected RecordCursor2 dataProcessor;
	final protected ReportDefinition reportPart;
	/**
	 * Stays EMPTY when the constructor receives a null mode.
	 */
	protected DataEngineContext processingMode = DataEngineContext.EMPTY;

	public static FormatContext create(ReportDefinition rp, DataEngineContext mode) throws FormatterException
	{
		// Passing a null cursor makes the constructor create a new data processor.
		return new ReportObjectFormatter(rp, mode, null);
	}

	protected ReportObjectFormatter(ReportDefinition rp, DataEngineContext mode, RecordCursor2 rs)
		throws FormatterException
	{
		if (rp == null) { throw new IllegalArgumentException(); }

		this.reportPart = rp;
		// A null mode leaves processingMode at EMPTY, but the original, possibly null, mode is
		// still passed to DataProcessor.create.
		if (mode != null)
		{
			this.processingMode = mode;
		}

		try
		{
			// An existing cursor is reused as given; otherwise a new processor is created for this
			// definition.
			this.dataProcessor =
				rs != null ? rs : DataProcessor.create(mode, rp, true, true);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public BorderedObject formatWithOptions(SectionSettings options, FormatState3 state) throws FormatterException
	{
		// The cursor itself is passed as the FieldKey group path.
		return formatWithData(dataProcessor, options, state);
	}

	/**
	 * Formats whatever section the cursor currently sits on, using a factory chosen for that
	 * section.
	 */
	private BorderedObject formatWithData(FieldKey groupPath, SectionSettings options, FormatState3 state)
		throws FormatterException
	{
		ObjectSource section;
		try
		{
			section = getDataSection();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}

		SectionFormatterFactory factory = SectionFormatterFactory.create(section, this, groupPath, options);
		return (BorderedObject) factory.format(state);
	}

	// Formats an object within the context of this section and groupPath
	public FormatNode formatObject(Object obj, SectionSettings options, FormatState3 state) throws FormatterException
	{
		if (dataProcessor == null) { throw new FormatterException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }

		// Uses this instance's own cursor as the group path.
		return formatObjectWith(obj, dataProcessor, options, state);
	}

	public FormatNode formatObjectWith(Object obj, FieldKey groupPath, SectionSettings options, FormatState3 state)
		throws FormatterException
	{
		// Branch order matters: the graph and cross-tab checks come before the general
		// ReportObject2 branch, because both are cast to ReportObject2 and would otherwise be
		// formatted as plain objects.
		if (obj == null || obj instanceof ObjectSource)
		{
			// A null object or any ObjectSource formats the current data section, and the object
			// itself is not used.
			return formatWithData(groupPath, options, state);
		}
		else if (obj instanceof SubreportObject && !((SubreportObject) obj).isNestedObject())
		{
			SubreportObject subreport = (SubreportObject) obj;
			ReportDocument rp = subreport.getReportDefinition();

			RecordCursor2 nestedCursor;
			try
			{
				// The nested cursor is opened with an empty context and shared records allowed.
				nestedCursor = this.dataProcessor.openSubReport(subreport, DataEngineContext.EMPTY, true);
			}
			catch (DataEngineException e)
			{
				ExceptionLogger.logError(e);
				throw new FormatterException(e);
			}
			if (nestedCursor == null)
			{
				// Without a cursor the subreport produces no output.
				return null;
			}

			boolean isSuppressBlank = nestedCursor.isReadOnly();
			SubreportProperties sp = subreport.getSubreportFormat();

			// When the nested cursor reports isReadOnly and the subreport's format asks to
			// suppress if blank, the subreport produces nothing.
			if (isSuppressBlank && sp.isSuppressIfBlank()) { return null; }

			ReportObjectFormatter nestedFormatter = null;
			if (nestedCursor != null)
			{
				nestedFormatter =
					new ReportObjectFormatter(rp, DataEngineContext.EMPTY, nestedCursor);
			}

			// The nested formatter drives the subreport's own records, while groupPath and this
			// cursor's data area place it within the parent.
			SubreportFormatter formatter =
				SubreportFormatter.create(groupPath, nestedFormatter, options, subreport, getDataArea());
			return formatter.format(state);
		}
		else if (obj instanceof GraphObject)
		{
			ReportObject2 object2 = (ReportObject2) obj;
			FieldFormat format = null;
			FieldDefinition data = null;
			try
			{
				// Both the field format and the graph's field definition come from this cursor
				// before the adornment formatter is built.
				format = dataProcessor.getFieldFormat(object2);
				data = dataProcessor.getFieldDefinition((GraphObject) object2);
			}
			catch(DataEngineException dee)
			{
				ExceptionLogger.logError(dee);
				throw new FormatterException(dee);
			}
			ObjectAdornmentFormatter formatter =
				new ObjectAdornmentFormatter(object2, groupPath, getDataArea(), options, format, data);
			return formatter.format(state);
		}
		else if (obj instanceof CrossTabObject)
		{
			ReportObject2 object2 = (ReportObject2) obj;
			FieldFormat format = null;
			try
			{
				format = dataProcessor.getFieldFormat(object2);
			}
			catch (DataEngineException dee)
			{
				ExceptionLogger.logError(dee);
				throw new FormatterException(dee);
			}
			// Unlike the graph and plain-object branches, the grid is also handed this instance.
			GridContainer2 grid =
				new GridContainer2(
					(CrossTabObject) object2,
					groupPath,
					getDataArea(),
					options,
					this,
					format);
			return grid.format(state);
		}
		else if (obj instanceof ReportObject2)
		{
			ReportObject2 object2 = (ReportObject2) obj;

			FormatNode child = null;

			SectionObjectFormatter formatter =
				new SectionObjectFormatter(object2, groupPath, getDataArea(), options);

			child = formatter.format(state);
			return child;
		}
		else if (obj instanceof String)
		{
			String label = (String) obj;
			// A string is treated as a link label, and an unknown label is an error. The found
			// object is formatted again through formatObject, which uses this instance's cursor
			// rather than the groupPath given here.
			Object o = ((LookupTable) reportPart.getLinks()).lookup(label);
			if (o == null) { throw new FormatterException(FormatterResources.getFactory(),
				"ObjectTypeNotSupported"); }
			return formatObject(o, options, state);
		}

		// Any type not matched above is rejected.
		throw new FormatterException(FormatterResources.getFactory(), "ObjectTypeNotSupported");
	}

	public boolean hasMoreRecords() throws FormatterException
	{
		if (dataProcessor == null) { throw new FormatterException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		try
		{
			// More records remain while the cursor is open.
			return dataProcessor.isOpen();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public boolean isDataEnd() throws FormatterException
	{
		if (dataProcessor == null) { throw new FormatterException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		try
		{
			return dataProcessor.isClosed();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public PageKey getDataArea()
	{
		if (dataProcessor == null)
		{
			CrystalAssert.assertTrue(false, "dataProcessor == null");
			// With no cursor the assertion fires, and the beginning key is returned so callers
			// still get a key.
			return PageKey.beginning;
		}
		return dataProcessor.getDataArea();
	}

	public boolean isDataFlagSet()
	{
		if (dataProcessor == null)
		{
			CrystalAssert.assertTrue(false, "dataProcessor == null");
			return false;
		}
		return dataProcessor.isVisible();
	}

	public boolean isAreaPresent(PageKey key) throws FormatterException
	{
		if (dataProcessor == null) { throw new FormatterException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		try
		{
			// An area counts as present when the cursor has a sort order for its key.
			return dataProcessor.hasSortOrder(key);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public IntPath getDataPath() throws DataEngineException
	{
		if (dataProcessor == null) { throw new DataEngineException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		return dataProcessor.getPath();
	}

	public String getDataName() throws DataEngineException
	{
		if (dataProcessor == null) { throw new DataEngineException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		return dataProcessor.getName();
	}

	public String getDataLabel() throws DataEngineException
	{
		if (dataProcessor == null) { throw new DataEngineException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		return dataProcessor.getTitle();
	}

	public void applyRecordFilter(PageBreak newLimit) throws FormatterException
	{
		if (dataProcessor == null) { throw new FormatterException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		try
		{
			dataProcessor.applyFilter(newLimit);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public FormatContext forSubReport(
		SubreportObject subReport,
		DataEngineContext mode,
		boolean allowSharedRecords)
		throws FormatterException
	{
		if (dataProcessor == null) { throw new FormatterException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		try
		{
			RecordCursor2 rs =
				dataProcessor.openSubReport(subReport, mode, allowSharedRecords);
			// The subreport gets its own formatter over its own definition, with mode applied to
			// both the new cursor and the new instance.
			return new ReportObjectFormatter(subReport.getReportDefinition(), mode, rs);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public FormatContext withProcessingMode(DataEngineContext mode) throws FormatterException
	{
		if (dataProcessor == null) { throw new FormatterException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		try
		{
			// Keeps the same definition and uses a new cursor derived with the requested mode.
			RecordCursor2 rs = dataProcessor.withOptions(mode);
			return new ReportObjectFormatter(this.reportPart, mode, rs);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}

	}

	public RowSource getDataSource()
	{
		return dataProcessor.getParameterSet();
	}

	public ObjectSource getDataSection() throws DataEngineException
	{
		return dataProcessor.getCurrentSection();
	}

	public boolean hasDataFor(com.dranetor.reports.reportdefinition.ReportObject2 object) throws FormatterException
	{  
		try
		{
			return dataProcessor.hasSummary(object);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public boolean isFieldInArea(ReportObject2 object, FieldKey groupPath) throws FormatterException
	{
		try
		{
			// A static check that does not depend on this instance's cursor.
			return DataProcessor.isFieldUsed(object, groupPath);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public boolean isGroupEnd() throws FormatterException
	{
		if (dataProcessor == null) { throw new FormatterException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		try
		{
			// The group has ended when the cursor reports empty.
			return dataProcessor.isEmpty();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	/***************************************************************************
	 * Applies a record filter to the data processor at the given level.
	 */
	public void applyRecordFilterAt(PageBreak bounds, int level) throws FormatterException
	{
		try
		{
			// Restricts the cursor to bounds at the given level; errors are logged and rewrapped
			// like the other queries.
			dataProcessor.setFilterLevel(bounds, level);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger.logError(e);
			throw new FormatterException(e);
		}
	}

	public com.dranetor.reports.common.value.Value readValue(CellValue cell) throws FormatException
	{
		// A missing cursor is reported as FormatException, the type this method declares, rather
		// than as FormatterException.
		if (dataProcessor == null) { throw new FormatException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		return dataProcessor.readValue(cell);
	}

	public void encodeRange(ITslvOutputRecordArchive target, IntPath cpath, int start, int end, int[] elements) throws ArchiveException
	{
		// Writes the cursor's state for the given path and element range straight to the archive.
		dataProcessor.writeState(target, cpath, start, end, elements);

	}

	public CellFormat getTotaller(IntPath cpath) throws DataEngineException
	{
		if (dataProcessor == null) { throw new DataEngineException(FormatterResources.getFactory(),
			"UnexpectedFormattingError"); }
		return dataProcessor.getTotaller(cpath);
	}
}
