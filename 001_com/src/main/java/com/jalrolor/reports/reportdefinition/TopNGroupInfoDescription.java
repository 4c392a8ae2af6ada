/*
 * Mutable description of a group's top-N settings. It either starts empty or copies a live
 * ITopNGroupInfo, turning that object's sort field into a FormulaDescription of name, text, syntax
 * and null treatment. getSortField later rebuilds a formula field from that description through
 * the field manager.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.NumberValue;

public class TopNGroupInfoDescription implements ITopNGroupInfoAdapter {
   /**
    * Used only by getSortField to create formula fields.
    */
   private IFieldManager m_fieldManager;
   private String m_displayString;
   private boolean m_includeOthers;
   private boolean m_isPercentMode;
   private boolean m_isShowAll = false;
   /**
    * Null means no sort field, and getSortField then returns null.
    */
   private FormulaDescription m_formulaDescription;
   private NumberValue m_threshold;
   private int m_count = 0;
   private double m_percent = (double)0.0F;

   public TopNGroupInfoDescription(IFieldManager fieldManager) {
      this.m_fieldManager = fieldManager;
   }

   /**
    * Copies the counters and flags directly. The sort field is kept only as its description and
    * sort value; when the source has none, both stay null.
    */
   public TopNGroupInfoDescription(ITopNGroupInfo topNGroupInfo, IFieldManager fieldManager) {
      this.m_fieldManager = fieldManager;
      this.m_displayString = topNGroupInfo.getOthersLabel();
      this.m_includeOthers = topNGroupInfo.isIncludeOthers();
      this.m_isPercentMode = topNGroupInfo.isPercentMode();
      this.m_isShowAll = topNGroupInfo.isAll();
      this.m_count = topNGroupInfo.getCount();
      this.m_percent = topNGroupInfo.getPercent();
      ConditionalGroupSortFormulaFieldDefinition sortField = topNGroupInfo.getSortField();
      if (sortField != null) {
         this.m_formulaDescription = new FormulaDescription(sortField.getName(), sortField.getFormulaText(), sortField.getSyntax(), sortField.getNullTreatment());
         this.m_threshold = sortField.getSortValue();
      }

   }

   @Override
   public void setCount(int number) {
      // Stores the count that getCount returns.
      this.m_count = number;
   }

   @Override
   public void setPercent(double percentage) {
      this.m_percent = percentage;
   }

   @Override
   public void setIncludeOthers(boolean includeOthers) {
      this.m_includeOthers = includeOthers;
   }

   @Override
   public void setAll(boolean isShowAll) {
      this.m_isShowAll = isShowAll;
   }

   @Override
   public void setOthersLabel(String description) {
      this.m_displayString = description;
   }

   @Override
   public void setFormulaDescription(FormulaDescription formulaDescription) {
      this.m_formulaDescription = formulaDescription;
   }

   @Override
   public void setPercentMode(boolean percentMode) {
      this.m_isPercentMode = percentMode;
   }

   @Override
   public int getCount() {
      return this.m_count;
   }

   @Override
   public double getPercent() {
      return this.m_percent;
   }

   @Override
   public boolean isIncludeOthers() {
      return this.m_includeOthers;
   }

   @Override
   public boolean isAll() {
      return this.m_isShowAll;
   }

   @Override
   public String getOthersLabel() {
      return this.m_displayString;
   }

   @Override
   public ConditionalGroupSortFormulaFieldDefinition getSortField() {
      if (this.m_formulaDescription != null) {
         ConditionalGroupSortFormulaFieldDefinition sortField = (ConditionalGroupSortFormulaFieldDefinition)this.m_fieldManager.createFormulaField(this.m_formulaDescription.name, FormulaFieldDefinitionBase.FormulaType.topNValueFormula);
         sortField.setFormulaText(this.m_formulaDescription.formulaText, this.m_formulaDescription.syntax);
         sortField.initNullTreatment(this.m_formulaDescription.nullTreatment);
         return sortField;
      } else {
         return null;
      }
   }

   @Override
   public boolean isPercentMode() {
      return this.m_isPercentMode;
   }

   @Override
   public int getSortOrder() {
      // Always throws, as do getThreshold, setThreshold and setSortOrder.
      throw new UnsupportedOperationException();
   }

   @Override
   public double getThreshold() {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setThreshold(double threshold) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setSortOrder(int order) {
      throw new UnsupportedOperationException();
   }
}
