package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMSubreportObject;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.io.IOException;

/**
 * Represents a subreport object.
 */
/**
 * No equals or hashCode methods are defined for this class.
 */
public abstract class RCMSubreportObject extends RCMFormattedBase implements IRCMSubreportObject {

	/**
	 * The subreport formatter associated with this subreport object.
	 */
	private final IRecordFormatter formatter;

	/**
	 * The supervisor for the whole record formatting process.
	 */
	private final RCMSupervisor supervisor;

	/**
	 * Creates a new subreport object.
	 * 
	 * @param context The context of this object.
	 * @param formatter The Subreport formatter for the subreport represented by this object.
	 * @param supervisor The supervisor controlling the formatting.
	 */
	RCMSubreportObject(RCMObjectContext context, IRecordFormatter formatter, RCMSupervisor supervisor) {
		// The formatter and supervisor are fixed for the life of this object. Only
		// processSubreport uses them.
		super(context);
		this.formatter = formatter;
		this.supervisor = supervisor;
	}

	/**
	 * Provides access to the underlying definition for the subreport.
	 * 
	 * @return The subreport definition.
	 */
	abstract SubreportObject getSubreportObject();

	/**
	 * @throws CrystalException
	 * @throws IOException
	 * @see com.dranetor.reports.recordcontentmodel.IRCMSubreportObject#processSubreport()
	 */
	@Override
	public void processSubreport() throws CrystalException, IOException {
		// The subreport formatter is built from the subreport definition and this object's section
		// formatting context. This object must therefore already belong to a section. It is then
		// handed to the supervisor, with this object as the requester.
		this.supervisor.formatSubreport(formatter.createSubreportFormatter(getSubreportObject(), getSection().getReportSection().getPosition()), this);
	}

	/**
	 * Provides convenient access to the subreport name.
	 * 
	 * @return The name for this subreport.
	 * @see com.dranetor.reports.recordcontentmodel.IRCMSubreportObject#getSubreportName()
	 */
	@Override
	public String getSubreportName() {
		// The name is read from the definition on each call and is not cached.
		return getSubreportObject().getSubreportName();
	}

}
