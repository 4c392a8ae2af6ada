package com.torvevia.visualization.dataexchange.data.graph.impl;

import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.graph.INode;
import com.torvevia.visualization.formatting.IFormatter;

import java.util.Properties;

/**
 * This is an implementation for a node that overrides only the necessary methods.
 * 
 */
public class NodeImpl implements INode {

	private final int absoluteIndex_;
	private final DataType dataType_;
	private final int dimensionIndex_;
	private final int dimLevel_;
	private final Object value_;
	private final Properties properties_;

	// this is NOT final
	transient int internalIndex_;

	/**
	 * Constructor for creating a node given all the parameters.
	 * This constructor verifies the indices and the dimension level 
	 *  
	 * @param absoluteIndex
	 * @param dataType
	 * @param dimensionIndex
	 * @param value
	 * @param properties
	 * @param dimLevel
	 */
	public NodeImpl(
		int absoluteIndex,
		DataType dataType,
		int dimensionIndex,
		Object value,
		Properties properties,
		int dimLevel) {

		// -1 is allowed and means the node has no row of its own.
		if (absoluteIndex < -1) {
			throw new IllegalArgumentException("cannot take < -1 abs index values");
		}

		// -1 is allowed and means the node belongs to no dimension; such nodes are skipped when
		// labels are built.
		if (dimensionIndex < -1) {
			throw new IllegalArgumentException("cannot take < -1 dim Index values");
		}

		// Level 0 marks the top of a dimension's hierarchy.
		if (dimLevel < 0) {
			throw new IllegalArgumentException("cannot take < 0 dim level values");
		}

		this.absoluteIndex_ = absoluteIndex;
		this.dataType_ = dataType;
		this.dimensionIndex_ = dimensionIndex;
		this.value_ = value;
		this.properties_ = properties;
		this.internalIndex_ = -1;

		dimLevel_ = dimLevel;
	}

	public int getAbsoluteIndex() {
		return absoluteIndex_;
	}

	/**
	 * returns the DataType this node captures
	 */
	public DataType getDataType() {
		return dataType_;
	}

	/**
	 * returns the index of the dimension this node is 
	 * associated with
	 */
	public int getDimensionIndex() {
		return dimensionIndex_;
	}

	/**
	 * not implemented for this node.
	 */
	public String getFormattedValue(IFormatter formatter) {
		// Always throws; callers have to use getValue instead.
		throw new NotImplementedException();
	}

	/**
	 * returns properties (like name/value pairs) for this node
	 */
	public Properties getProperties() {
		return properties_;
	}

	/**
	 * returns the value
	 */
	public Object getValue() {
		return value_;
	}

	public String toString() {
		return "NodeImpl[" + "value:" + value_ + " " + "dimIdx:" + dimensionIndex_ + " " + "absIdx:" + absoluteIndex_ + "]";
	}

	public int getDimensionBasedLevel() {
		return dimLevel_;
	}

}
