/*
 * Serves report-document requests against a main report held by the base handler: loading,
 * fetching and saving report files, building subreports into the main report, and reading or
 * writing options, summary data, linking layout, thumbnail, export settings and page size. Static
 * methods load files through one shared JRCReportLoader, which setReportLoader must install first.
 * Instance methods, made by forDocument, work on the mainDocument and currentDocument inherited
 * from BaseRequestHandler. Most edits go through report command objects passed to executeCommand.
 * Results go back mostly as PropertyBag objects keyed by fixed strings.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.loader.ReportSaver;
import com.torvevia.reports.reportconverter.ReportConversionException;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.torvevia.reports.sdk.JRCReportLoader;
import com.torvevia.reports.sdk.builder.EROMReportDocumentBuilder;
import com.torvevia.reports.sdk.builder.EROMSubreportObjectBuilder;
import com.dranetor.proxy.remoteagent.FetchDataDocumentRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.SaveAsDataDocumentRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.WMFImage;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.filemanagement.TemporaryFile;
import com.dranetor.reports.common.image.ImageUtils;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.dataengine.datafoundation.ChangeLinkEditorPropertiesCommand;
import com.dranetor.reports.formatter.export2.ExportSupervisorEx;
import com.dranetor.reports.reportdefinition.DeleteSubreportCommand;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ImportSubreportDocumentCommand;
import com.dranetor.reports.reportdefinition.InsertSubreportObjectCommand;
import com.dranetor.reports.reportdefinition.NewSubreportDocumentCommand;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportMissingFeatures;
import com.dranetor.reports.reportdefinition.ReportOptionsDescription;
import com.dranetor.reports.reportdefinition.ReportPartBookmarkEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetReportOptionsCommand;
import com.dranetor.reports.reportdefinition.SetReportPartBookmarkCommand;
import com.dranetor.reports.reportdefinition.SetSubreportObjectInfoCommand;
import com.dranetor.reports.reportdefinition.SetSummaryInfoCommand;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Declares no instance fields of its own, so each instance is tied to one report only through the
 * document passed to the base constructor.
 */
public class ReportDocumentRequestHandler extends BaseRequestHandler
{
    /**
     * Shared by every handler in the process; until setReportLoader runs it is null, so any load
     * of a named report (not a null name) fails with a NullPointerException.
     */
    private static JRCReportLoader reportLoader = null;

    /**
     * Replaces the loader for all handlers at once, including any already created, since the field
     * is static.
     */
    public static void setReportLoader(JRCReportLoader loader) {
        reportLoader = loader;
    }

    /**
     * The constructor is private, so this factory is the only way to get a handler bound to a
     * given document.
     */
    public static ReportDocumentRequestHandler forDocument(ReportDocument document) {
        return new ReportDocumentRequestHandler(document);
    }

    private ReportDocumentRequestHandler(ReportDocument document) {
        super(document);
    }

    /**
     * A null name does not reach the loader: it yields a new blank report with a fresh data source
     * manager and progress object, and the options argument is then ignored.
     */
    public static ReportDocument loadReportDocument(String pszReportname, Locale locale, int options)
            throws CrystalException {
        if (pszReportname == null)
            return ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), locale, new Progress());
        return reportLoader.loadReport(pszReportname, locale, options);
    }

    /**
     * Same null-name shortcut as the shorter overload; otherwise the flag and the supplied data
     * source manager are passed through to the loader unchanged.
     */
    public static ReportDocument loadReportDocument(String pszReportname, Locale locale, int options, boolean flag, IDataSourceManager dsMgr)
            throws CrystalException {
        if (pszReportname == null)
            return ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), locale, new Progress());
        return reportLoader.loadReport(pszReportname, locale, options, flag, dsMgr);
    }

    /**
     * Always builds a blank report; the request argument plays no part in the result.
     */
    public static ReportDocument newReportDocument(FetchDataDocumentRequest req, Locale locale) {
        return ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), locale, new Progress());
    }

    /**
     * The request's document UID must carry a "path" string, or startsWith throws on null.
     */
    public static ReportDocument fetchReportDocument(FetchDataDocumentRequest req, Locale locale)
            throws CrystalException {
        String path = req.getDocumentUID().getStringValue("path");
        int options = req.getOptions();
        String prefix = "rassdk://";
        if (path.startsWith(prefix))
            path = path.substring(prefix.length());
        return reportLoader.loadReport(path, locale, options);
    }

    /**
     * Writes the main report back to the file path it already carries; nothing in the request is
     * read.
     */
    public void saveReportDocument(SaveAsDataDocumentRequest saveReq) throws CrystalException {
        String filePath = mainDocument.getFilePath();

        try {
            ReportSaver.save(mainDocument, filePath, true);
        } catch (SaveLoadException e) {
            // Every save failure is rewrapped as a JRCAdapterSDKException that keeps the original
            // as its cause.
            throw new JRCAdapterSDKException("JRC00001840", "", e, 0x80041805);
        }
    }

    /**
     * Target path is the parent folder's "path" joined with the display name by joinPath, e.g.
     * folder "C:/out" and name "a.rpt" give "C:/out/a.rpt".
     */
    public void saveReportDocumentAs(SaveAsDataDocumentRequest saveAsreq) throws CrystalException {
        String fileName = saveAsreq.getDisplayName();
        String folderPath = saveAsreq.getParentFolderUID().getStringValue("path");
        String reportPath = joinPath(folderPath, fileName);
        boolean bForceOverwrite = saveAsreq.getOverwrite();

        File reportFile = new File(reportPath);

        // The overwrite check runs before any write, so a refused save leaves an existing file
        // untouched.
        if (!bForceOverwrite && reportFile.exists())
            throw new JRCAdapterSDKException("JRC00001841", "", JRCAdapterResources.getFactory(),
                    "CannotOverwiteReportFile", new String[] { reportPath }, 0x80041010);

        try {
            ReportSaver.save(mainDocument, reportPath, true);
        } catch (SaveLoadException e) {
            // The order of checks decides the mapped error: a missing-file cause wins even when
            // the exception is also a ReportConversionException, and anything else falls to the
            // last, general code.
            if (e.isCausedByA(FileNotFoundException.class)) {
                throw new JRCAdapterSDKException("JRC00001842", "", e, 0x80041802);
            }
            if (e instanceof ReportConversionException) {
                throw new JRCAdapterSDKException("JRC99999999", "", e, 0x80041803);
            }
            throw new JRCAdapterSDKException("JRC00001843", "", e, 0x80041805);
        }
    }

    /**
     * An empty or null first part is treated as "/" unless the second part is already absolute,
     * e.g. (null, "C:/a.rpt") gives "C:/a.rpt" and ("", "a.rpt") gives "/a.rpt".
     */
    public static String joinPath(String path1, String path2) {
        if (path1 == null || path1.length() == 0) {
            if (isAbsolutePath(path2))
                return path2;
            path1 = "/";
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append(path1);
        // A "/" is added only when neither side has a slash or backslash at the join, e.g. ("dir",
        // "a.rpt") gives "dir/a.rpt" and ("dir\\", "a.rpt") gives "dir\\a.rpt".
        if ((path1.charAt(path1.length() - 1) != '/')
                && (path1.charAt(path1.length() - 1) != '\\')
                && (!path2.startsWith("/"))
                && (!path2.startsWith("\\")))
            buffer.append("/");
        buffer.append(path2);

        return buffer.toString();
    }

    /**
     * Treats a leading slash, a leading backslash or a drive letter followed by a colon (as in
     * "d:x") as absolute.
     */
    private static boolean isAbsolutePath(String path) {
        return (path.startsWith("/"))
                || (path.startsWith("\\"))
                || (path.matches("^[A-Za-z]:.*"));
    }

    /**
     * Each subdocument is cast to ReportDocument, so a subdocument of another Document type would
     * throw ClassCastException; the order of names follows the main report's subdocument list.
     */
    public Strings getDocumentNames() {
        Strings docNames = new Strings();

        Iterator<Document> iter = mainDocument.getSubDocuments().iterator();
        while (iter.hasNext()) {
            ReportDocument doc = (ReportDocument)iter.next();
            docNames.add(doc.getReportName());
        }

        return docNames;
    }

    /**
     * Expects "ReportName" in the request; "QueryNames" is optional and defaults to false when
     * absent.
     */
    public PropertyBag getReportDocument(PropertyBag request) throws CrystalException {
        String docName = (String)request.get("ReportName");

        boolean queryNames = false;
        if (request.containsKey("QueryNames"))
            queryNames = request.getBooleanValue("QueryNames");

        ReportDocument doc = findSubreport(docName);
        if (doc == null) {
            throw new JRCAdapterSDKException("JRC00001844", "", JRCAdapterResources.getFactory(),
                    "SubreportNotFound", new String[] { docName }, 0x80042025);
        }

        // Copies the main report's time zone onto the subreport before building, so the built
        // model reflects the main report's zone rather than the subreport's own.
        doc.setReportTimeZone(mainDocument.getReportTimeZone());
        IReportDocument builtDoc = EROMReportDocumentBuilder.create(doc, 0).buildReportDocument();

        PropertyBag response = new PropertyBag();
        response.put("Document", builtDoc);
        if (queryNames)
            response.put("Names", getDocumentNames());
        return response;
    }

    /**
     * A missing name always throws, whatever docType is; a found document is returned only for
     * docType 1, and any other type gives null.
     */
    public Object getDocumentByName(String docName, int docType) {
        ReportDocument doc = findSubreport(docName);
        if (doc == null) {
            throw new JRCAdapterSDKException("JRC00001845", "", JRCAdapterResources.getFactory(),
                    "SubreportNotFound", new String[] { docName }, 0x80042025);
        }

        if (docType == 1)
            return doc;
        return null;
    }

    /**
     * Adds a subreport object to a named section in one of three ways: from an existing document
     * passed in "SubreportDocReference", by importing a report file or byte array, or as a new
     * empty columnar subreport when neither a URI nor bytes are given.
     */
    public PropertyBag insertSubreportObject(GenericRequest req) throws CrystalException {
        PropertyBag request = (PropertyBag)req.getObject();
        String pszReportName = request.getStringValue("Name");
        String pszAreaSection = request.getStringValue("InsDelGeneric_HostName");
        String pszReportURI = request.getStringValue("ReportURI");
        ByteArray byteArray = (ByteArray)request.get("ByteArray");
        boolean hasExistingReport = false;
        ReportDocument doc = null;
        ISubreportObject subRptObj = null;

        TemporaryFile tmpByteArrayFile = null;
        // A byte array is only used when no URI is given; it is written to a temporary .rpt file
        // whose path then stands in for the URI in the import branch.
        if (pszReportURI == null && byteArray != null) {
            try {
                tmpByteArrayFile = new TemporaryFile("jrc_tmp_", ".rpt");

                FileOutputStream fos = new FileOutputStream(tmpByteArrayFile.getPath());
                try {
                    byte[] buff = byteArray.getBytes();
                    fos.write(buff, 0, buff.length);
                } finally {
                    fos.close();
                }
                pszReportURI = tmpByteArrayFile.getPath();
            } catch (IOException e) {
                // The temporary file is removed on write failure so no partial file is left
                // behind.
                if (tmpByteArrayFile != null)
                    tmpByteArrayFile.delete();
                throw new IllegalStateException(e);
            }
        }

        int uiLeft = 0;
        int uiTop = 0;
        int uiWidth = 0;
        int uiHeight = 0;

        // When a document reference is present the whole load and import block below is skipped,
        // and the given document is inserted as it is.
        if (request.containsKey("SubreportDocReference")) {
            hasExistingReport = true;
            doc = (ReportDocument)request.get("SubreportDocReference");
        }

        // Geometry starts from the supplied object's bounds; for a newly loaded or created
        // subreport these values are later replaced by the request's Left, Top, Width and Height.
        if (request.containsKey("InsDelGeneric_Object")) {
            subRptObj = (ISubreportObject)request.get("InsDelGeneric_Object");
            uiLeft = subRptObj.getLeft();
            uiTop = subRptObj.getTop();
            uiWidth = subRptObj.getWidth();
            uiHeight = subRptObj.getHeight();
        }

        boolean queryNames = false;
        if (request.containsKey("QueryNames"))
            queryNames = request.getBooleanValue("QueryNames");

        // The section is looked up before any import, so a bad section name fails before the main
        // report is changed.
        Section section = this.mainDocument.getEngine().findSectionByName(pszAreaSection);
        if (section == null) {
            // The temporary file has to be deleted here as well because this exit comes before the
            // try block whose finally clause removes it.
            if (tmpByteArrayFile != null)
                tmpByteArrayFile.delete();
            throw new GeneralException("JRC00001847", "", JRCAdapterResources.getFactory(),
                    "AreaSectionNotFound", new String[] { pszAreaSection });
        }

        if (!hasExistingReport) {
            try
            {
                if ((pszReportURI != null) && (pszReportURI.length() != 0))
                {
                    DocumentAccessMode accessMode;
                    if (this.mainDocument.isReadOnly())
                        accessMode = DocumentAccessMode.READ_ONLY;
                    else
                        accessMode = DocumentAccessMode.READ_WRITE;
                    // The extra load flag is set only when the main report is writable; a
                    // read-only main report loads the subreport with no options.
                    int loadOptions = 0;
                    if (accessMode == DocumentAccessMode.READ_WRITE)
                        loadOptions |= 8388608;

                    // Loaded into the main report's query-engine session, as a file's own subreports are, so
                    // its tables take the main report's matching connection and logon.
                    IDataSourceManager mainDsMgr = this.mainDocument.getDataSourceManager();
                    ReportDocument rptDoc = loadReportDocument(pszReportURI, this.locale, loadOptions, true, mainDsMgr.createSessionDataSourceManager(mainDsMgr.getSession()));

                    // Saved rows in the imported file are dropped and its data invalidated, so the
                    // subreport fetches through the main report's session rather than showing
                    // stale data.
                    if (rptDoc.hasSavedDataFlag()) {
                        IDataSourceManager dsManager = rptDoc.getDataSourceManager();
                        rptDoc.discardSavedData(true);
                        dsManager.invalidateData();
                    }

                    // an imported report may not carry subreports of its own
                    if (!rptDoc.getSubDocuments().isEmpty()) {
                        List subDocList = rptDoc.getSubDocuments();
                        // Deletion walks from the last index down, so if the list shrinks as
                        // entries go, the entries not yet visited keep their positions.
                        for (int i = subDocList.size() - 1; i >= 0; i--) {
                            executeCommand((DeleteSubreportCommand)DeleteSubreportCommand.create(rptDoc, (ReportDocument)subDocList.get(i), true));
                        }

                        // Data sources are refreshed only when subreports were actually removed,
                        // since their tables may have been the only users of some sources.
                        rptDoc.getDataSourceManager().refreshDataSources();
                    }

                    ImportSubreportDocumentCommand isdc = (ImportSubreportDocumentCommand)ImportSubreportDocumentCommand.create(this.mainDocument, pszReportName, rptDoc);
                    executeCommand(isdc);
                    // The imported document returned by the command is what gets inserted; it is
                    // then renamed to the requested name.
                    doc = (ReportDocument)isdc.getImportedDocument();
                    doc.setReportName(pszReportName);
                } else {
                    NewSubreportDocumentCommand nsdc = (NewSubreportDocumentCommand)NewSubreportDocumentCommand.create(this.mainDocument, pszReportName);
                    executeCommand(nsdc);
                    doc = (ReportDocument)nsdc.getSubreportDocument();
                    // A new subreport is started as a columnar report before it is placed.
                    doc.start(ReportKind.columnar);
                }

                doc.setReportTimeZone(this.mainDocument.getReportTimeZone());
                // These request keys must be present whenever the subreport is not an existing
                // reference, because they replace any bounds read from the supplied object.
                uiLeft = request.getIntValue("Left");
                uiTop = request.getIntValue("Top");
                uiWidth = request.getIntValue("Width");
                uiHeight = request.getIntValue("Height");
            }
            finally {
                // Runs on success and failure alike, so the temporary file never outlives the
                // import.
                if (tmpByteArrayFile != null) {
                    tmpByteArrayFile.delete();
                }

            }

        }

        boolean enableOnDemand = false;
        if (subRptObj != null) {
            enableOnDemand = subRptObj.getEnableOnDemand();
        }

        // Builds the rectangle from corners, e.g. left 100, top 200, width 300, height 50 give
        // (100, 200, 400, 250).
        TwipRect rect = new TwipRect(uiLeft, uiTop, uiLeft + uiWidth, uiTop + uiHeight);
        // With no supplied object the new subreport object gets an empty name and on-demand stays
        // off.
        String subObjName = subRptObj == null ? "" : subRptObj.getName();
        ReportCommand command = InsertSubreportObjectCommand.createSubreportObject(this.mainDocument, section, rect, doc, enableOnDemand, subObjName, true);

        executeCommand(command);

        SubreportObject subreportObj = null;
        // Finds the inserted object by object identity with the document, not by name, so
        // duplicate names in the section do not mislead the search.
        List subRptObjs = ReportHelper.getSectionSubreportObjects(section);
        Iterator subRptObjsIter = subRptObjs.iterator();
        while (subRptObjsIter.hasNext()) {
            SubreportObject so = (SubreportObject)subRptObjsIter.next();
            if (so.getSubreportDocument() == doc) {
                subreportObj = so;
                so.setSubreportName(doc.getReportName());
                break;
            }
        }

        // Reaching here with no match means the insert command did not place an object for this
        // document in the section.
        if (subreportObj == null) {
            throw new JRCAdapterSDKException("JRC00001850", "", JRCAdapterResources.getFactory(),
                    "SubreportNotFound", new String[] { pszReportName }, 0x80042025);
        }

        // Sets the subreport name and on-demand flag as a separate command after the object
        // exists, since the object is only known after the search above.
        ReportCommand cmd = SetSubreportObjectInfoCommand.create(this.mainDocument, subreportObj, pszReportName, enableOnDemand);

        executeCommand(cmd);

        PropertyBag response = new PropertyBag();

        // For an existing reference the supplied object's properties, links and format are copied
        // onto the new object and the response stays empty; only a newly built subreport returns
        // its document, object and, if asked, names.
        if (hasExistingReport) {
            SubreportObjectRequestHandler soHandler = SubreportObjectRequestHandler.create(mainDocument);
            soHandler.updateSubreportObject(subRptObj, subreportObj);
            soHandler.updateSubreportLinks(subreportObj, subRptObj);
            soHandler.updateSubreportFormat(subreportObj, subRptObj);
        } else {
            IReportDocument iReport = EROMReportDocumentBuilder.create(subreportObj.getSubreportDocument(), 0).buildReportDocument();

            ISubreportObject builtSubObj = EROMSubreportObjectBuilder.create(this.mainDocument).convertSubreportObject(subreportObj);

            response.put("Document", iReport);
            response.put("SubreportObj", builtSubObj);

            if (queryNames) {
                response.put("Names", getDocumentNames());
            }
        }

        return response;
    }

    /**
     * Building the options also runs a bookmark command on the current document, so the bookmark
     * changes before the options command executes.
     */
    public void setReportOptions(ModifyObjectRequest modReq) throws CrystalException {
        IReportOptions objEROM = (IReportOptions)modReq.getReqObject();
        ReportOptionsDescription ro = buildReportOptions(objEROM);
        executeCommand(SetReportOptionsCommand.create(this.currentDocument, ro));
    }

    /**
     * A null summary is ignored with no command run; only author, comments, keywords, subject and
     * title are carried over.
     */
    public void setSummaryInfo(ISummaryInfo objEROM) throws CrystalException {
        if (objEROM == null)
            return;
        DocumentSummaryInfo dsi = toDocumentSummaryInfo(objEROM);

        executeCommand(SetSummaryInfoCommand.create(this.mainDocument, dsi));
    }

    public PropertyBag getMissingFeatures() throws CrystalException {
        ReportMissingFeatures features = this.mainDocument.getMissingFeatures();

        return EROMReportDocumentBuilder
                .create(this.mainDocument, 0).toPropertyBag(features);
    }

    public PropertyBag hasSaveData() {
        boolean hasSaveData = this.currentDocument.hasSavedDataFlag();

        PropertyBag bag = new PropertyBag();
        bag.put("HasSaveData", hasSaveData ? Boolean.TRUE : Boolean.FALSE);
        return bag;
    }

    /**
     * Maps each request option onto the engine's description one to one, except the few marked
     * below.
     */
    private ReportOptionsDescription buildReportOptions(IReportOptions objEROM) throws CrystalException {
        ReportOptionsDescription reportOptionsDescription = new ReportOptionsDescription();

        reportOptionsDescription.setConvertDatabaseNullToDefault(objEROM.getConvertDBNullToDefault());

        reportOptionsDescription.setConvertOtherNullsToDefault(objEROM.getConvertOtherNullToDefault());

        // Inverted: enabling case-insensitive SQL data means strings are not case sensitive.
        reportOptionsDescription.setCaseSensitiveStrings(!objEROM.getEnableUseCaseInsensitiveSQLData());

        reportOptionsDescription.setZoomMode(EROMToJRCTypeUtility.convertZoomMode(objEROM.getZoomMode()));

        reportOptionsDescription.setUseIndexForSpeed(objEROM.getEnableUseIndexForSpeed());

        reportOptionsDescription.setConvertDateTimeType(EROMToJRCTypeUtility.convertConvertDateTimeType(objEROM.getConvertDateTimeType()));

        reportOptionsDescription.setDoAsyncQuery(objEROM.getEnableAsyncQuery());

        // The engine's verify-on-first-refresh flag is taken from the request's
        // verify-on-every-print value.
        reportOptionsDescription.setVerifyOnFirstRefresh(objEROM.getEnableVerifyOnEveryPrint());

        reportOptionsDescription.setVerifyStoredProceduresOnFirstRefresh(objEROM.getVerifyStoredProcOnFirstRefresh());

        reportOptionsDescription.setSelectDistinctRecords(objEROM.getEnableSelectDistinctRecords());

        reportOptionsDescription.setShowAllHeadersOnDrillDown(objEROM.getShowAllHeadersOnDrillDown());

        reportOptionsDescription.setSaveDataWithReport(objEROM.getEnableSaveDataWithReport());

        reportOptionsDescription.setRespectKeepGroupTogetherOnFirstPage(objEROM.getRespectKeepGroupTogetherOnFirstPage());

        reportOptionsDescription.setSuppressPrintingIfNoRecordsSelected(objEROM.getSuppressPrintingIfNoRecords());

        reportOptionsDescription.setCreateGroupTree(objEROM.getCreateGroupTree());

        // Summaries are saved only when saving data is also on, e.g. save summaries true with save
        // data false gives false.
        if ((objEROM.getEnableSaveDataWithReport()) && (objEROM.getEnableSaveSummariesWithReport()))
        {
            reportOptionsDescription.setSaveSummariesWithReport(true);
        } else {
            reportOptionsDescription.setSaveSummariesWithReport(false);
        }

        String initialDataContext = objEROM.getInitialDataContext();
        String initialReportPartName = objEROM.getInitialReportPartName();
        // Either attribute is left out when its request value is null; the bookmark command still
        // runs with a set that may be empty.
        Set attributes = new HashSet();
        if (initialReportPartName != null) {
            attributes.add(new FormattingAttribute(ReportPartBookmarkEnum.objectName, StringValue.fromString(initialReportPartName)));
        }

        if (initialDataContext != null) {
            attributes.add(new FormattingAttribute(ReportPartBookmarkEnum.dataContext, StringValue.fromString(initialDataContext)));
        }

        executeCommand(SetReportPartBookmarkCommand.create(this.currentDocument, attributes));

        return reportOptionsDescription;
    }

    private DocumentSummaryInfo toDocumentSummaryInfo(ISummaryInfo objEROM) {
        DocumentSummaryInfo summaryInfo = new DocumentSummaryInfo();

        summaryInfo.setAuthor(objEROM.getAuthor());
        summaryInfo.setComments(objEROM.getComments());
        summaryInfo.setKeywords(objEROM.getKeywords());
        summaryInfo.setSubject(objEROM.getSubject());
        summaryInfo.setTitle(objEROM.getTitle());

        return summaryInfo;
    }

    /**
     * Returns the engine's link editor properties string under the single key
     * "LinkingEditorLayout".
     */
    public PropertyBag getLinkingEditorLayout() throws CrystalException {
        PropertyBag bag = new PropertyBag();
        bag.putStringValue("LinkingEditorLayout", this.currentDocument.getEngine().getLinkEditorProperties());

        return bag;
    }

    /**
     * A null request object is ignored with no change.
     */
    public void setLinkingEditorLayout(ModifyObjectRequest modReq) throws CrystalException {
        PropertyBag req = (PropertyBag)modReq.getReqObject();

        if (req == null) {
            return;
        }
        Iterator it = req.keySet().iterator();

        while (it.hasNext()) {
            Object curKey = it.next();

            // Any key that is not a String, or a String other than "LinkingEditorLayout", throws;
            // commands already added for earlier keys in the iteration are not withdrawn.
            if (!(curKey instanceof String)) {
                throw new IllegalArgumentException();
            }

            String key = (String)curKey;

            Object objValue = req.get(key);

            if (key.equals("LinkingEditorLayout")) {
                String value = (String)objValue;

                ReportCommand command = ChangeLinkEditorPropertiesCommand.create(this.currentDocument, value);
                // Unlike the other edits here, this command goes to the document's addCommand
                // rather than to executeCommand.
                this.currentDocument.addCommand(command);
            }
            else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Needs a stored thumbnail of at least 14 bytes, since the size is read directly from fixed
     * header offsets.
     */
    public ByteArray getThumbnail() {
        byte[] ba = this.mainDocument.getSummaryInfo().getThumbnail();
        ICrystalImage template = WMFImage.create(ba, 16);
        // little-endian width and height from the image header
        int width = (ba[10] & 0xFF) + ((ba[11] & 0xFF) << 8);
        int height = (ba[12] & 0xFF) + ((ba[13] & 0xFF) << 8);
        float maxThumbnailSize_actual = 500.0F;

        // Scales so the longer side becomes 500 while keeping the aspect ratio, e.g. 1000 by 400
        // gives factor 0.5 and 500 by 200; sizes within 500 are kept as they are.
        if ((width > 500.0F) || (height > 500.0F)) {
            double scaleFMax = 500.0F / Math.max(width, height);

            width = (int)Math.round(width * scaleFMax);
            height = (int)Math.round(height * scaleFMax);
        }

        // The bitmap is rendered at the computed size and encoded as JPEG with quality 75.
        byte[] imgBytes = ImageUtils.convertDIBtoJPEG(template.getDibData(new Rectangle(0, 0, width, height)), true, 75);

        return new ByteArray(imgBytes);
    }

    /**
     * The summary info is marked as edited before its fields are read, so this query changes its
     * state.
     */
    public PropertyBag getReportInfo()
    {
        PropertyBag rptInfoMap = new PropertyBag();
        VersionInfo version = this.mainDocument.getVersionInfo();
        DocumentSummaryInfo summaryInfo = this.mainDocument.getSummaryInfo();
        summaryInfo.markEdited();
        int majorVersion = version.getMajor();
        int minorVersion = version.getMinor();
        int sr = version.getBuild();

        rptInfoMap.putIntValue("ReportVersionMajor", majorVersion);
        rptInfoMap.putIntValue("ReportVersionMinor", minorVersion);
        // The version's build number is reported under the "ReportVersionLetter" key.
        rptInfoMap.putIntValue("ReportVersionLetter", sr);

        rptInfoMap.putStringValue("ReportLastSavedBy", summaryInfo.getLastAuthor());
        rptInfoMap.putIntValue("ReportRevisionNumber", summaryInfo.getRevNumber());
        rptInfoMap.putIntValue("ReportTotalEditingTime", summaryInfo.getEditTimeMinutes());

        rptInfoMap.put("ReportLastPrintedDate", summaryInfo.getLastPrinted());
        rptInfoMap.put("ReportCreatedDate", summaryInfo.getCreated());
        rptInfoMap.put("ReportLastSavedDate", summaryInfo.getLastSaved());

        // The fetch date defaults to the current time and is replaced by the first data source's
        // last refresh time only when the report holds saved data and that source and time both
        // exist.
        Date useTime = new Date();

        if (this.currentDocument.hasSavedDataFlag() && this.currentDocument.getDataSourceManager().getFirstDataSource() != null && this.currentDocument.getDataSourceManager().getFirstDataSource().getLastRefreshTime() != null) {
            useTime = this.currentDocument.getDataSourceManager().getFirstDataSource().getLastRefreshTime().getJavaDate();
        }
        rptInfoMap.put("ReportDataFetchDate", useTime);

        return rptInfoMap;
    }

    /**
     * By default the saved options come back as a PropertyBag copy, or null if none are saved;
     * "ReturnInCanoncialForm" set to false asks for the mapper's typed options object instead.
     */
    public IXMLSerializable getExportOptions(PropertyBag response) throws CrystalException {
        String exportFormat = getExportFormat(response);

        boolean getLegacyOutput = false;
        boolean useLegacyOpts = true;

        if (response.containsKey("ReturnInCanoncialForm"))
        {
            getLegacyOutput = !response.getBooleanValue("ReturnInCanoncialForm");
        }

        if (getLegacyOutput) {
            // A legacy request whose format the mapper cannot parse falls back to the PropertyBag
            // form below rather than failing.
            useLegacyOpts = ExportOptionsMapper.parseExportFormat(exportFormat) != null;
        }

        Properties props = ExportSupervisorEx.getInstance().getSavedExportOptionsManager(this.currentDocument).getOptions(exportFormat);

        if ((!getLegacyOutput) || (!useLegacyOpts))
        {
            if (props == null)
                return null;
            PropertyBag ret = new PropertyBag();
            ret.putAll(props);
            return ret;
        }
        // In this branch props may be null when no options were saved; it is passed to the mapper
        // as it is.
        return ExportOptionsMapper.createExportOptions(ExportOptionsMapper.parseExportFormat(exportFormat), props);
    }

    /**
     * Nothing is exported here: the request's options are only stored as the saved options for the
     * chosen format.
     */
    public void exportReport(PropertyBag req)
            throws CrystalException {
        String exportFormat = getExportFormat(req);
        Object exportOptions = req.get("ExportOptions");

        Properties props = null;

        // A PropertyBag is copied entry by entry into Properties; any other object, including
        // null, is converted by the mapper.
        if ((exportOptions instanceof PropertyBag)) {
            props = new Properties();
            props.putAll((PropertyBag)exportOptions);
        }
        else
        {
            props = ExportOptionsMapper.toProperties(exportOptions);
        }

        ExportSupervisorEx.getInstance().getSavedExportOptionsManager(this.currentDocument).saveOptions(exportFormat, props);
    }

    /**
     * A string format ID wins over a numeric format when both keys are present; with neither the
     * result is null.
     */
    private String getExportFormat(PropertyBag req)
    {
        if (req.containsKey("ExportFormatID")) {
            return req.getStringValue("ExportFormatID");
        }
        if (req.containsKey("ExportFormat")) {
            int format = req.getIntValue("ExportFormat");
            return ExportOptionsMapper.getFormatPrefix(format);
        }

        return null;
    }

    /**
     * Width and height come straight from the engine's page size in twips, with no conversion.
     */
    public PropertyBag getPageSize() {
        PropertyBag response = new PropertyBag();
        TwipSize size = this.currentDocument.getEngine().getPageSize();
        response.putIntValue("PageWidth", size.getWidth());
        response.putIntValue("PageHeight", size.getHeight());

        return response;
    }
}
