/*
 * Builds a tree of feed definitions from generated XML objects, recursively creating nested
 * children that point back to their parent, each node holding its own DataContainerDef list, and
 * writes the same tree back to XML in getXMLDelegate. Names and descriptions are localized at
 * construction when a Localizator is given, while the raw ids are kept for serialization. Bounds
 * are ints in which Integer.MAX_VALUE (UNBOUND) stands for an infinite XML max; the static
 * converters do this mapping for this class and for DataContainerDef. Query methods search the
 * tree by id, match containers by type or dimension type, and flatten the subtree with children
 * listed before their parent.
 */
package com.torvevia.visualization.feed.definition;

import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.common.DimensionType;
import com.torvevia.visualization.feed.definition.generated.XMLDataContainerDef;
import com.torvevia.visualization.feed.definition.generated.XMLFeedDef;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The FeedDef represents the 'meta' data of a feed definition tree(ordered hierarchical structure
 * of FeedDef objects).
 *
 */
public class FeedDef implements IXMLDelegator {
	// . PROPERTIES
	private final transient FeedDef parent_;
	/**
	 * Null rather than empty when the XML has no container defs; hasDataContainerDefs, accepts and
	 * the array accessors depend on this null check.
	 */
	private final ArrayList dataContainerList_;
	/**
	 * Also null when there are no children, which hasNestedFeedDefs reports.
	 */
	private final ArrayList nestedFeedDefList_;
	private final String id_;
	private final String nameId_;
	/**
	 * Holds the localized text when a Localizator is given, otherwise the raw id; getXMLDelegate
	 * writes nameId_, so localization never reaches the XML.
	 */
	private final String localizedName_;
	private final String descId_;
	private final String localizedDesc_;
	private final String designViewPlacementId_;
	private final int min_;
	private final int max_; // UNBOUND is unbound
	public static final int UNBOUND = Integer.MAX_VALUE;

	// . STRUCTORS
	public FeedDef(FeedDef parent, XMLFeedDef def, SerializationHelper sh, LocalizedEngine.Localizator loc) {
		super();
		parent_ = parent;
		id_ = def.m_a_Id;
		nameId_ = def.m_a_Name;
		if (loc != null) localizedName_ = loc.getValue(nameId_);
		else localizedName_ = nameId_;
		descId_ = def.m_a_Description;
		if (loc != null) localizedDesc_ = loc.getValue(descId_);
		else localizedDesc_ = descId_;
		designViewPlacementId_ = def.m_a_DesignViewPlacementID;
		// The cast truncates toward zero, e.g. an XML min of 1.7 becomes 1.
		min_ = minFromXmlDouble(def.m_a_min);
		max_ = maxFromXmlDouble(def.m_a_max);
		// An empty XML list is treated like a missing one, so the field stays null.
		if (def.m_list_DataContainerDef != null && def.m_list_DataContainerDef.isEmpty() == false) {
			dataContainerList_ = new ArrayList();
			Iterator iter = def.m_list_DataContainerDef.iterator();
			while (iter.hasNext()) {
				dataContainerList_.add(new DataContainerDef((XMLDataContainerDef) iter.next(), sh, loc));
			}
		} else dataContainerList_ = null;
		// Recursivity
		if (def.m_list_FeedDef != null && def.m_list_FeedDef.isEmpty() == false) {
			nestedFeedDefList_ = new ArrayList();
			Iterator iter = def.m_list_FeedDef.iterator();
			while (iter.hasNext()) {
				// Each child gets this node as parent while this constructor is still running, so
				// the child's parent link is set before its own subtree is built.
				nestedFeedDefList_.add(new FeedDef(this, (XMLFeedDef) iter.next(), sh, loc));
			}
		} else nestedFeedDefList_ = null;
	}

	public Object getXMLDelegate() {
		XMLFeedDef spec = new XMLFeedDef();
		spec.m_a_DesignViewPlacementID = designViewPlacementId_;
		spec.m_a_Id = id_;
		spec.m_a_Name = nameId_;
		spec.m_a_Description = descId_;
		// Going through minFromInt and maxFromInt turns UNBOUND back into positive infinity, the
		// reverse of the constructor's conversion.
		spec.m_a_min = minFromInt(min_);
		spec.m_a_max = maxFromInt(max_);
		if (dataContainerList_ != null) {
			Iterator iter = dataContainerList_.iterator();
			while (iter.hasNext()) {
				spec.m_list_DataContainerDef.add((XMLDataContainerDef) ((DataContainerDef) iter.next()).getXMLDelegate());
			}
		}
		if (nestedFeedDefList_ != null) {
			Iterator iter = nestedFeedDefList_.iterator();
			while (iter.hasNext()) {
				spec.m_list_FeedDef.add((XMLFeedDef) ((FeedDef) iter.next()).getXMLDelegate());
			}
		}
		return spec;
	}
	
	//. ACCESSORS & MISC
	public int getMin() {
		return min_;
	}

	public int getMax() {
		return max_;
	}

	/**
	 * Returns the max of the first container of the given type; UNBOUND when there are no
	 * containers or none of that type.
	 */
	public int getMax(DataContainerType dcTypeName) {
		if (dataContainerList_ == null) {
			return UNBOUND;
		}
		Iterator iter = dataContainerList_.iterator();
		while (iter.hasNext()) {
			DataContainerDef dcType = (DataContainerDef) iter.next();
			if (dcType.getType().equals(dcTypeName)) {
				return dcType.getMax();
			}
		}
		return UNBOUND;
	}

	/**
	 * Same search as getMax, but 0 is the default when no container matches.
	 */
	public int getMin(DataContainerType dcTypeName) {
		if (dataContainerList_ == null) {
			return 0;
		}
		Iterator iter = dataContainerList_.iterator();
		while (iter.hasNext()) {
			DataContainerDef dcType = (DataContainerDef) iter.next();
			if (dcType.getType().equals(dcTypeName)) {
				return dcType.getMin();
			}
		}
		return 0;
	}

	public String getDesignViewPlacementId() {
		return designViewPlacementId_;
	}

	public String getId() {
		return id_;
	}

	public String getName() {
		return localizedName_;
	}

	public String getDescription() {
		return localizedDesc_;
	}

	public boolean hasNestedFeedDefs() {
		return (nestedFeedDefList_ != null);
	}
	
	public boolean hasDataContainerDefs() {
		return (dataContainerList_ != null);
	}

	public FeedDef[] getNestedFeedDefList() {
		if (nestedFeedDefList_ != null) {
			return (FeedDef[]) nestedFeedDefList_.toArray(new FeedDef[0]);
		} else return new FeedDef[0];
	}

	public DataContainerDef[] getDataContainerDefList() {
		if (dataContainerList_ != null) {
			return (DataContainerDef[]) dataContainerList_.toArray(new DataContainerDef[0]);
		} else return new DataContainerDef[0];
	}

	/**
	 * Checks this node, then searches the children depth first and returns the first match. A null
	 * id throws because id.equals is called.
	 */
	public FeedDef findById(String id) {
		if (id.equals(id_)) return this;
		if (nestedFeedDefList_ == null) return null;
		FeedDef feed = null;
		Iterator iter = nestedFeedDefList_.iterator();
		while (iter.hasNext() && feed == null) {
			FeedDef tempFeed = (FeedDef) iter.next();
			if (tempFeed.getId().equals(id) == false) {
				feed = tempFeed.findById(id);
			} else feed = tempFeed;
		}
		return feed;
	}

	/**
	 * Return parent, NULL if it's root level
	 * @return if any, the parent FeedDef.
	 */
	public FeedDef getParent() {
		return parent_;
	}

	/**
	 * Return TRUE if the current object is a nested FeedDef
	 * Useful to decide if retrieve parent chain(using getParent()) or not
	 */
	public boolean isNested() {
		return (parent_ != null);
	}
	
	/**
	 * True if the feed can be left empty (min is 0)
	 */
	public boolean isOptional() {
		// Uses the feed's own min, not the min of any data container.
		return ((getMin())==0);
	}

	public boolean accepts(DataContainerType dcTypeName) {
		if (hasDataContainerDefs() == false) return false;
		Iterator iter = dataContainerList_.iterator();
		while (iter.hasNext()) {
			DataContainerDef dcType = (DataContainerDef) iter.next();
			if (dcType.getType().equals(dcTypeName)) return true;
		}
		return false;
	}

	/**
	 * Takes into account dimension type in addition of standard behaviour. If the DataContainerDef
	 * dimension type is standard then it is considered as matched.
	 * Only DIMENSIONSHIERARCHY data container defs are considered.
	 * @param dimensionType dimension type
	 * @return true if dimension types match or if the data container def dimension type is standard
	 */
	public boolean accepts(DimensionType dimensionType) {
		// A DIMENSIONSHIERARCHY container whose dimension type is STANDARD accepts every dimension
		// type. Containers of the other two kinds are ignored.
		if (hasDataContainerDefs() == false) return false;
		Iterator iter = dataContainerList_.iterator();
		while (iter.hasNext()) {
			DataContainerDef dcType = (DataContainerDef) iter.next();
			if (dcType.getType().equals(DataContainerType.DIMENSIONSHIERARCHY)) {
				if (dcType.getDimensionType().equals(dimensionType) || dcType.getDimensionType()==DimensionType.STANDARD) return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends all descendants depth first, each child after its own descendants. For A with child
	 * B and grandchild C, calling this on A adds C then B, and the caller adds A. When filtering,
	 * a child without containers is skipped, but its descendants are still visited.
	 */
	public void getFullNestedFeedDefList(final ArrayList fullList, final boolean onlyDataContainerHolders) {
		if (nestedFeedDefList_ != null) {
			Iterator iter = nestedFeedDefList_.iterator();
			while (iter.hasNext()) {
				FeedDef aDef = (FeedDef) iter.next();
				aDef.getFullNestedFeedDefList(fullList, onlyDataContainerHolders);
				if (onlyDataContainerHolders && aDef.hasDataContainerDefs() == false) continue;
				fullList.add(aDef);
			}
		}
	}

	/**
	 * Returns the axis id for DIMENSIONSHIERARCHY and the measure value group id for other types,
	 * taken from the first container of that type that has either id. That id can still be null,
	 * e.g. a MEASUREVALUES container that only has an axis id. Returns an empty string when no
	 * container matches.
	 */
	public String getStructureId(DataContainerType dcTypeName) {
		DataContainerDef[] dcTypeList = getDataContainerDefList();
		for (int i = 0; i < dcTypeList.length; i++) {
			if (dcTypeList[i].hasDataStructureInfo() && dcTypeList[i].getType().equals(dcTypeName)) {
				if (dcTypeName.equals(DataContainerType.DIMENSIONSHIERARCHY)) return dcTypeList[i].getAxisId();
				else return dcTypeList[i].getMeasureValueGroupId();
			}
		}
		return "";
	}

	public static int minFromXmlDouble(double min) {
		return (int) min;
	}

	/**
	 * A finite value above Integer.MAX_VALUE also saturates in the cast, so it becomes UNBOUND as
	 * well.
	 */
	public static int maxFromXmlDouble(double max) {
		if (Double.isInfinite(max)) return Integer.MAX_VALUE;
		else return (int) max;
	}

	static double minFromInt(int min) {
		return min;
	}

	static double maxFromInt(int max) {
		// Only exactly Integer.MAX_VALUE maps back to infinity; every other int is written
		// unchanged.
		if (isUnbound(max)) return Double.POSITIVE_INFINITY;
		else return max;
	}

	public static boolean isUnbound(int max) {
		return (max == Integer.MAX_VALUE);
	}
	
	/**
	 * True when no container is of type MEASUREVALUES, which includes a feed with no containers at
	 * all.
	 */
	public boolean isBaseFeed(){
		if (hasDataContainerDefs()) {
			Iterator iter = dataContainerList_.iterator();
			while (iter.hasNext()) {
				DataContainerDef dcType = (DataContainerDef) iter.next();
				if (dcType.getType().equals(DataContainerType.MEASUREVALUES)) return false;
			}
		}
		return true;
	}
}
