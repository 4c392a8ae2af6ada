/*
 * Keeps server function arguments in a name-lookup collection that admits only
 * IServerFunctionArgument objects and keys each by the argument's own name.
 */
package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.queryengine.IServerFunctionArgument;

public class ServerFunctionArguments extends CollectionWithNameLookup<IServerFunctionArgument> {
    public ServerFunctionArguments() {
    }

    @Override
	protected String getNameForObject(Object object) {
        return ((IServerFunctionArgument)object).getName();
    }

    @Override
	protected boolean isValidObjectType(Object object) {
        return object instanceof IServerFunctionArgument;
    }
}
