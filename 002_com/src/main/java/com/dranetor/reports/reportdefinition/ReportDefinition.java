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
import com.priterio.reportformulacomponent.FormulaType;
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

final class ReportDefinition
    extends ReportContext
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

    private FieldManager fieldManager = null;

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

    private PromptManager promptManager = null;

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
    private MultiColumnInfo multiColumnInfo = MultiColumnInfo.DEFAULT_MULTICOLUMN_INFO;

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
    private XMLValidationType xmlValidationType = XMLValidationType.none;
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
        this.reportOptions = new ReportOptions ();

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
            this.iSortManager.dispose ();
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
            areaPair.changed ( ChangeType.toBeDeleted );

            itrAreaPair.remove ();
        }

        if ( this.flashTempFileManager != null ) {
            this.flashTempFileManager.destroy ();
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
            ReportCommand command1 = DeleteGroupAreaPairCommand.CreateCommand(this.getDocument(), i);
            this.getDocument().performCommand(command1);
        }
    }
}


    /*
     * (non-Javadoc)
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#isFailOnMaxPageSizeError()
     */
    public static boolean isFailOnMaxPageSizeError () {
		// The configuration value must be a Boolean; it is unboxed directly.
		return ((Boolean) Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.FAIL_LOADING_ON_MAX_PAGE_SIZE_ERROR)).booleanValue();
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
            maximumPageSize = ( (Integer)Engine.getDefault ().getConfigurationManager ().getValue ( ConfigurationManager.MAXIMUM_PAGESIZE ) ).intValue ();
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

        if (this.document.isMainDocument()) {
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
            reportOptions.setGlobalOptionsSettings();
        }

        // create prompt manager
        promptManager = new PromptManager(this);

        // Init the rowset manager
        this.rowsetManager = new RowsetManager ( this );

        // Init FieldManager before any field definitions are constructed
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
        iSortManager.removeISortObjects ();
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
        this.fieldManager = new FieldManager ( this );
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
        return document.isMainDocument() ? printer : document.getMainReportDocument().getReportDefinition().getPrinter();
    }

    public FontManager getFontManager () {
        // Same forwarding as getPrinter: subreports share the main report's font manager.
        return document.isMainDocument() ? fontManager : document.getMainReportDocument().getReportDefinition().getFontManager();
    }


    /**
     * @see com.dranetor.reports.reportdefinition.IReportDefinition#getDefaultFont(int)
     */
    public LogicalFont getDefaultFont ( int defaultFontId ) {
        return FawkesOptions.getDefaultFont ( getFontManager (), getLocale (), defaultFontId );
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
            field = area.getHeader ().getFieldObjectByDefinition ( fDef );
            if ( field != null ) {
                return field;
            }
            field = area.getFooter ().getFieldObjectByDefinition ( fDef );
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
                        groupOption.getCondition () == condition ) {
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
            if ( areaPair.isPageArea () ) {
                return ( PageAreaPair ) areaPair;
            }
        }
        return null;
    }

    public ReportAreaPair getReportPair () {

        for ( AreaPair areaPair : this.areaPairs ) {
            if ( areaPair.isReportArea () ) {
                return ( ReportAreaPair ) areaPair;
            }
        }
        return null;
    }

    public DetailAreaPair getDetailPair () {

        for ( AreaPair areaPair : this.areaPairs ) {
            if ( areaPair.isDetailArea () ) {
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

        for ( int i = 0; i < this.horizRuler.getNGuidelines (); ++i ) {
            if ( this.horizRuler.getNthGuideline ( i) == guideline ) {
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
        if (n >= 0 && n < this.horizRuler.getNGuidelines () ) {
            return this.horizRuler.getNthGuideline ( n );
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
            horizRuler.dispose ();
        }
        horizRuler = ruler;
    }


    public Area getAreaByKind ( final AreaPairKind areaPairKind, final int i, final boolean header ) {
        AreaPair areaPair = getAreaPair ( areaPairKind, i );
        if ( areaPair == null ) {
            return null;
        }
        return header ? areaPair.getHeader () : areaPair.getFooter ();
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
        return ( Section ) area.getSections ().get ( sectionN );
    }

    public Section getSection ( SectionCode sectionCode ) {
        return getSectionByKind ( sectionCode.getAreaPairKind (), sectionCode.getSectionN (),
                sectionCode.getGroupN (), sectionCode.getIsHeader () );
    }

    public Area getArea ( AreaCode areaCode ) {
        return getAreaByKind ( areaCode.getAreaPairKind (), areaCode.getGroupN (), areaCode.isHeader () );
    }

    /**
     * do we need an additional pass
     */
    public boolean needIntermediatePass () {
        // check for saved data to evaluate special field PageNofM
        SpecialVarFieldDefinition fdef = fieldManager.makeSpecialVarFieldDef (SpecialVarFieldType.totalPageCount);
        if ( fdef != null && fieldIsInUse (fdef) ) {
            return true;
        }

        // check to see if any report alerts are being used.
        if ( ! document.isMainDocument() && ! document.getDataSourceManager().hasTriggeredAlertsEx () ) {
            for ( ReportAlert reportAlert : reportAlertList ) {
                if ( reportAlert.isActive () ) {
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
    

}
