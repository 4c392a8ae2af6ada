/*
 * Holds a fixed snapshot of report statistics: three version numbers, the last saver's name, the
 * revision number, total editing time and four dates. All values are set once in the constructor
 * and then only read through getters, since the class has no setters.
 */
package com.dranetor.sdk.occa.report.document;

import java.util.Date;

public class ReportStatistics
	implements IReportStatistics
{
	public ReportStatistics(
		int reportVersionMajor,
		int reportVersionMinor,
		int reportVersionLetter,
		String lastSavedByPersonName,
		int revisionNumber,
		int totalEditingTime,
		Date lastPrintedDate,
		Date createdDate,
		Date lastSavedDate,
		Date dataFetchDate)
	{
		// Each argument overwrites the field's declared default, because field initializers run
		// before the constructor body.
		this.reportVersionMajor = reportVersionMajor;
		this.reportVersionMinor = reportVersionMinor;
		this.reportVersionLetter = reportVersionLetter;
		this.lastSavedByPersonName = lastSavedByPersonName;
		this.revisionNumber = revisionNumber;
		this.totalEditingTime = totalEditingTime;
		// The Date arguments are stored as the same objects the caller passed, and the getters
		// return them as they are, so changing one of those Date objects changes what this
		// instance reports.
		this.lastPrintedDate = lastPrintedDate;
		this.createdDate = createdDate;
		this.lastSavedDate = lastSavedDate;
		this.dataFetchDate = dataFetchDate;
	}
	
	public int getReportVersionMajor()
	{
		return reportVersionMajor;
	}
	
	public int getReportVersionMinor()
	{
		return reportVersionMinor;
	}
	
	public int getReportVersionLetter()
	{
		return reportVersionLetter;
	}
	
	public String getLastSavedByPersonName()
	{
		return lastSavedByPersonName;
	}
	
	public int getRevisionNumber()
	{
		return revisionNumber;
	}
	
	public int getTotalEditingTime()
	{
		return totalEditingTime;
	}
	
	public Date getLastPrintedDate()
	{
		return lastPrintedDate;
	}

	public Date getCreatedDate()
	{
		return createdDate;
	} 
	
	public Date getLastSavedDate()
	{
		return lastSavedDate;
	} 
	
	public Date getDataFetchDate()
	{
		return dataFetchDate;
	}
	
	/**
	 * These defaults are always replaced by the sole constructor, so a null argument stays null
	 * here.
	 */
	private int reportVersionMajor = 0;
	private int reportVersionMinor = 0;
	private int reportVersionLetter = 0;
	private String lastSavedByPersonName = "";
	private int revisionNumber = 0;
	private int totalEditingTime = 0;
	private Date lastPrintedDate = null;
	private Date createdDate = null;
	private Date lastSavedDate = null;
	private Date dataFetchDate = null;

}
