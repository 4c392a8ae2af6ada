package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collections.NamedCollection;
import com.dranetor.reports.queryengine.NamedItem;

/**
 * Named collection of NamedItem elements, keyed by getName().
 */
public class FieldNameModel extends NamedCollection
{
	protected String getElementName(Object obj) {
		return (((NamedItem) obj).getName());
	}
	
	protected boolean accepts(Object value)	{
		return (value instanceof NamedItem);
	}
}
