/*
 * Holds one report's option values, gives them defaults in the constructor, and turns them into
 * two other forms. store writes 29 values through saver in a fixed order, and load reads them back
 * in that same order, so any change to one method must be matched in the other.
 * getProcessingOptions and getContextProcessingOptions copy subsets of the fields into a new
 * options object on each call, passing values rather than this object. Setters keep two pairs of
 * fields in step: caseSensitiveStrings with stringComparisonMethod, and the two
 * verify-on-first-refresh flags with each other.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.Comparator;
import java.util.Locale;

/**
 * Holds per-report options. store and load persist most of them, and getProcessingOptions and
 * getContextProcessingOptions bundle them for data processing. isSuppressData and
 * linkDependentSupression are never written by store, so they return to their constructor values
 * when a saved report is loaded; stringComparisonMethod follows the loaded caseSensitiveStrings.
 */
public class ReportOptions {
   private boolean useIndexForSpeed;
   private ConvertDateTimeType convertDateTimeType;
   private boolean convertDatabaseNullToDefault;
   private boolean debugMode;
   private boolean forceRegenSelection;
   private boolean forceRegenGroups;
   private boolean forceRegenFormulas;
   private boolean forceRegenSorting;
   private boolean forceRegenSummaries;
   /**
    * This is the only option saved as a number rather than a boolean, through storeInt16s and
    * loadInt16s; neither processing-options builder passes it on.
    */
   private int zoomMode;
   private boolean caseSensitiveStrings;
   private boolean autoArrangeLines;
   private boolean createGroupTree;
   private boolean cartesianProduct;
   private boolean doAsyncQuery;
   private boolean selectDistinctRecords;
   private boolean browseDistinctRecords;
   /**
    * After either verify setter runs, this field equals verifyStoredProceduresOnFirstRefresh,
    * because each of those setters writes both fields. Only load can leave the two different, when
    * the saved record holds its own value for the second flag.
    */
   private boolean verifyOnFirstRefresh;
   private boolean verifyStoredProceduresOnFirstRefresh;
   private boolean convertOtherNullsToDefault;
   private boolean maintainPre9Behaviour;
   private boolean includeDiscardedOthersInSummaryCalculation;
   private boolean enableHorizontalFormatting;
   private boolean respectKeepGroupTogetherOnFirstPage;
   private boolean promptForHyperlinks;
   private boolean includeDynamicRRIActions;
   private boolean showDynamicColumns;
   private boolean useCRPromptOrderForDataParameters;
   /**
    * Only the two getProcessingOptions overloads read this field, where it is ORed with
    * linkDependentSupression into their last argument.
    */
   private boolean isSuppressData;
   /**
    * Kept in step with caseSensitiveStrings by setCaseSensitiveStringsOption, which load also uses.
    */
   private StringComparisonMethod stringComparisonMethod;
   private boolean linkDependentSupression;
   private boolean disableReportValidation;

   /**
    * Most flags start false. useIndexForSpeed, debugMode, createGroupTree, browseDistinctRecords,
    * includeDiscardedOthersInSummaryCalculation, enableHorizontalFormatting, promptForHyperlinks
    * and showDynamicColumns start true. load falls back on these values for several options that a
    * short saved record leaves out.
    */
   public ReportOptions() {
      this.useIndexForSpeed = true;
      this.convertDateTimeType = ConvertDateTimeType.keepDateTime;
      this.convertDatabaseNullToDefault = false;
      this.debugMode = true;
      this.forceRegenSelection = false;
      this.forceRegenGroups = false;
      this.forceRegenFormulas = false;
      this.forceRegenSorting = false;
      this.forceRegenSummaries = false;
      this.zoomMode = 1;
      this.caseSensitiveStrings = false;
      this.autoArrangeLines = false;
      this.createGroupTree = true;
      this.cartesianProduct = false;
      this.doAsyncQuery = false;
      this.selectDistinctRecords = false;
      this.browseDistinctRecords = true;
      this.verifyOnFirstRefresh = false;
      this.verifyStoredProceduresOnFirstRefresh = false;
      this.convertOtherNullsToDefault = false;
      this.maintainPre9Behaviour = false;
      this.includeDiscardedOthersInSummaryCalculation = true;
      this.enableHorizontalFormatting = true;
      this.respectKeepGroupTogetherOnFirstPage = false;
      this.promptForHyperlinks = true;
      this.includeDynamicRRIActions = false;
      this.showDynamicColumns = true;
      this.useCRPromptOrderForDataParameters = false;
      this.isSuppressData = false;
      // This matches caseSensitiveStrings = false above. getContextProcessingOptions reads this
      // field while getStringComparator reads the boolean, so the two must agree from the start.
      this.stringComparisonMethod = StringComparisonMethod.caseInsensitive;
      this.linkDependentSupression = false;
      this.disableReportValidation = false;
   }

   public boolean getUseIndexForSpeedOption() {
      return this.useIndexForSpeed;
   }

   public void setUseIndexForSpeedOption(boolean useIndexForSpeed) {
      this.useIndexForSpeed = useIndexForSpeed;
   }

   public ConvertDateTimeType getConvertDateTimeType() {
      return this.convertDateTimeType;
   }

   public void setConvertDateTimeType(ConvertDateTimeType convertDateTimeType) {
      this.convertDateTimeType = convertDateTimeType;
   }

   public boolean getConvertDatabaseNullToDefaultOption() {
      return this.convertDatabaseNullToDefault;
   }

   public void setConvertDatabaseNullToDefaultOption(boolean convertDatabaseNullToDefault) {
      this.convertDatabaseNullToDefault = convertDatabaseNullToDefault;
   }

   public boolean getConvertOtherNullsToDefaultOption() {
      return this.convertOtherNullsToDefault;
   }

   public void setConvertOtherNullsToDefaultOption(boolean convertOtherNullsToDefault) {
      this.convertOtherNullsToDefault = convertOtherNullsToDefault;
   }

   public boolean getDebugModeOption() {
      return this.debugMode;
   }

   public void setDebugModeOption(boolean debugMode) {
      this.debugMode = debugMode;
   }

   public int getZoomModeOption() {
      return this.zoomMode;
   }

   public void setZoomModeOption(int zoomMode) {
      this.zoomMode = zoomMode;
   }

   public boolean getCaseSensitiveStringsOption() {
      return this.caseSensitiveStrings;
   }

   /**
    * Maps the flag onto stringComparisonMethod: true gives caseSensitive and false gives
    * caseInsensitive. If caseSensitiveStrings were assigned directly anywhere else, this mapping
    * would be skipped, and the method passed by getContextProcessingOptions would no longer match
    * the flag that getStringComparator uses.
    */
   public void setCaseSensitiveStringsOption(boolean caseSensitiveStrings) {
      this.caseSensitiveStrings = caseSensitiveStrings;
      if (this.caseSensitiveStrings) {
         this.stringComparisonMethod = StringComparisonMethod.caseSensitive;
      } else {
         this.stringComparisonMethod = StringComparisonMethod.caseInsensitive;
      }

   }

   public boolean getAutoArrangeLinesOption() {
      return this.autoArrangeLines;
   }

   public void setAutoArrangeLinesOption(boolean autoArrangeLines) {
      this.autoArrangeLines = autoArrangeLines;
   }

   public boolean getCreateGroupTreeOption() {
      return this.createGroupTree;
   }

   public void setCreateGroupTreeOption(boolean createGroupTree) {
      this.createGroupTree = createGroupTree;
   }

   public boolean getCartesianProductOption() {
      return this.cartesianProduct;
   }

   public void setCartesianProductOption(boolean cartesianProduct) {
      this.cartesianProduct = cartesianProduct;
   }

   public boolean getAsyncQueryOption() {
      return this.doAsyncQuery;
   }

   public void setAsyncQueryOption(boolean doAsyncQuery) {
      this.doAsyncQuery = doAsyncQuery;
   }

   public boolean getSelectDistinctRecordsOption() {
      return this.selectDistinctRecords;
   }

   public void setSelectDistinctRecordsOption(boolean selectDistinctRecords) {
      this.selectDistinctRecords = selectDistinctRecords;
   }

   public boolean getBrowseDistinctRecordsOption() {
      return this.browseDistinctRecords;
   }

   public void setBrowseDistinctRecordsOption(boolean browseDistinctRecords) {
      this.browseDistinctRecords = browseDistinctRecords;
   }

   public boolean getVerifyOnFirstRefreshOption() {
      return this.verifyOnFirstRefresh;
   }

   /**
    * Also writes verifyStoredProceduresOnFirstRefresh. Whichever verify setter is called last
    * decides both fields: calling setVerifyStoredProceduresOnFirstRefreshOption(false) and then
    * this setter with true leaves both flags true.
    */
   public void setVerifyOnFirstRefreshOption(boolean verifyOnFirstRefresh) {
      this.verifyOnFirstRefresh = verifyOnFirstRefresh;
      this.verifyStoredProceduresOnFirstRefresh = verifyOnFirstRefresh;
   }

   public void setDisableReportValidationOption(boolean disableReportValidation) {
      this.disableReportValidation = disableReportValidation;
   }

   public boolean getIncludeDiscardedOthersInSummaryCalculationOption() {
      return this.includeDiscardedOthersInSummaryCalculation;
   }

   public void setIncludeDiscardedOthersInSummaryCalculationOption(boolean includeDiscardedOthersInSummaryCalculation) {
      this.includeDiscardedOthersInSummaryCalculation = includeDiscardedOthersInSummaryCalculation;
   }

   public boolean getVerifyStoredProceduresOnFirstRefreshOption() {
      return this.verifyStoredProceduresOnFirstRefresh;
   }

   public boolean getDisableReportValidationOption() {
      return this.disableReportValidation;
   }

   /**
    * Mirrors setVerifyOnFirstRefreshOption in the other direction, so no setter changes one verify
    * flag on its own.
    */
   public void setVerifyStoredProceduresOnFirstRefreshOption(boolean verifyStoredProceduresOnFirstRefresh) {
      this.verifyStoredProceduresOnFirstRefresh = verifyStoredProceduresOnFirstRefresh;
      this.verifyOnFirstRefresh = verifyStoredProceduresOnFirstRefresh;
   }

   public boolean getMaintainPre9BehaviourOption() {
      return this.maintainPre9Behaviour;
   }

   public void setMaintainPre9BehaviourOption(boolean maintainPre9Behaviour) {
      this.maintainPre9Behaviour = maintainPre9Behaviour;
   }

   public void setEnableHorizontalFormatting(boolean enableHorizontalFormatting) {
      this.enableHorizontalFormatting = enableHorizontalFormatting;
   }

   public boolean getEnableHorizontalFormatting() {
      return this.enableHorizontalFormatting;
   }

   public void setRespectKeepGroupTogetherOnFirstPage(boolean respectKeepGroupTogetherOnFirstPage) {
      this.respectKeepGroupTogetherOnFirstPage = respectKeepGroupTogetherOnFirstPage;
   }

   public boolean getRespectKeepGroupTogetherOnFirstPage() {
      return this.respectKeepGroupTogetherOnFirstPage;
   }

   public void setPromptForHyperlinks(boolean promptForHyperlinks) {
      this.promptForHyperlinks = promptForHyperlinks;
   }

   public boolean getPromptForHyperlinks() {
      return this.promptForHyperlinks;
   }

   void setGlobalOptionsSettings() {
   }

   /**
    * Writes the thirteen values up to verifyOnFirstRefresh first, then the sixteen that load reads
    * only conditionally, all in load's exact order. Inserting a value anywhere but just before the
    * final saver.A() call shifts every later value, and load would then assign each one to the
    * wrong field.
    */
   void store(V saver) throws SaveLoadException, ArchiveException {
      saver.A(8009, 3072, 4);
      saver.storeBoolean(this.useIndexForSpeed);
      // The enum is written as its numeric value() and read back by ConvertDateTimeType.from_int.
      // If setConvertDateTimeType was given null, this call throws a NullPointerException.
      saver.storeEnum(this.convertDateTimeType.value());
      saver.storeBoolean(this.convertDatabaseNullToDefault);
      saver.storeBoolean(this.debugMode);
      saver.storeInt16s(this.zoomMode);
      // Only the boolean is saved; load rebuilds stringComparisonMethod from it through the
      // setter.
      saver.storeBoolean(this.caseSensitiveStrings);
      saver.storeBoolean(this.autoArrangeLines);
      saver.storeBoolean(this.createGroupTree);
      saver.storeBoolean(this.cartesianProduct);
      saver.storeBoolean(this.doAsyncQuery);
      saver.storeBoolean(this.selectDistinctRecords);
      saver.storeBoolean(this.browseDistinctRecords);
      saver.storeBoolean(this.verifyOnFirstRefresh);
      saver.storeBoolean(this.convertOtherNullsToDefault);
      // Saved separately from verifyOnFirstRefresh two values earlier, so a loaded report can
      // carry different values in the two verify fields even though the setters keep them equal.
      saver.storeBoolean(this.verifyStoredProceduresOnFirstRefresh);
      saver.storeBoolean(this.maintainPre9Behaviour);
      saver.storeBoolean(this.respectKeepGroupTogetherOnFirstPage);
      saver.storeBoolean(this.includeDiscardedOthersInSummaryCalculation);
      saver.storeBoolean(this.enableHorizontalFormatting);
      // The five forceRegen flags are written in the same order that getContextProcessingOptions
      // passes them: selection, groups, formulas, sorting, summaries.
      saver.storeBoolean(this.forceRegenSelection);
      saver.storeBoolean(this.forceRegenGroups);
      saver.storeBoolean(this.forceRegenFormulas);
      saver.storeBoolean(this.forceRegenSorting);
      saver.storeBoolean(this.forceRegenSummaries);
      saver.storeBoolean(this.promptForHyperlinks);
      saver.storeBoolean(this.includeDynamicRRIActions);
      saver.storeBoolean(this.showDynamicColumns);
      saver.storeBoolean(this.useCRPromptOrderForDataParameters);
      saver.storeBoolean(this.disableReportValidation);
      saver.A();
   }

   /**
    * Reads the first thirteen values without any check, and each later value only when loader.F()
    * is positive. The fallback for a skipped value depends on the field:
    * convertOtherNullsToDefault and maintainPre9Behaviour become false,
    * verifyStoredProceduresOnFirstRefresh copies verifyOnFirstRefresh, and every field after those
    * keeps the value it held before load.
    */
   void load(L loader) throws SaveLoadException, ArchiveException {
      loader.A(8009, 3072, 8003);
      this.useIndexForSpeed = loader.loadBoolean();
      // from_int reverses the value() call in store, turning the stored number back into the enum.
      this.convertDateTimeType = ConvertDateTimeType.from_int(loader.loadEnum());
      this.convertDatabaseNullToDefault = loader.loadBoolean();
      this.debugMode = loader.loadBoolean();
      this.zoomMode = loader.loadInt16s();
      // Goes through the setter rather than assigning the field, so stringComparisonMethod matches
      // the loaded flag.
      this.setCaseSensitiveStringsOption(loader.loadBoolean());
      this.autoArrangeLines = loader.loadBoolean();
      this.createGroupTree = loader.loadBoolean();
      this.cartesianProduct = loader.loadBoolean();
      this.doAsyncQuery = loader.loadBoolean();
      this.selectDistinctRecords = loader.loadBoolean();
      this.browseDistinctRecords = loader.loadBoolean();
      this.verifyOnFirstRefresh = loader.loadBoolean();
      // The remaining options are read only while the record still has data left
      this.convertOtherNullsToDefault = false;
      if (loader.F() > 0) {
         this.convertOtherNullsToDefault = loader.loadBoolean();
      }

      // Example: a record that ends right after convertOtherNullsToDefault, with
      // verifyOnFirstRefresh loaded as true, leaves both verify flags true, the same state the
      // setters would produce.
      this.verifyStoredProceduresOnFirstRefresh = this.verifyOnFirstRefresh;
      if (loader.F() > 0) {
         this.verifyStoredProceduresOnFirstRefresh = loader.loadBoolean();
      }

      this.maintainPre9Behaviour = false;
      if (loader.F() > 0) {
         this.maintainPre9Behaviour = loader.loadBoolean();
      }

      // Unlike the three fields above, this field and the ones after it are not reset before their
      // check. When loader.F() is not positive they keep their current values: constructor
      // defaults on a new object, or whatever setters assigned before load was called.
      if (loader.F() > 0) {
         this.respectKeepGroupTogetherOnFirstPage = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.includeDiscardedOthersInSummaryCalculation = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.enableHorizontalFormatting = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.forceRegenSelection = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.forceRegenGroups = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.forceRegenFormulas = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.forceRegenSorting = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.forceRegenSummaries = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.promptForHyperlinks = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.includeDynamicRRIActions = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.showDynamicColumns = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.useCRPromptOrderForDataParameters = loader.loadBoolean();
      }

      if (loader.F() > 0) {
         this.disableReportValidation = loader.loadBoolean();
      }

      loader.A();
   }

   public StringComparisonMethod getStringComparisonMethod() {
      return this.stringComparisonMethod;
   }

   /**
    * Passes the boolean flag itself to StringUtil, while getContextProcessingOptions passes
    * stringComparisonMethod. setCaseSensitiveStringsOption is what keeps these two sources
    * consistent.
    */
   public Comparator<String> getStringComparator(Locale locale) {
      return StringUtil.getStringComparator(locale, this.caseSensitiveStrings);
   }

   public void setForceRegenSummaries(boolean forceRegenSummaries) {
      this.forceRegenSummaries = forceRegenSummaries;
   }

   public boolean getForceRegenSummaries() {
      return this.forceRegenSummaries;
   }

   public void setForceRegenSorting(boolean forceRegenSorting) {
      this.forceRegenSorting = forceRegenSorting;
   }

   public boolean getForceRegenSorting() {
      return this.forceRegenSorting;
   }

   public void setForceRegenFormulas(boolean forceRegenFormulas) {
      this.forceRegenFormulas = forceRegenFormulas;
   }

   public boolean getForceRegenFormulas() {
      return this.forceRegenFormulas;
   }

   public void setForceRegenGroups(boolean forceRegenGroups) {
      this.forceRegenGroups = forceRegenGroups;
   }

   public boolean getForceRegenGroups() {
      return this.forceRegenGroups;
   }

   public void setForceRegenSelection(boolean forceRegenSelection) {
      this.forceRegenSelection = forceRegenSelection;
   }

   public boolean getForceRegenSelection() {
      return this.forceRegenSelection;
   }

   /**
    * Pairs with getIncludeDynamicRRIActions despite the different name; both use the
    * includeDynamicRRIActions field.
    */
   public void setIncludeDynamicActions(boolean includeDynamicRRIActions) {
      this.includeDynamicRRIActions = includeDynamicRRIActions;
   }

   public boolean getIncludeDynamicRRIActions() {
      return this.includeDynamicRRIActions;
   }

   public void setShowDynamicColumns(boolean showDynamicColumns) {
      this.showDynamicColumns = showDynamicColumns;
   }

   public boolean getShowDynamicColumns() {
      return this.showDynamicColumns;
   }

   public void setUseCRPromptOrderForDataParameters(boolean useCRPromptOrderForDataParameters) {
      this.useCRPromptOrderForDataParameters = useCRPromptOrderForDataParameters;
   }

   public boolean getUseCRPromptOrderForDataParameters() {
      return this.useCRPromptOrderForDataParameters;
   }

   /**
    * There is no matching getter. This value shows only through the last argument of
    * getProcessingOptions.
    */
   public void setIsSuppressData(boolean isSuppressData) {
      this.isSuppressData = isSuppressData;
   }

   public boolean isLinkDependentSupression() {
      return this.linkDependentSupression;
   }

   public void setLinkDependentSupression(boolean linkDependentSupression) {
      this.linkDependentSupression = linkDependentSupression;
   }

   /**
    * Builds a new ProcessingOptions on each call, with 0 as the fifth argument. The last argument
    * is true when either suppression flag is set: isSuppressData false and linkDependentSupression
    * true gives true.
    */
   public ProcessingOptions getProcessingOptions() throws DataProcessingException {
      return new ProcessingOptions(this.getUseIndexForSpeedOption(), this.getIncludeDiscardedOthersInSummaryCalculationOption(), this.getCaseSensitiveStringsOption(), this.getAsyncQueryOption(), 0, this.getConvertDateTimeType(), this.isSuppressData || this.linkDependentSupression);
   }

   /**
    * Same as the no-argument overload, except the fifth argument comes from value, raised to at
    * least 0 by Math.max: -3 becomes 0 and 5 stays 5. getProcessingOptions(0) therefore builds the
    * same arguments as the no-argument form.
    */
   public ProcessingOptions getProcessingOptions(int value) throws DataProcessingException {
      return new ProcessingOptions(this.getUseIndexForSpeedOption(), this.getIncludeDiscardedOthersInSummaryCalculationOption(), this.getCaseSensitiveStringsOption(), this.getAsyncQueryOption(), Math.max(value, 0), this.getConvertDateTimeType(), this.isSuppressData || this.linkDependentSupression);
   }

   /**
    * Passes stringComparisonMethod rather than the caseSensitiveStrings flag, along with the two
    * null-conversion flags, selectDistinctRecords and the five forceRegen flags. locale is passed
    * through unchanged and is not checked here.
    */
   public ContextProcessingOptions getContextProcessingOptions(Locale locale) throws DataProcessingException {
      return new ContextProcessingOptions(locale, this.getStringComparisonMethod(), this.getConvertDatabaseNullToDefaultOption(), this.getConvertOtherNullsToDefaultOption(), this.getSelectDistinctRecordsOption(), this.getForceRegenSelection(), this.getForceRegenGroups(), this.getForceRegenFormulas(), this.getForceRegenSorting(), this.getForceRegenSummaries());
   }
}
