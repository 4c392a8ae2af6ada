/*
 * Undoable command that changes a group's options and the report's group sort list as one step.
 * create validates the request and builds the two child commands. prepare and redo run the options
 * change before the sort change, and undo reverses that order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.List;

public final class UnifiedGroupSortCommand extends ReportCommand {
   /**
    * Both are set by create; the methods still skip either one if it is null.
    */
   private ReportCommand m_sortFieldsCommand;
   private ReportCommand m_groupOptionsCommand;

   private UnifiedGroupSortCommand(ReportDocument reportDoc) {
      super(reportDoc, "UnifiedGroupSortCommand");
   }

   @Override
   public boolean isUndoable() {
      return true;
   }

   @Override
   protected void prepare() throws CrystalException {
      if (this.m_groupOptionsCommand != null) {
         this.m_groupOptionsCommand.prepare();
      }

      if (this.m_sortFieldsCommand != null) {
         this.m_sortFieldsCommand.prepare();
      }

   }

   @Override
   protected void undo() throws CrystalException {
      // Undoes the sort-field change first, the reverse of redo, so each child is rolled back
      // against the state it saw when it ran.
      if (this.m_sortFieldsCommand != null) {
         this.m_sortFieldsCommand.undo();
      }

      if (this.m_groupOptionsCommand != null) {
         this.m_groupOptionsCommand.undo();
      }

   }

   @Override
   protected void redo() throws CrystalException {
      if (this.m_groupOptionsCommand != null) {
         this.m_groupOptionsCommand.redo();
      }

      if (this.m_sortFieldsCommand != null) {
         this.m_sortFieldsCommand.redo();
      }

   }

   /**
    * groupIndex is 1-based and must be between 1 and the group count. With top-N info, the sort
    * field must be an ascending or descending summary of that same group. Without it, the sort
    * field's formula form must match the group's condition field. Any violation throws
    * InvalidArgumentException.
    */
   public static ReportCommand create(ReportDocument doc, int groupIndex, SortField sortField, ITopNGroupInfo topNGroupInfo) throws CrystalException {
      if (doc != null && groupIndex >= 1 && sortField != null) {
         ReportDefinition reportDef = doc.getReportDefinition();
         if (reportDef.getGroupCount() < groupIndex) {
            throw new InvalidArgumentException();
         } else {
            // Converts to a 0-based index, so group 2 of 3 reads area pair 1.
            AreaPair.GroupAreaPair groupAreaPair = reportDef.getGroupAreaPair(groupIndex - 1);
            // Edits go to this new description, which ChangeGroupOptionsCommand applies when the
            // command runs.
            GroupOptionsDescription groupOptions = new GroupOptionsDescription(groupAreaPair.getGroupOptions());
            if (topNGroupInfo != null) {
               if (sortField.getField() instanceof SummaryFieldDefinition && (sortField.getDirection() == SortDirection.ascending || sortField.getDirection() == SortDirection.descending)) {
                  SummaryFieldDefinition sumFieldDef = (SummaryFieldDefinition)sortField.getField();
                  if (sumFieldDef.getGroupIndex() != groupIndex) {
                     throw new InvalidArgumentException();
                  }
               } else {
                  throw new InvalidArgumentException();
               }
            } else if (!sortField.getField().getFormulaForm().equals(groupOptions.getConditionField().getFormulaForm())) {
               throw new InvalidArgumentException();
            }

            if (topNGroupInfo != null) {
               groupOptions.setTopNInfo(topNGroupInfo);
            }

            UnifiedGroupSortCommand unifiedGroupSortCommand = new UnifiedGroupSortCommand(doc);
            List sortFields = reportDef.getGroupSortFields();
            int newSortPosition;
            int i;
            if (topNGroupInfo != null) {
               // stays 1 when no sort field for this group exists yet, so the new one is inserted
               newSortPosition = 1;

               // Each existing entry is cast to SummaryFieldDefinition and is treated as ordered
               // by group index. A matching group's entry is replaced; otherwise the loop stops at
               // the first higher group. For example, with groups [1, 3] and groupIndex 2, the
               // loop stops at i=1 and the insert gives [1, 2, 3]. With groupIndex 4 the loop runs
               // out at i=2 and the field is appended.
               for(i = 0; i < sortFields.size(); ++i) {
                  SortField existingGroupSortField = (SortField)sortFields.get(i);
                  SummaryFieldDefinition existingFieldDef = (SummaryFieldDefinition)existingGroupSortField.getField();
                  if (existingFieldDef.getGroupIndex() == groupIndex) {
                     newSortPosition = 0;
                     sortFields.set(i, sortField);
                     break;
                  }

                  if (groupIndex < existingFieldDef.getGroupIndex()) {
                     break;
                  }
               }

               if (newSortPosition != 0) {
                  sortFields.add(i, sortField);
               }
            } else {
               // Removes every entry for this group. Decrementing i re-checks the slot the next
               // element shifted into: [2, 2, 3] with groupIndex 2 becomes [2, 3], then [3].
               for(i = 0; i < sortFields.size(); ++i) {
                  SortField existingGroupSortField = (SortField)sortFields.get(i);
                  SummaryFieldDefinition existingFieldDef = (SummaryFieldDefinition)existingGroupSortField.getField();
                  if (existingFieldDef.getGroupIndex() == groupIndex) {
                     sortFields.remove(i);
                     --i;
                  }
               }

               // A group in specified order keeps that direction; otherwise it takes the sort
               // field's direction.
               if (groupOptions.getSortDirection() != SortDirection.specifiedOrder) {
                  groupOptions.setSortDirection(sortField.direction);
               }
            }

            // Reuses the pair's current repeat-header, keep-together and spacing settings, so only
            // the options and the sort list change.
            unifiedGroupSortCommand.m_groupOptionsCommand = ChangeGroupOptionsCommand.create(doc, groupOptions, groupAreaPair.isRepeatHeader(), groupAreaPair.isKeepTogether(), groupAreaPair.getSpacing());
            unifiedGroupSortCommand.m_sortFieldsCommand = ChangeSortFieldsCommand.create(doc, sortFields, ChangeSortFieldsCommand.SortType.GROUP_SORT);
            return unifiedGroupSortCommand;
         }
      } else {
         throw new InvalidArgumentException();
      }
   }
}
