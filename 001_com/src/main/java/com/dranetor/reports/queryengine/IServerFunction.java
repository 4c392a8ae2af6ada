package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.ValueType;

import java.util.Collection;

/**
 * A function the database server provides, usable in queries.
 */
public interface IServerFunction extends IQEBase {
	String getName();

	ValueType getReturnType();

	ICollectionBase<IServerFunctionArgument> getArguments();

	/**
	 * Number of required parameters.
	 */
	int getMinArgs();

	Collection<ITypeMappingItem> getTypeMappings();

	int getCategoryId();

	/** The name of the category getCategoryId gives. */
	String getCategoryName();

	String getDescription();

}
