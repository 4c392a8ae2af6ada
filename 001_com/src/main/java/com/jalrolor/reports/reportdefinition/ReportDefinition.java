/*
 * Holds and edits everything that defines one report: its area pairs and the flat print-order
 * section list, sort and bursting fields, alerts, selection and margin formulas, grids, subreport
 * links, printer, margins and options. Adding or removing objects, sections, group pairs and sorts
 * calls invalidateFieldsInUse(), so the lazily rebuilt fieldsInUse set is gathered again on the
 * next isFieldInUse() or getFieldsInUse(). Changes then go to the owning ReportDocument's
 * listeners and set its modified flag. store() writes record 102 and then nested records in a
 * fixed order, and load() must read them back in that same order. A subreport's definition asks
 * the main document's definition for its printer and font manager. The constructor opens a
 * structure change, and fieldsInUse cannot be built until endStructureChange() closes it.
 */
package com.jalrolor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.XMLValidationType;
import com.renrotor.reports.crprompting.CRPromptingException;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.Printer;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.VersionInfo;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.CrystalQueryReportException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.TslvRecordNotFoundException;
import com.jalrolor.reports.common.archive.UniverseReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.common.enums.ReportKind;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeAreaPropertiesData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeFieldNameData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeFieldPropertiesData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeFormulaTextData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectBoundsData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectPropertiesData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeSectionHeightData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeSectionPropertiesData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ClearObjectData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.InsertObjectData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.RemoveGroupAreaData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.RemoveSectionData;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.apache.log4j.Logger;

/**
 * Registers itself as a dependent of its sort fields, bursting fields and alerts, so
 * onDependeeChanged is called back when one of them changes and can drop it from the lists here.
 */
public class ReportDefinition implements IReportDefinition, IDependeeChangedListener
{
    private static final Logger log = Logger.getLogger(ReportDefinition.class);
    private static final int marginAdjust = 360;
    /**
     * The owning document, asserted non-null in the constructor. Locale, storage, listeners, the
     * modified flag and the main/subreport distinction are all reached through it.
     */
    ReportDocument reportDocument = null;
    /**
     * True between beginStructureChange and endStructureChange. While it is true,
     * updateFieldsInUse refuses to build the set, setPerformGroupingOnServer does not mark the
     * document modified, and isLoading and isChangingStructure report true.
     */
    private boolean structureChanging = false;
    /**
     * Stored option values. Several getters and setters here delegate straight to it. load fills
     * it with loadOptions after the alerts, and setReportOptions compares against it to find what
     * changed.
     */
    private ReportOptions reportOptions = new ReportOptions();
    private DataInterface dataInterface = null;
    /**
     * Made once, either by initFieldManager or by load reading it from the archive. Both paths
     * assert it is still null first, so a definition is either initialized or loaded, never both.
     */
    private FieldDefinitionArchiver fieldManager = null;
    /**
     * Cache of the fields the report depends on. Empty means not built: updateFieldsInUse rebuilds
     * only when the set is empty, so a report that truly depends on no fields rebuilds on every
     * query.
     */
    private Set fieldsInUse = new HashSet();
    /**
     * Fields added through addExtraField and addGroupFormulasToExtraFields. They are only tracked
     * here for isExtraField and removeField; buildDependencyFieldSet does not read this set.
     */
    private Set<FieldDefinition> extraFields = new HashSet();
    /**
     * Each entry has this definition registered as a dependent, so a change notice from the field
     * reaches onDependeeChanged, which unhooks it and removes it from this list.
     */
    private List<BurstingField> burstingFields = new ArrayList();
    private boolean performGroupingOnServer = false;
    private boolean alwaysSortLocally = false;
    /**
     * Turned on by load for any report older than version 9.0, whatever the archive holds. It can
     * also be read from the archive or set through setProperty, and store writes it back.
     */
    private boolean needToVerifyForDbDriverUpgrade = false;
    /**
     * Made fresh by initDefinition or load. load then either fills it from the prompt manager
     * record or leaves it empty when the archive has no such record.
     */
    private PromptManagerImpl promptManager = null;

    /**
     * Each selection and search formula starts null. initFieldManager creates each one empty, and
     * load reads or recreates each one. Code such as mergeViewAndRecordSelectionFormula reads them
     * without null checks, so they must exist after setup.
     */
    private FormulaFieldDefinition recordSelectionFormula = null;
    private FormulaFieldDefinition recordSearchFormula = null;
    private FormulaFieldDefinition groupSelectionFormula = null;
    private FormulaFieldDefinition viewTimeRecordSelectionFormula = null;
    // The selection applied to saved data, as in the com.dranetor ReportDefinition. This file format does not store it.
    private FormulaFieldDefinition savedDataSelectionFormula = null;
    private FormulaFieldDefinition groupSearchFormula = null;
    private FormulaFieldDefinition sortFormula = null;
    // The field manager's pointer formulas for sort-distinct (1), parameter parent (10) and
    // repository filter (23); none is set until a report defines one.
    private FormulaFieldDefinition sortDistinctFormula = null;
    private FormulaFieldDefinition parameterParentFormula = null;
    private FormulaFieldDefinition repositoryFilterFormula = null;
    /**
     * Both lists hold SortField copies made by setRecordSortFields or setGroupSortFields, or
     * loaded by load. Each copy has this definition registered as a dependent.
     */
    private List recordSortFields = new ArrayList();
    private List groupSortFields = new ArrayList();

    /**
     * Strength is TERTIARY for case-sensitive comparison and SECONDARY for case-insensitive
     * comparison. setStringComparisonMethod keeps it in step with stringComparisonMethod.
     */
    private Collator collator = Collator.getInstance();
    /**
     * Starts as caseSensitive to match the collator's default TERTIARY strength, because
     * setStringComparisonMethod touches the collator only when the method actually changes.
     */
    private StringComparisonMethod stringComparisonMethod = StringComparisonMethod.caseSensitive;
    private FontManager fontManager = null;
    /**
     * INVALID_MARGINS until set. While invalid, getMargins combines it with the printer's margins
     * instead of returning it as is.
     */
    private Margins pageMargins = Margins.INVALID_MARGINS;
    /**
     * When true, setPrinter recomputes the stored margins for the new paper through
     * calcNewMargins. setMarginsAutoUpdate only allows turning it on when the stored margins are
     * valid.
     */
    private boolean autoUpdateMargins = false;
    /**
     * Only the main document holds a printer; for a subreport it stays null and getPrinter asks
     * the main document. When alternatePrinter is non-null, store saves it in place of printer.
     */
    private Printer printer = null;
    private Printer alternatePrinter = null;
    /**
     * Order matters. initDefinition adds page, report and detail pairs, insertGroupAreaPair puts
     * groups before the detail pair, group lookups count group pairs in list order, and
     * getDetailAreaPair searches from the end.
     */
    private List areaPairs = new ArrayList();
    /**
     * The flat print-order list of every section. updateSectionList and setGroupAreaPairs rebuild
     * it, and insertSectionToList and removeSection patch it. ReportObjectReference.sectionNumber
     * is an index into this list.
     */
    private List sections = new ArrayList();
    /**
     * Holds ReportObject entries that getCrossTab casts to CrossTabObject after asserting the
     * type. addCrossTabObject refuses an object already present.
     */
    private List crossTabs = new ArrayList();
    private List olapGrids = new ArrayList();
    /**
     * Each FlashObject's position in this list is the stream index that allocateStreamIndex
     * returns, so entries must not be reordered.
     */
    private List<FlashObject> flashObjects = new ArrayList();
    private List subreports = new ArrayList();
    private boolean suppressPrintingIfNoRecords = false;
    private boolean keepDataFlag = true;
    private boolean showAllHeaders = false;
    private boolean showTriggeredAlerts = true;
    /**
     * The template and subreport kinds make setObjectBounds clamp objects that reach below the
     * section bottom; other kinds take the requested bounds as given.
     */
    private ReportKind reportKind = ReportKind.standardReportKind;
    private ReportStyle reportStyle = ReportStyle.STYLE_0;
    /**
     * Null when the report has no ruler; the guideline lookups then report an empty list, -1 or
     * null, and findOldFieldHeading finds nothing.
     */
    private RulerDefinition.Horizontal horizontalRuler = null;
    private MultiColumnInfo multiColumnInfo = MultiColumnInfo.DEFAULT;
    private List reportAlerts = new ArrayList();
    private DataCacheInfo dataCacheInfo = null;
    private boolean readOnly = false;
    /**
     * -1 means not yet computed; getUsableWidth() fills it.
     */
    private int cachedWidth = -1;
    /**
     * XML tag names already taken. addUsedName returns false for a name already present, and
     * clearAllXmlTags empties the set.
     */
    private SortedSet usedNames = new TreeSet();
    private XmlTag xmlTag;
    /**
     * Picks the default report tag name in ry(): a localized name for an XML report,
     * "FormattedReport" otherwise.
     */
    private boolean isXmlReport;
    private boolean xmlFlag;
    private XMLValidationType xmlValidationType = XMLValidationType.KIND_0_INSTANCE;
    private String xmlString;
    /**
     * Values 2 to 9 widen the logical page in getLogicalPageSize. Any other value, including the
     * default 0, leaves the printer's paper width unchanged.
     */
    private int pageWidthMultiplier;
    private ReportPartBookmark reportPartBookmark;
    private boolean keepImageColourDepth = false;
    private boolean isOldHyperlink = true;
    /**
     * Maps a definition id to every AnalysisObject registered under it. A key holding two or more
     * objects marks duplicate ids, which reassignDuplicateAnalysisIds replaces before clearing the
     * map.
     */
    private MultiMap analysisMap = new MultiHashMap();
    private boolean hasAnalysisUpdates = false;
    private InteractiveSortManager interactiveSortManager;
    /**
     * Holds the top, bottom, left and right margin formulas. Its dependencies join fieldsInUse
     * through buildDependencyFieldSet, and storeWebPagination saves the four formulas when
     * hasMarginFormulas is set.
     */
    private MarginFormulas marginFormulas = new MarginFormulas();
    /**
     * Null until loadWebPagination or setPaperSizeAlt sets it. storeWebPagination reads its width
     * and height, so it must be set whenever hasMarginFormulas is true at save time.
     */
    private TwipSize customPageSize = null;
    private boolean dissociateWithPrinterPaperSize;
    private boolean hasMarginFormulas = false;
    private XsltInfo xsltInfo = null;

    /**
     * Its fields are merged into every rebuilt fieldsInUse set by updateFieldsInUse through
     * copyFieldsTo.
     */
    private final IReportDefinition.SavingLoadingSupportInfo savingLoadingSupportInfo = new IReportDefinition.SavingLoadingSupportInfo(this);
    private int previewPanelWidth = 0;

    /**
     * The option names that getProperties returns and setProperty accepts.
     */
    private static final String PREVIEW_PANEL_WIDTH_KEY = "previewPanelWidth";
    private static final String REPORT_IMPORT_DATE_TIME_WRITE_KEY = "reportImportInfo.dateTimeWrite";
    private static final String REPORT_IMPORT_REIMPORT_OPTION_KEY = "reportImportInfo.reportReimportOption";
    private static final String REPORT_IMPORT_LAST_IMPORT_KEY = "reportImportInfo.lastImportDateTime";
    private static final String REPORT_IMPORT_LOADED_DOC_PATH_KEY = "reportImportInfo.strLoadedDocPath";
    private static final String SUPPRESS_PRINTING_KEY = "SuppressPrintingIfNoRecordsSelected";
    private static final String IS_OLD_HYPERLINK_KEY = "isOldHyperlink";
    private static final String NEED_TO_VERIFY_KEY = "needToVerifyForDbDriverUpgrade";
    private static final String KEEP_IMAGE_COLOUR_DEPTH_KEY = "keepImageColourDepth";
    private static final String PAGE_WIDTH_MULTIPLIER_KEY = "pageWidthMultiplier";
    private static final String SHOW_TRIGGERED_ALERTS_KEY = "showTriggeredAlerts";
    private static final String READ_ONLY_KEY = "readOnly";
    private static final String REPORT_STYLE_KEY = "reportStyle";
    private static final String ALWAYS_SORT_LOCALLY_KEY = "alwaysSortLocally";

    /**
     * Starts in structure-changing mode, so updateFieldsInUse does not build fieldsInUse until endStructureChange ends it.
     */
    ReportDefinition(ReportDocument document)
    {
        // A definition always belongs to a document. getPrinter, getLocale, the listeners and the
        // modified flag all go through it, so a null document is rejected at once.
        CrystalAssert.a(document != null);
        this.reportDocument = document;
        // The structure change stays open until initDefinition or a caller ends it. Until then
        // updateFieldsInUse refuses to build the fields-in-use set.
        beginStructureChange();
        this.xmlTag = new XmlTag();
    }

    /**
     * Tears down in this order: the sort lists are emptied, then the bursting fields and the
     * alerts are unhooked, each area pair tells its dependents it is deleted, and the data
     * interface is closed.
     */
    void dispose()
    {
        // Passing empty lists unregisters this from every sort field, clears each old field and
        // marks the document modified.
        setRecordSortFields(Collections.EMPTY_LIST);
        setGroupSortFields(Collections.EMPTY_LIST);
        removeAllBurstingFields();
        removeAllReportAlerts();

        // The iterator's remove keeps the list consistent while each pair notifies. The flat
        // sections list is not cleared here.
        Iterator it = this.areaPairs.iterator();
        while (it.hasNext())
        {
            AreaPair pair = (AreaPair)it.next();
            pair.notifyDependentsOfType(ChangeType.DELETED);
            it.remove();
        }

        if (this.dataInterface != null)
            this.dataInterface.close();
    }

    public void onDependeeChanged(Object sender, ChangeType changeType, Object eventData)
    {
        // Only change code 2 is acted on, and only when it comes from a SortField or a
        // BurstingField; any other code or sender is ignored.
        switch (changeType.getCode())
        {
        case 2:
            if ((sender instanceof SortField))
            {
                SortField sortField = (SortField)sender;
                // Unhooks first, so the field being dropped no longer calls back into this
                // definition.
                sortField.removeDependent(this);

                CrystalAssert.a((this.recordSortFields.indexOf(sortField) != -1) || (this.groupSortFields.indexOf(sortField) != -1));

                // Removes from both lists because the assertion only shows the sort field is in
                // one of them; removing from the list that lacks it does nothing.
                this.recordSortFields.remove(sortField);
                this.groupSortFields.remove(sortField);
            }
            else if ((sender instanceof BurstingField))
            {
                // The same unhook-then-remove sequence for a bursting field, which lives only in
                // burstingFields.
                BurstingField burstingField = (BurstingField)sender;
                burstingField.removeDependent(this);

                CrystalAssert.a(this.burstingFields.indexOf(burstingField) != -1);

                this.burstingFields.remove(burstingField);
            }
        }
    }

    void initDefinition(DataInterface dataInterface)
    {
        // The short form used for a main document: no printer is passed, so the document creates
        // its own, full page areas are built, and because the printer argument is null the
        // structure change is closed at the end.
        initDefinition(dataInterface, null, true, true);
    }

    /**
     * The main document creates its own printer and font manager. A subreport must have neither,
     * because getPrinter() and getFontManager() delegate to the main report.
     */
    void initDefinition(DataInterface dataInterface, Printer printer, boolean bCreateFullReport, boolean bCreateAreas)
    {
        // The data interface must be set before initFieldManager, which builds the field manager
        // over it.
        CrystalAssert.a(dataInterface != null);
        this.dataInterface = dataInterface;

        // Only the main document gets its own printer and font manager; a subreport must arrive
        // with neither and leaves both null.
        if (this.reportDocument.isRoot())
        {
            this.printer = printer;
            // Printer.createPrinter(false) supplies a printer when the caller passes none.
            if (this.printer == null) this.printer = Printer.createPrinter(false);
            CrystalAssert.a(this.printer != null);

            this.fontManager = new FontManager();
            CrystalAssert.a(this.fontManager != null);
        }
        else
        {
            CrystalAssert.a(printer == null, "A subreport uses the printer and font manager of its parent");
            CrystalAssert.a(this.printer == null, "A subreport uses the printer and font manager of its parent");
            CrystalAssert.a(this.fontManager == null, "A subreport uses the printer and font manager of its parent");
        }

        if (bCreateAreas) this.reportOptions.noOp();

        // The comparison method follows the case-sensitivity option from the start, so the
        // collator strength matches whatever the options hold.
        if (isCaseSensitiveStrings())
            setStringComparisonMethod(StringComparisonMethod.caseSensitive);
        else {
            setStringComparisonMethod(StringComparisonMethod.caseInsensitive);
        }

        // Fresh caches and managers for a new report; load builds the same objects from the
        // archive instead.
        this.dataCacheInfo = new DataCacheInfo();
        this.promptManager = new PromptManagerImpl(this);

        // Creates the field manager and its seven empty built-in formulas; it asserts that none of
        // them exists yet.
        initFieldManager();

        this.interactiveSortManager = new InteractiveSortManager();

        // With bCreateFullReport the report gets a page area pair; without it, only report and
        // detail pairs exist and getPageAreaPair returns null.
        AreaPair.PageAreaPair pageAreaPair = null;
        if (bCreateFullReport)
        {
            pageAreaPair = new AreaPair.PageAreaPair(this);
            // Pairs are listed page, report, detail. Later insertGroupAreaPair puts each group
            // before the detail pair.
            this.areaPairs.add(pageAreaPair);
        }

        AreaPair.ReportAreaPair reportAreaPair = new AreaPair.ReportAreaPair(this);
        this.areaPairs.add(reportAreaPair);

        AreaPair.DetailArea detailArea = new AreaPair.DetailArea(this);
        this.areaPairs.add(detailArea);

        // The flat order built here is report header, page header, detail, report footer, page
        // footer. This is what updateSectionList produces for a report without groups, so the two
        // stay in agreement.
        this.sections.add(reportAreaPair.getTopSection(0));
        if (bCreateFullReport) this.sections.add(pageAreaPair.getTopSection(0));
        this.sections.add(detailArea.getTopSection(0));
        this.sections.add(reportAreaPair.getBottomSection(0));
        if (bCreateFullReport) this.sections.add(pageAreaPair.getBottomSection(0));

        // The structure change is closed here only when no printer was supplied, using the short
        // form that skips refreshing parameters and checking the printer. A caller that passes a
        // printer must end the structure change itself.
        if (printer == null) {
            endStructureChange(true);
        }
    }

    public ReportDocument getReportDocument() {
        return this.reportDocument;
    }

    private void initFieldManager() {
        CrystalAssert.a(this.dataInterface != null);

        CrystalAssert.a(this.fieldManager == null);
        this.fieldManager = new FieldDefinitionArchiver(this.dataInterface);
        this.fieldManager.initialize();

        CrystalAssert.a(this.recordSelectionFormula == null);
        this.recordSelectionFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.recordSelectionFormula);

        CrystalAssert.a(this.recordSearchFormula == null);
        this.recordSearchFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.recordSearchFormula);

        CrystalAssert.a(this.groupSelectionFormula == null);
        this.groupSelectionFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.groupSelectionFormula);

        CrystalAssert.a(this.viewTimeRecordSelectionFormula == null);
        this.viewTimeRecordSelectionFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.viewTimeRecordSelectionFormula);

        CrystalAssert.a(this.savedDataSelectionFormula == null);
        this.savedDataSelectionFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.savedDataSelectionFormula);

        CrystalAssert.a(this.groupSearchFormula == null);
        this.groupSearchFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.groupSearchFormula);

        CrystalAssert.a(this.sortFormula == null);
        this.sortFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.groupSortOrderFormula);
    }

    public Printer getPrinter()
    {
        if (this.reportDocument.isRoot()) return this.printer;
        // A subreport walks to the main document on every call, so it always sees the main
        // document's current printer.
        ReportDocument mainDocument = this.reportDocument.getMainReportDocument();
        return mainDocument.getReportDefinition().getPrinter();
    }

    public FontManager getFontManager()
    {
        if (this.reportDocument.isRoot()) return this.fontManager;
        ReportDocument mainDocument = this.reportDocument.getMainReportDocument();
        return mainDocument.getReportDefinition().getFontManager();
    }

    /**
     * Looks the font up through getFontManager(), which for a subreport is the main document's
     * manager, and the document's locale.
     */
    public LogicalFont getLogicalFont(int fontID)
    {
        return FawkesOptions.getLogicalFont(getFontManager(), getLocale(), fontID);
    }

    public IFieldManager getFieldManager() {
        return this.fieldManager;
    }

    public InteractiveSortManager getInteractiveSortManager() {
        return this.interactiveSortManager;
    }

    public int getAreaPairCount() {
        return this.areaPairs.size();
    }

    public AreaPair getAreaPair(int areaPairN)
    {
        return (AreaPair)this.areaPairs.get(areaPairN);
    }

    /**
     * A linear scan over every area pair. The group lookups below call it or scan the same way, so
     * each costs time in proportion to the number of area pairs.
     */
    public int getGroupCount() {
        int result = 0;
        for (int areaPairN = 0; areaPairN < getAreaPairCount(); areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isGroupPair()) {
                result++;
            }
        }
        return result;
    }

    /**
     * The group area pairs in list order, in a new list (as the com.dranetor
     * ReportHelper.getGroupAreaPairs gathers them); changing the list changes no area pair.
     */
    public List getGroupAreaPairs()
    {
        List groupAreaPairs = new ArrayList();
        for (int areaPairN = 0; areaPairN < getAreaPairCount(); areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isGroupPair()) {
                groupAreaPairs.add(areaPair);
            }
        }
        return groupAreaPairs;
    }

    /**
     * groupN counts only group pairs, in list order. With pairs [page, report, group A, group B,
     * detail], groupN 1 gives group B. A negative or too large groupN gives null, because the
     * count never reaches 0.
     */
    public AreaPair.GroupAreaPair getGroupAreaPair(int groupN)
    {
        for (int areaPairN = 0; areaPairN < getAreaPairCount(); areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isGroupPair()) {
                if (groupN == 0) return (AreaPair.GroupAreaPair)areaPair;
                groupN--;
            }
        }
        return null;
    }

    /**
     * Level 0 is the report pair, levels 1 to n are group pairs 0 to n-1, and level n+1 is the
     * detail pair. With two groups, level 2 gives the second group and level 3 the detail. A level
     * above n+1 asserts and still returns the detail pair.
     */
    public AreaPair getAreaPairFromGroupingLevel(int groupNumber)
    {
        if (groupNumber == 0) return getReportAreaPair();
        if (groupNumber > getGroupCount()) {
            CrystalAssert.a(groupNumber == getGroupCount() + 1, "Failed Assert: groupLevel == getNGroupAreaPairs () + 1");
            return getDetailAreaPair();
        }
        return getGroupAreaPair(groupNumber - 1);
    }

    public int getNOriginalOrderGroupAreaPairs() {
        int result = 0;
        for (int areaPairN = 0; areaPairN < getAreaPairCount(); areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isGroupPair()) {
                AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)areaPair;
                // Only original-order groups count.
                if (groupAreaPair.getGroupCondition().getSortDirection() == SortDirection.originalOrder) result++;
            }
        }
        return result;
    }

    /**
     * The index counts original-order groups only. With groups [ascending, original, original],
     * index 1 gives the third group, and index 2 gives null.
     */
    public AreaPair.GroupAreaPair getNthOriginalOrderGroupAreaPair(int ascendingUniqueGroupN)
    {
        for (int areaPairN = 0; areaPairN < getAreaPairCount(); areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isGroupPair()) {
                AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)areaPair;
                // Only original-order groups count.
                if (groupAreaPair.getGroupCondition().getSortDirection() == SortDirection.originalOrder) {
                    if (ascendingUniqueGroupN == 0) return groupAreaPair;
                    ascendingUniqueGroupN--;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first object found, searching area pairs in list order, or null when no area
     * pair shows the field.
     */
    public FieldObject getFieldObjectByDefinition(FieldDefinition groupField)
    {
        FieldObject fieldObject = null;
        for (int i = 0; i < this.areaPairs.size(); i++) {
            AreaPair areaPair = (AreaPair)this.areaPairs.get(i);
            fieldObject = areaPair.findFieldObject(groupField);
            if (fieldObject != null) return fieldObject;
        }
        return null;
    }

    /**
     * Matches on field identity and getGroupCondition() together. Throws instead of returning null.
     */
    public AreaPair.GroupAreaPair getGroupAreaPair(FieldDefinition groupField, int topLevelSortN)
        throws AreaPair.GroupAreaPair.NotFoundException
    {
        for (int areaPairN = 0; areaPairN < getAreaPairCount(); areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isGroupPair()) {
                AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)areaPair;
                GroupSortSpec sortInfo = groupAreaPair.getGroupCondition();
                // Both field and getGroupCondition() must match.
                if ((sortInfo.getGroupField() == groupField) && (sortInfo.getGroupCondition() == topLevelSortN)) {
                    return groupAreaPair;
                }
            }
        }
        // A shared instance from getInstance() is thrown rather than a new exception per miss.
        throw AreaPair.GroupAreaPair.NotFoundException.getInstance();
    }

    /**
     * Null for a report built without full page areas, for example through initDefinition with
     * bCreateFullReport false.
     */
    public AreaPair.PageAreaPair getPageAreaPair() {
        for (int areaPairN = 0; areaPairN < getAreaPairCount(); areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isPageArea()) return (AreaPair.PageAreaPair)areaPair;
        }
        return null;
    }

    public AreaPair.ReportAreaPair getReportAreaPair() {
        for (int areaPairN = 0; areaPairN < getAreaPairCount(); areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isReportArea()) return (AreaPair.ReportAreaPair)areaPair;
        }
        return null;
    }

    /**
     * Searches from the end because the detail pair is kept last; in a well-formed list it is
     * found on the first step.
     */
    public AreaPair.DetailArea getDetailAreaPair() {
        for (int areaPairN = getAreaPairCount() - 1; areaPairN >= 0; areaPairN--) {
            AreaPair areaPair = getAreaPair(areaPairN);
            if (areaPair.isDetailArea()) return (AreaPair.DetailArea)areaPair;
        }
        return null;
    }

    public int getSectionCount() {
        return this.sections.size();
    }

    public Section getSection(int sectionN) {
        return (Section)this.sections.get(sectionN);
    }

    public FormulaFieldDefinition getRecordSelectionFormula() {
        return this.recordSelectionFormula;
    }

    public FormulaFieldDefinition getRecordSearchFormula() {
        return this.recordSearchFormula;
    }

    public FormulaFieldDefinition getGroupSelectionFormula() {
        return this.groupSelectionFormula;
    }

    public FormulaFieldDefinition getSortDistinctFormula() {
        return this.sortDistinctFormula;
    }

    public FormulaFieldDefinition getParameterParentFormula() {
        return this.parameterParentFormula;
    }

    public FormulaFieldDefinition getRepositoryFilterFormula() {
        return this.repositoryFilterFormula;
    }

    public FormulaFieldDefinition getViewTimeSelectionFormula() {
        return this.viewTimeRecordSelectionFormula;
    }

    public FormulaFieldDefinition getViewTimeRecordSelectionFormula() {
        return this.viewTimeRecordSelectionFormula;
    }

    public FormulaFieldDefinition getSavedDataSelectionFormula() {
        return this.savedDataSelectionFormula;
    }

    public int getNRecordSortFields() {
        return this.recordSortFields.size();
    }

    public SortField by(int sortFieldN) {
        return (SortField)this.recordSortFields.get(sortFieldN);
    }

    public int getNGroupSortFields() {
        return this.groupSortFields.size();
    }

    public SortField getNthGroupSortField(int sortFieldN) {
        return (SortField)this.groupSortFields.get(sortFieldN);
    }

    public int getSectionIndex(Section section) {
        return this.sections.indexOf(section);
    }

    /**
     * The wrapper is a read-only view of the ruler's own list, so it reflects later changes to the
     * ruler but cannot be used to change it.
     */
    public List<Guideline> getGuidelines() {
        if (null == this.horizontalRuler) return Collections.emptyList();
        return Collections.unmodifiableList(this.horizontalRuler.getGuidelines());
    }

    /**
     * Compares guidelines by identity. Gives -1 when there is no ruler or the guideline is not on
     * it.
     */
    public int getVertGuidelineIndex(Guideline guideline) {
        if (this.horizontalRuler == null) {
            return -1;
        }
        for (int i = 0; i < this.horizontalRuler.getGuidelineCount(); i++) {
            if (this.horizontalRuler.getGuideline(i) == guideline) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Out-of-range indexes, including negative ones, give null instead of throwing.
     */
    public Guideline getVertGuideline(int guidelineN) {
        if (this.horizontalRuler == null) {
            return null;
        }
        if ((guidelineN < 0) || (guidelineN >= this.horizontalRuler.getGuidelineCount())) {
            return null;
        }
        return this.horizontalRuler.getGuideline(guidelineN);
    }

    public RulerDefinition.Horizontal getRulerHorizontal()
    {
        return this.horizontalRuler;
    }

    /**
     * Setting a different ruler calls clearGuidelines() on the old one first.
     */
    public void setRulerHorizontal(RulerDefinition.Horizontal horizontalRuler)
    {
        if ((this.horizontalRuler != null) && (horizontalRuler != this.horizontalRuler))
        {
            this.horizontalRuler.clearGuidelines();
        }
        this.horizontalRuler = horizontalRuler;
    }

    public Area getAreaByKind(AreaPairKind areaPairKind, int groupN, boolean isMainArea)
    {
        AreaPair areaPair = getAreaPair(areaPairKind, groupN);
        if (areaPair == null) return null;
        return isMainArea ? areaPair.getTopArea() : areaPair.getBottomArea();
    }

    public AreaPair getAreaPair(AreaPairKind areaPairKind, int groupN)
    {
        AreaPair areaPair = null;
        // Kind values map as 1 page, 2 report, 3 group (groupN picks which one), 4 detail. Any
        // other value leaves the result null. groupN is read only for kind 3.
        switch (areaPairKind.value())
        {
        case 1:
            areaPair = getPageAreaPair();
            break;
        case 2:
            areaPair = getReportAreaPair();
            break;
        case 3:
            areaPair = getGroupAreaPair(groupN);
            break;
        case 4:
            areaPair = getDetailAreaPair();
        }

        return areaPair;
    }

    public Section getSection(AreaPairKind areaPairKind, int sectionN, int groupN, boolean isMainArea)
    {
        Area area = getAreaByKind(areaPairKind, groupN, isMainArea);
        if (area == null) return null;
        // Only the upper bound of sectionN is checked here; null also comes back when the area
        // pair or area is missing.
        if (sectionN >= area.getSectionCount()) return null;
        return area.getSection(sectionN);
    }

    public Section getSection(SectionCode sectionCode) {
        return getSection(sectionCode.getAreaPairKind(), sectionCode.getSectionNumber(), sectionCode.getGroupNumber(), sectionCode.isHeader());
    }

    /**
     * isHeader() picks the top area, otherwise the bottom area.
     */
    public Area getArea(AreaCode areaCode) {
        return getAreaByKind(areaCode.getKind(), areaCode.getGroupIndex(), areaCode.isHeader());
    }

    public int indexOfAreaPair(AreaPair areaPair) {
        return this.areaPairs.indexOf(areaPair);
    }

    /**
     * Sections are walked in print order, so objects are collected in that order. A new list is
     * returned on each call.
     */
    public List getBoxObjects() {
        List list = new ArrayList();
        for (int sectionN = 0; sectionN < getSectionCount(); sectionN++) {
            Section section = getSection(sectionN);
            section.collectBoxObjects(list);
        }
        return list;
    }

    public List getLineObjects() {
        List list = new ArrayList();
        for (int sectionN = 0; sectionN < getSectionCount(); sectionN++) {
            Section section = getSection(sectionN);
            section.collectLineObjects(list);
        }
        return list;
    }

    public List getDrawingObjects() {
        List list = new ArrayList();
        for (int i = 0; i < getSectionCount(); i++) {
            getSection(i).collectDrawingObjects(list);
        }
        return list;
    }

    /**
     * True when the TotalPageCount special field is in use, when a non-main report has an alert for which isEnabled()
     * is true, or when any subreport answers true.
     */
    public boolean needIntermediatePass() {
        SpecialVarFieldDefinition numberField = this.fieldManager.findSpecialVarField(SpecialVarFieldType.TotalPageCount);
        // No TotalPageCount field gives false.
        if (numberField == null) return false;
        // True when the TotalPageCount field is in use.
        if (isFieldInUse(numberField)) return true;

        // Enabled alerts force the extra pass only in a subreport. For the main document the alert
        // loop is skipped.
        if (!this.reportDocument.isRoot()) {
            int nReportAlerts = getAlertCount(false);
            for (int alertN = 0; alertN < nReportAlerts; alertN++) {
                ReportAlert reportAlert = getReportAlertAt(alertN, false);
                if (reportAlert.isEnabled()) return true;
            }
        }

        // Recurses through nested subreports; each subreport's own definition answers for its
        // tree.
        for (int subreportN = 0; subreportN < getSubreportCount(); subreportN++) {
            SubreportObject subreportObject = getSubreport(subreportN);
            if (subreportObject.getSubreportDefinition().needIntermediatePass()) return true;
        }
        return false;
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip the section-list upkeep and
     * the fieldsInUse invalidation that the edit methods do.
     */
    public List getAreaPairList() {
        return this.areaPairs;
    }

    public DataInterface getDataInterface() {
        return this.dataInterface;
    }

    /**
     * The width stays cached until setPageMargins(Margins) or setPrinter(Printer, boolean) sets cachedWidth back to -1. It is
     * the paper width from getLogicalPageSize() minus the left and right margins from getMargins().
     */
    public int getUsableWidth() {
        if (this.cachedWidth == -1) {
            TwipSize paperSize = getLogicalPageSize();
            Margins margins = getMargins();
            // Example: paper 12240 wide with 1440 left and 1440 right margins caches 9360. With
            // pageWidthMultiplier 2 the logical width is (12240-2880)*2+2880 = 21600, so 18720 is
            // cached. clearCache also resets the cache.
            this.cachedWidth = (paperSize.getWidth() - (margins.getLeft() + margins.getRight()));
        }
        return this.cachedWidth;
    }

    public TwipSize getLogicalPageSize() {
        TwipSize paperSize = getPrinter().getPageSize();
        int pageMultiplier = this.pageWidthMultiplier;
        // Only multipliers 2 to 9 apply. The printable width is multiplied and the margins are
        // added back once: paper 12240, margins 720 and 720, multiplier 3 gives
        // (12240-1440)*3+1440 = 33840. The height stays the printer's.
        if ((pageMultiplier > 1) && (pageMultiplier < 10)) {
            Margins margins = getMargins();
            int newWidth = (paperSize.getWidth() - (margins.getRight() + margins.getLeft())) * pageMultiplier + (margins.getRight() + margins.getLeft());
            paperSize = new TwipSize(newWidth, paperSize.getHeight());
        }
        return paperSize;
    }

    public TwipSize getPageContentSize() {
        TwipSize paperSize = getLogicalPageSize();
        Margins margins = getMargins();
        // Both dimensions lose their margins. Example: 12240 by 15840 with 1440 on each side gives
        // 9360 by 12960.
        return new TwipSize(paperSize.getWidth() - (margins.getRight() + margins.getLeft()), paperSize.getHeight() - (margins.getTop() + margins.getBottom()));
    }

    public FormulaFieldDefinition getGroupSearchFormula()
    {
        return this.groupSearchFormula;
    }

    public FormulaFieldDefinition getGroupSortFormula()
    {
        return this.sortFormula;
    }

    public Locale getLocale()
    {
        return this.reportDocument.getLocale();
    }

    public StringComparisonMethod getStringComparisonMethod() {
        return this.stringComparisonMethod;
    }

    void setStringComparisonMethod(StringComparisonMethod method) {
        if (this.stringComparisonMethod != method) {
            this.stringComparisonMethod = method;
            // TERTIARY distinguishes case, and SECONDARY ignores case differences while still
            // distinguishing accents, so string comparisons follow the chosen method.
            if (this.stringComparisonMethod == StringComparisonMethod.caseSensitive)
                this.collator.setStrength(Collator.TERTIARY);
            else
                this.collator.setStrength(Collator.SECONDARY);
        }
    }

    /**
     * Returns the collator itself, not a copy. A caller who changes its strength changes
     * comparisons for the whole report.
     */
    public Comparator getCollator()
    {
        return this.collator;
    }

    // IReportDefinition names for members this class holds under other names.
    public Comparator getComparator()
    {
        return getCollator();
    }

    public int getAreaCount()
    {
        return getAreaPairCount();
    }

    public AreaPair getAreaPairAt(int i)
    {
        return getAreaPair(i);
    }

    public int getAreaIndex(AreaPair pair)
    {
        return indexOfAreaPair(pair);
    }

    public AreaPair.DetailArea getDetailArea()
    {
        return getDetailAreaPair();
    }

    boolean isCaseSensitiveStrings() {
        return this.reportOptions.isCaseSensitiveStrings();
    }

    private void setCaseSensitiveStringsOption(boolean flag) {
        // Writes the option, then reads it back, so the comparison method follows the stored
        // option value.
        this.reportOptions.setCaseSensitiveStrings(flag);
        if (isCaseSensitiveStrings())
            setStringComparisonMethod(StringComparisonMethod.caseSensitive);
        else
            setStringComparisonMethod(StringComparisonMethod.caseInsensitive);
    }

    public ReportOptions getReportOptions()
    {
        return this.reportOptions;
    }

    public ReportOptionsDescription getReportOptionsDescription() {
        return new ReportOptionsDescription(this);
    }

    void setReportOptions(ReportOptionsDescription description)
        throws ReportDefinitionException
    {
        // Each option is applied only when it differs from the current value, so an unchanged
        // description sends no notice and leaves the modified flag alone.
        if (description == null) throw new IllegalArgumentException();

        boolean docModified = false;
        boolean groupSortDataModified = false;

        // Saving data with the report is held by the document, not by reportOptions, so it is read
        // and written there.
        if (description.isSaveDataWithReport() != getReportDocument().getSaveDataWithReport()) {
            getReportDocument().setSaveDataWithReport(description.isSaveDataWithReport());
            docModified = true;
        }
        // The index and null-conversion changes set groupSortDataModified. That flag only feeds
        // docModified further down.
        if (description.isUseIndexForSpeed() != this.reportOptions.isUseIndexForSpeed()) {
            setUseIndexForSpeed(description.isUseIndexForSpeed());
            groupSortDataModified = true;
        }
        if (description.getConvertDateTimeType() != this.reportOptions.getConvertDateTimeType()) {
            this.reportOptions.setConvertDateTimeType(description.getConvertDateTimeType());
            docModified = true;
        }
        if (description.isConvertDatabaseNullToDefault() != this.reportOptions.isConvertDatabaseNullToDefault()) {
            setConvertDatabaseNullToDefault(description.isConvertDatabaseNullToDefault());
            groupSortDataModified = true;
        }
        if (description.isConvertOtherNullsToDefault() != this.reportOptions.isConvertOtherNullsToDefault()) {
            setConvertOtherNullsToDefault(description.isConvertOtherNullsToDefault());
            groupSortDataModified = true;
        }
        if (groupSortDataModified) {
            docModified = true;
        }
        // Two-pass processing can only be changed on the main document; setDebugModeOption also copies it to every
        // subreport.
        if ((description.isDebugMode() != this.reportOptions.isDebugMode()) && (getReportDocument().isRoot())) {
            setDebugModeOption(description.isDebugMode());
            docModified = true;
        }
        if ((description.isAutoArrangeLines() != this.reportOptions.isAutoArrangeLines())) {
            this.reportOptions.setAutoArrangeLines(description.isAutoArrangeLines());
            docModified = true;
        }
        if (description.isCartesianProduct() != this.reportOptions.isCartesianProduct()) {
            this.reportOptions.setCartesianProduct(description.isCartesianProduct());
            docModified = true;
        }
        if (description.isMaintainPre9Behaviour() != this.reportOptions.isMaintainPre9Behaviour()) {
            this.reportOptions.setMaintainPre9Behaviour(description.isMaintainPre9Behaviour());
            docModified = true;
        }
        if (description.isEnableHorizontalFormatting() != this.reportOptions.isEnableHorizontalFormatting()) {
            this.reportOptions.setEnableHorizontalFormatting(description.isEnableHorizontalFormatting());
            docModified = true;
        }
        if (description.isShowAllHeadersOnDrillDown() != getShowAllHeaders()) {
            setShowAllHeaders(description.isShowAllHeadersOnDrillDown());
            docModified = true;
        }
        if (description.isCaseSensitiveStrings() != this.reportOptions.isCaseSensitiveStrings()) {
            setCaseSensitiveStringsOption(description.isCaseSensitiveStrings());
            docModified = true;
        }
        if (description.isVerifyOnFirstRefresh() != this.reportOptions.isVerifyOnFirstRefresh()) {
            this.reportOptions.setVerifyOnFirstRefresh(description.isVerifyOnFirstRefresh());
            docModified = true;
        }
        if (description.isVerifyStoredProceduresOnFirstRefresh() != this.reportOptions.isVerifyStoredProceduresOnFirstRefresh()) {
            this.reportOptions.setVerifyStoredProceduresOnFirstRefresh(description.isVerifyStoredProceduresOnFirstRefresh());
            docModified = true;
        }
        if (description.isIncludeDiscardedOthersInSummaryCalculation() != this.reportOptions.isIncludeDiscardedOthersInSummaryCalculation()) {
            this.reportOptions.setIncludeDiscardedOthersInSummaryCalculation(description.isIncludeDiscardedOthersInSummaryCalculation());
            docModified = true;
        }
        // The save-data flag checked here is the document's value after the first step above.
        // Turning on both saving data and saving summaries in one description is therefore
        // accepted. Saving summaries without saved data throws. When it throws, options already
        // applied above stay applied and no notice goes out.
        if (description.isSaveSummariesWithReport() != getReportDocument().getSaveSummariesWithReport()) {
            if ((!getReportDocument().getSaveDataWithReport()) && (description.isSaveSummariesWithReport())) {
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SetSaveSummariesWithReportError");
            }

            getReportDocument().setSaveSummariesWithReport(description.isSaveSummariesWithReport());
            docModified = true;
        }
        // The zoom mode is compared as the description's mode value against the stored int.
        if (description.getZoomMode().getModeValue() != this.reportOptions.getZoomMode()) {
            this.reportOptions.setZoomMode(description.getZoomMode().getModeValue());
            docModified = true;
        }
        if (description.isCreateGroupTree() != this.reportOptions.isCreateGroupTree()) {
            this.reportOptions.setCreateGroupTree(description.isCreateGroupTree());
            docModified = true;
        }
        if (description.isDoAsyncQuery() != this.reportOptions.isDoAsyncQuery()) {
            this.reportOptions.setDoAsyncQuery(description.isDoAsyncQuery());
            docModified = true;
        }
        if (description.isSelectDistinctRecords() != this.reportOptions.isSelectDistinctRecords()) {
            this.reportOptions.setSelectDistinctRecords(description.isSelectDistinctRecords());
            docModified = true;
        }
        if (description.isBrowseDistinctRecords() != this.reportOptions.isBrowseDistinctRecords()) {
            this.reportOptions.setBrowseDistinctRecords(description.isBrowseDistinctRecords());
            docModified = true;
        }
        if (description.isRespectKeepGroupTogetherOnFirstPage() != this.reportOptions.isRespectKeepGroupTogetherOnFirstPage()) {
            this.reportOptions.setRespectKeepGroupTogetherOnFirstPage(description.isRespectKeepGroupTogetherOnFirstPage());
            docModified = true;
        }

        // One REPORT_OPTIONS_CHANGED notice covers every option that changed, and the document is
        // marked modified once.
        if (docModified) {
            getReportDocument().notifyAllListeners(ChangeType.REPORT_OPTIONS_CHANGED, null);

            getReportDocument().setModifiedFlag(true);
        }
    }

    public boolean getShowAllHeaders()
    {
        return this.showAllHeaders;
    }

    void setShowAllHeaders(boolean set) {
        this.showAllHeaders = set;
    }

    void setPageMargins(Margins margins)
    {
        // The width cache is reset because getUsableWidth depends on the margins. No listener is
        // notified here.
        this.cachedWidth = -1;
        this.pageMargins = margins;
        getReportDocument().setModifiedFlag(true);
    }

    public Margins getPageMargins()
    {
        return this.pageMargins;
    }

    /**
     * Valid stored margins are returned as they are. Otherwise the printer's margins are passed
     * through Margins.imposeMinMargin (360 twips) and combined with the stored ones. A printer that reports no margins
     * asserts and falls back to Margins.DEFAULT_MARGINS.
     */
    public Margins getMargins()
    {
        if (this.pageMargins.isValid()) return this.pageMargins;

        return getDefaultMargins().combine(this.pageMargins);
    }

    /**
     * Goes through getPrinter(), so a subreport reads the main document's printer.
     */
    public Margins getDefaultMargins()
    {
        // A null result from Margins.from means the printer gave no usable margins. The assertion
        // reports that, and the code then goes on with the fallback.
        Margins margins = Margins.from(getPrinter().getMargins());
        if (margins == null) {
            log.warn("Cannot calculate printer margins. Using default margins.");
            CrystalAssert.a(false);
            // Falls back to Margins.DEFAULT_MARGINS.
            margins = Margins.DEFAULT_MARGINS;
        }

        margins = margins.imposeMinMargin();
        return margins;
    }

    /**
     * Auto-updating margins requires valid stored margins, because calcNewMargins(Printer, Printer, Margins)
     * asserts on invalid ones.
     */
    void setMarginsAutoUpdate(boolean update)
    {
        CrystalAssert.a((!update) || (this.pageMargins.isValid()), "Failed Assert: !autoUpdate ||pageMargins.isValid ()");
        this.autoUpdateMargins = update;
    }

    public boolean isMarginsAutoUpdate() {
        return this.autoUpdateMargins;
    }

    public ReportKind getReportKind()
    {
        return this.reportKind;
    }

    void setReportKind(ReportKind reportKind)
    {
        this.reportKind = reportKind;
    }

    public ReportStyle getReportStyle()
    {
        return this.reportStyle;
    }

    void setReportStyle(ReportStyle reportStyle) {
        this.reportStyle = reportStyle;
    }

    public boolean isReadOnly()
    {
        return this.readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Sets flags only to true and never clears one, so reportInfo keeps any flags it already had.
     */
    void recordChartAndMapObjects(ReportInfo reportInfo) {
        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            CrystalAssert.a(section != null);

            int nObjects = section.getObjectCount();
            for (int objectN = 0; objectN < nObjects; objectN++) {
                ReportObject object = section.getObject(objectN);
                CrystalAssert.a(object != null);

                // An object that is both a chart and a map only sets the chart flag, because the
                // map test is in the else branch.
                if ((object instanceof ChartObject)) reportInfo.setHasChart(true);
                else if ((object instanceof MapObject)) reportInfo.setHasMap(true);
            }
        }
    }

    public int getSubreportCount()
    {
        return this.subreports.size();
    }

    public SubreportObject getSubreport(int subreportN) {
        return (SubreportObject)this.subreports.get(subreportN);
    }

    public SubreportObject getSubreportByName(String name)
    {
        for (SubreportObject subreport : (List<SubreportObject>)this.subreports) {
            // The match ignores case. name must be non-null, because it is the receiver of
            // equalsIgnoreCase.
            if (name.equalsIgnoreCase(subreport.getSubreportName())) return subreport;
        }
        return null;
    }

    /**
     * Matches the subreport's document by identity.
     */
    public SubreportObject getSubreportFor(ReportDocument subreportDocument)
    {
        for (SubreportObject subreport : (List<SubreportObject>)this.subreports) {
            if (subreport.getReportDocument() == subreportDocument) return subreport;
        }
        return null;
    }

    public int getOlapGridObjectCount() {
        return this.olapGrids.size();
    }

    private OlapGridObject getOlapGridObjectAt(int olapN)
    {
        return (OlapGridObject)this.olapGrids.get(olapN);
    }

    void addOlapGridObject(OlapGridObject object)
    {
        this.olapGrids.add(object);
    }

    void removeOlapGridObject(OlapGridObject object) {
        this.olapGrids.remove(object);
    }

    /**
     * Linear search through the OLAP grid list; null when no grid has the id.
     */
    public OlapGridObject getOlapGridObject(short ID)
    {
        int numl = getOlapGridObjectCount();
        for (int i = 0; i < numl; i++) {
            OlapGridObject gridObj = getOlapGridObjectAt(i);
            if (gridObj.getGridId() == ID) {
                return gridObj;
            }
        }
        return null;
    }

    short generateOlapGridId(OlapGridObject olapGrid)
    {
        // Start from a random id and step past ids already taken, wrapping after 255.
        short gridN = (short)new Random(System.currentTimeMillis()).nextInt(255);

        // Every bump restarts the scan over all grids. Example: ids {7, 8} and a start of 7: 7 is
        // taken so 8 is tried, 8 is taken so 9 is tried, 9 is free and is returned.
        boolean unique = false;
        while (!unique) {
            unique = true;
            int numl = getOlapGridObjectCount();
            for (int tableN = 0; tableN < numl; tableN++) {
                if (getOlapGridObjectAt(tableN).getGridId() != gridN) continue;
                unique = false;
                if (gridN < 255) {
                    gridN = (short)(gridN + 1);
                    break;
                }
                gridN = 0;
                break;
            }

        }

        return gridN;
    }

    int getChartObjectCount()
    {
        // Counts objects for which isChart() is true.
        int nGridSlots = 0;
        int sectionCount = getSectionCount();
        for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
            Section section = getSection(sectionN);
            int objCount = section.getObjectCount();
            for (int objectN = 0; objectN < objCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                if (ro.isChart()) nGridSlots++;
            }
        }
        // Counts objects for which isChart() is true across all sections.
        return nGridSlots;
    }

    public ReportPartBookmark getReportPartBookmark()
    {
        return this.reportPartBookmark;
    }

    /**
     * A null object means the report-level bookmark; otherwise the bookmark is stored on the
     * object.
     */
    void setReportPartBookmark(ReportObject reportObject, ReportPartBookmark part)
    {
        if (reportObject == null) this.reportPartBookmark = part;
        else reportObject.setBookmark(part); 
    }

    void setBookmarkAttributes(ReportObject reportObject, Collection properties)
    {
        CrystalAssert.a(properties != null);
        ReportPartBookmark part;
        if (reportObject == null) part = this.reportPartBookmark;
        else part = reportObject.getBookmark();

        // A missing or default-format bookmark is replaced by a new ReportPartBookmark and stored
        // back first, so the attributes are applied to a bookmark held by this report or object.
        if ((part == null) || (part.isDefaultFormat())) {
            part = new ReportPartBookmark(this, reportObject);
            if (reportObject == null) this.reportPartBookmark = part;
            else reportObject.setBookmark(part);
        }

        // The modified flag is set only when applyAttributes reports a change.
        if (part.applyAttributes(properties, this, reportObject)) {
            getReportDocument().setModifiedFlag(true);
        }
    }

    /**
     * Compiles the formulas in use again after a change they may depend on (EditSummaryCommand),
     * so that each holds its current error state.
     */
    void updateDependencies() {
        try {
            // With allFormulas true, compileFormula goes on past each failing formula instead of
            // throwing, and any FormulaException that still arrives here is only logged.
            compileAllInUseFormulas(this.reportDocument.getNullReportFormulaContext(), true);
        }
        catch (FormulaException e)
        {
            log.warn(e);
        }
    }

    /**
     * Custom functions compile first, then the four selection formulas, then the remaining fields.
     * This is bracketed by the field manager's buildFormulaFieldIndex() and clearFormulaFieldIndex() calls.
     */
    private void compileAllInUseFormulas(FormulaContext context, boolean allFormulas) throws FormulaException
    {
        // The field manager's formula index exists only while this method runs.
        this.fieldManager.buildFormulaFieldIndex();
        // Custom functions pass onlyCustomFunctions true, which skips the in-use test, and
        // allFormulas true, so one failing function does not stop the rest.
        compileFormulas(this.fieldManager.customFunctionFields.iterator(), context, true, true);
        // Passing true for onlyCustomFunctions also skips the in-use test for these four selection
        // formulas, so they compile even when nothing else uses them.
        compileFormula(this.recordSelectionFormula, context, true, allFormulas);
        compileFormula(this.recordSearchFormula, context, true, allFormulas);
        compileFormula(this.groupSelectionFormula, context, true, allFormulas);
        compileFormula(this.viewTimeRecordSelectionFormula, context, true, allFormulas);

        // Formula fields pass false, so only those that isFieldInUse reports are compiled.
        compileFormulas(this.fieldManager.formulaFields.iterator(), context, false, allFormulas);

        this.fieldManager.clearFormulaFieldIndex();
    }

    private void compileFormulas(Iterator it, FormulaContext context, boolean onlyCustomFunctions, boolean allFormulas) throws FormulaException {
        while (it.hasNext()) {
            FieldDefinition field = (FieldDefinition)it.next();
            // Non-formula fields, such as database fields among the operands, are skipped.
            if (!(field instanceof FormulaFieldDefinitionBase)) continue;
            FormulaFieldDefinitionBase formula = (FormulaFieldDefinitionBase)field;
            // Operands compile before the formula that uses them, depth first. If A uses B, B
            // compiles first. A formula reached a second time is skipped once hasValidCode() is
            // true.
            compileFormulas(formula.getFormulaInfo().getOperandFields().iterator(), context, onlyCustomFunctions, allFormulas);
            compileFormula(formula, context, onlyCustomFunctions, allFormulas);
        }
    }

    private void compileFormula(FormulaFieldDefinitionBase formula, FormulaContext context, boolean onlyCustomFunctions, boolean allFormulas)
        throws FormulaException
    {
        // Compiles only formulas without valid code that are either forced through
        // onlyCustomFunctions or in use. The in-use test may build fieldsInUse on first call.
        if ((formula != null) && (!formula.getFormulaInfo().hasValidCode()) && ((onlyCustomFunctions) || (isFieldInUse(formula))))
            try {
                formula.compile(context);
            }
            catch (FormulaException ex)
            {
                // allFormulas true swallows the error. false logs it and rethrows, which stops the
                // whole pass.
                if (!allFormulas) {
                    log.warn(ex);
                    throw ex;
                }
            }
    }

    /**
     * Only in-use SQL expressions that isResolved() reports as not yet verified are verified.
     */
    private void compileAllInUseSQLExpressions() throws ReportDefinitionException
    {
        // Each call to isFieldInUse may build fieldsInUse the first time. resolve() errors
        // propagate as ReportDefinitionException.
        for (SQLExpressionFieldDefinition field : (List<SQLExpressionFieldDefinition>)this.fieldManager.sqlExpressionFields)
            if ((isFieldInUse(field)) && (!field.isResolved()))
                field.resolve();
    }

    private void setupReportPartBookmarks()
    {
        // The report-level bookmark is refreshed first, then every object's bookmark in print
        // order.
        if (this.reportPartBookmark != null) {
            this.reportPartBookmark.refreshFormulas();
        }
        int sectionCount = getSectionCount();
        for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
            Section section = getSection(sectionN);
            int objectCount = section.getObjectCount();
            for (int objectN = 0; objectN < objectCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                // Each object's bookmark.
                ro.refreshBookmark();
            }
        }
    }

    /**
     * After a change to the area pairs (DeleteGroupAreaPairCommand): each section's objects
     * refresh their layouts, then fieldsInUse is invalidated (the 006 twin command rebuilds the
     * layout at the same place).
     */
    void invalidateLayout()
    {
        for (Section section : (List<Section>)this.sections) {
            section.refreshObjectLayouts();
        }
        invalidateFieldsInUse();
    }

    /**
     * The public form prunes: after a rebuild, the field manager drops the fields that are not in
     * use.
     */
    public void updateFieldsInUse() {
        updateFieldsInUse(true);
    }

    /**
     * Both group formulas are optional; a null one is skipped.
     */
    public void addGroupFormulasToExtraFields(IGroupOptions iGOptions) {
        FormulaFieldDefinition fd = iGOptions.getFormulaField();
        if (fd != null) addExtraField(fd);
        ConditionalGroupSortFormulaFieldDefinition cgsffd = iGOptions.getConditionalSortField();
        if (cgsffd != null) addExtraField(cgsffd);
    }

    /**
     * The set drops duplicates, so adding the same field twice keeps one entry.
     */
    public void addExtraField(FieldDefinition fd) {
        this.extraFields.add(fd);
    }

    public boolean isExtraField(FieldDefinition fd) {
        return this.extraFields.contains(fd);
    }

    public void updateFieldsInUse(boolean updateFieldManager)
    {
        // A non-empty set is taken as current and returned at once. Anything that changes
        // dependencies must clear it through invalidateFieldsInUse first.
        if (!this.fieldsInUse.isEmpty()) return;

        // Building is refused while a structure change is open. The set then stays empty, so
        // isFieldInUse answers false for every field for which isStaticField() is false.
        if (this.structureChanging) {
            CrystalAssert.a(false);
            return;
        }
        if (log.isDebugEnabled()) log.debug("Build fieldsInUse list - update field manager: " + updateFieldManager);

        // The set is filled in a new object, the saving/loading support fields are merged in, and
        // only then is it assigned to fieldsInUse.
        Set newFieldsInUse = new HashSet();
        buildDependencyFieldSet(newFieldsInUse);
        this.savingLoadingSupportInfo.copyFieldsTo(newFieldsInUse);
        this.fieldsInUse = newFieldsInUse;

        if (log.isDebugEnabled()) {
            for (Iterator iterator = this.fieldsInUse.iterator(); iterator.hasNext(); ) {
                log.debug("  fieldsInUse list includes " + iterator.next());
            }
        }

        // Only the public updateFieldsInUse() passes true. isFieldInUse, getFieldsInUse,
        // rebuildFieldsInUse and updateCache pass false, so a lookup never deletes fields.
        if (updateFieldManager) this.fieldManager.removeUnusedFields();
    }

    public IReportDefinition.SavingLoadingSupportInfo getSavingLoadingSupportInfo() {
        return this.savingLoadingSupportInfo;
    }

    /**
     * Anything that changes what depends on which fields must call this, or isFieldInUse() and getFieldsInUse() will
     * answer from the old set.
     */
    public void invalidateFieldsInUse()
    {
        if (log.isDebugEnabled()) log.debug("Invalidate fieldsInUse list");
        // The set is cleared in place. Views handed out earlier by getFieldsInUse wrap this same
        // object and so read empty. A later rebuild assigns a new set, which those views do not
        // see.
        this.fieldsInUse.clear();
    }

    /**
     * An object lost or changed a field it shows: the fields in use are gathered again, and the
     * document is marked modified when asked, as the com.dranetor invalidateObject does.
     */
    void notifyObjectChanged(ReportObject reportObject, boolean modified)
    {
        // Clears the cache before the optional modified flag, so a listener on the flag rebuilds
        // from the new state.
        invalidateFieldsInUse();
        if (modified)
            this.reportDocument.setModifiedFlag(true);
    }

    /**
     * Fields for which isStaticField() is true count as in use without building the set.
     */
    public boolean isFieldInUse(FieldDefinition field)
    {
        // Fields for which isStaticField() is true count as in use.
        if (field.isStaticField()) return true;
        updateFieldsInUse(false);
        return this.fieldsInUse.contains(field);
    }

    Set getFieldsInUse()
    {
        updateFieldsInUse(false);
        // An unmodifiable view of the current set, not a copy.
        return Collections.unmodifiableSet(this.fieldsInUse);
    }

    /**
     * Uses default DependencyFieldSetOptions.
     */
    public void buildDependencyFieldSet(Set fields) {
        buildDependencyFieldSet(fields, new DependencyFieldSetOptions());
    }

    /**
     * Gathers dependencies from the selection formulas, margin formulas, record and group sorts,
     * area pairs, parameters for which isDatabaseParameter() is true, and alerts for which isEnabled() is true. It also
     * includes group-name references, bursting fields, and parameters that the parent report links
     * into this subreport.
     */
    public void buildDependencyFieldSet(Set fields, DependencyFieldSetOptions options) {
        // The group search and sort formulas are not gathered here, so fields they use do not
        // count as in use through them.
        FieldDefinition.buildDependencyFieldSet(this.recordSelectionFormula, fields, options);
        FieldDefinition.buildDependencyFieldSet(this.recordSearchFormula, fields, options);
        // The saved-data selection formula is saved with the definition, so its fields are too.
        FieldDefinition.buildDependencyFieldSet(this.savedDataSelectionFormula, fields, options);
        FieldDefinition.buildDependencyFieldSet(this.groupSelectionFormula, fields, options);
        FieldDefinition.buildDependencyFieldSet(this.viewTimeRecordSelectionFormula, fields, options);
        // The margin formulas contribute their dependencies whether or not hasMarginFormulas is
        // set.
        this.marginFormulas.collectDependencies(fields, options);

        int nSortFields = this.recordSortFields.size();
        for (int sortN = 0; sortN < nSortFields; sortN++) {
            SortField sortField = (SortField)this.recordSortFields.get(sortN);
            sortField.addDependencies(fields, options);
        }

        nSortFields = this.groupSortFields.size();
        for (int sortN = 0; sortN < nSortFields; sortN++) {
            SortField sortField = (SortField)this.groupSortFields.get(sortN);
            sortField.addDependencies(fields, options);
        }

        // Area pairs contribute the fields their sections and objects show.
        int nAreaPairs = this.areaPairs.size();
        for (int areaPairN = 0; areaPairN < nAreaPairs; areaPairN++) {
            AreaPair areaPair = (AreaPair)this.areaPairs.get(areaPairN);
            areaPair.collectDependencies(fields, options);
        }

        int nParamFields = this.fieldManager.getParameterFieldCount();
        for (int parameterN = 0; parameterN < nParamFields; parameterN++) {
            ParameterFieldDefinition parameterField = this.fieldManager.getParameterField(parameterN);
            if (parameterField.isDatabaseParameter()) {
                // Only database parameter fields are included.
                FieldDefinition.buildDependencyFieldSet(parameterField, fields, options);
            }
        }
        int nReportAlerts = this.reportAlerts.size();
        for (int alertN = 0; alertN < nReportAlerts; alertN++) {
            ReportAlert reportAlert = (ReportAlert)this.reportAlerts.get(alertN);
            // Only alerts for which isEnabled() is true are included.
            if (reportAlert.isEnabled()) reportAlert.collectDependencies(fields, options);
        }

        List fieldReferences = getConditionalSortGroups();
        int count = fieldReferences.size();
        for (int fieldN = 0; fieldN < count; fieldN++) {
            IGroupOptions groupNameFieldReference = (IGroupOptions)fieldReferences.get(fieldN);
            // Both conditional sort fields are included.
            FieldDefinition.buildDependencyFieldSet(groupNameFieldReference.getConditionalSortField(), fields, options);
            FieldDefinition.buildDependencyFieldSet(groupNameFieldReference.getConditionalSortFieldAlt(), fields, options);
        }

        for (Iterator i = this.burstingFields.iterator(); i.hasNext(); ) {
            BurstingField bf = (BurstingField)i.next();
            FieldDefinition.buildDependencyFieldSet(bf.getFieldDefinition(), fields, options);
        }

        // For a subreport, parameters that the parent links into it count as used here even when
        // no object in the subreport shows them. Skipped when getParent() gives null.
        ReportDocument reportDocument = getReportDocument();
        ReportDocument parentDocument = (ReportDocument)reportDocument.getParent();
        if (parentDocument != null) {
            ParameterLinkObject parameterLinkObject = parentDocument.getReportDefinition().getParameterLinkObject(reportDocument);
            if (parameterLinkObject != null) {
                for (int linkN = 0; linkN < parameterLinkObject.size(); linkN++) {
                    ParameterLinkItem linkInfo = parameterLinkObject.getItem(linkN);
                    ParameterFieldDefinition parameterField = linkInfo.getParameterDefinition();
                    // Link items whose parameter definition is null are skipped.
                    if (parameterField == null) continue;
                    FieldDefinition.buildDependencyFieldSet(parameterField, fields, options);
                }
            }
        }
    }

    /**
     * Orders formulas by evaluation type, constant then recurring then print-time, with each formula's formula
     * operands placed before it. A formula of any other type is dropped. The LinkedHashSet keeps
     * that order and drops duplicates.
     */
    public Collection filterCollection(Collection formulas)
    {
        if (formulas == null) throw new NullPointerException("A set of fields must be given.");

        // Example: input [P (print-time) using C (constant)] gives [C, P]. The constant pass adds
        // C as P's operand, the recurring pass adds nothing, and the print-time pass adds P. C is
        // included even though it was not in the input.
        Set filteredFormulas = new LinkedHashSet();
        // CONSTANT formulas first.
        addFormulasAndOperands(formulas, EvaluationType.CONSTANT, filteredFormulas);
        // RECURRING formulas next.
        addFormulasAndOperands(formulas, EvaluationType.RECURRING, filteredFormulas);
        // PRINT_TIME formulas last.
        addFormulasAndOperands(formulas, EvaluationType.PRINT_TIME, filteredFormulas);
        return filteredFormulas;
    }

    /**
     * Only formulas of the given type come out, operands first. Operands of other types are walked
     * but left out.
     */
    public Collection filterCollection(Collection formulas, EvaluationType evaluationType) {
        if (formulas == null) throw new NullPointerException("A set of fields must be given.");
        if (evaluationType == null) throw new NullPointerException("An evaluation type must be given.");

        Set filteredFormulas = new LinkedHashSet();
        addFormulasAndOperands(formulas, evaluationType, filteredFormulas);
        return filteredFormulas;
    }

    private void addFormulasAndOperands(Collection formulas, EvaluationType evaluationType, Set filteredFormulas) {
        for (Iterator i = formulas.iterator(); i.hasNext(); ) {
            FieldDefinition fieldDef = (FieldDefinition)i.next();
            // Only FormulaFieldDefinition entries are taken. Other field kinds, and other
            // FormulaFieldDefinitionBase subclasses such as custom functions, are dropped.
            if ((fieldDef instanceof FormulaFieldDefinition))
                addFormulaAndOperands((FormulaFieldDefinition)fieldDef, evaluationType, filteredFormulas);
        }
    }

    private void addFormulaAndOperands(FormulaFieldDefinition formula, EvaluationType evaluationType, Set filteredFormulas) {
        // A formula already added ends the walk at once, which also stops repeat walks through
        // shared operands.
        if (filteredFormulas.contains(formula)) {
            return;
        }

        Iterator it = formula.getFormulaInfo().getOperandFields().iterator();
        while (it.hasNext()) {
            FieldDefinition fieldDef = (FieldDefinition)it.next();
            if ((fieldDef instanceof FormulaFieldDefinition)) {
                addFormulaAndOperands((FormulaFieldDefinition)fieldDef, evaluationType, filteredFormulas);
            }

        }

        // A formula of another type is walked for operands but not added, so a later pass for its
        // own type visits it again.
        if (formula.getEvaluationType() == evaluationType)
            filteredFormulas.add(formula);
    }

    Set getFunctionsInUse()
    {
        Set functions = new HashSet();

        // Builds the set without pruning before reading it.
        updateFieldsInUse(false);

        for (FieldDefinition fieldDef : (Set<FieldDefinition>)this.fieldsInUse) {
            if ((fieldDef instanceof FormulaFieldDefinitionBase)) {
                functions.addAll(((FormulaFieldDefinitionBase)fieldDef).getFormulaInfo().getFunctions());
            }
        }
        return functions;
    }

    private boolean hasXsltInfo() {
        return this.xsltInfo != null;
    }

    public XsltInfo getXsltInfo()
    {
        return this.xsltInfo;
    }

    public void setXsltInfo(XsltInfo xsltInfo)
    {
        this.xsltInfo = xsltInfo;
    }

    /**
     * Saves the definition as record 102. Every value below must keep the exact order and type
     * that load reads back. Some are fixed values (0, false, 1, "") that the loader reads at
     * the same position and either discards or checks.
     */
    void store(ITslvOutputRecordArchive archive)
        throws SaveLoadException, ArchiveException
    {

        // Opens record 102. load opens it with the same first two arguments and reads the values
        // below in this order.
        archive.startRecord(102, 1792, 4);

        // The order here is kind, a 0 placeholder, style, then the margins; load reads the same
        // four in this order.
        archive.writeTag(this.reportKind.value());
        archive.writeTag(0);
        archive.writeTag(this.reportStyle.getCode());
        this.pageMargins.store(archive);

        // True when the report has OLAP grids. It decides whether dataCacheInfo is written after
        // the printer, and load uses it the same way to decide whether to read it.
        boolean boolFlowFlag = getOlapGridObjectCount() > 0;

        archive.writeBoolean(boolFlowFlag);
        // Tested on this.printer, which is null for a subreport, so a subreport writes false. load
        // reads the printer record only when this flag is true.
        boolean boolPrinterDeviceFlag = this.printer != null;
        archive.writeBoolean(boolPrinterDeviceFlag);

        boolean boolRecordSelectionFormulaFlag = this.recordSelectionFormula != null;
        // What is saved as the record selection formula is mergeViewAndRecordSelectionFormula(), which may merge in the view-time
        // formula. The flag written is for that result, not for the field itself.
        FormulaFieldDefinition recordSelectionFormula = mergeViewAndRecordSelectionFormula();
        boolean boolRecordSelectionFormulaFlag2 = recordSelectionFormula != null;
        archive.writeBoolean(boolRecordSelectionFormulaFlag2);
        boolean boolGroupSelectionFormulaFlag = this.groupSelectionFormula != null;
        archive.writeBoolean(boolGroupSelectionFormulaFlag);
        // Both sorting flags are written false, so the group search and sort formulas are not
        // saved. load still reads and discards them if an archive sets these flags, and then
        // creates empty ones.
        boolean boolRecordSortingFlag = false;
        boolean boolGroupSortingFlag = false;
        archive.writeBoolean(boolRecordSortingFlag);
        archive.writeBoolean(boolGroupSortingFlag);
        boolean boolHorizontalRulerFlag = this.horizontalRuler != null;
        archive.writeBoolean(boolHorizontalRulerFlag);
        // Read back as the requested perform-grouping-on-server flag and passed to setPerformGroupingOnServer,
        // which recomputes performGroupingOnServer rather than restoring it directly.
        archive.writeBoolean(this.performGroupingOnServer);
        archive.writeBoolean(this.keepDataFlag);
        int nRecordSortFields = this.recordSortFields.size();
        int nGroupSortFields = this.groupSortFields.size();
        int nAreaPairs = this.areaPairs.size();
        int nGroupLastRecordFields = 0;
        archive.writeLength(nRecordSortFields);
        archive.writeLength(nGroupSortFields);
        archive.writeLength(nAreaPairs);
        archive.writeLength(nGroupLastRecordFields);
        archive.writeBoolean(this.suppressPrintingIfNoRecords);
        archive.writeBoolean(this.showAllHeaders);
        int nBurstingFields = this.burstingFields.size();
        archive.writeLength(nBurstingFields);
        // load reads this boolean, then the false and the id just below, and discards all three.
        boolean displayProgressIfBatch = true;
        archive.writeBoolean(displayProgressIfBatch);
        boolean selectDistinctRecords = false;
        int convertDateTimeType = 1;
        archive.writeBoolean(selectDistinctRecords);
        archive.writeId(convertDateTimeType);
        archive.writeBoolean(this.alwaysSortLocally);
        int nReportAlerts = this.reportAlerts.size();
        archive.writeLength(nReportAlerts);
        archive.writeBoolean(this.showTriggeredAlerts);
        archive.writeLength(this.pageWidthMultiplier);
        // load reads isXmlReport, xmlFlag and the tag under one bytes-left check, and the
        // validation type and XML string under the next one.
        archive.writeBoolean(this.isXmlReport);
        archive.writeBoolean(this.xmlFlag);

        this.xmlTag.writeToTslv(archive);
        archive.writeTag(this.xmlValidationType.getValue());
        archive.writeString(this.xmlString);
        archive.writeBoolean(this.readOnly);
        archive.writeBoolean(this.autoUpdateMargins);
        // The report-level bookmark; load reads it back with a null object to mean the report
        // level.
        ReportPartBookmark.writeBookmark(archive, this.reportPartBookmark);

        archive.writeBoolean(this.needToVerifyForDbDriverUpgrade);

        archive.writeBoolean(this.keepImageColourDepth);
        archive.writeBoolean(this.isOldHyperlink);
        // Written with writeId; load reads it back with readTag.
        archive.writeId(this.previewPanelWidth);

        // An empty string placeholder; load reads it and drops it.
        archive.writeString("");

        // load reads this boolean and drops it, then reads the next one (hasRecordSearchFormula,
        // written false) as useSavedRecordsForQuickGroupIfPossible and asserts that it is false.
        boolean record2Flag = false;
        archive.writeBoolean(record2Flag);

        boolean hasRecordSearchFormula = false;
        archive.writeBoolean(hasRecordSearchFormula);

        // Written as true only when the saved-data selection formula has non-empty text. The
        // formula itself is then saved after the report options, and the loader reads it at that
        // same point.
        boolean hasRecordSearchFormula2 = false;
        if (this.savedDataSelectionFormula != null)
        {
            String recordSearchFormulaText = this.savedDataSelectionFormula.getFormulaText();
            hasRecordSearchFormula2 = (recordSearchFormulaText != null) && (recordSearchFormulaText.length() > 0);
        }
        archive.writeBoolean(hasRecordSearchFormula2);

        // Decides whether storeWebPagination runs near the end. On load the same flag marks
        // webPaginationFeature missing on the document.
        archive.writeBoolean(this.hasMarginFormulas);

        // Decides whether the interactive sort manager is written near the end; load creates an
        // empty manager when this is false.
        boolean hasInteractiveSort = this.interactiveSortManager.hasSorts();
        archive.writeBoolean(hasInteractiveSort);

        boolean hasXsltInfo = hasXsltInfo();
        archive.writeBoolean(hasXsltInfo);

        // Ends the fixed-field part of record 102. Everything after this is written as nested
        // records in the order load loads them.
        archive.endRecord();

        // From here the nested writes go in this order: data interface, printer, data cache,
        // prompt manager, field manager header, multi-column info, formulas, sorts, area pairs,
        // ruler, bursting fields, alerts, options, saved-data formula, web pagination, interactive
        // sort, XSLT, and finally the empty record 103.
        DirectoryEntry storage = this.reportDocument.getStorage();
        CrystalAssert.a(storage != null);
        this.dataInterface.save(archive, storage);

        // alternatePrinter, when set, is saved in place of the report's printer.
        Printer printerToSave = this.alternatePrinter != null ? this.alternatePrinter : this.printer;
        if (printerToSave != null) printerToSave.save(archive);

        // Mirrors load, which reads the data cache only when the flow flag is true.
        if (boolFlowFlag) {
            this.dataCacheInfo.save(archive);
        }

        // The prompt manager writes into the archive and the document's storage, as the data
        // interface does.
        this.promptManager.save(archive, storage);

        this.fieldManager.writeHeader(archive, this);

        this.multiColumnInfo.writeTo(archive);

        // The merged formula is what gets written, so a view-time selection becomes part of the
        // saved record selection formula.
        if (boolRecordSelectionFormulaFlag2)
        {
            recordSelectionFormula.writeRecord(archive);
        }
        if (boolGroupSelectionFormulaFlag) {
            this.groupSelectionFormula.writeRecord(archive);
        }
        if (boolRecordSortingFlag) {
            this.groupSearchFormula.writeRecord(archive);
        }
        if (boolGroupSortingFlag) {
            this.sortFormula.writeRecord(archive);
        }

        // Counts were written above, so load knows how many of each record follow.
        for (int recordSortFieldN = 0; recordSortFieldN < nRecordSortFields; recordSortFieldN++)
        {
            SortField recordSortField = (SortField)this.recordSortFields.get(recordSortFieldN);
            recordSortField.save(archive, (IReportDefinition)this);
        }
        for (int groupSortFieldN = 0; groupSortFieldN < nGroupSortFields; groupSortFieldN++) {
            SortField groupSortField = (SortField)this.groupSortFields.get(groupSortFieldN);
            groupSortField.save(archive, (IReportDefinition)this);
        }
        for (int areaPairN = 0; areaPairN < nAreaPairs; areaPairN++) {
            AreaPair areaPair = (AreaPair)this.areaPairs.get(areaPairN);
            areaPair.writeContent(archive, this);
        }

        // Written only when the flag above was true.
        if (this.horizontalRuler != null) {
            this.horizontalRuler.writeGuidelineCount(archive, this);
        }

        for (int i = 0; i < nBurstingFields; i++) {
            BurstingField bf = this.burstingFields.get(i);
            bf.writeRecord(archive);
        }

        for (int alertN = 0; alertN < nReportAlerts; alertN++) {
            ((ReportAlert)this.reportAlerts.get(alertN)).writeRecord(archive, this);
        }

        // The options come after the alerts. load reads them at the same point and only then
        // passes the stored flag to setPerformGroupingOnServer.
        this.reportOptions.saveOptions(archive);
        if (hasRecordSearchFormula2) {
            // The saved-data selection formula, when it has text.
            this.savedDataSelectionFormula.writeRecord(archive);
        }

        if (this.hasMarginFormulas) {
            storeWebPagination(archive);
        }

        if (hasInteractiveSort) this.interactiveSortManager.writeTo(archive);
        if (hasXsltInfo) {
            this.xsltInfo.writeRecord(archive);
        }

        // An empty record 103 closes the definition; load expects it right after the XSLT record.
        archive.startRecord(103, 1792, 0);

        archive.endRecord();
    }

    private void storeWebPagination(ITslvOutputRecordArchive archive)
        throws ArchiveException, SaveLoadException
    {
        // Record 398 holds the custom page width and height, the four margin formulas in the order
        // top, bottom, left, right, and the dissociate flag. An empty record 399 follows.
        archive.startRecord(398, 1792, 2);

        archive.writeTag(this.customPageSize.getWidth());
        archive.writeTag(this.customPageSize.getHeight());

        // The field manager writes each margin formula; loadWebPagination reads them back in the
        // same order through readField.
        this.fieldManager.saveFieldDefinition(this.marginFormulas.getTopFormula(), archive);
        this.fieldManager.saveFieldDefinition(this.marginFormulas.getBottomFormula(), archive);
        this.fieldManager.saveFieldDefinition(this.marginFormulas.getLeftFormula(), archive);
        this.fieldManager.saveFieldDefinition(this.marginFormulas.getRightFormula(), archive);

        // The dissociate-from-printer-paper-size flag.
        archive.writeBoolean(this.dissociateWithPrinterPaperSize);
        archive.endRecord();
        archive.startRecord(399, 1792, 0);
        archive.endRecord();
    }

    /**
     * Loads a definition and then calls endLoad() on its data interface.
     */
    static ReportDefinition createFromArchive(ITslvInputRecordArchive archive, ReportDocument document)
        throws SaveLoadException, ArchiveException
    {
        // The constructor opens a structure change that load does not close, so isLoading() is
        // still true when this returns, until endStructureChange is called.
        ReportDefinition reportDefinition = new ReportDefinition(document);

        reportDefinition.load(archive);

        if (reportDefinition.dataInterface != null)
        {
            // Loading ends only when a data interface exists.
            reportDefinition.dataInterface.endLoad();
        }
        return reportDefinition;
    }

    /**
     * Loads what store wrote. Each block guarded by archive.getNBytesLeftInRecord() > 0 is read only when that call
     * reports more than zero; otherwise the field keeps its initial value. These blocks must stay
     * in the same order as the writes in store.
     */
    void load(ITslvInputRecordArchive archive)
        throws SaveLoadException, ArchiveException
    {
        // Every read must match a write in store, in the same order; one reordered value shifts
        // every value after it.
        archive.startRecord(102, 1792, 101);

        // The values below follow store's order: kind, placeholder, style, margins, then the flags
        // and counts.
        this.reportKind = ReportKind.fromInt(archive.readLength());

        // Skips the int that store always writes as 0.
        archive.readLength();

        this.reportStyle = ReportStyle.fromCode(archive.readLength());

        this.pageMargins = Margins.Load(archive);
        // The has-OLAP-grids flag from store; it decides whether dataCacheInfo is read after the
        // printer.
        boolean geFlowFlag = archive.readBoolean();
        boolean boolPrinterDeviceFlag = archive.readBoolean();
        boolean boolRecordSelectionFormulaFlag = archive.readBoolean();
        boolean boolGroupSelectionFormulaFlag = archive.readBoolean();
        boolean boolRecordSortingFlag = archive.readBoolean();
        boolean boolGroupSortingFlag = archive.readBoolean();
        boolean hasHorizontalRuler = archive.readBoolean();
        // Held until loadOptions has run, then passed to setPerformGroupingOnServer.
        boolean deleteSavedDataOnReset = archive.readBoolean();
        this.keepDataFlag = archive.readBoolean();

        // These counts drive the loops that read sort fields and area pairs further down.
        int nRecordSortFields = archive.readCount();
        int nGroupSortFields = archive.readCount();
        int nAreaPairs = archive.readCount();
        // Discards the count that store always writes as 0.
        archive.readCount();

        // Each optional block below belongs to one group of values in store, in the same order.
        if (archive.getNBytesLeftInRecord() > 0) {
            this.suppressPrintingIfNoRecords = archive.readBoolean();
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            this.showAllHeaders = archive.readBoolean();
        }

        // Archives that end the record early leave the later fields at their initializers. For
        // example, showTriggeredAlerts and isOldHyperlink stay true.
        int nBurstingFields = 0;
        if (archive.getNBytesLeftInRecord() > 0) {
            nBurstingFields = archive.readCount();
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            // store's displayProgressIfBatch value, read and dropped.
            archive.readBoolean();
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            archive.readBoolean();
            archive.readTag();
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            this.alwaysSortLocally = archive.readBoolean();
        }

        int nReportAlerts = 0;
        if (archive.getNBytesLeftInRecord() > 0) {
            nReportAlerts = archive.readCount();
            // Any alert marks alertFeature missing on the document.
            if (nReportAlerts > 0) {
                this.reportDocument.setMissingFeature(MissingFeatureType.alertFeature, true);
            }
        }

        // An archive without this value leaves showTriggeredAlerts true.
        if (archive.getNBytesLeftInRecord() > 0) {
            this.showTriggeredAlerts = archive.readBoolean();
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            this.pageWidthMultiplier = archive.readCount();
        }

        // The three values that store writes one after another are read here as one group.
        if (archive.getNBytesLeftInRecord() > 0) {
            this.isXmlReport = archive.readBoolean();
            this.xmlFlag = archive.readBoolean();
            this.xmlTag.readFromTslv(archive);
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            this.xmlValidationType = XMLValidationType.fromValue(archive.readLength());
            this.xmlString = archive.readString();
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            this.readOnly = archive.readBoolean();
            if (this.readOnly) {
                this.reportDocument.setMissingFeature(MissingFeatureType.readOnlyReportFeature, true);
            }
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            this.autoUpdateMargins = archive.readBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            // null as the object makes this the report-level bookmark.
            this.reportPartBookmark = ReportPartBookmark.readBookmark(archive, this, null);
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            this.needToVerifyForDbDriverUpgrade = archive.readBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            this.keepImageColourDepth = archive.readBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            this.isOldHyperlink = archive.readBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            this.previewPanelWidth = archive.readTag();
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            archive.readString();
        }

        // The first boolean is store's record2Flag, dropped. The second is store's
        // hasRecordSearchFormula, written false.
        if (archive.getNBytesLeftInRecord() > 0) {
            archive.readBoolean();
            boolean useSavedRecordsForQuickGroupIfPossible = archive.readBoolean();
            // The assert runs only when Java assertions are enabled.
            assert !useSavedRecordsForQuickGroupIfPossible;
        }

        // This local holds store's saved-data selection flag, hasRecordSearchFormula2. When true,
        // the saved-data selection formula is read after the report options.
        boolean hasRecordSearchFormula = false;
        if (archive.getNBytesLeftInRecord() > 0) {
            hasRecordSearchFormula = archive.readBoolean();
        }
        if (archive.getNBytesLeftInRecord() > 0) {
            this.hasMarginFormulas = archive.readBoolean();
        }
        boolean hasInteractiveSort = false;
        if (archive.getNBytesLeftInRecord() > 0) {
            hasInteractiveSort = archive.readBoolean();
        }
        boolean hasXsltInfo = false;
        if (archive.getNBytesLeftInRecord() > 0) {
            hasXsltInfo = archive.readBoolean();
        }
        archive.endRecord();

        // Set on the document here, before DataInterface.load and the rest of the loading run.
        this.reportDocument.setReportDefinition(this);

        // Reports older than version 9.0 are flagged for the database-driver upgrade check,
        // whatever the stored flag held.
        if (this.reportDocument.getReportVersion().compareTo(new VersionInfo(9, 0)) < 0) {
            this.needToVerifyForDbDriverUpgrade = true;
        }
        // Each step advances the document's worker progress; the loop below adds one step per
        // connection.
        this.reportDocument.getWorkerProgress().step();

        if (log.isDebugEnabled()) log.debug("Loading data interface.");
        this.dataInterface = DataInterface.load(this, archive, this.reportDocument.getStorage());

        // Checks each connection's driver. A null or unreadable driver name becomes "" and takes
        // the last branch. The javabeans driver is accepted as is. The universe driver requires
        // the main document's saved data to be unsecured, or loading fails. The query driver needs
        // a repository object name, or loading fails. A JDBC connection with a JNDI provider URL,
        // or any other driver, marks missing feature dataConnectionFeature and stops the scan.
        for (Iterator it = this.dataInterface.getConnections().iterator(); it.hasNext(); ) {
            this.reportDocument.getWorkerProgress().step();

            IConnection conn = (IConnection)it.next();
            String driverName = null;
            try {
                driverName = conn.getDatabaseDriverName();
            }
            catch (QueryEngineException qeex) {
            }
            // A null driver name, including one whose read failed, becomes "" and so lands in the
            // final branch.
            if (driverName == null) {
                driverName = "";
            }
            if (driverName.compareToIgnoreCase("crdb_javabeans.dll") == 0)
                continue;
            if (driverName.compareToIgnoreCase("crdb_universe.dll") == 0)
            {
                // The check reads the main document even when a subreport is being loaded.
                if (!this.reportDocument.getMainReportDocument().isSavedDataUnsecured()) {
                    throw new UniverseReportException();
                }
            }
            else if (driverName.compareToIgnoreCase("crdb_query.dll") == 0)
            {
                if (!hasRepositoryObjectName(conn)) {
                    throw new CrystalQueryReportException();
                }
            }
            else if (driverName.compareToIgnoreCase("crdb_jdbc.dll") == 0)
            {
                // A JDBC connection without a JNDI provider URL is accepted, and the scan goes on
                // to the next connection.
                IProperties props = conn.getLogonProperties();
                if ((props != null) && (props.getByName("JNDI Provider URL") != null)) {
                    this.reportDocument.setMissingFeature(MissingFeatureType.dataConnectionFeature, true);
                    break;
                }
            }
            else {
                this.reportDocument.setMissingFeature(MissingFeatureType.dataConnectionFeature, true);
                break;
            }
        }

        // Printer and font manager must still be unset, because load runs once per definition.
        CrystalAssert.a(this.printer == null);
        if (boolPrinterDeviceFlag) {
            // The printer record is read whenever the flag is set, even for a subreport, so the
            // archive position stays right; a subreport then drops the printer just below.
            this.printer = Printer.load(archive);
        }
        CrystalAssert.a(this.fontManager == null);
        if (this.reportDocument.isRoot()) {
            this.fontManager = new FontManager();
        }

        // A subreport uses the main document's printer, so any printer read above is discarded.
        if (!this.reportDocument.isRoot()) {
            this.printer = null;
        }
        CrystalAssert.a(this.dataCacheInfo == null);
        // Without the flow flag no data cache record was written, so a fresh DataCacheInfo is
        // made.
        if (geFlowFlag)
            this.dataCacheInfo = DataCacheInfo.load(archive);
        else {
            this.dataCacheInfo = new DataCacheInfo();
        }
        this.promptManager = new PromptManagerImpl(this);
        // Looks at the type of the next record: 111 means no prompt manager record, leaving the
        // fresh manager; 365 loads the manager and then opens record 111; any other type fails the
        // load.
        switch (archive.readRecordTypeAt(new RecordInfo(), 1792).typeId)
        {
        case 111:
            log.info("Prompt Manager record not found in document");
            break;
        case 365:
            this.promptManager.load(archive, this.reportDocument.getStorage());
            archive.startRecord(111, 1792, 101);
            break;
        default:
            throw new TslvRecordNotFoundException();
        }

        if (log.isDebugEnabled()) log.debug("Loading field manager.");
        CrystalAssert.a(this.fieldManager == null);
        // The field manager comes from the archive instead of initFieldManager, so the built-in
        // formulas are read or created one by one below.
        this.fieldManager = FieldDefinitionArchiver.readFieldManager(archive, this);

        // Read right after the field manager header, in the same order as store.
        this.multiColumnInfo = MultiColumnInfo.read(archive);

        if (log.isDebugEnabled()) log.debug("Loading recordSelectionFormula, groupSelectionFormula, recordSearchFormula and groupSearchFormula.");
        CrystalAssert.a(this.recordSelectionFormula == null);
        // When the flag is false the field stays null, because nothing else assigns it during
        // load.
        if (boolRecordSelectionFormulaFlag) {
            this.recordSelectionFormula = FormulaFieldDefinition.readFromArchive(archive, this.fieldManager);

            // The test reads getName() of the loaded formula.
            String recordSelectionFormulaText = this.recordSelectionFormula.getName();
            // Empty or missing text sends the loaded formula through resetFormulaName().
            if ((recordSelectionFormulaText == null) || (recordSelectionFormulaText.length() == 0)) {
                this.recordSelectionFormula.resetFormulaName();
            }
        }
        CrystalAssert.a(this.groupSelectionFormula == null);
        if (boolGroupSelectionFormulaFlag) {
            this.groupSelectionFormula = FormulaFieldDefinition.readFromArchive(archive, this.fieldManager);
            // Empty text sends it through resetFormulaName().
            if (this.groupSelectionFormula.getName().length() == 0) {
                this.groupSelectionFormula.resetFormulaName();
            }
        }
        CrystalAssert.a(this.groupSearchFormula == null);
        if (boolRecordSortingFlag) {
            // Read only to move past it; the result is discarded and an empty group search formula
            // is made below.
            FormulaFieldDefinition.readFromArchive(archive, this.fieldManager);
        }

        // The group search and sort formulas are always empty after a load.
        this.groupSearchFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.groupSearchFormula);

        CrystalAssert.a(this.sortFormula == null);
        if (boolGroupSortingFlag) {
            FormulaFieldDefinition.readFromArchive(archive, this.fieldManager);
        }

        this.sortFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.groupSortOrderFormula);

        if (log.isDebugEnabled()) log.debug("Loading recordSortFields and groupSortFields.");
        // Each loaded sort field registers this definition, so a later change notice from it
        // reaches onDependeeChanged.
        for (int recordSortFieldN = 0; recordSortFieldN < nRecordSortFields; recordSortFieldN++) {
            SortField recordSortField = SortField.load(archive, (IReportDefinition)this);
            recordSortField.addDependent(this);
            this.recordSortFields.add(recordSortField);
        }
        for (int groupSortFieldN = 0; groupSortFieldN < nGroupSortFields; groupSortFieldN++) {
            SortField groupSortField = SortField.load(archive, (IReportDefinition)this);
            groupSortField.addDependent(this);
            this.groupSortFields.add(groupSortField);
        }
        if (log.isDebugEnabled()) log.debug("Loading areas, sections, and objects.");
        // Area pairs come back in saved order, keeping the page, report, group and detail order
        // that store wrote.
        for (int areaPairN = 0; areaPairN < nAreaPairs; areaPairN++) {
            this.reportDocument.getWorkerProgress().step();

            AreaPair areaPair = AreaPair.readAreaPair(archive, this);
            this.areaPairs.add(areaPair);
        }
        this.reportDocument.getWorkerProgress().step();

        // Runs once the area pairs are in place, because it rebuilds the section list from them
        // before the ruler, bursting fields and alerts are read.
        setupAfterLoading();
        CrystalAssert.a(this.horizontalRuler == null);
        if (hasHorizontalRuler) {
            this.horizontalRuler = RulerDefinition.Horizontal.readHorizontal(archive, this);
        }
        if (log.isDebugEnabled()) log.debug("Loading bursting fields.");
        for (int burstingFieldN = 0; burstingFieldN < nBurstingFields; burstingFieldN++) {
            // Bursting fields are resolved through the field manager and register this definition
            // as a dependent.
            BurstingField bf = BurstingField.fromRecord(archive, this.fieldManager);
            bf.addDependent(this);
            this.burstingFields.add(bf);
        }
        if (log.isDebugEnabled()) log.debug("Loading report alerts.");
        for (int reportAlertN = 0; reportAlertN < nReportAlerts; reportAlertN++) {
            ReportAlert reportAlert = ReportAlert.load(archive, this);

            reportAlert.addDependent(this);
            this.reportAlerts.add(reportAlert);
        }
        // The options are read at the same point store wrote them, after the alerts.
        this.reportOptions.loadOptions(archive);
        // Runs after the report options are read, so isUseIndexForSpeed() sees the stored option.
        setPerformGroupingOnServer(deleteSavedDataOnReset);
        // Either verify-on-first-refresh option marks verifyOnFirstRefreshFeature missing.
        if (this.reportOptions.isVerifyOnFirstRefresh() || this.reportOptions.isVerifyStoredProceduresOnFirstRefresh()) {
            this.reportDocument.setMissingFeature(MissingFeatureType.verifyOnFirstRefreshFeature, true);
        }
        // The comparison method is set again now that the case option is loaded. Until this point
        // the default caseSensitive was in effect.
        if (isCaseSensitiveStrings())
            setStringComparisonMethod(StringComparisonMethod.caseSensitive);
        else {
            setStringComparisonMethod(StringComparisonMethod.caseInsensitive);
        }
        // Grids registered while the area pairs loaded get their references and layout only now,
        // after the fields and options are read.
        int numl = getOlapGridObjectCount();
        for (int tableN = 0; tableN < numl; tableN++) {
            OlapGridObject olapGridObj = getOlapGridObjectAt(tableN);
            olapGridObj.refreshReferences();
            olapGridObj.layoutGrid();
        }

        // The view-time selection formula is not saved on its own, because store merges it into
        // the record selection formula, so it comes back empty.
        this.viewTimeRecordSelectionFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.viewTimeRecordSelectionFormula);
        // The record search formula is not saved either; it is empty after a load.
        this.recordSearchFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.recordSearchFormula);
        // The saved-data selection formula is empty after a load unless it was saved.
        this.savedDataSelectionFormula = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.savedDataSelectionFormula);

        if (hasRecordSearchFormula) {
            // The saved-data selection formula, when flagged.
            this.savedDataSelectionFormula = FormulaFieldDefinition.readFromArchive(archive, this.fieldManager);
            if (this.savedDataSelectionFormula.getName().length() == 0) {
                // Empty text sends it through resetFormulaName().
                this.savedDataSelectionFormula.resetFormulaName();
            }

        }

        // Reading the web pagination record marks webPaginationFeature missing on the document.
        if (this.hasMarginFormulas) {
            this.reportDocument.setMissingFeature(MissingFeatureType.webPaginationFeature, true);

            loadWebPagination(archive);
        }

        // A loaded interactive sort manager marks interactiveSortingFeature missing; otherwise an
        // empty manager is made.
        if (hasInteractiveSort) {
            this.reportDocument.setMissingFeature(MissingFeatureType.interactiveSortingFeature, true);

            this.interactiveSortManager = InteractiveSortManager.read(archive);
        }
        else {
            this.interactiveSortManager = new InteractiveSortManager();
        }

        if (hasXsltInfo) {
            this.xsltInfo = XsltInfo.readInfo(archive);
        }
        // The closing empty record 103 must follow the XSLT record, as store wrote it.
        archive.startRecord(103, 1792, 101);

        archive.endRecord();

        // Names are assigned only after everything is loaded, so areas, sections and objects all
        // exist.
        assignNamesToObjectsIfNeeded();

        this.reportDocument.getWorkerProgress().step();
    }

    /**
     * Reads the record written by storeWebPagination. Negative stored sizes are made positive, for example -12240
     * becomes 12240. A null formula read from the archive leaves that margin formula unset.
     */
    private void loadWebPagination(ITslvInputRecordArchive archive)
        throws SaveLoadException, ArchiveException
    {
        archive.startRecord(398, 1792, 103);

        // Width and height are written with writeTag in storeWebPagination and read back here with
        // readLength.
        int width = archive.readLength();
        int height = archive.readLength();
        if (width < 0) {
            width = -width;
        }
        if (height < 0) {
            height = -height;
        }
        this.customPageSize = new TwipSize(width, height);

        FormulaFieldDefinition customPgWidth = null;
        // Read in store's order. The first formula goes to the top slot and the second to the
        // bottom slot, the same pairing setFormulas uses.
        customPgWidth = (FormulaFieldDefinition)this.fieldManager.readField(archive);
        if (customPgWidth != null) {
            this.marginFormulas.setTopFormula(customPgWidth);
        }

        FormulaFieldDefinition customPageHeight = null;
        customPageHeight = (FormulaFieldDefinition)this.fieldManager.readField(archive);
        if (customPageHeight != null) {
            this.marginFormulas.setBottomFormula(customPageHeight);
        }

        FormulaFieldDefinition customLeftMargin = null;
        customLeftMargin = (FormulaFieldDefinition)this.fieldManager.readField(archive);
        if (customLeftMargin != null) {
            this.marginFormulas.setLeftFormula(customLeftMargin);
        }

        FormulaFieldDefinition customRightMargin = null;
        customRightMargin = (FormulaFieldDefinition)this.fieldManager.readField(archive);
        if (customRightMargin != null) {
            this.marginFormulas.setRightFormula(customRightMargin);
        }
        // Archives without this value are dissociated from the printer paper size.
        if (archive.getNBytesLeftInRecord() > 0) {
            this.dissociateWithPrinterPaperSize = archive.readBoolean();
        } else {
            this.dissociateWithPrinterPaperSize = true;
        }
        archive.endRecord();

        archive.startRecord(399, 1792, 103);

        archive.endRecord();
    }

    /**
     * Sets customPageSize directly, with no notice and no modified flag.
     */
    public void setPaperSizeAlt(TwipSize size) {
        this.customPageSize = size;
    }

    public TwipSize getCustomPageSize() {
        return this.customPageSize;
    }

    void setDissociateWithPrinterPaperSize(boolean flag) {
        this.dissociateWithPrinterPaperSize = flag;
    }

    public boolean isDissociatedFromPrinterPaperSize() {
        return this.dissociateWithPrinterPaperSize;
    }

    void setHasMarginFormulas(boolean flag) {
        this.hasMarginFormulas = flag;
    }

    public boolean hasMarginFormulas() {
        return this.hasMarginFormulas;
    }

    public MarginFormulas getMarginFormulas() {
        return this.marginFormulas;
    }

    void setMarginFormulas(MarginFormulas mf) {
        this.marginFormulas = mf;
    }

    /**
     * The first argument becomes the top formula and the second the bottom formula, the same slots
     * loadWebPagination fills first and storeWebPagination writes first.
     */
    void setFormulas(FormulaFieldDefinition widthFormula, FormulaFieldDefinition heightFormula, FormulaFieldDefinition leftMarginFormula, FormulaFieldDefinition rightMarginFormula)
    {
        this.marginFormulas.setTopFormula(widthFormula);
        this.marginFormulas.setBottomFormula(heightFormula);
        this.marginFormulas.setLeftFormula(leftMarginFormula);
        this.marginFormulas.setRightFormula(rightMarginFormula);
    }

    private boolean hasRepositoryObjectName(IConnection conn) {
        try {
            assert ("crdb_query.dll".equalsIgnoreCase(conn.getDatabaseDriverName()));
            // True only for a non-empty string value of the "Repository Object Name" logon
            // property. A missing property, a non-string value or a query engine error gives
            // false.
            IProperty propObj = (IProperty)conn.getLogonProperties().getByName("Repository Object Name");
            if (propObj == null) return false;
            CrystalValue value = propObj.getValue();
            if (!(value instanceof StringValue)) return false;
            String repositoryName = ((StringValue)value).getString();
            if ((repositoryName == null) || (repositoryName.length() == 0)) return false;
            return true;
        }
        catch (QueryEngineException qeex) {
        }
        return false;
    }

    void initializeSubreportLinksAfterLoad()
    {
        for (int i = 0; i < getSubreportCount(); i++) {
            SubreportObject subreport = getSubreport(i);
            ParameterLinkObject parameterLinkObject = subreport.getParameterLinks();
            ReportDocument subreportDocument = subreport.getReportDocument();
            // Each link object resolves against its subreport document, which must already be
            // loaded.
            parameterLinkObject.resolve(subreportDocument);
            // The subreport's fieldsInUse is cleared because its buildDependencyFieldSet counts
            // the parameters linked from here.
            subreportDocument.getReportDefinition().invalidateFieldsInUse();
        }
    }

    void removeAllSubreports()
    {
        // Always removes the subreport at index 0 until the count is 0. This relies on removing
        // the object also dropping it from subreports.
        while (getSubreportCount() != 0)
            removeReportObject(getSubreport(0), false);
    }

    /**
     * Walks the sections in print order, naming each section's area, then the section, then
     * refreshing its objects.
     */
    void assignNamesToObjectsIfNeeded()
    {
        for (int i = 0; i < getSectionCount(); i++) {
            Section section = getSection(i);
            // The area's name is made first.
            section.getArea().getName();
            section.getName();
            section.refreshObjects();
        }
    }

    // Combines the record selection formula with the view-time one when the latter has text.
    FormulaFieldDefinition mergeViewAndRecordSelectionFormula()
    {
        String viewTimeRecordSelectionFormulaText = this.viewTimeRecordSelectionFormula.getFormulaText();
        // An empty or invalid view-time formula leaves nothing to merge, so the stored record
        // selection formula is returned as is.
        if ((FormulaFieldDefinition.isNullOrInvalid(this.viewTimeRecordSelectionFormula)) || (viewTimeRecordSelectionFormulaText == null) || (viewTimeRecordSelectionFormulaText.length() == 0))
        {
            return this.recordSelectionFormula;
        }
        String fixedViewTimeRecordSelectionFormulaText = this.viewTimeRecordSelectionFormula.getFormulaText();

        String recordSelectionFormulaText = this.recordSelectionFormula.getFormulaText();

        CrystalAssert.a(this.recordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax && this.viewTimeRecordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax, "Failed Assert: recordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax && viewTimeRecordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax");
        FormulaFieldDefinition merged = null;

        // Example: record text {A} > 1 and view text {B} = 2 become ({A} > 1) AND ({B} = 2) in a
        // new formula, which is compiled.
        if ((recordSelectionFormulaText != null) && (recordSelectionFormulaText.length() != 0) && (!FormulaFieldDefinition.isNullOrInvalid(this.recordSelectionFormula)))
        {
            String recordSelectionFormulaText2 = "(" + recordSelectionFormulaText + ") AND (" + fixedViewTimeRecordSelectionFormulaText + ")";

            // A new formula of type recordSelectionFormula.
            merged = new FormulaFieldDefinition(this.fieldManager, "", FormulaFieldDefinitionBase.FormulaType.recordSelectionFormula);
            merged.setFormulaText(recordSelectionFormulaText2, FormulaInfo.Syntax.crystalSyntax);
            try
            {
                merged.compile(getReportDocument().getNullReportFormulaContext());
            }
            catch (FormulaException ex)
            {
                CrystalAssert.a(false, "Fall back to the old text");
                // If the merged text fails to compile, the merged formula takes the record
                // selection text alone, so the view-time part is dropped.
                merged.setFormulaText(recordSelectionFormulaText, FormulaInfo.Syntax.crystalSyntax);
            }

        }
        else
        {
            // With no usable record selection formula, the view-time formula itself is returned,
            // and store saves it as the record selection.
            merged = this.viewTimeRecordSelectionFormula;
        }
        return merged;
    }

    /**
     * These option accessors read and write reportOptions directly, with no notice and no modified
     * flag; setReportOptions adds those.
     */
    public boolean isUseIndexForSpeed()
    {
        return this.reportOptions.isUseIndexForSpeed();
    }

    void setUseIndexForSpeed(boolean fast)
    {
        this.reportOptions.setUseIndexForSpeed(fast);
    }

    public boolean isConvertDatabaseNullToDefault()
    {
        return this.reportOptions.isConvertDatabaseNullToDefault();
    }

    void setConvertDatabaseNullToDefault(boolean set)
    {
        this.reportOptions.setConvertDatabaseNullToDefault(set);
    }

    public boolean isConvertOtherNullsToDefault()
    {
        return this.reportOptions.isConvertOtherNullsToDefault();
    }

    void setConvertOtherNullsToDefault(boolean set)
    {
        this.reportOptions.setConvertOtherNullsToDefault(set);
    }

    public ConvertDateTimeType getConvertDateTimeType()
    {
        return this.reportOptions.getConvertDateTimeType();
    }

    void setConvertDateTimeType(ConvertDateTimeType type) {
        this.reportOptions.setConvertDateTimeType(type);
    }

    /**
     * Only setPerformGroupingOnServer and its helper change this.
     */
    public boolean getPerformGroupingOnServer() {
        return this.performGroupingOnServer;
    }

    public void setPerformGroupingOnServer(boolean requested)
    {
        setPerformGroupingOnServer(requested, true);
    }

    /**
     * Grouping on the server is on only when requested and isUseIndexForSpeed() is true; when
     * on it turns setConvertDatabaseNullToDefault off. The document is marked modified only when saveOptions is set, the
     * flag changed, and no structure change is under way.
     */
    private void setPerformGroupingOnServer(boolean requested, boolean saveOptions) {
        // The old value is kept to tell whether the flag changed.
        boolean oldPerformGroupingOnServer = this.performGroupingOnServer;

        // Recomputed from scratch. Example: requested true with index-for-speed off leaves it
        // false and leaves the null conversion option untouched.
        this.performGroupingOnServer = false;
        // Grouping on the server is on only when both conditions hold.
        if ((requested) && (isUseIndexForSpeed())) this.performGroupingOnServer = true;
        // Grouping on the server turns setConvertDatabaseNullToDefault off.
        if ((this.performGroupingOnServer) && (isConvertDatabaseNullToDefault())) setConvertDatabaseNullToDefault(false);

        // True when the flag changed.
        boolean changed = oldPerformGroupingOnServer != this.performGroupingOnServer;

        // During loading isChangingStructure() is true, so load's call never marks the document
        // modified.
        if ((!saveOptions) || (!changed) || (isChangingStructure())) return;

        getReportDocument().setModifiedFlag(true);
    }

    public void buildBackPropagationSummaries() {
        this.fieldManager.clearSummaryFields();
    }

    public boolean checkForChangesToBackPropagationSummaries() {
        return false;
    }

    void rebuildFieldsInUse()
    {
        // Bookmarks are refreshed before the rebuild. endStructureChange calls this only after
        // clearing structureChanging, since updateFieldsInUse refuses to build while that flag is
        // set.
        setupReportPartBookmarks();
        invalidateFieldsInUse();
        updateFieldsInUse(false);
    }

    /**
     * True while a structure change, which a load begins, is under way.
     */
    /**
     * True when the report has parameter fields to prompt for.
     */
    public boolean hasPromptingFields() {
        return this.fieldManager.getParameterFieldCount() > 0;
    }

    /**
     * True when the report holds a subreport or an OLE object in any section.
     */
    public boolean hasSubreportOrOle() {
        if (getSubreportCount() > 0) return true;
        for (int sectionN = 0; sectionN < getSectionCount(); sectionN++) {
            Section section = getSection(sectionN);
            for (int objectN = 0; objectN < section.getObjectCount(); objectN++) {
                if (section.getObject(objectN).isOleObject()) return true;
            }
        }
        return false;
    }

    /**
     * True when any section of the report holds a grid-like object (cross-tab or OLAP grid).
     */
    public boolean hasGridSection() {
        for (int sectionN = 0; sectionN < getSectionCount(); sectionN++) {
            Section section = getSection(sectionN);
            for (int objectN = 0; objectN < section.getObjectCount(); objectN++) {
                if (section.getObject(objectN).isGridLike()) return true;
            }
        }
        return false;
    }

    /**
     * True when a connection of the report reads its data through the query driver
     * (crdb_query.dll), the connection kind load checks for a repository object name.
     */
    boolean isQueryFormatted() {
        if (this.dataInterface == null) return false;
        for (Iterator it = this.dataInterface.getConnections().iterator(); it.hasNext(); ) {
            IConnection conn = (IConnection)it.next();
            try {
                if ("crdb_query.dll".equalsIgnoreCase(conn.getDatabaseDriverName())) return true;
            }
            catch (QueryEngineException qeex) {
                // A connection whose driver name cannot be read is not counted.
            }
        }
        return false;
    }

    /**
     * The same flag as isChangingStructure(). It is also true between beginVerifyDatabase() and
     * endVerifyDatabase().
     */
    public boolean isLoading() {
        return this.structureChanging;
    }

    /**
     * A grid object read from an archive joins the report's cross-tab or OLAP grid list.
     */
    void registerObject(GridObject object) {
        // Other GridObject kinds are not listed.
        if (object instanceof CrossTabObject) {
            addCrossTabObject(object);
        }
        else if (object instanceof OlapGridObject) {
            addOlapGridObject((OlapGridObject)object);
        }
    }

    protected void beginStructureChange() {
        if (log.isDebugEnabled()) log.debug("Changing report structure - BEGIN");
        // Only sets the flag; nothing is rebuilt until endStructureChange. Calls do not nest: one
        // end closes any number of begins.
        this.structureChanging = true;
    }

    /**
     * Ends a structure change and rebuilds dependent state. When fullen is false, it also
     * refreshes the field manager and, on the main document, replaces a printer whose isPrintable() is
     * false. A failing default printer is replaced through Printer.createPrinterFromSettings(copySettings()); a failing report
     * printer is replaced by the default.
     */
    protected void endStructureChange(boolean fullen)
    {
        // Cleared before rebuildFieldsInUse, which could not build the set while the flag is set.
        this.structureChanging = false;
        if (log.isDebugEnabled()) log.debug("Changing report structure - END");
        rebuildFieldsInUse();

        // The short form stops after the rebuild, without refreshing parameters or checking the
        // printer.
        if (fullen) return;

        this.fieldManager.refreshParameters(false);

        // A subreport stops here; only the main document owns a printer to check.
        if (!this.reportDocument.isRoot()) return;

        // On the main document this.printer must be set by this point.
        if (this.printer.isPrintable()) return;

        Printer newPrinter = null;
        // A failing default printer is rebuilt from its copied settings through
        // createPrinterFromSettings; a failing report printer becomes a default printer with those
        // settings.
        if (this.printer.isDefaultPrinter()) {
            log.error("Default printer was not valid, switching to 'GetUnPrinter'.");
            newPrinter = Printer.createPrinterFromSettings(this.printer.copySettings());
        }
        else
        {
            log.error("Report printer was not valid, switching to default printer.");
            newPrinter = Printer.createPrinterWithSettings(this.printer.copySettings(), false);
        }
        // setPrinter also resets the width cache, recomputes the margins when auto-update is on,
        // and marks the document modified.
        setPrinter(newPrinter, false);
    }

    void setPrinter(Printer newPrinter, boolean fullen)
    {
        // The width cache is reset first, so it is reset even when the call below asserts and
        // returns early.
        this.cachedWidth = -1;

        CrystalAssert.a(this.reportDocument.isRoot(), "Failed Assert: document.isMainDocument ()");
        CrystalAssert.a(newPrinter != null);

        // Passing the current printer asserts and changes nothing else.
        if (newPrinter == this.printer)
        {
            CrystalAssert.a(false);
            return;
        }
        Printer oldPrinter = this.printer;
        this.printer = newPrinter;

        // Without auto-update the stored margins are kept as they were for the old paper.
        if (this.autoUpdateMargins)
        {
            setPageMargins(calcNewMargins(oldPrinter, newPrinter, this.pageMargins));
        }

        getReportDocument().setModifiedFlag(true);
    }

    /**
     * Keeps the printable size the same on the new paper and splits the change in margin space in
     * the old left:right and top:bottom ratios. Example: old paper 12240 wide with margins 1440
     * and 720 gives 10080 printable. New paper 11906 wide leaves 1826 for margins: left
     * 1826*1440/2160 = 1217, right 609. If either side of a pair comes out negative, that pair
     * uses the new printer's margins, or Margins.DEFAULT_MARGINS when the printer reports none.
     */
    static Margins calcNewMargins(Printer fromPrinter, Printer toPrinter, Margins fromMargins)
    {
        CrystalAssert.a(fromMargins.isValid(), "Failed Assert: oldMargins.isValid ()");

        // Only the two page sizes and the old margins are used; the old printer's own margins are
        // not read.
        TwipSize oldPaperSize = fromPrinter.getPageSize();
        TwipSize newPaperSize = toPrinter.getPageSize();

        int oldPrintableWidth = oldPaperSize.getWidth() - (fromMargins.getRight() + fromMargins.getLeft());
        int oldPrintableHeight = oldPaperSize.getHeight() - (fromMargins.getTop() + fromMargins.getBottom());

        int newPrintableWidth = newPaperSize.getWidth() - oldPrintableWidth;
        int newPrintableHeight = newPaperSize.getHeight() - oldPrintableHeight;

        int newLeftMargin = newPrintableWidth * fromMargins.getLeft() / (fromMargins.getRight() + fromMargins.getLeft());
        int newRightMargin = newPrintableWidth - newLeftMargin;
        // Vertically the same: old paper 15840 high with 1440 top and 1440 bottom keeps 12960
        // printable. New paper 16838 leaves 3878 for margins, split 1939 and 1939.
        int newTopMargin = newPrintableHeight * fromMargins.getTop() / (fromMargins.getTop() + fromMargins.getBottom());
        int newBottomMargin = newPrintableHeight - newTopMargin;

        Margins printerMargins = Margins.from(toPrinter.getMargins());
        if (printerMargins == null) {
            // Falls back to Margins.DEFAULT_MARGINS.
            printerMargins = Margins.DEFAULT_MARGINS;
        }

        // Example: new paper 9000 wide after 10080 printable leaves -1080, giving left -720 and
        // right -360, so both come from the new printer's margins instead.
        if ((newLeftMargin < 0) || (newRightMargin < 0))
        {
            newLeftMargin = printerMargins.getLeft();
            newRightMargin = printerMargins.getRight();
        }

        if ((newTopMargin < 0) || (newBottomMargin < 0))
        {
            newTopMargin = printerMargins.getTop();
            newBottomMargin = printerMargins.getBottom();
        }

        return new Margins(newLeftMargin, newRightMargin, newTopMargin, newBottomMargin);
    }

    boolean isChangingStructure()
    {
        return this.structureChanging;
    }

    /**
     * The section list must be rebuilt before prompt and field manager setup and before each
     * object's after-load reset (onReset).
     */
    private void setupAfterLoading() {
        // The section list comes first, since the loop below walks it.
        updateSectionList();

        // The prompt manager finishes before the field manager.
        this.promptManager.finishLoad();

        CrystalAssert.a(this.fieldManager != null);
        this.fieldManager.finishLoad();

        int sectionCount = getSectionCount();
        for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
            Section section = getSection(sectionN);
            int objectCount = section.getObjectCount();
            for (int objectN = 0; objectN < objectCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                // Each object's after-load reset runs after setup; a drawing object resolves its end
                // section there.
                ro.onReset();
            }
            // Then each section's sorted object list.
            section.rebuildSortedObjects();
        }
    }

    /**
     * Rebuilds the flat section list in print order: report headers, page headers, group headers
     * outer to inner, detail, group footers inner to outer, report footer, page footer. getSectionIndex(), getSection()
     * and every section walk depend on this order.
     */
    void updateSectionList() {
        this.sections.clear();

        AreaPair reportAreaPair = getReportAreaPair();
        if (reportAreaPair != null) {
            int sectionCount = reportAreaPair.getTopAreaSize();
            for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
                Section section = reportAreaPair.getTopSection(sectionN);
                this.sections.add(section);
            }
        }
        AreaPair pageAreaPair = getPageAreaPair();
        if (pageAreaPair != null) {
            int sectionCount = pageAreaPair.getTopAreaSize();
            for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
                Section section = pageAreaPair.getTopSection(sectionN);
                this.sections.add(section);
            }
        }
        // Example with groups G0 and G1: the headers come G0 then G1 and the footers G1 then G0,
        // so the sections nest around the detail.
        int groupaPairCount = getGroupCount();
        for (int groupaPairN = 0; groupaPairN < groupaPairCount; groupaPairN++) {
            AreaPair groupAreaPair = getGroupAreaPair(groupaPairN);
            int sectionCount = groupAreaPair.getTopAreaSize();
            for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
                Section section = groupAreaPair.getTopSection(sectionN);
                this.sections.add(section);
            }
        }
        AreaPair detailAreaPair = getDetailAreaPair();
        if (detailAreaPair != null) {
            int sectionCount = detailAreaPair.getTopAreaSize();
            for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
                Section section = detailAreaPair.getTopSection(sectionN);
                this.sections.add(section);
            }
        }
        if (groupaPairCount > 0) {
            for (int groupaPairN = groupaPairCount - 1; groupaPairN >= 0; groupaPairN--) {
                AreaPair groupAreaPair = getGroupAreaPair(groupaPairN);

                int sectionCount = groupAreaPair.getBottomAreaSize();
                for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
                    Section section = groupAreaPair.getBottomSection(sectionN);
                    this.sections.add(section);
                }
                if (groupaPairN == 0) break;
            }
        }
        if (reportAreaPair != null) {
            int sectionCount = reportAreaPair.getBottomAreaSize();
            for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
                Section section = reportAreaPair.getBottomSection(sectionN);
                this.sections.add(section);
            }
        }
        if (pageAreaPair != null) {
            int sectionCount = pageAreaPair.getBottomAreaSize();
            for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
                Section section = pageAreaPair.getBottomSection(sectionN);
                this.sections.add(section);
            }
        }
    }

    protected boolean getDebugModeOption() {
        return this.reportOptions.isDebugMode();
    }

    /**
     * Does nothing in a subreport. On the main document it writes the option into each subreport
     * definition's reportOptions directly, not through the subreports' own setter.
     */
    protected void setDebugModeOption(boolean use2Pass) {
        if (this.reportDocument.isRoot()) {
            this.reportOptions.setDebugMode(use2Pass);

            int subreportCount = this.reportDocument.getNSubreportDocuments();
            for (int subreportN = 0; subreportN < subreportCount; subreportN++) {
                this.reportDocument.getNthSubreportDocument(subreportN).getReportDefinition().reportOptions.setDebugMode(use2Pass);
            }
        }
    }

    /**
     * Gives the report a tag name if it has none. Objects with empty tags get one from updateXmlTag(); the
     * others register their tag in usedNames.
     */
    void ry()
    {
        String tagName = this.xmlTag.getName();
        if ((tagName == null) || (tagName.length() == 0)) {
            String tempTagName;
            // An XML report takes its name from the localized resource XMLTYPE_REPORT; any other
            // report takes the fixed name "FormattedReport".
            if (this.isXmlReport)
                tempTagName = ReportDefinitionResources.loadString(getLocale(), "XMLTYPE_REPORT");
            else {
                tempTagName = "FormattedReport";
            }
            this.xmlTag.setName(tempTagName);
        }
        int areaPairCount = getAreaPairCount();
        for (int areaPairN = 0; areaPairN < areaPairCount; areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            // Each pair's area name is updated before the top and bottom area tags are applied.
            areaPair.updateAreaName();
            areaPair.getTopArea().applyXmlTag();
            Area area = areaPair.getBottomArea();
            // A bottom area without sections gets no tag.
            if (area.getSectionCount() > 0) area.applyXmlTag();
        }
        int sectionCount = getSectionCount();
        for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
            Section section = getSection(sectionN);
            section.initXmlTag();
            int objectCount = section.getObjectCount();
            for (int objectN = 0; objectN < objectCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                XmlTag xmlTag = ro.getXmlTag();

                String tag = xmlTag.getName();
                if ((tag == null) || (tag.length() == 0))
                    ro.updateXmlTag();
                else {
                    addUsedName(tag);
                }
                // Cross-tab-like, map, chart, OLAP and blob objects, and field objects with a
                // boolean field, become separate XML elements.
                boolean objectElement = false;
                if ((ro.isCrossTabLike()) || (ro.isMapObject()) || (ro.isChart()) || (ro.isOlapObject()) || (ro.isBlobFieldObject())) {
                    objectElement = true;
                }
                else if (ro.isFieldObject()) {
                    FieldDefinition field = ((FieldObject)ro).getFieldDefinition();
                    // Field objects count when isBooleanFieldType() is true for their field.
                    if (field.isBooleanFieldType()) objectElement = true;
                }

                if (objectElement)
                    xmlTag.setSeparateElement(true);
            }
        }
    }

    /**
     * Resets the same tags that ry() sets, in the same order, and forgets every used name.
     */
    void clearAllXmlTags() {
        this.usedNames.clear();

        // Null-checked here, unlike in ry().
        if (this.xmlTag != null) {
            this.xmlTag.reset();
        }
        int areaPairCount = getAreaPairCount();
        for (int areaPairN = 0; areaPairN < areaPairCount; areaPairN++) {
            AreaPair areaPair = getAreaPair(areaPairN);
            areaPair.getXmlTag().reset();
            areaPair.getTopArea().getXmlTag().reset();
            Area area = areaPair.getBottomArea();
            if (area.getSectionCount() > 0) area.getXmlTag().reset();
        }
        int sectionCount = getSectionCount();
        for (int sectionN = 0; sectionN < sectionCount; sectionN++) {
            Section section = getSection(sectionN);
            section.getXmlTag().reset();
            int objectCount = section.getObjectCount();
            for (int objectN = 0; objectN < objectCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                ro.getXmlTag().reset();
            }
        }
    }

    String getTagName(String name) {
        return makeUniqueXmlTagName(name, true);
    }

    String makeUniqueXmlTagName(String name, boolean record2) {
        return name;
    }

    /**
     * False when the name was already taken; the set is left unchanged then.
     */
    boolean addUsedName(String name) {
        return this.usedNames.add(name);
    }

    boolean isXmlTypeReport()
    {
        return this.isXmlReport;
    }

    public MultiColumnInfo getMultiColumnInfo() {
        return this.multiColumnInfo;
    }

    void setMultiColumnInfo(MultiColumnInfo info) {
        // A null argument is ignored, so multiColumnInfo never becomes null through this setter.
        if (info == null) {
            return;
        }
        this.multiColumnInfo = info;
    }

    public ReportObjectReference getReportObjectReference(ReportObject reportObject)
    {
        if (reportObject == null) return null;

        Section parentSection = reportObject.getSection();
        // The reference's sectionNumber is the section's index in the flat list, so it goes stale
        // when sections are added, removed or reordered.
        int sectionNumber = this.sections.indexOf(parentSection);
        if (sectionNumber != -1) {
            ReportObjectReference reference = parentSection.getObjectReference(reportObject);
            if (reference != null) reference.sectionNumber = sectionNumber;
            return reference;
        }
        return null;
    }

    public ReportObject getReportObject(ReportObjectReference reference)
    {
        // An out-of-range sectionNumber makes the list lookup throw rather than return null.
        Section section = getSection(reference.sectionNumber);
        if ((section != null) && (reference.objectNumber >= 0)) {
            return section.findObject(reference);
        }
        return null;
    }

    void addSubreportObject(SubreportObject subreport) {
        this.subreports.add(subreport);
    }

    void removeSubreportObject(SubreportObject subreport)
    {
        this.subreports.remove(subreport);
    }

    void setSubreportLink(ParameterFieldDefinition fromParameter, FieldDefinition fromField, FieldDefinition toField, SubreportObject subreport)
        throws ReportModificationException
    {
        CrystalAssert.a((fromParameter != null) && (subreport != null));

        ParameterLinkObject parameterLinkObject = subreport.getParameterLinks();
        CrystalAssert.a(parameterLinkObject != null);

        // A null fromField removes the link at fromParameter's position and throws if there is
        // none.
        if (fromField == null) {
            ParameterLinkItem changeLinkItem = parameterLinkObject.findItem(fromParameter.getPosition());
            if (changeLinkItem == null) throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SubreportLinkDoesNotExist");

            parameterLinkObject.removeItem(changeLinkItem);
        } else {
            // Otherwise an existing link at that position is updated in place, or a new one is
            // added at position -1.
            ParameterLinkItem changeLinkItem = parameterLinkObject.findItem(fromParameter.getPosition());
            if (changeLinkItem != null) {
                changeLinkItem.setReportField(fromField);
                changeLinkItem.setLinkedField(toField);
            } else {
                parameterLinkObject.addItem(fromParameter, fromField, toField, -1);
            }
        }

        ReportDefinition subreportDefinition = subreport.getSubreportDefinition();
        CrystalAssert.a(subreportDefinition != null);

        // Both sides are cleared: this report's, and the subreport's, whose
        // buildDependencyFieldSet reads these links.
        invalidateFieldsInUse();
        subreportDefinition.invalidateFieldsInUse();

        ReportDocument reportDocument = getReportDocument();
        reportDocument.notifyAllListeners(ChangeType.SUBREPORT_LINK_CHANGED, null);
        reportDocument.setModifiedFlag(true);

        ReportDocument subreportDocument = subreport.getReportDocument();
        CrystalAssert.a(subreportDocument != null);
        subreportDocument.invalidateReportDefinitionInterface();
    }

    boolean isDependentOnSharedVariables() {
        return this.fieldManager.hasMatchingFormulaField();
    }

    boolean hasSideEffectsOnSharedVariables()
    {
        for (int i = 0; i < getSectionCount(); i++) {
            Section section = getSection(i);
            // True when any section spans several pages.
            if (section.isMultiPage()) return true;
        }
        return false;
    }

    /**
     * An OLE object counts when its graphic location formula exists and has valid code.
     */
    public boolean hasDynamicOleObjects()
    {
        for (OleObject oleObj : (Iterable<OleObject>)getOleObjects()) {
            FormatFormulaFieldDefinition checkFormula = oleObj.getProperties().getGraphicLocationFormula();
            // A graphic location formula with valid code.
            if ((checkFormula != null) && (!checkFormula.hasNoValidCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any subreport has report alerts or an OLE object has a live check formula.
     */
    public boolean hasPageFormattingSpecificObjects() {
        for (int subreportN = 0; subreportN < getSubreportCount(); subreportN++) {
            SubreportObject subreportObject = getSubreport(subreportN);
            // True when a subreport has report alerts.
            if (subreportObject.hasDeferredSummaries()) return true;
        }
        if (hasDynamicOleObjects()) {
            return true;
        }
        return false;
    }

    /**
     * Reads fieldsInUse as it stands, without updateFieldsInUse. After invalidateFieldsInUse() it reports false until the set is
     * rebuilt.
     */
    public boolean requiresDatabaseConnectivity() {
        // Reads the set as it stands; no rebuild happens here.
        for (FieldDefinition field : (Set<FieldDefinition>)this.fieldsInUse) {
            // Fields for which isDatabaseField() or isSqlExpressionField() is true count.
            if (field.isDatabaseField()) return true;
            if (field.isSqlExpressionField()) return true;
            // So do database parameter fields.
            if ((field.isParameterField()) && (((ParameterFieldDefinition)field).isDatabaseParameter()))
                return true;
        }
        return false;
    }

    /**
     * True when there are subreports, cross-tabs, OLAP grids or objects for which isChart() is true.
     */
    public boolean hasInstanceSpecificObjects() {
        // The && chain stops at the first nonzero count, so the section scan in
        // getChartObjectCount runs only when there are no subreports, cross-tabs or OLAP grids.
        if ((getSubreportCount() <= 0) && (getCrossTabCount() <= 0) && (getOlapGridObjectCount() <= 0) && (getChartObjectCount() <= 0)) {
            return false;
        }
        return true;
    }

    public boolean addReportAlert(ReportAlert reportAlert) {
        if (reportAlert == null) return false;

        // Names are unique without regard to case, because getReportAlert compares with
        // equalsIgnoreCase. A duplicate or null alert returns false and nothing is added.
        if (getReportAlert(reportAlert.getAlertName()) != null) {
            return false;
        }
        this.reportAlerts.add(reportAlert);
        reportAlert.addDependent(this);

        return true;
    }

    void removeReportAlert(ReportAlert reportAlert)
    {
        // Alerts not in the list are ignored, so a second call for the same alert does nothing.
        if ((reportAlert != null) && (this.reportAlerts.contains(reportAlert))) {
            reportAlert.removeDependent(this);
            this.reportAlerts.remove(reportAlert);
        }
    }

    /**
     * Each alert is unhooked and removed from the list before clearFormulas() runs.
     */
    void removeAllReportAlerts() {
        Iterator i = this.reportAlerts.iterator();
        while (i.hasNext()) {
            ReportAlert reportAlert = (ReportAlert)i.next();

            reportAlert.removeDependent(this);
            // Removed before clearFormulas() runs.
            i.remove();

            // clearFormulas() runs last.
            reportAlert.clearFormulas();
        }
    }

    /**
     * Sorts alerts by getPosition(), highest first, and does the same in every subreport. verifyReportAlertsAreSorted() checks for
     * exactly this order.
     */
    public void sortReportAlerts()
    {
        // Example: positions 1, 3, 2 end up as 3, 2, 1. Equal positions keep their relative order
        // because Collections.sort is stable.
        Collections.sort(this.reportAlerts, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 == o2) return 0;
                ReportAlert r1 = (ReportAlert)o1;
                ReportAlert r2 = (ReportAlert)o2;
                // Higher getPosition() first.
                return r2.getPosition() - r1.getPosition();
            }
        });
        int nSubreports = getSubreportCount();
        for (int subreportN = 0; subreportN < nSubreports; subreportN++) {
            SubreportObject subreport = getSubreport(subreportN);
            ReportDefinition sdef = subreport.getSubreportDefinition();
            CrystalAssert.a(sdef != null, "subreport's report definition is null");
            // After the assertion a null definition is skipped rather than followed.
            if (sdef == null) continue;
            sdef.sortReportAlerts();
        }
    }

    public boolean verifyReportAlertsAreSorted() {
        // Starting at Integer.MAX_VALUE lets the first alert pass whatever its position; equal
        // neighbours also pass.
        int lastLevel = 2147483647;
        for (int i = 0; i < this.reportAlerts.size(); i++) {
            ReportAlert reportAlert = (ReportAlert)this.reportAlerts.get(i);
            int level = reportAlert.getPosition();
            // Any rise in getPosition() means the list is not sorted.
            if (level > lastLevel) return false;
            lastLevel = level;
        }
        return true;
    }

    public ReportAlert getReportAlert(String name)
    {
        for (ReportAlert reportAlert : (List<ReportAlert>)this.reportAlerts) {
            // name must be non-null; the match ignores case.
            if (name.equalsIgnoreCase(reportAlert.getAlertName())) return reportAlert;
        }
        return null;
    }

    public int getAlertCount(boolean includeSubreports)
    {
        int count = this.reportAlerts.size();

        // With subreports, each subreport counts its own nested subreports too.
        if (includeSubreports) {
            int nSubreportDocuments = getSubreportCount();
            for (int subreportN = 0; subreportN < nSubreportDocuments; subreportN++) {
                count += getSubreport(subreportN).getSubreportDefinition().getAlertCount(includeSubreports);
            }
        }

        return count;
    }

    public ReportAlert getReportAlertAt(int alertN, boolean includeSubreports) {
        CrystalAssert.a(alertN < getAlertCount(includeSubreports), "Failed Assert: alertN < getNReportAlerts (includeSubreports)");

        // The index runs over this report's alerts first, then each subreport's in order. Example:
        // 2 local alerts and a subreport with 3: index 3 becomes 1 and gives the subreport's
        // second alert.
        if (alertN < this.reportAlerts.size()) return (ReportAlert)this.reportAlerts.get(alertN);

        alertN -= this.reportAlerts.size();

        if (includeSubreports) {
            int nSubreportDocuments = getSubreportCount();
            for (int subreportN = 0; subreportN < nSubreportDocuments; subreportN++) {
                SubreportObject subreport = getSubreport(subreportN);
                ReportDefinition subreportDefinition = subreport.getSubreportDefinition();
                int nSubreportAlerts = subreportDefinition.getAlertCount(includeSubreports);
                if (alertN < nSubreportAlerts) return subreportDefinition.getReportAlertAt(alertN, includeSubreports);
                alertN -= nSubreportAlerts;
            }
        }

        return null;
    }

    public void addAlert(String name, boolean beforeSections, String predicate, FormulaDescription top, FormulaDescription bottom)
        throws InvalidArgumentException
    {
        // The duplicate check throws here, before ReportAlert.create runs; addReportAlert alone
        // would only return false.
        if (getReportAlert(name) != null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertExistsOnCreate", name);
        }
        addReportAlert(ReportAlert.create(this, name, beforeSections, predicate, top, bottom));
    }

    public void removeReportAlert(String reportAlertName)
        throws InvalidArgumentException
    {
        ReportAlert reportAlert = getReportAlert(reportAlertName);
        if (reportAlert == null) throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertDoesntExist", reportAlertName);

        removeReportAlert(reportAlert);
        // After removal the document's data source manager is told about the alert through
        // handleAlert with true.
        getReportDocument().getDataSourceManager().handleAlert(reportAlert, true);
    }

    public void modifyReportAlert(String oldAlertName, String newAlertName, boolean beforeSections, String predicate, FormulaDescription top, FormulaDescription bottom)
        throws InvalidArgumentException
    {
        ReportAlert reportAlert = getReportAlert(oldAlertName);
        if (reportAlert == null) throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertDoesntExist", oldAlertName);

        // Renaming to a name that differs from the old one only in case is allowed, since that
        // comparison ignores case. Renaming onto another alert's name throws.
        if ((!oldAlertName.equalsIgnoreCase(newAlertName)) && (getReportAlert(newAlertName) != null))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertExistsOnRename", newAlertName);
        }
        reportAlert.update(newAlertName, beforeSections, predicate, top, bottom);
    }

    public boolean getSuppressPrintingIfNoRecordsSelected() {
        return this.suppressPrintingIfNoRecords;
    }

    @Override
    public boolean isSuppressPrintingIfNoRecords() {
        return getSuppressPrintingIfNoRecordsSelected();
    }

    @Override
    public boolean hasTotalPageCount() {
        // Answers needIntermediatePass(), which also counts enabled subreport alerts and
        // subreports, not only the TotalPageCount field.
        return needIntermediatePass();
    }

    /**
     * Matches the subreport's document by identity; null when the document is not a subreport of
     * this report.
     */
    public ParameterLinkObject getParameterLinkObject(ReportDocument subreportDocument) {
        for (int subreportN = 0; subreportN < getSubreportCount(); subreportN++) {
            SubreportObject subreport = getSubreport(subreportN);
            if (subreport.getReportDocument() == subreportDocument) return subreport.getParameterLinks();
        }
        return null;
    }

    /**
     * Sets up a fresh definition with a default data interface and Margins.defaultMargins; it always returns
     * true.
     */
    final boolean createSimpleReport()
    {
        // The one-argument initDefinition builds a full main-report layout with its own printer
        // and closes the structure change.
        initDefinition(DataInterface.create(this));
        // Set on the field directly, so the modified flag is not raised as setPageMargins would
        // raise it.
        this.pageMargins = Margins.defaultMargins;
        return true;
    }

    public boolean getNonPlaceholderSummaries(Set set)
    {
        Set fields = new HashSet();
        // With only summary fields followed, the walk from each formula and running total collects
        // the summaries they reach.
        DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        // Dependencies are gathered with only includeSummaryFields set.
        options.includeFormulas = false;
        options.includeGroups = false;
        options.includeSummaryFields = true;
        options.includeSortFields = false;
        options.includeRunningTotals = false;

        for (int n = 0; n < this.fieldManager.countFormulaFields(false, false); n++) {
            FieldDefinition.buildDependencyFieldSet(this.fieldManager.findFormulaField(n, false, false), fields, options);
        }

        for (int n = 0; n < this.fieldManager.getRunningTotalFieldCount(); n++) {
            FieldDefinition.buildDependencyFieldSet(this.fieldManager.getRunningTotalField(n), fields, options);
        }

        // Group sort fields are summaries (asserted) and are added directly.
        for (int n = 0; n < getNGroupSortFields(); n++) {
            SortField sf = getNthGroupSortField(n);
            CrystalAssert.a(sf.getField() instanceof SummaryFieldDefinition);
            fields.add(sf.getField());
        }
        Iterator it = fields.iterator();
        while (it.hasNext()) {
            for (int n = 0; n < fields.size(); n++) {
                FieldDefinition entry = (FieldDefinition)it.next();
                if ((entry != null) && ((entry instanceof SummaryFieldDefinition)) && (!set.contains(entry))) {
                    set.add(entry);
                }
            }
        }
        fields.clear();
        return true;
    }

    /**
     * Dependencies of text objects come from every section. Summary fields of field objects are
     * skipped in sections where isSuppressed() is false and isNullOrInvalid is true for the format formula. Only
     * summaries not already in set are added.
     */
    public boolean getNonPlaceholderSummariesForArea(Area area, Set set)
    {
        Set fields = new HashSet();
        DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        options.includeFormulas = false;
        options.includeGroups = false;
        options.includeSummaryFields = true;
        options.includeSortFields = false;
        options.includeRunningTotals = false;

        // Text objects contribute from every section, suppressed or not.
        for (int n = 0; n < area.getSectionCount(); n++) {
            Section s = area.getSection(n);
            for (int m = 0; m < s.getObjectCount(); m++) {
                ReportObject r = s.getObject(m);
                if ((r instanceof TextObject)) {
                    r.addDependentFields(fields, options);
                }
            }
        }

        for (int n = 0; n < area.getSectionCount(); n++) {
            Section s = area.getSection(n);
            FormatFormulaFieldDefinition sectionFormatFormula = s.getSectionProperties().getSuppressFormula();
            // Sections where isSuppressed() is false and isNullOrInvalid is true for the format formula are skipped.
            if ((!s.isSuppressed()) && (FormulaFieldDefinition.isNullOrInvalid(sectionFormatFormula))) {
                continue;
            }
            for (int m = 0; m < s.getObjectCount(); m++) {
                ReportObject r = s.getObject(m);
                if ((r instanceof FieldObject)) {
                    FieldDefinition entry = ((FieldObject)r).getFieldDefinition();
                    CrystalAssert.a(entry != null);
                    if ((entry instanceof SummaryFieldDefinition)) fields.add(entry);
                }
            }
        }
        // Only summaries not already in set are added; other field kinds are skipped.
        for (FieldDefinition entry : (Set<FieldDefinition>)fields) {
            if ((entry == null) || (!(entry instanceof SummaryFieldDefinition)) || (set.contains(entry))) continue;
            set.add(entry);
        }

        fields.clear();
        return true;
    }

    void removeAllBurstingFields() {
        Iterator i = this.burstingFields.iterator();
        while (i.hasNext()) {
            BurstingField burstingField = (BurstingField)i.next();

            burstingField.removeDependent(this);
            // Removed before it is reset.
            i.remove();

            // Its field is dropped last.
            burstingField.reset();
        }
    }

    /**
     * A read-only view of the live list.
     */
    public List<BurstingField> getBurstingIndexFieldList()
    {
        return Collections.unmodifiableList(this.burstingFields);
    }

    public int getNBurstingFields() {
        return this.burstingFields.size();
    }

    public int getSessionID() {
        // The main report and all its subreports share this id, taken from the root document.
        return this.reportDocument.getRootDocument().getInstanceId();
    }

    public int getNFlashObjects() {
        return this.flashObjects.size();
    }

    public void registerFlashObject(FlashObject flashObject) {
        // An object not yet listed is added and marks flashObjectFeature missing on the document.
        // A repeat registration does nothing.
        if (allocateStreamIndex(flashObject) == -1) {
            this.reportDocument.setMissingFeature(MissingFeatureType.flashObjectFeature, true);

            this.flashObjects.add(flashObject);
        }
    }

    /**
     * -1 when the object is not registered; otherwise its position in flashObjects.
     */
    public int allocateStreamIndex(FlashObject flashObject) {
        return this.flashObjects.indexOf(flashObject);
    }

    public int getCrossTabCount()
    {
        return this.crossTabs.size();
    }

    public CrossTabObject getCrossTab(int crossTabN)
    {
        CrystalAssert.a((this.crossTabs.get(crossTabN) instanceof CrossTabObject));

        return (CrossTabObject)this.crossTabs.get(crossTabN);
    }

    /**
     * Uses getObjectIndex(), so an object already present is not added again.
     */
    void addCrossTabObject(ReportObject crossTab) {
        if (getObjectIndex(crossTab) == -1)
            this.crossTabs.add(crossTab);
    }

    /**
     * A row of a cross-tab loaded outside a section (inside a Flash object): the report holds no
     * list of rows, so the row joins through its cross-tab, which must be registered already, and
     * the fields in use are gathered again so that the row's group field counts.
     */
    void registerCrossTabRow(GridRow row) {
        CrystalAssert.a(row != null && getObjectIndex(row.getDefinition().getGridObject()) != -1);
        invalidateFieldsInUse();
    }

    /**
     * A column of a cross-tab loaded outside a section; as registerCrossTabRow.
     */
    void registerCrossTabColumn(GridColumn column) {
        CrystalAssert.a(column != null && getObjectIndex(column.getDefinition().getGridObject()) != -1);
        invalidateFieldsInUse();
    }

    /**
     * A detail sort field of a map's detail value grid, read while the map loads: the report holds
     * no list of detail sort fields, so, as for registerCrossTabRow, the fields in use are gathered
     * again so that the sort field counts.
     */
    void registerDetailField(SortField sortField) {
        CrystalAssert.a(sortField != null);
        invalidateFieldsInUse();
    }

    /**
     * Objects are grouped by their definition id.
     */
    void registerAnalysisObject(AnalysisObject analysis)
    {
        // Keyed by the definition id.
        this.analysisMap.put(analysis.getDefinition().getId(), analysis);
    }

    boolean hasReassignedAnalysisIds() {
        return this.hasAnalysisUpdates;
    }

    void reassignDuplicateAnalysisIds()
    {
        // The data source manager is fetched once for the whole pass.
        IDataSourceManager dsm = getReportDocument().getDataSourceManager();
        try {
            for (Iterator iter = this.analysisMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();
                List<AnalysisObject> analysisObjects = (List)entry.getValue();
                // Only ids shared by two or more objects change. Every object in such a group, the
                // first included, gets a fresh id and is removed from the data source manager.
                if (analysisObjects.size() > 1) { for (AnalysisObject analysis : analysisObjects) {
                        // Each object takes a fresh definition id.
                        analysis.getDefinition().refreshId();
                        dsm.removeAnalysis(analysis);
                        this.hasAnalysisUpdates = true;
                    }
                }
            }
        }
        finally {
            // Cleared in finally, so the map is empty afterwards even if a refresh throws.
            this.analysisMap.clear();
        }
    }

    public short getObjectIndex(ReportObject crossTab)
    {
        // indexOf's int result is cast to short; -1 stays -1.
        return (short)this.crossTabs.indexOf(crossTab);
    }

    void removeCrossTabObject(ReportObject crossTab) {
        this.crossTabs.remove(crossTab);
    }

    /**
     * Same scheme as generateOlapGridId: start from a random id from 0 to 254 and step past taken ids,
     * wrapping from 255 to 0. It ends only when some id from 0 to 255 is free.
     */
    short generateCrossTabId(CrossTabObject crossTabObject)
    {
        short tableN = (short)new Random(System.currentTimeMillis()).nextInt(255);

        boolean unique = false;
        while (!unique) {
            unique = true;

            int numl = getCrossTabCount();
            for (int i = 0; i < numl; i++) {
                CrossTabObject ctObj = getCrossTab(i);
                CrystalAssert.a(ctObj != null);
                if (ctObj.getGridId() != tableN)
                {
                    continue;
                }
                unique = false;
                // Example: taken ids {254, 255} and a start of 254: 254 is taken so 255 is tried;
                // 255 is taken and not below 255, so the id wraps to 0; 0 is free and is returned.
                if (tableN < 255) {
                    tableN = (short)(tableN + 1);
                    break;
                }
                tableN = 0;

                break;
            }

        }

        return tableN;
    }

    /**
     * OLAP grids are searched before cross-tabs, so an id held by one of each returns the OLAP
     * grid.
     */
    public GridObject getGridObject(short gridID) {
        int numl = getOlapGridObjectCount();
        for (int i = 0; i < numl; i++) {
            OlapGridObject gridObject = getOlapGridObjectAt(i);
            CrystalAssert.a(gridObject != null);
            if (gridObject.getGridId() == gridID) {
                return gridObject;
            }
        }
        numl = getCrossTabCount();
        for (int i = 0; i < numl; i++) {
            CrossTabObject ctObj = getCrossTab(i);
            CrystalAssert.a(ctObj != null);
            if (ctObj.getGridId() == gridID) {
                return ctObj;
            }
        }
        return null;
    }

    public CrossTabObject getCrossTabObject(short ID)
    {
        int nTables = getCrossTabCount();
        for (int i = 0; i < nTables; i++) {
            CrossTabObject ctObj = getCrossTab(i);
            CrystalAssert.a(ctObj != null);
            if (ctObj.getGridId() == ID) {
                return ctObj;
            }
        }
        return null;
    }

    public CrossTabObject getCrossTabByName(String crossTabName)
    {
        int nTables = getCrossTabCount();
        for (int i = 0; i < nTables; i++) {
            CrossTabObject ctObj = getCrossTab(i);
            CrystalAssert.a(ctObj != null);
            // Unlike the other name lookups here, this match is exact and case-sensitive.
            if (crossTabName.equals(ctObj.getName())) {
                return ctObj;
            }
        }
        return null;
    }

    /**
     * Collects every sort field, group area pair, report object, linked parameter and linked
     * page-number field that depends on any of insertedFields. A non-empty result is what makes
     * removeFormula(FormulaFieldDefinition) and removeSQLExpression(SQLExpressionFieldDefinition) refuse a delete.
     */
    public Set findObjectsUsingFields(Set insertedFields)
    {
        Set filteredObjectInfo = new HashSet();
        if (insertedFields == null) return filteredObjectInfo;

        // Default options are used for every dependency walk below.
        DependencyFieldSetOptions options = DependencyFieldSetOptions.createDefault();

        // Each sort field is tested against its own dependency set, built fresh per field.
        int nRecordSorts = getRecordSortFields().size();
        for (int sortN = 0; sortN < nRecordSorts; sortN++) {
            SortField sortField = by(sortN);
            Set sortFields = new HashSet();
            sortField.addDependencies(sortFields, options);
            if (isObjectDependingOnFields(sortFields, insertedFields)) filteredObjectInfo.add(sortField);
        }

        int nGroupSorts = getGroupSortFields().size();
        for (int sortN = 0; sortN < nGroupSorts; sortN++) {
            SortField sortField = getNthGroupSortField(sortN);
            Set sortFields = new HashSet();
            sortField.addDependencies(sortFields, options);
            if (isObjectDependingOnFields(sortFields, insertedFields)) filteredObjectInfo.add(sortField);
        }

        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            // Sections for which isGroupSection() is true belong to a group.
            if (section.isGroupSection()) {
                AreaPair groupAreaPair = section.getAreaPair();
                CrystalAssert.a(groupAreaPair.isGroupPair());
                AreaPair.GroupAreaPair groupAreaPairImpl = (AreaPair.GroupAreaPair)groupAreaPair;
                // A group pair is added once even when it owns several group sections.
                if ((!filteredObjectInfo.contains(groupAreaPair)) && (insertedFields.contains(groupAreaPairImpl.getGroupCondition().getGroupField()))) {
                    filteredObjectInfo.add(groupAreaPair);
                }
            }
            int nObjects = section.getObjectCount();
            // Objects are walked from the last to the first; the result is a set, so the order
            // does not change what is returned.
            for (int objectN = nObjects; objectN > 0; objectN--) {
                ReportObject ro = section.getObject(objectN - 1);
                Set reportObjectFields = new HashSet();
                ro.addDependentFields(reportObjectFields, options);
                if (isObjectDependingOnFields(reportObjectFields, insertedFields)) filteredObjectInfo.add(ro);
            }

        }

        // Only for a subreport: parameters and linked fields from the parent's links are tested
        // too.
        ReportDocument reportDocument = getReportDocument();
        ReportDocument parentDocument = (ReportDocument)reportDocument.getParent();
        if (parentDocument != null) {
            ParameterLinkObject parameterLinkObject = parentDocument.getReportDefinition().getParameterLinkObject(getReportDocument());
            if (parameterLinkObject != null) {
                Set subreportFields = new HashSet();
                for (int linkN = 0; linkN < parameterLinkObject.size(); linkN++) {
                    ParameterLinkItem linkInfo = parameterLinkObject.getItem(linkN);
                    ParameterFieldDefinition parameterField = linkInfo.getParameterDefinition();
                    if (parameterField != null) {
                        subreportFields.clear();
                        FieldDefinition.buildDependencyFieldSet(parameterField, subreportFields, options);

                        if (isObjectDependingOnFields(subreportFields, insertedFields)) {
                            filteredObjectInfo.add(parameterField);
                        }
                    }
                    // Each link item's linked field is tested as well, and the field itself is
                    // added when it depends on an inserted field.
                    FieldDefinition pageNumberField = linkInfo.getLinkedField();
                    if (pageNumberField != null) {
                        subreportFields.clear();
                        FieldDefinition.buildDependencyFieldSet(pageNumberField, subreportFields, options);
                        if (isObjectDependingOnFields(subreportFields, insertedFields)) filteredObjectInfo.add(pageNumberField);
                    }
                }
            }
        }

        return filteredObjectInfo;
    }

    /**
     * True when the two sets share any non-null element.
     */
    private static boolean isObjectDependingOnFields(Set objectFields, Set insertedFields) {
        for (Object field : insertedFields) {
            if ((field != null) && (objectFields.contains(field))) return true;
        }
        return false;
    }

    /**
     * Walks from the last cross-tab back, so a removal by removeReportObject(ct, true) does not shift the tables
     * still to be visited.
     */
    public void removeCrossTabsUsing(FieldDefinition interactiveSortField) {
        DependencyFieldSetOptions options = DependencyFieldSetOptions.createDefault();

        int nTables = getCrossTabCount();
        for (int tableN = nTables; tableN > 0; tableN--) {
            Set dependentFields = new HashSet();
            CrossTabObject ct = getCrossTab(tableN - 1);
            ct.collectDependencies(dependentFields, options);
            // Stops at the first matching field for each table, so a table is removed at most
            // once.
            for (Object field : dependentFields)
                if (field.equals(interactiveSortField))
                {
                    removeReportObject(ct, true);
                    break;
                }
        }
    }

    /**
     * With detailOnly true only detail grids are listed; with false, group grids are listed too.
     */
    public List getChartObjectsByGrid(boolean detailOnly)
    {
        List gridList = new ArrayList();
        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            int nObjects = section.getObjectCount();
            // Objects in a section are visited last first, so within one section the list comes
            // out in reverse object order.
            for (int objectN = nObjects; objectN > 0; objectN--) {
                ReportObject ro = section.getObject(objectN - 1);
                if (ro.isChart()) {
                    ChartObject chartObject = (ChartObject)ro;
                    // Detail grids are always listed.
                    if (chartObject.getValueGridType() == ValueGridType.DETAIL) {
                        gridList.add(ro);
                    } else if ((!detailOnly) && (chartObject.getValueGridType() == ValueGridType.GROUP)) {
                        gridList.add(ro);
                    }
                }
            }
        }
        return gridList;
    }

    public void removeObjectsUsing(FieldDefinition deletedField)
    {
        // Default dependency options, the same as findObjectsUsingFields uses.
        DependencyFieldSetOptions options = DependencyFieldSetOptions.createDefault();
        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            int nObjects = section.getObjectCount();
            // Walks each section's objects from the last back, so removing one does not shift the
            // objects still to be visited.
            for (int objectN = nObjects; objectN > 0; objectN--) {
                ReportObject ro = section.getObject(objectN - 1);
                // Only objects for which hasDependentFields() is true are checked.
                if (ro.hasDependentFields()) {
                    Set dependentFields = new HashSet();
                    ro.addDependentFields(dependentFields, options);

                    for (Object field : dependentFields) {
                        if (!field.equals(deletedField)) continue;
                        removeReportObject(ro, true);
                        break;
                    }
                }
            }
        }
    }

    boolean hasSecondPassCrossTabObjects() {
        int nTables = getCrossTabCount();
        for (int tableN = 0; tableN < nTables; tableN++) {
            CrossTabObject ct = getCrossTab(tableN);
            CrystalAssert.a(ct != null);
            // True as soon as one cross-tab's isSimpleSummaryLayout() is false.
            if (!ct.isSimpleSummaryLayout()) {
                return true;
            }
        }
        // The analysis grids saved with these also hold the detail charts' grids, which a
        // report opened from saved data reads when it can't build them again (a top N that
        // discards others); true when there is such a chart.
        return !getChartObjectsByGrid(true).isEmpty();
    }

    public boolean hasCrossTabWithFlag()
    {
        boolean retValue = false;
        int nTables = getCrossTabCount();
        for (int tableN = 0; tableN < nTables; tableN++) {
            // True as soon as one cross-tab's hasSpecifiedOrderGroup() is true.
            if (getCrossTab(tableN).hasSpecifiedOrderGroup()) {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    public void recompileFormulas(FormulaContext context, Iterator targetFields) throws FormulaException {
        // null targets compile every in-use formula and stop at the first error. Given targets are
        // compiled with their operands, even when unused, and also stop at the first error.
        if (targetFields == null) {
            compileAllInUseFormulas(context, false);
        } else {
            compileFormulas(targetFields, context, true, false);
        }
    }

    /**
     * A database verification runs inside a structure change, so fieldsInUse is not built
     * meanwhile.
     */
    public void beginVerifyDatabase() {
        beginStructureChange();
    }

    /**
     * The short form: parameters are not refreshed and the printer is not checked.
     */
    public void endVerifyDatabase() {
        endStructureChange(true);
    }

    public void addReportObject(ReportObject ro, Section section, TwipRect bounds, int afterN)
    {
        // The bounds are set before the object joins its section.
        ro.setBounds(bounds);

        // afterN -1 appends the object; any other value goes to section.insertObject.
        if (afterN != -1) section.insertObject(ro, afterN);
        else {
            section.addObject(ro);
        }
        // The new object may show fields, so the fields in use are gathered again on the next
        // query.
        invalidateFieldsInUse();

        this.reportDocument.notifyAllListeners(ChangeType.OBJECT_INSERTED, new InsertObjectData(ro, section, bounds));
        this.reportDocument.setModifiedFlag(true);
    }

    /**
     * Returns the position the section's moveObject gives back.
     */
    public int changeObjectOrder(ReportObject ro, int k)
    {
        // The notice carries the bounds read before the move and is sent as OBJECT_INSERTED.
        TwipRect globalBounds = ro.getBounds();
        k = ro.getSection().moveObject(ro, k);

        this.reportDocument.notifyAllListeners(ChangeType.OBJECT_INSERTED, new InsertObjectData(ro, ro.getSection(), globalBounds));
        this.reportDocument.setModifiedFlag(true);
        return k;
    }

    /**
     * Unless the height adjusts automatically, it is raised to at least getMaxBottom(). Listeners hear about
     * it only when the height actually changes.
     */
    void setSectionHeight(Section section, int newHeight, boolean autoAdjustHeight)
    {
        CrystalAssert.a(section != null);

        if (!autoAdjustHeight) {
            // Example: objects reaching down to 1440 and a request of 1000 set 1440. With
            // autoAdjustHeight the 1000 is used as asked.
            int minHeight = section.getMaxBottom();
            if (minHeight > newHeight) newHeight = minHeight;
        }
        // No notice and no modified flag when the height stays the same.
        if (newHeight != section.getHeight()) {
            section.setHeight(newHeight);

            this.reportDocument.notifyAllListeners(ChangeType.SECTION_HEIGHT_CHANGED, new ChangeSectionHeightData(section, section.getHeight()));
            this.reportDocument.setModifiedFlag(true);
        }
    }

    void addSection(Section section)
    {
        CrystalAssert.a(section != null);

        // The section's number among its siblings is read before updateSection runs.
        AreaPair parentAreaPair = section.getAreaPair();
        int newSectionIndex = section.getSectionNumber();

        // Inserted into its area pair at its index (later sections renumbered) before the flat list.
        parentAreaPair.updateSection(section);

        // -1 asks insertSectionToList to work out the flat position from the area pair's new
        // state.
        insertSectionToList(section, -1, newSectionIndex);
        invalidateFieldsInUse();

        this.reportDocument.notifyAllListeners(ChangeType.SECTION_PROPERTIES_CHANGED, null);
        this.reportDocument.setModifiedFlag(true);
    }

    /**
     * Inserts a section into the flat list. An explicit index of 0 or more is used as is. With -1
     * the position is worked out from the section's side (isHeaderSection()) and its area pair. A header that
     * is its pair's only header goes after the last header of the previous pair, or of the first
     * pair when the previous one is not a group. A footer that is its pair's only footer goes just
     * before the previous pair's first footer. Otherwise it goes among its siblings on the same
     * side.
     */
    private void insertSectionToList(Section section, int sectionNewIndex, int newSectionIndex)
    {
        CrystalAssert.a(section != null);
        CrystalAssert.a((sectionNewIndex >= -1) && (newSectionIndex >= -1));

        if (sectionNewIndex == -1) {
            boolean beforeSections = section.isHeaderSection();
            AreaPair parentAreaPair = section.getAreaPair();
            CrystalAssert.a(parentAreaPair != null);
            if ((beforeSections) && (parentAreaPair.getTopAreaSize() <= 1)) {
                CrystalAssert.a(newSectionIndex <= 0);
                int areaPairN = indexOfAreaPair(parentAreaPair);
                CrystalAssert.a((areaPairN > 0) && (areaPairN < this.areaPairs.size()));
                AreaPair areaPair = getAreaPair(areaPairN - 1);
                CrystalAssert.a(areaPair != null);
                if (!areaPair.isGroupPair()) {
                    areaPair = (AreaPair)this.areaPairs.get(0);
                }

                int nAdjacentSections = areaPair.getTopAreaSize();
                CrystalAssert.a(nAdjacentSections > 0);
                Section adjacentSection = areaPair.getTopSection(nAdjacentSections - 1);
                CrystalAssert.a(adjacentSection != null);
                sectionNewIndex = getSectionIndex(adjacentSection);
                CrystalAssert.a((sectionNewIndex >= 0) && (sectionNewIndex < this.sections.size()));
                sectionNewIndex++;
            } else if ((beforeSections) || (parentAreaPair.getBottomAreaSize() > 1)) {
                // Example: a pair with header H0 at flat index 5 and a new H1 at sibling number 1:
                // the scan matches H0, sets the index to 5 and counts 1, and since 1 <= 1 the
                // index becomes 6, right after H0. With sibling number 0 the count matches at
                // once, the loop breaks, and the new header goes at 5, before H0.
                int inserted = 0;
                for (int sectionN = 0; sectionN < this.sections.size(); sectionN++) {
                    Section sn = (Section)this.sections.get(sectionN);
                    if ((sn.isHeaderSection() == beforeSections) && (sn.getAreaPair() == parentAreaPair)) {
                        sectionNewIndex = sectionN;
                        if (inserted == newSectionIndex) {
                            inserted++;

                            break;
                        }

                        inserted++;
                    }
                }

                if ((sectionNewIndex != -1) && ((inserted <= newSectionIndex) || (newSectionIndex == -1)))
                {
                    sectionNewIndex++;
                }
            }
            else {
                CrystalAssert.a(newSectionIndex <= 0);
                int areaPairN = indexOfAreaPair(parentAreaPair);
                CrystalAssert.a((areaPairN > 0) && (areaPairN < this.areaPairs.size()));
                AreaPair areaPair = getAreaPair(areaPairN - 1);
                CrystalAssert.a(areaPair != null);

                Section adjacentSection = areaPair.getBottomSection(0);
                CrystalAssert.a(adjacentSection != null);
                sectionNewIndex = getSectionIndex(adjacentSection);
                CrystalAssert.a((sectionNewIndex >= 0) && (sectionNewIndex < this.sections.size()));
            }
            CrystalAssert.a(sectionNewIndex != -1);
            // The new section is inserted at the computed index, shifting the later sections back.
            this.sections.add(sectionNewIndex, section);
        } else {
            CrystalAssert.a(sectionNewIndex >= 0);
            // An explicit index is used without any check against the area pair.
            this.sections.add(sectionNewIndex, section);
        }
    }

    void removeSection(Section section, boolean deleteObjects)
    {
        CrystalAssert.a(section != null);
        // When asked, the objects are removed from the last back, each through removeReportObject
        // with its own notice.
        if (deleteObjects)
            for (int i = section.getObjectCount(); i > 0; i--) {
                removeReportObject(section.getObject(i - 1), true);
            }
        // The area pair drops the section before the flat list does.
        section.getAreaPair().removeSection(section);

        this.sections.remove(section);
        invalidateFieldsInUse();

        ReportDocument reportDocument = getReportDocument();
        reportDocument.notifyAllListeners(ChangeType.SECTION_REMOVED, new RemoveSectionData(section, deleteObjects));
        reportDocument.setModifiedFlag(true);
    }

    void setObjectProperties(ReportObject reportObject, Collection properties) {
        CrystalAssert.a((reportObject != null) && (properties != null));

        // Each attribute is sorted by name into one kind; the first name set that contains the
        // name wins.
        Set boundsProperties = new HashSet();
        Set adornmentProperties = new HashSet();
        Set subreportProperties = new HashSet();
        Set fontColorProperties = new HashSet();
        Set fieldProperties = new HashSet();
        Set reportPartBookmarkProperties = new HashSet();

        // A null, non-FormattingAttribute or unknown attribute throws before anything is applied,
        // since the sorting loop runs to the end before any setter.
        for (Object property : properties)
        {
            if ((property == null) || (!(property instanceof FormattingAttribute))) {
                throw new IllegalArgumentException();
            }
            FormattingAttribute formattingAttribute = (FormattingAttribute)property;

            String propertyName = formattingAttribute.name;

            if (propertyName == null) throw new IllegalArgumentException();

            if (ReportObjectProperties.PROPERTY_NAMES.contains(propertyName))
                boundsProperties.add(formattingAttribute);
            else if (AdornmentProperties.PropertyNameSet.contains(propertyName))
                adornmentProperties.add(formattingAttribute);
            else if (FontColourProperties.PropertyNameSet.contains(propertyName))
                fontColorProperties.add(formattingAttribute);
            else if (ReportPartBookmark.propertyNames.contains(propertyName))
                reportPartBookmarkProperties.add(formattingAttribute);
            else if (SubreportProperties.validPropertyNames.contains(propertyName))
                subreportProperties.add(formattingAttribute);
            else if ((FieldProperties.propertyNames.contains(propertyName)) || (NumericFieldProperties.propertyNames.contains(propertyName)) || (BooleanFieldProperties.outputTypeKeys.contains(propertyName)) || (StringFieldProperties.ownPropertyNames.contains(propertyName)) || (DateFieldProperties.PROPERTY_NAMES.contains(propertyName)) || (TimeFieldProperties.PROPERTY_NAMES.contains(propertyName)) || (DateTimeFieldProperties.PROPERTY_NAMES.contains(propertyName)))
                fieldProperties.add(formattingAttribute);
            else {
                throw new IllegalArgumentException("Unknown attribute: " + propertyName);
            }
        }

        // The kinds are applied in a fixed order: bounds, adornment, font and colour, bookmark,
        // subreport, field. Each setter sends its own notice.
        if (!boundsProperties.isEmpty()) {
            setReportObjectProperties(reportObject, boundsProperties);
        }

        if (!adornmentProperties.isEmpty()) {
            setObjectAdornment(reportObject, adornmentProperties);
        }

        if (!fontColorProperties.isEmpty()) {
            setFontColourProperties(reportObject, fontColorProperties);
        }

        if (!reportPartBookmarkProperties.isEmpty()) {
            setBookmarkAttributes(reportObject, reportPartBookmarkProperties);
        }

        // A subreport or field kind on the wrong kind of object asserts and is then skipped.
        if (!subreportProperties.isEmpty()) {
            CrystalAssert.a(reportObject.isSubreportObject());
            if (reportObject.isSubreportObject()) {
                setSubreportObjectProperties((SubreportObject)reportObject, subreportProperties);
            }
        }

        if (!fieldProperties.isEmpty()) {
            CrystalAssert.a(reportObject.isFieldObject());
            if (reportObject.isFieldObject())
            {
                setFieldProperties((FieldObject)reportObject, fieldProperties);
            }
        }
    }

    /**
     * Replaces one kind of the object's format properties (report object, adornment, font and
     * colour, bookmark, field or subreport properties), as the property commands' run and undo
     * call it; setFormatProperties(ReportObject, FormatProperties) picks the kind.
     */
    public void setObjectProperties(ReportObject reportObject, FormatProperties properties)
    {
        // Dispatches on the runtime class of properties.
        setFormatProperties(reportObject, properties);
    }

    void setFormatProperties(ReportObject reportObject, FormatProperties properties) {
        // Anything outside the listed classes throws IllegalArgumentException.
        if ((properties instanceof ReportObjectProperties)) {
            setReportObjectProperties(reportObject, (ReportObjectProperties)properties); } else {
            if ((properties instanceof AdornmentProperties)) {
                setObjectAdornment(reportObject, (AdornmentProperties)properties);
            } else if ((properties instanceof FontColourProperties)) {
                setFontColourProperties(reportObject, (FontColourProperties)properties);
            } else if ((properties instanceof ReportPartBookmark)) {
                setFormatProperties(reportObject, (ReportPartBookmark)properties);
            } else if ((properties instanceof FieldProperties)) {
                CrystalAssert.a(reportObject.isFieldObject());
                if (reportObject.isFieldObject())
                {
                    setFieldProperties((FieldObject)reportObject, (FieldProperties)properties);
                }
            } else if ((properties instanceof SubreportProperties)) {
                CrystalAssert.a(reportObject.isSubreportObject());
                if (reportObject.isSubreportObject())
                {
                    setSubreportObjectProperties((SubreportObject)reportObject, (SubreportProperties)properties);
                }
            } else throw new IllegalArgumentException("Unknown attributes: " + properties);
        }
    }

    /**
     * A default-format properties object is replaced by its getWritableFormat() result on the object before it is
     * changed. Listeners are notified only when a value actually changed.
     */
    void setReportObjectProperties(ReportObject reportObject, Collection properties) {
        CrystalAssert.a((reportObject != null) && (properties != null));
        if (properties.isEmpty()) {
            return;
        }
        // The change data is built before the change, so it records isEnabled() as it was.
        ChangeObjectPropertiesData changeData = new ChangeObjectPropertiesData(reportObject, reportObject.isEnabled());

        FormatProperties boundsProperties = reportObject.getProperties();
        if (boundsProperties.isDefaultFormat()) {
            boundsProperties = boundsProperties.getWritableFormat();
            reportObject.setProperties((ReportObjectProperties)boundsProperties);
        }
        // No notice and no modified flag when applyAttributes reports no change.
        if (boundsProperties.applyAttributes(properties, this, reportObject)) {
            getReportDocument().notifyAllListeners(ChangeType.OBJECT_PROPERTIES_CHANGED, changeData);

            getReportDocument().setModifiedFlag(true);
        }
    }

    void setReportObjectProperties(ReportObject reportObject, ReportObjectProperties properties)
    {
        CrystalAssert.a((reportObject != null) && (properties != null));

        ChangeObjectPropertiesData changeData = new ChangeObjectPropertiesData(reportObject, reportObject.isEnabled());

        // Replaces the whole properties object and always notifies, unlike the attribute form,
        // which notifies only on a change.
        reportObject.setProperties(properties);

        getReportDocument().notifyAllListeners(ChangeType.OBJECT_PROPERTIES_CHANGED, changeData);

        getReportDocument().setModifiedFlag(true);
    }

    void setObjectAdornment(ReportObject reportObject, Collection properties) {
        CrystalAssert.a((reportObject != null) && (properties != null));
        // Empty collections return before anything is touched, including the writable copy.
        if (properties.isEmpty()) {
            return;
        }
        FormatProperties adornments = reportObject.getAdornmentProperties();
        if (adornments.isDefaultFormat()) {
            adornments = adornments.getWritableFormat();
            reportObject.setAdornmentProperties((AdornmentProperties)adornments);
        }
        if (adornments.applyAttributes(properties, this, reportObject)) {
            ChangeObjectData changeData = new ChangeObjectData(reportObject);

            getReportDocument().notifyAllListeners(ChangeType.ADORNMENT_CHANGED, changeData);

            getReportDocument().setModifiedFlag(true);
        }
    }

    void setObjectAdornment(ReportObject reportObject, AdornmentProperties properties)
    {
        CrystalAssert.a((reportObject != null) && (properties != null));

        reportObject.setAdornmentProperties(properties);

        ChangeObjectData changeData = new ChangeObjectData(reportObject);

        getReportDocument().notifyAllListeners(ChangeType.ADORNMENT_CHANGED, changeData);

        getReportDocument().setModifiedFlag(true);
    }

    /**
     * Only field, subreport and text objects take font and colour. Text objects (isTextObject()) apply them
     * through TextObject.
     */
    void setFontColourProperties(ReportObject reportObject, Collection properties) {
        CrystalAssert.a((reportObject != null) && (properties != null));
        if (properties.isEmpty()) {
            return;
        }
        // Other kinds of objects return without a notice.
        if ((!reportObject.isFieldObject()) && (!reportObject.isSubreportObject()) && (!reportObject.isTextObject())) {
            return;
        }
        boolean changed = false;
        if ((reportObject.isFieldObject()) || (reportObject.isSubreportObject())) {
            FormatProperties fontColor = reportObject.getFontColourProperties();
            if (fontColor.isDefaultFormat()) {
                fontColor = fontColor.getWritableFormat();
                reportObject.setFontColourProperties((FontColourProperties)fontColor);
            }
            changed = fontColor.applyAttributes(properties, this, reportObject);
        }
        else
        {
            // A text object applies the fonts through updateFormatFonts and reports whether
            // anything changed.
            changed = ((TextObject)reportObject).updateFormatFonts(properties);
        }

        if (changed) {
            ChangeObjectData changeData = new ChangeObjectData(reportObject);

            getReportDocument().notifyAllListeners(ChangeType.OBJECT_FORMAT_CHANGED, changeData);

            getReportDocument().setModifiedFlag(true);
        }
    }

    /**
     * Replaces the whole font and colour properties and always notifies.
     */
    void setFontColourProperties(ReportObject reportObject, FontColourProperties properties) {
        CrystalAssert.a((reportObject != null) && (properties != null));
        CrystalAssert.a((reportObject.isFieldObject()) || (reportObject.isSubreportObject()) || (reportObject.isTextObject()));

        ChangeObjectData changeData = new ChangeObjectData(reportObject);

        reportObject.setFontColourProperties(properties);

        getReportDocument().notifyAllListeners(ChangeType.OBJECT_FORMAT_CHANGED, changeData);

        getReportDocument().setModifiedFlag(true);
    }

    void setSubreportObjectProperties(SubreportObject subreport, Collection properties)
    {
        CrystalAssert.a((subreport != null) && (properties != null));
        if (properties.isEmpty()) {
            return;
        }
        // The same writable-copy step as the other attribute setters before applying.
        FormatProperties subreportProperties = subreport.getSubreportProperties();
        if (subreportProperties.isDefaultFormat()) {
            subreportProperties = subreportProperties.getWritableFormat();
            subreport.setSubreportProperties((SubreportProperties)subreportProperties);
        }
        if (subreportProperties.applyAttributes(properties, this, subreport)) {
            ChangeObjectData changeData = new ChangeObjectData(subreport);

            getReportDocument().notifyAllListeners(ChangeType.SUBREPORT_PROPERTIES_CHANGED, changeData);

            getReportDocument().setModifiedFlag(true);
        }
    }

    /**
     * Replaces the whole subreport properties and always notifies.
     */
    void setSubreportObjectProperties(SubreportObject subreport, SubreportProperties properties)
    {
        CrystalAssert.a((subreport != null) && (properties != null));

        subreport.setSubreportProperties(properties);

        ChangeObjectData changeData = new ChangeObjectData(subreport);

        getReportDocument().notifyAllListeners(ChangeType.SUBREPORT_PROPERTIES_CHANGED, changeData);

        getReportDocument().setModifiedFlag(true);
    }

    /**
     * Applies the properties and replaces the object's value when isSystemDefaultFormatting() reports it is needed.
     */
    void setFieldProperties(FieldObject fieldObject, Collection properties)
    {
        CrystalAssert.a((fieldObject != null) && (properties != null));
        if (properties.isEmpty()) {
            return;
        }
        FieldProperties fieldProperties = fieldObject.getFieldProperties();
        // The field properties are expected to be writable already; no writable copy is made here,
        // unlike the other property kinds.
        CrystalAssert.a(!fieldProperties.isDefaultFormat());

        FieldDefinition field = fieldObject.getFieldDefinition();
        // Applies the properties by the field's getComparisonValueType() type.
        if (setFieldProperties(fieldProperties, field.getComparisonValueType(), properties, fieldObject))
        {
            // The value is replaced only when isSystemDefaultFormatting() reports it is needed.
            if (fieldProperties.isSystemDefaultFormatting())
            {
                // The replacement is resolved against the object's own report definition and
                // stored on the field object.
                fieldObject.setFieldProperties(fieldProperties.resolveSystemFormatting(fieldObject.getReportDefinition(), field));
            }
        }
    }

    /**
     * Same as setFieldProperties(FieldObject, Collection), but for a field element inside a text object.
     */
    void setFieldElementFormatting(FieldElement fieldElement, Collection properties, TextObject textObject)
    {
        CrystalAssert.a((fieldElement != null) && (properties != null) && (textObject != null));
        if (properties.isEmpty()) {
            return;
        }
        FieldProperties fieldProperties = fieldElement.getFieldProperties();
        CrystalAssert.a(!fieldProperties.isDefaultFormat());

        FieldDefinition field = fieldElement.getFieldDefinition();
        // Applies the properties by the field's getBaseValueType() type.
        if ((setFieldProperties(fieldProperties, field.getBaseValueType(), properties, textObject)) &&
            (fieldProperties.isSystemDefaultFormatting()))
        {
            fieldElement.setFieldProperties(fieldProperties.resolveSystemFormatting(textObject.getReportDefinition(), field));
        }
    }

    /**
     * Only the element's font and colour properties are changed.
     */
    void setExtraFieldElementFormatting(FieldElement fieldElement, Collection properties, TextObject textObject)
    {
        // Uses the Java assert, which runs only when assertions are enabled.
        assert ((fieldElement != null) && (properties != null) && (textObject != null));
        // No notice and no modified flag are sent here.
        if (properties.isEmpty()) {
            return;
        }
        // Applied to the element's font and colour properties.
        fieldElement.getFontColourProperties().applyAttributes(properties, this, textObject);
    }

    /**
     * Applies the general field properties and then the ones for the value type. isNumeric() types use
     * getNumericFormat(), and type 15 updates three sets. Types 12 and 14 only assert. One notification is sent
     * if anything changed.
     */
    private boolean setFieldProperties(FieldProperties fieldProperties, ValueType valueType, Collection properties, ReportObject reportObject)
    {
        boolean changed = false;
        // The general properties apply first. |= keeps the flag true once any step changes
        // something, and every step still runs.
        changed |= fieldProperties.applyAttributes(properties, this, reportObject);
        // isNumeric() types take the getNumericFormat() properties.
        if (valueType.isNumeric())
            changed |= fieldProperties.getNumericFormat().applyAttributes(properties, this, reportObject);
        else {
            // Codes map as 7 currency, 8 boolean, 9 date, 10 time, 11 and 13 string, and 15 date,
            // time and date-time together.
            switch (valueType.getCode()) {
            case 7:
                changed |= fieldProperties.getCurrencyFormat().applyAttributes(properties, this, reportObject);
                break;
            case 8:
                changed |= fieldProperties.getBooleanFormat().applyAttributes(properties, this, reportObject);
                break;
            case 9:
                if (fieldProperties.getDateFormat().applyAttributes(properties, this, reportObject)) changed = true;
                break;
            case 10:
                if (fieldProperties.getTimeFormat().applyAttributes(properties, this, reportObject)) changed = true;
                break;
            case 11:
            case 13:
                changed |= fieldProperties.getStringFormat().applyAttributes(properties, this, reportObject);
                break;
            case 15:
                changed |= fieldProperties.getDateFormat().applyAttributes(properties, this, reportObject);
                changed |= fieldProperties.getTimeFormat().applyAttributes(properties, this, reportObject);
                changed |= fieldProperties.getDateTimeFormat().applyAttributes(properties, this, reportObject);
                break;
            case 12:
            case 14:
            // An unhandled code asserts, and the general properties above still count toward the
            // notice.
            default:
                CrystalAssert.a(false, "type not handled");
            }
        }
        if (changed) {
            ChangeObjectData changeData = new ChangeObjectData(reportObject);
            getReportDocument().notifyAllListeners(ChangeType.FIELD_PROPERTIES_CHANGED, changeData);
            getReportDocument().setModifiedFlag(true);
        }
        return changed;
    }

    /**
     * Replaces a field object's field properties, as the field-properties command's run and undo
     * call it; the change itself (notice, modified flag) is setFieldProperties(FieldObject, FieldProperties).
     */
    public void setFieldFormat(FieldObject fieldObject, FieldProperties properties)
    {
        setFieldProperties(fieldObject, properties);
    }

    void setFieldProperties(FieldObject fieldObject, FieldProperties properties)
    {
        CrystalAssert.a((fieldObject != null) && (properties != null));

        // The change data records the new properties and is built before they are set.
        ChangeFieldPropertiesData changeData = new ChangeFieldPropertiesData(fieldObject, properties);

        fieldObject.setFieldProperties(properties);

        getReportDocument().notifyAllListeners(ChangeType.FIELD_PROPERTIES_CHANGED, changeData);

        getReportDocument().setModifiedFlag(true);
    }

    void setSectionProperties(Section section, SectionProperties properties)
    {
        CrystalAssert.a((section != null) && (properties != null));

        // Built before the change; the same SECTION_PROPERTIES_CHANGED notice goes out for whole
        // replacements and attribute edits.
        ChangeSectionPropertiesData changeData = new ChangeSectionPropertiesData(section, properties);

        section.setSectionProperties(properties);

        getReportDocument().notifyAllListeners(ChangeType.SECTION_PROPERTIES_CHANGED, changeData);

        getReportDocument().setModifiedFlag(true);
    }

    void setSectionAttributes(Section section, Collection properties) {
        CrystalAssert.a((section != null) && (properties.size() != 0));

        // properties must be non-null and non-empty (asserted). The notice carries the section's
        // properties after the change, and is sent only when applyAttributes reports a change.
        if (section.getSectionProperties().applyAttributes(properties, this, null))
        {
            ChangeSectionPropertiesData changeData = new ChangeSectionPropertiesData(section, section.getSectionProperties());
            getReportDocument().notifyAllListeners(ChangeType.SECTION_PROPERTIES_CHANGED, changeData);
            getReportDocument().setModifiedFlag(true);
        }
    }

    /**
     * Area changes reuse the SECTION_PROPERTIES_CHANGED notice, with ChangeAreaPropertiesData as
     * its data.
     */
    void applyAreaProperties(Area area, SectionProperties properties)
    {
        CrystalAssert.a((area != null) && (properties != null));

        ChangeAreaPropertiesData changeData = new ChangeAreaPropertiesData(area, properties);

        area.setSectionProperties(properties);

        getReportDocument().notifyAllListeners(ChangeType.SECTION_PROPERTIES_CHANGED, changeData);

        getReportDocument().setModifiedFlag(true);
    }

    /**
     * Same rule as setSectionAttributes: notifies only when applyAttributes reports a change.
     */
    void setAreaProperties(Area area, Collection properties) {
        CrystalAssert.a((area != null) && (properties.size() != 0));

        if (area.getSectionProperties().applyAttributes(properties, this, null))
        {
            ChangeAreaPropertiesData changeData = new ChangeAreaPropertiesData(area, area.getSectionProperties());
            getReportDocument().notifyAllListeners(ChangeType.SECTION_PROPERTIES_CHANGED, changeData);
            getReportDocument().setModifiedFlag(true);
        }
    }

    void setGroupAreaPairProperties(AreaPair.GroupAreaPair groupAreaPair, Collection properties) {
        assert ((groupAreaPair != null) && (properties.size() != 0));
        // No listener notice here; only the modified flag is set on a change.
        if (groupAreaPair.getGroupProperties().applyAttributes(properties, this, null))
        {
            getReportDocument().setModifiedFlag(true);
        }
    }

    void applyGroupAreaPairProperties(AreaPair.GroupAreaPair groupAreaPair, GroupAreaPairProperties properties) {
        assert ((groupAreaPair != null) && (properties != null));
        // Replaces the group properties and marks the document modified, without a listener
        // notice.
        groupAreaPair.setGroupProperties(properties);
        getReportDocument().setModifiedFlag(true);
    }

    void moveObject(ReportObject reportObject, Section section, TwipPoint bounds, int afterN)
    {
        // bounds is only a point; the rectangle keeps the object's current size.
        TwipRect globalBounds = new TwipRect(bounds, reportObject.getSize());

        // The notice data is built from the requested rectangle before setObjectBounds runs.
        InsertObjectData insertData = new InsertObjectData(reportObject, section, globalBounds);

        setObjectBounds(reportObject, section, globalBounds);

        // A non-negative afterN then moves the object to that place within the target section, but
        // only when removeObject succeeds.
        if ((afterN >= 0) && (section.removeObject(reportObject))) {
            section.insertObject(reportObject, afterN);
        }
        getReportDocument().notifyAllListeners(ChangeType.OBJECT_INSERTED, insertData);

        getReportDocument().setModifiedFlag(true);
    }

    /**
     * Moves an object to a section and bounds. It does nothing when both are unchanged, and it
     * stops with an assertion if the old section will not release the object. For the report kinds
     * templateReportKind and subreportReportKind, an object reaching below the section bottom (getHeight()) is clamped. Without hasFixedSize() the
     * bottom is cut to the section bottom and the top kept at least 2 above it. With hasFixedSize() the
     * whole object moves up by the overflow. Example: section 1000 high, object from 900 to 1200:
     * cut to 900..1000, or moved to 700..1000. A top of 999 becomes 998.
     */
    void setObjectBounds(ReportObject reportObject, Section section, TwipRect globalBounds) {
        CrystalAssert.a((reportObject != null) && (section != null));

        Section oldSection = reportObject.getSection();
        TwipRect oldGlobalBounds = reportObject.getBounds();

        // Nothing changes, and no notice is sent, when both the section and the bounds are the
        // same.
        if ((oldSection.equals(section)) && (oldGlobalBounds.equals(globalBounds))) return;

        // The print flag is read before any change, for the undo data.
        boolean oldPrintFlag = reportObject.isEnabled();
        // Moving to another section: the object is removed first, then added to the target
        // section.
        if (!section.equals(oldSection)) {
            if (!oldSection.removeObject(reportObject)) {
                CrystalAssert.a(false, "fail to remove object");
                return;
            }
            section.addObject(reportObject);
        }
        TwipRect newBounds;
        ChangeObjectBoundsData changeData;
        // Lines and boxes are not clamped.
        if ((!reportObject.isLineObject()) && (!reportObject.isBoxObject())) {
            TwipRect oldBounds = reportObject.getBounds();
            // Only template and subreport kinds clamp to the section bottom.
            if (((this.reportKind != ReportKind.templateReportKind) && (this.reportKind != ReportKind.subreportReportKind)) || (globalBounds.getBottom() <= section.getHeight())) {
                newBounds = globalBounds.offsetBy(0, 0);
            } else {
                int top = globalBounds.getTop();
                int bottom;
                if (!reportObject.hasFixedSize()) {
                    if (section.getHeight() - globalBounds.getTop() < 2) top = section.getHeight() - 2;
                    bottom = section.getHeight();
                } else {
                    // Example: a fixed-size object 900 to 1200 in a 1000-high section has overflow
                    // 200 and moves to 700 to 1000.
                    int overflow = globalBounds.getBottom() - section.getHeight();
                    bottom = section.getHeight();
                    top -= overflow;
                }
                // When clamping would push the top above 0, the method returns without setting
                // bounds or notifying. Example: a fixed-size object from 0 to 1500 in a 1000-high
                // section.
                if (top < 0) return;

                newBounds = new TwipRect(globalBounds.getLeft(), top, globalBounds.getRight(), bottom);
            }

            changeData = new ChangeObjectBoundsData(reportObject, oldSection, oldBounds, oldPrintFlag);
        }
        else {
            // Drops the cached name and margins before taking the new bounds as given.
            reportObject.clearCache();
            newBounds = globalBounds;
            TwipRect oldBounds = reportObject.getBounds();

            changeData = new ChangeObjectBoundsData(reportObject, oldSection, oldBounds, oldPrintFlag);
        }

        CrystalAssert.a(newBounds != null);
        // The new bounds are set before the section's updateSortedObject runs.
        reportObject.setBounds(newBounds);

        // The section's updateSortedObject runs.
        section.updateSortedObject(reportObject);

        CrystalAssert.a(changeData != null);
        getReportDocument().notifyAllListeners(ChangeType.OBJECT_BOUNDS_CHANGED, changeData);

        // A moved subreport also notifies and marks its own document modified.
        if (reportObject.isSubreportObject()) {
            CrystalAssert.a(reportObject instanceof SubreportObject);
            ReportDocument subreportDocument = ((SubreportObject)reportObject).getReportDocument();

            subreportDocument.notifyAllListeners(ChangeType.SUBREPORT_MOVED, null);
            subreportDocument.setModifiedFlag(true);
        }
        getReportDocument().setModifiedFlag(true);
    }

    public void removeReportObject(ReportObject reportObject, boolean removeSubsequentObjects)
    {
        ClearObjectData clearData = new ClearObjectData(reportObject);
        // removeSubsequentObjects reaches listeners as the modified field of ClearObjectData.
        clearData.modified = removeSubsequentObjects;

        // Listeners are told before deleteObject runs, while the object is still in its section.
        getReportDocument().notifyAllListeners(ChangeType.OBJECT_REMOVED, clearData);

        Section section = reportObject.getSection();

        // The section deletes the object, and the fields in use are cleared afterwards.
        section.deleteObject(reportObject);

        invalidateFieldsInUse();

        getReportDocument().setModifiedFlag(true);
    }

    public boolean renameReportObject(ReportObject reportObject, String name)
    {
        String oldName = reportObject.getName();

        // Nothing else happens when setName reports no change.
        boolean changed = reportObject.setName(name);

        // A field heading whose text equals the old name gets the new name as its text.
        if (changed) {
            FieldHeadingObject fieldHeadingObject = getFieldHeadingObject(oldName);
            if (fieldHeadingObject != null) {
                fieldHeadingObject.setHeadingText(name);
            }
        }
        return changed;
    }

    public FieldHeadingObject getFieldHeadingObject(String fieldDefinitionName) {
        if (fieldDefinitionName == null) return null;

        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            int nObjects = section.getObjectCount();
            for (int objectN = 0; objectN < nObjects; objectN++) {
                ReportObject ro = section.getObject(objectN);
                if (ro.isFieldHeading()) {
                    FieldHeadingObject fho = (FieldHeadingObject)ro;
                    if (fho == null) return null;
                    // The first heading in print order whose text equals the name exactly, with
                    // case.
                    if (fieldDefinitionName.equals(fho.getHeadingText())) return fho;
                }
            }
        }
        return null;
    }

    public CustomFunctionFieldDefinition addCustomFunction(String unadornedCustomFunctionName, String sourceCode, FormulaInfo.Syntax syntax)
        throws ReportModificationException
    {
        // The name is handed to the field manager as is; the text is set but not compiled here.
        CustomFunctionFieldDefinition customFunction = this.fieldManager.addCustomFunctionField(unadornedCustomFunctionName);
        customFunction.setFormulaText(sourceCode, syntax);

        this.reportDocument.notifyAllListeners(ChangeType.CUSTOM_FUNCTION_ADDED, null);
        this.reportDocument.setModifiedFlag(true);
        return customFunction;
    }

    public void renameCustomFunction(CustomFunctionFieldDefinition customFunction, String newFullyQualifiedName)
        throws ReportModificationException
    {
        String oldName = customFunction.getName();
        // The rename is done by the function; the notice carries the old name for listeners.
        customFunction.renameFormula(newFullyQualifiedName);

        getReportDocument().notifyAllListeners(ChangeType.CUSTOM_FUNCTION_RENAMED, new ChangeFieldNameData(customFunction, oldName));

        getReportDocument().setModifiedFlag(true);
    }

    public CustomFunctionFieldDefinition removeCustomFunction(String fullyQualifiedName)
        throws ReportModificationException
    {
        CustomFunctionFieldDefinition customFunction = this.fieldManager.findCustomFunctionField(fullyQualifiedName);
        if (customFunction == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionDoesNotExist", fullyQualifiedName);
        }

        removeCustomFunction(customFunction);
        return customFunction;
    }

    public void removeCustomFunction(CustomFunctionFieldDefinition customFunction)
        throws ReportModificationException
    {
        if (customFunction == null) return;

        // Refused when the field manager reports the function as used.
        if (this.fieldManager.isUsed((FieldDefinition)customFunction)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", customFunction.getName());
        }
        // Dependents hear DELETED before the function leaves the field manager and is unpublished
        // from the document's formula service.
        customFunction.notifyDependentsOfType(ChangeType.DELETED);
        this.fieldManager.removeCustomFunctionField(customFunction);

        this.reportDocument.getFormulaService().unpublish(customFunction);

        this.reportDocument.notifyAllListeners(ChangeType.CUSTOM_FUNCTION_DELETED, null);
        this.reportDocument.setModifiedFlag(true);
    }

    private FormulaFieldDefinitionBase checkFormula(FormulaFieldDefinitionBase formula, String sourceCode, FormulaInfo.Syntax syntax)
        throws FormulaException
    {
        if (formula == null) {
            return null;
        }
        String originalText = formula.getFormulaText();
        FormulaInfo.Syntax originalSyntax = formula.getSyntax();
        // Text and syntax are compared so that an unchanged formula is compiled as it stands,
        // without the swap.
        boolean identicalText = originalText == null ? sourceCode == null : originalText.equals(sourceCode);
        boolean identicalSyntax = originalSyntax == syntax;

        boolean sourceCodeIsChanged = (!identicalText) || (!identicalSyntax);
        try
        {
            if (sourceCodeIsChanged) {
                formula.setFormulaText(sourceCode, syntax);
            }
            formula.compile(getReportDocument().getNullReportFormulaContext());
        }
        finally
        {
            // The original text and syntax are restored in finally, so the formula keeps its text
            // whether the compile succeeds or throws. Example: text A and check text B: B is set,
            // compiled, and A is set back.
            if (sourceCodeIsChanged) {
                formula.setFormulaText(originalText, originalSyntax);
            }
        }
        return formula;
    }

    /**
     * Compiles source text for checking. A named formula, or custom function for type customFunctionFormula, is
     * looked up and test-compiled. The four selection formulas and running-total conditions use
     * the existing field. Every other case compiles a temporary field, which is removed again on
     * every exit path.
     */
    public FormulaFieldDefinitionBase createFormulaField(String fullyQualifiedName, FormulaFieldDefinitionBase.FormulaType formulaType, FormatFormulaNameIndex formatFormulaNameIndex, String sourceCode, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, ReportObject contextReportObject, String contextRunningTotalFieldName)
        throws FormulaException
    {
        // A name takes priority over formulaType; only customFunctionFormula changes which lookup
        // is used. An unknown name gives null through checkFormula.
        if (fullyQualifiedName != null) {
            FormulaFieldDefinitionBase formula = formulaType == FormulaFieldDefinitionBase.FormulaType.customFunctionFormula ? this.fieldManager.findCustomFunctionField(fullyQualifiedName) : this.fieldManager.getFormulaFieldByName(fullyQualifiedName);

            return checkFormula(formula, sourceCode, syntax);
        }if (formulaType == FormulaFieldDefinitionBase.FormulaType.recordSelectionFormula)
        {
            return checkFormula(this.recordSelectionFormula, sourceCode, syntax);
        }
        if (formulaType == FormulaFieldDefinitionBase.FormulaType.recordSearchFormula)
        {
            return checkFormula(this.recordSearchFormula, sourceCode, syntax);
        }
        if (formulaType == FormulaFieldDefinitionBase.FormulaType.groupSelectionFormula)
        {
            return checkFormula(this.groupSelectionFormula, sourceCode, syntax);
        }
        if (formulaType == FormulaFieldDefinitionBase.FormulaType.viewTimeRecordSelectionFormula)
        {
            return checkFormula(this.viewTimeRecordSelectionFormula, sourceCode, syntax);
        }
        // The evaluation condition's formula is tried before the reset condition's formula.
        if (formulaType == FormulaFieldDefinitionBase.FormulaType.runningTotalConditionFormula)
        {
            RunningTotalFieldDefinition rtdef = this.fieldManager.findRunningTotalField(contextRunningTotalFieldName);
            if (rtdef != null) {
                RunningTotalCondition rtCondition = rtdef.getEvalCondition();
                if (rtCondition != null) {
                    FormulaFieldDefinition formula = rtCondition.getFormula();
                    if (formula != null) {
                        return checkFormula(formula, sourceCode, syntax);
                    }
                }
                RunningTotalCondition rtCondition2 = rtdef.getResetCondition();
                if (rtCondition2 != null) {
                    FormulaFieldDefinition formula = rtCondition2.getFormula();
                    if (formula != null) {
                        return checkFormula(formula, sourceCode, syntax);
                    }
                }
            }
            // When no condition formula is found, the code after the assertion goes on to the
            // temporary-field path below.
            CrystalAssert.a(false);
        }
        if (formulaType == null) {
            CrystalAssert.a(false);
            return null;
        }

        // For a field object, its field definition is passed along to a format formula.
        FieldDefinition formatField = null;
        if ((contextReportObject instanceof FieldObject)) {
            FieldObject fieldObjectWithFormat = (FieldObject)contextReportObject;
            formatField = fieldObjectWithFormat.getFieldDefinition();
        }

        // The temporary field is added under this one fixed name, compiled, and then removed on
        // every path.
        String fullyQualifiedNameForTemporaryField = "Temporary_Formula_If_you_see_this_formula_outside_of_Checking_Formulas_its_A_Bug";
        FormulaFieldDefinitionBase formula = null;
        try
        {
            if (formulaType == FormulaFieldDefinitionBase.FormulaType.customFunctionFormula) {
                formula = this.fieldManager.addCustomFunctionField(fullyQualifiedNameForTemporaryField);
                formula.setFormulaText(sourceCode, syntax);
            } else {
                // Format formulas are tied to the context object and, for a field object, to its
                // field; other kinds use addFormulaField with the given type.
                formula = formulaType == FormulaFieldDefinitionBase.FormulaType.formatFormula ? this.fieldManager.addFormatFormulaField(fullyQualifiedNameForTemporaryField, formatFormulaNameIndex, formatField, contextReportObject) : this.fieldManager.addFormulaField(fullyQualifiedNameForTemporaryField, formulaType);
                formula.setFormulaText(sourceCode, syntax);
                ((FormulaFieldDefinition)formula).initNullTreatment(nullTreatment);
            }
            formula.compile(getReportDocument().getNullReportFormulaContext());
        }
        catch (ReportModificationException e)
        {
            // A ReportModificationException is not passed on: the temporary field is removed and
            // returned.
            if (formulaType != FormulaFieldDefinitionBase.FormulaType.customFunctionFormula) {
                this.fieldManager.removeFormulaField((FormulaFieldDefinition)formula);
                return formula;
            }
            // Custom functions are removed as custom functions.
            this.fieldManager.removeCustomFunctionField((CustomFunctionFieldDefinition)formula);
            return formula;
        }
        catch (Throwable e)
        {
            // Any other throwable is rethrown after the temporary field is removed.
            if (formulaType != FormulaFieldDefinitionBase.FormulaType.customFunctionFormula)
                this.fieldManager.removeFormulaField((FormulaFieldDefinition)formula);
            else {
                this.fieldManager.removeCustomFunctionField((CustomFunctionFieldDefinition)formula);
            }
            throw e;
        }
        // The normal path removes the temporary field too, so the returned formula is no longer in
        // the field manager.
        if (formulaType != FormulaFieldDefinitionBase.FormulaType.customFunctionFormula)
            this.fieldManager.removeFormulaField((FormulaFieldDefinition)formula);
        else {
            this.fieldManager.removeCustomFunctionField((CustomFunctionFieldDefinition)formula);
        }

        return formula;
    }

    public SQLExpressionFieldDefinition checkSQLExpression(String sourceCode)
        throws ReportDefinitionException
    {
        // The expression is resolved under a temporary name and removed in finally, so resolve
        // errors still reach the caller. The returned field is no longer in the field manager.
        SQLExpressionFieldDefinition sqlField = this.fieldManager.addSqlExpressionField("Temporary SQL Expression {If you see this SQL Expression outside of Checking SQL Expressions, its A Bug!!!}");

        sqlField.setSqlText(sourceCode);
        try
        {
            sqlField.resolve();
        }
        finally {
            this.fieldManager.removeSqlExpressionField(sqlField);
        }
        return sqlField;
    }

    public FormulaFieldDefinition addFormulaField(String fullyQualifiedName, String sourceCode, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
        throws ReportModificationException
    {
        // Duplicate names are refused by an exact lookup before the field is added.
        if (this.fieldManager.getFormulaFieldByName(fullyQualifiedName) != null) throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FormulaFieldNameIsDuplicate", fullyQualifiedName);

        // Created as a formula of type reportFormula.
        FormulaFieldDefinition formula = this.fieldManager.addFormulaField(fullyQualifiedName, FormulaFieldDefinitionBase.FormulaType.reportFormula);
        // The text is set but not compiled here.
        formula.setFormulaText(sourceCode, syntax);
        formula.initNullTreatment(nullTreatment);

        this.reportDocument.notifyAllListeners(ChangeType.FORMULA_ADDED, null);
        this.reportDocument.setModifiedFlag(true);

        return formula;
    }

    public FormulaFieldDefinition removeFormula(String fullyQualifiedName)
        throws ReportModificationException
    {
        FormulaFieldDefinition formula = this.fieldManager.getFormulaFieldByName(fullyQualifiedName);
        if (formula == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FormulaFieldDoesNotExist", fullyQualifiedName);
        }

        removeFormula(formula);
        return formula;
    }

    /**
     * Refuses the delete when anything in this report depends on the formula or when the field
     * manager's isUsed reports it. A null formula is ignored.
     */
    public void removeFormula(FormulaFieldDefinition formula)
        throws ReportModificationException
    {
        if (formula == null) {
            return;
        }
        // The formula is tested on its own in a one-element set.
        Set fieldInformation = new HashSet();
        fieldInformation.add(formula);
        Set insertedFields = findObjectsUsingFields(fieldInformation);
        // Refused when something depends on it or the field manager reports it in use.
        if ((insertedFields.size() > 0) || (this.fieldManager.isUsed(formula))) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", formula.getName());
        }

        // Dependents hear DELETED before the field leaves the field manager.
        formula.notifyDependentsOfType(ChangeType.DELETED);
        this.fieldManager.removeFormulaField(formula);

        this.reportDocument.notifyAllListeners(ChangeType.FORMULA_DELETED, null);
        this.reportDocument.setModifiedFlag(true);
    }

    public void renameFormula(FormulaFieldDefinition formula, String fullyQualifiedNewFieldName) {
        CrystalAssert.a(formula != null);

        String oldName = formula.getName();
        // The field manager is updated under the old name first, then the field itself is renamed.
        this.fieldManager.renameField(oldName, fullyQualifiedNewFieldName, FieldDefinitionType.FORMULA_TYPE);

        formula.setName(fullyQualifiedNewFieldName);

        getReportDocument().notifyAllListeners(ChangeType.FORMULA_RENAMED, new ChangeFieldNameData(formula, oldName));

        getReportDocument().setModifiedFlag(true);
    }

    /**
     * The old text, syntax and null treatment are captured for listeners before the change. In a
     * subreport, a record or group selection formula sets the data flag. Compile errors are
     * ignored, and the change is still recorded.
     */
    public void setFormulaText(FormulaFieldDefinitionBase formula, String sourceCode, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
    {
        ChangeFormulaTextData formulaTextData = new ChangeFormulaTextData(formula, formula.getFormulaText(), formula.getSyntax(), formula.getNullTreatment());

        formula.setFormulaText(sourceCode, syntax);
        // Null treatment applies only to plain formula fields; a custom function is marked
        // modified instead.
        if ((formula instanceof FormulaFieldDefinition)) {
            ((FormulaFieldDefinition)formula).initNullTreatment(nullTreatment);

            // Only in a subreport, and only for record and group selection formulas.
            if ((!getReportDocument().isRoot()) && ((formula.isRecordSelection()) || (formula.isGroupSelection())))
            {
                formulaTextData.modified = true;
            }
        }
        else
        {
            ((CustomFunctionFieldDefinition)formula).setModified(true);
        }
        // Compile errors are swallowed, and the fields in use are still cleared, since the new
        // text may use other fields.
        try
        {
            formula.compile(getReportDocument().getNullReportFormulaContext());
        }
        catch (FormulaException e) {
        }
        invalidateFieldsInUse();

        this.reportDocument.notifyAllListeners(ChangeType.FORMULA_TEXT_CHANGED, formulaTextData);
        this.reportDocument.setModifiedFlag(true);
    }

    ParameterFieldDefinition addDCPParameterField(String parameterFieldName, String longDescName, boolean editMask, UUID defaultValueUUID, UUID selectedValuesUUID, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel)
        throws ReportModificationException, CrystalException
    {
        // The same duplicate check as createParameterField; the two differ only in what they pass
        // to addParameterField.
        if (this.fieldManager.getParameterFieldByName(parameterFieldName) != null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", parameterFieldName);
        }
        ParameterFieldDefinition parameterFieldDefinition = this.fieldManager.addParameterField(parameterFieldName, longDescName, editMask, defaultValueUUID, selectedValuesUUID, showOnViewerPanel);

        this.reportDocument.notifyAllListeners(ChangeType.PARAMETER_ADDED, null);
        this.reportDocument.setModifiedFlag(true);
        return parameterFieldDefinition;
    }

    public ParameterFieldDefinition createParameterField(String parameterFieldName, String longDescription, boolean editMask, ParameterFieldState parameterValueList, PromptValueEntry promptingList)
        throws ReportModificationException, CrystalException
    {
        if (this.fieldManager.getParameterFieldByName(parameterFieldName) != null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", parameterFieldName);
        }
        ParameterFieldDefinition parameterFieldDefinition = this.fieldManager.addParameterField(parameterFieldName, longDescription, editMask, promptingList, parameterValueList);

        this.reportDocument.notifyAllListeners(ChangeType.PARAMETER_ADDED, null);
        this.reportDocument.setModifiedFlag(true);
        return parameterFieldDefinition;
    }

    public ParameterFieldDefinition editParameter(ParameterFieldDefinition parameterFieldDefinition, String longDescription, ParameterFieldState parameterValueList, PromptValueEntry promptingList)
        throws ReportModificationException
    {
        // The prompt text is set first, so a failing applyFilterOptions leaves the new prompt text
        // in place and skips the pick list and the notice.
        parameterFieldDefinition.setPromptText(longDescription);
        try
        {
            parameterFieldDefinition.applyFilterOptions(parameterValueList);
        }
        catch (CRPromptingException regex)
        {
            throw new ReportModificationException(regex);
        }
        parameterFieldDefinition.applyPromptData(promptingList);

        this.reportDocument.notifyAllListeners(ChangeType.PARAMETER_CHANGED, null);
        this.reportDocument.setModifiedFlag(true);
        return parameterFieldDefinition;
    }

    public ParameterFieldDefinition removeParameterField(ParameterFieldDefinition parameterFieldDefinition)
        throws ReportModificationException
    {
        // Refused when the field manager reports the parameter as used.
        if (this.fieldManager.isUsed((FieldDefinition)parameterFieldDefinition)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", parameterFieldDefinition.getName());
        }
        // Dependents hear DELETED before the parameter leaves the field manager.
        parameterFieldDefinition.notifyDependentsOfType(ChangeType.DELETED);
        this.fieldManager.removeParameterField(parameterFieldDefinition);

        this.reportDocument.notifyAllListeners(ChangeType.PARAMETER_DELETED, null);
        this.reportDocument.setModifiedFlag(true);
        return parameterFieldDefinition;
    }

    /**
     * Converts a condition kind: 0 takes no argument, 1 a field, 2 the value from getGroupAreaPair(), and 3 a new
     * formula of type runningTotalConditionFormula built from the description.
     */
    private RunningTotalCondition createRunningTotalCondition(RunningTotalConditionProperty property)
        throws CrystalException
    {
        CrystalAssert.a(property != null);
        switch (property.getConditionType().getValue()) {
        case 0:
            return new RunningTotalCondition(RunningTotalCondition.ConditionType.NO_CONDITION, null, null, null);
        case 1:
            FieldDefinition conditionFieldDef = property.getField();
            if (conditionFieldDef == null)
            {
                throw new FieldNotFoundException(ReportDefinitionResources.getFactory(), "FieldInRunningTotalConditionDoesNotExist");
            }

            return new RunningTotalCondition(RunningTotalCondition.ConditionType.ON_FIELD_CHANGE, conditionFieldDef, null, null);
        case 2:
            // Kind 2 takes the value from getGroupAreaPair().
            return new RunningTotalCondition(RunningTotalCondition.ConditionType.ON_GROUP_CHANGE, null, property.getGroupAreaPair(), null);
        case 3:
            FormulaDescription formulaDesc = property.getFormulaDescription();
            CrystalAssert.a(formulaDesc != null);

            // Kind 3 builds a new formula of type runningTotalConditionFormula.
            FormulaFieldDefinition formula = this.fieldManager.addFormulaField(formulaDesc.name, FormulaFieldDefinitionBase.FormulaType.runningTotalConditionFormula);

            CrystalAssert.a(formula != null);
            formula.setFormulaText(formulaDesc.formulaText, formulaDesc.syntax);
            formula.initNullTreatment(formulaDesc.nullTreatment);

            return new RunningTotalCondition(RunningTotalCondition.ConditionType.ON_FORMULA, null, null, formula);
        }

        // Any other condition kind asserts and gives null.
        CrystalAssert.a(false);
        return null;
    }

    public RunningTotalFieldDefinition createRunningTotalField(String runningTotalFieldName, FieldDefinition enteredField, SummaryOperation operation, FieldDefinition onField, int secondarySortField, RunningTotalConditionProperty whilePrintingCondition, RunningTotalConditionProperty resetCondition)
        throws ReportModificationException
    {
        // Duplicate names are refused before any condition is built.
        if (this.fieldManager.findRunningTotalField(runningTotalFieldName) != null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "RunningTotalFieldNameIsDuplicate", runningTotalFieldName);
        }
        RunningTotalCondition whilePrintingCode = null;
        RunningTotalCondition resetCondCode = null;
        // Conditions of kind 3 add formula fields to the field manager as they are built. If the
        // reset condition fails, the formula made for the first condition stays in the field
        // manager.
        try
        {
            whilePrintingCode = createRunningTotalCondition(whilePrintingCondition);
            resetCondCode = createRunningTotalCondition(resetCondition);
        }
        catch (CrystalException e)
        {
            throw new ReportModificationException(e);
        }
        // The running total is added only after both conditions were built.
        RunningTotalFieldDefinition runningTotalField = this.fieldManager.addRunningTotalField(runningTotalFieldName, enteredField, operation, onField, secondarySortField, whilePrintingCode, resetCondCode);

        this.reportDocument.notifyAllListeners(ChangeType.RUNNING_TOTAL_ADDED, null);
        this.reportDocument.setModifiedFlag(true);
        return runningTotalField;
    }

    public RunningTotalFieldDefinition editRunningTotal(RunningTotalFieldDefinition runningTotalField, FieldDefinition enteredField, SummaryOperation operation, FieldDefinition onField, int secondarySortField, RunningTotalConditionProperty whilePrintingCondition, RunningTotalConditionProperty resetCondition)
        throws ReportModificationException
    {
        // The field, operation, second field and parameter change before the conditions are built.
        // If a condition fails, those changes stay and the conditions are not replaced.
        runningTotalField.setField(enteredField);
        runningTotalField.setOperation(operation);
        runningTotalField.setSecondField(onField);
        runningTotalField.setParameter(secondarySortField);

        RunningTotalCondition whilePrintingCode = null;
        RunningTotalCondition resetCondCode = null;
        try
        {
            whilePrintingCode = createRunningTotalCondition(whilePrintingCondition);
            resetCondCode = createRunningTotalCondition(resetCondition);
        }
        catch (CrystalException e)
        {
            throw new ReportModificationException(e);
        }
        runningTotalField.setEvalCondition(whilePrintingCode);
        runningTotalField.setResetCondition(resetCondCode);

        // The fields in use are cleared, since the running total may now depend on other fields.
        invalidateFieldsInUse();

        this.reportDocument.notifyAllListeners(ChangeType.RUNNING_TOTAL_CHANGED, null);
        this.reportDocument.setModifiedFlag(true);
        return runningTotalField;
    }

    public RunningTotalFieldDefinition removeRunningTotalField(RunningTotalFieldDefinition runningTotalField)
        throws ReportModificationException
    {
        if (this.fieldManager.isUsed((FieldDefinition)runningTotalField)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", runningTotalField.getName());
        }
        // Unlike formula and parameter removal, dependents are not sent DELETED here.
        this.fieldManager.removeRunningTotalField(runningTotalField);

        this.reportDocument.notifyAllListeners(ChangeType.RUNNING_TOTAL_DELETED, null);
        this.reportDocument.setModifiedFlag(true);
        return runningTotalField;
    }

    public SQLExpressionFieldDefinition addSqlExpression(String sqlExpressionName, String sqlExpressionText, boolean dontVerify)
        throws ReportModificationException
    {
        if (this.fieldManager.findSQLExpressionField(sqlExpressionName) != null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SQLExpressionFieldNameIsDuplicate", sqlExpressionName);
        }
        SQLExpressionFieldDefinition sqlExpressionField = this.fieldManager.addSqlExpressionField(sqlExpressionName);

        sqlExpressionField.setSqlText(sqlExpressionText);

        // dontVerify skips resolve. When verifying, a resolve error is swallowed and the
        // expression is still added.
        if (!dontVerify) {
            try {
                sqlExpressionField.resolve();
            }
            catch (ReportDefinitionException e) {
            }
        }
        this.reportDocument.notifyAllListeners(ChangeType.SQL_EXPRESSION_ADDED, null);
        this.reportDocument.setModifiedFlag(true);
        return sqlExpressionField;
    }

    public SQLExpressionFieldDefinition removeSQLExpression(String sqlExpressionName)
        throws ReportModificationException
    {
        // The exact lookup must find the expression, or the call throws.
        SQLExpressionFieldDefinition sqlExpression = this.fieldManager.findSQLExpressionField(sqlExpressionName);
        if (sqlExpression == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", sqlExpressionName);
        }
        removeSQLExpression(sqlExpression);
        return sqlExpression;
    }

    void removeSQLExpression(SQLExpressionFieldDefinition sqlExpressionField)
        throws ReportModificationException
    {
        if (sqlExpressionField == null) {
            return;
        }
        Set fieldInformation = new HashSet();
        fieldInformation.add(sqlExpressionField);
        Set insertedFields = findObjectsUsingFields(fieldInformation);
        // Refused when something depends on it or the field manager reports it in use.
        if ((insertedFields.size() > 0) || (this.fieldManager.isUsed(sqlExpressionField))) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", sqlExpressionField.getName());
        }

        sqlExpressionField.notifyDependentsOfType(ChangeType.DELETED);
        this.fieldManager.removeSqlExpressionField(sqlExpressionField);

        this.reportDocument.notifyAllListeners(ChangeType.SQL_EXPRESSION_DELETED, null);
        this.reportDocument.setModifiedFlag(true);
    }

    public String setSQLExpressionText(String sqlExpressionName, String sqlExpressionText)
        throws ReportModificationException
    {
        SQLExpressionFieldDefinition sqlExpressionField = this.fieldManager.findSQLExpressionField(sqlExpressionName);
        if (sqlExpressionField == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", sqlExpressionName);
        }

        // The old text is read before the change and returned to the caller.
        String oldText = sqlExpressionField.getSqlText();

        setSQLExpressionText(sqlExpressionField, sqlExpressionText);

        return oldText;
    }

    void setSQLExpressionText(SQLExpressionFieldDefinition sqlExpressionField, String sqlExpressionText) {
        sqlExpressionField.setSqlText(sqlExpressionText);
        // Resolve errors are swallowed; the notice and the modified flag follow regardless.
        try
        {
            sqlExpressionField.resolve();
        }
        catch (ReportDefinitionException e) {
        }
        this.reportDocument.notifyAllListeners(ChangeType.SQL_EXPRESSION_CHANGED, null);
        this.reportDocument.setModifiedFlag(true);
    }

    public void renameSQLExpressionField(SQLExpressionFieldDefinition sqlExpressionField, String fullyQualifiedNewFieldName)
    {
        CrystalAssert.a(sqlExpressionField != null);

        String oldName = sqlExpressionField.getName();
        // The field manager is updated under the old name before the field is renamed.
        this.fieldManager.renameField(oldName, fullyQualifiedNewFieldName, FieldDefinitionType.SQL_EXPRESSION_TYPE);

        sqlExpressionField.setName(fullyQualifiedNewFieldName);

        getReportDocument().notifyAllListeners(ChangeType.SQL_EXPRESSION_RENAMED, new ChangeFieldNameData(sqlExpressionField, oldName));
    }

    /**
     * Applies a parameter's prompt text, options and pick list in that order, and marks the
     * document modified, as the com.dranetor ReportDefinition's editParameter does. A prompting
     * failure leaves the prompt text changed and becomes a ReportModificationException, as in
     * EditDCPParameterCommand.
     */
    public void updateParameterField(ParameterFieldDefinition parameterField, String promptText, ParameterFieldState promptOptions, PromptValueEntry pickListSettings)
        throws ReportModificationException
    {
        parameterField.setPromptText(promptText);
        try {
            parameterField.applyFilterOptions(promptOptions);
        } catch (CRPromptingException e) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationException", e);
        }
        parameterField.applyPromptData(pickListSettings);
        this.reportDocument.setModifiedFlag(true);
    }

    public void renameParameterField(ParameterFieldDefinition parameterField, String newFullyQualifiedName)
    {
        CrystalAssert.a(parameterField != null);

        String oldName = parameterField.getName();

        // The field manager is updated under the old name before the parameter is renamed.
        this.fieldManager.renameField(oldName, newFullyQualifiedName, FieldDefinitionType.PARAMETER_TYPE);

        parameterField.setName(newFullyQualifiedName);

        getReportDocument().notifyAllListeners(ChangeType.PARAMETER_RENAMED, new ChangeFieldNameData(parameterField, oldName));

        getReportDocument().setModifiedFlag(true);
    }

    public void renameRunningTotalField(RunningTotalFieldDefinition runningTotalField, String fullyQualifiedNewFieldName)
    {
        CrystalAssert.a(runningTotalField != null);

        String oldName = runningTotalField.getName();
        this.fieldManager.renameField(oldName, fullyQualifiedNewFieldName, FieldDefinitionType.RUNNING_TOTAL_TYPE);

        runningTotalField.setName(fullyQualifiedNewFieldName);

        // The fields in use are cleared after the rename.
        invalidateFieldsInUse();

        getReportDocument().notifyAllListeners(ChangeType.RUNNING_TOTAL_RENAMED, new ChangeFieldNameData(runningTotalField, oldName));

        getReportDocument().setModifiedFlag(true);
    }

    /**
     * Collects group options that have a getConditionalSortField() or a second conditional sort field
     * (getSecondaryConditionalSortField() for groups, getConditionalSortFieldAlt() for charts and
     * cross-tabs).
     */
    private List getConditionalSortGroups()
    {
        List groupReferences = new ArrayList();

        // Group pairs are checked first, then detail chart grids, then every cross-tab group.
        int nGroupAreaPairs = getGroupCount();
        for (int groupN = 0; groupN < nGroupAreaPairs; groupN++) {
            GroupSortSpec sortInfo = getGroupAreaPair(groupN).getGroupCondition();
            // Only groups with a conditional sort field are collected.
            if ((sortInfo.getConditionalSortField() != null) || (sortInfo.getSecondaryConditionalSortField() != null))
            {
                groupReferences.add(sortInfo);
            }
        }
        // Chart grids here are those getChartObjectsByGrid(true) lists.
        List chartObjects = getChartObjectsByGrid(true);
        int nChartObjects = chartObjects.size();
        for (int gridToCheckN = 0; gridToCheckN < nChartObjects; gridToCheckN++) {
            ChartObject chart = (ChartObject)chartObjects.get(gridToCheckN);
            StandardValueGridDefinition standardValueGridDefinition = (StandardValueGridDefinition)chart.getValueGridDefinition();
            CrystalAssert.a(standardValueGridDefinition instanceof StandardValueGridDefinition);

            int nGroupsInGrid = standardValueGridDefinition.getGridDepth();
            for (int groupN = 0; groupN < nGroupsInGrid; groupN++) {
                IGroupOptions groupChartgroupOptions = standardValueGridDefinition.getGroupOptions(groupN);
                if ((groupChartgroupOptions.getConditionalSortField() != null) || (groupChartgroupOptions.getConditionalSortFieldAlt() != null)) {
                    groupReferences.add(groupChartgroupOptions);
                }
            }
        }
        // Every cross-tab is checked, through its default group options.
        int nCrossTabs = getCrossTabCount();
        for (int crossTabN = 0; crossTabN < nCrossTabs; crossTabN++) {
            CrossTabObject crossTabToCheck = getCrossTab(crossTabN);
            int nGroupsInGrid = crossTabToCheck.getTotalGroupCount();
            for (int groupN = 0; groupN < nGroupsInGrid; groupN++) {
                IGroupOptions groupChartgroupOptions = crossTabToCheck.getGroupOptionsDefault(groupN);
                if ((groupChartgroupOptions.getConditionalSortField() != null) || (groupChartgroupOptions.getConditionalSortFieldAlt() != null)) {
                    groupReferences.add(groupChartgroupOptions);
                }
            }
        }
        return groupReferences;
    }

    protected void renameFieldReferences(String originalSqlStringFromDatabase, String newSqlString, FieldDefinitionType fieldDefinitionType)
    {
        // Rebinds the value ranges named by the old string in three places: group conditions,
        // every cross-tab group, and charts with a detail grid.
        int nAreaPairs = getGroupCount();
        for (int areaPairN = 0; areaPairN < nAreaPairs; areaPairN++) {
            AreaPair.GroupAreaPair areaPair = getGroupAreaPair(areaPairN);
            GroupSortSpec sortInfo = areaPair.getGroupCondition();
            sortInfo.rebindValueRanges(originalSqlStringFromDatabase, newSqlString, fieldDefinitionType);
        }
        int nCrossTabs = getCrossTabCount();
        for (int crossTabN = 0; crossTabN < nCrossTabs; crossTabN++) {
            CrossTabObject crossTabToCheck = getCrossTab(crossTabN);
            int nGroupsInGrid = crossTabToCheck.getTotalGroupCount();
            for (int groupN = 0; groupN < nGroupsInGrid; groupN++) {
                IGroupOptions groupChartGroupOptions = crossTabToCheck.getGroupOptionsDefault(groupN);
                ((GroupOptions2)groupChartGroupOptions).updateValueRangeFieldNames(originalSqlStringFromDatabase, newSqlString, fieldDefinitionType);
            }
        }

        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            int sectionCount = section.getObjectCount();
            for (int objectN = 0; objectN < sectionCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                if ((ro instanceof ChartObject)) {
                    ValueGridDefinition grid = ((ChartObject)ro).getChartDefinition().getValueGridDefinition();

                    // Grid type 0 is the one cast to DetailValueGridDefinition; other chart grids
                    // are left alone.
                    if (grid.getGridType().getValue() == 0) {
                        DetailValueGridDefinition gridToCheck = (DetailValueGridDefinition)grid;

                        int nGroupsInGrid = gridToCheck.getGridDepth();
                        for (int groupN = 0; groupN < nGroupsInGrid; groupN++) {
                            GroupOptions2 chartGroupOptions = (GroupOptions2)gridToCheck.getGroupOptions(groupN);
                            chartGroupOptions.updateValueRangeFieldNames(originalSqlStringFromDatabase, newSqlString, fieldDefinitionType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Charts are refreshed through ensureReportDefinition(). In detail grids, only groups sorted SortDirection.specifiedOrder
     * take the new query. Blob objects whose field query equals newQuery are reset.
     */
    void updateFormatFlags(String newQuery, String newSqlStringFromDatabase, boolean databaseChangedDriver, boolean databaseChangedDll, boolean databaseChangedVendor, boolean databaseChangedServer)
    {
        // Group conditions take the new query and the change flags through
        // rebindValueRangesWithFlags.
        int nAreaPairs = getGroupCount();
        for (int areaPairN = 0; areaPairN < nAreaPairs; areaPairN++) {
            AreaPair.GroupAreaPair areaPair = getGroupAreaPair(areaPairN);
            GroupSortSpec sortInfo = areaPair.getGroupCondition();
            sortInfo.rebindValueRangesWithFlags(newQuery, newSqlStringFromDatabase, databaseChangedDriver, databaseChangedDll, databaseChangedVendor, databaseChangedServer);
        }
        int nCrossTabs = getCrossTabCount();
        for (int crossTabN = 0; crossTabN < nCrossTabs; crossTabN++) {
            CrossTabObject crossTabToCheck = getCrossTab(crossTabN);
            int nGroupsInGrid = crossTabToCheck.getTotalGroupCount();
            for (int groupN = 0; groupN < nGroupsInGrid; groupN++) {
                IGroupOptions gridgroupOptions = crossTabToCheck.getGroupOptionsDefault(groupN);
                ((GroupOptions2)gridgroupOptions).updateValueRangeFormulas(newQuery, newSqlStringFromDatabase, databaseChangedDriver, databaseChangedDll, databaseChangedVendor, databaseChangedServer);
            }
        }
        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            int sectionCount = section.getObjectCount();
            for (int objectN = 0; objectN < sectionCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                if ((ro instanceof ChartObject)) {
                    ChartObject chartObj = (ChartObject)ro;
                    ChartDefinition chartDef = chartObj.getChartDefinition();
                    // Each chart refreshes its link to the report before its grid is read.
                    chartDef.ensureReportDefinition();
                    ValueGridDefinition grid = chartDef.getValueGridDefinition();
                    if (!(grid instanceof DetailValueGridDefinition)) {
                        continue;
                    }
                    DetailValueGridDefinition detailGrid = (DetailValueGridDefinition)grid;
                    int nGroupsInGrid = detailGrid.getGridDepth();
                    for (int groupN = 0; groupN < nGroupsInGrid; groupN++) {
                        GroupOptions2 chartGroupOptions = (GroupOptions2)detailGrid.getGroupOptions(groupN);
                        // Only groups in specified order take the new query.
                        if (chartGroupOptions.getSortDirection() == SortDirection.specifiedOrder)
                            chartGroupOptions.updateValueRangeFormulas(newQuery, newSqlStringFromDatabase, databaseChangedDriver, databaseChangedDll, databaseChangedVendor, databaseChangedServer);
                    }
                }
                else if ((ro instanceof BlobFieldObject)) {
                    BlobFieldObject blobFieldObject = (BlobFieldObject)ro;
                    // Blob objects are reset when their field form equals newQuery.
                    if (blobFieldObject.getFieldDefinition().getFormulaForm().equals(newQuery)) {
                        blobFieldObject.reset();
                    }
                }
            }
        }
    }

    /**
     * Only before a reimport, and only when the string changed. Text objects whose text definition
     * has getParagraphCount() of 1 and whose first element's text equals the old string get the new one.
     */
    void renameTextFieldReferences(String originalSqlStringFromDatabase, String newSqlString, boolean beforeReimport)
    {
        // Nothing happens unless this runs before a reimport and the string actually changed.
        if ((!beforeReimport) || (originalSqlStringFromDatabase.equals(newSqlString))) return;
        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            int objectCount = section.getObjectCount();
            for (int objectN = 0; objectN < objectCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                if (!(ro instanceof TextObject)) continue;
                TextDefinition textDefinition = ((TextObject)ro).getTextDefinition();
                // Only text definitions with getParagraphCount() of 1 are changed.
                if (textDefinition.getParagraphCount() != 1) {
                    continue;
                }
                // Only the first element of the first paragraph is compared, and the text must
                // match exactly.
                ParagraphElement element = textDefinition.getParagraph(0).getElement(0);
                if (!(element instanceof TextElement)) continue;
                TextElement textElement = (TextElement)element;
                if (!textElement.getText().equals(originalSqlStringFromDatabase)) continue;
                textElement.setText(newSqlString);
            }
        }
    }

    void insertGroupAreaPair(AreaPair.GroupAreaPair groupAreaPair, int topLevelNumber, boolean addSorts)
    {
        CrystalAssert.a((groupAreaPair != null) && (groupAreaPair.isGroupPair()));

        // Insert before the first group at or below this level, or before the detail area.
        int i;
        // Example: pairs [page, report, G level 0, G level 1, detail] with topLevelNumber 1 stop
        // at the level-1 group, so the new pair goes at index 3, before it.
        for (i = 0; i < this.areaPairs.size(); i++) {
            AreaPair areaPair = (AreaPair)this.areaPairs.get(i);
            if ((areaPair instanceof AreaPair.GroupAreaPair) ? (((AreaPair.GroupAreaPair)areaPair).getGroupLevel() >= topLevelNumber) : (areaPair instanceof AreaPair.DetailArea))
                break;
        }
        this.areaPairs.add(i, groupAreaPair);

        // The new pair's first header and first footer are placed in the flat list through the -1
        // rules of insertSectionToList.
        insertSectionToList(groupAreaPair.getTopSection(0), -1, 0);
        insertSectionToList(groupAreaPair.getBottomSection(0), -1, 0);

        invalidateFieldsInUse();

        // Only with addSorts are listeners told and the document marked modified. The levels of
        // later groups are not renumbered here.
        if (addSorts) {
            getReportDocument().notifyAllListeners(ChangeType.GROUPS_CHANGED, null);
            getReportDocument().setModifiedFlag(true);
        }
    }

    void removeGroupAreaPair(AreaPair.GroupAreaPair groupAreaPair)
    {
        // The level is read first; renumbering starts from it below.
        int groubNumber = groupAreaPair.getGroupLevel();

        RemoveGroupAreaData removeGroupData = new RemoveGroupAreaData(groupAreaPair, true);

        // Listeners hear GROUP_REMOVED while the pair and its sections are still in place.
        getReportDocument().notifyAllListeners(ChangeType.GROUP_REMOVED, removeGroupData);

        int nSections = groupAreaPair.getTopAreaSize();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = groupAreaPair.getTopSection(sectionN);
            this.sections.remove(section);
        }
        nSections = groupAreaPair.getBottomAreaSize();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = groupAreaPair.getBottomSection(sectionN);
            this.sections.remove(section);
        }

        // The pair leaves the list before its dependents hear DELETED and its areas are released.
        this.areaPairs.remove(groupAreaPair);
        groupAreaPair.notifyDependentsOfType(ChangeType.DELETED);
        groupAreaPair.releaseAreas();

        // Groups from the removed level on take their position as level. With levels 0, 1, 2 and
        // level 1 removed, the old level 2 becomes 1, and its dependents get GROUPS_CHANGED with
        // the old number 2.
        int nGroupAreaPairs = getGroupCount();
        for (int groupN = groubNumber; groupN < nGroupAreaPairs; groupN++) {
            AreaPair.GroupAreaPair otherGroupAreaPair = getGroupAreaPair(groupN);
            int otherGroupNumber = otherGroupAreaPair.getGroupLevel();
            otherGroupAreaPair.setGroupLevel(groupN);
            otherGroupAreaPair.notifyDependents(ChangeType.GROUPS_CHANGED, new Integer(otherGroupNumber));
        }
        invalidateFieldsInUse();

        getReportDocument().setModifiedFlag(true);
    }

    void renameDatabaseFieldReferences(DatabaseFieldDefinition databaseField, String newSqlString) {
        // The original SQL string is the database field's name.
        String originalSqlStringFromDatabase = databaseField.getDatabaseField().getName();

        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            int sectionCount = section.getObjectCount();
            for (int objectN = 0; objectN < sectionCount; objectN++) {
                ReportObject ro = section.getObject(objectN);

                // Only field objects and blob field objects showing this exact database field are
                // handled.
                if ((!ro.isFieldObject()) && (!ro.isBlobFieldObject())) {
                    continue;
                }
                FieldDefinition field = null;
                if (ro.isFieldObject())
                    field = ((FieldObject)ro).getFieldDefinition();
                else if (ro.isBlobFieldObject()) {
                    field = ((BlobFieldObject)ro).getFieldDefinition();
                }
                if (field != databaseField) {
                    continue;
                }
                // A heading is looked for first by text equal to the object's name, then, for
                // field objects, through a shared guideline.
                TextObject textObject = getFieldHeadingObject(ro.getName());

                if ((textObject == null) && (ro.isFieldObject())) {
                    textObject = findOldFieldHeading((FieldObject)ro);
                }

                if (textObject == null) {
                    continue;
                }
                TextDefinition textDefinition = textObject.getTextDefinition();
                // Only text definitions with getParagraphCount() of 1 are changed.
                if (textDefinition.getParagraphCount() != 1) {
                    continue;
                }
                ParagraphElement element = textDefinition.getParagraph(0).getElement(0);
                if (!(element instanceof TextElement)) continue;
                TextElement textElement = (TextElement)element;
                if (!textElement.getText().equals(originalSqlStringFromDatabase)) continue;
                textElement.setText(newSqlString);
            }
        }
    }

    private TextObject findOldFieldHeading(FieldObject fieldObject)
    {
        // Every guideline holding the object is tried, in order, until one yields a heading.
        if (this.horizontalRuler != null) {
            int guidelineCount = this.horizontalRuler.getGuidelineCount();
            for (int guidelineN = 0; guidelineN < guidelineCount; guidelineN++) {
                Guideline guideline = this.horizontalRuler.getGuideline(guidelineN);

                int nFieldsOnGuideline = guideline.getConnectionCount();
                for (int fieldN = 0; fieldN < nFieldsOnGuideline; fieldN++) {
                    if (guideline.getConnection(fieldN).getObject() != fieldObject) {
                        continue;
                    }
                    TextObject text = findHeadingByGuideline(guideline, fieldObject);
                    if (text != null) return text;
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Finds a text object on the same guideline, in a page header section. Its single
     * element must hold the field's original database name.
     */
    private TextObject findHeadingByGuideline(Guideline guideline, FieldObject fieldObject)
    {
        int nFieldsOnGuideline = guideline.getConnectionCount();
        for (int fieldN = 0; fieldN < nFieldsOnGuideline; fieldN++) {
            ReportObject guidedFieldObject = guideline.getConnection(fieldN).getObject();

            Section section = guidedFieldObject.getSection();
            CrystalAssert.a(section != null);
            if (section == null) return null;

            // Only text objects in page header sections qualify.
            if ((section.isPageHeader()) && (guidedFieldObject.isTextObject())) {
                TextObject textObject = (TextObject)guidedFieldObject;
                TextDefinition textDefinition = textObject.getTextDefinition();

                FieldDefinition field = fieldObject.getFieldDefinition();

                if ((!field.isDatabaseField()) || (textDefinition.getParagraphCount() != 1)) {
                    continue;
                }
                // The original database name comes from the database field.
                IDatabaseField databaseField = ((DatabaseFieldDefinition)field).getDatabaseField();
                ParagraphElement element = textDefinition.getParagraph(0).getElement(0);
                if ((element instanceof TextElement)) {
                    TextElement textElement = (TextElement)element;
                    if (textElement.getText().equals(databaseField.getName())) return textObject;
                }
            }
        }
        return null;
    }

    /**
     * False as soon as a subreport, its link object, or the link's isValid() check is missing or false.
     */
    boolean isValidSubreportLinks() {
        // Every subreport must have a link object whose isValid() is true.
        Object object = null;
        int nSubreports = getSubreportCount();
        for (int subreportN = 0; subreportN < nSubreports; subreportN++) {
            SubreportObject subreport = getSubreport(subreportN);
            if (subreport == null) {
                return false;
            }
            ParameterLinkObject linkObj = subreport.getParameterLinks();
            if (linkObj == null) {
                return false;
            }
            // An invalid link object gives false.
            if (!linkObj.isValid()) return false;
        }
        return true;
    }

    /**
     * Missing subreports and link objects are skipped instead of failing.
     */
    void makeValidSubreportLinks() {
        Object object = null;
        int nSubreports = getSubreportCount();
        for (int subreportN = 0; subreportN < nSubreports; subreportN++) {
            SubreportObject subreport = getSubreport(subreportN);
            if (subreport == null) {
                continue;
            }
            ParameterLinkObject linkObj = subreport.getParameterLinks();
            if (linkObj == null) {
                continue;
            }
            // Each link object drops its unlinked items.
            linkObj.prune();
        }
    }

    /**
     * Drawing objects are searched only in sections up to and including this one. Those whose getEndSection()
     * is this section are returned. An unknown section gives an empty list.
     */
    List getDrawingObjectsEndingIn(Section section) {
        List list = new ArrayList();
        int sectionNumber = getSectionIndex(section);
        // A section not in the flat list gives an empty list.
        if ((sectionNumber < 0) || (sectionNumber >= getSectionCount())) return list;

        for (int i = 0; i <= sectionNumber; i++) {
            Section currentSection = getSection(i);
            for (int j = 0; j < currentSection.getObjectCount(); j++) {
                ReportObject current = currentSection.getObject(j);
                if (!(current instanceof DrawingObject)) {
                    continue;
                }
                Section currentParentSection = null;
                // Kept when the drawing object's getEndSection() is this section.
                if (((DrawingObject)current).getEndSection() == section) {
                    list.add(current);
                }
            }
        }
        return list;
    }

    public DataCacheInfo getDataCacheInfo() {
        return this.dataCacheInfo;
    }

    List getOleObjects() {
        List list = new ArrayList();
        int nSections = getSectionCount();
        for (int sectionN = 0; sectionN < nSections; sectionN++) {
            Section section = getSection(sectionN);
            int objectCount = section.getObjectCount();
            for (int objectN = 0; objectN < objectCount; objectN++) {
                ReportObject ro = section.getObject(objectN);
                if ((ro instanceof OleObject)) list.add(ro);
            }
        }
        return list;
    }

    List getGroupSortFields()
    {
        // Returns copies of the lists, so callers can change them without changing the report; the
        // SortField objects inside are the same ones.
        return new ArrayList(this.groupSortFields);
    }

    List getRecordSortFields()
    {
        return new ArrayList(this.recordSortFields);
    }

    void setGroupSortFields(List newGroupSorts)
    {
        // Old sort fields are unhooked and their fields cleared. The new entries are copies made
        // with new SortField(...), so the caller's objects are not registered.
        for (Iterator i = this.groupSortFields.iterator(); i.hasNext(); ) {
            SortField sortField = (SortField)i.next();
            sortField.removeDependent(this);
            sortField.clearField();
        }
        this.groupSortFields.clear();
        Iterator i = newGroupSorts.iterator();
        while (i.hasNext()) {
            SortField sortField = new SortField((SortField)i.next());
            sortField.addDependent(this);
            this.groupSortFields.add(sortField);
        }
        // The fields in use are cleared, since sorts add dependencies.
        invalidateFieldsInUse();

        getReportDocument().setModifiedFlag(true);
    }

    /**
     * The same unhook, copy and register steps for record sorts.
     */
    void setRecordSortFields(List newSorts)
    {
        for (Iterator i = this.recordSortFields.iterator(); i.hasNext(); ) {
            SortField sortField = (SortField)i.next();
            sortField.removeDependent(this);
            sortField.clearField();
        }
        this.recordSortFields.clear();
        Iterator i = newSorts.iterator();
        while (i.hasNext()) {
            SortField sortField = new SortField((SortField)i.next());
            sortField.addDependent(this);
            this.recordSortFields.add(sortField);
        }
        invalidateFieldsInUse();

        getReportDocument().setModifiedFlag(true);
    }

    public boolean forEachObject(ForEachReportObjectMethodProvider methodProvider, Object arg)
    {
        for (Section section : (List<Section>)this.sections) {
            // Visits in print order; a null section or a visitor returning false stops the walk
            // and returns false.
            if (section == null) {
                return false;
            }
            int sectionCount = section.getObjectCount();
            for (int objectN = 0; objectN < sectionCount; objectN++) {
                if (!methodProvider.visit(section.getObject(objectN), arg)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rules as forEachObject, one visit per section.
     */
    public boolean forEachSection(ForEachSectionMethodProvider methodProvider, Object arg) {
        for (Section section : (List<Section>)this.sections) {
            if (section == null) {
                return false;
            }
            if (!methodProvider.visit(section, arg)) {
                return false;
            }
        }
        return true;
    }

    public boolean forEachArea(ForEachAreaMethodProvider methodProvider, Object arg) {
        for (int pairN = 0; pairN < getAreaPairCount(); pairN++) {
            AreaPair areaPair = getAreaPair(pairN);
            if (areaPair == null) {
                return false;
            }
            // Each pair's top area is visited before its bottom area; a null pair or area stops
            // the walk.
            Area mainArea = areaPair.getTopArea();
            if (mainArea == null) {
                return false;
            }
            if (!methodProvider.visit(mainArea, arg)) {
                return false;
            }
            Area mirroredArea = areaPair.getBottomArea();
            if (mirroredArea == null) {
                return false;
            }
            if (!methodProvider.visit(mirroredArea, arg)) {
                return false;
            }
        }
        return true;
    }

    void setGroupAreaPairs(AreaPair[] newOrder)
    {
        // The fixed pairs are fetched before the list is cleared, then put back around the new
        // group order.
        AreaPair.PageAreaPair pageAreaPair = getPageAreaPair();
        AreaPair reportAreaPair = getReportAreaPair();
        AreaPair.DetailArea detailArea = getDetailAreaPair();

        this.areaPairs.clear();

        if (pageAreaPair != null) this.areaPairs.add(pageAreaPair);
        if (reportAreaPair != null) this.areaPairs.add(reportAreaPair);
        // newOrder must hold every group pair. Each pair's level becomes its index, and
        // newGroupNumbers is indexed by the old level, so the old levels must run from 0 to n-1.
        int[] oldGroupNumbers = new int[newOrder.length];
        int[] newGroupNumbers = new int[newOrder.length];
        for (int areaPairN = 0; areaPairN < newOrder.length; areaPairN++) {
            AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)newOrder[areaPairN];

            int number = groupAreaPair.getGroupLevel();
            groupAreaPair.setGroupLevel(areaPairN);
            oldGroupNumbers[areaPairN] = number;
            newGroupNumbers[number] = areaPairN;

            this.areaPairs.add(groupAreaPair);
        }

        // The detail pair goes last, as the lookups expect.
        this.areaPairs.add(detailArea);

        this.sections.clear();

        // Walks from the detail area outwards. Group headers are added at the front and group
        // footers at the end, so outer groups surround inner ones. Report headers
        // are skipped here. Report headers are then put at the very front.
        for (int areaPairN = this.areaPairs.size() - 1; areaPairN >= 0; areaPairN--) {
            AreaPair currentAreaPair = (AreaPair)this.areaPairs.get(areaPairN);
            if (currentAreaPair.isDetailArea()) {
                for (int sectionN = 0; sectionN < currentAreaPair.getTopAreaSize(); sectionN++) {
                    this.sections.add(currentAreaPair.getTopSection(sectionN));
                }
            }
            else {
                for (int sectionN = currentAreaPair.getTopAreaSize() - 1; sectionN >= 0; sectionN--) {
                    // Report headers are left out here.
                    if (currentAreaPair.getTopSection(sectionN).isReportLevel()) continue;
                    this.sections.add(0, currentAreaPair.getTopSection(sectionN));
                }

                for (int sectionN = 0; sectionN < currentAreaPair.getBottomAreaSize(); sectionN++) {
                    this.sections.add(currentAreaPair.getBottomSection(sectionN));
                }
            }

        }

        // Report headers go to the very front, in their own order.
        if (reportAreaPair != null) {
            for (int sectionN = reportAreaPair.getTopAreaSize() - 1; sectionN >= 0; sectionN--) {
                this.sections.add(0, reportAreaPair.getTopSection(sectionN));
            }
        }

        for (int areaPairN = 0; areaPairN < newOrder.length; areaPairN++) {
            AreaPair currentAreaPair = newOrder[areaPairN];
            // Only pairs whose level changed notify their dependents, with the old level.
            if (oldGroupNumbers[areaPairN] == areaPairN) continue;
            currentAreaPair.notifyDependents(ChangeType.GROUPS_CHANGED, new Integer(oldGroupNumbers[areaPairN]));
        }

        // One report-wide GROUPS_CHANGED notice follows the per-pair notices.
        this.reportDocument.notifyAllListeners(ChangeType.GROUPS_CHANGED, null);
        this.reportDocument.setModifiedFlag(true);
    }

    /**
     * A new list of the group pairs in list order.
     */
    public List getGroupAreaPairList()
    {
        List res = new ArrayList();

        for (Object areaPair : this.areaPairs) {
            if ((areaPair instanceof AreaPair.GroupAreaPair)) {
                res.add(areaPair);
            }
        }
        return res;
    }

    public Area getArea(String areaName) {
        Object object = null;
        for (AreaPair areaPair : (List<AreaPair>)this.areaPairs) {
            // Each pair's top area is checked before its bottom area, without regard to case; the
            // first match in list order wins.
            if (areaPair.getTopArea().getName().equalsIgnoreCase(areaName)) {
                return areaPair.getTopArea();
            }
            if (areaPair.getBottomArea().getName().equalsIgnoreCase(areaName)) {
                return areaPair.getBottomArea();
            }
        }
        return null;
    }

    /**
     * The first section in print order whose name matches without regard to case.
     */
    public Section getSectionByName(String sectionName) {
        Object object = null;
        int count = getSectionCount();
        for (int i = 0; i < count; i++) {
            Section currentSection = getSection(i);
            if (currentSection.getName().equalsIgnoreCase(sectionName)) {
                return currentSection;
            }
        }
        return null;
    }

    /**
     * Every group sort field must be a summary; the lookup is by its hash code.
     */
    public SortField findGroupSortFieldByHashCode(int sortFieldHashCode) {
        int count = getNGroupSortFields();
        for (int i = 0; i < count; i++) {
            SortField currentSortField = getNthGroupSortField(i);
            // Every group sort field must satisfy isSummaryField() and be a SummaryFieldDefinitionBase.
            FieldDefinition field = currentSortField.getField();
            CrystalAssert.a(field.isSummaryField());
            // The lookup value is the summary's hash code.
            int uniqueLookup = ((SummaryFieldDefinitionBase)field).hashCode();
            if (sortFieldHashCode == uniqueLookup) {
                return currentSortField;
            }
        }
        return null;
    }

    /**
     * Matches a group by field identity. Database fields of the four listed value types must also
     * match top against getGroupCondition().
     */
    public AreaPair.GroupAreaPair findGroupByConditionField(FieldDefinition main, int top) {
        int nGroups = getGroupCount();
        for (int groupN = 0; groupN < nGroups; groupN++) {
            AreaPair.GroupAreaPair groupAreaPair = getGroupAreaPair(groupN);
            if (groupAreaPair.getGroupCondition().getGroupField() == main)
            {
                if (!main.isDatabaseField())
                {
                    return groupAreaPair;
                }

                DatabaseFieldDefinition databaseField = (DatabaseFieldDefinition)main;

                ValueType valueType = main.getBaseValueType();
                // Only the value types with group conditions (date, time, date-time, boolean) also need top to match.
                boolean isSpecialType = (valueType == ValueType.dateType) || (valueType == ValueType.timeType) || (valueType == ValueType.dateTimeType) || (valueType == ValueType.booleanType);

                if (!isSpecialType) {
                    return groupAreaPair;
                }

                // For those types, top must equal getGroupCondition().
                if (top == groupAreaPair.getGroupCondition().getGroupCondition()) {
                    return groupAreaPair;
                }
            }
        }
        return null;
    }

    public IPromptManager getPromptManager()
    {
        return this.promptManager;
    }

    public BurstingField getBurstingField(String burstingFieldName) {
        for (BurstingField bf : this.burstingFields) {
            // The match on the field's name ignores case.
            if (bf.getFieldDefinition().getName().equalsIgnoreCase(burstingFieldName)) {
                return bf;
            }
        }
        return null;
    }

    public void addBurstingField(FieldDefinition fieldDef)
        throws InvalidArgumentException
    {
        // Throws on a duplicate name; the other overload only returns false.
        if (getBurstingField(fieldDef.getName()) != null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "BurstingFieldExistsOnCreate", fieldDef.getName());
        }

        addBurstingField(BurstingField.create(fieldDef));
    }

    public boolean addBurstingField(BurstingField burstingField) {
        if (burstingField == null) {
            return false;
        }
        // A null field or a duplicate name returns false and nothing is added.
        if (getBurstingField(burstingField.getFieldDefinition().getName()) != null) {
            return false;
        }
        this.burstingFields.add(burstingField);
        burstingField.addDependent(this);

        return true;
    }

    public void removeBurstingField(String burstingFieldName)
        throws InvalidArgumentException
    {
        BurstingField bf = getBurstingField(burstingFieldName);
        if (bf == null) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "burstingFieldDoesntExist", burstingFieldName);
        }

        removeBurstingField(bf);
    }

    /**
     * Fields not in the list are ignored.
     */
    private void removeBurstingField(BurstingField burstingField) {
        if ((burstingField != null) && (this.burstingFields.contains(burstingField))) {
            burstingField.removeDependent(this);
            this.burstingFields.remove(burstingField);
        }
    }

    /**
     * The first object in print order whose name matches without regard to case.
     */
    public ReportObject getReportObjectByName(String reportObjectName)
    {
        for (Iterator sectionIT = this.sections.iterator(); sectionIT.hasNext(); ) {
            Section section = (Section)sectionIT.next();
            for (ReportObject reportObj : section.getObjects()) {
                if (reportObj.getName().equalsIgnoreCase(reportObjectName)) {
                    return reportObj;
                }
            }
        }
        return null;
    }

    /**
     * Sets the same flag on every registered flash object.
     */
    public void setFlashObjectsHasData(boolean hasData)
    {
        for (FlashObject flashObj : this.flashObjects)
            flashObj.setHasData(hasData);
    }

    /**
     * Entries apply in the map's iteration order. An unknown name with ignoreUnknownOptions false
     * throws part way, after earlier entries have been applied.
     */
    public void setProperties(Map<String, Object> options, boolean ignoreUnknownOptions)
    {
        for (Map.Entry entry : options.entrySet())
            setProperty((String)entry.getKey(), entry.getValue(), ignoreUnknownOptions);
    }

    /**
     * Fields are set directly, with no notice and no modified flag. Each branch casts to the type
     * it expects, and a wrong type becomes IllegalArgumentException.
     */
    private void setProperty(String optionName, Object value, boolean ignoreUnknownOptions)
    {
        // A null Integer or Boolean value fails while unboxing with NullPointerException, which is
        // not caught here.
        try {
            if ("pageWidthMultiplier".equals(optionName))
                this.pageWidthMultiplier = ((Integer)value).intValue();
            else if ("keepImageColourDepth".equals(optionName))
                this.keepImageColourDepth = ((Boolean)value).booleanValue();
            else if ("needToVerifyForDbDriverUpgrade".equals(optionName))
                this.needToVerifyForDbDriverUpgrade = ((Boolean)value).booleanValue();
            else if ("isOldHyperlink".equals(optionName))
                this.isOldHyperlink = ((Boolean)value).booleanValue();
            else if ("readOnly".equals(optionName))
                this.readOnly = ((Boolean)value).booleanValue();
            else if ("showTriggeredAlerts".equals(optionName))
                this.showTriggeredAlerts = ((Boolean)value).booleanValue();
            else if ("previewPanelWidth".equals(optionName))
                this.previewPanelWidth = ((Integer)value).intValue();
            else if ("SuppressPrintingIfNoRecordsSelected".equals(optionName))
                this.suppressPrintingIfNoRecords = ((Boolean)value).booleanValue();
            else if ("reportImportInfo.strLoadedDocPath".equals(optionName))
                this.reportDocument.getReimportInfo().setReimportId((String)value);
            else if ("reportImportInfo.lastImportDateTime".equals(optionName))
                this.reportDocument.getReimportInfo().setImportDateTime((DateTimeValue)value);
            else if ("reportImportInfo.reportReimportOption".equals(optionName))
                this.reportDocument.getReimportInfo().setOption(ReportReimportInfo.ReimportOption.fromValue(((Integer)value).intValue()));
            else if ("reportImportInfo.dateTimeWrite".equals(optionName))
                this.reportDocument.getReimportInfo().setUpdateDateTime((DateTimeValue)value);
            else if ("reportStyle".equals(optionName))
                this.reportStyle = ReportStyle.fromCode(((Integer)value).intValue());
            else if ("alwaysSortLocally".equals(optionName))
                this.alwaysSortLocally = ((Boolean)value).booleanValue();
            else if (!ignoreUnknownOptions)
                throw new IllegalArgumentException("Unknown property: " + optionName);
        }
        catch (ClassCastException ex)
        {
            throw new IllegalArgumentException("Invalid value type for property: " + optionName, ex);
        }
    }

    /**
     * Uses the same keys setProperties(Map, boolean) accepts, so the result can be passed back to it.
     */
    public Map<String, Object> getProperties()
    {
        // Values are boxed into a plain map and wrapped read-only at the end.
        Map map = new HashMap();
        map.put("pageWidthMultiplier", this.pageWidthMultiplier);
        map.put("keepImageColourDepth", this.keepImageColourDepth);
        map.put("needToVerifyForDbDriverUpgrade", this.needToVerifyForDbDriverUpgrade);
        map.put("isOldHyperlink", this.isOldHyperlink);
        map.put("SuppressPrintingIfNoRecordsSelected", this.suppressPrintingIfNoRecords);
        map.put("previewPanelWidth", this.previewPanelWidth);
        map.put("showTriggeredAlerts", this.showTriggeredAlerts);
        map.put("readOnly", this.readOnly);
        // reportStyle goes out as its int code, the form setProperty turns back through
        // ReportStyle.fromCode.
        map.put("reportStyle", this.reportStyle.getCode());
        map.put("alwaysSortLocally", this.alwaysSortLocally);

        // The import entries come from the document's reimport info, not from this definition.
        ReportReimportInfo reportImportInfo = this.reportDocument.getReimportInfo();
        map.put("reportImportInfo.strLoadedDocPath", reportImportInfo.getReimportId());
        map.put("reportImportInfo.lastImportDateTime", reportImportInfo.getImportDateTime());

        // The reimport option goes out as its int value, the form setProperty reads back through
        // ReimportOption.fromValue.
        map.put("reportImportInfo.reportReimportOption", reportImportInfo.getOption().getValue());
        map.put("reportImportInfo.dateTimeWrite", reportImportInfo.getUpdateDateTime());

        return Collections.unmodifiableMap(map);
    }


    // IReportDefinition names for members this class holds under other names (delegations).

    public AreaPair.GroupAreaPair getGroupAreaPairAt(int index) {
        // Returns the index-th original-order group, not the index-th group in the list.
        return getNthOriginalOrderGroupAreaPair(index);
    }

    public FormulaFieldDefinition getFormulaField5() {
        // The view-time record selection formula.
        return getViewTimeSelectionFormula();
    }

    public FormulaFieldDefinition getGroupSortFormulaField() {
        return getGroupSortFormula();
    }

    public int getSortFieldCount() {
        return getNRecordSortFields();
    }

    public SortField getSortField(int index) {
        // The record sort field at that position.
        return by(index);
    }

    public int getSortCount() {
        return getNGroupSortFields();
    }

    public SortField getSortFieldAt(int index) {
        return getNthGroupSortField(index);
    }

    public SortField getSortFieldAlt(int index) {
        // index is a hash code to match, not a position.
        return findGroupSortFieldByHashCode(index);
    }

    public AreaPair.GroupAreaPair getGroupAreaPairFor(FieldDefinition field, int level) {
        // level is matched against the group condition only for database fields of date, time,
        // date-time and boolean type.
        return findGroupByConditionField(field, level);
    }

    public List getBoxObjectList() {
        return getBoxObjects();
    }

    public List getLineObjectList() {
        return getLineObjects();
    }

    public List getDrawingObjectList() {
        return getDrawingObjects();
    }

    public List getAllAreaPairs() {
        return getAreaPairList();
    }

    public List getList5() {
        return getGroupAreaPairList();
    }

    public List getChartObjectList(boolean detailOnly) {
        // detailOnly true leaves out charts with group grids.
        return getChartObjectsByGrid(detailOnly);
    }

    public void addField(FieldDefinition f) {
        // Adds to the extra-field set, which buildDependencyFieldSet does not read.
        addExtraField(f);
    }

    public boolean containsField(FieldDefinition fld) {
        return isExtraField(fld);
    }

    public boolean removeField(FieldDefinition f) {
        // The extra fields that addExtraField adds.
        return this.extraFields.remove(f);
    }

    public void invalidateFields() {
        invalidateFieldsInUse();
    }

    public TwipSize getPageSize() {
        // The logical page, widened by pageWidthMultiplier when it is 2 to 9.
        return getLogicalPageSize();
    }

    public TwipSize getPaperSize() {
        // The printer's paper size, without the multiplier.
        return getPrinter().getPageSize();
    }

    public TwipSize getPaperSizeAlt() {
        return getCustomPageSize();
    }

    public boolean hasCustomPaperSize() {
        // True once loadWebPagination or setPaperSizeAlt has set a size.
        return this.customPageSize != null;
    }

    public boolean isPrintable() {
        // Goes through getPrinter(), so a subreport answers for the main document's printer.
        return getPrinter().isPrintable();
    }

    public boolean collectNonPlaceholderSummaries(Set areaset) {
        return getNonPlaceholderSummaries(areaset);
    }

    public boolean collectNonPlaceholderSummariesForArea(Area area, Set areaset) {
        return getNonPlaceholderSummariesForArea(area, areaset);
    }

    public Set filterSet(Set areas) {
        // Returns the objects that depend on the given fields, not a subset of the fields.
        return findObjectsUsingFields(areas);
    }

    public void evaluateFormulas(FormulaContext formulaContext, Iterator iterator) throws FormulaException {
        // null targets compile every in-use formula; otherwise only the given ones, with their
        // operands.
        recompileFormulas(formulaContext, iterator);
    }

    public List<BurstingField> getBurstingFields() {
        return getBurstingIndexFieldList();
    }

    public int getBurstingFieldCount() {
        return getNBurstingFields();
    }

    public SQLExpressionFieldDefinition getSQLExpressionField(String sqlExprFieldName) throws ReportDefinitionException {
        return this.fieldManager.findSQLExpressionField(sqlExprFieldName);
    }

    public void setGroupingOnServer(boolean b) {
        // Goes through the same rule as setPerformGroupingOnServer: it takes effect only with
        // index-for-speed on.
        setPerformGroupingOnServer(b);
    }

    /**
     * The owning document's modified flag.
     */
    public boolean isDirty() {
        // The owning document's modified flag.
        return this.reportDocument.isModified();
    }

    public boolean isModified() {
        return this.reportDocument.isModified();
    }

    public boolean isSaved() {
        // True when the document is not marked modified.
        return !isDirty();
    }

    public void resetAlerts() {
        // Puts the alerts back in their order.
        sortReportAlerts();
    }

    public boolean isMultiColumn() {
        // Options other than the defaults.
        return (this.multiColumnInfo != null) && !MultiColumnInfo.DEFAULT.equals(this.multiColumnInfo);
    }

    public boolean isReportPartEnabled() {
        // True once a report-level bookmark exists.
        return this.reportPartBookmark != null;
    }

    public void refresh() {
        // The public form, which prunes unused fields after a rebuild.
        updateFieldsInUse();
    }


    public int getFormulaCount() {
        // Counts the field manager's formula fields.
        return this.fieldManager.getFormulaFields().size();
    }

    public ReportObjectReference getObjectReference(ReportObject reportObject) {
        return getReportObjectReference(reportObject);
    }

    public void invalidate() {
        // Called by the saving/loading support info when its field set changes.
        invalidateFieldsInUse();
    }

    public boolean isChanged() {
        // Asks the document whether the report has changed.
        return this.reportDocument.hasReportChanged();
    }

    public boolean isLandscape() {
        // Reads the orientation of getPrinter(), which for a subreport is the main document's
        // printer.
        return com.jalrolor.reports.common.enums.PageOrientationType.landscapeOrientation.equals(getPrinter().getOrientation());
    }

    public boolean hasCustomMargins() {
        // Margin formulas replace the printer's margins.
        return this.hasMarginFormulas;
    }

    public Margins getMargins2() {
        // The stored margins, before getMargins falls back to the printer's.
        return this.pageMargins;
    }


    /**
     * Not read from the report archive yet: an empty list until a loader fills it.
     */
    private final OlapCubeInfoList cubeInfoList = new OlapCubeInfoList();

    public OlapCubeInfoList getCubeInfoList() {
        // The same list object on every call.
        return this.cubeInfoList;
    }

    public int getCrossTabObjectCount() {
        // Cross-tabs registered through addCrossTabObject or registerObject.
        return getCrossTabCount();
    }

    public short indexOfCrossTab(CrossTabObject crossTab) {
        // The index is cast to short, and -1 means not registered.
        return getObjectIndex(crossTab);
    }

    public short indexOfCrossTabObject(CrossTabObject crossTab) {
        return getObjectIndex(crossTab);
    }

    public int getReportSectionCount() {
        return getSectionCount();
    }

    public Section getReportSection(int index) {
        return getSection(index);
    }

    public List getAreaPairs() {
        return getAreaPairList();
    }

    public void markModified() {
        // Sets the flag without any listener notice.
        getReportDocument().setModifiedFlag(true);
    }

    public int getObjectCount() {
        // Objects of every section.
        int count = 0;
        for (int sectionN = 0; sectionN < getSectionCount(); sectionN++) {
            count += getSection(sectionN).getObjectCount();
        }
        return count;
    }

    /**
     * Nothing the report holds switches these off: each answers its own flag, on from the start.
     */
    private boolean enabled = true;
    private boolean drillDownEnabled = true;
    private boolean browsingEnabled = true;
    private boolean searchEnabled = true;

    public boolean isEnabled() {
        // Each of these flags starts true and keeps that value.
        return this.enabled;
    }

    public boolean isDrillDownEnabled() {
        return this.drillDownEnabled;
    }

    public boolean isBrowsingEnabled() {
        return this.browsingEnabled;
    }

    public boolean isSearchEnabled() {
        return this.searchEnabled;
    }

    /**
     * Drops the caches the report keeps: the printable width and the fields-in-use set.
     */
    public void clearCache() {
        // The width cache is reset first, then the fields-in-use set is cleared.
        this.cachedWidth = -1;
        invalidateFieldsInUse();
    }

    /**
     * Drops and rebuilds the caches clearCache drops.
     */
    public void updateCache() {
        clearCache();
        // The width is recomputed from the current printer and margins, then the fields in use are
        // built without pruning.
        getUsableWidth();
        updateFieldsInUse(false);
    }

    public int getSessionToken() {
        // The main report document stands for the whole report tree.
        return System.identityHashCode(getReportDocument().getMainReportDocument());
    }

    public AreaPair getAreaPairForLevel(int level) {
        // Level 0 is the report pair, levels 1 to n the groups, n+1 the detail pair.
        return getAreaPairFromGroupingLevel(level);
    }

    public int getOriginalOrderGroupCount() {
        // Counts groups whose sort direction is original order.
        return getNOriginalOrderGroupAreaPairs();
    }

    public boolean isSummaryRebuildForced() {
        // Returns false in every case, since the method it calls does.
        return checkForChangesToBackPropagationSummaries();
    }

    public void clearSummaryFields() {
        // Clears the field manager's summary fields.
        buildBackPropagationSummaries();
    }

    public boolean usesDatabaseFields() {
        // Reads fieldsInUse without rebuilding it.
        return requiresDatabaseConnectivity();
    }

    public Set getFieldUsages(Set fields) {
        Set usages = new HashSet();
        // The first check may rebuild fieldsInUse without pruning; the result holds the given
        // fields that are in use, static fields included.
        for (Iterator iterator = fields.iterator(); iterator.hasNext(); ) {
            FieldDefinition field = (FieldDefinition) iterator.next();
            if (isFieldInUse(field)) usages.add(field);
        }
        return usages;
    }

}
