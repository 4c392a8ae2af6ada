package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ColorCondition;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.PositionKind2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ReportObjectBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached snapshot of a graph or crosstab's placement, color conditions and grid contents, used to
 * tell whether the saved analysis data still matches the report definition.
 */
class AnalysisState
{

   private AbstractArea analysisObject = null;

   /**
    * The object that owns the graph or crosstab.
    */
   private AreaPair ownerObject = null;

   /**
    * Level of the owning area.
    */
   private int count = 0;

   private boolean ready = false;

   private boolean hidden = false;

   /**
    * Cached color conditions of the graph.
    */
   ArrayList items = new ArrayList();

   private PositionKind2 gridType;
   private GridItem grid;

   /**
    * gridType stays LEFT_VALUE until load or readFrom overwrites it with the stored or current
    * value.
    */
   private AnalysisState()
   {
      gridType = PositionKind2.LEFT_VALUE;
   }

   static AnalysisState create(AbstractArea obj)
   {
      AnalysisState result = new AnalysisState();
      result.load(obj);
      return result;
   }

   /**
    * Returns false when no state has been loaded. Owner is compared by identity and level, so
    * moving the object to another area or level counts as a change.
    */
   boolean hasChanged(AbstractArea analysisObj, List itemFieldRecords)
   {
      if (this.analysisObject == null)
      {
         return false;
      }

      AreaPair owner = this.analysisObject.getSectionRef().getAreaPair();

      if ((ownerObject != owner) || (count != owner.getLevel()) || (gridType != this.analysisObject.getSectionNew()))
      {
         return true;
      }

      if (this.analysisObject instanceof GraphObject)
      {
         GraphObject go = (GraphObject) this.analysisObject;

         ArrayList goItems = go.getGraphObject().getConditionSet().getConditions();

         // Preview mode and the color conditions are only tracked for graphs; other analysis
         // objects skip straight to the grid check.
         if (this.hidden != go.isPreviewMode() || !itemsEqual(goItems))
         {
            return true;
         }
      }

      ReportObjectBase grid = this.analysisObject.getSectionArea();

      if (this.grid.needsRewrite(grid, itemFieldRecords))
      {
         return true;
      }

      return false;
   }

   /**
    * True when either the placement/conditions check or the grid's own value check reports a
    * difference. The cheaper structural check runs first.
    */
   boolean needsRewrite(AbstractArea analysisObj, List itemFieldRecords)
   {
      if (this.analysisObject == null)
      {
         return false;
      }
      // changes?
      if ( hasChanged(analysisObj, itemFieldRecords) )
      {
         return true;
      }
      // value changes?
      ReportObjectBase grid = this.analysisObject.getSectionArea();
      if (this.grid.hasChanged(grid,itemFieldRecords))
      {
         return true;
      }
      return false;
   }

   boolean isReady()
   {
      return ready;
   }

   AbstractArea getAnalysisObject()
   {
      return analysisObject;
   }

   GridItem getGrid()
   {
      return grid;
   }

   /**
    * This function determines if the array of ColorCondition items
    * has changed by comparing the items in the array.
    */
   private boolean itemsEqual(ArrayList gItems)
   {
      // early out: different number of items
      if (items.size() != gItems.size())
      {
         return false;
      }
      int iSize = items.size();
      for (int i = 0; i < iSize; i++)
      {
         if (!((ColorCondition) items.get(i)).equals((ColorCondition) gItems.get(i)))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * @param val property value.
    */
   private void setItems(ArrayList val)
   {
      // Shallow copy, so later edits to the graph's list don't alter the cache, but the
      // ColorCondition objects themselves are shared.
      items = (ArrayList) val.clone();
   }

   private void load(AbstractArea obj)
   {
      this.analysisObject = obj;

      ownerObject = this.analysisObject.getSectionRef().getAreaPair();
      count = ownerObject.getLevel();

      this.gridType = this.analysisObject.getSectionNew();

      ReportObjectBase grid = this.analysisObject.getSectionArea();

      if (obj instanceof GraphObject)
      {
         GraphObject go = (GraphObject) this.analysisObject;

         ArrayList goItems = go.getGraphObject().getConditionSet().getConditions();
         setItems(goItems);

         hidden = go.isPreviewMode();
      }

      this.grid = GridItem.forGridItem(grid);

      // Ready only when a group condition field is a summary; a grid type without that check
      // always reports false.
      this.ready = this.grid.hasSummaryField();
   }

   /**
    * Create a new instance and load its state from the file.
    * 
    * @param data ITslvInputRecordArchive containing persisted state.
    * @param context The context that defines the state of the reading
    * environment.
    * @return A new instance.
    * @throws ReportException Thrown if the file is corrupted.
    */
   static AnalysisState read(ITslvInputRecordArchive data, ReportDefinition context) throws ReportException
   {
      AnalysisState result = new AnalysisState();
      result.readFrom(data, context);
      return result;
   }

   /**
    * Read the persisted state of this object from the stream.
    * @param data ITslvInputRecordArchive containing persisted state.
    * @param context The context that defines the state of the reading
    * environment.
    * @throws ReportException Thrown if the file is corrupted.
    */
   private void readFrom(ITslvInputRecordArchive data, ReportDefinition context) throws ReportException
   {
      // Fields must be read in exactly this order to match the record layout.
      data.loadRecord(80, 1794, 2);
      this.count = data.loadInt32();
      this.ready = data.loadBoolean();
      int i = data.loadEnum();
      this.gridType = PositionKind2.fromValue(i);
      i = data.loadInt32();
      int j = data.loadInt32();
      ReportObject2 subObject = context.getSubSectionAt(i).getObjectAt(j);

      CrystalAssert.check(subObject instanceof AbstractArea,
                  "The report object is not an instance of an AnalysisObject.");

      this.analysisObject = (AbstractArea) subObject;
      if (this.analysisObject instanceof GraphObject)
      {
         GraphObject tempGO = (GraphObject) this.analysisObject;
         this.hidden = tempGO.isPreviewMode();
      }
      i = data.loadInt32();
      this.ownerObject = context.getSectionAt(i);
      // This local holds the raw stored grid code (3..6) and is handed to GridItem.readGrid. The
      // field of the same name has already been set from the enum read above.
      int gridType = data.loadEnum();
      // The condition list is optional at the end of the record. When it is absent, items stays
      // empty.
      if (data.getNBytesLeftInRecord() > 0)
      {
         int iSize = data.loadInt32();
         this.items.clear();
         for (int iE = 0; iE < iSize; iE++)
         {
            ColorCondition item;
            item = (ColorCondition) ColorCondition.load(data, context);
            // A condition with no target is attached to the first object of the section area,
            // which is assumed to be a GroupSection.
            if (item.getTarget() == null)
            {
               item.setTarget(((GroupSection) this.analysisObject.getSectionArea()).getObject(0));
            }
            this.items.add(item);
         }
      }
      data.skipRestOfRecord();

      // Read the grid from the stream.
      this.grid = GridItem.readGrid(data, context, gridType, this.analysisObject.getSectionArea());

      // Record 81 is an empty marker after the grid. It must still be opened and closed to keep
      // the stream position aligned.
      data.loadRecord(81, 1794, 2);
      data.skipRestOfRecord();
   }
}
