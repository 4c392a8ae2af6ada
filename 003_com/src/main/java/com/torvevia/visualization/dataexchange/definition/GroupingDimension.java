package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.GroupingDimensionAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLClientInfoHolder;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDimensionLabelsRef;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGroupingDimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * An GroupingDimension represents a header of DimensionLabels as a set a groups arranged in a tree.
 * The leaf nodes contain DimensionLabels.
 * This class maps to the XMLGroupingDimension defined in the schema
 *
 */
public class GroupingDimension implements IXMLDelegator
{
	/**
	 * @exclude
	 */
    private ArrayList dimensionLabelsList = new ArrayList();
	/**
	 * @exclude
	 */
    private ArrayList groupingDimensionList = new ArrayList();
	/**
	 * @exclude
	 */
    private ClientInfoHolder clientInfoHolder;
	/**
	 * @exclude
	 */
    private String title;

	/**
	 * @exclude
	 * For XML Deserialization only
	 */
	private GroupingDimension()
	{
		super();
	}

	/**
	 * Creates a new GroupingDimension
	 * @param title the name of the dimension
	 * @param cih the specific client specific information
	 * 
	 */
	public GroupingDimension(String title, ClientInfoHolder cih)
	{
		this();
		clientInfoHolder = cih;
		this.title = title;
	}

	/**
	 * @exclude
	 * For XML Deserialization only
	 * @param xmlGroup
	 * @param sh
	 */
	public GroupingDimension(XMLGroupingDimension xmlGroup, SerializationHelper sh)
	{
		this();
		clientInfoHolder = new ClientInfoHolder(xmlGroup.m_clientInfoHolder, sh);
		title = xmlGroup.m_a_title;
		Iterator iter = xmlGroup.m_list_dimensionLabelsRef.iterator();
		while (iter.hasNext())
		{
			XMLDimensionLabelsRef dimRef = (XMLDimensionLabelsRef) iter.next();
			// Each label reference is resolved by serial uid through the helper, so those
			// DimensionLabels must already be registered in it before this group is read, or the
			// cast receives whatever the helper returns.
			dimensionLabelsList.add((DimensionLabels) sh.getObjectFromSerialUid(dimRef.m_a_dataContainerId.id));
		}
		iter = xmlGroup.m_list_groupingDimension.iterator();
		while (iter.hasNext())
		{
			XMLGroupingDimension group = (XMLGroupingDimension) iter.next();
			// Sub-groups are rebuilt recursively with the same helper, so the whole tree shares
			// one uid lookup and nested levels resolve labels the same way.
			groupingDimensionList.add(new GroupingDimension(group,sh));
		}
	}

	/**
	 * @exclude
	 * Returns the object to be serialized
	 * @return the object to be serialized
	 */
	public Object getXMLDelegate()
	{
		XMLGroupingDimension xmlGroup = new XMLGroupingDimension();

		xmlGroup.m_a_title = title;

		// The client info holder is serialized inline, while labels below are written only as uid
		// references, matching how the deserializing constructor reads them back.
		xmlGroup.m_clientInfoHolder = (XMLClientInfoHolder) clientInfoHolder.getXMLDelegate();

		Iterator iter = dimensionLabelsList.iterator();
		while (iter.hasNext())
		{
			XMLDimensionLabelsRef aRef = new XMLDimensionLabelsRef();
			// Only the uid is written, not the labels themselves; readers must serialize each
			// DimensionLabels separately so the reference can be resolved on load.
			aRef.m_a_dataContainerId.id = ((DimensionLabels) iter.next()).getUid();
			xmlGroup.m_list_dimensionLabelsRef.add(aRef);
		}
		iter = groupingDimensionList.iterator();
		while (iter.hasNext())
		{
			// Recursion mirrors the tree, so the XML nesting depth equals the grouping depth.
			xmlGroup.m_list_groupingDimension.add((XMLGroupingDimension) ((GroupingDimension) iter.next()).getXMLDelegate());
		}

		return xmlGroup;
	}

	/**
	 * Adds a sub GroupingDimension
	 * @param gd a GroupingDimension
	 */
	public void addGroupingDimension(GroupingDimension gd)
	{
		groupingDimensionList.add(gd);
	}

	/**
	 * Adds a DimensionLabels
	 * @param dl a DimensionLabels
	 */
	public void addDimensionLabels(DimensionLabels dl)
	{
		dimensionLabelsList.add(dl);
	}

	/**
	 * Returns an array of DimensionLabels
	 * @return an array of DimensionLabels
	 */
	public DimensionLabels[] getDimensionLabelsList()
	{
		// The copy is a new array; changing it does not alter this group's list.
		return (DimensionLabels[]) dimensionLabelsList.toArray(new DimensionLabels[0]);
	}

	/**
	 * Returns an array of GroupingDimensions
	 * @return an array of GroupingDimensions
	 */
	public GroupingDimension[] getGroupingDimensionList()
	{
		return (GroupingDimension[]) groupingDimensionList.toArray(new GroupingDimension[0]);
	}

	/**
	 * Returns the title of this GroupingDimension
	 * @return the title of this GroupingDimension
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Access method for the ClientInfoHolder property.
	 *
	 * @return   the current value of the ClientInfoHolder property
	 */
	public ClientInfoHolder getClientInfoHolder()
	{
		return clientInfoHolder;
	}

	/**
	 * Builds the adapter for this GroupingDimension and its sub groupings
	 *
	 * @return   the GroupingDimensionAdapter of this GroupingDimension
	 * @exclude
	 */
	public GroupingDimensionAdapter getCalculationAdapter()
	{
		GroupingDimension [] groupingList = getGroupingDimensionList();
		GroupingDimensionAdapter [] groupingAdapters = new GroupingDimensionAdapter[groupingList.length];
		for (int i = 0; i < groupingAdapters.length; i++)
		{
			// Adapters are built depth first, and each child's adapter sits at the same index as
			// the child in the grouping list.
			groupingAdapters[i] = groupingList[i].getCalculationAdapter();
		}
		// Only sub-groupings and client info go into the adapter; the DimensionLabels of this node
		// are not passed.
		return new GroupingDimensionAdapter(groupingAdapters, clientInfoHolder.getAdapter());
	}

    /** @inheritDoc */
    public boolean equals(Object oThat)
    {
        // Check obvious and trivial cases first
        if (this == oThat)
        {
            return true;
        }
        if ( !(oThat instanceof GroupingDimension))
        {
            return false;
        }

        final GroupingDimension that = (GroupingDimension) oThat;
        // Labels and sub-groups are compared by order as well as content, so the same children
        // added in another order make the groups unequal. Title and client info holder are
        // dereferenced here, so a group built with a null title or holder throws when compared.
        return ( Arrays.equals(this.getDimensionLabelsList(), that.getDimensionLabelsList()) &&
                 Arrays.equals(this.getGroupingDimensionList(), that.getGroupingDimensionList()) &&
                 this.title.equals(that.title) &&
                 this.clientInfoHolder.equals(that.clientInfoHolder) );
    }

    /** @inheritDoc */
    public int hashCode()
    {
        // Only the title is hashed, since it is part of equals and its hash is value-based.
        return (title == null) ? 0 : title.hashCode();
    }


}
