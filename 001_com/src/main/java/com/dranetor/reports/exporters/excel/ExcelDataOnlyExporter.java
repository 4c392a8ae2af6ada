/*
 * Exports report record content to a data-only Excel workbook by handing layout and writing to an
 * ExcelDataOnlyExportFormatter, while this class owns the option set that shapes the output.
 * setExportProperties reads options given as new-style property IDs into a copy, lets legacy
 * Export.XLS-DATAONLY settings override them, and only then replaces the live set.
 * setReportDefinition may then switch to constant column widths when the chosen base area is
 * absent from the report. A job runs initializeExportJob, then processRecordContent, then
 * finalizeExportJob, and the formatter and output stream exist only between the first and last of
 * these. The nested PropertyNameResolver converts legacy-named property sets into the new IDs and
 * folds the base-area type and group number into one area value.
 */
package com.dranetor.reports.exporters.excel;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.formatter.ExcelDataOnlyExportFormatter;
import com.dranetor.reports.exporters.excel.formatter.ExcelDataOnlyExportOptions;
import com.dranetor.reports.exportinterface2.IDataCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IReportDefinitionConsumer;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.util.ExportPropertyEvaluationHelper;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.exportinterface2.util.LegacyExporterNameResolverImpl;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.IReportDefinition;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Properties;

public class ExcelDataOnlyExporter extends ExporterBase implements IDataCentricCrystalExporter, IReportDefinitionConsumer
{
   /**
    * Same name as the literal the constructor hands to the base class; the two are separate copies
    * and must be kept equal by hand.
    */
   private static final String propertiesFileName = "excel97dataonly_properties.xml";
   /**
    * New-style property IDs. setExportProperties, validateAndFilterExportProperties and
    * PropertyNameResolver spell these strings out literally instead of using the constants, so
    * renaming one means editing every copy.
    */
   public static final String useConstantColumnWidthPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.useConstantColumnWidth";
   public static final String constantColumnWidthPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth";
   public static final String columnWidthBasedOnPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn";
   public static final String exportObjectFormattingPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting";
   public static final String exportImagesPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.exportImages";
   public static final String useWSFunctionsForSummariesPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries";
   public static final String keepRelativeObjectPositionPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition";
   public static final String keepColumnAlignmentPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment";
   public static final String includePageAreasPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas";
   public static final String simplifyPageHeadersPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders";
   public static final String showGroupOutlinesPropertyID = "com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines";
   private ExcelDataOnlyExportFormatter formatter = null;
   /**
    * Destination stream for the current job, held from initializeExportJob until finalizeExportJob
    * passes it to the formatter and drops it.
    */
   private OutputStream output = null;
   /**
    * Live options: setExportProperties swaps in a new object, while setReportDefinition edits the
    * current object in place.
    */
   private ExcelDataOnlyExportOptions exportOptions = new ExcelDataOnlyExportOptions();
   /**
    * Legacy option names, read through getLegacyOption in loadLegacySettings; values found there
    * override the new-style properties.
    */
   public static final String XLSDATAONLY_OPTIONS = "Export.XLS-DATAONLY";
   public static final String XLS_EXPORT_EXPORTPAGEAREA = "Export.XLS-DATAONLY.ExportPageHeaderFooter";
   public static final String XLS_EXPORT_PAGEAREAEXPORTTYPE = "Export.XLS-DATAONLY.PageAreaExportType";
   public static final String XLS_EXPORT_COLUMNWIDTHBASEAREA = "Export.XLS-DATAONLY.ColumnWidthBaseArea";
   public static final String XLS_EXPORT_COLUMNWIDTHGPOUPNUM = "Export.XLS-DATAONLY.ColumnWidthGroupNumber";
   public static final String XLS_EXPORT_EXPORTIMAGES = "Export.XLS-DATAONLY.ExportImagesInDataOnly";
   public static final String XLS_EXPORT_MAINTAINCOLUMNALIGNMENT = "Export.XLS-DATAONLY.MaintainColumnAlignment";
   public static final String XLS_EXPORT_USEFORMATINDATAONLY = "Export.XLS-DATAONLY.UseFormatInDataOnly";
   public static final String XLS_EXPORT_WRAPTEXTINDATAONLY = "Export.XLS-DATAONLY.WrapTextInDataOnly";
   public static final String XLS_EXPORT_SIMPLIFYPAGEHEADER = "Export.XLS-DATAONLY.SimplifyPageHeader";
   public static final String XLS_EXPORT_MAINTAINRELATIVEOBJPOS = "Export.XLS-DATAONLY.MaintainRelativeObjectPosition";
   /**
    * Set only from the legacy WrapTextInDataOnly option and kept on the exporter rather than in
    * the options, so it survives later setExportProperties calls unless that legacy option is
    * supplied again.
    */
   private boolean wrapText = false;

   /**
    * Hands the base class the property file and a PropertyNameResolver for translating legacy
    * property names.
    */
   public ExcelDataOnlyExporter() throws ExportException, IOException {
      super("excel97dataonly_properties.xml", new PropertyNameResolver());
   }

   @Override
   public void initializeExportJob(IReportInfoForExportJob reportInfoForExportJob, OutputStream destination) throws IOException {
      // The formatter receives the options object and logger that are current at this point. A
      // later setExportProperties replaces the field, not that object, so its changes never reach
      // a formatter that already exists.
      this.formatter = new ExcelDataOnlyExportFormatter(reportInfoForExportJob, this.loggerService, this.exportOptions);
      // setExportAllRows is called only with true, so a false legacy value leaves whatever the
      // formatter does by default.
      if (this.wrapText) {
         this.formatter.setExportAllRows(this.wrapText);
      }

      // The stream is only stored here; nothing is written to it until finalizeExportJob.
      this.output = destination;
   }

   @Override
   public void setReportDefinition(IReportDefinition reportDefinition) throws ExportException {
      // Builds an AreaCode for the column-width base area. The pair kind comes from the prefix of
      // the area's string form, the group number becomes zero-based, and anything not ending in
      // Footer counts as a header; for example group number 2 becomes index 1.
      IExportProperty.ReportArea reportArea = this.exportOptions.getColumnWidthBaseArea();
      AreaCode areaCode = new AreaCode(areaPairKindOf(reportArea.toString()), reportArea.getGroupNumber() - 1, isHeaderArea(reportArea.toString()));
      // A page area the report lacks falls back to constant column widths, and the base area is
      // reset to the same type at group number 1. Any other missing area only gets the
      // constant-width fallback and keeps its base area.
      if (areaCode.isPage() && reportDefinition.getAreaByCode(areaCode) == null) {
         this.exportOptions.setUseConstantColumnWidth(true);
         this.exportOptions.setColumnWidthBaseArea(new IExportProperty.ReportArea(reportArea.getType(), 1));
      } else if (reportDefinition.getAreaByCode(areaCode) == null) {
         this.exportOptions.setUseConstantColumnWidth(true);
      }

   }

   @Override
   public void processRecordContent(IRCMModeller rcm) throws IOException, ExportException {
      // Printer info is set on the formatter before each modeller is exported.
      this.formatter.setPrinterInfo(rcm.getPrinterInfo());
      this.formatter.exportModeller(rcm);
   }

   @Override
   public void finalizeExportJob(boolean rcmCompletedOK) throws IOException, ExportException {
      // rcmCompletedOK is forwarded with the stream. Clearing both fields afterwards ends the job,
      // so another export needs a fresh initializeExportJob.
      this.formatter.writeOutput(this.output, rcmCompletedOK);
      this.formatter = null;
      this.output = null;
   }

   @Override
   public void setExportProperties(Properties props) throws IllegalExportPropertyValueException {
      // All changes go to a copy that is assigned only at the end, so any exception from parsing
      // or evaluation leaves the current options untouched.
      ExcelDataOnlyExportOptions clone = (ExcelDataOnlyExportOptions)this.exportOptions.copy();
      // Unlike the other flags, this one is parsed with Boolean.parseBoolean. Any text other than
      // a case-insensitive true turns constant width off instead of being rejected.
      String prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.useConstantColumnWidth");
      if (null != prop) {
         clone.setUseConstantColumnWidth(Boolean.parseBoolean(prop));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth");
      if (null != prop) {
         // The text is evaluated as a decimal against this property's descriptor from formatInfo,
         // converted from points to twips and stored as a short.
         clone.setConstantColumnWidth((short)Twip.PointsToTwips(ExportPropertyEvaluationHelper.evaluateDecimal(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth"), prop)));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn");
      if (null != prop) {
         // WholeReport parses as a valid area but cannot serve as a column-width base, so it is
         // refused with IllegalArgumentException rather than the declared exception type.
         IExportProperty.ReportArea reportArea = IExportProperty.ReportArea.parse(prop);
         if (reportArea.getType() == IExportProperty.ReportArea.Type.WHOLE_REPORT) {
            throw new IllegalArgumentException("WholeReport is not a valid value");
         }

         // Replaces both the type and the group number of the base area.
         clone.setColumnWidthBaseArea(reportArea);
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting");
      if (null != prop) {
         // Each remaining flag is evaluated against its descriptor in formatInfo, which checks the
         // text and yields the boolean stored in the copy.
         clone.setExportFormatInDataOnly(ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting"), prop));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportImages");
      if (null != prop) {
         clone.setExportImagesInDataOnly(ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportImages"), prop));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries");
      if (null != prop) {
         clone.setUseWorksheetFunctions(ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries"), prop));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition");
      if (null != prop) {
         clone.setMaintainRelativeObjectPosition(ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition"), prop));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment");
      if (null != prop) {
         clone.setMaintainColumnAlignment(ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment"), prop));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas");
      if (null != prop) {
         clone.setIncludePageAreas(ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas"), prop));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders");
      if (null != prop) {
         clone.setSimplifyPageHeaders(ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders"), prop));
      }

      prop = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines");
      if (null != prop) {
         clone.setShowGroupOutlines(ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines"), prop));
      }

      // legacy options are applied last and take precedence
      this.loadLegacySettings(clone);
      // Because the copy is published only here, a NumberFormatException from a legacy numeric
      // option also leaves the old options in place.
      this.exportOptions = clone;
   }

   @Override
   public void setLoggerService(ILoggerService loggerService) {
      // loggerService is a base-class field. It reaches a formatter only when initializeExportJob
      // builds one, so replacing it later does not change the logger of a formatter that already
      // exists.
      this.loggerService = loggerService;
   }

   @Override
   public void validateAndFilterExportProperties(Properties props, boolean bFilter) throws IllegalExportPropertyValueException {
      // The constant-width flag is read here but not evaluated; it is only kept when props is
      // rebuilt below.
      String propUseConstantWidth = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.useConstantColumnWidth");
      String propConstantColumnWidth = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth");
      if (null != propConstantColumnWidth) {
         // Validation only: results are discarded, and any exception the helper throws propagates
         // before props is modified.
         ExportPropertyEvaluationHelper.evaluateDecimal(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth"), propConstantColumnWidth);
      }

      String propColumnWidthBasedOn = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn");
      if (null != propColumnWidthBasedOn) {
         // Only checks that the text parses; WholeReport passes here and is rejected later by
         // setExportProperties.
         IExportProperty.ReportArea.parse(propColumnWidthBasedOn);
      }

      String propExportObjectFormatting = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting");
      if (null != propExportObjectFormatting) {
         ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting"), propExportObjectFormatting);
      }

      String propExportImages = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportImages");
      if (null != propExportImages) {
         ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportImages"), propExportImages);
      }

      String propUseWorksheetFunctions = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries");
      if (null != propUseWorksheetFunctions) {
         ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries"), propUseWorksheetFunctions);
      }

      String propMaintainRelativeObjectPosition = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition");
      if (null != propMaintainRelativeObjectPosition) {
         ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition"), propMaintainRelativeObjectPosition);
      }

      String propMaintainColumnAlignment = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment");
      if (null != propMaintainColumnAlignment) {
         ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment"), propMaintainColumnAlignment);
      }

      String propIncludePageAreas = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas");
      if (null != propIncludePageAreas) {
         ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas"), propIncludePageAreas);
      }

      String propSimplifyPageHeaders = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders");
      if (null != propSimplifyPageHeaders) {
         ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders"), propSimplifyPageHeaders);
      }

      String propShowGroupOutlines = props.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines");
      if (null != propShowGroupOutlines) {
         ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty("com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines"), propShowGroupOutlines);
      }

      // When bFilter is false, props is cleared and refilled with only the recognized keys that
      // were present, so every other entry is dropped. When bFilter is true, props is left as
      // given.
      if (!bFilter) {
         props.clear();
         if (null != propUseConstantWidth) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.useConstantColumnWidth", propUseConstantWidth);
         }

         if (null != propColumnWidthBasedOn) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn", propColumnWidthBasedOn);
         }

         if (null != propConstantColumnWidth) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth", propConstantColumnWidth);
         }

         if (null != propExportObjectFormatting) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting", propExportObjectFormatting);
         }

         if (null != propExportImages) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.exportImages", propExportImages);
         }

         if (null != propUseWorksheetFunctions) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries", propUseWorksheetFunctions);
         }

         if (null != propMaintainRelativeObjectPosition) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition", propMaintainRelativeObjectPosition);
         }

         if (null != propMaintainColumnAlignment) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment", propMaintainColumnAlignment);
         }

         if (null != propIncludePageAreas) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas", propIncludePageAreas);
         }

         if (null != propSimplifyPageHeaders) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders", propSimplifyPageHeaders);
         }

         if (null != propShowGroupOutlines) {
            props.setProperty("com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines", propShowGroupOutlines);
         }
      }

   }

   /**
    * Any area string not ending in Footer, including detail and unrecognized ones, is treated as a
    * header.
    */
   private boolean isHeaderArea(String sReportArea) {
      if (sReportArea.endsWith("Footer")) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Matches by prefix. The four prefixes are distinct, so their order here does not change the
    * outcome, and any other string maps to unknown.
    */
   private AreaPairKind areaPairKindOf(String sReportArea) {
      if (sReportArea.startsWith("Page")) {
         return AreaPairKind.page;
      } else if (sReportArea.startsWith("Report")) {
         return AreaPairKind.report;
      } else if (sReportArea.startsWith("Group")) {
         return AreaPairKind.group;
      } else {
         return sReportArea.startsWith("Detail") ? AreaPairKind.detail : AreaPairKind.unknown;
      }
   }

   /**
    * Applies legacy options onto the given copy, touching each setting only when its option is
    * present. Later steps rely on earlier ones, so the order matters.
    */
   private void loadLegacySettings(ExcelDataOnlyExportOptions options) {
      String value = this.getLegacyOption("Export.XLS-DATAONLY.ExportPageHeaderFooter");
      if (value != null) {
         options.setIncludePageAreas(Boolean.parseBoolean(value));
      }

      // Read after ExportPageHeaderFooter, so this one decides when both are present: exactly "1"
      // excludes page areas, and any other value includes them.
      value = this.getLegacyOption("Export.XLS-DATAONLY.PageAreaExportType");
      if (value != null) {
         if (value.equals("1")) {
            options.setIncludePageAreas(false);
         } else {
            options.setIncludePageAreas(true);
         }
      }

      value = this.getLegacyOption("Export.XLS-DATAONLY.ColumnWidthBaseArea");
      int groupNum;
      if (value != null) {
         // The option holds a numeric type code; non-numeric text throws NumberFormatException out
         // to setExportProperties.
         IExportProperty.ReportArea.Type areaType = IExportProperty.ReportArea.Type.fromCode(Integer.parseInt(value));
         // Group types keep the group number already set, raised to 1 if it is zero or less.
         // WholeReport is ignored, and other types are set without a group number.
         if (areaType != IExportProperty.ReportArea.Type.GROUP_FOOTER && areaType != IExportProperty.ReportArea.Type.GROUP_HEADER) {
            if (areaType != IExportProperty.ReportArea.Type.WHOLE_REPORT) {
               options.setColumnWidthBaseArea(new IExportProperty.ReportArea(areaType));
            }
         } else {
            groupNum = options.getColumnWidthBaseArea().getGroupNumber();
            if (groupNum <= 0) {
               groupNum = 1;
            }

            options.setColumnWidthBaseArea(new IExportProperty.ReportArea(areaType, groupNum));
         }
      }

      // Runs after the base-area type so it targets the type just chosen. It changes only a group
      // header or footer, and only for numbers of 1 or more. For example, a legacy group-header
      // type with a stored group of 0 first gives group 1, then a group number of "3" gives group
      // 3.
      value = this.getLegacyOption("Export.XLS-DATAONLY.ColumnWidthGroupNumber");
      if (value != null) {
         IExportProperty.ReportArea.Type areaType = options.getColumnWidthBaseArea().getType();
         if ((areaType == IExportProperty.ReportArea.Type.GROUP_FOOTER || areaType == IExportProperty.ReportArea.Type.GROUP_HEADER) && Integer.parseInt(value) >= 1) {
            options.setColumnWidthBaseArea(new IExportProperty.ReportArea(areaType, Integer.parseInt(value)));
         }
      }

      value = this.getLegacyOption("Export.XLS-DATAONLY.ExportImagesInDataOnly");
      if (value != null) {
         options.setExportImagesInDataOnly(Boolean.parseBoolean(value));
      }

      value = this.getLegacyOption("Export.XLS-DATAONLY.MaintainColumnAlignment");
      if (value != null) {
         options.setMaintainColumnAlignment(Boolean.parseBoolean(value));
      }

      value = this.getLegacyOption("Export.XLS-DATAONLY.UseFormatInDataOnly");
      if (value != null) {
         options.setExportFormatInDataOnly(Boolean.parseBoolean(value));
      }

      value = this.getLegacyOption("Export.XLS-DATAONLY.WrapTextInDataOnly");
      if (value != null) {
         // Kept on the exporter rather than in options, and used only when initializeExportJob
         // builds the formatter.
         this.wrapText = Boolean.parseBoolean(value);
      }

      value = this.getLegacyOption("Export.XLS-DATAONLY.SimplifyPageHeader");
      if (value != null) {
         options.setSimplifyPageHeaders(Boolean.parseBoolean(value));
      }

      value = this.getLegacyOption("Export.XLS-DATAONLY.MaintainRelativeObjectPosition");
      if (value != null) {
         options.setMaintainRelativeObjectPosition(Boolean.parseBoolean(value));
      }

   }

   /**
    * Translates legacy-named property sets into the new IDs. Plain renames go through the
    * mappings, while the width value, the page-area pair and the base-area pair need their values
    * converted.
    */
   private static class PropertyNameResolver extends LegacyExporterNameResolverImpl
   {
      private static final String useConstantWidthKey = "UseConstantColumnWidth";
      private static final String constantWidthValueKey = "ConstantColomnWidthValue";
      private static final String formatInDataOnlyKey = "ExportFormatInDataOnly";
      private static final String exportImagesKey = "ExportImagesInDataOnly";
      private static final String useWorksheetFunctionsKey = "UseWorksheetFunctions";
      private static final String maintainRelativePositionKey = "MaintainRelativeObjectPosition";
      private static final String maintainColumnAlignmentKey = "MaintainColumnAlignment";
      private static final String simplifyPageHeadersKey = "SimplifyPageHeaders";
      private static final String showGroupOutlinesKey = "ShowGroupOutlines";
      private static final String exportPageAreaPairKey = "ExportPageAreaPair";
      private static final String baseAreaTypeKey = "BaseAreaType";
      private static final String baseAreaGroupNumberKey = "BaseAreaGroupNumber";
      static final int unitValue = 1;
      /**
       * Divisor for the legacy constant width value in toNewProperties. Division by 2000 always
       * terminates, so the unbounded BigDecimal.divide never meets a non-terminating quotient.
       */
      static final BigDecimal twipDivisor = new BigDecimal(2000);

      private PropertyNameResolver() {
         // BaseAreaType and BaseAreaGroupNumber have no mapping; toNewProperties combines them
         // itself.
         this.addMapping("UseConstantColumnWidth", "com.torvevia.priterio.exporter.excel97DataOnly.useConstantColumnWidth");
         this.addMapping("ConstantColomnWidthValue", "com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth");
         this.addMapping("ExportFormatInDataOnly", "com.torvevia.priterio.exporter.excel97DataOnly.exportObjectFormatting");
         this.addMapping("ExportImagesInDataOnly", "com.torvevia.priterio.exporter.excel97DataOnly.exportImages");
         this.addMapping("UseWorksheetFunctions", "com.torvevia.priterio.exporter.excel97DataOnly.useWSFunctionsForSummaries");
         this.addMapping("MaintainRelativeObjectPosition", "com.torvevia.priterio.exporter.excel97DataOnly.keepRelativeObjectPosition");
         this.addMapping("MaintainColumnAlignment", "com.torvevia.priterio.exporter.excel97DataOnly.keepColumnAlignment");
         this.addMapping("SimplifyPageHeaders", "com.torvevia.priterio.exporter.excel97DataOnly.simplifyPageHeaders");
         this.addMapping("ShowGroupOutlines", "com.torvevia.priterio.exporter.excel97DataOnly.showGroupOutlines");
         this.addMapping("ExportPageAreaPair", "com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas");
      }

      @Override
      public Properties toNewProperties(Properties props) {
         // A null input yields null rather than an empty set.
         if (null == props) {
            return null;
         } else {
            String areaType = null;
            String groupNumber = null;
            Properties newProps = new Properties();
            // Properties gives no defined enumeration order, so the two base-area parts are only
            // collected during the loop and combined after it.
            Enumeration e = props.propertyNames();

            while(e.hasMoreElements()) {
               Object nameObj = e.nextElement();
               String nameStr = nameObj.toString();
               if (null != nameStr) {
                  String pairStr;
                  if (nameStr.equals("BaseAreaType")) {
                     areaType = (String)props.get(nameStr);
                  } else if (nameStr.equals("BaseAreaGroupNumber")) {
                     groupNumber = (String)props.get(nameStr);
                  } else if (nameStr.equals("ExportPageAreaPair")) {
                     try {
                        pairStr = (String)props.get(nameStr);
                        newProps.put("com.torvevia.priterio.exporter.excel97DataOnly.includePageAreas", Boolean.toString(Integer.parseInt(pairStr) == 1));
                     } catch (IllegalArgumentException ignored) {
                     }
                  } else if (nameStr.equals("ConstantColomnWidthValue")) {
                     try {
                        pairStr = (String)props.get(nameStr);
                        // Example: legacy "3000" becomes "1.5". A malformed number is dropped the
                        // same way as above. This branch is checked before the general mapping, so
                        // it takes precedence over it.
                        newProps.put("com.torvevia.priterio.exporter.excel97DataOnly.constantColumnWidth", (new BigDecimal(pairStr)).divide(twipDivisor).toString());
                     } catch (IllegalArgumentException ignored) {
                     }
                  } else {
                     // Names without a mapping give null and are left out; mapped values are
                     // copied unchanged.
                     String newName = this.getNewName(nameStr);
                     if (null != newName) {
                        newProps.put(newName, props.get(nameStr));
                     }
                  }
               }
            }

            // An unparsable type or group number drops only the base-area property and keeps
            // everything already converted.
            try {
               IExportProperty.ReportArea rptArea;
               // A group number is used only alongside a type; on its own it is discarded.
               if (areaType != null) {
                  IExportProperty.ReportArea.Type type = IExportProperty.ReportArea.Type.fromCode(Integer.parseInt(areaType));
                  if (type != IExportProperty.ReportArea.Type.WHOLE_REPORT) {
                     // A missing group number builds the area without one.
                     rptArea = groupNumber == null ? new IExportProperty.ReportArea(type) : new IExportProperty.ReportArea(type, Integer.parseInt(groupNumber));
                     newProps.put("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn", rptArea.toString());
                  } else {
                     // WholeReport is turned into Detail here, whereas setExportProperties rejects
                     // it outright.
                     rptArea = new IExportProperty.ReportArea(IExportProperty.ReportArea.Type.DETAIL);
                     newProps.put("com.torvevia.priterio.exporter.excel97DataOnly.columnWidthBasedOnObjectsIn", rptArea.toString());
                  }
               }
            } catch (IllegalArgumentException ignored) {
            }

            return newProps;
         }
      }
   }
}
