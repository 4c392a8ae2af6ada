package com.dranetor.reports.reportdefinition;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds a report's sections, area pairs, cross-tabs, Flash objects and bursting fields. It also
 * listens for changes in the objects it depends on.
 */
final class ReportDefinition extends CDObjectWithDependencies implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider
{
    private static final Logger logger;
    ReportDocument document = null;
    private FieldManager fieldManager = null;
    private List<BurstingField> burstingIndexFields = new ArrayList<BurstingField>(0);
    private boolean alwaysSortLocally = false;
    private Margins pageMargins = Margins.INVALID_MARGINS;
    private List<AreaPair> areaPairs = new ArrayList<AreaPair>();
    private List<Section> sections = new ArrayList<Section>();
    private List<CrossTabObject> crossTabObjects = new ArrayList<CrossTabObject>(0);
    private List<FlashObject> flashObjects = new ArrayList<FlashObject>(0);
    private boolean suppressPrintingIfNoRecordsSelected = false;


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
        reportAlert.setAlertProperties(alertName, enabled, alerterName, conditionFormula, messageFormula);
        this.document.setModifiedFlag(true);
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
                return subreportObject.getParameterLinkObject();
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
        opts.includeFormattingFormulas = true;
        opts.includeSections = false;
        opts.includeGroupNameFormula = false;
        for (int i = 0; i < this.fieldManager.getNFormulaFields(false, false); ++i) {
            final FormulaFieldDefinition formulaFieldDefinition = this.fieldManager.getNthFormulaField(i, false, false);
            if (this.fieldIsInUse(formulaFieldDefinition)) {
                FieldDefinition.BuildDependencyFieldSet(formulaFieldDefinition, fields, opts);
            }
        }
        final List<RunningTotalFieldDefinition> runningTotals = this.fieldManager.getRunningTotals();
        for (final RunningTotalFieldDefinition runningTotalFieldDefinition : runningTotals) {
            FieldDefinition.BuildDependencyFieldSet(runningTotalFieldDefinition, fields, opts);
        }
        final Iterator<SortField> iterator2 = this.getGroupSortFields().iterator();
        while (iterator2.hasNext()) {
            final FieldDefinition field = iterator2.next().getField();
            // Every group sort field is expected to sort on a summary.
            assert field instanceof SummaryFieldDefinition;
            fields.add(field);
        }
        final Iterator iterator3 = fields.iterator();
        while (iterator3.hasNext()) {
            // The inner loop calls next() up to fields.size() times per outer step.
            for (int j = 0; j < fields.size(); ++j) {
                final FieldDefinition fieldDefinition = (FieldDefinition)iterator3.next();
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
        opts.includeFormattingFormulas = true;
        opts.includeSections = false;
        opts.includeGroupNameFormula = false;
        for (final Section section : area.getSections()) {
            final Iterator<ReportObject> iterator2 = (Iterator<ReportObject>)section.getReportObjects().iterator();
            while (iterator2.hasNext()) {
                final ReportObject reportObject = iterator2.next();
                if (!(reportObject instanceof TextObject)) {
                    continue;
                }
                reportObject.buildDependencyFieldSet(fields, opts);
            }
        }
        for (final Section section2 : area.getSections()) {
            final FormatFormulaFieldDefinition suppressBlankSectionFormula = section2.getSectionProperties().getSuppressBlankSectionFormula();
            if (!section2.suppressIfBlank() && FormulaUtils.skipEvaluation(suppressBlankSectionFormula)) {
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
            burstingField.dispose();
        }
    }

    public List<BurstingField> getBurstingIndexFieldList() {
        // Read-only view; add and remove calls on it throw.
        return Collections.unmodifiableList((List<? extends BurstingField>)this.burstingIndexFields);
    }

    public int getSessionID() {
        return this.document.getMainDocument().getMainDocumentID();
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
            this.getFlashTempFileManager().removeFlashTempFile(String.valueOf(flashObject.getSWFStreamID()));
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
                if (nthCrossTabObject.getCrossTabID() == nextInt) {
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
            if (nthCrossTabObject.getCrossTabID() == n) {
                return nthCrossTabObject;
            }
        }
        return null;
    }

    public CrossTabObject findCrossTabByID(final short n) {
        for (int nCrossTabObjects = this.getNCrossTabObjects(), i = 0; i < nCrossTabObjects; ++i) {
            final CrossTabObject nthCrossTabObject = this.getNthCrossTabObject(i);
            assert nthCrossTabObject != null;
            if (nthCrossTabObject.getCrossTabID() == n) {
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
    public Set<?> getObjectsDependingOnFields(final Set<FieldDefinition> set) {
        final Set set2 = new HashSet(0);
        if (set == null) {
            return set2;
        }
        final DependencyFieldSetOptions getOptionsForReportObjectDependencyCheck = DependencyFieldSetOptions.GetOptionsForReportObjectDependencyCheck();
        final Iterator<SortField> iterator = this.getRecordSortFields().iterator();
        while (iterator.hasNext()) {
            final SortField sortField = iterator.next();
            final HashSet set3 = new HashSet(0);
            sortField.buildDependencyFieldSet(set3, getOptionsForReportObjectDependencyCheck);
            if (isObjectDependingOnFields(set3, set)) {
                set2.add(sortField);
            }
        }
        final Iterator<SortField> iterator3 = this.getGroupSortFields().iterator();
        while (iterator3.hasNext()) {
            final SortField sortField2 = iterator3.next();
            final HashSet set4 = new HashSet(0);
            sortField2.buildDependencyFieldSet(set4, getOptionsForReportObjectDependencyCheck);
            if (isObjectDependingOnFields(set4, set)) {
                set2.add(sortField2);
            }
        }
        for (final Section section : this.sections) {
            if (section.isGroupSection()) {
                final AreaPair areaPair = section.getAreaPair();
                assert areaPair instanceof AreaPair.GroupAreaPair;
                final AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)areaPair;
                // A group area pair is added only when its condition field is itself one of the
                // given fields.
                if (!set2.contains(areaPair) && set.contains(groupAreaPair.getGroupOptions().getConditionField())) {
                    set2.add(areaPair);
                }
            }
            final Iterator<ReportObject> iterator6 = section.getReportObjects().iterator();
            while (iterator6.hasNext()) {
                final ReportObject reportObject = iterator6.next();
                final HashSet set5 = new HashSet(0);
                reportObject.buildDependencyFieldSet(set5, getOptionsForReportObjectDependencyCheck);
                if (isObjectDependingOnFields(set5, set)) {
                    set2.add(reportObject);
                }
            }
        }
        // Link items exist only when this document has a parent report that holds a subreport
        // object for it.
        final ReportDocument reportDocument = (ReportDocument)this.getDocument().getParent();
        if (reportDocument != null) {
            final ParameterLinkObject linkObject = ((ReportDefinition)reportDocument.getReportDefinition()).findLinkObject(this.getDocument());
            if (linkObject != null) {
                final HashSet set6 = new HashSet(0);
                final Iterator<ParameterLinkItem> iterator7 = linkObject.getLinkItems().iterator();
                while (iterator7.hasNext()) {
                    final ParameterLinkItem parameterLinkItem = iterator7.next();
                    final ParameterFieldDefinition parameterFieldDefinition = parameterLinkItem.getParameterFieldDefinition();
                    if (parameterFieldDefinition != null) {
                        FieldDefinition.BuildDependencyFieldSet(parameterFieldDefinition, set6, getOptionsForReportObjectDependencyCheck);
                        if (isObjectDependingOnFields(set6, set)) {
                            set2.add(parameterFieldDefinition);
                        }
                    }
                    final FieldDefinition linkedFieldDefinition = parameterLinkItem.getLinkedFieldDefinition();
                    if (linkedFieldDefinition != null) {
                        FieldDefinition.BuildDependencyFieldSet(linkedFieldDefinition, set6, getOptionsForReportObjectDependencyCheck);
                        if (isObjectDependingOnFields(set6, set)) {
                            set2.add(linkedFieldDefinition);
                        }
                    }
                }
            }
        }
        return set2;
    }

    /**
     * True if any non-null member of set2 is in set. An empty set2 gives false.
     */
    private static boolean isObjectDependingOnFields(final Set set, final Set set2) {
        for (final Object fieldDefinition : set2) {
            if (fieldDefinition != null && set.contains(fieldDefinition)) {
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
            nthCrossTabObject.buildDependencyFieldSet(set, getOptionsForReportObjectDependencyCheck);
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
                    reportObject.buildDependencyFieldSet(set, getOptionsForReportObjectDependencyCheck);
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
            this.document.setModifiedFlag(true);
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
        reportObject.setContentRect(twipRect);
        if (contentRect_orderIndex != -1) {
            section.insertReportObject(reportObject, contentRect_orderIndex);
        }
        else {
            section.addReportObject(reportObject);
        }
        this.invalidateFieldsInUse();
        this.getDocument().setModifiedFlag(true);
    }

    public int moveObjectOrder(final ReportObject reportObject, final int n) {
        final int moveObjectOrder = reportObject.getSection().moveObjectOrder(reportObject, n);
        this.getDocument().setModifiedFlag(true);
        return moveObjectOrder;
    }



    /**
     * When b is false, the height is raised to the section's minimum. The document is marked
     * modified only when the height really changes.
     */
    void setSectionHeight(final Section section, final int height, final boolean b) {
        int n = height;
        assert section != null;
        if (!b) {
            final int minHeight = section.getMinHeight();
            if (minHeight > n) {
                n = minHeight;
            }
        }
        if (n != section.getHeight()) {
            section.setHeight(n);
            this.getDocument().setModifiedFlag(true);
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
        this.getDocument().setModifiedFlag(true);
    }

    /**
     * Places a section that is already in its area at the matching spot in the flat sections list.
     * It reads the area's section counts, so insertSection must call area.insertSection before
     * calling this.
     */
    private void insertSectionToList(final Section section) {
        assert section != null;
        final int sectionN = section.getSectionN();
        int n = -1;
        final boolean headerSection = section.isHeaderSection();
        final AreaPair areaPair = section.getAreaPair();
        assert areaPair != null;
        final Area area = section.getArea();
        assert area.getSections().size() != 0;
        // The header size includes the new section, so "<= 1" means it is the pair's only header.
        // It then goes right after the last header of the previous pair if that pair is a group
        // pair, and otherwise after the last header of the first pair.
        if (headerSection && areaPair.getHeader().getSections().size() <= 1) {
            assert sectionN <= 0;
            final int index = this.areaPairs.indexOf(areaPair);
            assert index > 0 && index < this.areaPairs.size();
            AreaPair areaPair2 = this.areaPairs.get(index - 1);
            assert areaPair2 != null;
            if (!(areaPair2 instanceof AreaPair.GroupAreaPair)) {
                areaPair2 = this.areaPairs.get(0);
            }
            final List sections = areaPair2.getHeader().getSections();
            final int size = sections.size();
            assert size > 0;
            final Section section2 = (Section)sections.get(size - 1);
            assert section2 != null;
            n = this.getSectionIndex(section2);
            assert n >= 0 && n < this.sections.size();
            ++n;
        }
        else if (!headerSection && areaPair.getFooter().getSections().size() <= 1) {
            assert sectionN <= 0;
            final int index2 = this.areaPairs.indexOf(areaPair);
            assert index2 > 0 && index2 < this.areaPairs.size();
            final AreaPair areaPair3 = this.areaPairs.get(index2 - 1);
            assert areaPair3 != null;
            final Section section3 = areaPair3.getFooter().getSections().get(0);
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

    void removeSection(final Section section) {
        assert section != null;
        section.getArea().removeSection(section);
        this.sections.remove(section);
        this.invalidateFieldsInUse();
        this.getDocument().setModifiedFlag(true);
    }

    /**
     * Sorts the attributes into groups by their enum type. A null, non-attribute or unknown entry
     * throws before any group is applied.
     */
    void setFormatProperties(final ReportObject reportObject, final Collection collection) {
        assert reportObject != null && collection != null;
        final Set set = new HashSet(1);
        final Set set2 = new HashSet(1);
        final Set set3 = new HashSet(0);
        final Set set4 = new HashSet(0);
        final Set set5 = new HashSet(1);
        final Set set6 = new HashSet(0);
        for (final Object next : collection) {
            if (next == null || !(next instanceof FormattingAttribute)) {
                throw new CrystalIllegalArgumentException("JRC00004464");
            }
            final Enum name = ((FormattingAttribute)next).getName();
            if (name == null) {
                throw new CrystalIllegalArgumentException("JRC00004465");
            }
            if (name instanceof ReportObjectPropertiesEnum) {
                set.add(next);
            }
            else if (name instanceof AdornmentPropertiesEnum) {
                set2.add(next);
            }
            else if (name instanceof FontColourPropertiesEnum) {
                set3.add(next);
            }
            else if (name instanceof ReportPartBookmarkEnum) {
                set6.add(next);
            }
            else if (name instanceof SubreportPropertiesEnum) {
                set4.add(next);
            }
            else if (name instanceof FieldPropertiesEnum || name instanceof NumericFieldPropertiesEnum || name instanceof BooleanFieldPropertiesEnum || name instanceof StringFieldPropertiesEnum || name instanceof DateFieldPropertiesEnum || name instanceof TimeFieldPropertiesEnum || name instanceof DateTimeFieldPropertiesEnum || name instanceof MemberFieldPropertiesEnum) {
                set5.add(next);
            }
            else {
                throw new CrystalIllegalArgumentException("JRC00004466", "Unknown attribute: " + name);
            }
        }
        // Groups are applied in this order: object, adornment, font and colour, bookmark,
        // subreport, field. Hyperlink validation runs last.
        if (!set.isEmpty()) {
            this.setObjectProperties(reportObject, set);
        }
        if (!set2.isEmpty()) {
            this.setObjectAdornment(reportObject, set2);
        }
        if (!set3.isEmpty()) {
            this.setFontColourProperties(reportObject, set3);
        }
        if (!set6.isEmpty()) {
            this.setReportPartBookmark(reportObject, set6);
        }
        // Subreport attributes are applied only to a subreport object. Otherwise they are dropped
        // when assertions are off.
        if (!set4.isEmpty()) {
            assert reportObject instanceof SubreportObject;
            if (reportObject instanceof SubreportObject) {
                this.setSubreportObjectProperties((SubreportObject)reportObject, set4);
            }
        }
        // Field attributes are applied only to a field object. Otherwise they are dropped when
        // assertions are off.
        if (!set5.isEmpty()) {
            assert reportObject instanceof FieldObject;
            if (reportObject instanceof FieldObject) {
                this.setFieldProperties((FieldObject)reportObject, set5);
            }
        }
        reportObject.validateHyperLink();
    }

    static {
        logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDefinition");
    }
}
