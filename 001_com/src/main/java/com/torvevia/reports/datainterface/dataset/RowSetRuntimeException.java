/*
 * Unchecked exception for row set failures. Each constructor passes its arguments unchanged to the
 * matching CrystalRuntimeException constructor: the assembly and class name, then either a
 * resource name with its resources factory, or a wrapped CrystalException.
 */
package com.torvevia.reports.datainterface.dataset;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;

public class RowSetRuntimeException extends CrystalRuntimeException 
{
	public RowSetRuntimeException(String pAssemblyName, String pClassName, CrystalResourcesFactory pResFactory, String pResName) {
		super(pAssemblyName, pClassName, pResFactory, pResName);
	}

	/**
	 * Same as the resource-name form, but also keeps the underlying cause.
	 */
	public RowSetRuntimeException(String pAssemblyName, String pClassName, CrystalResourcesFactory pResFactory, String pResName, Throwable pInnerException) {
		super(pAssemblyName, pClassName, pResFactory, pResName, pInnerException);
	}

	/**
	 * Also passes one extra object along with the resource name.
	 */
	public RowSetRuntimeException(String pAssemblyName, String pClassName, CrystalResourcesFactory pResFactory, String pResName, Object pObject) {
		super(pAssemblyName, pClassName, pResFactory, pResName, pObject);
	}

	public RowSetRuntimeException(String pAssemblyName, String pClassName, CrystalResourcesFactory pResFactory, String pResName, Object pObject, Throwable pInnerException) {
		super(pAssemblyName, pClassName, pResFactory, pResName, pObject, pInnerException);
	}

	/**
	 * Wraps an existing CrystalException instead of naming a resource.
	 */
	public RowSetRuntimeException(String pAssemblyName, String pClassName, CrystalException pInnerException) {
		super(pAssemblyName, pClassName, pInnerException);
	}
}
