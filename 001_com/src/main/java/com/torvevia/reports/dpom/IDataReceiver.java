package com.torvevia.reports.dpom;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GroupPath;

/**
 *
 * Interface implemented by data receivers that need to process data.
 *
 */
public interface IDataReceiver
{
	/**
	 * Processes one more row of data.
	 * @throws com.torvevia.reports.dpom.DataProcessingException
	 */
	void oneMoreRecord(IRow row) throws DataProcessingException;

	/**
	 * Signals that there are no more rows of data.
	 * @throws com.torvevia.reports.dpom.DataProcessingException
	 */
   void noMoreRecords() throws DataProcessingException;

	/**
	 * Tells the receiver to update its key to the given group path.
	 * @throws com.torvevia.reports.dpom.DataProcessingException
	 */
   void updateKey(GroupPath key) throws DataProcessingException;
}
