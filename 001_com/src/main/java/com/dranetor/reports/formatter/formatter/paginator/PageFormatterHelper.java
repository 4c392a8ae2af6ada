/*
 * Exposes page-formatter creation through IPageFormatterHelper as one shared instance:
 * createPageFormatter wraps the group path in a new ViewContext and passes it, with the
 * definition, to PageFormatter.createPageFormatter.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.reportdefinition.IPageFormatterBase;
import com.dranetor.reports.reportdefinition.IPageFormatterHelper;
import com.dranetor.reports.reportdefinition.IReportDefinition;

public class PageFormatterHelper implements IPageFormatterHelper {
   private static PageFormatterHelper INSTANCE = new PageFormatterHelper();

   /**
    * Private, so getInstance is the only way to obtain the helper.
    */
   private PageFormatterHelper() {
      super();
   }

   public static IPageFormatterHelper getInstance() {
      return INSTANCE;
   }

   @Override
   public IPageFormatterBase createPageFormatter(IReportDefinition definition, GroupPath path) throws CrystalException {
      return PageFormatter.createPageFormatter(definition, new ViewContext(path));
   }
}
