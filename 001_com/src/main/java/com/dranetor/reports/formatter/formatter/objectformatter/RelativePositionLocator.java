/*
 * Places an object horizontally after the last flowing object already placed, keeping the
 * design-time gap between them while the y stays as designed. updatePrevious must be called after
 * each object is formatted, before getRelativePosition is called for the next one.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ReportObject;

public class RelativePositionLocator
{

  private IFormattedObject previousObject = null;
  private final FormattedSection section;

  public RelativePositionLocator(FormattedSection section)
  {
    this.section = section;
  }

  /**
   * Updates the previousObject if the current object can be part of the flow
   * */
  protected void updatePrevious(IFormattedObject fObj)
  {

    if (fObj.canFlow())
    {
      previousObject = fObj;
    }
  }

  protected TwipPoint getRelativePosition(ReportObject reportObject)
  {
    // Until an object that can flow has been recorded, the design position is returned unchanged.
    if (previousObject == null)
    {
      return reportObject.getPosition();
    }

    ReportObject previousRO = (ReportObject)previousObject.getReportObject();

    CrystalAssert.ASSERT (
            reportObject.getPosition().x >= previousRO.getPosition().x);

    // Example: previous at x 100 with width 50 and this object at x 200 give a gap of 50; if the
    // previous one was placed at x 120 with formatted width 80, x becomes 120 + 80 + 50 = 250.
    int gap =
        reportObject.getPosition().x
            - previousRO.getPosition().x
            - previousRO.getWidth();

    int x = section.getPosition(previousObject).x + previousObject.getWidth() + gap;

    return new TwipPoint(x, reportObject.getPosition().y);
  }

}
