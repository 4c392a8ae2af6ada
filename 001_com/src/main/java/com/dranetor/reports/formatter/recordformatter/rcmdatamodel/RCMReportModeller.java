package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.formatter.recordformatter.IReportRecord;
import com.dranetor.reports.recordcontentmodel.IRCMPrinterInfo;

/**
 * Models the data for a record.
 */
public class RCMReportModeller extends RCMModellerBase {

	/**
	 * The current record, once set.
	 */
	private IReportRecord reportRecord = null;

	/**
	 * The subreport object which is obtaining records - null for the main report.
	 */
	private final RCMSubreportObject subreportObject;

	/**
	 * The report view data - retained for reuse.
	 */
	private RCMReportDataView dataView;

	/**
	 * The report view type information for the report information.
	 */
	protected IReportViewInfo viewInfo;

	/**
	 * @param viewInfo The view info
	 * @param supervisor The associated supervisor
	 * @return A new modeller object.
	 */
	public static RCMReportModeller create(IReportViewInfo viewInfo, RCMSupervisor supervisor) {
		// A null subreport makes the modeller serve the main report.
		return create(viewInfo, supervisor, null);
	}

	/**
	 * @param viewInfo The view info
	 * @param supervisor The associated supervisor
	 * @param subreport The subreport object obtaining the records - use null for the main report.
	 * @return A new modeller object.
	 */
	public static RCMReportModeller create(IReportViewInfo viewInfo, RCMSupervisor supervisor, RCMSubreportObject subreport) {
		// Each call builds a separate modeller with its own data view.
		return new RCMReportModeller(viewInfo, supervisor, subreport);
	}

	/**
	 * @param viewInfo The view info
	 * @param supervisor The associated supervisor
	 * @param subreportObject The subreport object obtaining the records - use null for the main report.
	 */
	private RCMReportModeller(IReportViewInfo viewInfo, RCMSupervisor supervisor, RCMSubreportObject subreportObject) {
		super(supervisor);
		this.subreportObject = subreportObject;
		this.viewInfo = viewInfo;
	}

	/**
	 * Associates a particular data record with the modeller.
	 * The view create will use this data.
	 * 
	 * @param record The report record to be modelled.
	 */
	public void setRecord(IReportRecord record) {
		this.reportRecord = record;
	}

	/**
	 * Creates the model for the current record. <br>
	 * This reuses the data view, so the model should not be cached.
	 * 
	 * @param holdDataForNextRecord
	 *            Passed on to the data view.
	 * @return The data view, or null if no record has been set.
	 */
	@Override
	public RCMReportDataView modelContent(boolean holdDataForNextRecord) {
		// With no record set, no model is built and callers get null.
		if (null == this.reportRecord) {
			return null;
		}
		// The data view is built once, on the first record. It captures the subreport object at
		// that point. Later records only swap the record into the same instance.
		if (null == this.dataView) {
			this.dataView = new RCMReportDataView(this.reportRecord, getSupervisor(), subreportObject);
		}
		else {
			// The instance returned earlier now shows this record, so callers must not hold on to
			// an earlier result.
			this.dataView.updateRecord(reportRecord);
		}
		this.dataView.setRecordNew(holdDataForNextRecord);
		return this.dataView;
	}

	/**
	 * @return Printer information for the report.
	 */
	@Override
	public IRCMPrinterInfo getPrinterInfo() {
		// A new printer info wrapper is built on every call around the same view info.
		return new RCMPrinterInfo(this.viewInfo);
	}

}
