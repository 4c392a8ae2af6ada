/*
 * Exports formatted report pages to a spreadsheet through a formatter object that the export job
 * interfaces drive. Properties are checked and applied to a shared exportOptions object, the
 * report definition is received, pages may be pre-processed, each page becomes a cell model that
 * the formatter writes, and finalizeExportJob sends the result to the stream. setExportProperties
 * must run before setReportDefinition for the column width area to apply, and initializeExportJob
 * must run before processFormattedContent because it creates the formatter. RectangleBuilder
 * collects object rectangles, first from the definition and then from pre-processed pages, and the
 * formatter computes column widths from them. A nested resolver converts between legacy option
 * names and values and this exporter's property IDs.
 */
package com.dranetor.reports.exporters.excel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.exporters.excel.formatter.Excel97ExportFormatter;
import com.dranetor.reports.exporters.excel.formatter.Excel97ExportFormatter.PageAreaExportType;
import com.dranetor.reports.exporters.excel.formatter.Excel97ExportOptions;
import com.dranetor.reports.exporters.excel.formatter.ExcelExportFormatterBase;
import com.dranetor.reports.exporters.excel.formatter.ExcelExportFormatterBase.ObjectRectangleInfo;
import com.dranetor.reports.exportinterface2.ICellFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IExportProperty.ReportArea;
import com.dranetor.reports.exportinterface2.IReportDefinitionConsumer;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.exportinterface2.util.ExportPropertyEvaluationHelper;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.exportinterface2.util.LegacyExporterNameResolverImpl;
import com.dranetor.reports.exportinterface2.util.PageRangeParser;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObjectContainer;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellModel;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Receives the report definition through IReportDefinitionConsumer and formatted pages through the
 * cell-format-centric exporter interface, writing every page through one formatter instance.
 */
public class Excel97Exporter extends ExporterBase implements ICellFormatCentricCrystalExporter, IReportDefinitionConsumer
{
   /**
    * Property IDs read by setExportProperties and validateAndFilterExportProperties; their boolean
    * and decimal values are evaluated against the matching definitions in formatInfo.
    */
   public static final String createPageBreaksPropertyID         = "com.torvevia.priterio.exporter.excel97.createPageBreaksForEachPage";
   public static final String convertDateValuesToStringPropertyID= "com.torvevia.priterio.exporter.excel97.convertDateValuesToStrings";
   public static final String showGridLinesPropertyID            = "com.torvevia.priterio.exporter.excel97.showGridLines";

   /**
    * useConstantColumnWidth decides which width setting applies: columnWidthBasedOnArea when
    * false, constantColumnWidth when true.
    */
   public static final String pageAreaExportTypePropertyID       = "com.torvevia.priterio.exporter.excel97.pageAreaExportType";
   public static final String columnWidthBasedOnAreaPropertyID   = "com.torvevia.priterio.exporter.excel97.columnWidthBasedOnArea";
   public static final String useConstantColumnWidthPropertyID   = "com.torvevia.priterio.exporter.excel97.useConstantColumnWidth";
   public static final String constantColumnWidthPropertyID      = "com.torvevia.priterio.exporter.excel97.constantColumnWidth";
   /**
    * These two IDs are only kept by validateAndFilterExportProperties and mapped by the legacy
    * resolver; setExportProperties does not read them.
    */
   public static final String excelTabHasColumnHeadingsPropertyID = "com.torvevia.priterio.exporter.excel97.excelTabHasColumnHeadings";
   public static final String maintainRelativeObjectPositionPropertyID = "com.torvevia.priterio.exporter.excel97.maintainRelativeObjectPosition";

   
   /**
    * Handed to the base constructor together with a new LegacyPropertyNameResolver.
    */
   public static final String propertyDefinitionFile = "excel97_properties.xml";

   /**
    * One options object written by setExportProperties and applyLegacyOptions, and read by
    * setReportDefinition, processFormattedContent and both rectangle providers; the formatter
    * receives this same reference when it is created.
    */
   private final Excel97ExportOptions exportOptions = new Excel97ExportOptions();

   /**
    * Created in initializeExportJob; page processing and finalizeExportJob call it, so they need
    * initializeExportJob to run first.
    */
   private Excel97ExportFormatter formatter = null;
   private java.io.OutputStream outputStream = null;

   /**
    * Updated only after a page that requested the header; in oncePerReport mode it stops the
    * header from being requested again once the cell model reports it done.
    */
   private boolean pageHeaderFinished = false;

   /**
    * Created in setReportDefinition and null until then; passed to the formatter for column width
    * computation on every page.
    */
   RectangleBuilder rectangleBuilder = null;

   
   /**
    * Names of grid objects found while definition rectangles are collected, prefixed by the
    * subreport name and a space inside a subreport; the code here only checks whether the set is
    * empty, in preProcessFormattedContent.
    */
   private final Set<String> gridObjectTexts = new HashSet<String>();
	
   /**
    * Legacy option keys read through getLegacyOption in applyLegacyOptions; since that runs after
    * the regular properties, these values win when both are present.
    */
   public static final String XLS_OPTIONS = "Export.XLS";
   public static final String XLS_EXPORT_EXPORTPAGEAREA = XLS_OPTIONS + ".ExportPageHeaderFooter";
   public static final String XLS_EXPORT_PAGEAREAEXPORTTYPE = XLS_OPTIONS + ".PageAreaExportType";
   public static final String XLS_EXPORT_COLUMNWIDTHBASEAREA = XLS_OPTIONS + ".ColumnWidthBaseArea";
   public static final String XLS_EXPORT_COLUMNWIDTHGPOUPNUM = XLS_OPTIONS + ".ColumnWidthGroupNumber";
   public static final String XLS_EXPORT_WRAPMULTIPARAGRAPHTEXTOBJ = "Export.XLS.ExcelExporterAlwaysWrapMultiParagraphTextObjects";

   /**
    * Defaults to true; only the legacy wrap option can change it, and initializeExportJob forwards
    * it to the formatter only when it is false.
    */
   private boolean wrapMultiParagraphText = true;
	
   public Excel97Exporter() throws ExportException, java.io.IOException
   {
      super(propertyDefinitionFile, new LegacyPropertyNameResolver());
   }

   public void initializeExportJob(IReportInfoForExportJob reportInfoForExportJob, java.io.OutputStream outputStream) throws java.io.IOException
   {
      // The formatter shares exportOptions. The wrap flag is forwarded only when it differs from
      // its default of true, so the legacy wrap option reaches the formatter only if
      // setExportProperties ran before this call.
      this.formatter = new Excel97ExportFormatter(reportInfoForExportJob, loggerService, exportOptions);
      if(!this.wrapMultiParagraphText)
      {
    	  this.formatter.setFlag(wrapMultiParagraphText);
      }
      this.outputStream = outputStream;
   }

   public boolean preProcessFormattedContent(IFCMModeller fmtContentModeller) throws java.io.IOException, ExportException
   {
   	// Page rectangles are only collected when the report contains grid objects.
   	if ( this.gridObjectTexts.isEmpty() )
   	{
   		// gridObjectTexts is filled only while setReportDefinition builds rectangleBuilder, so
   		// before that call, or for a report without grid objects, the page is not modelled here.
   		return false;
   	}
		
      // Once setReportDefinition has succeeded with at least one grid object, rectangleBuilder is
      // set. Rectangles from this page are appended after the definition rectangles and any
      // earlier pages.
      IFCMPage page = fmtContentModeller.modelContents();
      try
      {
      	this.rectangleBuilder.addPage(page);
      	return true;
      } 
      catch (CrystalException _e) 
		{
			// Modelling failures are wrapped in an InternalFormatterException with a fixed message
			// key, keeping the original exception as the cause.
			throw new InternalFormatterException("JRC99999999", _e);
      }
   }
   
   public void setReportDefinition(IReportDefinition reportDefinition) throws ExportException
   {
      try
      {
         // Checks the requested column width area against this definition and falls back to the
         // whole report when the definition lacks it, so the rectangle providers below never
         // filter for an area that does not exist.
         IExportProperty.ReportArea reportArea = exportOptions.getColumnWidthBaseArea();
         if (reportArea != null && reportArea.getType() != IExportProperty.ReportArea.Type.WHOLE_REPORT)
         {
            // The option's group number is one-based and the area code's group level zero-based:
            // group number 2 gives level 1. Kind and header flag come from prefix and suffix tests
            // on the area's string form.
            AreaCode currentRequestedArea = new AreaCode(toAreaPairKind(reportArea.toString()), reportArea.getGroupNumber() - 1, isHeaderArea(reportArea.toString()));
            // A group area whose group pair is missing falls back to the whole report; any other
            // area falls back only when getAreaByCode returns null.
            if ((currentRequestedArea.isGroup()) && (reportDefinition.getGroupAreaPair(currentRequestedArea.getGroupLevel()) == null))
            {
               exportOptions.setColumnWidthBaseArea(new IExportProperty.ReportArea(IExportProperty.ReportArea.Type.WHOLE_REPORT));
            }
            else
            {
               if (reportDefinition.getAreaByCode(currentRequestedArea) == null)
               {
                  exportOptions.setColumnWidthBaseArea(new IExportProperty.ReportArea(IExportProperty.ReportArea.Type.WHOLE_REPORT));
               }
            }
         }
			// Runs after the fallback above so the definition provider reads the corrected area;
			// building it also fills gridObjectTexts, which decides whether pages are
			// pre-processed later.
			rectangleBuilder = new RectangleBuilder(reportDefinition);
      }
      catch (CrystalException _e)
      {
         throw new InternalFormatterException("JRC99999999",_e);
      }
   }

   public void processFormattedContent(IFCMModeller fmtContentModeller) throws java.io.IOException, ExportException
   {
      try
      {
      	// Printer info is refreshed from each page's modeller before any cells are written.
      	this.formatter.setPrinterInfo(fmtContentModeller.getPrinterInfo());
         IFCMPage page = fmtContentModeller.modelContents();
         // The modelled page must also carry page attributes, which the last-page and page-number
         // checks below rely on.
         if (!(page instanceof IFCMPageAttributes))
         {
            loggerService.logError("Top level object must be a page");
            throw new InternalFormatterException("rci");
         }

         IFCMPageAttributes pageAttributes = (IFCMPageAttributes) page;

         // Both flags stay false for the none type. For oncePerReport on a three-page report, the
         // header is requested from page 1 until the cell model reports it finished, and the
         // footer only on page 3.
         boolean addHeader = false;
         boolean addFooter = false;

         if (Excel97ExportFormatter.PageAreaExportType.onEachPage == exportOptions.getPageAreaExportType())
         {
            addHeader = true;
            addFooter = true;
         }
         else if (Excel97ExportFormatter.PageAreaExportType.oncePerReport == exportOptions.getPageAreaExportType())
         {
            // pageHeaderFinished stays false until a cell model reports the header done, so the
            // header keeps being requested on each page until then.
            if (false == pageHeaderFinished)
            {
               addHeader = true;
            }
            // Only the page flagged as last requests the footer.
            if (true == pageAttributes.isLastPage())
            {
               addFooter = true;
            }
         }
         CMCellModelOptions cellModelOptions = new CMCellModelOptions(addHeader, addFooter);

         // Widths are recomputed on every page from the same rectangleBuilder, so
         // setReportDefinition must have run before any page is processed.
         formatter.computeColumnWidths(rectangleBuilder);
         // Widths stay null in constant width mode, leaving the cell model to use the constant
         // width passed next; otherwise the column count is taken from the computed widths.
         int[] cellWidths = null;
         if( !exportOptions.isUseConstantColumnWidth() )
         {
        	 cellModelOptions.setNColumns(formatter.getColumnWidths().length);
            cellWidths = formatter.getColumnWidths();
         }
         // The constant width option goes through pixelsToTwips with a resolution argument of 96
         // before it reaches the cell model.
         ICMCellModel cm = fmtContentModeller.getCellModel(cellWidths, ExcelExportFormatterBase.pixelsToTwips(exportOptions.getConstantColumnWidth(), 96), cellModelOptions);

         // Only pages that requested the header update the flag, so a page without the header
         // cannot reset it.
         if (addHeader)
         {
            pageHeaderFinished = cellModelOptions.isPageHeaderFinished();
         }

         // Every page is written with false as the second argument.
         formatter.writeCells(cm, false);

         // Margins are taken from page 1 only; later pages never change the formatter's margins.
         if (pageAttributes.getPageNumber() == 1)
         {
            Margins margins = pageAttributes.getPageMargins();
            this.formatter.setMargins(margins);
         }
      }
      catch (CrystalException _e)
      {
         // Any modelling or cell failure for the page becomes an InternalFormatterException with
         // its own message key.
         throw new InternalFormatterException("JRC00003646",_e);
      }
   }

   public void finalizeExportJob(boolean cancelRequested) throws java.io.IOException, ExportException
   {
      // Writes what the formatter has built to the stream given in initializeExportJob;
      // cancelRequested is passed through unchanged.
      formatter.writeOutput(outputStream, cancelRequested);
   }

   public void setExportProperties(Properties exportProperties) throws IllegalExportPropertyValueException
   {
   	// The page range is only parsed, so a malformed range makes this call fail before any option
   	// is applied.
   	String pageRange = exportProperties.getProperty("com.torvevia.priterio.exporter.pageRange");
   	
   	if(null!=pageRange)
   	{
   		
   		PageRangeParser.parse(pageRange);
   	}

	  // Each property changes its option only when present, otherwise the existing value stays;
	  // boolean values are evaluated against their definitions in formatInfo.
	  String createPageBreaksPropertyVal = exportProperties.getProperty(createPageBreaksPropertyID);
     if (null != createPageBreaksPropertyVal)
     {
        IExportProperty createPageBreaks = formatInfo.getProperty(createPageBreaksPropertyID);
        boolean params = ExportPropertyEvaluationHelper.evaluateBoolean(createPageBreaks, createPageBreaksPropertyVal);
        exportOptions.setCreatePageBreaks(params);
     }

	  String pageAreaExportTypePropertyVal = exportProperties.getProperty(pageAreaExportTypePropertyID);
      if (null != pageAreaExportTypePropertyVal)
      {
         // The text must match a PageAreaExportType constant name exactly, such as onEachPage;
         // Enum.valueOf throws IllegalArgumentException for any other text.
         exportOptions.setPageAreaExportType(Excel97ExportFormatter.PageAreaExportType.valueOf(pageAreaExportTypePropertyVal));
      }

	  String convertDateValuesToStringsPropertyVal = exportProperties.getProperty(convertDateValuesToStringPropertyID);
     if (null != convertDateValuesToStringsPropertyVal)
     {
     	 IExportProperty convertDates = formatInfo.getProperty(convertDateValuesToStringPropertyID);
        boolean params = ExportPropertyEvaluationHelper.evaluateBoolean(convertDates, convertDateValuesToStringsPropertyVal);
        exportOptions.setConvertDateValuesToStrings(params);
     }

      // Read before the width properties because it selects which one is applied; when absent, the
      // current mode of exportOptions decides.
      String useConstantColumnWidthPropertyVal = exportProperties.getProperty(useConstantColumnWidthPropertyID);
      if (null != useConstantColumnWidthPropertyVal)
      {
         // Boolean.parseBoolean turns any text other than a case-insensitive true into false.
         exportOptions.setUseConstantColumnWidth(Boolean.parseBoolean(useConstantColumnWidthPropertyVal));
      }

      if (!exportOptions.isUseConstantColumnWidth())
      {
         String columnWidthBasedOnAreaPropertyVal = exportProperties.getProperty(columnWidthBasedOnAreaPropertyID);
         if (null != columnWidthBasedOnAreaPropertyVal)
         {
            exportOptions.setColumnWidthBaseArea(IExportProperty.ReportArea.parse(columnWidthBasedOnAreaPropertyVal));
         }
      }
      else
      {
         String constantColumnWidthPropertyVal = exportProperties.getProperty(constantColumnWidthPropertyID);
         if (null != constantColumnWidthPropertyVal)
         {
         	  IExportProperty constantWidths = formatInfo.getProperty(constantColumnWidthPropertyID);
         	  double params = ExportPropertyEvaluationHelper.evaluateDecimal(constantWidths, constantColumnWidthPropertyVal);
            // The decimal is narrowed to short by a cast that drops any fraction: 12.7 becomes 12.
            exportOptions.setConstantColumnWidth((short) (params));
         }
      }

      String showGridLinesPropertyVal = exportProperties.getProperty(showGridLinesPropertyID);
      if (null != showGridLinesPropertyVal)
      {
         IExportProperty showGridLines = formatInfo.getProperty(showGridLinesPropertyID);
         boolean params = ExportPropertyEvaluationHelper.evaluateBoolean(showGridLines, showGridLinesPropertyVal);
         exportOptions.setShowGridLines(params);
      }
      
      // Runs last so legacy options override the values set above.
      applyLegacyOptions();
   }

  
   /**
    * Each present value is evaluated only so that an invalid one throws; nothing is stored in
    * exportOptions. With filter false, the properties object is rewritten to hold only this
    * exporter's nine IDs.
    */
   public void validateAndFilterExportProperties(Properties properties, boolean filter) throws IllegalExportPropertyValueException
   {

      // useConstantColumnWidth is kept but not evaluated here.
      String useConstantColumnWidth = properties.getProperty(useConstantColumnWidthPropertyID);
      String constantColumnWidth = properties.getProperty(constantColumnWidthPropertyID);

      if (null != constantColumnWidth)
      {
          IExportProperty constantWidths = formatInfo.getProperty(constantColumnWidthPropertyID);
          ExportPropertyEvaluationHelper.evaluateDecimal(constantWidths, constantColumnWidth);
      }

      String columnWidthBasedOnArea = properties.getProperty(columnWidthBasedOnAreaPropertyID);
      if (null != columnWidthBasedOnArea)
      {
         // ReportArea.parse is called only for its checks; its result is discarded.
         ReportArea.parse(columnWidthBasedOnArea);
      }

      String pageAreaExportType = properties.getProperty(pageAreaExportTypePropertyID);
      if (null != pageAreaExportType)
      {
      	  IExportProperty pageAreas = formatInfo.getProperty(pageAreaExportTypePropertyID);
      	  // The third argument of evaluateEnumeration is false for this property.
      	  ExportPropertyEvaluationHelper.evaluateEnumeration(pageAreas, pageAreaExportType, false);
      }

      String createPageBreaks = properties.getProperty(createPageBreaksPropertyID);
      if (null != createPageBreaks)
      {
         IExportProperty pageBreaksProp = formatInfo.getProperty(createPageBreaksPropertyID);
         ExportPropertyEvaluationHelper.evaluateBoolean(pageBreaksProp,createPageBreaks);          
      }

      String convertDateValuesToStrings = properties.getProperty(convertDateValuesToStringPropertyID);
      if (null != convertDateValuesToStrings)
      { 
      	  IExportProperty convertDates = formatInfo.getProperty(convertDateValuesToStringPropertyID);
          ExportPropertyEvaluationHelper.evaluateBoolean(convertDates, convertDateValuesToStrings);
      }

      String showGridlines = properties.getProperty(showGridLinesPropertyID);
      if (null != showGridlines)
      { 
      	  IExportProperty showGrid = formatInfo.getProperty(showGridLinesPropertyID);
      	  ExportPropertyEvaluationHelper.evaluateBoolean(showGrid, showGridlines);
      }
      
      // These two are read before the clear below so they can be copied back; they are not
      // evaluated.
      String excelTabHasColumnHeadingsPropertyVal = properties.getProperty(excelTabHasColumnHeadingsPropertyID);
      String maintainRelativeObjectPositionPropertyVal = properties.getProperty(maintainRelativeObjectPositionPropertyID);

      // All values were read above, so clearing loses nothing that is put back; with filter true
      // the caller's properties stay as they were.
      if (!filter)
      {
         /* clear the map to keep only
          * those properties that we want
          */
         properties.clear();

         // put back the properties we are going to keep
         if (null != useConstantColumnWidth)
         {
            properties.setProperty(useConstantColumnWidthPropertyID, useConstantColumnWidth);
         }
         if (null != columnWidthBasedOnArea)
         {
            properties.setProperty(columnWidthBasedOnAreaPropertyID, columnWidthBasedOnArea);
         }
         if (null != constantColumnWidth)
         {
            properties.setProperty(constantColumnWidthPropertyID, constantColumnWidth);
         }
         if (null != pageAreaExportType)
         {
            properties.setProperty(pageAreaExportTypePropertyID, pageAreaExportType);
         }
         if (null != createPageBreaks)
         {
            properties.setProperty(createPageBreaksPropertyID,createPageBreaks);
         }
         if (null != convertDateValuesToStrings)
         {
            properties.setProperty(convertDateValuesToStringPropertyID,convertDateValuesToStrings);
         }
         if (null != showGridlines)
         {
            properties.setProperty(showGridLinesPropertyID, showGridlines);
         }
         if (null != excelTabHasColumnHeadingsPropertyVal)
         {
            properties.setProperty(excelTabHasColumnHeadingsPropertyID, excelTabHasColumnHeadingsPropertyVal);
         }
         if (null != maintainRelativeObjectPositionPropertyVal)
         {
            properties.setProperty(maintainRelativeObjectPositionPropertyID, maintainRelativeObjectPositionPropertyVal);
         }
      }
   }

   /**
    * Suffix test on an area name: a name ending in Footer, such as GroupFooter, gives false, and
    * any other name gives true whatever its prefix.
    */
   private boolean isHeaderArea(String area)
   {
      if (area.endsWith("Footer"))
      {
         return false;
      }
      return true;
   }

   /**
    * Prefix tests in a fixed order; a name that matches none of the four prefixes yields unknown.
    */
   private AreaPairKind toAreaPairKind(String area)
   {
      if (area.startsWith("Page"))
      {
         return AreaPairKind.page;
      }
      if (area.startsWith("Report"))
      {
         return AreaPairKind.report;
      }
      if (area.startsWith("Group"))
      {
         return AreaPairKind.group;
      }
      if (area.startsWith("Detail"))
      {
         return AreaPairKind.detail;
      }
      
	return AreaPairKind.unknown;
   }
   
   /**
    * Each legacy option that is present overwrites the matching exportOptions value or the wrap
    * flag; absent options change nothing.
    */
   private void applyLegacyOptions()
   {
       // True maps to onEachPage and any other text to none; the numeric type option read next
       // overrides this when both are present.
       String exportPageAreaProp = getLegacyOption(XLS_EXPORT_EXPORTPAGEAREA);
       if (exportPageAreaProp != null)
       {
           boolean exportPageAreas = Boolean.parseBoolean(exportPageAreaProp);
           exportOptions.setPageAreaExportType(exportPageAreas ? Excel97ExportFormatter.PageAreaExportType.onEachPage : Excel97ExportFormatter.PageAreaExportType.none);
       }

       String legacyPageAreaExportTypeProp = getLegacyOption(XLS_EXPORT_PAGEAREAEXPORTTYPE);
       if (legacyPageAreaExportTypeProp != null)
       {
           // Codes 1, 2 and 3 map to none, oncePerReport and onEachPage; any other text leaves the
           // type as set so far.
           if (legacyPageAreaExportTypeProp.equals("1"))
           {
               exportOptions.setPageAreaExportType(Excel97ExportFormatter.PageAreaExportType.none);
           }
           else
              if (legacyPageAreaExportTypeProp.equals("2"))
           {
               exportOptions.setPageAreaExportType(Excel97ExportFormatter.PageAreaExportType.oncePerReport);
           }
           else
              if (legacyPageAreaExportTypeProp.equals("3"))
           {
               exportOptions.setPageAreaExportType(Excel97ExportFormatter.PageAreaExportType.onEachPage);
           }
       }

       String legacyColumnWidthAreaProp = getLegacyOption(XLS_EXPORT_COLUMNWIDTHBASEAREA);
       if (legacyColumnWidthAreaProp != null)
       {
           // The type code must be an integer text, or Integer.parseInt throws
           // NumberFormatException; fromCode turns the number into an area type.
           int areaType = Integer.parseInt(legacyColumnWidthAreaProp);
           ReportArea.Type columnWidthAreaType = ReportArea.Type.fromCode(areaType);
           
           if ((columnWidthAreaType == ReportArea.Type.GROUP_FOOTER) || (columnWidthAreaType == ReportArea.Type.GROUP_HEADER))
           {
               // Group areas reuse the current group number, raised to 1 when it is zero or less:
               // a current number of 0 becomes group 1.
               int groupNumber = exportOptions.getColumnWidthBaseArea().getGroupNumber();
               if (groupNumber <= 0)
               {
                   groupNumber = 1;
               }
               exportOptions.setColumnWidthBaseArea(new ReportArea(columnWidthAreaType, groupNumber));
           }
           else
           {
               exportOptions.setColumnWidthBaseArea(new ReportArea(columnWidthAreaType));
           }
       }

       // Applied after the type so that a number from its own option replaces the one reused
       // above, but only for group types and numbers of at least 1.
       String legacyColumnWidthAreaGroupNumberProp = getLegacyOption(XLS_EXPORT_COLUMNWIDTHGPOUPNUM);
       if (legacyColumnWidthAreaGroupNumberProp != null)
       {
           ReportArea.Type columnWidthAreaType = exportOptions.getColumnWidthBaseArea().getType();
           if (((columnWidthAreaType == ReportArea.Type.GROUP_FOOTER) || (columnWidthAreaType == ReportArea.Type.GROUP_HEADER)) && (Integer.parseInt(legacyColumnWidthAreaGroupNumberProp) >= 1))
           {
               exportOptions.setColumnWidthBaseArea(new ReportArea(columnWidthAreaType, Integer.parseInt(legacyColumnWidthAreaGroupNumberProp)));
           }
       }

       String legacyWrapMultiParagraphTextObjProp = getLegacyOption(XLS_EXPORT_WRAPMULTIPARAGRAPHTEXTOBJ);
       if (legacyWrapMultiParagraphTextObjProp !=null )
       {
    	   // Stored for initializeExportJob, which forwards it to the formatter when it is false.
    	   wrapMultiParagraphText = Boolean.parseBoolean(legacyWrapMultiParagraphTextObjProp);	   
       }
   }
   
   /**
    * Collects the rectangles of the report's objects, first from the report
    * definition and then from each pre-processed page. Rectangles are relative
    * to the page left and top margin.
    */
   public final class RectangleBuilder implements ExcelExportFormatterBase.RectangleProvider
   {
		// The rectangles of the report definition followed by those of the report pages.
		private final List<ObjectRectangleInfo> rectangles = new ArrayList<ObjectRectangleInfo>();
		
		private DefinitionRectangleProvider definitionProvider = null;
		
		public RectangleBuilder(IReportDefinition reportDefinition) throws CrystalException
		{
			this.definitionProvider = new DefinitionRectangleProvider(reportDefinition);
			// Definition rectangles are collected once, here, which also fills gridObjectTexts of
			// the enclosing exporter.
			this.rectangles.addAll(this.definitionProvider.getRectangles());
		}
		
		/**
		 * Add rectangles for the objects contained in this page to the list of 
		 * rectangles.
		 */
		public void addPage(IFCMPage page) throws CrystalException
		{
			// Each page gets a new provider whose rectangle indexes start at 0, so indexes in the
			// combined list repeat across the definition and the pages.
			PageRectangleProvider pageProvider = new PageRectangleProvider(page);
			this.rectangles.addAll(pageProvider.getRectangles());
		}
		
		/**
		 * Return the list of rectangles for the entire report.
		 */
		public List<ObjectRectangleInfo> getRectangles() throws CrystalException
		{
			// Returns the list itself, so a caller holding it sees rectangles from pages added
			// later.
			return this.rectangles;
		}
   }
   
   /**
    * Turns one modelled page into rectangles relative to the page's left and top margins, for all
    * sections or only for sections that match the column width base area.
    */
   private class PageRectangleProvider implements ExcelExportFormatterBase.RectangleProvider
   {
		// A list of all rectangles in the page.
		// List of rectangles, whose left, top coordinates are translated back to the Left,
		// Top origin. ie the page margins have been taken into account.
		private final List<ObjectRectangleInfo> rectangles = new ArrayList<ObjectRectangleInfo>();
      private final IFCMPage page;
      private final Margins margins;
		
		public PageRectangleProvider(IFCMPage page)
		{
			this.page = page;
			// Margins are read once for the page and subtracted from every rectangle's
			// coordinates.
			this.margins = page.getPageAttributes().getPageMargins();
		}
		
		public List<ObjectRectangleInfo> getRectangles() throws CrystalException
		{
		    // Each call appends to the same list, so a second call would add every rectangle
		    // again; RectangleBuilder calls it once per provider.
		    IExportProperty.ReportArea reportArea = exportOptions.getColumnWidthBaseArea();
	        if (reportArea != null && reportArea.getType() != IExportProperty.ReportArea.Type.WHOLE_REPORT)
	        {
	            int groupNumber = reportArea.getGroupNumber();
	            
	            String areaString = reportArea.getType().toString();
	            
	            // Kind and header flag come from the type's string form through the same prefix
	            // and suffix tests that setReportDefinition uses.
	            AreaPairKind sectionAreaPairKind = toAreaPairKind(areaString);
	            boolean isHeader = isHeaderArea(areaString);
	            
	            for(IFCMObjectInfo objectInfo : this.page.getChildObjects())
	            {
	                if (!(objectInfo instanceof IFCMSection))
	                {
	                    continue;
	                }
	                
	                IFCMSection section = (IFCMSection)objectInfo;
	                
	                // Only top-level sections of the page are checked; sections inside in-place
	                // subreports are reached only through collectObject of a matching section.
	                if( section.getSectionType() != sectionAreaPairKind || section.isHeader() != isHeader )
	                {
	                    continue;
	                }
	                
	                // For group areas the section's group level is compared directly with the
	                // option's group number.
	                if ( (sectionAreaPairKind == AreaPairKind.group) && (section.getGroupInfo().getGroupLevel() != groupNumber) )
	                {
	                    continue;
	                }
	                
	                collectSection(section,null);
	            }           
	        }
	        else
	        {
	    		// Whole-report mode, or no area set: every section on the page is collected,
	    		// in-place subreports included.
	    		collectPage(page, null); // Process everything.
	        }
	
	        return rectangles;
		}
		
		// Process all sections on this page.
		private void collectPage(IFCMPage page, String inPlaceSubreportName)
		{
			// Children of the page that are not sections are skipped.
			for (IFCMObjectInfo semanticObjectInfo : page.getChildObjects())
			{
				if ( !(semanticObjectInfo instanceof IFCMSection) )
				{
					continue;
				}
				collectSection( (IFCMSection)semanticObjectInfo, inPlaceSubreportName);
			}
		}
		
		// Process all objects in this section.
		private void collectSection(IFCMSection section, String inPlaceSubreportName)
		{
			// Collect info about every object in the section.
			for (IFCMObjectInfo objectInfo : section.getChildObjects() )
			{
				collectObject(objectInfo, inPlaceSubreportName);
			}
		}
		 
		/**
		 * Only grid object containers and in-place subreports produce rectangles; any other object
		 * in the section is ignored.
		 */
		private void collectObject(IFCMObjectInfo objectInfo, String inPlaceSubreportName)
		{
			// Check for GridObject
			if (objectInfo instanceof IFCMGridObjectContainer)
			{
				// accumulatedWidth sums the horizontal gaps between consecutive grids in the
				// container and is subtracted from their rectangles so the grids sit side by side.
				// Example: a first grid at x 1000 adds 0 and returns a right edge of 4000; a
				// second grid at x 5000 adds 5000 - 4000 = 1000, moving its rectangles left by
				// 1000.
				int accumulatedWidth   = 0;
				int lastGridObjectLeft = 0;
				// For each GridObject in this container.
				for (int i = 0; i < ((IFCMGridObjectContainer) objectInfo).getGridObjectCount(); i++)
				{
					IFCMObjectInfo gridObject = ((IFCMGridObjectContainer)objectInfo).getNthGridObject(i);
					// Zero means no reference edge is known, either for the first grid or after a
					// grid with no labels returned 0; the grid's own x is then used, so it adds no
					// gap.
					if (lastGridObjectLeft==0)
					{
						lastGridObjectLeft = gridObject.getLocation().x;
					}
					accumulatedWidth += (gridObject.getLocation().x - lastGridObjectLeft);
					// The right edge returned for this grid, not its left, is the reference for
					// the next grid's gap.
					lastGridObjectLeft = collectGridObject(gridObject, accumulatedWidth );
				}
			}
			// Check for In Place Subreport.
			else if (objectInfo instanceof IFCMInPlaceSubreportObject)
			{
				// Process all sections within this page.
				collectPage(((IFCMInPlaceSubreportObject) objectInfo).getPageContents(),  ((IFCMInPlaceSubreportObject) objectInfo).getSubreportName());
			}
		}
		
		
		/**
		 * Adds one rectangle per label and one per object inside each value cell, all shifted by
		 * the margins and accumulatedWidth, and returns the largest label right edge x + cx in
		 * page coordinates, or 0 when there are no labels.
		 */
		private int collectGridObject(IFCMObjectInfo objectInfo, int accumulatedWidth)
		{
			int extremeRight = 0;	// The most right object in this grid object.
			IFCMGridObject object = (IFCMGridObject)objectInfo;
			
			IFCMGridLabel gridLabel = null;
			TwipRect      location  = null;
   		
			int gridLabelCount = object.getLabelCount();
			for (int i = 0; i < gridLabelCount; i++)
			{
				gridLabel = object.getNthLabelByIndex(i);
				// Label rectangles are narrowed by the horizontal gaps. Example: x 1500, left
				// margin 720, left gap 60, width 1000, right gap 40 and accumulatedWidth 0 give
				// left 840 and right 1740.
				location = new TwipRect( gridLabel.getLocation().x - this.margins.getLeft()  + gridLabel.getLeftHorizontalGap() - accumulatedWidth,
										 gridLabel.getLocation().y - this.margins.getTop(), 
										 gridLabel.getLocation().x - this.margins.getLeft()  + gridLabel.getSize().cx - gridLabel.getRightHorizontalGap() - accumulatedWidth,
										 gridLabel.getLocation().y - this.margins.getTop()  + gridLabel.getSize().cy	
										);
				addRectangle(location);
				
				// Keep track of right most
				int possibleExtremeRight = gridLabel.getLocation().x+gridLabel.getSize().cx;
				if ( possibleExtremeRight > extremeRight)
				{
					extremeRight = possibleExtremeRight;
				}
				
			}

			// Value cell contents are added at their full size, with no gap adjustment, and never
			// change the returned right edge.
			int valueGridRowCount = object.getValueGridRowCount();
			for (int i = 0; i < valueGridRowCount; i++)
			{
				IFCMGridRowColumn gridRowColumn =  object.getNthValueGridRowByIndex(i);

				int valueGridCellCount = gridRowColumn.getValueGridCellCount();
				for (int k = 0; k < valueGridCellCount; k++)
				{
					for(IFCMObjectInfo childObject : gridRowColumn.getNthValueGridCellByIndex(k).getChildObjects())
					{
						location = new TwipRect(childObject.getLocation().x        - this.margins.getLeft() - accumulatedWidth, 
								                  childObject.getLocation().y        - this.margins.getTop(), 
								                  childObject.getLocation().x        - this.margins.getLeft() +  childObject.getSize().cx - accumulatedWidth, 
								                  childObject.getLocation().y        - this.margins.getTop() + childObject.getSize().cy);
						addRectangle(location);	
					}
				}
			}
			return extremeRight;
		}
		
		/**
		 * Add a new rectangle to the list.
		 */
		private void addRectangle(TwipRect rect)
		{
					// The index stored with each rectangle is its position in this provider's list
					// at the time it is added.
					this.rectangles.add(new ObjectRectangleInfo(this.rectangles.size(),rect));
		}
   }

	/**
	 * This class builds a list of rectangles based on a ReportDefinition.
	 */
   private class DefinitionRectangleProvider implements ExcelExportFormatterBase.RectangleProvider
   {
		// A list of all rectangles in the report definition.
		private final List<ObjectRectangleInfo> rectangles = new ArrayList<ObjectRectangleInfo>();
      /**
       * May be null, in which case getRectangles returns an empty list.
       */
      private final IReportDefinition reportDefinition;
		
		public DefinitionRectangleProvider(IReportDefinition reportDefinition)
		{
			this.reportDefinition = reportDefinition;
		}
		
		public List<ObjectRectangleInfo> getRectangles() throws CrystalException
		{
      	if (this.reportDefinition != null)
      	{
      	    // The same area filter as the page provider, applied to definition sections; sections
      	    // with isTrySection true are left out in both branches.
      	    IExportProperty.ReportArea reportArea = exportOptions.getColumnWidthBaseArea();
		    if (reportArea != null && reportArea.getType() != IExportProperty.ReportArea.Type.WHOLE_REPORT)
		    {
	            String subReportName = null;
	            // Inside a subreport definition the report name is passed down, so grid object
	            // names are recorded with that prefix.
	            if (!(this.reportDefinition.getReportDocument().isMainReport()))
	            {
	                subReportName = this.reportDefinition.getReportName();
	            }
	
	            int groupNumber = reportArea.getGroupNumber();
	            
	            String areaString = reportArea.getType().toString();
	            
	            AreaPairKind sectionAreaPairKind = toAreaPairKind(areaString);
	            boolean isHeader = isHeaderArea(areaString);
	            
	            for (Section section : this.reportDefinition.getSections())
	            {
	                if( section.getAreaPairKind() != sectionAreaPairKind || section.isHeaderSection() != isHeader )
	                {
	                    continue;
	                }
	                
	                // For group areas the section's getKind value is compared with the option's
	                // group number.
	                if ( (sectionAreaPairKind == AreaPairKind.group) && (section.getKind() != groupNumber) )
	                {
	                    continue;
	                }
	                
	                if (!(section.isTrySection()))
	                {
	                    // Sections here are collected with a zero offset, leaving their rectangles
	                    // in this definition's own coordinates.
	                    collectSection(section, subReportName, new TwipPoint(0,0));
	                }
	            }
		    }
		    else
		    {
	             // Whole-report mode walks all sections and descends into subreports through
	             // collectObject.
	             collectDefinition(this.reportDefinition, new TwipPoint(0,0));
		    }
      	}
			return this.rectangles;
		}
	
		// Process all areas of this definition.
		private void collectDefinition(IReportDefinition reportDefinition, TwipPoint offset)
		{
	        String subReportName = null;
	        // Only a definition that is not the main report supplies a name, which prefixes the
	        // grid object names found in it.
	        if (!(reportDefinition.getReportDocument().isMainReport()))
	        {
	            subReportName = reportDefinition.getReportName();
	        }
			
			// Process all sections within this definition.
			for (Section section : reportDefinition.getSections())
			{
		       // Sections for which isTrySection is true add no rectangles and no grid names.
		       if (section.isTrySection())
		       {
		           continue;      // Skip suppressed sections
		       }
		       
				collectSection(section, subReportName, offset);
			}
		}
	
		// Process all objects in this section.
		private void collectSection(Section section, String inPlaceSubreportName, TwipPoint offset)
		{
			// Collect info about every object in the section.
			for (ReportObject reportObject : section.getReportObjects() )
			{
	            // Drawing objects and suppressed objects add neither rectangles nor grid names.
	            if (reportObject instanceof DrawingObject)
	            {
	            	continue;  // do not process Drawing objects
	            }

	            if(reportObject.isSuppressed()) 
	            {
	            	continue; // do not process hidden objects
	            }

	            collectObject(reportObject, inPlaceSubreportName, offset);
			}
		}
		
		/**
		 * Grid objects only record their name and add no rectangle; subreports either recurse or
		 * add one rectangle; every other object adds its rectangle moved by offset.
		 */
		private void collectObject(ReportObject reportObject, String inPlaceSubreportName, TwipPoint offset)
		{
			// Check for GridObject
			if ( reportObject instanceof GridObject )
			{
				// A null or empty subreport name records the bare object name; otherwise the
				// subreport name and a space come first, so equal names in different subreports
				// stay separate entries.
				if ((inPlaceSubreportName != null) && (inPlaceSubreportName.length() != 0))
				{
					gridObjectTexts.add(inPlaceSubreportName + " " + reportObject.getName());
				}
				else
				{
					gridObjectTexts.add(reportObject.getName());
				}
			}
			// Check for Subreport.
			else if (reportObject instanceof SubreportObject)
			{
	            SubreportObject subreportObject = (SubreportObject)reportObject;		
	     
				// A subreport that is not on demand is expanded, its sections collected with the
				// subreport object's position as offset; an on-demand subreport adds only its own
				// rectangle from getRect, without the current offset.
				if (!subreportObject.isOnDemand())
				{
		           // Process all sections within the subreport definition,
		           // offset by the subreport object's location.
		           collectDefinition(subreportObject.getSubreportDefinition(), subreportObject.getPosition());
				}
				else
				{
					// Add a single rect for the subreport object.
					addRectangle(new TwipRect(reportObject.getRect()));
				}
			}
			// Process other objects.
			else
			{
				//Add offset to report object rect which is relative to definition
				addRectangle(new TwipRect(reportObject.getRect().offset(offset.x, offset.y)));
			}
		}
	
		/**
		 * Add a new rectangle to the list.
		 */
		private void addRectangle(TwipRect rect)
		{
					// The index stored with each rectangle is its position in this provider's list
					// at the time it is added.
					this.rectangles.add(new ObjectRectangleInfo(this.rectangles.size(),rect));
		}
   }

   /**
    * Maps the legacy Excel export option names to the exporter property IDs and back.
    */
   private static class LegacyPropertyNameResolver extends LegacyExporterNameResolverImpl
   {
   	 
      /**
       * Legacy option names: seven are registered with addMapping in the constructor, while area
       * type, group number and page area pair are converted only in code; the constant width,
       * though registered, is always caught first by its own conversion branch.
       */
      private static final String useConstantColumnWidthKey     = "UseConstantColumnWidth";
      private static final String constantColumnWidthKey        = "ConstantColomnWidthValue";
      private static final String baseAreaTypeKey               = "BaseAreaType";
      private static final String baseAreaGroupNumberKey        = "BaseAreaGroupNumber";
      private static final String exportPageAreaPairKey         = "ExportPageAreaPair";
      private static final String exportPageBreaksKey           = "ExportPageBreaks";
      private static final String convertDateValuesKey          = "ConvertDateValuesToStrings";
      private static final String showGridlinesKey              = "ShowGridlines";
      private static final String showLegacyColumnHeadingsKey      = "ShowLegacyColumnHeadings";
      private static final String maintainRelativeObjectPositionKey= "MaintainRelativeObjectPosition";

      /**
       * Numeric page area pair codes of the legacy format: 0 none, 1 once per report, 2 on each
       * page.
       */
      static final int PAIR_NONE = 0;
      static final int PAIR_ONCE_PER_REPORT = 1;
      static final int PAIR_ON_EACH_PAGE = 2;

      // the ratio between the legacy constant column width unit and twips.
      // thus, the relation could be expressed as:
      //       <value in twips> = (<value in legacy unit> * TWIP_SCALE) / LEGACY_WIDTH_SCALE.
      static final BigDecimal LEGACY_WIDTH_SCALE        = new BigDecimal(2000);
      /**
       * Example: 300 twips become 300 / 20 * 2000 = 30000 legacy units, and 30000 legacy units
       * become 30000 / 2000 * 20 = 300 twips; both divisors have only 2 and 5 as prime factors, so
       * BigDecimal.divide always has an exact result.
       */
      static final BigDecimal TWIP_SCALE                = new BigDecimal(20);

      private LegacyPropertyNameResolver()
      {
         // Only names whose values pass through unchanged are registered; the others are converted
         // by toLegacyProperties and toNewProperties.
         super();
         addMapping(useConstantColumnWidthKey,      Excel97Exporter.useConstantColumnWidthPropertyID);
         addMapping(constantColumnWidthKey,         Excel97Exporter.constantColumnWidthPropertyID);
         addMapping(exportPageBreaksKey,            Excel97Exporter.createPageBreaksPropertyID);
         addMapping(convertDateValuesKey,           Excel97Exporter.convertDateValuesToStringPropertyID);
         addMapping(showGridlinesKey,               Excel97Exporter.showGridLinesPropertyID);
         addMapping(showLegacyColumnHeadingsKey,    Excel97Exporter.excelTabHasColumnHeadingsPropertyID);
         addMapping(maintainRelativeObjectPositionKey, Excel97Exporter.maintainRelativeObjectPositionPropertyID);
      }

      @Override
      public Properties toLegacyProperties(Properties originalProperties)
      {
         // A null input gives null; otherwise the result is a new Properties object and the input
         // is only read.
         if (null == originalProperties) 
         {
            return null;
         }

         Properties genericProperties = new Properties();

         // go through all properties and map the property names where possible
         Enumeration originalPropsEnum = originalProperties.propertyNames();
         while (originalPropsEnum.hasMoreElements())
         {
            // get the name of this property
            String originalPropName = originalPropsEnum.nextElement().toString();
            if (null != originalPropName)
            {
               // special situation
               if (originalPropName.equals(Excel97Exporter.columnWidthBasedOnAreaPropertyID))
               {
                  // map the <columnWidthBasedOnArea> into two setting: <BaseAreaType> & <BaseAreaGroupNumber>
                  String rawAreaString = (String) originalProperties.get(originalPropName);
                  // The area property becomes a numeric type code, plus a group number only for
                  // group header or footer types.
                  ReportArea reportArea = IExportProperty.ReportArea.parse(rawAreaString);

                  ReportArea.Type baseAreaType = reportArea.getType();
                  genericProperties.put(baseAreaTypeKey, String.valueOf(baseAreaType.getCode()));

                  // also extract the optional part of the specification
                  if ((baseAreaType.getCode() == ReportArea.Type.GROUP_HEADER.getCode())
                     || (baseAreaType.getCode() == ReportArea.Type.GROUP_FOOTER.getCode()))
                  {
                     genericProperties.put(baseAreaGroupNumberKey,
                        String.valueOf(reportArea.getGroupNumber()));
                  }  
               }
               else if (originalPropName.equals(Excel97Exporter.pageAreaExportTypePropertyID))
               {
                  // Enum name to legacy code: none 0, oncePerReport 1, onEachPage 2.
                  PageAreaExportType exportPageAreaPair = PageAreaExportType.valueOf((String) originalProperties.get(originalPropName));
                  switch (exportPageAreaPair)
                  {
                     case none:
                        genericProperties.put(exportPageAreaPairKey, String.valueOf(PAIR_NONE));
                        break;

                     case onEachPage:
                        genericProperties.put(exportPageAreaPairKey, String.valueOf(PAIR_ON_EACH_PAGE));
                        break;
                        
                     case oncePerReport:
                        genericProperties.put(exportPageAreaPairKey,
                           String.valueOf(PAIR_ONCE_PER_REPORT));
                        break;
                  }
               }
               else if (originalPropName.equals(Excel97Exporter.constantColumnWidthPropertyID))
               {
                  // we need to translate the column width
                  try
                  {
                    String widthString = (String) originalProperties.get(originalPropName);
                    // Width converted from twips to legacy units through both scale constants: 300
                    // becomes 30000.
                    BigDecimal imageWidth = new BigDecimal(widthString);

                    // do the translation from new (twips) to old (legacy)
                    genericProperties.put(constantColumnWidthKey,
                      imageWidth.divide(TWIP_SCALE).multiply(LEGACY_WIDTH_SCALE).toString());
                  }
                  catch (ArithmeticException ex)
                  {
                    // ignored
                  }

               }
               else
               {
                  // ok, this is a simply property, which can be easily mapped
                  // the result of this map operation can be null, if there is no
                  // corresponding property in the generic model (there are such properties)
                  String genericPropName = getLegacyName(originalPropName);
                  // Names without a mapping are dropped, so properties unknown to the resolver do
                  // not reach the result.
                  if (null != genericPropName)
                  {
                  	genericProperties.put(genericPropName, originalProperties.get(originalPropName));
                  }
               }
            }
         }
         
         // return the generic properties collection
         return genericProperties;
      }

      /**
       * Builds properties keyed by this exporter's IDs from legacy names. Area type and group
       * number are gathered during the loop and combined after it, because Properties enumeration
       * order is not fixed and the number may come before the type.
       */
      @Override
      public Properties toNewProperties(Properties genericProperties)
      {
         // test if there is anything to translate
         if (null == genericProperties) 
         {
            return null;
         }
         
         // we need to process
         String baseAreaTypeString = null;
         String baseAreaGroupNumberString = null;

         Properties legacyProperties = new Properties();

         // go through all properties and map the property names where possible
         Enumeration genericPropsEnum = genericProperties.propertyNames();
         while (genericPropsEnum.hasMoreElements())
         {
            // get the name of this property
            String genericPropName = genericPropsEnum.nextElement().toString();
            if (null != genericPropName)
            {
               // special situation
               if (genericPropName.equals(baseAreaTypeKey))
               {
                  baseAreaTypeString = (String) genericProperties.get(genericPropName);
               }
               else if (genericPropName.equals(baseAreaGroupNumberKey))
               {
                  baseAreaGroupNumberString = (String) genericProperties.get(genericPropName);
               }
               else if (genericPropName.equals(exportPageAreaPairKey))
               {
                  try
                  {
                     // Non-numeric codes throw NumberFormatException, caught below, and the page
                     // area property is then left out.
                     int exportPageAreaPair = Integer.parseInt((String) genericProperties.get(genericPropName));
                     PageAreaExportType pageAreaExportType;
                     switch (exportPageAreaPair)
                     {
                        case PAIR_NONE: 
                           pageAreaExportType = PageAreaExportType.none;
                           break;
                        case PAIR_ONCE_PER_REPORT: 
                           pageAreaExportType = PageAreaExportType.oncePerReport;
                           break;
                        case PAIR_ON_EACH_PAGE:
                        // Any code other than 0 or 1, for example 7, maps to onEachPage.
                        default:
                           pageAreaExportType = PageAreaExportType.onEachPage;
                     }

                     legacyProperties.put(pageAreaExportTypePropertyID, pageAreaExportType.toString());
                  }
                  catch (IllegalArgumentException ex)
                  {
                     // ignored
                  }
               }
               else if (genericPropName.equals(constantColumnWidthKey))
               {
                  // we need to translate the column width
                  try
                  {
                    String widthString = (String) genericProperties.get(genericPropName);
                    // Legacy units to twips: 30000 becomes 300; text that is not a number throws
                    // NumberFormatException, an IllegalArgumentException, so the width is left
                    // out.
                    BigDecimal imageWidth = new BigDecimal(widthString);

                    // do the translation from old (legacy) to new (twips)
                    legacyProperties.put(constantColumnWidthPropertyID, imageWidth.divide(LEGACY_WIDTH_SCALE).multiply(TWIP_SCALE).toString());
                  }
                  catch (IllegalArgumentException ex)
                  {
                    // ignored
                  }
               }
               else
               {
                  // ok, this is a simply property, which can be easily mapped
                  // the result of this map operation can be null, if there is no
                  // corresponding property in the legacy model (there are such properties)
                  String legacyPropName = getNewName(genericPropName);
                  // Names without a mapping are dropped, so properties unknown to the resolver do
                  // not reach the result.
                  if (null != legacyPropName)
                  {
                  	legacyProperties.put(legacyPropName, genericProperties.get(genericPropName));
                  }
               }
            }
         }
         
         // special situation now
         if (baseAreaTypeString != null)
         {
            try
            {
               // The type code must parse as an integer; a NumberFormatException here or below
               // leaves the area property out of the result.
               ReportArea.Type baseAreaType = ReportArea.Type.fromCode(Integer.parseInt(baseAreaTypeString));
               ReportArea reportArea;
               if ((baseAreaType == ReportArea.Type.GROUP_HEADER)
                  || (baseAreaType == ReportArea.Type.GROUP_FOOTER))
               {
                  // A missing or non-positive group number defaults to 1: a group header with
                  // number 0 becomes group 1.
                  if ((baseAreaGroupNumberString == null) || (Integer.parseInt(baseAreaGroupNumberString) <= 0))
                  {
                     // set a default value
                     baseAreaGroupNumberString = "1";
                  }
                  reportArea = new ReportArea(baseAreaType, Integer.parseInt(baseAreaGroupNumberString));
               }
               else
               {
                  reportArea = new ReportArea(baseAreaType);
               }
               
               // now build the new property
               legacyProperties.put(columnWidthBasedOnAreaPropertyID, reportArea.toString());
            }
            catch (IllegalArgumentException ex)
            {
               // ignored
            }
         }

         // return the composed legacy properties collection
         return legacyProperties;
      }
   }
   
   
}
