/*
 * Represents a chart on a report as an area whose section slot holds a ChartLabelUpdater, and the
 * chart accessors cast that slot and read its definition. readObject builds an empty instance,
 * then readOptionalList reads the base area data, a size, the base state and then the chart
 * record. It stores the chart and links the containing area pair from the parent section's cursor.
 * afterLoad repeats that link from the section ref and passes afterLoad on to the chart.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.chart.ChartConstants;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * This object represents a Graph on a report.
 */
public class GraphObject extends AbstractArea
{
   static final String GRAPH_TYPE_NAME = "Graph";

   private TwipSize size3 = TwipSize.DEFAULT;

   GraphObject( ObjectSource parent )
   {
      super(parent);
   }

   GraphObject( ObjectSource sectionref, ChartLabelUpdater chartObject )
   {
      super(sectionref, chartObject);

      // New charts start at 1440 by 1440 twips, which is one inch square.
      size3 = new TwipSize(1440, 1440);

      // The definition is only initialized when there is a section to attach it to.
      if (sectionref != null)
      {
         initializeDefinition();
      }
   }

   public boolean isChartObject()
   {
      CrystalAssert.check( false );
      return true;
   }

   public ChartLabelUpdater getGraphObject()
   {
      return (ChartLabelUpdater) super.getSection();
   }

   public ChartDefinition getGraphDefinition()
   {
      return getGraphObject().getDefinition();
   }

   public boolean isPreviewMode()
   {
      return getGraphObject().getDefinition().getChartType() == ChartConstants.ChartType.PREVIEW;
   }

   static ReportObject2 readObject( ITslvInputRecordArchive reader, ReportDocument reportDocument,
         ObjectSource parentRef ) throws ReportException, ReadException
   {
      GraphObject graphObject = new GraphObject(parentRef);
      graphObject.readOptionalList(reader, reportDocument, parentRef);
      return graphObject;
   }

   void readOptionalList(ITslvInputRecordArchive reader, ReportDocument reportDocument,
         ObjectSource parentSection ) throws ReportException, ReadException
   {
      super.readOptionalList(reader, reportDocument, parentSection);
      // The size is the last field this class takes from the current record, so it must be read
      // before the rest of the record is skipped.
      size3 = TwipSize.Load(reader);
      reader.skipRestOfRecord();
      super.readState(reader, reportDocument, parentSection);


      // Load the chart label updater
      reader.loadRecord(296, 1792, 181);

      ChartLabelUpdater chartObject = ChartLabelUpdater.create(reader, reportDocument);

      reader.loadRecord(181, 1792, 101);

      reader.skipRestOfRecord();

      // The chart is stored in the base section slot, which is why getGraphObject can cast
      // getSection.
      setGraphObject(chartObject);

      // This uses the parent section's cursor, the same link that afterLoad later rebuilds from
      // the section ref.
      setContainingAreaPair( parentSection.getSectionCursor() );


   }

   void afterLoad()
   {
        setContainingAreaPair( getSectionRef().getSectionCursor() );
        // A chart that was never set is skipped instead of being forwarded afterLoad.
        if( getGraphObject() != null )
        {
            getGraphObject().afterLoad();
        }
    }

   private void setGraphObject( ChartLabelUpdater chartObject )
   {
      super.setSection(chartObject);
   }

   /**
    * Returns a default name for this object type.
    */
    protected String getDefaultTitle()
   {
      // default title used for graph objects
      return GRAPH_TYPE_NAME;
   }
   /**
    * Gets the kind of this object.
    */
   protected int getKind()
   {
      CrystalAssert.check(false);
      return -1;
   }
}
