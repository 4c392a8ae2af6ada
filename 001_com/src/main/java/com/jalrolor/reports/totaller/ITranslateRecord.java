package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.GroupPath;

/**
 * Receives the state of one record while ITotaller.translate runs.
 */
public interface ITranslateRecord
{
	void setSkipDetails(boolean b);
	void setSuppressed(boolean b);
	void setRecordIndex(int recordIndex);
	void setInGroup(boolean b);
	void setGroupLevel(int groupLevel);
	void setGroupPath(GroupPath cloned);
	
	void setFlag(int status, boolean b);
	
	void setCurrentIndex(int position);
	/**
	 * Start and end positions of the span being translated.
	 */
	void setRange(int translationStart, int translationEnd);
}
