/*
 * Holds the definition of one report document, main report or subreport: its areas, the sections
 * in print order, the selection and search formulas, sort fields, bursting data, alerts, shared
 * objects, subreports and page setup. A new instance starts in structure-change mode and is filled
 * either by initializeWith/createBlankReport or by load/read. endStructureChange then runs
 * recompileAll, which compiles formulas and rebuilds the lazily cached set of fields in use that
 * most queries depend on. Editing methods change the lists, then call notifyChange and setModified
 * on the owning ReportDocument. write and read store the same slots in the same order, and flags
 * in the first record decide which blocks follow it.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ChangeListener;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.RenderMode;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Version;
import com.dranetor.reports.common.archive.BinaryFormatException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collections.OrderedSet;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.format.AreaKind;
import com.dranetor.reports.common.enums.MeasurementUnit;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.queryengine.QueryEngineItem;
import com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair;
import com.dranetor.reports.reportdefinition.AreaPair.PageAreaPair;
import com.dranetor.reports.reportdefinition.AreaPair.ReportAreaPair;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.events.CommonFormatChange;
import com.dranetor.reports.reportdefinition.events.FieldFormatChange;
import com.dranetor.reports.reportdefinition.events.FontFormatChange;
import com.dranetor.reports.reportdefinition.events.FormulaRenameChange;
import com.dranetor.reports.reportdefinition.events.FormulaTextChange;
import com.dranetor.reports.reportdefinition.events.GroupRemoveChange;
import com.dranetor.reports.reportdefinition.events.ObjectDeleteChange;
import com.dranetor.reports.reportdefinition.events.ObjectMoveChange;
import com.dranetor.reports.reportdefinition.events.ObjectPlacementChange;
import com.dranetor.reports.reportdefinition.events.ParameterRenameChange;
import com.dranetor.reports.reportdefinition.events.RunningTotalRenameChange;
import com.dranetor.reports.reportdefinition.events.SectionDeleteChange;
import com.dranetor.reports.reportdefinition.events.SectionFormatChange;
import com.dranetor.reports.reportdefinition.events.SectionHeightChange;
import com.dranetor.reports.reportdefinition.events.SqlExpressionRenameChange;
import com.ibm.icu.text.Collator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Acts as the field collection for the document's formulas and listens to the sort fields,
 * bursting fields and alerts it registers itself with; onEvent drops sort and bursting entries
 * when they report removal.
 */
public class ReportDocument2
    implements FieldCollection, ChangeListener
{

    private static final Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition");
    private static final int MARGIN_SCALE = 360;
    /**
     * Owning document; every change notification and setModified call goes through it, and isRoot
     * on it decides whether this definition owns a printer and FontManager.
     */
    ReportDocument document;
    /**
     * True between beginStructureChange and endStructureChange; while set, rebuildFieldsInUse
     * refuses to run and updateDataSelectionState does not mark the document modified.
     */
    private boolean structureChanging;
    /**
     * Holds the default-printer, read-only, data-selection, null-conversion, format-mode and
     * verify options; it is written after every other block and read back near the end of read.
     */
    private ObjectFormatOptions reportOptions;
    private DataInterface dataInterface;
    /**
     * Created exactly once, by createFormulaFields or by read; both assert it is still null, so
     * neither path may run twice on one instance.
     */
    private AttributeCodec fieldManager;
    /**
     * Cache of fields referenced anywhere in the report; an empty set means stale and is refilled
     * on the next isFieldInUse or buildFieldsInUse.
     */
    private Set fieldsInUse;
    /**
     * ElementReference entries read from the file, each with this instance registered as listener
     * so onEvent can remove it.
     */
    private List burstingFields;
    private boolean dataSelectionChanged;
    private boolean hasGroupSelection;
    private boolean requiresUpgrade;
    private BoxElement recordSelectionFormula;
    private BoxElement groupSelectionFormula;
    /**
     * Never stored by write; write folds its text into the record selection slot and read
     * recreates it empty.
     */
    private BoxElement viewRecordSelectionFormula;
    /**
     * The record and group search formulas are always recreated empty on read, and write stores
     * false for them.
     */
    private BoxElement recordSearchFormula;
    private BoxElement groupSearchFormula;
    /**
     * ObjectBinding lists for record and group sort order; entries are listened to and removed by
     * onEvent.
     */
    private List recordSortFields;
    private List groupSortFields;
    /**
     * ICU collator whose strength follows renderMode; getComparator hands out this same instance,
     * so later mode changes affect callers holding it.
     */
    private Collator collator;
    private RenderMode renderMode;
    /**
     * Only set on the root document; subreports reach the root's FontManager through getReportLog.
     */
    private FontManager pageFormatter;
    /**
     * Stays Margins.unset until set; while it is not valid getPageMargins derives margins from the
     * printer instead.
     */
    private Margins pageMargins;
    private boolean autoUpdateMargins;
    private Printer printer;
    /**
     * When set, write stores this printer instead of printer.
     */
    private Printer printerOverride;
    /**
     * Area containers in storage order. initializeWith adds page (optional), report, detail;
     * createBlankReport uses report, page, detail; group areas are inserted just before the last
     * entry, which keeps detail last.
     */
    private List sections;
    /**
     * Sections in print order: report and page headers, group headers outer to inner, detail,
     * group footers inner to outer, report and page footers.
     */
    private List orderedSections;
    private List alertObjects;
    /**
     * Shared objects addressed by short ids from allocateSharedId and found with
     * findSharedObjectById or findObjectById.
     */
    private List sharedObjects;
    private List subreports;
    private boolean hasDataSnapshot;
    private boolean keepDataFlag;
    private boolean hasPrintOptions;
    private boolean hasHierarchicalGroups;
    private MeasurementUnit measurementUnit;
    private TypeCode pageOrientation;
    private FieldGroups.BurstingDefinition burstingDefinition;
    private PageLayout pageLayout;
    private List reportAlerts;
    private FormatManager formatManager;
    private boolean isTemplate;
    /**
     * Cached result of getPageUsableHeight; -1 means recompute, and setPageMargins and setPrinter
     * reset it.
     */
    private int cachedPageArea;
    /**
     * Export names already taken; registerName adds to it and resetExportNames clears it.
     */
    private SortedSet usedNames;
    private ExportSettings exportSettings;
    private boolean isXmlReport;
    private boolean hasFlagSeven;
    private ReportType reportType;
    private String reportTypeName;
    /**
     * Starts at 0 and is only set by read; values from 2 to 9 widen the page in getPageSize.
     */
    private int pagesPerSheet;
    private ObjectLinkProperties groupingTree;
    private boolean isModifiedOnLoad;
    private boolean hasVersionInfo;

    /**
     * Sets every field to its default, then checks and stores the owning document and enters
     * structure-change mode; the caller must later end that mode before fieldsInUse can be built.
     */
    ReportDocument2(ReportDocument reportdocument)
    {
        document = null;
        structureChanging = false;
        reportOptions = new ObjectFormatOptions();
        dataInterface = null;
        fieldManager = null;
        fieldsInUse = new HashSet();
        burstingFields = new ArrayList();
        dataSelectionChanged = false;
        hasGroupSelection = false;
        requiresUpgrade = false;
        recordSelectionFormula = null;
        groupSelectionFormula = null;
        viewRecordSelectionFormula = null;
        recordSearchFormula = null;
        groupSearchFormula = null;
        recordSortFields = new ArrayList();
        groupSortFields = new ArrayList();
        collator = Collator.getInstance();
        renderMode = RenderMode.caseSensitive;
        pageFormatter = null;
        pageMargins = Margins.unset;
        autoUpdateMargins = false;
        printer = null;
        printerOverride = null;
        sections = new ArrayList();
        orderedSections = new ArrayList();
        alertObjects = new ArrayList();
        sharedObjects = new ArrayList();
        subreports = new ArrayList();
        hasDataSnapshot = false;
        keepDataFlag = true;
        hasPrintOptions = false;
        hasHierarchicalGroups = true;
        measurementUnit = MeasurementUnit.standard;
        pageOrientation = TypeCode.none;
        burstingDefinition = null;
        pageLayout = PageLayout.DEFAULT;
        reportAlerts = new ArrayList();
        formatManager = null;
        isTemplate = false;
        cachedPageArea = -1;
        usedNames = new TreeSet();
        reportType = ReportType.standard;
        isModifiedOnLoad = false;
        hasVersionInfo = true;
        Assertions.check(reportdocument != null);
        document = reportdocument;
        // Left on deliberately: rebuildFieldsInUse refuses to run until endStructureChange clears
        // the flag.
        beginStructureChange();
        // exportSettings is created after the structure change begins; read relies on it existing
        // before exportSettings.read is called.
        exportSettings = new ExportSettings();
    }

    /**
     * Requires dataInterface to have been set by initializeWith, createBlankReport or read; before
     * that the field is null.
     */
    void closeDataInterface()
    {
        dataInterface.close();
    }

    /**
     * Only key code 2 is handled. The listener is detached first so no further events arrive, then
     * the object is removed from every list it could be in; the assertion checks it belonged to
     * one of them.
     */
    public void onEvent(Object obj, ObjectKey objectkey, Object obj1)
    {
        switch(objectkey.code())
        {
        case 2:
            if(obj instanceof ObjectBinding)
            {
                ObjectBinding objectbinding = (ObjectBinding)obj;
                objectbinding.removeListener(this);
                // A binding may sit in the record or group sort list, so both are searched and
                // both removals are attempted.
                Assertions.check(recordSortFields.indexOf(objectbinding) != -1 || groupSortFields.indexOf(objectbinding) != -1);
                recordSortFields.remove(objectbinding);
                groupSortFields.remove(objectbinding);
            } else
            if(obj instanceof ElementReference)
            {
                ElementReference elementreference = (ElementReference)obj;
                elementreference.removeListener(this);
                Assertions.check(burstingFields.indexOf(elementreference) != -1);
                burstingFields.remove(elementreference);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Uses the default printer, adds a page area and resets the options.
     */
    void initialize(DataInterface datainterface)
    {
        initializeWith(datainterface, null, true, true);
    }

    /**
     * Sets up a fresh definition: flag adds a page area and page sections, flag1 resets the
     * options first. The structure change is ended here only when no printer was passed; a caller
     * that supplies a printer must end it itself.
     */
    void initializeWith(DataInterface datainterface, Printer printer1, boolean flag, boolean flag1)
    {
        Assertions.check(datainterface != null);
        dataInterface = datainterface;
        // Only the main document owns a printer and FontManager. Subreports reach the root's
        // through getDataSource and getReportLog.
        if(document.isRoot())
        {
            // The root falls back to the default printer when none is passed, and the assertion
            // requires one to exist.
            printer = printer1;
            if(printer == null)
                printer = Printer.getDefaultPrinter();
            Assertions.check(printer != null);
            pageFormatter = new FontManager();
            Assertions.check(pageFormatter != null);
        } else
        {
            // A subreport must not receive or hold its own printer or FontManager.
            Assertions.checkWithMessage(printer1 == null, "A subreport uses the printer and font manager of its parent");
            Assertions.checkWithMessage(printer == null, "A subreport uses the printer and font manager of its parent");
            Assertions.checkWithMessage(pageFormatter == null, "A subreport uses the printer and font manager of its parent");
        }
        if(flag1)
            reportOptions.reset();
        // Render mode, and with it collator strength, follows the default-printer option.
        if(usesDefaultPrinter())
            setRenderMode(RenderMode.caseSensitive);
        else
            setRenderMode(RenderMode.caseInsensitive);
        formatManager = new FormatManager(this);
        // Needs dataInterface, set above; it asserts fieldManager is still null, so initializeWith
        // can run only once per instance.
        createFormulaFields();
        // The page area exists only when flag is true; it stays null otherwise and is not added
        // below.
        ReportSectionContainer.PageAreaPair pageareapair = null;
        if(flag)
        {
            pageareapair = new ReportSectionContainer.PageAreaPair(this);
            sections.add(pageareapair);
        }
        ReportSectionContainer.ReportAreaPair reportareapair = new ReportSectionContainer.ReportAreaPair(this);
        sections.add(reportareapair);
        ReportSectionContainer.DetailArea detailarea = new ReportSectionContainer.DetailArea(this);
        sections.add(detailarea);
        // Print order with flag true: report header, page header, detail header, report footer,
        // page footer; with flag false: report header, detail header, report footer.
        orderedSections.add(reportareapair.getHeaderSection(0));
        if(flag)
            orderedSections.add(pageareapair.getHeaderSection(0));
        orderedSections.add(detailarea.getHeaderSection(0));
        orderedSections.add(reportareapair.getFooterSection(0));
        if(flag)
            orderedSections.add(pageareapair.getFooterSection(0));
        // endStructureChange(true) recompiles and rebuilds fieldsInUse but skips committing field
        // changes, printer validation and shared-object refresh.
        if(printer1 == null)
            try
            {
                endStructureChange(true);
            }
            catch(ReportException reportexception)
            {
                log.error("Formula error while endChangingReportStructure.  Formula(s) may be invalid.");
            }
    }

    public ReportDocument getReportRoot()
    {
        return document;
    }

    /**
     * Creates the field manager and the five built-in formulas with empty text; each assertion
     * guards against a second call.
     */
    private void createFormulaFields()
    {
        Assertions.check(dataInterface != null);
        Assertions.check(fieldManager == null);
        fieldManager = new AttributeCodec(dataInterface);
        Assertions.check(recordSelectionFormula == null);
        recordSelectionFormula = new BoxElement(fieldManager, "", Format2.FormatType.RECORD_SELECTION);
        Assertions.check(groupSelectionFormula == null);
        groupSelectionFormula = new BoxElement(fieldManager, "", Format2.FormatType.GROUP_SELECTION);
        Assertions.check(viewRecordSelectionFormula == null);
        viewRecordSelectionFormula = new BoxElement(fieldManager, "", Format2.FormatType.VIEW_TIME_RECORD_SELECTION);
        Assertions.check(recordSearchFormula == null);
        recordSearchFormula = new BoxElement(fieldManager, "", Format2.FormatType.RECORD_SEARCH);
        Assertions.check(groupSearchFormula == null);
        groupSearchFormula = new BoxElement(fieldManager, "", Format2.FormatType.GROUP_SEARCH);
    }

    /**
     * Subreports carry no printer of their own, so the request is forwarded to the main document's
     * definition.
     */
    public Printer getDataSource()
    {
        if(document.isRoot())
            return printer;
        else
            return document.getMainDocument().getReportDefinition().getDataSource();
    }

    /**
     * Returns the root's FontManager: directly on the root, through the main document's
     * getFontManager on a subreport.
     */
    public FontManager getReportLog()
    {
        if(document.isRoot())
            return pageFormatter;
        else
            return document.getMainDocument().getReportDefinition().getFontManager();
    }

    /**
     * Uses this instance's pageFormatter directly, which is null on a subreport.
     */
    public LogicalFont getReportContext(int i)
    {
        return FawkesOptions.getFontForStyle(pageFormatter, getLocale(), i);
    }

    public FieldManagerBase getDefinitionRoot()
    {
        return fieldManager;
    }

    /**
     * Counts area containers, including page, report and detail areas, not individual sections;
     * getObjectCount gives the section count.
     */
    public int getSectionCount()
    {
        return sections.size();
    }

    public ReportSectionContainer getAreaAt(int i)
    {
        return (ReportSectionContainer)sections.get(i);
    }

    /**
     * Counts only group areas. Example: page, report, two group areas and detail give 5 containers
     * and 2 here.
     */
    public int getAreaCount()
    {
        int i = 0;
        int j = getSectionCount();
        for(int k = 0; k < j; k++)
            if(getAreaAt(k).isGroupArea())
                i++;

        return i;
    }

    /**
     * Returns the i-th group area in storage order, or null when i is negative or beyond the
     * number of groups; i is counted down on each group area passed.
     */
    public ReportSectionContainer.GroupAreaPair getAreaKind(int i)
    {
        int j = getSectionCount();
        for(int k = 0; k < j; k++)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(k);
            if(reportsectioncontainer.isGroupArea())
            {
                if(i == 0)
                    return (ReportSectionContainer.GroupAreaPair)reportsectioncontainer;
                i--;
            }
        }

        return null;
    }

    /**
     * Level 0 is the report area, levels 1 to n are the n group areas, and level n+1 is detail.
     * With 2 groups: 0 report, 1 first group, 2 second group, 3 detail; 4 fails the assertion but
     * still returns detail.
     */
    public ReportSectionContainer getSectionAt(int i)
    {
        if(i == 0)
            return getReportAreaPair();
        if(i > getAreaCount())
        {
            Assertions.checkWithMessage(i == getAreaCount() + 1, "Failed Assert: groupLevel == getNGroupAreaPairs () + 1");
            return getDetailAreaPair();
        } else
        {
            return getAreaKind(i - 1);
        }
    }

    /**
     * Unlike getAreaCount this counts only group areas whose group sort order is normal.
     */
    public int getGroupCount()
    {
        int i = 0;
        int j = getSectionCount();
        for(int k = 0; k < j; k++)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(k);
            if(reportsectioncontainer.isGroupArea() && ((ReportSectionContainer.GroupAreaPair)reportsectioncontainer).getGroup().getSortOrder() == SortOrder.normal)
                i++;
        }

        return i;
    }

    /**
     * Index i counts only group areas with normal sort order, matching getGroupCount.
     */
    public ReportSectionContainer.GroupAreaPair getGroupAt(int i)
    {
        int j = getSectionCount();
        for(int k = 0; k < j; k++)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(k);
            if(reportsectioncontainer.isGroupArea())
            {
                ReportSectionContainer.GroupAreaPair groupareapair = (ReportSectionContainer.GroupAreaPair)reportsectioncontainer;
                if(groupareapair.getGroup().getSortOrder() == SortOrder.normal)
                {
                    if(i == 0)
                        return groupareapair;
                    i--;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first field object found for the definition, searching areas in storage order;
     * null when no area has one.
     */
    public Formatting getObjectAt(FieldDefinition2 fielddefinition2)
    {
        Object obj = null;
        for(int i = 0; i < sections.size(); i++)
        {
            Formatting formatting1 = ((ReportSectionContainer)sections.get(i)).findFieldObject(fielddefinition2);
            if(formatting1 != null)
                return formatting1;
        }

        return null;
    }

    /**
     * Matches the group's field by identity and its condition index exactly; null when none
     * matches.
     */
    public ReportSectionContainer.GroupAreaPair getSectionByIndex(FieldDefinition2 fielddefinition2, int i)
    {
        int j = getSectionCount();
        for(int k = 0; k < j; k++)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(k);
            if(!reportsectioncontainer.isGroupArea())
                continue;
            ReportSectionContainer.GroupAreaPair groupareapair = (ReportSectionContainer.GroupAreaPair)reportsectioncontainer;
            GroupDefinition groupdefinition = groupareapair.getGroup();
            if(groupdefinition.getField() == fielddefinition2 && groupdefinition.getConditionIndex() == i)
                return groupareapair;
        }

        return null;
    }

    /**
     * Returns the first page area, or null when the definition was built without one.
     */
    public ReportSectionContainer.PageAreaPair getPageAreaPair()
    {
        int i = getSectionCount();
        for(int j = 0; j < i; j++)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(j);
            if(reportsectioncontainer.isPageArea())
                return (ReportSectionContainer.PageAreaPair)reportsectioncontainer;
        }

        return null;
    }

    public ReportSectionContainer.ReportAreaPair getReportAreaPair()
    {
        int i = getSectionCount();
        for(int j = 0; j < i; j++)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(j);
            if(reportsectioncontainer.isReportArea())
                return (ReportSectionContainer.ReportAreaPair)reportsectioncontainer;
        }

        return null;
    }

    /**
     * Searches from the end because detail is kept as the last container.
     */
    public ReportSectionContainer.DetailArea getDetailAreaPair()
    {
        for(int i = getSectionCount() - 1; i >= 0; i--)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(i);
            if(reportsectioncontainer.isDetailArea())
                return (ReportSectionContainer.DetailArea)reportsectioncontainer;
        }

        return null;
    }

    /**
     * Number of sections in print order, which is the range for getSectionObject.
     */
    public int getObjectCount()
    {
        return orderedSections.size();
    }

    public Section getSectionObject(int i)
    {
        return (Section)orderedSections.get(i);
    }

    public BoxElement getRecordSelectionFormula()
    {
        return recordSelectionFormula;
    }

    public BoxElement getGroupSelectionFormula()
    {
        return groupSelectionFormula;
    }

    public BoxElement getViewRecordSelectionFormula()
    {
        return viewRecordSelectionFormula;
    }

    /**
     * Record sort fields are exposed as fields and group sort fields as texts.
     */
    public int getFieldCount()
    {
        return recordSortFields.size();
    }

    public ObjectBinding getFieldAt(int i)
    {
        return (ObjectBinding)recordSortFields.get(i);
    }

    public int getTextCount()
    {
        return groupSortFields.size();
    }

    public ObjectBinding getTextAt(int i)
    {
        return (ObjectBinding)groupSortFields.get(i);
    }

    /**
     * Position in print order, or -1 when the section is not listed.
     */
    public int indexOfArea(Section section)
    {
        return orderedSections.indexOf(section);
    }

    /**
     * Compares elements by identity; -1 when there is no bursting definition or no element
     * matches.
     */
    public int indexOfBurstField(FieldElement fieldelement)
    {
        if(burstingDefinition == null)
            return -1;
        for(int i = 0; i < burstingDefinition.getElementCount(); i++)
            if(burstingDefinition.getElement(i) == fieldelement)
                return i;

        return -1;
    }

    /**
     * Returns null for a missing bursting definition and for any index outside 0 to count-1.
     */
    public FieldElement getBurstField(int i)
    {
        if(burstingDefinition == null)
            return null;
        if(i >= 0 && i < burstingDefinition.getElementCount())
            return burstingDefinition.getElement(i);
        else
            return null;
    }

    /**
     * flag true selects the header sections of the area, false the footer sections; null when the
     * area does not exist.
     */
    public ReportAreaContext getAreaSections(AreaKind areakind, int i, boolean flag)
    {
        ReportSectionContainer reportsectioncontainer = findArea(areakind, i);
        if(reportsectioncontainer == null)
            return null;
        return flag ? reportsectioncontainer.getHeaders() : reportsectioncontainer.getFooters();
    }

    /**
     * Area kind value 1 maps to the page area, 2 to report, 3 to the i-th group area and 4 to
     * detail; any other value, or a missing area, yields null.
     */
    public ReportSectionContainer findArea(AreaKind areakind, int i)
    {
        ReportSectionContainer reportsectioncontainer = null;
        switch(areakind.value())
        {
        case 1:
            reportsectioncontainer = getPageAreaPair();
            break;

        case 2:
            reportsectioncontainer = getReportAreaPair();
            break;

        case 3:
            reportsectioncontainer = getAreaKind(i);
            break;

        case 4:
            reportsectioncontainer = getDetailAreaPair();
            break;

        default:
            break;
        }
        return reportsectioncontainer;
    }

    /**
     * i picks a section within the header or footer sections, j the group index used only for
     * group areas; an index at or past the section count yields null.
     */
    public Section getSection(AreaKind areakind, int i, int j, boolean flag)
    {
        ReportAreaContext reportareacontext = getAreaSections(areakind, j, flag);
        if(reportareacontext == null)
            return null;
        if(i >= reportareacontext.getSectionCount())
            return null;
        else
            return reportareacontext.getSection(i);
    }

    public Section findSection(SectionLocator sectionlocator)
    {
        return getSection(sectionlocator.getAreaKind(), sectionlocator.getSectionIndex(), sectionlocator.getGroupIndex(), sectionlocator.isHeader());
    }

    public ReportAreaContext findAreaSections(AreaLocator arealocator)
    {
        return getAreaSections(arealocator.getAreaKind(), arealocator.getGroupIndex(), arealocator.isHeader());
    }

    public int indexOfSection(ReportSectionContainer reportsectioncontainer)
    {
        return sections.indexOf(reportsectioncontainer);
    }

    /**
     * Gathers from every section in print order, so results keep that order.
     */
    public List getAreaProperties()
    {
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < getObjectCount(); i++)
            getSectionObject(i).collectAreaProperties(arraylist);

        return arraylist;
    }

    public List getChildList()
    {
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < getObjectCount(); i++)
            getSectionObject(i).collectChildren(arraylist);

        return arraylist;
    }

    public List getObjectList()
    {
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < getObjectCount(); i++)
            getSectionObject(i).collectObjects(arraylist);

        return arraylist;
    }

    /**
     * Returns false when no total-page-count special field exists. Otherwise true when that field
     * is in use here, when this is a subreport with any enabled report alert of its own, or when
     * any direct subreport answers true; the check recurses through nested subreports.
     */
    public boolean hasSubreports()
    {
        FieldDefinition fielddefinition = fieldManager.findSpecialField(SpecialVarType.totalPageCount);
        if(fielddefinition == null)
            return false;
        if(isFieldInUse(fielddefinition))
            return true;
        if(!document.isRoot())
        {
            int i = countVisible(false);
            for(int j = 0; j < i; j++)
                if(getElementAtIndex(j, false).isEnabled())
                    return true;

        }
        for(int k = 0; k < getSubreportCount(); k++)
            if(getSubreportAt(k).getReportDefinition().hasSubreports())
                return true;

        return false;
    }

    /**
     * Returns the live list of area containers, so changes through it alter this definition.
     */
    public List getAreaList()
    {
        return sections;
    }

    public DataInterface getDataInterface()
    {
        return dataInterface;
    }

    /**
     * Computes page width minus left and right margins once and caches it until setPageMargins or
     * setPrinter resets the cache. Example: width 12240 and margins 720 and 720 give 10800.
     */
    public int getPageUsableHeight()
    {
        if(cachedPageArea == -1)
        {
            TwipSize size1 = getPageSize();
            Margins margins1 = getPageMargins();
            cachedPageArea = size1.getWidth() - (margins1.getRight() + margins1.getLeft());
        }
        return cachedPageArea;
    }

    /**
     * With pagesPerSheet from 2 to 9 the width becomes the printable width times that count plus
     * both side margins once. Example: paper width 12240, margins 720 and 720, two per sheet:
     * (12240 - 1440) * 2 + 1440 = 23040; height is unchanged.
     */
    public TwipSize getPageSize()
    {
        TwipSize size1 = getDataSource().getPaperSize();
        int i = pagesPerSheet;
        if(i > 1 && i < 10)
        {
            Margins margins1 = getPageMargins();
            int j = (size1.getWidth() - (margins1.getLeft() + margins1.getRight())) * i + (margins1.getLeft() + margins1.getRight());
            size1 = new TwipSize(j, size1.getHeight());
        }
        return size1;
    }

    /**
     * Subtracts both side margins from the width and top and bottom margins from the height of
     * getPageSize, so a widened multi-page width carries through.
     */
    public TwipSize getPrintableArea()
    {
        TwipSize size1 = getPageSize();
        Margins margins1 = getPageMargins();
        return new TwipSize(size1.getWidth() - (margins1.getLeft() + margins1.getRight()), size1.getHeight() - (margins1.getTop() + margins1.getBottom()));
    }

    /**
     * Returns the record search formula, which read always recreates empty.
     */
    public BoxElement getFormulaRootField()
    {
        return recordSearchFormula;
    }

    public BoxElement getGroupSearchFormulaField()
    {
        return groupSearchFormula;
    }

    public Locale getLocale()
    {
        return document.getLocale();
    }

    public RenderMode getRenderMode()
    {
        return renderMode;
    }

    /**
     * caseSensitive sets ICU TERTIARY strength (case differences count), any other mode SECONDARY
     * (accents count, case does not). Nothing changes when the mode is unchanged; the constructor
     * sets caseSensitive without touching the collator, which matches ICU's default TERTIARY
     * strength.
     */
    void setRenderMode(RenderMode rendermode)
    {
        if(renderMode != rendermode)
        {
            renderMode = rendermode;
            if(renderMode == RenderMode.caseSensitive)
                collator.setStrength(2);
            else
                collator.setStrength(1);
        }
    }

    /**
     * Returns the shared collator itself, so its ordering follows any later setRenderMode.
     */
    public Comparator getComparator()
    {
        return collator;
    }

    boolean usesDefaultPrinter()
    {
        return reportOptions.usesDefaultPrinter();
    }

    private void setStructureFlag(boolean flag)
    {
        Assertions.check(false);
        reportOptions.setUsesDefaultPrinter(flag);
    }

    boolean isReadOnly()
    {
        return reportOptions.isReadOnly();
    }

    private void setReadOnly(boolean flag)
    {
        reportOptions.setReadOnly(flag);
    }

    public ObjectFormatOptions getOptions()
    {
        return reportOptions;
    }

    /**
     * Reports the hasPrintOptions flag, which is only set by read.
     */
    public boolean isReportChanged()
    {
        return hasPrintOptions;
    }

    /**
     * Clears the cached usable width so the next getPageUsableHeight uses the new margins, then
     * marks the document modified.
     */
    void setPageMargins(Margins margins1)
    {
        cachedPageArea = -1;
        pageMargins = margins1;
        getReportRoot().setModified(true);
    }

    /**
     * Stored margins win when valid. Otherwise the printer's minimum margins, or Margins.standard
     * after a warning when the printer cannot supply them, go through roundUp(360) and are then
     * combined with the stored value through max.
     */
    public Margins getPageMargins()
    {
        if(pageMargins.isValid())
            return pageMargins;
        Margins margins1 = getDataSource().getMinimumMargins();
        if(margins1 == null)
        {
            log.warn("Cannot calculate printer margins. Using default margins.");
            Assertions.check(false);
            margins1 = Margins.standard;
        }
        return margins1.roundUp(360).max(pageMargins);
    }

    /**
     * Reads the printer field directly, unlike getPageMargins which goes through getDataSource; on
     * a subreport that field is null.
     */
    public Margins getPrinterMargins()
    {
        Margins margins1 = printer.getMinimumMargins();
        if(margins1 == null)
        {
            log.warn("Cannot calculate printer margins. Using default margins.");
            Assertions.check(false);
            margins1 = Margins.standard;
        }
        return margins1.roundUp(360);
    }

    /**
     * Enabling requires valid stored margins because setPrinter then passes them to adjustMargins,
     * which asserts validity.
     */
    void setAutoUpdateMargins(boolean flag)
    {
        Assertions.checkWithMessage(!flag || pageMargins.isValid(), "Failed Assert: !autoUpdate ||pageMargins.isValid ()");
        autoUpdateMargins = flag;
    }

    public boolean isAutoUpdateMargins()
    {
        return autoUpdateMargins;
    }

    public MeasurementUnit getMeasurementUnit()
    {
        return measurementUnit;
    }

    void setMeasurementUnit(MeasurementUnit measurementunit)
    {
        measurementUnit = measurementunit;
    }

    public TypeCode getPageOrientation()
    {
        return pageOrientation;
    }

    void setPageOrientation(TypeCode typecode)
    {
        pageOrientation = typecode;
    }

    public boolean isTemplate()
    {
        return isTemplate;
    }

    void setTemplate(boolean flag)
    {
        isTemplate = flag;
    }

    /**
     * Only ever sets the two flags to true, scanning every object in every section; flags already
     * set by the caller stay set.
     */
    void detectObjectKinds(ReportModificationException reportmodificationexception)
    {
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            Assertions.check(section != null);
            int k = section.getObjectCount();
            for(int l = 0; l < k; l++)
            {
                ConnectionTarget connectiontarget = section.getObject(l);
                Assertions.check(connectiontarget != null);
                if(connectiontarget instanceof LinkedObject)
                    reportmodificationexception.setHasLinkedObjects(true);
                else
                if(connectiontarget instanceof SummaryFieldRef)
                    reportmodificationexception.setHasSummaryFields(true);
            }

        }

    }

    public int getSubreportCount()
    {
        return subreports.size();
    }

    public SubreportObject getSubreportAt(int i)
    {
        return (SubreportObject)subreports.get(i);
    }

    /**
     * Case-insensitive match on the subreport name; the first match wins and a null name throws
     * NullPointerException.
     */
    public SubreportObject getSubreportByName(String s)
    {
        for(Iterator iterator = subreports.iterator(); iterator.hasNext();)
        {
            SubreportObject subreportobject = (SubreportObject)iterator.next();
            if(s.equalsIgnoreCase(subreportobject.getSubreportName()))
                return subreportobject;
        }

        return null;
    }

    /**
     * Matches by document identity.
     */
    public SubreportObject findSubreport(ReportDocument reportdocument)
    {
        for(Iterator iterator = subreports.iterator(); iterator.hasNext();)
        {
            SubreportObject subreportobject = (SubreportObject)iterator.next();
            if(subreportobject.getSubreportDocument() == reportdocument)
                return subreportobject;
        }

        return null;
    }

    public int getSharedObjectCount()
    {
        return sharedObjects.size();
    }

    private SharedObject getSharedObjectAt(int i)
    {
        return (SharedObject)sharedObjects.get(i);
    }

    void addSharedObjectEntry(SharedObject sharedobject)
    {
        sharedObjects.add(sharedobject);
    }

    void removeSharedObjectEntry(SharedObject sharedobject)
    {
        sharedObjects.remove(sharedobject);
    }

    /**
     * Linear search; returns the first shared object with the id or null.
     */
    SharedObject findSharedObjectById(short word0)
    {
        int i = getSharedObjectCount();
        for(int j = 0; j < i; j++)
        {
            SharedObject sharedobject = getSharedObjectAt(j);
            if(sharedobject.getId() == word0)
                return sharedobject;
        }

        return null;
    }

    // Starts at a random id and steps past ids that are already taken, wrapping after 255.
    short allocateSharedId(SharedObject sharedobject)
    {
        // nextInt(255) gives 0 to 254, so 255 is reachable only by stepping up. After each
        // collision the whole list is scanned again; example: start 254 with 254 and 255 taken
        // steps 254, 255, 0.
        short word0 = (short)(new Random(System.currentTimeMillis())).nextInt(255);
        for(boolean flag = true; flag;)
        {
            flag = false;
            int i = getSharedObjectCount();
            for(int j = 0; j < i; j++)
                if(getSharedObjectAt(j).getId() == word0)
                {
                    flag = true;
                    if(word0 < 255)
                        word0++;
                    else
                        word0 = 0;
                    break;
                }

        }

        return word0;
    }

    /**
     * Counts linked objects across all sections; hasDependentObjects treats any nonzero result as
     * a dependency.
     */
    int countSectionFlags()
    {
        int i = 0;
        int j = getObjectCount();
        for(int k = 0; k < j; k++)
        {
            Section section = getSectionObject(k);
            int l = section.getObjectCount();
            for(int i1 = 0; i1 < l; i1++)
                if(section.getObject(i1).isLinkedObject())
                    i++;

        }

        return i;
    }

    public ObjectLinkProperties getGroupingTree()
    {
        return groupingTree;
    }

    /**
     * A null target means the report-level grouping tree; otherwise the properties go onto that
     * object.
     */
    void setGroupingTree(ConnectionTarget connectiontarget, ObjectLinkProperties objectlinkproperties)
    {
        if(connectiontarget == null)
            groupingTree = objectlinkproperties;
        else
            connectiontarget.setLinkProperties(objectlinkproperties);
    }

    /**
     * Copy-on-write: when the target has no properties or they are shared, fresh properties are
     * created and attached before any change, so other holders of shared properties are not
     * affected. The document is marked modified only when applyChanges reports a change.
     */
    void applyGroupingChanges(ConnectionTarget connectiontarget, Collection collection)
    {
        Assertions.check(collection != null);
        Object obj = null;
        ObjectLinkProperties objectlinkproperties;
        if(connectiontarget == null)
            objectlinkproperties = groupingTree;
        else
            objectlinkproperties = connectiontarget.getLinkProperties();
        if(objectlinkproperties == null || objectlinkproperties.isShared())
        {
            objectlinkproperties = new ObjectLinkProperties(this, connectiontarget);
            if(connectiontarget == null)
                groupingTree = objectlinkproperties;
            else
                connectiontarget.setLinkProperties(objectlinkproperties);
        }
        boolean flag = objectlinkproperties.applyChanges(collection, this, connectiontarget);
        if(flag)
            getReportRoot().setModified(true);
    }

    /**
     * Applies the report's null option to the three selection formulas and to every formula field;
     * the search formulas and custom functions are left unchanged.
     */
    private void updateNullTreatment()
    {
        boolean flag = convertsNullsToDefault();
        applyNullTreatment(recordSelectionFormula, flag);
        applyNullTreatment(groupSelectionFormula, flag);
        applyNullTreatment(viewRecordSelectionFormula, flag);
        BoxElement boxelement;
        for(Iterator iterator = fieldManager.formulaFields.iterator(); iterator.hasNext(); applyNullTreatment(boxelement, flag))
            boxelement = (BoxElement)iterator.next();

    }

    /**
     * Only swaps asExceptions and asZeroes: flag true turns asExceptions into asZeroes, false
     * turns asZeroes back; any other treatment is left alone.
     */
    private void applyNullTreatment(BoxElement boxelement, boolean flag)
    {
        if(flag)
        {
            if(boxelement.getNullTreatment() == FormulaInfo.NullTreatment.asExceptions)
                boxelement.setNullTreatment(FormulaInfo.NullTreatment.asZeroes);
        } else
        if(boxelement.getNullTreatment() == FormulaInfo.NullTreatment.asZeroes)
            boxelement.setNullTreatment(FormulaInfo.NullTreatment.asExceptions);
    }

    /**
     * Compiles with errors tolerated at the compileFormula level and logs any exception that still
     * escapes.
     */
    private void recompileFormulas()
    {
        try
        {
            compileFormulas(getReportRoot().getFormulaClient(), true);
        }
        catch(FormulaException formulaexception)
        {
            log.error(formulaexception);
        }
    }

    /**
     * Order matters: custom functions first, forced and with errors tolerated, so formulas that
     * call them find compiled code; then the three selection formulas, always compiled; then
     * formula fields, compiled only when in use. flag decides whether selection and field errors
     * are tolerated.
     */
    private void compileFormulas(FormulaContext formulacontext, boolean flag)
        throws FormulaException
    {
        fieldManager.beginCompile();
        compileFieldsIn(fieldManager.customFunctions.iterator(), formulacontext, true, true);
        compileFormula(recordSelectionFormula, formulacontext, true, flag);
        compileFormula(groupSelectionFormula, formulacontext, true, flag);
        compileFormula(viewRecordSelectionFormula, formulacontext, true, flag);
        compileFieldsIn(fieldManager.formulaFields.iterator(), formulacontext, false, flag);
        fieldManager.endCompile();
    }

    // Operand fields are compiled before the formula that uses them.
    private void compileFieldsIn(Iterator iterator, FormulaContext formulacontext, boolean flag, boolean flag1)
        throws FormulaException
    {
        // flag passes through as compile-even-if-unused and flag1 as tolerate-errors; entries that
        // are not Format2 are skipped along with their operands.
        while(iterator.hasNext())
        {
            FieldDefinition2 fielddefinition2 = (FieldDefinition2)iterator.next();
            if(fielddefinition2 instanceof Format2)
            {
                Format2 format2 = (Format2)fielddefinition2;
                compileFieldsIn(format2.getFormulaInfo().getOperandFields().iterator(), formulacontext, flag, flag1);
                compileFormula(format2, formulacontext, flag, flag1);
            }
        }
    }

    /**
     * Returns at once for null, for a formula whose code is already valid, and for an unused
     * formula unless flag forces it. Each failure naming a custom function compiles that function
     * and retries. The loop stops on success, on a failure naming no other function, or on two
     * failures of the same kind in a row; the last error is logged and thrown only when flag1 is
     * false.
     */
    private void compileFormula(Format2 format2, FormulaContext formulacontext, boolean flag, boolean flag1)
        throws FormulaException
    {
        FormulaException formulaexception = null;
        boolean flag2 = false;
        if(format2 == null || format2.getFormulaInfo().hasValidCode() || !flag && !isFieldInUse(format2))
            return;
        // A failing custom function is compiled on its own and the formula is tried again.
        do
        {
            try
            {
                flag2 = false;
                format2.compile(formulacontext);
                formulaexception = null;
            }
            catch(FormulaException formulaexception1)
            {
                // The same error kind twice in a row means compiling the named function did not
                // help, so the loop ends with that error.
                if(formulaexception != null && formulaexception.getErrorKind() == formulaexception1.getErrorKind())
                {
                    formulaexception = formulaexception1;
                    break;
                }
                formulaexception = formulaexception1;
                CustomFunction customfunction = fieldManager.findCustomFunction(formulaexception.getFunctionName());
                // The formula itself is excluded so a custom function that fails is not compiled
                // again from inside its own retry.
                if(customfunction != null && customfunction != format2)
                    try
                    {
                        // The helper function is forced and its errors are not tolerated, so its
                        // failure is caught below and wrapped as a reference to a bad custom
                        // function; flag2 stays false and the loop ends.
                        compileFormula(customfunction, formulacontext, true, false);
                        flag2 = true;
                    }
                    catch(FormulaException formulaexception2)
                    {
                        formulaexception = new FormulaException(ReportDefinitionResources.getFactory(), "ReferenceToBadCustomFunction", formulaexception2, formulaexception);
                    }
            }
        } while(flag2);
        if(formulaexception != null && !flag1)
        {
            log.error(formulaexception);
            throw formulaexception;
        }
    }

    /**
     * Validates only SQL expressions that are in use and not yet compiled; a validation failure
     * propagates as ReportException.
     */
    private void compileSqlExpressions()
        throws ReportException
    {
        for(Iterator iterator = fieldManager.sqlExpressions.iterator(); iterator.hasNext();)
        {
            FormulaField formulafield = (FormulaField)iterator.next();
            if(isFieldInUse(formulafield) && !formulafield.isCompiled())
                formulafield.validate();
        }

    }

    /**
     * Resets the report-level grouping tree, when present, and every object in every section.
     */
    private void resetCachedState()
    {
        if(groupingTree != null)
            groupingTree.reset();
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            int k = section.getObjectCount();
            for(int l = 0; l < k; l++)
                section.getObject(l).reset();

        }

    }

    private void invalidateSectionLayouts()
    {
        Section section;
        for(Iterator iterator = orderedSections.iterator(); iterator.hasNext(); section.invalidateLayout())
            section = (Section)iterator.next();

    }

    public void buildFieldsInUse()
    {
        rebuildFieldsInUse(true);
    }

    /**
     * Does nothing while the cache is filled, and refuses during a structure change. The set is
     * built into a new HashSet and assigned afterwards; when nothing is in use the result stays
     * empty and looks stale, so every later call collects again. flag also makes the field manager
     * update its usage data.
     */
    private void rebuildFieldsInUse(boolean flag)
    {
        if(!fieldsInUse.isEmpty())
            return;
        if(structureChanging)
        {
            Assertions.check(false);
            return;
        }
        if(log.isDebugEnabled())
            log.debug((new StringBuffer()).append("Build fieldsInUse list - update field manager: ").append(flag).toString());
        HashSet hashset = new HashSet();
        collectFieldsInUse(hashset);
        fieldsInUse = hashset;
        if(log.isDebugEnabled())
        {
            for(Iterator iterator = fieldsInUse.iterator(); iterator.hasNext(); log.debug((new StringBuffer()).append("  fieldsInUse list includes ").append(iterator.next()).toString()));
        }
        if(flag)
            fieldManager.updateFieldUsage();
    }

    /**
     * Clears in place; the next isFieldInUse or buildFieldsInUse collects again.
     */
    public void invalidateFieldsInUse()
    {
        if(log.isDebugEnabled())
            log.debug("Invalidate fieldsInUse list");
        fieldsInUse.clear();
    }

    /**
     * Fields marked always-in-use skip the cache; any other check may trigger a full collection
     * first.
     */
    public boolean isFieldInUse(FieldDefinition2 fielddefinition2)
    {
        if(fielddefinition2.isAlwaysInUse())
            return true;
        buildFieldsInUse();
        return fieldsInUse.contains(fielddefinition2);
    }

    public void collectFieldsInUse(Set set)
    {
        collectFields(set, new FieldCollectionOptions());
    }

    /**
     * Gathers from the three selection formulas, both sort lists, every area, parameters that are
     * in use, the parent report's links into this subreport, enabled report alerts, and group name
     * and sort formulas of groups, grid groups and alert groups.
     */
    public void collectFields(Set set, FieldCollectionOptions fieldcollectionoptions)
    {
        FieldDefinition2.collectFields(recordSelectionFormula, set, fieldcollectionoptions);
        FieldDefinition2.collectFields(groupSelectionFormula, set, fieldcollectionoptions);
        FieldDefinition2.collectFields(viewRecordSelectionFormula, set, fieldcollectionoptions);
        int i = recordSortFields.size();
        for(int j = 0; j < i; j++)
            ((ObjectBinding)recordSortFields.get(j)).collectFields(set, fieldcollectionoptions);

        int k = groupSortFields.size();
        for(int i1 = 0; i1 < k; i1++)
            ((ObjectBinding)groupSortFields.get(i1)).collectFields(set, fieldcollectionoptions);

        int l1 = sections.size();
        for(int k1 = 0; k1 < l1; k1++)
            ((ReportSectionContainer)sections.get(k1)).collectFields(set, fieldcollectionoptions);

        int l = fieldManager.getParameterCount();
        for(int j1 = 0; j1 < l; j1++)
        {
            SubreportLink subreportlink = fieldManager.getParameterField(j1);
            if(subreportlink.isInUse())
                subreportlink.collectFields(set, fieldcollectionoptions);
        }

        // Only a subreport has a parent document; its parameters fed by the parent's links count
        // as used here.
        ReportDocument reportdocument = (ReportDocument)getReportRoot().getParentDocument();
        if(reportdocument != null)
        {
            ItemList itemlist = reportdocument.getReportDefinition().findSubreportLinks(getReportRoot());
            if(itemlist != null)
            {
                for(int i2 = 0; i2 < itemlist.getLinkCount(); i2++)
                {
                    SubreportLink subreportlink1 = itemlist.getLinkAt(i2).getLinkedParameter();
                    if(subreportlink1 != null)
                        FieldDefinition2.collectFields(subreportlink1, set, fieldcollectionoptions);
                }

            }
        }
        int i3 = reportAlerts.size();
        for(int k2 = 0; k2 < i3; k2++)
        {
            ObjectLinkSettings objectlinksettings = (ObjectLinkSettings)reportAlerts.get(k2);
            if(objectlinksettings.isEnabled())
                objectlinksettings.collectFields(set, fieldcollectionoptions);
        }

        List list = collectGroupDefinitions();
        int j3 = list.size();
        for(int l2 = 0; l2 < j3; l2++)
        {
            GroupDefinition groupdefinition = (GroupDefinition)list.get(l2);
            BoxElement boxelement = groupdefinition.getGroupNameFormula();
            if(boxelement != null)
                boxelement.collectFields(set, fieldcollectionoptions);
            boxelement = groupdefinition.getSortFormula();
            if(boxelement != null)
                boxelement.collectFields(set, fieldcollectionoptions);
        }

    }

    /**
     * Runs three passes, constant, recurring, then print-time, each appending to one result. In
     * each pass operands are visited before the formula using them. Example: print-time A uses
     * constant B; pass one adds B, pass three adds A, giving B, A. Members that are not BoxElement
     * are dropped, and matching operands outside the input are added.
     */
    public Collection orderByEvaluationTime(Collection collection)
    {
        if(collection == null)
            throw new NullPointerException("A set of fields must be given.");
        OrderedSet orderedset = new OrderedSet();
        collectByEvaluationTime(collection, EvaluationType.CONSTANT, orderedset);
        collectByEvaluationTime(collection, EvaluationType.RECURRING, orderedset);
        collectByEvaluationTime(collection, EvaluationType.PRINT_TIME, orderedset);
        return orderedset;
    }

    /**
     * Same walk as orderByEvaluationTime restricted to one evaluation type; null arguments throw
     * NullPointerException with a message.
     */
    public Collection filterByEvaluationTime(Collection collection, EvaluationType evaluationtype)
    {
        if(collection == null)
            throw new NullPointerException("A set of fields must be given.");
        if(evaluationtype == null)
            throw new NullPointerException("An evaluation type must be given.");
        OrderedSet orderedset = new OrderedSet();
        collectByEvaluationTime(collection, evaluationtype, orderedset);
        return orderedset;
    }

    private void collectByEvaluationTime(Collection collection, EvaluationType evaluationtype, Set set)
    {
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            FieldDefinition2 fielddefinition2 = (FieldDefinition2)iterator.next();
            if(fielddefinition2 instanceof BoxElement)
                collectFormulaByEvaluationTime((BoxElement)fielddefinition2, evaluationtype, set);
        }

    }

    /**
     * Skips a formula already collected, then recurses into its BoxElement operands before testing
     * the formula's own type, so dependencies precede dependents within one pass.
     */
    private void collectFormulaByEvaluationTime(BoxElement boxelement, EvaluationType evaluationtype, Set set)
    {
        if(set.contains(boxelement))
            return;
        for(Iterator iterator = boxelement.getFormulaInfo().getOperandFields().iterator(); iterator.hasNext();)
        {
            FieldDefinition2 fielddefinition2 = (FieldDefinition2)iterator.next();
            if(fielddefinition2 instanceof BoxElement)
                collectFormulaByEvaluationTime((BoxElement)fielddefinition2, evaluationtype, set);
        }

        if(boxelement.getEvaluationType() == evaluationtype)
            set.add(boxelement);
    }

    /**
     * Reads fieldsInUse as it is, without rebuilding it, and adds shared variables from direct
     * subreports only; the collected set replaces the document's variables through its variable
     * manager.
     */
    void collectVariables()
    {
        Set set = new HashSet();
        for(Iterator iterator = fieldsInUse.iterator(); iterator.hasNext();)
        {
            FieldDefinition2 fielddefinition2 = (FieldDefinition2)iterator.next();
            if(fielddefinition2 instanceof BoxElement)
                set.addAll(((BoxElement)fielddefinition2).getFormulaInfo().getVariables());
        }

        int i = getSubreportCount();
        for(int j = 0; j < i; j++)
            getSubreportAt(j).getReportDefinition().collectSharedVariables(set);

        document.getVariableManager().updateVariables(set);
    }

    /**
     * Rebuilds the cache without updating the field manager before reading it, then adds only the
     * shared variables of each formula in use.
     */
    private void collectSharedVariables(Set set)
    {
        rebuildFieldsInUse(false);
        for(Iterator iterator = fieldsInUse.iterator(); iterator.hasNext();)
        {
            FieldDefinition2 fielddefinition2 = (FieldDefinition2)iterator.next();
            if(fielddefinition2 instanceof BoxElement)
                set.addAll(((BoxElement)fielddefinition2).getFormulaInfo().getSharedVariables());
        }

    }

    /**
     * Gathers functions called by every in-use formula, including custom functions, after
     * rebuilding the cache without a field-manager update.
     */
    Set collectFunctions()
    {
        Set set = new HashSet();
        rebuildFieldsInUse(false);
        for(Iterator iterator = fieldsInUse.iterator(); iterator.hasNext();)
        {
            FieldDefinition2 fielddefinition2 = (FieldDefinition2)iterator.next();
            if(fielddefinition2 instanceof Format2)
                set.addAll(((Format2)fielddefinition2).getFormulaInfo().getFunctions());
        }

        return set;
    }

    /**
     * Writes one fixed record followed by dependent blocks; read consumes the same slots in the
     * same order, so any slot added here needs a matching read. Blocks after the record: data
     * interface, printer, field manager, page layout, selection formulas, sort fields, areas,
     * bursting definition and fields, alerts, options, then an empty closing record.
     */
    void write(ITslvOutputRecordArchive binarywriter)
        throws SaveLoadException, BinaryFormatException
    {
        binarywriter.startRecord(102, 1792, 4);
        binarywriter.storeInt32(measurementUnit.value());
        // Placeholder int that read loads and discards.
        binarywriter.storeInt32(0);
        binarywriter.storeInt32(pageOrientation.value());
        pageMargins.write(binarywriter);
        // The first flag reports shared objects; read throws SaveLoadException when it is set.
        boolean flag = getSharedObjectCount() > 0;
        binarywriter.storeBoolean(flag);
        binarywriter.storeBoolean(printer != null);
        boolean flag1 = recordSelectionFormula != null;
        // The stored record selection is the combination with any view-time selection, so a reload
        // gets the combined text as its record selection.
        BoxElement boxelement = getCombinedRecordSelection();
        boolean flag2 = boxelement != null;
        binarywriter.storeBoolean(flag2);
        boolean flag3 = groupSelectionFormula != null;
        binarywriter.storeBoolean(flag3);
        // Search formulas are marked absent, so they are never written and read recreates them
        // empty.
        boolean flag4 = false;
        boolean flag5 = false;
        binarywriter.storeBoolean(flag4);
        binarywriter.storeBoolean(flag5);
        binarywriter.storeBoolean(burstingDefinition != null);
        binarywriter.storeBoolean(dataSelectionChanged);
        binarywriter.storeBoolean(keepDataFlag);
        int i = recordSortFields.size();
        int j = groupSortFields.size();
        int k = sections.size();
        // Written as zero; read loads this count and discards it.
        int l = 0;
        binarywriter.storeInt32(i);
        binarywriter.storeInt32(j);
        binarywriter.storeInt32(k);
        binarywriter.storeInt32(l);
        binarywriter.storeBoolean(hasDataSnapshot);
        binarywriter.storeBoolean(hasPrintOptions);
        int i1 = burstingFields.size();
        binarywriter.storeInt32(i1);
        // These three slots, true, false and 1, are read and ignored by read.
        binarywriter.storeBoolean(true);
        boolean flag6 = false;
        int j1 = 1;
        binarywriter.storeBoolean(flag6);
        binarywriter.storeInt8u(j1);
        binarywriter.storeBoolean(hasGroupSelection);
        int k1 = reportAlerts.size();
        binarywriter.storeInt32(k1);
        binarywriter.storeBoolean(hasHierarchicalGroups);
        binarywriter.storeInt32(pagesPerSheet);
        binarywriter.storeBoolean(isXmlReport);
        binarywriter.storeBoolean(hasFlagSeven);
        exportSettings.write(binarywriter);
        binarywriter.storeInt32(reportType.value());
        binarywriter.storeString(reportTypeName);
        binarywriter.storeBoolean(isTemplate);
        binarywriter.storeBoolean(autoUpdateMargins);
        // Writes the report-level grouping tree, which may be null.
        ObjectLinkProperties.write(binarywriter, groupingTree);
        binarywriter.storeBoolean(requiresUpgrade);
        binarywriter.storeBoolean(isModifiedOnLoad);
        binarywriter.storeBoolean(hasVersionInfo);
        binarywriter.endRecord();
        // The data interface also writes into the document's storage directory, which must exist.
        DirectoryEntry directoryentry = document.getDirectory();
        Assertions.check(directoryentry != null);
        dataInterface.write(binarywriter, directoryentry);
        // An override printer takes precedence over the report's own printer.
        Printer printer1 = printerOverride != null ? printerOverride : printer;
        if(printer1 != null)
            printer1.write(binarywriter);
        // Reached only when shared objects exist, a case read rejects.
        if(flag)
            Assertions.check(false);
        fieldManager.write(binarywriter, this);
        pageLayout.write(binarywriter);
        if(flag2)
            boxelement.writeField(binarywriter);
        if(flag3)
            groupSelectionFormula.writeField(binarywriter);
        if(flag4)
            recordSearchFormula.writeField(binarywriter);
        if(flag5)
            groupSearchFormula.writeField(binarywriter);
        for(int l1 = 0; l1 < i; l1++)
            ((ObjectBinding)recordSortFields.get(l1)).write(binarywriter, this);

        for(int i2 = 0; i2 < j; i2++)
            ((ObjectBinding)groupSortFields.get(i2)).write(binarywriter, this);

        for(int j2 = 0; j2 < k; j2++)
            ((ReportSectionContainer)sections.get(j2)).write(binarywriter, this);

        if(burstingDefinition != null)
            burstingDefinition.write(binarywriter, this);
        for(int k2 = 0; k2 < i1; k2++)
            ((ElementReference)burstingFields.get(k2)).write(binarywriter);

        for(int l2 = 0; l2 < k1; l2++)
            ((ObjectLinkSettings)reportAlerts.get(l2)).write(binarywriter, this);

        reportOptions.write(binarywriter);
        binarywriter.startRecord(103, 1792, 0);
        binarywriter.endRecord();
    }

    /**
     * Builds a definition, reads it and finishes data interface loading; the instance stays in
     * structure-change mode from its constructor.
     */
    static ReportDocument2 load(ITslvInputRecordArchive binaryreader, ReportDocument reportdocument)
        throws SaveLoadException, BinaryFormatException
    {
        ReportDocument2 reportdocument2 = new ReportDocument2(reportdocument);
        reportdocument2.read(binaryreader);
        if(reportdocument2.dataInterface != null)
            reportdocument2.dataInterface.finishLoading();
        return reportdocument2;
    }

    void read(ITslvInputRecordArchive binaryreader)
        throws SaveLoadException, BinaryFormatException
    {
        // Each getNBytesLeftInRecord test lets shorter records from older writers load, keeping
        // constructor defaults for missing slots.
        binaryreader.loadRecord(102, 1792, 101);
        measurementUnit = MeasurementUnit.fromValue(binaryreader.loadInt32());
        // Placeholder slot, ignored.
        binaryreader.loadInt32();
        pageOrientation = TypeCode.fromValue(binaryreader.loadInt32());
        pageMargins = Margins.read(binaryreader);
        // A set first flag stops the load with SaveLoadException. Only records whose writer stored
        // false in this slot are accepted.
        boolean flag = binaryreader.loadBoolean();
        if(flag)
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "OlapGridsNotSupported");
        // Presence flags for, in order: printer, record selection, group selection, record search,
        // group search, bursting definition and data-selection-changed.
        boolean flag1 = binaryreader.loadBoolean();
        boolean flag2 = binaryreader.loadBoolean();
        boolean flag3 = binaryreader.loadBoolean();
        boolean flag4 = binaryreader.loadBoolean();
        boolean flag5 = binaryreader.loadBoolean();
        boolean flag6 = binaryreader.loadBoolean();
        boolean flag7 = binaryreader.loadBoolean();
        keepDataFlag = binaryreader.loadBoolean();
        // Counts of record sort fields, group sort fields and areas; the fourth int is skipped.
        int i = binaryreader.loadInt32();
        int j = binaryreader.loadInt32();
        int k = binaryreader.loadInt32();
        binaryreader.loadInt32();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            hasDataSnapshot = binaryreader.loadBoolean();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            hasPrintOptions = binaryreader.loadBoolean();
        // Bursting field count; stays 0 when the slot is absent.
        int i1 = 0;
        if(binaryreader.getNBytesLeftInRecord() > 0)
            i1 = binaryreader.loadInt32();
        // Read and discarded.
        if(binaryreader.getNBytesLeftInRecord() > 0)
            binaryreader.loadBoolean();
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            binaryreader.loadBoolean();
            binaryreader.loadInt8u();
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
            hasGroupSelection = binaryreader.loadBoolean();
        // Report alert count; stays 0 when the slot is absent.
        int j1 = 0;
        if(binaryreader.getNBytesLeftInRecord() > 0)
            j1 = binaryreader.loadInt32();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            hasHierarchicalGroups = binaryreader.loadBoolean();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            pagesPerSheet = binaryreader.loadInt32();
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            isXmlReport = binaryreader.loadBoolean();
            hasFlagSeven = binaryreader.loadBoolean();
            exportSettings.read(binaryreader);
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            reportType = ReportType.fromValue(binaryreader.loadInt32());
            reportTypeName = binaryreader.loadString();
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
            isTemplate = binaryreader.loadBoolean();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            autoUpdateMargins = binaryreader.loadBoolean();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            groupingTree = ObjectLinkProperties.read(binaryreader, this, null);
        if(binaryreader.getNBytesLeftInRecord() > 0)
            requiresUpgrade = binaryreader.loadBoolean();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            isModifiedOnLoad = binaryreader.loadBoolean();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            hasVersionInfo = binaryreader.loadBoolean();
        // Skips any trailing slots written by newer writers before later records are read.
        binaryreader.skipRestOfRecord();
        // The definition is attached to the document before the data interface and fields are
        // read.
        document.attachDefinition(this);
        // Files older than version 9.0 are flagged for upgrade whatever the stored flag said.
        if(document.getFileVersion().compareTo(new Version(9, 0)) < 0)
            requiresUpgrade = true;
        if(log.isDebugEnabled())
            log.debug("Loading data interface.");
        dataInterface = DataInterface.read(this, binaryreader, document.getDirectory());
        // The options are read only near the end, so data-selection state is decided with the
        // option values present at this point; structure-change mode keeps it from marking the
        // document modified.
        updateDataSelection(flag7);
        Assertions.check(printer == null);
        if(flag1)
            printer = Printer.read(binaryreader);
        Assertions.check(pageFormatter == null);
        // Only the root gets a FontManager, and a subreport drops any printer it read.
        if(document.isRoot())
            pageFormatter = new FontManager();
        if(!document.isRoot())
            printer = null;
        Assertions.check(formatManager == null);
        // flag is false here because a set flag threw earlier, so a fresh FormatManager is always
        // built.
        if(flag)
            formatManager = FormatManager.read(binaryreader, this);
        else
            formatManager = new FormatManager(this);
        if(log.isDebugEnabled())
            log.debug("Loading field manager.");
        Assertions.check(fieldManager == null);
        fieldManager = AttributeCodec.read(binaryreader, this);
        pageLayout = PageLayout.read(binaryreader);
        if(log.isDebugEnabled())
            log.debug("Loading recordSelectionFormula, groupSelectionFormula, recordSearchFormula and groupSearchFormula.");
        Assertions.check(recordSelectionFormula == null);
        if(flag2)
        {
            recordSelectionFormula = BoxElement.loadFormulaFieldSimple(binaryreader, fieldManager);
            String s = recordSelectionFormula.getFieldName();
            // A stored formula with no name gets its name refreshed.
            if(s == null || s.length() == 0)
                recordSelectionFormula.refreshName();
        }
        Assertions.check(groupSelectionFormula == null);
        if(flag3)
        {
            groupSelectionFormula = BoxElement.loadFormulaFieldSimple(binaryreader, fieldManager);
            String s1 = groupSelectionFormula.getFieldName();
            if(s1.length() == 0)
                groupSelectionFormula.refreshName();
        }
        Assertions.check(recordSearchFormula == null);
        // Stored search formulas are consumed to stay aligned with the stream, then replaced with
        // empty ones.
        if(flag4)
            BoxElement.loadFormulaFieldSimple(binaryreader, fieldManager);
        recordSearchFormula = new BoxElement(fieldManager, "", Format2.FormatType.RECORD_SEARCH);
        Assertions.check(groupSearchFormula == null);
        if(flag5)
            BoxElement.loadFormulaFieldSimple(binaryreader, fieldManager);
        groupSearchFormula = new BoxElement(fieldManager, "", Format2.FormatType.GROUP_SEARCH);
        if(log.isDebugEnabled())
            log.debug("Loading recordSortFields and groupSortFields.");
        // Each sort field registers this instance so onEvent can remove it later.
        for(int k1 = 0; k1 < i; k1++)
        {
            ObjectBinding objectbinding = ObjectBinding.read(binaryreader, this);
            objectbinding.addListener(this);
            recordSortFields.add(objectbinding);
        }

        for(int l1 = 0; l1 < j; l1++)
        {
            ObjectBinding objectbinding1 = ObjectBinding.read(binaryreader, this);
            objectbinding1.addListener(this);
            groupSortFields.add(objectbinding1);
        }

        if(log.isDebugEnabled())
            log.debug("Loading areas, sections, and objects.");
        for(int i2 = 0; i2 < k; i2++)
        {
            ReportSectionContainer reportsectioncontainer = ReportSectionContainer.read(binaryreader, this);
            sections.add(reportsectioncontainer);
        }

        // Builds print order and resolves object references only once every area has been read.
        prepareSections();
        Assertions.check(burstingDefinition == null);
        if(flag6)
            burstingDefinition = FieldGroups.BurstingDefinition.read(binaryreader, this);
        if(log.isDebugEnabled())
            log.debug("Loading bursting fields.");
        for(int j2 = 0; j2 < i1; j2++)
        {
            ElementReference elementreference = ElementReference.read(binaryreader, fieldManager);
            elementreference.addListener(this);
            burstingFields.add(elementreference);
        }

        if(log.isDebugEnabled())
            log.debug("Loading report alerts.");
        for(int k2 = 0; k2 < j1; k2++)
        {
            ObjectLinkSettings objectlinksettings = ObjectLinkSettings.read(binaryreader, this);
            objectlinksettings.addListener(this);
            reportAlerts.add(objectlinksettings);
        }

        // Options come last, so the render mode is applied again from the loaded default-printer
        // option.
        reportOptions.read(binaryreader);
        if(usesDefaultPrinter())
            setRenderMode(RenderMode.caseSensitive);
        else
            setRenderMode(RenderMode.caseInsensitive);
        // Each shared object registered during the read resolves its references, then updates its
        // links.
        int l2 = getSharedObjectCount();
        for(int i3 = 0; i3 < l2; i3++)
        {
            SharedObject sharedobject = getSharedObjectAt(i3);
            sharedobject.resolveReferences();
            sharedobject.updateLinks();
        }

        // The view-time record selection is not stored, so it starts empty after every load.
        viewRecordSelectionFormula = new BoxElement(fieldManager, "", Format2.FormatType.VIEW_TIME_RECORD_SELECTION);
        // Consumes the empty closing record written at the end of write.
        binaryreader.loadRecord(103, 1792, 101);
        binaryreader.skipRestOfRecord();
        // Section heights are computed after all objects are resolved and sorted.
        finishSections();
    }

    /**
     * Rebinds each subreport's links to its document and rebuilds that subreport's fields in use,
     * since its linked parameters may change.
     */
    void relinkSubreports()
    {
        int i = getSubreportCount();
        for(int j = 0; j < i; j++)
        {
            SubreportObject subreportobject = getSubreportAt(j);
            ItemList itemlist = subreportobject.getLinks();
            ReportDocument reportdocument = subreportobject.getSubreportDocument();
            itemlist.bind(reportdocument);
            reportdocument.getReportDefinition().invalidateFieldsInUse();
            reportdocument.getReportDefinition().buildFieldsInUse();
        }

    }

    void afterLoad()
    {
    }

    /**
     * For each section in print order: its behavior is initialized, then the section, then its
     * height is computed.
     */
    void finishSections()
    {
        for(int i = 0; i < getObjectCount(); i++)
        {
            Section section = getSectionObject(i);
            section.getBehavior().initialize();
            section.initialize();
            section.computeHeight();
        }

    }

    // Combines the record selection with the view-time record selection when both have text.
    BoxElement getCombinedRecordSelection()
    {
        String s = viewRecordSelectionFormula.getFormulaText();
        if(BoxElement.isEmptyFormula(viewRecordSelectionFormula) || s == null || s.length() == 0)
            return recordSelectionFormula;
        String s1 = viewRecordSelectionFormula.getFormulaText();
        String s2 = recordSelectionFormula.getFormulaText();
        Assertions.checkWithMessage(recordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax && viewRecordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax, "Failed Assert: recordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax && viewTimeRecordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax");
        Object obj = null;
        BoxElement boxelement;
        // With both texts present the result is a new formula "(record) AND (view)"; a compile
        // failure falls back to the record text alone. With an empty record selection the view
        // formula itself is returned.
        if(s2 != null && s2.length() != 0 && !BoxElement.isEmptyFormula(recordSelectionFormula))
        {
            String s3 = (new StringBuffer()).append("(").append(s2).append(") AND (").append(s1).append(")").toString();
            boxelement = new BoxElement(fieldManager, "", Format2.FormatType.RECORD_SELECTION);
            boxelement.setText(s3, FormulaInfo.Syntax.crystalSyntax);
            try
            {
                boxelement.compile(getReportRoot().getFormulaClient());
            }
            catch(FormulaException formulaexception)
            {
                Assertions.checkWithMessage(false, "Fall back to the old text");
                boxelement.setText(s2, FormulaInfo.Syntax.crystalSyntax);
            }
        } else
        {
            boxelement = viewRecordSelectionFormula;
        }
        return boxelement;
    }

    public boolean isDataSelectionEnabled()
    {
        return reportOptions.isDataSelectionEnabled();
    }

    void setDataSelectionEnabled(boolean flag)
    {
        reportOptions.setDataSelectionEnabled(flag);
    }

    public boolean convertsNullsToDefault()
    {
        return reportOptions.convertsNullsToDefault();
    }

    void setConvertsNullsToDefault(boolean flag)
    {
        reportOptions.setConvertsNullsToDefault(flag);
    }

    public FormatMode getFormatMode()
    {
        return reportOptions.getFormatMode();
    }

    void setFormatMode(FormatMode formatmode)
    {
        reportOptions.setFormatMode(formatmode);
    }

    public boolean isDataSelectionChanged()
    {
        return dataSelectionChanged;
    }

    private void updateDataSelection(boolean flag)
    {
        updateDataSelectionState(flag, true);
    }

    /**
     * The flag becomes true only when requested and the option allows data selection; turning it
     * on also switches null-to-default conversion off. When flag1 is set, the state changed and no
     * structure change is running, the document is marked modified after a failing assertion.
     */
    private void updateDataSelectionState(boolean flag, boolean flag1)
    {
        boolean flag2 = dataSelectionChanged;
        dataSelectionChanged = false;
        if(flag && isDataSelectionEnabled())
            dataSelectionChanged = true;
        if(dataSelectionChanged && convertsNullsToDefault())
            setConvertsNullsToDefault(false);
        boolean flag3 = flag2 != dataSelectionChanged;
        if(flag1 && flag3 && !isStructureChanging())
        {
            Assertions.checkWithMessage(false, "changed && !reportStructureIsChanging ()");
            getReportRoot().setModified(true);
        }
    }

    public void refreshFieldManager()
    {
        fieldManager.refresh();
    }

    public boolean isLocked()
    {
        return false;
    }

    /**
     * Rebuilds fieldsInUse, validates SQL expressions, then compiles formulas with errors thrown
     * as ReportException. The finally block always resets cached state, rebuilds fieldsInUse from
     * scratch and reapplies null treatment, even when compiling failed.
     */
    void recompileAll()
        throws ReportException
    {
        rebuildFieldsInUse(false);
        compileSqlExpressions();
        try
        {
            compileFormulas(getReportRoot().getFormulaClient(), false);
        }
        catch(FormulaException formulaexception)
        {
            throw new ReportException(formulaexception);
        }
        finally
        {
            resetCachedState();
            invalidateFieldsInUse();
            rebuildFieldsInUse(false);
            updateNullTreatment();
        }
    }

    /**
     * Marks the start of an edit; fieldsInUse cannot be rebuilt until endStructureChange.
     */
    protected void beginStructureChange()
    {
        if(log.isDebugEnabled())
            log.debug("Changing report structure - BEGIN");
        structureChanging = true;
    }

    /**
     * Clears the flag before recompiling, since recompileAll rebuilds fieldsInUse. With flag true
     * the return inside finally ends the method normally: an exception from recompileAll does not
     * propagate and the remaining steps are skipped. Each call in this class passes true.
     */
    protected void endStructureChange(boolean flag)
        throws ReportException
    {
        structureChanging = false;
        if(log.isDebugEnabled())
            log.debug("Changing report structure - END");
        try
        {
            recompileAll();
        }
        finally
        {
            if(flag)
                return;
            // Reached only with flag false: commits field changes, replaces an invalid root
            // printer, and refreshes shared objects.
            fieldManager.commitChanges();
            if(document.isRoot() && !printer.isValid())
            {
                Object obj = null;
                // An invalid default printer is replaced by the no-printer printer; an invalid
                // chosen printer is replaced by the default one.
                if(printer.isDefaultPrinter())
                {
                    log.error("Default printer was not valid, switching to 'GetUnPrinter'.");
                    printer = Printer.getNoPrinter();
                } else
                {
                    log.error("Report printer was not valid, switching to default printer.");
                    printer = Printer.getDefaultPrinter();
                }
            }
            refreshSharedObjects();
        }
    }

    /**
     * Root only. Setting the same printer again fails an assertion and changes nothing. With
     * auto-update on, margins are rescaled from the old to the new paper, which also clears the
     * width cache again.
     */
    void setPrinter(Printer printer1, boolean flag)
    {
        cachedPageArea = -1;
        Assertions.checkWithMessage(document.isRoot(), "Failed Assert: document.isRoot ()");
        Assertions.check(printer1 != null);
        if(printer1 == printer)
        {
            Assertions.check(false);
            return;
        }
        Printer printer2 = printer;
        printer = printer1;
        if(autoUpdateMargins)
            setPageMargins(adjustMargins(printer2, printer1, pageMargins));
        getReportRoot().setModified(true);
    }

    /**
     * Keeps the printable width and height and splits the extra paper between opposite margins in
     * the old margins' proportion. Example: old paper 12240 x 15840 with all margins 720 leaves
     * 10800 x 14400; on 11906 x 16838 the spare 1106 and 2438 split into 553/553 and 1219/1219.
     * Negative results fall back to the new printer's minimum margins or Margins.standard.
     */
    static Margins adjustMargins(Printer printer1, Printer printer2, Margins margins1)
    {
        Assertions.checkWithMessage(margins1.isValid(), "Failed Assert: oldMargins.isValid ()");
        TwipSize size1 = printer1.getPaperSize();
        TwipSize size2 = printer2.getPaperSize();
        int i = size1.getWidth() - (margins1.getLeft() + margins1.getRight());
        int j = size1.getHeight() - (margins1.getTop() + margins1.getBottom());
        int k = size2.getWidth() - i;
        int l = size2.getHeight() - j;
        // Integer division; if the old left and right margins sum to zero this throws
        // ArithmeticException, and likewise for top and bottom below.
        int i1 = (k * margins1.getLeft()) / (margins1.getLeft() + margins1.getRight());
        int j1 = k - i1;
        int k1 = (l * margins1.getTop()) / (margins1.getTop() + margins1.getBottom());
        int l1 = l - k1;
        Margins margins2 = printer2.getMinimumMargins();
        if(margins2 == null)
            margins2 = Margins.standard;
        if(i1 < 0 || j1 < 0)
        {
            i1 = margins2.getLeft();
            j1 = margins2.getRight();
        }
        if(k1 < 0 || l1 < 0)
        {
            k1 = margins2.getTop();
            l1 = margins2.getBottom();
        }
        // Built from the new left, right, top and bottom values in that argument order.
        return new Margins(i1, j1, k1, l1);
    }

    boolean isStructureChanging()
    {
        return structureChanging;
    }

    /**
     * Appends the print order to orderedSections, which must be empty, then links fields and
     * resolves each object's references before sorting every section's objects.
     */
    private void prepareSections()
    {
        collectOrderedSectionsHelper();
        Assertions.check(fieldManager != null);
        fieldManager.linkFields();
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            int k = section.getObjectCount();
            for(int l = 0; l < k; l++)
                section.getObject(l).resolveReferences();

            section.sortObjects();
        }

    }

    /**
     * Appends in print order: report headers, page headers, group headers outer to inner, detail
     * headers, group footers inner to outer, report footers, page footers. Detail footers are not
     * added. Example with one group: RH, PH, GH, D, GF, RF, PF. Missing page, report or detail
     * areas are skipped.
     */
    private void collectOrderedSectionsHelper()
    {
        ReportSectionContainer reportsectioncontainer = getReportAreaPair();
        if(reportsectioncontainer != null)
        {
            int i = reportsectioncontainer.getHeaderSectionCount();
            for(int j = 0; j < i; j++)
                orderedSections.add(reportsectioncontainer.getHeaderSection(j));

        }
        ReportSectionContainer reportsectioncontainer1 = getPageAreaPair();
        if(reportsectioncontainer1 != null)
        {
            int k = reportsectioncontainer1.getHeaderSectionCount();
            for(int l = 0; l < k; l++)
                orderedSections.add(reportsectioncontainer1.getHeaderSection(l));

        }
        int i1 = getAreaCount();
        for(int j1 = 0; j1 < i1; j1++)
        {
            ReportSectionContainer reportsectioncontainer2 = getAreaKind(j1);
            int k1 = reportsectioncontainer2.getHeaderSectionCount();
            for(int l1 = 0; l1 < k1; l1++)
                orderedSections.add(reportsectioncontainer2.getHeaderSection(l1));

        }

        ReportSectionContainer reportsectioncontainer3 = getDetailAreaPair();
        if(reportsectioncontainer3 != null)
        {
            int i2 = reportsectioncontainer3.getHeaderSectionCount();
            for(int j2 = 0; j2 < i2; j2++)
                orderedSections.add(reportsectioncontainer3.getHeaderSection(j2));

        }
        if(i1 > 0)
        {
            for(int k2 = i1 - 1; k2 >= 0; k2--)
            {
                ReportSectionContainer reportsectioncontainer4 = getAreaKind(k2);
                int l2 = reportsectioncontainer4.getFooterSectionCount();
                for(int i3 = 0; i3 < l2; i3++)
                    orderedSections.add(reportsectioncontainer4.getFooterSection(i3));

                if(k2 == 0)
                    break;
            }

        }
        if(reportsectioncontainer != null)
        {
            int j3 = reportsectioncontainer.getFooterSectionCount();
            for(int k3 = 0; k3 < j3; k3++)
                orderedSections.add(reportsectioncontainer.getFooterSection(k3));

        }
        if(reportsectioncontainer1 != null)
        {
            int l3 = reportsectioncontainer1.getFooterSectionCount();
            for(int i4 = 0; i4 < l3; i4++)
                orderedSections.add(reportsectioncontainer1.getFooterSection(i4));

        }
    }

    protected boolean isVerifyOnEveryPrint()
    {
        return reportOptions.isVerifyOnEveryPrint();
    }

    /**
     * Applies only on the root, which writes the value into its own options and each
     * subdocument's; called on a subreport it changes nothing.
     */
    protected void setVerifyOnEveryPrint(boolean flag)
    {
        if(document.isRoot())
        {
            reportOptions.setVerifyOnEveryPrint(flag);
            int i = document.getSubdocumentCount();
            for(int j = 0; j < i; j++)
                document.getSubdocument(j).getReportDefinition().reportOptions.setVerifyOnEveryPrint(flag);

            return;
        }
    }

    /**
     * Gives the report an export name when it has none: a localized XML report name for XML
     * reports, the literal "FormattedReport" otherwise. Then every area, its headers, its
     * non-empty footers and every section prepare export. Named objects reserve their names in
     * usedNames; unnamed ones get a default. Reference, chart, linked, map and OLAP objects and
     * hierarchical field objects are forced to export.
     */
    void prepareExportNames()
    {
        String s = exportSettings.getName();
        if(s == null || s.length() == 0)
        {
            String s1;
            if(isXmlReport)
                s1 = ReportDefinitionResources.loadString(getLocale(), "XMLTYPE_REPORT");
            else
                s1 = "FormattedReport";
            exportSettings.setName(s1);
        }
        int i = getSectionCount();
        for(int j = 0; j < i; j++)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(j);
            reportsectioncontainer.prepareExport();
            reportsectioncontainer.getHeaders().prepareExport();
            ReportAreaContext reportareacontext = reportsectioncontainer.getFooters();
            if(reportareacontext.getSectionCount() > 0)
                reportareacontext.prepareExport();
        }

        int k = getObjectCount();
        for(int l = 0; l < k; l++)
        {
            Section section = getSectionObject(l);
            section.prepareExport();
            int i1 = section.getObjectCount();
            for(int j1 = 0; j1 < i1; j1++)
            {
                ConnectionTarget connectiontarget = section.getObject(j1);
                ExportSettings exportsettings = connectiontarget.getExportSettings();
                String s2 = exportsettings.getName();
                if(s2 != null && s2.length() != 0)
                    registerName(s2);
                else
                    connectiontarget.assignDefaultExportName();
                boolean flag = false;
                if(connectiontarget.isReferenceObject() || connectiontarget.isChartObject() || connectiontarget.isLinkedObject() || connectiontarget.isMapObject() || connectiontarget.isOlapObject())
                    flag = true;
                else
                if(connectiontarget.isFieldObject() && ((Formatting)connectiontarget).getField().isHierarchical())
                    flag = true;
                if(flag)
                    exportsettings.setExported(true);
            }

        }

    }

    /**
     * Clears reserved names and resets export settings on the report, every area, its headers,
     * non-empty footers, every section and every object.
     */
    void resetExportNames()
    {
        usedNames.clear();
        if(exportSettings != null)
            exportSettings.reset();
        int i = getSectionCount();
        for(int j = 0; j < i; j++)
        {
            ReportSectionContainer reportsectioncontainer = getAreaAt(j);
            reportsectioncontainer.getExportSettings().reset();
            reportsectioncontainer.getHeaders().getExportSettings().reset();
            ReportAreaContext reportareacontext = reportsectioncontainer.getFooters();
            if(reportareacontext.getSectionCount() > 0)
                reportareacontext.getExportSettings().reset();
        }

        int k = getObjectCount();
        for(int l = 0; l < k; l++)
        {
            Section section = getSectionObject(l);
            section.getExportSettings().reset();
            int i1 = section.getObjectCount();
            for(int j1 = 0; j1 < i1; j1++)
                section.getObject(j1).getExportSettings().reset();

        }

    }

    String translateName(String s)
    {
        return translateNameWith(s, true);
    }

    /**
     * Returns the name unchanged; flag has no effect.
     */
    String translateNameWith(String s, boolean flag)
    {
        return s;
    }

    /**
     * Returns false when the name was already reserved.
     */
    boolean registerName(String s)
    {
        return usedNames.add(s);
    }

    boolean isXmlReport()
    {
        return isXmlReport;
    }

    public PageLayout getPageLayout()
    {
        return pageLayout;
    }

    /**
     * Returns the object's location with sectionIndex set to its section's print-order index; null
     * for a null object, an object whose section is not in print order, or a null location.
     */
    public SpacingSpec getItemFor(ConnectionTarget connectiontarget)
    {
        if(connectiontarget == null)
            return null;
        Section section = connectiontarget.getSection();
        int i = orderedSections.indexOf(section);
        if(i != -1)
        {
            SpacingSpec spacingspec = section.getLocation(connectiontarget);
            if(spacingspec != null)
                spacingspec.sectionIndex = i;
            return spacingspec;
        } else
        {
            return null;
        }
    }

    /**
     * Indexes print order directly, so a sectionIndex outside the list throws
     * IndexOutOfBoundsException; a negative objectIndex yields null.
     */
    public ConnectionTarget findObject(SpacingSpec spacingspec)
    {
        Section section = getSectionObject(spacingspec.sectionIndex);
        if(section != null && spacingspec.objectIndex >= 0)
            return section.resolveLocation(spacingspec);
        else
            return null;
    }

    void addSubreport(SubreportObject subreportobject)
    {
        subreports.add(subreportobject);
    }

    void removeSubreport(SubreportObject subreportobject)
    {
        subreports.remove(subreportobject);
    }

    /**
     * A null main field removes the named link, asserting it existed; otherwise the link is
     * updated in place or appended at position -1. The subreport then rebuilds its fields in use,
     * the root is notified and marked modified, and the subreport document is invalidated.
     */
    void updateSubreportLink(SubreportLink subreportlink, FieldDefinition2 fielddefinition2, FieldDefinition2 fielddefinition2_1, SubreportObject subreportobject)
    {
        Assertions.check(subreportlink != null && subreportobject != null);
        ReportContainer reportcontainer = subreportobject.getLinks();
        Assertions.check(reportcontainer != null);
        if(fielddefinition2 == null)
        {
            SubreportLinkEntry subreportlinkentry = reportcontainer.findLink(subreportlink.getLinkName());
            if(subreportlinkentry != null)
                reportcontainer.removeLink(subreportlinkentry);
            else
                Assertions.check(false);
        } else
        {
            SubreportLinkEntry subreportlinkentry1 = reportcontainer.findLink(subreportlink.getLinkName());
            if(subreportlinkentry1 != null)
            {
                subreportlinkentry1.setMainField(fielddefinition2);
                subreportlinkentry1.setSubreportField(fielddefinition2_1);
            } else
            {
                reportcontainer.addLink(subreportlink, fielddefinition2, fielddefinition2_1, -1);
            }
        }
        ReportDocument2 reportdocument2 = subreportobject.getReportDefinition();
        Assertions.check(reportdocument2 != null);
        reportdocument2.invalidateFieldsInUse();
        reportdocument2.buildFieldsInUse();
        getReportRoot().notifyChange(ObjectKey.subreportLinksChanged, null);
        getReportRoot().setModified(true);
        ReportDocument reportdocument = subreportobject.getSubreportDocument();
        Assertions.check(reportdocument != null);
        reportdocument.invalidate();
    }

    boolean hasFieldErrors()
    {
        return fieldManager.hasErrors();
    }

    boolean hasHiddenSections()
    {
        for(int i = 0; i < getObjectCount(); i++)
            if(getSectionObject(i).isHidden())
                return true;

        return false;
    }

    /**
     * True as soon as any embedded picture has a non-empty hyperlink formula in its common format.
     */
    public boolean hasConditionalPictures()
    {
        for(Iterator iterator = getEmbeddedPictures().iterator(); iterator.hasNext();)
        {
            EmbeddedPicture embeddedpicture = (EmbeddedPicture)iterator.next();
            FormulaAttribute formulaattribute = embeddedpicture.getCommonFormat().getHyperlinkFormula();
            if(formulaattribute != null && !formulaattribute.isEmpty())
                return true;
        }

        return false;
    }

    /**
     * True when any direct subreport is on demand or any picture has a hyperlink formula.
     */
    public boolean hasDeferredContent()
    {
        int i = getSubreportCount();
        for(int j = 0; j < i; j++)
            if(getSubreportAt(j).isOnDemand())
                return true;

        if(hasConditionalPictures())
            return true;
        else
            return false;
    }

    /**
     * True when there is any subreport, alert object, shared object or linked object.
     */
    public boolean hasDependentObjects()
    {
        if(getSubreportCount() > 0 || getAlertCount() > 0 || getSharedObjectCount() > 0 || countSectionFlags() > 0)
            return true;
        else
            return false;
    }

    /**
     * Rejects null and any name already used, compared case-insensitively through findReportAlert;
     * added alerts register this instance as listener.
     */
    boolean addReportAlert(ObjectLinkSettings objectlinksettings)
    {
        if(objectlinksettings == null)
            return false;
        if(findReportAlert(objectlinksettings.getName()) != null)
            return false;
        reportAlerts.add(objectlinksettings);
        objectlinksettings.addListener(this);
        return true;
    }

    /**
     * Detaches the listener only for an alert actually held here; anything else is ignored.
     */
    void removeReportAlert(ObjectLinkSettings objectlinksettings)
    {
        if(objectlinksettings != null && reportAlerts.contains(objectlinksettings))
        {
            objectlinksettings.removeListener(this);
            reportAlerts.remove(objectlinksettings);
        }
    }

    public ObjectLinkSettings findReportAlert(String s)
    {
        for(Iterator iterator = reportAlerts.iterator(); iterator.hasNext();)
        {
            ObjectLinkSettings objectlinksettings = (ObjectLinkSettings)iterator.next();
            if(s.equalsIgnoreCase(objectlinksettings.getName()))
                return objectlinksettings;
        }

        return null;
    }

    /**
     * Counts own report alerts, plus, when flag is set, those of all subreports recursively.
     * Example: 2 own alerts and a subreport with 3 give 5.
     */
    public int countVisible(boolean flag)
    {
        int i = reportAlerts.size();
        if(flag)
        {
            int j = getSubreportCount();
            for(int k = 0; k < j; k++)
                i += getSubreportAt(k).getReportDefinition().countVisible(flag);

            return i;
        } else
        {
            return i;
        }
    }

    /**
     * Indexes a flattened list: own alerts first, then each subreport's in order. Example: 2 own
     * alerts and a subreport with 3; index 3 becomes index 1 in the subreport. With flag false an
     * index past the own alerts yields null.
     */
    public ObjectLinkSettings getElementAtIndex(int i, boolean flag)
    {
        Assertions.checkWithMessage(i < countVisible(flag), "Failed Assert: alertN < getNReportAlerts (includeSubreports)");
        if(i < reportAlerts.size())
            return (ObjectLinkSettings)reportAlerts.get(i);
        int j = i - reportAlerts.size();
        if(flag)
        {
            int k = getSubreportCount();
            for(int l = 0; l < k; l++)
            {
                ReportDocument2 reportdocument2 = getSubreportAt(l).getReportDefinition();
                int i1 = reportdocument2.countVisible(flag);
                if(j < i1)
                    return reportdocument2.getElementAtIndex(j, flag);
                j -= i1;
            }

            return null;
        } else
        {
            return null;
        }
    }

    public boolean isDataSnapshotEnabled()
    {
        return hasDataSnapshot;
    }

    public ItemList findSubreportLinks(ReportDocument reportdocument)
    {
        int i = getSubreportCount();
        for(int j = 0; j < i; j++)
        {
            SubreportObject subreportobject = getSubreportAt(j);
            if(subreportobject.getSubreportDocument() == reportdocument)
                return subreportobject.getLinks();
        }

        return null;
    }

    /**
     * initialize ends one structure change; printer, FontManager and margins are then set
     * explicitly, and a second change rebuilds areas as report, page, detail with their default
     * sections. The areas created by initialize are discarded and the print order is rebuilt.
     * Returns false only when ending the change throws ReportException.
     */
    final boolean createBlankReport()
    {
        DataInterface datainterface = DataInterface.create(this);
        datainterface.initialize();
        initialize(datainterface);
        printer = Printer.getDefaultPrinter();
        pageFormatter = new FontManager();
        pageMargins = new Margins(259, 262, 259, 262);
        beginStructureChange();
        ReportSectionContainer.ReportAreaPair reportareapair = new ReportSectionContainer.ReportAreaPair(this);
        ReportSectionContainer.PageAreaPair pageareapair = new ReportSectionContainer.PageAreaPair(this);
        ReportSectionContainer.DetailArea detailarea = new ReportSectionContainer.DetailArea(this);
        reportareapair.createReportSections();
        pageareapair.createPageSections();
        detailarea.createDetailSections();
        sections.clear();
        sections.add(reportareapair);
        sections.add(pageareapair);
        sections.add(detailarea);
        orderedSections.clear();
        collectOrderedSectionsHelper();
        try
        {
            endStructureChange(true);
        }
        catch(ReportException reportexception)
        {
            return false;
        }
        return true;
    }

    /**
     * Collects direct database-field references of summaries and running totals, plus each group
     * sort field, which must be a summary. Only SummaryField2 members are copied into the caller's
     * set; the inner loop advances the iterator once per element, so every member is visited in
     * the first outer pass. Always returns true.
     */
    public boolean collectSummaryFields(Set set)
    {
        Set set1 = new HashSet();
        FieldCollectionOptions fieldcollectionoptions = new FieldCollectionOptions();
        fieldcollectionoptions.recurseIntoFormulas = false;
        fieldcollectionoptions.includeSummaries = false;
        fieldcollectionoptions.includeDatabaseFields = true;
        fieldcollectionoptions.includeParameters = false;
        fieldcollectionoptions.includeSpecialFields = false;
        for(int i = 0; i < fieldManager.getSummaryCount(false, false); i++)
            fieldManager.getSummaryField(i, false, false).collectFields(set1, fieldcollectionoptions);

        for(int j = 0; j < fieldManager.getRunningTotalCount(); j++)
            fieldManager.getRunningTotal(j).collectFields(set1, fieldcollectionoptions);

        for(int k = 0; k < getTextCount(); k++)
        {
            ObjectBinding objectbinding = getTextAt(k);
            Assertions.check(objectbinding.getField() instanceof SummaryField2);
            set1.add(objectbinding.getField());
        }

        for(Iterator iterator = set1.iterator(); iterator.hasNext();)
        {
            for(int l = 0; l < set1.size(); l++)
            {
                FieldDefinition2 fielddefinition2 = (FieldDefinition2)iterator.next();
                if(fielddefinition2 != null && fielddefinition2 instanceof SummaryField2 && !set.contains(fielddefinition2))
                    set.add(fielddefinition2);
            }

        }

        set1.clear();
        return true;
    }

    /**
     * Collects from the given headers or footers: fields referenced by text objects, and summary
     * fields of field objects in sections that are suppressed or carry a non-empty suppress
     * formula. Only SummaryField2 members reach the caller's set; always returns true.
     */
    public boolean collectSummaryFieldsIn(ReportAreaContext reportareacontext, Set set)
    {
        Set set1 = new HashSet();
        FieldCollectionOptions fieldcollectionoptions = new FieldCollectionOptions();
        fieldcollectionoptions.recurseIntoFormulas = false;
        fieldcollectionoptions.includeSummaries = false;
        fieldcollectionoptions.includeDatabaseFields = true;
        fieldcollectionoptions.includeParameters = false;
        fieldcollectionoptions.includeSpecialFields = false;
        int i = reportareacontext.getSectionCount();
        for(int j = 0; j < i; j++)
        {
            Section section = reportareacontext.getSection(j);
            int k = section.getObjectCount();
            for(int l = 0; l < k; l++)
            {
                ConnectionTarget connectiontarget = section.getObject(l);
                if(connectiontarget instanceof TextObject)
                    connectiontarget.collectFields(set1, fieldcollectionoptions);
            }

        }

        int j1 = reportareacontext.getSectionCount();
        for(int i1 = 0; i1 < j1; i1++)
        {
            Section section1 = reportareacontext.getSection(i1);
            FormulaAttribute formulaattribute = section1.getFormat().getSuppressFormula();
            if(section1.isSuppressed() || !BoxElement.isEmptyFormula(formulaattribute))
            {
                int l1 = section1.getObjectCount();
                for(int i2 = 0; i2 < l1; i2++)
                {
                    ConnectionTarget connectiontarget1 = section1.getObject(i2);
                    if(connectiontarget1 instanceof Formatting)
                    {
                        FieldDefinition2 fielddefinition2 = ((Formatting)connectiontarget1).getField();
                        Assertions.check(fielddefinition2 != null);
                        if(fielddefinition2 instanceof SummaryField2)
                            set1.add(fielddefinition2);
                    }
                }

            }
        }

        for(Iterator iterator = set1.iterator(); iterator.hasNext();)
        {
            FieldDefinition2 fielddefinition21 = (FieldDefinition2)iterator.next();
            if(fielddefinition21 != null && fielddefinition21 instanceof SummaryField2 && !set.contains(fielddefinition21))
                set.add(fielddefinition21);
        }

        set1.clear();
        return true;
    }

    public List getExtensions()
    {
        return null;
    }

    public int getExtensionCount()
    {
        return 0;
    }

    public int getPageCount()
    {
        return document.getPageInfo().getCount();
    }

    public int getAlertCount()
    {
        return alertObjects.size();
    }

    public ReportCommand2 getAlertObject(int i)
    {
        // Every entry must be a ReportCommand2 even though addAlertObject accepts any
        // ConnectionTarget.
        Assertions.check(alertObjects.get(i) instanceof ReportCommand2);
        return (ReportCommand2)alertObjects.get(i);
    }

    /**
     * Ignores an object already in the list.
     */
    void addAlertObject(ConnectionTarget connectiontarget)
    {
        if(indexOfAlertObject(connectiontarget) == -1)
            alertObjects.add(connectiontarget);
    }

    /**
     * The list index cast to short; -1 when absent.
     */
    public short indexOfAlertObject(ConnectionTarget connectiontarget)
    {
        return (short)alertObjects.indexOf(connectiontarget);
    }

    void removeAlertObject(ConnectionTarget connectiontarget)
    {
        alertObjects.remove(connectiontarget);
    }

    // Starts at a random id and steps past ids that are already taken, wrapping after 255.
    short allocateAlertId(ReportCommand2 reportcommand2)
    {
        // nextInt(255) gives 0 to 254, so 255 is only reached by stepping. After each collision
        // the scan restarts from the first alert; example: start 254 with 254 taken becomes 255 if
        // that is free.
        short word0 = (short)(new Random(System.currentTimeMillis())).nextInt(255);
        for(boolean flag = true; flag;)
        {
            flag = false;
            int i = getAlertCount();
            for(int j = 0; j < i; j++)
            {
                ReportCommand2 reportcommand21 = getAlertObject(j);
                Assertions.check(reportcommand21 != null);
                if(reportcommand21.getId() == word0)
                {
                    flag = true;
                    if(word0 < 255)
                        word0++;
                    else
                        word0 = 0;
                    break;
                }
            }

        }

        return word0;
    }

    /**
     * Shared objects are searched before alert objects, so an id used by both resolves to the
     * shared object.
     */
    public IdentifiedObject findObjectById(short word0)
    {
        int i = getSharedObjectCount();
        for(int j = 0; j < i; j++)
        {
            SharedObject sharedobject = getSharedObjectAt(j);
            Assertions.check(sharedobject != null);
            if(sharedobject.getId() == word0)
                return sharedobject;
        }

        int k = getAlertCount();
        for(int l = 0; l < k; l++)
        {
            ReportCommand2 reportcommand2 = getAlertObject(l);
            Assertions.check(reportcommand2 != null);
            if(reportcommand2.getId() == word0)
                return reportcommand2;
        }

        return null;
    }

    public ReportCommand2 findAlertObjectById(short word0)
    {
        int i = getAlertCount();
        for(int j = 0; j < i; j++)
        {
            ReportCommand2 reportcommand2 = getAlertObject(j);
            Assertions.check(reportcommand2 != null);
            if(reportcommand2.getId() == word0)
                return reportcommand2;
        }

        return null;
    }

    /**
     * Walks alerts from the last to the first and deletes each one whose direct fields, summaries
     * and database fields included, contain an equal field; the backward walk keeps unvisited
     * indexes valid when a deletion shrinks the list.
     */
    public void removeAlertObjectsUsing(FieldDefinition2 fielddefinition2)
    {
        for(int i = getAlertCount(); i > 0; i--)
        {
            Set set = new HashSet();
            ReportCommand2 reportcommand2 = getAlertObject(i - 1);
            FieldCollectionOptions fieldcollectionoptions = new FieldCollectionOptions();
            fieldcollectionoptions.recurseIntoFormulas = false;
            fieldcollectionoptions.includeSummaries = true;
            fieldcollectionoptions.includeDatabaseFields = true;
            reportcommand2.collectFields(set, fieldcollectionoptions);
            for(Iterator iterator = set.iterator(); iterator.hasNext();)
            {
                Object obj = iterator.next();
                if(obj.equals(fielddefinition2))
                {
                    deleteObject(reportcommand2, true);
                    break;
                }
            }

        }

    }

    /**
     * Scans each section from its last object to its first, so objects appear in reverse order
     * within each section.
     */
    public List getLinkedGridObjects()
    {
        List list = new ArrayList();
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            for(int k = section.getObjectCount(); k > 0; k--)
            {
                ConnectionTarget connectiontarget = section.getObject(k - 1);
                if(connectiontarget.isLinkedObject() && ((LinkedObject)connectiontarget).getSourceKind() == FieldSourceKind.grid)
                    list.add(connectiontarget);
            }

        }

        return list;
    }

    /**
     * Objects without field references are skipped; others are deleted permanently when their
     * direct fields include an equal one. The backward walk keeps unvisited indexes valid when an
     * object is removed.
     */
    public void removeObjectsUsing(FieldDefinition2 fielddefinition2)
    {
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            for(int k = section.getObjectCount(); k > 0; k--)
            {
                ConnectionTarget connectiontarget = section.getObject(k - 1);
                if(!connectiontarget.hasFieldReferences())
                    continue;
                Set set = new HashSet();
                FieldCollectionOptions fieldcollectionoptions = new FieldCollectionOptions();
                fieldcollectionoptions.recurseIntoFormulas = false;
                fieldcollectionoptions.includeSummaries = true;
                fieldcollectionoptions.includeDatabaseFields = true;
                connectiontarget.collectFields(set, fieldcollectionoptions);
                for(Iterator iterator = set.iterator(); iterator.hasNext();)
                {
                    Object obj = iterator.next();
                    if(obj.equals(fielddefinition2))
                    {
                        deleteObject(connectiontarget, true);
                        break;
                    }
                }

            }

        }

    }

    /**
     * True when any alert object is not resolved.
     */
    boolean hasUnresolvedAlerts()
    {
        int i = getAlertCount();
        for(int j = 0; j < i; j++)
        {
            ReportCommand2 reportcommand2 = getAlertObject(j);
            Assertions.check(reportcommand2 != null);
            if(!reportcommand2.isResolved())
                return true;
        }

        return false;
    }

    public boolean hasActiveAlerts()
    {
        boolean flag = false;
        int i = getAlertCount();
        for(int j = 0; j < i; j++)
            if(getAlertObject(j).isActive())
            {
                flag = true;
                break;
            }

        return flag;
    }

    /**
     * With no iterator the whole report is compiled as in compileFormulas with errors thrown;
     * otherwise only the given fields and their operands, compiled even when unused.
     */
    public void compileFields(FormulaContext formulacontext, Iterator iterator)
        throws FormulaException
    {
        if(iterator == null)
            compileFormulas(formulacontext, false);
        else
            compileFieldsIn(iterator, formulacontext, true, false);
    }

    public void beginChangingReportStructure()
    {
        beginStructureChange();
    }

    /**
     * Ends the change without commit or printer checks, logging and rethrowing a ReportException.
     */
    public void endChangingReportStructure()
        throws ReportException
    {
        try
        {
            endStructureChange(true);
        }
        catch(ReportException reportexception)
        {
            log.error("Error detected while endChangingReportStructure after verify database.");
            throw reportexception;
        }
    }

    /**
     * Index -1 appends the object; any other index inserts it at that position in the section.
     */
    public void insertObject(ConnectionTarget connectiontarget, Section section, TwipRect bounds, int i)
    {
        connectiontarget.setBounds(bounds);
        if(i != -1)
            section.insertObject(connectiontarget, i);
        else
            section.addObject(connectiontarget);
        getReportRoot().notifyChange(ObjectKey.objectPlaced, new ObjectPlacementChange(connectiontarget, section, bounds));
        getReportRoot().setModified(true);
    }

    /**
     * The position does not change, so the placement event carries the unchanged bounds; returns
     * what the section reports.
     */
    public int reorderObject(ConnectionTarget connectiontarget, ReportSortType reportsorttype)
    {
        TwipRect bounds = connectiontarget.getBounds();
        int i = connectiontarget.getSection().reorderObject(connectiontarget, reportsorttype);
        getReportRoot().notifyChange(ObjectKey.objectPlaced, new ObjectPlacementChange(connectiontarget, connectiontarget.getSection(), bounds));
        getReportRoot().setModified(true);
        return i;
    }

    /**
     * Unless flag is set the height is raised to the section's minimum. Example: minimum 300 and
     * request 200 gives 300. Nothing is notified when the resulting height equals the current one.
     */
    void setSectionHeight(Section section, int i, boolean flag)
    {
        Assertions.check(section != null);
        if(!flag)
        {
            int j = section.getMinimumHeight();
            if(j > i)
                i = j;
        }
        if(i != section.getHeight())
        {
            section.setHeight(i);
            getReportRoot().notifyChange(ObjectKey.sectionHeightChanged, new SectionHeightChange(section, section.getHeight()));
            getReportRoot().setModified(true);
        }
    }

    void insertSection(Section section)
    {
        Assertions.check(section != null);
        ReportSectionContainer reportsectioncontainer = section.getArea();
        // The index is read before the section is added to its area and is used to find its
        // print-order position.
        int i = section.getIndexInArea();
        reportsectioncontainer.addSection(section);
        insertOrderedSection(section, -1, i);
        getReportRoot().notifyChange(ObjectKey.sectionChanged, null);
        getReportRoot().setModified(true);
    }

    /**
     * i is a print-order index, -1 meaning compute it; j is the section's index within its area's
     * headers or footers. A first header goes after the last header of the previous group area, or
     * of the first container when the previous area is not a group. Other headers, and footers of
     * an area with several, go before the j-th existing one or after the last. A first footer goes
     * before the first footer of the previous area, keeping inner footers first.
     */
    private void insertOrderedSection(Section section, int i, int j)
    {
        Assertions.check(section != null);
        Assertions.check(i >= -1 && j >= -1);
        if(i == -1)
        {
            boolean flag = section.isHeader();
            ReportSectionContainer reportsectioncontainer = section.getArea();
            Assertions.check(reportsectioncontainer != null);
            if(flag && reportsectioncontainer.getHeaderSectionCount() <= 1)
            {
                Assertions.check(j <= 0);
                int k = indexOfSection(reportsectioncontainer);
                Assertions.check(k > 0 && k < sections.size());
                ReportSectionContainer reportsectioncontainer1 = getAreaAt(k - 1);
                Assertions.check(reportsectioncontainer1 != null);
                if(!reportsectioncontainer1.isGroupArea())
                    reportsectioncontainer1 = (ReportSectionContainer)sections.get(0);
                int l = reportsectioncontainer1.getHeaderSectionCount();
                Assertions.check(l > 0);
                Section section1 = reportsectioncontainer1.getHeaderSection(l - 1);
                Assertions.check(section1 != null);
                i = indexOfArea(section1);
                Assertions.check(i >= 0 && i < orderedSections.size());
                i++;
            } else
            if(flag || reportsectioncontainer.getFooterSectionCount() > 1)
            {
                int i1 = 0;
                // Counts existing sections of the same kind in this area; breaking at the j-th
                // leaves i on it so the insert lands before it, otherwise i is bumped past the
                // last match. Example: matches at 4, 5, 6; j 1 gives 5, j 5 gives 7.
                for(int j1 = 0; j1 < orderedSections.size(); j1++)
                {
                    Section section2 = (Section)orderedSections.get(j1);
                    if(section2.isHeader() != flag || section2.getArea() != reportsectioncontainer)
                        continue;
                    i = j1;
                    if(i1 == j)
                    {
                        i1++;
                        break;
                    }
                    i1++;
                }

                if(i != -1 && (i1 <= j || j == -1))
                    i++;
            } else
            {
                Assertions.check(j <= 0);
                int l1 = indexOfSection(reportsectioncontainer);
                Assertions.check(l1 > 0 && l1 < sections.size());
                ReportSectionContainer reportsectioncontainer2 = getAreaAt(l1 - 1);
                Assertions.check(reportsectioncontainer2 != null);
                Section section3 = reportsectioncontainer2.getFooterSection(0);
                Assertions.check(section3 != null);
                i = indexOfArea(section3);
                Assertions.check(i >= 0 && i < orderedSections.size());
            }
            Assertions.check(i != -1);
            orderedSections.add(i, section);
        } else
        {
            Assertions.check(i >= 0);
            orderedSections.add(i, section);
        }
    }

    /**
     * With flag set the section's objects are deleted permanently, last to first, before the
     * section leaves its area and the print order; the delete event records flag.
     */
    void deleteSection(Section section, boolean flag)
    {
        Assertions.check(section != null);
        if(flag)
        {
            for(int i = section.getObjectCount(); i > 0; i--)
                deleteObject(section.getObject(i - 1), true);

        }
        section.getArea().removeSection(section);
        orderedSections.remove(section);
        ReportDocument reportdocument = getReportRoot();
        reportdocument.notifyChange(ObjectKey.sectionDeleted, new SectionDeleteChange(section, flag));
        reportdocument.setModified(true);
    }

    /**
     * Sorts each property change by the first property set that claims its id: common, border,
     * font, then subreport. Ids no set claims are ignored, while null entries, other types or a
     * null id throw IllegalArgumentException. Groups are applied in that order; subreport changes
     * for other objects fail an assertion and are dropped.
     */
    void applyFormatChanges(ConnectionTarget connectiontarget, Collection collection)
    {
        Assertions.check(connectiontarget != null && collection != null);
        HashSet hashset = new HashSet();
        HashSet hashset1 = new HashSet();
        HashSet hashset2 = new HashSet();
        HashSet hashset3 = new HashSet();
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Object obj = iterator.next();
            if(obj == null || !(obj instanceof PropertyChange))
                throw new IllegalArgumentException();
            PropertyChange propertychange = (PropertyChange)obj;
            if(propertychange.getPropertyId() == null)
                throw new IllegalArgumentException();
            if(CommonFormat.PROPERTY_IDS.contains(propertychange.getPropertyId()))
                hashset.add(propertychange);
            else
            if(BorderFormat.PROPERTY_IDS.contains(propertychange.getPropertyId()))
                hashset1.add(propertychange);
            else
            if(FontFormat.PROPERTY_IDS.contains(propertychange.getPropertyId()))
                hashset2.add(propertychange);
            else
            if(SubreportFormat.PROPERTY_IDS.contains(propertychange.getPropertyId()))
                hashset3.add(propertychange);
        }

        if(!hashset.isEmpty())
            applyCommonFormatChanges(connectiontarget, hashset);
        if(!hashset1.isEmpty())
            applyBorderFormatChanges(connectiontarget, hashset1);
        if(!hashset2.isEmpty())
            applyFontFormatChanges(connectiontarget, hashset2);
        if(!hashset3.isEmpty())
        {
            Assertions.check(connectiontarget.isSubreport());
            if(connectiontarget.isSubreport())
                applySubreportFormatChanges((SubreportObject)connectiontarget, hashset3);
        }
    }

    /**
     * Dispatches on the concrete format type; subreport formats apply only to subreport objects
     * and other types are ignored.
     */
    void setFormat(ConnectionTarget connectiontarget, FormatProperties formatproperties)
    {
        if(formatproperties instanceof CommonFormat)
            setCommonFormat(connectiontarget, (CommonFormat)formatproperties);
        else
        if(formatproperties instanceof BorderFormat)
            setBorderFormat(connectiontarget, (BorderFormat)formatproperties);
        else
        if(formatproperties instanceof FontFormat)
            setFontFormat(connectiontarget, (FontFormat)formatproperties);
        else
        if(formatproperties instanceof SubreportFormat)
        {
            Assertions.check(connectiontarget.isSubreport());
            if(connectiontarget.isSubreport())
                setSubreportFormat((SubreportObject)connectiontarget, (SubreportFormat)formatproperties);
        }
    }

    /**
     * The change record captures the suppressed state before any change. A shared format is copied
     * and attached first so other objects using it are unchanged. Notification and setModified
     * happen only when applyChanges reports a change.
     */
    void applyCommonFormatChanges(ConnectionTarget connectiontarget, Collection collection)
    {
        Assertions.check(connectiontarget != null && collection != null);
        if(collection.isEmpty())
            return;
        CommonFormatChange commonformatchange = new CommonFormatChange(connectiontarget, connectiontarget.isSuppressed());
        FormatProperties formatproperties = connectiontarget.getCommonFormat();
        if(formatproperties.isShared())
        {
            formatproperties = formatproperties.copy();
            connectiontarget.setCommonFormat((CommonFormat)formatproperties);
        }
        boolean flag = formatproperties.applyChanges(collection, this, connectiontarget);
        if(flag)
        {
            getReportRoot().notifyChange(ObjectKey.commonFormatChanged, commonformatchange);
            getReportRoot().setModified(true);
        }
    }

    void setCommonFormat(ConnectionTarget connectiontarget, CommonFormat commonformat)
    {
        Assertions.check(connectiontarget != null && commonformat != null);
        CommonFormatChange commonformatchange = new CommonFormatChange(connectiontarget, connectiontarget.isSuppressed());
        connectiontarget.setCommonFormat(commonformat);
        getReportRoot().notifyChange(ObjectKey.commonFormatChanged, commonformatchange);
        getReportRoot().setModified(true);
    }

    /**
     * Same copy-on-write as common formats, but no change notification is sent.
     */
    void applyBorderFormatChanges(ConnectionTarget connectiontarget, Collection collection)
    {
        Assertions.check(connectiontarget != null && collection != null);
        if(collection.isEmpty())
            return;
        FormatProperties formatproperties = connectiontarget.getBorderFormat();
        if(formatproperties.isShared())
        {
            formatproperties = formatproperties.copy();
            connectiontarget.setBorderFormat((BorderFormat)formatproperties);
        }
        boolean flag = formatproperties.applyChanges(collection, this, connectiontarget);
        if(flag)
            getReportRoot().setModified(true);
    }

    void setBorderFormat(ConnectionTarget connectiontarget, BorderFormat borderformat)
    {
        Assertions.check(connectiontarget != null && borderformat != null);
        connectiontarget.setBorderFormat(borderformat);
        getReportRoot().setModified(true);
    }

    /**
     * Only field, subreport and text objects take font changes. Text objects apply them through
     * their own content; the others use copy-on-write on their font format. The notification is
     * sent only when something changed.
     */
    void applyFontFormatChanges(ConnectionTarget connectiontarget, Collection collection)
    {
        Assertions.check(connectiontarget != null && collection != null);
        if(collection.isEmpty())
            return;
        if(!connectiontarget.isFieldObject() && !connectiontarget.isSubreport() && !connectiontarget.isTextObject())
            return;
        int i = 0;
        boolean flag;
        if(connectiontarget.isFieldObject() || connectiontarget.isSubreport())
        {
            FormatProperties formatproperties = connectiontarget.getFontFormat();
            if(formatproperties.isShared())
            {
                formatproperties = formatproperties.copy();
                connectiontarget.setFontFormat((FontFormat)formatproperties);
            }
            flag = formatproperties.applyChanges(collection, this, connectiontarget);
        } else
        {
            flag = ((TextObject)connectiontarget).applyFontChanges(collection);
        }
        if(flag)
        {
            FontFormatChange fontformatchange = new FontFormatChange(connectiontarget);
            getReportRoot().notifyChange(ObjectKey.fontFormatChanged, fontformatchange);
            getReportRoot().setModified(true);
        }
    }

    void setFontFormat(ConnectionTarget connectiontarget, FontFormat fontformat)
    {
        Assertions.check(connectiontarget != null && fontformat != null);
        Assertions.check(connectiontarget.isFieldObject() || connectiontarget.isSubreport() || connectiontarget.isTextObject());
        FontFormatChange fontformatchange = new FontFormatChange(connectiontarget);
        connectiontarget.setFontFormat(fontformat);
        getReportRoot().notifyChange(ObjectKey.fontFormatChanged, fontformatchange);
        getReportRoot().setModified(true);
    }

    void applySubreportFormatChanges(SubreportObject subreportobject, Collection collection)
    {
        Assertions.check(subreportobject != null && collection != null);
        if(collection.isEmpty())
            return;
        FormatProperties formatproperties = subreportobject.getSubreportFormat();
        if(formatproperties.isShared())
        {
            formatproperties = formatproperties.copy();
            subreportobject.setSubreportFormat((SubreportFormat)formatproperties);
        }
        boolean flag = formatproperties.applyChanges(collection, this, subreportobject);
        if(flag)
            getReportRoot().setModified(true);
    }

    void setSubreportFormat(SubreportObject subreportobject, SubreportFormat subreportformat)
    {
        Assertions.check(subreportobject != null && subreportformat != null);
        subreportobject.setSubreportFormat(subreportformat);
        getReportRoot().setModified(true);
    }

    /**
     * The change record is built before the new format is set.
     */
    void setFieldFormat(Formatting formatting, Formulas formulas)
    {
        Assertions.check(formatting != null && formulas != null);
        FieldFormatChange fieldformatchange = new FieldFormatChange(formatting, formulas);
        formatting.setFieldFormat(formulas);
        getReportRoot().notifyChange(ObjectKey.fieldFormatChanged, fieldformatchange);
        getReportRoot().setModified(true);
    }

    void setSectionFormat(Section section, SectionFormat sectionformat)
    {
        Assertions.check(section != null && sectionformat != null);
        SectionFormatChange sectionformatchange = new SectionFormatChange(section, sectionformat);
        section.setFormat(sectionformat);
        getReportRoot().notifyChange(ObjectKey.sectionChanged, sectionformatchange);
        getReportRoot().setModified(true);
    }

    /**
     * Requires a non-empty change list; a null collection throws NullPointerException in the
     * check. The section format is changed in place, without the copy-on-write used for object
     * formats.
     */
    void applySectionFormatChanges(Section section, Collection collection)
    {
        Assertions.check(section != null && collection.size() != 0);
        if(section.getFormat().applyChanges(collection, this, null))
        {
            SectionFormatChange sectionformatchange = new SectionFormatChange(section, section.getFormat());
            getReportRoot().notifyChange(ObjectKey.sectionChanged, sectionformatchange);
            getReportRoot().setModified(true);
        }
    }

    /**
     * Bounds come from the new position and the current size. The object is placed first, then,
     * for i of 0 or more, moved to stacking index i if the section still holds it; the placement
     * event and setModified follow even if placeObject changed nothing.
     */
    void moveObject(ConnectionTarget connectiontarget, Section section, TwipPoint position, int i, boolean flag)
    {
        TwipRect bounds = new TwipRect(position, connectiontarget.getSize());
        ObjectPlacementChange objectplacementchange = new ObjectPlacementChange(connectiontarget, section, bounds, flag);
        placeObject(connectiontarget, section, bounds, flag);
        if(i >= 0 && section.removeObject(connectiontarget))
            section.insertObject(connectiontarget, i);
        getReportRoot().notifyChange(ObjectKey.objectPlaced, objectplacementchange);
        getReportRoot().setModified(true);
    }

    /**
     * Does nothing when section and bounds are unchanged, and fails an assertion and returns if
     * the old section cannot release the object. Lines and boxes reset their bounds before taking
     * the new ones. Other objects keep their bounds unless the measurement unit is fixedRows or
     * fixedColumns and the bottom passes the usable height, in which case they are clipped.
     */
    void placeObject(ConnectionTarget connectiontarget, Section section, TwipRect bounds, boolean flag)
    {
        Assertions.check(connectiontarget != null && section != null);
        Section section1 = connectiontarget.getSection();
        TwipRect bounds1 = connectiontarget.getBounds();
        if(section1.equals(section) && bounds1.equals(bounds))
            return;
        boolean flag1 = connectiontarget.isSuppressed();
        TwipRect bounds2 = null;
        if(!section.equals(section1))
        {
            if(!section1.removeObject(connectiontarget))
            {
                Assertions.checkWithMessage(false, "fail to remove object");
                return;
            }
            section.addObject(connectiontarget);
        }
        ObjectMoveChange objectmovechange = null;
        if(!connectiontarget.isLineObject() && !connectiontarget.isBoxObject())
        {
            TwipRect bounds3 = connectiontarget.getOriginalBounds();
            if(measurementUnit != MeasurementUnit.fixedRows && measurementUnit != MeasurementUnit.fixedColumns || bounds.getBottom() <= section.getUsableHeight())
            {
                bounds2 = bounds.offset(0, 0);
            } else
            {
                // Clipping example with usable height 1000: top 900, bottom 1200 becomes 900 to
                // 1000; top 999 moves to 998 to keep at least 2 units; an object extending to the
                // section bottom shifts up by the 200 overflow to top 700.
                int i = bounds.getTop();
                int j = 0;
                int k;
                if(!connectiontarget.extendsToSectionBottom())
                {
                    if(section.getUsableHeight() - bounds.getTop() < 2)
                        i = section.getUsableHeight() - 2;
                    k = section.getUsableHeight();
                } else
                {
                    int l = bounds.getBottom() - section.getUsableHeight();
                    k = section.getUsableHeight();
                    i -= l;
                }
                // A negative top returns without setting bounds or notifying; a section change
                // made above stays in effect.
                if(i < 0)
                    return;
                bounds2 = new TwipRect(i, bounds.getLeft(), k, bounds.getRight());
            }
            objectmovechange = new ObjectMoveChange(connectiontarget, section1, bounds3, flag1, flag);
        } else
        {
            objectmovechange = new ObjectMoveChange(connectiontarget, section1, connectiontarget.getOriginalBounds(), flag1, flag);
            connectiontarget.resetBounds();
            bounds2 = bounds.offset(0, 0);
        }
        Assertions.check(bounds2 != null);
        connectiontarget.setBounds(bounds2);
        section.updateObject(connectiontarget);
        Assertions.check(objectmovechange != null);
        getReportRoot().notifyChange(ObjectKey.objectMoved, objectmovechange);
        // A moved subreport also notifies and marks its own document.
        if(connectiontarget.isSubreport())
        {
            Assertions.check(connectiontarget instanceof SubreportObject);
            ReportDocument reportdocument = ((SubreportObject)connectiontarget).getSubreportDocument();
            reportdocument.notifyChange(ObjectKey.subreportMoved, null);
            reportdocument.setModified(true);
        }
        getReportRoot().setModified(true);
    }

    /**
     * Listeners are notified while the object is still in its section, before the section deletes
     * it.
     */
    public void deleteObject(ConnectionTarget connectiontarget, boolean flag)
    {
        ObjectDeleteChange objectdeletechange = new ObjectDeleteChange(connectiontarget);
        objectdeletechange.permanent = flag;
        getReportRoot().notifyChange(ObjectKey.objectDeleted, objectdeletechange);
        connectiontarget.getSection().deleteObject(connectiontarget);
        getReportRoot().setModified(true);
    }

    /**
     * Only after a successful rename, the first text element whose source name was the old name is
     * repointed to the new one.
     */
    public boolean renameObject(ConnectionTarget connectiontarget, String s)
    {
        String s1 = connectiontarget.getName();
        boolean flag = connectiontarget.setName(s);
        if(flag)
        {
            TextElement textelement = findTextElement(s1);
            if(textelement != null)
                textelement.setSourceName(s);
        }
        return flag;
    }

    /**
     * Returns the first match in print order; a null name throws NullPointerException.
     */
    public TextElement findTextElement(String s)
    {
        int i = getObjectCount();
        Object obj = null;
        Object obj1 = null;
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            int k = section.getObjectCount();
            for(int l = 0; l < k; l++)
            {
                ConnectionTarget connectiontarget = section.getObject(l);
                if(connectiontarget.isTextElement())
                {
                    TextElement textelement = (TextElement)connectiontarget;
                    if(s.equals(textelement.getSourceName()))
                        return textelement;
                }
            }

        }

        return null;
    }

    /**
     * The function is kept and announced even when it fails to compile.
     */
    public CustomFunction addCustomFunction(String s, String s1, FormulaInfo.Syntax syntax)
        throws ReportDefinitionException2
    {
        CustomFunction customfunction = fieldManager.createCustomFunction(s);
        customfunction.setText(s1, syntax);
        try
        {
            customfunction.compile(getReportRoot().getFormulaClient());
        }
        catch(FormulaException formulaexception) { }
        document.notifyChange(ObjectKey.customFunctionAdded, null);
        document.setModified(true);
        return customfunction;
    }

    public CustomFunction removeCustomFunction(String s)
        throws ReportDefinitionException2
    {
        CustomFunction customfunction = fieldManager.findCustomFunction(s);
        if(customfunction == null)
        {
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "CustomFunctionDoesNotExist", s);
        } else
        {
            deleteCustomFunction(customfunction);
            return customfunction;
        }
    }

    /**
     * The removed event fires before the field manager drops the function, so listeners still find
     * it registered.
     */
    public void deleteCustomFunction(CustomFunction customfunction)
    {
        if(customfunction == null)
            return;
        customfunction.fireEvent(ObjectKey.removed);
        fieldManager.removeCustomFunction(customfunction);
        getReportRoot().notifyChange(ObjectKey.customFunctionRemoved, null);
        getReportRoot().setModified(true);
    }

    /**
     * A duplicate name throws; otherwise the formula is created, set, compiled with errors
     * ignored, and kept even when it does not compile.
     */
    public BoxElement addFormulaField(String s, String s1, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullvaluetreatment)
        throws ReportDefinitionException2
    {
        if(fieldManager.findFormulaField(s) != null)
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "FormulaFieldNameIsDuplicate", s);
        BoxElement boxelement = fieldManager.createFormulaField(s, Format2.FormatType.REPORT);
        boxelement.setText(s1, syntax);
        boxelement.setNullTreatment(nullvaluetreatment);
        try
        {
            boxelement.compile(getReportRoot().getFormulaClient());
        }
        catch(FormulaException formulaexception) { }
        document.notifyChange(ObjectKey.formulaFieldAdded, null);
        document.setModified(true);
        return boxelement;
    }

    public BoxElement removeFormulaField(String s)
        throws ReportDefinitionException2
    {
        BoxElement boxelement = fieldManager.findFormulaField(s);
        if(boxelement == null)
        {
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "FormulaFieldDoesNotExist", s);
        } else
        {
            deleteFormulaField(boxelement);
            return boxelement;
        }
    }

    public void deleteFormulaField(BoxElement boxelement)
    {
        if(boxelement == null)
            return;
        boxelement.fireEvent(ObjectKey.removed);
        fieldManager.removeFormulaField(boxelement);
        getReportRoot().notifyChange(ObjectKey.formulaFieldRemoved, null);
        getReportRoot().setModified(true);
    }

    /**
     * References are renamed through the field manager first, then the field itself, and the event
     * carries the old name.
     */
    public void renameFormulaField(BoxElement boxelement, String s)
    {
        Assertions.check(boxelement != null);
        String s1 = boxelement.getFieldName();
        fieldManager.renameField(s1, s, ReportTypeCode.formula);
        boxelement.setFieldName(s);
        getReportRoot().notifyChange(ObjectKey.formulaFieldRenamed, new FormulaRenameChange(boxelement, s1));
        getReportRoot().setModified(true);
    }

    /**
     * A compile failure fails an assertion and is logged, leaving the new text in place.
     * fieldsInUse is rebuilt because the operands may have changed. On a subreport, a formula
     * using shared variables or parameters marks the change as affecting the main report.
     */
    public void updateFormula(BoxElement boxelement, String s, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullvaluetreatment)
    {
        Assertions.check(boxelement != null);
        String s1 = boxelement.getFormulaText();
        FormulaTextChange formulatextchange = new FormulaTextChange(boxelement, s1);
        boxelement.setText(s, syntax);
        boxelement.setNullTreatment(nullvaluetreatment);
        try
        {
            boxelement.compile(getReportRoot().getFormulaClient());
        }
        catch(FormulaException formulaexception)
        {
            Assertions.check(false);
            log.error("Error setting the formula text");
        }
        invalidateFieldsInUse();
        buildFieldsInUse();
        if(!getReportRoot().isRoot() && (boxelement.usesSharedVariables() || boxelement.referencesParameters()))
            formulatextchange.affectsMainReport = true;
        getReportRoot().notifyChange(ObjectKey.formulaTextChanged, formulatextchange);
        getReportRoot().setModified(true);
    }

    /**
     * Parameter names must be unique; the new field is created by the field manager.
     */
    public SubreportLink addParameterField(String s, String s1, boolean flag, ParameterType parametertype, ValueSpec valuespec)
        throws ReportDefinitionException2
    {
        if(fieldManager.findParameterField(s) != null)
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", s);
        SubreportLink subreportlink = fieldManager.createParameterField(s, s1, flag, parametertype, valuespec);
        document.notifyChange(ObjectKey.parameterFieldAdded, null);
        document.setModified(true);
        return subreportlink;
    }

    public SubreportLink removeParameterField(ParameterKey parameterkey)
        throws ReportDefinitionException2
    {
        SubreportLink subreportlink = fieldManager.lookupParameterField(parameterkey);
        if(subreportlink == null)
        {
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "ParameterFieldDoesNotExist", parameterkey.getName());
        } else
        {
            // The removed event fires before the field manager drops the parameter.
            subreportlink.fireEvent(ObjectKey.removed);
            fieldManager.removeParameterField(subreportlink);
            document.notifyChange(ObjectKey.parameterFieldRemoved, null);
            document.setModified(true);
            return subreportlink;
        }
    }

    /**
     * The summarized field must exist, and the optional second field must exist when a key is
     * given; otherwise ReportDefinitionException2 is thrown before anything is created.
     */
    public RunningTotalField addRunningTotal(String s, FieldKey fieldkey, SummaryOperation summaryoperation, FieldKey fieldkey1, int i, EvaluationCondition evaluationcondition, EvaluationCondition evaluationcondition1)
        throws ReportDefinitionException2
    {
        if(fieldManager.findRunningTotal(s) != null)
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "RunningTotalFieldNameIsDuplicate", s);
        FieldDefinition2 fielddefinition2 = fieldManager.findField(fieldkey);
        if(fielddefinition2 == null)
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "RunningTotalSummarizedFieldDoesNotExist");
        FieldDefinition2 fielddefinition2_1 = null;
        if(fieldkey1 != null)
        {
            fielddefinition2_1 = fieldManager.findField(fieldkey1);
            if(fielddefinition2_1 == null)
                throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "RunningTotalSecondSummarizedFieldDoesNotExist");
        }
        RunningTotalField runningtotalfield = fieldManager.createRunningTotal(s, fielddefinition2, summaryoperation, fielddefinition2_1, i, evaluationcondition, evaluationcondition1);
        document.notifyChange(ObjectKey.runningTotalAdded, null);
        document.setModified(true);
        return runningtotalfield;
    }

    public RunningTotalField removeRunningTotal(RunningTotalKey runningtotalkey)
        throws ReportDefinitionException2
    {
        RunningTotalField runningtotalfield = fieldManager.lookupRunningTotal(runningtotalkey);
        if(runningtotalfield == null)
        {
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "RunningTotalFieldDoesNotExist", runningtotalkey.getName());
        } else
        {
            fieldManager.removeRunningTotal(runningtotalfield);
            document.notifyChange(ObjectKey.runningTotalRemoved, null);
            document.setModified(true);
            return runningtotalfield;
        }
    }

    /**
     * A duplicate name throws; a validation failure is ignored and the expression is kept.
     */
    public FormulaField addSqlExpression(String s, String s1)
        throws ReportDefinitionException2
    {
        if(fieldManager.findSqlExpression(s) != null)
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "SQLExpressionFieldNameIsDuplicate", s);
        FormulaField formulafield = fieldManager.createSqlExpression(s);
        formulafield.setExpressionText(s1);
        try
        {
            formulafield.validate();
        }
        catch(ReportException reportexception) { }
        document.notifyChange(ObjectKey.sqlExpressionAdded, null);
        document.setModified(true);
        return formulafield;
    }

    public FormulaField removeSqlExpression(String s)
        throws ReportDefinitionException2
    {
        FormulaField formulafield = fieldManager.findSqlExpression(s);
        if(formulafield == null)
        {
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", s);
        } else
        {
            deleteSqlExpression(formulafield);
            return formulafield;
        }
    }

    void deleteSqlExpression(FormulaField formulafield)
    {
        if(formulafield == null)
            return;
        formulafield.fireEvent(ObjectKey.removed);
        fieldManager.removeSqlExpression(formulafield);
        getReportRoot().notifyChange(ObjectKey.sqlExpressionRemoved, null);
        getReportRoot().setModified(true);
    }

    /**
     * Returns the previous text after setting the new one; an unknown name throws.
     */
    public String replaceSqlExpressionText(String s, String s1)
        throws ReportDefinitionException2
    {
        FormulaField formulafield = fieldManager.findSqlExpression(s);
        if(formulafield == null)
        {
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", s);
        } else
        {
            String s2 = formulafield.getExpressionText();
            setSqlExpressionText(formulafield, s1);
            return s2;
        }
    }

    /**
     * A validation failure is ignored; the text stays set and the change is announced.
     */
    void setSqlExpressionText(FormulaField formulafield, String s)
    {
        formulafield.setExpressionText(s);
        try
        {
            formulafield.validate();
        }
        catch(ReportException reportexception) { }
        document.notifyChange(ObjectKey.sqlExpressionChanged, null);
        document.setModified(true);
    }

    public void renameSqlExpression(FormulaField formulafield, String s)
    {
        Assertions.check(formulafield != null);
        String s1 = formulafield.getName();
        fieldManager.renameField(s1, s, ReportTypeCode.sqlExpression);
        formulafield.setName(s);
        getReportRoot().notifyChange(ObjectKey.sqlExpressionRenamed, new SqlExpressionRenameChange(formulafield, s1));
    }

    public void renameParameterField(SubreportLink subreportlink, String s)
    {
        Assertions.check(subreportlink != null);
        String s1 = subreportlink.getName();
        fieldManager.renameField(s1, s, ReportTypeCode.parameter);
        subreportlink.setName(s);
        getReportRoot().notifyChange(ObjectKey.parameterFieldRenamed, new ParameterRenameChange(subreportlink, s1));
        getReportRoot().setModified(true);
    }

    /**
     * fieldsInUse is rebuilt after the rename before the event is sent.
     */
    public void renameRunningTotal(RunningTotalField runningtotalfield, String s)
    {
        Assertions.check(runningtotalfield != null);
        String s1 = runningtotalfield.getName();
        fieldManager.renameField(s1, s, ReportTypeCode.runningTotal);
        runningtotalfield.setName(s);
        invalidateFieldsInUse();
        buildFieldsInUse();
        getReportRoot().notifyChange(ObjectKey.runningTotalRenamed, new RunningTotalRenameChange(runningtotalfield, s1));
        getReportRoot().setModified(true);
    }

    /**
     * Collects group-like definitions that carry a group name or sort formula: those of group
     * areas, of linked grid objects' groups, and of alert groups; collectFields reads their
     * formulas.
     */
    private List collectGroupDefinitions()
    {
        ArrayList arraylist = new ArrayList();
        int i = getAreaCount();
        for(int j = 0; j < i; j++)
        {
            GroupDefinition groupdefinition = getAreaKind(j).getGroup();
            if(groupdefinition.getGroupNameFormula() != null || groupdefinition.getSortFormula() != null)
                arraylist.add(groupdefinition);
        }

        List list = getLinkedGridObjects();
        int k = list.size();
        for(int l = 0; l < k; l++)
        {
            // The cast runs before the assertion, so a source of another type throws
            // ClassCastException first.
            GridSource gridsource = (GridSource)((LinkedObject)list.get(l)).getSource();
            Assertions.check(gridsource instanceof GridSource);
            int i1 = gridsource.getGroupCount();
            for(int k1 = 0; k1 < i1; k1++)
            {
                GridColumn gridcolumn = gridsource.getGroup(k1);
                if(gridcolumn.getGroupNameFormula() != null || gridcolumn.getSortFormula() != null)
                    arraylist.add(gridcolumn);
            }

        }

        int j1 = getAlertCount();
        for(int l1 = 0; l1 < j1; l1++)
        {
            ReportCommand2 reportcommand2 = getAlertObject(l1);
            int j2 = reportcommand2.getGroupCount();
            for(int k2 = 0; k2 < j2; k2++)
            {
                GridColumn gridcolumn1 = reportcommand2.getGroupAt(k2);
                if(gridcolumn1.getGroupNameFormula() != null || gridcolumn1.getSortFormula() != null)
                    arraylist.add(gridcolumn1);
            }

        }

        return arraylist;
    }

    /**
     * Renames references in group areas, alert groups, shared objects, and the groups of linked
     * objects whose source kind value is 0, which are treated as grouped sources.
     */
    protected void renameFieldReferences(String s, String s1, ReportTypeCode reporttypecode)
    {
        int i = getAreaCount();
        for(int j = 0; j < i; j++)
            getAreaKind(j).getGroup().renameFieldReference(s, s1, reporttypecode);

        int k = getAlertCount();
        for(int l = 0; l < k; l++)
        {
            ReportCommand2 reportcommand2 = getAlertObject(l);
            int i1 = reportcommand2.getGroupCount();
            for(int k1 = 0; k1 < i1; k1++)
                ((GroupDefinition)reportcommand2.getGroupAt(k1)).renameFieldReference(s, s1, reporttypecode);

        }

        int j1 = getSharedObjectCount();
        for(int l1 = 0; l1 < j1; l1++)
            getSharedObjectAt(l1).renameFieldReference(s, s1, reporttypecode);

        int i2 = getObjectCount();
        for(int j2 = 0; j2 < i2; j2++)
        {
            Section section = getSectionObject(j2);
            int k2 = section.getObjectCount();
            for(int l2 = 0; l2 < k2; l2++)
            {
                ConnectionTarget connectiontarget = section.getObject(l2);
                if(connectiontarget instanceof LinkedObject)
                {
                    ObjectSource objectsource = ((LinkedObject)connectiontarget).getGridDefinition().getSource();
                    if(objectsource.getKind().value() == 0)
                    {
                        GroupedSource groupedsource = (GroupedSource)objectsource;
                        int i3 = groupedsource.getGroupCount();
                        for(int j3 = 0; j3 < i3; j3++)
                            ((GroupDefinition)groupedsource.getGroup(j3)).renameFieldReference(s, s1, reporttypecode);

                    }
                }
            }

        }

    }

    /**
     * Pushes the options to every group area and alert group, but for linked objects only to
     * groups whose sort order is specified.
     */
    void updateGroupOptions(String s, String s1, boolean flag, boolean flag1, boolean flag2, boolean flag3)
    {
        int i = getAreaCount();
        for(int j = 0; j < i; j++)
            getAreaKind(j).getGroup().updateOptions(s, s1, flag, flag1, flag2, flag3);

        int k = getAlertCount();
        for(int l = 0; l < k; l++)
        {
            ReportCommand2 reportcommand2 = getAlertObject(l);
            int i1 = reportcommand2.getGroupCount();
            for(int k1 = 0; k1 < i1; k1++)
                ((GroupDefinition)reportcommand2.getGroupAt(k1)).updateOptions(s, s1, flag, flag1, flag2, flag3);

        }

        int j1 = getObjectCount();
        for(int l1 = 0; l1 < j1; l1++)
        {
            Section section = getSectionObject(l1);
            int i2 = section.getObjectCount();
            for(int j2 = 0; j2 < i2; j2++)
            {
                ConnectionTarget connectiontarget = section.getObject(j2);
                if(connectiontarget instanceof LinkedObject)
                {
                    ObjectSource objectsource = ((LinkedObject)connectiontarget).getGridDefinition().getSource();
                    if(objectsource instanceof GroupedSource)
                    {
                        GroupedSource groupedsource = (GroupedSource)objectsource;
                        int k2 = groupedsource.getGroupCount();
                        for(int l2 = 0; l2 < k2; l2++)
                        {
                            GroupDefinition groupdefinition = (GroupDefinition)groupedsource.getGroup(l2);
                            if(groupdefinition.getSortOrder() == SortOrder.specified)
                                groupdefinition.updateOptions(s, s1, flag, flag1, flag2, flag3);
                        }

                    }
                }
            }

        }

    }

    /**
     * Does nothing when flag is false or the names are equal. Only text objects with exactly one
     * paragraph whose first element is a field reference to the old name are renamed. Example: a
     * text holding only {Old} becomes {New}; mixed text is untouched.
     */
    void renameTextFieldReferences(String s, String s1, boolean flag)
    {
        if(!flag || s.equals(s1))
            return;
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            int k = section.getObjectCount();
            for(int l = 0; l < k; l++)
            {
                ConnectionTarget connectiontarget = section.getObject(l);
                if(connectiontarget instanceof TextObject)
                {
                    TextContent textcontent = ((TextObject)connectiontarget).getContent();
                    if(textcontent.getParagraphCount() == 1)
                    {
                        ParagraphElement paragraphelement = textcontent.getParagraph(0).getElement(0);
                        if(paragraphelement instanceof FieldReferenceElement)
                        {
                            FieldReferenceElement fieldreferenceelement = (FieldReferenceElement)paragraphelement;
                            if(fieldreferenceelement.getFieldName().equals(s))
                                fieldreferenceelement.setFieldName(s1);
                        }
                    }
                }
            }

        }

    }

    /**
     * The group goes just before the last container, detail, making it the innermost group; its
     * first header and footer are placed in print order by insertOrderedSection. fieldsInUse is
     * rebuilt, and flag controls notification and setModified.
     */
    void addGroupArea(ReportSectionContainer.GroupAreaPair groupareapair, boolean flag)
    {
        Assertions.check(groupareapair != null && groupareapair.isGroupArea());
        int i = sections.size();
        sections.add(i - 1, groupareapair);
        insertOrderedSection(groupareapair.getHeaderSection(0), -1, 0);
        insertOrderedSection(groupareapair.getFooterSection(0), -1, 0);
        invalidateFieldsInUse();
        buildFieldsInUse();
        if(flag)
        {
            getReportRoot().notifyChange(ObjectKey.sectionChanged, null);
            getReportRoot().setModified(true);
        }
    }

    /**
     * The removal event fires before anything is removed. Later groups are renumbered from the
     * removed index and each reports its old index. Example: removing index 1 of 3 makes the old
     * index 2 become 1, with event value 2.
     */
    void removeGroupArea(ReportSectionContainer.GroupAreaPair groupareapair)
    {
        int i = groupareapair.getGroupIndex();
        GroupRemoveChange groupremovechange = new GroupRemoveChange(groupareapair, true);
        getReportRoot().notifyChange(ObjectKey.groupRemoved, groupremovechange);
        int j = groupareapair.getHeaderSectionCount();
        for(int k = 0; k < j; k++)
        {
            Section section = groupareapair.getHeaderSection(k);
            orderedSections.remove(section);
        }

        int l = groupareapair.getFooterSectionCount();
        for(int i1 = 0; i1 < l; i1++)
        {
            Section section1 = groupareapair.getFooterSection(i1);
            orderedSections.remove(section1);
        }

        sections.remove(groupareapair);
        int j1 = getAreaCount();
        for(int k1 = i; k1 < j1; k1++)
        {
            ReportSectionContainer.GroupAreaPair groupareapair1 = getAreaKind(k1);
            int l1 = groupareapair1.getGroupIndex();
            groupareapair1.setGroupIndex(k1);
            groupareapair1.fireEvent(ObjectKey.groupOrderChanged, new Integer(l1));
        }

        invalidateFieldsInUse();
        buildFieldsInUse();
        getReportRoot().setModified(true);
    }

    /**
     * For field objects bound to this database field, finds the text named after the object, or a
     * matching one through bursting, and renames a single-paragraph field reference from the query
     * item's old name to s.
     */
    void renameDatabaseFieldReferences(DataTable datatable, String s)
    {
        String s1 = datatable.getQueryItem().getName();
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            int k = section.getObjectCount();
            for(int l = 0; l < k; l++)
            {
                ConnectionTarget connectiontarget = section.getObject(l);
                if(connectiontarget.isFieldObject())
                {
                    Formatting formatting = (Formatting)connectiontarget;
                    if(formatting.getField() == datatable)
                    {
                        TextObject textobject = findTextElement(formatting.getName());
                        if(textobject == null)
                            textobject = findBurstTextObject(formatting);
                        if(textobject != null)
                        {
                            TextContent textcontent = textobject.getContent();
                            if(textcontent.getParagraphCount() == 1)
                            {
                                ParagraphElement paragraphelement = textcontent.getParagraph(0).getElement(0);
                                if(paragraphelement instanceof FieldReferenceElement)
                                {
                                    FieldReferenceElement fieldreferenceelement = (FieldReferenceElement)paragraphelement;
                                    if(fieldreferenceelement.getFieldName().equals(s1))
                                        fieldreferenceelement.setFieldName(s);
                                }
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * For each bursting element containing the field object, looks for a matching text object in
     * that element; when none is found it goes on to the next element.
     */
    private TextObject findBurstTextObject(Formatting formatting)
    {
        if(burstingDefinition != null)
        {
            int i = burstingDefinition.getElementCount();
            for(int j = 0; j < i; j++)
            {
                FieldElement fieldelement = burstingDefinition.getElement(j);
                int k = fieldelement.getItemCount();
                int l = 0;
                while(l < k)
                {
                    if(fieldelement.getItem(l).getObject() != formatting)
                    {
                        l++;
                        continue;
                    }
                    TextObject textobject = findMatchingTextObject(fieldelement, formatting);
                    if(textobject != null)
                        return textobject;
                    break;
                }
            }

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * Accepts only text objects in repeating sections whose content is one paragraph starting with
     * a reference to the database field's query item name; non-database fields never match.
     */
    private TextObject findMatchingTextObject(FieldElement fieldelement, Formatting formatting)
    {
        int i = fieldelement.getItemCount();
        for(int j = 0; j < i; j++)
        {
            ConnectionTarget connectiontarget = fieldelement.getItem(j).getObject();
            Section section = connectiontarget.getSection();
            Assertions.check(section != null);
            if(section == null)
                return null;
            if(!section.isRepeating() || !connectiontarget.isTextObject())
                continue;
            TextObject textobject = (TextObject)connectiontarget;
            TextContent textcontent = textobject.getContent();
            FieldDefinition2 fielddefinition2 = formatting.getField();
            if(!fielddefinition2.isDatabaseField() || textcontent.getParagraphCount() != 1)
                continue;
            QueryEngineItem queryengineitem = ((DataTable)fielddefinition2).getQueryItem();
            ParagraphElement paragraphelement = textcontent.getParagraph(0).getElement(0);
            if(paragraphelement instanceof FieldReferenceElement && ((FieldReferenceElement)paragraphelement).getFieldName().equals(queryengineitem.getName()))
                return textobject;
        }

        return null;
    }

    /**
     * False as soon as a subreport, its links or their validity check is missing or fails; true
     * when there are no subreports.
     */
    boolean allSubreportLinksValid()
    {
        Object obj = null;
        int i = getSubreportCount();
        for(int j = 0; j < i; j++)
        {
            SubreportObject subreportobject = getSubreportAt(j);
            if(subreportobject == null)
                return false;
            ReportContainer reportcontainer = subreportobject.getLinks();
            if(reportcontainer == null)
                return false;
            if(!reportcontainer.isValid())
                return false;
        }

        return true;
    }

    void refreshSubreportLinks()
    {
        Object obj = null;
        int i = getSubreportCount();
        for(int j = 0; j < i; j++)
        {
            SubreportObject subreportobject = getSubreportAt(j);
            if(subreportobject != null)
            {
                ReportContainer reportcontainer = subreportobject.getLinks();
                if(reportcontainer != null)
                    reportcontainer.refresh();
            }
        }

    }

    /**
     * Only sections up to and including the target in print order are scanned for reference
     * objects pointing at it; a section not in print order gives an empty result.
     */
    ObjectObservers findReferencesTo(Section section)
    {
        ObjectObservers objectobservers = new ObjectObservers();
        int i = indexOfArea(section);
        if(i < 0 || i >= getObjectCount())
            return objectobservers;
        for(int j = 0; j <= i; j++)
        {
            Section section1 = getSectionObject(j);
            for(int k = 0; k < section1.getObjectCount(); k++)
            {
                ConnectionTarget connectiontarget = section1.getObject(k);
                if(connectiontarget.isReferenceObject())
                {
                    Object obj = null;
                    if(((Ref)connectiontarget).getTargetSection() == section)
                        objectobservers.add(connectiontarget);
                }
            }

        }

        return objectobservers;
    }

    public FormatManager getFormatManager()
    {
        return formatManager;
    }

    /**
     * Null entries are skipped.
     */
    void refreshSharedObjects()
    {
        int i = sharedObjects.size();
        for(int j = 0; j < i; j++)
        {
            SharedObject sharedobject = (SharedObject)sharedObjects.get(j);
            if(sharedobject != null)
                sharedobject.refresh();
        }

    }

    /**
     * Collects embedded pictures from all sections in print order.
     */
    ObjectObservers getEmbeddedPictures()
    {
        ObjectObservers objectobservers = new ObjectObservers();
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            Section section = getSectionObject(j);
            int k = section.getObjectCount();
            for(int l = 0; l < k; l++)
            {
                ConnectionTarget connectiontarget = section.getObject(l);
                if(connectiontarget instanceof EmbeddedPicture)
                    objectobservers.add(connectiontarget);
            }

        }

        return objectobservers;
    }

    /**
     * Returns the live list; use setGroupSortFields to replace its contents with listeners kept in
     * step.
     */
    List getGroupSortFields()
    {
        return groupSortFields;
    }

    List getRecordSortFields()
    {
        return recordSortFields;
    }

    /**
     * Detaches from the old bindings, then stores new bindings built from each given one and
     * listens to them; the caller's list is not kept.
     */
    void setGroupSortFields(List list)
    {
        for(Iterator iterator = groupSortFields.iterator(); iterator.hasNext();)
        {
            ObjectBinding objectbinding = (ObjectBinding)iterator.next();
            objectbinding.removeListener(this);
        }

        groupSortFields.clear();
        ObjectBinding objectbinding1;
        for(Iterator iterator1 = list.iterator(); iterator1.hasNext(); groupSortFields.add(objectbinding1))
        {
            objectbinding1 = new ObjectBinding((ObjectBinding)iterator1.next());
            objectbinding1.addListener(this);
        }

        getReportRoot().setModified(true);
    }

    /**
     * Same replacement as setGroupSortFields, applied to the record sort list.
     */
    void setRecordSortFields(List list)
    {
        for(Iterator iterator = recordSortFields.iterator(); iterator.hasNext();)
        {
            ObjectBinding objectbinding = (ObjectBinding)iterator.next();
            objectbinding.removeListener(this);
        }

        recordSortFields.clear();
        ObjectBinding objectbinding1;
        for(Iterator iterator1 = list.iterator(); iterator1.hasNext(); recordSortFields.add(objectbinding1))
        {
            objectbinding1 = new ObjectBinding((ObjectBinding)iterator1.next());
            objectbinding1.addListener(this);
        }

        getReportRoot().setModified(true);
    }

    // Invokes the predicate for every object, passing the object ahead of the given arguments.
    boolean allObjectsMatch(Method method, Object obj, Object aobj[])
    {
        // A null target is allowed, as for a static method; the method must return primitive
        // boolean.
        Assertions.check(obj == null || method.getDeclaringClass().isAssignableFrom(obj.getClass()));
        Assertions.check(method.getReturnType() == java.lang.Boolean.TYPE);
        for(Iterator iterator = orderedSections.iterator(); iterator.hasNext();)
        {
            Section section = (Section)iterator.next();
            if(section == null)
                return false;
            int i = section.getObjectCount();
            for(int j = 0; j < i; j++)
            {
                ConnectionTarget connectiontarget = section.getObject(j);
                // Each call receives the object followed by a copy of the caller's arguments.
                Object aobj1[] = new Object[aobj.length + 1];
                aobj1[0] = connectiontarget;
                for(int k = 0; k < aobj.length; k++)
                    aobj1[k + 1] = aobj[k];

                // A null section or object, an access or invocation exception, or a false result
                // ends the scan with false; no objects at all gives true.
                if(connectiontarget == null)
                    return false;
                boolean flag;
                try
                {
                    flag = ((Boolean)method.invoke(obj, aobj1)).booleanValue();
                }
                catch(IllegalAccessException illegalaccessexception)
                {
                    return false;
                }
                catch(InvocationTargetException invocationtargetexception)
                {
                    return false;
                }
                if(!flag)
                    return false;
            }

        }

        return true;
    }

    /**
     * Rebuilds the containers as page, report, the given groups in array order, then detail, and
     * numbers each group by its new position. Each area's current group index must lie in 0 to
     * areas.length-1 because it indexes ai1. Print order is rebuilt and groups whose index changed
     * report their old index.
     */
    void reorderGroups(ReportSectionContainer areas[])
    {
        ReportSectionContainer.PageAreaPair pageareapair = getPageAreaPair();
        ReportSectionContainer reportsectioncontainer = getReportAreaPair();
        ReportSectionContainer.DetailArea detailarea = getDetailAreaPair();
        sections.clear();
        if(pageareapair != null)
            sections.add(pageareapair);
        if(reportsectioncontainer != null)
            sections.add(reportsectioncontainer);
        int ai[] = new int[areas.length];
        int ai1[] = new int[areas.length];
        for(int i = 0; i < areas.length; i++)
        {
            ReportSectionContainer.GroupAreaPair groupareapair = (ReportSectionContainer.GroupAreaPair)areas[i];
            int j = groupareapair.getGroupIndex();
            groupareapair.setGroupIndex(i);
            ai[i] = j;
            ai1[j] = i;
            sections.add(groupareapair);
        }

        sections.add(detailarea);
        orderedSections.clear();
        // Areas are walked from the back. Detail headers are appended, other headers except the
        // report area's are prepended with placeholders skipped, and footers are appended. This
        // puts outer headers first and inner footers first; the report headers go in front below.
        for(int k = sections.size() - 1; k >= 0; k--)
        {
            ReportSectionContainer reportsectioncontainer1 = (ReportSectionContainer)sections.get(k);
            if(reportsectioncontainer1.isDetailArea())
            {
                for(int i1 = 0; i1 < reportsectioncontainer1.getHeaderSectionCount(); i1++)
                    orderedSections.add(reportsectioncontainer1.getHeaderSection(i1));

            } else
            {
                for(int j1 = reportsectioncontainer1.getHeaderSectionCount() - 1; j1 >= 0; j1--)
                    if(reportsectioncontainer1 != reportsectioncontainer && !reportsectioncontainer1.getHeaderSection(j1).isPlaceholder())
                        orderedSections.add(0, reportsectioncontainer1.getHeaderSection(j1));

                for(int k1 = 0; k1 < reportsectioncontainer1.getFooterSectionCount(); k1++)
                    orderedSections.add(reportsectioncontainer1.getFooterSection(k1));

            }
        }

        // Report headers are put at the very front, ahead of the page and group headers placed by
        // the loop.
        if(reportsectioncontainer != null)
        {
            for(int l = reportsectioncontainer.getHeaderSectionCount() - 1; l >= 0; l--)
                orderedSections.add(0, reportsectioncontainer.getHeaderSection(l));

        }
        // Example: areas given as [old 1, old 0] both change position, so each fires
        // groupOrderChanged with its old index; then one document-wide event follows.
        for(int i2 = 0; i2 < areas.length; i2++)
        {
            ReportSectionContainer reportsectioncontainer2 = areas[i2];
            if(ai[i2] != i2)
                reportsectioncontainer2.fireEvent(ObjectKey.groupOrderChanged, new Integer(ai[i2]));
        }

        document.notifyChange(ObjectKey.groupOrderChanged, null);
        document.setModified(true);
    }

    /**
     * Selects containers by type, in storage order, into a new list.
     */
    public List getGroupAreas()
    {
        ArrayList arraylist = new ArrayList();
        for(Iterator iterator = sections.iterator(); iterator.hasNext();)
        {
            Object obj = iterator.next();
            if(obj instanceof ReportSectionContainer.GroupAreaPair)
                arraylist.add(obj);
        }

        return arraylist;
    }
}
