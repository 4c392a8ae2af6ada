/*
 * Keeps a snapshot of a cross-tab value grid so it can later be compared against the live
 * definition and saved to or loaded from an archive. initFromDefinition captures the orientation,
 * the secondary-order flag, a CrossTabSaveState of the cross-tab and an offset item for the
 * selected summary. isGridChanged and isGroupFieldChanged test a definition against these values,
 * and a definition without a cross-tab counts as changed. writeTo and readFrom must stay in step:
 * after the superclass's records comes record 90 with the orientation byte and the flag, then the
 * summary item, then the cross-tab state, then an empty record 91.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridOrientation;
import com.jalrolor.reports.saveddata.offsetmanager.SummaryFieldOffsetItem;

import java.util.List;

/**
 * Saved state of a cross-tab value grid: orientation, a flag, an offset item for the current
 * summary, and an f built from the cross-tab. Written as record 90 followed by an empty record 91.
 */
class CrossTabGridSaveState extends ValueGridSaveState {
   /**
    * Compared by reference in isGridChanged, while isGroupFieldChanged only looks at which pair
    * its value() falls in.
    */
   private ValueGridOrientation orientation;
   /**
    * Stays null until initFromDefinition or readFrom sets it; while null, both change checks skip
    * the cross-tab comparison.
    */
   private CrossTabSaveState crossTabState = null;
   private SummaryFieldOffsetItem selectedSummaryItem = null;
   private boolean secondaryOrder = false;

   public CrossTabGridSaveState() {
   }

   /**
    * Checks run cheapest first and the first difference returns true: cross-tab present, secondary
    * order, orientation, selected index in range, then the summary item and the cross-tab state
    * against the list. A null summary item returns false before the cross-tab state is consulted.
    */
   @Override
   boolean isGridChanged(ValueGridDefinition definition, List list) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      CrossTabObject crossTab = crossTabDefinition.getCrossTab();
      if(crossTab == null) {
         return true;
      } else if(this.secondaryOrder != crossTabDefinition.hasSecondaryOrder()) {
         return true;
      } else if(this.orientation != crossTabDefinition.getOrientation()) {
         return true;
      } else {
         int summaryIndex = crossTabDefinition.getSelectedFieldIndex();
         // An index past the end counts as changed rather than fetching a summary that does not
         // exist; for example, index 3 with 3 summaries returns true.
         if(summaryIndex >= crossTab.getSummaryFieldCount()) {
            return true;
         } else {
            SummaryFieldDefinition summary = crossTab.getSummaryField(summaryIndex);
            if(this.selectedSummaryItem == null) {
               return false;
            } else if(this.selectedSummaryItem.hasChanged(summary, list)) {
               return true;
            } else if(this.crossTabState == null) {
               return false;
            } else if(this.crossTabState.isChanged(crossTab, list)) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   /**
    * Unlike isGridChanged, an orientation change counts only when it crosses between the two
    * pairs: 0 to 2 is no change, but 0 to 1 is. Secondary order and the selected summary are not
    * checked here.
    */
   @Override
   boolean isGroupFieldChanged(ValueGridDefinition definition, List list) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      CrossTabObject crossTab = crossTabDefinition.getCrossTab();
      if(crossTab == null) {
         return true;
      } else {
         ValueGridOrientation orientation = crossTabDefinition.getOrientation();
         // a change between the 0/2 and the 1/3 orientations counts as a change
         switch(this.orientation.value()) {
         case 0:
         case 2:
            switch(orientation.value()) {
            case 1:
            case 3:
               return true;
            default:
               break;
            }
            break;
         case 1:
         case 3:
            switch(orientation.value()) {
            case 0:
            case 2:
               return true;
            default:
               break;
            }
         }

         if(this.crossTabState == null) {
            return false;
         } else if(this.crossTabState.isChanged(crossTab, list)) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * With no cross-tab, only the assertion fires, and the state keeps neither a cross-tab state
    * nor a summary item.
    */
   @Override
   void initFromDefinition(ValueGridDefinition definition) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      this.orientation = crossTabDefinition.getOrientation();
      this.secondaryOrder = crossTabDefinition.hasSecondaryOrder();
      CrossTabObject crossTab = crossTabDefinition.getCrossTab();
      if(crossTab == null) {
         CrystalAssert.a(false);
      } else {
         this.crossTabState = CrossTabSaveState.create(crossTab);
         SummaryFieldDefinition summary = (SummaryFieldDefinition)crossTabDefinition.getSelectedField();
         int summaryCount = crossTab.getSummaryFieldCount();
         int index = 0;

         // Summaries are matched by identity, not equals.
         while(index < summaryCount && summary != crossTab.getSummaryField(index)) {
            ++index;
         }

         // fall back to the first summary when the current one is not in the cross-tab
         if(index == summaryCount) {
            if(summaryCount <= 0) {
               CrystalAssert.a(false, "The number of summaries = 0.");
               return;
            }

            summary = crossTab.getSummaryField(0);
         }

         // Built from the matched summary, or from the first summary when the fallback above
         // applied.
         this.selectedSummaryItem = new SummaryFieldOffsetItem(summary);
      }
   }

   /**
    * readFrom consumes exactly this sequence, so any change to the order or contents here needs
    * the same change there.
    */
   @Override
   protected void writeTo(ITslvOutputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException {
      super.writeTo(archive, reportDefinition);
      archive.startRecord(90, 1793, 1);
      archive.storeInt8(this.orientation.value());
      archive.storeBoolean(this.secondaryOrder);
      archive.endRecord();
      // Both items must already be set by initFromDefinition or readFrom before saving.
      this.selectedSummaryItem.save(archive, reportDefinition.getFieldManager());
      this.crossTabState.writeTo(archive, reportDefinition);
      archive.startRecord(91, 1793, 0);
      archive.endRecord();
   }

   @Override
   protected void readFrom(ITslvInputRecordArchive archive, IReportDefinition reportDefinition, ValueGridDefinition gridDefinition) throws SaveLoadException {
      super.readFrom(archive, reportDefinition, gridDefinition);
      archive.startRecord(90, 1793, 2);
      // The byte written from value() is turned back into an orientation through fromValue.
      this.orientation = ValueGridOrientation.fromValue(archive.loadInt8());
      this.secondaryOrder = archive.loadBoolean();
      archive.endRecord();
      this.selectedSummaryItem = SummaryFieldOffsetItem.createFromArchive(archive, reportDefinition.getFieldManager());
      this.crossTabState = CrossTabSaveState.readFrom(archive, reportDefinition);
      archive.startRecord(91, 1793, 2);
      archive.endRecord();
   }
}
