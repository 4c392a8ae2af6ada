/*
 * Carries a set of boolean change flags plus three lists of changed objects: cross tabs, OLAP-grid
 * analysis objects and other analysis objects. IReportState.computeStateChange returns one, and
 * ISavedDataController.applyStateChange takes and returns one. The three has...Change methods are
 * different ORs over this state. hasAnyChange also counts non-empty lists, hasSimpleChange drops
 * sort, totaller, fields and the lists, and hasCoreChange looks at only seven flags. The
 * no-argument constructor and reset leave the same state, with every flag false except
 * initialState.
 */
package com.jalrolor.reports.saveddata;

import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.CrossTabObject;

import java.util.ArrayList;
import java.util.List;

public class StateChange
{

    /**
     * Every flag starts false except initialState, which starts true, and each list starts empty,
     * so hasAnyChange is false on a new object.
     */
    public StateChange()
    {

        dataChanged = false;
        recordsChanged = false;
        groupsChanged = false;
        sortChanged = false;
        formulasChanged = false;
        summariesChanged = false;
        formatChanged = false;
        selectionChanged = false;
        filterChanged = false;
        sectionsChanged = false;
        offsetsChanged = false;
        pageChanged = false;
        totallerChanged = false;
        fieldsChanged = false;
        areasChanged = false;
        printChanged = false;
        optionsChanged = false;
        cacheChanged = false;
        initialState = true;
        drillChanged = false;
        viewChanged = false;
        pageCountChanged = false;
        dirtyFlag = false;
        crossTabs = new ArrayList();
        analysisObjects = new ArrayList();
        otherAnalysisObjects = new ArrayList();
    }

    /**
     * Copies every flag, and copies each list into a new ArrayList. Adding to or clearing this
     * object's lists does not touch other's, but the cross tab and analysis objects themselves are
     * shared.
     */
    public StateChange(StateChange other)
    {

        dataChanged = false;
        recordsChanged = false;
        groupsChanged = false;
        sortChanged = false;
        formulasChanged = false;
        summariesChanged = false;
        formatChanged = false;
        selectionChanged = false;
        filterChanged = false;
        sectionsChanged = false;
        offsetsChanged = false;
        pageChanged = false;
        totallerChanged = false;
        fieldsChanged = false;
        areasChanged = false;
        printChanged = false;
        optionsChanged = false;
        cacheChanged = false;
        initialState = true;
        drillChanged = false;
        viewChanged = false;
        pageCountChanged = false;
        dirtyFlag = false;
        crossTabs = new ArrayList();
        analysisObjects = new ArrayList();
        otherAnalysisObjects = new ArrayList();
        dataChanged = other.dataChanged;
        recordsChanged = other.recordsChanged;
        groupsChanged = other.groupsChanged;
        sortChanged = other.sortChanged;
        formulasChanged = other.formulasChanged;
        summariesChanged = other.summariesChanged;
        formatChanged = other.formatChanged;
        selectionChanged = other.selectionChanged;
        filterChanged = other.filterChanged;
        sectionsChanged = other.sectionsChanged;
        offsetsChanged = other.offsetsChanged;
        pageChanged = other.pageChanged;
        totallerChanged = other.totallerChanged;
        fieldsChanged = other.fieldsChanged;
        areasChanged = other.areasChanged;
        printChanged = other.printChanged;
        optionsChanged = other.optionsChanged;
        cacheChanged = other.cacheChanged;
        initialState = other.initialState;
        drillChanged = other.drillChanged;
        viewChanged = other.viewChanged;
        pageCountChanged = other.pageCountChanged;
        dirtyFlag = other.dirtyFlag;
        crossTabs = new ArrayList(other.crossTabs);
        analysisObjects = new ArrayList(other.analysisObjects);
        otherAnalysisObjects = new ArrayList(other.otherAnalysisObjects);
    }

    /**
     * Leaves out selectionChanged, filterChanged and initialState, so an object with only
     * selectionChanged set reports no change. A single added cross tab or analysis object of
     * either kind makes it true.
     */
    public boolean hasAnyChange()
    {
        return dataChanged || recordsChanged || groupsChanged || sortChanged || formulasChanged || summariesChanged || formatChanged || sectionsChanged || offsetsChanged || pageChanged || totallerChanged || fieldsChanged || areasChanged || printChanged || optionsChanged || cacheChanged || drillChanged || viewChanged || pageCountChanged || dirtyFlag || crossTabs.size() > 0 || analysisObjects.size() > 0 || otherAnalysisObjects.size() > 0;
    }

    /**
     * Ignores the flags hasAnyChange ignores, and also sortChanged, totallerChanged, fieldsChanged
     * and all three lists. With only sortChanged true, hasAnyChange is true but this is false.
     */
    public boolean hasSimpleChange()
    {
        return dataChanged || recordsChanged || groupsChanged || formulasChanged || summariesChanged || formatChanged || sectionsChanged || offsetsChanged || pageChanged || areasChanged || printChanged || optionsChanged || cacheChanged || drillChanged || viewChanged || pageCountChanged || dirtyFlag;
    }

    /**
     * Reads through the getters rather than the fields, so a subclass overriding any of these
     * seven getters changes the result. recordsChanged or dataChanged alone leaves it false.
     */
    public boolean hasCoreChange()
    {
        return getGroupsChanged() || getFormatChanged() || getSectionsChanged() || getOptionsChanged() || getCacheChanged() || getViewChanged() || getPageCountChanged();
    }

    /**
     * Clears the lists in place rather than replacing them, and sets initialState back to true to
     * match a newly built object.
     */
    public void reset()
    {

        dataChanged = false;
        recordsChanged = false;
        groupsChanged = false;
        sortChanged = false;
        formulasChanged = false;
        summariesChanged = false;
        formatChanged = false;
        selectionChanged = false;
        filterChanged = false;
        sectionsChanged = false;
        offsetsChanged = false;
        pageChanged = false;
        totallerChanged = false;
        fieldsChanged = false;
        areasChanged = false;
        printChanged = false;
        optionsChanged = false;
        cacheChanged = false;
        initialState = true;
        drillChanged = false;
        viewChanged = false;
        pageCountChanged = false;
        dirtyFlag = false;
        crossTabs.clear();
        analysisObjects.clear();
        otherAnalysisObjects.clear();
    }

    /**
     * Each getter returns its flag as last set by a setter, a constructor or reset.
     */
    public boolean getDataChanged()
    {
        return dataChanged;
    }

    public boolean getRecordsChanged()
    {
        return recordsChanged;
    }

    public boolean getGroupsChanged()
    {
        return groupsChanged;
    }

    public boolean getSortChanged()
    {
        return sortChanged;
    }

    public boolean getFormulasChanged()
    {
        return formulasChanged;
    }

    public boolean getSummariesChanged()
    {
        return summariesChanged;
    }

    public boolean getFormatChanged()
    {
        return formatChanged;
    }

    public boolean getSelectionChanged()
    {
        return selectionChanged;
    }

    public boolean getFilterChanged()
    {
        return filterChanged;
    }

    public boolean getSectionsChanged()
    {
        return sectionsChanged;
    }

    public boolean getOffsetsChanged()
    {
        return offsetsChanged;
    }

    public boolean getPageChanged()
    {
        return pageChanged;
    }

    public boolean getTotallerChanged()
    {
        return totallerChanged;
    }

    public boolean getFieldsChanged()
    {
        return fieldsChanged;
    }

    public boolean getAreasChanged()
    {
        return areasChanged;
    }

    public boolean getPrintChanged()
    {
        return printChanged;
    }

    public boolean getOptionsChanged()
    {
        return optionsChanged;
    }

    public boolean getCacheChanged()
    {
        return cacheChanged;
    }

    public boolean getInitialState()
    {
        return initialState;
    }

    public boolean getDrillChanged()
    {
        return drillChanged;
    }

    public boolean getViewChanged()
    {
        return viewChanged;
    }

    public boolean getPageCountChanged()
    {
        return pageCountChanged;
    }

    public boolean getDirtyFlag()
    {
        return dirtyFlag;
    }

    /**
     * Each setter stores only its own value and touches no other flag or list, so the caller must
     * keep combinations consistent.
     */
    public void setDataChanged(boolean value)
    {
        dataChanged = value;
    }

    public void setRecordsChanged(boolean value)
    {
        recordsChanged = value;
    }

    public void setGroupsChanged(boolean value)
    {
        groupsChanged = value;
    }

    public void setSortChanged(boolean value)
    {
        sortChanged = value;
    }

    public void setFormulasChanged(boolean value)
    {
        formulasChanged = value;
    }

    public void setSummariesChanged(boolean value)
    {
        summariesChanged = value;
    }

    public void setFormatChanged(boolean value)
    {
        formatChanged = value;
    }

    public void setSelectionChanged(boolean value)
    {
        selectionChanged = value;
    }

    public void setFilterChanged(boolean value)
    {
        filterChanged = value;
    }

    public void setSectionsChanged(boolean value)
    {
        sectionsChanged = value;
    }

    public void setOffsetsChanged(boolean value)
    {
        offsetsChanged = value;
    }

    public void setPageChanged(boolean value)
    {
        pageChanged = value;
    }

    public void setTotallerChanged(boolean value)
    {
        totallerChanged = value;
    }

    public void setFieldsChanged(boolean value)
    {
        fieldsChanged = value;
    }

    public void setAreasChanged(boolean value)
    {
        areasChanged = value;
    }

    public void setPrintChanged(boolean value)
    {
        printChanged = value;
    }

    public void setOptionsChanged(boolean value)
    {
        optionsChanged = value;
    }

    public void setCacheChanged(boolean value)
    {
        cacheChanged = value;
    }

    public void setInitialState(boolean value)
    {
        initialState = value;
    }

    public void setDrillChanged(boolean value)
    {
        drillChanged = value;
    }

    public void setViewChanged(boolean value)
    {
        viewChanged = value;
    }

    public void setPageCountChanged(boolean value)
    {
        pageCountChanged = value;
    }

    public void setDirtyFlag(boolean value)
    {
        dirtyFlag = value;
    }

    /**
     * Appends without checking for duplicates, so a cross tab added twice counts twice in
     * getCrossTabCount.
     */
    public void addCrossTab(CrossTabObject crossTab)
    {
        crossTabs.add(crossTab);
    }

    public int getCrossTabCount()
    {
        return crossTabs.size();
    }

    /**
     * Casts the stored element. An index outside 0 to getCrossTabCount()-1 makes the ArrayList
     * throw IndexOutOfBoundsException.
     */
    public CrossTabObject getCrossTab(int index)
    {
        return (CrossTabObject)crossTabs.get(index);
    }

    /**
     * Routes by isOLAPGrid. true goes to the list counted by getAnalysisObjectCount, false to the
     * one counted by getOtherAnalysisObjectCount. A null object is added like any other.
     */
    public void addAnalysisObject(AnalysisObject obj, boolean isOLAPGrid)
    {
        if(isOLAPGrid)
            analysisObjects.add(obj);
        else
            otherAnalysisObjects.add(obj);
    }

    /**
     * Counts only OLAP-grid objects, whereas hasAnyChange counts both lists.
     */
    public int getAnalysisObjectCount()
    {
        return analysisObjects.size();
    }

    public AnalysisObject getAnalysisObject(int index)
    {
        return (AnalysisObject)analysisObjects.get(index);
    }

    public int getOtherAnalysisObjectCount()
    {
        return otherAnalysisObjects.size();
    }

    /**
     * Reads only the list that addAnalysisObject fills when isOLAPGrid is false; index rules match
     * getCrossTab.
     */
    public AnalysisObject getOtherAnalysisObject(int index)
    {
        return (AnalysisObject)otherAnalysisObjects.get(index);
    }

    private boolean dataChanged;
    private boolean recordsChanged;
    private boolean groupsChanged;
    private boolean sortChanged;
    private boolean formulasChanged;
    private boolean summariesChanged;
    private boolean formatChanged;
    /**
     * selectionChanged and filterChanged can be set and read, but none of the has...Change methods
     * counts them.
     */
    private boolean selectionChanged;
    private boolean filterChanged;
    private boolean sectionsChanged;
    private boolean offsetsChanged;
    private boolean pageChanged;
    private boolean totallerChanged;
    private boolean fieldsChanged;
    private boolean areasChanged;
    private boolean printChanged;
    private boolean optionsChanged;
    private boolean cacheChanged;
    /**
     * True on a new or reset object, and read by none of the three has...Change methods.
     */
    private boolean initialState;
    private boolean drillChanged;
    private boolean viewChanged;
    private boolean pageCountChanged;
    /**
     * Counted by hasAnyChange and hasSimpleChange, but not by hasCoreChange.
     */
    private boolean dirtyFlag;
    /**
     * Raw lists that hold only what the add methods put in, which keeps the casts in the getters
     * valid.
     */
    private List crossTabs;
    private List analysisObjects;
    private List otherAnalysisObjects;
}
