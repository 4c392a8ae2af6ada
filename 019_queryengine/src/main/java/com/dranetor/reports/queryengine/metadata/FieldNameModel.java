/*
 * Holds NamedItem objects and looks each one up by the name it reports through getName.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.queryengine.NamedItem;

public class FieldNameModel extends CollectionWithNameLookup
{
	protected String getNameForObject(Object obj) {
		return (((NamedItem) obj).getName());
	}
	
	protected boolean isValidObjectType(Object value)	{
		return (value instanceof NamedItem);
	}
}
