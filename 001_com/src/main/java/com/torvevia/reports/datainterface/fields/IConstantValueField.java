package com.torvevia.reports.datainterface.fields;

import com.dranetor.reports.common.value.CrystalValue;

/**
 * <p>An IField which is defined completely by a particular
 * constant value.</p>
 */
public interface IConstantValueField extends IField
{
	/**
	 * <p>Returns the value of this constant value field.</p>
	 */
	public CrystalValue getConstantValue();
}
