/*
 * A paginated item with a page number, a kind, a data handle, a group path position and start and
 * end format states; PageStartCache.addPage treats kind 1 as a PageStart and any other kind as a
 * sub-page.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState;

public abstract interface PageItem
{
  public abstract PageStart getPageStart();
  
  public abstract int getPageNumber();
  
  public abstract int getKind();
  
  public abstract DataContext getDataHandle();
  
  public abstract GroupPath getPosition();
  
  public abstract FormatState getStartBounds();
  
  public abstract FormatState getEndBounds();
}
