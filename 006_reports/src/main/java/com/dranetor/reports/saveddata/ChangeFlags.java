/*
 * Records which parts of a report have changed, using one boolean per area plus three lists:
 * changed cross-tab items, and primary and secondary box elements. Callers raise flags through the
 * setters and add objects. They then ask hasAnyChange, hasDataChange or hasPendingChanges, each of
 * which ORs a different subset of the flags. reset returns everything to the starting state. The
 * copy constructor gives a snapshot whose flags and lists can change without affecting the source,
 * though the listed objects themselves are shared.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.CrossTabObject;

import java.util.ArrayList;
import java.util.List;

public class ChangeFlags 
{
	/**
	 * Every change flag starts false; only initialized, further down, starts true, and reset
	 * restores exactly these starting values.
	 */
	private boolean    groupsChanged          = false;
	private boolean    sectionsChanged        = false;
	private boolean    fieldsChanged          = false;
	private boolean    formulasChanged        = false;
	private boolean    parametersChanged      = false;
	private boolean    sortsChanged           = false;
	private boolean    recordSelectionChanged = false;
	/**
	 * anyChanged is stored and copied but is not read by hasAnyChange, hasDataChange or
	 * hasPendingChanges; only isAnyChanged exposes it.
	 */
	private boolean    anyChanged             = false;
	/**
	 * chartsChanged also sits outside all three summary queries, so setting it alone leaves
	 * hasAnyChange false.
	 */
	private boolean    chartsChanged          = false;
	private boolean    subreportsChanged      = false;
	private boolean    crossTabsChanged       = false;
	private boolean    graphsChanged          = false;
	private boolean    pageSetupChanged       = false;
	private boolean    textChanged            = false;
	private boolean    linesChanged           = false;
	private boolean    borderChanged          = false;
	private boolean    viewChanged            = false;
	private boolean    printChanged           = false;
	/**
	 * initialized is not a change flag: it starts true, reset sets it back to true, and no summary
	 * query reads it.
	 */
	private boolean    initialized            = true;
	private boolean    exportChanged          = false;
	private boolean    dataChanged            = false;
	private boolean    styleChanged           = false;
	private boolean    layoutChanged          = false;

	/**
	 * Raw lists: itemsList holds the CrossTabObject entries added by addItem, and getItem casts
	 * them back on the way out.
	 */
	private List       itemsList              = new ArrayList();
	/**
	 * primaryObjects and secondaryObjects hold BoxElement entries, split by the primary argument
	 * of addObject. A non-empty list counts as a change for hasAnyChange but not for
	 * hasDataChange.
	 */
	private List       primaryObjects         = new ArrayList();
	private List       secondaryObjects       = new ArrayList();



	public ChangeFlags()
	{
	}


	/**
	 * Copies every flag, including anyChanged and initialized, and builds new lists from the other
	 * instance's lists. Later adds or a reset on either instance therefore do not show in the
	 * other. otherFlags must not be null.
	 */
	public ChangeFlags(ChangeFlags otherFlags)
	{
		groupsChanged = otherFlags.groupsChanged;
		sectionsChanged = otherFlags.sectionsChanged;
		fieldsChanged = otherFlags.fieldsChanged;
		formulasChanged = otherFlags.formulasChanged;
		parametersChanged = otherFlags.parametersChanged;
		sortsChanged = otherFlags.sortsChanged;
		recordSelectionChanged = otherFlags.recordSelectionChanged;
		anyChanged = otherFlags.anyChanged;
		chartsChanged = otherFlags.chartsChanged;
		subreportsChanged = otherFlags.subreportsChanged;
		crossTabsChanged = otherFlags.crossTabsChanged;
		graphsChanged = otherFlags.graphsChanged;
		pageSetupChanged = otherFlags.pageSetupChanged;
		textChanged = otherFlags.textChanged;
		linesChanged = otherFlags.linesChanged;
		borderChanged = otherFlags.borderChanged;
		viewChanged = otherFlags.viewChanged;
		printChanged = otherFlags.printChanged;
		initialized = otherFlags.initialized;
		exportChanged = otherFlags.exportChanged;
		dataChanged = otherFlags.dataChanged;
		styleChanged = otherFlags.styleChanged;
		layoutChanged = otherFlags.layoutChanged;

		itemsList = new ArrayList(otherFlags.itemsList);
		primaryObjects = new ArrayList(otherFlags.primaryObjects);
		secondaryObjects = new ArrayList(otherFlags.secondaryObjects);
	}


	/**
	 * True when any change flag is set other than anyChanged, chartsChanged and initialized, or
	 * when any of the three lists holds an entry. Example: after only addObject(box, false), this
	 * returns true while hasDataChange stays false.
	 */
	public boolean hasAnyChange()
	{
		return ((groupsChanged) || (sectionsChanged) || (fieldsChanged) ||
		        (formulasChanged) || (parametersChanged) || (sortsChanged) ||
			    (recordSelectionChanged) || (subreportsChanged) || (crossTabsChanged) ||
				(graphsChanged) || (pageSetupChanged) || (textChanged) || (linesChanged) ||
				(borderChanged) || (viewChanged) || (printChanged) || (exportChanged) || (dataChanged) ||
				(styleChanged) || (layoutChanged) || ((itemsList.size() > 0) || (primaryObjects.size() > 0) || (secondaryObjects.size() > 0)));
	}

	
	/**
	 * A narrower test than hasAnyChange: it leaves out formulasChanged, pageSetupChanged,
	 * textChanged and the three lists, so a formula-only or text-only edit returns false here.
	 */
	public boolean hasDataChange()
	{
		return ((groupsChanged) || (sectionsChanged) || (fieldsChanged) ||
			    (parametersChanged) || (sortsChanged) ||
			    (recordSelectionChanged) || (subreportsChanged) || (crossTabsChanged) ||
				(graphsChanged) || (linesChanged) ||
				(borderChanged) || (viewChanged) || (printChanged) || (exportChanged) || (dataChanged) ||
				(styleChanged) || (layoutChanged));
	}
	

	/**
	 * The narrowest of the three tests, reading seven flags through their getters: fields, record
	 * selection, subreports, view, print, data and style. A change to groups, sorts or parameters
	 * alone gives false.
	 */
	public boolean hasPendingChanges()
	{
		return (isFieldsChanged() || isRecordSelectionChanged() ||
	  	        isSubreportsChanged() || isViewChanged() ||
				isPrintChanged() || isDataChanged() || isStyleChanged());
	}


	/**
	 * Clears every change flag and empties the lists in place. initialized goes back to true
	 * rather than false, matching a freshly built instance. Copies made earlier keep their own
	 * lists and are unaffected.
	 */
	public void reset()
	{
		groupsChanged          = false;
		sectionsChanged        = false;
		fieldsChanged          = false;
		formulasChanged        = false;
		parametersChanged      = false;
		sortsChanged           = false;
		recordSelectionChanged = false;
		anyChanged             = false;
		chartsChanged          = false;
		subreportsChanged      = false;
		crossTabsChanged       = false;
		graphsChanged          = false;
		pageSetupChanged       = false;
		textChanged            = false;
		linesChanged           = false;
		borderChanged          = false;
		viewChanged            = false;
		printChanged           = false;
		initialized            = true;
		exportChanged          = false;
		dataChanged            = false;
		styleChanged           = false;
		layoutChanged          = false;

		itemsList.clear();
		primaryObjects.clear();
		secondaryObjects.clear();
	}


	public boolean isGroupsChanged()
	{
		return groupsChanged;
	}


	public boolean isSectionsChanged()
	{
		return sectionsChanged;
	}


	public boolean isFieldsChanged()
	{
		return fieldsChanged;
	}


	public boolean isFormulasChanged()
	{
		return formulasChanged;
	}


	public boolean isParametersChanged()
	{
		return parametersChanged;
	}


	public boolean isSortsChanged()
	{
		return sortsChanged;
	}


	public boolean isRecordSelectionChanged()
	{
		return recordSelectionChanged;
	}


	/**
	 * Returns the stored flag only; it is not derived from the other flags, so it can be false
	 * while hasAnyChange is true.
	 */
	public boolean isAnyChanged()
	{
		return anyChanged;
	}


	public boolean isChartsChanged()
	{
		return chartsChanged;
	}


	public boolean isSubreportsChanged()
	{
		return subreportsChanged;
	}


	public boolean isCrossTabsChanged()
	{
		return crossTabsChanged;
	}


	public boolean isGraphsChanged()
	{
		return graphsChanged;
	}


	public boolean isPageSetupChanged()
	{
		return pageSetupChanged;
	}


	public boolean isTextChanged()
	{
		return textChanged;
	}


	public boolean isLinesChanged()
	{
		return linesChanged;
	}


	public boolean isBorderChanged()
	{
		return borderChanged;
	}


	public boolean isViewChanged()
	{
		return viewChanged;
	}


	public boolean isPrintChanged()
	{
		return printChanged;
	}


	public boolean isInitialized()
	{
		return initialized;
	}


	public boolean isExportChanged()
	{
		return exportChanged;
	}


	public boolean isDataChanged()
	{
		return dataChanged;
	}


	public boolean isStyleChanged()
	{
		return styleChanged;
	}


	public boolean isLayoutChanged()
	{
		return layoutChanged;
	}


	public void setGroupsChanged(boolean value)
	{
		groupsChanged = value;
	}


	public void setSectionsChanged(boolean value)
	{
		sectionsChanged = value;
	}


	public void setFieldsChanged(boolean value)
	{
		fieldsChanged = value;
	}


	public void setFormulasChanged(boolean value)
	{
		formulasChanged = value;
	}


	public void setParametersChanged(boolean value)
	{
		parametersChanged = value;
	}


	public void setSortsChanged(boolean value)
	{
		sortsChanged = value;
	}


	public void setRecordSelectionChanged(boolean value)
	{
		recordSelectionChanged = value;
	}


	public void setAnyChanged(boolean value)
	{
		anyChanged = value;
	}


	public void setChartsChanged(boolean value)
	{
		chartsChanged = value;
	}


	public void setSubreportsChanged(boolean value)
	{
		subreportsChanged = value;
	}


	public void setCrossTabsChanged(boolean value)
	{
		crossTabsChanged = value;
	}


	public void setGraphsChanged(boolean value)
	{
		graphsChanged = value;
	}


	public void setPageSetupChanged(boolean value)
	{
		pageSetupChanged = value;
	}


	public void setTextChanged(boolean value)
	{
		textChanged = value;
	}


	public void setLinesChanged(boolean value)
	{
		linesChanged = value;
	}


	public void setBorderChanged(boolean value)
	{
		borderChanged = value;
	}


	public void setViewChanged(boolean value)
	{
		viewChanged = value;
	}


	public void setPrintChanged(boolean value)
	{
		printChanged = value;
	}


	/**
	 * Can be set to false here, but reset puts it back to true.
	 */
	public void setInitialized(boolean value)
	{
		initialized = value;
	}


	public void setExportChanged(boolean value)
	{
		exportChanged = value;
	}


	public void setDataChanged(boolean value)
	{
		dataChanged = value;
	}


	public void setStyleChanged(boolean value)
	{
		styleChanged = value;
	}


	public void setLayoutChanged(boolean value)
	{
		layoutChanged = value;
	}


	/**
	 * Appends without checking for null or duplicates; the same object added twice counts twice in
	 * getItemCount.
	 */
	public void addItem(CrossTabObject object)
	{
		itemsList.add(object);
	}


	public int getItemCount()
	{
		return itemsList.size();
	}


	/**
	 * The index runs from 0 to getItemCount() - 1; outside that range the list throws
	 * IndexOutOfBoundsException.
	 */
	public CrossTabObject getItem(int index)
	{
		return (CrossTabObject)itemsList.get(index);
	}


	/**
	 * Sends the element to primaryObjects when primary is true, otherwise to secondaryObjects.
	 * Each list keeps insertion order and accepts duplicates.
	 */
	public void addObject(BoxElement object, boolean primary)
	{
		if (primary)
			primaryObjects.add(object);
		else
			secondaryObjects.add(object);
	}


	public int getPrimaryCount()
	{
		return primaryObjects.size();
	}


	/**
	 * The index is bounded by getPrimaryCount(); getSecondaryObject uses getSecondaryCount() in
	 * the same way.
	 */
	public BoxElement getPrimaryObject(int index)
	{
		return (BoxElement)primaryObjects.get(index);
	}


	public int getSecondaryCount()
	{
		return secondaryObjects.size();
	}


	public BoxElement getSecondaryObject(int index)
	{
		return (BoxElement)secondaryObjects.get(index);
	}
}
