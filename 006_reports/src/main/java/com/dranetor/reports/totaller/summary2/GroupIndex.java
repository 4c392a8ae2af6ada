/*
 * Maps group levels to the group nodes added for them, in a table sized from the group tree's
 * count. Adding a node files it under its level, then registers each pending summary entry of its
 * totals with the node's processor, together with the node filed under that field's index.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.summaries.TotalsBuilder;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.totaller.summary.SummaryItem;

import java.util.List;

class GroupIndex {
   private SummaryItem[] groupTable = null;
   private int groupCount = 0;

   GroupIndex(GroupTree2 groupInfo) {
      this.groupCount = groupInfo.getGroupCount();
      this.groupTable = new SummaryItem[this.groupCount];
   }

   void addGroup(GroupNode4 group) throws TotallerException {
      int i = group.getGroup().getLevel();
      this.groupTable[i] = group;
      TotalsBuilder totals = group.getGroup();
      CrystalAssert.check(totals != null);
      List entries = totals.getPendingEntries();

      for(int j = 0; j < entries.size(); ++j) {
         SummaryInfo context = (SummaryInfo)entries.get(j);
         SummaryFieldDefinition iField = (SummaryFieldDefinition)context.getField();
         // The slot is read at registration time, so it is null unless a node for that index was
         // added earlier or is this node itself.
         int groupNum = iField.getIndex();
         int fieldIndex = totals.indexOfField(iField);
         GroupProcessor processor = group.getProcessor();
         processor.register(fieldIndex, group, this.groupTable[groupNum]);
      }

   }
}
