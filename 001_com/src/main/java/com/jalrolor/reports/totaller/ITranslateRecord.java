/*
 * Declares only void methods; this is the type of the translator that ITotaller.translate takes.
 * They cover flags, levels, GroupPath, a summary flag by status, record index and hierarchy
 * ranges.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.GroupPath;

public interface ITranslateRecord
{
	void setSuppressed(boolean b);
	void setSummariesReady(boolean b);
	void setLevel(int recordIndex);
	void setInGroupHeader(boolean b);
	void setGroupLevel(int groupLevel);
	void setGroupPath(GroupPath cloned);
	
	void setSummaryFlag(int status, boolean b);
	
	void setRecordIndex(int position);
	void addHierarchyLevel(int translationStart, int translationEnd);
}
