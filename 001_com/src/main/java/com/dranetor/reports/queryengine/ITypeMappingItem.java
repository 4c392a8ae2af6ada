/*
 * Maps a native type name to a value type.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

public interface ITypeMappingItem extends IQEBase {
	String getNativeType();

	ValueType getValueType();

}
