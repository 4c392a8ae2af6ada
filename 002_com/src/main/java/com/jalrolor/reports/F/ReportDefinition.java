/*
 * Holds one report's layout and settings and keeps them consistent: an ordered list of sections, a
 * flattened pageLines list built from their lines, record and group sort fields, bursting fields,
 * alerts, formulas, linked objects, subreports, page and margin values, and a reportOptions
 * holder. A new report gets its default sections from A (G, VA, boolean, boolean); a stored one is
 * made by the static F, which runs G to read items in the order M writes them. The constructor
 * starts a structure change with ਅ and ò ends it; while it lasts, the lazily rebuilt fieldsInUse
 * cache cannot be rebuilt. ष empties that cache after edits, and g, ণ and ছ rebuild it on demand.
 * Edit methods usually post an event, often with an undo object, to the owning document through
 * its A method and then call its C (true). A subreport's definition takes its printer and font
 * manager from the main definition, reached through the document.
 */
package com.jalrolor.reports.F;

import com.renrotor.reports.crprompting.CRPromptingException;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.D.D_2;
import com.jalrolor.reports.D.N.B;
import com.jalrolor.reports.F.C.A;
import com.jalrolor.reports.F.C.C;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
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

class ReportDefinition implements qD, com.jalrolor.reports.D.z
{
    /**
     * Logs under a fixed name string rather than under this class's name, so filtering by class
     * name will not catch these messages.
     */
    private static final Logger LOG = Logger.getLogger ("com.jalrolor.reports.F.vC");

    /**
     * Factor passed to the margins' A method in both ঊ and फ़ before use; changing it changes both
     * results.
     */
    private static final int MARGIN_SCALE = 360;

    /**
     * Owning document, which the constructor requires to be non-null; উ () returns it, and most
     * edits post their events to it.
     */
    ZA document = null;
    /**
     * Set by ਅ and cleared by ò. While it is true, buildFieldsInUse refuses to rebuild fieldsInUse
     * and setDependentOption does not call the document's C (true).
     */
    private boolean structureChanging = false;

    /**
     * Many getters and setters below forward to this holder. G reads it after the alerts, M writes
     * it after them, and A (wA) compares it value by value.
     */
    private cF reportOptions = new cF ();

    /**
     * Must be set before createFieldManager runs, because the field manager is built from it; G
     * replaces it with the one read from the stream.
     */
    private com.jalrolor.reports.F.A.G dataInterface = null;
    /**
     * Created once per definition, either by createFieldManager or by WH.B in G; both paths
     * require it to be null first.
     */
    private WH fieldManager = null;
    /**
     * Cache of the fields this report uses plus their dependencies. An empty set means stale:
     * buildFieldsInUse rebuilds only when the set is empty, and ष clears it.
     */
    private Set fieldsInUse = new HashSet ();
    /**
     * Kept apart from fieldsInUse: h fills it and f queries it, and ष does not clear it, so
     * entries stay for the life of this definition.
     */
    private Set<jG> fieldsInUseSet = new HashSet<jG> ();
    /**
     * Each entry is attached with B (this) when added and detached with A (this) when removed;
     * field names are unique ignoring case, which Æ checks.
     */
    private List<dE> burstingFields = new ArrayList<dE> ();
    /**
     * Only true when it was requested and ई () was true at that moment; see setDependentOption.
     */
    private boolean dependentOptionEnabled = false;
    private boolean alwaysSortLocally = false;
    private boolean needToVerifyForDbDriverUpgrade = false;

    /**
     * Created in A (G, ...) or in G; in G it is created before the stream tells whether a stored
     * prompt manager block exists.
     */
    private $C promptManager = null;
    /**
     * createFieldManager creates the six formula fields empty. G reads record selection, record
     * search and group selection when the stream flags them, leaves them null otherwise, and
     * recreates the other three empty.
     */
    private vB recordSelectionFormula = null;
    private vB groupSelectionFormula = null;
    private vB recordSearchFormula = null;
    private vB groupSearchFormula = null;
    private vB placeholderFormula = null;
    private vB secondPlaceholderFormula = null;
    /**
     * Holds bC entries; R and Q replace the whole list with copies of the given items rather than
     * the items themselves.
     */
    private List recordSortFields = new ArrayList ();
    private List groupSortFields = new ArrayList ();
    /**
     * A single shared instance: A (U) switches its strength between TERTIARY and SECONDARY, and ঈ
     * hands out this same object.
     */
    private Collator collator = Collator.getInstance ();// Only access this via
    // the comparator interface;

    private com.jalrolor.reports.D.U textMode = com.jalrolor.reports.D.U.B_3;
    /**
     * Only the main document creates one; a subreport keeps null here and ट asks the main
     * definition instead.
     */
    private D_2 fontManager = null;
    /**
     * Stored margins; when they are not valid, ঊ builds margins from the printer instead.
     */
    private com.jalrolor.reports.D.EA pageMargins = com.jalrolor.reports.D.EA.A;

    /**
     * When true, A (VA, boolean) recomputes pageMargins for the new printer; ô only allows true
     * while pageMargins is valid.
     */
    private boolean marginsAutoUpdate = false;
    /**
     * Null on a subreport, where श returns the parent's printer. M writes subPrinter in this
     * field's place when subPrinter is set.
     */
    private com.jalrolor.reports.D.VA printer = null;
    private com.jalrolor.reports.D.VA subPrinter = null;
    /**
     * II sections in list order: त's section when present, then ह's, the group area pairs, and ऱ's
     * last. A (II._D, int, boolean) and A (II[]) keep ऱ's section last.
     */
    private List sections = new ArrayList ();
    /**
     * The A_2 lines of every section, flattened into page order. ঝ and A (II[]) rebuild it, and
     * insertPageLine and the line removal methods patch it. R and C (JH) use an index into this
     * list as a line id, so reordering the list changes those ids.
     */
    private List pageLines = new ArrayList ();
    /**
     * Linked objects, looked up by the short code from ɑ (); F picks a free code. T never adds the
     * same object twice.
     */
    private List linkedObjects = new ArrayList ();
    /**
     * Each entry carries a short code from ǡ (); D chooses one that no entry uses.
     */
    private List formulaList = new ArrayList ();
    /**
     * Holds no duplicates: B (GG) adds only when indexOf finds nothing.
     */
    private List<GG> examiners = new ArrayList<GG> ();
    private List subreports = new ArrayList ();
    private boolean suppressPrintingIfNoRecordsSelected = false;

    private boolean savedOptionFlag = true;
    private boolean extraReportOption = false;
    private boolean showTriggeredAlerts = true;
    private com.jalrolor.reports.D.A.h pageOrientation = com.jalrolor.reports.D.A.h.E;
    private JF reportStyle = JF.Q;
    /**
     * Optional; while it is null, ॠ, D (UE) and Ī answer with an empty list, -1 or null.
     */
    private rE._B gridHandler = null;
    private JG fieldBase = JG.C;
    private List reportAlerts = new ArrayList ();

    /**
     * G reads it only when the stream's cross-tab flag is set and otherwise creates it empty; M
     * derives that flag from formulaList.
     */
    private BE crossTabs = null;
    private boolean readOnly = false;
    /**
     * -1 means not computed; ৱ fills it, and B (EA) and A (VA, boolean) reset it.
     */
    private int cachedContentWidth = -1;
    /**
     * Names passed to Ï. TreeSet.add returns false for a repeat, so Ï reports whether a name was
     * new. শ clears the set.
     */
    private SortedSet usedXmlNames = new TreeSet ();
    private JA textInfo;
    private boolean useLocalizedXmlTypeName;
    private boolean xmlExportFlag;
    private QG summaryMode = QG.L;
    private String summaryModeName;
    /**
     * Only values 2 through 9 widen the page in औ; 0, 1 and 10 or more leave the printer's width
     * as it is.
     */
    private int pageWidthMultiplier;
    private Z reportAttributes;
    private boolean keepImageColourDepth = false;
    private boolean isOldHyperlink = true;
    /**
     * Maps each key from C (aA) to the list of links that share it; ষ reports keys with more than
     * one link and then clears the map.
     */
    private MultiMap imageLinksByKey = new MultiHashMap ();
    /**
     * Set by ষ and never cleared within this class.
     */
    private boolean duplicateImageLinksFound = false;
    private _B specialFields;
    /**
     * Holds the four formulas that the custom page settings block writes and reads.
     */
    private SE summaryValues = new SE ();
    private com.jalrolor.reports.D.HA pageSize = null;
    /**
     * Page count for the custom page settings; readCustomPageSettings sets it from the stream or
     * derives it from the page size.
     */
    private int pageCount = 1;
    private boolean customPageOption;
    private boolean hasCustomPageSettings = false;
    private k customData = null;
    private String exportName;
    /**
     * Optional; M writes it only when ਈ () is true, and G reads it only when that flag was stored.
     */
    private RH reportHeader = null;
    /**
     * Created with this definition; each rebuilt fieldsInUse set is passed to it before it becomes
     * fieldsInUse.
     */
    private final qD._A listener = new qD._A (this);
    /**
     * M writes this width with H and G reads it back with K; setProperty and ঌ expose it as well.
     */
    private int previewPanelWidth = 0;
    /**
     * Property keys accepted by setProperty and returned by ঌ; the four reportImportInfo keys go
     * to the object from উ ().Â () rather than to fields here.
     */
    private static final String KEY_PREVIEW_PANEL_WIDTH            = "previewPanelWidth";
    private static final String KEY_DATE_TIME_WRITE                = "reportImportInfo.dateTimeWrite";
    private static final String KEY_REIMPORT_OPTION                = "reportImportInfo.reportReimportOption";
    private static final String KEY_LAST_IMPORT_DATE_TIME          = "reportImportInfo.lastImportDateTime";
    private static final String KEY_LOADED_DOC_PATH                = "reportImportInfo.strLoadedDocPath";
    private static final String KEY_SUPPRESS_PRINTING              = "SuppressPrintingIfNoRecordsSelected";
    private static final String KEY_OLD_HYPERLINK                  = "isOldHyperlink";
    private static final String KEY_VERIFY_DB_DRIVER               = "needToVerifyForDbDriverUpgrade";
    private static final String KEY_KEEP_IMAGE_DEPTH               = "keepImageColourDepth";
    private static final String KEY_PAGE_WIDTH_MULTIPLIER          = "pageWidthMultiplier";
    private static final String KEY_SHOW_TRIGGERED_ALERTS          = "showTriggeredAlerts";
    private static final String KEY_READ_ONLY                      = "readOnly";
    private static final String KEY_REPORT_STYLE                   = "reportStyle";
    private static final String KEY_ALWAYS_SORT_LOCALLY            = "alwaysSortLocally";

    /**
     * Requires a non-null document and begins a structure change through ਅ, so structureChanging
     * stays true until ò runs. textInfo starts fresh and customData starts from the document's
     * locale through ऒ; G may fill textInfo and replace customData from a stream.
     */
    ReportDefinition(ZA document)
    {
        B.A (document != null);
        this.document = document;
        ਅ ();
        textInfo = new JA ();
        customData = new k (true, ऒ ());
    }

    /**
     * Empties the definition. R and Q with empty lists detach every sort field, and ৡ and ল detach
     * the bursting fields and alerts. Each section then gets k.ó and is removed through the
     * iterator, which avoids a ConcurrentModificationException. Last, the data interface gets W ()
     * if there is one.
     */
    void ঢ়()
    {
        R (Collections.EMPTY_LIST);
        Q (Collections.EMPTY_LIST);
        ৡ ();
        ল ();

        Iterator it = sections.iterator ();
        while (it.hasNext ())
        {
            II sec = (II) it.next ();
            sec.A (com.jalrolor.reports.D.k.ó);
            it.remove ();
        }

        if (dataInterface != null)
        {
            dataInterface.W ();
        }
    }

    /**
     * Event callback that acts only on code 2. A bC receiver is detached with A (this) and removed
     * from whichever sort list holds it, and a dE receiver is handled the same way for
     * burstingFields; any other receiver or code is ignored.
     */
    public void A(Object receiver, com.jalrolor.reports.D.k event, Object argument)
    {
        switch (event.A ())
        {
            case 2 :
                if (receiver instanceof bC)
                {
                    bC sortField = (bC) receiver;
                    sortField.A (this);
                    B.A (recordSortFields.indexOf (sortField) != -1 || groupSortFields
                            .indexOf (sortField) != -1);
                    recordSortFields.remove (sortField);
                    groupSortFields.remove (sortField);
                    break;
                }
                if (receiver instanceof dE)
                {
                    dE bursting = (dE) receiver;
                    bursting.A (this);
                    B.A (burstingFields.indexOf (bursting) != -1);
                    burstingFields.remove (bursting);
                }
                break;
            default :
                break;
        }
    }

    /**
     * Shorthand for a new report with no printer, with the page header section and with options
     * reset; the null printer also makes the full method call ò (true) at its end.
     */
    void A(com.jalrolor.reports.F.A.G dataInterface)
    {
        A (dataInterface, null, true, true);
    }

    /**
     * Builds the default structure of a new, empty definition. The order matters: dataInterface
     * must be set before createFieldManager runs, and the sections must exist before their lines
     * are copied into pageLines.
     */
    void A(com.jalrolor.reports.F.A.G dataInterface, com.jalrolor.reports.D.VA printer,
            boolean hasPageHeader, boolean resetOptions)
    {
        B.A (dataInterface != null);
        this.dataInterface = dataInterface;
        // Only the main document owns a printer and a font manager, taking VA.A (false) when no
        // printer is given. For a subreport the code only checks, through B.A, that no printer is
        // passed and that it holds neither; श and ट reach the parent instead.
        if (document.isMainDocument ())
        {
            this.printer = printer;
            if (this.printer == null)
            {
                this.printer = com.jalrolor.reports.D.VA.A (false);
            }
            B.A (this.printer != null);
            fontManager = new D_2 ();
            B.A (fontManager != null);
        }
        else
        {
            B.A (printer == null,
                    "A subreport uses the printer and font manager of its parent");
            B.A (this.printer == null,
                    "A subreport uses the printer and font manager of its parent");
            B.A (fontManager == null,
                    "A subreport uses the printer and font manager of its parent");
        }

        // Options are reset before the text mode is derived from them, so a reset also resets the
        // collation strength.
        if (resetOptions)
        {
            reportOptions.T ();
        }

        // With case sensitivity on, the text mode is U.B_3 and collation is TERTIARY; with it off,
        // the mode is U.A and collation is SECONDARY.
        if (ਊ ())
        {
            A (com.jalrolor.reports.D.U.B_3);
        }
        else
        {
            A (com.jalrolor.reports.D.U.A);
        }
        crossTabs = new BE ();

        promptManager = new $C (this);

        createFieldManager ();
        specialFields = new _B ();

        // Sections are added as pageHeader (optional), rHeader, then rFooter, which leaves the
        // footer last.
        II._A pageHeader = null;
        if (hasPageHeader)
        {
            pageHeader = new II._A (this);
            sections.add (pageHeader);
        }

        II._B rHeader = new II._B (this);
        sections.add (rHeader);
        II._C rFooter = new II._C (this);
        sections.add (rFooter);

        // Uses the same order ঝ produces for these sections: rHeader's first Ĉ line, pageHeader's,
        // rFooter's, then rHeader's and pageHeader's first ć lines.
        pageLines.add (rHeader.Ĉ (0));
        if (hasPageHeader)
        {
            pageLines.add (pageHeader.Ĉ (0));
        }

        pageLines.add (rFooter.Ĉ (0));
        pageLines.add (rHeader.ć (0));
        if (hasPageHeader)
        {
            pageLines.add (pageHeader.ć (0));
        }

        // Only a null printer argument ends the structure change here, with validation skipped;
        // when a printer is given, structureChanging is still true on return.
        if (printer == null)
        {
            ò (true);
        }
    }

    public ZA উ()
    {
        return document;
    }

    public void Ã(String exportName)
    {
        this.exportName = exportName;
    }

    /**
     * Never returns null: an unset name reads as the empty string, which is what M writes.
     */
    public String भ()
    {
        if (exportName == null)
            return "";
        return exportName;
    }

    /**
     * Runs once per definition, since each check below requires its field to be still null. It
     * builds the field manager from dataInterface, calls its Z, and then creates six empty vB
     * formulas bound to it, each with its own rD._B kind.
     */
    private void createFieldManager()
    {
        B.A (dataInterface != null);
        B.A (fieldManager == null);
        fieldManager = new WH (dataInterface);

        fieldManager.Z ();
        B.A (recordSelectionFormula == null);
        recordSelectionFormula = new vB (fieldManager, "", rD._B.i);
        B.A (groupSelectionFormula == null);
        groupSelectionFormula = new vB (fieldManager, "", rD._B.H);
        B.A (recordSearchFormula == null);
        recordSearchFormula = new vB (fieldManager, "", rD._B.Y);
        B.A (groupSearchFormula == null);
        groupSearchFormula = new vB (fieldManager, "", rD._B.N);
        B.A (placeholderFormula == null);
        placeholderFormula = new vB (fieldManager, "", rD._B.V);
        B.A (secondPlaceholderFormula == null);
        secondPlaceholderFormula = new vB (fieldManager, "", rD._B.C);
    }

    /**
     * A subreport walks to the main definition through document.Í ().Ù () and asks it, which may
     * recurse further for nested subreports.
     */
    public com.jalrolor.reports.D.VA श()
    {
        if (document.isMainDocument ())
        {
            return printer;
        }
        return document.Í ().Ù ().श ();
    }

    /**
     * Delegates the same way as श, so a subreport's font manager is the main definition's.
     */
    public D_2 ट()
    {
        if (document.isMainDocument ())
        {
            return fontManager;
        }
        return document.Í ().Ù ().ट ();
    }

    /**
     * Built from ट () and this document's locale, so a subreport uses the parent's font manager
     * with its own locale.
     */
    public com.jalrolor.reports.D.RA Ģ(int ppi)
    {
        return tH.A (ट (), ऒ (), ppi);
    }

    public yD ঘ()
    {
        return fieldManager;
    }

    public _B এ()
    {
        return specialFields;
    }

    public int ञ()
    {
        return sections.size ();
    }

    public II ġ(int sectionN)
    {
        return (II) sections.get (sectionN);
    }

    /**
     * Counts the sections whose Յ () is true; ħ accepts indexes from 0 to this count minus 1.
     */
    public int getNGroupAreaPairs()
    {
        int result = 0;
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            if (ġ (i).Յ ())
                ++result;
        }
        return result;
    }

    /**
     * Returns the Nth section with Յ () true, in list order, or null when there are fewer.
     * Example: with sections [header, g0, g1, footer] and N = 1, g0 only decrements N and g1 is
     * returned.
     */
    public II._D ħ(int groupAreaPairN)
    {
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            II section = ġ (i);
            if (section.Յ ())
            {
                if (groupAreaPairN == 0)
                {
                    return (II._D) section;
                }
                --groupAreaPairN;
            }
        }
        return null;
    }

    /**
     * Maps a group level onto a section: 0 is ह's section, levels 1 to n are group pairs 0 to n-1,
     * and n + 1 is ऱ's section. Example: with 2 group pairs, level 2 gives ħ (1) and level 3 gives
     * the footer.
     */
    public II ģ(int groupLevel)
    {
        if (groupLevel == 0)
        {
            return ह ();
        }
        // Every level above n reaches ऱ; only n + 1 satisfies the condition passed to B.A.
        if (groupLevel > getNGroupAreaPairs ())
        {
            B.A (groupLevel == getNGroupAreaPairs () + 1,
                    "Failed Assert: groupLevel == getNGroupAreaPairs () + 1");
            return ऱ ();
        }
        return ħ (groupLevel - 1);
    }

    /**
     * Counts only the group pairs whose condition's ڢ () equals RC.B_3; Ħ indexes within that
     * subset.
     */
    public int ऐ()
    {
        int result = 0;
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            II section = ġ (i);
            if (section.Յ () && ((II._D) section).ո ().ڢ () == RC.B_3)
                ++result;
        }
        return result;
    }

    /**
     * Works like ħ but skips group pairs whose condition's ڢ () is not RC.B_3.
     */
    public II._D Ħ(int summaryGroupAreaPairN)
    {
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            II section = ġ (i);
            if (section.Յ ())
            {
                II._D groupAreaPair = (II._D) section;
                if (groupAreaPair.ո ().ڢ () == RC.B_3)
                {
                    if (summaryGroupAreaPairN == 0)
                        return groupAreaPair;
                    --summaryGroupAreaPairN;
                }
            }
        }
        return null;
    }

    /**
     * Asks each section for the hG of this field, in list order; the first non-null answer wins.
     */
    public hG l(jG field)
    {
        for (int s = 0; s < sections.size (); ++s)
        {
            hG obj = ((II) sections.get (s)).U (field);
            if (obj != null)
                return obj;
        }
        return null;
    }

    /**
     * Matches the condition's field by identity and its direction by value; when no pair matches,
     * it throws the exception from II._D._A.H () instead of returning null.
     */
    public II._D G(jG groupField, int groupDirection) throws II._D._A
    {
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            II section = ġ (i);
            if (section.Յ ())
            {
                II._D groupAreaPair = (II._D) section;
                C_2 cond = groupAreaPair.ո ();
                if (cond.ڦ () == groupField && cond.ڥ () == groupDirection)
                {
                    return groupAreaPair;
                }
            }
        }
        throw II._D._A.H ();
    }

    /**
     * First section with գ () true; null for a report built without one.
     */
    public II._A त()
    {
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            II section = ġ (i);
            if (section.գ ())
                return (II._A) section;
        }
        return null;
    }

    /**
     * First section with զ () true, searching from the start of the list.
     */
    public II._B ह()
    {
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            II section = ġ (i);
            if (section.զ ())
                return (II._B) section;
        }
        return null;
    }

    /**
     * Searches from the end, because the section with Ր () true is kept last.
     */
    public II._C ऱ()
    {
        for (int i = ञ () - 1; i >= 0; --i)
        {
            II section = ġ (i);
            if (section.Ր ())
                return (II._C) section;
        }
        return null;
    }

    public int ढ़()
    {
        return pageLines.size ();
    }

    public A_2 ğ(int lineN)
    {
        return (A_2) pageLines.get (lineN);
    }

    public vB ळ()
    {
        return recordSelectionFormula;
    }

    public vB छ()
    {
        return groupSelectionFormula;
    }

    public vB ज़()
    {
        return recordSearchFormula;
    }

    public vB ल()
    {
        return groupSearchFormula;
    }

    public int ज()
    {
        return recordSortFields.size ();
    }

    public bC Ġ(int recordSortFieldN)
    {
        return (bC) recordSortFields.get (recordSortFieldN);
    }

    public int प()
    {
        return groupSortFields.size ();
    }

    public bC ĥ(int groupSortFieldN)
    {
        return (bC) groupSortFields.get (groupSortFieldN);
    }

    /**
     * Returns -1 when the line is not in pageLines.
     */
    public int X(A_2 line)
    {
        return pageLines.indexOf (line);
    }

    /**
     * Returns a read-only view, or an empty list rather than null when there is no grid handler.
     */
    public List<UE> ॠ()
    {
        if (null == gridHandler)
            return Collections.emptyList ();

        return Collections.unmodifiableList (gridHandler.A ());
    }

    /**
     * Finds the element's position by identity among the grid handler's entries; returns -1 when
     * it is absent or there is no handler.
     */
    public int D(UE externalField)
    {
        if (gridHandler == null)
        {
            return -1;
        }
        for (int i = 0; i < gridHandler.E (); i++)
        {
            if (gridHandler.B (i) == externalField)
                return i;
        }
        return -1;
    }

    /**
     * An index outside 0 to E () - 1 gives null instead of an exception.
     */
    public UE Ī(int externalFieldN)
    {
        if (gridHandler == null)
        {
            return null;
        }
        if (externalFieldN >= 0 && externalFieldN < gridHandler.E ())
        {
            return gridHandler.B (externalFieldN);
        }
        return null;
    }

    public rE._B ग़()
    {
        return gridHandler;
    }

    /**
     * Calls H () on the previous handler only when a different handler, or null, replaces it;
     * setting the same instance again does nothing more.
     */
    public void A(rE._B gridHandler)
    {
        if (null != this.gridHandler && gridHandler != this.gridHandler)
        {
            this.gridHandler.H ();
        }
        this.gridHandler = gridHandler;
    }

    /**
     * top selects ի () and otherwise Տ () is used; returns null when the section does not exist.
     */
    public iB A(com.jalrolor.reports.D.A.J sectionType, int groupN, boolean top)
    {
        II section = A (sectionType, groupN);
        if (section == null)
        {
            return null;
        }
        return top ? section.ի () : section.Տ ();
    }

    /**
     * Section kind code 1 gives त (), 2 gives ह (), 3 gives group pair groupN through ħ, and 4
     * gives ऱ (). groupN matters only for code 3, and any other code gives null.
     */
    public II A(com.jalrolor.reports.D.A.J sectionType, int groupN)
    {
        II section = null;

        switch (sectionType.A ())
        {
            case 1 :
                section = त ();
                break;
            case 2 :
                section = ह ();
                break;
            case 3 :
                section = ħ (groupN);
                break;
            case 4 :
                section = ऱ ();
                break;
            default :
                break;
        }
        return section;
    }

    /**
     * Returns null when the section part is missing or lineN is not below its ʱ () count; a
     * negative lineN is not checked here.
     */
    public A_2 A(com.jalrolor.reports.D.A.J sectionType, int lineN, int groupN, boolean top)
    {
        iB pageInfo = A (sectionType, groupN, top);
        if (pageInfo == null)
        {
            return null;
        }
        if (lineN >= pageInfo.ʱ ())
        {
            return null;
        }
        return pageInfo.æ (lineN);
    }

    public A_2 A(uC reference)
    {
        return A (reference.N (), reference.P (), reference.M (), reference.G ());
    }

    public iB A(YE ref)
    {
        return A (ref.L (), ref.K (), ref.F ());
    }

    public int E(II section)
    {
        return sections.indexOf (section);
    }

    /**
     * Collects into one list in pageLines order, with each line appending its own items through D;
     * न and क़ do the same through G and H.
     */
    public List ऊ()
    {
        ArrayList result = new ArrayList ();
        for (int i = 0; i < ढ़ (); ++i)
        {
            ğ (i).D (result);
        }
        return result;
    }

    public List न()
    {
        ArrayList result = new ArrayList ();
        for (int i = 0; i < ढ़ (); ++i)
        {
            ğ (i).G (result);
        }
        return result;
    }

    public List क़()
    {
        ArrayList result = new ArrayList ();
        for (int i = 0; i < ढ़ (); ++i)
        {
            ğ (i).H (result);
        }
        return result;
    }

    /**
     * True when the field manager returns a formula for eH.Á and g reports it in use. Otherwise a
     * subreport also checks its own alerts for α (). Every definition then asks each of its
     * subreports' definitions, so the answer covers nested subreports.
     */
    public boolean र()
    {
        LI selectFormula = fieldManager.B (eH.Á);
        if (selectFormula == null)
        {
            return false;
        }

        if (g (selectFormula))
        {
            return true;
        }

        if (!document.isMainDocument ())
        {
            int nAlerts = getNReportAlerts (false);
            for (int i = 0; i < nAlerts; ++i)
            {
                if (I (i, false).α ())
                {
                    return true;
                }
            }
        }
        for (int i = 0; i < इ (); ++i)
        {
            if (Ĩ (i).œ ().र ())
            {
                return true;
            }
        }
        return false;
    }

    public List ই()
    {
        return sections;
    }

    public com.jalrolor.reports.F.A.G অ()
    {
        return dataInterface;
    }

    /**
     * Content width, cached until the margins or printer change: the width from औ () minus margins
     * D () and E () from ঊ (). Example: width 12240 with margins 720 and 720 gives 10800.
     */
    public int ৱ()
    {
        if (cachedContentWidth == -1)
        {
            com.jalrolor.reports.D.HA paperSize = औ ();
            com.jalrolor.reports.D.EA margins = ঊ ();
            cachedContentWidth = paperSize.A () - (margins.E () + margins.D ());
        }
        return cachedContentWidth;
    }

    /**
     * For a multiplier from 2 to 9, the width between margins D () and E () is multiplied and the
     * margins are added back once. Example: width 12000, margins 600 and 600, multiplier 3 gives
     * (12000 - 1200) * 3 + 1200 = 33600. The height is unchanged.
     */
    public com.jalrolor.reports.D.HA औ()
    {
        com.jalrolor.reports.D.HA printerSize = श ().T ();

        int multiplier = this.pageWidthMultiplier;

        if (multiplier > 1 && multiplier < 10)
        {
            com.jalrolor.reports.D.EA margins = ঊ ();
            int width = (printerSize.A () - (margins.D () + margins.E ())) * multiplier
                    + (margins.D () + margins.E ());
            printerSize = new com.jalrolor.reports.D.HA (width, printerSize.B ());
        }
        return printerSize;
    }

    /**
     * The size inside all four margins of the widened page from औ.
     */
    public com.jalrolor.reports.D.HA ॡ()
    {
        com.jalrolor.reports.D.HA size = औ ();
        com.jalrolor.reports.D.EA margins = ঊ ();
        return new com.jalrolor.reports.D.HA (size.A () - (margins.D () + margins.E ()),
                size.B () - (margins.C () + margins.F ()));
    }

    public vB क()
    {
        return placeholderFormula;
    }

    public vB फ()
    {
        return secondPlaceholderFormula;
    }

    /**
     * Locale of the owning document; each subreport uses its own document's locale.
     */
    public Locale ऒ()
    {
        return document.µ ();
    }

    public com.jalrolor.reports.D.U ड़()
    {
        return textMode;
    }

    /**
     * Does work only on a change. U.B_3 sets TERTIARY strength and any other mode sets SECONDARY;
     * ঈ hands out this same collator, so comparisons made by its holders change too.
     */
    void A(com.jalrolor.reports.D.U newTextMode)
    {
        if (textMode != newTextMode)
        {
            textMode = newTextMode;
            if (textMode == com.jalrolor.reports.D.U.B_3)
            {
                collator.setStrength (Collator.TERTIARY);
            }
            else
            {
                collator.setStrength (Collator.SECONDARY);
            }
        }
    }

    public Comparator ঈ()
    {
        return collator;
    }

    /**
     * The case-sensitivity option as stored in reportOptions; textMode follows it through
     * setCaseSensitive and through the calls made after loading.
     */
    boolean ਊ()
    {
        return reportOptions.A ();
    }

    /**
     * Stores the flag and then derives textMode again, so the collation strength matches the new
     * setting.
     */
    private void setCaseSensitive(boolean flag)
    {
        reportOptions.O (flag);

        if (ਊ ())
        {
            A (com.jalrolor.reports.D.U.B_3);
        }
        else
        {
            A (com.jalrolor.reports.D.U.A);
        }
    }

    public cF ओ()
    {
        return reportOptions;
    }

    /**
     * Returns a snapshot built from this definition; A (wA) applies one back.
     */
    public wA প()
    {
        return new wA (this);
    }

    /**
     * Applies a snapshot. Each value that differs is written through and sets dirty, so one k.£
     * event and one C (true) follow at the end. A null snapshot throws IllegalArgumentException.
     * Values are applied one after another, so an exception part way through leaves the earlier
     * ones set and posts nothing.
     */
    void A(wA snap) throws mC
    {
        if (snap == null)
        {
            throw new IllegalArgumentException ();
        }

        boolean dirty = false;

        // This value is applied first; the save-summaries check further down reads ñ () after this
        // update.
        if (snap.Q () != উ ().ñ ())
        {
            উ ().I (snap.Q ());
            dirty = true;
        }

        boolean printingOptionsChanged = false;

        // These three values go through ü, ø and û and share one printingOptionsChanged flag,
        // which is folded into dirty after them.
        if (snap.J () != reportOptions.G ())
        {
            ü (snap.J ());
            printingOptionsChanged = true;
        }
        if (snap.Y () != reportOptions.X ())
        {
            reportOptions.A (snap.Y ());
            dirty = true;
        }
        if (snap.D () != reportOptions.M ())
        {
            ø (snap.D ());
            printingOptionsChanged = true;
        }
        if (snap.K () != reportOptions.D ())
        {
            û (snap.K ());
            printingOptionsChanged = true;
        }
        if (printingOptionsChanged)
        {
            dirty = true;
        }

        // Applied only for the main document; ú then copies the value into every subreport's
        // options as well.
        if (snap.U () != reportOptions.R () && উ ().isMainDocument ())
        {
            ú (snap.U ());
            dirty = true;
        }

        if (snap.Z () != reportOptions.Q ())
        {
            reportOptions.G (snap.Z ());
            dirty = true;
        }
        if (snap.B () != reportOptions.P ())
        {
            reportOptions.A (snap.B ());
            dirty = true;
        }
        if (snap.P () != reportOptions.J ())
        {
            reportOptions.M (snap.P ());
            dirty = true;
        }
        if (snap.S () != reportOptions.K ())
        {
            reportOptions.L (snap.S ());
            dirty = true;
        }
        if (snap.X () != ए ())
        {
            ñ (snap.X ());
            dirty = true;
        }
        // Goes through setCaseSensitive so that textMode and the collation follow the new value.
        if (snap.M () != reportOptions.A ())
        {
            setCaseSensitive (snap.M ());
            dirty = true;
        }
        if (snap.H () != reportOptions.E ())
        {
            reportOptions.R (snap.H ());
            dirty = true;
        }
        if (snap.C () != reportOptions.N ())
        {
            reportOptions.F (snap.C ());
            dirty = true;
        }
        if (snap.R () != reportOptions.C ())
        {
            reportOptions.N (snap.R ());
            dirty = true;
        }
        // Turning snap.A () on while উ ().ñ () is false throws uA; ñ () already reflects the
        // snap.Q () value applied above.
        if (snap.A () != উ ().ß ())
        {
            if (!উ ().ñ () && snap.A ())
            {
                throw new uA (MI.B (), "SetSaveSummariesWithReportError");
            }
            উ ().L (snap.A ());
            dirty = true;
        }
        if (snap.I ().A () != reportOptions.W ())
        {
            reportOptions.A (snap.I ().A ());
            dirty = true;
        }
        if (snap.E () != reportOptions.O ())
        {
            reportOptions.S (snap.E ());
            dirty = true;
        }
        if (snap.L () != reportOptions.B ())
        {
            reportOptions.K (snap.L ());
            dirty = true;
        }
        if (snap.N () != reportOptions.H ())
        {
            reportOptions.C (snap.N ());
            dirty = true;
        }
        if (snap.F () != reportOptions.F ())
        {
            reportOptions.B (snap.F ());
            dirty = true;
        }
        if (snap.T () != reportOptions.I ())
        {
            reportOptions.T (snap.T ());
            dirty = true;
        }
        if (snap.G () != reportOptions.V ())
        {
            reportOptions.E (snap.G ());
            dirty = true;
        }
        if (snap.V () != reportOptions.S ())
        {
            reportOptions.D (snap.V ());
            dirty = true;
        }
        if (snap.O () != reportOptions.L ())
        {
            reportOptions.I (snap.O ());
            dirty = true;
        }
        if (snap.W () != reportOptions.U ())
        {
            reportOptions.H (snap.W ());
            dirty = true;
        }
        // Posts one event however many values changed.
        if (dirty)
        {
            উ ().A (com.jalrolor.reports.D.k.£, null);
            উ ().C (true);
        }
    }

    /**
     * M stores this option with its own flag, G reads it back when present, and A (wA) compares it
     * through ए.
     */
    public boolean ए()
    {
        return extraReportOption;
    }

    void ñ(boolean value)
    {
        extraReportOption = value;
    }

    /**
     * Resets the width cache so ৱ recomputes with the new margins, then calls the document's C
     * (true).
     */
    void B(com.jalrolor.reports.D.EA margins)
    {
        cachedContentWidth = -1;
        pageMargins = margins;
        উ ().C (true);
    }

    public com.jalrolor.reports.D.EA ঙ()
    {
        return pageMargins;
    }

    /**
     * Valid stored margins win. Otherwise the printer's margins from श ().S (), or EA.H when those
     * are null, go through A (MARGIN_SCALE) and are combined with the stored ones by B.
     */
    public com.jalrolor.reports.D.EA ঊ()
    {
        if (pageMargins.isValid ())
        {
            return pageMargins;
        }
        com.jalrolor.reports.D.EA margins = श ().S ();
        if (margins == null)
        {
            LOG.info ("Cannot calculate printer margins. Using default margins.");
            B.A (false);
            margins = com.jalrolor.reports.D.EA.H;
        }
        return margins.A (MARGIN_SCALE).B (pageMargins);
    }

    /**
     * Reads the printer field directly rather than going through श (), and does not combine the
     * result with pageMargins.
     */
    public com.jalrolor.reports.D.EA फ़()
    {
        com.jalrolor.reports.D.EA margins = printer.S ();
        if (margins == null)
        {
            LOG.info ("Cannot calculate printer margins. Using default margins.");
            B.A (false);
            margins = com.jalrolor.reports.D.EA.H;
        }
        return margins.A (MARGIN_SCALE);
    }

    /**
     * Auto update may only be switched on while pageMargins is valid, and the static A (VA, VA,
     * EA) also checks that the old margins are valid.
     */
    void ô(boolean autoUpdate)
    {
        B.A (!autoUpdate || pageMargins.isValid (),
                "Failed Assert: !autoUpdate ||pageMargins.isValid ()");
        marginsAutoUpdate = autoUpdate;
    }

    public boolean ऩ()
    {
        return marginsAutoUpdate;
    }

    public com.jalrolor.reports.D.A.h ऴ()
    {
        return pageOrientation;
    }

    public void A(com.jalrolor.reports.D.A.h orientation)
    {
        pageOrientation = orientation;
    }

    public JF च()
    {
        return reportStyle;
    }

    void A(JF reportStyle)
    {
        this.reportStyle = reportStyle;
    }

    public boolean ध()
    {
        return readOnly;
    }

    void ó(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Scans every object on every page line: a $G object sets flag B on flags and an lF object
     * sets flag D. Flags are only ever set to true here, never cleared.
     */
    void A(AB flags)
    {
        int nLines = ढ़ ();
        for (int i = 0; i < nLines; ++i)
        {
            A_2 line = ğ (i);
            B.A (line != null);

            int nObjects = line.ʛ ();
            for (int j = 0; j < nObjects; ++j)
            {
                hA obj = line.Ü (j);
                B.A (obj != null);

                if (obj instanceof $G)
                {
                    flags.B (true);
                }
                else if (obj instanceof lF)
                {
                    flags.D (true);
                }
            }
        }
    }

    public int इ()
    {
        return subreports.size ();
    }

    public q Ĩ(int n)
    {
        return (q) subreports.get (n);
    }

    /**
     * Returns the first subreport whose ř () equals the name ignoring case. A null name throws
     * NullPointerException whenever any subreport exists.
     */
    public q Ä(String subLinkName)
    {
        for (q sub : (List<q>) subreports)
        {
            if (subLinkName.equalsIgnoreCase (sub.ř ()))
            {
                return sub;
            }
        }
        return null;
    }

    /**
     * Matches the subreport's document by identity.
     */
    public q E(ZA doc)
    {
        for (q sub : (List<q>) subreports)
        {
            if (sub.Ś () == doc)
            {
                return sub;
            }
        }
        return null;
    }

    public int ব()
    {
        return formulaList.size ();
    }

    private u getFormula(int f)
    {
        return (u) formulaList.get (f);
    }

    void C(u formula)
    {
        formulaList.add (formula);
    }

    void B(u formula)
    {
        formulaList.remove (formula);
    }

    /**
     * Returns the first formula whose ǡ () code equals the given one, or null if there is none.
     */
    public u C(short code)
    {
        int nFormulas = ব ();
        for (int i = 0; i < nFormulas; ++i)
        {
            u formula = getFormula (i);
            if (formula.ǡ () == code)
            {
                return formula;
            }
        }
        return null;
    }

    short D(u newFormula)
    {
        // Start at a random code and step past codes already in use, wrapping after 255.
        short code = (short) new Random (System.currentTimeMillis ()).nextInt (255);
        // Finds a value from 0 to 255 that no formula's ǡ () equals; each clash bumps the code and
        // rescans from the first formula. Example: starting at 254 with 254 and 255 taken, the
        // code moves to 255 and then wraps to 0.
        boolean done = false;
        while (!done)
        {
            done = true;
            int nFormulas = ব ();
            for (int i = 0; i < nFormulas; ++i)
            {
                if (getFormula (i).ǡ () == code)
                {
                    done = false;
                    if (code < 255)
                    {
                        ++code;
                    }
                    else
                    {
                        code = 0;
                    }
                    break;
                }
            }
        }
        return code;
    }

    /**
     * Counts objects with Ĝ () true across all page lines; ण treats a non-zero count as content.
     */
    int থ()
    {
        int count = 0;
        int nPageLines = ढ़ ();
        for (int i = 0; i < nPageLines; ++i)
        {
            A_2 line = ğ (i);
            int nObjects = line.ʛ ();
            for (int j = 0; j < nObjects; ++j)
            {
                if (line.Ü (j).Ĝ ())
                {
                    count++;
                }
            }
        }
        return count;
    }

    public Z झ()
    {
        return reportAttributes;
    }

    /**
     * A null parent means the report-level attributes; otherwise the object itself receives them.
     */
    void A(hA parent, Z attributes)
    {
        if (parent == null)
        {
            reportAttributes = attributes;
        }
        else
        {
            parent.A (attributes);
        }
    }

    /**
     * Uses the parent's attributes or the report's, replacing a null holder or one that answers ਜ਼
     * () with a new Z before applying. C (true) is called only when applying reports a change.
     */
    void B(hA parent, Collection attrs)
    {
        B.A (attrs != null);

        Z attributes;
        if (parent == null)
        {
            attributes = reportAttributes;
        }
        else
        {
            attributes = parent.ù ();
        }
        if (attributes == null || attributes.ਜ਼ ())
        {
            attributes = new Z (this, parent);
            if (parent == null)
            {
                reportAttributes = attributes;
            }
            else
            {
                parent.A (attributes);
            }
        }

        if (attributes.A (attrs, this, parent))
        {
            উ ().C (true);
        }
    }

    /**
     * Refreshes every field, logging any y error instead of rethrowing it.
     */
    private void refreshDataSource()
    {
        try
        {
            refreshFields (উ ().è (), true);
        }
        catch (com.jalrolor.reports.C.y e)
        {
            LOG.error (e);
        }
    }

    /**
     * Refreshes in this order: T on the field manager, every formula in its B_3 list, the four
     * selection and search formulas, then only the in-use formulas from its G list, and finally R.
     */
    private void refreshFields(com.jalrolor.reports.C.IB reportClientDoc, boolean suppressErrors)
            throws com.jalrolor.reports.C.y
    {
        fieldManager.T ();
        refreshFieldIterator (fieldManager.B_3.iterator (), reportClientDoc, true, true);
        refreshSingleFormula (recordSelectionFormula, reportClientDoc, true, suppressErrors);
        refreshSingleFormula (groupSelectionFormula, reportClientDoc, true, suppressErrors);
        refreshSingleFormula (recordSearchFormula, reportClientDoc, true, suppressErrors);
        refreshSingleFormula (groupSearchFormula, reportClientDoc, true, suppressErrors);
        // refreshAll is false here, so only formulas that g reports in use are compiled; errors
        // follow suppressErrors.
        refreshFieldIterator (fieldManager.G.iterator (), reportClientDoc, false, suppressErrors);

        fieldManager.R ();
    }

    /**
     * Works depth first: each formula's referenced fields from ϩ ().U () are refreshed before the
     * formula, so dependencies compile first. Non-rD fields are skipped. There is no visited set,
     * so a shared dependency is compiled once for each formula that uses it.
     */
    private void refreshFieldIterator(Iterator it, com.jalrolor.reports.C.IB reportClientDoc,
            boolean refreshAll, boolean suppressErrors) throws com.jalrolor.reports.C.y
    {
        while (it.hasNext ())
        {
            jG field = (jG) it.next ();
            if (field instanceof rD)
            {
                rD formula = (rD) field;
                refreshFieldIterator (formula.ϩ ().U ().iterator (), reportClientDoc, refreshAll, suppressErrors);
                refreshSingleFormula (formula, reportClientDoc, refreshAll, suppressErrors);
            }
        }
    }

    private void refreshSingleFormula(rD formula, com.jalrolor.reports.C.IB reportClientDoc,
            boolean refreshAll, boolean suppressErrors) throws com.jalrolor.reports.C.y
    {
        // Skips null formulas and those whose ϩ ().O () is true; without refreshAll, only formulas
        // in use are compiled.
        if (formula != null && !formula.ϩ ().O () && (refreshAll || g (formula)))
        {
            try
            {
                formula.A (reportClientDoc);
            }
            catch (com.jalrolor.reports.C.y e)
            {
                // Errors are dropped when suppressErrors is set; otherwise they are logged and
                // rethrown, which stops the caller's loop.
                if (!suppressErrors)
                {
                    LOG.error (e);
                    throw e;
                }
            }
        }
    }

    private void updateSqlExpressions() throws mC
    {
        for (OF expression : (List<OF>) fieldManager.L)
        {
            // Only SQL expressions that are in use and whose Ҟ () is false get ҝ ().
            if (g (expression) && !expression.Ҟ ())
            {
                expression.ҝ ();
            }
        }
    }

    /**
     * Calls ઘ on the report attributes and ï on every object of every page line.
     */
    private void resetFormulaFlags()
    {
        if (reportAttributes != null)
        {
            reportAttributes.ઘ ();
        }
        int nPageLines = ढ़ ();
        for (int i = 0; i < nPageLines; ++i)
        {
            A_2 line = ğ (i);
            int nObjects = line.ʛ ();
            for (int j = 0; j < nObjects; ++j)
            {
                line.Ü (j).ï ();
            }
        }
    }

    /**
     * Calls ʈ on each page line, then empties the fieldsInUse cache.
     */
    private void clearFormulaCaches()
    {
        for (A_2 line : (List<A_2>) pageLines)
        {
            line.ʈ ();
        }
        ष ();
    }

    /**
     * Registers the formulas of the given row.
     */
    public void B(tE row)
    {
        // Adds only non-null formulas, and only to fieldsInUseSet, which g and the fieldsInUse
        // cache do not consult.
        vB rowFormula = row.ڧ ();
        if (rowFormula != null)
        {
            h (rowFormula);
        }

        iD columnFormula = row.ک ();
        if (columnFormula != null)
        {
            h (columnFormula);
        }
    }

    /**
     * Adds to fieldsInUseSet; f answers from the same set.
     */
    public void h(jG field)
    {
        fieldsInUseSet.add (field);
    }

    public boolean f(jG field)
    {
        return fieldsInUseSet.contains (field);
    }

    /**
     * Builds the cache only if it is empty, seeded with an empty set.
     */
    public void õ(boolean updateFieldManager)
    {
        buildFieldsInUse (updateFieldManager, new HashSet ());
    }

    public void द()
    {
        õ (true);
    }

    /**
     * Seeds a rebuild with the given fields and updates the field manager; if the cache is already
     * filled, the seed is ignored.
     */
    public void H(Set fieldSet)
    {
        buildFieldsInUse (true, fieldSet);
    }

    /**
     * Lazy rebuild of fieldsInUse from the report's structure.
     */
    private void buildFieldsInUse(boolean updateFieldManager, Set fieldSet)
    {
        // A filled cache counts as current, since invalidation empties it through ष; the seed and
        // updateFieldManager therefore only take effect on a rebuild.
        if (!fieldsInUse.isEmpty ())
        {
            return;
        }

        // No rebuild happens during a structure change; the cache stays empty, and callers such as
        // g then answer from the empty set.
        if (structureChanging)
        {
            B.A (false);
            return;
        }

        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Build fieldsInUse list - update field manager: " + updateFieldManager);
        }

        // This will accumulate the final state of the fieldsInUse set.
        HashSet set = new HashSet (fieldSet);
        // Get all the fields in the report plus recursively their dependencies.
        K (set);

        // The listener sees the complete set before it becomes fieldsInUse; the seed was copied,
        // so the caller's set is not changed.
        listener.A (set);
        fieldsInUse = set;

        if (LOG.isDebugEnabled ())
        {
            Iterator itr = fieldsInUse.iterator ();
            while (itr.hasNext ())
            {
                LOG.debug ("  fieldsInUse list includes " + itr.next ());
            }
        }
        // X is called on the field manager after the rebuild only when updateFieldManager is true.
        if (updateFieldManager)
        {
            fieldManager.X ();
        }
    }

    public qD._A स()
    {
        return listener;
    }

    /**
     * Invalidates the cache; the next call to g, ণ, ছ or õ rebuilds it. The edit methods below
     * call this after changing anything the cache depends on.
     */
    public void ष()
    {
        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Invalidate fieldsInUse list");
        }
        fieldsInUse.clear ();
    }

    /**
     * Fields whose Ў () is true count as in use without touching the cache; for other fields the
     * cache is rebuilt first if it is empty.
     */
    public boolean g(jG field)
    {
        if (field.Ў ())
        {
            return true;
        }

        õ (false);
        return fieldsInUse.contains (field);
    }

    /**
     * A read-only view of the live set rather than a copy, so a later ष empties what the caller
     * holds.
     */
    Set ণ()
    {
        õ (false);
        return Collections.unmodifiableSet (fieldsInUse);
    }

    /**
     * Adds the fields used by this report, with the fields they depend on, to the set.
     */
    public void K(Set fieldSet)
    {
        // A fresh kB with its default settings decides which dependencies jG.B follows.
        N (fieldSet, new kB ());
    }

    /**
     * Adds the fields used by this report to the set, following the given associations.
     */
    public void N(Set fieldSet, kB assoc)
    {
        // Gathers fields from the four selection and search formulas, the summary values, both
        // sort lists, the sections, parameters with ѣ () true, and alerts with α () true. It also
        // gathers group and column conditions, bursting fields and, for a subreport, its parent's
        // link parameters. The placeholder formulas are not visited.
        jG.B (recordSelectionFormula, fieldSet, assoc);
        jG.B (groupSelectionFormula, fieldSet, assoc);
        jG.B (recordSearchFormula, fieldSet, assoc);
        jG.B (groupSearchFormula, fieldSet, assoc);
        summaryValues.A (fieldSet, assoc);
        int nRecordSortFields = recordSortFields.size ();
        for (int i = 0; i < nRecordSortFields; ++i)
        {
            ((bC) recordSortFields.get (i)).E (fieldSet, assoc);
        }
        int nGroupSortFields = groupSortFields.size ();
        for (int i = 0; i < nGroupSortFields; ++i)
        {
            ((bC) groupSortFields.get (i)).E (fieldSet, assoc);
        }
        int nSections = sections.size ();
        for (int i = 0; i < nSections; ++i)
        {
            ((II) sections.get (i)).L (fieldSet, assoc);
        }
        int nParameters = fieldManager.F ();
        for (int i = 0; i < nParameters; ++i)
        {
            hC parameter = fieldManager.J (i);
            if (parameter.ѣ ())
                jG.B (parameter, fieldSet, assoc);
        }

        int nAlerts = reportAlerts.size ();
        for (int i = 0; i < nAlerts; ++i)
        {
            DD alert = (DD) reportAlerts.get (i);
            if (alert.α ())
            {
                alert.F (fieldSet, assoc);
            }
        }

        List conditions = collectGroupConditions ();
        int nConditions = conditions.size ();
        for (int i = 0; i < nConditions; ++i)
        {
            C_2 condition = (C_2) conditions.get (i);
            jG.B (condition.ک (), fieldSet, assoc);
            jG.B (condition.ڛ (), fieldSet, assoc);
        }

        for (dE bursting : burstingFields)
        {
            jG.B (bursting.χ (), fieldSet, assoc);
        }

        // For a subreport, each link in the parent's list for this document adds its parameter
        // field from ے (), so parameters fed by the parent count as used.
        ZA doc = উ ();
        ZA parentDoc = (ZA) doc.B ();
        if (parentDoc != null)
        {
            kA links = parentDoc.Ù ().D (doc);
            if (links != null)
            {
                for (int i = 0; i < links.C (); ++i)
                {
                    hC parmField = links.A (i).ے ();
                    if (parmField != null)
                    {
                        jG.B (parmField, fieldSet, assoc);
                    }
                }
            }
        }
    }

    /**
     * Gathers formulas by evaluation type G, then C, then E; the LinkedHashSet keeps that order
     * and drops repeats. A null argument throws NullPointerException.
     */
    public Collection B(Collection fields)
    {
        if (fields == null)
        {
            throw new NullPointerException ("A set of fields must be given.");
        }

        LinkedHashSet scripts = new LinkedHashSet ();

        collectScripts (fields, com.jalrolor.reports.D.__.G, scripts);
        collectScripts (fields, com.jalrolor.reports.D.__.C, scripts);
        collectScripts (fields, com.jalrolor.reports.D.__.E, scripts);

        return scripts;
    }

    /**
     * Works like B (Collection) for a single evaluation type; both arguments must be non-null.
     */
    public Collection A(Collection fields, com.jalrolor.reports.D.__ evaluationType)
    {
        if (fields == null)
        {
            throw new NullPointerException ("A set of fields must be given.");
        }
        if (evaluationType == null)
        {
            throw new NullPointerException ("An evaluation type must be given.");
        }
        LinkedHashSet allScripts = new LinkedHashSet ();
        collectScripts (fields, evaluationType, allScripts);
        return allScripts;
    }

    /**
     * Only vB fields are considered; any other fields in the collection are ignored.
     */
    private void collectScripts(Collection fields, com.jalrolor.reports.D.__ evaluationType, Set scripts)
    {
        for (jG field : (Collection<jG>) fields)
        {
            if (field instanceof vB)
            {
                collectScript ((vB) field, evaluationType, scripts);
            }
        }
    }

    /**
     * Adds the formula and the formulas it references that have the given
     * evaluation type; a formula already in the set is not scanned again.
     */
    private void collectScript(vB formula, com.jalrolor.reports.D.__ evaluationType, Set scripts)
    {
        // A formula already in the set stops the walk, so a formula reached a second time is not
        // scanned again.
        if (scripts.contains (formula))
        {
            return;
        }

        // Dependencies are added before the formula, so referenced formulas come ahead of the
        // formulas that use them. Example: F uses H and both have the requested type, so the set
        // becomes [H, F]. Formulas of another type are walked through but not added.
        for (jG field : (Set<jG>) formula.ϩ ().U ())
        {
            if (field instanceof vB)
            {
                collectScript ((vB) field, evaluationType, scripts);
            }
        }

        if (formula.Ж () == evaluationType)
        {
            scripts.add (formula);
        }
    }

    /**
     * The union of ϩ ().X () over every rD in the rebuilt cache.
     */
    Set ছ()
    {
        Set result = new HashSet ();
        õ (false);

        for (jG field : (Set<jG>) fieldsInUse)
        {
            if (field instanceof rD)
            {
                result.addAll (((rD) field).ϩ ().X ());
            }
        }
        return result;
    }

    /**
     * False for a null holder or one whose C () is false; M writes the holder only when this is
     * true.
     */
    private boolean hasCustomData()
    {
        return customData != null && customData.C ();
    }

    public k उ()
    {
        return customData;
    }

    public void A(k customData)
    {
        this.customData = customData;
    }

    /**
     * False when there is no report header object; otherwise its A () decides whether M writes it.
     */
    boolean ਈ()
    {
        if (reportHeader != null)
        {
            return reportHeader.A ();
        }
        return false;
    }

    public RH ब()
    {
        return reportHeader;
    }

    void A(RH reportHeader)
    {
        this.reportHeader = reportHeader;
    }

    /**
     * Writes the definition. The header block of flags and counts must match G item for item. The
     * blocks after it follow in the order G reads them: data interface, printer, cross tabs,
     * prompt manager, field manager, field base, formulas, sort fields, sections, grid, bursting
     * fields, alerts, options, then the optional late blocks.
     */
    void M(com.jalrolor.reports.D.D.Z writer) throws com.jalrolor.reports.D.TA,
            com.jalrolor.reports.D.D.g
    {
        // The matching call in G also uses 102 and 0x700; the closing pair at the end uses 103.
        writer.A (102, 0x700, 4);
        writer.D (pageOrientation.A ());
        // A zero that G reads with I () and drops.
        writer.D (0);
        writer.D (reportStyle.A ());
        pageMargins.A (writer);

        // The cross-tab flag comes from formulaList being non-empty, and that flag alone decides
        // whether crossTabs is written and whether G reads it back with BE.C.
        boolean hasCrossTabs = ব () > 0;
        writer.B (hasCrossTabs);
        writer.B (printer != null);
        boolean hasRecordSelection = recordSelectionFormula != null;
        writer.B (hasRecordSelection);
        boolean hasRecordSearch = recordSearchFormula != null;
        writer.B (hasRecordSearch);
        // Both placeholder flags are written as false, so their formulas are never stored; G
        // recreates them empty.
        boolean hasPlaceholderFormula = false;
        boolean hasSecondPlaceholderFormula = false;
        writer.B (hasPlaceholderFormula);
        writer.B (hasSecondPlaceholderFormula);
        writer.B (gridHandler != null);
        writer.B (dependentOptionEnabled);
        writer.B (savedOptionFlag);

        // These counts tell G how many items of each list to read later.
        int nRecordSortFields = recordSortFields.size ();
        int nGroupSortFields = groupSortFields.size ();
        int nSections = sections.size ();
        writer.F (nRecordSortFields);
        writer.F (nGroupSortFields);
        writer.F (nSections);
        // A zero count that G reads with O () and drops.
        writer.F (0);
        writer.B (suppressPrintingIfNoRecordsSelected);
        writer.B (extraReportOption);

        int nBurstingFields = burstingFields.size ();
        writer.F (nBurstingFields);
        // Writes true, then false and 1; G reads the first flag, then the flag and the number, in
        // two guarded steps and drops all three.
        writer.B (true);
        writer.B (false);
        writer.H (1);
        writer.B (alwaysSortLocally);

        int nAlerts = reportAlerts.size ();
        writer.F (nAlerts);
        writer.B (showTriggeredAlerts);
        // The multiplier is written as stored, including values that औ ignores.
        writer.F (pageWidthMultiplier);
        writer.B (useLocalizedXmlTypeName);
        writer.B (xmlExportFlag);
        textInfo.A (writer);
        writer.D (summaryMode.A ());
        writer.A (summaryModeName);
        writer.B (readOnly);
        writer.B (marginsAutoUpdate);
        Z.A (writer, reportAttributes);
        writer.B (needToVerifyForDbDriverUpgrade);
        writer.B (keepImageColourDepth);
        writer.B (isOldHyperlink);
        writer.H (previewPanelWidth);
        // An empty string and two false flags; G drops the string and the first flag and expects
        // the second flag to be false.
        writer.A ("");
        writer.B (false);
        writer.B (false);
        // Group selection counts as present only when its text is non-empty. It is written near
        // the end, after the options, which is where G reads it.
        boolean hasGroupSelection = false;
        if (groupSelectionFormula != null)
        {
            String formulaText = groupSelectionFormula.Ӑ ();
            if (formulaText != null && formulaText.length () > 0)
            {
                hasGroupSelection = true;
            }
        }
        writer.B (hasGroupSelection);
        writer.B (hasCustomPageSettings);

        // Each optional late block has its flag here and its content after the options, in the
        // same order.
        boolean hasSpecialFields = specialFields.C ();
        writer.B (hasSpecialFields);
        writer.B (hasCustomData ());
        writer.B (ਈ ());
        writer.A (भ ());

        writer.B ();

        // Folder from the document, passed to the data interface and prompt manager writers.
        DirectoryEntry folder = document.G ();
        B.A (folder != null);
        dataInterface.A (writer, folder);
        // subPrinter, when set, is written in place of printer; G reads it back into printer.
        com.jalrolor.reports.D.VA aPrinter = subPrinter != null ? subPrinter : printer;
        if (aPrinter != null)
        {
            aPrinter.A (writer);
        }
        // Written only when formulaList is non-empty, matching the flag above.
        if (hasCrossTabs)
        {
            crossTabs.A (writer);
        }
        promptManager.A (writer, folder);
        fieldManager.A (writer, this);

        fieldBase.A (writer);

        if (hasRecordSelection)
        {
            recordSelectionFormula.G (writer);
        }
        if (hasRecordSearch)
        {
            recordSearchFormula.G (writer);
        }
        if (hasPlaceholderFormula)
        {
            placeholderFormula.G (writer);
        }
        if (hasSecondPlaceholderFormula)
        {
            secondPlaceholderFormula.G (writer);
        }
        for (int i = 0; i < nRecordSortFields; ++i)
        {
            ((bC) recordSortFields.get (i)).A (writer, (qD) this);
        }
        for (int i = 0; i < nGroupSortFields; ++i)
        {
            ((bC) groupSortFields.get (i)).A (writer, (qD) this);
        }
        for (int i = 0; i < nSections; ++i)
        {
            ((II) sections.get (i)).Q (writer, this);
        }
        if (gridHandler != null)
        {
            gridHandler.A (writer, this);
        }
        for (int i = 0; i < nBurstingFields; ++i)
        {
            burstingFields.get (i).F (writer);
        }
        for (int i = 0; i < nAlerts; ++i)
        {
            ((DD) reportAlerts.get (i)).B (writer, this);
        }

        // The options come after the alerts, which is where G reads them.
        reportOptions.A (writer);

        if (hasGroupSelection)
        {
            groupSelectionFormula.G (writer);
        }
        if (hasCustomPageSettings)
        {
            writeCustomPageSettings (writer);
        }
        if (hasSpecialFields)
        {
            specialFields.A (writer);
        }
        if (hasCustomData ())
        {
            customData.A (writer);
        }
        if (ਈ ())
        {
            reportHeader.A (writer);
        }
        // Closing pair that matches the reader.A call with 103 and 0x700 at the end of G.
        writer.A (103, 0x700, 0);
        writer.B ();
    }

    /**
     * Writes the page size, the four summary formulas in the order C, B, A, D of summaryValues,
     * the option and the page count, between calls with 398 and 399; readCustomPageSettings reads
     * them back in this order.
     */
    private void writeCustomPageSettings(com.jalrolor.reports.D.D.Z writer)
            throws com.jalrolor.reports.D.D.g, com.jalrolor.reports.D.TA
    {
        writer.A (398, 0x700, 2);
        writer.H (pageSize.A ());
        writer.H (pageSize.B ());
        fieldManager.A (summaryValues.C (), writer);
        fieldManager.A (summaryValues.B (), writer);
        fieldManager.A (summaryValues.A (), writer);
        fieldManager.A (summaryValues.D (), writer);
        writer.B (customPageOption);
        writer.I (pageCount);

        writer.B ();
        writer.A (399, 0x700, 0);
        writer.B ();
    }

    /**
     * Builds a definition from a stream: construction begins a structure change, G loads
     * everything, and J is called on the data interface when one was read.
     */
    static ReportDefinition F(com.jalrolor.reports.D.D.F reader, ZA document)
            throws com.jalrolor.reports.D.TA, com.jalrolor.reports.D.D.g
    {
        ReportDefinition reportDefinition = new ReportDefinition (document);
        reportDefinition.G (reader);
        if (reportDefinition.dataInterface != null)
        {
            reportDefinition.dataInterface.J ();
        }
        return reportDefinition;
    }

    /**
     * Reads in the exact order M writes, so a change on one side must be mirrored on the other.
     */
    void G(com.jalrolor.reports.D.D.F reader) throws com.jalrolor.reports.D.TA,
            com.jalrolor.reports.D.D.g
    {
        reader.A (102, 0x700, 101);

        pageOrientation = com.jalrolor.reports.D.A.h.A (reader.I ());
        // Reads and drops the value that M writes as 0.
        reader.I ();
        reportStyle = JF.A (reader.I ());
        pageMargins = com.jalrolor.reports.D.EA.A (reader);
        boolean hasCrossTabs = reader.S ();
        boolean hasPrinter = reader.S ();
        boolean hasRecordSelection = reader.S ();
        boolean hasRecordSearch = reader.S ();
        boolean hasPlaceholderFormula = reader.S ();
        boolean hasSecondPlaceholderFormula = reader.S ();
        boolean hasGrid = reader.S ();
        boolean dependentOption = reader.S ();
        savedOptionFlag = reader.S ();
        // Counts kept for the later loops; the fourth count is dropped.
        int nRecordSortFields = reader.O ();
        int nGroupSortFields = reader.O ();
        int nSections = reader.O ();
        reader.O ();
        // From here on, each item is read only when reader.T () is positive; otherwise the field
        // keeps its initial value, so showTriggeredAlerts stays true and pageWidthMultiplier stays
        // 0.
        if (reader.T () > 0)
        {
            suppressPrintingIfNoRecordsSelected = reader.S ();
        }
        if (reader.T () > 0)
        {
            extraReportOption = reader.S ();
        }
        int nBurstingFields = 0;
        if (reader.T () > 0)
        {
            nBurstingFields = reader.O ();
        }
        // A flag, then a flag and a number, read and dropped to keep the reader in step with M.
        if (reader.T () > 0)
        {
            reader.S ();
        }
        if (reader.T () > 0)
        {
            reader.S ();
            reader.K ();
        }
        if (reader.T () > 0)
        {
            alwaysSortLocally = reader.S ();
        }
        int nAlerts = 0;
        if (reader.T () > 0)
        {
            nAlerts = reader.O ();
        }
        if (reader.T () > 0)
        {
            showTriggeredAlerts = reader.S ();
        }
        if (reader.T () > 0)
        {
            pageWidthMultiplier = reader.O ();
        }
        if (reader.T () > 0)
        {
            useLocalizedXmlTypeName = reader.S ();
            xmlExportFlag = reader.S ();
            textInfo.A (reader);
        }
        if (reader.T () > 0)
        {
            summaryMode = QG.A (reader.I ());
            summaryModeName = reader.R ();
        }
        if (reader.T () > 0)
        {
            readOnly = reader.S ();
            // A read-only report also sets flag f.I on the document.
            if (readOnly)
            {
                document.A (com.jalrolor.reports.D.A.f.I, true);
            }
        }
        if (reader.T () > 0)
        {
            marginsAutoUpdate = reader.S ();
        }
        if (reader.T () > 0)
        {
            reportAttributes = Z.A (reader, this, null);
        }
        if (reader.T () > 0)
        {
            needToVerifyForDbDriverUpgrade = reader.S ();
        }
        if (reader.T () > 0)
        {
            keepImageColourDepth = reader.S ();
        }
        if (reader.T () > 0)
        {
            isOldHyperlink = reader.S ();
        }
        if (reader.T () > 0)
        {
            previewPanelWidth = reader.K ();
        }
        if (reader.T () > 0)
        {
            reader.R ();
        }
        // The first flag is dropped and the second is expected to be false, matching the two false
        // values that M writes.
        if (reader.T () > 0)
        {
            reader.S ();
            boolean unexpectedFlag = reader.S ();
            assert !unexpectedFlag;
        }
        boolean hasGroupSelection = false;
        if (reader.T () > 0)
        {
            hasGroupSelection = reader.S ();
        }
        if (reader.T () > 0)
        {
            hasCustomPageSettings = reader.S ();
        }
        boolean hasSpecialFields = false;
        if (reader.T () > 0)
        {
            hasSpecialFields = reader.S ();
        }
        boolean hasCustomData = false;
        if (reader.T () > 0)
        {
            hasCustomData = reader.S ();
        }
        boolean hasReportHeader = false;
        if (reader.T () > 0)
        {
            hasReportHeader = reader.S ();
        }
        if (reader.T () > 0)
        {
            exportName = reader.R ();
        }
        reader.B ();
        // After the header block, the document is given this definition before the data interface
        // is loaded.
        document.A (this);
        // When document.Ã () compares below the j built from 9 and 0, the flag is forced to true
        // whatever the stream held.
        if (document.Ã ().compareTo (new com.jalrolor.reports.D.j (9, 0)) < 0)
        {
            needToVerifyForDbDriverUpgrade = true;
        }
        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Loading data interface.");
        }
        dataInterface = com.jalrolor.reports.F.A.G.A (this, reader, document.G ());
        // Checks each query's driver name; a failure to get the name is logged and the name is
        // taken as empty. Loading stops with D.I when the name equals the fixed string tested here
        // (ignoring case), isDriverName rejects it, and the query has no non-empty repository
        // object name.
        for (com.jalrolor.reports.queryengine.b query : (List<com.jalrolor.reports.queryengine.b>) dataInterface.B ())
        {
            String driverName = null;
            try
            {
                driverName = query.À ();
            }
            catch (com.jalrolor.reports.queryengine.l e)
            {
                LOG.error ("[MDavis]", e);
            }
            if (driverName == null)
            {
                driverName = "";
            }
            if (!isDriverName (driverName) && driverName.equalsIgnoreCase ("crdb_query.dll")
                    && !hasRepositoryObjectName (query))
            {
                throw new com.jalrolor.reports.D.D.I ();
            }
        }
        // Applies the stored dependent option through í, so setDependentOption's rules decide
        // which value is kept.
        í (dependentOption);
        // The printer block is read only when flagged, and the font manager is made only for the
        // main document.
        B.A (printer == null);
        if (hasPrinter)
        {
            printer = com.jalrolor.reports.D.VA.A (reader);
        }
        B.A (fontManager == null);
        if (document.isMainDocument ())
        {
            fontManager = new D_2 ();
        }
        // A subreport drops any printer read from the stream; श then answers with the parent's
        // printer.
        if (!document.isMainDocument ())
        {
            printer = null;
        }
        B.A (crossTabs == null);
        if (hasCrossTabs)
        {
            crossTabs = BE.C (reader);
        }
        else
        {
            crossTabs = new BE ();
        }

        // Created before the stream tells whether a prompt manager block exists.
        promptManager = new $C (this);

        // The code returned by this call decides: 111 means no prompt manager block, 365 loads one
        // and then calls reader.A with 111, and any other value fails with D.R.
        switch (reader.A (new com.jalrolor.reports.D.D.H (), 0x700).B)
        {
            case 111 :
                LOG.info ("Prompt Manager record not found in document");
                break;
            case 365 :
                promptManager.A (reader, document.G ());
                reader.A (111, 0x700, 101);
                break;
            default :
                throw new com.jalrolor.reports.D.D.R ();
        }

        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Loading field manager.");
        }
        B.A (fieldManager == null);
        fieldManager = WH.B (reader, this);
        fieldBase = JG.A (reader);

        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Loading recordSelectionFormula, groupSelectionFormula, recordSearchFormula and "
                    + "groupSearchFormula.");
        }
        // Each record formula is read only when flagged; a formula whose stored text is empty gets
        // Ӟ ().
        B.A (recordSelectionFormula == null);
        if (hasRecordSelection)
        {
            recordSelectionFormula = vB.D (reader, fieldManager);
            String formulaText = recordSelectionFormula.Ѓ ();
            if (formulaText == null || formulaText.length () == 0)
            {
                recordSelectionFormula.Ӟ ();
            }
        }
        B.A (recordSearchFormula == null);
        if (hasRecordSearch)
        {
            recordSearchFormula = vB.D (reader, fieldManager);
            if (recordSearchFormula.Ѓ ().length () == 0)
            {
                recordSearchFormula.Ӟ ();
            }
        }
        // Stored placeholder formulas are read only to keep the reader in step and are then
        // dropped; both fields are recreated empty.
        B.A (placeholderFormula == null);
        if (hasPlaceholderFormula)
        {
            vB.D (reader, fieldManager);
        }
        placeholderFormula = new vB (fieldManager, "", rD._B.V);
        B.A (secondPlaceholderFormula == null);
        if (hasSecondPlaceholderFormula)
        {
            vB.D (reader, fieldManager);
        }
        secondPlaceholderFormula = new vB (fieldManager, "", rD._B.C);

        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Loading recordSortFields and groupSortFields.");
        }
        // Each sort field is read, attached with B (this), which is the counterpart of the A
        // (this) used to detach, and appended in stream order.
        for (int i = 0; i < nRecordSortFields; ++i)
        {
            bC sortField = bC.A (reader, (qD) this);
            sortField.B (this);
            recordSortFields.add (sortField);
        }
        for (int i = 0; i < nGroupSortFields; ++i)
        {
            bC sortField = bC.A (reader, (qD) this);
            sortField.B (this);
            groupSortFields.add (sortField);
        }

        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Loading areas, sections, and objects.");
        }
        // Sections come back in stored order, which keeps the footer last as ऱ expects.
        for (int i = 0; i < nSections; ++i)
        {
            II section = II.P (reader, this);
            sections.add (section);
        }

        // Must follow the section loop, because it rebuilds pageLines from the loaded sections and
        // calls Đ on their objects.
        finishLoading ();

        // The grid, bursting fields and alerts follow in the order M wrote them.
        B.A (gridHandler == null);
        if (hasGrid)
        {
            gridHandler = rE._B.C (reader, this);
        }
        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Loading bursting fields.");
        }
        for (int i = 0; i < nBurstingFields; ++i)
        {
            dE bursting = dE.B (reader, fieldManager);
            bursting.B (this);
            burstingFields.add (bursting);
        }

        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Loading report alerts.");
        }
        for (int i = 0; i < nAlerts; ++i)
        {
            DD alert = DD.B (reader, this);
            alert.B (this);
            reportAlerts.add (alert);
        }

        // The options are read after the alerts and textMode is then derived from them, so the
        // collation strength matches the loaded case setting.
        reportOptions.A (reader);

        if (ਊ ())
        {
            A (com.jalrolor.reports.D.U.B_3);
        }
        else
        {
            A (com.jalrolor.reports.D.U.A);
        }

        // Each formula in formulaList gets ƣ () and then Ǔ ().
        int nFormulas = ব ();
        for (int i = 0; i < nFormulas; ++i)
        {
            u formula = getFormula (i);
            formula.ƣ ();
            formula.Ǔ ();
        }
        // The group search formula is never stored; it is recreated empty here.
        groupSearchFormula = new vB (fieldManager, "", rD._B.N);
        assert groupSelectionFormula == null;
        // Group selection sits late in the stream, after the options, matching M; empty text gets
        // Ӟ ().
        if (hasGroupSelection)
        {
            groupSelectionFormula = vB.D (reader, fieldManager);
            if (groupSelectionFormula.Ѓ ().length () == 0)
            {
                groupSelectionFormula.Ӟ ();
            }
        }

        if (hasCustomPageSettings)
        {
            readCustomPageSettings (reader);
        }

        // When no special fields are stored, an empty holder is made, so এ never returns null
        // after loading.
        if (hasSpecialFields)
        {
            specialFields = _B.A (reader);
        }
        else
        {
            specialFields = new _B ();
        }
        if (hasCustomData)
        {
            customData = k.A (reader, ऒ ());
        }
        if (hasReportHeader)
        {
            reportHeader = RH.B (reader);
        }
        reader.A (103, 0x700, 101);
        reader.B ();
        // A final pass over pageLines once everything is loaded.
        র ();
    }

    /**
     * Matches against four fixed names, ignoring case; null gives false.
     */
    private static boolean isDriverName(String name)
    {
        if (name == null)
        {
            return false;
        }
        return name.equalsIgnoreCase ("V12_DSL_DRIVER")
                || name.equalsIgnoreCase ("crdb_dsl.dll")
                || name.equalsIgnoreCase ("crdb_pquery.dll")
                || name.equalsIgnoreCase ("crdb_bics.dll");
    }

    private void readCustomPageSettings(com.jalrolor.reports.D.D.F reader)
            throws com.jalrolor.reports.D.TA, com.jalrolor.reports.D.D.g
    {
        reader.A (398, 0x700, 103);
        // the stored page size may be negative; only its magnitude is used
        int width = reader.K ();
        int height = reader.K ();
        // Example: a stored width of -12240 becomes 12240.
        if (width < 0)
            width = -width;
        if (height < 0)
            height = -height;
        pageSize = new com.jalrolor.reports.D.HA (width, height);

        // Reads four formulas in the order M wrote them and gives each non-null one to the
        // summaryValues setter for its position.
        vB pageNFormula = (vB) fieldManager.A (reader);
        if (pageNFormula != null)
            summaryValues.B (pageNFormula);
        vB pageNdPageFormula = (vB) fieldManager.A (reader);
        if (pageNdPageFormula != null)
            summaryValues.D (pageNdPageFormula);
        vB pageNAPageFormula = (vB) fieldManager.A (reader);
        if (pageNAPageFormula != null)
            summaryValues.A (pageNAPageFormula);
        vB totalPageNFormula = (vB) fieldManager.A (reader);
        if (totalPageNFormula != null)
            summaryValues.C (totalPageNFormula);

        // A missing option defaults to true, and a missing page count is derived from the page
        // size through PA.A.
        if (reader.T () > 0)
        {
            customPageOption = reader.S ();
        }
        else
        {
            customPageOption = true; // default value
        }

        if (reader.T () > 0)
        {
            pageCount = reader.G ();
        }
        else
        {
            pageCount = com.jalrolor.reports.D.PA.A (pageSize);
        }

        reader.B ();
        reader.A (399, 0x700, 103);
        reader.B ();
    }

    /**
     * Sets the size and the count together, without calling C (true) on the document.
     */
    public void A(com.jalrolor.reports.D.HA newPageSize, int newPageCount)
    {
        pageSize = newPageSize;
        pageCount = newPageCount;
    }

    public com.jalrolor.reports.D.HA य()
    {
        return pageSize;
    }

    public int ऑ()
    {
        return pageCount;
    }

    void ö(boolean flag)
    {
        customPageOption = flag;
    }

    public boolean গ()
    {
        return customPageOption;
    }

    void ù(boolean flag)
    {
        hasCustomPageSettings = flag;
    }

    public boolean ख()
    {
        return hasCustomPageSettings;
    }

    public SE ख़()
    {
        return summaryValues;
    }

    void A(SE summaryValues)
    {
        this.summaryValues = summaryValues;
    }

    /**
     * Sets all four summary formulas at once, through setters B, D, A and C.
     */
    void A(vB pageNFormula, vB pageNdPageFormula, vB pageNAPageFormula, vB totalPageNFormula)
    {
        summaryValues.B (pageNFormula);
        summaryValues.D (pageNdPageFormula);
        summaryValues.A (pageNAPageFormula);
        summaryValues.C (totalPageNFormula);
    }

    /**
     * True only when the query's property under the fixed key exists, holds a StringValue and that
     * string is non-empty; a query-engine error gives false.
     */
    private boolean hasRepositoryObjectName(com.jalrolor.reports.queryengine.b query)
    {
        try
        {
            assert "crdb_query.dll".equalsIgnoreCase (query.À ());
            com.jalrolor.reports.queryengine.DB repObjNameInfo = (com.jalrolor.reports.queryengine.DB) query
                    .Æ ().A ("Repository Object Name");
            if (repObjNameInfo == null)
            {
                return false;
            }
            CrystalValue value = repObjNameInfo.Ę ();
            if (!(value instanceof StringValue))
            {
                return false;
            }
            String repObjName = ((StringValue) value).getString ();
            if (repObjName == null || repObjName.length () == 0)
            {
                return false;
            }
            return true;
        }
        catch (com.jalrolor.reports.queryengine.l e)
        {
            return false;
        }
    }

    /**
     * For each subreport, passes its document to its links' A and empties that subreport's
     * fieldsInUse cache.
     */
    void হ()
    {
        int n = इ ();
        for (int i = 0; i < n; ++i)
        {
            q sub = Ĩ (i);
            kA links = sub.ŗ ();
            ZA doc = sub.Ś ();
            links.A (doc);
            doc.Ù ().ष ();
        }
    }

    /**
     * Loops while subreports is non-empty, each time passing the first entry to A (hA, boolean)
     * with fromProviders false; that path must end with the subreport taken out of the list, or
     * the loop does not finish.
     */
    void ৳()
    {
        while (इ () != 0)
        {
            A (Ĩ (0), false);
        }
    }

    /**
     * For each page line, calls à on ʃ (), then à and ɫ on the line itself.
     */
    void র()
    {
        for (int lineN = 0; lineN < ढ़ (); ++lineN)
        {
            A_2 line = ğ (lineN);
            line.ʃ ().à ();
            line.à ();
            line.ɫ ();
        }
    }

    /**
     * ई, थ, ধ, ঐ and their setters below forward to reportOptions; A (wA) and setDependentOption
     * rely on them.
     */
    public boolean ई()
    {
        return reportOptions.G ();
    }

    void ü(boolean flag)
    {
        reportOptions.J (flag);
    }

    public boolean थ()
    {
        return reportOptions.M ();
    }

    void ø(boolean flag)
    {
        reportOptions.Q (flag);
    }

    public boolean ধ()
    {
        return reportOptions.D ();
    }

    void û(boolean flag)
    {
        reportOptions.U (flag);
    }

    public rB ঐ()
    {
        return reportOptions.X ();
    }

    void A(rB condition)
    {
        reportOptions.A (condition);
    }

    public boolean ग()
    {
        return dependentOptionEnabled;
    }

    public void í(boolean newValue)
    {
        setDependentOption (newValue, true);
    }

    /**
     * The effective value is newValue and ई () together. When it ends up true while थ () is true,
     * ø (false) switches that option off. C (true) follows only a real change made outside a
     * structure change. Example: newValue true with ई () false leaves the option false.
     */
    private void setDependentOption(boolean newValue, boolean update)
    {
        boolean oldValue = dependentOptionEnabled;
        dependentOptionEnabled = false;
        if (newValue && ई ())
        {
            dependentOptionEnabled = true;
        }
        if (dependentOptionEnabled && थ ())
        {
            ø (false);
        }

        boolean changed = oldValue != dependentOptionEnabled;
        if (update && changed && !জ ())
        {
            উ ().C (true);
        }
    }

    public void ঋ()
    {
        fieldManager.a ();
    }

    public boolean य़()
    {
        return false;
    }

    /**
     * Resets the formula flags, empties the cache and rebuilds it without updating the field
     * manager; a structure change in progress blocks the rebuild.
     */
    void য()
    {
        resetFormulaFlags ();
        ष ();
        õ (false);
    }

    /**
     * Begins a structure change; ढ is the public entry point to it.
     */
    protected void ਅ()
    {
        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Changing report structure - BEGIN");
        }
        structureChanging = true;
    }

    /**
     * Ends a structure change; the flag is cleared before য runs so that its cache rebuild is
     * allowed.
     */
    protected void ò(boolean skipValidation)
    {
        structureChanging = false;
        if (LOG.isDebugEnabled ())
        {
            LOG.debug ("Changing report structure - END");
        }

        য ();

        // With skipValidation, only the flag and the cache are refreshed.
        if (skipValidation)
        {
            return;
        }

        fieldManager.b ();

        // For the main document, a printer whose C () is false is replaced through A (VA,
        // boolean): by VA.A (printer.J ()) when P () is true, otherwise by VA.A (printer.J (),
        // false).
        if (document.isMainDocument () && !printer.C ())
        {
            com.jalrolor.reports.D.VA newPrinter;
            if (printer.P ())
            {
                LOG.error ("Default printer was not valid, switching to 'GetUnPrinter'.");
                newPrinter = com.jalrolor.reports.D.VA.A (printer.J ());
            }
            else
            {
                LOG.error ("Report printer was not valid, switching to default printer.");
                newPrinter = com.jalrolor.reports.D.VA.A (printer.J (), false);
            }
            A (newPrinter, false);
        }
    }

    /**
     * Main document only. Resets the width cache and then swaps the printer; passing the same
     * printer again returns without a swap.
     */
    void A(com.jalrolor.reports.D.VA newPrinter, boolean setPageFormatToDefault)
    {
        cachedContentWidth = -1;

        B.A (document.isMainDocument (), "Failed Assert: document.isMainDocument ()");

        B.A (newPrinter != null);

        if (newPrinter == printer)
        {
            B.A (false);
            return;
        }

        com.jalrolor.reports.D.VA oldPrinter = printer;
        printer = newPrinter;
        // With auto update on, the margins are recomputed from the old and new printers' page
        // sizes; otherwise pageMargins stays as it is.
        if (marginsAutoUpdate)
        {
            B (A (oldPrinter, newPrinter, pageMargins));
        }

        উ ().C (true);
    }

    /**
     * Keeps the printable area of the old printer on the new one, splitting the
     * difference in proportion to the old margins.
     */
    static com.jalrolor.reports.D.EA A(com.jalrolor.reports.D.VA oldPrinter,
            com.jalrolor.reports.D.VA newPrinter, com.jalrolor.reports.D.EA oldMargins)
    {
        // The old margins must be valid, and the two margins on each axis must sum to a non-zero
        // value for the divisions below.
        B.A (oldMargins.isValid (), "Failed Assert: oldMargins.isValid ()");

        com.jalrolor.reports.D.HA oldPhysicalPageSize = oldPrinter.T ();
        com.jalrolor.reports.D.HA newPhysicalPageSize = newPrinter.T ();

        // Example: an old page 12000 wide with margins 1000 and 1000 keeps 10000 of content. A new
        // page 11000 wide leaves 1000, so the D side gets 1000 * 1000 / 2000 = 500 and the E side
        // gets the remaining 500.
        int contentWidth = oldPhysicalPageSize.A () - (oldMargins.D () + oldMargins.E ());
        int contentHeight = oldPhysicalPageSize.B () - (oldMargins.C () + oldMargins.F ());

        int horizontalMargin = newPhysicalPageSize.A () - contentWidth;
        int verticalMargin = newPhysicalPageSize.B () - contentHeight;

        int left = horizontalMargin * oldMargins.D () / (oldMargins.D () + oldMargins.E ());
        int right = horizontalMargin - left;

        int top = verticalMargin * oldMargins.C () / (oldMargins.C () + oldMargins.F ());
        int bottom = verticalMargin - top;

        com.jalrolor.reports.D.EA printerMargins = newPrinter.S ();
        if (printerMargins == null)
        {
            printerMargins = com.jalrolor.reports.D.EA.H;
        }

        // A new page smaller than the old content makes one share negative; both sides on that
        // axis then fall back to the new printer's margins, or to EA.H when it has none.
        if (left < 0 || right < 0)
        {
            left = printerMargins.D ();
            right = printerMargins.E ();
        }
        if (top < 0 || bottom < 0)
        {
            top = printerMargins.C ();
            bottom = printerMargins.F ();
        }

        return new com.jalrolor.reports.D.EA (left, right, top, bottom);
    }

    boolean জ()
    {
        return structureChanging;
    }

    /**
     * Runs after all sections are read: rebuilds pageLines with ঝ, calls E on the prompt manager
     * and ___2 on the field manager, then calls Đ on every object and ʄ on every line.
     */
    private void finishLoading()
    {
        ঝ ();
        promptManager.E ();
        B.A (fieldManager != null);
        fieldManager.___2 ();
        int nPageLines = ढ़ ();
        for (int i = 0; i < nPageLines; ++i)
        {
            A_2 line = ğ (i);
            int nObjects = line.ʛ ();
            for (int j = 0; j < nObjects; ++j)
            {
                line.Ü (j).Đ ();
            }
            line.ʄ ();
        }
    }

    /**
     * Rebuilds pageLines in page order: ह's Ĉ lines, त's Ĉ lines, each group pair's Ĉ lines from
     * group 0 inward, and ऱ's Ĉ lines. Then come the group pairs' ć lines from the innermost back
     * to group 0, followed by ह's and त's ć lines.
     */
    void ঝ()
    {
        pageLines.clear ();
        II reportHeaderSection = ह ();
        if (reportHeaderSection != null)
        {
            int nLines = reportHeaderSection.Պ ();
            for (int j = 0; j < nLines; ++j)
            {
                pageLines.add (reportHeaderSection.Ĉ (j));
            }
        }
        II pageHeaderSection = त ();
        if (pageHeaderSection != null)
        {
            int nLines = pageHeaderSection.Պ ();
            for (int j = 0; j < nLines; ++j)
            {
                pageLines.add (pageHeaderSection.Ĉ (j));
            }
        }
        int nGroupAreaPairs = getNGroupAreaPairs ();
        for (int g = 0; g < nGroupAreaPairs; ++g)
        {
            II pair = ħ (g);
            int nLines = pair.Պ ();
            for (int j = 0; j < nLines; ++j)
            {
                pageLines.add (pair.Ĉ (j));
            }
        }
        II reportFooterSection = ऱ ();
        if (reportFooterSection != null)
        {
            int nLines = reportFooterSection.Պ ();
            for (int j = 0; j < nLines; ++j)
            {
                pageLines.add (reportFooterSection.Ĉ (j));
            }
        }
        // The reverse order nests the ć lines. Example: groups 0 and 1 give g0 Ĉ, g1 Ĉ, footer Ĉ,
        // g1 ć, g0 ć. The break at g == 0 ends the loop at the point where its own condition
        // would.
        if (nGroupAreaPairs > 0)
        {
            for (int g = nGroupAreaPairs - 1; g >= 0; --g)
            {
                II pair = ħ (g);
                int nLines = pair.Փ ();
                for (int j = 0; j < nLines; ++j)
                {
                    pageLines.add (pair.ć (j));
                }
                if (g == 0)
                {
                    break;
                }
            }
        }
        if (reportHeaderSection != null)
        {
            int nLines = reportHeaderSection.Փ ();
            for (int j = 0; j < nLines; ++j)
            {
                pageLines.add (reportHeaderSection.ć (j));
            }
        }
        if (pageHeaderSection != null)
        {
            int nLines = pageHeaderSection.Փ ();
            for (int j = 0; j < nLines; ++j)
            {
                pageLines.add (pageHeaderSection.ć (j));
            }
        }
    }

    protected boolean ৲()
    {
        return reportOptions.R ();
    }

    /**
     * Only the main document acts. The flag goes into its own options and directly into each
     * subreport definition's reportOptions; on a subreport, the call does nothing.
     */
    protected void ú(boolean flag)
    {
        if (document.isMainDocument ())
        {
            reportOptions.P (flag);
            int nSubreports = document.ë ();
            for (int i = 0; i < nSubreports; ++i)
            {
                document.J (i).Ù ().reportOptions.P (flag);
            }
        }
    }

    /**
     * Prepares names before output. An empty textInfo name gets MI.A's text for the locale or a
     * fixed string, depending on useLocalizedXmlTypeName. Each section and its parts get their
     * naming calls, the second part only when it has lines. Each object's name is then recorded
     * with Ï, or made with Ē when empty; the listed object kinds, and bound fields whose field
     * answers ϭ (), get flag B on their JA.
     */
    void ত()
    {
        String defName = textInfo.D ();

        if (defName == null || defName.length () == 0)
        {
            String newName;
            if (useLocalizedXmlTypeName)
            {
                newName = MI.A (ऒ (), "XMLTYPE_REPORT");
            }
            else
            {
                newName = "FormattedReport";
            }
            textInfo.B (newName);
        }
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            II section = ġ (i);
            section.լ ();
            section.ի ().Έ ();
            iB footer = section.Տ ();
            if (footer.ʱ () > 0)
                footer.Έ ();
        }
        int lineCount = ढ़ ();
        for (int j = 0; j < lineCount; ++j)
        {
            A_2 line = ğ (j);
            line.ʇ ();
            int objects = line.ʛ ();
            for (int i = 0; i < objects; ++i)
            {
                hA obj = line.Ü (i);
                JA flags = obj.ð ();
                String name = flags.D ();
                if (name != null && name.length () != 0)
                {
                    Ï (name);
                }
                else
                {
                    obj.Ē ();
                }
                boolean hasValue = false;
                if (obj.Ġ () || obj.ċ () || obj.Ĝ () || obj.ė () || obj.ą ())
                {
                    hasValue = true;
                }
                else if (obj.ě () && ((hG) obj).Ğ ().ϭ ())
                {
                    hasValue = true;
                }
                if (hasValue)
                {
                    flags.B (true);
                }
            }
        }
    }

    /**
     * Clears usedXmlNames and calls E on textInfo and on the matching holders of every section,
     * part, line and object that ত worked on.
     */
    void শ()
    {
        usedXmlNames.clear ();
        if (textInfo != null)
        {
            textInfo.E ();
        }
        int nSections = ञ ();
        for (int i = 0; i < nSections; ++i)
        {
            II section = ġ (i);
            section.Ճ ().E ();
            section.ի ().ʟ ().E ();
            iB footer = section.Տ ();
            if (footer.ʱ () > 0)
                footer.ʟ ().E ();
        }
        int lineCount = ढ़ ();
        for (int j = 0; j < lineCount; ++j)
        {
            A_2 line = ğ (j);
            line.ɡ ().E ();
            int objects = line.ʛ ();
            for (int i = 0; i < objects; ++i)
            {
                line.Ü (i).ð ().E ();
            }
        }
    }

    String Ê(String name)
    {
        return B (name, true);
    }

    /**
     * Returns the name unchanged whatever forRuntime says.
     */
    String B(String originalName, boolean forRuntime)
    {
        return originalName;
    }

    /**
     * True when the name was not yet recorded.
     */
    boolean Ï(String name)
    {
        return usedXmlNames.add (name);
    }

    boolean ঢ()
    {
        return useLocalizedXmlTypeName;
    }

    public JG ऍ()
    {
        return fieldBase;
    }

    /**
     * A null field base is ignored and the current one is kept.
     */
    void A(JG newFieldBase)
    {
        if (newFieldBase == null)
        {
            return;
        }
        fieldBase = newFieldBase;
    }

    /**
     * Locates an object: its line gives a JH through M, and the JH's D is set to the line's index
     * in pageLines. Returns null for a null object or for a line not in pageLines.
     */
    public JH R(hA obj)
    {
        if (obj == null)
        {
            return null;
        }

        A_2 line = obj.Ę ();
        int lineID = pageLines.indexOf (line);
        if (lineID != -1)
        {
            JH location = line.M (obj);
            if (location != null)
                location.D = lineID;
            return location;
        }
        return null;
    }

    /**
     * location.D indexes pageLines, and List.get throws for an index out of range; a negative
     * location.B gives null.
     */
    public hA C(JH location)
    {
        A_2 line = ğ (location.D);
        if (line != null && location.B >= 0)
        {
            return line.B (location);
        }
        return null;
    }

    void A(q newSubreport)
    {
        subreports.add (newSubreport);
    }

    void B(q subreport)
    {
        subreports.remove (subreport);
    }

    /**
     * With a null mainField, the existing link named by ґ () must exist, or uA is thrown, and it
     * is passed to the links' A. Otherwise an existing link gets the new fields, or a new link is
     * added with -1. Then the caches of this definition and the subreport's are emptied, k.ê is
     * posted and the subreport document gets ¤ ().
     */
    void A(hC link, jG mainField, jG subField, q subreport) throws uA
    {
        B.A (link != null && subreport != null);
        XC subreportLinks = subreport.ŗ ();
        B.A (subreportLinks != null);
        if (mainField == null)
        {
            RA old = subreportLinks.B (link.ґ ());
            if (old == null)
            {
                throw new uA (MI.B (), "SubreportLinkDoesNotExist");
            }
            subreportLinks.A (old);
        }
        else
        {
            RA old = subreportLinks.B (link.ґ ());
            if (old != null)
            {
                old.e (mainField);
                old.c (subField);
            }
            else
            {
                subreportLinks.A (link, mainField, subField, -1);
            }
        }

        ReportDefinition subDefinition = subreport.œ ();
        B.A (subDefinition != null);
        ष ();
        subDefinition.ष ();
        উ ().A (com.jalrolor.reports.D.k.ê, null);
        উ ().C (true);

        ZA subdoc = subreport.Ś ();
        B.A (subdoc != null);
        subdoc.¤ ();
    }

    boolean ৠ()
    {
        return fieldManager.P ();
    }

    // returns true if there is a page break
    boolean স()
    {
        for (int i = 0; i < ढ़ (); ++i)
        {
            if (ğ (i).ʚ ())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some cH object on the page lines has a format from ķ ().ഈ () that exists and
     * answers Գ () false.
     */
    public boolean ভ()
    {
        for (cH grid : (Iterable<cH>) ਆ ())
        {
            YG format = grid.ķ ().ഈ ();
            if (format != null && !format.Գ ())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any subreport answers ô () or when ভ () holds.
     */
    public boolean ठ()
    {
        int nSubreports = इ ();
        for (int i = 0; i < nSubreports; ++i)
        {
            if (Ĩ (i).ô ())
            {
                return true;
            }
        }
        if (ভ ())
        {
            return true;
        }
        return false;
    }

    // This method does not recursively go into subreports or formulas.
    public boolean ড()
    {
        // Reads the cache as it stands without rebuilding it, so right after ष it sees an empty
        // set and answers false.
        for (jG field : (Set<jG>) fieldsInUse)
        {
            if (field.Ќ () || field.Ц () || (field.Є () && ((hC) field).Ѫ ()))
            {
                return true;
            }
        }
        return false;
    }

    // True if the report has subreports, linked objects, formulas or formula flags.
    public boolean ण()
    {
        if (इ () <= 0 && व () <= 0 && ব () <= 0 && থ () <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Rejects null and any name already present (ignoring case); otherwise appends the alert and
     * attaches it with B (this). Returns whether it was added.
     */
    public boolean F(DD alert)
    {
        if (alert == null)
        {
            return false;
        }
        if (º (alert.ε ()) != null)
        {
            return false;
        }
        reportAlerts.add (alert);
        alert.B (this);
        return true;
    }

    /**
     * Only an alert that is held is detached with A (this) and removed.
     */
    void E(DD alert)
    {
        if (alert != null && reportAlerts.contains (alert))
        {
            alert.A (this);
            reportAlerts.remove (alert);
        }
    }

    /**
     * Each alert is detached, removed through the iterator and then given δ ().
     */
    void ল()
    {
        Iterator it = reportAlerts.iterator ();
        while (it.hasNext ())
        {
            DD alert = (DD) it.next ();
            alert.A (this);
            it.remove ();
            alert.δ ();
        }
    }

    /**
     * Sorts this report's alerts by ζ () from highest to lowest, then does the same in each
     * subreport's definition, recursively.
     */
    public void ও()
    {
        Collections.sort (reportAlerts, new Comparator ()
        {
            public int compare(Object o1, Object o2)
            {
                if (o1 == o2)
                {
                    return 0;
                }
                DD alert1 = (DD) o1;
                // Subtracting o1 from o2 gives descending order. Example: values 1, 5 and 3 sort
                // to 5, 3, 1.
                return ((DD) o2).ζ () - alert1.ζ ();
            }
        });

        int nSubreports = इ ();
        for (int i = 0; i < nSubreports; ++i)
        {
            ReportDefinition subDefinition = Ĩ (i).œ ();
            B.A (subDefinition != null, "subreport's report definition is null");
            if (subDefinition != null)
            {
                subDefinition.ও ();
            }
        }
    }

    /**
     * Checks for the order ও produces: true when each ζ () is at most the previous one; an empty
     * list gives true.
     */
    public boolean ऽ()
    {
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < reportAlerts.size (); ++i)
        {
            DD alert = (DD) reportAlerts.get (i);
            if (alert.ζ () > previous)
            {
                return false;
            }
            previous = alert.ζ ();
        }
        return true;
    }

    /**
     * Looks up by name ignoring case; because equalsIgnoreCase is called on name, a null name
     * throws once any alert exists.
     */
    public DD º(String name)
    {
        for (DD alert : (List<DD>) reportAlerts)
        {
            if (name.equalsIgnoreCase (alert.ε ()))
            {
                return alert;
            }
        }
        return null;
    }

    /**
     * With includeSubreports, adds each subreport's total, recursively.
     */
    public int getNReportAlerts(boolean includeSubreports)
    {
        int nAlerts = reportAlerts.size ();

        if (includeSubreports)
        {
            int nSubreports = इ ();
            for (int j = 0; j < nSubreports; ++j)
            {
                nAlerts += Ĩ (j).œ ().getNReportAlerts (includeSubreports);
            }
        }

        return nAlerts;
    }

    /**
     * Resolves a global alert index: this report's own alerts first, then each subreport's in
     * order, depth first. Example: with 2 own alerts, subreport A with 3 and B with 1, index 4
     * gives A's third alert (adjusted index 2) and index 5 gives B's first.
     */
    public DD I(int alertN, boolean includeSubreports)
    {
        B.A (alertN < getNReportAlerts (includeSubreports),
                "Failed Assert: alertN < getNReportAlerts (includeSubreports)");

        if (alertN < reportAlerts.size ())
        {
            return (DD) reportAlerts.get (alertN);
        }
        int adjustedAlertN = alertN - reportAlerts.size ();
        if (includeSubreports)
        {
            int nSubreports = इ ();
            for (int j = 0; j < nSubreports; ++j)
            {
                ReportDefinition subDefinition = Ĩ (j).œ ();
                int nAlerts = subDefinition.getNReportAlerts (includeSubreports);
                if (adjustedAlertN < nAlerts)
                {
                    return subDefinition.I (adjustedAlertN, includeSubreports);
                }
                adjustedAlertN -= nAlerts;
            }
        }
        return null;
    }

    /**
     * A duplicate name throws W; F repeats the name check before adding.
     */
    public void B(String name, boolean enabled, String message, wE condition, wE postponed)
            throws com.jalrolor.reports.D.W
    {
        if (º (name) != null)
        {
            throw new com.jalrolor.reports.D.W (MI.B (), "AlertExistsOnCreate", name);
        }
        F (DD.A (this, name, enabled, message, condition, postponed));
    }

    /**
     * A missing name throws W. Otherwise the alert is detached and removed, then passed to the
     * document's ¥ () object.
     */
    public void É(String name) throws com.jalrolor.reports.D.W
    {
        DD alert = º (name);
        if (alert == null)
        {
            throw new com.jalrolor.reports.D.W (MI.B (), "AlertDoesntExist", name);
        }
        E (alert);
        উ ().¥ ().A (alert);
    }

    public void A(String oldName, String newName, boolean enabled, String message, wE condition,
            wE postponed) throws com.jalrolor.reports.D.W
    {
        DD alert = º (oldName);
        if (alert == null)
        {
            throw new com.jalrolor.reports.D.W (MI.B (), "AlertDoesntExist", oldName);
        }
        // A rename that only changes case is allowed, because the clash check skips the old name
        // compared ignoring case.
        if (!oldName.equalsIgnoreCase (newName) && º (newName) != null)
        {
            throw new com.jalrolor.reports.D.W (MI.B (), "AlertExistsOnRename", newName);
        }

        alert.A (newName, enabled, message, condition, postponed);
    }

    public boolean आ()
    {
        return suppressPrintingIfNoRecordsSelected;
    }

    public boolean ङ()
    {
        return alwaysSortLocally;
    }

    /**
     * Returns the links of the subreport whose document is this one (matched by identity), or null
     * when there is none.
     */
    public kA D(ZA subdoc)
    {
        int nSubreports = इ ();
        for (int i = 0; i < nSubreports; ++i)
        {
            q sub = Ĩ (i);
            if (sub.Ś () == subdoc)
                return sub.ŗ ();
        }
        return null;
    }

    /**
     * Installs a data interface from G.A (this), sets the margins to EA.G, and returns true.
     */
    final boolean ট()
    {
        A (com.jalrolor.reports.F.A.G.A (this));
        pageMargins = com.jalrolor.reports.D.EA.G;
        return true;
    }

    public boolean J(Set fields)
    {
        Set set = new HashSet ();
        // Only association G is switched on in this kB for the walks below.
        kB assoc = new kB ();
        assoc.E = false;
        assoc.H = false;
        assoc.G = true;
        assoc.D = false;
        assoc.F = false;
        for (int i = 0; i < fieldManager.A (false, false); ++i)
        {
            jG.B (fieldManager.A (i, false, false), set, assoc);
        }
        for (int i = 0; i < fieldManager.M (); ++i)
        {
            jG.B (fieldManager.I (i), set, assoc);
        }
        // Group sort fields are taken directly, each expected to be a DE; only DE fields are
        // copied into the caller's set, without duplicates. Returns true.
        for (int i = 0; i < प (); ++i)
        {
            bC sortField = ĥ (i);
            B.A (sortField.Ϊ () instanceof DE);
            set.add (sortField.Ϊ ());
        }
        Iterator it = set.iterator ();
        while (it.hasNext ())
        {
            for (int i = 0; i < set.size (); ++i)
            {
                jG field = (jG) it.next ();
                if (field != null && field instanceof DE && !fields.contains (field))
                {
                    fields.add (field);
                }
            }
        }
        set.clear ();
        return true;
    }

    /**
     * Collects the DE fields of one section part into the caller's set, skipping any already
     * there, and returns true.
     */
    public boolean A(iB pageInfo, Set fields)
    {
        Set set = new HashSet ();
        kB assoc = new kB ();
        assoc.E = false;
        assoc.H = false;
        assoc.G = true;
        assoc.D = false;
        assoc.F = false;
        int nLines = pageInfo.ʱ ();
        for (int i = 0; i < nLines; ++i)
        {
            A_2 line = pageInfo.æ (i);
            int nObjects = line.ʛ ();
            for (int j = 0; j < nObjects; ++j)
            {
                hA obj = line.Ü (j);
                if (obj instanceof __)
                {
                    obj.A (set, assoc);
                }
            }
        }
        // Bound fields count only on lines where ɥ () is true or where vB.E returns false for the
        // suppress formula from ɢ ().ଐ ().
        nLines = pageInfo.ʱ ();
        for (int i = 0; i < nLines; ++i)
        {
            A_2 line = pageInfo.æ (i);
            YG suppressFormula = line.ɢ ().ଐ ();
            if (line.ɥ () || !vB.E (suppressFormula))
            {
                int nObjects = line.ʛ ();
                for (int j = 0; j < nObjects; ++j)
                {
                    hA obj = line.Ü (j);
                    if (obj instanceof hG)
                    {
                        jG field = ((hG) obj).Ğ ();
                        B.A (field != null);
                        if (field instanceof DE)
                        {
                            set.add (field);
                        }
                    }
                }
            }
        }
        for (jG field : (Set<jG>) set)
        {
            if (field != null && field instanceof DE && !fields.contains (field))
            {
                fields.add (field);
            }
        }
        set.clear ();
        return true;
    }

    /**
     * Each bursting field is detached, removed through the iterator and then given ω ().
     */
    void ৡ()
    {
        Iterator it = burstingFields.iterator ();
        while (it.hasNext ())
        {
            dE bursting = (dE) it.next ();
            bursting.A (this);
            it.remove ();
            bursting.ω ();
        }
    }

    /**
     * A read-only view of the live list.
     */
    public List<dE> ऌ()
    {
        return Collections.unmodifiableList (burstingFields);
    }

    public int ক()
    {
        return burstingFields.size ();
    }

    public int घ()
    {
        return document.l ().___2 ();
    }

    public int ਐ()
    {
        return examiners.size ();
    }

    public void B(GG newExaminer)
    {
        if (A (newExaminer) == -1)
        {
            examiners.add (newExaminer);
        }
    }

    public int A(GG existingExaminer)
    {
        return examiners.indexOf (existingExaminer);
    }

    public int व()
    {
        return linkedObjects.size ();
    }

    /**
     * T accepts any hA into linkedObjects, so each element is cast to EH here.
     */
    public EH ĩ(int i)
    {
        B.A (linkedObjects.get (i) instanceof EH);
        return (EH) linkedObjects.get (i);
    }

    /**
     * Adds only when Q does not find the object, so no object appears twice.
     */
    void T(hA newObject)
    {
        if (Q (newObject) == -1)
        {
            linkedObjects.add (newObject);
        }
    }

    /**
     * Links are grouped under the key from Ş ().ਛ (); ষ later reports keys that hold several
     * links.
     */
    void C(aA newImageLink)
    {
        imageLinksByKey.put (newImageLink.Ş ().ਛ (), newImageLink);
    }

    boolean ঠ()
    {
        return duplicateImageLinksFound;
    }

    /**
     * For every key with more than one link, each link's Ş () gets ਓ (), the link is passed to the
     * document's ¥ () object, and duplicateImageLinksFound is set.
     */
    void ষ()
    {
        XE interpreter = উ ().¥ ();
        try
        {
            for (Map.Entry mapping : (Set<Map.Entry>) (Set) imageLinksByKey.entrySet ())
            {
                List links = (List) mapping.getValue ();
                if (links.size () > 1)
                {
                    for (aA link : (List<aA>) links)
                    {
                        link.Ş ().ਓ ();
                        interpreter.A (link);
                        duplicateImageLinksFound = true;
                    }
                }
            }
        }
        finally
        {
            // The map is cleared even when a call above throws, so each batch of registrations is
            // checked once.
            imageLinksByKey.clear ();
        }
    }

    /**
     * Returns -1 when the object is absent; the index is narrowed to short.
     */
    public short Q(hA linkedObject)
    {
        return (short) linkedObjects.indexOf (linkedObject);
    }

    void S(hA linkedObject)
    {
        linkedObjects.remove (linkedObject);
    }

    short F(EH newLinkedObject)
    {
        // Start at a random code and step past codes already in use, wrapping after 255.
        short potentialCode = (short) new Random (System.currentTimeMillis ()).nextInt (255);
        // The same free-code search as D, run over the linked objects' ɑ () codes.
        boolean done = false;

        while (!done)
        {
            done = true;
            int n = व ();
            for (int i = 0; i < n; ++i)
            {
                EH linkObj = ĩ (i);
                B.A (linkObj != null);
                if (linkObj.ɑ () == potentialCode)
                {
                    done = false;
                    if (potentialCode < 255)
                    {
                        ++potentialCode;
                    }
                    else
                    {
                        potentialCode = 0;
                    }
                    break;
                }
            }
        }

        return potentialCode;
    }

    /**
     * Formulas are searched before linked objects, so a code used by both resolves to the formula.
     */
    public IB A(short variableCode)
    {
        int nFormulas = ব ();
        for (int i = 0; i < nFormulas; ++i)
        {
            u formula = getFormula (i);
            B.A (formula != null);
            if (formula.ǡ () == variableCode)
            {
                return formula;
            }
        }
        int nLinks = व ();
        for (int j = 0; j < nLinks; ++j)
        {
            EH linkObj = ĩ (j);
            B.A (linkObj != null);
            if (linkObj.ɑ () == variableCode)
            {
                return linkObj;
            }
        }
        return null;
    }

    public EH B(short linkedObjectCode)
    {
        int nLinks = व ();
        for (int j = 0; j < nLinks; ++j)
        {
            EH linkObj = ĩ (j);
            B.A (linkObj != null);
            if (linkObj.ɑ () == linkedObjectCode)
            {
                return linkObj;
            }
        }
        return null;
    }

    /**
     * Uses an exact, case-sensitive match, unlike the other name lookups in this class.
     */
    public EH Î(String variableName)
    {
        int nLinks = व ();
        for (int j = 0; j < nLinks; ++j)
        {
            EH linkObj = ĩ (j);
            B.A (linkObj != null);
            if (variableName.equals (linkObj.à ()))
            {
                return linkObj;
            }
        }
        return null;
    }

    /**
     * Finds what depends on any field in updating: sort fields, group sections whose condition
     * field is in it, objects on page lines, and, for a subreport, the parent's link fields. Null
     * gives an empty set. M (vB) and A (OF) refuse to delete a field that has any user.
     */
    public Set I(Set updating)
    {
        Set users = new HashSet ();
        if (updating == null)
        {
            return users;
        }
        // kB.A () supplies the associations that every check below follows.
        kB associations = kB.A ();

        int nRecordSortFields = ৰ ().size ();
        for (int i = 0; i < nRecordSortFields; ++i)
        {
            bC order = Ġ (i);
            HashSet tempSet = new HashSet ();
            order.E (tempSet, associations);
            if (containsAny (tempSet, updating))
            {
                users.add (order);
            }
        }
        int nGroupSortFields = ਏ ().size ();
        for (int i = 0; i < nGroupSortFields; ++i)
        {
            bC order = ĥ (i);
            HashSet tempSet = new HashSet ();
            order.E (tempSet, associations);
            if (containsAny (tempSet, updating))
            {
                users.add (order);
            }
        }
        int nPageLines = ढ़ ();
        for (int i = 0; i < nPageLines; ++i)
        {
            A_2 line = ğ (i);
            // For lines with ɰ () true, the owning section ɼ () is taken as a group pair and added
            // once if its condition's field ڦ () is in updating.
            if (line.ɰ ())
            {
                II section = line.ɼ ();
                B.A (section.Յ ());
                II._D groupArea = (II._D) section;
                if (!users.contains (section) && updating.contains (groupArea.ո ().ڦ ()))
                {
                    users.add (section);
                }
            }

            // Objects are checked from last to first, each against its own fresh set.
            for (int nObjects = line.ʛ (); nObjects > 0; --nObjects)
            {
                hA obj = line.Ü (nObjects - 1);
                HashSet tempSet = new HashSet ();
                obj.A (tempSet, associations);
                if (containsAny (tempSet, updating))
                {
                    users.add (obj);
                }
            }
        }
        // For a subreport, the parent's links to this document are checked for their parameter
        // fields and linked fields.
        ZA parentDoc = (ZA) উ ().B ();
        if (parentDoc != null)
        {
            kA links = parentDoc.Ù ().D (উ ());
            if (links != null)
            {
                HashSet tempSet = new HashSet ();
                for (int i = 0; i < links.C (); ++i)
                {
                    RA link = links.A (i);
                    hC parmField = link.ے ();
                    if (parmField != null)
                    {
                        jG.B (parmField, tempSet, associations);
                        if (containsAny (tempSet, updating))
                        {
                            users.add (parmField);
                        }
                    }
                    jG linkedField = link.अ ();
                    if (linkedField != null)
                    {
                        jG.B (linkedField, tempSet, associations);
                        if (containsAny (tempSet, updating))
                        {
                            users.add (linkedField);
                        }
                    }
                }
            }
        }
        return users;
    }

    /**
     * True when any non-null element of fields2 is in fields1.
     */
    private static boolean containsAny(Set fields1, Set fields2)
    {
        for (Object element : fields2)
        {
            if (element != null && fields1.contains (element))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes, through A (hA, true), each linked object whose used fields include the given field.
     */
    public void i(jG field)
    {
        kB associations = kB.A ();
        // Walks down from the last index, so if a removal shortens the list, the lower indexes
        // still to visit stay valid.
        for (int i = व (); i > 0; --i)
        {
            Set tempSet = new HashSet ();
            EH linkObj = ĩ (i - 1);
            linkObj.A (tempSet, associations);
            for (Object element : tempSet)
            {
                if (element.equals (field))
                {
                    A (linkObj, true);
                    break;
                }
            }
        }
    }

    /**
     * Returns the objects with Ĝ () true, taken as $G, whose Ŝ () is BG.C, plus those with BG.G
     * unless noCharts is true. Within each line, objects are taken from last to first.
     */
    public List ï(boolean noCharts)
    {
        List result = new ArrayList ();
        int nPageLines = ढ़ ();
        for (int i = 0; i < nPageLines; ++i)
        {
            A_2 line = ğ (i);
            for (int objects = line.ʛ (); objects > 0; --objects)
            {
                hA obj = line.Ü (objects - 1);
                if (obj.Ĝ ())
                {
                    $G flagObject = ($G) obj;
                    if (flagObject.Ŝ () == BG.C)
                    {
                        result.add (obj);
                    }
                    else if (!noCharts && flagObject.Ŝ () == BG.G)
                    {
                        result.add (obj);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes, through A (hA, true), each object with į () true whose used fields include the
     * given field; objects are visited from the last, so if a removal shortens the line, the ones
     * still to visit keep their indexes.
     */
    public void k(jG field)
    {
        kB associations = kB.A ();
        int nPageLines = ढ़ ();
        for (int i = 0; i < nPageLines; ++i)
        {
            A_2 line = ğ (i);
            for (int nObjects = line.ʛ (); nObjects > 0; --nObjects)
            {
                hA obj = line.Ü (nObjects - 1);
                if (obj.į ())
                {
                    Set tempSet = new HashSet ();
                    obj.A (tempSet, associations);
                    for (Object element : tempSet)
                    {
                        if (element.equals (field))
                        {
                            A (obj, true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any linked object has Ȕ () false.
     */
    boolean য়()
    {
        int n = व ();
        for (int i = 0; i < n; ++i)
        {
            EH linkObj = ĩ (i);
            B.A (linkObj != null);
            if (!linkObj.Ȕ ())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any linked object answers ǝ ().
     */
    public boolean আ()
    {
        boolean result = false;
        int n = व ();
        for (int i = 0; i < n; ++i)
        {
            if (ĩ (i).ǝ ())
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A null subset refreshes everything with errors propagated; otherwise only the formulas from
     * the iterator and their dependencies are refreshed, also with errors propagated.
     */
    public void A(com.jalrolor.reports.C.IB reportClientDoc, Iterator subset)
            throws com.jalrolor.reports.C.y
    {
        if (subset == null)
        {
            refreshFields (reportClientDoc, false);
        }
        else
        {
            refreshFieldIterator (subset, reportClientDoc, true, false);
        }
    }

    /**
     * Public start of a structure change; म ends it without validation.
     */
    public void ढ()
    {
        ਅ ();
    }

    public void म()
    {
        ò (true);
    }

    /**
     * Sets the bounds, then places the object at index through line.A, or through line.F when
     * index is -1. It then empties the cache, posts k.n with the object, line and bounds, and
     * calls C (true).
     */
    public void A(hA obj, A_2 line, com.jalrolor.reports.D.h bounds, int index)
    {
        obj.A (bounds);
        if (index != -1)
        {
            line.A (obj, index);
        }
        else
        {
            line.F (obj);
        }
        ष ();
        উ ().A (com.jalrolor.reports.D.k.n, new com.jalrolor.reports.F.C.D (obj, line, bounds));
        উ ().C (true);
    }

    public int C(hA obj, int index)
    {
        // keep the old bounds for undo, then move the object
        com.jalrolor.reports.D.h bounds = obj.í ();
        int newIndex = obj.Ę ().B (obj, index);

        উ ().A (com.jalrolor.reports.D.k.n, new com.jalrolor.reports.F.C.D (obj, obj.Ę (), bounds));
        উ ().C (true);
        return newIndex;
    }

    /**
     * Without allowShrinking, the height is raised to the line's minimum ɤ (). Example: a request
     * of 200 with a minimum of 300 becomes 300. Nothing happens when the height is unchanged.
     */
    void A(A_2 line, int height, boolean allowShrinking)
    {
        B.A (line != null);
        if (!allowShrinking)
        {
            int minHeight = line.ɤ ();
            if (minHeight > height)
            {
                height = minHeight;
            }
        }
        if (height != line.ɩ ())
        {
            line.ß (height);
            উ ().A (com.jalrolor.reports.D.k.Q, new com.jalrolor.reports.F.C.P (line, line.ɩ ()));
            উ ().C (true);
        }
    }

    /**
     * The line index is read before the section adds the line with Q; insertPageLine then derives
     * the pageLines position from that index.
     */
    void Z(A_2 line)
    {
        B.A (line != null);
        II section = line.ɼ ();
        int lineIndex = line.ʎ ();
        section.Q (line);
        insertPageLine (line, -1, lineIndex);

        ष ();

        উ ().A (com.jalrolor.reports.D.k.N, null);
        উ ().C (true);
    }

    /**
     * Places a line in pageLines. An index of -1 asks for a derived position; any other index must
     * be non-negative and is used as given.
     */
    private void insertPageLine(A_2 line, int index, int lineIndex)
    {
        B.A (line != null);
        B.A (index >= -1 && lineIndex >= -1);
        // The derived position depends on the case. A header line (ʓ ()) of a section with at most
        // one header line follows the last Ĉ line of the preceding section. Other header lines,
        // and lines of a section with several ć lines, are placed by lineIndex among lines of the
        // same kind and section. A single ć line goes just before the preceding section's first ć
        // line.
        if (index == -1)
        {
            boolean inHeader = line.ʓ ();
            II section = line.ɼ ();
            B.A (section != null);
            if (inHeader && section.Պ () <= 1)
            {
                B.A (lineIndex <= 0);

                int sectionIndex = E (section);
                B.A (sectionIndex > 0 && sectionIndex < sections.size ());
                II previous = ġ (sectionIndex - 1);
                B.A (previous != null);
                // When the preceding section is not a group pair, the line follows the last Ĉ line
                // of the first section instead.
                if (!previous.Յ ())
                {
                    previous = (II) sections.get (0);
                }
                int nLines = previous.Պ ();
                B.A (nLines > 0);
                A_2 previousLine = previous.Ĉ (nLines - 1);
                B.A (previousLine != null);

                index = X (previousLine);
                B.A (index >= 0 && index < pageLines.size ());
                ++index;
            }
            else if (inHeader || section.Փ () > 1)
            {
                // The new line takes position lineIndex among the matching lines: it goes before
                // the match at that position, or after the last match when lineIndex is -1 or
                // beyond their count. Example: with matches at 7 and 8, lineIndex 1 gives index 8
                // and -1 gives index 9.
                int count = 0;
                for (int i = 0; i < pageLines.size (); ++i)
                {
                    A_2 other = (A_2) pageLines.get (i);
                    if (other.ʓ () == inHeader && other.ɼ () == section)
                    {
                        index = i;
                        if (count == lineIndex)
                        {
                            ++count;
                            break;
                        }
                        ++count;
                    }
                }
                if (index != -1 && (count <= lineIndex || lineIndex == -1))
                {
                    ++index;
                }
            }
            else
            // only 1 line for a group area pair or a segment
            {
                // Taking the preceding section's first ć position puts the new line before that
                // line, so inner footers come ahead of outer ones.
                B.A (lineIndex <= 0);

                int sectionIndex = E (section);
                B.A (sectionIndex > 0 && sectionIndex < sections.size ());
                II previous = ġ (sectionIndex - 1);
                B.A (previous != null);
                A_2 previousLine = previous.ć (0);
                B.A (previousLine != null);
                index = X (previousLine);
                B.A (index >= 0 && index < pageLines.size ());
            }
            B.A (index != -1);

            pageLines.add (index, line);
        }
        else
        {
            B.A (index >= 0);
            pageLines.add (index, line);
        }
    }

    /**
     * With fromProviders, the line's objects are removed first, from last to first, through A (hA,
     * true). The line then leaves its section and pageLines, the cache is emptied and k.ñ is
     * posted with undo data.
     */
    void D(A_2 line, boolean fromProviders)
    {
        B.A (line != null);

        if (fromProviders)
        {
            for (int i = line.ʛ (); i > 0; i--)
            {
                A (line.Ü (i - 1), true);
            }
        }
        line.ɼ ().R (line);
        pageLines.remove (line);
        ष ();
        ZA doc = উ ();
        doc.A (com.jalrolor.reports.D.k.ñ, new com.jalrolor.reports.F.C.H (line, fromProviders));
        doc.C (true);
    }

    /**
     * Sorts the attributes into groups by which name set holds each E () value, checked in the
     * order below. A null, non-d or unknown attribute throws IllegalArgumentException before
     * anything is applied.
     */
    void E(hA obj, Collection attrs)
    {
        B.A (obj != null && attrs != null);

        List attrsLocation = new LinkedList ();
        List attrsTextFormat = new LinkedList ();
        List attrsAreaFormat = new LinkedList ();
        List attrsSubDocFormat = new LinkedList ();
        List attrsValueFormat = new LinkedList ();
        List attrsObjectAttributes = new LinkedList ();

        for (Object attrObj : attrs)
        {
            if (attrObj == null || !(attrObj instanceof d))
            {
                throw new IllegalArgumentException ();
            }

            d attr = (d) attrObj;
            String value = attr.E ();

            if (value == null)
                throw new IllegalArgumentException ();
            if (rH.څ.contains (value))
                attrsLocation.add (attr);
            else if (SG.צ.contains (value))
                attrsTextFormat.add (attr);
            else if (bG.ر.contains (value))
                attrsAreaFormat.add (attr);
            else if (Z.Ո.contains (value))
                attrsObjectAttributes.add (attr);
            else if (mH.ڂ.contains (value))
                attrsSubDocFormat.add (attr);
            else if (jA.կ.contains (value)
                    || wD.ս.contains (value)
                    || SB.չ.contains (value)
                    || N.Լ.contains (value)
                    || QH.ٱ.contains (value)
                    || PE.ל.contains (value)
                    || zG.ى.contains (value)
                    || jC.ջ.contains (value))
                attrsValueFormat.add (attr);
            else
                throw new IllegalArgumentException ("Unknown attribute: " + value);
        }

        // The groups are then applied in this order; subreport and value formats are applied only
        // when the object has that kind.
        if (!attrsLocation.isEmpty ())
            D (obj, attrsLocation);

        if (!attrsTextFormat.isEmpty ())
            A (obj, attrsTextFormat);

        if (!attrsAreaFormat.isEmpty ())
            C (obj, attrsAreaFormat);

        if (!attrsObjectAttributes.isEmpty ())
            B (obj, attrsObjectAttributes);

        if (!attrsSubDocFormat.isEmpty ())
        {
            B.A (obj.Ė ());
            if (obj.Ė ())
                A ((q) obj, attrsSubDocFormat);
        }

        if (!attrsValueFormat.isEmpty ())
        {
            B.A (obj.ě ());
            if (obj.ě ())
                A ((hG) obj, attrsValueFormat);
        }
    }

    /**
     * Dispatches on the attribute object's class: jA needs a bound-field object and mH needs a
     * subreport, and any other class throws.
     */
    void A(hA obj, LG attrs)
    {
        if (attrs instanceof rH)
            A (obj, (rH) attrs);
        else if (attrs instanceof SG)
            A (obj, (SG) attrs);
        else if (attrs instanceof bG)
            A (obj, (bG) attrs);
        else if (attrs instanceof Z)
            A (obj, (Z) attrs);
        else if (attrs instanceof jA)
        {
            B.A (obj.ě ());
            if (obj.ě ())
                A ((hG) obj, (jA) attrs);
        }
        else if (attrs instanceof mH)
        {
            B.A (obj.Ė ());
            if (obj.Ė ())
                A ((q) obj, (mH) attrs);
        }
        else
        {
            throw new IllegalArgumentException ("Unknown attributes: " + attrs);
        }
    }

    /**
     * Empty input does nothing. The undo object records the object and ë () before any change, and
     * k.¤ is posted only when something changed.
     */
    void D(hA obj, Collection attrs)
    {
        B.A (obj != null && attrs != null);

        if (attrs.isEmpty ())
            return;

        com.jalrolor.reports.F.C.K undo = new com.jalrolor.reports.F.C.K (obj, obj.ë ());

        LG attr = obj.ķ ();
        // When the current attributes answer ਜ਼ (), a new instance from ਫ਼ () is put on the object
        // first and the change goes into that instance.
        if (attr.ਜ਼ ())
        {
            attr = attr.ਫ਼ ();
            obj.A ((rH) attr);
        }
        if (attr.A (attrs, this, obj))
        {
            উ ().A (com.jalrolor.reports.D.k.¤, undo);
            উ ().C (true);
        }
    }

    void A(hA obj, rH attr)
    {
        B.A (obj != null && attr != null);

        com.jalrolor.reports.F.C.K undo = new com.jalrolor.reports.F.C.K (obj, obj.ë ());

        obj.A (attr);

        উ ().A (com.jalrolor.reports.D.k.¤, undo);
        উ ().C (true);
    }

    /**
     * Follows the same pattern for the text format attributes from é (), but here the undo object
     * is built after the change, only when something changed, and k.M is posted.
     */
    void A(hA obj, Collection attrs)
    {
        B.A (obj != null && attrs != null);

        if (attrs.isEmpty ())
            return;

        LG attr = obj.é ();
        if (attr.ਜ਼ ())
        {
            attr = attr.ਫ਼ ();
            obj.A ((SG) attr);
        }
        if (attr.A (attrs, this, obj))
        {
            com.jalrolor.reports.F.C.L undo = new com.jalrolor.reports.F.C.L (obj);
            উ ().A (com.jalrolor.reports.D.k.M, undo);
            উ ().C (true);
        }
    }

    /**
     * Replaces the text format attributes outright and posts k.M.
     */
    void A(hA obj, SG attr)
    {
        B.A (obj != null && attr != null);

        obj.A (attr);
        com.jalrolor.reports.F.C.L undo = new com.jalrolor.reports.F.C.L (obj);
        উ ().A (com.jalrolor.reports.D.k.M, undo);
        উ ().C (true);
    }

    /**
     * Handles only objects that are ě, Ė or č. A č object that is neither of the others applies
     * the attributes itself as a __; the others use their ġ () attributes with the same copy step.
     * k.¢ is posted on a change.
     */
    void C(hA obj, Collection attrs)
    {
        B.A (obj != null && attrs != null);

        if (attrs.isEmpty ())
            return;

        if (!obj.ě () && !obj.Ė () && !obj.č ())
            return;

        boolean change;

        if (!obj.ě () && !obj.Ė ())
            change = ((__) obj).A (attrs);
        else
        {
            LG attr = obj.ġ ();
            if (attr.ਜ਼ ())
            {
                attr = attr.ਫ਼ ();
                obj.A ((bG) attr);
            }
            change = attr.A (attrs, this, obj);
        }
        if (change)
        {
            com.jalrolor.reports.F.C.L undo = new com.jalrolor.reports.F.C.L (obj);
            উ ().A (com.jalrolor.reports.D.k.¢, undo);
            উ ().C (true);
        }
    }

    /**
     * Replaces the area attributes and posts k.¢; the undo object is built before the change.
     */
    void A(hA obj, bG attr)
    {
        B.A (obj != null && attr != null);

        B.A (obj.ě () || obj.Ė () || obj.č ());

        com.jalrolor.reports.F.C.L undo = new com.jalrolor.reports.F.C.L (obj);
        obj.A (attr);

        উ ().A (com.jalrolor.reports.D.k.¢, undo);
        উ ().C (true);
    }

    /**
     * Applies the subreport format attributes from ś () with the same copy step and posts k.C on a
     * change.
     */
    void A(q subreport, Collection attrs)
    {
        B.A (subreport != null && attrs != null);

        if (attrs.isEmpty ())
            return;

        LG attr = subreport.ś ();
        if (attr.ਜ਼ ())
        {
            attr = attr.ਫ਼ ();
            subreport.A ((mH) attr);
        }
        if (attr.A (attrs, this, subreport))
        {
            com.jalrolor.reports.F.C.L undo = new com.jalrolor.reports.F.C.L (subreport);
            উ ().A (com.jalrolor.reports.D.k.C, undo);
            উ ().C (true);
        }
    }

    void A(q subreport, mH attr)
    {
        B.A (subreport != null && attr != null);

        subreport.A (attr);
        com.jalrolor.reports.F.C.L undo = new com.jalrolor.reports.F.C.L (subreport);
        উ ().A (com.jalrolor.reports.D.k.C, undo);
        উ ().C (true);
    }

    /**
     * The value format attributes must not answer ਜ਼ (). They go through applyValueFormat with the
     * field's Њ () type; when something changed and ଞ () holds, the object gets attr.A (obj.ä (),
     * field).
     */
    void A(hG obj, Collection attrs)
    {
        B.A (obj != null && attrs != null);

        if (attrs.isEmpty ())
            return;

        jA attr = obj.Ƈ ();
        B.A (!attr.ਜ਼ ());

        jG field = obj.Ğ ();

        if (applyValueFormat (attr, field.Њ (), attrs, obj) && attr.ଞ ())
        {
            obj.A (attr.A (obj.ä (), field));
        }
    }

    /**
     * Works like A (hG, Collection) for a DC within owner, using Ћ () as the type and owner for
     * the events.
     */
    void B(DC obj, Collection attrs, __ owner)
    {
        B.A (obj != null && attrs != null && owner != null);

        if (attrs.isEmpty ())
            return;

        jA attr = obj.ϥ ();
        B.A (!attr.ਜ਼ ());

        jG field = obj.Ϥ ();
        if (applyValueFormat (attr, field.Ћ (), attrs, owner) && attr.ଞ ())
        {
            obj.B (attr.A (owner.ä (), field));
        }
    }

    /**
     * Applies to obj.Ϛ () for owner; nothing is posted and C (true) is not called.
     */
    void A(DC obj, Collection attrs, __ owner)
    {
        assert obj != null && attrs != null && owner != null;

        if (attrs.isEmpty ())
            return;

        obj.Ϛ ().A (attrs, this, owner);
    }

    private boolean applyValueFormat(jA attr, ValueType type, Collection attrs, hA user)
    {
        // all formats are applied; non-short-circuit operators are intended
        boolean change = false | attr.A (attrs, this, user);

        // Numeric types add two more groups. Otherwise the type code decides: codes 8, 9 and 10
        // take one group each, 11, 13 and 26 take two, 15 takes three, and 22 and 25 take none.
        // Any other code reaches B.A with a message, and only the base group counts.
        if (type.isNumeric ())
        {
            change = change | attr.ତ ().A (attrs, this, user) | attr.ଝ ().A (attrs, this, user);
        }
        else
        {
            switch (type.value ())
            {
                case 8 :
                    change |= attr.ଡ ().A (attrs, this, user);
                    break;
                case 9 :
                    if (attr.ଙ ().A (attrs, this, user))
                        change = true;
                    break;
                case 10 :
                    if (attr.ଛ ().A (attrs, this, user))
                        change = true;
                    break;
                case 11 :
                case 13 :
                case 26 :
                    change = change | attr.ଟ ().A (attrs, this, user) | attr.ଣ ().A (attrs, this, user);
                    break;
                case 15 :
                    if (false | attr.ଙ ().A (attrs, this, user) | attr.ଛ ().A (attrs, this, user)
                            | attr.ଚ ().A (attrs, this, user))
                        change = true;
                    break;
                case 22 :
                case 25 :
                    break;
                default :
                    B.A (false, "type not handled");
                    break;
            }
        }

        // Posts one k.Ê event however many groups changed.
        if (change)
        {
            com.jalrolor.reports.F.C.L undo = new com.jalrolor.reports.F.C.L (user);
            উ ().A (com.jalrolor.reports.D.k.Ê, undo);
            উ ().C (true);
        }

        return change;
    }

    /**
     * The undo object is built from the new attributes before they are set.
     */
    void A(hG obj, jA attr)
    {
        B.A (obj != null && attr != null);

        com.jalrolor.reports.F.C.N undo = new com.jalrolor.reports.F.C.N (obj, attr);
        obj.A (attr);

        উ ().A (com.jalrolor.reports.D.k.Ê, undo);
        উ ().C (true);
    }

    /**
     * Replaces the line attributes outright and posts k.N with undo data.
     */
    void A(A_2 line, cA attr)
    {
        B.A (line != null && attr != null);

        com.jalrolor.reports.F.C.I undo = new com.jalrolor.reports.F.C.I (line, attr);
        line.A (attr);
        উ ().A (com.jalrolor.reports.D.k.N, undo);
        উ ().C (true);
    }

    /**
     * Needs a non-empty collection; k.N is posted only when ɢ () reports a change.
     */
    void A(A_2 line, Collection attrs)
    {
        B.A (line != null && attrs.size () != 0);

        if (line.ɢ ().A (attrs, this, null))
        {
            com.jalrolor.reports.F.C.I undo = new com.jalrolor.reports.F.C.I (line, line.ɢ ());
            উ ().A (com.jalrolor.reports.D.k.N, undo);
            উ ().C (true);
        }
    }

    void A(iB sectionPart, cA attr)
    {
        B.A (sectionPart != null && attr != null);

        com.jalrolor.reports.F.C.O undo = new com.jalrolor.reports.F.C.O (sectionPart, attr);
        sectionPart.B (attr);
        উ ().A (com.jalrolor.reports.D.k.N, undo);
        উ ().C (true);
    }

    void A(iB sectionPart, Collection attrs)
    {
        B.A (sectionPart != null && attrs.size () != 0);

        if (sectionPart.ː ().A (attrs, this, null))
        {
            com.jalrolor.reports.F.C.O undo = new com.jalrolor.reports.F.C.O (sectionPart,
                    sectionPart.ː ());
            উ ().A (com.jalrolor.reports.D.k.N, undo);
            উ ().C (true);
        }
    }

    /**
     * Group area attribute changes post no event; only C (true) follows a change.
     */
    void A(II._D groupArea, Collection attrs)
    {
        assert groupArea != null && attrs.size () != 0;

        if (groupArea.ղ ().A (attrs, this, null))
        {
            উ ().C (true);
        }
    }

    void A(II._D groupArea, bH attr)
    {
        assert groupArea != null && attr != null;

        groupArea.A (attr);
        উ ().C (true);
    }

    /**
     * Moves the object to point while keeping its size Ă (), through A (hA, A_2, h). It then
     * reorders the object to index when index is non-negative and line.E (obj) returns true. k.n
     * is posted after the k.S that the move itself posted.
     */
    void A(hA obj, A_2 line, com.jalrolor.reports.D.x point, int index)
    {
        com.jalrolor.reports.D.h newBounds = new com.jalrolor.reports.D.h (point, obj.Ă ());

        com.jalrolor.reports.F.C.D undo = new com.jalrolor.reports.F.C.D (obj, line, newBounds);

        A (obj, line, newBounds);
        if (index >= 0 && line.E (obj))
        {
            line.A (obj, index);
        }
        উ ().A (com.jalrolor.reports.D.k.n, undo);
        উ ().C (true);
    }

    /**
     * Moves or resizes an object; nothing happens when both the line and the bounds are unchanged.
     */
    void A(hA obj, A_2 newLine, com.jalrolor.reports.D.h newBounds)
    {
        B.A (obj != null && newLine != null);

        A_2 oldLine = obj.Ę ();
        com.jalrolor.reports.D.h oldBounds = obj.í ();

        if (oldLine.equals (newLine) && oldBounds.equals (newBounds))
            return;

        boolean oldBoundOnDisk = obj.ë ();

        // When changing lines, oldLine.E (obj) must succeed before newLine.F (obj) is called; on
        // failure the method returns with nothing changed.
        if (!newLine.equals (oldLine))
        {
            if (!oldLine.E (obj))
            {
                B.A (false, "fail to remove object");
                return;
            }

            newLine.F (obj);
        }

        com.jalrolor.reports.D.h bounds;
        com.jalrolor.reports.F.C.M undo;
        // For objects with ĵ () and Č () both false, the bounds are normalized with B (0, 0),
        // unless pageOrientation is h.C or h.A and the right edge G () passes the line width ʀ ().
        // In that case the object is clipped or shifted to fit.
        if (!obj.ĵ () && !obj.Č ())
        {
            com.jalrolor.reports.D.h previousBounds = obj.å ();

            if (pageOrientation != com.jalrolor.reports.D.A.h.C
                    && pageOrientation != com.jalrolor.reports.D.A.h.A
                    || newBounds.G () <= newLine.ʀ ())
            {
                bounds = newBounds.B (0, 0);
            }
            else
            {
                // the object reaches past the line's width: shift or clip it
                int left = newBounds.H ();
                int right;
                // Objects without ĭ () are cut at the line width, with the left edge kept at least
                // 2 units inside it; objects with ĭ () keep their width and move left by the
                // overflow. Example: with width 10000 and bounds 9000 to 11000, clipping gives
                // 9000 to 10000 and shifting gives 8000 to 10000.
                if (!obj.ĭ ())
                {
                    if (newLine.ʀ () - newBounds.H () < 2)
                    {
                        left = newLine.ʀ () - 2;
                    }
                    right = newLine.ʀ ();
                }
                else
                {
                    int overflow = newBounds.G () - newLine.ʀ ();
                    right = newLine.ʀ ();
                    left -= overflow;
                }

                // A negative left edge returns without setting the bounds, after any line change
                // above has already happened.
                if (left < 0)
                    return;
                bounds = new com.jalrolor.reports.D.h (left, newBounds.I (), right, newBounds.C ());
            }
            undo = new com.jalrolor.reports.F.C.M (obj, oldLine, previousBounds, oldBoundOnDisk);
        }
        else
        {
            // Other objects get ì () and take newBounds exactly.
            obj.ì ();
            bounds = newBounds;
            com.jalrolor.reports.D.h previousBounds = obj.å ();
            undo = new com.jalrolor.reports.F.C.M (obj, oldLine, previousBounds, oldBoundOnDisk);
        }

        B.A (bounds != null);
        obj.A (bounds);
        newLine.G (obj);

        B.A (undo != null);
        উ ().A (com.jalrolor.reports.D.k.S, undo);
        // An Ė object is a q, so its own document also gets k.k and C (true).
        if (obj.Ė ())
        {
            B.A (obj instanceof q);
            ZA subDoc = ((q) obj).Ś ();
            subDoc.A (com.jalrolor.reports.D.k.k, null);
            subDoc.C (true);
        }
        উ ().C (true);
    }

    /**
     * The removal event with its undo object is posted before the object leaves its line through
     * J; the cache is then emptied.
     */
    public void A(hA obj, boolean fromProviders)
    {
        C undo = new C (obj);
        undo.A = fromProviders;
        উ ().A (com.jalrolor.reports.D.k.º, undo);

        obj.Ę ().J (obj);
        ष ();
        উ ().C (true);
    }

    /**
     * Renames the object; on success, a qA on the page lines whose Œ () equals the old id is given
     * the new id.
     */
    public boolean B(hA obj, String newId)
    {
        String oldId = obj.à ();

        boolean result = obj.D (newId);
        if (result)
        {
            qA alert = µ (oldId);
            if (alert != null)
            {
                alert.K (newId);
            }
        }
        return result;
    }

    /**
     * Returns the first object with ü () true whose Œ () equals the id; a null id gives null.
     */
    public qA µ(String alertId)
    {
        if (alertId == null)
            return null;

        int n = ढ़ ();
        for (int i = 0; i < n; ++i)
        {
            A_2 line = ğ (i);
            int nObjects = line.ʛ ();

            for (int j = 0; j < nObjects; ++j)
            {
                hA obj = line.Ü (j);
                if (obj.ü ())
                {
                    qA alert = (qA) obj;
                    if (alert == null)
                        return null;
                    if (alertId.equals (alert.Œ ()))
                        return alert;
                }
            }
        }
        return null;
    }

    /**
     * Creates the function through the field manager's M, sets its text and context, posts k.ë and
     * calls C (true).
     */
    public WC A(String name, String text, com.jalrolor.reports.C.ZA._A context) throws uA
    {
        WC function = fieldManager.M (name);
        function.A (text, context);
        document.A (com.jalrolor.reports.D.k.ë, null);
        document.C (true);

        return function;
    }

    /**
     * The undo data keeps the old name; k.ù is posted.
     */
    public void A(WC function, String name) throws uA
    {
        String oldName = function.Ѓ ();
        function.s (name);
        উ ().A (com.jalrolor.reports.D.k.ù, new com.jalrolor.reports.F.C.E (function, oldName));
        উ ().C (true);
    }

    public WC È(String name) throws uA
    {
        WC function = fieldManager.K (name);
        if (function == null)
        {
            throw new uA (MI.B (), "CustomFunctionDoesNotExist", name);
        }
        B (function);
        return function;
    }

    /**
     * A null function does nothing, and a function still in use throws uA. Otherwise it gets k.ó,
     * is removed from the field manager and passed to the document's À () object, and k.R is
     * posted.
     */
    public void B(WC function) throws uA
    {
        if (function == null)
            return;

        if (fieldManager.A ((jG) function))
        {
            throw new uA (MI.B (), "FieldIsInUseError", function.Ѓ ());
        }
        function.A (com.jalrolor.reports.D.k.ó);

        fieldManager.B (function);
        উ ().À ().A (function);

        উ ().A (com.jalrolor.reports.D.k.R, null);
        উ ().C (true);
    }

    // Compiles the formula with the given text, restoring its own text afterwards.
    private rD checkFormula(rD formula, String text, com.jalrolor.reports.C.ZA._A context)
            throws com.jalrolor.reports.C.y
    {
        if (formula == null)
        {
            return null;
        }

        String formulaText = formula.Ӑ ();
        com.jalrolor.reports.C.ZA._A formulaContext = formula.Ҳ ();
        // Text equality treats two nulls as equal, while the context is compared by identity. Only
        // a difference triggers the swap. The finally block puts the original text and context
        // back even when compiling throws, and the error still reaches the caller.
        boolean sameText = formulaText == null ? text == null : formulaText.equals (text);
        boolean sameContext = formulaContext == context;

        try
        {
            if (!sameText || !sameContext)
            {
                formula.A (text, context);
            }
            formula.A (উ ().è ());
        }
        finally
        {
            if (!sameText || !sameContext)
            {
                formula.A (formulaText, formulaContext);
            }
        }
        return formula;
    }

    /**
     * Compiles text without keeping it. A named function or formula (WC when type is B, otherwise
     * vB) is checked in place, as are the four selection and search formulas for their kinds. Type
     * T checks the named running total's reset formula, or else its evaluate formula. Anything
     * else is checked on a temporary field.
     */
    public rD A(String functionName, rD._B type, oF expressionType, String text,
            com.jalrolor.reports.C.ZA._A context, com.jalrolor.reports.C.ZA._C formulaType,
            hA object, String runningTotalName) throws com.jalrolor.reports.C.y
    {
        if (functionName != null)
        {
            return checkFormula (type == rD._B.B ? fieldManager.K (functionName) : fieldManager.H (functionName),
                    text, context);
        }
        if (type == rD._B.i)
        {
            return checkFormula (recordSelectionFormula, text, context);
        }
        if (type == rD._B.H)
        {
            return checkFormula (groupSelectionFormula, text, context);
        }
        if (type == rD._B.Y)
        {
            return checkFormula (recordSearchFormula, text, context);
        }
        if (type == rD._B.N)
        {
            return checkFormula (groupSearchFormula, text, context);
        }
        if (type == rD._B.T)
        {
            WA runningTotal = fieldManager.J (runningTotalName);
            if (runningTotal != null)
            {
                MG reset = runningTotal.щ ();
                if (reset != null)
                {
                    vB formula = reset.ϔ ();
                    if (formula != null)
                    {
                        return checkFormula (formula, text, context);
                    }
                }
                MG evaluate = runningTotal.ы ();
                if (evaluate != null)
                {
                    vB formula = evaluate.ϔ ();
                    if (formula != null)
                    {
                        return checkFormula (formula, text, context);
                    }
                }
            }
            // A T kind with no formula to check falls through to the temporary-field path.
            B.A (false);
        }
        if (type == null)
        {
            B.A (false);
            return null;
        }

        // The field bound to an hG object, used when building an L kind temporary field.
        jG field = null;
        if (object instanceof hG)
        {
            field = ((hG) object).Ğ ();
        }

        String tempName = "Temporary_Formula_If_you_see_this_formula_outside_of_Checking_Formulas_its_A_Bug";
        rD formula = null;
        try
        {
            if (type == rD._B.B)
            {
                formula = fieldManager.M (tempName);
                formula.A (text, context);
            }
            else
            {
                formula = type == rD._B.L ? fieldManager.A (tempName, expressionType, field, object)
                        : fieldManager.A (tempName, type);
                formula.A (text, context);
                ((vB) formula).A (formulaType);
            }
            formula.A (উ ().è ());
        }
        catch (uA e)
        {
            // A uA raised while creating the field is logged; the finally block still removes the
            // temporary field, and it is returned, possibly null. Compile errors of type y
            // propagate after the removal.
            LOG.error ("[MDavis]", e);
        }
        finally
        {
            // the temporary formula is always removed again
            if (type == rD._B.F)
            {
                // Type F removes through the vB overload; every other type removes through the WC
                // overload.
                fieldManager.B ((vB) formula);
            }
            else
            {
                fieldManager.B ((WC) formula);
            }
        }
        return formula;
    }

    /**
     * Makes a temporary SQL expression. Compile errors from ҝ () propagate, but finally removes
     * the expression first; the removed expression is returned.
     */
    public OF Å(String text) throws mC
    {
        OF result = fieldManager.P ("Temporary SQL Expression {If you see this SQL Expression outside of "
                + "Checking SQL Expressions, its A Bug!!!}");
        result.n (text);

        try
        {
            result.ҝ ();
        }
        finally
        {
            fieldManager.A (result);
        }
        return result;
    }

    /**
     * A duplicate formula name throws uA before anything is created. Otherwise an F kind formula
     * is made and given its text, context and type, and k.É is posted.
     */
    public vB A(String name, String text, com.jalrolor.reports.C.ZA._A context,
            com.jalrolor.reports.C.ZA._C formulaType) throws uA
    {
        if (fieldManager.H (name) != null)
        {
            throw new uA (MI.B (), "FormulaFieldNameIsDuplicate", name);
        }

        vB formula = fieldManager.A (name, rD._B.F);
        formula.A (text, context);
        formula.A (formulaType);
        document.A (com.jalrolor.reports.D.k.É, null);
        document.C (true);
        return formula;
    }

    public vB Ë(String name) throws uA
    {
        vB formula = fieldManager.H (name);
        if (formula == null)
        {
            throw new uA (MI.B (), "FormulaFieldDoesNotExist", name);
        }
        M (formula);
        return formula;
    }

    /**
     * A null formula does nothing. The call refuses with uA when I () finds any user or the field
     * manager's H reports one; otherwise the formula gets k.ó, is removed, and k.ò is posted.
     */
    public void M(vB formula) throws uA
    {
        if (formula == null)
        {
            return;
        }

        Set fieldSet = new HashSet ();
        fieldSet.add (formula);
        if (I (fieldSet).size () > 0 || fieldManager.H (formula))
        {
            throw new uA (MI.B (), "FieldIsInUseError", formula.Ѓ ());
        }

        formula.A (com.jalrolor.reports.D.k.ó);
        fieldManager.B (formula);
        উ ().A (com.jalrolor.reports.D.k.ò, null);
        উ ().C (true);
    }

    /**
     * References are renamed through the field manager (HG.C) before the formula's own name; the
     * undo object keeps the old name.
     */
    public void A(vB formula, String newName)
    {
        B.A (formula != null);

        String oldName = formula.Ѓ ();

        fieldManager.A (oldName, newName, HG.C);
        formula.a (newName);

        উ ().A (com.jalrolor.reports.D.k.O, new com.jalrolor.reports.F.C.E (formula, oldName));
        উ ().C (true);
    }

    /**
     * The undo data holds the old text, context and Ӏ (), captured before the change.
     */
    public void A(rD formula, String text, com.jalrolor.reports.C.ZA._A context,
            com.jalrolor.reports.C.ZA._C formulaType)
    {
        com.jalrolor.reports.F.C.J undo = new com.jalrolor.reports.F.C.J (formula,
                formula.Ӑ (), formula.Ҳ (), formula.Ӏ ());

        formula.A (text, context);
        // vB formulas also take formulaType, and for a subreport the undo's A flag is set when ӛ
        // () or Ҽ () holds; other formulas are WC and get Ñ (true).
        if (formula instanceof vB)
        {
            ((vB) formula).A (formulaType);
            if (!উ ().isMainDocument () && (formula.ӛ () || formula.Ҽ ()))
            {
                undo.A = true;
            }
        }
        else
        {
            ((WC) formula).Ñ (true);
        }
        try
        {
            formula.A (উ ().è ());
        }
        catch (com.jalrolor.reports.C.y e)
        {
            // ignored: the formula is highlighted in the editor instead
        }
        // The change is recorded and the cache emptied even when compiling failed.
        ष ();
        উ ().A (com.jalrolor.reports.D.k.j, undo);
        উ ().C (true);
    }

    /**
     * A duplicate parameter name throws uA; otherwise the field manager creates the parameter and
     * k.H is posted.
     */
    hC A(String name, String reportFieldName, boolean initFlag, UUID id, UUID formulaId, hC._A filteredType)
            throws uA, com.jalrolor.reports.D.KA
    {
        if (fieldManager.A (name) != null)
        {
            throw new uA (MI.B (), "ParameterFieldNameIsDuplicate", name);
        }
        hC field = fieldManager.A (name, reportFieldName, initFlag, id, formulaId, filteredType);
        document.A (com.jalrolor.reports.D.k.H, null);
        document.C (true);
        return field;
    }

    public hC A(String name, String reportFieldName, boolean initFlag, NI orgGroup, nA org)
            throws uA, com.jalrolor.reports.D.KA
    {
        if (fieldManager.A (name) != null)
        {
            throw new uA (MI.B (), "ParameterFieldNameIsDuplicate", name);
        }
        hC field = fieldManager.A (name, reportFieldName, initFlag, org, orgGroup);
        document.A (com.jalrolor.reports.D.k.H, null);
        document.C (true);
        return field;
    }

    /**
     * The report field name is set before the prompting group, so if setting the group throws
     * (wrapped in uA), the name change remains.
     */
    public hC A(hC parmField, String reportFieldName, NI orgGroup, nA org) throws uA
    {
        parmField.l (reportFieldName);
        try
        {
            parmField.A (orgGroup);
        }
        catch (CRPromptingException e)
        {
            throw new uA (e);
        }
        parmField.A (org);

        document.A (com.jalrolor.reports.D.k.Á, null);
        document.C (true);
        return parmField;
    }

    /**
     * A parameter still in use throws uA; otherwise it gets k.ó, is removed, and k.D is posted.
     */
    public hC E(hC parmField) throws uA
    {
        if (fieldManager.A ((jG) parmField))
        {
            throw new uA (MI.B (), "FieldIsInUseError", parmField.Ѓ ());
        }
        parmField.A (com.jalrolor.reports.D.k.ó);
        fieldManager.A (parmField);
        document.A (com.jalrolor.reports.D.k.D, null);
        document.C (true);
        return parmField;
    }

    /**
     * Turns a condition description into an MG by its kind code: 0 gives kind E with no field,
     * value or formula; 1 gives a field, with UB when the field is missing; 2 gives the value from
     * source.A (); and 3 gives a new T kind formula. Other codes reach B.A and give null.
     */
    private MG createRunningTotalCondition(FI source) throws com.jalrolor.reports.D.KA
    {
        B.A (source != null);
        switch (source.E ().A ())
        {
            case 0 :
                return new MG (MG._A.E, null, null, null);
            case 1 :
            {
                jG field = source.D ();
                if (field == null)
                {
                    throw new UB (MI.B (), "FieldInRunningTotalConditionDoesNotExist");
                }
                return new MG (MG._A.A, field, null, null);
            }
            case 2 :
                return new MG (MG._A.B, null, source.A (), null);
            // The formula is created under wE.B, then given wE.A and wE.D through the A call that
            // other code here uses for text and context, and wE.C as its type.
            case 3 :
            {
                wE formulaInfo = source.B ();
                B.A (formulaInfo != null);
                vB formula = fieldManager.A (formulaInfo.B, rD._B.T);
                B.A (formula != null);
                formula.A (formulaInfo.A, formulaInfo.D);
                formula.A (formulaInfo.C);
                return new MG (MG._A.H, null, null, formula);
            }
            default :
                B.A (false);
                return null;
        }
    }

    /**
     * A duplicate running total name throws uA before anything is made; condition errors of type
     * KA are wrapped in uA.
     */
    public WA A(String name, jG field, K operation, jG secondField, int rangeKind, FI resetCondition,
            FI evalCondition) throws uA
    {
        if (fieldManager.J (name) != null)
        {
            throw new uA (MI.B (), "RunningTotalFieldNameIsDuplicate", name);
        }
        MG reset;
        MG eval;
        try
        {
            reset = createRunningTotalCondition (resetCondition);
            eval = createRunningTotalCondition (evalCondition);
        }
        catch (com.jalrolor.reports.D.KA e)
        {
            throw new uA (e);
        }
        WA total = fieldManager.A (name, field, operation, secondField, rangeKind, reset, eval);
        document.A (com.jalrolor.reports.D.k.Ô, null);
        document.C (true);
        return total;
    }

    /**
     * The field, operation, second field and range are set before the conditions are built, so a
     * condition error leaves those four changes applied.
     */
    public WA A(WA total, jG field, K operation, jG secondField, int rangeKind, FI resetCondition,
            FI evalCondition) throws uA
    {
        total.T (field);
        total.A (operation);
        total.S (secondField);
        total.þ (rangeKind);

        MG reset;
        MG eval;
        try
        {
            reset = createRunningTotalCondition (resetCondition);
            eval = createRunningTotalCondition (evalCondition);
        }
        catch (com.jalrolor.reports.D.KA e)
        {
            throw new uA (e);
        }
        total.B (reset);
        total.A (eval);

        ष ();
        document.A (com.jalrolor.reports.D.k.ß, null);
        document.C (true);
        return total;
    }

    /**
     * A running total still in use throws uA; otherwise it is removed and k.Y is posted.
     */
    public WA A(WA total) throws uA
    {
        if (fieldManager.A ((jG) total))
        {
            throw new uA (MI.B (), "FieldIsInUseError", total.Ѓ ());
        }
        fieldManager.A (total);
        document.A (com.jalrolor.reports.D.k.Y, null);
        document.C (true);

        return total;
    }

    /**
     * A duplicate name throws uA. Unless skipCheck is set, the expression is compiled and any mC
     * error is ignored; k.æ is posted either way.
     */
    public OF A(String name, String text, boolean skipCheck) throws uA
    {
        if (fieldManager.B (name) != null)
        {
            throw new uA (MI.B (), "SQLExpressionFieldNameIsDuplicate", name);
        }

        OF result = fieldManager.P (name);
        result.n (text);
        if (!skipCheck)
        {
            try
            {
                result.ҝ ();
            }
            catch (mC e)
            {
            }
        }

        document.A (com.jalrolor.reports.D.k.æ, null);
        document.C (true);
        return result;
    }

    public OF Ì(String name) throws uA
    {
        OF expression = fieldManager.B (name);
        if (expression == null)
        {
            throw new uA (MI.B (), "SQLExpressionDoesNotExist", name);
        }
        A (expression);
        return expression;
    }

    /**
     * A null expression does nothing; any user found by I () or reported by the field manager's H
     * blocks the removal with uA.
     */
    void A(OF expression) throws uA
    {
        if (expression == null)
        {
            return;
        }

        Set fieldSet = new HashSet ();
        fieldSet.add (expression);
        if (I (fieldSet).size () > 0 || fieldManager.H (expression))
        {
            throw new uA (MI.B (), "FieldIsInUseError", expression.Ѓ ());
        }

        expression.A (com.jalrolor.reports.D.k.ó);

        fieldManager.A (expression);

        উ ().A (com.jalrolor.reports.D.k.y, null);
        উ ().C (true);
    }

    /**
     * Returns the old text after setting the new text through A (OF, String).
     */
    public String B(String name, String text) throws uA
    {
        OF expression = fieldManager.B (name);
        if (expression == null)
        {
            throw new uA (MI.B (), "SQLExpressionDoesNotExist", name);
        }
        String oldText = expression.Ҝ ();
        A (expression, text);
        return oldText;
    }

    /**
     * Compile errors are ignored; k.I is posted and C (true) is called regardless.
     */
    void A(OF expression, String text)
    {
        expression.n (text);
        try
        {
            expression.ҝ ();
        }
        catch (mC e)
        {
            // Ignore this error, doesn't really affect the report.
        }

        document.A (com.jalrolor.reports.D.k.I, null);
        document.C (true);
    }

    /**
     * Renames references with HG.A, then the expression itself, and posts k.ö with the old name.
     */
    public void B(OF expression, String newName)
    {
        B.A (expression != null);

        String oldName = expression.Ѓ ();

        fieldManager.A (oldName, newName, HG.A);
        expression.a (newName);

        উ ().A (com.jalrolor.reports.D.k.ö, new com.jalrolor.reports.F.C.E (expression, oldName));
    }

    /**
     * Renames references with HG.F, then the parameter itself, and posts k.ì.
     */
    public void A(hC parmField, String newName)
    {
        B.A (parmField != null);

        String oldName = parmField.Ѓ ();

        fieldManager.A (oldName, newName, HG.F);
        parmField.a (newName);

        উ ().A (com.jalrolor.reports.D.k.ì, new com.jalrolor.reports.F.C.E (parmField, oldName));
        উ ().C (true);
    }

    /**
     * Renames references with HG.B_3, then the running total itself, empties the cache and posts
     * k.î.
     */
    public void A(WA total, String newName)
    {
        B.A (total != null);

        String oldName = total.Ѓ ();
        fieldManager.A (oldName, newName, HG.B_3);
        total.a (newName);
        ष ();
        উ ().A (com.jalrolor.reports.D.k.î, new com.jalrolor.reports.F.C.E (total, oldName));
        উ ().C (true);
    }

    /**
     * Collects conditions with ک () or ڛ () non-null from the group pairs, from the columns of the
     * ZE definitions of ï (true) objects, and from the columns of linked objects; N adds the
     * fields from each.
     */
    private List collectGroupConditions()
    {
        List results = new ArrayList ();
        int nGroups = getNGroupAreaPairs ();
        for (int i = 0; i < nGroups; ++i)
        {
            C_2 cond = ħ (i).ո ();
            if (cond.ک () != null || cond.ڛ () != null)
            {
                results.add (cond);
            }
        }

        List charts = ï (true);
        int nCharts = charts.size ();
        for (int i = 0; i < nCharts; ++i)
        {
            ZE chartDefinition = (ZE) (($G) charts.get (i)).ŝ ();
            B.A (chartDefinition instanceof ZE);
            int nColumns = chartDefinition.ǥ ();
            for (int j = 0; j < nColumns; ++j)
            {
                tE column = chartDefinition.Í (j);
                if (column.ک () != null || column.ڛ () != null)
                {
                    results.add (column);
                }
            }
        }

        int nLinks = व ();
        for (int i = 0; i < nLinks; ++i)
        {
            EH linkObj = ĩ (i);
            int nColumns = linkObj.ǥ ();
            for (int j = 0; j < nColumns; ++j)
            {
                tE column = linkObj.Ó (j);
                if (column.ک () != null || column.ڛ () != null)
                {
                    results.add (column);
                }
            }
        }

        return results;
    }

    /**
     * Carries a rename into the group conditions, the linked-object columns and, for $G objects
     * whose type code ǧ ().A () is 0, each field of their RD.
     */
    protected void C(String oldName, String newName, HG type)
    {
        int nGroups = getNGroupAreaPairs ();
        for (int i = 0; i < nGroups; ++i)
        {
            ħ (i).ո ().B (oldName, newName, type);
        }

        int nLinks = व ();
        for (int i = 0; i < nLinks; ++i)
        {
            EH linkObj = ĩ (i);
            int nColumns = linkObj.ǥ ();
            for (int j = 0; j < nColumns; ++j)
            {
                ((C_2) linkObj.Ó (j)).B (oldName, newName, type);
            }
        }

        int nPageLines = ढ़ ();
        for (int j = 0; j < nPageLines; ++j)
        {
            A_2 line = ğ (j);
            int nObjects = line.ʛ ();
            for (int i = 0; i < nObjects; ++i)
            {
                hA obj = line.Ü (i);
                if (obj instanceof $G)
                {
                    VF chartType = (($G) obj).Ť ().ਖ ();
                    if (chartType.ǧ ().A () == 0)
                    {
                        RD groupChart = (RD) chartType;
                        int nFields = groupChart.ǥ ();
                        for (int f = 0; f < nFields; ++f)
                        {
                            ((C_2) groupChart.Í (f)).B (oldName, newName, type);
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries a rename and its clear flags into the group conditions and linked-object columns.
     * Every $G format gets ਣ (), and only the RC.F conditions of an RD are updated; an OD object
     * whose field's Ј () equals newName gets Ƌ ().
     */
    void C(String oldName, String newName, boolean clearModifyRecords, boolean clearModifyGroup,
            boolean clearAddRecords, boolean clearAddGroup)
    {
        int nGroups = getNGroupAreaPairs ();
        for (int i = 0; i < nGroups; ++i)
        {
            ħ (i).ո ().B (oldName, newName, clearModifyRecords, clearModifyGroup, clearAddRecords, clearAddGroup);
        }

        int nLinks = व ();
        for (int i = 0; i < nLinks; ++i)
        {
            EH linkObj = ĩ (i);
            int nColumns = linkObj.ǥ ();
            for (int j = 0; j < nColumns; ++j)
            {
                ((C_2) linkObj.Ó (j)).B (oldName, newName, clearModifyRecords, clearModifyGroup, clearAddRecords,
                        clearAddGroup);
            }
        }

        int nPageLines = ढ़ ();
        for (int j = 0; j < nPageLines; ++j)
        {
            A_2 line = ğ (j);
            int nObjects = line.ʛ ();
            for (int i = 0; i < nObjects; ++i)
            {
                hA obj = line.Ü (i);
                if (obj instanceof $G)
                {
                    VI format = (($G) obj).Ť ();
                    format.ਣ ();
                    VF chartType = format.ਖ ();
                    if (chartType instanceof RD)
                    {
                        RD groupChart = (RD) chartType;
                        int nFields = groupChart.ǥ ();
                        for (int f = 0; f < nFields; ++f)
                        {
                            C_2 groupCondition = (C_2) groupChart.Í (f);
                            if (groupCondition.ڢ () == RC.F)
                            {
                                groupCondition.B (oldName, newName, clearModifyRecords, clearModifyGroup,
                                        clearAddRecords, clearAddGroup);
                            }
                        }
                    }
                }
                else if (obj instanceof OD)
                {
                    OD summaryObject = (OD) obj;
                    if (summaryObject.Ğ ().Ј ().equals (newName))
                    {
                        summaryObject.Ƌ ();
                    }
                }
            }
        }
    }

    /**
     * Acts only with updatePrompt and a real name change: __ objects whose prompt expression has
     * one entry, and whose first field is a wF named oldName, are pointed at newName.
     */
    void B(String oldName, String newName, boolean updatePrompt)
    {
        if (updatePrompt && !oldName.equals (newName))
        {
            int nPageLines = ढ़ ();
            for (int j = 0; j < nPageLines; ++j)
            {
                A_2 line = ğ (j);
                int nObjects = line.ʛ ();
                for (int i = 0; i < nObjects; ++i)
                {
                    hA obj = line.Ü (i);
                    if (obj instanceof __)
                    {
                        n promptExpr = ((__) obj).Ń ();
                        if (promptExpr.Α () == 1)
                        {
                            fG promptField = promptExpr.ë (0).ø (0);
                            if (promptField instanceof wF)
                            {
                                wF fieldRef = (wF) promptField;
                                if (fieldRef.Ϟ ().equals (oldName))
                                {
                                    fieldRef.Z (newName);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts the pair before the first group pair whose number մ () is at least groupNumber, or
     * before the first II._C, which keeps the footer last. Example: with groups 0 and 1,
     * groupNumber 1 lands before the old group 1. The pair's first Ĉ and ć lines are then placed
     * by insertPageLine.
     */
    void A(II._D sectionToInsert, int groupNumber, boolean update)
    {
        B.A (sectionToInsert != null && sectionToInsert.Յ ());

        int sectionListIndex;
        for (sectionListIndex = 0; sectionListIndex < sections.size (); ++sectionListIndex)
        {
            II section = (II) sections.get (sectionListIndex);
            if (section instanceof II._D ? ((II._D) section).մ () >= groupNumber : section instanceof II._C)
            {
                break;
            }
        }

        sections.add (sectionListIndex, sectionToInsert);

        insertPageLine (sectionToInsert.Ĉ (0), -1, 0);
        insertPageLine (sectionToInsert.ć (0), -1, 0);
        ष ();

        if (update)
        {
            উ ().notifyAll ();
            উ ().C (true);
        }
    }

    /**
     * The removal command is posted first. The pair's lines then leave pageLines, the pair leaves
     * sections, and it gets k.ó and Ն ().
     */
    void E(II._D groupSection)
    {
        int groupNumber = groupSection.մ ();
        A command = new A (groupSection, true);
        উ ().A (com.jalrolor.reports.D.k.Ã, command);

        int nHeaderLines = groupSection.Պ ();
        for (int i = 0; i < nHeaderLines; ++i)
        {
            pageLines.remove (groupSection.Ĉ (i));
        }
        int nFooterLines = groupSection.Փ ();
        for (int i = 0; i < nFooterLines; ++i)
        {
            pageLines.remove (groupSection.ć (i));
        }

        sections.remove (groupSection);
        groupSection.A (com.jalrolor.reports.D.k.ó);
        groupSection.Ն ();

        // renumber the remaining groups
        int nGroups = getNGroupAreaPairs ();
        // Later pairs take the freed numbers, and each is told its old number through k.q.
        // Example: removing group 1 of groups 0 to 3 turns 2 and 3 into 1 and 2.
        for (int i = groupNumber; i < nGroups; ++i)
        {
            II._D pair = ħ (i);
            int oldNumber = pair.մ ();
            pair.ċ (i);
            pair.A (com.jalrolor.reports.D.k.q, new Integer (oldNumber));
        }
        ष ();
        উ ().C (true);
    }

    /**
     * For each object bound to oldDelegate, finds the prompt owner by the object's id through µ,
     * or else among the grids. It then points a single wF reference named like the old delegate at
     * newDelegateName.
     */
    void A(com.jalrolor.reports.F._A oldDelegate, String newDelegateName)
    {
        String oldDelegateName = oldDelegate.и ().J ();

        int nPageLines = ढ़ ();
        for (int j = 0; j < nPageLines; ++j)
        {
            A_2 line = ğ (j);
            int nObjects = line.ʛ ();
            for (int i = 0; i < nObjects; ++i)
            {
                hA obj = line.Ü (i);
                if (obj.ě () || obj.ą ())
                {
                    Object field = null;
                    if (obj.ě ())
                        field = ((hG) obj).Ğ ();
                    else if (obj.ą ())
                        field = ((OD) obj).Ğ ();

                    if (field == oldDelegate)
                    {
                        __ owner = µ (obj.à ());
                        if (owner == null && obj.ě ())
                        {
                            owner = findPromptOwner ((hG) obj);
                        }
                        if (owner != null)
                        {
                            n definition = owner.Ń ();
                            if (definition.Α () == 1)
                            {
                                fG promptField = definition.ë (0).ø (0);
                                if (promptField instanceof wF)
                                {
                                    wF fieldRef = (wF) promptField;
                                    if (fieldRef.Ϟ ().equals (oldDelegateName))
                                    {
                                        fieldRef.Z (newDelegateName);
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
     * Checks each grid that has a column bound to this object, at most once per grid, and returns
     * the first owner found there.
     */
    private __ findPromptOwner(hG boundField)
    {
        if (gridHandler != null)
        {
            int nGrids = gridHandler.E ();
            for (int i = 0; i < nGrids; ++i)
            {
                UE grid = gridHandler.B (i);
                int nColumns = grid.B ();
                for (int j = 0; j < nColumns; ++j)
                {
                    if (grid.B (j).A () != boundField)
                    {
                        continue;
                    }
                    __ owner = findPromptOwnerInGrid (grid, boundField);
                    if (owner != null)
                    {
                        return owner;
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * An owner is a č object on a line with ʔ () true whose single prompt reference names the
     * database field behind boundField, which must answer Ќ (). A column whose object has no line
     * ends the search with null.
     */
    private __ findPromptOwnerInGrid(UE grid, hG boundField)
    {
        int nColumns = grid.B ();
        for (int i = 0; i < nColumns; ++i)
        {
            hA obj = grid.B (i).A ();
            A_2 line = obj.Ę ();
            B.A (line != null);
            if (line == null)
            {
                return null;
            }
            if (line.ʔ () && obj.č ())
            {
                __ owner = (__) obj;
                n promptExpr = owner.Ń ();
                jG field = boundField.Ğ ();
                if (field.Ќ () && promptExpr.Α () == 1)
                {
                    com.jalrolor.reports.queryengine.e dbField = ((com.jalrolor.reports.F._A) field).и ();
                    fG promptField = promptExpr.ë (0).ø (0);
                    if (promptField instanceof wF && ((wF) promptField).Ϟ ().equals (dbField.J ()))
                    {
                        return owner;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when every subreport has links and all of them answer A (); a null subreport or
     * null links gives false, and no subreports gives true.
     */
    boolean ਇ()
    {
        int nSubreports = इ ();
        for (int i = 0; i < nSubreports; ++i)
        {
            q subreport = Ĩ (i);
            if (subreport == null)
            {
                return false;
            }
            XC links = subreport.ŗ ();
            if (links == null)
            {
                return false;
            }
            if (!links.A ())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls B on the links of each subreport that has them.
     */
    void ন()
    {
        int nSubreports = इ ();
        for (int i = 0; i < nSubreports; ++i)
        {
            q subreport = Ĩ (i);
            if (subreport != null)
            {
                XC links = subreport.ŗ ();
                if (links != null)
                {
                    links.B ();
                }
            }
        }
    }

    /**
     * Returns objects with Ġ () true whose Ƒ () is this line, searched on the lines up to and
     * including its index; the result is empty for a line not in pageLines.
     */
    KC Y(A_2 line)
    {
        KC objects = new KC ();
        int lineIndex = X (line);
        if (lineIndex >= 0 && lineIndex < ढ़ ())
        {
            for (int j = 0; j <= lineIndex; ++j)
            {
                A_2 currentLine = ğ (j);
                for (int i = 0; i < currentLine.ʛ (); ++i)
                {
                    hA obj = currentLine.Ü (i);
                    if (obj.Ġ () && ((GI) obj).Ƒ () == line)
                    {
                        objects.add (obj);
                    }
                }
            }
            return objects;
        }
        return objects;
    }

    public BE খ()
    {
        return crossTabs;
    }

    /**
     * Returns every cH object on the page lines, in page order.
     */
    KC ਆ()
    {
        KC grids = new KC ();
        int nPageLines = ढ़ ();
        for (int i = 0; i < nPageLines; ++i)
        {
            A_2 line = ğ (i);
            int nLineObjects = line.ʛ ();
            for (int j = 0; j < nLineObjects; ++j)
            {
                hA obj = line.Ü (j);
                if (obj instanceof cH)
                {
                    grids.add (obj);
                }
            }
        }
        return grids;
    }

    /**
     * Returns copies, so callers cannot change the sort lists through them.
     */
    List ਏ()
    {
        return new ArrayList (groupSortFields);
    }

    List ৰ()
    {
        return new ArrayList (recordSortFields);
    }

    /**
     * Each current group sort field is detached with A (this) and given ά (). Copies of the given
     * fields, made with the bC copy constructor, are then attached and stored; the caller's
     * objects are not kept.
     */
    void Q(List sortList)
    {
        for (bC sortField : (List<bC>) groupSortFields)
        {
            sortField.A (this);
            sortField.ά ();
        }
        groupSortFields.clear ();
        Iterator it = sortList.iterator ();
        while (it.hasNext ())
        {
            bC sortField = new bC ((bC) it.next ());
            sortField.B (this);
            groupSortFields.add (sortField);
        }
        ष ();
        উ ().C (true);
    }

    void R(List sortList)
    {
        for (bC sortField : (List<bC>) recordSortFields)
        {
            sortField.A (this);
            sortField.ά ();
        }
        recordSortFields.clear ();
        Iterator it = sortList.iterator ();
        while (it.hasNext ())
        {
            bC sortField = new bC ((bC) it.next ());
            sortField.B (this);
            recordSortFields.add (sortField);
        }
        ष ();
        উ ().C (true);
    }

    /**
     * Visits every object on every page line; stops and answers false at the first null line or
     * false answer.
     */
    public boolean A(HB visitor, Object user)
    {
        for (A_2 line : (List<A_2>) pageLines)
        {
            if (line == null)
            {
                return false;
            }
            int nObjects = line.ʛ ();
            for (int i = 0; i < nObjects; ++i)
            {
                if (!visitor.A (line.Ü (i), user))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the same stopping rule, applied per line.
     */
    public boolean A(PF visitor, Object user)
    {
        for (A_2 line : (List<A_2>) pageLines)
        {
            if (line == null)
                return false;

            if (!visitor.A (line, user))
                return false;
        }

        return true;
    }

    /**
     * Visits the first part and then the second part of each section; a null section or part, or a
     * false answer, stops with false.
     */
    public boolean A(gC visitor, Object user)
    {
        for (int i = 0; i < ञ (); ++i)
        {
            II section = ġ (i);

            if (section == null)
                return false;

            iB header = section.ի ();

            if (header == null)
                return false;

            if (!visitor.A (header, user))
                return false;

            iB footer = section.Տ ();

            if (footer == null)
                return false;

            if (!visitor.A (footer, user))
                return false;
        }

        return true;
    }

    /**
     * Reorders sections as त's, ह's, the given group pairs renumbered 0 to n - 1, then ऱ's, and
     * rebuilds pageLines. Each pair's old number must be below the array length, because it
     * indexes newNumber.
     */
    void A(II[] sortedSections)
    {
        II._A pageHeaderSection = त ();
        II reportHeaderSection = ह ();
        II._C reportFooterSection = ऱ ();
        sections.clear ();
        if (pageHeaderSection != null)
        {
            sections.add (pageHeaderSection);
        }
        if (reportHeaderSection != null)
        {
            sections.add (reportHeaderSection);
        }
        int[] oldNumber = new int[sortedSections.length];
        int[] newNumber = new int[sortedSections.length];
        for (int i = 0; i < sortedSections.length; ++i)
        {
            II._D groupArea = (II._D) sortedSections[i];
            int previous = groupArea.մ ();
            groupArea.ċ (i);
            oldNumber[i] = previous;
            newNumber[previous] = i;
            sections.add (groupArea);
        }

        sections.add (reportFooterSection);

        // Update the list of page lines
        pageLines.clear ();
        // Walks sections from last to first. ऱ's Ĉ lines are appended; other sections' Ĉ lines
        // without ʐ () are put at the front in reverse so they keep their order, and their ć lines
        // are appended, so inner groups' ć lines come before outer ones.
        for (int i = sections.size () - 1; i >= 0; --i)
        {
            II section = (II) sections.get (i);
            if (section.Ր ())
            {
                for (int j = 0; j < section.Պ (); ++j)
                {
                    pageLines.add (section.Ĉ (j));
                }
            }
            else
            {
                for (int j = section.Պ () - 1; j >= 0; --j)
                {
                    if (!section.Ĉ (j).ʐ ())
                    {
                        pageLines.add (0, section.Ĉ (j));
                    }
                }
                for (int j = 0; j < section.Փ (); ++j)
                {
                    pageLines.add (section.ć (j));
                }
            }
        }

        // ह's Ĉ lines are then put at the very front.
        if (reportHeaderSection != null)
        {
            for (int j = reportHeaderSection.Պ () - 1; j >= 0; --j)
            {
                pageLines.add (0, reportHeaderSection.Ĉ (j));
            }
        }

        // Notify the groups whose number changed
        for (int i = 0; i < sortedSections.length; ++i)
        {
            // Pairs whose number changed get k.q with their old number; the document gets k.q
            // afterwards.
            II pair = sortedSections[i];
            if (oldNumber[i] != i)
            {
                pair.A (com.jalrolor.reports.D.k.q, new Integer (oldNumber[i]));
            }
        }

        document.A (com.jalrolor.reports.D.k.q, null);
        document.C (true);
    }

    /**
     * Selects group pairs by class II._D, in section order.
     */
    public List ঔ()
    {
        List groupSections = new ArrayList ();
        for (Object element : sections)
        {
            if (element instanceof II._D)
            {
                groupSections.add (element);
            }
        }
        return groupSections;
    }

    /**
     * Checks the first part's identifier before the second part's, section by section, ignoring
     * case.
     */
    public iB À(String identifier)
    {
        for (II section : (List<II>) sections)
        {
            if (section.ի ().à ().equalsIgnoreCase (identifier))
            {
                return section.ի ();
            }
            if (section.Տ ().à ().equalsIgnoreCase (identifier))
            {
                return section.Տ ();
            }
        }
        return null;
    }

    public A_2 Á(String identifier)
    {
        int n = ढ़ ();
        for (int i = 0; i < n; ++i)
        {
            A_2 line = ğ (i);
            if (line.à ().equalsIgnoreCase (identifier))
            {
                return line;
            }
        }
        return null;
    }

    /**
     * Returns the group sort field whose field, taken as a gB, has с () equal to the id, or null
     * when there is none.
     */
    public bC Ĥ(int parmFieldId)
    {
        int n = प ();
        for (int i = 0; i < n; ++i)
        {
            bC sortField = ĥ (i);
            jG field = sortField.Ϊ ();
            B.A (field.ϯ ());
            if (parmFieldId == ((gB) field).с ())
            {
                return sortField;
            }
        }
        return null;
    }

    /**
     * Matches the pair whose շ ().ڦ () is groupField, by identity. Database fields (Ќ ()) of time,
     * date, dateTime or bool type must also match outputKind against ո ().ڥ (); other fields match
     * on the field alone.
     */
    public II._D F(jG groupField, int outputKind)
    {
        int nGroups = getNGroupAreaPairs ();
        for (int i = 0; i < nGroups; ++i)
        {
            II._D pair = ħ (i);
            if (pair.շ ().ڦ () == groupField)
            {
                if (!groupField.Ќ ())
                {
                    return pair;
                }
                com.jalrolor.reports.F._A dbField = (com.jalrolor.reports.F._A) groupField;
                ValueType type = groupField.Ћ ();
                boolean canBeTimeBased = type == ValueType.time || type == ValueType.date
                        || type == ValueType.dateTime || type == ValueType.bool;
                if (!canBeTimeBased)
                {
                    return pair;
                }
                if (outputKind == pair.ո ().ڥ ())
                {
                    return pair;
                }
            }
        }
        return null;
    }

    public vG ऎ()
    {
        return promptManager;
    }

    /**
     * Returns the bursting field whose field name Ѓ () equals the given name, ignoring case.
     */
    public dE Æ(String fieldName)
    {
        for (dE bursting : burstingFields)
        {
            if (bursting.χ ().Ѓ ().equalsIgnoreCase (fieldName))
            {
                return bursting;
            }
        }
        return null;
    }

    /**
     * An existing name throws W; otherwise a new dE from dE.N is added through A (dE).
     */
    public void j(jG field) throws com.jalrolor.reports.D.W
    {
        if (Æ (field.Ѓ ()) != null)
        {
            throw new com.jalrolor.reports.D.W (MI.B (), "BurstingFieldExistsOnCreate", field.Ѓ ());
        }
        A (dE.N (field));
    }

    /**
     * Rejects null and duplicates by field name; otherwise appends the field and attaches it with
     * B (this).
     */
    public boolean A(dE bursting)
    {
        if (bursting == null)
        {
            return false;
        }
        if (Æ (bursting.χ ().Ѓ ()) != null)
        {
            return false;
        }

        burstingFields.add (bursting);
        bursting.B (this);
        return true;
    }

    /**
     * An unknown name throws W.
     */
    public void Ç(String fieldName) throws com.jalrolor.reports.D.W
    {
        dE bursting = Æ (fieldName);
        if (bursting == null)
        {
            throw new com.jalrolor.reports.D.W (MI.B (), "burstingFieldDoesntExist", fieldName);
        }

        removeBurstingField (bursting);
    }

    private void removeBurstingField(dE bursting)
    {
        if (bursting != null && burstingFields.contains (bursting))
        {
            bursting.A (this);
            burstingFields.remove (bursting);
        }
    }

    /**
     * Returns the first object on any page line whose à () equals the name, ignoring case.
     */
    public hA Â(String objectName)
    {
        Iterator it = pageLines.iterator ();
        while (it.hasNext ())
        {
            for (hA obj : ((A_2) it.next ()).ɺ ())
            {
                if (obj.à ().equalsIgnoreCase (objectName))
                {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Passes the flag to every examiner's R.
     */
    public void î(boolean on)
    {
        for (GG examiner : examiners)
        {
            examiner.R (on);
        }
    }

    /**
     * Entries are applied in the map's iteration order; an error stops the loop with the earlier
     * entries already applied.
     */
    public void A(Map<String, Object> values, boolean ignoreUnknown)
    {
        for (Map.Entry entry : values.entrySet ())
        {
            setProperty ((String) entry.getKey (), entry.getValue (), ignoreUnknown);
        }
    }

    /**
     * Sets one property by key. A wrong value type becomes an IllegalArgumentException wrapping
     * the ClassCastException, and an unknown key throws unless ignoreUnknown is set. A null
     * Integer or Boolean value fails unboxing with a NullPointerException, which is not caught.
     * None of these writes call C (true) on the document.
     */
    private void setProperty(String key, Object value, boolean ignoreUnknown)
    {
        try
        {
            if (KEY_PAGE_WIDTH_MULTIPLIER.equals (key))
            {
                pageWidthMultiplier = (Integer) value;
            }
            else if (KEY_KEEP_IMAGE_DEPTH.equals (key))
            {
                keepImageColourDepth = (Boolean) value;
            }
            else if (KEY_VERIFY_DB_DRIVER.equals (key))
            {
                needToVerifyForDbDriverUpgrade = (Boolean) value;
            }
            else if (KEY_OLD_HYPERLINK.equals (key))
            {
                isOldHyperlink = (Boolean) value;
            }
            else if (KEY_READ_ONLY.equals (key))
            {
                readOnly = (Boolean) value;
            }
            else if (KEY_SHOW_TRIGGERED_ALERTS.equals (key))
            {
                showTriggeredAlerts = (Boolean) value;
            }
            else if (KEY_PREVIEW_PANEL_WIDTH.equals (key))
            {
                previewPanelWidth = (Integer) value;
            }
            else if (KEY_SUPPRESS_PRINTING.equals (key))
            {
                suppressPrintingIfNoRecordsSelected = (Boolean) value;
            }
            else if (KEY_ALWAYS_SORT_LOCALLY.equals (key))
            {
                alwaysSortLocally = (Boolean) value;
            }
            else if (KEY_LOADED_DOC_PATH.equals (key))
            {
                // The import info values go to the document's Â () object, not to this definition.
                উ ().Â ().A ((String) value);
            }
            else if (KEY_LAST_IMPORT_DATE_TIME.equals (key))
            {
                উ ().Â ().A ((DateTimeValue) value);
            }
            else if (KEY_REIMPORT_OPTION.equals (key))
            {
                উ ().Â ().A (vA._A.A (((Integer) value).intValue ()));
            }
            else if (KEY_DATE_TIME_WRITE.equals (key))
            {
                উ ().Â ().B ((DateTimeValue) value);
            }
            else if (KEY_REPORT_STYLE.equals (key))
            {
                // The style arrives as its int code and is turned back into a JF with JF.A.
                reportStyle = JF.A (((Integer) value).intValue ());
            }
            else if (KEY_ALWAYS_SORT_LOCALLY.equals (key))
            {
                alwaysSortLocally = (Boolean) value;
            }
            else if (!ignoreUnknown)
            {
                throw new IllegalArgumentException ("Unknown property: " + key);
            }
        }
        catch (ClassCastException e)
        {
            // Wrong value type for key
            throw new IllegalArgumentException ("Invalid value type for property: " + key, e);
        }
    }

    /**
     * A snapshot of the keys setProperty accepts, with reportStyle as its int code and the import
     * info read from উ ().Â (); the returned map cannot be modified.
     */
    public Map<String, Object> ঌ()
    {
        Map propertiesMap = new HashMap ();

        propertiesMap.put (KEY_PAGE_WIDTH_MULTIPLIER, pageWidthMultiplier);
        propertiesMap.put (KEY_KEEP_IMAGE_DEPTH, keepImageColourDepth);
        propertiesMap.put (KEY_VERIFY_DB_DRIVER, needToVerifyForDbDriverUpgrade);
        propertiesMap.put (KEY_OLD_HYPERLINK, isOldHyperlink);
        propertiesMap.put (KEY_SUPPRESS_PRINTING, suppressPrintingIfNoRecordsSelected);
        propertiesMap.put (KEY_ALWAYS_SORT_LOCALLY, alwaysSortLocally);
        propertiesMap.put (KEY_PREVIEW_PANEL_WIDTH, previewPanelWidth);
        propertiesMap.put (KEY_SHOW_TRIGGERED_ALERTS, showTriggeredAlerts);
        propertiesMap.put (KEY_READ_ONLY, readOnly);
        propertiesMap.put (KEY_REPORT_STYLE, reportStyle.A ());
        propertiesMap.put (KEY_ALWAYS_SORT_LOCALLY, alwaysSortLocally);

        vA importInfo = উ ().Â ();
        propertiesMap.put (KEY_LOADED_DOC_PATH, importInfo.C ());
        propertiesMap.put (KEY_LAST_IMPORT_DATE_TIME, importInfo.A ());
        propertiesMap.put (KEY_REIMPORT_OPTION, importInfo.B ().A ());
        propertiesMap.put (KEY_DATE_TIME_WRITE, importInfo.D ());

        return Collections.unmodifiableMap (propertiesMap);
    }
}
