package com.torvevia.visualization.feed.definition;

import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.common.DimensionType;
import com.torvevia.visualization.feed.definition.generated.XMLDataContainerDef;

/**
 * The DataContainerDef represents the 'meta' data of a Data Container.
 */
public final class DataContainerDef implements IXMLDelegator {
	//. PROPERTIES
	private DataContainerType type_;
	private DimensionType dimType_;	
	private String measureValueGroupId_;	
	private String axisId_;
	private int min_;	
	/**
	 * Integer.MAX_VALUE stands for an unbounded maximum, mirroring FeedDef.UNBOUND.
	 */
	private int max_; // Integer.MAX_VALUE is unbound
	
	//. STRUCTORS
	/* package */ DataContainerDef(XMLDataContainerDef xmlDcType, SerializationHelper sh, LocalizedEngine.Localizator loc) {
		super();
		type_ = DataContainerType.fromXML(xmlDcType.m_a_Type);
		// Fractional XML values are truncated toward zero, so a min of 1.7 becomes 1.
		min_ = FeedDef.minFromXmlDouble(xmlDcType.m_a_min);
		// An infinite XML max maps to Integer.MAX_VALUE, the unbounded marker.
		max_ = FeedDef.maxFromXmlDouble(xmlDcType.m_a_max);
		measureValueGroupId_ = xmlDcType.m_a_MeasureValuesGroupID;
		axisId_= xmlDcType.m_a_AxisID;
		// . set type of dimension, STANDARD when none is given
		dimType_ = xmlDcType.m_a_DimensionType == null ? DimensionType.STANDARD : DimensionType.fromString(xmlDcType.m_a_DimensionType.toString());
	}
	
	/**
	 * Builds a fresh XML object on each call. The dimension type is not written back, so a round
	 * trip drops any non-default dimension type.
	 */
	public Object getXMLDelegate() {
		XMLDataContainerDef xmlDef = new XMLDataContainerDef();
		xmlDef.m_a_Type = DataContainerType.toXML(type_);
		xmlDef.m_a_AxisID = axisId_;
		xmlDef.m_a_MeasureValuesGroupID = measureValueGroupId_;
		// The int bounds widen to double here; as in FeedDef, an unbounded max is written as infinity.
		xmlDef.m_a_min = min_;
		xmlDef.m_a_max = FeedDef.maxFromInt(max_);
		return xmlDef; 
	}
	
	public DataContainerType getType() {
		return type_;
	}

	public int getMax() {
		return max_;
	}
	public int getMin() {
		return min_;
	}
	//. ACCESSORS & MISC 
	
		
	public boolean hasDataStructureInfo(){
		// True when either structure id is present; FeedDef.getStructureId relies on this check
		// before reading the id.
		return (measureValueGroupId_ != null || axisId_ != null);		
	}
	
	public String getMeasureValueGroupId() {
		return measureValueGroupId_;
	}

	public String getAxisId() {
		return axisId_;
	}
	
	/**
	 * Return the dimension type.
	 * Entries without a dimension type are 'mapped' to STANDARD.
	 * @return enum
	 */
	public DimensionType getDimensionType() {	
		return dimType_;
	}

}
