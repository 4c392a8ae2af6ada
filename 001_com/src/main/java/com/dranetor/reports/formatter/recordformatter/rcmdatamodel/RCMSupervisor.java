package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;

import java.io.IOException;

/**
 * The interface by which subreports formatters are hooked up into the record data model.
 * 
 * @see IRecordFormatter
 */
public interface RCMSupervisor {

	/**
	 * Controls the processing of a subreport.
	 * 
	 * @param formatter The subreport formatter object that is to process the subreport.
	 * @param subreport The subreport object context which requested the subreport processing.
	 * @throws IOException
	 * @throws CrystalException
	 */
	void formatSubreport(IRecordFormatter formatter, RCMSubreportObject subreport) throws CrystalException, IOException;
}
