package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.GroupSortDefinition;
import com.dranetor.reports.reportdefinition.SortOrder;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.GroupSummary;
import com.dranetor.reports.totaller.context.ReportContext;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.context.SummaryManager;
import com.dranetor.reports.totaller.summaries.AggregateDispatcher;

/**
 * The ChildTotaller is a node that has a parent totaller.
 */
class ChildTotaller extends TotalNode
{

   // The parent totaller.
   private BaseTotaller m_parent = null;

   /**
    * @param value1 Value
    * @param value2 Value
    * @param totaller BaseTotaller
    */
   ChildTotaller(Value value1, Value value2,
                 BaseTotaller totaller)
   {
      super(value1, value2);
      m_parent = totaller;
      // initialize runs after m_parent is set but before subclass constructors assign their
      // fields, so SummaryTotaller.m_groupKey is still null here.
      initialize();
   }

   /**
    * Returns the owner of the parent totaller.
    */
   public SummaryBase getOwner()
   {
      return m_parent.getOwner();
   }

   public SummaryBuilder getSortSpec()
   {
      return m_parent.getSortSpec();
   }

   GroupSummary getSpec()
   {
      // The cast requires the parent's sort spec to be a GroupSummary.
      return ( (GroupSummary) m_parent.getSortSpec());
   }

   public AggregateDispatcher getFormatter()
   {
      return m_parent.getFormatter();
   }

   /**
    * @return ReportContext
    */
   ReportContext getFormulaSpec()
   {
      return m_parent.getSortSpec().getRunningSummary();
   }

   /**
    * Returns the parent totaller.
    */
   BaseTotaller createLeafNode()
   {
      // This returns the existing parent; nothing is created.
      return m_parent;
   }

   /**
    * Replaces the parent totaller.
    *
    * @param totaller BaseTotaller
    */
   void setParent(BaseTotaller totaller)
   {
      m_parent = totaller;
   }

   public void addRecord(FieldKey record, EntryIndex position) throws
      TotallerException
   {
      super.addRecord(record, position);
   }

   /**
    * Registers this node with the position, removes it from the
    * formatter when needed and lets the child finish its group.
    */
   void processChildren(EntryIndex position) throws TotallerException
   {
      SummaryManager summaryManager = getOptions();
      BaseTotaller spec = getChild();

      // Without presorted input the position is null and nothing is registered.
      if ( position != null)
      {
         position.register(this);
      }

      // Levels above the first level leave the formatter unless drill-down is on. With first level
      // 3, group counts 1 and 2 are removed.
      if ( summaryManager.getFirstLevel()
         > getGroupCount()
         && !summaryManager.hasDrillDown())
      {
         getFormatter().remove(this);
      }

      if ( summaryManager.getLastVoidLevel()
         > getGroupCount())
      {
         // The child finishes its group only while this level is above the last void level.
         spec.finishGroup(position);
      }
   }

   /**
    * Returns the formatted text that labels the total of this subtotaller.
    */
   String getTotalText() throws TotallerException
   {
      // Flat mode formats from this node's own values; otherwise the group definitions format the
      // label.
      if ( getOptions().isFlat())
      {
         return formatTotalText();
      }
      return getOwner().getGroupDefinitions()
         .formatText( ( (GroupSummary) getSortSpec()).getSummaryDef(),
                     getLevelIndex());
   }

   // Returns formatted value for this group's name.
   private String formatTotalText()
   {
      GroupSummary boxSettings = getSpec();
      GroupSortDefinition fgi = boxSettings.getSummaryFormat();

      if (!isSpecial())
      {
         Value groupTwo = null;
         Value groupOne = null;
         Object rangeValue = null;

         // Separate values fill both slots. SPECIFIED order passes the first value as groupOne;
         // otherwise it goes in the second slot.
         if ( fgi.usesSeparateValues())
         {
            groupOne = getFirstValue();
            groupTwo = getSecondValue();
         }
         else if ( fgi.getSortDirection() == SortOrder.SPECIFIED)
         {
            groupOne = getFirstValue();
         }
         else
         {
            groupTwo = getFirstValue();
         }

         StringValue name = ValueFormatter.formatGroupName(groupOne,
            groupTwo, null, fgi, true,
            false, boxSettings.getSummaryDef()
            .getFormatOptions(),
            this.getOptions().getLocale());

         // A null name gives an empty label.
         return name == null ? "" : name.getString();
      }

      // Special nodes use the fixed sort-options text instead of their values.
      return fgi.getSortOptions().text;
   }
}
