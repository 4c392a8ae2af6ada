package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Set;

/**
 * Wraps the report object that supplies the chart data. The document can be filled in later from
 * that object by initialize.
 */
public abstract class ChartElement
{

	/**
	 * @param document the report document the chart belongs to
	 */
	ChartElement(ReportDocument document)
	{
		this.m_document = document;
		this.m_nOffset = 0;
	}

	/**
	 * Returns the report document that the chart belongs to, or <code>null</code>
	 * if none has been associated.
	 * @return the report document the chart belongs to.
	 */
	public ReportDefinition getSource()
	{
		return this.m_document;
	}

	/**
	 * Returns the type of data in the summary.
	 * @return the type of data in the summary.
	 */
	public PositionKind2 getDataOptions()
	{
		// getDataOptions, getDataCount and isEmpty do not check m_reportObject for null, so
		// setChartData or read must come first.
		return this.m_reportObject.getDataOptions();
	}

	/**
	 * Returns the object that populates the data in the chart.
	 * @return the <code>ReportObjectBase</code> object that contains the chart data.
	 */
	public ReportObjectBase getChartData()
	{
		return this.m_reportObject;
	}

	/**
	 * Sets the <code>ReportObjectBase</code> object from which chart data is acquired.
	 * @param dataSource the chart data's report object.
	 */
	void setChartData(ReportObjectBase dataSource)
	{
		this.m_reportObject = dataSource;
	}

	/**
	 * Returns the number of records supplied by the object.
	 * @return the number of records supplied by the object.
	 */
	public int getDataCount()
	{
		return this.m_reportObject.getDataCount();
	}

	/**
	 * Initializes required fields in the object.
	 */
	public void initialize()
	{
		if (this.m_reportObject != null)
		{
			this.m_reportObject.initialize();
			// A document passed to the constructor takes priority; the data object's definition is
			// used only when none was given.
			if (this.m_document == null)
			{
				this.m_document = this.m_reportObject.getReportDefinition();
			}
		}
	}

	/**
	 * Indicates whether the final chart is a multiseries chart.
	 * @return <code>true</code> if the resulting chart will be a multiseries chart; <code>false</code> if the resulting chart will display a single series.
	 */
	public boolean isMultiSeries()
	{
		return false;
	}

	/**
	 * Collects fields for the chart element.
	 * @param fieldReferences fieldReferences
	 * @param options options
	 */
	public void collectFields(final Set fieldReferences, final ReportOptions options)
	{
		if (this.m_reportObject != null)
		{
			this.m_reportObject.collectFields(fieldReferences, options);
		}
	}

	/**
	 * Indicates whether the chart supplies no data.
	 * @return <code>true</code> if the chart element does not contain data; otherwise <code>false</code>.
	 */
	boolean isEmpty()
	{
		return this.m_reportObject.isEmpty();
	}

	/**
	 * Reads the chart header and the data object, whose kind is given by the next record type.
	 */
	void read(ITslvInputRecordArchive rep, ReportDocument doc)
		throws ReportException, ArchiveException
	{
		rep.loadRecord(284, 1792, 101);
		// The word and the byte are read only to move through the record; their values are not
		// kept.
		rep.loadInt16u();
		PositionKind2.fromValue(rep.loadInt8u());
		// The offset word is optional; a record that ends before it leaves m_nOffset at 0.
		if (rep.getNBytesLeftInRecord() > 0)
		{
			this.m_nOffset = rep.loadInt16u();
		}
		rep.skipRestOfRecord();
		ReportObjectBase reportObjectBase = null;
		// The type of the next record header selects which loader reads the data object.
		int nDataTypeForChart = rep.loadRecord(new RecordInfo()).type;
		switch (nDataTypeForChart)
		{
			default:
				// Assert.check reports the unexpected type, and the exception is thrown in any
				// case.
				CrystalAssert.check(false, "Unexpected UnknownDataTypeForChart");
				throw new ReportException(ReportDefinitionResources.getFactory(), "UnknownDataTypeForChart");
			case 290:
				reportObjectBase = ValueGridCell.load(rep, doc);
				break;
			case 292:
				// Type 292 is rejected with its own message rather than the generic one.
				throw new ReportException(ReportDefinitionResources.getFactory(), "OlapChartsNotSupported");
			case 287:
				reportObjectBase = GroupDefinition.readFrom(rep, doc);
				break;
			case 294:
				reportObjectBase = GroupSection.readGroupSection(rep, doc);
				break;
		}
		setChartData(reportObjectBase);
		// The empty closing record 285 must follow the data object.
		rep.loadRecord(285, 1792, 101);
		rep.skipRestOfRecord();
	}

	/**
	 * @param zd The underlying output stream.
	 * @param reportDocument The report document.
	 */
	void write(ITslvOutputRecordArchive zd, ReportDocument reportDocument)
		throws ReportException, ArchiveException
	{
	}

	private ReportObjectBase m_reportObject;
	private ReportDefinition m_document;
	private int m_nOffset;
}
