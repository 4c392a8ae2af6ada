/*
 * Formats a report object as the base class does and then, when an interval provider was supplied,
 * configures the resulting chart with that provider and the section holder.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.jalrolor.reports.reportdefinition.IChartKey;

class LinkedObjectFormatter extends ReportObjectFormatter2 {
   private final IntervalProvider intervalProvider;
   private final IChartKey sectionHolder;

   public LinkedObjectFormatter(ReportObject target, ChangeContext changeContext, DataContext position, ObjectFormatParams params, IntervalProvider intervalProvider, IChartKey sectionHolder) {
      super(target, changeContext, position, params);
      this.intervalProvider = intervalProvider;
      this.sectionHolder = sectionHolder;
   }

   protected void formatObjectInSection() throws FormatException {
      super.formatObjectInSection();
      // The cast happens even when no provider is set, so the formatted object must always be a
      // FormattedChartObject.
      FormattedChartObject chart = (FormattedChartObject)this.getFormattedObject();
      if (this.intervalProvider != null) {
         chart.configure(this.intervalProvider, this.sectionHolder);
      }

   }
}
