/*
 * Adapts a ReportDocument to the FormulaClient interface used by the formulas package. The
 * accessors delegate to the document or to its report definition. The factory methods resolve
 * group areas with getOrCreateGroupArea and then ask the definition root to build summary or group
 * elements. Each factory method returns null as soon as a needed group area cannot be obtained.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.GroupAreas.GroupAreaPair;

import java.util.Locale;

public class ReportFormulaClient implements FormulaClient {
   /**
    * Document that every call delegates to; it is set once in the constructor.
    */
   private ReportDocument reportContext;

   public ReportFormulaClient(ReportDocument reportContext) {
      this.reportContext = reportContext;
   }

   public ReportDocument getReportContext() {
      return this.reportContext;
   }

   public ReportDocument2 getReportDocument() {
      return this.reportContext.getReportDefinition();
   }

   public FormulaService getFormulaService() {
      return this.reportContext.getFormulaService();
   }

   public FormulaVariableManager getGlobalVariableManager() {
      return this.reportContext.getVariableManager();
   }

   /**
    * Returns the report definition's PrinterSettings object.
    */
   public PrinterSettings getStringComparisonMethod() {
      return this.getReportDocument().getPrinterSettings();
   }

   public Locale getLocale() {
      return this.getReportDocument().getLocale();
   }

   /**
    * A ReportDefinitionException during lookup is turned into null, so callers see an unknown name
    * and a failed lookup the same way.
    */
   public OperandField getFieldByFormulaForm(String formulaForm) {
      try {
         return this.getReportDocument().getDefinitionRoot().getFieldByName(formulaForm);
      } catch (ReportDefinitionException e) {
         return null;
      }
   }

   /**
    * Builds a summary without a group area: it passes false, the document's section kind in the
    * group slot, and null as the last argument.
    */
   public SummaryField2 createFormula(Comparator2 comparator, int summaryType, FieldDefinition2 field, FieldDefinition2 secondField) {
      ReportDocument2 document = this.getReportDocument();
      FormulaContext2 definitionRoot = document.getDefinitionRoot();
      SummaryField2 summary = definitionRoot.createReportElement(comparator, false, summaryType, field, secondField, document.getSectionKind(), null);
      return summary;
   }

   /**
    * The group area is resolved first. The section kind goes in the last argument only when
    * useSectionKind is true, otherwise null is passed.
    */
   public SummaryField2 createFormulaWithFlag(Comparator2 comparator, boolean useSectionKind, int summaryType, FieldDefinition2 field, FieldDefinition2 secondField, FieldDefinition2 groupField, int groupIndex) {
      ReportDocument2 document = this.getReportDocument();
      FormulaContext2 definitionRoot = document.getDefinitionRoot();
      GroupAreaPair groupArea = document.getOrCreateGroupArea(groupField, groupIndex);
      if (groupArea == null) {
         return null;
      } else {
         SummaryField2 summary = definitionRoot.createReportElement(comparator, useSectionKind, summaryType, field, secondField, groupArea, useSectionKind ? document.getSectionKind() : null);
         return summary;
      }
   }

   /**
    * Both group areas must resolve, the from area before the to area. The summary is then created
    * with true, summary type 0 and no second field.
    */
   public SummaryField2 createRangeFormula(Comparator2 comparator, FieldDefinition2 field, FieldDefinition2 fromGroupField, int fromGroupIndex, FieldDefinition2 toGroupField, int toGroupIndex) {
      ReportDocument2 document = this.getReportDocument();
      FormulaContext2 definitionRoot = document.getDefinitionRoot();
      GroupAreaPair fromGroupArea = document.getOrCreateGroupArea(fromGroupField, fromGroupIndex);
      if (fromGroupArea == null) {
         return null;
      } else {
         GroupAreaPair toGroupArea = document.getOrCreateGroupArea(toGroupField, toGroupIndex);
         if (toGroupArea == null) {
            return null;
         } else {
            SummaryField2 summary = definitionRoot.createReportElement(comparator, true, 0, field, null, fromGroupArea, toGroupArea);
            return summary;
         }
      }
   }

   /**
    * Wraps the resolved group area in a group element, or returns null when no area is available.
    */
   public GroupElement createValue(FieldDefinition2 groupField, int groupIndex) {
      ReportDocument2 document = this.getReportDocument();
      FormulaContext2 definitionRoot = document.getDefinitionRoot();
      GroupAreaPair groupArea = document.getOrCreateGroupArea(groupField, groupIndex);
      if (groupArea == null) {
         return null;
      } else {
         GroupElement element = definitionRoot.createGroupElement(groupArea);
         return element;
      }
   }
}
