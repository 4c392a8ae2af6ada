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
class d extends h {
   private ValueGridOrientation do_;
   private f if_ = null;
   private SummaryFieldOffsetItem int_ = null;
   private boolean for_ = false;

   public d() {
   }

   @Override
   boolean if__2(ValueGridDefinition definition, List list) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      CrossTabObject crossTab = crossTabDefinition.e0();
      if(crossTab == null) {
         return true;
      } else if(this.for_ != crossTabDefinition.eY()) {
         return true;
      } else if(this.do_ != crossTabDefinition.eT()) {
         return true;
      } else {
         int summaryIndex = crossTabDefinition.e1();
         if(summaryIndex >= crossTab.dM()) {
            return true;
         } else {
            SummaryFieldDefinition summary = (SummaryFieldDefinition)crossTab.Y(summaryIndex);
            if(this.int_ == null) {
               return false;
            } else if(this.int_.a(summary, list)) {
               return true;
            } else if(this.if_ == null) {
               return false;
            } else if(this.if_.a(crossTab, list)) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   @Override
   boolean a(ValueGridDefinition definition, List list) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      CrossTabObject crossTab = crossTabDefinition.e0();
      if(crossTab == null) {
         return true;
      } else {
         ValueGridOrientation orientation = crossTabDefinition.eT();
         // a change between the 0/2 and the 1/3 orientations counts as a change
         switch(this.do_.a()) {
         case 0:
         case 2:
            switch(orientation.a()) {
            case 1:
            case 3:
               return true;
            default:
               break;
            }
            break;
         case 1:
         case 3:
            switch(orientation.a()) {
            case 0:
            case 2:
               return true;
            default:
               break;
            }
         }

         if(this.if_ == null) {
            return false;
         } else if(this.if_.a(crossTab, list)) {
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   void a(ValueGridDefinition definition) {
      CrossTabValueGridDefinition crossTabDefinition = (CrossTabValueGridDefinition)definition;
      this.do_ = crossTabDefinition.eT();
      this.for_ = crossTabDefinition.eY();
      CrossTabObject crossTab = crossTabDefinition.e0();
      if(crossTab == null) {
         CrystalAssert.a(false);
      } else {
         this.if_ = f.a(crossTab);
         SummaryFieldDefinition summary = (SummaryFieldDefinition)crossTabDefinition.eZ();
         int summaryCount = crossTab.dM();
         int index = 0;

         // Summaries are matched by identity, not equals.
         while(index < summaryCount && summary != crossTab.Y(index)) {
            ++index;
         }

         // fall back to the first summary when the current one is not in the cross-tab
         if(index == summaryCount) {
            if(summaryCount <= 0) {
               CrystalAssert.a(false, "The number of summaries = 0.");
               return;
            }

            summary = (SummaryFieldDefinition)crossTab.Y(0);
         }

         this.int_ = new SummaryFieldOffsetItem(summary);
      }
   }

   @Override
   protected void a(ITslvOutputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException {
      super.a(archive, reportDefinition);
      archive.startRecord(90, 1793, 1);
      archive.storeInt8(this.do_.a());
      archive.storeBoolean(this.for_);
      archive.endRecord();
      this.int_.a(archive, reportDefinition.ro());
      this.if_.a(archive, reportDefinition);
      archive.startRecord(91, 1793, 0);
      archive.endRecord();
   }

   @Override
   protected void a(ITslvInputRecordArchive archive, IReportDefinition reportDefinition, ValueGridDefinition gridDefinition) throws SaveLoadException {
      super.a(archive, reportDefinition, gridDefinition);
      archive.startRecord(90, 1793, 2);
      this.do_ = ValueGridOrientation.a(archive.loadInt8());
      this.for_ = archive.loadBoolean();
      archive.endRecord();
      this.int_ = SummaryFieldOffsetItem.new__3(archive, reportDefinition.ro());
      this.if_ = f.a(archive, reportDefinition);
      archive.startRecord(91, 1793, 2);
      archive.endRecord();
   }
}
