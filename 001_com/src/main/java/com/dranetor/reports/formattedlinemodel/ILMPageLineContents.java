/*
 * Read-only view of a modelled page: its lines and its page-level objects, each read by index
 * alongside a count.
 */
package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;

public interface ILMPageLineContents
{
	  int getLineCount();
	  ILMPageLine getLineByIndex(int idx);

	  int getPageLevelObjectCount();
	  IFCMObjectInfo getPageLevelObjectByIndex(int idx);
}
