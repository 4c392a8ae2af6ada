/*
 * Status contract for a formatted page or part: completion, finish state, page number and page
 * index, together with grid container and positioning behaviour.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.dataengine.Positioned;
import com.dranetor.reports.formatter.formatter.objectformatter.GridContainer;

public abstract interface FormattedPartResult
  extends GridContainer, Positioned
{
  public abstract boolean isComplete();
  
  public abstract boolean isFinished();
  
  public abstract int getPageNo();
  
  public abstract int getPageIndex();
}
