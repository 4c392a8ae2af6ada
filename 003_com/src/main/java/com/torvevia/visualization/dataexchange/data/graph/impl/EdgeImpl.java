package com.torvevia.visualization.dataexchange.data.graph.impl;

import com.torvevia.visualization.dataexchange.data.graph.IEdge;

import java.util.Properties;

/**
 * An EdgeImpl has a 'source' a 'target' and a RelationIndex into the 
 * list of relations of the data object (Data)
 */
public class EdgeImpl implements IEdge {


	// EDGE_TYPE is the property key; EDGE_TYPE_PARENT_CHILD is the value
	// stored under it for parent-child edges
	public static final String EDGE_TYPE = "edge_type";
	public static final String EDGE_TYPE_PARENT_CHILD = "parent-child";
	private static final String EDGE_NAME = "edge_name";
	
	private final int relationIndex_;
	private final Properties properties_; 
	
	// package-visible so that AxisGraphImpl can read this edge's source
	// and destination directly
	final int srcIndex_;
	final int destlIndex_;
	

	
	
	/**
	 * Constructor which allows properties to be set
	 * @param srcIndex
	 * @param destIndex
	 * @param relationIndex
	 * @param props
	 */
	public EdgeImpl(int srcIndex, int destIndex, int relationIndex, Properties props) {
		this.relationIndex_ = relationIndex;
		this.properties_ = props;
		
		this.srcIndex_ = srcIndex;
		this.destlIndex_ = destIndex;
	}
	
	/**
	 * 
	 * @param srcIndex
	 * @param destIndex
	 * @param relationIndex
	 * @param isParentOf
	 */
	public EdgeImpl(
		int srcIndex, 
		int destIndex, 
		int relationIndex, 
		boolean isParentOf) {

		this (srcIndex,
		destIndex,
		relationIndex,
		isParentOf, 
		null,
		null);
	}
	
	/**
	 * 
	 * @param srcIndex
	 * @param destIndex
	 * @param relationIndex
	 * @param isParentOf
	 * @param name
	 * @param props
	 */
	public EdgeImpl(
		int srcIndex, 
		int destIndex, 
		int relationIndex, 
		boolean isParentOf,
		String name,
		Properties props) {
			
		// A Properties object is created when a name or the edge type
		// has to be stored but no properties were given
		if ((name != null || isParentOf) 
			&& props == null) {
			this.properties_ = new Properties();
		} else
		{
			this.properties_ = props;
		}
		
		if (isParentOf) {
			// Storing the type writes into the caller's Properties object when one was passed,
			// rather than into a copy.
			this.properties_.put(EDGE_TYPE, EDGE_TYPE_PARENT_CHILD);
		}
		if (name != null) {
			this.properties_.put(EDGE_NAME, name);
		}
		
		this.relationIndex_ = relationIndex;
		this.srcIndex_ = srcIndex;
		this.destlIndex_ = destIndex;
	}
	
	/**
	 * May return null when no properties, name or parent-child flag were given.
	 */
	public Properties getProperties() {
		return properties_;
	}

	public int getRelationIndex() {
		return relationIndex_;
	}
}
