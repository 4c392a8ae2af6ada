package com.dranetor.reports.reportdefinition;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datamodel.DFConnectionType;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.T;
import com.dranetor.reports.common.A.i;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.priterio.reportformulacomponent.FormulaType;
import com.priterio.sdk.enums.PageOrientationType;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

final class ReportDefinition extends CDObjectWithDependencies implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDefinition");
    ReportDocument document = null;
    private ReportOptions reportOptions;
    private FieldManager fieldManager = null;
    private List<BurstingField> burstingIndexFields = new ArrayList<>(0);
    private boolean performGroupingOnServer = false;
    private boolean alwaysSortLocally = false;
    private boolean needToVerifyForDbDriverUpgrade = false;
    private PromptManager promptManager = null;
    private FormulaFieldDefinition recordSelectionFormula = null;
    private FormulaFieldDefinition savedDataSelectionFormula = null;
    private FormulaFieldDefinition groupSelectionFormula = null;
    private FormulaFieldDefinition viewTimeRecordSelectionFormula = null;
    private FormulaFieldDefinition recordSearchFormula = null;
    private FormulaFieldDefinition groupSearchFormula = null;
    private List<SortField> recordSortFields = new ArrayList<>(1);
    private List<SortField> groupSortFields = new ArrayList<>(1);
    private FontManager fontManager = null;
    private Margins pageMargins = Margins.INVALID_MARGINS;
    private boolean autoUpdateMargins = false;
    private Printer printer = null;
    private List<AreaPair> areaPairs = new ArrayList<>();
    private List<Section> sections = new ArrayList<>();
    private boolean suppressPrintingIfNoRecordsSelected = false;
    private boolean viewOnDemandSubreportsOption = true;
    private boolean showAllHeaders = false;
    private boolean showTriggeredAlerts = true;
    private ReportKind reportKind = ReportKind.columnar;
    private RulerDefinition.Horizontal horizRuler = null;
    private MultiColumnInfo multiColumnInfo = MultiColumnInfo.DEFAULT_MULTICOLUMN_INFO;
    private List<ReportAlert> reportAlertList = new ArrayList<>(0);
    private boolean readOnly = false;
    private XmlTag reportXmlTag;
    private boolean bXMLUseUniqueNames;
    private boolean bXMLTagCustomized;
    private XMLValidationType xmlValidationType = XMLValidationType.none;
    private String xmlPrologText;
    private int pageWidthMultiplier;
    private ReportPartBookmark reportPartBookmark;
    private boolean keepImageColourDepth = false;
    private boolean isOldHyperlink = true;
    private InteractiveSortManager iSortManager;
    private final MarginFormulas marginFormulas = new MarginFormulas();
    private LogicalReportPageSize customPageSize = LogicalReportPageSize.create(LogicalReportPageSize.defaultPaperSize.toDMPaperSizeInt());
    private boolean bDissociateWithPrinterPaperSize = true;
    private XsltInfo xsltInfo = null;
    private static int maximumPageSize = -1;
    private RptrMetaInfo rptrMetaInfo = null;
    private int previewPanelWidth = 0;

    void load(L reader) throws SaveLoadException, ArchiveException
    {
        // The header is read first and fixes the order of everything after it: the counts and
        // has-flags read here decide which bodies follow further down, and those bodies are read
        // in the order the flags were read.
        reader.A(8002, 0xC00, 8001);

        //report kind
        reportKind = ReportKind.from_int(reader.loadEnum());
        // probably viewing faults
        reader.loadEnum();
        // probably design faults
        reader.loadEnum();
        //page margins
        pageMargins = Margins.Load(reader);
        //char has printer
        reader.loadBoolean();
        // byte nPrinter
        boolean hasPrinter = reader.loadBoolean();
        //char hasRecordSelectionFormula
        boolean hasRecordSelectionFormula = reader.loadBoolean();
        //char hasGroupSelectionFormula
        boolean hasGroupSelectionFormula = reader.loadBoolean();
        //char hasRecordSearchFormula
        boolean hasRecordSearchFormula = reader.loadBoolean();
        //char hasGroupSearchFormula
        boolean hasgroupSearchFormula = reader.loadBoolean();
        //char hasHorizontalRuler
        boolean hasHorizontalRuler = reader.loadBoolean();
        //char PerformGroupingOnServer
        boolean bPerformGroupingOnServer = reader.loadBoolean();
        viewOnDemandSubreportsOption = reader.loadBoolean();
        //USHORT nSortFields
        int nSortFields = reader.loadInt16u();
        //USHORT nGroupFields
        int nGroupFields = reader.loadInt16u();
        //USHORT nSections
        int areaPairCount = reader.loadInt16u();
        //USHORT nUndoEvents
        reader.loadInt16u();
        // Every optional header field sits behind the same F() check, in a fixed order. When a
        // check fails, the field keeps its initializer default, for example showAllHeaders stays
        // false and showTriggeredAlerts stays true. New fields can only be appended after the last
        // check.
        if (reader.F() > 0)
        {
            //suppress printing if record(s) not selected
            suppressPrintingIfNoRecordsSelected = reader.loadBoolean();
        }

        if (reader.F() > 0)
        {
            //show all headers on drill down option
            showAllHeaders = reader.loadBoolean();
        }

        int nBurstingIndexFields = 0;

        // Set to zero for lower minor version
        if (reader.F() > 0)
        {
            nBurstingIndexFields = reader.loadInt16u();
        }

        if (reader.F() > 0)
        {
            // This value is read and thrown away so that the fields after it are read from the
            // right position.
            reader.loadBoolean();
        }

        // skipped: a flag followed by an int
        if (reader.F() > 0)
        {
            // Both values are read only to step over them.
            reader.loadBoolean();
            reader.loadInt32();
        }

        //load always sort locally if no order by on database.
        if (reader.F() > 0)
            alwaysSortLocally = reader.loadBoolean();

        // alert flags :
        int nReportAlerts = 0;

        // Set to zero for lower minor version
        if (reader.F() > 0)
        {
            nReportAlerts = reader.loadInt16u();
        }

        if (reader.F() > 0)
        {
            showTriggeredAlerts = reader.loadBoolean();
        }

        if (reader.F() > 0)
        {
            pageWidthMultiplier = reader.loadInt16u();
        }

        if (reader.F() > 0)
        {
            //Load bXMLUseUniqueNames flag
            bXMLUseUniqueNames = reader.loadBoolean();
            //Load bXMLTagCustomized flag
            bXMLTagCustomized = reader.loadBoolean();
            reportXmlTag.load(reader);

        }

        if (reader.F() > 0)
        {
            // load XMLValidationType
            xmlValidationType = XMLValidationType.from_int(reader.loadEnum());
            // load xml prolog text
            xmlPrologText = reader.loadString();
        }

        if (reader.F() > 0)
        {
            //Read the "read only" property of the document
            readOnly = reader.loadBoolean();
            if (readOnly)
            {
                document.setMissingFeature(MissingFeatureType.readOnlyReport, true);
            }
        }

        if (reader.F() > 0)
        {
            // auto adjust page margins
            autoUpdateMargins = reader.loadBoolean();
        }

        if (reader.F() > 0)
        {
            // report part bookmark
            reportPartBookmark = ReportPartBookmark.Load(reader, this, null);
        }

        if (reader.F() > 0)
        {
            // "db driver" needs upgrade
            needToVerifyForDbDriverUpgrade = reader.loadBoolean();
        }
        if (reader.F() > 0)
        {
            keepImageColourDepth = reader.loadBoolean();
        }

        if (reader.F() > 0)
        {
            // Are we using the old hyperlinks?
            isOldHyperlink = reader.loadBoolean();
        }

        if (reader.F() > 0)
        {
            previewPanelWidth = reader.loadInt32();
        }

        if (reader.F() > 0)
        {
            // This string is read and discarded.
            reader.loadString();
        }

        if (reader.F() > 0)
        {
            //Web pagination and MHTML
            reader.loadBoolean();
            boolean lastWebPaginateUsed = reader.loadBoolean();
            // A stored true here fails the assertion when assertions are enabled; the first
            // boolean of the pair is ignored.
            assert !lastWebPaginateUsed;
        }
        boolean hasSavedData = false;
        if (reader.F() > 0)
        {
            hasSavedData = reader.loadBoolean();
        }

        boolean hasWebPagination = false;
        if (reader.F() > 0)
        {
            hasWebPagination = reader.loadBoolean();
        }

        boolean hasInteractiveSorts = false;
        if (reader.F() > 0)
        {
            hasInteractiveSorts = reader.loadBoolean();
        }

        boolean hasSchemaInfo = false;
        if (reader.F() > 0)
        {
            // no schema entry - just a boolean
            hasSchemaInfo = reader.loadBoolean();
        }

        boolean hasRptrMetaInfo = false;
        if (reader.F() > 0)
        {
            hasRptrMetaInfo = reader.loadBoolean();
        }
        reader.A();

        // The definition is registered with its document before any sub-record that receives this
        // definition is loaded.
        document.setReportDefinition(this);

        // Reports saved before version 9.0 are always flagged for the driver check, whatever the
        // header stored.
        if (document.getReportVersion().compareTo(new VersionInfo(9, 0)) < 0)
            needToVerifyForDbDriverUpgrade = true;

        // This goes through the setter after the header is closed, not as a plain field write, so
        // the setter's own handling runs.
        setPerformGroupingOnServer(bPerformGroupingOnServer);

        assert printer == null;
        // For subreports the printer record is still read when present, to keep the stream
        // position, and is then dropped below.
        if (hasPrinter)
        {
            //Printer follows...
            printer = Printer.Load(reader);
        }

        assert (fontManager == null);
        // Only the main document owns a FontManager; for subreports it stays null.
        if (document.isMainDocument())
        {
            fontManager = new FontManager();
        }

        // no printer info for subreports !
        if (!document.isMainDocument())
        {

            printer = null;
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Loading field manager.");
        }

        this.promptManager = new PromptManager(this);
        // A T from the prompt manager does not stop loading. The failure is passed on to
        // FieldManager.Load through fieldMgrLoadErr.
        boolean fieldMgrLoadErr = false;
        try
        {
            this.promptManager.load(reader, document.getStorage());
        }
        catch (T ex)
        {
            // No prompt manager record in this document.
            fieldMgrLoadErr = true;
            if (logger.isInfoEnabled())
            {
                logger.info("Prompt Manager record not found in document");
            }
        }
        assert (fieldManager == null);
        //Read records "FieldManager"
        this.fieldManager =
                FieldManager.Load(reader,
                        this,
                        fieldMgrLoadErr);

        // This read comes after the field manager and before the formulas, matching the stored
        // order.
        multiColumnInfo = MultiColumnInfo.Load(reader);
        if (logger.isDebugEnabled())
        {
            logger.debug(
                    "Loading recordSelectionFormula, groupSelectionFormula, " +
                            "recordSearchFormula and groupSearchFormula.");
        }
        assert (recordSelectionFormula == null);
        if (hasRecordSelectionFormula)
        {
            // Formulas are loaded against fieldManager, so they must come after FieldManager.Load.
            recordSelectionFormula = FormulaFieldDefinition.Load(reader, fieldManager);

            // If the formula name has not been set, load it.
            String recSelFormulaName = recordSelectionFormula.getName();
            if (recSelFormulaName == null || recSelFormulaName.length() == 0)
            {
                recordSelectionFormula.loadFormulaName();
            }
        }

        assert (groupSelectionFormula == null);
        if (hasGroupSelectionFormula)
        {
            groupSelectionFormula = FormulaFieldDefinition.Load(reader, fieldManager);
            if (groupSelectionFormula.getName().length() == 0)
            {
                groupSelectionFormula.loadFormulaName();
            }
        }
        assert (recordSearchFormula == null);
        if (hasRecordSearchFormula)
        {
            // The stored record search formula is read only to advance the stream. The field below
            // is always a new empty formula.
            FormulaFieldDefinition.Load(reader, fieldManager);
        }
        recordSearchFormula =
                new FormulaFieldDefinition(fieldManager,
                        "",
                        FormulaType.recordSearchFormula);
        assert (groupSearchFormula == null);
        if (hasgroupSearchFormula)
        {
            // The same applies to the group search formula: it is read, discarded and replaced by
            // an empty one.
            FormulaFieldDefinition.Load(reader, fieldManager);
        }
        groupSearchFormula =
                new FormulaFieldDefinition(fieldManager,
                        "",
                        FormulaType.groupSearchFormula);
        if (logger.isDebugEnabled())
        {
            logger.debug("Loading recordSortFields and groupSortFields.");
        }
        for (int nSort = 0; nSort < nSortFields; ++nSort)
        {
            // Each sort field gets this definition added as a dependent, which it keeps as long as
            // it stays in the list.
            SortField newSort = SortField.Load(reader, this);
            newSort.addDependent(this);
            recordSortFields.add(newSort);
        }
        for (int nGroup = 0; nGroup < nGroupFields; ++nGroup)
        {
            SortField newSort = SortField.Load(reader, this);
            newSort.addDependent(this);
            groupSortFields.add(newSort);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("Loading areas, sections, and objects.");
        }
        //Load AreaPairs -> Areas -> Sections -> ReportObjects

        for (int nArea = 0; nArea < areaPairCount; ++nArea)
        {
            AreaPair newAreaPair = AreaPair.Load(reader, this);
            areaPairs.add(newAreaPair);
        }
        setupAfterLoading();
        assert (horizRuler == null);
        if (hasHorizontalRuler)
        {
            horizRuler = RulerDefinition.Horizontal.Load(reader, this);
        }

        // load each bursting field index
        if (logger.isDebugEnabled())
        {
            logger.debug("Loading bursting fields.");
        }
        // The bursting count is 0 when its header field was absent, so this loop reads nothing
        // then.
        for (int nIndexField = 0; nIndexField < nBurstingIndexFields; ++nIndexField)
        {
            BurstingField newBurstingIndexField;
            newBurstingIndexField = BurstingField.Load(reader, fieldManager);
            newBurstingIndexField.addDependent(this);
            burstingIndexFields.add(newBurstingIndexField);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("Loading report alerts.");
        }
        // Report alerts
        for (int nAlert = 0; nAlert < nReportAlerts; ++nAlert)
        {
            ReportAlert newAlert;
            newAlert = ReportAlert.Load(reader, this);
            newAlert.addDependent(this);
            reportAlertList.add(newAlert);
        }
        // Report options
        reportOptions.load(reader);
        // The view-time selection formula is never stored and always starts out empty after a
        // load.
        viewTimeRecordSelectionFormula =
                new FormulaFieldDefinition(fieldManager,
                        "",
                        FormulaType.viewTimeRecordSelectionFormula);
        assert (savedDataSelectionFormula == null);
        if (hasSavedData)
        {
            savedDataSelectionFormula = FormulaFieldDefinition.Load(reader, fieldManager);
            if (savedDataSelectionFormula.getName().length() == 0)
            {
                savedDataSelectionFormula.loadFormulaName();
            }
        }
        if (hasWebPagination)
        {
            //Loading Web Pagination settings
            loadWebPagination(reader);
        }


        // After loading, iSortManager is never null, whether or not interactive sorts were stored.
        if (hasInteractiveSorts)
        {
            iSortManager = InteractiveSortManager.Load(reader, this);
        }
        else
        {
            iSortManager = new InteractiveSortManager(this);
        }

        if (hasSchemaInfo)
        {
            xsltInfo = XsltInfo.Load(reader, getLocale());
        }

        if (hasRptrMetaInfo)
        {

            rptrMetaInfo = RptrMetaInfo.Load(reader);
        }

        // A trailing record is entered and left without reading anything from it.
        reader.A(8003, 0xC00, 8001);
        reader.A();
        // Names are assigned only after all sections and objects exist. The getters are called for
        // their side effect, and their results are ignored.
        assignNamesToObjectsIfNeeded();

        initFontRenderContext();
    }

    /**
     * Returns true at the first connection that is not skipped, and false when every connection is
     * skipped or the list is empty. A "crdb_universe.dll" connection throws i unless saved data is
     * unsecured or the report was loaded by the Java designer.
     */
    public boolean checkDBConnections() throws i
    {
        for (IDFMConnection connectionInfo : getReportDataFoundation().fetchConnectionList())
        {

            //check all crqe connection definitions.
            String dbProviderDLL = null;
            StringValue driverNameVal =
                    (StringValue) getReportDataFoundation().getConnectionProperty(connectionInfo,
                            DataConnectionProperty.databaseDLL);
            if (driverNameVal != null)
            {
                dbProviderDLL = driverNameVal.getString();
            }
            // A missing driver property is treated as an empty name, so the comparisons below are
            // always made on a non-null string.
            if (dbProviderDLL == null)
            {
                dbProviderDLL = "";
            }
            // Driver names are compared case-insensitively, so "CRDB_JDBC.DLL" matches as well.
            if (dbProviderDLL.compareToIgnoreCase("crdb_javabeans.dll") == 0)
                continue;
            if (DFConnectionType.lookupConnectionTypeByDll(dbProviderDLL) == DFConnectionType.DSL)
                continue;
            if (dbProviderDLL.compareToIgnoreCase("crdb_universe.dll") == 0)
            {
               if (!document.getMainReportDocument().isSavedDataUnsecured()
                       && !Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.LOADED_BY_JAVA_DESIGNER))
                {
                    throw new i("JRC00003917", "");
                }
                continue;
            }
            // jdbc connections count only when they have a jndi provider url
            if (dbProviderDLL.compareToIgnoreCase("crdb_jdbc.dll") == 0)
            {
                // A JDBC connection counts only if one of its logon properties is named exactly
                // "JNDI Provider URL".
                for (IDFProperty property : connectionInfo.getLogonProperties())
                {
                    if (EqualsUtil.areEqual(property.getName(), "JNDI Provider URL"))
                    {
                        return true;
                    }
                }
                continue;
            }

            return true;
        }
        return false;
    }

    private void loadWebPagination(L reader) throws ArchiveException, SaveLoadException
    {
        reader.A(8017, 0xC00, 8003);

        // page size
        int width = reader.loadInt32();
        int height = reader.loadInt32();

        // Negative sizes are taken by magnitude; for example, -12240 by 15840 becomes 12240 by
        // 15840.
        if (width < 0)
            width = -width;
        if (height < 0)
            height = -height;


        // The limit is applied only when the fail flag is set; otherwise any size is accepted.
        // Throwing here leaves customPageSize unchanged.
        if (ReportDefinition.isFailOnMaxPageSizeError())
        {
            int max = ReportDefinition.getMaximumPageSize();
            if ((width > max) || (height > max))
            {
                throw new PageSizeException("JRC00003918",
                        "loadWebPaginationSettings",
                        ReportDefinitionResources.getFactory(),
                        "invalidPageSize");
            }
        }
        customPageSize =
                LogicalReportPageSize.create(new TwipSize(width, height));

        // The four margin formulas are stored in the order left, top, right, bottom. A null entry
        // leaves that margin's formula as it was.
        FormulaFieldDefinition leftFormulaDef =
                (FormulaFieldDefinition) fieldManager.loadFieldDefinitionByIndex(reader);
        if (leftFormulaDef != null)
            marginFormulas.setLeft(leftFormulaDef);

        FormulaFieldDefinition topFormulaDef =
                (FormulaFieldDefinition) fieldManager.loadFieldDefinitionByIndex(reader);
        if (topFormulaDef != null)
            marginFormulas.setTop(topFormulaDef);

        FormulaFieldDefinition rightFormulaDef =
                (FormulaFieldDefinition) fieldManager.loadFieldDefinitionByIndex(reader);
        if (rightFormulaDef != null)
            marginFormulas.setRight(rightFormulaDef);

        FormulaFieldDefinition bottomFormulaDef =
                (FormulaFieldDefinition) fieldManager.loadFieldDefinitionByIndex(reader);
        if (bottomFormulaDef != null)
            marginFormulas.setBottom(bottomFormulaDef);

        // Older files without this flag are treated as dissociated from the printer paper size.
        if (reader.F() > 0)
        {
            bDissociateWithPrinterPaperSize = reader.loadBoolean();
        }
        else
        {
            bDissociateWithPrinterPaperSize = true;
        }

        if (reader.F() > 0)
        {
            // page size
            int paperSize = reader.loadInt16s();
            // Only the paper-size number is replaced; the normalized twip size read above is kept.
            customPageSize = LogicalReportPageSize.create(customPageSize.getNormalizedPageSize(), paperSize);
        }

        reader.A();
        // This record is entered and left without reading anything from it.
        reader.A(8018, 0xC00, 8003);
        reader.A();

    }

    void setCustomPageSize(TwipSize paperSize, int paperSizeInt)
    {
        LogicalReportPageSize newCustomPageSize =
                LogicalReportPageSize.create(paperSize, paperSizeInt);

        // The limit is checked on the normalized size, not on the orientation-dependent layout
        // size.
        TwipSize normalizePageSize = newCustomPageSize.getNormalizedPageSize();
        if (ReportDefinition.isFailOnMaxPageSizeError())
        {
            int max = ReportDefinition.getMaximumPageSize();
            if ((normalizePageSize.getHeight() > max) || (normalizePageSize.getWidth() > max))
            {
                throw new PageSizeException("JRC00003919",
                        "setCustomPageSize",
                        ReportDefinitionResources.getFactory(),
                        "invalidPageSize");
            }
        }

        // The old size has to be captured before the assignment, because CalcNewMargins gets it
        // together with the new size.
        TwipSize oldPageSize = getCustomPageSize ();
        customPageSize = newCustomPageSize;

        // update margins if required
        if (autoUpdateMargins && isDissociatedFromPrinterPaperSize())
        {
            Margins newMargins =
                    CalcNewMargins(oldPageSize,
                            getCustomPageSize(),
                            pageMargins,
                            getPrinter().getDefaultMargins());
            // setMargins is called only when the computed margins differ from the current ones.
            if (!EqualsUtil.areEqual(newMargins, pageMargins))
            {
                setMargins(newMargins);
            }
        }
    }

    public TwipSize getCustomPageSize()
    {
        // Without a printer the orientation is null when the layout size is asked for.
        PageOrientationType orientationType = null;
        Printer printer = getPrinter();
        if (printer != null)
        {
            orientationType = printer.getPageOrientation();
        }
        return customPageSize.getLayoutPageSize(orientationType);
    }

    public TwipSize getNormalizeCustomPageSize()
    {
        return customPageSize.getNormalizedPageSize();
    }

    public int getCustomPageSizeInt()
    {
        return customPageSize.getPaperSizeInt();
    }

    public int getPageSizeInt()
    {
        // When dissociated, the custom paper number is used; otherwise the printer's paper size
        // is.
        if (bDissociateWithPrinterPaperSize)
        {
            return getCustomPageSizeInt();
        }
        else
        {
            return getPrinter().getPaperSize();
        }
    }

    // Disassociation - WebPagination only

    void setDissociateWithPrinterPaperSize(boolean bDissociateWithPrinterPaperSize)
    {
        this.bDissociateWithPrinterPaperSize = bDissociateWithPrinterPaperSize;
    }

    public boolean isDissociatedFromPrinterPaperSize()
    {
        return bDissociateWithPrinterPaperSize;
    }

    // Shortcut method to test for EITHER disassociation OR margin formula
    public boolean isWebPaginationSetting()
    {
        // True when dissociated; otherwise true only when at least one margin formula is set.
        if (isDissociatedFromPrinterPaperSize())
        {
            return true;
        }
        else
        {
            return !getMarginFormulas().isEmpty();
        }
    }

    public MarginFormulas getMarginFormulas()
    {
        return marginFormulas;
    }

    void initializeSubreportLinksAfterLoad()
    {
        // Each subreport link is initialized against its subreport document. The subreport's
        // fields-in-use are then invalidated so they are rebuilt with the links in place.
        List<SubreportObject> subreports = ReportHelper.getSubreportObjects(this);
        for (SubreportObject object : subreports)
        {
            ParameterLinkObject pObj = object.getParameterLinkObject();
            ReportDocument rd = object.getSubreportDocument();
            pObj.initializeAfterLoad(rd);
            rd.getReportDefinition().invalidateFieldsInUse();
        }
    }

    // Multiple subreports may share the same subdoc ID
    void initializeSubreportLinksAfterLoad(ReportDocument subReportDoc)
    {
        // Only subreport objects whose sub-document ID matches are initialized. Several of them
        // can match one document.
        int subDocID = subReportDoc.getID();
        List<SubreportObject> subreports = ReportHelper.getSubreportObjects(this);
        for (SubreportObject object : subreports)
        {
            // Ignore subreports that are not associated with this subreport document
            if (object.getSubDocID() != subDocID)
                continue;

            ParameterLinkObject pObj = object.getParameterLinkObject();
            pObj.initializeAfterLoad(subReportDoc);
            subReportDoc.getReportDefinition().invalidateFieldsInUse();
        }
    }

    boolean isParamUsedInSubreportLink(ParameterFieldDefinition paramField)
    {
        // A subreport asks its parent report, which holds the links
        if (!getDocument().isMainDocument() && getDocument().getParent() != null)
        {
            return ((ReportDefinition) ((ReportDocument) getDocument().getParent()).getReportDefinition()).isParamUsedInSubreportLink(paramField);
        }

        List<SubreportObject> subreports = ReportHelper.getSubreportObjects(this);
        for (SubreportObject object : subreports)
        {
            ParameterLinkObject parameterLinkObject = object.getParameterLinkObject();
            if (parameterLinkObject != null)
            {
                for (ParameterLinkItem parameterLinkItem : parameterLinkObject.getLinkItems())
                {
                    // Parameters are matched by identity, not by equals.
                    if (parameterLinkItem.getParameterFieldDefinition() == paramField)
                        return true;
                }
            }
        }
        return false;
    }

    void removeAllSubreports()
    {
        // The subreport list is fetched once, before any object is cleared.
        List<SubreportObject> subreports = ReportHelper.getSubreportObjects(this);
        for (SubreportObject object : subreports)
        {
            clearObject(object);
        }
    }

    void assignNamesToObjectsIfNeeded()
    {
        for (Section section : sections)
        {
            // Assign default name for area and section if needed
            section.getArea().getName();
            section.getName();

            for (ReportObject reportObj : section.getReportObjects())
            {
                // Assign default name for object if needed
                reportObj.getName();
            }
        }
    }

    FormulaFieldDefinition mergeViewAndRecordSelectionFormula()
    {
        String viewSelectFormulaText = viewTimeRecordSelectionFormula.getText();
        // An empty or skipped view-time formula leaves recordSelectionFormula as the result.
        if (FormulaUtils.skipEvaluation(viewTimeRecordSelectionFormula) ||
                viewSelectFormulaText == null || viewSelectFormulaText.length() == 0)
            return recordSelectionFormula;

        viewSelectFormulaText = viewTimeRecordSelectionFormula.getText();
        String recordSelectionText = recordSelectionFormula.getText();
        CrystalAssert.ASSERT(recordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax &&
                viewTimeRecordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax,
                "Failed Assert: recordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax && viewTimeRecordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax");

        FormulaFieldDefinition mergedFormula = null;
        // With no usable record selection, the view-time formula object itself is returned, not a
        // copy.
        if ((recordSelectionText == null || recordSelectionText.length() == 0) ||
                FormulaUtils.skipEvaluation(recordSelectionFormula))
        {
            mergedFormula = viewTimeRecordSelectionFormula;
        }
        else
        {
            // Each side is wrapped in parentheses so that an OR inside either side keeps its
            // meaning; for example, "{a} > 1" and "{b} = 2" give "({a} > 1) AND ({b} = 2)".
            String mergedFormulaText = "(" + recordSelectionText + ") AND (" + viewSelectFormulaText + ")";
            mergedFormula = new FormulaFieldDefinition(fieldManager,
                    "",
                    FormulaType.recordSelectionFormula);
            mergedFormula.setText(mergedFormulaText, FormulaInfo.Syntax.crystalSyntax);
            try
            {
                // Check to make sure that this is at least basically OK.
                mergedFormula.compile(getDocument().getNullReportFormulaContext());
            }
            catch (FormulaException e)
            {
                CrystalAssert.ASSERT(false, "Fall back to the old text");
                // If the merged text does not compile, only the record selection text is kept and
                // the view-time filter is dropped.
                mergedFormula.setText(recordSelectionText, FormulaInfo.Syntax.crystalSyntax);
            }
        }
        return mergedFormula;
    }

    public boolean getPerformGroupingOnServer()
    {
        return performGroupingOnServer;
    }

    public void setPerformGroupingOnServer(boolean bPerformGroupingOnServer)
    {
        // The one-argument setter always passes true as the second argument.
        setPerformGroupingOnServer(bPerformGroupingOnServer, true);
    }
}
