package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.storage.BlockManager;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.streams.BlockWriter;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.totaller.GridLayout;
import com.dranetor.reports.totaller.GridWriter;
import com.dranetor.reports.totaller.ReportBuilder;
import com.dranetor.reports.totaller.SectionVisitor;
import com.dranetor.reports.totaller.TextFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.context.ReportAccessor;
import com.dranetor.reports.totaller.context.ReportContext;
import com.dranetor.reports.totaller.context.ReportSummaryManager;
import com.dranetor.reports.totaller.context.SummaryManager;

import java.io.IOException;

/**
 * The TotallerFactory class creates totallers and grid writers.
 */
public class TotallerFactory
{
   /**
    * Returns a new GroupTotaller.
    * @return GridLayout a new instance of GroupTotaller.
    * @param summaryManager SummaryManager
    * @param spec TextFormatter
    * @param layout SectionVisitor
    */
   public static GridLayout createGroupTotaller(SummaryManager
      summaryManager, TextFormatter spec, SectionVisitor layout)
   {
      return new GroupTotaller(summaryManager, spec, layout);
   }

   /**
    * Returns a new RecordTotaller.
    *
    * @param options
    * @param groupSpec
    * @param layout
    * @return GridLayout
    */
   public static GridLayout createDetailTotaller(ReportSummaryManager
      options, TextFormatter groupSpec, SectionVisitor layout)
   {
      return new RecordTotaller(options, groupSpec, layout);
   }

   /**
    * Returns a new RecordTotaller using the group definitions of the
    * given totaller, or null if it is not a SummaryBase.
    *
    * @param options
    * @param groupSpec
    * @param cxt
    * @return GridLayout
    */
   public static GridLayout createDetailTotallerFrom(ReportSummaryManager
      options, GridLayout groupSpec, SectionVisitor cxt)
   {
      GridLayout retVal = null;

      // Anything other than a SummaryBase gives null.
      if ( groupSpec instanceof SummaryBase)
      {
         TextFormatter formatter = ( (SummaryBase) groupSpec).getGroupDefinitions();
         retVal = new RecordTotaller(options, formatter, cxt);
      }

      return retVal;

   }

   /**
    * Creates a new GridDefinition for the given context and attaches
    * the given totaller to it.
    *
    * @return GridLayout
    * @param cxt ReportContext
    * @param layout GridLayout
    */
   public static GridLayout createTotallerDecorator(ReportContext cxt,
      GridLayout layout)
   {
      // The returned object is the new definition, not the given layout.
      GridDefinition retVal = GridDefinition.create(cxt);
      retVal.attachTotaller(layout);
      return retVal;
   }

   /**
    * Creates a spillable totaller and loads its data from the given
    * storage.
    *
    * @return GridLayout
    */
   public static GridLayout createLoadedTotaller(SummaryManager
      summaryManager, TextFormatter definer, IntPath startValue, BlockWriter
      indexReader, BlockReader areaReader) throws TotallerException
   {
      SpillableSummaries totaller = new SpillableSummaries(summaryManager,
         definer, null);
      if ( totaller == null)
      {
         throw new TotallerException(
            TotallerResources.getFactory(),
            "FailedToCreateTotaller");
      }

      try
      {
         // The first argument is the presorted flag, as spillTotaller passes isPresorted() there.
         // It must be set before loading.
         totaller.initialize(false, startValue);
         // loadData takes the area reader first, opposite to this method's parameter order.
         totaller.loadData(areaReader,
            indexReader);
      }
      catch (IOException ioe)
      {
         // The IOException is kept as the cause.
         throw new TotallerException(
            TotallerResources.getFactory(),
            "Failed to load totaller.", ioe);
      }

      return totaller;
   }

   /**
    * Returns a spilled copy of the given totaller, or the totaller itself
    * if it is already spillable.
    * @throws TotallerException
    *
    * @return GridLayout
    * @param totaller GridLayout
    */
   public static GridLayout spillTotaller(GridLayout totaller,
                                          BlockManager manager) throws TotallerException
   {
      // An already spillable totaller comes back as the same object, not a copy.
      if (totaller instanceof SpillableSummaries)
      {
         return totaller;
      }

      // Any other layout must be a GroupTotaller; otherwise the cast below throws.
      CrystalAssert.check(totaller instanceof GroupTotaller);

      GroupTotaller totaller2 = (GroupTotaller) totaller;

      // The copy shares the source's manager, group definitions and record cache.
      SpillableSummaries target = new SpillableSummaries(totaller2
         .getSummaryManager(), totaller2.getGroupDefinitions(), totaller2
         .getRecordCache());

      if ( target == null)
      {
         throw new TotallerException(
            TotallerResources.getFactory(),
            "FailedToCreateTotaller");

      }

      try
      {
         // The writer is opened before initialize.
         BlockWriter writer = manager.openWriter(BlockManager.Usage.SPILL);
         // initialize must come before writeData. It carries over the presorted flag and start
         // value, so paths keep the same offset.
         target.initialize(totaller2.isPresorted(), totaller2.getStartValue());
         target.writeData(totaller2, writer);
         return target;
      }
      catch (IOException ioe)
      {
         throw new TotallerException(
            TotallerResources.getFactory(),
            "Failed to spill totaller.", ioe);
      }
   }

   /**
    * Creates a new grid writer for the specified report using the
    * specified builder.
    *
    * @param areaGroup ReportDefinition
    * @param factory ReportBuilder
    * @return GridWriter
    */
   public static GridWriter createTotallerWithResources(
      ReportDefinition areaGroup, ReportBuilder factory)
   {
      // This differs from createTotaller only in passing a builder; createTotaller passes null.
      ReportAccessor mgr = new ReportAccessor(areaGroup);
      TotalCache group = new TotalCache(mgr);
      return new GridReader(group, factory, mgr);
   }

   /**
    * Creates a new grid writer for the specified report.
    *
    * @param areaGroup ReportDefinition
    * @return GridWriter
    */
   public static GridWriter createTotaller(ReportDefinition areaGroup)
   {
      ReportAccessor mgr = new ReportAccessor(areaGroup);
      TotalCache group = new TotalCache(mgr);
      return new GridReader(group, null, mgr);
   }

}
