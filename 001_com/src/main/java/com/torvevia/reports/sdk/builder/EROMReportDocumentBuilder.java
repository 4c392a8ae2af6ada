package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportMissingFeatures;
import com.dranetor.reports.reportdefinition.ReportOptions;
import com.dranetor.reports.reportdefinition.ReportPartBookmark;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.definition.ZoomMode;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.document.PageMargins;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.document.PrintOptions;
import com.dranetor.sdk.occa.report.document.PrinterDuplex;
import com.dranetor.sdk.occa.report.document.SummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * This class builds an instance of type IReportDocument from a ReportDocument. To build one,
 * create an instance of this class and call buildReportDocument().
 */
 public class EROMReportDocumentBuilder extends EROMBuilderBase {
	 /**
	  * Bit flags for parts left unbuilt: 1 the database, 2 the report definition, 4 the data
	  * definition.
	  */
	 private int flags = 0;
	/**
	 * The caller of this method can specify flags for parts that are not built:
	 * 1 skips the database, 4 the data definition and 2 the report definition.
	 * @param rd is the report document
	 * @param f are the flags
	 */
	public static EROMReportDocumentBuilder create(ReportDocument rd, int f)
	{
		return new EROMReportDocumentBuilder(rd, f);
	}

	 private EROMReportDocumentBuilder(ReportDocument rd, int f) {
			super(rd);
			flags = f;
	 }
	public IReportDocument buildReportDocument() throws ParameterException {
		IReportDocument jreport = new com.dranetor.sdk.occa.report.document.ReportDocument ();
		boolean isMainReport = reportDocument.isRoot();
		
		jreport.setMajorVersion(reportDocument.getVersionInfo().getMajor());
		jreport.setMinorVersion(reportDocument.getVersionInfo().getMinor());
		// The main report is named by its title, then by its file name; a subreport always by its
		// report name.
		if (isMainReport) {
			// use title property
			String reportname = reportDocument.getSummaryInfo().getTitle();
			if (reportname.length() > 0) {
				jreport.setName(reportname);
			} else { // otherwise set the name to file name
				// This value must exclude the path and the extension.
				String fullname = reportDocument.getFilePath();
				String filename = "";
				if (fullname != null) {
					File theFile = new File(fullname);
					filename = theFile.getName();
					//Take off the trailing .RPT
					String ext = ".rpt";
					// The last ".rpt" is matched case-insensitively, so "Sales.RPT" gives "Sales";
					// a file path of null gives an empty name.
					int extIndex = filename.toLowerCase().lastIndexOf(ext);
					if(extIndex > -1){
						filename = filename.substring(0, extIndex);
					}	
				}
				jreport.setName(filename);
			}
		} else { // Otherwise set to the report name.
			jreport.setName(reportDocument.getReportName());
		}

		// summary information, only for main report
		if (isMainReport) {
			jreport.setSummaryInfo(buildSummaryInfo(reportDocument));
		}
		// report options
		jreport.setReportOptions(buildReportOptions(reportDocument));

		// Database object construction
		if (!((this.flags & 1) == 1)){
			 
			EROMDatabaseBuilder jdb = EROMDatabaseBuilder.create(reportDocument);
			jreport.setDatabase(jdb.buildDatabase());
		}

		// The report info context
		FetchReportInfoContext fetchStrategy = new FetchReportInfoContext(jreport, reportDocument
				.getLocale());
		

		// Data Definition object construction
		if (!((this.flags & 4) == 4)){
			DataDefinitionBuilder jddb = DataDefinitionBuilder.create(reportDocument);
			jddb.setReportInfoContext(fetchStrategy);
			jreport.setDataDefinition(jddb.build());
		}

		// Make parameters in stored proc consistent across Database and DataDef objects.
		Fields dataParameterFields = jreport.getDataDefinition().getParameterFields();
		Tables jTables = jreport.getDatabase().getTables();
		for (int ti = 0; ti < jTables.size(); ti++) {
			if (jTables.get(ti) instanceof IProcedure) {
				Fields procParams = ((IProcedure) jTables.get(ti)).getParameters();
				for (int pi = 0; pi < procParams.size(); pi++) {
					// Procedure parameters are matched by formula name and replaced by the data
					// definition's instances, so both objects hold the same parameter; an
					// unmatched one keeps its own.
					int dataParamIdx = dataParameterFields.find(((ParameterField) procParams.get(pi)).getFormulaForm(),
						FieldDisplayNameType.formulaName, null);
					if (dataParamIdx >= 0) {
						procParams.set(pi, dataParameterFields.get(dataParamIdx));
					}
				}
			}
		}

		// report definition.
		if (!((this.flags & 2) == 2)){

			ReportDefinitionBuilder jrdb = ReportDefinitionBuilder.create(reportDocument);
			jrdb.setReportInfoContext(fetchStrategy);
			jreport.setReportDefinition(jrdb.buildReportDefinition());
		}

		// options 
		int options = 0;
		// if the report contains subreports then set this option.
	
		if (reportDocument.getSubDocuments().size() > 0)
			options |= 0x02;
		// set the PRINTER option.
		jreport.setOptions(options | 0x80);

		IPrintOptions jpo = buildPrintOptions();
		 ((com.dranetor.sdk.occa.report.document.ReportDocument)jreport).setPrintOptions(jpo);

		 return jreport;
	}
	/**
	 * Builds the summary information
	 * 
	 * @param rd is the report document
	 * @return an instance of ISummaryInfo
	 */
	private ISummaryInfo buildSummaryInfo(ReportDocument rd) {
		// Summary information is always read from the main report, even when called for a
		// subreport.
		com.dranetor.reports.reportdefinition.ReportDocument mainReportDoc = rd.getMainDocument();
		DocumentSummaryInfo jsi = mainReportDoc.getSummaryInfo();
		ISummaryInfo i = new SummaryInfo();
		i.setAuthor(jsi.getAuthor());
		i.setComments(jsi.getComments());
		i.setKeywords(jsi.getKeywords());
		i.setSubject(jsi.getSubject());
		i.setTitle(jsi.getTitle());
		i.setIsSavingWithPreview(mainReportDoc.isCompactFormat());
		return i;
	}
	/**
	 *  Build the report options object 
	 */
	private IReportOptions buildReportOptions(ReportDocument reportDocument) {
		IReportDefinition rd = reportDocument.getReportDefinition();
		ReportOptions options = rd.getReportOptions();
		IReportOptions reportoptions = new com.dranetor.sdk.occa.report.document.ReportOptions();
		// Select-distinct availability is always false here, while its enabled state follows the
		// report options.
		reportoptions.setCanSelectDistinctRecords(false);
		reportoptions.setConvertDateTimeType(JRCToEROMTypeUtility.convertDpomDateTimeType(options.getConvertDateTimeType()));
		reportoptions.setEnableAsyncQuery(options.getDoAsyncQuery());
		reportoptions.setConvertDBNullToDefault(options.getConvertDatabaseNullToDefault());
		reportoptions.setConvertOtherNullToDefault(options.getConvertOtherNullsToDefault());
		reportoptions.setEnableSaveDataWithReport(reportDocument.isDataAccessEnabled());
		reportoptions.setEnableSaveSummariesWithReport(reportDocument.hasSavedDataFlag());
		reportoptions.setEnableSelectDistinctRecords(options.getSelectDistinctRecords());
		reportoptions.setEnableUseIndexForSpeed(options.getUseIndexForSpeed());
		reportoptions.setEnablePushDownGroupBy(reportDocument.getDefinitionModel().getPerformGroupingOnServer());
		reportoptions.setEnableVerifyOnEveryPrint(options.getVerifyOnFirstRefresh());
		ReportPartBookmark bookmark = rd.getReportPartBookmark();
		if(bookmark!=null){
			reportoptions.setInitialDataContext(bookmark.getDataContext());
			reportoptions.setInitialReportPartName(bookmark.getObjectName());
		}

		// The SDK flag is the inverse of the report's case-sensitive SQL setting.
		reportoptions.setEnableUseCaseInsensitiveSQLData(! options.getCaseSensitiveStrings()); // inverse
		reportoptions.setZoomMode(ZoomMode.from_int(options.getZoomMode()));
	

	
		// These fixed values do not come from the report.
		reportoptions.setCanSetTableLocation(true);
		reportoptions.setNumOfCachedBatches(-1);
		reportoptions.setRowsetBatchSize(100);
		reportoptions.setRefreshCEProperties(false);
		reportoptions.setErrorOnMaxNumOfRecords(true);
		reportoptions.setNumOfBrowsingRecords(100);
		reportoptions.setMaxNumOfRecords(100);
		reportoptions.setShowAllHeadersOnDrillDown(rd.isPrintSuppressed());
		reportoptions.setEnableUseDummyData(reportDocument.getDataSourceManager().isUsingDummyValues()); // enable use of dummy data
		reportoptions.setEnableTranslateDOSMemos(false);
		reportoptions.setEnableTranslateDOSStrings(false);
		// Sets whether stored procedure should be verified on first refresh.
		reportoptions.setVerifyStoredProcOnFirstRefresh(options.getVerifyStoredProceduresOnFirstRefresh());
		reportoptions.setRespectKeepGroupTogetherOnFirstPage(options.getRespectKeepGroupTogetherOnFirstPage());
		reportoptions.setSuppressPrintingIfNoRecords(rd.isSuppressed());
		
		reportoptions.setCreateGroupTree(options.getCreateGroupTree());
		
		return reportoptions;
	}
	/**
	 *  Build the print options object
	 */
	public IPrintOptions buildPrintOptions() {
		IReportDefinition rd = reportDocument.getReportDefinition();
		Printer jprinter  = rd.getPrinter();
		IPrintOptions printOptions = new PrintOptions();
		printOptions.setPrinterName(jprinter.getPrinterName());
		((PrintOptions)printOptions).setDriverName(jprinter.getDriverName());
		((PrintOptions)printOptions).setPortName(jprinter.getPortName());
		// margins must be transferred
		Margins margins = rd.getMargins();
		// Without margins, the print options keep their default page margins.
		if (margins != null) {
			PageMargins m = new PageMargins();
			m.setBottom(margins.getBottom());
			m.setLeft(margins.getLeft());
			m.setRight(margins.getRight());
			m.setTop(margins.getTop());
			printOptions.setPageMargins(m);
		}

		printOptions.setPrinterDuplex(PrinterDuplex.from_int(jprinter.getDuplex()));
		printOptions.setPaperOrientation(JRCToEROMTypeUtility.convertPaperOrientation(jprinter.getOrientation()));
        printOptions.setPaperSize(PaperSize.from_int(jprinter.getPaperSize()));
       
        // Set the printer option
        if (jprinter.validate()) {
           if (jprinter.isDefaultPrinter()) {
              ((PrintOptions) printOptions).setPrinterType(IPrintOptions.PrinterType.defaultPrinter);
           } else {
              ((PrintOptions) printOptions).setPrinterType(IPrintOptions.PrinterType.chosenPrinter);
           }
        } else {
           ((PrintOptions) printOptions).setPrinterType(IPrintOptions.PrinterType.noPrinter);
        }

        ((PrintOptions)printOptions).setContentWidth(reportDocument.getDefinitionModel().getPageContentSize().getWidth());
        ((PrintOptions)printOptions).setContentHeight(reportDocument.getDefinitionModel().getPageContentSize().getHeight());
        printOptions.setDissociatePageSizeAndPrinterPaperSize(reportDocument.getDefinitionModel().isDissociatedFromPrinterPaperSize());
       
		return printOptions;
	}
	/**
	 * Builds a property bag whose keys are the names of the missing features present in the
	 * report, each with an empty value.
	 * @param data the missing features of the report
	 * @return the property bag
	 */
	public PropertyBag toPropertyBag(ReportMissingFeatures data)
	{
	   PropertyBag bag = new PropertyBag();
	   Map.Entry<MissingFeatureType, Boolean> me;
	   for(Iterator<Map.Entry<MissingFeatureType, Boolean>> iter= data.toMap().entrySet().iterator();iter.hasNext(); )
	   {
	      me = iter.next();
	      MissingFeatureType featureType = me.getKey();
	      Boolean data2 = me.getValue();
	      // Only features mapped to true are added; each key is the converted type's string and
	      // the value is empty.
	      if(data2.booleanValue())
	      {
	         bag.putStringValue(JRCToEROMTypeUtility.convertUnsupportedFeatureType(featureType).toString(), "");
	      }
	   }
	   return bag;
	}
}
