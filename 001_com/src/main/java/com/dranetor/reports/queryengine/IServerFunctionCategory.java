/*
 * A named group of server functions, giving the functions it holds.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;

public interface IServerFunctionCategory extends IQEBase {
	String getName();

	ICollectionBase<IServerFunction> getFunctions();
}
