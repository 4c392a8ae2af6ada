package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.torvevia.reports.datamodel.QueryInfoManager;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.AreaPair.DetailAreaPair;
import com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair;
import com.dranetor.reports.reportdefinition.AreaPair.PageAreaPair;
import com.dranetor.reports.reportdefinition.AreaPair.ReportAreaPair;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.priterio.reportformulacomponent.formulafunctions.hierarchy.GroupField;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import com.torvevia.reports.datamodel.DFConnectionType;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.CrystalNullPointerException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import java.util.LinkedHashSet;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFProperty;
import com.dranetor.reports.common.archive.TslvRecordNotFoundException;
import com.dranetor.reports.common.archive.UniverseReportException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaInfo;
import com.priterio.sdk.enums.PageOrientationType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.TwipRect;
import java.util.Random;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.value.DateTimeValue;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.dranetor.reports.common.enums.SortDirection;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.HashMap;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.datamodel.DataSourceLanguageLevel;
import com.torvevia.reports.dpom.processingplan.BurstingIndexExpressionBuilderBase;
import com.dranetor.reports.common.DMPaperSize;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.PrinterSettings;

final class ReportDefinition
    extends ReportDefinitionModel
    implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider
{
    private static final Logger logger = Logger.getLogger(ReportDefinition.class);

    // Report document that references this definition
    ReportDocument document = null;

    // True if currently changing report structure, e.g., between calls to
    // beginChangingReportStructure () and endChangingReportStructure ()
    private boolean changingReportStructure = false;
    private boolean mappingFields = false;

    // Report and global options.
    private ReportOptions reportOptions;

    // Manager for all fields (formula fields, parameter fields, static database
    // fields, summary fields, and space annotation fields).

    private FieldDefinitionArchiver fieldManager = null;

    // References to all in-use field definitions.
    private Set<FieldDefinition> fieldsInUse = new HashSet();

    // a subset of fieldsInUse, which have FieldObject's.
    private Set<FieldDefinition> fieldsInUseByCanvas = new HashSet();

    // a subset of fieldsInUse, which are used by the data source parameters.
    private Set<FieldDefinition> fieldsInUseByDSParams = new HashSet(0);

    //Array of bursting index fields (in use or not).
    private List<BurstingField> burstingIndexFields = new ArrayList(0);

    // Flag to perform grouping on the server
    private boolean performGroupingOnServer = false;
    private boolean alwaysSortLocally = false;

    private boolean needToVerifyForDbDriverUpgrade = false;

    // Manager for prompts.

    private PromptManagerImpl promptManager = null;

    /**
     * Prompting service for the report. May be null if prompting service is not available.
     */
    private IPromptService promptService = null;


    // Manager for rowsets.
    private IRowsetManager rowsetManager = null;

    // Record, saved data, group, and view time record selection formulas
    // (separate from general formulas).

    private FormulaFieldDefinition recordSelectionFormula = null;

    private FormulaFieldDefinition savedDataSelectionFormula = null;

    private FormulaFieldDefinition groupSelectionFormula = null;

    private FormulaFieldDefinition viewTimeRecordSelectionFormula = null;

    // Record and group search expressions (separate from general formulas).

    private FormulaFieldDefinition recordSearchFormula = null;

    private FormulaFieldDefinition groupSearchFormula = null;

    // List of sort fields, organized by type
    private List<SortField> recordSortFields = new ArrayList(1);
    private List<SortField> groupSortFields = new ArrayList(1);

    // FontManager
    private FontManager fontManager = null;

    // Printer margins in 1/1440ths.

    private Margins pageMargins = Margins.INVALID_MARGINS;

    // Flag that controls automatic update of the report margins

    private boolean autoUpdateMargins = false;

    // Report printer (only valid in the main report).
    private Printer printer = null;

    // keep the lastEverValidPrinter until the report is saved with relevant currentPrinter name
    private Printer lastEverValidPrinter = null;


    // List of defined area pairs; order in array is definitive load order.
    private List<AreaPair> areaPairs = new ArrayList();

    // Array of sections (derived field).

    private List<Section> sections = new ArrayList();

    //array of cross tab objects.
    private List<CrossTabObject> crossTabObjects = new ArrayList(0);

    //array of subreport objects.
    private List<SubreportObject> subreportObjects = new ArrayList(0);
    //array of FlashObjects
    private List<FlashObject> flashObjects = new ArrayList(0);

    // flag for suppressing printing if no records selected
    private boolean suppressPrintingIfNoRecordsSelected = false;

    // flag for view on demand subreports setting
    private boolean viewOnDemandSubreportsOption = true;

    // flag showing all headers on each page option setting.
    private boolean showAllHeaders = false;

    // flag for allowing triggered report alerts to be shown
    private boolean showTriggeredAlerts = true;

    // Report kind == columnar,hiercross,hiercross2, or groupbox
    private ReportKind reportKind = ReportKind.columnar;

    // Definition of all horizontal guidelines
    private RulerDefinition.Horizontal horizRuler = null;

    // Multi column info.
    private MultiColumnInfo multiColumnInfo = MultiColumnInfo.DEFAULT;

    // List of Report Alert defs.
    private List<ReportAlert> reportAlertList = new ArrayList(0);

    // indicate the report is read only or not
    private boolean readOnly = false;

    // The usable page width (page width - left margin - right margin), cached.
    private int usablePageWidth = -1;

    /**
     * tag names array used in the report.
     */
    private SortedSet<String> xmlTagNameArray = new TreeSet();

    /**
     *   report xml tag for this report.
     */
    private XmlTag reportXmlTag;

    /**
     * indicates that the unique name is used for this report.
     */
    private boolean bXMLUseUniqueNames;

    /**
     * indicates that the xml tag is customized for this report.
     */
    private boolean bXMLTagCustomized;

    /**
     * XML validation type
     */
    private XMLValidationType xmlValidationType = XMLValidationType.KIND_0_INSTANCE;
    private String xmlPrologText;

    // multiplier for the report width for Viewers
    private int pageWidthMultiplier;

    // report part bookmark
    private ReportPartBookmark reportPartBookmark;

    // flag to indicate if the scaled images in report objects need to be stored as
    // it was imported, or as the full colour depth image
    private boolean keepImageColourDepth = false;

    // Flag indicating whether the document just loaded has a 'old' style hyperlink or not.
    private boolean isOldHyperlink = true;

    //Report level style.
    private int reportStyle = 0;

    // RUIDToCUIDMap stores mapping from the report field being mapped
    // to the corresponding CompoundFiels it is mapped to.
    private Map<String, String> RUIDToCUIDMap = null;

    private FlashTempFileManager flashTempFileManager;

    // interactive sort manager
    private InteractiveSortManager iSortManager;
    private final MarginFormulas marginFormulas = new MarginFormulas();

    // this pageSize maps the page size of a define printer, in this case, the
    // default one
    private LogicalReportPageSize customPageSize = LogicalReportPageSize.create(LogicalReportPageSize.defaultPaperSize.toDMPaperSizeInt());
    private boolean bDissociateWithPrinterPaperSize = true;
    /**
     * used to indicate that there is a valid info from xslt on paper orientation and
     * paper size.
     */
    private XsltInfo xsltInfo = null;

    // the maximum logical page size a report can have
    private static int maximumPageSize = -1;

    // store the basic information about the original rpt file
    private RptrMetaInfo rptrMetaInfo = null;

    private final SavingLoadingSupportInfo savingLoadingSupportInfo = new IReportDefinition.SavingLoadingSupportInfo(this);

    //width for preview panel
    private int previewPanelWidth = 0;

    //link editor properties
    private String linkEditorProperties = "";
    // Used to determine if link ordering is enforced.
    private boolean linkOrderingEnforced = false;

    // report style set definition
    private StyleSetDefinition styleSetDefinition;
    // query information manager for this report document
    private final QueryInfoManager queryInfoManager = new QueryInfoManager(this);
    private FontRenderContext fontRenderContext;

    private static final String PREVIEW_PANEL_WIDTH = "previewPanelWidth";
    private static final String REPORT_IMPORT_INFO_DATE_TIME_WRITE = "reportImportInfo.dateTimeWrite";
    private static final String REPORT_IMPORT_INFO_REPORT_REIMPORT_OPTION = "reportImportInfo.reportReimportOption";
    private static final String REPORT_IMPORT_INFO_LAST_IMPORT_DATE_TIME = "reportImportInfo.lastImportDateTime";
    private static final String REPORT_IMPORT_INFO_STR_LOADED_DOC_PATH = "reportImportInfo.strLoadedDocPath";

    private static final String SUPPRESS_PRINTING_IF_NO_RECORDS_SELECTED = "SuppressPrintingIfNoRecordsSelected";
    private static final String IS_OLD_HYPERLINK = "isOldHyperlink";
    private static final String NEED_TO_VERIFY_FOR_DB_DRIVER_UPGRADE = "needToVerifyForDbDriverUpgrade";
    private static final String KEEP_IMAGE_COLOUR_DEPTH = "keepImageColourDepth";
    private static final String PAGE_WIDTH_MULTIPLIER = "pageWidthMultiplier";
    private static final String SHOW_TRIGGERED_ALERTS = "showTriggeredAlerts";
    private static final String READ_ONLY = "readOnly";
    private static final String REPORT_STYLE = "reportStyle";

    private static final String ALWAYS_SORT_LOCALLY = "alwaysSortLocally";

    ReportDefinition ( final ReportDocument document ) {
        assert document != null;

        this.document = document;

        // Stays open until endChangingReportStructure is called, which initDefinition does only
        // when given no printer.
        beginChangingReportStructure ();

        this.reportXmlTag = new XmlTag ();

        //init report options
        this.reportOptions = new ReportOptions (getLocale ());

        //init temp file manager
        this.flashTempFileManager = new FlashTempFileManager ();
        this.xsltInfo = new XsltInfo ( true, getLocale () );
        this.styleSetDefinition = new StyleSetDefinition();
    }

    /*
	 * Mark all resources for deletion; notifies dependents. Settings permit
	 * instance to be gc'd; need not be called.
	 */
    void dispose () {

        if ( this.iSortManager != null ) {
            this.iSortManager.detach ();
            this.iSortManager = null;
        }

        // Release all sort fields
        final List list = Collections.emptyList ();
        this.setRecordSortFields(list);
        this.setGroupSortFields(list);

        // release all bursting fields and alerts
        removeAllBurstingFields ();
        this.removeAllReportAlerts ();

        // Release all area pairs.
        for ( Iterator itrAreaPair = this.areaPairs.iterator (); itrAreaPair.hasNext (); ) {
            final AreaPair areaPair = ( AreaPair ) itrAreaPair.next ();
            // Each pair is told it is toBeDeleted before it leaves the list. Removal goes through
            // the iterator so the loop can go on without a concurrent modification error.
            areaPair.notifyChanged ( ChangeType.toBeDeleted );

            itrAreaPair.remove ();
        }

        if ( this.flashTempFileManager != null ) {
            this.flashTempFileManager.deleteAll ();
            this.flashTempFileManager = null;
        }

    }

    /**
     * This function will go through the group areapair list and remove those
     * without a conditon field (reported as null).
     */
public void cleanupGroupAreaPairs() {
    // Walks from the last group to the first because each deletion is by index and shifts the
    // later groups down; going backwards keeps the indexes still to visit valid. Every deletion
    // goes through the document as a command rather than editing areaPairs here.
    for (int i = this.getNGroupAreaPairs() - 1; 0 <= i; --i) {
        GroupAreaPair groupPair = this.getNthGroupAreaPair(i);
        if (groupPair.getGroupOptions().getConditionField() == null) {
            ReportCommand command1 = DeleteGroupAreaPairCommand.create(this.getDocument(), i);
            this.getDocument().addCommand(command1);
        }
    }
}


    /*
     * (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#isFailOnMaxPageSizeError()
     */
    public static boolean isFailOnMaxPageSizeError () {
		// The configuration value must be a Boolean; it is unboxed directly.
		return Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.FAIL_LOADING_ON_MAX_PAGE_SIZE_ERROR).booleanValue();
	}

    /*
     * (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getMaximumPageSize()
     */
    public static int getMaximumPageSize () {
        // -1 means the configuration has not been read yet. The field is static, so the first call
        // fixes the value for every report in the process, and later configuration changes are not
        // picked up.
        if ( maximumPageSize == -1 ) {
            maximumPageSize = Engine.getDefault ().getConfigurationManager ().getValue ( ConfigurationManager.MAXIMUM_PAGESIZE ).intValue ();
        }
        return maximumPageSize;
    }

    /*
     * /////////////////////////////////////////////////////////////////////////
     ** Update Handling for Dependees ////////////////////////////////////////
     */

    /**
     * @see com.dranetor.reports.common.IDependeeChangedListener#dependeeChanged(java.lang.Object,
     *      com.dranetor.reports.common.ChangeType, java.lang.Object)
     *
     * This method removes references to deleted dependees in response to their
     * toBeDeleted event.
     *
     */
    public void dependeeChanged ( final Object dependee, final ChangeType changeType, final Object changeInfo ) {

        // Only toBeDeleted is handled; other change types are ignored. The definition unregisters
        // itself first. A sort field may sit in either sort list, so it is removed from both.
        if ( changeType == ChangeType.toBeDeleted ) {
            if ( dependee instanceof SortField ) {
                final SortField field = ( SortField ) dependee;
                field.removeDependent ( this );
                assert this.recordSortFields.indexOf ( field ) != -1 || this.groupSortFields.indexOf ( field ) != -1;
                this.recordSortFields.remove ( field );
                this.groupSortFields.remove ( field );
            } else if ( dependee instanceof BurstingField ) {
                final BurstingField field = ( BurstingField ) dependee;
                field.removeDependent ( this );
                assert this.burstingIndexFields.indexOf ( field ) != -1;
                this.burstingIndexFields.remove ( field );
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////
    // //Print Job initialization for the current job////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////

    private void initDefinition () {
        initDefinition ( null, true, true );
    }

    /**
     * A main document owns the printer and font manager; a subreport must own neither, and
     * getPrinter and getFontManager forward to the main report. The field manager is created
     * before any field definition. Area pairs are appended in definitive load order: page (only if
     * defaultArea), report, then detail.
     */
    private void initDefinition ( final Printer printer, final boolean defaultArea, final boolean resetAllOptions ) {

        if (this.document.isRoot()) {
            this.printer = printer;
            if (this.printer == null) {
                // now use the default printer
                this.printer = Printer.GetDefaultPrinter(false);
            }
            assert this.printer != null;

            this.fontManager = new FontManager ();
            assert this.fontManager != null;

            styleSetDefinition.initStyleSet();
        } else {
            // A caller must not pass a printer for a subreport.
            CrystalAssert.ASSERT(printer == null, "A subreport uses the printer and font manager of its parent");
            CrystalAssert.ASSERT(this.printer == null, "A subreport uses the printer and font manager of its parent");
            CrystalAssert.ASSERT(this.fontManager == null, "A subreport uses the printer and font manager of its parent");
        }

        if ( resetAllOptions ) {
            // reset all report and global options.
            reportOptions.reset();
        }

        // create prompt manager
        promptManager = new PromptManagerImpl(this);

        // Init the rowset manager
        this.rowsetManager = new RowsetManager ( this );

        // Init the field manager before any field definitions are constructed
        initFieldManager ();

        // Init Interactive Sort manager
        this.iSortManager = new InteractiveSortManager ( this );

        // Create and insert the corner pair

        AreaPair cornerPair = null;
        if ( defaultArea ) {
            // The page pair is created only when defaultArea is set, so getPagePair can return
            // null.
            cornerPair = new AreaPair.PageAreaPair ( this );
            this.areaPairs.add ( cornerPair );
        }

        //create and insert the report area pair
        AreaPair reportPair = null;
        reportPair = new AreaPair.ReportAreaPair ( this );
        this.areaPairs.add ( reportPair );

        // Create and insert the record pair

        AreaPair detailPair = null;
        detailPair = new AreaPair.DetailAreaPair ( this );
        this.areaPairs.add ( detailPair );

        //now that we have a report and detail area, the list of sections must be updated
        this.updateSectionList ();

        assert this.sections.size() <= 5;


        // The constructor opened a structure change. It is closed here only when no printer was
        // passed; with a printer the caller is left inside the structure change. A formula error
        // is logged and initialization continues.
        if ( printer == null ) {
            try {
                endChangingReportStructure ( true );
            } catch ( ReportDefinitionException e ) {
                logger.error("Formula error while endChangingReportStructure.  Formula(s) may be invalid.");
            }
        }

        initFontRenderContext ();
    }

    /**
     * initializes an imported subreport
     */

    void initializeImportedSubreport () {

        // reset interactive sort manager
        iSortManager.clearAll ();
    }

    public ReportDocument getDocument () {
        return document;
    }


    // ////////////////////////////////////////////////////////////////////////////////
    // //Field Manager Handling /////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////
    private void initFieldManager () {

        // Must run only once per definition. All six static formulas start with empty text and are
        // built on this field manager, which is why it is created first.
        assert this.fieldManager == null;
        this.fieldManager = new FieldDefinitionArchiver ( this );
        this.fieldManager.initialize ();

        // create static formulas
        assert this.recordSelectionFormula == null;
        this.recordSelectionFormula = new FormulaFieldDefinition (this.fieldManager,"", FormulaType.recordSelectionFormula);

        assert this.savedDataSelectionFormula == null;
        this.savedDataSelectionFormula = new FormulaFieldDefinition (this.fieldManager,"", FormulaType.savedDataSelectionFormula);

        assert this.groupSelectionFormula == null;
        this.groupSelectionFormula = new FormulaFieldDefinition (this.fieldManager,"", FormulaType.groupSelectionFormula);

        assert this.viewTimeRecordSelectionFormula == null;
        this.viewTimeRecordSelectionFormula = new FormulaFieldDefinition (this.fieldManager,"", FormulaType.viewTimeRecordSelectionFormula);

        assert this.recordSearchFormula == null;
        this.recordSearchFormula = new FormulaFieldDefinition (this.fieldManager,"", FormulaType.recordSearchFormula);

        assert this.groupSearchFormula == null;
        this.groupSearchFormula = new FormulaFieldDefinition (this.fieldManager,"", FormulaType.groupSearchFormula);
    }

    public Printer getPrinter () {
        // A subreport forwards to the main report's definition, so only the main document's
        // printer is ever returned.
        return document.isRoot() ? printer : document.getMainDocument().getReportDefinition().getPrinter();
    }

    public FontManager getFontManager () {
        // Same forwarding as getPrinter: subreports share the main report's font manager.
        return document.isRoot() ? fontManager : document.getMainDocument().getReportDefinition().getFontManager();
    }


    /**
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getDefaultFont(int)
     */
    public LogicalFont getDefaultFont ( int defaultFontId ) {
        return FawkesOptions.getFontForStyle ( getFontManager (), getLocale (), defaultFontId );
    }


    // ////////////////////////////////////////////////////////////////////////////////
    // //  Accessors ///////  Accessors           ///////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////

    public IFieldManager getFieldManager () {
        return this.fieldManager;
    }

    public InteractiveSortManager getInteractiveSortManager () {
        return this.iSortManager;
    }

    public IPromptManager getPromptManager () {
        return this.promptManager;
    }

    /**
     * @return prompt service for report. May be null if prompting service is not available.
     */
    public IPromptService getPromptService() {
        return promptService;
    }

    public void setPromptService(IPromptService promptService) {
        this.promptService = promptService;
    }

    /*
	 * @see com.dranetor.reports.reportdefinition.IReportDefinition#getRowsetManager()
         */
    public IRowsetManager getRowsetManager () {
        return this.rowsetManager;
    }

    public List<AreaPair> getAreaPairs () {
        // Read-only view; getAreaPairList returns the live list instead.
        return Collections.unmodifiableList (this.areaPairs);
    }

    public int getNGroupAreaPairs () {
        int nCount = 0;
        for ( AreaPair areaPair: areaPairs) {
            if ( areaPair instanceof GroupAreaPair ) {
                nCount++;
            }
        }
        return nCount;
    }

    public FlashTempFileManager getFlashTempFileManager () {
        return this.flashTempFileManager;
    }

    public GroupAreaPair getNthGroupAreaPair ( final int n ) {

        // n counts only group pairs, in areaPairs order, from 0. A negative n or an n at or past
        // the group count returns null.
        int groupsPassed = n;
        for ( AreaPair areaPair: this.areaPairs) {
            if ( areaPair instanceof GroupAreaPair ) {
                if ( groupsPassed == 0 ) {
                    return ( GroupAreaPair ) areaPair;
                }
                groupsPassed--;
            }
        }
        return null;
    }

    public AreaPair getAreaPairFromGroupingLevel ( final int groupingLevel ) {

        if ( groupingLevel == 0 ) {
            return getReportPair ();
        }
        // Grouping levels: 0 is the report pair, 1..n are the groups (list index level - 1), and n
        // + 1 is the details pair. With 2 groups, level 1 gives group index 0 and level 3 gives
        // details. A level above n + 1 fails the assert but still returns the details pair.
        if ( groupingLevel > ReportHelper.getGroupAreaPairs(this).size() ) {
            // Groups are 1-based except for 0 (=report) and nGroupAreaPairs+1
            // (=details)
            CrystalAssert.ASSERT(groupingLevel == ReportHelper.getGroupAreaPairs(this).size() + 1,"Failed Assert: groupLevel == getNGroupAreaPairs () + 1" );
            return getDetailPair ();
        }
        return ( AreaPair ) ReportHelper.getGroupAreaPairs(this).get(groupingLevel - 1);
    }

    public FieldObject getFieldObjectByDefinition ( final FieldDefinition fDef ) {

        // Search through all areas (by area pair).

        for ( AreaPair area: this.areaPairs ) {
            FieldObject field;

            // Area pairs are searched in list order, header before footer; the first match wins.
            field = area.getPrimaryArea ().findFieldObject ( fDef );
            if ( field != null ) {
                return field;
            }
            field = area.getSecondaryArea ().findFieldObject ( fDef );
            if ( field != null ) {
                return field;
            }
        }
        return null;					// Not found
    }

    public IGroupRegion getGroupRegion ( int group ) {
        List groupAreaPairs = ReportHelper.getGroupAreaPairs ( this );
        // group is 0-based; an index at or past the group count returns null.
        if ( groupAreaPairs.size () > group ) {
            return ( IGroupRegion ) groupAreaPairs.get ( group );
        }

        return null;
    }

    /**
     * Find the areaPair with the give identifrier
     * @param id	the given identifier
     * @return	a AreaPair
     * 			null if not found
     */
    public AreaPair getAreaPairByIdentifier ( final String id ) {
        // A null, empty or "ROOT" identifier means the report pair. Any other identifier is
        // matched against group pairs only, and the first match wins.
        if ( id == null || id.length () == 0 || id.equals ( "ROOT" ) ) {
            return getReportPair ();
        }
        for ( AreaPair areaPair : this.areaPairs ) {
            if ( areaPair instanceof GroupAreaPair ) {
                final GroupAreaPair groupAreaPair = ( GroupAreaPair ) areaPair;
                if ( groupAreaPair.getGroupIdentifier ().equals ( id ) ) {
                    return groupAreaPair;
                }
            }
        }
        return null;
    }
    /**
     * Return the GroupAreaPaire by its condition field and condition
     * @param	field			the condition field
     * @param	condition		the condition
     * @return	a GroupAreaPair
     * @throw NotFoundException if the group does not exist
     */
    public GroupAreaPair getGroupAreaPair ( final OperandField field, final int condition )
      throws GroupAreaPair.NotFoundException {
        //first try if it is a GroupField
        if ( field instanceof GroupField ) {
            final String groupID = ( ( GroupField ) field ).getGroupIdentifier ();
            final AreaPair areaPair = getAreaPairByIdentifier ( groupID );
            if ( areaPair != null && areaPair instanceof GroupAreaPair ) {
                return ( GroupAreaPair ) areaPair;
            }
        } else {

            //we dont have to search for ROOT, for it is not groupAreaPair Anyway.
            for ( AreaPair areaPair: this.areaPairs ) {
                if ( areaPair instanceof GroupAreaPair ) {
                    final GroupAreaPair groupAreaPair = ( GroupAreaPair ) areaPair;
                    final GroupOptions	groupOption = groupAreaPair.getGroupOptions ();
                    if ( groupOption.getConditionField () == field &&
                        groupOption.getGroupCondition () == condition ) {
                        return groupAreaPair;
                    }
                }
            }
        }
        throw GroupAreaPair.NotFoundException.getInstance ();
    }

    public PageAreaPair getPagePair () {

        for ( AreaPair areaPair : this.areaPairs ) {
            // Returns the first pair of the kind, or null if there is none.
            if ( areaPair.getAreaPairCode ().isPage () ) {
                return ( PageAreaPair ) areaPair;
            }
        }
        return null;
    }

    public ReportAreaPair getReportPair () {

        for ( AreaPair areaPair : this.areaPairs ) {
            if ( areaPair.getAreaPairCode ().isReport () ) {
                return ( ReportAreaPair ) areaPair;
            }
        }
        return null;
    }

    public DetailAreaPair getDetailPair () {

        for ( AreaPair areaPair : this.areaPairs ) {
            if ( areaPair.getAreaPairCode ().isDetail () ) {
                return ( DetailAreaPair ) areaPair;
            }
        }
        return null;
    }

    public List<Section> getSections () {
        return Collections.unmodifiableList (this.sections);
    }

    /*
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getRecordSelectionFormula()
     */
    public FormulaFieldDefinition getRecordSelectionFormula () {
        return this.recordSelectionFormula;
    }

    /*
     * (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getSavedDataSelectionFormula()
     */
    public FormulaFieldDefinition getSavedDataSelectionFormula () {
        return this.savedDataSelectionFormula;
    }

    /*
     * (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getGroupSelectionFormula()
     */
    public FormulaFieldDefinition getGroupSelectionFormula () {
        return this.groupSelectionFormula;
    }

    /*
     * (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getViewTimeRecordSelectionFormula()
     */
    public FormulaFieldDefinition getViewTimeRecordSelectionFormula () {
        return this.viewTimeRecordSelectionFormula;
    }

    public int getNGroupSortFields () {
        return this.groupSortFields.size ();
    }
    // ///////////////////////////////////////////////////////
    // // Section Handling ////////////////////////////
    // ///////////////////////////////////////////////////////

    public int getSectionIndex ( final Section section ) {
        return this.sections.indexOf ( section );
    }

    // ///////////////////////////////////////////////////////
    // // Guideline Handling ////////////////////////////
    // ///////////////////////////////////////////////////////

    /**
     * Return an unmodifiable list of Guidelines in this report
     * @return	the guidelines
     */
    public List<Guideline> getVertGuidelines () {
        // With no ruler there are no guidelines, so an empty list is returned rather than null.
        if ( null == horizRuler ) {
            return Collections.emptyList ();
        }
        return Collections.unmodifiableList ( horizRuler.getGuidelines () );
    }

    /*
     * @see com.dranetor.reports.reportdefinition.ReportDocumentBase#getVertGuidelineIndex(com.dranetor.reports.reportdefinition.Guideline)
     */
    public int getVertGuidelineIndex ( final Guideline guideline ) {
        if ( this.horizRuler == null ) {
            return -1;
        }

        for ( int i = 0; i < this.horizRuler.getGuidelineCount(); ++i ) {
            if ( this.horizRuler.getGuideline( i) == guideline ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return the i_th guideline
     * @return	the guideline
     */
    public Guideline getVertGuideline ( final int n ) {
        if ( this.horizRuler == null ) {
            return null;
        }
        // An out-of-range index gives null instead of an exception.
        if (n >= 0 && n < this.horizRuler.getGuidelineCount() ) {
            return this.horizRuler.getGuideline( n );
        } else {
            return null;
        }
    }

    public RulerDefinition.Horizontal  getHorizontalRuler () {
        return this.horizRuler;
    }

    public void setHorizontalRuler ( RulerDefinition.Horizontal   ruler ) {
        // The old ruler is disposed only when it is replaced by a different one. Passing the
        // current ruler again keeps it alive, and passing null clears it.
        if ( ( null != horizRuler ) && ( ruler != horizRuler ) ) {
            horizRuler.clearGuidelines ();
        }
        horizRuler = ruler;
    }


    public Area getAreaByKind ( final AreaPairKind areaPairKind, final int i, final boolean header ) {
        AreaPair areaPair = getAreaPair ( areaPairKind, i );
        if ( areaPair == null ) {
            return null;
        }
        return header ? areaPair.getPrimaryArea () : areaPair.getSecondaryArea ();
    }

    public AreaPair getAreaPair ( final AreaPairKind areaPairKind, final int i ) {
        final AreaPair areaPair;
        // i is read only for the group kind; page, report and detail ignore it.
        switch ( areaPairKind ) {
            case page:
            	areaPair = this.getPagePair ();
            	break;
            case report:
            	areaPair = this.getReportPair ();
            	break;
            case group:
            	areaPair = ( AreaPair ) ReportHelper.getGroupAreaPairs(this).get( i );
            	break;
            case detail:
            	areaPair = this.getDetailPair ();
            	break;
            default:
                throw new IllegalStateException ( "Invalid area pair: " + areaPairKind );
        }
        return areaPair;
    }

    /**
     * Returns null if the area or the section does not exist.
     */
    public Section getSectionByKind ( AreaPairKind areaPairKind, int sectionN, int groupN, boolean isHeader ) {
        Area area = getAreaByKind ( areaPairKind, groupN, isHeader );
        if ( area == null ) {
            return null;
        }
        // A section index past the end of the area gives null.
        if ( sectionN >= area.getSections ().size () ) {
            return null;
        }
        return area.getSections ().get ( sectionN );
    }

    public Section getSection ( SectionCode sectionCode ) {
        return getSectionByKind ( sectionCode.getAreaPairKind (), sectionCode.getSectionNumber (),
                sectionCode.getGroupLevel (), sectionCode.isHeader () );
    }

    public Area getArea ( AreaCode areaCode ) {
        return getAreaByKind ( areaCode.getAreaPairKind (), areaCode.getGroupLevel (), areaCode.isHeader () );
    }

    /**
     * do we need an additional pass
     */
    public boolean needIntermediatePass () {
        // check for saved data to evaluate special field PageNofM
        SpecialVarFieldDefinition fdef = fieldManager.getOrAddSpecialVarField (SpecialVarFieldType.totalPageCount);
        if ( fdef != null && fieldIsInUse (fdef) ) {
            return true;
        }

        // check to see if any report alerts are being used.
        if ( ! document.isRoot() && ! document.getDataSourceManager().hasTriggeredAlertsEx () ) {
            for ( ReportAlert reportAlert : reportAlertList ) {
                if ( reportAlert.isEnabled () ) {
                    return true;
                }
            }
        }

        // Need to see if any subreport also need Intermediate pass
        final List <SubreportObject> subreportObjects = ReportHelper.getSubreportObjects ( this );
        final Iterator iter = subreportObjects.iterator ();
        boolean needSecondPass = false;
        // Recursive: each subreport runs the same test on its own definition.
        while (! needSecondPass && iter.hasNext () ) {
            final SubreportObject subreportObject = ( SubreportObject ) iter.next ();
            if ( subreportObject.getSubreportDefinition ().needIntermediatePass () ) {
                needSecondPass = true;
            }
        }

        return needSecondPass;

    }

    /**
     * @see com.dranetor.reports.reportdefinition.ReportDocumentBase#getAreaPairList()
     */

    public List <AreaPair> getAreaPairList () {
        // Returns the live list, so changes made by callers change this definition's area pairs.
        return areaPairs;
    }

    /**
     * Accessor to the report data foundation.
     * @return the report data foundation object.
     */
    public IReportDataFoundation getReportDataFoundation () {
        return document.getDataSourceManager ().getReportDataFoundation ();
    }

    /**
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getUsablePageWidth()
     */
    public int getUsablePageWidth () {
        // cache this.
        if ( this.usablePageWidth == -1 ) {
           	// Constrain the field to the usable page width so that it won't go over the right margin.
            // Use the logical page size, not printer's physical size.
            TwipSize pageSize = this.getPageSize ();
            Margins marginInfo = this.getMargins ();
    		// This is the width of the page minus right-left margins

            int pageWidth = pageSize.getWidth ();

            this.usablePageWidth = pageWidth - (marginInfo.getRight () + marginInfo.getLeft ());
        }
        return this.usablePageWidth;
    }
    
    /**
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getPrinterPageSize()
     */
    public TwipSize getPrinterPageSize () {
    	// Return the size of page the printer would print.
    	// This is DIFFERENT than the PageSize that comes from report options!
    	return getPrinter ().getPageSize ();
    }



    /**
     * Returns the page size, taken from the custom page size or from the printer's page size.
     * The width is widened when a page width multiplier between 2 and 9 is set.
     * @return the page size.
     */
    public TwipSize getPageSize()
    {
        TwipSize size = null;

        // The page size comes from the custom size unless the report is tied to the printer's
        // paper size.
        if (bDissociateWithPrinterPaperSize) 
        {
            size = getCustomPageSize();            
        }
        else
        {
            size = getPrinterPageSize();
        }

        // looks like this is for wider report ...
        if(pageWidthMultiplier> 1 && pageWidthMultiplier < 10)
        {
            Margins margins = this.getMargins();
            // Worked example: a page 12240 wide with margins of 720 each side and a multiplier of
            // 3 gives (12240 - 1440) * 3 + 1440 = 33840. The height is unchanged. A multiplier of
            // 0, 1 or 10 or more leaves the size as is.
            int width = size.getWidth();

            // Multiply the content width and then add one set of margins.
            width = (width-(margins.getLeft()+margins.getRight())) * pageWidthMultiplier + 
                (margins.getLeft() + margins.getRight());

            size = new TwipSize(width, size.getHeight());
        }
        
        return size;
    }

    
    public int getPageWidthMultiplier()
    {
        return pageWidthMultiplier;
    }


    /**
     * Returns the logical page size.  The logical page content (sections with fields, objects, etc.) size 
     * is the physical page size minus the margins. Content size doesn't have any margin. 
     * @return the logical page size.
     */
    public TwipSize getPageContentSize()
    {
        TwipSize size = this.getPageSize();
        Margins margins = this.getMargins();
        // Uses getMargins(), so invalid stored margins are first resolved against the printer
        // before they are subtracted.
        int contentWidth = size.getWidth()-(margins.getLeft()+ margins.getRight());
        int contentHeight= size.getHeight()-(margins.getTop()+ margins.getBottom());
        
        return new TwipSize(contentWidth, contentHeight);
    }

    
    public FormulaFieldDefinition getRecordSearchFormula()
    {
        return recordSearchFormula;
    }


    public FormulaFieldDefinition getGroupSearchFormula()
    {
        return groupSearchFormula;
    }


    public Locale getLocale()
    {
        return document.getLocale(); 
    }


    public StringComparisonMethod getStringComparisonMethod()
    {
        return reportOptions.getStringComparisonMethod();
    }


    public Comparator<String> fetchStringComparison()
    {
        return this.reportOptions.getStringComparator();
    }

    
    private void setCaseSensitiveStringsOption(boolean compareStringCaseInsensitiveKey)
    {
        reportOptions.setCaseSensitiveStrings(compareStringCaseInsensitiveKey);
    }


    public ReportOptions getReportOptions()
    {
        return reportOptions;
    }


	public ReportOptionsDescription getReportOptionsDescription()
	{
		return new ReportOptionsDescription(this);
	}

    
	void setReportOptions(ReportOptionsDescription optiondesc)
    {
    	// A null description is rejected before any option is touched.
    	if (optiondesc == null)
    	{
    		throw new CrystalIllegalArgumentException("JRC00004460");
    	}
    	boolean changed = false;
    	// Save-data is applied first. That lets a single call turn on both saving data and saving
    	// summaries, since the summaries check below reads the already updated document.
    	if ( optiondesc.getSaveDataWithReport() != getDocument().isDataAccessEnabled())
    	{
    		getDocument().setDataAccessEnabled(optiondesc.getSaveDataWithReport());
    		changed = true;
    	}
    	boolean qoChanged = false;
    	if ( optiondesc.getUseIndexForSpeed() != reportOptions.getUseIndexForSpeed())
    	{
    		reportOptions.setUseIndexForSpeed(optiondesc.getUseIndexForSpeed());
    		qoChanged = true;
    	}
    	if ( optiondesc.getConvertDateTimeType() != reportOptions.getConvertDateTimeType())
    	{
    		reportOptions.setConvertDateTimeType(optiondesc.getConvertDateTimeType());
    		changed = true;
    	}
    	if ( optiondesc.getConvertDatabaseNullToDefault() != reportOptions.getConvertDatabaseNullToDefault())
    	{
            reportOptions.setConvertDatabaseNullToDefault(optiondesc.getConvertDatabaseNullToDefault()); 
            qoChanged = true;
    	}
    	if ( optiondesc.getConvertOtherNullsToDefault() != reportOptions.getConvertOtherNullsToDefault())
        {
            reportOptions.setConvertOtherNullsToDefault(optiondesc.getConvertOtherNullsToDefault()); 
            qoChanged = true;
        }
        // Query-option changes count as ordinary changes. Both kinds end up only as the modified
        // flag.
        if ( qoChanged )
        {
            changed = true;
        }
    	// debug mode is only changed for main reports

        if ( (optiondesc.getDebugMode() != reportOptions.getDebugMode()) &&
             (getDocument().isRoot()) )
        {
            this.setDebugModeOption(optiondesc.getDebugMode());
            changed = true;
        }
    	if ( optiondesc.getAutoArrangeLines() != reportOptions.getAutoArrangeLines())
        {
        	reportOptions.setAutoArrangeLines(optiondesc.getAutoArrangeLines());
            changed = true;
        }
    	if ( optiondesc.getCartesianProduct() != reportOptions.getCartesianProduct())
        {
        	reportOptions.setCartesianProduct(optiondesc.getCartesianProduct());
            changed = true;
        }
    	
     	if ( optiondesc.getMaintainPre9Behaviour() != reportOptions.getMaintainPre9Behaviour())
        {
        	reportOptions.setMaintainPre9Behaviour(optiondesc.getMaintainPre9Behaviour());
            changed = true;
        }

        if ( optiondesc.getEnableHorizontalFormatting() != reportOptions.getEnableHorizontalFormatting() )
        {
        	reportOptions.setEnableHorizontalFormatting(optiondesc.getEnableHorizontalFormatting());
            changed = true;
        }

    	if ( optiondesc.getShowAllHeadersOnDrillDown() != this.getShowAllHeaders())
        {
        	this.setShowAllHeaders(optiondesc.getShowAllHeadersOnDrillDown());
            changed = true;
        }
    	if ( optiondesc.getCaseSensitiveStrings()
    			 != reportOptions.getCaseSensitiveStrings())
        {
        	this.setCaseSensitiveStringsOption(
        		optiondesc.getCaseSensitiveStrings());
            changed = true;
        }

        // The two requested verify flags collapse into one. If neither is requested, verification
        // is turned off when either is currently on. Otherwise it is turned on unless both are
        // already on. Both flags are written, as the first-commit setVerifyOnFirstRefreshOption did.
        if (!optiondesc.getVerifyOnFirstRefresh()
            && !optiondesc.getVerifyStoredProceduresOnFirstRefresh())
        {
            if (reportOptions.getVerifyOnFirstRefresh()
                || reportOptions.getVerifyStoredProceduresOnFirstRefresh())
            {
                reportOptions.setVerifyOnFirstRefresh(false);
                reportOptions.setVerifyStoredProceduresOnFirstRefresh(false);
                changed = true;
            }
        }
        else
        {
            if (!reportOptions.getVerifyOnFirstRefresh()
                || !reportOptions.getVerifyStoredProceduresOnFirstRefresh())
            {
                reportOptions.setVerifyOnFirstRefresh(true);
                reportOptions.setVerifyStoredProceduresOnFirstRefresh(true);
                changed = true;
            }
        }
        
    	if ( optiondesc.getIncludeDiscardedOthersInSummaryCalculation() != reportOptions.getIncludeDiscardedOthersInSummaryCalculation())
        {
        	reportOptions.setIncludeDiscardedOthersInSummaryCalculation(optiondesc.getIncludeDiscardedOthersInSummaryCalculation());
            changed = true;
        }
    	if ( optiondesc.getSaveSummariesWithReport() != getDocument().hasSavedDataFlag())
    	{
            // Summaries cannot be saved unless data is saved. The exception leaves every option
            // set earlier in this call applied, and the modified flag is not raised.
            if (!getDocument().isDataAccessEnabled()
                && optiondesc.getSaveSummariesWithReport())
            {
                // summaries can't be saved without the data
                throw new GeneralException(
                    "JRC00001369",
                    "",
                    ReportDefinitionResources.getFactory(),
                    "SetSaveSummariesWithReportError");
            }
            else
            {
                getDocument().setHasSavedData(optiondesc.getSaveSummariesWithReport());

	            changed = true;
            }
    	}
    	if ( optiondesc.getZoomMode().getValue() != reportOptions.getZoomMode())
    	{
    		reportOptions.setZoomMode(optiondesc.getZoomMode().getValue());
    		changed = true;
    	}
        if ( optiondesc.getCreateGroupTreeValue() != reportOptions.getCreateGroupTree())
        {
                reportOptions.setCreateGroupTree(optiondesc.getCreateGroupTreeValue());
            changed = true;
        }
    	if (optiondesc.getDoAsyncQuery() != reportOptions.getDoAsyncQuery())
        {
        	reportOptions.setDoAsyncQuery(optiondesc.getDoAsyncQuery());
            changed = true;
        }
    	if (optiondesc.getSelectDistinctRecords() != reportOptions.getSelectDistinctRecords())
        {
        	reportOptions.setSelectDistinctRecords(optiondesc.getSelectDistinctRecords());
            changed = true;
        }
    	if(optiondesc.getBrowseDistinctRecords() != reportOptions.getBrowseDistinctRecords())
        {
        	reportOptions.setBrowseDistinctRecords(optiondesc.getBrowseDistinctRecords());
            changed = true;
        }
        if (optiondesc.getRespectKeepGroupTogetherOnFirstPage() != reportOptions.getRespectKeepGroupTogetherOnFirstPage())
        {
			reportOptions.setRespectKeepGroupTogetherOnFirstPage(optiondesc.getRespectKeepGroupTogetherOnFirstPage());
            changed = true;
        }
        if (optiondesc.getSuppressPrintingIfNoRecordsSelected() != this.getSuppressPrintingIfNoRecordsSelected())
        {
                this.setSuppressPrintingIfNoRecordsSelected(optiondesc.getSuppressPrintingIfNoRecordsSelected());
            changed = true;
        }
        if (optiondesc.isAlwaysSortLocally() != getAlwaysSortLocally())
        {
            setAlwaysSortLocally(optiondesc.isAlwaysSortLocally());
            changed = true;
        }
        if (optiondesc.isShowTriggeredAlerts() != getShowTriggeredAlerts())
        {
            setShowTriggeredAlerts(optiondesc.isShowTriggeredAlerts());
            changed = true;
        }
        if (optiondesc.getForceRegenFormulasValue() != reportOptions.getForceRegenFormulas())
        {
            reportOptions.setForceRegenFormulas(optiondesc.getForceRegenFormulasValue());
            changed = true;
        }
        if (optiondesc.getForceRegenGroups() != reportOptions.getForceRegenGroups()) 
        {
            reportOptions.setForceRegenGroups(optiondesc.getForceRegenGroups());
            changed = true;
        }
        if (optiondesc.getForceRegenSorting() != reportOptions.getForceRegenSorting()) 
        {
            reportOptions.setForceRegenSorting(optiondesc.getForceRegenSorting());
            changed = true;
        }
        if (optiondesc.getForceRegenSelection() != reportOptions.getForceRegenSelection())
        {
            reportOptions.setForceRegenSelection(optiondesc.getForceRegenSelection());
            changed = true;
        }
        if (optiondesc.getForceRegenSummaries() != reportOptions.getForceRegenSummaries()) 
        {
            reportOptions.setForceRegenSummaries(optiondesc.getForceRegenSummaries());
            changed = true;
        }
        if (optiondesc.isPromptForHyperlinks() != reportOptions.getPromptForHyperlinks()) 
        {
            reportOptions.setPromptForHyperlinks(optiondesc.isPromptForHyperlinks());
            changed = true;
        }
        if (optiondesc.isIncludeDynamicRRIActions() != reportOptions.getIncludeDynamicRRIActions())
        {
        	reportOptions.setIncludeDynamicActions(optiondesc.isIncludeDynamicRRIActions());
        	changed = true;
        }
        if (optiondesc.getShowDynamicColumns() != reportOptions.getShowDynamicColumns()) 
        {
            reportOptions.setShowDynamicColumns(optiondesc.getShowDynamicColumns());
            changed = true;
        }
        if (optiondesc.getUseCRPromptOrderForDataParameters() != reportOptions.getUseCRPromptOrderForDataParameters())
        {
        	reportOptions.setUseCRPromptOrderForDataParameters(optiondesc.getUseCRPromptOrderForDataParameters());
        	changed = true;
        }
        if (optiondesc.getDisableReportValidation() != reportOptions.getDisableReportValidationOption()) 
        {
            reportOptions.setDisableReportValidationOption(optiondesc.getDisableReportValidation());
            changed = true;
        }
        // The document is marked modified only when at least one option actually differed.
        if (changed) 
        {
            this.getDocument().setModified(true);
        }
    }

    
	/**
     * Returns true if headers are to be shown on all slices --- only
     *  useful/meaningful for subreports.
     * @return Returns true if headers are to be shown on all slices. 
     */
    public boolean getShowAllHeaders() { return showAllHeaders; }



	/**
     * Set the flag being used by subreports that determines if the 
     * headers should be shown on all slices.
     * @param newval 
     */
    public void setShowAllHeaders(boolean newval) { showAllHeaders = newval; }


    
void setMargins(Margins margins)
    {
        // reset cache value.
        usablePageWidth = -1;
        pageMargins = margins;
        this.getDocument().setModified(true);
    }

    
    /**
     * Returns the current margins as stored, without filling in the printer's
     * default margins. Generally you should be using getMargins() instead.
     */
    @Deprecated
    public Margins getRawMargins()
    {
        return pageMargins;
    }

    
    /**
     * Gets the actual margins used in laying out the report. If the stored
     * margins are not valid, they are combined with the printer's default
     * margins, the minimum margin is imposed and the result is kept.
     * @return The actual margins based upon both report 
     * definition & printer settings.
     */
    public Margins getMargins()
    {
        // Valid stored margins are returned untouched. Otherwise the printer defaults are combined
        // with them, the minimum margin is imposed, and the result replaces pageMargins. The
        // printer is consulted again only while the stored margins stay invalid.
        if (pageMargins.isValid())
        {
            return pageMargins;
        }

        // Need to calculate. 
        Margins defMargins = getDefaultMargins();
        pageMargins = defMargins.combine (pageMargins).imposeMinMargin ();
        return pageMargins;
    }

    
    public Margins getDefaultMargins()
    {
        // Uses getPrinter(), so a subreport reads the main report's printer, and never stores the
        // result in pageMargins.
        Margins margins = getPrinter().getDefaultMargins(); 
        if(margins == null)
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Cannot calculate printer margins. Using default margins.");
            }
            assert(false);
            margins = Margins.ZERO_MARGINS;            
        }
        return margins;
    }

    
    void setAutoUpdateMargins(boolean update)
    {
        // can't auto-update if margins are not valid.
    	CrystalAssert.ASSERT( !update || this.pageMargins.isValid(),
    	        "Failed Assert: !autoUpdate ||pageMargins.isValid ()");
        this.autoUpdateMargins = update;
    }

    
    /**
     * @return whether or not to auto-update if printer info changes.
     */
    public boolean getAutoUpdateMargins()
    {
        return autoUpdateMargins;
    }


    public ReportKind getReportKind()
    {
        return reportKind;
    }


    public void setReportKind(ReportKind reportKind) 
    { 
    	this.reportKind = reportKind; 
    }


    public boolean isReadOnly()
    {
        return readOnly;
    }


    void setReadOnly(boolean flag)
    {
        readOnly = flag;
    }


    public SubreportObject getSubreportByName(String subreportName)
    {
        SubreportObject subReportObject = null;
        Collection<SubreportObject> subreportObjects = ReportHelper.getSubreportObjects(this);
        Iterator<SubreportObject> iter = subreportObjects.iterator();
        while( iter.hasNext() ){
            SubreportObject object = iter.next();
            String name = object.getSubreportName();
            // Matching ignores case and the first match wins. Returns null when no subreport
            // matches. subreportName must be non-null, while a null subreport name just fails to
            // match.
            if ( subreportName.equalsIgnoreCase(name)) {
                subReportObject = object;
                break;
            }
        }
        return subReportObject;
    }

    public SubreportObject getSubreportByDocument(ReportDocument document)
    {
        SubreportObject subReportObject = null;
        Collection<SubreportObject> subreportObjects = ReportHelper.getSubreportObjects(this);
        Iterator<SubreportObject> iter = subreportObjects.iterator();
        while( iter.hasNext() ){
            SubreportObject object = iter.next();
            ReportDocument doc = object.getSubreportDocument();
            // Compares by identity, not equals.
            if ( doc == document) {
                subReportObject = object;
                break;
            }
        }
        return subReportObject;
    }

    
    public ReportPartBookmark getReportPartBookmark()
    {
        return reportPartBookmark;
    }


    public void setReportPartBookmark(ReportPartBookmark pb)
    {
        reportPartBookmark = pb;
    }

    
    /**
     * sets the reportPartBookmark of the object with the one specified.
     * reportPart == null -> clear object specific bookmark
     * @param reportPart the new bookmark
     */
    void setReportPartBookmark(ReportObject obj, ReportPartBookmark reportPart)
    {
        // A null object means the report's own bookmark. Passing a null bookmark clears it.
        if (obj == null)
            reportPartBookmark = reportPart;
        else
            obj.setBookmark(reportPart);
    }


    /**
     * Sets the bookmark of the report or of an object.
     * If there is no ReportPartBookmark yet, one is created; the supplied
     * attributes are then applied to it.
     * @param obj null to set the report's bookmark. 
     * @param pAndvList the attributes to set (never null).
     */
    void setReportPartBookmark(ReportObject obj, Collection<FormattingAttribute<ReportPartBookmarkEnum>> pAndvList)
    {
        assert (pAndvList != null);
    
	
        ReportPartBookmark reportPart = null; 
        if (obj == null)
            reportPart = reportPartBookmark;
        else
            reportPart = obj.getBookmark();
    
        // The bookmark is created and attached before the changes are applied, so it stays
        // attached even when applyAttributes reports no change.
        if (reportPart == null)
        {
            reportPart = new ReportPartBookmark(this, obj);
            if (obj == null)
                reportPartBookmark = reportPart;
            else
                obj.setBookmark(reportPart);
        }
    
        // The document is marked modified only when applyAttributes reports a change.
        if (reportPart.applyAttributes(pAndvList, this, obj))
        {
            this.getDocument().setModified(true);
        }
    }


/**
 * Compiles all formulas that are in use <br>
 * Custom functions are compiled first, then the selection 
 * formulas, then the template fields and finally the other 
 * formula fields. Each formula's dependents are compiled 
 * before the formula itself.
 * 
 * @param fc
 * @param bIgnoreCompileErrors
 * @throws FormulaException 
 */
    public void compileAllInUseFormulas(FormulaContext fc, boolean bIgnoreCompileErrors) throws FormulaException
    {
        // build cache for faster access to essential fields        
        fieldManager.buildFormulaNameIndex();

        // compile in order of dependency chain
        this.compileFormulas(fieldManager.customFunctionFields.iterator(), fc, true, true);

        // Selection formulas are compiled even when not otherwise in use. A null formula is
        // skipped by compileFormula.
        this.compileFormula(this.recordSelectionFormula,fc,true, bIgnoreCompileErrors);        
        this.compileFormula(this.savedDataSelectionFormula, fc, true, bIgnoreCompileErrors);        
        this.compileFormula(this.groupSelectionFormula,fc,true, bIgnoreCompileErrors);        
        this.compileFormula(this.viewTimeRecordSelectionFormula,fc,true, bIgnoreCompileErrors);                        

        // Formulas are compiled only when in use. The field manager keeps no separate list of
        // template formulas.
        this.compileFormulas(fieldManager.formulaFields.iterator(), fc, false, bIgnoreCompileErrors);
        
        // release cached fields
        fieldManager.clearFormulaNameIndex();
    }

    
    /**
     * Walk the dependents of current formula and compile them 
     * @param it
     * @param fc
     * @param forceCompile compile even if the formula is not in use
     * @param bIgnoreCompileErrors don't rethrow compile errors
     * @throws FormulaException
     */
    private void compileFormulas(Iterator it, FormulaContext fc, boolean forceCompile, 
        boolean bIgnoreCompileErrors) throws FormulaException
    {
        while(it.hasNext())
        {
            Object obj = it.next();
            
            // all members of the formula field list are of type OF
            assert (obj instanceof OperandField);
            
            if( obj instanceof FormulaFieldDefinitionBase ) 
            {
                FormulaFieldDefinitionBase ff = (FormulaFieldDefinitionBase)obj;
                // Placeholder formulas are skipped together with their dependents. Operand fields
                // that are not formula definitions are passed over.
                if( ff.getFormulaType() == FormulaType.gridPlaceholderFormula ) {
                    // grid placeholder formulas are not compiled
                    continue;
                }

                // compile all of the formula's dependents
                compileFormulas(ff.getFormulaInfo().getOperandFields().iterator(), fc, forceCompile, bIgnoreCompileErrors);
    
                // now compile itself
                compileFormula(ff, fc, forceCompile, bIgnoreCompileErrors);
            }
        }
    }


    private void compileFormula(FormulaFieldDefinitionBase ff, FormulaContext fc, boolean forceCompile, 
        boolean bIgnoreCompileErrors) throws FormulaException
    {
        // forceCompile bypasses the in-use check. Formulas with valid code are never recompiled.
        if ( ff != null &&
             (!ff.getFormulaInfo().hasValidCode ()) &&
             (forceCompile || this.fieldIsInUse(ff))
           )
        {
            // compile the field by getting the code
            try
            {
                ff.compile(fc);
            }
            catch(FormulaException e)
            {
                // When errors are ignored, the exception is dropped without logging and the
                // formula stays without valid code.
                if (!bIgnoreCompileErrors)
                {
                    logger.error("FormulaException caught during compile", e);
                    throw e;
                }
                else
                    return;
            }
        }
    }
	
    
    private void compileAllInUseSQLExpressions() throws ReportDefinitionException
    {
        Iterator it =  fieldManager.sqlExpressionFields.iterator();
        SQLExpressionFieldDefinition sqlFieldDefn;
        while (it.hasNext())
        {
            sqlFieldDefn = (SQLExpressionFieldDefinition)it.next();
            // Only SQL expressions that are in use and not yet valid are compiled.
            if ( fieldIsInUse(sqlFieldDefn) && !sqlFieldDefn.isResolved() )
            {
                sqlFieldDefn.refreshDependencies();
            }
        }		
    }

    
    /**
     * Create and cache report part bookmark objects
     */
    private void setupReportPartBookmarks()
    {
        // the document bookmark is set up first
        if (reportPartBookmark != null)
            reportPartBookmark.setup();
        
        Iterator sectionIter = sections.iterator();
        while (sectionIter.hasNext())
        {
            Section section = (Section)sectionIter.next();
            // Object bookmarks are set up section by section, after the report's own bookmark.
            for (ReportObject reportObj: section.getReportObjects() )
            {
                reportObj.setupReportPartBookmark();
            }
        }
    }


    /**
     * Builds the set of fields that are in use by the report
     * definition and updates the field manager's fields in use.
     */
    public void updateFieldsInUse()
    {
        updateFieldsInUse(true);
    }

        
    /**
     * Builds the set of fields that are in use by the report
     * definition if the cache is empty.
     * @param bUpdateFieldInUseOfFieldManager don't update fieldManager's field
     *  in use cache if flag is false
     */
    public void updateFieldsInUse(boolean bUpdateFieldInUseOfFieldManager)
    {
        // While the report structure is changing, nothing is built and the field manager is not
        // updated either. Callers then read whatever the caches hold.
        if(isReportStructureChanging()) return;
        
        if (logger.isDebugEnabled())
           logger.debug("Build fieldsInUse list - update field manager: " + bUpdateFieldInUseOfFieldManager);
           
        // build a complete list of fields referenced throughout the
            // report definition
            Set fieldSet = new HashSet();

            HashSet dsParamsFieldSet = new HashSet(0);

            // build list of all fields if list is not built yet.
        if (fieldsInUse.isEmpty() || fieldsInUseByCanvas.isEmpty()) 
        {
        	if (logger.isDebugEnabled())
        		logger.debug("FieldsInUse or fieldsInUseByCanvas cache empty; building cache...");
        	
            buildDependencyFieldSet(fieldSet);

            buildDSParameterDependencyFieldSet(dsParamsFieldSet);
            
            // fields used by data source parameters are counted as in use too
            fieldSet.addAll(dsParamsFieldSet);
            
            // The data source parameter set is replaced on every rebuild, whichever of the other
            // two caches was empty.
            fieldsInUseByDSParams = dsParamsFieldSet; 
                
            // Only a cache that is empty gets refilled. A cache that still holds entries keeps its
            // old contents, even though both are derived from the same fieldSet.
            if (fieldsInUseByCanvas.isEmpty())  
            	fieldsInUseByCanvas.addAll(fieldSet); 

            if (fieldsInUse.isEmpty()) 
            {
                // savingLoadingSupportInfo must be told whenever the fields in use are rebuilt
                this.savingLoadingSupportInfo.collectDefinitions(fieldSet); 

                fieldsInUse = fieldSet;

                if (logger.isDebugEnabled())
                {
                    Iterator itFields = fieldsInUse.iterator();
                    while (itFields.hasNext())
                    {
                        logger.debug("  fieldsInUse list includes " + (FieldDefinition)itFields.next());
                    }
                }
            }
        }
        
            // The field manager is updated even when the local cache was already built and nothing
            // was recomputed.
            if (bUpdateFieldInUseOfFieldManager)
                   fieldManager.updateFieldsInUse();
    }

    
    /** Used to provide saving & loading support information.
     * @return
     */
    public IReportDefinition.SavingLoadingSupportInfo getSavingLoadingSupportInfo()
    {
        return savingLoadingSupportInfo;
    }

    
/**
 * Force a rebuild of the fields in use list. This list is maintained by the reportdefinition object
 */
    public void invalidateFieldsInUse()
    {
        if (logger.isDebugEnabled())
            logger.debug("Invalidate fieldsInUse list");

        // Cleared in place, so the next updateFieldsInUse call sees empty caches and rebuilds
        // them.
        fieldsInUse.clear();

        fieldsInUseByDSParams.clear();
        
        fieldsInUseByCanvas.clear();
        
    }

    
/**
 * A fast method to determine if a field def object exists 
 * in the set of fields being used in the report. Intrinsic 
 * fields are always in use.
 */
    public boolean fieldIsInUse(FieldDefinition field)
    {
        // Intrinsic fields answer true without touching the cache. The field must be non-null.
        if (field.isIntrinsic())
            return true;
                    
        // build the local cache if needed, without updating the field manager
        updateFieldsInUse(false);
        
        return fieldsInUse.contains(field);


    }

    
   /**
    * Get all fields currently in use by report 
    * definition. To check a single field, use 
    * fieldIsInUse
    * @return
    */
    public Set<FieldDefinition> getFieldsInUseSnapShot()
    {
        updateFieldsInUse(false);
        // The returned set is a read-only view of the current fieldsInUse object, not a copy.
        // Invalidation clears that object in place, so a view taken earlier becomes empty. A later
        // rebuild assigns a new set, which the old view never sees.
        return Collections.unmodifiableSet(fieldsInUse);
    }


	public Set<FieldDefinition> getFieldsInUseForDataSourceMapping(){
		// Starts from a copy of the in-use set, so adding to it leaves the cache unchanged.
		Set<FieldDefinition> fieldsInUseForMapping = new HashSet<FieldDefinition>();
		fieldsInUseForMapping.addAll( this.getFieldsInUseSnapShot() );
		IFieldManager fm = this.getFieldManager();

		List formulaFieldsCur = fm.getFormulaFields();
		DependencyFieldSetOptions depOpt =
			new DependencyFieldSetOptions();
		// Dependencies of every formula are added, not only formulas in use.
		for (int i = 0; i < formulaFieldsCur.size(); i++)
        {
            FormulaFieldDefinition ffd =
                (FormulaFieldDefinition)formulaFieldsCur.get(i);
            FieldDefinition.buildDependencySet(ffd,
                fieldsInUseForMapping,
                depOpt);
        }
       // Add all fields of DSL tables
       Collection<? extends IDFMTable> oDFMTables =
           this.getReportDataFoundation().getTables();
       for( IDFMTable oDFMTable: oDFMTables ) {
           DFConnectionType connectionType =
               DFConnectionType.lookupConnectionTypeByDll( oDFMTable
                   .getConnection()
                       .getDatabaseDriverName() );
           // For DSL connections every field of the table is added, whether used or not.
           if( connectionType == DFConnectionType.DSL ) {
               Collection< ? extends IDFField> fields = oDFMTable.getFields();
               for( IDFField field: fields ) {
                   fieldsInUseForMapping.add( fm.getDatabaseField(field, true) );
               }
           }
       }
       return fieldsInUseForMapping;
    }

	
 	public Set<FieldDefinition> getFieldsInUseByCanvasSnapShot()
 	{
 	    updateFieldsInUse(false);
 	    // fieldsInUseByCanvas is refilled in place rather than replaced, so a view returned here
 	    // does follow later rebuilds.
 	    return Collections.unmodifiableSet( fieldsInUseByCanvas);
 	}

    
    /**
     * Collects the FieldDefinitions used in the report, using default
     * dependency field set options.
     * @param fieldSet
     */
    public void buildDependencyFieldSet(Set<FieldDefinition> fieldSet)
    {        
        // Default options apply whenever the caller gives none.
        buildDependencyFieldSet(fieldSet, new DependencyFieldSetOptions());
    }



  // collects the dependencies of all data parameters
  public void buildDSParameterDependencyFieldSet(Set<FieldDefinition> fields)
  {
    // A fresh default options object is used here, not one supplied by the caller.
    DependencyFieldSetOptions options = new DependencyFieldSetOptions();
    for (ParameterFieldDefinition parameterField : fieldManager.getParameterFields())
    {
      // Only data parameters are collected.
      if (parameterField.isDataParameter())
      {
        FieldDefinition.buildDependencySet(parameterField, fields, options);
      }
    }
  }


  public void buildDependencyFieldSet(Set<FieldDefinition> fields,
      DependencyFieldSetOptions options)
  {
    // record selection
    FieldDefinition.buildDependencySet(recordSelectionFormula, fields, options);

    // saved data selection
    FieldDefinition.buildDependencySet(savedDataSelectionFormula, fields, options);

    // group selection
    FieldDefinition.buildDependencySet(groupSelectionFormula, fields, options);

    // extra record selection
    FieldDefinition.buildDependencySet(viewTimeRecordSelectionFormula, fields,
        options);

    // page margins
    marginFormulas.addDependencies(fields, options);

    // sort fields
    final int iCntRecSort = recordSortFields.size();
    for (int iRec = 0; iRec < iCntRecSort; ++iRec)
    {
      SortField sort_fld = recordSortFields.get(iRec);
      sort_fld.collectFieldDependencies(fields, options);
    }

    int iCntGrpSort = groupSortFields.size();
    for (int iGrp = 0; iGrp < iCntGrpSort; ++iGrp)
    {
      SortField sort_fld = groupSortFields.get(iGrp);
      sort_fld.collectFieldDependencies(fields, options);
    }

    // Area Formatting
    for (AreaPair areaPair : areaPairs)
    {
      areaPair.collectDependencies(fields, options);
    }

    // Alerts
    int alertCnt = reportAlertList.size();
    for (int i = 0; i < alertCnt; i++)
    {
      ReportAlert alert = reportAlertList.get(i);
      // Only active alerts contribute dependencies.
      if (alert.isEnabled())
      {
        alert.collectDependencies(fields, options);
      }
    }

    // conditional group sorting
    List conditionalSortGroups = getConditionalSortGroups();
    for (int i = 0, size = conditionalSortGroups.size(); i < size; i++)
    {
      // Each conditional sort group adds both its top-N value formula and its sort order formula.
      final GroupOptions options1 = (GroupOptions) conditionalSortGroups.get(i);
      FieldDefinition.buildDependencySet(options1.getTopNValueFormula(), fields,
          options);
      FieldDefinition.buildDependencySet(options1.getGroupSortOrderFormula(),
          fields, options);
    }

    for (BurstingField burstingIndexField : burstingIndexFields)
    {
      FieldDefinition.addDependencies(burstingIndexField.getFieldDefinition(), fields,
          options);
    }

    // we need to add the fields on the parent LINK dialogs which are
    // being fed to the parameter fields which are inside this definition
    ReportDocument document = this.getDocument();
    // A null parent means a top-level report. A non-null parent means the link parameters fed from
    // the parent's link object are added as dependencies.
    ReportDocument parentDocument = (ReportDocument) document.getParent();
    if (parentDocument != null)
    {
      ReportDefinition parentDefinition = (ReportDefinition) parentDocument
          .getReportDefinition();
      final ParameterLinkObject parameterLinkObject = parentDefinition
          .findLinkObject(document);
      // The parent may hold no link object for this document. In that case no parameter
      // dependencies are added.
      if (parameterLinkObject != null)
      {
        for (ParameterLinkItem parameterLinkItem : parameterLinkObject.getItems())
        {
          ParameterFieldDefinition parameterField = parameterLinkItem
              .getParameterField();
          // Link items without a parameter field are skipped.
          if (parameterField != null)
          {
            FieldDefinition.buildDependencySet(parameterField, fields, options);
          }

        }
      }
    }

  }


  /**
   * Given a collection of <code>FieldDefinitions</code> fields produces a collection of
   * all the formulas passed in as well as each formula's operands that are formulas
   * themselves. The operand formulas and operands are listed earlier in the collection
   * than the formulas which use them as operands.
   * <p>
   *
   * For example given the following set of formulas:
   *
   * <pre>
   * {@code @a   := 1}
   * {@code @b   := 2}
   * {@code @c   := 3}
   * {@code @b+a := @b + @a}
   * {@code @b+c := @b + c}
   * </pre>
   *
   * If the set <code>{@@b+a, @b+c}</code> is passed in, the list is ordered as follows:
   *
   * <pre>
   *  ([@a, @b, @b+a, @b+c]) or ([@c, @b, @b+a, @b+c]) or ([@a, @c, @b, @b+a, @b+c]) etc
   * </pre>
   *
   * The order of items is only gaurenteed to guarentee that formulas are always listed
   * before other dependant formulas and so other orders of formulas are likely to occur.
   * User functions are not included in the ordered list.
   * <p>
   *
   * @return <code>Collection</code> of <code>FieldDfinition</code> objects
   * @exception CrystalNullPointerException if fields argument is null.
   */
  public Collection<FieldDefinition> orderFormulasForEvaluation(Collection<FieldDefinition> fields)
  {
    if (fields == null)
    {
      throw new CrystalNullPointerException("JRC00004461",
          "A set of fields must be given.");
    }

    // LinkedHashSet keeps both uniqueness and insertion order. The dependency ordering depends on
    // that order.
    LinkedHashSet<FieldDefinition> orderedFields = new LinkedHashSet<FieldDefinition>();

    // Three passes share one LinkedHashSet, so insertion order holds: all constant formulas come
    // before all recurring ones, which come before all printTime ones. A formula already added in
    // an earlier pass is not added again.
    addFormulasAndOperands(fields, EvaluationType.CONSTANT, orderedFields);
    addFormulasAndOperands(fields, EvaluationType.RECURRING, orderedFields);
    addFormulasAndOperands(fields, EvaluationType.PRINT_TIME, orderedFields);

    return orderedFields;
  }


  /**
   * Given a collection of <code>FieldDefinitions</code> fields and a EvaluationType
   * type, produces a filtered collection of all the formulas passed in, and each
   * formula's operands that are formulas themselves, that match the specified
   * EvaluationType type. The operand formulas and operands are listed
   * earlier in the collection than the formulas which use them as operands.
   * <p>
   *
   * For example, given the following set of formulas with evaluation types:
   *
   * <pre>
   * {@code @a   := 1                   PrintTime}
   * {@code @b   := 2                   PrintTime}
   * {@code @c   := 3                   Recurring}
   * {@code @b+a := @b + @a             Recurring}
   * {@code @c+a := @c + @a             Constant}
   * {@code @b+c := @b + c              Constant}
   * </pre>
   *
   * If the set <code>{@@b+a, @c+a, @b+c}</code> and <code>EvaluationType
   * constant</code> are passed in, the list is ordered as follows:
   *
   * <pre>
   *  (@c+a, @b+c)
   * </pre>
   *
   * The order of items is only guaranteed to guarentee that formulas are always listed
   * before other dependent formulas and so other orders of formulas are likely to occur.
   * User functions are not included in the ordered list.
   * <p>
   *
   * @return <code>Collection</code> of <code>FieldDfinition</code> objects
   * @exception CrystalNullPointerException if fields argument is null.
   */
  public Collection<FieldDefinition> orderFormulasForEvaluation(Collection<FieldDefinition> fields,
      EvaluationType type)
  {
    if (fields == null)
    {
      throw new CrystalNullPointerException("JRC00004462",
          "A set of fields must be given.");
    }
    if (type == null)
    {
      throw new CrystalNullPointerException("JRC00004463",
          "An evaluation type must be given.");
    }

    LinkedHashSet<FieldDefinition> orderedFields = new LinkedHashSet<FieldDefinition>();

    addFormulasAndOperands(fields, type, orderedFields);
    return orderedFields;
  }


  /**
   * Helper method that recurses through the fields collection looking at all of the
   * fields and their dependencies so it can "order" the formulas correctly for
   * evaluation.
   *
   * @param fields
   *          Collection of FieldDefinition objects to inspect.
   * @param evaluationType
   *          specifies which EvaluationType to include.
   * @param result
   *          Collection to which the output is added.
   */
  private void addFormulasAndOperands(
      Collection<FieldDefinition> fields,
      EvaluationType evaluationType,
      Set<FieldDefinition> result)
  {
    // Fields that are not FormulaFieldDefinition are dropped silently. An empty collection yields
    // an empty result.
    for (FieldDefinition field : fields)
    {
      if (field instanceof FormulaFieldDefinition)
      {
        addFormulaAndOperands((FormulaFieldDefinition) field, evaluationType, result);
      }
    }
  }


  /**
   * Helper method that adds the formula and all of its operands that are formulas as
   * well to the set of formulas.
   *
   * @param formula
   *          <code>FormulaFieldDefinition</code> to process.
   * @param evaluationType
   *          specifies which EvaluationType to include.
   * @param result
   *          Collection to which the output is added.
   */
  private void addFormulaAndOperands(
      FormulaFieldDefinition formula,
      EvaluationType evaluationType,
      Set<FieldDefinition> result)
  {
    // Only formulas of the requested type ever enter result, so this early return short-circuits
    // just those. A formula of another type is walked again each time it is reached.
    if (result.contains(formula))
    {
      return;
    }
    // Operands are added before the formula itself (post-order), so every formula follows the
    // formulas it uses. Non-formula operands are ignored.
    for (FieldDefinition operand : (Set<FieldDefinition>) (Set) formula.getFormulaInfo()
        .getOperandFields())
    {
      if (operand instanceof FormulaFieldDefinition)
      {
        addFormulaAndOperands((FormulaFieldDefinition) operand, evaluationType, result);
      }
    }
    // A formula of another type is left out, but its matching operands are still added. In the
    // javadoc example, asking for constant adds @c+a alone: its operands @c (recurring) and @a
    // (printTime) are visited and skipped.
    if (formula.getEvaluationType() == evaluationType)
    {
      result.add(formula);
    }
  }


  /*
   * getFunctionsInUse() collects the functions used by all formulas currently in use
   */
  public Set getFunctionsInUse()
  {
    HashSet functions = new HashSet(0);
    // fieldsInUse is refreshed before reading, so the result reflects the current formulas.
    updateFieldsInUse(false);
    for (final FieldDefinition field : fieldsInUse)
    {
      // The test is on the base class, so every FormulaFieldDefinitionBase subtype contributes its
      // functions.
      if (field instanceof FormulaFieldDefinitionBase)
      {
        Set fieldFunctions = ((FormulaFieldDefinitionBase) field).getFormulaInfo()
            .getFunctions();
        functions.addAll(fieldFunctions);
      }
    }
    return functions;
  }


  private boolean isXMLXsltCustomized()
  {
    // No XSLT info counts as not customized, so no XSLT block is written.
    if (xsltInfo != null)
    {
      return xsltInfo.hasAnyCustomization();
    }
    return false;
  }


  public XsltInfo getXsltInfo()
  {
    return xsltInfo;
  }


  public void setXsltInfo(XsltInfo xsltInfo)
  {
    this.xsltInfo = xsltInfo;
  }


  public boolean isRptrReport()
  {
    // A missing meta info means the report is not an Rptr report, so the trailing block on line
    // 593 is skipped.
    if (rptrMetaInfo != null)
    {
      return rptrMetaInfo.isRptrReport();
    }

    return false;
  }


  public RptrMetaInfo getRptrMetaInfo()
  {
    return rptrMetaInfo;
  }


  void setRptrMetaInfo(RptrMetaInfo rptrMetaInfo)
  {
    this.rptrMetaInfo = rptrMetaInfo;
  }


  ///////////////////////////////////////////////////////
  // Streaming Methods
  ///////////////////////////////////////////////////////
  /**
   * Writes the report definition to the archive.
   */
  void store(ITslvOutputRecordArchive stream)
      throws SaveLoadException, ArchiveException
  {
    int remainingDataCurrentVersion = 4;
    // The header below writes flags and counts first, then the body writes one block per true flag
    // and one entry per count in the same order. Any field added or moved here must be mirrored in
    // the body section, or every later block is misplaced.
    stream.startRecord(8002, 3072, remainingDataCurrentVersion);

    stream.storeEnum(this.reportKind.value());
    // These are fixed placeholder values that keep the positions of the later fields unchanged.
    stream.storeEnum(0); // only for backward comp.
    stream.storeEnum(0); // only for backward comp.
    pageMargins.store(stream);
    stream.storeBoolean(false); // only for backward comp.
    stream.storeBoolean(printer != null);
    boolean hasRecordSelection = recordSelectionFormula != null;
    // The stored record selection is whatever mergeViewAndRecordSelectionFormula returns, and the
    // flag is reset from that result rather than from recordSelectionFormula. A report whose merge
    // yields a formula therefore writes a selection block, and one whose merge yields null writes
    // none.
    FormulaFieldDefinition recordSelection = mergeViewAndRecordSelectionFormula();
    hasRecordSelection = recordSelection != null;
    stream.storeBoolean(hasRecordSelection);
    boolean hasGroupSelection = groupSelectionFormula != null;
    stream.storeBoolean(hasGroupSelection);
    // Both search flags are always written as false, so the search formula blocks on lines 530 to
    // 537 are skipped.
    boolean hasRecordSearch = false;
    boolean hasGroupSearch = false;
    stream.storeBoolean(hasRecordSearch);
    stream.storeBoolean(hasGroupSearch);
    stream.storeBoolean(horizRuler != null);
    stream.storeBoolean(performGroupingOnServer);
    stream.storeBoolean(viewOnDemandSubreportsOption);
    int recordSortCnt = recordSortFields.size();
    int groupSortCnt = groupSortFields.size();
    int areaPairCnt = areaPairs.size();
    int groupPageCnt = 0;
    stream.storeInt16u(recordSortCnt);
    stream.storeInt16u(groupSortCnt);
    stream.storeInt16u(areaPairCnt);
    stream.storeInt16u(groupPageCnt);
    stream.storeBoolean(suppressPrintingIfNoRecordsSelected);
    stream.storeBoolean(showAllHeaders);
    int burstingIndexFieldCnt = burstingIndexFields.size();
    stream.storeInt16u(burstingIndexFieldCnt);
    boolean hasBurstReportDefinition = true;
    stream.storeBoolean(hasBurstReportDefinition);
    boolean reportBurstDrillDownEnabled = false;
    stream.storeBoolean(reportBurstDrillDownEnabled);
    int eventVersion = 1;
    stream.storeInt32(eventVersion);
    stream.storeBoolean(alwaysSortLocally);
    int reportAlertCnt = reportAlertList.size();
    stream.storeInt16u(reportAlertCnt);
    stream.storeBoolean(showTriggeredAlerts);

    stream.storeInt16u(pageWidthMultiplier);

    // XML Connectivity
    stream.storeBoolean(bXMLUseUniqueNames);
    stream.storeBoolean(bXMLTagCustomized);
    reportXmlTag.saveRecord(stream);
    stream.storeEnum(xmlValidationType.getValue());
    stream.storeString(xmlPrologText);

    // Report Templates
    stream.storeBoolean(readOnly);
    stream.storeBoolean(autoUpdateMargins);

    // report part
    ReportPartBookmark.saveRecord(stream, reportPartBookmark);

    // dbd upgrade
    stream.storeBoolean(needToVerifyForDbDriverUpgrade);

    // image compression
    stream.storeBoolean(keepImageColourDepth);

    stream.storeBoolean(isOldHyperlink);

    stream.storeInt32(previewPanelWidth);
    // These are placeholders that keep the record layout fixed. The values are constant.
    stream.storeString(""); // no longer used
    stream.storeBoolean(false); // no longer used
    stream.storeBoolean(false); // no longer used

    boolean hasSavedDataSelection = false;
    // This is a precondition, not a guard. With assertions off, a null formula throws
    // NullPointerException on the next line. A formula with null or empty text is not written at
    // all.
    assert savedDataSelectionFormula != null;
    String dataSelection = savedDataSelectionFormula.getFormulaText();
    if (dataSelection != null && dataSelection.length() > 0)
    {
      hasSavedDataSelection = true;
    }
    stream.storeBoolean(hasSavedDataSelection);

    // Each flag from here to line 503 announces an optional block written after reportOptions, in
    // the same order.
    boolean hasWebPagination = isWebPaginationSetting();
    stream.storeBoolean(hasWebPagination);
    boolean hasISorting = iSortManager.hasSortControls();
    stream.storeBoolean(hasISorting);

    // The same method decides the flag here and the block on line 586. Both see the same xsltInfo,
    // so flag and block agree.
    stream.storeBoolean(isXMLXsltCustomized());
    stream.storeBoolean(isRptrReport());

    stream.endRecord();

    DirectoryEntry directory = document.getDirectory();
    assert (directory != null);

    // The last valid printer wins over the current one. The header flag on line 422 is computed
    // from printer alone.
    Printer usedPrinter = lastEverValidPrinter != null ? lastEverValidPrinter : printer;

    if (usedPrinter != null)
    {
      usedPrinter.store(stream);
    }

    promptManager.saveRecords(stream, directory);
    fieldManager.writeHeaderRecord(stream, this);
    multiColumnInfo.writeRecord(stream);

    if (hasRecordSelection)
    {
      recordSelection.writeRecord(stream);
    }
    if (hasGroupSelection)
    {
      groupSelectionFormula.writeRecord(stream);
    }

    if (hasRecordSearch)
    {
      recordSearchFormula.writeRecord(stream);
    }

    if (hasGroupSearch)
    {
      groupSearchFormula.writeRecord(stream);
    }

    for (int i = 0; i < recordSortCnt; ++i)
    {
      SortField sort_fld = recordSortFields.get(i);
      sort_fld.saveRecord(stream, this);
    }
    for (int i = 0; i < groupSortCnt; ++i)
    {
      SortField sort_fld = groupSortFields.get(i);
      sort_fld.saveRecord(stream, this);
    }
    for (int i = 0; i < areaPairCnt; ++i)
    {
      AreaPair area_pair = areaPairs.get(i);
      area_pair.writeRecord(stream, this);
    }
    if (horizRuler != null)
    {
      horizRuler.saveGuidelines(stream, this);
    }
    for (int i = 0; i < burstingIndexFieldCnt; ++i)
    {
      BurstingField burstIndexField = burstingIndexFields.get(i);
      burstIndexField.save(stream);
    }
    for (int i = 0; i < reportAlertCnt; ++i)
    {
      ReportAlert reportAlert = reportAlertList.get(i);
      reportAlert.saveRecord(stream, this);
    }

    reportOptions.save(stream);
    if (hasSavedDataSelection)
    {
      savedDataSelectionFormula.writeRecord(stream);
    }

    if (hasWebPagination)
    {
      storeWebPagination(stream);
    }

    if (hasISorting)
    {
      iSortManager.saveSorts(stream);
    }

    if (isXMLXsltCustomized())
    {
      xsltInfo.saveRecords(stream);
    }

    if (isRptrReport())
    {
      rptrMetaInfo.store(stream);
    }

    int wpSize = 0;

    stream.startRecord(8003, 3072, wpSize);
    stream.endRecord();

  }


  /**
   * Writes the web pagination settings.
   *
   * @throws SaveLoadException
   */
  private void storeWebPagination(ITslvOutputRecordArchive stream) throws SaveLoadException, ArchiveException
  {
    // page size
    stream.startRecord(8017, 3072, 2);// version 2
    // Width and height are followed by the four margin formulas, stored by field index in left,
    // top, right, bottom order.
    stream.storeInt32(getCustomPageSize().getWidth());
    stream.storeInt32(getCustomPageSize().getHeight());

    // Margin formula

    fieldManager.storeFieldDefinition(marginFormulas.getLeft(), stream);
    fieldManager.storeFieldDefinition(marginFormulas.getTop(), stream);
    fieldManager.storeFieldDefinition(marginFormulas.getRight(), stream);
    fieldManager.storeFieldDefinition(marginFormulas.getBottom(), stream);

    // from version 2
    stream.storeBoolean(bDissociateWithPrinterPaperSize);
    stream.storeInt16s(customPageSize.getPaperSizeInt());

    stream.endRecord();

    // An empty version-0 record follows the page-size record.
    stream.startRecord(8018, 3072, 0);// version 0

    stream.endRecord();
  }


  ///////////////////////////////////////////////////////
  // Load methods
  ///////////////////////////////////////////////////////

  static ReportDefinition Load(ITslvInputRecordArchive stream, ReportDocument document)
      throws SaveLoadException, ArchiveException
  {
    // The instance is bound to its document before loading, because store reads the storage from
    // that document.
    ReportDefinition reportDefinition = new ReportDefinition(document);
    reportDefinition.load(stream);

    return reportDefinition;
  }



    void load(ITslvInputRecordArchive reader) throws SaveLoadException, ArchiveException
    {
        // The header is read first and fixes the order of everything after it: the counts and
        // has-flags read here decide which bodies follow further down, and those bodies are read
        // in the order the flags were read.
        reader.loadNextRecord(8002, 0xC00, 8001);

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
        if (reader.getNBytesLeftInRecord() > 0)
        {
            //suppress printing if record(s) not selected
            suppressPrintingIfNoRecordsSelected = reader.loadBoolean();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            //show all headers on drill down option
            showAllHeaders = reader.loadBoolean();
        }

        int nBurstingIndexFields = 0;

        // Set to zero for lower minor version
        if (reader.getNBytesLeftInRecord() > 0)
        {
            nBurstingIndexFields = reader.loadInt16u();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // This value is read and thrown away so that the fields after it are read from the
            // right position.
            reader.loadBoolean();
        }

        // skipped: a flag followed by an int
        if (reader.getNBytesLeftInRecord() > 0)
        {
            // Both values are read only to step over them.
            reader.loadBoolean();
            reader.loadInt32();
        }

        //load always sort locally if no order by on database.
        if (reader.getNBytesLeftInRecord() > 0)
            alwaysSortLocally = reader.loadBoolean();

        // alert flags :
        int nReportAlerts = 0;

        // Set to zero for lower minor version
        if (reader.getNBytesLeftInRecord() > 0)
        {
            nReportAlerts = reader.loadInt16u();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            showTriggeredAlerts = reader.loadBoolean();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            pageWidthMultiplier = reader.loadInt16u();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            //Load bXMLUseUniqueNames flag
            bXMLUseUniqueNames = reader.loadBoolean();
            //Load bXMLTagCustomized flag
            bXMLTagCustomized = reader.loadBoolean();
            reportXmlTag.loadRecord(reader);

        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // load XMLValidationType
            xmlValidationType = XMLValidationType.fromValue(reader.loadEnum());
            // load xml prolog text
            xmlPrologText = reader.loadString();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            //Read the "read only" property of the document
            readOnly = reader.loadBoolean();
            if (readOnly)
            {
                document.setMissingFeature(MissingFeatureType.readOnlyReport, true);
            }
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // auto adjust page margins
            autoUpdateMargins = reader.loadBoolean();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // report part bookmark
            reportPartBookmark = ReportPartBookmark.loadRecord(reader, this, null);
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // "db driver" needs upgrade
            needToVerifyForDbDriverUpgrade = reader.loadBoolean();
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            keepImageColourDepth = reader.loadBoolean();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // Are we using the old hyperlinks?
            isOldHyperlink = reader.loadBoolean();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            previewPanelWidth = reader.loadInt32();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // This string is read and discarded.
            reader.loadString();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            //Web pagination and MHTML
            reader.loadBoolean();
            boolean lastWebPaginateUsed = reader.loadBoolean();
            // A stored true here fails the assertion when assertions are enabled; the first
            // boolean of the pair is ignored.
            assert !lastWebPaginateUsed;
        }
        boolean hasSavedData = false;
        if (reader.getNBytesLeftInRecord() > 0)
        {
            hasSavedData = reader.loadBoolean();
        }

        boolean hasWebPagination = false;
        if (reader.getNBytesLeftInRecord() > 0)
        {
            hasWebPagination = reader.loadBoolean();
        }

        boolean hasInteractiveSorts = false;
        if (reader.getNBytesLeftInRecord() > 0)
        {
            hasInteractiveSorts = reader.loadBoolean();
        }

        boolean hasSchemaInfo = false;
        if (reader.getNBytesLeftInRecord() > 0)
        {
            // no schema entry - just a boolean
            hasSchemaInfo = reader.loadBoolean();
        }

        boolean hasRptrMetaInfo = false;
        if (reader.getNBytesLeftInRecord() > 0)
        {
            hasRptrMetaInfo = reader.loadBoolean();
        }
        reader.skipRestOfRecord();

        // The definition is registered with its document before any sub-record that receives this
        // definition is loaded.
        document.setEngine(this);

        // Reports saved before version 9.0 are always flagged for the driver check, whatever the
        // header stored.
        if (document.getVersionInfo().compareTo(new VersionInfo(9, 0)) < 0)
            needToVerifyForDbDriverUpgrade = true;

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
        if (document.isRoot())
        {
            fontManager = new FontManager();
        }

        // no printer info for subreports !
        if (!document.isRoot())
        {

            printer = null;
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Loading field manager.");
        }

        this.promptManager = new PromptManagerImpl(this);
        // A TslvRecordNotFoundException from the prompt manager does not stop loading. The failure is passed on to
        // FieldDefinitionArchiver.loadFieldManager through fieldMgrLoadErr.
        boolean fieldMgrLoadErr = false;
        try
        {
            this.promptManager.loadRecords(reader, document.getDirectory());
        }
        catch (TslvRecordNotFoundException ex)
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
                FieldDefinitionArchiver.loadFieldManager(reader,
                        this,
                        fieldMgrLoadErr);

        // This read comes after the field manager and before the formulas, matching the stored
        // order.
        multiColumnInfo = MultiColumnInfo.readRecord(reader);
        if (logger.isDebugEnabled())
        {
            logger.debug(
                    "Loading recordSelectionFormula, groupSelectionFormula, " +
                            "recordSearchFormula and groupSearchFormula.");
        }
        assert (recordSelectionFormula == null);
        if (hasRecordSelectionFormula)
        {
            // Formulas are loaded against fieldManager, so they must come after FieldDefinitionArchiver.loadFieldManager.
            recordSelectionFormula = FormulaFieldDefinition.load(reader, fieldManager);

            // If the formula name has not been set, load it.
            String recSelFormulaName = recordSelectionFormula.getName();
            if (recSelFormulaName == null || recSelFormulaName.length() == 0)
            {
                recordSelectionFormula.updateNameFromType();
            }
        }

        assert (groupSelectionFormula == null);
        if (hasGroupSelectionFormula)
        {
            groupSelectionFormula = FormulaFieldDefinition.load(reader, fieldManager);
            if (groupSelectionFormula.getName().length() == 0)
            {
                groupSelectionFormula.updateNameFromType();
            }
        }
        assert (recordSearchFormula == null);
        if (hasRecordSearchFormula)
        {
            // The stored record search formula is read only to advance the stream. The field below
            // is always a new empty formula.
            FormulaFieldDefinition.load(reader, fieldManager);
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
            FormulaFieldDefinition.load(reader, fieldManager);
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
            SortField newSort = SortField.loadRecord(reader, this);
            newSort.addDependent(this);
            recordSortFields.add(newSort);
        }
        for (int nGroup = 0; nGroup < nGroupFields; ++nGroup)
        {
            SortField newSort = SortField.loadRecord(reader, this);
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
            AreaPair newAreaPair = AreaPair.loadAreaPair(reader, this);
            areaPairs.add(newAreaPair);
        }
        setupAfterLoading();
        assert (horizRuler == null);
        if (hasHorizontalRuler)
        {
            horizRuler = RulerDefinition.Horizontal.loadHorizontal(reader, this);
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
            newBurstingIndexField = BurstingField.readFrom(reader, fieldManager);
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
            newAlert = ReportAlert.loadAlert(reader, this);
            newAlert.addDependent(this);
            reportAlertList.add(newAlert);
        }
        // Report options
        reportOptions.load(reader);
        // This goes through the setter once the options are loaded, not as a plain field write,
        // so the setter's own handling runs against the stored options.
        setPerformGroupingOnServer(bPerformGroupingOnServer);
        // The view-time selection formula is never stored and always starts out empty after a
        // load.
        viewTimeRecordSelectionFormula =
                new FormulaFieldDefinition(fieldManager,
                        "",
                        FormulaType.viewTimeRecordSelectionFormula);
        assert (savedDataSelectionFormula == null);
        if (hasSavedData)
        {
            savedDataSelectionFormula = FormulaFieldDefinition.load(reader, fieldManager);
            if (savedDataSelectionFormula.getName().length() == 0)
            {
                savedDataSelectionFormula.updateNameFromType();
            }
        }
        else
        {
            // not stored when its text is empty (store): it starts out empty, as a new definition's
            savedDataSelectionFormula = new FormulaFieldDefinition(fieldManager, "", FormulaType.savedDataSelectionFormula);
        }
        if (hasWebPagination)
        {
            //Loading Web Pagination settings
            loadWebPagination(reader);
        }


        // After loading, iSortManager is never null, whether or not interactive sorts were stored.
        if (hasInteractiveSorts)
        {
            iSortManager = InteractiveSortManager.load(reader, this);
        }
        else
        {
            iSortManager = new InteractiveSortManager(this);
        }

        if (hasSchemaInfo)
        {
            xsltInfo = XsltInfo.load(reader);
        }

        if (hasRptrMetaInfo)
        {

            rptrMetaInfo = RptrMetaInfo.Load(reader);
        }

        // A trailing record is entered and left without reading anything from it.
        reader.loadNextRecord(8003, 0xC00, 8001);
        reader.skipRestOfRecord();
        // Names are assigned only after all sections and objects exist. The getters are called for
        // their side effect, and their results are ignored.
        assignNamesToObjectsIfNeeded();

        initFontRenderContext();
    }


    /**
     * Returns true at the first connection that is not skipped, and false when every connection is
     * skipped or the list is empty. A "crdb_universe.dll" connection throws UniverseReportException unless saved data is
     * unsecured or the report was loaded by the Java designer.
     */
    public boolean checkDBConnections() throws UniverseReportException
    {
        for (IDFMConnection connectionInfo : getReportDataFoundation().getConnections())
        {

            //check all crqe connection definitions.
            String dbProviderDLL = null;
            StringValue driverNameVal =
                    (StringValue) getReportDataFoundation().getConnectionProperty(connectionInfo,
                            DataConnectionProperty.DATABASE_DLL);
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
               if (!document.getMainDocument().isSavedDataUnsecured()
                       && !Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.LOADED_BY_JAVA_DESIGNER))
                {
                    throw new UniverseReportException("JRC00003917", "");
                }
                continue;
            }
            // jdbc connections count only when they have a jndi provider url
            if (dbProviderDLL.compareToIgnoreCase("crdb_jdbc.dll") == 0)
            {
                // A JDBC connection counts only if one of its logon properties is named exactly
                // "JNDI Provider URL".
                for (IDFProperty property : connectionInfo.getConnectionProperties())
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


    private void loadWebPagination(ITslvInputRecordArchive reader) throws ArchiveException, SaveLoadException
    {
        reader.loadNextRecord(8017, 0xC00, 8003);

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
                (FormulaFieldDefinition) fieldManager.loadFieldDefinition(reader);
        if (leftFormulaDef != null)
            marginFormulas.setLeft(leftFormulaDef);

        FormulaFieldDefinition topFormulaDef =
                (FormulaFieldDefinition) fieldManager.loadFieldDefinition(reader);
        if (topFormulaDef != null)
            marginFormulas.setTop(topFormulaDef);

        FormulaFieldDefinition rightFormulaDef =
                (FormulaFieldDefinition) fieldManager.loadFieldDefinition(reader);
        if (rightFormulaDef != null)
            marginFormulas.setRight(rightFormulaDef);

        FormulaFieldDefinition bottomFormulaDef =
                (FormulaFieldDefinition) fieldManager.loadFieldDefinition(reader);
        if (bottomFormulaDef != null)
            marginFormulas.setBottom(bottomFormulaDef);

        // Older files without this flag are treated as dissociated from the printer paper size.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            bDissociateWithPrinterPaperSize = reader.loadBoolean();
        }
        else
        {
            bDissociateWithPrinterPaperSize = true;
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // page size
            int paperSize = reader.loadInt16s();
            // Only the paper-size number is replaced; the normalized twip size read above is kept.
            customPageSize = LogicalReportPageSize.create(customPageSize.getNormalizedPageSize(), paperSize);
        }

        reader.skipRestOfRecord();
        // This record is entered and left without reading anything from it.
        reader.loadNextRecord(8018, 0xC00, 8003);
        reader.skipRestOfRecord();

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
        // reset cache value.
        usablePageWidth = -1;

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
            orientationType = printer.getOrientation();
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
            ParameterLinkObject pObj = object.getParameterLinks();
            ReportDocument rd = object.getSubreportDocument();
            pObj.resolve(rd);
            rd.getReportDefinition().invalidateFieldsInUse();
        }
    }


    // Multiple subreports may share the same subdoc ID
    void initializeSubreportLinksAfterLoad(ReportDocument subReportDoc)
    {
        // Only subreport objects whose sub-document ID matches are initialized. Several of them
        // can match one document.
        int subDocID = subReportDoc.getDocumentIndex();
        List<SubreportObject> subreports = ReportHelper.getSubreportObjects(this);
        for (SubreportObject object : subreports)
        {
            // Ignore subreports that are not associated with this subreport document
            if (object.getSubreportIndex() != subDocID)
                continue;

            ParameterLinkObject pObj = object.getParameterLinks();
            pObj.resolve(subReportDoc);
            subReportDoc.getReportDefinition().invalidateFieldsInUse();
        }
    }


    boolean isParamUsedInSubreportLink(ParameterFieldDefinition paramField)
    {
        // A subreport asks its parent report, which holds the links
        if (!getDocument().isRoot() && getDocument().getParent() != null)
        {
            return ((ReportDefinition) ((ReportDocument) getDocument().getParent()).getReportDefinition()).isParamUsedInSubreportLink(paramField);
        }

        List<SubreportObject> subreports = ReportHelper.getSubreportObjects(this);
        for (SubreportObject object : subreports)
        {
            ParameterLinkObject parameterLinkObject = object.getParameterLinks();
            if (parameterLinkObject != null)
            {
                for (ParameterLinkItem parameterLinkItem : parameterLinkObject.getItems())
                {
                    // Parameters are matched by identity, not by equals.
                    if (parameterLinkItem.getParameterField() == paramField)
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
        String viewSelectFormulaText = viewTimeRecordSelectionFormula.getFormulaText();
        // An empty or skipped view-time formula leaves recordSelectionFormula as the result.
        if (FormulaUtils.isFormulaUnusable(viewTimeRecordSelectionFormula) ||
                viewSelectFormulaText == null || viewSelectFormulaText.length() == 0)
            return recordSelectionFormula;

        viewSelectFormulaText = viewTimeRecordSelectionFormula.getFormulaText();
        String recordSelectionText = recordSelectionFormula.getFormulaText();
        CrystalAssert.ASSERT(recordSelectionFormula.getFormulaSyntax() == FormulaInfo.Syntax.crystalSyntax &&
                viewTimeRecordSelectionFormula.getFormulaSyntax() == FormulaInfo.Syntax.crystalSyntax,
                "Failed Assert: recordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax && viewTimeRecordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax");

        FormulaFieldDefinition mergedFormula = null;
        // With no usable record selection, the view-time formula object itself is returned, not a
        // copy.
        if ((recordSelectionText == null || recordSelectionText.length() == 0) ||
                FormulaUtils.isFormulaUnusable(recordSelectionFormula))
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
                mergedFormula.compile(getDocument().getNullFormulaContext());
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



	private void setPerformGroupingOnServer(boolean bFlag, boolean bSetDocumentDirty)
	{
		boolean bOldValue = this.performGroupingOnServer;
		
		// The flag is cleared first and only set again when server grouping is requested and the
		// use-index-for-speed option is on. Asking for true without that option leaves it false.
		this.performGroupingOnServer = false;
		
		if (bFlag && 
		    reportOptions.getUseIndexForSpeed()   )
		{
			this.performGroupingOnServer = true;
		}

		// grouping on the server does not go together with converting database nulls to default
		if (this.performGroupingOnServer && reportOptions.getConvertDatabaseNullToDefault())
		{
			// Turning server grouping on forces this option off. Turning server grouping off later
			// does not restore it, and this change happens even when the document is not marked
			// dirty.
			reportOptions.setConvertDatabaseNullToDefault(false);
		}
		

		// The document is marked modified only when the caller asks for it, the flag really
		// changed, and no report structure change is in progress.
		boolean bValueChanged = (bOldValue != this.performGroupingOnServer);
		if (  bSetDocumentDirty &&
			  bValueChanged           &&	
			  !isReportStructureChanging()  )
		{
			this.getDocument().setModified(true);
		}
	}



	/**
	 * Build back propagation summaries on demand.
	 */
	public void buildBackPropagationSummaries()
	{
		fieldManager.clearBackPropagationSummaries();
	}

	
	/**
	 * Checks to see whether the back propagation summaries have changed on demand.
	 */
	public boolean checkForChangesToBackPropagationSummaries()
	{
        return false;
	}

    
    
    /***
     * Find out which sql expressions are affected by changing the types of some database fields.
     * Returns the sql expression names.
     * @param fields
     * @return List of String, or null if no fields are given.
     */
    public List<String> fetchAffectedSQLExpressions (List<IDFField> fields)
    {
        // Returns null for null or empty input, but an empty list when no SQL expression is
        // affected.
        if (fields == null || fields.size() == 0)
        {
            return null;
        }
        
        List<String> dependents = new ArrayList<String>(1) ; // most likely to be only one sql expression affected
        
        //loop through each of the sqlexpressions in use
        for (SQLExpressionFieldDefinition sqlExp : fieldManager.sqlExpressionFields)
        {
            // Only SQL expressions in use are checked. Changed fields that the field manager
            // cannot find by full name are skipped.
            if (fieldIsInUse(sqlExp))
            {
                Set operands = sqlExp.getDependencies();
                for (IDFField field : fields)
                {
                    // if one of the changed fields is amongst the operand fields of this sql expression
                    // one field belonging to the set is enough to add it
                    DatabaseFieldDefinition fakeFieldDef = fieldManager.findDatabaseField(field.getTableAlias() + "." + field.getName());
                    if (fakeFieldDef != null && operands.contains (fakeFieldDef))
                    {
                        dependents.add (sqlExp.getFormulaForm());
                        // One matching operand is enough, so each SQL expression name is added at
                        // most once.
                        break; 
                    }   
                }
                             
            }
        }
        
        return dependents;
    }

    
    /**
     * Set the type and size of an SQL Expression field.
     * 
     * @param sFormulaFormSQLExp The formula form of the SQL Expression.
     * @param type The field value type;
     * @param size The field size.
     */

    public void setSQLExpressionFieldType (String sFormulaFormSQLExp, ValueType type, int size)
    {

        SQLExpressionFieldDefinition sqlExp = getFieldManager().getSQLExpressionFieldByName(sFormulaFormSQLExp);
        if (sqlExp == null)
        {
            // A missing SQL expression is logged and then reported as a FieldNotFound
            // GeneralException; nothing is changed.
            ReportDefinition.logger.error ("SQL Expression Field was not found");
            String[] argStrings = {sFormulaFormSQLExp};
            throw new GeneralException ("JRC00003920"/* Tag */, "" /* Description */, ReportDefinitionResources.getFactory(), "FieldNotFound"/* RCTag */, argStrings /* ReplaceTokensWith */);
        }

        sqlExp.setResultType (type, size);

    }


    /**
     * Called to recompile all formulas and SQL Expressions after the Report has been
     * modified.  This is called from endChangingReportStructure, but it can also
     * be called explicitly.
     *
     * @throws ReportDefinitionException
     */
    void compileFormulasAfterReportModification () throws ReportDefinitionException
    {
        // Parameter LOV formulas are compiled first, and fields in use are updated before the SQL
        // expressions and formulas in use are compiled.
        compileParameterFormulas ();
        updateFieldsInUse (false);
        compileAllInUseSQLExpressions ();
        try 
        {
            compileAllInUseFormulas (getDocument().getNullFormulaContext(), false);
        }
        catch (FormulaException e)
        {
            // Formula errors leave this method wrapped in a ReportDefinitionException.
            throw new ReportDefinitionException ("", "", e);
        }
        finally
        {
            // Bookmarks and fields in use are refreshed even when compiling fails. Fields are
            // invalidated and recomputed so the dependencies reflect whatever code did compile.
            setupReportPartBookmarks ();

            // call update in-use fields again to make sure that 
            // the dependencies are properly set.
            invalidateFieldsInUse ();
            updateFieldsInUse (false);
        }
    }


    private void compileParameterFormulas ()
    {
        NullReportFormulaContext usContext = getDocument().getNullFormulaContext();
        for (ParameterFieldDefinition paramField : fieldManager.getParameterFields())
        {
            try
            {
                FormulaFieldDefinition lovFormula = paramField.getLOVFilterFormula();
                // Already valid code is kept, so only formulas that are uncompiled or invalid pay
                // the compile cost. Errors are swallowed per parameter, so one bad formula does
                // not stop the rest.
                if (!lovFormula.isCodeValid ())
                {
                    // only compile if not having a valid code, else keep the previously compiled code
                    lovFormula.compile (usContext);
                }
            }
            catch (FormulaException fe)
            {
                // ignored: all in-use formulas are compiled again afterwards
            }
        }
    }


    /**
     * Call to denote to the document that the report structure is about to be changed.
     */
    public void beginChangingReportStructure()
    {
        if (ReportDefinition.logger.isDebugEnabled())
        {

            ReportDefinition.logger.debug ("Changing report structure - BEGIN");

        }
        changingReportStructure = true;
    }

    
	/**
	 * Call to denote to the document that the report fields are about to be mapped.
	 */
	public void beginMappingFields ()
	{
	    mappingFields = true;
	}


	/**
	 * Call to mark the end of the field mapping
	 */
	public void endMappingFields ()
	{
	    mappingFields = false;
        // toggle the long field name cache so that it is rebuilt
        if (fieldManager.getCacheLongFieldNames())
        {
            // Switching the cache off and back on makes the long field name cache rebuild after
            // fields were remapped. It only happens when caching was already enabled.
            fieldManager.setCacheLongFieldNames(false);
            fieldManager.setCacheLongFieldNames(true);
        }
	}

	
	/**
	 * @return true if the report is mapping fields. False otherwise.
	 */
	public boolean isMappingFields()
	{
		return mappingFields;
	}


    /**
     * Call to denote to the document that the report structure is done being changed.
     */
    public void endChangingReportStructure()
        throws ReportDefinitionException

    {
        endChangingReportStructure(false);
    }


    protected void endChangingReportStructure(boolean disableValidationTemporarily)
    throws ReportDefinitionException
    {
        // The flag is cleared before recompiling, so dirty marking that checks
        // isReportStructureChanging applies again from here on.
        changingReportStructure = false;
        if (ReportDefinition.logger.isDebugEnabled())
        {

            ReportDefinition.logger.debug ("Changing report structure - END");

        }
        try
        {
            compileFormulasAfterReportModification();
        }
        finally
        {
            // This block runs even when recompiling throws, unless validation is disabled for this
            // call.
            if (!disableValidationTemporarily)
            {
                fieldManager.fixDatabaseParameterFields ();
                // only the main report validates its printer
                if (document.isRoot())
				{
                    // setPrinter asserts that this is the main document, so printer validation is
                    // limited to the main report.
                    if (!this.printer.validate())
                    {
                        // An invalid default printer falls back to the UnPrinter; any other
                        // invalid printer falls back to the default printer. Both are built from a
                        // clone of the invalid printer's settings.
                        Printer defaultPrinter = null;
                        if (printer.isDefaultPrinter())
                        {
                    		logger.error (
                    				"Default printer was not valid, switching to 'GetUnPrinter'.");
                        	defaultPrinter = Printer.GetUnPrinter(printer.cloneSettings());	
                        }
                        else
                        {
							logger.error("Report printer was not valid, switching to default printer.");
							defaultPrinter = Printer.GetDefaultPrinter(printer.cloneSettings(), false);	
                        }
                		// Passing false keeps this automatic switch from being announced as a user
                		// change.
                		setPrinter(defaultPrinter, false);
                    }
				}
            }
        }
    }

    /**
     * Sets the default printer for the report.
     *
     * @param newPrinter the new default printer
     * @param notifyListeners notifies the listeners of this object of the printer
     *   change is TRUE; the user does not want the listeners to know the printer changed
     *   if FALSE.
     */
    void setPrinter (Printer newPrinter, boolean notifyListeners)
    {
    	// The cached usable page width is invalidated before anything else, including the early
    	// return for an unchanged printer.
    	usablePageWidth = -1;

		CrystalAssert.ASSERT (document.isRoot (), "Failed Assert: document.isRoot ()");
        
        assert (newPrinter!=null);
        
        // are we even changing
        if (newPrinter == printer )
        {
            assert (false);
            return;
        }

        // set
        Printer oldPrinter = printer;
        printer = newPrinter;

        // deal with margins if needed
        if (autoUpdateMargins && !this.isDissociatedFromPrinterPaperSize ())
        {
            // The previous printer's page size is the base for the new margins, and margins are
            // only recalculated when auto-update is on and the report is tied to the printer's
            // paper size.
            Margins newMargins = ReportDefinition.CalcNewMargins (oldPrinter.getPageSize (), newPrinter.getPageSize (), pageMargins, newPrinter.getDefaultMargins ());
            if (!EqualsUtil.areEqual (newMargins, pageMargins)) 
            {
                setMargins (newMargins);
            }
        }


        // mark modified
        getDocument().setModified (true);
        
        // Recache the font render context.
        initFontRenderContext ();
    }



    /**
     *  Computes the margins for a new paper size, keeping the used area and distributing
     *  the remaining space in proportion to the old margins.
     */
    static Margins CalcNewMargins (TwipSize oldPaperSize, TwipSize newPaperSize, Margins oldMargins, Margins defaultMargins)
    {
        CrystalAssert.ASSERT (oldMargins.isValid (), "Failed Assert: oldMargins.isValid ()");

        // check for the trivial case of no changes
        if ( newPaperSize.equals (oldPaperSize ))
        {
            // The same Margins instance is returned when the paper size is unchanged, so the
            // caller's equality check sees no change.
            return oldMargins;
        }

        // compute deltas
        int oldUsedWidth = oldPaperSize.getWidth () - (oldMargins.getLeft () + oldMargins.getRight ());
        int oldUsedHeight = oldPaperSize.getHeight () - (oldMargins.getTop () + oldMargins.getBottom ());
        int newRemainingWidth = newPaperSize.getWidth () - oldUsedWidth;
        int newRemainingHeight = newPaperSize.getHeight () - oldUsedHeight;
        int newLeftMargin, newRightMargin, newTopMargin, newBottomMargin;

        // distribute the new width
        if (oldMargins.getLeft () + oldMargins.getRight () != 0 )
        {
            // The old margins split the leftover width in their own ratio. Example: paper 12240
            // wide with margins 720 and 1440 uses 10080; on paper 11906 wide, 1826 is left, so
            // left = 1826*720/2160 = 608 (integer division truncates) and right takes the other
            // 1218.
            newLeftMargin = newRemainingWidth * oldMargins.getLeft () / (oldMargins.getLeft () + oldMargins.getRight ());
        }
        else
        {
            // With both old margins zero the leftover is halved, and any odd twip goes to the
            // right margin through the subtraction below.
            newLeftMargin = newRemainingWidth / 2;
        }
        newRightMargin = newRemainingWidth - newLeftMargin;

        // distribute the new height
        if (oldMargins.getTop () + oldMargins.getBottom () != 0 )
        {
            newTopMargin = newRemainingHeight * oldMargins.getTop () / (oldMargins.getTop () + oldMargins.getBottom ());
        }
        else
        {
            newTopMargin = newRemainingHeight / 2;
        }
        newBottomMargin = newRemainingHeight - newTopMargin;

        // ensure correctness
        if (defaultMargins == null )
        {
            defaultMargins = Margins.ZERO_MARGINS;
        }
        // A negative margin means the new paper is narrower than the area in use. That axis then
        // takes the default margins (zero when none are given), so the used area is not kept. The
        // width and height axes fall back independently.
        if (newLeftMargin < 0 || newRightMargin < 0 )
        {
            newLeftMargin = defaultMargins.getLeft ();
            newRightMargin = defaultMargins.getRight ();
        }
        if (newTopMargin < 0 || newBottomMargin < 0 )
        {
            newTopMargin = defaultMargins.getTop ();
            newBottomMargin = defaultMargins.getBottom ();
        }

        return new Margins (newLeftMargin, newRightMargin, newTopMargin, newBottomMargin);
    }


    /**
     * Whether the document is in the middle of changing its structure.
     *
     * @return true if currently executing changingReportStructure section, false
     *         otherwise.
     */
    boolean isReportStructureChanging()
    {
        return changingReportStructure;
    }



    /**
     * Sets up the section list, the field manager, the report objects and the sections
     * after loading.
     */
    void setupAfterLoading() {
        // The section list must be rebuilt first because the loop below walks it. Each section's
        // objects are set up before the section itself.
        updateSectionList(); // section membership
        assert (fieldManager != null);
        fieldManager.setupAfterLoading (); // field manager and field values

        for (Section section : sections)
        {
            for (ReportObject ro : section.getReportObjects())
            {
                ro.afterLoad();
            }
            section.adjustHeightToObjects();
        }

    }

    
	/**
	 * Clears and regenerates the list of sections in the ReportDefinition object from the
	 * existing area pairs, in the order in which they are laid out on the report.
	 */
	void updateSectionList() {
		// The order built here is report header, page header, group headers from outer to inner,
		// details, group footers from inner to outer, report footer, then page footer.
		// objectToReference and referenceToObject store and read positions in this list, so
		// changing the order changes what existing references point to.
		sections.clear();

		AreaPair reportPair = getReportPair();
		if (reportPair != null)
		{
			sections.addAll(reportPair.getPrimaryArea().getSections());
		}
		AreaPair pagePair = getPagePair();
		if (pagePair != null)
		{
			sections.addAll(pagePair.getPrimaryArea().getSections());
		}
		// GroupAreaPairs are already in right order
        List groupAreaPairs = ReportHelper.getGroupAreaPairs(this);
		for (AreaPair.GroupAreaPair groupAreaPair : (List<AreaPair.GroupAreaPair>) groupAreaPairs)
		{
			sections.addAll(groupAreaPair.getPrimaryArea().getSections());            
		}
		AreaPair.DetailAreaPair detailPair = getDetailPair();
		if (detailPair != null)
		{
			sections.addAll(detailPair.getSections());
		}
        // Group footers are appended in reverse so that the innermost group's footer comes right
        // after the details.
        for (int i=groupAreaPairs.size()-1;i>=0; --i)
        {
            AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)groupAreaPairs.get(i);
            sections.addAll(groupAreaPair.getSecondaryArea().getSections());
        }
		if (reportPair != null)
		{
			sections.addAll(reportPair.getSecondaryArea().getSections());
		}
		if (pagePair != null)
		{
			sections.addAll(pagePair.getSecondaryArea().getSections());
		}
	}


    /***
     * Returns the Report level Debug Mode Option.
     *
     * @return The Debug Mode Option
     */

    protected boolean getDebugModeOption()
    {
        return (reportOptions.getDebugMode());
    }


    /***
     * Set the Report level Debug Mode Value on the main report and its subreports.
     *
     * @param newOption The Debug Mode Value.
     */
     protected void setDebugModeOption(boolean newOption)
    {
        // Only the main document applies the option, and it copies the value to every subreport
        // that has a definition. Calls on a subreport do nothing.
        if (this.document.isRoot())
        {
            reportOptions.setDebugMode (newOption);

            Iterator itr = this.document.getSubDocuments().iterator();
            while (itr.hasNext())
            {
                ReportDocument subreportDoc = (ReportDocument)(itr.next());
                ReportDefinition subrptRptDef = (ReportDefinition)(subreportDoc.getReportDefinition());
                if (subrptRptDef != null)
                {                
                    subrptRptDef.reportOptions.setDebugMode (newOption);
                }
            }
        }
    }



    /**
     * for a given object and its associate XmlTag, make sure the XmlTag has a valid tagname
     * To be called before stream out to XML.
     */
    void setupAllXmlTags()
    {
            //========= for the Report's Tagname
        String ReportTagName = reportXmlTag.getName ();

        // The default report tag name depends on the unique-names setting. An existing non-empty
        // name is kept.
        if (ReportTagName == null || ReportTagName.length () == 0) // if no tagname, set to report default
        {
            String defaultName = null;
            if (bXMLUseUniqueNames)
            {
                defaultName = ReportDefinitionResources.loadString ("XMLTYPE_REPORT");
            }
            else
            {
                defaultName = "FormattedReport";
            }
            reportXmlTag.setName (defaultName);
        }


           //====================
           //   for each AreaPair:
           //         for the Area Pair's XMLtag:
           //         for each Area  (header and footer)'s XmlTag
           //   for each Section
           //      For each Section's XmlTag
           //         for each Section's Object's XmlTag
        Area anArea;
        
        for (AreaPair areaPair : areaPairs )
        {
            //================ for the areapair's XmlTag
            areaPair.assignName ();

            //========  For each area's XmlTag
            areaPair.getPrimaryArea ().initXmlTag ();
            anArea = areaPair.getSecondaryArea ();

            // A footer area gets a tag only when it has sections; the header area always does.
            // clearAllXmlTags follows the same rule.
            if (anArea.getSections().size() > 0)
            {
                anArea.initXmlTag ();
            }
        }

            //===============================================
        XmlTag theXmlTag;
        String tagName;

        for (Section section : sections)
        {
            //=======  for the section's XMLtag
            section.updateTag ();

            //=======  for the objects' XmlTags
            for (ReportObject object : section.getReportObjects())
            {
                //    set  up the XmlTag
                theXmlTag = object.getXmlTag ();
                tagName = theXmlTag.getName ();

                //---    now make sure each object's has a tag
                if (tagName == null || tagName.length () == 0)
                {
                    // Objects without a tag name get a default one. Existing names are recorded in
                    // the known tag name set instead.
                    object.prepareXmlTag ();   // forces it to a default
                }
                else
                {
                    // update the array with this tagname
                    addXmlTagNameToArray (tagName);
                }

                //--- do some object specific stuff for the tags
                boolean bSuppressTag = false;

                if (object instanceof DrawingObject ||
                    object instanceof VisualizationObject ||
                    object instanceof OleObject ||
                    object instanceof BlobFieldObject)
                {
                    bSuppressTag = true;
                }        
                else
                {
                    if (object instanceof FieldObject)
                    {
                        FieldObject fo = (FieldObject)object;

                        FieldDefinition fd = fo.getFieldDefinition ();
                        if (fd.isBlob ())
                        {
                            bSuppressTag = true;
                        }
                    }
                }
                
                // The suppressed flag is only ever set here, never cleared, for drawing,
                // visualization, OLE, blob and graphic field objects.
                if (bSuppressTag)
                {
                    theXmlTag.setHidden (true);
                }
                
            }
        }
    }
 // Report.setupAllXmlTags

    void clearAllXmlTags ()
    {
        xmlTagNameArray.clear ();
        if (reportXmlTag != null)
            reportXmlTag.reset ();

        // all area's and area pairs
        for (AreaPair areaPair : areaPairs )
        {
            areaPair.getXmlTag ().reset ();
            areaPair.getPrimaryArea ().getXmlTag ().reset ();
            Area footer = areaPair.getSecondaryArea ();
            if (footer.getSections ().size () > 0)
            {
                footer.getXmlTag ().reset ();
            }
        }
        

        // all sections and section's objects
        for (Section section : sections)
        {
            section.getXmlTag ().reset ();
            for (ReportObject object : section.getReportObjects())
            {
                object.getXmlTag ().reset ();
            }
        }
    }
 // Report.clearAllXmlTags

    String createUniqueXmlTagName (String namePrefix)
    {
        return  createUniqueXmlTagName (namePrefix, true);
    }


    /**
     * Returns a tag name for the given prefix.
     * @return the prefix itself
     */
    String createUniqueXmlTagName (String namePrefix, boolean bUsePrefix)
    {
        // simply return the namePrefix - the complexity of checking 
        // for uniqueness is unnecessary.
        return namePrefix;
    }



    /***
     * Adds the tag name of a node to the array of known tag names
     * @param newTagName
     * @returns - true added, false did not (because it was not a new tag)
     */
    boolean addXmlTagNameToArray (String newTagName)
    {
        return xmlTagNameArray.add (newTagName);
    }


    /***
     * Determines if unique Xml tagnames will be created
     *
     * @return
     */
    boolean getXMLUseUniqueNames ()
    {
        return bXMLUseUniqueNames;
    }


	/**
	 * Returns the Multi-Column Info (report-level).
	 * @return the Multi-Column Info.
	 */
	public MultiColumnInfo getMultiColumnInfo()
	{
		return multiColumnInfo;
	}


	/**
	 * Sets the Multi-Column Info (report-level).
	 * @param newInfo
	 */
	public void setMultiColumnInfo(MultiColumnInfo newInfo)
	{
		// A null value is ignored and the current info is kept.
		if (newInfo == null)
		{
			return;
		}
		multiColumnInfo = newInfo;
	}

	
	/**
	 * Returns the Report Object references of a given report object (if any).
	 * 
	 * @param obj The report object.
	 * @return The Report Object references (if any).
	 */
    public ReportObjectReference objectToReference (ReportObject obj)
	{
		if (obj == null)
		{ return null; }

		Section sec = obj.getSection ();
		int objN = sections.indexOf(sec);
		if (objN != -1)
		{
			ReportObjectReference ref = sec.getObjectReference (obj);
			if (ref != null)
			{
				// sectionN is overwritten with the section's position in the flattened section
				// list. The result is null when the object's section is not in that list.
				ref.sectionNumber = objN;
			}
			return ref;
		}
		return null;
	}


	/**
	 * Converts a report object reference into a report object.
	 * 
	 * @param ref The report object reference.
	 * @return The report object associate to a report object reference.
	 */
    public ReportObject referenceToObject (ReportObjectReference ref)
	{
		// ref must be non-null, and sectionN must be a valid index into the section list built by
		// updateSectionList.
		Section sec = sections.get(ref.sectionNumber);
		if ((sec == null) || (ref.objectNumber < 0))
		{ return null; }
		return sec.resolveObject (ref);
	}

	


	/**
	 * Adds the specified subreport object to the 'sub-report objects' list.
	 * @param obj
	 */
	void addSubreportObjectToList(SubreportObject obj)
	{
		subreportObjects.add(obj);
	}

	
	/**
	 * Detaches the specified subreport object from the 'sub-report objects' list.
	 * @param obj
	 */
	void detachSubreportObjectFromList (SubreportObject obj)
	{
		subreportObjects.remove(obj);
	}


	/**
	 * Returns the subreport object list (for this report definition object).
	 * @return the subreport object list (for this report definition object).
	 */
	public List<SubreportObject> getSubreportObjects()
	{
		// The returned list is a read-only view, so later add and detach calls show through it.
		return Collections.unmodifiableList (subreportObjects);
	}

	
	/**
	 * Add/Edit/Remove the linking fields (and dynamic parameter) for a subreport.
	 * @param parameterField
	 * @param mainReportField
	 * @param subreportField
	 * @param subreport
	 */
	void changeSubreportLink (ParameterFieldDefinition parameterField,
							  FieldDefinition          mainReportField,
							  FieldDefinition          subreportField,
							  SubreportObject          subreport)
	{
		assert (parameterField != null && subreport != null );	
		ParameterLinkObject linkObj = subreport.getParameterLinks();
		assert (linkObj != null);
		
		// NULL mainReportField means delete the link.
		// However, this is not allowed if no existing item found for that parameterField, an exception is thrown
		if (mainReportField == null)
		{
			ParameterLinkItem thisLinkItem = linkObj.findLinkItem (parameterField.getName ());
			if (thisLinkItem == null)
			{

				throw new GeneralException ("JRC00001372"/* Tag */, "" /* Description */, ReportDefinitionResources.getFactory(), "SubreportLinkDoesNotExist"/* RCTag */);
			}
			else
			{
				linkObj.removeItem (thisLinkItem);
			}
		}
		else
		{
			// search this one
			ParameterLinkItem thisLinkItem = linkObj.findLinkItem (parameterField.getName ());

			// if not there add it
			if (thisLinkItem != null)
			{
				//edit
				thisLinkItem.setLinkedField (mainReportField);
				thisLinkItem.setSecondaryField (subreportField);
			}
			else
			{
				// creates it and adds the param link item appropriately
				linkObj.addItem (parameterField, mainReportField, subreportField, -1);
			}
		}

		// mark dirty and hook up deps
		ReportDefinition subreportDefinition = (ReportDefinition) subreport.getSubreportDefinition();
		assert (subreportDefinition != null);

		// Both this definition and the subreport's definition recompute their fields in use, and
		// both documents are marked modified, because a link creates dependencies on both sides.
		invalidateFieldsInUse ();

		// the subreport needs to recalculate its fields in use as well
		subreportDefinition.invalidateFieldsInUse ();

		getDocument().setModified(true);

		ReportDocument subreportDocument = subreport.getSubreportDocument ();
		assert (subreportDocument != null);
		subreportDocument.setModified(true);
		// The subreport's saved data, if any were read for the old links (one data source per
		// linked value), are discarded, as the report's are, so that the next refresh takes each
		// link parameter's value from the main report again, as on the first refresh. A subreport
		// with none (a link converted while a file loads, before its saved data) discards nothing,
		// so the saved data already loaded for the report and its other subreports stay.
		if (subreportDocument.getDataSourceManager().hasDataSources())
		{
			subreportDocument.getMainDocument().discardSavedData(false);
		}
	}




	boolean hasSideEffectsOnSharedVariables ()
	{
		for (AreaPair areaPair : areaPairs)
		{
			// Null header or footer areas are skipped, and one area with side effects is enough.
			if ((areaPair.getPrimaryArea () != null && areaPair.getPrimaryArea ().hasSideEffectsOnSharedVariables ()) 
				|| (areaPair.getSecondaryArea () != null && areaPair.getSecondaryArea ().hasSideEffectsOnSharedVariables ()))
			{
				return true;
			}
		}
		return false;
	}


	boolean isDependentOnSharedVariables ()
	{
		return fieldManager.isDependentOnSharedVariables ();
	}



	public boolean hasDynamicOleObjects ()
	{
		List<OleObject> oleObjects = ReportHelper.getOleObjects (this);
		for (OleObject obj : oleObjects)
		{
			FormatFormulaFieldDefinition locFormula = obj.getObjectProperties ().getGraphicLocationFormula ();
			if (locFormula != null && !FormulaUtils.isFormulaUnusable (locFormula))
			{
				return true;
			}
		}
		return false;
	}


	public boolean hasPageFormattingSpecificObjects ()
	{
		List<SubreportObject> subreports = ReportHelper.getSubreportObjects (this);
		for (SubreportObject subreportObj : subreports)
		{
			if (subreportObj.hasPageFormattingSpecificData ())
			{
				return true;
			}
		}
		if (hasDynamicOleObjects ())
		{
			return true;
		}
		return false;
	}


	public boolean requiresDatabaseConnectivity ()
	{
		//if there are any database fields, sql expr fields or database parameter fields in use
		Set<FieldDefinition> inUseFields = getFieldsInUseSnapShot ();
		for (FieldDefinition fieldDef : inUseFields)
		{
			// Database and SQL expression fields always need a connection. Parameter fields need
			// one only when they say so themselves.
			boolean bRequiresConnectivity = fieldDef.isDatabaseField () || fieldDef.isSqlExpressionField () 
				|| (fieldDef.isParameterField () && ((ParameterFieldDefinition)fieldDef).requiresRefresh ());
			if (bRequiresConnectivity)
			{
				return true;
			}
		}
		return false;
	}


	public boolean hasInstanceSpecificObjects ()
	{
		return  ReportHelper.getSubreportObjects (this).size () > 0
		|| getNCrossTabObjects () > 0
		|| ReportHelper.getVisualizationObjects(this).size () > 0;
	}


  
	/**
	 * Add a bursting field to the report definition
	 * 
	 * @param fd The field definition associate to the bursting field
	 */
	public void addBurstingField ( FieldDefinition fd)
	{
		// fail if a bursting field with the same formula already exists
		if (getBurstingFieldbyFormulaForm (fd.getFormulaForm ()) != null)
		{
			throw new GeneralException ("JRC00003921"/*tag*/, "", ReportDefinitionResources.getFactory (), "BurstingFieldExistsOnCreate"/*RCTag*/, fd.getQualifiedName ());
		}
		addBurstingField (BurstingField.create (fd));
	}


	/**
	* Add a bursting field to the report definition
	* 
	* @param bf The bursting field entry
	* @return true if the field was added
	*/
        public boolean addBurstingField (BurstingField bf)
	{
		// don't throw an exception if bf is null
		if (bf == null)
		{
			return false;
		}

		// Make sure we are not replacing an existing field
		if (getBurstingFieldbyFormulaForm (bf.getFieldDefinition ().getFormulaForm ()) != null)
		{
			return false;
		}

		// Add the bursting field to the list, and add a dependency to ourselves
		burstingIndexFields.add (bf);
		// The definition registers itself as a dependent of the bursting field;
		// removeBurstingField drops this again.
		bf.addDependent (this);

		return true;
	}



    
	/**
	 * Obtains a bursting field by its formula form
	 * 
	 * @param formulaform The formulaform of the field to look for
	 * 
	 * @returns The <code>BurstingField<code> object or <code>null</code> if it is not found
	 */
	public BurstingField getBurstingFieldbyFormulaForm (String formulaform)
	{
		Iterator<BurstingField> itr = burstingIndexFields.iterator ();
		
		while (itr.hasNext ())
		{
			BurstingField bf = itr.next ();
			if (bf.getFieldDefinition ().getFormulaForm ().equalsIgnoreCase (formulaform))
			{
				return bf;
			}
		}

		return null;
	}


	
	/**
	 * Remove a bursting field from the report definition
	 * 
	 * @param formulaform The formula form of the field to remove
	 */
	public void removeBurstingField (String formulaform)
	{
		BurstingField bf = getBurstingFieldbyFormulaForm (formulaform);
		
		if (bf == null)
		{
			// Removing a formula form that is not registered throws, whereas the private overload
			// ignores unknown fields.
			throw new GeneralException ("JRC00003922"/*tag*/, "", ReportDefinitionResources.getFactory (), "burstingFieldDoesntExist"/*RCTag*/, formulaform);
		}

		// Remove it
		removeBurstingField(bf);
	}


	/**
	 * Remove a bursting field from the report definition
	 * 
	 * @param bf The BurstingField entry to remove
	 * 
	 */
	private void removeBurstingField (BurstingField bf)
	{
		if (bf != null && burstingIndexFields.contains (bf))
		{
			bf.removeDependent( this);
			burstingIndexFields.remove (bf);
		}
	}


	void removeAllReportAlerts ()
	{
		Iterator<ReportAlert> itr = reportAlertList.iterator ();
		while (itr.hasNext ())
		{
			// remove back pointers
			ReportAlert ra = itr.next ();
			ra.removeDependent (this);
			itr.remove ();
			ra.clearFormulas ();
		}
	}


	public void sortReportAlerts ()
	{
            // sort the array
            Collections.sort (reportAlertList, (a, b) -> b.getSectionIndex () - a.getSectionIndex ());

            // the alerts of each of the subreports must be sorted too
            List<SubreportObject> subreportObjs = ReportHelper.getSubreportObjects (this);                
            for (SubreportObject subreportObj : subreportObjs)
            {
                // skip subreports without reportDefinition objects
                ReportDefinition subReportDefinition = (ReportDefinition) subreportObj.getSubreportDefinition ();
                assert (subReportDefinition != null);
                // Subreports without a definition are skipped, so sorting reaches every subreport
                // that has one, at any depth.
                if (subReportDefinition == null)
                {
                    continue;
                }
                subReportDefinition.sortReportAlerts ();
            }
	}


	public  void adjustReportAlerts ()
	{
            for (ReportAlert reportAlert : reportAlertList)
            {
                reportAlert.recomputeSectionIndex ();
            }

            // forward the call to the subreports too
            List<SubreportObject> subreportObjs = ReportHelper.getSubreportObjects (this);                
            for (SubreportObject subreportObj : subreportObjs)
            {
                ReportDefinition subReportDefinition = (ReportDefinition) subreportObj.getSubreportDefinition ();
                assert (subReportDefinition != null);
                if (subReportDefinition == null)
                {
                    continue;
                }
                // Group levels are adjusted in this definition and then in each subreport, at any
                // depth.
                subReportDefinition.adjustReportAlerts ();
            }
	}


	// checks that the alerts are sorted by descending group level
	public boolean verifyReportAlertsAreSorted ()
	{
		// Starting at Integer.MAX_VALUE accepts any first level. Equal neighbouring levels are
		// allowed, and an empty list counts as sorted.
		int groupCountLastObject = Integer.MAX_VALUE;
		for (int i = 0; i < reportAlertList.size(); i++)
		{
			ReportAlert reportAlert = reportAlertList.get(i);

			if (reportAlert.getSectionIndex () > groupCountLastObject)
			{
				return false;
			}
			groupCountLastObject = reportAlert.getSectionIndex ();
		}
		return true;
	}


	/**
	 * Gets a reference to a report alert specified by name (if any)
	 * 
	 * @param name The name of the report alert
	 * @return The report alert object reference or null if not found.
	 */
	public ReportAlert getReportAlertByName (String name)
	{
		Iterator<ReportAlert> itr = reportAlertList.iterator ();
		while (itr.hasNext ())
		{
			ReportAlert ra = itr.next ();
			// Names are compared ignoring case, so alert names are unique regardless of case. name
			// must be non-null.
			if (name.equalsIgnoreCase (ra.getName ()))
			{
				return ra;
			}
		}
		return null;
	}


	/**
	 * Returns the report alerts
	 * 
	 * @returns An unmodifiable list of all the alerts in the report
	 */
	public List<ReportAlert> getReportAlerts ()
	{
		return Collections.unmodifiableList (reportAlertList);
	}


	/**
	 * Obtains a list of the active report alerts for a specific group level
	 * 
	 * @param level The level to look for
	 * 
	 * @return A java.util.List of the active ReportAlert objects in the report definition for this group level
	 */
	public List<ReportAlert> getActiveReportAlertsByGroupLevel (int level)
	{
		// note that they are sorted highest group level first in the list!
		List<ReportAlert> alerts = new ArrayList<ReportAlert>(0);
		Iterator<ReportAlert> itr = reportAlertList.iterator ();
		while (itr.hasNext ())
		{
			ReportAlert alert = itr.next ();
			if (alert.getSectionIndex () == level && alert.isEnabled ())
			{
				alerts.add (alert);
			}

			// The scan stops at the first alert below the requested level. This relies on the list
			// being sorted by descending group level; an unsorted list can give an incomplete
			// result.
			if (alert.getSectionIndex () < level)
			{
				break;
			}
		}

		return alerts;
	}


	public List<ReportAlert> getAllActiveGroupAlerts ()
	{
		List<ReportAlert> alerts = new ArrayList<ReportAlert>(0);
		Iterator<ReportAlert> itr = reportAlertList.iterator();
		while (itr.hasNext ())
		{
			ReportAlert alert = itr.next ();
			if (alert.isNotAtEnd () && alert.isEnabled ())
			{
				alerts.add (alert);
			}
		}

		return alerts;
	}


	/**
	 * Adds a report alert to the list of report alerts in this report definition.
	 * 
	 * @param alert The report alert to be added.
	 * 
	 * @return true = the alert was added to the list, false = the alert is null or an alert with the same name is already in the list
	 */
	public boolean addReportAlert (ReportAlert alert)
	{
		if (alert == null)
		{
			return false;
		}

		// Make sure we are not trying to add an existing alert
		if (getReportAlertByName (alert.getName ()) != null)
		{
			return false;
		}

		reportAlertList.add (alert);
		// The definition registers itself as a dependent of the alert. removeReportAlert and
		// removeAllReportAlerts undo this.
		alert.addDependent (this);

		document.setModified (true);

		return true;
	}


	/**
	 * Create and add a report alert to the list of report alerts in this report definition.
	 * 
	 * @param name The name of the report alert.
	 * @param active Whether the alert is active.
	 * @param Owner The owner of the alert.
	 * @param cond The condition formula.
	 * @param frequency The frequency formula.
	 */
	public void addReportAlert (String name, boolean active, String Owner, FormulaDescription cond, FormulaDescription frequency)
	{
		// Make sure we are not trying to add an existing alert
		if (getReportAlertByName (name) != null)
		{
			throw new GeneralException ("JRC00001373"/*Tag*/, "" /* Description */, ReportDefinitionResources.getFactory(), "AlertExistsOnCreate"/* RCTag */, name /* ReplaceTokensWith */);
		}

		// create it
		ReportAlert alert = ReportAlert.create (this, name, active, Owner, cond, frequency);

		// add it
		addReportAlert (alert);
	}


	void removeReportAlert (ReportAlert alert)
	{
		if (alert != null && reportAlertList.contains (alert))
		{
			alert.removeDependent (this);
			reportAlertList.remove (alert);
		}

		// The document is marked modified even when the alert was null or not in the list.
		document.setModified (true);
	}




    /**
     * Throws when no alert has this name.
     */
    public void removeReportAlert(final String alertName) {
        final ReportAlert dustbin = this.getReportAlertByName(alertName);
        if (dustbin == null) {
            throw new GeneralException("JRC00001374", "", ReportDefinitionResources.getFactory(), "AlertDoesntExist", alertName);
        }
        this.removeReportAlert(dustbin);
    }



    /**
     * Renaming an alert to a different case of its own name is allowed, because the name clash
     * check ignores case.
     */
    public void changeReportAlert(final String oldName, final String alertName, final boolean enabled, final String alerterName, final FormulaDescription conditionFormula, final FormulaDescription messageFormula) {
        final ReportAlert reportAlert = this.getReportAlertByName(oldName);
        if (reportAlert == null) {
            throw new GeneralException("JRC00001375", "", ReportDefinitionResources.getFactory(), "AlertDoesntExist", oldName);
        }
        if (!oldName.equalsIgnoreCase(alertName) && this.getReportAlertByName(alertName) != null) {
            throw new GeneralException("JRC00001376", "", ReportDefinitionResources.getFactory(), "AlertExistsOnRename", alertName);
        }
        reportAlert.update(alertName, enabled, alerterName, conditionFormula, messageFormula);
        this.document.setModified(true);
    }


    public boolean getSuppressPrintingIfNoRecordsSelected() {
        return this.suppressPrintingIfNoRecordsSelected;
    }



    public void setSuppressPrintingIfNoRecordsSelected(final boolean suppressPrintingIfNoRecordsSelected) {
        this.suppressPrintingIfNoRecordsSelected = suppressPrintingIfNoRecordsSelected;
    }






    public boolean getAlwaysSortLocally() {
        return this.alwaysSortLocally;
    }



    public void setAlwaysSortLocally(final boolean alwaysSortLocally) {
        this.alwaysSortLocally = alwaysSortLocally;
    }










    public ParameterLinkObject findLinkObject(final ReportDocument reportDocument) {
        final Iterator<SubreportObject> iterator = ReportHelper.getSubreportObjects(this).iterator();
        while (iterator.hasNext()) {
            final SubreportObject subreportObject = iterator.next();
            if (subreportObject.getSubreportDocument() == reportDocument) {
                return subreportObject.getParameterLinks();
            }
        }
        return null;
    }


    /**
     * Margins are set after initDefinition so that the default margins are what remain. It always
     * returns true.
     */
    final boolean createSimpleReport() {
        this.initDefinition();
        this.pageMargins = Margins.DEFAULT_PAGE_MARGINS;
        return true;
    }


    /**
     * Collects, without duplicates, summaries that in-use formulas and running totals depend on,
     * plus the fields of group sort fields. It always returns true.
     */
    public boolean getNonPlaceholderSummaries(final Set<SummaryFieldDefinition> set) {
        final Set fields = new HashSet(0);
        final DependencyFieldSetOptions opts = new DependencyFieldSetOptions();
        opts.printTimeFormulasOnly = false;
        opts.includeSummaryDependencies = false;
        opts.includeFormatFields = true;
        opts.includeSections = false;
        opts.includeGroupNameFormula = false;
        for (int i = 0; i < this.fieldManager.countFormulaFields(false, false); ++i) {
            final FormulaFieldDefinition formulaFieldDefinition = this.fieldManager.findFormulaField(i, false, false);
            if (this.fieldIsInUse(formulaFieldDefinition)) {
                FieldDefinition.buildDependencySet(formulaFieldDefinition, fields, opts);
            }
        }
        final List<RunningTotalFieldDefinition> runningTotals = this.fieldManager.getRunningTotalFields();
        for (final RunningTotalFieldDefinition runningTotalFieldDefinition : runningTotals) {
            FieldDefinition.buildDependencySet(runningTotalFieldDefinition, fields, opts);
        }
        final Iterator<SortField> groupSortFieldIterator = this.getGroupSortFields().iterator();
        while (groupSortFieldIterator.hasNext()) {
            final FieldDefinition field = groupSortFieldIterator.next().getField();
            // Every group sort field is expected to sort on a summary.
            assert field instanceof SummaryFieldDefinition;
            fields.add(field);
        }
        final Iterator fieldIterator = fields.iterator();
        while (fieldIterator.hasNext()) {
            // The inner loop calls next() up to fields.size() times per outer step.
            for (int j = 0; j < fields.size(); ++j) {
                final FieldDefinition fieldDefinition = (FieldDefinition)fieldIterator.next();
                if (fieldDefinition != null && fieldDefinition instanceof SummaryFieldDefinition && !set.contains(fieldDefinition)) {
                    set.add((SummaryFieldDefinition)fieldDefinition);
                }
            }
        }
        fields.clear();
        return true;
    }


    /**
     * Collects summaries used by text objects in any section of the area. It also collects
     * summaries shown as field objects, but only in sections that suppress when blank or have a
     * suppress-blank formula to evaluate. It always returns true.
     */
    public boolean getNonPlaceholderSummariesForArea(final Area area, final Set<SummaryFieldDefinition> set) {
        final Set fields = new HashSet(0);
        final DependencyFieldSetOptions opts = new DependencyFieldSetOptions();
        opts.printTimeFormulasOnly = false;
        opts.includeSummaryDependencies = false;
        opts.includeFormatFields = true;
        opts.includeSections = false;
        opts.includeGroupNameFormula = false;
        for (final Section section : area.getSections()) {
            final Iterator<ReportObject> reportObjectIterator = section.getReportObjects().iterator();
            while (reportObjectIterator.hasNext()) {
                final ReportObject reportObject = reportObjectIterator.next();
                if (!(reportObject instanceof TextObject)) {
                    continue;
                }
                reportObject.collectDependencies(fields, opts);
            }
        }
        for (final Section section2 : area.getSections()) {
            final FormatFormulaFieldDefinition suppressBlankSectionFormula = section2.getSectionProperties().getSuppressBlankSectionFormula();
            if (!section2.getSectionProperties().isSuppressBlankSection() && FormulaUtils.isFormulaUnusable(suppressBlankSectionFormula)) {
                continue;
            }
            for (final ReportObject reportObject2 : section2.getReportObjects()) {
                if (!(reportObject2 instanceof FieldObject)) {
                    continue;
                }
                final FieldDefinition fieldDefinition = ((FieldObject)reportObject2).getFieldDefinition();
                assert fieldDefinition != null;
                if (!(fieldDefinition instanceof SummaryFieldDefinition)) {
                    continue;
                }
                fields.add(fieldDefinition);
            }
        }
        for (final FieldDefinition fieldDefinition2 : (Set<FieldDefinition>)fields) {
            if (fieldDefinition2 != null && fieldDefinition2 instanceof SummaryFieldDefinition && !set.contains(fieldDefinition2)) {
                set.add((SummaryFieldDefinition)fieldDefinition2);
            }
        }
        fields.clear();
        return true;
    }


    /**
     * Unhooks each field from this listener before disposing it. Removal goes through the iterator
     * so the walk over the list stays valid.
     */
    void removeAllBurstingFields() {
        final Iterator<BurstingField> iterator = this.burstingIndexFields.iterator();
        while (iterator.hasNext()) {
            final BurstingField burstingField = iterator.next();
            burstingField.removeDependent(this);
            iterator.remove();
            burstingField.clearField();
        }
    }


    public List<BurstingField> getBurstingIndexFieldList() {
        // Read-only view; add and remove calls on it throw.
        return Collections.unmodifiableList((List<? extends BurstingField>)this.burstingIndexFields);
    }


    public int getSessionID() {
        return this.document.getMainDocument().getSerialNumber();
    }


    public int getNFlashObjects() {
        return this.flashObjects.size();
    }


    /**
     * Returns a new SWF id when the object is added. A Flash object already in the list is not
     * added twice and gets -1.
     */
    public int addFlashObject(final FlashObject flashObject) {
        if (this.getFlashObjectIndex(flashObject) == -1) {
            this.flashObjects.add(flashObject);
            return this.getFlashTempFileManager().getNextSWFid();
        }
        return -1;
    }


    private int getFlashObjectIndex(final FlashObject flashObject) {
        return this.flashObjects.indexOf(flashObject);
    }


    /**
     * Objects that are not Flash objects are ignored. The temp file is keyed by the SWF stream id
     * as a decimal string.
     */
    void detachFLashObject(final ReportObject reportObject) {
        if (reportObject instanceof FlashObject) {
            final FlashObject flashObject = (FlashObject)reportObject;
            this.flashObjects.remove(flashObject);
            this.getFlashTempFileManager().delete(String.valueOf(flashObject.getStreamId()));
        }
    }


    /**
     * Returns the live list, not a copy.
     */
    List<FlashObject> getFlashObjects() {
        return this.flashObjects;
    }


    public int getNCrossTabObjects() {
        return this.crossTabObjects.size();
    }


    public CrossTabObject getNthCrossTabObject(final int index) {
        return this.crossTabObjects.get(index);
    }


    void addCrossTabObject(final CrossTabObject crossTabObject) {
        if (this.getCrossTabObjectIndex(crossTabObject) == -1) {
            this.crossTabObjects.add(crossTabObject);
        }
    }


    /**
     * Returns -1 when the object is not a known cross-tab. addCrossTabObject relies on this value
     * to skip duplicates.
     */
    public short getCrossTabObjectIndex(final ReportObject reportObject) {
        return (short)this.crossTabObjects.indexOf(reportObject);
    }


    void detachCrossTabObject(final ReportObject reportObject) {
        this.crossTabObjects.remove(reportObject);
    }


    /**
     * nextInt(255) gives a start in 0..254, and stepping may reach 255. For example, a start of
     * 254 with 254 and 255 taken wraps to 0.
     */
    short getCrossTabID(final CrossTabObject crossTabObject) {
        // Start from a random ID and step upwards (wrapping at 255) until no cross-tab uses it.
        short nextInt = (short)new Random(System.currentTimeMillis()).nextInt(255);
        boolean b = true;
        while (b) {
            b = false;
            for (int nCrossTabObjects = this.getNCrossTabObjects(), i = 0; i < nCrossTabObjects; ++i) {
                final CrossTabObject nthCrossTabObject = this.getNthCrossTabObject(i);
                assert nthCrossTabObject != null;
                if (nthCrossTabObject.getCrossTabId() == nextInt) {
                    b = true;
                    if (nextInt < 255) {
                        ++nextInt;
                        break;
                    }
                    nextInt = 0;
                    break;
                }
            }
        }
        return nextInt;
    }


    /**
     * Returns the first cross-tab with the id, or null if none has it.
     */
    public GridObject findGridByID(final short n) {
        for (int nCrossTabObjects = this.getNCrossTabObjects(), i = 0; i < nCrossTabObjects; ++i) {
            final CrossTabObject nthCrossTabObject = this.getNthCrossTabObject(i);
            assert nthCrossTabObject != null;
            if (nthCrossTabObject.getCrossTabId() == n) {
                return nthCrossTabObject;
            }
        }
        return null;
    }


    public CrossTabObject findCrossTabByID(final short n) {
        for (int nCrossTabObjects = this.getNCrossTabObjects(), i = 0; i < nCrossTabObjects; ++i) {
            final CrossTabObject nthCrossTabObject = this.getNthCrossTabObject(i);
            assert nthCrossTabObject != null;
            if (nthCrossTabObject.getCrossTabId() == n) {
                return nthCrossTabObject;
            }
        }
        return null;
    }


    /**
     * Name match ignores case. It returns the first match, or null.
     */
    public CrossTabObject findCrossTabByName(final String s) {
        for (int nCrossTabObjects = this.getNCrossTabObjects(), i = 0; i < nCrossTabObjects; ++i) {
            final CrossTabObject nthCrossTabObject = this.getNthCrossTabObject(i);
            CrystalAssert.ASSERT(nthCrossTabObject != null);
            if (s.equalsIgnoreCase(nthCrossTabObject.getName())) {
                return nthCrossTabObject;
            }
        }
        return null;
    }


    /**
     * Returns a mixed set of objects that depend on any of the given fields: sort fields, group
     * area pairs, report objects, and parameter or linked field definitions of this report's
     * subreport link. A null argument gives an empty set.
     */
    public Set<?> getObjectsDependingOnFields(final Set<FieldDefinition> fields) {
        final Set dependingObjects = new HashSet(0);
        if (fields == null) {
            return dependingObjects;
        }
        final DependencyFieldSetOptions getOptionsForReportObjectDependencyCheck = DependencyFieldSetOptions.GetOptionsForReportObjectDependencyCheck();
        final Iterator<SortField> iterator = this.getRecordSortFields().iterator();
        while (iterator.hasNext()) {
            final SortField sortField = iterator.next();
            final HashSet recordSortDependencies = new HashSet(0);
            sortField.collectFieldDependencies(recordSortDependencies, getOptionsForReportObjectDependencyCheck);
            if (isObjectDependingOnFields(recordSortDependencies, fields)) {
                dependingObjects.add(sortField);
            }
        }
        final Iterator<SortField> groupSortFieldIterator = this.getGroupSortFields().iterator();
        while (groupSortFieldIterator.hasNext()) {
            final SortField sortField2 = groupSortFieldIterator.next();
            final HashSet groupSortDependencies = new HashSet(0);
            sortField2.collectFieldDependencies(groupSortDependencies, getOptionsForReportObjectDependencyCheck);
            if (isObjectDependingOnFields(groupSortDependencies, fields)) {
                dependingObjects.add(sortField2);
            }
        }
        for (final Section section : this.sections) {
            if (section.isGroupSection()) {
                final AreaPair areaPair = section.getAreaPair();
                assert areaPair instanceof AreaPair.GroupAreaPair;
                final AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)areaPair;
                // A group area pair is added only when its condition field is itself one of the
                // given fields.
                if (!dependingObjects.contains(areaPair) && fields.contains(groupAreaPair.getGroupOptions().getConditionField())) {
                    dependingObjects.add(areaPair);
                }
            }
            final Iterator<ReportObject> reportObjectIterator = section.getReportObjects().iterator();
            while (reportObjectIterator.hasNext()) {
                final ReportObject reportObject = reportObjectIterator.next();
                final HashSet objectDependencies = new HashSet(0);
                reportObject.collectDependencies(objectDependencies, getOptionsForReportObjectDependencyCheck);
                if (isObjectDependingOnFields(objectDependencies, fields)) {
                    dependingObjects.add(reportObject);
                }
            }
        }
        // Link items exist only when this document has a parent report that holds a subreport
        // object for it.
        final ReportDocument reportDocument = (ReportDocument)this.getDocument().getParent();
        if (reportDocument != null) {
            final ParameterLinkObject linkObject = ((ReportDefinition)reportDocument.getReportDefinition()).findLinkObject(this.getDocument());
            if (linkObject != null) {
                final HashSet linkDependencies = new HashSet(0);
                final Iterator<ParameterLinkItem> linkItemIterator = linkObject.getItems().iterator();
                while (linkItemIterator.hasNext()) {
                    final ParameterLinkItem parameterLinkItem = linkItemIterator.next();
                    final ParameterFieldDefinition parameterFieldDefinition = parameterLinkItem.getParameterField();
                    if (parameterFieldDefinition != null) {
                        FieldDefinition.buildDependencySet(parameterFieldDefinition, linkDependencies, getOptionsForReportObjectDependencyCheck);
                        if (isObjectDependingOnFields(linkDependencies, fields)) {
                            dependingObjects.add(parameterFieldDefinition);
                        }
                    }
                    final FieldDefinition linkedFieldDefinition = parameterLinkItem.getSecondaryField();
                    if (linkedFieldDefinition != null) {
                        FieldDefinition.buildDependencySet(linkedFieldDefinition, linkDependencies, getOptionsForReportObjectDependencyCheck);
                        if (isObjectDependingOnFields(linkDependencies, fields)) {
                            dependingObjects.add(linkedFieldDefinition);
                        }
                    }
                }
            }
        }
        return dependingObjects;
    }


    /**
     * True if any non-null member of fields is in dependencies. An empty fields set gives false.
     */
    private static boolean isObjectDependingOnFields(final Set dependencies, final Set fields) {
        for (final Object fieldDefinition : fields) {
            if (fieldDefinition != null && dependencies.contains(fieldDefinition)) {
                return true;
            }
        }
        return false;
    }


    public void clearCrossTabsContainingField(final FieldDefinition fieldDefinition) {
        final DependencyFieldSetOptions getOptionsForReportObjectDependencyCheck = DependencyFieldSetOptions.GetOptionsForReportObjectDependencyCheck();
        // Walks from the last index down, so the indices still to visit stay valid if clearObject
        // removes the object from this list.
        for (int size = this.getNCrossTabObjects(); size > 0; --size) {
            final Set set = new HashSet();
            final CrossTabObject nthCrossTabObject = this.getNthCrossTabObject(size - 1);
            nthCrossTabObject.collectDependencies(set, getOptionsForReportObjectDependencyCheck);
            final Iterator<FieldDefinition> iterator = set.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(fieldDefinition)) {
                    this.clearObject(nthCrossTabObject);
                    break;
                }
            }
        }
    }


    /**
     * Each section's objects are walked from the end, for the same reason as in
     * clearCrossTabsContainingField. Only analysis objects are checked.
     */
    public void clearAnalysisObjectsContainingField(final FieldDefinition fieldDefinition) {
        final DependencyFieldSetOptions getOptionsForReportObjectDependencyCheck = DependencyFieldSetOptions.GetOptionsForReportObjectDependencyCheck();
        for (final Section section : this.sections) {
            final List<ReportObject> reportObjects = section.getReportObjects();
            int size = reportObjects.size();
            while (size > 0) {
                final ReportObject reportObject = reportObjects.get(size - 1);
                if (reportObject instanceof AnalysisObject) {
                    final Set set = new HashSet();
                    reportObject.collectDependencies(set, getOptionsForReportObjectDependencyCheck);
                    final Iterator<FieldDefinition> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().equals(fieldDefinition)) {
                            this.clearObject(reportObject);
                            break;
                        }
                    }
                }
                --size;
            }
        }
    }


    boolean hasSecondPassCrossTabObjects() {
        for (int nCrossTabObjects = this.getNCrossTabObjects(), i = 0; i < nCrossTabObjects; ++i) {
            final CrossTabObject nthCrossTabObject = this.getNthCrossTabObject(i);
            assert nthCrossTabObject != null;
            if (!nthCrossTabObject.canCalculateInFirstPass()) {
                return true;
            }
        }
        return false;
    }


    /**
     * True as soon as one cross-tab has a specified-value group.
     */
    public boolean shouldKeepGroupOrderFormulas() {
        boolean b = false;
        for (int nCrossTabObjects = this.getNCrossTabObjects(), i = 0; i < nCrossTabObjects; ++i) {
            if (this.getNthCrossTabObject(i).hasSpecifiedValueGroup()) {
                b = true;
                break;
            }
        }
        return b;
    }


    public void recompileFormulas(final FormulaContext formulaContext, final Iterator<FormulaFieldDefinitionBase> iterator) throws FormulaException {
        if (iterator == null) {
            this.compileAllInUseFormulas(formulaContext, false);
            return;
        }
        this.compileFormulas(iterator, formulaContext, true, false);
    }


    /**
     * Fields in use are updated before the structure change begins.
     */
    public void beginVerifyDatabase() {
        this.updateFieldsInUse(false);
        this.beginChangingReportStructure();
    }


    /**
     * The modified flag is set only when the structure change ends without error. Otherwise the
     * error is logged and rethrown.
     */
    public void endVerifyDatabase() throws ReportDefinitionException {
        try {
            this.endChangingReportStructure(true);
            this.document.setModified(true);
        }
        catch (ReportDefinitionException ex) {
            ReportDefinition.logger.error((Object)"Error detected while endChangingReportStructure after verify database.");
            throw ex;
        }
    }


    /**
     * An order index of -1 appends the object to the end of the section.
     */
    public void insertObject(final ReportObject reportObject, final Section section, final TwipRect twipRect, final int contentRect_orderIndex) {
        reportObject.setRect(twipRect);
        if (contentRect_orderIndex != -1) {
            section.insertReportObject(reportObject, contentRect_orderIndex);
        }
        else {
            section.addReportObject(reportObject);
        }
        this.invalidateFieldsInUse();
        this.getDocument().setModified(true);
    }


    public int moveObjectOrder(final ReportObject reportObject, final int n) {
        final int moveObjectOrder = reportObject.getSection().moveReportObject(reportObject, n);
        this.getDocument().setModified(true);
        return moveObjectOrder;
    }




    /**
     * When b is false, the height is raised to the section's minimum. The document is marked
     * modified only when the height really changes.
     */
    public void setSectionHeight(final Section section, final int height, final boolean b) {
        int n = height;
        assert section != null;
        if (!b) {
            final int minHeight = section.getBottomExtent(true);
            if (minHeight > n) {
                n = minHeight;
            }
        }
        if (n != section.getHeight()) {
            section.setHeight(n);
            this.getDocument().setModified(true);
        }
    }






    /**
     * Adds the section to its area first and to the flat list second. The flat list placement
     * depends on the area already counting the new section.
     */
    public void insertSection(final Section section) {
        assert section != null;
        section.getArea().insertSection(section);
        this.insertSectionToList(section);
        this.invalidateFieldsInUse();
        this.getDocument().setModified(true);
    }


    /**
     * Places a section that is already in its area at the matching spot in the flat sections list.
     * It reads the area's section counts, so insertSection must call area.insertSection before
     * calling this.
     */
    private void insertSectionToList(final Section section) {
        assert section != null;
        final int sectionN = section.getSectionIndex();
        int n = -1;
        final boolean headerSection = section.isHeaderSection();
        final AreaPair areaPair = section.getAreaPair();
        assert areaPair != null;
        final Area area = section.getArea();
        assert area.getSections().size() != 0;
        // The header size includes the new section, so "<= 1" means it is the pair's only header.
        // It then goes right after the last header of the previous pair if that pair is a group
        // pair, and otherwise after the last header of the first pair.
        if (headerSection && areaPair.getPrimaryArea().getSections().size() <= 1) {
            assert sectionN <= 0;
            final int index = this.areaPairs.indexOf(areaPair);
            assert index > 0 && index < this.areaPairs.size();
            AreaPair areaPair2 = this.areaPairs.get(index - 1);
            assert areaPair2 != null;
            if (!(areaPair2 instanceof AreaPair.GroupAreaPair)) {
                areaPair2 = this.areaPairs.get(0);
            }
            final List sections = areaPair2.getPrimaryArea().getSections();
            final int size = sections.size();
            assert size > 0;
            final Section section2 = (Section)sections.get(size - 1);
            assert section2 != null;
            n = this.getSectionIndex(section2);
            assert n >= 0 && n < this.sections.size();
            ++n;
        }
        else if (!headerSection && areaPair.getSecondaryArea().getSections().size() <= 1) {
            assert sectionN <= 0;
            final int index2 = this.areaPairs.indexOf(areaPair);
            assert index2 > 0 && index2 < this.areaPairs.size();
            final AreaPair areaPair3 = this.areaPairs.get(index2 - 1);
            assert areaPair3 != null;
            final Section section3 = areaPair3.getSecondaryArea().getSections().get(0);
            assert section3 != null;
            n = this.getSectionIndex(section3);
            assert n >= 0 && n < this.sections.size();
        }
        else {
            // n becomes the list index of the sectionN-th existing section of the same kind in
            // this pair. For example, with matching sections at indices 3 and 4, sectionN 1 gives
            // n 4, so the new section goes before the old second one.
            int n2 = 0;
            for (int i = 0; i < this.sections.size(); ++i) {
                final Section section4 = this.sections.get(i);
                if (section4.isHeaderSection() == headerSection && section4.getAreaPair() == areaPair) {
                    n = i;
                    if (n2 == sectionN) {
                        ++n2;
                        break;
                    }
                    ++n2;
                }
            }
            // If sectionN is past the last match, or is -1, the new section goes after the last
            // match. In the example above, sectionN -1 gives 5.
            if (n != -1 && (n2 <= sectionN || sectionN == -1)) {
                ++n;
            }
        }
        assert n >= 0;
        assert n != -1;
        this.sections.add(n, section);
    }


    /**
     * Objects are cleared from the last one down, and then the section itself is removed.
     */
    public void clearSection(final Section section) {
        final List<ReportObject> reportObjects = section.getReportObjects();
        for (int size = reportObjects.size(); size > 0; --size) {
            this.clearObject(reportObjects.get(size - 1));
        }
        this.removeSection(section);
    }


    public void removeSection(final Section section) {
        assert section != null;
        section.getArea().removeSection(section);
        this.sections.remove(section);
        this.invalidateFieldsInUse();
        this.getDocument().setModified(true);
    }


    /**
     * Sorts the attributes into groups by their enum type. A null, non-attribute or unknown entry
     * throws before any group is applied.
     */
    void setFormatProperties(final ReportObject reportObject, final Collection collection) {
        assert reportObject != null && collection != null;
        final Set objectAttributes = new HashSet(1);
        final Set adornmentAttributes = new HashSet(1);
        final Set fontColourAttributes = new HashSet(0);
        final Set subreportAttributes = new HashSet(0);
        final Set fieldAttributes = new HashSet(1);
        final Set bookmarkAttributes = new HashSet(0);
        for (final Object next : collection) {
            if (next == null || !(next instanceof FormattingAttribute)) {
                throw new CrystalIllegalArgumentException("JRC00004464");
            }
            final Enum name = ((FormattingAttribute)next).getAttributeName();
            if (name == null) {
                throw new CrystalIllegalArgumentException("JRC00004465");
            }
            if (name instanceof ReportObjectPropertiesEnum) {
                objectAttributes.add(next);
            }
            else if (name instanceof AdornmentPropertiesEnum) {
                adornmentAttributes.add(next);
            }
            else if (name instanceof FontColourPropertiesEnum) {
                fontColourAttributes.add(next);
            }
            else if (name instanceof ReportPartBookmarkEnum) {
                bookmarkAttributes.add(next);
            }
            else if (name instanceof SubreportPropertiesEnum) {
                subreportAttributes.add(next);
            }
            else if (name instanceof FieldPropertiesEnum || name instanceof NumericFieldPropertiesEnum || name instanceof BooleanFieldPropertiesEnum || name instanceof StringFieldPropertiesEnum || name instanceof DateFieldPropertiesEnum || name instanceof TimeFieldPropertiesEnum || name instanceof DateTimeFieldPropertiesEnum || name instanceof MemberFieldPropertiesEnum) {
                fieldAttributes.add(next);
            }
            else {
                throw new CrystalIllegalArgumentException("JRC00004466", "Unknown attribute: " + name);
            }
        }
        // Groups are applied in this order: object, adornment, font and colour, bookmark,
        // subreport, field. Hyperlink validation runs last.
        if (!objectAttributes.isEmpty()) {
            this.setObjectProperties(reportObject, objectAttributes);
        }
        if (!adornmentAttributes.isEmpty()) {
            this.setObjectAdornment(reportObject, adornmentAttributes);
        }
        if (!fontColourAttributes.isEmpty()) {
            this.setFontColourProperties(reportObject, fontColourAttributes);
        }
        if (!bookmarkAttributes.isEmpty()) {
            this.setReportPartBookmark(reportObject, bookmarkAttributes);
        }
        // Subreport attributes are applied only to a subreport object. Otherwise they are dropped
        // when assertions are off.
        if (!subreportAttributes.isEmpty()) {
            assert reportObject instanceof SubreportObject;
            if (reportObject instanceof SubreportObject) {
                this.setSubreportObjectProperties((SubreportObject)reportObject, subreportAttributes);
            }
        }
        // Field attributes are applied only to a field object. Otherwise they are dropped when
        // assertions are off.
        if (!fieldAttributes.isEmpty()) {
            assert reportObject instanceof FieldObject;
            if (reportObject instanceof FieldObject) {
                this.setFieldProperties((FieldObject)reportObject, fieldAttributes);
            }
        }
        reportObject.validateHyperLink();
    }


    /**
     * Picks the whole-object setter from the runtime type of the properties. Field and subreport
     * properties on a mismatched object fail the assertion when assertions are on; otherwise they
     * are ignored. Any other properties type throws.
     */
    void setFormatProperties(ReportObject reportObject, FormatProperties formatProperties) {
        if ( formatProperties instanceof ReportObjectProperties ) {
            this.setObjectProperties( reportObject, (ReportObjectProperties) formatProperties );
        }
        else if ( formatProperties instanceof AdornmentProperties ) {
            this.setObjectAdornment( reportObject, (AdornmentProperties) formatProperties );
        }
        else if ( formatProperties instanceof FontColourProperties ) {
            this.setFontColourProperties( reportObject, (FontColourProperties) formatProperties );
        }
        else if ( formatProperties instanceof ReportPartBookmark ) {
            this.setReportPartBookmark( reportObject, (ReportPartBookmark) formatProperties );
        }
        else if ( formatProperties instanceof FieldProperties ) {
            assert reportObject instanceof FieldObject;
            if ( reportObject instanceof FieldObject ) {
                this.setFieldProperties( (FieldObject) reportObject, (FieldProperties) formatProperties );
            }
        }
        else if ( formatProperties instanceof SubreportProperties ) {
            assert reportObject instanceof SubreportObject;
            if ( reportObject instanceof SubreportObject ) {
                this.setSubreportObjectProperties( (SubreportObject) reportObject, (SubreportProperties) formatProperties );
            }
        }
        else {
            throw new CrystalIllegalArgumentException( "JRC00004467", "Unknown attributes: " + formatProperties );
        }
    }

    /**
     * The collection setters below share one rule. An empty collection returns without any effect,
     * and the document is marked modified only when applyAttributes reports a change. The
     * whole-object setters always mark it modified.
     */
    void setObjectProperties(ReportObject reportObject, Collection<FormattingAttribute<ReportObjectPropertiesEnum>> collection) {
        assert reportObject != null && collection != null;
        if (collection.isEmpty()) {
            return;
        }
        boolean changed = reportObject.getObjectProperties().applyAttributes(collection, this, reportObject);
        if (changed) {
            this.getDocument().setModified(true);
        }
    }

    void setObjectProperties(ReportObject reportObject, ReportObjectProperties objectProperties) {
        assert reportObject != null && objectProperties != null;
        reportObject.setObjectProperties( objectProperties );
        this.getDocument().setModified( true );
    }

    void setObjectAdornment(ReportObject reportObject, Collection<FormattingAttribute<AdornmentPropertiesEnum>> collection) {
        assert reportObject != null && collection != null;
        if (collection.isEmpty()) {
            return;
        }
        boolean changed = reportObject.getAdornmentProperties().applyAttributes(collection, this, reportObject);
        if (changed) {
            this.getDocument().setModified(true);
        }
    }

    void setObjectAdornment(ReportObject reportObject, AdornmentProperties adornmentProperties) {
        assert reportObject != null && adornmentProperties != null;
        reportObject.setAdornmentProperties( adornmentProperties );
        this.getDocument().setModified( true );
    }

    /**
     * Only field, subreport and text objects carry font and colour, so other objects are left
     * alone without error.
     */
    void setFontColourProperties(ReportObject reportObject, Collection<FormattingAttribute<FontColourPropertiesEnum>> collection) {
        assert reportObject != null && collection != null;
        if ( collection.isEmpty() ) {
            return;
        }
        if ( !( reportObject instanceof FieldObject ) && !( reportObject instanceof SubreportObject ) && !( reportObject instanceof TextObject ) ) {
            return;
        }
        boolean changed = false;
        // Text objects apply the attributes themselves; field and subreport objects go through
        // their font-colour properties.
        if ( !( reportObject instanceof FieldObject ) && !( reportObject instanceof SubreportObject ) ) {
            changed = ( (TextObject) reportObject ).applyAttributeChanges( collection );
        }
        else {
            changed = reportObject.getFontColourProperties().applyAttributes( collection, this, reportObject );
        }
        if ( changed ) {
            this.getDocument().setModified( true );
        }
    }

    void setFontColourProperties(ReportObject reportObject, FontColourProperties fontColourProperties) {
        assert reportObject != null && fontColourProperties != null;
        assert reportObject instanceof FieldObject || reportObject instanceof SubreportObject || reportObject instanceof TextObject;
        reportObject.setFontColour( fontColourProperties );
        this.getDocument().setModified( true );
    }

    void setSubreportObjectProperties(SubreportObject subreportObject, Collection<FormattingAttribute<SubreportPropertiesEnum>> collection) {
        assert subreportObject != null && collection != null;
        if ( collection.isEmpty() ) {
            return;
        }
        boolean changed = subreportObject.getSubreportProperties().applyAttributes( collection, this, subreportObject );
        if ( changed ) {
            this.getDocument().setModified( true );
        }
    }

    void setSubreportObjectProperties(SubreportObject subreportObject, SubreportProperties subreportProperties) {
        assert subreportObject != null && subreportProperties != null;
        subreportObject.setSubreportProperties( subreportProperties );
        this.getDocument().setModified( true );
    }

    /**
     * Uses the value type for format options, while the field-element overload uses the base value
     * type. After a change, an object that uses system default formatting gets its properties
     * replaced by the defaults-applied copy.
     */
    void setFieldProperties(FieldObject fieldObject, Collection collection) {
        assert fieldObject != null && collection != null;
        if (collection.isEmpty()) {
            return;
        }
        FieldProperties fieldProperties = fieldObject.getFieldProperties();
        FieldDefinition fieldDef = fieldObject.getFieldDefinition();
        boolean changed = setFieldProperties( fieldProperties, fieldDef.getValueTypeForFormatOption(), collection, fieldObject );
        if (changed && fieldProperties.getSystemDefaultFormatting()) {
            fieldObject.setFieldProperties(fieldProperties.resolveSystemProperties(fieldObject.getReportDefinition(), fieldDef));
        }
    }

    void setFieldProperties(FieldElement fieldElement, Collection collection, TextObject textObject) {
        assert fieldElement != null && collection != null && textObject != null;
        if (collection.isEmpty()) {
            return;
        }
        FieldProperties fieldProperties = fieldElement.getFieldProperties();
        FieldDefinition fieldDef = fieldElement.getFieldDefinition();
        boolean changed = setFieldProperties( fieldProperties, fieldDef.getBaseValueType(), collection, textObject );
        if (changed && fieldProperties.getSystemDefaultFormatting()) {
            fieldElement.setFieldProperties(fieldProperties.resolveSystemProperties(textObject.getReportDefinition(), fieldDef));
        }
    }

    /**
     * The change result is not used, so this overload leaves the document's modified flag as it
     * is.
     */
    void setFontColourProperties(FieldElement fieldElement, Collection<FormattingAttribute<FontColourPropertiesEnum>> collection, TextObject textObject) {
        assert fieldElement != null && collection != null && textObject != null;
        if (collection.isEmpty()) {
            return;
        }
        fieldElement.getFontColourProperties().applyAttributes( collection, this, textObject );
    }

    /**
     * Common properties are applied first. Then comes the group for the value type, then string
     * properties for every type. Using |= makes each group apply even after an earlier one
     * reported a change.
     */
    private boolean setFieldProperties(FieldProperties fieldProperties, ValueType type, Collection collection, ReportObject reportObject) {
        boolean changed = false;
        changed |= fieldProperties.applyAttributes( collection, this, reportObject );
        if ( type.isNumber() ) {
            changed |= fieldProperties.getNumericProperties().applyAttributes( collection, this, reportObject );
        }
        else {
            // Each type value routes to its own property group. 11, 13 and 25 have no
            // type-specific group, and any unlisted value fails the assertion.
            switch ( type.value() ) {
                default:
                    CrystalAssert.ASSERT( false, "type not handled" );
                    break;
                case 7:
                    changed |= fieldProperties.getCurrencyFieldProperties().applyAttributes( collection, this, reportObject );
                    break;
                case 9:
                    changed |= fieldProperties.getDateProperties().applyAttributes( collection, this, reportObject );
                    break;
                case 10:
                    changed |= fieldProperties.getTimeProperties().applyAttributes( collection, this, reportObject );
                    break;
                case 8:
                    changed |= fieldProperties.getBooleanProperties().applyAttributes( collection, this, reportObject );
                    break;
                case 15:
                    // The single | makes all three of date, time and date-time apply. A
                    // short-circuit || would skip the rest after the first change.
                    changed |= ( fieldProperties.getDateProperties().applyAttributes( collection, this, reportObject ) | fieldProperties.getTimeProperties().applyAttributes( collection, this, reportObject ) | fieldProperties.getDateTimeProperties().applyAttributes( collection, this, reportObject ) );
                    break;
                case 11:
                case 13:
                case 25:
                    break;
                case 26:
                    changed |= fieldProperties.getMemberFieldProperties().applyAttributes( collection, this, reportObject );
                    break;
            }
        }
        changed |= fieldProperties.getStringProperties().applyAttributes( collection, this, reportObject );
        // A group name field definition keeps its own reference to the field properties, so it is
        // updated after every call, changed or not.
        if (reportObject instanceof FieldObject && ((FieldObject) reportObject).getFieldDefinition() instanceof GroupNameFieldDefinition) {
            ((GroupNameFieldDefinition)((FieldObject) reportObject).getFieldDefinition()).setFieldProperties(fieldProperties);
        }
        if (changed) {
            this.getDocument().setModified(true);
        }
        return changed;
    }

    void setFieldProperties(FieldObject fieldObject, FieldProperties fieldProperties) {
        assert fieldObject != null && fieldProperties != null;
        fieldObject.setFieldProperties( fieldProperties );
        this.getDocument().setModified( true );
    }

    public void setSectionProperties(Section section, SectionProperties sectionProperties) {
        assert section != null && sectionProperties != null;
        section.setSectionProperties( sectionProperties );
        this.getDocument().setModified( true );
    }

    /**
     * The collection must be non-empty. A null collection fails at size() before any change.
     */
    public void setSectionProperties(Section section, Collection<FormattingAttribute<SectionPropertiesEnum>> collection) {
        assert section != null && collection.size() != 0;
        boolean changed = section.getSectionProperties().applyAttributes(collection, this, null);
        if (changed) {
            // Page header sections are forced back to keep-together after any change, even if the
            // change just cleared it.
            if (section.isPageHeaderSection()) {
                if (!section.getSectionProperties().isKeepTogether()) {
                    section.getSectionProperties().setKeepTogether(true);
                }
            }
            this.getDocument().setModified(true);
        }
    }

    public void setAreaProperties(Area area, SectionProperties sectionProperties) {
        assert area != null && sectionProperties != null;
        area.setSectionProperties( sectionProperties );
        this.getDocument().setModified( true );
    }

    public void setAreaProperties(Area area, Collection<FormattingAttribute<SectionPropertiesEnum>> collection) {
        assert area != null && collection.size() != 0;
        boolean changed = area.getSectionProperties().applyAttributes(collection, this, null);
        if (changed) {
            // Same keep-together rule as for page header sections.
            if (area.isPage() && area.isHeader()) {
                if (!area.getSectionProperties().isKeepTogether()) {
                    area.getSectionProperties().setKeepTogether(true);
                }
            }
            this.getDocument().setModified(true);
        }
    }

    public void setGroupAreaPairProperties(AreaPair.GroupAreaPair groupAreaPair, Collection<FormattingAttribute<GroupAreaPairPropertiesEnum>> collection) {
        assert groupAreaPair != null && collection.size() != 0;
        boolean changed = groupAreaPair.getGroupProperties().applyAttributes(collection, this, null);
        if (changed) {
            this.getDocument().setModified(true);
        }
    }

    public void setGroupAreaPairProperties(AreaPair.GroupAreaPair groupAreaPair, GroupAreaPairProperties groupAreaPairProperties) {
        assert groupAreaPair != null && groupAreaPairProperties != null;
        groupAreaPair.setGroupProperties( groupAreaPairProperties );
        this.getDocument().setModified( true );
    }

    /**
     * setObjectBounds moves the object into the target section first. A non-negative index then
     * reorders it within that section by removing and reinserting it; a negative index keeps the
     * position addReportObject gave it. The document is marked modified even when nothing moved.
     */
    public void moveObject(ReportObject reportObject, Section targetSection, TwipPoint newPosition, int newIndexInSection) {
        TwipRect contentRect = new TwipRect( newPosition, reportObject.getSize() );
        this.setObjectBounds( reportObject, targetSection, contentRect );
        if ( newIndexInSection >= 0 ) {
            boolean succeededRemove = targetSection.removeReportObject( reportObject );
            if ( succeededRemove ) {
                targetSection.insertReportObject( reportObject, newIndexInSection );
            }
        }
        this.getDocument().setModified( true );
    }

    public void setObjectBounds(ReportObject reportObject, Section newSection, TwipRect newContentRect) {
        assert reportObject != null && newSection != null;
        Section oldSection = reportObject.getSection();
        TwipRect oldBounds = reportObject.getRect();
        // If neither the section nor the rect changes, nothing is done and the modified flag stays
        // as it was.
        if ( oldSection.equals( newSection ) && oldBounds.equals( newContentRect ) ) {
            return;
        }
        // The object must come out of the old section before it is added to the new one. If
        // removal fails, the object stays where it was.
        if ( !newSection.equals( oldSection ) ) {
            boolean removeSucceeded = oldSection.removeReportObject( reportObject );
            if ( !removeSucceeded ) {
                assert false : "fail to remove object";
                return;
            }
            newSection.addReportObject( reportObject );
        }
        if ( reportObject.getGridObject() != null ) {
            reportObject.getFullRect();
        }
        else {
            reportObject.getFullRect();
            // keep objects that overflow the section width inside it for mailing-label and multi-column reports
            if ( ( this.reportKind == ReportKind.mailingLabel || this.reportKind == ReportKind.multiColumn ) && newContentRect.getRight() > newSection.getWidth() ) {
                int left = newContentRect.getLeft();
                int largestRight = 0;
                if ( !( reportObject instanceof GridObject ) ) {
                    // For a non-grid object, the left edge is kept at least 2 twips inside the
                    // section, and the right edge is cut to the section width. With width 5000 and
                    // a rect of 4999..6000, the result is 4998..5000.
                    int leftPortion = newSection.getWidth() - newContentRect.getLeft();
                    if ( leftPortion < 2 ) {
                        left = newSection.getWidth() - 2;
                    }
                    largestRight = newSection.getWidth();
                }
                else {
                    // A grid object is shifted left by its overflow, not cut. With width 5000 and
                    // a rect of 3000..6000, the overflow is 1000, giving 2000..5000.
                    int overFlow = newContentRect.getRight() - newSection.getWidth();
                    largestRight = newSection.getWidth();
                    left -= overFlow;
                }
                // If the shift would go past the left edge, the content rect is left unchanged,
                // but a section move done above still stands.
                if ( left < 0 ) {
                    return;
                }
                newContentRect = new TwipRect( left, newContentRect.getTop(), largestRight, newContentRect.getBottom() );
            }
            else {
                newContentRect = newContentRect.offset( 0, 0 );
            }
        }
        assert newContentRect != null;
        reportObject.setRect( newContentRect );
        // The section's horizontal ordering depends on object positions, so it is dropped after
        // any bounds change.
        newSection.clearSortedObjects();
        if ( reportObject instanceof SubreportObject ) {
            assert reportObject instanceof SubreportObject;
            ( (SubreportObject) reportObject ).getSubreportDocument().setModified( true );
        }
        this.getDocument().setModified( true );
    }

    public void clearObject(ReportObject reportObject) {
        reportObject.getSection().deleteReportObject( reportObject );
        this.invalidateFieldsInUse();
        this.getDocument().setModified( true );
    }

    /**
     * Field headings are linked to their field object by name. After a successful rename, the
     * first heading that refers to the old name is pointed at the new one.
     */
    public boolean changeObjectName(ReportObject obj, String newName) {
        String oldName = obj.getName();
        boolean changed = obj.setName( newName );
        if ( changed ) {
            FieldHeadingObject fieldHeading = this.findFieldHeading( oldName );
            if ( fieldHeading != null ) {
                fieldHeading.setFieldObjectName( newName );
            }
        }
        return changed;
    }

    /**
     * Scans sections in order and returns the first match. A null name returns null.
     */
    public FieldHeadingObject findFieldHeading(String objName) {
        if ( objName == null ) {
            return null;
        }
        for (Iterator sectionsIter = this.sections.iterator(); sectionsIter.hasNext();) {
            Section section = (Section) sectionsIter.next();
            for ( ReportObject reportObject : section.getReportObjects() ) {
                if ( !( reportObject instanceof FieldHeadingObject ) ) {
                    continue;
                }
                FieldHeadingObject fieldheadingObject = (FieldHeadingObject)reportObject;
                if (objName.equals(fieldheadingObject.getFieldObjectName())) {
                    return fieldheadingObject;
                }
            }
        }
        return null;
    }

    CustomFunctionFieldDefinition addNewCustomFunction(String name, String text, FormulaInfo.Syntax syntax, String repositoryObjectUri, boolean reuseCustomFunctionObject) throws ReportModificationException {
        CustomFunctionFieldDefinition customFunction = this.fieldManager.createCustomFunctionField(name,reuseCustomFunctionObject);
        customFunction.setText(text, syntax);
        customFunction.setUri(repositoryObjectUri);
        this.document.setModified(true);
        return customFunction;
    }

    public void setCustomFunctionName(CustomFunctionFieldDefinition customFunction, String name) throws ReportModificationException {
        customFunction.renameFormula( name );
        this.getDocument().setModified( true );
    }

    public CustomFunctionFieldDefinition removeCustomFunction(String customFunctionName) {
        CustomFunctionFieldDefinition definition = this.fieldManager.findCustomFunctionField(customFunctionName);
        if ( definition == null ) {
            // An unknown name throws instead of returning null.
            throw new GeneralException( "JRC00001377", "", ReportDefinitionResources.getFactory(), "CustomFunctionDoesNotExist", customFunctionName );
        }
        this.removeCustomFunction( definition );
        return definition;
    }

    public void removeCustomFunction(CustomFunctionFieldDefinition customFunction) {
        if ( customFunction == null ) {
            return;
        }
        // Dependents are told about the deletion while the function is still registered, before it
        // is removed and unpublished.
        customFunction.notifyChanged( ChangeType.toBeDeleted );
        this.fieldManager.removeCustomFunctionField( customFunction );
        this.getDocument().getFormulaService().unpublish(customFunction);
        this.getDocument().setModified(true);
    }

    FormulaFieldDefinitionBase checkFormula(FormulaFieldDefinitionBase formulaFieldDefBase, String text, FormulaInfo.Syntax syntax) throws FormulaException {
        if (formulaFieldDefBase == null) {
            return null;
        }
        String originalText = formulaFieldDefBase.getFormulaText();
        FormulaInfo.Syntax originalSyntax = formulaFieldDefBase.getFormulaSyntax();
        // A null original counts as unchanged only when the new text is also null.
        boolean isTextChanged = (originalText == null) ? (text != null) : ( !originalText.equals( text ) );
        boolean isSyntaxChanged = originalSyntax != syntax;
        // A changed text is compiled in a new formula of the definition's type (a custom function in
        // a temporary one, as one not yet added, compiled there), so the definition keeps its text,
        // code and type.
        FormulaFieldDefinitionBase checked = formulaFieldDefBase;
        if (isTextChanged || isSyntaxChanged) {
            if (formulaFieldDefBase.isCustomFunction()) {
                checked = this.checkFormula(null, FormulaType.customFunctionFormula, null, text, syntax, null, null, null);
            }
            else {
                FormulaFieldDefinition copy = this.fieldManager.createUnregisteredFormulaField("", formulaFieldDefBase.getFormulaType());
                copy.setNullTreatment(formulaFieldDefBase.getNullTreatment());
                copy.setText(text, syntax);
                copy.compile(this.getDocument().getNullFormulaContext());
                checked = copy;
            }
        }
        // Compiling is skipped when the text and syntax match and the existing code is valid.
        else if (!checked.getFormulaInfo().hasValidCode()) {
            checked.compile(this.getDocument().getNullFormulaContext());
        }
        // A text that uses the definition itself, directly or through other fields (a custom function
        // through the functions it calls), is recursive, as its compile in the definition would find;
        // the error is placed, as that compile placed it, at the first use in the text that reaches it.
        if (checked != formulaFieldDefBase) {
            FormulaInfo info = checked.getFormulaInfo();
            FormulaException recursion = null;
            try {
                if (!info.hasValidCode()) {
                    checked.compile(this.getDocument().getNullFormulaContext());
                }
                for (Object use : checked.isCustomFunction() ? info.getFunctions() : info.getOperandFields()) {
                    boolean isCall = use instanceof FormulaFunctionDefinition;
                    Set<FieldDefinition> used = new HashSet<FieldDefinition>();
                    try {
                        FieldDefinition.addDependencies(isCall ? this.fieldManager.findCustomFunctionField(((FormulaFunctionDefinition) use).getIdentifier())
                                : (FieldDefinition) use, used, new DependencyFieldSetOptions());
                    }
                    catch (DependencyCycleException e) {
                        used.add(formulaFieldDefBase);
                    }
                    if (used.contains(formulaFieldDefBase)) {
                        FormulaException error = isCall ? new FormulaException("JRC00000434", "", FormulaResources.getFactory(), "RecursionNotAllowed", (Throwable) null, info, (FormulaFunctionDefinition) use)
                                : new FormulaException("JRC00000434", "", FormulaResources.getFactory(), "RecursionNotAllowed", (Throwable) null, info, (OperandField) use);
                        // Unsigned, so a use not found in the text (-1) comes after every found one.
                        if (recursion == null || Integer.compareUnsigned(error.getStartLocation(), recursion.getStartLocation()) < 0) {
                            recursion = error;
                        }
                    }
                }
            }
            finally {
                // A temporary custom function, its code dropped when it was removed, is compiled and
                // published again above; both are undone, so it stays as it was removed.
                if (checked.isCustomFunction()) {
                    checked.invalidateCode();
                    this.getDocument().getFormulaService().unpublish((CustomFunctionFieldDefinition)checked);
                }
            }
            if (recursion != null) {
                throw recursion;
            }
        }
        return checked;
    }

    public FormulaFieldDefinitionBase checkFormula(String formulaName, FormulaType type, FormatFormulaNameIndex indexOfNameInHostObject, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, ReportObject hostObject, String containingKey) throws FormulaException {
        // A named formula that cannot be found (one not yet added) is compiled in a temporary
        // formula of its type, below.
        if (formulaName != null) {
            FormulaFieldDefinitionBase temp;
            if (type == FormulaType.customFunctionFormula) {
                temp = this.fieldManager.findCustomFunctionField(formulaName);
            }
            else {
                temp = this.fieldManager.findFormulaFieldByName(formulaName);
            }
            if (temp != null) {
                return this.checkFormula(temp, text, syntax);
            }
        }
        if (type == FormulaType.recordSelectionFormula) {
            return this.checkFormula(this.recordSelectionFormula, text, syntax);
        }
        if (type == FormulaType.savedDataSelectionFormula) {
            return this.checkFormula(this.savedDataSelectionFormula, text, syntax);
        }
        if (type == FormulaType.groupSelectionFormula) {
            return this.checkFormula(this.groupSelectionFormula, text, syntax);
        }
        if (type == FormulaType.viewTimeRecordSelectionFormula) {
            return this.checkFormula(this.viewTimeRecordSelectionFormula, text, syntax);
        }
        // The evaluate condition formula is checked first. The reset condition formula is used
        // only when the evaluate condition has none.
        if (type == FormulaType.runningTotalConditionFormula) {
            RunningTotalFieldDefinition rt = this.fieldManager.findRunningTotalField(containingKey);
            if (rt != null) {
                RunningTotalCondition evaluateCondition = rt.getEndCondition();
                if (evaluateCondition != null) {
                    RunningTotalConditionFormula formula = evaluateCondition.getFormula();
                    if (formula != null) {
                        return this.checkFormula(formula, text, syntax);
                    }
                }
                RunningTotalCondition resetCondition = rt.getStartCondition();
                if (resetCondition != null) {
                    RunningTotalConditionFormula formula2 = resetCondition.getFormula();
                    if (formula2 != null) {
                        return this.checkFormula(formula2, text, syntax);
                    }
                }
            }
            // With assertions off, a missing running total or condition falls through to the
            // temporary-formula check below.
            assert false;
        }
        else if (type == FormulaType.alertConditionFormula) {
            ReportAlert reportAlert = this.getReportAlertByName( containingKey );
            if ( reportAlert != null && reportAlert.getConditionFormula() != null ) {
                return this.checkFormula( reportAlert.getConditionFormula(), text, syntax );
            }
            assert false;
        }
        else if (type == FormulaType.alertMessageFormula) {
            ReportAlert reportAlert = this.getReportAlertByName( containingKey );
            if ( reportAlert != null && reportAlert.getMessageFormula() != null ) {
                return this.checkFormula( reportAlert.getMessageFormula(), text, syntax );
            }
            assert false;
        }
        // With assertions off, a null type returns null.
        if (type == null) {
            assert false;
            return null;
        }
        FieldDefinition fieldDefinition = null;
        if ( hostObject instanceof FieldObject ) {
            fieldDefinition = ( (FieldObject) hostObject ).getFieldDefinition();
        }
        // compile the text in a temporary formula that is removed again afterwards
        String mySpecialName = "Temporary_Formula_If_you_see_this_formula_outside_of_Checking_Formulas_its_A_Bug";
        FormulaFieldDefinitionBase formulaFieldDef = null;
        try {
            if (type == FormulaType.customFunctionFormula) {
                formulaFieldDef = this.fieldManager.createCustomFunctionField(mySpecialName,true);
            }
            else {
                // Value 6 builds a format formula tied to the host object and its field
                // definition; every other type builds a plain formula of that type.
                switch (type.getId()) {
                    case 6: {
                        formulaFieldDef = this.fieldManager.createFormatFormulaField(mySpecialName, indexOfNameInHostObject, fieldDefinition, hostObject);
                        break;
                    }
                    default: {
                        formulaFieldDef = this.fieldManager.createFormulaField(mySpecialName, type);
                        break;
                    }
                }
                ((FormulaFieldDefinition)formulaFieldDef).setNullTreatment(nullTreatment);
            }
            formulaFieldDef.setText(text, syntax);
            formulaFieldDef.compile(this.getDocument().getNullFormulaContext());
        }
        catch (ReportModificationException re) {
            ReportDefinition.logger.error( "[JLin]", re );
        }
        finally {
            // The temporary definition is always removed, even when compiling throws, so its name
            // never stays in the field manager. The returned definition holds the compile result
            // but is no longer registered.
            if (type == FormulaType.customFunctionFormula) {
                this.fieldManager.removeCustomFunctionField((CustomFunctionFieldDefinition)formulaFieldDef);
                if (formulaFieldDef != null) {
                    this.getDocument().getFormulaService().unpublish((CustomFunctionFieldDefinition)formulaFieldDef);
                }
            }
            else {
                this.fieldManager.removeFormulaField((FormulaFieldDefinition)formulaFieldDef);
            }
        }
        return formulaFieldDef;
    }

    public CustomFunctionFieldDefinition checkParameterInitialValuesFunction(String paramName, String text) throws FormulaException {
        ParameterFieldDefinition paramDef = this.fieldManager.getParameterFieldByName( paramName );
        if ( paramDef == null ) {
            assert false : "Could not find parametet with the name: " + paramName;
            return null;
        }
        // The text is set on the parameter's own initial-values function and is not restored
        // afterwards.
        CustomFunctionFieldDefinition cfd = paramDef.getInitialValuesFunction();
        cfd.setText( text, FormulaInfo.Syntax.crystalSyntax );
        // Uses the document's print date-time, or the current time when none is set.
        paramDef.calculateInitialValueFunction( ( this.getDocument().getDateTime() == null ) ? DateTimeValue.now() : this.getDocument().getDateTime(), cfd );
        return cfd;
    }

    public FormulaFieldDefinitionBase checkLOVFilterFormula(String paramName, String text) throws FormulaException {
        ParameterFieldDefinition paramDef = this.fieldManager.getParameterFieldByName( paramName );
        if ( paramDef == null ) {
            assert false : "Could not find parameter with the name: " + paramName;
            return null;
        }
        return this.checkFormula( paramDef.getLOVFilterFormula(), text, FormulaInfo.Syntax.crystalSyntax );
    }

    public SQLExpressionFieldDefinition checkSQLExpression(String sqlString) throws ReportDefinitionException {
        SQLExpressionFieldDefinition sqlExpressionFieldDef = this.fieldManager.createSQLExpressionField("Temporary SQL Expression {If you see this SQL Expression outside of Checking SQL Expressions, its A Bug!!!}");
        sqlExpressionFieldDef.setFormula(sqlString);
        try {
            sqlExpressionFieldDef.refreshDependencies();
        }
        finally {
            // The temporary SQL expression is removed even when compile throws.
            this.fieldManager.removeSQLExpressionField(sqlExpressionFieldDef);
        }
        return sqlExpressionFieldDef;
    }



   public FormulaFieldDefinition addNewFormula(String formulaName, String formulaText, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment) {
      // Names must be unique among formula fields. A new one is always created as a report
      // formula.
      if (this.fieldManager.findFormulaFieldByName(formulaName) != null) {
         throw new GeneralException("JRC00001379", "", ReportDefinitionResources.getFactory(), "FormulaFieldNameIsDuplicate", formulaName);
      } else {
         FormulaFieldDefinition formulafielddefinition = this.fieldManager.createFormulaField(formulaName, FormulaType.reportFormula);
         formulafielddefinition.setText(formulaText, syntax);
         formulafielddefinition.setNullTreatment(nullTreatment);
         this.document.setModified(true);
         return formulafielddefinition;
      }
   }


   /**
    * The margin formula is found by the name derived from its type. If it exists, it goes through
    * setFormulaText, so the document is marked modified only when something changed. If not, it is
    * created and always marks the document modified. No duplicate-name error is raised here.
    */
   FormulaFieldDefinition updateMarginFormula(String formulaText, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, FormulaType formulatype) {
      String marginFormulaName = MarginFormulas.getMarginFormulaName(formulatype);
      FormulaFieldDefinition formulafielddefinition = this.fieldManager.findFormulaFieldByName(marginFormulaName);
      if (formulafielddefinition != null) {
         this.setFormulaText(formulafielddefinition, formulaText, syntax, nullTreatment);
      } else {
         formulafielddefinition = this.fieldManager.createFormulaField(marginFormulaName, formulatype);
         formulafielddefinition.setText(formulaText, syntax);
         formulafielddefinition.setNullTreatment(nullTreatment);
         this.document.setModified(true);
      }

      return formulafielddefinition;
   }


   public FormulaFieldDefinition removeFormula(String s) {
      FormulaFieldDefinition formulafielddefinition = this.fieldManager.findFormulaFieldByName(s);
      if (formulafielddefinition == null) {
         throw new GeneralException("JRC00001380", "", ReportDefinitionResources.getFactory(), "FormulaFieldDoesNotExist", s);
      } else {
         this.removeFormula(formulafielddefinition);
         return formulafielddefinition;
      }
   }


   public void removeFormula(FormulaFieldDefinition formulafielddefinition) {
      if (formulafielddefinition != null) {
         java.util.Set set = new HashSet(1, 1.0F);
         set.add(formulafielddefinition);
         // The field is wrapped in a one-element set, sized exactly for that, to reuse the
         // set-based dependency query.
         java.util.Set dependingObjects = this.getObjectsDependingOnFields(set);
         // Deletion is refused if anything inside the definition depends on the formula or it is
         // referenced elsewhere. Nothing changes in that case.
         if (dependingObjects.size() > 0 || this.fieldManager.isFieldReferenced(formulafielddefinition)) {
            throw new GeneralException("JRC00001381", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", formulafielddefinition.getName());
         }

         // Listeners hear about the deletion before the field manager drops the definition.
         formulafielddefinition.notifyChanged(ChangeType.toBeDeleted);
         this.fieldManager.removeFormulaField(formulafielddefinition);
         this.getDocument().setModified(true);
      }

   }


   /**
    * Unlike removeFormula, this performs no in-use check and leaves the modified flag unchanged.
    * Formulas that are not report formulas are left alone when assertions are off.
    */
   public void removeFormulaField(FormulaFieldDefinition formulafielddefinition) {
      assert formulafielddefinition != null;

      assert formulafielddefinition.isStandardFormula();

      if (formulafielddefinition.isStandardFormula()) {
         formulafielddefinition.notifyChanged(ChangeType.toBeDeleted);
         this.fieldManager.removeFormulaField(formulafielddefinition);
      }

   }


   public void setFormulaName(FormulaFieldDefinition formulafielddefinition, String newText) {
      assert formulafielddefinition != null;

      FieldDefinitionType fielddefinitiontype = FieldDefinitionType.FORMULA;
      String oldText = formulafielddefinition.getName();
      this.fieldManager.renameField(oldText, newText, fielddefinitiontype);
      formulafielddefinition.setName(newText);
      this.getDocument().setModified(true);
   }


   void setFormulaText(FormulaFieldDefinitionBase formulafielddefinitionbase, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment) {
      boolean textChanged = formulafielddefinitionbase.setText(text, syntax);
      boolean nullTreatmentChanged = formulafielddefinitionbase.setNullTreatment(nullTreatment);
      // Only a text change can alter which fields are referenced, so only it invalidates the
      // in-use cache. A null-treatment change just marks the document modified.
      if (textChanged) {
         this.invalidateFieldsInUse();
      }

      if (textChanged || nullTreatmentChanged) {
         this.getDocument().setModified(true);
      }

   }


   public ParameterFieldDefinition addNewParameter(String newText, String s, boolean flag) {
      if (this.fieldManager.getParameterFieldByName(newText) != null) {
         String[] strings = new String[]{newText};
         throw new GeneralException("JRC00004468", "", ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", strings);
      } else {
         ParameterFieldDefinition parameterfielddefinition = this.fieldManager.makeParameterFieldDef(newText, s, flag);
         this.document.setModified(true);
         return parameterfielddefinition;
      }
   }


   ParameterFieldDefinition addNewParameter(String newText, String s, boolean flag, ParameterFieldOptions parametervalueinfo, PromptValueHolder defaultvalueinfo) {
      if (this.fieldManager.getParameterFieldByName(newText) != null) {
         String[] strings = new String[]{newText};
         throw new GeneralException("JRC00001383", "", ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", strings);
      } else {
         Object source = null;
         // The factory takes the default values before the current values, which is the reverse of
         // this method's parameter order.
         ParameterFieldDefinition parameterfielddefinition = this.fieldManager.createParameterFieldWithInfo(newText, s, flag, defaultvalueinfo, parametervalueinfo);
         this.document.setModified(true);
         return parameterfielddefinition;
      }
   }


   public ParameterFieldDefinition editParameter(ParameterFieldDefinition parameterfielddefinition, String s, ParameterFieldOptions parametervalueinfo, PromptValueHolder defaultvalueinfo) {
      // The prompt is set first. If the value info is rejected, the prompt change stays, the
      // modified flag is not set, and the checked exception is rethrown unchecked.
      parameterfielddefinition.setDefaultPromptText(s);

      try {
         parameterfielddefinition.applyOptions(parametervalueinfo);
      } catch (ReportModificationException e) {
         throw new GeneralException("", e);
      }

      parameterfielddefinition.applyPickList(defaultvalueinfo);
      this.document.setModified(true);
      return parameterfielddefinition;
   }


   public ParameterFieldDefinition removeParameter(ParameterFieldDefinition parameterfielddefinition) {
      if (!this.fieldIsInUse(parameterfielddefinition) && !this.fieldManager.isFieldReferenced(parameterfielddefinition)) {
         parameterfielddefinition.notifyChanged(ChangeType.toBeDeleted);
         this.fieldManager.removeParameterField(parameterfielddefinition, false);
         this.document.setModified(true);
         return parameterfielddefinition;
      } else {
         throw new GeneralException("JRC00001386", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", parameterfielddefinition.getName());
      }
   }


   private RunningTotalCondition createRunningTotalCondition(boolean flag, String s, RunningTotalConditionProperty runningtotalconditionproperty) {
      assert runningtotalconditionproperty != null;

      // Condition type values run from 0 to 3: none, change of field, change of group, and
      // formula. Only the formula case uses flag and the running-total name. Callers pass true for
      // the evaluate condition and false for the reset condition.
      switch(runningtotalconditionproperty.getConditionType().getCode()) {
      case 0:
         return new RunningTotalCondition(RunningTotalCondition.ConditionType.NO_CONDITION, null, null, null);
      case 1:
         FieldDefinition fielddefinition = runningtotalconditionproperty.getField();
         // A change-of-field condition without a field is rejected. A change-of-group condition is
         // built with whatever group pair the property holds.
         if (fielddefinition == null) {
            throw new GeneralException("JRC00001387", "", ReportDefinitionResources.getFactory(), "FieldInRunningTotalConditionDoesNotExist");
         }

         return new RunningTotalCondition(RunningTotalCondition.ConditionType.ON_FIELD_CHANGE, fielddefinition, null, null);
      case 2:
         AreaPair.GroupAreaPair groupareapair = runningtotalconditionproperty.getGroupAreaPair();
         return new RunningTotalCondition(RunningTotalCondition.ConditionType.ON_GROUP_CHANGE, null, groupareapair, null);
      case 3:
         FormulaDescription formuladescription = runningtotalconditionproperty.getFormulaDescription();

         assert formuladescription != null;

         return new RunningTotalCondition(RunningTotalCondition.ConditionType.ON_FORMULA, flag, s, null, null, formuladescription, this.fieldManager);
      default:
         assert false;

         // An unknown condition type yields no condition when assertions are off.
         return null;
      }
   }


   public RunningTotalFieldDefinition addNewRunningTotal(String s, FieldDefinition fielddefinition, SummaryOperation summaryoperation, FieldDefinition fielddefinition1, int i, RunningTotalConditionProperty runningtotalconditionproperty, RunningTotalConditionProperty runningtotalconditionproperty1) {
      if (this.fieldManager.findRunningTotalField(s) != null) {
         throw new GeneralException("JRC00001388", "", ReportDefinitionResources.getFactory(), "RunningTotalFieldNameIsDuplicate", s);
      } else {
         RunningTotalCondition runningtotalcondition = null;
         RunningTotalCondition runningtotalcondition1 = null;
         // Both conditions are built before anything is registered. A missing condition field
         // therefore throws without leaving a half-made running total.
         runningtotalcondition = this.createRunningTotalCondition(false, s, runningtotalconditionproperty);
         runningtotalcondition1 = this.createRunningTotalCondition(true, s, runningtotalconditionproperty1);
         RunningTotalFieldDefinition runningtotalfielddefinition = this.fieldManager.createRunningTotalField(s, fielddefinition, summaryoperation, fielddefinition1, i, runningtotalcondition, runningtotalcondition1);
         this.document.setModified(true);
         return runningtotalfielddefinition;
      }
   }


   public RunningTotalFieldDefinition editRunningTotal(RunningTotalFieldDefinition runningtotalfielddefinition, FieldDefinition fielddefinition, SummaryOperation summaryoperation, FieldDefinition fielddefinition1, int i, RunningTotalConditionProperty runningtotalconditionproperty, RunningTotalConditionProperty runningtotalconditionproperty1) {
      runningtotalfielddefinition.setDataField(fielddefinition);
      runningtotalfielddefinition.setOperation(summaryoperation);
      runningtotalfielddefinition.setSecondField(fielddefinition1);
      runningtotalfielddefinition.setParameter(i);
      RunningTotalCondition runningtotalcondition = null;
      RunningTotalCondition runningtotalcondition1 = null;
      String s = runningtotalfielddefinition.getName();
      // The summary settings above are already applied if building a condition throws here.
      runningtotalcondition = this.createRunningTotalCondition(false, s, runningtotalconditionproperty);
      runningtotalcondition1 = this.createRunningTotalCondition(true, s, runningtotalconditionproperty1);
      runningtotalfielddefinition.setStartCondition(runningtotalcondition);
      runningtotalfielddefinition.setEndCondition(runningtotalcondition1);
      // Changed conditions and summarized fields can change which fields are in use.
      this.invalidateFieldsInUse();
      this.document.setModified(true);
      return runningtotalfielddefinition;
   }


   public RunningTotalFieldDefinition removeRunningTotal(RunningTotalFieldDefinition runningtotalfielddefinition) {
      if (!this.fieldIsInUse(runningtotalfielddefinition) && !this.fieldManager.isFieldReferenced(runningtotalfielddefinition)) {
         this.fieldManager.removeRunningTotalField(runningtotalfielddefinition);
         this.document.setModified(true);
         return runningtotalfielddefinition;
      } else {
         throw new GeneralException("JRC00001391", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", runningtotalfielddefinition.getName());
      }
   }


   public SQLExpressionFieldDefinition addNewSQLExpression(String fieldName, String expressionText, boolean flag) {
      if (this.fieldManager.getSQLExpressionFieldByName(fieldName) != null) {
         throw new GeneralException("JRC00001392", "", ReportDefinitionResources.getFactory(), "SQLExpressionFieldNameIsDuplicate", fieldName);
      } else {
         SQLExpressionFieldDefinition sqlexpressionfielddefinition = this.fieldManager.createSQLExpressionField(fieldName);
         sqlexpressionfielddefinition.setFormula(expressionText);
         // When flag is true, compiling is skipped. Compile errors are ignored either way, so the
         // expression is kept with its text even if it is invalid.
         if (!flag) {
            try {
               sqlexpressionfielddefinition.refreshDependencies();
            } catch (ReportDefinitionException e) {
            }
         }

         this.document.setModified(true);
         return sqlexpressionfielddefinition;
      }
   }


   public SQLExpressionFieldDefinition removeSQLExpression(String s) {
      SQLExpressionFieldDefinition sqlexpressionfielddefinition = this.fieldManager.getSQLExpressionFieldByName(s);
      if (sqlexpressionfielddefinition == null) {
         throw new GeneralException("JRC00001393", "", ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", s);
      } else {
         this.removeSQLExpression(sqlexpressionfielddefinition);
         return sqlexpressionfielddefinition;
      }
   }


   void removeSQLExpression(SQLExpressionFieldDefinition sqlexpressionfielddefinition) {
      if (sqlexpressionfielddefinition != null) {
         java.util.Set set = new HashSet(1, 1.0F);
         set.add(sqlexpressionfielddefinition);
         java.util.Set dependingObjects = this.getObjectsDependingOnFields(set);
         if (dependingObjects.size() > 0 || this.fieldManager.isFieldReferenced(sqlexpressionfielddefinition)) {
            throw new GeneralException("JRC00001394", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", sqlexpressionfielddefinition.getName());
         }

         sqlexpressionfielddefinition.notifyChanged(ChangeType.toBeDeleted);
         this.fieldManager.removeSQLExpressionField(sqlexpressionfielddefinition);
         this.getDocument().setModified(true);
      }

   }


   /**
    * Returns the previous text. An unknown name throws the checked exception instead of the
    * unchecked one used elsewhere.
    */
   public String setSQLExpressionText(String name, String text) throws ReportModificationException {
      SQLExpressionFieldDefinition sqlexpressionfielddefinition = this.fieldManager.getSQLExpressionFieldByName(name);
      if (sqlexpressionfielddefinition == null) {
         throw new ReportModificationException("JRC00001395", "", ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", name);
      } else {
         String previousText = sqlexpressionfielddefinition.getFormula();
         this.setSQLExpressionText(sqlexpressionfielddefinition, text);
         return previousText;
      }
   }


   void setSQLExpressionText(SQLExpressionFieldDefinition sqlexpressionfielddefinition, String s) {
      sqlexpressionfielddefinition.setFormula(s);

      // A text that fails to compile is still stored, and the document is still marked modified.
      try {
         sqlexpressionfielddefinition.refreshDependencies();
      } catch (ReportDefinitionException e) {
      }

      this.document.setModified(true);
   }


   public void setSQLExpressionFieldName(SQLExpressionFieldDefinition sqlexpressionfielddefinition, String newText) {
      assert sqlexpressionfielddefinition != null;

      FieldDefinitionType fielddefinitiontype = FieldDefinitionType.SQL_EXPRESSION;
      String oldText = sqlexpressionfielddefinition.getName();
      this.fieldManager.renameField(oldText, newText, fielddefinitiontype);
      sqlexpressionfielddefinition.setName(newText);
   }


   public void setParameterFieldName(ParameterFieldDefinition parameterfielddefinition, String newText) {
      assert parameterfielddefinition != null;

      FieldDefinitionType fielddefinitiontype = FieldDefinitionType.PARAMETER;
      String oldText = parameterfielddefinition.getName();
      this.fieldManager.renameField(oldText, newText, fielddefinitiontype);
      parameterfielddefinition.setName(newText);
      this.getDocument().setModified(true);
   }


   public void setRunningTotalFieldName(RunningTotalFieldDefinition runningtotalfielddefinition, String newText) {
      assert runningtotalfielddefinition != null;

      FieldDefinitionType fielddefinitiontype = FieldDefinitionType.RUNNING_TOTAL;
      String oldText = runningtotalfielddefinition.getName();
      this.fieldManager.renameField(oldText, newText, fielddefinitiontype);
      runningtotalfielddefinition.setName(newText);
      // Of the rename methods here, only this one invalidates the in-use cache.
      this.invalidateFieldsInUse();
      this.getDocument().setModified(true);
   }


   /**
    * Collects group options that carry a top-N value formula or a group sort order formula. It
    * looks in group area pairs, standard charts and cross-tabs, and returns an empty list if none
    * qualify.
    */
   private java.util.List getConditionalSortGroups() {
      java.util.List list = new ArrayList(0);
      java.util.List list1 = ReportHelper.getGroupAreaPairs(this);
      Iterator iterator = list1.iterator();

      while(iterator.hasNext()) {
         AreaPair.GroupAreaPair groupareapair = (AreaPair.GroupAreaPair)iterator.next();
         IGroupOptions igroupoptions = groupareapair.getGroupOptions();
         if (null != igroupoptions.getSecondaryConditionalSortField() || null != igroupoptions.getConditionalSortField()) {
            list.add(igroupoptions);
         }
      }

      java.util.List list2 = ReportHelper.getVisualizationObjectsByGrid(this, true);
      Iterator chartIterator = list2.iterator();

      while(chartIterator.hasNext()) {
         VisualizationObject visualizationobject = (VisualizationObject)chartIterator.next();
         // The cast relies on getVisualizationObjectsByGrid returning only charts whose grid is a
         // standard value grid (detail or group, never cross-tab).
         StandardValueGridDefinition standardvaluegriddefinition = (StandardValueGridDefinition)visualizationobject.getValueGridDefinition();
         int i = standardvaluegriddefinition.getGroupOptionsCount();

         for(int j = 0; j < i; ++j) {
            IGroupOptions igroupoptions1 = standardvaluegriddefinition.getGroupOptions(j);
            if (null != igroupoptions1.getSecondaryConditionalSortField() || null != igroupoptions1.getConditionalSortField()) {
               list.add(igroupoptions1);
            }
         }
      }

      int crossTabCount = this.getNCrossTabObjects();

      for(int crossTabIndex = 0; crossTabIndex < crossTabCount; ++crossTabIndex) {
         CrossTabObject crosstabobject = this.getNthCrossTabObject(crossTabIndex);
         int k = crosstabobject.getTotalGroupCount();

         for(int l = 0; l < k; ++l) {
            IGroupOptions igroupoptions2 = crosstabobject.getGroupOptions(l);
            if (null != igroupoptions2.getSecondaryConditionalSortField() || null != igroupoptions2.getConditionalSortField()) {
               list.add(igroupoptions2);
            }
         }
      }

      return list;
   }


   /**
    * The alias is pushed into every group options holder: group area pairs, cross-tabs, and charts
    * placed in sections that use a detail value grid.
    */
   protected void updateAlias(String oldName, String newName, FieldDefinitionType type) {
      java.util.List list = ReportHelper.getGroupAreaPairs(this);
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         AreaPair.GroupAreaPair groupareapair = (AreaPair.GroupAreaPair)iterator.next();
         groupareapair.getGroupOptions().renameValueRangeFields(oldName, newName, type);
      }

      int i = this.getNCrossTabObjects();

      for(int j = 0; j < i; ++j) {
         CrossTabObject crosstabobject = this.getNthCrossTabObject(j);
         int k = crosstabobject.getTotalGroupCount();

         for(int l = 0; l < k; ++l) {
            GroupOptions groupoptions = (GroupOptions)crosstabobject.getGroupOptions(l);
            groupoptions.renameValueRangeFields(oldName, newName, type);
         }
      }

      Iterator sectionIterator = this.sections.iterator();

      while(sectionIterator.hasNext()) {
         Section section = (Section)sectionIterator.next();
         java.util.List list1 = section.getReportObjects();
         Iterator reportObjectIterator = list1.iterator();

         while(reportObjectIterator.hasNext()) {
            ReportObject reportobject = (ReportObject)reportObjectIterator.next();
            if (reportobject instanceof VisualizationObject) {
               VisualizationObject visualizationobject = (VisualizationObject)reportobject;
               ValueGridDefinition valuegriddefinition = visualizationobject.getAnalysisDefinition().getValueGridDefinition();
               // grid type 0 is the detail value grid
               if (valuegriddefinition.getType() == ValueGridType.DETAIL) {
                  DetailValueGridDefinition detailvaluegriddefinition = (DetailValueGridDefinition)valuegriddefinition;
                  int groupOptionsCount = detailvaluegriddefinition.getGroupOptionsCount();

                  for(int groupOptionsIndex = 0; groupOptionsIndex < groupOptionsCount; ++groupOptionsIndex) {
                     GroupOptions groupoptions1 = (GroupOptions)detailvaluegriddefinition.getGroupOptions(groupOptionsIndex);
                     groupoptions1.renameValueRangeFields(oldName, newName, type);
                  }
               }
            }
         }
      }

   }


   void updateFieldNameInGroupOptions(String oldText, String newText) {
      java.util.List list = ReportHelper.getGroupAreaPairs(this);
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         AreaPair.GroupAreaPair groupareapair = (AreaPair.GroupAreaPair)iterator.next();
         groupareapair.getGroupOptions().renameValueRangeFormulas(oldText, newText, true, false, false, false);
      }

      int i = this.getNCrossTabObjects();

      for(int j = 0; j < i; ++j) {
         CrossTabObject crosstabobject = this.getNthCrossTabObject(j);
         int k = crosstabobject.getTotalGroupCount();

         for(int l = 0; l < k; ++l) {
            GroupOptions groupoptions = (GroupOptions)crosstabobject.getGroupOptions(l);
            groupoptions.renameValueRangeFormulas(oldText, newText, true, false, false, false);
         }
      }

      Iterator sectionIterator = this.sections.iterator();

      while(sectionIterator.hasNext()) {
         Section section = (Section)sectionIterator.next();
         java.util.List list1 = section.getReportObjects();
         Iterator reportObjectIterator = list1.iterator();

         while(reportObjectIterator.hasNext()) {
            ReportObject reportobject = (ReportObject)reportObjectIterator.next();
            if (reportobject instanceof VisualizationObject) {
               VisualizationObject visualizationobject = (VisualizationObject)reportobject;
               ValueGridDefinition valuegriddefinition = visualizationobject.getValueGridDefinition();
               if (valuegriddefinition instanceof DetailValueGridDefinition) {
                  DetailValueGridDefinition detailvaluegriddefinition = (DetailValueGridDefinition)valuegriddefinition;
                  int groupOptionsCount = detailvaluegriddefinition.getGroupOptionsCount();

                  for(int groupOptionsIndex = 0; groupOptionsIndex < groupOptionsCount; ++groupOptionsIndex) {
                     GroupOptions groupoptions1 = (GroupOptions)detailvaluegriddefinition.getGroupOptions(groupOptionsIndex);
                     // Detail-grid options are updated only when they use specified order.
                     if (groupoptions1.getDirection() == SortDirection.specifiedOrder) {
                        groupoptions1.renameValueRangeFormulas(oldText, newText, true, false, false, false);
                     }
                  }
               }
            } else if (reportobject instanceof BlobFieldObject) {
               BlobFieldObject blobfieldobject = (BlobFieldObject)reportobject;
               // This compares against the new name, so it must run after the rename. Only images
               // whose formula form already shows the new name are refreshed.
               if (blobfieldobject.getFieldDefinition().getFormulaForm().equals(newText)) {
                  blobfieldobject.updatePicture();
               }
            }
         }
      }

   }


   public AreaPair.GroupAreaPair createGroupAreaPair() {
      java.util.List list = ReportHelper.getGroupAreaPairs(this);
      int i = list.size();
      // The new pair is numbered after the existing groups, so with three groups it gets 3. It is
      // not added to areaPairs; that happens only in insertGroupAreaPair.
      return new AreaPair.GroupAreaPair(i, this);
   }


   public void addPageAreaPair() {
      if (this.getPagePair() == null) {
         // There is at most one page pair, and it is kept at the front of the list.
         this.areaPairs.add(0, new AreaPair.PageAreaPair(this));
      }

   }


   public void insertGroupAreaPair(AreaPair.GroupAreaPair groupareapair, int i) {
      assert groupareapair != null;

      // Renaming happens before the pair is added. This keeps the identifier unique among the
      // existing pairs at the moment of insertion.
      this.checkUniqueGroupIdentifier(groupareapair);
      int j = 0;

      // The insertion point is before the first group whose number is at least i, or before the
      // detail pair, whichever comes first. Pairs of other kinds, such as the page pair at index
      // 0, are stepped over, so groups stay ordered and ahead of the detail pair.
      while(j < this.areaPairs.size()) {
         AreaPair areapair = this.areaPairs.get(j);
         if (areapair instanceof AreaPair.GroupAreaPair) {
            AreaPair.GroupAreaPair groupareapair1 = (AreaPair.GroupAreaPair)areapair;
            if (groupareapair1.getGroupIndex() >= i) {
               break;
            }
         } else if (areapair instanceof AreaPair.DetailAreaPair) {
            break;
         }

         ++j;
      }

      this.areaPairs.add(j, groupareapair);
      this.insertSectionToList(groupareapair.getPrimaryArea().getSections().get(0));
      this.insertSectionToList(groupareapair.getSecondaryArea().getSections().get(0));
      this.invalidateFieldsInUse();
      // Renumbering runs last, after the pair and its header and footer sections are in place.
      this.updateGroupIndexes(i);
   }


   protected void checkUniqueGroupIdentifier(AreaPair.GroupAreaPair groupareapair) {
      if (groupareapair == null) {
         return;
      } else {
         boolean flag = true;
         String s = groupareapair.getGroupIdentifier();
         int i = 0;

         // append an increasing counter until no other group shares the identifier
         while(flag) {
            // Every rename forces a full rescan, because the new identifier may equal a pair that
            // was already passed. The loop ends only after a pass with no clash.
            flag = false;
            Iterator iterator = this.areaPairs.iterator();

            while(iterator.hasNext()) {
               AreaPair areapair = (AreaPair)iterator.next();
               if (areapair != groupareapair && areapair instanceof AreaPair.GroupAreaPair && ((AreaPair.GroupAreaPair)areapair).getGroupIdentifier().equals(groupareapair.getGroupIdentifier())) {
                  // The suffix is always appended to the original identifier s, never to the
                  // renamed one. A clash on "Sales" gives "Sales1", and a further clash gives
                  // "Sales2", not "Sales12". The scan then goes on comparing the remaining pairs
                  // against the new identifier.
                  groupareapair.setGroupIdentifier(s + ++i);
                  flag = true;
               }
            }
         }

      }
   }


   public void removeGroupAreaPair(int i) {
      // Grouping levels are one higher than the group index passed here.
      AreaPair areapair = this.getAreaPairFromGroupingLevel(i + 1);
      // Dependents are told about the deletion while the pair is still in the list and not yet
      // disposed.
      areapair.notifyChanged(ChangeType.toBeDeleted);
      this.areaPairs.remove(areapair);
      areapair.dispose();
      this.invalidateFieldsInUse();
      // This is called with -1, unlike the insert path, which passes the new group's index.
      this.updateGroupIndexes(-1);
   }


   /**
    * A heading is replaced only if it is a single paragraph whose first element is plain text
    * equal to the field's current name, or its display name for IDFField fields. Headings the user
    * has edited are left as they are.
    */
   void updateFieldHeading(DatabaseFieldDefinition databasefielddefinition, String s) {
      IDatabaseField idatabasefield = databasefielddefinition.getDbField();
      Iterator iterator = this.sections.iterator();

      while(iterator.hasNext()) {
         Section section = (Section)iterator.next();
         java.util.List list = section.getReportObjects();
         Iterator reportObjectIterator = list.iterator();

         while(reportObjectIterator.hasNext()) {
            ReportObject reportobject = (ReportObject)reportObjectIterator.next();
            if (reportobject instanceof FieldObject || reportobject instanceof BlobFieldObject) {
               FieldDefinition fielddefinition = null;
               if (reportobject instanceof FieldObject) {
                  FieldObject fieldobject = (FieldObject)reportobject;
                  fielddefinition = fieldobject.getFieldDefinition();
               } else if (reportobject instanceof BlobFieldObject) {
                  BlobFieldObject blobfieldobject = (BlobFieldObject)reportobject;
                  fielddefinition = blobfieldobject.getFieldDefinition();
               }

               if (fielddefinition == databasefielddefinition) {
                  TextObject textobject = this.findFieldHeading(reportobject.getName());
                  // The guideline-based lookup is the fallback, and only for field objects.
                  if (textobject == null && reportobject instanceof FieldObject) {
                     FieldObject fieldobject1 = (FieldObject)reportobject;
                     textobject = this.findOldFieldHeading(fieldobject1);
                  }

                  if (textobject != null) {
                     TextDefinition textdefinition = textobject.getTextDefinition();
                     if (textdefinition.paragraphCount() == 1) {
                        // Only the first element of the paragraph is checked.
                        ParagraphElement paragraphelement = textdefinition.getParagraph(0).getElements().get(0);
                        if (paragraphelement instanceof TextElement) {
                           TextElement textelement = (TextElement)paragraphelement;
                           String headingText = textelement.getText();
                           String fieldName = idatabasefield.getName();
                           if (idatabasefield instanceof IDFField) {
                              IDFField idffield = (IDFField)idatabasefield;
                              fieldName = idffield.getDisplayName();
                           }

                           if (headingText.equals(fieldName)) {
                              textelement.setText(s);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }


   /**
    * Searches the horizontal ruler's guidelines for one connected to the field and asks it for a
    * heading. If that guideline yields none, the search moves on to the next guideline. Returns
    * null when there is no ruler or no match.
    */
   private TextObject findOldFieldHeading(FieldObject fieldobject) {
      if (this.horizRuler != null) {
         int i = this.horizRuler.getGuidelineCount();

         for(int j = 0; j < i; ++j) {
            Guideline guideline = this.horizRuler.getGuideline(j);
            int k = guideline.getConnectionCount();

            for(int l = 0; l < k; ++l) {
               if (guideline.getConnection(l).getReportObject() == fieldobject) {
                  TextObject textobject = this.findHeadingByGuideline(guideline, fieldobject);
                  if (textobject != null) {
                     return textobject;
                  }
                  break;
               }
            }
         }
      }

      return null;
   }



    /**
     * Returns the page-header text object attached to the guideline whose only paragraph starts
     * with a text element equal to the database field's name. Only database fields can match, and
     * it returns null if no connected object qualifies.
     */
    private TextObject findHeadingByGuideline(Guideline pln, FieldObject fld)
    {

        int nConnected = pln.getConnectionCount();
        for(int i = 0; i < nConnected; i++)
        {
            ReportObject ro = pln.getConnection(i).getReportObject();
            Section section = ro.getSection();
            assert section != null;
            // With asserts off, a connected object without a section ends the search with null
            // instead of moving on to the next object.
            if(section == null)
                return null;
            if(!section.isPageHeaderSection())
                continue;
            if(!(ro instanceof TextObject))
                continue;
            TextObject to = (TextObject)ro;
            TextDefinition td = to.getTextDefinition();
            FieldDefinition fd = fld.getFieldDefinition();
            if(!fd.isDatabaseField() || td.paragraphCount() != 1)
                continue;
            DatabaseFieldDefinition dfd = (DatabaseFieldDefinition)fd;
            IDatabaseField field = dfd.getDbField();
            // Assumes the single paragraph has at least one element; an empty paragraph makes
            // get(0) throw.
            ParagraphElement pe = td.getParagraph(0).getElements().get(0);
            if(pe instanceof TextElement && ((TextElement)pe).getText().equals(field.getName()))
                return to;
        }

        return null;
    }


    /**
     * Returns true when there are no subreports. It returns false as soon as one subreport has no
     * link object or an invalid one.
     */
    boolean isValidSubreportLinks()
    {
        String paramName = null;
        List<SubreportObject> subreportObjects = ReportHelper.getSubreportObjects(this);
        Iterator iterator = subreportObjects.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            SubreportObject sro = (SubreportObject)iterator.next();
            ParameterLinkObject plo = sro.getParameterLinks();
            if(plo == null)
                return false;
            if(!plo.isLinked())
                return false;
        } while(true);
        return true;
    }


    /**
     * Subreports without a link object are skipped, so isValidSubreportLinks can still return
     * false after this runs.
     */
    void makeValidSubreportLinks()
    {
        String paramName = null;
        List<SubreportObject> subreportObjects = ReportHelper.getSubreportObjects(this);
        Iterator iterator = subreportObjects.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            SubreportObject sro = (SubreportObject)iterator.next();
            ParameterLinkObject plo = sro.getParameterLinks();
            if(plo != null)
                plo.removeUnlinked();
        } while(true);
    }


    /**
     * A drawing object starts in or before the section where it ends, so only sections up to and
     * including the given one are scanned. The list is empty if the section is not in the section
     * list. Sections are compared by identity.
     */
    List<ReportObject> getEndingLineBoxObjectList(Section section)
    {
        List<ReportObject> list = new ArrayList(0);
        int indx = getSectionIndex(section);
        if(indx < 0 || indx >= sections.size())
            return list;
        for(int i = 0; i <= indx; i++)
        {
            for(ReportObject ro : sections.get(i).getReportObjects())
            {
                if(ro instanceof DrawingObject)
                {
                    DrawingObject dro = (DrawingObject)ro;
                    Section endSection = dro.getEndSection();
                    if(endSection == section)
                        list.add(ro);
                }
            }

        }

        return list;
    }


    public List<SortField> getGroupSortFields()
    {
        // Shallow copy: callers can reorder or resize it freely, but the SortField elements are
        // the live ones.
        return new ArrayList(groupSortFields);
    }


    public List<SortField> getRecordSortFields()
    {
        return new ArrayList(recordSortFields);
    }


    /**
     * Deep copy through the SortField copy constructor, used as an undo snapshot that stays intact
     * when the originals are disposed.
     */
    private List<SortField> copy(List<SortField> original)
    {
        List<SortField> copy = new ArrayList(original.size());
        for(SortField sf: original)
            copy.add(new SortField(sf));

        return copy;
    }


    public void setGroupSortFields(List<SortField> sorts)
    {
        // The snapshot must be taken before the loop below disposes the current fields.
        List undo = copy(groupSortFields);
        for(SortField field: groupSortFields)
        {
            field.removeDependent(this);
            field.clearField();
        }

        groupSortFields.clear();
        // The stored entries are copies, never the caller's objects. A later entry whose field is
        // identical (==) to one already kept is dropped, so the first occurrence wins.
        for(SortField sf: sorts)
        {
            boolean alreadyThere = false;
            for (SortField field: groupSortFields )
            {
                if(sf.getField() == field.getField())
                {
                    alreadyThere = true;
                    break;
                }
            }

            if(alreadyThere)
                continue;
            SortField copy = new SortField(sf);
            // Registering as a dependent lets changes to the copy reach this listener. The old
            // fields were deregistered before being disposed.
            copy.addDependent(this);
            groupSortFields.add(copy);
        }

        // The in-use field set depends on the sorts, so it is invalidated before listeners receive
        // the change.
        invalidateFieldsInUse();
        getDocument().setModified(true);
        notifyDependents(ChangeType.changeGroupSorts, undo);
    }


    void setRecordSortFields(List<SortField> sorts)
    {
        List undo = copy(recordSortFields);
        for(SortField sortField: recordSortFields)
        {
            sortField.removeDependent(this);
            sortField.clearField();
        }

        recordSortFields.clear();
        // Unlike group sorts, record sorts keep duplicate fields.
        for(SortField sf:sorts)
        {
            SortField copy = new SortField(sf);
            copy.addDependent(this);
            recordSortFields.add(copy);
        }

        invalidateFieldsInUse();
        getDocument().setModified(true);
        notifyDependents(ChangeType.changeRecordSorts, undo);
    }


    /**
     * Stops and returns false on a null section or when the provider returns false. It returns
     * true when every call succeeds or there are no sections.
     */
    public boolean forEachObject(ForEachReportObjectMethodProvider mp, Object state)
    {
        for(Section sec:sections )
        {
            if (sec == null)
                return false;
            for(ReportObject obj: sec.getReportObjects())
                if(!mp.apply(obj, state))
                    return false;
        }

        return true;
    }


    public boolean forEachSection(ForEachSectionMethodProvider mp, Object state)
    {
        for(Section sec:sections)
        {
            if(sec == null)
                return false;
            if(!mp.apply(sec, state))
                return false;
        }

        return true;
    }


    /**
     * Visits header then footer for each pair. A null pair or area aborts the walk with false.
     */
    public boolean forEachArea(ForEachAreaMethodProvider mp, Object state)
    {
        for(AreaPair ap:areaPairs)
        {
            if(ap == null)
                return false;
            Area area = ap.getPrimaryArea();
            if(area == null)
                return false;
            if(!mp.apply(area, state))
                return false;
            area = ap.getSecondaryArea();
            if(area == null)
                return false;
            if(!mp.apply(area, state))
                return false;
        }

        return true;
    }


    /**
     * Renumbers the group pairs to their current positions. undo holds each position's previous
     * group number, except -1 at position deleted. Each pair whose number changed is notified with
     * its old number.
     */
    private void updateGroupIndexes(int deleted)
    {
        updateSectionList();
        List groupPairs = ReportHelper.getGroupAreaPairs(this);
        int nGroups = groupPairs.size();
        int undo[] = new int[nGroups];
        Arrays.fill(undo, -1);
        for(int i = 0; i < nGroups; i++)
        {
            AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair)groupPairs.get(i);
            int nthGroup = gap.getGroupIndex();
            if(i == deleted)
                undo[i] = -1;
            else
                undo[i] = nthGroup;
            if(nthGroup != i)
            {
                gap.setGroupIndex(i);
                gap.notifyDependents(ChangeType.changeAreaGroupN, new Integer(nthGroup));
            }
        }

        notifyDependents(ChangeType.changeGroups, undo);
        document.setModified(true);
    }


    /**
     * Rebuilds areaPairs in the order page, report, the given groups in array order, then detail.
     * Any other pairs previously held are dropped. Each group is numbered by its array index.
     * undo[i] is the previous number of the group now at i.
     */
    void adjustGroupAreaPair(AreaPair groupPairs[])
    {
        AreaPair.PageAreaPair oldPage = getPagePair();
        AreaPair.ReportAreaPair oldReport = getReportPair();
        AreaPair.DetailAreaPair oldDetail = getDetailPair();
        areaPairs.clear();
        if(oldPage != null)
            areaPairs.add(oldPage);
        if(oldReport != null)
            areaPairs.add(oldReport);
        int undo[] = new int[groupPairs.length];
        for(int i = 0; i < groupPairs.length; i++)
        {
            AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair)groupPairs[i];
            int nthGroup = gap.getGroupIndex();
            gap.setGroupIndex(i);
            undo[i] = nthGroup;
            areaPairs.add(gap);
        }

        areaPairs.add(oldDetail);
        updateSectionList();
        // Notifications go out only after the section list has been rebuilt, and only for groups
        // whose number actually changed.
        for(int i = 0; i < groupPairs.length; i++)
        {
            AreaPair gap = groupPairs[i];
            if(undo[i] != i)
                gap.notifyDependents(ChangeType.changeAreaGroupN, Integer.valueOf(undo[i]));
        }

        notifyDependents(ChangeType.changeGroups, undo);
        document.setModified(true);
    }


    /**
     * Case-insensitive and returns the first match. Within a pair the header is checked before the
     * footer.
     */
    public Area findAreaByName(String name)
    {
        for(AreaPair areaPair: areaPairs)
        {
            Area headerAreaDef = areaPair.getPrimaryArea();
            if(headerAreaDef.getName().equalsIgnoreCase(name))
                return headerAreaDef;
            Area footerAreaDef = areaPair.getSecondaryArea();
            if(footerAreaDef.getName().equalsIgnoreCase(name))
                return footerAreaDef;
        }

        return null;
    }


    public Section findSectionByName(String name)
    {
        for(Section section : sections)
            if(section.getName().equalsIgnoreCase(name))
                return section;

        return null;
    }


    public ReportObject findReportObjectByName(String strName)
    {
        // Returns null when the name is unknown or names something other than a report object.
        Object obj = getDocument().getObjectByName(strName);
        return obj instanceof ReportObject ? (ReportObject)obj : null;
    }


    /**
     * Returns the first visualization object whose grid equals the given one.
     */
    ReportObject findReportObjectByGrid(DetailValueGridDefinition grid)
    {
        ReportObject ro = null;
        for(Section sec : sections)
        {
            for(ReportObject s: sec.getReportObjects())
            {
                if(s instanceof VisualizationObject)
                {
                    VisualizationObject chart = (VisualizationObject)s;
                    if(grid.equals(chart.getValueGridDefinition()))
                    {
                        ro = chart;
                        return ro;
                    }
                }
            }

        }

        return null;
    }


    /**
     * Returns the first group sort at that level. Every group sort field is expected to be a
     * summary field, otherwise the cast throws.
     */
    public SortField findGroupSortField(int groupN)
    {
        List<SortField> gsf = getGroupSortFields();
        for(SortField sortField: gsf)
        {
            FieldDefinition summarizedField = sortField.getField();
            assert summarizedField.isSummary();
            if(groupN == ((SummaryFieldDefinitionBase)summarizedField).getGroupLevel())
                return sortField;
        }

        return null;
    }


    public List<SortField> findGroupsSortFields(int groupN)
    {
        List<SortField> sortFieldList = new ArrayList();
        List<SortField> sortFields = getGroupSortFields();
        for(SortField sortField: sortFields)
        {
            FieldDefinition summarizedField = sortField.getField();
            assert summarizedField.isSummary();
            if(groupN == ((SummaryFieldDefinitionBase)summarizedField).getGroupLevel())
                sortFieldList.add(sortField);
        }

        return sortFieldList;
    }


    /**
     * The index refers to the live list, not a copy. It is -1 if no sort is at that level.
     */
    public int getFirstGroupSortFieldIndex(int groupN)
    {
        int nGroupSortFields = groupSortFields.size();
        for(int i = 0; i < nGroupSortFields; i++)
        {
            SortField sf = groupSortFields.get(i);
            FieldDefinition summarizedField = sf.getField();
            assert summarizedField.isSummary();
            if(groupN == ((SummaryFieldDefinitionBase)summarizedField).getGroupLevel())
                return i;
        }

        return -1;
    }


    /**
     * Condition fields are matched by identity. For date, time and dateTime database fields the
     * grouping condition must also match. Other fields match on the field alone.
     */
    public AreaPair.GroupAreaPair findGroupByConditionField(FieldDefinition fd, int condition)
    {
        for(AreaPair.GroupAreaPair gap: ReportHelper.getGroupAreaPairs(this))
        {
            if(gap.getGroupOptions().getConditionField() == fd)
                if(fd.isDatabaseField())
                {
                    ValueType vt = fd.getBaseValueType();
                    boolean isDate = vt == ValueType.time ||
                            vt == ValueType.date || vt == ValueType.dateTime;
                    // date and time groups must also match the grouping condition
                    if(!isDate)
                        return gap;
                    if(condition == gap.getGroupOptions().getGroupCondition())
                        return gap;
                } else
                {
                    return gap;
                }
        }

        return null;
    }


    /**
     * Throws on the first rule broken, checked in the order below.
     */
    public void checkForConsistency(boolean suppressPageSizeCheck)
            throws ReportModificationException
    {
        AreaPair.PageAreaPair pageAreaPair = getPagePair();
        if(pageAreaPair != null && !suppressPageSizeCheck)
        {
            Area pageHeader = pageAreaPair.getPrimaryArea();
            assert pageHeader != null;
            int space = pageHeader.getUnconditionalSpaceToReserve();
            Area pageFooter = pageAreaPair.getSecondaryArea();
            assert pageFooter != null;
            space += pageFooter.getUnconditionalSpaceToReserve();
            int yPageSize = getPageSize().getHeight();
            Margins pageMargins = getMargins();
            int spaceLeft = yPageSize - (pageMargins.getTop() + pageMargins.getBottom());
            // Reserved space must be strictly below the printable height. For example, a height of
            // 15840 with top and bottom margins of 720 leaves 14400, so a reserve of 14400 already
            // throws.
            if(space >= spaceLeft)
                throw new ReportModificationException("JRC00001396", "", ReportDefinitionResources.getFactory(), "PageSizeOverflow");
        }
        int nSummaryFields = fieldManager.getSummaryFieldCount();
        int i = 0;
        while(i < nSummaryFields)
        {
            SummaryFieldDefinition sfd = fieldManager.getSummaryFieldAt(i);
            assert sfd != null;
            if(sfd.getKind() == SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND &&
                    fieldIsInUse(sfd))
            {
                AreaPair areaPair = sfd.getAreaPair();
                assert areaPair != null;
                if((areaPair instanceof AreaPair.GroupAreaPair) || areaPair.getAreaPairCode().isReport())
                {
                    FieldDefinition summarizedField = sfd.getDataField();
                    assert summarizedField != null;
                    // Formula fields without valid code are skipped here. The first summarized
                    // field may be constant, but the second must be recurring.
                    if(summarizedField.isFormulaField() && ((FormulaFieldDefinition)summarizedField).isCodeValid() || !summarizedField.isFormulaField())
                        if(!summarizedField.isEvaluatedWhileReadingRecords() && !summarizedField.isConstant())
                            throw new ReportModificationException("JRC00001398", "", ReportDefinitionResources.getFactory(), "SummaryOnNonRecurringField", sfd.getFormulaForm());
                    FieldDefinition summarizedField2 = sfd.getSecondField();
                    if(summarizedField2 != null && (summarizedField2.isFormulaField() && ((FormulaFieldDefinition)summarizedField2).isCodeValid() || !summarizedField2.isFormulaField()))
                        if(!summarizedField2.isEvaluatedWhileReadingRecords())
                            throw new ReportModificationException("JRC00001399", "", ReportDefinitionResources.getFactory(), "SummaryOnNonRecurringField", sfd.getFormulaForm());
                } else
                {
                    // Summaries on pairs that are neither group nor report areas are rejected.
                    throw new ReportModificationException("JRC00001397", "", ReportDefinitionResources.getFactory(), "SummaryInDetailOrPageSection", sfd.getFormulaForm());
                }
            }
            i++;
        }
        for(RunningTotalFieldDefinition fd: fieldManager.getRunningTotalFields())
        {
            if(!fieldIsInUse(fd))
                continue;
            Set<FieldDefinition> dependencyFields = new HashSet();
            DependencyFieldSetOptions options = DependencyFieldSetOptions.GetOptionsForReportObjectDependencyCheck();
            options.includeGridObjectContents = false;
            FieldDefinition.buildDependencySet(fd, dependencyFields, options);
            RunningTotalCondition rc = fd.getStartCondition();
            assert rc != null;
            RunningTotalConditionFormula ffdReset = rc.getFormula();
            RunningTotalCondition ec = fd.getEndCondition();
            assert ec != null;
            RunningTotalConditionFormula ffdEvaluate = ec.getFormula();
            Set<FieldDefinition> summarizedDependencies = new HashSet();
            FieldDefinition.buildDependencySet(fd.getDataField(), summarizedDependencies, options);
            FieldDefinition.buildDependencySet(fd.getSecondField(), summarizedDependencies, options);
            for(FieldDefinition df: dependencyFields)
            {
                assert df != null;
                // Allowed dependencies are the running total itself, its reset and evaluate
                // formulas, formulas without valid code, and recurring, parameter, summary, custom
                // function and constant fields (a constant is summed as a summary sums it); the
                // conditions are evaluated as the records are printed, so a field only they read
                // may also be print-time. With a count operation every dependency is allowed.
                if(df == fd || df == ffdReset || df == ffdEvaluate || df.isFormulaField() && !((FormulaFieldDefinition)df).isCodeValid() || df.isEvaluatedWhileReadingRecords() || df.isParameterField() || df.isSummary() || df.isCustomFunctionField() || df.isConstant() || !summarizedDependencies.contains(df) && df.isEvaluatedWhilePrintingRecords() || fd.getOperation().equals(SummaryOperation.COUNT))
                    continue;
                throw new ReportModificationException("JRC00001400", "", ReportDefinitionResources.getFactory(), "RunningTotalOnInvalidField", fd.getFormulaForm());
            }

        }

        for(AreaPair.GroupAreaPair gap: ReportHelper.getGroupAreaPairs(this))
        {
            GroupOptions go = gap.getGroupOptions();
            assert go != null;
            if(!go.isSortOrderActive())
            {
                GroupNameFieldDefinition gnfd = go.getGroupNameField();
                assert gnfd != null;
                throw new ReportModificationException("JRC00001401", "", ReportDefinitionResources.getFactory(), "GroupOnInvalidSpecifiedCustomOrder", gnfd.getDisplayName());
            }
            FieldDefinition conditionField = go.getConditionField();
            // A condition field must be recurring or constant unless it is a formula without valid
            // code.
            if(conditionField != null && (!conditionField.isFormulaField() || ((FormulaFieldDefinition)conditionField).isCodeValid()) && !conditionField.isEvaluatedWhileReadingRecords() && !conditionField.isConstant())
                throw new ReportModificationException("JRC00001402", "", ReportDefinitionResources.getFactory(), "GroupOnNonRecurringField", conditionField.getDisplayName());
        }

        for(SortField recordSortField : getRecordSortFields())
        {
            FieldDefinition sortField = recordSortField.getField();
            // Record sorting happens before print time, so a print-time field cannot be a sort
            // key.
            if(sortField.isPrintTimeField())
                throw new ReportModificationException("JRC00003272", "", ReportDefinitionResources.getFactory(), "RecordSortOnPrintTimeField", sortField.getDisplayName());
        }

        for(CrossTabObject cto: crossTabObjects)
        {
            Set<FieldDefinition> innerDependencyFieldSet = new HashSet();
            DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            options.printTimeFormulasOnly = true;
            options.includeSummaryDependencies = true;
            options.includeFormatFields = false;
            // Only print-time formulas are gathered, including summary dependencies but not
            // formatting formulas. Any formula with variable side effects, running-total
            // dependence or alert dependence is rejected, whether or not its code is valid.
            cto.collectDependencies(innerDependencyFieldSet, options);
            for(FieldDefinition fd: innerDependencyFieldSet)
                if(fd instanceof FormulaFieldDefinition)
                {
                    FormulaFieldDefinition ffd = (FormulaFieldDefinition)fd;
                    if(ffd.hasVariableSideEffects() || ffd.isDependentOnRunningTotalField() || ffd.isDependentOnReportAlert())
                        throw new ReportModificationException.FormulaNotValidInCrossTab("JRC00001403", "", ffd.getDisplayName());
                }

        }

        for(VisualizationObject vo : ReportHelper.getVisualizationObjectsByGrid(this, false))
        {
            ValueGridDefinition grid = vo.getValueGridDefinition();
            assert grid instanceof StandardValueGridDefinition;
            if(!vo.canHaveNonNumericData())
            {
                StandardValueGridDefinition sgv = (StandardValueGridDefinition)grid;
                int ns = sgv.getSummaryCount();
                for(int snum = 0; snum < ns; snum++)
                {
                    SummaryFieldDefinition sfd = sgv.getSummaryField(snum);
                    assert sfd != null;
                    if(!sfd.isNumeric())
                        throw new ReportModificationException("JRC00001404", "", ReportDefinitionResources.getFactory(), "ChartOnNonNumericSummary", sfd.getFormulaForm());
                }

            }
            Set dependencyFields = new HashSet(3);
            DependencyFieldSetOptions optionView = DependencyFieldSetOptions.GetOptionsForReportObjectDependencyCheck();
            optionView.printTimeFormulasOnly = true;
            vo.collectDependencies(dependencyFields, optionView);
            // The cast assumes printTimeFormulasOnly yields only formula fields. Unlike the
            // cross-tab check, formulas without valid code pass.
            Iterator<FormulaFieldDefinition> it = dependencyFields.iterator();
            do
            {
                if(!it.hasNext())
                    break;
                FormulaFieldDefinition fd = it.next();
                assert fd != null;
                if(fd.isCodeValid() && (fd.hasVariableSideEffects() || fd.isDependentOnRunningTotalField() || fd.isDependentOnReportAlert()))
                    throw new ReportModificationException("JRC00001405", "", ReportDefinitionResources.getFactory(), "ChartOnInvalidPrintTimeFormula", fd.getDisplayName());
            } while(true);
        }

    }


    public void setRUIDToCUIDPair(String ruid, String cuid)
    {
        // The map is created on first use, so isNeededToConvertRUIDToCUID turns true once any pair
        // is stored.
        if(RUIDToCUIDMap == null)
            RUIDToCUIDMap = new HashMap();
        RUIDToCUIDMap.put(ruid, cuid);
    }


    public String getCUIDFromRUID(String ruid)
    {
        String cuid = null;
        if(RUIDToCUIDMap != null)
            cuid = RUIDToCUIDMap.get(ruid);
        return cuid;
    }


    public boolean isNeededToConvertRUIDToCUID()
    {
        return RUIDToCUIDMap != null;
    }


    public FontRenderContext getFontRenderContext()
    {
        // Built on first use with an identity transform, anti-aliasing on and fractional metrics
        // on.
        if(fontRenderContext == null)
            initFontRenderContext();
        return fontRenderContext;
    }


    private void initFontRenderContext()
    {
        AffineTransform tran = new AffineTransform();
        fontRenderContext = new FontRenderContext(tran, true, true);
    }


    public void setupFlashObjectAfterConverting()
    {
        for(FlashObject flashObject: flashObjects)
            flashObject.afterLoad();

    }


    public void beginChangingDataModel()
    {
        // Invalidates the data source manager's runtime. endChangingDataModel does nothing in
        // return.
        document.getDataSourceManager().releaseQuery();
    }


    public void endChangingDataModel()
    {
    }


    public void _image(Map<String, Object> changes, boolean allowQclementsOverlap)
    {
        // Applies each entry through _setProperty in the map's iteration order, passing
        // allowQclementsOverlap through unchanged.
        for(Map.Entry<String, Object> changeElement : changes.entrySet())
            _setProperty(changeElement.getKey(), changeElement.getValue(), allowQclementsOverlap);

    }




/**
     * Set the value of a property.
     *
     * @param propertyName The name of the property to set
     * @param obj The value for the property
     * @param ignoreUnknown If true an illegal argument exception is not thrown if the property set is not recognized.
     */
    private void _setProperty(String propertyName, Object obj, boolean ignoreUnknown) {
        try {
            // Values are unboxed by cast. A wrong type is reported as an illegal argument below,
            // but a null value for a boolean or int property throws NullPointerException on
            // unboxing, which is not converted.
            if ("pageWidthMultiplier".equals(propertyName)) {
                pageWidthMultiplier = (Integer) obj;
            } else if ("keepImageColourDepth".equals(propertyName)) {
                keepImageColourDepth = (Boolean) obj;
            } else if ("needToVerifyForDbDriverUpgrade".equals(propertyName)) {
                needToVerifyForDbDriverUpgrade = (Boolean) obj;
            } else if ("isOldHyperlink".equals(propertyName)) {
                isOldHyperlink = (Boolean) obj;
            } else if ("readOnly".equals(propertyName)) {
                readOnly = (Boolean) obj;
            } else if ("showTriggeredAlerts".equals(propertyName)) {
                showTriggeredAlerts = (Boolean) obj;
            } else if ("previewPanelWidth".equals(propertyName)) {
                previewPanelWidth = ((Integer) obj);
            } else if ("SuppressPrintingIfNoRecordsSelected".equals(propertyName)) {
                suppressPrintingIfNoRecordsSelected = (Boolean) obj;
            } else if ("alwaysSortLocally".equals(propertyName)) {
                alwaysSortLocally = (Boolean) obj;
            } else if ("reportImportInfo.strLoadedDocPath".equals(propertyName)) {
                // The reimport properties live on the document, not on this object, so
                // getDocument() must return a document when they are set.
                getDocument().getReimportInfo().setDescription((String) obj);
            } else if ("reportImportInfo.lastImportDateTime".equals(propertyName)) {
                getDocument().getReimportInfo().setLastModified((DateTimeValue)obj);
            } else if ("reportImportInfo.reportReimportOption".equals(propertyName)) {
                // The option arrives as the integer written by _image and is turned back into the
                // enum with fromValue.
                getDocument().getReimportInfo().setOption(ReportReimportInfo.ReimportOption.fromValue((Integer)obj));
            } else if ("reportImportInfo.dateTimeWrite".equals(propertyName)) {
                getDocument().getReimportInfo().setScheduledTime((DateTimeValue)obj);
            } else if ("reportStyle".equals(propertyName)) {
                reportStyle = ((Integer) obj);
            } else if ("alwaysSortLocally".equals(propertyName)) {
                alwaysSortLocally = (Boolean) obj;
            } else if (! ignoreUnknown) {
                throw new CrystalIllegalArgumentException("JRC00004469", "Unknown property: " + propertyName);
            }
        } catch (ClassCastException e) {
            throw (CrystalIllegalArgumentException) new CrystalIllegalArgumentException("JRC00004470", "Invalid value type for property: " + propertyName).initCause(e);
        }
    }


    /**
     * Get the properties of the report definition which we want sent to the client.
     */
    public Map<String, Object> _image() {
        // There are 14 distinct keys, so a capacity of 15 with load factor 1.0 holds them all
        // without rehashing. The keys match the names accepted by _setProperty, so an image can be
        // fed back property by property.
        Map map = new HashMap<>(15, 1.0F);  //initial capacity = 15, load factor = 1.0
        map.put("pageWidthMultiplier", pageWidthMultiplier);
        map.put("keepImageColourDepth", keepImageColourDepth);
        map.put("needToVerifyForDbDriverUpgrade", needToVerifyForDbDriverUpgrade);
        map.put("isOldHyperlink", isOldHyperlink);
        map.put("SuppressPrintingIfNoRecordsSelected", suppressPrintingIfNoRecordsSelected);
        map.put("alwaysSortLocally", alwaysSortLocally);
        map.put("previewPanelWidth", previewPanelWidth);
        map.put("showTriggeredAlerts", showTriggeredAlerts);
        map.put("readOnly", readOnly);
        map.put("reportStyle", reportStyle);
        map.put("alwaysSortLocally", alwaysSortLocally);

        //add the reimport info properties
        ReportReimportInfo info = getDocument().getReimportInfo();
        map.put("reportImportInfo.strLoadedDocPath", info.getDescription());
        map.put("reportImportInfo.lastImportDateTime", info.getLastModified());
        // The option is sent as its integer value, the form _setProperty expects.
        map.put("reportImportInfo.reportReimportOption", info.getOption().getValue());
        map.put("reportImportInfo.dateTimeWrite", info.getScheduledTime());

        // Callers get a read-only view and cannot change the report through this map.
        return Collections.unmodifiableMap(map);
    }


    /**
     * Get a report's link editor properties
     *
     * @return string containing link editor properties
     */
    public String getLinkEditorProperties() {
        return linkEditorProperties;
    }


    /**
     * Set the report's link editor properties
     */
    public void setLinkEditorProperties(String str) {
        linkEditorProperties = str;
    }


    /**
     * Get the value of LinkOrderingEnforced
     *
     * @return value of LinkOrderingEnforced
     */
    public boolean getLinkOrderingEnforced() {
        return linkOrderingEnforced;
    }


    /**
     * Set the value of LinkOrderingEnforced
     */
    public void setLinkOrderingEnforced(boolean b) {
        linkOrderingEnforced = b;
    }


    /**
     * Get all the fields on this report definition that are found on the report's DataFoundation.
     *
     * @return in-use database fields
     */
    @Override
    public Collection<IDFField> getInUseFields() {
        IReportDataFoundation rdf = getReportDataFoundation();
        Set<FieldDefinition> fieldsInUse = getFieldsInUseSnapShot();

        Set<IDFField> dbFields = new HashSet<>();

        // Only database field definitions are looked up on the data foundation. Formula, parameter
        // and other fields are skipped, and the set removes duplicates.
        for (FieldDefinition fd : fieldsInUse) {
            if (fd instanceof DatabaseFieldDefinition) {
                // The lookup runs over a snapshot of the in-use fields.
                IDFField dbField = rdf.getDataField(fd.getQualifiedName());
                dbFields.add(dbField);
            }
        }

        // The returned set is read-only.
        return Collections.unmodifiableSet(dbFields);
    }



    /**
     * Return manager associated with managing the query info objects
     *
     * @return manager for query info objects
     */
    @Override
    public QueryInfoManager getQueryInfoManager() {
        return queryInfoManager;
    }


    /**
     * returns the report name of this report definition. For the main report this will be null.
     *
     * @return subreport name
     */
    public String getReportName() {
        // The main report has no name here. Only subreports report their document name.
        String name = !getDocument().isRoot() ? getDocument().getReportName() : null;
        return name;
    }


    /**
     * Returns whether triggered alerts are shown for this report
     *
     * @return true if triggered alerts are shown, false otherwise
     */
    public boolean getShowTriggeredAlerts() {
        return showTriggeredAlerts;
    }


    public void setShowTriggeredAlerts(boolean showTriggeredAlerts) {
        this.showTriggeredAlerts = showTriggeredAlerts;
    }


    /**
     * Return the styles in this report
     *
     * @return the styles for this report
     */
    public StyleSetDefinition getStyleSetDefinition() {
        return styleSetDefinition;
    }


    /**
     * Walks every section of every area pair. Subreports are updated recursively, and objects held
     * in a cross-tab are updated one level down.
     */
    void updateReportObjectsForPVL() {
        Iterator areaPairIterator = areaPairs.iterator();
        do {
            if (!areaPairIterator.hasNext()) {
                break;
            }
            AreaPair areapair = (AreaPair) areaPairIterator.next();
            Iterator sectionIterator = areapair.getAllSections().iterator();
            while (sectionIterator.hasNext()) {
                Section section = (Section) sectionIterator.next();
                Iterator reportObjectIterator = section.getReportObjects().iterator();
                while (reportObjectIterator.hasNext()) {
                    ReportObject reportobject = (ReportObject) reportObjectIterator.next();
                    updateFieldAndTextObjects(reportobject);
                    //subreports and the objects inside cross-tabs are updated as well
                    if(reportobject instanceof SubreportObject)
                    {
                        ((SubreportObject)reportobject).getSubreportDefinition().updateReportObjectsForPVL();
                    }
                    if(reportobject instanceof CrossTabObject)
                    {
                        Iterator iter = ((CrossTabObject)reportobject).getReportObjects().iterator();
                        while(iter.hasNext())
                        {
                            ReportObject ro = (ReportObject)iter.next();
                            updateFieldAndTextObjects(ro);
                        }
                    }
                }
            }
        } while (true);
    }



    /**
     * Applies system default formatting to fields at print time. This covers field objects and
     * field elements inside text objects. Other objects are left unchanged.
     */
    void updateFieldAndTextObjects(ReportObject ro) {
        //update the field objects if they use system default formatting
        if (ro instanceof FieldObject) {
            FieldObject fobj = (FieldObject) ro;
            FieldProperties fps = fobj.getFieldProperties();
            FieldDefinition fd = fobj.getFieldDefinition();

            // Only properties flagged for system default formatting are replaced. The result of
            // applySystemDefaults is set back onto the field.
            if (fps.getSystemDefaultFormatting()) {
                //apply the system format to this field at the last moment
                fobj.setFieldProperties(fps.resolveSystemProperties(this, fd));
            }
        }

        if (ro instanceof TextObject) {
            TextObject tObj = (TextObject) ro;
            TextDefinition td = tObj.getTextDefinition();

            // Need to loop through and update all field elements updating their
            // format if required.
            for (int pIdx = 0; pIdx < td.paragraphCount(); pIdx++) {
                Paragraph paragraph = td.getParagraph(pIdx);
                for (Iterator iterator = paragraph.getElements().iterator(); iterator.hasNext();) {
                    ParagraphElement elem = (ParagraphElement) iterator.next();
                    if (elem instanceof FieldElement) {
                        FieldElement fieldElem = (FieldElement) elem;

                        FieldProperties fps = fieldElem.getFieldProperties();
                        FieldDefinition fd = fieldElem.getFieldDefinition();

                        if (fps.getSystemDefaultFormatting()) {
                            //apply the system format to this field at the last moment
                            fieldElem.setFieldProperties(fps.resolveSystemProperties(this, fd));
                        }
                    }
                }
            }
        }
    }


    /**
     * Only open connections at the multilanguage or multilocale level are logged off. Other
     * connections stay open, and nothing happens without a data foundation design.
     */
    void updateReportConnectionsForPVL() {
        //log off open multilanguage and multilocale connections
        if (getReportDataFoundation().getDesign() != null) {
            Collection dfmCons = getReportDataFoundation().getDesign().getConnections();
            assert (dfmCons != null);
            for (Iterator iterator = dfmCons.iterator(); iterator.hasNext();) {
                IDFMConnection dfmConn = (IDFMConnection) iterator.next();
                if (dfmConn.isConnected() && ((dfmConn.getDataSourceLanguageLevel() == DataSourceLanguageLevel.MULTILANGUAGE) ||
                                         (dfmConn.getDataSourceLanguageLevel() == DataSourceLanguageLevel.MULTILOCALE))) {
                    dfmConn.disconnect();
                }
            }
        }
    }


    /**
     * Method for providing all the formula fields which may interact with
     * bursting index selection.
     *
     * Includes record selection, group  selection, savedDataSelection, viewTimeSelection
     */
    private List<IFormulaField> getRecordSelectionFormulas() throws FormulaException {
        // Collects, in order, the record, view-time and saved-data selection formulas and then the
        // group select formulas. Formulas that isFormulaUnusable reports are left out.
        NullReportFormulaContext nullContext = getDocument().getNullFormulaContext();
        // 	create a new list to send back
        // 	holds various formulas
        List<IFormulaField> formulas = new ArrayList<>(5);
        // get the main record selection
        FormulaFieldDefinition ffd = getRecordSelectionFormula();
        // Each of the three report-level formulas is compiled against the null context before
        // isFormulaUnusable is consulted. The group select formulas below are added without being
        // compiled here.
        ffd.compile(nullContext);
        if (!FormulaUtils.isFormulaUnusable(ffd)) {
            formulas.add(ffd);
        }
        // get the view time selection
        ffd = getViewTimeRecordSelectionFormula();
        ffd.compile(nullContext);
        if (!FormulaUtils.isFormulaUnusable(ffd)) {
            formulas.add(ffd);
        }

        // get the saved data selection
        ffd = getSavedDataSelectionFormula();
        ffd.compile(nullContext);
        if (!FormulaUtils.isFormulaUnusable(ffd)) {
            formulas.add(ffd);
        }
        // get any discardable select formulas
        // 	gather all the groups, if their options can discard values add the formula
        List<AreaPair.GroupAreaPair> groups = ReportHelper.getGroupAreaPairs(this);
        for (Iterator<AreaPair.GroupAreaPair> iton = groups.iterator(); iton.hasNext();) {
            AreaPair.GroupAreaPair group = iton.next();
            IGroupOptions options = group.getGroupOptions();
            // Only groups whose options can discard unspecified values contribute a formula. Other
            // groups cannot narrow the selected data.
            if (options.isShowDiscardedRows()) {
                ffd = options.getSelectionFormula();
                if (!FormulaUtils.isFormulaUnusable(ffd)) {
                    formulas.add(ffd);
                }
            }
        }
        return formulas;
    }


    /*
     * Find all the fields a report can burst on, based on its selection formulas
     */
    public Set<IField> getBestFieldsForBurstingIndex() throws FormulaException {
        List<IFormulaField> formulas = getRecordSelectionFormulas();
        Set<IField> fields;
        // if we have no record selection formulas then return no fields
        if (formulas.isEmpty()) {
            fields = Collections.emptySet();
        } else {
            fields = (new BurstingIndexExpressionBuilderBase(document.getFormulaService(), formulas)).getBestFields();
        }
        return fields;
    }


    /**
     * True as soon as any cross-tab has hierarchical groups. An empty list gives false.
     */
    public boolean hasHierarchicalCrosstabs() {
        for (CrossTabObject cto: crossTabObjects) {
            if (cto.hasHierarchicalGroups()) {
                return true;
            }
        }
        return false;
    }


    /**
     * @param name the parameter field name or its original name
     * @return the corresponding parameter definition
     * @throws ParameterException if a parameter field definition cannot be found
     */
    public ParameterFieldDefinition findParameterFieldDefinitionByName(String name) throws ParameterException {
        //get main report parameter field by name field
        ParameterFieldDefinition value = fieldManager.getParameterFieldByName(name);
        // The current name is tried first and the original name only as a fallback, so a parameter
        // whose current name matches takes precedence.
        if (value == null) { //not found by name
            //try to see if this can be found by original name
            value = fieldManager.findParameterFieldDefByOriginalName(name);
        }
        // The failing name is passed as the message argument.
        if (value == null) {
            String[] params = new String[]{name};
            throw new ParameterException("JRC00003180", "", ReportDefinitionResources.getFactory(), "ParameterFieldNotFound", params);
        }
        return value;

    }



    /* Mark the given data selection parameters as mandatory in this report
     * and, for the main report, in all its subreports
     */
    public void updateDSParametersMandatoryProperty(Set<String> parameters) {
        updateDSParametersMandatoryPropertyInCurrentDocument(parameters);
        // Only the main document walks its subreports. Each subreport updates only itself, so the
        // walk is one level deep.
        if (document.isRoot()) {
            for (Document doc : document.getSubDocuments()) {
                assert (doc instanceof ReportDocument);
                ((ReportDocument) doc).getReportDefinition().updateDSParametersMandatoryProperty(parameters);
            }
        }
    }


    private void updateDSParametersMandatoryPropertyInCurrentDocument(Set<String> parameters) {
        // A null set is a no-op.
        if (parameters == null) {
            return;
        }
        for (String paramName : parameters) {
            // A missing parameter is logged and skipped, so the remaining names are still marked
            // mandatory.
            try {
                ParameterFieldDefinition parameterFieldDefinition = findParameterFieldDefinitionByName(paramName);
                parameterFieldDefinition.setValueOptional(false);
            } catch (ParameterException e) {
                //the field definition for the parameter may be missing
                logger.error("Failed to find parameter with name:" + paramName);
            }
        }
    }

    /**
     * A class to hold all the information about a page size that is not changed after this object is created:
     * the normalized paper size and the corresponding DMPAPER type.
     */
    private static class LogicalReportPageSize {

        /**
         * This is the normalized paper size, or in other words, it corresponds to a DMPAPER type. It can
         * be transformed further to the layout size by taking into account the paperOrientation.
         */
        private final TwipSize normalizedPaperSize;
        /**
         * This is an enumeration giving the corresponding DMPAPER type.
         */
        private final int paperSizeInt;


        /**
         * This is the default page size that a logical page size can have when creating the class, in case
         * it cannot find the actual normalized size.
         */
        private static final DMPaperSize defaultPaperSize = DMPaperSize.DMPAPER_LETTER;


        /**
         * A static method to create an instance of LogicalReportPageSize starting from an enum of type DMPAPERSize.
         *
         * @param enumPaperSize - the DMPaperSize Type for this enumeration.
         * @return an instance of the class
         */
        private static LogicalReportPageSize create(int enumPaperSize) {
            //if an unknown size, use the defaultPaperSize
            int normalizedEnumPaperSize = getPaperSizeGiven(enumPaperSize);

            DMPaperSize.PaperDimension paperDim = DMPaperSize.getPaperDimensionFromDMPaperSizeInt(normalizedEnumPaperSize);
            // No dimension is known for this number, so both the size and the number switch to the
            // default paper. The pair always describes the same paper.
            if (paperDim == null) {
                paperDim = defaultPaperSize.toDefinedPaperDimension();
                //flag the new normalized size and keep continue
                normalizedEnumPaperSize = defaultPaperSize.toDMPaperSizeInt();
            }

            return new LogicalReportPageSize(new TwipSize(paperDim.getWidthInTwips(), paperDim.getLengthInTwips()),
                    normalizedEnumPaperSize);
        }

        /**
         * This method creates the logical report page size type using the given twip size and the paper size
         * calculated from it. If the twip size is null, return the default instance.
         *
         * @param normalizedTwipSize - the enumeration representing the Twip Size (it should be a normalized size)
         * @return an instance of the class
         */
        private static LogicalReportPageSize create(TwipSize normalizedTwipSize) {
            // A null size produces the default paper instance rather than a null size.
            if (normalizedTwipSize == null) {
                return create(defaultPaperSize.toDMPaperSizeInt());
            }
            //get the paperSizeInt corresponding to this layout size
            int wellKnownSizeInt = DMPaperSize.calculatePaperSizeIntFromSize(normalizedTwipSize);
            return new LogicalReportPageSize(normalizedTwipSize, wellKnownSizeInt);

        }

        /**
         * This method creates the logical report page size type, giving more priority to paperSize.
         *
         * @param normalizedTwipSize - the enumeration representing the Twip Size
         * @param enumPaperSize - the DMPaperSize Type for this enumeration
         *
         * @return an instance of the class
         */
        private static LogicalReportPageSize create(TwipSize normalizedTwipSize, int enumPaperSize) {
            if (normalizedTwipSize == null) {
                return create(enumPaperSize);
            }
            // Paper size wins over twip size here. The number is normalised first, so 0 becomes
            // the default letter size and an unmapped size becomes 256 before the range test and
            // the table lookup.
            if (DMPaperSize.isPaperSizeInRange(getPaperSizeGiven(enumPaperSize)) == true) {
                DMPaperSize.PaperDimension paperDim = DMPaperSize.getPaperDimensionFromDMPaperSizeInt(getPaperSizeGiven(enumPaperSize));
                if (paperDim != null) {
                    int currWidthInTwips = normalizedTwipSize.getWidth();
                    int currLengthInTwips = normalizedTwipSize.getHeight();
                    int widthInTwips = paperDim.getWidthInTwips();
                    int lengthInTwips = paperDim.getLengthInTwips();
                    // When the stored size differs from the table size, the table size replaces
                    // it. For example, a stored 12000 x 15000 with a table size of 12240 x 15840
                    // yields 12240 x 15840. Equal sizes keep the original object.
                    if ((lengthInTwips != currLengthInTwips) || (widthInTwips != currWidthInTwips)) {
                        normalizedTwipSize = new TwipSize(widthInTwips, lengthInTwips); //priority to paperSize
                    }
                }
            } else {
                // An out-of-range paper number is dropped. The paper number is then recomputed
                // from the twip size, so the given number never reaches the result.
                return create(normalizedTwipSize); //defaults: priority to the twip size
            }

            // When the number is in range but the table gives no dimension, the given twip size is
            // kept and paired with the normalised number.
            return new LogicalReportPageSize(normalizedTwipSize, getPaperSizeGiven(enumPaperSize));
        }

        /**
         *  This method rectifies the paperSize: a missing paper size becomes the default one and an unmapped
         *  paper size becomes 256.
         * @param enumPaperSize an integer value related with the enum DMPAPER type
         * @return the rectified paper size
         */
        private static int getPaperSizeGiven(int enumPaperSize) {
            // Zero means no paper size was given. It is resolved to the default so callers never
            // see 0.
            if (enumPaperSize == 0) { //the case when nobody specified a paper size
                return defaultPaperSize.toDMPaperSizeInt(); //resolve this to a known paper size
            }

            if (DMPaperSize.isUnMappedPaperSize(enumPaperSize)) {
                return 256;
            }

            return enumPaperSize;
        }


        /**
         * This constructor creates the class by giving it the normalized paper size, i.e. TwipSize, and
         * the corresponding DMPAPER paperSize.
         *
         * @param normalizedTwipSize - This represents the normalized size for a DMPAPER type.
         * @param enumPaperSize - This represents the DMPAPER size.
         */
        private LogicalReportPageSize(TwipSize normalizedTwipSize, int enumPaperSize) {
           // Neither value is checked here. The factory methods supply an already normalised size
           // and number.
           normalizedPaperSize = normalizedTwipSize;

           paperSizeInt = enumPaperSize;
        }

        /**
         * @return the normalizedPageSize
         */
        private TwipSize getNormalizedPageSize() {
            return normalizedPaperSize;
        }


        /**
         * @return the paperSizeInt
         */
        private int getPaperSizeInt() {
            return paperSizeInt;
        }


        /**
         * Return the layout size taking into account the pageOrientation type of the report.
         *
         * @param orientationType
         * @return the layoutPageSize depending on the orientationType.
         */
        private TwipSize getLayoutPageSize(PageOrientationType orientationType){
            // A null orientation counts as portrait. Any other orientation swaps width and height,
            // so 12240 x 15840 becomes 15840 x 12240.
            if ((orientationType == null) || (orientationType == PageOrientationType.portrait))
            //initial size is taken as the normalized size; that is paperSize size
            {
                return getNormalizedPageSize();
            } else {
                //return here the transpose of paperSize
                return new TwipSize(normalizedPaperSize.getHeight(),
                                    normalizedPaperSize.getWidth());
            }
        }

    }

    // ---- IReportDefinition and ReportDefinitionModel members under the names their callers use;
    // each forwards to the member of this class that does the same work. ----

    public ReportDocument getReportDocument() {
        return getDocument();
    }

    /**
     * @return the area pair at the given grouping level (0 = report pair, 1..n = groups, n + 1 =
     * details), as its callers count it.
     */
    public AreaPair getAreaPairAt(int areaPairRow) {
        return getAreaPairFromGroupingLevel(areaPairRow);
    }

    public boolean containsField(FieldDefinition field) {
        return fieldIsInUse(field);
    }

    public boolean isSuppressed() {
        return getSuppressPrintingIfNoRecordsSelected();
    }

    public boolean isPrintSuppressed() {
        return getShowAllHeaders();
    }

    public void setPrintSuppressed(boolean printSuppressed) {
        setShowAllHeaders(printSuppressed);
    }

    public Margins getReportMargins() {
        return getMargins();
    }

    public void evaluateFormulas(final FormulaContext context, final Iterator<FormulaFieldDefinitionBase> formulas) throws FormulaException {
        recompileFormulas(context, formulas);
    }

    public SQLExpressionFieldDefinition getSqlExpressionField(String sqlString) throws ReportDefinitionException {
        return checkSQLExpression(sqlString);
    }

    public void removeReportObject(ReportObject reportObject) {
        clearObject(reportObject);
    }

    public void removeGroupAt(int groupIndex) {
        removeGroupAreaPair(groupIndex);
    }

    public void renameField(String ruid, String cuid) {
        setRUIDToCUIDPair(ruid, cuid);
    }

    // The page size parts as the formatter reads them (see getPageSize): custom or printer size,
    // widened by the page width multiplier.
    public boolean isCustomPaper() {
        return isDissociatedFromPrinterPaperSize();
    }

    public TwipSize getMaxPageSize() {
        return getCustomPageSize();
    }

    public TwipSize getDefaultSize() {
        return getPrinterPageSize();
    }

    public int getPageCount() {
        return getPageWidthMultiplier();
    }

    public TwipSize getPaperSize() {
        return isDissociatedFromPrinterPaperSize() ? getCustomPageSize() : getPrinterPageSize();
    }

    // The data engine's check for data source changes: fields in use, then the consistency check
    // (as the data source manager of the other copy calls them).
    public void clearModified() {
        updateFieldsInUse();
    }

    public void applyModifications() throws ReportModificationException {
        checkForConsistency(false);
    }

    public FormulaFieldDefinitionBase createFormulaField(String name, FormulaType formulaType, FormatFormulaNameIndex formatFormulaNameIndex, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, ReportObject reportObject, String styleName) throws FormulaException {
        return checkFormula(name, formulaType, formatFormulaNameIndex, text, syntax, nullTreatment, reportObject, styleName);
    }

    public Set<?> getFieldDependencies(Set<FieldDefinition> fields) {
        return getObjectsDependingOnFields(fields);
    }

    public void validate() throws ReportDefinitionException {
        checkForConsistency(false);
    }

    // Database verification and data connection changes bracket their work with these.
    public void refreshFormulas() {
        beginVerifyDatabase();
    }

    public void rebuildIndexes() throws ReportDefinitionException {
        endVerifyDatabase();
    }

    public void commitChanges() {
        beginChangingDataModel();
    }

    public void rollbackChanges() {
        endChangingDataModel();
    }

    public boolean isEditable() {
        return !isReadOnly();
    }

    public void setEditable(boolean editable) {
        setReadOnly(!editable);
    }

    // Unsaved (uncommitted) changes are the document's modified flag: edits raise it, saving clears it.
    public boolean isDirty() {
        return getDocument().isModified();
    }

    public boolean hasChanges() {
        return isDirty();
    }

    public boolean hasPendingChanges() {
        return isDirty();
    }

    public boolean isSaved() {
        return !isDirty();
    }

    public void setSaved(boolean saved) {
        getDocument().setModified(!saved);
    }

    // The title is the document's summary info title.
    public void setTitle(String title) {
        getDocument().setTitle(title);
    }

    public IReportDataFoundation getDataFoundation() {
        return getReportDataFoundation();
    }

    public Comparator<String> getStringComparator() {
        return fetchStringComparison();
    }

    public List<AreaPair> getAllAreaPairs() {
        return getAreaPairs();
    }

    public AreaPair.PageAreaPair getPageAreaPair() {
        return getPagePair();
    }

    public AreaPair.ReportAreaPair getReportAreaPair() {
        return getReportPair();
    }

    public AreaPair.DetailAreaPair getDetailAreaPair() {
        return getDetailPair();
    }

    public int getGroupCount() {
        return getNGroupAreaPairs();
    }

    public AreaPair.GroupAreaPair getGroupAreaPair(int groupIndex) {
        return getNthGroupAreaPair(groupIndex);
    }

    public AreaPair findAreaPair(AreaPairKind kind, int groupIndex) {
        return getAreaPair(kind, groupIndex);
    }

    public AreaPair.GroupAreaPair findGroupAreaPair(FieldDefinition conditionField, int occurrence) throws AreaPair.GroupAreaPair.NotFoundException {
        AreaPair.GroupAreaPair pair = findGroupByConditionField(conditionField, occurrence);
        if (pair == null) {
            throw AreaPair.GroupAreaPair.NotFoundException.getInstance();
        }
        return pair;
    }

    public AreaPair.GroupAreaPair findGroupAreaPairForField(FieldDefinition conditionField, int occurrence) {
        return findGroupByConditionField(conditionField, occurrence);
    }

    public Section getSectionByCode(final SectionCode sectionCode) {
        return getSection(sectionCode);
    }

    public Area getAreaByCode(final AreaCode areaCode) {
        return getArea(areaCode);
    }

    public List<Section> getAllSections() {
        return getSections();
    }

    public int getSectionCount() {
        return getSections().size();
    }

    public void addSection(Section section) {
        insertSection(section);
    }

    public void deleteSection(Section section) {
        removeSection(section);
    }

    public List<Guideline> getGuidelines() {
        return getVertGuidelines();
    }

    public List<SortField> getSortFields() {
        return getRecordSortFields();
    }

    public int getSortFieldCount() {
        return getRecordSortFields().size();
    }

    public SortField getSortField(final int i) {
        return getRecordSortFields().get(i);
    }

    public void setSortFields(List<SortField> sortFields) {
        setRecordSortFields(sortFields);
    }

    public void setGroupSummarySorts(List<SortField> sorts) {
        setGroupSortFields(sorts);
    }

    public ReportOptions getSettings() {
        return getReportOptions();
    }

    public ReportOptionsDescription getOptions() {
        return getReportOptionsDescription();
    }

    public void setOptions(ReportOptionsDescription options) {
        setReportOptions(options);
    }

    public Margins getPageMargins() {
        return getMargins();
    }

    public void setPageMargins(Margins margins) {
        setMargins(margins);
    }

    public boolean isMarginsAutoUpdate() {
        return getAutoUpdateMargins();
    }

    public void setMarginsAutoUpdate(boolean autoUpdate) {
        setAutoUpdateMargins(autoUpdate);
    }

    public boolean isChangingStructure() {
        return isReportStructureChanging();
    }

    public ReportAlert getReportAlert(final String alertName) {
        return getReportAlertByName(alertName);
    }

    public ReportAlert getAlert(String alertName) {
        return getReportAlertByName(alertName);
    }

    public ReportAlert findAlert(String alertName) {
        return getReportAlertByName(alertName);
    }

    public void removeAlert(String alertName) {
        removeReportAlert(alertName);
    }

    public List<BurstingField> getBurstingFields() {
        return getBurstingIndexFieldList();
    }

    public int getBurstingFieldCount() {
        return getBurstingIndexFieldList().size();
    }

    public BurstingField getBurstingField(String formulaName) {
        return getBurstingFieldbyFormulaForm(formulaName);
    }

    public ReportObjectReference getReportObjectReference(ReportObject reportObject) {
        return objectToReference(reportObject);
    }

    public ReportObjectReference createReference(ReportObject reportObject) {
        return objectToReference(reportObject);
    }

    public ReportObject getReportObjectByReference(ReportObjectReference reference) {
        return referenceToObject(reference);
    }

    public ReportObject resolveReference(ReportObjectReference reference) {
        return referenceToObject(reference);
    }

    public ReportObject getReportObject(String name) {
        return findReportObjectByName(name);
    }

    public SubreportObject getSubreportObject(String subreportName) {
        return getSubreportByName(subreportName);
    }

    public SubreportObject findSubreportObject(ReportDocument newChild) {
        return getSubreportByDocument(newChild);
    }

    public SubreportObject findSubreportByDocument(ReportDocument document) {
        return getSubreportByDocument(document);
    }

    public ParameterLinkObject getParameterLinkObject(ReportDocument subreportDocument) {
        return findLinkObject(subreportDocument);
    }

    public CrossTabObject getCrossTabObject(final int index) {
        return getNthCrossTabObject(index);
    }

    public CrossTabObject findCrossTab(String name) {
        return findCrossTabByName(name);
    }

    public void addCrossTab(CrossTabObject crossTab) {
        addCrossTabObject(crossTab);
    }

    public void removeCrossTab(CrossTabObject crossTab) {
        detachCrossTabObject(crossTab);
    }

    public FieldHeadingObject getFieldHeadingObject(String fieldObjectName) {
        return findFieldHeading(fieldObjectName);
    }

    public FieldHeadingObject findHeadingObject(String fieldObjectName) {
        return findFieldHeading(fieldObjectName);
    }

    public void addObject(ReportObject reportObject, Section section, TwipRect bounds, int index) {
        insertObject(reportObject, section, bounds, index);
    }

    public boolean renameObject(ReportObject reportObject, String newName) {
        return changeObjectName(reportObject, newName);
    }

    public void setObjectName(ReportObject reportObject, String name) {
        changeObjectName(reportObject, name);
    }

    public boolean forEachReportObject(ForEachReportObjectMethodProvider method, Object localData) {
        return forEachObject(method, localData);
    }

    public List<ReportObject> getEndingDrawingObjects(Section section) {
        return getEndingLineBoxObjectList(section);
    }

    public FormulaFieldDefinition addFormula(String name, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment) {
        return addNewFormula(name, text, syntax, nullTreatment);
    }

    public FormulaFieldDefinition removeFormulaField(String name) {
        return removeFormula(name);
    }

    public void renameFormulaField(FormulaFieldDefinition field, String newName) {
        setFormulaName(field, newName);
    }

    public void renameParameterField(ParameterFieldDefinition field, String newName) {
        setParameterFieldName(field, newName);
    }

    public void renameRunningTotalField(RunningTotalFieldDefinition field, String newName) {
        setRunningTotalFieldName(field, newName);
    }

    public void renameSqlExpression(SQLExpressionFieldDefinition field, String newName) {
        setSQLExpressionFieldName(field, newName);
    }

    public void setSqlExpressionFormula(SQLExpressionFieldDefinition field, String formulaText) {
        setSQLExpressionText(field, formulaText);
    }

    public SQLExpressionFieldDefinition addSQLExpression(String name, String formulaText, boolean hasValueType) {
        return addNewSQLExpression(name, formulaText, hasValueType);
    }

    public SQLExpressionFieldDefinition createSqlExpression(String name, String formulaText, boolean hasValueType) {
        return addNewSQLExpression(name, formulaText, hasValueType);
    }

    public RunningTotalFieldDefinition addRunningTotalField(String name, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondSummarizedField, int operationParameter, RunningTotalConditionProperty resetCondition, RunningTotalConditionProperty evaluateCondition) {
        return addNewRunningTotal(name, summarizedField, operation, secondSummarizedField, operationParameter, resetCondition, evaluateCondition);
    }

    public void updateRunningTotalField(RunningTotalFieldDefinition field, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondSummarizedField, int operationParameter, RunningTotalConditionProperty resetCondition, RunningTotalConditionProperty evaluateCondition) {
        editRunningTotal(field, summarizedField, operation, secondSummarizedField, operationParameter, resetCondition, evaluateCondition);
    }

    public void removeRunningTotalField(RunningTotalFieldDefinition field) {
        removeRunningTotal(field);
    }

    public ParameterFieldDefinition addParameterField(String name, String promptText, boolean typeOnly, ParameterFieldOptions options, PromptValueHolder values) {
        return addNewParameter(name, promptText, typeOnly, options, values);
    }

    public void updateParameterField(ParameterFieldDefinition field, String promptText, ParameterFieldOptions options, PromptValueHolder values) {
        editParameter(field, promptText, options, values);
    }

    public void removeParameterField(ParameterFieldDefinition field, boolean notify) {
        removeParameter(field);
    }

    public void addXmlTag(String tagName) {
        addXmlTagNameToArray(tagName);
    }

    public void addXmlTagName(String tagName) {
        addXmlTagNameToArray(tagName);
    }

    public boolean isXmlReport() {
        return getXMLUseUniqueNames();
    }

    public boolean usesObjectXmlNames() {
        return getXMLUseUniqueNames();
    }

    public boolean useLocalizedTagNames() {
        return getXMLUseUniqueNames();
    }

    public String normalizeXmlName(String name, boolean unique) {
        return createUniqueXmlTagName(name, unique);
    }

    public String getLocalizedString(String key) {
        return ReportDefinitionResources.loadString(getLocale(), key);
    }

    public void applyAreaAttributes(Area area, Collection attributes) {
        setAreaProperties(area, attributes);
    }

    public void applyGroupAreaAttributes(AreaPair.GroupAreaPair groupAreaPair, Collection attributes) {
        setGroupAreaPairProperties(groupAreaPair, attributes);
    }

    public void applyFieldElementProperties(FieldElement element, Collection<FormattingAttribute> attributes, TextObject textObject) {
        setFieldProperties(element, attributes, textObject);
    }

    public void applyFieldElementAttributes(FieldElement element, Collection<FormattingAttribute> attributes, TextObject textObject) {
        setFontColourProperties(element, (Collection) attributes, textObject);
    }

    public void applyFormatProperties(ReportObject reportObject, FormatProperties properties) {
        setFormatProperties(reportObject, properties);
    }

    public void applyFormattingAttributes(ReportObject reportObject, Collection<FormattingAttribute> attributes) {
        setFormatProperties(reportObject, attributes);
    }

    public void setFormattingAttributes(ReportObject reportObject, Collection attributes) {
        setReportPartBookmark(reportObject, attributes);
    }

    public void setBookmark(ReportObject reportObject, ReportPartBookmark bookmark) {
        setReportPartBookmark(reportObject, bookmark);
    }

    public ReportObject findFieldObject(FieldDefinition field) {
        return getFieldObjectByDefinition(field);
    }

    public Collection findReferences(Set fieldDefinitions) {
        return getObjectsDependingOnFields(fieldDefinitions);
    }

    public LogicalFont getFont(int fontId) {
        return getDefaultFont(fontId);
    }

    public LogicalFont getLogicalFont(final int formattingAttribute) {
        return getDefaultFont(formattingAttribute);
    }

    public LogicalFont getStyleFont(int styleId) {
        return getDefaultFont(styleId);
    }

    public int getPageContentHeight() {
        return getPageContentSize().getHeight();
    }

    public void placeObject(ReportObject reportObject, int index) {
        moveObjectOrder(reportObject, index);
    }

    public void removeObject(ReportObject reportObject) {
        clearObject(reportObject);
    }

    public void registerCrossTab(CrossTabObject crossTab) {
        addCrossTabObject(crossTab);
    }

    public void reorderGroupAreaPairs(AreaPair[] newOrder) {
        adjustGroupAreaPair(newOrder);
    }

    public void notifySectionsChanged() {
        updateSectionList();
    }

    public void sectionsChanged() {
        updateSectionList();
    }

    public void setCustomFunctionFormula(CustomFunctionFieldDefinition function, String name) throws ReportModificationException {
        setCustomFunctionName(function, name);
    }

    public void setUseCustomPageSize(boolean useCustomPageSize) {
        setDissociateWithPrinterPaperSize(useCustomPageSize);
    }

    public void setMarginFormulas(FormulaFieldDefinition left, FormulaFieldDefinition top, FormulaFieldDefinition right, FormulaFieldDefinition bottom) {
        marginFormulas.setLeft(left);
        marginFormulas.setTop(top);
        marginFormulas.setRight(right);
        marginFormulas.setBottom(bottom);
    }

    public void setMarginFormulas(MarginFormulas formulas) {
        setMarginFormulas(formulas.getLeft(), formulas.getTop(), formulas.getRight(), formulas.getBottom());
    }

    public boolean isDeferringUpdates() {
        return isChangingStructure();
    }

    public ReportMissingFeatures getMissingFeatures() {
        return document.getMissingFeatures();
    }

    public List<DrawingObject> getDrawingObjectsEndingIn(Section section) {
        List<DrawingObject> list = new ArrayList<DrawingObject>();
        for (ReportObject ro : getEndingLineBoxObjectList(section)) {
            list.add((DrawingObject) ro);
        }
        return list;
    }

    public List<DrawingObject> getDrawingObjects(Section section) {
        return getDrawingObjectsEndingIn(section);
    }

    public void addAlert(String alertName, boolean enabled, String message, FormulaDescription alertFormula, FormulaDescription alertCondition) {
        addReportAlert(alertName, enabled, message, alertFormula, alertCondition);
    }

    public void setCustomPageSize(TwipSize pageSize) {
        // Its callers hand a laid-out size (getPageSize, getCustomPageSize); the custom size is the
        // paper's (upright) size, which getCustomPageSize turns by the printer's orientation.
        if (pageSize != null && pageSize.getWidth() > pageSize.getHeight()) {
            pageSize = new TwipSize(pageSize.getHeight(), pageSize.getWidth());
        }
        setCustomPageSize(pageSize, LogicalReportPageSize.create(pageSize).getPaperSizeInt());
    }

    public void formulasChanged() {
        invalidateFieldsInUse();
    }

    /**
     * Recomputes the fields in use after a change to an object or a field it shows.
     */
    public void refresh() {
        updateFieldsInUse();
    }

    /**
     * Rebuilds the section list and the fields in use after the group structure changed.
     */
    public void updateGroups() {
        updateSectionList();
        invalidateFieldsInUse();
    }

    /**
     * Rebuilds the section list after section settings changed.
     */
    public void updateLayout() {
        updateSectionList();
    }

    /**
     * Compiles the formulas in use again, so that each one holds its current error state. A
     * formula that fails keeps its error; the failure goes no further.
     */
    public void updateFormulaErrors() {
        try {
            compileAllInUseFormulas(getDocument().getNullFormulaContext(), true);
        } catch (FormulaException e) {
            logger.debug("formula errors after a report change", e);
        }
    }

    /**
     * Web pagination is derived from the dissociation flag and the margin formulas
     * (isWebPaginationSetting); the callers set those before this call, so no separate flag is
     * kept.
     */
    public void setWebPagination(boolean webPagination) {
    }

    public void adjustTracers() {
        invalidateFieldsInUse();
    }

    /**
     * The link formula of a subreport link evaluated in a group.
     */
    public FormulaFieldDefinition getPrimaryLinkFormula() {
        return getGroupSelectionFormula();
    }

    public FormulaFieldDefinition getSecondaryLinkFormula() {
        return getRecordSelectionFormula();
    }

    /**
     * Rebuilds the fields in use after a change of the fields a visualization sorts on.
     */
    public void refreshFields() {
        updateFieldsInUse();
    }
    /**
     * On-demand state: the fields in use are worked out again when next asked for.
     */
    public void resetState() {
        invalidateFieldsInUse();
    }

    /**
     * The more aggressive rollbackChanges: the pending changes are rolled back and the on-demand
     * state is dropped too.
     */
    public void reset() {
        rollbackChanges();
        resetState();
    }

    /**
     * A new enabled alert named after its number, with an empty message formula and no condition.
     * An alert made for editing is handed back only; any other joins the report's alerts.
     */
    public ReportAlert createReportAlert(final int newAlertNum, boolean forEdit) {
        ReportAlert alert = ReportAlert.create(this, "Alert" + newAlertNum, true, "", null, null);
        if (!forEdit) {
            addReportAlert(alert);
        }
        return alert;
    }

    /**
     * Group levels of the alerts are worked out again, then the alerts are sorted by them.
     */
    public void refreshAlerts() {
        adjustReportAlerts();
        sortReportAlerts();
    }

    /**
     * Unsaved formula changes: the document is modified and some formula's code no longer matches
     * its text.
     */
    public boolean hasFormulaChanges() {
        if (!isDirty()) {
            return false;
        }
        for (FormulaFieldDefinitionBase formula : fieldManager.getFormulaFieldBases()) {
            if (!formula.isCodeValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The report keeps together as its report header area does.
     */
    public boolean isKeepTogether() {
        Area reportHeader = getArea(AreaCode.reportHeader);
        return reportHeader != null && reportHeader.getSectionProperties().isKeepTogether();
    }

    /**
     * The pages stand for the whole report once no change of the report structure is open.
     */
    public boolean isPaginationComplete() {
        return !changingReportStructure;
    }

    /**
     * Sections can't be edited in a read-only definition.
     */
    public boolean isSectionLocked() {
        return isReadOnly();
    }

    public boolean isRecordsSorted() {
        return !getRecordSortFields().isEmpty() || getGroupCount() > 0;
    }

    /**
     * The formula form of a formula field's name, e.g. "{@name}".
     */
    public String getFormulaName(String name) {
        return "{@" + name + "}";
    }

    public void resetLayout() {
        updateLayout();
    }

    public void saveChanges() {
        commitChanges();
    }

    public void reloadData() {
        getDocument().getDataSourceManager().refreshDataSources();
    }
    /**
     * The section of the given name (the name the SDK's sections carry), or null.
     */
    public Section getSection(String sectionCode) {
        for (Section section : getSections()) {
            if (section.getName().equalsIgnoreCase(sectionCode)) {
                return section;
            }
        }
        return null;
    }

    /**
     * The area whose code reads as the given text (as AreaCode.toString writes it), or null.
     */
    public Area getArea(String code) {
        for (AreaPair areaPair : getAreaPairs()) {
            Area[] areas = { areaPair.getPrimaryArea(), areaPair.getSecondaryArea() };
            for (Area area : areas) {
                if (area != null && String.valueOf(area.getAreaCode()).equals(code)) {
                    return area;
                }
            }
        }
        return null;
    }
    /**
     * An object moved to another area pair: the section list and the fields in use are worked out
     * again and the document is marked modified.
     */
    public void notifyAreaChanged() {
        updateSectionList();
        invalidateFieldsInUse();
        getDocument().setModified(true);
    }

    public boolean hasSubreportOrOle() {
        for (Section section : getSections()) {
            for (ReportObject reportObject : section.getReportObjects()) {
                if (reportObject instanceof SubreportObject || reportObject instanceof OleObject) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a suppressed or hidden (drill-down) section or area holds report objects.
     */
    public boolean hasHiddenAreaContent() {
        for (Section section : getSections()) {
            if ((section.isHidden() || section.isCollapsedSection()) && !section.getReportObjects().isEmpty()) {
                return true;
            }
        }
        return false;
    }
    /**
     * A parameter bound to an existing prompt of an existing list-of-values network, registered
     * with the field manager under its name (an existing parameter of that name is returned as it
     * is). An auto-created parameter (a subreport link's) is made nullable, as it was before it was
     * saved; the parameter keeps no show-description flag of its own.
     */
    public ParameterFieldDefinition addDCPParameterField(String name, String originalName, boolean autoCreated, java.util.UUID promptUUID, java.util.UUID lovNetworkUUID, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewer, boolean showDescriptionOnViewer) {
        ParameterFieldDefinition field = this.fieldManager.createParameterField(name, originalName, autoCreated, promptUUID, lovNetworkUUID, showOnViewer);
        this.document.setModified(true);
        return field;
    }
    /**
     * An object lost a field it showed: the fields in use are worked out again and the document
     * is marked modified, so the object is processed again without it.
     */
    void invalidateObject(ReportObject reportObject) {
        invalidateFieldsInUse();
        this.document.setModified(true);
    }
}
