package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Digest of the cross tab object used to determine if the object has changed since it was last read from saved data.
 * 
 */
public class CrossTabInfoItem
{
	/**
	 * Cross tab group item.
	 */
	private CrossTabGroupInfoItem groupInfo;

	/**
	 * Cross tab summary field information. This is a list of <code>SummaryFieldOffsetItem</code> objects.
	 */
	private List<SummaryFieldOffsetItem> summaryItems;

	/**
	 * The factory.
	 * 
	 * @param cot
	 *            The cross tab object.
	 * @return The cross tab information.
	 */
	public static CrossTabInfoItem create(CrossTabObject cot)
	{
		// create the object, initialize it and return it
		CrossTabInfoItem crossTabInfo = new CrossTabInfoItem();
		crossTabInfo.initialize(cot);
		return crossTabInfo;
	}

	/**
	 * Private constructor.
	 */
	private CrossTabInfoItem()
	{
		this.groupInfo = null;
		this.summaryItems = null;
	}

	/**
	 * See if the cross tab object has changed.
	 * @param cot
	 *            The cross tab object to process.
	 * @param changedKeys the set of keys that represent fields that have changed and thus require a refresh of
	 *            DataEngine data.
	 * @return <code>true</code> iff the analysis cross tab object has changed.
	 */
	public boolean isChanged(CrossTabObject cot, Set<FieldKey> changedKeys)
	{
		// get the cross tab definition from the cross tab object
		CrossTabDefinition crossTabDefinition = cot.getGridDefinition();

		// check the cross tab summary definition
		if (this.summaryItems == null || this.summaryItems.size() != crossTabDefinition.getSummaryCount())
		{
			// A null summary list exists only before initialize and is treated as a change.
			return true;
		}

		// loop through the summary field information to detect changes in the summary fields
		for (int index = 0; index < crossTabDefinition.getSummaryCount(); ++index)
		{
			// Summaries are compared by index, so they must be in the same order that initialize
			// stored them.
			if (this.summaryItems.get(index).isChanged((SummaryFieldDefinition)crossTabDefinition.getSummaryField(index),
					changedKeys))
			{
				return true;
			}
		}

		// loop through the cross tab group information to detect changes
		if (this.groupInfo != null && !this.groupInfo.isChanged(cot, changedKeys))
		{
			// A null groupInfo counts as a change.
			return false;
		}

		return true;
	}

	/**
	 * Return the cross tab object this item was constructed from.
	 * 
	 * @return the cross tab object this item was constructed from
	 */
	public CrossTabObject getCrossTab()
	{
		assert this.groupInfo != null;

		// return the cross tab object for the cross tab group item
		return this.groupInfo.getCrossTab();
	}

	/**
	 * Return <code>true</code> iff enabled.
	 * 
	 * @return <code>true</code> iff enabled.
	 */
	public boolean isEnabled()
	{
		assert this.groupInfo != null;

		return this.groupInfo.isEnabled();
	}

	/**
	 * Initialize the item.
	 * @param cot
	 *            The cross tab object to process.
	 */
	void initialize(CrossTabObject cot)
	{
		// create the group information
		this.groupInfo = CrossTabGroupInfoItem.create(cot);

		// get the cross tab definition from the cross tab object
		CrossTabDefinition crossTabDefinition = cot.getGridDefinition();

		// add the details for the summary fields to the summary field array list
		this.summaryItems = new ArrayList<SummaryFieldOffsetItem>();
		
		// One item is added per summary field, in definition order, which isChanged relies on.
		for (int index = 0; index < crossTabDefinition.getSummaryCount(); ++index)
		{
		    SummaryFieldDefinition sfd = (SummaryFieldDefinition) crossTabDefinition.getSummaryField(index);
			SummaryFieldOffsetItem summaryFieldItem = new SummaryFieldOffsetItem(sfd);
			this.summaryItems.add(summaryFieldItem);
		}
	}
}
