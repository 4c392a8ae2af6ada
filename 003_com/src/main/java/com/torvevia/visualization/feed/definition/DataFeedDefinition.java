package com.torvevia.visualization.feed.definition;

import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.common.DimensionType;
import com.torvevia.visualization.feed.definition.generated.XMLDataFeedDefinition;
import com.torvevia.visualization.feed.definition.generated.XMLFeedDef;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The DataFeedDefinition represents the 'meta' data of a feed definition tree(ordered hierarchical structure
 * of FeedDef objects).
 */
public class DataFeedDefinition implements IXMLDelegator {
	//. PROPERTIES
	private final ArrayList feedDefList_;	
	private final String id_;
	
	//. STRUCTOR
	public DataFeedDefinition(XMLDataFeedDefinition xmlFeedSpec, SerializationHelper sh, LocalizedEngine.Localizator loc) {
		super();
		// 1. Manage Feed list
		feedDefList_ = new ArrayList();
		Iterator iter = xmlFeedSpec.m_list_FeedDef.iterator();
		while (iter.hasNext()) {			
			// Root entries get a null parent, which is what makes isNested() false for them.
			feedDefList_.add(new FeedDef(null, (XMLFeedDef) iter.next(), sh, loc));
		}
		
		//. 2. Manage others
		id_ = xmlFeedSpec.m_a_Id;
	}

	public Object getXMLDelegate() {
		XMLDataFeedDefinition xmlSpec = new XMLDataFeedDefinition();
		xmlSpec.m_a_Id = id_;
		Iterator iter = feedDefList_.iterator();
		while (iter.hasNext()) {
			xmlSpec.m_list_FeedDef.add((XMLFeedDef) ((FeedDef)iter.next()).getXMLDelegate());
		}
		return xmlSpec; 
	}
	
	//. ACCESSORS & MISC	
	public FeedDef[] getRootFeedDefList() {
		// Returns a copy, so changes to the array do not alter the definition.
		return (FeedDef[]) feedDefList_.toArray(new FeedDef[0]);
	}
	public Iterator getRootFeedDefIterator() {
		// This iterator is live on the internal list, so its remove() changes this definition.
		return feedDefList_.iterator();
	}
	
	/**
	 * Return all items as a list, nested feed defs before their parent.
	 * @param bOnlyDataContainerHolders filter result on FeedDef with data container defs not null
	 * @return [] values can be used for indexing
	 */
	public FeedDef[] getFullFeedDefList(final boolean bOnlyDataContainerHolders) {
		ArrayList fullList = new ArrayList();
		for (final Iterator iter = getRootFeedDefIterator(); iter.hasNext();) {
			FeedDef aFeedDef = (FeedDef)iter.next();
			// Descendants are added before their parent (post-order). Callers that index the
			// result depend on this order.
			aFeedDef.getFullNestedFeedDefList(fullList, bOnlyDataContainerHolders);
			// When filtering, the parent is skipped, but its qualifying descendants were already
			// added above.
			if (bOnlyDataContainerHolders && aFeedDef.hasDataContainerDefs() == false) continue;
			fullList.add(aFeedDef);
		}
		return (FeedDef[]) fullList.toArray(new FeedDef[0]);
	}
	
	/**
	 * Returns Feed definitions having a data container def of exactly the given dimension type.
	 * @param dimType dimension type
	 * @return FeedDef[] matching container
	 */
	public FeedDef[] getFeedDefByDimType(final DimensionType dimType) {
		final ArrayList filteredList = new ArrayList();
		final FeedDef[] fullDefList = getFullFeedDefList(true);
		for (int i = 0; i < fullDefList.length; i ++) {			
			final DataContainerDef[] dcDefList = fullDefList[i].getDataContainerDefList();
			for (int j = 0; j < dcDefList.length; j++) {
				// Compared by identity, so STANDARD containers match only a STANDARD request. This
				// differs from FeedDef.accepts(DimensionType).
				if (dcDefList[j].getDimensionType()==dimType) {
					// The break adds each FeedDef at most once, even when several of its
					// containers match.
					filteredList.add(fullDefList[i]);
					break;
				}
			}
		}	
		return (FeedDef[]) filteredList.toArray(new FeedDef[0]);		
	}
	
	public String getId() {
		return id_;
	}

	public FeedDef findById(String id) {	
		FeedDef feed = null;
		Iterator iter = feedDefList_.iterator();
		// The search stops at the first root subtree that contains the id, so with duplicate ids
		// the earliest match wins.
		while (iter.hasNext() && feed == null) {
			feed = ((FeedDef)iter.next()).findById(id);
		}	
		return feed;
	}	
	
	public String toString() { 
		StringBuffer buffer = new StringBuffer();
		buffer.append(DataFeedDefinition.class.getSimpleName()).append('[');
		buffer.append("\n");
		buffer.append(" id = ").append(id_);
		buffer.append("\n");
		buffer.append(" feedDefList = ").append(feedDefList_);
		buffer.append("\n");
		buffer.append("]");	
		buffer.append("\n");
		return buffer.toString();
	}
}
