package com.torvevia.prompting.internal;

/**
 * An object which implements this interface supports a deep clone operation (as
 * opposed to {@link java.lang.Object#clone()} which does a shallow clone) It is
 * not mandatory for a IClone object to implement Cloneable.
 */
public interface IClone {
	/**
	 * Performs a deep clone of this object.
	 * 
	 * @return a deep clone of this object
	 */
	public Object deepClone();
}
