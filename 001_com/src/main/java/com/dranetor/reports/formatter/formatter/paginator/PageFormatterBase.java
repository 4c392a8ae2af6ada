/*
 * Holds the state shared by page formatters: a required report definition plus a view context, an
 * object formatter and format info, each replaced by a default when passed as null. The
 * IFetchContextNode lookups all go through objectFormatter: context node by path, node by three
 * indices, and view info. Subclasses that reassign objectFormatter or viewContext therefore change
 * what these lookups and getRootPath return.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportFormatInfo;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatter;
import com.dranetor.reports.reportdefinition.IReportDefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PageFormatterBase implements IFetchContextNode {
   /**
    * Shared by every subclass and set once in the static block to the paginator package's logger
    * name.
    */
   protected static final Logger logger;
   protected final IReportDefinition reportDefinition;
   /**
    * Not final, so subclasses can re-root the view at another group path; objectFormatter is
    * usually replaced at the same moment to match it.
    */
   protected ViewContext viewContext;
   protected final ReportFormatInfoBase formatInfo;
   protected IObjectFormatter objectFormatter;
   /**
    * False after construction; only subclasses change it.
    */
   protected boolean wholeReport;

   protected PageFormatterBase(IReportDefinition definition, ViewContext context, IObjectFormatter formatter, ReportFormatInfoBase info) throws CrystalException {
      super();
      this.wholeReport = false;
      if (definition == null) {
         // The definition is mandatory: a null one fails here, before any field is assigned.
         throw new NullPointerException();
      } else {
         this.reportDefinition = definition;
         this.viewContext = context == null ? ViewContext.ROOT_CONTEXT : context;
         // The default formatter is built from the caller's context argument, which may still be
         // null, not from the ROOT_CONTEXT substituted on the previous line.
         this.objectFormatter = formatter == null ? ObjectFormatter.createDefaultFormatter(definition, context) : formatter;
         this.formatInfo = info == null ? new ReportFormatInfo(definition) : info;
      }
   }

   @Override
   public IReportContextNode getContextNode(GroupPath path) throws DataEngineException {
      return this.objectFormatter.getContextNode(path);
   }

   @Override
   public IReportContextNode findNode(int i, int j, int k) throws DataEngineException {
      // A null formatter is reported here as a DataEngineException carrying the formatter resource
      // message, instead of reaching the delegated call.
      if (this.objectFormatter == null) {
         throw new DataEngineException("JRC00003659", null, FormatterResources.getFactory(), "UnexpectedFormattingError");
      } else {
         return this.objectFormatter.findNode(i, j, k);
      }
   }

   public GroupPath getRootPath() {
      return this.viewContext.getGroupPath();
   }

   @Override
   public IReportViewInfo getViewInfo() {
      return this.objectFormatter.getViewInfo();
   }

   static {
      logger = LogManager.getLogger("com.dranetor.reports.formatter.formatter.paginator");
   }
}
