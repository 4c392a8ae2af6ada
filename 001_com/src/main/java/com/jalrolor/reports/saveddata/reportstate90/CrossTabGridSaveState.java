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
class CrossTabGridSaveState extends PickListData {
   private ValueGridOrientation do_;
   private CrossTabSaveState if_ = null;
   private SummaryFieldOffsetItem int_ = null;
   private boolean for_ = false;

   public CrossTabGridSaveState() {
   }

   @Override
   boolean isGridChanged(ValueGridDefinition definition, List list) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      CrossTabObject crossTab = crossTabDefinition.getCrossTab();
      if(crossTab == null) {
         return true;
      } else if(this.for_ != crossTabDefinition.hasSecondaryOrder()) {
         return true;
      } else if(this.do_ != crossTabDefinition.getOrientation()) {
         return true;
      } else {
         int summaryIndex = crossTabDefinition.getSelectedFieldIndex();
         if(summaryIndex >= crossTab.getSummaryFieldCount()) {
            return true;
         } else {
            SummaryFieldDefinition summary = (SummaryFieldDefinition)crossTab.getSummaryField(summaryIndex);
            if(this.int_ == null) {
               return false;
            } else if(this.int_.hasChanged(summary, list)) {
               return true;
            } else if(this.if_ == null) {
               return false;
            } else if(this.if_.isChanged(crossTab, list)) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   @Override
   boolean isGroupFieldChanged(ValueGridDefinition definition, List list) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      CrossTabObject crossTab = crossTabDefinition.getCrossTab();
      if(crossTab == null) {
         return true;
      } else {
         ValueGridOrientation orientation = crossTabDefinition.getOrientation();
         // a change between the 0/2 and the 1/3 orientations counts as a change
         switch(this.do_.value()) {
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

         if(this.if_ == null) {
            return false;
         } else if(this.if_.isChanged(crossTab, list)) {
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   void initFromDefinition(ValueGridDefinition definition) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      this.do_ = crossTabDefinition.getOrientation();
      this.for_ = crossTabDefinition.hasSecondaryOrder();
      CrossTabObject crossTab = crossTabDefinition.getCrossTab();
      if(crossTab == null) {
         CrystalAssert.a(false);
      } else {
         this.if_ = CrossTabSaveState.create(crossTab);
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

            summary = (SummaryFieldDefinition)crossTab.getSummaryField(0);
         }

         this.int_ = new SummaryFieldOffsetItem(summary);
      }
   }

   @Override
   protected void writeTo(ITslvOutputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException {
      super.writeTo(archive, reportDefinition);
      archive.startRecord(90, 1793, 1);
      archive.storeInt8(this.do_.value());
      archive.storeBoolean(this.for_);
      archive.endRecord();
      this.int_.save(archive, reportDefinition.getFieldManager());
      this.if_.writeTo(archive, reportDefinition);
      archive.startRecord(91, 1793, 0);
      archive.endRecord();
   }

   @Override
   protected void readFrom(ITslvInputRecordArchive archive, IReportDefinition reportDefinition, ValueGridDefinition gridDefinition) throws SaveLoadException {
      super.readFrom(archive, reportDefinition, gridDefinition);
      archive.startRecord(90, 1793, 2);
      this.do_ = ValueGridOrientation.fromValue(archive.loadInt8());
      this.for_ = archive.loadBoolean();
      archive.endRecord();
      this.int_ = SummaryFieldOffsetItem.createFromArchive(archive, reportDefinition.getFieldManager());
      this.if_ = CrossTabSaveState.readFrom(archive, reportDefinition);
      archive.startRecord(91, 1793, 2);
      archive.endRecord();
   }
}
