/*
 * Declares what a report definition container offers its callers. It exposes counted collections
 * of sections, areas, groups, objects, fields, text and lines, each as a count method paired with
 * an index accessor, plus list views. It also offers lookups by name, id, code or path, and
 * factory methods for new areas and cross-tabs. Further methods cover formula evaluation over an
 * iterator within a FormulaContext, dependency checks against a set of dirty entries, and
 * collection filtering. The rest report state flags such as dirty, modified, locked, read-only and
 * valid, and save the report through saveReport.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.OlapCubeInfoList;

import com.dranetor.reports.common.io.DataSource;
import com.dranetor.reports.common.ItemFilter;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.format.AreaFormat;
import com.dranetor.reports.common.format.AreaType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Access to the parts of a report definition: areas, sections, groups,
 * objects, fields and formulas.
 *
 */
public interface FieldCollection {
    public FormulaContext2 getDefinitionRoot();

    public void resetCache();

    public boolean isDirty();


    /**
     * Sections, areas and groups are each declared as a count method next to an index accessor:
     * getSectionCount with getSectionAt, getAreaCount with getAreaAt, and getGroupCount with
     * getGroupAt.
     */
    public int getSectionCount();


    public AreaPair getSectionAt(int index);

    public int getAreaCount();

    public AreaPair.GroupAreaPair getAreaAt(int index);

    /**
     * Takes an int argument, whatever its parameter name, and returns an AreaPair, while
     * getSectionByName takes a String and returns a Section.
     */
    public AreaPair getSectionByIndex(int name);

    public int indexOfSection(AreaPair sp);

    public TypeCode getPageLayout();

    public int getGroupCount();

    public AreaPair.GroupAreaPair getGroupAt(int num);

    public AreaPair.PageAreaPair getAreaKind();

    public AreaPair.ReportAreaPair getSectionKind();

    public AreaPair.DetailAreaPair getGroupKind();

    /**
     * Returns the number of placeable elements.
     **/
    public int getObjectCount();

    /**
     * Returns the placeable element for the given index.
     **/
    public com.jalrolor.reports.reportdefinition.Section getObjectAt(int index);

    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getFormulaRoot();

    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getFormulaList();

    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getFormulaCache();

    public int getFieldCount();

    public com.jalrolor.reports.reportdefinition.SortField getFieldAt(int index);

    public int getTextCount();

    public com.jalrolor.reports.reportdefinition.SortField getTextAt(int num);

    public int getLineCount();

    public CrossTabObject getLineAt(int num);

    /**
     * Returns a short, unlike the int used by the other index and count methods, so a position
     * above Short.MAX_VALUE cannot be expressed by this return type.
     */
    public short indexOfElement(com.jalrolor.reports.reportdefinition.ReportObject roe);

    public int getElementCount();

    public Section getElementAt(int num);

    public Section getSectionByName(String name);

    public Section getElementById(ReportDocument id);

    public com.jalrolor.reports.reportdefinition.ParameterLinkObject getBlankElement(ReportDocument blank);

    public int indexOfArea(com.jalrolor.reports.reportdefinition.Section area);

    /**
     * The area type, index, margin and variant flag are all fixed at creation through this one
     * call; createAreaFor instead derives the new area from a single SectionCode.
     */
    public com.jalrolor.reports.reportdefinition.Section createArea(AreaType type, int index, int margin, boolean variant);

    public com.jalrolor.reports.reportdefinition.Section createAreaFor(SectionCode sc);

    public com.jalrolor.reports.reportdefinition.Area createCrossTab(com.jalrolor.reports.reportdefinition.AreaCode elementType);

    public List getSectionList();

    public List getAreaList();

    public List getGroupList();

    public List getObjectList();

    public List getFormulaNames();

    public List getParameterList();

    public void refreshAll();

    public void rebuildLayout();

    public boolean containsObject(FieldDefinition2 obj);

    public boolean isLocked();

    public ReportDocument getReportRoot();

    public DataInterface getDataInterface();

    public DataSource getDataSource();

    public TwipSize getFontRegistry();

    public TwipSize getImageRegistry();

    public com.jalrolor.reports.reportdefinition.FormulaFieldDefinition getFormulaSet();

    public Locale getLocale();

    public PrinterSettings getPrinterSettings();

    public Comparator getComparator();

    public FieldFormat getSortOrder();

    public boolean hasGroups();

    public boolean hasSubreports();

    public SectionKind getPageSetup();

    public boolean isPrintable();

    public boolean hasCrossTabs();

    public Margins getBounds();

    public AreaFormat getAreaFormat();

    public PageLayout getDefaultFormat();

    public boolean hasPendingChanges();

    public FontManager getReportLog();

    /**
     * Returns the element with the given name.
     */
    public com.jalrolor.reports.reportdefinition.ReportAlert getNamedElement(String name);

    public int countVisible(boolean b);

    /**
     * @param pos the position of object to return
     * @param onlyTopLevel if true only return one within the top level.
     */
    public com.jalrolor.reports.reportdefinition.ReportAlert getElementAtIndex(int pos, boolean onlyTopLevel);

    public boolean containsAll(Set set);

    /**
     * @param fc stack used to evaluate the formulas
     * @param it items to evaluate.
     *
     */
    public void evaluateAll(FormulaContext fc, Iterator it) throws FormulaException;

    /**
     * Takes the changed Area and a Set of dirty entries and reports the outcome as a boolean,
     * declaring no checked exception, unlike evaluateAll and saveReport.
     */
    public boolean checkDependencies(com.jalrolor.reports.reportdefinition.Area damagedPlane,
            Set dirtyMap);

    public List getDependencyList();

    public int getRecordCount();

    /**
     * getItemAt and getItemFor map in opposite directions between a SpacingSpec path and a
     * ReportObject.
     */
    public com.jalrolor.reports.reportdefinition.ReportObject getItemAt(SpacingSpec path);

    public SpacingSpec getItemFor(com.jalrolor.reports.reportdefinition.ReportObject ce);

    public int getItemCount();

    public com.jalrolor.reports.reportdefinition.GridObject getFieldByCode(short code);

    public CrossTabObject getFieldByType(short type);

    public TextElement getTextByName(String name);

    /**
     * filterCollection takes only the source collection, while filterByCriteria also takes an
     * explicit ItemFilter; both return a Collection.
     */
    public Collection filterCollection(Collection sourceSet);

    public Collection filterByCriteria(Collection unfilteredItems, ItemFilter filterBy);

    public boolean isEmpty();

    public void runFormulaClear();

    /**
     * This is the only method here that declares ReportException, so callers of a save must handle
     * that failure.
     */
    public void saveReport() throws ReportException;

    public com.jalrolor.reports.reportdefinition.ReportPartBookmark getReportOptions();

    public boolean isModified();

    public boolean isReadOnly();

    public boolean isValid();

    public OlapCubeInfoList getChangeListener();

}
